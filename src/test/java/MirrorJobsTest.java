import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 1 and 5 to 11 of ../shared/JOBS.md, through the window, against python3 -m http.server. */
class MirrorJobsTest extends Harness {
    static File site = new File("site").getAbsoluteFile();
    static int port;
    static String url;

    @BeforeAll
    static void serve() throws Exception {
        delete(site);
        write(site, "index.html", "<html><body>\n<a href=\"docs/page.html\">docs</a> <img src=\"img/logo.png\">\n"
                + "<a href=\"mailto:me@example.org\">mail</a>\n<a href=\"http://localhost:PORT/other.html\">other</a>\n</body></html>\n");
        write(site, "docs/page.html", "<a href=\"../index.html\">home</a><a href=\"/docs/deep.html\">deep</a>\n<img src=\"../img/logo.png\">\n");
        write(site, "docs/deep.html", "<p>too deep</p>\n");
        write(site, "img/logo.png", "not really a png");
        port = http(site);
        write(site, "index.html", read(new File(site, "index.html")).replace("PORT", "" + port));
        url = "http://127.0.0.1:" + port + "/";
    }

    @AfterAll
    static void stop() {
        stopServers();
    }

    @Test
    void mirrorsTheSiteWithRelativeLinks() throws Exception {
        start();
        newSlurper(url, 2, "Anonymous", "guest@host.example", null);
        assertEquals(url, cell(0, 1));
        waitStatus(0, "Completed", 60);

        File saved = new File("Slurper/127.0.0.1");
        String index = read(new File(saved, "index.html"));
        assertTrue(index.contains("<a href=\"docs/page.html\">"), index);
        assertTrue(index.contains("<img src=\"img/logo.png\">"), index);
        assertTrue(index.contains("<a href=\"mailto:me@example.org\">"), index);
        String page = read(new File(saved, "docs/page.html"));
        assertTrue(page.contains("<a href=\"../index.html\">home</a><a href=\"deep.html\">"), page);
        assertTrue(page.contains("<img src=\"../img/logo.png\">"), page);
        assertEquals("not really a png", read(new File(saved, "img/logo.png")));
        assertFalse(new File(saved, "docs/deep.html").exists(), "beyond the depth");
        assertFalse(new File("Slurper/localhost").exists(), "LocalHostOnly");
    }
}
