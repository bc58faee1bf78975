/*
 * Drives the settings list, the fourth main-menu item. It checks the sound toggle and the
 * score-table reset, each across a restart. It also checks the credits' faster scroll and that
 * they end by themselves, and the about screen's version.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SettingsTest {
   static ListMenu openSettings() throws Exception {
      Phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
      Phone.await(() -> Screen.current == GameApp.settingsScreen);
      return (ListMenu) Screen.current;
   }

   @Test
   public void soundToggleIsSavedAndReadAtTheNextStart() throws Exception {
      Phone.start();
      Phone.toMenu();
      openSettings();
      // SELECT on the first item switches sound off from the on state that the toMenu answer set.
      Phone.key(Phone.SELECT);
      assertEquals(0, GameApp.soundOn);
      Phone.restart();
      assertEquals(0, GameApp.soundOn);
   }

   @Test
   public void resetAsksThenRestoresTheDefaultTable() throws Exception {
      Phone.start();
      Phone.toMenu();
      HighScoreScreen.names[0] = "Zed";
      HighScoreScreen.scores[0] = 9000;
      // The table is saved first, so the reset shows in what the next start reads.
      StartupScreen.saveScores();
      ListMenu settings = openSettings();
      Phone.key(Phone.DOWN, Phone.SELECT);
      Phone.await(() -> Screen.current instanceof LevelSelectScreen);
      // RIGHT declines the reset, and the table keeps 9000.
      Phone.key(Phone.RIGHT);
      assertSame(settings, Screen.current);
      assertEquals(9000, HighScoreScreen.scores[0]);
      // The cursor is still on reset, so LEFT on this second dialog confirms it.
      Phone.key(Phone.SELECT);
      Phone.await(() -> Screen.current instanceof LevelSelectScreen);
      Phone.key(Phone.LEFT);
      assertSame(settings, Screen.current);
      Phone.restart();
      assertEquals("Alex", HighScoreScreen.names[0]);
      assertEquals(5000, HighScoreScreen.scores[0]);
   }

   @Test
   public void creditsScrollFasterOnDownAndEndByThemselves() throws Exception {
      Phone.start();
      Phone.toMenu();
      ListMenu settings = openSettings();
      Phone.key(Phone.DOWN, Phone.DOWN, Phone.SELECT);
      Phone.await(() -> Screen.current instanceof CreditsScreen);
      Phone.key(Phone.DOWN);
      assertEquals(12, CreditsScreen.scrollStep);
      // No key ends the credits, and the wait allows up to 20 s for them to finish.
      Phone.await(() -> Screen.current == settings);
   }

   @Test
   public void aboutShowsTheMidletVersion() throws Exception {
      Phone.start();
      Phone.toMenu();
      openSettings();
      // UP from the first settings item reaches the about item.
      Phone.key(Phone.UP, Phone.SELECT);
      Phone.await(() -> Screen.current == GameApp.aboutScreen);
      // Version 1.0.0 is the MIDlet-Version that Phone.restart writes into the JAD.
      assertEquals("Version 1.0.0", ((MessageScreen) Screen.current).lines[1].trim());
   }
}
