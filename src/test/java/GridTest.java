import static org.junit.Assert.*;

import org.junit.Test;

public class GridTest {

	@Test
	public void gridShowsEntriesAndMovesByKeys() throws Exception {
		GameEngine engine = Emulator.running();
		assertEquals(0, engine.depth);
		ListMenu menu = engine.menu;
		Emulator.paint(engine);
		// The demo hides the first entry: the grid starts at Dictionary, with a blank cell at the
		// end of row 1 (3 columns).
		assertEquals("Dictionary", menu.labels[0]);
		assertNull(menu.labels[5]);
		assertEquals(0, menu.selected);
		int cells = menu.labels.length;

		Emulator.press(engine, new int[] { Emulator.LEFT });
		assertEquals(cells - 1, menu.selected);
		Emulator.press(engine, new int[] { Emulator.RIGHT, Emulator.RIGHT });
		assertEquals(1, menu.selected);
		Emulator.press(engine, new int[] { Emulator.DOWN });
		assertEquals(4, menu.selected);
		Emulator.press(engine, new int[] { Emulator.RIGHT });
		// The blank cell 5 is stepped over.
		assertEquals(6, menu.selected);
		Emulator.press(engine, new int[] { Emulator.UP });
		assertEquals(3, menu.selected);
		Emulator.press(engine, new int[] { '3' });
		assertEquals(2, menu.selected);
		Emulator.press(engine, new int[] { Emulator.DOWN, Emulator.DOWN, Emulator.DOWN });
		// Four rows of which three fit: the grid has scrolled to show the last row.
		assertTrue(menu.pageCount > menu.visibleRowCount);
		assertEquals(1, menu.scrollTop);
		// A digit that picks a cell of the first row scrolls it back into view.
		Emulator.press(engine, new int[] { '1' });
		assertEquals(0, menu.selected);
		assertEquals(0, menu.scrollTop);
	}

	@Test
	public void rightSoftKeyEndsTheProgram() throws Exception {
		GameEngine engine = Emulator.fresh(false, false);
		Emulator.press(engine, new int[] { Emulator.SOFT_RIGHT });
		assertTrue(engine.exitRequested);
	}

	@Test
	public void fullVersionShowsTheFirstEntry() throws Exception {
		assertEquals("Continue reading", Emulator.fresh(true, false).menu.labels[0]);
	}
}
