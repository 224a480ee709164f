package com.mediatek.dcfdecoder;

import android.drm.DrmStore;

/**
 * Stand-in for the device framework's DCF decoder, which no registry serves. It reads the DCF
 * through the DRM engine stand-in; holding no keys, it returns the data as stored, in clear.
 */
public class DcfDecoder {

    /** The DCF's data, or null for a file that can't be read or parsed. */
    public byte[] forceDecryptFile(String path, boolean consume) {
        DrmEngine.Dcf dcf = DrmEngine.read(path);
        if (dcf == null) {
            return null;
        }
        if (consume) {
            DrmEngine.consume(path, dcf.contentType.startsWith("image/")
                    ? DrmStore.Action.DISPLAY : DrmStore.Action.PLAY);
        }
        return dcf.data;
    }
}
