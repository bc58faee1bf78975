public class LevelSelectScreen extends MessageScreen
{
	public int level;

	public LevelSelectScreen(String total, int level)
	{
		super(GameApp.getString(12), total, 9);
		super.setKeyAction(1);
		super.setKeyAction(7);
		this.level = level;
	}

	public final void dispatchKey(int key)
	{
		if (level == 58) {
			GameApp.soundOn = key == 1 ? 1 : 0;
			Screen.clearParent(GameApp.menuScreen);
		} else {
            if (key == 7) key = level + 1; else
            if (key == 1) key = level;
			super.dispatchKey(key);
		}
	}

}
