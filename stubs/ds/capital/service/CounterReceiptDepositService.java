// Stand-in for the trading system's counter receipt sequence, which is not part of testaop.
package ds.capital.service;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 柜台存款票据序列（替身）
 */
public class CounterReceiptDepositService {

	private final AtomicLong counter = new AtomicLong(7000);

	/**
	 * @return 下一个柜台存款票据序列值
	 */
	public Long getCapitalReceiptId() {
		return counter.incrementAndGet();
	}
}
