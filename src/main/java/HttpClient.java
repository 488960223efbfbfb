import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.imageio.ImageIO;

/**
 * This class handles HTTP Protocol.
 * - Checks for logins and posts data to .php, .jsp and .asp pages.
 * - Gets files and images (retrieves both). Saves the images in the file specified.
 */
public class HttpClient {

    // Connection Variables
    private int TIMEOUT;
    private int RETRY;
    private String host;
    private String URI;

    // Global Variables
    private Connection connection;
    private PrintStream out;
    private DataInputStream in;
    private int port;
    private URLString url;
    private SpiderArgs args;
    private StatusTracker st;
    private StatusTable stable;


    /**
     * Constructor: Initializes Connection
     * @param args parameters used in this class
     * @param stab status table which is on the frontend
     */
    public HttpClient(SpiderArgs args, StatusTable stab){

		this.stable=stab;
        this.url= new URLString(args.url, null, null); // Parse URL

        this.host = this.url.getHost();
        this.port = this.url.getPort();
        this.URI = this.url.getURI();
        this.args = args;
        this.st = args.tracker;

        // Connection timeout and number of retries from settings
	    this.TIMEOUT = Integer.parseInt(args.settings.getProperty("Timeout"));
        this.RETRY = Integer.parseInt(args.settings.getProperty("Retry"));
    }

    /**
     * Opens a connection to the host and port specified in constructor
     * creates in and out connection streams
     * @throws java.lang.Exception if connection fails
     */
    private void connect() throws Exception {

		this.connection = new Connection(host,port,TIMEOUT,args.threadgroup);
        this.out = this.connection.getPrintStream();
        this.in  = this.connection.getDataStream();
    }


    /**
     * Downloads a file specified in constructor
     * @param retry number of retries in case of a failure
     * @return true if file successfully downloaded
     * @throws java.io.IOException if closing the file fails
     */
    public boolean download(int retry) throws IOException{

		RandomAccessFile fout = null;
        HttpURLConnection http = null;
        
        try{
            // Creates a file and writes the stream to file
            boolean newFile = true; // Checks if new file is there in remote machine

            URL tempUrl = new URL(args.url);

            http = (HttpURLConnection) tempUrl.openConnection();
            http.setRequestMethod("HEAD");
            http.connect();

            long modTime = http.getLastModified();

            // a local file cut short, or longer, differs in length from the remote one
            if(args.file.exists() && (modTime <= args.file.lastModified()) && args.file.length() == http.getContentLengthLong()){
                newFile = false;
            }

			if(newFile){

                connect();

                // Restart download position where it last went off
                long restartpoint = args.file.length();
                if(restartpoint == args.filesize && restartpoint!=0){
                    args.status = 3;
                    st.add(args);
					st.store();
                    return true;
                }

                // Get Request
                System.out.println("GET " + this.URI + " HTTP/1.0");
                out.println    ("GET " + this.URI + " HTTP/1.0");
                if(args.httpversion=='1'){
                    out.println ("Range: bytes="+restartpoint+"-"); // Currently activated for HTTP 1.1
                    System.out.println("Range: bytes="+restartpoint+"-");
                }
                out.println    ("User-Agent: Java/1.5.0_03");
                out.println    ("Host: "+this.host);
                out.println    ("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2"); // We want all type of files
                out.println    ("Proxy-Connection: keep-alive");
                out.println    ("Content-type: application/x-www-form-urlencoded");
                out.println    ();

                Header header = new Header(getHeader(in)); // Parse HTTP header

                // Set global filesize
                    args.filesize = header.getFileSize();

                args.resCode = header.getResponseCode();
                st.add(args);

                if(args.resCode==200) // Resume is not supported
                    restartpoint=0;

                if(args.resCode!=206 && args.resCode!=200){
                    args.status = 5;
					st.add(args);
                    return false;
                }

                args.status = 2;
                st.add(args);

                // Start transfer to file
                args.file.createNewFile();

                URL tempURL = new URL(args.url);
                String temp=tempURL.getFile();
                byte[] data = new byte[2048];
                int dataCount = 0;

                fout = new RandomAccessFile(args.file,"rw");

                fout.seek(restartpoint); // Write from restartpoint filepointer
                fout.setLength(restartpoint); // nothing stale after it

                while( (dataCount = in.read(data)) != -1)
                {
                    fout.write(data,0,dataCount);
                    dataCount = 0;
                    long percent = (args.filesize > 0) ? (args.file.length() * 100)/args.filesize : 0; // 0: no Content-Length
                    String progress = temp +"["+ percent+ "%]";
                    stable.showProgress(args.progress,progress);
                }

                long percent = 100;
                String progress = temp +"["+ percent+ "%]";
                stable.showProgress(args.progress,progress);

			}

			args.status=3;
			st.add(args);

        } catch(InterruptedIOException iioe){
            if(connection != null) connection.close(); // the retry opens a new one
            this.connection=null;
            
            // Recursively call download upto a limit specified by user
            if(retry>=RETRY){
                args.status = 5;
                st.add(args);
                return false;
            }

            System.out.println("Resuming");
            return download(retry+1);

        } catch(Exception e){
            System.out.println("Error in download: "+e);
            args.status = 5;
            st.add(args);
            return false;

        } finally{			
			if(fout != null){
                fout.close();
            }
			if(connection != null) connection.close();
			if(http != null) http.disconnect();

			st.store();
		}

        return true;
    }

