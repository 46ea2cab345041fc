/*
 * Drives the main screen of MainActivity: its song list, the player buttons and seek bar, and what
 * playback leaves in the database. Most tests use playAlbum, so a three-song folder is loaded and
 * its first song is playing. titles() gives the order on screen, which the tests index instead of
 * naming files. The shared MediaController's state and the texts shown are checked after each
 * step; play advances the clock and awaitTick waits for the timer. Closing and restarting the app
 * checks what is kept across runs: positions, the last folder and song, and the repeat and shuffle
 * settings.
 */
package com.garriren;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.garriren.data.dal.IFolderDAL;
import com.garriren.data.dal.ISettingDAL;
import com.garriren.data.dao.ISong;
import com.garriren.objects.MediaController;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    @Test
    public void songListRestoresTheLastFolderElseTheFirst() {
        startApp();
        playAlbum();
        closeApp();
        startApp();
        List<String> titles = titles();
        // The album's songs, in an order left open; the 4 adapter items are those 3 and the one
        // extra.
        assertEquals(3, titles.size());
        assertTrue(titles.containsAll(List.of("a.mp3", "b.mp3", "c.mp3")));
        assertEquals(4, songList().getAdapter().getItemCount());
        // Row 0 is the song playAlbum started.
        View played = row(0);
        // 200000 ms reads 03:20; the play count stays 0 since the song never finished, while its
        // last-play date is today in dd/MM/yy.
        assertEquals("03:20", text(played, R.id.tv_duration));
        assertEquals("0", text(played, R.id.tv_play_cnt));
        assertEquals(new SimpleDateFormat("dd/MM/yy").format(new Date()), text(played, R.id.tv_last_play));
        // Row 1 was never played and shows "-".
        assertEquals("-", text(row(1), R.id.tv_last_play));
        assertEquals(R.drawable.ic_album,
                shadowOf(((ImageView) played.findViewById(R.id.iv_album)).getDrawable()).getCreatedFromResId());

        // With the last folder gone, the first stored folder is shown.
        IFolderDAL.getInstance().deleteByID(ISettingDAL.getInstance().readByID(5).getIntegerValue());
        closeApp();
        startApp();
        // The first stored folder is the unscanned Music folder, so no song rows; setting 5, which
        // held the album's id, now holds that folder's.
        assertEquals(0, titles().size());
        assertEquals(IFolderDAL.getInstance().readAll().get(0).getId(), ISettingDAL.getInstance().readByID(5).getIntegerValue());

        SwipeRefreshLayout refresh = main.findViewById(R.id.sw_refresh);
        // Set by hand so the check can see the listener clear it.
        refresh.setRefreshing(true);
        // The listener that a pull starts (a pull runs by animation, which is not drawn here).
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // The refresh is done by the time onRefresh returns, since the spinner is already off.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void tappingARowPlaysIt() throws InterruptedException {
        startApp();
        playAlbum();
        row(1).performClick();
        idle();
        String title = titles().get(1);
        assertEquals(title, shown(R.id.tv_title_song));
        // The playing row takes the selection color and play/pause shows the pause icon.
        assertEquals(main.getResources().getColor(R.color.colorItemSelected),
                ((ColorDrawable) row(1).getBackground()).getColor());
        assertEquals(R.drawable.ic_pause, icon(R.id.iv_play_pause));
        // The seek bar's range is the duration in ms.
        assertEquals(DURATION, ((SeekBar) main.findViewById(R.id.sb_timer)).getMax());
        play(3);
        // The texts change only on a timer tick, hence the wait after play(3).
        awaitTick();
        assertEquals("00:03", shown(R.id.tv_current_position));
        assertEquals("03:20", shown(R.id.tv_duration));
        // Within 200 ms of 3000.
        assertEquals(3000, ((SeekBar) main.findViewById(R.id.sb_timer)).getProgress(), 200);
        assertEquals(R.drawable.ic_album, icon(R.id.iv_album));

        // an unreadable song stops the player and is not counted as played
        String unreadable = titles().get(2);
        // The shadow player throws IOException when this path is set as its source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(stored(unreadable).getPath()), new IOException("unreadable"));
        row(2).performClick();
        idle();
        assertEquals(MediaController.MEDIA_STATE.STATE_STOP, state());
        assertNull(stored(unreadable).getLastPlayDate());
    }

    @Test
    public void playPauseResumesWhereItPaused() throws InterruptedException {
        startApp();
        playAlbum();
        // Paused at 7 s.
        play(7);
        click(R.id.iv_play_pause);
        assertEquals(MediaController.MEDIA_STATE.STATE_PAUSE, state());
        assertEquals(R.drawable.ic_play, icon(R.id.iv_play_pause));
        // Twenty paused seconds leave the position alone, so the resume shows 00:07 again.
        play(20);
        click(R.id.iv_play_pause);
        assertEquals(MediaController.MEDIA_STATE.STATE_PLAY, state());
        awaitTick();
        assertEquals("00:07", shown(R.id.tv_current_position));
        // a seek made while paused holds on resume, both ways
        seekWhilePaused(R.id.iv_seek_next_10s, "00:17");
        // From 00:17 the backward seek returns to 00:07.
        seekWhilePaused(R.id.iv_seek_previous_10s, "00:07");
    }

    private void seekWhilePaused(int button, String position) throws InterruptedException {
        // Pauses, seeks by 10 s and resumes; the tick shows the moved position, e.g. 00:07 + 10 s
        // = 00:17.
        click(R.id.iv_play_pause);
        click(button);
        click(R.id.iv_play_pause);
        awaitTick();
        assertEquals(position, shown(R.id.tv_current_position));
    }

    @Test
    public void playWithNothingLoadedPlaysTheShownSong() {
        startApp();
        openLibrary();
        // OK only, so the album is stored and scanned but never played.
        addFolder(folder("Album", "a.mp3", "b.mp3")).findViewById(R.id.btn_ok).performClick();
        // Deleting the Music folder, stored first, leaves the album as the first folder for the
        // restart to show.
        IFolderDAL.getInstance().deleteByID(IFolderDAL.getInstance().readAll().get(0).getId());
        closeApp();
        startApp();
        String first = titles().get(0);
        // The first song is shown before anything is loaded into the player.
        assertEquals(first, shown(R.id.tv_title_song));
        click(R.id.iv_play_pause);
        assertEquals(MediaController.MEDIA_STATE.STATE_PLAY, state());
        assertEquals(first, shown(R.id.tv_title_song));
        // Play stores it as the album's last song; the album is now at index 0.
        assertEquals(stored(first).getId(), IFolderDAL.getInstance().readAll().get(0).getLastSong().getId());
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        startApp();
        playAlbum();
        List<String> titles = titles();
        // repeat off: stops at both ends
        press(R.id.iv_previous, titles.get(0));
        click(R.id.iv_next);
        press(R.id.iv_next, titles.get(2));
        press(R.id.iv_next, titles.get(2));
        // repeat one: the same song again
        click(R.id.iv_repeat);
        // With repeat one, previous replays index 2.
        press(R.id.iv_previous, titles.get(2));
        // repeat all: wraps around both ways
        click(R.id.iv_repeat);
        // With repeat all, next from 2 wraps to 0 and previous from 0 back to 2.
        press(R.id.iv_next, titles.get(0));
        press(R.id.iv_previous, titles.get(2));
        // shuffle: any song of the list
        click(R.id.iv_shuffle);
        click(R.id.iv_next);
        assertTrue(titles.contains(shown(R.id.tv_title_song)));
        assertEquals(MediaController.MEDIA_STATE.STATE_PLAY, state());
        // shuffle with repeat off: stops after the last song too
        click(R.id.iv_repeat);
        // The third repeat click has turned repeat off; tapping row 2 puts the last song on before
        // next.
        row(2).performClick();
        press(R.id.iv_next, titles.get(2));
    }

    private void press(int button, String title) {
        click(button);
        assertEquals(title, shown(R.id.tv_title_song));
    }

    @Test
    public void theNextSongPlaysWhenOneEnds() {
        startApp();
        playAlbum();
        List<String> titles = titles();
        // 201 s, one past the 200 s song, so its completion starts the next.
        play(DURATION / 1000 + 1);
        assertEquals(titles.get(1), shown(R.id.tv_title_song));
        assertEquals(MediaController.MEDIA_STATE.STATE_PLAY, state());
        ISong first = stored(titles.get(0));
        // Finishing counts one play and resets the saved position to 0, so its next play starts at
        // the top.
        assertEquals(1, first.getPlaycount());
        assertEquals(0, first.getLastPosition());
    }

    @Test
    public void repeatAndShuffleAreStoredAndRestored() {
        startApp();
        // A first start shows repeat off and shuffle off.
        assertEquals(R.drawable.ic_repeat_off, icon(R.id.iv_repeat));
        assertEquals(R.drawable.ic_shuffle_off, icon(R.id.iv_shuffle));
        click(R.id.iv_repeat);
        assertEquals(R.drawable.ic_repeat_one, icon(R.id.iv_repeat));
        // Setting 2 stores the repeat mode, 1 for one and 2 for all; setting 4 stores shuffle.
        assertEquals(1, ISettingDAL.getInstance().readByID(2).getIntegerValue());
        click(R.id.iv_repeat);
        assertEquals(R.drawable.ic_repeat_all, icon(R.id.iv_repeat));
        assertEquals(2, ISettingDAL.getInstance().readByID(2).getIntegerValue());
        click(R.id.iv_shuffle);
        assertEquals(R.drawable.ic_shuffle_on, icon(R.id.iv_shuffle));
        assertTrue(ISettingDAL.getInstance().readByID(4).getBooleanValue());
        closeApp();
        startApp();
        // Restored from those settings after the restart.
        assertEquals(R.drawable.ic_repeat_all, icon(R.id.iv_repeat));
        assertEquals(R.drawable.ic_shuffle_on, icon(R.id.iv_shuffle));
        // From all, one more click goes back to off.
        click(R.id.iv_repeat);
        assertEquals(R.drawable.ic_repeat_off, icon(R.id.iv_repeat));
        click(R.id.iv_shuffle);
        assertEquals(R.drawable.ic_shuffle_off, icon(R.id.iv_shuffle));
        assertFalse(ISettingDAL.getInstance().readByID(4).getBooleanValue());
    }

    @Test
    public void seekButtonsMoveByTheIntervalWithinTheSong() throws InterruptedException {
        startApp();
        playAlbum();
        // From 0 a forward seek reaches 10 s; 3 s later, at 13 s, the backward seek lands on
        // 00:03.
        click(R.id.iv_seek_next_10s);
        play(3);
        click(R.id.iv_seek_previous_10s);
        awaitTick();
        assertEquals("00:03", shown(R.id.tv_current_position));
        // From 3 s a backward seek stops at 00:00 instead of going below.
        click(R.id.iv_seek_previous_10s);
        awaitTick();
        assertEquals("00:00", shown(R.id.tv_current_position));
        play(195);
        // From 195 s a forward seek would pass the 200 s end; it is expected at 03:10, 10 s before
        // the end.
        click(R.id.iv_seek_next_10s);
        awaitTick();
        assertEquals("03:10", shown(R.id.tv_current_position));

        SeekBar bar = main.findViewById(R.id.sb_timer);
        bar.setProgress(60000);
        // Ending the drag through onStopTrackingTouch moves playback to the bar's 60000 ms, shown
        // as 01:00.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        awaitTick();
        assertEquals("01:00", shown(R.id.tv_current_position));
    }

    @Test
    public void callsAndUnpluggedHeadphonesPause() {
        startApp();
        playAlbum();
        TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses and its end resumes.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        assertEquals(MediaController.MEDIA_STATE.STATE_PAUSE, state());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "123");
        assertEquals(MediaController.MEDIA_STATE.STATE_PLAY, state());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        // Once the call is answered, its end leaves playback paused.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "123");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "123");
        assertEquals(MediaController.MEDIA_STATE.STATE_PAUSE, state());

        click(R.id.iv_play_pause);
        // The broadcast sent when headphones are unplugged pauses playback.
        main.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertEquals(MediaController.MEDIA_STATE.STATE_PAUSE, state());
    }

    @Test
    public void closingReleasesThePlayerAndLetsGoOfTheScreen() throws InterruptedException {
        startApp();
        playAlbum();
        MediaController released = MediaController.getInstance();
        closeApp();
        // The controller's player is read by reflection; END means it was released.
        assertEquals(ShadowMediaPlayer.State.END,
                shadowOf((MediaPlayer) ReflectionHelpers.getField(released, "mMediaPlayer")).getState());
        // no timer tick comes any more, and the closed screen hears nothing
        idle();
        // 1.5 s, past the one-second tick, leaves nothing posted.
        Thread.sleep(1500);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        released.setStateMedia(MediaController.MEDIA_STATE.STATE_STOP);
        // The closed screen's icon no longer follows the controller's state.
        assertEquals(R.drawable.ic_pause, icon(R.id.iv_play_pause));
    }

    @Test
    public void leavingSavesThePositionForTheNextPlay() throws InterruptedException {
        startApp();
        playAlbum();
        String first = titles().get(0);
        play(20);
        closeApp();
        // Within 500 ms of the 20 s played; the album, at index 1, holds that song as its last.
        assertEquals(20000, stored(first).getLastPosition(), 500);
        assertEquals(stored(first).getId(), IFolderDAL.getInstance().readAll().get(1).getLastSong().getId());

        // A start and a close that play nothing keep it, and Play resumes it as a tap on its row does.
        startApp();
        closeApp();
        startApp();
        // Play with nothing loaded picks the saved song and seeks to its 20 s.
        click(R.id.iv_play_pause);
        awaitTick();
        assertEquals("00:20", shown(R.id.tv_current_position));
        closeApp();
        startApp();
        // Tapping the same song's row resumes from 20 s too.
        row(0).performClick();
        awaitTick();
        assertEquals("00:20", shown(R.id.tv_current_position));
    }
}
