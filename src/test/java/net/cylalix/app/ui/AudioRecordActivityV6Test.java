/*
 * Robolectric tests for AudioRecordActivityV6 in its recording and list-playback modes. Before
 * each test, both permissions are granted and ShadowAudioRecord gets a source that synthesises a
 * 440 Hz sine, sleeps in real time and counts samples in fed. tearDown destroys the controller and
 * removes that source. Recording tests start the screen with enter, advance the shadow clock to
 * control the reported length, and check the returned MP3 with assertIsTheTone, which decodes it
 * with LameDecoder. Playback tests start it with enterIn and control ShadowMediaPlayer's media
 * info, exceptions and listeners.
 */
package net.cylalix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import de.sciss.jump3r.lowlevel.LameDecoder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.bean.Mp3Bean;
import net.cylalix.app.eyu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordActivityV6Test {

    /**
     * Sample rate of the synthetic microphone, and also the rate assertIsTheTone's crossing count
     * assumes.
     */
    private static final int RATE = 44100;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Samples the microphone has delivered. */
    private final AtomicInteger fed = new AtomicInteger();
    /**
     * Set by enter or by the playback tests, so tearDown can destroy whichever screen was built.
     */
    private ActivityController<AudioRecordActivityV6> controller;

    @Before
    public void feedTheMicrophoneATone() {
        shadowOf(EyuApplication.I).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        // 440 Hz, 16-bit little-endian mono, at the pace a microphone delivers it
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Two bytes per sample; the i + 1 < size bound leaves an odd trailing byte
                // unwritten rather than writing past the requested range.
                for (int i = 0; i + 1 < size; i += 2) {
                    // Sample n is 8000·sin(2π·440·n/44100), and fed carries n across calls so the
                    // wave stays continuous from one read to the next.
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * fed.getAndIncrement() / RATE));
                    // Little-endian order puts the low byte first, then the high byte taken by the
                    // sign-preserving shift.
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                try {
                    // Sleeps for as long as the bytes would take to arrive: a 4096-byte read is
                    // 2048 samples, and 4096·1000/88200 = 46 ms.
                    Thread.sleep(size * 1000L / (2 * RATE));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the reading thread can still see it once
                    // recording is stopped.
                    Thread.currentThread().interrupt();
                }
                // Reports every requested byte as read, so the recorder never sees a short or
                // failed read.
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The source is static, so it is cleared to keep it from reaching later tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordingLongerThanTwoSecondsReturnsAPlayableMp3AndItsDuration() throws Exception {
        AudioRecordActivityV6 activity = enter();
        activity.findViewById(R.id.iv_audio_act).performClick();
        // Waits in real time for half a second of audio, so the encoder has frames to write before
        // the stop.
        waitForSamples(RATE / 2);
        // The recorded length follows the shadow clock, so advancing it 2500 ms clears the
        // two-second minimum however long the real wait took.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        activity.findViewById(R.id.iv_audio_act).performClick();
        assertEquals("点击播放", text(activity, R.id.tv_audio_status));

        activity.findViewById(R.id.tv_record_upload).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        long duration = result.getLongExtra("duration", 0);
        // The returned duration must lie within 100 ms above the 2500 ms clock advance.
        assertTrue("duration " + duration, duration >= 2500 && duration < 2600);
        // musicUrls carries the path of the encoded file.
        assertIsTheTone(new File(result.getStringExtra("musicUrls")));
    }

    @Test
    public void stoppingBeforeTwoSecondsKeepsRecording() {
        AudioRecordActivityV6 activity = enter();
        activity.findViewById(R.id.iv_audio_act).performClick();
        // 1500 ms is under the minimum, so the second tap is refused and recording continues.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        activity.findViewById(R.id.iv_audio_act).performClick();

        assertEquals("录音时间不得少于2s", ShadowToast.getTextOfLatestToast());
        assertEquals("点击停止录音", text(activity, R.id.tv_audio_status));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_record_upload).getVisibility());
    }

    @Test
    public void refusingTheMicrophoneShowsHowToTurnItOn() {
        // Storage stays granted from the setup; only the microphone is refused.
        shadowOf(EyuApplication.I).denyPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRecordActivityV6 activity = enter();
        activity.findViewById(R.id.iv_audio_act).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tips dialog is the only fragment expected after the refused tap, so index 0 finds
        // it.
        DialogFragment tips = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        tips.getDialog().findViewById(R.id.btn_cancel).performClick();

        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(((TextView) notice.findViewById(R.id.nifty_title)).getText().toString().startsWith("请先打开录音权限"));
        assertEquals("点击录音", text(activity, R.id.tv_audio_status));
    }

    @Test
    public void listPlaybackMovesOnToTheNextItem() throws Exception {
        // Each item reports 2000 ms, shown as 00:02.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ArrayList<Mp3Bean> list = new ArrayList<>(Arrays.asList(
                new Mp3Bean("第一段", tmp.newFile("1.mp3").getPath(), "r1", 2),
                new Mp3Bean("第二段", tmp.newFile("2.mp3").getPath(), "r2", 2)));
        Activity host = Robolectric.setupActivity(Activity.class);
        AudioRecordActivityV6.enterIn(host, list);
        // enterIn starts the screen without a request code, so the plain next started intent is
        // used.
        controller = Robolectric.buildActivity(AudioRecordActivityV6.class, shadowOf(host).getNextStartedActivity());
        AudioRecordActivityV6 activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("第一段", text(activity, R.id.tv_play_tip));
        assertEquals("00:02", text(activity, R.id.tv_duration));

        // 2100 ms passes the first item's 2000 ms, so its completion moves playback on to the
        // second item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("第二段", text(activity, R.id.tv_play_tip));
        activity.findViewById(R.id.play_pre).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("第一段", text(activity, R.id.tv_play_tip));
    }

    @Test
    public void anItemThatFailsToLoadLeavesThePlayButtonForAnotherTry() throws Exception {
        File unreadable = tmp.newFile("bad.mp3");
        // Setting this path as a data source throws, so the first item cannot load.
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable.getPath()), new IOException("unsupported"));
        // The negative preparation delay leaves preparation pending until the test fires the error
        // listener itself.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, -1));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // A one-element array lets the lambda keep the shadow of the most recently created player.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        ArrayList<Mp3Bean> list = new ArrayList<>(Arrays.asList(new Mp3Bean("第一段", unreadable.getPath(), "r1", 2),
                new Mp3Bean("第二段", tmp.newFile("2.mp3").getPath(), "r2", 2)));
        Activity host = Robolectric.setupActivity(Activity.class);
        AudioRecordActivityV6.enterIn(host, list);
        controller = Robolectric.buildActivity(AudioRecordActivityV6.class, shadowOf(host).getNextStartedActivity());
        AudioRecordActivityV6 activity = controller.setup().get();
        View button = activity.findViewById(R.id.iv_audio_act);
        assertTrue(button.isEnabled());
        assertEquals("点击播放", text(activity, R.id.tv_audio_status));

        // the second item's preparation fails
        activity.findViewById(R.id.play_next).performClick();
        // The button is disabled while the next item prepares.
        assertFalse(button.isEnabled());
        // Simulates an I/O failure on the player created for the second item; after idling, the
        // button is usable again.
        player[0].invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.isEnabled());
        assertEquals("点击播放", text(activity, R.id.tv_audio_status));
    }

    /** As a screen that asks for a voice answer starts it. */
    private AudioRecordActivityV6 enter() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // enter starts the screen for a result, so the captured request's intent is used.
        AudioRecordActivityV6.enter(host, 60, true);
        controller = Robolectric.buildActivity(AudioRecordActivityV6.class,
                shadowOf(host).getNextStartedActivityForResult().intent);
        return controller.setup().get();
    }

    private void waitForSamples(int count) throws InterruptedException {
        // Gives up after 30 seconds, polling every 20 ms, because the source produces samples on
        // the recorder's thread at microphone pace.
        long end = System.currentTimeMillis() + 30000;
        while (fed.get() < count) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Decodes the MP3 and finds the 440 Hz tone (about 23 zero crossings a frame) in it. */
    private static void assertIsTheTone(File mp3) {
        // Decodes ten frames into the same buffer, and only the last of them is analysed.
        LameDecoder decoder = new LameDecoder(mp3.getPath());
        // Room for one MP3 frame of 1152 samples at 16 bits each.
        ByteBuffer frame = ByteBuffer.allocate(1152 * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 10; i++) {
            decoder.decode(frame, true);
        }
        decoder.close();
        int crossings = 0;
        double energy = 0;
        short previous = 0;
        for (int i = 0; i < 1152; i++) {
            short sample = frame.getShort(2 * i);
            // Counts sign changes: 440 Hz over 1152/44100 s is about 11.5 cycles at two crossings
            // each, so about 23.
            crossings += (sample >= 0) != (previous >= 0) ? 1 : 0;
            energy += sample * (double) sample;
            previous = sample;
        }
        assertTrue("crossings " + crossings, crossings >= 20 && crossings <= 27);
        // A sine of amplitude 8000 has an RMS near 5657, so 3000 allows for encoding loss while
        // rejecting silence.
        assertTrue("level " + Math.sqrt(energy / 1152), Math.sqrt(energy / 1152) > 3000);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
