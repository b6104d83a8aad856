// Stand-in for the kernel's API: a response as the cache holds it.
package org.dorvitor.request;

public interface IResponse
{
	Object getRepresentation();
	IResponseMeta getMeta();
}
