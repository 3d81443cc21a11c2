package nl.ixvodex.fews.system.data.config;

/**
 * This class maintain the locations of the schemas to use
 */
public final class FewsSchemaLocations {

    private static String url = "http://schemas.example/schemas/version1.0/";

    public static String getUrl() {
        return url;
    }

    /**
     * null is rejected. The value is trimmed, and a backslash is appended when it ends in neither
     * "/" nor "\". For example, " a/b " becomes "a/b\".
     */
    public static void setUrl(final String url) {
        if (url == null) {
            throw new IllegalArgumentException("url == null");
        }
        String s = url.trim();
        if (!s.endsWith("/") && !s.endsWith("\\")) {
            s += "\\";
        }
        FewsSchemaLocations.url = s;
    }

    private FewsSchemaLocations() {
    }

    /**
     * Gets the schema location for the specified buildin schema
     *
     * @param name name of the builtin schema.
     * @return string for schemaLocation of builtin schema
     */
    public static String get(final String name) {
        // Returns a namespace and location pair separated by a space, the form used in an
        // xsi:schemaLocation attribute.
        return "http://www.ixvodex.nl/fews " + url + name;
    }
}
