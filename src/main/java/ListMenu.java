/*
 * Builds and draws a grid menu of dialog entries. The constructor reads the entry count and the
 * entries from the engine's dialogTable through loadItems and loadLabels, then measures margins
 * and the bottom bar from sprites. After that, layout works out the columns, rows and gaps, and
 * may insert blank padding cells for staggered rows. The per-item state arrays are sized only
 * after layout, so they match the padded length. Key handlers change selected and call
 * keepSelectionVisible to adjust scrollTop. paint eases scrollOffset and the cursor toward their
 * targets and commits selection changes through selectItem.
 */
import javax.microedition.lcdui.Graphics;

public final class ListMenu {
	
	boolean[] itemEnabled;
	/**
	 * itemIndices holds the zero-based dialog index of each cell. itemStates, itemFrames and
	 * itemFlags run parallel to it, with state 1 for the selected cell and 3 for the others.
	 */
	byte[] itemIndices, itemStates, itemFrames, itemFlags;
	/**
	 * pageCount is the number of grid rows, rounded up from the cell count per columnCount.
	 * scrollTop is the first visible row.
	 */
	byte pageCount, visibleRowCount, scrollTop, columnCount, frameStep;
	/**
	 * scrollOffset is the vertical scroll actually drawn, in pixels. It trails scrollTop *
	 * (rowHeight + rowGap) and is moved toward that value on each paint.
	 */
	short innerPadding = 3, topMargin, rowGap, leftMargin, rightMargin, cellWidth, rowHeight, titleBarHeight, scrollOffset, titleBarPadding, cellGap;
	/**
	 * -1 means the cursor has no position yet, so paint places it straight on the selected cell
	 * instead of sliding it in.
	 */
	short cursorX, cursorY;
	String[] labels;
	GameEngine screen;
	TextEncoder textUtil;
	BitmapFont textRenderer;
	/**
	 * lastSelected lets paint notice that a key handler changed selected, so it can reset the
	 * per-item state.
	 */
	byte selected, lastSelected;

