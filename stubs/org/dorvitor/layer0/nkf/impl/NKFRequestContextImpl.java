// Stand-in for the kernel: resolves the identifiers the tools use, transrepts, and caches.
package org.dorvitor.layer0.nkf.impl;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.ten60.dorvitor.cache.se.representation2.ConcurrentCache;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xalan.processor.TransformerFactoryImpl;
import org.dorvitor.container.IKernel;
import org.dorvitor.container.IKernelContext;
import org.dorvitor.ext.system.representation.IRepDeployedModules;
import org.dorvitor.layer0.boot.BootPersistence;
import org.dorvitor.layer0.boot.IModule;
import org.dorvitor.layer0.boot.ModuleManager;
import org.dorvitor.layer0.meta.IModuleMeta;
import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFResponse;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.representation.IBinaryStreamRepresentation;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.request.IResponse;
import org.xml.sax.InputSource;

public class NKFRequestContextImpl implements INKFRequestContext
{
	private final IKernel mKernel;
	private final NKFRequestImpl mThisRequest;
	private NKFResponseImpl mResponse;

	public NKFRequestContextImpl(IKernel aKernel, NKFRequestImpl aThisRequest)
	{
		mKernel = aKernel;
		mThisRequest = aThisRequest;
	}
	public INKFResponseReadOnly getResponse()
	{
		return mResponse;
	}
	public INKFRequest getThisRequest()
	{
		return mThisRequest;
	}
	public IKernelContext getKernelContext()
	{
		return () -> mKernel;
	}
	public INKFRequest createRequest(String aIdentifier)
	{
		return new NKFRequestImpl(aIdentifier);
	}
	public Object source(String aIdentifier, Class aClass) throws Exception
	{
		INKFRequest req = createRequest(aIdentifier);
		req.setRepresentationClass(aClass);
		return issueRequest(req);
	}
	public Object issueRequest(INKFRequest aRequest) throws Exception
	{
		return transrept(issueRequestForResponse(aRequest).getRepresentation(),aRequest.getRepresentationClass());
	}
	/** A request by identifier alone is answered from the cache, or kept there unless its expiry is 0. */
	public INKFResponseReadOnly issueRequestForResponse(INKFRequest aRequest) throws Exception
	{
		NKFRequestImpl req = (NKFRequestImpl)aRequest;
		ConcurrentCache cache = ConcurrentCache.getInstance();
		String key = req.mByValue.isEmpty() ? req.toString() : null;
		IResponse cached = key==null ? null : cache.get(key);
		if (cached!=null) return (INKFResponseReadOnly)cached;
		long start = System.nanoTime();
		NKFResponseImpl resp = evaluate(req);
		if (key!=null && resp.mExpiry!=0) cache.put(key,resp,(System.nanoTime()-start)/1000);
		return resp;
	}
	public INKFResponse createResponseFrom(Object aValue)
	{
		INKFResponseReadOnly from = aValue instanceof INKFResponseReadOnly ? (INKFResponseReadOnly)aValue : null;
		mResponse = new NKFResponseImpl(from==null ? aValue : from.getRepresentation());
		if (from!=null) mResponse.setMimeType(from.getMimeType());
		return mResponse;
	}
	/** String and bytes convert both ways as UTF-8; HDS converts to its XML text. */
	public Object transrept(Object aValue, Class aClass) throws NKFException
	{
		if (aClass==null || aClass.isInstance(aValue)) return aValue;
		String text = aValue instanceof IBinaryStreamRepresentation ? new String(((IBinaryStreamRepresentation)aValue).getBytes(),UTF_8)
			: aValue instanceof String || aValue instanceof IHDSNode || aValue instanceof IHDSNodeList ? aValue.toString() : null;
		if (text!=null && aClass==String.class) return text;
		if (text!=null && aClass==IBinaryStreamRepresentation.class) return (IBinaryStreamRepresentation)() -> text.getBytes(UTF_8);
		throw new NKFException("No transreptor from "+(aValue==null ? null : aValue.getClass().getName())+" to "+aClass.getName());
	}

	private NKFResponseImpl evaluate(NKFRequestImpl aRequest) throws Exception
	{
		String id = aRequest.mIdentifier;
		HDSBuilder b = new HDSBuilder();
		NKFResponseImpl resp;
		if (aRequest.mVerb==32)
		{
			return new NKFResponseImpl(transrept(aRequest.mArguments.get("primary"),aRequest.getRepresentationClass()));
		}
		else if (id.startsWith("res:/"))
		{
			try (var in = getClass().getResourceAsStream(id.substring(4)))
			{
				if (in==null) throw new NKFException("Resource not found: "+id);
				byte[] bytes = in.readAllBytes();
				return new NKFResponseImpl((IBinaryStreamRepresentation)() -> bytes);
			}
		}
		else if (id.equals("httpRequest:/params"))
		{
			mThisRequest.mArguments.forEach(b::addNode);
			resp = new NKFResponseImpl(b.getRoot());
		}
		else if (id.equals("active:xslt"))
		{
			Transformer t = new TransformerFactoryImpl().newTransformer(new StreamSource(new StringReader(xml(aRequest,"operator"))));
			for (String name : aRequest.mArguments.keySet())
			{
				if (!name.equals("operator") && !name.equals("operand"))
				{
					t.setParameter(name,DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml(aRequest,name)))));
				}
			}
			StringWriter w = new StringWriter();
			t.transform(new StreamSource(new StringReader(xml(aRequest,"operand"))),new StreamResult(w));
			resp = new NKFResponseImpl(w.toString());
			resp.setMimeType("text/html");
			return resp;
		}
		else if (id.equals("active:moduleList"))
		{
			return new NKFResponseImpl((IRepDeployedModules)hash -> {
				for (IModule m : ModuleManager.getSingleton().getModules())
				{
					if (ModuleManager.hash(m.getMeta()).equals(hash)) return m.getMeta();
				}
				return null;
			});
		}
		else if (id.equals("active:moduleListDoc"))
		{
			IHDSNode modules = b.pushNode("modules");
			for (IModule m : ModuleManager.getSingleton().getModules())
			{
				IModuleMeta meta = m.getMeta();
				b.setCursor(modules);
				b.pushNode("module");
				b.addNode("hash",ModuleManager.hash(meta));
				b.addNode("identifier",meta.getIdentifier());
				b.addNode("version",meta.getVersion());
			}
			return new NKFResponseImpl(b.getRoot());
		}
		else if (id.equals("dorvitor:/config"))
		{
			Properties p = new Properties();
			p.load(new StringReader((String)transrept(BootPersistence.sourceBootResource("kernel.properties",mKernel),String.class)));
			IHDSNode config = b.pushNode("config");
			for (String name : new TreeSet<>(p.stringPropertyNames()))
			{
				b.setCursor(config);
				b.pushNode("item");
				b.addNode("name",name);
				b.addNode("value",p.getProperty(name));
			}
			resp = new NKFResponseImpl(b.getRoot());
		}
		else
		{
			throw new NKFException("No endpoint for "+id);
		}
		// Request parameters and the config file change between requests, so they are never cached.
		resp.setExpiry(0);
		return resp;
	}

	/** The argument's XML text: sourced when it is an identifier, else taken as given. */
	private String xml(NKFRequestImpl aRequest, String aName) throws Exception
	{
		Object value = aRequest.mArguments.get(aName);
		if (!aRequest.mByValue.contains(aName)) value = source((String)value,null);
		return (String)transrept(value,String.class);
	}
}
