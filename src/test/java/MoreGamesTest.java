/*
 * Opens the more-games ad from the main menu and checks the view and action counters kept in the
 * Code record. It does this both with and without a G4RT-Net line.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class MoreGamesTest {
   /** The ad's views and actions as saved in the "Code" record. */
   static long[] counters() throws Exception {
      DataInputStream in = StartupScreen.openRecord("Code");
      // The long and the string stored ahead of the counters are read and discarded.
      in.readLong();
      in.readUTF();
      return new long[] {in.readLong(), in.readLong()};
   }

   static ImageScreen openAd() throws Exception {
      Phone.toMenu();
      assertEquals("More games", ((ListMenu) GameApp.menuScreen).lines[5]);
      Phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
      Phone.await(() -> Screen.current instanceof ImageScreen);
      return (ImageScreen) Screen.current;
   }

   @Test
   public void theAdIsCountedAndItsNoteSendsItsSms() throws Exception {
      Phone.start("G4RT-Net: http://localhost:9/");
      ImageScreen ad = openAd();
      assertEquals("More games", ad.title);
      assertEquals(48, ad.image.getWidth());
      // Opening the ad once counts one view and no action.
      assertArrayEquals(new long[] {1, 0}, counters());
      assertEquals("Get", GameApp.getString(ad.keyActions[0]));
      ByteArrayOutputStream out = Phone.output();
      Phone.key(Phone.LEFT);
      Phone.await(() -> Screen.current == GameApp.menuScreen);
      // LEFT runs the Get action: an SMS line appears on the captured output and the action
      // counter becomes 1.
      assertTrue(out.toString().contains("SMS to sms://5555: PUZZLE\n"));
      assertArrayEquals(new long[] {1, 1}, counters());
   }

   @Test
   public void withoutTheScoreServerTheAdHasNoAction() throws Exception {
      Phone.start();
      ImageScreen ad = openAd();
      // Without a G4RT-Net line the first key has no action (-1), and RIGHT only returns to the
      // menu.
      assertEquals(-1, ad.keyActions[0]);
      Phone.key(Phone.RIGHT);
      assertSame(GameApp.menuScreen, Screen.current);
   }
}
