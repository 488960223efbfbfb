/*
 * Exercises the Settings and Help menus through the window. Each test changes one setting in the
 * Change Parser Setting dialog, then reads user.set or parser.txt back as properties. For settings
 * that steer downloading, it also mirrors a small static site and checks which files were saved. A
 * fresh window opens before each test, and the class's one server is stopped after them all.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Properties;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 12 to 18 of ../shared/JOBS.md: the Settings and Help menus, and what reads their values. */
class SettingsJobsTest extends Harness {
    static File site = new File("settingsite").getAbsoluteFile();
    static String url;

    @BeforeAll
    static void serve() throws Exception {
        // lazy.gif is named only in a data-img attribute, so it is fetched only once that
        // attribute is configured.
        write(site, "index.html", "<a href=\"docs/page.html\">docs</a>\n<img src=\"logo.png\">\n<div data-img=\"lazy.gif\"></div>\n");
        write(site, "docs/page.html", "<p>page</p>\n");
        write(site, "logo.png", "png");
        write(site, "lazy.gif", "gif");
        url = "http://127.0.0.1:" + http(site) + "/";
    }

    @AfterAll
    static void stop() {
        stopServers();
    }

    @BeforeEach
    void open() throws Exception {
        start();
    }

    /** Opens Settings > item, past its warning if it has one, types the values and OKs. */
    static void set(String item, boolean warning, String... values) throws Exception {
        menu("Settings", item);
        if (warning) click(dialog("Warning!"), "OK");
        Dialog d = dialog("Change Parser Setting...");
        List<JTextField> fields = edt(() -> all(d, JTextField.class));
        // The values must match the dialog's text fields one for one and in order, or the test
        // fails before typing.
        assertEquals(values.length, fields.size());
        edt(() -> {
            for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
            return null;
        });
        click(d, "OK");
        waitClosed(d);
    }

    /**
     * Loads a file from the working directory as Java properties; try-with-resources closes the
     * stream.
     */
    static Properties file(String name) throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(name)) { p.load(in); }
        return p;
    }

    /**
     * Mirrors the site at depth 1 and waits for row 0 to complete.
     */
    static void mirror() throws Exception {
        newSlurper(url, 1, "Anonymous", "guest@host.example", null);
        waitStatus(0, "Completed", 60);
    }

    static File saved(String name) {
        return new File("Slurper/127.0.0.1/" + name);
    }

    @Test
    void slurperSettings() throws Exception {
        set("Slurper", true, "5", "no");
        Properties user = file("user.set");
        assertEquals("5", user.getProperty("MaxSpiderPerSite"));
        assertEquals("no", user.getProperty("LocalHostOnly"));
        // Timeout keeps its 30000, showing that only the dialog's keys are rewritten.
        assertEquals("30000", user.getProperty("Timeout"), "the other keys stay");
    }

    @Test
    void attributesAreReadByTheParser() throws Exception {
        set("Attributes", true, "data-img");
        assertEquals("data-img", file("parser.txt").getProperty("HTML_Attributes"));
        mirror();
        // With data-img configured, the image named in that attribute is saved.
        assertEquals("gif", read(saved("lazy.gif")));
    }

    @Test
    void timingSettingsWithTheirDefaults() throws Exception {
        set("Timing", false, "5000", "");
        Properties user = file("user.set");
        assertEquals("5000", user.getProperty("Timeout"));
        // A blank Retry field is stored as 20.
        assertEquals("20", user.getProperty("Retry"), "an empty field falls back to the default");
        assertEquals("login", user.getProperty("formAction"), "the other keys stay");
        mirror();
        assertTrue(saved("logo.png").exists());
    }

    @Test
    void excludedExtensionsAreNotDownloaded() throws Exception {
        set("Extension", false, "png");
        assertEquals("png", file("user.set").getProperty("Extension"));
        mirror();
        assertTrue(saved("index.html").exists());
        // The png is excluded by its extension, so only the page is saved.
        assertFalse(saved("logo.png").exists());
    }

    @Test
    void formLinks() throws Exception {
        set("Form Links", false, "signin, enter");
        assertEquals("signin, enter", file("user.set").getProperty("formAction"));
    }

    @Test
    void longerPathsAreNotFollowed() throws Exception {
        set("Path Length", false, "10");
        assertEquals("10", file("user.set").getProperty("pathLength"));
        // With the limit at 10, the longer docs/page.html path is not followed, yet the link stays
        // in the saved page as written, while logo.png is still saved.
        newSlurper(url, 2, "Anonymous", "guest@host.example", null);
        waitStatus(0, "Completed", 60);
        assertFalse(saved("docs/page.html").exists());
        assertTrue(read(saved("index.html")).contains("<a href=\"docs/page.html\">"));
        assertTrue(saved("logo.png").exists());
    }

    @Test
    void about() throws Exception {
        menu("Help", "About");
        Dialog d = dialog("About Slurper");
        click(d, "OK");
        waitClosed(d);
    }
}
