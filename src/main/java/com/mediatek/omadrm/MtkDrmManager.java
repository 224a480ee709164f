package com.mediatek.omadrm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.mediatek.dcfdecoder.DcfDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper around {@link DrmManagerClient} for OMA DRM content: rights checks,
 * decryption of thumbnails and consumption of rights.
 */

public class MtkDrmManager {
    public static final String                TAG               = "MtkDrmManager";
    /**
     * Returned when there is no client: by checkRightsStatus, and by getDrmScheme, which also
     * gives it when the method value is not 1, 2 or 4.
     */
    public final static int                   DRMFRAMEWORKS_NULL= -1 ;
    /**
     * Same value as Action.TRANSFER; both isAllowForward overloads pass it as the action whose
     * rights must be valid before forwarding is allowed.
     */
    public final static int                   TRANSFER          = 3;

    private static MtkDrmManager              mMtkDrmManager    = null ;
    /**
     * Static, so each init call replaces the client for every caller, including the static
     * checkRightsStatusValid, which dereferences it without a null check.
     */
    static private DrmManagerClient           mDrmManagerClient = null ;
    /**
     * Context from the latest init; convertUriToPath queries the media store through it and
     * showToast builds its messages with it.
     */
    private Context                           mContext;  
    
    /**
     * Prefix that getAction tests to choose DISPLAY; the audio and video prefixes below choose
     * PLAY.
     */
    public static final String                MIME_HAED_IMAGE   = "image/";
    public static final String                MIME_HEAD_VIDEO   = "video/";
    public static final String                MIME_HEAD_AUDIO   = "audio/";
    /**
     * Settings.System key holding a wallpaper path; clearDrmWallpaperFilepath sets it to an empty
     * string.
     */
    public static final String WALLPAPER_FILEPATH = "drm_wallpaper_filepath";

    /**
     * Scheme codes that getDrmScheme returns; they match the Scheme class values, not the raw
     * drm_method metadata numbers.
     */
    public static final int                   DRM_SCHEME_OMA1_FL = 1 ;
    public static final int                   DRM_SCHEME_OMA1_CD = 2 ;
    public static final int                   DRM_SCHEME_OMA1_SD = 3 ;
    
    /**
     * Grouped copies of the image, audio and video MIME prefixes.
     */
    public static class MimePrefix {
        public static final String IMAGE = "image/";
        public static final String AUDIO = "audio/";
        public static final String VIDEO = "video/";
    }
    
    /**
     * Codes produced by the raw header check in getSDRawDrmScheme; 0 means the header showed no
     * protection.
     */
    public static class Scheme {
        /** the file is not protected */
        public static final int DRM_SCHEME_NOT_PROTECTED = 0;

        /** the scheme is OMA 1.0 forward lock */
        public static final int DRM_SCHEME_OMA1_FL = 1;

        /** the scheme is OMA 1.0 combined delivery */
        public static final int DRM_SCHEME_OMA1_CD = 2;
        
        /**
         * Separate delivery; getSDRawDrmScheme reports it when the header carries a cid content id
         * and the text Rights-Issuer.
         */
        public static final int DRM_SCHEME_OMA1_SD = 3;
    }
    
    /**
     * Supported OMA DRM mime types
     */
    public static class MimeType {
        public static final String DRM_MIMETYPE_MESSAGE_STRING = "application/vnd.oma.drm.message";

        public static final String DRM_MIMETYPE_RIGHTS_XML_STRING = "application/vnd.oma.drm.rights+xml";

        public static final String DRM_MIMETYPE_RIGHTS_WBXML_STRING = "application/vnd.oma.drm.rights+wbxml";

        /**
         * Used as the MIME type of the request that consumeRights sends to the framework.
         */
        public static final String DRM_MIMETYPE_CONTENT_STRING = "application/vnd.oma.drm.content";

        /** DRM content format (DCF) */
        public static final String DRM_MIMETYPE_DCF_STRING = "application/vnd.oma.drm.dcf";
        
        public static final String DRM_MIMETYPE_DD_STRING = "application/vnd.oma.dd+xml";
    }
    
    /**
     * An action that can be requested for rights acquisition.
     */
        public static class Action {
            /**
             * DEFAULT is the fallback in consumeRights(String) and getConstraintFromFilePath when
             * no MIME type is known.
             */
            public static final int DEFAULT     = 0;
            public static final int PLAY         = 1;
            public static final int RINGTONE     = 2;
            public static final int TRANSFER     = 3;
            public static final int OUTPUT         = 4;
            public static final int PREVIEW     = 5;
            /** To execute an application. */
            public static final int EXECUTE     = 6;
            public static final int DISPLAY     = 7;
            /** a hard copy of the digital content. */
            public static final int PRINT         = 8;
            /** setting the content to wallpaper */
            public static final int WALLPAPER     = 9;

            /**
             * Check whether a given action is valid or not.
             */
            static boolean isValid(int action) {
                boolean isValid = false;

                // Accepts exactly the ten constants 0 through 9; consumeRights rejects any other
                // value before it contacts the framework.
                switch (action) {
                    case DEFAULT:
                    case PLAY:
                    case RINGTONE:
                    case TRANSFER:
                    case OUTPUT:
                    case PREVIEW:
                    case EXECUTE:
                    case DISPLAY:
                    case PRINT:
                    case WALLPAPER:
                        isValid = true;
                        break;
                    default:
                        isValid = false;
                        break;
                }

                return isValid;
            }
        }
        
    /**
     * Valid values for the rights status of a DRM content.
     */
        public static class RightsStatus {
            /**
             * Every check in this class treats only RIGHTS_VALID as success; the other four
             * statuses all count as having no rights.
             */
            public static final int RIGHTS_VALID         = 0;
            public static final int RIGHTS_INVALID         = 1;
            public static final int RIGHTS_EXPIRED         = 2;
            public static final int RIGHTS_NOT_ACQUIRED = 3;
            public static final int SECURE_TIMER_INVALID = 4;
        }

        /**
         * Private, so instances come only from getInstance.
         */
        private MtkDrmManager(Context context){
            init(context);
        }
        
        /**
         * Lazy singleton: the context of the first call is kept, and the argument of any later
         * call is ignored.
         */
        public static MtkDrmManager getInstance(Context context) {
            if (mMtkDrmManager == null) {
                mMtkDrmManager = new MtkDrmManager(context);
            }
            return mMtkDrmManager;
        }
        
        /**
         * Public, so a second call replaces both the shared client and the context for all users
         * of the singleton.
         */
        public void init(Context context){
            mDrmManagerClient = new DrmManagerClient(context);
            mContext = context;
        }

