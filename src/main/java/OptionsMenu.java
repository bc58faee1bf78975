public class OptionsMenu extends ListMenu {
  public final void drawHeader() {
    super.drawHeader();
    Screen.drawText(GameApp.getString(31), 64, 33, 17);
  }

  public final void onKey(int i) {
    super.onKey(i);
    // Until tip 68 has been shown, item 4 can't be selected, so the move is repeated to step past
    // it.
    if (GameApp.tipShown == 0 && selected == 4) {
      onKey(i);
    }
  }

  public final int drawLine(int index, int y) {
    Screen.fontId = 1;
    if (index == selected) {
      Screen.graphics.setColor(16777215);
      Screen.drawText(lines[index], 65, y + 1, 17);
      Screen.graphics.setColor(8454016);
    } else {
      // The current topic's item is shown in red when it isn't selected.
      if (index == GameApp.currentTopic - 1) Screen.graphics.setColor(16711680);
      else {
        if (GameApp.tipShown == 0 && index == 4) Screen.graphics.setColor(4227200);
        else Screen.graphics.setColor(16777215);
      }
    }
    super.drawItem(index, y);
    return 16;
  }

  public OptionsMenu() {
    super(30, 2);
  }

  public final void onEnter() {
    super.onEnter();
    selected = (GameApp.currentTopic - 1);
    // Key 56 is passed through the mapCode call in ListMenu.onKey to move the cursor one step,
    // which also skips item 4 if that step lands there.
    onKey(56);
  }

  public final int computeStartY() {
    return 46;
  }
}
