/*
 * Runs a 2D game engine on top of OpenGL ES 1.1 and acts as the surface renderer. It also gives
 * the game one place to reach ads, analytics, payments, scores, sounds, settings and worker
 * threads. init() builds the window, view and services, and onSurfaceCreated sets up GL state, the
 * menu and the app. Each onDrawFrame caps the frame rate and then runs internalDraw, which uploads
 * queued textures, updates timing, replays queued touches and draws the 3D pass, the 2D app, the
 * menu and the banner. Images are named sub-rectangles of per-layer textures, read from a
 * companion text file. The static core reference lets the static helpers reach the single
 * instance.
 */
package com.bririmex.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES11;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bririmex.core.util.Base64;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.images.ImageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Serves as the GLSurfaceView renderer, so the GL thread drives onSurfaceCreated, onSurfaceChanged
 * and onDrawFrame, and every GL call in the drawing helpers relies on that thread's context.
 */
@TargetApi(5)
public class ASCore implements GLSurfaceView.Renderer {
	// button action types
	public static final int ACTION_SHARE = 1;
	public static final int ACTION_GAME_DONE = 2;
	public static final int ACTION_HOMEPAGE = 3;
	public static final int ACTION_MORE_GAMES = 4;
	public static final int ACTION_RATE = 5;
	public static final int ACTION_IN_APP_BANNER = 6;
	public static final int ACTION_START_GAME = 7;
	public static final int ACTION_START_AUTO_GAME = 8;
	public static final int ACTION_JOIN_GAME = 9;
	public static final int ACTION_JOIN_AUTO_GAME = 10;
	public static final int ACTION_GAME_TURN = 11;

	// screens
	public static final int SCREEN_MAIN = 1;
	public static final int SCREEN_PAUSE = 2;
	public static final int SCREEN_FINISH = 3;
	public static final int SCREEN_HIGHSCORE = 4;
	public static final int SCREEN_GAME_OVER = 5;
	public static final int SCREEN_HELP = 6;
	public static final int SCREEN_EASY = 7;
	public static final int SCREEN_MEDIUM = 8;
	public static final int SCREEN_HARD = 9;
	public static final int SCREEN_LEVELS = 10;
	public static final int SCREEN_GAME = 11;
	public static final int SCREEN_SETTINGS = 12;
	public static final int SCREEN_LOADING = 13;

	// categories
	public static final int CATEGORY_GAME = 1;
	public static final int CATEGORY_SOCIAL_MEDIA = 2;
	public static final int CATEGORY_APP = 3;
	public static final int CATEGORY_TURN_GAME = 4;
	public static final int CATEGORY_SCREENSHOT = 5;

	/**
	 * Milliseconds a touch must be held before showProfile treats it as a long click: 5000 ms is
	 * five seconds.
	 */
	static final int LONG_CLICK_DONW = 5000;

	// systems
	public static final int ANDROID = 0;
	public static final int AMAZON = 1;
	public static final int BLACK_BERRY = 2;
	public static final int IOS = 3;
	public static final int WINDOWS = 4;

	public static final int KEY_DOWN = 3;
	public static final int KEY_UP = 4;
	public static final int KEY_BACK = 1;
	public static final int KEY_OK = 2;
	public static final int KEY_LEFT = 5;
	public static final int KEY_RIGHT = 6;
	/**
	 * Banner positions for setBannerPos. TOP shifts all drawing down by the banner height, and
	 * BOTTOM (like any value other than TOP or TOP_LEFT) draws the banner at the bottom.
	 */
	public static final int BOTTOM = 1;
	public static final int TOP = 0;
	/**
	 * Values for m_screenOrientation; resetOrientation maps them to activity orientations, and
	 * gridRect picks its grid shape from them.
	 */
	public static final int PORTRAIT = 0;
	public static final int LANDSCAPE = 1;
	public static final int PORTRAIT_AND_LANDSCAPE = 2;

	/**
	 * Horizontal or vertical alignment codes used by drawNumber, drawTextCenter and gridRect.
	 */
	public static final int ALIGN_NEAR = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_FAR = 2;

	/**
	 * Banner position that draws the banner at the screen origin without reserving height;
	 * screenHeight does not subtract it.
	 */
	public static final int TOP_LEFT = 2;

	/**
	 * Texture layer that loadAnimationFrames fills with frame images.
	 */
	public static final int ANIMATION_LAYER = 2;

	public static boolean IgnoreCookie = false;

	/**
	 * Passed unchanged to the ASAdManager constructor in init.
	 */
	static final int INTERSTITIAL_TIME = 120;

	static final String TAG = "Core";
	/**
	 * Capacity of the touch queue. setInputInt appends only while pending+1 < 300, so at most 299
	 * slots fill before the last slot is overwritten.
	 */
	static final int MAX_INPUT_EVENTS = 300;

	/**
	 * Set by the constructor. Static helpers such as rand read core.m_random and need it set;
	 * isDebug catches the failure and returns false instead.
	 */
	public static ASCore core = null;

	static ImageManager imageManager = null;

	/**
	 * One GL texture name and one image table per layer, indexed 0..10.
	 */
	final int MAX_TEXTURE_LAYERS = 11;
	/**
	 * Image ids pack layer and index as layer*1000+index, decoded in setCharImage(char,int) and
	 * drawAnimationFrame; example: 2005 is layer 2, index 5.
	 */
	final int MAX_IMGS_PER_LAYER = 1000;

	ASApp m_app = null;
	/**
	 * Name of the SharedPreferences file every load/saveSetting uses; setName changes it.
	 */
	String m_settingName = "Core";
	int m_screenOrientation = 0;

	// tracker
	Tracker m_tracker = null;
	String trackerId = "";
	String m_tracerAppName = "";
	/**
	 * Last screen name sent, compared ignoring case so repeated calls with the same screen send
	 * one hit.
	 */
	String m_lastTrackerScreen = "";

	// input
	ASPoint m_mousePos = new ASPoint(-1, -1);
	ASPoint m_mouseDownPos = new ASPoint(-1, -1);
	/**
	 * Count of queued events in m_inputEvents. setInputInt fills the queue and processInputEvents
	 * drains it on the GL thread.
	 */
	int m_pendingInputEvents = 0;
	/**
	 * Preallocated by the constructor so queuing a touch never allocates; slots are reused by
	 * overwriting their fields.
	 */
	InputEvent[] m_inputEvents = new InputEvent[MAX_INPUT_EVENTS];

	/**
	 * Seeded from wall-clock milliseconds in onSurfaceCreated.
	 */
	ASRandom m_random = new ASRandom();
	/**
	 * Frame cap; onDrawFrame only throttles when this is above 1, so the default -1 means
	 * unthrottled.
	 */
	int m_maxFPS = -1;
	/**
	 * Target frame duration in nanoseconds, computed by setFrameRate.
	 */
	long m_maxFrameTime = 0;
	int m_usedLayers = 1;

	// init and members
	public ASCore(ASActivity context, ASApp app) {
		core = this;

		log("Core", "************ WELCOME TO SAMPLEWORKS ************");

		m_context = context;
		m_app = app;
		m_settingName = "Core";

		// setup http
		ASHttpRequest.APP = m_app;
		ASHttpRequest.CORE = this;

		imageManager = ImageManager.create(context);

		m_soundManager = new ASSoundManager(context);

		for (int i = 0; i < MAX_INPUT_EVENTS; i++) {
			m_inputEvents[i] = new InputEvent();
		}
	}

	/**
	 * Returns ANDROID (0) until init runs setupSystemConfig.
	 */
	public int system() {
		return SYSTEM;
	}

	private int SYSTEM = 0;

	public void setScreenOrientation(int ori) {
		m_screenOrientation = ori;
	}

	public void setFullscreen(boolean fullscreen) {
		m_fullscreen = fullscreen;
	}

	/**
	 * TOP reserves space at the top and offsets drawing, TOP_LEFT overlays at the origin, and
	 * other values draw at the bottom.
	 */
	public void setBannerPos(int bannerPos) {
		m_bannerPos = bannerPos;
	}

	public int bannerPos() {
		return m_bannerPos;
	}

	public ASScore scoreInt() {
		return m_score;
	}

	public void setName(String name) {
		m_settingName = name;
	}

	/**
	 * Same as logV. Every log level checks isDebug, which reads a resource on each call.
	 */
	public static void log(String tag, String message) {
		if (ASCore.isDebug()) {
			logV(tag, message);
		}
	}

	public static void logV(String tag, String message) {
		if (ASCore.isDebug()) {
			Log.v("AS " + tag, message);
		}
	}

	public static void logI(String tag, String message) {
		if (ASCore.isDebug()) {
			Log.i("AS " + tag, message);
		}
	}

	public static void logD(String tag, String message) {
		if (ASCore.isDebug()) {
			Log.d("AS " + tag, message);
		}
	}

	public static void logE(String tag, String message) {
		if (ASCore.isDebug()) {
			Log.e("AS " + tag, message);
		}
	}

	public static void logW(String tag, String message) {
		if (ASCore.isDebug()) {
			Log.w("AS " + tag, message);
		}
	}

	// payment
	public void runAsProVersion(boolean pro) {
		IS_PRO = pro;
	}

	/**
	 * init creates the payment manager only if this key is longer than 10 characters; the default
	 * "0" therefore disables payments.
	 */
	public void setPublicKey(String pk) {
		m_publicKey = pk;
	}

	// ads
	public void setAdId(String adID) {
		setAdId(adID, "");
	}

	/**
	 * Read once in init when the ad manager is built; on BlackBerry a non-empty BlackBerry id
	 * replaces adID there.
	 */
	public void setAdId(String adID, String fullscreenAdID) {
		m_adID = adID;
		m_fullscrenAdID = fullscreenAdID;
	}

	public void setBlackBerryAdId(String bid) {
		m_bbID = bid;
	}

	/**
	 * Does nothing for paying users or before init has created the ad manager.
	 */
	public void showFullscreenAd() {
		if (m_adManager != null && !isPayed()) {
			m_adManager.showFullscreenAd();
		}
	}

	/**
	 * Also controls whether internalDraw draws the internal banner and whether setInput hit-tests
	 * it. Showing the native ad view again is skipped for paying users.
	 */
	public void setAdBannerVisibility(boolean visibility) {
		m_drawInternalAd = visibility;

		if (m_adManager != null) {
			if (!visibility) {
				m_adManager.hideAdView(true);
			} else if (!isPayed()) {
				m_adManager.hideAdView(false);
			}
		}
	}

	// tracker
	public void setTrackId(String id, String name) {
		trackerId = id;
		m_tracerAppName = name;
	}

