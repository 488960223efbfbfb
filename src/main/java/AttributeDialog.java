/*
 * Lets the user edit the HTML_Attributes value kept in parser.txt in the working directory. The
 * constructor creates the file if it is absent, loads it into a Properties object and fills the
 * text field from it. It then shows a blocking warning and builds the dialog, which show()
 * displays. OK writes the field back into the same Properties object and rewrites the whole file,
 * while CANCEL only closes the dialog, so nothing is saved until OK.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *  This class is used when the user wants to
 *  redefine the attributes that are extracted from pages. This
 *  class gets user-defined attributes and stores them into parser.txt
 *  for later reference
 */
public class AttributeDialog {
    private JPanel dPanel = new JPanel();
    private JLabel attributeDefault = new JLabel("Default Attributes : ");
    private JLabel attributesDescription = new JLabel("Default HTML attributes is href, src, url and background. ");
    private JLabel attributesDescription2 = new JLabel("If more than one attributes, use comma(,),");
    private JLabel attributesDescription3 = new JLabel("without spacing to separate them");
    private JLabel userDefineAttribute = new JLabel("User define attributes: ");
    private JTextField attributeText = new JTextField();
    private JPanel buttonsPanel = new JPanel();
    private JButton okButton = new JButton("OK");
    private JButton cancelButton = new JButton("CANCEL");
    private JButton[] buttons = {okButton, cancelButton};
    private JDialog dialog;
    /**
     * Holds every key read from parser.txt, so a save rewrites the other keys along with
     * HTML_Attributes.
     */
    private Properties dlstatus = new Properties();
    private File statusFile;
    private boolean fileNotFound;

    AttributeDialog(Frame owner, String title, boolean modal) {
        try {
            statusFile = new File("parser.txt");
            // Creating an empty file first lets the load below succeed on a first run; if creation
            // or loading fails, the error is printed and the properties stay empty.
            if (!statusFile.exists()) {
                fileNotFound = true;
                statusFile.createNewFile();
            }
            FileInputStream statusInput = new FileInputStream(statusFile);
            dlstatus.load(statusInput);
            statusInput.close();
        }
        catch (Exception ei) {
            System.out.println("Error in AttributeDialog.java -->" + ei);
        }

        //init the values of text field from parser.txt
        attributeText.setText(dlstatus.getProperty("HTML_Attributes"));

        //dialog's layout
        dPanel.setLayout(new GridLayout(4, 2));
        // Cells fill row by row across the 4 x 2 grid; the blank labels take the left column so
        // each description line sits under the one above, and the field lands beside its label in
        // the last row.
        dPanel.add(attributeDefault);
        dPanel.add(attributesDescription);
        dPanel.add(new JLabel());
        dPanel.add(attributesDescription2);
        dPanel.add(new JLabel());
        dPanel.add(attributesDescription3);
        dPanel.add(userDefineAttribute);
        dPanel.add(attributeText);

        //warning the users
        JOptionPane.showMessageDialog(null, "The default HTML attributes for the parser is href, \n src and background.  \n Warning: adding non-HTML attributes to parser will create passing error!", "Warning!", JOptionPane.WARNING_MESSAGE);

        //dialog interface
        dialog = new JDialog(owner, title, modal);
        Container dialogContentPane = dialog.getContentPane();
        dialogContentPane.add(dPanel, BorderLayout.CENTER);
        for (int i = 0; i < buttons.length; i++) {
            buttonsPanel.add(buttons[i]);
        }
        dialogContentPane.add(buttonsPanel, BorderLayout.SOUTH);
        dialog.pack();
        // Both handlers dispose the dialog field, which is set by this point.
        addButtonsListeners();
    }

    //Listener for user actions
    private void addButtonsListeners() {

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               dialog.dispose();
            }
        });

        // action of button: ok -> store the input content into parser.txt, close dialog
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // The text is stored exactly as typed, with no trimming or check of the comma
                    // format.
                    dlstatus.setProperty("HTML_Attributes", attributeText.getText());
                    FileOutputStream statusFileStream = new FileOutputStream(statusFile);
                    // store rewrites the whole file from the in-memory set, adding a header
                    // comment and a timestamp line.
                    dlstatus.store(statusFileStream, "Download Status File");
                    statusFileStream.close();
                }
                catch(Exception ei)
                {
                    // A failed write is only printed; the dialog still closes below and the user
                    // sees no message.
                    System.out.println("Error in AttributeDialog-->" + ei);
                }
                dialog.dispose();
            }
        });
    }

    public void setLocationRelativeTo(Component c) {
        dialog.setLocationRelativeTo(c);
    }

    public void show() {
        // For a modal dialog this call blocks until OK or CANCEL disposes it.
        dialog.setVisible(true);
    }
}
