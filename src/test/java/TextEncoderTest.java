/*
 * Unit tests of TextEncoder on a BitmapFont over the default font: glyph numbering, round trips
 * through bytes, wrapping and justifying, the comparison behind search, and splitting into lines.
 * Each test starts the emulator first.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class TextEncoderTest {

	private final BitmapFont font = new BitmapFont(Font.getDefaultFont(), 0);
	private final TextEncoder encoder = new TextEncoder(font);

	private String[] lines(byte[][] lines) {
		String[] text = new String[lines.length];
		for (int i = 0; i < lines.length; i++) {
			text[i] = TextEncoder.decode(lines[i]);
		}
		return text;
	}

	@Test
	public void glyphNumbersStartAtSpace() throws Exception {
		Emulator.midlet();
		// Glyph numbers count from space, so space is 0 and '0' is 16; decodeByte with false gives
		// the lower-case letter.
		assertEquals(0, encoder.encode(' '));
		assertEquals(16, encoder.encode('0'));
		assertEquals("Caf\u00e9 <s>\r", TextEncoder.decode(encoder.toBytes("Caf\u00e9 <s>\r")));
		assertEquals('a', TextEncoder.decodeByte(encoder.encode('A'), false));
	}

	@Test
	public void wrapBreaksAtSpacesAndReturns() throws Exception {
		Emulator.midlet();
		byte[] text = encoder.toBytes("one two three four five six");
		int width = font.stringWidth("one two thr");
		// At the width of "one two thr", breaking at spaces keeps whole words per line, while
		// false cuts the row mid-word at the width.
		String[] wrapped = lines(encoder.wrap(text, font, width, true, false, false));
		assertArrayEquals(new String[] { "one two", "three four", "five six" }, wrapped);
		String[] cut = lines(encoder.wrap(text, font, width, false, false, false));
		assertEquals("one two thr", cut[0]);
		// The fifth argument makes each \r end a line, an empty line becoming one space; without
		// it the row stays whole, \r included.
		String[] returns = lines(encoder.wrap(encoder.toBytes("a\r\rb"), font, width, true, true, false));
		assertArrayEquals(new String[] { "a", " ", "b" }, returns);
		assertArrayEquals(new String[] { "a\r\rb" }, lines(encoder.wrap(encoder.toBytes("a\r\rb"), font, width, true,
				false, false)));
		for (int i = 0; i < wrapped.length; i++) {
			assertTrue(font.stringWidth(wrapped[i]) <= width);
		}
	}

	@Test
	public void justifyFillsAllButTheLastLine() throws Exception {
		Emulator.midlet();
		// Two spaces of slack fit "one two three" but not "four", so justification widens the
		// first line and leaves the last as it is.
		int width = font.stringWidth("one two three  ");
		byte[][] justified = encoder.wrap(encoder.toBytes("one two three four"), font, width, true, false, true);
		assertEquals(2, justified.length);
		assertTrue(font.stringWidth(TextEncoder.decode(justified[0])) > font.stringWidth("one two three"));
		assertTrue(font.stringWidth(TextEncoder.decode(justified[0])) <= width);
		assertEquals("four", TextEncoder.decode(justified[1]));
	}

	@Test
	public void compareGuidesTheSearch() throws Exception {
		Emulator.midlet();
		byte[] query = encoder.toBytes("th");
		// Zero means the first n glyphs match regardless of case; rows sorting before the query,
		// including one too short to hold it, give a negative result, and rows after it a positive
		// one.
		assertEquals(0, TextEncoder.compare(encoder.toBytes("Thank you"), query, 2));
		assertEquals(10, TextEncoder.compare(encoder.toBytes("Thank you"), query, 3));
		assertEquals(-2, TextEncoder.compare(encoder.toBytes("Please"), query, 1));
		assertEquals(-2, TextEncoder.compare(encoder.toBytes("T"), query, 2));
		assertEquals(2, TextEncoder.compare(encoder.toBytes("Welcome"), query, 1));
		// startsWith needs the row to hold all n glyphs of the prefix.
		assertTrue(TextEncoder.startsWith(encoder.toBytes("31"), encoder.toBytes("31"), 2));
		assertFalse(TextEncoder.startsWith(encoder.toBytes("3"), encoder.toBytes("31"), 2));
	}

	@Test
	public void splitMakesEmptyLinesOneSpace() throws Exception {
		Emulator.midlet();
		// A trailing newline adds no line, an empty string still gives one line of a single space,
		// and alignLines drops the spaces around x.
		assertArrayEquals(new String[] { "a", " ", "b" }, lines(encoder.splitText("a\n\nb\n")));
		assertArrayEquals(new String[] { " " }, lines(encoder.splitText("")));
		assertArrayEquals(new String[] { "x" }, lines(encoder.alignLines(encoder.splitText("  x "))));
	}
}
