/*
 * Checks the in-game pause menu that RIGHT opens on a question. It also checks that hiding the
 * canvas pauses the game and ends the running answer timer.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {
   /** Main menu: Play, One player, then OK on the rules: the first question. */
   static void firstQuestion() throws Exception {
      // Unlike Phone.play, this waits until the StartScreen is current, so the next key reaches
      // the question.
      Phone.key(Phone.SELECT);
      Phone.await(() -> Screen.current instanceof ListMenu && Screen.current != GameApp.menuScreen);
      Phone.key(Phone.SELECT);
      Phone.await(() -> Screen.current instanceof Intro);
      Phone.key(Phone.SELECT);
      Phone.await(() -> Screen.current instanceof StartScreen);
   }

   @Test
   public void inGameMenuContinuesAndQuits() throws Exception {
      Phone.start();
      Phone.toMenu();
      firstQuestion();
      Screen question = Screen.current;
      Phone.key(Phone.RIGHT);
      assertSame(GameApp.pauseScreen, Screen.current);
      Phone.key(Phone.SELECT);
      assertSame(question, Screen.current);
      // UP then SELECT in the pause menu opens the quit dialog.
      Phone.key(Phone.RIGHT, Phone.UP, Phone.SELECT);
      Phone.await(() -> Screen.current instanceof LevelSelectScreen);
      // RIGHT on the dialog returns to the pause menu, whose cursor stays on the item UP reached.
      // So SELECT asks again, and LEFT then leads to the main menu.
      Phone.key(Phone.RIGHT);
      assertSame(GameApp.pauseScreen, Screen.current);
      Phone.key(Phone.SELECT);
      Phone.await(() -> Screen.current instanceof LevelSelectScreen);
      Phone.key(Phone.LEFT);
      assertSame(GameApp.menuScreen, Screen.current);
   }

   @Test
   public void hidingTheGameStopsTheQuestionTimer() throws Exception {
      Phone.start();
      Phone.toMenu();
      firstQuestion();
      Phone.key(Phone.SELECT);
      ChoiceScreen choice = GameApp.currentQuestion.answers;
      // startTime > 0 shows the answer timer is running before the canvas is hidden.
      Phone.await(() -> choice.startTime > 0);
      GameApp.canvas.hideNotify();
      assertTrue(GameApp.paused);
      GameApp.canvas.showNotify();
      assertFalse(GameApp.paused);
      // Phase 1 with 100 points is what GameTest expects once 15 s have run. So after hiding, the
      // question ends at the lowest points instead of keeping its time.
      assertEquals(1, choice.phase);
      assertEquals(100, choice.timeLeft);
   }
}
