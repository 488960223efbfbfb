/*
 * Builds a titled panel that collects a start URL, a depth from 0 to 15, a download directory and
 * a localhost-only flag. Each control is exposed through a getter so the owning window can read
 * values and attach its own handlers. The directory button gets no listener here; the caller wires
 * it and reports the chosen folder back through setDirLabel.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *  The class creates user interface
 *  let user to select a search range
 *  The class is to set up a custom panel
 */

public class DialogPanel extends JPanel {
    //dialog variables
    private JButton directory = new JButton("Directory");
    private JLabel urlLabel = new JLabel("URL: ");
    private JTextField urlText = new JTextField("", 20);
    private JTextField directoryLabel = new JTextField();
    /**
     * Items are the integers 0 to 15 in order, so each item's index equals its value.
     */
    private JComboBox depth = new JComboBox(new Object[] { new Integer("0"),
                                      new Integer("1"), new Integer("2"),
                                      new Integer("3"), new Integer("4"),
                                      new Integer("5"), new Integer("6"),
                                      new Integer("7"), new Integer("8"),
                                      new Integer("9"), new Integer("10"),
                                      new Integer("11"), new Integer("12"),
                                      new Integer("13"), new Integer("14"),
                                      new Integer("15") });
    private JCheckBox localCheckBox = new JCheckBox("Download Localhost Sites Only",true);

    public DialogPanel() {
        File file = new File("Slurper/");
        // Replaces the field built in the initializer; it starts with the absolute form of Slurper
        // under the working directory and is read-only, so only setDirLabel changes it.
        directoryLabel = new JTextField(file.getAbsolutePath());
        setBorder(BorderFactory.createTitledBorder("Slurper : "));
        directoryLabel.setEditable(false);
        directoryLabel.setPreferredSize(new Dimension(300, 20));

        JPanel mainPane = new JPanel();
        JPanel panel1 = new JPanel();
        JPanel panel2 = new JPanel();
        JPanel panel3 = new JPanel();
        // Rows stack as URL and depth on top, directory in the middle and the localhost check box
        // at the bottom.
        mainPane.setLayout(new BorderLayout());
        panel3.setLayout(new BorderLayout());

        panel3.setBorder(BorderFactory.createTitledBorder("Download Region "));

        panel1.add(urlLabel);
        panel1.add(urlText);
        panel1.add(depth);

        panel2.add(directory);
        panel2.add(directoryLabel);

        //panel 3
        panel3.add(localCheckBox,BorderLayout.WEST);

        mainPane.add(panel1, BorderLayout.NORTH);
        mainPane.add(panel2, BorderLayout.CENTER);
        mainPane.add(panel3, BorderLayout.SOUTH);
        add(mainPane);

    }

    protected String getURL() {
        return urlText.getText();
    }

    protected int getDepth() {
        // Returns the index, which equals the chosen number: picking 7 gives 7. JComboBox returns
        // -1 when nothing is selected.
        return depth.getSelectedIndex();
    }

    protected Object getSelectedItem(){
        // Returns the same choice as the Integer object itself.
        return depth.getSelectedItem();
    }
    protected JTextField getTextField() {
        return urlText;
    }

    protected JButton getDir() {
        return directory;
    }

    protected JTextField getDirectoryLabel() {
        return directoryLabel;
    }
    protected JCheckBox getLocalCheckBox(){
       return localCheckBox;
    }

    protected JComboBox getDepthBox(){
        return depth;
    }

    protected void setDirLabel(File path) {
        directoryLabel.setText(path.getAbsolutePath());
    }
}
