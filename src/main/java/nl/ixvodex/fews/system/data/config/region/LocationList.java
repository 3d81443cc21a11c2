/*
 * Describes a read-only set of locations that can be looked up by string id or by index, and
 * tested for membership.
 */
package nl.ixvodex.fews.system.data.config.region;

public interface LocationList {
    /**
     * Shared empty list: size is zero, both get methods return null for any argument, and both
     * membership tests return false.
     */
    LocationList NONE = new LocationList() {
        public Location get(String id) {
            return null;
        }

        public Location get(int index) {
            return null;
        }

        public int size() {
            return 0;
        }

        public boolean contains(Location location) {
            return false;
        }

        public boolean containsId(String id) {
            return false;
        }
    };

    Location get(String id);

    Location get(int index);

    int size();

    boolean contains(Location location);

    boolean containsId(String id);
}
