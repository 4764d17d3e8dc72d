/*
 * Gives static access to a per-thread RecorderContext, so each thread keeps its own call level,
 * content id and argument holder without passing them along. The aspect raises and lowers the call
 * level around intercepted calls and stores sequence values in the argument holder, which must be
 * set on the thread before the sequence methods are used.
 */
package ds.testaop.recorder;

import ds.testaop.util.ArgumentHolder;
import ds.testaop.util.SequenceValue;

/**
 * 记录器上下文信息操作类
 *
 */
public class RecorderContextHolder {

	/**
	 * Each thread gets a fresh context on its first get(), so get() never returns null here.
	 */
	private final static ThreadLocal<RecorderContext> recorderContext = new ThreadLocal<RecorderContext>() {
		@Override
		public RecorderContext initialValue() {
			return new RecorderContext();
		}
	};

	public static void setCallLevel(int level) {
		recorderContext.get().setCallLevel(level);
	}

	public static int currentCallLevel() {
		return recorderContext.get().getCallLevel();
	}

	/**
	 * Reads, changes and writes back on the calling thread's context only; the level has no
	 * bounds, so a decrease with no matching increase goes below zero.
	 */
	public static int increaseCallLevel() {
		int level = recorderContext.get().getCallLevel();
		level++;
		recorderContext.get().setCallLevel(level);
		return level;
	}

	public static int decreaseCallLevel() {
		int level = recorderContext.get().getCallLevel();
		level--;
		recorderContext.get().setCallLevel(level);
		return level;
	}

	public static long getContentId() {
		return recorderContext.get().getContentId();
	}

	public static void setContentId(long contentId) {
		recorderContext.get().setContentId(contentId);
	}

	public static ArgumentHolder getArgumentHolder() {
		return recorderContext.get().getArgumentHolder();
	}

	public static void setArgumentHolder(ArgumentHolder argumentHolder) {
		recorderContext.get().setArgumentHolder(argumentHolder);
	}

	/**
	 * Throws NullPointerException when no argument holder is set on this thread.
	 */
	public static void addSequenceValue(String name, String value) {
		ArgumentHolder argumentHolder = recorderContext.get().getArgumentHolder();
		argumentHolder.addSequenceValue(name, value);
	}

	/**
	 * Returns null when no sequence of that name was recorded, otherwise whatever
	 * getAndRemoveFirstValue yields for it.
	 */
	public static String getFirstSequenceValue(String name) {
		ArgumentHolder argumentHolder = recorderContext.get().getArgumentHolder();
		SequenceValue sequenceValue = argumentHolder.getSequenceValue(name);
		if (null == sequenceValue) {
			return null;
		}

		return sequenceValue.getAndRemoveFirstValue();
	}

}
