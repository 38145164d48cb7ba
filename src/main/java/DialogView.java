/*
 * Shows one dialog level of the engine's menu tree as a scrollable list of rows held in lines2,
 * with a detail sub view for the selected row. The constructor derives all size metrics from the
 * screen size and fonts, then loads content. loadContent fills lines2 in one of two ways: a fold
 * dialog lists the child entries of the engine's dialog table, and a plain dialog splits a text
 * resource into lines. layoutLines then turns tagged text blocks and images into a header row
 * followed by two-byte "<>" continuation rows. The navigation methods change rowIndex,
 * firstVisible and the sub view scroll, and each paint call eases pixelScroll, bounceOffset and
 * the slide-in offsets toward those targets before drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders a text dialog: wrapped text blocks, inline images, a fold (tree)
 * list, page scrolling, a detail sub view, soft keys and the footer line.
 */
public final class DialogView {

	// ---------- rendering / scroll state ----------
	int margin = 0;
	/**
	 * Counts from 0 up to topPadding and then wraps back to 0, one step per painted frame; it bobs
	 * the two scroll arrow sprites.
	 */
	byte animFrame;
	/**
	 * Slide-in distance for the bottom bar, soft key texts and footer. It starts at
	 * bottomBarHeight and paint shrinks it by a quarter plus one pixel each frame until it reaches
	 * 0.
	 */
	int offsetY;
	/**
	 * Slide-in distance for the title. It starts at topMargin and decays like offsetY; the title
	 * is drawn at topPadding minus this value.
	 */
	int slideOffset;
	String text;
	/**
	 * Counts 0..20 while a title is shown; on the frame where it is 0 the left title arrow is
	 * drawn topPadding pixels further left, which makes it twitch.
	 */
	byte blinkTimer = 0;

	/**
	 * Encoded forms of the digits '0'..'5'. They are compared directly against raw line bytes,
	 * which are in the encoder's byte set and not in Unicode.
	 */
	byte digit0, digit1, digit2, digit3, digit4, digit5;
	/**
	 * Encoded marker bytes: '<' and '>' delimit tags and continuation rows, and 's', 't' and 'i'
	 * are the tag kinds for text blocks, labels and images.
	 */
	byte gtChar, iChar, ltChar, spaceChar, sChar, tChar, dotChar, dashChar;

	/**
	 * Frames the selected line waits before horizontal auto-scrolling begins; resetScroll and
	 * every cursor move set it back to 0.
	 */
	short pauseCounter = 0;

	/**
	 * Images loaded for "<i..>" tags, indexed by the two-digit tag number. They survive
	 * loadContent(false), so going back and forth does not reload them.
	 */
	Image[] images;
	/**
	 * Number of list rows each image occupies; paint and layoutLines treat 0 as "no image".
	 */
	short[] imageHeights;
	/**
	 * Pixels that push an image down so it sits centred within its rows.
	 */
	short[] imageOffsets;
	/**
	 * Cleared with the caches; paint reads labelHeights and labelOffsets for "<t..>" rows.
	 */
	String[][] labels;
	/**
	 * Wrapped lines of each "<s..>" text block, indexed by the sequence number that layoutLines
	 * writes back into the block's header.
	 */
	byte[][][] textBlocks;
	short[] labelHeights;
	/**
	 * Rows each text block spans; the header row plus this count minus one continuation rows.
	 */
	short[] textBlockHeights;
	short[] labelOffsets;
	/**
	 * Pixels that centre a text block vertically inside its rows.
	 */
	short[] textBlockOffsets;

	/**
	 * True until the first paint, which uses it to move the cursor past an image at the top of the
	 * dialog once.
	 */
	boolean justEntered = true;
	boolean inSubView = false;
	/**
	 * Font for ordinary text; symbolFont replaces it for text blocks with style '2' or '3'.
	 */
	BitmapFont normalFont;
	BitmapFont symbolFont;
	/**
	 * Set when the "51" list dialog has no saved entries; select then does nothing.
	 */
	boolean atEnd = false;

	private GameEngine engine;
	/**
	 * paint resets these each frame, drawTextBlock keeps the line end closest to the selected
	 * row's centre, and paint draws sprite 37 at that point.
	 */
	int hitThreshold;
	int hitX;
	int hitY;

	Image bulletImage;
	Image bulletActiveImage;
	Image bulletDimImage;

	/**
	 * Extra pixels between rows, added to lineHeight to get the row pitch; this class only ever
	 * sets it to 0.
	 */
	short leadingGap;
	short bottomBarHeight;
	/**
	 * Overscroll amount eased toward a target each frame; its positive part trims the bottom of
	 * the clip and half of it shifts content at depth > 0.
	 */
	short bounceOffset = 0;
	short footerHeight = 0;
	/**
	 * Pixels left over after fitting a whole number of rows into the content height, for the list
	 * and for the sub view respectively.
	 */
	short spareTop = 0;
	short spareTopSub = 0;
	short leftMargin;
	short rightMargin;
	short topMargin;
	int subHeaderHeight = 0;
	/**
	 * paint adds a bounce shift to topMargin while drawing; savedTop holds the real value so it
	 * can be put back.
	 */
	short savedTop;
	short topPadding = 3;
	int indentExtra = 0;
	/**
	 * True for a fold dialog, whose rows are child entries; false for a plain text dialog. It also
	 * picks the bullet image set.
	 */
	boolean fold;
	/**
	 * Row height in pixels: the largest of the font height, the bullet height and the engine
	 * sprite size entry [3][8].
	 */
	short lineHeight;
	/**
	 * Rows that fit between the top margin and the bottom bar, less one; used to bound
	 * firstVisible.
	 */
	short visibleRows;
	/**
	 * Target top row. paint eases pixelScroll toward firstVisible times the row pitch, so changing
	 * this scrolls smoothly.
	 */
	short firstVisible = 0;
	/**
	 * Row count of lines2 after layout, continuation rows included.
	 */
	short rowCount;
	short pixelScroll = 0;
	/**
	 * Extra rows kept between the cursor and the page edges: 2 at the root level and 0 deeper.
	 */
	int scrollStep = 0;
	/**
	 * Whole rows that fit once top and bottom padding are removed; paging moves by this minus one.
	 */
	short rowsPerPage;
	private TextEncoder encoder;
	/**
	 * Left indent applied to root-level rows, chosen so the widest row still fits; see
	 * computeLabelSpace.
	 */
	int labelSpace = 0;
	/**
	 * Pixel height of the sub view content area, set by select before it opens the sub view.
	 */
	int subViewHeight = 0;
	short subRowsPerPage = 0;
	/**
	 * Pixel scroll of the sub view text, kept between 0 and subScrollMax.
	 */
	int subScroll;
	int subScrollMax;
	/**
	 * Sub view scroll speed in pixels per frame. moveUp and moveDown add ±3 (limit ±15), and paint
	 * applies it and decays it by 1 each frame.
	 */
	int subVelocity = 0;
	/**
	 * Style and alignment characters of the block shown in the sub view, taken from its tag
	 * header; the defaults are '0' and '4'.
	 */
	char subStyle;
	char subAlign;
	/**
	 * Cursor row in lines2. It can rest on a continuation row while a tall block is walked
	 * through.
	 */
	short rowIndex = 0;
	/**
	 * Truncated copy of the sub view's source line; its length is how many leading characters
	 * drawTextBlock underlines in the sub view.
	 */
	byte[] subPreview = null;
	byte[][] subLines;
	byte[][] lines2;
	/**
	 * For fold lists, the child position of each visible row among all children, so hidden entries
	 * do not shift the dialog table row chosen by enterChild.
	 */
	short[] lineIndices;

	// ---------- horizontal scrolling of the selected line ----------
	short blankCount;
	short wideCharCount;
	/**
	 * Pixel width of blankCount copies of the wide sample character; this is the distance of one
	 * coarse step in the scroll start search.
	 */
	short blankPixelWidth;
	/**
	 * Horizontal pixel scroll of the selected line, clamped to 0..(text width - hScrollLimit).
	 */
	short hScroll;
	/**
	 * Horizontal scroll speed; auto-scroll raises it by one per frame up to maxHScrollSpeed.
	 */
	short hScrollSpeed;
	short maxHScrollSpeed = 4;
	/**
	 * Width of the text clip area of a plain row, equal to the clip width paint uses for row text.
	 */
	short hScrollLimit;

	/**
	 * Order matters: images are loaded before lineHeight because the bullet height is part of it,
	 * and the margins and lineHeight must exist before reloadContent because layoutLines measures
	 * rows with them.
	 */
	public DialogView(boolean isFoldDialog, String dialogTitle, GameEngine engine) {
		resetScroll();
		atEnd = false;
		justEntered = true;
		this.engine = engine;
		encoder = this.engine.encoder;
		normalFont = this.engine.mainFont;
		symbolFont = this.engine.altFont;
		this.engine.prepareDialog();
		// Encoded once here so rows can be checked byte by byte without encoding on each frame.
		dotChar = encoder.encode('.');
		dashChar = encoder.encode('-');
		spaceChar = encoder.encode(' ');
		gtChar = encoder.encode('>');
		ltChar = encoder.encode('<');
		sChar = encoder.encode('s');
		tChar = encoder.encode('t');
		iChar = encoder.encode('i');
		digit0 = encoder.encode('0');
		digit1 = encoder.encode('1');
		digit2 = encoder.encode('2');
		digit3 = encoder.encode('3');
		digit4 = encoder.encode('4');
		digit5 = encoder.encode('5');
		this.engine.closeRequested = false;
		// At the root the cursor keeps two extra rows of margin from the page edges; deeper levels
		// keep none.
		if (this.engine.depth <= 0) {
			scrollStep = 2;
		} else {
			scrollStep = 0;
		}
		boolean loadsBackground;
		// When engine flag 3 is set, the background is enabled, loaded and refreshed at the end of
		// construction, after all metrics exist.
		if (loadsBackground = this.engine.isFlagSet(3)) {
			this.engine.keepAlive();
		}
		subLines = null;
		inSubView = false;
		this.engine.dialogCache = null;
		images = new Image[this.engine.imageSlotCount];
		imageHeights = new short[this.engine.imageSlotCount];
		imageOffsets = new short[this.engine.imageSlotCount];
		labels = new String[this.engine.labelSlotCount][];
		labelHeights = new short[this.engine.labelSlotCount];
		labelOffsets = new short[this.engine.labelSlotCount];
		this.engine.keepAlive();
		for (int c = 0; c < images.length; c++) {
			images[c] = null;
			imageHeights[c] = 0;
			imageOffsets[c] = 0;
		}
		for (int c = 0; c < labels.length; c++) {
			labels[c] = null;
			labelHeights[c] = 0;
			labelOffsets[c] = 0;
		}
		this.engine.keepAlive();
		text = dialogTitle;
		fold = isFoldDialog;
		// Each metric has three size classes: width below 176, below 240, and 240 or more. A
		// 176-pixel screen, for example, gets topMargin 29, bottomBarHeight 47, leftMargin 22 and
		// rightMargin 26.
		topMargin = (short) (this.engine.screenWidth < 176 ? 25 : this.engine.screenWidth < 240 ? 29 : 41);
		bottomBarHeight = (short) (this.engine.screenWidth < 176 ? 37 : this.engine.screenWidth < 240 ? 47 : 59);
		leftMargin = (short) (this.engine.screenWidth < 176 ? 15 : this.engine.screenWidth < 240 ? 22 : 38);
		rightMargin = (short) (this.engine.screenWidth < 176 ? 15 : this.engine.screenWidth < 240 ? 26 : 31);
		footerHeight = (short) (this.engine.screenWidth < 176 ? 34 : this.engine.screenWidth < 240 ? 44 : 52);
		this.engine.keepAlive();
		loadImages();
		leadingGap = 0;
		// The bullet's height counts only if its image loaded; a failed load leaves bulletImage
		// null.
		int maxHeight = Math.max(normalFont.getHeight(), bulletImage != null ? bulletImage.getHeight() : 0);
		lineHeight = (short) Math.max(maxHeight, this.engine.spriteSizes[3][8]);
		topPadding = (short) this.engine.getPadding();
		indentExtra = 0;
		margin = topPadding + 2;
		// The table product shifted right by 16 gives a first row estimate from the content
		// height. One row is then taken off so the list never reaches the bottom bar.
		visibleRows = (short) ((this.engine.screenHeight - bottomBarHeight - topMargin)
				* GameEngine.reciprocals[lineHeight + leadingGap] >> 16);
		visibleRows--;
		this.engine.keepAlive();
		// widest sample character, used to estimate how many characters fit on a line
		String wideChar = "\u0429";
		// Keeps whichever of the two sample characters is wider, so width estimates built on it
		// err toward fewer characters.
		if (normalFont.stringWidth("\u0429") < normalFont.stringWidth("W")) {
			wideChar = "W";
		}
		this.engine.keepAlive();
		reloadContent();
		this.engine.keepAlive();
		this.engine.keepAlive();
		hScrollSpeed = 0;
		// Same width as the text clip in paint: screen minus both margins, three paddings, the
		// bullet and margin.
		hScrollLimit = (short) (this.engine.screenWidth - leftMargin - rightMargin - topPadding * 3
				- (bulletImage == null ? 0 : bulletImage.getWidth()) - margin);
		String commas = "";
		blankCount = 0;
		// Appends commas until the string is at least hScrollLimit wide. With 3-pixel commas and a
		// 100-pixel limit it stops at 34 commas (102 pixels), so blankCount becomes 34.
		for (; normalFont.stringWidth(commas) < hScrollLimit; commas = commas + ",") {
		}
		blankCount = (short) commas.length();
		String wideChars = "";
		wideCharCount = 0;
		// wideCharCount is how many of the wider sample character fit, and it is the coarse step used
		// when seeking a scroll start.
		for (; normalFont.stringWidth(wideChars) < hScrollLimit; wideChars = wideChars + wideChar) {
		}
		wideCharCount = (short) wideChars.length();
		// blankCount copies of the wide character; its width is the largest jump the start search
		// in paint may take at once.
		String wideRun = "";
		for (short k = 0; k < blankCount; k++) {
			wideRun = wideRun + wideChar;
		}
		blankPixelWidth = (short) normalFont.stringWidth(wideRun);
		// Starts from visibleRows and removes rows until rows times pitch fits the height left
		// after two paddings. For example, 200 pixels, pitch 18 and 11 rows gives 198, so spareTop
		// is 2 and rowsPerPage is 11.
		int rowProgress = this.visibleRows;
		int availableHeight = this.engine.screenHeight - topMargin - bottomBarHeight - topPadding * 2;
		int usedHeight;
		for (usedHeight = (lineHeight + leadingGap) * rowProgress; availableHeight < usedHeight; usedHeight = (lineHeight
				+ leadingGap) * rowProgress) {
			rowProgress--;
		}
		spareTop = (short) (availableHeight - usedHeight);
		rowsPerPage = (short) rowProgress;
		// The same fit for the sub view, which uses bare font-height rows with no leading gap.
		int subRows = (this.engine.screenHeight - bottomBarHeight - topMargin)
				* GameEngine.reciprocals[normalFont.getHeight()] >> 16;
		int subAvailable = this.engine.screenHeight - topMargin - bottomBarHeight - topPadding * 2;
		int subUsed;
		for (subUsed = normalFont.getHeight() * subRows; subAvailable < subUsed; subUsed = normalFont.getHeight()
				* subRows) {
			subRows--;
		}
		spareTopSub = (short) (subAvailable - subUsed);
		subRowsPerPage = (short) subRows;
		if (loadsBackground) {
			this.engine.setBackgroundEnabled(true);
			this.engine.loadBackground("bg.png");
			this.engine.refreshBackground();
		}
		// Needs both lines2 from reloadContent and the bullet image, so it runs last.
		computeLabelSpace();
		// Tells the engine to indent icons by twice the bullet width, or by 0 without a bullet.
		this.engine.iconIndent = (short) (bulletImage == null ? 0 : bulletImage.getWidth() * 2);
		// Start fully offset so the bar and the title slide in during the first painted frames.
		this.offsetY = bottomBarHeight;
		slideOffset = topMargin;
	}

