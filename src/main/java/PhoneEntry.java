/**
 * Collects a phone number and sends the friend message to it by SMS. state moves from 0 (editing)
 * to 1 when key 6 is pressed with 12 characters entered. update then swaps in text 75 and sets
 * state 2, and computeStartY sets 3 during the next draw. Only the update after that sends, then
 * opens dialog 76 on success or 77 on failure, so the new text is drawn before sending.
 */
public class PhoneEntry extends MessageScreen {
  public String phone;
  public int state;

  public final void update() {
    if ((state == 0) || (state == 2)) super.update();
    else if (state == 1) {
      lines = GameApp.wordwrap(GameApp.getString(75), 1, 120);
      super.clearKeyAction(6);
      state = 2;
      Screen.requestStop();
    } else if (state == 3) {
      state = 4;
      if (ScoreReporter.sendSms(phone, GameApp.friendMessage))
        Screen.createDialogId(75, 76).onEnter();
      else Screen.createDialogId(75, 77).onEnter();
      Screen.fadeLevel = 0;
    }
  }

  public final void onKey(int i) {
    if (state == 0)
      if ((i < 48) || (i > 57)) {
        if ((i == -8) || (i == -3))
          deleteDigit();
        else super.onKey(i);
      } else if (phone.length() < 12) {
        phone += (char) i;
        super.markDone();
      }
  }

  public final int drawLine(int index, int y) {
    return super.drawItem(index, y);
  }

  public final void dispatchKey(int key) {
    if (key == 6) {
      if ((state == 0) && (phone.length() == 12)) {
        state = 1;
      }
    } else {
      Screen.clearParent(parent);
    }
  }

  public PhoneEntry() {
    super(73, 74, 9);
    super.setKeyAction(6);
    super.setKeyAction(8);
    // deleteDigit keeps this prefix, so ten more digits reach the 12-character limit.
    phone = "+7";
    focusIndex = lines.length;
  }

  public final void deleteDigit() {
    int i = phone.length();
    if (i > 2) {
      phone = phone.substring(0, i - 1);
      super.markDone();
    }
  }

  public final int computeStartY() {
    if (state == 2) state = 3;
    Screen.graphics.setColor(4227200);
    Screen.graphics.fillRect(5, 51, 118, 12);
    Screen.graphics.setColor(16777215);
    String str = phone;
    if (MessageScreen.isBlinkOn()) for (; str.length() < 12; str += '_') ;
    Screen.drawText(str, 5, 51, 20);
    int i = 58 - lines.length * 12;
    if (i < 0) i = 0;
    return 66 + i / 2;
  }
}
