/*
 * Runs one match of a two-player line-drawing game on a fixed or random set of points. Players
 * take turns joining two points with a straight line that must not cross an earlier line or pass
 * over another point. A line that closes an empty triangle scores for its player, who then moves
 * again; otherwise the turn passes. sizeChanged lays out the screen, init(map, ...) sets up a
 * match, poll advances timers and the computer seat and then draws, and checkInput turns touches
 * into selections that finish commits. m_state picks the screen: 0 play, 1 the quit question, 2
 * the result, 3 the in-game menu. save and load store a running match in the core's settings.
 */
package com.games.TriAnglesLite;

import com.bririmex.core.ASColor;
import com.bririmex.core.ASCore;
import com.bririmex.core.ASImage;
import com.bririmex.core.ASPoint;
import com.bririmex.core.ASRectangle;

import java.util.ArrayList;

/**
 * Holds the board (points, lines, triangles), per-player counters, the layout rectangles and the
 * state machine for one match; all drawing and input go through the shared ASCore instance.
 */
public class Game {

	/**
	 * Length of one slide of the context menu; m_menuAnimation counts down from this by frameTime,
	 * so it uses the same time unit.
	 */
	static final int MENU_ANIMATIONS = 500;

	// map
	ASImage m_pointImg;
	/**
	 * Used both as the drawn point diameter and as the touch radius in isAtPoint; it is the screen
	 * width / 15, never below 5.
	 */
	int m_pointSize;
	int m_screenWidth, m_screenHeight;
	/**
	 * Every selection index, Line start/end, hint and saved line refers to a position in this
	 * list, so its order must not change during a match.
	 */
	ArrayList<Item> m_points = new ArrayList<Item>();
	ArrayList<Line> m_lines = new ArrayList<Line>();
	ArrayList<Triangle> m_triangles = new ArrayList<Triangle>();
	/**
	 * Triangles owned by each player; seat 0 is drawn white and seat 1 black.
	 */
	int[] m_player = new int[2];
	/**
	 * How many hints each player asked for; reported to the statistic and saved.
	 */
	int[] m_hints = new int[2];
	
	/**
	 * How many undos each player made; undo charges the human seat it hands the turn back to.
	 */
	int[] m_undos = new int[2];
	
	/**
	 * Map id for initPoints: 1 to 5 are fixed layouts, any other value makes a random board.
	 */
	int m_map;
	/**
	 * Number of points on a random board.
	 */
	int m_maxItems;
	/**
	 * Index of the first selected point, or -1 when nothing is selected.
	 */
	int m_activeStartIndex;
	/**
	 * Index of the candidate end point, or -1 while only a start (or nothing) is selected.
	 */
	int m_activeEndIndex;
	/**
	 * Result of checkConnection for the current candidate; draw colours it green when true and red
	 * when false.
	 */
	boolean m_isNewLineAccepted;
	/**
	 * Per seat, whether the computer plays it; input for that seat is ignored and poll moves for
	 * it.
	 */
	boolean[] m_isKiPlayer = new boolean[2];
	/**
	 * Current touch position; -1,-1 means no touch or that finish has just consumed it.
	 */
	ASPoint m_mousePoint;
	/**
	 * Last position seen while touching, still valid after release so the release handling can
	 * test where the finger was lifted.
	 */
	ASPoint m_lastMousePoint;
	/**
	 * Colour of the rubber-band line from the start point to the finger.
	 */
	ASColor m_activeColor;
	/**
	 * Colour used to mark the most recently drawn line.
	 */
	ASColor m_lastColor;
	int m_connectionSound;
	int m_vibrateTime;
	float m_scaling;

	// menu
	boolean m_isLeft;
	boolean m_isRight;
	/**
	 * Pressed flags of the undo and menu buttons shown in state 3.
	 */
	boolean m_isUndo;
	boolean m_isMenu;
	boolean m_mute;
	/**
	 * Kept even and at least 4 so the inner stroke of each line, drawn 2 narrower, is never
	 * thinner than 2.
	 */
	int m_penWidth;
	ASRectangle m_leftButton;
	ASRectangle m_rightButton;
	/**
	 * Height of the bottom bar; equals the button width chosen in sizeChanged.
	 */
	int m_barHeight;
	int m_buttonWidth;
	/**
	 * Extra vertical shift of the player bar while the context menu slides, running between 0 and
	 * 200.
	 */
	int m_playerOffset;
	/**
	 * The four context buttons; collapsed they all sit in the right-button slot, open they are
	 * spread across the bar. Slot 0 is back/hint, 1 undo, 2 menu, 3 close.
	 */
	ASRectangle[] m_contextButtons = new ASRectangle[4];
	/**
	 * Pressed flags of the context buttons, set on touch and acted on at release.
	 */
	boolean[] m_contextMenuButtons = new boolean[4];
	/**
	 * Whether the context menu is open; it flips only when an animation finishes.
	 */
	boolean m_showMenu;
	/**
	 * Remaining time of the running menu animation; 0 means no animation.
	 */
	int m_menuAnimation;
	int m_bottomSpace;
	
	// Ki
	int m_kiSleepTime;
	/**
	 * Time the computer has waited so far; reset after each move.
	 */
	int m_kiTime;
	/**
	 * Computer strength: 0 sometimes skips taking triangles, 1 always takes them, 2 also avoids
	 * moves that leave a triangle for the opponent.
	 */
	int m_kiLevel;
	
	// states
	boolean m_mouseUp;
	/**
	 * Set false to end the match; the owner reads it through running().
	 */
	boolean m_running;
	/**
	 * Seat to move, always 0 or 1.
	 */
	int m_activePlayer;
	/**
	 * Countdown that keeps a rejected (red) line visible before poll clears the selection.
	 */
	int m_resetEndTimer;
	/**
	 * Short window after a start point is first chosen during which tapping it again does not
	 * deselect it.
	 */
	int m_startSelectionTimer;

	// players
	ASImage m_whiteL, m_whiteN, m_whiteW, m_blackL, m_blackN, m_blackW;
	ASImage m_droidActiveImg, m_droidImg, m_droidBlackImg;

	// images
	ASImage m_buttonImg;
	ASImage m_buttonActiveImg;
	ASImage m_cancelImg;
	ASImage m_nextImg;
	ASImage m_replayImg;
	ASImage m_askImg;

	/**
	 * Digit images 0 to 9 used to draw the scores.
	 */
	ASImage[] m_numbers = new ASImage[10];
	/**
	 * On-screen width of one score digit, a quarter of the button width after sizeChanged.
	 */
	int m_countWidth;
	/**
	 * Factor from the digit image width to m_countWidth.
	 */
	float m_counterScale;
	/**
	 * Y of the score digits, placed so they are centred in the bottom bar.
	 */
	int m_counterStart;

	ASImage m_activeImg;
	ASImage m_hutImg;
	ASImage m_okImg;
	ASImage m_pointOkImg;
	ASImage m_pointErrorImg;
	ASImage m_pointHintImg;

	ASImage m_hintImg;
	ASImage m_undoTextImg;
	ASImage m_backImg;
	
	ASImage m_menuImg;
	ASImage m_menuTextImg;
	ASImage m_menuButtonActiveImg;
	ASImage m_menuButtonImg;
	
	/**
	 * Set when finish first sees a start point; paired with m_startSelectionTimer.
	 */
	boolean m_startSelected;

	boolean running() {
		return m_running;
	}

	/**
	 * Point index pair suggested by a hint, or -1,-1 when no hint is shown; cleared after the next
	 * committed line.
	 */
	ASPoint m_hint;

	// animation
	ASRectangle m_playerPos1;
	ASRectangle m_playerPos2;

	/**
	 * 0 play, 1 quit question, 2 result, 3 in-game menu.
	 */
	int m_state;
	/**
	 * State reported to tracking last; -1 forces a report on the next draw.
	 */
	int m_lastState = -1;

