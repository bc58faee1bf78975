/**
 * Quiz screen: shows a randomly-shuffled list of options with a countdown
 * timer bar. The correct answer is the first given option but is
 * displayed in a random position.
 */
public class ChoiceScreen extends MessageScreen {
    public String[][] items;   // items[row] = wrapped sub-lines for one option
    public int totalHeight;    // y of the first option, centred vertically
    public int correctIndex;   // position of the correct answer after shuffling
    public int selectedIndex;  // currently selected index, -1 = none
    public long startTime;     // phase-0 question start / phase-2 answer time
    public int timeLeft;       // points the answer is still worth
    public int barWidth;       // progress-bar fill width (0..58)
    /**
     * Game phase: 0 counts down the question; 1 means time ran out; 2 means an answer was picked;
     * 3 moves the remaining points into the score; 4 animates entities; 5 means finished; 6 is set
     * by command 3 to bank the points and pass the turn.
     */
    public int phase;

    /**
     * Replaces MessageScreen's centring so drawContent starts the options at the y that
     * buildLayout stored in totalHeight.
     */
    public final int computeStartY() { return totalHeight; }

    public ChoiceScreen(String[] choices, String question) {
        super(0);
        title = question;
        lines = choices;
        buildLayout();
        // shuffle all options but the first; the first goes into the slot left free
        String[][] shuffled = new String[items.length][];
        // Places options from the last down to index 1, each into a random empty slot, retrying
        // until it finds a free one, so exactly one slot stays empty.
        for (int i = items.length - 1; i > 0; --i) {
            int slot;
            do { slot = GameApp.nextRandom(items.length); }
            while (shuffled[slot] != null);
            shuffled[slot] = items[i];
        }
        // The single empty slot gets the first, correct option. For example, with three options,
        // if items[2] lands in slot 0 and items[1] in slot 2, slot 1 is left, so correctIndex
        // becomes 1.
        int last = 0;
        while (shuffled[last] != null) last++;
        shuffled[last] = items[0];
        items = shuffled;
        correctIndex = last;
        // Action 8 goes to the right soft-key slot and does not set pendingKey.
        super.setKeyAction(8);
    }

    /**
     * Options are wrapped to width 113, and each takes 12 px per line with a 16 px minimum. The
     * block is centred in the 76 px area below y 52. For example, three one-line options total 48,
     * so the start is 52 + 14 = 66. If the options are taller than 76 px, the start moves above
     * 52.
     */
    public final void buildLayout() {
        items = new String[lines.length][];
        totalHeight = 0;
        for (int i = 0; i < lines.length; i++) {
            items[i] = GameApp.wordwrap(lines[i], 1, 113);
            int h = items[i].length * 12;
            if (h < 16) { totalHeight += 16; }
            else totalHeight += h;
        }
        totalHeight = 52 + (76 - totalHeight) / 2;
    }

    public final boolean isAtTarget() {
        return selectedIndex == correctIndex;
    }

    public final void updateTimer() {
        // Runs only while the question is live and after drawHeader has started the clock. A
        // negative startTime from stopTimer, or 15 s elapsed, ends the question at 100 points with
        // a full bar.
        if (phase != 0 || startTime == 0L) return;
        if (startTime <= 0L) { timeLeft = 100; barWidth = 58; phase = 1; return; }
        int elapsed = (int) (System.currentTimeMillis() - startTime);
        if (elapsed >= 15000) { timeLeft = 100; barWidth = 58; phase = 1; return; }
        // Points fall linearly from 1000*pointsFactor to 100 over 15 s. With pointsFactor 1 and
        // 7500 ms elapsed: 1000 - 900*7500/15000 = 550, and the bar is 29 px.
        timeLeft = 1000 * GameApp.pointsFactor + (100 - 1000 * GameApp.pointsFactor) * elapsed / 15000;
        barWidth = 58 * elapsed / 15000;
    }