	/** True when the line is exactly the two-character code "3" followed by the given digit. */
	private boolean isCode(byte[] line, byte digit) {
		return line.length == 2 && line[0] == digit3 && line[1] == digit;
	}

	/**
	 * Finds the narrowest free space left by any row, so an indent of labelSpace never pushes a
	 * row past its area. Code rows "31", "35", "32", "33" and "34" are measured as the engine text
	 * that paint shows in their place. For example, area 150 and widest row 100 give 50; with
	 * margin 5 on a 176-pixel screen, 50 - 20 leaves 30. With no rows the result starts from 1000.
	 * The final value is never negative.
	 */
	private void computeLabelSpace() {
		labelSpace = 1000;
		int lineArea = engine.screenWidth - leftMargin - rightMargin
				- (bulletImage == null ? 0 : bulletImage.getWidth()) - topPadding * 3;
		for (int c = 0; c < lines2.length; c++) {
			byte[] checkingLine;
			// Each check tests the line produced by the check before it, so the order of these
			// replacements must match the order in paint.
			if ((checkingLine = lines2[c]) != null && isCode(checkingLine, digit1)) {
				if (engine.imagesEnabled) {
					checkingLine = engine.texts[7][1];
				} else {
					checkingLine = engine.texts[7][0];
				}
			}
			if (checkingLine != null && isCode(checkingLine, digit5)) {
				if (engine.justifyText) {
					checkingLine = engine.texts[15][1];
				} else {
					checkingLine = engine.texts[15][0];
				}
			}
			if (checkingLine != null && isCode(checkingLine, digit2)) {
				checkingLine = engine.texts[4][0];
			}
			if (checkingLine != null && isCode(checkingLine, digit3)) {
				checkingLine = engine.texts[4][1];
			}
			if (checkingLine != null && isCode(checkingLine, digit4)) {
				checkingLine = engine.texts[4][2];
			}
			int width = lineArea - encoder.textWidth(checkingLine);
			if (labelSpace > width) {
				labelSpace = width;
			}
		}
		// Removes two margins on small screens and four on wider ones.
		labelSpace -= margin * 2 * (engine.screenWidth < 176 ? 1 : 2);
		if (labelSpace < 0) {
			labelSpace = 0;
		}
	}

	/**
	 * Puts the cursor on the bottom row of the page. For example, rowIndex 12 with 8 rows per page
	 * gives top row 5; a cursor inside the first page gives top row 0.
	 */
	public final void scrollToCursor() {
		if (lines2.length < rowsPerPage) { // All content fits; no scrolling needed.
			return;
		}
		int rowTop;
		if ((rowTop = rowIndex - rowsPerPage + 1) < 0) { // Align bottom row with cursor.
			rowTop = 0;
		}
		// Both the target and the pixel scroll are set, so paint's easing finds no distance left
		// and the view jumps instead of sliding.
		pixelScroll = (short) (rowTop * (lineHeight + leadingGap));
		firstVisible = (short) rowTop;
	}

	/** Loads the bullet images for plain dialogs (file*) or fold dialogs (fold*). */
	private final void loadImages() {
		// Any failed load leaves the later bullet fields null; the draw code checks bulletImage
		// for null, and treats a null dim or active image as "use the plain bullet".
		if (!fold) {
			try {
				try {
					ResourceLoader.loadImage("/itel.png");
					bulletImage = ResourceLoader.loadImage("/file.png");
					bulletDimImage = ResourceLoader.loadImage("/file1.png");
					bulletActiveImage = ResourceLoader.loadImage("/file2.png");
				} catch (OutOfMemoryError oom2) {
				}
			} catch (Exception e2) {
			}
		}
		if (fold) {
			try {
				ResourceLoader.loadImage("/itel.png");
				bulletImage = ResourceLoader.loadImage("/fold.png");
				bulletDimImage = ResourceLoader.loadImage("/fold1.png");
				bulletActiveImage = ResourceLoader.loadImage("/fold2.png");
			} catch (OutOfMemoryError e) {
				return;
			} catch (Exception i) {
			}
		}
	}

	/**
	 * Wraps tagged text blocks and measures tagged images, then inserts
	 * continuation rows so every block and image occupies whole list rows.
	 */
	private final void layoutLines() {
		// Sized for the worst case of one block per row; the arrays are cut to the real block
		// count at the end.
		textBlocks = new byte[lines2.length][][];
		textBlockHeights = new short[lines2.length];
		textBlockOffsets = new short[lines2.length];
		int extraRows = 0;
		int removed = 0;
		int blockCount = 0;
		byte space = encoder.encode(' ');
		byte gt = encoder.encode('>');
		byte lt = encoder.encode('<');
		byte textTag = encoder.encode('s');
		byte imageTag = encoder.encode('i');
		byte two = encoder.encode('2');
		byte three = encoder.encode('3');
		byte five = encoder.encode('5');
		for (int r = 0; r < lines2.length; r++) {
			// Null rows become a single space so the byte-index checks below and in paint never
			// meet a null row.
			if (lines2[r] == null) {
				lines2[r] = new byte[1];
				lines2[r][0] = space;
			}
			// Tag header layout: byte 0 '<', byte 1 kind, byte 2 style, byte 3 alignment, bytes
			// 4-5 a two-digit number, byte 6 '>'. Each digit byte minus 16 is taken as the digit
			// value.
			if (lines2[r].length > 6 && lines2[r][0] == lt && lines2[r][6] == gt) {
				int index = (lines2[r][4] - 16) * 10 + (lines2[r][5] - 16);
				if (lines2[r][1] == textTag) {
					if (lines2[r].length > 7) {
						try {
							try {
								byte[] header = new byte[7];
								System.arraycopy(lines2[r], 0, header, 0, 7);
								byte[] body = new byte[lines2[r].length - 7];
								System.arraycopy(lines2[r], 7, body, 0, lines2[r].length - 7);
								// Styles '2' and '3' are wrapped with symbolFont, all others with
								// normalFont; justification applies only when the engine enables
								// it and the alignment byte is '4'.
								BitmapFont font = lines2[r][2] != two && lines2[r][2] != three ? normalFont : symbolFont;
								textBlocks[blockCount] = encoder.wrap(body, font,
										engine.screenWidth - leftMargin - rightMargin, true, false,
										engine.justifyText && lines2[r][3] == digit4);
								// The header is rebuilt with the block's sequence number in place
								// of the number from the source. The third block, for example,
								// becomes "02", so textBlocks can be indexed in load order.
								lines2[r] = null;
								lines2[r] = new byte[20 + body.length];
								lines2[r][0] = lt;
								lines2[r][1] = textTag;
								lines2[r][2] = header[2];
								lines2[r][3] = header[3];
								String number = blockCount < 10 ? "0" + blockCount : "" + blockCount;
								lines2[r][4] = encoder.encode(number.charAt(0));
								lines2[r][5] = encoder.encode(number.charAt(1));
								lines2[r][6] = gt;
								System.arraycopy(body, 0, lines2[r], 7, body.length);
								// Alignment '5' lines are passed through alignLines before
								// measuring.
								if (lines2[r][3] == five) {
									textBlocks[blockCount] = encoder.alignLines(textBlocks[blockCount]);
								}
								// Rows are counted so that rows times pitch is strictly greater
								// than the block height. For example, 3 lines of 12 pixels (36)
								// with pitch 16: the loop ends at 3 rows (48), and the offset is
								// (48 - 36) / 2 = 6 pixels.
								textBlockHeights[blockCount] = (short) (textBlocks[blockCount].length
										* normalFont.getHeight() * GameEngine.reciprocals[lineHeight + leadingGap] >> 16);
								while (textBlockHeights[blockCount] * (lineHeight + leadingGap) <= textBlocks[blockCount].length
										* normalFont.getHeight()) {
									textBlockHeights[blockCount]++;
								}
								textBlockOffsets[blockCount] = (short) (textBlockHeights[blockCount] * (lineHeight + leadingGap)
										- textBlocks[blockCount].length * normalFont.getHeight() >> 1);
								// A block of n rows needs n - 1 continuation rows after its
								// header.
								extraRows += textBlockHeights[blockCount] - 1;
								blockCount++;
							} catch (OutOfMemoryError e) {
								lines2[r] = null;
								removed++;
							}
						} catch (Exception e) {
							lines2[r] = null;
							removed++;
						}
					} else {
						lines2[r] = null;
						removed++;
					}
				} else if (lines2[r][1] == imageTag) {
					String number = index < 10 ? "0" + index : "" + index;
					if (engine.imagesEnabled && index < images.length
							&& ResourceLoader.instance.resourceSize("/i" + number + ".png") > 0) {
						try {
							try {
								// Images already loaded by an earlier pass are reused; only their
								// row span is measured again.
								if (images[index] == null) {
									images[index] = ResourceLoader.loadImage("/i" + number + ".png");
								}
								// Same row fitting as for text blocks, applied to the image's
								// pixel height.
								imageHeights[index] = (short) (images[index].getHeight()
										* GameEngine.reciprocals[lineHeight + leadingGap] >> 16);
								while (imageHeights[index] * (lineHeight + leadingGap) <= images[index].getHeight()) {
									imageHeights[index]++;
								}
								imageOffsets[index] = (short) (imageHeights[index] * (lineHeight + leadingGap)
										- images[index].getHeight() >> 1);
								extraRows += imageHeights[index] - 1;
							} catch (OutOfMemoryError e) {
								lines2[r] = null;
								removed++;
							}
						} catch (Exception e) {
							lines2[r] = null;
							removed++;
						}
					} else {
						lines2[r] = null;
						removed++;
					}
				}
			}
		}
		engine.keepAlive();
		// Final length is the original rows plus the continuation rows minus the dropped rows.
		byte[][] expanded = new byte[lines2.length + extraRows - removed][];
		// shift is how far each source row moves: it grows by one per continuation row inserted
		// and shrinks by one per dropped row. For example, [A, <s00> of 3 rows, null, B] becomes
		// [A, <s00>, <>, <>, B]: B moves from index 3 to 4.
		int shift = 0;
		for (int r = 0; r < lines2.length; r++) {
			if (lines2[r] != null && lines2[r].length > 6 && lines2[r][0] == lt && lines2[r][6] == gt) {
				int index = (lines2[r][4] - 16) * 10 + (lines2[r][5] - 16);
				if (lines2[r][1] == textTag) {
					if (lines2[r].length >= 7) {
						expanded[r + shift] = lines2[r];
						for (int n = 1; n < textBlockHeights[index]; n++) {
							shift++;
							expanded[r + shift] = new byte[2];
							expanded[r + shift][0] = lt;
							expanded[r + shift][1] = gt;
						}
						continue;
					}
				} else if (lines2[r][1] == imageTag && index < images.length && imageHeights[index] > 0) {
					expanded[r + shift] = lines2[r];
					for (int n = 1; n < imageHeights[index]; n++) {
						shift++;
						expanded[r + shift] = new byte[2];
						expanded[r + shift][0] = lt;
						expanded[r + shift][1] = gt;
					}
					continue;
				}
			}
			if (lines2[r] == null) {
				shift--;
			} else {
				expanded[r + shift] = lines2[r];
			}
		}
		engine.keepAlive();
		lines2 = null;
		lines2 = expanded;
		byte[][][] blocks = new byte[blockCount][][];
		short[] heights = new short[blockCount];
		short[] offsets = new short[blockCount];
		for (int n = 0; n < blockCount; n++) {
			heights = textBlockHeights;
			offsets = textBlockOffsets;
			if (textBlocks[n] != null) {
				blocks[n] = new byte[textBlocks[n].length][];
				for (int m = 0; m < textBlocks[n].length; m++) {
					blocks[n][m] = textBlocks[n][m];
				}
			}
		}
		textBlockHeights = null;
		textBlockOffsets = null;
		textBlockHeights = heights;
		textBlockOffsets = offsets;
		textBlocks = null;
		textBlocks = blocks;
		// Keeps the cursor valid after the rows changed; an empty list ends with rowIndex 0.
		if (rowIndex >= lines2.length) {
			rowIndex = (short) (lines2.length - 1);
		}
		if (rowIndex < 0) {
			rowIndex = 0;
		}
		// When engine menuState is 6, the view jumps straight to the cursor rather than easing
		// there.
		if (engine.menuState == 6) {
			scrollToCursor();
		}
	}