	/**
	 * Sends a screen-view hit only when the name differs from the last one ignoring case; errors
	 * from the analytics library are swallowed so they do not reach the game.
	 */
	public void setCustomTrackScreen(String screen) {
		try {
			if (m_tracker != null && !m_lastTrackerScreen.equalsIgnoreCase(screen)) {
				m_lastTrackerScreen = screen;

				m_tracker.setScreenName(screen);
				m_tracker.send(new HitBuilders.AppViewBuilder().build());

				log("Core", "Page: " + screen);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Example: setTrackScreen(SCREEN_GAME) sends "Game", while 42 sends "Unknow_42".
	 */
	public void setTrackScreen(int screen) {
		switch (screen) {
		case SCREEN_MAIN:
			setCustomTrackScreen("Main");
			break;
		case SCREEN_PAUSE:
			setCustomTrackScreen("Pause");
			break;
		case SCREEN_FINISH:
			setCustomTrackScreen("Finish");
			break;
		case SCREEN_HIGHSCORE:
			setCustomTrackScreen("Highscore");
			break;
		case SCREEN_GAME_OVER:
			setCustomTrackScreen("GameOver");
			break;
		case SCREEN_HELP:
			setCustomTrackScreen("Help");
			break;
		case SCREEN_EASY:
			setCustomTrackScreen("Easy");
			break;
		case SCREEN_MEDIUM:
			setCustomTrackScreen("Medium");
			break;
		case SCREEN_HARD:
			setCustomTrackScreen("Hard");
			break;
		case SCREEN_LEVELS:
			setCustomTrackScreen("Levels");
			break;
		case SCREEN_GAME:
			setCustomTrackScreen("Game");
			break;
		case SCREEN_SETTINGS:
			setCustomTrackScreen("Settings");
			break;
		case SCREEN_LOADING:
			setCustomTrackScreen("Loading");
			break;
		default:
			setCustomTrackScreen("Unknow_" + String.valueOf(screen));
			break;
		}
	}

	public void setTrackEvent(int category, int action) {
		setTrackEvent(category, action, "", 0);
	}

	public void setTrackEvent(int category, int action, String event) {
		setTrackEvent(category, action, event, 0);
	}

	/**
	 * Builds one analytics event from the mapped category and action. A label is set only when
	 * event has two or more characters, and a value only when it is non-zero. Example:
	 * (CATEGORY_SOCIAL_MEDIA, ACTION_SHARE) sends "Social Media"/"Share" with neither.
	 */
	public void setTrackEvent(int category, int action, String event, long value) {
		try {
			if (m_tracker != null) {
				String strCategory = "Unknow";
				switch (category) {
				case CATEGORY_GAME:
					strCategory = "Game";
					break;
				case CATEGORY_SOCIAL_MEDIA:
					strCategory = "Social Media";
					break;
				case CATEGORY_APP:
					strCategory = "App";
					break;
				case CATEGORY_TURN_GAME:
					strCategory = "Turn Based Game";
					break;
				case CATEGORY_SCREENSHOT:
					strCategory = "Screenshot";
					break;
				}

				String strAction = "Unknow";
				switch (action) {
				case ACTION_SHARE:
					strAction = "Share";
					break;
				case ACTION_GAME_DONE:
					strAction = "Done";
					break;
				case ACTION_HOMEPAGE:
					strAction = "Homepage";
					break;
				case ACTION_MORE_GAMES:
					strAction = "More Games";
					break;
				case ACTION_RATE:
					strAction = "Rate App";
					break;
				case ACTION_IN_APP_BANNER:
					strAction = "InAppBanner";
					break;
				case ACTION_START_GAME:
					strAction = "Start";
					break;
				case ACTION_START_AUTO_GAME:
					strAction = "Start (Auto)";
					break;
				case ACTION_JOIN_GAME:
					strAction = "Join";
					break;
				case ACTION_JOIN_AUTO_GAME:
					strAction = "Join (Auto)";
					break;
				case ACTION_GAME_TURN:
					strAction = "Turn";
					break;
				}

				HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory(strCategory).setAction(
						strAction);

				// A null event is replaced by "" only so the log line below can concatenate it.
				if (event != null) {
					if (event.length() > 1) {
						eventBuilder.setLabel(event);
					}
				} else {
					event = "";
				}

				if (value != 0) {
					eventBuilder.setValue(value);
				}

				m_tracker.send(eventBuilder.build());

				log("Core", "Event: " + strCategory + ", " + strAction + ", " + event + ", " + String.valueOf(value));
			}
		} catch (Exception e) {
		}
	}

	// turn based game
	public void initTurnGame() {
		// onSurfaceCreated and resume register the turn game's listener only if this object
		// already exists, so call this before the surface is created.
		m_turnGame = new ASTurnGame();
	}

	public ASTurnGame turnGame() {
		return m_turnGame;
	}

	// sensor
	public ASSensor sensor() {
		return m_sensor;
	}

	// fps
	public void setFrameRate(int fps) {
		m_maxFPS = fps;
		m_maxFrameTime = ((1000 / fps) * 1000) * 1000;
	}

	// shared
	static float[] m_triangleVerts = new float[9];
	/**
	 * Created lazily by initTriangle on the first fillTriangle call.
	 */
	FloatBuffer m_triangleVertexBuffer = null;

	/**
	 * Applied in init before setContentView; changing it afterwards has no effect on the window.
	 */
	boolean m_fullscreen = true;

	ASTurnGame m_turnGame = null;
	ASSensor m_sensor = new ASSensor();
	ASAdManager m_adManager = null;
	ASPaymentManager m_paymentManager = null;
	ASSoundManager m_soundManager;

	ASScore m_score = new ASScore();
	/**
	 * Uptime in ms at the last touch-down, reset to 0 once no touch is active; showProfile
	 * compares against it to detect a long press.
	 */
	long m_clickDownTime = 0;
	int m_bannerPos = 0;
	String m_adID = "";
	String m_bbID = "";
	String m_fullscrenAdID = "";

	/**
	 * Height reported by the ad manager. screenHeight subtracts it for TOP and BOTTOM, and the TOP
	 * offset uses it.
	 */
	int m_bannerHeight = 0;
	/**
	 * Holds the normal banner image while shareScreenshot swaps in the share banner;
	 * shareScreenShot restores it.
	 */
	ASImage m_tmpAdBannerImg;
	ASImage m_myAd = new ASImage();
	/**
	 * Starts off-screen at (-10,-10) with size 1x1, so banner hit tests miss until layer 0 or
	 * setBannerHeigt sizes it.
	 */
	ASRectangle m_bannerRect = new ASRectangle(-10, -10, 1, 1);
	boolean m_isAdBannerClicked = false;
	/**
	 * False until the first onSurfaceChanged; resume and start only do their work once this is
	 * true.
	 */
	boolean m_init;
	boolean m_drawInternalAd = true;
	ASActivity m_context = null;
	boolean m_disableGameCenter = false;
	String m_publicKey = "0";
	ASView m_view = null;
	private boolean IS_PRO = false;
	/**
	 * Set by updatePro from any thread and consumed on the GL thread at the start of internalDraw.
	 */
	boolean m_updatePro = false;

	/**
	 * Runs on the GL thread whenever a GL context is created. Steps: seed the random source, build
	 * the quad buffers, check the texture limit, set blend state, create one texture name per
	 * layer, load the menu, then re-run app setup. Because the context is new, ASButton's registry
	 * is cleared so setup can register buttons again.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		m_random.setSeed((int) currentMilliSecond());
		Thread.currentThread().setName("ASCore");

		Rect3D.init();
		int[] textureSize = new int[1];
		GLES11.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, textureSize, 0);
		log("Core", "GL_MAX_TEXTURE_SIZE " + String.valueOf(textureSize[0]));
		// Layers are handled as 2048x2048 textures (see setLayerCount and the default pixsize), so
		// smaller limits end the app through a dialog.
		if (textureSize[0] < 2048) {
			showExitMessage("Unsupported texture size");
		}

		GLES11.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES11.glShadeModel(GL10.GL_SMOOTH);

		GLES11.glClearDepthf(1.0f);
		GLES11.glDepthFunc(GL10.GL_LEQUAL);
		GLES11.glDisable(GL10.GL_DITHER);
		GLES11.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

		GLES11.glDisable(GL10.GL_DEPTH_TEST);

		GLES11.glEnable(GL10.GL_BLEND);
		GLES11.glEnable(GL10.GL_ALPHA);
		GLES11.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// The second blend call replaces the first, leaving standard alpha blending until
		// disableAlphaInt switches it.
		GLES11.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		GLES11.glDisable(GL10.GL_CULL_FACE);
		GLES11.glDisable(GL10.GL_ALPHA);
		GLES11.glDisable(GL10.GL_ALPHA_TEST);

		// Fills m_textures with one name per layer; loadImageLayer later deletes and regenerates
		// single slots.
		GLES11.glGenTextures(MAX_TEXTURE_LAYERS, m_textures, 0);

		resetViewPort();

		// The menu comes from the raw resource named by loadMenu and is sized to the usable screen
		// area.
		if (m_menuFile.length() > 0) {
			String menuData = readFile(m_menuFile);
			if (menuData.length() == 0) {
				logE("Core", "menu file empty");
				return;
			}

			m_menu = new ASMenu(this);
			m_menu.load(menuData);
			m_menu.resize(screenWidth(), screenHeight());
		}

		// reset
		synchronized (m_app) {
			ASButton.buttons.clear();
			m_app.setup();

			m_app.sizeChanged(screenWidth(), screenHeight());
			m_app.resume();
		}

		GLES11.glViewport(0, 0, m_width, m_height);
		GLES11.glMatrixMode(GL10.GL_PROJECTION);
		GLES11.glLoadIdentity();
		// Orthographic projection with top and bottom swapped puts (0,0) at the top-left with y
		// growing downward, matching touch coordinates.
		GLES11.glOrthof(0, m_width, m_height, 0, 0, 1);
		GLES11.glMatrixMode(GL10.GL_MODELVIEW);

		// reset
		m_init = false;

		m_view.startUpdateThread();

		if (m_turnGame != null) {
			m_turnGame.registerUpdateListener();
		}
	}

	/**
	 * true selects standard alpha blending and false selects the GL_ONE mode through
	 * disableAlphaInt's inverted flag.
	 */
	public void enableMixedAlpha(boolean aMixedAlpha) {
		disableAlphaInt(!aMixedAlpha);
	}

	/**
	 * enable=true uses GL_ONE as source factor, so texture colour is added without being scaled by
	 * its alpha (premultiplied style). enable=false uses GL_SRC_ALPHA. fillRect and drawLine
	 * switch to false for solid colours and back to true afterwards.
	 */
	public void disableAlphaInt(boolean enable) {
		if (enable) {
			GLES11.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		} else {
			GLES11.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
	}

	/**
	 * Runs on the GL thread after creation and on every resize. It stores the size, resizes the
	 * menu and app, marks the core initialised and rebuilds the orthographic projection.
	 */
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		log("Core", "Screen size  " + String.valueOf(w) + " x " + String.valueOf(h));

		synchronized (this) {
			// resetViewPort runs with the previous size; the glViewport after this block applies
			// the new one.
			this.resetViewPort();

			this.m_width = w;
			this.m_height = h;

			synchronized (m_app) {
				if (m_menu != null) {
					m_menu.resize(screenWidth(), screenHeight());
				}
				m_app.sizeChanged(screenWidth(), screenHeight());
			}

			m_init = true;
		}

		GLES11.glViewport(0, 0, m_width, m_height);
		GLES11.glMatrixMode(GL10.GL_PROJECTION);
		GLES11.glLoadIdentity();
		GLES11.glOrthof(0, m_width, m_height, 0, 0, 1);
		GLES11.glMatrixMode(GL10.GL_MODELVIEW);
	}

	/**
	 * Posts to the UI thread because dialogs cannot be shown from the GL thread. The dialog cannot
	 * be cancelled, and OK finishes the activity.
	 */
	void showExitMessage(final String text) {
		m_context.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder dlg = new AlertDialog.Builder(m_context);
				dlg.setTitle("Sorry :-(");
				dlg.setMessage(text);
				dlg.setCancelable(false);
				dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						m_context.finish();
					}
				});
				dlg.show();

			}
		});
	}

	/**
	 * Nanosecond stamps for the throttle: m_startTime is taken after waiting, m_endTime at the
	 * start of the next frame.
	 */
	long m_endTime;
	long m_startTime;

	/**
	 * When a cap is set, it measures the time since the previous wait ended and waits out the rest
	 * of the budget. Example: budget 33 ms, 20 ms used, so it waits 13 ms, sleeping 1 ms steps for
	 * the first 80% (about 10.4 ms) and yielding for the remainder. On the first frame m_startTime
	 * is 0, so no wait happens.
	 */
	public void onDrawFrame(GL10 gl) {
		if (m_maxFPS > 1) {
			m_endTime = System.nanoTime();
			long d = (m_endTime - m_startTime);

			if (d < m_maxFrameTime) {
				d = m_maxFrameTime - d;

				long now = System.nanoTime();
				while ((System.nanoTime() - now) < d) {
					if ((System.nanoTime() - now) < d * 0.8) {
						try {
							Thread.sleep(1);
						} catch (Exception ex) {

						}
					} else {
						Thread.yield();
					}
				}
			}

			m_startTime = System.nanoTime();
		}

		internalDraw();

		// Runs after internalDraw so the captured framebuffer holds this frame, including the
		// share banner.
		shareScreenShot();
	}

	/**
	 * Set by shareScreenshot and consumed by the next onDrawFrame. While it is set, internalDraw
	 * draws the banner image even for paying users and without the black strip behind it.
	 */
	boolean m_shareThisScreen = false;

	/**
	 * Swaps the banner image for "sharebanner" and schedules a capture. loadImage returns its
	 * small placeholder when the name is missing, so a width of 10 or less keeps the normal
	 * banner.
	 */
	public void shareScreenshot() {
		m_tmpAdBannerImg = m_myAd;
		m_myAd = loadImage("sharebanner");
		if (m_myAd.getWidth() <= 10) {
			m_myAd = m_tmpAdBannerImg;
		}

		m_shareThisScreen = true;
	}

	/**
	 * Restores the normal banner and reads the framebuffer into a bitmap. It writes the bitmap as
	 * a quality-100 JPEG in the external cache and opens a share chooser. The screenshot event is
	 * tracked only when both the file write and startActivity succeed.
	 */
	private void shareScreenShot() {
		if (m_shareThisScreen) {
			m_shareThisScreen = false;
			m_myAd = m_tmpAdBannerImg;

			Bitmap screenshotBitmap = createBitmapFromGLSurface(0, 0, m_width, m_height);

			File externalCache = m_context.getApplicationContext().getExternalCacheDir();
			String filename = "screen2share.jpg";
			File sharefile = new File(externalCache, filename);
			try {
				if (sharefile.exists())
					sharefile.delete();

				FileOutputStream out = new FileOutputStream(sharefile);

				screenshotBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

				out.flush();
				out.close();
			} catch (IOException ex) {
				return;
			}

			Intent shareintent = new Intent(android.content.Intent.ACTION_SEND);
			shareintent.setType("image/*");
			shareintent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sharefile));
			try {
				m_context.startActivity(Intent.createChooser(shareintent, "Share photo"));
			} catch (Exception ex) {
				return;
			}

			setTrackEvent(ASCore.CATEGORY_SCREENSHOT, ASCore.ACTION_SHARE);
		}
	}

	/**
	 * Reads RGBA bytes from the framebuffer, treats each int as 0xAABBGGRR and swaps red and blue
	 * into Bitmap's ARGB layout. Example: 0xFF0000FF becomes 0xFFFF0000, opaque red. It uses two
	 * w*h int arrays and returns null if reading fails.
	 */
	private Bitmap createBitmapFromGLSurface(int x, int y, int w, int h) throws OutOfMemoryError {
		int bitmapBuffer[] = new int[w * h];
		int bitmapSource[] = new int[w * h];
		IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
		intBuffer.position(0);
		Bitmap bitmap = null;

		try {
			GLES11.glReadPixels(x, y, w, h, GLES11.GL_RGBA, GLES11.GL_UNSIGNED_BYTE, intBuffer);

			for (int i = 0; i < h; i++) {
				int offset1 = i * w;
				// GL rows start at the bottom, so row i is written to row h-1-i to flip the image
				// upright.
				int offset2 = (h - i - 1) * w;

				for (int j = 0; j < w; j++) {
					int texturePixel = bitmapBuffer[offset1 + j];
					int blue = (texturePixel >> 16) & 0xff;
					int red = (texturePixel << 16) & 0x00ff0000;
					int pixel = (texturePixel & 0xff00ff00) | red | blue;
					bitmapSource[offset2 + j] = pixel;
				}
			}
		} catch (Exception ex) {
			return bitmap;
		}

		bitmap = Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
		return bitmap;
	}

	/**
	 * Monitor held for the whole frame body of internalDraw.
	 */
	Object lock = new Object();

	/**
	 * Does all per-frame work on the GL thread. Texture uploads queued by loadTexture or
	 * loadImageLayer and generated images are handled here because GL calls need this thread's
	 * context. The rest of the frame updates timing, replays touches and draws 3D, then 2D, then
	 * the menu and banner.
	 */
	private void internalDraw() {
		GLES11.glClear(GLES11.GL_COLOR_BUFFER_BIT | GLES11.GL_DEPTH_BUFFER_BIT);

		// use lock
		synchronized (lock) {
			if (m_updatePro) {
				updateProInternal();
			}

			// clear
			m_lastTexture = -1;

			if (m_preLoadImages) {
				for (int i = 0; i < MAX_TEXTURE_LAYERS; i++) {
					// layer changed
					if (m_changeImages[i] != -1) {
						// Uploads the queued resource and rescales every region of that layer to
						// the real pixel size.
						loadImageLayer(m_changeImages[i], i, true);
						m_changeImages[i] = -1;
					}
				}

				m_preLoadImages = false;
				m_lastTexture = -1;
			}

			if (m_genImages.size > 0) {
				for (int i = 0; i < m_genImages.size; i++) {
					// Generated images create their GL textures here; the queue is emptied
					// afterwards.
					m_genImages.values[i].loadInternal();
				}
				m_genImages.clear();
			}

			// update system
			m_time = time();
			m_frameTime = (int) (m_time - m_lastTime);

			if (m_frameTime < 1) {
				m_frameTime = 1;
			}

			m_lastTime = m_time;
			m_timeWidth = m_width * m_frameTime / 1000.0f;
			m_timeHeight = m_height * m_frameTime / 1000.0f;

			// update fps
			float second = (m_time - m_lastFPStime) / 1000.0f;
			if (second > 1.0f) {
				m_lastFPS = (int) (m_frames / second);
				if (m_lastFPS < 0) {
					m_lastFPS = 1;
				}
				m_frames = 0;
				m_lastFPStime = m_time;
			}

			// inc frames
			if (m_frames < 100000) {
				m_frames++;
			}

			// set opengl texture and matrix
			GLES11.glEnable(GL10.GL_TEXTURE_2D);

			Rect3D.bind();

			GLES11.glColor4f(1f, 1f, 1f, 1f);
			if (m_lastTexture != 0) {
				m_lastTexture = 0;
				GLES11.glBindTexture(GL10.GL_TEXTURE_2D, m_textures[0]);
			}

			// With a top banner for a non-paying user, every quad is shifted down by the banner
			// height, so app y=0 sits just below the banner.
			if (m_bannerPos == ASCore.TOP && !isPayed()) {
				Rect3D.setOffset(new ASPoint(0, m_bannerHeight));
			} else {
				Rect3D.setOffset(new ASPoint(0, 0));
			}

			// draw
			synchronized (m_app) {
				processInputEvents();

				if (m_menu != null) {
					m_menu.drawBackground();
				}

				draw3D();

				disableAlphaInt(true);

				m_app.draw2D();

				if (m_menu != null) {
					m_menu.draw();
				}
			}

			// draw banner
			Rect3D.setOffset(new ASPoint(0, 0));
			setColor(0, 0, 0);

			// The internal banner appears for non-paying users with it enabled, or during a
			// screenshot share. When the native ad view is visible, only the black strip is drawn
			// and the image is skipped.
			if ((!isPayed() && m_drawInternalAd) || m_shareThisScreen) {
				boolean drawBanner = true;
				if (m_adManager != null) {
					if (m_adManager.adVisible()) {
						drawBanner = false;
					}
				}

				m_bannerRect.X = 0;
				m_bannerRect.Y = 0;

				switch (m_bannerPos) {
				case TOP:
					// Centres the banner horizontally; example: screen width 720 and banner width
					// 320 give X = 200.
					m_bannerRect.X = m_width / 2 - m_bannerRect.Width / 2;
					if (!m_shareThisScreen) {
						fillRect(0, 0, m_width, m_bannerHeight);
					}
					setColor(1f, 1f, 1f);
					if (drawBanner || m_shareThisScreen) {
						drawCenterImage(m_myAd, m_bannerRect);
					}
					break;
				default:
					m_bannerRect.X = m_width / 2 - m_bannerRect.Width / 2;
					m_bannerRect.Y = m_height - m_bannerHeight;
					if (!m_shareThisScreen) {
						fillRect(0, m_height - m_bannerHeight, m_width, m_bannerHeight);
					}
					setColor(1f, 1f, 1f);
					if (drawBanner || m_shareThisScreen) {
						drawCenterImage(m_myAd, m_bannerRect);
					}
					break;
				case TOP_LEFT:
					if (!m_shareThisScreen) {
						fillRect(m_bannerRect);
					}
					setColor(1f, 1f, 1f);
					if (drawBanner || m_shareThisScreen) {
						drawCenterImage(m_myAd, m_bannerRect);
					}
					break;
				}
			}

			// Set again only if app code queued a new texture during this frame; the frame is then
			// blacked out until the next frame performs the upload.
			if (m_preLoadImages) {
				setColor(0, 0, 0);
				fillRect(0, 0, m_width, m_height);
			}
		}
	}

	// frames per second
	public int fps() {
		return m_lastFPS;
	}

	// system / start / stop / pause
	boolean hasAmazonSignature() {
		try {

			PackageInfo info = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				if (new String(Base64.encode(md.digest())).contains("J/V915d2m8VPjADB5XjSO4O6Q0E")) {
					SYSTEM = AMAZON;
					return true;
				}

				md = MessageDigest.getInstance("MD5");
				md.update(signature.toByteArray());
				if (new String(Base64.encode(md.digest())).contains("3NcMuitloUR63S3MCFBTHg")) {
					SYSTEM = AMAZON;
					return true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Treats the app as an Amazon install when the installer package name matches, ignoring case;
	 * any exception gives false.
	 */
	boolean hasAmazonSignature1() {
		try {
			Application app = m_context.getApplication();
			String sourceStamp = app.getPackageManager().getInstallerPackageName(app.getPackageName());
			boolean fromAmazonAppStore = sourceStamp != null && sourceStamp.equalsIgnoreCase("com.amazon.venezia");
			if (fromAmazonAppStore) {
				SYSTEM = AMAZON;
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Precedence: a "windows" brand is set first but is overridden by any later match. A "qnx"
	 * os.name means BlackBerry. Otherwise an Amazon manufacturer, installer or signing certificate
	 * means AMAZON. Example: a device whose brand contains "windows" but whose manufacturer is
	 * "amazon" ends as AMAZON.
	 */
	void setupSystemConfig() {
		// system
		SYSTEM = ANDROID;

		if (Build.BRAND.toLowerCase(Locale.ENGLISH).contains("windows")) {
			SYSTEM = WINDOWS;
		}

		if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("qnx")) {
			SYSTEM = BLACK_BERRY;
		} else {
			boolean isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
			if (isAmazonDevice) {
				SYSTEM = AMAZON;
			} else if (Build.VERSION.SDK_INT >= 5 && hasAmazonSignature1()) {
				SYSTEM = AMAZON;
			} else {
				if (Build.VERSION.SDK_INT > 8 && hasAmazonSignature()) {
					SYSTEM = AMAZON;
				}
				// Only this last branch recalculates inSampleSize; the other branches keep
				// whatever value it already has.
				setLayerCount(1);
			}
		}
	}

	/**
	 * Decides texture downsampling from heap size. Each layer is taken as 2048x2048 ARGB_8888, 16
	 * MB. If layerCount times that exceeds the maximum heap, images decode at half width and
	 * height, a quarter of the memory. Example: one layer needs 16 MB.
	 */
	public void setLayerCount(int layerCount) {
		// memory
		inSampleSize = 1;

		try {
			long maxMem = Runtime.getRuntime().maxMemory();
			log("Core", "Max Memory " + String.valueOf(maxMem / 1024 / 1024) + "MB");

			long neededMem = 2048 * 2048 * layerCount * 4;
			log("Core", "Needed Memory " + String.valueOf(neededMem / 1024 / 1024) + "MB");

			if (neededMem > maxMem) {
				inSampleSize = 2;
			}

			log("Core", "InSampleSize " + String.valueOf(inSampleSize));
		} catch (Exception e) {
		}
	}

	/**
	 * Setup order matters. The system is detected before configure so the app can read it. The
	 * public key, ad ids, tracker id, fullscreen flag and orientation are read after configure, so
	 * they must be set by then. The window feature must be requested before setContentView.
	 */
	public void init() {
		// system
		setupSystemConfig();
		switch (system()) {
		case ASCore.ANDROID:
			log("Core", "System ANDROID");
			break;
		case ASCore.AMAZON:
			log("Core", "System AMAZON");
			break;
		case ASCore.BLACK_BERRY:
			log("Core", "System BLACKBERRY");
			break;
		case ASCore.WINDOWS:
			log("Core", "System WINDOWS");
			break;
		default:
			log("Core", "System UNKNOWN force ANDROID");
			SYSTEM = ASCore.ANDROID;
			break;
		}

		m_app.configure();

		log("Core", "Settings '" + m_settingName + "'");

		// Payments are only offered on plain Android with a real key, API level above 8 and when
		// not forced pro.
		if (SYSTEM == ANDROID && m_publicKey.length() > 10 && !IS_PRO && Build.VERSION.SDK_INT > 8) {
			m_paymentManager = new ASPaymentManager();
			m_paymentManager.init(this, m_publicKey);
		}

		// socialMedia
		{
			log("Core", "Init social media");
			m_socialMedia = new ASSocialMedia();
			m_socialMedia.init(this);
			m_socialMedia.poll();
		}

		// sensor
		m_sensor.init(this);

		// reset image counts and layer changes
		for (int i = 0; i < MAX_TEXTURE_LAYERS; i++) {
			m_imageCount[i] = 0;
			m_changeImages[i] = -1;
		}
		m_preLoadImages = false;

		// reset time
		m_lastTime = SystemClock.uptimeMillis();

		// disable title
		if (m_fullscreen) {
			log("Core", "Switch to full screen");
			// requestWindowFeature must precede setContentView, which happens near the end of this
			// method.
			m_context.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		resetOrientation();

		// layout, setContentView, ...
		m_relativeLayout = new RelativeLayout(m_context);

		m_view = new ASView(this);

		// ad + tracker
		if (isPayed() == false) {
			log("Core", "Version FREE");

			// init black berry ads
			if (system() == ASCore.BLACK_BERRY && m_bbID.length() > 0) {
				m_adID = m_bbID;
				log("Core", "Use BlackBerry Ad id");
			}

			m_adManager = new ASAdManager(this, m_adID, m_fullscrenAdID, INTERSTITIAL_TIME);

			if (trackerId.length() > 1) {
				m_tracker = GoogleAnalytics.getInstance(m_context).newTracker(trackerId);

				if (m_tracerAppName.length() > 0) {
					log("Core", "set tracker name " + m_tracerAppName);
					m_tracker.setAppName(m_tracerAppName);
				}

				m_tracker.enableAdvertisingIdCollection(true);

				{
					if (system() == ASCore.BLACK_BERRY) {
						log("Core", "set BlackBerry installer");
						m_tracker.setAppInstallerId("BlackBerry");
					} else if (system() == ASCore.WINDOWS) {
						log("Core", "set Windows installer");
						m_tracker.setAppInstallerId("Windows Mobile");
					} else {
						try {
							Application app = m_context.getApplication();
							String source = app.getPackageManager().getInstallerPackageName(app.getPackageName());
							if (source == null) {
								source = "";
							}

							// The installer id is set only when the real installer package is
							// unknown or empty; the Amazon or Android label comes from the
							// detected system.
							if (source.length() == 0) {
								if (system() == ASCore.AMAZON) {
									log("Core", "set Amazon installer");
									m_tracker.setAppInstallerId("Amazon");
								} else {
									log("Core", "set Android installer");
									m_tracker.setAppInstallerId("Android");
								}
							}
						} catch (Exception ex) {

						}
					}
				}
			}
		} else {
			log("Core", "Version PREMIUM");
		}

		// set game center listener
		if (m_disableGameCenter == false) {
			// Scores need disableGameCenter to be called before init to stay off.
			m_score.onCreate();
		}

		// add view
		m_relativeLayout.addView(m_view);

		// set ad view
		if (m_adManager != null) {
			m_adManager.addToLayout(m_relativeLayout, m_bannerPos);
			// Also rescales the banner rectangle and tells the app about the reduced height.
			setBannerHeigt(m_adManager.bannerSize());
		}
		// set view
		m_context.setContentView(m_relativeLayout, m_relativeLayoutLayoutParams);

		try {
			// Immersive sticky mode exists only from API 19; errors are ignored.
			if (m_fullscreen && android.os.Build.VERSION.SDK_INT >= 19) {
				m_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Resizes the internal banner to the new height, keeping the image's aspect ratio; a height of
	 * 1 or less falls back to 50. Example: image 640x100 with height 50 gives scale 0.5 and a
	 * 320x50 rectangle. The image-height check skips the placeholder, and the app is re-sized
	 * under its monitor.
	 */
	public void setBannerHeigt(int h) {
		m_bannerHeight = h;

		if (m_myAd.getHeight() > 10) {
			float height = m_bannerHeight;
			if (height <= 1.0) {
				height = 50;
			}
			float scaleb = height / m_myAd.getHeight();
			int w = (int) (m_myAd.getWidth() * scaleb);
			m_bannerRect = new ASRectangle(0, 0, w, (int) height);
		}

		synchronized (m_app) {
			m_app.sizeChanged(screenWidth(), screenHeight());
		}
	}

	public int loadSound(String fileName) {
		return m_soundManager.loadSound(fileName);
	}

	public void playSound(int id) {
		if (m_soundManager != null) {
			m_soundManager.playSound(id);
		}
	}

	/**
	 * Unlike the other sound methods, this one does not check whether the sound manager is null.
	 */
	public void playSound(int id, boolean loop) {
		if (loop) {
			m_soundManager.playLoopedSound(id);
		} else {
			m_soundManager.playSound(id);
		}
	}

	public void stopSound(int id) {
		if (m_soundManager != null) {
			m_soundManager.stopSound(id);
		}
	}

	public void setVolume(int volume) {
		if (m_soundManager != null) {
			m_soundManager.setVolume(volume);
		}
	}

	public void setVolume(int id, int volume) {
		if (m_soundManager != null) {
			m_soundManager.setVolume(id, volume);
		}
	}

	// screen
	public int screenWidth() {
		return m_width;
	}

	/**
	 * Usable height for the app. Example: 1280 tall with a 100 px banner gives 1180. TOP_LEFT and
	 * other positions return the full height.
	 */
	public int screenHeight() {
		if (m_bannerPos == ASCore.BOTTOM || m_bannerPos == ASCore.TOP) {
			return m_height - m_bannerHeight;
		} else {
			return m_height;
		}
	}

	/**
	 * Queues a touch for the GL thread. On Windows only the latest event is kept. Elsewhere a
	 * repeat of the last action overwrites that slot, so a burst of MOVEs becomes one, and a new
	 * action is appended. Example: [DOWN, MOVE] plus MOVE updates slot 1, then UP becomes slot 2.
	 */
	public void setInputInt(int x, int y, int action) {
		if (SYSTEM == ASCore.WINDOWS) {
			m_inputEvents[0].action = action;
			m_inputEvents[0].x = x;
			m_inputEvents[0].y = y;

			m_pendingInputEvents = 1;
		} else {
			if ((m_pendingInputEvents > 0) && (m_inputEvents[m_pendingInputEvents - 1].action == action)) {
				m_inputEvents[m_pendingInputEvents - 1].x = x;
				m_inputEvents[m_pendingInputEvents - 1].y = y;
			} else if ((m_pendingInputEvents + 1) < MAX_INPUT_EVENTS) {
				m_inputEvents[m_pendingInputEvents].action = action;
				m_inputEvents[m_pendingInputEvents].x = x;
				m_inputEvents[m_pendingInputEvents].y = y;

				m_pendingInputEvents++;
			} else {
				// Queue full: the newest event replaces the last slot, so the latest position and
				// action are kept.
				m_inputEvents[m_pendingInputEvents - 1].action = action;
				m_inputEvents[m_pendingInputEvents - 1].x = x;
				m_inputEvents[m_pendingInputEvents - 1].y = y;
			}
		}
	}

	/**
	 * These view controls do nothing until init has created the view.
	 */
	public void useRenderLoop(boolean use) {
		if (m_view != null) {
			m_view.useRenderLoop(use);
		}
	}

	public void updateScreen() {
		if (m_view != null) {
			m_view.updateScreen();
		}
	}

	public void setInterval(int ms) {
		if (m_view != null) {
			m_view.setInterval(ms);
		}
	}

	/**
	 * Replays queued touches in order on the GL thread under the app's monitor. An exception stops
	 * the rest of the replay, and the queue is emptied either way.
	 */
	private void processInputEvents() {
		try {
			for (int i = 0; i < m_pendingInputEvents; i++) {
				setInput(m_inputEvents[i].x, m_inputEvents[i].y, m_inputEvents[i].action);
			}
		} catch (Exception e) {
			Log.e("Core", "input error: " + e.getMessage());
			e.printStackTrace();
		}

		m_pendingInputEvents = 0;
	}

	/**
	 * Updates the touch state and calls the app's input handler. A DOWN records the time and
	 * checks whether the press began on the internal banner; while it did, moves only re-test the
	 * banner and the menu is not fed. On UP, input is called while the release position is still
	 * set, then the position is cleared and input runs again with no touch.
	 */
	public void setInput(int x, int y, int action) {
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (action == MotionEvent.ACTION_DOWN) {
				m_clickDownTime = this.time();
				m_isAdBannerClicked = false;

				// check internal ad banner
				if (!isPayed() && m_drawInternalAd) {
					boolean drawBanner = true;
					if (m_adManager != null) {
						if (m_adManager.adVisible()) {
							drawBanner = false;
						}
					}
					if (drawBanner) {
						// A press counts as a banner press only when the banner image is actually
						// drawn, meaning no native ad view is showing.
						m_isAdBannerClicked = m_bannerRect.Contains(x, y);
					}
				}

				m_mouseDownPos.x = x;
				m_mouseDownPos.y = y;
			}

			m_mousePos.x = x;
			m_mousePos.y = y;

			if (m_isAdBannerClicked) {
				m_isAdBannerClicked = m_bannerRect.Contains(x, y);
			} else if (m_menu != null) {
				// The menu gets y through inputPositionY, which removes the top banner offset.
				m_menu.mouseMove(x, inputPositionY(0));
			}
			break;
		case MotionEvent.ACTION_UP:
			m_mousePos.x = x;
			m_mousePos.y = y;

			if (m_menu != null) {
				m_menu.mouseMove(x, inputPositionY(0));
			}

			m_app.input();

			// show more games
			if (m_isAdBannerClicked && !isPayed() && m_bannerRect.Contains(x, y)) {
				showMoreGames();
			}

			m_mousePos.x = -1;
			m_mousePos.y = -1;
			m_mouseDownPos.x = -1;
			m_mouseDownPos.y = -1;
			m_isAdBannerClicked = false;

			if (m_menu != null) {
				m_menu.mouseRelease();
			}
			break;
		}

		// For UP this second call sees position -1, so the app observes the released state.
		m_app.input();

		// No touch active: clear the press data and release any buttons marked active.
		if (m_mousePos.x == -1) {
			m_clickDownTime = 0;
			m_mouseDownPos.x = -1;
			m_mouseDownPos.y = -1;
			ASButton.buttons.resetActiveButtons();
		}
	}

	/**
	 * Single-touch only: 1 while a finger is down, otherwise 0.
	 */
	public int inputPositions() {
		return (m_mousePos.x != -1) ? 1 : 0;
	}

	public int inputPositionX(int i) {
		return (i != 0 || m_mousePos.x == -1) ? 0 : m_mousePos.x;
	}

	/**
	 * Returns y in app coordinates; a top banner is subtracted to match the drawing offset.
	 * Example: touch y 130 with a 100 px banner gives 30. Index 0 is the only valid index, and no
	 * touch returns 0.
	 */
	public int inputPositionY(int i) {
		if (i != 0 || m_mousePos.y == -1) {
			return 0;
		}

		if (m_bannerPos == ASCore.TOP) {
			return m_mousePos.y - adBannerHeight();
		} else {
			return m_mousePos.y;
		}
	}

	/**
	 * Milliseconds since the previous frame, at least 1.
	 */
	public int frameTime() {
		return m_frameTime;
	}

	public float widthTime() {
		return m_timeWidth;
	}

	public float heightTime() {
		return m_timeHeight;
	}

	// activity
	public void exit() {
		m_context.finish();
	}

	/**
	 * LANDSCAPE and PORTRAIT_AND_LANDSCAPE map directly; any other value requests portrait.
	 */
	public void resetOrientation() {
		if (m_screenOrientation == LANDSCAPE) {// Landscape
			log("Core", "ScreenOrientation LANDSCAPE");
			m_context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (m_screenOrientation == PORTRAIT_AND_LANDSCAPE) {// all
			log("Core", "ScreenOrientation PORTRAIT_AND_LANDSCAPE");
			m_context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} else {// portrait
			log("Core", "ScreenOrientation PORTRAIT");
			m_context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public void finish() {
		m_context.finish();
	}

	/**
	 * Reads from the SharedPreferences file named by m_settingName. A missing key returns the
	 * default, and so does a key stored under another type, through the caught ClassCastException.
	 */
	public String loadSetting(String key, String defaultValue) {
		String ret = "";
		try {
			SharedPreferences aPrefs = m_context.getSharedPreferences(m_settingName, Context.MODE_PRIVATE);
			ret = aPrefs.getString(key, defaultValue);
		} catch (Exception ex) {
			ret = defaultValue;
		}
		return ret;
	}

	/**
	 * apply() writes asynchronously, but a following loadSetting in this process already sees the
	 * value.
	 */
	public void saveSetting(String key, String value) {
		SharedPreferences aPrefs = m_context.getSharedPreferences(m_settingName, Context.MODE_PRIVATE);
		SharedPreferences.Editor aPrefsEdit = aPrefs.edit();
		aPrefsEdit.putString(key, value);
		aPrefsEdit.apply();
	}

	public int loadSetting(String key, int defaultValue) {
		int ret = 0;
		try {
			SharedPreferences aPrefs = m_context.getSharedPreferences(m_settingName, Context.MODE_PRIVATE);
			ret = aPrefs.getInt(key, defaultValue);
		} catch (Exception ex) {
			ret = defaultValue;
		}
		return ret;
	}

	public void saveSetting(String key, int value) {
		SharedPreferences aPrefs = m_context.getSharedPreferences(m_settingName, Context.MODE_PRIVATE);
		SharedPreferences.Editor aPrefsEdit = aPrefs.edit();
		aPrefsEdit.putInt(key, value);
		aPrefsEdit.apply();
	}

	/**
	 * Reads the IS_DEBUG boolean resource through the static core, so it is false before the
	 * constructor runs or when the resource is missing.
	 */
	public static boolean isDebug() {
		boolean isDebug = false;
		try {
			isDebug = core.context().getResources().getBoolean(R.bool.IS_DEBUG);
		} catch (Exception ex) {

		}
		return isDebug;
	}

	/**
	 * Stored as a float, so precision is lost; example: 0.1 comes back as 0.10000000149011612.
	 */
	public double loadSetting(String key, double defaultValue) {
		double ret = 0;
		try {
			SharedPreferences aPrefs = m_context.getSharedPreferences(m_settingName, Context.MODE_PRIVATE);
			ret = aPrefs.getFloat(key, (float) defaultValue);
		} catch (Exception ex) {
			ret = defaultValue;
		}
		return ret;
	}

	public void saveSetting(String key, double value) {
		SharedPreferences aPrefs = m_context.getSharedPreferences(m_settingName, Context.MODE_PRIVATE);
		SharedPreferences.Editor aPrefsEdit = aPrefs.edit();
		aPrefsEdit.putFloat(key, (float) value);
		aPrefsEdit.apply();
	}

	/**
	 * Duration is passed to Vibrator in milliseconds; 0 is ignored and failures are swallowed.
	 */
	public void vibrate(int duration) {
		if (duration != 0) {
			try {
				Vibrator v = (Vibrator) m_context.getSystemService(Context.VIBRATOR_SERVICE);
				if (v != null) {
					v.vibrate(duration);
				}
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Below API 11 it assumes a vibrator except on BlackBerry. Otherwise it calls hasVibrator by
	 * reflection, and any failure reports false.
	 */
	public boolean hasVibration() {
		boolean has = true;

		try {
			// detect if has vibration
			if (Build.VERSION.SDK_INT < 11) {
				has = (SYSTEM != ASCore.BLACK_BERRY);
			} else {
				Vibrator v = (Vibrator) m_context.getSystemService(Context.VIBRATOR_SERVICE);
				if (v != null) {
					Class clazz = v.getClass();
					Method hasVibratorMethod = clazz.getMethod("hasVibrator");
					has = (Boolean) hasVibratorMethod.invoke(v);
				}
			}
		} catch (Exception e) {
			has = false;
		}

		return has;
	}

	/**
	 * The app's keyInput receives (down, up) with -1 in the unused slot; a keyCode of -1 is
	 * dropped.
	 */
	public void onKeyDown(int keyCode) {
		if (keyCode != -1 && m_app != null) {
			m_app.keyInput(keyCode, -1);
		}
	}

	public void onKeyUp(int keyCode) {
		if (keyCode != -1 && m_app != null) {
			m_app.keyInput(-1, keyCode);
		}
	}

	/**
	 * Only after the first surface size: resumes ads, re-registers the turn game listener and
	 * restarts the view's update thread.
	 */
	public void resume() {
		if (m_init) {
			log("Core", "Welcome back");

			if (m_adManager != null) {
				m_adManager.resume();
			}

			if (m_turnGame != null) {
				m_turnGame.registerUpdateListener();
			}

			m_view.startUpdateThread();
		}
	}

	/**
	 * Scores get onStart on every call. Sound, social polling and the app's resume run only after
	 * initialisation.
	 */
	public void start() {
		m_score.onStart(this);

		if (m_init) {
			try {
				m_soundManager.resume();
			} catch (Exception ex) {

			}

			if (m_socialMedia != null) {
				m_socialMedia.poll();
			}

			synchronized (m_app) {
				if (m_app != null) {
					m_app.resume();
				}
			}
		}
	}

	/**
	 * The update thread is stopped first so no frame runs during teardown. Sounds are then paused
	 * and stopped, the worker map cleared, the app stopped under its monitor, and the turn-game
	 * and sensor listeners removed.
	 */
	public void stop() {
		m_view.stopUpdateThread();

		m_score.onStop();

		try {
			m_soundManager.pause();
		} catch (Exception ex) {
		}

		try {
			for (int i = 0; i < m_sounds.size; i++) {
				try {
					m_sounds.values[i].stop();
				} catch (Exception ex) {

				}
			}
		} catch (Exception ex) {

		}

		try {
			// Clearing only forgets the workers; they keep running. When one ends,
			// notifyThreadFinish finds no entry and reports it as canceled.
			m_ignoreThreadExceptions = true;
			synchronized (m_threads) {
				m_threads.clear();
			}
			m_ignoreThreadExceptions = false;
		} catch (Exception ex) {

		}

		try {
			if (m_app != null) {
				synchronized (m_app) {
					m_app.stop();
				}
			}
		} catch (Exception ex) {

		}

		if (m_turnGame != null) {
			m_turnGame.unregisterUpdateListener();
		}

		if (m_sensor != null) {
			m_sensor.stop();
		}

		log("Core", "bye");
	}

	/**
	 * Joins every worker, then releases ads and payments.
	 */
	public void destroy() {
		try {
			stopAllThread();
		} catch (Exception ex) {

		}

		if (m_adManager != null) {
			m_adManager.destroy();
		}

		if (m_paymentManager != null) {
			m_paymentManager.onDestroy();
		}

		log("Core", "bye bye");

		System.gc();
	}

	/**
	 * Unlike stop, this joins every worker thread, so each threadLoop must return after an
	 * interrupt or this call blocks.
	 */
	public void pause() {
		if (m_adManager != null) {
			m_adManager.pause();
		}

		try {
			if (m_app != null) {
				synchronized (m_app) {
					m_app.stop();
				}
			}
		} catch (Exception ex) {

		}

		stopAllThread();

		System.gc();
	}

	public ASActivity context() {
		return m_context;
	}

	RelativeLayout m_relativeLayout = null;
	/**
	 * The root layout fills the activity's content area.
	 */
	final FrameLayout.LayoutParams m_relativeLayoutLayoutParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

	// ads
	public void resetBanner() {
		if (m_adManager != null && !isPayed()) {
			m_adManager.resetBanner(m_relativeLayout, m_bannerPos);
			setBannerHeigt(m_adManager.bannerSize());
		}
	}

	public ASAdManager adManager() {
		return m_adManager;
	}

	/**
	 * Paying users reserve no banner space.
	 */
	public int adBannerHeight() {
		if (isPayed()) {
			return 0;
		}
		return m_bannerHeight;
	}

	/**
	 * Monotonic milliseconds from nanoTime with an arbitrary origin; use it for intervals, and
	 * currentMilliSecond for wall-clock time.
	 */
	public long time() {
		// Milliseconds from nanoTime.
		return (long) (System.nanoTime() / 1000000d);
	}

	public double timef() {
		return System.nanoTime() / 1000000d;
	}

	public long currentMilliSecond() {
		return System.currentTimeMillis();
	}

	public double currentSecond() {
		return System.currentTimeMillis() / 1000d;
	}

	// game center interface
	public long score(String key) {
		return m_score.score(key);
	}

	public boolean setScore(String key, long value) {
		return m_score.setScore(key, value);
	}

	public boolean setScore(String key, long value, boolean lowerToHigher) {
		return m_score.setScore(key, value);
	}

	public void showScore(String key) {
		m_score.showScore(key, false);
	}

	public void showScore(String key, boolean lowerToHigher) {
		m_score.showScore(key, lowerToHigher);
	}

	public void showAchievements() {
		m_score.showAchievements();
	}

	public void unlockAchievement(String key) {
		m_score.unlockAchievement(key);
	}

	public void incAchievements(String key) {
		m_score.incAchievements(key, 1);
	}

	public void incAchievements(String key, int steps) {
		m_score.incAchievements(key, steps);
	}

	public boolean canShowScore() {
		return m_score.canShowScore();
	}

	public boolean showExit() {
		return true;
	}

	public void disableGameCenter() {
		m_disableGameCenter = true;
	}

	/**
	 * Sets all four components to a, matching the GL_ONE blend so colour fades with alpha;
	 * example: 0.5 halves each texel before blending.
	 */
	public void setAlpha(float a) {
		GLES11.glColor4f(a, a, a, a);
	}

	/**
	 * 0..255 is scaled to 0..1; 128 gives about 0.5.
	 */
	public void setAlpha(int a) {
		setAlpha(a / 255f);
	}

	public void setColor() {
		GLES11.glColor4f(1, 1, 1, 1);
	}

	public void resetColor() {
		GLES11.glColor4f(1, 1, 1, 1);
	}

	public void setColor(ASColor c) {
		GLES11.glColor4f(c.r, c.g, c.b, c.a);
	}

	public void setColor(float r, float g, float b) {
		GLES11.glColor4f(r, g, b, 1);
	}

	public void setColor(float r, float g, float b, float a) {
		GLES11.glColor4f(r, g, b, a);
	}

	public void setColor(int r, int g, int b) {
		GLES11.glColor4f(r / 255f, g / 255f, b / 255f, 1);
	}

	public void setColor(int r, int g, int b, int a) {
		GLES11.glColor4f(r / 255f, g / 255f, b / 255f, a / 255f);
	}

	/**
	 * Draws four axis-aligned lines, so each edge is a solid bar of m_penWidth.
	 */
	public void drawRect(int x, int y, int w, int h) {
		this.drawLine(x, y, x + w, y);
		this.drawLine(x, y, x, y + h);
		this.drawLine(x + w, y, x + w, y + h);
		this.drawLine(x, y + h, x + w, y + h);
	}

	public void fillRect(ASRectangle r) {
		this.fillRect(r.X, r.Y, r.Width, r.Height);
	}

	/**
	 * Draws a solid quad in the current colour with texturing off and standard alpha, then
	 * restores texturing and the GL_ONE blend that drawing expects.
	 */
	public void fillRect(int x, int y, int w, int h) {
		GLES11.glDisable(GL10.GL_TEXTURE_2D);
		disableAlphaInt(false);

		Rect3D.draw(x, y, w, h, 0);

		GLES11.glEnable(GL10.GL_TEXTURE_2D);
		disableAlphaInt(true);
	}

	int m_penWidth = 1;
	ASImage m_lineImg = new ASImage();

	public void setPenWidth(int aWidth) {
		m_penWidth = aWidth;
	}

	/**
	 * Axis-aligned lines become solid bars of pen width centred on the line. Diagonal lines use
	 * the "system_line" image stretched to the line length and rotated. Without that image, the
	 * bar path is used.
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		boolean drawAsRect = false;

		if (x1 == x2 || y1 == y2) {
			drawAsRect = true;
		} else {
			if (m_lineImg.src.Width > 0 && m_lineImg.src.Height > 0) {
				if (m_lastTexture != m_lineImg.Layer) {
					m_lastTexture = m_lineImg.Layer;
					GLES11.glBindTexture(GL10.GL_TEXTURE_2D, m_textures[m_lineImg.Layer]);
				}

				Rect3D.setTexture(m_lineImg.X, m_lineImg.Y, m_lineImg.W, m_lineImg.H);
			} else {
				drawAsRect = true;
			}
		}

		if (drawAsRect) {
			disableAlphaInt(false);
			GLES11.glDisable(GL10.GL_TEXTURE_2D);

			if (x1 == x2) {
				// Vertical bar centred on x1; example: pen 4 at x1 = 10 spans x 8..12.
				Rect3D.draw((int) (x1 - m_penWidth / 2.0f), y1, m_penWidth, y2 - y1, 0);
			} else
				Rect3D.draw(x1, (int) (y1 - m_penWidth / 2.0f), x2 - x1, m_penWidth, 0);

			GLES11.glEnable(GL10.GL_TEXTURE_2D);
			disableAlphaInt(true);
		} else {
			// The angle is atan(|dy|/|dx|), made negative when the line rises to the right in
			// y-down coordinates. Example: (0,10) to (10,0) gives -45 degrees, length 14.14 and
			// centre (5,5); the quad is centred there and rotated about its middle.
			float rot = (float) Math.atan((double) Math.abs(y1 - y2) / (double) Math.abs(x1 - x2));
			if (x1 < x2 && y1 > y2) {
				rot *= -1;
			} else if (x1 > x2 && y1 < y2) {
				rot *= -1;
			}

			float cx = (x1 + x2) / 2.0f;
			float cy = (y1 + y2) / 2.0f;
			int lenX = Math.abs(x1 - x2);
			int lenY = Math.abs(y1 - y2);
			float l = (float) Math.sqrt((float) (lenX * lenX + lenY * lenY));

			if (m_lineImg.src.Width > 0 && m_lineImg.src.Height > 0) {
				Rect3D.setTexture(m_lineImg.X, m_lineImg.Y, m_lineImg.W, m_lineImg.H);
			}
			Rect3D.draw(cx - l / 2f, cy - m_penWidth / 2f, l, m_penWidth, (float) Math.toDegrees(rot));
		}
	}

	/**
	 * Re-applies the top-banner offset rule and sets the viewport to the stored size.
	 */
	public void resetViewPort() {
		if (m_bannerPos == ASCore.TOP && !isPayed()) {
			Rect3D.setOffset(new ASPoint(0, m_bannerHeight));
		} else {
			Rect3D.setOffset(new ASPoint(0, 0));
		}

		GLES11.glViewport(0, 0, m_width, m_height);
	}

	// image interface
	public void drawImage(ASImage img, ASRectangle r) {
		this.drawImage(img, r.X, r.Y, r.Width, r.Height, 0);
	}

	public void drawImage(ASImage img, ASRectangle r, int rot) {
		this.drawImage(img, r.X, r.Y, r.Width, r.Height, rot);
	}

	public void drawImage(ASImage img, int x, int y) {
		this.drawImage(img, x, y, img.src.Width, img.src.Height, 0);
	}

	public void drawImage(ASImage img, int x, int y, int w, int h) {
		this.drawImage(img, x, y, w, h, 0);
	}

	/**
	 * Binds the image's layer only when it differs from the cached binding, maps the unit quad to
	 * the image's sub-rectangle and draws it; rot is in degrees around the quad centre.
	 */
	public void drawImage(ASImage img, int x, int y, int w, int h, int rot) {
		if (m_lastTexture != img.Layer) {
			m_lastTexture = img.Layer;
			GLES11.glBindTexture(GL10.GL_TEXTURE_2D, m_textures[img.Layer]);
		}

		Rect3D.setTexture(img.X, img.Y, img.W, img.H);
		Rect3D.draw(x, y, w, h, rot);
	}

	public void drawImageF(ASImage img, float x, float y, float w, float h) {
		this.drawImageF(img, x, y, w, h, 0);
	}

	public void drawImageF(ASImage img, float x, float y, float w, float h, float rot) {
		if (m_lastTexture != img.Layer) {
			m_lastTexture = img.Layer;
			GLES11.glBindTexture(GL10.GL_TEXTURE_2D, m_textures[img.Layer]);
		}

		Rect3D.setTexture(img.X, img.Y, img.W, img.H);
		Rect3D.draw(x, y, w, h, rot);
	}

	public float drawCenterImage(ASImage img, ASRectangle r) {
		return drawCenterImage(img, r.X, r.Y, r.Width, r.Height);
	}

	/**
	 * Fits the image inside the box with one uniform scale and centres it. Example: a 200x100
	 * image in a 100x100 box takes the smaller of 0.5 and 1.0, draws 100x50 and leaves 25 px above
	 * and below. Returns the scale, or 1 for null.
	 */
	public float drawCenterImage(ASImage img, int x, int y, int w, int h) {
		if (img == null) {
			return 1.0f;
		}

		// calculate image size
		float scale = (float) w / (float) img.src.Width;
		float scaleY = (float) h / (float) img.src.Height;
		if (scale > scaleY) {
			scale = scaleY;
		}

		float ox = img.src.Width * scale;
		float oy = img.src.Height * scale;

		// draw
		if (m_lastTexture != img.Layer) {
			m_lastTexture = img.Layer;
			GLES11.glBindTexture(GL10.GL_TEXTURE_2D, m_textures[img.Layer]);
		}

		Rect3D.setTexture(img.X, img.Y, img.W, img.H);
		Rect3D.draw((w / 2 + x) - ox / 2.0f, (h / 2 + y) - oy / 2.0f, ox, oy, 0);

		return scale;
	}

	// generate image interface
	public void drawImage(ASGenImage img, ASRectangle r) {
		this.drawImage(img, r.X, r.Y, r.Width, r.Height, 0);
	}

	public void drawImage(ASGenImage img, ASRectangle r, int rot) {
		this.drawImage(img, r.X, r.Y, r.Width, r.Height, rot);
	}

	public void drawImage(ASGenImage img, int x, int y) {
		this.drawImage(img, x, y, img.m_width, img.m_height, 0);
	}

	public void drawImage(ASGenImage img, int x, int y, int w, int h) {
		this.drawImage(img, x, y, w, h, 0);
	}

	/**
	 * Generated images have their own texture. The binding cache is reset so the next layer image
	 * rebinds, and nothing is drawn until internalDraw has loaded the image.
	 */
	public void drawImage(ASGenImage img, int x, int y, int w, int h, int rot) {
		if (img.m_isLoaded) {
			m_lastTexture = -1;
			GLES11.glBindTexture(GL10.GL_TEXTURE_2D, img.m_textures[0]);
			Rect3D.setTexture(0, 0, 1, 1);
			Rect3D.draw(x, y, w, h, rot);
		}
	}

	public void drawImageF(ASGenImage img, float x, float y, float w, float h) {
		this.drawImageF(img, x, y, w, h, 0);
	}

	public void drawImageF(ASGenImage img, float x, float y, float w, float h, float rot) {
		if (img.m_isLoaded) {
			m_lastTexture = -1;
			GLES11.glBindTexture(GL10.GL_TEXTURE_2D, img.m_textures[0]);
			Rect3D.setTexture(0, 0, 1, 1);
			Rect3D.draw(x, y, w, h, rot);
		}
	}

	public void bindGenImage(ASGenImage img) {
		if (img.m_isLoaded) {
			m_lastTexture = -1;
			GLES11.glBindTexture(GL10.GL_TEXTURE_2D, img.m_textures[0]);
		}
	}

	public float drawCenterImage(ASGenImage img, ASRectangle r) {
		return drawCenterImage(img, r.X, r.Y, r.Width, r.Height);
	}

	public float drawCenterImage(ASGenImage img, int x, int y, int w, int h) {
		if (img == null) {
			return 1.0f;
		}

		if (!img.m_isLoaded) {
			return 1.0f;
		}

		// size
		float scale = (float) w / (float) img.m_width;
		float scaleY = (float) h / (float) img.m_height;
		if (scale > scaleY) {
			scale = scaleY;
		}

		float ox = img.m_width * scale;
		float oy = img.m_height * scale;

		// draw
		m_lastTexture = -1;
		GLES11.glBindTexture(GL10.GL_TEXTURE_2D, img.m_textures[0]);
		Rect3D.setTexture(0, 0, 1, 1);
		Rect3D.draw((w / 2 + x) - ox / 2.0f, (h / 2 + y) - oy / 2.0f, ox, oy, 0);

		return scale;
	}

	// numbers
	int m_numberHeight = 0;

	/**
	 * Routes the digit, '.' and ':' characters of drawText to the number images.
	 */
	public void useNumberImages() {
		this.setCharImage('0', this.numberImage(0));
		this.setCharImage('1', this.numberImage(1));
		this.setCharImage('2', this.numberImage(2));
		this.setCharImage('3', this.numberImage(3));
		this.setCharImage('4', this.numberImage(4));
		this.setCharImage('5', this.numberImage(5));
		this.setCharImage('6', this.numberImage(6));
		this.setCharImage('7', this.numberImage(7));
		this.setCharImage('8', this.numberImage(8));
		this.setCharImage('9', this.numberImage(9));
		this.setCharImage('.', this.numberImage(10));
		this.setCharImage(':', this.numberImage(11));
	}

	/**
	 * Out-of-range values fall back to the image for 0.
	 */
	public ASImage numberImage(int n) {
		return n < 0 || n > 11 ? m_numbers[0] : m_numbers[n];
	}

	public void setNumberImage(ASImage img, int n) {
		m_numbers[n] = img;
	}

	public int drawNumber(int number, int x, int y, int w, int h, int align) {
		return this.drawNumber(number, x, y, w, h, align, 0);
	}

	/**
	 * Draws digits right to left using the number images scaled to height h; negative numbers are
	 * drawn as 0. With pos_after_comma > 0, the separator image goes before the last that many
	 * digits, and short numbers are zero-padded. Examples: 1234 with 2 gives "12.34", and 5 with 2
	 * gives "0.05". Returns the total drawn width.
	 */
	public int drawNumber(int number, int x, int y, int w, int h, int align, int pos_after_comma) {
		if (number < 0) {
			number = 0;
		}

		// scaling and size
		int nw = 0;
		float scaling = (float) h / (float) m_numberHeight;

		int t = 0;
		if (pos_after_comma > 0) {
			int dw = (int) (m_numbers[10].getWidth() * scaling);
			nw += dw;

			// the zeros drawn in front of a number with no more digits than the decimal places
			int d = number;
			while (pos_after_comma > t) {
				t++;
				d /= 10;
				if (d == 0)
					nw += (int) (m_numbers[0].getWidth() * scaling);
			}
		}

		t = number;
		int i = 0;
		do {
			i = t % 10;
			nw += (int) (m_numbers[i].getWidth() * scaling);
			t = t / 10;
		} while (t > 0);

		// align
		if (align == ALIGN_CENTER) {
			x += w / 2 - nw / 2;
		} else if (align == ALIGN_FAR) {
			x += w - nw;
		}

		// Drawing starts at the right edge because each digit is placed by moving x left.
		x += nw;

		// draw
		int l = 0;
		boolean drawComma = false;
		do {
			i = number % 10;
			l++;

			if (l > pos_after_comma && pos_after_comma > 0 && !drawComma) {
				drawComma = true;
				int dw = (int) (m_numbers[10].getWidth() * scaling);
				x -= dw;
				this.drawImage(m_numbers[10], x, y, dw, h);
			}

			int dw = (int) (m_numbers[i].getWidth() * scaling);
			x -= dw;
			this.drawImage(m_numbers[i], x, y, dw, h);
			number = number / 10;
		} while (number > 0);

		// The number had no more digits than decimals, so zeros, the separator and a leading zero
		// are added on the left.
		if (pos_after_comma > 0 && l <= pos_after_comma && !drawComma) {
			while (l < pos_after_comma) {
				int dw = (int) (m_numbers[0].getWidth() * scaling);
				x -= dw;
				this.drawImage(m_numbers[0], x, y, dw, h);
				l++;
			}

			int dw = (int) (m_numbers[10].getWidth() * scaling);
			x -= dw;
			this.drawImage(m_numbers[10], x, y, dw, h);

			dw = (int) (m_numbers[0].getWidth() * scaling);
			x -= dw;
			this.drawImage(m_numbers[0], x, y, dw, h);
		}

		return nw;
	}

	// image positions
	ASImage[][] m_images = new ASImage[MAX_TEXTURE_LAYERS][512];
	int[] m_imageCount = new int[MAX_TEXTURE_LAYERS];
	/**
	 * Resource id waiting for upload per layer, -1 when nothing is queued; read by internalDraw.
	 */
	int[] m_changeImages = new int[MAX_TEXTURE_LAYERS];
	boolean m_preLoadImages = false;
	/**
	 * Decode downsampling factor used by loadImageLayer; set by setLayerCount.
	 */
	int inSampleSize = 1;

	/**
	 * Generated images waiting for their GL texture; drained by internalDraw.
	 */
	ASVector<ASGenImage> m_genImages = new ASVector<ASGenImage>(ASGenImage.class);

	ASVector<ASSound> m_sounds = new ASVector<ASSound>(ASSound.class);

	public ASVector<String> imagelist(int layer) {
		ASVector<String> ret = new ASVector<String>(String.class);
		if (layer >= 0 && layer < MAX_TEXTURE_LAYERS) {
			for (int i = 0; i < m_imageCount[layer]; i++) {
				ret.push_back(m_images[layer][i].name);
			}
		}
		return ret;
	}

	ASImage m_tmpImage = null;

	/**
	 * Searches one layer, or every layer in order when layer is -1, matching names while ignoring
	 * case; the first match wins. A miss returns one shared 1x1 placeholder on layer 0, the same
	 * object for every miss.
	 */
	public ASImage loadImage(String name) {
		return this.loadImage(name, -1, true);
	}

	public ASImage loadImage(String name, int layer) {
		return this.loadImage(name, layer, true);
	}

	public ASImage loadImage(String name, int layer, boolean displayErrorMessage) {
		// set default name
		if (name == null) {
			name = "return_tmp_img";
		}

		// find in every layer
		if (layer == -1) {
			for (int i = 0; i < MAX_TEXTURE_LAYERS; i++) {
				if (m_images[i] != null) {
					for (int j = 0; j < m_imageCount[i]; j++) {
						if (m_images[i][j] != null && m_images[i][j].name != null
								&& m_images[i][j].name.equalsIgnoreCase(name)) {
							return m_images[i][j];
						}
					}
				}
			}
		} else if (layer >= 0 && layer < MAX_TEXTURE_LAYERS && m_images[layer] != null) {
			// found in layer
			for (int i = 0; i < m_imageCount[layer]; i++) {
				if (m_images[layer][i] != null && m_images[layer][i].name != null
						&& m_images[layer][i].name.equalsIgnoreCase(name)) {
					return m_images[layer][i];
				}
			}
		}

		// return tmp image
		if (m_tmpImage == null) {
			m_tmpImage = new ASImage();
			m_tmpImage.W = 1;
			m_tmpImage.H = 1;
			m_tmpImage.Layer = 0;
			m_tmpImage.srcSize = 1;
			m_tmpImage.updateCoords();
		}

		// error message
		if (displayErrorMessage) {
			logE("Core", "Image '" + name + "' not found");
		}

		return m_tmpImage;
	}

	/**
	 * Loads the layer immediately rather than queuing it, so it performs GL uploads and must run
	 * on the GL thread. Each region becomes a frame with id 2*1000+index, paired with the number
	 * from its name. Example: the third region named "0012" gives (2002, 12).
	 */
	public ArrayList<ASAnimationFrame> loadAnimationFrames(String fileName) {
		Log.v("layer", "load image " + fileName);
		this.loadImageLayer(fileName, ANIMATION_LAYER, false);
		// find all animations images
		ArrayList<ASAnimationFrame> ret = new ArrayList<ASAnimationFrame>();

		int imgOffset = ANIMATION_LAYER * MAX_IMGS_PER_LAYER;
		for (int i = 0; i < m_imageCount[ANIMATION_LAYER]; i++) {
			int img = i + imgOffset;
			String name = "";
			boolean found = false;

			// Leading '0' characters are stripped before parsing, so "0012" gives frame 12. A name
			// made only of zeros is frame 0.
			for (int c = 0; c < m_images[ANIMATION_LAYER][i].name.length(); c++) {
				char p = m_images[ANIMATION_LAYER][i].name.charAt(c);

				if (p != '0') {
					found = true;
				}

				if (found) {
					name += p;
				}
			}

			// A name with non-digit characters makes parseInt throw NumberFormatException.
			int frame = name.length() > 0 ? Integer.parseInt(name) : 0;
			ret.add(new ASAnimationFrame(img, frame));
		}

		return ret;
	}

	// text
	int m_fontLayer;
	int m_fontSize = 12;
	float m_fontScaling;
	ASImage[] m_chars = new ASImage[256];
	ASImage[] m_numbers = new ASImage[12];

	/**
	 * Decodes a packed image id into layer and index. Example: 1005 is layer 1, region 5. Ids
	 * outside the loaded regions, or regions of zero width, are ignored.
	 */
	void setCharImage(char c, int img) {
		int n = c;
		if (n < 0 || n > 255) {
			return;
		}

		int l = img / MAX_IMGS_PER_LAYER;
		int i = img % MAX_IMGS_PER_LAYER;
		if (l < 0 || l >= MAX_TEXTURE_LAYERS) {
			return;
		}

		if (i < 0 || i >= m_imageCount[l]) {
			return;
		}

		ASImage imgI = m_images[l][i];
		if (imgI.src.Width < 1) {
			return;
		}

		m_chars[n] = imgI;
	}

	/**
	 * Scale = 2*pixel / font height, so drawn glyph height is twice the pixel value. Example: font
	 * height 40 and pixel 20 give scale 1.0 and 40 px text. A non-positive pixel resets the scale
	 * to 1.
	 */
	public void setTextSize(int pixel) {
		m_fontScaling = 1;
		if (m_fontSize < 1 || pixel < 1) {
			return;
		}

		m_fontScaling = (pixel * 2) / (float) m_fontSize;
	}

	/**
	 * Width is the sum of scaled glyph widths and height is the scaled font height. Codes above
	 * 255 count as space, unmapped glyphs are skipped, and zero-width glyphs take the space width.
	 */
	public ASRectangle textSize(String text) {
		if (m_fontSize < 1 || text == null) {
			return new ASRectangle();
		}
		// size
		try {
			int h = (int) (m_fontSize * m_fontScaling);
			int w = 0;
			for (int i = 0; i < text.length(); i++) {
				int n = text.charAt(i);
				if (n < 0 || n > 255) {
					n = 32;
				}

				if (m_chars[n] == null) {
					continue;
				}

				if (m_chars[n].src.Width < 1) {
					n = 32;
				}

				w += (int) (m_chars[n].src.Width * m_fontScaling);
			}

			return new ASRectangle(0, 0, w, h);
		} catch (Exception ex) {
		}

		return new ASRectangle();
	}

	public void drawTextCenter(String text, ASRectangle rect) {
		this.drawTextCenter(text, rect, ALIGN_CENTER);
	}

	/**
	 * Passes the box centre plus half the text height as y, which drawText treats as a point 80%
	 * down the glyph.
	 */
	public void drawTextCenter(String text, ASRectangle rect, int alignX) {
		ASRectangle r = this.textSize(text);
		if (alignX == ALIGN_NEAR) {
			this.drawText(text, rect.X, rect.Y + rect.Height / 2 + r.Height / 2);
		} else if (alignX == ALIGN_FAR) {
			this.drawText(text, rect.X + rect.Width - r.Width, rect.Y + rect.Height / 2 + r.Height / 2);
		} else {
			this.drawText(text, rect.X + rect.Width / 2 - r.Width / 2, rect.Y + rect.Height / 2 + r.Height / 2);
		}
	}

	/**
	 * y sits 80% of the glyph height below the top. Example: height 40 and y 100 give top 68. Each
	 * glyph moves x by its scaled width, truncated to int by the compound assignment.
	 */
	public void drawText(String text, int x, int y) {
		if (m_fontSize < 1) {
			return;
		}

		if (m_lastTexture != m_fontLayer) {
			m_lastTexture = m_fontLayer;
			GLES11.glBindTexture(GL10.GL_TEXTURE_2D, m_textures[m_fontLayer]);
		}

		float h = (int) (m_fontSize * m_fontScaling);
		int top = (int) (y - h * 0.8);

		for (int k = 0; k < text.length(); k++) {
			int n = text.charAt(k);
			if (n < 0 || n > 255) {
				n = 32;
			}

			if (m_chars[n] == null) {
				continue;
			}

			if (m_chars[n].src.Width < 1) {
				n = 32;
			}

			ASImage img = m_chars[n];
			float w = img.src.Width * m_fontScaling;
			Rect3D.setTexture(img.X, img.Y, img.W, img.H);
			Rect3D.draw(x, top, w, h, 0);

			x += w;
		}
	}

	/**
	 * Each glyph is placed at distance l along the (cos, sin) direction and rotated about its own
	 * bottom-left corner, so the string stays joined along the angle.
	 */
	public void drawText(String text, int x, int y, int rotationDegree) {
		if (m_fontSize < 1) {
			return;
		}

		if (m_lastTexture != m_fontLayer) {
			m_lastTexture = m_fontLayer;
			GLES11.glBindTexture(GL10.GL_TEXTURE_2D, m_textures[m_fontLayer]);
		}

		float h = (int) (m_fontSize * m_fontScaling);
		int top = (int) (y - h * 0.8);
		float r = ASCore.deg2rad(rotationDegree);
		float mx = ASCore.cos(r);
		float my = ASCore.sin(r);
		float ox = 0;
		float oy = 0;

		// rotate
		float l = 0.0f;
		for (int k = 0; k < text.length(); k++) {
			int n = text.charAt(k);
			if (n < 0 || n > 255) {
				n = 32;
			}

			if (m_chars[n] == null) {
				continue;
			}

			if (m_chars[n].src.Width < 1) {
				n = 32;
			}

			ASImage img = m_chars[n];

			float w = img.src.Width * m_fontScaling;
			Rect3D.setTexture(img.X, img.Y, img.W, img.H);

			Rect3D.drawWithCornerRotation(x + l * mx + ox, top + l * my + oy, w, h, rotationDegree,
					ASCore.Rect3D.BOTTOM_LEFT);

			l += w;
		}
	}

	/**
	 * Unlike the packed-id overload, this stores any image, including null, which removes the
	 * glyph from drawing.
	 */
	public void setCharImage(char c, ASImage img) {
		int n = c;
		if (n < 0 || n > 255) {
			return;
		}
		m_chars[n] = img;
	}

	/**
	 * Fits one glyph into a size x size box whose top is y minus 80% of the font height, keeping
	 * the glyph's aspect ratio.
	 */
	public void drawChar(char c, int x, int y, int size) {
		if (m_fontSize < 1) {
			return;
		}

		if (m_lastTexture != m_fontLayer) {
			m_lastTexture = m_fontLayer;
			GLES11.glBindTexture(GL10.GL_TEXTURE_2D, m_textures[m_fontLayer]);
		}

		// size
		float h = m_fontSize * m_fontScaling;
		int top = y - (int) (h * 0.8);
		int n = c;
		if (n < 0 || n > 255) {
			n = 32;
		}
		if (m_chars[n] == null) {
			return;
		}
		if (m_chars[n].src.Width < 1) {
			n = 32;
		}

		// draw
		ASImage img = m_chars[n];
		float w = img.src.Width * m_fontScaling;

		// calculate image size
		float scale = size / w;
		float scaleY = size / h;
		if (scale > scaleY) {
			scale = scaleY;
		}
		float ox = w * scale;
		float oy = h * scale;

		// draw
		Rect3D.setTexture(img.X, img.Y, img.W, img.H);
		Rect3D.draw((size / 2 + x) - ox / 2.0f, (size / 2 + top) - oy / 2.0f, ox, oy, 0);
	}

	public void drawCenterChar(char c, int x, int y, int w, int h) {
		if (m_fontSize < 1) {
			return;
		}

		// size
		int n = c;
		if (n < 0 || n > 255) {
			n = 32;
		}

		if (m_chars[n] == null) {
			return;
		}

		if (m_chars[n].src.Width < 1) {
			n = 32;
		}

		drawCenterImage(m_chars[n], x, y, w, h);
	}

	/**
	 * These random helpers go through the static core instance.
	 */
	static public float randf() {
		return core.m_random.randf();
	}

	static public int rand(int min, int max) {
		return core.m_random.rand(min, max);
	}

	static public int rand(int m) {
		return core.m_random.rand(m);
	}

	static public int rand() {
		return core.m_random.rand();
	}

	static public String int2str(int value) {
		return String.valueOf(value);
	}

	/**
	 * DAY_OF_YEAR runs 1..366, not day of month. month() is 0-based (January is 0) and hour() uses
	 * the 12-hour field 0..11.
	 */
	public int day() {
		return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
	}

	public int month() {
		return Calendar.getInstance().get(Calendar.MONTH);
	}

	public int year() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public int hour() {
		return Calendar.getInstance().get(Calendar.HOUR);
	}

	// math
	static public int bound(int min, int value, int max) {
		return ((value < min) ? min : (value > max) ? max : value);
	}

	static public float bound(float min, float value, float max) {
		return ((value < min) ? min : (value > max) ? max : value);
	}

	static public double min(double arg1, double arg2) {
		return ((arg1 < arg2) ? arg1 : arg2);
	}

	static public float min(float arg1, float arg2) {
		return ((arg1 < arg2) ? arg1 : arg2);
	}

	static public int min(int arg1, int arg2) {
		return ((arg1 < arg2) ? arg1 : arg2);
	}

	static public double max(double arg1, double arg2) {
		return ((arg1 > arg2) ? arg1 : arg2);
	}

	static public float max(float arg1, float arg2) {
		return ((arg1 > arg2) ? arg1 : arg2);
	}

	static public int max(int arg1, int arg2) {
		return ((arg1 > arg2) ? arg1 : arg2);
	}

	/**
	 * Degrees times pi/180; 180 gives about 3.14159.
	 */
	static public double deg2rad(double value) {
		return 0.017453292 * value;
	}

	static public double rad2deg(double value) {
		return 57.295779513 * value;
	}

	static public float deg2rad(float value) {
		return 0.017453292f * value;
	}

	static public float rad2deg(float value) {
		return 57.29578f * value;
	}

	static public float sin(float value) {
		return (float) (Math.sin(value));
	}

	static public double sin(double value) {
		return (Math.sin(value));
	}

	static public float cos(float value) {
		return (float) (Math.cos(value));
	}

	static public double cos(double value) {
		return (Math.cos(value));
	}

	static public float tan(float value) {
		return (float) (Math.tan(value));
	}

	static public double tan(double value) {
		return (Math.tan(value));
	}

	static public float abs(float m) {
		return (m < 0) ? -m : m;
	}

	/**
	 * Integer.MIN_VALUE stays negative because its negation overflows.
	 */
	static public int abs(int m) {
		return (m < 0) ? -m : m;
	}

	static public double abs(double m) {
		return (m < 0) ? -m : m;
	}

	// sd card
	boolean m_useExternalStorage = false;

	/**
	 * When the external files directory exists, the file and texture loaders first look there for
	 * a file named after the raw resource and fall back to the packaged resource. A null directory
	 * throws inside the try and leaves the flag false.
	 */
	public void enableExternalStorage() {
		try {
			File root = m_context.getExternalFilesDir(null);
			if (!root.exists()) {
				root.mkdirs();
			}

			if (m_context.getExternalFilesDir(null).exists()) {
				m_useExternalStorage = true;
			}
		} catch (Exception ex) {

		}
	}

	public boolean useExternalStorage() {
		return m_useExternalStorage;
	}

	// resources
	public ASRawTexture loadTexture(String fileName, int layer, boolean retData) {
		// get resource
		this.log("Core", "Load texture '" + fileName + "'");
		int resID = -1;
		try {
			resID = m_context.getResources().getIdentifier(fileName, "raw", m_context.getPackageName());
		} catch (Exception ex) {

		}

		if (resID <= 0) {
			logE("Core", " Texture '" + fileName + "'  not found");
			return null;
		}

		m_changeImages[layer] = resID;
		m_preLoadImages = true;

		if (!retData) {
			return null;
		}

		// options
		System.gc();
		BitmapFactory.Options loadOptions = new BitmapFactory.Options();
		loadOptions.inScaled = false;
		loadOptions.inDither = true;
		loadOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// load
		Bitmap img = null;
		if (m_useExternalStorage) {
			try {
				File root = new File(m_context.getExternalFilesDir(null).getAbsolutePath());
				String name = getResName(resID);
				File texfile = new File(root, name);

				if (texfile.exists()) {
					img = BitmapFactory.decodeFile(texfile.getAbsolutePath(), loadOptions);
					if (img != null) {
						log("Core", "use external file " + texfile.getAbsolutePath());
					}
				}
			} catch (Exception ex) {
				logE("Core", "Error while loading external file" + ex.getMessage());
			}
		}
		if (img == null) {
			img = BitmapFactory.decodeResource(m_context.getResources(), resID, loadOptions);
		}
		int pix = img == null ? -1 : img.getWidth();
		if (pix < 0) {
			Log.v("layer", " image error: the image is empty");
			return null;
		}

		// set texture
		m_lastTexture = layer;

		ASRawTexture ret = new ASRawTexture();
		ret.Width = img.getWidth();
		ret.Height = img.getHeight();

		// read data
		ret.Data = new int[ret.Width * ret.Height];
		img.getPixels(ret.Data, 0, ret.Width, 0, 0, ret.Width, ret.Height);

		return ret;
	}

	/**
	 * Maps a resource id to its packaged file name. Example: a value string "res/raw/game.png"
	 * gives "game.png". Failures give "".
	 */
	public String getResName(int id) {
		String ret = "";
		try {
			final TypedValue value = new TypedValue();
			m_context.getResources().getValue(id, value, true);
			ret = String.valueOf(value.string).replaceAll("res/raw/", "");
		} catch (Exception ex) {

		}
		return ret;
	}

	/**
	 * Runs on the GL thread. It decodes the resource (or its external override), replaces the
	 * layer's texture name, uploads the bitmap with generated mipmaps and can rescale the layer's
	 * regions. It returns the pre-sampling width, or 1 when decoding fails or the width is under
	 * 10.
	 */
	private int loadImageLayer(int resID, int layer, boolean recalcRegions) {
		// options
		System.gc();
		BitmapFactory.Options loadOptions = new BitmapFactory.Options();
		loadOptions.inScaled = false;
		loadOptions.inDither = true;
		loadOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		loadOptions.inSampleSize = inSampleSize;

		// load
		Bitmap img = null;

		if (m_useExternalStorage) {
			try {
				File root = new File(m_context.getExternalFilesDir(null).getAbsolutePath());
				String name = getResName(resID);
				File texfile = new File(root, name);

				if (texfile.exists()) {
					img = BitmapFactory.decodeFile(texfile.getAbsolutePath(), loadOptions);
					if (img != null) {
						log("Core", "use external file " + texfile.getAbsolutePath());
					}
				}
			} catch (Exception ex) {
				logE("Core", "Error while loading external file" + ex.getMessage());
			}
		}

		if (img == null) {
			img = BitmapFactory.decodeResource(m_context.getResources(), resID, loadOptions);
		}

		int pix = 0;
		if (img == null) {
			logE("Core", "The texture data empty");
			pix = 1;
		} else {
			// bind texture
			GLES11.glDeleteTextures(1, m_textures, layer);
			GLES11.glGenTextures(1, m_textures, layer);

			System.gc();

			m_lastTexture = -1;
			// The cache was just reset, so this always binds the new texture.
			if (m_lastTexture != layer) {
				m_lastTexture = layer;
				GLES11.glBindTexture(GL10.GL_TEXTURE_2D, m_textures[layer]);
			}

			GLES11.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);
			GLES11.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

			// Layer 0 clamps at the edges; other layers repeat, so texture coordinates outside
			// 0..1 wrap.
			if (layer == 0) {
				GLES11.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
				GLES11.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			} else {
				GLES11.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
				GLES11.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
			}

			// Set before the upload so GL builds the mipmap chain that the GL_LINEAR_MIPMAP_LINEAR
			// filter samples.
			GLES11.glTexParameterf(GL10.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, GL10.GL_TRUE);

			// set texture data
			pix = img.getWidth() * inSampleSize;
			if (pix < 10) {
				logE("Core", "The texture is empty");
				pix = 1;
			} else {
				m_lastTexture = layer;
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, img, 0);

				// set src size
				if (recalcRegions) {
					for (int i = 0; i < m_imageCount[layer]; i++) {
						m_images[layer][i].srcSize = pix;
						m_images[layer][i].updateCoords();
					}
				}
				// The pixels are in GL now, so the bitmap's memory can be released.
				img.recycle();
				System.gc();

				// clear change
				m_changeImages[layer] = -1;
			}
		}

		return pix;
	}

	/**
	 * These overloads queue the upload for the next frame (preload true) and parse positions now,
	 * assuming a 2048 px texture.
	 */
	public void loadImageLayer(String fileName) {
		this.loadImageLayer(fileName, 0, true);
	}

	public void loadImageLayer(String fileName, int layer) {
		this.loadImageLayer(fileName, layer, true);
	}

	/**
	 * Regions come from a companion raw resource named fileName plus "c"; example: "game" uses
	 * "gamec". Layer 0 also supplies the font, the line image and the internal banner image.
	 */
	public void loadImageLayer(String fileName, int layer, boolean preload) {
		// get resource
		this.log("Core", "Load texture '" + fileName + "'");
		int resID = -1;

		try {
			resID = m_context.getResources().getIdentifier(fileName, "raw", m_context.getPackageName());
		} catch (Exception ex) {

		}

		if (resID <= 0) {
			this.logE("Core", " Texture '" + fileName + "'  not found");
			return;
		}

		// load
		int pixsize = 2048;
		if (preload) {
			m_changeImages[layer] = resID;
			m_preLoadImages = true;
		} else {
			pixsize = loadImageLayer(resID, layer, preload);
		}

		// read positions
		String posFileName = fileName + "c";
		String imgPos = readFile(posFileName);

		// load image positions
		this.loadImagePositions(imgPos, layer, pixsize);

		// set special layers setting
		if (layer == 0) {
			// load font positions
			loadFontPositions(0);

			// set line image
			m_lineImg = loadImage("system_line", layer);
			// Removes 4 source pixels from each horizontal end of the line image before its
			// coordinates are computed.
			m_lineImg.src.X += 4f;
			m_lineImg.src.Width -= 8f;
			m_lineImg.updateCoords();

			// get ad image
			m_myAd = loadImage("myad", 0);

			// calc rect
			float height = adBannerHeight();
			if (height <= 1) {
				height = 50;
			}
			float scaleb = height / m_myAd.getHeight();
			int w = (int) (m_myAd.getWidth() * scaleb);
			m_bannerRect = new ASRectangle(0, 0, w, (int) height);
		}
	}

	/**
	 * Parses one region per line as "name x y w h". Runs of spaces become one ';', and '\r' and
	 * '=' are dropped. Example: "btn = 10 20 64 32" becomes "btn;10;20;64;32". The layer's count
	 * is reset first, so reloading replaces all regions.
	 */
	public void loadImagePositions(String imgPos, int layer, int pixsize) {
		String buffer = "";
		int len = imgPos.length();

		// set count of images
		m_imageCount[layer] = 0;

		// one image per line: name x y w h
		boolean lastSpace = false;
		for (int i = 0; i < len; i++) {
			char c = imgPos.charAt(i);
			switch (c) {
			case '\n':
				addImageCoords(buffer, layer, pixsize);
				buffer = "";
				break;
			case '\r':
			case '=':
				break;
			case ' ':
				if (!lastSpace) {
					buffer += ";";
					lastSpace = true;
				}
				break;
			default:
				lastSpace = false;
				buffer += c;
				break;
			}
		}
		// The last line may lack a trailing newline, so the leftover buffer is added too.
		addImageCoords(buffer, layer, pixsize);

		System.gc();
	}

	/**
	 * Splits on ';' into name, x, y, w, h. Lines with fewer than five fields are dropped, extra
	 * fields are ignored, and a non-numeric field throws NumberFormatException.
	 */
	public void addImageCoords(String valueL, int layer, int size) {
		if (valueL.length() > 0) {
			String s = valueL + ";";
			ASImage img = new ASImage();
			img.srcSize = size;
			img.Layer = layer;

			String value = "";
			int anz = 0;
			for (int ik = 0; ik < s.length(); ik++) {
				switch (s.charAt(ik)) {
				case ';':
					switch (anz) {
					case 0:
						img.name = value;
						break;
					case 1:
						img.src.X = Integer.parseInt(value);
						break;
					case 2:
						img.src.Y = Integer.parseInt(value);
						break;
					case 3:
						img.src.Width = Integer.parseInt(value);
						break;
					case 4:
						img.src.Height = Integer.parseInt(value);
						break;
					}
					anz++;
					value = "";
					break;
				default:
					value += s.charAt(ik);
					break;
				}
			}

			if (anz >= 5) {
				img.updateCoords();
				m_images[layer][m_imageCount[layer]] = img;
				m_imageCount[layer]++;
			}
		}
	}

	// social
	ASSocialMedia m_socialMedia = null;

	public void shareGame() {
		if (m_socialMedia != null) {
			m_socialMedia.shareGame();
			setTrackEvent(ASCore.CATEGORY_SOCIAL_MEDIA, ASCore.ACTION_SHARE);
		}
	}

	/**
	 * A long click means the current press has lasted over 5000 ms. When called from the app's
	 * input handler on release, m_clickDownTime is still set because it is cleared only after that
	 * call.
	 */
	public void showProfile() {
		if (m_socialMedia != null) {
			boolean longClick = false;
			if (m_clickDownTime > 0 && (this.time() - m_clickDownTime) > LONG_CLICK_DONW) {
				longClick = true;
			}
			m_socialMedia.showProfile(longClick);
			setTrackEvent(ASCore.CATEGORY_SOCIAL_MEDIA, ASCore.ACTION_HOMEPAGE);
		}
	}

	/**
	 * The flag tells the social component and analytics whether the call came from a banner tap
	 * (set in setInput) or from the app.
	 */
	public void showMoreGames() {
		if (m_socialMedia != null) {
			m_socialMedia.showMoreGames(m_isAdBannerClicked);
			if (!m_isAdBannerClicked) {
				setTrackEvent(ASCore.CATEGORY_SOCIAL_MEDIA, ASCore.ACTION_MORE_GAMES);
			} else {
				setTrackEvent(ASCore.CATEGORY_SOCIAL_MEDIA, ASCore.ACTION_IN_APP_BANNER);
			}
		}
	}

	// general
	public void openLink(String url) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			m_context.startActivity(i);
		} catch (Exception ex) {
			logE("Core", "Can not open link '" + url + "'");
		}
	}

	/**
	 * Number of 30 px cells covering the image, rounded up; example: 95 px gives 4 cells.
	 */
	public ASPoint gridSize(ASImage img) {
		return gridSize(img, 30);
	}

	public ASPoint gridSize(ASImage img, int pixlePerCell) {
		int tx = img.getWidth() / pixlePerCell;
		if (img.getWidth() % pixlePerCell != 0) {
			tx++;
		}

		int ty = img.getHeight() / pixlePerCell;
		if (img.getHeight() % pixlePerCell != 0) {
			ty++;
		}

		return new ASPoint(tx, ty);
	}

	public ASRectangle gridRect(int x, int y, ASPoint sz) {
		return gridRect(x, y, sz.x, sz.y);
	}

	public ASRectangle gridRect(int x, int y, ASPoint sz, int alignX, int alignY) {
		return gridRect(x, y, sz.x, sz.y, alignX, alignY);
	}

	public ASRectangle gridRect(int x, int y, int w, int h) {
		return gridRect(x, y, w, h, ALIGN_CENTER, ALIGN_CENTER);
	}

	/**
	 * Portrait uses a 20x30 grid; any other orientation uses 30x20.
	 */
	public ASRectangle gridRect(int x, int y, int w, int h, int alignX, int alignY) {
		if (m_screenOrientation == ASCore.PORTRAIT) {
			return gridRect(x, y, w, h, alignX, alignY, 20, 30);
		}

		return gridRect(x, y, w, h, alignX, alignY, 30, 20);
	}

	/**
	 * Cells are square, sized so the grid fits the full surface, with the spare space placed by
	 * alignment. Example: 720x1280 with 20x30 gives cell min(36,42) = 36 and spare height 200.
	 * Centred, cell (2,3) size (4,2) becomes (72, 208, 144, 72).
	 */
	public ASRectangle gridRect(int x, int y, int w, int h, int alignX, int alignY, int cellX, int cellY) {
		int cellWidth = min(m_width / cellX, m_height / cellY);
		int bw = m_width - cellWidth * cellX;
		int bh = m_height - cellWidth * cellY;

		int sx = x * cellWidth;
		int sy = y * cellWidth;

		if (alignX == ALIGN_CENTER) {
			sx += bw / 2;
		} else if (alignX == ALIGN_FAR) {
			sx += bw;
		}

		if (alignY == ALIGN_CENTER) {
			sy += bh / 2;
		} else if (alignY == ALIGN_FAR) {
			sy += bh;
		}

		return new ASRectangle(sx, sy, w * cellWidth, h * cellWidth);
	}

	/**
	 * Reads a raw resource, or its external override, into bytes sized by available(). A missing
	 * resource or IOException gives an empty array, not null.
	 */
	public byte[] readBinFile(String file) {
		byte[] res = null;

		// get resourceID
		int id = -1;
		try {
			id = m_context.getResources().getIdentifier(file, "raw", m_context.getPackageName());
		} catch (Exception ex) {

		}

		if (id <= 0) {
			core.logE("Core", "Can not load file '" + file + "'");
			res = new byte[0];
		} else {
			try {
				InputStream in_s = null;

				if (m_useExternalStorage) {
					File root = new File(m_context.getExternalFilesDir(null).getAbsolutePath());
					String name = getResName(id);
					File texfile = new File(root, name);
					if (texfile.exists()) {
						in_s = new FileInputStream(texfile);
						if (in_s != null) {
							log("Core", "use external file " + texfile.getAbsolutePath());
						}
					}
				}

				if (in_s == null) {
					in_s = m_context.getResources().openRawResource(id);
				}

				res = new byte[in_s.available()];
				in_s.read(res);
				in_s.close();
			} catch (IOException e) {
				e.printStackTrace();
				res = new byte[0];
			}
		}

		return res;
	}

	/**
	 * Inflates zlib data in 1 KB chunks until the stream reports finished; the output buffer
	 * starts at the input length and grows as needed.
	 */
	public static byte[] decompress(byte[] data) throws IOException, DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
		byte[] buffer = new byte[1024];
		while (!inflater.finished()) {
			int count = inflater.inflate(buffer);
			outputStream.write(buffer, 0, count);
		}
		outputStream.close();
		byte[] output = outputStream.toByteArray();

		return output;
	}

	/**
	 * Returns the resource text decoded with the platform default charset, or "" when the resource
	 * is missing.
	 */
	public String readFile(String file) {
		// get resourceID
		int id = -1;
		try {
			id = m_context.getResources().getIdentifier(file, "raw", m_context.getPackageName());
		} catch (Exception ex) {

		}

		if (id <= 0) {
			core.logE("Core", "Can not load file '" + file + "'");
			return "";
		}

		// load
		String content = "";
		try {
			InputStream in_s = null;

			if (m_useExternalStorage) {
				File root = new File(m_context.getExternalFilesDir(null).getAbsolutePath());
				String name = getResName(id);
				File texfile = new File(root, name);
				log("Core", "use external file " + texfile.getAbsolutePath());
				if (texfile.exists()) {
					in_s = new FileInputStream(texfile);
					if (in_s != null) {
						log("Core", "use external file " + texfile.getAbsolutePath());
					}
				}
			}

			if (in_s == null) {
				in_s = m_context.getResources().openRawResource(id);
			}

			byte[] b = new byte[in_s.available()];
			in_s.read(b);
			in_s.close();
			content = new String(b);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return content;
	}

	/**
	 * Draws a packed frame id from loadAnimationFrames into a w x w square. Flipping starts the
	 * texture at the right edge with negative width, mirroring the image horizontally.
	 */
	public void drawAnimationFrame(int frame, int x, int y, int w, boolean flipH) {
		int l = frame / MAX_IMGS_PER_LAYER;
		int i = frame % MAX_IMGS_PER_LAYER;

		if (l < 0 || l >= MAX_TEXTURE_LAYERS) {
			return;
		}

		if (i < 0 || i >= m_imageCount[l]) {
			return;
		}

		// draw
		ASImage img = m_images[l][i];

		// draw
		if (m_lastTexture != l) {
			m_lastTexture = l;
			GLES11.glBindTexture(GL10.GL_TEXTURE_2D, m_textures[l]);
		}

		if (flipH == false) {
			Rect3D.setTexture(img.X, img.Y, img.W, img.H);
		} else {
			Rect3D.setTexture(img.X + img.W, img.Y, -img.W, img.H);
		}
		Rect3D.draw(x, y, w, w, 0);
	}

	/**
	 * Maps character codes 0..254 to regions named by their decimal code. Missing names get the
	 * placeholder from loadImage. The font height is taken from the image for code 32 (space), and
	 * "n0".."n11" fill the number images.
	 */
	public void loadFontPositions(int layer) {
		// set layer
		m_fontLayer = layer;

		// map characters to images
		for (int i = 0; i < 255; i++) {
			ASImage img = this.loadImage(String.valueOf(i), m_fontLayer, false);
			if (img != null) {
				m_chars[i] = img;
			} else {
				m_chars[i] = new ASImage();
			}
		}

		// set important values
		m_fontSize = m_chars[32].src.Height;
		m_fontScaling = 1;

		// map numbers image
		m_numbers[0] = this.loadImage("n0", m_fontLayer, false);
		m_numbers[1] = this.loadImage("n1", m_fontLayer, false);
		m_numbers[2] = this.loadImage("n2", m_fontLayer, false);
		m_numbers[3] = this.loadImage("n3", m_fontLayer, false);
		m_numbers[4] = this.loadImage("n4", m_fontLayer, false);
		m_numbers[5] = this.loadImage("n5", m_fontLayer, false);
		m_numbers[6] = this.loadImage("n6", m_fontLayer, false);
		m_numbers[7] = this.loadImage("n7", m_fontLayer, false);
		m_numbers[8] = this.loadImage("n8", m_fontLayer, false);
		m_numbers[9] = this.loadImage("n9", m_fontLayer, false);
		m_numbers[10] = this.loadImage("n10", m_fontLayer, false);
		m_numbers[11] = this.loadImage("n11", m_fontLayer, false);

		m_numberHeight = m_numbers[0].getHeight();
	}

	// app/time counter
	float m_timeWidth = 0;
	float m_timeHeight = 0;
	int m_width = 800;
	int m_height = 600;
	int m_frameTime = 0;
	long m_lastTime = 0;
	long m_time = 0;
	int m_frames = 0;
	int m_lastFPS = 30;
	long m_lastFPStime = 0;
	/**
	 * Layer index whose texture is bound, or -1 when unknown; draws skip glBindTexture when it
	 * already matches.
	 */
	int m_lastTexture;

	// 3d
	boolean m_use3D = false;

	/**
	 * Draws every sprite as one unit quad through fixed-function matrices. A translation (plus the
	 * global offset), optional rotation and scale go into modelview, and the texture matrix maps
	 * the quad's 0..1 coordinates to the image's sub-rectangle.
	 */
	static class Rect3D {
		public static final int TOP_LEFT = 0;
		public static final int TOP_RIGHT = 1;
		public static final int BOTTOM_LEFT = 2;
		public static final int BOTTOM_RIGHT = 3;
		public static final int CENTER = 4;

		public static float size = 0.5f;
		static float m_width = 1.0f;
		static float m_height = 1.0f;

		static private FloatBuffer vertexBuffer;
		static private FloatBuffer uvBuffer;
		static private ShortBuffer indexBuffer;

		/**
		 * Vertex order (0,1), (0,0), (1,1), (1,0) forms two triangles as a triangle strip.
		 */
		static final private float[] vertices = {

		0, 1, 0.0f,
				0, 0, 0.0f,
				1, 1, 0.0f,
				1, 0, 0.0f
				};

		static final private float[] uvs = { 0, 1,

		0, 0,

		1, 1,

		1, 0,

		};

		/**
		 * Column-major 4x4 matrices: entries 12 and 13 hold the translation and, in the texture
		 * matrix, entries 0 and 5 the scale. Each draw overwrites them.
		 */
		static final private float[] m_matrix = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1 };
		static final private float[] m_texMatrix = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1 };
		static private ASPoint m_offset = new ASPoint(0, 0);

		/**
		 * GL reads vertex data from direct buffers in native byte order; called from
		 * onSurfaceCreated before any draw.
		 */
		public static void init() {
			ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
			vbb.order(ByteOrder.nativeOrder());
			vertexBuffer = vbb.asFloatBuffer();
			vertexBuffer.put(vertices);
			vertexBuffer.position(0);

			ByteBuffer uvb = ByteBuffer.allocateDirect(uvs.length * 4);
			uvb.order(ByteOrder.nativeOrder());
			uvBuffer = uvb.asFloatBuffer();
			uvBuffer.put(uvs);
			uvBuffer.position(0);
		}

		/**
		 * Added to every quad's position by draw and drawWithCornerRotation.
		 */
		public static void setOffset(ASPoint offset) {
			m_offset = offset;
		}

		public static ASPoint offset() {
			return m_offset;
		}

		public static void setSize(int w, int h) {
			m_width = w;
			m_height = h;
		}

		public static void bind() {
			GLES11.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			GLES11.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

			GLES11.glEnable(GL10.GL_TEXTURE_2D);
			GLES11.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			GLES11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);
		}

		public static void unbind() {
			GLES11.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			GLES11.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		}

		/**
		 * Texture coordinates become uv*(w,h)+(x,y). Example: (0.5, 0, 0.25, 0.5) samples u
		 * 0.5..0.75 and v 0..0.5. The mode is left as MODELVIEW, which draw expects.
		 */
		public static void setTexture(float x, float y, float w, float h) {
			GLES11.glMatrixMode(GL10.GL_TEXTURE);

			m_texMatrix[0] = w;
			m_texMatrix[5] = h;
			m_texMatrix[12] = x;
			m_texMatrix[13] = y;
			GLES11.glLoadMatrixf(m_texMatrix, 0);

			GLES11.glMatrixMode(GL10.GL_MODELVIEW);
		}

		/**
		 * Replaces the modelview matrix with the offset translation, rotates r degrees about the
		 * quad centre when r is non-zero, and scales the unit quad to w x h.
		 */
		public static void draw(float x, float y, float w, float h, float r) {
			m_matrix[12] = m_offset.x + x;
			m_matrix[13] = m_offset.y + y;
			GLES11.glLoadMatrixf(m_matrix, 0);

			if (r != 0) {
				float hw = (float) (w / 2.0);
				float hh = (float) (h / 2.0);

				GLES11.glTranslatef(hw, hh, 0);
				GLES11.glRotatef(r, 0f, 0f, 1f);
				GLES11.glTranslatef(-hw, -hh, 0);
			}

			GLES11.glScalef(w, h, 1);
			GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
		}

		/**
		 * Same as draw, but rotates about the chosen corner; any other value rotates about the
		 * centre.
		 */
		public static void drawWithCornerRotation(float x, float y, float w, float h, float angle,
				int rotationEdgePosition) {
			m_matrix[12] = m_offset.x + x;
			m_matrix[13] = m_offset.y + y;
			GLES11.glLoadMatrixf(m_matrix, 0);

			if (angle != 0) {
				float hw;
				float hh;

				switch (rotationEdgePosition) {
				case TOP_LEFT:
					hw = 0;
					hh = 0;
					break;
				case TOP_RIGHT:
					hw = w;
					hh = 0;
					break;
				case BOTTOM_LEFT:
					hw = 0;
					hh = h;
					break;
				case BOTTOM_RIGHT:
					hw = w;
					hh = h;
					break;
				default:
					hw = (float) (w / 2.0);
					hh = (float) (h / 2.0);
					break;
				}

				GLES11.glTranslatef(hw, hh, 0);
				GLES11.glRotatef(angle, 0f, 0f, 1f);
				GLES11.glTranslatef(-hw, -hh, 0);
			}

			GLES11.glScalef(w, h, 1);

			GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
		}
	}

	public void enable3D(boolean yes) {
		m_use3D = yes;
	}

	/**
	 * Does nothing unless enable3D(true). The app's background and 3D scene are drawn with a
	 * perspective projection, then the texture matrix, orthographic projection and quad buffers
	 * are restored for 2D drawing.
	 */
	void draw3D() {
		if (m_use3D) {
			m_app.drawBackground();

			GLES11.glMatrixMode(GL10.GL_PROJECTION);
			GLES11.glLoadIdentity();

			asPerspective(m_fovy, (float) m_width / (float) m_height, m_near, m_far);

			GLES11.glMatrixMode(GL10.GL_MODELVIEW);
			GLES11.glLoadIdentity();

			m_app.draw3D();

			// reset texture matrix
			GLES11.glMatrixMode(GL10.GL_TEXTURE);
			GLES11.glLoadIdentity();
			GLES11.glMatrixMode(GL10.GL_MODELVIEW);

			changeTo2D();
			resetViewPort();
		}
	}

	/**
	 * Perspective frustum from a vertical field of view in degrees: top = near * tan(fov/2).
	 * Example: fov 65 and near 0.1 give top 0.0637, and aspect 0.5625 gives right 0.0358.
	 */
	public static void asPerspective(float fov, float aspect, float near, float far) {
		float top = near * (float) Math.tan(fov * (Math.PI / 360.0f));
		float bottom = -top;
		float left = bottom * aspect;
		float right = top * aspect;

		GLES11.glFrustumf(left, right, bottom, top, near, far);
	}

	// 3d settings
	float m_fovy = 65f;
	float m_near = 0.1f;
	float m_far = 50.0f;

	public void setNearFar(float fov, float near, float far) {
		m_fovy = fov;
		m_near = near;
		m_far = far;
	}

	// shared
	int[] m_textures = new int[MAX_TEXTURE_LAYERS];

	int getTextureID(int layer) {
		return m_textures[layer];
	}

	/**
	 * Undoes state a 3D pass may have changed (depth, culling, fog), restores the top-left
	 * orthographic projection and rebinds layer 0 with the quad arrays.
	 */
	void changeTo2D() {
		GLES11.glDisable(GL10.GL_DEPTH_TEST);
		GLES11.glDisable(GL10.GL_CULL_FACE);

		GLES11.glMatrixMode(GL10.GL_PROJECTION);
		GLES11.glLoadIdentity();

		// 2d draw
		GLES11.glOrthof(0, m_width, m_height, 0, 0, 1);
		GLES11.glMatrixMode(GL10.GL_MODELVIEW);
		GLES11.glLoadIdentity();
		GLES11.glDisable(GL10.GL_FOG);

		// bind plane
		m_lastTexture = -1;
		GLES11.glBindTexture(GL10.GL_TEXTURE_2D, m_textures[0]);
		Rect3D.bind();
	}

	/**
	 * Allocates a direct, native-order buffer for 9 floats (36 bytes) and zeroes the shared vertex
	 * array, so each z stays 0.
	 */
	public void initTriangle() {
		ByteBuffer vbb = ByteBuffer.allocateDirect(m_triangleVerts.length * 4); // (number
																				// of
																				// coordinate
																				// values
																				// *
																				// 4
																				// bytes
																				// per
																				// float)
		vbb.order(ByteOrder.nativeOrder()); // use the device hardware's native
											// byte order
		m_triangleVertexBuffer = vbb.asFloatBuffer(); // create a floating point
														// buffer from the
														// ByteBuffer

		for (int i = 0; i < m_triangleVerts.length; i++) {
			m_triangleVerts[i] = 0;
		}
	}

	/**
	 * Draws a solid triangle in the current colour with identity modelview, so the Rect3D offset
	 * is not applied. The quad arrays, texturing and GL_ONE blending are restored afterwards.
	 */
	public void fillTriangle(int rx, int ry, int x1, int y1, int x2, int y2) {
		if (m_triangleVertexBuffer == null) {
			initTriangle();
		}

		Rect3D.unbind();
		GLES11.glDisable(GL10.GL_TEXTURE_2D);
		disableAlphaInt(false);

		// triangle
		m_triangleVerts[0] = rx;
		m_triangleVerts[1] = ry;
		m_triangleVerts[3] = x1;
		m_triangleVerts[4] = y1;
		m_triangleVerts[6] = x2;
		m_triangleVerts[7] = y2;

		// put advances the buffer position, so it is reset to 0 for GL to read from the start and
		// for the next put to overwrite.
		m_triangleVertexBuffer.put(m_triangleVerts, 0, 9);
		m_triangleVertexBuffer.position(0); // Set the buffer to read the first
											// coordinate

		GLES11.glLoadIdentity();
		GLES11.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		GLES11.glVertexPointer(3, GL10.GL_FLOAT, 0, m_triangleVertexBuffer);

		GLES11.glDrawArrays(GLES11.GL_TRIANGLES, 0, 3);

		Rect3D.bind();
		GLES11.glEnable(GL10.GL_TEXTURE_2D);
		disableAlphaInt(true);
	}

	/**
	 * True only when a payment manager exists and reports a pro upgrade available.
	 */
	public boolean isPayable() {
		return m_paymentManager != null && m_paymentManager.PRO_AVAILABLE;
	}

	/**
	 * Forced pro wins; otherwise the payment manager decides, and with no manager the user counts
	 * as not paying.
	 */
	public boolean isPayed() {
		return !IS_PRO ? (m_paymentManager != null ? m_paymentManager.isPro() : false) : true;
	}

	public boolean isInit() {
		return m_init;
	}

	public void pay() {
		if (isPayable()) {
			if (m_paymentManager != null) {
				m_paymentManager.getPro();
			}
		}
	}

	// pay listener
	void updatePro() {
		m_updatePro = true;
	}

	/**
	 * Hides the native ad, drops the reserved banner height and re-sizes the app so it can use the
	 * freed space.
	 */
	void updateProInternal() {
		m_updatePro = false;

		try {
			if (isPayed() && m_adManager != null) {
				m_adManager.hideAdView(true);
			}

			if (isPayed()) {
				m_bannerHeight = 0;
			}

			m_app.sizeChanged(screenWidth(), screenHeight());
		} catch (Exception ex) {

		}
	}

	/**
	 * Offers the result to scores, then payments, then the turn game; the first handler that
	 * returns true stops the chain.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (m_score.onActivityResult(requestCode, resultCode, data)) {
			return true;
		}

		synchronized (this) {
			if (m_paymentManager != null && m_paymentManager.onActivityResult(requestCode, resultCode, data)) {
				return true;
			}
		}

		try {
			if (m_turnGame != null && m_turnGame.onActivityResult(requestCode, resultCode, data)) {
				return true;
			}
		} catch (Exception ex) {

		}

		return false;
	}

	// menu
	ASMenu m_menu = null;
	String m_menuFile = "";

	void pageChanged() {
		if (m_app != null) {
			m_app.pageChanged();
		}
	}

	void buttonAction(int id, String action) {
		if (m_app != null) {
			m_app.buttonAction(id, action);
		}
	}

	void showScoreFromMenu() {
		if (m_app != null) {
			m_app.showScore();
		}
	}

	/**
	 * Must be called before the surface is created, since onSurfaceCreated reads the file.
	 */
	public void loadMenu(String file) {
		m_menuFile = file;
	}

	// threads
	ASBug m_bugSender = null;

	void setBugSender(ASBug sender) {
		m_bugSender = sender;
	}

	/**
	 * Worker threads by id; an entry means running. stopThread, stopAllThread, stop and
	 * notifyThreadFinish remove entries.
	 */
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, Thread> m_threads = new HashMap<Integer, Thread>();
	boolean m_ignoreThreadExceptions = false;

	/**
	 * Starts a worker that runs the app's threadLoop for this id. It returns false without
	 * starting if the id is already present. Exceptions go to the bug sender unless a stop is in
	 * progress, and the worker ends by calling the view's notifyThreadFinish.
	 */
	public boolean startThread(final int threadId) {
		boolean ret = true;
		synchronized (m_threads) {
			if (m_threads.containsKey(threadId)) {
				ret = false;
			} else {
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							m_app.threadLoop(threadId);
						} catch (Exception ex) {
							if (m_bugSender != null && !m_ignoreThreadExceptions) {
								m_bugSender.uncaughtException(Thread.currentThread(), ex);
							}
						}

						m_view.notifyThreadFinish(threadId);
					}
				});
				t.setName("ASTask_" + String.valueOf(threadId));

				if (m_bugSender != null) {
					t.setUncaughtExceptionHandler(m_bugSender);
				}

				m_threads.put(threadId, t);
				t.start();
			}
		}
		return ret;
	}

	/**
	 * Removes the entry before interrupting and joining, so the worker's finish is reported as
	 * canceled. join blocks until threadLoop returns, and a worker stopping its own id would wait
	 * on itself.
	 */
	public void stopThread(int threadId) {
		log("Core", "stop thread (" + String.valueOf(threadId) + ")");
		Thread t = null;
		m_ignoreThreadExceptions = true;
		synchronized (m_threads) {
			if (m_threads.containsKey(threadId)) {
				t = m_threads.get(threadId);
				m_threads.remove(threadId);
			}
		}

		if (t != null) {
			try {
				t.interrupt();
				t.join();
			} catch (Exception e) {
				logE("Core", e.getMessage());
			}
		}
		m_ignoreThreadExceptions = false;

		log("Core", "thread (" + String.valueOf(threadId) + ") stoped");
	}

	/**
	 * Interrupts and joins every worker while holding the map's lock, then empties the map.
	 * m_ignoreThreadExceptions suppresses bug reports during this time.
	 */
	public void stopAllThread() {
		log("Core", "stop all threads");
		m_ignoreThreadExceptions = true;

		synchronized (m_threads) {
			for (Map.Entry<Integer, Thread> s : m_threads.entrySet()) {
				Thread t = s.getValue();
				if (t != null) {
					try {
						t.interrupt();
						t.join();
					} catch (Exception e) {
						logE("Core", e.getMessage());
					}
				}
			}
			m_threads.clear();
		}
		m_ignoreThreadExceptions = false;
		log("Core", "all threads stoped");
	}

	/**
	 * Running means registered and not yet interrupted.
	 */
	public boolean isThreadRunning(int threadId) {
		synchronized (m_threads) {
			boolean ret = m_threads.containsKey(threadId);
			if (ret) {
				if (!m_threads.get(threadId).isInterrupted()) {
					ret = true;
				} else {
					ret = false;
				}
			}
			return ret;
		}
	}

	/**
	 * A missing entry means the worker was stopped or the map cleared, so the app is told it was
	 * canceled; otherwise the entry is removed and it finished normally.
	 */
	void notifyThreadFinish(int threadId) {
		boolean canceled = true;
		synchronized (m_threads) {
			if (m_threads.containsKey(threadId)) {
				canceled = false;
				m_threads.remove(threadId);
			}
		}

		if (!canceled) {
			log("Core", "thread (" + String.valueOf(threadId) + ") finished");
		} else {
			log("Core", "thread (" + String.valueOf(threadId) + ") canceled");
		}

		if (m_app != null) {
			m_app.threadFinish(threadId, canceled);
		}
	}

	/**
	 * One queued touch: a MotionEvent action code and screen coordinates.
	 */
	class InputEvent {
		int action;
		int x;
		int y;
	}
}
