/*
 * Loads a topic's text pack and draws a progress bar for it. update starts run on a new thread
 * once, and run calls loadData, which opens resource 25 plus the topic, reads a length prefix,
 * fills data through readData and passes it to StartupScreen.parseTexts. The static loader field
 * names the only thread allowed to continue: assertLoaderThread throws on any other, so a load
 * whose thread was replaced stops at its next check.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public class DataLoader extends Screen implements Runnable {
  public int topic;
  public static int expectedSize;
  public static byte[] data;
  public static Thread loader;
  public boolean started;

  public final void update() {
    if (!started) {
      started = true;
      if (loader == null) {
        loader = new Thread(this);
        loader.start();
      }
    }
    super.update();
    super.markDone();
  }

  public static void loadData(int topic) throws Exception {
    data = null;
    DataInputStream stream = GameApp.openResource(25 + topic);
    expectedSize = 0xFFFF & stream.readShort();
    try {
      readData(stream);
    } finally {
      if (stream != null) stream.close();
    }
    assertLoaderThread();
    StartupScreen.parseTexts(data, topic);
  }

  public DataLoader(int topic) {
    super(6);
    this.topic = topic;
    data = null;
    expectedSize = 100;
    StartupScreen.lastPart = 0;
  }

  public final void drawContent() {
    MessageScreen.drawBackground();
    String str;
    if (topic == -1) str = GameApp.getString(60);
    else {
      str = GameApp.getString(58);
      Screen.graphics.setColor(0);
      Screen.graphics.drawRect(1, 72, 125, 20);
      if (data != null) {
        Screen.graphics.setColor(16776960);
        int i;
        if (expectedSize == 0) i = 92 + 32 * StartupScreen.lastPart / 5;
        else {
          // While reading, expectedSize counts the bytes left, so 500 of 1000 left gives 46, with
          // 23 as the floor. Once it reaches 0, parsing's lastPart grows the bar, and part 5 gives
          // 92+32 = 124.
          i = 92 * (data.length - expectedSize) / data.length;
          if (i < 23) i = 23;
        }
        Screen.graphics.fillRect(2, 73, i, 19);
      }
    }
    Screen.graphics.setColor(16777164);
    Screen.drawText(str, 64, 52, 65);
  }

  public static void loadInBackground(int topic) throws Exception {
    loader = Thread.currentThread();
    loadData(topic);
    loader = null;
  }

  public final void run() {
    try {
      loadData(topic);
      Screen dialog = Screen.createDialogId(-1, 59);
      dialog.parent = GameApp.menuScreen;
      Screen.setScreen(dialog);
    } catch (Exception e) {
      // On failure, only the current loader shows the error text, by setting topic to -1.
      if (loader == Thread.currentThread()) {
        topic = -1;
        super.markDone();
      }
    }
    if (loader == Thread.currentThread()) loader = null;
  }

  public static void assertLoaderThread() {
    if (loader != Thread.currentThread()) throw new RuntimeException();
  }

  public static void readData(InputStream stream) throws Exception {
    data = new byte[expectedSize];
    int i = expectedSize;
    while (expectedSize > 0) {
      assertLoaderThread();
      // The write offset is the total held in i minus the bytes still missing.
      expectedSize -= stream.read(data, i - expectedSize, expectedSize);
      Screen.requestStop();
    }
  }
}
