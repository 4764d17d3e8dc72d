// Stand-in for a trading system service, which is not part of testaop.
package ds.ctrading.trade;

import ds.capital.service.CounterReceiptDepositService;
import ds.trade.command.request.TradeRequestNoService;

import javax.annotation.Resource;

/**
 * 委托确认服务（替身）
 */
public class TradeConfirmService {

	@Resource
	private TradeRequestNoService tradeRequestNoService;

	@Resource
	private CounterReceiptDepositService counterReceiptDepositService;

	/**
	 * 确认委托：取委托申请与柜台存款票据序列值
	 * 
	 * @param tradeAccountNo 交易账户号
	 * @return 委托申请序列值
	 */
	public Long confirm(String tradeAccountNo) {
		counterReceiptDepositService.getCapitalReceiptId();
		return tradeRequestNoService.getTradeRequestId();
	}
}
