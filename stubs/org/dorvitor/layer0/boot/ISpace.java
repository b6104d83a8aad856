// Stand-in for the kernel's API: a module's space, which loads its classes.
package org.dorvitor.layer0.boot;

import org.dorvitor.urii.ClassLoaderWithExports;

public interface ISpace
{
	ClassLoaderWithExports getClassLoader();
}
