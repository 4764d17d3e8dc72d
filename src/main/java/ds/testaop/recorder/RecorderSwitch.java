/*
 * Keeps one process-wide recording flag, on by default; it is static and volatile, so a change on
 * any thread is seen by all threads.
 */
package ds.testaop.recorder;

import ds.testaop.util.AOPCommonUtils;

import org.springframework.stereotype.Component;

/**
 * 记录器开关类，用于关闭、打开记录器 *
 */
@Component("recorderSwitch")
public class RecorderSwitch {

	private static volatile boolean recording = true;

	public static boolean isRecording() {
		return recording;
	}

	public static void record() {
		recording = true;
		AOPCommonUtils.logger.info("recorder has been turn on...");
	}

	public static void stopRecord() {
		recording = false;
		AOPCommonUtils.logger.info("recorder has been turn off");
	}

}
