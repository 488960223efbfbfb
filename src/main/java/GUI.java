/*
 * Builds the main window of a download manager and turns the user's menu and toolbar actions into
 * calls on the backend. A StatusTable supplies the JTable whose rows the handlers read: column 0
 * holds a status word, column 1 a URL, column 2 a depth as text and column 3 a target directory
 * path. A SlurperStatus both persists that table and produces the tree model shown in the first
 * tab. Each action reads the selected rows, calls Slurper to start, resume or stop downloads, and
 * then follows the same refresh sequence: store the table, load a fresh JTree from the stored
 * status and swap it into the tree tab's scroll pane. The table is given this frame through setGUI
 * and the Slurper through setSlurper, and the public painting() method runs the same refresh on
 * request.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;

/**
 * Class GUI.
 * Provides frontend gui and controls
 * the backend in terms of data management.
 */
public class GUI extends JFrame
{
        /**
         * Status store behind the tree tab; the refresh steps store the table here first and then
         * load a new tree model back from it, so the tree reflects the table at that moment.
         */
        private SlurperStatus sStatus;
        /**
         * Wrapper around the download JTable; besides supplying the table, it receives this frame
         * and the Slurper and offers deleteRow, stopAll and redownload to the handlers below.
         */
        private StatusTable table;
        /**
         * JTable cached from table.getTable() at construction; the handlers read the selection and
         * cells through it, using column 0 for status, 1 for URL, 2 for depth text and 3 for
         * directory path.
         */
        private JTable jT;
        /**
         * Tree view of the stored status; it is reassigned on every refresh, and only the instance
         * passed to scrollPane.setViewportView is actually on screen.
         */
        private JTree tree;
        /**
         * Single download engine shared by all handlers and also handed to the PopDialog and to
         * the table, so starts, stops and saved logins go through one instance.
         */
        private Slurper slurper;
        /**
         * Add/edit dialog built once in the constructor and reused; the handlers reset its fields
         * and call setEdit(false) for a new entry or setEdit(true) for an edit before each show.
         */
        private PopDialog dialog;
        /**
         * Content pane captured at field initialisation; JFrame's default BorderLayout puts the
         * tabs in the centre, the toolbar at the top and the credit label at the bottom.
         */
        private Container contentPane = getContentPane();
        /**
         * Scroll pane of the StatusTree tab; refreshes replace its viewport view rather than the
         * tab itself, so the tab keeps its position and title.
         */
        private JScrollPane scrollPane;

        /**
         * Timestamp of the most recent resume, set to the current time just before each
         * resumeDownload call.
         */
        private Date date;

