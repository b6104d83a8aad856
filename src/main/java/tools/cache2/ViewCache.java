/*
 * Serves a live control-panel view of the concurrent cache, built from HTTP request parameters
 * that fall back to defaults when none are sent. The "action2" value picks one of two views: the
 * collision list, or the item view. The item view has two modes. With a "view" hash it returns
 * that one cached representation, converted to a binary stream where possible. Without one it can
 * first clear the cache, then shows the items matched by id, sorted and cut to a maximum. Both
 * list views render through the same XSLT stylesheet, passing a status node and the parameters,
 * and expire their response at once so each request reads the current cache state.
 */
package tools.cache2;

import com.ten60.dorvitor.cache.se.representation2.ConcurrentCache;

import java.lang.management.ManagementFactory;
import java.util.Comparator;

import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFResponse;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.representation.IBinaryStreamRepresentation;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;
import org.dorvitor.layer0.representation.IHDSPredicate;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.dorvitor.request.IResponse;

public class ViewCache extends StandardAccessorImpl
{
    public ViewCache()
    {
        // The class has no fields, and each call builds its own builders, predicates and
        // comparator.
        declareThreadSafe();
    }
    public void onSource(INKFRequestContext context) throws Exception
    {
		ConcurrentCache cache = ConcurrentCache.getInstance();
		// getInstance can yield null, so the request fails at once instead of failing later on a
		// null cache.
		if (cache==null)
		{
			throw new NKFException("ConcurrentCache not initialised");
		}

		IHDSNode param = 
			(IHDSNode) context.source("httpRequest:/params",IHDSNode.class);
		
		// Defaults apply only when the request carries no parameters at all. An empty match keeps
		// every id, since every string contains "". The list stops at 20 items. "costRev" becomes
		// a sort on "cost" in reverse, so the costliest items come first.
		if (param.getChildren().length==0)
		{
			// Default param node
			HDSBuilder b = new HDSBuilder();
			b.addNode("match","");
			b.addNode("max","20");
			b.addNode("sortby","costRev");
			param=b.getRoot();
		}
				
		// Only the exact value "collisions" selects the collision view; any other value, or none,
		// goes to the item view.
		if ("collisions".equals(param.getFirstValue("action2")))
		{
			onCollisionView(cache,param,context);
		}
		else
		{
			onItemView(cache,param,context);
		} 
		
    }

	/**
	 * The collision subtree of the cache state is copied under a root with showCollisions set to
	 * true. The operand is an empty document because this view draws no items.
	 */
	public void onCollisionView(final ConcurrentCache cache,final IHDSNode param,INKFRequestContext context) throws Exception
	{
		IHDSNode cacheState = cache.getState();
		
		HDSBuilder b = new HDSBuilder();
		
		IHDSNode n = cacheState.getFirstNode("/cache/collisions");
		b.addNode("showCollisions","true");
		b.importNode(n);
		
		INKFRequest req = context.createRequest("active:xslt");
		req.addArgument("operator","res:/tools/cache2/styleCache.xsl");
		req.addArgumentByValue("operand","<hds/>");
		req.addArgumentByValue("status",b.getRoot());
		req.addArgumentByValue("param",param);
		
		INKFResponseReadOnly subResp = context.issueRequestForResponse(req);
		
		INKFResponse resp = context.createResponseFrom(subResp);
		// Expiry 0 keeps the rendered page from being reused for a later request, so every view
		// shows the current state.
		resp.setExpiry(0);
		resp.setHeader("WrappedControlPanel",Boolean.TRUE);
	}
	
