package com.jalderia.bsmenu2.nokias3040;

import com.jalderia.bsmenu2lite.nokiaseries60.BSMenu;

/**
 * The menu for a MenuCanvas game: BSMenu's, with the game canvas at hand as a MenuCanvas for
 * the loading screen that subclasses draw.
 */
public class MenuScreen extends BSMenu {

    public MenuCanvas canvas;

    public MenuScreen(MenuCanvas canvas, boolean sound, boolean vibration, int[] colours) {
        super(canvas, sound, vibration, colours);
        this.canvas = canvas;
    }
}
