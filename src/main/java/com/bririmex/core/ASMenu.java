/*
 * Builds a screen menu from a text configuration, lays it out on a grid scaled to the screen,
 * draws the current page and turns a press and release into item actions. load parses pages and
 * items (recursing for LIST items), then resize converts each item's grid cells into a pixel
 * rectangle. draw, drawBackground and the mouse methods act only on the page indexed by m_page. A
 * press is tracked through m_currentId: mouseMove records the id under the pointer, drawItem dims
 * that item, and mouseRelease runs its action. Menu options live in m_vibration and m_sound and
 * are changed only by releasing VIBRATION, SOUND or SOUND_FX items.
 */
package com.bririmex.core;

public class ASMenu
{
	static final String TAG = "Menu";
	
	enum BackgroundMode
	{
		FIT, REPEAT, NONE
	}

	enum Orientation
	{
		HORIZONTAL, VERTICAL
	}

	enum PageType
	{
		PAGE
	}

	enum AlignX
	{
		LEFT, CENTER, RIGHT
	}

	enum AlignY
	{
		TOP, MIDDLE, BOTTOM
	}

	enum ItemType
	{
		IMAGE, BUTTON, SET_PAGE, EXIT, VIBRATION, MORE_GAMES, SHARE, HOMEPAGE, UNLOCK, SOUND, SOUND_FX, LEADERBOARD, LIST
	}

	enum ItemMode
	{
		FILL, CENTER_IMG, FILL_WIDTH, FILL_HEIGHT
	}

	/**
	 * One menu entry, positioned in grid cells by x, y, width and height; m_displayRect holds its
	 * pixel rectangle, filled in by resize, and items holds children only for LIST entries.
	 */
	class ASMenuItem
	{
		ItemType type;
		int x, y;
		/**
		 * Width and height are in grid cells; -1 (the config default) tells loadItems to derive
		 * them from the first image.
		 */
		int width, height;
		AlignX alignX;
		AlignY alignY;
		ASVector<ASImage> images;
		ASRectangle m_displayRect;
		/**
		 * Set to 0 by loadItems and used as the image index only for types drawItem does not
		 * override.
		 */
		int currentImg;
		ItemMode mode;
		Orientation orientation;
		String actionString;
		int action;
		/**
		 * Unique within one load, taken from m_ids, and compared against m_currentId to find the
		 * pressed item.
		 */
		int id;
		ASVector<ASMenuItem> items;

		ASMenuItem()
		{
			images = new ASVector<ASImage>(ASImage.class);
			m_displayRect = new ASRectangle();
			items = new ASVector<ASMenuItem>(ASMenuItem.class);
		}
	}

	class ASPage
	{
		BackgroundMode backgroundMode;
		ASImage background;
		String name;
		PageType type;
		ASVector<ASMenuItem> items;

		ASPage()
		{
			background = null;
			items = new ASVector<ASMenuItem>(ASMenuItem.class);
		}
	}

	String layer;
	ASImage background;
	BackgroundMode backgroundMode;
	Orientation orientation;
	/**
	 * Grid dimensions; resize fits m_columns by m_rows square cells inside the screen.
	 */
	int m_rows, m_columns;
	/**
	 * Pixel size of one cell in the source images, used only to turn an image's size into a cell
	 * count when an item has no Width or Height.
	 */
	int m_cellSize;

	ASVector<ASPage> m_pages;
	ASConfigParser m_config;
	/**
	 * Index into m_pages; draw and input do nothing while it is out of range, for example when no
	 * page was loaded.
	 */
	int m_page;
	ASCore m_core;

	/**
	 * Id of the item currently under the pointer, or -1 for none; ids start at 1, so -1 never
	 * matches an item.
	 */
	int m_currentId;

	int m_ids;

	/**
	 * Screen pixels per grid cell, the smaller of the width and height ratios so the whole grid
	 * fits.
	 */
	float m_size;

