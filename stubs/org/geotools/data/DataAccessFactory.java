// Stand-in for GeoTools (not served by a registry): a factory of data stores and its connection parameters.
package org.geotools.data;

public interface DataAccessFactory {
    /** A connection parameter: its key in the parameter map and the class of its value. */
    final class Param {
        public final String key;
        public final Class<?> type;

        public Param(String key, Class<?> type) {
            this.key = key;
            this.type = type;
        }

        public String toString() {
            return key;
        }
    }
}
