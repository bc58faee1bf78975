/*
 * Checks the friend entry screen that a G4RT-Friend line in the JAD adds to the main menu. A
 * complete number sends that line's text as an SMS and then shows a message. A number that is not
 * complete sends nothing.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class FriendTest {
   /**
    * Phone.start writes the G4RT-Friend line into the JAD. The entry screen is the item that UP
    * reaches from the main menu's starting cursor.
    */
   static PhoneEntry openEntry() throws Exception {
      Phone.start("G4RT-Friend: Play this quiz");
      Phone.toMenu();
      Phone.key(Phone.UP, Phone.SELECT);
      Phone.await(() -> Screen.current instanceof PhoneEntry);
      return (PhoneEntry) Screen.current;
   }

   @Test
   public void aFullNumberGetsTheFriendText() throws Exception {
      PhoneEntry entry = openEntry();
      ByteArrayOutputStream out = Phone.output();
      // The expected number has ten digits after the +7 prefix, although more digits than that are
      // typed after the -8.
      Phone.key('9', '9', '9', '1', '2', '3', '4', '5', '6', '0', -8, '7', '8');
      assertEquals("+79991234567", entry.phone);
      Phone.key(Phone.LEFT);
      Phone.await(() -> Screen.current instanceof MessageScreen && Arrays.equals(GameApp.wordwrap(GameApp.getString(76), 1, 120), ((MessageScreen) Screen.current).lines));
      assertTrue(out.toString().contains("SMS to sms://+79991234567: Play this quiz\n"));
      Phone.key(Phone.SELECT);
      assertSame(GameApp.menuScreen, Screen.current);
   }

   @Test
   public void aNumberThatIsNotFullSendsNothing() throws Exception {
      PhoneEntry entry = openEntry();
      ByteArrayOutputStream out = Phone.output();
      Phone.key('1', '2', -8, -8, -8);
      // Three -8 presses after two digits are expected to leave only the +7 prefix.
      assertEquals("+7", entry.phone);
      Phone.key('5', Phone.LEFT);
      // The pause gives a send time to happen. State 0 and no SMS line then show that the short
      // number was refused.
      Thread.sleep(500);
      assertEquals(0, entry.state);
      assertFalse(out.toString().contains("SMS to"));
   }
}
