/*
 * Opens help as the fifth main-menu item, scrolls it and leaves it with RIGHT.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest {
   @Test
   public void helpScrollsAndGoesBack() throws Exception {
      Phone.start();
      Phone.toMenu();
      Phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
      Phone.await(() -> Screen.current == GameApp.helpScreen);
      MessageScreen help = (MessageScreen) Screen.current;
      assertEquals("HOW TO PLAY", help.lines[0].trim());
      // A scroll key is taken once the moved text has been drawn.
      for (int key : new int[] {Phone.DOWN, Phone.DOWN, Phone.UP}) {
         // flags != 0 is the sign this test waits on that the screen has drawn. Two DOWN presses
         // and one UP leave scrollIndex at 1.
         Phone.await(() -> help.flags != 0);
         Phone.key(key);
      }
      assertEquals(1, help.scrollIndex);
      Phone.key(Phone.RIGHT);
      assertSame(GameApp.menuScreen, Screen.current);
   }
}
