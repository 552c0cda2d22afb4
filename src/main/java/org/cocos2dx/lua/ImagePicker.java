/*
 * Lets Lua scripts pick a photo from the gallery and get back the path of a cropped PNG.
 * onOpenPhoto stores the target file name and a Lua callback id in static fields, then starts a
 * gallery pick on the UI thread. The hosting activity's results for both request codes must be
 * passed to onActivityResult. A picked image is sent to the Imagecrop activity, and the path it
 * returns is reported to Lua as JSON with isok 0, while any non-OK result reports isok 1. Because
 * the state is static, a second request overwrites the first, and init must run before
 * onOpenPhoto.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagePicker {

    private static final String IMAGE_UNSPECIFIED = "image/*";
    private static ImagePicker instance = null;
    private final static int ALBUM_REQUEST_CODE = 1;
    private final static int CROP_REQUEST_CODE = 4;
    private static AppActivity activity = null;
    public static int funCallBackToPhotoPathID;
    public static String photoName;

    public static ImagePicker getInstance() {
        if (instance == null)
            instance = new ImagePicker();
        return instance;
    }
    public void init(AppActivity activity) {
        ImagePicker.activity = activity;
    }

    /**
     * Called from Lua with a file name and a Lua function handle. The handle is released after its
     * single callback, so each call needs a fresh one.
     */
    public static void onOpenPhoto(String photoName, int funCallBackToPhotoPath){
        ImagePicker.photoName = photoName;
        funCallBackToPhotoPathID = funCallBackToPhotoPath;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
                getAlbum.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_UNSPECIFIED);
                activity.startActivityForResult(getAlbum,ALBUM_REQUEST_CODE);
            }
        });
    }

    public void onSaveImg(String path){
        JSONObject jsonObjectReturn = new JSONObject();
        try {
            jsonObjectReturn.put("isok" ,0);
            jsonObjectReturn.put("path", path);
            final String finalReturn = jsonObjectReturn.toString();
            // Posts to the GL thread, where Cocos2d-x runs Lua. The callback is released right
            // after use, so it cannot fire twice.
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funCallBackToPhotoPathID, finalReturn);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(funCallBackToPhotoPathID);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void  startCrop(Uri uri){
    // Passes the picked image URI and the stored name to Imagecrop, which saves the crop under
    // that name.
    Intent it =  new Intent(activity, Imagecrop.class);
    it.setData(uri);
    it.putExtra("photoname", photoName);
    activity.startActivityForResult(it, CROP_REQUEST_CODE);
    }

    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        if (resultCode == Activity.RESULT_OK) { 
            switch (requestCode) {
                case ALBUM_REQUEST_CODE:
                    if (data != null) {
                        System.out.println("进入进入进入");

                        startCrop(data.getData());

                    }
                    break;
                case CROP_REQUEST_CODE:
                    String path =  data.getStringExtra("path");
                    onSaveImg(path);

                    break;
            }
        }else{
        // Any cancelled or failed result, from either the pick or the crop, reports isok 1 with no
        // path.
        JSONObject jsonObjectReturn = new JSONObject();
        try {
            jsonObjectReturn.put("isok" ,1);
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funCallBackToPhotoPathID, jsonObjectReturn.toString());
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(funCallBackToPhotoPathID);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    }

}
