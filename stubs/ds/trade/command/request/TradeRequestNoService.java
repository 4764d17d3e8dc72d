// Stand-in for the trading system's trade request sequence, which is not part of testaop.
package ds.trade.command.request;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 委托申请序列（替身）
 */
public class TradeRequestNoService {

	private final AtomicLong counter = new AtomicLong(5000);

	/**
	 * @return 下一个委托申请序列值
	 */
	public Long getTradeRequestId() {
		return counter.incrementAndGet();
	}
}
