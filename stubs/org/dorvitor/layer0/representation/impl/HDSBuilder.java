// Stand-in for the kernel: builds and edits a live HDS tree at a cursor.
package org.dorvitor.layer0.representation.impl;

import org.dorvitor.layer0.representation.IHDSNode;

public class HDSBuilder
{
	private final HDSNode mRoot = new HDSNode(null,null);
	private HDSNode mCursor = mRoot;

	public IHDSNode getRoot()
	{
		return mRoot;
	}
	public void setCursor(IHDSNode aNode)
	{
		mCursor = (HDSNode)aNode;
	}
	public void setValue(Object aValue)
	{
		mCursor.setValue(aValue);
	}
	public void addNode(String aName, Object aValue)
	{
		mCursor.add(new HDSNode(aName,aValue));
	}
	/** Adds a node and moves the cursor into it. */
	public IHDSNode pushNode(String aName)
	{
		return mCursor = mCursor.add(new HDSNode(aName,null));
	}
	/** Adds a copy of the node, with all its descendants, at the cursor. */
	public void importNode(IHDSNode aNode)
	{
		HDSNode cursor = mCursor;
		pushNode(aNode.getName());
		setValue(aNode.getValue());
		importChildren(aNode);
		mCursor = cursor;
	}
	public void importChildren(IHDSNode aNode)
	{
		for (IHDSNode c : aNode.getChildren()) importNode(c);
	}
}
