// Stand-in for org.geotools.factory.Hints (GeoTools, not served by Maven Central): the hints a
// caller hands to the FactoryFinder, a map from key to value. Only LENIENT_DATUM_SHIFT is known.
package org.geotools.factory;

import java.util.HashMap;

public class Hints extends HashMap<Hints.Key, Object> {

    /**
     * Lets a coordinate operation be built between datums whose shift is not known, taking the
     * shift as none.
     */
    public static final Key LENIENT_DATUM_SHIFT = new Key("LENIENT_DATUM_SHIFT");

    public Hints(Key key, Object value) {
        put(key, value);
    }

    public static final class Key {
        private final String name;

        private Key(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
