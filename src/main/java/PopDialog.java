/*
 * Collects one download request through a Swing dialog: the URL, depth, target directory, login,
 * and either an immediate or a scheduled start time. It then hands the request to
 * Slurper.startDownload and records it in a StatusTable. The constructor lays out the panels,
 * fills the date and time pickers from the current clock and registers the listeners; the OK
 * listener does all the work. Callers can preload state with setDir, setUserPass, setLocation and
 * setEdit before show(). In edit mode the duplicate-URL check is skipped and the row at location
 * is updated instead of a new row being added.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;

public class PopDialog {
    // dialog Panel
    private DialogPanel dPanel = new DialogPanel();
    // Button Panel
    private JPanel buttonsPanel = new JPanel();
    /**
     * timePanel holds the "Start now" check box above timePanel2, which holds the date and time
     * pickers; the item listener hides timePanel2 while the box is checked.
     */
    private JPanel timePanel = new JPanel();
    private JPanel timePanel2 = new JPanel();

    private JButton okButton = new JButton("OK");
    private JButton cancelButton = new JButton("CANCEL");

    /**
     * The array order is the left-to-right order of the buttons in buttonsPanel.
     */
    private JButton buttons[] = { okButton, cancelButton };

    private JDialog dialog;

    private StatusTable table;

    /**
     * Field initialisers run in declaration order, so dPanel already exists here; dirButton and
     * dirLabel are DialogPanel's own components, wired up in addButtonsListeners.
     */
    private JButton dirButton = dPanel.getDir();
    private JFileChooser chooser = new JFileChooser();
    /**
     * Default download directory, relative to the working directory; the chooser or setDir
     * replaces it, and OK passes it to startDownload and its absolute path to the table.
     */
    private File file = new File("Slurper/");
    private Slurper slurper;
    private JTree tree;
    private SlurperStatus sStatus;
    private Frame frame;
    protected Container contentPane;
    protected JFrame jFrame;
    private JScrollPane scrollPane;
    /**
     * date and time are filled by the OK listener; time is assigned only on the scheduled path, so
     * an immediate start on a fresh dialog passes null to the table.
     */
    private Date date;
    private String time;

    /**
     * The constructor unchecks this box, so the dialog opens in scheduled mode with the pickers
     * visible.
     */
    private JCheckBox checkBox = new JCheckBox("Start now", true);
    private JComboBox hour = new JComboBox();
    private JComboBox minute = new JComboBox();
    private JComboBox year = new JComboBox();
    private JComboBox month = new JComboBox();
    private JComboBox day = new JComboBox();
    private Calendar calendar;
    private JTextField dirLabel = dPanel.getDirectoryLabel();

    private JTextField userName;
    private JPasswordField password;
    private int NUMBER_OF_CHAR = 20;
    
    private JCheckBox localCheckBox;
    /**
     * Table row given by setLocation; in edit mode it is copied into sarg.progress and passed to
     * table.setEdit.
     */
    private int location;
    /**
     * Set by setEdit and cleared after an edit goes through OK, so a later OK on the same dialog
     * adds a new row.
     */
    private boolean edit = false;

    /**
     * Builds the whole layout and stores the collaborators; the JDialog is created here but stays
     * hidden until show().
     */
    PopDialog(JFrame owner, String title, boolean modal, StatusTable table,
            Slurper s, JTree jtree, SlurperStatus slurperstatus,
            Container content, JScrollPane pane) {

        localCheckBox = dPanel.getLocalCheckBox();
        JLabel userLabel = new JLabel("User Name: ");
        JLabel passLabel = new JLabel("Password:  ");

        // Pre-filled login, kept unless setUserPass overwrites it.
        userName = new JTextField("Anonymous", NUMBER_OF_CHAR);
        password = new JPasswordField("guest@host.example", NUMBER_OF_CHAR);

        JPanel userPassPanel = new JPanel(new GridLayout(2, 1));
        JPanel userPanel = new JPanel();
        JPanel passPanel = new JPanel();

        userPassPanel.setBorder(BorderFactory
                .createTitledBorder("User Name and Password : "));

        userPanel.add(userLabel);
        userPanel.add(userName);

        passPanel.add(passLabel);
        passPanel.add(password);

        userPassPanel.add(userPanel);
        userPassPanel.add(passPanel);

        JPanel urlUser = new JPanel(new BorderLayout());
        urlUser.add(dPanel, BorderLayout.NORTH);
        urlUser.add(userPassPanel, BorderLayout.SOUTH);
        // Year lists the current year and the next 14, e.g. Y to Y+14. Calendar.MONTH is
        // zero-based, hence the +1 to match the items 1 to 12.
        try {
            Calendar currentTime = Calendar.getInstance();
            int yearNum = currentTime.get(Calendar.YEAR);
            int monthNum = currentTime.get(Calendar.MONTH) + 1;
            int dayNum = currentTime.get(Calendar.DAY_OF_MONTH);
            int hourNum = currentTime.get(Calendar.HOUR_OF_DAY);
            int minuteNum = currentTime.get(Calendar.MINUTE);

            for (int i = yearNum; i < yearNum + 15; i++) {
                year.addItem(new Integer(i));
            }

            for (int i = 1; i < 13; i++) {
                month.addItem(new Integer(i));
            }

            // The day list is always 1 to 31 whatever the month. A day past the month's end is
            // rolled forward by Calendar's lenient set, e.g. month 2, day 31 lands in early March.
            for (int i = 1; i < 32; i++) {
                day.addItem(new Integer(i));
            }

            // The autoboxed int equals the matching Integer item, so the current values are
            // preselected.
            year.setSelectedItem(yearNum);
            month.setSelectedItem(monthNum);
            day.setSelectedItem(dayNum);

            for (int i = 0; i < 24; i++)
                hour.addItem(new Integer(i));
            for (int i = 0; i < 60; i++)
                minute.addItem(new Integer(i));

            hour.setSelectedItem(hourNum);
            minute.setSelectedItem(minuteNum);
        } catch (Exception e) {
            // Any failure is only logged; the combo boxes may then be only partly filled.
            System.out.println("Pop Dialog Default Calendar Values:" + e);
        }

        scrollPane = pane;
        contentPane = content;

        jFrame = owner;
        frame = owner;
        sStatus = slurperstatus;
        tree = jtree;
        slurper = s;
        this.table = table;
        // When modal is true, show() blocks the caller until the dialog is disposed.
        dialog = new JDialog(frame, title, modal);
        Container dialogContentPane = dialog.getContentPane();

        dialogContentPane.add(urlUser, BorderLayout.NORTH);

        // Cleared before the item listener is registered, so no event fires and timePanel2 stays
        // visible to match.
        checkBox.setSelected(false);
        timePanel.setBorder(BorderFactory
                .createTitledBorder("Download Time : "));
        timePanel2.setBorder(BorderFactory
                .createTitledBorder("Download Later : "));

        JPanel timePanel3 = new JPanel();
        JPanel timePanel4 = new JPanel();
        JPanel timePanel5 = new JPanel();
        timePanel.setLayout(new BorderLayout());
        timePanel.add(checkBox, BorderLayout.NORTH);

        timePanel2.setLayout(new GridLayout(2, 1));
        timePanel2.add(new JLabel("Start Download On : "));

        // Two rows of six cells: year, month and day label/combo pairs on top; hour and minute
        // pairs plus two blank labels below.
        timePanel3.setLayout(new GridLayout(2, 6));

        timePanel3.add(new JLabel("   Year"));
        timePanel3.add(year);
        timePanel3.add(new JLabel("   Month"));
        timePanel3.add(month);
        timePanel3.add(new JLabel("   Day"));
        timePanel3.add(day);

        timePanel4.setLayout(new FlowLayout());

        timePanel3.add(new JLabel("   Hour"));
        timePanel3.add(hour);
        timePanel3.add(new JLabel("   Minute"));
        timePanel3.add(minute);
        // The two blank labels fill the last cells so the six-column grid stays aligned.
        timePanel3.add(new JLabel(""));
        timePanel3.add(new JLabel(""));

        timePanel5.setLayout(new GridLayout(2, 1));

        timePanel2.add(timePanel3);

        timePanel.add(timePanel2, BorderLayout.CENTER);
        dialogContentPane.add(timePanel, BorderLayout.CENTER);

        for (int i = 0; i < buttons.length; i++) {
            buttonsPanel.add(buttons[i]);
        }
        dialogContentPane.add(buttonsPanel, BorderLayout.SOUTH);

        // Packed only after every panel is added, so the preferred size covers them all.
        dialog.pack();

        chooser.setFileHidingEnabled(true);
        chooser.setMultiSelectionEnabled(false);
        // Only one directory can be picked; the chooser starts at the same relative folder as the
        // default file.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);

        chooser.setCurrentDirectory(new File("Slurper/"));
        chooser.setDialogTitle("Directory to Slurp...");
        chooser.setApproveButtonToolTipText("Select the directory");
        chooser.setApproveButtonText("Select");
        chooser.setApproveButtonMnemonic('S');

        addButtonsListeners(table);
    }

    /**
     * Registers the four listeners; the constructor calls it once.
     */
    private void addButtonsListeners(StatusTable stable) {
        table = stable;
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel only closes; nothing reaches the table or user.set.
                dialog.dispose();
            }
        });

        okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                boolean schduleDownload;
                boolean downloadNow;
                // tempURL may get a protocol prefixed below, while dPanel.getURL() keeps the raw
                // text used for the duplicate check and error notices.
                String tempURL = dPanel.getURL();
                if (dPanel.getTextField().getText() != null) {
                    try {
                        // An empty URL skips everything and just closes the dialog at the end.
                        if (dPanel.getURL().compareToIgnoreCase("") != 0) {
                            URLString urlstr = new URLString(tempURL, null, null);
                            SpiderArgs sarg = new SpiderArgs(urlstr.returnAbsolute(),
                                    1, dPanel.getDepth(), 1);

                            // A result of 0 from haveURL lets a new URL through; edit mode goes
                            // through even when the URL is already listed.
                            if (table.haveURL(dPanel.getURL()) == 0 || edit) {

                                // no protocol given: try HTTP first, then FTP
                                if (!tempURL.startsWith("http://")
                                        && !tempURL.startsWith("ftp://")) {

                                    URL url;
                                    String backup = tempURL;
                                    tempURL = ("http://").concat(tempURL);

                                    try {
                                        url = new URL(tempURL);
                                        // The socket only probes reachability and is closed at
                                        // once; the connect runs on the event thread, so the
                                        // dialog waits until it succeeds or fails.
                                        Socket test = new Socket(url.getHost(), url.getPort() == -1 ? 80 : url.getPort());
                                        test.close();
                                    } catch (Exception eio) {
                                        tempURL = ("ftp://").concat(backup);
                                        try {
                                            url = new URL(tempURL);
                                            Socket test = new Socket(url.getHost(), url.getPort() == -1 ? 21 : url.getPort());
                                            test.close();
                                        } catch (Exception ex) {

                                            // Both probes failed: the dialog closes with no
                                            // message and no table row.
                                            dialog.dispose();

                                            return;

                                        }

                                    }

                                }
                                System.out.println("Popdialog-Downloading : "
                                        + dPanel.getURL());

                                // Only LocalHostOnly changes, but the whole file is read and
                                // written back so the other keys survive. startDownload reloads
                                // user.set, so the new value reaches the download.
                                Properties dlstatus = new Properties();

                                // load properties from .set file
                                FileInputStream setting_input = new FileInputStream("user.set");
                                dlstatus.load(setting_input);
                                setting_input.close();

                                if (localCheckBox.isSelected()) {
                                    dlstatus.setProperty("LocalHostOnly", "yes");
                                } else if (!localCheckBox.isSelected()) {
                                    dlstatus.setProperty("LocalHostOnly", "no");
                                }

                                FileOutputStream statusFileStream = new FileOutputStream(
                                        new File("user.set"));
                                dlstatus.store(statusFileStream,
                                        "Download Status File");
                                statusFileStream.close();

                                // sarg is the same object that startDownload later gives to its
                                // DownloadTask, so its row index has to be set at this point.
                                if (edit) sarg.progress = location; else table.updateLocation(sarg); // before the download starts

                                if (checkBox.isSelected()) {
                                    // The current time is passed; a Timer task scheduled for a
                                    // time already reached runs right away.
                                    date = new Date(System.currentTimeMillis());
                                    downloadNow = slurper.startDownload(tempURL, dPanel
                                            .getDepth(), file, date, table,
                                            getUserName(), getPassword(), sarg);
                                    // The row is still added below even when startDownload returns
                                    // false; only the error notice differs.
                                    if (!downloadNow) {
                                        table.notifyError(dPanel.getURL());
                                    }

                                } else {
                                    Calendar calendar = Calendar.getInstance();
                                    Integer yearInt = (Integer) year
                                            .getSelectedItem();
                                    Integer monthInt = (Integer) month
                                            .getSelectedItem();
                                    Integer dayInt = (Integer) day
                                            .getSelectedItem();
                                    Integer hourInt = (Integer) hour
                                            .getSelectedItem();
                                    Integer minInt = (Integer) minute
                                            .getSelectedItem();

                                    // The month is reduced by one for Calendar's zero-based months
                                    // and the seconds are set to 0. E.g. month 3, day 15, 14:05
                                    // becomes set(year, 2, 15, 14, 5, 0).
                                    calendar.set(yearInt.intValue(), monthInt
                                            .intValue() - 1, dayInt.intValue(),
                                            hourInt.intValue(), minInt
                                                    .intValue(), 0);

                                    // The numbers are not padded, e.g. month 3, day 5 at 9:07
                                    // gives "Y/3/5 9:7" for year Y.
                                    time = "" + yearInt.intValue() + "/"
                                            + monthInt.intValue() + "/"
                                            + dayInt.intValue() + " "
                                            + hourInt.intValue() + ":"
                                            + minInt.intValue();

                                    date = calendar.getTime();

                                    schduleDownload = slurper.startDownload(tempURL,
                                            dPanel.getDepth(), file,
                                            date, table, getUserName(),
                                            getPassword(), sarg);

                                    if (!schduleDownload) {
                                        table.notifyError(dPanel.getURL());
                                    }
                                }
                            } else {
                                // The URL is already listed and this is not an edit: warn and
                                // close without changing anything.
                                JOptionPane
                                        .showMessageDialog(
                                                null,
                                                "The URL already exists in the Table list!! \n If you want to resume download, select the URL in the table, \n then click RESUME button.",
                                                "Invalid Slurper Entry",
                                                JOptionPane.WARNING_MESSAGE);
                                dialog.dispose();
                                return;
                            }
                            // The table is updated only after the request was handed to Slurper,
                            // whatever startDownload returned.
                            if (edit) {

                                table.setEdit(tempURL, dPanel.getSelectedItem(),
                                        file.getAbsolutePath(), time, checkBox
                                                .isSelected(), location);
                                edit = false;

                            } else {
                                table.input(tempURL, dPanel.getSelectedItem(), file
                                        .getAbsolutePath(), time, checkBox
                                        .isSelected());
                            }

                        }
                    } catch (Exception ex) {
                        // Any exception, from user.set I/O, URL handling or startDownload, is only
                        // logged; the dialog still closes.
                        System.out.println("Error in PopDialog.java -->" + ex);
                    }

                    dialog.dispose();
                }

            }

        });

        dirButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Cancelling the chooser leaves both file and the shown path unchanged.
                int state = chooser.showDialog(frame, "Select Directory");
                if (state == JFileChooser.APPROVE_OPTION) {
                    dirLabel.setText(chooser.getSelectedFile().getAbsolutePath());
                    file = chooser.getSelectedFile();

                }
            }
        });

        // Keeps the scheduled-time pickers hidden exactly while "Start now" is checked.
        checkBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                if (checkBox.isSelected()) {
                    timePanel2.setVisible(false);
                } else {
                    timePanel2.setVisible(true);
                }
            }
        });
    }

    /**
     * Call before show() so the dialog appears at the right place.
     */
    public void setLocationRelativeTo(Component c) {
        dialog.setLocationRelativeTo(c);

    }

    public void show() {
        dialog.setVisible(true);

    }

    public JTextField getTextField() {
        return dPanel.getTextField();
    }

    public Object getHour() {
        return hour.getSelectedItem();
    }

    public Object getMinute() {
        return minute.getSelectedItem();
    }

    protected String getUserName() {
        return userName.getText();
    }

    /**
     * JPasswordField returns a char array; it is turned into a String for startDownload.
     */
    protected String getPassword() {
        return new String(password.getPassword());
    }

    public void setUserPass(String user, String pass) {
        userName.setText(user);
        password.setText(pass);
    }

    public JComboBox getDepthBox() {
        return dPanel.getDepthBox();
    }

    /**
     * Updates both the directory used by OK and the path shown in the panel.
     */
    public void setDir(File path) {
        file = path;
        dPanel.setDirLabel(path);
    }

    /**
     * Row index used only in edit mode.
     */
    public void setLocation(int loc) {

        location = loc;

    }

    public void setEdit(boolean value){
        edit = value;
    }

}
