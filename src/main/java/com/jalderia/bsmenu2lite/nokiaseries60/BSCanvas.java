/*
 * Drives a BSMenu through a small state machine on a full-screen Nokia canvas. Depending on
 * `state`, it plays a timed image animation, draws a message frame through the menu, or runs load,
 * save, next-level and setup work on a background thread using the Gauge held in `payload`. The
 * game-specific steps are no-op hook methods that run() calls on `menu.gameCanvas`, so a subclass
 * can supply them. It also holds shared helpers: flag-gated sound and vibration, lights, font
 * decoding, word wrapping, bounded random numbers and matching of typed key sequences against a
 * rolling key history. `menu`, `state` and `payload` must be set, as the three-argument
 * constructor does, before the canvas is shown or run.
 */
package com.jalderia.bsmenu2lite.nokiaseries60;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class BSCanvas extends FullCanvas implements Runnable {

    public Command selectCommand = new Command("", Command.SCREEN, 0);
    public Command exitCommand = new Command("", Command.SCREEN, 0);
    public Command gotoCommand = new Command("", Command.SCREEN, 0);
    /**
     * State codes that paint(), run() and keyPressed() compare against `state`; a code that
     * matches none of their branches makes those methods do nothing.
     */
    public static int STATE_ANIMATION = 1;
    public static int STATE_SELECT = 2;
    public static int STATE_MESSAGE = 3;
    public static int STATE_LOAD = 4;
    public static int STATE_NEXT_LEVEL = 5;
    public static int STATE_LOAD_RECORD = 6;
    public static int STATE_SAVE = 7;
    public static int STATE_SETUP = 10;
    public int state = STATE_SELECT;
    public final int softKeyLeft = FullCanvas.KEY_SOFTKEY1;
    public final int softKeyRight = FullCanvas.KEY_SOFTKEY2;
    /**
     * keyPressed() starts the game only when this key arrives in STATE_SELECT and canConfirm()
     * agrees; it defaults to the right soft key.
     */
    public int confirmKey = softKeyRight;
    /**
     * In STATE_ANIMATION this must be an Object[] of {Image[] frames, int[] background colour per
     * frame, Integer current frame, Integer delay in ms}. In the load, save, next-level,
     * load-record and setup states it is cast to Gauge.
     */
    public Object payload;
    public BSMenu menu;
    public CommandListener listener;
    public byte[] buffer;
    public int index;
    public boolean recording, enabled;
    public String[] labels;
    public Sound sound;
    public Thread thread;
    public boolean soundEnabled, vibrationEnabled;
    /**
     * Each row is a key-code sequence to detect; `keyHistory` is a rolling buffer as long as the
     * longest row, and `keyHistoryPos` is its next write slot.
     */
    public int[][] keySequences;
    public int[] keyHistory;
    public int keyHistoryPos;
    public Random random;

    /**
     * Starts the animation thread when the canvas becomes visible and none is alive; run() always
     * loops from frame 0, so a restart replays the animation from the beginning.
     */
    public void showNotify() {
        if (state == STATE_ANIMATION && (thread == null || !thread.isAlive())) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void handleGauge(Gauge g) {
    }

    protected void paint(Graphics g) {
        if (state == STATE_ANIMATION) {
            // One index picks both the fill colour and the image, and the full-screen fill erases
            // the previous frame before the new one is drawn centred.
            int index = ((Integer) ((Object[]) payload)[2]).intValue();
            g.setColor(((int[]) ((Object[]) payload)[1])[index]);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(((Image[]) ((Object[]) payload)[0])[index], getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else if (state == STATE_MESSAGE) {
            menu.renderFrame(g);
        }
    }

    public void run() {
        if (state == STATE_ANIMATION) {
            // Stores each frame index for paint(), requests a repaint, then sleeps for the delay
            // in slot 3; an interrupt only cuts that wait short. After the last frame the menu is
            // shown and told the animation ended.
            for (int i = 0; i < ((Image[]) ((Object[]) payload)[0]).length; ++i) {
                ((Object[]) payload)[2] = new Integer(i);
                repaint();
                try {
                    Thread.sleep(((Integer) ((Object[]) payload)[3]).intValue());
                } catch (InterruptedException ie) {
                }
            }
            menu.showMenu();
            menu.onAnimationEnd();
            return;
        }
        // Long-running states first re-enter run() on a worker thread
        if ((state == STATE_LOAD
                || state == STATE_NEXT_LEVEL
                || state == STATE_SAVE
                || state == STATE_LOAD_RECORD
                || state == STATE_SETUP) && thread == null) {
            // The new thread calls run() again, and since `thread` is then non-null it skips this
            // block and reaches its state branch. This hand-off happens only when `thread` is null
            // on entry.
            thread = new Thread(this);
            thread.start();
            return;
        }
        if (state == STATE_LOAD) {
            menu.gameCanvas.onGaugeAction(menu.selectedIndex, (Gauge) payload);
            return;
        }
        if (state == STATE_NEXT_LEVEL) {
            menu.gameCanvas.processGaugeCheck((Gauge) payload);
            return;
        }
        if (state == STATE_SAVE) {
            // Bytes from readGaugeData() are written under the record name "Save". finishLoad()
            // runs on success and on failure, and refreshScreen() runs after either outcome.
            menu.gameCanvas.prepareSave();
            if (menu.writeRecord("Save", menu.gameCanvas.readGaugeData((Gauge) payload))) {
                menu.gameCanvas.finishLoad();
                // When the two-argument findIndex gives -1, `saveIndex` is recomputed with the
                // three-argument form.
                if (menu.findIndex(menu.saveIndex, menu.messageIds[1]) == -1) {
                    menu.saveIndex = menu.findIndex(menu.saveIndex, menu.messageIds[1], 0);
                }
                menu.showMenu();
            } else {
                menu.gameCanvas.finishLoad();
                menu.returnState = menu.initialState;
                menu.showMessage(menu.messageIds[14], menu.messageIds[29]);
            }
            menu.refreshScreen();
            return;
        }
        if (state == STATE_LOAD_RECORD) {
            try {
                // Any exception, from opening the record or from the hook, deletes the "Save"
                // store (a failed delete is ignored), moves `saveIndex` through fallbackIndex and
                // shows message ids 14 and 28.
                menu.gameCanvas.writeGaugeData(menu.openRecord("Save"), (Gauge) payload);
                menu.display.setCurrent(menu.gameCanvas);
                menu.refreshScreen();
            } catch (Exception e) {
                try {
                    RecordStore.deleteRecordStore("Save");
                } catch (Exception e2) {
                }
                menu.saveIndex = menu.fallbackIndex(menu.saveIndex, menu.messageIds[1]);
                menu.returnState = menu.initialState;
                menu.showMessage(menu.messageIds[14], menu.messageIds[28]);
            }
            return;
        }
        if (state == STATE_SETUP) {
            menu.handleGauge((Gauge) payload);
            return;
        }
    }

    public void keyPressed(int k) {
        // In STATE_MESSAGE any key dismisses the message and returns to the menu.
        if (state == STATE_MESSAGE) {
            menu.showMenu();
            menu.refreshMenu();
            return;
        }
        if (state == STATE_SELECT && k == confirmKey && canConfirm()) {
            menu.startGame();
            return;
        }
    }

    /**
     * No-op hooks that run() calls on `menu.gameCanvas`; readGaugeData() returns null until it is
     * overridden.
     */
    public void onGaugeAction(int index, Gauge gauge) {
    }

    public void processGaugeCheck(Gauge gauge) {
    }

    public byte[] readGaugeData(Gauge gauge) {
        return null;
    }

    public void writeGaugeData(byte[] b, Gauge gauge) throws Exception {
    }

    /**
     * Returning false keeps the confirm key inert in STATE_SELECT until a subclass overrides this.
     */
    public boolean canConfirm() {
        return false;
    }

    public void prepareSave() {
    }

    public void finishLoad() {
    }

    /**
     * For an animation, it nulls every frame image and then every payload slot, so the array
     * itself is emptied. For other states only the reference is dropped.
     */
    public void clearState() {
        if (state == STATE_ANIMATION) {
            for (int i = 0; i < ((Image[]) ((Object[]) payload)[0]).length; ++i) {
                ((Image[]) ((Object[]) payload)[0])[i] = null;
            }
            for (int i = 0; i < ((Object[]) payload).length; ++i) {
                ((Object[]) payload)[i] = null;
            }
        } else {
            payload = null;
        }
    }

    /**
     * Plays `s` once only when sound is enabled. Any exception is swallowed, including a
     * ClassCastException when `s` is not a Sound.
     */
    public void playSound(Object s) {
        try {
            if (soundEnabled) {
                sound = (Sound) s;
                sound.play(1);
            }
        } catch (Exception e) {
        }
    }

    public void vibrate(int duration, int intensity) {
        vibrate(duration, intensity, false);
    }

    /**
     * Passes both arguments straight to DeviceControl.startVibra; `forceVibration` bypasses the
     * user's vibration flag, and device errors are ignored.
     */
    public void vibrate(int duration, int intensity, boolean forceVibration) {
        try {
            if (vibrationEnabled || forceVibration) {
                DeviceControl.startVibra(duration, intensity);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets light 0 to level 100 or 0 through DeviceControl and ignores any device exception.
     */
    public void setLights(boolean on) {
        try {
            if (on) {
                DeviceControl.setLights(0, 100);
            } else {
                DeviceControl.setLights(0, 0);
            }
        } catch (Exception e) {
        }
    }

    public Font createFont(int face) {
        // Unpacks one int using the MIDP Font bit layout: face bits 0x60, style bits 0x07 and size
        // bits 0x18. For example, 0x41 gives a proportional (64), bold (1), medium (0) font.
        return Font.getFont((face & 0x60), (face & 0x07), (face & 0x18));
    }

    /**
     * Replaces only the first occurrence and returns `s` unchanged when `oldS` is absent; for
     * example "a-b-c" with "-" to "+" gives "a+b-c".
     */
    public String replaceFirst(String s, String oldS, String newS) {
        String s2 = s;
        if (s2.indexOf(oldS) != -1) {
            s2 = new StringBuffer().append(s2.substring(0, s2.indexOf(oldS))).append(newS).append(s2.substring(s2.indexOf(oldS) + oldS.length(), s2.length())).toString();
        }
        return s2;
    }

    public String[] wrapText(String text, Font font, int width) {
        String[] out;
        Vector v = new Vector(20);
        String s = "";
        int cp = 0,
                w = font.stringWidth(" "),
                wt = 0,
                wl = 0;
        // The trailing space lets the last word end the loop like every other word; each single
        // space separates words.
        String t = new StringBuffer().append(text).append(" ").toString();
        while (t.indexOf(" ") != -1) {
            String word = t.substring(0, t.indexOf(" "));
            wt = font.stringWidth(word);
            wl = wt;
            t = t.substring(t.indexOf(" ") + 1);
            if ((cp + w * (s.length() > 0 ? 1 : 0)) + wl <= width) {
                s = new StringBuffer().append(s).append(s.length() > 0 ? " " : "").append(word).toString();
            } else {
                // A word wider than the whole width flushes the current line and is broken
                // character by character. Its last fragment stays as the current line, so
                // following words can join it.
                if (wt > width) {
                    if (s.length() > 0) {
                        v.addElement(s);
                    }
                    s = new StringBuffer().append("").append(word.charAt(0)).toString();
                    cp = font.stringWidth(s);
                    for (int i = 1; i < word.length(); ++i) {
                        if (cp + font.stringWidth(new StringBuffer().append("").append(word.charAt(i)).toString()) <= width) {
                            s = new StringBuffer().append(s).append(word.charAt(i)).toString();
                        } else {
                            v.addElement(s);
                            s = new StringBuffer().append("").append(word.charAt(i)).toString();
                        }
                        cp = font.stringWidth(s);
                    }
                } else {
                    // This branch is reached only with a non-empty line, because on an empty line
                    // a word that does not fit is always wider than `width`.
                    v.addElement(s);
                    s = word;
                }
            }
            cp = font.stringWidth(s);
        }
        if (s.length() > 0) {
            v.addElement(s);
        }
        out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    /**
     * Mapping negatives to -(l+1) keeps Integer.MIN_VALUE in range, so `l` runs from 0 to
     * MAX_VALUE. For range 10 the step is 214748365, so the largest result is 9. A range of 0
     * throws ArithmeticException.
     */
    public int random(int range) {
        int l = this.random.nextInt();
        if (l < 0) {
            l = -(l + 1);
        }
        // The step is one more than Integer.MAX_VALUE / range, so the result stays below range.
        // For range 1 it wraps to Integer.MIN_VALUE, which still gives 0.
        return l / (Integer.MAX_VALUE / range + 1);
    }

    /**
     * Grows the table by one row, copying the row references twice. The first call also creates
     * the history sized to `seq`.
     */
    public void addKeySequence(int[] seq) {
        if (keySequences != null) {
            int[][] newKeySequences = new int[keySequences.length + 1][];
            for (int i = 0; i < keySequences.length; ++i) {
                newKeySequences[i] = keySequences[i];
            }
            newKeySequences[keySequences.length] = seq;
            keySequences = new int[newKeySequences.length][];
            for (int i = 0; i < newKeySequences.length; ++i) {
                keySequences[i] = newKeySequences[i];
            }
        } else {
            keySequences = new int[][]{seq};
            keyHistory = new int[seq.length];
        }
        // The history must hold the longest sequence; a reallocated buffer starts zeroed, so
        // earlier keys are lost.
        if (seq.length > keyHistory.length) {
            keyHistory = new int[seq.length];
        }
    }

    /**
     * Converts text to keypad codes using the phone letter groups, case-insensitively; for example
     * "help" gives keys 4, 3, 5, 7. Characters outside digits, letters, '*' and '#' become 0.
     */
    public void addLabel(String seq) {
        int[] t = new int[seq.length()];
        for (int i = 0; i < t.length; ++i) {
            if (seq.charAt(i) == '0') {
                t[i] = Canvas.KEY_NUM0;
            }
            if (seq.charAt(i) == '1') {
                t[i] = Canvas.KEY_NUM1;
            }
            if (seq.charAt(i) == '2' || (seq.charAt(i) >= 'a' && seq.charAt(i) <= 'c') || (seq.charAt(i) >= 'A' && seq.charAt(i) <= 'C')) {
                t[i] = Canvas.KEY_NUM2;
            }
            if (seq.charAt(i) == '3' || (seq.charAt(i) >= 'd' && seq.charAt(i) <= 'f') || (seq.charAt(i) >= 'D' && seq.charAt(i) <= 'F')) {
                t[i] = Canvas.KEY_NUM3;
            }
            if (seq.charAt(i) == '4' || (seq.charAt(i) >= 'g' && seq.charAt(i) <= 'i') || (seq.charAt(i) >= 'G' && seq.charAt(i) <= 'I')) {
                t[i] = Canvas.KEY_NUM4;
            }
            if (seq.charAt(i) == '5' || (seq.charAt(i) >= 'j' && seq.charAt(i) <= 'l') || (seq.charAt(i) >= 'J' && seq.charAt(i) <= 'L')) {
                t[i] = Canvas.KEY_NUM5;
            }
            if (seq.charAt(i) == '6' || (seq.charAt(i) >= 'm' && seq.charAt(i) <= 'o') || (seq.charAt(i) >= 'M' && seq.charAt(i) <= 'O')) {
                t[i] = Canvas.KEY_NUM6;
            }
            if (seq.charAt(i) == '7' || (seq.charAt(i) >= 'p' && seq.charAt(i) <= 's') || (seq.charAt(i) >= 'P' && seq.charAt(i) <= 'S')) {
                t[i] = Canvas.KEY_NUM7;
            }
            if (seq.charAt(i) == '8' || (seq.charAt(i) >= 't' && seq.charAt(i) <= 'v') || (seq.charAt(i) >= 'T' && seq.charAt(i) <= 'V')) {
                t[i] = Canvas.KEY_NUM8;
            }
            if (seq.charAt(i) == '9' || (seq.charAt(i) >= 'w' && seq.charAt(i) <= 'z') || (seq.charAt(i) >= 'W' && seq.charAt(i) <= 'Z')) {
                t[i] = Canvas.KEY_NUM9;
            }
            if (seq.charAt(i) == '*') {
                t[i] = Canvas.KEY_STAR;
            }
            if (seq.charAt(i) == '#') {
                t[i] = Canvas.KEY_POUND;
            }
        }
        addKeySequence(t);
    }

    /**
     * Returns the index of the sequence matched by the latest key, or -1. It does nothing unless
     * `recording` is true, and it needs at least one sequence added first.
     */
    public int recordKey(int key) {
        int pos = -1;
        if (recording) {
            keyHistory[keyHistoryPos] = key;
            ++keyHistoryPos;
            for (int i = 0; i < keySequences.length; ++i) {
                // Only sequences no longer than the recorded history can be compared.
                if (keySequences[i].length <= keyHistoryPos) {
                    pos = i;
                    // Each sequence is compared with the last keys typed, the end of the
                    // history buffer.
                    for (int j = 0; j < keySequences[i].length; ++j) {
                        if (keySequences[i][j] != keyHistory[keyHistoryPos - keySequences[i].length + j]) {
                            pos = -1;
                        }
                    }
                    // A match clears the history, so later sequences are skipped because they are
                    // longer than the now-zero position; it then turns the menu lights off and
                    // calls showNotify() on the game canvas.
                    if (pos != -1) {
                        keyHistoryPos = 0;
                        menu.setLights(false);
                        menu.gameCanvas.showNotify();
                    }
                }
            }
            // When the buffer is full, the oldest key is dropped by shifting left and the last
            // slot is reused. For example, with length 3 and keys 1,2,3 the buffer becomes 2,3,3
            // at position 2, and the next key 4 gives 2,3,4.
            if (keyHistoryPos == keyHistory.length) {
                keyHistoryPos--;
                for (int i = 0; i < keyHistory.length - 1; ++i) {
                    keyHistory[i] = keyHistory[i + 1];
                }
            }
        }
        return pos;
    }

    public BSCanvas() {
        // Seeds the generator with the current time in milliseconds; this constructor leaves
        // `menu` null and `state` as STATE_SELECT.
        random = new Random(new Date().getTime());
    }

    public BSCanvas(BSMenu menu, int state, Object payload) {
        random = new Random(new Date().getTime());
        this.menu = menu;
        this.state = state;
        this.payload = payload;
    }
}
