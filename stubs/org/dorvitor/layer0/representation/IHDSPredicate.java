// Stand-in for the kernel's API: a test on an HDS node.
package org.dorvitor.layer0.representation;

public interface IHDSPredicate
{
	boolean matches(IHDSNode aNode);
}
