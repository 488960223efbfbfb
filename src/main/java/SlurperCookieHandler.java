import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Keeps the cookies that sites set, so that the requests after a form login carry the session.
 */
public class SlurperCookieHandler extends CookieManager
{
	public SlurperCookieHandler()
	{
		super(null, CookiePolicy.ACCEPT_ALL);
	}
}
