/*
 * End-of-game screen listing the score, a bonus of 500 per right answer and the new total. state
 * drives the flow: 0 builds the grid, 1 animates it until a key shows a tip, and then advance
 * walks 2 to 6 through high-score entry, optional server upload and a final message. Each step
 * that opens another screen leaves this screen as its parent, so keys returning here resume the
 * chain. Two-player games pass keys to GameApp.handleCommand.
 */
import javax.microedition.lcdui.Graphics;

public class ResultScreen extends MessageScreen
{
	public int state;
	public boolean confirmed;
	public String[] values;

	public ResultScreen(final boolean win)
	{
        super(win ? 55 : 54, 45, 9);
        state = win ? 0 : 2;
        // values[2] stays null, so drawLine draws that row as a rule.
        values = new String[lines.length];
        values[0] = Integer.toString(GameApp.scores[GameApp.currentPlayer * 2]);
        int reward = 500 * GameApp.getRightAnswers();
        values[1] = Integer.toString(reward);
        GameApp.addScore(reward);
        values[3] = Integer.toString(GameApp.scores[GameApp.currentPlayer * 2]);
		super.setKeyAction(3);
	}

    public final int drawLine(int index, int y)
    {
		if (values[index] == null) {
			Screen.graphics.drawLine(5, y+6, 123, y+6);
		} else {
			Screen.drawText(lines[index], 5, y, Graphics.TOP | Graphics.LEFT);
			Screen.drawText(values[index], 123, y, Graphics.TOP | Graphics.RIGHT);
		}
		return 12;
    }

	public final void drawHeader()
	{
		super.drawHeader();
		if (state == 1) GameApp.drawEntityImages();
	}

	public final void dispatchKey(int key)
	{
		if (isCurrent() && state == 1) {
			// Tip 68 is shown only once in single-player, recorded in saved settings; otherwise
			// tip 69 shows.
			int mesId = GameApp.tipShown == 0 && !GameApp.isTwoPlayer() ? 68 : 69;
			if (mesId == 68) { GameApp.tipShown = 1; StartupScreen.saveSettings(); }
			new Intro(mesId, 1).onEnter();
			state = 2;
		} else
        if (GameApp.isTwoPlayer()) {
			if (!isCurrent()) Screen.setScreen(this);
			GameApp.handleCommand(key);
        } else {
			// Key 8 moves state 3 to 4 and 5 to 6; in state 6 it clears ScoreReporter.current so a
			// running report no longer calls back. In other states it returns to the menu.
			switch (key) {
				case 8: {
					if (state == 3) {
						state = 4;
					} else
					if (state == 5) {
						state = 6;
					} else
					if (state == 6) {
						ScoreReporter.current = null;
						state = 6;
					} else {
						Screen.clearParent(GameApp.menuScreen);
						return;
					}
					break;
				}
				case 55: {
					state = 6;
					break;
				}
			}
			advance();
        }
    }

    public final void update()
    {
        if (state == 0) {
            GameApp.initGrid();
            state = 1;
        } else
        if (state == 1) {
            GameApp.tickTimer();
        } else {
			super.update();
        }
        Screen.requestStop();
    }

	/**
	 * Falls through states in one call while nothing needs the user: a score that does not qualify
	 * with no server URL goes 2, 4, 6 and shows the final message. break leaves a new screen open
	 * with this as its parent.
	 */
	public final void advance()
	{
		while (true) {
			if (state == 2) {
                if (HighScoreScreen.qualifies()) {
                    state = 3;
                    break;
                }
                state = 4;
            }
            if (state == 3) {
                confirmed = true;
                HighScoreScreen.insertScore();
                state = 4;
                break;
            }
            if (state == 4) {
				if (GameApp.scoreServerUrl == null) { state = 6; }
				else {
					state = 5;
					Screen.createMessage(GameApp.getString(65), 54).onEnter();
					break;
				}
			}
			if (state == 5) {
				// insertScore has already set confirmed, so after a high score the typed name is
				// reused and entry is not reopened.
				if (!confirmed) {
					confirmed = true;
					Screen.openNameEntry();
					break;
				} else {
					int score = GameApp.scores[GameApp.currentPlayer * 2];
					if (GameApp.bestScore < score) GameApp.bestScore = score;
					String name = TextEntry.text.trim();
					state = 6;
					if (name.length() != 0) {
						HighScoreScreen.newName = name;
						new ProgressScreen().onEnter();
						break;
					}
				}
			}
			if (state == 6) {
				Screen.createMessage(GameApp.getString(57), 52).onEnter();
				Screen.current.parent = GameApp.menuScreen;
				return;
			}
			Screen.clearParent(GameApp.menuScreen);
			return;
		}
		Screen.current.parent = this;
	}

}
