/*
 * Exercises the Settings dialog: toggles that change only on a second FIRE, the count and list of
 * opened entries and their reset, and a row shown only when extras are unlocked. Stored progress
 * is checked through new GameEngine instances, which read what the earlier engine saved.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SettingsTest {

	/**
	 * extrasUnlocked is set before the cell is opened, so the dialog shown already reflects it.
	 */
	private static GameEngine settings(boolean extras) throws Exception {
		GameEngine engine = Emulator.fresh(false, false);
		engine.extrasUnlocked = extras;
		Emulator.openCell(engine, "Settings");
		return engine;
	}

	@Test
	public void togglesApplyOnlyAfterConfirmation() throws Exception {
		GameEngine engine = settings(false);
		assertEquals("31", TextEncoder.decode(engine.dialog.lines2[0]));
		// The first FIRE only raises menuState to ask for confirmation and blocks selection; the
		// setting changes on the second FIRE.
		Emulator.press(engine, new int[] { Emulator.FIRE });
		assertTrue(engine.menuState > 0);
		assertFalse(engine.canSelect());
		assertTrue(engine.imagesEnabled);
		Emulator.press(engine, new int[] { Emulator.FIRE });
		assertEquals(0, engine.menuState);
		assertFalse(engine.imagesEnabled);
		// Backing out of the confirmation leaves the setting as it was and the dialog at depth 1.
		Emulator.press(engine, new int[] { Emulator.FIRE, Emulator.SOFT_RIGHT });
		assertFalse(engine.imagesEnabled);
		assertEquals(1, engine.depth);

		Emulator.press(engine, new int[] { Emulator.DOWN, Emulator.FIRE, Emulator.SOFT_RIGHT });
		assertFalse(engine.justifyText);
		Emulator.press(engine, new int[] { Emulator.FIRE, Emulator.FIRE });
		assertTrue(engine.justifyText);

		Emulator.press(engine, new int[] { Emulator.SOFT_RIGHT });
		// With images disabled, the image line of Phrases gets no rows.
		Emulator.openCell(engine, "Phrases");
		assertEquals(0, engine.dialog.imageHeights[1]);
	}

	@Test
	public void openedEntriesAreCountedListedAndReset() throws Exception {
		GameEngine engine = Emulator.fresh(false, false);
		Emulator.openCell(engine, "Reading list");
		// The list starts empty because fresh resets the progress.
		assertTrue(engine.dialog.atEnd);
		Emulator.press(engine, new int[] { Emulator.SOFT_RIGHT });
		Emulator.openCell(engine, "Notes");
		// Opening Notes counts it, while opening the Reading list itself does not, so the status
		// is 1.
		Emulator.press(engine, new int[] { Emulator.SOFT_RIGHT });
		assertEquals("1", engine.getStatusText());
		Emulator.openCell(engine, "Reading list");
		assertEquals("Notes", TextEncoder.decode(engine.dialog.lines2[0]));
		assertFalse(engine.dialog.atEnd);
		// The progress is kept in the record store and read again at the next start.
		assertEquals("Notes", new GameEngine(Emulator.midlet()).savedEntries[0]);

		Emulator.press(engine, new int[] { Emulator.SOFT_RIGHT });
		Emulator.openCell(engine, "Settings");
		Emulator.press(engine, new int[] { Emulator.DOWN, Emulator.DOWN, Emulator.FIRE });
		// Statistics (33) shows dialog 45 with the count appended.
		assertEquals(2, engine.depth);
		assertEquals("1", TextEncoder.decode(engine.dialog.lines2[engine.dialog.lines2.length - 1]));
		// Back, then three rows down, reaches the reset row; two FIREs confirm it, clearing the
		// count, the list and the stored entries.
		Emulator.press(engine, new int[] { Emulator.SOFT_RIGHT, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN });
		assertEquals("34", TextEncoder.decode(engine.dialog.lines2[engine.dialog.rowIndex]));
		Emulator.press(engine, new int[] { Emulator.FIRE, Emulator.FIRE });
		assertEquals("0", engine.getStatusText());
		assertEquals("", engine.getListText());
		assertEquals(0, new GameEngine(Emulator.midlet()).savedEntries.length);
	}

	@Test
	public void extrasAreHiddenUntilUnlocked() throws Exception {
		GameEngine engine = settings(false);
		for (int r = 0; r < engine.dialog.lines2.length; r++) {
			assertFalse("32".equals(TextEncoder.decode(engine.dialog.lines2[r])));
		}
		engine = settings(true);
		assertEquals(2, Emulator.row(engine, "32"));
		// With extras the row sits at index 2 and opens its own level at depth 2.
		Emulator.press(engine, new int[] { Emulator.DOWN, Emulator.DOWN, Emulator.FIRE });
		assertEquals(2, engine.depth);
		assertTrue(TextEncoder.decode(engine.dialog.lines2[0]).startsWith("Extras - "));
	}
}