	/**
	 * m_offsetX and m_offsetY are the pixels left over once the grid is placed, and the H variants
	 * are their halves, used for centered and middle alignment.
	 */
	float m_offsetX;
	float m_offsetY;
	float m_offsetHX;
	float m_offsetHY;
	int m_width;
	int m_height;

	// VIBRATIONE
	boolean m_vibration;

	// musica, effetti
	int m_sound;

	/**
	 * m_width and m_height stay 0 until resize is called, so layout done before that has
	 * zero-sized rectangles.
	 */
	ASMenu (ASCore core)
	{
		m_core = core;
		background = null;
		m_pages = new ASVector<ASPage>(ASPage.class);
		m_config = new ASConfigParser();

		m_rows = 30;
		m_columns = 20;

		m_currentId = -1;

		// OPZIONI DI GIOCO
		m_sound = 0;
		m_vibration = false;
		backgroundMode = BackgroundMode.NONE;
		orientation = Orientation.VERTICAL;
	}

	/**
	 * Each to... converter matches the text case-insensitively and, on an unknown value, logs it
	 * and returns a fallback, so a bad config entry never stops loading.
	 */
	BackgroundMode toBackgroundMode (String value)
	{
		BackgroundMode ret;
		if (value.equalsIgnoreCase("FIT"))
			ret = BackgroundMode.FIT;
		else if (value.equalsIgnoreCase("REPEAT"))
			ret = BackgroundMode.REPEAT;
		else if (value.equalsIgnoreCase("NONE"))
			ret = BackgroundMode.NONE;
		else
		{
			ASCore.logE(TAG, "Unknown background mode (" + value + ")");
			ret = BackgroundMode.NONE;
		}
		return ret;
	}

	Orientation toOrientation (String value)
	{
		Orientation ret;
		if (value.equalsIgnoreCase("HORIZONTAL"))
			ret = Orientation.HORIZONTAL;
		else if (value.equalsIgnoreCase("VERTICAL"))
			ret = Orientation.VERTICAL;
		else
		{
			ASCore.logE(TAG, "Unknown orientation (" + value + ")");
			ret = Orientation.VERTICAL;
		}
		return ret;
	}

	PageType toPageType (String value)
	{
		PageType ret;
		if (value.equalsIgnoreCase("PAGE"))
			ret = PageType.PAGE;
		else
		{
			ASCore.logE(TAG, "Unknown page type (" + value + ")");
			ret = PageType.PAGE;
		}
		return ret;
	}

	AlignX toAlignX (String value)
	{
		AlignX ret;
		if (value.equalsIgnoreCase("LEFT"))
			ret = AlignX.LEFT;
		else if (value.equalsIgnoreCase("CENTER"))
			ret = AlignX.CENTER;
		else if (value.equalsIgnoreCase("RIGHT"))
			ret = AlignX.RIGHT;
		else
		{
			ASCore.logE(TAG, "Unknown align x (" + value + ")");
			ret = AlignX.CENTER;
		}
		return ret;
	}

	AlignY toAlignY (String value)
	{
		AlignY ret;
		if (value.equalsIgnoreCase("TOP"))
			ret = AlignY.TOP;
		else if (value.equalsIgnoreCase("MIDDLE"))
			ret = AlignY.MIDDLE;
		else if (value.equalsIgnoreCase("BOTTOM"))
			ret = AlignY.BOTTOM;
		else
		{
			ASCore.logE(TAG, "Unknown align y (" + value + ")");
			ret = AlignY.MIDDLE;
		}
		return ret;
	}

