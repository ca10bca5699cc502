/*
 * Crash reporter installed as the process-wide default uncaught exception handler. init stores the
 * application context and remembers the handler it replaces. On a crash the stack trace text goes
 * to GGodSdkImp.error, and the crashing thread waits up to REPORT_WAIT_SECONDS for either
 * callback. The remembered handler is then called, so normal crash handling still follows.
 */
package cn.zenvomex.littlesdk.crash;

import android.content.Context;

import cn.zenvomex.littlesdk.IFlashCallback;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 崩溃上报: 未捕获异常的堆栈上报到 data/error, 再交给原来的处理器
 */
public class GGodHandler implements Thread.UncaughtExceptionHandler {

	// 等待上报结果的最长时间
	private static final long REPORT_WAIT_SECONDS = 3;
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static GGodHandler sharedHandler = null;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static GGodHandler getInstance() {
		if (sharedHandler == null) {
			sharedHandler = new GGodHandler();
		}
		return sharedHandler;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Stops a second init from recording this handler as its own predecessor, which would make
		// uncaughtException call itself again.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter log = new StringWriter();
			ex.printStackTrace(new PrintWriter(log));
			final CountDownLatch reported = new CountDownLatch(1);
			GGodSdkImp.instance().error(mContext, log.toString(), new IFlashCallback() {
				@Override
				public void onSuccess(String content) {
					reported.countDown();
				}

				@Override
				public void onFailed(int errCode) {
					reported.countDown();
				}
			});
			// Either callback counts down once; if neither arrives within 3 seconds, await returns
			// anyway and the crash goes on unreported.
			reported.await(REPORT_WAIT_SECONDS, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// In finally so that a report that throws still hands the exception on; null when no
			// default handler was set at init time.
			if (mDefaultHandler != null) {
				mDefaultHandler.uncaughtException(thread, ex);
			}
		}
	}
}