	/**
	 * Supplies the rectangles of the two buttons of the in-game menu.
	 */
	App m_menu;
	ASCore m_context;
	Statistic m_statistic;
	/**
	 * Alpha of the dark fill behind the bottom bar during play.
	 */
	int m_bottomAlpha;

	/**
	 * Binds the game to the shared core; init() and sizeChanged must run before a match is started
	 * with init(map, ...).
	 */
	Game(App menu) {
		m_menu = menu;
		m_context = ASCore.core;
		m_statistic = new Statistic(m_context);
		
	}

	/**
	 * Loads every image and the sound and sets defaults. It must run before sizeChanged, which
	 * reads m_numbers[0]. m_pointSize here uses m_screenWidth as it stands, so it falls back to 5
	 * when no size has been set yet; sizeChanged recomputes it.
	 */
	void init() {

		// parameter
		m_barHeight = 70;
		m_vibrateTime = 0;
		m_showMenu = false;
		m_maxItems = 20;
		m_activeStartIndex = -1;
		m_activeEndIndex = -1;
		m_isNewLineAccepted = false;
		m_kiSleepTime = 600;
		m_kiLevel = 2;
		m_bottomSpace = 10;
		m_bottomAlpha = 0;
		m_penWidth = 4;

		// images
		m_pointImg = m_context.loadImage("point");
		m_pointOkImg = m_context.loadImage("button_bottom_6");
		m_pointErrorImg = m_context.loadImage("button_bottom_4");
		m_pointHintImg = m_context.loadImage("button_bottom_active_5");

		m_blackL = m_context.loadImage("black_l");
		m_blackN = m_context.loadImage("black_n");
		m_blackW = m_context.loadImage("black_w");
		m_whiteL = m_context.loadImage("white_l");
		m_whiteN = m_context.loadImage("white_n");
		m_whiteW = m_context.loadImage("white_w");

		m_hintImg = m_context.loadImage("hint");
		
		m_menuImg = m_context.loadImage("menu");
		m_backImg = m_context.loadImage("back");
		m_nextImg = m_context.loadImage("next");
		m_okImg = m_context.loadImage("ok");
		m_cancelImg = m_context.loadImage("cancel");
		m_replayImg = m_context.loadImage("replay");
		m_askImg = m_context.loadImage("ask");
		m_buttonImg = m_context.loadImage("button_bottom");
		m_buttonActiveImg = m_context.loadImage("button_bottom_active");
		m_buttonWidth = m_buttonImg.getWidth();
		m_menuButtonImg = m_context.loadImage("button");
		m_menuButtonActiveImg = m_context.loadImage("button_active");
		m_menuTextImg = m_context.loadImage("menu_text");
		m_undoTextImg = m_context.loadImage("undo_icon");
		m_isLeft = false;
		m_isRight = false;

		m_numbers[0] = m_context.loadImage("n0");
		m_numbers[1] = m_context.loadImage("n1");
		m_numbers[2] = m_context.loadImage("n2");
		m_numbers[3] = m_context.loadImage("n3");
		m_numbers[4] = m_context.loadImage("n4");
		m_numbers[5] = m_context.loadImage("n5");
		m_numbers[6] = m_context.loadImage("n6");
		m_numbers[7] = m_context.loadImage("n7");
		m_numbers[8] = m_context.loadImage("n8");
		m_numbers[9] = m_context.loadImage("n9");

		m_countWidth = m_numbers[0].getWidth();
		m_activeImg = m_context.loadImage("active");
		m_hutImg = m_context.loadImage("hut");
		m_droidImg = m_context.loadImage("droid");
		m_droidBlackImg = m_context.loadImage("droid_black");
		m_droidActiveImg = m_context.loadImage("droid_active");
		m_pointSize = (int) (m_screenWidth / 15.0);
		if (m_pointSize < 5)
			m_pointSize = 5;

		m_connectionSound = m_context.loadSound("connection");

		// Statistic gets its own setup once, together with the game's resources.
		m_statistic.init();
		m_running = false;
	}

	/**
	 * Derives all sizes from the screen. Example with width 720: point size 720/15 = 48, pen 48/5
	 * = 9 (truncated), made even as 8; button width 720/5 = 144 (capped at 256), so the bar is 144
	 * high and m_bottomSpace is (720 - 720)/3 = 0. The button width comes from
	 * m_context.screenWidth(), not from the width argument.
	 */
	void sizeChanged(int width, int height) {
		m_screenWidth = width;
		m_screenHeight = height;

		m_scaling = 1;

		// Ensure minimal point size.
		m_pointSize = (int) (m_screenWidth / 15.0);
		if (m_pointSize < 5)
			m_pointSize = 5;

		// Ensure even and minimal pen width.
		m_penWidth = (int) (m_pointSize / 5.0);
		if (m_penWidth % 2 != 0)
			m_penWidth--;

		if (m_penWidth < 4)
			m_penWidth = 4;

		int buttonWidth = m_context.screenWidth() / 5;
		if (buttonWidth > 256)
			buttonWidth = 256;
		m_barHeight = buttonWidth;
		m_bottomSpace = (m_context.screenWidth() - buttonWidth * 5) / 3;
		m_leftButton = new ASRectangle(0, m_screenHeight - buttonWidth,
				buttonWidth, buttonWidth);
		m_rightButton = new ASRectangle(m_screenWidth - buttonWidth,
				m_screenHeight - buttonWidth, buttonWidth,
				buttonWidth);
		// All four context buttons start in the right-button slot; later code only moves their X.
		m_contextButtons[0] = new ASRectangle(m_rightButton);
		m_contextButtons[1] = new ASRectangle(m_rightButton);
		m_contextButtons[2] = new ASRectangle(m_rightButton);
		m_contextButtons[3] = new ASRectangle(m_rightButton);
		int size = buttonWidth;
		// Continuing the example, each digit is 144/4 = 36 wide.
		m_countWidth = size / 4;
		m_counterScale = (float) m_countWidth
				/ (float) m_numbers[0].getWidth();
		// Centres the scaled digit height on the bar's middle line.
		m_counterStart = (int) (m_screenHeight - buttonWidth / 2 - (float) (m_numbers[0]
				.getHeight() * m_counterScale / 2.0));
		// With width 720 and size 144, player 1 sits at X 144 and player 2 at X 432, leaving 288
		// to 432 free for the two scores.
		m_playerPos1 = new ASRectangle((int) (m_screenWidth / 2 - size * 1.5),
				m_screenHeight - buttonWidth, size, size);
		m_playerPos2 = new ASRectangle((int) (m_screenWidth / 2 + size * 0.5),
				m_screenHeight - buttonWidth, size, size);
	}

	/**
	 * Starts a new game on the given map. sizeChanged must have run first, because resetMenu and
	 * stretchPoints use the button rectangles.
	 */
	void init(int map, boolean firstKi, boolean secondKi, int kiLevel,
			int vibrateTime, boolean mute) {

		// Lines and triangles are cleared before new points are built so no old line refers to a
		// new point index.
		m_lines.clear();
		m_triangles.clear();
		initPoints(map);
		m_activeStartIndex = -1;
		m_activeEndIndex = -1;
		m_startSelected = false;

		// init vars
		m_activePlayer = 0;
		m_running = true;

		m_player[0] = 0;
		m_player[1] = 0;
		
		m_isKiPlayer[0] = firstKi;
		m_isKiPlayer[1] = secondKi;
		
		m_hints[0] = 0;
		m_hints[1] = 0;
		
		m_undos[0] = 0;
		m_undos[1] = 0;
		
		
		m_kiTime = 0;
		// No hint is pending at the start of a match.
		m_hint = new ASPoint(-1, -1);
		m_state = 0;
		m_kiLevel = kiLevel;
		m_vibrateTime = vibrateTime;
		m_mute = mute;
		m_map = map;
		m_resetEndTimer = 0;
		m_mousePoint = new ASPoint(-1, -1);
		m_lastMousePoint = new ASPoint(-1, -1);
		m_isLeft = false;
		m_isRight = false;
		m_mouseUp = false;

		for (int i = 0; i < 4; i++)
			m_contextMenuButtons[i] = false;

		// Collapses the context menu and puts the player bar back at offset 0.
		resetMenu();

		// With m_lastState at -1, the next draw reports the game screen to tracking.
		m_lastState = -1;
		m_state = 0;
	}

