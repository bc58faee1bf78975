/*
 * Draws text either with a platform Font or with a glyph sheet image whose per-character widths
 * come from a resource. In bitmap mode the constructor reads the code range, line height and
 * widths, then lays the glyphs out left to right on the sheet to find where each one sits.
 * drawString maps each char through mapChar, clips the graphics to one glyph cell, draws the whole
 * sheet offset so only that glyph shows, and then restores the caller's clip. Recoloured sheets
 * are built by patching the PNG palette and are cached by colour in a five-slot ring.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont
{
	/**
	 * index is the sheet's resource index, and the widths resource is index + 1; firstChar and
	 * lastChar bound the glyph codes read from it.
	 */
	public int index, firstChar, lastChar, lineHeight;
	/**
	 * Indexed by mapped glyph code, 256 entries: width and top-left position of the glyph on the
	 * sheet.
	 */
	public int[] charWidths, charX, charY;
	public Font font;
	/**
	 * Parallel with sheetColors: slot i holds the sheet recoloured to sheetColors[i], or null
	 * until built.
	 */
	public Image[] glyphSheets;
	public int[] sheetColors;
	/**
	 * The result of the last colour lookup, checked before the slots are searched.
	 */
	public Image currentSheet;
	public int currentColor ;
	/**
	 * Ring position of the slot the next new colour overwrites; it wraps from 4 back to 0.
	 */
	public int nextSlot ;
	public boolean bitmap;
	/**
	 * Extra pixels added by getLineHeight; drawString moves text down by half of it.
	 */
	public int spacing;

	/**
	 * Returns the cached sheet, else a filled slot with this colour, else builds one into nextSlot
	 * and evicts what was there. After five distinct colours the sixth replaces the first.
	 */
	private final Image sheetForColor(final int color)
	{
		if (color == currentColor) return currentSheet;
		int i = 0;
		do {
			if (sheetColors[i] == color && glyphSheets[i] != null) {
				currentColor = sheetColors[i];
				return currentSheet = glyphSheets[i];
			}
		} while (++i < 5);
		// The outline is white when the draw colour's RGB is black and black otherwise: 0x000000
		// gets 0xFFFFFF, 0xFFFF00 gets 0.
		glyphSheets[nextSlot] = currentSheet = buildSheet(index, color, (color & 0xFFFFFF) == 0 ? 0xFFFFFF : 0);
		sheetColors[nextSlot] = color;
		currentColor = color;
		++nextSlot;
		if (nextSlot >= 5) nextSlot = 0;
		return currentSheet;
	}

	/**
	 * Rewrites the PNG palette so pure white entries become color and pure black become outline,
	 * then fixes the chunk CRC so the bytes still decode. On any failure it falls back to the
	 * sheet as stored.
	 */
	private final Image buildSheet(final int idx, final int color, final int outline)
	{
		try {
			if (color == 0x00FFFFFF) {
				return GameApp.loadImage(idx);
			}
			final byte[] imgData = GameApp.readResource(idx);
			int paletteOffset = -1;
			int paletteLength = -1;
			// Chunks start after the 8-byte PNG signature; each is length, type, data, then a
			// 4-byte CRC, so the data and CRC are skipped together.
			for (int pos = 8; pos < imgData.length;) {
				final int chunkSize = GameApp.readInt(imgData, pos); pos += 4;
				final int id = GameApp.readInt(imgData, pos); pos += 4;
				// PNG "PLTE" chunk
				if (id == 0x504C5445) {
					paletteOffset = pos;
					paletteLength = chunkSize;
				}
				pos += chunkSize + 4;
			}
			if (paletteOffset > 0) {
				// Palette entries are RGB triples; the byte casts keep only the low 8 bits of each
				// shifted colour.
				for (int i = 0; i < paletteLength / 3; ++i) {
					int p = paletteOffset + i * 3;
					if ((imgData[p] & 0xFF) == 0xFF && (imgData[p + 1] & 0xFF) == 0xFF && (imgData[p + 2] & 0xFF) == 0xFF) {
						imgData[p++] = (byte)(color >> 16);
						imgData[p++] = (byte)(color >> 8);
						imgData[p] = (byte)(color);
					} else if (imgData[p] == 0 && imgData[p + 1] == 0 && imgData[p + 2] == 0) {
						imgData[p++] = (byte)(outline >> 16);
						imgData[p++] = (byte)(outline >> 8);
						imgData[p] = (byte)(outline);
					}
				}
				// The PNG CRC covers type plus data, so it starts 4 bytes before the data, spans
				// length + 4 and is stored big-endian right after the data.
				final int crc = GameApp.crc32(imgData, paletteOffset - 4, paletteLength + 4);
				imgData[paletteOffset + paletteLength] = (byte)(crc >> 24);
				imgData[paletteOffset + paletteLength + 1] = (byte)(crc >> 16);
				imgData[paletteOffset + paletteLength + 2] = (byte)(crc >> 8);
				imgData[paletteOffset + paletteLength + 3] = (byte)(crc);
			}
			return Image.createImage(imgData, 0, imgData.length);
		} catch (Throwable e) {
            GameApp.freeImage();
            return GameApp.loadImage(idx);
		}
	}

	/**
	 * Returns a glyph index or -1. Codes up to lastChar pass unchanged; 0x410 to 0x44F shift to
	 * 0xC0 to 0xFF, after 0x451 is first folded to 0x435. Example: 0x451 becomes 0x435, then 0x435
	 * - 0x410 + 0xC0 = 0xE5.
	 */
	public final int mapChar(int c)
	{
		if (c == 0x451) c = 0x435;
		if (c <= lastChar) {
			// do nothing
		} else if (c == 0x20ac) {
			c = 129;
 		} else if (c == 0x153) {
			c = 128;
		} else if (c >= 0x410 && c < 0x450) {
			c = c - 0x410 + 0xC0;
		} else {
			c = -1;
		}
		return c;
	}

	public BitmapFont(int index)
	{
		// Above 31 the index packs Font.getFont arguments: bits 0 to 2 style, bits 3 and 4 size,
		// bits 5 and 6 face, matching MIDP's constant values; 41 is monospace, small, bold.
		if (index > 31) {
			int style = index & 7;
			int size = index & 0x18;
			int face = index & 0x60;
			font = Font.getFont(face, style, size);
			lineHeight = font.getHeight() ;
		} else {
			this.bitmap = true;
			this.index = index;
			this.currentColor = 0x000001;
			this.sheetColors = new int[5];
			glyphSheets = new Image[5];
			charWidths = new int[256];
			charX = new int[256];
			charY = new int[256];
			// Resource layout: first code, last code, line height, then one width byte per code
			// from first to last.
			byte[] b = GameApp.readResource(index + 1);
			firstChar = (b[0] & 0xFF);
			lastChar = (b[1] & 0xFF);
			lineHeight = (b[2] & 0xFF);
			final Image sheet = GameApp.loadImage(this.index);
			// Without a loaded sheet the width 10000 keeps every glyph on row 0.
			int imageWidth = sheet != null ? sheet.getWidth() : 10000;
			int x = 0;
			int y = 0;
			for (int i = firstChar; i <= lastChar; ++i) {
				charWidths[i] = b[3 + i - firstChar];
				// A glyph that would pass the sheet edge starts the next row: at x 96 with width 6
				// on a 100-wide sheet, x resets to 0 and y grows by lineHeight.
				if (x + charWidths[i] > imageWidth) {
					x = 0;
					y += lineHeight;
				}
				charX[i] = x;
				charY[i] = y;
				x += charWidths[i];
			}
		}
	}

	/**
	 * The bitmap path applies the anchor flags itself, since each glyph is drawn LEFT | TOP. It
	 * skips lines wholly above or below the clip and stops once x passes its right edge.
	 */
	public final void drawString(final Graphics g, final String str, final int x_, final int y, int flags)
	{
		if (str == null) return ;
		int x = x_;
		int lineY = y + spacing / 2;
		if (bitmap) {
			Image img = sheetForColor(g.getColor());
			if ((flags & Graphics.HCENTER) != 0) {
				x -= stringWidth(str) / 2;
			} else if ((flags & Graphics.RIGHT) != 0) {
				x -= stringWidth(str);
			}
			if ((flags & Graphics.VCENTER) != 0) {
				lineY -= lineHeight / 2;
			} else if ((flags & Graphics.BOTTOM) != 0) {
				lineY -= lineHeight;
			}
			final int minX = g.getClipX();
			final int minY = g.getClipY();
			if (lineY + getLineHeight() < minY) return;
			final int sw = g.getClipWidth();
			final int sh = g.getClipHeight();
			if (lineY >= minY + sh) return;
			final int maxX = minX + sw;
			for (int i = 0; i < str.length() && x < maxX; i++) {
				int c = str.charAt(i);
				c = mapChar(c);
				if (c < 0) continue;
				int cw = charWidths[c];
				// Zero width also covers codes below firstChar, which the constructor never fills.
				if (cw == 0) continue;
				// Glyphs wholly left of the clip are not drawn but still advance x.
				if (x + charWidths[c] >= minX) {
					// The glyph cell meets the caller's clip, and the sheet is drawn offset by the
					// glyph's sheet position: a glyph at charX 20 drawn at x 50 puts the sheet at
					// x 30.
					g.setClip(x, lineY, charWidths[c], lineHeight);
					g.clipRect(minX, minY, sw, sh);
					if (g.getClipWidth() > 0) {
						g.drawImage(img, x - charX[c], lineY - charY[c], Graphics.LEFT | Graphics.TOP);
					}
				}
				x += cw;
			}
			// Restores the caller's clip, which the loop replaced.
			g.setClip(minX, minY, sw, sh);
		} else {
			g.setFont(font);
			// MIDP text anchors do not accept VCENTER, so it becomes TOP with y raised by half the
			// line height, keeping the horizontal bits.
			if ((flags & Graphics.VCENTER) != 0) {
				lineY -= lineHeight / 2;
				flags = (flags & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT)) | Graphics.TOP;
			}
			g.drawString(str, x, lineY, flags);
		}
	}

	public final int charWidth(char c)
	{
		if (bitmap) {
			int mapped = mapChar(c);
			// The range check covers -1 and codes below firstChar that mapChar lets through.
			return (mapped >= firstChar && mapped <= lastChar) ? charWidths[mapped] : 0;
		}
		return font.charWidth(c);
	}

	public final int stringWidth(String str)
	{
		int defWidth = 0;
		if (str == null) return defWidth;
		if (bitmap) {
			for (int i = 0; i < str.length(); i++) defWidth += charWidth(str.charAt(i));
		} else {
			defWidth = font.stringWidth(str);
		}
		return defWidth;
	}

	public final int getLineHeight()
	{
		return lineHeight + spacing;
	}

}
