/*
 * Helpers for opening links, checking installed packages and draining streams. isInstall strips
 * any ampersand suffix through getRealPackageName before it asks the package manager. ADNet and
 * DataCenter use readAll to turn a response or an asset into bytes.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Tools {
    // 用浏览器打开网页
    public static void callWebBrowser(Context context, String url) {
        startIntent(context, Uri.parse(url), null);
    }

    // 打开链接，指定包名时在该应用（如商店）中打开
    public static void startIntent(Context context, Uri uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (packageName != null) {
            // Setting a package makes the view intent resolve only in that app; startActivity
            // throws ActivityNotFoundException when nothing can handle the intent.
            intent.setPackage(packageName);
        }
        context.startActivity(intent);
    }

    public static boolean isInstall(Context context, String packageName) {
        try {
            // Flags 0 asks for basic info only; if the lookup succeeds, the package counts as
            // installed.
            context.getPackageManager().getPackageInfo(getRealPackageName(packageName), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 包名后面可能跟着 & 开头的 referrer
    public static String getRealPackageName(String packageName) {
        int end = packageName.indexOf('&');
        // Example: "com.a.b&referrer=x" gives "com.a.b"; a name with no ampersand comes back
        // unchanged.
        return end < 0 ? packageName : packageName.substring(0, end);
    }

    // 读完并关闭输入流
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream and may fill only part of the buffer, so only n
        // bytes are copied each time.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
