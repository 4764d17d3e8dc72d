/*
 * Checks that sequence values stored through RecorderContextHolder come back first in, first out.
 * Each value comes back once, and null is returned when a name is used up or was never added.
 */
package ds.testaop.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ds.testaop.util.ArgumentHolder;

import org.junit.After;
import org.junit.Test;

public class RecorderContextHolderTest {

	@After
	public void clearHolder() {
		// The holder is cleared, so later tests start without one.
		RecorderContextHolder.setArgumentHolder(null);
	}

	/**
	 * Sequence values come back in the order they were added, each once.
	 */
	@Test
	public void sequenceValuesComeBackInOrder() {
		// A holder is set first to give the added values somewhere to go.
		RecorderContextHolder.setArgumentHolder(new ArgumentHolder());
		RecorderContextHolder.addSequenceValue(SequenceConst.SQ_TRADE_ACCOUNT_NO, "1");
		RecorderContextHolder.addSequenceValue(SequenceConst.SQ_TRADE_ACCOUNT_NO, "2");

		assertEquals("1", RecorderContextHolder.getFirstSequenceValue(SequenceConst.SQ_TRADE_ACCOUNT_NO));
		assertEquals("2", RecorderContextHolder.getFirstSequenceValue(SequenceConst.SQ_TRADE_ACCOUNT_NO));
		assertNull(RecorderContextHolder.getFirstSequenceValue(SequenceConst.SQ_TRADE_ACCOUNT_NO));
		// A name that was never added also gives null.
		assertNull(RecorderContextHolder.getFirstSequenceValue(SequenceConst.SQ_CAPITAL_RECEIPT_ID));
	}
}
