/**
 * Lets the player type a name of up to 8 characters on the phone keypad, multi-tap style, over a
 * particle animation that update advances every 40 ms. The text is static, so all instances share
 * it. The last wrapped line is drawn as the entry field with a blinking cursor.
 */
public class TextEntry extends MessageScreen {
  public static String text;
  public int lastKey;
  public int charIndex;
  public long lastKeyTime;
  public static String[] keyChars;

  static {
    // Each line lists the characters that one digit key cycles through, indexed by that digit.
    keyChars =
        GameApp.splitLines("+-0*/\\[]=><#\n.1?!,@_&~:;\"-()'%$^+-0*/\\[]=><#\nABC2abc\nDEF3def\nGHI4ghi\nJKL5jkl\nMNO6mno\nPQRS7pqrs\nTUV8tuv\nWXYZ9wxyz");
  }

  public final void update() {
    GameApp.spawnEntity();
    Screen.sleep(40);
    Screen.requestStop();
  }

  public final void onKey(int key) {
    int i;
    if ((key < 49) || (key > 57)) {
      if (key == 48) {
        deleteLast();
      }
    } else {
      i = key - 48;
      long previousTime = lastKeyTime;
      lastKeyTime = System.currentTimeMillis();
      // Pressing the same key within a second replaces the last character with the next one on
      // that key: 2 then 2 gives A, then B.
      if ((lastKey == i) && (lastKeyTime - previousTime <= 1000L)) {
        charIndex = ((charIndex + 1) % keyChars[i].length());
        deleteLast();
        TextEntry.text += keyChars[i].charAt(charIndex);
      } else {
        // The 8-character limit applies to new characters only, since cycling keeps the length.
        if (TextEntry.text.length() >= 8) {
          return;
        }
        charIndex = 0;
        TextEntry.text += keyChars[i].charAt(charIndex);
      }
      lastKey = i;
    }
  }

  public final int drawLine(int index, int y) {
    if (index < lines.length - 1) {
      return super.drawLine(index, y);
    }
    GameApp.drawSprites();
    Screen.graphics.setColor(4227200);
    Screen.graphics.fillRect(5, y, 118, 12);
    Screen.graphics.setColor(16777215);
    Screen.drawText(text, 5, y, 20);
    index = Screen.fontWidth(Screen.fontId, text) + 5 + 1;
    if (MessageScreen.isBlinkOn()) Screen.graphics.fillRect(index, y, 1, 12);
    Screen.graphics.setColor(4487167);
    return 12;
  }

  public final void dispatchKey(int i) {
    if ((i == 3) && (super.isCurrent()) && (text.length() == 0)) return;
    super.dispatchKey(i);
  }

  public TextEntry(String text) {
    super(66, 67, 9);
    if (text == null) text = GameApp.getString(46);
    TextEntry.text = text.trim();
    super.setKeyAction(3);
    super.setKeyAction(8);
    GameApp.initParticles();
  }

  public static void deleteLast() {
    int i = text.length();
    if (i < 2) text = "";
    else text = text.substring(0, i - 1);
  }
}
