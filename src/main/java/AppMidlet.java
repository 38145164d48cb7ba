import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The start: creates the engine, shows it full screen and runs its loop until it asks to end. */
public final class AppMidlet extends MIDlet {

	private GameEngine engine;

	protected void startApp() {
		if (engine == null) {
			engine = new GameEngine(this);
			Display.getDisplay(this).setCurrent(engine);
			new Thread(engine).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (engine != null) {
			engine.exitRequested = true;
		}
	}
}
