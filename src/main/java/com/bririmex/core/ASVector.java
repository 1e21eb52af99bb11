/*
 * A growable array of T with a public backing array and element count. Elements are appended with
 * push_back or overwritten with set, and the array grows in steps of 100 slots.
 */
package com.bririmex.core;

import java.lang.reflect.Array;

//! a simple vector
//! @@no_lua
public class ASVector<T>
{
    //!
    public ASVector(Class<T> c)
    {
        values = (T[]) Array.newInstance(c, reserved);
   }

    //!
    public void clear()
    {
        // Only the count is reset; old references stay in the array until overwritten.
        size = 0;
    }

    //!
    public void set(int i, T v)
    {
        values[i] = v;
    }

    //!
    public void push_back(T v)
    {
        size++;
        // Grows once size reaches capacity, keeping a spare slot: the first push_back makes size
        // 1, equal to capacity 1, so capacity becomes 101 before the store.
        if(reserved <= size)
        {
            reserved += 100;
            values = resizeArray(values, reserved);
        }
        values[size - 1] = v;
   }

    //!
    private static <T> T[] resizeArray(T[] array, int newSize)
    {
        T[] newArray = (T[]) Array.newInstance( array.getClass().getComponentType(), newSize );
        System.arraycopy( array, 0, newArray, 0, array.length );
        return newArray;
   }

    //!
    public boolean contains(T v)
    {
        for(int i = 0; i < size; i++)
        {
            if(values[i].equals(v))
            {
                return true;
            }
        }
        return false;
   }

    public T values[];
    public int size = 0;
    private int reserved = 1;
}
