package com.syrerix.uniplugin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

import java.io.File;
import java.util.List;

public class SyrerixShareModule extends UniModule {
    private static final String VIDEO_DIRECTORY = "video";
    private static final String KEY_CODE = "code";
    private static final String TAG = "Syrerix";

    /**
     * Codes: -1 without docPath, -2 without fileFullPathName, -3 when the file doesn't exist, else
     * 0. The 0 is sent before sharing starts, so a later provider or chooser failure never reaches
     * JS.
     */
    @UniJSMethod(uiThread = true)
    public void shareVideoFile(JSONObject args, UniJSCallback jsCallback) {
        if (!args.containsKey("docPath")) { //文件目录路径
            if (jsCallback != null) {
                JSONObject res = new JSONObject();
                res.put(KEY_CODE, -1);
                jsCallback.invoke(res);
            }
            return;
        }
        if (!args.containsKey("fileFullPathName")) { //文件完整路径名称
            if (jsCallback != null) {
                JSONObject res = new JSONObject();
                res.put(KEY_CODE, -2);
                jsCallback.invoke(res);
            }
            return;
        }
        // Only fileFullPathName locates the file; docPath just has to be present.
        String docPath = args.getString("docPath");
        String fullName = args.getString("fileFullPathName");
        File file = new File(fullName);
        if (!file.exists()) {
            if (jsCallback != null) {
                JSONObject res = new JSONObject();
                res.put(KEY_CODE, -3);
                jsCallback.invoke(res);
            }
            return;
        }
        if (jsCallback != null) {
            JSONObject res = new JSONObject();
            res.put(KEY_CODE, 0);
            jsCallback.invoke(res);
        }
        // The SDK instance's context both resolves the provider and launches the chooser.
        Context context = this.mUniSDKInstance.getContext();
        shareBySystem(context, file);
    }

    /**
     * Same checks and codes as shareVideoFile; the call below picks the private overload by its
     * Context and File arguments, which shares as audio.
     */
    @UniJSMethod(uiThread = true)
    public void shareWavBySystem(JSONObject args, UniJSCallback jsCallback) {
        if (!args.containsKey("docPath")) { //文件目录路径
            if (jsCallback != null) {
                JSONObject res = new JSONObject();
                res.put(KEY_CODE, -1);
                jsCallback.invoke(res);
            }
            return;
        }
        if (!args.containsKey("fileFullPathName")) { //文件完整路径名称
            if (jsCallback != null) {
                JSONObject res = new JSONObject();
                res.put(KEY_CODE, -2);
                jsCallback.invoke(res);
            }
            return;
        }
        String docPath = args.getString("docPath");
        String fullName = args.getString("fileFullPathName");
        File file = new File(fullName);
        if (!file.exists()) {
            if (jsCallback != null) {
                JSONObject res = new JSONObject();
                res.put(KEY_CODE, -3);
                jsCallback.invoke(res);
            }
            return;
        }
        if (jsCallback != null) {
            JSONObject res = new JSONObject();
            res.put(KEY_CODE, 0);
            jsCallback.invoke(res);
        }
        Context context = this.mUniSDKInstance.getContext();
        shareWavBySystem(context, file);
    }

    /**
     * 拉起三方窗口共享录音文件
     *
     * @param context 上下文
     * @param file    录音文件
     */
    private void shareWavBySystem(Context context, File file) {
        Uri uri = null;
        try {
            Context ctx = context.getApplicationContext();
            PackageManager pm = context.getPackageManager();
            // GET_PROVIDERS is needed for pkgInfo.providers to be filled with this app's declared
            // providers.
            PackageInfo pkgInfo = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] pdInfos = pkgInfo.providers;
            for (ProviderInfo pi : pdInfos) {
                UniLogUtils.d(TAG, "name is " + pi.name);
                UniLogUtils.d(TAG, "authority is " + pi.authority);
                // Logging only; the metadata lookup doesn't affect which URI is chosen.
                if (pi.metaData != null) {
                    UniLogUtils.d(TAG, "metadata is " + pi.metaData);
                    UniLogUtils.d(TAG, "resource in metadata is " + pi.metaData.getString("THE_KEY", "Unkonown"));
                }
                // The first provider whose class name contains DCloud_FileProvider supplies the
                // authority; if none matches, uri stays null and the method returns below.
                if (pi.name.contains("DCloud_FileProvider")) {
                    // getUriForFile throws IllegalArgumentException when the file lies outside the
                    // provider's configured paths, which the catch below turns into a log and
                    // return.
                    uri = FileProvider.getUriForFile(context, pi.authority, file);
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            UniLogUtils.e(TAG, "package not found");
            e.printStackTrace();
            return;
        } catch (IllegalArgumentException e) {
            UniLogUtils.e(TAG, "File is outside the provider paths: " + e.getMessage());
            return;
        }
        if (uri == null) {
            UniLogUtils.e(TAG, "Failed to get URI for file");
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("audio/*");
        // 设置读取权限
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Android 10及以上版本额外授予权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Grant permission explicitly for all possible target packages.
            List<ResolveInfo> resInfoList = context.getPackageManager()
                    .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Grants to every package that resolves the base intent; such grants last until
            // revoked, unlike the flag on the intent.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        try {
            Intent chooseIntent = Intent.createChooser(shareIntent, "分享到");
            // The chooser wraps the share intent, so it carries the read flag too, letting the
            // grant reach the app the user picks.
            chooseIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(chooseIntent);
        } catch (ActivityNotFoundException e) {
            UniLogUtils.e(TAG, "No app found to handle the share intent");
        } catch (SecurityException e) {
            UniLogUtils.e(TAG, "Security exception when sharing: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 拉起三方窗口共享视频文件
     *
     * @param context 上下文
     * @param file    视频文件
     */
    private void shareBySystem(Context context, File file) {
        Uri uri = null;
        try {
            Context ctx = context.getApplicationContext();
            PackageManager pm = context.getPackageManager();
            PackageInfo pkgInfo = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] pdInfos = pkgInfo.providers;
            for (ProviderInfo pi : pdInfos) {
                UniLogUtils.d(TAG, "name is " + pi.name);
                UniLogUtils.d(TAG, "authority is " + pi.authority);
                if (pi.metaData != null) {
                    UniLogUtils.d(TAG, "metadata is " + pi.metaData);
                    UniLogUtils.d(TAG, "resource in metadata is " + pi.metaData.getString("THE_KEY", "Unkonown"));
                }
                if (pi.name.contains("DCloud_FileProvider")) {
                    uri = FileProvider.getUriForFile(context, pi.authority, file);
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            UniLogUtils.e(TAG, "package not found");
            e.printStackTrace();
            return;
        } catch (IllegalArgumentException e) {
            UniLogUtils.e(TAG, "File is outside the provider paths: " + e.getMessage());
            return;
        }
        if (uri == null) {
            UniLogUtils.e(TAG, "Failed to get URI for file");
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("video/*");
        // 设置读取权限
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Android 10及以上版本额外授予权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Grant permission explicitly for all possible target packages.
            List<ResolveInfo> resInfoList = context.getPackageManager()
                    .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        try {
            Intent chooseIntent = Intent.createChooser(shareIntent, "分享到");
            chooseIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(chooseIntent);
        } catch (ActivityNotFoundException e) {
            UniLogUtils.e(TAG, "No app found to handle the share intent");
        } catch (SecurityException e) {
            UniLogUtils.e(TAG, "Security exception when sharing: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