	/**
	 * Builds the tracking name from the two seat types and the map; a human against the computer
	 * on map 3 gives "Game_player_vs_ki_diamond". Any map id outside 1 to 5 is reported as random,
	 * matching initPoints.
	 */
	void setGameScreen() {

		String screen = "Game";

		if (m_isKiPlayer[0])
			screen += "_ki";
		else
			screen += "_player";

		if (m_isKiPlayer[1])
			screen += "_vs_ki_";
		else
			screen += "_vs_player_";

		switch (m_map) {
		case 1:
			screen += "grid";
			break;
		case 2:
			screen += "grid_large";
			break;
		case 3:
			screen += "diamond";
			break;
		case 4:
			screen += "house";
			break;
		case 5:
			screen += "grid_small";
			break;

		default:
			screen += "random";
			break;
		}

		m_context.setCustomTrackScreen(screen);
	}

	/**
	 * Starts a new match with the same seats, map, level and feedback settings as the last one.
	 */
	void replay() {
		setGameScreen();
		init(m_map, m_isKiPlayer[0], m_isKiPlayer[1], m_kiLevel, m_vibrateTime,
				m_mute);
	}

	/**
	 * Per-frame step: advance the menu animation and both countdowns, let the computer move if it
	 * is its turn, then draw.
	 */
	void poll() {

		// countdowns
		contextMenuAnimation();

		// Clamped at 0 because finish only allows deselection when this is exactly 0.
		if (m_startSelectionTimer > 0) {
			m_startSelectionTimer -= m_context.frameTime();
			if (m_startSelectionTimer < 0)
				m_startSelectionTimer = 0;
		}

		// When the countdown runs out, a rejected selection is dropped so the red line disappears;
		// an accepted one is left for finish.
		if (m_resetEndTimer > 0) {
			m_resetEndTimer -= m_context.frameTime();
			if (m_resetEndTimer <= 0) {
				m_resetEndTimer = 0;
				if (!m_isNewLineAccepted) {
					m_activeEndIndex = -1;
					m_activeStartIndex = -1;
				}

			}
		}

		// ki
		if (m_isKiPlayer[m_activePlayer] && m_state == 0) {
			if (m_kiTime < m_kiSleepTime) {
				m_kiTime += m_context.frameTime();
			} else {

				ASPoint line = playKi();

				// playKi returns -1 in x only when no legal line exists at all, which ends the
				// match in the result state.
				if (line.x != -1) {
					// Feeds the chosen pair through the same path as a human line: it is marked
					// accepted and finish commits it.
					m_activeEndIndex = line.x;
					m_activeStartIndex = line.y;
					m_isNewLineAccepted = true;
					connectionFeedback();
					finish();
				} else {
					m_state = 2;
				}
				// Restarts the wait so the next computer move is delayed again.
				m_kiTime = 0;
			}
		}

		draw();
	}

	/**
	 * The back key opens the quit question.
	 */
	void backPressed() {
		m_state = 1;
	}

	/**
	 * Paints back to front: triangles, lines, points, hint, current selection, player bar, the
	 * dimming overlay for non-play states, then the context menu and bottom buttons on top.
	 */
	void draw() {

		int time = m_context.frameTime();

		int i = 0;

		// draw triangles
		for (i = 0; i < m_triangles.size(); i++) {
			Triangle tri = m_triangles.get(i);
			// Each triangle gets the frame time before its alpha is read.
			tri.poll(time);

			if (tri.Player() == 0)
				m_context.setColor(255, 255, 255, tri.Alpha());
			else
				m_context.setColor(0, 0, 0, tri.Alpha());

			m_context.fillTriangle(tri.P1().X, tri.P1().Y, tri.P2().X,
					tri.P2().Y, tri.P3().X, tri.P3().Y);
		}

		// draw lines
		m_context.setColor(255, 255, 255);

		// Stops before the last line, which is drawn afterwards in m_lastColor so the latest move
		// stands out. Each line is a dark stroke at full pen width with a lighter stroke 2
		// narrower on top.
		for (i = 0; i < m_lines.size() - 1; i++) {
			Line NextLine = m_lines.get(i);
			m_context.setPenWidth(m_penWidth);
			m_context.setColor(50, 50, 50);
			m_context.drawLine(NextLine.P1().x, NextLine.P1().y,
					NextLine.P2().x, NextLine.P2().y);
			m_context.setPenWidth(m_penWidth - 2);
			m_context.setColor(210, 210, 210);
			m_context.drawLine(NextLine.P1().x, NextLine.P1().y,
					NextLine.P2().x, NextLine.P2().y);
		}

		if (m_lines.size() > 0) {
			i = m_lines.size() - 1;
			Line NextLine = m_lines.get(i);
			m_context.setPenWidth(m_penWidth);
			m_context.setColor(50, 50, 50);

			m_context.drawLine(NextLine.P1().x, NextLine.P1().y,
					NextLine.P2().x, NextLine.P2().y);

			m_context.setPenWidth(m_penWidth - 2);
			m_context.setColor(m_lastColor);
			m_context.drawLine(NextLine.P1().x, NextLine.P1().y,
					NextLine.P2().x, NextLine.P2().y);
		}

		// draw points

		m_context.setPenWidth(m_penWidth);
		m_context.resetColor();

		for (i = 0; i < m_points.size(); i++)
			m_context.drawImage(m_pointImg,
					m_points.get(i).X - m_pointSize / 2, m_points.get(i).Y
							- m_pointSize / 2, m_pointSize, m_pointSize);

		// A hint marks both end points of the suggested line.
		if (m_hint.x != -1) {
			m_context.drawImage(m_pointHintImg,
					m_points.get(m_hint.x).X - m_pointSize / 2,
					m_points.get(m_hint.x).Y - m_pointSize / 2, m_pointSize,
					m_pointSize);
			m_context.drawImage(m_pointHintImg,
					m_points.get(m_hint.y).X - m_pointSize / 2,
					m_points.get(m_hint.y).Y - m_pointSize / 2, m_pointSize,
					m_pointSize);
		}

		// With a distinct end point the candidate line is drawn green if accepted and red if not,
		// with matching end markers; with only a start, a line follows the finger.
		if (m_activeStartIndex != -1) {
			if (m_activeEndIndex != -1
					&& m_activeStartIndex != m_activeEndIndex) {

				if (m_activeStartIndex != m_activeEndIndex) {
					if (!m_isNewLineAccepted)
						m_context.setColor(255, 0, 0);
					else
						m_context.setColor(0, 255, 0);

					m_context.drawLine(m_points.get(m_activeStartIndex).X,
							m_points.get(m_activeStartIndex).Y,
							m_points.get(m_activeEndIndex).X,
							m_points.get(m_activeEndIndex).Y);

					m_context.resetColor();

					ASImage pointImg = m_pointOkImg;

					if (!m_isNewLineAccepted)
						pointImg = m_pointErrorImg;

					m_context.drawImage(pointImg,
							m_points.get(m_activeEndIndex).X - m_pointSize / 2,
							m_points.get(m_activeEndIndex).Y - m_pointSize / 2,
							m_pointSize, m_pointSize);

					m_context.drawImage(pointImg,
							m_points.get(m_activeStartIndex).X - m_pointSize
									/ 2,
							m_points.get(m_activeStartIndex).Y - m_pointSize
									/ 2, m_pointSize, m_pointSize);

				}
			} else {

				m_context.setColor(m_activeColor);

				ASImage img = m_pointOkImg;

				// m_mousePoint is -1 after release, so the rubber-band line shows only while
				// touching.
				if (m_mousePoint.x != -1 && m_state == 0)
					m_context.drawLine(m_points.get(m_activeStartIndex).X,
							m_points.get(m_activeStartIndex).Y, m_mousePoint.x,
							m_mousePoint.y);

				m_context.resetColor();

				m_context.drawImage(img,
						m_points.get(m_activeStartIndex).X - m_pointSize / 2,
						m_points.get(m_activeStartIndex).Y - m_pointSize / 2,
						m_pointSize, m_pointSize);
			}
		}

		m_context.resetColor();

		drawPlayer();

		// menu
		if (m_state > 0) {
			m_context.setColor(0, 0, 0, 180);
			m_context.fillRect(-1, -1, m_screenWidth + 2, m_screenHeight + 2);
			m_context.resetColor();

			if (m_state == 2)
				m_statistic.draw();
			else if (m_state == 1)
				m_context.drawCenterImage(m_askImg, new ASRectangle(m_barHeight
						/ 2, m_barHeight / 2, m_screenWidth - m_barHeight,
						m_screenHeight - m_barHeight * 2));
			else
				drawMenu();
		}

		// Tracking is told about each state change once, not every frame.
		if (m_state != m_lastState) {
			m_lastState = m_state;

			if (m_state == 1)
				m_context.setTrackScreen(ASCore.SCREEN_PAUSE);
			else if (m_state == 2)
				m_context.setTrackScreen(ASCore.SCREEN_FINISH);
			else {
				setGameScreen();
			}
		}

		m_context.resetColor();

		// Buttons come last so they stay above the overlay.
		drawContextMenu();
		drawButton();

	}

