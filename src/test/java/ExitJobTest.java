/*
 * Checks that File > Exit keeps the table and the logins for the next start. One download runs to
 * Completed and a second is scheduled for tomorrow, then Exit saves them. A restart in the same
 * JVM must show both rows, the waiting one now Not Complete, and the Edit dialog must offer the
 * second login again.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.Permission;
import java.util.Calendar;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Job 10 of ../shared/JOBS.md: File > Exit saves the rows and the logins, the next start has them. */
class ExitJobTest extends Harness {

    @AfterAll
    static void stop() {
        // Removes the manager that turned System.exit into an exception, so the JVM can end
        // normally after the tests.
        System.setSecurityManager(null);
        stopServers();
    }

    @Test
    void exitSavesTheRowsAndLoginsForTheNextStart() throws Exception {
        File site = new File("exitsite").getAbsoluteFile();
        write(site, "index.html", "<p>home</p>\n");
        String url = "http://127.0.0.1:" + http(site) + "/";
        System.setSecurityManager(new SecurityManager() { // the exit ends the action, not the test
            public void checkPermission(Permission perm) { }
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });

        start();
        newSlurper(url, 0, "carol", "pw1", null);
        waitStatus(0, "Completed", 60);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Scheduled a day ahead, this row is still Waiting when Exit runs.
        newSlurper(url + "later.html", 0, "dave", "pw2", tomorrow);
        menu("File", "Exit");
        waitFor(() -> { // the logins are readable by their owner alone
            try { return PosixFilePermissions.toString(Files.getPosixFilePermissions(Path.of("password.txt"))).equals("rw-------")
                    && read(new File("password.txt")).contains("carol"); }
            catch (Exception e) { return false; }
        }, 10);

        new Slurper().getUserPass().clear(); // what a new JVM starts with
        restart();
        assertEquals("Completed", cell(0, 0));
        assertEquals(url, cell(0, 1));
        assertEquals("Not Complete", cell(1, 0), "the waiting row was stopped");
        assertEquals(url + "later.html", cell(1, 1));

        select(1);
        toolbar("Edit");
        Dialog d = dialog("Add New Slurper...");
        List<JTextField> fields = edt(() -> all(d, JTextField.class));
        // Fields 2 and 3 are the user name and password, filled from the logins read back at
        // restart.
        assertEquals("dave", fields.get(2).getText());
        assertEquals("pw2", fields.get(3).getText());
        click(d, "CANCEL");
    }
}
