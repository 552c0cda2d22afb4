/*
 * Drives the photo flow end to end under Robolectric: ImagePicker.onOpenPhoto starts an album
 * pick, the test answers it with a generated PNG served through the shadow content resolver, and
 * the crop intent the game starts next is run as a real Imagecrop activity with one of its buttons
 * clicked. The crop's result is fed back to the launched game activity, and the JSON that reaches
 * the Lua callback is read through Lua.await. Each flow uses its own callback id, so one flow's
 * answer can't be taken for another's.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/** A profile photo picked from the album, cropped and saved. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    /**
     * The game activity's shadow, rebuilt for every test by setUp; it records what the game starts
     * for result and receives the answers.
     */
    private ShadowActivity game;

    @Before
    public void setUp() {
        game = shadowOf(Lua.launch().get());
    }

    /** Lua asks for a photo and the album hands back a 400x400 red picture with a green 260x260 middle. */
    private Intent pickFromAlbum(int callback) {
        ImagePicker.onOpenPhoto("avatar", callback);
        // The next activity started for result must be the album pick, and both its action and its
        // data uri are checked before it is answered.
        Intent album = game.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.getData());

        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        // Drawing from 70 to 330 leaves a 260x260 green square with a 70-pixel red border on every
        // side, exactly centred in the 400x400 picture, so a centred 260x260 crop holds only
        // green.
        new Canvas(picture).drawRect(70, 70, 330, 330, green);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the cropped pixels can later be compared exactly with Color.GREEN.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/42");
        // When the picked uri is opened, the shadow resolver serves these bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Answering the album with the uri is expected to make the game start the crop screen, and
        // that screen's intent is what this method returns.
        game.receiveResult(album, Activity.RESULT_OK, new Intent().setData(uri));
        return game.getNextStartedActivityForResult().intent;
    }

    /** The crop screen, its button with that word pressed, and its answer handed back to the game. */
    private void crop(Intent crop, String button) {
        // setup runs create, start and resume, so the crop screen's views exist before the click.
        Imagecrop imagecrop = Robolectric.buildActivity(Imagecrop.class, crop).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // get(0) below throws if no view shows that text.
        imagecrop.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Relays whatever code and intent the crop activity set as its result to the game, as
        // Android would when the crop screen finishes.
        game.receiveResult(crop, shadowOf(imagecrop).getResultCode(), shadowOf(imagecrop).getResultIntent());
    }

    @Test
    public void croppedPhotoIsSavedAndHandedToLua() throws Exception {
        crop(pickFromAlbum(51), "OK");
        JSONObject photo = new JSONObject(Lua.await(51));
        assertEquals(0, photo.getInt("isok"));
        // Expected path: the name given to onOpenPhoto plus .png, inside the app's files dir.
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "avatar.png").getAbsolutePath();
        assertEquals(path, photo.getString("path"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // A size of 260 on each side with green at both corners means the crop took exactly the
        // green square; a one-pixel shift would bring red into a corner.
        assertEquals(260, saved.getWidth());
        assertEquals(260, saved.getHeight());
        assertEquals(Color.GREEN, saved.getPixel(0, 0));
        assertEquals(Color.GREEN, saved.getPixel(259, 259));
    }

    @Test
    public void cancelInTheAlbumOrTheCropGivesIsok1() throws Exception {
        ImagePicker.onOpenPhoto("avatar", 52);
        // Cancelling the album with no data intent must answer isok 1, with no crop step in
        // between.
        game.receiveResult(game.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("{\"isok\":1}", Lua.await(52));

        // Second path: a picture is picked, but the crop screen's Cancel button is pressed.
        crop(pickFromAlbum(53), "Cancel");
        assertEquals("{\"isok\":1}", Lua.await(53));
    }
}
