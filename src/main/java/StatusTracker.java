import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Vector;

/**
 * Tracks every URL of one site and its status (see SpiderArgs), so that a stopped download can
 * be resumed. store() saves the entries as a Properties file named for the host in the download
 * folder. The spiders of a site share one tracker, so every method is synchronized.
 */
public class StatusTracker
{
	private File directory;	// download folder
	private File statusFile;
	private LinkedHashMap<String,SpiderArgs> entries = new LinkedHashMap<String,SpiderArgs>();

	/**
	 * @param directory the download folder
	 * @param host the site's host, which names the tracker file
	 * @param newDownload true starts empty, false reads back the stored tracker
	 */
	public StatusTracker(File directory, String host, boolean newDownload) throws IOException
	{
		this.directory = directory;
		statusFile = new File(directory, host + ".status");
		if (newDownload) return;

		Properties status = new Properties();
		FileInputStream in = new FileInputStream(statusFile);
		status.load(in);
		in.close();

		for (int i = 0; status.getProperty(i + ".url") != null; i++)
		{
			SpiderArgs args = new SpiderArgs(status.getProperty(i + ".url"),
					Integer.parseInt(status.getProperty(i + ".status")),
					Integer.parseInt(status.getProperty(i + ".maxDepth")),
					Integer.parseInt(status.getProperty(i + ".curDepth")));
			args.filesize = Long.parseLong(status.getProperty(i + ".filesize"));
			args.resCode = Integer.parseInt(status.getProperty(i + ".resCode"));
			args.httpversion = status.getProperty(i + ".httpversion").charAt(0);
			args.userName = status.getProperty(i + ".userName");
			args.passWord = status.getProperty(i + ".passWord");
			args.data2Send = status.getProperty(i + ".data2Send");
			args.tryLogin = Integer.parseInt(status.getProperty(i + ".tryLogin"));
			args.progress = Integer.parseInt(status.getProperty(i + ".progress"));
			entries.put(args.url, args);
		}
	}

	public File getDirectory()
	{
		return directory;
	}

	/**
	 * Records the URL of args with its current state, replacing an earlier entry.
	 */
	public synchronized void add(SpiderArgs args)
	{
		entries.put(args.url, copy(args));
	}

	/**
	 * @return a copy of the entry of url, or null when url has not been seen
	 */
	public synchronized SpiderArgs check(String url)
	{
		SpiderArgs args = entries.get(url);
		return (args == null) ? null : copy(args);
	}

	/**
	 * @return the URLs not yet done: queued, downloading, downloaded or parsed (status 1 to 4)
	 */
	public synchronized Enumeration IncompleteDownloads()
	{
		Vector<String> urls = new Vector<String>();
		for (SpiderArgs args : entries.values())
			if (args.status >= 1 && args.status <= 4) urls.addElement(args.url);
		return urls.elements();
	}

	/**
	 * @return the URLs that failed (status 5), or null when there are none
	 */
	public synchronized String[] ErrorDownloads(SpiderArgs last)
	{
		Vector<String> urls = new Vector<String>();
		for (SpiderArgs args : entries.values())
			if (args.status == 5) urls.addElement(args.url);
		return urls.isEmpty() ? null : urls.toArray(new String[urls.size()]);
	}

	public synchronized void store() throws IOException
	{
		Properties status = new Properties();
		int i = 0;
		for (SpiderArgs args : entries.values())
		{
			status.setProperty(i + ".url", args.url);
			status.setProperty(i + ".status", "" + args.status);
			status.setProperty(i + ".maxDepth", "" + args.maxDepth);
			status.setProperty(i + ".curDepth", "" + args.curDepth);
			status.setProperty(i + ".filesize", "" + args.filesize);
			status.setProperty(i + ".resCode", "" + args.resCode);
			status.setProperty(i + ".httpversion", "" + args.httpversion);
			if (args.userName != null) status.setProperty(i + ".userName", args.userName);
			if (args.passWord != null) status.setProperty(i + ".passWord", args.passWord);
			status.setProperty(i + ".data2Send", args.data2Send);
			status.setProperty(i + ".tryLogin", "" + args.tryLogin);
			status.setProperty(i + ".progress", "" + args.progress);
			i++;
		}
		directory.mkdirs();
		FileOutputStream out = new FileOutputStream(statusFile);
		status.store(out, "Status Tracker File");
		out.close();
	}

	private SpiderArgs copy(SpiderArgs args)
	{
		SpiderArgs entry = new SpiderArgs(args.url, args.status, args.maxDepth, args.curDepth);
		entry.filesize = args.filesize;
		entry.resCode = args.resCode;
		entry.httpversion = args.httpversion;
		entry.userName = args.userName;
		entry.passWord = args.passWord;
		entry.data2Send = args.data2Send;
		entry.tryLogin = args.tryLogin;
		entry.progress = args.progress;
		return entry;
	}
}