	/**
	 * Unknown types fall back to IMAGE, which the mouse methods ignore, so a misspelled button is
	 * drawn but not clickable.
	 */
	ItemType toItemType (String value)
	{
		ItemType ret;
		if (value.equalsIgnoreCase("IMAGE"))
			ret = ItemType.IMAGE;
		else if (value.equalsIgnoreCase("BUTTON"))
			ret = ItemType.BUTTON;
		else if (value.equalsIgnoreCase("SET_PAGE"))
			ret = ItemType.SET_PAGE;
		else if (value.equalsIgnoreCase("EXIT"))
			ret = ItemType.EXIT;
		else if (value.equalsIgnoreCase("VIBRATION"))
			ret = ItemType.VIBRATION;
		else if (value.equalsIgnoreCase("MORE_GAMES"))
			ret = ItemType.MORE_GAMES;
		else if (value.equalsIgnoreCase("SHARE"))
			ret = ItemType.SHARE;
		else if (value.equalsIgnoreCase("HOMEPAGE"))
			ret = ItemType.HOMEPAGE;
		else if (value.equalsIgnoreCase("UNLOCK"))
			ret = ItemType.UNLOCK;
		else if (value.equalsIgnoreCase("SOUND"))
			ret = ItemType.SOUND;
		else if (value.equalsIgnoreCase("SOUND_FX"))
			ret = ItemType.SOUND_FX;
		else if (value.equalsIgnoreCase("LEADERBOARD"))
			ret = ItemType.LEADERBOARD;
		else if (value.equalsIgnoreCase("LIST"))
			ret = ItemType.LIST;
		else
		{
			ASCore.logE(TAG, "Unknown item type (" + value + ")");
			ret = ItemType.IMAGE;
		}
		return ret;
	}

	/**
	 * The config word CENTER maps to CENTER_IMG, which is also the fallback.
	 */
	ItemMode toItemMode (String value)
	{
		ItemMode ret;
		if (value.equalsIgnoreCase("FILL"))
			ret = ItemMode.FILL;
		else if (value.equalsIgnoreCase("CENTER"))
			ret = ItemMode.CENTER_IMG;
		else if (value.equalsIgnoreCase("CENTER"))
			ret = ItemMode.CENTER_IMG;
		else if (value.equalsIgnoreCase("FILL_WIDTH"))
			ret = ItemMode.FILL_WIDTH;
		else if (value.equalsIgnoreCase("FILL_HEIGHT"))
			ret = ItemMode.FILL_HEIGHT;
		else
		{
			ASCore.logE(TAG, "Unknown item mode (" + value + ")");
			ret = ItemMode.CENTER_IMG;
		}
		return ret;
	}

	/**
	 * Resets the menu from rawData: layer, menu background, orientation, grid, then all pages;
	 * m_page returns to the first page.
	 */
	void load (String rawData)
	{
		m_page = 0;
		ASConfigParser.Data data = m_config.load(rawData);
		layer = data.toString("Layer", "images");
		if (layer.length() < 1)
			ASCore.logE(TAG, "Missing layer info");
		m_core.loadImageLayer(layer);

		backgroundMode = toBackgroundMode(data.toString("BackgroundMode", "FIT"));
		// Gives background an image object even when no Background key exists, so drawBackground
		// never receives null for it.
		background = new ASImage();
		if (data.contains("Background"))
		{
			// CARICARE SE NON E' VUOTO
			background = m_core.loadImage(data.toString("Background", ""));

			// LA IMMAGINE DEVE ESSERE LARGA ALMENO 3X3
			if (background.getWidth() > 3 && background.getHeight() > 3)
			{
				background.shrink(3);
			}

		}

		// ORIENTAMENTO
		orientation = toOrientation(data.toString("Orientation", "VERTICAL"));

		// DIMENSIONI DELLA GRIGLIA, INVERTITE PER I MENU ORIZZONTALI
		if (orientation == Orientation.HORIZONTAL)
		{
			m_rows = data.toInt("Rows", 20);
			m_columns = data.toInt("Columns", 30);
		}
		else
		{
			m_rows = data.toInt("Rows", 30);
			m_columns = data.toInt("Columns", 20);
		}

		// DIMENSIONE IN PIXEL DI UNA CELLA, USATA PER LE DIMENSIONI DEGLI ITEM SENZA WIDTH/HEIGHT
		m_cellSize = data.toInt("CellSize", 30);

		resize(m_width, m_height);

		// Ids restart at 1 on every load, so ids from an earlier load may refer to different
		// items.
		m_ids = 1;

		// PAGES
		m_pages.clear();
		if (data.contains("Pages"))
		{
			ASConfigParser.Data pageData = data.valueMap.get("Pages");
			for (int i = 0; i < pageData.count(); ++i)
			{
				ASPage page = new ASPage();
				page.name = pageData.toString(i, "Name", "Page");
				page.backgroundMode = toBackgroundMode(pageData.toString(i, "BackgroundMode", "FIT"));
				if (pageData.contains(i, "Background"))
				{
					// CARICARE SE NON E' VUOTO
					page.background = m_core.loadImage(pageData.toString(i, "Background", ""));

					// LA IMMAGINE DEVE ESSERE LARGA ALMENO 3X3
					if (page.background.getWidth() > 3 && page.background.getHeight() > 3)
					{
						page.background.shrink(3);
					}
				}

				page.type = toPageType(pageData.toString(i, "Type", "PAGE"));
				if (pageData.contains(i, "Items"))
				{
					// The page's Items entry is read from the page's own map in the list and
					// handed to loadItems.
					page.items = loadItems(pageData.valueList.values[i].valueMap.get("Items"));
				}
				m_pages.push_back(page);
			}
		}

		// Runs again once the pages exist, because the earlier call had no items to place.
		resize(m_width, m_height);
	}