	public ListMenu(GameEngine engine) {
		scrollOffset = 0;
		scrollTop = 0;

		cellWidth = 0;
		rowHeight = 0;
		scrollOffset = 0;

		selected = lastSelected = 0;
		cursorX = cursorY = -1;
		titleBarPadding = 0;
		frameStep = 1;
		screen = engine;

		// menu
		textUtil = screen.encoder;
		textRenderer = screen.mainFont;
		// Narrow screens get tighter character spacing. From 240 px wide the spacing is 0.
		textRenderer.charSpacing = -1;
		if (screen.screenWidth >= 240)
			textRenderer.charSpacing = 0;

		boolean loadsBackground = false;
		// loadsBackground keeps the result of isFlagSet(1), so the background is loaded only after the
		// loading timings are taken.
		if (loadsBackground = screen.isFlagSet(1))
		{
				if (screen.cacheFull) 
					screen.freeCache();
			screen.loadingStep();
		}
		
		// The time stamps taken here and at loadEndTime bracket the item loading and layout, and
		// leave out the background load at the end.
		screen.loadStartTime = System.currentTimeMillis();

		// reset the background
		screen.background = null;

		// scroll
		scrollTop = screen.savedScrollTop;

		// items
		loadItems();
		screen.loadingStep();
		
		// loadLabels reads itemIndices, so it must run after loadItems.
		loadLabels();
		screen.loadingStep();

		// rendering
		innerPadding = (short)screen.getPadding();

		topMargin = 0;
		// Columns 45 and 46 of the last layoutTable row give sprite indices. topMargin becomes the
		// larger of (first sprite height + header image height) and the second sprite height, or 0
		// if neither sprite exists.
		short index = screen.layoutTable[screen.layoutTable.length - 1][45];
		if (screen.sprites[index] != null)
			topMargin = (short)(topMargin + screen.sprites[index].getHeight()
					+ screen.headerImage.getHeight());
		index = screen.layoutTable[screen.layoutTable.length - 1][46];
		if (screen.sprites[index] != null)
			topMargin = (short)Math.max(topMargin,
					screen.sprites[index].getHeight());

		titleBarHeight = (short)Math.max(screen.sprites[16].getHeight(),
				screen.sprites[17].getHeight());
		// The bottom bar is the icon sprite's height, plus 1 px padding per side below 240 px tall
		// (2 px otherwise), plus 1. For example, a 16 px icon on a small screen gives 16 + 2 + 1 =
		// 19.
		titleBarPadding = (short)(screen.sprites[28].getHeight() + (screen.screenHeight < 240 ? 1:2 ) * 2 + 1);
		titleBarHeight = (short)(titleBarHeight + titleBarPadding);

		screen.loadingStep();

		// The margins leave room for the scroll bar. A 10 px bar with padding 3 gives max(11 - 3,
		// 3) = 8.
		leftMargin = (short)(Math.max((screen.getScrollBarWidth() + 1) - innerPadding, innerPadding));
		rightMargin = (short)(Math.max((screen.getScrollBarWidth() + 1) - innerPadding, innerPadding));

		cellGap = innerPadding;
		rowGap = innerPadding;

		// layout may add blank cells, so the state arrays below are sized afterwards from the
		// padded itemEnabled.
		layout();//We also add some alignment items

		itemStates = new byte[itemEnabled.length];
		itemFlags = new byte[itemEnabled.length];
		itemFrames = new byte[itemEnabled.length];

		for (byte i = 0; i < itemEnabled.length; i++) {
			this.itemStates[i] = 3;//ITEM_STATE_DISABLED
			this.itemFlags[i] = 0;
			itemFrames[i] = 0;
		}

		this.itemStates[selected] = 1;//ITEM_STATE_SELECTED;

		screen.loadEndTime = System.currentTimeMillis();

		if (loadsBackground) 
		{		
			screen.setLoading(true); 
			screen.loadBackground("bg1.png");
			screen.finishLoading();
		}
			
		screen.onMenuOpened();

		screen.setMenuItems(itemIndices);
	}

	/**
	 * Shifts scrollTop one row at a time until the row of selected lies in [scrollTop, scrollTop +
	 * visibleRowCount). For example, with 3 columns, 2 visible rows, scrollTop 0 and selected 7:
	 * since 7 >= 6, scrollTop becomes 1, and then 7 < 9 stops the loop.
	 */
	public final void keepSelectionVisible() {
		for (; selected < (scrollTop * columnCount); scrollTop--)
			;

		for (; selected >= ((scrollTop + visibleRowCount) * columnCount); scrollTop++)
			;
	}

	/**
	 * Clears the previous cell's state and frame, and marks index as selected. It also syncs
	 * lastSelected, so paint will not repeat the change.
	 */
	private void selectItem(short index, short last) {

		this.itemStates[last] = 3;//ITEM_STATE_DISABLED;
		this.itemFlags[last] = 0;
		itemFrames[last] = 0;

		selected = (byte)index;

		this.itemStates[index] = 1;//ITEM_STATE_SELECTED;
		this.itemFlags[index] = 0;
		itemFrames[index] = 0;

		lastSelected = selected;

	}

	public final void selectIndex(final short index) {

		// Indices past the end are ignored. The length here includes blank padding cells.
		if (index >= labels.length)
			return;
		selectItem(index, (short)selected);

	}

