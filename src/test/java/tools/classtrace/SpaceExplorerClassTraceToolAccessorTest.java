/*
 * Checks that the space explorer link answers 302 with a Location naming the class trace page for
 * that entityId and an empty class.
 */
package tools.classtrace;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpResponse;

import org.junit.Test;

import tools.TestKernel;

public class SpaceExplorerClassTraceToolAccessorTest
{
	@Test
	public void redirectsFromAModuleToItsClassTrace() throws Exception
	{
		HttpResponse<String> r = TestKernel.get("/tools/spaceexplorer/classtrace?entityId=abc");
		assertEquals(302,r.statusCode());
		assertEquals("/tools/classtrace?module=abc&class=",r.headers().firstValue("Location").get());
	}
}
