/*
 * Answers with an empty body whose redirect header sends the client to the class trace page. The
 * entity's hash becomes the module, and the class is empty, which the trace page treats as
 * "nothing to load".
 */
package tools.classtrace;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFResponse;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;

/**
 * Redirects to the class trace tool for the given module.
 */
public class SpaceExplorerClassTraceToolAccessor extends StandardAccessorImpl
	{	 
	 	public SpaceExplorerClassTraceToolAccessor()
	 		{
	 		declareThreadSafe();
	 		}
	 	public void onSource( INKFRequestContext aContext ) throws Exception
	 		{
			// The entity id goes into the query string exactly as received.
			String moduleHash = aContext.getThisRequest().getArgumentValue("entityId");
			INKFResponse resp = aContext.createResponseFrom("");
			resp.setHeader("httpResponse:/redirect","/tools/classtrace?module="+moduleHash+"&class=");
	 		}	 
	}
