/*
 * Tests the log collector in two ways. One test builds a collector in this JVM and checks that the
 * disk usage line MachineStatisticsWriter writes for the first file system root agrees with that
 * line's own free and total columns. The other writes a config with a log dir report and a command
 * report into a temp home, and starts MCLogCollectorService there in a child JVM. It then waits
 * for the up file, calls the web service through an XFire proxy and unpacks the returned zip into
 * a map from entry name to text. Both tests find a port by opening a ServerSocket on port 0 and
 * closing it.
 */
package nl.ixvodex.fews.master.common.logcollector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nl.ixvodex.fews.master.common.requestcontext.Source;

import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts MCLogCollectorService as a command on a config in its home dir, calls its web service the
 * way the admin interface does and opens the zip it returns.
 */
class MCLogCollectorServiceJobTest {
    /**
     * The child JVM's class path is the one the surefire runner sets for the tests when present,
     * else this JVM's own, so the child can load the same classes as the test.
     */
    private static final String CLASS_PATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    /**
     * The java launcher of the JDK running the test, so the child runs on the same Java.
     */
    private static final String JAVA = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

    @TempDir
    Path dir;

    @Test
    void diskUsageIsTheUsedShareOfEachVolume() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; the socket is closed at once so the collector
        // can bind that port itself.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        MCLogFileCollectorImpl collector = new MCLogFileCollectorImpl(Source.newMCSource("MC01", "logcollector"), "localhost", port);
        try {
            String root = File.listRoots()[0].getPath();
            // Matching the root's path plus a space picks that volume's line only, not one whose
            // name merely starts with the root; orElseThrow fails the test when no such line
            // exists.
            String line = new MachineStatisticsWriter(collector).write().lines().filter(l -> l.startsWith(root + " ")).findFirst().orElseThrow();
            // Volume, Free space(kB), Total space(kB), Usage(%)
            String[] columns = line.trim().split(" +");
            double free = Double.parseDouble(columns[1]), total = Double.parseDouble(columns[2]);
            // Worked example: free 40 and total 200 give 100 * (200 - 40) / 200 = 80, and the
            // tolerance of 0.06 lets a printed value such as 80.04 pass as well.
            assertEquals(100 * (total - free) / total, Double.parseDouble(columns[3]), 0.06, line);
        } finally {
            // In finally, so the collector is stopped even when the line is missing or the
            // assertion fails.
            collector.stopService();
        }
    }

    @Test
    void collectsLogFilesIntoAZip() throws Exception {
        Path home = Files.createDirectories(dir.resolve("home"));
        Path logs = Files.createDirectories(dir.resolve("logs"));
        Files.writeString(logs.resolve("fss.log"), "forecast run finished\n");
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The mcid is what getId must return; the dir report puts its files under the prefix
        // fsslogs/ in the zip, and the output of the command report ends up in SystemReport.log.
        Files.writeString(home.resolve("mc.conf"), "<fews-master-config mcid=\"MC01\">\n"
                + " <logcollectorservice host=\"localhost\" port=\"" + port + "\" sleeptime=\"1\">\n"
                + "  <report dir=\"" + logs + "\" prefix=\"fsslogs\"/>\n"
                + "  <report command=\"echo collected\"/>\n"
                + " </logcollectorservice>\n</fews-master-config>\n");

        // NFFS_HOME points the service at home, where it reads mc.conf and writes its up file; its
        // output goes to service.out.
        Process service = new ProcessBuilder(JAVA, "-cp", CLASS_PATH, "-DNFFS_HOME=" + home,
                MCLogCollectorService.class.getName(), "mc.conf")
                .redirectErrorStream(true).redirectOutput(dir.resolve("service.out").toFile()).start();
        try {
            Path upFile = home.resolve("LogCollectorService.info");
            // Polls up to 300 times at 100 ms, about 30 seconds; waiting for both lines, URL and
            // PID, keeps the test from reading a file still being written.
            for (int i = 0; i < 300 && !(Files.exists(upFile) && Files.readAllLines(upFile).size() == 2); i++) {
                Thread.sleep(100);
            }
            List<String> up = Files.readAllLines(upFile);
            assertEquals("http://127.0.0.1:" + port + "/MCLogFileCollector", up.get(0));
            // The PID of this very child shows that the file was written by this service.
            assertEquals("PID = " + service.pid(), up.get(1));

            Service description = new ObjectServiceFactory().create(MCLogFileCollector.class);
            // ObjectServiceFactory describes the operations of the interface, and the proxy sends
            // each call to the URL from the up file.
            MCLogFileCollector collector = (MCLogFileCollector) new XFireProxyFactory().create(description, up.get(0));
            assertEquals("MC01", collector.getId());

            Map<String, String> entries = new HashMap<>();
            try (InputStream in = collector.getZipFileDataSource().getInputStream();
                 ZipInputStream zip = new ZipInputStream(in)) {
                for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                    // readAllBytes on a ZipInputStream stops at the end of the current entry, so
                    // each value holds one entry's text.
                    entries.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
            assertEquals("forecast run finished\n", entries.get("fsslogs/fss.log"));
            assertTrue(entries.containsKey("mc.conf"), entries.keySet().toString());
            String report = entries.get("SystemReport.log");
            // The report holds the command and, on a line of its own, the text it printed.
            assertTrue(report.contains("echo collected") && report.contains("\ncollected"), report);
        } finally {
            // destroy asks for a normal end, so the service's shutdown hook runs; the test fails
            // if the process is still alive after 30 seconds.
            service.destroy();
            assertTrue(service.waitFor(30, TimeUnit.SECONDS));
        }
        // The shutdown hook removes the up file.
        assertFalse(Files.exists(home.resolve("LogCollectorService.info")));
    }
}
