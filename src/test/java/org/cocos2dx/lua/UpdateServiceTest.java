/*
 * Tests the self-update against a real HttpServer on loopback. Lua's startUpdateWithURL is
 * expected to start UpdateService, which the test then builds and starts with Robolectric before
 * waiting until UpdateService.progressDialog is cleared. The server sends 300000 seeded random
 * bytes for /fishing-1.2.apk and a 404 for any other path, so one test sees the full download and
 * the installer intent, and the other sees a failed download.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import tiantianbuyudaren.cocos2dx.game.gameplatformapp.mi.R;

/** The self-update, from a small HTTP server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    private final byte[] apk = new byte[300000];
    private HttpServer server;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        // Seed 7 gives the same content on every run, and the downloaded file is compared with it
        // byte for byte.
        new Random(7).nextBytes(apk);
        // Port 0 lets the system pick a free port, which update() reads back; a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/fishing-1.2.apk");
            // A length of -1 means no body, as HttpExchange defines; an empty array is still
            // written so the stream is closed the same way.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(found ? apk : new byte[0]);
            }
        });
        server.start();
        shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        Lua.launch();
        // Drops the activities launch started, such as the permission request, so
        // getNextStartedActivity later sees only the installer.
        shadowApp.clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once, without waiting for exchanges to finish.
        server.stop(0);
    }

    /** Lua's call, then the service Android starts for it, until it is done; the dialog it showed. */
    private CustomProgressDialog update(String file) throws InterruptedException {
        AppActivity.startUpdateWithURL("http://127.0.0.1:" + server.getAddress().getPort() + "/" + file);
        // startCommand passes flags 0 and start id 1.
        UpdateService service = Robolectric.buildService(UpdateService.class, shadowApp.getNextStartedService())
                .create().startCommand(0, 1).get();
        // The dialog is kept before the wait, because the end of the update is signalled by
        // progressDialog going null.
        CustomProgressDialog dialog = (CustomProgressDialog) ShadowDialog.getLatestDialog();
        Lua.waitFor("the end of the update", () -> UpdateService.progressDialog == null);
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(service).isStoppedBySelf());
        return dialog;
    }

    @Test
    public void downloadShowsItsProgressThenOpensTheInstaller() throws Exception {
        CustomProgressDialog dialog = update("fishing-1.2.apk");
        // 100% shows that the progress text was updated through the last byte.
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tv_progress)).getText().toString());
        Intent install = shadowApp.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Reads the file the install intent points at and compares every byte with what the server
        // sent.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void failedDownloadInstallsNothing() throws Exception {
        update("fishing-9.9.apk");
        // A 404 must leave no activity started, so no installer opens for a failed download.
        assertNull(shadowApp.getNextStartedActivity());
    }
}
