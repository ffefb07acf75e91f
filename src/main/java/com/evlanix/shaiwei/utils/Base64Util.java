/*
 * Turns an image file or an in-memory bitmap into Base64 text. Any failure gives an empty string
 * rather than an exception. Base64.DEFAULT output contains line breaks.
 */
package com.evlanix.shaiwei.utils;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64Util{
    public static String getFromFile(String imagePath){
        String base64String="";
        try {
            // Reads in 8 KB chunks through an encoding stream so the whole file is never held in
            // raw form as well as encoded form.
            InputStream is = new FileInputStream(imagePath);
            byte[] buffer = new byte[8192];
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Base64OutputStream output64 = new Base64OutputStream(output, Base64.DEFAULT);

            try {
                while ((bytesRead = is.read(buffer)) != -1) {
                    output64.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            is.close();
            // Closing the Base64 stream writes the final group and padding, so it must happen
            // before the buffer is read.
            output64.close();
            base64String = output.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return base64String;
    }
    public static String getFromBitmap(Bitmap bitmap){
        String base64String="";
        // A null bitmap yields the empty string.
        if(bitmap!=null) {
            ByteArrayOutputStream stream = null;
            try {
                stream = new ByteArrayOutputStream();
                // Re-encodes as JPEG at maximum quality, so a PNG source loses any transparency
                // and the bytes differ from the source file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                stream.close();
                byte[] bytes = stream.toByteArray();
                base64String = Base64.encodeToString(bytes, Base64.DEFAULT);


            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.flush();
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return base64String;
    }
}
