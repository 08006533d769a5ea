/*
 * Tests DataSource against a loopback HTTP server that is rebuilt for each test. The server serves
 * bodies from the docs map by request path, answers 404 with no body for unknown paths, and counts
 * every request in hits. Tests that need the network put documents into docs and then compare hits
 * before and after DataSource calls, which shows whether a call went to the server or was answered
 * from a cache. The edition helper builds the title, day and edition trees used by the purchase,
 * download-record and pruning tests.
 */
package cz.galrirex.inewshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.zalrevex.inews.util.MeteredPaywallUtil.MeteredPaywallRight.RightType;

import inews.model.AppConfig;
import inews.model.PDFTitle;
import inews.model.PDFTitle.PublicationDate;
import inews.model.PDFTitle.PublicationDate.PDFEdition;
import inews.model.QueryData;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of DataSource with branches: cache tiers, URL resolution, the article parse, purchases, downloads, pruning. */
@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

	private HttpServer server;
	/**
	 * Counts 404 answers too, so a fetch of a missing path still shows as a network call.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	private final Map<String, String> docs = new HashMap<>();
	private DataSource ds;
	private String base;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; base reads it back after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			String doc = docs.get(exchange.getRequestURI().getPath());
			byte[] body = doc == null ? new byte[0] : doc.getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer there is no body, so an unknown path gets an empty
			// 404; writing the zero-length array then adds nothing.
			exchange.sendResponseHeaders(doc == null ? 404 : 200, doc == null ? -1 : body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		ds = new DataSource(RuntimeEnvironment.getApplication());
		// A fresh AppConfig points baseURL at the local server so rooted paths such as "/q"
		// resolve to it; article URLs are built from ecmsChannelContent.
		ds.config = new AppConfig();
		ds.config.baseURL = base;
		ds.config.ecmsChannelContent = "/article/";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void cacheTiers() {
		docs.put("/q", "<articles/>");
		assertNotNull(ds.retrieveXmlDocument("/q", 1));
		assertNotNull(ds.retrieveXmlDocument("/q", 1));
		assertEquals("tier 1 serves its fresh copy", 1, hits.get());
		assertNotNull(ds.retrieveXmlDocument("/q", 0));
		assertEquals("tier 0 always asks", 2, hits.get());
		// With the server gone, tier 0's fetch fails, so the non-null result must be the copy
		// stored by the earlier calls; "/never" was never stored, so it yields null.
		server.stop(0);
		assertNotNull("the stored copy stands in offline", ds.retrieveXmlDocument("/q", 0));
		assertNull(ds.retrieveXmlDocument("/never", 0));
	}

	@Test
	public void rootedUrlsResolveAgainstTheBaseUrl() {
		docs.put("/q", "<articles/>");
		assertNotNull(ds.retrieveXmlDocument("/q", 3));
		assertNotNull(ds.retrieveXmlDocument(base + "/q", 3));
		assertEquals("\"/q\" and base + \"/q\" are one cached document", 1, hits.get());
		// Clearing by the rooted form also drops the entry reached by the full URL, so the next
		// fetch hits the server again and hits becomes 2.
		ds.clearCache("/q");
		assertNotNull(ds.retrieveXmlDocument(base + "/q", 3));
		assertEquals(2, hits.get());
	}

	@Test
	public void articleParse() {
		docs.put("/article/a1", "<articles><article id='a1' category='sport/lokal' right='free'>"
				+ "<title>Derby &lt;b&gt;heute&lt;/b&gt;</title><summary>Text</summary><subtitle>Foto</subtitle>"
				+ "<publdate>2024-05-02T05:30:00.000+0200</publdate><image>" + base + "/m/1.jpg</image>"
				+ "<Media type='image' url='" + base + "/m/2.jpg'><Subtitle>Zwei</Subtitle></Media>"
				+ "<Media type='link' url='/relative'/></article></articles>");
		QueryData qd = ds.getStoryData("/article/a1", true);
		assertEquals("a1", qd.getArticleID());
		assertEquals(base + "/article/a1", qd.storyURL);
		// The escaped b tags in the title are stripped out of titleTrimmed.
		assertEquals("Derby heute", qd.titleTrimmed);
		assertEquals("Text", qd.html);
		assertEquals(RightType.free, qd.rightType);
		assertEquals("sport/lokal", qd.storyCategory);
		// 05:30 at +0200 is 03:30 UTC on 2024-05-02, which is 1714608000 s for midnight plus 12600
		// s, giving 1714620600000 ms.
		assertEquals(1714620600000L, qd.publicationDate.getTime());
		assertEquals("Zwei", qd.medias.get(0).subtitle);
		// Before processMedia the first Media element's subtitle is already parsed; afterwards
		// exactly one media entry is left.
		qd.processMedia();
		assertEquals(1, qd.medias.size());

		docs.put("/list", "<articles><article id='x'><title>T</title><right>bogus</right></article></articles>");
		QueryData row = ds.parseSearchedQueryData(ds.retrieveXmlDocument("/list")).get(0);
		// An unrecognised right value such as "bogus" falls back to metered and is not free of
		// charge.
		assertEquals(RightType.metered, row.rightType);
		assertFalse(row.freeOfCharge);
		// Parsing a list also caches each row by its article id.
		assertEquals(row, ds.getCachedQueryData("x"));
	}

	/**
	 * Builds a new title holding one day with one edition; the edition id is the day, an
	 * underscore and the name, e.g. "2024-05-02_ED1", and getOwner leads to the day and then to
	 * the title.
	 */
	private PDFEdition edition(String title, String day, String name) throws Exception {
		PDFTitle t = new PDFTitle();
		t.id = t.name = title;
		PublicationDate pd = t.new PublicationDate();
		pd.id = pd.name = day;
		pd.date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(day);
		t.publDates.add(pd);
		PDFEdition ed = pd.new PDFEdition();
		ed.id = day + "_" + name;
		ed.name = name;
		pd.editions.add(ed);
		return ed;
	}

	@Test
	public void paidOnlyByOwnRecords() throws Exception {
		PDFEdition ed1 = edition("DEMO", "2024-05-02", "ED1");
		PDFEdition ed1Later = edition("DEMO", "2024-05-03", "ED1");
		PDFEdition ed2 = edition("DEMO", "2024-05-02", "ED2");
		assertFalse(ds.isEditionPaid(ed1));
		// The purchase is recorded by edition name and day, so it matches ed1 but not ED1 on the
		// next day.
		ds.markEditionAsPurchased("ED1", "2024-05-02");
		assertTrue(ds.isEditionPaid(ed1));
		assertFalse("a bought day pays for that day only", ds.isEditionPaid(ed1Later));

		ds.config.check_URL = "/purchase/check";
		docs.put("/purchase/check", "<purchases><abo name='Digitalabo' edition='ED2'/></purchases>");
		// initPurchases fetches check_URL from the local server; the abo element naming ED2 makes
		// the user a subscriber and ed2 paid.
		ds.initPurchases(RuntimeEnvironment.getApplication(), "dev-1");
		assertTrue(ds.isAbonent());
		assertTrue("a subscription pays for its edition", ds.isEditionPaid(ed2));
		assertFalse(ds.isEditionPaid(ed1Later));
		docs.put("/purchase/check", "<purchases/>");
		// After reloading with the empty answer, the earlier subscription no longer pays for ed2.
		ds.initPurchases(RuntimeEnvironment.getApplication(), "dev-1", true);
		assertFalse(ds.isEditionPaid(ed2));
	}

	@Test
	public void downloadedStateBookkeeping() throws Exception {
		PDFEdition ed = edition("DEMO", "2024-05-02", "ED1");
		// The second argument is a download state; getDownloadedPDFEditions lists only editions in
		// that state, and setting state 1 moves ed out of state 2's list.
		ds.setEditionAsDownloaded(ed, 2);
		assertEquals(1, ds.getDownloadedPDFEditions(2).size());
		assertEquals(0, ds.getDownloadedPDFEditions(1).size());
		ds.setEditionAsDownloaded(ed, 1);
		assertEquals(0, ds.getDownloadedPDFEditions(2).size());

		// A new DataSource reads the stored records; -1 lists every state, and each edition comes
		// back with its day and title owners rebuilt.
		PDFEdition fromRecords = new DataSource(RuntimeEnvironment.getApplication()).getDownloadedPDFEditions(-1).get(0);
		assertEquals(ed.id, fromRecords.id);
		assertEquals("2024-05-02", fromRecords.getOwner().name);
		assertEquals("DEMO", fromRecords.getOwner().getOwner().name);

		ds.removeEditionFromDownloaded(ed.id, ed.name, "2024-05-02");
		assertEquals(0, ds.getDownloadedPDFEditions(-1).size());
	}

	@Test
	public void pruningKeepsRecentAndDownloadedEditions() throws Exception {
		PDFEdition oldEd = edition("DEMO", "2024-01-01", "ED1");
		PDFEdition oldKept = oldEd.getOwner().new PDFEdition();
		oldKept.id = "2024-01-01_ED2";
		oldKept.name = "ED2";
		oldEd.getOwner().editions.add(oldKept);
		PDFEdition newEd = edition("DEMO", "2024-05-02", "ED1");
		ds.savePDFInfoTree(oldEd.getOwner());
		ds.savePDFInfoTree(newEd.getOwner());
		ds.setEditionAsDownloaded(oldKept, 1);

		// With a cutoff of 2024-03-01, the 2024-01-01 day is old: its ED1 is pruned and its ED2
		// stays because it is downloaded, while 2024-05-02 is untouched.
		ds.cleanPDFTreeFromOldData(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("2024-03-01").getTime());

		PDFTitle t = new PDFTitle();
		t.id = "DEMO";
		ArrayList<PublicationDate> days = new ArrayList<>();
		for (String d : new String[]{"2024-01-01", "2024-05-02"}) {
			PublicationDate pd = t.new PublicationDate();
			pd.id = d;
			days.add(pd);
		}
		// Fills each given day's editions from the stored tree by title and day ids.
		ds.loadPDFInfo(t, days);
		assertEquals(1, days.get(0).editions.size());
		assertEquals("the downloaded old edition stays", "ED2", days.get(0).editions.get(0).name);
		assertEquals(1, days.get(1).editions.size());
	}
}
