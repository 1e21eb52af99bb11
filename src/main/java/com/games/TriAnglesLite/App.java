/*
 * Drives the menus of a touch game around one Game instance. It builds a layout from the screen
 * size, loads images and saved settings, draws one page per frame and turns touches into page
 * changes, setting changes and game starts. The ASApp overrides configure, setup, sizeChanged and
 * draw2D are the entry points, and draw2D calls input before drawing the page chosen by m_page,
 * except on a frame that applies a new colour. Input works by press and release: while a finger is
 * down, highlight flags mark the control under it, and on the first frame with no touch the
 * flagged control acts and every flag is cleared. Settings persist through the core's saveSetting
 * and loadSetting, and the game saves on stop and reloads on resume.
 */
package com.games.TriAnglesLite;

import com.bririmex.core.ASApp;
import com.bririmex.core.ASColor;
import com.bririmex.core.ASCore;
import com.bririmex.core.ASImage;
import com.bririmex.core.ASRectangle;

/**
 * Holds all menu state in fields shared by the draw and input methods, so a control's rectangle,
 * its highlight flag and its images must stay in step.
 */
public class App extends ASApp {

    /**
     * Last size passed to sizeChanged. The level wheel layout and Game.sizeChanged use these
     * values, while the other rectangles read the size back from m_context.
     */
    int             m_width, m_height;
    /**
     * Set in setup; while it is still null, sizeChanged builds no layout.
     */
    ASCore          m_context;
    ASImage         m_disabledButtonImg;
    /**
     * Button images currently in use. updateImages points these and m_pointImg at the entries of
     * the matching *A arrays for the chosen colour, so the drawing code never indexes the arrays
     * itself.
     */
    ASImage         m_buttonImg;
    ASImage         m_buttonActiveImg;
    ASImage         m_bottomButtonImg;
    ASImage         m_bottomButtonActiveImg;
    ASImage         m_pointImg;
    ASImage         m_settingsImg;
    ASImage         m_easyImg;
    ASImage         m_normalImg;
    ASImage         m_hardImg;
    ASImage         m_meVsDroidImg;
    ASImage         m_droidVsMeImg;
    ASImage         m_meVsOtherImg;
    ASImage         m_exitImg;
    ASImage         m_backImg;
    ASImage         m_lockImg;
    ASImage         m_okImg;
    ASImage         m_cancelImg;  
    ASImage         m_whiteWinImg;
    ASImage         m_winImg;
    ASImage         m_blackWinImg;
    ASImage         m_vibOnImg;
    ASImage         m_vibOffImg;   
    ASImage         m_soundOffImg;
    ASImage         m_soundOnImg;
    ASImage         m_backgroundImg;
    /**
     * Indexed like m_levelButtons: slot 0 is the centre button and 1 to 5 form the ring around it.
     * m_levelImg holds the larger preview drawn in m_levelPrevArea, and m_levelButtonImg holds the
     * icon drawn on the button.
     */
    ASImage         m_levelImg[] = new ASImage[6];
    ASImage         m_levelButtonImg[] = new ASImage[6];
    ASImage         m_shareImg;
    ASImage         m_homeImg;
    ASImage         m_moreGamesImg;
    ASImage         m_unlockImg;
    ASImage         m_nextImg; 
    ASImage         m_exitText;
    ASImage         m_backgroundTextImg;
    ASImage         m_colorTextImg;
    
    /**
     * The settings rectangles get no layout of their own: sizeChanged aliases them to the three
     * mode-selection rectangles, so pages 1, 5 and 4 share the same three slots.
     */
    ASRectangle     m_soundButton;
    ASRectangle     m_aiLevelButton;
    ASRectangle     m_vibrateButton;
    ASRectangle     m_colorButton;
    ASRectangle     m_backgroundButton;
    /**
     * Bottom corners, each s pixels square. m_rightButton covers exactly the same area as m_exit,
     * which is why input ignores it on page 0.
     */
    ASRectangle     m_rightButton;
    ASRectangle     m_leftButton;
    ASRectangle     m_meVsDroid;
    ASRectangle     m_droidVsMe;
    ASRectangle     m_otherVsMe;
    /**
     * Strip below the level wheel where the highlighted level's preview image is drawn.
     */
    ASRectangle     m_levelPrevArea;
    
    ASRectangle     m_moreGames;
    ASRectangle     m_share;
    ASRectangle     m_home;
    ASRectangle     m_exit;
    
    /**
     * Six level buttons and their highlight flags. A touch or the timed preview cycle in input
     * sets the flags, and drawLevel shows the preview of any flagged entry.
     */
    ASRectangle     m_levelButtons[] = new ASRectangle[6];
    boolean         m_isLevelButton[] = new boolean[6];
    
    ASRectangle     m_unlockButton;
    
    /**
     * Width of the wheel lines. sizeChanged makes it even, so that drawMainLine's inner line is
     * exactly 2 pixels narrower. Page 2 restores it when play ends, because startGame sets the pen
     * to 6.
     */
    int             m_menuPenWidth = 10;
    /**
     * Lifts the bottom button row by this many pixels above the screen bottom.
     */
    int             m_bannerHeight = 0;
    /**
     * Page seen on the previous frame. draw2D compares it with m_page so that each page is
     * reported only once, when it is entered.
     */
    int             m_lastPage = -1;
    
    /**
     * Highlight flags: true while the current touch is on the matching control. The draw methods
     * read them to pick the active image, and input reads them on release to run the action.
     */
    boolean         m_isMeVsDroid = false;
    boolean         m_isDroidVsMe = false;
    boolean         m_isOtherVsMe = false;
    boolean         m_isRight = false;
    boolean         m_isLeft = false;
    boolean         m_isSound = false;
    boolean         m_isAiLevel = false;
    boolean         m_isVibrate = false;
    boolean         m_isColor = false;
    boolean         m_isBackground = false;
    boolean         m_isMoreGames = false;
    boolean         m_isShare = false;
    boolean         m_isHome = false;
    boolean         m_isExit = false;
    boolean         m_isUnlock = false;
    
