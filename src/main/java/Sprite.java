/**
 * A moving node of the game's linked lists: shots, drones, flames, effects, pickups, clouds
 * and tracks. vx and vy are its step per frame, or a count or kind where a list says so;
 * flags carries its bits and frame count.
 */
class Sprite {

	Sprite prev, next;
	int x, y, vx, vy, flags;

	public Sprite(GameCanvas owner, int x, int y, int vx, int vy, int flags) {
		this.x = x;
		this.y = y;
		this.vx = vx;
		this.vy = vy;
		this.flags = flags;
	}
}
