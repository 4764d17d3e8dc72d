/*
 * Wraps a logback event and forwards every call to it unchanged, except getFormattedMessage, which
 * returns at most the first 3000 characters of the text. A writer given this wrapper stores the
 * shortened text. getMessage and getArgumentArray still return the raw pattern and arguments at
 * full length.
 */
package ds.testaop.util;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.LoggerContextVO;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Marker;

/**
 * 包装日志事件，格式化后的消息只保留前3000个字符，完整内容由DSDBAppender另行保存
 */
public class MockLoggingEvent implements ILoggingEvent {

	/**
	 * LOGGING_EVENT表中保存的消息的最大长度
	 */
	private static final int MAX_MESSAGE_LENGTH = 3000;

	/**
	 * 被包装的日志事件
	 */
	private final ILoggingEvent event;

	/**
	 * @param event 被包装的日志事件
	 */
	public MockLoggingEvent(ILoggingEvent event) {
		// The event is not checked, so a null event makes every getter throw NullPointerException.
		this.event = event;
	}

	/**
	 * @return 格式化后消息的前3000个字符
	 */
	public String getFormattedMessage() {
		// StringUtils.left returns null for a null message and the whole text when it is shorter
		// than the limit. For a 7450-character message it returns characters 0 to 2999. The count
		// is in Java characters.
		return StringUtils.left(event.getFormattedMessage(), MAX_MESSAGE_LENGTH);
	}

	/**
	 * @see ch.qos.logback.classic.spi.ILoggingEvent#getThreadName()
	 */
	public String getThreadName() {
		return event.getThreadName();
	}

	/**
	 * @see ch.qos.logback.classic.spi.ILoggingEvent#getLevel()
	 */
	public Level getLevel() {
		return event.getLevel();
	}

	/**
	 * @see ch.qos.logback.classic.spi.ILoggingEvent#getMessage()
	 */
	public String getMessage() {
		// This is the unformatted pattern, and it is not shortened.
		return event.getMessage();
	}

	/**
	 * @see ch.qos.logback.classic.spi.ILoggingEvent#getArgumentArray()
	 */
	public Object[] getArgumentArray() {
		return event.getArgumentArray();
	}

	/**
	 * @see ch.qos.logback.classic.spi.ILoggingEvent#getLoggerName()
	 */
	public String getLoggerName() {
		return event.getLoggerName();
	}

	/**
	 * @see ch.qos.logback.classic.spi.ILoggingEvent#getLoggerContextVO()
	 */
	public LoggerContextVO getLoggerContextVO() {
		return event.getLoggerContextVO();
	}

	/**
	 * @see ch.qos.logback.classic.spi.ILoggingEvent#getThrowableProxy()
	 */
	public IThrowableProxy getThrowableProxy() {
		return event.getThrowableProxy();
	}

	/**
	 * @see ch.qos.logback.classic.spi.ILoggingEvent#getCallerData()
	 */
	public StackTraceElement[] getCallerData() {
		return event.getCallerData();
	}

	/**
	 * @see ch.qos.logback.classic.spi.ILoggingEvent#hasCallerData()
	 */
	public boolean hasCallerData() {
		return event.hasCallerData();
	}

	/**
	 * @see ch.qos.logback.classic.spi.ILoggingEvent#getMarker()
	 */
	public Marker getMarker() {
		return event.getMarker();
	}

	/**
	 * @see ch.qos.logback.classic.spi.ILoggingEvent#getMDCPropertyMap()
	 */
	public Map<String, String> getMDCPropertyMap() {
		return event.getMDCPropertyMap();
	}

	/**
	 * @see ch.qos.logback.classic.spi.ILoggingEvent#getMdc()
	 */
	@SuppressWarnings("deprecation")
	public Map<String, String> getMdc() {
		// Deprecated in logback; it returns the same map as the wrapped event.
		return event.getMdc();
	}

	/**
	 * @see ch.qos.logback.classic.spi.ILoggingEvent#getTimeStamp()
	 */
	public long getTimeStamp() {
		return event.getTimeStamp();
	}

	/**
	 * @see ch.qos.logback.core.spi.DeferredProcessingAware#prepareForDeferredProcessing()
	 */
	public void prepareForDeferredProcessing() {
		// The wrapped event holds the data, so preparing the wrapper prepares that event.
		event.prepareForDeferredProcessing();
	}
}
