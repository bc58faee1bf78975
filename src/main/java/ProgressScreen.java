/**
 * Shows a bar while the score is submitted. The first update only sets the fade level, the second
 * starts ScoreReporter, and each update advances progress up to 98.
 */
public class ProgressScreen extends Screen {
  public int progress;

  public final void update() {
    if (progress == 0) Screen.fadeLevel = 0;
    else {
      if (progress == 1) ScoreReporter.start(HighScoreScreen.newName, GameApp.bestScore);
      super.update();
    }
    if (progress < 98) progress += 1;
    Screen.requestStop();
  }

  public final void dispatchKey(int i) {
    super.dispatchKey(i);
    if (super.isCurrent()) Screen.setScreen(null);
  }

  public ProgressScreen() {
    super(6);
    super.setKeyAction(8);
  }

  public final void drawContent() {
    MessageScreen.drawBackground();
    Screen.graphics.drawImage(GameApp.loadImage(5), 32, 80, 20);
    Screen.graphics.setColor(0);
    // The black part covers what is not done: progress 50 leaves 29 of 58 pixels dark.
    int i = 58 * progress / 100;
    Screen.graphics.fillRect(35 + i, 83, 58 - i, 6);
    Screen.graphics.setColor(720381);
    Screen.fontId = 1;
    Screen.drawText(GameApp.getString(58), 64, 78, 33);
  }
}
