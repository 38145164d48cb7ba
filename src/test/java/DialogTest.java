/*
 * Runs the dialog view on engines from Emulator.fresh, where openCell picks a grid cell by label
 * and press paints one frame after each key, so every check sees state after a painted frame. The
 * tests cover paging and wrapping, the sub view over a text block, sideways scrolling of a long
 * row, fold levels in both nesting modes, and the grid scroll kept on the way back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DialogTest {

	/**
	 * Presses DOWN until the cursor reaches row; the cap of 30 presses ends the loop if the row is
	 * never reached, and the assertion then fails instead of hanging.
	 */
	private static void downTo(GameEngine engine, int row) {
		for (int i = 0; i < 30 && engine.dialog.rowIndex != row; i++) {
			Emulator.press(engine, new int[] { Emulator.DOWN });
		}
		assertEquals(row, engine.dialog.rowIndex);
	}

	@Test
	public void plainEntryMovesPagesAndWraps() throws Exception {
		GameEngine engine = Emulator.fresh(false, false);
		assertNotNull(engine.background);
		Emulator.openCell(engine, "Phrases");
		DialogView dialog = engine.dialog;
		assertFalse(dialog.fold);
		assertEquals("Phrases", dialog.text);
		assertNotNull(engine.background);
		assertTrue(engine.cacheFull);
		// The text block leads, so the cursor starts on it; RIGHT pages over its rows.
		assertEquals(1, dialog.rowIndex);
		Emulator.press(engine, new int[] { Emulator.RIGHT });
		// Paging from row 1 lands on row rowsPerPage, not on 1 + rowsPerPage.
		assertEquals(dialog.rowsPerPage, dialog.rowIndex);
		int first = Emulator.row(engine, "Good morning");
		int last = Emulator.row(engine, "Welcome");
		assertEquals("Good morning", TextEncoder.decode(dialog.truncatePreview(dialog.lines2[first], 1000)));
		downTo(engine, first);
		// UP from the first entry wraps to the last entry, not to the text block rows above it,
		// and DOWN wraps back.
		Emulator.press(engine, new int[] { Emulator.UP });
		assertEquals(last, dialog.rowIndex);
		Emulator.press(engine, new int[] { Emulator.DOWN });
		assertEquals(first, dialog.rowIndex);
		// The image line of <i0501> takes rows of its own.
		assertTrue(dialog.imageHeights[1] > 0);
	}

	@Test
	public void subViewOpensScrollsStepsAndCloses() throws Exception {
		// The demo cuts Grammar's text block and drops its word rows.
		GameEngine engine = Emulator.fresh(true, false);
		Emulator.openCell(engine, "Grammar");
		DialogView dialog = engine.dialog;
		// FIRE on the text block opens the sub view, whose content is taller than the view, so
		// subScrollMax is positive.
		Emulator.press(engine, new int[] { Emulator.FIRE });
		assertTrue(dialog.inSubView);
		assertTrue(dialog.subScrollMax > 0);
		Emulator.press(engine, new int[] { Emulator.DOWN, Emulator.DOWN });
		// The scroll moves over painted frames, so the extra paints give it frames to leave zero.
		for (int i = 0; i < 10; i++) {
			Emulator.paint(engine);
		}
		assertTrue(dialog.subScroll > 0);
		Emulator.press(engine, new int[] { Emulator.FIRE });
		assertEquals(Emulator.row(engine, "Adjective"), dialog.rowIndex);
		assertTrue(dialog.inSubView);
		assertEquals("ADJECTIVE - A WORD", TextEncoder.decode(dialog.subLines[0]).substring(0, 18).toUpperCase());
		// SOFT_RIGHT only closes the sub view; the dialog stays open at depth 1.
		Emulator.press(engine, new int[] { Emulator.SOFT_RIGHT });
		assertFalse(dialog.inSubView);
		assertEquals(1, engine.depth);
	}

	@Test
	public void longLineIsPushedSideways() throws Exception {
		GameEngine engine = Emulator.fresh(false, true);
		Emulator.openCell(engine, "Dictionary");
		Emulator.press(engine, new int[] { Emulator.FIRE });
		assertEquals("Animals", engine.titleStack[2]);
		// RIGHT on the long row sets pointerDrag, and one painted frame moves hScroll; the message
		// lists the state to read if that fails.
		Emulator.press(engine, new int[] { Emulator.RIGHT });
		assertEquals(1, engine.pointerDrag);
		Emulator.paint(engine);
		assertTrue("hs " + engine.dialog.hScroll + " speed " + engine.dialog.hScrollSpeed + " row " + engine.dialog.rowIndex + " " + TextEncoder.decode(engine.dialog.lines2[engine.dialog.rowIndex]) + " depth " + engine.depth, engine.dialog.hScroll > 0);
		// Moving to another row resets both the drag and the offset.
		Emulator.press(engine, new int[] { Emulator.DOWN });
		assertEquals(0, engine.pointerDrag);
		assertEquals(0, engine.dialog.hScroll);
	}

	@Test
	public void foldChildOpensAsNewViewAndBackReopensParent() throws Exception {
		GameEngine engine = Emulator.fresh(false, false);
		Emulator.openCell(engine, "Dictionary");
		DialogView parent = engine.dialog;
		assertTrue(parent.fold);
		// Without nested mode, FIRE on the third row opens the fold child as a new level, and each
		// further FIRE raises depth again.
		Emulator.press(engine, new int[] { Emulator.DOWN, Emulator.DOWN, Emulator.FIRE });
		assertEquals(2, engine.depth);
		assertEquals("More words", engine.dialog.text);
		assertTrue(engine.dialog.fold);
		Emulator.press(engine, new int[] { Emulator.FIRE });
		assertEquals(3, engine.depth);
		assertEquals("Numbers", engine.dialog.text);
		// Two backs reach depth 1, where Dictionary is a new DialogView rather than the parent
		// object; one more back reaches the grid.
		Emulator.press(engine, new int[] { Emulator.SOFT_RIGHT, Emulator.SOFT_RIGHT });
		assertEquals(1, engine.depth);
		assertNotSame(parent, engine.dialog);
		assertEquals("Dictionary", engine.dialog.text);
		Emulator.press(engine, new int[] { Emulator.SOFT_RIGHT });
		assertEquals(0, engine.depth);
		assertNotNull(engine.menu);
	}

	@Test
	public void nestedFoldOpensInPlaceAndBackRestoresCursor() throws Exception {
		GameEngine engine = Emulator.fresh(false, true);
		Emulator.openCell(engine, "Dictionary");
		DialogView dialog = engine.dialog;
		// In nested mode the child fold replaces the rows of the same DialogView, yet depth still
		// rises to 2.
		Emulator.press(engine, new int[] { Emulator.DOWN, Emulator.DOWN, Emulator.FIRE });
		assertEquals(2, engine.depth);
		assertSame(dialog, engine.dialog);
		assertEquals("Numbers", TextEncoder.decode(dialog.lines2[0]));
		Emulator.press(engine, new int[] { Emulator.FIRE });
		assertFalse(dialog.fold);
		assertTrue(TextEncoder.decode(dialog.lines2[0]).startsWith("One - "));
		// Two backs restore depth 1 with the cursor on row 2, the More words row the child was
		// opened from.
		Emulator.press(engine, new int[] { Emulator.SOFT_RIGHT, Emulator.SOFT_RIGHT });
		assertEquals(1, engine.depth);
		assertEquals(2, dialog.rowIndex);
		assertEquals("More words", TextEncoder.decode(dialog.lines2[2]));
	}

	@Test
	public void backFromLevelOneKeepsTheGridScrolled() throws Exception {
		GameEngine engine = Emulator.fresh(false, false);
		Emulator.press(engine, new int[] { Emulator.LEFT });
		assertEquals(1, engine.menu.scrollTop);
		// Opening a cell and backing out leaves scrollTop at 1 rather than resetting it.
		Emulator.press(engine, new int[] { Emulator.FIRE, Emulator.SOFT_RIGHT });
		assertEquals(0, engine.depth);
		assertEquals(1, engine.menu.scrollTop);
	}
}
