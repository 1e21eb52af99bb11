/*
 * Integer axis-aligned rectangle with a point test, an overlap test and in-place shrinking.
 */
package com.bririmex.core;

public class ASRectangle
{
    public int X;
    public int Y;
    public int Width;
    public int Height;

    public ASRectangle()
    {
        X = 0;
        Y = 0;
        Width = 0;
        Height = 0;
    }

    public ASRectangle( ASRectangle src )
    {
        X = src.X;
        Y = src.Y;
        Width = src.Width;
        Height = src.Height;
    }

    public ASRectangle(int x, int y, int width, int height )
    {
        X = x;
        Y = y;
        Width = width;
        Height = height;
    }

    public boolean Contains( int x, int y )
    {
        int dx = x - X;
        int dy = y - Y;

        // Both edges are inclusive: with X=0 and Width=10, x from 0 to 10 is accepted.
        return (dx >= 0 && dx <= Width && dy >= 0 && dy <= Height );
    }

    public boolean Contains( ASRectangle r )
    {
        // This tests overlap, not full containment, and rectangles that only touch at an edge also
        // count.
        return (r.X <= X+Width && r.X+r.Width >= X && r.Y <= Y+Height && r.Y+r.Height >= Y);
    }

    /**
     * Moves every side inward by border: a 10x10 rectangle at 0,0 with border 2 becomes 6x6 at
     * 2,2.
     */
    public void shrink( int border )
    {
        X += border;
        Y += border;
        Width -= border*2;
        Height -= border*2;
    }
}