    Game            m_game = null;
    
    /**
     * Computer difficulty 0, 1 or 2, cycled on the settings page and shown as the easy, normal or
     * hard image.
     */
    int             m_aiLevel;
    /**
     * Passed to Game.init as the vibration length when vibration is on; 0 is passed instead when
     * it is off.
     */
    int             m_vibrateTime = 30;
    float           m_scaling;
    boolean         m_vibrate = true;
    boolean         m_mute;
    /**
     * Chosen per background by updateBackground. draw2D still scales whenever the image is smaller
     * than the screen.
     */
    boolean         m_backgroundScaling;
    /**
     * Result of m_context.hasVibration. When false, the vibration button is neither drawn nor
     * touchable.
     */
    boolean         m_hasVibrate = false;
    
    // 0 - start
    // 2 - game
    // 1 - settings
    int             m_page = 0;
    
    /**
     * Colour sets of button images. Index 0 uses the plain resource names and 1 to 7 carry a
     * numeric suffix, matching the colour ids 0 to 7 that updateImages accepts.
     */
    ASImage         m_buttonImgA[] = new ASImage[8];
    ASImage         m_buttonActiveImgA[] = new ASImage[8];
    ASImage         m_bottomButtonImgA[] = new ASImage[8];
    ASImage         m_bottomButtonActiveImgA[] = new ASImage[8];
    ASImage         m_pointImgA[] = new ASImage[8];
    
        /**
         * -1 while a finger is down; otherwise the current step, 0 to 6, of the timed preview
         * cycle run by input.
         */
        int     m_levelPreviewIndex = 0;
        /**
         * Frame time summed since the last preview step; reset to 0 when the step advances.
         */
        int     m_levelPreviewTimeOut = 0;
        /**
         * m_colorId is the selected colour set and m_curentID the set last applied. draw2D calls
         * updateImages whenever they differ, and setup sets m_curentID to -1 so the saved colour
         * is applied on the first frame.
         */
        int     m_colorId = 0;
        int     m_curentID = 0;
        int     m_currentBackground = 0;
        /**
         * Level chosen on page 0 and passed to Game.init by startGame; 0 is the centre button.
         */
        int     m_currentLevel;
        int     m_levelBannerAlpha = 0;
        
        /**
         * Factory hook that gives the framework a fresh App instance.
         */
        @Override public ASApp register() {
            return new App();
        }

    /**
     * Fixes core options before setup: two image layers, portrait, full screen, banner at the
     * bottom, the non-pro build, and the licence, ad unit and tracking identifiers.
     */
    @Override
    public void configure() {
        ASCore.core.setLayerCount(2);
        ASCore.core.setScreenOrientation(ASCore.PORTRAIT);
        ASCore.core.setFullscreen(true);
        ASCore.core.setBannerPos(ASCore.BOTTOM);
        ASCore.core.runAsProVersion(false);
        ASCore.core.setPublicKey("YOUR_LICENSE_PUBLIC_KEY");
        ASCore.core.setAdId("YOUR_AD_UNIT_ID_1","YOUR_AD_UNIT_ID_2");
        ASCore.core.setBlackBerryAdId("YOUR_BLACKBERRY_AD_UNIT_ID");
        ASCore.core.setTrackId("YOUR_TRACKING_ID","TriAngles");
    }


    /**
     * Rebuilds every touch rectangle from the screen size and passes the size on to the game. It
     * does nothing until setup has created m_game and m_context, and input and the draw methods
     * need these rectangles. For a 720 by 1280 screen: s = 120, the three wide buttons are 648 by
     * 180 with gaps of (1280 - 540 - 120) / 4 = 155, so they sit at y = 155, 490 and 825, and the
     * corner buttons sit at y = 1160.
     */
    @Override
    public void sizeChanged(int w, int h) {
        m_width = w;
        m_height = h;
        if( m_game != null && m_context != null ) {
            // Base unit: a sixth of the width, capped at 256 pixels. It sizes the bottom buttons
            // and sets the wide buttons' height at 1.5 times its value.
            int s = m_context.screenWidth()/6;
            if( s > 256 ) s = 256;
            
            int ir = ((int)(s*1.5));
            int iw = (int)(m_context.screenWidth()*0.9);
            // Splits the height left after three wide buttons and one bottom row into four equal
            // gaps: one above each wide button and one below the last.
            int dist = (m_context.screenHeight() - ir*3 - s)/4;
            int ypos = dist;
            
            m_meVsDroid = new ASRectangle(m_context.screenWidth()/2 - iw/2, ypos, iw, ir);
            ypos += dist + ir;
            m_droidVsMe = new ASRectangle(m_meVsDroid.X, ypos, m_meVsDroid.Width, m_meVsDroid.Height);
            ypos += dist + ir;
            m_otherVsMe = new ASRectangle(m_meVsDroid.X, ypos, m_meVsDroid.Width, m_meVsDroid.Height);
            
            m_leftButton = new ASRectangle(0, m_context.screenHeight() - m_bannerHeight - s, s, s);
            m_rightButton = new ASRectangle(m_context.screenWidth() - s, m_context.screenHeight() - m_bannerHeight - s, s, s);
            
            // Five s-wide buttons across the width leave four equal gaps. With width 720 and s =
            // 120, dist = 30, so the row starts at x = 0, 150, 300, 450 and 600.
            dist = (m_context.screenWidth() - m_rightButton.Width*5)/4;
            
            m_moreGames = new ASRectangle(m_rightButton.Width + dist, m_rightButton.Y, m_rightButton.Width, m_rightButton.Width);
            m_share = new ASRectangle(m_rightButton.Width*2 + dist*2, m_rightButton.Y, m_rightButton.Width, m_rightButton.Width);
            m_home = new ASRectangle(m_rightButton.Width*3 + dist*3, m_rightButton.Y, m_rightButton.Width, m_rightButton.Width);
            m_exit = new ASRectangle(m_context.screenWidth() - m_rightButton.Width, m_rightButton.Y, m_rightButton.Width, m_rightButton.Width);
            
            // настройки
            m_soundButton = m_meVsDroid;
            // These assignments share the rectangle objects themselves, so each layout pass
            // updates the settings pages together with the mode page.
            m_aiLevelButton = m_droidVsMe;
            m_vibrateButton = m_otherVsMe;
            
            m_colorButton = m_meVsDroid;
            m_backgroundButton = m_droidVsMe;
            m_unlockButton = m_otherVsMe;
            
            // выбор игры
            int buttonW = m_context.screenWidth()/6;
            int buttonH = buttonW;
            // Level wheel: the radius is a third of the stored width, and the centre button sits a
            // quarter of the way down.
            int radius = m_width/3;
                                             
            // centerX is the button's left edge, which centres the wheel on the screen's middle
            // column.
            int centerX = m_context.screenWidth()/2 - buttonW/2;
            int centerY = m_height/4;
                                                    
            m_levelButtons[0] = new ASRectangle(centerX, centerY, buttonW, buttonH);
            
            // Places buttons 1 to 5 at 72-degree steps, clockwise from straight up, with the
            // vertical offset scaled to 0.9 of the radius. With width 720 and height 1280, button
            // 1 lands at (300, 104), above the centre button at (300, 320).
            for( int i = 0; i < 5; ++i ) {
               int posX = (int)(centerX + ASCore.sin(ASCore.deg2rad(72*i)) * radius);
               int posY = (int)(centerY - ASCore.cos(ASCore.deg2rad(72*i)) * (radius*0.9));
               m_levelButtons[1 + i] = new ASRectangle(posX, posY, buttonW, buttonH); 
            }
            
            // The preview strip starts at centerY + radius, which is 560 in that example, and runs
            // to the bottom of the screen.
            m_levelPrevArea = new ASRectangle(0, centerY + radius, m_context.screenWidth(), m_context.screenHeight() - (centerY + radius));
            
            
            // Pen width is a quarter of s, rounded up to even: s = 100 gives 25, then 26.
            m_menuPenWidth = s/4;
            if( m_menuPenWidth%2 != 0 ) ++m_menuPenWidth;
                    
            // Passes the size stored here, not the size read from m_context.
            m_game.sizeChanged(m_width, m_height);
        }
    }
    
