/*
 * Pins down URLString's rules: resolving a link against its page, which schemes count as
 * followable, default ports and request URIs. It also fixes the local path and file name used when
 * saving, type checks by extension, and the relative link written into a saved page.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The URL rules every spider, client and the HTML parser rest on. */
class URLStringTest {
    static final String PAGE = "http://h:8080/a/b/index.html";

    @Test
    void linksResolveAgainstTheirPage() {
        // A root-relative link keeps the page's host and port, a plain relative one joins the
        // page's folder /a/b/, and ../ climbs one folder.
        assertEquals("http://h:8080/c.html", new URLString("/c.html", PAGE, "").returnAbsolute());
        assertEquals("http://h:8080/a/b/d/e.html", new URLString("d/e.html", PAGE, "").returnAbsolute());
        assertEquals("http://h:8080/a/x.png", new URLString("../x.png", PAGE, "").returnAbsolute());
        // The fragment is dropped and the query kept.
        assertEquals("http://other/p?q=1", new URLString("http://other/p?q=1#part", PAGE, "").returnAbsolute());
        assertEquals("http://typed.example/x/", new URLString("typed.example/x/", null, null).returnAbsolute());
    }

    @Test
    void onlyHttpAndFtpWithAHostAreFollowed() {
        // getProtocol gives 1 for http and 2 for ftp.
        assertEquals(1, new URLString("http://h/", null, null).getProtocol());
        assertEquals(2, new URLString("ftp://h/pub/", null, null).getProtocol());
        // Mail and script links, https, and an http URL without a host are all rejected.
        for (String link : new String[] {"mailto:me@h", "javascript:go()", "https://h/", "http:///nohost"})
            assertFalse(new URLString(link, PAGE, "").isValidURL(), link);
        assertTrue(new URLString("/c.html", PAGE, "").isValidURL());
    }

    @Test
    void portAndRequestURI() {
        // Without a path the URI is /; ports default to 80 for http and 21 for ftp, and the URI
        // keeps any query.
        URLString plain = new URLString("http://h", null, null);
        assertEquals(80, plain.getPort());
        assertEquals("/", plain.getURI());
        URLString ftp = new URLString("ftp://h/pub/a.txt", null, null);
        assertEquals(21, ftp.getPort());
        assertEquals("/pub/a.txt", ftp.getURI());
        URLString query = new URLString("http://h:81/s.php?id=2", null, null);
        assertEquals(81, query.getPort());
        assertEquals("/s.php?id=2", query.getURI());
    }

    @Test
    void savedUnderTheHostFolderAndKindByExtension() {
        // A folder URL is saved under host/path with index.html as its file, which counts as HTML.
        URLString folder = new URLString("http://h/docs/", null, null);
        assertEquals("h/docs/", folder.getPath());
        assertEquals("index.html", folder.getFile());
        assertTrue(folder.isHTML());
        // The file name stops at the query and the extension check ignores case, so a.PHP is PHP
        // even though the query ends in .html.
        URLString php = new URLString("http://h/docs/a.PHP?x=1.html", null, null);
        assertEquals("a.PHP", php.getFile());
        assertTrue(php.isPHP() && !php.isHTML());
        assertTrue(new URLString("http://h/x.aspx", null, null).isASP());
        assertTrue(new URLString("http://h/x.jsp", null, null).isJSP());
        assertTrue(new URLString("http://h/x.htm", null, null).isHTML());
        assertFalse(new URLString("http://h/x.png", null, null).isHTML());
    }

    @Test
    void relativePathFromTheSavedPage() {
        String root = "http://h/a/index.html";
        // From the saved page in folder a, a root-relative link climbs one level, and the root /
        // maps to the host's index.html.
        assertEquals("../b/c.html", new URLString("/b/c.html", root, "").returnRelative());
        assertEquals("d.html", new URLString("d.html", root, "").returnRelative());
        assertEquals("../index.html", new URLString("/", root, "").returnRelative());
        // A link to host g climbs two levels, out of a and out of h, into the g folder.
        assertEquals("../../g/x.html", new URLString("http://g/x.html", root, "").returnRelative());
        // The third argument is put in front of the relative path as given.
        assertEquals("mirror/../b/c.html", new URLString("/b/c.html", root, "mirror/").returnRelative());
    }
}