        /**
         * All setup runs inside one try, so an exception prints to standard out and leaves the
         * frame with whatever was built up to that point; in that case table.setSlurper at the end
         * is not reached.
         */
        public GUI(SlurperStatus status, StatusTable statusTable) throws IOException {
                super("Java Slurper 2.0");
                try
                {
                    this.sStatus = status;
                    this.table = statusTable;
                    this.jT = table.getTable();
                    this.table.setGUI(this); // pass this GUI obj to StatusTable
                    // The initial tree model is whatever sStatus.load produces for the table;
                    // unlike the later refreshes, no store precedes this first load.
                    this.tree = new JTree(sStatus.load(jT));
                    // Client property read by the Metal look and feel to draw angled connecting
                    // lines; every rebuilt tree sets it again because a new JTree starts without
                    // it.
                    tree.putClientProperty("JTree.lineStyle", "Angled");
                    scrollPane = new JScrollPane(tree);

                    JTabbedPane tabbedPane=new JTabbedPane();
                    // Added without a constraint, so the tabs land in the BorderLayout centre and
                    // take the space left between toolbar and label.
                    contentPane.add(tabbedPane);

                    tabbedPane.addTab("StatusTree", scrollPane);

                    // The second tab wraps the same JTable the handlers read and write, so status
                    // changes they make with setValueAt appear here directly.
                    tabbedPane.addTab("Table", new JScrollPane(table.getTable()));
                    // Index 1 is the Table tab, so the table is the view shown first.
                    tabbedPane.setSelectedIndex(1);
                    tabbedPane.setBorder(BorderFactory.createTitledBorder("Status Panel"));

                    // Created before the dialog because the dialog is given this same Slurper
                    // instance.
                    slurper = new Slurper();
                    // The dialog receives references to the same table, Slurper, status store,
                    // content pane and scroll pane that the handlers use, plus the tree built just
                    // above.
                    dialog = new PopDialog(this, "Add New Slurper...", true, table, slurper, tree, sStatus, contentPane, scrollPane);

                    this.setSize(getToolkit().getScreenSize());             // the size where no window manager maximizes
                    this.setExtendedState(JFrame.MAXIMIZED_BOTH);           // set to maximize
                    // Closing the window only disposes the frame; the exit steps that stop
                    // downloads and save the status and logins run only from the Exit item or its
                    // Alt+X accelerator.
                    this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE); // close when end
                    // Made visible before menus and toolbar exist; they are attached further down
                    // and a final setVisible(true) follows at the end of setup.
                    this.setVisible(true);

                    // creates menubar and submenus
                    JMenuBar mb = new JMenuBar();
                    JMenu fileMenu = new JMenu("File");
                    JMenu settingMenu = new JMenu("Settings");
                    JMenu helpMenu = new JMenu("Help");

                    // default menu items
                    JMenuItem exitItem = new JMenuItem("Exit");
                    // New, Resume, Stop and Delete in the File menu mirror toolbar buttons 0, 2, 3
                    // and 4; the menu versions differ slightly in status tests and error handling,
                    // noted at each handler.
                    JMenuItem newItem = new JMenuItem("New Slurper");
                    JMenuItem resumeItem = new JMenuItem("Resume");
                    JMenuItem stopItem = new JMenuItem("Stop");
                    JMenuItem deleteItem = new JMenuItem("Delete");

                    // Each settings item opens its own dialog class, created anew on every click.
                    JMenuItem attributeItem = new JMenuItem("Attributes");
                    JMenuItem timingItem = new JMenuItem("Timing");
                    JMenuItem slurperItem = new JMenuItem("Slurper");
                    JMenuItem extensionItem = new JMenuItem("Extension");
                    JMenuItem formItem = new JMenuItem("Form Links");
                    JMenuItem pathLengthItem = new JMenuItem("Path Length");

                    JMenuItem aboutItem = new JMenuItem("About");

                    // add submenus for file and settings
                    fileMenu.add(newItem);
                    fileMenu.add(resumeItem);
                    fileMenu.add(stopItem);
                    fileMenu.add(deleteItem);
                    fileMenu.addSeparator();
                    fileMenu.add(exitItem);
                    settingMenu.add(slurperItem);
                    settingMenu.add(attributeItem);
                    settingMenu.add(timingItem);
                    settingMenu.add(extensionItem);
                    settingMenu.add(formItem);
                    settingMenu.add(pathLengthItem);

                    // add submenu for help
                    helpMenu.add(aboutItem);

                    // event listeners for menu
                    newItem.addActionListener(new ActionListener() {
                            // Shared behaviour with toolbar button 0: opens the add dialog centred
                            // on this frame, and once show returns stores the table and rebuilds
                            // the tree so an entry added through the dialog appears in both tabs.
                            public void actionPerformed(ActionEvent e) {
                                    try{
                                        tree = new JTree(sStatus.load(table.getTable()));
                                        dialog.setLocationRelativeTo(GUI.this);
                                        // Clearing the URL field and setting add mode reset the
                                        // reused dialog, which may still hold values left by a
                                        // previous Edit.
                                        dialog.getTextField().setText("");
                                        dialog.setEdit(false);
                                        dialog.show();
                                        // invalidate followed by validate re-lays out the content
                                        // pane after the dialog has been closed.
                                        contentPane.invalidate();
                                        contentPane.validate();
                                        // Store must come before load; otherwise the rebuilt tree
                                        // would show the status as it was before the dialog
                                        // changed the table.
                                        sStatus.store(table.getTable());
                                        tree = null;
                                        tree = new JTree(sStatus.load(table.getTable()));
                                        tree.putClientProperty("JTree.lineStyle", "Angled");
                                        // Swapping the viewport view is what puts the new tree on
                                        // screen; the tree field alone is not attached to any
                                        // container.
                                        scrollPane.setViewportView(tree);
                                        repaint();
                                        setVisible(true);
                                    }
                                    catch(Exception ie){
                                        // Failures are only printed; the user is not told, and the
                                        // refresh steps after the failing call are skipped.
                                        System.out.println("Error in GUI.java buttons[0] listener--->" + ie);
                                    }
                            }
                    });

                    resumeItem.addActionListener(new ActionListener() {
                            // Resumes every selected row whose status is exactly Not Complete; the
                            // other inequality tests are implied by that last one, so rows in any
                            // other state are left untouched.
                            public void actionPerformed(ActionEvent e) {
                                    try
                                    {
                                        // View indices of the selected rows; the loop bound
                                        // getSelectedRowCount equals this array's length, so with
                                        // no selection the loop body never runs.
                                        int []i=jT.getSelectedRows();
                                        tree = new JTree(sStatus.load(table.getTable()));
                                        for(int j=0; j<jT.getSelectedRowCount(); j++){
                                            // Rows with no URL in column 1 are skipped before
                                            // column 0 is read and cast.
                                            if(jT.getValueAt(i[j],1)!=null){
                                                if(((String)jT.getValueAt(i[j],0)).compareTo("Downloading")!=0 && ((String)jT.getValueAt(i[j],0)).compareTo("Error")!=0 && ((String)jT.getValueAt(i[j],0)).compareTo("Completed")!=0 &&((String)jT.getValueAt(i[j],0)).compareTo("Not Complete")==0){
                                                        // Column 3 becomes the directory passed to
                                                        // resumeDownload together with the URL, a fresh
                                                        // timestamp, the table and the row index.
                                                        File f = new File((String)jT.getValueAt(i[j],3));
                                                        date = new Date(System.currentTimeMillis());
                                                        slurper.resumeDownload((String)jT.getValueAt(i[j],1), f, date, table, i[j]);
                                                        // The status becomes Downloading after
                                                        // resumeDownload returns, so a second click on
                                                        // Resume skips this row.
                                                        jT.setValueAt("Downloading", i[j], 0);
                                                }
                                            }
                                        }

                                        // Store and rebuild happen once after the loop, so
                                        // resuming several rows writes the status a single time.
                                        sStatus.store(table.getTable());
                                        tree = null;
                                        tree = new JTree(sStatus.load(table.getTable()));
                                        tree.putClientProperty("JTree.lineStyle", "Angled");
                                        scrollPane.setViewportView(tree);
                                        contentPane.invalidate();
                                        contentPane.validate();
                                        repaint();
                                        setVisible(true);
                                    }
                                    catch (Exception ex)
                                    {
                                        System.out.println("Error in GUI.java --> "+ ex);
                                    }
                            }
                    });

                    stopItem.addActionListener(new ActionListener() {
                            // Stops selected rows that are Downloading or Waiting and marks them
                            // Not Complete; Error, Completed and Not Complete rows stay as they
                            // are.
                            public void actionPerformed(ActionEvent e) {
                                    try
                                    {
                                            int []i=jT.getSelectedRows();
                                            tree = new JTree(sStatus.load(table.getTable()));

                                            for(int j=0; j<jT.getSelectedRowCount(); j++){
                                                if(jT.getValueAt(i[j],1)!=null){
                                                    if(((String)jT.getValueAt(i[j],0)).compareTo("Error")!=0 && ((String)jT.getValueAt(i[j],0)).compareTo("Completed")!=0)
                                                    {
                                                        // Only the Downloading test decides here; after this
                                                        // block sets Not Complete, the Waiting test below
                                                        // reads the new value and fails, so a row is stopped
                                                        // at most once.
                                                        if(((String)jT.getValueAt(i[j],0)).compareTo("Not Complete")!=0 && ((String)jT.getValueAt(i[j],0)).compareTo("Downloading")==0)

                                                        {
                                                            slurper.stopDownload((String)jT.getValueAt(i[j],1));
                                                            jT.setValueAt("Not Complete", i[j], 0);
                                                        }

                                                        // A Waiting row, which the block above skips, is
                                                        // stopped here and marked Not Complete in the same
                                                        // way; its URL is also printed.
                                                        if(((String)jT.getValueAt(i[j],0)).compareTo("Waiting")==0)
                                                        {
                                                                slurper.stopDownload((String)jT.getValueAt(i[j],1));
                                                                System.out.println("stopDownload"+ jT.getValueAt(i[j],1));
                                                                jT.setValueAt("Not Complete", i[j], 0);
                                                        }
                                                    }
                                                }
                                            }
                                            // Single store and tree rebuild after all selected
                                            // rows are handled, as in Resume.
                                            sStatus.store(table.getTable());
                                            tree = null;
                                            tree = new JTree(sStatus.load(table.getTable()));
                                            tree.putClientProperty("JTree.lineStyle", "Angled");
                                            scrollPane.setViewportView(tree);
                                            contentPane.invalidate();
                                            contentPane.validate();
                                            repaint();
                                            setVisible(true);
                                    }
                                    catch (Exception ex)
                                    {
                                            System.out.println("Error in GUI.java --->>" + ex);
                                    }
                            }
                    });

                    deleteItem.addActionListener(new ActionListener() {
                            // Stops any selected row that is Downloading or Waiting, with one
                            // warning per such row, then calls deleteRow once; an exception inside
                            // the loop skips deleteRow and the refresh.
                            public void actionPerformed(ActionEvent e) {
                                    try
                                    {
                                            int []i=jT.getSelectedRows();
                                            tree = new JTree(sStatus.load(table.getTable()));

                                            // This for has no braces; its body is only the if
                                            // statement below, so deleteRow runs once after the
                                            // loop and not per row.
                                            for(int j=0; j<jT.getSelectedRowCount(); j++)
                                            if(jT.getValueAt(i[j],1)!=null){
                                                // Error and Completed rows pass through without a
                                                // stop call or a warning.
                                                if(((String)jT.getValueAt(i[j],0)).compareTo("Error")!=0 && ((String)jT.getValueAt(i[j],0)).compareTo("Completed")!=0)
                                                {
                                                    if(((String)jT.getValueAt(i[j],0)).compareTo("Not Complete")!=0 && ((String)jT.getValueAt(i[j],0)).compareTo("Downloading")==0)
                                                    {
                                                        slurper.stopDownload((String)jT.getValueAt(i[j],1));
                                                        // showMessageDialog is modal, so with several active
                                                        // rows the user dismisses one warning per row before
                                                        // deleteRow runs; the null parent centres it on the
                                                        // screen.
                                                        JOptionPane.showMessageDialog(null,jT.getValueAt(i[j],1) + " is Not Complete \n The Entry will be removed \n ","Deleting Entry",JOptionPane.WARNING_MESSAGE);
                                                    }

                                                    if(((String)jT.getValueAt(i[j],0)).compareTo("Waiting")==0)
                                                    {
                                                            // The status is not changed in this handler, so each
                                                            // row matches at most one of the two blocks and gets
                                                            // at most one warning.
                                                            slurper.stopDownload((String)jT.getValueAt(i[j],1));
                                                            System.out.println("stopDownload"+ jT.getValueAt(i[j],1));
                                                            JOptionPane.showMessageDialog(null,jT.getValueAt(i[j],1) + " is Not Complete \n The Entry will be removed \n ","Deleting Entry",JOptionPane.WARNING_MESSAGE);
                                                    }
                                                }
                                            }
                                            // Called once with no row argument; which rows it
                                            // removes is decided inside StatusTable.
                                            table.deleteRow();
                                            sStatus.store(table.getTable());
                                            tree = null;
                                            tree = new JTree(sStatus.load(table.getTable()));
                                            tree.putClientProperty("JTree.lineStyle", "Angled");
                                            scrollPane.setViewportView(tree);
                                            repaint();
                                            setVisible(true);
                                    }
                                    catch (Exception ex)
                                    {
                                            System.out.println(ex);
                                    }
                            }
                    });

                    exitItem.addActionListener(new ActionListener() {
                            // Stops all downloads, stores the table, writes the Slurper's saved
                            // logins to password.txt in the working directory, then exits;
                            // System.exit sits outside the try, so the program ends even when
                            // saving fails.
                            public void actionPerformed(ActionEvent e) {
                                    try
                                    {
                                            tree = new JTree(sStatus.load(table.getTable()));
                                            // stopAll runs before store, so the stored status
                                            // captures the table as stopAll leaves it.
                                            table.stopAll();
                                            sStatus.store(jT);
                                            // Each list element is written as one line of the
                                            // file, in list order.
                                            ArrayList<String> temp = slurper.getUserPass();
                                            File storage = new File("password.txt");
                                            // FileOutputStream creates the file or truncates an
                                            // existing one, so after a successful run the file
                                            // holds only the current list.
                                            PrintWriter out = new PrintWriter(new FileOutputStream(storage));
                                            // The permission calls follow the stream opening, so
                                            // the file already exists: read access is first
                                            // removed for everyone and then granted back to the
                                            // owner only; both calls report refusal by returning
                                            // false, not by throwing.
                                            storage.setReadable(false, false); // the logins: for the user's eyes alone
                                            storage.setReadable(true, true);
                                            for(String pass : temp){
                                                out.println(pass);
                                            }
                                            // Closing flushes the PrintWriter; without it buffered
                                            // lines could be lost when System.exit runs.
                                            out.close();
                                    }
                                    catch (Exception ex)
                                    {
                                            System.out.println(ex);
                                    }

                                    System.exit(0);
                            }
                    });

                    attributeItem.addActionListener(new ActionListener() {
                            // Builds a new AttributeDialog owned by this frame on each click and
                            // centres it on the frame; no reference is kept after show returns,
                            // and the settings items below repeat this pattern with their own
                            // dialog classes and the same title string.
                            public void actionPerformed(ActionEvent e) {
                                    AttributeDialog settingsPanel = new AttributeDialog(GUI.this, "Change Parser Setting...", true);
                                    settingsPanel.setLocationRelativeTo(GUI.this);
                                    settingsPanel.show();
                            }
                    });

                    slurperItem.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                    SlurperDialog slurperPanel = new SlurperDialog(GUI.this, "Change Parser Setting...", true);
                                    slurperPanel.setLocationRelativeTo(GUI.this);
                                    slurperPanel.show();
                            }
                    });

                    timingItem.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                    TimingDialog timingPanel = new TimingDialog(GUI.this, "Change Parser Setting...", true);
                                    timingPanel.setLocationRelativeTo(GUI.this);
                                    timingPanel.show();
                            }
                    });

                    extensionItem.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                    ExtensionDialog extensionPanel = new ExtensionDialog(GUI.this, "Change Parser Setting...", true);
                                    extensionPanel.setLocationRelativeTo(GUI.this);
                                    extensionPanel.show();
                            }
                    });

                    formItem.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                    FormDialog formPanel = new FormDialog(GUI.this, "Change Parser Setting...", true);
                                    formPanel.setLocationRelativeTo(GUI.this);
                                    formPanel.show();
                            }
                    });

                    pathLengthItem.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                    PathLengthDialog pathLengthPanel = new PathLengthDialog(GUI.this, "Change Parser Setting...", true);
                                    pathLengthPanel.setLocationRelativeTo(GUI.this);
                                    pathLengthPanel.show();
                            }
                    });

                    aboutItem.addActionListener(new ActionListener() {
                            // Builds the credits text and appends the JVM's total and free heap in
                            // bytes from Runtime; both figures are read at click time, so each
                            // opening shows current values.
                            public void actionPerformed(ActionEvent e) {
                                    String aboutText = "Slurper 2.0 by Alex Morgan & Sam Rivera\n";
                                    aboutText += "Slurper 1.0 by Jordan Lee & Casey Brooks\n";
                                    aboutText += "Supervisor: Dr Taylor Quinn\n\n";
                                    aboutText += "Copyright 2002,2006 Faculty of Engineering, Example University\n\n";
                                    // totalMemory is the heap the JVM currently holds, not the
                                    // maximum it may grow to.
                                    aboutText += "Total Memory used by JVM ="+Runtime.getRuntime().totalMemory()+"Bytes\n";
                                    aboutText += "Free Memory in JVM ="+Runtime.getRuntime().freeMemory()+"Bytes\n";
                                    JOptionPane.showMessageDialog(null,aboutText,"About Slurper",JOptionPane.INFORMATION_MESSAGE);
                            }
                    });

                    // Alt+X shortcut for exit
                    KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_X,KeyEvent.ALT_MASK);
                    // The accelerator fires the Exit handler from anywhere in the frame without
                    // opening the File menu.
                    exitItem.setAccelerator(ks);

                    // assign F to file menu
                    // assign S to settings menu
                    // assign H to help menu
                    // new as n
                    // resume as r
                    // stop as s
                    // exit as x
                    fileMenu.setMnemonic('F');
                    // S serves both the Settings menu and the Stop item; they do not clash because
                    // an item mnemonic acts only inside its open menu.
                    settingMenu.setMnemonic('S');
                    helpMenu.setMnemonic('H');
                    newItem.setMnemonic('N');
                    resumeItem.setMnemonic('R');
                    stopItem.setMnemonic('S');
                    // KeyEvent.VK_X has the same code as the character 'X', so this matches the
                    // char form used for the other items.
                    exitItem.setMnemonic(KeyEvent.VK_X);

                    // add submenus to menubar
                    mb.add(fileMenu);
                    mb.add(settingMenu);
                    mb.add(helpMenu);
                    setJMenuBar(mb);

                    // Create a toolbar
                    JToolBar toolbar = new JToolBar();
                    toolbar.setFloatable(false);  // toolbar cannot be dragged out of the frame

                    // These strings become the buttons' visible captions, padded with spaces to
                    // even out widths; their order fixes the index each handler below uses: 0 New,
                    // 1 Edit, 2 Resume, 3 Stop, 4 Delete, 5 Redownload.
                    String[] tooltipTexts={"    New   ","   Edit   ","Resume","    Stop   ","  Delete  ","Redownload"};
                    // Icons are resolved relative to Slurper's class location; if one is absent
                    // getResource returns null, the ImageIcon constructor throws, and the
                    // constructor's catch skips the rest of setup.
                    Icon[] icons = {new ImageIcon(Slurper.class.getResource("new.gif")),
                                        new ImageIcon(Slurper.class.getResource("edit.gif")),
                                        new ImageIcon(Slurper.class.getResource("resume.gif")),
                                        new ImageIcon(Slurper.class.getResource("stop.gif")),
                                        new ImageIcon(Slurper.class.getResource("delete.gif")),
                                        new ImageIcon(Slurper.class.getResource("redownload.gif"))
                                        };
                    JButton[] buttons={new JButton(tooltipTexts[0],icons[0]),
                                       new JButton(tooltipTexts[1],icons[1]),
                                       new JButton(tooltipTexts[2],icons[2]),
                                       new JButton(tooltipTexts[3],icons[3]),
                                       new JButton(tooltipTexts[4],icons[4]),
                                       new JButton(tooltipTexts[5],icons[5])
                                       };

                    // Each caption is placed below its icon and centred under it.
                    for(int i=0;i<buttons.length;i++){
                      buttons[i].setVerticalTextPosition(AbstractButton.BOTTOM);
                      buttons[i].setHorizontalTextPosition(AbstractButton.CENTER);
                      buttons[i].setSize(new Dimension(200,200));
                      toolbar.add(buttons[i]);
                      toolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
                    }

                    // Same steps as the New Slurper menu item.
                    buttons[0].addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                    try{
                                        tree = new JTree(sStatus.load(table.getTable()));
                                        dialog.setLocationRelativeTo(GUI.this);
                                        dialog.getTextField().setText("");
                                        dialog.setEdit(false);
                                        dialog.show();
                                        contentPane.invalidate();
                                        contentPane.validate();
                                        sStatus.store(table.getTable());
                                        tree = null;
                                        tree = new JTree(sStatus.load(table.getTable()));
                                        tree.putClientProperty("JTree.lineStyle", "Angled");
                                        scrollPane.setViewportView(tree);
                                        repaint();
                                        setVisible(true);
                                    }
                                    catch(Exception ie){
                                            System.out.println("Error in GUI.java buttons[0] listener--->" + ie);
                                    }
                            }
                    });

                    buttons[1].addActionListener(new ActionListener() {
                            // Opens the dialog in edit mode, pre-filled from the selected row,
                            // unless that row is Downloading; once show returns, the table is
                            // stored and the tree rebuilt.
                            public void actionPerformed(ActionEvent e) {
                                    try{
                                        // getSelectedRow gives the first selected row, or -1 with
                                        // no selection, in which case getValueAt throws and the
                                        // catch prints it.
                                        int i=jT.getSelectedRow();
                                        if (jT.getValueAt(i, 1) != null) {
                                            if (((String) jT.getValueAt(i, 0)).compareTo("Downloading") != 0) {
                                                String tempURL = (String) jT.getValueAt(i, 1);
                                                // Column 2 holds the depth as text; a non-numeric
                                                // value throws NumberFormatException and the dialog
                                                // never opens.
                                                int tempDepth = (Integer.parseInt(((String)jT.getValueAt(i, 2))));
                                                File tempDir = new File((String) jT.getValueAt(i, 3));
                                                // With limit -1, "user;" splits into ["user", ""],
                                                // so an empty password still fills fields[1]; a
                                                // string with no ';' gives one field and fields[1]
                                                // throws, ending the handler.
                                                String[] fields = slurper.getPassword(tempURL).split(";", -1); // empty fields kept
                                                String tempUser = fields[0];
                                                String tempPass = fields[1];

                                                tree = new JTree(sStatus.load(table.getTable()));
                                                dialog.setLocationRelativeTo(GUI.this);
                                                dialog.getTextField().setText(tempURL);
                                                // The depth value is used directly as the combo-box
                                                // index, so a depth of 3 selects entry 3.
                                                dialog.getDepthBox().setSelectedIndex(tempDepth);
                                                dialog.setDir(tempDir);
                                                dialog.setUserPass(tempUser, tempPass);
                                                // Hands the row index to the dialog; with one int
                                                // argument this is PopDialog's own setLocation, not
                                                // the Component method.
                                                dialog.setLocation(i);
                                                dialog.setEdit(true);
                                                dialog.show();
                                                contentPane.invalidate();
                                                contentPane.validate();
                                                sStatus.store(table.getTable());

                                                tree = null;
                                                tree = new JTree(sStatus.load(table.getTable()));
                                                tree.putClientProperty("JTree.lineStyle", "Angled");
                                                scrollPane.setViewportView(tree);

                                                repaint();
                                                setVisible(true);
                                        }
                                    }
                                    }
                                    catch(Exception ie){
                                            System.out.println("Error in GUI.java buttons[1] listener--->" + ie);
                                    }
                            }
                    });

                    buttons[2].addActionListener(new ActionListener() {
                            // Same resume logic as the Resume menu item, except that this version
                            // validates the content pane before storing.
                            public void actionPerformed(ActionEvent e) {
                                    try
                                    {
                                        int []i=jT.getSelectedRows();
                                        tree = new JTree(sStatus.load(table.getTable()));
                                        for(int j=0; j<jT.getSelectedRowCount(); j++){
                                            if(jT.getValueAt(i[j],1)!=null){
                                                if(((String)jT.getValueAt(i[j],0)).compareTo("Downloading")!=0 && ((String)jT.getValueAt(i[j],0)).compareTo("Completed")!=0 && ((String)jT.getValueAt(i[j],0)).compareTo("Error")!=0 &&((String)jT.getValueAt(i[j],0)).compareTo("Not Complete")==0)
                                                {
                                                        File f = new File((String)jT.getValueAt(i[j],3));
                                                        date = new Date(System.currentTimeMillis());
                                                        slurper.resumeDownload((String)jT.getValueAt(i[j],1), f, date, table, i[j]);
                                                        jT.setValueAt("Downloading", i[j], 0);
                                                }
                                            }
                                        }

                                        contentPane.invalidate();
                                        contentPane.validate();
                                        sStatus.store(table.getTable());

                                        tree = null;
                                        tree = new JTree(sStatus.load(table.getTable()));
                                        tree.putClientProperty("JTree.lineStyle", "Angled");
                                        scrollPane.setViewportView(tree);

                                        repaint();
                                        setVisible(true);
                                    }
                                    catch (Exception ex)
                                    {
                                            System.out.println("Error in GUI.java --> "+ ex);
                                    }
                            }
                    });

                    buttons[3].addActionListener(new ActionListener() {
                            // Unlike the Stop menu item, Not Complete rows are excluded up front;
                            // Downloading and Waiting rows are then stopped, logged and set to Not
                            // Complete.
                            public void actionPerformed(ActionEvent e) {
                                    try
                                    {
                                            int []i=jT.getSelectedRows();
                                            tree = new JTree(sStatus.load(table.getTable()));
                                            for(int j=0; j<jT.getSelectedRowCount(); j++){
                                                if(jT.getValueAt(i[j],1)!=null){
                                                    if(((String)jT.getValueAt(i[j],0)).compareTo("Not Complete")!=0 && ((String)jT.getValueAt(i[j],0)).compareTo("Error")!=0 && ((String)jT.getValueAt(i[j],0)).compareTo("Completed")!=0)
                                                    {
                                                        if(((String)jT.getValueAt(i[j],0)).compareTo("Downloading")==0)
                                                        {
                                                                slurper.stopDownload((String)jT.getValueAt(i[j],1));
                                                                System.out.println("stopDownload"+ jT.getValueAt(i[j],1));
                                                                jT.setValueAt("Not Complete", i[j], 0);
                                                        }
                                                    // Column 0 is read again after the Downloading block
                                                    // has set Not Complete, so a row that was
                                                    // Downloading does not also match Waiting.
                                                    if(((String)jT.getValueAt(i[j],0)).compareTo("Waiting")==0)
                                                    {
                                                            slurper.stopDownload((String)jT.getValueAt(i[j],1));
                                                            System.out.println("stopDownload"+ jT.getValueAt(i[j],1));
                                                            jT.setValueAt("Not Complete", i[j], 0);
                                                    }
                                                    }
                                                }
                                            }
                                            contentPane.validate();
                                            contentPane.invalidate();
                                            sStatus.store(table.getTable());

                                            tree = null;
                                            tree = new JTree(sStatus.load(table.getTable()));
                                            tree.putClientProperty("JTree.lineStyle", "Angled");
                                            scrollPane.setViewportView(tree);

                                            repaint();
                                            setVisible(true);
                                    }
                                    catch (Exception ex)
                                    {
                                            System.out.println("Error in GUI.java --->>" + ex);
                                    }
                            }
                    });

                    buttons[4].addActionListener(new ActionListener() {
                            // Unlike the Delete menu item, the stop loop and the deletion sit in
                            // separate try blocks, so deleteRow and the refresh still run when the
                            // loop throws.
                            public void actionPerformed(ActionEvent e) {
                                    try
                                    {
                                            int []i=jT.getSelectedRows();
                                            tree = new JTree(sStatus.load(table.getTable()));
                                            // Braceless for; its body is only the if statement
                                            // below.
                                            for(int j=0; j<jT.getSelectedRowCount(); j++)
                                                if(jT.getValueAt(i[j],1)!=null){
                                                    if(((String)jT.getValueAt(i[j],0)).compareTo("Error")!=0 && ((String)jT.getValueAt(i[j],0)).compareTo("Completed")!=0)
                                                    {
                                                        // Only Downloading decides this test; such a row is
                                                        // stopped and warned about, with its status left
                                                        // unchanged.
                                                        if(((String)jT.getValueAt(i[j],0)).compareTo("Not Complete")!=0 && ((String)jT.getValueAt(i[j],0)).compareTo("Downloading")==0)
                                                        {
                                                            slurper.stopDownload((String)jT.getValueAt(i[j],1));
                                                            JOptionPane.showMessageDialog(null,jT.getValueAt(i[j],1) + " is Not Complete \n The Entry will be removed \n ","Deleting Entry",JOptionPane.WARNING_MESSAGE);
                                                        }

                                                        if(((String)jT.getValueAt(i[j],0)).compareTo("Waiting")==0)
                                                        {
                                                                slurper.stopDownload((String)jT.getValueAt(i[j],1));
                                                                System.out.println("stopDownload"+ jT.getValueAt(i[j],1));
                                                                JOptionPane.showMessageDialog(null,jT.getValueAt(i[j],1) + " is Not Complete \n The Entry will be removed \n ","Deleting Entry",JOptionPane.WARNING_MESSAGE);
                                                        }
                                                    }
                                                }

                                    }
                                    catch (Exception ie)
                                    {
                                            System.out.println(ie);
                                    }
                                    try{
                                        // Runs once after the loop, whatever the loop did,
                                        // including when nothing was selected.
                                        table.deleteRow();
                                        contentPane.validate();
                                        contentPane.invalidate();
                                        sStatus.store(table.getTable());
                                        tree = null;
                                        tree = new JTree(sStatus.load(table.getTable()));
                                        tree.putClientProperty("JTree.lineStyle", "Angled");
                                        scrollPane.setViewportView(tree);
                                        repaint();
                                        setVisible(true);
                                    }
                                    catch(Exception ie){
                                            System.out.println(ie);
                                    }

                            }
                    });

                    buttons[5].addActionListener(new ActionListener() {
                            // Starts a fresh download for each selected row that has a URL, depth
                            // and directory, reusing the login saved for that URL, then refreshes;
                            // rows missing any of the three get a warning instead.
                            public void actionPerformed(ActionEvent e) {
                                    try
                                    {
                                        int []i=jT.getSelectedRows();
                                        for(int j=0; j<jT.getSelectedRowCount(); j++){
                                            // All three columns must be non-null; a null in any of
                                            // them sends the row to the warning branch.
                                            if(jT.getValueAt(i[j],1)!=null && jT.getValueAt(i[j],2)!=null && jT.getValueAt(i[j],3)!=null){
                                                String url = (String) jT.getValueAt(i[j],1);
                                                // A non-numeric depth throws here and, being inside
                                                // the loop's try, abandons the remaining selected
                                                // rows; the second try below still refreshes.
                                                int depth = (Integer.parseInt(((String)jT.getValueAt(i[j], 2))));
                                                File dir = new File((String) jT.getValueAt(i[j],3));
                                                // The URL is given to URLString with no further
                                                // arguments, and its absolute form seeds the
                                                // SpiderArgs together with the depth.
                                                URLString urlstr=new URLString(url,null,null);
                                                SpiderArgs sarg=new SpiderArgs(urlstr.returnAbsolute(),1,depth,1);
                                                // Same login split as in Edit: a stored value
                                                // without ';' makes fields[1] throw and aborts the
                                                // remaining rows.
                                                String t = slurper.getPassword(url);
                                                String[] fields = t.split(";", -1); // empty fields kept
                                                String username = fields[0];
                                                String password = fields[1];
                                                // The row's view index is stored in sarg.progress
                                                // before startDownload receives the URL, depth,
                                                // directory, a new timestamp, the table, the login
                                                // and these arguments.
                                                sarg.progress = i[j];
                                                slurper.startDownload(url,depth,dir,new Date(),table,username,password,sarg);
                                                // redownload and the store-and-rebuild run once per
                                                // started row, before the next selected row is
                                                // handled.
                                                table.redownload();
                                                sStatus.store(table.getTable());
                                                tree = null;
                                                tree = new JTree(sStatus.load(table.getTable()));
                                                tree.putClientProperty("JTree.lineStyle", "Angled");
                                                scrollPane.setViewportView(tree);
                                                repaint();
                                                setVisible(true);
                                            }else{
                                                // The reported number is the zero-based view index,
                                                // so the first table row appears as 0.
                                                JOptionPane.showMessageDialog(null,"One or more of the required field is missing for row number: "+i[j],"Error! Download cannot Start",JOptionPane.WARNING_MESSAGE);
                                            }
                                        }
                                    }
                                catch(Exception ie){
                                        System.out.println(ie);
                                }

                                try{
                                        // Final refresh runs whatever happened in the loop, so the
                                        // tree matches the table even after a failure or an empty
                                        // selection.
                                        contentPane.validate();
                                        contentPane.invalidate();
                                        sStatus.store(table.getTable());
                                        tree = null;
                                        tree = new JTree(sStatus.load(table.getTable()));
                                        tree.putClientProperty("JTree.lineStyle", "Angled");
                                        scrollPane.setViewportView(tree);
                                        repaint();
                                        setVisible(true);
                                }
                                catch(Exception ie){
                                        System.out.println(ie);
                                }
                            }
                    });

                    // Place the components in the frame
                    contentPane.add(toolbar, BorderLayout.NORTH);
                    // Credit line placed in the south region below the tabs.
                    JLabel bottomLabel = new JLabel("Java Slurper 2.0(2005/2006) created by: J.Lee , C.Brooks"+
                    "   Enhanced by: A.Morgan, Sam Rivera "+
                    "     under supervision: Dr. Taylor Quinn");
                    contentPane.add(bottomLabel, BorderLayout.SOUTH);
                    setVisible(true);

                    // Handed to the table last; if setup failed earlier, the table never receives
                    // the Slurper.
                    table.setSlurper(slurper);
                }
                catch(Exception e)
                {
                    System.out.println(e);
                }
        }

        /**
         * Public form of the handlers' refresh sequence: store the table, rebuild the tree from
         * the stored status and swap it into the StatusTree tab. The StatusTable holds this frame
         * through setGUI, so it can call this; errors are printed and the refresh stops at the
         * failing step.
         */
        public void painting()
        {
                try
                {
                        contentPane.validate();
                        contentPane.invalidate();
                        // Store precedes load, so the rebuilt tree reflects the table's current
                        // rows and statuses.
                        sStatus.store(table.getTable());
                        tree = null;
                        tree = new JTree(sStatus.load(table.getTable()));
                        tree.putClientProperty("JTree.lineStyle", "Angled");
                        // Only the viewport view changes; the tab and its scroll pane stay in
                        // place.
                        scrollPane.setViewportView(tree);
                        repaint();
                        setVisible(true);
                }
                catch(Exception e)
                {
                        System.out.println("Error in GUI painting "+ e);
                }
        }
}
