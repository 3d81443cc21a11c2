package nl.ixvodex.lib.sipconnect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The native SSL SIP library (sslsip.dll) exists for Windows only; elsewhere the binding looks its
 * functions up in the C library, so the example stops at the first session.
 */
class SslSipClientAppTest {

    @Test
    void mainStopsAtTheMissingNativeSession() throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "-Dsslsip.host=localhost",
                SslSipClientApp.class.getName()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(1, p.waitFor(), out);
        assertTrue(out.contains("Error looking up function 'CreateSession'"), out);
    }
}
