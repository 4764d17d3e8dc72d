// Stand-in for a trading system service, which is not part of testaop.
package ds.ctrading.account;

import ds.account.command.AccountNoService;
import ds.account.command.AccountRequestNoService;
import ds.ctrading.trade.TradeConfirmService;
import ds.framework.security.Secret;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

/**
 * 开户服务（替身）
 */
public class AccountOpenService {

	@Resource
	private AccountRequestNoService accountRequestNoService;

	@Resource
	private AccountNoService accountNoService;

	@Resource
	private TradeConfirmService tradeConfirmService;

	/**
	 * 已开的交易账户与客户名称
	 */
	private final Map<String, String> accounts = new HashMap<String, String>();

	/**
	 * 开户：取各序列值，并确认首笔委托
	 * 
	 * @param customerName 客户名称
	 * @param password 密码
	 * @return 交易账户号
	 */
	public String save(String customerName, @Secret String password) {
		accountRequestNoService.getAccountRequestId();
		String tradeAccountNo = accountNoService.getTradeAccountNo();
		accountNoService.getCurrentAccountId();
		accountNoService.getPaymentAccountId();
		tradeConfirmService.confirm(tradeAccountNo);
		accounts.put(tradeAccountNo, customerName);
		return tradeAccountNo;
	}

	/**
	 * 销户
	 * 
	 * @param tradeAccountNo 交易账户号
	 * @return 账户存在时为true
	 */
	public boolean discard(String tradeAccountNo) {
		return null != accounts.remove(tradeAccountNo);
	}
}