    /**
     * Written with the chosen path by drmSetAsWallpaper, but only after the crop path write
     * succeeds.
     */
    public static final String WALLPAPER_FILEPATH_RIGHTS_OVER = "drm_wallpaper_filepath_rights_over";
    /**
     * The first key drmSetAsWallpaper writes; its return value decides whether the rights-over key
     * is written too.
     */
    public static final String CROPIMAGE_FILEPATH = "drm_cropimage_filepath";
    public static final String ACTION_SET_WALLPAPER_CHECKER = "jrdcom.intent.action.SET_WALLPAPER_CHECKER";
    public static final String ACTION_SET_RINGTONE_CHECKER = "jrdcom.intent.action.SET_RINGTONE_CHECKER";
    public static final String ACTION_SET_VIDEO_RINGTONE_CHECKER = "jrdcom.intent.action.SET_VIDEO_RINGTONE_CHECKER";
    private static final int  ACTION_CHECK_DRM_RINGTONE_INFO = 1003;
    private static final int  ACTION_CHECK_DRM_WALLPAPER_INFO = 1004;

    /**
     * Is DRM enabled
     */
    public static boolean isDrmEnabled() {
        // Starts as true but becomes false if the property lookup throws any Exception or
        // NoSuchMethodError; nothing is rethrown.
        boolean flag = true;
        try {
            flag = isMTKDrmEnable();
        } catch (Exception e) {
            Log.e(TAG, "DRM fatal , no method 'isDrmEnabled' ");
            e.fillInStackTrace();
            flag = false;
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "DRM fatal NoSuchMethodError, no method 'isDrmEnabled' ");
            e.fillInStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Cached result of the system property; null until the first isMTKDrmEnable call, then fixed
     * for the life of the process.
     */
    private static Boolean mMTKDrmEnable = null;
    private String mFilePath;

    /**
     * Is DRM enabled
     */
    private static boolean isMTKDrmEnable() {

        // Reads the property once; Boolean.parseBoolean is true only for "true" in any case, so a
        // value such as "1" or "yes" turns DRM handling off, while an unset property keeps the
        // default "true".
        if (mMTKDrmEnable == null) {
            mMTKDrmEnable = Boolean.parseBoolean(SystemProperties.get("ro.drm.enable", "true"));
        }
        return mMTKDrmEnable;
    }

    /**
     * DRM decode buffer to bitmap
     */
    private static Bitmap decode(byte[] buffer, int targetSize) {
        // read metadata
        if (buffer == null) {
            // A null buffer yields null, which decodeSquareThumbnail and the thumbnail getters
            // pass on to their callers.
            Log.i(TAG, "DRM <decode> buffer == null, error args, return null");
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: it fills outWidth and outHeight without allocating pixels, and the
        // sample size is then computed from those values and targetSize.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);

        // compute subsample rate
        options.inSampleSize = BitmapUtils.computeSampleSizeLarger(options.outWidth,
                options.outHeight, targetSize);

        // read bitmap
        options.inJustDecodeBounds = false;
        // The second pass decodes the real pixels with the computed inSampleSize.
        BitmapUtils.setOptionsMutable(options);
        return BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
    }

    /**
     * Decode bitmap at the given dir with specified size targetSize and crop at middle
     */
    public static Bitmap decodeSquareThumbnail(byte[] buffer, int targetSize) {
        // Decodes with subsampling, then asks BitmapUtils.resizeAndCropCenter for a centered
        // square whose side is the shorter edge, so a 640x480 decode asks for 480.
        Bitmap bitmap = decode(buffer, targetSize);
        if (bitmap == null) {
            return null;
        }

        // get needed size
        int size = Math.min(bitmap.getWidth(),bitmap.getHeight());

        // resize and crop
        return BitmapUtils.resizeAndCropCenter(bitmap, size, true);
    }
    /**
     * Instance entry point for the static square decoder; a null buffer returns null at once.
     */
    public Bitmap getSquareThumbnailFromBuffer(byte[] buffer, int targetSize) {
        if (buffer == null) {
            return null;
        }

        return decodeSquareThumbnail(buffer,targetSize);
    }

    /**
     * Maps the original MIME type to DISPLAY for images or PLAY for everything else, then asks the
     * client; only RIGHTS_VALID gives true.
     */
    public boolean hasRightsToShow(Context context, String filePath) {
        // Returns "" when the type is unknown or there is no client, and getAction maps "" to
        // PLAY.
        String mimeType = getOriginalMimeType(filePath);
        int action = getAction(mimeType);
        int result = mDrmManagerClient.checkRightsStatus(filePath,action);
        if(result == RightsStatus.RIGHTS_VALID){
            return true;
        }
        return false;
    }

    public Bitmap getDrmThumbnail(String filePath, int size) {
        // The rights check comes first, so a file without valid rights is never decrypted here.
        boolean hasRights = this.hasRightsToShow(mContext, filePath);
        if (!hasRights) {
            Log.e(TAG, "DRM <getDrmThumbnail> no rights to show, return");
            return null;
        }
        byte[] buffer = null;
        if (filePath == null
                || !filePath.toLowerCase().endsWith(".dcf") && !filePath
                        .toLowerCase().endsWith(".mudp")) {
            buffer = null;
        }
        DcfDecoder dcfDecoder = new DcfDecoder();
        // Decrypts through DcfDecoder with the flag set to false, where getThumbnailConsume passes
        // true.
        buffer = dcfDecoder.forceDecryptFile(filePath, false);

        if (buffer == null) {
            Log.e(TAG, "DRM <getDrmThumbnail> buffer == null, return");
            return null;
        }
        Log.w(TAG, "DRM getDrmThumbnail ");
        // The decrypted bytes become a centered square thumbnail sized from size.
        return getSquareThumbnailFromBuffer(buffer,size);

    }

    /**
     * Only paths ending in .dcf or .mudp, in any case, reach the decoder; for example "A.DCF"
     * passes, while any other path, including null, returns null.
     */
    public  static byte[] forceDecryptFile(String filePath, boolean consume) {
        byte[] buffer = null;
        if (filePath != null
                && (filePath.toLowerCase().endsWith(".dcf") || filePath
                        .toLowerCase().endsWith(".mudp"))) {
            DcfDecoder dcfDecoder = new DcfDecoder();
            return dcfDecoder.forceDecryptFile(filePath, consume);
        }
        return null;

    }

    /**
     * Same flow as getDrmThumbnail, except the decoder gets true as its second argument.
     */
    public Bitmap getThumbnailConsume(String filePath, int size) {
        boolean hasRights = this.hasRightsToShow(mContext, filePath);
        if (!hasRights) {
            Log.e(TAG, "DRM <getThumbnailConsume> no rights to show, return");
            return null;
        }
        byte[] buffer = null;
        if (filePath == null
                || !filePath.toLowerCase().endsWith(".dcf") && !filePath
                        .toLowerCase().endsWith(".mudp")) {
            buffer = null;
        }
        DcfDecoder dcfDecoder = new DcfDecoder();
        buffer = dcfDecoder.forceDecryptFile(filePath, true);
        if (buffer == null) {
            Log.e(TAG, "DRM <getThumbnailConsume> buffer == null, return");
            return null;
        }
        Log.e(TAG, "DRM getThumbnailConsume ");
        return getSquareThumbnailFromBuffer(buffer,size);
    }

    /**
     * No rights check happens here, unlike the thumbnail getters; the file is decrypted with the
     * flag false.
     */
    public Movie getMovie(String filePath) {

        byte[] buffer = null;
        if (filePath == null
                || !filePath.toLowerCase().endsWith(".dcf") && !filePath
                        .toLowerCase().endsWith(".mudp")) {
            buffer = null;
        }
        DcfDecoder dcfDecoder = new DcfDecoder();
        buffer = dcfDecoder.forceDecryptFile(filePath, false);

        if (buffer == null) {
            Log.i(TAG, "DRM getMovie buffer == null, return null");
            return null;
        }
        Log.w(TAG, "DRM getMovie ");

        // Movie.decodeByteArray parses the decrypted bytes and returns null when they are not in a
        // format Movie can read.
        return Movie.decodeByteArray(buffer, 0, buffer.length);

    }

    /**
     * Reads the rights-issuer URL from the file's metadata; an http or https URL is opened with
     * ACTION_VIEW so new rights can be fetched, and otherwise the drmtoast text is shown.
     */
    public void activateContent(final Context context, final String filepath, final String drmtoast) {
        try {

            Log.w(TAG, "DRM activateContent ");

            ContentValues cv = mDrmManagerClient.getMetadata(filepath);
            String rightsIssuer = null;
            if (cv != null && cv.containsKey(RIGHTS_ISSUER)) {
                rightsIssuer = cv.getAsString(RIGHTS_ISSUER);
            }
            // startsWith("http") covers both http and https; a missing key or any other scheme
            // falls back to the toast.
            if (rightsIssuer == null || !rightsIssuer.startsWith("http")) {
                Toast.makeText(context, drmtoast, Toast.LENGTH_LONG).show();
                return;
            }
            Log.d(TAG, "DRM activateContents: start to refresh license");
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(rightsIssuer));
            context.startActivity(it);

        } catch (Exception e) {
            Log.e(TAG, "isRightValid exception:" + e);
        }
    }

    /**
     * A null from the framework becomes "", and no client also gives "", so callers never get null
     * from here.
     */
    public String getOriginalMimeType(String path) {
        if (mDrmManagerClient != null) {
            String mimeType = mDrmManagerClient.getOriginalMimeType(path);
            Log.w(TAG, "DRM  getOriginalMimeType mimeType = " + mimeType);
            if (mimeType == null) {
                Log.w(TAG, "DRM #getOriginalMimeType(),mDrmManagerClient.getOriginalMimeType(path) return null."
                        + "path:" + path);
                mimeType = "";
            }
            return mimeType;
        }
        return "";
    }

    /**
     * Get the corresponding action according to given MIME type
     */
    public static int getAction(String mime) {
        // mime must not be null; for example "image/png" gives DISPLAY, while "audio/mpeg",
        // "video/mp4" and "" all give PLAY.
        if (mime.startsWith(MIME_HAED_IMAGE)) {
            // image, use display
            return Action.DISPLAY;
        } else if (mime.startsWith(MIME_HEAD_AUDIO) || mime.startsWith(MIME_HEAD_VIDEO)) {
            // audio or video, use play
            return Action.PLAY;
        } else {
            return Action.PLAY;
        }
    }

    /**
     * Get the original MIME type of the given file
     */
    public String getFileMimeType(String absolutePath) {
        return getOriginalMimeType(absolutePath);
    }
    
    /**
     * Returns null without a client; otherwise the bitmap comes from OmaDrmUtils.overlapLockIcon
     * with the given icon id and path.
     */
    public Bitmap overlayDrmIconSkew(final Resources resources, final String path,
            final int actionId, int iconId) {
        Log.w(TAG, "DRM  overlayDrmIconSkew  ");
        if (mDrmManagerClient != null) {
            return OmaDrmUtils.overlapLockIcon(mDrmManagerClient, resources, iconId,
                    path);
        }
        return null;
    }
    
    /** Check the rights status of a DRM content */
    public int checkRightsStatus(Uri uri, int drm_content_action) {
        // DRMFRAMEWORKS_NULL (-1) means no client, outside the RightsStatus range of 0 to 4.
        if (mDrmManagerClient != null) {
            return mDrmManagerClient.checkRightsStatus(uri, drm_content_action);

        }

        return DRMFRAMEWORKS_NULL;
    }
    
    /** Check the rights status of a DRM content */
    public int checkRightsStatus(String path, int drm_content_action) {
        // Same as the Uri overload, but for a file path.
        if (mDrmManagerClient != null)
            return mDrmManagerClient.checkRightsStatus(path, drm_content_action);

        return DRMFRAMEWORKS_NULL;
    }

    /** add for check drm file */
    public boolean isRightValid(Uri uri) {
        // With no client this returns false instead of throwing.
        if (mDrmManagerClient == null) {
            return false;
        }
        // A null or Uri.EMPTY argument reaches the else branch and throws
        // IllegalArgumentException.
        if (uri != null && Uri.EMPTY != uri) {

            // Content that is not DRM counts as valid, so plain files always pass this check.
            if (!isDrm(uri)) {
                Log.w(TAG, "DRM isRightValid not a drm content file  return true");
                return true;
            }
            String mimeType = null;
            boolean rightValid = false;

            // Any exception during the lookup, including a null MIME type reaching getAction, is
            // logged and leaves rightValid false.
            try {
                mimeType = mDrmManagerClient.getOriginalMimeType(uri);
                Log.d(TAG, "DRM AFTER getOriginalMimeType mimeType: " + mimeType);
                int action = getAction(mimeType);
                int rightStatus = checkRightsStatus(uri, action);
                if (rightStatus == RightsStatus.RIGHTS_VALID) {
                    rightValid = true;
                }
                String msg = String.format(
                        "DRM file %s mime type = %s, action = %d, right status = ", uri.toString(),
                        mimeType, action);
                
                Log.d(TAG, msg + rightValid);

            } catch (Exception e) {
                Log.w(TAG, "isRightValid(URI) exception:" + e);
            }
            return rightValid;
        } else {
            throw new IllegalArgumentException("LZH Uri should be non null");
        }

    }
    
    /** add for check drm file */
    public boolean isRightValid(String filePath) {
        if (mDrmManagerClient == null) {
            return false;
        }
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        if (filePath.startsWith("content://")) {
            Uri uri = Uri.parse(filePath);
            filePath = convertUriToPath(uri);
        } else if (filePath.startsWith("file://")) {
            int index = "file://".length();
            filePath = filePath.substring(index);
        } 
        File file = new File(filePath);
        // A path that does not exist gives false before any header is read.
        if (file != null && !file.exists()) {
            Log.d(TAG, String.format("DRM LZH file %s not exist", filePath));
            return false;
        }

        // As in the Uri overload, a file that is not DRM counts as valid.
        if (!isDrm(filePath)) {
            Log.d(TAG, String.format("DRM LZH not a drm content file %s", filePath));
            return true;
        }
        String mimeType = getOriginalMimeType(filePath);
        boolean rightValid = false;

        int action = getAction(mimeType);
        int rightStatus = checkRightsStatus(filePath, action);
        if (rightStatus == RightsStatus.RIGHTS_VALID) {
            rightValid = true;
        }
        Log.w(TAG, "DRM  isRightValid3 rightValid = " + rightValid);
        return rightValid;
    }
    
    /** Check whether a Uri represents DRM protected content or not */
    public boolean isDrm(Uri uri) {
        // With no client, with DRM disabled, or for a null or empty Uri, the answer is false.
        if (mDrmManagerClient != null) {
            String filePath = null;
            try {
                if (!isDrmEnabled() || uri == null || Uri.EMPTY == uri) {
                    return false;
                }
                // convertUriToPath throws IllegalArgumentException for unsupported schemes or Uris
                // missing from the media store; that is caught and leaves filePath null, so the
                // result is false.
                filePath = convertUriToPath(uri);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "Given Uri scheme is not supported");
            }

            if (!isDrmEnabled() || filePath == null || TextUtils.isEmpty(filePath)) {
                return false;
            }

            // The header check happens in the static isDrm(String); an http Uri becomes its full
            // string there and is then rejected as streaming.
            return isDrm(filePath);
        }
        return false;
    }
    /**
     * Always throws; callers are directed to overlayDrmIconSkew.
     */
    public Bitmap getDrmVideoThumbnail(Bitmap bitmap, String path, int cropKind) {
        throw new IllegalArgumentException("it's invalid method,pls use methid ---> overlayDrmIconSkew");
     }

