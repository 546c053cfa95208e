/*
 * A serializable model holding name and time strings. toString places them between fixed text
 * fragments that decode builds from the static byte table, with key selecting where reading
 * starts.
 */
package com.elrario.sdk.parser.model;

import java.io.Serializable;

public class Topic implements Serializable
{
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		
		StringBuilder append = builder.append(decode(0, 40, DATA[10]).intern());
		append = append.append(name);
		// key & 7 keeps the low three bits: 209 & 7 is 1, so this call is decode(1, 0, 6).
		append = append.append(decode(key & 7, (key & 7) - 1, ((key & 7) - 1) | 6).intern());
		append = append.append(time);
		append = append.append(decode(0, 49, 0).intern());
		return builder.toString();
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getTime()
	{
		return time;
	}
	
	public void setTime(String time)
	{
		this.time = time;
	}
	
	private String name;
	private String time;
	
	private static int key = 209;
	private static final byte[] DATA = {};
	private static final long serialVersionUID = 7565687502068302054L;
	// Builds a string from the byte table, each byte being the previous one plus a table delta
	private static String decode(int key, int divider, final int length)
    {
        byte[] source = DATA;
        // Output holds length + 1 bytes, and the loop writes a byte before checking for the end,
        // so length 0 still yields one byte.
        byte[] result = new byte[length + 1];
        int endIndex = result.length - 1;
        // Reading starts at 4 + 11 * key, e.g. key 1 starts at index 15, and the first output byte
        // is 44 + divider.
        int index = 4 + 11 * key;
        int value = 44 + divider;
        
        for(int i = 0; ;i++)
        {
            result[i] = (byte)value;
            if(i == endIndex)
                return new String(result, 0);
            value += source[index++] + 8;
        }
    }
}
