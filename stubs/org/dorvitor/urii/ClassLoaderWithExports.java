// Stand-in for the kernel's API: a class loader over a set of URLs.
package org.dorvitor.urii;

import java.net.URL;
import java.net.URLClassLoader;

public abstract class ClassLoaderWithExports extends URLClassLoader
{
	protected ClassLoaderWithExports(URL[] aURLs, ClassLoader aParent)
	{
		super(aURLs,aParent);
	}
}
