// Stand-in for GeoTools (not served by a registry): the library-wide defaults; no default hints are set.
package org.geotools.util.factory;

import org.geotools.factory.Hints;

public final class GeoTools {
    private GeoTools() {
    }

    /** Null: no default hints. */
    public static Hints getDefaultHints() {
        return null;
    }
}
