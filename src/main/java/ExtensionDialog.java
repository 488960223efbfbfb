/*
 * Lets the user edit the Extension value kept in user.set. The constructor loads user.set into a
 * Properties object and shows the stored value in the field. OK saves the field back and rewrites
 * the file, while CANCEL closes without saving.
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
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ExtensionDialog {
    private JPanel dPanel = new JPanel();
    private JLabel attributeDefault = new JLabel(" File Exclusion: ");
    private JLabel attributesDescription = new JLabel(" By default all files are downloaded. Files to be ");
    private JLabel attributesDescription2 = new JLabel(" exluded from download must be entered below without spacing. ");
    private JLabel userDefineAttribute = new JLabel(" Files to be excluded separated by comma (,) : ");
    private JTextField attributeText = new JTextField();
    private JPanel buttonsPanel = new JPanel();
    private JButton okButton = new JButton("OK");
    private JButton cancelButton = new JButton("CANCEL");
    private JButton[] buttons = {okButton, cancelButton};
    private JDialog dialog;
    private Properties dlstatus = new Properties();


    public ExtensionDialog(Frame owner, String title, boolean modal) {
        // user.set is not created here; if it is missing, the error is printed, the properties
        // stay empty and the field starts blank.
        try {
            FileInputStream settingInput = new FileInputStream("user.set");
            dlstatus.load(settingInput);
            settingInput.close();
        }
        catch (Exception ei) {
            System.out.println("Error in Opening user.set in ExtensionDialog.java -->" + ei);
        }
        attributeText.setText(dlstatus.getProperty("Extension"));
        // Three rows of two cells: the blank label keeps the second description line in the right
        // column, and the field sits beside its label in the last row.
        dPanel.setLayout(new GridLayout(3, 2));
        dPanel.add(attributeDefault);
        dPanel.add(attributesDescription);
        dPanel.add(new JLabel());
        dPanel.add(attributesDescription2);
        dPanel.add(userDefineAttribute);
        dPanel.add(attributeText);
        dialog = new JDialog(owner, title, modal);
        Container dialogContentPane = dialog.getContentPane();
        dialogContentPane.add(dPanel, BorderLayout.CENTER);
        for (int i = 0; i < buttons.length; i++) {
            buttonsPanel.add(buttons[i]);
        }
        dialogContentPane.add(buttonsPanel, BorderLayout.SOUTH);
        dialog.pack();
        addButtonsListeners();
    }

    private void addButtonsListeners() {
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    dlstatus.setProperty("Extension", attributeText.getText());
                    // compareToIgnoreCase returns 0 against "" only for empty text, so a blank
                    // entry is stored as an empty Extension value.
                    if (attributeText.getText().compareToIgnoreCase("") == 0) {
                        dlstatus.setProperty("Extension", "");
                    }
                    // The file is rewritten from the properties loaded when this dialog was built,
                    // so every other key in user.set keeps the value it had then.
                    FileOutputStream statusFileStream = new FileOutputStream(new File("user.set"));
                    dlstatus.store(statusFileStream, "Download Status File");
                    statusFileStream.close();
                } catch (Exception ei) {
                    System.out.println("Error in AttributeDialog-->" + ei);
                    // After a failed write, the value is cleared in memory only, and the dialog
                    // still closes.
                    dlstatus.setProperty("Extension", "");
                }
                dialog.dispose();
            }
        });
    }

    public void setLocationRelativeTo(Component c) {
        dialog.setLocationRelativeTo(c);
    }

    public void show() {
        // Blocks until OK or CANCEL when the dialog is modal.
        dialog.setVisible(true);
    }
}
