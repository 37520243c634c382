/*
 * Runs the xslt tags end to end over HTTP against two embedded servers started once for the whole
 * class: one for the example folder and one for src/test/webapp. The two Tomcat fields are static
 * and shared by every test, so tests that need both servers (such as the media test) can mix
 * requests to them. Each test fetches a page through get and checks only substrings with
 * assertHas, or whole-page equality, so the markup around the checked parts is free to change.
 */
package privaza.xml.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import weblogic.Launcher;

/**
 * The tags as the container joins them, over HTTP: the example, and the pages
 * of src/test/webapp for Java callers and errors.
 */
public class XsltTagTest {

	private static Tomcat example;
	private static Tomcat pages;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets each server take a free port; get reads the port actually bound from the
		// connector.
		example = Launcher.start("example", 0);
		pages = Launcher.start("src/test/webapp", 0);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Each server is stopped before it is destroyed.
		example.stop();
		example.destroy();
		pages.stop();
		pages.destroy();
	}

	private static String get(Tomcat tomcat, String path) throws IOException {
		URL url = new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + path);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// For a status of 400 or above, getInputStream throws, so the error stream is read
		// instead; this is how the error tests can see the message text.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		try {
			// "\A" matches only at the start of input, so next() returns the whole body as one
			// token; an empty body would throw NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	private static void assertHas(String page, String part) {
		assertTrue(part + " not in " + page, page.indexOf(part) >= 0);
	}

	@Test
	public void transformsTheNamedDocumentWithTheNamedStylesheet() throws Exception {
		String page = get(example, "/index.jsp");
		assertHas(page, "<li>Tide Tables by Ada Byrne</li>");
		// A second request must give the same page, so a repeated transform yields identical
		// output.
		assertEquals(page, get(example, "/index.jsp"));
	}

	@Test
	public void takesThePathInfoDocumentAndItsStylesheetWithoutMedia() throws Exception {
		assertHas(get(example, "/xslt/books.xml"), "<div><h1>Books</h1>");
	}

	@Test
	public void takesTheStylesheetOfTheMedia() throws Exception {
		// the pooled handler of xslt.jsp, used before without media
		assertHas(get(example, "/xslt/books.xml"), "<h1>Books</h1>");
		assertHas(get(pages, "/xslt.jsp?xml=/pi.xml&media=a%3Db"), "uri:doc;");
		assertHas(get(example, "/xslt/books.xml?media=table"), "<tr><td>Tide Tables</td><td>Ada Byrne</td></tr>");
	}

	@Test
	public void takesStylesheetsAndDocumentsFromJavaCallers() throws Exception {
		// Whitespace is stripped so that only the four results and their order are compared.
		assertEquals("given:doc;default:doc;stream:doc;uri:doc;", get(pages, "/caller.jsp").replaceAll("\\s", ""));
	}

	@Test
	public void setsStylesheetParametersFromValueAndBody() throws Exception {
		String page = get(example, "/index.jsp");
		assertHas(page, "<h1>My books</h1>");
		assertHas(page, "<p>Two books from the shelf.</p>");
	}

	@Test
	public void setsOutputParameters() throws Exception {
		assertHas(get(example, "/index.jsp"), "<div>\n");
	}

	@Test
	public void setsTransformerFactoryAttributes() throws Exception {
		assertHas(get(example, "/index.jsp"), "\n  <h1>");
	}

	@Test
	public void readsTheDtdAndTheIncludeFromTheWebApplication() throws Exception {
		assertHas(get(example, "/xslt/books.xml"), "<li>Notes from the Cellar by Marta Quell</li>");
	}

	@Test
	public void reportsDocumentAndStylesheetErrors() throws Exception {
		assertHas(get(example, "/xslt"), "Could not find appropriate xml file");
		assertHas(get(example, "/xslt/books.xml?media=print"), "Could not find appropriate xsl file");
		// The request gives both an xsl stylesheet and a media type.
		assertHas(get(pages, "/xslt.jsp?xml=/uri.xsl&xsl=/uri.xsl&media=screen"), "Can not specify both stylesheet and media type");
		assertHas(get(pages, "/xslt.jsp?xml=/css.xml"), "Invalid data: type=");
	}

	@Test
	public void reportsSetTagErrors() throws Exception {
		assertHas(get(pages, "/outside.jsp"), "Cannot set values outside of an xslt tag");
		assertHas(get(pages, "/body.jsp"), "You cannot specify a value and have a body");
	}
}
