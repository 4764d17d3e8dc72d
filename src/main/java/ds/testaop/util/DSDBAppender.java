/*
 * Extends logback's database appender so that each event's full formatted message is also stored
 * in LOGGING_EVENT_CONTENT, split into rows of 3000 characters that carry the event id. subAppend
 * saves the message in a thread-local and passes a MockLoggingEvent wrapper to the parent insert.
 * The parent then calls secondarySubAppend within the same append call, and that method reads the
 * saved message, splits it and batch-inserts the pieces.
 */
package ds.testaop.util;

import ch.qos.logback.classic.db.DBAppender;
import ch.qos.logback.classic.spi.ILoggingEvent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统操作日志的日志追加处理组件
 */
public class DSDBAppender extends DBAppender {
	/**
	 * 插入日志内容的SQL
	 */
	private final String insertContentSQL = "INSERT INTO LOGGING_EVENT_CONTENT"
			+ "(EVENT_ID, CONTENT_ID, CONTENT) VALUES(?, CONTENT_ID_SEQ"
			+ ".NEXTVAL, ?)";
	/**
	 * 当前线程所写日志事件的完整消息内容
	 */
	private final ThreadLocal<String> loggingContent = new ThreadLocal<String>();

	/**
	 * @see ch.qos.logback.classic.db.DBAppender#start()
	 */
	@Override
	public void start() {
		super.start();
	}

	/**
	 * @see ch.qos.logback.classic.db.DBAppender#subAppend(
	 * ch.qos.logback.classic.spi.ILoggingEvent, java.sql.Connection,
	 * java.sql.PreparedStatement)
	 */
	@Override
	protected void subAppend(final ILoggingEvent event,
			final Connection connection, final PreparedStatement insertStatement)
					throws Throwable {
		//获取消息
		loggingContent.set(event.getFormattedMessage());
		// The parent insert receives the wrapper built from the event, not the event itself.
		MockLoggingEvent loggingEvent = new MockLoggingEvent(event);
		super.subAppend(loggingEvent, connection, insertStatement);
	}

	/**
	 * @see ch.qos.logback.classic.db.DBAppender#secondarySubAppend(
	 * ch.qos.logback.classic.spi.ILoggingEvent, java.sql.Connection, long)
	 */
	@Override
	protected void secondarySubAppend(final ILoggingEvent event,
			final Connection connection, final long eventId) throws Throwable {
		// For example, a 7000-character message produces three rows of 3000, 3000 and 1000
		// characters, each with a CONTENT_ID taken from the database sequence.
		List<String> logContents = splitByLength(loggingContent.get(), 3000);
		PreparedStatement pstmt = connection
				.prepareStatement(insertContentSQL);
		for (String logContent : logContents) {
			pstmt.setLong(1, eventId);
			pstmt.setString(2, logContent);
			pstmt.addBatch();
		}
		// All pieces go to the database in a single batch execution.
		pstmt.executeBatch();
		pstmt.close();
		pstmt = null;
	}

	/**
	 * 根据指定的字符数，将字符串拆分到List中
	 * 
	 * @param content 日志内容
	 * @param length 分隔的长度
	 * @return 拆分后的列表
	 */
	public List<String> splitByLength(final String content, final int length) {
		List<String> result = new ArrayList<String>(10);
		String logContent = content;
		// Full chunks of the given length are cut from the front until at most that many
		// characters remain.
		while (logContent.length() > length) {
			result.add(logContent.substring(0, length));
			logContent = logContent.substring(length);
		}
		// The remainder is always added, so an empty string gives one empty element and a string
		// of exactly the given length gives one element.
		result.add(logContent);
		return result;
	}
}
