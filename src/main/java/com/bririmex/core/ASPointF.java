package com.bririmex.core;

public class ASPointF
{
    public float x;
    public float y;

    public ASPointF()
    {
        x = 0;
        y = 0;
    }

    public ASPointF(float sX, float sY)
    {
        x = sX;
        y = sY;
    }

    public ASPointF( ASPointF src )
    {
        x = src.x;
        y = src.y;
    }

    /*! 
	Calcultes a point on a quadratic bezier curve 
	\param p1 point of the curve
	\param p2 second point of the curve
	\param pa intermediate point
	\param t an value between 0 and 1
	*/
	static public ASPointF calcBezierPoint( ASPointF p1, ASPointF p2, ASPointF pa, float t )
	{
		// de casteljau
		return getLinePos( getLinePos( p1, pa,  t ), getLinePos( pa, p2,  t ), t );
	}
	
	/*! 
	Calcultes a point on a cubic bezier curve 
	\param p1 point of the curve
	\param p1a intermediate point 1
	\param p2 second point of the curve
	\param p2a intermediate point 2
	\param t an value between 0 and 1
	*/
	static public ASPointF calcBezierPoint( ASPointF p1, ASPointF p1a, ASPointF p2, ASPointF p2a, float t )
	{
		// the 3 directive points
		ASPointF t1 = getLinePos( p1a, p2a, t );
		
		// the 2 directive points		
		ASPointF t2 = getLinePos( getLinePos( p1, p1a, t ), t1, t );				
		// Same argument order as ASPoint3F: p2 is the end point and p2a is its control point. The
		// curve runs p1, p1a, p2a, p2.
		ASPointF t3 = getLinePos( t1, getLinePos( p2a, p2, t ), t );
			
		// de casteljau
		return getLinePos( t2, t3, t );
	}
	
	/*! 
	Returns one point on a line between start point and an end point 
	\param p1 point of the curve
	\param p2 second point of the curve
	\param t an value between 0 and 1
	*/
	static public ASPointF getLinePos( ASPointF p1, ASPointF p2, float t )
	{
		// Interpolates without clamping t. Example: (0,0) to (4,8) at t = 0.5 gives (2,4).
		return new ASPointF( p1.x+(p2.x-p1.x)*t, p1.y+(p2.y-p1.y)*t );
	}	

    /**
     * Same quadrant rules as ASPoint.dir, but the fraction is kept. Example: (1,-1) around (0,0)
     * gives 135.0, and (-1,1) gives 315.0.
     */
    public float dir( ASPoint ref )
    {
       float rot = (float) Math.atan( ((double) Math.abs(y - ref.y)) / (Math.abs(x - ref.x)) );
       rot = ASCore.rad2deg(rot);

       if( y < ref.y && x > ref.x )
           rot = 180 - rot;
       else if( y > ref.y && x > ref.x )
           rot += 180;
       else if( y > ref.y && x < ref.x )
           rot = 360 - rot;

       return rot;
    }
}
