// Stand-in for HEC-DSS (hec.hecmath of the US Army Corps of Engineers' heclib, a native library no
// registry serves): opening a DSS file is refused with an IOException.
package hec.hecmath;

import java.io.IOException;

public class DSS {
    private DSS() {
    }

    public static DSSFile open(String path) throws IOException {
        throw new IOException("HEC-DSS files can not be read: the native heclib is not available in this build (" + path + ")");
    }
}
