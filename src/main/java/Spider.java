import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

/**
 * One spider per URL, run on its own thread in the queue's thread group. The constructor starts
 * it.
 */
public class Spider implements Runnable
{

	SpiderArgs args;
	URLString urlstring;
	Thread thread;
	StatusTracker stracker;
	File file;
	SpiderQueue spiderQueue;
	boolean LocalHostOnly = false;
	StatusTable stable;

	/**
	 * Sets up the target file for the url and starts the spider thread
	 * @param args
	 * @param stable
	 * @throws IOException
	 */
	public Spider(SpiderArgs args,StatusTable stable) throws IOException
	{
		this.stable = stable;
		urlstring = new URLString(args.url,null,null);
		this.args = args;
		stracker = args.tracker;
		spiderQueue = args.queue;

		String pathname = urlstring.getPath();
		String filename = urlstring.getFile();

		// The canonical base gets a trailing separator, so /dl2 cannot pass as inside /dl. A URL
		// path containing ".." that resolves outside, such as /dl/../etc, is rejected before
		// mkdirs creates anything.
		File base = new File(stracker.getDirectory(),".").getCanonicalFile();
		File path = new File(stracker.getDirectory(),pathname);
		file = new File(path,filename);

		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
		if (!path.getCanonicalFile().equals(base) && !path.getCanonicalPath().startsWith(basePath)
				|| !file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("File for " + args.url + " lies outside the download directory");
		}

		path.mkdirs();

		args.file = file;

		// The setting must be present, and only the exact "yes" turns the host limit on.
		if (((args.settings.getProperty("LocalHostOnly"))).compareTo("yes")==0){
			LocalHostOnly = true;
		}

		// The thread starts last, so walk sees args.file and the other fields already set.
		thread = new Thread(args.threadgroup,this);
		thread.start();
	}

	/**
	 * 
	 * Walking the spider
	 * 
	 */
	protected void walk()
	{
		try

		{
			HttpClient  http = null;
			FtpClient	ftp = null;
			System.out.println("level"+args.curDepth);
			// check url validity
			if (!urlstring.isValidURL())
				return;

			// downloading (protocol 1 = http, 2 = ftp)
			if((urlstring.getProtocol() == 1) &&((args.status == 1 ) || (args.status ==2)))
			{
				http = new HttpClient(args,stable);
				if (http != null) 
				{	
					http.run();
				}
			}

			else if ((urlstring.getProtocol() == 2) &&((args.status == 1) || (args.status == 2)))
			{
				ftp = new FtpClient(args,stable);
				if (ftp!=null) 	
				{
					ftp.run();
				}
			}

			//parsing
			//add for login

			ArrayList<String> aList = new ArrayList<>(0);

			// Only a spider with tryLogin 0 looks for login forms. Every child gets a tryLogin of
			// at least 1, so children never do.
			if (args.tryLogin==0) {

				URL tempUrl = new URL(args.url);

				ParserForForm parse = new ParserForForm(args.file,tempUrl.getHost(),tempUrl.getPath(),args.userName,args.passWord,args.settings.getProperty("formAction"));
				aList = parse.getRequestURL();
				String loginData = parse.getFormatRequestData();
				System.out.println(aList.size()+ "login links found *******************");

				for (String loginLink : aList) {
					URLString linkfound = new URLString(loginLink,null,null);
					// if we specify we just want to download the host only
					if ( ((linkfound.getHost().compareTo(urlstring.getHost())!=0) && (LocalHostOnly)) 
							|| (stracker.check(loginLink) != null) )// this link has been there before
					{
						continue;
					}

					// Login links keep the parent's depth, while page links below go one level
					// deeper.
					SpiderArgs  sarg = new SpiderArgs(loginLink,1,args.maxDepth, args.curDepth);
					if(LocalHostOnly) sarg.httpversion = args.httpversion;
					sarg.tracker = stracker;
					sarg.queue = spiderQueue;
					sarg.settings = args.settings;
					sarg.progress = args.progress;
					if(!loginData.equals(""))
						sarg.data2Send = loginData;
					
					// we try to login at least once
					args.tryLogin++;
					sarg.tryLogin = args.tryLogin;
					
					stracker.add(sarg);
					spiderQueue.addSpider(sarg);

				}

			}

			// only parse the page for links when no login links were found
			if ( (aList.size() ==0 )&& ((((urlstring.isHTML()) ||(urlstring.isASP())||(urlstring.isPHP()))||(urlstring.isJSP()))&&(args.curDepth <= args.maxDepth) && (urlstring.getProtocol() == 1) && ((args.status == 3) || (args.status==4))) )
			{ 
				ParserForHTML parser = new ParserForHTML(args);
				System.out.println("!!!!!!!!!!! parsing !!!!!!!!!!"+args.file);
				Vector v = parser.findlinks();//parsing
				args.status = 4;
				stracker.add(args);

				if(v!=null){
					// Links are queued in reverse page order.
					for (int i=v.size()-1;i>=0;i--)
					{
						String ur = (String)v.elementAt(i);
						URLString linkfound = new URLString(ur,null,null);
						// if it is html and have exceed the limits, we shall skip this link
						if ( ((linkfound.isHTML())||(linkfound.isASP())||(linkfound.isPHP())||(linkfound.isJSP()))&&( args.curDepth == args.maxDepth)) continue;
						// if we specify we just want to download the host only
						if ( ((linkfound.getHost().compareTo(urlstring.getHost())!=0) && (LocalHostOnly))||(stracker.check(ur) != null))// this link has been there before
						{
							continue;
						}
						
						SpiderArgs  sarg = new SpiderArgs(ur,1,args.maxDepth, args.curDepth+1);
						if(LocalHostOnly) sarg.httpversion = args.httpversion;
						sarg.tracker = stracker;
						sarg.queue = spiderQueue;
						sarg.settings = args.settings;
						sarg.progress = args.progress;
						// The URL is recorded in the tracker before queueing, so other spiders'
						// check calls treat it as seen.
						stracker.add(sarg);
						args.tryLogin++;
						sarg.tryLogin = args.tryLogin;
						spiderQueue.addSpider(sarg);


					}

				}
				parser.clearFile(); 
			}

			// Status 6 marks the URL done, and the tracker is saved after each one.
			if ((args.status == 3) || (args.status == 4))// mark the downloaded file as done and save the tracker
			{
				args.status = 6;
				stracker.add(args);
				stracker.store();
			}


		}
		catch (Exception e)
		{System.out.println("Error in walk"+e); }
		finally
		{
			// This runs on every exit, including the early return and exceptions, so each started
			// spider decrements activeCount once.
			spiderQueue.notifyComplete(args);
		}
	}
	public void run()
	{
		walk();
	}
}
