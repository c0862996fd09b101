/*
 * Reads the installed package's version code and name and returns them, together with the platform
 * name "Android", as a JSON object string with the keys platform, version_code and version_name.
 * The package info is kept in a static field, so the result of the latest lookup is shared across
 * calls.
 */
package com.teltefen.sultancenter.fragment.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppVersionInfo {

    private static ProgressDialog progressDialog;
    private static PackageInfo packageInfo;

    public static String buildVersionInfo(Context context) {
        JSONObject clientVersion = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            int verCode = packageInfo.versionCode;
            String verName = packageInfo.versionName;
            Map<String, String> versionMap = new HashMap<>();
            versionMap.put("platform", "Android");
            // The integer code is sent as text, so a code of 42 becomes "42".
            versionMap.put("version_code", String.valueOf(verCode));
            versionMap.put("version_name", verName);

            clientVersion = new JSONObject(versionMap);


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return clientVersion.toString();
    }

}
