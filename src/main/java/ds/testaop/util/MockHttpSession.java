package ds.testaop.util;

import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

import org.apache.commons.collections.IteratorUtils;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.util.Assert;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Mock Http Session
 */
public class MockHttpSession implements HttpSession {

    /** Session Attributes*/
	private HashMap<String, Object> attributes =
			new HashMap<String, Object>();

	/** Simulate Session*/
	private HashMap<String, Object> values = new HashMap<String, Object>();

    /**
     * get CreationTime
     */
    public long getCreationTime() {
        // Fixed values: this session has no lifecycle, id or container.
        return 0;
    }

    /**
     * get Session Id
     */
    public String getId() {
        return null;
    }

    /**
     * get Last Accessed Time
     */
    public long getLastAccessedTime() {
        return 0;
    }

    /**
     * get Servlet Context
     */
    public ServletContext getServletContext() {
        return null;
    }

    /**
     * set Max Inactive Interval
     * @param interval interval
     */
    public void setMaxInactiveInterval(int interval) {

    }

    /**
     * get Max Inactive Interval
     */
    public int getMaxInactiveInterval() {
        return 0;
    }

    /**
     * get Session Context
     */
    public HttpSessionContext getSessionContext() {
        return null;
    }

    /**
     * get Attribute
     * @param name name
     */
    public Object getAttribute(String name) {
        // Attributes and the putValue/getValue values are separate maps. A value set by one API is
        // not visible through the other.
        return this.attributes.get(name);
    }

    /**
     * get Value
     * @param name name
     */
    public Object getValue(String name) {
        return values.get(name);
    }

    /**
     * get Attribute Names
     */
    @SuppressWarnings("unchecked")
	public Enumeration getAttributeNames() {
        // A clone is enumerated, so later set or remove calls do not disturb an enumeration
        // already handed out.
        HashMap mapClone = (HashMap) this.attributes.clone();
        return IteratorUtils.asEnumeration(mapClone.keySet().iterator());
    }

    /**
     * get Value Names
     */
    public String[] getValueNames() {
        return values.keySet().toArray(new String[0]);
    }

    /**
     * set Attribute
     * @param name name
     * @param value value
     */
    public void setAttribute(String name, Object value) {
        this.attributes.put(name, value);
    }

    /**
     * put Value
     * @param name name
     * @param value value
     */
    public void putValue(String name, Object value) {
        values.put(name, value);
    }

    /**
     * remove Attribute
     * @param name name
     */
    public void removeAttribute(String name) {
        this.attributes.remove(name);
    }

    /**
     * remove Value
     * @param name name
     */
    public void removeValue(String name) {
        values.remove(name);
    }

    /**
     * invalidate
     */
    public void invalidate() {
    }

    /**
     * is New
     */
    public boolean isNew() {
        return false;
    }
    
    /**
     * Parse a MockHttpSession instance from current work-context
     * 
     * @return Reference of MockHttpSession
     */
    @SuppressWarnings("unchecked")
	public static MockHttpSession parseFromContext() {
    	MockHttpSession mockHttpSession = new MockHttpSession();
    	// Returns an empty mock when no request is bound to the thread.
    	ServletRequestAttributes attr = (ServletRequestAttributes) RequestContextHolder
                .getRequestAttributes();
    	if (null == attr) {
    		return mockHttpSession;
    	}
    	// false means an existing session is only read, never created. With no session an empty
    	// mock is returned.
    	HttpSession sessionInContext = attr.getRequest().getSession(false);
		if (null == sessionInContext) {
			return mockHttpSession;
		}
		
		Enumeration names = sessionInContext.getAttributeNames();
		String attributeName = null;
		while (names.hasMoreElements()) {
			// Attribute values are copied as references, not deep copies.
			attributeName = (String) names.nextElement();
			mockHttpSession.setAttribute(attributeName,
					sessionInContext.getAttribute(attributeName));
		}
		
		return mockHttpSession;
	}
    
    /**
     * 注入session至上下文(如果已存在同名的属性将被覆盖)
     * 
     * @param session 全局的session信息
     */
    public static void injectToContext(final HttpSession session) {
    	// A null session is rejected with IllegalArgumentException.
    	Assert.notNull(session, "无法将空Session注入到上下文中");
    	ServletRequestAttributes attr = (ServletRequestAttributes) RequestContextHolder
                .getRequestAttributes();
    	
    	// With no request bound, a mock request holding the given session is bound to the thread.
    	if (null == attr) {
    		initSessionContext(session);
    		return;
    	}
    	
    	// With an existing session, attributes are copied into it and same-named ones are
    	// overwritten. Attributes missing from the given session stay as they were.
    	HttpSession sessionInContext = attr.getRequest().getSession(false);
		if (sessionInContext == null) {
			initSessionContext(session);
			return;
		}
		
		//将session中的属性值注入到上下文中
		Enumeration names = session.getAttributeNames();
		String attributeName = null;
		while (names.hasMoreElements()) {
			attributeName = (String) names.nextElement();
			sessionInContext.setAttribute(attributeName,
					session.getAttribute(attributeName));
		}
    }
    
    /**
     * 初始化Context的属性
     * 
     * @param session session
     */
    private static void initSessionContext(final HttpSession session) {
    	//初始化Context
    	MockHttpServletRequest mockRequest = new MockHttpServletRequest();
		// The session object itself is attached, so later changes to it show through the context.
		mockRequest.setSession(session);
    	ServletRequestAttributes attr = new ServletRequestAttributes(
				mockRequest);
        // false: the binding is not inherited by child threads.
        RequestContextHolder.setRequestAttributes(attr, false);
    }
}
