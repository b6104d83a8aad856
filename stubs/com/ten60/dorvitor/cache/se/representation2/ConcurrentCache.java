// Stand-in for the kernel's representation cache: keeps responses by identifier, with cost and hits.
package com.ten60.dorvitor.cache.se.representation2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.request.IResponse;

public class ConcurrentCache
{
	private static ConcurrentCache sInstance;
	private final Map<String,Entry> mEntries = new LinkedHashMap<>();
	private long mLookups;
	private long mHits;

	private static class Entry
	{
		final IResponse mResponse;
		final long mCost;
		int mHits;

		Entry(IResponse aResponse, long aCost)
		{
			mResponse = aResponse;
			mCost = aCost;
		}
	}

	/** Null until the kernel boots. */
	public static ConcurrentCache getInstance()
	{
		return sInstance;
	}
	public static void boot()
	{
		sInstance = new ConcurrentCache();
	}
	/** Counts a look-up, and a hit when the identifier is held. */
	public synchronized IResponse get(String aIdentifier)
	{
		mLookups++;
		Entry e = mEntries.get(aIdentifier);
		if (e==null) return null;
		mHits++;
		e.mHits++;
		return e.mResponse;
	}
	/** The cost is the time in microseconds that the response took to compute. */
	public synchronized void put(String aIdentifier, IResponse aResponse, long aCost)
	{
		mEntries.put(aIdentifier,new Entry(aResponse,aCost));
	}
	public synchronized IResponse getByHash(int aHash)
	{
		for (Map.Entry<String,Entry> e : mEntries.entrySet())
		{
			if (e.getKey().hashCode()==aHash) return e.getValue().mResponse;
		}
		return null;
	}
	public synchronized void clear()
	{
		mEntries.clear();
	}
	public synchronized IHDSNode getState()
	{
		HDSBuilder b = new HDSBuilder();
		IHDSNode cache = b.pushNode("cache");
		b.addNode("hitPercent",mLookups==0 ? 0 : mHits*100/mLookups);
		b.addNode("status",mEntries.size()+" items after "+mLookups+" look-ups");
		Map<Integer,List<String>> byHash = new LinkedHashMap<>();
		for (Map.Entry<String,Entry> e : mEntries.entrySet())
		{
			String id = e.getKey();
			byHash.computeIfAbsent(id.hashCode(),h -> new ArrayList<>()).add(id);
			b.setCursor(cache);
			b.pushNode("item");
			b.addNode("id",id);
			b.addNode("hash",id.hashCode());
			b.addNode("cost",e.getValue().mCost);
			b.addNode("hits",e.getValue().mHits);
		}
		b.setCursor(cache);
		IHDSNode collisions = b.pushNode("collisions");
		for (Map.Entry<Integer,List<String>> e : byHash.entrySet())
		{
			if (e.getValue().size()>1)
			{
				b.setCursor(collisions);
				b.pushNode("c");
				b.addNode("hash",e.getKey());
				for (String id : e.getValue()) b.addNode("id",id);
			}
		}
		return b.getRoot();
	}
}
