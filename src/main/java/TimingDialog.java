/*
 * Shows a dialog for the Timeout and Retry keys of user.set. The constructor loads every key of
 * user.set into dlstatus, puts the two current values into the text fields and lays out the
 * dialog. OK writes the edited values into dlstatus and stores the whole set over user.set, while
 * Cancel only closes. Nothing is kept between dialogs, since each new TimingDialog reads the file
 * again.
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

/**
 * Settings dialog for Timeout and Retry in user.set, read by HttpClient and FtpClient.
 */
public class TimingDialog {

	private JPanel dPanel 	= new JPanel();

	private JLabel attributeDefault 	= new JLabel(" Default: ");

	private JLabel attributesDescription 	= new JLabel("Default Timeout = 30000 milliseconds");
	private JLabel attributesDescription2 	= new JLabel("Default Retry = 20 times after a timeout");

	private JLabel userDefineAttribute 	= new JLabel(" User Define Timeout (milliseconds): ");
	private JLabel userDefineAttribute2 	= new JLabel(" User Define Retry: ");

	private JTextField attributeText 	= new JTextField();
	private JTextField attributeText2 	= new JTextField();

	private JPanel buttonsPanel 	= new JPanel();

	private JButton okButton 	= new JButton("OK");
	private JButton cancelButton 	= new JButton("CANCEL");

	private JButton[] buttons = {okButton,
			cancelButton};

	private JDialog dialog;
	/**
	 * Holds all keys of user.set, not only the two edited here, so saving keeps the others. When
	 * the load fails it starts empty, and a later OK then writes a user.set holding only Timeout
	 * and Retry.
	 */
	private Properties dlstatus =  new Properties();


	TimingDialog(Frame owner, String title, boolean modal){

		try{
			FileInputStream settingInput = new FileInputStream("user.set");
			dlstatus.load(settingInput);
			settingInput.close();
		}
		catch(Exception ei){System.out.println("Error in TimingDialog.java -->"+ei);} 

		//fill in the old values in the dialog Box.
		attributeText.setText(dlstatus.getProperty("Timeout"));
		attributeText2.setText(dlstatus.getProperty("Retry"));

		// Four rows of two cells: the default heading beside the timeout default, a blank cell
		// beside the retry default, then each user-defined label beside its field.
		dPanel.setLayout(new GridLayout(4,2));
		dPanel.add(attributeDefault);
		dPanel.add(attributesDescription); // timeout
		dPanel.add(new JLabel());
		dPanel.add(attributesDescription2); // retry
		dPanel.add(userDefineAttribute); 
		dPanel.add(attributeText);
		dPanel.add(userDefineAttribute2);
		dPanel.add(attributeText2);

		// With modal true, show() blocks the caller until OK or Cancel disposes the dialog.
		dialog = new JDialog(owner, title, modal);
		Container dialogContentPane = dialog.getContentPane();
		dialogContentPane.add(dPanel, BorderLayout.CENTER);
		for (int i=0; i<buttons.length; i++)
			buttonsPanel.add(buttons[i]);
		dialogContentPane.add(buttonsPanel, BorderLayout.SOUTH);

		dialog.pack();

		addButtonsListeners();
	}	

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

					// An empty field falls back to its default (30000, 20).
					dlstatus.setProperty("Timeout",attributeText.getText());
					// Only a field with no characters counts as empty; a field holding spaces is
					// stored as typed.
					if(attributeText.getText().compareToIgnoreCase("")==0)
					{
						dlstatus.setProperty("Timeout","30000");
					}
					dlstatus.setProperty("Retry",attributeText2.getText());
					if(attributeText2.getText().compareToIgnoreCase("")==0)
					{
						dlstatus.setProperty("Retry","20");
					}

					// every key loaded from user.set is written back
					FileOutputStream    statusFileStream     	= new FileOutputStream(new File("user.set"));

					dlstatus.store(statusFileStream,"Download Status File");	
					statusFileStream.close();

				}    
				catch (Exception ei){
					System.out.println("Error in TimingDialog-->"+ei);
				}

				// The dialog closes after OK even when storing fails; the error is only printed.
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
