/*
 * Tests voice messages through AppActivity's static calls: GetRecoder and StopRecoder record to a
 * file under the app's files dir and answer a Lua callback, while playmeder and pauseMeder drive
 * the shared AppActivity.mediaPlayer field. Playback runs on Robolectric's ShadowMediaPlayer,
 * which must have media info or an exception registered for a data source before that source is
 * set.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

/** Voice messages: recording and playing. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private String path;

    @Before
    public void setUp() {
        Lua.launch();
        // The expected path for voice_01.amr, shared by the first recording test and the player
        // tests.
        path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice_01.amr").getAbsolutePath();
    }

    @Test
    public void recordingOfMoreThanASecondGivesItsFile() throws Exception {
        AppActivity.GetRecoder("voice_01.amr", 41);
        // 2.1 seconds of real time, past the one-second limit that the refusal test relies on.
        Thread.sleep(2100);
        AppActivity.StopRecoder();
        JSONObject voice = new JSONObject(Lua.await(41));
        // Success answers isok succ with the full path, whereas a refusal gives isok no and path
        // error.
        assertEquals("succ", voice.getString("isok"));
        assertEquals(path, voice.getString("path"));
    }

    @Test
    public void recordingOfASecondOrLessIsRefused() throws Exception {
        AppActivity.GetRecoder("voice_02.amr", 42);
        // Stopped right away, so the recording lasts well under a second.
        AppActivity.StopRecoder();
        assertEquals("{\"isok\":\"no\",\"path\":\"error\"}", Lua.await(42));
    }

    @Test
    public void playmederPlaysReleasingTheLastAndPauseMederPauses() {
        AppActivity.mediaPlayer = null;
        // pauseMeder with no player at all must not throw.
        AppActivity.pauseMeder();
        // Registers 3000 ms of media for this path so the shadow player can prepare it; the second
        // argument, 0, is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        AppActivity.playmeder(path);
        MediaPlayer last = AppActivity.mediaPlayer;
        AppActivity.playmeder(path);
        // The second playmeder must release the first player, which the shadow then reports as
        // END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
        assertTrue(AppActivity.mediaPlayer.isPlaying());
        AppActivity.pauseMeder();
        // A second pause on an already paused player must leave it PAUSED.
        AppActivity.pauseMeder();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(AppActivity.mediaPlayer).getState());
    }

    @Test
    public void playmederOfAnUnreadableFilePlaysNothing() {
        // Makes setting this path as a data source throw IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
                new IOException("unreadable"));
        AppActivity.playmeder(path);
        // mediaPlayer is expected to exist even when loading failed, just not to be playing.
        assertFalse(AppActivity.mediaPlayer.isPlaying());
    }
}
