// Stand-in for the kernel's API: a response as its receiver sees it.
package org.dorvitor.layer0.nkf;

public interface INKFResponseReadOnly
{
	Object getRepresentation();
	String getMimeType();
	Object getHeader(String aName);
}