	public final void loadContent(boolean justImageBg) { // load lines of the dialog
		resetScroll();
		atEnd = false;
		// true, used from the constructor, also drops cached images and labels; back and select
		// pass false to keep them.
		if (justImageBg) {
			for (int c = 0; c < images.length; c++) {
				images[c] = null;
				imageHeights[c] = 0;
				imageOffsets[c] = 0;
			}
		}
		if (justImageBg) {
			for (int c = 0; c < labels.length; c++) {
				labels[c] = null;
				labelHeights[c] = 0;
				labelOffsets[c] = 0;
			}
		}
		engine.keepAlive();
		if (fold) {
			// the third column of the current entry holds the index of its first child
			short entry = engine.dialogStack[engine.depth];
			int firstChild = 0;
			int scale = 1;
			// The index is parsed from its decimal text by hand, digit by digit from the right;
			// "27" gives 7 + 2 × 10 = 27. Entries without a third column use first child 1.
			if (engine.dialogTable[entry].length >= 3) {
				for (int c = engine.dialogTable[entry][2].length() - 1; c >= 0; c--) {
					firstChild += (engine.dialogTable[entry][2].charAt(c) - 48) * scale;
					scale *= 10;
				}
			} else {
				firstChild = 1;
			}
			// The row before the first child holds the child count in its first column. The next
			// stack level is primed with firstChild, and enterChild later adds the chosen child's
			// offset to it.
			int countRow = firstChild - 1;
			engine.dialogStack[engine.depth + 1] = (short) firstChild;
			int childCount = 0;
			int factor = 1;
			for (int c = engine.dialogTable[countRow][0].length() - 1; c >= 0; c--) {
				childCount += (engine.dialogTable[countRow][0].charAt(c) - 48) * factor;
				factor *= 10;
			}
			int total = 0;
			// Indexed by child position; hidden children stay null and are dropped in the
			// compaction below.
			byte[][] entries = new byte[childCount][];
			engine.keepAlive();
			for (int r = countRow + 1; r < countRow + childCount + 1; r++) {
				// Hidden entries: those not visible, row 1 at the root unless fullVersion is
				// set, "32" unless extras are unlocked, and "31" when there is only one image
				// slot.
				if (engine.isDialogVisible(r) && (engine.fullVersion || engine.depth != 0 || r != 1)
						&& (engine.extrasUnlocked || engine.dialogTable[r][1].length() != 2
								|| !engine.dialogTable[r][1].equals("32"))
						&& (engine.imageSlotCount > 1 || engine.dialogTable[r][1].length() != 2
								|| !engine.dialogTable[r][1].equals("31"))) {
					// Column 1 of the child row becomes the displayed text.
					entries[r - (countRow + 1)] = encoder.toBytes(engine.dialogTable[r][1]);
					total++;
				}
			}
			engine.keepAlive();
			// Visible entries are packed, and lineIndices keeps each entry's child position.
			// Children 0, 1 and 2 with 1 hidden give rows [c0, c2] and indices [0, 2].
			this.lines2 = new byte[total][];
			lineIndices = new short[total];
			int j = 0;
			this.textBlocks = new byte[this.lines2.length][][];
			for (short r = 0; r < entries.length; r++) {
				if (entries[r] != null && entries[r].length > 0) {
					this.lines2[j] = entries[r];
					lineIndices[j] = r;
					j++;
				}
			}
		} else {
			// A plain dialog is identified by column 0 of the current stack entry; "51" is built
			// from the engine's list text, and every other code from a resource named after it.
			String code = engine.dialogTable[engine.dialogStack[engine.depth]][0];
			boolean demoTrim = true;
			if (code.equals("51")) {
				engine.keepAlive();
				this.lines2 = encoder.splitText(engine.getListText());
				if (engine.savedEntries == null || engine.savedEntries.length <= 0) {
					atEnd = true;
				}
				engine.keepAlive();
				demoTrim = false;
			} else {
				// The resource is named code plus ".png" but is read as raw text bytes.
				byte[] data = encoder.loadBytes(code + ".png");
				engine.runGc();
				// dialog 45 gets the score text appended
				if (code.equals("45")) {
					// The array is grown by the score length and the encoded score fills the new
					// tail.
					data = TextEncoder.resizeBytes(data, data.length + engine.scoreText.length());
					byte[] score;
					System.arraycopy(score = encoder.toBytes(engine.scoreText), 0, data,
							data.length - score.length, score.length);
				}
				engine.keepAlive();
				this.lines2 = encoder.splitBytes(data);
				engine.runGc();
			}
			// Dialogs 45, 46 and 47 are exempt from demo trimming.
			if (code.length() == 2 && code.charAt(0) == '4'
					&& (code.charAt(1) == '5' || code.charAt(1) == '6' || code.charAt(1) == '7')) {
				demoTrim = false;
			}
			// First demo pass: the leading tag rows and the next three lines (or half the row
			// count, if less) stay whole. Each later plain row is resized to min(18, half its
			// length) plus the notice length, and the notice fills its last bytes.
			if (!engine.fullVersion && demoTrim) {
				int leadingTags = 0;
				int keptLines = 3;
				if (this.lines2.length >> 1 < 3) {
					keptLines = this.lines2.length >> 1;
				}
				// Counts only the unbroken run of tag rows at the top.
				for (int r = 0; r < this.lines2.length && this.lines2[r][0] == ltChar; r++) {
					leadingTags++;
				}
				byte[] notice = encoder.toBytes("...\r \r" + TextEncoder.decode(engine.texts[8][0]));
				if (this.lines2.length > keptLines + leadingTags) {
					for (int r = keptLines + leadingTags; r < this.lines2.length; r++) {
						if (this.lines2[r][0] != ltChar) {
							this.lines2[r] = TextEncoder.resizeBytes(this.lines2[r],
									Math.min(18, this.lines2[r].length >> 1) + notice.length);
							System.arraycopy(notice, 0, this.lines2[r], this.lines2[r].length - notice.length, notice.length);
						}
					}
				}
			}
			engine.runGc();
			// Second demo pass: body bytes of tag rows (length minus the 7-byte header) are
			// summed. The row that reaches demoCharLimit is resized to hold the rest of the budget
			// and then the notice, and every later row is dropped. With limit 100, 80 bytes so far
			// and a 40-byte body, the row keeps max(18, 27) bytes plus the notice.
			if (!engine.fullVersion && demoTrim) {
				boolean cropped = false;
				int totalSoFar = 0;
				int removed = 0;
				byte[] notice = encoder.toBytes("... \r\r" + TextEncoder.decode(engine.texts[8][1]));
				for (int r = 0; r < this.lines2.length; r++) {
					if (cropped) {
						this.lines2[r] = null;
						removed++;
					} else if (this.lines2[r][0] == ltChar && this.lines2[r][1] != ltChar) {
						if (totalSoFar + this.lines2[r].length - 7 >= engine.demoCharLimit) {
							this.lines2[r] = TextEncoder.resizeBytes(this.lines2[r],
									Math.max(18, -totalSoFar + 7 + engine.demoCharLimit) + notice.length);
							System.arraycopy(notice, 0, this.lines2[r], this.lines2[r].length - notice.length, notice.length);
							cropped = true;
						} else {
							totalSoFar += this.lines2[r].length - 7;
						}
					}
				}
				// Dropped rows are packed out so layoutLines never sees trimming gaps.
				if (removed > 0) {
					byte[][] kept = new byte[this.lines2.length - removed][];
					int dropped = 0;
					for (int r = 0; r < this.lines2.length; r++) {
						if (this.lines2[r] == null) {
							dropped++;
						} else {
							kept[r - dropped] = this.lines2[r];
							this.lines2[r] = null;
						}
					}
					this.lines2 = null;
					this.lines2 = kept;
				}
			}
			engine.runGc();
		}
		engine.keepAlive();
		// Runs after all trimming, because it renumbers block headers and inserts the continuation
		// rows.
		layoutLines();
		engine.keepAlive();
		rowCount = (short) this.lines2.length;
		// The first bytes of the first and last rows act as entry ids. Negative bytes are raised
		// by 256 to read as unsigned, and a null row gives ±1000, which no byte matches. paint
		// compares the cursor's id with these to decide which scroll arrows to show.
		if (fold && !engine.nestedMode) {
			short lastId;
			if ((lastId = (short) (this.lines2[this.lines2.length - 1] != null
					? (int) TextEncoder.decodeByte(this.lines2[this.lines2.length - 1][0], false)
					: 1000)) < 0) {
				lastId += 256;
			}
			short firstId;
			if ((firstId = (short) (this.lines2[0] != null ? (int) TextEncoder.decodeByte(this.lines2[0][0], false)
					: -1000)) < 0) {
				firstId += 256;
			}
			engine.lastEntryId = lastId;
			engine.firstEntryId = firstId;
		}
		// The constructor passes true and runs computeLabelSpace itself, once its metrics are
		// ready.
		if (!justImageBg) {
			computeLabelSpace();
		}
	}

	private void reloadContent() {
		loadContent(true);
	}

	// rendering routines

