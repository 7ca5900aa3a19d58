/*
 * Process-wide thread pool built once in a static initializer with a named thread configuration
 * and returned by getInstance.
 */
package library;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class GlobalThreadPool extends BaseThreadPool {
    public static GlobalThreadPool instance;

    static {
        ThreadPoolConfig.Builder builder = new ThreadPoolConfig.Builder();
        builder.setThreadName("amap-global-threadPool");
        instance = new GlobalThreadPool(builder.build());
    }

    public GlobalThreadPool(ThreadPoolConfig config) {
        try {
            // Sizes, queue and keep-alive seconds come from config; allowing core thread timeout
            // lets an idle pool shrink to no threads. If construction throws, executor stays
            // unset.
            this.executor = new ThreadPoolExecutor(config.getCorePoolSize(), config.getMaxPoolSize(),
                    config.getKeepAliveTime(), TimeUnit.SECONDS, config.getWorkQueue(), config);
            this.executor.allowCoreThreadTimeOut(true);
        } catch (Throwable th) {
            SdkErrorLogger.logException(th, "TPool", "ThreadPool");
            th.printStackTrace();
        }
    }

    public static GlobalThreadPool getInstance() {
        return instance;
    }
}