    public final void reset() {
        selectedIndex = -1;
        startTime = 0L;
        timeLeft = GameApp.pointsFactor * 1000;
        barWidth = 0;
        phase = 0;
    }

    public final void stopTimer() {
        // Only a started clock is marked -1. With startTime still 0, updateTimer returns early and
        // nothing changes.
        if (startTime != 0L) startTime = -1L;
        updateTimer();
    }

    public static void drawItemIcon(int y, int id, int color) {
        Screen.graphics.drawImage(GameApp.loadImage(16), 0, y + 8, 36);
        Screen.fontId = 1;
        Screen.graphics.setColor(color == 0 ? 0xFFFFFF : color);
        Screen.drawText(GameApp.intToString(id + 1), 7, y + 10, 33);
    }

    public final int drawLine(int index, int y) {
        // stringY keeps the row top for the background and icon, while y is pushed down to centre
        // short text. A one-line row has h = 12, so y moves down 2 and the row becomes 16 tall.
        int stringY = y;
        int h = items[index].length * 12;
        if (h < 16) { y += (16 - h) / 2; h = 16; }
        // Only a correct pick gets the blue bar; other odd rows get the tiled stripe.
        if (index == selectedIndex && index == correctIndex) {
            graphics.setColor(0x4477FF);
            graphics.fillRect(0, stringY, 128, h);
        } else if ((index & 1) != 0) {
            GameApp.drawTiled(graphics, 2, 0, stringY, 128, stringY + h);
            resetClip();
        }
        int color = 0xFFFFCC;
        // Before any pick, every row is pale. Afterwards, a wrongly picked row is red. The correct
        // row is gold throughout phase 2, and in later phases it is green only if it was the one
        // picked.
        if (selectedIndex != -1) {
            if (index == correctIndex) {
                if (index == selectedIndex || phase == 2) {
                    color = phase == 2 ? 0xCCBB69 : 0x00FF00;
                }
            } else if (index == selectedIndex) {
                color = 0xFF0000;
            }
        }
        drawItemIcon(stringY + h / 2, index, color);
        graphics.setColor(color);
        fontId = 1;
        for (int i = 0; i < items[index].length; i++) {
            drawText(items[index][i], 16, y, 0x14); // TOP|LEFT
            y += 12;
        }
        return h;
    }

    public static void drawDigits(int y) {
        // Each sprite stands for two right answers, with frame 22 for a final odd one, and at most
        // four are drawn. For 5 answers, x 19 and 49 get frame 21 and x 79 gets frame 22.
        int remaining = GameApp.getRightAnswers();
        int digit = 0;
        while (remaining > digit * 2) {
            int glyph = (remaining == digit * 2 + 1) ? 22 : 21;
            GameApp.drawSpriteFrame(graphics, glyph, 19 + digit * 30, y);
            if (++digit >= 4) break;
        }
        resetClip();
    }

    // Progress bar at top + score on the right.
    public final void drawHeader() {
        // Clearing the scroll flags that drawContent set keeps super.drawHeader from drawing a
        // scroll indicator over the timer.
        flags = 0;
        super.drawHeader();
        graphics.drawImage(GameApp.loadImage(2), 0, 32, 0x14);
        if (phase >= 4) {
            drawDigits(42);
            if (phase == 4) GameApp.drawParticles();
        } else {
            fontId = 1;
            graphics.drawImage(GameApp.loadImage(5), 2, 36, 0x14);
            graphics.setColor(0);
            // Black covers the bar from its right end at x 63 leftwards. For example, a barWidth
            // of 29 covers x 34 to 62.
            graphics.fillRect(63 - barWidth, 39, barWidth, 6);
            graphics.setColor(0xFF00);
            drawText(GameApp.intToString(timeLeft), 6, 37, 0x14);
            if (isAtTarget()) {
                graphics.drawImage(GameApp.loadImage(6), 64, 128, 0x21);
            }
            // Even entries of scores hold each player's points, and odd entries count right
            // answers, as incremented in onKey.
            String score = GameApp.intToString(GameApp.scores[GameApp.currentPlayer * 2]);
            int width = fonts[0].stringWidth(score);
            int old = graphics.getColor();
            graphics.setColor(0x363636);
            graphics.fillRect(121 - width, 37, width, 8);
            graphics.setColor(old);
            drawText(score, 121, 37, 0x18);
        }
        // The clock starts at the first header paint after a reset or an answer, so in phase 2 it
        // measures the time since the key was pressed.
        if (startTime == 0L) startTime = System.currentTimeMillis();
    }

