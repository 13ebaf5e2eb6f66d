/*
 * Drives the game's menus: a splash page (screen 15), numbered menu screens with a cursor, and a
 * delegate screen (16) that hands painting, ticks, timers and keys to a help page or records box.
 * Each menu builds its item list lazily in getMenuItems and keeps it cached until setScreen or
 * popScreen clears it. Navigation keeps two parallel stacks of screen numbers and cursor rows, so
 * a back action returns to the right row. A selection changes Settings fields, then moves to
 * another menu, shows a text page through loadScreen, or asks the parent MIDlet to change state.
 * loadResources must run before any help page, records box or menu is shown.
 */
package unnamed;

import com.brainware.queen.j2me.Main;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen2 implements Screen, Drawable
{
	/**
	 * Cached item list for currentScreen; null means it must be rebuilt. The screen 7 handlers
	 * edit it in place.
	 */
	private int[] menuItems;
	private Image        img_Title;
	private Image        img_Logo;
	private Image        img_Cursor;
	private Label        stringRenderer;
	private Main         parentMidlet;

	/**
	 * Group numbers in the order the group menus list them; the cursor row is mapped back through
	 * this array.
	 */
	private static final int menuOrder[] = {1, 3, 2, 4, 5, 0};
	// Position right after the group 2 entry, where the extra item 19 is inserted
	private int extraItemIndex = menuOrder.length;

	/**
	 * 15 is the splash page, 16 shows screenHolder, and any other value is a menu drawn by
	 * paintScreen.
	 */
	private int currentScreen;
	private int cursorIndex;
	private HelpPage helpPage;
	private MenuScreen recordsBox;
	private Drawable screenHolder;
	private int titleX;
	private int titleY;
	private long splashStart;
	private boolean splashActive;
	// Stacks of previous screens and their cursor positions
	private Vector screenStack;
	private Vector cursorStack;
	/**
	 * Set when screen 0 item 5 starts play after pushing the menu state; onSelect then pops back
	 * to that menu instead of resetting to screen 0.
	 */
	private boolean returnToTitleOnNextSelect;

	/**
	 * Creates the help page and records box with this object as owner; their focus values are what
	 * onItemSelected switches on. The constructor loads only the title image, so this must run
	 * before loadScreen, pushScreen or painting a menu.
	 */
	public final void loadResources() {
		this.img_Logo = GameAssets.loadImage("p", "e");
		this.img_Cursor = GameAssets.loadImage("i", "c");

		this.helpPage = new HelpPage();
		this.helpPage.owner = this;
		this.helpPage.focus = -1;

		this.recordsBox = new MenuScreen();
		this.recordsBox.focus = 10;
		recordsBox.owner = this;
	}

	/**
	 * Starts on the splash page with no timestamp; the first tick records it.
	 */
	public MenuScreen2(Main main) {
		this.menuItems = null;
		this.splashStart = -1L;
		this.splashActive = true;
		this.screenStack = new Vector();
		this.cursorStack = new Vector();
		this.returnToTitleOnNextSelect = false;
		this.parentMidlet = main;
		this.stringRenderer = GameAssets.getRenderer();
		this.img_Title = GameAssets.loadImage("p", "a");
		// Centres the title image on a 240x320 screen, for example a 100-pixel-wide image gives
		// titleX = 70.
		this.titleX = 120 - this.img_Title.getWidth() / 2;
		this.titleY = 160 - this.img_Title.getHeight() / 2;
		this.currentScreen = 15;
		this.screenHolder = this;
	}

	/**
	 * Reuses the single help page for every text. Focus is the code onItemSelected acts on, and
	 * pushCurrent false lets a page replace a menu without stacking it.
	 */
	private void loadScreen(byte[] text, int focus, int leftItem, int rightItem, boolean pushCurrent) {
		this.helpPage.load(text);
		this.helpPage.focus = focus;
		this.helpPage.leftItem = leftItem;
		this.helpPage.rightItem = rightItem;
		this.pushScreen(this.helpPage, pushCurrent);
	}

	public final void paintScreen(Graphics g) {
		Font font;
		int screenid = this.currentScreen;
		// The splash is white while splashActive and black afterwards, with a prompt chosen by
		// whether the MIDlet is ready.
		if (screenid == 15) {
			g.setColor(!(this.splashActive) ? 0 : 16777215);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(this.img_Title, this.titleX, this.titleY, 20);
			if (!(this.splashActive)) {
				font = GameAssets.getSmallFont();
				if (this.parentMidlet.ready) {
					screenid = 53;
				} else {
					screenid = 0;
				}

				font.drawText(g, this.stringRenderer.textFor(screenid), 120, 248, true);
			}
		} else if (screenid == 16) {
			this.screenHolder.paintScreen(g);
		} else {
			g.drawImage(this.img_Title, 32, 56, 20);
			g.drawImage(this.img_Logo, 132, 56, 20);
			// Maps each menu to its heading text id; menus without a heading get -1.
			screenid = this.currentScreen;
			switch (screenid) {
			case 1: {
				screenid = 23;
				break;
			}
			case 2:
			case 4: {
				screenid = 15;
				break;
			}
			case 5: {
				screenid = 67;
				break;
			}
			case 6: {
				screenid = 64;
				break;
			}
			case 7: {
				screenid = 26;
				break;
			}
			case 8: {
				screenid = 10;
				break;
			}
			case 10: {
				screenid = 39;
				break;
			}
			case 14: {
				screenid = 8;
				break;
			}
			default: {
				screenid = -1;
			}
			}
			this.stringRenderer.drawText(g, 142, 96, screenid);
			int[] items = getMenuItems(this.currentScreen);
			// screenid now holds the row y, starting at 116 and stepping 13 pixels per item. The
			// cursor is drawn one pixel higher, so cursorIndex 2 sits at y 141.
			screenid = 116;
			for (int i = 0; i < items.length; i++) {
				this.stringRenderer.drawText(g, 137, screenid, items[i]);
				screenid += 13;
			}
			g.drawImage(this.img_Cursor, 112, this.cursorIndex * 13 + 115, 20);
			// Screens 0, 8 and 12 get no left label box; the others draw text 2 in a rounded box
			// 10 pixels wider than the text.
			switch (this.currentScreen) {
			case 0:
			case 8:
			case 12: {
				screenid = -1;
				break;
			}
			default:
				screenid = 2;
			}
			if (screenid != -1) {
				g.setColor(16777198);
				font = GameAssets.getSmallFont();
				int boxWidth = font.stringWidth(this.stringRenderer.textFor(screenid)) + 10;
				g.fillRoundRect(36, 247, boxWidth, 16, 17, 17);
				g.setColor(0);
				g.drawRoundRect(36, 247, boxWidth, 16, 17, 17);
				this.stringRenderer.drawText(g, 40, 249, screenid);
			}
			// The right label is text 1 on every screen except 7, which passes -1.
			switch (this.currentScreen) {
			case 7: {
				screenid = -1;
				break;
			}
			default:
				screenid = 1;
			}
			this.stringRenderer.drawText(g, 189, 249, screenid);
		}
	}

	/**
	 * On the splash, the first tick stamps splashStart so that onTimer can time the one-second
	 * white phase.
	 */
	public final void tick() {
		int screen = this.currentScreen;
		if (screen == 15) {
			if (this.splashStart == -1L) {
				this.splashStart = System.currentTimeMillis();
			}
		}
		else if (screen == 16) {
			this.screenHolder.tick();
		}
	}

	public final void hideScreen() {
		if (this.currentScreen == 16) {
			this.screenHolder.hideScreen();
		}
	}

	private void onAction(int action) {
		// Read before the switch, so the current menu must have more than cursorIndex items.
		int selected = this.getMenuItems(this.currentScreen)[this.cursorIndex];
		switch (this.currentScreen) {
		case 0:
			// Screen 0 reacts only to actions 1 and 5; any other action leaves it unchanged.
			if (action == 1 || action == 5) {
				switch (selected) {
				case 4: {
					this.setScreen(1);
					Settings.newGame = true;
					return;
				}
				case 5: {
					Settings.newGame = false;
					Settings.training = false;
					Settings.restarts = 0;
					// The menu state is pushed before play starts so that onSelect can pop back to
					// this row.
					this.pushState(this.currentScreen, this.cursorIndex);
					this.returnToTitleOnNextSelect = true;
					this.parentMidlet.setState(1);
					return;
				}
				case 6: {
					// Editing is turned off while the settings screen is open, and back from
					// screen 7 turns it on again.
					Settings.setEditing(false);
					this.setScreen(7);
					return;
				}
				case 7: {
					this.pushScreen(this.recordsBox, true);
					return;
				}
				case 8: {
					this.setScreen(14);
					return;
				}
				case 9: {
					this.setScreen(12);
					return;
				}
				case 34: {
					this.loadScreen(GameAssets.loadTextData("cr"), 2, 0, 1, true);
					return;
				}
				case 35: {
					// Write the MIDlet version into the text, starting at its first '#'
					byte[] text = GameAssets.loadTextData("ab");
					byte[] version = this.parentMidlet.getAppProperty("MIDlet-Version").getBytes();
					// If the text has no '#', start stays 0 and the version overwrites the first
					// bytes. The text needs version.length bytes from start: a '#' at index 8 and
					// a five-byte version replace bytes 8 to 12.
					int start = 0;
					for (int i = 0; i < text.length; i++) {
						if (text[i] == 35) {
							start = i;
							break;
						}
					}
					for (int i = 0; i < version.length; i++) {
						text[i + start] = version[i];
					}
					this.loadScreen(text, 3, 0, 1, true);
					return;
				}
				default:
					return;
				}
			}
			return;
		case 1: {
			if (this.handleBack(action)) {
				return;
			}
			switch (selected) {
			case 24: {
				Settings.restarts = 0;
				Settings.training = false;
				this.setScreen(2);
				return;
			}
			case 65: {
				Settings.restarts = 0;
				Settings.training = true;
				this.loadScreen(GameAssets.loadTextData("trn"), 5, 5, 6, true);
				return;
			}
			}
			return;
		}
		case 2:
		case 4:
		case 5:
		case 6: {
			boolean back = action == 6 || action == 0;
			// Skip over the extra item when mapping the cursor to a group
			int group = MenuScreen2.menuOrder[this.cursorIndex >= this.extraItemIndex ? this.cursorIndex - 1 : this.cursorIndex];
			switch (this.currentScreen) {
			case 2: {
				if (back) {
					this.popScreen();
					return;
				}
				Settings.selectedGroup = group;
				this.parentMidlet.setState(1);
				return;
			}
			case 4: {
				if (back) {
					// Back from the training group list reshows the help text without stacking
					// this menu, so that page's own back goes one step further.
					this.loadScreen(GameAssets.loadTextData("hlp"), 9, 5, 6, false);
					return;
				}
				Settings.selectedGroup = group;
				this.loadScreen(GameAssets.loadGroupData(group), 6, 5, 6, true);
				return;
			}
			case 5: {
				if (back) {
					this.loadScreen(GameAssets.loadGroupData(Settings.selectedGroup), 6, 5, 6, false);
					return;
				}
				// Screen 5 stores the chosen group in the first slot, which the back action of
				// screen 10 reloads.
				Settings.groupSlots[0] = group;
				this.loadScreen(GameAssets.loadGroupData(group), 7, 5, 6, true);
				return;
			}
			case 6: {
				if (back) {
					this.popScreen();
					return;
				}
				this.loadScreen(GameAssets.loadGroupData(group), 1, 0, 1, true);
				return;
			}
			default:
				return;
			}
		}
		case 7:
			if (this.handleBack(action)) {
				Settings.setEditing(true);
				return;
			}
			switch (selected) {
			case 28: {
				Settings.setOptionEnabled(false);
				// The new label is written straight into the cached list, which stays valid
				// because the screen does not change.
				this.menuItems[1] = 29;
				return;
			}
			case 29: {
				Settings.setOptionEnabled(true);
				this.menuItems[1] = 28;
				return;
			}
			case 31: {
				// The difficulty cycles 31 to 32 to 33 and back to 31, setting difficulties 1, 2
				// and 0 in turn.
				Settings.setDifficulty(1);
				this.menuItems[3] = 32;
				return;
			}
			case 32: {
				Settings.setDifficulty(2);
				this.menuItems[3] = 33;
				return;
			}
			case 33: {
				Settings.setDifficulty(0);
				this.menuItems[3] = 31;
				return;
			}
			}
			return;
		case 8: {
			switch (selected) {
			// Items 11 and 12 fall through to starting play; 12 also sets restartPending.
			case 11:
				break;
			case 12:
				Settings.restartPending = true;
				break;
			case 13:
				this.loadScreen(GameAssets.loadGroupData(Settings.selectedGroup), 8, 0, 1, true);
				return;
			case 14:
				this.setScreen(13);
				return;
			default:
				return;
			}
			this.parentMidlet.setState(1);
			return;
		}
		case 10:
			// Screen 10 stores the cursor row itself, 0 to 5, rather than the item id.
			switch (action) {
			case 0:
			case 6:
				this.loadScreen(GameAssets.loadGroupData(Settings.groupSlots[0]), 7, 5, 6, false);
				return;
			case 1:
			case 5:
				Settings.selectedOptions[0] = this.cursorIndex;
				this.parentMidlet.setState(1);
				return;
			default:
				return;
			}
		case 12:
			// Screen 12 has no back handling; only items 59 and 60 do anything.
			switch (selected) {
			case 59:
				this.parentMidlet.setState(4);
				return;
			case 60:
				this.popScreen();
				return;
			default:
				return;
			}
		case 13:
			if (this.handleBack(action)) {
				return;
			}
			switch (selected) {
			case 59:
				this.parentMidlet.setState(6);
				return;
			case 60:
				this.popScreen();
				return;
			default:
				return;
			}
		case 14:
			if (this.handleBack(action)) {
				return;
			}

			// Past the back check, screen 14 acts only on actions 1 and 5.
			if(action != 5 && action != 1)
			{
				return;
			}

			switch (selected) {
			case 35:
				this.loadScreen(GameAssets.loadTextData("hlp"), 4, 0, 1, true);
				return;
			case 64:
				this.setScreen(6);
				return;
			case 66:
				this.loadScreen(GameAssets.loadTextData("stor"), 0, 0, 1, true);
				return;
			default:
				return;
			}
		default:
			return;
		}
	}

	/**
	 * Returns the cached list without checking menu, so menuItems must be cleared whenever
	 * currentScreen changes; setScreen and popScreen do this.
	 */
	private int[] getMenuItems(int menu) {
		if (this.menuItems != null) {
			return this.menuItems;
		}
		switch (menu)
		{
		case 0:
			this.menuItems = new int[]{4, 5, 6, 7, 8, 34, 35, 9};
			return this.menuItems;
		case 1:
			if (Settings.limited) {
				this.menuItems = new int[]{65};
				return this.menuItems;
			}
			this.menuItems = new int[]{24, 65};
			return this.menuItems;
		case 2:
		case 4:
		case 5:
		case 6:
			// Item 19 is listed only when its text has more than one element. It goes right after
			// group 2, and isSelectable makes the cursor skip it.
			boolean hasExtraItem = this.stringRenderer.textFor(19).length > 1;
			this.menuItems = new int[menuOrder.length + ((hasExtraItem) ? 1 : 0)];
			int next = 0;
			int i = 0;
			while (i < 6) {
				this.menuItems[next++] = GameAssets.mapIndexToId(menuOrder[i]);

				if (menuOrder[i] == 2 && hasExtraItem) {
					extraItemIndex = next;
					this.menuItems[next++] = 19;
				}
				i++;
			}
			break;

		case 7:
			this.menuItems = new int[4];
			this.menuItems[0] = 27;
			if (Settings.isOptionEnabled()) {
				this.menuItems[1] = 28;
			} else {
				this.menuItems[1] = 29;
			}
			this.menuItems[2] = 30;
			switch (Settings.getDifficulty()) {
			case 0: {
				this.menuItems[3] = 31;
				return this.menuItems;
			}
			case 2: {
				this.menuItems[3] = 33;
				return this.menuItems;
			}
			default: {
				this.menuItems[3] = 32;
				return this.menuItems;
			}
			}

		case 8:
			// Item 12 is offered only while restarts is zero.
			if (Settings.restarts == 0) {
				this.menuItems = new int[]{11, 12, 13, 14};
			} else {
				this.menuItems = new int[]{11, 13, 14};
			}

			return this.menuItems;

		case 10:
			this.menuItems = new int[]{40, 41, 42, 43, 44, 45};
			return this.menuItems;

		case 12:
			this.menuItems = new int[]{61, 62, 60, 59};
			return this.menuItems;

		case 13:
			this.menuItems = new int[]{61, 63, 56, 60, 59};
			return this.menuItems;

		case 14:
			this.menuItems = new int[]{66, 35, 64};
			return this.menuItems;
		}
		return this.menuItems;

	}

/**
 * These ids are labels or the inserted item 19, so the cursor never rests on them.
 */
private static boolean isSelectable(int encodedItem)
{
	boolean canSelect;
	switch (encodedItem)
	{
	case 19:
	case 27:
	case 30:
	case 56:
	case 61:
	case 62:
	case 63:
		canSelect = false;
		break;
	default:
		canSelect = true;
		break;
	}
	return canSelect;
}

public final void setScreen(int menuType)
{
	this.menuItems = null;
	// Screens 0 and 8 drop the whole back history instead of stacking the screen they replace.
	if ((menuType == 0) || (menuType == 8))
	{
		this.returnToTitleOnNextSelect = false;
		this.screenStack.removeAllElements();
		this.cursorStack.removeAllElements();
	}
	else if ((this.currentScreen != 16) && (this.currentScreen != 15))
	{
		this.pushState(this.currentScreen, this.cursorIndex);
	}
	this.currentScreen = menuType;
	this.cursorIndex = 0;
	// Moves the cursor off a leading label: screen 7 starts on item 27 and lands on row 1.
	skipUnselectable(true);
	this.screenHolder = this;
	System.gc();
}

private void selectNext()
{
	this.cursorIndex++;
	// Moving past the last row wraps to row 0; skipUnselectable then keeps moving in the same
	// direction.
	this.cursorIndex = ((this.cursorIndex < getMenuItems(this.currentScreen).length) ? this.cursorIndex : 0);
	skipUnselectable(true);
}

private void selectPrevious()
{
	this.cursorIndex--;
	this.cursorIndex = ((this.cursorIndex < 0) ? getMenuItems(this.currentScreen).length - 1 : this.cursorIndex);
	skipUnselectable(false);
}

/**
 * Recurses through selectNext or selectPrevious, in the direction of travel, until the cursor
 * lands on a selectable item.
 */
private void skipUnselectable(boolean forward)
{
	int menuItem = this.getMenuItems(this.currentScreen)[this.cursorIndex];
	if (!(isSelectable(menuItem))) {
		if (forward) {
			this.selectNext();
			return;
		}
		this.selectPrevious();
	}
}

/**
 * With no pending message, this either pops back to the menu saved by screen 0 item 5 or resets to
 * the main menu. Otherwise it shows the records box over the current menu.
 */
public final void onSelect() {
	if (Settings.pendingMessage == -1) {
		if (this.returnToTitleOnNextSelect) {
			this.returnToTitleOnNextSelect = false;
			this.popScreen();
			return;
		}
		this.setScreen(0);
		return;
	}
	this.pushScreen(this.recordsBox, true);
}

public final void onTimer(long now) {
	int n = this.currentScreen;
	if (n == 15) {
		// If the first tick came at 5000, onTimer(5999) keeps the splash white and onTimer(6000)
		// ends it.
		if (this.splashStart != -1L && (now - this.splashStart) >= 1000L && this.splashActive) {
			this.splashActive = false;
		}
	}
	else if (n == 16) {
		this.screenHolder.onTimer(now);
	}
}

public final void onKey(int action, int keyCode, boolean pressed) {
	// The splash ignores keys until the MIDlet is ready and the white phase is over.
	if (this.currentScreen == 15) {
		if (this.parentMidlet.ready && !(this.splashActive)) {
			this.setScreen(0);
		}
	}
	else if (this.currentScreen == 16) {
		if (this.screenHolder != null) {
			this.screenHolder.onKey(action, keyCode, pressed);
		}
	}
	else if (pressed) {
		// 53 and 42 are the MIDP codes for the 5 and star keys. The negative codes are device key
		// codes, mapped to actions 5, 6, 1 and 0 or to cursor moves.
		switch (keyCode) {
		case -7:
		case 53: {
			this.onAction(5);
			return;
		}
		case -6:
		case 42: {
			this.onAction(6);
			return;
		}
		case -5: {
			this.onAction(5);
			return;
		}
		case -4: {
			this.onAction(1);
			return;
		}
		case -3: {
			this.onAction(0);
			return;
		}
		case -2: {
			this.selectNext();
			return;
		}
		case -1: {
			this.selectPrevious();
			return;
		}
		default:

		}
	}
}

/**
 * Shows a delegate screen as screen 16; when pushCurrent is false the current menu is not
 * pushed, so going back skips over it.
 */
private void pushScreen(Drawable scene, boolean pushCurrent)
{
	if ((this.currentScreen != 16) && (this.currentScreen != 15) && (pushCurrent))
	{
		this.pushState(this.currentScreen, this.cursorIndex);
	}
	this.screenHolder = scene;
	this.currentScreen = 16;
	// With currentScreen now 16, this forwards the first tick to the new scene.
	tick();
}

/**
 * Result 6 from a page with focus 5, 6, 7 or 9 advances the training chain: training text, help,
 * group menu 4, group text, group menu 5, option menu 10. Focus 9 with any other result reshows
 * the training text; every other case pops back.
 */
public final void onItemSelected(BaseScene scene, int result) {
	switch (scene.focus) {
	case 5: {
		if (result == 6) {
			this.loadScreen(GameAssets.loadTextData("hlp"), 9, 5, 6, true);
			return;
		}
		break;
	}
	case 6: {
		if (result == 6) {
			this.setScreen(5);
			return;
		}
		break;
	}
	case 7: {
		if (result == 6) {
			this.setScreen(10);
			return;
		}
		break;
	}
	case 9: {
		if (result == 6) {
			this.setScreen(4);
			return;
		}
		this.loadScreen(GameAssets.loadTextData("trn"), 5, 5, 6, false);
		return;
	}
	default:
		break;
	}

	this.popScreen();
}

private void popScreen()
{

	this.menuItems = null;

	// An empty stack falls back to the main menu at row 0.
	if (this.screenStack.size() == 0) {
		this.currentScreen = 0;
		this.cursorIndex = 0;
	}
	else {
		this.currentScreen = (Integer)this.screenStack.elementAt(this.screenStack.size() - 1);
		this.cursorIndex = ((Integer)this.cursorStack.elementAt(this.cursorStack.size() - 1)).intValue();
		this.screenStack.removeElementAt(this.screenStack.size() - 1);
		this.cursorStack.removeElementAt(this.cursorStack.size() - 1);
	}
	skipUnselectable(true);
	this.screenHolder = this;
	// Reaching screen 0 clears any history left over.
	if (this.currentScreen == 0) {
		this.screenStack.removeAllElements();
		this.cursorStack.removeAllElements();
	}
	System.gc();
}

/**
 * screenStack and cursorStack are always pushed and popped together, so their sizes stay equal.
 */
private void pushState(int menu, int cursor)
{
	this.screenStack.addElement(new Integer(menu));
	this.cursorStack.addElement(new Integer(cursor));
}

// Actions 0 and 6 go back to the previous screen
private boolean handleBack(int action)
{
	switch (action) {
	case 0:
	case 6:
		this.popScreen();
		return true;
	default:
		return false;
	}
}
}
