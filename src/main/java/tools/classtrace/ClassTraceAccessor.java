/*
 * Reports how a class name resolves inside a chosen module. It looks up the module's metadata by
 * hash in the deployed-module list, then finds the live module with the same identifier and
 * version. It loads the class through the class loader of the module's first space and records the
 * loader that defined the class, where the class file comes from, and the space loader's own
 * resolution details. The result renders through XSLT next to the module list document. With no
 * module parameter, an empty "resolve" node is rendered instead.
 */
package tools.classtrace;

import java.net.URL;

import org.dorvitor.ext.system.representation.IRepDeployedModules;
import org.dorvitor.layer0.boot.IModule;
import org.dorvitor.layer0.boot.ModuleManager;
import org.dorvitor.layer0.meta.IModuleMeta;
import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFResponse;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.layer0.util.SpaceClassLoader;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.dorvitor.urii.ClassLoaderWithExports;
import org.dorvitor.util.Utils;

public class ClassTraceAccessor extends StandardAccessorImpl
	{	 
	 	/**
	 	 * Built once in the constructor and reused for every request that names no module.
	 	 */
	 	private IHDSNode mNoData;
	 	public ClassTraceAccessor()
	 		{
	 		HDSBuilder b = new HDSBuilder();
	 		b.pushNode("resolve");
	 		mNoData=b.getRoot();
	 		}
	 	
	 	public void onSource( INKFRequestContext context ) throws Exception
	 		{
	 		//---------------------------------------------------------------------
	 		// get params
            IHDSNode params = (IHDSNode)context.source("httpRequest:/params",IHDSNode.class);

            //---------------------------------------------------------------------
            // get previous selection
            String moduleString = (String)params.getFirstValue("module");

			IHDSNode data;
			if (moduleString!=null)
				{
				//---------------------------------------------------------------------
				// Get the current module list
				IRepDeployedModules dmods = (IRepDeployedModules)context.source("active:moduleList",IRepDeployedModules.class);
				
				//---------------------------------------------------------------------
				// Get the metadata of the desired module
				IModuleMeta mmeta = dmods.metadataForHash(moduleString);
				// The module list gives only metadata, so the live IModule is found by matching
				// both identifier and version.
				String m = mmeta.getIdentifier();
				String v = mmeta.getVersion();

				IModule module = null;
				for (IModule mod : ModuleManager.getSingleton().getModules())
					{
					IModuleMeta meta = mod.getMeta();

					if (meta.getIdentifier().equals(m) && meta.getVersion().equals(v))
						{
						module=mod;
						break;
						}
					}
				// A hash that resolves to metadata with no matching loaded module fails the
				// request.
				if (module == null)
					{
					throw new Exception("Module not found");
					}
				
				// Only the first space's class loader is used for resolution.
				ClassLoaderWithExports classLoader = module.getSpaces()[0].getClassLoader();
				String className = params.getFirstValue("class").toString();
				// For example, "a.b.C" becomes the resource name "a/b/C.class".
				String resourceName = className.replace('.','/')+".class";
				System.out.println(className);
				
				HDSBuilder b = new HDSBuilder();
				b.pushNode("resolve");
				Object o=null;
				try
					{
					// An empty class name records an empty loader and skips loading. o stays null,
					// so the resource lookup below uses the module's loader.
					if (className.equals(""))
						{
						b.addNode("classloader","");
						}
					else
						{
						// The class may be defined by a loader other than the one asked, and that
						// defining loader is what gets recorded. A null loader means the bootstrap
						// loader.
						o = classLoader.loadClass(className).getClassLoader();
						b.addNode("classloader",o!=null?o.toString():"bootstrap class loader [JDK/JRE]");
						}
					}
					catch (Throwable e)
						{
						b.addNode("classloaderError",Utils.throwableToString(e));
						o=null;
						}
				if (o==null)
					{
					o = classLoader;
					}
				// The resource is looked up through the defining loader when it is known,
				// otherwise through the module's loader. A URL is added only when one is found.
				URL url = ((ClassLoader)o).getResource(resourceName);
				if (url!=null)
					{
					b.addNode("url",url.toString());
					}
				

				// Get details about the resolution
				SpaceClassLoader scl = (SpaceClassLoader)classLoader;
				// The space loader appends its own resolution details to the open "resolve" node.
				scl.appendHDS(b);
				data=b.getRoot();				
				}
			else
				{
				data=mNoData;
				}
				
			//---------------------------------------------------------------------
			// Issue a page request
			INKFRequest req = context.createRequest("active:xslt");
			req.addArgument("operator","res:/tools/classtrace/styleTrace.xsl");
			req.addArgument("operand","active:moduleListDoc");
			req.addArgumentByValue("param", params);
			req.addArgumentByValue("resolve",data);
			INKFResponseReadOnly page = context.issueRequestForResponse(req);
			
			//---------------------------------------------------------------------
			// Return the report as a wrapped control panel response
			INKFResponse resp = context.createResponseFrom(page);
			resp.setHeader("WrappedControlPanel", true);
			}
	}
