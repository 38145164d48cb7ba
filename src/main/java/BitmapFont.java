import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text one glyph at a time, each advanced by its width plus charSpacing, in the font's own
 * colour as a glyph sheet would. No font art exists, so the glyphs come from an lcdui Font.
 */
public final class BitmapFont {

	int charSpacing = 0;
	int lineSpacing = 2;
	private Font font;
	private int color;

	public BitmapFont(Font font, int color) {
		this.font = font;
		this.color = color;
	}

	/** The height of a text line: the glyph height plus lineSpacing. */
	public final int getHeight() {
		return font.getHeight() + lineSpacing;
	}

	public final int stringWidth(String text) {
		int width = 0;
		for (int c = 0; c < text.length(); c++) {
			width += font.charWidth(text.charAt(c)) + charSpacing;
		}
		return width;
	}

	public final void drawString(Graphics g, String text, int x, int y, int anchor) {
		if ((anchor & Graphics.RIGHT) != 0) {
			x -= stringWidth(text);
		} else if ((anchor & Graphics.HCENTER) != 0) {
			x -= stringWidth(text) >> 1;
		}
		int previousColor = g.getColor();
		g.setFont(font);
		g.setColor(color);
		for (int c = 0; c < text.length(); c++) {
			char glyph = text.charAt(c);
			g.drawChar(glyph, x, y, Graphics.TOP | Graphics.LEFT);
			x += font.charWidth(glyph) + charSpacing;
		}
		g.setColor(previousColor);
	}

	/** Draws glyph numbers of TextEncoder. */
	public final void drawBytes(Graphics g, byte[] text, int x, int y, int anchor) {
		drawString(g, TextEncoder.decode(text), x, y, anchor);
	}
}
