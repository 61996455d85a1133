/*
 * Drives each MIDlet through the headless emulator as a player would: each test starts a Phone,
 * sends keys or menu choices, and waits with Phone.waitFor on the current screen or on GameCanvas
 * fields. The game loop changes those fields on its own thread, so checks poll with a timeout
 * instead of asserting at once. noSave runs before every test and deletes the Save store, so
 * handleGauge finds no save and the menu starts without Load game. stopGame runs after every test
 * and ends the loop of the test's phone.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalderia.bsmenu2lite.nokiaseries60.BSCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Each job a player can do, in the emulator, through the MIDlets as they start. */
public class JobsTest {

	/**
	 * The phone of the running test, for stopGame; a test that ends its MIDlet sets it to null so
	 * stopGame skips it.
	 */
	private Phone phone;

	@Before
	public void noSave() {
		Phone.deleteSave();
	}

	@After
	public void stopGame() {
		if (phone != null) {
			phone.stop();
		}
	}

	/**
	 * Copies the list's texts in order, so a whole menu can be compared with assertArrayEquals.
	 */
	private static String[] items(List list) {
		String[] s = new String[list.size()];
		for (int i = 0; i < s.length; ++i) {
			s[i] = list.getString(i);
		}
		return s;
	}

	@Test
	public void eachMidletShowsItsSplashThenItsMenu() {
		String[] names = { "AttackMissionBS", "AttackMissionAH" };
		for (int i = 0; i < names.length; ++i) {
			// p is a final copy for the lambdas; phone is set too so stopGame reaches the last
			// MIDlet started.
			final Phone p = phone = new Phone(names[i]);
			// The splash is a BSCanvas in STATE_ANIMATION, which startApp shows before the game
			// canvas is set up.
			Phone.waitFor("splash", () -> p.current() instanceof BSCanvas
					&& ((BSCanvas) p.current()).state == BSCanvas.STATE_ANIMATION, 5000);
			// With no save and no game, refreshMenu lists New game and Exit only: returnState
			// equals initialState and saveIndex is -1.
			assertArrayEquals(new String[] { "New game", "Exit" }, items(p.menu("New game")));
			assertEquals(8, p.game().keySequences.length);
		}
	}

	@Test
	public void newGamePlaysTheFirstLevel() {
		phone = new Phone("AttackMissionBS");
		GameCanvas g = phone.newGame();
		assertEquals(1, g.level);
		assertEquals(3, g.lives);
		assertTrue(g.isPlaying());
		// scrollY rising over half a second shows the game loop is running.
		int y = g.scrollY;
		Phone.sleep(500);
		assertTrue("the level scrolls", g.scrollY > y);
		// The ship's shadow, 9 px right of it and 4 px up, shows the ship's cell of the sheet.
		phone.pause();
		// pause stops the loop first so painting and these field changes cannot race it; the new
		// 54 by 9 sheet is painted only at the x taken from spriteSizes[3][2], so a pixel of that
		// colour can only come from the shadow.
		g.shadowImage = Image.createImage(54, 9);
		Graphics sheet = g.shadowImage.getGraphics();
		sheet.setColor(0x123456);
		sheet.fillRect(g.spriteSizes[3][2], 0, 9, 9);
		// cloudList is emptied before painting so nothing from that list can land on the pixel
		// read below.
		g.cloudList = null;
		Image screen = Image.createImage(g.getWidth(), g.getHeight());
		g.paint(screen.getGraphics());
		int[] pixel = new int[1];
		// Screen y counts down from the bottom by playerY - scrollY; with a height of 208, playerY
		// 300 and scrollY 250, the row read is 208 - 50 - 2 = 156.
		screen.getRGB(pixel, 0, 1, g.playerX + g.panelX + 13, g.getHeight() - (g.playerY - g.scrollY) - 2, 1, 1);
		assertEquals("the shadow", 0x123456, pixel[0] & 0xFFFFFF);
	}

