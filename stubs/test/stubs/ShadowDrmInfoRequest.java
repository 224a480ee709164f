/*
 * Lets DrmInfoRequest be built with type 2021, which stock Android's check rejects.
 */
package stubs;

import android.drm.DrmInfoRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device framework's DrmInfoRequest, which also accepts its own request type
 * 2021 (consume rights) beside the stock types 1 to 4.
 */
@Implements(DrmInfoRequest.class)
public class ShadowDrmInfoRequest {

    @Implementation
    protected static boolean isValidType(int infoType) {
        return (infoType >= DrmInfoRequest.TYPE_REGISTRATION_INFO
                && infoType <= DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_PROGRESS_INFO)
                || infoType == 2021;
    }
}
