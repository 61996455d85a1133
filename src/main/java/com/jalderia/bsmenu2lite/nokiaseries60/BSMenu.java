package com.jalderia.bsmenu2lite.nokiaseries60;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The menu MIDlet: a splash, then a List of the game's jobs. Each long job runs as a BSCanvas
 * task of its state while the game canvas, in that state, draws the progress of the gauge.
 */
public class BSMenu extends MIDlet implements CommandListener {

    /** Every text the menu and the game show; 5 to 10 are the game's six notices. */
    public String[] messageIds = {
        "New game", "Load game", "Continue", "Save game", "Exit",
        "Paused", "Game over", "Level", "cleared", "You win!", "Warning!",
        "", "", "", "Error", "", "", "", "", "", "", "", "", "", "", "", "", "",
        "No saved game could be loaded.", "The game could not be saved."
    };
    public Display display;
    public BSCanvas gameCanvas;
    public Object menuSound;
    public Font digitFont, textFont;
    public Image logo;
    public int background;
    /** The world every new game starts in. */
    public int selectedIndex;
    /** The place of Load game in the list, or -1 while there is no save. */
    public int saveIndex = -1;
    /** The menu with no game, and the one to come back to (STATE_SELECT: a paused game). */
    public int initialState, returnState;
    public List list = new List("", List.IMPLICIT);
    public Gauge gauge = new Gauge(null, false, 100, 0);
    private int[] colours;
    private BSCanvas splash, message;

    public BSMenu(BSCanvas gameCanvas, boolean sound, boolean vibration, int[] colours) {
        this.gameCanvas = gameCanvas;
        this.colours = colours;
        gameCanvas.menu = this;
        gameCanvas.listener = this;
        gameCanvas.soundEnabled = sound;
        gameCanvas.vibrationEnabled = vibration;
        gameCanvas.labels = new String[6];
        System.arraycopy(messageIds, 5, gameCanvas.labels, 0, 6);
        textFont = gameCanvas.createFont(Font.FACE_PROPORTIONAL | Font.SIZE_SMALL);
        digitFont = gameCanvas.createFont(Font.FACE_MONOSPACE | Font.STYLE_BOLD | Font.SIZE_SMALL);
        list.setCommandListener(this);
        try {
            logo = Image.createImage("/logo.png");
        } catch (Exception e) {
        }
    }

