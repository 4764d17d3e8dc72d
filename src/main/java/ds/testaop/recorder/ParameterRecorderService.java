/*
 * Keeps one record per service call. writeBefore builds an ArgumentHolder from the bean name,
 * method name, arguments, operator date and the session read from the request context, and stores
 * it through RecorderContextHolder. Sequence values taken during the call are added to that holder
 * there. writeAfter takes the holder back, empties the slot and logs the holder as XML at info
 * level. The two methods must be called as a pair, writeBefore first.
 */
package ds.testaop.recorder;

import ds.testaop.util.AOPCommonUtils;
import ds.testaop.util.AOPXmlUtil;
import ds.testaop.util.ArgumentHolder;
import ds.testaop.util.MockHttpSession;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 记录服务调用的参数：调用开始时收集参数，调用结束时把记录以XML写入日志
 */
@Component
public class ParameterRecorderService {

	/**
	 * 定义日志，记录经此日志写入数据库
	 */
	private static Logger logger = LoggerFactory.getLogger(ParameterRecorderService.class);

	/**
	 * 调用开始：生成参数载体并设置到当前线程，之后取得的序列值都加入其中
	 * 
	 * @param methodIdentifier 方法标识，类名加方法名
	 * @param beanName 调用的Bean的名字
	 * @param methodName 调用的方法名字
	 * @param operatorDate 交易日期，为null时取当前时间提供者的时间
	 * @param arguments 执行参数
	 */
	public void writeBefore(String methodIdentifier, String beanName, String methodName, Date operatorDate,
			Object[] arguments) {
		logger.debug("record before {}", methodIdentifier);
		ArgumentHolder argumentHolder = new ArgumentHolder();
		argumentHolder.setBeanName(beanName);
		argumentHolder.setMethodName(methodName);
		argumentHolder.setArguments(arguments);
		// A null date falls back to AOPCommonUtils.getCurrentDate(), so the record always carries
		// an operator date.
		argumentHolder.setOperatorDate(null == operatorDate ? AOPCommonUtils.getCurrentDate() : operatorDate);
		argumentHolder.setSession(MockHttpSession.parseFromContext());
		RecorderContextHolder.setArgumentHolder(argumentHolder);
	}

	/**
	 * 调用结束：从当前线程取下参数载体，以XML写入日志
	 * 
	 * @param methodIdentifier 方法标识，类名加方法名
	 * @param beanName 调用的Bean的名字
	 * @param methodName 调用的方法名字
	 */
	public void writeAfter(String methodIdentifier, String beanName, String methodName) {
		ArgumentHolder argumentHolder = RecorderContextHolder.getArgumentHolder();
		// The slot is emptied before the null check. A later writeAfter without its own
		// writeBefore then finds nothing and logs no record.
		RecorderContextHolder.setArgumentHolder(null);
		if (null == argumentHolder) {
			logger.debug("argumentHolder is null, not record {}", methodIdentifier);
			return;
		}
		logger.info(AOPXmlUtil.toXML(argumentHolder));
	}
}
