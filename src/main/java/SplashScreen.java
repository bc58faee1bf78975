import javax.microedition.lcdui.Graphics;

public class SplashScreen extends MessageScreen
{

	public SplashScreen()
	{
		super(1);
		title = Game.text(56);
		lines = new String[0];
		super.setKeyAction(2);
        Game.startEffect();
	}

	public final void drawHeader()
	{
		Game.drawEffect();
		super.drawHeader();
		Screen.graphics.drawImage(Game.loadImage(8), 64, 128, Graphics.BOTTOM | Graphics.HCENTER);
		Screen.graphics.drawImage(Game.loadImage(7), 64, 127, Graphics.BOTTOM | Graphics.HCENTER);
	}

	public final void update()
	{
		Game.updateEffect();
		Screen.requestStop();
	}

}
