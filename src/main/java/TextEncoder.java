import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Texts are kept as glyph numbers: a character c is the byte c - 32, so ' ' is 0 and '0' is 16.
 * Widths are measured in the main font, with its charSpacing.
 */
public final class TextEncoder {

	private BitmapFont mainFont;

	public TextEncoder(BitmapFont mainFont) {
		this.mainFont = mainFont;
	}

	public final byte encode(char c) {
		return (byte) (c - 32);
	}

	public final byte[] toBytes(String text) {
		byte[] bytes = new byte[text.length()];
		for (int c = 0; c < bytes.length; c++) {
			bytes[c] = encode(text.charAt(c));
		}
		return bytes;
	}

	public static char toChar(byte glyph) {
		return (char) ((glyph + 32) & 0xFF);
	}

	public static String decode(byte[] text) {
		StringBuffer buffer = new StringBuffer(text.length);
		for (int c = 0; c < text.length; c++) {
			buffer.append(toChar(text[c]));
		}
		return buffer.toString();
	}

	public static char changeCase(char c, boolean upper) {
		return upper ? Character.toUpperCase(c) : Character.toLowerCase(c);
	}

	/** The character code of a glyph, case changed, as a byte. */
	public static byte decodeByte(byte glyph, boolean upper) {
		return (byte) changeCase(toChar(glyph), upper);
	}

	public final int charWidth(byte glyph) {
		return glyphWidth(mainFont, glyph);
	}

	public final int textWidth(byte[] text) {
		return rangeWidth(text, 0, text.length);
	}

	/** The width of the glyphs from index from up to, not including, index to. */
	public final int rangeWidth(byte[] line, int from, int to) {
		int width = 0;
		for (int c = from; c < to && c < line.length; c++) {
			width += charWidth(line[c]);
		}
		return width;
	}

	private static int glyphWidth(BitmapFont font, byte glyph) {
		return font.stringWidth(String.valueOf(toChar(glyph)));
	}

	/**
	 * Breaks a text into lines no wider than width in font. With wordWrap a line ends at its last
	 * space, with breakAtReturn every '\r' ends a line, and with justify every line that the width
	 * ended is widened with spaces to fill it. An empty line is one space.
	 */
	public final byte[][] wrap(byte[] text, BitmapFont font, int width, boolean wordWrap, boolean breakAtReturn,
			boolean justify) {
		byte space = encode(' ');
		byte lineBreak = encode('\r');
		Vector lines = new Vector();
		int start = 0;
		while (start < text.length || lines.size() == 0) {
			int end = start;
			int lineWidth = 0;
			int lastSpace = -1;
			boolean forced = false;
			for (; end < text.length; end++) {
				if (breakAtReturn && text[end] == lineBreak) {
					forced = true;
					break;
				}
				int glyph = glyphWidth(font, text[end]);
				if (lineWidth + glyph > width && end > start) {
					break;
				}
				if (text[end] == space) {
					lastSpace = end;
				}
				lineWidth += glyph;
			}
			int next = end;
			if (forced || end < text.length && text[end] == space) {
				next = end + 1;
			} else if (wordWrap && end < text.length && lastSpace > start) {
				end = lastSpace;
				next = lastSpace + 1;
			}
			byte[] line = new byte[Math.max(1, end - start)];
			System.arraycopy(text, start, line, 0, end - start);
			if (justify && !forced && next < text.length) {
				line = justifyLine(line, font, width);
			}
			lines.addElement(line);
			start = next;
		}
		byte[][] result = new byte[lines.size()][];
		lines.copyInto(result);
		return result;
	}

