/*
 * Turns a throwable's stack trace, as printStackTrace writes it, into a String.
 */
package ds.testaop.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 通用工具类
 */
public final class CommonUtils {

	private CommonUtils() {
	}

	/**
	 * 取得异常的堆栈信息
	 * 
	 * @param t 异常
	 * @return 堆栈信息文本
	 */
	public static String getTrace(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer, true));
		return writer.toString();
	}
}