	public final void paint(Graphics g) {
		if (this.engine.footerOnly) {
			drawFooter(g);
			return;
		}
		int shuntOffset = 0;
		int bumpOffset = 0;
		short w = this.engine.screenWidth;
		short h;
		int contentHeight = (h = this.engine.screenHeight) - topMargin - bottomBarHeight - topPadding * 2;
		savedTop = topMargin;
		try {
			hitX = 0;
			hitY = 0;
			hitThreshold = (leadingGap + this.lineHeight) * 2;
			// skip leading continuation rows when the dialog starts with a tagged block
			if (this.rowIndex == 0 && lines2.length > 1 && lines2 != null && lines2[0].length > 0
					&& lines2[0][0] == this.ltChar && lines2[1] != null && lines2[1].length >= 2
					&& lines2[1][0] == this.ltChar && lines2[1][1] == this.gtChar) {
				// A cursor on the opening tag row moves onto its first continuation row.
				this.rowIndex++;
				// On the first frame only, if the first block is an image, the cursor is walked
				// down its continuation rows, at most to rowsPerPage - 2 - scrollStep, so the view
				// opens past the image.
				if (justEntered) {
					int k;
					for (k = this.rowIndex; k > 0 && lines2[k] != null && lines2[k].length >= 2
							&& lines2[k][0] == this.ltChar && lines2[k][1] == this.gtChar; k--) {
					}
					if (lines2[k][1] == iChar) {
						int lastRow;
						if ((lastRow = this.rowsPerPage - 2 - scrollStep) > lines2.length) {
							lastRow = lines2.length;
						}
						while (lines2[this.rowIndex] != null && lines2[this.rowIndex].length >= 2
								&& lines2[this.rowIndex][0] == this.ltChar && lines2[this.rowIndex][1] == this.gtChar
								&& this.rowIndex < lastRow) {
							this.rowIndex++;
						}
					}
				}
			}
			justEntered = false;
			// A cursor on a final continuation row whose previous row is also a continuation row
			// is stepped back one.
			if (lines2 != null && this.rowIndex == lines2.length - 1 && lines2[lines2.length - 1] != null
					&& lines2[lines2.length - 1].length >= 2 && lines2[lines2.length - 1][0] == this.ltChar
					&& lines2[lines2.length - 1][1] == this.gtChar && (lines2[lines2.length - 2] != null
							&& lines2[lines2.length - 2].length >= 2 && lines2[lines2.length - 2][0] == this.ltChar
							&& lines2[lines2.length - 2][1] == this.gtChar)) {
				this.rowIndex--;
			}
			// Pulls the top row up until the cursor is below it, then pushes it down by at most
			// one row per frame while the cursor is under the page and more rows remain.
			while (this.rowIndex <= firstVisible && firstVisible > 0) {
				firstVisible--;
			}
			if (this.rowIndex > firstVisible + this.rowsPerPage - 1 && firstVisible < lines2.length - this.rowsPerPage
					&& firstVisible < rowCount - visibleRows) {
				firstVisible++;
			}
			this.engine.drawBackground(0, g, true);
			g.setClip(0, 0, w, h);
			// Each frame takes a quarter off and then one more pixel, so 47 becomes 36 and then
			// 35, and the value always reaches 0.
			if (this.offsetY > 0) {
				this.offsetY -= this.offsetY >> 2;
			}
			if (this.offsetY > 0) {
				this.offsetY--;
			}
			if (slideOffset > 0) {
				slideOffset -= slideOffset >> 2;
			}
			if (slideOffset > 0) {
				slideOffset--;
			}
			// Sprite 23 is used as the bottom bar when present; otherwise a translucent rectangle
			// of the bar height, less padding and sprite 22, is filled.
			if (this.engine.sprites[23] != null) {
				g.drawImage(this.engine.sprites[23], 0, h - this.engine.sprites[23].getHeight() + this.offsetY,
						Graphics.TOP | Graphics.LEFT);
			} else {
				int barHeight = bottomBarHeight - topPadding * 2
						- (this.engine.sprites[22] == null ? 0 : this.engine.sprites[22].getHeight());
				GameEngine.fillTranslucentRect(g, 0, h - barHeight + this.offsetY, w, barHeight, 11374669, 120);
			}
			g.setClip(0, 0, w, h);
			short spare = spareTop;
			short pageRows = this.rowsPerPage;
			int totalRows = lines2.length;
			int scroll = this.pixelScroll;
			int rowHeight = this.lineHeight;
			short gap = leadingGap;
			// The sub view uses its own row count, scroll and bare font-height rows, with no spare
			// top space.
			if (inSubView) {
				spare = spareTopSub;
				pageRows = subRowsPerPage;
				totalRows = subLines.length;
				scroll = subScroll;
				rowHeight = normalFont.getHeight();
				gap = 0;
			}
			short scrollBarWidth = this.engine.getScrollBarWidth();
			boolean hasUp = true;
			boolean hasDown = true;
			// The range is the content height beyond the visible height. The thumb length is based
			// on half the screen height and the row count divided by 8, then held between 5 and a
			// quarter of the screen. thumbPos is position × track / range, and a thumb at either
			// end turns off that direction's arrow.
			if (totalRows > pageRows) {
				int position = scroll;
				int range;
				if ((range = totalRows * (rowHeight + gap) + (inSubView ? 0 : spare)
						- (contentHeight - (inSubView ? subHeaderHeight : 0))) != 0) {
					int count = inSubView ? subLines.length : lines2.length;
					int thumb;
					if ((thumb = (h >> 1) * GameEngine.reciprocals[Math.min(GameEngine.reciprocals.length - 1,
							Math.max(count >> 3, 1))] >> 16) < 5) {
						thumb = 5;
					}
					if (thumb > h >> 2) {
						thumb = h >> 2;
					}
					int track = h - bottomBarHeight - topMargin - (inSubView ? subHeaderHeight : 0) - thumb;
					short thumbPos;
					if ((thumbPos = (short) (position * track / range)) <= 0) {
						hasUp = false;
					}
					if (thumbPos >= track) {
						hasDown = false;
					}
					this.engine.drawScrollBar(totalRows > pageRows,
							(short) (leftMargin - (leftMargin >> 1) + (leftMargin >> 2)
									- (this.engine.getScrollBarWidth() >> 1)),
							(short) (topMargin + (inSubView ? subHeaderHeight : 0)), (short) (track + thumb), thumbPos, g,
							thumb);
					// 0 here tells the bounce code below that a scroll bar is showing.
					scrollBarWidth = 0;
				} else {
					// A zero range means the content exactly fills the view, so scrolling is
					// reset.
					this.pixelScroll = 0;
					firstVisible = 0;
					hasUp = false;
					hasDown = false;
				}
			} else {
				this.pixelScroll = 0;
				firstVisible = 0;
				hasUp = false;
				hasDown = false;
			}
			if (this.engine.sprites[21] != null && this.engine.sprites[22] != null) {
				g.setClip(0, 0, w, h);
				if (animFrame < topPadding) {
					animFrame++;
				} else {
					animFrame = 0;
				}
				int anchorX = leftMargin + (w - leftMargin - rightMargin >> 1)
						- (this.engine.sprites[21].getWidth() >> 1);
				byte selectedCode;
				// The cursor row's first byte is read as an unsigned id to compare with
				// firstEntryId and lastEntryId.
				int cursorId = (selectedCode = TextEncoder.decodeByte(lines2[this.rowIndex][0], false))
						+ (selectedCode < 0 ? 256 : 0);
				// In the main list, the up arrow shows while scrolled or while the cursor is not
				// on the first entry; in the sub view or nested mode it follows the scroll bar's
				// hasUp.
				if (!inSubView && !this.engine.nestedMode && (this.pixelScroll > 0 || cursorId != this.engine.firstEntryId)
						|| (inSubView || this.engine.nestedMode) && hasUp) {
					g.drawImage(this.engine.sprites[21], anchorX, topMargin + (inSubView ? subHeaderHeight : 0) - animFrame
							- this.engine.sprites[21].getHeight(), Graphics.TOP | Graphics.LEFT);
				}
				if (!inSubView && !this.engine.nestedMode && (firstVisible < rowCount - visibleRows
						|| cursorId != this.engine.lastEntryId) || (inSubView || this.engine.nestedMode) && hasDown) {
					g.drawImage(this.engine.sprites[22], anchorX, h + animFrame - bottomBarHeight,
							Graphics.TOP | Graphics.LEFT);
				}
			}
			// ease the bounce offset back to rest, or follow an overscroll
			if (scrollBarWidth != 0 || bounceOffset != 0) {
				// Without a scroll bar the bounce returns to 0 by halving, a further quarter and
				// one more pixel per frame. For example, 20 becomes 10, then 8, then 7.
				if (scrollBarWidth == 0) {
					bounceOffset += Math.abs(bounceOffset >> 1) * (bounceOffset < 0 ? 1 : -1);
					bounceOffset += Math.abs(bounceOffset >> 2) * (bounceOffset < 0 ? 1 : -1);
					if (bounceOffset != 0) {
						bounceOffset += (bounceOffset < 0 ? 1 : -1);
					}
				} else {
					// With a scroll bar, excess is how much the content overflows the view
					// (negative when it is shorter). If it is short by more than half the view,
					// excess is capped and half the rest becomes shuntOffset, which shifts the sub
					// view content down. The bounce then eases toward -excess.
					int excess;
					if ((excess = totalRows * (rowHeight + gap) + (inSubView ? 0 : spare)
							- contentHeight) < -Math.abs(contentHeight >> 1)) {
						shuntOffset = Math.abs(-Math.abs(contentHeight >> 1) - excess) >> 1;
						excess = -Math.abs(contentHeight >> 1);
					}
					bounceOffset += Math.abs(bounceOffset + excess >> 1) * (bounceOffset + excess < 0 ? 1 : -1);
					bounceOffset += Math.abs(bounceOffset + excess >> 2) * (bounceOffset + excess < 0 ? 1 : -1);
					if (bounceOffset < -excess) {
						bounceOffset += (bounceOffset + excess < 0 ? 1 : -1);
					}
				}
			}
			g.setColor(16777215);
			g.setClip(0, 0, w, h);
			// Titles appear only below the root; the sub view formats its title through the
			// engine, and sprites 26 and 25 frame it on either side unless in nested mode.
			if (this.engine.depth > 0) {
				String title = this.text;
				if (inSubView) {
					title = this.engine.formatTitle(this.text, true, 0);
				}
				if (blinkTimer < 20) {
					blinkTimer++;
				} else {
					blinkTimer = 0;
				}
				int titleWidth = normalFont.stringWidth(title);
				int titleX = leftMargin + (w - leftMargin - rightMargin >> 1) - (titleWidth >> 1);
				normalFont.drawString(g, title, titleX, topPadding - slideOffset, Graphics.TOP | Graphics.LEFT);
				if (!this.engine.nestedMode && this.engine.sprites[25] != null && this.engine.sprites[26] != null) {
					int arrowX = titleX - topPadding * 2 - (blinkTimer == 0 ? topPadding : 0);
					int arrowY = topPadding + (normalFont.getHeight() >> 1) - (this.engine.sprites[25].getHeight() >> 1);
					g.drawImage(this.engine.sprites[26], arrowX - this.engine.sprites[26].getWidth() - this.offsetY,
							arrowY, Graphics.TOP | Graphics.LEFT);
					g.drawImage(this.engine.sprites[25], w - arrowX + leftMargin - rightMargin - normalFont.charSpacing
							+ (titleWidth - (titleWidth >> 1) * 2) + this.offsetY, arrowY, Graphics.TOP | Graphics.LEFT);
				}
			}
			// The footer is drawn only when the engine has a non-empty text group 13.
			if (13 < this.engine.texts.length && this.engine.texts[13].length > 0) {
				drawFooter(g);
			}
			// Inside a block, the loop walks back over two-byte continuation rows to the header.
			// Selection is turned off unless the header is an 's' or 't' tag with a style other
			// than '0' or '1'.
			boolean canSelect = this.engine.canSelect();
			if (lines2[this.rowIndex][0] == this.ltChar) {
				int k;
				for (k = this.rowIndex; lines2[k].length == 2; k--) {
				}
				if (lines2[k][1] != sChar && lines2[k][1] != tChar || lines2[k][2] == digit0 || lines2[k][2] == digit1) {
					canSelect = false;
				}
			}
			byte[] leftLabel = this.engine.resolveText(this.engine.texts[1][6]);
			byte[] rightLabel;
			// The right key shows the filter label while a filter is active in the main list, a
			// root label at depth 0, and a back label otherwise.
			if (this.engine.filterText != null
					&& (this.engine.filterInput.length() > 0 || this.engine.filterText.length() > 0) && !inSubView
					&& !this.engine.nestedMode) {
				rightLabel = this.engine.resolveText(this.engine.texts[1][7]);
			} else if (this.engine.depth <= 0) {
				rightLabel = this.engine.resolveText(this.engine.texts[1][4]);
			} else {
				rightLabel = this.engine.resolveText(this.engine.texts[1][1]);
			}
			// The left key gets the alternate label in the sub view, and also on blocks that
			// cannot be selected, which additionally sets leftSoftKeyMode to 2.
			if (inSubView && !this.engine.nestedMode) {
				leftLabel = this.engine.resolveText(this.engine.texts[1][5]);
			} else if (lines2[this.rowIndex][0] == this.ltChar) {
				int k;
				for (k = this.rowIndex; lines2[k].length == 2; k--) {
				}
				if (lines2[k][1] != sChar && lines2[k][1] != tChar || lines2[k][2] == digit0 || lines2[k][2] == digit1) {
					leftLabel = this.engine.resolveText(this.engine.texts[1][5]);
					this.engine.leftSoftKeyMode = 2;
				}
			}
			byte[] leftText = this.engine.formatSoftKey(leftLabel);
			// Key texts are centred on the key sprite width and slide out by twice offsetY; a
			// pressed key's sprite shifts by keyPressOffset.
			int keyWidth = this.engine.sprites[16].getWidth() - this.engine.sprites[16].getHeight() + topPadding * 2;
			int keyHeight = this.engine.sprites[16].getHeight() + (normalFont.lineSpacing >> 2);
			if (canSelect) {
				this.engine.drawImage(g, this.engine.sprites[16],
						0 - (this.engine.leftKeyPressed <= 0 && this.engine.leftKeyRepeat <= 0 ? 0
								: this.engine.keyPressOffset),
						h, 7, true);
			}
			this.engine.drawImage(g, this.engine.sprites[17],
					w + (this.engine.rightKeyPressed <= 0 && this.engine.rightKeyRepeat <= 0 ? 0
							: this.engine.keyPressOffset),
					h, 9, true);
			g.setClip(0, 0, w, h);
			if (canSelect) {
				normalFont.drawBytes(g, leftText,
						(keyWidth - topPadding >> 1) - (encoder.textWidth(leftText) >> 1) - this.offsetY * 2,
						h - (normalFont.getHeight() >> 1) - (keyHeight >> 1) - 1, Graphics.TOP | Graphics.LEFT);
			}
			normalFont.drawBytes(g, rightLabel,
					w - (keyWidth - topPadding >> 1) - (encoder.textWidth(rightLabel) >> 1) + this.offsetY * 2,
					h - (normalFont.getHeight() >> 1) - (keyHeight >> 1) - 1, Graphics.TOP | Graphics.LEFT);
			// Below the root, content is shifted by half the bounce.
			if (this.engine.depth > 0) {
				bumpOffset = bounceOffset >> 1;
			}
			// In the sub view, velocity first decays by one toward 0 and is then added to
			// subScroll; reaching either end stops it there. A velocity of 6, for example, moves
			// the text 5 pixels this frame.
			if (inSubView) {
				topMargin += bumpOffset;
				if (subVelocity > 0) {
					subVelocity--;
				}
				if (subVelocity > 0) {
					subScroll += subVelocity;
					if (subScroll > subScrollMax) {
						subVelocity = 0;
						subScroll = subScrollMax;
					}
				} else {
					if (subVelocity < 0) {
						subVelocity++;
					}
					if (subVelocity < 0) {
						subScroll += subVelocity;
						if (subScroll < 0) {
							subVelocity = 0;
							subScroll = 0;
						}
					}
				}
				// The bounce drops by 4 per sub view frame, and only its positive part trims the
				// clip, by half.
				short shrunk = (short) (bounceOffset - 4);
				bounceOffset = shrunk;
				short bottomCut = shrunk;
				if (shrunk < 0) {
					bottomCut = 0;
				}
				g.setClip(leftMargin, topMargin + subHeaderHeight + (topPadding >> 1), w - leftMargin - rightMargin,
						h - topMargin - subHeaderHeight - bottomBarHeight - (topPadding >> 1) * 2 - (bottomCut >> 1));
				// A sub view whose first line is an image header draws that image; any other
				// content is drawn as a text block with row -1, so no row is marked as selected.
				if (subLines[0][0] == this.ltChar) {
					if (subLines[0].length > 6 && subLines[0][0] == this.ltChar && subLines[0][6] == this.gtChar
							&& subLines[0][1] == iChar) {
						int index = (subLines[0][4] - 16) * 10 + (subLines[0][5] - 16);
						g.setClip(leftMargin + topPadding, topMargin + subHeaderHeight + topPadding,
								w - leftMargin - rightMargin - topPadding * 2 + bumpOffset,
								h - topMargin - subHeaderHeight - bottomBarHeight - topPadding * 2 - bounceOffset);
						drawImageLine(g, TextEncoder.toChar(subLines[0][3]), index,
								topMargin + subHeaderHeight + topPadding - subScroll + shuntOffset, 0);
					}
				} else {
					drawTextBlock(g, subStyle, subAlign, subLines, topMargin + subHeaderHeight - subScroll + shuntOffset,
							0, -1);
				}
				topMargin = savedTop;
				return;
			}
			// ease the pixel scroll towards the first visible row
			if (!this.engine.instantScroll) {
				// The easing step depends on the distance to the target. Over half the screen it
				// jumps to within a quarter screen; over (scrollStep + 1) rows it halves; over 4
				// pixels it takes a quarter; otherwise it moves one pixel. With h = 320 and a
				// 200-pixel gap, it first moves 120 and leaves 80.
				short delta;
				int mode = Math.abs(delta = (short) (this.pixelScroll - firstVisible * (this.lineHeight + leadingGap)));
				if (mode > h >> 1) {
					mode = 4;
				} else if (mode > (this.lineHeight + leadingGap) * (scrollStep + 1)) {
					mode = 1;
				} else if (mode > 4) {
					mode = 2;
				} else if (mode > 0) {
					mode = 3;
				}
				if (mode == 5) {
					this.pixelScroll -= Math.abs(delta) * (delta < 0 ? -1 : 1);
				}
				if (mode == 4) {
					this.pixelScroll -= (Math.abs(delta) - (h >> 2)) * (delta < 0 ? -1 : 1);
				}
				if (mode == 1) {
					this.pixelScroll -= (Math.abs(delta) >> 1) * (delta < 0 ? -1 : 1);
				}
				if (mode == 2) {
					this.pixelScroll -= (Math.abs(delta) >> 2) * (delta < 0 ? -1 : 1);
				}
				if (mode == 3) {
					this.pixelScroll -= (delta < 0 ? -1 : 1);
				}
			}
			// A one-pixel remainder is snapped to 0 so the first row lines up with the top.
			if (this.pixelScroll == 1) {
				this.pixelScroll = 0;
			}
			// The top row comes from the pixel scroll, then steps back over continuation rows so a
			// block starting above the view is still drawn from its header. The pre-decrement
			// always backs up at least one row first, and a result below 0 is reset to 0.
			int firstRow = this.pixelScroll * GameEngine.reciprocals[this.lineHeight + leadingGap] >> 16;
			while (--firstRow > 0 && lines2[firstRow] != null && lines2[firstRow].length >= 2
					&& lines2[firstRow][0] == this.ltChar && lines2[firstRow][1] == this.gtChar) {
			}
			if (firstRow < 0) {
				firstRow = 0;
			}
			topMargin += bumpOffset;
			// A fold list at the top level shows only the centred prompt, not its rows.
			if (fold && !this.engine.nestedMode) {
				drawFolderPrompt(g);
				return;
			}
			for (int row = firstRow; row < rowCount; row++) {
				byte[] line;
				// Two-byte code rows show engine text in place of the code, in the same order as
				// computeLabelSpace; every other row is cut by truncatePreview.
				if ((line = lines2[row]) != null && line.length == 2 && line[0] == digit3) {
					if (line[1] == digit1) {
						if (this.engine.imagesEnabled) {
							line = this.engine.texts[7][1];
						} else {
							line = this.engine.texts[7][0];
						}
					}
					if (line[1] == digit5) {
						if (this.engine.justifyText) {
							line = this.engine.texts[15][1];
						} else {
							line = this.engine.texts[15][0];
						}
					}
					if (line[1] == digit2) {
						line = this.engine.texts[4][0];
					}
					if (line[1] == digit3) {
						line = this.engine.texts[4][1];
					}
					if (line[1] == digit4) {
						line = this.engine.texts[4][2];
					}
				} else {
					line = truncatePreview(line, 1000);
				}
				int textWidth = encoder.textWidth(line);
				// For a tagged row, blockSpan is the block's full pixel height, so a block is
				// skipped only when its bottom is above the scroll position.
				if (line[0] == this.ltChar) {
					if (line.length > 6 && line[0] == this.ltChar && line[6] == this.gtChar) {
						int index = (line[4] - 16) * 10 + (line[5] - 16);
						short blockOffset = 0;
						int blockSpan = 0;
						if (line[1] == tChar) {
							blockOffset = labelOffsets[index];
							blockSpan = labelHeights[index] * (this.lineHeight + leadingGap);
						} else if (line[1] == sChar) {
							blockOffset = textBlockOffsets[index];
							blockSpan = textBlockHeights[index] * (this.lineHeight + leadingGap);
						} else if (line[1] == iChar) {
							blockOffset = imageOffsets[index];
							blockSpan = imageHeights[index] * (this.lineHeight + leadingGap);
						}
						int halfPadding = topPadding >> 1;
						g.setClip(leftMargin, topMargin + topPadding * 2 - halfPadding, w - leftMargin - rightMargin,
								h - topMargin - bottomBarHeight - topPadding * 3 - (bounceOffset >> 1) + halfPadding * 2);
						if (row * (this.lineHeight + leadingGap) + blockSpan + blockOffset >= this.pixelScroll) {
							if (line[1] == sChar) {
								drawTextBlock(g, TextEncoder.toChar(line[2]), TextEncoder.toChar(line[3]),
										textBlocks[index],
										topMargin + row * (this.lineHeight + leadingGap) + leadingGap - this.pixelScroll,
										blockOffset, row);
							} else if (line[1] == iChar) {
								drawImageLine(g, TextEncoder.toChar(line[3]), index,
										topMargin + row * (this.lineHeight + leadingGap) + leadingGap - this.pixelScroll,
										blockOffset);
							}
						}
					}
					// Drawing stops at the first tagged row that starts below the bottom bar.
					if (topMargin + row * (this.lineHeight + leadingGap) + leadingGap - this.pixelScroll > h
							- bottomBarHeight) {
						break;
					}
				} else if ((row + 1) * (this.lineHeight + leadingGap) >= this.pixelScroll) {
					// horizontal auto-scroll (or drag) of the selected line
					if (this.rowIndex == row) {
						// With no drag, the line waits 5 frames and then speeds up by one pixel
						// per frame up to the limit. Scrolling stops when the line's end reaches
						// the right edge; a 300-pixel line in a 200-pixel area can scroll at most
						// 100 pixels.
						if (this.engine.pointerDrag == 0) {
							if (pauseCounter < 5) {
								pauseCounter++;
							} else {
								hScrollSpeed++;
								if (hScrollSpeed > 0 && hScrollSpeed > maxHScrollSpeed) {
									hScrollSpeed = maxHScrollSpeed;
								}
								if (hScrollSpeed < 0 && hScrollSpeed < -maxHScrollSpeed) {
									hScrollSpeed = (short) -maxHScrollSpeed;
								}
								hScroll += hScrollSpeed;
								if (hScroll > textWidth - hScrollLimit) {
									hScroll = (short) (textWidth - hScrollLimit);
									hScrollSpeed = 0;
								}
								if (hScroll < 0) {
									hScroll = 0;
								}
							}
						} else if (hScrollSpeed != 0) {
							pauseCounter = 5;
							hScroll += hScrollSpeed;
							if (this.engine.pointerDrag != 0) {
								if (hScrollSpeed < 0) {
									hScrollSpeed += 2;
									if (hScrollSpeed > 0) {
										hScrollSpeed = 0;
									}
								} else {
									hScrollSpeed -= 2;
									if (hScrollSpeed < 0) {
										hScrollSpeed = 0;
									}
								}
							}
							if (hScroll > textWidth - hScrollLimit) {
								hScroll = (short) (textWidth - hScrollLimit);
								hScrollSpeed = 0;
							}
							if (hScroll < 0) {
								hScroll = 0;
								hScrollSpeed = 0;
							}
							if (hScroll < 0) {
								hScroll = 0;
							}
						}
					}
					// Centres the font's glyph height on the row's centre line.
					int textY = topMargin + row * (this.lineHeight + leadingGap) + leadingGap + (this.lineHeight >> 1)
							- (normalFont.getHeight() >> 1) - this.pixelScroll;
					int indent = this.engine.depth <= 0 ? labelSpace : 0;
					boolean plainBullet = this.rowIndex == row || bulletDimImage == null;
					Image bullet;
					int bulletX;
					int bulletY;
					// At the root with an active bullet, the selected row uses the active image
					// centred on the plain bullet's box. Elsewhere, unselected rows use the dim
					// image, also centred, when it exists.
					if (bulletActiveImage != null && this.engine.depth <= 0) {
						if (this.rowIndex == row) {
							bullet = bulletActiveImage;
							bulletX = bulletImage.getWidth() - bullet.getWidth() >> 1;
							bulletY = bulletImage.getHeight() - bullet.getHeight() >> 1;
						} else {
							bullet = bulletImage;
							bulletX = 0;
							bulletY = 0;
						}
					} else {
						bullet = plainBullet ? bulletImage : bulletDimImage;
						bulletX = plainBullet ? 0 : (bulletImage.getWidth() >> 1) - (bulletDimImage.getWidth() >> 1);
						bulletY = plainBullet ? 0 : (bulletImage.getHeight() >> 1) - (bulletDimImage.getHeight() >> 1);
					}
					if (bullet != null) {
						g.setClip(0, topMargin + topPadding + bulletY, w,
								h - topMargin - bottomBarHeight - topPadding * 2 - (bounceOffset >> 1) - bulletY * 2);
						g.drawImage(bullet, indent + leftMargin + topPadding + bulletX,
								topMargin + row * (this.lineHeight + leadingGap) + leadingGap + (this.lineHeight >> 1)
										- (bulletImage.getHeight() >> 1) - this.pixelScroll + bulletY,
								Graphics.TOP | Graphics.LEFT);
					}
					g.setClip(indent + leftMargin + topPadding * 2 + (bulletImage == null ? 0 : bulletImage.getWidth())
							+ this.margin, topMargin + topPadding,
							w - leftMargin - rightMargin - topPadding * 3
									- (bulletImage == null ? 0 : bulletImage.getWidth()) - this.margin,
							h - topMargin - bottomBarHeight - topPadding * 2 - (bounceOffset >> 1) - 1);
					// For the scrolled selected row, start is the first character drawn and
					// skippedWidth the pixels of the characters skipped before it.
					int skippedWidth = 0;
					short start = 0;
					if (this.rowIndex == row) {
						int width = 0;
						int x;
						int chunk;
						// The start character for a horizontally scrolled line is found in two
						// passes: coarse steps of wideCharCount characters while a whole
						// blankPixelWidth step still fits before hScroll, then single characters
						// up to hScroll.
						for (x = 0; x + blankPixelWidth < hScroll; x += chunk) {
							chunk = encoder.rangeWidth(line, start, wideCharCount + start);
							start += wideCharCount;
							width += chunk;
						}
						for (; x < (this.rowIndex == row ? hScroll : 0); x += encoder.charWidth(line[start])) {
							width += encoder.charWidth(line[start]);
							start++;
						}
						// Backs up two characters so characters partly past the left edge are
						// still drawn and clipped. For example, with 6-pixel characters and
						// hScroll 50, the search stops at character 9 (54 pixels), backs up to
						// character 7 (42 pixels), and the slice is drawn 8 pixels left.
						for (int n = 0; n < 2 && start > 0; n++) {
							start--;
							width -= encoder.charWidth(line[start]);
						}
						skippedWidth = width;
					}
					// The scrolled slice is at most blankCount characters, enough to span the text
					// area.
					int visibleChars = Math.min(blankCount, line.length - start);
					int centerShift = 0;
					// With a root indent, a row narrower than the remaining space is shifted right
					// by half of the free width.
					if (indent > 0) {
						int free;
						if ((free = this.engine.screenWidth - leftMargin - rightMargin
								- (bulletImage == null ? 0 : bulletImage.getWidth()) - this.margin - topPadding * 4
								- indent - textWidth) > 0) {
							centerShift = free >> 1;
						} else {
							centerShift = 0;
						}
					}
					if (this.rowIndex == row) {
						short left = leftMargin;
						int area = w - leftMargin - rightMargin;
						// The highlight is narrowed to the text width less one "_" width and
						// centred; it spans the full area when the line is scrolled or in nested
						// mode, and is never negative.
						int inset = (hScroll > 0 && this.rowIndex == row ? 0 : (area >> 1) - (textWidth >> 1))
								- normalFont.stringWidth("_");
						if (this.engine.nestedMode && (this.rowIndex != row || hScroll <= 0)) {
							inset = 0;
						}
						if (inset < 0) {
							inset = 0;
						}
						this.engine.drawHighlight(g, 51, inset + left, area - inset * 2,
								textY + (normalFont.getHeight() >> 1) + Math.abs(normalFont.lineSpacing), 0,
								this.engine.spriteSizes, this.engine.sprites, 0, topMargin - topPadding, w,
								h - topMargin - bottomBarHeight + topPadding);
					}
					int pad = topPadding * 2;
					g.setClip(leftMargin + pad, topMargin + topPadding, w - leftMargin - rightMargin - pad * 2,
							h - topMargin - bottomBarHeight - topPadding * 2 - (bounceOffset >> 1) - 1);
					// Unselected rows use the smaller font.
					BitmapFont font = this.rowIndex != row ? this.engine.smallFont : normalFont;
					if (this.rowIndex == row && hScroll > 0) {
						byte[] visible = new byte[visibleChars];
						System.arraycopy(line, start, visible, 0, Math.min(visibleChars, line.length - start));
						font.drawBytes(g, visible,
								indent + 1 + centerShift + leftMargin + (bulletImage == null ? 0 : bulletImage.getWidth())
										+ this.margin - (this.rowIndex == row ? hScroll - skippedWidth : 0),
								textY, Graphics.TOP | Graphics.LEFT);
					} else {
						// Unscrolled rows are fitted to the text width and centred, or start at a
						// fixed inset in nested mode.
						byte[] fitted = this.engine.fitText(line, false, w - leftMargin - rightMargin - topPadding * 3
								- (bulletImage == null ? 0 : bulletImage.getWidth()) - this.margin, false);
						font.drawBytes(g, fitted, leftMargin + 1 + (this.engine.nestedMode ? pad
								: (w - leftMargin - rightMargin >> 1) - (encoder.textWidth(fitted) >> 1)), textY,
								Graphics.TOP | Graphics.LEFT);
					}
					if (textY > this.engine.screenHeight - bottomBarHeight) {
						break;
					}
				}
			}
			// The hit marker from drawTextBlock is drawn only when no menu is open, moved left if
			// needed so the sprite stays inside the right margin.
			if (this.engine.menuState <= 0 && (hitX != 0 || hitY != 0)) {
				int maxX = w - (rightMargin + topPadding + this.engine.spriteSizes[2][37]);
				if (hitX > maxX) {
					hitX = maxX;
				}
				this.engine.drawSprite(g, 37, hitX, hitY, this.engine.spriteSizes, this.engine.sprites, 0);
			}
		} catch (Exception e) {
		}
		// Puts back the margin shifted by bumpOffset so later frames start from the unshifted
		// value.
		topMargin = savedTop;
	}