    protected void startApp() {
        if (display == null) {
            display = Display.getDisplay(this);
            Image[] frames = new Image[colours.length];
            for (int i = 0; i < frames.length; ++i) {
                frames[i] = logo;
            }
            splash = new BSCanvas(this, BSCanvas.STATE_ANIMATION, new Object[]{frames, colours, new Integer(0), new Integer(1000)});
            display.setCurrent(splash);
            // The game canvas is set up behind the splash.
            new BSCanvas(this, BSCanvas.STATE_SETUP, gauge).run();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void handleGauge(Gauge g) {
        gameCanvas.handleGauge(g);
        refreshMenu();
        try {
            String[] stores = RecordStore.listRecordStores();
            for (int i = 0; stores != null && i < stores.length; ++i) {
                if (stores[i].equals("Save")) {
                    saveIndex = findIndex(saveIndex, messageIds[1], 1);
                }
            }
        } catch (Exception e) {
        }
    }

    public void onAnimationEnd() {
        splash.clearState();
        splash = null;
    }

    public void commandAction(Command c, Displayable d) {
        if (d != list) {
            // From the game: the level is done, or the game is over.
            if (c == gameCanvas.exitCommand) {
                runTask(BSCanvas.STATE_NEXT_LEVEL);
            } else {
                returnState = initialState;
                refreshMenu();
                showMenu();
            }
            return;
        }
        gameCanvas.playSound(menuSound);
        String item = list.getString(list.getSelectedIndex());
        if (item.equals(messageIds[0])) {
            runTask(BSCanvas.STATE_LOAD);
        } else if (item.equals(messageIds[1])) {
            runTask(BSCanvas.STATE_LOAD_RECORD);
        } else if (item.equals(messageIds[2])) {
            display.setCurrent(gameCanvas);
        } else if (item.equals(messageIds[3])) {
            // Saving ends the game: its images are released.
            returnState = initialState;
            refreshMenu();
            runTask(BSCanvas.STATE_SAVE);
        } else {
            destroyApp(true);
            notifyDestroyed();
        }
    }

    /** Shows the game canvas in state, drawing the gauge, while a task of state runs its worker. */
    public void runTask(int state) {
        gauge.setValue(0);
        updateGauge(gauge);
        gameCanvas.state = state;
        gameCanvas.payload = gauge;
        display.setCurrent(gameCanvas);
        new BSCanvas(this, state, gauge).run();
    }

    public void showMenu() {
        display.setCurrent(list);
    }

    /** Rebuilds the list for returnState, with Load game at saveIndex while there is a save. */
    public void refreshMenu() {
        list.deleteAll();
        list.append(messageIds[0], null);
        if (returnState != initialState) {
            list.append(messageIds[2], null);
            list.append(messageIds[3], null);
        }
        list.append(messageIds[4], null);
        if (saveIndex != -1) {
            list.insert(Math.min(saveIndex, list.size()), messageIds[1], null);
        }
    }

    /** index, where text stands there in the list; otherwise -1. */
    public int findIndex(int index, String text) {
        return index >= 0 && index < list.size() && list.getString(index).equals(text) ? index : -1;
    }

    /** index, where text stands there in the list; otherwise text is put in at position. */
    public int findIndex(int index, String text, int position) {
        if (findIndex(index, text) != -1) {
            return index;
        }
        list.insert(position, text, null);
        return position;
    }

    /** Takes text out of the list where it stands at index; the place left is -1. */
    public int fallbackIndex(int index, String text) {
        if (findIndex(index, text) != -1) {
            list.delete(index);
        }
        return -1;
    }

    public boolean writeRecord(String name, byte[] data) {
        if (data == null) {
            return false;
        }
        try {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {
            }
            RecordStore rs = RecordStore.openRecordStore(name, true);
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The first record of store name; throws where there is none. */
    public byte[] openRecord(String name) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    /** A message on its own screen; any key goes back to the menu. */
    public void showMessage(String title, String text) {
        message = new BSCanvas(this, BSCanvas.STATE_MESSAGE, new String[]{title, text});
        display.setCurrent(message);
    }

    public void renderFrame(Graphics g) {
        String[] texts = (String[]) message.payload;
        Font title = gameCanvas.createFont(Font.FACE_PROPORTIONAL | Font.STYLE_BOLD | Font.SIZE_MEDIUM);
        g.setColor(background);
        g.fillRect(0, 0, message.getWidth(), message.getHeight());
        g.setColor(~background & 0xFFFFFF);
        g.setFont(title);
        g.drawString(texts[0], message.getWidth() / 2, 4, Graphics.HCENTER | Graphics.TOP);
        String[] lines = message.wrapText(texts[1], textFont, message.getWidth() - 8);
        g.setFont(textFont);
        for (int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], 4, 8 + title.getHeight() + i * textFont.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
    }

    public void refreshScreen() {
        if (display.getCurrent() instanceof Canvas) {
            ((Canvas) display.getCurrent()).repaint();
        }
    }

    /** Goes on with the paused game. */
    public void startGame() {
        gameCanvas.recording = false;
        gameCanvas.showNotify();
    }

    public void setLights(boolean on) {
        gameCanvas.setLights(on);
    }

    /** The loading screen: a plain bar across the middle. */
    public void drawProgress(Graphics g, int progress) {
        int w = gameCanvas.getWidth(), h = gameCanvas.getHeight();
        g.setColor(background);
        g.fillRect(0, 0, w, h);
        g.setColor(~background & 0xFFFFFF);
        g.drawRect(8, h / 2 - 4, w - 17, 8);
        g.fillRect(8, h / 2 - 4, (w - 16) * progress / 100, 8);
    }

    /** Called as a task starts, before its loading screen is drawn. */
    public void updateGauge(Gauge gauge) {
    }
}
