/*
 * Tests ParserForForm on a saved page. It keeps forms whose action contains one of the
 * comma-separated keywords, matching tags in any case. It resolves each action against the given
 * host and page path, and builds URL-encoded request data from the first matching form.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The login form finder of the form-login job. */
class ParserForFormTest {

    @Test
    void loginFormsByIdentifierAndTheirFilledFields(@TempDir File dir) throws Exception {
        File page = new File(dir, "index.html");
        // The page mixes upper-case tags, unquoted and single-quoted values, a form without a
        // keyword and a second form with the same action.
        Files.writeString(page.toPath(), "<FORM method=post ACTION=\"login.php\">\n"
                + "<input type=\"text\" name=\"user\"><input type='password' name='pass'>\n"
                + "<input type=\"hidden\" name=\"token\" value=\"t 1\"><input type=checkbox name=remember value=on>\n"
                + "<input type=\"submit\" value=\"Go\"><input name=\"email\"></FORM>\n"
                + "<form action=\"/search\"><input name=\"q\"></form>\n"
                + "<form action=\"http://other:81/signin.asp\"><input name=\"u\"></form>\n"
                + "<form action=\"login.php\"><input name=\"again\"></form>\n");
        ParserForForm parse = new ParserForForm(page, "h", "/dir/index.html", "al ice", "p&w", "login, signin");
        // The relative action is resolved under /dir/, the repeated login.php appears once and the
        // search form not at all.
        assertEquals(List.of("http://h/dir/login.php", "http://other:81/signin.asp"), parse.getRequestURL());
        // Data comes only from the first login form. Untyped and text inputs get the user name and
        // the password input gets the password. Hidden and checkbox fields keep their values and
        // the submit button adds nothing. Spaces become + and & becomes %26.
        assertEquals("user=al+ice&pass=p%26w&token=t+1&remember=on&email=al+ice", parse.getFormatRequestData());
    }

    @Test
    void noLoginForm(@TempDir File dir) throws Exception {
        File page = new File(dir, "index.html");
        Files.writeString(page.toPath(), "<form action=\"/search\"><input name=\"q\"></form>\n");
        ParserForForm parse = new ParserForForm(page, "h", "/", "u", "p", "login");
        assertEquals(List.of(), parse.getRequestURL());
        assertEquals("", parse.getFormatRequestData());
        // A page file that does not exist yields an empty list.
        ParserForForm missing = new ParserForForm(new File(dir, "none"), "h", "/", "u", "p", "login");
        assertEquals(List.of(), missing.getRequestURL());
    }
}
