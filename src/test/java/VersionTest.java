/*
 * Compares the demo and the full version: the demo hides grid entries and cuts long entries and
 * text blocks, ending them with notices from texts[8], while the full version keeps them whole,
 * reopens the last entry read and runs the screensaver.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class VersionTest {

	@Test
	public void demoCutsLongEntriesWithTheNotice() throws Exception {
		GameEngine engine = Emulator.fresh(false, false);
		for (int i = 0; i < engine.menu.labels.length; i++) {
			assertFalse("Screensaver".equals(engine.menu.labels[i]));
		}
		Emulator.openCell(engine, "Phrases");
		String notice = TextEncoder.decode(engine.texts[8][0]);
		// A short entry stays whole; a long one is cut with " ...", then two returns around a
		// space and the first notice.
		assertTrue(TextEncoder.decode(engine.dialog.lines2[Emulator.row(engine, "How are you")]).endsWith("briefly."));
		String cut = TextEncoder.decode(engine.dialog.lines2[Emulator.row(engine, "Please")]);
		assertEquals("Please - the word ...\r \r" + notice, cut);
	}

	/**
	 * Joins the rows of the first text block with single spaces, so the kept part can be measured
	 * in characters.
	 */
	private static String block(GameEngine engine) {
		String text = "";
		byte[][] rows = engine.dialog.textBlocks[0];
		for (int i = 0; i < rows.length; i++) {
			text += (i > 0 ? " " : "") + TextEncoder.decode(rows[i]);
		}
		return text;
	}

	@Test
	public void demoCutsLongTextBlocksAndDropsTheRowsAfter() throws Exception {
		GameEngine engine = Emulator.fresh(false, false);
		Emulator.openCell(engine, "Grammar");
		String block = block(engine);
		// A cut block ends with "... ", two returns and the second notice.
		String tail = "... \r\r" + TextEncoder.decode(engine.texts[8][1]);
		assertTrue(block, block.endsWith(tail));
		// The first demoCharLimit characters of the block stay.
		String kept = block.substring(0, block.length() - tail.length());
		assertEquals(engine.demoCharLimit, kept.length());
		assertFalse(TextEncoder.decode(engine.dialog.lines2[engine.dialog.lines2.length - 1]).startsWith("Verb"));
		try {
			Emulator.row(engine, "Adjective");
			fail();
		} catch (AssertionError expected) {
		}

		// The full version starts with the text the demo kept and also has the word rows the demo
		// drops.
		engine = Emulator.fresh(true, false);
		Emulator.openCell(engine, "Grammar");
		block = block(engine);
		assertTrue(block.startsWith(kept) && block.endsWith("the sentence."));
		Emulator.row(engine, "Adjective");
		Emulator.row(engine, "Verb");
	}

	@Test
	public void fullVersionRestoresTheLastEntryRead() throws Exception {
		GameEngine engine = Emulator.fresh(true, false);
		Emulator.openCell(engine, "Grammar");
		// Backing out of Grammar records it, so Continue reading reopens it at depth 1 with its
		// full text.
		Emulator.press(engine, new int[] { Emulator.SOFT_RIGHT });
		Emulator.openCell(engine, "Continue reading");
		assertEquals(1, engine.depth);
		assertEquals("Grammar", engine.dialog.text);
		assertTrue(TextEncoder.decode(engine.dialog.lines2[engine.dialog.lines2.length - 1]).endsWith("to be."));
	}

	@Test
	public void screensaverStepsItsPointsAndAnyKeyCloses() throws Exception {
		GameEngine engine = Emulator.fresh(true, false);
		// The screensaver opens without raising depth and gives at least one point a nonzero
		// baseY.
		Emulator.openCell(engine, "Screensaver");
		assertEquals(0, engine.depth);
		Oscillator[] points = engine.points;
		assertNotNull(points);
		int[] phases = new int[points.length];
		boolean placed = false;
		for (int i = 0; i < points.length; i++) {
			phases[i] = points[i].phase;
			placed |= points[i].baseY != 0;
		}
		assertTrue(placed);
		// One tick and frame change at least one phase and keep every y within 16 of its base.
		engine.tick();
		Emulator.paint(engine);
		// A point of speed 2 that turns at an end of its phase is back where it was.
		boolean stepped = false;
		for (int i = 0; i < points.length; i++) {
			stepped |= points[i].phase != phases[i];
			assertTrue(points[i].y - points[i].baseY >= 0 && points[i].y - points[i].baseY < 16);
		}
		assertTrue(stepped);
		// DOWN, like any key, clears the points and returns to the grid.
		Emulator.press(engine, new int[] { Emulator.DOWN });
		assertNull(engine.points);
		assertNotNull(engine.menu);
	}
}