	/**
	 * columnCount is floor(usable width / (cellWidth + innerPadding)), computed with the 16.16
	 * reciprocal table. For example, (240 - 8 - 8 - 3) = 221 and 40 + 3 = 43 give 5 columns.
	 */
	private final void layout() {
		this.cellWidth = (short)screen.cellWidth;
		this.rowHeight = (short)screen.cellHeight;

		// reciprocals holds 16.16 fixed-point values of 1/n
		this.columnCount = (byte)((screen.screenWidth - this.rightMargin
				- this.leftMargin - this.innerPadding)
				* GameEngine.reciprocals[this.cellWidth + this.innerPadding] >> 16);

		//Aligning menu items in a central position
		if (columnCount > 1) {
			// Double-size arrays leave room for padding cells. They are trimmed to length + j
			// afterwards.
			boolean[] tempItemEnabled = new boolean[itemEnabled.length * 2];
			byte[] tempItemIndices = new byte[itemIndices.length * 2];
			String[] tempLabels = new String[labels.length * 2];
			
			
			int j = 0;
			int column = 0;
			int row = 0;
			
			for (int i = 0; i < itemEnabled.length; i++) {//For each item
			
				if (column >= columnCount) {// we advance on a new row when we reach the limit of columns
					column = 0;
					row++;
				}
			
				// Odd rows 1, 3, 5 and 7 hold one fewer real item. At column columnCount - 1, a
				// blank enabled cell with a null label is inserted, and i-- retries the same item
				// at the next position. With 3 columns, items 0–2 fill row 0, row 1 gets items 3
				// and 4 and then a blank, and row 2 starts with item 5.
				if ((row == 1 || row == 3 || row == 5 || row == 7)
						&& column == columnCount - ((row == 1 || row == 3 || row == 5 || row == 7) ? 1 : 0)) {// if the row is displaced keep the last item blank
			
					tempItemEnabled[i + j] = true;
					tempItemIndices[i + j] = 0;
					tempLabels[i + j] = null;
					j++;
					i--;
			
				} else {
					tempItemEnabled[i + j] = itemEnabled[i];
					tempItemIndices[i + j] = itemIndices[i];
					tempLabels[i + j] = labels[i];
			
				}
			
				column++;
			}
			itemEnabled = TextEncoder.resizeBooleans( tempItemEnabled, itemEnabled.length + j );
			// These lengths come from itemEnabled, which has already been resized to length + j.
			itemIndices = TextEncoder.resizeBytes( tempItemIndices, itemEnabled.length  );
			labels = TextEncoder.resizeStrings( tempLabels, itemEnabled.length );
		}
		

		
		
		// visibleRowCount is floor(height left above the bar / (rowHeight + innerPadding)).
		this.visibleRowCount = (byte)((screen.screenHeight - this.titleBarHeight - this.topMargin - this.innerPadding) * GameEngine.reciprocals[this.rowHeight + this.innerPadding] >> 16);
		// The leftover width is spread evenly over columnCount + 1 gaps. For example, 224 px
		// usable with 5 cells of 40 leaves 24, and 24 / 6 gives a gap of 4.
		this.cellGap = (short)((screen.screenWidth - this.rightMargin - this.leftMargin - this.columnCount * this.cellWidth) * GameEngine.reciprocals[this.columnCount + 1] >> 16);
		pageCount = 0;

		// Counts rows by rounding up, so 7 cells in 3 columns give 3 rows.
		for (byte i = (byte)itemEnabled.length; i > 0; i -= this.columnCount)
			pageCount++;

	}

	private final void loadItems() {
		int value = 0;
		int factor = 1;
		// Reads dialogTable[0][0] as a decimal digit string, so "12" gives 12 items. There is no sign
		// and no check for non-digits.
		for( int i = screen.dialogTable[0][0].length() -1; i>= 0; i--)
		{
			value += ( screen.dialogTable[0][0].charAt(i) - 48 ) * factor;
			factor *= 10;
		}
		boolean[] enabled = new boolean[value];

		byte count = 0;

		for (byte i = 0; i < enabled.length; i++) {
			try {
				// An entry is shown when isDialogVisible says so. Index 0 is shown only in the
				// full version. An exception leaves that entry hidden.
				if ( screen.isDialogVisible( i + 1 ) && ( screen.fullVersion || (i + 1) != 1 )) {
					enabled[i] = true;
					count++;
				}
			} catch (Exception ex) {
			}

		}

		itemEnabled = new boolean[count];
		itemIndices = new byte[count];

		byte j = 0;

		for (byte i = 0; i < enabled.length; i++) {
			if (enabled[i]) {
				itemEnabled[j] = enabled[i];
				// The stored index is zero-based. Its dialogTable row is index + 1.
				itemIndices[j] = i;
				j++;
			}
		}
	}

