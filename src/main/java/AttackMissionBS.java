/*
 * Loading screen for a game canvas: the constructor builds a GameCanvas as the screen's canvas,
 * and drawProgress paints a black screen with an optional logo. The player sprite rises from the
 * bottom in proportion to progress, over a trail of blast frames. updateGauge refits text entries
 * in the canvas's values array to set widths.
 */
import com.jalderia.bsmenu2.nokias3040.MenuScreen;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;

public class AttackMissionBS extends MenuScreen implements CommandListener{

	public AttackMissionBS() {
		super(new GameCanvas(), true, true, new int[]{0xffffff,0x000000});
		super.background = 0xffffff;
	}
	
	public void drawProgress(Graphics g, int progress){
		// The full-screen clip is set first because the blast loop below narrows it.
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());

		g.setColor(0x000000);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		
		g.setColor(0xffffff);
		try{
		// Anchor 1 is Graphics.HCENTER, so the logo sits centred with its bottom at mid-height;
		// any exception is swallowed so the progress bar still draws.
		if(((GameCanvas)canvas).loading) canvas.draw(g, canvas.values[6], logo, canvas.getWidth() / 2, canvas.getHeight() / 2, 1 | Graphics.BOTTOM);
		}catch(Exception e){}
		// Steps upward by a quarter sprite height, stopping half a sprite below the sprite's top;
		// e.g. height 320, progress 50, sprite height 16 stops once y reaches 168.
		for(int y = canvas.getHeight(); y > canvas.getHeight() - canvas.getHeight() * progress / 100 + ((GameCanvas)canvas).playerSprite.getHeight() / 2; y -= ((GameCanvas)canvas).playerSprite.getHeight() / 4){
			g.setClip(canvas.getWidth() / 2 - ((GameCanvas)canvas).playerSprite.getHeight()/ 2, y,
					((GameCanvas)canvas).playerSprite.getHeight(), ((GameCanvas)canvas).playerSprite.getHeight());
			// The image sits 1.5 heights left of centre while the clip starts half a height left,
			// so only its pixels from h to 2h show.
			g.drawImage(((GameCanvas)canvas).blastSprite, canvas.getWidth() / 2 - ((GameCanvas)canvas).playerSprite.getHeight() * 3 / 2,
					y, Graphics.TOP | Graphics.LEFT);
		}

		// A wide sprite is treated as a frame strip: clipping one height-wide column at centre
		// shows its middle section.
		if(((GameCanvas)canvas).playerSprite.getWidth() > ((GameCanvas)canvas).playerSprite.getHeight()){
			g.setClip(canvas.getWidth() / 2 - ((GameCanvas)canvas).playerSprite.getHeight()/ 2, 0, ((GameCanvas)canvas).playerSprite.getHeight(), canvas.getHeight());
			g.drawImage(((GameCanvas)canvas).playerSprite, canvas.getWidth() / 2 - ((GameCanvas)canvas).playerSprite.getWidth() / 2,
					canvas.getHeight() - canvas.getHeight() * progress / 100, Graphics.TOP | Graphics.LEFT);
		}else{
			g.drawImage(((GameCanvas)canvas).playerSprite, (canvas.getWidth() - ((GameCanvas)canvas).playerSprite.getWidth()) >> 1,
					canvas.getHeight() - canvas.getHeight() * progress / 100, Graphics.TOP | Graphics.LEFT);
		}
		// The 3-pixel tick flips sides on each call, since mirrored toggles below.
		g.drawLine(canvas.getWidth() / 2 + (mirrored ? -4 : 4), canvas.getHeight() - canvas.getHeight() * progress / 100,
				canvas.getWidth() / 2 + (mirrored ? -1 : 1), canvas.getHeight() - canvas.getHeight() * progress / 100);
		mirrored = !mirrored;
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
	}
	
	private boolean mirrored; 
	
	public void updateGauge(Gauge gauge){
		// Entries 0 and 1 are fitted to 63 pixels, and entries 4 and 6 to screen width; entry 6 is
		// the logo text used by drawProgress.
		canvas.values[0] = canvas.fitToWidth(canvas.values[0], 63);
		canvas.values[1] = canvas.fitToWidth(canvas.values[1], 63);
		canvas.values[4] = canvas.fitToWidth(canvas.values[4], canvas.getWidth());
		canvas.values[6] = canvas.fitToWidth(canvas.values[6], canvas.getWidth());
	}
}
