/*
 * Checks the startup sound question and what the main menu holds. LEFT answers yes and RIGHT
 * answers no, JAD lines change the item ids, and RIGHT on the main menu ends the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
   static int[] mainItems() {
      return ((ListMenu) GameApp.menuScreen).itemIds;
   }

   @Test
   public void yesTurnsSoundOnAndShowsTheMainMenu() throws Exception {
      Phone.start("G4RT-Friend: Play this quiz");
      // The ad record of stubs/pub.dat is on the classpath: more games (72) shows.
      assertEquals(GameApp.getString(40), ((MessageScreen) Screen.current).lines[0]);
      Phone.toMenu();
      assertEquals(1, GameApp.soundOn);
      // With the ad record present, the list gains ids 72 and 73 after the five items of the short
      // menu.
      assertArrayEquals(new int[] {15, 18, 19, 16, 17, 72, 73}, mainItems());
      assertEquals("Play", ((ListMenu) Screen.current).lines[0]);
   }

   @Test
   public void noTurnsSoundOffAndWithoutSettingsTheMenuIsShort() throws Exception {
      Phone.start("G4RT-More: 0");
      Phone.key(Phone.RIGHT);
      Phone.await(() -> Screen.current == GameApp.menuScreen);
      assertEquals(0, GameApp.soundOn);
      assertArrayEquals(new int[] {15, 18, 19, 16, 17}, mainItems());
   }

   @Test
   public void exitDestroysTheMidlet() throws Exception {
      Phone.start();
      Phone.toMenu();
      Phone.key(Phone.RIGHT);
      // GameApp.midlet becomes null once the MIDlet has been destroyed.
      Phone.await(() -> GameApp.midlet == null);
      // Clearing the current screen is what ends the game loop.
      assertNull(Screen.current);
   }
}