	/**
	 * During play shows only button 0 (back image) while collapsed; while open or sliding shows
	 * all four, with button 0 showing the hint image instead.
	 */
	void drawContextMenu() {
		if (m_state == 0) {
			m_context.resetColor();
			int max = 0;

			if (m_showMenu || m_menuAnimation > 0)
				max = 3;

			for (int i = 0; i <= max; i++) {
				if (m_contextMenuButtons[i])
					m_context.drawCenterImage(m_buttonActiveImg,
							m_contextButtons[i]);
				else
					m_context.drawCenterImage(m_buttonImg, m_contextButtons[i]);

				switch (i) {
				case 1:
					m_context
							.drawCenterImage(m_undoTextImg, m_contextButtons[i]);
					break;
				case 2:
					m_context.drawCenterImage(m_menuImg, m_contextButtons[i]);
					break;
				case 3:
					m_context.drawCenterImage(m_nextImg, m_contextButtons[i]);
					break;

				default:
					if (m_showMenu || m_menuAnimation > 0)
						m_context.drawCenterImage(m_hintImg,
								m_contextButtons[i]);
					else
						m_context.drawCenterImage(m_backImg,
								m_contextButtons[i]);
					break;
				}
			}
		}
	}

	/**
	 * In overlay states the left button shows ok in state 1 and replay otherwise, the right button
	 * cancel in state 1 and menu otherwise; the active image marks a pressed button.
	 */
	void drawButton() {
		if (m_state != 0) {

			if (!m_isLeft)
				m_context.drawCenterImage(m_buttonImg, m_leftButton);
			else
				m_context.drawCenterImage(m_buttonActiveImg, m_leftButton);

			if (m_state == 1)
				m_context.drawCenterImage(m_okImg, m_leftButton);
			else
				m_context.drawCenterImage(m_replayImg, m_leftButton);

			if (!m_isRight)
				m_context.drawCenterImage(m_buttonImg, m_rightButton);
			else
				m_context.drawCenterImage(m_buttonActiveImg, m_rightButton);

			if (m_state == 1)
				m_context.drawCenterImage(m_cancelImg, m_rightButton);
			else
				m_context.drawCenterImage(m_menuImg, m_rightButton);
		}
	}

	/**
	 * Draws the player bar with scores and a marker over the human to move. The bar is hidden
	 * while the menu is fully open, because the context buttons then fill that row.
	 */
	void drawPlayer() {
		

		if (m_state==0)
		{
			m_context.setColor(0,  0,  0,  m_bottomAlpha);			
			int h=m_screenHeight-m_barHeight;
			m_context.fillRect(0,  h,  m_screenWidth,  m_screenHeight-h);
		}
		
		m_context.resetColor();

		if (m_showMenu && m_menuAnimation == 0)
			return;

		// Positions are shifted by the menu offset only for this draw and shifted back at the end;
		// the early return above comes before the shift so the two stay balanced.
		m_playerPos2.Y += m_playerOffset;
		m_playerPos1.Y += m_playerOffset;
		m_counterStart += m_playerOffset;

		ASImage black = m_blackN;
		ASImage white = m_whiteN;

		// The leader gets the W image, the trailer the L image, and a tie keeps N for both.
		if (m_player[0] < m_player[1]) {
			white = m_whiteL;
			black = m_blackW;
		} else if (m_player[0] > m_player[1]) {
			white = m_whiteW;
			black = m_blackL;
		}

		int hutX = 0;
		int hutS = m_barHeight / 3;
		int hutY = 0;

		// A human to move gets the active ring and the marker centred over its slot; a computer
		// seat gets the droid ring and a hutY of -100 instead of a spot in the bar.
		if (m_activePlayer == 0) {
			if (!m_isKiPlayer[m_activePlayer]) {
				m_context.drawCenterImage(m_activeImg, m_playerPos1);
				hutX = m_playerPos1.X + m_playerPos1.Width / 2 - hutS / 2;
				hutY = m_screenHeight - m_barHeight + hutS / 2;
			} else {
				m_context.drawCenterImage(m_droidActiveImg, m_playerPos1);

				hutX = m_playerPos1.X + m_playerPos1.Width / 2 - hutS / 3;
				hutY = -100;
			}
		} else {
			if (!m_isKiPlayer[m_activePlayer]) {
				m_context.drawCenterImage(m_activeImg, m_playerPos2);
				hutX = m_playerPos2.X + m_playerPos2.Width / 2 - hutS / 2;
				hutY = m_screenHeight - m_barHeight + hutS / 2;
			} else {
				m_context.drawCenterImage(m_droidActiveImg, m_playerPos2);
				hutX = m_playerPos2.X + m_playerPos2.Width / 2 - hutS / 3;
				hutY = -100;
			}

		}

		if (!m_isKiPlayer[0] && !m_isKiPlayer[1]) {
			m_context.drawCenterImage(white, m_playerPos1);
			m_context.drawCenterImage(black, m_playerPos2);
		} else {
			if (!m_isKiPlayer[0])
				m_context.drawCenterImage(white, m_playerPos1);
			else
				m_context.drawCenterImage(m_droidImg, m_playerPos1);

			if (m_isKiPlayer[1])
				m_context.drawCenterImage(m_droidBlackImg, m_playerPos2);
			else
				m_context.drawCenterImage(black, m_playerPos2);

		}

		m_context.drawCenterImage(m_hutImg, new ASRectangle(hutX,
				m_playerOffset + hutY - hutS / 2, hutS, hutS));

		ASImage ones;
		ASImage digit;

		// Player 1's score starts half a digit left of the right edge of its slot; a score of 13
		// draws the 1 there and the 3 one digit width further right.
		int start = m_playerPos1.X + m_playerPos1.Width - m_countWidth
				/ 2;

		if (m_player[0] > 9) {
			digit = m_numbers[m_player[0] / 10];
			ones = m_numbers[m_player[0] % 10];
			m_context.drawImage(digit, start, m_counterStart,
					(int) (digit.getWidth() * m_counterScale),
					(int) (digit.getHeight() * m_counterScale));
			m_context.drawImage(ones, start + m_countWidth, m_counterStart,
					(int) (ones.getWidth() * m_counterScale),
					(int) (ones.getHeight() * m_counterScale));

		} else {
			ones = m_numbers[m_player[0] % 10];
			m_context.drawImage(ones, start, m_counterStart,
					(int) (ones.getWidth() * m_counterScale),
					(int) (ones.getHeight() * m_counterScale));

		}

		// Player 2's digits are placed to the left of its slot: the tens 1.5 digit widths left,
		// the ones 0.5 left.
		if (m_player[1] > 9) {
			digit = m_numbers[m_player[1] / 10];

			m_context.drawImage(digit,
					(int) (m_playerPos2.X - m_countWidth * 1.5), m_counterStart,
					(int) (digit.getWidth() * m_counterScale),
					(int) (digit.getHeight() * m_counterScale));

		}

		digit = m_numbers[m_player[1] % 10];
		m_context.drawImage(digit, (int) (m_playerPos2.X - m_countWidth * 0.5),
				m_counterStart, (int) (digit.getWidth() * m_counterScale),
				(int) (digit.getHeight() * m_counterScale));

		// Undoes the temporary shift applied above.
		m_playerPos2.Y -= m_playerOffset;
		m_playerPos1.Y -= m_playerOffset;
		m_counterStart -= m_playerOffset;
	}
	
	

