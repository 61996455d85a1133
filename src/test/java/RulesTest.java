/*
 * Checks the rules the game canvas keeps, on one AttackMissionBS MIDlet started once for the whole
 * class and left at its menu. Tests call GameCanvas methods such as newGame, loadLevel, saveState
 * and recordKey directly with a spare Gauge, so they all share one canvas and its state.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalderia.bsmenu2lite.nokiaseries60.BSCanvas;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, on the game canvas of a started MIDlet. */
public class RulesTest {

	private static Phone phone;
	private static GameCanvas g;
	/**
	 * Receives progress from the methods called; nothing shows it.
	 */
	private final Gauge gauge = new Gauge(null, false, 100, 0);

	@BeforeClass
	public static void start() {
		phone = new Phone("AttackMissionBS");
		phone.menu("New game");
		g = phone.game();
	}

	@AfterClass
	public static void stop() {
		phone.stop();
	}

	@Test
	public void aSaveRestoresTheLevelAsItBegan() {
		// saveState keeps the points as loadLevel found them, 1234, not the 1500 set later, yet
		// keeps nextLifePoints and difficulty as they were at saving; restoring over a fresh world
		// 0 game must bring back world 2, its level, lives and images.
		g.newGame(2, gauge);
		g.lives = 2;
		g.points = 1234;
		g.loadLevel(gauge);
		g.points = 1500;
		g.nextLifePoints = 15000;
		g.difficulty = 3;
		byte[] saved = g.saveState(gauge);
		g.newGame(0, gauge);
		g.restoreState(saved, gauge);
		assertEquals(2, g.worldId);
		assertEquals(2, g.level);
		assertEquals(2, g.lives);
		assertEquals(1234, g.points);
		assertEquals(15000, g.nextLifePoints);
		assertEquals(3, g.difficulty);
		assertEquals(0, g.theme);
		assertEquals(1, g.bossType);
		assertTrue("images loaded again", g.optionsImage != null && g.trailImage != null);
	}

	@Test
	public void spawnScansBringEachRecordInOnceWhenItsRowIsDue() {
		phone.newGame();
		// The game plays until spawnRow reaches 29 and is then paused, so the indexes stand still
		// while they are counted.
		Phone.waitFor("rows 27 to 29 due", () -> g.spawnRow >= 29, 10000);
		phone.pause();
		// Each record holds the row it falls due at, in column 3 for enemies and 2 for items and
		// tracks; every due record must have been taken once, so each index equals the count of
		// due records.
		assertEquals(due(g.enemyData, 3), g.enemyIndex);
		assertEquals(due(g.itemData, 2), g.itemIndex);
		assertEquals(due(g.spawnData, 2), g.trackIndex);
		int actors = 0;
		for (Slot s = g.actorList; s != null; s = s.next) {
			++actors;
		}
		// Actors may already have left the list, so there are no more than enemyIndex of them, but
		// at least one.
		assertTrue(actors <= g.enemyIndex && actors > 0);
	}

	/**
	 * row is a column of each record; with values 27, 29 and 31 in it and spawnRow 29, the count
	 * is 2.
	 */
	private static int due(short[][] records, int row) {
		int n = 0;
		for (int i = 0; i < records.length; ++i) {
			n += records[i][row] <= g.spawnRow ? 1 : 0;
		}
		return n;
	}

	/**
	 * Sends each letter's keypad key to recordKey and returns the result for the last key only.
	 */
	private static int keys(String word) {
		int match = -1;
		for (int i = 0; i < word.length(); ++i) {
			match = g.recordKey(Phone.key(word.charAt(i)));
		}
		return match;
	}

	@Test
	public void cheatWordsMatchTheLastKeysTypedOnlyWhilePaused() {
		g.recording = false;
		assertEquals(-1, keys("armor"));
		g.recording = true;
		g.keyHistoryPos = 0;
		// keyHistoryPos is reset so earlier keys cannot count; a match looks at the last keys
		// typed, so leading letters are ignored, while a wrong letter or a word cut short gives
		// -1.
		assertEquals(7, keys("xxflame"));
		assertEquals(-1, keys("armxr"));
		assertEquals(-1, keys("trmor"));
		assertEquals(1, keys("round"));
		assertEquals(-1, keys("roun"));
		g.recording = false;
	}

	@Test
	public void textWrapsWithinTheWidthAndMeasuresItsLines() {
		String words = "Level 12 cleared abcdefghijklmnopqrstuvwxyz";
		String text = g.wrapText(words, 63);
		String[] lines = g.wrapText(words, g.menu.textFont, 63);
		assertTrue("a word wider than a line is split", lines.length >= 3);
		assertEquals(String.join("\n", lines), text);
		assertEquals(words.replace(" ", ""), String.join("", lines).replace(" ", ""));
		for (int i = 0; i < lines.length; ++i) {
			assertTrue(lines[i], g.menu.textFont.stringWidth(lines[i]) <= 63);
		}
		assertTrue(g.textWidth(text) <= 63);
		assertEquals(lines.length * g.menu.textFont.getHeight(), g.textHeight(text));
		// Empty text wraps to no lines at all.
		assertArrayEquals(new String[0], g.wrapText("", g.menu.textFont, 63));
	}

	@Test
	public void theLoadingScreenDrawsTheProgressOfItsGauge() {
		Image screen = Image.createImage(g.getWidth(), g.getHeight());
		int state = g.state;
		// The loading state and a gauge at 50 send paint to the progress branch; the state is put
		// back after painting so other tests find the canvas as before.
		g.state = BSCanvas.STATE_LOAD;
		g.payload = gauge;
		gauge.setValue(50);
		g.paint(screen.getGraphics());
		g.state = state;
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, g.getWidth() / 2, g.getHeight() / 2 + 1, 1, 1);
		assertEquals("the player's sprite at the progress line", 0x00FFFF, pixel[0] & 0xFFFFFF);
		screen.getRGB(pixel, 0, 1, g.getWidth() / 2, 5, 1, 1);
		assertEquals("dark above it", 0, pixel[0] & 0xFFFFFF);
	}
}
