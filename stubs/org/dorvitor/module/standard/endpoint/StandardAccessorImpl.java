// Stand-in for the kernel's API: the base of an accessor, an endpoint that answers SOURCE requests.
package org.dorvitor.module.standard.endpoint;

import org.dorvitor.layer0.nkf.INKFRequestContext;

public abstract class StandardAccessorImpl
{
	/** The stand-in serves one request at a time, so every accessor is safe as it is. */
	protected void declareThreadSafe()
	{
	}
	public abstract void onSource(INKFRequestContext aContext) throws Exception;
}
