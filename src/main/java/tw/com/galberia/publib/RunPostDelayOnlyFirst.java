package tw.com.galberia.publib;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Posts its runnable to the handler on the first runNoError() only; later calls, from any thread,
 * do nothing. Several end paths can share one instance and the runnable still runs once.
 */
public class RunPostDelayOnlyFirst {
    private final Handler handler;
    private final Runnable runnable;
    private final AtomicBoolean posted = new AtomicBoolean(false);

    public RunPostDelayOnlyFirst(Handler handler, Runnable runnable) {
        this.handler = handler;
        this.runnable = runnable;
    }

    public void runNoError() {
        try {
            // The flag is set before posting, so if post throws, the exception is only logged and
            // no later call posts again. compareAndSet lets one caller win even when several race.
            if (posted.compareAndSet(false, true)) handler.post(() -> PubTool.runNoError("SuperBear", runnable));
        } catch (Exception e) {
            PubTool.handleException("SuperBear", e);
        }
    }
}
