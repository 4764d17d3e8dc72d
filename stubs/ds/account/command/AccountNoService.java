// Stand-in for the trading system's account number sequences, which are not part of testaop.
package ds.account.command;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 交易账户、现金账户、支付帐户序列（替身）
 */
public class AccountNoService {

	private final AtomicLong tradeAccountCounter = new AtomicLong(880000);

	private final AtomicLong currentAccountCounter = new AtomicLong(2000);

	private final AtomicLong paymentAccountCounter = new AtomicLong(3000);

	/**
	 * @return 下一个交易账户号
	 */
	public String getTradeAccountNo() {
		return "TA" + tradeAccountCounter.incrementAndGet();
	}

	/**
	 * @return 下一个现金账户序列值
	 */
	public Long getCurrentAccountId() {
		return currentAccountCounter.incrementAndGet();
	}

	/**
	 * @return 下一个支付帐户序列值
	 */
	public Long getPaymentAccountId() {
		return paymentAccountCounter.incrementAndGet();
	}
}
