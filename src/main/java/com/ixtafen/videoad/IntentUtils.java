/*
 * Static helpers for the video ad code. The store intent builder first probes which activity
 * handles a market link to choose a store package, then returns a web store link carrying referrer
 * data, pinned to that package only when it can open the link. The package check and the int
 * parser turn failures into false and 0 instead of exceptions, while readStream passes IO errors
 * up.
 */
package com.ixtafen.videoad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class IntentUtils {
    public static Intent buildPlayStoreIntent(Context context, String pkg, String referrer) {
        String app = context.getPackageName();
        // The referrer defaults to this app's package, and only the part after the last slash goes
        // into utm_content: referrer "a/b/c" gives c, and a value with no slash is used whole.
        String suffix = app;

        if (!TextUtils.isEmpty(referrer)) {
            suffix = referrer;
        }
        String[] split = suffix.split("/");
        // The values are percent-encoded by hand, %3D for = and %26 for &, so both utm fields sit
        // inside the single referrer parameter.
        String param = "&referrer=utm_source%3D" + app + "%26utm_content%3D" + split[split.length - 1];

        boolean hasStore = false;
        String storePkgName = "com.android.vending";

        // This market intent is only a probe: the first handler whose package starts with
        // com.android is remembered as the store.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(intent, 0);
        if (infoList != null) {
            for (ResolveInfo info : infoList) {
                if (info.activityInfo != null && info.activityInfo.packageName != null
                        && info.activityInfo.packageName.startsWith("com.android")) {
                    hasStore = true;
                    storePkgName = info.activityInfo.packageName;
                    intent.setPackage(storePkgName);
                    break;
                }
            }
        }

        // The returned intent is always a web store link; the probe intent is replaced here.
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg + param));
        if (hasStore) {
            intent.setPackage(storePkgName);
            List<ResolveInfo> infoList2 = context.getPackageManager().queryIntentActivities(intent, 0);
            // If the chosen store cannot open the web link, a fresh unpinned intent lets any
            // browser or store handle it.
            if (infoList2 == null || infoList2.size() <= 0) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg + param));
            }
        }

        return intent;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not present, which
            // maps to false.
            return context.getPackageManager().getPackageInfo(packageName, 0 ) != null;
        } catch ( PackageManager.NameNotFoundException e ) {
            //package is also not installed
        }
        return false;

    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-range input, so callers cannot tell these
     * from a real 0.
     */
    public static int parseIntSafe(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Decodes with the platform default charset and adds a newline after each line; the stream is
     * not closed here.
     */
    public static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }
}
