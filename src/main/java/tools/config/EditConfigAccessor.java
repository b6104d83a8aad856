/*
 * Shows the kernel configuration and saves edits to it. The current config is copied into a
 * builder, and defaults are added for three keys. When the request carries parameters, each known
 * key is validated and its line in kernel.properties, read from boot persistence, is rewritten;
 * keys with no line are collected to append. The value and any error are also recorded in the
 * config tree. The file is written back only if no value failed validation. In every case the tree
 * is rendered by XSLT into the representation class the caller asked for.
 */
package tools.config;

import java.util.ArrayList;
import java.util.List;

import org.dorvitor.container.IKernel;
import org.dorvitor.layer0.boot.BootPersistence;
import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFResponse;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.representation.IBinaryStreamRepresentation;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.layer0.representation.impl.HDSPredicateFactory;
import org.dorvitor.layer0.util.Utils;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;

public class EditConfigAccessor extends StandardAccessorImpl
{
	/**
	 * Holds property lines for keys that have no line in kernel.properties yet. It is reset on
	 * each submission and filled by updateProperty, then appended when the file is written.
	 */
	private List<String> mNewProperties;
	
    public void onSource( INKFRequestContext aContext ) throws Exception
    {
    	IHDSNode config = (IHDSNode)aContext.source("dorvitor:/config",IHDSNode.class);
    	
    	HDSBuilder b = new HDSBuilder();
    	b.importChildren(config);
    	// A default is added only when no item with that name exists, so the form always shows a
    	// value for these keys.
    	setDefault("se.concurrentcache.costthreshold","500",b);
    	setDefault("dorvitor.poll.internal","500",b);
    	setDefault("dorvitor.init.stabilityThreshold","10",b);
    	
    	
    	// The items are read after the defaults are added, so defaulted keys get updated in place
    	// rather than added twice.
    	IHDSNodeList items = b.getRoot().getNodes("/config/item");

    	IHDSNode params = (IHDSNode)aContext.source("httpRequest:/params",IHDSNode.class);
    	if (params.getChildren().length > 0)
    	{
    		//get current kernel.properties file from BootPersistence
    		IKernel k = aContext.getKernelContext().getKernel();
    		String p = (String)aContext.transrept(BootPersistence.sourceBootResource("kernel.properties",k),String.class);
    		
    		// The lines are split on "\n", and updateProperty rewrites entries of this array in
    		// place.
    		String[] ps = Utils.splitString(p, "\n");
    		
    		boolean hasErrors = false;
    		mNewProperties = new ArrayList<String>(4);
    		
    		// Results are OR-ed rather than stopping early, so every key is still validated and
    		// shown after an earlier error.
    		hasErrors |= updatePropertyPositiveInt(ps, false, "dorvitor.scheduler.threadcount", params, items, b);
    		hasErrors |= updatePropertyPositiveInt(ps, false, "dorvitor.scheduler.thread.timeout", params, items, b);
    		hasErrors |= updatePropertyPositiveInt(ps, false, "dorvitor.scheduler.maxstackdepth", params, items, b);

    		hasErrors |= updatePropertyPositiveInt(ps, false, "dorvitor.exception.javastack", params, items, b);

    		hasErrors |= updatePropertyPositiveInt(ps, false, "dorvitor.poll", params, items, b);
    		hasErrors |= updatePropertyPositiveInt(ps, false, "dorvitor.poll.internal", params, items, b);
    		hasErrors |= updatePropertyPositiveInt(ps, false, "stdmod.initialisation.hysteresis", params, items, b);
    		hasErrors |= updatePropertyPositiveInt(ps, false, "dorvitor.init.stabilityThreshold", params, items, b);
    		hasErrors |= updatePropertyPositiveInt(ps, false, "dorvitor.statistics.period", params, items, b);
    		hasErrors |= updatePropertyPositiveInt(ps, false, "dorvitor.statistics.window", params, items, b);
    		
    		// Passing true here lets these keys accept zero; the keys above reject it.
    		hasErrors |= updatePropertyPositiveInt(ps, true, "se.concurrentcache.maxsize", params, items, b);
    		hasErrors |= updatePropertyPositiveInt(ps, true, "se.concurrentcache.costthreshold", params, items, b);
    		hasErrors |= updatePropertyPositiveInt(ps, true, "se.resolutioncache.size", params, items, b);
    		
    		hasErrors |= updatePropertyPositiveInt(ps, true, "dorvitor.init.runlevel", params, items, b);

    		// Proxy settings
    		hasErrors |= updateProperty(ps, "http.proxyHost", (String)params.getFirstValue("http.proxyHost"), items, b, null);
    		hasErrors |= updateProperty(ps, "http.proxyPort", (String)params.getFirstValue("http.proxyPort"), items, b, null);
    		hasErrors |= updateProperty(ps, "http.proxyUsername", (String)params.getFirstValue("http.proxyUsername"), items, b, null);
    		hasErrors |= updateProperty(ps, "http.proxyPassword", (String)params.getFirstValue("http.proxyPassword"), items, b, null);
    		hasErrors |= updateProperty(ps, "http.proxyNTWorkstation", (String)params.getFirstValue("http.proxyNTWorkstation"), items, b, null);
    		hasErrors |= updateProperty(ps, "http.proxyDomain", (String)params.getFirstValue("http.proxyDomain"), items, b, null);
    		hasErrors |= updateProperty(ps, "http.proxyExclude", (String)params.getFirstValue("http.proxyExclude"), items, b, null);
    		
    		// Modules dir
    		String modulesdir = (String)params.getFirstValue("dorvitor.init.modulesdir");
    		hasErrors |= updateProperty(ps, "dorvitor.init.modulesdir", modulesdir, items, b, null);

    		
    		// Instance identifier
    		String instance = (String)params.getFirstValue("dorvitor.instance.identifier");
    		hasErrors |= updateProperty(ps, "dorvitor.instance.identifier", instance, items, b, null);
    		

    		// DebugFlag
    		String debugString = (String)params.getFirstValue("dorvitor.debug");
    		// A checkbox-style flag: the parameter being present gives "true", and absent gives
    		// "false".
    		debugString = Boolean.toString(debugString!=null);
    		hasErrors |= updateProperty(ps, "dorvitor.debug", debugString, items, b, null);

    		
    		String headroom = (String)params.getFirstValue("se.concurrentcache.headroomMb");
    		
    		
    		// allowed headroom range in MB: 5% to 50% of the old generation maximum
    		long max = Utils.getOldGen().getUsage().getMax();
    		int minValue = (int)(max * 5L / (100L * 1024L * 1024L));
    		int maxValue = (int)(max * 50L / (100L * 1024L * 1024L));
    		String error=null;
    		try
    		{
	    		// A missing value makes parseInt throw NumberFormatException, which is reported
	    		// with the integer message.
	    		int i = Integer.parseInt(headroom);
	    		if (i > maxValue || i < minValue) error="se.concurrentcache.headroomMb should be between "+minValue+" and "+maxValue+" based on current heap configuration";
    		}
    		catch (NumberFormatException e)
    		{
    			error = "se.concurrentcache.headroomMb must be a positive integer";
    		}
    		hasErrors |= updateProperty(ps, "se.concurrentcache.headroomMb", headroom, items, b, error);
    		
    		// Cache cull percentage
    		String cullpercent = (String)params.getFirstValue("se.concurrentcache.cull%");
    		// The range variables are reused with fixed bounds for the cull percentage.
    		minValue = 10;
    		maxValue = 100;
    		error=null;
    		try
    		{
	    		int i = Integer.parseInt(cullpercent);
	    		if (i > maxValue || i < minValue) error="se.concurrentcache.cull% should be between "+minValue+" and "+maxValue;
    		}
    		catch (NumberFormatException e)
    		{
    			error = "se.concurrentcache.cull% must be a positive integer";
    		}
    		hasErrors |= updateProperty(ps, "se.concurrentcache.cull%", cullpercent, items, b, error);

    		
    		//write new kernel.properties file to BootPersistence
    		if (!hasErrors)
    		{
    			// Rebuilds the file as the updated original lines followed by the new ones, each
    			// ending in '\n'.
    			StringBuilder sb = new StringBuilder(1024);
    			for (int i=0;i<ps.length;i++)
    			{
    				sb.append(ps[i]);
    				sb.append('\n');
    			}
    			for (int i=0;i<mNewProperties.size();i++)
    			{
    				sb.append(mNewProperties.get(i));
    				sb.append('\n');
    			}
    			IBinaryStreamRepresentation bs = (IBinaryStreamRepresentation)aContext.transrept(sb.toString(),IBinaryStreamRepresentation.class);
    			// Reached only when no value failed, so a form with errors leaves the stored file
    			// unchanged while still showing the submitted values.
    			BootPersistence.sinkBootResource("kernel.properties", bs, k);
    		}
    	}
    	
    	INKFRequest req = aContext.createRequest("active:xslt");
    	req.addArgument("operator","res:/tools/config/styleConfig.xsl");
    	req.addArgumentByValue("operand",b.getRoot());
    	// The page comes out in whatever representation class this request asked for.
    	req.setRepresentationClass(aContext.getThisRequest().getRepresentationClass());
    	INKFResponseReadOnly resp = aContext.issueRequestForResponse(req);
    	INKFResponse resp2 = aContext.createResponseFrom(resp);
    	resp2.setHeader("WrappedControlPanel", true);
    }
    
