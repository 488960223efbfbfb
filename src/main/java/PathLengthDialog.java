/*
 * Shows a Swing dialog that edits the pathLength entry of user.set, which ParserForHTML reads as
 * the longest address it will follow. The constructor loads user.set, prefills the text field,
 * lays out the panels and wires the buttons; callers then position it with setLocationRelativeTo
 * and call show. OK checks the entry, writes the whole property set back to user.set and closes;
 * CANCEL closes without saving.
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

public class PathLengthDialog
{
	private JPanel dPanel = new JPanel();
	private JLabel attributeDefault = new JLabel(" Maximum path length: ");
	private JLabel description = new JLabel(" ISO 9660 defines a maximum directory depth of 8,");
	private JLabel description2 = new JLabel(" assuming a maximum length of 255,");
	private JLabel description3 = new JLabel(" maximum Slurper settings pathname allowed is 200");
	
	private JLabel userDefineAttribute = new JLabel(" Enter the maximum path length allowed : ");
	private JTextField attributeText = new JTextField();
	private JPanel buttonsPanel = new JPanel();
	private JButton okButton = new JButton("OK");
	private JButton cancelButton = new JButton("CANCEL");
	private JButton[] buttons = {okButton, cancelButton};
	private JDialog dialog;
	
	
	/**
	 * Holds every entry loaded from user.set, not only pathLength, so storing it on OK keeps the
	 * other settings such as Extension.
	 */
	private Properties dlstatus=new Properties();  	
	
	public PathLengthDialog(Frame owner, String title, boolean modal) 
	{
		
		try
		{
			
					FileInputStream settingInput = new FileInputStream("user.set");
					dlstatus.load(settingInput);
					settingInput.close();
		}
			catch(Exception ei)
		{
			System.out.println("Error in Opening user.set in PathLengthDialog.java -->"+ei);
		}
		
	    // Without a pathLength entry getProperty returns null and the field starts empty.
	    attributeText.setText(dlstatus.getProperty("pathLength"));
		
		// Rows fill left to right, so the blank labels pad the left column and the three
		// description lines stack on the right.
		dPanel.setLayout(new GridLayout(4,2));
		dPanel.add(attributeDefault);		
		dPanel.add(description);
		dPanel.add(new JLabel());
		dPanel.add(description2);
		dPanel.add(new JLabel());
		dPanel.add(description3);
		dPanel.add(userDefineAttribute);
		dPanel.add(attributeText);
	
		dialog = new JDialog(owner, title, modal);
		Container dialogContentPane = dialog.getContentPane();
		dialogContentPane.add(dPanel, BorderLayout.CENTER);
		for(int i = 0; i < buttons.length; i++)
		{
				
			buttonsPanel.add(buttons[i]);
		}
		dialogContentPane.add(buttonsPanel, BorderLayout.SOUTH);
		dialog.pack();
		addButtonsListeners();
	}
	

	
	private void addButtonsListeners()
	{
		cancelButton.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						dialog.dispose();
					}
				}
			);
		okButton.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						
					try
						{

									// Only one to three digits are checked: "150" is stored, "0"
									// or "250" becomes 200 with a warning, and "1000" or "abc"
									// leaves the loaded value, which is still saved.
									if(attributeText.getText().matches("\\d{1,3}"))					
									{
										int pathLimit = Integer.parseInt(attributeText.getText());
										if((pathLimit <= 200 ) && (pathLimit > 0 ))
										{									
											dlstatus.setProperty("pathLength",	attributeText.getText());  											
										}
										else
										{
											dlstatus.setProperty("pathLength","200");
											javax.swing.JOptionPane.showMessageDialog(null,
										   "Value should not exceed 200", 
										 "Exceed Slurper allowed Local Storage Pathname Length",
												JOptionPane.WARNING_MESSAGE);
										}
									}
									
									
									// An empty field stores an empty value, which makes
									// ParserForHTML's parse fail and skip the length check.
									if(attributeText.getText().compareToIgnoreCase("")==0)
									{
										dlstatus.setProperty("pathLength","");
									}				
			// Save the settings and close the file 
								FileOutputStream statusFileStream = new FileOutputStream(new File("user.set"));
								// store rewrites the whole file from dlstatus with the given
								// header line.
								dlstatus.store(statusFileStream, "Download Status File");
								statusFileStream.close(); 

						}
						catch(Exception ei)
						{
							System.out.println("Error in PathLengthDialog-->"+ei);		
							// On failure the value is cleared only in memory; the dialog closes
							// either way.
							dlstatus.setProperty("pathLength","");
						}
						dialog.dispose();
					}
				}
			);
	}
	
	public void setLocationRelativeTo(Component c)
	{
		dialog.setLocationRelativeTo(c);
	}
	
	public void show()
	{
		// With modal set, this call blocks until a button disposes the dialog.
		dialog.setVisible(true);
	}
}
