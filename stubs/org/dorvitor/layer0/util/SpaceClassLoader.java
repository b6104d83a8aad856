// Stand-in for the kernel: a space's class loader, which defines the classes under its URLs itself.
package org.dorvitor.layer0.util;

import java.net.URL;

import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.urii.ClassLoaderWithExports;

public class SpaceClassLoader extends ClassLoaderWithExports
{
	public SpaceClassLoader(URL[] aURLs)
	{
		super(aURLs,ClassLoader.getPlatformClassLoader());
	}
	/** Adds where this loader loads from and which loader it asks first. */
	public void appendHDS(HDSBuilder b)
	{
		for (URL url : getURLs()) b.addNode("loadsFrom",url.toString());
		b.addNode("parent",String.valueOf(getParent()));
	}
}
