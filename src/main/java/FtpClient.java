import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * 
 * This class implements standard ftp protocol. 1) When a ftp url is specified,
 * if it is a file, then it is stored as a file. 2) If it is a directory, then
 * directory.list of that directory is downloaded. 3) Recursively we go into each
 * directory upto a possible depth specified by user [maxDepth]. 4) Downloads can
 * be resumed from the length of the existing local file.
 * 
 */
public class FtpClient {

    // Connection variables
    private int TIMEOUT;
    private int RETRY;
    private long restartpoint = 0;
    private Connection cmdConn;
    private PrintStream cmdout;
    private BufferedReader cmdin;
    private String host;
    private String URI;
    private int port;
    private File file;
    private StatusTracker st;
    private SpiderArgs args;
    private boolean dirDL = false; // Indicates if directory is downloaded
    private ArrayList<String> directory = new ArrayList<String>();
    StatusTable stable;

    /**
     * constructor, initializes some files and creates streams
     * @param args commmand line arguments
     * @param stable StatusTable which is on the frontend
     */
    public FtpClient(SpiderArgs args,StatusTable stable) {

        this.stable = stable;
        URLString url = new URLString(args.url, null, null);
        this.host = url.getHost();
        this.port = url.getPort();
        this.URI = url.getURI();
        this.st = args.tracker;
        this.args = args;
        this.file = args.file;
        // Connection timeout and number of retries from settings
        this.TIMEOUT = Integer.parseInt(args.settings.getProperty("Timeout"));
        this.RETRY = Integer.parseInt(args.settings.getProperty("Retry"));
    }

    /**
     * Connects to host and uri specified in the constructor of this class
     * @return true if succeeded
     * @throws InterruptedIOException
     * @throws IOException
     */
    public boolean connect() throws InterruptedIOException, IOException {

        this.cmdConn = new Connection(host, port,TIMEOUT,args.threadgroup);
        this.cmdout = cmdConn.getPrintStream();
        this.cmdin = cmdConn.getBufferedReader();

        System.out.println(getReply()); // Success code 220 is to be received
        return true;
    }

    /**
     * Logs in into the host with username and password.
     * @return true if succeeded
     * @throws InterruptedIOException
     * @throws IOException
     */
    public boolean login() throws InterruptedIOException,IOException{

        cmdout.println("user " +args.userName);
        readReply();
        cmdout.println("pass " +args.passWord);
        readReply();
        return true;
    }

    /**
     * Downloads a file specified by uri and stores it as sFile
     * @param uri
     * @param sFile
     * @return true if succeeded
     * @throws InterruptedIOException
     * @throws IOException
     */
    public boolean download(String uri,File sFile) throws InterruptedIOException,IOException{

        Connection dataport = getDataport();
        
        if(dataport==null) // Connection to dataport failed
            return false;
        
        DataInputStream is = dataport.getDataStream();
        byte b[] = new byte[2048];

        // Restart download from a position
        restartpoint = sFile.length();
        cmdout.println("type i"); // Switch to binary mode
        if (!getReply().startsWith("200")) return false;

        cmdout.println("rest " + restartpoint); // Inidcate start position to server
        if (!getReply().startsWith("350")) return false;

        cmdout.println("retr " + uri); // Ask server to retrieve file
        if (!getReply().startsWith("1")) return false; // 150, or 125 on a data connection already open

        args.status = 2; // Change status of file
        st.add(args);

		int amount;
		long percent = 0;
		int position = stable.getPositionURI("ftp://" + host);

        sFile.createNewFile(); // Create a new file or open existing file

        RandomAccessFile outfile = new RandomAccessFile(sFile,"rw"); // Open file in write mode

        if(restartpoint!=0) // If this is a restart start writing from restart location
            outfile.seek(restartpoint);

		while((amount = is.read(b)) != -1) {
			outfile.write(b, 0, amount); // Write to file
			percent += amount; // Compute total number of bytes read
            String progress = uri + " [" + percent +" bytes]";
            stable.showProgress(position,progress); // Show progress
		}

        getReply();

        dataport.close();
        outfile.close();
        return true; // File is downloaded successfully
	}

    /** Gracefully tears down connection to the server
     * @param temp indicates the status of download (success or failed)
     * @return temp (i/e; same return value)
     */
    private boolean close(boolean temp) {
        
        
		args.status = 3;
        st.add(args);

        cmdout.println("quit");
        cmdConn.close();
        return temp;
	}

