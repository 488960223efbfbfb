import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Looks in a saved page for login forms: the forms whose action holds one of the identifiers
 * of Settings > Form Links (formAction in user.set). Their actions are the login links, and the
 * fields of the first one, filled with the user name and password, the data posted to them.
 */
public class ParserForForm
{
	private static final Pattern FORM = Pattern.compile("<form\\b([^>]*)>(.*?)(</form\\s*>|$)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern INPUT = Pattern.compile("<input\\b([^>]*)>", Pattern.CASE_INSENSITIVE);

	private ArrayList<String> requestURL = new ArrayList<String>();
	private String requestData = "";

	/**
	 * @param file the saved page
	 * @param host the page's host; the login links are made absolute against http://host + path
	 * @param path the page's path
	 * @param userName goes into the text fields
	 * @param passWord goes into the password fields
	 * @param formAction the identifiers, separated by commas or spaces
	 */
	public ParserForForm(File file, String host, String path, String userName, String passWord, String formAction)
	{
		String page;
		try {
			page = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
		}
		catch (Exception e) {
			System.out.println("Error in ParserForForm reading " + file + " -->" + e);
			return;
		}
		String[] identifiers = (formAction == null) ? new String[0] : formAction.trim().split("[,\\s]+");

		Matcher form = FORM.matcher(page);
		while (form.find())
		{
			String action = attribute(form.group(1), "action");
			if (action == null || !contains(action, identifiers)) continue;
			try {
				String link = new URL(new URL("http://" + host + path), action).toExternalForm();
				if (requestURL.contains(link)) continue;
				if (requestURL.isEmpty()) requestData = formatData(form.group(2), userName, passWord);
				requestURL.add(link);
			}
			catch (Exception e) {
				System.out.println("Error in ParserForForm action " + action + " -->" + e);
			}
		}
	}

	public ArrayList<String> getRequestURL()
	{
		return requestURL;
	}

	/**
	 * @return the login form's fields as application/x-www-form-urlencoded text, "" when there
	 *         is no login form
	 */
	public String getFormatRequestData()
	{
		return requestData;
	}

	private static boolean contains(String action, String[] identifiers)
	{
		for (String identifier : identifiers)
			if (identifier.length() > 0 && action.contains(identifier)) return true;
		return false;
	}

	private static String formatData(String form, String userName, String passWord) throws Exception
	{
		StringBuilder data = new StringBuilder();
		Matcher input = INPUT.matcher(form);
		while (input.find())
		{
			String name = attribute(input.group(1), "name");
			if (name == null) continue;
			String type = attribute(input.group(1), "type");
			String value = attribute(input.group(1), "value");
			if (type == null || type.equalsIgnoreCase("text")) value = userName;
			else if (type.equalsIgnoreCase("password")) value = passWord;
			if (data.length() > 0) data.append('&');
			data.append(URLEncoder.encode(name, "UTF-8")).append('=')
				.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		}
		return data.toString();
	}

	/**
	 * @return the value of attribute name in a tag, quoted or not, or null when absent
	 */
	private static String attribute(String tag, String name)
	{
		Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE).matcher(tag);
		if (!m.find()) return null;
		for (int group = 2; group <= 4; group++)
			if (m.group(group) != null) return m.group(group);
		return null;
	}
}