	private final void loadLabels() {
		this.labels = new String[this.itemEnabled.length];

		String[][] table = screen.dialogTable;

		for (byte i = 0; i < this.itemEnabled.length; i++) {
			// The label is column 1 of the dialogTable row just after the stored index.
			this.labels[i] = table[this.itemIndices[i] + 1][1];
		}
	}

	/*
	 * Paints the background, the title bar, the scroll bar, the soft key labels and the grid of items.
	 */
	public final void paint(Graphics g) {

		// The selection can land on a blank padding cell. Stepping back one moves it onto the real
		// item before that cell.
		if (labels[selected] == null)
			selected--;

		short screenWidth = screen.screenWidth;
		short screenHeight = screen.screenHeight;

		// Commits a selection change made by a key handler since the last paint.
		if (lastSelected != selected) {
			selectItem((short)selected, (short)lastSelected);
		}



		screen.drawBackground(0, g, true);
		
		paintTitleBar( g );		

		g.setClip( 0, 0, screenWidth, screenHeight );
		// The scroll bar is drawn only when the rows exceed the visible count. This also keeps
		// hiddenHeight above zero for the division below.
		if( pageCount > visibleRowCount )
		{
			int hiddenHeight = (pageCount - visibleRowCount) * (rowHeight + rowGap );
			int track = screenHeight - titleBarHeight - topMargin - screen.sprites[11].getHeight();
			// The thumb position is scrollOffset * track / hiddenHeight, the pixel height of the rows
			// hidden below the view.
			screen.drawScrollBar( pageCount > visibleRowCount, (short)( screenWidth - screen.getScrollBarWidth() ), topMargin, (short)( screenHeight - topMargin - titleBarHeight), (short)( scrollOffset * track / hiddenHeight ), g, screen.sprites[11].getHeight());
		}



		if( screen.sprites[13] != null )
		{
			screen.drawImage( g, screen.sprites[13], screenWidth >> 1, 0, 2, true);
		}

		g.setClip(0, 0, screenWidth, screenHeight);

		String leftItemString = TextEncoder.decode( screen.resolveText( screen.texts[1][6] ) );
		String rightItemString = null;
		// The right soft key text depends on the case: one text while a filter is active, another
		// at the top level (depth <= 0), and a third when nested.
		if( screen.filterText != null && ( screen.filterInput.length() > 0 || screen.filterText.length() > 0) )
		{
			rightItemString = TextEncoder.decode( screen.resolveText( screen.texts[1][7] ) );
		}
		else
		if( screen.depth <= 0 )
		{
			rightItemString = TextEncoder.decode( screen.resolveText( screen.texts[1][4] ) );
		}
		else
		{
			rightItemString = TextEncoder.decode( screen.resolveText( screen.texts[1][1] ) );
		}


		int keyWidth = (screen.sprites[16].getWidth() - screen.sprites[16].getHeight()) + innerPadding * 2;
		int keyHeight = screen.sprites[16].getHeight() + (textRenderer.lineSpacing >> 2);

		
				
		// Each soft key image shifts outward by keyPressOffset while its key is pressed. The right
		// key also shifts while the fire timer runs.
		screen.drawImage( g, screen.sprites[18], 0  - (  screen.leftKeyPressed > 0 ? screen.keyPressOffset : 0) , screenHeight, 7, true );
		screen.drawImage( g, screen.sprites[19], screenWidth  + (  ( screen.rightKeyPressed > 0 || screen.fireKeyTimer > 0) ? screen.keyPressOffset: 0) , screenHeight, 8|1, true );
		
		g.setClip(0, 0, screenWidth, screenHeight);
		
		
		textRenderer.drawString(g, leftItemString, ((keyWidth - innerPadding) >> 1) - (textRenderer.stringWidth(leftItemString) >> 1), (screenHeight - (textRenderer.getHeight() >> 1)) - (keyHeight >> 1) - 1, Graphics.TOP | Graphics.LEFT);
		textRenderer.drawString(g, rightItemString, (screenWidth - ((keyWidth - innerPadding) >> 1)) - (textRenderer.stringWidth(rightItemString) >> 1), (screenHeight - (textRenderer.getHeight() >> 1)) - (keyHeight >> 1) - 1, Graphics.TOP | Graphics.LEFT);
		
		
		
		
		// draw items
		short scrollAmount = (short)(scrollOffset - scrollTop * (rowHeight + rowGap));

		// The scroll moves half the remaining distance when more than 2 px away, otherwise 1 px. A
		// 40 px gap shrinks to 20, 10, 5, 3, 2, 1 and 0 over successive paints.
		scrollOffset = (short) (scrollOffset - ((Math.abs(scrollAmount) > 2	? (Math.abs(scrollAmount) >> 1)
											: (Math.abs(scrollAmount) > 0) ? 1 : 0) * (scrollAmount < 0 ? -1 : 1)));
		
		int clipHeight = screenHeight - topMargin - titleBarHeight;
		g.setClip(leftMargin, topMargin, screenWidth - leftMargin - rightMargin,  clipHeight);
		
		byte i = 0;
		for (byte line = 0; line < pageCount; line++) {
			// Odd rows are shifted right by half a cell pitch. This gives the staggered look that
			// matches the blank cells inserted by layout.
			int shift = (line == 1 || line == 3 || line == 5 || line == 7) ? (cellGap + cellWidth) >> 1 : 0;
			
						
			if (columnCount <= 1)
				shift = 0;
			// A final partial row is centred instead. With 5 columns and 7 labels, row 1 holds 2
			// cells and is shifted by |10 - 7| * pitch / 2, which is 1.5 pitches.
			if (labels.length - columnCount * line < columnCount) {
				shift = Math.abs(( columnCount * (line + 1) - labels.length ) 
									* (cellGap + cellWidth)) >> 1;
			}
				

			for (byte j = 0; j < columnCount; j++) {

				if (labels[i] != null) {
				
				// Only the selected cell animates, cycling its frame through 0 to 3. Every other
				// cell is held at frame 0.
				itemFrames[i] += frameStep;
				
				if (selected != i) {
					itemFrames[i] = 0;
				} else {
					if (itemFrames[i] > (3))
						itemFrames[i] = 0;
					frameStep = 1;
				}

				int posX = this.leftMargin + this.cellGap + j
						* (this.cellWidth + this.cellGap) + shift;
				int posY = this.topMargin + this.rowGap + line
						* (this.rowHeight + this.rowGap) - this.scrollOffset;

				g.setClip(                       0,  topMargin, screenWidth, clipHeight);				
				g.drawImage( screen.sprites[0], posX, posY, Graphics.TOP | Graphics.LEFT );
				textRenderer.drawString(g, labels[i], posX
						+ (screen.sprites[0].getWidth() >> 1)
						- (textRenderer.stringWidth(labels[i]) >> 1), posY
						+ screen.sprites[0].getHeight()
						- textRenderer.getHeight(), Graphics.TOP | Graphics.LEFT);

				if (i == selected)// draw the cursor for the selected item
				{
					// the cursor moves towards its target in steps
					int snapDistance = 4;

				// On the first paint, the cursor is placed directly at the centre of the selected
				// cell.
				if( cursorX == -1 )
				{
					cursorX = ( short)( posX + ( cellWidth >> 1 ) );
					cursorY = ( short)( posY + ( rowHeight >> 1 ) );
				}

					int destCursorX = posX + (cellWidth >> 1) - cursorX;
					int destCursorY = posY + (rowHeight >> 1) - cursorY;

				// Beyond 4 px, the cursor moves 3/4 of the remaining distance per paint; within 4
				// px it snaps. From 40 px away it moves 30, then 7, then snaps the last 3.
				cursorX += Math.abs(destCursorX ) > snapDistance ? (destCursorX * 3 / snapDistance ) : destCursorX;
				cursorY += Math.abs(destCursorY) > snapDistance ? (destCursorY * 3 / snapDistance ) : destCursorY;
				// Converts the cursor centre back to the top-left corner used for drawing.
				destCursorX = cursorX - (cellWidth >> 1);
				destCursorY = cursorY - (rowHeight >> 1);
				
// Without a cursor sprite, the engine draws its own cursor.
if( screen.sprites[5] == null )
{
	screen.paintCursor(g, destCursorX, destCursorY);
}
else
{			
				// the cursor image holds four animation frames side by side
				// The clip is one frame wide, and the image is drawn shifted by frame *
				// frameWidth. A 128 px strip draws frame 2 at x - 64.
				int frameWidth = screen.sprites[5].getWidth() / 4;
				
					// Centres one frame horizontally within the cell.
					destCursorX += ( ( cellWidth - frameWidth ) >> 1 );

					g.setClip(       destCursorX  ,  topMargin, frameWidth, clipHeight);
                	g.drawImage( screen.sprites[5], destCursorX - ( frameWidth * itemFrames[i] ), destCursorY, Graphics.TOP | Graphics.LEFT );
}					

				}
				}

				// Stops after the last cell, so no label past itemEnabled.length is read.
				if (++i >= itemEnabled.length)
					break;
			}

			if (i >= itemEnabled.length)
				return;
			if (line > pageCount)
				return;
		}
	} // end of paint
	
