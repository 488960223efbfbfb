/*
 * Carries one URL's crawl state between SpiderQueue, Spider and the clients it creates; the fields
 * are public and set after construction, with Spider filling in file and advancing status.
 */
import java.io.File;
import java.util.Properties;

public class SpiderArgs
{
	public String url; 	
	public int 	status;
	public int 	maxDepth;	//maxDepth	
	public int 	curDepth;	//curDepth 
	public File file;	//filename
	public long	filesize;
	public int	resCode;
	public char httpversion;
	public StatusTracker tracker;
	public ThreadGroup threadgroup;
	public SpiderQueue queue;
	public Properties settings;
	public String userName;
	public String passWord;
	public String data2Send = "";
	/**
	 * Spider tries login-form parsing only while this is 0.
	 */
	public int tryLogin = 0;
	public int progress = 0;
	
	SpiderArgs(String url, int status, int maxDepth, int curDepth)
	{
		this.url = url;
		this.status = status;
		this.maxDepth = maxDepth;
		this.curDepth = curDepth;
		filesize = -1;
		httpversion = 'n';	//dummy char for httpversion
	}
}
