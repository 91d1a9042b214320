/*
 * Provider for the error item type: it reports ERROR_TYPE and its initData binds nothing, leaving
 * the holder's views as they are.
 */
package com.dalnobex.bengda.provider;

import android.view.View;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.entity.BengDaInfo;

public class ErrorPrivoder extends BaseProvider {
    BaseActivity activity;

    public ErrorPrivoder(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public int getType() {
        return ERROR_TYPE;
    }

    @Override
    public void initData(BengDaViewHolder holder, View convertView, BengDaInfo diuPinInfo) {
    }

}
