/*
 * Aspect that reports public save, confirm and discard calls on ds.ctrading beans named *Service
 * to ParameterRecorderService, and captures values returned by selected sequence-number methods.
 * Before and after advice share a per-thread call level in RecorderContextHolder: entry raises it
 * and exit lowers it, and only the outermost call is written, so nested service calls fold into
 * their caller's record. Calls matching a blacklist pattern leave the level unchanged. The around
 * advice adds each generated value to the thread's ArgumentHolder.
 */
package ds.testaop.recorder;

import ds.testaop.util.ArgumentHolder;
import ds.testaop.util.CommonUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Properties;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Aspect
public class SimpleRecorder {

	/**
	 * 定义方法的ID格式，方法类名加方法名
	 */
	private static final String METHOD_ID_FORMAT = "%s.%s";

	/**
	 * Combines the three pointcuts below: a public method ending in save, confirm or discard, in a
	 * type within ds.ctrading or its subpackages, on a Spring bean whose name ends in Service.
	 */
	private static final String POINTCUT_PUBLIC_SERVICE = "anyPublicMethod() && inService() && serviceBean()";

	/**
	 * 定义日志
	 */
	private static Logger logger = LoggerFactory.getLogger(SimpleRecorder.class);

	/**
	 * 定义切面配置，切面定义为方法名称
	 */
	@Resource
	private Properties functionNames;

	/**
	 * Receives the entry and exit records of outermost service calls.
	 */
	@Resource
	private ParameterRecorderService parameterRecorderService;

	/**
	 * 定义anyPublicMethod()方法，实际什么都不作
	 */
	@Pointcut("(execution(public * *..*save(..)) || execution(public * *..*confirm(..)) || execution(public * *..*discard(..)) )")
	public void anyPublicMethod() {
	}

	@Pointcut("within(ds.ctrading..*)")
	public void inService() {
	}

	@Pointcut("bean(*Service)")
	public void serviceBean() {
	}

	/**
	 * 定义doServiceLogBefore()方法，Before切面处理，进入记录Log
	 * 
	 * @param joinPoint
	 */
	@Before(POINTCUT_PUBLIC_SERVICE)
	public void doServiceLogBefore(JoinPoint joinPoint) {
		this.processBefore(joinPoint);
	}

	/**
	 * 定义doServiceLogAfter()方法，After切面处理，离开记录Log
	 * 
	 * @param joinPoint
	 */
	@After(POINTCUT_PUBLIC_SERVICE)
	public void doServiceLogAfter(JoinPoint joinPoint) {
		// @After advice runs whether the method returns or throws, so the level is lowered on both
		// paths.
		this.processAfter(joinPoint);
	}

	/**
	 * 定义recordNewTradeAccountNo()方法，取交易账户的 Around切面处理
	 * 
	 * @param pjp
	 */
	@Around(SequenceConst.EXECUTION_TRADE_ACCOUNT_NO)
	public Object recordNewTradeAccountNo(ProceedingJoinPoint pjp) throws Throwable {
		// proceed runs first, so a failing call throws before anything is recorded; the result is
		// returned unchanged whatever recordNo does.
		Object result = pjp.proceed();
		this.recordNo(result, SequenceConst.SQ_TRADE_ACCOUNT_NO);
		return result;
	}

	/**
	 * 定义recordNewTradeRequestNo()方法，取委托申请 Around切面处理
	 * 
	 * @param pjp
	 */
	@Around(SequenceConst.EXECUTION_TRADE_REQUEST_ID)
	public Object recordNewTradeRequestNo(ProceedingJoinPoint pjp) throws Throwable {
		Object result = pjp.proceed();
		this.recordNo(result, SequenceConst.SQ_TRADE_REQUEST_ID);
		return result;
	}

	/**
	 * 定义recordNewAccountRequestNo()方法，取帐户申请 Around切面处理
	 * 
	 * @param pjp
	 */
	@Around(SequenceConst.EXECUTION_ACCOUNT_REQUEST_ID)
	public Object recordNewAccountRequestNo(ProceedingJoinPoint pjp) throws Throwable {
		Object result = pjp.proceed();
		this.recordNo(result, SequenceConst.SQ_ACCOUNT_REQUEST_ID);
		return result;
	}

	/**
	 * 定义recordNewCurrentAccountId()方法，取现金账户 Around切面处理
	 * 
	 * @param pjp
	 */
	@Around(SequenceConst.EXECUTION_CURRENT_ACCOUNT_ID)
	public Object recordNewCurrentAccountId(ProceedingJoinPoint pjp) throws Throwable {
		Object result = pjp.proceed();
		this.recordNo(result, SequenceConst.SQ_CURRENT_ACCOUNT_ID);
		return result;
	}

