/*
 * Builds and draws an end-of-game summary screen for two sides: a result banner, each side's
 * highlight and portrait, then rows of triangle, line, hint and undo counts, plus an AI level row
 * when either side is AI. init must run before setupStatistic, because setupStatistic reads
 * m_numbers[0] to size the digits, and setupStatistic must run before draw, which uses the sizes
 * and images it sets. Index 0 of each per-side array is drawn in the left column and index 1 in
 * the right.
 */
package com.games.TriAnglesLite;

import com.bririmex.core.ASCore;
import com.bririmex.core.ASImage;

public class Statistic
{
    ASCore m_context;
    
    int m_aiLevel;
    /**
     * Two-element per-side values, copied in by setupStatistic; index 0 goes to the left column
     * and index 1 to the right.
     */
    int[] m_triangles = new int[2];
    int[] m_lines = new int[2];
    int[] m_hints = new int[2];
    int[] m_undos = new int[2];
    boolean[] m_isAi = new boolean[2];
    
    int m_countWidth, m_imgSpace, m_imgSpace2;
    float m_numberScale;
    
    /**
     * Digit images indexed by their value, so drawNumber can look a digit d up directly as
     * m_numbers[d].
     */
    ASImage[] m_numbers = new ASImage[10];
    ASImage m_lineImg, m_triangleImg, m_undoImg, m_hintImg, m_aiImg, m_playerHg, m_droidHg, m_winImg, m_player1Img, m_player2Img; 
    
    Statistic(ASCore context)
    {
        m_context = context;
    }
    
    void init()
    {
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
        
        m_lineImg = m_context.loadImage("line");
        m_triangleImg = m_context.loadImage("triangle");
        m_undoImg = m_context.loadImage("undo_icon_org");
        m_hintImg = m_context.loadImage("hint_org");
        m_aiImg = m_context.loadImage("droid_org");
        m_droidHg = m_context.loadImage("droid_active");
        m_playerHg = m_context.loadImage("active");
    }
    
    /**
     * Fits img inside the w by h box at x, y, keeping its aspect ratio: the smaller of the two
     * scale factors wins and the result is centered. Example: a 200x100 image in a 100x100 box
     * gives scales 0.5 and 1.0, so 0.5 is used, drawing 100x50 offset 25 down from y.
     */
    void drawCenterImage(ASImage img, int x, int y, int w, int h)
    {
        float scale = (float) w / img.getWidth();
        float rs = (float) h / img.getHeight();
        if (scale > rs) scale = rs;
    
        int ix = (int) (img.getWidth() * scale);
        int iy = (int) (img.getHeight() * scale);
    
        m_context.drawImage(img, w / 2 + x - ix / 2, h / 2 + y - iy / 2, ix, iy);
    }

    void setupStatistic(int[] triangles, int[] lines, int[] hints, int[] undos, boolean[] isAi, int aiLevel)
    {
        // One row is a sixth of a third of the screen height, with integer truncation: an 1800
        // pixel tall screen gives 1800 / 3 / 6 = 100, and a half-row gap of 50.
        m_imgSpace = m_context.screenHeight() / 3 / 6;
        m_imgSpace2 = m_imgSpace / 2;
        // Digits are scaled so their height equals one row; m_countWidth is the scaled width of
        // digit 0 and serves as the step for every digit, so other digit widths do not affect
        // spacing.
        m_numberScale = (float) m_imgSpace / (float) m_numbers[0].getHeight();
        m_countWidth = (int) (m_numbers[0].getWidth() * m_numberScale);
        
        m_triangles[0] = triangles[0];
        m_lines[0] = lines[0];
        m_hints[0] = hints[0];
        m_undos[0] = undos[0];
        m_isAi[0] = isAi[0];
        
        m_triangles[1] = triangles[1];
        m_lines[1] = lines[1];
        m_hints[1] = hints[1];
        m_undos[1] = undos[1];
        m_isAi[1] = isAi[1];
        
        // Stored one-based for display, so an aiLevel of 0 is drawn as 1.
        m_aiLevel = aiLevel + 1;
        
        // With side 0 as AI, the banner and side 1's image are judged from side 1's view, so side
        // 0 having more triangles counts as a loss. When both sides are AI, only this branch runs.
        if (m_isAi[0])
        {
            m_player1Img = m_context.loadImage("droid");
            
            if (m_triangles[0] > m_triangles[1])
            {
                m_winImg = m_context.loadImage("you_lose_b");
                m_player2Img = m_context.loadImage("black_l");
            }
            else if (m_triangles[0] < m_triangles[1])
            {
                m_winImg = m_context.loadImage("you_win_b");
                m_player2Img = m_context.loadImage("black_w");
            }
            else
            {
                m_winImg = m_context.loadImage("you_even_b");
                m_player2Img = m_context.loadImage("black_n");
            }
        }
        else if (m_isAi[1])
        {
            // Only side 1 is AI here, so the outcome is judged from side 0's view.
            m_player2Img = m_context.loadImage("droid_black");
            
            if (m_triangles[0] > m_triangles[1])
            {
                m_winImg = m_context.loadImage("you_win_w");
                m_player1Img = m_context.loadImage("white_w");
            }
            else if (m_triangles[0] < m_triangles[1])
            {
                m_winImg = m_context.loadImage("you_lose_w");
                m_player1Img = m_context.loadImage("white_l");
            }
            else
            {
                m_winImg = m_context.loadImage("you_even_w");
                m_player1Img = m_context.loadImage("white_n");
            }
        }
        else
        {
            // Two human players: the banner names the side with more triangles, or a draw when the
            // counts are equal.
            if (m_triangles[0] > m_triangles[1])
            {
                m_winImg = m_context.loadImage("win_white");
                m_player1Img = m_context.loadImage("white_w");
                m_player2Img = m_context.loadImage("black_l");
            }
            else if (m_triangles[0] < m_triangles[1])
            {
                m_winImg = m_context.loadImage("win_black");
                m_player1Img = m_context.loadImage("white_l");
                m_player2Img = m_context.loadImage("black_w");
            }
            else
            {
                m_winImg = m_context.loadImage("win");
                m_player1Img = m_context.loadImage("white_n");
                m_player2Img = m_context.loadImage("black_n");
            }
        }
    }
    
