/*
 * Click listener that opens ImageGalleryActivity for a post's pictures. On each click it copies
 * the URL of every ImagePath into a string list and sends that list under "images", with the
 * tapped index under "EXTRA_POSITION".
 */
package com.dalnobex.bengda.provider;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalnobex.bengda.entity.ImagePath;
import com.dalnobex.bengda.image.ImageGalleryActivity;

import java.util.ArrayList;
import java.util.List;

public class ImageClickListener implements View.OnClickListener {
    List<ImagePath> lists;
    int position;
    Context context;

    public ImageClickListener(Context context, List<ImagePath> lists, int position) {
        this.lists = lists;
        this.position = position;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        ArrayList<String> imageList = new ArrayList<>();
        // The list is held by reference and read at click time, so changes made to it after
        // construction show up in the gallery.
        for (ImagePath path : lists) {
            imageList.add(path.getUrl());
        }
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        intent.putStringArrayListExtra("images", imageList);
        // position is an index into lists. For example, tapping the second of three pictures
        // passes 1, so the gallery starts there.
        intent.putExtra("EXTRA_POSITION", position);
        context.startActivity(intent);
    }
}
