/*
 * Shows either the local five-entry table in names and scores, or in mode 1 the server rank rows
 * from ScoreReporter.rankTable with a "***" row inserted at rankSplit. newIndex marks the blinking
 * row and, for the local table, the slot a new score takes. qualifies finds that slot and opens
 * name entry; insertScore then shifts lower entries down, stores the name and score and saves.
 * Rows are 16 px tall, and drawEntry trims the name so it fits left of the right-aligned score.
 */
import javax.microedition.lcdui.Graphics;

public class HighScoreScreen extends MessageScreen
{
    public static int[] scores;
    public static String[] names;

    public static String newName;
    /**
     * -1 means no row is highlighted.
     */
    public static int newIndex;
	public int mode;	// 0-local table, 1-public table

    public final void dispatchKey(int key)
    {
		if (isCurrent()) {
            super.dispatchKey(key);
        } else {
            GameApp.handleCommand(key);
        }
    }

    /**
     * Rows below y 112 are not drawn but still take their 16 px.
     */
    public final int drawLine(int index, int y)
    {
        if (y <= 112) {
            int color = index == newIndex && isBlinkOn() ? 0xFFFF00 : 0xFFFFCC;
            Screen.graphics.setColor(color);
            Screen.fontId = 1;
            if (mode == 0) {
                drawEntry(Integer.toString(index + 1), lines[index], Integer.toString(scores[index]), y);
            } else {
                String text;
                if(index==ScoreReporter.rankSplit)
                     text = "***";
                else {
                    // Rows after the "***" row are one lower in rankTable: with rankSplit 3, row 5
                    // reads rankTable[4].
                    if (index > ScoreReporter.rankSplit) index--;
                    drawEntry(ScoreReporter.rankTable[index][0], ScoreReporter.rankTable[index][1], ScoreReporter.rankTable[index][2], y);
                    return 4*4;
                }
                Screen.drawText(text, 64, y, Graphics.TOP | Graphics.HCENTER);
            }
        }
        return 4 * 4;
    }

    public final int computeStartY()
    {
        // Centres short tables: 3 rows give margin 28 and start 62; 5 rows go negative, clamp to 0
        // and start at 48.
        int margin = 76 - lines.length * 4 * 4;
        if (margin < 0) margin = 0;
        return 48 + margin / 2;
    }

    public static void resetIndex()
    {
        newIndex = -1;
        new HighScoreScreen(0).onEnter();
    }

    public HighScoreScreen(int mode)
    {
        super(3);
        this.mode = mode;
        title = GameApp.getString(37 + mode);

        if (mode == 0) {
            lines = names;
        } else {
			if (ScoreReporter.rankSplit < ScoreReporter.rankTable.length) {
				lines = new String[ScoreReporter.rankTable.length + 1];
			} else {
                lines = new String[ScoreReporter.rankTable.length];
			}
            // The offset moves down one when at or past the inserted row, so the highlight stays
            // on the player's row.
            newIndex = (int)ScoreReporter.rankOffset;
            if (ScoreReporter.rankOffset >= ScoreReporter.rankSplit) newIndex++;
        }

        setKeyAction(4);
        if (newIndex >= 0) focusIndex = newIndex;
    }

    public final void onEnter()
    {
        super.onEnter();
        if (newIndex < lines.length) {
            // A highlighted row beyond index 3 scrolls the list: newIndex 4 gives scrollIndex 1.
            if (newIndex > 5 - 2) {
                scrollIndex = newIndex - (5 - 2);
            }
        }
    }

    /**
     * An empty trimmed name inserts nothing. The loop runs from the last slot down to newIndex +
     * 1, so the last entry drops off: with newIndex 1, slots 4, 3 and 2 take slots 3, 2 and 1.
     */
    public static void insertScore()
    {
        String name = TextEntry.text.trim();
        if (name.length() == 0) return;
        for (int i = scores.length - 1; i > newIndex; i--) {
            names[i] = names[i - 1];
            scores[i] = scores[i - 1];
        }
        newName = name;
        names[newIndex] = newName;
        scores[newIndex] = GameApp.scores[GameApp.currentPlayer * 2];
        StartupScreen.saveScores();
        new HighScoreScreen(0).onEnter();
    }

	/**
	 * Takes the first slot whose score is strictly lower, so ties do not qualify: 3000 against
	 * 5000 to 1000 lands at index 3.
	 */
	public static boolean qualifies()
	{
		int score = GameApp.scores[GameApp.currentPlayer * 2];
		for (int i = 0; i < scores.length; i++) {
			if (scores[i] < score) {
				newIndex = i;
				Screen.openNameEntry();
				return true;
			}
		}
		return false;
	}

    static public void initDefaults()
    {
        names = new String[] {
            "Alex", "Mira", "Toby", "Lena", "Oscar"
        };

        scores = new int[5];
        int initialScore = 5000;
        int i = 0;
        do {
            scores[i] = initialScore - i * 1000;
        } while (++i < 5);

        StartupScreen.saveScores();
    }

    public static void drawEntry(String place, String name, String score, int y)
    {
        String entry = place + ". " + name;
        // The name gets 128 px minus both 5 px margins minus the score's width, and loses one char
        // at a time until it fits.
        int maxWidth = 128 - 5 - 5 - Screen.fonts[1].stringWidth(score);
        while (Screen.fonts[1].stringWidth(entry) > maxWidth) {
            entry = entry.substring(0, entry.length() - 1);
        }
        Screen.drawText(entry, 5, y, Graphics.TOP | Graphics.LEFT);
        Screen.drawText(score, 123, y, Graphics.TOP | Graphics.RIGHT);
    }

}
