// Stand-in for the kernel's API: an ordered list of HDS nodes.
package org.dorvitor.layer0.representation;

import java.util.Comparator;

public interface IHDSNodeList
{
	int size();
	IHDSNode getFirstNode();
	IHDSNodeList filter(IHDSPredicate aPredicate);
	IHDSNodeList sort(Comparator<IHDSNode> aComparator);
}