	/**
	 * 定义recordNewPaymentAccountId()方法，取支付帐户 Around切面处理
	 * 
	 * @param pjp
	 */
	@Around(SequenceConst.EXECUTION_PAYMENT_ACCOUNT_ID)
	public Object recordNewPaymentAccountId(ProceedingJoinPoint pjp) throws Throwable {
		Object result = pjp.proceed();
		this.recordNo(result, SequenceConst.SQ_PAYMENT_ACCOUNT_ID);
		return result;
	}

	/**
	 * 定义recordCapitalReceiptId()方法，取柜台跟班票据序列值 Around切面处理
	 * 
	 * @param pjp
	 */
	@Around(SequenceConst.EXECUTION_CAPITAL_RECEIPT_ID)
	public Object recordCapitalReceiptId(ProceedingJoinPoint pjp) throws Throwable {
		Object result = pjp.proceed();
		this.recordNo(result, SequenceConst.SQ_CAPITAL_RECEIPT_ID);
		return result;
	}

	/**
	 * 记录取得的序列值【通用】
	 * 
	 * @param value
	 * @param id
	 */
	private void recordNo(Object value, String id) {
		// String.valueOf turns a null result into the text null, here and when stored.
		logger.debug("cut in {},value is {}", id, String.valueOf(value));

		try {
			ArgumentHolder argumentHolder = RecorderContextHolder.getArgumentHolder();
			// Without a holder on this thread nothing is collected; the value is only logged.
			if (argumentHolder == null) {
				logger.debug("argumentHolder is null, not record... ");
				return;
			}
			argumentHolder.addSequenceValue(id, String.valueOf(value));
			// 取交易帐户时，把值设置上
			if (StringUtils.equals(id, SequenceConst.SQ_TRADE_ACCOUNT_NO)) {
				argumentHolder.setTradeAccountNo(String.valueOf(value));
			}
		} catch (Throwable t) {
			// Errors while recording are logged and swallowed, so the intercepted method's result
			// still reaches its caller.
			logger.info("recorder {} error...message:{}", id, t.getMessage());
		}
	}

	/**
	 * 记录方法最先开始的地方
	 * 
	 * @param joinPoint
	 */
	private void processBefore(JoinPoint joinPoint) {
		try {
			// When recording is off the call is not counted, so it cannot open a new top-level
			// record.
			if (!RecorderSwitch.isRecording()) {
				return;
			}

			String functionFullName = this.getMethodIdentifier(joinPoint);
			// 取得记录器的“调用层”
			int level = RecorderContextHolder.currentCallLevel();
			// Taken before the increase: only a call entered at level 0 is top level.
			boolean topLevel = (0 == level);

			boolean nameInBlackList = this.isNameInBlackList(functionFullName);

			// Blacklisted calls return before the increase, and processAfter skips them the same
			// way, so they leave the level balanced.
			if (nameInBlackList) {
				return;
			}

			// Example: an outer save enters at 0 and raises it to 1, so it is written; a nested
			// confirm enters at 1, raises it to 2 and is not written.
			RecorderContextHolder.increaseCallLevel();

			this.processBeforeSub(joinPoint, nameInBlackList, topLevel);
		} catch (Exception e) {
			// Failures in the advice are only logged at debug level, so recording never interrupts
			// the intercepted service.
			logger.debug("fund exception in processBefore, message is " + e.getMessage());
			logger.debug(CommonUtils.getTrace(e));
		}
	}

	/**
	 * 记录方法最开始的地调用底层记录方法
	 * 
	 * @param joinPoint
	 * @param nameInBlackList
	 *            当前方法名称是否在黑名单中
	 * @param topLevel
	 *            调用是否为顶级
	 */
	private void processBeforeSub(JoinPoint joinPoint, boolean nameInBlackList, boolean topLevel) {
		if (!topLevel) {
			return;
		}

		Signature signature = joinPoint.getSignature();
		Method method = ((MethodSignature) signature).getMethod();
		Object[] args = joinPoint.getArgs();
		String methodIdentifier = this.getMethodIdentifier(joinPoint);
		String beanName = this.getBeanName(joinPoint);
		String methodName = this.getMethodName(joinPoint);

		// Each String argument whose parameter carries an annotation named
		// ds.framework.security.Secret, matched by full name rather than by class reference, is
		// replaced with a fixed placeholder before writing; other argument types are left as they
		// are. Parameter annotations are indexed by position, like args.
		for (int i = 0; i < args.length; i++) {
			Annotation[] paramAnnotations = method.getParameterAnnotations()[i];
			for (int j = 0; j < paramAnnotations.length; j++) {
				if (!paramAnnotations[j].annotationType().getName().equals("ds.framework.security.Secret")) {
					continue;
				}
				try {
					if (args[i] instanceof String) {
						args[i] = "111aaa";
					}
				} catch (Exception e) {

				}
				break;
			}
		}
		this.parameterRecorderService.writeBefore(methodIdentifier, beanName, methodName, null, args);
	}

