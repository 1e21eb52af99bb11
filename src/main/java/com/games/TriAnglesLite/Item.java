package com.games.TriAnglesLite;

import java.util.ArrayList;

public class Item
{
  public int X;
  public int Y;
  private ArrayList<Integer> m_conections;
    
  public Item(int nX, int nY)
  {
    X = nX;
    Y = nY;
    m_conections = new ArrayList<Integer>();
  }
    
  public void connectTo(int index)
  {
    m_conections.add(index);
  }
    
  public void disconnectFrom(int index)
  {
    for (int i = 0; i < m_conections.size(); i++)
    {
      // Compares by value: the int is autoboxed before the comparison. Uses remove(int), which
      // removes by position, not by value; the index steps back so the next entry is not skipped.
      if (m_conections.get(i) == index)
      {
        m_conections.remove(i--);
      }
    }
  }
    
  public boolean isConnectedTo(int index)
  {
    return m_conections.contains(index);
  }
    
  public boolean isConnected()
  {
    // True when at least one connection is recorded, whatever its index.
    return m_conections.size() > 0;
  }
    
  /**
   * Returns the live list, so changes made by the caller affect this item.
   */
  public ArrayList<Integer> connctions()
  {
    return m_conections;
  }
    
}
