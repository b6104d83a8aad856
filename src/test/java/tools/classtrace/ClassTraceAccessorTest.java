/*
 * Drives the class trace page for the one deployed module. module() reads that module's value from
 * the option list on the bare page, and the tests then trace a class of this module, a JDK class
 * and a missing name, checking the classloader, loadsFrom and url rows.
 */
package tools.classtrace;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import tools.TestKernel;

public class ClassTraceAccessorTest
{
	private static String module() throws Exception
	{
		String page = TestKernel.get("/tools/classtrace").body();
		// The captured value is what the form sends as module, so the tests pass it back
		// unchanged.
		Matcher m = Pattern.compile("<option value=\"(\\w+)\">tools:backend-tools").matcher(page);
		assertTrue(page,m.find());
		return m.group(1);
	}

	@Test
	public void tracesClassesInTheToolsModule() throws Exception
	{
		String trace = "/tools/classtrace?module="+module()+"&class=";
		String page = TestKernel.get(trace+"tools.cache2.ViewCache").body();
		assertTrue(page,page.contains("<td>classloader</td><td>org.dorvitor.layer0.util.SpaceClassLoader@"));
		Matcher from = Pattern.compile("<td>loadsFrom</td><td>(.*)</td>").matcher(page);
		assertTrue(from.find());
		// The url row must be the loadsFrom location followed by the class file's path.
		assertTrue(page.contains("<td>url</td><td>"+from.group(1)+"tools/cache2/ViewCache.class</td>"));
		page = TestKernel.get(trace+"java.lang.String").body();
		assertTrue(page,page.contains("<td>classloader</td><td>bootstrap class loader [JDK/JRE]</td>"));
		assertTrue(page.contains("<td>url</td><td>jrt:/java.base/java/lang/String.class</td>"));
		page = TestKernel.get(trace+"no.such.Name").body();
		assertTrue(page,page.contains("<td>classloaderError</td><td>java.lang.ClassNotFoundException: no.such.Name</td>"));
		// A name that fails to load shows its exception in classloaderError and leaves out the url
		// row.
		assertFalse(page.contains("<td>url</td>"));
	}

	@Test
	public void redirectTargetSelectsTheModule() throws Exception
	{
		String module = module();
		// An empty class still selects the module in the list and leaves the classloader cell
		// empty.
		String page = TestKernel.get("/tools/classtrace?module="+module+"&class=").body();
		assertTrue(page,page.contains("<option value=\""+module+"\" selected>"));
		assertTrue(page.contains("<td>classloader</td><td></td>"));
	}
}
