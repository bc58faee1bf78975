/**
 * Yes/no screen titled by string 12. For command 58 the answer sets soundOn, key 1 meaning on, and
 * returns to the menu; otherwise key 1 becomes command and key 7 command + 1.
 */
public class LevelSelectScreen extends MessageScreen
{
	public int command;

	public LevelSelectScreen(String text, int command)
	{
		super(GameApp.getString(12), text, 9);
		super.setKeyAction(1);
		super.setKeyAction(7);
		this.command = command;
	}

	public final void dispatchKey(int key)
	{
		if (command == 58) {
			GameApp.soundOn = key == 1 ? 1 : 0;
			Screen.clearParent(GameApp.menuScreen);
		} else {
            if (key == 7) key = command + 1; else
            if (key == 1) key = command;
			super.dispatchKey(key);
		}
	}

}
