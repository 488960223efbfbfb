import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Jobs 2 and 3 of ../shared/JOBS.md: pyftpdlib as the FTP host, php -S as the site with a login form. */
class FtpAndFormJobsTest extends Harness {

    @AfterAll
    static void stop() {
        stopServers();
    }

    @Test
    void ftpSavesTheListingsAndFilesToTheDepth() throws Exception {
        // Files sit one to four levels down. With depth 2 from the root, readme.txt, pub/a.txt and
        // pub/sub/b.txt are in reach and pub/sub/deeper/c.txt is not.
        File root = new File("ftproot").getAbsoluteFile();
        delete(root);
        write(root, "readme.txt", "read me\n");
        write(root, "pub/a.txt", "file a\n");
        write(root, "pub/sub/b.txt", "file b\n");
        write(root, "pub/sub/deeper/c.txt", "file c\n");
        int port = freePort();
        server(port, "/usr/bin/python3", "-m", "pyftpdlib", "-i", "127.0.0.1", "-p", "" + port,
                "-d", root.getPath(), "-u", "bob", "-P", "pw");

        start();
        write(new File("Slurper/127.0.0.1"), "index.html", "an earlier http mirror"); // the root URL's own file
        newSlurper("ftp://127.0.0.1:" + port + "/", 2, "bob", "pw", null);
        waitStatus(0, "Completed", 60);
        File saved = new File("Slurper/127.0.0.1");
        String list = read(new File(saved, "directory.list"));
        // Each listing is saved as directory.list, one entry a line, with folders marked by <DIR>.
        assertTrue(list.contains("readme.txt\n") && list.contains("pub <DIR>\n"), list);
        assertEquals("read me\n", read(new File(saved, "readme.txt")));
        assertEquals("file a\n", read(new File(saved, "pub/a.txt")));
        assertEquals("file b\n", read(new File(saved, "pub/sub/b.txt")));
        assertFalse(new File(saved, "pub/sub/deeper/c.txt").exists(), "beyond the depth");

        delete(new File(saved, "pub"));
        // Starting below the root with depth 1 still reaches pub/sub/b.txt. Files keep their
        // server path rather than nesting again under the start folder.
        newSlurper("ftp://127.0.0.1:" + port + "/pub/", 1, "bob", "pw", null); // below the root
        waitStatus(1, "Completed", 60);
        assertTrue(read(new File(saved, "pub/directory.list")).contains("sub <DIR>\n"));
        assertEquals("file a\n", read(new File(saved, "pub/a.txt")));
        assertEquals("file b\n", read(new File(saved, "pub/sub/b.txt")));
        assertTrue(read(new File(saved, "pub/sub/directory.list")).contains("deeper <DIR>\n"));
        assertFalse(new File(saved, "pub/pub").exists());

        newSlurper("ftp://127.0.0.1:" + port + "/pub/sub/deeper/c.txt", 0, "bob", "pw", null);
        waitStatus(2, "Completed", 60);
        assertEquals("file c\n", read(new File(saved, "pub/sub/deeper/c.txt")));

        // Shortens Timeout to 500 ms and Retry to 1 so the failing download ends quickly. The
        // replace relies on user.set holding the defaults written exactly as Timeout=30000 and
        // Retry=20.
        write(new File("."), "user.set", read(new File("user.set")).replace("Timeout=30000", "Timeout=500").replace("Retry=20", "Retry=1"));
        // The port belongs to a plain HTTP server, so the FTP client waits for a reply that never
        // comes and row 3 must end in Error.
        newSlurper("ftp://127.0.0.1:" + http(root) + "/readme.txt", 0, "bob", "pw", null); // a host that never greets
        waitStatus(3, "Error", 60);
    }

    @Test
    void formLoginKeepsTheSession() throws Exception {
        File root = new File("phproot").getAbsoluteFile();
        delete(root);
        int port = freePort();
        write(root, "index.html", "<html><body><form method=\"post\" action=\"http://127.0.0.1:" + port + "/login.php\">\n"
                + "<input type=\"text\" name=\"user\"> <input type=\"password\" name=\"pass\">\n"
                + "<input type=\"submit\" value=\"Log in\"></form></body></html>\n");
        write(root, "login.php", "<?php session_start();\n"
                + "if (($_POST['user'] ?? '') === 'alice' && ($_POST['pass'] ?? '') === 'secret') {\n"
                + "  $_SESSION['in'] = 1; echo '<a href=\"members.php\">members</a>';\n"
                + "} else { echo 'denied ' . json_encode($_POST); }\n");
        write(root, "members.php", "<?php session_start(); echo isset($_SESSION['in']) ? 'members only' : 'please log in';\n");
        server(port, "php", "-S", "127.0.0.1:" + port, "-t", root.getPath());

        start();
        newSlurper("http://127.0.0.1:" + port + "/", 2, "alice", "secret", null);
        waitStatus(0, "Completed", 60);
        File saved = new File("Slurper/127.0.0.1");
        assertEquals("<a href=\"members.php\">members</a>\n", read(new File(saved, "login.php")));
        assertEquals("members only\n", read(new File(saved, "members.php")));
    }
}