    /**
     * Loads images and settings and creates the game. m_game must exist before updateBackground
     * runs, because that method passes the banner alpha to it. Saved values outside the expected
     * ranges fall back to defaults: sound on, vibration off, difficulty 1, and colour and
     * background 0.
     */
    @Override
    public void setup() {
        m_context = ASCore.core;
        // The image layers are loaded before any loadImage call in this method.
        m_context.loadImageLayer("images");
        m_context.loadImageLayer("images1",1);
        
        m_game = new Game(this);
        
        // Resets the page and highlight state to its start values, overriding field initialisers
        // such as m_vibrate.
        m_menuPenWidth = 10;
        m_bannerHeight = 0;
        m_isMeVsDroid = false;
        m_isDroidVsMe = false;
        m_isOtherVsMe = false;
        m_isLeft = false;
        m_isRight = false;
        m_isMoreGames = false;
        m_isSound = false;
        m_isAiLevel = false;
        m_isVibrate = false;
        m_hasVibrate = false;
        m_isColor = false;
        m_isBackground = false;
        
        m_vibrateTime = 30;
        m_vibrate = false;
        
        // 0 - start
        // 2 - game
        // 1 - settings
        m_page = 0;

        m_levelPreviewIndex = 0;
        m_levelPreviewTimeOut = 0;
        m_colorId = 0;
        m_curentID = 0;
        m_currentBackground = 0;
        m_levelBannerAlpha = 0;
        
        // Sound is stored as 1 for on; any other stored value mutes.
        if( m_context.loadSetting("sound", 1) == 1 )
            m_mute = false;
        else
            m_mute = true;
        
        if( m_context.loadSetting("vibrate", 0) == 1 )
            m_vibrate = true;
        else
            m_vibrate = false;
        
        // Only 0 and 2 are kept as read; any other stored value, including the default, gives
        // difficulty 1.
        int ai = m_context.loadSetting("aiLevel", 1);
        m_aiLevel = 1;
        if( ai == 0 )
            m_aiLevel = 0;
        if( ai == 2 )
            m_aiLevel = 2;
        
        // Keeps stored ids 0 to 9 and maps anything else to 0. updateImages later turns 8 and 9
        // into 0 as well, since it handles only 1 to 7 plus its default.
        int cId = m_context.loadSetting("color",0);
        m_colorId = 0;
        // -1 matches no colour id, so the first draw2D applies the colour set.
        m_curentID = -1;
        for( int i = 0; i < 10; ++i ) {
            if( cId == i ) {
                m_colorId = i;
                break;
            }
        }
        
        // Same range check for the background; updateBackground wraps values above 7 back to 0.
        cId = m_context.loadSetting("background",0);
        m_currentBackground = 0;
        for( int i = 0; i < 10; ++i ) {
            if( cId == i ) {
                m_currentBackground = i;
                break;
            }
        }   
        
        m_scaling = 1;
        
        m_hasVibrate = m_context.hasVibration();
        
        // The game is initialised and sized before the images are loaded; it receives the button
        // images later, through updateImages.
        m_game.init();
        m_game.sizeChanged(m_width, m_height);
        
        updateBackground();

        // The single images are loaded here as well as in the arrays, but on the first frame
        // updateImages points them at the array entries for the chosen colour.
        m_buttonImg = m_context.loadImage("button");
        m_buttonActiveImg = m_context.loadImage("button_active");
        m_bottomButtonImg = m_context.loadImage("button_bottom");
        m_bottomButtonActiveImg = m_context.loadImage("button_bottom_active");
        m_pointImg = m_context.loadImage("point");
        m_buttonImgA[0] = m_context.loadImage("button");
        m_buttonActiveImgA[0] = m_context.loadImage("button_active");
        m_bottomButtonImgA[0] = m_context.loadImage("button_bottom");
        m_bottomButtonActiveImgA[0] = m_context.loadImage("button_bottom_active");
        m_pointImgA[0] = m_context.loadImage("point");
        // Colour sets 1 to 7 are named by suffix, e.g. button_3 and button_active_3 for id 3.
        for( int i = 1; i < 8; ++i ) {
            String extN = ASCore.int2str(i);
            m_buttonImgA[i] = m_context.loadImage("button_" + extN);
            m_buttonActiveImgA[i] = m_context.loadImage("button_active_" + extN);
            m_bottomButtonImgA[i] = m_context.loadImage("button_bottom_" + extN);
            m_bottomButtonActiveImgA[i] = m_context.loadImage("button_bottom_active_" + extN);
            m_pointImgA[i] = m_context.loadImage("point_" + extN);
        }
        
        m_disabledButtonImg = m_context.loadImage("button_off");

        m_settingsImg = m_context.loadImage("settings");
        m_easyImg = m_context.loadImage("easy");
        m_normalImg = m_context.loadImage("normal");
        m_hardImg = m_context.loadImage("hard");    
        m_soundOffImg = m_context.loadImage("sound_off");
        m_soundOnImg = m_context.loadImage("sound_on");
        
        m_meVsDroidImg = m_context.loadImage("mevsdroid");
        m_droidVsMeImg = m_context.loadImage("droidvsme");
        m_meVsOtherImg = m_context.loadImage("mevsother");
        
        m_exitImg = m_context.loadImage("exit");
        m_backImg = m_context.loadImage("back");
        m_okImg = m_context.loadImage("ok");
        m_cancelImg = m_context.loadImage("cancel");
        
        m_whiteWinImg = m_context.loadImage("win_white");
        m_winImg = m_context.loadImage("win");
        m_blackWinImg = m_context.loadImage("win_black");
        
        m_lockImg = m_context.loadImage("disabled");
        
        m_vibOnImg = m_context.loadImage("vib_on");
        m_vibOffImg = m_context.loadImage("vib_off");
        
        // Previews and icons follow the button order: index 0 is the centre button, and 1 to 5 run
        // clockwise from the top.
        m_levelImg[0] = m_context.loadImage("random_prev");
        m_levelImg[1] = m_context.loadImage("grid_prev");
        m_levelImg[2] = m_context.loadImage("grid_large_prev");
        m_levelImg[3] = m_context.loadImage("diamond_prev");
        m_levelImg[4] = m_context.loadImage("house_prev");
        m_levelImg[5] = m_context.loadImage("grid_small_prev");
        
        m_shareImg = m_context.loadImage("share");
        m_homeImg = m_context.loadImage("home");
        m_moreGamesImg = m_context.loadImage("moregames");
        m_unlockImg = m_context.loadImage("unlock");
        
        m_levelButtonImg[0] = m_context.loadImage("random");
        m_levelButtonImg[1] = m_context.loadImage("grid");
        m_levelButtonImg[2] = m_context.loadImage("grid_large");
        m_levelButtonImg[3] = m_context.loadImage("diamond");
        m_levelButtonImg[4] = m_context.loadImage("house");
        m_levelButtonImg[5] = m_context.loadImage("grid_small");  
        
        m_nextImg = m_context.loadImage("next");
        m_backgroundTextImg = m_context.loadImage("background");
        m_colorTextImg = m_context.loadImage("color");
    }

