// Stand-in for the kernel's API: a deployed module.
package org.dorvitor.layer0.boot;

import org.dorvitor.layer0.meta.IModuleMeta;

public interface IModule
{
	IModuleMeta getMeta();
	ISpace[] getSpaces();
}