    /** 
     * Sends a "HEAD" request to peer and retrieves a return value
     * 200,404,301,302 etc.
     * @param retry number of retries in case of a failure
     * @return true if the header was read successfully
     */
    public boolean head(int retry){
        
        try{
            connect();                                            

            out.println("HEAD " + this.URI + " HTTP/1.0");
            out.println ();

            Header header = new Header(getHeader(in));
            
            args.filesize = header.getFileSize(); // Get filesize
            args.httpversion = header.getVersion();
            args.resCode = header.getResponseCode();
			String location = header.getLocation();

			if(!location.equals("")){ // Location directive in header, attempt reconnection
				args.url = location;
				URLString urlstring = new URLString(args.url, null, null); // Parse URL
		        this.host = urlstring.getHost();
    			this.URI = urlstring.getURI();
    			this.port = urlstring.getPort();
			}

            st.add(args);            

        } catch(InterruptedIOException iioe){
            if(connection != null) connection.close(); // the retry opens a new one
            this.connection=null;

			// Recursively call head
			if(retry>=RETRY) return false;

            System.out.println("Resuming head");
			return head(retry+1);

        } catch(Exception e){
            System.out.println("Error in head: "+e);
            return false;
        } finally{
            if(connection != null) connection.close();
        }

        return true;
    }

    /**
     * Read HTTP header using DataInputStream
     * @param in inputstream
     * @return String of http header
     * @throws java.io.IOException if anything fails
     */
    protected String getHeader(DataInputStream in) throws IOException {

        boolean Continue = true;
        int headerCount = 0;
        byte[] header = new byte[1024]; // byte array to store header

        while(Continue){

                byte tempByte = in.readByte();

                if (headerCount + 4 > header.length) header = java.util.Arrays.copyOf(header, 2 * header.length); // a long header
                header[headerCount++] = tempByte;
                if (tempByte == 13) { // Notice 13 is CR, and 10 is LF
                        tempByte = in.readByte();
                        header[headerCount++] = tempByte;
                        if (tempByte == 10) {
                                tempByte = in.readByte();
                                header[headerCount++] = tempByte;
                                if (tempByte == 13) {
                                        tempByte = in.readByte();
                                        header[headerCount++] = tempByte;
                                        if (tempByte == 10) Continue = false;
                                }
                        }
                }
        }

        String headerString = new String(header, 0, headerCount); // Construct a String from byte array
        System.out.println("Header: \n" + headerString);

        return headerString;
	}

