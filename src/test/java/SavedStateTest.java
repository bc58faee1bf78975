/*
 * Checks the settings record written by saveSettings. Shuffle order, position, best score, tip
 * flag and sound are read back at restart. A new order is dealt only near the end of the old one,
 * and an unusable record falls back to defaults.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SavedStateTest {
   @Test
   public void settingsOrderAndPositionAreReadBackAfterARestart() throws Exception {
      Phone.start();
      Phone.toMenu();
      Phone.play(0);
      Phone.answer(true);
      Phone.answer(false);
      // A copy is taken so the comparison is by contents, not against an array the restart may
      // change.
      byte[] order = GameApp.shuffleOrder.clone();
      int position = GameApp.shuffleIndex;
      GameApp.bestScore = 1234;
      GameApp.tipShown = 1;
      StartupScreen.saveSettings();
      Phone.restart();
      assertArrayEquals(order, GameApp.shuffleOrder);
      // The start takes the next question of the same order.
      assertEquals(position + 1, GameApp.shuffleIndex);
      assertEquals(1234, GameApp.bestScore);
      assertEquals(1, GameApp.tipShown);
      // soundOn 1 comes from answering the sound question with LEFT in toMenu.
      assertEquals(1, GameApp.soundOn);
   }

   @Test
   public void aNewOrderComesOnlyWhenFewerThanNineQuestionsRemain() throws Exception {
      Phone.start();
      Phone.toMenu();
      byte[] order = GameApp.shuffleOrder;
      // Ten questions are left before play, and the start keeps this order.
      GameApp.shuffleIndex = GameApp.pointsFactors.length - 10;
      Phone.play(0);
      assertSame(order, GameApp.shuffleOrder);
      Phone.key(Phone.RIGHT, Phone.UP, Phone.SELECT);
      Phone.await(() -> Screen.current instanceof LevelSelectScreen);
      Phone.key(Phone.LEFT);
      // One more question used leaves too few, so the next play deals a new array and starts it at
      // 0.
      GameApp.shuffleIndex++;
      Phone.play(0);
      assertNotSame(order, GameApp.shuffleOrder);
      assertEquals(0, GameApp.shuffleIndex);
   }

   @Test
   public void aStartAfterTheLastQuestionOfTheOrderReachesTheMenu() throws Exception {
      Phone.start();
      Phone.toMenu();
      GameApp.shuffleIndex = GameApp.pointsFactors.length - 1;
      StartupScreen.saveSettings();
      // Restarting at the order's last index must still reach the menu, or toMenu times out after
      // 20 s.
      Phone.restart();
      Phone.toMenu();
   }

   @Test
   public void aBrokenSettingsRecordFallsBackToDefaults() throws Exception {
      Phone.start();
      Phone.toMenu();
      // Topic byte 0: the record is not usable.
      ScoreReporter.saveRecord(new byte[] {3, 0, 0, 0, 0, 0, 0, 4, 0, 2, 0}, "set");
      Phone.restart();
      assertEquals(1, GameApp.currentTopic);
      assertEquals(0, GameApp.bestScore);
      assertEquals(0, GameApp.shuffleIndex);
      // So is a record too short to hold the topic.
      ScoreReporter.saveRecord(new byte[] {3, 0, 0}, "set");
      Phone.restart();
      assertEquals(1, GameApp.currentTopic);
   }
}
