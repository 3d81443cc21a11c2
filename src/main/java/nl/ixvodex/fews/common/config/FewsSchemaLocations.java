package nl.ixvodex.fews.common.config;

import nl.ixvodex.util.Arguments;

/**
 * Holds the schema base location and builds xsi:schemaLocation values from it.
 */
public final class FewsSchemaLocations {
    private static String url = "https://fewsdocs.deltares.nl/schemas/version1.0/";

    public static void setUrl(String location) {
        Arguments.require.notNull(location);
        location = location.trim();
        // Guarantees a trailing separator, in the style the location already uses, so that get
        // can append a bare file name.
        if (!(location.endsWith("/") || location.endsWith("\\")))
            location += location.contains("\\") ? '\\' : '/';
        url = location;
    }

    private FewsSchemaLocations() {
    }

    public static String get(String filename) {
        // Returns the namespace URI and the location separated by one space, which is the pair
        // format schemaLocation expects.
        return "http://www.ixvodex.nl/fews " + url + filename;
    }

}
