// Stand-in for the kernel's API: a response that its endpoint still shapes.
package org.dorvitor.layer0.nkf;

public interface INKFResponse extends INKFResponseReadOnly
{
	void setMimeType(String aMimeType);
	/** 0 keeps the response out of the cache. */
	void setExpiry(long aExpiry);
	void setHeader(String aName, Object aValue);
}
