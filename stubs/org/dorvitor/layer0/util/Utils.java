// Stand-in for the kernel's utilities that the config editor uses.
package org.dorvitor.layer0.util;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.util.regex.Pattern;

public class Utils
{
	/** Splits at each separator, keeping empty pieces. */
	public static String[] splitString(String aString, String aSeparator)
	{
		return aString.split(Pattern.quote(aSeparator),-1);
	}
	/** The heap's old-generation memory pool. */
	public static MemoryPoolMXBean getOldGen()
	{
		for (MemoryPoolMXBean p : ManagementFactory.getMemoryPoolMXBeans())
		{
			if (p.getType()==MemoryType.HEAP && (p.getName().contains("Old") || p.getName().contains("Tenured"))) return p;
		}
		return null;
	}
}
