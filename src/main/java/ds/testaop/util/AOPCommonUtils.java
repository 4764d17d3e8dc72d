/*
 * Supplies the current date by looking up the Spring bean named currentTimeProvider on first use
 * and calling its getCurrentTime method by reflection. Spring must call setApplicationContext
 * before any lookup, because the context is kept in a static field that the static helpers read.
 */
package ds.testaop.util;

import java.lang.reflect.Method;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

@Component
@SuppressWarnings("all")
public class AOPCommonUtils implements ApplicationContextAware {

	private static ApplicationContext context = null;
	
	/**
	 * 当前时间提供者实例
	 */
	private static Object currentTimeProviderObj = null;
	
	public static Logger logger = LoggerFactory.getLogger(
			AOPCommonUtils.class);
	
	private static void init() {
		try {
			currentTimeProviderObj = context.getBean("currentTimeProvider");
		} catch (BeansException ex) {
			logger.error("获取当前时间提供者出现错误", ex);
		}
    }
	
	/**
     * 通过当前时间提供者获取当前时间
     * @return Date
     */
    public static Date getCurrentDate() {
        // The provider is looked up only while the cached static field is null; later calls reuse
        // it.
        if (null == currentTimeProviderObj) {
            init();
        }
        
        // The two-argument findMethod looks for a method with no parameters, searching up the
        // class hierarchy, and its result is cast to Date.
        Method method = ReflectionUtils.findMethod(
        		currentTimeProviderObj.getClass(), "getCurrentTime");
        return (Date) ReflectionUtils.invokeMethod(
        		method, currentTimeProviderObj);
    }

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		// An instance callback writes a static field, so one context is shared by every static
		// caller.
		this.context = applicationContext;
	}
}
