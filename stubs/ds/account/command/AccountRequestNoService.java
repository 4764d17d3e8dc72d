// Stand-in for the trading system's account request sequence, which is not part of testaop.
package ds.account.command;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 帐户申请序列（替身）
 */
public class AccountRequestNoService {

	private final AtomicLong counter = new AtomicLong(1000);

	/**
	 * @return 下一个帐户申请序列值
	 */
	public Long getAccountRequestId() {
		return counter.incrementAndGet();
	}
}
