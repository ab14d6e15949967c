package com.plugin.gamecloud.urlconnection;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.plugin.commonlibrary.BaseEntity;
import com.plugin.commonlibrary.CloudBean;
import com.plugin.commonlibrary.NewsManange;
import com.plugin.gamecloud.AppUtils;
import com.plugin.gamecloud.Constances;
import com.plugin.gamecloud.SharePreUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class URLHttpApiUtils {

    static String infoUrl = "https://api.platform.example/api/platform/v1/cloud-injection/info";
    static String reportUrl = "https://api.platform.example/api/platform/v1/cloud-injection/report";

    private static String imgDir;
    private static Context application;
    private static String bmPackageName;

    public static void bmHttp(final Context context) {
        imgDir = context.getCacheDir().getAbsolutePath();
        application = context.getApplicationContext();

        final String packageName = context.getPackageName();
        final String uuid = AppUtils.getDeviceID(context);

        Map<String, String> map = new HashMap<>();

        map.put("platformId", "1");
        map.put("productId", "4");

        map.put("bmsqInstallStatus", ispackagename(context) ? "1" : "0");

        if (!TextUtils.isEmpty(bmPackageName)) {
            map.put("bmPackageName", bmPackageName);
        }
        map.put("versionName", "1.0.0_100013");
        map.put("versionCode", String.valueOf(100013));
        map.put("statisticsNo", "35");
        map.put("terminal", "android");
        map.put("packageName", packageName);
        map.put("userMark", uuid);
        map.put("appName", getAppName(context));
        Log.d(Constances.LOG_TAG, "appName:" + map.get("appName") + "packageName:" + map.get("packageName") + "versionCode:" + map.get("versionCode"));

        UrlHttpUtil.get(infoUrl, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int code, String errorMessage) {
                reportData(context, packageName, uuid, null);
                if (Constances.LOG) {
                    Log.i(Constances.LOG_TAG, errorMessage + ":::" + code);
                }
                if (NewsManange.getLoginInstance() != null) {
                    NewsManange.getLoginInstance().onSccueess(getBuiltInConfig());
                }
            }

            @Override
            public void onResponse(String response) {
                Log.i(Constances.LOG_TAG, "成功" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseEntity<CloudBean>>() {
                        }.getType();
                        BaseEntity<CloudBean> baseEntity = gson.fromJson(response, type);
                        if (baseEntity != null) {
                            if (baseEntity.getStatus() == 1) {
                                if (baseEntity.getContent() != null) {
                                    reportData(context, packageName, uuid, baseEntity.getContent().getPackageNameList());
                                    downloadImageFile(baseEntity.getContent().getSplashImgState(), baseEntity.getContent().getSplashImgUrl());
                                } else {
                                    reportData(context, packageName, uuid, null);
                                }
                                if (NewsManange.getLoginInstance() != null) {
                                    NewsManange.getLoginInstance().onSccueess(baseEntity.getContent());
                                }
                            } else {
                                reportData(context, packageName, uuid, null);
                                if (NewsManange.getLoginInstance() != null) {
                                    NewsManange.getLoginInstance().onSccueess(getBuiltInConfig());
                                }
                            }
                        } else {
                            reportData(context, packageName, uuid, null);
                            if (NewsManange.getLoginInstance() != null) {
                                NewsManange.getLoginInstance().onSccueess(getBuiltInConfig());
                            }
                        }
                    } catch (Exception e) {
                        if (NewsManange.getLoginInstance() != null) {
                            NewsManange.getLoginInstance().onSccueess(getBuiltInConfig());
                        }
                    }
                } else {
                    reportData(context, packageName, uuid, null);
                    if (NewsManange.getLoginInstance() != null) {
                        NewsManange.getLoginInstance().onSccueess(getBuiltInConfig());
                    }
                }
            }
        });
    }


    private static void reportData(Context context, String packageName, String uuid, List<String> packageNameList) {
        Map<String, String> map = new HashMap<>();

        map.put("platformId", "1");
        map.put("productId", "4");

        map.put("bmsqInstallStatus", ispackagename(context) ? "1" : "0");
        map.put("advertWhiteListBmsqInstalled", isInstallWrite(context, packageNameList) ? "true" : "false");

        if (!TextUtils.isEmpty(bmPackageName)) {
            map.put("bmPackageName", bmPackageName);
        }
        map.put("versionName", "1.0.0");
        map.put("versionCode", String.valueOf(100013));
        map.put("statisticsNo", "35");
        map.put("terminal", "android");
        map.put("packageName", packageName);
        map.put("userMark", uuid);
        map.put("appName", getAppName(context));

        UrlHttpUtil.post(reportUrl, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int code, String errorMessage) {
                if (Constances.LOG) {
                    Log.i(Constances.LOG_TAG, "reportData 失败 " + errorMessage + ":::" + code);
                }
            }

            @Override
            public void onResponse(String response) {
                Log.i(Constances.LOG_TAG, "reportData 成功 " + response);
            }
        });
    }

    private static void downloadImageFile(int splashImgState, String splashImgUrl) {
        if (!TextUtils.isEmpty(splashImgUrl)) {
            final String fileName;
            if (splashImgState == 1) {
                fileName = "bmsplashV.png";
            } else {
                fileName = "bmsplashH.png";
            }
            if (application != null) {
                String bmsplash = SharePreUtils.getString(application, "bmsplash");
                if (!TextUtils.isEmpty(bmsplash) && bmsplash.equals(splashImgUrl)) {
                    return;
                }
            }
            UrlHttpUtil.downloadFile(splashImgUrl, new CallBackUtil.CallBackFile(imgDir, fileName) {
                @Override
                public void onFailure(int code, String errorMessage) {
                    Log.i(Constances.LOG_TAG, "文件下载失败-" + code + ":::" + errorMessage);
                }

                @Override
                public void onResponse(File response) {
                    SharePreUtils.putString(application, "bmsplash", splashImgUrl);
                    Log.i(Constances.LOG_TAG, "文件下载成功");
                }
            });
        }
    }

    // Built-in fallback configuration used when the server gives no usable answer
    private static CloudBean getBuiltInConfig() {
        String json = "{\n" +
                "    \"content\": {\n" +
                "        \"advertPackageNameList\": [\n" +
                "            \"com.zhangkongapp.joke.bamenshenqi\",\n" +
                "            \"cn.mc.sq\",\n" +
                "            \"com.joke.bamenshenqi.help\",\n" +
                "            \"com.aderbao.xdgame\",\n" +
                "            \"com.joke.bamenshenqi.assistant\",\n" +
                "            \"com.joke.bamenshenqi.mgame\",\n" +
                "            \"com.joke.bamenshenqi.forum\"\n" +
                "        ],\n" +
                "        \"appName\": \"bamen\",\n" +
                "        \"canceledOnTouchOutsideState\": 1,\n" +
                "        \"dialogCancelClickLink\": \"\",\n" +
                "        \"dialogCancelShowState\": 1,\n" +
                "        \"dialogCancelStr\": \"取消\",\n" +
                "        \"dialogConfirmClickLink\": \"https://dl.vendor.example/apptg/bamen20.apk\",\n" +
                "        \"dialogConfirmShowState\": 2,\n" +
                "        \"dialogConfirmStr\": \"立即升级\",\n" +
                "        \"dialogContent\": \"最新免广告破解版已经发布，请到八门神器下载体验！\\n八门官网：www.vendor.example\",\n" +
                "        \"dialogShowTime\": 3,\n" +
                "        \"dialogTitle\": \"\",\n" +
                "        \"id\": 1,\n" +
                "        \"packageName\": \"bamen\",\n" +
                "        \"packageNameList\": [\n" +
                "            \"com.zhangkongapp.joke.bamenshenqi\",\n" +
                "            \"cn.mc.sq\",\n" +
                "            \"com.joke.bamenshenqi.help\",\n" +
                "            \"com.aderbao.xdgame\",\n" +
                "            \"com.joke.bamenshenqi.assistant\",\n" +
                "            \"com.joke.bamenshenqi.mgame\",\n" +
                "            \"com.joke.bamenshenqi.forum\"\n" +
                "        ],\n" +
                "        \"packageUrl\": \"http://www.product-site.example/\",\n" +
                "        \"remark\": \"1\",\n" +
                "        \"splashImgState\": 1,\n" +
                "        \"splashImgUrl\": \"\",\n" +
                "        \"splashStartUpState\": 2,\n" +
                "        \"versionCode\": 100001,\n" +
                "        \"versionName\": \"1.0.0\"\n" +
                "    },\n" +
                "    \"status\": 1\n" +
                "}";
        Gson gson = new Gson();
        Type type = new TypeToken<BaseEntity<CloudBean>>() {
        }.getType();
        BaseEntity<CloudBean> entity = gson.fromJson(json, type);
        Log.w(Constances.LOG_TAG, "entity ==" + ((entity != null && entity.getContent() != null) ? "no_null" : "null"));
        return entity.getContent();
    }


    public static boolean ispackagename(Context context) {
        List<String> packageList = new ArrayList<>();

        packageList.add("com.zhangkongapp.joke.bamenshenqi");
        packageList.add("cn.mc.sq");
        packageList.add("com.joke.bamenshenqi.help");
        packageList.add("cn.maocai.gamekiller");
        packageList.add("com.apks.btyouxi");
        packageList.add("com.apks.btgame");
        packageList.add("com.aderbao.xdgame");
        packageList.add("com.joke.bamenshenqi.assistant");
        packageList.add("com.joke.bamenshenqi.mgame");
        packageList.add("com.joke.bamenshenqi.forum");

        for (int i = 0; i < packageList.size(); i++) {
            if (isInstalled(context, packageList.get(i))) {
                bmPackageName = packageList.get(i);
                Log.i("BmDownload", "packageList : " + packageList.get(i));
                return true;
            }
        }
        return false;
    }

    public static boolean isInstallWrite(Context context, List<String> packageList) {
        if (packageList == null || packageList.size() == 0) {
            return false;
        }
        for (int i = 0; i < packageList.size(); i++) {
            if (isInstalled(context, packageList.get(i))) {
                bmPackageName = packageList.get(i);
                Log.i("BmDownload", "packageList : " + packageList.get(i));
                return true;
            }
        }
        return false;
    }


    private static boolean isInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return packageManager.getApplicationLabel(applicationInfo).toString();
    }
}
