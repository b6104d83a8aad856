// Stand-in for the kernel: a list of HDS nodes; its text is an "hds" element holding them.
package org.dorvitor.layer0.representation.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;
import org.dorvitor.layer0.representation.IHDSPredicate;

public class HDSNodeList implements IHDSNodeList
{
	private final List<IHDSNode> mNodes;

	public HDSNodeList(List<IHDSNode> aNodes)
	{
		mNodes = aNodes;
	}
	public int size()
	{
		return mNodes.size();
	}
	public IHDSNode getFirstNode()
	{
		return mNodes.isEmpty() ? null : mNodes.get(0);
	}
	/** The predicate sees each node once, in order. */
	public IHDSNodeList filter(IHDSPredicate aPredicate)
	{
		return new HDSNodeList(mNodes.stream().filter(aPredicate::matches).toList());
	}
	public IHDSNodeList sort(Comparator<IHDSNode> aComparator)
	{
		List<IHDSNode> sorted = new ArrayList<>(mNodes);
		sorted.sort(aComparator);
		return new HDSNodeList(sorted);
	}
	public String toString()
	{
		StringBuilder sb = new StringBuilder("<hds>");
		for (IHDSNode n : mNodes) sb.append(n);
		return sb.append("</hds>").toString();
	}
}
