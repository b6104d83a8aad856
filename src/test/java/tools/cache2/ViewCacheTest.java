/*
 * Checks the cache2 page against the representation cache filled by earlier requests: listing with
 * match, max and sortby, clearing, viewing one entry by the String hash of its identifier, the
 * error for an unknown hash, and the collision listing. The cache is one instance for the whole
 * JVM, so fillCache runs before each test to put back entries that another test may have cleared,
 * and entries added by other tests may also be present.
 */
package tools.cache2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ten60.dorvitor.cache.se.representation2.ConcurrentCache;

import java.net.http.HttpResponse;

import org.dorvitor.layer0.nkf.impl.NKFResponseImpl;
import org.junit.Before;
import org.junit.Test;

import tools.TestKernel;

public class ViewCacheTest
{
	/** Opening the class trace pages caches their stylesheet and the module list. */
	@Before
	public void fillCache() throws Exception
	{
		TestKernel.get("/tools/classtrace?module=x&class=");
		TestKernel.get("/tools/classtrace");
	}

	@Test
	public void listsMatchingItemsSortedAndCut() throws Exception
	{
		String page = TestKernel.get("/tools/cache2?match=moduleList&max=1&sortby=idRev").body();
		// match keeps both moduleList identifiers and drops the stylesheet, and max=1 shows only
		// the first after sorting, so idRev shows active:moduleListDoc and id shows
		// active:moduleList.
		assertTrue(page,page.contains("2 of"));
		assertTrue(page.contains(">active:moduleListDoc</a>"));
		assertFalse(page.contains(">active:moduleList</a>"));
		assertFalse(page.contains("styleTrace.xsl"));
		page = TestKernel.get("/tools/cache2?match=moduleList&max=1&sortby=id").body();
		assertTrue(page.contains(">active:moduleList</a>"));
		assertFalse(page.contains(">active:moduleListDoc</a>"));
	}

	@Test
	public void clearEmptiesTheList() throws Exception
	{
		// The list must come out empty with no view links, so clearing has to take effect before
		// the page builds its list.
		String page = TestKernel.get("/tools/cache2?action2=clear&match=&max=20&sortby=id").body();
		assertTrue(page,page.contains("0 of 0 items"));
		assertFalse(page.contains("?view="));
	}

	@Test
	public void viewsOneItemByHash() throws Exception
	{
		// view takes the decimal String.hashCode of the identifier, the value
		// ConcurrentCache.getByHash compares. The stylesheet comes back as its own XML bytes, the
		// HDS module document as XML text, and the moduleList representation, which has no
		// conversion to bytes, as its toString.
		String xsl = TestKernel.get("/tools/cache2?view="+"res:/tools/classtrace/styleTrace.xsl".hashCode()).body();
		assertTrue(xsl.startsWith("<?xml") && xsl.contains("<xsl:stylesheet"));
		String doc = TestKernel.get("/tools/cache2?view="+"active:moduleListDoc".hashCode()).body();
		assertTrue(doc,doc.contains("<identifier>tools:backend-tools</identifier>"));
		String modules = TestKernel.get("/tools/cache2?view="+"active:moduleList".hashCode()).body();
		assertTrue(modules,modules.startsWith("Transreption not possible; toString()="));
	}

	@Test
	public void unknownHashIsNotFound() throws Exception
	{
		// No cached identifier has this hash, and the failure reaches the kernel's handler as an
		// exception, which answers 500 with the error text.
		HttpResponse<String> r = TestKernel.get("/tools/cache2?view=12345");
		assertEquals(500,r.statusCode());
		assertTrue(r.body().contains("resource not found"));
	}

	@Test
	public void showsIdentifiersThatShareAHash() throws Exception
	{
		// "Aa" and "BB" share the String hash 2112 (65*31+97 and 66*31+66), so the list page must
		// offer the collisions link and the collisions page must group both under that hash.
		ConcurrentCache.getInstance().put("Aa",new NKFResponseImpl("a"),1);
		ConcurrentCache.getInstance().put("BB",new NKFResponseImpl("b"),1);
		assertTrue(TestKernel.get("/tools/cache2").body().contains("?action2=collisions"));
		String page = TestKernel.get("/tools/cache2?action2=collisions").body();
		assertTrue(page,page.contains("hash 2112: Aa BB"));
	}
}
