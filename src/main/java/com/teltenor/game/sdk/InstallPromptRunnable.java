/*
 * Shows an install prompt for a downloaded package file on a background thread that gets its own
 * Looper, so the dialog can be built and shown off the main thread. Choosing install opens the
 * file with the package-archive type.
 */
package com.teltenor.game.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;

class InstallPromptRunnable implements Runnable {
    private final Context context;
    private final String cachePath;

    InstallPromptRunnable(Context context, String cachePath) {
        this.context=context;
        this.cachePath=cachePath;
    }

    public void run()
    {
        // Looper.prepare throws if this thread already has a looper, so run this on a fresh
        // thread. loop() then blocks that thread to serve the dialog until it closes.
        Looper.prepare();
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        // Quitting the looper on dismiss lets Looper.loop return so the thread can finish. Without
        // it, the thread would block forever.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                Looper.myLooper().quit();
            }
        });
        dialog.setIcon(SdkRoot.getAppIcon());
        dialog.setTitle("安装提示");
        dialog.setMessage("主公，下载完成，请立即安装");
        dialog.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Uri uri= Uri.fromFile(new File(cachePath));
                Intent intent= new Intent(Intent.ACTION_VIEW);
                // The package-archive MIME type sends the view intent to an app that installs
                // packages.
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        });
        // Does nothing, but the dialog still dismisses, which ends the loop.
        dialog.setNegativeButton("稍候安装", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialog.show();
        Looper.loop();
    }
}
