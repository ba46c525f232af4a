/*
 * Reads an installed package's signing certificates through PackageManager and returns the MD5Util
 * digest of the first one, or an empty string when none can be read.
 */
package org.ixbetra.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

public class PackageUtil
{
    public static String TAG = "[ixbetra]PackageUtil";

    /**
     * Logs and returns null for a null or empty package name, a package that is not installed, or
     * missing package info. getSign treats null and an empty array alike.
     */
    static Signature[] getRawSignature(Context context, String packageName)
    {
        if (packageName == null || packageName.length() == 0)
        {
            Log.e(TAG, "获取签名失败，包名为 null");
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try
        {
            // 通过包管理器获取指定包名包含签名的包信息
            packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            if (packageInfo == null)
            {
                Log.e(TAG, "信息为 null, 包名 = " + packageName);
                return null;
            }
        } catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "包名没有找到...");
            return null;
        }
        return packageInfo.signatures;
    }

    public static String getSign(Context ctx, String packageName){
        Signature[] signs = PackageUtil.getRawSignature(ctx, packageName);
        if (signs == null || signs.length == 0){
            Log.e(TAG, "signs is null");
            return "";
        }
        // Only the first signature is hashed, so additional signers do not affect the result.
        return MD5Util.getMessageDigest(signs[0].toByteArray());
    }
}
