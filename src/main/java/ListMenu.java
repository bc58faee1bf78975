/**
 * Shows a menu built from a table of string ids, with a highlight bar that eases toward the
 * selected line. drawLine passes the selected line's y and width to updateHighlight, which keeps
 * them in shared static fields. computeStartY draws the bar from those fields and centres the
 * 13-pixel lines. dispatchKey turns the select key into the chosen item's id.
 */
public class ListMenu extends MessageScreen {
  public int selected;
  public int[] itemIds;
  public static int highlightY;
  public static int scrollOffset;

  public void drawHeader() {
    flags = 8;
    super.drawHeader();
  }

  public void onKey(int i) {
    i = GameApp.mapCode(i);
    if (i == -1) {
      // Moving up from the first item wraps to the last, and moving down from the last wraps to 0.
      // Other codes change nothing and skip markDone.
      if (selected == 0) selected = lines.length;
      selected -= 1;
    } else if (i == -2) {
      selected += 1;
      if (selected == lines.length) selected = 0;
    } else {
      return;
    }
    super.markDone();
  }

  public static int halfStep(int i) {
    if (i == 0) return 0;
    Screen.requestStop();
    // Moves half the distance, rounding away from zero, so it always lands: a gap of 5 closes by
    // 3, a gap of 1 by 1, and a gap of 20 closes by 10, 5, 3, 1, 1.
    return i - i / 2;
  }

  public int drawLine(int index, int y) {
    int i = 0;
    // Items 20 and 21 are toggles. A check box is drawn after the label, and a tick is added when
    // sound or music is on.
    if ((itemIds[index] == 20) || (itemIds[index] == 21)) {
      i = Screen.fontWidth(Screen.fontId, lines[index]);
      Screen.graphics.setColor(16776960);
      Screen.graphics.fillRect(34 + i + 1, y + 8 - 5, 10, 10);
      Screen.graphics.setColor(8959311);
      Screen.graphics.fillRect(34 + i + 2, y + 1 + 8 - 5, 8, 8);
      if (((itemIds[index] == 20) && (GameApp.soundOn != 0))
          || ((itemIds[index] == 21) && (GameApp.music != 0))) {
        GameApp.drawSpriteFrame(Screen.graphics, 20, 34 + i + 1 + 5, y + 8);
      }
      Screen.resetClip();
      i += 12;
    }
    if (index == selected) {
      if (i == 0) i = Screen.fontWidth(Screen.fontId, lines[index]);
      updateHighlight(y, i + 8);
      Screen.graphics.setColor(16777164);
    } else {
      Screen.graphics.setColor(16777164);
    }
    Screen.drawText(lines[index], 34, y + 3, 20);
    return 13;
  }

  public final void dispatchKey(int key) {
    if (key == 0) key = itemIds[selected];
    super.dispatchKey(key);
  }

  public ListMenu(int titleId, int menuId) {
    super(5);
    heightOffset = 102;
    title = GameApp.getString(titleId);
    itemIds = GameApp.menuItems[menuId];
    lines = new String[itemIds.length];
    for (int k = 0; k < itemIds.length; k++) lines[k] = GameApp.getString(itemIds[k]);
    super.setKeyAction(0);
    if (menuId == 0) super.setKeyAction(10);
    else super.setKeyAction(8);
  }

  public final void setClipForText() {
    Screen.graphics.setClip(0, 32, 128, 96);
  }

  public static void updateHighlight(int cursorY, int itemWidth) {
    // A y of 0 means no bar yet, so the first call places it without easing.
    if (highlightY == 0) highlightY = cursorY;
    highlightY += halfStep(cursorY - highlightY);
    scrollOffset += halfStep(itemWidth - scrollOffset);
  }

  public void onEnter() {
    selected = 0;
    super.onEnter();
  }

  public int computeStartY() {
    if (highlightY > 0) {
      Screen.drawSideBorder(26);
      GameApp.drawSpriteFrame(Screen.graphics, 13, 29, highlightY);
      GameApp.drawTiled(Screen.graphics, 12, 30, highlightY, 31 + scrollOffset, highlightY + 16);
      GameApp.drawSpriteFrame(Screen.graphics, 14, 30 + scrollOffset, highlightY);
      Screen.resetClip();
    }
    // Centres 13-pixel lines in 96 pixels below y 32, the same band setClipForText clips to.
    int i = 96 - lines.length * 13;
    if (i < 0) i = 0;
    return 32 + i / 2;
  }
}
