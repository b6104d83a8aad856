// Stand-in for the kernel's API: a representation made of bytes.
package org.dorvitor.layer0.representation;

public interface IBinaryStreamRepresentation
{
	byte[] getBytes();
}
