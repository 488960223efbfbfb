/*
 * Schedules site downloads and keeps their queues. startDownload and resumeDownload load user.set,
 * build a StatusTracker and SpiderQueue for the site, record the queue in spiderIndex under the
 * website string, and schedule DownloadTasks on one shared Timer. stopDownload uses that index to
 * interrupt a queue. Logins are kept in a static list searched by getPassword and written to
 * password.txt when the main window closes. main creates user.set with defaults on first run,
 * builds the GUI and wires the close handler.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.CookieHandler;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Timer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JTree;

public class Slurper {
    private Hashtable spiderIndex;
    /**
     * A java.util.Timer runs all tasks one after another on one background thread, so a long task
     * delays the later ones.
     */
    private Timer dlscheduler;
    // entries are "website;userName;passWord"
    private static ArrayList<String> webUserPass = new ArrayList<String>();

    /**
     * Sets the process-wide cookie handler and redirects System.out to Debug.txt, so later println
     * logging, PopDialog's included, lands in that file.
     */
    Slurper() {

        try {

            CookieHandler.setDefault(new SlurperCookieHandler());

            spiderIndex = new Hashtable();
            dlscheduler = new Timer();
            System.setOut(new PrintStream(new FileOutputStream("Debug.txt")));

        } catch (Exception e) {
            System.out.println("Error in Slurper.java -->" + e);
        }
    }

    /**
     * Returns false for a null website or directory or an invalid URL, and true once a task is
     * scheduled. IOException from reading user.set propagates. Calling it again for the same
     * website replaces its spiderIndex entry.
     */
    protected boolean startDownload(String website, int depth,
            File dl_directory, Date dltime, StatusTable stable,
            String userName, String passWord, SpiderArgs sarg)
            throws IOException {

        if (website != null && dl_directory != null) {

            URLString urlstr = new URLString(website, null, null);

            if (!urlstr.isValidURL()) {
                return false;
            }

            Properties settings = new Properties();
            FileInputStream setting_input = new FileInputStream("user.set");
            settings.load(setting_input);
            setting_input.close();

            sarg.userName = userName;
            sarg.passWord = passWord;

            webUserPass.add(0, website + ";" + userName + ";" + passWord); // newest first: getPassword takes the first

            StatusTracker st = new StatusTracker(dl_directory, urlstr.getHost(),
                    true);
            st.add(sarg);

            st.store();

            SpiderQueue sq = new SpiderQueue(website, settings, stable, st);
            spiderIndex.put(website, sq);

            // These are set after the queue exists, so the DownloadTask built next receives
            // settings, tracker and queue together.
            sarg.settings = settings;
            sarg.tracker = st;
            sarg.queue = sq;

            DownloadTask dltask = new DownloadTask(sarg);
            dlscheduler.schedule(dltask, dltime);

            return true;

        }

        return false;

    }

    /**
     * Every incomplete link the tracker reports gets its own task, all at dltime, each carrying
     * the table row in progress.
     */
    protected void resumeDownload(String website, File dl_directory, Date dltime,
            StatusTable stable, int rowPos) throws IOException {

        URLString urlstr = new URLString(website, null, null);

        Properties settings = new Properties();
        FileInputStream setting_input = new FileInputStream("user.set");
        settings.load(setting_input);
        setting_input.close();

        StatusTracker st = new StatusTracker(dl_directory, urlstr.getHost(),
                false);
        SpiderQueue sq = new SpiderQueue(website, settings, stable, st);
        spiderIndex.put(website, sq);

        Enumeration e = st.IncompleteDownloads();
        while (e.hasMoreElements()) {
            String link = (String) e.nextElement();
            SpiderArgs sarg = st.check(link);
            sarg.settings = settings;
            sarg.tracker = st;
            sarg.queue = sq;
            sarg.progress = rowPos;

            DownloadTask dltask = new DownloadTask(sarg);
            dlscheduler.schedule(dltask, dltime);
        }

    }

    protected void stopDownload(String website) throws IOException {

        // The website must be a key put by startDownload or resumeDownload; otherwise get returns
        // null and the interrupt call fails.
        SpiderQueue sq = (SpiderQueue) spiderIndex.get(website);
        sq.interrupt();

    }

    /**
     * The first matching entry wins: startDownload inserts at the front, so the newest login for a
     * site is found first. addUserPass appends, so its entries lose to any earlier match. E.g.
     * "h;bob;pw" for url "h" returns "bob;pw".
     */
    public String getPassword(String url) {

        for (String pass : webUserPass) {
            String[] fields = pass.split(";", -1); // an empty user name or password stays a field

            if (fields[0].equals(url))
                return fields[1] + ";" + fields[2];
        }

        // Returned when no entry matches the url.
        return "ANONYMOUS" + ";" + "guest@host.example";
    }

    public ArrayList<String> getUserPass() {
        // Returns the shared list itself, so callers' changes affect every lookup and the
        // password.txt output.
        return webUserPass;
    }

    public void addUserPass(String website, String userName, String passWord) {
        webUserPass.add(website + ";" + userName + ";" + passWord);
    }

    public static void main(String[] args) {

        try {

            SlurperStatus s = new SlurperStatus();
            JTree tree = new JTree();
            final StatusTable statusTable = new StatusTable(s, tree);

            File userFile = new File("user.set");

            // Defaults are written only when user.set is missing; an existing file is left as it
            // is.
            if (!userFile.exists()) {

                userFile.createNewFile();

                Properties dl_properties = new Properties();

                FileOutputStream fos = new FileOutputStream(userFile);

                dl_properties.setProperty("MaxSpiderPerSite", "30");
                dl_properties.setProperty("Timeout", "30000"); 
                dl_properties.setProperty("LocalHostOnly", "yes");
                dl_properties.setProperty("Retry", "20"); 
                dl_properties.setProperty("Extension", "");
                dl_properties.setProperty("formAction", "login");
                dl_properties.setProperty("pathLength", "200");

                dl_properties.store(fos, "User Settings File");
                fos.close();

            }

            JFrame.setDefaultLookAndFeelDecorated(true);

            final GUI f = new GUI(s, statusTable);

            f.setVisible(true);
            URL jarURL = Slurper.class.getResource("Slurper.jpg");
            f.setIconImage(new ImageIcon(jarURL).getImage());
            new SplashScreen(null, jarURL, f, 1000);

            statusTable.initiateAll();

            f.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    // Stops all downloads, stores the table, writes each login on its own line to
                    // password.txt and exits; errors are only printed and the exit still happens.
                    try {
                        statusTable.stopAll();
                        File f;

                        s.store(statusTable.getTable());
                        f = new File("password.txt");

                        PrintWriter out = new PrintWriter(
                                new FileOutputStream(f));
                        f.setReadable(false, false); // the logins: for the user's eyes alone
                        f.setReadable(true, true);

                        for (String pass : webUserPass) {
                            out.println(pass);
                        }

                        out.close();

                    } catch (Exception ex) {
                        System.out.println(ex);
                    }
                    System.exit(0);
                }
            });

            f.addWindowStateListener(new WindowAdapter() {

                @Override
                public void windowStateChanged(WindowEvent e) {

                    // Repacks when the window is restored to normal size.
                    if (e.getNewState() == JFrame.NORMAL) {
                        f.pack();

                    }

                }

            });

        } catch (Exception e) {
            System.out.println("normal");
            System.out.println("Error in Slurper: " + e);
            e.printStackTrace();
        }

    }

}