    /**
     * Runs once per frame. On a frame with a pending colour change it only applies that change.
     * Otherwise it handles input, draws the background, and then draws or runs the current page.
     */
    @Override
    public void draw2D() {
       

        // A colour change skips input and drawing for this frame.
        if( m_colorId != m_curentID ) {
            updateImages();
        }
        else {
            input();
            
            int w = m_backgroundImg.getWidth();
            int h = m_backgroundImg.getHeight();
            
            // Scaling is forced when the image is smaller than the screen in either direction, so
            // that scaled drawing fills the screen.
            boolean scaling = m_backgroundScaling;
            if( w < m_context.screenWidth() || h < m_context.screenHeight() ) 
                scaling = true;
            
            if( !scaling ) {
                m_context.drawImage(m_backgroundImg, m_context.screenWidth()/2-w/2, m_context.screenHeight()/2-h/2, w, h);
            }
            else {
                // Cover scaling: the larger of the two ratios is used for both axes, and the image
                // is anchored at the top left. A 480 by 800 image on a 720 by 1280 screen gives
                // ratios 1.5 and 1.6, so it is drawn 768 by 1280 and 48 pixels spill past the
                // right edge.
                double hor = m_context.screenWidth()/(double)w;  
                double ver = m_context.screenHeight()/(double)h;
                if( ver > hor ) hor = ver;
                m_context.drawImage(m_backgroundImg, 0, 0, (int)(w*hor), (int)(h*hor));
            }
                  
            
            // настройки
            boolean sendPage = false;
            // sendPage is true only on the first frame after m_page changes, so each visit is
            // tracked once.
            if( m_lastPage != m_page ) {
                m_lastPage = m_page;
                sendPage = true;
            }
            
            // Page 0, and any value not listed, draws the level wheel. Pages 1 and 5 are the two
            // settings pages, 4 is the mode choice, and 2 hands the frame to the game.
            switch( m_page ) {
                default: if(sendPage) ASCore.core.setTrackScreen(ASCore.SCREEN_MAIN);
                        drawLevel();
                        break;  
                case 1: if(sendPage) ASCore.core.setTrackScreen(ASCore.SCREEN_SETTINGS);
                        drawSettings();
                        break;  
                case 5: if(sendPage) ASCore.core.setTrackScreen(ASCore.SCREEN_SETTINGS);
                        drawSettings2();
                        break;
                case 2: { 
                    // When the game stops running, the menu pen width is restored, since startGame
                    // set it to 6, and control returns to the level wheel.
                    if( m_game.running() ) 
                        m_game.poll();
                    else {
                        m_context.setPenWidth(m_menuPenWidth);
                        m_page = 0;
                    }
                    break;
                }
                case 4: if(sendPage) ASCore.core.setTrackScreen(ASCore.SCREEN_LEVELS);
                        drawMain();
                        break;    
            }
        }
    }
    
