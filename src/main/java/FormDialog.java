/*
 * Lets the user edit the formAction value in user.set, creating that file with defaults when it is
 * absent. The constructor writes six default keys to a new file, loads the file into a Properties
 * object and fills the field. OK saves the field back over the file, while CANCEL closes without
 * saving. An empty entry or a failed save falls back to login.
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

public class FormDialog {
    private JPanel dPanel = new JPanel();
    private JLabel attributeDefault = new JLabel(" Form Action Link: ");
    private JLabel attributesDescription = new JLabel(" For expert users only. In order to better parse for POST action link, ");
    private JLabel attributesDescription2 = new JLabel(" please enter a unique identifier for the POST link. ");
    private JLabel example = new JLabel(" Example: <form method=\"POST\" action=\"login.php\">");
    private JLabel exampleExplaination = new JLabel(" Therefore the unique identifier in this example is \"login\"");
    private JLabel userDefineAttribute = new JLabel(" Unique identifier separated by commas (,) or space : ");
    private JTextField attributeText = new JTextField();
    private JPanel buttonsPanel = new JPanel();
    private JButton okButton = new JButton("OK");
    private JButton cancelButton = new JButton("CANCEL");
    private JButton[] buttons = {okButton, cancelButton};
    private JDialog dialog;
    private Properties dlstatus = new Properties();

    public FormDialog(Frame owner, String title, boolean modal) {
        try {
        	File userFile = new File("user.set");
        	// On a first run the file is created and filled with defaults, so the load below finds
        	// keys such as formAction=login instead of an empty file.
        	if(!userFile.exists()){
        		userFile.createNewFile();
        		Properties dl_properties = new Properties();
        		FileOutputStream fos = new FileOutputStream(userFile);
        		dl_properties.setProperty("MaxSpiderPerSite","30");
        		dl_properties.setProperty("Timeout","30000");
    	        dl_properties.setProperty("LocalHostOnly","yes");
    	        dl_properties.setProperty("Retry","20");
    	        dl_properties.setProperty("Extension","");
    	        dl_properties.setProperty("formAction","login");
    	        // The defaults are written with a header comment, and the stream is closed before
    	        // the file is reopened for reading.
    	        dl_properties.store(fos, "User Settings File");
    	        fos.close();
        	}
            FileInputStream settingInput = new FileInputStream("user.set");
            dlstatus.load(settingInput);
            settingInput.close();
        }
        catch (Exception ei) {
            System.out.println("Error in Opening user.set in FormDialog.java -->" + ei);
        }
        // Shows the saved identifiers, which are login for a freshly created file.
        attributeText.setText(dlstatus.getProperty("formAction"));
        // Five rows of two cells: blank labels keep the later description lines in the right
        // column, and the field sits beside its label in the last row.
        dPanel.setLayout(new GridLayout(5, 2));
        dPanel.add(attributeDefault);
        dPanel.add(attributesDescription);
        dPanel.add(new JLabel());
        dPanel.add(attributesDescription2);
        dPanel.add(new JLabel());
        dPanel.add(example);
        dPanel.add(new JLabel());
        dPanel.add(exampleExplaination);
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
                    // The text is saved as typed, with commas or spaces between identifiers kept
                    // as they are, e.g. login,signin.
                    dlstatus.setProperty("formAction", attributeText.getText());
                    // Only empty text compares equal to "", so a blank entry is stored as login
                    // rather than left empty.
                    if (attributeText.getText().compareToIgnoreCase("") == 0) {
                        dlstatus.setProperty("formAction", "login");
                    }
                    // Rewrites user.set from the properties loaded at construction, so other keys
                    // get the values they had when this dialog opened.
                    FileOutputStream statusFileStream = new FileOutputStream(new File("user.set"));
                    dlstatus.store(statusFileStream, "Download Status File");
                    statusFileStream.close();
                } catch (Exception ei) {
                    System.out.println("Error in FormDialog-->" + ei);
                    // After a failed write, only the in-memory value returns to login, and the
                    // dialog still closes.
                    dlstatus.setProperty("formAction", "login");
                }
                dialog.dispose();
            }
        });
    }

    public void setLocationRelativeTo(Component c) {
        dialog.setLocationRelativeTo(c);
    }

    public void show() {
        // Blocks until a button disposes the dialog when it is modal.
        dialog.setVisible(true);
    }
}
