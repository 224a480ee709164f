/*
 * Builds DCF test files byte by byte. A version byte comes first, then one-byte lengths of the
 * content type and content URI, then both strings, then the header and data lengths as uintvars,
 * then the headers and the data. The content URI chooses the delivery method the engine reports:
 * the FL and CD constants hold its forward-lock and combined markers, and any other "cid:" URI
 * counts as separate delivery.
 */
package com.mediatek.omadrm;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Writes the OMA DRM v1 DCF files that the tests read, their data stored in clear. */
final class DcfFiles {
    static final String FL_URI = "cid:MTK_FL_cid_1@test";
    static final String CD_URI = "cid:MTK_CD_cid_2@test";
    static final String SD_URI = "cid:sd_3@test";

    static File write(File dir, String name, String contentType, String contentUri,
            String headers, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] type = contentType.getBytes(StandardCharsets.UTF_8);
        byte[] uri = contentUri.getBytes(StandardCharsets.UTF_8);
        byte[] head = headers.getBytes(StandardCharsets.UTF_8);
        out.write(1);
        // Only the low byte of each length is written, so the type and the URI must each be at
        // most 255 bytes.
        out.write(type.length);
        out.write(uri.length);
        out.write(type);
        out.write(uri);
        // The header length comes before the data length, which is the order the reader takes them
        // in.
        uintvar(out, head.length);
        uintvar(out, data.length);
        out.write(head);
        out.write(data);
        File file = new File(dir, name);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        }
        return file;
    }

    private static void uintvar(ByteArrayOutputStream out, int value) {
        // Seven bits go in each byte, most significant group first, and every byte but the last
        // has 0x80 set. Leading zero groups are skipped. For example, 200 becomes 0x81 0x48, and
        // (1<<7)|72 reads back as 200.
        for (int shift = 28; shift > 0; shift -= 7) {
            if ((value >>> shift) != 0) {
                out.write(((value >>> shift) & 0x7f) | 0x80);
            }
        }
        out.write(value & 0x7f);
    }

    /** A PNG of the given size, blue. */
    static byte[] png(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
