/*
 * Decodes a JPEG from the camera folder on external storage and re-encodes it at quality 50
 * through NativeUtil.compressBitmap, writing the result back to the same path. The work runs on a
 * new background thread started from onCreate, and the activity sets no content view. Any
 * IOException is only printed.
 */
package com.example.testjpg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.bither.util.NativeUtil;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        testJpeg();
    }

    private void testJpeg() {
        // The thread is neither kept nor joined, so onCreate returns at once and the activity
        // never learns whether compression finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int quality = 50;
                try {
                    File sourceFile=new File(Environment.getExternalStorageDirectory()+"/DCIM/Camera/20160203_144958.jpg");
                    InputStream sourceStream=new FileInputStream(sourceFile);

                    Bitmap bitSource= BitmapFactory.decodeStream(sourceStream);

                    // This is the same path that was just decoded, so the compressed output
                    // replaces the source photo.
                    File jpegTrueFile=new File(Environment.getExternalStorageDirectory()+"/DCIM/Camera/20160203_144958.jpg");
                    NativeUtil.compressBitmap(bitSource, quality,jpegTrueFile.getAbsolutePath(),true);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
