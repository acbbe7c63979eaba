package cn.com.ixvelor.wybl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.testing.Device;
import cn.com.ixvelor.testing.ServerRule;
import cn.com.ixvelor.wybl.adapter.VideoAdapter;
import cn.com.ixvelor.wybl.adapter.ZxAdapter;
import cn.com.ixvelor.wybl.bean.MediafileBean;
import cn.com.ixvelor.wybl.tool.xmlhelp;
import stubserver.ReportMethods;

/**
 * Native graphics give real pixels when decoding, drawing and compressing. The colour checks
 * depend on this.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WyblActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private final SspApplication app = (SspApplication) RuntimeEnvironment.getApplication();
    private WyblActivity activity;
    private GridView grid;

    @Before
    public void openFromTheMainGridAsALoggedInUser() {
        // a device whose storage card has room
        SspApplication.hadstoragecard = true;
        SspApplication.storageisfull = false;
        // logged in as HuanyingActivity leaves it: the server's user on the app and in the prefs
        Device.login(rule.server, "13800000001");
        activity = Robolectric.buildActivity(WyblActivity.class, new Intent(app, WyblActivity.class)).setup().get();
        grid = activity.findViewById(R.id.gridview);
    }

    @Test
    public void aPhotoIsScaledTurnedByItsExifStampedWithTheDateAndShown() throws Exception {
        // A 1280x960 picture with ROTATE_90 is scaled and turned. The expected result is 480 wide
        // and 640 high.
        String path = takePhoto(1280, 960, ExifInterface.ORIENTATION_ROTATE_90);
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(480, saved.getWidth());
        assertEquals(640, saved.getHeight());
        // The pixel near the top left is still blue, so the picture survived scaling and turning.
        assertTrue(Color.blue(saved.getPixel(20, 20)) > 200 && Color.red(saved.getPixel(20, 20)) < 60);
        boolean stamped = false;
        // Scans the bottom right region, x 240 to 479 and y 600 to 639. On a blue picture, a red
        // value above 128 can only come from the date stamp.
        for (int x = 240; x < 480 && !stamped; x++) {
            for (int y = 600; y < 640 && !stamped; y++) {
                stamped = Color.red(saved.getPixel(x, y)) > 128;
            }
        }
        assertTrue("the date is printed in the bottom right corner", stamped);
        // One photo plus the add tile.
        assertEquals(2, grid.getCount());
        // The tile shows the saved 480-wide bitmap itself.
        assertEquals(480, ((BitmapDrawable) ((ImageView) tile(0)).getDrawable()).getBitmap().getWidth());
        // Sampled at half the tile's width and a quarter of its height.
        int photo = drawn(tile(0)).getPixel(side() / 2, side() / 4);
        assertTrue("the photo shows inside its tile", Color.blue(photo) > 200 && Color.red(photo) < 60);
        assertEquals(ZxAdapter.defaultImgID, tile(1).getId());
    }

    @Test
    public void atMostSixPhotosAndInDeleteModeATapRemovesThePhotoAndItsFile() throws Exception {
        List<String> photos = new ArrayList<>();
        // Six photos fill the grid, and then no add tile follows.
        for (int i = 0; i < 6; i++) {
            photos.add(takePhoto(64, 48, ExifInterface.ORIENTATION_NORMAL));
        }
        assertEquals(6, grid.getCount());
        for (int i = 0; i < 6; i++) {
            assertNotEquals("no add tile at six photos", ZxAdapter.defaultImgID, tile(i).getId());
        }
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, tile(0), 0, 0));
        // the delete marker shows whole in the tile's top right corner, over the photo
        int icon = (int) app.getResources().getDimension(R.dimen.img_iconwidth);
        Bitmap marked = drawn(tile(0));
        assertTrue(Color.red(marked.getPixel(side() - icon / 2, icon / 2)) > 150);
        assertTrue(Color.blue(marked.getPixel(side() - icon / 2, icon + 2)) > 200);
        // Tapping position 1 removes the second photo and its file. The first photo is kept.
        grid.performItemClick(tile(1), 1, 0);
        assertFalse(new File(photos.get(1)).exists());
        assertTrue(new File(photos.get(0)).exists());
        // The count stays at 6, because the add tile returns as the sixth tile.
        assertEquals(6, grid.getCount());
        // the add tile is back; in delete mode it still takes a picture and a long press on it does nothing
        assertEquals(ZxAdapter.defaultImgID, tile(5).getId());
        assertFalse(grid.getOnItemLongClickListener().onItemLongClick(grid, tile(5), 5, 0));
        grid.performItemClick(tile(5), 5, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(6, grid.getCount());
    }

    @Test
    public void recordedVoiceAndVideoClipsComeBackAndTheirCountsShow() throws Exception {
        String clip = recordVoice();
        assertTrue(clip.startsWith(app.File_Voice + File.separator) && clip.endsWith(".amr"));
        TextView voicecount = activity.findViewById(R.id.voiceiconimg);
        assertEquals(View.VISIBLE, voicecount.getVisibility());
        assertEquals("1", voicecount.getText().toString());

        activity.findViewById(R.id.lxline).performClick();
        Intent toVideo = shadowOf(activity).getNextStartedActivity();
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, toVideo).setup().get();
        // Records two clips. Each capture must write into File_Video, and the result carries no
        // data, so the clip is the file the app asked for.
        for (int i = 0; i < 2; i++) {
            video.findViewById(R.id.record_video).performClick();
            ShadowActivity.IntentForResult camera = shadowOf(video).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
            File clipfile = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            assertEquals(new File(app.File_Video), clipfile.getParentFile());
            shadowOf(video).receiveResult(camera.intent, Activity.RESULT_OK, null);
        }
        // The result code and intent are read after finish.
        video.finish();
        shadowOf(activity).receiveResult(toVideo, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        TextView videocount = activity.findViewById(R.id.videoiconimg);
        assertEquals(View.VISIBLE, videocount.getVisibility());
        assertEquals("2", videocount.getText().toString());
    }

    @Test
    public void theEventTypeIsChosenFromThePopupList() {
        chooseType(2);
        assertEquals("路面塌陷", ((TextView) activity.findViewById(R.id.eventtypevalues)).getText().toString());
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void sendingStoresTheReportUploadsTheFilesAndSavesItAsSent() throws Exception {
        // The fix must exist before sending. Without it a confirm dialog appears first.
        gpsFix();
        String photo = fillForm();
        String voice = recordVoice();
        // the recorder's clip, as MediaRecorder would have written it
        new File(voice).getParentFile().mkdirs();
        // The bytes must exist because the server's copy is compared byte for byte in
        // assertAttached.
        Files.write(new File(voice).toPath(), "#!AMR\n voice".getBytes(StandardCharsets.US_ASCII));
        activity.findViewById(R.id.report).performClick();
        // Finishing marks the end of the background send.
        ServerRule.idleUntil(activity::isFinishing);
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) activity.findViewById(R.id.descet)).getText().toString());
        // After success the form is reset: the description is cleared and only the add tile is
        // left.
        assertEquals(1, grid.getCount());

        Cursor cr = blinfo();
        assertEquals(1, cr.getCount());
        assertEquals("1", cr.getString(cr.getColumnIndex("sendstate")));
        assertEquals("2", cr.getString(cr.getColumnIndex("score")));
        String msgId = cr.getString(cr.getColumnIndex("msgsrcid"));
        // The msgsrcid is the event id that the server returned.
        assertTrue(msgId.length() >= 32);
        ReportMethods.Report report = ReportMethods.reports(rule.server).get(msgId);
        assertEquals("梅山路口井盖丢失", report.content);
        assertEquals("13800000001", report.reportPhone);
        assertEquals("a0f0dd8f1afc5b3e011afc5c1e290024", report.subtypeid);
        // coordinatex is the fix's longitude, as the same string the application holds.
        assertEquals("116.5078", report.coordinatex);
        // Two media are sent: the photo as type "1" and the voice clip as type "2".
        assertEquals(2, report.media.size());
        assertAttached(report, photo, "1");
        assertAttached(report, voice, "2");
    }

    /** The server holds the file's bytes under its name in the report's folder, attached as that media type. */
    private void assertAttached(ReportMethods.Report report, String file, String mediaType) throws Exception {
        // The upload is matched by its ending, "/msgId/filename", so the server's path prefix is
        // not fixed.
        String name = "/" + report.msgId + "/" + new File(file).getName();
        String uploaded = report.media.keySet().stream().filter(path -> path.endsWith(name)).findFirst().get();
        assertEquals(mediaType, report.media.get(uploaded));
        assertArrayEquals(Files.readAllBytes(new File(file).toPath()), rule.server.uploads.get(uploaded));
    }

    @Test
    public void theScreenAsksForAPhotoThenADescriptionThenAType() throws Exception {
        activity.findViewById(R.id.report).performClick();
        // The checks come in order: photo, then description, then type.
        assertEquals("先拍照再上报吧", ShadowToast.getTextOfLatestToast());
        takePhoto(64, 48, ExifInterface.ORIENTATION_NORMAL);
        activity.findViewById(R.id.report).performClick();
        assertEquals("录个音或者写个描述，便于查实问题", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.descet)).setText("路边有垃圾");
        activity.findViewById(R.id.report).performClick();
        assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());
        // No dialog appears while a check fails, so the position question comes only after all
        // three pass.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aFailedSendOffersARetryAndNoKeepsTheReportUnsent() throws Exception {
        gpsFix();
        fillForm();
        rule.server.stop();
        activity.findViewById(R.id.report).performClick();
        // latestDialog skips the progress dialog, so this waits for the retry prompt itself.
        ServerRule.idleUntil(() -> latestDialog() != null);
        AlertDialog retry = latestDialog();
        assertEquals("上报失败", shadowOf(retry).getTitle().toString());
        // Answering no keeps the report locally as unsent, clears the form and leaves the screen
        // open.
        retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs what the click posted to the main thread before the table is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Cursor cr = blinfo();
        assertEquals(1, cr.getCount());
        assertEquals("0", cr.getString(cr.getColumnIndex("sendstate")));
        assertEquals("梅山路口井盖丢失", cr.getString(cr.getColumnIndex("desc")));
        assertEquals("", ((EditText) activity.findViewById(R.id.descet)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFailedUploadDeletesTheReportOnTheServer() throws Exception {
        gpsFix();
        String photo = fillForm();
        // the photo has gone from the card before it could be sent
        assertTrue(new File(photo).delete());
        // The counts are taken before sending. The failed upload must remove the report and points
        // it had created on the server.
        int before = ReportMethods.reports(rule.server).size();
        int points = rule.server.points.size();
        activity.findViewById(R.id.report).performClick();
        ServerRule.idleUntil(() -> "附件上传失败,请查看3G数据开关是否打开".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, ReportMethods.reports(rule.server).size());
        assertEquals(points, rule.server.points.size());
        // Nothing is kept locally, and the description stays for another try.
        assertEquals(0, blinfo().getCount());
        assertEquals("梅山路口井盖丢失", ((EditText) activity.findViewById(R.id.descet)).getText().toString());
    }

    @Test
    public void aPhotoGoneFromTheCardIsLeftOutAndTheOtherIsSent() throws Exception {
        gpsFix();
        String gone = fillForm();
        String photo = takePhoto(64, 48, ExifInterface.ORIENTATION_NORMAL);
        // The first photo is deleted after both photos were taken, so only the second can be
        // uploaded.
        assertTrue(new File(gone).delete());
        activity.findViewById(R.id.report).performClick();
        ServerRule.idleUntil(activity::isFinishing);
        Cursor cr = blinfo();
        ReportMethods.Report report = ReportMethods.reports(rule.server).get(cr.getString(cr.getColumnIndex("msgsrcid")));
        assertEquals(1, report.media.size());
        assertAttached(report, photo, "1");
    }

    @Test
    public void aTruncatedAnswerGivesNoResultCode() {
        // Without its closing tags the answer gives null, not the "1" inside it.
        assertNull(new xmlhelp().resultcode("<root><result><resultCode>1</resultCode>"));
    }

    @Test
    public void aVideoThatCannotBeReadGetsABlankTileWithThePlayMark() {
        // Points to a file that was never created.
        ArrayList<String> clips = new ArrayList<>(List.of(app.File_Video + File.separator + "gone.mp4"));
        ZxAdapter tiles = new ZxAdapter(activity);
        tiles.setmImageIds(clips);
        tiles.createImgView(false);
        assertNotNull(((ImageView) tiles.getView(0, null, grid)).getDrawable());
        View row = new VideoAdapter(activity, clips).getView(0, null, grid);
        assertNotNull(((ImageView) row.findViewById(R.id.bottomimg)).getDrawable());
    }

    @Test
    public void withoutAPositionTheScreenAsksBeforeSending() throws Exception {
        fillForm();
        activity.findViewById(R.id.report).performClick();
        AlertDialog ask = latestDialog();
        assertEquals("未获取到位置信息，是否要上报？", shadowOf(ask).getMessage().toString());
        int before = ReportMethods.reports(rule.server).size();
        // Answering no sends nothing and keeps the screen open.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.report).performClick();
        // Answering yes sends the report with an empty coordinatex.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ServerRule.idleUntil(activity::isFinishing);
        assertEquals(before + 1, ReportMethods.reports(rule.server).size());
        Cursor cr = blinfo();
        assertEquals("", ReportMethods.reports(rule.server).get(cr.getString(cr.getColumnIndex("msgsrcid"))).coordinatex);
    }

    /** Records one clip in LuyinActivity, as the 录音 line opens it, and brings the clips back; gives its path. */
    @SuppressWarnings("unchecked")
    private String recordVoice() {
        activity.findViewById(R.id.luyinline).performClick();
        Intent toLuyin = shadowOf(activity).getNextStartedActivity();
        LuyinActivity luyin = Robolectric.buildActivity(LuyinActivity.class, toLuyin).setup().get();
        // The first click starts recording and the second stops it, giving one clip.
        luyin.findViewById(R.id.recordvoice).performClick();
        luyin.findViewById(R.id.recordvoice).performClick();
        assertEquals(1, ((ListView) luyin.findViewById(R.id.revoicefile)).getCount());
        // The title bar's left button returns the clips in the result intent's bundle.
        luyin.findViewById(R.id.lefttitlebar).performClick();
        Intent voices = shadowOf(luyin).getResultIntent();
        shadowOf(activity).receiveResult(toLuyin, shadowOf(luyin).getResultCode(), voices);
        return ((ArrayList<MediafileBean>) voices.getBundleExtra("bundle").getSerializable("voicelist")).get(0).getPath();
    }

    /** The camera, as the add tile calls it: the test writes the picture where the intent says. */
    private String takePhoto(int width, int height, int orientation) throws Exception {
        // The add tile is always the last tile. This fails once the grid holds six photos.
        int add = grid.getCount() - 1;
        assertEquals(ZxAdapter.defaultImgID, tile(add).getId());
        grid.performItemClick(tile(add), add, 0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries no data, so the picture must be written where EXTRA_OUTPUT
        // points.
        File file = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The orientation is added afterwards, because compress writes no EXIF.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return file.getPath();
    }

    private String fillForm() throws Exception {
        String photo = takePhoto(640, 480, ExifInterface.ORIENTATION_NORMAL);
        ((EditText) activity.findViewById(R.id.descet)).setText("梅山路口井盖丢失");
        // Position 2 is 路面塌陷, out of five types.
        chooseType(2);
        return photo;
    }

    private void chooseType(int position) {
        activity.findViewById(R.id.eventline).performClick();
        ListView types = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list);
        assertEquals(5, types.getCount());
        // A null view is passed, so the popup's listener must work from the position alone.
        types.performItemClick(null, position, position);
    }

    private void gpsFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.7349);
        fix.setLongitude(116.5078);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling delivers the fix to the app's listener. The application then holds the longitude
        // as "116.5078".
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("116.5078", app.getM_Longitude());
    }

    private View tile(int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    private int side() {
        return (int) app.getResources().getDimension(R.dimen.img_width);
    }

    /** The tile drawn at the size the grid gives it. */
    private Bitmap drawn(View tile) {
        // Measures and lays out the tile as a square of img_width, at its size in the grid.
        int spec = View.MeasureSpec.makeMeasureSpec(side(), View.MeasureSpec.EXACTLY);
        tile.measure(spec, spec);
        tile.layout(0, 0, side(), side());
        Bitmap drawn = Bitmap.createBitmap(side(), side(), Bitmap.Config.ARGB_8888);
        tile.draw(new Canvas(drawn));
        return drawn;
    }

    private Cursor blinfo() {
        // Callers read columns without moving the cursor, relying on getSomedata to return it on
        // its first row.
        return new DbAdapter(app).open().getSomedata("select * from t_blinfo");
    }

    private static AlertDialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // ProgressDialog extends AlertDialog, so it is excluded. Only a dialog still showing
        // counts; otherwise this returns null.
        return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
    }
}
