/*
 * Title screen showing string 56 with no text lines over the grid entity images and two
 * bottom-centred images. Each update ticks the game timer and requests a stop.
 */
import javax.microedition.lcdui.Graphics;

public class SplashScreen extends MessageScreen
{

	public SplashScreen()
	{
		super(1);
		title = GameApp.getString(56);
		lines = new String[0];
		super.setKeyAction(2);
        GameApp.initGrid();
	}

	public final void drawHeader()
	{
		GameApp.drawEntityImages();
		super.drawHeader();
		// Image 8 sits one pixel lower and is drawn first, so image 7 covers it.
		Screen.graphics.drawImage(GameApp.loadImage(8), 64, 128, Graphics.BOTTOM | Graphics.HCENTER);
		Screen.graphics.drawImage(GameApp.loadImage(7), 64, 127, Graphics.BOTTOM | Graphics.HCENTER);
	}

	public final void update()
	{
		GameApp.tickTimer();
		Screen.requestStop();
	}

}
