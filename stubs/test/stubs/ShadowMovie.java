/*
 * Builds a Movie from the GIF signature and header size alone, without decoding any frames, so ten
 * bytes of header are enough here.
 */
package stubs;

import android.graphics.Movie;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the device's GIF decoder behind android.graphics.Movie: a Movie for GIF data,
 * sized from the GIF's logical screen descriptor; null for anything else.
 */
@Implements(Movie.class)
public class ShadowMovie {
    private int width;
    private int height;

    @Implementation
    protected static Movie decodeByteArray(byte[] data, int offset, int length) {
        if (length < 10) {
            return null;
        }
        String signature = new String(data, offset, 6, StandardCharsets.US_ASCII);
        if (!signature.equals("GIF87a") && !signature.equals("GIF89a")) {
            return null;
        }
        Movie movie = ReflectionHelpers.callConstructor(Movie.class,
                ClassParameter.from(long.class, 1L));
        ShadowMovie shadow = Shadow.extract(movie);
        shadow.width = (data[offset + 6] & 0xff) | (data[offset + 7] & 0xff) << 8;
        shadow.height = (data[offset + 8] & 0xff) | (data[offset + 9] & 0xff) << 8;
        return movie;
    }

    @Implementation
    protected int width() {
        return width;
    }

    @Implementation
    protected int height() {
        return height;
    }
}
