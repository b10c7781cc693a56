/*
 * Handles uncaught exceptions for the app. It builds an ErrorBean with the stack trace, app
 * version, user id, device details and locale, and hands it to ErrorPresenter to send. It then
 * passes the crash on to the handler that was the default when this one was constructed; if there
 * was none, it kills its own process.
 */
package com.syrerix.home.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.syrerix.home.bean.ErrorBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.presenter.ErrorPresenter;

import java.io.PrintWriter;
import java.io.StringWriter;

public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Read once in the constructor, so it holds whatever default handler was set at that moment.
     * Forwarding to it keeps that handler's crash behavior.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler; // 默认的异常处理器
    private Context context;
    private ErrorPresenter errorPresenter;

    public GlobalExceptionHandler(Context ctx) {
        this.context = ctx;
        // 保存原来的默认异常处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        
    }

    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
        // Any exception while reporting is logged and swallowed so it cannot hide the original
        // crash. The finally block always either forwards the crash or ends the process.
        try {
            // 收集错误信息
            ErrorBean errorInfo = collectErrorInfo(thread, throwable);
            
            // 发送错误日志
            sendErrorLog(errorInfo);

        } catch (Exception e) {
            Log.e("GlobalException", "处理未捕获异常时出错", e);
        } finally {
            // 调用默认的异常处理器
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            } else {
                // 如果没有默认处理器,则退出应用
                android.os.Process.killProcess(android.os.Process.myPid());
                // This exit, with code 10, is reached only if killProcess has not already ended
                // the process.
                System.exit(10);
            }
        }
    }

    private ErrorBean collectErrorInfo(Thread thread, Throwable throwable) {
        // 获取异常堆栈信息
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Printing into a StringWriter gives the full trace, causes included, as one string.
        throwable.printStackTrace(pw);
        String stackTrace = sw.toString();

        // 收集设备和应用信息
        ErrorBean errorBean = new ErrorBean();
        errorBean.setAppVersion(getAppVersion());
        errorBean.setUserId(Config.getUserid());
        errorBean.setDeviceInfo(getDeviceInfo());
        // errName holds the name of the thread that crashed, not the name of the exception.
        errorBean.setErrName(thread.getName());
        errorBean.setLanguage(Utils.getSysLanguage() + "-" + Utils.getSysCountry());
        errorBean.setStackTrace(stackTrace);

        return errorBean;
    }

    private String getAppVersion() {
        // 获取应用版本信息
        return "X_SMART_HOME,app vc:" +
                SystemUtil.getVersionCode(context) +
                "  app vn:" +
                SystemUtil.getVersionName(context);
    }

    private String getDeviceInfo() {
        // 获取设备信息
        return "sys sv:" +
                SystemUtil.getSystemVersion() +
                "  sys sm:" +
                SystemUtil.getSystemModel() +
                "  sys db:" +
                SystemUtil.getDeviceBrand();
    }

    private void sendErrorLog(ErrorBean errorInfo) {
        // 发送错误日志
        if (errorPresenter == null) {
            // The presenter is created at the first crash report, not at construction.
            errorPresenter = new ErrorPresenter();
        }
        errorPresenter.setError(Config.getToken(), errorInfo);
    }

    private void showTipActivity(Activity actCls) {
        // 显示错误提示Activity
        Intent intent = new Intent(context, actCls.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