	/** Spreads the spaces that still fit in width over the gaps between the words of a line. */
	private byte[] justifyLine(byte[] line, BitmapFont font, int width) {
		byte space = encode(' ');
		int gaps = 0;
		int lineWidth = 0;
		for (int c = 0; c < line.length; c++) {
			lineWidth += glyphWidth(font, line[c]);
			if (c > 0 && line[c] == space) {
				gaps++;
			}
		}
		int extra = (width - lineWidth) / Math.max(1, glyphWidth(font, space));
		if (gaps == 0 || extra <= 0) {
			return line;
		}
		byte[] wide = new byte[line.length + extra];
		int at = 0;
		int gap = 0;
		for (int c = 0; c < line.length; c++) {
			wide[at++] = line[c];
			if (c > 0 && line[c] == space) {
				// Every gap gets extra / gaps spaces more, and the first extra % gaps one more still.
				at += extra / gaps + (gap++ < extra % gaps ? 1 : 0);
			}
		}
		return wide;
	}

	/** Trims the spaces around each line, so centred lines sit in the middle. */
	public final byte[][] alignLines(byte[][] lines) {
		byte space = encode(' ');
		for (int n = 0; n < lines.length; n++) {
			int from = 0;
			int to = lines[n].length;
			while (from < to && lines[n][from] == space) {
				from++;
			}
			while (to > from && lines[n][to - 1] == space) {
				to--;
			}
			byte[] trimmed = new byte[Math.max(1, to - from)];
			System.arraycopy(lines[n], from, trimmed, 0, to - from);
			lines[n] = trimmed;
		}
		return lines;
	}

	/** Lines at '\n'; an empty line becomes one space, and a final line break adds no line. */
	public final byte[][] splitBytes(byte[] data) {
		byte newline = encode('\n');
		Vector lines = new Vector();
		int start = 0;
		for (int c = 0; c <= data.length; c++) {
			if (c == data.length && c == start && lines.size() > 0) {
				break;
			}
			if (c == data.length || data[c] == newline) {
				byte[] line = new byte[Math.max(1, c - start)];
				System.arraycopy(data, start, line, 0, c - start);
				lines.addElement(line);
				start = c + 1;
			}
		}
		byte[][] result = new byte[lines.size()][];
		lines.copyInto(result);
		return result;
	}

	public final byte[][] splitText(String text) {
		return splitBytes(toBytes(text));
	}

	/** Reads the resource "/" + name as UTF-8 text and encodes it; an absent one is empty. */
	public final byte[] loadBytes(String name) {
		InputStream in = getClass().getResourceAsStream("/" + name);
		if (in == null) {
			return new byte[0];
		}
		try {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[512];
				for (int read; (read = in.read(buffer)) > 0;) {
					out.write(buffer, 0, read);
				}
				return toBytes(new String(out.toByteArray(), "UTF-8"));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return new byte[0];
		}
	}

	/**
	 * Compares the first n characters of a line with a query, ignoring case: 10 when n passes the
	 * query's end, 0 when they match, -2 when the line sorts before the query and 2 after it.
	 */
	public static int compare(byte[] line, byte[] query, int n) {
		if (n > query.length) {
			return 10;
		}
		for (int c = 0; c < n; c++) {
			if (c >= line.length) {
				return -2;
			}
			int a = changeCase(toChar(line[c]), false);
			int b = changeCase(toChar(query[c]), false);
			if (a != b) {
				return a < b ? -2 : 2;
			}
		}
		return 0;
	}

	public static boolean startsWith(byte[] line, byte[] prefix, int n) {
		if (line.length < n || prefix.length < n) {
			return false;
		}
		for (int c = 0; c < n; c++) {
			if (line[c] != prefix[c]) {
				return false;
			}
		}
		return true;
	}

	public static byte[] resizeBytes(byte[] array, int length) {
		byte[] resized = new byte[length];
		System.arraycopy(array, 0, resized, 0, Math.min(length, array.length));
		return resized;
	}

	public static boolean[] resizeBooleans(boolean[] array, int length) {
		boolean[] resized = new boolean[length];
		System.arraycopy(array, 0, resized, 0, Math.min(length, array.length));
		return resized;
	}

	public static String[] resizeStrings(String[] array, int length) {
		String[] resized = new String[length];
		System.arraycopy(array, 0, resized, 0, Math.min(length, array.length));
		return resized;
	}
}