	/**
	 * Builds the items of one list level; a LIST item recurses into its own Items, so lists can be
	 * nested.
	 */
	ASVector<ASMenuItem> loadItems (ASConfigParser.Data data)
	{
		ASVector<ASMenuItem> ret = new ASVector<ASMenuItem>(ASMenuItem.class);
		for (int j = 0; j < data.count(); ++j)
		{
			ASMenuItem item = new ASMenuItem();
			item.type = toItemType(data.toString(j, "Type", "IMAGE"));
			item.x = data.toInt(j, "X", 0);
			item.y = data.toInt(j, "Y", 0);
			item.width = data.toInt(j, "Width", -1);
			item.height = data.toInt(j, "Height", -1);

			item.alignX = toAlignX(data.toString(j, "AlignX", "CENTER"));
			item.alignY = toAlignY(data.toString(j, "AlignY", "MIDDLE"));
			item.mode = toItemMode(data.toString(j, "Mode", "CENTER"));
			item.orientation = toOrientation(data.toString(j, "Orientation", "HORIZONTAL"));

			item.currentImg = 0;

			item.actionString = data.toString(j, "ActionString", "");
			item.action = data.toInt(j, "Action", -1);

			// The id is consumed even when the item is later dropped for missing images, so ids
			// can have gaps.
			item.id = m_ids;
			++m_ids;

			// A LIST item needs no images and is kept even when it has no children, with only a
			// logged error.
			if (item.type == ItemType.LIST)
			{
				if (data.contains(j, "Items"))
				{
					item.items = loadItems(data.valueList.values[j]
							.valueMap.get("Items"));
				}
				if (item.items.size == 0)
					ASCore.logE(TAG, "Error: empty item list");
				ret.push_back(item);
			}
			else
			{
				// A single Image key wins over an Images list; with neither, the item has no
				// images and is dropped unless its type needs none.
				if (data.contains(j, "Image"))
				{
					item.images.push_back(m_core.loadImage(data.toString(j, "Image", "")));
				}
				else if (data.contains(j, "Images"))
				{
					ASConfigParser.Data imagesData = data.valueList.values[j].valueMap
							.get("Images");
					for (int k = 0; k < imagesData.count(); ++k)
					{
						item.images.push_back(m_core.loadImage(imagesData.toString(k, "")));
					}
				}
				int imgCount;
				// Toggle types need one image per state: VIBRATION and SOUND two (off, on),
				// SOUND_FX three; every other type needs one.
				switch (item.type)
				{
				case VIBRATION:
				case SOUND:
					imgCount = 2;
					break;
				case SOUND_FX:
					imgCount = 3;
					break;
				default:
					imgCount = 1;
				}

				if (item.images.size >= imgCount)
				{
					// Rounds up to whole cells, e.g. a 70-pixel-wide image with m_cellSize 30
					// gives 70/30 = 2, remainder 10, so width 3.
					if (item.width < 1)
					{
						item.width = (item.images.values[0].getWidth() / m_cellSize);
						if ((item.images.values[0].getWidth() % m_cellSize) != 0)
							++item.width;
					}
					if (item.height < 1)
					{
						item.height = (item.images.values[0].getHeight() / m_cellSize);
						if ((item.images.values[0].getHeight() % m_cellSize) != 0)
							++item.height;
					}
					// ADD A NEW ITEM
					ret.push_back(item);
				}
				else
				{
					ASCore.logE(TAG, "Error: item ignored, missing images ("
									+ data.toString(j, "Type", "IMAGE") + ")");
				}
			}
		}
		return ret;
	}

