/*
 * Covers the audio picker, both alone and when the recording screen calls it, run under
 * Robolectric. Device audio comes from a provider registered under MediaStore.AUTHORITY that hands
 * back one shared MatrixCursor. Recordings are files written to FileUtil.getAudioFilePath(), and
 * their durations are registered with ShadowMediaMetadataRetriever. The helpers open the picker
 * from the intent its caller started and wait for the expected number of rows. They select rows by
 * file path before the tests press confirm. The tests check the size-limit toast, the result
 * extras, and, with an UploadStand running, the progress text and the Bundle posted on the default
 * EventBus.
 */
package net.cylalix.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.TestImages;
import net.cylalix.app.TestMediaStore;
import net.cylalix.app.eyu.R;
import net.cylalix.app.imageselect.Audio;
import net.cylalix.app.upload.FileUtil;
import net.cylalix.app.upload.UploadStand;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadAudioFrequencyActivityTest {

    /**
     * The Music folder for the device song lives here and is deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The device's audio as the media store lists it. */
    public static class MediaStoreStandIn extends TestMediaStore {
        /**
         * Each addRow must give its values in this column order: album id, path, title, artist,
         * duration in ms, size in bytes, date added.
         */
        static final MatrixCursor AUDIO = new MatrixCursor(new String[]{"album_id", MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_ADDED});

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rewinds the shared cursor before returning it, so a caller that walks it with
            // moveToNext starts from the first row even after an earlier read.
            AUDIO.moveToPosition(-1);
            return AUDIO;
        }
    }

    @Test
    public void listsTheDevicesAudioAndRecordingsAndRefusesOneOverTheSizeLimit() throws Exception {
        File song = new File(tmp.newFolder("Music"), "song.mp3");
        // 3 * 1024 = 3072 bytes, larger than the 2048-byte limit passed to launch below.
        Files.write(song.toPath(), new byte[3 * 1024]);
        // The row lists a 180000 ms duration and the same 3072-byte size as the file.
        MediaStoreStandIn.AUDIO.addRow(new Object[]{1, song.getPath(), "song", "歌手", 180000, 3 * 1024, 1000});
        // The provider is registered under the MediaStore authority, so the picker's media queries
        // reach AUDIO.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // A 1024-byte recording lasting 2500 ms, within the 2048-byte limit.
        File recording = recording("录音1.mp3", 1024, "2500");

        Activity host = Robolectric.setupActivity(Activity.class);
        // The last argument, 2048 bytes, is the limit that the toast below reports as 2KB.
        UploadAudioFrequencyActivity.launch(host, 101, false, 60, 2048L);
        // Two rows are expected: the device song and the recording.
        UploadAudioFrequencyActivity picker = open(shadowOf(host).getNextStartedActivityForResult().intent, 2);
        assertEquals("song.mp3", audioAt(picker, indexOf(picker, song)).getName());

        choose(picker, song);
        // Confirming the 3072-byte song only shows the size toast; the picker stays open.
        picker.findViewById(R.id.confirm).performClick();
        assertEquals("音频文件不能超过2KB", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // the folder popup lists 全部音乐, Music and the recordings' folder
        openFolder(picker, 2);
        // After the folder switch, the header names the recordings' folder and the list narrows to
        // its single file.
        assertEquals("audio", ((TextView) picker.findViewById(R.id.p_name)).getText().toString());
        assertEquals(1, list(picker).getAdapter().getCount());
        choose(picker, recording);
        picker.findViewById(R.id.confirm).performClick();
        // Confirming a file within the limit finishes with RESULT_OK. The path is in "musicUrls"
        // and the retriever's 2500 ms is an int "duration".
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(recording.getPath(), shadowOf(picker).getResultIntent().getStringExtra("musicUrls"));
        assertEquals(2500, shadowOf(picker).getResultIntent().getIntExtra("duration", 0));
    }

    @Test
    public void recorderTakesAnAudioPickedLocallyEvenWithoutDeviceAudio() throws Exception {
        File recording = recording("录音2.mp3", 1024, "3000");
        Activity host = Robolectric.setupActivity(Activity.class);
        // No media provider is registered in this test, so the picker that opens lists only the
        // recording.
        AudioRecordActivityV6.enter(host, 60, true);
        AudioRecordActivityV6 recorder = Robolectric.buildActivity(AudioRecordActivityV6.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();

        // The select-mp3 button starts the picker for a result under request_code_select_mp3.
        recorder.findViewById(R.id.iv_select_mp3).performClick();
        ShadowActivity.IntentForResult started = shadowOf(recorder).getNextStartedActivityForResult();
        assertEquals(AudioRecordActivityV6.request_code_select_mp3, started.requestCode);
        UploadAudioFrequencyActivity picker = open(started.intent, 1);
        choose(picker, recording);
        picker.findViewById(R.id.confirm).performClick();

        // The picker's result is handed back to the recorder. The recorder then finishes with the
        // same path, and gives the duration as a long, here 3000.
        shadowOf(recorder).receiveResult(started.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertEquals(recording.getPath(), shadowOf(recorder).getResultIntent().getStringExtra("musicUrls"));
        assertEquals(3000L, shadowOf(recorder).getResultIntent().getLongExtra("duration", 0));
    }

    /**
     * Collects each Bundle posted on the default EventBus while it is registered.
     */
    public static class Uploads {
        final List<Bundle> events = new ArrayList<>();

        @Subscribe
        public void onUploaded(Bundle bundle) {
            events.add(bundle);
        }
    }

    @Test
    public void uploadsTheChosenAudioWithProgressAndTellsTheResult() throws Exception {
        // stand.stop() sits in finally, so the stand ends even when an assertion fails.
        UploadStand stand = new UploadStand();
        try {
            // A 64 KB recording, so the upload runs through its progress updates before 100%.
            File recording = recording("录音3.mp3", 64 * 1024, "4000");
            Uploads subscriber = new Uploads();
            // The subscriber is registered before confirm, so the Bundle posted at the end of the
            // upload is collected.
            EventBus.getDefault().register(subscriber);
            Activity host = Robolectric.setupActivity(Activity.class);
            UploadAudioFrequencyActivity.launchSelfForResult(host, true, 102, 60);
            UploadAudioFrequencyActivity picker = open(shadowOf(host).getNextStartedActivityForResult().intent, 1);
            choose(picker, recording);
            picker.findViewById(R.id.confirm).performClick();
            // Blocks until the picker finishes, which happens only after the upload ends.
            UploadStand.waitFor(picker::isFinishing);
            EventBus.getDefault().unregister(subscriber);

            assertEquals("音频文件上传成功", ShadowToast.getTextOfLatestToast());
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            // The progress dialog stays reachable through mdialog and is left at "100%".
            assertEquals("100%", ((TextView) picker.mdialog.findViewById(R.id.progress_tv)).getText().toString());
            // The first event carries extra_type 3 and a JSON extra_info with the file name and a
            // downUrl. The bytes read back from that URL must equal the file's bytes.
            JSONObject info = new JSONObject(subscriber.events.get(0).getString("extra_info"));
            assertEquals(3, subscriber.events.get(0).getInt("extra_type"));
            assertEquals("录音3.mp3", info.getString("resourceName"));
            assertArrayEquals(Files.readAllBytes(recording.toPath()), UploadStand.read(info.getString("downUrl")));
        } finally {
            stand.stop();
        }
    }

    /** An MP3 in the app's recordings folder, with the length the media retriever reads. */
    private static File recording(String name, int size, String durationMs) throws Exception {
        // Writes size zero bytes under the given name and registers durationMs as the
        // METADATA_KEY_DURATION the picker reads for that path.
        File file = new File(FileUtil.getAudioFilePath(), name);
        Files.write(file.toPath(), new byte[size]);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        return file;
    }

    private static UploadAudioFrequencyActivity open(Intent intent, int rows) {
        // Every data source the picker plays reports 2000 ms of media and no preparation delay, so
        // tapping a row can start playback.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        UploadAudioFrequencyActivity picker = Robolectric.buildActivity(UploadAudioFrequencyActivity.class, intent)
                .setup().get();
        // Waits until the list holds exactly rows entries, since the picker fills it after setup
        // returns.
        TestImages.waitUntil(() -> list(picker).getAdapter().getCount() == rows);
        return picker;
    }

    private static void openFolder(UploadAudioFrequencyActivity picker, int position) {
        // The folder list sits in the latest PopupWindow the application opened.
        picker.findViewById(R.id.show_photo_folder).performClick();
        RecyclerView folders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.folder_recyclerview);
        // Runs 100 ms of posted main-looper work, so the popup's RecyclerView has laid out its
        // rows before one is clicked by child index.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        folders.getChildAt(position).performClick();
    }

    /** Taps the row of the file: it plays and is selected. */
    private static void choose(UploadAudioFrequencyActivity picker, File file) {
        ListView list = list(picker);
        int position = indexOf(picker, file);
        // Builds the row's view through the adapter and clicks it, with the position also used as
        // the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Runs the work the click posted, so the row's checked state is set before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audioAt(picker, position).isChecked());
    }

    /**
     * Searches the current list by exact path and fails the test if the file is not listed.
     */
    private static int indexOf(UploadAudioFrequencyActivity picker, File file) {
        for (int i = 0; i < list(picker).getAdapter().getCount(); i++) {
            if (file.getPath().equals(audioAt(picker, i).getPath())) {
                return i;
            }
        }
        throw new AssertionError(file + " not listed");
    }

    private static Audio audioAt(UploadAudioFrequencyActivity picker, int position) {
        return (Audio) list(picker).getAdapter().getItem(position);
    }

    private static ListView list(UploadAudioFrequencyActivity picker) {
        return picker.findViewById(R.id.music_list);
    }

}
