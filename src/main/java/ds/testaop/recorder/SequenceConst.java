package ds.testaop.recorder;

/**
 * 序列值相关常量定义
 *
 */
public final class SequenceConst {
	/**
	 * 交易账户序列值名称
	 */
	public static final String SQ_TRADE_ACCOUNT_NO = "NewTradeAccountNo";
	/**
	 * 帐户申请序列值名称
	 */
	public static final String SQ_ACCOUNT_REQUEST_ID = "NewAccountRequestId";
	/**
	 * 现金账户序列值名称
	 */
	public static final String SQ_CURRENT_ACCOUNT_ID = "NewCurrentAccountId";
	/**
	 * 支付帐户号序列值名称
	 */
	public static final String SQ_PAYMENT_ACCOUNT_ID = "NewPaymentAccountId";
	/**
	 * 委托序列值名称
	 */
	public static final String SQ_TRADE_REQUEST_ID = "NewTradeRequestId";
	/**
	 * 柜台存款序列值名称
	 */
	public static final String SQ_CAPITAL_RECEIPT_ID = "NewCapitalReceiptId";

	/**
	 * 取帐户申请序列值
	 */
	public static final String EXECUTION_ACCOUNT_REQUEST_ID = "execution(public * ds.account.command.AccountRequestNoService.getAccountRequestId(..))";
	/**
	 * 取交易账户序列值
	 */
	public static final String EXECUTION_TRADE_ACCOUNT_NO = "execution(public * ds.account.command.AccountNoService.getTradeAccountNo())";
	/**
	 * 取现金账户
	 */
	public static final String EXECUTION_CURRENT_ACCOUNT_ID = "execution(public * ds.account.command.AccountNoService.getCurrentAccountId(..))";
	/**
	 * 取支付帐户
	 */
	public static final String EXECUTION_PAYMENT_ACCOUNT_ID = "execution(public * ds.account.command.AccountNoService.getPaymentAccountId(..))";
	/**
	 * 取委托申请
	 */
	public static final String EXECUTION_TRADE_REQUEST_ID = "execution(public * ds.trade.command.request.TradeRequestNoService.getTradeRequestId(..))";
	/**
	 * 取柜台营业序列值
	 */
	public static final String EXECUTION_CAPITAL_RECEIPT_ID = "execution(public * ds.capital.service.CounterReceiptDepositService.getCapitalReceiptId(..))";
}