    /**
     * Sends a "PASV" request to the server and retrieves the IP address and port
     * of dataport to which connection is to be setup. This is usually
     * invoked before data transfer commands
     * @return Connection to the dataport (new Socket)
     * @throws InterruptedIOException
     * @throws IOException
     */
    private Connection getDataport() throws InterruptedIOException,IOException {

        String Reply = null;
        String host=null;
        int port=0;

        cmdout.println("PASV"); // Ask server to return the dataport address

        Reply = getReply();
        StringTokenizer reply = new StringTokenizer(Reply); // Process IP and port number
        reply.nextToken("(");
        host = reply.nextToken("(, ") + "." + reply.nextToken(", ") + "." + reply.nextToken(", ")
                                      + "." + reply.nextToken(", ");
        int highport = (Integer.parseInt(reply.nextToken(", ")) << 8) & 0xFF00;
        int lowport  = (Integer.parseInt(reply.nextToken(", )." )) ) ;
        port = highport + lowport;
        return new Connection(host,port,TIMEOUT,args.threadgroup);
    }

    /**
     * Retrieves the reply from the server. Gets the whole reply which may contain
     * more than one line of text.
     * @return reply string
     * @throws InterruptedIOException
     * @throws IOException
     */
    private String getReply() throws InterruptedIOException,IOException{
        
        String reply=null;
        String sockoutput;
		sockoutput = cmdin.readLine();
		System.out.println(sockoutput);
        reply=sockoutput;
		while( sockoutput!=null &&
				(!Character.isDigit(sockoutput.charAt(0)) ||
				!Character.isDigit(sockoutput.charAt(1)) ||
				!Character.isDigit(sockoutput.charAt(2)) ||
				sockoutput.charAt(3) != ' ') ) {

			sockoutput = cmdin.readLine();
			reply+=sockoutput;
			System.out.println(sockoutput);
		}

		return reply;
	}

    /**
     * Gets the reply arrays. Another version of getReply.
     * This one is useful when multiple lines of reply is expected
     * @return replyArray raw reply
     * @throws IOException
     */
    private ArrayList<String> readReply() throws IOException{

        String line = cmdin.readLine();
        
        if(line.length()<3)
            throw new IOException("Short reply received");

        String replyCode = line.substring(0,3);
        ArrayList<String> reply = new ArrayList<String>();
        
        if(line.charAt(3)=='-'){

            boolean complete = false;

            while(!complete){

                line=cmdin.readLine();
                if(line==null)
                    throw new IOException("Unexpected null reply received");
                else if(line.length()==0)
                    continue;
                else if(line.length()>3 && line.substring(0,3).equals(replyCode)
                   && line.charAt(3) == ' ')
                    complete = true;

                reply.add(line);
            }
        }

        return reply;
    }