	/**
	 * Draws the two in-game menu buttons from App's rectangles, active when pressed, with their
	 * icons centred at natural size by the local drawCenterImage.
	 */
	void drawMenu() {
		if (!m_isUndo)
			m_context.drawImage(m_menuButtonImg, m_menu.menuButton(0).X,
					m_menu.menuButton(0).Y);
		else
			m_context.drawImage(m_menuButtonActiveImg, m_menu.menuButton(0).X,
					m_menu.menuButton(0).Y);
		
		drawCenterImage(m_undoTextImg,m_menu.menuButton(0));

		if (!m_isMenu)
			m_context.drawImage(m_menuButtonImg, m_menu.menuButton(1).X,
					m_menu.menuButton(1).Y);
		else
			m_context.drawImage(m_menuButtonActiveImg, m_menu.menuButton(1).X,
					m_menu.menuButton(1).Y);
		
		drawCenterImage(m_menuTextImg,m_menu.menuButton(1));
	
	}
	
	/**
	 * Collapses the context menu at once: every button back to the right slot, menu closed, no bar
	 * offset.
	 */
	void resetMenu() {
		m_contextButtons[0].X = m_rightButton.X;
		m_contextButtons[1].X = m_rightButton.X;
		m_contextButtons[2].X = m_rightButton.X;
		m_contextButtons[3].X = m_rightButton.X;
		m_showMenu = false;
		m_menuAnimation = 0;
		m_playerOffset = 0;
	}
	
	/**
	 * Slides the context menu. While opening, ani falls from 1 to 0 so buttons move from the right
	 * toward their spread slots and the bar drops by up to 200; closing runs the same path
	 * backwards. Example width 720, button 144: step 192; button 2 goes from 864 to 384, halfway
	 * at 624. On finishing, showMenu flips and the buttons snap to their end positions.
	 */
	void contextMenuAnimation() {
		if (m_menuAnimation != 0) {
			m_menuAnimation -= m_context.frameTime();
			// Compares with 1 rather than 0 because frameTime can overshoot and leave a small or
			// negative remainder.
			if (m_menuAnimation <= 1) {
				m_menuAnimation = 0;
				m_showMenu = !m_showMenu;
				if (!m_showMenu)
					resetMenu();
				else {
					int step = (m_screenWidth - m_rightButton.Width) / 3;
					for (int i = 0; i < 4; i++) {
						m_contextButtons[i].X = i * step;
					}
				}
			} else {
				double ani;

				if (!m_showMenu)
					ani = m_menuAnimation;
				else
					ani = MENU_ANIMATIONS - m_menuAnimation;

				ani /= MENU_ANIMATIONS;
				m_playerOffset = 200 - (int) (200.0 * ani);

				int step = (m_screenWidth - m_rightButton.Width) / 3;
				for (int i = 0; i < 4; i++) {

					double min = i * step;
					double max = m_screenWidth - m_rightButton.Width + m_rightButton.Width * i;
					double delta = (max - min);

					double offset = delta * ani;
					m_contextButtons[i].X = (int) (min + offset);
					m_contextButtons[i].X += 0;
				}
			}
		}
	}

	/**
	 * Sound plays unless muted; vibration is given only when a human is to move.
	 */
	void connectionFeedback() {
		if (!m_mute)
			m_context.playSound(m_connectionSound);
		if (!m_isKiPlayer[m_activePlayer])
			m_context.vibrate(m_vibrateTime);
	}

