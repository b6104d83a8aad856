// Stand-in for the kernel's API: named metadata values, such as "mime".
package org.dorvitor.request;

public interface IMetaData
{
	Object getValue(String aName);
}
