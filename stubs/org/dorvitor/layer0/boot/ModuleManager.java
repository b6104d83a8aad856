// Stand-in for the kernel's module manager: it holds one module, the tools themselves.
package org.dorvitor.layer0.boot;

import java.net.URL;
import java.util.List;

import org.dorvitor.layer0.meta.IModuleMeta;
import org.dorvitor.layer0.util.SpaceClassLoader;

public class ModuleManager
{
	private static final ModuleManager sSingleton = new ModuleManager();
	private final List<IModule> mModules;

	private ModuleManager()
	{
		// The folder or jar that holds the tools' classes, as the pom names the module.
		URL classes = ModuleManager.class.getProtectionDomain().getCodeSource().getLocation();
		SpaceClassLoader loader = new SpaceClassLoader(new URL[] { classes });
		IModuleMeta meta = new IModuleMeta()
		{
			public String getIdentifier()
			{
				return "tools:backend-tools";
			}
			public String getVersion()
			{
				return "1.0.0";
			}
		};
		mModules = List.of(new IModule()
		{
			public IModuleMeta getMeta()
			{
				return meta;
			}
			public ISpace[] getSpaces()
			{
				return new ISpace[] { () -> loader };
			}
		});
	}
	public static ModuleManager getSingleton()
	{
		return sSingleton;
	}
	public List<IModule> getModules()
	{
		return mModules;
	}
	/** A module's hash: stable, made from its identifier and version. */
	public static String hash(IModuleMeta aMeta)
	{
		return Integer.toHexString((aMeta.getIdentifier()+"/"+aMeta.getVersion()).hashCode());
	}
}