    /**
     * Draws page 4: the three mode buttons, each a background in its normal or active state with
     * its label image centred on top, plus the back button in the left corner. The background
     * image is drawn first so the label stays visible.
     */
    void drawMain() {         
      
                if( !m_isMeVsDroid )
                    drawCenterImage(m_buttonImg, m_meVsDroid);
                else 
                    drawCenterImage(m_buttonActiveImg, m_meVsDroid);
                    
                drawCenterImage(m_meVsDroidImg, m_meVsDroid);
                
                if( !m_isDroidVsMe )
                    drawCenterImage(m_buttonImg, m_droidVsMe);
                else
                    drawCenterImage(m_buttonActiveImg, m_droidVsMe);
                
                drawCenterImage(m_droidVsMeImg, m_droidVsMe);
                
                if( !m_isOtherVsMe )
                    drawCenterImage(m_buttonImg, m_otherVsMe);
                else
                    drawCenterImage(m_buttonActiveImg, m_otherVsMe);
                
                drawCenterImage(m_meVsOtherImg, m_otherVsMe);
         
            if( !m_isLeft )
                drawCenterImage(m_bottomButtonImg, m_leftButton);
            else
                drawCenterImage(m_bottomButtonActiveImg, m_leftButton);

            drawCenterImage(m_backImg, m_leftButton); 

    }
    
    /**
     * Draws page 0: ten lines joining the centre to each outer button and the outer buttons to
     * each other in a ring, then the six level buttons, then the corner and bottom-row buttons.
     * The lines come first so the buttons cover their ends.
     */
    void drawLevel() {  
                
                drawMainLine(m_levelButtons[0], m_levelButtons[1]);
                drawMainLine(m_levelButtons[0], m_levelButtons[2]);
                drawMainLine(m_levelButtons[0], m_levelButtons[3]);
                drawMainLine(m_levelButtons[0], m_levelButtons[4]);
                drawMainLine(m_levelButtons[0], m_levelButtons[5]);
                drawMainLine(m_levelButtons[1], m_levelButtons[2]);
                drawMainLine(m_levelButtons[2], m_levelButtons[3]);
                drawMainLine(m_levelButtons[3], m_levelButtons[4]);
                drawMainLine(m_levelButtons[4], m_levelButtons[5]);
                drawMainLine(m_levelButtons[5], m_levelButtons[1]);
                
                      
                // Any highlighted level, whether set by a touch or by the preview cycle, also gets
                // its preview image drawn in the strip below the wheel.
                for( int i = 0; i < 6; ++i ) {
                    if( !m_isLevelButton[i] )
                        drawCenterImage(m_bottomButtonImg, m_levelButtons[i]);
                    else {
                        drawCenterImage(m_bottomButtonActiveImg, m_levelButtons[i]);
                        drawCenterImage(m_levelImg[i], m_levelPrevArea);
                    }
                           
                    drawCenterImage(m_levelButtonImg[i], m_levelButtons[i]);
                }
    
                if( !m_isLeft )
                    drawCenterImage(m_bottomButtonImg, m_leftButton);
                else
                    drawCenterImage(m_bottomButtonActiveImg, m_leftButton);

                // On this page the left corner shows the settings icon; input sends it to page 1.
                drawCenterImage(m_settingsImg, m_leftButton);
                                
                if( !m_isMoreGames )
                    drawCenterImage(m_bottomButtonImg, m_moreGames);
                else
                    drawCenterImage(m_bottomButtonActiveImg, m_moreGames);
                
                drawCenterImage(m_moreGamesImg, m_moreGames);
                
                if( !m_isShare )
                    drawCenterImage(m_bottomButtonImg, m_share);
                else
                    drawCenterImage(m_bottomButtonActiveImg, m_share);
                
                drawCenterImage(m_shareImg, m_share);
                
                if( !m_isHome )
                    drawCenterImage(m_bottomButtonImg, m_home);
                else
                    drawCenterImage(m_bottomButtonActiveImg, m_home);
                
                drawCenterImage(m_homeImg, m_home);
                
                if( !m_isExit )
                    drawCenterImage(m_bottomButtonImg, m_exit);
                else
                    drawCenterImage(m_bottomButtonActiveImg, m_exit);
                
                drawCenterImage(m_exitImg, m_exit);
    
    }
    
    /**
     * Draws page 1: sound, difficulty and, only when the device reports vibration, the vibration
     * toggle, each showing its current value. Back and next buttons go in the corners.
     */
    void drawSettings() {
        
        if( !m_isSound )
            drawCenterImage(m_buttonImg, m_soundButton);
        else 
            drawCenterImage(m_buttonActiveImg, m_soundButton);
        
        if( m_mute )
            drawCenterImage(m_soundOffImg, m_soundButton);
        else
            drawCenterImage(m_soundOnImg, m_soundButton);
        
        if( !m_isAiLevel )
            drawCenterImage(m_buttonImg, m_aiLevelButton);
        else 
            drawCenterImage(m_buttonActiveImg, m_aiLevelButton);
        
        // Any difficulty other than 0 or 1 shows the hard label.
        if( m_aiLevel == 0 )
            drawCenterImage(m_easyImg, m_aiLevelButton);
        else if( m_aiLevel == 1 )
            drawCenterImage(m_normalImg, m_aiLevelButton);
        else
            drawCenterImage(m_hardImg, m_aiLevelButton);
        
        
        if( m_hasVibrate ) {
            if( !m_isVibrate )
                drawCenterImage(m_buttonImg, m_vibrateButton);
            else 
                drawCenterImage(m_buttonActiveImg, m_vibrateButton);

            if( m_vibrate )
                drawCenterImage(m_vibOnImg, m_vibrateButton);
            else
                drawCenterImage(m_vibOffImg, m_vibrateButton);
        }
        
        if( !m_isLeft )
            drawCenterImage(m_bottomButtonImg, m_leftButton);
        else
            drawCenterImage(m_bottomButtonActiveImg, m_leftButton);
        
        drawCenterImage(m_backImg, m_leftButton);
        
        if( !m_isRight )
            drawCenterImage(m_bottomButtonImg, m_rightButton);
        else
            drawCenterImage(m_bottomButtonActiveImg, m_rightButton);

        drawCenterImage(m_nextImg, m_rightButton);
        

    }
    
