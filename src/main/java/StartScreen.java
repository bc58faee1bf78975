/**
 * Shows a stage title and question over an intro animation, then opens a ChoiceScreen with the
 * answers. The static startState runs 0 (not started), 1 (animating while tickTimer returns true)
 * and 2 (done). drawHeader starts the animation and update ends it, while key 3 skips straight to
 * state 2 and the answers.
 */
public class StartScreen extends MessageScreen {
  public static int startState;
  public ChoiceScreen answers;

  public final void drawHeader() {
    flags = 0;
    super.drawHeader();
    Screen.graphics.drawImage(GameApp.loadImage(2), 0, 32, 20);
    ChoiceScreen.drawDigits(42);
    if (startState == 0) {
      if (GameApp.startMode == 1) {
        startState = 2;
        return;
      }
      if (GameApp.startMode == 2) GameApp.resumeGame();
      else GameApp.initSpiral();
    }
    if (startState < 2) {
      GameApp.drawEntities();
      startState = 1;
    }
  }

  public final void update() {
    if ((startState == 0) || (startState >= 2)) super.update();
    else {
      if (GameApp.tickTimer()) {
        Screen.requestStop();
        GameApp.playTrack(24);
        return;
      }
      startState = 2;
    }
  }

  public final void dispatchKey(int i) {
    if ((i == 3) && (super.isCurrent())) {
      startState = 2;
      answers.onEnter();
    } else super.dispatchKey(i);
  }

  public StartScreen(String text) {
    super(7);
    if (GameApp.stageCounter == 8) title = GameApp.getString(61);
    else if (GameApp.stageCounter == 9) title = GameApp.getString(62);
    else title = GameApp.getString(63) + GameApp.stageCounter;
    // The text must hold a newline, with the question before it and the answer lines after it.
    // Without one, substring(0, -1) throws.
    int i = text.indexOf('\n');
    lines = GameApp.wordwrap(text.substring(0, i), 1, 124);
    super.setKeyAction(3);
    super.setKeyAction(9);
    text = text.substring(i + 1);
    answers = new ChoiceScreen(GameApp.splitLines(text), title);
  }

  public final void setClipForText() {
    Screen.graphics.setClip(0, 52, 128, 76);
  }

  public final void reset() {
    answers.reset();
    startState = 0;
    scrollIndex = 0;
  }

  public final int computeStartY() {
    // Centres 12-pixel lines in 76 pixels below y 52, the band setClipForText uses.
    int i = 76 - lines.length * 12;
    if (i < 0) i = 0;
    return 52 + i / 2;
  }
}
