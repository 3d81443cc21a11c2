// Stand-in for HEC-DSS (hec.heclib.util): the native library's settings; without the library
// there is nothing to set.
package hec.heclib.util;

public class Heclib {
    private Heclib() {
    }

    /**
     * Sets a library parameter, e.g. zset("MLEVEL", "", 0) for the message level.
     */
    public static void zset(String parameter, String alpha, int number) {
    }
}
