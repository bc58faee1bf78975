/*
 * Shared base for the game's screens. One static current screen, Graphics, font index and stop
 * flag are used by all screens. setScreen swaps the current screen and starts a wipe transition.
 * paint then draws either the wipe alone or the content with the wipe over it, followed by
 * soft-key labels. Keys enter through handleInput, where soft keys fire their stored actions up
 * the parent chain to GameApp.handleCommand, while other keys go to onKey.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Screen {
    public static BitmapFont[] fonts;
    public static Screen current;
    public static int fontId;
    public static boolean stopRequested;
    public Screen parent;
    /**
     * Action fired by key -5 instead of onKey; setKeyAction sets it only for actions 0 to 4.
     */
    public int pendingKey = -1;
    /**
     * Left and right soft-key actions, with -1 meaning empty; an action's string id is also its
     * label.
     */
    public int[] keyActions = new int[] {-1, -1};
    public static int fadeLevel;
    public int screenType;
    public int heightOffset;
    /**
     * Until this time, ordinary keys are dropped; each setScreen moves it 300 ms ahead.
     */
    public static long nextTime;
    /**
     * Non-null only while paint runs, which also blocks nested paints.
     */
    public static Graphics graphics;

    /**
     * Re-entering the current screen only wakes the loop. Otherwise the previous screen becomes
     * the parent, so back-navigation returns to it.
     */
    public void onEnter() {
        if (current == this) {
            markDone();
        } else {
            parent = current;
            setScreen(this);
        }
    }

    public void onKey(int key) {}

    public void dispatchKey(int key) {
        if (parent == null) {
            GameApp.handleCommand(key);
        } else {
            parent.dispatchKey(key);
        }
    }

    public void update() {
        if (stopRequested) return;
        sleep(300);
    }

    public final boolean isCurrent() {
        return this == current;
    }

    /**
     * The argument is ignored; passing 0 skips the nextTime check and ends in onKey(0).
     */
    public final void pollKey(int key) {
        handleInput(0);
    }

    /**
     * Soft keys fire their action and still fall through to the onKey step. Exceptions from
     * handlers are swallowed.
     */
    public final void handleInput(int key) {
        try {
            if (key == -6) {
                if (keyActions[0] >= 0) dispatchKey(keyActions[0]);
            } else if (key == -7) {
                if (keyActions[1] >= 0) dispatchKey(keyActions[1]);
            } else if (key != 0 && nextTime > System.currentTimeMillis()) {
                return;
            }
            if (pendingKey == -1 || key != -5) {
                onKey(key);
            } else {
                dispatchKey(pendingKey);
            }
        } catch (Exception ignored) {}
    }

    public final void markDone() {
        if (isCurrent()) stopRequested = true;
    }

    // Draws the sliding transition panel up to the given x.
    public static void drawWipe(int width) {
        GameApp.drawTiled(graphics, 3, 0, 32, width, 128);
        drawSideBorder(width);
        resetClip();
    }

    public static void drawSideBorder(int x) {
        GameApp.drawSpriteFrame(graphics, 15, x, 32);
        GameApp.drawTiled(graphics, 10, x, 35, x + 6, 125);
        GameApp.drawSpriteFrame(graphics, 11, x, 125);
    }

    public static void clearParent(Screen screen) {
        screen.parent = null;
        setScreen(screen);
    }

    public static void drawText(String text, int x, int y, int anchor) {
        fonts[fontId].drawString(graphics, text, x, y, anchor);
    }

    public static void drawScrollBar(int top, int bottom) {
        GameApp.drawSpriteFrame(graphics, 17, 124, top);
        GameApp.drawTiled(graphics, 18, 124, top + 3, 128, bottom - 2);
        GameApp.drawSpriteFrame(graphics, 19, 124, bottom - 2);
    }

    public static int fontWidth(int font, String s) {
        return fonts[font].stringWidth(s);
    }

    public static int fontCharWidth(int font, char c) {
        return fonts[font].charWidth(c);
    }

    public static void resetClip() {
        graphics.setClip(0, 0, 128, 160);
    }

    public static void openNameEntry() {
        new TextEntry(HighScoreScreen.newName).onEnter();
    }

    public static void requestStop() {
        stopRequested = true;
    }

    public static void setScreen(Screen screen) {
        nextTime = System.currentTimeMillis() + 300L;
        if (GameApp.midlet == null) return;
        if (current != null) {
            // A new wipe starts at heightOffset+128, which is 256 for framed screens. A wipe
            // already in its lower half is mirrored as 256 minus its level.
            if (fadeLevel == 0) fadeLevel = current.heightOffset + 128;
            else if (fadeLevel < 128) fadeLevel = 256 - fadeLevel;
        }
        // Null means going back to the current screen's parent.
        if (screen == null) screen = current.parent;
        current = screen;
        requestStop();
        GameApp.requestRepaint();
    }

    public static void sleep(int ms) {
        try {
            // Skips the wait once a stop was requested, so a pending redraw is not delayed.
            if (stopRequested) return;
            Thread.sleep(ms);
        } catch (Exception ignored) {}
    }

    public static void quit() {
        MessageScreen scr = new MessageScreen(-1, 39, 9);
        // Focus on the last line makes it blink while the app is destroyed.
        scr.focusIndex = scr.lines.length - 1;
        scr.onEnter();
        GameApp.midlet.destroyApp(true);
    }

    public Screen(int screenType) {
        this.screenType = screenType;
    }

    public static void loadFonts() {
        fonts = new BitmapFont[3];
        fonts[0] = new BitmapFont(72);
        fonts[1] = new BitmapFont(11);
        fonts[2] = new BitmapFont(81);
    }

    public abstract void drawContent();

    public final void paint(Graphics g) {
        try {
            if (graphics != null) return;
            graphics = g;
            // Above 128, only the wipe is drawn, at width 256-fadeLevel. Otherwise the content is
            // drawn, and the wipe is drawn over it only if the level reaches 128-heightOffset. For
            // example, with heightOffset 0 a level of 100 is dropped to 0.
            if (fadeLevel > 128) {
                drawWipe(256 - fadeLevel);
                GameApp.drawTiled(graphics, 1, 0, 128, 128, 160);
            } else {
                drawContent();
                if (fadeLevel > 0) {
                    int threshold = 128 - heightOffset;
                    if (fadeLevel < threshold) fadeLevel = 0;
                    else drawWipe(fadeLevel);
                }
            }
            if (keyActions[0] >= 0 || keyActions[1] >= 0) {
                resetClip();
                fontId = 1;
                g.setColor(0xFFFFFF);
                if (keyActions[0] >= 0) {
                    drawText(GameApp.getString(keyActions[0]), 0, 158, 0x24); // bottom-left
                }
                if (keyActions[1] >= 0) {
                    drawText(GameApp.getString(keyActions[1]), 128, 158, 0x28); // bottom-right
                }
            }
        } catch (Exception ignored) {}
        // Placed after the catch so that the guard is cleared even when drawing throws an
        // Exception.
        graphics = null;
    }

    // --- Key mapping helpers ---

    public final void setKeyAction(int keyAction) {
        // Actions below 7 go to the left slot. For example, 3 fills the left slot and pendingKey,
        // while 8 fills only the right slot.
        keyActions[(keyAction < 7) ? 0 : 1] = keyAction;
        switch (keyAction) {
            case 0: case 1: case 2: case 3: case 4:
                pendingKey = keyAction;
                break;
        }
    }

    public final void clearKeyAction(int slot) {
        // Clearing the left slot also drops pendingKey, since only left-slot actions set it.
        if (slot < 7) {
            keyActions[0] = -1;
            pendingKey = -1;
        } else {
            keyActions[1] = -1;
        }
    }

    // --- Factory helpers ---

    public static MessageScreen createMessage(String text, int type) {
        return new LevelSelectScreen(text, type);
    }

    public static MessageScreen createCredits() {
        return new CreditsScreen();
    }

    public static MessageScreen createScoreDialog() {
        // scores[0] and scores[2] are the two players' points. Winner 0 means a tie, 1 means the
        // first player and 2 means the second.
        int winner = 0;
        int diff = GameApp.scores[0] - GameApp.scores[2];
        if (diff > 0) winner = 1; else if (diff < 0) winner = 2;
        String body = "" + (winner == 0 ? GameApp.getString(51)
                        : new StringBuffer().append(GameApp.getPlayerName(winner - 1)).append(GameApp.getString(52)).toString())
                + "\n\n" + GameApp.getPlayerName(0) + GameApp.getString(50) + GameApp.scores[0]
                + '\n' + GameApp.getPlayerName(1) + GameApp.getString(50) + GameApp.scores[2]
                + GameApp.getString(53);
        MessageScreen scr = createMessage(body, 52);
        scr.title = GameApp.getString(54);
        scr.focusIndex = 0;
        return scr;
    }

    public static MessageScreen createDialogId(int titleId, int bodyId) {
        MessageScreen scr = new MessageScreen(titleId, bodyId, 9);
        scr.setKeyAction(3);
        scr.focusIndex = 0;
        return scr;
    }

    public static MessageScreen createDialogText(String title, String body) {
        MessageScreen scr = new MessageScreen(title, body, 9);
        scr.setKeyAction(3);
        scr.focusIndex = 0;
        return scr;
    }

    public static MessageScreen createOption(String text, String label) {
        MessageScreen scr = new MessageScreen(text, label, 9);
        scr.setKeyAction(4);
        return scr;
    }

    public static MessageScreen createOption(int textId, int labelId) {
        MessageScreen scr = new MessageScreen(textId, labelId, 9);
        scr.setKeyAction(4);
        return scr;
    }

    public static MessageScreen createList(int headerId, int footerId) {
        return new ListMenu(headerId, footerId);
    }

    public static MessageScreen createPrompt(int titleId, int bodyId) {
        MessageScreen scr = new MessageScreen(titleId, bodyId, 9);
        // Action 8 lands in the right slot, so key -5 reaches onKey instead.
        scr.setKeyAction(8);
        return scr;
    }
}