    /**
     * Always throws, with the same redirect to overlayDrmIconSkew.
     */
    public Bitmap getDrmRealThumbnail(String path, BitmapFactory.Options options, int transparent) {
        throw new IllegalArgumentException("it's invalid method,pls use methid ---> overlayDrmIconSkew");
    }
    
    /** Check whether a file represents SD protected content or not */
    public boolean isSdType(String path) {
        // True only when getDrmScheme returns 3, which comes from a metadata drm_method of 4.
        if (getDrmScheme(path) == DRM_SCHEME_OMA1_SD) {
            return true;
        }

        return false;
    }
    
    /** Check whether a file represents CD protected content or not */
    public boolean isCDType(String path) {
        // True only when getDrmScheme returns 2, which comes from a metadata drm_method of 2.
        if (getDrmScheme(path) == DRM_SCHEME_OMA1_CD) {
            return true;
        }

        return false;
    }
    /** Get the Scheme of a content such as CD or SD */
    public int getDrmScheme(String path) {
        // With no client, or a method of 0, 3 or anything else unmapped, the -1 default is
        // returned; for example method 4 becomes scheme 3.
        int result = DRMFRAMEWORKS_NULL;
        if (mDrmManagerClient != null) {
            // drm_method values: 1 forward lock, 2 combined delivery, 4 separate delivery
            int mthd = getMethod(path);
            if (mthd == 1) {
                result = DRM_SCHEME_OMA1_FL;
            } else if (mthd == 2) {
                result = DRM_SCHEME_OMA1_CD;
            } else if (mthd == 4) {
                result = DRM_SCHEME_OMA1_SD;
            }
        }
        return result;
    }
    /** Get the metadata associated with DRM content */
    public ContentValues getMetadata(String path) {
        return mDrmManagerClient.getMetadata(path);
    }
    /** Retrieve ContentValues with list of constraints of DRM content given */
    public ContentValues getConstraints(Uri uri, int action) {
        return mDrmManagerClient.getConstraints(uri, action);
    }
    /** Retrieve ContentValues with list of constraints of DRM content given */
    public ContentValues getConstraints(String path, int action) {
        return mDrmManagerClient.getConstraints(path, action);
    }
    /** Check whether forwarding is allowed for the given DRM content */
    public boolean isAllowForward(String path) {
        // False both without a client and when TRANSFER rights are not valid.
        if (mDrmManagerClient != null) {
            int rightStatus = mDrmManagerClient.checkRightsStatus(path, TRANSFER);
            if (rightStatus == RightsStatus.RIGHTS_VALID) {
                return true;
            }

            return false;
        }
        return false;
    }
    /** Get the type of DRM protection applied for a DRM file */
    public int getMethod(Uri uri) {
        // Resolves the Uri to a path first; a null or empty Uri throws IllegalArgumentException.
        if (uri != null && Uri.EMPTY != uri) {
            return getMethod(convertUriToPath(uri));
        } else {
            throw new IllegalArgumentException("Given uri is not valid");
        }
    }
    /** Get the type of DRM protection applied for a DRM file */
    public int getMethod(String path) {
        // Metadata without drm_method, or with a value getAsInteger cannot convert, yields 0; a
        // null or empty path throws IllegalArgumentException.
        int METHOD_NONE = 0;
        if (path != null && !path.equals("")) {
            ContentValues result = getMetadata(path);
            if (result != null && result.containsKey(DRM_METHOD)) {
                Integer m = result.getAsInteger(DRM_METHOD);
                if (m != null) {
                    return m;
                }
            }

            return METHOD_NONE;
        } else {
            throw new IllegalArgumentException("Given path should be non null");
        }
    }
    /** Consume the rights of the consumable action like PLAY and EXECUTE. */
    public int consumeRights(Uri uri, int action) {
        // Needs both the singleton and the client, else returns ERROR_UNKNOWN; an unresolvable
        // content Uri throws from convertUriToPath.
        if ((mMtkDrmManager != null) && (mDrmManagerClient != null)) {
            return consumeRights(convertUriToPath(uri), action);
        }
        return ERROR_UNKNOWN;
    }
    /** Show the UI with rights details of the content of the given Uri. */
    public static void showConsumeDialog(Context context, DrmManagerClient client, Uri uri,
            DialogInterface.OnClickListener listener) {
            // The caller supplies the client to use, not the one stored in this class.
            OmaDrmUtils.showConsumerDialog(context, client, uri, listener);
    }
    /** Shows the UI with details of the rights of the content like media cap, count, etc of the given uri. */
    public static void showProtectionInfoDialog(Context context, DrmManagerClient client, Uri uri) {
            // Delegates to OmaDrmUtils with the caller's client.
            OmaDrmUtils.showProtectionInfoDialog(context, client, uri);
    }
    /** Shows the UI with details of the rights of the content like media cap, count, etc of the given path. */
    public static void showProtectionInfoDialog(Context context, DrmManagerClient client,
            String uri) {
            // String overload of the same delegation.
            OmaDrmUtils.showProtectionInfoDialog(context, client, uri);
    }
    

