package stubs;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Calls the stand-ins' @Resetter between tests, as Robolectric's generated providers do; the
 * shadows themselves are named in robolectric.properties.
 */
public class StubShadows implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        ShadowDrmManagerClient.reset();
    }

    /**
     * Lists no packages or shadows, unlike Robolectric's generated providers, which list both.
     */
    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
