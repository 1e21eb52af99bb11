/*
 * Parses a JSON-like text into a tree of Data nodes. load strips newlines, carriage returns and
 * all spaces, including those inside values, then calls getValue. getValue turns text starting
 * with '{' into a map via readConfig, text starting with '[' into a list via readArray, and
 * anything else into a plain value. Both readers split only on commas at the outermost depth and
 * pass each piece back to getValue, so nesting is handled recursively. Quotes are not recognised:
 * they stay part of keys and values, so {"a":1} yields the key "a" with its quote marks.
 */
package com.bririmex.core;

import java.util.HashMap;
import java.util.Map;

public class ASConfigParser {
    
    enum Types
    {
        ASVALUE,
        ASLIST,
        ASMAP
    };
    
    /**
     * One parsed node. type decides which of value, valueList and valueMap the accessors consult.
     * Each accessor returns its default for a missing entry or an entry of the wrong kind.
     */
    class Data {
        Types                   type;
        String                  value;
        ASVector<Data>          valueList   = new ASVector<Data>(Data.class);
        Map<String, Data>       valueMap    = new HashMap<String, ASConfigParser.Data>();
        
        
        boolean isValue()
        {
            return type==Types.ASVALUE;
        }
        
        boolean isList()
        {
            return type==Types.ASLIST;
        }
        
        boolean isMap()
        {
            return type==Types.ASMAP;
        }
        
        
        // map
        int toInt(String name, int defaultValue)
        {
            // Integer.parseInt throws NumberFormatException when the stored text is not a plain
            // integer.
            if(!valueMap.containsKey(name) || !valueMap.get(name).isValue())
                return defaultValue;
            return Integer.parseInt(valueMap.get(name).value);
        }
        
        
        String toString(String name, String defaultValue)
        {
            if(!valueMap.containsKey(name) || !valueMap.get(name).isValue())
                return defaultValue;
            return valueMap.get(name).value;
        }
        

        // list
        int toInt(int index, String name, int defaultValue)
        {
            // Reads a named field from the map at position index of this list.
            if(!isList() || index < 0 || index >= count() || !valueList.values[index].isMap())
                return defaultValue;
            
            return valueList.values[index].toInt(name, defaultValue);
        }
        
        
        String toString(int index, String name, String defaultValue)
        {
            if(!isList() || index < 0 || index >= count() || !valueList.values[index].isMap())
                return defaultValue;
            
            return valueList.values[index].toString(name, defaultValue);
        }
        
        
        // array
        int toInt(int index, int defaultValue)
        {
            // Reads an item of a list of plain values.
            if(!isList() || index < 0 || index >= count() || !valueList.values[index].isValue())
                return defaultValue;
            
            return Integer.parseInt(valueList.values[index].value);
        }
        
        
        String toString(int index, String defaultValue)
        {
            if(!isList() || index < 0 || index >= count() || !valueList.values[index].isValue())
                return defaultValue;
            
            return valueList.values[index].value;
        }
        
        
        int count()
        {
            return this.valueList.size;
        }
                
        
        boolean contains(String name)
        {
            return valueMap.containsKey(name);
        }
        
        
        boolean contains(int index, String name)
        {
            if(!isList() || index < 0 || index >= count() || !valueList.values[index].isMap())
                return false;
            
            return valueList.values[index].contains(name);
        }
    };
    
    
    
    
    /**
     * Trace of "{a:1,b:[2,3]}". The leading '{' is dropped and depth becomes 1. The first comma
     * stores a → "1". '[', ',' and ']' at depth 2 are copied, building "[2,3]". The final '}'
     * returns depth to 0 and ends the loop, and b → getValue("[2,3]") is stored after it.
     */
    Map<String, Data> readConfig(String data)
    {
        Map<String, Data> ret = new HashMap<String, Data>();
        
        boolean     isFirst     = true;
        String      d1 = "", d2 = "";
        
        // Bracket depth, counting '{' and '[' alike. Only commas at depth 1 separate entries.
        int         d           = 0;
        
        for(int i=0; i<data.length(); ++i)
        {
            char c = data.charAt(i);
            
            boolean add = true;
            
            
            if(c == ',' && d == 1)
            {
                add = false;
                
                isFirst = true;
                
                // Pairs with an empty key or an empty value are dropped. A repeated key overwrites
                // the earlier one.
                if(d1.length() > 0 && d2.length() > 0)
                    ret.put(d1, getValue(d2));
                
                d1 = "";
                d2 = "";
            }
            else if(c == '{' || c == '[')
            {
                if(d == 0)
                    add = false;
                
                ++d;
            }
            else if(c == '}' || c == ']')
            {
                --d;
                // The closing bracket of the outermost level ends parsing. Any text after it is
                // ignored.
                if(d == 0)
                    break;
            }
            else if(c == ':' && isFirst)
            {
                // Only the first colon of each entry separates key from value. Later colons, such
                // as in "t:a:b", become part of the value "a:b".
                isFirst = false;
                add = false;
            }
            
            if(add)
            {
                if(isFirst)
                    d1 += data.charAt(i);
                else 
                    d2 += data.charAt(i);
            }
        }
        
        if(d1.length() > 0 && d2.length() > 0)
            ret.put(d1, getValue(d2));
        
        return ret;
    }
    
    
    /**
     * Splits a list the same way as readConfig but without keys. For example, "[1,[2,3]]" yields
     * the value "1" and a list node built from "[2,3]".
     */
    ASVector<Data> readArray(String data)
    {
        ASVector<Data>  ret     = new ASVector<Data>(Data.class);
        String          d2      = "";
        
        int         d           = 0;
        
        for(int i=0; i<data.length(); ++i)
        {
            char c = data.charAt(i);
            
            boolean add = true;
            
            
            if(c == ',' && d == 1)
            {
                add = false;
                
                // Empty items are skipped, so "[1,,2]" yields two items.
                if(d2.length() > 0)
                    ret.push_back(getValue(d2));
                
                d2 = "";
            }
            else if(c == '{' || c == '[')
            {
                if(d == 0)
                    add = false;
                
                ++d;
            }
            else if(c == '}' || c == ']')
            {
                --d;
                if(d == 0)
                    break;
            }
            
            if(add)
            {
                d2 += data.charAt(i);
            }
        }
        
        if(d2.length() > 0)
            ret.push_back(getValue(d2));
        
        return ret;
    }
    
    Data getValue(String v)
    {
        Data ret    = new Data();
        
        ret.type    = Types.ASVALUE;
        // Map and list nodes keep their raw text in value too, but only ASVALUE nodes expose it
        // through the accessors.
        ret.value   = v;
        
        if(v.length()>0)
        {
            if(v.charAt(0) == '{')
            {
                ret.valueMap = readConfig(v);
                ret.type = Types.ASMAP;
            }
            else if(v.charAt(0) == '[')
            {
                ret.valueList = readArray(v);
                ret.type = Types.ASLIST;
            }
        }
        
        return ret;
    }
    
    
    Data load(String data)
    {
    	data = data.replace("\n", "");
    	data = data.replace("\r", "");
    	data = data.replace(" ", "");
        return getValue(data);
    }
}
