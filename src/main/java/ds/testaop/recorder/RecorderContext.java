/*
 * Holds one thread's recorder state: the argument holder that collects sequence values, a nesting
 * counter for intercepted calls, and a content id.
 */
package ds.testaop.recorder;

import ds.testaop.util.ArgumentHolder;

/**
 * 记录器上下文信息持有者类
 *
 */
public class RecorderContext {

	private ArgumentHolder argumentHolder = null;

	private int callLevel = 0;

	/**
	 * Stays -1 until a caller sets it.
	 */
	private long contentId = -1;

	public ArgumentHolder getArgumentHolder() {
		return argumentHolder;
	}

	public void setArgumentHolder(ArgumentHolder argumentHolder) {
		this.argumentHolder = argumentHolder;
	}

	public int getCallLevel() {
		return callLevel;
	}

	public void setCallLevel(int callLevel) {
		this.callLevel = callLevel;
	}

	public long getContentId() {
		return contentId;
	}

	public void setContentId(long contentId) {
		this.contentId = contentId;
	}

}
