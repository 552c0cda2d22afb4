/*
 * A crop screen started by ImagePicker. It shows the image URI from the intent in a CuterBitmap
 * view with a 260 by 260 border. On confirm it writes the result as a PNG in the app's internal
 * files directory and returns its absolute path in the "path" extra with RESULT_OK. Closing
 * finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.cuter.CuterBitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import tiantianbuyudaren.cocos2dx.game.gameplatformapp.mi.R;

public class Imagecrop extends Activity {

    RelativeLayout content;
    CuterBitmap cuterBitmap;
    String photoName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagecrop);
        content = findViewById(R.id.content);
        Intent it    = getIntent();
        Uri uri  = it.getData();
        photoName = it.getStringExtra("photoname");

        cuterBitmap = new CuterBitmap(this);
        cuterBitmap.setSource(uri.toString());
        cuterBitmap.setBorderWH(260,260);
        content.addView(cuterBitmap);
    }


    /**
     * Takes a View so it can serve as a click handler, and saves whatever bitmap the cropper
     * returns at that moment.
     */
    public void playsure(View view){
        onSaveImg(cuterBitmap.getBitmap());
    }

    public void close(View view){
        finish();
    }

    public void onSaveImg(Bitmap bitmap){
        // The file name comes from the "photoname" extra, so a repeated name overwrites the
        // earlier PNG: the name avatar gives files/avatar.png.
        String filePath = getFilesDir().getAbsolutePath()+"/"+photoName+".png";
        File f = new File(filePath);
        try {
            if(!f.exists()){
                f.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(f);
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String path = f.getAbsolutePath();
        Intent it = new Intent();
        it.putExtra("path", path);
        setResult(RESULT_OK,it);
        finish();
    }


}
