package com.jalderia.bsmenu2.nokias3040;

import com.jalderia.bsmenu2lite.nokiaseries60.BSCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas's base: BSCanvas's hooks call the game's own methods, the loading states draw
 * the menu's progress, and the soft keys pause and resume. Texts are drawn in the menu's fonts,
 * with lines joined by '\n'.
 */
public abstract class MenuCanvas extends BSCanvas {

    public Command backCommand = new Command("", Command.BACK, 0);
    public Command continueCommand = new Command("", Command.SCREEN, 0);
    public int points;
    /** The field's side: -6 puts it at the right edge and the HUD at the left. */
    public int layout;
    /** Widths the loading screen draws at; 0 takes the whole width it is fitted to. */
    public int[] values = new int[7];

    public abstract void setupMenu(Gauge g);

    public abstract void newGame(int index, Gauge g);

    public abstract void loadLevel(Gauge g);

    public abstract byte[] saveState(Gauge g);

    public abstract void restoreState(byte[] data, Gauge g);

    public abstract boolean isPlaying();

    public void handleGauge(Gauge g) {
        setupMenu(g);
    }

    public void onGaugeAction(int index, Gauge g) {
        newGame(index, g);
        showGame();
    }

    public void processGaugeCheck(Gauge g) {
        loadLevel(g);
        showGame();
    }

    public byte[] readGaugeData(Gauge g) {
        return saveState(g);
    }

    public void writeGaugeData(byte[] b, Gauge g) {
        restoreState(b, g);
        showGame();
    }

    /** During play; and always on a paused game, whose cheat word may have ended the level. */
    public boolean canConfirm() {
        return recording || isPlaying();
    }

    /** After a level is loaded: the game is shown, not paused, and its loop starts. */
    private void showGame() {
        recording = false;
        state = STATE_SELECT;
        showNotify();
    }

    protected void paint(Graphics g) {
        // STATE_LOAD to STATE_SAVE are the loading states; the payload is their gauge. Frames
        // follow each other until the task shows the game or another screen.
        if (state >= STATE_LOAD && state <= STATE_SAVE) {
            menu.drawProgress(g, ((Gauge) payload).getValue());
            repaint();
        } else {
            super.paint(g);
        }
    }

    public void keyPressed(int k) {
        if (state == STATE_SELECT && k == softKeyLeft && canConfirm()) {
            // The game stays paused behind the menu, which offers to go on or save it.
            recording = true;
            menu.returnState = STATE_SELECT;
            menu.refreshMenu();
            menu.showMenu();
            return;
        }
        super.keyPressed(k);
    }

    /** Draws image at x, y, anchor, cut to width pixels around its anchor. */
    public void draw(Graphics g, int width, Image image, int x, int y, int anchor) {
        int left = x;
        if ((anchor & Graphics.HCENTER) != 0) {
            left -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            left -= width;
        }
        g.clipRect(left, 0, width, getHeight());
        g.drawImage(image, x, y, anchor);
    }

    public int fitToWidth(int value, int width) {
        return value <= 0 || value > width ? width : value;
    }

    public String wrapText(String text, int width) {
        String[] lines = wrapText(text, menu.textFont, width);
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < lines.length; ++i) {
            s.append(i > 0 ? "\n" : "").append(lines[i]);
        }
        return s.toString();
    }

    private String[] lines(String text) {
        Vector v = new Vector();
        int start = 0;
        for (int end = text.indexOf('\n'); end != -1; end = text.indexOf('\n', start)) {
            v.addElement(text.substring(start, end));
            start = end + 1;
        }
        v.addElement(text.substring(start));
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    public int textWidth(String text) {
        String[] lines = lines(text);
        int w = 0;
        for (int i = 0; i < lines.length; ++i) {
            w = Math.max(w, menu.textFont.stringWidth(lines[i]));
        }
        return w;
    }

    public int textHeight(String text) {
        return lines(text).length * menu.textFont.getHeight();
    }

    /** Draws the lines of text in light colour as one block anchored at x, y. */
    public void drawText(Graphics g, String text, Font font, int x, int y, int anchor) {
        String[] lines = lines(text);
        int top = y;
        if ((anchor & Graphics.BOTTOM) != 0) {
            top -= lines.length * font.getHeight();
        } else if ((anchor & Graphics.VCENTER) != 0) {
            top -= lines.length * font.getHeight() / 2;
        }
        g.setColor(0xFFFFFF);
        g.setFont(font);
        for (int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], x, top + i * font.getHeight(), (anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP);
        }
    }

    /** Pads a number with spaces until it is as wide in the notices' font as in font. */
    public String formatDigits(String digits, Font font) {
        String s = digits;
        while (menu.textFont.stringWidth(s) < font.stringWidth(digits)) {
            s = new StringBuffer().append(" ").append(s).append(" ").toString();
        }
        return s;
    }
}
