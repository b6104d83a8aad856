// Stand-in for the kernel: a response, as an endpoint shapes it and as the cache holds it.
package org.dorvitor.layer0.nkf.impl;

import java.util.HashMap;
import java.util.Map;

import org.dorvitor.layer0.nkf.INKFResponse;
import org.dorvitor.request.IResponse;
import org.dorvitor.request.IResponseMeta;

public class NKFResponseImpl implements INKFResponse, IResponse
{
	private final Object mRepresentation;
	private String mMimeType;
	long mExpiry = Long.MAX_VALUE;
	private final Map<String,Object> mHeaders = new HashMap<>();

	public NKFResponseImpl(Object aRepresentation)
	{
		mRepresentation = aRepresentation;
	}
	public Object getRepresentation()
	{
		return mRepresentation;
	}
	public String getMimeType()
	{
		return mMimeType;
	}
	public void setMimeType(String aMimeType)
	{
		mMimeType = aMimeType;
	}
	public void setExpiry(long aExpiry)
	{
		mExpiry = aExpiry;
	}
	public Object getHeader(String aName)
	{
		return mHeaders.get(aName);
	}
	public void setHeader(String aName, Object aValue)
	{
		mHeaders.put(aName,aValue);
	}
	public IResponseMeta getMeta()
	{
		return () -> name -> "mime".equals(name) ? mMimeType : null;
	}
}
