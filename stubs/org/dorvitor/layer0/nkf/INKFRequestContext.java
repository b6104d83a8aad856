// Stand-in for the kernel's API: what an endpoint can do while it answers a request.
package org.dorvitor.layer0.nkf;

import org.dorvitor.container.IKernelContext;

public interface INKFRequestContext
{
	Object source(String aIdentifier, Class aClass) throws Exception;
	INKFRequest createRequest(String aIdentifier);
	Object issueRequest(INKFRequest aRequest) throws Exception;
	INKFResponseReadOnly issueRequestForResponse(INKFRequest aRequest) throws Exception;
	/** Sets and returns this request's response, from a representation or another response. */
	INKFResponse createResponseFrom(Object aValue);
	Object transrept(Object aValue, Class aClass) throws NKFException;
	INKFRequest getThisRequest();
	IKernelContext getKernelContext();
}