    /**
     * Draws page 5: the colour and background buttons and back. The unlock button appears only
     * when the core reports that payment is possible. Input still tracks touches on the unlock
     * rectangle when it is hidden, but the release action checks isPayable again.
     */
    void drawSettings2() {
        
        if( !m_isColor )
            drawCenterImage(m_buttonImg, m_colorButton);
        else 
            drawCenterImage(m_buttonActiveImg, m_colorButton);
        
        drawCenterImage(m_colorTextImg, m_colorButton);
        
        if( !m_isBackground )
            drawCenterImage(m_buttonImg, m_backgroundButton);
        else 
            drawCenterImage(m_buttonActiveImg, m_backgroundButton);
        
        drawCenterImage(m_backgroundTextImg, m_backgroundButton);
        
        if( !m_isLeft )
            drawCenterImage(m_bottomButtonImg, m_leftButton);
        else
            drawCenterImage(m_bottomButtonActiveImg, m_leftButton);
        
        drawCenterImage(m_backImg, m_leftButton);
        
        if( ASCore.core.isPayable() ) {
            if( !m_isUnlock )
                drawCenterImage(m_buttonImg, m_unlockButton);
            else 
                drawCenterImage(m_buttonActiveImg, m_unlockButton);
        
            drawCenterImage(m_unlockImg, m_unlockButton);
        }
    }
    
    /**
     * Fits an image inside a rectangle, keeping its aspect ratio, and centres it. A 200 by 100
     * image in a 120 by 120 rectangle gets scale min(0.6, 1.2) = 0.6 and is drawn 120 by 60, 30
     * pixels below the rectangle's top.
     */
    void drawCenterImage(ASImage img, ASRectangle r) {      
       float scale = (float)r.Width/img.getWidth();
       float sY = (float)r.Height/img.getHeight();
       if( scale > sY ) scale = sY;
       
       int w = (int)(img.getWidth()*scale);
       int h = (int)(img.getHeight()*scale);
       m_context.drawImage(img, r.X + r.Width/2 - w/2, r.Y + r.Height/2 - h/2, w, h);
    }
    
    void drawMainLine(ASRectangle s, ASRectangle e) {
        m_context.setColor(0,0,0);
        m_context.setPenWidth(m_menuPenWidth);
        m_context.drawLine(s.X+ s.Width/2, s.Y + s.Height/2, e.X+ e.Width/2, e.Y + e.Height/2);
        m_context.setColor(240,240,240);
        m_context.setPenWidth(m_menuPenWidth-2);
        m_context.drawLine(s.X+ s.Width/2, s.Y + s.Height/2, e.X+ e.Width/2, e.Y + e.Height/2);
    }
    