    /**
     * Looks for an item whose name child equals the key, and appends a new item under the config
     * root only when none exists.
     */
    private void setDefault(String aKey, String aValue, HDSBuilder b)
    {
    	IHDSNode n = b.getRoot().getNodes("/config/item").filter(HDSPredicateFactory.namedChildStringEquals("name",aKey)).getFirstNode();
    	if (n==null)
    	{
    		// push value
    		IHDSNode c = b.getRoot().getFirstNode("config");
    		b.setCursor(c);
    		b.pushNode("item");
    		b.addNode("name",aKey);
    		b.addNode("value",aValue);
    	}
    }

    /**
     * Accepts integers above zero, or zero as well when aZeroOk is set. Negative, missing or
     * non-numeric values get an error. For example, "0" with aZeroOk false is rejected.
     */
    private boolean updatePropertyPositiveInt(String[] aPropsFile, boolean aZeroOk, String aKey, IHDSNode aParams, IHDSNodeList aItems, HDSBuilder b)
    {
    	String value = (String)aParams.getFirstValue(aKey);
    	String error = null;
    	try
    	{
    		int v = Integer.parseInt(value);
    		if (v < 0 || (!aZeroOk && v==0)) 
    		{
    			error = aKey+" must be a positive integer";
    		}
    	}
    	catch (NumberFormatException e)
    	{
    		error = aKey+" must be a positive integer";
    	}
    	// The value is written into the lines and the tree even when invalid, but the file is
    	// saved only when no key failed.
    	return updateProperty(aPropsFile, aKey, value, aItems, b, error);
    }
    
