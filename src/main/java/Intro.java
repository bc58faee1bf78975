/**
 * Shows a wrapped message over an entity animation that runs in phases. Phase 2 places entities at
 * random. Phase 1 advances entityIndex by 2 every 50 ms until it passes 30, while drawHeader draws
 * them. Phase 0 hands updates to MessageScreen. The last line is the focused one and blinks red.
 */
public class Intro extends MessageScreen {
  public int phase;
  public int mode;

  public final void drawHeader() {
    if (phase == 1) GameApp.drawEntityImages();
  }

  public final void update() {
    if (phase != 0) {
      if (phase == 2) {
        GameApp.initRandomPositions();
        phase = 1;
      } else {
        GameApp.entityIndex += 2;
        if (GameApp.entityIndex > 30) phase = 0;
        else Screen.sleep(50);
      }
    } else super.update();
    Screen.requestStop();
  }

  public final int drawLine(int index, int y) {
    Screen.fontId = 2;
    if ((index == focusIndex) && (MessageScreen.isBlinkOn()))
      Screen.graphics.setColor(16711680);
    else if (index == focusIndex + 1) Screen.graphics.setColor(16777215);
    super.drawItem(index, y);
    return 20;
  }

  public final void dispatchKey(int i) {
    // Only key 3 is handled: mode 0 moves to the next turn, and other modes forward it as key 4.
    if (i == 3)
      if (mode == 0) GameApp.nextTurn();
      else super.dispatchKey(4);
  }

  public Intro(int textId, int mode) {
    super(8);
    lines = GameApp.wordwrap(GameApp.getString(textId), 2, 120);
    this.mode = mode;
    super.setKeyAction(3);
    phase = 2;
    focusIndex = (lines.length - 1);
  }

  public final int computeStartY() {
    int i = 76 - lines.length * 20;
    if (i < 0) i = 0;
    return 48 + i / 2;
  }
}
