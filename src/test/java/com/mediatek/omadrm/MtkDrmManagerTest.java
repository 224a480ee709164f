/*
 * Tests MtkDrmManager against DCF files written into a new temporary folder for each test:
 * forward-lock and combined-delivery copies of a 400x300 PNG, a separate-delivery body with a
 * Rights-Issuer header, and a plain PNG. Combined and separate content has rights only after a
 * test calls DrmEngine.grant, which keys rights by content URI and action, while forward-lock
 * content is displayable without any grant. Robolectric supplies the application, activities,
 * dialogs, toasts, settings and system properties. A MediaStore provider registered under the
 * "media" authority lets tests insert rows and pass content URIs that the manager resolves to
 * paths.
 */
package com.mediatek.omadrm;

import static com.mediatek.omadrm.MtkDrmManager.Action.DISPLAY;
import static com.mediatek.omadrm.MtkDrmManager.Action.PLAY;
import static com.mediatek.omadrm.MtkDrmManager.ERROR_NONE;
import static com.mediatek.omadrm.MtkDrmManager.ERROR_UNKNOWN;
import static com.mediatek.omadrm.MtkDrmManager.RightsStatus.RIGHTS_EXPIRED;
import static com.mediatek.omadrm.MtkDrmManager.RightsStatus.RIGHTS_NOT_ACQUIRED;
import static com.mediatek.omadrm.MtkDrmManager.RightsStatus.RIGHTS_VALID;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.drm.DrmManagerClient;
import android.drm.DrmStore.ConstraintsColumns;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Movie;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.mediatek.dcfdecoder.DrmEngine;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import stubs.MediaStoreProvider;

