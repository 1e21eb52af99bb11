package com.games.TriAnglesLite;

import com.bririmex.core.ASPoint;

public class Line
{
  int m_start = -1;
  int m_end = -1;
  ASPoint m_p1;
  ASPoint m_p2;
  int m_user;

  public Line(ASPoint p1, ASPoint p2)
  {
    m_p1 = p1;
    m_p2 = p2;
  }

  public Line(Item p1, Item p2, int user, int start, int end)
  {
    m_p1 = new ASPoint(p1.X, p1.Y);
    m_p2 = new ASPoint(p2.X, p2.Y);
    m_user = user;
    m_start = start;
    m_end = end;
  }
    
  /**
   * Segment test using the parametric form. Parallel or collinear segments (ud == 0) and contacts
   * exactly at an endpoint of either segment (ua or ub of 0 or 1) count as no intersection. Only a
   * strict interior crossing returns true.
   */
  public boolean intersect(Line line)
  {
    int x1 = m_p1.x, y1 = m_p1.y, x2 = m_p2.x, y2 = m_p2.y, x3 = line.m_p1.x, y3 = line.m_p1.y, x4 = line.m_p2.x, y4 = line.m_p2.y;
        
    double ua = 0, ub = 0;
    double ud = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);
    if (ud != 0)
    {
      ua = (double) ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3)) / ud;
      ub = (double) ((x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3)) / ud;
            
      // A crossing outside either segment resets ua, so the final check fails.
      if (ua < 0 || ua > 1 || ub < 0 || ub > 1)
      {
        ua = 0;
      }
    }
        
    return 0 < ua && ua < 1 && 0 < ub && ub < 1;
  }
    
  public ASPoint P1()
  {
    return m_p1;
  }
    
  public ASPoint P2()
  {
    return m_p2;
  }
    
  public int User()
  {
    return m_user;
  }
    
  public int Start()
  {
    return m_start;
  }
    
  public int End()
  {
    return m_end;
  }
}
