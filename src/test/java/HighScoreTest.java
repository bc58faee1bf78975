/*
 * Checks the local high-score table. A lost game with four right answers earns a place, the name
 * entry edits the name by multi-tap, and the table is read back after a restart. A second test
 * calls qualifies and insertScore directly on the five default entries.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HighScoreTest {
   @Test
   public void aBeatenEntryAsksForANameAndTheTableKeepsIt() throws Exception {
      Phone.start();
      Phone.toMenu();
      Phone.play(0);
      for (int q = 1; q <= 8; q++) {
         Phone.answer(q <= 4);
      }
      Phone.await(() -> Screen.current instanceof ResultScreen);
      // SELECT on the result opens the name entry, because 2000 points are enough for a place in
      // the table.
      Phone.key(Phone.SELECT);
      Phone.await(() -> Screen.current instanceof TextEntry);
      TextEntry entry = (TextEntry) Screen.current;
      assertEquals("Player", TextEntry.text);
      for (int i = 0; i < 6; i++) {
         // Six presses of 0 against the six letters of Player leave the empty name that the next
         // check needs.
         Phone.key('0');
      }
      // An empty name can't be confirmed.
      Phone.key(Phone.SELECT);
      assertSame(entry, Screen.current);
      // Multi-tap: 2 twice within a second is B, then after a pause 2 is A again; 9 is W.
      Phone.key('2', '2');
      Thread.sleep(1100);
      Phone.key('2', '9');
      assertEquals("BAW", TextEntry.text);
      // The stored name BA shows that this 0 took away the W before the name was confirmed.
      Phone.key('0', Phone.SELECT);
      Phone.await(() -> Screen.current instanceof HighScoreScreen);
      int row = HighScoreScreen.newIndex;
      assertEquals("BA", HighScoreScreen.names[row]);
      // The new row holds GameApp.scores[0], the player's score.
      assertEquals(GameApp.scores[0], HighScoreScreen.scores[row]);
      Phone.key(Phone.LEFT);
      Phone.await(() -> Screen.current instanceof LevelSelectScreen);
      assertEquals(GameApp.getString(57), ((MessageScreen) Screen.current).lines[0]);
      Phone.key(Phone.RIGHT);
      assertSame(GameApp.menuScreen, Screen.current);
      // restart keeps the record stores, so the row must come back from saved data.
      Phone.restart();
      Phone.toMenu();
      Phone.key(Phone.DOWN, Phone.DOWN, Phone.SELECT);
      Phone.await(() -> Screen.current instanceof HighScoreScreen);
      assertEquals("BA", ((HighScoreScreen) Screen.current).lines[row]);
   }

   @Test
   public void aScoreGoesInAboveTheFirstLowerEntry() throws Exception {
      Phone.start();
      Phone.toMenu();
      GameApp.scores = new int[] {3500, 0};
      assertTrue(HighScoreScreen.qualifies());
      // 3500 beats the third default score, 3000, so the new row is index 2.
      assertEquals(2, HighScoreScreen.newIndex);
      // A blank name leaves the table as it was.
      TextEntry.text = " ";
      HighScoreScreen.insertScore();
      assertArrayEquals(new String[] {"Alex", "Mira", "Toby", "Lena", "Oscar"}, HighScoreScreen.names);
      TextEntry.text = " Zed ";
      HighScoreScreen.insertScore();
      // The name is stored trimmed, and the last entry, Oscar, drops out.
      assertArrayEquals(new String[] {"Alex", "Mira", "Zed", "Toby", "Lena"}, HighScoreScreen.names);
      assertArrayEquals(new int[] {5000, 4000, 3500, 3000, 2000}, HighScoreScreen.scores);
      GameApp.scores = new int[] {1000, 0};
      // 1000 is below the lowest remaining score, 2000, so it no longer qualifies.
      assertFalse(HighScoreScreen.qualifies());
   }
}
