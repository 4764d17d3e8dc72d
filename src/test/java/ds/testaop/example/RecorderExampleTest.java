package ds.testaop.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ds.ctrading.account.AccountOpenService;
import ds.testaop.recorder.RecorderContextHolder;
import ds.testaop.recorder.RecorderSwitch;
import ds.testaop.recorder.SequenceConst;
import ds.testaop.util.AOPXmlUtil;
import ds.testaop.util.ArgumentHolder;
import ds.testaop.util.MockHttpSession;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Records through example-context.xml into the H2 database, as RecorderExample does.
 */
public class RecorderExampleTest {

	private static ClassPathXmlApplicationContext context;

	private static AccountOpenService service;

	@BeforeClass
	public static void start() throws Exception {
		RecorderExample.createTables();
		context = new ClassPathXmlApplicationContext("example-context.xml");
		service = context.getBean("accountOpenService", AccountOpenService.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@After
	public void clear() throws SQLException {
		query("DELETE FROM LOGGING_EVENT_CONTENT");
		query("DELETE FROM LOGGING_EVENT");
		RecorderSwitch.record();
		RecorderContextHolder.setArgumentHolder(null);
		RequestContextHolder.resetRequestAttributes();
	}

	/**
	 * One save, with its nested confirm, is one recording; the database keeps its head in
	 * LOGGING_EVENT and the whole XML in 3000-character pieces.
	 */
	@Test
	public void saveIsRecordedOnceInPieces() throws SQLException {
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("operator", "bob");
		MockHttpSession.injectToContext(session);
		String customerName = StringUtils.repeat("c", 7000);

		String tradeAccountNo = service.save(customerName, "s3cret");

		List<String> recordings = RecorderExample.readRecordings();
		assertEquals(1, recordings.size());
		String xml = recordings.get(0);
		assertEquals(xml.substring(0, 3000), query("SELECT FORMATTED_MESSAGE FROM LOGGING_EVENT"));
		assertEquals(String.valueOf((xml.length() + 2999) / 3000),
				query("SELECT COUNT(*) FROM LOGGING_EVENT_CONTENT"));

		ArgumentHolder holder = (ArgumentHolder) AOPXmlUtil.fromXml(xml);
		assertEquals("accountOpenService", holder.getBeanName());
		assertEquals("save", holder.getMethodName());
		assertArrayEquals(new Object[] {customerName, "111aaa"}, holder.getArguments());
		assertEquals("bob", holder.getSession().getAttribute("operator"));
		assertNotNull(holder.getOperatorDate());
		assertEquals(tradeAccountNo, holder.getTradeAccountNo());
		assertEquals(tradeAccountNo, holder.getSequenceValue(SequenceConst.SQ_TRADE_ACCOUNT_NO)
				.getAndRemoveFirstValue());
		for (String name : new String[] {SequenceConst.SQ_ACCOUNT_REQUEST_ID, SequenceConst.SQ_CURRENT_ACCOUNT_ID,
				SequenceConst.SQ_PAYMENT_ACCOUNT_ID, SequenceConst.SQ_TRADE_REQUEST_ID,
				SequenceConst.SQ_CAPITAL_RECEIPT_ID}) {
			assertNotNull(name, holder.getSequenceValue(name).getAndRemoveFirstValue());
			assertNull(name, holder.getSequenceValue(name).getAndRemoveFirstValue());
		}
	}

	/**
	 * A blacklisted method is not recorded and leaves the call level as it was.
	 */
	@Test
	public void blacklistedDiscardIsNotRecorded() throws SQLException {
		service.discard("TA1");

		assertTrue(RecorderExample.readRecordings().isEmpty());
		assertEquals(0, RecorderContextHolder.currentCallLevel());
	}

	/**
	 * Nothing is recorded while the switch is off, and recording resumes when it is on again.
	 */
	@Test
	public void switchStopsAndResumesRecording() throws SQLException {
		RecorderSwitch.stopRecord();
		service.save("alice", "s3cret");
		assertTrue(RecorderExample.readRecordings().isEmpty());

		RecorderSwitch.record();
		service.save("alice", "s3cret");
		assertEquals(1, RecorderExample.readRecordings().size());
	}

	/**
	 * Runs a statement; for a query, gives the first column of the first row.
	 */
	private static String query(String sql) throws SQLException {
		Connection connection = RecorderExample.connect();
		try {
			Statement statement = connection.createStatement();
			if (!statement.execute(sql)) {
				return null;
			}
			ResultSet rs = statement.getResultSet();
			rs.next();
			return rs.getString(1);
		} finally {
			connection.close();
		}
	}
}