	/**
	 * Reads touch 0; positive coordinates mean the finger is down, anything else is handled as a
	 * release. Presses only set flags and the selection; actions happen on release, so an action
	 * runs once per release seen.
	 */
	void checkInput() {

		m_mousePoint.x = m_context.inputPositionX(0);
		m_mousePoint.y = m_context.inputPositionY(0);

		if (m_mousePoint.x > 0 && m_mousePoint.y > 0) {
			m_lastMousePoint = new ASPoint(m_mousePoint.x,
					m_mousePoint.y);
			m_mouseUp = true;

			// During play with no animation, press flags follow the finger over the visible
			// context buttons; in other cases the left and right buttons are tested.
			if (m_state == 0 && m_menuAnimation == 0) {
				int max = 0;
				if (m_showMenu)
					max = 3;

				for (int i = 0; i <= max; i++)
					m_contextMenuButtons[i] = m_contextButtons[i].Contains(
							m_mousePoint.x, m_mousePoint.y);

			} else {
				m_isLeft = false;
				m_isRight = false;
				// A hit on a bottom button clears the touch point and returns, so that touch
				// cannot also select a board point.
				if (m_leftButton.Contains(m_mousePoint.x, m_mousePoint.y)) {
					m_isLeft = true;
					m_mousePoint.x = -1;
					m_mousePoint.y = -1;
					return;
				}

				if (m_rightButton.Contains(m_mousePoint.x, m_mousePoint.y)) {
					m_isRight = true;
					m_mousePoint.x = -1;
					m_mousePoint.y = -1;
					return;
				}

			}

			// Only a human on move can select points. The first point within reach becomes the
			// start; while a start is held, the point under the finger becomes the candidate end.
			if (m_state == 0 && !m_isKiPlayer[m_activePlayer]) {
				int activeEndIndex = -1;

				// find active point
				for (int i = 0; i < m_points.size(); i++) {
					if (isAtPoint(m_mousePoint.x, m_mousePoint.y,
							m_points.get(i).X, m_points.get(i).Y)) {
						if (m_activeStartIndex == -1) {
							m_activeStartIndex = i;
							connectionFeedback();
						} else
							activeEndIndex = i;
						break;
					}
				}

				// Recheck only when the candidate changes. Moving off all points clears it;
				// landing on the start itself gives a rejected candidate with no feedback.
				if (activeEndIndex != m_activeEndIndex) {
					m_activeEndIndex = activeEndIndex;
					m_isNewLineAccepted = true;
					m_resetEndTimer = 0;
					if (m_activeEndIndex != -1) {
						m_isNewLineAccepted = checkConnection(
								m_activeStartIndex, m_activeEndIndex);
						if (m_activeEndIndex != m_activeStartIndex)
							connectionFeedback();
					} else
						return;
				}

				return;

			} else if (m_state == 3) {

				m_isMenu = false;
				m_isUndo = false;

				if (m_menu.menuButton(0).Contains(m_mousePoint.x,
						m_mousePoint.y))
					m_isUndo = true;
				else if (m_menu.menuButton(1).Contains(m_mousePoint.x,
						m_mousePoint.y)) {
					m_isMenu = true;
				}

			}

		} else {
			// Release handling. The default branch covers play (state 0).
			switch (m_state) {
			default:

				for (int i = 0; i <= 3; i++) {
					if (m_contextMenuButtons[i]) {
						
						// Button 1 undoes and closes the menu; 2 asks whether to quit; 3 just
						// closes. Button 0 opens a closed menu, or in an open menu gives one hint
						// to a human with none pending, counts it and closes the menu.
						switch (i) {
								case 1:
									undo();
									m_menuAnimation=MENU_ANIMATIONS;
									break;
								case 2:
									m_state = 1;
									resetMenu();
									break;

								case 3:
									m_menuAnimation=MENU_ANIMATIONS;
									break;
								default:
									if (!m_showMenu)
										m_menuAnimation=MENU_ANIMATIONS;
									else {
									
										if (!m_isKiPlayer[m_activePlayer]&&m_hint.x==-1) {
											m_hint = playKi();
											m_hints[m_activePlayer]++;
											m_menuAnimation=MENU_ANIMATIONS;
										}
									}
									break;
								}
					}
					m_contextMenuButtons[i] = false;
				}

				// Lifting the finger above the bar while the menu is open closes it.
				if (m_lastMousePoint.y<(m_screenHeight-m_barHeight)&&m_showMenu && m_menuAnimation == 0) {
					m_menuAnimation = MENU_ANIMATIONS;
				}

				finish();

				if (m_mouseUp) {
					m_mouseUp = false;
				}

				// A start point stays selected only if the finger was lifted on it, so a tap
				// selects a start and a drag that ends off any point cancels it.
				if (m_activeStartIndex != -1 && m_activeEndIndex == -1 && m_lastMousePoint.x > 0
						&& m_lastMousePoint.y > 0) {
					if (!isAtPoint(m_lastMousePoint.x, m_lastMousePoint.y,
							m_points.get(m_activeStartIndex).X,
							m_points.get(m_activeStartIndex).Y)) {
						m_activeStartIndex = -1;
					}
				}
				break;
			// Result screen: right ends the match, left starts a new one with the same settings.
			case 2:
				if (m_isRight) {
					m_running = false;
				}
				if (m_isLeft) {
					replay();
				}

				break;

			// In-game menu: left returns to play, menu goes to the quit question, undo takes back
			// moves and returns to play.
			case 3:
				if (m_isLeft)
					m_state = 0;
				else if (m_isMenu)
					m_state = 1;
				else if (m_isUndo) {
					undo();
					m_state = 0;
				}
				
				m_isMenu = false;
				m_isUndo= false;

				break;

			// Quit question: left ends the match and shows an ad, right returns to play.
			case 1:
				if (m_isLeft) {
					m_running = false;
					m_context.showFullscreenAd();
				}

				if (m_isRight)
					m_state = 0;
				break;

			}

			// Button flags are cleared after each release so an action cannot repeat.
			m_isLeft = false;
			m_isRight = false;

		}
	}

	/**
	 * Compares squared distances to avoid a square root; the reach equals the full point size,
	 * twice the drawn radius. With size 48, a touch 30 right and 30 down gives 1800 < 2304, a hit.
	 */
	boolean isAtPoint(int x, int y, int x1, int y1) {
		double maxDistance = m_pointSize;
		maxDistance *= maxDistance;
		x -= x1;
		y -= y1;
		double distance = x * x + y * y;
		return distance < maxDistance;
	}

	/**
	 * Centres the image at its own size inside the rectangle.
	 */
	void drawCenterImage(ASImage image, ASRectangle rect) {
		m_context.drawImage(image,
				rect.X + rect.Width / 2 - image.getWidth() / 2, rect.Y
						+ rect.Height / 2 - image.getHeight() / 2);
	}

	/**
	 * Commits or clears the current selection. Tapping the start point again deselects it, except
	 * within the short window after it was first chosen, when only the end is dropped. A rejected
	 * line starts the 500 countdown that poll uses to clear it. An accepted line is stored and its
	 * triangles counted; if none was formed the turn passes, otherwise the same player moves
	 * again.
	 */
	void finish() {

		m_mousePoint.x = -1;
		m_mousePoint.y = -1;

		if (!m_startSelected && m_activeStartIndex != -1) {
			m_startSelectionTimer = 10;
			m_startSelected = true;
		} else if (m_activeStartIndex == m_activeEndIndex
				&& m_startSelectionTimer == 0) {
			m_activeEndIndex = -1;
			m_activeStartIndex = -1;
			m_startSelected = false;
			return;
		}

		if (m_activeStartIndex == m_activeEndIndex)
			m_activeEndIndex = -1;

		if (m_activeEndIndex != -1 && m_activeStartIndex != -1
				&& !m_isNewLineAccepted && m_resetEndTimer == 0) {
			m_resetEndTimer=500;
		} else if (m_activeEndIndex != -1 && m_activeStartIndex != -1
				&& m_isNewLineAccepted) {

			// Indices can come from saved settings through load, so they are checked against the
			// point list first.
			if (m_activeEndIndex < m_points.size()
					&& m_activeStartIndex < m_points.size()) {
				m_points.get(m_activeStartIndex).connectTo(m_activeEndIndex);
				m_points.get(m_activeEndIndex).connectTo(m_activeStartIndex);

				// assign to line
				m_lines.add(new Line(m_points.get(m_activeStartIndex),
						m_points.get(m_activeEndIndex), m_activePlayer,
						m_activeStartIndex, m_activeEndIndex));

				// Triangle count before building, to tell whether this line scored.
				int count = m_triangles.size();
				// check triangles
				buildTriangles();

				// Runs before the turn change and may move the match into the result state.
				checkEnd();

				// no new triangles -> next player
				if (count == m_triangles.size()) {
					m_activePlayer++;
					if (m_activePlayer > 1)
						m_activePlayer = 0;

				}
			}

			// Hint and selection are cleared after any accepted candidate, even when the index
			// check failed.
			m_hint = new ASPoint(-1, -1);
			m_activeEndIndex = -1;
			m_activeStartIndex = -1;
			m_startSelected = false;
		}
	}

	/**
	 * A line is legal if its ends differ, are not joined yet, no existing line intersects it, and
	 * it does not pass over another point. Each other point is guarded by an X of two diagonals
	 * over a square of side minSize + 2. Example size 48: minSize 24; a point at (100,100) gets
	 * (87,87)-(113,113) and (87,113)-(113,87).
	 */
	boolean checkConnection(int start, int end) {
		if (start == end)
			return false;

		if (m_points.get(end).isConnectedTo(start))
			return false;

		int i = 0;

		// check that line is not crossing others
		Line t;

		Line testLine = new Line(m_points.get(start), m_points.get(end),
				m_activePlayer, start, end);

		for (i = 0; i < m_lines.size(); i++)
			if (m_lines.get(i).intersect(testLine))
				return false;

		int minSize = m_pointSize - m_pointSize / 2;

		for (i = 0; i < m_points.size(); i++) {
			if (i != end && i != start) {
				int x = m_points.get(i).X - minSize / 2;
				int y = m_points.get(i).Y - minSize / 2;

				t = new Line(new ASPoint(x - 1, y - 1), new ASPoint(x + minSize
						+ 1, y + minSize + 1));
				Line t2 = new Line(new ASPoint(x - 1, y + minSize + 1),
						new ASPoint(x + minSize + 1, y - 1));

				if (t.intersect(testLine) || t2.intersect(testLine))
					return false;
			}
		}
		return true;
	}