	/** Draws the footer icon and status text. */
	private void drawFooter(Graphics g) {
		// The footer is drawn only with no menu open, outside nested mode and outside the sub
		// view.
		if (engine.menuState <= 0 && !engine.nestedMode && !inSubView) {
			g.setClip(0, 0, engine.screenWidth, engine.screenHeight);
			// Footer icon x uses the same three screen-width classes as the margins.
			short x = (short) (engine.screenWidth < 176 ? 40 : engine.screenWidth < 240 ? 57 : 87);
			int y = engine.screenHeight - bottomBarHeight + (footerHeight >> 1);
			if (engine.sprites[24] != null) {
				g.drawImage(engine.sprites[24], x - engine.sprites[24].getWidth() - topPadding * 2,
						y - (engine.sprites[24].getHeight() >> 1) + this.offsetY, Graphics.TOP | Graphics.LEFT);
			}
			String status = engine.getStatusText();
			String shown = "";
			if (status.length() > 0) {
				// The first status character is passed to changeCase with true and the rest with
				// false, giving a fixed case pattern.
				shown = shown + TextEncoder.changeCase(status.charAt(0), true);
				for (int c = 1; c < status.length(); c++) {
					shown = shown + TextEncoder.changeCase(status.charAt(c), false);
				}
			}
			engine.smallFont.drawString(g, shown, x + topPadding, y - (normalFont.getHeight() >> 1) + this.offsetY,
					Graphics.TOP | Graphics.LEFT);
			return;
		}
	}

