/*
 * Shows the published name and text with an optional decoded image above the first line. The image
 * height feeds both the offset in drawLine and the vertical centring in computeStartY.
 */
import javax.microedition.lcdui.Image;

public class ImageScreen extends MessageScreen {
  public Image image;

  public final int drawLine(int index, int y) {
    int i = 0;
    if ((index == 0) && (image != null)) {
      Screen.graphics.drawImage(image, 64, y, 17);
      i = image.getHeight() + 1;
      y += i;
    }
    return i + super.drawItem(index, y);
  }

  public ImageScreen() {
    super(ScoreReporter.pubName, ScoreReporter.pubText, 9);
    ScoreReporter.recordView();
    super.setKeyAction(8);
    if ((GameApp.scoreServerUrl != null) && (ScoreReporter.pubNote.length() > 0)) super.setKeyAction(5);
    if (ScoreReporter.pubImage != null) {
      try {
        image =
            Image.createImage(
                ScoreReporter.pubImage, 0, ScoreReporter.pubImage.length);
      } catch (Exception e) {
      }
    }
  }

  public final int computeStartY() {
    // Centres 12-pixel lines plus the image in 76 pixels below y 48: three lines and a 20-pixel
    // image give 48 + 20/2 = 58.
    int i = 76 - lines.length * 12;
    if (image != null) i -= image.getHeight();
    if (i < 0) i = 0;
    return 48 + i / 2;
  }
}