	/**
	 * Example: 600x1000 pixels with 20 columns and 30 rows gives min(30, 33.3) = 30 pixels per
	 * cell, m_offsetX 0 and m_offsetY 100; an item at y=3 aligned MIDDLE lands at Y = 90 + 50 =
	 * 140.
	 */
	void resize (int width, int height)
	{
		m_width = width;
		m_height = height;
		m_size = ((float) m_width) / m_columns;
		float size = ((float) m_height) / m_rows;
		if (m_size > size)
			m_size = size;

		m_offsetX = m_width - m_size * m_columns;
		m_offsetY = m_height - m_size * m_rows;
		m_offsetHX = m_offsetX / 2;
		m_offsetHY = m_offsetY / 2;

		for (int p = 0; p < m_pages.size; ++p)
		{
			ASPage page = m_pages.values[p];
			for (int i = 0; i < page.items.size; ++i)
			{
				ASMenuItem item = page.items.values[i];
				// Cell coordinates scale to pixels before alignment shifts the rectangle into the
				// unused margin.
				item.m_displayRect.X = (int) (item.x * m_size);
				item.m_displayRect.Y = (int) (item.y * m_size);
				item.m_displayRect.Width = (int) (item.width * m_size);
				item.m_displayRect.Height = (int) (item.height * m_size);

				// ALLINEAMENTO ORIZZONTALE
				switch (item.alignX)
				{
				case CENTER:
					item.m_displayRect.X += m_offsetHX;
					break;
				case RIGHT:
					item.m_displayRect.X += m_offsetX;
					break;
				default:
				case LEFT:
					break;
				}

				// ALLINEAMENTO VERTICALE
				switch (item.alignY)
				{
				case MIDDLE:
					item.m_displayRect.Y += m_offsetHY;
					break;
				case BOTTOM:
					item.m_displayRect.Y += m_offsetY;
					break;
				default:
				case TOP:
					break;
				}

				// RIEMPI LO SCHERMO
				if (item.mode == ItemMode.FILL_WIDTH)
				{
					item.m_displayRect.X = 0;
					item.m_displayRect.Width = m_width;
				}
				else if (item.mode == ItemMode.FILL_HEIGHT)
				{
					item.m_displayRect.Y = 0;
					item.m_displayRect.Height = m_height;
				}

				// Splits a list's rectangle evenly among its visible children along its
				// orientation, e.g. width 300 with three visible children gives 100 each at X
				// offsets 0, 100 and 200; hidden children are skipped and keep their previous
				// rectangles.
				if (item.type == ItemType.LIST)
				{
					int c = 0;
					for (int j = 0; j < item.items.size; ++j)
					{
						if (isItemVisible(item.items.values[j]))
							++c;
					}
					if (c > 0)
					{
						float listItemSize = ((float) item.m_displayRect.Width)
								/ c;
						if (item.orientation == Orientation.VERTICAL)
							listItemSize = ((float) item.m_displayRect.Height)
									/ c;

						c = 0;
						for (int j = 0; j < item.items.size; ++j)
						{
							if (isItemVisible(item.items.values[j]))
							{
								if (item.orientation == Orientation.HORIZONTAL)
								{
									// Child positions start at the list's own X or Y, so a list is
									// laid out inside its rectangle along its orientation.
									item.items.values[j].m_displayRect.X = item.m_displayRect.X + (int) (c * listItemSize);
									item.items.values[j].m_displayRect.Width = (int) listItemSize;
									item.items.values[j].m_displayRect.Y = item.m_displayRect.Y;
									item.items.values[j].m_displayRect.Height = item.m_displayRect.Height;
								}
								else
								{
									item.items.values[j].m_displayRect.Y = item.m_displayRect.Y + (int) (c * listItemSize);
									item.items.values[j].m_displayRect.Height = (int) listItemSize;
									item.items.values[j].m_displayRect.X = item.m_displayRect.X;
									item.items.values[j].m_displayRect.Width = item.m_displayRect.Width;
								}
								++c;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The menu-wide background is drawn first and the current page's background over it.
	 */
	void drawBackground ()
	{
		drawBGImage(background, backgroundMode);
		if (m_page >= 0 && m_page < m_pages.size)
		{
			ASPage page = m_pages.values[m_page];
			drawBGImage(page.background, page.backgroundMode);
		}
	}

	void draw ()
	{
		if (m_page >= 0 && m_page < m_pages.size)
		{
			ASPage page = m_pages.values[m_page];
			for (int i = 0; i < page.items.size; ++i)
			{
				drawItem(page.items.values[i]);
			}
		}
	}

	/**
	 * Hides items whose feature the core reports unavailable; the result decides drawing, pointer
	 * hits and list slots, so changes here also move list layout.
	 */
	boolean isItemVisible (ASMenuItem item)
	{
		boolean ret = false;
		switch (item.type)
		{
		case VIBRATION:
			if (!m_core.hasVibration())
				return ret;
			break;
		case EXIT:
			if (!m_core.showExit())
				return ret;
			break;
		case UNLOCK:
			if (!m_core.isPayable())
				return ret;
			break;
		case LEADERBOARD:
			if (!m_core.canShowScore())
				return ret;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Draws one item, dimmed while it is the pressed one; for a LIST it draws only the children,
	 * at rectangles resize gave them.
	 */
	void drawItem (ASMenuItem item)
	{
		if (isItemVisible(item))
		{
			int index = item.currentImg;
			switch (item.type)
			{
			case VIBRATION:
				// Vibration shows image 1 when on and its currentImg (0 after load) when off.
				if (m_vibration)
					index = 1;
				break;
			case SOUND:
			case SOUND_FX:
				// SOUND and SOUND_FX share m_sound; if SOUND_FX has set it to 2, a SOUND item with
				// only two images shows its last one.
				index = Math.min(m_sound, item.images.size - 1);
				break;
			case LIST:
				for (int i = 0; i < item.items.size; ++i)
					drawItem(item.items.values[i]);
				return;
			default:
				break;
			}
			int x, y, w, h;
			x = item.m_displayRect.X;
			y = item.m_displayRect.Y;
			w = item.m_displayRect.Width;
			h = item.m_displayRect.Height;

			// ALPHA IF THIS ITEM IS PRESSED
			if (item.id == m_currentId)
				m_core.setAlpha(150);

			// FILL_WIDTH and FILL_HEIGHT items fill the rectangle that resize stretched for them.
			if (item.mode == ItemMode.CENTER_IMG)
			{
				m_core.drawCenterImage(item.images.values[index], x, y, w, h);
			}
			else if (item.mode == ItemMode.FILL || item.mode == ItemMode.FILL_WIDTH || item.mode == ItemMode.FILL_HEIGHT)
			{
				m_core.drawImage(item.images.values[index], x, y, w, h);
			}
			if (item.id == m_currentId)
				m_core.setAlpha(255);
		}
	}

	/**
	 * Skips a missing image or one narrower than 3 pixels; NONE and any other mode draw nothing.
	 */
	void drawBGImage (ASImage img, BackgroundMode mode)
	{
		if (img != null && img.getWidth() >= 3)
		{
			switch (mode)
			{
			case FIT:
				m_core.drawImage(img, 0, 0, m_width, m_height);
				break;
			case REPEAT:
			{
				int w = img.getWidth();
				int h = img.getHeight();

				// Tiles from the top-left at the image's own size, e.g. a 100-pixel image on a
				// 250-pixel screen is drawn at x = 0, 100 and 200, the last tile running past the
				// edge.
				for (int x = 0; x < m_width; x += w)
				{
					for (int y = 0; y < m_height; y += h)
					{
						m_core.drawImage(img, x, y, w, h);
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Matches page names case-insensitively and takes the first match; an unknown name logs an
	 * error and leaves the page unchanged.
	 */
	void setPage (String page)
	{
		for (int p = 0; p < m_pages.size; ++p)
		{
			if (m_pages.values[p].name.equalsIgnoreCase(page))
			{
				m_page = p;
				resize(m_width, m_height);
				m_core.pageChanged();
				return;
			}
		}
		ASCore.logE(TAG, "Error: Page '" + page + "' not found");
	}

	/**
	 * Clears the pressed id, then stops at the first top-level item that reports a hit, so earlier
	 * items in the page win where rectangles overlap.
	 */
	void mouseMove (int x, int y)
	{
		m_currentId = -1;
		if (m_page >= 0 && m_page < m_pages.size)
		{
			ASPage page = m_pages.values[m_page];
			for (int i = 0; i < page.items.size; ++i)
			{
				if (mouseMove(page.items.values[i], x, y))
					break;
			}
		}
	}

	/**
	 * Returns true on a hit and sets m_currentId; IMAGE items and hidden items never hit, and a
	 * LIST only passes the test to its children.
	 */
	boolean mouseMove (ASMenuItem item, int x, int y)
	{
		if (isItemVisible(item))
		{
			if (item.type == ItemType.LIST)
			{
				for (int i = 0; i < item.items.size; ++i)
				{
					if (mouseMove(item.items.values[i], x, y))
						return true;
				}
				return false;
			}
			else if (item.type != ItemType.IMAGE)
			{
				if (item.m_displayRect.Contains(x, y))
				{
					m_currentId = item.id;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Clears the pressed id before running the action, so a page change or other action begins
	 * with no item pressed.
	 */
	void mouseRelease ()
	{
		int id = m_currentId;
		m_currentId = -1;
		if (m_page >= 0 && m_page < m_pages.size)
		{
			if (id != -1)
			{
				ASPage page = m_pages.values[m_page];
				for (int i = 0; i < page.items.size; ++i)
				{
					mouseRelease(page.items.values[i], id);
				}
			}
		}
	}

	/**
	 * Searches the whole item tree for the matching id and runs the action of the item that holds
	 * it.
	 */
	void mouseRelease (ASMenuItem item, int id)
	{
		if (item.type != ItemType.IMAGE)
		{
			if (item.type == ItemType.LIST)
			{
				for (int i = 0; i < item.items.size; ++i)
				{
					mouseRelease(item.items.values[i], id);
				}
			}
			else
			{
				if (item.id == id)
				{
					switch (item.type)
					{
					case VIBRATION:
						m_vibration = !m_vibration;
						break;
					case SOUND:
						// SOUND cycles m_sound 0, 1, 0; SOUND_FX cycles 0, 1, 2, 0.
						++m_sound;
						if (m_sound > 1)
							m_sound = 0;
						break;
					case SOUND_FX:
						++m_sound;
						if (m_sound > 2)
							m_sound = 0;
						break;
					case EXIT:
						m_core.exit();
						break;
					case UNLOCK:
						m_core.pay();
						break;
					case LEADERBOARD:
						m_core.showScoreFromMenu();
						break;
					case BUTTON:
						m_core.buttonAction(item.action, item.actionString);
						break;
					case SET_PAGE:
						setPage(item.actionString);
						break;
					case MORE_GAMES:
						m_core.showMoreGames();
						break;
					case SHARE:
						m_core.shareGame();
						break;
					case HOMEPAGE:
						m_core.showProfile();
						break;
					default:
						break;
					}
				}
			}
		}
	}
}
