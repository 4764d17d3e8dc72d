/*
 * Checks that session attributes injected into the request context can be parsed back, that later
 * injections merge into earlier ones, and that a null session is refused.
 */
package ds.testaop.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.springframework.web.context.request.RequestContextHolder;

public class MockHttpSessionTest {

	@After
	public void clearContext() {
		// Request attributes are reset, so no injected session leaks into other tests.
		RequestContextHolder.resetRequestAttributes();
	}

	/**
	 * Injected attributes are read back from the context; a later injection adds to them.
	 */
	@Test
	public void injectedAttributesAreParsedBack() {
		MockHttpSession first = new MockHttpSession();
		first.setAttribute("operator", "alice");
		first.setAttribute("branch", "01");
		MockHttpSession.injectToContext(first);

		MockHttpSession second = new MockHttpSession();
		second.setAttribute("operator", "bob");
		second.setAttribute("role", "teller");
		// The second injection overwrites "operator", keeps "branch" from the first and adds
		// "role".
		MockHttpSession.injectToContext(second);

		MockHttpSession parsed = MockHttpSession.parseFromContext();
		assertEquals("bob", parsed.getAttribute("operator"));
		assertEquals("01", parsed.getAttribute("branch"));
		assertEquals("teller", parsed.getAttribute("role"));
	}

	/**
	 * injectToContext rejects null with IllegalArgumentException.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void nullSessionIsRefused() {
		MockHttpSession.injectToContext(null);
	}
}