	/** Draws the centered message shown for a fold list, including the current filter. */
	private void drawFolderPrompt(Graphics g) {
		// With a menu open, nothing is drawn.
		if (engine.menuState > 0) {
			return;
		}
		String message = TextEncoder.decode(engine.texts[14][0]);
		// An active filter is added after a connecting text, wrapped on both sides in
		// texts[14][2].
		if (engine.filterText.length() > 0) {
			message = message + TextEncoder.decode(engine.texts[14][1]) + TextEncoder.decode(engine.texts[14][2])
					+ engine.filterText + TextEncoder.decode(engine.texts[14][2]);
		}
		String full = message + TextEncoder.decode(engine.texts[14][3]);
		// Lines are wrapped with normalFont metrics but drawn in smallFont, centred on the height
		// between margin and bottom bar.
		String[] rows = ResourceLoader.instance.wrapLines(full, normalFont,
				engine.screenWidth - leftMargin - rightMargin, true);
		for (int c = 0; c < rows.length; c++) {
			engine.smallFont.drawString(g, rows[c],
					(engine.screenWidth - engine.getScrollBarWidth() >> 1) - (normalFont.stringWidth(rows[c]) >> 1),
					topMargin + (engine.screenHeight - topMargin - bottomBarHeight >> 1)
							- (rows.length * normalFont.getHeight() >> 1) + c * normalFont.getHeight(),
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Only alignment '5' draws an image, centred horizontally and moved down by topPadding and the
	 * block offset; any other alignment draws nothing.
	 */
	private final void drawImageLine(Graphics g, char align, int index, int y, int offset) {
		int top = y + topPadding;
		switch (align) {
			case '5':
				g.drawImage(images[index], (engine.screenWidth >> 1) - (images[index].getWidth() >> 1), top + offset,
						Graphics.TOP | Graphics.LEFT);
				break;
			default:
				break;
		}
	}

	/**
	 * Draws a wrapped block from y plus its offset, one font line per step, skipping lines above
	 * the content top and stopping below the bottom bar. Only alignments '4' (left) and '5'
	 * (centred) are drawn. For a selected block it also records in hitX/hitY the line end nearest
	 * the cursor row's centre.
	 */
	private final void drawTextBlock(Graphics g, char style, char align, byte[][] block, int y, int offset, int row) {
		// Screens 240 pixels or wider move text down by one padding.
		if (engine.screenWidth >= 240) {
			y += topPadding;
		}
		boolean selected = false;
		// The block counts as selected when the cursor is on its header or one of the continuation
		// rows that follow, and its style is '2', '3' or '5'. Row -1 means the sub view and skips
		// the test.
		if (row >= 0 && row <= rowIndex) {
			do {
				if (row == rowIndex) {
					if (style != '2' && style != '3' && style != '5') {
						break;
					}
					selected = true;
					break;
				}
				row++;
			} while (row < lines2.length && lines2[row] != null && lines2[row].length >= 2 && lines2[row][0] == ltChar
					&& lines2[row][1] == gtChar);
		}
		BitmapFont font = engine.smallFont;
		switch (align) {
			case '4': {
				int underlineChars;
				// In the sub view, the first underlineChars characters of the source line are
				// underlined across lines; lines above the view still use up that budget.
				if ((underlineChars = subPreview == null ? 0 : subPreview.length) < 0) {
					underlineChars = 0;
				}
				for (int n = 0; n < block.length; n++) {
					int lineY;
					if ((lineY = y + offset + n * font.getHeight() + (font.lineSpacing >> 1)) > topMargin + topPadding
							- font.getHeight()) {
						if (style == '1') {
							g.setColor(9241604);
						} else {
							g.setColor(9241604);
							if (selected) {
								g.setColor(9241604);
							}
						}
						if (inSubView && underlineChars > 0) {
							short left = leftMargin;
							int width = 0;
							for (int c = 0; underlineChars > 0 && c < block[n].length; c++, underlineChars--) {
								width += encoder.charWidth(block[n][c]);
							}
							g.drawLine(left, lineY + font.getHeight() - (font.lineSpacing >> 1),
									leftMargin + topPadding + width + indentExtra,
									lineY + font.getHeight() - (font.lineSpacing >> 1));
						}
						font.drawBytes(g, block[n], leftMargin + (normalFont.charSpacing < 0 ? 1 : 0), lineY,
								Graphics.TOP | Graphics.LEFT);
						// Styles '1', '3' and '5' underline each whole line.
						if (style == '1' || style == '3' || style == '5') {
							g.drawLine(leftMargin, lineY + font.getHeight() - (font.lineSpacing >> 1),
									leftMargin + topPadding + encoder.textWidth(block[n]) + indentExtra,
									lineY + font.getHeight() - (font.lineSpacing >> 1));
						}
						int distance;
						// On a tagged cursor row with style other than '0' or '1', the line whose
						// bottom is closest to the cursor row's centre wins; hitThreshold keeps
						// the smallest distance so far.
						if (lines2[rowIndex][0] == ltChar && style != '0' && style != '1'
								&& Math.abs(distance = lineY + font.getHeight() - 1 - (topMargin
										+ rowIndex * (lineHeight + leadingGap) + leadingGap + (lineHeight >> 1)
										- pixelScroll)) < hitThreshold) {
							hitThreshold = Math.abs(distance);
							hitX = leftMargin + topPadding + encoder.textWidth(block[n]);
							hitY = lineY + font.getHeight() - 1;
						}
					} else if ((underlineChars -= block[n].length) < 0) {
						underlineChars = 0;
					}
					if (lineY > engine.screenHeight - bottomBarHeight - topPadding) {
						return;
					}
				}
				return;
			}
			case '5':
				for (int n = 0; n < block.length; n++) {
					int lineY;
					if ((lineY = y + offset + n * font.getHeight() + (font.lineSpacing >> 1)) > topMargin + topPadding
							- font.getHeight()) {
						if (style == '1') {
							g.setColor(9241604);
						} else {
							g.setColor(9241604);
							if (selected) {
								g.setColor(9241604);
							}
						}
						// Centred text is underlined for styles '1', '3' and '5' and for a
						// selected block.
						if (style == '1' || style == '3' || selected || style == '5') {
							int width = encoder.textWidth(block[n]);
							g.drawLine(leftMargin + (engine.screenWidth - leftMargin - rightMargin >> 1) - (width >> 1) - 1,
									y + offset + n * font.getHeight() + font.getHeight() - (font.lineSpacing >> 1),
									leftMargin + (engine.screenWidth - leftMargin - rightMargin >> 1) + (width >> 1),
									y + offset + n * font.getHeight() + font.getHeight() - (font.lineSpacing >> 1));
						}
						font.drawBytes(g, block[n], leftMargin + (engine.screenWidth - leftMargin - rightMargin >> 1)
								- (encoder.textWidth(block[n]) >> 1), y + offset + n * font.getHeight(),
								Graphics.TOP | Graphics.LEFT);
						int distance;
						if (lines2[rowIndex][0] == ltChar && style != '0' && style != '1'
								&& Math.abs(distance = lineY + font.getHeight() - 1 - (font.lineSpacing >> 1)
										- (topMargin + rowIndex * (lineHeight + leadingGap) + leadingGap
												+ (lineHeight >> 1) - pixelScroll)) < hitThreshold) {
							hitThreshold = Math.abs(distance);
							hitX = (engine.screenWidth >> 1) + (encoder.textWidth(block[n]) >> 1);
							hitY = y + offset + n * font.getHeight() + font.getHeight() - 1;
						}
					}
					if (lineY > engine.screenHeight - bottomBarHeight - topPadding) {
						return;
					}
				}
				break;
			default:
				break;
		}
	}

	/** Converts a row index into an entry index by not counting continuation rows. */
	public final short toEntryIndex(int row) {
		// Subtracts every continuation row at or before row. With [A, <s00>, <>, <>, B], row 4 has
		// two such rows before it and maps to entry 2.
		for (int r = row; r >= 0; r--) {
			if (lines2[r] != null && lines2[r].length >= 2 && lines2[r][0] == ltChar && lines2[r][1] == gtChar) {
				row--;
			}
		}
		if (row < 0) {
			row = 0;
		}
		return (short) row;
	}

	/** Returns the first (or, for false, the last) row that is not a tagged row. */
	public final short edgeContentRow(boolean first) {
		// Null and empty rows count as tag rows too; if every row is one, the result is the last
		// index scanned.
		int result = first ? lines2.length - 1 : 0;
		if (first) {
			for (int r = 0; r < lines2.length; r++) {
				result = r;
				if (lines2[r] != null && lines2[r].length > 0 && lines2[r][0] != ltChar) {
					break;
				}
			}
		}
		if (!first) {
			for (int r = lines2.length - 1; r >= 0; r--) {
				result = r;
				if (lines2[r] != null && lines2[r].length > 0 && lines2[r][0] != ltChar) {
					break;
				}
			}
		}
		return (short) result;
	}

	private void resetScroll() {
		pauseCounter = 0;
		hScroll = 0;
		hScrollSpeed = 0;
	}

	public final void moveDown() {
		resetScroll();
		// On or past the last content row, the engine may consume the key through
		// handleEdgeScroll.
		if (rowIndex >= edgeContentRow(false) && !inSubView && engine.handleEdgeScroll(false)) {
			return;
		}
		if (inSubView) {
			engine.autoAdvance = false;
			// In the sub view, down adds 3 to the scroll speed, up to 15.
			subVelocity += 3;
			if (subVelocity > 15) {
				subVelocity = 15;
			}
			engine.autoAdvance = false;
			return;
		}
		engine.selectionConfirmed = false;
		// The cursor jumps when the current and next rows are both plain, or when the page cannot
		// scroll further. Otherwise only the view scrolls a row, and the cursor still moves by one
		// below, so a tall block is walked row by row.
		if ((rowIndex + 1 >= lines2.length || lines2[rowIndex + 1][0] != ltChar) && lines2[rowIndex][0] != ltChar
				|| firstVisible >= lines2.length - rowsPerPage - 1 || firstVisible >= rowCount - visibleRows) {
			boolean checkNext;
			if (lines2[rowIndex][0] == ltChar && rowIndex < lines2.length - 1 && lines2[rowIndex].length > 2
					&& rowIndex + 1 < lines2.length && lines2[rowIndex + 1] != null && lines2[rowIndex + 1].length >= 2
					&& lines2[rowIndex + 1][0] == ltChar && lines2[rowIndex + 1][1] == gtChar) {
				checkNext = false;
			} else {
				checkNext = true;
			}
			// The loop steps over continuation rows ahead, so the final increment lands on the row
			// after the block. With [A, <s00>, <>, <>, B] and the cursor on the header, it reaches
			// row 3 and then B.
			while (true) {
				if (checkNext) {
					if (rowIndex < lines2.length - 2 && lines2[rowIndex + 1] != null && lines2[rowIndex + 1].length >= 2
							&& lines2[rowIndex + 1][0] == ltChar && lines2[rowIndex + 1][1] == gtChar) {
						checkNext = false;
						continue;
					}
					break;
				}
				rowIndex++;
				checkNext = true;
			}
		} else {
			firstVisible++;
		}
		if (rowIndex < lines2.length - 1) {
			pauseCounter = 0;
			hScroll = 0;
			hScrollSpeed = 0;
			rowIndex++;
		}
		// Keeps the cursor scrollStep rows plus one above the bottom of the visible rows.
		while (rowIndex + 1 >= firstVisible + visibleRows - 1 - scrollStep && firstVisible < rowCount - visibleRows) {
			firstVisible++;
		}
		byte style = 95;
		if (lines2[rowIndex].length >= 3) {
			style = lines2[rowIndex][2];
		}
		// Landing on a tag row whose style is not '2' or '3' while no menu is open turns off
		// engine autoAdvance.
		if (lines2[rowIndex].length > 0 && lines2[rowIndex][0] == ltChar && engine.menuState <= 0 && style != digit2
				&& style != digit3) {
			engine.autoAdvance = false;
		}
	}

	/**
	 * Returns a command string for the caller; an empty string means the key was handled here. A
	 * pending close exits.
	 */
	public final String back() {
		if (isLocked()) {
			return "";
		}
		if (engine.closeRequested) {
			engine.exitRequested = true;
			return "open_my_interface_select";
		}
		engine.selectionConfirmed = true;
		// Leaving the sub view returns to the list at the same cursor, aligned at once.
		if (inSubView) {
			pauseCounter = 0;
			hScroll = 0;
			hScrollSpeed = 0;
			inSubView = false;
			subLines = null;
			scrollToCursor();
			return "";
		}
		engine.depth--;
		// In nested mode the parent level is reloaded in this view. fold is taken from whether the
		// parent entry has a third column, and the saved cursor is restored and clamped.
		if (engine.nestedMode && engine.depth > 0) {
			fold = engine.dialogTable[engine.dialogStack[engine.depth]].length >= 3;
			loadContent(false);
			rowIndex = engine.cursorStack[engine.depth];
			if (rowIndex < 0) {
				rowIndex = 0;
			}
			if (rowIndex >= lines2.length) {
				rowIndex = (short) (lines2.length - 1);
			}
			scrollToCursor();
			return "";
		}
		return "open_my_interface_select";
	}

	private boolean isLocked() {
		return false;
	}

	public final String select() {
		if (!engine.canSelect()) {
			return "";
		}
		if (atEnd) {
			return "";
		}
		if (isLocked()) {
			return "";
		}
		// A pending close becomes a close request, and that exits straight away.
		if (engine.pendingClose >= 1) {
			engine.pendingClose = 0;
			engine.closeRequested = true;
		}
		engine.selectionConfirmed = true;
		if (engine.closeRequested) {
			engine.exitRequested = true;
			return "open_my_interface_select";
		}
		if (!fold) {
			// In the sub view, select moves to the next plain row and shows it. If the rows after
			// the cursor are all tags, it falls back to the last plain row, or does nothing if
			// none exists. At the last row it leaves the sub view and moves down.
			if (inSubView) {
				if (this.rowIndex + 1 < lines2.length) {
					while (true) {
						this.rowIndex++;
						if (lines2[this.rowIndex][0] != ltChar) {
							break;
						}
						if (this.rowIndex == lines2.length - 1) {
							while (lines2[this.rowIndex][0] == ltChar) {
								if (this.rowIndex == 0) {
									return "";
								}
								this.rowIndex--;
							}
							break;
						}
					}
					openSubView();
					return "";
				}
				inSubView = false;
				moveDown();
				return "";
			}
			int k;
			for (k = this.rowIndex; k > 0 && lines2[k] != null && lines2[k].length >= 2 && lines2[k][0] == ltChar
					&& lines2[k][1] == gtChar; k--) {
			}
			// Blocks with style '0' or '1' cannot be opened: in the first root dialog this opens
			// the restore menu, otherwise the cursor moves down.
			if (lines2[k].length > 2 && lines2[k][0] == ltChar && (lines2[k][2] == digit1 || lines2[k][2] == digit0)) {
				if (engine.depth == 0 && engine.dialogStack[0] == 0) {
					engine.openRestoreMenu();
				} else {
					moveDown();
				}
				return "";
			}
			// The sub view height is set before the first openSubView, which uses it for the
			// scroll limit.
			subViewHeight = engine.screenHeight - topMargin - bottomBarHeight - topPadding * 2;
			inSubView = true;
			openSubView();
		}
		if (!fold) {
			return "";
		}
		// In the full version, the first root child opens the restore menu.
		if (engine.fullVersion && engine.depth <= 0 && lineIndices[this.rowIndex] == 0) {
			engine.openRestoreMenu();
			return "";
		}
		// Settings codes: "31" toggles images and "35" justification after confirmation, "34"
		// selects slot 0 and resets progress, and "32" is blocked unless the engine allows extras.
		// Otherwise "32" opens like any entry.
		if (TextEncoder.startsWith(lines2[this.rowIndex], encoder.toBytes("31"), 2)) {
			if (engine.confirm(24, true)) {
				engine.imagesEnabled = !engine.imagesEnabled;
			}
			return "";
		}
		if (TextEncoder.startsWith(lines2[this.rowIndex], encoder.toBytes("35"), 2)) {
			if (engine.confirm(32, true)) {
				engine.justifyText = !engine.justifyText;
			}
			return "";
		}
		if (TextEncoder.startsWith(lines2[this.rowIndex], encoder.toBytes("32"), 2) && !engine.canUseExtras()) {
			return "";
		}
		if (TextEncoder.startsWith(lines2[this.rowIndex], encoder.toBytes("34"), 2)) {
			if (engine.confirm(28, true)) {
				engine.selectSlot(0);
				engine.resetProgress();
			}
			return "";
		}
		int k;
		for (k = this.rowIndex; k > 0 && k < lines2.length && lines2[k] != null && lines2[k].length >= 2
				&& lines2[k][0] == ltChar && lines2[k][1] == gtChar; k--) {
		}
		if (lines2[k].length > 2 && (lines2[k][2] == digit0 || lines2[k][2] == digit1)) {
			moveDown();
			return "";
		}
		// In nested mode the child level is loaded into this view, with the parent cursor saved
		// and the cursor at the top; otherwise the command string tells the caller to open it.
		enterChild();
		if (engine.nestedMode && engine.depth > 0) {
			engine.cursorStack[engine.depth - 1] = this.rowIndex;
			fold = engine.dialogTable[engine.dialogStack[engine.depth]].length >= 3;
			loadContent(false);
			this.rowIndex = 0;
			scrollToCursor();
			if (this.rowIndex < 0) {
				this.rowIndex = 0;
			}
			if (this.rowIndex >= lines2.length) {
				this.rowIndex = (short) (lines2.length - 1);
			}
			return "";
		}
		return "open_my_interface_select";
	}

	/** Pushes the selected entry onto the engine's dialog stack. */
	final void enterChild() {
		// continuation counts the continuation rows just above the cursor, so the title is read
		// from the block header. skipped counts all continuation rows up to the cursor, so
		// lineIndices is indexed by entry. With firstChild 10 and lineIndices [0, 2], the second
		// entry opens table row 12.
		int continuation = 0;
		for (int k = this.rowIndex; k > 0 && k < lines2.length && lines2[k] != null && lines2[k].length >= 2
				&& lines2[k][0] == ltChar && lines2[k][1] == gtChar; k--) {
			continuation++;
		}
		int skipped = 0;
		for (int r = 0; r <= this.rowIndex; r++) {
			if (lines2[r] != null && lines2[r].length >= 2 && lines2[r][0] == ltChar && lines2[r][1] == gtChar) {
				skipped++;
			}
		}
		engine.depth++;
		engine.titleStack[engine.depth] = TextEncoder.decode(lines2[this.rowIndex - continuation]);
		engine.dialogStack[engine.depth] += lineIndices[this.rowIndex - skipped];
	}

	/** Moves the cursor to the row best matching the typed text, or to the first content row. */
	public final void jumpTo(byte[] query) {
		// Rows are scanned with TextEncoder.compare, skipping tag rows. Results 10 or 2 end the
		// scan, and -2 or 0 record the row. A 0 also lengthens the compared prefix and compares
		// the same row again. An exception ends the scan and keeps the best row so far. An empty
		// query goes to the first plain row.
		int target = 0;
		if (query != null && query.length > 0) {
			try {
				int matchLength = 1;
				for (int r = 0; r < lines2.length; r++) {
					while (r < lines2.length - 1 && lines2[r][0] == ltChar) {
						r++;
						target = r;
					}
					int result;
					if (r >= lines2.length || (result = TextEncoder.compare(lines2[r], query, matchLength)) == 10
							|| result == 2) {
						break;
					}
					if (result == -2 || result == 0) {
						target = r;
					}
					if (result == 0) {
						matchLength++;
						r--;
					}
				}
			} catch (Exception e) {
			}
		} else {
			for (target = 0; target < lines2.length - 1 && lines2[target][0] == ltChar; target++) {
			}
		}
		boolean changed;
		if (changed = target != rowIndex) {
			rowIndex = (short) target;
		}
		if (rowIndex < 0) {
			rowIndex = 0;
		}
		if (rowIndex >= lines2.length) {
			rowIndex = (short) (lines2.length - 1);
		}
		// Only a real move realigns the view and rebuilds an open sub view.
		if (changed) {
			scrollToCursor();
			if (inSubView) {
				openSubView();
			}
		}
	}

	public final void onLeft() {
		inSubView = false;
		if (inSubView) {
			if (rowIndex > 0) {
				while (true) {
					rowIndex--;
					if (lines2[rowIndex][0] != ltChar) {
						break;
					}
					if (rowIndex == 0) {
						while (lines2[rowIndex][0] == ltChar) {
							if (rowIndex == lines2.length - 1) {
								return;
							}
							rowIndex++;
						}
						break;
					}
				}
				openSubView();
				return;
			}
			return;
		}
		// The engine scrolls horizontally first; a cursor on a tag row also pages up.
		engine.scrollHorizontal(false);
		if (lines2[rowIndex][0] == ltChar) {
			pageUp();
		}
	}

	public final void onRight() {
		inSubView = false;
		// The cursor is clamped before the engine scrolls horizontally; a cursor on a tag row also
		// pages down.
		if (rowIndex >= lines2.length) {
			rowIndex = (short) (lines2.length - 1);
		}
		if (inSubView) {
			if (rowIndex + 1 < lines2.length) {
				while (true) {
					rowIndex++;
					if (lines2[rowIndex][0] != ltChar) {
						break;
					}
					if (rowIndex == lines2.length - 1) {
						while (lines2[rowIndex][0] == ltChar) {
							if (rowIndex == 0) {
								return;
							}
							rowIndex--;
						}
						break;
					}
				}
				openSubView();
				return;
			}
			return;
		}
		engine.scrollHorizontal(true);
		if (lines2[rowIndex][0] == ltChar) {
			pageDown();
		}
	}

	public final void moveUp() {
		resetScroll();
		// Mirror of moveDown: at or before the first content row, the engine may take the key, and
		// in the sub view up subtracts 3 from the speed, down to -15.
		if (rowIndex <= edgeContentRow(true) && !inSubView && engine.handleEdgeScroll(true)) {
			return;
		}
		if (inSubView) {
			engine.autoAdvance = false;
			subVelocity -= 3;
			if (subVelocity < -15) {
				subVelocity = -15;
			}
			engine.autoAdvance = false;
			return;
		}
		engine.selectionConfirmed = false;
		// The cursor jumps when the current and previous rows are plain or near the top; otherwise
		// the view scrolls up a row and the cursor moves up one, so a tall block is walked through
		// row by row.
		if ((rowIndex - 1 <= 0 || lines2[rowIndex - 1][0] != ltChar) && lines2[rowIndex][0] != ltChar
				|| firstVisible <= 1) {
			boolean checkPrevious;
			if (lines2[rowIndex][0] == ltChar && rowIndex > 0 && lines2[rowIndex].length > 2 && rowIndex - 1 >= 0
					&& lines2[rowIndex - 1] != null && lines2[rowIndex - 1].length >= 2
					&& lines2[rowIndex - 1][0] == ltChar && lines2[rowIndex - 1][1] == gtChar) {
				checkPrevious = false;
			} else {
				checkPrevious = true;
			}
			while (true) {
				if (checkPrevious) {
					if (rowIndex > 1 && lines2[rowIndex - 1] != null && lines2[rowIndex - 1].length >= 2
							&& lines2[rowIndex - 1][0] == ltChar && lines2[rowIndex - 1][1] == gtChar) {
						checkPrevious = false;
						continue;
					}
					break;
				}
				rowIndex--;
				checkPrevious = true;
			}
		} else {
			firstVisible--;
		}
		if (rowIndex > 0) {
			pauseCounter = 0;
			hScroll = 0;
			hScrollSpeed = 0;
			rowIndex--;
		}
		// Keeps the cursor at least scrollStep plus two rows below the top while the view can
		// still scroll up.
		while (rowIndex < firstVisible + 1 + scrollStep - 1 + 2 && firstVisible > 0) {
			firstVisible--;
		}
		byte style = encoder.encode('_');
		if (lines2[rowIndex].length >= 3) {
			style = lines2[rowIndex][2];
		}
		if (lines2[rowIndex].length > 0 && lines2[rowIndex][0] == ltChar && engine.menuState <= 0 && style != digit2
				&& style != digit3) {
			engine.autoAdvance = false;
		}
	}

	public final void pageUp() {
		resetScroll();
		// Paging works only outside the sub view and when rows exceed a page. It moves the cursor
		// and the top row by rowsPerPage - 1, so 8 rows per page move the cursor from 10 to 3,
		// clamped at 0.
		if (!inSubView && lines2.length > rowsPerPage) {
			pauseCounter = 0;
			hScroll = 0;
			hScrollSpeed = 0;
			rowIndex -= rowsPerPage - 1;
			if (rowIndex < 0) {
				rowIndex = 0;
			}
			firstVisible -= rowsPerPage - 1;
			if (firstVisible < 0) {
				firstVisible = 0;
			}
			if (rowIndex >= lines2.length) {
				rowIndex = (short) (lines2.length - 1);
			}
			return;
		}
	}

	public final void pageDown() {
		resetScroll();
		if (!inSubView && lines2.length > rowsPerPage) {
			pauseCounter = 0;
			hScroll = 0;
			hScrollSpeed = 0;
			rowIndex += rowsPerPage - 1;
			// The top row stops at rowCount - visibleRows, and the cursor at the last row.
			if (rowIndex > lines2.length) {
				rowIndex = (short) (lines2.length - 1);
			}
			firstVisible += rowsPerPage - 1;
			if (firstVisible > rowCount + 1 - visibleRows) {
				firstVisible = (short) (rowCount - visibleRows);
			}
			if (rowIndex >= lines2.length) {
				rowIndex = (short) (lines2.length - 1);
			}
			return;
		}
	}

	/** Builds the wrapped lines shown in the detail sub view for the selected row. */
	public final void openSubView() {
		subLines = null;
		// Below the root, a plain dialog records the cursor in cursorStack when the engine
		// remembers cursors.
		if (engine.depth > 0 && (engine.rememberCursor != 0 || engine.cursorMode == 1) && !fold
				&& engine.depth + 1 < engine.cursorStack.length) {
			engine.cursorStack[engine.depth] = this.rowIndex;
		}
		BitmapFont font = normalFont;
		subStyle = '0';
		subAlign = '4';
		subVelocity = 0;
		subScroll = 0;
		if (subLines != null) {
			subLines = null;
		}
		byte[] line;
		// For a tag row, the header is found by walking back over continuation rows. A text block
		// reuses its already wrapped lines; a missing block or an unreadable header shows a single
		// zero byte.
		if ((line = lines2[this.rowIndex]).length > 1 && line[0] == ltChar) {
			int k;
			for (k = this.rowIndex; k >= 0 && lines2[k] != null && lines2[k].length >= 2 && lines2[k][0] == ltChar
					&& lines2[k][1] == gtChar; k--) {
			}
			if (k >= 0 && lines2[k].length >= 6) {
				subStyle = TextEncoder.toChar(lines2[k][2]);
				subAlign = TextEncoder.toChar(lines2[k][3]);
				int index = (lines2[k][4] - 16) * 10 + (lines2[k][5] - 16);
				if (lines2[k][1] == sChar) {
					font = lines2[k][2] != digit2 && lines2[k][2] != digit3 ? normalFont : symbolFont;
					if (index < textBlocks.length && textBlocks[index] != null) {
						subLines = textBlocks[index];
					} else {
						line = new byte[1];
						line[0] = 0;
					}
				} else if (lines2[k][1] == iChar) {
					// An image needs ceil(height / font height) lines; a 50-pixel image with
					// 12-pixel lines needs 5. The header copy gets 4 "<>" pairs appended, so paint
					// finds the image header on the first sub view line.
					int height;
					int rows;
					for (rows = (height = images[index].getHeight()) / normalFont.getHeight(); rows
							* normalFont.getHeight() < height; rows++) {
					}
					line = lines2[k];
					for (int n = 1; n < rows; n++) {
						line = TextEncoder.resizeBytes(line, line.length + 2);
						line[line.length - 2] = ltChar;
						line[line.length - 1] = gtChar;
					}
				}
			} else {
				line = new byte[1];
				line[0] = 0;
			}
		}
		// Plain rows and image headers are wrapped here to the content width less one padding.
		if (subLines == null) {
			subLines = encoder.wrap(line, font,
					engine.screenWidth - leftMargin - rightMargin - topPadding - (font.charSpacing < 0 ? 1 : 0), true,
					true, engine.justifyText);
		}
		subHeaderHeight = 0;
		subPreview = truncatePreview(line, 1000);
		// The scroll limit is the wrapped height beyond the view, never negative. 20 lines of 12
		// pixels in a 200-pixel view allow 40 pixels of scroll.
		subScrollMax = subLines.length * normalFont.getHeight() - subViewHeight + subHeaderHeight;
		if (subScrollMax < 0) {
			subScrollMax = 0;
		}
	}

	/**
	 * Cuts a plain-dialog line before the first " -" or "..." (at most 100 and
	 * {@code limit} characters in), or to 10 characters when neither occurs.
	 */
	public final byte[] truncatePreview(byte[] line, int limit) {
		// Nested mode and fold lists get the line back unchanged.
		if (!engine.nestedMode && !fold) {
			int length = 0;
			boolean found = false;
			// Both patterns are matched with their second byte at index c, and length c - 1 keeps
			// the text before the space or the first dot. "Name - info" is cut to "Name". A match
			// at index 1 gives length 0, and the line is then returned uncut.
			for (int c = 1; c < line.length - 1 && c < 100 && c < limit; c++) {
				length = c - 1;
				if (line[c] == dashChar && line[c - 1] == spaceChar
						|| line[c] == dotChar && line[c - 1] == dotChar && line[c + 1] == dotChar) {
					found = true;
					break;
				}
			}
			if (!found) {
				length = Math.min(10, line.length);
			}
			if (length > 0) {
				byte[] cut = new byte[length];
				System.arraycopy(line, 0, cut, 0, length);
				line = cut;
			}
			return line;
		}
		return line;
	}
}
