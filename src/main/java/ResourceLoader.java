import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** Loads images and measures resources of the program's jar. */
public final class ResourceLoader {

	static ResourceLoader instance = new ResourceLoader();

	/** Throws when the image is absent. */
	public static Image loadImage(String path) throws IOException {
		return Image.createImage(path);
	}

	/** The size of a resource in bytes, or 0 when it is absent. */
	public final int resourceSize(String path) {
		InputStream in = getClass().getResourceAsStream(path);
		if (in == null) {
			return 0;
		}
		int size = 0;
		try {
			try {
				while (in.read() >= 0) {
					size++;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
		}
		return size;
	}

	/** Wraps a text into the lines that fit width in font. */
	public final String[] wrapLines(String text, BitmapFont font, int width, boolean wordWrap) {
		TextEncoder encoder = new TextEncoder(font);
		byte[][] lines = encoder.wrap(encoder.toBytes(text), font, width, wordWrap, true, false);
		String[] rows = new String[lines.length];
		for (int c = 0; c < lines.length; c++) {
			rows[c] = TextEncoder.decode(lines[c]);
		}
		return rows;
	}
}
