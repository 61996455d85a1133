/*
 * Runs a vertically scrolling shooter on top of a menu canvas. While the inherited state is
 * STATE_SELECT it paints the play field and handles play keys; otherwise it hands painting and
 * input to the superclass menu. newGame and restoreState set the progress fields and call
 * loadLevel, which loads images through loadImages, clears per-round state with resetGame, reads
 * the numbered level resource and builds the cloud list. showNotify starts or resumes a GameLoop
 * thread, and the static helpers give outside code access to paintScene, serviceRepaints and that
 * thread. drawWorld draws into a 63-pixel play column at panelX with a HUD beside it, mapping
 * world y to screen y as getHeight() - (y - scrollY), so larger y is higher on screen.
 */
import com.nokia.mid.sound.Sound;
import com.jalderia.bsmenu2.nokias3040.MenuCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends MenuCanvas
{
	/**
	 * Loaded once in the constructor; a failed load leaves them null.
	 */
	public Image playerSprite;
	public Image blastSprite;

	/**
	 * One entry per actor row, as (x, y) pixel pairs from the actor's base. drawWorld flickers a
	 * single white pixel at each pair, one pixel left on frame 0 and one right on frame 2. Row 0
	 * actors with nonzero speed take their pairs from flashOffsets, but the loop length still
	 * comes from this table.
	 */
	int[][] hitOffsets =
	{
	{ 2, -7, 15, -7 }, new int[0], { 4, -8 }, { 4, -8 }
	};
	/**
	 * Flicker pixel pairs for the boss, indexed by bossType - 1 and measured from the boss base.
	 * Each y is also raised by the boss image height less 9, so it lines up with the drawn image.
	 */
	int[][] trailOffsets =
	{
	{ 2, 0, 6, 0, 20, 0, 24, 0 },
	{ 8, -7, 8, -3, 9, -3, 26, -3, 27, -3, 31, -7 }, new int[0],
	{ 2, 0, 6, 0, 11, 0, 15, 0, 29, 0, 33, 0, 38, 0, 42, 0 } };
	/**
	 * Lightning line anchors per boss type, indexed by bossType - 1. Every row here is empty, so
	 * the lightning loop draws nothing.
	 */
	int[][] beamOffsets =
	{
	new int[0], new int[0], new int[0], new int[0], };
	/**
	 * Four values per animation frame, read at (frame << 2) to (frame << 2) + 3, that move a
	 * lightning line's start x, start y, end x and end y.
	 */
	int[][] beamSteps =
	{
	new int[0], new int[0], new int[0], new int[0], };
	/**
	 * Animation counter for drawWorld. Each call adds one and resets it to 0 when bit 2 becomes
	 * set, so it runs 0, 1, 2, 3 and then 3 + 1 = 4 becomes 0.
	 */
	int frame;
	/**
	 * Flicker pixel pairs used in place of hitOffsets for row 0 actors that have nonzero speed.
	 */
	int[][] flashOffsets =
	{
	{ 4, -7, 13, -7 }, new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0] };
	int[][] moveTable =
	{
	{ 0, 7, 0 }, { 0, 7, 3, 0, 7, -4 }, { -2, 5, -3, 2, 5, 2, 0, 7, 0 } };
	long lastTick;
	/**
	 * Milliseconds the last drawWorld took. Flicker pixels are drawn only while it stays under
	 * 100.
	 */
	long frameTime;
	short spawnRow;
	/**
	 * Background and trail set read from the level file. loadLevel reloads bgImage and trailImage
	 * only when it changes or trailImage is null.
	 */
	byte theme;
	int playerX;
	int playerY;
	/**
	 * World y of the bottom screen edge. Rows are 9 px high, so scrollY / 9 is the lowest visible
	 * row.
	 */
	int scrollY;
	/**
	 * Held direction: -3, 0 or 3. dx also picks the player and shield sprite column.
	 */
	int dx;
	int dy;
	int fireCooldown;
	int reserve;
	int health;
	int aimCycle;
	int weapon;
	int shotPower;
	/**
	 * Shield timer. The shield shows steadily above 20 and only on even values from 20 down, so it
	 * blinks out before it ends.
	 */
	int blinkTimer;
	int level;
	int lives;
	/**
	 * While roundOver is set, the player is still drawn and keys are ignored until this reaches 0.
	 */
	int endDelay;
	int phase;
	int destructionTimer;
	int bossMoves;
	int powerLevel;
	/**
	 * Checkpoint copies taken at the start of loadLevel. saveState writes these rather than the
	 * live values.
	 */
	int savedPoints;
	int savedLives;
	/**
	 * Starts at 7500 in newGame and is carried through save and restore.
	 */
	int nextLifePoints;
	/**
	 * Drawn as two boss energy bars of length energy * height / (boss delay + powerLevel * 5),
	 * capped at full height.
	 */
	int energy;
	int worldId;
	int combo;
	int bossType;
	/**
	 * Left edge of the 63 px play column: 0, or getWidth() - 63 when the layout value is -6.
	 */
	int panelX;
	/**
	 * Below 5, actors with bit 0x100 in col get a blinking red box and the warning notice.
	 */
	int difficulty;
	int bgOffset;
	/**
	 * Number of 9 px rows in the level; rowCount * 9 is the world y of the level top.
	 */
	int rowCount;
	int savedShotPower;
	int savedWeapon;
	int trackIndex;
	int itemIndex;
	int enemyIndex;
	/**
	 * One-shot flash: drawWorld fills the column white, clears this flag and sets whiteOut, so two
	 * frames in a row are white.
	 */
	boolean flashWhite;
	/**
	 * Makes the next paintGame clear the whole screen to black before the scene is drawn.
	 */
	boolean repaintNeeded;
	boolean levelDone;
	boolean gameOver;
	boolean roundOver;
	/**
	 * paintScene draws nothing until loadLevel sets this.
	 */
	boolean loaded;
	boolean screenClearRequest;
	boolean droneRequest;
	boolean hideHud;
	boolean musicOn;
	boolean threadRunning;
	boolean whiteOut;
	boolean skipLevel;
	/**
	 * Both highlights last one frame: drawWorld clears each flag as it draws the frame.
	 */
	boolean highlightBlue;
	boolean highlightRed;
	boolean loading;
	/**
	 * Also acts as the marker that images are loaded. loadLevel calls loadImages only while it is
	 * null, and newGame, restoreState and releaseImages clear it.
	 */
	Image optionsImage;
	Image playerImage;
	Image actorImage;
	Image spikeImage;
	Image[] blastImages;
	Image shotImage;
	Image altShotImage;
	Image pickupImage;
	Image shieldImage;
	Image digitImage;
	Image bossImage;
	Image cloudImage;
	Image droneImage;
	Image aimShotImage;
	Image shadowImage;
	Image rockImage;
	Image tileImage;
	Image trailImage;
	Image bgImage;
	Image[] tileFrames;
	Image[] textFrames;
	Image[] iconFrames;

	/**
	 * Any load error is swallowed, leaving the affected field null.
	 */
	public GameCanvas()
	{
		try
		{
			playerSprite = Image.createImage("/player.png");
			blastSprite = Image.createImage("/f.png");
		} catch (Exception e)
		{
		}
	}

	/**
	 * The eight labels feed the menu. The layout check puts the play column at the right edge when
	 * the layout value is -6 and at the left edge otherwise, which drawWorld mirrors for the HUD
	 * side.
	 */
	public void setupMenu(final Gauge g)
	{
		addLabel("armor");
		addLabel("round");
		addLabel("smart");
		addLabel("multi");
		addLabel("legit");
		addLabel("itall");
		addLabel("drone");
		addLabel("flame");
		if (layout == -6)
			panelX = getWidth() - 63;
		else
			panelX = 0;
		// The menu shares the same Sound object used by the game.
		menu.menuSound = menuSound;
	}

	/**
	 * Outside play the superclass handles it. In play it schedules a black clear and waits 200 ms.
	 * If the thread is alive it resumes it by setting threadRunning; otherwise it starts a new
	 * GameLoop thread. While paused it starts nothing and only asks for a repaint through
	 * paintScene(null).
	 */
	public void showNotify()
	{
		if (state != STATE_SELECT)
		{
			super.showNotify();
		} else
		{
			// allow background repaint
			repaintNeeded = true;
			try
			{
				Thread.sleep(200);
			} catch (Exception ex)
			{
			}
			// resume game
			if (!recording)
				if (animThread != null && animThread.isAlive())
				{
					if (animThread.isAlive())
						threadRunning = true;
				} else
				{
					animThread = new Thread(new GameLoop(this));
					threadRunning = true;
					animThread.start();
				}
			else
				paintScene(null);
		}
	}

	/**
	 * threadRunning is cleared before the 100 ms sleep and the superclass call.
	 */
	public void hideNotify()
	{
		threadRunning = false;
		try
		{
			Thread.sleep(100);
		} catch (Exception ex)
		{
		}
		super.hideNotify();
		// end movement
		dx = dy = 0;
	}

	/**
	 * Resets per-round state only. Level, lives, points, theme, difficulty, images and cloudList
	 * are kept. The player goes to (27, 17) with health 100, shot power 2 and reserve 20, and
	 * every actor and sprite list, the boss node included, is dropped.
	 */
	public void resetGame()
	{
		playerX = 27;
		playerY = 17;
		bgOffset = scrollY = dx = dy = spawnRow = 0;
		health = 100;
		fireCooldown = aimCycle = weapon = 0;
		shotPower = 2;
		reserve = 20;
		blinkTimer = phase = destructionTimer = powerLevel = combo = trackIndex = itemIndex = enemyIndex = 0;
		flashWhite = hideHud = musicOn = levelDone = gameOver = roundOver = whiteOut = highlightBlue = highlightRed = false;
		actorList = spikeList = rockList = playerNode = reserveList = cursor = null;
		missileList = bossShotList = fireList = laserList = flameList = mineList = pickupList = trackList = newNode = node = null;
		System.gc();
	}

	public void restoreState(final byte[] data, final Gauge g)
	{
		try
		{
			// Byte order must match saveState: worldId, level, lives, points, nextLifePoints, shotPower,
			// weapon, difficulty, theme. Bad or short data is dropped and no level is loaded.
			final ByteArrayInputStream i = new ByteArrayInputStream(data);
			final DataInputStream in = new DataInputStream(i);
			worldId = in.readByte();
			// The stored level is one less after this, because loadLevel increments it before
			// opening the resource: stored 3 becomes 2 here and loadLevel opens "/3".
			level = in.readUnsignedByte() - 1;
			lives = savedLives = in.readUnsignedByte();
			points = savedPoints = in.readInt();
			nextLifePoints = in.readInt();
			shotPower = savedShotPower = in.readInt();
			weapon = savedWeapon = in.readInt();
			difficulty = in.readUnsignedByte();
			theme = (byte) in.readUnsignedByte();
			in.close();
			i.close();
			// With optionsImage null, loadLevel reloads every image through loadImages.
			optionsImage = null;
			skipLevel = false;
			loadLevel(g);
		} catch (Exception ex)
		{
		}
	}

	/**
	 * Drops every image reference, runs the collector and waits 500 ms. Since optionsImage becomes
	 * null, the next loadLevel reloads all images.
	 */
	public void releaseImages()
	{
		bossImage = optionsImage = playerImage = actorImage = spikeImage = null;
		blastImages = null;
		shotImage = altShotImage = pickupImage = shieldImage = digitImage = shadowImage = rockImage = cloudImage = droneImage = aimShotImage = tileImage = trailImage = bgImage = null;
		tileFrames = textFrames = iconFrames = null;
		System.gc();
		try
		{
			Thread.sleep(500);
		} catch (Exception ex)
		{
		}
	}

	public void paint(final Graphics g)
	{
		if (state != STATE_SELECT)
			super.paint(g);
		else
			paintGame(g);
	}

	/**
	 * The black fill runs once per repaintNeeded, which clears whatever the menu left on screen.
	 */
	public void paintGame(final Graphics g)
	{
		if (repaintNeeded)
		{
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			repaintNeeded = false;
		}
		paintScene(g);
	}

	/**
	 * A null Graphics only asks for a repaint; a real one draws at once. Nothing happens before
	 * the first level is loaded.
	 */
	private void paintScene(final Graphics g)
	{
		if (loaded)
			if (g == null)
				repaint();
			else
				drawWorld(g);
	}

	/**
	 * Draws one frame back to front, so later layers cover earlier ones: background, trails,
	 * rocks, spikes, shadows, shots, clouds, actors, pickups, boss, player, mines, bars, notices,
	 * then the HUD. The whole frame sits in one try, so any exception silently ends the frame at
	 * that point.
	 */
	protected void drawWorld(final Graphics g)
	{
		try
		{
			final long s = System.currentTimeMillis();
			++frame;
			if ((frame & 4) != 0)
				frame = 0;
			// init clip
			g.setClip(0 + panelX, 0, 63, getHeight());
			if (!gameOver)
			{
				boolean warn = false;
				// game and level visible rows
				final int startRow = scrollY / 9;
				// With scrollY 90 and a height of 128, startRow is 10 and endRow is min(227 / 9 =
				// 25, rowCount).
				final int endRow = Math.min((scrollY + getHeight() + 9) / 9, rowCount);
				// scrolling background
				g.drawImage(bgImage, panelX, bgOffset % bgImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawImage(bgImage, panelX, bgOffset % bgImage.getHeight()
						- bgImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				// player trail
				for (node = trackList; node != null; node = node.next)
				{
					// clipTable[theme][flags] holds the clip width and height, then the x and y
					// shift into the trail sheet.
					g.setClip(node.x + panelX, getHeight() - (node.y - scrollY), clipTable[theme][node.flags][0],
							clipTable[theme][node.flags][1]);
					g.drawImage(trailImage, node.x + panelX - clipTable[theme][node.flags][2],
							getHeight() - (node.y - scrollY) - clipTable[theme][node.flags][3],
							Graphics.TOP | Graphics.LEFT);
				}
				// init clip
				g.setClip(0 + panelX, 0, 63, getHeight());
				for (cursor = actorList; cursor != null; cursor = cursor.next)
					if ((cursor.col & 0x100) > 0)
						g.setClip(cursor.baseX + panelX, getHeight() - (cursor.baseY - scrollY),
								spriteSizes[cursor.row][0], spriteSizes[cursor.row][1]);
				// rocks
				for (cursor = rockList; cursor != null; cursor = cursor.next)
				{
					// Each spriteSizes row gives the clip width and height and the x and y of the
					// frame in the sheet. The image is moved left and up by those amounts so that
					// only that frame shows in the clip.
					g.setClip(cursor.baseX + panelX, getHeight() - (cursor.baseY - scrollY),
							spriteSizes[cursor.row][0], spriteSizes[cursor.row][1]);
					g.drawImage(rockImage, cursor.baseX - spriteSizes[cursor.row][2] + panelX, getHeight()
							- (cursor.baseY - scrollY) - (cursor.row == 6 ? 9 : 0), Graphics.TOP | Graphics.LEFT);
				}
				// spikes
				for (cursor = spikeList; cursor != null; cursor = cursor.next)
				{
					g.setClip(cursor.baseX + panelX, getHeight() - (cursor.baseY - scrollY),
							spriteSizes[cursor.row][0], spriteSizes[cursor.row][1]);
					g.drawImage(spikeImage, cursor.baseX - spriteSizes[cursor.row][2] + panelX,
							getHeight() - (cursor.baseY - scrollY) - spriteSizes[cursor.row][3],
							Graphics.TOP | Graphics.LEFT);
					// animated tiles on top
					for (int j = 0; j < spikeOffsets[cursor.row - 5].length; j += 2)
					{
						g.setClip(cursor.baseX + panelX + spikeOffsets[cursor.row - 5][j],
								getHeight() - (cursor.baseY - scrollY) + spikeOffsets[cursor.row - 5][j + 1],
								9, 9);
						// The tile frame comes from lifetime in a three-column sheet: lifetime 4
						// picks column 4 % 3 = 1 and row 4 / 3 = 1, shifting the sheet 9 px left
						// and 9 px up.
						g.drawImage(tileImage, cursor.baseX - (cursor.lifetime % 3) * 9 +
								spikeOffsets[cursor.row - 5][j] + panelX,
								getHeight() - (cursor.baseY - scrollY) - (cursor.lifetime / 3)
								* 9 + spikeOffsets[cursor.row - 5][j + 1], Graphics.TOP | Graphics.LEFT);
					}
				}
				// actor shadows
				for (cursor = actorList; cursor != null; cursor = cursor.next)
					if (cursor.row != 4 && (cursor.col & 0x100) == 0)
					{
						// Shadows fall 9 px to the right of the actor and 4 px above its base row.
						// Row 4 actors and those flagged with 0x100 get no shadow.
						g.setClip(cursor.baseX + 9 + panelX, getHeight() - (cursor.baseY - scrollY) - 4,
								spriteSizes[cursor.row][0], spriteSizes[cursor.row][1]);
						g.drawImage(shadowImage, cursor.baseX - spriteSizes[cursor.row][2] + 9 + panelX,
								getHeight() - (cursor.baseY - scrollY) - 4, Graphics.TOP | Graphics.LEFT);
					}
				// player shadow
				if (!roundOver || endDelay != 0)
				{
					g.setClip(playerX + 9 + panelX, getHeight() - (playerY - scrollY) - 4, 9, 9);
					// The player shadow uses row 3's sheet offset of 36.
					g.drawImage(shadowImage, playerX - spriteSizes[3][2] + 9 + panelX,
							getHeight() - (playerY - scrollY) - 4, Graphics.TOP | Graphics.LEFT);
				}
				// missiles
				for (node = missileList; node != null; node = node.next)
				{
					// 9x9 grid
					g.setClip(node.x - 4 + panelX, getHeight() - (node.y - scrollY) - 4, 9, 9);
					// draw fire
					g.drawImage(blastImages[node.vy], node.x + panelX - node.vx * 9 - 4,
							getHeight() - (node.y - scrollY) - 4, Graphics.TOP | Graphics.LEFT);
				}
				// homing fire
				for (node = laserList; node != null; node = node.next)
					if ((node.vx & 0xff) > 1)
					{
						// Drone frames are square, with a side equal to the image height.
						g.setClip(node.x + panelX, getHeight() - (node.y - scrollY),
								droneImage.getHeight(), droneImage.getHeight());
						// The column is 3 when bit 0x100 of flags is set. Otherwise it is (20 -
						// vx) * 3 / 20: vx 20 gives 0, 10 gives 1 and 2 gives 2. Values
						// of 1 or less are not drawn.
						g.drawImage(droneImage, node.x + panelX
								- ((node.flags & 0x100) != 0 ? 3 : (20 - (node.vx & 0xff))
										* 3 / 20) * droneImage.getHeight(),
								getHeight() - (node.y - scrollY), Graphics.TOP | Graphics.LEFT);
					}
				// aimed shots
				for (node = bossShotList; node != null; node = node.next)
				{
					g.setClip(node.x + panelX - (aimShotImage.getHeight() >> 1),
							getHeight() - (node.y + (aimShotImage.getHeight() >> 1) - scrollY),
							aimShotImage.getHeight(), aimShotImage.getHeight());
					// The frame column is ((flags & 0xff) - 2) / 6, so a low byte of 8 picks
					// column 1. The shot is centred on node.x, node.y.
					g.drawImage(aimShotImage, node.x + panelX
							- (((node.flags & 0xff) - 2) / 6) * aimShotImage.getHeight()
							- (aimShotImage.getHeight() >> 1), getHeight() - (node.y - scrollY)
							- (aimShotImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				}
				// init clip
				g.setClip(0 + panelX, 0, 63, getHeight());
				// clouds
				for (node = cloudList; node != null; node = node.next)
					g.drawImage(cloudImage, node.x + panelX - node.vx * 9, getHeight()
							- (node.y - scrollY), Graphics.TOP | Graphics.LEFT);
				// White is the colour for the flicker pixels drawn below.
				g.setColor(0xFFFFFF);
				// actors
				for (cursor = actorList; cursor != null; cursor = cursor.next)
					if (cursor.row != 4)
					{
						g.setClip(cursor.baseX + panelX, getHeight() - (cursor.baseY - scrollY),
								spriteSizes[cursor.row][0], spriteSizes[cursor.row][1]);
						// draw sprite
						g.drawImage(actorImage, cursor.baseX + panelX
								- spriteSizes[cursor.row][2], getHeight() - (cursor.baseY - scrollY)
								- ((cursor.col & 0x100) > 0 ? 0 : cursor.weight * 9)
								- spriteSizes[cursor.row][3], Graphics.TOP | Graphics.LEFT);
						// flicker
						if (frame % 2 == 0 && frameTime < 100)
							for (int j = 0; j < hitOffsets[cursor.row].length; j += 2)
							{
								if (cursor.row == 0 && cursor.speed != 0)
								{
									if (frame == 0)
										g.drawLine(cursor.baseX + panelX
												+ flashOffsets[cursor.row][j] - 1, getHeight()
												- (cursor.baseY - scrollY) - flashOffsets[cursor.row][j + 1],
												cursor.baseX + panelX + flashOffsets[cursor.row][j] - 1,
												getHeight() - (cursor.baseY - scrollY) - flashOffsets[cursor.row][j + 1]);
									else if (frame == 2)
										g.drawLine(cursor.baseX + panelX
												+ flashOffsets[cursor.row][j] + 1, getHeight()
												- (cursor.baseY - scrollY) - flashOffsets[cursor.row][j + 1],
												cursor.baseX + panelX + flashOffsets[cursor.row][j] + 1,
												getHeight() - (cursor.baseY - scrollY) - flashOffsets[cursor.row][j + 1]);
								} else
								if (frame == 0)
									g.drawLine(cursor.baseX + panelX + hitOffsets[cursor.row][j] - 1,
											getHeight() - (cursor.baseY - scrollY) - hitOffsets[cursor.row][j + 1],
											cursor.baseX + panelX + hitOffsets[cursor.row][j] - 1, getHeight()
													- (cursor.baseY - scrollY) - hitOffsets[cursor.row][j + 1]);
								else if (frame == 2)
									g.drawLine(cursor.baseX + panelX + hitOffsets[cursor.row][j] + 1,
											getHeight() - (cursor.baseY - scrollY) - hitOffsets[cursor.row][j + 1],
											cursor.baseX + panelX + hitOffsets[cursor.row][j] + 1, getHeight()
													- (cursor.baseY - scrollY) - hitOffsets[cursor.row][j + 1]);
							}
						// marked enemies on low difficulty
						if (difficulty < 5 && (cursor.col & 0x100) > 0)
						{
							// warn is set on every frame for a flagged actor, so the notice stays
							// steady while the red box only shows on even frames.
							warn = true;
							if (frame % 2 == 0)
							{
								g.setColor(0xFF0000);
								g.drawRect(cursor.baseX + panelX, getHeight() - (cursor.baseY - scrollY),
										spriteSizes[cursor.row][0] - 1, spriteSizes[cursor.row][1] - 1);
							}
						}
					}
				// pickups
				if (startRow < rowCount)
					for (node = pickupList; node != null; node = node.next)
					{
						// 9x9 sprite grid
						g.setClip(node.x + panelX, getHeight() - (node.y - scrollY), 9, 9);
						// Sprite sheets are strips of 9 px cells. The clip shows one cell and the
						// sheet moves left by vx * 9, so vx 2 shows the third cell.
						g.drawImage(pickupImage, node.x + panelX - node.vx * 9, getHeight()
								- (node.y - scrollY), Graphics.TOP | Graphics.LEFT);
					}
				// init clip
				g.setClip(0 + panelX, 0, getWidth(), getHeight());
				// boss
				if (playerNode != null)
					g.drawImage(bossImage, playerNode.baseX + panelX,
							getHeight() - (playerNode.baseY - scrollY) - bossImage.getHeight() + 9,
							Graphics.TOP | Graphics.LEFT);
				g.setColor(0xFFFFFF);
				// boss trails
				if (playerNode != null && frame % 2 == 0 && frameTime
						< 100)
					for (int j = 0; j < trailOffsets[bossType - 1].length; j += 2)
						if (frame == 0)
							g.drawLine(playerNode.baseX + panelX + trailOffsets[bossType - 1][j] - 1,
									getHeight() - (playerNode.baseY - scrollY) - trailOffsets[bossType - 1][j + 1]
											- bossImage.getHeight() + 9, playerNode.baseX + panelX
											+ trailOffsets[bossType - 1][j] - 1, getHeight()
											- (playerNode.baseY - scrollY) - trailOffsets[bossType - 1][j + 1]
											- bossImage.getHeight() + 9);
						else if (frame == 2)
							g.drawLine(playerNode.baseX + panelX + trailOffsets[bossType - 1][j] + 1,
									getHeight() - (playerNode.baseY - scrollY) - trailOffsets[bossType - 1][j + 1]
											- bossImage.getHeight() + 9, playerNode.baseX + panelX
											+ trailOffsets[bossType - 1][j] + 1, getHeight()
											- (playerNode.baseY - scrollY) - trailOffsets[bossType - 1][j + 1]
											- bossImage.getHeight() + 9);
				// boss lightning
				if (playerNode != null)
					for (int j = 0; j < beamOffsets[bossType - 1].length; j += 2)
						g.drawLine(playerNode.baseX + panelX + beamOffsets[bossType - 1][j]
								+ beamSteps[bossType - 1][(frame << 2) + 0], getHeight()
								- (playerNode.baseY - scrollY) - beamOffsets[bossType - 1][j + 1] - bossImage.getHeight()
								+ 9 - beamSteps[bossType - 1][(frame << 2) + 1],
								playerNode.baseX + panelX + beamOffsets[bossType - 1][j]
										+ beamSteps[bossType - 1][(frame << 2) + 2],
								getHeight() - (playerNode.baseY - scrollY) - beamOffsets[bossType - 1][j + 1]
										- bossImage.getHeight() + 9
										- beamSteps[bossType - 1][(frame << 2) + 3]);
				// init clip
				g.setClip(0 + panelX, 0, 63, getHeight());
				// player fire
				for (node = fireList; node != null; node = node.next)
					g.drawImage(shotImage, node.x + panelX, getHeight() - (node.y - scrollY),
							Graphics.HCENTER | Graphics.VCENTER);
				if (!roundOver || endDelay != 0)
				{
					// attach player sprite
					g.setClip(playerX + panelX, getHeight() - (playerY - scrollY), 9, 9);
					// dx picks one of three 9 px columns: -3 gives x - 9 + 9, column 0; 0 gives x
					// - 9, column 1; 3 gives x - 18, column 2.
					g.drawImage(playerImage, playerX + panelX - 9 - dx * 9
							/ 3, getHeight() - (playerY - scrollY), Graphics.TOP | Graphics.LEFT);
					// init clip
					g.setClip(0 + panelX, 0, getWidth(), getHeight());
					// player aim indicator
					g.setColor(0xFFFFFF);
					// The aim pixel sits around x + 4, one pixel left on frame 0 and one pixel
					// right on frame 2.
					if (frame == 0)
						g.drawLine(playerX + panelX + 4 - 1, getHeight() - (playerY - scrollY),
								playerX + panelX + 4 - 1, getHeight() - (playerY - scrollY));
					else if (frame == 2)
						g.drawLine(playerX + panelX + 4 + 1, getHeight() - (playerY - scrollY),
								playerX + panelX + 4 + 1, getHeight() - (playerY - scrollY));
					// shield
					if (blinkTimer != 0 && (blinkTimer > 20 || blinkTimer % 2 == 0))
					{
						g.setClip(playerX + panelX - 1, getHeight() - (playerY - scrollY) - 1, 11,
								11);
						// The shield uses 11 px frames picked by dx in the same way as the player:
						// dx 3 moves the sheet 11 + 11 = 22 px left.
						g.drawImage(shieldImage, playerX - 1 + panelX - 11
								- dx * 11 / 3, getHeight() - (playerY - scrollY)
								- 1, Graphics.TOP | Graphics.LEFT);
					}
				}
				// mines
				for (node = mineList; node != null; node = node.next)
				{
					// init clip
					g.setClip(node.x + panelX - 4, getHeight() - (node.y - scrollY) - 4, 9, 9);
					// draw mine
					g.drawImage(blastImages[node.vy], node.x + panelX - node.vx * 9 - 4,
							getHeight() - (node.y - scrollY) - 4, Graphics.TOP | Graphics.LEFT);
				}
				// secondary player fire
				for (node = flameList; node != null; node = node.next)
				{
					// init clip
					g.setClip(0 + panelX, 0, getWidth(), getHeight());
					g.drawImage(altShotImage, node.x + panelX, getHeight() - (node.y - scrollY),
							Graphics.HCENTER | Graphics.VCENTER);
				}
				// init clip
				g.setClip(0 + panelX, 0, getWidth(), getHeight());
				// energy bars
				if (playerNode != null)
				{
					g.setColor(0xFF2020);
					// For example, energy 30 with delay 50 and powerLevel 2 divides by 60, giving
					// a bar half the screen tall.
					g.fillRect(0 + panelX, 0, 2, Math.min(energy * getHeight() / (playerNode.delay
							+ powerLevel * 5), getHeight()));
					g.fillRect(61 + panelX, 0, 2, Math.min(energy * getHeight() / (playerNode.delay
							+ powerLevel * 5), getHeight()));
				}
				// blue highlight
				if (highlightBlue)
				{
					highlightBlue = false;
					g.setColor(0x0000FF);
					g.drawRect(panelX, 0, 62, getHeight() - 1);
				}
				// red highlight
				if (highlightRed)
				{
					highlightRed = false;
					g.setColor(0xFF0000);
					g.drawRect(panelX, 0, 62, getHeight() - 1);
				}
				g.setColor(0xFFFFFF);
				// White fill to the right of the column covers anything the wider clips let spill
				// past 63 px.
				g.fillRect(63 + panelX, 0, getWidth() - 63, getHeight());
				// textual notification
				if (warn)
				{
					g.setColor(0);
					// (63 - width) >> 1 centres the text box in the column with 2 px of padding: a
					// 41 px label gives x 11 - 2 = 9 and a box 46 px wide.
					g.fillRect((63 - textWidth(labels[5]) >> 1) - 2 + panelX,
							9 - textHeight(labels[5]) - 2, textWidth(labels[5]) + 5, textHeight(labels[5]) + 5);
					drawText(g, labels[5], menu.textFont, 31 + panelX, 9, Graphics.HCENTER | Graphics.BOTTOM);
				}
				// flash effects
				if (whiteOut)
				{
					// whiteOut is tested before flashWhite, so the whiteOut set below is drawn on
					// the next frame and not this one.
					whiteOut = false;
					g.setColor(0xFFFFFF);
					g.fillRect(0 + panelX, 0, 63, getHeight());
				}
				if (flashWhite)
				{
					flashWhite = false;
					g.setColor(0xFFFFFF);
					g.fillRect(0 + panelX, 0, 63, getHeight());
					whiteOut = true;
				}
				// paused
				if (recording)
				{
					g.setColor(0);
					g.fillRect((63 - textWidth(labels[0]) >> 1) - 2 + panelX,
							(getHeight() >> 1) - textHeight(labels[0]) - 2, textWidth(labels[0])
									+ 5, textHeight(labels[0]) + 5);
					drawText(g, labels[0], menu.textFont, 31 + panelX, getHeight() >> 1,
							Graphics.HCENTER | Graphics.BOTTOM);
				}
				// round completion
				if (roundOver && lives <= 0 && endDelay == 0)
				{
					// Lives stay negative, so this notice keeps drawing and a key press takes the
					// leave-the-game branch.
					lives = -100;
					g.setColor(0);
					g.fillRect((63 - textWidth(labels[1]) >> 1) - 2 + panelX,
							(getHeight() >> 1) - textHeight(labels[1]) - 2, textWidth(labels[1])
									+ 5, textHeight(labels[1]) + 5);
					drawText(g, labels[1], menu.textFont, 31 + panelX, getHeight() >> 1,
							Graphics.HCENTER | Graphics.BOTTOM);
				}
				// turn notice
				if (levelDone)
				{
					// The level number is set in the digit font and the full line is wrapped to
					// the 63 px column width.
					final String text = wrapText(labels[2] + formatDigits(" " + level + " ", menu.digitFont)
							+ labels[3], 63);
					g.setColor(0);
					g.fillRect((63 - textWidth(text) >> 1) - 2 + panelX,
							(getHeight() >> 1) - textHeight(text) - 2, textWidth(text) + 5, textHeight(text)
									+ 5);
					drawText(g, text, menu.textFont, 31 + panelX, getHeight() >> 1,
							Graphics.HCENTER | Graphics.BOTTOM);
				}
				// The HUD goes at x 63 next to a left column, or at 0 when the column is at the
				// right edge.
				int x = 63;
				if (layout == -6)
				{
					x = 0;
				}
				g.setClip(0, 0, getWidth(), getHeight());
				// hud layer
				g.setColor(0xFFFFFF);
				g.fillRect(x, 0, getWidth() - 63, getHeight());
				// lives icon
				g.setClip(x + 3, 22, 6, 6);
				// digitImage is a strip of 4 px digits, where digit d starts at d * 4. The lives
				// icon is the 6 px cell 40 px into the strip.
				g.drawImage(digitImage, x - 40 + 3, 22, Graphics.TOP | Graphics.LEFT);
				// lives value
				g.setClip(x + 4, 29, 4, 6);
				// Only the tens and ones of lives are shown. Lives 47 shifts the strip 16 px for
				// the 4 and 28 px for the 7.
				g.drawImage(digitImage, x + 4 - (lives / 10) % 10 * 4, 29, Graphics.TOP | Graphics.LEFT);
				g.setClip(x + 4, 36, 4, 6);
				g.drawImage(digitImage, x + 4 - lives % 10 * 4, 36, Graphics.TOP | Graphics.LEFT);
				// init clip
				g.setClip(0, 0, getWidth(), getHeight());
				g.setColor(0);
				// health gauge box
				g.drawRect(x + 13, 1, 6, 52);
				// health gauge indicator
				if (health > 0)
				{
					g.setColor(0xFF0000);
					// The bar grows up from y 52: health 100 fills y 2 to 52, and health 40 fills
					// 21 px from y 32.
					g.fillRect(x + 14, 52 - health / 2, 5, health / 2 + 1);
				}
				// coin digits
				int field = 1;
				// The low 7 digits of points are drawn bottom-up: units at y 45 and millions at y
				// 3. Higher digits are not shown.
				for (int i = 0; i < 7; ++i, field *= 10)
				{
					final int val = points / field % 10;
					g.setClip(x + 25, 3 + (6 - i) * 7, 4, 6);
					g.drawImage(digitImage, x + 25 - val * 4, 3 + (6 - i) * 7, Graphics.TOP | Graphics.LEFT);
				}
				// init clip
				g.setClip(0, 0, getWidth(), getHeight());
				g.drawImage(optionsImage, x, getHeight() - optionsImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			} else
			{
				try
				{
					// init clip
					g.setClip(0, 0, getWidth(), getHeight());
					// gameOver with lives left means the game was won, so the win image is loaded
					// from the resource on each such frame. Both paths drop every image.
					if (lives > 0)
					{
						// load win screen
						g.drawImage(Image.createImage("/win.png"), 0, 0, 0);
						g.setColor(0);
						// win notice
						g.fillRect((getWidth() - textWidth(labels[4]) >> 1) - 2, getHeight() - 3
								- textHeight(labels[4]) - 2, textWidth(labels[4]) + 5,
								textHeight(labels[4]) + 5);
						drawText(g, labels[4], menu.textFont, getWidth() / 2, getHeight() - 3,
								Graphics.HCENTER | Graphics.BOTTOM);
						releaseImages();
					}
					releaseImages();
				} catch (Exception ex)
				{
				}
				// free resources
				System.gc();
			}
			// render time
			frameTime = System.currentTimeMillis() - s;
		} catch (Exception ex)
		{
		}
	}

	/**
	 * False during any round-end, level-end or game-over screen.
	 */
	public boolean isPlaying()
	{
		return !gameOver && !roundOver && !levelDone;
	}

	/**
	 * The superclass sees every key first. Play input is checked in a fixed order: game over,
	 * round over, paused, then movement and launch. Up sets dy to 3 because world y grows upward
	 * on screen.
	 */
	public void keyPressed(final int key)
	{
		super.keyPressed(key);
		if (state == STATE_SELECT)
			if (gameOver)
			{
				releaseImages();
				listener.commandAction(backCommand, this);
			} else
			if (roundOver)
			{
				// round completion input
				if (endDelay == 0)
					if (lives > 0)
					{
						hideNotify();
						try
						{
							Thread.sleep(500);
						} catch (Exception ex)
						{
						}
						// Restarts the round with the same level data and progress. Reserve goes
						// back to resetGame's 20, not the per-level value.
						resetGame();
						showNotify();
					} else
					{
						// leave the game
						hideNotify();
						releaseImages();
						listener.commandAction(backCommand, this);
					}
			} else
			if (recording)
			{
				// pause input event
				final int val = recordKey(key);
				if (val == 0)
					blinkTimer = -10;
				else if (val == 1)
					shotPower = 5;
				else if (val == 2)
					screenClearRequest = true;
				else
				if (val == 3)
					weapon = 2;
				else if (val == 4)
				{
					levelDone = true;
					// Places the player two screens plus one row above the view: scrollY 90 with a
					// height of 128 gives 90 + 256 + 9 = 355.
					playerY = scrollY + getHeight() * 2 + 9;
				} else
				if (val == 5)
					skipLevel = true;
				else if (val == 6)
					;
				else if (val == 7)
					combo += 5;
			} else if (getGameAction(key) != 0)
				switch (getGameAction(key))
				{
				case UP:
					dy = 3;
					break;
				case LEFT:
					dx = -3;
					break;
				// Launching is refused once scrollY reaches the level top at rowCount * 9; for 40
				// rows that is 360.
				case FIRE:
					// drone requested
					if (!(levelDone || rowCount * 9 <= scrollY))
						droneRequest = true;
					break;
				case RIGHT:
					dx = 3;
					break;
				case DOWN:
					dy = -3;
					break;
				}
			else
				// key event
				switch (key)
				{
				case KEY_NUM2:
					dy = 3;
					break;
				case KEY_NUM4:
					dx = -3;
					break;
				case KEY_NUM6:
					dx = 3;
					break;
				case KEY_NUM8:
					dy = -3;
					break;
				case KEY_NUM5:
					// drone requested
					if (!(levelDone || rowCount * 9 <= scrollY))
						droneRequest = true;
					break;
				}
	}

	/**
	 * A direction is cleared only if it still holds that key's value, so releasing left after
	 * pressing right keeps the rightward movement. Unlike keyPressed, this runs in every state.
	 */
	public void keyReleased(final int key)
	{
		if (getGameAction(key) != 0)
			switch (getGameAction(key))
			{
			case UP:
				if (dy == 3)
					dy = 0;
				break;
			case LEFT:
				if (dx == -3)
					dx = 0;
				break;
			case RIGHT:
				if (dx == 3)
					dx = 0;
				break;
			case DOWN:
				if (dy == -3)
					dy = 0;
				break;
			}
		else
			// implementation for keypad
			switch (key)
			{
			case KEY_NUM2:
				if (dy == 3)
					dy = 0;
				break;
			case KEY_NUM4:
				if (dx == -3)
					dx = 0;
				break;
			case KEY_NUM6:
				if (dx == 3)
					dx = 0;
				break;
			case KEY_NUM8:
				if (dy == -3)
					dy = 0;
				break;
			}
	}

	/**
	 * optionsImage null makes loadLevel reload all images. Level 0 becomes 1 there, so the first
	 * resource read is "/1".
	 */
	public void newGame(final int world, final Gauge gauge)
	{
		skipLevel = false;
		worldId = world;
		// reset progress counters
		level = 0;
		lives = 3;
		points = 0;
		theme = -1;
		shotPower = 2;
		weapon = 0;
		optionsImage = null;
		nextLifePoints = 7500;
		difficulty = 0;
		// load level
		loadLevel(gauge);
	}

	/**
	 * Writes the checkpoint values from the start of the level in the order restoreState reads
	 * them. write(level) keeps only the low byte. theme -1 is written as one byte and comes back
	 * as 255, and restoreState's byte cast turns it into -1 again. Images are released after
	 * writing, and any failure returns null.
	 */
	public byte[] saveState(final Gauge gauge)
	{
		try
		{
			gauge.setValue(50);
			final ByteArrayOutputStream o = new ByteArrayOutputStream();
			final DataOutputStream out = new DataOutputStream(o);
			out.writeByte(worldId);
			out.write(level);
			out.write(savedLives);
			out.writeInt(savedPoints);
			out.writeInt(nextLifePoints);
			out.writeInt(savedShotPower);
			out.writeInt(savedWeapon);
			out.writeByte(difficulty);
			out.writeByte(theme);
			out.close();
			gauge.setValue(99);
			releaseImages();
			return o.toByteArray();
		} catch (final Exception ex)
		{
		}
		return null;
	}

	/**
	 * Advances the gauge by 5 after each group, 45 in total over nine steps. One failed load stops
	 * the rest, which stay null.
	 */
	private void loadImages(final Gauge gauge)
	{
		int count = gauge.getValue();
		final int step = 5;
		try
		{
			optionsImage = Image.createImage("/options.png");
			// level sprites
			blastImages = new Image[2];
			blastImages[0] = Image.createImage("/e.png");
			blastImages[1] = Image.createImage("/f.png");
			gauge.setValue(count += step);
			actorImage = Image.createImage("/a.png");
			gauge.setValue(count += step);
			spikeImage = Image.createImage("/gt.png");
			gauge.setValue(count += step);
			pickupImage = Image.createImage("/p.png");
			gauge.setValue(count += step);
			playerImage = Image.createImage("/player.png");
			shieldImage = Image.createImage("/shield.png");
			gauge.setValue(count += step);
			shotImage = Image.createImage("/shot.png");
			altShotImage = Image.createImage("/ashot.png");
			gauge.setValue(count += step);
			digitImage = Image.createImage("/sb.png");
			cloudImage = Image.createImage("/cloud.png");
			gauge.setValue(count += step);
			droneImage = Image.createImage("/d.png");
			aimShotImage = Image.createImage("/agshot.png");
			rockImage = Image.createImage("/r.png");
			gauge.setValue(count += step);
			shadowImage = Image.createImage("/s.png");
			tileImage = Image.createImage("/t.png");
			gauge.setValue(count += step);
		} catch (final Exception ex)
		{
		}
	}

	/**
	 * Increments level before opening the resource named by that number, then saves checkpoint
	 * values and loads images if they were released. The resource is read as: row count byte, then
	 * three length-prefixed tables (spawn, enemy, item), then boss moves, boss type and theme
	 * bytes. A read failure sets gameOver, and the gauge always ends at 100.
	 */
	public void loadLevel(final Gauge gauge)
	{
		loading = true;
		// The gauge moves in steps of 10 from 10, or in steps of 5 from the value loadImages
		// reached.
		int count = 10, step = count;
		// round number for display
		++level;
		shotPower = 2;
		weapon = 0;
		gauge.setValue(count);
		// store lives, points, shotPower, etc. for later checkpoint
		savedLives = lives;
		savedPoints = points;
		savedShotPower = shotPower;
		savedWeapon = weapon;
		// initiate all graphics for the level
		if (optionsImage == null)
		{
			loadImages(gauge);
			step = 5;
			count = gauge.getValue();
		} else
			repaintNeeded = true;
		bossImage = null;
		// clear all in-game elements
		gauge.setValue(count += step);
		resetGame();
		loaded = true;
		// Set after resetGame, which would otherwise leave 20: level 5 gives 20 - 2 = 18.
		reserve = 20 - (level >> 1);
		// invoke gc
		System.gc();
		try
		{
			// level data file
			final InputStream in = getClass().getResourceAsStream("/" + level);
			final DataInputStream dis = new DataInputStream(in);
			gauge.setValue(count += step);
			// read total level rows
			rowCount = dis.readUnsignedByte();
			// read spawn information
			spawnData = new short[dis.readUnsignedShort()][3];
			for (int i = 0; i < spawnData.length; ++i)
			{
				spawnData[i][0] = (short) dis.readUnsignedByte();
				spawnData[i][1] = (short) dis.readUnsignedByte();
				spawnData[i][2] = (short) dis.readUnsignedByte();
			}
			// read enemy information
			enemyData = new short[dis.readUnsignedShort()][4];
			for (int i = 0; i < enemyData.length; ++i)
			{
				enemyData[i][0] = dis.readShort();
				enemyData[i][1] = (short) dis.readUnsignedByte();
				enemyData[i][2] = (short) dis.readUnsignedByte();
				enemyData[i][3] = (short) dis.readUnsignedByte();
			}
			// read pickup information
			itemData = new short[dis.readUnsignedShort()][3];
			for (int i = 0; i < itemData.length; ++i)
			{
				itemData[i][0] = (short) dis.readUnsignedByte();
				itemData[i][1] = (short) dis.readUnsignedByte();
				itemData[i][2] = (short) dis.readUnsignedByte();
			}
			// read total tiles for level
			bossMoves = dis.readUnsignedByte();
			// read boss for this level
			bossType = dis.read();
			gauge.setValue(count += step);
			if (bossType != 0)
				// load boss for this level
				try
				{
					// A boss type of 2 loads "/b2.png". A missing image leaves bossImage null.
					bossImage = Image.createImage("/b" + bossType + ".png");
					gauge.setValue(count += step);
				} catch (final Exception ex)
				{
				}
			final byte newTheme = dis.readByte();
			in.close();
			// The background and trail are reloaded only when the theme changes or the trail was
			// released.
			if (newTheme != theme || trailImage == null)
			{
				theme = newTheme;
				try
				{
					bgImage = Image.createImage("/bd" + theme + ".png");
					gauge.setValue(count += step);
				} catch (final Exception ex)
				{
				}
				try
				{
					// paths
					trailImage = Image.createImage("/tr" + theme + ".png");
					gauge.setValue(count += step);
				} catch (final Exception ex)
				{
				}
			}
			// reset shotPower, etc. to last checkpoint
			shotPower = savedShotPower;
			// After the checkpoint values are restored, items with flag 0 take effect at once:
			// kind 0 adds one to shotPower, and kinds 2 and 3 set weapon to 1 and 2.
			weapon = savedWeapon;
			// apply items with a zero flag
			for (int j = 0; j < itemData.length; ++j)
				if (itemData[j][2] == 0)
					if (itemData[j][0] == 0)
						++shotPower;
					else if (itemData[j][0] == 2)
						weapon = 1;
					else if (itemData[j][0] == 3)
						weapon = 2;
			gauge.setValue(count += step);
			cloudList = null;
			// create clouds
			for (int y = 0; y < getHeight() + cloudImage.getHeight(); ++y)
				// create cloud in random row
				if (random(cloudImage.getHeight() >> 1) == 0)
				{
					newNode = new Sprite(this, random(getWidth() + cloudImage.getWidth())
							- cloudImage.getWidth(), y, 0, 0, 0);
					// Each new cloud goes to the front of the doubly linked list, and the old
					// head's prev is pointed back at it.
					newNode.next = cloudList;
					cloudList = newNode;
					if (cloudList.next != null)
						cloudList.next.prev = cloudList;
				}
		} catch (final Exception ex)
		{
			gameOver = true;
		}
		gauge.setValue(100);
	}

	/**
	 * Static entry points that let other classes draw a frame, flush pending repaints, or reach
	 * the animation thread.
	 */
	static void drawScene(final GameCanvas game, final Graphics g)
	{
		game.paintScene(g);
	}

	static void repaintScene(final GameCanvas game)
	{
		game.serviceRepaints();
	}

	static Thread getAnimThread(final GameCanvas game)
	{
		return game.animThread;
	}

	// sound data
	Object levelDoneSound = new Sound(new byte[]
	{
			2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 27, 24, 70, 4, -32, 86, 5, -96, 98, 0, 0
	}, Sound.FORMAT_TONE);
	Object pickupSound = new Sound(new byte[]
	{
			2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 8, -39, 116, -100, -128, 0
	}, Sound.FORMAT_TONE);
	Object deathSound = new Sound(new byte[]
	{
			2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 27, 24, 98, 5, -96, 86, 4, -32, 70, 0, 0
	}, Sound.FORMAT_TONE);
	/**
	 * Tone-format sound built with the canvas. setupMenu hands this one to the menu.
	 */
	Object menuSound = new Sound(new byte[]
	{
			2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 27, 24, 70, 5, 96, 98, 10, 35, 4, -106, -126, -120, -80, 0, 0
	}, Sound.FORMAT_TONE);
	Object hurtSound = new Sound(new byte[]
	{
			2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 8, -39, 116, 26, -128, 0
	}, Sound.FORMAT_TONE);
	/**
	 * One row per enemy: a signed short and three unsigned bytes, as loadLevel reads them.
	 */
	short[][] enemyData;
	/**
	 * Three unsigned bytes per item. loadLevel applies kinds 0, 2 and 3 at once when the third
	 * byte is 0.
	 */
	short[][] itemData;
	short[][] spawnData;
	/**
	 * Indexed by actor row: clip width, clip height, frame x in the sheet, frame y offset. Row 0
	 * is an 18x9 frame at x 0, and row 7 is a 9x27 frame at x 9.
	 */
	short[][] spriteSizes =
	{
			{ 18, 9, 0, 0 },
			{ 9, 9, 18, 0 }, { 9, 9, 27, 0 }, { 9, 9, 36, 0 }, { 9, 9, 81, 0 },
			{ 9, 9, 0, 0 },
			{ 9, 18, 0, 9 }, { 9, 27, 9, 0 } };
	int[][] spikeOffsets =
	{
	{ 0, 0 }, { 0, 0 },
	{ 0, 0, 0, 15 } };
	/**
	 * Indexed by theme, then by trail node flags: clip width, clip height, and the x and y shift
	 * into the trail image.
	 */
	short[][][] clipTable =
	{
		{
			{ 16, 64, 0, 0 } }
	};
	/**
	 * Slot lists are walked through the shared cursor field, and Sprite lists through node.
	 * playerNode holds the node drawn as the boss.
	 */
	Slot actorList, spikeList, cursor, reserveList, playerNode;
	Slot rockList;
	Sprite fireList, flameList, mineList, pickupList, newNode, node, cloudList, laserList,
			missileList, bossShotList, trackList;
	private Thread animThread;
}
