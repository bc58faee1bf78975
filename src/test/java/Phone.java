import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;

/**
 * Test helper: runs the real MIDlet in MicroEmulator's headless host in this JVM, with record
 * stores under this JVM's own user.home, and presses its keys as a user would.
 */
public class Phone {
   /**
    * Key codes the game's canvas receives for the soft keys, select and the arrows.
    */
   public static final int LEFT = -6, RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2;
   /**
    * The first call fills this with every non-final static of the game's classes, then reuses it.
    */
   static Map<Field, Object> fresh;

   /** A first start: no record stores, the game's statics as a new JVM has them. */
   public static void start(String... jad) throws Exception {
      // Deleting the emulator's record store directory makes this a first start.
      delete(new File(System.getProperty("user.home"), ".microemulator"));
      restart(jad);
   }

   /** Ends the running MIDlet, if any, and starts it again, keeping the record stores. */
   public static void restart(String... jad) throws Exception {
      if (GameApp.midlet != null) {
         GameApp.midlet.destroyApp(true);
      }
      // This gives the old game thread time to stop before its statics are reset under it.
      Thread.sleep(400);
      // Statics are reset before the new MIDlet starts, so it never sees values left by the last
      // test.
      statics();
      File home = new File(System.getProperty("user.home"));
      home.mkdirs();
      File file = new File(home, "test.jad");
      FileWriter w = new FileWriter(file);
      // MIDlet-Version here is what the About screen shows. Each jad argument is appended as one
      // more property line.
      w.write("MIDlet-1: Quiz,,GameMidlet\nMIDlet-Name: Quiz\nMIDlet-Vendor: Quiz\nMIDlet-Version: 1.0.0\n");
      for (String line : jad) {
         w.write(line + "\n");
      }
      w.close();
      // The system class loader keeps the MIDlet's classes the same ones the tests read and set.
      // File RMS stores records under user.home, so restart keeps them and start can delete them.
      Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--propertiesjad", file.getPath(), "GameMidlet"});
      // Every start ends on the sound question.
      await(() -> Screen.current instanceof LevelSelectScreen);
   }

   /** From now on standard output, where the SMS stand-in writes what it sends, goes here. */
   public static ByteArrayOutputStream output() {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // With autoflush on, each line written is in the buffer as soon as it is printed.
      System.setOut(new PrintStream(out, true));
      return out;
   }

   /** Presses and releases a key once the screen takes keys (see Screen.handleInput). */
   public static void key(int... codes) throws Exception {
      for (int code : codes) {
         // Keys pressed before Screen.nextTime would be dropped, so this waits it out. The 150 ms
         // after each press gives the key time to be handled.
         while (Screen.nextTime > System.currentTimeMillis()) {
            Thread.sleep(20);
         }
         GameApp.canvas.keyPressed(code);
         Thread.sleep(150);
      }
   }

   /** Answers the sound question and waits for the main menu. */
   public static void toMenu() throws Exception {
      key(LEFT);
      await(() -> Screen.current == GameApp.menuScreen);
   }

   /** Moves the current list's cursor down to the item with this id and selects it. */
   public static void choose(int id) throws Exception {
      ListMenu list = (ListMenu) Screen.current;
      // The id must be in the list, or this never ends. Each DOWN moves the cursor one item.
      while (list.itemIds[list.selected] != id) {
         key(DOWN);
      }
      key(SELECT);
   }

   /** From the main menu: Play, then one player (mode 0) or two (mode 1), past the rules. */
   public static void play(int mode) throws Exception {
      key(SELECT);
      await(() -> Screen.current instanceof ListMenu && Screen.current != GameApp.menuScreen);
      if (mode == 1) {
         key(DOWN);
      }
      key(SELECT);
      // The rules screen may not be shown, so either screen ends the wait.
      await(() -> Screen.current instanceof Intro || Screen.current instanceof StartScreen);
      if (Screen.current instanceof Intro) {
         key(SELECT);
      }
   }

   /**
    * Plays the question on screen: OK past the turn dialog of two players and the final-question
    * splash (returns true when one was shown) and the question, then the digit of the right answer
    * or of a wrong one, then OK.
    */
   public static boolean answer(boolean right) throws Exception {
      boolean splash = false;
      while (!(Screen.current instanceof StartScreen)) {
         splash |= Screen.current instanceof SplashScreen;
         Screen before = Screen.current;
         key(SELECT);
         // Each OK waits for the screen to change, so every dialog takes exactly one press.
         await(() -> Screen.current != before);
      }
      ChoiceScreen choice = GameApp.currentQuestion.answers;
      key(SELECT);
      await(() -> Screen.current == choice && choice.startTime > 0);
      // A wrong answer is the one after the right one, wrapping. With four answers and the right
      // one at index 3, the key is '1' + 0.
      key('1' + (right ? choice.correctIndex : (choice.correctIndex + 1) % choice.lines.length));
      await(() -> choice.phase == 5);
      key(SELECT);
      // The screen over the answered question goes when the next turn starts.
      await(() -> !(Screen.current instanceof MainMenuScreen));
      return splash;
   }

   public static void await(Callable<Boolean> cond) throws Exception {
      long end = System.currentTimeMillis() + 20000;
      while (!cond.call()) {
         if (System.currentTimeMillis() > end) {
            Screen screen = Screen.current;
            // On timeout the error names the current screen, plus a message screen's title and
            // text, to show where it got stuck.
            throw new AssertionError("timed out; current screen: " + screen + (screen instanceof MessageScreen ? " " + ((MessageScreen) screen).title + ": " + String.join("", ((MessageScreen) screen).lines) : ""));
         }
         Thread.sleep(20);
      }
   }

   /** Sets every static field of the game's classes back to its value in a new JVM. */
   static void statics() throws Exception {
      if (fresh == null) {
         fresh = new HashMap<>();
         // This expects the game's classes in a directory, not a jar. Names are in the default
         // package, so the file name minus ".class" (6 characters) is the class name.
         File dir = new File(GameApp.class.getProtectionDomain().getCodeSource().getLocation().toURI());
         for (String name : dir.list()) {
            if (!name.endsWith(".class")) {
               continue;
            }
            // Class.forName runs static initialisers, so the values captured are those right after
            // class setup.
            for (Field f : Class.forName(name.substring(0, name.length() - 6)).getDeclaredFields()) {
               // Finals cannot be set and never change, so they are skipped.
               if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                  f.setAccessible(true);
                  fresh.put(f, f.get(null));
               }
            }
         }
      }
      for (Map.Entry<Field, Object> e : fresh.entrySet()) {
         e.getKey().set(null, e.getValue());
      }
   }

   static void delete(File f) {
      // listFiles gives null for a plain file or a missing path, and then only the delete runs.
      File[] files = f.listFiles();
      if (files != null) {
         for (File c : files) {
            delete(c);
         }
      }
      f.delete();
   }
}
