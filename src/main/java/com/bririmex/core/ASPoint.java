/*
 * Integer 2D point with copy constructors and a bearing in whole degrees from a reference point.
 */
package com.bririmex.core;

public class ASPoint
{
    public int x;
    public int y;

    public ASPoint()
    {
        x = 0;
        y = 0;
    }

    public ASPoint(int sX, int sY)
    {
        x = sX;
        y = sY;
    }

    public ASPoint( ASPoint src)
    {
        x = src.x;
        y = src.y;
    }

    public int dir( ASPoint ref )
    {
       // atan of |dy|/|dx| gives 0 to 90, then the quadrant is adjusted: with ref at the origin,
       // (1,-1) gives 135, (1,1) gives 225, (-1,1) gives 315, and (-1,-1) stays 45.
       float rot = (float) Math.atan( ((double) Math.abs(y - ref.y)) / (Math.abs(x - ref.x)) );
       rot = ASCore.rad2deg(rot);

       if( y < ref.y && x > ref.x )
           rot = 180 - rot;
       else if( y > ref.y && x > ref.x )
           rot += 180;
       else if( y > ref.y && x < ref.x )
           rot = 360 - rot;

       return (int)rot;
    }
}
