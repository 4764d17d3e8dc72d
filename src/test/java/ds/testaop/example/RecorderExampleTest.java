/*
 * Drives the recorder through the Spring context from example-context.xml and reads the results
 * back from the H2 tables. It covers chunked storage, the blacklist, the record switch, call-level
 * bookkeeping and concurrent appends. One context and one service are shared by all tests. After
 * each test the tables are emptied and the switch, holder and request attributes are reset, so no
 * test sees another's state.
 */
package ds.testaop.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.LoggingEvent;
import ds.ctrading.account.AccountOpenService;
import ds.testaop.recorder.ParameterRecorderService;
import ds.testaop.recorder.RecorderContextHolder;
import ds.testaop.recorder.RecorderSwitch;
import ds.testaop.recorder.SequenceConst;
import ds.testaop.recorder.SimpleRecorder;
import ds.testaop.util.AOPXmlUtil;
import ds.testaop.util.ArgumentHolder;
import ds.testaop.util.DSDBAppender;
import ds.testaop.util.MockHttpSession;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;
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
		// The tables must exist before the context starts.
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
		// query returns null for these statements because they produce no result set.
		query("DELETE FROM LOGGING_EVENT_CONTENT");
		query("DELETE FROM LOGGING_EVENT");
		// A test may leave the switch off, so it is turned back on.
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
		// A 7000-character name pushes the XML past 6000 characters, so it must be stored in at
		// least three pieces.
		String customerName = StringUtils.repeat("c", 7000);

		String tradeAccountNo = service.save(customerName, "s3cret");

		List<String> recordings = RecorderExample.readRecordings();
		// save calls confirm inside it, yet only one recording appears; the nested call does not
		// get its own record.
		assertEquals(1, recordings.size());
		String xml = recordings.get(0);
		// The head row holds only the first 3000 characters of the full XML.
		assertEquals(xml.substring(0, 3000), query("SELECT FORMATTED_MESSAGE FROM LOGGING_EVENT"));
		// This is ceiling division. For XML of 7450 characters, (7450 + 2999) / 3000 = 3 pieces.
		assertEquals(String.valueOf((xml.length() + 2999) / 3000),
				query("SELECT COUNT(*) FROM LOGGING_EVENT_CONTENT"));

		ArgumentHolder holder = (ArgumentHolder) AOPXmlUtil.fromXml(xml);
		assertEquals("accountOpenService", holder.getBeanName());
		assertEquals("save", holder.getMethodName());
		// The password argument comes back as a fixed replacement value, not the value passed to
		// save.
		assertArrayEquals(new Object[] {customerName, "111aaa"}, holder.getArguments());
		assertEquals("bob", holder.getSession().getAttribute("operator"));
		assertNotNull(holder.getOperatorDate());
		assertEquals(tradeAccountNo, holder.getTradeAccountNo());
		// The trade account number is the holder's own property and also the first value of its
		// sequence.
		assertEquals(tradeAccountNo, holder.getSequenceValue(SequenceConst.SQ_TRADE_ACCOUNT_NO)
				.getAndRemoveFirstValue());
		// Each of these sequences got exactly one value in the save: the first read is non-null
		// and the second is null.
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
		// The blacklist check leaves the call level at zero, as it was before the call.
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
	 * Turning the switch while a call runs leaves the call level as it was before the call, so
	 * later calls on the thread are still recorded.
	 */
	@Test
	public void switchTurnedDuringCallKeepsCallLevel() throws Exception {
		// The recorder's before and after hooks are called directly with a hand-built join point,
		// so the switch can be flipped between them.
		SimpleRecorder recorder = context.getBean(SimpleRecorder.class);
		JoinPoint save = joinPoint(AccountOpenService.class.getMethod("save", String.class, String.class));

		recorder.doServiceLogBefore(save);
		RecorderSwitch.stopRecord();
		recorder.doServiceLogAfter(save);
		// Turning the switch off mid-call must not leave the level raised, or later calls on the
		// thread would count as nested.
		assertEquals(0, RecorderContextHolder.currentCallLevel());

		recorder.doServiceLogBefore(save);
		RecorderSwitch.record();
		recorder.doServiceLogAfter(save);
		assertEquals(0, RecorderContextHolder.currentCallLevel());
	}

	/**
	 * Two events written at once each keep their own message in the content table: the first
	 * event's pieces are written after the second event has been inserted.
	 */
	@Test
	public void concurrentEventsKeepTheirOwnContent() throws Exception {
		// firstInserted opens once the first event's row is inserted. secondInserted opens once
		// the second event's row is inserted.
		final CountDownLatch firstInserted = new CountDownLatch(1);
		final CountDownLatch secondInserted = new CountDownLatch(1);
		final DSDBAppender appender = new DSDBAppender() {
			@Override
			protected void subAppend(ILoggingEvent event, Connection connection, PreparedStatement insertStatement)
					throws Throwable {
				super.subAppend(event, connection, insertStatement);
				("first".equals(event.getMessage()) ? firstInserted : secondInserted).countDown();
			}

			@Override
			protected void secondarySubAppend(ILoggingEvent event, Connection connection, long eventId)
					throws Throwable {
				// The first event waits here, after its row is in, until the second event's row is
				// also in. Its pieces are then written while a newer event row exists.
				if ("first".equals(event.getMessage())) {
					secondInserted.await();
				}
				super.secondarySubAppend(event, connection, eventId);
			}
		};
		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		appender.setContext(loggerContext);
		// The test appender reuses the connection source of the "DB" appender on
		// ParameterRecorderService's logger, so it writes to the same H2 database.
		appender.setConnectionSource(((DSDBAppender) loggerContext.getLogger(ParameterRecorderService.class)
				.getAppender("DB")).getConnectionSource());
		appender.start();
		final ch.qos.logback.classic.Logger logger = loggerContext.getLogger(RecorderExampleTest.class);

		Thread first = new Thread(
				() -> appender.doAppend(new LoggingEvent(null, logger, Level.INFO, "first", null, null)));
		first.start();
		// The second event is appended only after the first event's row exists.
		firstInserted.await();
		appender.doAppend(new LoggingEvent(null, logger, Level.INFO, "second", null, null));
		first.join();
		appender.stop();

		// Each short message is a single piece, and readRecordings orders by EVENT_ID. Each event
		// therefore shows its own text in insertion order.
		assertEquals(Arrays.asList("first", "second"), RecorderExample.readRecordings());
	}

	/**
	 * A join point of the method on a new service, called with plain arguments.
	 */
	private static JoinPoint joinPoint(final Method method) {
		// The signature proxy answers getMethod with the method and every other call with the
		// method's name.
		final MethodSignature signature = (MethodSignature) Proxy.newProxyInstance(method.getDeclaringClass()
				.getClassLoader(), new Class<?>[] {MethodSignature.class},
				(proxy, called, args) -> "getMethod".equals(called.getName()) ? method : method.getName());
		// getSignature gives the signature and getTarget gives a new AccountOpenService built
		// without injected fields. Any other call gives the arguments {"alice", password}.
		return (JoinPoint) Proxy.newProxyInstance(method.getDeclaringClass().getClassLoader(),
				new Class<?>[] {JoinPoint.class}, (proxy, called, args) -> "getSignature".equals(called.getName())
						? signature : "getTarget".equals(called.getName()) ? new AccountOpenService()
								: new Object[] {"alice", "s3cret"});
	}

	/**
	 * Runs a statement; for a query, gives the first column of the first row.
	 */
	private static String query(String sql) throws SQLException {
		Connection connection = RecorderExample.connect();
		try {
			Statement statement = connection.createStatement();
			// execute returns false for DELETE and other non-queries.
			if (!statement.execute(sql)) {
				return null;
			}
			ResultSet rs = statement.getResultSet();
			// The queries used here, a COUNT and the single head row, return at least one row.
			rs.next();
			return rs.getString(1);
		} finally {
			connection.close();
		}
	}
}
