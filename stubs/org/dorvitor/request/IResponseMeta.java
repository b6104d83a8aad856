// Stand-in for the kernel's API: a response's metadata.
package org.dorvitor.request;

public interface IResponseMeta
{
	IMetaData getUserMetaData();
}
