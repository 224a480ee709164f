package stubs;

import android.content.ContentValues;
import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;

import com.mediatek.dcfdecoder.DrmEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.FileDescriptor;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the device's DRM service: DrmManagerClient's native calls answered by the DRM
 * engine stand-in (com.mediatek.dcfdecoder.DrmEngine), whose rights store is emptied between tests.
 */
@Implements(DrmManagerClient.class)
public class ShadowDrmManagerClient {

    @Resetter
    public static void reset() {
        DrmEngine.reset();
    }

    @Implementation
    protected String _getOriginalMimeType(int uniqueId, String path, FileDescriptor fd) {
        DrmEngine.Dcf dcf = DrmEngine.read(path);
        return dcf == null || dcf.contentType.isEmpty() ? null : dcf.contentType;
    }

    @Implementation
    protected ContentValues _getMetadata(int uniqueId, String path) {
        return DrmEngine.metadata(path);
    }

    @Implementation
    protected int _checkRightsStatus(int uniqueId, String path, int action) {
        return DrmEngine.status(path, action);
    }

    @Implementation
    protected ContentValues _getConstraints(int uniqueId, String path, int action) {
        return DrmEngine.constraints(path, action);
    }

    /**
     * The consume request (type 2021, "markAsConsumeInAppClient") answers success or failure; like
     * a failing plugin, it gives no info for a file that is no DCF.
     */
    @Implementation
    protected DrmInfo _acquireDrmInfo(int uniqueId, DrmInfoRequest request) {
        if (request.getInfoType() != 2021
                || !"markAsConsumeInAppClient".equals(request.get("action"))
                || DrmEngine.read((String) request.get("data")) == null) {
            return null;
        }
        boolean used = DrmEngine.consume((String) request.get("data"),
                Integer.parseInt((String) request.get("data_1_extra")));
        return new DrmInfo(2021, (used ? "success" : "failure").getBytes(StandardCharsets.US_ASCII),
                request.getMimeType());
    }
}
