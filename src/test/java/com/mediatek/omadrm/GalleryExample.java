/*
 * Runs the calls a gallery makes on one DCF file and prints each result instead of asserting
 * anything. It checks detection, the original MIME type and the rights. With valid rights it makes
 * a 96-pixel thumbnail and consumes rights; otherwise it builds a locked icon. It ends with the
 * protection-info dialog, read back through Robolectric's shadow. The file is taken from the dcf
 * system property, falling back to the sample in the test resources.
 */
package com.mediatek.omadrm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.drm.DrmManagerClient;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What a gallery does with a DRM file, each result printed. Not part of the default test run:
 * mvn -B test -Dtest=GalleryExample [-Ddcf=path/to/file.dcf]
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryExample {

    @Test
    public void showDrmFile() {
        String path = System.getProperty("dcf", "src/test/resources/sample.dcf");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MtkDrmManager drm = MtkDrmManager.getInstance(activity);
        // init follows getInstance, as in the tests' setUp.
        drm.init(activity);

        System.out.println("file: " + path);
        System.out.println("isDrm: " + MtkDrmManager.isDrm(path));
        String mimeType = drm.getOriginalMimeType(path);
        System.out.println("original mime type: " + mimeType);
        boolean valid = drm.isRightValid(path);
        System.out.println("rights valid: " + valid);
        if (valid) {
            Bitmap thumbnail = drm.getDrmThumbnail(path, 96);
            System.out.println("thumbnail: " + (thumbnail == null ? null
                    : thumbnail.getWidth() + "x" + thumbnail.getHeight()));
            // The action comes from the original MIME type. On counted rights this uses one of the
            // remaining uses.
            int result = drm.consumeRights(path, MtkDrmManager.getAction(mimeType));
            System.out.println("consumeRights: "
                    + (result == MtkDrmManager.ERROR_NONE ? "ERROR_NONE" : "ERROR_UNKNOWN"));
        } else {
            Bitmap icon = drm.overlayDrmIconSkew(activity.getResources(), path, 0,
                    android.R.drawable.ic_menu_gallery);
            System.out.println("locked icon: " + (icon == null ? null
                    : icon.getWidth() + "x" + icon.getHeight()));
        }
        // A separate DrmManagerClient is passed in. The dialog is shown rather than returned, so
        // Robolectric's record of the latest AlertDialog is how it is read back.
        MtkDrmManager.showProtectionInfoDialog(activity, new DrmManagerClient(activity), path);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("protection info: " + shadowOf(dialog).getTitle()
                + "\n" + shadowOf(dialog).getMessage());
    }
}
