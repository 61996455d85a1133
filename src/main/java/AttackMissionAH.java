import com.jalderia.bsmenu2lite.nokiaseries60.BSMenu;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class AttackMissionAH extends BSMenu implements CommandListener {

	public AttackMissionAH() {
		super(new GameCanvas(), true, false, new int[] { 0, 0 });
		// Reads the game canvas's shot sound only after the superclass constructor has stored that
		// canvas.
		super.shotSound = ((GameCanvas) super.gameCanvas).shotSound;
	}

	public void commandAction(Command c, Displayable d) {
		super.commandAction(c, d);
	}

}
