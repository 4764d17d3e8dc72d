/*
 * Carries the inputs for one invocation: account number, bean and method names, operation date,
 * argument array, a mock web session and named sequence values. By default the fields are null,
 * except for an empty argument array, a new session and an empty sequence map. addSequenceValue
 * collects values per sequence name and creates the entry the first time a name is seen.
 */
package ds.testaop.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 调用测试用例的参数载体
 */
public class ArgumentHolder {

	//交易账户
	private String tradeAccountNo = null;

	//调用的Bean的名字
	private String beanName = null;

	//调用的Bean的方法名字
	private String methodName = null;

	//交易日期
	private Date operatorDate = null;

	//执行参数
	private Object[] arguments = new Object[0];

	//Web会话
	private MockHttpSession session = new MockHttpSession();
	
	//序列号的取值
	private Map<String, SequenceValue> sequences = new HashMap<String,
			SequenceValue>(0);

	public String getBeanName() {
		return beanName;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Date getOperatorDate() {
		return operatorDate;
	}

	public void setOperatorDate(Date operatorDate) {
		this.operatorDate = operatorDate;
	}

	public Object[] getArguments() {
		return arguments;
	}

	public void setArguments(Object[] arguments) {
		this.arguments = arguments;
	}

	public MockHttpSession getSession() {
		return session;
	}

	public void setSession(MockHttpSession session) {
		this.session = session;
	}
	
	/**
	 * 添加序列号的一个取值
	 * 
	 * @param name 序列号名称
	 * @param value 序列号取值
	 */
	public void addSequenceValue(String name, String value) {
		// Reading through getSequenceValue restores the map if it is null, so the put below always
		// has a map to write to.
		SequenceValue sequenceValue = getSequenceValue(name);
		if (null == sequenceValue) {
			sequenceValue = new SequenceValue();
			sequenceValue.setName(name);
		}
		sequenceValue.addValue(value);
		// Putting back an existing entry changes nothing; for a new name this registers it. For
		// example, adding "1" and then "2" under name "A" leaves one SequenceValue for "A" that
		// received both values.
		sequences.put(name, sequenceValue);
	}
	
	/**
	 * 获取序列号的取值信息
	 * 
	 * @param name 序列号的名称
	 * @return 序列号的取值信息
	 */
	public SequenceValue getSequenceValue(String name) {
		// Replaces a null map with an empty one, so lookups never dereference null.
		if (null == sequences) {
			sequences = new HashMap<String, SequenceValue>(0);
		}
		// Returns null for a name that has not been added.
		return sequences.get(name);
	}
	
	/**
	 * 获取交易账号
	 * 
	 * @return 交易账号
	 */
	public String getTradeAccountNo() {
		return tradeAccountNo;
	}
	
	/**
	 * 设置交易账号
	 * 
	 * @param tradeAccountNo
	 *            交易账号
	 */
	public void setTradeAccountNo(String tradeAccountNo) {
		this.tradeAccountNo = tradeAccountNo;
	}
}