    public final void setClipForText() { graphics.setClip(0, 52, 128, 76); }

    public final void update() {
        // Until the first paint sets startTime, or once phase 5 is reached, the base wait applies.
        if (startTime == 0L || phase == 5) { super.update(); return; }
        // In a later phase, when this screen is current again, a new overlay is pushed with itself
        // as parent.
        if (phase != 0 && super.isCurrent()) {
            Screen overlay = new MainMenuScreen();
            overlay.parent = this;
            Screen.setScreen(overlay);
            GameApp.playTrack(18);
            return;
        }
        if (phase == 6) {
            // Unspent timeLeft is banked only for a correct answer.
            if (isAtTarget()) {
                GameApp.addScore(timeLeft);
                timeLeft = 0;
            }
            GameApp.nextTurn();
            return;
        }
        if (phase == 3) {
            // Once the points are used up, the entity count comes from the unused bar width:
            // (58-29)*16/58+1 = 9 for a half bar, and from 1 to 17 overall.
            if (timeLeft == 0) {
                GameApp.initEntities((58 - barWidth) * 16 / 58 + 1);
                Screen.requestStop();
                phase = 4;
                return;
            }
            // Points move in the largest step that keeps timeLeft positive. For example, 550 goes
            // as five 100s, four 10s and then a final 10.
            int dec = (timeLeft > 1000) ? 1000 : ((timeLeft > 100) ? 100 : ((timeLeft > 10) ? 10 : timeLeft));
            timeLeft -= dec;
            GameApp.addScore(dec);
            Screen.requestStop();
            return;
        }
        if (phase == 1) { Screen.sleep(100); return; }
        if (phase == 4) {
            if (GameApp.moveEntities()) phase = 5;
            Screen.requestStop();
            return;
        }
        int elapsed = (int) (System.currentTimeMillis() - startTime);
        if (phase == 0) {
            updateTimer();
            Screen.requestStop();
            return;
        }
        if (phase == 2) {
            boolean correct = isAtTarget();
            // A right answer waits 500 ms, then starts counting. A wrong one waits 2000 ms and
            // goes straight to phase 5.
            if (elapsed > (correct ? 500 : 2000)) {
                phase = 3;
                if (correct) GameApp.playTrack(22); else { phase = 5; Screen.requestStop(); }
            } else {
                Screen.sleep(100);
            }
            return;
        }
        super.update();
    }

    public final void onKey(int key) {
        // Only the first pick counts. Key codes from 49 up map to option 0 onwards, and keys
        // outside the options are ignored.
        if (selectedIndex != -1) return;
        int idx = key - 49;
        if (idx < 0 || idx >= lines.length) return;
        selectedIndex = idx;
        phase = 2;
        // Zeroing restarts the clock at the next paint so phase 2 can time its pause.
        startTime = 0L;
        Screen overlay = new MainMenuScreen();
        overlay.parent = this;
        if (isAtTarget()) {
            int slot = GameApp.currentPlayer * 2 + 1;
            GameApp.scores[slot] += 1;
        }
        Screen.setScreen(overlay);
        GameApp.playTrack(isAtTarget() ? 20 : 21);
    }

    public final void dispatchKey(int key) {
        // Command 3 is taken here and does not travel up the parent chain.
        if (key == 3) { phase = 6; return; }
        super.dispatchKey(key);
    }
}
