// Stand-in for the trading system's current time provider, which is not part of testaop.
package ds.framework.time;

import java.util.Date;

/**
 * 当前时间提供者（替身）
 */
public class CurrentTimeProvider {

	/**
	 * @return 当前时间
	 */
	public Date getCurrentTime() {
		return new Date();
	}
}
