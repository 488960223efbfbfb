/*
 * Copies an HTML file into a sibling temp file while pulling link addresses out of its tags, then
 * can swap the copy in for the original. The constructor opens both files and loads two property
 * sets: parser.txt (created empty if absent) for extra attribute names, and user.set for excluded
 * extensions and a path-length limit. findlinks walks each tag and hands its inside to getLink,
 * which writes the tag back with the address rewritten relative through URLString and returns the
 * absolute form. clearFile should follow findlinks, which closes the writer that fills the temp
 * file.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class ParserForHTML
{
	private String root;
	private File tempout;
	private File file;
	private BufferedReader in;
    private BufferedWriter out;
	URLString urlStr;

	private Properties dlstatus=new Properties();  
	private Properties status=new Properties();
	private File statusFile;
	private boolean fileNotFound;
	private String d_directory="";
	

	/*
		Constructor: Open the HTML file for parsing
     */

	public ParserForHTML(SpiderArgs args) throws IOException, FileNotFoundException
	{
		root = args.url;
		file = args.file;
		// The temp name replaces the extension, so "page.html" becomes "page_temp.txt" in the same
		// directory; a name with no dot makes lastIndexOf return -1 and substring throw.
		tempout = new File(file.getParentFile(), 
			file.getName().substring(0, file.getName().lastIndexOf('.'))
			+"_temp.txt");
		if (tempout.exists()) 
		{
			tempout.delete();
		}
		tempout.createNewFile(); 
		in = new BufferedReader(new FileReader(file));
         out = new BufferedWriter(new FileWriter(tempout));
        
  		statusFile = new File("parser.txt");
 		if(statusFile.exists() == false) 
		{
			// Records that parser.txt was just created empty, so getLink skips the user-defined
			// attribute lookup.
			fileNotFound = true;
			statusFile.createNewFile();
		}
		FileInputStream parserInput = new FileInputStream(statusFile);
		dlstatus.load(parserInput);
		parserInput.close();
		
		try 
		{
			// A missing user.set is only logged; status then stays empty, so no extension is
			// excluded and the pathLength parse in getLink fails.
			FileInputStream settingInput = new FileInputStream("user.set");
			status.load(settingInput);
			settingInput.close();
		}	
		catch(Exception ei)
		{
			System.out.println("Error in Opening user.set in ParserForHTML -->"+ei);
		}    
	}

	/*
		Parse the HTML file, copy it to the temp file and find links
     */
    public Vector findlinks() throws IOException, FileNotFoundException
    {
		Vector v = new Vector();
		int p = 0; // position of "<" in the line
		String line;
		// The outer loop reads one input line; the inner loop consumes its tags left to right, and
		// whatever follows the last tag is written with a newline below.
		while ((line = in.readLine()) != null)
		{
			while(line != null)
			{	
				p = line.indexOf("<");
				if (p < 0)
			  	break; 

				int q = 0;
               
			 	// A tag spanning lines is joined by appending later lines with no separator until
			 	// a '>' appears; if input ends first, both streams are closed and the links found
			 	// so far are returned without writing the unfinished tag.
			 	while((q = line.indexOf(">",p)) < 0) // search for '>' in this line
				{
					String l = in.readLine();
					if(l == null)
					{
						in.close();
						out.close();
                   
						return v;
					}

			  		line += l;
				}
				// Text up to and including '<' is copied unchanged; getLink writes the tag body.
				out.write(line,0,p+1);

				// The substring includes the closing '>', so getLink's output completes the tag.
				String u = getLink(line.substring(p+1,q+1));
				if (u != null && u.length()>0)
				{
					// skip links whose extension is in the excluded list
					String temp="";
					StringTokenizer tokenizer=new StringTokenizer(status.getProperty("Extension", ""), // none excluded when unset
								" ,\n\t"); 
					String compare="";
					boolean test=true;
					// The extension is the text after the last dot, e.g. "img/a.gif" gives "gif";
					// with no dot the whole address is compared, and the match is case-sensitive.
					int pos=u.lastIndexOf(".");
					temp=u.substring(pos+1);
					while(tokenizer.hasMoreTokens())
					{
						compare=tokenizer.nextToken();
						if(temp.equals(compare)==true)
						{
							test=false;
							break;
						}
					}
					if(test)
					{			
				    v.addElement(u);					    	
						
					}
				}
				// Dropping everything through '>' lets the next pass find the following tag on the
				// same line.
				line = line.substring(q+1);
			}
			out.write(line, 0, line.length());
			out.newLine();

		}
		in.close();
        out.close();

		return v;
    }

	/*
		Look for an address in the tag contents
		Write the tag to the temp file with the address made relative
     */
	private String getLink(String s) throws IOException, FileNotFoundException
    {

		int p = 0;
		int found = 0;

		// The attribute is picked by the first hit in a fixed order: URL (5), href (1), SRC (2),
		// BACKGROUND (3), then parser.txt names (4); each is a plain substring search of the tag
		// body.
		p = s.indexOf("URL");
        
		if (p<0)
		{
		  p = s.indexOf("URL");
		  if (p>=0)
		  {
  			found = 5;
		  }
        	
		}
		else
		{
		  found = 5;
        }
		if(found == 0)
		{
			p = s.indexOf("href");
			if (p<0)
			{
				p = s.indexOf("HREF");
				if (p>=0)
				{
					found = 1;
				}
			}
			else
			{
				found = 1;
			}
		}

        
		if(found == 0)
		{
			p = s.indexOf("SRC");
			if (p<0)
			{
				p = s.indexOf("src");
				if (p>=0)
				{
						found = 2;
				}
			}
			else
			{
					found = 2;
			}
		}
		if(found == 0)
		{

			p = s.indexOf("BACKGROUND");
			if (p<0)
			{
				p = s.indexOf("background");
				if (p>=0)
				{
					found = 3;
				}
			}
			else
			{
					found = 3;
				}
		}
			
		/* 
		 * The following bit of code finds HTML attributes in s that
		 * may contain a URL of interest. It checks the user-defined 
		 * attributes listed in parser.txt
		 */ 
		
		
		if(found==0 && 
				fileNotFound==false && 
				dlstatus.getProperty("HTML_Attributes")!=null)
		{
		// The attribute list splits on commas and whitespace, so "data, poster" yields data and
		// poster.
		Pattern pattern=Pattern.compile("[,\\s]+");		
		String[] listOfString = pattern.split(dlstatus.getProperty("HTML_Attributes"));
		for(String htmlAttrib : listOfString)
			{
				if((htmlAttrib!=null )||(htmlAttrib.compareToIgnoreCase("")!=0))
					{
				
						p=s.indexOf(htmlAttrib);	
					
						if (p>0)
							{
								found = 4;
								break;
							}
						}
				}
			}
		if (found != 0)
		{
			int p1 = 0;
			if( found == 5)
			{
			 // For URL the address starts after the last '=', e.g. content="0;URL=next.html" gives
			 // next.html up to the closing quote; other attributes start at the first quote after
			 // the name.
			 p1 = s.lastIndexOf("="); // look for the last '='
	        }
			else
		   {
		  p1 = s.indexOf('"', p); // look for '"' after the attribute name
		  }
					// Addresses starting with javascript or containing '#', '(' or ')' are kept as
					// they are: the whole tag body is written and no link is returned.
					if (p1 < 0 ||
						s.substring(p1+1).startsWith("javascript") || 
						s.substring(p1+1).contains("#") ||
						s.substring(p1+1).contains("(") ||
						s.substring(p1+1).contains(")"))
					{
						out.write(s, 0, s.length()); // <A.. HREF || SRC = javascript :
						return null;
					}
		  	int p2 = s.indexOf('"', p1+1); // look for another '"' after the '"' 
		

		  // Without a closing quote the tag is written unchanged by the else branch.
		  if (p2 > 0)
		  {
			try{			
							// A missing or non-numeric pathLength makes parseInt throw; that is
							// logged and the length check is skipped, so the address is still
							// processed.
							String pathlength=status.getProperty("pathLength");
							int pathLimit=Integer.parseInt(pathlength);
							if((s.substring(p1+1,p2)).length()>pathLimit)
							{
							out.write(s, 0, s.length());
							System.out.println("FileLength= "+(s.substring(p1+1,p2)).length()+" "+s.substring(p1+1,p2));
							return null;
							}
						}catch(Exception e)
						{
						System.out.println("Exception in ParserForHTML pathLength "+e);
						}
			   // Writing through the opening quote, then the relative address, then from the
			   // closing quote on changes only the text between the quotes.
			   out.write(s, 0, p1+1);
			  try
              {
								
								URLString url=new URLString(s.substring(p1+1,p2), root, d_directory);
                   if(url.isValidURL())
                   {
					     out.write(url.returnRelative(),0, url.returnRelative().length());
						 out.write(s,p2, s.substring(p2).length());
						 return url.returnAbsolute();
                   }
				else{
				  // An address URLString rejects is written back unchanged and not returned.
				  out.write(s,p1+1, s.substring(p1+1).length());	
			return null;
				}
				
              }
              catch (MalformedURLException e)
              {
				  out.write(s,p1+1, s.substring(p1+1).length());	
                  
				  // The message dialog blocks, so parsing pauses until it is dismissed.
				  javax.swing.JOptionPane.showMessageDialog(null,"in malformedURLException","test",
                      JOptionPane.WARNING_MESSAGE);

                  System.out.println("Error in getlink "+e);
                   return null;
              }
			  
		  }
		  else
		  out.write(s, 0, s.length());
	}
		else
		{
	      
		out.write(s, 0, s.length());
		}
			return null;
    }
	
	public void clearFile() throws IOException, FileNotFoundException
	{
		// Replaces the downloaded page with the rewritten copy.
		file.delete();
		tempout.renameTo(file);
	}



}