	/**
	 * Looks for a legal line that would close an empty triangle: a start with a neighbour index,
	 * and an end also joined to index, with no other point inside. The scan starts at a random
	 * point so repeated calls vary. Returns (start, end) or -1,-1.
	 */
	ASPoint findTriangle() {
		int randOffset = ASCore.rand() % 1000;
		for (int r = 0; r < m_points.size(); r++) {
			int start = (randOffset + r) % m_points.size();

			// given connection
			if (m_points.get(start).isConnected()) {
				for (int i = 0; i < m_points.get(start).connctions().size(); i++) {
					int index = m_points.get(start).connctions().get(i);

					if (index != start) {
						for (int end = 0; end < m_points.size(); end++) {

							if (index != end && end != start
									&& m_points.get(end).isConnectedTo(index)
									&& checkConnection(start, end)) {

								boolean push_backTriangle = true;

								Item c = m_points.get(index);
								Item a = m_points.get(end);
								Item b = m_points.get(start);

								// check that no point is inside
								for (int j = 0; j < m_points.size(); j++) {
									if (j != end && j != start && j != index) {
										if (Triangle.isPointInTriangle(a, b, c,
												m_points.get(j))) {
											push_backTriangle = false;
											break;
										}
									}
								}

								// return closing connection
								if (push_backTriangle)
									return new ASPoint(start, end);
							}

						}

					}
				}
			}
		}
		return new ASPoint(-1, -1);
	}

	/**
	 * The match ends as soon as no ordered pair passes checkConnection; the first legal pair found
	 * returns early. Ending clears gameRunning so the finished match is not offered for resuming,
	 * then fills the statistic.
	 */
	void checkEnd() {
		for (int i = 0; i < m_points.size(); i++)
			for (int j = 0; j < m_points.size(); j++)
				if (checkConnection(i, j))
					return;

		m_state = 2;
		m_context.saveSetting("gameRunning", 0);
		setupStatistic();
	}

	/**
	 * For each neighbour of the start that is also joined to the end, forms a triangle unless
	 * another point lies inside it. With lines A-C and B-C present, a new A-B closes ABC. One line
	 * can close a triangle on each side, scoring two for the active player.
	 */
	void buildTriangles() {

		Triangle t;
		int index = 0;

		// check all nodes connected to active
		if (m_activeEndIndex != m_activeStartIndex)
			for (int i = 0;i < m_points.get(m_activeStartIndex).connctions().size(); i++) {
				index = m_points.get(m_activeStartIndex).connctions().get(i);

				if (m_points.get(m_activeEndIndex).isConnectedTo(index)) {
					// skip the line's own end points
					if (m_activeEndIndex != index

					&& m_activeStartIndex != index) {

						Item c = m_points.get(index);
						Item a = m_points.get(m_activeEndIndex);
						Item b = m_points.get(m_activeStartIndex);
						boolean push_backTriangle = true;

						// check that no point is inside
						for (int j = 0; j < m_points.size(); j++) {
							if (j != m_activeEndIndex && j != m_activeStartIndex
									&& j != index) {
								if (Triangle.isPointInTriangle(a, b, c,
										m_points.get(j))) {
									push_backTriangle = false;
									break;
								}
							}
						}

						if (push_backTriangle) {
							t = new Triangle(a, b, c, m_activePlayer);
							m_player[m_activePlayer]++;
							m_triangles.add(t);
						}
					}
				}

			}
	}

	/**
	 * Maps the map's grid coordinates to pixels, keeping a point-size margin on each side and
	 * staying above the bottom buttons. Map 1 at width 720, size 48: x runs 1 to 5, scale (720 -
	 * 96)/4 = 156, so x 1 lands at 48 and x 5 at 672. Requires sizeChanged first for m_leftButton.
	 */
	void stretchPoints() {
		int i;

		if (m_points.size() == 0)
			return;

		// calc dimension
		int minX = m_points.get(0).X;
		int minY = m_points.get(0).Y;
		int maxX = m_points.get(0).X;
		int maxY = m_points.get(0).Y;

		for (i = 1; i < m_points.size(); i++) {
			if (m_points.get(i).X < minX)
				minX = m_points.get(i).X;

			if (m_points.get(i).X > maxX)
				maxX = m_points.get(i).X;

			if (m_points.get(i).Y < minY)
				minY = m_points.get(i).Y;

			if (m_points.get(i).Y > maxY)
				maxY = m_points.get(i).Y;
		}

		double scaleX = (double) (m_screenWidth - m_pointSize * 2)
				/ (double) (maxX - minX);
		double scaleY = (double) (m_leftButton.Y - m_pointSize * 2)
				/ (double) (maxY - minY);

		for (i = 0; i < m_points.size(); i++) {
			m_points.get(i).X = (int) ((m_points.get(i).X - minX) * scaleX)
					+ m_pointSize;
			m_points.get(i).Y = (int) ((m_points.get(i).Y - minY) * scaleY)
					+ m_pointSize;
		}
	}

