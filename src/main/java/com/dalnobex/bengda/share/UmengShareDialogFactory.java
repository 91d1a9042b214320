/*
 * Builds an AlertDialog that lists share platforms. getDefaultPlatforms supplies the usual
 * platform array, and createSimpleShareDialog turns it into item labels. Tapping an item points
 * the caller's prepared ShareAction at that platform, attaches the one shared listener and starts
 * the share. The listener reports the outcome through BdConfig.showMsg.
 */
package com.dalnobex.bengda.share;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.config.BdConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Share dialog: lists the platforms; picking one shares the prepared ShareAction there.
 */
public class UmengShareDialogFactory {

    public static SHARE_MEDIA[] getDefaultPlatforms() {
        // Returns a new array on each call, so a caller can change it without affecting other
        // callers. The order here is the order the dialog shows.
        return new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};
    }

    public static Dialog createSimpleShareDialog(BaseActivity activity, final SHARE_MEDIA[] platforms, final ShareAction shareAction) {
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            // Labels come from the SDK's platform config in array order, so names[i] matches
            // platforms[i]; onClick relies on this by indexing platforms with which.
            names[i] = platforms[i].toSnsPlatform().mShowWord;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same ShareAction is reused on every tap, so the platform set here
                        // decides where this share goes.
                        shareAction.setPlatform(platforms[which]).setCallback(shareListener).share();
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    /**
     * One static listener serves every dialog. Start and cancel are ignored, and only success and
     * error show a message.
     */
    private static UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            BdConfig.showMsg("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            BdConfig.showMsg("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };
}