	/* Paints the bar at the bottom with its icon and the title text. */
	private void paintTitleBar( Graphics g )
	{
																				
		// The bar is drawn only while menuState <= 0 and when bar padding was set up.
		if( screen.menuState <= 0 && titleBarPadding > 0 )
		{
			g.setClip( 0, 0, screen.screenWidth, screen.screenHeight );
			int padding = screen.screenWidth < 240 ? 1:2;
			String title = screen.getStatusText();

			{
				{
					String shown = "";
										
					// The title is shown with its first character in upper case and the rest in
					// lower case.
					if( title.length() > 0 )
						shown = shown + TextEncoder.changeCase( title.charAt( 0 ), true );
					
					for( int i = 1; i < title.length(); i++ )
					{
							shown = shown + TextEncoder.changeCase( title.charAt( i ), false );
					}
					
										
					int y = screen.screenHeight - titleBarHeight;
					// The left box wraps the icon and the right box spans the remaining width.
					// With 2 px padding, each box gets a second, inner rectangle.
					int segmentHeight = screen.sprites[28].getHeight() + padding * 2;
					int segmentWidth = screen.sprites[28].getWidth() + padding * 2 + innerPadding * 2;
					g.setColor( 0xd8a000 );
					g.drawRect( 0, y, segmentWidth, segmentHeight );
					
					if( padding == 2 )
					{
					g.setColor( 0xae3c00 );
					g.drawRect( 1, y + 1, segmentWidth - 2, segmentHeight - 2 );
					}
					
					g.drawImage( screen.sprites[28], padding + innerPadding, y + padding, Graphics.TOP | Graphics.LEFT );
					
					int textBoxX = segmentWidth - 1;
					int textBoxWidth = screen.screenWidth - textBoxX - 1;

					g.setColor( 0xd8a000 );
					g.drawRect( textBoxX, y, textBoxWidth, segmentHeight );
					
					if( padding == 2 )
					{
					g.setColor( 0xae3c00 );
					g.drawRect( textBoxX + 1, y + 1, textBoxWidth - 2, segmentHeight - 2 );
					}

					// A small vertical nudge for the title text, chosen by screen width.
					padding = ( screen.screenWidth <= 176 ) ? -1 : ( screen.screenWidth <= 220 ) ? 0 : -2;

			 
					textRenderer.drawString(g, shown, textBoxX + 2 * innerPadding, ((screen.screenHeight - titleBarHeight) + (titleBarPadding >> 1)) - (textRenderer.getHeight() >> 1) + padding, Graphics.TOP | Graphics.LEFT);
													
			   }
			 }
		 }			 
	} // end of paintTitleBar