    /**
     * Return codes of consumeRights: 0 on success, -2000 for every failure.
     */
    public static final int ERROR_NONE                 = 0;
    public static final int                ERROR_UNKNOWN             = -2000 ;
    private String mUri;

    HandlerThread mEventThread;
    
    /** Metadata key: Rights-Issuer URL */
    public final static String RIGHTS_ISSUER = "drm_rights_issuer";

    public final static String TCT_IS_DRM = "is_drm";

    /** Metadata key: DRM content vendor */
    public final static String CONTENT_VENDOR = "drm_content_vendor";

    /** Metadata key: DRM method */
    public final static String DRM_METHOD = "drm_method";

    /** Metadata key: offset of the encrypted DRM content */
    public final static String DRM_OFFSET       = "drm_offset";

    public final static String DRM_DATA_LEN     = "drm_dataLen";

    /** Metadata key: Content-URI of an object within a DRM message */
    public final static String DRM_CONTENT_URI  = "drm_content_uri";

    public final static String DRM_CONTENT_DESCRIPTION   = "drm_content_description";
    public final static String DRM_CONTENT_NAME    = "drm_content_name";
    public final static String DRM_ICON_URI        = "drm_icon_uri";

    private long drmConstraintsTime = -1 ;
    private long drmTrustSecureTime = -1 ;

