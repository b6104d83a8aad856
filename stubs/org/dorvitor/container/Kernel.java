// Stand-in for the kernel: boots, mounts the four tools and serves them over HTTP on loopback.
package org.dorvitor.container;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.ten60.dorvitor.cache.se.representation2.ConcurrentCache;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Objects;

import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.nkf.impl.NKFRequestContextImpl;
import org.dorvitor.layer0.nkf.impl.NKFRequestImpl;
import org.dorvitor.layer0.representation.IBinaryStreamRepresentation;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.dorvitor.util.Utils;

import tools.cache2.ViewCache;
import tools.classtrace.ClassTraceAccessor;
import tools.classtrace.SpaceExplorerClassTraceToolAccessor;
import tools.config.EditConfigAccessor;

public class Kernel implements IKernel, HttpHandler
{
	private final File mBootDirectory;
	private final Map<String,StandardAccessorImpl> mMounts = Map.of(
		"/tools/cache2",new ViewCache(),
		"/tools/classtrace",new ClassTraceAccessor(),
		"/tools/config",new EditConfigAccessor(),
		"/tools/spaceexplorer/classtrace",new SpaceExplorerClassTraceToolAccessor());

	private Kernel(File aBootDirectory)
	{
		mBootDirectory = aBootDirectory;
	}
	/** Settings: kernel.port (default 8080) and kernel.boot, the boot directory (default etc). */
	public static void main(String[] aArgs) throws IOException
	{
		HttpServer server = start(Integer.getInteger("kernel.port",8080),new File(System.getProperty("kernel.boot","etc")));
		System.out.println("Serving http://127.0.0.1:"+server.getAddress().getPort()+"/tools/cache2");
	}
	/** Boots the kernel and serves it on loopback; port 0 takes a free port. */
	public static HttpServer start(int aPort, File aBootDirectory) throws IOException
	{
		ConcurrentCache.boot();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),aPort),0);
		server.createContext("/",new Kernel(aBootDirectory));
		server.start();
		return server;
	}
	public File getBootDirectory()
	{
		return mBootDirectory;
	}
	/** Query and form parameters become the root request's arguments and httpRequest:/params. */
	public void handle(HttpExchange aExchange) throws IOException
	{
		StandardAccessorImpl accessor = mMounts.get(aExchange.getRequestURI().getPath());
		int status = 200;
		String mime = "text/html";
		byte[] body = new byte[0];
		try
		{
			if (accessor==null)
			{
				status = 404;
				throw new Exception("Nothing is mounted at "+aExchange.getRequestURI().getPath());
			}
			NKFRequestImpl request = new NKFRequestImpl(aExchange.getRequestURI().getPath());
			String query = Objects.toString(aExchange.getRequestURI().getRawQuery(),"")+"&"+new String(aExchange.getRequestBody().readAllBytes(),UTF_8);
			for (String pair : query.split("&"))
			{
				String[] nv = pair.split("=",2);
				if (!pair.isEmpty()) request.addArgument(URLDecoder.decode(nv[0],UTF_8),nv.length>1 ? URLDecoder.decode(nv[1],UTF_8) : "");
			}
			NKFRequestContextImpl context = new NKFRequestContextImpl(this,request);
			accessor.onSource(context);
			INKFResponseReadOnly response = context.getResponse();
			if (response!=null)
			{
				Object location = response.getHeader("httpResponse:/redirect");
				if (location!=null)
				{
					status = 302;
					aExchange.getResponseHeaders().set("Location",location.toString());
				}
				if (response.getMimeType()!=null) mime = response.getMimeType();
				if (response.getRepresentation()!=null) body = ((IBinaryStreamRepresentation)context.transrept(response.getRepresentation(),IBinaryStreamRepresentation.class)).getBytes();
			}
		}
		catch (Exception e)
		{
			if (status==200) status = 500;
			mime = "text/plain";
			body = Utils.throwableToString(e).getBytes(UTF_8);
		}
		aExchange.getResponseHeaders().set("Content-Type",mime);
		aExchange.sendResponseHeaders(status,body.length==0 ? -1 : body.length);
		aExchange.getResponseBody().write(body);
		aExchange.close();
	}
}