    /**
     * returns files to download, saves directory.list file
     * @param uri takes in a uri to change to and lists files
     * @param mode indicates if file is being downloaded in the beginning (false) or 
     * when going through the directory (true)
     * @return an ArrayList of files that needs to be downloaded
     */
    private ArrayList<String> getDir(String uri, boolean mode){
        
        // Can be going down the directory list
        
        ArrayList<String> files = new ArrayList<String>();
        
        try{
            if(URI.compareToIgnoreCase("/") != 0){
               
                int first = URI.lastIndexOf("/");
                int last  = URI.indexOf(".",first);
                if(last>0){// URI points to a file, change to its parent directory
                    String tempURI = URI.substring(0,first);
                    cmdout.println("CWD " + tempURI);
                    readReply();
                    }
                else{
                    cmdout.println("CWD " + uri);
                    readReply();
                }
            } else {
                if(mode) {
                    cmdout.println("CWD /");
                    readReply();
                    cmdout.println("CWD " + uri);
                    readReply();
                }
            }
           
            //Get the list of files in the directory
            cmdout.println("TYPE A");
            readReply();
           
            Connection dataport = getDataport();
            if(dataport==null)
                return files;
                        
            cmdout.println("LIST");
            getReply();
            
            LineNumberReader in = new LineNumberReader(dataport.getInputStreamReader());
            ArrayList<String> lines = new ArrayList<String>();
            String line = null;
            
            while( (line = in.readLine()) != null) {  
                lines.add(line);
            }
            readReply();
            
            if(in != null) in.close();
            if(dataport != null) dataport.close();

            //Write list of files in the directory cwd to file
            //Tokenize the filenames and write to PrintWriter
            int pos = URI.indexOf(".");
            PrintWriter out;
           
            if(pos>0){
                File dirFile = new File(file.getParent()+"/directory.list");
                dirFile.createNewFile();
                out = new PrintWriter(new FileOutputStream(dirFile));   
                dirDL=false; 
            } else {
                File dirs;
                if(mode)                    
                    dirs = new File(file.getParent()+uri.substring(URI.lastIndexOf("/"))); // file's folder is URI's
                else
                    dirs = new File(file.getParent());
                
                File dirFile = new File(dirs, "directory.list");
                if(!dirs.exists()) dirs.mkdirs();
                dirFile.createNewFile();
                out = new PrintWriter(new FileOutputStream(dirFile));
                dirDL=true;                
            }
           
            for(String element : lines) {
                
                StringTokenizer token = new StringTokenizer(element);
                String fileName = null;
                
                while(token.hasMoreTokens())
                    fileName = token.nextToken();
                
                // Entries of a listing name items inside the current directory only
                if(fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0)
                    continue;
                
                if(!fileName.startsWith(".") && fileName.contains(".")){ // Skips hidden files and . / ..
                    out.println(fileName);
                    
                    //Check with user.set for Extension.
                    Properties status = new Properties();
                    try {
                        FileInputStream settingInput = new FileInputStream("user.set");
                        status.load(settingInput);
                        settingInput.close();
                    } catch(Exception ei){
                        System.out.println("Error in Opening user.set in FTPClient --> "+ ei);
                        return new ArrayList<String>();
                    }
                    
                    String temp="",compare="";
                    boolean test=true;
                                    
                    //Filtering Process
                    StringTokenizer t1 = new StringTokenizer(status.getProperty("Extension", "")," "); // none excluded when unset
            
                    while(t1.hasMoreTokens()){
                        StringTokenizer t2= new StringTokenizer(t1.nextToken(), ",");
            
                        while(t2.hasMoreTokens()){
                            compare=t2.nextToken();
                            int pos2 = fileName.lastIndexOf(".");
                            temp=fileName.substring(pos2+1);
                            
                            if(temp.equals(compare)){
                                test=false;
                                break;
                            }
            
                            if(!test)
                              break;
                        }            
                    }
                
                    if(test) files.add(fileName);

                } else if(!fileName.contains(".")){
                    // Directory found
                    out.println(fileName + " <DIR>");
                    directory.add(uri+"/"+fileName);
                }                              
            }
            
            out.close();
            
        } catch(Exception e){
            System.out.println("Error occured in FTPClient: getDir --> " + e);
        }
                 
        return files;
    }

    /**
     * 
     * @param retry number of retries to resume
     * @return returns true if file(s) downloaded successfully
     */
    private boolean execute(int retry){
       
         try{
                        
            // Step 1
            if(!connect()) // Connect to host
               return false;

            // Step 2
            if(!login())
                return false;
                        
            // Step 3, Download index, directory structure and all files one level below uri
            ArrayList<String> files=getDir(URI, false);
            
            if(dirDL){
                               
                if(files.size() != 0){                                        
                    for(String link : files){                                                
                        String temp = file.getParentFile()+"/"+link;
                        File tFile = new File(temp);
                        download(link,tFile);                    
                    }                
                }                
                // #Directory Structure present in ArrayList directory
                if(args.curDepth <= args.maxDepth){
                    for(int i = 0; i < args.maxDepth; i++){   
                        if(directory.size()!=0){
                            ArrayList<String> tempArray = new ArrayList<String>();
                            for(String copy : directory)
                                tempArray.add(copy);
                            directory.clear();               
                            for(String dir : tempArray){
                                files=getDir(dir, true);                        
                                if(files.size()!=0){                                        
                                    for(String link : files){                                                
                                        String temp = file.getParentFile()+"/"+dir.substring(URI.lastIndexOf("/"))+"/"+link;
                                        File tFile = new File(temp);
                                        download(link,tFile);                    
                                    }                
                                }                        
                            }
                            tempArray.clear(); 
                        }
                    }
                }
                return close(true);    
           }
            
            // Step 4 Download a file
            return close(download(URI,file));

        } catch(InterruptedIOException iioe){
            if(cmdConn != null) cmdConn.close(); // the retry opens a new one
            if(retry>=RETRY) return false;
            System.out.println("Resuming download");
            return execute(retry+1);
        } catch(Exception e) {
            System.out.println("Error in FtpClient" + e);
        }
                
        return false;    
    }

    /** 
     * Executes
     */
    public void run(){
        // Returns true if successfully downloaded
        if(!execute(0)){
			args.status = 5;
            st.add(args);
		}
    }
}