    String convertUriToPath(Uri uri) {
        String path = null;
        if (null != uri) {
            String scheme = uri.getScheme();
            if (null == scheme || scheme.equals("") || scheme.equals(ContentResolver.SCHEME_FILE)) {
                path = uri.getPath();
            } else if (scheme.equals("http")) {
                path = uri.toString();
            } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                String[] projection = new String[] { MediaStore.Images.ImageColumns.DATA };
                Cursor cursor = null;
                try {
                    cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
                    // A null cursor, no rows, or a failed move to the first row throws
                    // IllegalArgumentException.
                    if (null == cursor || 0 == cursor.getCount() || !cursor.moveToFirst()) {
                        throw new IllegalArgumentException(
                                "Given Uri could not be found in media store");
                    }
                    int pathIndex = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                    path = cursor.getString(pathIndex);
                } catch (SQLiteException e) {
                    // SQLite errors are turned into IllegalArgumentException, so callers catch a
                    // single exception type.
                    throw new IllegalArgumentException(
                            "Given Uri is not formatted in a way so that it can be found in media store.");
                } finally {
                    // The cursor is closed on every path, including the ones that throw.
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            } else {
                throw new IllegalArgumentException("Given Uri scheme is not supported");
            }
        }
        return path;
    }
 
    /**
     * Multiplies seconds by 1000 because Date takes milliseconds, so 60 becomes one minute after
     * the epoch, formatted with the default locale pattern.
     */
    String toDateTimeString(Long sec) {
        Date date = new Date(sec *1000);
        SimpleDateFormat sdf =new SimpleDateFormat();
        return sdf.format(date);
    }
    
    /**
     * buffer[1] and buffer[2] are read as unsigned lengths; when both are positive, the three
     * bytes at ctype_length+3 onward must read "cid" and the whole buffer text must contain
     * Rights-Issuer for separate delivery to be reported.
     */
    private static int getSDRawDrmScheme(byte[] buffer, int sd_start_byte, int max_index) {
        int result = Scheme.DRM_SCHEME_NOT_PROTECTED;
        // check if rights issuer exists in the header bytes of the file
        String buffer_str = new String(buffer);
        int cid_start = 0;
        // The & 0xff masks turn signed bytes into 0 to 255, so a byte of 0x90 counts as 144, not
        // -112.
        byte ctype_byte = buffer[1];
        byte cid_byte = buffer[2];
        int cid_length = cid_byte & 0xff;
        int ctype_length = ctype_byte & 0xff;
        Log.i(TAG, "cid_length  " + cid_length);

        if ((cid_length > 0) && (ctype_length > 0)) {
            // For example, a ctype length of 9 gives cid_start 11, so bytes 12, 13 and 14 are
            // compared with "cid".
            cid_start = ctype_length + 2;
        }
        // cid_start+3 must be below the number of bytes read, so the compared bytes come from the
        // file and not from the zero-filled tail of the array.
        if ((cid_start != 0) && (cid_start + 3) < max_index) {
            byte[] cid_byte_array = new byte[3];
            cid_byte_array[0] = buffer[cid_start + 1];
            cid_byte_array[1] = buffer[cid_start + 2];
            cid_byte_array[2] = buffer[cid_start + 3];
            String cid_str = new String(cid_byte_array);
            Log.i(TAG, "cid_Str: " + cid_str);
            if (cid_str.equals("cid")) {
                // The Rights-Issuer search runs over the whole decoded array, not only the header
                // fields.
                if (buffer_str.indexOf("Rights-Issuer") != -1) {
                    result = Scheme.DRM_SCHEME_OMA1_SD;
                }
            }
        }

        return result;
    }
    
    /**
     * Only logs; finalize calls it.
     */
    public void release() {
        Log.d(TAG, "release event threads.");
    }
  
    /**
     * release runs first, and super.finalize runs in the finally block even if release throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            Log.d(TAG, "finalize DrmManagerClient instance.");
            release ();
        } finally {
            super.finalize();
        }
    }
    
    public void consumeRights(String filePath) {
        Log.i(TAG, "DrmManagerClietn.consumeRights method invoked.");
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (filePath.startsWith("content://")) {
            Uri uri = Uri.parse(filePath);
            filePath = convertUriToPath(uri);
        } else if (filePath.startsWith("file://")) {
            int start_index = "file://".length();
            filePath = filePath.substring(start_index);
        } 
        // DEFAULT stays in place only when the resolved path is empty, and the int overload then
        // rejects that path.
        int action = Action.DEFAULT;
        if (!TextUtils.isEmpty(filePath)) {
            action = getAction(getOriginalMimeType(filePath));
            Log.i(TAG, "filepath :" + filePath + "action :" + action);
        }
        consumeRights(filePath, action);
    }
    
    /**
     * Consumes the rights of the given action for the specified DRM content.
     *
     * @param path Path of DRM content whose rights is to be consumed/used for performing operations
     * @param action The operation that is to performed on the DRM content
     *
     * @return
     * <code>ERROR_NONE</code> for success
     * <code>ERROR_UNKNOWN</code> for failure
     */
    public int consumeRights(String path, int action) {
        Log.v(TAG, "consumeRights : " + path + " with action " + action);
        if (null == path || path.equals("")) {
            Log.e(TAG, "consumeRights : Given path is not valid");
            return ERROR_UNKNOWN;
        }

        if (!Action.isValid(action)) {
            Log.e(TAG, "consumeRights : Given action is not valid");
            return ERROR_UNKNOWN;
        }
        int status = ERROR_UNKNOWN;

        // The request carries the action name, the path and the action number as strings; whether
        // consumption happened depends only on the reply data.
        DrmInfoRequest drmInfoRequest = new DrmInfoRequest(2021,
                MimeType.DRM_MIMETYPE_CONTENT_STRING);
        drmInfoRequest.put("action", "markAsConsumeInAppClient");
        drmInfoRequest.put("data", path);
        drmInfoRequest.put("data_1_extra", String.valueOf(action));
        DrmInfo drmInfo = mDrmManagerClient.acquireDrmInfo(drmInfoRequest);
        byte[] buff = null == drmInfo ? null : drmInfo.getData();
        String result = "";
        // A missing reply or reply data leaves result empty, so the method returns ERROR_UNKNOWN.
        if (buff != null) {
            try {
                // The reply bytes are read as US-ASCII text.
                result = new String(buff, "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Unsupported encoding type of the returned DrmInfo data");
                result = "";
            }
        }
        Log.v(TAG, "consumeRights : >" + result);
        // Needs an exact match, so "Success" or "success " with a trailing space leaves status at
        // ERROR_UNKNOWN.
        if (result.equals("success")) {
            status = ERROR_NONE;
        }

        return status;
    }
    
