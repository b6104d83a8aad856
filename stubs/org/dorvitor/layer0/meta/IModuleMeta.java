// Stand-in for the kernel's API: a module's identity.
package org.dorvitor.layer0.meta;

public interface IModuleMeta
{
	String getIdentifier();
	String getVersion();
}
