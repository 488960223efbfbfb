/*
 * Test helpers that run the program in-process and work it through its Swing components. start
 * clears the files and folders a run leaves and opens a fresh window; restart opens another
 * without clearing. The GUI helpers find menus, buttons, dialogs and the status table by text or
 * type and act on them on the event thread. server and http launch local processes, which the
 * tests end with stopServers. The state shared between calls is the current window in gui and the
 * list of started servers.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives the program as a user does: Slurper.main in the working folder, clicks on its menus,
 * toolbar and dialogs, and local servers from Debian's packages as the hosts.
 */
class Harness {
    static GUI gui;
    static final List<Process> servers = new ArrayList<>();

    /** Starts the program in a clean working folder (target/work) and returns its window. */
    static GUI start() throws Exception {
        for (String f : new String[] {"user.set", "slurp.slp", "parser.txt", "password.txt"}) new File(f).delete();
        delete(new File("Slurper"));
        new Slurper().getUserPass().clear(); // the logins of an earlier test in this JVM
        // Hides the windows of an earlier start so that dialog lookups by title find only this
        // run's.
        for (Window w : Window.getWindows()) SwingUtilities.invokeAndWait(() -> w.setVisible(false));
        return restart();
    }

    static GUI restart() throws Exception {
        List<Frame> before = List.of(Frame.getFrames());
        Slurper.main(new String[0]);
        // Takes as the window the GUI frame that Slurper.main added; when it adds none, gui keeps
        // its earlier value.
        for (Frame f : Frame.getFrames())
            if (f instanceof GUI && !before.contains(f)) gui = (GUI) f;
        return gui;
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        // listFiles gives null for a plain file or a missing path, so the recursion stops there
        // and delete removes the file itself.
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    static <T> T edt(Callable<T> c) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        // Runs the callable on the event thread and waits; an exception it throws is carried back
        // and rethrown in the calling thread.
        SwingUtilities.invokeAndWait(() -> {
            try { result.set(c.call()); } catch (Exception e) { error.set(e); }
        });
        if (error.get() != null) throw error.get();
        return result.get();
    }

    static void waitFor(BooleanSupplier condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The condition is checked before the first sleep, then every 100 ms until the deadline
        // passes.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + seconds + " s");
            Thread.sleep(100);
        }
    }

    /** All components of a type below c, menus' items included, in the order they were added. */
    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A menu's items sit in its popup, not among its components, hence getMenuComponents.
        // Matches come depth-first, each component before its descendants.
        Component[] children = (c instanceof JMenu) ? ((JMenu) c).getMenuComponents() : c.getComponents();
        for (Component child : children) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) found.addAll(all((Container) child, type));
        }
        return found;
    }

    static AbstractButton button(Container c, String text) {
        // Compares trimmed text and returns the first match in that order.
        for (AbstractButton b : all(c, AbstractButton.class))
            if (text.equals(b.getText() == null ? null : b.getText().trim())) return b;
        throw new AssertionError("no button " + text);
    }

    /** Clicks later on the event thread, as a modal dialog it opens would block the caller. */
    static void click(Container c, String text) {
        AbstractButton b = button(c, text);
        SwingUtilities.invokeLater(b::doClick);
    }

    static void menu(String menu, String item) {
        click((JMenu) button(gui.getJMenuBar(), menu), item);
    }

    /** The showing dialog with this title. */
    static Dialog dialog(String title) throws Exception {
        AtomicReference<Dialog> d = new AtomicReference<>();
        // When several showing dialogs share the title, the last one in getWindows order is kept.
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) d.set((Dialog) w);
            return d.get() != null;
        }, 20);
        return d.get();
    }

    static void waitClosed(Dialog d) throws Exception {
        waitFor(() -> !d.isShowing(), 20);
    }

    /** File > New Slurper, filled in and OK: a start now, or at the given time. */
    static void newSlurper(String url, int depth, String user, String pass, Calendar at) throws Exception {
        menu("File", "New Slurper");
        Dialog d = dialog("Add New Slurper...");
        edt(() -> {
            List<JTextField> fields = all(d, JTextField.class); // URL, folder, user name, password
            fields.get(0).setText(url);
            fields.get(2).setText(user);
            fields.get(3).setText(pass);
            List<JComboBox> boxes = all(d, JComboBox.class); // depth, year, month, day, hour, minute
            boxes.get(0).setSelectedIndex(depth);
            // Start now is ticked only when no time is given, so passing a Calendar makes the
            // download scheduled.
            all(d, JCheckBox.class).stream().filter(b -> b.getText().equals("Start now")).findFirst().get().setSelected(at == null);
            if (at != null) {
                // Calendar counts months from 0, so the month box gets one more: June is 5 and is
                // selected as 6.
                int[] fields2 = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
                for (int i = 0; i < 5; i++)
                    boxes.get(i + 1).setSelectedItem(at.get(fields2[i]) + (i == 1 ? 1 : 0));
            }
            return null;
        });
        click(d, "OK");
        // Waiting for the dialog to go means the caller goes on only after OK has been handled.
        waitClosed(d);
    }

    static JTable table() {
        return all(gui.getContentPane(), JTable.class).get(0);
    }

    static Object cell(int row, int col) throws Exception {
        return edt(() -> table().getValueAt(row, col));
    }

    static void waitStatus(int row, String status, int seconds) throws Exception {
        waitFor(() -> {
            // A failed read counts as not yet, so the wait goes on.
            try { return status.equals(cell(row, 0)); } catch (Exception e) { return false; }
        }, seconds);
    }

    static void select(int... rows) throws Exception {
        edt(() -> {
            table().clearSelection();
            for (int r : rows) table().addRowSelectionInterval(r, r);
            return null;
        });
    }

    static void toolbar(String text) {
        click(gui.getContentPane(), text);
    }

    static int freePort() throws IOException {
        // Binding port 0 lets the system choose a free port. The socket is closed again at once,
        // so the port is only likely, not certain, to stay free for the server.
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    /** Starts a server on 127.0.0.1 and waits until it listens. */
    static Process server(int port, String... command) throws Exception {
        // Server output and errors go to server-<port>.log in the working folder.
        Process p = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File("server-" + port + ".log")).start();
        servers.add(p);
        waitFor(() -> {
            // The server counts as ready once a TCP connection to the port succeeds.
            try (Socket s = new Socket("127.0.0.1", port)) { return true; } catch (IOException e) { return false; }
        }, 20);
        return p;
    }

    static int http(File root) throws Exception {
        int port = freePort();
        server(port, "python3", "-m", "http.server", "--bind", "127.0.0.1", "--directory", root.getPath(), "" + port);
        return port;
    }

    static void stopServers() {
        for (Process p : servers) p.destroy();
        servers.clear();
    }

    static File write(File root, String path, String text) throws IOException {
        File f = new File(root, path);
        // Creates any missing parent folders; the text is written as UTF-8.
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
        return f;
    }

    static String read(File f) throws IOException {
        return Files.readString(f.toPath());
    }
}
