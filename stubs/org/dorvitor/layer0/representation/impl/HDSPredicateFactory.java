// Stand-in for the kernel: ready-made HDS predicates.
package org.dorvitor.layer0.representation.impl;

import org.dorvitor.layer0.representation.IHDSPredicate;

public class HDSPredicateFactory
{
	/** Matches a node whose child of that name has exactly that value. */
	public static IHDSPredicate namedChildStringEquals(String aName, String aValue)
	{
		return n -> aValue.equals(n.getFirstValue(aName));
	}
}
