/*
 * Single-method callback contract that is handed one log string per call.
 */
package cn.zenvomex.littlesdk.interfaces;

public interface GGodLogcatObserver {
	public void handleLog(String log);
}
