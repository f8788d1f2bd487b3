/*
 * setUrl must be called before the dialog is created, because onCreateDialog parses url at once.
 */
package com.telvolio.webapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.List;

/**
 * 列出能打开当前网址的应用，点击后用它打开
 */
public class BrowserListDialog extends DialogFragment {

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final PackageManager pm = getActivity().getPackageManager();
        // Flags 0 return every matching activity; names[i] is built from apps.get(i), so the
        // clicked index maps straight back to an app.
        final List<ResolveInfo> apps = pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0);
        CharSequence[] names = new CharSequence[apps.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = apps.get(i).loadLabel(pm);
        }
        return new AlertDialog.Builder(getActivity()).setTitle("选择浏览器").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityInfo info = apps.get(which).activityInfo;
                // Setting the package and class targets that exact activity, so no system chooser
                // appears.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClassName(info.packageName, info.name));
                dismiss();
            }
        }).create();
    }
}
