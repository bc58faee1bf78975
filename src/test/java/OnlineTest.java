/*
 * Runs a local ScoreServer and checks the online table. A score sent after a game comes back as a
 * ranked table, and a server that can't be reached shows an error. An ad record in the server's
 * answer replaces the saved one, and the player id survives restarts and ad views. Each test
 * starts the server itself, and stop shuts it down afterwards.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class OnlineTest {
   ScoreServer server;

   @After
   public void stop() {
      // stop needs every test to set server, even the test that never talks to it.
      server.http.stop(0);
   }

   String net(String adFile) throws Exception {
      // Port 0 lets the system pick a free port, which the returned JAD line then names.
      server = ScoreServer.start(0, adFile);
      return "G4RT-Net: http://localhost:" + server.http.getAddress().getPort() + "/";
   }

   /** Main menu: high scores, then online (38). */
   static void online() throws Exception {
      Phone.choose(19);
      Phone.await(() -> Screen.current == GameApp.scoreScreen);
      Phone.choose(38);
   }

   @Test
   public void aScoreSentAfterAGameComesBackAsTheTableWithTheRank() throws Exception {
      String net = net("stubs/pub.dat");
      // Seven other players get 9000 down to 3000 points; for example, i = 6 gives P6 with (10 −
      // 6) × 1000 = 4000.
      for (int i = 1; i <= 7; i++) {
         Map<String, String> other = new HashMap<>();
         other.put("ID", "0");
         other.put("score", "" + (10 - i) * 1000);
         other.put("nick", "P" + i);
         other.put("pubId", "1");
         server.answer(other);
      }
      Phone.start(net);
      Phone.toMenu();
      Phone.play(0);
      for (int q = 1; q <= 8; q++) {
         // All wrong answers give 0 points, below all seven others, so the player ranks 8th.
         Phone.answer(false);
      }
      Phone.await(() -> Screen.current instanceof ResultScreen);
      Phone.key(Phone.SELECT);
      Phone.await(() -> Screen.current instanceof LevelSelectScreen);
      assertArrayEquals(GameApp.wordwrap(GameApp.getString(65), 1, 120), ((MessageScreen) Screen.current).lines);
      Phone.key(Phone.LEFT);
      Phone.await(() -> Screen.current instanceof TextEntry);
      // SELECT confirms the default name Player.
      Phone.key(Phone.SELECT);
      Phone.await(() -> Screen.current instanceof HighScoreScreen);
      HighScoreScreen table = (HighScoreScreen) Screen.current;
      assertEquals(1, table.mode);
      // Three top rows, the separator, then the rows around the player, whose line blinks.
      assertEquals(7, table.lines.length);
      assertEquals(6, HighScoreScreen.newIndex);
      // rankTable rows hold rank, name and score, so row 3 holds P6 in sixth place.
      assertArrayEquals(new String[] {"8", "Player", "0"}, ScoreReporter.rankTable[5]);
      assertArrayEquals(new String[] {"6", "P6", "4000"}, ScoreReporter.rankTable[3]);
      Phone.key(Phone.LEFT);
      Phone.await(() -> Screen.current instanceof LevelSelectScreen);
      Phone.key(Phone.RIGHT);
      online();
      Phone.await(() -> Screen.current instanceof HighScoreScreen && Screen.current != table);
      // The refetch produces a new HighScoreScreen, and the player id is expected to be 8.
      assertEquals(8, ScoreReporter.playerId);
      Phone.key(Phone.LEFT);
      Phone.await(() -> Screen.current == GameApp.scoreScreen);
   }

   @Test
   public void withTheServerDownTheErrorShowsAndBackReturns() throws Exception {
      // The server is started only so that stop has one to shut down. The phone is pointed at port
      // 1 instead of the server's port.
      server = ScoreServer.start(0, "stubs/pub.dat");
      Phone.start("G4RT-Net: http://localhost:1/");
      Phone.toMenu();
      online();
      Phone.await(() -> Screen.current instanceof MessageScreen && GameApp.getString(78).equals(((MessageScreen) Screen.current).title));
      assertEquals(GameApp.getString(79), ((MessageScreen) Screen.current).lines[0].trim());
      Phone.key(Phone.LEFT);
      Phone.await(() -> Screen.current == GameApp.scoreScreen);
   }

   @Test
   public void anAdRecordInTheAnswerIsKeptForTheNextStart() throws Exception {
      File ad = new File(System.getProperty("user.home"), "ad2.dat");
      byte[] record = Files.readAllBytes(new File("stubs/pub.dat").toPath());
      // The copy differs from stubs/pub.dat in one byte. The test expects pubId to read 2 once the
      // server's answer has been saved and the MIDlet restarted.
      record[7] = 2;
      Files.write(ad.toPath(), record);
      String net = net(ad.getPath());
      Phone.start(net);
      Phone.toMenu();
      // Before any online call pubId is 1, from the ad record already present at start.
      assertEquals(1, ScoreReporter.pubId);
      online();
      Phone.await(() -> Screen.current instanceof HighScoreScreen);
      Phone.restart(net);
      assertEquals(2, ScoreReporter.pubId);
   }

   @Test
   public void theIdOutlivesARestartAndAnAdViewAndANewNameIsSent() throws Exception {
      String net = net("stubs/pub.dat");
      Phone.start(net);
      Phone.toMenu();
      HighScoreScreen.newName = "Ann";
      online();
      Phone.await(() -> Screen.current instanceof HighScoreScreen);
      // The first online call gives this install id 1.
      assertEquals(1, ScoreReporter.playerId);
      Phone.restart(net);
      Phone.toMenu();
      HighScoreScreen.newName = "Bob";
      online();
      Phone.await(() -> Screen.current instanceof HighScoreScreen);
      // After a restart the same id is sent with the new name, so Bob replaces Ann in the single
      // row.
      assertEquals("Bob", ScoreReporter.rankTable[0][1]);
      Phone.restart(net);
      Phone.toMenu();
      Phone.choose(72);
      Phone.await(() -> Screen.current instanceof ImageScreen);
      Phone.key(Phone.RIGHT);
      online();
      Phone.await(() -> Screen.current instanceof HighScoreScreen);
      // Viewing the ad (72) in between neither changes the id nor adds a row.
      assertEquals(1, ScoreReporter.playerId);
      assertEquals(1, ScoreReporter.rankTable.length);
   }
}
