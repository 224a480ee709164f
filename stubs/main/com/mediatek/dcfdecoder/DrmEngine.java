package com.mediatek.dcfdecoder;

import android.content.ContentValues;
import android.drm.DrmStore;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's OMA DRM v1 engine, which no registry serves. It reads DCF files and
 * keeps rights in memory: the store starts empty, and only a test's own call to grant adds
 * rights. Forward-lock content needs no rights but may not be forwarded.
 */
public final class DrmEngine {
    public static final int METHOD_FL = 1;
    public static final int METHOD_CD = 2;
    public static final int METHOD_SD = 4;

    /** One DCF file: content type, content URI, headers and its data, stored in clear. */
    public static final class Dcf {
        public String contentType;
        public String contentUri;
        public final Map<String, String> headers = new HashMap<>();
        public byte[] data;

        public int method() {
            return contentUri.contains("MTK_FL_cid") ? METHOD_FL
                    : contentUri.contains("MTK_CD_cid") ? METHOD_CD : METHOD_SD;
        }
    }

    private static final class Rights {
        Integer count;
        Integer maxCount;
        Long start;
        Long end;
    }

    private static final Map<String, Rights> RIGHTS = new HashMap<>();

    private DrmEngine() {
    }

    /** Grants rights for one content URI and action; each limit may be null. Times in seconds. */
    public static synchronized void grant(String contentUri, int action, Integer count, Long start,
            Long end) {
        Rights rights = new Rights();
        rights.count = count;
        rights.maxCount = count;
        rights.start = start;
        rights.end = end;
        RIGHTS.put(contentUri + "#" + action, rights);
    }

    public static synchronized void reset() {
        RIGHTS.clear();
    }

    /** The parsed file, or null when it can't be read or is no DCF. */
    public static Dcf read(String path) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            Dcf dcf = new Dcf();
            in.readUnsignedByte();
            int typeLength = in.readUnsignedByte();
            int uriLength = in.readUnsignedByte();
            dcf.contentType = readString(in, typeLength);
            dcf.contentUri = readString(in, uriLength);
            if (!dcf.contentUri.startsWith("cid:")) {
                return null;
            }
            int headersLength = readUintvar(in);
            int dataLength = readUintvar(in);
            for (String line : readString(in, headersLength).split("\r?\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    dcf.headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            dcf.data = new byte[dataLength];
            // The data bytes are copied exactly as the file holds them, with no decryption step;
            // in OMA DRM v1 the data of a DCF file is encrypted, so a real engine must decrypt it,
            // while this stub hands back whatever bytes the file contains.
            in.readFully(dcf.data);
            return dcf;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static String readString(DataInputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static int readUintvar(InputStream in) throws IOException {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("truncated uintvar");
            }
            value = (value << 7) | (b & 0x7f);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IOException("uintvar too long");
    }

    public static ContentValues metadata(String path) {
        Dcf dcf = read(path);
        if (dcf == null) {
            return null;
        }
        ContentValues cv = new ContentValues();
        cv.put("drm_method", dcf.method());
        if (dcf.headers.containsKey("Rights-Issuer")) {
            cv.put("drm_rights_issuer", dcf.headers.get("Rights-Issuer"));
        }
        return cv;
    }

    public static synchronized int status(String path, int action) {
        Dcf dcf = read(path);
        if (dcf == null) {
            return DrmStore.RightsStatus.RIGHTS_INVALID;
        }
        if (dcf.method() == METHOD_FL) {
            return action == DrmStore.Action.TRANSFER ? DrmStore.RightsStatus.RIGHTS_INVALID
                    : DrmStore.RightsStatus.RIGHTS_VALID;
        }
        Rights rights = RIGHTS.get(dcf.contentUri + "#" + action);
        long now = System.currentTimeMillis() / 1000;
        if (rights == null) {
            return DrmStore.RightsStatus.RIGHTS_NOT_ACQUIRED;
        } else if ((rights.count != null && rights.count <= 0)
                || (rights.end != null && now > rights.end)) {
            return DrmStore.RightsStatus.RIGHTS_EXPIRED;
        } else if (rights.start != null && now < rights.start) {
            return DrmStore.RightsStatus.RIGHTS_INVALID;
        }
        return DrmStore.RightsStatus.RIGHTS_VALID;
    }

    /** The limits of the content's rights for the action, or null when it has none. */
    public static synchronized ContentValues constraints(String path, int action) {
        Dcf dcf = read(path);
        Rights rights = dcf == null ? null : RIGHTS.get(dcf.contentUri + "#" + action);
        if (rights == null || dcf.method() == METHOD_FL) {
            return null;
        }
        ContentValues cv = new ContentValues();
        if (rights.count != null) {
            cv.put(DrmStore.ConstraintsColumns.MAX_REPEAT_COUNT, rights.maxCount);
            cv.put(DrmStore.ConstraintsColumns.REMAINING_REPEAT_COUNT, rights.count);
        }
        if (rights.start != null) {
            cv.put(DrmStore.ConstraintsColumns.LICENSE_START_TIME, rights.start);
        }
        if (rights.end != null) {
            cv.put(DrmStore.ConstraintsColumns.LICENSE_EXPIRY_TIME, rights.end);
        }
        return cv.size() == 0 ? null : cv;
    }

    /** Uses one count of valid rights; false when the rights are not valid. */
    public static synchronized boolean consume(String path, int action) {
        if (status(path, action) != DrmStore.RightsStatus.RIGHTS_VALID) {
            return false;
        }
        Dcf dcf = read(path);
        Rights rights = RIGHTS.get(dcf.contentUri + "#" + action);
        if (rights != null && rights.count != null) {
            rights.count--;
        }
        return true;
    }
}
