import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 1 and 5 to 11 of ../shared/JOBS.md, through the window, against python3 -m http.server. */
class MirrorJobsTest extends Harness {
    /**
     * Root of the served site, made absolute at class load; serve() deletes and rewrites it before
     * the server starts.
     */
    static File site = new File("site").getAbsoluteFile();
    static int port;
    static String url;

    @BeforeAll
    static void serve() throws Exception {
        // Removes any site left from an earlier run, so only the files written below are served.
        delete(site);
        write(site, "index.html", "<html><body>\n<a href=\"docs/page.html\">docs</a> <img src=\"img/logo.png\">\n"
                + "<a href=\"mailto:me@example.org\">mail</a>\n<a href=\"http://localhost:PORT/other.html\">other</a>\n</body></html>\n");
        // This page holds a parent-relative link, a root-relative link to a third page and a
        // parent-relative image, so the mirror test can check how each kind is rewritten when
        // saved.
        write(site, "docs/page.html", "<a href=\"../index.html\">home</a><a href=\"/docs/deep.html\">deep</a>\n<img src=\"../img/logo.png\">\n");
        // Two links away from the home page, so a depth-2 mirror must leave it out.
        write(site, "docs/deep.html", "<p>too deep</p>\n");
        write(site, "img/logo.png", "not really a png");
        // The port is known only once the server runs, so the home page is written with a
        // placeholder and patched on the next line.
        port = http(site);
        write(site, "index.html", read(new File(site, "index.html")).replace("PORT", "" + port));
        // Base URL with a trailing slash, so tests append paths directly.
        url = "http://127.0.0.1:" + port + "/";
        // Forty pages plus an index linking them all make 41 files, enough work for the
        // stop-and-resume test to interrupt part way.
        StringBuilder big = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            big.append("<a href=\"p" + i + ".html\">" + i + "</a>\n");
            write(site, "big/p" + i + ".html", "<p>page " + i + "</p>\n");
        }
        write(site, "big/index.html", big.toString());
    }

    /**
     * File.list returns null while the folder does not exist yet, which counts as 0, so waits can
     * poll before anything is saved.
     */
    static int saved(String folder) {
        String[] files = new File("Slurper/127.0.0.1/" + folder).list();
        return files == null ? 0 : files.length;
    }

    @AfterAll
    static void stop() {
        stopServers();
    }

    @Test
    void mirrorsTheSiteWithRelativeLinks() throws Exception {
        start();
        // The check below expects the URL column to hold the full url again, with its scheme
        // restored.
        newSlurper(url.substring("http://".length()), 2, "Anonymous", "guest@host.example", null); // typed without http://
        assertEquals(url, cell(0, 1));
        waitStatus(0, "Completed", 60);

        File saved = new File("Slurper/127.0.0.1");
        String index = read(new File(saved, "index.html"));
        // Links inside the site are already relative, so the saved home page keeps them as
        // written, and the mailto link is left alone.
        assertTrue(index.contains("<a href=\"docs/page.html\">"), index);
        assertTrue(index.contains("<img src=\"img/logo.png\">"), index);
        assertTrue(index.contains("<a href=\"mailto:me@example.org\">"), index);
        String page = read(new File(saved, "docs/page.html"));
        // The root-relative /docs/deep.html is rewritten relative to the saved page as deep.html,
        // even though that page itself is not fetched.
        assertTrue(page.contains("<a href=\"../index.html\">home</a><a href=\"deep.html\">"), page);
        assertTrue(page.contains("<img src=\"../img/logo.png\">"), page);
        assertEquals("not really a png", read(new File(saved, "img/logo.png")));
        // deep.html lies beyond depth 2, and the absolute localhost link is not followed, so no
        // localhost folder may appear.
        assertFalse(new File(saved, "docs/deep.html").exists(), "beyond the depth");
        assertFalse(new File("Slurper/localhost").exists(), "LocalHostOnly");
    }

    @Test
    void editOpensFilledInAndRestartsTheRow() throws Exception {
        start();
        // With depth 0 only the start page is saved, which the next assert checks before the row
        // is edited.
        newSlurper(url, 0, "alice", "secret", null);
        waitStatus(0, "Completed", 60);
        assertFalse(new File("Slurper/127.0.0.1/docs/page.html").exists());

        select(0);
        toolbar("Edit");
        // Edit reuses the Add dialog, whose text fields hold, in order, the URL, the save folder,
        // the user and the password.
        java.awt.Dialog d = dialog("Add New Slurper...");
        java.util.List<javax.swing.JTextField> fields = edt(() -> all(d, javax.swing.JTextField.class));
        assertEquals(url, fields.get(0).getText());
        assertEquals(new File("Slurper").getAbsolutePath(), fields.get(1).getText());
        assertEquals("alice", fields.get(2).getText());
        assertEquals("secret", fields.get(3).getText());
        // Field changes run on the event thread; choosing index 2 of the first combo box is
        // expected to show up as 2 in the table's column 2.
        edt(() -> {
            all(d, javax.swing.JComboBox.class).get(0).setSelectedIndex(2);
            fields.get(3).setText(""); // an empty password is a login too
            return null;
        });
        click(d, "OK");
        waitClosed(d);
        // The edit replaces the row in place: column 2 now reads 2 and there is still no row 1.
        assertEquals("2", cell(0, 2));
        assertNull(cell(1, 1), "no second row");
        // The deeper fetch shows as docs/page.html appearing; only then is the Completed status
        // awaited.
        waitFor(() -> new File("Slurper/127.0.0.1/docs/page.html").exists(), 60);
        waitStatus(0, "Completed", 60);

        toolbar("Edit");
        java.awt.Dialog again = dialog("Add New Slurper...");
        // Reopening Edit must show the empty password just saved, not the earlier one.
        assertEquals("", edt(() -> all(again, javax.swing.JTextField.class).get(3).getText()), "the newest login");
        click(again, "CANCEL");
    }

    @Test
    void stopThenResumeFinishesTheSite() throws Exception {
        start();
        // Lowers MaxSpiderPerSite in user.set from 30 to 1, so the 41 big pages download slowly
        // enough to be stopped part way; the replace works only if the file holds exactly
        // MaxSpiderPerSite=30.
        write(new File("."), "user.set", read(new File("user.set")).replace("MaxSpiderPerSite=30", "MaxSpiderPerSite=1"));
        newSlurper(url + "big/index.html", 2, "Anonymous", "guest@host.example", null);
        // Waits for at least 4 saved files, so Stop lands in a download already under way.
        waitFor(() -> saved("big") >= 4, 60);
        select(0);
        menu("File", "Stop");
        waitStatus(0, "Not Complete", 10);
        // After the status changes, a 2 s pause lets running transfers end; the count is then read
        // twice, 1 s apart, and must not grow.
        Thread.sleep(2000);
        int stopped = saved("big");
        Thread.sleep(1000);
        assertEquals(stopped, saved("big"), "the spiders stopped");
        // Fewer than 41 files means the stop came before the index and all 40 pages were saved.
        assertTrue(stopped < 41, "stopped part way: " + stopped);

        toolbar("Resume");
        waitStatus(0, "Completed", 90);
        // Resume must finish the rest: 40 pages plus big/index.html give exactly 41 files.
        assertEquals(41, saved("big"));
    }

    @Test
    void deleteRemovesTheSelectedRowsAndClosesTheGap() throws Exception {
        start();
        newSlurper(url, 0, "Anonymous", "guest@host.example", null);
        // The second row is scheduled a day ahead, so it stays Waiting while the first and third
        // run now.
        java.util.Calendar later = java.util.Calendar.getInstance();
        later.add(java.util.Calendar.DAY_OF_MONTH, 1);
        newSlurper(url + "docs/page.html", 0, "Anonymous", "guest@host.example", later);
        newSlurper(url + "big/p1.html", 0, "Anonymous", "guest@host.example", null);
        waitStatus(2, "Completed", 60);
        assertEquals("Waiting", cell(1, 0));

        // Rows 0 and 1 are selected together; once the warning is confirmed, the third row must
        // move up to row 0, leaving no row 1.
        select(0, 1);
        toolbar("Delete");
        java.awt.Dialog warning = dialog("Deleting Entry");
        click(warning, "OK");
        // cell may throw while rows are being removed, so an exception counts as not yet done.
        waitFor(() -> { try { return cell(1, 1) == null; } catch (Exception e) { return false; } }, 10);
        assertEquals(url + "big/p1.html", cell(0, 1));
        assertEquals("Completed", cell(0, 0));
    }

    @Test
    void redownloadFetchesTheRowAgain() throws Exception {
        start();
        newSlurper(url, 2, "Anonymous", "guest@host.example", null);
        waitStatus(0, "Completed", 60);
        // Damages two saved files, cutting the page short and giving the image stale content, so
        // Redownload must overwrite both rather than keep the existing copies.
        File page = write(new File("Slurper/127.0.0.1/docs"), "page.html", "<a href=\"../ind"); // cut short
        File logo = write(new File("Slurper/127.0.0.1/img"), "logo.png", "not really a png, and stale");
        // The replace deletes the empty Extension entry, so the redownload runs with that key
        // absent from user.set.
        write(new File("."), "user.set", read(new File("user.set")).replace("Extension=\n", "")); // unset

        select(0);
        toolbar("Redownload");
        // read may fail while the file is being rewritten, so an exception counts as not yet
        // fetched again.
        waitFor(() -> { try { return read(logo).equals("not really a png"); } catch (Exception e) { return false; } }, 60);
        waitStatus(0, "Completed", 60);
        // The fetched page again has its root-relative link rewritten as deep.html.
        assertTrue(read(page).contains("<a href=\"../index.html\">home</a><a href=\"deep.html\">"), read(page));
    }

    @Test
    void statusTreeGroupsTheRows() throws Exception {
        start();
        newSlurper(url, 0, "Anonymous", "guest@host.example", null);
        waitStatus(0, "Completed", 60);
        // missing.html is not on the server, so the row ends in Error with that URL listed in
        // column 4.
        newSlurper(url + "missing.html", 0, "Anonymous", "guest@host.example", null);
        waitStatus(1, "Error", 60);
        assertEquals(url + "missing.html", cell(1, 4), "the failed links");

        // The tree is the view inside the scroll pane on the first tab of the window's first
        // tabbed pane; it is looked up and read on the event thread.
        javax.swing.JTree tree = edt(() -> {
            javax.swing.JTabbedPane tabs = all(gui.getContentPane(), javax.swing.JTabbedPane.class).get(0);
            return (javax.swing.JTree) ((javax.swing.JScrollPane) tabs.getComponentAt(0)).getViewport().getView();
        });
        // Flattens the tree into one line per group: the group's text and a colon, then each child
        // after a space, so an empty group reads as, for example, "Not Complete:".
        String shown = edt(() -> {
            StringBuilder text = new StringBuilder();
            javax.swing.tree.TreeModel m = tree.getModel();
            for (int i = 0; i < m.getChildCount(m.getRoot()); i++) {
                Object group = m.getChild(m.getRoot(), i);
                text.append(group).append(':');
                for (int j = 0; j < m.getChildCount(group); j++) text.append(' ').append(m.getChild(group, j));
                text.append('\n');
            }
            return text.toString();
        });
        // A completed entry shows its URL followed by its save folder in parentheses.
        assertTrue(shown.contains("Completed: " + url + "(" + new File("Slurper").getAbsolutePath() + ")\n"), shown);
        assertTrue(shown.contains("Error in these downloads: " + url + "missing.html\n"), shown);
        assertTrue(shown.contains("Not Complete:\n"), shown);
    }

    @Test
    void scheduledRowWaitsThenDownloadsAndADuplicateIsRefused() throws Exception {
        start();
        java.util.Calendar at = java.util.Calendar.getInstance();
        // Past second 50 the test waits 10 s, so the time one minute ahead is taken early in a
        // minute.
        if (at.get(java.util.Calendar.SECOND) > 50) Thread.sleep(10000); // the next minute stays ahead
        at = java.util.Calendar.getInstance();
        at.add(java.util.Calendar.MINUTE, 1);
        // Scheduled a minute ahead, the row starts as Waiting and nothing is saved yet.
        newSlurper(url, 0, "Anonymous", "guest@host.example", at);
        assertEquals("Waiting", cell(0, 0));
        assertFalse(new File("Slurper/127.0.0.1/index.html").exists());

        // Adding the same URL again brings up the Invalid Slurper Entry warning; once it is
        // dismissed the Add dialog closes and no row is added.
        menu("File", "New Slurper");
        java.awt.Dialog d = dialog("Add New Slurper...");
        edt(() -> { all(d, javax.swing.JTextField.class).get(0).setText(url); return null; });
        click(d, "OK");
        click(dialog("Invalid Slurper Entry"), "OK");
        waitClosed(d);
        assertNull(cell(1, 1), "no second row");

        String other = url.replace("127.0.0.1", "localhost") + "docs/page.html"; // a tracker of its own
        // The second row gets the same start time but is stopped while it is still Waiting.
        newSlurper(other, 0, "Anonymous", "guest@host.example", at);
        select(1);
        menu("File", "Stop");
        waitStatus(1, "Not Complete", 10);

        waitStatus(0, "Completed", 90);
        assertTrue(new File("Slurper/127.0.0.1/index.html").exists());
        // A short pause after the first row completes at the shared start time gives the stopped
        // row time to show any wrong restart before its status is read.
        Thread.sleep(500);
        assertEquals("Not Complete", cell(1, 0), "the stopped row stays stopped at its time");
        // Resume acts on row 1, which is still the selected row.
        toolbar("Resume");
        waitStatus(1, "Completed", 60);
        assertTrue(new File("Slurper/localhost/docs/page.html").exists());
    }

    @Test
    void redirectsHeadersWithoutLengthAndLinksThatFail() throws Exception {
        // PHP's built-in server with a router script sends answers the static server cannot: a 302
        // to another port, a long header with no Content-Length, and links to a port where nothing
        // listens.
        File root = new File("phpsite").getAbsoluteFile();
        delete(root);
        // A second static server serves only the moved folder; write returns the written file, and
        // its parent is that folder.
        int moved = http(new File(write(root, "moved/new.html", "<p>moved here</p>\n").getParent()));
        int dead = freePort(); // nothing listens there
        write(root, "router.php", "<?php $p = parse_url($_SERVER['REQUEST_URI'], PHP_URL_PATH);\n"
                + "if ($p == '/old.html') header('Location: http://127.0.0.1:" + moved + "/new.html', true, 302);\n"
                + "elseif ($p == '/nolength.html') { header('X-Pad: ' . str_repeat('x', 1500)); echo '<a href=\"linked.txt\">l</a>'; }\n"
                + "elseif ($p == '/linked.txt') echo 'linked';\n"
                + "elseif ($p == '/dead.html') echo '<a href=\"http://127.0.0.1:" + dead + "/gone.txt\">g</a> <a href=\"http://127.0.0.1:" + dead + "/members\">m</a>';\n"
                + "else http_response_code(404);\n");
        // The PHP server runs on a free port of its own.
        int port = freePort();
        server(port, "php", "-S", "127.0.0.1:" + port, new File(root, "router.php").getPath());
        String php = "http://127.0.0.1:" + port + "/";

        start();
        newSlurper(php + "old.html", 0, "Anonymous", "guest@host.example", null); // moved to another port
        waitStatus(0, "Completed", 60);
        // The redirected body is saved under the requested name old.html, not new.html.
        assertEquals("<p>moved here</p>\n", read(new File("Slurper/127.0.0.1/old.html")));

        // At depth 1 the page's relative link must still be followed, so its body has to be read
        // in full even though no length is sent.
        newSlurper(php + "nolength.html", 1, "Anonymous", "guest@host.example", null); // a long header, no Content-Length
        waitStatus(1, "Completed", 60);
        assertEquals("linked", read(new File("Slurper/127.0.0.1/linked.txt")));

        newSlurper(php + "dead.html", 1, "Anonymous", "guest@host.example", null);
        // Both dead links are listed in the row's failed-links column.
        waitStatus(2, "Error", 60);
        assertTrue(((String) cell(2, 4)).contains("http://127.0.0.1:" + dead + "/gone.txt"), (String) cell(2, 4));
        assertTrue(((String) cell(2, 4)).contains("http://127.0.0.1:" + dead + "/members"), (String) cell(2, 4)); // HttpClient.login
    }

    @Test
    void aDownloadStartedNowShowsItsProgressInItsOwnRow() throws Exception {
        start();
        newSlurper(url + "docs/page.html", 0, "Anonymous", "guest@host.example", null);
        waitStatus(0, "Completed", 60);
        Object first = cell(0, 4);
        // The listener sleeps 50 ms on the event thread for each change to row 1, so updates for
        // the new row queue up; row 0's column 4 must stay unchanged meanwhile.
        edt(() -> { // a busy event thread: the new row is filled slowly
            table().getModel().addTableModelListener(e -> {
                try { if (e.getFirstRow() == 1) Thread.sleep(50); } catch (InterruptedException x) { }
            });
            return null;
        });
        newSlurper(url + "docs/", 0, "Anonymous", "guest@host.example", null); // no extension: HttpClient.login
        waitStatus(1, "Completed", 60);
        assertEquals(first, cell(0, 4));
        // Progress for the folder URL appears as /docs[100%] in the new row's own cell.
        assertEquals("/docs[100%]", cell(1, 4));
    }
}