    /**
     * Check whether the file at the given path represents DRM protected content.
     * Streaming urls are never treated as DRM content.
     */
    public static boolean isDrm(String path) {
        // With DRM disabled this is false for any path, without touching the file.
        boolean result = false;
        if (isMTKDrmEnable()) {
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            // http, https and rtsp prefixes, or a .sdp suffix, return false before any file
            // access.
            if (path.startsWith("http://") || path.startsWith("https://")
                    || path.startsWith("rtsp://") || path.endsWith(".sdp")) {
                Log.w(TAG, "streaming url " + path + " can not be handled by drm");
                return false;
            } else if (path.startsWith("content://")) {
                Uri uri = Uri.parse(path);
                try {
                    // Without a singleton, or when the Uri is not in the media store, path becomes
                    // null and the result stays false.
                    path = null == mMtkDrmManager ? null : mMtkDrmManager.convertUriToPath(uri);
                } catch (IllegalArgumentException e) {
                    Log.d(TAG, "Given Uri could not be found in media store");
                    path = null;
                }
            } else if (path.startsWith("file://")) {
                int start_index = "file://".length();
                path = path.substring(start_index);
            }

            FileInputStream fis = null;
            try {
                if (path != null) {
                    // One read of at most 1000 bytes; a short read or an empty file gives a
                    // smaller count, and an empty file gives -1.
                    fis = new FileInputStream(path);
                    byte[] buffer = new byte[1000]; // Enough size to held the
                                                    // info we need
                    int count = fis.read(buffer);
                    // For an empty file, count is -1, so the raw header check cannot pass and no
                    // marker appears in the zero-filled array; the result is false.
                    result = isDrm(buffer, 0, count);
                }
            } catch (IOException ie) {
                // A missing or unreadable file is logged and gives false.
                Log.e(TAG, "fail to create input stream for file: " + path);
            } finally {
                if (fis != null) {
                     try {
                         fis.close();
                     } catch (IOException e) {
                         e.printStackTrace();
                     } 
                 }  
            }
          
            Log.i(TAG, "file " + path + ", drm status = " + result);
        }
        return result;
    }
    