/** Each thing that an app calls the library for, then the rules that it rests on. */
@RunWith(RobolectricTestRunner.class)
public class MtkDrmManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The image is not square, so the thumbnail tests can tell scaling from cropping.
     */
    private final byte[] png = DcfFiles.png(400, 300);
    private Application app;
    private MtkDrmManager drm;
    private String fl;
    private String cd;
    private String sd;
    private String plain;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        drm = MtkDrmManager.getInstance(app);
        drm.init(app);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        fl = DcfFiles.write(tmp.getRoot(), "fl.dcf", "image/png", DcfFiles.FL_URI, "", png).getPath();
        cd = DcfFiles.write(tmp.getRoot(), "cd.dcf", "image/png", DcfFiles.CD_URI, "", png).getPath();
        // The body is 200 zero bytes; only the header matters, since nothing decodes this content.
        sd = DcfFiles.write(tmp.getRoot(), "sd.dcf", "audio/mpeg", DcfFiles.SD_URI,
                "Rights-Issuer: http://ri.example/get\r\n", new byte[200]).getPath();
        // A file with no DCF header, used for every non-DRM case.
        plain = tmp.newFile("plain.png").getPath();
        try (FileOutputStream out = new FileOutputStream(plain)) {
            out.write(png);
        }
    }

    private Uri insert(Uri collection, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        // The row holds only the file path in _data; the returned content URI is what callers hand
        // to the manager.
        return app.getContentResolver().insert(collection, values);
    }

    /** A combined-delivery file whose header gives no content type. */
    private String untyped() throws IOException {
        // It shares cd's content URI and so any rights granted to cd, which means any difference
        // from cd comes from its empty type.
        return DcfFiles.write(tmp.getRoot(), "untyped.dcf", "", DcfFiles.CD_URI, "", png).getPath();
    }

    private static Uri file(String path) {
        return Uri.fromFile(new File(path));
    }

    @Test
    public void createsOneManagerAndReadsDrmSwitch() {
        // A different context wrapping the same application still gets the same instance.
        assertSame(drm, MtkDrmManager.getInstance(new ContextWrapper(app)));
        assertTrue(MtkDrmManager.isDrmEnabled());
    }

    @Test
    public void tellsDrmFilesByHeader() {
        // The SD file is stored under the Images collection. The test still expects detection
        // through the URI, so the manager reads the file behind the row whatever the collection.
        Uri content = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sd);
        assertTrue(MtkDrmManager.isDrm(fl));
        assertTrue(drm.isDrm(file(cd)));
        assertTrue(drm.isDrm(content));
        assertTrue(MtkDrmManager.isDrm(content.toString()));
        assertTrue(MtkDrmManager.isDrm("file://" + fl));
        // Appending 9 to the URI gives an id with no row.
        assertFalse(MtkDrmManager.isDrm(content + "9"));
        assertFalse(MtkDrmManager.isDrm(plain));
        assertFalse(MtkDrmManager.isDrm("http://media.example/fl.dcf"));
        assertTrue(MtkDrmManager.isDrmSD(sd));
        assertFalse(MtkDrmManager.isDrmSD(cd));
    }

    @Test
    public void readsOriginalMimeTypeAndItsAction() {
        assertEquals("image/png", drm.getOriginalMimeType(fl));
        assertEquals("audio/mpeg", drm.getFileMimeType(sd));
        // A non-DRM file gives "" rather than null.
        assertEquals("", drm.getOriginalMimeType(plain));
        assertEquals(DISPLAY, MtkDrmManager.getAction(drm.getOriginalMimeType(cd)));
        assertEquals(PLAY, MtkDrmManager.getAction(drm.getOriginalMimeType(sd)));
    }

    @Test
    public void checksRights() throws IOException {
        // No grant has been made for cd yet.
        assertEquals(RIGHTS_NOT_ACQUIRED, drm.checkRightsStatus(cd, DISPLAY));
        assertFalse(drm.hasRightsToShow(app, cd));
        assertFalse(drm.isRightValid(cd));
        // null count, start and end mean rights without limits.
        DrmEngine.grant(DcfFiles.CD_URI, DISPLAY, null, null, null);
        assertEquals(RIGHTS_VALID, drm.checkRightsStatus(file(cd), DISPLAY));
        assertTrue(drm.hasRightsToShow(app, cd));
        assertTrue(drm.isRightValid(cd));
        assertTrue(drm.isRightValid("file://" + cd));
        // Even with cd's DISPLAY rights granted, the untyped file with the same content URI is not
        // valid.
        assertFalse(drm.isRightValid(untyped()));
        assertTrue(drm.isRightValid(insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cd)));
        assertTrue(MtkDrmManager.checkRightsStatusValid(app, cd, DISPLAY));
        // sd never receives a PLAY grant here.
        assertFalse(MtkDrmManager.checkRightsStatusValid(app, sd, PLAY));
        // A file that isn't DRM counts as valid.
        assertTrue(drm.isRightValid(plain));
    }

    @Test
    public void tellsDeliveryMethod() {
        assertEquals("http://ri.example/get", drm.getMetadata(sd).getAsString(MtkDrmManager.RIGHTS_ISSUER));
        // 1 and 2 match DrmEngine.METHOD_FL and METHOD_CD.
        assertEquals(1, drm.getMethod(fl));
        assertEquals(2, drm.getMethod(file(cd)));
        assertEquals(MtkDrmManager.DRM_SCHEME_OMA1_FL, drm.getDrmScheme(fl));
        assertEquals(MtkDrmManager.DRM_SCHEME_OMA1_CD, drm.getDrmScheme(cd));
        assertEquals(MtkDrmManager.DRM_SCHEME_OMA1_SD, drm.getDrmScheme(sd));
        assertEquals(MtkDrmManager.DRMFRAMEWORKS_NULL, drm.getDrmScheme(plain));
        assertTrue(drm.isCDType(cd));
        assertFalse(drm.isCDType(sd));
        assertTrue(drm.isSdType(sd));
        assertTrue(drm.isValidCDSDType(sd));
        assertFalse(drm.isValidCDSDType(fl));
    }

    @Test
    public void readsConstraints() {
        // Times are in seconds; an hour ahead keeps the rights valid while the test runs.
        long end = System.currentTimeMillis() / 1000 + 3600;
        DrmEngine.grant(DcfFiles.CD_URI, DISPLAY, 2, null, end);
        assertEquals(2, (int) drm.getConstraints(cd, DISPLAY)
                .getAsInteger(ConstraintsColumns.REMAINING_REPEAT_COUNT));
        assertEquals(end, (long) drm.getConstraints(file(cd), DISPLAY)
                .getAsLong(ConstraintsColumns.LICENSE_EXPIRY_TIME));
        assertEquals(end, (long) drm.getConstraintFromFilePath(cd)
                .getAsLong(ConstraintsColumns.LICENSE_EXPIRY_TIME));
        assertTrue(drm.hasCountConstraint(cd));
        assertTrue(drm.hasTimeConstraint(cd));
        assertEquals(end, drm.getTimeConstraint(cd));
        // Forward-lock content has no rights entry, so it has neither a count nor a time limit.
        assertFalse(drm.hasCountConstraint(fl));
        assertFalse(drm.hasTimeConstraint(fl));
    }

    @Test
    public void allowsForwardingOnlyWithTransferRights() {
        assertFalse(drm.isAllowForward(fl));
        assertFalse(drm.isAllowForward(file(fl)));
        DrmEngine.grant(DcfFiles.CD_URI, MtkDrmManager.TRANSFER, null, null, null);
        assertTrue(drm.isAllowForward(cd));
        assertTrue(drm.isAllowForward(file(cd)));
        // A file that isn't DRM may always be forwarded.
        assertTrue(drm.isAllowForward(file(plain)));
    }

    @Test
    public void consumesRights() throws IOException {
        // Forward-lock content is consumed without any grant.
        assertEquals(ERROR_NONE, drm.consumeRights(fl, DISPLAY));
        DrmEngine.grant(DcfFiles.CD_URI, DISPLAY, 4, null, null);
        assertEquals(ERROR_NONE, drm.consumeRights(cd, DISPLAY));
        assertEquals(ERROR_NONE, drm.consumeRights(insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cd), DISPLAY));
        // The grant allows four uses, and the four calls on cd (by path, content URI, file URI and
        // path again) use them up. cd therefore ends expired whether or not the untyped file,
        // which shares its content URI, draws a use as well.
        drm.consumeRights("file://" + cd);
        drm.consumeRights(untyped());
        drm.consumeRights(cd);
        assertEquals(RIGHTS_EXPIRED, drm.checkRightsStatus(cd, DISPLAY));
        assertEquals(ERROR_UNKNOWN, drm.consumeRights(cd, DISPLAY));
        // An empty path, a non-DRM file and the actions -1 and 10, which fall outside
        // Action.isValid, each give ERROR_UNKNOWN.
        assertEquals(ERROR_UNKNOWN, drm.consumeRights("", DISPLAY));
        assertEquals(ERROR_UNKNOWN, drm.consumeRights(plain, DISPLAY));
        assertEquals(ERROR_UNKNOWN, drm.consumeRights(fl, -1));
        assertEquals(ERROR_UNKNOWN, drm.consumeRights(fl, 10));
    }

    @Test
    public void makesSquareThumbnails() {
        assertArrayEquals(png, MtkDrmManager.forceDecryptFile(fl, false));
        assertNull(MtkDrmManager.forceDecryptFile(plain, false));
        // Asked for 100, the 400x300 image gives 150, which is its shorter side after halving
        // (300/2), not 100.
        Bitmap thumbnail = drm.getDrmThumbnail(fl, 100);
        assertEquals(150, thumbnail.getWidth());
        assertEquals(150, thumbnail.getHeight());
        assertEquals(Color.BLUE, thumbnail.getPixel(75, 75));
        // cd has no rights yet, so there is no thumbnail.
        assertNull(drm.getDrmThumbnail(cd, 100));
        DrmEngine.grant(DcfFiles.CD_URI, DISPLAY, 1, null, null);
        // The single granted use goes to this thumbnail, which is why the status then reads
        // expired.
        assertEquals(150, drm.getThumbnailConsume(cd, 100).getWidth());
        assertEquals(RIGHTS_EXPIRED, drm.checkRightsStatus(cd, DISPLAY));
        // Size 0 gives the full shorter side, 300.
        assertEquals(300, drm.getSquareThumbnailFromBuffer(png, 0).getHeight());
        assertNull(MtkDrmManager.decodeSquareThumbnail(null, 100));
    }

    @Test
    public void decodesGifMovies() throws IOException {
        byte[] gif = {'G', 'I', 'F', '8', '9', 'a', 32, 0, 16, 0, 0, 0, 0, ';'};
        // Forward-lock, so decoding needs no grant; fl holds a PNG and gives no Movie.
        String path = DcfFiles.write(tmp.getRoot(), "anim.dcf", "image/gif", DcfFiles.FL_URI, "", gif).getPath();
        Movie movie = drm.getMovie(path);
        assertEquals(32, movie.width());
        assertEquals(16, movie.height());
        assertNull(drm.getMovie(fl));
    }

    @Test
    public void drawsLockOfRightsStateOnIcon() {
        // Each icon is given the opposite lock as its base, so the valid fl icon carries the
        // unlocked lock in its corner over a locked base, and the locked cd icon the reverse. A
        // pixel near the top left lies outside the overlaid lower right quarter and a pixel near
        // the bottom right lies inside it, which is why the two icons' pixels match crosswise.
        Bitmap valid = drm.overlayDrmIconSkew(app.getResources(), fl, 0, R.drawable.drm_lock);
        Bitmap locked = drm.overlayDrmIconSkew(app.getResources(), cd, 0, R.drawable.drm_unlock);
        int w = valid.getWidth() - 2;
        int h = valid.getHeight() - 2;
        assertEquals(valid.getPixel(1, 1), locked.getPixel(w, h));
        assertEquals(locked.getPixel(1, 1), valid.getPixel(w, h));
        // The unlocked lock, drawn for valid rights, is expected to be greener than red.
        assertTrue(Color.green(valid.getPixel(w, h)) > Color.red(valid.getPixel(w, h)));
    }

    @Test
    public void activatesThroughRightsIssuerElseToast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // sd's Rights-Issuer header becomes the data of a VIEW intent; cd has no such header and
        // falls back to a toast of the given text, starting no activity.
        drm.activateContent(activity, sd, "no rights issuer");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://ri.example/get", intent.getDataString());
        drm.activateContent(activity, cd, "no rights issuer");
        assertEquals("no rights issuer", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void showsRightsDialogs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrmManagerClient client = new DrmManagerClient(activity);
        // Two uses, start 1000, end 2000000000, all in seconds.
        DrmEngine.grant(DcfFiles.CD_URI, DISPLAY, 2, 1000L, 2000000000L);
        int[] clicked = {0};
        MtkDrmManager.showConsumeDialog(activity, client,
                insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cd), (d, which) -> clicked[0] = which);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("cd.dcf"));
        assertTrue(shadowOf(dialog).getMessage().toString().contains("2"));
        // The click reaches the listener through a posted message, so the main looper is idled
        // before the check.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, clicked[0]);

        MtkDrmManager.showProtectionInfoDialog(activity, client, cd);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertEquals("cd.dcf", shadowOf(dialog).getTitle().toString());
        assertTrue(message.startsWith(activity.getString(R.string.drm_rights_valid)));
        assertTrue(message.contains(activity.getString(R.string.drm_remaining_count, 2)));
        assertTrue(message.contains(activity.getString(R.string.drm_end_time, drm.toDateTimeString(2000000000L))));

        // Forward-lock content has no constraints, so its dialog shows the unlimited line.
        MtkDrmManager.showProtectionInfoDialog(activity, client, file(fl));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("fl.dcf", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains(activity.getString(R.string.drm_unlimited)));
    }

    @Test
    public void showsToastNamingFile() {
        drm.showToast(R.string.drm_consume_message, fl);
        assertEquals(app.getString(R.string.drm_consume_message, "fl.dcf"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setsDrmWallpaper() {
        // cd is refused both without rights and with five counted uses; the setting stays unset
        // and the check after the refusal shows that no use was consumed.
        assertFalse(drm.drmSetAsWallpaper(app, cd));
        DrmEngine.grant(DcfFiles.CD_URI, DISPLAY, 5, null, null);
        assertFalse(drm.drmSetAsWallpaper(app, cd));
        assertNull(Settings.System.getString(app.getContentResolver(), MtkDrmManager.CROPIMAGE_FILEPATH));
        assertEquals(RIGHTS_VALID, drm.checkRightsStatus(cd, DISPLAY));

        // Forward-lock content is accepted, and its path is stored under both settings.
        assertTrue(drm.drmSetAsWallpaper(app, fl));
        assertEquals(fl, Settings.System.getString(app.getContentResolver(), MtkDrmManager.CROPIMAGE_FILEPATH));
        assertEquals(fl, Settings.System.getString(app.getContentResolver(),
                MtkDrmManager.WALLPAPER_FILEPATH_RIGHTS_OVER));
        drm.clearDrmWallpaperFilepath(app);
        // Clearing stores "" rather than removing the setting.
        assertEquals("", Settings.System.getString(app.getContentResolver(), MtkDrmManager.CROPIMAGE_FILEPATH));
    }

    @Test
    public void findsRingtones() {
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, drm.getRingtoneTypeFromName("notification_sound"));
        // A name that isn't a ringtone type gives -1.
        assertEquals(-1, drm.getRingtoneTypeFromName("wallpaper"));
        assertEquals("alarm_alert", MtkDrmManager.getRingtoneStrType(RingtoneManager.TYPE_ALARM));
        // The property names a file, and the expected URI is the row whose path is that file in
        // the custom ringtones folder.
        ShadowSystemProperties.override("ro_voice_ringtone_uri_general", "ring.ogg");
        Uri uri = insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "/custpack/JRD_custres/audio/ringtones/ring.ogg");
        assertEquals(uri, drm.getDefaultRingtoneUri(app, "ringtone"));
    }

    @Test
    public void checksAndRefreshesMediaStore() {
        Uri uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fl);
        assertTrue(MtkDrmManager.isUriExisted(app, uri));
        // A child path under an existing row has no row of its own.
        assertFalse(MtkDrmManager.isUriExisted(app, Uri.withAppendedPath(uri, "9")));
        drm.refreshMediaStore(app, fl);
        // Refreshing broadcasts a media-scanner intent that carries the file URI.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(file(fl), scan.getData());
    }

    @Test
    public void headerChecksNeedMarkersOrCidAndRightsIssuer() {
        byte[] buffer = new byte[1000];
        // The marker text sits inside other bytes at offset 12 and is still found.
        System.arraycopy("xxMTK_CD_cidxx".getBytes(StandardCharsets.US_ASCII), 0, buffer, 10, 14);
        assertTrue(MtkDrmManager.isDrm(buffer, 0, 1000));
        // Version 1, type length 2, URI length 4, type "a/", URI "cid:". A valid header alone is
        // not enough without Rights-Issuer text.
        byte[] sdHeader = {1, 2, 4, 'a', '/', 'c', 'i', 'd', ':'};
        byte[] sdBuffer = new byte[1000];
        System.arraycopy(sdHeader, 0, sdBuffer, 0, sdHeader.length);
        assertFalse(MtkDrmManager.isDrm(sdBuffer, 0, 1000));
        System.arraycopy("Rights-Issuer".getBytes(StandardCharsets.US_ASCII), 0, sdBuffer, 20, 13);
        assertTrue(MtkDrmManager.isDrm(sdBuffer, 0, 1000));
        // A length of 7 ends before the URI is complete and before the Rights-Issuer text.
        assertFalse(MtkDrmManager.isDrm(sdBuffer, 0, 7));
        // This turns the URI into "cxd:", which no longer starts with "cid:".
        sdBuffer[6] = 'x';
        assertFalse(MtkDrmManager.isDrm(sdBuffer, 0, 1000));
        // A missing file gives false instead of throwing.
        assertFalse(MtkDrmManager.isDrmSD(tmp.getRoot() + "/missing.dcf"));
    }

    @Test
    public void actionsAndTheirMimeTypes() {
        // Valid actions run from 0 through WALLPAPER; -1 and 10 fall outside.
        assertTrue(MtkDrmManager.Action.isValid(0));
        assertTrue(MtkDrmManager.Action.isValid(MtkDrmManager.Action.WALLPAPER));
        assertFalse(MtkDrmManager.Action.isValid(-1));
        assertFalse(MtkDrmManager.Action.isValid(10));
        assertEquals(DISPLAY, MtkDrmManager.getAction("image/jpeg"));
        assertEquals(PLAY, MtkDrmManager.getAction("video/mp4"));
        assertEquals(PLAY, MtkDrmManager.getAction("application/pdf"));
    }

    @Test
    public void constraintsFallBackToFileExtension() throws IOException {
        // Both files share cd's content URI and have no type, so only the file extension separates
        // them.
        String image = DcfFiles.write(tmp.getRoot(), "untyped.png", "", DcfFiles.CD_URI, "", png).getPath();
        String song = DcfFiles.write(tmp.getRoot(), "untyped.mp3", "", DcfFiles.CD_URI, "", png).getPath();
        DrmEngine.grant(DcfFiles.CD_URI, DISPLAY, 1, null, null);
        assertEquals(1, (int) drm.getConstraintFromFilePath(image)
                .getAsInteger(ConstraintsColumns.REMAINING_REPEAT_COUNT));
        // The .mp3 file maps to PLAY, which has no grant.
        assertNull(drm.getConstraintFromFilePath(song));
        // Rights without an end time give 0.
        assertEquals(0, drm.getTimeConstraint(image));
    }

    @Test
    public void ringtoneStrTypeTakesFirstBit() {
        // The lowest set bit decides. 3 is 1|2, which gives the ringtone
        // (RingtoneManager.TYPE_RINGTONE is 1); 6 is 2|4, which gives the notification; 12 is 4|8,
        // which gives the alarm; 8 alone gives video_call, and 16 matches nothing.
        assertEquals("ringtone", MtkDrmManager.getRingtoneStrType(3));
        assertEquals("notification_sound", MtkDrmManager.getRingtoneStrType(6));
        assertEquals("alarm_alert", MtkDrmManager.getRingtoneStrType(12));
        assertEquals("video_call", MtkDrmManager.getRingtoneStrType(8));
        assertNull(MtkDrmManager.getRingtoneStrType(16));
    }

    @Test
    public void defaultRingtoneFollowsProfileSilenceAndInternalFirst() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The active profile picks which property names the default sound; with outdoor it is
        // ro_notification_uri_outdoor.
        Settings.System.putString(app.getContentResolver(), "mtk_audioprofile_active", "mtk_audioprofile_outdoor");
        ShadowSystemProperties.override("ro_notification_uri_outdoor", "bell.ogg");
        String bell = "/custpack/JRD_custres/audio/notifications/bell.ogg";
        Uri external = insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, bell);
        assertEquals(external, drm.getDefaultRingtoneUri(app, "notification_sound"));
        Uri internal = insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, bell);
        // Once an internal row exists for the same path, it wins over the external row.
        assertEquals(internal, drm.getDefaultRingtoneUri(app, "notification_sound"));

        Uri silent = insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "silent");
        // With no property set, video_call is expected to resolve to the internal row whose path
        // is "silent", while alarm_alert gives null.
        assertEquals(silent, drm.getDefaultRingtoneUri(app, "video_call"));
        assertNull(drm.getDefaultRingtoneUri(app, "alarm_alert"));
    }
}
