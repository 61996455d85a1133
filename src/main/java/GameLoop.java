/**
 * Runs the game's frame loop on its own thread, with all game state held in GameCanvas fields.
 * While threadRunning holds and the canvas is loaded, each pass simulates one frame (unless the
 * level is done or the game is over), draws, repaints and sleeps 100 ms. A frame moves the player
 * and every object list, then spawns enemies, pickups and track sprites from the level tables as
 * the scroll reaches their rows. Enemies fire on randomized budgets, hits are resolved between
 * shots, drones, enemies and the player, and expired or out-of-view nodes are unlinked from their
 * doubly linked lists, walked through the shared cursors newNode and reserveList. The type-4
 * enemies form one group with pooled hit points and a movement state machine. Level end and loss
 * of the last life are handed to the canvas listener as commands.
 */
class GameLoop extends Thread {

	/**
	 * The canvas whose fields hold every list, counter and flag; all steps below read and write it
	 * directly and keep no state of their own besides the frame counter and active.
	 */
	private final GameCanvas game;
	/**
	 * Set by the constructor and read by the spawn scans, which look past records not yet due only
	 * while it is true.
	 */
	boolean active;
	GameLoop(GameCanvas game)
	{
		this.game = game;
		active = true;
	}
	/**
	 * Integer square root by Newton's method: starting from (n+1)/2, each step averages x and n/x
	 * until the estimate stops changing or 16 steps have run. Example n = 10: 5, then 3, then 3
	 * again, so it returns 3. Inputs below 2, including 0 and negatives, return 1. The step cap
	 * also ends inputs where the estimate alternates, as n = 3 swings between 1 and 2.
	 */
	int isqrt(int n)
	{
		if (n < 2) return 1;
		int x = (n + 1) >> 1, y = 0, c = 0;
		while (c++ < 16 && y != x)
		{
			y = x;
			x = (x + n / x) >> 1;
		}
		return x;
	}
	/**
	 * One pass per loop while threadRunning holds. Simulation needs loaded set and neither
	 * levelDone nor gameOver; a finished level still runs its exit walk below, and every loaded
	 * pass draws. The 100 ms sleep after each repaint sets the pace that the every-second and
	 * every-third-frame cadences count against.
	 */
	public synchronized void run ()
	{
		// Frame counter for cadences: c % 2 and c % 3 stagger slow movers and c & 1 paces the
		// group's sideways sweep. It is reset to 0 when a round restarts.
		int c = 0;
		while (game.threadRunning)
		{
			c++;
			if (game.loaded)
			{
				// Recorded on every loaded pass, whether or not this frame is simulated.
				game.lastTick = System.currentTimeMillis();
				if (!game.levelDone && !game.gameOver)
				{
					// aimCycle cycles 0..9. Actors with col bit 4 re-aim only when it is 0, so once
					// every ten frames.
					game.aimCycle++;
					game.aimCycle %= 10;
					if (game.blinkTimer > 0) game.blinkTimer--;
					// Once the round is lost, dx and dy are zeroed each frame, so steering no
					// longer moves the player while the death sequence plays.
					if (game.roundOver)
					{
						game.dy = 0;
						game.dx = 0;
					}
					// The view spans y from scrollY to scrollY+height. playerY gains 1 plus dy
					// while scrollY gains 1, so with dy 0 the player keeps its place in the view;
					// the clamp then holds playerY between scrollY+9 and scrollY+height and zeroes
					// dy at either edge.
					game.playerY += 1+game.dy;
					game.playerX += game.dx;
					game.scrollY++;
					if (game.playerY < game.scrollY+9)
					{
						game.playerY = game.scrollY+9;
						game.dy = 0;
					} else if (game.playerY > game.scrollY+game.getHeight())
					{
						game.playerY = game.scrollY+game.getHeight();
						game.dy = 0;
					}
					// x stays between 0 and the smaller of width-9 and 54, zeroing dx at either
					// edge. Example: width 60 gives a right limit of 51; any view of 63 or wider
					// gives 54.
					if (game.playerX < 0)
					{
						game.playerX = 0;
						game.dx = 0;
					} else if (game.playerX > game.getWidth()-9 || game.playerX > 54)
					{
						game.playerX = Math.min(game.getWidth()-9, 54);
						game.dx = 0;
					}
					// bgOffset advances on two frames out of three, skipping frames where c is a
					// multiple of 3.
					if (c % 3 != 0) game.bgOffset++;
					// Player shots move by their own velocity; their hits and removal come later
					// in the frame.
					game.newNode = game.fireList;
					while (game.newNode != null)
					{
						game.newNode.x += game.newNode.vx;
						game.newNode.y += game.newNode.vy;
						game.newNode = game.newNode.next;
					}
					// Drones step by vy+1 in y. vx is packed: its low byte counts down one per
					// frame until the drone bursts, and its higher bits count generations of
					// follow-on drones. Flag 0x100 adds one more y step, and flag 0x200 drags the
					// drone sideways by half of dx.
					game.newNode = game.laserList;
					while (game.newNode != null)
					{
						game.newNode.y += game.newNode.vy+1;
						game.newNode.vx--;
						if ((game.newNode.flags&0x100) != 0) game.newNode.y++;
						if ((game.newNode.flags&0x200) != 0) game.newNode.x += game.dx>>1;
						game.newNode = game.newNode.next;
					}
					// Actor shots. Those with flag 0x400 steer toward the player by one unit per
					// frame, vx kept within -2..2 and vy within -1..3, and count frames in the
					// flags' low byte; past 20 such a shot leaves an explosion and is moved to y
					// -10 so the out-of-view removal drops it.
					game.newNode = game.flameList;
					while (game.newNode != null)
					{
						if ((game.newNode.flags&0x400) > 0)
						{
							if (game.newNode.x > game.playerX && game.newNode.vx > -2) game.newNode.vx--;
							else if (game.newNode.x < game.playerX && game.newNode.vx < 2) game.newNode.vx++;
							if (game.newNode.y > game.playerY && game.newNode.vy > -1) game.newNode.vy--;
							else if (game.newNode.y < game.playerY && game.newNode.vy < 3) game.newNode.vy++;
							game.newNode.flags++;
							if ((game.newNode.flags&0xFF) > 20)
							{
								Sprite s = new Sprite(game, game.newNode.x, game.newNode.y, 5, 0, 0);
								s.next = game.mineList;
								game.mineList = s;
								if (game.mineList.next != null) game.mineList.next.prev = game.mineList;
								game.newNode.y = -10;
							}
						}
						game.newNode.x += game.newNode.vx;
						game.newNode.y += game.newNode.vy;
						game.newNode = game.newNode.next;
					}
					// Timed shells fired by spikes. Flag 0x400 gives the same steering, but every
					// shell counts frames in its low byte, and once that reaches 20 the shell can
					// hit the player and bursts in the same frame.
					game.newNode = game.bossShotList;
					while (game.newNode != null)
					{
						if ((game.newNode.flags&0x400) > 0)
						{
							if (game.newNode.x > game.playerX && game.newNode.vx > -2) game.newNode.vx--;
							else if (game.newNode.x < game.playerX && game.newNode.vx < 2) game.newNode.vx++;
							if (game.newNode.y > game.playerY && game.newNode.vy > -1) game.newNode.vy--;
							else if (game.newNode.y < game.playerY && game.newNode.vy < 3) game.newNode.vy++;
						}
						game.newNode.x += game.newNode.vx;
						game.newNode.y += game.newNode.vy;
						game.newNode.flags++;
						game.newNode = game.newNode.next;
					}
					// Track sprites and the rock debris left by destroyed spikes advance one unit
					// in y every third frame, slower than the scroll.
					game.newNode = game.trackList;
					while (game.newNode != null)
					{
						if (c % 3 == 0) game.newNode.y++;
						game.newNode = game.newNode.next;
					}
					game.reserveList = game.rockList;
					while (game.reserveList != null)
					{
						if (c % 3 == 0) game.reserveList.baseY++;
						game.reserveList = game.reserveList.next;
					}
					// Row index of the far edge in 9-unit rows. Example: scrollY 0 and height 90
					// give (0+90+9)/9 = 11. Spawning runs only when this row changes and is still
					// below rowCount.
					short sl = (short) ((game.scrollY+game.getHeight()+9)/9);
					// A cloud is added when game.random returns 0 for a bound of half the cloud
					// height; it starts just beyond the far edge, with x shifted left by the cloud
					// width so it can enter partly past the left side.
					if (game.random(game.cloudImage.getHeight()>>1) == 0)
					{
						game.newNode = new Sprite(game, game.random(game.getWidth()+game.cloudImage.getWidth())-game.cloudImage.getWidth(), game.scrollY+game.getHeight()+game.cloudImage.getHeight(), 0, 0, 0);
						game.newNode.next = game.cloudList;
						game.cloudList = game.newNode;
						if (game.cloudList.next != null) game.cloudList.next.prev = game.cloudList;
					}
					// A pending drone launch, centred on the player. Its flags capture combo
					// (0x80), hideHud (0x100) and musicOn (0x200) at launch, and each launch made
					// while combo is positive uses one of it.
					if (game.droneRequest)
					{
						game.droneRequest = false;
						game.newNode = new Sprite(game, game.playerX+4-game.droneImage.getHeight()/2, game.playerY, 20, 0, (game.combo>0?128:0)+(game.hideHud?256:0)+(game.musicOn?512:0));
						if (game.combo>0) game.combo--;
						game.newNode.next = game.laserList;
						game.laserList = game.newNode;
						if (game.laserList.next != null) game.laserList.next.prev = game.laserList;
					}
					if (sl != game.spawnRow && sl < game.rowCount)
					{
						// Storing the row first means later frames spawn again only after the far
						// edge crosses into a new row.
						game.spawnRow = sl;
						// enemyIndex, itemIndex and trackIndex record how far each table has been consumed,
						// so every record spawns once. After the first frame a scan stops at the
						// first record not yet due, so each table must be ordered by its row
						// field.
						for (int i = game.enemyIndex; i < game.enemyData.length; i++)
						{
							// Index 3 of an enemy record is the row it waits for, and index 1
							// picks the list: above 4 goes to spikeList, 4 or less to actorList,
							// and exactly 4 marks a part of the group.
							if (game.enemyData[i][3] <= game.spawnRow)
							{
								game.reserveList = new Slot(game, game.enemyData[i]);
								// baseY is moved by the sprite height, since the hit boxes below
								// span baseY minus height up to baseY.
								game.reserveList.baseY += game.spriteSizes[game.reserveList.row][1];
								if (game.enemyData[i][1] > 4)
								{
									game.reserveList.next = game.spikeList;
									game.spikeList = game.reserveList;
									if (game.spikeList.next != null) game.spikeList.next.prev = game.spikeList;
								} else {
									// Actors with col bit 0x100 get 0xFFFFFF hit points, far more
									// than shots remove, and each such actor raises difficulty by
									// one.
									if ((game.reserveList.col&0x100) > 0)
									{
										game.reserveList.delay = 0xFFFFFF;
										game.difficulty++;
									}
									game.reserveList.next = game.actorList;
									game.actorList = game.reserveList;
									if (game.actorList.next != null) game.actorList.next.prev = game.actorList;
									// The first type-4 record to spawn builds the group
									// controller, a separate Slot whose next chain holds a fresh
									// copy of every type-4 record in the table rather than the
									// live actors.
									if (game.playerNode == null && game.enemyData[i][1] == 4)
									{
										game.playerNode = new Slot(game, new short[]{0, 4, 0x3FFF, 0x3FFF});
										// Group hit points are 100*(weapon+1)*shotPower, halved when
										// bossType is 1. Example: weapon 1 and shotPower 2 give 400, or
										// 200 when halved.
										game.playerNode.delay = 100*(game.weapon+1)*game.shotPower;
										if (game.bossType == 1) game.playerNode.delay = game.playerNode.delay>>1;
										// budget -1 keeps the movement state machine idle until
										// the group has come into view.
										game.playerNode.budget = -1;
										Slot nn = null;
										// Copies are pushed onto the local chain nn, so they end
										// up in reverse table order.
										for (int j = 0; j < game.enemyData.length; j++)
										{
											if (game.enemyData[j][1] == 4)
											{
												game.reserveList = new Slot(game, game.enemyData[j]);
												game.reserveList.next = nn;
												nn = game.reserveList;
											}
										}
										game.playerNode.next = nn;
										// The controller takes the smallest part baseX and the
										// smallest part baseY+9 as its corner, and powerLevel
										// gains one per part; it later bounds the random part
										// chosen for explosions.
										for (nn = game.playerNode.next; nn != null; nn = nn.next)
										{
											game.playerNode.baseX = Math.min(game.playerNode.baseX, nn.baseX);
											game.playerNode.baseY = Math.min(game.playerNode.baseY, nn.baseY+9);
											game.powerLevel++;
										}
									}
									// Each live type-4 actor is linked to its copy through the
									// copy's prev, matched by equal baseX and a live baseY 9
									// larger. Until every copy has such a link, the group counts
									// as incomplete below.
									if (game.actorList.row == 4)
									{
										for (Slot s2 = game.playerNode.next; s2 != null; s2 = s2.next)
										{
											if (s2.baseX == game.actorList.baseX && s2.baseY == game.actorList.baseY-9)
											{
												s2.prev = game.actorList;
												break;
											}
										}
									}
								}
								game.enemyIndex++;
							} else if (!active) break;
						}
						for (int i = game.itemIndex; i < game.itemData.length; i++)
						{
							// Records due at row 0 are consumed without a sprite; the restart code
							// below reads them as starting equipment. Other records become pickups
							// at their cell with the kind as vx.
							if (game.itemData[i][2] <= game.spawnRow)
							{
								if (game.itemData[i][2] != 0)
								{
									game.newNode = new Sprite(game, game.itemData[i][1]*9, (game.itemData[i][2]+1)*9, game.itemData[i][0], 0, 0);
									game.newNode.next = game.pickupList;
									game.pickupList = game.newNode;
									if (game.pickupList.next != null) game.pickupList.next.prev = game.pickupList;
								}
								game.itemIndex++;
							} else if (!active) break;
						}
						for (int i = game.trackIndex; i < game.spawnData.length; i++)
						{
							if (game.spawnData[i][2] <= game.spawnRow)
							{
								// Track sprites are centred in their 9-unit cell using the clip
								// width from clipTable for this theme and record, offset in y by
								// the clip's second value, and keep the record's index 0 in flags.
								game.newNode = new Sprite(game, game.spawnData[i][1]*9+4-(game.clipTable[game.theme][game.spawnData[i][0]][0]>>1), game.spawnData[i][2]*9+game.clipTable[game.theme][game.spawnData[i][0]][1], 0, 0, game.spawnData[i][0]);
								game.newNode.next = game.trackList;
								game.trackList = game.newNode;
								if (game.trackList.next != null) game.trackList.next.prev = game.trackList;
								game.trackIndex++;
							}
							else if (!active) break;
						}
					}
					// Cleared on the first simulated frame whether or not spawning ran in it.
					if (active) active = false;
					if (game.playerNode != null)
					{
						// Energy is the controller's own delay plus the delay of every linked
						// actor. If any copy is still unlinked, energy is held at 1000 and dead
						// becomes false, which blocks group movement and destruction. Example:
						// controller 400 and two linked parts at 50 give 500.
						game.energy = game.playerNode.delay;
						boolean dead = true;
						game.reserveList = game.playerNode.next;
						while (game.reserveList != null)
						{
							if (game.reserveList.prev == null)
							{
								game.energy = 1000;
								dead = false;
							} else game.energy += game.reserveList.prev.delay;
							game.reserveList = game.reserveList.next;
						}
						// Once the group's far side, baseY plus the image height, is inside the
						// view, frames 1 moves it with the scroll, and an idle machine (budget -1)
						// starts in state 0. speed is zeroed each frame and set only by a sweeping
						// state.
						if (game.scrollY-9+game.getHeight() > game.playerNode.baseY+game.bossImage.getHeight())
						{
							game.playerNode.frames = 1;
							if (game.playerNode.budget == -1) game.playerNode.budget = 0;
						}
						game.playerNode.speed = 0;
						// State machine in budget, driven by bossMoves bits: 1 sweeps sideways, 2
						// rises and falls, 4 picks the 4/5 loop. It runs only with every actor
						// linked and no destruction under way.
						if (dead && game.destructionTimer == 0 && game.bossMoves > 0)
						{
							// State 0: with bit 1, sweep toward larger x by one on odd frames
							// until the right edge would reach 63, then go to state 1. Without bit
							// 1, bit 4 jumps to state 5, otherwise to state 1.
							if (game.playerNode.budget == 0)
							{
								if ((game.bossMoves&1) > 0)
								{
									if ((c&1) == 1) game.playerNode.speed = 1;
									if (game.playerNode.baseX+game.bossImage.getWidth()+game.playerNode.speed >= 63)
										game.playerNode.budget = 1;
								}
								else if ((game.bossMoves&4) > 0) game.playerNode.budget = 5;
								else game.playerNode.budget = 1;
							}
							else if (game.playerNode.budget == 1)
							{
								// State 1: with bit 2, frames 0 holds the group still in world y,
								// so the scroll brings it back toward scrollY until its image is
								// within 4 of that edge; then state 2.
								if ((game.bossMoves&2) > 0)
								{
									game.playerNode.frames = 0;
									if (game.scrollY+4+game.bossImage.getHeight() >= game.playerNode.baseY+game.playerNode.frames)
										game.playerNode.budget = 2;
								}
								else game.playerNode.budget = 2;
							}
							else if (game.playerNode.budget == 2)
							{
								// State 2 mirrors state 0, sweeping toward x 0 on odd frames, then
								// goes to state 3.
								if ((game.bossMoves&1) > 0)
								{
									if ((c&1) == 1) game.playerNode.speed = -1;
									if (game.playerNode.baseX+game.playerNode.speed <= 0) game.playerNode.budget = 3;
								}
								else game.playerNode.budget = 3;
							}
							else if (game.playerNode.budget == 3)
							{
								// State 3: with bit 2, frames 2 outpaces the scroll by one per
								// frame until the group's far side reaches scrollY-9+height, then
								// back to state 0.
								if ((game.bossMoves&2) > 0)
								{
									game.playerNode.frames = 2;
									if (game.scrollY-9+game.getHeight() <= game.playerNode.baseY+game.bossImage.getHeight()+game.playerNode.frames)
										game.playerNode.budget = 0;
								}
								else game.playerNode.budget = 0;
							}
							else if (game.playerNode.budget == 4)
							{
								// State 4: frames -1 moves the group against the scroll, two units
								// per frame relative to the view, until it is back inside the far
								// edge; entering state 5 sets every type-4 actor's budget to -1 so
								// each fires on the next frame.
								game.playerNode.frames = -1;
								if (game.scrollY-9+game.getHeight() > game.playerNode.baseY+game.bossImage.getHeight())
								{
									game.playerNode.budget = 5;
									game.reserveList = game.actorList;
									while (game.reserveList != null)
									{
										if (game.reserveList.row == 4) game.reserveList.budget = -1;
										game.reserveList = game.reserveList.next;
									}
								}
							}
							else if (game.playerNode.budget == 5)
							{
								// State 5: frames 2 carries the group past the far edge; once
								// baseY is at least 16 beyond scrollY+height, state 4 begins and
								// type-4 actors get budget 0xFFFF, which keeps them from firing
								// until state 5 resets them.
								game.playerNode.frames = 2;
								if (game.scrollY+game.getHeight()+18 <= game.playerNode.baseY+2)
								{
									game.playerNode.budget = 4;
									game.reserveList = game.actorList;
									while (game.reserveList != null)
									{
										if (game.reserveList.row == 4) game.reserveList.budget = 0xFFFF;
										game.reserveList = game.reserveList.next;
									}
								}
							}
						}
						// The step goes to the controller, each copy and each copy's linked actor,
						// so the group moves as one. It needs dead, since that guarantees every
						// prev is set.
						if (dead && (game.playerNode.frames != 0 || game.playerNode.speed != 0))
						{
							game.playerNode.baseX += game.playerNode.speed;
							game.playerNode.baseY += game.playerNode.frames;
							game.reserveList = game.playerNode.next;
							while (game.reserveList != null)
							{
								game.reserveList.baseX += game.playerNode.speed;
								game.reserveList.baseY += game.playerNode.frames;
								game.reserveList.prev.baseX += game.playerNode.speed;
								game.reserveList.prev.baseY += game.playerNode.frames;
								game.reserveList = game.reserveList.next;
							}
						}
						// Group defeated: a 40-frame countdown starts, every part's actor loses
						// its col flags so it stops firing and flag-driven movement, and every
						// shot in flameList is sent to y -10.
						if (game.energy < 1 && game.destructionTimer == 0)
						{
							game.playerNode.frames = 0;
							game.destructionTimer = 40;
							game.reserveList = game.playerNode.next;
							while (game.reserveList != null)
							{
								game.reserveList.prev.col = 0;
								game.reserveList = game.reserveList.next;
							}
							game.newNode = game.flameList;
							while (game.newNode != null)
							{
								game.newNode.y = -10;
								game.newNode = game.newNode.next;
							}
						}
						// While this counts down, the state machine stays frozen, since it
						// requires destructionTimer 0.
						if (game.destructionTimer > 0)
						{
							// The countdown drops in the frame it starts, so explosions come at
							// counts 39 down to 1, one per frame at a random cell of a random
							// part, and the final burst comes at 0.
							game.destructionTimer--;
							if (game.destructionTimer > 0)
							{
								game.reserveList = game.playerNode.next;
								for (int i = game.random(game.powerLevel); i > 0; i--) game.reserveList = game.reserveList.next;
								game.newNode = new Sprite(game, game.reserveList.baseX+game.random(9), game.reserveList.baseY+game.random(9)+4, 5, 0, 0);
								game.newNode.next = game.mineList;
								game.mineList = game.newNode;
								if (game.mineList.next != null) game.mineList.next.prev = game.mineList;
							}
						}
						// Last frame of the countdown. Every part explodes and its actor is sent
						// to y -10. Unless the round is over, 1000 points are added. The group is
						// dropped, and fireCooldown 2 delays the next player volley.
						if (game.destructionTimer < 1 && game.energy < 1)
						{
							game.reserveList = game.playerNode.next;
							while (game.reserveList != null)
							{
								game.newNode = new Sprite(game, game.reserveList.baseX+4, game.reserveList.baseY+4, 5, 0, 0);
								game.newNode.next = game.mineList;
								game.mineList = game.newNode;
								if (game.mineList.next != null) game.mineList.next.prev = game.mineList;
								game.reserveList.prev.baseY = -10;
								game.reserveList = game.reserveList.next;
							}
							if (!game.roundOver) game.points += 1000;
							game.playerNode = null;
							game.fireCooldown = 2;
						}
					}
					// Spikes count budget down each frame. When it runs out it is refilled to 5
					// plus two game.random draws bounded by reserve, five less for row 11, and a
					// spike with any bit of mask 0x449 launches a timed shell.
					game.reserveList = game.spikeList;
					while (game.reserveList != null)
					{
						game.reserveList.budget--;
						if (game.reserveList.budget <= 0)
						{
							game.reserveList.budget = 5+game.random(game.reserve)+game.random(game.reserve);
							if (game.reserveList.row == 11) game.reserveList.budget -= 5;
							if ((game.reserveList.col&0x449) > 0)
							{
								int y = game.reserveList.baseY;
								// Row 11 spikes fire from 6 units to either side of baseY, picked
								// at random.
								if (game.reserveList.row == 11)
								{
									if (game.random(2) == 0) y += 6;
									else y -= 6;
								}
								int dx = 0, dy = -1;
								// Bit 8 aims at the player with one extra unit in y. d is a third
								// of the distance, so dividing the offsets by it gives a step of
								// about 3. Example: offsets 30 and 40 give distance 50 and d 16,
								// so dx 1 and dy 2+1 = 3. Within 3 units d is 0 and the default
								// (0, -1) stands.
								if ((game.reserveList.col&8) > 0)
								{
									int distX = game.playerX-game.reserveList.baseX;
									int distY = game.playerY-y;
									int d = isqrt((distX*distX)+(distY*distY))/3;
									if (d > 0)
									{
										dx = distX/d;
										dy = 1+distY/d;
										if (dx == 0 && dy == 0) dy = -1;
									}
								} else if ((game.reserveList.col&0x400) > 0)
								{
									// Bit 0x400 aims without the extra unit and uses dy -2 when
									// both steps truncate to 0; the shell inherits 0x400 and keeps
									// steering.
									int distX = game.playerX-game.reserveList.baseX;
									int distY = game.playerY-y;
									int d = isqrt((distX*distX)+(distY*distY))/3;
									if (d > 0)
									{
										dx = distX/d;
										dy = distY/d;
										if (dx == 0 && dy == 0) dy = -2;
									}
								} else if ((game.reserveList.col&0x40) > 0)
								{
									// Bit 0x40 picks a random offset from game.random(19)-9 on
									// each axis, then sets lifetime to 4 shifted by ±1 and ±3
									// according to the signs and ratio of the chosen direction.
									int distX = game.random(19)-9;
									int distY = game.random(19)-9;
									int d = isqrt((distX*distX)+(distY*distY))/3;
									if (d > 0 && !(distX == 0 && (distY == 0 || distY == -1)))
									{
										dx = distX/d;
										dy = distY/d;
									}
									game.reserveList.lifetime = 4;
									if (dx > -1)
									{
										if (Math.abs(dy-1)/Math.max((dx<<1),1) < 1) game.reserveList.lifetime++;
									} else {
										if (Math.abs(dy-1)/Math.max((dx<<1),1) > -1) game.reserveList.lifetime--;
									}
									if (dy-1 > -1)
									{
										if (Math.abs(dx)/Math.max((dy-1<<1),1) < 1) game.reserveList.lifetime -= 3;
									} else {
										if (Math.abs(dx)/Math.max((dy-1<<1),1) > -1) game.reserveList.lifetime += 3;
									}
								}
								if (dx == 0 && dy == 1) dy--;
								// The shell starts at the spike's centre, half the sprite width
								// right of baseX and half its height before y, keeping only col
								// bits 0x200 and 0x400 as flags, so its frame count starts at 0.
								game.newNode = new Sprite(game, game.reserveList.baseX+(game.spriteSizes[game.reserveList.row][0]>>1), y-(game.spriteSizes[game.reserveList.row][1]>>1), dx, dy, game.reserveList.col&0x600);
								game.newNode.next = game.bossShotList;
								game.bossShotList = game.newNode;
								if (game.bossShotList.next != null) game.bossShotList.next.prev = game.bossShotList;
							}
						}
						// Vertical drift: bit 2 nets one unit on odd frames, bit 4 alone adds none
						// here, bit 0x80 subtracts one on even frames, and the rest add one every
						// third frame.
						if ((game.reserveList.col&2) > 0)
						{
							game.reserveList.baseY++;
							if (c%2 == 0) game.reserveList.baseY--;
						} else if ((game.reserveList.col&4) <= 0)
						{
							if ((game.reserveList.col&0x80) > 0) { if (c%2 == 0) game.reserveList.baseY--; }
							else { if (c%3 == 0) game.reserveList.baseY++; }
						}
						// Bit 0x10 sets speed once to 2 toward the middle, turning around x 31,
						// and keeps it. Bit 0x20 moves 2 toward the middle only on frames that
						// start with speed 0 while baseX is below 18 or above 45, and zeroes speed
						// on the others.
						if ((game.reserveList.col&0x10) > 0)
						{
							if (game.reserveList.speed == 0)
							{
								game.reserveList.speed = game.reserveList.baseX>31?-2:2;
							}
							game.reserveList.baseX += game.reserveList.speed;
						} else if ((game.reserveList.col&0x20) > 0)
						{
							if (game.reserveList.speed == 0 && (game.reserveList.baseX < 18 || game.reserveList.baseX > 45))
							{
								game.reserveList.speed = game.reserveList.baseX>31?-2:2;
							} else game.reserveList.speed = 0;
							game.reserveList.baseX += game.reserveList.speed;
						}
						// Bits 8 and 0x400 also recompute lifetime each frame: 4, shifted by ±1
						// and ±3 by the signs and ratio of the player's x and y offsets.
						if ((game.reserveList.col&0x408) > 0)
						{
							game.reserveList.lifetime = 4;
							if (game.playerX-game.reserveList.baseX > -1)
							{
								if (Math.abs(game.playerY-game.reserveList.baseY)/Math.max((game.playerX-game.reserveList.baseX<<1),1) < 1) game.reserveList.lifetime++;
							} else {
								if (Math.abs(game.playerY-game.reserveList.baseY)/Math.max((game.playerX-game.reserveList.baseX<<1),1) > -1)
									game.reserveList.lifetime--;
							}
							if (game.playerY-game.reserveList.baseY > -1)
							{
								if (Math.abs(game.playerX-game.reserveList.baseX)/Math.max((game.playerY-game.reserveList.baseY<<1),1) < 1)
									game.reserveList.lifetime -= 3;
							} else {
								if (Math.abs(game.playerX-game.reserveList.baseX)/Math.max((game.playerY-game.reserveList.baseY<<1),1) > -1)
									game.reserveList.lifetime += 3;
							}
						}
						game.reserveList = game.reserveList.next;
					}
					// Actors fire into flameList with the same budget refill as spikes, minus the
					// row 11 case, and a shot keeps only col bit 0x400.
					game.reserveList = game.actorList;
					while (game.reserveList != null)
					{
						game.reserveList.budget--;
						if (game.reserveList.budget <= 0)
						{
							game.reserveList.budget = 5+game.random(game.reserve)+game.random(game.reserve);
							if ((game.reserveList.col&0x449) > 0)
							{
								int y = game.reserveList.baseY;
								int dx = 0, dy = -1;
								// The tests run in the order 8, 0x40, 0x400. With bit 8, a result
								// of dx 0 and dy 0 or 1 becomes dy -1.
								if ((game.reserveList.col&8) > 0)
								{
									int distX = game.playerX-game.reserveList.baseX;
									int distY = game.playerY-y;
									int d = isqrt((distX*distX)+(distY*distY))/3;
									if (d > 0)
									{
										dx = distX/d;
										dy = 1+distY/d;
										if (dx == 0 && (dy == 0 || dy == 1)) dy = -1;
									}
								} else if ((game.reserveList.col&0x40) > 0)
								{
									int distX = game.random(19)-9;
									int distY = game.random(19)-9;
									int d = isqrt((distX*distX)+(distY*distY))/3;
									if (d > 0 && !(distX == 0 && (distY == 0 || distY == -3)))
									{
										dx = distX/d;
										dy = distY/d;
									}
								} else if ((game.reserveList.col&0x400) > 0)
								{
									int distX = game.playerX-game.reserveList.baseX;
									int distY = game.playerY-y;
									int d = isqrt((distX*distX)+(distY*distY))/3;
									if (d > 0)
									{
										dx = distX/d;
										dy = distY/d;
										if (dx == 0 && dy == 0) dy = -2;
									}
								}
								if (dx == 0 && dy == 1) dy--;
								game.newNode = new Sprite(game, game.reserveList.baseX+(game.spriteSizes[game.reserveList.row][0]>>1), y-(game.spriteSizes[game.reserveList.row][1]>>1), dx, dy, game.reserveList.col&0x400);
								game.newNode.next = game.flameList;
								game.flameList = game.newNode;
								if (game.flameList.next != null) game.flameList.next.prev = game.flameList;
							}
						}
						// Vertical movement, first match wins: 0x100 adds one every third frame, 2
						// holds still, 4 homes on the player, and 0x80 or plain actors subtract
						// one on even frames, except plain type-4 actors, which the group moves.
						if ((game.reserveList.col&0x100) > 0)
						{
							if (c%3 == 0) game.reserveList.baseY++;
						} else if ((game.reserveList.col&2) > 0)
						{
							// no vertical movement
						} else if ((game.reserveList.col&4) > 0)
						{
							// d is a quarter of the distance, so speed and frames form a step of
							// about 4, and baseY gains frames+1. Example: offsets 12 and 16 give
							// distance 20 and d 5, so speed 2 and frames 3, moving baseY by 4.
							// Within 4 units d is 0 and the actor steps -1 in y.
							if (game.aimCycle == 0)
							{
								int dx = game.playerX-game.reserveList.baseX;
								int dy = game.playerY-game.reserveList.baseY;
								int d = isqrt((dx*dx)+(dy*dy))>>2;
								if (d > 0)
								{
									game.reserveList.speed = dx/d;
									game.reserveList.frames = dy/d;
								} else {
									game.reserveList.speed = 0;
									game.reserveList.frames = -2;
								}
							}
							game.reserveList.baseX += game.reserveList.speed;
							game.reserveList.baseY += game.reserveList.frames+1;
						} else
						{
							if ((game.reserveList.col&0x80) > 0)
							{ if (c%2 == 0) game.reserveList.baseY--; }
							else
							{
								if (game.reserveList.row != 4 && c%2 == 0) game.reserveList.baseY--;
							}
						}
						// Bit 0x10 bounces sideways: speed 2 below x 3, -3 past the smaller of
						// width minus half the sprite width and 60 minus the sprite width, and a
						// random ±3 while it is 0. Example: an 18-wide sprite in a 64-wide view
						// turns at 42.
						if ((game.reserveList.col&0x10) > 0)
						{
							if (game.reserveList.baseX < 3) game.reserveList.speed = 2;
							if (game.reserveList.baseX > Math.min(game.getWidth()-(game.spriteSizes[game.reserveList.row][0]>>1), 60-game.spriteSizes[game.reserveList.row][0]))
								game.reserveList.speed = -3;
							if (game.reserveList.speed == 0)
								game.reserveList.speed = game.random(2) == 0?3:-3;
							game.reserveList.baseX += game.reserveList.speed;
						} else if ((game.reserveList.col&0x20) > 0)
						{
							if (game.reserveList.frames == 0)
							{
								game.reserveList.frames = game.reserveList.baseX;
								if (game.reserveList.baseX < Math.min(game.getWidth()-game.spriteSizes[game.reserveList.row][0]>>1, 63-game.spriteSizes[game.reserveList.row][0]>>1))
									game.reserveList.frames = game.reserveList.baseX;
							} else {
								game.reserveList.frames *= -1;
								if (game.reserveList.frames > -1)
								{
									if (game.reserveList.frames < game.reserveList.baseX) game.reserveList.speed--;
									else if (game.reserveList.frames > game.reserveList.baseX) game.reserveList.speed++;
								}
							}
							game.reserveList.baseX += game.reserveList.speed;
						}
						// weight records the sign of speed: 2 for positive, 1 for zero, 0 for
						// negative.
						if (game.reserveList.speed > 0) game.reserveList.weight = 2;
						else if (game.reserveList.speed == 0) game.reserveList.weight = 1;
						else game.reserveList.weight = 0;
						game.reserveList = game.reserveList.next;
					}
					// The player's fire cooldown: a volley sets it to 3.
					if (game.fireCooldown > 0) game.fireCooldown--;
					// Squared radius of 9 units, used for pickups and shells against squared
					// distances.
					int r = 9*9;
					if (!game.roundOver)
					{
						// A volley needs the cooldown at 0, at least one actor present, and either
						// no group destruction under way or a scroll still inside the level's
						// rows.
						if (game.fireCooldown == 0 && game.actorList != null && (game.destructionTimer == 0 || game.scrollY < game.rowCount*9))
						{
							game.fireCooldown = 3;
							// moveTable[weapon] holds triples of vx, vy and x offset. Each shot's
							// flags carry shotPower, the damage it deals.
							for (int i = 0; i < game.moveTable[game.weapon].length; i += 3)
							{
								// Each shot starts 1 before playerY, its x set from the player's
								// centre plus the triple's offset.
								game.newNode = new Sprite(game, game.playerX+4+game.moveTable[game.weapon][i+2], game.playerY-1, game.moveTable[game.weapon][i+0], game.moveTable[game.weapon][i+1], game.shotPower);
								game.newNode.next = game.fireList;
								game.fireList = game.newNode;
								if (game.fireList.next != null) game.fireList.next.prev = game.fireList;
							}
						}
						// A pickup is taken when a 9-unit box test passes and then the squared
						// distance is under 81. Example: offsets 6 and 6 give 72 and collect; 7
						// and 6 give 85 and do not. Each pickup scores 25.
						game.newNode = game.pickupList;
						while (game.newNode != null)
						{
							if (game.playerX >= game.newNode.x-9 && game.playerX <= game.newNode.x+9 && game.playerY >= game.newNode.y-9 && game.playerY <= game.newNode.y+9)
							{
								int dx = game.playerX-game.newNode.x;
								int dy = game.playerY-game.newNode.y;
								int d = dx*dx+dy*dy;
								if (d < r)
								{
									game.highlightBlue = true;
									game.points += 25;
									game.playSound(game.pickupSound);
									// Effect by kind in vx. 4 heals 10, capped at 100. 6 deals 5
									// to every actor. 1, 2 and 3 select weapon 0, 1 and 2, adding one
									// to shotPower if that weapon was already selected, else resetting
									// shotPower to 2. 0 adds one to shotPower. 5 starts 100 frames of blinkTimer,
									// during which hits cost no health. 7 gives 5 combo drones. 8
									// and 9 set hideHud and musicOn, which become drone flags.
									if (game.newNode.vx == 4)
									{
										game.health = Math.min(100, game.health+10);
									} else if (game.newNode.vx == 6)
									{
										// Each actor gets an explosion at its centre and loses 5
										// hit points; non-group actors at 0 or below go to y -9
										// for removal, while type-4 parts are left to the group's
										// pooled energy.
										game.reserveList = game.actorList;
										while (game.reserveList != null)
										{
											Sprite s = new Sprite(game, game.reserveList.baseX+(game.spriteSizes[game.reserveList.row][0]>>1), game.reserveList.baseY-(game.spriteSizes[game.reserveList.row][1]>>1), 5, 0, 0);
											s.next = game.mineList;
											game.mineList = s;
											if (game.mineList.next != null) game.mineList.next.prev = game.mineList;
											game.reserveList.delay -= 5;
											if (game.reserveList.delay < 1 && game.reserveList.row != 4)
											{
												game.reserveList.baseY = -9;
											}
											game.reserveList = game.reserveList.next;
										}
										game.flashWhite = true;
									} else if (game.newNode.vx == 1)
									{
										if (game.weapon == 0) game.shotPower += 1;
										else game.shotPower = 2;
										game.weapon = 0;
									} else if (game.newNode.vx == 2)
									{
										if (game.weapon == 1) game.shotPower += 1;
										else game.shotPower = 2;
										game.weapon = 1;
									} else if (game.newNode.vx == 3)
									{
										if (game.weapon == 2) game.shotPower += 1;
										else game.shotPower = 2;
										game.weapon = 2;
									} else if (game.newNode.vx == 0)
									{
										game.shotPower += 1;
										Sprite s = new Sprite(game, game.playerX+4, game.playerY-4, 5, 0, 0);
										s.next = game.mineList;
										game.mineList = s;
										if (game.mineList.next != null) game.mineList.next.prev = game.mineList;
									} else if (game.newNode.vx == 5)
									{
										if (game.blinkTimer >= 0)
										{
											game.blinkTimer = 100;
										}
									} else if (game.newNode.vx == 7)
									{
										game.combo += 5;
									} else if (game.newNode.vx == 8)
									{
										game.hideHud = true;
										game.musicOn = !game.hideHud;
									} else if (game.newNode.vx == 9)
									{
										game.musicOn = true;
										game.hideHud = false;
									} else if (game.newNode.vx == 10)
									{
									}
									// y -10 retires the pickup through the out-of-view removal.
									game.newNode.y = -10;
								}
							}
							game.newNode = game.newNode.next;
						}
					}
					// A requested screen clear works like pickup 6, but leaves one explosion per
					// 9-unit cell of each actor's sprite.
					if (game.screenClearRequest)
					{
						game.screenClearRequest = false;
						game.reserveList = game.actorList;
						while (game.reserveList != null)
						{
							for (int j = 0; j < game.spriteSizes[game.reserveList.row][0]/9; j++)
							{
								for (int k = 0; k < game.spriteSizes[game.reserveList.row][1]/9; k++)
								{
									Sprite s = new Sprite(game, game.reserveList.baseX+j*9+4, game.reserveList.baseY-k*9-4, 5, 0, 0);
									s.next = game.mineList;
									game.mineList = s;
									if (game.mineList.next != null) game.mineList.next.prev = game.mineList;
								}
							}
							game.reserveList.delay -= 5;
							if (game.reserveList.delay < 1 && game.reserveList.row != 4)
							{
								game.reserveList.baseY = -9;
							}
							game.reserveList = game.reserveList.next;
						}
						game.flashWhite = true;
					}
					// A shot counts only while its y is below the sentinel 1073741823 and the
					// actor still has hit points or is a group part; the box spans baseX to
					// baseX+width and baseY minus height to baseY.
					game.newNode = game.fireList;
					while (game.newNode != null)
					{
						game.reserveList = game.actorList;
						while (game.reserveList != null)
						{
							if (game.newNode.y < 1073741823 && (game.reserveList.delay > 0 || game.reserveList.row == 4) && game.newNode.x >= game.reserveList.baseX && game.newNode.y <= game.reserveList.baseY && game.newNode.x <= game.reserveList.baseX+game.spriteSizes[game.reserveList.row][0] && game.newNode.y >= game.reserveList.baseY-game.spriteSizes[game.reserveList.row][1])
							{
								if ((game.reserveList.col&0x100) == 0) game.points++;
								Sprite s = new Sprite(game, game.newNode.x, game.newNode.y, 5, 0, 0);
								s.next = game.mineList;
								game.mineList = s;
								if (game.mineList.next != null) game.mineList.next.prev = game.mineList;
								// Damage is the shot's flags, its shotPower. A non-group actor at
								// 0 or below scores 100*(worldId+1), 300 in world 2, explodes per
								// cell and moves to y -10.
								game.reserveList.delay -= game.newNode.flags;
								if (game.reserveList.delay < 1 && game.reserveList.row != 4)
								{
									game.points += 100*(game.worldId+1);
									for (int j = 0; j < game.spriteSizes[game.reserveList.row][0]/9; j++)
									{
										for (int k = 0; k < game.spriteSizes[game.reserveList.row][1]/9; k++)
										{
											Sprite s2 = new Sprite(game, game.reserveList.baseX+j*9+4, game.reserveList.baseY-k*9-4, 5, 0, 0);
											s2.next = game.mineList;
											game.mineList = s2;
											if (game.mineList.next != null) game.mineList.next.prev = game.mineList;
										}
									}
									game.reserveList.baseY = -10;
								}
								// The sentinel y stops the shot from hitting again and puts it
								// past the far edge for removal. The scan moves on to the next
								// shot and restarts at the first actor; at the last shot the break
								// leaves newNode null after the outer step.
								game.newNode.y = 1073741823;
								if (game.newNode.next == null) break;
								game.newNode = game.newNode.next;
								game.reserveList = game.actorList;
								continue;
							}
							game.reserveList = game.reserveList.next;
						}
						game.newNode = game.newNode.next;
					}
					game.newNode = game.laserList;
					while (game.newNode != null)
					{
						// A drone whose countdown byte reached 0 bursts: any spike whose box,
						// grown by 4 on each side, holds the drone's centre, and whose centre lies
						// within max((9+width)>>1, (9+height)>>1) of it, is destroyed. Example: an
						// 18 by 9 spike gives 13.
						if ((game.newNode.vx&0xFF) <= 0)
						{
							game.reserveList = game.spikeList;
							while (game.reserveList != null)
							{
								if (game.newNode.x+(game.droneImage.getHeight()>>1) >= game.reserveList.baseX-4 && game.newNode.x+(game.droneImage.getHeight()>>1) <= game.reserveList.baseX+game.spriteSizes[game.reserveList.row][0]+4 && game.newNode.y-(game.droneImage.getHeight()>>1) >= game.reserveList.baseY-game.spriteSizes[game.reserveList.row][1]-4 && game.newNode.y-(game.droneImage.getHeight()>>1) <= game.reserveList.baseY+4)
								{
									int dx = game.newNode.x+(game.droneImage.getHeight()>>1)-(game.reserveList.baseX+(game.spriteSizes[game.reserveList.row][0]>>1));
									int dy = game.newNode.y-(game.droneImage.getHeight()>>1)-(game.reserveList.baseY-(game.spriteSizes[game.reserveList.row][1]>>1));
									int sum = Math.max(9+game.spriteSizes[game.reserveList.row][0]>>1, 9+game.spriteSizes[game.reserveList.row][1]>>1);
									if (dx*dx+dy*dy < sum*sum)
									{
										// A destroyed spike scores 100*(worldId+1) and leaves per
										// cell one explosion in missileList and one rock debris
										// Slot with its row and position, then moves to y -10.
										game.reserveList.delay = 0;
										game.points += 100*(game.worldId+1);
										game.vibrate(50, 100, false);
										for (int j = 0; j < game.spriteSizes[game.reserveList.row][0]/9; j++)
										{
											for (int k = 0; k < game.spriteSizes[game.reserveList.row][1]/9; k++)
											{
												Sprite s = new Sprite(game, game.reserveList.baseX+j*9+4, game.reserveList.baseY-k*9-4, 5, 0, 0);
												s.next = game.missileList;
												game.missileList = s;
												if (game.missileList.next != null) game.missileList.next.prev = game.missileList;
												Slot s2 = new Slot(game, new short[] {0,0,0,0});
												s2.row = game.reserveList.row;
												s2.baseX = game.reserveList.baseX;
												s2.baseY = game.reserveList.baseY;
												s2.next = game.rockList;
												game.rockList = s2;
												if (game.rockList.next != null) game.rockList.next.prev = game.rockList;
											}
										}
										game.reserveList.baseY = -10;
									}
								}
								game.reserveList = game.reserveList.next;
							}
							// A follow-on drone spawns 4 further in y with vx raised by 0x101: one
							// generation more and a countdown of 1, so it bursts next frame.
							// Generations 0 and 1 each spawn one, so a drone bursts three times
							// unless flag 0x80 continues the chain. New nodes go at the list head,
							// behind this walk.
							if (game.newNode.vx>>8 < 2 || (game.newNode.flags&0x80) != 0)
							{
								Sprite s = new Sprite(game, game.newNode.x, game.newNode.y+4, game.newNode.vx+0x101, game.newNode.vy, game.newNode.flags);
								s.next = game.laserList;
								game.laserList = s;
								if (game.laserList.next != null) game.laserList.next.prev = game.laserList;
							}
						}
						game.newNode = game.newNode.next;
					}
					// Drones meeting a col 0x100 actor stop at its edge at baseY minus height; the
					// countdown byte and low three flag bits are cleared so the drone is removed
					// this frame, and a follow-on still spawns up to generation 2, with no 0x80
					// exception.
					game.newNode = game.laserList;
					while (game.newNode != null)
					{
						game.reserveList = game.actorList;
						while (game.reserveList != null)
						{
							if ((game.reserveList.col&0x100) > 0 && game.newNode.x+(game.droneImage.getHeight()>>1) >= game.reserveList.baseX-4 && game.newNode.x+(game.droneImage.getHeight()>>1) <= game.reserveList.baseX+game.spriteSizes[game.reserveList.row][0]+4 && game.newNode.y >= game.reserveList.baseY-game.spriteSizes[game.reserveList.row][1] && game.newNode.y-(game.droneImage.getHeight()>>1) <= game.reserveList.baseY+4)
							{
								game.newNode.vx -= (game.newNode.vx&0xFF);
								game.newNode.flags -= (game.newNode.flags&0x07);
								game.newNode.y = game.reserveList.baseY-game.spriteSizes[game.reserveList.row][1];
								if (game.newNode.vx>>8 < 2)
								{
									Sprite s = new Sprite(game, game.newNode.x, game.newNode.y+4, game.newNode.vx+0x101, game.newNode.vy, game.newNode.flags);
									s.next = game.laserList;
									game.laserList = s;
									if (game.laserList.next != null) game.laserList.next.prev = game.laserList;
								}
							}
							game.reserveList = game.reserveList.next;
						}
						game.newNode = game.newNode.next;
					}
					if (!game.roundOver)
					{
						game.reserveList = game.actorList;
						while (game.reserveList != null)
						{
							// Box test first, then the squared distance from the actor's baseX and
							// baseY must be under the square of 4 plus the larger half-extent.
							// Example: a 9 by 9 actor gives 4+4 = 8, so under 64.
							if (game.playerX >= game.reserveList.baseX-9 && game.playerX <= game.reserveList.baseX+game.spriteSizes[game.reserveList.row][0] && game.playerY >= game.reserveList.baseY-game.spriteSizes[game.reserveList.row][1] && game.playerY <= game.reserveList.baseY+9)
							{
								int dx = game.playerX-game.reserveList.baseX;
								int dy = game.playerY-game.reserveList.baseY;
								int sum = Math.max(4+(game.spriteSizes[game.reserveList.row][0]>>1), 4+(game.spriteSizes[game.reserveList.row][1]>>1));
								if (dx*dx+dy*dy < sum*sum)
								{
									// Contact scores 10 except against 0x100 actors, costs
									// 20+10*(worldId-1) health unless blinkTimer runs (30 in world
									// 2), and costs the actor 20 hit points only while no group
									// exists.
									game.highlightRed = true;
									if ((game.reserveList.col&0x100) == 0) game.points += 10;
									if (game.blinkTimer == 0)
									{
										game.health -= 20+10*(game.worldId-1);
										game.playSound(game.hurtSound);
									}
									game.vibrate(50, 100, false);
									if (game.playerNode == null)
									{
										game.reserveList.delay -= 20;
									}
									if (game.reserveList.delay < 1 && game.reserveList.row != 4)
									{
										for (int j = 0; j < game.spriteSizes[game.reserveList.row][0]/9; j++)
										{
											for (int k = 0; k < game.spriteSizes[game.reserveList.row][1]/9; k++)
											{
												Sprite s = new Sprite(game, game.reserveList.baseX+j*9+4, game.reserveList.baseY-k*9-4, 5, 0, 0);
												s.next = game.mineList;
												game.mineList = s;
												if (game.mineList.next != null) game.mineList.next.prev = game.mineList;
											}
										}
										game.playSound(game.hurtSound);
										game.reserveList.baseY = -10;
									}
								}
							}
							game.reserveList = game.reserveList.next;
						}
						// Actor shots hit inside the box from playerX to playerX+9 and from
						// playerY-9 to playerY, costing 10+5*(worldId-1) health unless blinkTimer
						// runs; the shot goes to y -10, and a steering shot also leaves an
						// explosion.
						game.newNode = game.flameList;
						while (game.newNode != null)
						{
							if (game.newNode.x >= game.playerX && game.newNode.x <= game.playerX+9 && game.newNode.y <= game.playerY && game.newNode.y >= game.playerY-9)
							{
								if ((game.newNode.flags&0x400) > 0)
								{
									Sprite s = new Sprite(game, game.newNode.x, game.newNode.y, 5, 0, 0);
									s.next = game.mineList;
									game.mineList = s;
									if (game.mineList.next != null) game.mineList.next.prev = game.mineList;
								}
								game.highlightRed = true;
								game.newNode.y = -10;
								game.vibrate(50, 100, false);
								if (game.blinkTimer == 0)
								{
									game.health -= 10+5*(game.worldId-1);
									game.playSound(game.hurtSound);
								}
							}
							game.newNode = game.newNode.next;
						}
						// A shell can hit only on the frame its count reaches 20, the frame it
						// bursts below; damage needs the squared distance from (x-4, y+4) to the
						// player to be at most 81.
						game.newNode = game.bossShotList;
						while (game.newNode != null)
						{
							if ((game.newNode.flags&0xFF) >= 20 && game.newNode.x >= game.playerX-4 && game.newNode.x <= game.playerX+9+4 && game.newNode.y <= game.playerY+4 && game.newNode.y >= game.playerY-9-4)
							{
								game.highlightRed = true;
								int dx = game.newNode.x-4-game.playerX;
								int dy = game.newNode.y+4-game.playerY;
								int d = dx*dx+dy*dy;
								if (d <= r)
								{
									game.vibrate(50, 100, false);
									if (game.blinkTimer == 0)
									{
										game.health -= 10+5*(game.worldId-1);
										game.playSound(game.hurtSound);
									}
								}
							}
							game.newNode = game.newNode.next;
						}
						// Death: lives drop by one and the explosion sequence starts. Next
						// round's shotPower drops by one; at 2 it stays and weapon drops instead, not
						// below 0.
						if (game.health <= 0)
						{
							game.health = 0;
							game.lives--;
							game.phase = 2;
							game.endDelay = 12;
							game.roundOver = true;
							// Example: shotPower 4 with weapon 1 saves 3 and 1; shotPower 2 with
							// weapon 1 saves 2 and weapon 0.
							game.savedShotPower = game.shotPower;
							game.savedWeapon = game.weapon;
							game.savedShotPower--;
							if (game.savedShotPower < 2)
							{
								game.savedShotPower = 2;
								game.savedWeapon--;
								if (game.savedWeapon < 0) game.savedWeapon = 0;
							}
						}
					}
					// One life each time points pass the threshold, which then rises by
					// 7500. At most one point per frame.
					if (game.points > game.nextLifePoints)
					{
						game.lives++;
						game.nextLifePoints += 7500;
					}
					// Removal pattern used by every list below: the head case moves the list
					// field, the tail case cuts prev.next, and the middle case joins both
					// neighbours. The removed node keeps its own next, so the walk continues from
					// it. Player shots leave past the far edge, which the hit sentinel also
					// passes.
					game.newNode = game.fireList;
					while (game.newNode != null)
					{
						if (game.newNode.y > game.scrollY+game.getHeight())
						{
							if (game.newNode == game.fireList)
							{
								if (game.newNode.next != null)
								{
									game.fireList = game.newNode.next;
									game.fireList.prev = null;
								}
								else game.fireList = null;
							}
							else if (game.newNode.next == null) game.newNode.prev.next = null;
							else
							{
								game.newNode.prev.next = game.newNode.next;
								game.newNode.next.prev = game.newNode.prev;
							}
						}
						game.newNode = game.newNode.next;
					}
					game.newNode = game.bossShotList;
					while (game.newNode != null)
					{
						// A shell bursts once its count reaches 20: an explosion with vy 1 and,
						// with flag 0x200, four actor shots from the spread pairs with 1 added to
						// y, giving (1,1), (0,0), (-1,1) and (0,2).
						if ((game.newNode.flags&0xFF) >= 20)
						{
							Sprite s = new Sprite(game, game.newNode.x, game.newNode.y, 5, 1, 0);
							s.next = game.mineList;
							game.mineList = s;
							if (game.mineList.next != null) game.mineList.next.prev = game.mineList;
							if ((game.newNode.flags&0x200) != 0)
							{
								int spread[] = new int[]{1,0,0,-1,-1,0,0,1};
								for (int i = 0; i < 8; i += 2)
								{
									Sprite s2 = new Sprite(game, game.newNode.x, game.newNode.y, spread[i], 1+spread[i+1], 0);
									s2.next = game.flameList;
									game.flameList = s2;
									if (game.flameList.next != null) game.flameList.next.prev = game.flameList;
								}
							}
							if (game.newNode == game.bossShotList)
							{
								if (game.newNode.next != null)
								{
									game.bossShotList = game.newNode.next;
									game.bossShotList.prev = null;
								}
								else game.bossShotList = null;
							}
							else if (game.newNode.next == null) game.newNode.prev.next = null;
							else
							{
								game.newNode.prev.next = game.newNode.next;
								game.newNode.next.prev = game.newNode.prev;
							}
						}
						game.newNode = game.newNode.next;
					}
					game.newNode = game.laserList;
					while (game.newNode != null)
					{
						// Drones that burst this frame, or went 9 past the far edge, leave an
						// explosion in missileList at their centre and are unlinked.
						if ((game.newNode.vx&0xff) <= 0 || game.newNode.y > game.scrollY+9+game.getHeight())
						{
							Sprite s = new Sprite(game, game.newNode.x+(game.droneImage.getHeight()>>1), game.newNode.y-(game.droneImage.getHeight()>>1), 5, 0, 0);
							s.next = game.missileList;
							game.missileList = s;
							if (game.missileList.next != null) game.missileList.next.prev = game.missileList;
							if (game.newNode == game.laserList)
							{
								if (game.newNode.next != null)
								{
									game.laserList = game.newNode.next;
									game.laserList.prev = null;
								}
								else game.laserList = null;
							}
							else if (game.newNode.next == null) game.newNode.prev.next = null;
							else
							{
								game.newNode.prev.next = game.newNode.next;
								game.newNode.next.prev = game.newNode.prev;
							}
						}
						game.newNode = game.newNode.next;
					}
					game.newNode = game.flameList;
					while (game.newNode != null)
					{
						// Actor shots are dropped once outside the view by more than half the shot
						// image on any side, with the x range capped at 63.
						if (game.newNode.y < game.scrollY-(game.altShotImage.getHeight()>>1) || game.newNode.y > game.scrollY+game.getHeight()+(game.altShotImage.getHeight()>>1) || game.newNode.x < -game.altShotImage.getWidth()>>1 || game.newNode.x > Math.min(game.getWidth(), 63)+(game.altShotImage.getWidth()>>1))
						{
							if (game.newNode == game.flameList)
							{
								if (game.newNode.next != null)
								{
									game.flameList = game.newNode.next;
									game.flameList.prev = null;
								}
								else game.flameList = null;
							}
							else if (game.newNode.next == null) game.newNode.prev.next = null;
							else
							{
								game.newNode.prev.next = game.newNode.next;
								game.newNode.next.prev = game.newNode.prev;
							}
						}
						game.newNode = game.newNode.next;
					}
					// Actors, spikes, pickups, tracks, clouds and rocks are dropped once their y
					// is below scrollY, the edge the scroll moves away from.
					game.reserveList = game.actorList;
					while (game.reserveList != null)
					{
						if (game.reserveList.baseY < game.scrollY)
						{
							if (game.reserveList == game.actorList)
							{
								if (game.reserveList.next != null)
								{
									game.actorList = game.reserveList.next;
									game.actorList.prev = null;
								}
								else game.actorList = null;
							}
							else if (game.reserveList.next == null) game.reserveList.prev.next = null;
							else
							{
								game.reserveList.prev.next = game.reserveList.next;
								game.reserveList.next.prev = game.reserveList.prev;
							}
						}
						game.reserveList = game.reserveList.next;
					}
					game.reserveList = game.spikeList;
					while (game.reserveList != null)
					{
						if (game.reserveList.baseY < game.scrollY)
						{
							if (game.reserveList == game.spikeList)
							{
								if (game.reserveList.next != null)
								{
									game.spikeList = game.reserveList.next;
									game.spikeList.prev = null;
								}
								else game.spikeList = null;
							}
							else if (game.reserveList.next == null) game.reserveList.prev.next = null;
							else
							{
								game.reserveList.prev.next = game.reserveList.next;
								game.reserveList.next.prev = game.reserveList.prev;
							}
						}
						game.reserveList = game.reserveList.next;
					}
					game.newNode = game.pickupList;
					while (game.newNode != null)
					{
						if (game.newNode.y < game.scrollY)
						{
							if (game.newNode == game.pickupList)
							{
								if (game.newNode.next != null)
								{
									game.pickupList = game.newNode.next;
									game.pickupList.prev = null;
								}
								else game.pickupList = null;
							}
							else if (game.newNode.next == null) game.newNode.prev.next = null;
							else
							{
								game.newNode.prev.next = game.newNode.next;
								game.newNode.next.prev = game.newNode.prev;
							}
						}
						game.newNode = game.newNode.next;
					}
					game.newNode = game.trackList;
					while (game.newNode != null)
					{
						if (game.newNode.y < game.scrollY)
						{
							if (game.newNode == game.trackList)
							{
								if (game.newNode.next != null)
								{
									game.trackList = game.newNode.next;
									game.trackList.prev = null;
								}
								else game.trackList = null;
							}
							else if (game.newNode.next == null) game.newNode.prev.next = null;
							else
							{
								game.newNode.prev.next = game.newNode.next;
								game.newNode.next.prev = game.newNode.prev;
							}
						}
						game.newNode = game.newNode.next;
					}
					game.newNode = game.mineList;
					while (game.newNode != null)
					{
						// Explosions count down in vx and are dropped once it goes below 0 or y is
						// below -9.
						game.newNode.vx--;
						if (game.newNode.vx < 0 || game.newNode.y < -9)
						{
							if (game.newNode == game.mineList)
							{
								if (game.newNode.next != null)
								{
									game.mineList = game.newNode.next;
									game.mineList.prev = null;
								}
								else game.mineList = null;
							}
							else if (game.newNode.next == null) game.newNode.prev.next = null;
							else
							{
								game.newNode.prev.next = game.newNode.next;
								game.newNode.next.prev = game.newNode.prev;
							}
						}
						game.newNode = game.newNode.next;
					}
					// missileList explosions from drones and spikes expire by the same countdown.
					game.newNode = game.missileList;
					while (game.newNode != null)
					{
						game.newNode.vx--;
						if (game.newNode.vx < 0 || game.newNode.y < -9)
						{
							if (game.newNode == game.missileList)
							{
								if (game.newNode.next != null)
								{
									game.missileList = game.newNode.next;
									game.missileList.prev = null;
								}
								else game.missileList = null;
							}
							else if (game.newNode.next == null) game.newNode.prev.next = null;
							else
							{
								game.newNode.prev.next = game.newNode.next;
								game.newNode.next.prev = game.newNode.prev;
							}
						}
						game.newNode = game.newNode.next;
					}
					game.newNode = game.cloudList;
					while (game.newNode != null)
					{
						if (game.newNode.y < game.scrollY)
						{
							if (game.newNode == game.cloudList)
							{
								if (game.newNode.next != null)
								{
									game.cloudList = game.newNode.next;
									game.cloudList.prev = null;
								}
								else game.cloudList = null;
							}
							else if (game.newNode.next == null) game.newNode.prev.next = null;
							else
							{
								game.newNode.prev.next = game.newNode.next;
								game.newNode.next.prev = game.newNode.prev;
							}
						}
						game.newNode = game.newNode.next;
					}
					game.reserveList = game.rockList;
					while (game.reserveList != null)
					{
						if (game.reserveList.baseY < game.scrollY)
						{
							if (game.reserveList == game.rockList)
							{
								if (game.reserveList.next != null)
								{
									game.rockList = game.reserveList.next;
									game.rockList.prev = null;
								}
								else game.rockList = null;
							}
							else if (game.reserveList.next == null) game.reserveList.prev.next = null;
							else
							{
								game.reserveList.prev.next = game.reserveList.next;
								game.reserveList.next.prev = game.reserveList.prev;
							}
						}
						game.reserveList = game.reserveList.next;
					}
					// The level ends when the actor, spike, explosion, shot and drone lists named
					// here are empty, the scroll has passed the level's rows or all enemy records
					// have spawned, and the round is not lost; leftover actor shots and shells are
					// discarded.
					if (game.actorList == null && game.spikeList == null && game.mineList == null && game.missileList == null && game.fireList == null && game.laserList == null && (game.rowCount*9 < game.scrollY || game.enemyIndex >= game.enemyData.length) && !game.roundOver)
					{
						game.flameList = null;
						game.bossShotList = null;
						game.levelDone = true;
						game.playSound(game.levelDoneSound);
					}
					// skipLevel ends the level at once and puts playerY beyond the exit threshold,
					// so the exit below runs in this same pass; skipLevel itself is left set.
					if (game.skipLevel)
					{
						game.flameList = null;
						game.bossShotList = null;
						game.levelDone = true;
						game.playSound(game.levelDoneSound);
						game.playerY = game.scrollY+game.getHeight()*2+9;
					}
					// Death sequence: an explosion near the player every 2 frames, 12 in all. The
					// last is centred, plays deathSound and waits 50 frames.
					if (game.roundOver)
					{
						// phase counts frames between explosions and endDelay the explosions left.
						// Example: death sets phase 2 and this same pass lowers it to 1, so the
						// first explosion comes on the next frame.
						game.phase--;
						if (game.phase <= 0 && game.endDelay > 0)
						{
							game.phase = 2;
							game.endDelay--;
							Sprite s;
							if (game.endDelay == 0)
							{
								s = new Sprite(game, game.playerX+4, game.playerY-4, 5, 0, 0);
								game.phase = 50;
								game.playSound(game.deathSound);
							}
							else s = new Sprite(game, game.playerX+game.random(9), game.playerY+game.random(9)-9, 5, 0, 0);
							s.next = game.mineList;
							game.mineList = s;
							if (game.mineList.next != null) game.mineList.next.prev = game.mineList;
						}
						// Then the round restarts while lives remain; otherwise control is handed
						// back through continueCommand.
						if (game.phase <= 0 && game.endDelay == 0)
						{
							// A restart zeroes the frame counter, calls resetGame, reapplies row-0
							// items as starting equipment (kind 0 raises shotPower, kinds 2 and 3
							// pick weapons 1 and 2) and reseeds clouds over the whole view height.
							if (game.lives > 0)
							{
								c = 0;
								game.resetGame();
								for (int i = 0; i < game.itemData.length; i++)
								{
									if (game.itemData[i][2] == 0)
									{
										if (game.itemData[i][0] == 0) game.shotPower++;
										else if (game.itemData[i][0] == 2) game.weapon = 1;
										else if (game.itemData[i][0] == 3) game.weapon = 2;
									}
								}
								game.cloudList = null;
								for (int i = 0; i < game.getHeight()+game.cloudImage.getHeight(); i++)
								{
									if (game.random(game.cloudImage.getHeight()>>1) == 0)
									{
										game.newNode = new Sprite(game, game.random(game.getWidth()+game.cloudImage.getWidth())-game.cloudImage.getWidth(), i, 0, 0, 0);
										game.newNode.next = game.cloudList;
										game.cloudList = game.newNode;
										if (game.cloudList.next != null) game.cloudList.next.prev = game.cloudList;
									}
								}
							}
							else
							{
								// Out of lives: hideNotify and releaseImages run before
								// continueCommand is sent to the listener.
								game.hideNotify();
								game.releaseImages();
								game.listener.commandAction(game.continueCommand, game);
							}
						}
					}
				}
				// After a level ends the player moves 3 per frame toward the far edge; once more
				// than 9 past it, the loop flag is cleared, the thread waits 300 ms and
				// exitCommand is sent.
				if (game.levelDone)
				{
					game.playerY += 3;
					if (game.playerY > game.scrollY+game.getHeight()+9)
					{
						game.threadRunning = false;
						try {
							Thread.sleep(300);
						} catch (Exception ignored) {
						}
						game.listener.commandAction(game.exitCommand, game);
					}
				}
				// Drawing runs on every loaded pass, even with simulation paused; repaint and the
				// 100 ms sleep are skipped once threadRunning is cleared.
				GameCanvas.drawScene(game, null);
				if (game.threadRunning)
				{
					try {
						GameCanvas.repaintScene(game);
						Thread.sleep(100);
					} catch (Exception ignored) {
					}
				}
			}
		}
	}
	
}
