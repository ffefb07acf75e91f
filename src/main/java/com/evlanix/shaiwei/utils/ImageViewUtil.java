/*
 * Loads an image into an ImageView with Picasso, from a web URL or from a local file path. Both
 * paths scale to a 16:9 box and center-crop.
 */
package com.evlanix.shaiwei.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.evlanix.android.utils.PicassoHelp;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.ShaiweiApplication;
import com.squareup.picasso.Picasso;

public class ImageViewUtil {
    public static void loadImage(final ImageView imageView,String uri) {
        // An empty or null source leaves the view unchanged.
        if (!TextUtils.isEmpty(uri)) {
            // Any string starting with "http", including "https", is treated as remote; everything
            // else is treated as a local file path.
            if(uri.startsWith("http")){
                loadImageUrl(imageView,uri);
            }else{
                loadImageFile(imageView,uri);
            }
        }
    }
    public static void loadImageFile(final ImageView imageView, final String imageFilePath) {
        if (imageView != null) {
            try {
                // Posting defers the load until the view's message queue runs it, which is on the
                // UI thread.
                imageView.post(new Runnable(){
                    @Override
                    public void run() {
                        Picasso.with(ShaiweiApplication.instance()).load("file://"+imageFilePath).noFade().resize(320, 180)
                                .centerCrop().into(imageView);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    public static void loadImageUrl(ImageView imageView, String imageUrl) {
        if (imageView != null) {
            try {
                // Remote images load at twice the local size and show the loading drawable until
                // they arrive.
                PicassoHelp.getPicasso(true).load(imageUrl).resize(640, 360)
                        .centerCrop().placeholder(R.drawable.ic_loading).into(imageView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
