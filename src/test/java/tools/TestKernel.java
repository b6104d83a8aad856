/*
 * Starts one kernel per JVM in a static initializer, so every test class shares its server,
 * representation cache and boot directory. The get and post helpers send a request to that
 * loopback port with a new HttpClient each time and return the body as a string.
 */
package tools;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;

import org.dorvitor.container.Kernel;

/**
 * Boots the stand-in kernel once for all tests, with the start's mounts, on a free loopback port
 * and with a boot directory of its own.
 */
public class TestKernel
{
	public static final File BOOT;
	private static final int PORT;
	static
	{
		try
		{
			BOOT = Files.createTempDirectory("boot").toFile();
			// Port 0 lets the server pick any free port, so the bound port is read back from the
			// returned server.
			PORT = Kernel.start(0,BOOT).getAddress().getPort();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public static HttpResponse<String> get(String aPath) throws Exception
	{
		return send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:"+PORT+aPath)));
	}
	public static HttpResponse<String> post(String aPath, String aForm) throws Exception
	{
		// No Content-Type is set, and the kernel reads the raw body as more query pairs, so the
		// form must already be URL-encoded.
		return send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:"+PORT+aPath)).POST(BodyPublishers.ofString(aForm)));
	}
	private static HttpResponse<String> send(HttpRequest.Builder aRequest) throws Exception
	{
		return HttpClient.newHttpClient().send(aRequest.build(),BodyHandlers.ofString());
	}
}