    /**
     * Quick check whether a file represents DRM protected content Please note that the return value
     * only indicates the detected header type
     */
    public static boolean isDrm(byte[] buffer, int offset, int count)
            throws NullPointerException, ArrayIndexOutOfBoundsException {
        boolean result = false;
        // Only the first 100 bytes are scanned for the two marker strings, so the array must hold
        // at least 100 bytes or the String constructor throws.
        String buffer_str = new String(buffer, 0, 100); // Enough size to held
                                                        // the info we
                                                        // need,(if it is drm
                                                        // file)
        if (buffer_str != null && (buffer_str.contains("MTK_FL_cid") || buffer_str.contains("MTK_CD_cid"))) {
            result = true;
        } else {
            // count, the number of bytes that read() gave, bounds the header check.
            int drm_mtktype = getSDRawDrmScheme(buffer, offset, count);
            // Any scheme other than not-protected counts as DRM, though getSDRawDrmScheme returns
            // only separate delivery or not-protected.
            if (drm_mtktype != Scheme.DRM_SCHEME_NOT_PROTECTED) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Check whether forwarding is allowed for this content
     * @param uri  of the Content to be checked for forward
     * @return true if forwarding is allowed otherwise false  
     */
    public boolean isAllowForward(Uri uri){
        // A null or empty Uri gives false here, whereas isRightValid(Uri) throws for the same
        // input.
        if(uri == null || Uri.EMPTY == uri){
            Log.v(TAG, "uri is null or empty");
            return false;            
        }       
            // As with the rights checks, content that is not DRM may always be forwarded.
            if(!isDrm(uri)){
                Log.d(TAG, String.format("not a drm content file %s",uri.toString()));
                return true;
            }
            boolean allowForward = false;          
                int rightStatus = this.checkRightsStatus(uri, TRANSFER);
                if(rightStatus == RightsStatus.RIGHTS_VALID){
                    allowForward = true;                    
                }

            if(allowForward){
                Log.i(TAG, "uri: " + uri.toString() + " is allowed for forwarding ");
            }else{
                Log.i(TAG, "uri: " + uri.toString() + " is not allowed for forwarding ");
            }
            return allowForward;
        
    }
    
    public void showToast(int resourceId,String path){
        Log.i(TAG, "show toast " + path);

    	try {
	        // The resource string is used as a format with the file name as its argument, so
	        // "/sdcard/a.dcf" inserts "a.dcf"; a missing resource or a null path is caught and
	        // printed.
	        String message = mContext.getString(resourceId);
	        Toast.makeText(mContext, String.format(message, new File(path).getName()) , Toast.LENGTH_LONG).show();  

    	} catch (Exception e) {
            e.printStackTrace();
        }	       
    }
    
    /**
     * Quick check whether a file represents DRM SD protected content. Please note that the return
     * value only indicates the detected header type
     */
    public static boolean isDrmSD(String path) {
        // Opens the path directly, with no DRM-enabled check and no Uri prefix handling; true only
        // when the raw header check reports separate delivery, and a missing file gives false.
        boolean result = false;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            int sd_start_byte = 12;
            byte[] buffer = new byte[1000]; // Enough size to held the info we
                                            // need
            int count = fis.read(buffer);
            int drm_mtktype = getSDRawDrmScheme(buffer, sd_start_byte, count);
            if (drm_mtktype == DRM_SCHEME_OMA1_SD) {
                result = true;
            }
        } catch (IOException ie) {
            Log.e(TAG, "fail to create input stream for file: " + path);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } 
            }  
        }
        return result;
    }
    
    /**
     * Get the license expiry time constraint of the given file.
     */
    public long getTimeConstraint(String filepath) {
        ContentValues cv = getConstraintFromFilePath(filepath);
        // Stays "0" when there are no constraints or no expiry time. The value is returned in
        // whatever units the framework reports.
        String timeConstraintStr = "0";
        if (cv != null && cv.containsKey(DrmStore.ConstraintsColumns.LICENSE_EXPIRY_TIME)) {
            timeConstraintStr = cv.getAsString(DrmStore.ConstraintsColumns.LICENSE_EXPIRY_TIME);
            Log.i(TAG, "getTimeConstraint getTimeInSecondes:= " + timeConstraintStr);
        }
        Log.i(TAG, "  timeConstraintStr " + timeConstraintStr);

        // Long.valueOf throws NumberFormatException, which is not caught here, when the stored
        // expiry is not numeric.
        return Long.valueOf(timeConstraintStr);
    }
    
    
    /**
     * Find a file has constraint for limit count
     *
     */
    public boolean hasCountConstraint(String filePath) {
        ContentValues cv = getConstraintFromFilePath(filePath);
        if (cv != null) {
            // True only when the remaining repeat count exists and is positive; for example 3
            // gives true, and 0 or a missing key gives false.
            if (cv.containsKey(DrmStore.ConstraintsColumns.REMAINING_REPEAT_COUNT)
                    && cv.getAsInteger(DrmStore.ConstraintsColumns.REMAINING_REPEAT_COUNT) > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * To get the constraint
     *
     */
    public ContentValues getConstraintFromFilePath(String filePath) {
        String original_mimetype = null;
        int action = Action.DEFAULT;
        try {
            // An IllegalArgumentException from the client is logged, and the type is then guessed
            // from the extension below.
            original_mimetype = mDrmManagerClient.getOriginalMimeType(filePath);
        } catch (IllegalArgumentException iae) {
            Log.i(TAG, "fail to get mimetype");
        }

        if (original_mimetype == null) {
            // The fallback takes the text after the last dot, so "a.mp3" maps through MimeTypeMap
            // to "audio/mpeg" and PLAY; a path with no dot uses the whole path as the extension,
            // and no mapping leaves the action DEFAULT.
            int index = filePath.lastIndexOf(".");
            String extension = filePath.substring(index + 1);
            original_mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        if (original_mimetype != null) {
            action = getAction(original_mimetype);
        }

        return mDrmManagerClient.getConstraints(filePath, action);
    }


    /**
     * Judge the file has drm time constraint or not.
     * @param filePath the file.
     * @return has drm time constraint or not. true: has drm time constraint.
     */
    public boolean hasTimeConstraint(String filePath) {
        // True when the license start time or the expiry time is positive; a missing map, a
        // non-numeric value or any other exception gives false.
        try {
            ContentValues cv = getConstraintFromFilePath(filePath);
            if (cv != null && cv.containsKey(DrmStore.ConstraintsColumns.LICENSE_START_TIME)
                    && Long.valueOf(cv
                            .getAsString(DrmStore.ConstraintsColumns.LICENSE_START_TIME)) > 0) {
                return true;
            } else if (cv != null
                    && cv.containsKey(DrmStore.ConstraintsColumns.LICENSE_EXPIRY_TIME)
                    && Long.valueOf(cv
                            .getAsString(DrmStore.ConstraintsColumns.LICENSE_EXPIRY_TIME)) > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            Log.e(TAG, "DRM hasTimeConstraint Exception = " + ex);
        }
        return false;
    }

    /**
     * Valid CD/SD constraints
     */
    public boolean isValidCDSDType(String filePath) {
        boolean result = false;
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        // drm_method 2 is combined delivery, 4 is separate delivery
        if (2 == getMethod(filePath) || 4 == getMethod(filePath)) {
            result = true;
        }
        return result;
    }

    /**
     * Sets both keys to an empty string instead of removing them.
     */
    public void clearDrmWallpaperFilepath(Context context) {
        Settings.System
                .putString(context.getContentResolver(), WALLPAPER_FILEPATH, "");
        Settings.System.putString(context.getContentResolver(), CROPIMAGE_FILEPATH, "");
    }
    
    /**
     * @param context
     * @param filePath the path of the file.
     * @return true if the file was accepted as wallpaper, false if it has no display rights
     *         or a count constraint.
     */
    public boolean drmSetAsWallpaper(Context context, String filePath) {
        // Order matters: display rights are checked first, then count limits, then the paths are
        // written, and only then are rights consumed.
        Log.i(TAG, "enter drmSetWallpaper ");
        if (mDrmManagerClient.checkRightsStatus(filePath, Action.DISPLAY) != RightsStatus.RIGHTS_VALID) {
            String toastMsg = String.format(
                    "", filePath);
            Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
            return false;
        }
        
            // Count-limited files are refused before any setting is written or any right is
            // consumed.
            if (hasCountConstraint(filePath)) {
                String toastMsg = String.format("", filePath);
                Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
                return false;
            }
            // The rights-over key is written only when the crop-path write reports success.
            if (Settings.System.putString(context.getContentResolver(), CROPIMAGE_FILEPATH,
                    filePath)) {
                Settings.System.putString(context.getContentResolver(),
                        WALLPAPER_FILEPATH_RIGHTS_OVER, filePath);
                Log.i(TAG, "drmSetAsWallpaper  successful" + filePath);
            }else{
                Log.i(TAG, "drmSetAsWallpaper faile" + filePath);
            }
            // Rights are consumed, and true is returned, whether or not the settings writes
            // succeeded.
            consumeRights(filePath);
            return true;
    }

    /**
     * Maps a setting name to a RingtoneManager type; any other name, null or "" gives -1.
     */
    public int getRingtoneTypeFromName(String name) {
        int type = -1;
        if (name == null || name.equals("")) {
            return type;
        }
        if (name.equals("ringtone")) {
            type = RingtoneManager.TYPE_RINGTONE;
        } else if (name.equals("notification_sound")) {
            type = RingtoneManager.TYPE_NOTIFICATION;
        } else if (name.equals("alarm_alert")) {
            type = RingtoneManager.TYPE_ALARM;
        }
        return type;
    }

    public  void refreshMediaStore(Context context, String filePath){
        Log.w(TAG, "refreshMediaStore for filePath:" + filePath);
        // Asks the media scanner to scan this one file through a broadcast.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                           Uri.fromFile(new File(filePath))));
    }

    /**
     * Removes the key prefix from the active-profile setting to get the profile name, falling back
     * to "general" when it is null or empty, then reads a per-profile system property that names
     * the file.
     */
    public Uri getDefaultRingtoneUri(Context context, String value) {
        String activeProfileKey = Settings.System.getString(context.getContentResolver(),
                "mtk_audioprofile_active");
        String profileName = "general";

        // The null test comes after equals, but "".equals(null) is false, so a null key still
        // keeps "general".
        if (!("".equals(activeProfileKey)) && (activeProfileKey != null)) {
            profileName = activeProfileKey
                    .replace("mtk_audioprofile_", "");
        }

        Uri defaultringtoneuri = null;
        Log.i(TAG, "@getDefaultRingtoneUri | activeProfileKey = " + activeProfileKey
                + " | profileName = " + profileName);

        // "ringtone" and "video_call" share the voice ringtone property and the ringtones folder;
        // "notification_sound" uses its own; any other value, such as "alarm_alert", returns null.
        if ("ringtone".equals(value) || "video_call".equals(value)) {
            defaultringtoneuri = parsePath(
                    context,
                    SystemProperties.get("ro_voice_ringtone_uri_" + profileName),
                    "ringtones");
        }

        if ("notification_sound".equals(value)) {
            defaultringtoneuri = parsePath(
                    context,
                    SystemProperties.get("ro_notification_uri_" + profileName),
                    "notifications");
        }

        return defaultringtoneuri;
    }


    /**
    * Checks if given Uri is still existed in database. 
    *     This can be used for defense against the case that the file corresponding 
    *     to the given Uri is deleted accidentially.
    */
   public static boolean isUriExisted(Context context,Uri thisuri){
       // Only the query outcome counts: a failed query, a null cursor or no rows give false, and
       // any existing row gives true.
       String[] projection = new String[] { 
               MediaStore.Images.ImageColumns.DATA
       };
       Cursor cursor = null;
       boolean result = true;
       try {
               cursor = context.getContentResolver().query(
                             thisuri, projection , null, null, null);
               if (cursor == null || 0 == cursor.getCount() || !cursor.moveToFirst()){               
                         result = false;
               } 
       }catch (Exception ex) {
           ex.printStackTrace();
           result = false;
       } finally {
           if (cursor != null) {
               cursor.close();
           }
       }
         
       return result;       
   }
   
   /**
    * Converts a ringtone type bit mask to its setting name.
    */
   public static String getRingtoneStrType(int type) {
       // Bits are tested in a fixed order and the first match wins: with RingtoneManager's 1, 2
       // and 4, a mask of 6 gives "notification_sound"; bit 8 maps to "video_call"; no known bit
       // gives null.
       String myType = null;
       if ((type & RingtoneManager.TYPE_RINGTONE) != 0) {
           myType = "ringtone";
       } else if ((type & RingtoneManager.TYPE_NOTIFICATION) != 0) {
           myType = "notification_sound";
       } else if ((type & RingtoneManager.TYPE_ALARM) != 0) {
           myType = "alarm_alert";
       } else if ((type & 8) != 0) { // video call ringtone
           myType = "video_call";
       }

       return myType;
   }
   
   private int getIdentifier(Resources res, String name, String defType,
           String defPackage) {
       // 0 means the resource was not found; for bool, string and integer types the resolved value
       // is also logged.
       int i = res.getIdentifier(name, defType, defPackage);
       if (i == 0) {
           Log.d(TAG, name + ": id= 0");
       } else {
           if ("bool".equals(defType)) {
               Log.d(TAG, name + ": i =" + i + "  value ="
                       + res.getBoolean(i));
           } else if ("string".equals(defType)) {
               Log.d(TAG, name + ": i =" + i + "  value ="
                       + res.getString(i));
           } else if ("integer".equals(defType)) {
               Log.d(TAG, name + ": i =" + i + "  value ="
                       + res.getInteger(i));
           }
       }
       return i;
   }
   private Uri parsePath(Context context, String path, String type) {
       Log.i(TAG, "@parsePath | path = " + path + " | type = " + type);
       String fullPath =  "";

       // SystemProperties.get returns "" for an unset property, so an unset or "silent" name
       // becomes "silent" and is matched as a _data value like any other path.
       if ("".equals(path) || "silent".equalsIgnoreCase(path)) {
           fullPath = "silent";
       } else {
           fullPath = "/custpack/JRD_custres/audio/" + type + "/" + path;
       }
       Log.d(TAG, "fullPath = " + fullPath);
       // getUri runs twice, once for the log and once for the result, so both tables may be
       // queried twice.
       Log.d(TAG, "uri = " + getUri(context, fullPath));
       return getUri(context, fullPath);
   }

   private Uri getUri(Context context, String path) {
       // The internal table is searched first; a match there wins even when the external table
       // holds the same path.
       Cursor ic = getInternalRingtones(context, path);

       if (ic != null) {
           if (ic.getCount() > 0) {
               ic.moveToFirst();
               // The Uri is the table's content Uri, then "/", then the row's _ID, taken from the
               // first row in TITLE_KEY order.
               String uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI
                       + "/" + ic
                       .getString(ic.getColumnIndex(MediaStore.Audio.Media._ID));
               ic.close();
               return Uri.parse(uri);
           } else {
               ic.close();
           }
       }

       // The external table is searched only when the internal one has no row; with no match in
       // either, the result is null.
       Cursor mc = getMediaRingtones(context, path);
       if (mc != null) {
           if (mc.getCount() > 0) {
               mc.moveToFirst();
               String uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                       + "/" + mc
                       .getString(mc.getColumnIndex(MediaStore.Audio.Media._ID));
               mc.close();
               return Uri.parse(uri);
           } else {
               mc.close();
           }
       }

       return null;
   }

   private Cursor getInternalRingtones(Context context, String path) {
       // Matches rows whose _data equals the path exactly, sorted by TITLE_KEY.
       return context.getContentResolver().query(
               MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[] {
                       MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                       "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI
                               + "\"",
                       MediaStore.Audio.Media.TITLE_KEY }, 
                       "_data=?",
                       new String[] { path },
                       MediaStore.Audio.Media.TITLE_KEY);
   }

   private Cursor getMediaRingtones(Context context, String path) {
       // The external table is queried only when storage is mounted or mounted read-only;
       // otherwise null is returned and getUri finds nothing there.
       String status = Environment.getExternalStorageState();
       if (status.equals(Environment.MEDIA_MOUNTED)
               || status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
           return context.getContentResolver()
                   .query(
                           MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                           new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                                   MediaStore.Audio.Media.TITLE_KEY }, "_data=?",
                           new String[] { path },
                           MediaStore.Audio.Media.TITLE_KEY);
       } else {
           return null;
       }
   }
   
   
    /**
     * checkRightsStatus
     *
     * @param context
     * @param filePath
     * @param action
     * @return the file is drm file and already has rights.
     */
    public static boolean checkRightsStatusValid (Context context, String filePath, int action) {
        // Uses the static client, so getInstance or init must have run; an empty path is only
        // logged and is still passed to the client; the context argument is not read.
        boolean valid = false;
        if (filePath == null || filePath.equals("")) {
            Log.e(TAG, "<checkRightsStatus> got null filepath");
        }
        int resultcode = mDrmManagerClient.checkRightsStatus(filePath, action);
        if (resultcode == RightsStatus.RIGHTS_VALID) {
            valid = true;
        }
        return valid;
    }
   
    
}