    /**
     * Called from draw2D each frame. While a touch is present, only the first touch point counts:
     * the highlight flags are recomputed for the control under it and nothing else happens. On the
     * first frame without touches, the page's flags are acted on, then every flag is cleared and
     * the preview cycle advances.
     */
    @Override
    public void input() {

        // Gameplay input goes to the game first. The corner checks below still run on page 2, but
        // that page takes no action on release.
        if( m_page == 2 && m_game.running() ) { 
            m_game.checkInput();
        }
        
        if( m_context.inputPositions() > 0 ) {
            // Stops the preview cycle while a finger is down. On page 0, the release step uses -1
            // to tell that a touch, not the cycle, set a level flag.
            m_levelPreviewIndex = -1;

            int x = m_context.inputPositionX(0);
            int y = m_context.inputPositionY(0);
            
            // The corner, bottom-row and level flags are cleared on every touch frame, so sliding
            // off a control removes its highlight.
            m_isRight = false;
            m_isLeft = false;
            m_isMoreGames = false;
            m_isShare = false;
            m_isHome = false;
            m_isExit = false;
            
            for( int i = 0; i < 6; ++i )
                m_isLevelButton[i] = false;
            
            if( m_leftButton.Contains(x, y) ) {
                m_isLeft = true;
            }
            else if( m_rightButton.Contains(x,y) && m_page != 0 ) {
                m_isRight = true;
            }
            else {
                // Pages 4, 2 and 1 return from their cases. Only page 5 and page 0, or any other
                // page, reach the bottom-row and level-button checks below.
                switch( m_page ) {
                    case 4: {
                        m_isMeVsDroid = false;
                        m_isDroidVsMe = false;
                        m_isOtherVsMe = false;

                        if( m_meVsDroid.Contains(x,y) ) {
                            m_isMeVsDroid = true;
                            return;
                        }
                        else if( m_droidVsMe.Contains(x,y) ) {
                            m_isDroidVsMe = true;
                            return;
                        }
                        else if( m_otherVsMe.Contains(x,y) ) {
                            m_isOtherVsMe = true;
                            return;
                        }          
                        return;
                    }
                    case 2: {
                        return;
                    }
                    case 1: { // settings
                        m_isSound = false;
                        m_isAiLevel = false;
                        m_isVibrate = false;
                        
                        if( m_soundButton.Contains(x,y) ) {
                            m_isSound = true;
                            return;
                        }
                        
                        if( m_aiLevelButton.Contains(x,y) ) {
                            m_isAiLevel = true;
                            return;
                        }
                        
                        // The vibration button reacts only when it is shown.
                        if( m_vibrateButton.Contains(x,y) && m_hasVibrate ) {
                            m_isVibrate = true;
                            return;
                        }
                        
                        return;
                        
                    }
                    case 5: { // settings 2
                        m_isColor = false;
                        m_isBackground = false;
                        m_isUnlock = false;
                        
                        if( m_colorButton.Contains(x,y) ) {
                            m_isColor = true;
                            return;
                        }
                        
                        if( m_backgroundButton.Contains(x,y) ) {
                            m_isBackground = true;
                            return;
                        }
                        
                        if( m_unlockButton.Contains(x,y) ) {
                            m_isUnlock = true;
                            return;
                        }
                        
                        break;
                    }

                }
                
                if( m_moreGames.Contains(x,y) ) {
                    m_isMoreGames = true;
                }
                else if( m_share.Contains(x,y) ) {
                    m_isShare = true;
                }
                else if( m_home.Contains(x,y) ) {
                    m_isHome = true;
                }
                else if( m_exit.Contains(x,y) ) {
                    m_isExit = true;
                }
                else
                for( int i = 0; i < 6; ++i ) {
                    if( m_levelButtons[i].Contains(x, y) ) {
                        m_isLevelButton[i] = true;
                        return;
                    }
                }

            }
        }
        else { // нет активных касаний
            // Acts on the flags left by the last touch frame, so a control fires when the finger
            // is lifted while on it.
            switch( m_page ) {
              case 1: //settings
                  // Left and right cannot both be set, because the touch branch checks them with
                  // else-if.
                  if( m_isLeft ) m_page = 0;
                  if( m_isRight ) m_page = 5;
                  if( m_isSound ) {
                      m_mute = !m_mute;
                      if( !m_mute )
                          m_context.saveSetting("sound", 1);
                      else
                          m_context.saveSetting("sound", 0);
                  }
                  // Cycles 0, 1, 2, 0 and saves each step.
                  if( m_isAiLevel ) {
                      m_aiLevel++;
                      if( m_aiLevel >= 3 ) m_aiLevel = 0;
                      m_context.saveSetting("aiLevel", m_aiLevel);
                  }
                  if( m_isVibrate ) {
                      m_vibrate = !m_vibrate;
                      if( m_vibrate )
                          m_context.saveSetting("vibrate", 1);
                      else
                          m_context.saveSetting("vibrate", 0);
                  }
                  break;
              case 2: //game
                   break;
              case 4: // level
                  // The mode buttons map to startGame(first, second): the first button passes
                  // (false, true), the second (true, false) and the third (false, false).
                  if( m_isLeft ) {
                      m_page = 0;
                      break;
                  }
                  
                  
                  if( m_isMeVsDroid ) {
                      startGame(false, true);
                      m_page = 2;
                      break;
                  }
                  
                  if( m_isDroidVsMe ) {
                      startGame(true, false);
                      m_page = 2;
                      break;
                  }
                  
                  if( m_isOtherVsMe ) {
                      startGame(false, false);  
                      m_page = 2;
                      break;
                  }
                  
                  break;
              case 5: // settings 2
                  // Back goes to page 1, but the colour, background and unlock checks still run on
                  // the same release.
                  if( m_isLeft ) m_page = 1;
                  
                  if( m_isColor ) {
                    // Cycles through colour sets 0 to 7. updateImages applies the set at once and
                    // saves the new id.
                    m_colorId++;
                    if( m_colorId > 7 ) m_colorId = 0;
                    updateImages();
                    break;
                  }
                  
                  if( m_isBackground ) {
                    // updateBackground wraps past 7 and skips numbers whose image has no width.
                    m_currentBackground++;
                    updateBackground();
                    break;
                  }
                  
                  if( m_isUnlock ) {
                      // pay is requested only when payment is possible and not yet made.
                      if( ASCore.core.isPayable() && !ASCore.core.isPayed() ) {
                          ASCore.core.pay();
                      }
                      break;
                  }
                  break;
                                
                // Page 0: the bottom-row buttons call core services, the left corner opens
                // settings, and a touched level button opens page 4 for that level.
                default: // main
                  
                  if( m_isMoreGames ) {
                    m_context.showMoreGames();
                    break;  
                  }
                  if( m_isShare ) {
                      m_context.shareGame();
                      break;  
                  }
                  if( m_isHome ) {
                      m_context.showProfile();
                      break;  
                  }
                  if( m_isExit ) {
                      m_context.exit();
                      break;  
                  }
                  if( m_isLeft ) {
                      m_page = 1;
                      break;
                  }
                  
                  // Only a touch sets the index to -1, so a level highlighted by the preview cycle
                  // is never opened. After the loop the index is set to 0 in every case, which
                  // restarts the preview cycle.
                  if( m_levelPreviewIndex == -1 ) {
                      for( int i = 0; i < 6; ++i ) {
                          if( m_isLevelButton[i] ) {
                              m_currentLevel = i;
                              m_page = 4;
                              m_levelPreviewIndex = i;
                              break;
                          }
                      }
                      m_levelPreviewIndex = 0;
                  }              
                  
            }
            
            // Every flag is cleared after the action, so it fires once per release.
            m_isMeVsDroid = false;
            m_isDroidVsMe = false;
            m_isOtherVsMe = false;
            m_isRight = false;
            m_isLeft = false;
            m_isSound = false;
            m_isAiLevel = false;
            m_isVibrate = false;
            m_isColor = false;
            m_isBackground = false;
            m_isMoreGames = false;
            m_isShare = false;
            m_isHome = false;
            m_isExit = false;
            m_isUnlock = false;
            
            for( int i = 0; i < 6; ++i )
                m_isLevelButton[i] = false;
            
            // Preview cycle: once the summed frame times pass 1000, the step advances. Steps 1 to
            // 6 highlight buttons 0, 5, 1, 2, 3 and 4 in that order, and step 0 highlights none.
            // The cycle thus shows the centre, then the ring clockwise starting from button 5,
            // then a blank pause.
            if( m_levelPreviewIndex != -1 ) {
                m_levelPreviewTimeOut += m_context.frameTime();
                if( m_levelPreviewTimeOut > 1000 ) {
                    m_levelPreviewIndex +=1;
                    m_levelPreviewTimeOut = 0; 
                }
                       
                switch( m_levelPreviewIndex ) {
                    case 1:  m_isLevelButton[0] = true; break;
                    case 2:  m_isLevelButton[5] = true; break;
                    case 3:  m_isLevelButton[1] = true; break;
                    case 4:  m_isLevelButton[2] = true; break;
                    case 5:  m_isLevelButton[3] = true; break;
                    case 6:  m_isLevelButton[4] = true; break;
                    // Step 7, and step 0, land here and restart at 0.
                    default: 
                        m_levelPreviewIndex = 0;
                        break;
                }
            }
        }
        
    }