	/* Moves the selection one row down, wrapping to the top. */
	public final void nextPage() {
		// Past the last item, the selection goes to the last item if it is still within the last
		// row's span. Otherwise it wraps to the same column in the top row. With 3 columns and 7
		// items, 5 goes to 8, which is clamped to 6; 6 goes to 9, which wraps to 0.
		selected = (byte)(selected + columnCount);

		if (selected >= itemEnabled.length) {
			if (selected < (pageCount * columnCount)) {
				while (selected >= itemEnabled.length)
					selected--;
			} else {
				while ( selected - columnCount >= 0 ) {	selected -= columnCount;	}
			}
		}
		keepSelectionVisible();

	} // end of nextPage
	
	
	/* Opens the selected item and returns the name of the next screen, or "" if handled here. */
	public final String activateSelection() {
		// In the full version, at the top level, index 0 opens the restore menu instead.
		if ((screen.fullVersion) && screen.depth <= 0
				&& itemIndices[selected] == 0)
		{
			screen.openRestoreMenu();
			return "";
		}
		
		// Entries whose dialogTable row is tagged "ss" open screen 30 instead.
		if ((screen.fullVersion)
			&& screen.dialogTable[itemIndices[selected] + 1] != null
			&& screen.dialogTable[itemIndices[selected] + 1][0] != null
			&& screen.dialogTable[itemIndices[selected] + 1][0].equals("ss"))
		{
			screen.openScreen(30, false);
			return "";
		}
		
		// level up
		screen.savedScrollTop = scrollTop;
		screen.menuChanged = true;

		screen.depth++;

		// put the actual options information into the menu data
		screen.titleStack[screen.depth] = labels[selected];
		// Ids are stored one-based, matching the dialogTable rows.
		screen.dialogStack[screen.depth] = (short)(itemIndices[selected] + 1);

		return "open_my_interface_select";
	}

