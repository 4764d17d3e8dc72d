/*
 * Runs a recording end to end. It creates the logging tables in an in-memory H2 database and
 * starts the Spring context from example-context.xml. It then puts the operator into the
 * request-context session and calls save, then discard, on the account service. Last, it prints
 * each recording rebuilt from its pieces in LOGGING_EVENT_CONTENT.
 */
package ds.testaop.example;

import ds.ctrading.account.AccountOpenService;
import ds.testaop.util.MockHttpSession;

import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.h2.tools.RunScript;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 示例：宿主程序加载记录器，调用替身服务，打印数据库中的记录
 */
public class RecorderExample {

	/**
	 * logback-test.xml中DSDBAppender所写的数据库
	 */
	public static final String DB_URL = "jdbc:h2:mem:testaop;MODE=Oracle;DB_CLOSE_DELAY=-1";

	/**
	 * @param args 客户名称、密码
	 */
	public static void main(String[] args) throws Exception {
		// The tables are created first, so they exist before any call is recorded into them.
		createTables();
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example-context.xml");
		try {
			MockHttpSession session = new MockHttpSession();
			// args[0] is both the operator and the customer name. With no arguments this line
			// throws ArrayIndexOutOfBoundsException; with one argument, the save call does.
			session.setAttribute("operator", args[0]);
			MockHttpSession.injectToContext(session);

			AccountOpenService service = context.getBean("accountOpenService", AccountOpenService.class);
			String tradeAccountNo = service.save(args[0], args[1]);
			service.discard(tradeAccountNo);

			for (String recording : readRecordings()) {
				System.out.println(recording);
			}
		} finally {
			context.close();
		}
	}

	/**
	 * @return 日志数据库的连接
	 */
	public static Connection connect() throws SQLException {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database and its tables alive after each
		// connection closes, so separate connect calls see the same rows.
		return DriverManager.getConnection(DB_URL, "sa", "");
	}

	/**
	 * 以库中的logging-event.sql建表
	 */
	public static void createTables() throws Exception {
		Connection connection = connect();
		try {
			// If the script is not on the classpath, getResourceAsStream returns null and the
			// reader constructor throws NullPointerException.
			Reader script = new InputStreamReader(
					RecorderExample.class.getResourceAsStream("/ds/testaop/logging-event.sql"), "UTF-8");
			RunScript.execute(connection, script);
		} finally {
			connection.close();
		}
	}

	/**
	 * 读出每条记录的完整内容，各片段按CONTENT_ID顺序拼接
	 * 
	 * @return 按EVENT_ID顺序的记录
	 */
	public static List<String> readRecordings() throws SQLException {
		Map<Long, StringBuilder> recordings = new LinkedHashMap<Long, StringBuilder>();
		Connection connection = connect();
		try {
			Statement statement = connection.createStatement();
			// The ordering makes rows arrive grouped by event, with each event's pieces in order.
			// The LinkedHashMap keeps events in first-seen order. Rows (5,"ab"), (5,"cd"), (6,"x")
			// become ["abcd", "x"].
			ResultSet rs = statement.executeQuery(
					"SELECT EVENT_ID, CONTENT FROM LOGGING_EVENT_CONTENT ORDER BY EVENT_ID, CONTENT_ID");
			while (rs.next()) {
				Long eventId = rs.getLong(1);
				if (!recordings.containsKey(eventId)) {
					recordings.put(eventId, new StringBuilder());
				}
				recordings.get(eventId).append(rs.getString(2));
			}
			statement.close();
		} finally {
			connection.close();
		}
		List<String> result = new ArrayList<String>();
		for (StringBuilder recording : recordings.values()) {
			result.add(recording.toString());
		}
		return result;
	}
}
