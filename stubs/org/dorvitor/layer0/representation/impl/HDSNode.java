// Stand-in for the kernel: a mutable HDS node; its text is its XML form.
package org.dorvitor.layer0.representation.impl;

import java.util.ArrayList;
import java.util.List;

import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;

public class HDSNode implements IHDSNode
{
	private final String mName;
	private Object mValue;
	private final List<IHDSNode> mChildren = new ArrayList<>();

	public HDSNode(String aName, Object aValue)
	{
		mName = aName;
		mValue = aValue;
	}
	public String getName()
	{
		return mName;
	}
	public Object getValue()
	{
		return mValue;
	}
	void setValue(Object aValue)
	{
		mValue = aValue;
	}
	HDSNode add(HDSNode aChild)
	{
		mChildren.add(aChild);
		return aChild;
	}
	public IHDSNode[] getChildren()
	{
		return mChildren.toArray(new IHDSNode[0]);
	}
	public IHDSNodeList getNodes(String aPath)
	{
		List<IHDSNode> found = List.of(this);
		for (String step : aPath.replaceFirst("^/","").split("/"))
		{
			List<IHDSNode> next = new ArrayList<>();
			for (IHDSNode n : found)
			{
				for (IHDSNode c : n.getChildren())
				{
					if (step.equals(c.getName())) next.add(c);
				}
			}
			found = next;
		}
		return new HDSNodeList(found);
	}
	public IHDSNode getFirstNode(String aPath)
	{
		return getNodes(aPath).getFirstNode();
	}
	public Object getFirstValue(String aPath)
	{
		IHDSNode n = getFirstNode(aPath);
		return n==null ? null : n.getValue();
	}
	/** A root, which has no name, is written as "hds". */
	public String toString()
	{
		String name = mName==null ? "hds" : mName;
		StringBuilder sb = new StringBuilder("<"+name+">");
		if (mValue!=null) sb.append(mValue.toString().replace("&","&amp;").replace("<","&lt;"));
		for (IHDSNode c : mChildren) sb.append(c);
		return sb.append("</"+name+">").toString();
	}
}
