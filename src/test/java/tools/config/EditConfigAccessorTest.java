/*
 * Edits kernel.properties in the test kernel's boot directory through the config page. Each test
 * writes the file first so no test depends on another's leftovers, then reads the page or posts a
 * form and checks both the rendered inputs and the file. form() posts every shipped property, so
 * only the changes a test names can fail validation.
 */
package tools.config;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.dorvitor.layer0.util.Utils;
import org.junit.Test;

import tools.TestKernel;

public class EditConfigAccessorTest
{
	/**
	 * This is the file the kernel reads and writes, since TestKernel boots it with BOOT as its
	 * boot directory.
	 */
	private static final Path FILE = new File(TestKernel.BOOT,"kernel.properties").toPath();

	/** The shipped values, which are all valid, with a headroom valid for this heap and the changes given. */
	private static String form(String... aChanges) throws Exception
	{
		Properties p = new Properties();
		p.load(new FileReader("etc/kernel.properties"));
		// The debug flag is a checkbox, sent only when checked, so it is left out unless a test
		// adds it.
		p.remove("dorvitor.debug");
		// A tenth of the old generation's maximum in MB: a 4294967296-byte maximum gives
		// 4294967296/10/1024/1024 = 409.
		p.setProperty("se.concurrentcache.headroomMb",""+Utils.getOldGen().getUsage().getMax()/10/1024/1024);
		// Changes come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i=0;i<aChanges.length;i+=2) p.setProperty(aChanges[i],aChanges[i+1]);
		StringBuilder sb = new StringBuilder();
		// Every pair ends in &, and the kernel skips the empty pair left after the last one.
		p.forEach((k,v) -> sb.append(URLEncoder.encode((String)k,UTF_8)).append('=').append(URLEncoder.encode((String)v,UTF_8)).append('&'));
		return sb.toString();
	}

	@Test
	public void showsTheFileWithDefaults() throws Exception
	{
		Files.writeString(FILE,"dorvitor.poll=2\n");
		String page = TestKernel.get("/tools/config").body();
		// Only dorvitor.poll is in the file, so the other three fields must show their defaults.
		assertTrue(page,page.contains("<input value=\"2\" name=\"dorvitor.poll\">"));
		assertTrue(page.contains("<input value=\"500\" name=\"se.concurrentcache.costthreshold\">"));
		assertTrue(page.contains("<input value=\"500\" name=\"dorvitor.poll.internal\">"));
		assertTrue(page.contains("<input value=\"10\" name=\"dorvitor.init.stabilityThreshold\">"));
	}

	@Test
	public void savesValidFieldsInPlace() throws Exception
	{
		Files.writeString(FILE,"# kernel\ndorvitor.poll.internal=1\ndorvitor.poll=2\nhttp.proxyHost:old\n");
		String page = TestKernel.post("/tools/config",form("dorvitor.poll","30","dorvitor.poll.internal","40","http.proxyHost","a\nb\\")).body();
		assertFalse(page,page.contains("must be") || page.contains("should be"));
		String[] lines = Files.readString(FILE).split("\n");
		// Saving keeps the comment and the existing lines in their order, rewrites the
		// colon-separated line with =, and escapes the newline and backslash.
		assertEquals("# kernel",lines[0]);
		assertEquals("dorvitor.poll.internal=40",lines[1]);
		assertEquals("dorvitor.poll=30",lines[2]);
		assertEquals("http.proxyHost=a\\nb\\\\",lines[3]);
		Properties p = new Properties();
		p.load(new FileReader(FILE.toFile()));
		// Loading the saved file with Properties must give back the exact value that was posted.
		assertEquals("a\nb\\",p.getProperty("http.proxyHost"));
		// A key missing from the file is written as a new line.
		assertTrue(Files.readString(FILE).contains("\nse.concurrentcache.cull%=30\n"));
	}

	@Test
	public void invalidFieldsShowErrorsAndLeaveTheFile() throws Exception
	{
		Files.writeString(FILE,"dorvitor.poll=2\n");
		String page = TestKernel.post("/tools/config",form("dorvitor.scheduler.threadcount","","dorvitor.poll","0",
			"se.concurrentcache.maxsize","0","se.concurrentcache.headroomMb","1","se.concurrentcache.cull%","101")).body();
		// Empty and zero integers are rejected, maxsize 0 is accepted, and headroom and cull% are
		// range-checked.
		assertTrue(page,page.contains("name=\"dorvitor.scheduler.threadcount\"></td><td>dorvitor.scheduler.threadcount must be a positive integer<"));
		assertTrue(page.contains("name=\"dorvitor.poll\"></td><td>dorvitor.poll must be a positive integer<"));
		assertTrue(page.contains("name=\"se.concurrentcache.maxsize\"></td><td></td>"));
		assertTrue(page.contains("name=\"se.concurrentcache.headroomMb\"></td><td>se.concurrentcache.headroomMb should be between "));
		assertTrue(page.contains("name=\"se.concurrentcache.cull%\"></td><td>se.concurrentcache.cull% should be between 10 and 100<"));
		// One invalid field is enough to leave the file exactly as the test wrote it.
		assertEquals("dorvitor.poll=2\n",Files.readString(FILE));
	}

	@Test
	public void debugIsTheCheckboxPresence() throws Exception
	{
		Files.writeString(FILE,"dorvitor.debug=false\n");
		String page = TestKernel.post("/tools/config",form("dorvitor.debug","")).body();
		// Any value for dorvitor.debug, even an empty one, counts as checked and saves true;
		// leaving it out saves false.
		assertTrue(Files.readString(FILE).startsWith("dorvitor.debug=true\n"));
		assertTrue(page,page.contains("name=\"dorvitor.debug\" type=\"checkbox\" checked>"));
		page = TestKernel.post("/tools/config",form()).body();
		assertTrue(Files.readString(FILE).startsWith("dorvitor.debug=false\n"));
		assertTrue(page.contains("name=\"dorvitor.debug\" type=\"checkbox\">"));
	}
}