	@Test
	public void arrowsAndKeypadMoveThePlayerAndReleaseStopsIt() {
		phone = new Phone("AttackMissionAH");
		final GameCanvas g = phone.newGame();
		final int x = g.playerX;
		phone.press(Phone.RIGHT);
		Phone.waitFor("moving right", () -> g.playerX > x, 3000);
		phone.release(Phone.RIGHT);
		// settle lets the emulator deliver the release before dx is read.
		phone.settle();
		assertEquals(0, g.dx);
		int stopped = g.playerX;
		Phone.sleep(300);
		assertEquals(stopped, g.playerX);
		phone.press(Canvas.KEY_NUM4);
		Phone.waitFor("moving left", () -> g.playerX < stopped, 3000);
		phone.release(Canvas.KEY_NUM4);
		phone.settle();
		assertEquals(0, g.dx);
		// y is taken relative to scrollY because the level keeps scrolling; only the ship's own
		// move up raises it.
		final int y = g.playerY - g.scrollY;
		phone.press(Phone.UP);
		Phone.waitFor("moving up", () -> g.playerY - g.scrollY > y, 3000);
		phone.release(Phone.UP);
		phone.settle();
		assertEquals(0, g.dy);
	}

	@Test
	public void volleysHitTheEnemyAheadAndScorePoints() {
		phone = new Phone("AttackMissionBS");
		final GameCanvas g = phone.newGame();
		assertEquals(0, g.points);
		// No key is pressed: points come from the game's own volleys, first any hit, then 100 or
		// more, which the test counts as a kill.
		Phone.waitFor("a hit", () -> g.points > 0, 20000);
		Phone.waitFor("a kill", () -> g.points >= 100, 20000);
	}

	@Test
	public void aDroneLaunchedWithFireExplodes() {
		phone = new Phone("AttackMissionAH");
		final GameCanvas g = phone.newGame();
		// FIRE should put a drone into laserList, and its blast should then show up in
		// missileList.
		phone.tap(Phone.FIRE);
		Phone.waitFor("a drone", () -> g.laserList != null, 3000);
		Phone.waitFor("its blast", () -> g.missileList != null, 5000);
	}

	@Test
	public void levelEndLoadsTheNextLevelAndPastTheLastTheWinScreen() {
		phone = new Phone("AttackMissionBS");
		final GameCanvas g = phone.newGame();
		// The cheat word legit, typed while paused, and the right soft key end level 1;
		// STATE_SELECT together with isPlaying means the loading task is done and showGame has
		// run.
		phone.cheat("legit");
		phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("level 2", () -> g.level == 2 && g.state == BSCanvas.STATE_SELECT && g.isPlaying(), 10000);
		assertEquals(1, g.bossType);
		// itall then ends the last level as won, with lives left, and keypad 5 goes back to a menu
		// with no game.
		phone.cheat("itall");
		phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("the win screen", () -> g.gameOver && g.state == BSCanvas.STATE_SELECT, 10000);
		assertTrue(g.lives > 0);
		phone.tap(Canvas.KEY_NUM5);
		assertArrayEquals(new String[] { "New game", "Exit" }, items(phone.menu("New game")));
	}

	@Test
	public void deathRestartsTheRoundAndTheLastLifeEndsTheGame() {
		phone = new Phone("AttackMissionAH");
		final GameCanvas g = phone.newGame();
		// Each loss of health costs a life and must restart the round at health 100: lives go from
		// 3 to 2, then to 1.
		for (int lives = 2; lives >= 1; --lives) {
			final int left = lives;
			g.health = 0;
			Phone.waitFor("the round to restart", () -> g.lives == left && !g.roundOver && g.health == 100, 15000);
		}
		// With one life left this loss ends the game and the menu comes back with no game.
		g.health = 0;
		assertArrayEquals(new String[] { "New game", "Exit" }, items(phone.menu("New game")));
		assertTrue(g.lives <= 0);
	}

