/*
 * A singleton that sets up analytics error reporting. When used as an uncaught exception handler,
 * it reports the throwable through the same agent and flushes it.
 */
package com.selbevia.android;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * <p/>
 * 该CrashHandler是个单例,主要作用是捕捉异常.
 * 当有未知异常捕获,则记录错误日志,并把错误日志上传到服务器.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static CrashHandler INSTANCE = new CrashHandler();

    Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before uncaughtException, which needs the stored context. Until it runs, context is
     * null.
     */
    public void init(Context context) {
        this.context = context;
        AnalyticsConfig.setAppkey("YOUR_UMENG_APP_KEY");
        MobclickAgent.setDebugMode(true);
        MobclickAgent.updateOnlineConfig(context);
        MobclickAgent.setCatchUncaughtExceptions(true);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        MobclickAgent.reportError(context, ex);
        MobclickAgent.flush(context);
    }
}
