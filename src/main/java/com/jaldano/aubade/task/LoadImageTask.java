/*
 * Decodes a Base64 image string stored as a CircleImageView's tag on a worker thread and shows the
 * bitmap on that view, falling back to the ic_boy drawable when decoding the string fails.
 */
package com.jaldano.aubade.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.jaldano.aubade.ui.view.CircleImageView;
import com.jaldano.melrenjl.R;

/**
 * 加载图片用的Task
 */
public class LoadImageTask extends AsyncTask<CircleImageView, Void, Bitmap> {
    private CircleImageView ciImage;
    @Override
    protected Bitmap doInBackground(CircleImageView... params) {
        byte[] data = null;
        try {
            ciImage = params[0];
            // Any exception here, such as a missing or non-String tag or malformed Base64, leaves
            // data null.
            data = Base64.decode((String) ciImage.getTag(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(data == null){
            try {
                return BitmapFactory.decodeResource(ciImage.getResources(), R.drawable.ic_boy);
            } catch (Exception e) {}
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if(ciImage != null){
            ciImage.setImageBitmap(result);
        }
        super.onPostExecute(result);
    }
}
