// Stand-in for the kernel's API: a node of the tree data structure (HDS).
package org.dorvitor.layer0.representation;

public interface IHDSNode
{
	String getName();
	Object getValue();
	IHDSNode[] getChildren();
	/** Every node that the path, such as "/cache/item", reaches from this node. */
	IHDSNodeList getNodes(String aPath);
	IHDSNode getFirstNode(String aPath);
	Object getFirstValue(String aPath);
}
