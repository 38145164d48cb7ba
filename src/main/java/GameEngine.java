import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The canvas and loop of the program. Depth 0 shows the grid (ListMenu), a greater depth the
 * dialog of dialogStack[depth] (DialogView); keys go to the view shown, and a view that returns
 * "open_my_interface_select" has the view of the current depth opened.
 */
public final class GameEngine extends Canvas implements Runnable {

	/** 16.16 fixed-point values of 1/n, rounded up so that n * (1/n) >> 16 is 1. */
	static int[] reciprocals = new int[256];

	static {
		for (int n = 1; n < reciprocals.length; n++) {
			reciprocals[n] = (65536 + n - 1) / n;
		}
	}

	static final String OPEN_VIEW = "open_my_interface_select";
	static final int SOFT_LEFT = -6;
	static final int SOFT_RIGHT = -7;
	static final int SCREENSAVER = 30;
	static final int FRAME_MS = 50;
	static final int MULTITAP_MS = 1000;
	static final int SLOW_LOAD_MS = 1500;
	static final int KEY_TIMER = 4;
	static final int HORIZONTAL_PUSH = 12;
	static final int SPRITE_COUNT = 52;
	static final int STACK_SIZE = 16;
	/** Bit 1: the grid loads bg1.png; bit 3: a dialog loads bg.png. */
	static final int BUILD_FLAGS = (1 << 1) | (1 << 3);
	static final int BACKGROUND_COLOR = 0xEFE6D2;
	static final int FRAME_COLOR = 0xAE3C00;
	static final int HIGHLIGHT_COLOR = 0xD8A000;
	static final String[] KEY_LETTERS = { null, null, "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz" };

	short screenWidth, screenHeight;
	boolean fullScreen = true;
	int cellWidth, cellHeight;
	TextEncoder encoder;
	BitmapFont mainFont, altFont, smallFont;
	Image[] sprites = new Image[SPRITE_COUNT];
	short[][] spriteSizes = new short[4][SPRITE_COUNT];
	short[][] layoutTable = new short[1][47];
	Image headerImage, background, dialogCache;
	boolean cacheFull;
	long loadStartTime, loadEndTime;
	byte savedScrollTop;
	boolean menuChanged;

	byte[][][] texts;
	String[][] dialogTable;
	int depth = 0;
	short[] dialogStack = new short[STACK_SIZE];
	short[] cursorStack = new short[STACK_SIZE];
	String[] titleStack = new String[STACK_SIZE];
	int imageSlotCount = 100, labelSlotCount = 100;
	boolean imagesEnabled = true, justifyText, fullVersion, extrasUnlocked, nestedMode;
	String[] savedEntries = new String[0];
	short[] savedRows = new short[0];
	String scoreText = "0";
	int demoCharLimit = 300;
	short lastEntryId, firstEntryId;
	int menuState;
	boolean footerOnly, instantScroll;
	String filterText = "", filterInput = "";
	int leftSoftKeyMode, keyPressOffset = 2;
	int leftKeyPressed, leftKeyRepeat, rightKeyPressed, rightKeyRepeat, fireKeyTimer;
	int pointerDrag;
	boolean autoAdvance, selectionConfirmed, closeRequested, exitRequested;
	int pendingClose, rememberCursor, cursorMode;
	short iconIndent;

	ListMenu menu;
	DialogView dialog;
	Oscillator[] points;
	byte[] menuItems;
	int slot;
	int confirmId, confirmed = -1;
	boolean backgroundEnabled = true, loading;
	private int tapKey = -1;
	private long tapTime;
	private Random randomizer = new Random();
	private MIDlet midlet;