	/* Selects the previous menu item. */
	public final void moveUp() {

		selected--;

		if (selected < 0) {
			// Moving up from the first cell wraps to the last one, which may be a padding cell.
			selected = (byte)(itemEnabled.length - 1);
		}

		keepSelectionVisible();
	} // end of moveUp


	/* Selects the next menu item. */
	public final void moveDown() {
		selected++;

		if (selected >= itemEnabled.length) {
			selected = 0;
		}

		// Skips over one blank padding cell.
		if (labels[selected] == null) {
			selected++;
		}

		keepSelectionVisible();
	} // end of moveDown
	
	/* Moves the selection one row up, wrapping to the bottom. */
	public final void previousPage() {
		// From the top row, the selection goes to the same column in the last full row, then into
		// the last partial row if its span covers that column, clamped to the last item. With 3
		// columns and 7 items, 1 goes to -2, then 4, then 7, which is clamped to 6.
		selected = (byte)(selected - columnCount);
		if (selected < 0) {
			while (selected + columnCount < itemEnabled.length)
				selected = (byte)(selected + columnCount);

			if ((selected + columnCount) >= itemEnabled.length
					&& (selected + columnCount) < (pageCount * columnCount)) {
				selected = (byte)(selected + columnCount);
				while (selected >= itemEnabled.length)
					selected--;
			}
		}

		keepSelectionVisible();
	} // end of previousPage

} // end of class
