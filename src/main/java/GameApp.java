/*
 * Runs a paged, turn-based game on a full-screen canvas. Paint and key events go to
 * Screen.current, and gameLoop keeps updating that screen and repaints on request until no screen
 * is left. Game flow runs from startGame through nextTurn and advanceStage: loadLevel picks
 * shuffled pages, showNextScreen wraps them in screens, and scores tracks points and right answers
 * per player. Static fields hold shared services around this: a 17-slot image cache, one MIDI
 * player, a string table, seven-byte sprite records, random numbers, word wrapping, and small
 * visual effects that all share entities and entityIndex. initGame must run first, since resource
 * and property reads go through the midlet it stores.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GameApp extends Canvas
{
   /**
    * Filled by the first crc32 call and reused afterwards.
    */
   public static int[] crcTable;
   /**
    * Shared by the visual effects and reshaped by whichever init method ran last: [count][4] rows
    * from initEntities, two rows of 20 x and y values from initParticles, or x/y pairs from
    * initSpiral, initGrid and initRandomPositions. Each draw method expects one of these shapes.
    */
   public static int[][] entities;
   /**
    * Its meaning follows the active effect: ring slot in spawnEntity, countdown in tickTimer,
    * frame counter in moveEntities and drawParticles, and item limit in drawEntityImages.
    */
   public static int entityIndex;
   public static Image[] imageCache;
   /**
    * Per slot, the imageCounter value at that slot's latest loadImage call; freeImage evicts by
    * it.
    */
   public static int[] imageUsage;
   public static int imageCounter;
   public static GameMidlet midlet;
   public static Display display;
   public static GameApp canvas;
   /**
    * Set by hideNotify and pauseApp; while true, gameLoop idles and playMidi stays silent.
    */
   public static boolean paused;
   public static int soundOn;
   public static int tipShown;
   public static long bestScore;
   public static int sessions;
   public static int music;
   public static boolean introShown;
   public static String[] pageTexts;
   /**
    * Indexed like pageTexts; its length is the page count used by shuffleStrings and startGame.
    */
   public static byte[] pointsFactors;
   /**
    * A permutation of page indices; slots up to shuffleIndex hold used or rejected pages.
    */
   public static byte[] shuffleOrder;
   public static int shuffleIndex;
   public static int currentTopic;
   /**
    * Last start command, 34 or 35; 35 means two players, and command 52 replays it.
    */
   public static int gameMode;
   /**
    * 0 at game start and raised by advanceStage; stage 9 is gated and stage 10 shows the results.
    */
   public static int stageCounter;
   public static int pointsFactor;
   public static int currentPlayer;
   /**
    * Sized by startGame: 2 ints for one player, 4 for two.
    */
   public static int[] scores;
   public static MessageScreen menuScreen;
   public static MessageScreen pauseScreen;
   public static MessageScreen helpScreen;
   public static MessageScreen settingsScreen;
   public static MessageScreen creditsScreen;
   public static MessageScreen aboutScreen;
   public static MessageScreen scoreScreen;
   public static StartScreen currentQuestion;
   public static int startMode;
   public static String friendMessage;
   public static String scoreServerUrl;
   /**
    * Time of the previous getElapsedTicks call; 0 before the first call, which then counts as a
    * long gap.
    */
   public static long lastTime;
   /**
    * Command ids per menu row, built by initMenus; row 6 stays null.
    */
   public static int[][] menuItems;
   public static Player midiPlayer;
   public static int currentMusic;
   /**
    * Seven bytes per sprite record; see drawSpriteFrame.
    */
   public static byte[] spriteData;
   public static String[] strings;
   public static Random random;

   public GameApp()
   {
      setFullScreenMode(true);
   }

   public final void paint(Graphics g) {
      // Exceptions are swallowed, including the one thrown when no screen is current, and that
      // frame is left unpainted.
      try {
         Screen.current.paint(g);
      } catch (Exception e) {
         return;
      }
   }

   public final void keyPressed(int keyCode) {
      // If the screen's handler fails the key is simply lost; releases below are handled the same
      // way.
      try {
         Screen.current.handleInput(keyCode);
      } catch (Exception e) {
         return;
      }
   }

   public final void keyReleased(int keyCode) {
      try {
         Screen.current.pollKey(keyCode);
      } catch (Exception e) {
         return;
      }
   }

   public final void showNotify() {
      GameApp.resumeGame();
   }

   public final void hideNotify() {
      // Mirrors pauseApp: the fade is cleared so gameLoop does not resume it later.
      Screen.fadeLevel = 0;
      GameApp.paused = true;
   }

   /**
    * Big-endian: bytes 0x00 0x00 0x01 0x02 at offset give 258. Masking each byte with 255 keeps
    * negative bytes from sign-extending into the higher bits.
    */
   public static int readInt(byte[] data, int offset) {
      return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 |  data[offset + 3] & 255;
   }

   /**
    * Standard CRC-32 over data[i..i+j): the table for polynomial 0xEDB88320 is built once, the
    * register starts at all ones, and the result is inverted. A length of 0 returns 0.
    */
   public static int crc32(byte[] data, int i, int j) {
      if (crcTable == null) {
         crcTable = new int[256];
         int k = 0;
         int l;
         do {
            l = k;
            int i1 = 0;
            do {
               // Masking after >> clears the sign bit, which gives the unsigned shift the table
               // needs; the update loop below does the same with its 8-bit shift.
               int half = l >> 1 & 2147483647;
               l = (l & 1) != 0 ? -306674912 ^ half : half;
            } while (++i1 < 8);
            GameApp.crcTable[k] = l;
         } while (++k < 256);
      }
      int j1 = -1;
      for (int k1 = 0; k1 < j; k1++) {
         j1 = GameApp.crcTable[(j1 ^ data[k1 + i]) & 255] ^ j1 >> 8 & 16777215;
      }
      return ~j1;
   }

   /**
    * Writes a random point into the next slot of the two-row layout, with x in 0..127 and y in
    * 42..127. The ring index steps before the write and wraps from 19 back to 0.
    */
   public static void spawnEntity() {
      if (GameApp.entityIndex >= 19) {
         GameApp.entityIndex = 0;
      } else {
         GameApp.entityIndex++;
      }
      GameApp.entities[0][GameApp.entityIndex] = nextRandom(128);
      GameApp.entities[1][GameApp.entityIndex] = nextRandom(86) + 42;
   }

   /**
    * Each row holds x and y in 0..127, a colour mask 1..6 that drawParticles reads bit by bit, and
    * a phase 0..3 that drawParticles adds to entityIndex.
    */
   public static void initEntities(int count) {
      entities = new int[count][4];
      for (int i = 0; i < count; i++) {
         entities[i][0] = GameApp.nextRandom(128);
         entities[i][1] = GameApp.nextRandom(128);
         entities[i][2] = GameApp.nextRandom(6) + 1;
         entities[i][3] = GameApp.nextRandom(4);
      }
      entityIndex = 0;
   }

   /**
    * Sleeps 300 ms, then counts entityIndex down by pointsFactor. Returns false once it drops
    * below -1.
    */
   public static boolean tickTimer() {
      Screen.sleep(300);
      GameApp.entityIndex -= GameApp.pointsFactor;
      // Example: starting from 9 with pointsFactor 2, the values are 7, 5, 3, 1, -1, -3, so the
      // sixth call returns false.
      if (GameApp.entityIndex < -1) {
         return false;
      }
      return true;
   }

   public static void drawEntities() {
      // Starting at entityIndex hides the entries below it. With initSpiral's nine points and
      // entityIndex 9 nothing is drawn, and each countdown step reveals more.
      for (int i = GameApp.entityIndex < 0 ? 0 : GameApp.entityIndex; i < GameApp.entities.length; i++) {
         // The two entities at entityIndex and entityIndex+1 use image 10; the rest use image 9.
         // The effect's last frame (entityIndex -1) draws all of them.
         Screen.graphics.drawImage(GameApp.loadImage(i >= GameApp.entityIndex + 2 ? 9 : 10), GameApp.entities[i][0], GameApp.entities[i][1], 20);
      }
   }

   /**
    * Builds the centre (64,90) and its eight neighbours on a 3x3 grid, 30 px apart horizontally
    * and 25 px vertically. They are stored in mirrored pairs through the centre.
    */
   public static void initSpiral() {
      GameApp.entityIndex = 9;
      GameApp.entities = new int[9][2];
      int i = 0;
      int j = 0;
      GameApp.entities[0][0] = 64;
      GameApp.entities[0][1] = 90;
      int k = 1;
      do {
         // i moves while it is 0 or no larger in size than j, otherwise j moves, so (i,j) visits
         // (1,0), (1,1), (0,1), (-1,1), and each is also stored negated.
         if (i == 0 || i * i <= j * j) {
            i += j > 0 ? -1 : 1;
         } else {
            j += i > 0 ? 1 : -1;
         }
         GameApp.entities[k][0] = 64 + 30 * i;
         GameApp.entities[k][1] = 90 + 25 * j;
         GameApp.entities[k + 1][0] = 64 - 30 * i;
         GameApp.entities[k + 1][1] = 90 - 25 * j;
         k += 2;
      } while (k < 9);
   }

   /**
    * Each particle pulses over six frames: (phase + entityIndex) % 6, folded above 3, gives levels
    * 0,1,2,3,2,1. Level l dims every colour channel in the mask to 255 - 32*l and narrows the 12
    * px tall box to 12 - 3*l px, centred on the point.
    */
   public static void drawParticles() {
      for (int i = 0; i < GameApp.entities.length; i++) {
         int j = 0;
         int k = GameApp.entities[i][2];
         int l = (GameApp.entities[i][3] + GameApp.entityIndex) % 6;
         if (l > 3) {
            l = 6 - l;
         }
         int i1 = 0;
         // Mask bit 0 sets blue, bit 1 green and bit 2 red in 0xRRGGBB. For example, mask 5 at
         // level 2 gives 0xBF00BF and a 6 px wide box.
         do if ((k & 1 << i1) != 0) {
            j |= (255 - 96 * l / 3) << i1 * 8;
         } while (++i1 < 3);
         int j1 = 12 - 3 * l;
         int k1 = 12;
         Screen.graphics.setColor(j);
         Screen.graphics.fillRect(GameApp.entities[i][0] - j1 / 2, GameApp.entities[i][1] - k1 / 2, j1, k1);
      }
   }

   /**
    * Twenty spawnEntity calls fill every slot: the index steps through 1..19 and the last call
    * wraps to 0.
    */
   public static void initParticles() {
      GameApp.entityIndex = 0;
      GameApp.entities = new int[2][20];
      int i = 0;
      do
         spawnEntity();
      while (++i < 20);
   }

   /**
    * Fills 21 slots, indexed j*3+k for j 0..6 and k 0..2, with column l = j - k. Only l in 0..4
    * gives a position, so each of the 3 rows gets 5 points, shifted one slot per row. The other 6
    * slots get x -1, which drawEntityImages skips.
    */
   public static void initGrid() {
      GameApp.entityIndex = 21;
      GameApp.entities = new int[21][2];
      int i = 0;
      int j = 0;
      do {
         int k = 0;
         do {
            int l = j - k;
            // Example: j 2, k 1 gives l 1 and the point (90, 89).
            if (l >= 0 && l < 5) {
               GameApp.entities[i][0] = 117 - 27 * l;
               GameApp.entities[i][1] = 114 - 25 * k;
            } else {
               GameApp.entities[i][0] = -1;
            }
            i++;
         } while (++k < 3);
      } while (++j < 7);
   }

   /**
    * 30 points with x in 0..104 and y in 0..103, the layout that moveEntities drops.
    */
   public static void initRandomPositions() {
      GameApp.entities = new int[30][2];
      GameApp.entityIndex = 0;
      int i = 0;
      do {
         GameApp.entities[i][0] = GameApp.nextRandom(105);
         GameApp.entities[i][1] = GameApp.nextRandom(104);
      } while (++i < 30);
   }

   /**
    * Draws sprite record 21 at each of the 20 points of the two-row layout, then resets the clip
    * that drawSpriteFrame leaves set.
    */
   public static void drawSprites() {
      int i = 0;
      do drawSpriteFrame(Screen.graphics, 21, GameApp.entities[0][i], GameApp.entities[1][i]);
      while (++i < 20);
      Screen.resetClip();
   }

   /**
    * Moves every point 10 px down and reports whether all now sit at y 128 or lower on screen.
    * Track 24 plays on that last frame and 23 on the others. A point starting at y 0 needs 13
    * calls.
    */
   public static boolean moveEntities() {
      boolean flag = true;
      GameApp.entityIndex++;
      for (int i = 0; i < GameApp.entities.length; i++) {
         GameApp.entities[i][1] += 10;
         if (GameApp.entities[i][1] < 128) {
            flag = false;
         }
      }
      GameApp.playTrack(flag ? 24 : 23);
      return flag;
   }

   /**
    * Draws image 1 + pointsFactor centred (anchor 3 is HCENTER|VCENTER) at the first entityIndex
    * entries and skips negative x, as initGrid marks them. Any failure ends the pass silently.
    */
   public static void drawEntityImages() {
      try {
         Image img = GameApp.loadImage(1 + GameApp.pointsFactor);
         for (int i = 0; i < GameApp.entityIndex; i++) {
            int x = GameApp.entities[i][0];
            if (x < 0) {
               continue;
            }
            Screen.graphics.drawImage(img, x, GameApp.entities[i][1], 3);
         }
      } catch (Exception e) {
         return;
      }
   }

   /**
    * Drops the cached image with the highest usage stamp, which is the one most recently passed
    * through loadImage. On ties the lowest slot wins because the comparison is strict. With
    * nothing cached it changes nothing.
    */
   public static void freeImage() {
      try {
         int i = 0;
         int j = -1;
         int k = 0;
         do {
            if (GameApp.imageCache[k] != null && (j < 0 || i < GameApp.imageUsage[k])) {
               i = GameApp.imageUsage[k];
               j = k;
            }
         } while (++k < 17);
         if (j < 0) {
            return;
         }
         GameApp.imageCache[j] = null;
         // Requests a collection so the freed memory is available to the retry in loadImage.
         System.gc();
      } catch (Exception e) {
         return;
      }
   }

   /**
    * Returns the slot's image, creating it from resource "/index" on first use and stamping its
    * usage. If creation throws, one cached image is freed and the whole attempt repeats.
    */
   public static Image loadImage(int index) {
      do {
         try {
            if (GameApp.imageCache == null) {
               GameApp.imageCache = new Image[17];
            }
            if (GameApp.imageCache[index] == null) {
               GameApp.imageCache[index] = Image.createImage("/" + index);
               GameApp.imageCounter++;
               // When the counter overflows it restarts at 0, and the usage array is rebuilt
               // below, so all earlier stamps are forgotten.
               if (GameApp.imageCounter < 0) {
                  GameApp.imageUsage = null;
                  GameApp.imageCounter = 0;
               }
            }
            if (GameApp.imageUsage == null) {
               GameApp.imageUsage = new int[17];
            }
            GameApp.imageUsage[index] = GameApp.imageCounter;
         } catch (Exception e) {
            GameApp.freeImage();
            continue;
         }
         return GameApp.imageCache[index];
      } while (true);
   }

   public static void loadLevel() {
      // The start takes one page more than a game, so the order may be used up here.
      if (GameApp.shuffleOrder == null || GameApp.shuffleIndex >= GameApp.shuffleOrder.length - 1) {
         GameApp.shuffleStrings();
      }
      GameApp.shuffleIndex++;
      // Masking with 255 keeps page numbers 128..255 positive. The points factor and the text come
      // from the same page index.
      int idx = GameApp.shuffleOrder[GameApp.shuffleIndex] & 255;
      GameApp.pointsFactor = GameApp.pointsFactors[idx];
      GameApp.currentQuestion = new StartScreen(GameApp.pageTexts[idx]);
      StartupScreen.saveSettings();
   }

   public static void showNextScreen() {
      // Both players reuse the same question screen, so it is reset before each show.
      GameApp.currentQuestion.reset();
      MessageScreen next = GameApp.currentQuestion;
      // At stage 9, a player with fewer than 5 right answers skips this stage.
      if (GameApp.stageCounter == 9) {
         if (GameApp.getRightAnswers() < 5) {
            GameApp.nextTurn();
            return;
         }
         // Each wrapper takes the screen built so far as its parent, so in two-player mode at
         // stage 9 the chain is info dialog, SplashScreen, question.
         MessageScreen intro = new SplashScreen();
         intro.parent = next;
         next = intro;
      }
      if (GameApp.isTwoPlayer()) {
         // The info text starts with the active player's line, then gives each player's points
         // (scores[0] and scores[2]) after string 50.
         MessageScreen info = Screen.createDialogText(null, GameApp.buildScoreText(GameApp.currentPlayer) + '\n' + GameApp.getPlayerName(0) + GameApp.getString(50) + GameApp.scores[0] + '\n' + GameApp.getPlayerName(1) + GameApp.getString(50) + GameApp.scores[2]);
         info.parent = next;
         next = info;
      }
      Screen.setScreen(next);
   }

   public static String readAppProperty(String attr) {
      String value = GameApp.midlet.getAppProperty(attr);
      // Values shorter than 3 characters count as absent, so a property set to "0" reads as null.
      if (value != null && value.length() < 3) {
         return null;
      }
      return value;
   }

   /**
    * Dispatches the menu command ids listed in initMenus. Ids that only break, and any id not
    * listed, end at setScreen(null); 21, 80 and 81 do nothing.
    */
   public static void handleCommand(int cmd) {
      switch (cmd) {
         case 2:
         case 3:
         case 4:
         case 8:
         case 14: case 51: 
            break;
         case 56:
         case 53:
            Screen.clearParent(GameApp.menuScreen);
            return;
         case 24: 
            GameApp.aboutScreen.onEnter();
            return;
         // Without a score server URL this acts like command 37.
         case 19: 
            if (GameApp.scoreServerUrl == null) {
               HighScoreScreen.resetIndex();
            } else {
               GameApp.scoreScreen.onEnter();
            }
            return;
         case 10: 
            Screen.quit();
            return;
         case 9: 
            GameApp.pauseScreen.onEnter();
            return;
         case 23: 
            GameApp.creditsScreen.onEnter();
            return;
         case 17: 
            GameApp.helpScreen.onEnter();
            return;
         case 16: 
            GameApp.settingsScreen.onEnter();
            return;
         case 81: 
            return;
         // Repeats the last start command, 34 or 35. Before any game, gameMode is 0, which only
         // clears the screen.
         case 52:
            handleCommand(GameApp.gameMode);
            return;
         case 38: 
            new ProgressScreen().onEnter();
            return;
         case 72: 
            new ImageScreen().onEnter();
            return;
         case 37: 
            HighScoreScreen.resetIndex();
            return;
         // After initDefaults it clears the screen like the ids above.
         case 50:
            HighScoreScreen.initDefaults();
            break;
         // Both outcomes clear the screen; only a failed tryAction adds dialog 79, and the fade is
         // cancelled either way.
         case 5:  {
            if (ScoreReporter.tryAction()) {
               Screen.setScreen(null);
            } else {
               Screen.setScreen(null);
               Screen.createDialogId(-1, 79).onEnter();
            }
            Screen.fadeLevel = 0;
            return;
         }
         // Commands 25..29 map to pages 1..5. Picking the current page shows dialog 59 over the
         // main menu instead of loading it again.
         case 25:
         case 26:
         case 27:
         case 28:
         case 29: {
            int page = cmd - 24;
            if (page == GameApp.currentTopic) {
               Screen dlg = Screen.createDialogId(-1, 59);
               dlg.parent = GameApp.menuScreen;
               Screen.setScreen(dlg);
               return;
            }
            new DataLoader(page).onEnter();
            return;
         }
         case 34: 
         case 35: 
            GameApp.startGame(cmd);
            return;
         // List 36 appears only once page texts exist; otherwise this opens OptionsMenu, like
         // command 18.
         case 15:
            if (GameApp.pageTexts != null) {
               Screen.createList(36, 3).onEnter();
               return;
            }
            new OptionsMenu().onEnter();
            return;
         case 21:
            return;
         case 22: 
            Screen.createMessage(GameApp.getString(43), 50).onEnter();
            return;
         case 11: 
            Screen.createMessage(GameApp.getString(41), 56).onEnter();
            return;
         case 80:
            return;
         case 73: 
            new PhoneEntry().onEnter();
            return;
         case 18: 
            new OptionsMenu().onEnter();
            return;
         // XOR flips between 0 and 1. Track 24 is heard only when sound was just turned on,
         // because playMidi is silent at 0.
         case 20:
            GameApp.soundOn ^= 1;
            GameApp.saveSettings();
            GameApp.settingsScreen.markDone();
            GameApp.playMidi(24);
            return;
      }
      Screen.setScreen(null);
   }

   /**
    * Converts the time since the previous call into ticks at 128 per 1500 ms, with a minimum of 5.
    * Gaps over one second, including the first call, also give 5. For example, 300 ms gives 25,
    * 1000 ms gives 85 and 40 ms gives 5.
    */
   public static int getElapsedTicks() {
      long now = System.currentTimeMillis();
      long delta = now - GameApp.lastTime;
      GameApp.lastTime = now;
      if (delta > 1000) {
         return 5;
      }
      int ticks = (int) (128L * delta / 1500L);
      if (ticks < 5) {
         ticks = 5;
      }
      return ticks;
   }

   public static int getRightAnswers() {
      // scores holds two ints per player: points at player*2 and right answers at player*2+1.
      return GameApp.scores[GameApp.currentPlayer * 2 + 1];
   }

   public static boolean isTwoPlayer() {
      if (GameApp.gameMode != 35) {
         return false;
      }
      return true;
   }

   /**
    * Player 0 shows the name entered in HighScoreScreen if there is one. Otherwise, and always for
    * player 1, the name is string 46 plus the 1-based number.
    */
   public static String getPlayerName(int idx) {
      if (idx == 0 && HighScoreScreen.newName != null) {
         return HighScoreScreen.newName;
      }
      return GameApp.getString(46) + (idx + 1);
   }

   /**
    * In two-player mode, player 0 hands the same stage to player 1; after player 1 the turn
    * returns to player 0 and the stage advances. Single play always advances.
    */
   public static void nextTurn() {
      if (GameApp.isTwoPlayer()) {
         if (GameApp.currentPlayer == 0) {
            GameApp.currentPlayer = 1;
            GameApp.showNextScreen();
            return;
         }
         GameApp.currentPlayer = 0;
      }
      GameApp.advanceStage();
   }

   /**
    * Collects the whole resource in 1000-byte chunks. A missing resource makes the read throw, so
    * any failure returns null.
    */
   public static byte[] readResource(int id) {
      try {
         ByteArrayOutputStream buf = new ByteArrayOutputStream();
         DataInputStream is = GameApp.openResource(id);
         byte[] tmp = new byte[1000];
         int n;
         while ((n = is.read(tmp)) > 0) {
            buf.write(tmp, 0, n);
         }
         is.close();
         byte[] data = buf.toByteArray();
         buf.close();
         return data;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Stages 1..9 each load a new page. Stage 9 is skipped for any player with fewer than 5 right
    * answers.
    * Stage 10 shows the results.
    */
   public static void advanceStage() {
      GameApp.stageCounter++;
      if (stageCounter == 9) {
         // Picks who plays stage 9: a qualifying current player breaks out to load the page. In
         // two-player mode a failing player 0 passes to player 1, who is then checked. If nobody
         // left qualifies, the recursive call moves to stage 10.
         while (true) {
            if (GameApp.getRightAnswers() >= 5) {break;}
            if (!GameApp.isTwoPlayer() || GameApp.currentPlayer != 0) {
               GameApp.advanceStage();
               return;
            }
            GameApp.currentPlayer = 1;
         }
      } else if (GameApp.stageCounter == 10) {
         // Each result is computed by switching currentPlayer, which stays at 1 afterwards. The
         // screens chain sc1, then sc2, then the score dialog.
         if (GameApp.isTwoPlayer()) {
            GameApp.currentPlayer = 0;
            // Two-player mode needs at least 9 right answers to win. Single play needs exactly 9.
            ResultScreen sc1 = new ResultScreen(GameApp.getRightAnswers() >= 9);
            sc1.title = GameApp.getPlayerName(0);
            GameApp.currentPlayer = 1;
            ResultScreen sc2 = new ResultScreen(GameApp.getRightAnswers() >= 9);
            sc2.title = GameApp.getPlayerName(1);
            sc1.parent = sc2;
            sc2.parent = Screen.createScoreDialog();
            Screen.setScreen(sc1);
            return;
         }
         ResultScreen result = new ResultScreen(GameApp.getRightAnswers() == 9);
         result.onEnter();
         return;
      }
      // Every stage apart from 10 and a skipped 9 loads a fresh page and shows it.
      GameApp.loadLevel();
      GameApp.showNextScreen();
   }

   public static void resumeGame() {
      // Runs on showNotify and on every startApp; it only undoes a pause that is pending.
      if (GameApp.paused) {
         CreditsScreen.scrollStep = 4;
         if (GameApp.currentQuestion != null) {
            GameApp.currentQuestion.answers.stopTimer();
         }
         GameApp.paused = false;
         Screen.fadeLevel = 0;
      }
   }

   public static String buildScoreText(int idx) {
      String name = GameApp.getPlayerName(idx);
      // Compares by reference, so only the exact newName object returned by getPlayerName counts
      // as an entered name. Player 0 without one gets string 47, everyone else gets 48, and string
      // 49 follows.
      return name + (name != HighScoreScreen.newName && idx == 0 ? GameApp.getString(47) : GameApp.getString(48)) + GameApp.getString(49);
   }

   /**
    * Run by beginGame after initMenus has built the command rows.
    */
   public static void initScreens() {
      GameApp.menuScreen = Screen.createList(12, 0);
      GameApp.settingsScreen = Screen.createList(16, 1);
      GameApp.pauseScreen = Screen.createList(13, 4);
      GameApp.helpScreen = Screen.createPrompt(17, 70);
      GameApp.saveSettings();
      GameApp.scoreScreen = Screen.createList(19, 5);
      GameApp.aboutScreen = Screen.createOption(24, 71);
      GameApp.creditsScreen = Screen.createCredits();
   }

   /**
    * Only the points slot changes here; right answers are left alone.
    */
   public static void addScore(int pts) {
      GameApp.scores[GameApp.currentPlayer * 2] += pts;
   }

   public static void gameLoop() {
      // Runs on the midlet's own thread until Screen.current becomes null, which destroyApp
      // causes. Exceptions from one pass are ignored, so the loop keeps going.
      while (Screen.current != null) {
         try {
            if (GameApp.paused) {
               Thread.sleep(300);
            } else {
               // The fade shrinks by elapsed ticks, is clamped at 0, and triggers requestStop on
               // each pass while it lasts.
               if (Screen.fadeLevel > 0) {
                  Screen.requestStop();
                  Screen.fadeLevel -= GameApp.getElapsedTicks();
                  if (Screen.fadeLevel < 0) {
                     Screen.fadeLevel = 0;
                  }
               }
               Screen.current.update();
               if (Screen.stopRequested) {
                  Screen.stopRequested = false;
                  // serviceRepaints makes the paint finish before the next update runs.
                  GameApp.canvas.repaint();
                  GameApp.canvas.serviceRepaints();
               }
            }
         } catch (Exception e) {}
      }
   }

   /**
    * Builds a new random page order, then moves every page that is missing or too tall to the
    * front and marks it used. loadLevel then serves only pages that fit.
    */
   public static void shuffleStrings() {
      int len = GameApp.pointsFactors.length;
      GameApp.shuffleOrder = new byte[len];
      for (int i = 0; i < len; i++) {
         GameApp.shuffleOrder[i] = (byte) i;
      }
      // Each position swaps with a random index in 0..len-1.
      for (int j = 0; j < len; j++) {
         int idx = GameApp.nextRandom(len);
         byte val = GameApp.shuffleOrder[idx];
         GameApp.shuffleOrder[idx] = GameApp.shuffleOrder[j];
         GameApp.shuffleOrder[j] = val;
      }
      // shuffleIndex ends at the last rejected slot, or at -1 when every page fits, so loadLevel's
      // next increment lands on the first kept page.
      GameApp.shuffleIndex = -1;
      // Pages whose title or text does not fit are moved to the front and marked as used
      for (int j = 0; j < len; j++) {
         boolean remove = false;
         String content = GameApp.pageTexts[255 & GameApp.shuffleOrder[j]];
         if (content == null) {
            remove = true;
         }
         if (remove == false) {
            int nl = content.indexOf('\n');
            String title = content.substring(0, nl);
            // A title fits in at most 6 lines of 12 px at 124 px width; 7 lines would make 76 - 84
            // negative.
            String[] lines = wordwrap(title, 1, 124);
            if (76 - 12 * lines.length < 0) {
               remove = true;
            }
            if (remove == false) {
               String desc = content.substring(nl + 1);
               // Each body line costs 12 px per wrapped line at 113 px, with at least 16 px per
               // line, and the total may be at most 76. For example, four one-line paragraphs cost
               // 64 and fit, while five cost 80 and are rejected.
               lines = splitLines(desc);
               int total = 0;
               for (int k = 0; k < lines.length; k++) {
                  String sub = lines[k];
                  int gap = 12 * wordwrap(sub, 1, 113).length;
                  if (gap < 16) {
                     total += 16;
                     continue;
                  }
                  total = total + gap;
               }
               if (total > 76) {
                  remove = true;
               }
            }
         }
         if (remove) {
            GameApp.shuffleIndex++;
            // The swap moves an already accepted page into slot j, which the loop does not check
            // again.
            if (GameApp.shuffleIndex != j) {
               byte val = GameApp.shuffleOrder[GameApp.shuffleIndex];
               GameApp.shuffleOrder[GameApp.shuffleIndex] = GameApp.shuffleOrder[j];
               GameApp.shuffleOrder[j] = val;
            }
            // Nulling the text makes every later shuffle reject this page at once.
            GameApp.pageTexts[GameApp.shuffleOrder[GameApp.shuffleIndex] & 255] = null;
         }
      }
      StartupScreen.saveOrder();
      StartupScreen.saveSettings();
   }

   /**
    * Result 0 shows ScoreReporter.message under string 78, and result 1 shows dialog 78/79. Every
    * other result opens HighScoreScreen(1), and result 2 also shows the message on top of it.
    */
   public static void onReportFinished(int id) {
      if (id == 0) {
         Screen.createOption(GameApp.getString(78), ScoreReporter.message).onEnter();
         return;
      }
      if (id == 1) {
         Screen.createOption(78, 79).onEnter();
         return;
      }
      new HighScoreScreen(1).onEnter();
      if (id == 2) {
         Screen.createOption(null, ScoreReporter.message).onEnter();
      }
   }

   public static DataInputStream openResource(int id) {
      return new DataInputStream(GameApp.midlet.getClass().getResourceAsStream("/" + id));
   }

   public static void initGame(GameMidlet mlt) {
      // The startup screen is installed before the canvas exists. The two G4RT properties are read
      // last and are null when missing or shorter than 3 characters.
      GameApp.midlet = mlt;
      GameApp.display = Display.getDisplay(mlt);
      Screen.loadFonts();
      Screen.clearParent(new StartupScreen());
      GameApp.canvas = new GameApp();
      GameApp.display.setCurrent(GameApp.canvas);
      GameApp.friendMessage = GameApp.readAppProperty("G4RT-Friend");
      GameApp.scoreServerUrl = GameApp.readAppProperty("G4RT-Net");
   }

   public static void saveSettings() {
      StartupScreen.saveSettings();
   }

   public static void requestRepaint() {
      // initGame sets the first screen before the canvas exists.
      if (GameApp.canvas != null) {
         GameApp.canvas.repaint();
      }
   }

   public static void beginGame() {
      GameApp.initMenus();
      GameApp.initScreens();
   }

   public static void resetToTitle() {
      // Drops the whole image cache but keeps the usage stamps.
      GameApp.imageCache = null;
      Screen.clearParent(Screen.createMessage(GameApp.getString(40), 58));
   }

   public static void startGame(int mode) {
      GameApp.gameMode = mode;
      GameApp.stageCounter = 0;
      // Drops the order when fewer than 9 unused pages remain after shuffleIndex, since a game
      // loads up to 9. For example, with 30 pages an index of 21 leaves 8 and forces a reshuffle.
      if (GameApp.shuffleIndex > GameApp.pointsFactors.length - 8 - 2) {
         GameApp.shuffleOrder = null;
      }
      // Two-player mode starts at player 1, so the first nextTurn flips to player 0 and advances
      // to stage 1.
      if (GameApp.isTwoPlayer()) {
         GameApp.currentPlayer = 1;
      } else {
         GameApp.currentPlayer = 0;
      }
      // 2 << currentPlayer gives 2 ints for one player and 4 for two.
      GameApp.scores = new int[2 << GameApp.currentPlayer];
      // Only the first game of a run shows the intro, and that call returns without taking a turn.
      if (GameApp.introShown == false) {
         GameApp.introShown = true;
         Screen.clearParent(new Intro(64, 0));
         return;
      }
      GameApp.nextTurn();
   }

   /**
    * Row 0 is the main menu: 15, 18, 19, 16, 17, then 72 when ScoreReporter has loaded and
    * G4RT-More is not "0", then 73 when the friend message property is present. Rows 1 to 5 are
    * fixed.
    */
   public static void initMenus() {
      GameApp.menuItems = new int[7][];
      String more = GameApp.midlet.getAppProperty("G4RT-More");
      boolean flag = ScoreReporter.loaded && (more == null || !more.equals("0"));
      if (GameApp.friendMessage != null) {
         if (flag) {
            int[] arrn2 = new int[7];
            arrn2[0] = 15;
            arrn2[1] = 18;
            arrn2[2] = 19;
            arrn2[3] = 16;
            arrn2[4] = 17;
            arrn2[5] = 72;
            arrn2[6] = 73;
            GameApp.menuItems[0] = arrn2;
         } else {
            int[] arrn3 = new int[6];
            arrn3[0] = 15;
            arrn3[1] = 18;
            arrn3[2] = 19;
            arrn3[3] = 16;
            arrn3[4] = 17;
            arrn3[5] = 73;
            GameApp.menuItems[0] = arrn3;
         }
      } else {
         if (flag) {
            int[] arrn4 = new int[6];
            arrn4[0] = 15;
            arrn4[1] = 18;
            arrn4[2] = 19;
            arrn4[3] = 16;
            arrn4[4] = 17;
            arrn4[5] = 72;
            GameApp.menuItems[0] = arrn4;
         } else {
            int[] arrn5 = new int[5];
            arrn5[0] = 15;
            arrn5[1] = 18;
            arrn5[2] = 19;
            arrn5[3] = 16;
            arrn5[4] = 17;
            GameApp.menuItems[0] = arrn5;
         }
      }
      int[] arrn6 = new int[4];
      arrn6[0] = 20;
      arrn6[1] = 22;
      arrn6[2] = 23;
      arrn6[3] = 24;
      GameApp.menuItems[1] = arrn6;
      int[] arrn8 = new int[5];
      arrn8[0] = 25;
      arrn8[1] = 26;
      arrn8[2] = 27;
      arrn8[3] = 28;
      arrn8[4] = 29;
      GameApp.menuItems[2] = arrn8;
      int[] arrn10 = new int[2];
      arrn10[0] = 34;
      arrn10[1] = 35;
      GameApp.menuItems[3] = arrn10;
      int[] arrn12 = new int[4];
      arrn12[0] = 14;
      arrn12[1] = 16;
      arrn12[2] = 17;
      arrn12[3] = 11;
      GameApp.menuItems[4] = arrn12;
      int[] arrn14 = new int[2];
      arrn14[0] = 37;
      arrn14[1] = 38;
      GameApp.menuItems[5] = arrn14;
   }

   public static void stopMusic() {
      // While paused the player is kept as it is.
      if (GameApp.paused) {
         return;
      }
      if (GameApp.midiPlayer != null) {
         // Each release step has its own try, so a failing stop still deallocates and closes
         // before the reference is cleared.
         try {
            GameApp.midiPlayer.stop();
         } catch (Exception e) {}
         try {
            GameApp.midiPlayer.deallocate();
         } catch (Exception e) {}
         try {
            GameApp.midiPlayer.close();
         } catch (Exception e) {}
         GameApp.midiPlayer = null;
      }
   }

   public static void playTrack(int trackId) {
      GameApp.playMidi(trackId);
   }

   /**
    * True only when trackId is the current track and the player reports STARTED; errors count as
    * not playing.
    */
   public static boolean isPlaying(int trackId) {
      try {
         if (GameApp.currentMusic != trackId) {
            return false;
         }
         if (GameApp.midiPlayer == null) {
            return false;
         }
         if (GameApp.midiPlayer.getState() != Player.STARTED) {
            return false;
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   public static void playMidi(int trackId) {
      // Silent when sound is off, while paused, or for track 0.
      if (GameApp.soundOn == 0 || GameApp.paused) {
         return;
      }
      if (trackId == 0) {
         return;
      }
      try {
         // A different track replaces the player. The same track still running is left alone, and
         // a stopped one is started again.
         if (GameApp.midiPlayer == null || GameApp.currentMusic != trackId) {
            GameApp.stopMusic();
         }
         if (GameApp.midiPlayer == null) {
            GameApp.midiPlayer = Manager.createPlayer(GameApp.openResource(trackId), "audio/midi");
         } else if (GameApp.isPlaying(GameApp.currentMusic)) {
            return;
         }
         GameApp.midiPlayer.start();
         // currentMusic changes only after start succeeds; any Throwable tears the player down
         // instead.
         GameApp.currentMusic = trackId;
      } catch (Throwable t) {
         GameApp.stopMusic();
      }
   }

   /**
    * Each 7-byte record holds the image (unsigned, drawn from cache slot 13 + value), the anchor
    * offsets x and y, the frame width and height (signed), and the frame's position in the image
    * (unsigned). The clip is set to the frame rectangle and the whole image is shifted so that
    * region shows through. Frames entirely left or right of the 128 px width are skipped, and the
    * clip is left set.
    */
   public static void drawSpriteFrame(Graphics g, int index, int anchorX, int anchorY) {
      int base = index * 7;
      int imgIdx = 255 & GameApp.spriteData[base++];
      int destX = anchorX - GameApp.spriteData[base++];
      int destY = anchorY - GameApp.spriteData[base++];
      byte width;
      if (destX >= 128 || destX + (width = GameApp.spriteData[base++]) <= 0) {
         return;
      }
      g.setClip(destX, destY, width, GameApp.spriteData[base++]);
      g.drawImage(GameApp.loadImage(13 + imgIdx), destX - (255 & GameApp.spriteData[base++]), destY - (255 & GameApp.spriteData[base++]), 20);
   }

   /**
    * Repeats a frame over [startX, limitX) by [startY, limitY), stepping by the frame's width and
    * height and clipping the last column and row. The anchor bytes are skipped, and the clip is
    * left set.
    */
   public static void drawTiled(Graphics g, int index, int startX, int startY, int limitX, int limitY) {
      int base = index * 7;
      int imgIdx = 255 & GameApp.spriteData[base++];
      base += 2;
      int stepX = GameApp.spriteData[base++];
      int stepY = GameApp.spriteData[base++];
      int offX = 255 & GameApp.spriteData[base++];
      int offY = 255 & GameApp.spriteData[base++];
      Image img = GameApp.loadImage(13 + imgIdx);
      int curY = startY;
      while (curY < limitY) {
         int curX = startX;
         while (curX < limitX) {
            g.setClip(curX, curY, Math.min(stepX, limitX - curX), Math.min(stepY, limitY - curY));
            g.drawImage(img, curX - offX, curY - offY, 20);
            curX += stepX;
         }
         curY += stepY;
      }
   }

   public static void loadSpriteData() {
      GameApp.spriteData = GameApp.readResource(17);
   }

   public static void insertString(int id, int token, String repl) {
      String s = GameApp.strings[id];
      int pos = s.indexOf(token);
      // Puts repl just before the first char whose code is token and keeps the token. For example,
      // token '#' in "ab#c" with repl "X" gives "abX#c".
      s = new StringBuffer().append(s.substring(0, pos)).append(repl).append(s.substring(pos)).toString();
      GameApp.strings[id] = s;
   }

   public static String getString(int id) {
      try {
         // Ids 72 and 5 come from ScoreReporter instead of the table. Any exception, such as an id
         // outside the table or no table loaded, yields an empty string.
         switch (id) {
            case 72: {
               return ScoreReporter.pubName;
            }
            case 5: {
               return ScoreReporter.pubNote;
            }
         }
         return GameApp.strings[id];
      } catch (Exception e) {
         return "";
      }
   }

   public static void loadStrings() {
      try {
         DataInputStream is = GameApp.openResource(25);
         // Resource 25 holds a short count followed by that many DataInput UTF strings; a failure
         // stops loading and leaves the rest null. The app version then goes into string 71 before
         // char code 1.
         GameApp.strings = new String[is.readShort()];
         for (int i = 0; i < GameApp.strings.length; i++) {
            GameApp.strings[i] = is.readUTF();
         }
         is.close();
         GameApp.insertString(71, 1, GameApp.midlet.getAppProperty("MIDlet-Version"));
      } catch (Exception e) {}
   }

   public static int nextRandom(int limit) {
      if (GameApp.random == null) {
         GameApp.random = new Random(System.currentTimeMillis());
      }
      // Scales an unsigned 32-bit random value by limit and keeps the top 32 bits, giving
      // 0..limit-1 without a modulo. For example, nextInt -1 with limit 128 gives 127. The
      // generator is seeded from the clock on first use.
      return (int) (((long) GameApp.random.nextInt() & 0xFFFFFFFFL) * limit >> 32);
   }

   public static int mapCode(int code) {
      // Keys 2 and 8 become -1 and -2; every other code passes through unchanged.
      if (code == KEY_NUM2) {
         return -1;
      }
      if (code == KEY_NUM8) {
         return -2;
      }
      return code;
   }

   public static String intToString(int v) {
      return Integer.toString(v);
   }

   /** Simple word-wrap: breaks text into lines that fit within "width" pixels. */
   public static String[] wordwrap(String text, int fontId, int width) {
      if (text == null) {
         return new String[0];
      }
      Vector lines = new Vector();
      int lineStart = 0, lastBreak = 0, accWidth = 0, i;
      int len = text.length();
      for (i = 0; i <= len; i++) {
         // Index len reads as '\0', an end marker that flushes the last line.
         char c = (i < len) ? text.charAt(i) : '\0';
         if (c != ' ' && c != '\n' && c != '\0') {
            // Punctuation sets a break point only while none past lineStart is known: before '('
            // or right after ) , - . / : ;. Other chars set none.
            if (lastBreak <= lineStart) {
               int brk = 0;
               switch (c) {
                  case '(':          brk = -1; break;
                  case ')': case ',': case '-':
                  case '.': case '/': case ':': case ';': brk = 0; break;
                  default: brk = 5; break;
               }
               if (brk < 3) lastBreak = i + brk;
            }
         } else {
            // Stops when nothing is left, so empty text, or text ending right after a break, adds
            // no empty line.
            if (i == lineStart && c == '\0') break;
            // A space keeps the width; a newline or the end marker pushes it past width so the
            // line is flushed at once.
            accWidth = (c == ' ') ? accWidth : width + 1;
            lastBreak = i;
         }
         if (c != '\0') accWidth += Screen.fontCharWidth(fontId, c);
         if (accWidth > width && c != ' ') {
            // Cuts after the last break point, which stays on the line (a newline becomes a
            // space); with none, it cuts at i-2. The loop's i++ then resumes at the new lineStart,
            // so the rest is measured again. Example with 10 px glyphs and width 35: "ab cd" gives
            // "ab " and "cd".
            i = (lastBreak >= lineStart) ? lastBreak : (i - 2);
            String line = (c == '\0') ? text.substring(lineStart) : text.substring(lineStart, i + 1);
            lines.addElement(line.replace('\n', ' '));
            if (c == '\0') break;
            accWidth = 0;
            lineStart = i + 1;
            lastBreak = 0;
         }
      }
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   /** Split a string by '\n' into a String array. */
   public static String[] splitLines(String s) {
      Vector v = new Vector();
      while (true) {
         int idx = s.indexOf('\n');
         if (idx == -1) break;
         v.addElement(s.substring(0, idx));
         s = s.substring(idx + 1);
      }
      // A trailing newline adds no empty last line, but empty lines between newlines are kept:
      // "a\n\nb\n" gives a, an empty string, and b.
      if (s.length() != 0) v.addElement(s);
      String[] r = new String[v.size()];
      v.copyInto(r);
      return r;
   }
}
