/*
 * Plays two-player games. Turns alternate with a turn dialog over each question, and the player
 * with more right answers wins and may alone get the final question. Each player gets a result
 * screen, equal points end in a tie, and playing again resets the game.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TwoPlayerTest {
   static String[] text() {
      return ((MessageScreen) Screen.current).lines;
   }

   @Test
   public void playersTakeTurnsAndMorePointsWin() throws Exception {
      Phone.start();
      Phone.toMenu();
      Phone.play(1);
      // The turn dialog's parent is the question's StartScreen.
      Phone.await(() -> Screen.current.parent instanceof StartScreen);
      assertEquals("Player 1, your turn!", text()[0].trim());
      for (int q = 1; q <= 8; q++) {
         Phone.answer(true);
         assertEquals("Player 2, your turn!", text()[0].trim());
         Phone.answer(false);
      }
      // Only player 1 has 5 right answers: the final question is theirs alone.
      assertTrue(Phone.answer(true));
      // scores[1] and scores[3] hold 9 and 0, matching the right answers of players 1 and 2.
      assertArrayEquals(new int[] {9, 0}, new int[] {GameApp.scores[1], GameApp.scores[3]});
      Phone.await(() -> Screen.current instanceof ResultScreen);
      assertEquals("Player 1", ((ResultScreen) Screen.current).title);
      Phone.key(Phone.SELECT);
      // Player 1's win brings an Intro before player 2's result.
      Phone.await(() -> Screen.current instanceof Intro);
      Phone.key(Phone.SELECT);
      Phone.await(() -> Screen.current instanceof ResultScreen && ((ResultScreen) Screen.current).title.equals("Player 2"));
      Phone.key(Phone.SELECT);
      Phone.await(() -> Screen.current instanceof LevelSelectScreen);
      assertEquals("Player 1 wins!", text()[0].trim());
      Phone.key(Phone.RIGHT);
      assertSame(GameApp.menuScreen, Screen.current);
      // No high-score entry in this mode.
      assertEquals("Alex", HighScoreScreen.names[0]);
   }

   @Test
   public void equalPointsAreATieAndYesPlaysAgain() throws Exception {
      Phone.start();
      Phone.toMenu();
      Phone.play(1);
      for (int turn = 1; turn <= 16; turn++) {
         // No one ever answers right, so no final-question splash comes in 16 turns.
         assertFalse(Phone.answer(false));
      }
      Phone.await(() -> Screen.current instanceof ResultScreen);
      Phone.key(Phone.SELECT);
      Phone.await(() -> Screen.current instanceof ResultScreen && ((ResultScreen) Screen.current).title.equals("Player 2"));
      Phone.key(Phone.SELECT);
      Phone.await(() -> Screen.current instanceof LevelSelectScreen);
      assertEquals("A tie!", text()[0].trim());
      // LEFT answers yes, and a new game starts at stage 1 with gameMode 35.
      Phone.key(Phone.LEFT);
      Phone.await(() -> Screen.current.parent instanceof StartScreen);
      assertEquals(35, GameApp.gameMode);
      assertEquals(1, GameApp.stageCounter);
   }
}
