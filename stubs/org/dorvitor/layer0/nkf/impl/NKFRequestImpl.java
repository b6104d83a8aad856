// Stand-in for the kernel: a request with its identifier and arguments.
package org.dorvitor.layer0.nkf.impl;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;

public class NKFRequestImpl implements INKFRequest
{
	final String mIdentifier;
	final Map<String,Object> mArguments = new LinkedHashMap<>();
	/** Names of the arguments passed as values rather than as identifiers. */
	final Set<String> mByValue = new HashSet<>();
	int mVerb;
	private Class mRepresentationClass;

	public NKFRequestImpl(String aIdentifier)
	{
		mIdentifier = aIdentifier;
	}
	public void addArgument(String aName, String aIdentifier)
	{
		mArguments.put(aName,aIdentifier);
	}
	public void addArgumentByValue(String aName, Object aValue)
	{
		mArguments.put(aName,aValue);
		mByValue.add(aName);
	}
	public void addArgumentFromResponse(String aName, INKFResponseReadOnly aResponse)
	{
		addArgumentByValue(aName,aResponse.getRepresentation());
	}
	public void addPrimaryArgument(Object aValue)
	{
		addArgumentByValue("primary",aValue);
	}
	public void setVerb(int aVerb)
	{
		mVerb = aVerb;
	}
	public void setRepresentationClass(Class aClass)
	{
		mRepresentationClass = aClass;
	}
	public Class getRepresentationClass()
	{
		return mRepresentationClass;
	}
	public String getArgumentValue(String aName)
	{
		return (String)mArguments.get(aName);
	}
	/** The identifier with its arguments: the key a cacheable response is kept under. */
	public String toString()
	{
		return mArguments.isEmpty() ? mIdentifier : mIdentifier+mArguments;
	}
}