    void draw()
    {
        int posY = 10;
        
        int x1 = m_context.screenWidth() / 4;
        int x2 = m_context.screenWidth() - x1;
        
        int w = m_context.screenWidth();
        int hw = w / 2;
        
        // The banner takes the full width and the top third of the screen, starting 10 pixels
        // down.
        drawCenterImage(m_winImg, 0, posY, m_context.screenWidth(), m_context.screenHeight() / 3);
        
        posY += m_context.screenHeight() / 3;
        
        // With no AI row at the bottom, the rest of the block is pushed down by half a row.
        if (!(m_isAi[0] || m_isAi[1]))
        {
            posY += m_imgSpace / 2;
        }
                
        //active
        
        if (m_isAi[0])
        {
            // Highlights share the same boxes as the portraits drawn next, so drawing them first
            // leaves them underneath.
            drawCenterImage(m_droidHg, 0, posY, hw, m_imgSpace * 2);
        }
        else
        {
            drawCenterImage(m_playerHg, 0, posY, hw, m_imgSpace * 2);
        }
        
        if (m_isAi[1])
        {
            drawCenterImage(m_droidHg, hw, posY, hw, m_imgSpace * 2);
        }
        else
        {
            drawCenterImage(m_playerHg, hw, posY, hw, m_imgSpace * 2);
        }
        
        //player images
        
        drawCenterImage(m_player1Img, 0, posY, hw, m_imgSpace * 2);
        drawCenterImage(m_player2Img, hw, posY, hw, m_imgSpace * 2);
        
        // Portraits take two rows, followed by a half-row gap before the count rows.
        posY += m_imgSpace * 2 + m_imgSpace2;
        
        //triangles
        
        drawCenterImage(m_triangleImg, 0, posY, w, m_imgSpace);
        // Counts are centered on x1 and x2, the quarter and three-quarter points of the width,
        // while the row icon is centered across the full width between them.
        drawNumber(m_triangles[0], x1, posY);
        drawNumber(m_triangles[1], x2, posY);
        
        posY += m_imgSpace + m_imgSpace2;
        
        //lines
        
        drawCenterImage(m_lineImg, 0, posY, w, m_imgSpace);
        drawNumber(m_lines[0], x1, posY);
        drawNumber(m_lines[1], x2, posY);
        
        posY += m_imgSpace + m_imgSpace2;
        
        //hints
        
        drawCenterImage(m_hintImg, 0, posY, w, m_imgSpace);
        drawNumber(m_hints[0], x1, posY);
        drawNumber(m_hints[1], x2, posY);
        
        posY += m_imgSpace + m_imgSpace2;
        
        //undos
        
        drawCenterImage(m_undoImg, 0, posY, w, m_imgSpace);
        drawNumber(m_undos[0], x1, posY);
        drawNumber(m_undos[1], x2, posY);
        
        posY += m_imgSpace + m_imgSpace2;
        
        // The level number appears only in the column of each AI side; both columns show the same
        // m_aiLevel.
        if (m_isAi[0] || m_isAi[1])
        {
            if (m_isAi[0])
            {
                drawNumber(m_aiLevel, x1, posY);
            }
            
            if (m_isAi[1])
            {
                drawNumber(m_aiLevel, x2, posY);
            }
            
            drawCenterImage(m_aiImg, 0, posY, w, m_imgSpace);
        }
    }
    
    /**
     * Splits number into up to three decimal digits, most significant first, then draws them side
     * by side centered on posX.
     */
    void drawNumber(int number, int posX, int posY)
    {
        int[] c = new int[3];
        int i = 0;

        if (number >= 100)
        {
            c[i] = number / 100;
            number = number % 100;
            i++;
        }

        // A hundreds digit keeps its tens digit, even a zero: 105 gives {1, 0, 5}.
        if (number >= 10 || i > 0)
        {
            c[i] = number / 10;
            number = number % 10;
            i++;
        }

        c[i] = number;
        i++;

        ASImage bmp;

        // Starts half the total digit width left of posX: with m_countWidth 40 and three digits, x
        // starts 60 left of posX and the digits span posX - 60 to posX + 60.
        int x = posX - m_countWidth * i / 2;
        for (int j = 0; j < i; j++)
        {
            bmp = m_numbers[c[j]];
            m_context.drawImage(bmp, x, posY, (int) (bmp.getWidth() * m_numberScale), (int) (bmp.getHeight() * m_numberScale));

            x = x + m_countWidth;
        }
    }
}