    private boolean updateProperty(String[] aPropsFile, String aKey, String aValue, IHDSNodeList aItems, HDSBuilder b, String aValidationError)
    {
		// find the property to be updated; the key must be followed by a separator so that
		// a key that is a prefix of another key does not match the longer one
		boolean found = false;
		// For example, key "dorvitor.poll" does not match the line "dorvitor.poll.internal=500",
		// because '.' is not a separator.
		for (int i=0;i<aPropsFile.length;i++)
		{
			String line = aPropsFile[i];
			// A separator may also be a space, so "dorvitor.poll = 5" matches too. The whole line
			// is replaced with key=value, which drops the original spacing.
			if (line.startsWith(aKey) && (line.length()==aKey.length() || "=: \t\r".indexOf(line.charAt(aKey.length()))>=0))
			{
				aPropsFile[i]=aKey+"="+escapeLineBreaks(aValue);
				found=true;
				// Only the first matching line is rewritten; any later line with the same key is
				// left as it is.
				break;
			}
		}
		if (!found)
		{
			mNewProperties.add(aKey+"="+escapeLineBreaks(aValue));
		}
		
		// Updates the existing item's value, adding an error child when validation failed, or else
		// appends a new item with name, value and error.
		IHDSNode n = aItems.filter(HDSPredicateFactory.namedChildStringEquals("name", aKey)).getFirstNode();
		// update the xml
		if (n!=null)
		{
			IHDSNode v = n.getFirstNode("value");
			b.setCursor(v);
			b.setValue(aValue);
			if (aValidationError != null)
			{
				b.setCursor(n);
				b.addNode("error", aValidationError);
			}
		}
		else
		{
			// push value
			IHDSNode c = b.getRoot().getFirstNode("config");
			b.setCursor(c);
			b.pushNode("item");
			b.addNode("name",aKey);
			b.addNode("value",aValue);
			if (aValidationError != null)
			{
				b.addNode("error", aValidationError);
			}
		}
		// Returns true on error, so callers can OR the results together.
		return aValidationError != null;	
    }

    /**
     * Escapes backslashes, CR and LF so that the value reads back as given and cannot span several
     * lines of the properties file. For example, "a", newline, "b" is written as a\nb.
     */
    private static String escapeLineBreaks(String aValue)
    {
    	if (aValue==null)
    	{
    		return null;
    	}
    	// Backslashes are doubled first, so the backslashes added for CR and LF are not doubled
    	// again.
    	return aValue.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
    }
}
