/**
 * Screen that shows a (possibly scrolling) body of text with an optional
 * title line at the top.
 */
public class MessageScreen extends Screen {
    public String title;
    public String[] lines;
    public int flags;        // 8 = no scroll bar, 1/2 scroll up/down enabled
    public int scrollIndex;  // index of first visible line
    public int lineIndex;    // number of lines drawn in the last pass
    public int focusIndex = -2;
    public int textY;

    // Y of the first text line, centred in the 76 pixel text area.
    public int computeStartY() {
        // Each line takes 12 pixels. For 3 lines startY = 76 - 36 = 40, giving 48 + 20 = 68, so
        // the block is centred. Once the text overflows the area the offset is clamped to 0 and
        // drawing starts at y 48.
        int startY = 76 - 12 * lines.length;
        if (startY < 0) startY = 0;
        return 48 + startY / 2;
    }

    public static boolean isBlinkOn() {
        // Toggles every 600 ms, so the blink is on for 600 ms and off for 600 ms.
        return (System.currentTimeMillis() / 600L & 1L) == 0L;
    }

    public void drawHeader() {
        if (title != null) {
            fontId = 1;
            graphics.setColor(0xFFFFCC);
            drawText(title, 64, textY, 17);
        }
        if (flags != 0) {
            drawScrollIndicator();
        }
    }

    // Draws the vertical scroll progress bar on the right edge.
    public final void drawScrollIndicator() {
        if (flags == 8) return;
        // When every line fits, no bar is drawn.
        if (lineIndex < lines.length) {
            // Maps the first visible line onto the 76 pixel track that starts at y 48.
            int top = 48 + 76 * scrollIndex / lines.length;
            // The bar length is proportional to the visible share of lines, rounded up by adding
            // lines.length - 1. With 10 lines and 4 drawn: top uses scrollIndex, length = (304 +
            // 9) / 10 = 31.
            int bot = top + (lineIndex * 76 + (lines.length - 1)) / lines.length;
            drawScrollBar(top, bot);
        }
    }

    public void update() {
        super.update();
        // A screen with a focus line stops waiting right after the base update, so the caller's
        // loop sees stopRequested at once.
        if (focusIndex >= 0) requestStop();
    }

    // Allows subclasses to clip text drawing to a specific rectangle.
    public void setClipForText() {
        graphics.setClip(0, 48, 128, 76);
    }

    public void onKey(int key) {
        if (flags == 0) return;
        int code = GameApp.mapCode(key);
        if ((code == -1 && (flags & 1) != 0) || (code == -2 && (flags & 2) != 0)) {
            // Scrolls one line and clears flags so no further scroll is taken until the next
            // drawContent recomputes them. markDone then ends the wait so the new position is
            // repainted.
            scrollIndex += (code == -1) ? -1 : 1;
            flags = 0;
            markDone();
        }
    }

    public int drawLine(int i, int y) {
        if (i == focusIndex) {
            if (isBlinkOn()) graphics.setColor(0xFFFFCC);
        } else if (i == focusIndex + 1) {
            graphics.setColor(0xFFFFCC);      // line below focus is bright
        }
        return drawItem(i, y);
    }

    public MessageScreen(int screenType) {
        super(screenType);
        // Framed screen types get heightOffset 128, which setScreen uses as the starting wipe
        // width.
        if (screenType == 1 || screenType == 3 || screenType == 8 || screenType == 9) {
            heightOffset = 128;
        }
    }

    public MessageScreen(String title, String body, int screenType) {
        this(screenType);
        this.title = title;
        lines = GameApp.wordwrap(body, 1, 120);
    }

    public MessageScreen(int titleId, int bodyId, int screenType) {
        this(screenType);
        this.title = titleId >= 0 ? GameApp.getString(titleId) : null;
        this.lines = GameApp.wordwrap(GameApp.getString(bodyId), 1, 120);
    }

    public void onEnter() {
        // A re-entered screen always starts showing its first line.
        scrollIndex = 0;
        super.onEnter();
    }

    public final int drawItem(int row, int y) {
        drawText(lines[row], 64, y, 17);
        return 12;
    }

    public final void drawContent() {
        textY = 2;
        drawBackground();
        if (screenType == 1 || screenType == 3 || screenType == 8 || screenType == 9) {
            drawFrame(0, 32, 128, 96);
            textY = 35;
        }
        int startY = computeStartY();
        // Starts at -1 because the loop increments before the end check. It ends as the count of
        // lines drawn.
        lineIndex = -1;
        int next = scrollIndex;
        // Scroll-up is enabled only when scrolled down. Scroll-down is assumed and cleared below
        // if the last line gets drawn.
        flags = (scrollIndex > 0) ? 3 : 2;
        graphics.setColor(0xFFFFCC);
        fontId = 1;
        setClipForText();
        while (true) {
            lineIndex++;
            if (next >= lines.length) {
                flags &= ~2;   // no more lines below -> disable scroll-down
                break;
            }
            startY += drawLine(next, startY);
            next++;
            // Stops once the next line would start below y 124, the bottom of the 48 + 76 text
            // area.
            if (startY > 124) break;
        }
        resetClip();
        drawHeader();
    }

    // Fills the header, body and footer backgrounds.
    public static void drawBackground() {
        GameApp.drawTiled(graphics, 0, 0, 0, 128, 32);
        GameApp.drawTiled(graphics, 3, 0, 32, 128, 128);
        GameApp.drawTiled(graphics, 1, 0, 128, 128, 160);
        resetClip();
    }

    // Draws a framed dialog box from border and corner tiles.
    public static void drawFrame(int x, int y, int width, int height) {
        GameApp.drawTiled(graphics, 4, x + 4, y, x + width - 4, y + 16);           // top
        GameApp.drawTiled(graphics, 5, x + 4, y + height - 4, x + width - 4, y + height); // bottom
        GameApp.drawTiled(graphics, 16, x, y + 16, x + 4, y + height - 4);              // left
        GameApp.drawTiled(graphics, 16, x + width - 4, y + 16, x + width, y + height-4);// right
        GameApp.drawSpriteFrame(graphics, 6, x, y);                   // top-left corner
        GameApp.drawSpriteFrame(graphics, 7, x, y + height - 1);      // bottom-left
        GameApp.drawSpriteFrame(graphics, 8, x + width - 1, y);       // top-right
        GameApp.drawSpriteFrame(graphics, 9, x + width - 1, y + height - 1); // bottom-right
        GameApp.drawTiled(graphics, 2, x + 4, y + 16, x + width - 4, y + height - 4);   // fill
        resetClip();
    }
}
