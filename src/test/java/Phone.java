import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import com.jalderia.bsmenu2lite.nokiaseries60.BSCanvas;
import com.jalderia.bsmenu2lite.nokiaseries60.BSMenu;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts a MIDlet in the headless emulator and works its keys as a player does. */
class Phone {

	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	final MIDlet midlet;

	Phone(String midletClass) {
		Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", midletClass });
		midlet = MIDletBridge.getCurrentMIDlet();
	}

	GameCanvas game() {
		return (GameCanvas) ((BSMenu) midlet).gameCanvas;
	}

	/** Starts a new game and waits for its first level to play. */
	GameCanvas newGame() {
		choose("New game");
		final GameCanvas g = game();
		waitFor("level to play", () -> current() == g && g.state == BSCanvas.STATE_SELECT && g.loaded && g.scrollY > 0, 10000);
		return g;
	}

	/** Opens the menu with the left soft key, goes back to the paused game and types word. */
	void cheat(String word) {
		tap(SOFT_LEFT);
		choose("Continue");
		waitFor("paused game", () -> current() == game(), 5000);
		type(word);
	}

	/** Opens the menu with the left soft key and waits for the game loop to stop behind it. */
	void pause() {
		tap(SOFT_LEFT);
		menu("Continue");
		waitFor("the loop to stop", () -> !GameCanvas.getAnimThread(game()).isAlive(), 2000);
	}

	/** Ends the game loop, which would run on after the test. */
	void stop() {
		if (game() != null) {
			game().threadRunning = false;
		}
	}

	Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	void press(int key) {
		access().keyPressed(key);
	}

	void release(int key) {
		access().keyReleased(key);
	}

	void tap(int key) {
		press(key);
		release(key);
	}

	/** The keypad key that carries a letter: a to c on 2, ... w to z on 9. */
	static int key(char letter) {
		return "22233344455566677778889999".charAt(letter - 'a');
	}

	/** Types a word on the keypad, a letter a key, as for a cheat word. */
	void type(String word) {
		for (int i = 0; i < word.length(); ++i) {
			tap(key(word.charAt(i)));
		}
	}

	/** Waits for the menu, moves to item and presses select. */
	void choose(String item) {
		List menu = menu(item);
		while (!menu.getString(menu.getSelectedIndex()).equals(item)) {
			tap(DOWN);
			settle();
		}
		tap(FIRE);
	}

	/** Waits for the menu to show and hold item; returns it. */
	List menu(final String item) {
		waitFor("menu with " + item, () -> current() instanceof List && indexOf((List) current(), item) != -1, 10000);
		return (List) current();
	}

	static int indexOf(List list, String item) {
		for (int i = 0; i < list.size(); ++i) {
			if (list.getString(i).equals(item)) {
				return i;
			}
		}
		return -1;
	}

	/** Lets the emulator's event queue run the keys already sent. */
	void settle() {
		access().serviceRepaints();
		sleep(150);
	}

	static void waitFor(String what, BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(50);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void deleteSave() {
		try {
			RecordStore.deleteRecordStore("Save");
		} catch (Exception e) {
		}
	}
}
