// Stand-in for the kernel's API: a request to resolve an identifier.
package org.dorvitor.layer0.nkf;

public interface INKFRequest
{
	/** The argument is the identifier of a resource. */
	void addArgument(String aName, String aIdentifier);
	void addArgumentByValue(String aName, Object aValue);
	void addArgumentFromResponse(String aName, INKFResponseReadOnly aResponse);
	void addPrimaryArgument(Object aValue);
	void setVerb(int aVerb);
	void setRepresentationClass(Class aClass);
	Class getRepresentationClass();
	String getArgumentValue(String aName);
}