	/**
	 * 结束控制记录
	 * 
	 * @param joinPoint
	 */
	private void processAfter(JoinPoint joinPoint) {
		try {
			// The call level, not the switch, pairs this exit with its entry, so turning the switch
			// during a call leaves the level as it was before the call.
			if (0 == RecorderContextHolder.currentCallLevel()) {
				return;
			}

			String functionFullName = this.getMethodIdentifier(joinPoint);

			boolean nameInBlackList = this.isNameInBlackList(functionFullName);

			int level = RecorderContextHolder.currentCallLevel();
			// 若当前方法在黑名单中，则不改变调用层，直接返回
			if (nameInBlackList) {
				logger.debug("now is after and in blacklist, current level is " + level);
				return;
			}

			// The decrease returns the new level, and 0 means this exit closes the outermost call:
			// a nested confirm goes 2 to 1 and is not written, the outer save goes 1 to 0 and is
			// written.
			level = RecorderContextHolder.decreaseCallLevel();
			boolean topLevel = (0 == level);

			// The switch is read only here, so turning recording off during a call suppresses its
			// exit record while the level still returns to 0.
			this.processAfterSub(joinPoint, nameInBlackList, topLevel && RecorderSwitch.isRecording());
		} catch (Exception e) {
			logger.debug("fund exception in processBefore, message is " + e.getMessage());
			logger.debug(CommonUtils.getTrace(e));
		}
	}

	/**
	 * Writes the exit record only when topLevel is true, which processAfter passes just for the
	 * outermost call with recording on; names are rebuilt from the join point as on entry.
	 */
	private void processAfterSub(JoinPoint joinPoint, boolean nameInBlackList, boolean topLevel) {
		if (!topLevel) {
			return;
		}
		String methodIdentifier = this.getMethodIdentifier(joinPoint);
		String beanName = this.getBeanName(joinPoint);
		String methodName = this.getMethodName(joinPoint);

		this.parameterRecorderService.writeAfter(methodIdentifier, beanName, methodName);
	}

	/**
	 * 取出调用Service的位置
	 * 
	 * @param joinPoint
	 * @return
	 */
	private String getMethodIdentifier(JoinPoint joinPoint) {
		try {
			// Joins the target object's class name and the method name, e.g. a.b.FooService.save;
			// on failure an error text is returned instead of throwing.
			return String.format(METHOD_ID_FORMAT, joinPoint.getTarget().getClass().getName(), joinPoint
					.getSignature().getName());
		} catch (Exception e) {
			return "Get Method Name Exception." + e.getMessage();
		}
	}

	/**
	 * 取Bean名称
	 * 
	 * @param joinPoint
	 * @return
	 */
	private String getBeanName(JoinPoint joinPoint) {
		try {
			// Uncapitalized simple class name, e.g. FooService becomes fooService.
			return org.springframework.util.StringUtils.uncapitalize(joinPoint.getTarget().getClass().getSimpleName());
		} catch (Exception e) {
			return "Get Method Name Exception." + e.getMessage();
		}
	}

	/**
	 * 取调用方法名称
	 * 
	 * @param joinPoint
	 * @return
	 */
	private String getMethodName(JoinPoint joinPoint) {
		try {
			return joinPoint.getSignature().getName();
		} catch (Exception e) {
			return "Get Method Name Exception." + e.getMessage();
		}
	}

	/**
	 * Each key of functionNames is a regular expression that must match the whole identifier, as
	 * String.matches requires; e.g. key .*Draft.* matches a.b.DraftService.save. Property values
	 * are ignored, and an empty set blacklists nothing.
	 */
	protected boolean isNameInBlackList(String functionFullName) {
		for (Object key : functionNames.keySet()) {
			String functionNameMode = (String) key;
			if (functionFullName.matches(functionNameMode)) {
				logger.debug(MessageFormat.format("isNameInBlackList({0}) return true", functionFullName));
				return true;
			}
		}

		return false;
	}

}