	@Test
	public void pauseTakesACheatWordAndTheRightSoftKeyGoesOn() {
		phone = new Phone("AttackMissionBS");
		final GameCanvas g = phone.newGame();
		// canConfirm holds during play, so keyPressed sets recording and opens the menu with
		// Continue and Save game.
		phone.tap(Phone.SOFT_LEFT);
		assertArrayEquals(new String[] { "New game", "Continue", "Save game", "Exit" }, items(phone.menu("Continue")));
		// Continue shows the canvas again but leaves recording set, so the game stays paused and
		// the keypad types cheat letters.
		phone.choose("Continue");
		Phone.waitFor("paused game", () -> phone.current() == g, 5000);
		int y = g.scrollY;
		phone.type("armor");
		Phone.waitFor("armor", () -> g.blinkTimer == -10, 3000);
		assertTrue(g.recording);
		assertEquals("no play while paused", y, g.scrollY);
		// The right soft key clears recording and play goes on.
		phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("play again", () -> g.scrollY > y, 3000);
		assertFalse(g.recording);
	}

	@Test
	public void saveGameThenLoadGameResumesTheSavedLevelWithItsPoints() throws Exception {
		phone = new Phone("AttackMissionBS");
		final GameCanvas g = phone.newGame();
		Phone.waitFor("points", () -> g.points > 0, 20000);
		phone.cheat("legit");
		phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("level 2", () -> g.level == 2 && g.state == BSCanvas.STATE_SELECT && g.isPlaying(), 10000);
		// A save keeps the level as it began: its points then, and the lives left.
		int points = g.points;
		// The save is made at the start of level 2, after points have been scored on level 1.
		phone.tap(Phone.SOFT_LEFT);
		phone.choose("Save game");
		List menu = phone.menu("Load game");
		assertArrayEquals(new String[] { "Load game", "New game", "Exit" }, items(menu));
		// Opening with create false throws unless the save task made the Save store.
		RecordStore.openRecordStore("Save", false).closeRecordStore();
		phone.choose("Load game");
		Phone.waitFor("the saved level", () -> phone.current() == g && g.state == BSCanvas.STATE_SELECT && g.isPlaying(), 10000);
		assertEquals(2, g.level);
		assertTrue(points > 0);
		assertEquals(points, g.points);
		assertEquals(3, g.lives);
	}

	@Test
	public void loadWithTheSaveGoneShowsAMessageDropsTheItemAndAKeyGoesBack() {
		phone = new Phone("AttackMissionAH");
		phone.newGame();
		phone.tap(Phone.SOFT_LEFT);
		phone.choose("Save game");
		phone.menu("Load game");
		// The store is deleted while Load game is still listed, so loading finds no record and
		// shows the error message; any key then goes back to a menu without Load game.
		Phone.deleteSave();
		phone.choose("Load game");
		Phone.waitFor("the message", () -> phone.current() instanceof BSCanvas
				&& ((BSCanvas) phone.current()).state == BSCanvas.STATE_MESSAGE, 5000);
		assertArrayEquals(new String[] { "Error", "No saved game could be loaded." },
				(String[]) ((BSCanvas) phone.current()).payload);
		phone.tap(Canvas.KEY_NUM1);
		assertArrayEquals(new String[] { "New game", "Exit" }, items(phone.menu("New game")));
	}

	@Test
	public void exitEndsTheMidlet() {
		phone = new Phone("AttackMissionAH");
		phone.choose("Exit");
		// Exit calls destroyApp and notifyDestroyed, after which the emulator has no context for
		// the MIDlet; phone is cleared so stopGame leaves the ended MIDlet alone.
		Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(phone.midlet) == null, 5000);
		assertNull(MIDletBridge.getMIDletContext(phone.midlet));
		phone = null;
	}
}