	/**
	 * Used to log into a HTTP site in HttpClient
	 */
	public void login(){
		try{
	        URL tempUrl = new URL(args.url);

			if(!tempUrl.toString().equals("/") && args.data2Send.equals("") && tempUrl.toString().endsWith("/")){ // URL ends with /, chop off the /
				String tempUrlstr = tempUrl.toString().substring(0, tempUrl.toString().lastIndexOf('/'));
        		tempUrl = new URL(tempUrlstr);
			}


			String temp=tempUrl.getFile();
			String progress = temp+"[0%]";
            stable.showProgress(args.progress,progress);

			URLConnection uc = tempUrl.openConnection();

			if(!args.data2Send.equals("") && args.tryLogin<2){ // It sends out data [user name etc.]
				args.tryLogin++;
				uc.setDoOutput(true);
				OutputStreamWriter out1 = new OutputStreamWriter(uc.getOutputStream(),"ASCII");

				// write the data out
				out1.write(args.data2Send);
				out1.flush();
				out1.close();
			}
			
			PrintWriter printer = new PrintWriter(args.file);
			InputStream inStream = uc.getInputStream();
			InputStreamReader reader = new InputStreamReader(inStream);

			args.status = 2;
			int ca;

			while((ca = reader.read()) != -1){ // Read and write files
				printer.print((char)ca);
			}

			printer.close();
			inStream.close();

			progress = temp+"[100%]";
            stable.showProgress(args.progress,progress);

			args.status = 3;
			st.add(args);

		} catch(Exception e){
			e.printStackTrace();
			System.out.println("Exception occured when trying to login\n" + e);
			args.status = 5;
			st.add(args);
		}
	}

	/**
	 * Used to retrieve Images in HttpClient
	 * @param gif indicates whether the no extension file url pointing
	 * to an image is a gif
	 */
	public void getImage(boolean gif){
		try{
			URL tempUrl = new URL(args.url);
			String temp=tempUrl.getFile();
			String progress = temp+"[0%]";
            stable.showProgress(args.progress,progress);

			if(gif){
				// Gif files
				BufferedImage bufferedImage = ImageIO.read(tempUrl);
				Image image = Toolkit.getDefaultToolkit().createImage(bufferedImage.getSource());
				GIFEncoder encode = new GIFEncoder(image);
				OutputStream output = new BufferedOutputStream(new FileOutputStream(args.file));
				encode.Write(output);
				output.close();
			} else {
				RenderedImage rendImage = ImageIO.read(tempUrl);
				File file = args.file;
				String s = tempUrl.getPath();
				int pos = s.lastIndexOf('.');
				String type = s.substring(pos+1);
				ImageIO.write(rendImage,type,file);
			}

			progress = temp+"[100%]";
            stable.showProgress(args.progress,progress);

			args.status = 3;
            st.add(args);

		} catch(MalformedURLException e){

			args.status = 5;
            st.add(args);

		} catch(IOException e){

			args.status = 5;
            st.add(args);

		} catch (Exception e) {

			args.status = 5;
            st.add(args);

		}
	}

	/**
	 * Entry point for the the Thread to begin.
	 * Does basic job of differentiating images, static web pages from login pages etc..
	 */
	public void run(){
		try{
			URL tempUrl = new URL(args.url);

			if(tempUrl.toString().endsWith("/")){ // URL ends with /, chop off the /
				String tempUrlstr = tempUrl.toString().substring(0, tempUrl.toString().lastIndexOf('/'));
	        	tempUrl = new URL(tempUrlstr);
			}

			String temp = tempUrl.getPath();
			int pos = temp.lastIndexOf('.');
			temp = temp.substring(pos+1);

			if(temp.startsWith("php") || temp.startsWith("jsp") || temp.startsWith("asp") || pos==-1) // If a login
				this.login();
			else {				
				this.head(0);

				if(args.httpversion!='n' || (head(0) && args.resCode==200)) // Send a head to check the version
					this.download(0);
				else{				
					args.status = 5;
	            	st.add(args);
				}
			}

		} catch(Exception e){
			System.out.println("Error in HttpClient: " + e );
			e.printStackTrace();
		}
	}
}