    /**
     * Starts a game on the chosen level with the two flags given by the caller, the difficulty and
     * the mute state; the vibration length is 0 when vibration is off. Sets pen width 6 for play,
     * and draw2D restores the menu width when the game ends.
     */
    void startGame(boolean first, boolean second) {
        m_context.setPenWidth(6);
        if( m_vibrate ) {
            m_game.init(m_currentLevel, first,second, m_aiLevel, m_vibrateTime, m_mute);
        }
        else {
            m_game.init(m_currentLevel, first,second,m_aiLevel,0,m_mute);
        }
        
    }
    
    /**
     * Loads background image bg0 to bg7 by index, wrapping values above 7 to 0. The chosen index
     * is saved, and scaling is turned off for backgrounds 0 and 4 only. m_levelBannerAlpha, reset
     * to 0, is passed on to the game.
     */
    void updateBackground() {
        if( m_currentBackground > 7 ) m_currentBackground = 0;
        m_backgroundImg = m_context.loadImage("bg" + ASCore.int2str(m_currentBackground));
        // An image with width 0 or less is skipped by advancing the index and calling again; the
        // wrap at the top keeps the index within 0 to 7.
        if( m_backgroundImg.getWidth() <= 0 ) {
            ++m_currentBackground;
            updateBackground();
            return;
        }
        
        m_context.saveSetting("background", m_currentBackground);
        
        m_backgroundScaling = true;
        m_levelBannerAlpha = 0;
        
        switch( m_currentBackground ) {
            case 0: m_backgroundScaling = false; break;
            case 1:
                
                break;
            case 2:
            case 7:
                break;
            case 3:
                
                break;
            case 4:
                m_backgroundScaling = false;
                break;
            case 5:
                
                break;
            default: // на весь экран
                m_levelBannerAlpha = 0;
        }  
        m_game.setBottomAlpha(m_levelBannerAlpha);
    }
    
    /**
     * Applies colour set m_colorId: sets the game's two line colours, points the current button
     * images at that set, passes the bottom-button images to the game and saves the id. m_curentID
     * is set before ids above 7 are reset to 0, so for such an id draw2D sees a difference once
     * more, and the next frame runs this again with 0.
     */
    void updateImages() {
        m_curentID = m_colorId;    
        switch( m_colorId ) {
            // Each case passes two fully opaque ARGB colours to Game.setLineColor.
            case 1: m_game.setLineColor(ASColor.argb(255, 204, 51, 255), ASColor.argb(255, 255, 153, 240)); break;
            case 2: m_game.setLineColor(ASColor.argb(255, 204, 51, 255), ASColor.argb(255, 255, 0, 255)); break;
            case 3: m_game.setLineColor(ASColor.argb(255, 204, 51, 255), ASColor.argb(255, 255, 0, 255)); break;
            case 4: m_game.setLineColor(ASColor.argb(255, 204, 51, 0),   ASColor.argb(255, 240, 175, 100)); break;
            case 5: m_game.setLineColor(ASColor.argb(255, 102, 153, 51), ASColor.argb(255, 171, 212, 102)); break;
            case 6: m_game.setLineColor(ASColor.argb(255, 102, 153, 51), ASColor.argb(255, 171, 212, 102)); break;
            case 7: m_game.setLineColor(ASColor.argb(255, 75, 75, 255), ASColor.argb(255, 150, 225, 255)); break;
            default: 
                m_colorId = 0;
                m_game.setLineColor(ASColor.argb(255, 75, 75, 255), ASColor.argb(255, 150, 225, 255));
        }
        
        m_buttonImg = m_buttonImgA[m_colorId];
        m_buttonActiveImg = m_buttonActiveImgA[m_colorId];
        m_bottomButtonImg = m_bottomButtonImgA[m_colorId];
        m_bottomButtonActiveImg = m_bottomButtonActiveImgA[m_colorId];
        m_pointImg = m_pointImgA[m_colorId];
        // The game receives the normal bottom-button image as the first and third arguments and
        // the active one as the second.
        m_game.setImages(m_bottomButtonImg, m_bottomButtonActiveImg, m_bottomButtonImg);
        
       m_context.saveSetting("color", m_colorId);
        
    }
    
    /**
     * Maps a mode index to its rectangle: 1 and 2 give the second and third buttons, and any other
     * value gives the first.
     */
    ASRectangle menuButton(int id) {
        if( id == 1 )
            return m_droidVsMe;
        else if( id == 2 )
            return m_otherVsMe;
        return m_meVsDroid;
    }
    
    /**
     * If the saved flag gameRunning is 1, starts a game with the second mode's flags, lets
     * Game.load restore its state and shows page 2.
     */
    @Override
    public void resume() {
        if( m_context.loadSetting("gameRunning", 0) == 1 ) {
            startGame(true,false);
            m_game.load();
            m_page = 2;
        }
    }
    
    /**
     * Saves the game when the app stops, if setup has created one.
     */
    @Override
    public void stop() {
        if( m_game != null ) 
            m_game.save();
    }

    @Override
    public void keyInput(int down, int up) {
        // Only a released back key is handled. Back steps up one page, and on page 0 it exits
        // the app.
        if( up == ASCore.KEY_BACK ) {
            // Page 4 and any unlisted page fall to the default and return to the level wheel; on
            // page 2 the back key goes to the game.
            switch( m_page ) {
                case 5: m_page = 1; break;
                case 1: m_page = 0; break;
                case 2: {
                    m_game.backPressed();
                    break;
                }
                case 0: {
                    ASCore.core.exit();
                    break;
                }
                default: m_page = 0;
            }
        }
    }

}
