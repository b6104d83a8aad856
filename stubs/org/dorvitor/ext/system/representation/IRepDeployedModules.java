// Stand-in for the kernel's API: the deployed modules, found by hash.
package org.dorvitor.ext.system.representation;

import org.dorvitor.layer0.meta.IModuleMeta;

public interface IRepDeployedModules
{
	IModuleMeta metadataForHash(String aHash);
}
