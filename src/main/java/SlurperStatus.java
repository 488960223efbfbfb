import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTable;

/**
 * Persists slurp table rows in slurp.slp. Key "-1" holds the row count and keys "0" to "count-1"
 * hold one comma-separated row each.
 */
public class SlurperStatus     {

	private Properties 	dlstatus 	=  new Properties();
	private File 		statusFile; 
	private boolean 	fileNotFound;

	public SlurperStatus() throws IOException,FileNotFoundException {

		statusFile= new File("slurp.slp");

		if(!(statusFile.exists())) {
			// store clears this flag once it has written the file.
			fileNotFound	=true;
			statusFile.createNewFile(); 
		}

		FileInputStream    inputStream     	= new FileInputStream(statusFile);
		dlstatus.load(inputStream);
		inputStream.close();
	}//constructor

	/**
	 * Get the information from the Status file and store into the tables
	 * 
	 * @param table slurp table
	 * @return hastTable: contain all the error message and the tables
	 * @throws IOException
	 * @throws FileNotFoundException
	 */

	protected Hashtable load (JTable table) throws IOException,FileNotFoundException {
		dlstatus 		=  new Properties();
		statusFile= new File("slurp.slp");

		if(!(statusFile.exists()) || statusFile.length() == 0) { // empty when a run ended before its first store
			fileNotFound	=true;
			statusFile.createNewFile(); 
		}
		FileInputStream    inputStream     	= new FileInputStream(statusFile);
		dlstatus.load(inputStream); 
		inputStream.close(); // all is read: a row that fails to parse below leaves no stream open
		int count=0;
		Hashtable    ht     	= new Hashtable();
		Vector		completed	=new Vector();
		Vector		nCompleted	=new Vector();
		Vector		error 		=new Vector();
		String      s0   		= new String();
		String      s1   		= new String();
		String      s2   		= new String();
		boolean add 		= false;

		if(!(fileNotFound)) {   
			// A file with rows but without the "-1" key makes parseInt fail, so load throws.
			count = Integer.parseInt(dlstatus.getProperty(new Integer(-1).toString())) ;    	

			for(int i=0 ;i<count;i++) {

				// Fields are read in the order status, url, links found, page, size. A comma
				// inside a field shifts every later field, and fewer than five tokens throws. The
				// sixth stored field is never read.
				StringTokenizer tokenizer = new StringTokenizer(dlstatus.getProperty(new Integer(i).toString()));

				String   s	= tokenizer.nextToken(",");
				s0=s;
				table.setValueAt(s, i, 0);	//input status
				s	= tokenizer.nextToken(",");

				s1=s;

				table.setValueAt(s, i, 1);	//input url to slurper table 

				s	= tokenizer.nextToken(",");

				table.setValueAt(s, i, 2);	//this is the links found count, input links found

				s	= tokenizer.nextToken(",");
				if (!s.equals("null")) {
					table.setValueAt(s, i, 3);	// input the page . if it is not null(completed and error manipulate).
					s2=s;
				}

				s	= tokenizer.nextToken(",");
				if (!s.equals("null")) {
					table.setValueAt(s,i,4); // input the website size
				}

				//to be stored in the hashTable separately, different category of index

				if (s0.compareToIgnoreCase("Not Complete")==0)				
				{
					nCompleted.addElement(s1+"("+s2+")");
					add=true;
				}

				if (s0.compareToIgnoreCase("Completed")==0)
				{
					completed.addElement(s1+"("+s2+")");
					add=true;
				}

				if (s0.compareToIgnoreCase("Downloading")==0)//downloading into not complete
				{
					nCompleted.addElement(s1+"("+s2+")");
					add=true;
				}

				if (s0.compareToIgnoreCase("waiting")==0) //the one that are waiting to be downloaded
				{
					nCompleted.addElement(s1+"("+s2+")");				
					add=true;
				}

				if (s0.compareToIgnoreCase("Error")==0)//error cases
				{
					error.addElement(s1);
					add=true;
				}
				// any other cases, just treat as error files
				if (!(add)) error.addElement(s1);
				// Reset for every row, so each row lands in exactly one list.
				add=false;

			}

		}	
		//hashtable	
		ht.put("Not Complete",nCompleted);
		ht.put("Completed",completed);
		ht.put("Error in these downloads", error);



		inputStream=null; 
		dlstatus 	= null;
		nCompleted	=null;
		error 		=null;
		completed	=null;
		return (ht);			

	}

	/**
	 * Push the informtion in the slurp table into the status file.
	 * Each row is stored as the comma separated values of its first six columns.
	 * @param table
	 * @throws IOException
	 */
	protected void store(JTable table) throws IOException{
		dlstatus = new Properties();
		FileInputStream inputStream =new FileInputStream(statusFile);
		// Existing keys are loaded first, so rows above the new count stay in the file. Load
		// ignores them because it reads only up to the count.
		dlstatus.load(inputStream);

		// The table's full row count is written first and replaced by the index of the first row
		// without a url. For example, 100 rows with rows 0 to 11 filled stores 12.
		dlstatus.setProperty(new Integer(-1).toString(),new Integer(table.getRowCount()).toString()); 

		for(int i=0;i<table.getRowCount();i++)
		{
			if (table.getValueAt(i,1)==null) {// stop at the first row without a url; the count is the rows stored so far
				dlstatus.setProperty(new Integer(-1).toString(),new Integer(i).toString());				
				break;
			}
			// Null cells are written as the text "null".
			dlstatus.setProperty(new Integer(i).toString(),table.getValueAt(i,0)+","+table.getValueAt(i,1)+","+table.getValueAt(i,2)+","+table.getValueAt(i,3)+","+table.getValueAt(i,4)+","+table.getValueAt(i,5));
		}

		FileOutputStream    statusFileStream     	= new FileOutputStream(statusFile);

		dlstatus.store(statusFileStream,"Download Status File");	
		fileNotFound = false;

		inputStream.close();
		statusFileStream.close();   	    
		statusFileStream=null;
		inputStream=null;
		dlstatus 	= null;
	}
}
