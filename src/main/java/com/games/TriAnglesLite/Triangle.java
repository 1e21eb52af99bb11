package com.games.TriAnglesLite;

import com.bririmex.core.ASPoint;

/**
 * A closed, empty triangle that scores for the player who drew its last side.
 * Its fill fades in after it is made.
 */
public class Triangle
{
  /** time in ms the fill takes to fade in */
  static final int FADE_TIME = 500;

  private Item m_p1;
  private Item m_p2;
  private Item m_p3;
  private int m_player;
  private int m_time = 0;

  public Triangle(Item a, Item b, Item c, int player)
  {
    m_p1 = a;
    m_p2 = b;
    m_p3 = c;
    m_player = player;
  }

  /**
   * True when p lies strictly inside the triangle a, b, c (not on a side or a corner).
   */
  public static boolean isPointInTriangle(Item a, Item b, Item c, Item p)
  {
    // Each value is positive when p is on one side of that edge and negative on the other.
    long d1 = side(a, b, p);
    long d2 = side(b, c, p);
    long d3 = side(c, a, p);

    // Both all-positive and all-negative are accepted, so the corners may come in either turning
    // order; a zero means p is on a side or its line, which never counts as inside.
    return (d1 > 0 && d2 > 0 && d3 > 0) || (d1 < 0 && d2 < 0 && d3 < 0);
  }

  /** which side of the line from a to b the point p is on (0 on the line) */
  private static long side(Item a, Item b, Item p)
  {
    // The cast comes before the multiply so large coordinates can't overflow int. Example: a
    // (0,0), b (2,0), p (1,1) gives 2*1 - 0*1 = 2.
    return (long) (b.X - a.X) * (p.Y - a.Y) - (long) (b.Y - a.Y) * (p.X - a.X);
  }

  /** advances the fade-in by the time of one frame */
  public void poll(int ms)
  {
    // Negative frame times count as 0, and the cap keeps Alpha at 255 at most.
    m_time = Math.min(FADE_TIME, m_time + Math.max(ms, 0));
  }

  /** alpha of the fill, 0..255 */
  public int Alpha()
  {
    // Integer division, e.g. 250 ms gives 255*250/500 = 127.
    return 255 * m_time / FADE_TIME;
  }

  public int Player()
  {
    return m_player;
  }

  public Item P1()
  {
    return m_p1;
  }

  public Item P2()
  {
    return m_p2;
  }

  public Item P3()
  {
    return m_p3;
  }

  /** true when one of the corners is at p */
  public boolean contains(ASPoint p)
  {
    return isAt(m_p1, p) || isAt(m_p2, p) || isAt(m_p3, p);
  }

  private static boolean isAt(Item item, ASPoint p)
  {
    return item.X == p.x && item.Y == p.y;
  }
}
