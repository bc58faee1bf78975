/**
 * Scrolls the credits upward by moving the y where MessageScreen starts drawing: scrollOffset
 * starts at -84 and grows by scrollStep each update. Mapped codes -1 and -2 set the step to -12
 * and 12, and code 0 restores 4.
 */
public class CreditsScreen extends MessageScreen
{
	public static int scrollOffset;
	public static int scrollStep;

	public CreditsScreen()
	{
		super(23, 44, 9);
		super.setKeyAction(4);
	}

	public final void onEnter()
	{
		super.onEnter();
		scrollOffset = -84;
		scrollStep = 4;
	}

	public final void drawHeader()
	{
		flags = 0;
		super.drawHeader();
	}

    public final void onKey(int key)
    {
        int scancode = GameApp.mapCode(key);
        if (scancode == -1) { scrollStep = -12; } else
        if (scancode == -2) { scrollStep = 12; } else
        if (scancode == 0) { scrollStep = 4; }
    }

	public final void update()
	{
        if (Screen.fadeLevel > 0) return;

		scrollOffset += scrollStep;
		if (scrollOffset < -84) {
			scrollOffset = -84;
		} else if (scrollOffset > 12 + lines.length * 12 - 32) {
			dispatchKey(8);
			return;
		}
		Screen.sleep(25 * 4);
		Screen.requestStop();
	}

	public final int computeStartY()
	{
		return 32 - scrollOffset;
	}

}
