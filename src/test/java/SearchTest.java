/*
 * Checks the search filter of an open dialog: filterInput holds the letter still being tapped on a
 * digit key, filterText the committed query, and the cursor follows the query.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SearchTest {

	@Test
	public void typedPrefixMovesTheCursorAndClearingReturnsIt() throws Exception {
		GameEngine engine = Emulator.fresh(false, false);
		Emulator.openCell(engine, "Phrases");
		// Key 8 first yields t, which already moves the cursor to Thank you.
		Emulator.press(engine, new int[] { '8' });
		assertEquals("t", engine.filterInput);
		assertEquals(Emulator.row(engine, "Thank you"), engine.dialog.rowIndex);
		// A different key commits the pending t and starts a new letter; two presses of 4 give h.
		Emulator.press(engine, new int[] { '4', '4' });
		assertEquals("t", engine.filterText);
		assertEquals("h", engine.filterInput);
		assertEquals(Emulator.row(engine, "Thank you"), engine.dialog.rowIndex);
		// The first back clears the filter and returns the cursor to the first entry, keeping the
		// dialog open.
		Emulator.press(engine, new int[] { Emulator.SOFT_RIGHT });
		assertEquals(1, engine.depth);
		assertEquals("", engine.filterText + engine.filterInput);
		assertEquals(Emulator.row(engine, "Good morning"), engine.dialog.rowIndex);
	}

	@Test
	public void queryMatchingNothingStaysOnTheEntryBefore() throws Exception {
		GameEngine engine = Emulator.fresh(false, false);
		Emulator.openCell(engine, "Phrases");
		// Letter keys go straight into filterText.
		Emulator.press(engine, new int[] { 'g', 'o', 'o', 'd', 'a' });
		assertEquals("gooda", engine.filterText);
		assertEquals(Emulator.row(engine, "Good night"), engine.dialog.rowIndex);
	}

	@Test
	public void pausedLetterIsCommittedAndANewDialogStartsUnfiltered() throws Exception {
		GameEngine engine = Emulator.fresh(false, false);
		Emulator.openCell(engine, "Dictionary");
		Emulator.press(engine, new int[] { '2', '2', '2' });
		assertEquals("c", engine.filterInput);
		assertEquals(1, engine.dialog.rowIndex);
		// After a pause of MULTITAP_MS the next tick commits the pending letter.
		Thread.sleep(GameEngine.MULTITAP_MS);
		engine.tick();
		assertEquals("c", engine.filterText);
		assertEquals("", engine.filterInput);
		Emulator.press(engine, new int[] { Emulator.FIRE });
		assertEquals("Colours", engine.dialog.text);
		assertEquals("", engine.filterText + engine.filterInput);
	}
}
