// Stand-in for the kernel's utilities that the class trace uses.
package org.dorvitor.util;

public class Utils
{
	/** The throwable's class and message. */
	public static String throwableToString(Throwable aThrowable)
	{
		return aThrowable.toString();
	}
}
