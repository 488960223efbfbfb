/*
 * Parses a raw HTTP response header into its status code, protocol version character,
 * Content-Length and Location, keeping the defaults of zero and an empty location for lines that
 * are absent.
 */
import java.util.StringTokenizer;

public class Header {

    private int     rescode;
    private char    httpversion;
    private long    filesize;
    private String  location;

    public Header(String h){

        location="";
        StringTokenizer htoken = new StringTokenizer(h);

        while(htoken.hasMoreTokens()){
            // Switching the delimiter to newline yields one header line per token, and each line
            // keeps its trailing CR.
            String header = htoken.nextToken("\n");
            System.out.println(header);
            processHeader(header);
        }
    }

    private void processHeader(String header){

        if(header.startsWith("HTTP/")){
            // For "HTTP/1.1 200 OK", index 7 gives '1' and indices 9 to 12 give 200.
            this.httpversion=header.charAt(7);
            this.rescode=Integer.parseInt(header.substring(9,12));

        } else if(header.startsWith("Content-Length:"))
            this.filesize=Long.parseLong(header.substring(16).trim());

		else if(header.startsWith("Location")){
            int pos = header.indexOf(' ');
            this.location = header.substring(pos+1).trim(); // without the line's CR
        }
    }

    public int getResponseCode(){
        return this.rescode;
    }
                                                                                                                             
    public long getFileSize(){
        return this.filesize;
    }

    public char getVersion(){
        return this.httpversion;
    }

	public String getLocation(){
		return this.location;
	}
}
