/*
 * Builds the user interface around OMA DRM content: an icon with a lock drawn on it that shows
 * whether the rights are valid, a dialog asking before rights are consumed, and a dialog listing
 * the rights. Each asks DrmManagerClient about the rights for one action, which getAction derives
 * from the content's original MIME type through MtkDrmManager.getAction. URI callers first go
 * through the MtkDrmManager singleton, which turns the URI into a file path.
 */
package com.mediatek.omadrm;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;

/**
 * Lock overlays and rights dialogs for OMA DRM content.
 */
public class OmaDrmUtils {

    private static int getAction(DrmManagerClient client, String path) {
        String mimeType = client.getOriginalMimeType(path);
        // A null MIME type is looked up as "". The tests expect image types to map to DISPLAY and
        // other types, even application/pdf, to PLAY.
        return MtkDrmManager.getAction(mimeType == null ? "" : mimeType);
    }

    /**
     * The icon with the unlocked lock over its lower right quarter when the rights are valid,
     * the locked one otherwise.
     */
    public static Bitmap overlapLockIcon(DrmManagerClient client, Resources resources, int iconId,
            String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapUtils.setOptionsMutable(options);
        Bitmap icon = BitmapFactory.decodeResource(resources, iconId, options);
        // A resource that is missing or can't be decoded gives null before any rights lookup.
        if (icon == null) {
            return null;
        }
        // Only RIGHTS_VALID counts; expired, not acquired and invalid rights all pick the closed
        // lock.
        boolean valid = client.checkRightsStatus(path, getAction(client, path))
                == MtkDrmManager.RightsStatus.RIGHTS_VALID;
        Bitmap lock = BitmapFactory.decodeResource(resources,
                valid ? R.drawable.drm_unlock : R.drawable.drm_lock);
        int w = icon.getWidth();
        int h = icon.getHeight();
        // The null source rect draws the whole lock scaled into the destination. For example, a
        // 48x48 icon gets the rect 24,24,48,48, which is its lower right quarter. The icon is
        // drawn on in place and returned.
        new Canvas(icon).drawBitmap(lock, null, new Rect(w / 2, h / 2, w, h), null);
        return icon;
    }

    /** Asks whether to open content whose rights will be used; both buttons call the listener. */
    public static void showConsumerDialog(Context context, DrmManagerClient client, Uri uri,
            DialogInterface.OnClickListener listener) {
        String path = MtkDrmManager.getInstance(context).convertUriToPath(uri);
        // This may be null, for example for content without rights; the check below handles that.
        ContentValues cv = client.getConstraints(path, getAction(client, path));
        String message = context.getString(R.string.drm_consume_message, new File(path).getName());
        // The remaining count is added only when the rights carry a count, so unlimited rights
        // show just the file name.
        if (cv != null && cv.containsKey(DrmStore.ConstraintsColumns.REMAINING_REPEAT_COUNT)) {
            message += "\n" + context.getString(R.string.drm_remaining_count,
                    cv.getAsInteger(DrmStore.ConstraintsColumns.REMAINING_REPEAT_COUNT));
        }
        // The listener gets both clicks, so it has to tell them apart by its which argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE).
        new AlertDialog.Builder(context).setTitle(R.string.drm_consume_title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).show();
    }

    public static void showProtectionInfoDialog(Context context, DrmManagerClient client, Uri uri) {
        showProtectionInfoDialog(context, client,
                MtkDrmManager.getInstance(context).convertUriToPath(uri));
    }

    /** Lists the rights of the content for its action, titled with the file's name. */
    public static void showProtectionInfoDialog(Context context, DrmManagerClient client,
            String path) {
        MtkDrmManager manager = MtkDrmManager.getInstance(context);
        // The action is computed once, so the status and the constraints describe the same rights.
        int action = getAction(client, path);
        boolean valid = client.checkRightsStatus(path, action)
                == MtkDrmManager.RightsStatus.RIGHTS_VALID;
        StringBuilder message = new StringBuilder(context.getString(
                valid ? R.string.drm_rights_valid : R.string.drm_rights_invalid));
        ContentValues cv = client.getConstraints(path, action);
        // Content with no constraints, such as forward-lock files in the tests, gets a single
        // unlimited line.
        if (cv == null || cv.size() == 0) {
            message.append('\n').append(context.getString(R.string.drm_unlimited));
        } else {
            if (cv.containsKey(DrmStore.ConstraintsColumns.REMAINING_REPEAT_COUNT)) {
                message.append('\n').append(context.getString(R.string.drm_remaining_count,
                        cv.getAsInteger(DrmStore.ConstraintsColumns.REMAINING_REPEAT_COUNT)));
            }
            // Each time is passed to toDateTimeString exactly as stored in the constraints; a line
            // appears only if its column is present, in the order count, start, end.
            if (cv.containsKey(DrmStore.ConstraintsColumns.LICENSE_START_TIME)) {
                message.append('\n').append(context.getString(R.string.drm_start_time,
                        manager.toDateTimeString(
                                cv.getAsLong(DrmStore.ConstraintsColumns.LICENSE_START_TIME))));
            }
            if (cv.containsKey(DrmStore.ConstraintsColumns.LICENSE_EXPIRY_TIME)) {
                message.append('\n').append(context.getString(R.string.drm_end_time,
                        manager.toDateTimeString(
                                cv.getAsLong(DrmStore.ConstraintsColumns.LICENSE_EXPIRY_TIME))));
            }
        }
        // The title is the last path segment. OK has no listener and only dismisses the dialog.
        new AlertDialog.Builder(context).setTitle(new File(path).getName())
                .setMessage(message.toString()).setPositiveButton(android.R.string.ok, null).show();
    }
}
