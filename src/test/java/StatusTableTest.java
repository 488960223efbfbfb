/*
 * Unit tests of StatusTable without a window, and of the slurp.slp file written by SlurperStatus.
 * Rows are matched by URL with or without a scheme, and a completion with failed links marks a row
 * Error. stopAll marks unfinished rows Not Complete, and stored rows load back grouped by status.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The table's rules, and slurp.slp that keeps its rows. */
class StatusTableTest {

    @Test
    void rowsAreFoundByTheirURL() throws Exception {
        StatusTable t = new StatusTable(null, null);
        t.input("http://h/a/", 1, "/d", null, true);
        // updateLocation ties this SpiderArgs to the table; its progress field later holds the
        // index of the row added next.
        SpiderArgs sarg = new SpiderArgs("http://h/a/", 1, 1, 1);
        t.updateLocation(sarg);
        t.input("ftp://h:2121/pub/", 1, "/d", null, true);
        assertEquals(1, sarg.progress, "the progress goes to the new row");
        // haveURL answers 1 for the first row and 0 when there is no match, while getPositionURI
        // gives the matching row's 0-based index from just the scheme and host.
        assertEquals(1, t.haveURL("h/a/"), "typed without http://");
        assertEquals(0, t.haveURL("http://h/b/"));
        assertEquals(1, t.getPositionURI("ftp://h"));
        t.notifyComplete("h/a/", new String[] {"http://h/x.html", "http://h/y.html"});
        // notifyComplete changes the table on the event thread; an empty task queued after it
        // returns only once those changes have run.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("Error", t.getTable().getValueAt(0, 0));
        // The failed links are joined by a space in column 4.
        assertEquals("http://h/x.html http://h/y.html", t.getTable().getValueAt(0, 4));
    }

    @Test
    void stopAllMarksTheWaitingAndDownloadingRows() {
        StatusTable t = new StatusTable(null, null);
        t.setSlurper(new Slurper());
        t.input("http://h/", 1, "/d", null, true);
        // The second row has a start time and false, so it is Waiting; the third is set to
        // Completed by hand and must be left alone.
        t.input("http://g/", 1, "/d", "2030/1/1 1:1", false);
        t.input("http://f/", 1, "/d", null, true);
        t.getTable().setValueAt("Completed", 2, 0);
        t.stopAll();
        assertEquals("Not Complete", t.getTable().getValueAt(0, 0));
        assertEquals("Not Complete", t.getTable().getValueAt(1, 0));
        assertEquals("Completed", t.getTable().getValueAt(2, 0));
    }

    @Test
    void slurpFileFromTheFirstRunOn() throws Exception {
        new File("slurp.slp").delete();
        new SlurperStatus(); // a first run that ends before it stores the table leaves slurp.slp empty
        // The second instance must load the empty file: every group is an empty Vector and the
        // table has no rows.
        SlurperStatus s = new SlurperStatus();
        StatusTable t = new StatusTable(s, null);
        for (Object group : s.load(t.getTable()).values()) assertEquals(new Vector<>(), group);
        assertNull(t.getTable().getValueAt(0, 1), "no rows");
        t.input("http://h/", 1, "/d", null, true);
        t.input("http://g/", 0, "/e", null, true);
        t.getTable().setValueAt("Completed", 0, 0);
        t.getTable().setValueAt("Error", 1, 0);
        t.getTable().setValueAt("http://g/x.html", 1, 4);
        s.store(t.getTable());

        JTable shown = new StatusTable(s, null).getTable();
        Hashtable groups = s.load(shown);
        // A completed row is listed as its URL with its folder in parentheses, an errored row by
        // its URL alone.
        assertEquals(new Vector<>(java.util.List.of("http://h/(/d)")), groups.get("Completed"));
        assertEquals(new Vector<>(java.util.List.of("http://g/")), groups.get("Error in these downloads"));
        // The empty column 4 comes back as null, and depth 1 reads back as the string 1.
        assertNull(shown.getValueAt(0, 4), "an empty cell stays empty");
        assertEquals("http://g/x.html", shown.getValueAt(1, 4));
        assertEquals("1", shown.getValueAt(0, 2));
    }
}