	/**
	 * A "view" parameter selects single-item mode; otherwise the list is built, after an optional
	 * clear.
	 */
	public void onItemView(final ConcurrentCache cache,final IHDSNode param,INKFRequestContext context) throws Exception
	{
		String viewHash = (String)param.getFirstValue("view");
		
		if (viewHash!=null)
		{
			// The hash must be a decimal int; any other text throws NumberFormatException before
			// the cache is read.
			int viewHashInt = Integer.parseInt(viewHash);
			IResponse resp = cache.getByHash(viewHashInt);
			if (resp==null)
			{
				throw new Exception("resource not found");
			}
			// The mime type comes from the cached response's user metadata and may be null, which
			// later becomes text/plain.
			String mime = (String)resp.getMeta().getUserMetaData().getValue("mime");
			Object rep;
			// A null representation or one that is already a binary stream is passed on as it is;
			// anything else is asked for a binary stream form.
			if ((resp.getRepresentation()==null) || (resp.getRepresentation() instanceof IBinaryStreamRepresentation))
			{
				rep = resp.getRepresentation();
			}
			else
			{
				try {
					INKFRequest req = context.createRequest("var:dummy");
					// transrepresent verb
					req.setVerb(32);
					req.addPrimaryArgument(resp.getRepresentation());
					req.setRepresentationClass(IBinaryStreamRepresentation.class);
					rep = context.issueRequest(req);
				}
				catch (NKFException e)
				{
					// When no conversion exists, the page still shows something: the object's
					// toString as plain text.
					rep = "Transreption not possible; toString()=\""+resp.getRepresentation().toString()+"\"";
					mime = "text/plain";
				}
			}
			
			// A cached response with no representation produces no response here.
			if (rep != null)
			{
				if (mime==null)
				{
					mime = "text/plain";
				}
				INKFResponse resp2 = context.createResponseFrom(rep);
				resp2.setMimeType(mime);
				resp2.setExpiry(0);
			}
			
			
		}
		else
		{
			if ("clear".equals(param.getFirstValue("action2")))
			{
				// After clearing, two garbage-collection requests run, each followed by a 100 ms
				// pause, before the state is read below. The figures shown therefore come after
				// collection.
				cache.clear();
				ManagementFactory.getMemoryMXBean().gc();
				Thread.sleep(100);
				ManagementFactory.getMemoryMXBean().gc();
				Thread.sleep(100);
			}
			
			IHDSNode cacheState = cache.getState();
			
			final String filter = (String)param.getFirstValue("match");
			IHDSPredicate matchFilter = new IHDSPredicate()
			{
				public boolean matches(IHDSNode aNode)
				{
					return ((String)aNode.getFirstValue("id")).contains(filter);
				}
			};
			
			String sb = (String)param.getFirstValue("sortby");
			final boolean rev;
			final String sortby;
			// For example, "sizeRev" gives sortby "size" with rev true, while "size" gives
			// ascending order. A null sortby leaves both unchanged.
			if (sb!=null && sb.endsWith("Rev"))
			{
				rev=true;
				sortby = sb.substring(0,sb.length()-3);
			}
			else
			{
				rev=false;
				sortby = sb;
			}
						
			Comparator<IHDSNode> c = new Comparator<IHDSNode>()
			{
				@Override
				public int compare(IHDSNode o1, IHDSNode o2)
				{
					Comparable id1 = (Comparable)o1.getFirstValue(sortby);
					Comparable id2 = (Comparable)o2.getFirstValue(sortby);
					// Values are compared as Comparable, then negated for a reverse sort.
					int v = id1.compareTo(id2);
					if (rev) v = -v; 
					return v;
				}
			};
			
			int max = Integer.parseInt((String)param.getFirstValue("max"));
			// This predicate counts every call and keeps the first max nodes. It must run after
			// the sort, and one instance can be used only once.
			IHDSPredicate maxFilter = new IHDSPredicate()
			{
				int i=0;
				public boolean matches(IHDSNode aNode)
				{
					return i++ < max;
				}
			};
			
			IHDSNodeList items = cacheState.getNodes("/cache/item");
			// The total is counted before any filter, and itemCount after the match filter but
			// before the cut to max. The status therefore reports both totals while at most max
			// items are shown.
			int size=items.size();
			items = items.filter(matchFilter);
			int itemCount=items.size();
			items = items.sort(c);
			items = items.filter(maxFilter);
			
			HDSBuilder b = new HDSBuilder();
			b.addNode("hitPercent",cacheState.getFirstValue("/cache/hitPercent"));
			b.addNode("size",size);
			b.addNode("status",cacheState.getFirstValue("/cache/status"));
			b.addNode("count",itemCount);
			// showCollisions false is added only when the state lists at least one collision
			// entry.
			IHDSNode n = cacheState.getFirstNode("/cache/collisions/c");
			if (n!=null)
			{
				b.addNode("showCollisions","false");
			}
						
			// The items go in wrapped in a response, so the operand also carries expiry 0.
			INKFResponse r = context.createResponseFrom(items);
			r.setExpiry(0);
			
			INKFRequest req = context.createRequest("active:xslt");
			req.addArgument("operator","res:/tools/cache2/styleCache.xsl");
			req.addArgumentFromResponse("operand",r);
			req.addArgumentByValue("status",b.getRoot());
			req.addArgumentByValue("param",param);
			
			INKFResponseReadOnly subResp = context.issueRequestForResponse(req);
			
			INKFResponse resp = context.createResponseFrom(subResp);
			resp.setExpiry(0);
			resp.setHeader("WrappedControlPanel",Boolean.TRUE);
		}
		
	}
}
