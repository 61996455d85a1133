/**
 * Doubly linked list node placed on a 9-pixel grid, centred by its row's sprite width, with a
 * budget of 5 plus two random draws.
 */
class Slot {

    Slot prev, next;
    int col, row, baseX, baseY, delay, speed, frames, budget;
    byte weight, lifetime;
    private final GameCanvas owner;

	public Slot(GameCanvas owner, short v[]) {
        this.owner = owner;
		prev = null;
		next = null;
		delay = 5;
		weight = 1;
		lifetime = 7;
		col = v[0];
		row  = v[1];
		baseX = (v[2] * 9) - ((owner.spriteSizes[row][0] - 9) >> 1);
		baseY = v[3] * 9;
		budget = 5 +
                ((owner.random(owner.reserve) + owner.random(owner.reserve)));
	}
}
