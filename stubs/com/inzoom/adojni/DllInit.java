// Stand-in for JADO (com.inzoom, the commercial Java-ADO bridge, not served by Maven Central).
package com.inzoom.adojni;

/**
 * Loads the native bridge library (izmjniado.dll). The stand-in loads it with System.load, which
 * only works on Windows with the vendor dll present.
 */
public final class DllInit {
    private DllInit() {
    }

    public static void runRoyaltyFree(String dllPath, long licenseCode) {
        try {
            System.load(dllPath);
        } catch (UnsatisfiedLinkError e) {
            throw new ComException("Can not load ADO bridge " + dllPath + ": " + e.getMessage());
        }
    }
}
