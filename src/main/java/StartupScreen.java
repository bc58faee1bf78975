/*
 * Runs the startup sequence one step per update while showing a logo, and holds the record layouts
 * for high scores and settings. Steps 14 to 20 load, in order, public data, strings, sprites, high
 * scores, settings, the stored order and the current topic's texts. Step 28 loads the level and
 * starts the game, and later steps wait before returning to the title. DataLoader calls parseTexts
 * with the loaded pack, and the save methods write the same layouts that the load steps read.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class StartupScreen extends Screen {
  public int fade;
  public int step;
  public long startTime;
  public static int lastPart;

  public final void update() {
    try {
      // startTime is set on the first draw, so the logo frame stays 0 until then and becomes 1
      // after one second.
      int i =
          startTime == 0L ? 0 : (int) ((System.currentTimeMillis() - startTime) / 1000L);
      fade = (i > 1 ? 1 : i);
      // Steps below 14, and steps 21 to 27, do nothing but advance, one step per update.
      if (step < 17) {
        if (step == 14) ScoreReporter.loadPublicData();
        else if (step == 15) GameApp.loadStrings();
        else if (step == 16) GameApp.loadSpriteData();
      } else if (step == 17) {
        // The high-score record holds the last entered name, then five name and score pairs, as
        // written by saveScores.
        DataInputStream dataInputStream = openRecord("high");
        if (dataInputStream == null) {
          HighScoreScreen.initDefaults();
        } else {
          try {
            HighScoreScreen.newName = dataInputStream.readUTF();
            String[] names = new String[5];
            int[] scores = new int[5];
            for (int i1 = 0; i1 < names.length; i1++) {
              names[i1] = dataInputStream.readUTF();
              scores[i1] = dataInputStream.readInt();
            }
            HighScoreScreen.names = names;
            HighScoreScreen.scores = scores;
            dataInputStream.close();
          } catch (Exception e) {
            // Broken high-score record: leave defaults/partial values in place.
          }
        }
      } else if (step == 18) {
        loadSettings();
      } else if (step == 19) {
        GameApp.shuffleOrder = ScoreReporter.loadRecord("order");
      } else if (step == 20) {
        // The topic pack is read on this thread, which registers itself as the loader so its
        // checks pass.
        DataLoader.loadInBackground(GameApp.currentTopic);
      } else if (step == 28) {
        GameApp.loadLevel();
        GameApp.beginGame();
      } else if (step >= 28) {
        // Waits until at least 4000 ms have passed since the first draw, because the quotient must
        // exceed 1.
        if ((System.currentTimeMillis() - startTime) / 2000L > 1L) {
          GameApp.resetToTitle();
          return;
        }
        Screen.sleep(100);
      }
      step += 1;
      Screen.requestStop();
    } catch (Exception e) {
      // A failed step is ignored and not advanced.
    }
  }

  public static void parseTexts(byte[] texts, int topic) throws Exception {
    ByteArrayInputStream stream = new ByteArrayInputStream(texts);
    DataInputStream dataInputStream = new DataInputStream(stream);
    // The pack holds a count, one points factor byte per text, then the texts as UTF strings. A
    // count above 32767 reads as negative, and the allocation throws.
    int count = dataInputStream.readShort();
    byte[] factors = new byte[count];
    dataInputStream.readFully(factors);
    String[] pages = new String[count];
    for (int k = 0; k < count; k++) {
      // Every 50 texts the part number rises, which checks the loader thread and moves
      // DataLoader's bar: 120 texts give parts 0, 1 and 2.
      int part = k / 50;
      if (lastPart != part) {
        DataLoader.assertLoaderThread();
        lastPart = part;
        Screen.requestStop();
      }
      pages[k] = dataInputStream.readUTF();
    }
    GameApp.pointsFactors = factors;
    GameApp.pageTexts = pages;
    // Changing topic invalidates the stored order, so the index is rebuilt.
    if (topic != GameApp.currentTopic) {
      GameApp.currentTopic = topic;
      GameApp.shuffleOrder = null;
    }
    if (GameApp.shuffleOrder == null) GameApp.shuffleStrings();
  }

  public StartupScreen() {
    super(4);
    // The first update runs step 0 and moves on to step 1.
    update();
  }

  public final void drawContent() {
    Screen.graphics.setColor(16777215);
    Screen.graphics.fillRect(0, 0, 128, 160);
    if (startTime == 0L) startTime = System.currentTimeMillis();
    Screen.graphics.drawImage(GameApp.loadImage(fade), 64, 80, 3);
  }

  public static void saveOrder() {
    ScoreReporter.saveRecord(GameApp.shuffleOrder, "order");
  }

  public static void loadSettings() throws Exception {
    DataInputStream stream = openRecord("set");
    // A record too short to hold the topic counts as missing.
    if (stream == null || stream.available() < 10) {
      GameApp.shuffleIndex = -1;
      GameApp.currentTopic = 1;
      return;
    }
    // The layout is a position byte, the best score as a long, a sessions byte, a topic byte, a
    // tip flag byte and a sound byte, 13 bytes in all.
    GameApp.shuffleIndex = stream.read();
    // The byte 255 stands for a position of -1, which write() stores as its low byte.
    if (GameApp.shuffleIndex == 255) GameApp.shuffleIndex = -1;
    GameApp.bestScore = stream.readLong();
    GameApp.sessions = stream.read();
    GameApp.currentTopic = stream.read();
    // A topic of 0 or less means the settings aren't usable, so defaults are used and the tip flag
    // and sound aren't read.
    if (GameApp.currentTopic <= 0) {
      GameApp.shuffleIndex = -1;
      GameApp.currentTopic = 1;
      GameApp.bestScore = 0L;
      GameApp.sessions = 0;
      return;
    }
    GameApp.tipShown = stream.read();
    GameApp.soundOn = stream.read();
    // Sessions count up by one per load until they reach 5.
    if (GameApp.sessions < 5) GameApp.sessions += 1;
  }

  public static DataInputStream openRecord(String name) {
    byte[] bs = ScoreReporter.loadRecord(name);
    // A missing record gives null, which the callers treat as absent data.
    if (bs == null) return null;
    ByteArrayInputStream stream = new ByteArrayInputStream(bs);
    return new DataInputStream(stream);
  }

  public static void saveSettings() {
    try {
      // Topic 0 means settings were never loaded, so nothing is saved.
      if (GameApp.currentTopic == 0) return;
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      DataOutputStream stream1 = new DataOutputStream(stream);
      stream1.write(GameApp.shuffleIndex);
      stream1.writeLong(GameApp.bestScore);
      stream1.write(GameApp.sessions);
      stream1.write(GameApp.currentTopic);
      stream1.write(GameApp.tipShown);
      stream1.write(GameApp.soundOn);
      ScoreReporter.saveRecord(stream.toByteArray(), "set");
      return;
    } catch (IOException e) {
      // Write errors are ignored.
    }
  }

  public static void saveScores() {
    try {
      // Nothing is written until a name has been set.
      if (HighScoreScreen.newName != null) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream stream1 = new DataOutputStream(stream);
        stream1.writeUTF(HighScoreScreen.newName);
        for (int i = 0; i < HighScoreScreen.names.length; i++) {
          stream1.writeUTF(HighScoreScreen.names[i]);
          stream1.writeInt(HighScoreScreen.scores[i]);
        }
        ScoreReporter.saveRecord(stream.toByteArray(), "high");
        stream1.close();
        return;
      }
    } catch (Exception e) {
      // Write errors are ignored.
    }
  }
}
