// Stand-in for the kernel's API: a failure to resolve or transrept.
package org.dorvitor.layer0.nkf;

public class NKFException extends Exception
{
	public NKFException(String aMessage)
	{
		super(aMessage);
	}
}
