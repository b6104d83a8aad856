// Stand-in for the kernel's API: the kernel itself.
package org.dorvitor.container;

import java.io.File;

public interface IKernel
{
	File getBootDirectory();
}
