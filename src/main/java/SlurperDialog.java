/*
 * Lets the user view and edit two crawl settings, the maximum spiders per site and the
 * local-host-only flag, which are kept in the properties file user.set. The constructor creates
 * that file with defaults if it is absent, loads it, fills the two fields, builds the dialog and
 * wires its buttons, so it must finish before show or setLocationRelativeTo is called. OK writes
 * the fields back to the file, and Cancel just closes the dialog.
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

public class SlurperDialog {

	private JPanel dPanel 	= new JPanel();

	private JLabel attributeDefault 	= new JLabel(" Default: ");

	private JLabel attributesDescription 	= new JLabel("Default Maximum spider per site = 30");
	private JLabel attributesDescription2 	= new JLabel("Default Local Host only download = yes");
	private JLabel attributesDescription3 	= new JLabel("Changing them will affect the performance.");

	private JLabel userDefineAttribute 	= new JLabel(" User Define Max spider: ");
	private JLabel userDefineAttribute2 	= new JLabel(" User Define Local Host Only (yes/no): ");

	private JTextField attributeText 	= new JTextField();
	private JTextField attributeText2 	= new JTextField();

	private JPanel buttonsPanel 	= new JPanel();

	private JButton okButton 	= new JButton("OK");
	private JButton cancelButton 	= new JButton("CANCEL");

	private JButton[] buttons = {okButton,
			cancelButton};

	private JDialog dialog;
	/**
	 * Holds every key read from user.set, not just the two shown, so that OK rewrites the file
	 * with the other keys unchanged.
	 */
	private Properties dlstatus =  new Properties();


	SlurperDialog(Frame owner, String title, boolean modal){
		//set properties into Properties

		try{
			File userFile = new File("user.set");
			if(!(userFile.exists())) {
				// The defaults are written only when the file is missing; an existing file, even
				// one lacking some keys, is left as it is.
				userFile.createNewFile(); 
				// create a new attribute file to store all the following default values .
				Properties dl_properties  = new Properties();
				FileOutputStream fos = new FileOutputStream(userFile);
				// set default properties of MaxSpiderPerSite =30, TimeOut=30secs , LocalOnly=yes, Retry =20, Extension =""(all), formAction=login

				dl_properties.setProperty("MaxSpiderPerSite", "30");
				dl_properties.setProperty("Timeout","30000");
				dl_properties.setProperty("LocalHostOnly","yes");
				dl_properties.setProperty("Retry","20");
				dl_properties.setProperty("Extension","");
				dl_properties.setProperty("formAction","login");
				dl_properties.store(fos,"User Settings File");
				fos.close();
			}

			// Reads the file on every construction, whether it was just created or was already
			// there.
			FileInputStream settingInput = new FileInputStream("user.set");
			dlstatus.load(settingInput);
			settingInput.close();
		}
		catch(Exception ei){System.out.println("Error in SlurperDialog.java -->"+ei);} 

		//fill in the old values in the dialog Box.
		attributeText.setText(dlstatus.getProperty("MaxSpiderPerSite"));
		attributeText2.setText(dlstatus.getProperty("LocalHostOnly"));

		// The ten cells fill row by row: the heading beside the first description, a blank beside
		// each of the next two descriptions, then each prompt beside its text field.
		dPanel.setLayout(new GridLayout(5,2));
		dPanel.add(attributeDefault);
		dPanel.add(attributesDescription); //max spider
		dPanel.add(new JLabel());
		dPanel.add(attributesDescription2); // localhostonly yes no
		dPanel.add(new JLabel());
		dPanel.add(attributesDescription3); // performance warning
		dPanel.add(userDefineAttribute); 
		dPanel.add(attributeText);
		dPanel.add(userDefineAttribute2);
		dPanel.add(attributeText2);

		// This message box is modal, so the constructor waits here until the user dismisses it,
		// before the dialog itself is built.
		JOptionPane.showMessageDialog(null,"The default Maximum spider per site = 30 \n Default Local Host only download = yes \n Warning: Changing them will affect the performance ","Warning!", JOptionPane.WARNING_MESSAGE);


		dialog = new JDialog(owner, title, modal);
		Container dialogContentPane = dialog.getContentPane();
		dialogContentPane.add(dPanel, BorderLayout.CENTER);
		for (int i=0; i<buttons.length; i++)
			buttonsPanel.add(buttons[i]);
		dialogContentPane.add(buttonsPanel, BorderLayout.SOUTH);

		dialog.pack();


		addButtonsListeners();
	}	
	/**
	 * 
	 * button Listener
	 * 
	 */
	private void addButtonsListeners() {

		// The "Cancel" button
		cancelButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e){  
				dialog.dispose();
			}
		});

		// The "OK" button
		okButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) {
				try{      	    

					dlstatus.setProperty("MaxSpiderPerSite",attributeText.getText());
					// Only a field left completely empty falls back to the default; any other
					// text, even spaces or a non-number, is saved as typed, and SpiderQueue later
					// reads MaxSpiderPerSite with Integer.parseInt.
					if(attributeText.getText().compareToIgnoreCase("")==0)
					{
						dlstatus.setProperty("MaxSpiderPerSite","30");
					}
					dlstatus.setProperty("LocalHostOnly",attributeText2.getText());
					if(attributeText2.getText().compareToIgnoreCase("")==0)
					{
						dlstatus.setProperty("LocalHostOnly","yes");
					}

					// Truncates and rewrites user.set with all loaded keys plus the two edited
					// ones.
					FileOutputStream    statusFileStream     	= new FileOutputStream(new File("user.set"));

					dlstatus.store(statusFileStream,"Download Status File");	
					statusFileStream.close();

				}    
				catch (Exception ei){
					System.out.println("Error in AttributeDialog-->"+ei);
				}


				// Reached after the catch too, so a failed save still closes the dialog and is
				// reported only on the console.
				dialog.dispose();
			}
		});

	}

	public void setLocationRelativeTo(Component c) {
		dialog.setLocationRelativeTo(c);
	}

	public void show() {
		dialog.setVisible(true);
	}

}
