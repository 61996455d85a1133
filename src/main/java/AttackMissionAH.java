import com.jalderia.bsmenu2lite.nokiaseries60.BSMenu;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class AttackMissionAH extends BSMenu implements CommandListener {

	public AttackMissionAH() {
		super(new GameCanvas(), true, false, new int[] { 0, 0 });
		// Reads the game canvas's menu sound only after the superclass constructor has stored that
		// canvas.
		super.menuSound = ((GameCanvas) super.gameCanvas).menuSound;
	}

	public void commandAction(Command c, Displayable d) {
		super.commandAction(c, d);
	}

}
