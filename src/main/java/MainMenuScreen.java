/**
 * Screen with key actions 9 and 3 that hands update, drawing and keys to its parent screen.
 */
public class MainMenuScreen extends Screen
{

	public MainMenuScreen()
	{
		super(2);
		super.setKeyAction(9);
		super.setKeyAction(3);
	}

	public final void update()
	{
		parent.update();
	}

	public final void drawContent()
	{
		parent.drawContent();
	}

	public final void onKey(int key)
	{
		parent.onKey(key);
	}

}
