/*
 * Decodes the photo off the UI thread through LocalImageThread and shows it once decoded.
 * initialize sets RESULT_CANCELED first, so leaving the screen any other way reports cancel.
 * onClick replaces that with RESULT_CONFIRM only for the ok button, and finishes on either button.
 */
package com.dalnobex.bengda.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;

/**
 * Shows the photo at extra "path" (a camera shot). Confirm returns result code 1 with "path";
 * cancel or back returns RESULT_CANCELED.
 */
public class PhoneConfirmActivity extends BaseActivity implements View.OnClickListener {

    public static final int RESULT_CONFIRM = 1;

    private String path;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_confirm;
    }

    @Override
    protected void initialize() {
        path = getIntent().getStringExtra("path");
        // The cancel result is set before the view exists, so a back press at any time reports
        // cancel.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void initView() {
        findViewById(R.id.phoneConfirmOk).setOnClickListener(this);
        findViewById(R.id.phoneConfirmCancel).setOnClickListener(this);
        ImageView imageView = (ImageView) findViewById(R.id.phoneConfirmImage);
        // A missing path leaves the image empty; confirm then returns "path" as null.
        if (path != null) {
            // The screen size is the lower bound for sampling. Example: a 4000x3000 photo on a
            // 1080x1920 screen stops at sample 1, because 3000/2 = 1500 is below 1920.
            LocalImageThread thread = new LocalImageThread(path, getScreenWidth(), getScreenHeight(), imageView);
            thread.setIlocalImageAsyncTask(new LocalImageThread.ILocalImageAsyncTask() {
                @Override
                public void UIUpdate(String path, Bitmap bitmap, ImageView imageView) {
                    imageView.setImageBitmap(bitmap);
                }
            });
            thread.start();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.phoneConfirmOk) {
            Intent intent = new Intent();
            // The same path received in the intent is sent back, so the caller gets exactly what
            // it passed in.
            intent.putExtra("path", path);
            setResult(RESULT_CONFIRM, intent);
        }
        finish();
    }
}
