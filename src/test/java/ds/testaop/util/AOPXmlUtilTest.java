/*
 * Checks that an ArgumentHolder written to XML by AOPXmlUtil and read back keeps its names, date,
 * arguments, session attributes and sequence values in order.
 */
package ds.testaop.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

public class AOPXmlUtilTest {

	/**
	 * A recording read back from its XML holds what was recorded.
	 */
	@Test
	public void holderComesBackFromXml() {
		ArgumentHolder holder = new ArgumentHolder();
		holder.setBeanName("accountService");
		holder.setMethodName("save");
		// The date carries milliseconds so that the check below shows what precision survives.
		Date date = new Date(1700000000123L);
		holder.setOperatorDate(date);
		// An Integer is included so that a non-string argument is checked as well.
		holder.setArguments(new Object[] {"alice", Integer.valueOf(7)});
		holder.getSession().setAttribute("operator", "bob");
		holder.addSequenceValue("NewTradeRequestId", "11");
		holder.addSequenceValue("NewTradeRequestId", "12");

		ArgumentHolder back = (ArgumentHolder) AOPXmlUtil.fromXml(AOPXmlUtil.toXML(holder));

		assertEquals("accountService", back.getBeanName());
		assertEquals("save", back.getMethodName());
		// Only whole seconds are compared, so a loss of milliseconds in the XML is tolerated:
		// 1700000000123 / 1000 = 1700000000 on both sides.
		assertEquals(date.getTime() / 1000, back.getOperatorDate().getTime() / 1000);
		assertArrayEquals(holder.getArguments(), back.getArguments());
		assertEquals("bob", back.getSession().getAttribute("operator"));
		SequenceValue values = back.getSequenceValue("NewTradeRequestId");
		assertEquals("11", values.getAndRemoveFirstValue());
		assertEquals("12", values.getAndRemoveFirstValue());
		assertNull(values.getAndRemoveFirstValue());
	}
}
