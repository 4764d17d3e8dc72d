package ds.testaop.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个序列号名称下取得的值，按取值的先后顺序保存
 */
public class SequenceValue {

	//序列号名称
	private String name = null;

	//序列号的取值
	private List<String> values = new ArrayList<String>();

	/**
	 * 设置序列号名称
	 * 
	 * @param name 序列号名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 添加一个取值
	 * 
	 * @param value 序列号取值
	 */
	public void addValue(String value) {
		values.add(value);
	}

	/**
	 * 取出并移除最先的取值，下次调用得到下一个取值
	 * 
	 * @return 最先的取值，没有剩余取值时为null
	 */
	public String getAndRemoveFirstValue() {
		if (values.isEmpty()) {
			return null;
		}
		// Values come out first in, first out. A stored null also comes back as null, the same as
		// an empty list.
		return values.remove(0);
	}
}