	public GameEngine(MIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		screenWidth = (short) getWidth();
		screenHeight = (short) getHeight();
		mainFont = new BitmapFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), 0x202020);
		altFont = new BitmapFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0x5A1E00);
		smallFont = new BitmapFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0x404040);
		encoder = new TextEncoder(mainFont);
		for (int i = 0; i < SPRITE_COUNT; i++) {
			try {
				sprites[i] = ResourceLoader.loadImage("/s" + i + ".png");
				spriteSizes[2][i] = (short) sprites[i].getWidth();
				spriteSizes[3][i] = (short) sprites[i].getHeight();
			} catch (Exception e) {
			}
		}
		cellWidth = sprites[0].getWidth();
		cellHeight = sprites[0].getHeight();
		// The grid's header images: sprites that this build has no art for.
		layoutTable[0][45] = 12;
		layoutTable[0][46] = 14;
		byte[][] groups = encoder.splitBytes(encoder.loadBytes("texts.txt"));
		texts = new byte[groups.length][][];
		for (int g = 0; g < groups.length; g++) {
			String[] entries = splitRow(TextEncoder.decode(groups[g]));
			texts[g] = new byte[entries.length][];
			for (int e = 0; e < entries.length; e++) {
				texts[g][e] = encoder.toBytes(entries[e]);
			}
		}
		byte[][] rows = encoder.splitBytes(encoder.loadBytes("menu.txt"));
		dialogTable = new String[rows.length][];
		for (int r = 0; r < rows.length; r++) {
			dialogTable[r] = splitRow(TextEncoder.decode(rows[r]));
		}
		nestedMode = "true".equals(midlet.getAppProperty("Nested-Mode"));
		selectSlot(0);
		openView();
	}

	/** The '|'-separated columns of a data line. */
	private static String[] splitRow(String line) {
		int count = 1;
		for (int c = line.indexOf('|'); c >= 0; c = line.indexOf('|', c + 1)) {
			count++;
		}
		String[] columns = new String[count];
		int start = 0;
		for (int n = 0; n < count; n++) {
			int end = n == count - 1 ? line.length() : line.indexOf('|', start);
			columns[n] = line.substring(start, end);
			start = end + 1;
		}
		return columns;
	}

	// ---------- views and loop ----------

	/** Opens the view of the current depth: the grid at 0, else the dialog of dialogStack[depth]. */
	final void openView() {
		if (depth < 0 || exitRequested) {
			return;
		}
		if (depth == 0) {
			menu = new ListMenu(this);
			dialog = null;
		} else {
			dialog = new DialogView(dialogTable[dialogStack[depth]].length >= 3, titleStack[depth], this);
			menu = null;
		}
	}

	private void follow(String result) {
		if (OPEN_VIEW.equals(result)) {
			openView();
		}
	}

	/** Runs the frames until the program is asked to end, then ends the MIDlet. */
	public final void run() {
		while (!exitRequested && depth >= 0) {
			tick();
			repaint();
			try {
				Thread.sleep(FRAME_MS);
			} catch (InterruptedException e) {
			}
		}
		midlet.notifyDestroyed();
	}

	/** One frame: the key timers count down, a paused multi-tap letter is committed, the points step. */
	final void tick() {
		leftKeyPressed = Math.max(0, leftKeyPressed - 1);
		leftKeyRepeat = Math.max(0, leftKeyRepeat - 1);
		rightKeyPressed = Math.max(0, rightKeyPressed - 1);
		rightKeyRepeat = Math.max(0, rightKeyRepeat - 1);
		fireKeyTimer = Math.max(0, fireKeyTimer - 1);
		if (filterInput.length() > 0 && System.currentTimeMillis() - tapTime >= MULTITAP_MS) {
			commitInput();
		}
		Oscillator[] saver = points;
		if (saver != null) {
			for (int i = 0; i < saver.length; i++) {
				for (int s = 0; s < saver[i].speed; s++) {
					saver[i].step();
				}
			}
		}
	}

	protected final void paint(Graphics g) {
		if (loading) {
			return;
		}
		if (points != null) {
			paintScreensaver(g);
			return;
		}
		if (dialog != null) {
			dialog.paint(g);
		} else {
			menu.paint(g);
		}
		if (menuState > 0) {
			paintConfirmation(g);
		}
	}

	private void paintScreensaver(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(HIGHLIGHT_COLOR);
		for (int i = 0; i < points.length; i++) {
			int radius = (points[i].phase >> 1) + 1;
			g.fillArc(points[i].x - radius, points[i].y - radius, radius * 2, radius * 2, 0, 360);
		}
	}

	private void paintConfirmation(Graphics g) {
		int padding = getPadding();
		g.setClip(0, 0, screenWidth, screenHeight);
		String[] rows = ResourceLoader.instance.wrapLines(TextEncoder.decode(texts[confirmId][0]), mainFont,
				screenWidth - padding * 8, true);
		int height = rows.length * mainFont.getHeight() + padding * 4;
		int top = screenHeight - height >> 1;
		g.setColor(BACKGROUND_COLOR);
		g.fillRect(padding * 2, top, screenWidth - padding * 4, height);
		g.setColor(FRAME_COLOR);
		g.drawRect(padding * 2, top, screenWidth - padding * 4, height);
		for (int c = 0; c < rows.length; c++) {
			mainFont.drawString(g, rows[c], screenWidth >> 1, top + padding * 2 + c * mainFont.getHeight(),
					Graphics.TOP | Graphics.HCENTER);
		}
		int keysY = screenHeight - mainFont.getHeight() - padding;
		g.setColor(BACKGROUND_COLOR);
		g.fillRect(0, keysY - padding, screenWidth, screenHeight - keysY + padding);
		mainFont.drawBytes(g, texts[1][6], padding, keysY, Graphics.TOP | Graphics.LEFT);
		mainFont.drawBytes(g, texts[1][1], screenWidth - padding, keysY, Graphics.TOP | Graphics.RIGHT);
	}

	// ---------- keys ----------

	protected final void keyPressed(int keyCode) {
		if (keyCode == SOFT_LEFT) {
			leftKeyPressed = KEY_TIMER;
		} else if (keyCode == SOFT_RIGHT) {
			rightKeyPressed = KEY_TIMER;
		} else if (actionOf(keyCode) == FIRE) {
			fireKeyTimer = KEY_TIMER;
		}
		handleKey(keyCode);
		repaint();
	}

	protected final void keyRepeated(int keyCode) {
		int action = actionOf(keyCode);
		if (keyCode == SOFT_LEFT) {
			leftKeyRepeat = KEY_TIMER;
		} else if (keyCode == SOFT_RIGHT) {
			rightKeyRepeat = KEY_TIMER;
		} else if (keyCode < 0 && (action == UP || action == DOWN || action == LEFT || action == RIGHT)) {
			handleKey(keyCode);
			repaint();
		}
	}

	private int actionOf(int keyCode) {
		try {
			return getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	final void handleKey(int keyCode) {
		int action = keyCode < 0 ? actionOf(keyCode) : 0;
		boolean select = keyCode == SOFT_LEFT || action == FIRE;
		if (points != null) {
			points = null;
		} else if (menuState > 0) {
			menuState = 0;
			if (select) {
				confirmed = confirmId;
				follow(dialog.select());
			}
		} else if (dialog == null) {
			if (keyCode == SOFT_RIGHT) {
				exitRequested = true;
			} else if (keyCode >= '1' && keyCode <= '9') {
				menu.selectIndex((short) (keyCode - '1'));
				menu.keepSelectionVisible();
			} else if (select) {
				follow(menu.activateSelection());
			} else if (action == LEFT) {
				menu.moveUp();
			} else if (action == RIGHT) {
				menu.moveDown();
			} else if (action == UP) {
				menu.previousPage();
			} else if (action == DOWN) {
				menu.nextPage();
			}
		} else {
			if (keyCode == SOFT_RIGHT) {
				if (filterText.length() + filterInput.length() > 0 && !dialog.inSubView && !nestedMode) {
					prepareDialog();
					dialog.jumpTo(encoder.toBytes(""));
				} else {
					follow(dialog.back());
				}
			} else if (select) {
				follow(dialog.select());
			} else if (keyCode >= ' ' && keyCode < 256) {
				type(keyCode);
			} else if (action == UP) {
				pointerDrag = 0;
				dialog.moveUp();
			} else if (action == DOWN) {
				pointerDrag = 0;
				dialog.moveDown();
			} else if (action == LEFT) {
				dialog.onLeft();
			} else if (action == RIGHT) {
				dialog.onRight();
			}
		}
		// A plain entry shown after a key, opened as a view or in place (nested mode), is read.
		if (dialog != null && !dialog.fold && depth > 0) {
			recordEntry();
		}
	}

	/** Type-to-search: digits 2-9 type letters by multi-tap, other printable keys themselves. */
	private void type(int keyCode) {
		long now = System.currentTimeMillis();
		String letters = keyCode >= '2' && keyCode <= '9' ? KEY_LETTERS[keyCode - '0'] : null;
		if (letters != null && keyCode == tapKey && now - tapTime < MULTITAP_MS && filterInput.length() > 0) {
			int next = (letters.indexOf(filterInput) + 1) % letters.length();
			filterInput = letters.substring(next, next + 1);
		} else {
			commitInput();
			if (letters != null) {
				filterInput = letters.substring(0, 1);
			} else {
				filterText = filterText + (char) keyCode;
			}
		}
		tapKey = letters != null ? keyCode : -1;
		tapTime = now;
		dialog.jumpTo(encoder.toBytes(filterText + filterInput));
	}

	private void commitInput() {
		filterText = filterText + filterInput;
		filterInput = "";
	}

	// ---------- drawing ----------

	public final void drawBackground(int layer, Graphics g, boolean clear) {
		g.setClip(0, 0, screenWidth, screenHeight);
		if (clear) {
			g.setColor(BACKGROUND_COLOR);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
		if (backgroundEnabled && background != null) {
			g.drawImage(background, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/** Fills the part of the rectangle inside the clip with rgb at the given alpha (0 to 255). */
	public static void fillTranslucentRect(Graphics g, int x, int y, int width, int height, int rgb, int alpha) {
		int left = Math.max(x, g.getClipX());
		int top = Math.max(y, g.getClipY());
		width = Math.min(x + width, g.getClipX() + g.getClipWidth()) - left;
		height = Math.min(y + height, g.getClipY() + g.getClipHeight()) - top;
		if (width <= 0 || height <= 0) {
			return;
		}
		int[] row = new int[width];
		for (int c = 0; c < width; c++) {
			row[c] = alpha << 24 | rgb & 0xFFFFFF;
		}
		for (int r = 0; r < height; r++) {
			g.drawRGB(row, 0, width, left, top + r, width, 1, true);
		}
	}

	public final short getScrollBarWidth() {
		return (short) (screenWidth < 240 ? 6 : 8);
	}

	public final void drawScrollBar(boolean visible, short x, short y, short height, short thumbPos, Graphics g,
			int thumbLength) {
		if (!visible) {
			return;
		}
		int width = getScrollBarWidth();
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(FRAME_COLOR);
		g.drawRect(x, y, width - 1, height - 1);
		g.setColor(HIGHLIGHT_COLOR);
		g.fillRect(x + 1, y + thumbPos, width - 2, thumbLength);
	}

	/**
	 * Draws an image placed by a keypad position: 1 2 3 are the top edge, 7 8 9 the bottom, and
	 * 1 4 7 the left, so 7 is bottom-left, 9 bottom-right and 2 top-centre.
	 */
	public final void drawImage(Graphics g, Image image, int x, int y, int position, boolean fullClip) {
		if (image == null) {
			return;
		}
		if (fullClip) {
			g.setClip(0, 0, screenWidth, screenHeight);
		}
		int row = (position - 1) / 3;
		int column = (position - 1) % 3;
		g.drawImage(image, x, y, (row == 0 ? Graphics.TOP : row == 1 ? Graphics.VCENTER : Graphics.BOTTOM)
				| (column == 0 ? Graphics.LEFT : column == 1 ? Graphics.HCENTER : Graphics.RIGHT));
	}

	/**
	 * The bar behind the selected row, centred on y: sprite id where it has art, else a
	 * translucent bar. Every caller passes 0 for frame and mode; this build has one kind of bar.
	 */
	public final void drawHighlight(Graphics g, int id, int x, int width, int y, int frame, short[][] sizes,
			Image[] images, int mode, int clipY, int clipWidth, int clipHeight) {
		g.setClip(0, clipY, clipWidth, clipHeight);
		if (images[id] != null) {
			g.drawImage(images[id], x, y, Graphics.VCENTER | Graphics.LEFT);
			return;
		}
		int height = mainFont.getHeight();
		fillTranslucentRect(g, x, y - (height >> 1) - 1, width, height, HIGHLIGHT_COLOR, 110);
	}

	/** Draws sprite id with its bottom-left corner at x, y; mode is 0 in every call. */
	public final void drawSprite(Graphics g, int id, int x, int y, short[][] sizes, Image[] images, int mode) {
		if (images[id] != null) {
			g.drawImage(images[id], x, y - sizes[3][id], Graphics.TOP | Graphics.LEFT);
		}
	}

	/** The grid's cursor where no cursor art (sprite 5) exists: a double frame round the cell. */
	public final void paintCursor(Graphics g, int x, int y) {
		g.setColor(FRAME_COLOR);
		g.drawRect(x, y, cellWidth - 1, cellHeight - 1);
		g.drawRect(x + 1, y + 1, cellWidth - 3, cellHeight - 3);
	}

	public final int getPadding() {
		return 3;
	}

	/** A random number from 0 to range - 1, or 0 for an empty range. */
	public final int random(int range) {
		return range <= 0 ? 0 : (randomizer.nextInt() & 0x7FFFFFFF) % range;
	}

	// ---------- texts ----------

	/** The UI texts are stored ready to show. */
	public final byte[] resolveText(byte[] text) {
		return text;
	}

	/** A soft key label starts with a capital. */
	public final byte[] formatSoftKey(byte[] label) {
		byte[] key = TextEncoder.resizeBytes(label, label.length);
		if (key.length > 0) {
			key[0] = encoder.encode(TextEncoder.changeCase(TextEncoder.toChar(key[0]), true));
		}
		return key;
	}

	/** The title in capitals when upper is set; every caller passes 0 for the width, no limit. */
	public final String formatTitle(String title, boolean upper, int maxWidth) {
		return upper ? title.toUpperCase() : title;
	}

	/**
	 * The start of a text that fits width in mainFont. Every caller passes false for both flags:
	 * this build cuts the end of the text and adds nothing.
	 */
	public final byte[] fitText(byte[] text, boolean ellipsis, int width, boolean fromEnd) {
		int length = text.length;
		int fitted = encoder.textWidth(text);
		while (length > 1 && fitted > width) {
			fitted -= encoder.charWidth(text[--length]);
		}
		return length == text.length ? text : TextEncoder.resizeBytes(text, length);
	}

	/** The number of entries read in the current slot. */
	public final String getStatusText() {
		return String.valueOf(savedEntries.length);
	}

	// ---------- loading ----------

	/** A dialog starts with no filter. */
	public final void prepareDialog() {
		filterText = "";
		filterInput = "";
		tapKey = -1;
	}

	public final boolean isFlagSet(int bit) {
		return (BUILD_FLAGS >> bit & 1) != 0;
	}

	/** Lets the other threads run during a long load. */
	public final void keepAlive() {
		Thread.yield();
	}

	public final void runGc() {
		System.gc();
	}

	/** One step of loading the grid. */
	public final void loadingStep() {
		keepAlive();
	}

	/** No frame is painted while loading is set. */
	public final void setLoading(boolean on) {
		loading = on;
	}

	public final void finishLoading() {
		setLoading(false);
		repaint();
	}

	public final void setBackgroundEnabled(boolean enabled) {
		backgroundEnabled = enabled;
	}

	public final void loadBackground(String name) {
		try {
			background = ResourceLoader.loadImage("/" + name);
			cacheFull = true;
		} catch (Exception e) {
			background = null;
		}
	}

	public final void refreshBackground() {
		repaint();
	}

	public final void freeCache() {
		background = null;
		dialogCache = null;
		cacheFull = false;
	}

	/** A grid that was slow to load marks a slow device: its dialogs then scroll at once. */
	public final void onMenuOpened() {
		instantScroll = loadEndTime - loadStartTime > SLOW_LOAD_MS;
	}

	public final void setMenuItems(byte[] items) {
		menuItems = items;
	}

	// ---------- navigation ----------

	/** A row of the table is shown when it exists; the screensaver row needs the full version. */
	public final boolean isDialogVisible(int row) {
		return row > 0 && row < dialogTable.length && dialogTable[row].length >= 2
				&& (fullVersion || !dialogTable[row][0].equals("ss"));
	}

	/** Nothing is selected while the confirmation is open. */
	public final boolean canSelect() {
		return menuState <= 0;
	}

	/** Past the first or last content row the cursor wraps to the other end, as the grid does. */
	public final boolean handleEdgeScroll(boolean up) {
		dialog.rowIndex = dialog.edgeContentRow(!up);
		dialog.scrollToCursor();
		return true;
	}

	/** Pushes the selected line sideways; it slows down in DialogView.paint. */
	public final void scrollHorizontal(boolean right) {
		dialog.hScrollSpeed = (short) (right ? HORIZONTAL_PUSH : -HORIZONTAL_PUSH);
		pointerDrag = 1;
	}

	/** Reopens the last entry read. */
	public final void openRestoreMenu() {
		int last = savedRows.length - 1;
		if (last < 0) {
			return;
		}
		depth = 1;
		dialogStack[1] = savedRows[last];
		titleStack[1] = savedEntries[last];
		openView();
	}

	/** Screen 30 is the screensaver; the flag is kept for the call form. */
	public final void openScreen(int id, boolean unused) {
		if (id != SCREENSAVER) {
			return;
		}
		Oscillator.screen = this;
		Oscillator[] saver = new Oscillator[24];
		for (int i = 0; i < saver.length; i++) {
			saver[i] = new Oscillator(random(screenWidth), random(screenHeight), 16, 16, 0, 0, 1 + random(2),
					random(8), 8 + random(12), true);
		}
		points = saver;
	}

	// ---------- settings and progress ----------

	/**
	 * Opens the confirmation of texts[id][0] and answers false; when the user accepts, the view's
	 * select() runs again and this answers true.
	 */
	public final boolean confirm(int id, boolean ask) {
		if (!ask || confirmed == id) {
			confirmed = -1;
			return true;
		}
		confirmId = id;
		menuState = 1;
		return false;
	}

	/** Extras are a purchase, and nothing in the program unlocks them. */
	public final boolean canUseExtras() {
		return extrasUnlocked;
	}

	/** Makes slot n current and reads its progress from the record store. */
	public final void selectSlot(int n) {
		slot = n;
		savedEntries = new String[0];
		savedRows = new short[0];
		try {
			RecordStore store = RecordStore.openRecordStore("progress", true);
			try {
				if (slot < store.getNumRecords()) {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(slot + 1)));
					int count = in.readShort();
					savedRows = new short[count];
					savedEntries = new String[count];
					for (int i = 0; i < count; i++) {
						savedRows[i] = in.readShort();
						savedEntries[i] = in.readUTF();
					}
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
		scoreText = getStatusText();
	}

	public final void resetProgress() {
		savedEntries = new String[0];
		savedRows = new short[0];
		storeProgress();
	}

	/** The titles of the entries read, one a line. */
	public final String getListText() {
		StringBuffer list = new StringBuffer();
		for (int i = 0; i < savedEntries.length; i++) {
			list.append(savedEntries[i]).append('\n');
		}
		return list.toString();
	}

	/** Records the plain entry shown as the last one read, except the list of entries itself. */
	private void recordEntry() {
		short row = dialogStack[depth];
		int count = savedRows.length;
		if (dialogTable[row][0].equals("51") || count > 0 && savedRows[count - 1] == row) {
			return;
		}
		short[] rows = new short[count + 1];
		String[] titles = new String[count + 1];
		int kept = 0;
		for (int i = 0; i < count; i++) {
			if (savedRows[i] != row) {
				rows[kept] = savedRows[i];
				titles[kept++] = savedEntries[i];
			}
		}
		rows[kept] = row;
		titles[kept++] = titleStack[depth];
		savedRows = new short[kept];
		System.arraycopy(rows, 0, savedRows, 0, kept);
		savedEntries = TextEncoder.resizeStrings(titles, kept);
		storeProgress();
	}

	private void storeProgress() {
		scoreText = getStatusText();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeShort(savedRows.length);
			for (int i = 0; i < savedRows.length; i++) {
				out.writeShort(savedRows[i]);
				out.writeUTF(savedEntries[i]);
			}
			byte[] data = bytes.toByteArray();
			byte[] empty = { 0, 0 };
			RecordStore store = RecordStore.openRecordStore("progress", true);
			try {
				while (store.getNumRecords() <= slot) {
					store.addRecord(empty, 0, empty.length);
				}
				store.setRecord(slot + 1, data, 0, data.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}
}
