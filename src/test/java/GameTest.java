/*
 * Plays one-player games through the Phone helper and checks the scoring and final-question rules.
 * It then calls single game routines directly: the star effect's drawing, text with characters the
 * font lacks, the question timer's fall in points, and the page shuffle that sets aside pages that
 * don't fit.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameTest {
   @Test
   public void nineRightAnswersWinBehindTheFinalSplash() throws Exception {
      Phone.start();
      Phone.toMenu();
      Phone.play(0);
      int splashes = 0;
      // Phone.answer returns true only when it had to pass a SplashScreen, and here that must
      // happen before question 9 and no other.
      for (int q = 1; q <= 9; q++) {
         assertEquals(q, GameApp.stageCounter);
         if (Phone.answer(true)) {
            splashes++;
            assertEquals(9, q);
         }
         // getRightAnswers must grow by one with each right answer.
         assertEquals(q, GameApp.getRightAnswers());
      }
      assertEquals(1, splashes);
      Phone.await(() -> Screen.current instanceof ResultScreen);
      ResultScreen result = (ResultScreen) Screen.current;
      assertEquals(GameApp.getString(55), result.title);
      // 4500 points for nine right answers, and 2000 for four in the next test, both fit 500
      // points per right answer. values[3] is expected to be values[0] plus these points.
      assertEquals("4500", result.values[1]);
      assertEquals(Integer.parseInt(result.values[0]) + 4500, Integer.parseInt(result.values[3]));
      // The win's effect, then tip 68 once, which opens topic 5.
      Phone.key(Phone.SELECT);
      Phone.await(() -> Screen.current instanceof Intro);
      assertEquals(1, GameApp.tipShown);
   }

   @Test
   public void fourRightAnswersSkipTheNinthQuestionAndLose() throws Exception {
      Phone.start();
      Phone.toMenu();
      Phone.play(0);
      // With only four right answers after eight questions, the ninth question is never asked and
      // no splash comes.
      for (int q = 1; q <= 8; q++) {
         assertFalse(Phone.answer(q <= 4));
      }
      Phone.await(() -> Screen.current instanceof ResultScreen);
      ResultScreen result = (ResultScreen) Screen.current;
      assertEquals(GameApp.getString(54), result.title);
      assertEquals("2000", result.values[1]);
   }

   @Test
   public void theStarEffectsLastFrameDraws() throws Exception {
      Phone.start();
      Phone.toMenu();
      GameApp.initSpiral();
      // entityIndex is set to -1 before drawing. Drawing into a 128 by 160 image passes if nothing
      // throws.
      GameApp.entityIndex = -1;
      Screen.graphics = Image.createImage(128, 160).getGraphics();
      try {
         GameApp.drawEntities();
      } finally {
         // Screen.graphics is cleared even on failure, so later tests don't draw into this image.
         Screen.graphics = null;
      }
   }

   @Test
   public void charactersTheFontLacksAreSkipped() throws Exception {
      Phone.start();
      Phone.toMenu();
      // A typographic dash and quote in a question: the bitmap font has neither.
      Screen.fonts[1].drawString(Image.createImage(128, 160).getGraphics(), "Yes \u2014 it\u2019s", 0, 0, 20);
   }

   @Test
   public void pointsFallFromTheFactorTimesAThousandToAHundredIn15Seconds() throws Exception {
      Phone.start();
      Phone.toMenu();
      GameApp.pointsFactor = 2;
      ChoiceScreen choice = new ChoiceScreen(new String[] {"right", "wrong"}, "?");
      choice.reset();
      // A factor of 2 starts the points at 2 × 1000 = 2000.
      assertEquals(2000, choice.timeLeft);
      // 7500 ms is half of 15 s. A linear fall from 2000 to 100 gives 2000 − 1900 / 2 = 1050,
      // checked to within 2 to allow for timing.
      choice.startTime = System.currentTimeMillis() - 7500;
      choice.updateTimer();
      assertEquals(1050, choice.timeLeft, 2);
      assertEquals(29, choice.barWidth);
      choice.startTime = System.currentTimeMillis() - 15000;
      choice.updateTimer();
      // At 15 s the points stop at the floor of 100, and the timer is in phase 1.
      assertEquals(100, choice.timeLeft);
      assertEquals(1, choice.phase);
   }

   @Test
   public void pagesThatDoNotFitAreCountedAsUsed() throws Exception {
      Phone.start();
      Phone.toMenu();
      GameApp.pointsFactors = new byte[] {1, 1, 1};
      // Each page is a question line followed by its answers, and only the second page has five
      // answers.
      GameApp.pageTexts = new String[] {"Fits?\na\nb\nc\nd", "Five answers?\na\nb\nc\nd\ne", "Fits too?\na\nb"};
      GameApp.shuffleStrings();
      assertEquals(0, GameApp.shuffleIndex);
      // The page that doesn't fit is nulled and its index is placed first in the order, with
      // shuffleIndex left at 0.
      assertEquals(1, GameApp.shuffleOrder[0]);
      assertNull(GameApp.pageTexts[1]);
      assertNotNull(GameApp.pageTexts[0]);
      assertNotNull(GameApp.pageTexts[2]);
      // Past page 127 the order's bytes are negative.
      GameApp.pointsFactors = new byte[200];
      GameApp.pageTexts = new String[200];
      Arrays.fill(GameApp.pageTexts, "Fits?\na");
      GameApp.pageTexts[150] = null;
      GameApp.shuffleStrings();
      // Index 150 is stored in a byte as 150 − 256 = −106, so masking with 255 reads it back as
      // 150.
      assertEquals(150, GameApp.shuffleOrder[0] & 255);
   }
}
