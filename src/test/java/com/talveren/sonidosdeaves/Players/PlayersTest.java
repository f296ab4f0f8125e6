/*
 * Robolectric tests of both players, driven from the list in a launched activity. Before each
 * test, entry 1 of each list is given fake media in ShadowMediaPlayer: 2000 ms long, with 100 ms
 * of preparation. Helpers play an entry and check the loading dialog, texts and icon, or save an
 * entry and check the download request and toast. Other tests cover pause and resume, completion,
 * load failure, release on Back, and the permission request.
 */
package com.talveren.sonidosdeaves.Players;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talveren.sonidosdeaves.MenuPrincipalApp;
import com.talveren.sonidosdeaves.MenuPrincipalAppTest;
import com.talveren.sonidosdeaves.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    /**
     * Preparation delay given to the fake media; idling this long lets the asynchronous prepare
     * complete.
     */
    private static final int PREPARING_MS = 100;
    /**
     * Playback length; idling this long after starting reaches completion.
     */
    private static final int DURATION_MS = 2000;

    /**
     * Kept so that tests can pause and resume the activity's lifecycle.
     */
    private ActivityController<MenuPrincipalApp> controller;
    private MenuPrincipalApp app;

    @Before
    public void launchWithMedia() {
        controller = MenuPrincipalAppTest.launch();
        app = controller.get();
        String[] urls = app.getResources().getStringArray(R.array.RingtonesUrls);
        String[] smsUrls = app.getResources().getStringArray(R.array.SmsUrls);
        // Media is keyed by the url string, which must match the source the player is given. Only
        // entry 1 of each list gets media here; entry 0 is set up inside the test that needs it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(urls[1]),
                new ShadowMediaPlayer.MediaInfo(DURATION_MS, PREPARING_MS));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(smsUrls[1]),
                new ShadowMediaPlayer.MediaInfo(DURATION_MS, PREPARING_MS));
    }

    private void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void tap(int button) {
        app.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int icon() {
        ImageButton play = app.findViewById(R.id.boton_reprod);
        // Gives the drawable resource set on the play button, so it can be compared with
        // R.drawable ids.
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    private MediaPlayer player() {
        Fragment shown = MenuPrincipalAppTest.shown(app);
        // Reads the package-visible mediaPlayer field, which is why this test sits in the Players
        // package. It throws ClassCastException if a list is shown.
        return shown instanceof RingtonesPlayer ? ((RingtonesPlayer) shown).mediaPlayer
                : ((SmsYPersonalizadosPlayer) shown).mediaPlayer;
    }

    private boolean playing() {
        return player().isPlaying();
    }

    /** Plays the entry and checks the loading dialog, the texts and the icon. */
    private void play(String title, String category) {
        tap(R.id.boton_reprod);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The title stays empty while preparing and is filled in only once the sound is ready.
        assertEquals("", text(R.id.tit_ringtone));
        idleFor(PREPARING_MS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(title, text(R.id.tit_ringtone));
        assertEquals(category, text(R.id.tit_category_ringtone));
        assertEquals(R.drawable.ic_boton_pause, icon());
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Saves the entry with both permissions and checks the one download and the toast. */
    private void save(String url, String file) {
        // Grants both storage permissions first, so the tap downloads instead of asking for
        // permissions.
        shadowOf(app.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(R.id.boton_desc);
        assertEquals(1, downloads().getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals(url, request.getUri().toString());
        // The file goes to the Music directory. In these tests the name is the entry title plus
        // .mp3.
        assertTrue(request.getDestination().getPath().endsWith("/Music/" + file));
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED,
                request.getNotificationVisibility());
        assertEquals(app.getString(R.string.mensaje_guardando), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playThenTapsTogglePauseAndPlay() {
        MenuPrincipalAppTest.tapRow(app, 1);
        play("Jilguero", "Canto");
        assertTrue(playing());
        tap(R.id.boton_reprod);
        assertFalse(playing());
        assertEquals(R.drawable.ic_boton_play, icon());
        tap(R.id.boton_reprod);
        assertTrue(playing());
        assertEquals(R.drawable.ic_boton_pause, icon());
    }

    @Test
    public void completionShowsThePlayIcon() {
        MenuPrincipalAppTest.tapRow(app, 1);
        play("Jilguero", "Canto");
        // Plays through to the end, so the completion handler must restore the play icon.
        idleFor(DURATION_MS);
        assertFalse(playing());
        assertEquals(R.drawable.ic_boton_play, icon());
    }

    @Test
    public void leavingThePlayerPausesItAndBackReleasesIt() {
        MenuPrincipalAppTest.tapRow(app, 1);
        play("Jilguero", "Canto");
        // Pausing the activity must also pause the sound and show the play icon.
        controller.pause();
        assertFalse(playing());
        assertEquals(R.drawable.ic_boton_play, icon());
        controller.resume();
        backReleasesThePlayer();
    }

    private void backReleasesThePlayer() {
        MediaPlayer left = player();
        MenuPrincipalAppTest.back(app);
        // END means release was called on the player that was left.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(left).getState());
    }

    @Test
    public void leavingWhilePreparingWaitsForTheNextTap() {
        MenuPrincipalAppTest.chooseFromMenu(app, R.string.titulo_ringtones_para_sms);
        MenuPrincipalAppTest.tapRow(app, 1);
        tap(R.id.boton_reprod);
        // Leaves while the prepare is still pending. Once it completes, the player must not start,
        // and the dialog and title must be settled as after a normal load.
        controller.pause();
        idleFor(PREPARING_MS);
        assertFalse(playing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Mirlo", text(R.id.tit_ringtone));
        assertEquals(R.drawable.ic_boton_play, icon());
        controller.resume();
        // A single tap then plays, without another loading wait.
        tap(R.id.boton_reprod);
        assertTrue(playing());
    }

    @Test
    public void aSoundThatFailsToLoadClosesTheDialogAndTheNextTapRetries() {
        String[] urls = app.getResources().getStringArray(R.array.RingtonesUrls);
        // A negative preparation delay keeps the fake media from ever becoming prepared by itself,
        // so the test can fail it on purpose.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(urls[0]),
                new ShadowMediaPlayer.MediaInfo(DURATION_MS, -1));
        MenuPrincipalAppTest.tapRow(app, 0);
        tap(R.id.boton_reprod);
        Dialog loading = ShadowDialog.getLatestDialog();
        // Simulates a load error while the dialog is up.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN,
                MediaPlayer.MEDIA_ERROR_IO);
        assertFalse(loading.isShowing());
        assertEquals(R.drawable.ic_boton_play, icon());
        tap(R.id.boton_reprod);
        // After the error, the next tap starts a new load with a new dialog.
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());

        String smsUrl = app.getResources().getStringArray(R.array.SmsUrls)[0];
        // Setting this url as the data source throws IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(smsUrl), new IOException());
        MenuPrincipalAppTest.chooseFromMenu(app, R.string.titulo_ringtones_para_sms);
        MenuPrincipalAppTest.tapRow(app, 0);
        tap(R.id.boton_reprod);
        // No new dialog opened when setting the source failed.
        assertSame(retry, ShadowDialog.getLatestDialog());
    }

    @Test
    public void saveEnqueuesTheSoundIntoMusic() {
        MenuPrincipalAppTest.tapRow(app, 1);
        save(app.getResources().getStringArray(R.array.RingtonesUrls)[1], "Jilguero.mp3");
    }

    @Test
    public void saveWithoutPermissionsAsksForThem() {
        MenuPrincipalAppTest.tapRow(app, 1);
        tap(R.id.boton_desc);
        ShadowActivity.PermissionsRequest asked = shadowOf(app).getLastRequestedPermission();
        // Request code 1 with both storage permissions. No download is queued until they are
        // granted.
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void smsPlayerPlaysSavesAndReleasesItsOwnEntry() {
        MenuPrincipalAppTest.chooseFromMenu(app, R.string.titulo_ringtones_para_sms);
        MenuPrincipalAppTest.tapRow(app, 1);
        play("Mirlo", "Silbido");
        save(app.getResources().getStringArray(R.array.SmsUrls)[1], "Mirlo.mp3");
        backReleasesThePlayer();
    }
}
