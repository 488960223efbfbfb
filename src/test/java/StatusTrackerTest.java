/*
 * Tests StatusTracker, the per-site record kept in a folder. Entries added per URL are stored, and
 * a tracker opened with false reads them back. It splits unfinished URLs from failed ones and
 * restores every SpiderArgs field. A second test checks that adds and stores from 8 threads lose
 * nothing.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The per-site record that Resume reads back. */
class StatusTrackerTest {

    @Test
    void storedEntriesAreReadBackForResume(@TempDir File dir) throws Exception {
        // true starts a new record for host h in dir; false, further down, reopens the stored one.
        StatusTracker st = new StatusTracker(dir, "h", true);
        SpiderArgs done = new SpiderArgs("http://h/", 6, 2, 1);
        done.userName = "u";
        done.passWord = "p";
        done.filesize = 10;
        done.resCode = 200;
        done.httpversion = '1';
        done.tryLogin = 1;
        done.progress = 3;
        SpiderArgs page = new SpiderArgs("http://h/a.php", 1, 2, 2);
        page.data2Send = "user=u&pass=p";
        st.add(done);
        st.add(page);
        // With status 5 this entry comes back as an error download, while status 6 on the root
        // puts it in neither list.
        st.add(new SpiderArgs("http://h/gone.html", 5, 2, 2));
        page.status = 3;
        // Adding page again after its status changes replaces the first entry: a.php is listed
        // once and reads back with status 3.
        st.add(page);
        st.store();

        StatusTracker back = new StatusTracker(dir, "h", false);
        assertEquals(dir, back.getDirectory());
        assertEquals(List.of("http://h/a.php"), Collections.list(back.IncompleteDownloads()));
        assertArrayEquals(new String[] {"http://h/gone.html"}, back.ErrorDownloads(null));
        SpiderArgs p = back.check("http://h/a.php");
        assertEquals(3, p.status);
        assertEquals(2, p.curDepth);
        assertEquals("user=u&pass=p", p.data2Send);
        SpiderArgs d = back.check("http://h/");
        // All ten fields, including the char httpversion and the credentials, survive the round
        // trip.
        assertEquals("6 2 1 10 200 1 u p 1 3", d.status + " " + d.maxDepth + " " + d.curDepth + " " + d.filesize + " "
                + d.resCode + " " + d.httpversion + " " + d.userName + " " + d.passWord + " " + d.tryLogin + " " + d.progress);
        assertNull(back.check("http://h/new.html"));
        // A tracker opened as new ignores the stored file and reports null, not an empty array,
        // for its errors.
        assertNull(new StatusTracker(dir, "h", true).ErrorDownloads(null), "a new download starts empty");
    }

    @Test
    void manySpidersAtOnce(@TempDir File dir) throws Exception {
        StatusTracker st = new StatusTracker(dir, "h", true);
        List<Thread> spiders = new ArrayList<>();
        // 8 threads each add 200 distinct URLs and store on every 20th add, so stores run while
        // other threads are still adding.
        for (int t = 0; t < 8; t++) {
            int n = t;
            spiders.add(new Thread(() -> {
                try {
                    for (int i = 0; i < 200; i++) {
                        st.add(new SpiderArgs("http://h/" + n + "/" + i, 1, 1, 1));
                        if (i % 20 == 0) st.store();
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }));
        }
        List<Throwable> failures = Collections.synchronizedList(new ArrayList<>());
        for (Thread s : spiders) {
            // An exception thrown in a thread does not fail the test by itself, so each one is
            // collected and the list must end up empty.
            s.setUncaughtExceptionHandler((th, e) -> failures.add(e));
            s.start();
        }
        for (Thread s : spiders) s.join();
        assertEquals(List.of(), failures);
        st.store();
        // 8 × 200 = 1600 entries, all incomplete, must be read back.
        assertEquals(1600, Collections.list(new StatusTracker(dir, "h", false).IncompleteDownloads()).size());
    }
}
