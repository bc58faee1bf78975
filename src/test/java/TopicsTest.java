/*
 * Checks the topic list opened from the main menu's second item. A chosen topic is loaded and
 * still loaded after a restart. Topic five stays locked until the tip has been shown, and an
 * unreadable pack leaves the loaded topic in place.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TopicsTest {
   static void openTopics(int... keys) throws Exception {
      Phone.key(keys);
      Phone.key(Phone.SELECT);
      Phone.await(() -> Screen.current instanceof OptionsMenu);
   }

   /**
    * True when the current screen is a MessageScreen whose first line is string id.
    */
   static boolean dialog(int id) {
      return Screen.current instanceof MessageScreen && GameApp.getString(id).equals(((MessageScreen) Screen.current).lines[0]);
   }

   @Test
   public void anotherTopicLoadsInTheBackgroundAndIsKept() throws Exception {
      Phone.start();
      Phone.toMenu();
      openTopics(Phone.DOWN);
      // The cursor starts one below the loaded topic.
      assertEquals(1, ((OptionsMenu) Screen.current).selected);
      Phone.key(Phone.SELECT);
      Phone.await(() -> dialog(59));
      assertSame(GameApp.menuScreen, Screen.current.parent);
      assertEquals(2, GameApp.currentTopic);
      // A newly loaded topic is expected to reset shuffleIndex to -1.
      assertEquals(-1, GameApp.shuffleIndex);
      Phone.key(Phone.SELECT);
      // The main menu keeps its cursor on Topics.
      openTopics();
      // The loaded topic shows the dialog at once, with no loader.
      Phone.key(Phone.UP, Phone.SELECT);
      assertTrue(dialog(59));
      Phone.restart();
      assertEquals(2, GameApp.currentTopic);
      assertEquals("What is H2O?", GameApp.pageTexts[0].substring(0, 12));
   }

   @Test
   public void topicFiveIsLockedUntilTheTipAndTheListWraps() throws Exception {
      Phone.start();
      Phone.toMenu();
      openTopics(Phone.DOWN);
      OptionsMenu list = (OptionsMenu) Screen.current;
      Phone.key(Phone.UP, Phone.UP);
      // From 1, two UP presses give 0 then 3, because index 4 is skipped while topic five is
      // locked. DOWN from 3 then wraps to 0.
      assertEquals(3, list.selected);
      Phone.key(Phone.DOWN);
      assertEquals(0, list.selected);
      GameApp.tipShown = 1;
      Phone.key(Phone.UP);
      // With tipShown set, UP from 0 reaches index 4, topic five.
      assertEquals(4, list.selected);
      Phone.key(Phone.DOWN);
      assertEquals(0, list.selected);
   }

   @Test
   public void aPackThatCannotBeReadShowsTheFailure() throws Exception {
      Phone.start();
      Phone.toMenu();
      DataLoader loader = new DataLoader(6);
      loader.onEnter();
      // Topic 6 is expected to fail: the loader's topic turns -1 and currentTopic stays 1.
      Phone.await(() -> loader.topic == -1);
      assertEquals(1, GameApp.currentTopic);
   }
}
