package com.dalnobex.bengda.emoji.emo;

import android.content.SharedPreferences;

/**
 * Reads and writes the saved state of emoji packs. Keys: faceid_&lt;faceId&gt; = status (see
 * Constant; 0 when never saved), dir_&lt;faceId&gt; = folder name, dir_&lt;faceId&gt;_size = folder size.
 */
public class StatusSpec implements Constant {

    public static int getStatus(SharedPreferences sharedPref, int faceId) {
        return sharedPref.getInt(face_id_status + faceId, status_down);
    }

    public static void putStaValue(SharedPreferences.Editor editor, int faceId, int status) {
        editor.putInt(face_id_status + faceId, status);
    }

    public static void putStaValue(SharedPreferences.Editor editor, int faceId, String dirName, long folderSize, int status) {
        editor.putString(face_dir_name + faceId, dirName);
        editor.putLong(face_dir_name + faceId + "_size", folderSize);
        editor.putInt(face_id_status + faceId, status);
    }
}
