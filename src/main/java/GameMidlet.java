/*
 * Application entry point: the first startApp passes itself to GameApp.initGame and starts a
 * thread running gameLoop, and later starts only resume. pauseApp pauses, and destroyApp ends the
 * loop by clearing the current screen.
 */
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements Runnable
{
   public final void pauseApp() {
      Screen.fadeLevel = 0;
      GameApp.paused = true;
   }

   public final void destroyApp(boolean unconditional) {
      if (GameApp.midlet != null) {
         GameApp.midlet = null;
         notifyDestroyed();
         Screen.current = null;
      }
   }

   public final void startApp() {
      if (GameApp.midlet == null) {
         GameApp.initGame(this);
         new Thread(this).start();
      }
      GameApp.resumeGame();
   }

   public final void run() {
      GameApp.gameLoop();
   }
}
