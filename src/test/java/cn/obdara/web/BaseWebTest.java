/*
 * Robolectric tests of BaseWeb.parseResponse, each feeding it a literal response body and checking
 * either the unwrapped result or the message of the BizFailure it throws; the runner supplies the
 * application whose string resources hold the expected app messages.
 */
package cn.obdara.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.obdara.R;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The response envelope: only code "00000" gives the result; a listed code shows the app's own
 * message, any other code the server's.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseWebTest {

	@Test
	public void successGivesTheResult() throws Exception {
		assertEquals(7, BaseWeb.parseResponse("{\"code\":\"00000\",\"message\":\"ok\",\"result\":7}").getAsInt());
	}

	@Test
	public void failureCodesGiveTheirMessages() throws Exception {
		assertFailure("00103", RuntimeEnvironment.getApplication().getString(R.string.msg_error_password));
		assertFailure("10005", RuntimeEnvironment.getApplication().getString(R.string.auth_expire));
		// The expected text is the message field that assertFailure puts in every body, so this
		// case holds only for a code without its own app message.
		assertFailure("00013", "server says no");
	}

	@Test(expected = ZYException.class)
	public void aBodyThatIsNoJsonIsAnError() throws Exception {
		BaseWeb.parseResponse("<html>502</html>");
	}

	private static void assertFailure(String code, String message) throws ZYException {
		try {
			BaseWeb.parseResponse("{\"code\":\"" + code + "\",\"message\":\"server says no\",\"result\":null}");
			// Reached only if parseResponse returned; the code labels the failing case.
			fail(code);
		} catch (BizFailure e) {
			assertEquals(message, e.getMessage());
		}
	}
}
