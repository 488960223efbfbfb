import java.net.URL;

/**
 * Parses a URL typed by the user or found in a page. A link is resolved against the page it
 * was found in (root). The URL is saved under the download folder as getPath() + getFile(),
 * with the host as the first folder, so several sites share one download folder.
 */
public class URLString
{
	private String absolute;	// the URL resolved against root, fragment dropped
	private String root;		// the page the link was found in, or null
	private String d_directory;	// put in front of the relative form
	private int protocol = 0;	// 1 = http, 2 = ftp, 0 = not followed
	private String host = "";
	private int port;
	private String URI = "/";
	private String path = "/";
	private String file = "index.html";

	public URLString(String url, String root, String d_directory)
	{
		this.root = root;
		this.d_directory = (d_directory == null) ? "" : d_directory;
		absolute = (url == null) ? "" : url.trim();
		try
		{
			URL u;
			if (root == null)
			{
				// a typed URL may lack its scheme
				if (absolute.indexOf("://") < 0) absolute = "http://" + absolute;
				u = new URL(absolute);
			}
			else
				u = new URL(new URL(root.trim()), absolute);

			absolute = u.toExternalForm();
			if (absolute.indexOf('#') >= 0) absolute = absolute.substring(0, absolute.indexOf('#'));

			if (u.getProtocol().equals("http")) protocol = 1;
			else if (u.getProtocol().equals("ftp")) protocol = 2;
			host = u.getHost();
			port = (u.getPort() != -1) ? u.getPort() : (protocol == 2 ? 21 : 80);

			String p = u.getPath();
			if (p.length() > 0) URI = p;
			if (u.getQuery() != null) URI = URI + "?" + u.getQuery();

			// the folder part keeps its trailing '/', the last segment is the file
			int slash = p.lastIndexOf('/');
			if (slash >= 0) path = p.substring(0, slash + 1);
			if (slash + 1 < p.length()) file = p.substring(slash + 1);
		}
		catch (Exception e)
		{
			protocol = 0;	// javascript:, mailto: and other links that are not URLs
		}
	}

	public boolean isValidURL()
	{
		return protocol != 0 && host.length() > 0;
	}

	public int getProtocol()
	{
		return protocol;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public String getURI()
	{
		return URI;
	}

	/**
	 * The folder the URL is saved in, relative to the download folder: host first, e.g.
	 * "127.0.0.1/docs/".
	 */
	public String getPath()
	{
		return host + path;
	}

	public String getFile()
	{
		return file;
	}

	public boolean isHTML()
	{
		return hasExtension(".html") || hasExtension(".htm");
	}

	public boolean isASP()
	{
		return hasExtension(".asp") || hasExtension(".aspx");
	}

	public boolean isPHP()
	{
		return hasExtension(".php");
	}

	public boolean isJSP()
	{
		return hasExtension(".jsp");
	}

	private boolean hasExtension(String ext)
	{
		return file.toLowerCase().endsWith(ext);
	}

	public String returnAbsolute()
	{
		return absolute;
	}

	/**
	 * The path from the saved folder of root to the saved file of this URL, as written into the
	 * saved page: root http://h/a/index.html and link /b/c.html give ../b/c.html.
	 */
	public String returnRelative()
	{
		String[] from = (root == null) ? new String[0] : new URLString(root, null, null).getPath().split("/");
		String[] to = (getPath() + getFile()).split("/");

		int same = 0;
		while (same < from.length && same < to.length - 1 && from[same].equals(to[same]))
			same++;

		StringBuilder relative = new StringBuilder(d_directory);
		for (int i = same; i < from.length; i++)
			relative.append("../");
		for (int i = same; i < to.length; i++)
			relative.append(to[i]).append(i < to.length - 1 ? "/" : "");
		return relative.toString();
	}
}
