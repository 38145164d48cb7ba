import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts AppMidlet once in MicroEmulator's headless device and drives engines by keys. */
final class Emulator {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	private static MIDlet midlet;

	static synchronized MIDlet midlet() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "AppMidlet" });
			for (int i = 0; i < 100 && !(current() instanceof GameEngine); i++) {
				Thread.sleep(50);
			}
			midlet = MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	private static Object current() {
		MIDlet running = MIDletBridge.getCurrentMIDlet();
		return running == null ? null : Display.getDisplay(running).getCurrent();
	}

	/** The engine that the MIDlet created and shows. */
	static GameEngine running() throws Exception {
		midlet();
		return (GameEngine) current();
	}

	/** A new engine of the running MIDlet, with the progress emptied. */
	static GameEngine fresh(boolean fullVersion, boolean nestedMode) throws Exception {
		GameEngine engine = new GameEngine(midlet());
		engine.resetProgress();
		engine.fullVersion = fullVersion;
		engine.nestedMode = nestedMode;
		engine.openView();
		return engine;
	}

	/** Presses each key and paints a frame after it, as the loop does. */
	static void press(GameEngine engine, int[] keys) {
		for (int i = 0; i < keys.length; i++) {
			engine.handleKey(keys[i]);
			paint(engine);
		}
	}

	static void paint(GameEngine engine) {
		engine.paint(Image.createImage(engine.screenWidth, engine.screenHeight).getGraphics());
	}

	/** Selects the grid cell with this label and opens it. */
	static void openCell(GameEngine engine, String label) {
		for (int i = 0; i < engine.menu.labels.length; i++) {
			if (label.equals(engine.menu.labels[i])) {
				engine.menu.selected = (byte) i;
				press(engine, new int[] { FIRE });
				return;
			}
		}
		throw new AssertionError("no cell " + label);
	}

	/** The row of the shown dialog whose text starts with prefix. */
	static int row(GameEngine engine, String prefix) {
		for (int r = 0; r < engine.dialog.lines2.length; r++) {
			if (TextEncoder.decode(engine.dialog.lines2[r]).startsWith(prefix)) {
				return r;
			}
		}
		throw new AssertionError("no row " + prefix);
	}
}