	/**
	 * Picks the computer's line. Levels above 0 always take a triangle when one exists; level 0
	 * looks for one only when randOffset is even.
	 */
	ASPoint playKi() {

		ASPoint ret = new ASPoint(-1, -1);

		int randOffset = ASCore.rand() % 1000;

		// play best connection
		if (m_kiLevel > 0 || (randOffset % 2) == 0)
			ret = findTriangle();

		// no triangle found
		if (ret.x == -1) {
			// Otherwise scans pairs from a random start. Each legal pair becomes the result; below
			// level 2 the first one is taken. At level 2 the scan only stops on a pair after which
			// findTriangle finds nothing; if none qualifies, the last legal pair scanned is
			// returned.
			boolean found = false;

			for (int i = 0; i < m_points.size() && !found; i++) {
				int start = (randOffset + i) % m_points.size();

				for (int end = 0; end < m_points.size() && !found; end++) {
					if (end != start) {
						if (checkConnection(start, end)) {

							ret = new ASPoint(start, end);

							if (m_kiLevel == 2) {

								// check connection does not open up new triangle
								m_points.get(start).connectTo(end);
								m_points.get(end).connectTo(start);

								if (findTriangle().x == -1)
									found = true;

								m_points.get(start).disconnectFrom(end);
								m_points.get(end).disconnectFrom(start);
							} else
								found = true;
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Builds the points in grid units, then stretchPoints scales them to the screen. Maps 1, 2 and
	 * 5 are grids of 30, 42 and 20 points; map 3 has 13 and map 4 has 21 fixed points.
	 */
	void initPoints(int map) {

		m_points.clear();

		switch (map) {
		case 1:
			for (int x = 1; x <= 5; x++) {
				for (int y = 1; y <= 6; y++) {
					m_points.add(new Item(x, y));
				}
			}
			break;

		case 2:

			for (int x = 1; x <= 6; x++) {
				for (int y = 1; y <= 7; y++) {
					m_points.add(new Item(x, y));
				}
			}
			break;

		case 3:
			m_points.add(new Item(11, 0));
			m_points.add(new Item(11, 4));
			m_points.add(new Item(7, 6));
			m_points.add(new Item(15, 6));
			m_points.add(new Item(11, 10));
			m_points.add(new Item(7, 14));
			m_points.add(new Item(15, 14));
			m_points.add(new Item(5, 10));
			m_points.add(new Item(0, 10));
			m_points.add(new Item(17, 10));
			m_points.add(new Item(21, 10));
			m_points.add(new Item(11, 16));
			m_points.add(new Item(11, 20));

			break;

		case 4:

			m_points.add(new Item(4, 0));

			m_points.add(new Item(0, 3));
			m_points.add(new Item(8, 3));

			m_points.add(new Item(1, 4));
			m_points.add(new Item(3, 4));
			m_points.add(new Item(5, 4));
			m_points.add(new Item(7, 4));

			m_points.add(new Item(1, 6));
			m_points.add(new Item(3, 6));
			m_points.add(new Item(5, 6));
			m_points.add(new Item(7, 6));

			m_points.add(new Item(1, 9));
			m_points.add(new Item(3, 9));
			m_points.add(new Item(5, 9));
			m_points.add(new Item(7, 9));

			m_points.add(new Item(5, 11));
			m_points.add(new Item(7, 11));

			m_points.add(new Item(0, 12));
			m_points.add(new Item(1, 12));
			m_points.add(new Item(3, 12));
			m_points.add(new Item(8, 12));

			break;
		case 5:
			for (int x = 1; x <= 4; x++) {
				for (int y = 1; y <= 5; y++) {
					m_points.add(new Item(x, y));
				}
			}
			break;

		default:
			int i = 0;
			// A random board first puts one point on each side of a 0..10 square so the bounding
			// box spans the full square on both axes.
			int s = 10;
			m_points.add(new Item(0, ASCore.rand() % s));
			m_points.add(new Item(ASCore.rand() % s, 0));
			m_points.add(new Item(s, ASCore.rand() % s));
			m_points.add(new Item(ASCore.rand() % s, s));

			// The remaining m_maxItems - 4 points fill columns 0 to 9 in turn. Each starts one row
			// above a random row and steps down the column, wrapping, until it finds a free cell,
			// which always exists because a column holds at most a few points.
			while (i < m_maxItems - 4) {

				int x = i % s;
				int y = ASCore.rand() % s;
				boolean found = false;

				do {
					y = (y + 1) % s;
					found = false;

					for (int j = 0; j < m_points.size(); j++) {
						if (m_points.get(j).X == x && m_points.get(j).Y == y) {
							found = true;
							break;
						}
					}

					if (!found) {
						m_points.add(new Item(x, y));
						i++;
						break;
					}

				} while (true);
			}

			break;
		}

		stretchPoints();

	}

	/**
	 * Colours for the rubber-band line and the latest line; draw needs both set.
	 */
	void setLineColor(ASColor activeColor, ASColor lastColor) {

		m_activeColor = activeColor;
		m_lastColor = lastColor;

	}

	/**
	 * Replaces images loaded by init(), so it has an effect only when called after init().
	 */
	void setImages(ASImage button, ASImage buttonActiv, ASImage point) {
		m_buttonImg = button;
		m_buttonActiveImg = buttonActiv;
		m_pointImg = point;
	}

	/**
	 * Removes lines from the newest back until it removes one drawn by a human seat, so against
	 * the computer its replies are taken back too. Triangles holding both ends of a removed line
	 * go with it. The human whose line was removed moves again and is charged an undo. Scores are
	 * then recounted from the triangles left.
	 */
	void undo() {
		
		while (m_lines.size() > 0) {
			Line line = m_lines.get(m_lines.size() - 1);
			m_lines.remove(m_lines.size() - 1);

			for (int i = 0; i < m_triangles.size(); i++) {
				Triangle triangle = m_triangles.get(i);

				if (triangle.contains(line.P1())
						&& triangle.contains(line.P2())) {

					m_triangles.remove(i);
					i--;
				}
			}

			m_points.get(line.Start()).disconnectFrom(line.End());
			m_points.get(line.End()).disconnectFrom(line.Start());
			
			
			if (!m_isKiPlayer[line.User()]) {
				m_activePlayer=line.User();
				m_undos[m_activePlayer]++;
				break;
			

			}
		}
		
		m_player[0] = 0;
		m_player[1] = 0;

		for (int i = 0; i < m_triangles.size(); i++)
			m_player[m_triangles.get(i).Player()]++;

	}

	/**
	 * Counts lines per player and hands all counters to the statistic, then shows an ad.
	 */
	void setupStatistic() {
		int[] lines = { 0, 0 };
		for (int i = 0; i < m_lines.size(); i++) {
			lines[m_lines.get(i).User()]++;
		}

		m_statistic.setupStatistic(m_player, lines, m_hints,m_undos,
				m_isKiPlayer, m_kiLevel);
			m_context.showFullscreenAd();
	}

	void setBottomAlpha(int alpha) {
		m_bottomAlpha = alpha;
	}
	
	
	/**
	 * Rebuilds a saved match. Points are read in pixel coordinates, so no stretching is done.
	 * Lines are replayed through finish, which rebuilds connections, triangles and scores;
	 * ownership during the replay follows finish's turn rules from the m_activePlayer held
	 * beforehand, and the saved active player is applied afterwards.
	 */
	void load() {

		m_lines.clear();
		m_triangles.clear();
		m_points.clear();

		int pointCount = m_context.loadSetting("points", 0);
		for (int i = 0; i < pointCount; i++) {
			int x = m_context.loadSetting("point_x_" + ASCore.int2str(i), 0);
			int y = m_context.loadSetting("point_y_" + ASCore.int2str(i), 0);
			m_points.add(new Item(x, y));
		}

		int lineCount = m_context.loadSetting("lines", 0);
		for (int i = 0; i < lineCount; i++) {
			m_activeStartIndex = m_context.loadSetting("line_from_"
					+ ASCore.int2str(i), 0);
			m_activeEndIndex = m_context.loadSetting("line_to_"
					+ ASCore.int2str(i), 0);
			m_isNewLineAccepted = true;
			finish();

		}

		m_activePlayer = 0;
		m_isKiPlayer[0] = m_context.loadSetting("isKiPlayer1", 0) == 1;
		m_isKiPlayer[1] = m_context.loadSetting("isKiPlayer2", 0) == 1;
		m_hints[0] = m_context.loadSetting("hints1", 0);
		m_hints[1] = m_context.loadSetting("hints2", 0);
		m_undos[0] = m_context.loadSetting("undos1", 0);
		m_undos[1] = m_context.loadSetting("undos2", 0);
		m_activePlayer = m_context.loadSetting("activePlayer", 0);
		m_map = m_context.loadSetting("map", 0);

	}

	/**
	 * Saves only a running, unfinished match; otherwise gameRunning is set to 0 so no resume is
	 * offered. Lines are stored as the indices of their end points.
	 */
	void save() {
		if (running() && m_state!=2) {

			m_context.saveSetting("gameRunning", 1);

			// player
			m_context.saveSetting("activePlayer", m_activePlayer);
			m_context.saveSetting("hints1", m_hints[0]);
			m_context.saveSetting("hints2", m_hints[1]);
			m_context.saveSetting("undos1", m_undos[0]);
			m_context.saveSetting("undos2", m_undos[1]);
			
			m_context.saveSetting("map", m_map);

			if (m_isKiPlayer[0]) m_context.saveSetting("isKiPlayer1", 1); else m_context.saveSetting("isKiPlayer1",0);
			if (m_isKiPlayer[1]) m_context.saveSetting("isKiPlayer2", 1); else m_context.saveSetting("isKiPlayer2",0);
				
			m_context.saveSetting("points", m_points.size());
			// map data
			for (int i = 0; i < m_points.size(); i++) {
				m_context.saveSetting("point_x_" + ASCore.int2str(i), m_points.get(i).X);
				m_context.saveSetting("point_y_" + ASCore.int2str(i), m_points.get(i).Y);
			}

			m_context.saveSetting("lines", m_lines.size());

			for (int i = 0; i < m_lines.size(); i++) {
				m_context.saveSetting("line_from_" + ASCore.int2str(i),
						getPointIndex(m_lines.get(i).P1()));
				m_context.saveSetting("line_to_" + ASCore.int2str(i),
						getPointIndex(m_lines.get(i).P2()));
			}

		} else
			m_context.saveSetting("gameRunning", 0);
	}

	/**
	 * Finds the first point at the given coordinates; 0 is returned when none matches.
	 */
	int getPointIndex(ASPoint p) {
		
		for (int i = 0; i < m_points.size(); i++)
			if (m_points.get(i).X == p.x && m_points.get(i).Y == p.y)
				return i;
		
		return 0;
	}

	
}
