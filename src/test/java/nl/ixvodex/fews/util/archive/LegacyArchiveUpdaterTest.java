/*
 * Runs LegacyArchiveUpdater's main in a separate JVM, giving it a properties file whose keys carry
 * the index suffix ".1" for input directory, output directory and region id. The tests then open
 * the zip written to the output directory, or search the process output for the error text.
 * runMain requires exit code 0 in every case, so even the error cases are only reported in the
 * output and do not change the exit code.
 */
package nl.ixvodex.fews.util.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegacyArchiveUpdaterTest {
    /**
     * The child JVM is the same Java installation that runs the tests.
     */
    private static final String JAVA = System.getProperty("java.home") + "/bin/java";

    @TempDir
    Path dir;

    /**
     * Returns stdout and stderr of the child together, and fails the test with that text if the
     * exit code is not 0.
     */
    private String runMain(String... args) throws Exception {
        // Four fixed slots (java, -cp, class path, main class) come before the caller's arguments.
        String[] cmd = new String[4 + args.length];
        cmd[0] = JAVA;
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = LegacyArchiveUpdater.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        // Merging stderr into stdout lets a single read collect every message the child writes.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is read fully before waitFor, so the child cannot block on a full pipe while the
        // test waits for it.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    @Test
    void mainAddsAManifestWithTheRunsOfInfoTxt() throws Exception {
        Path in = Files.createDirectories(dir.resolve("in"));
        try (OutputStream os = Files.newOutputStream(in.resolve("a.zip")); ZipOutputStream zip = new ZipOutputStream(os)) {
            zip.putNextEntry(new ZipEntry("info.txt"));
            // The first line carries the id, the workflow and time0 that the manifest must take
            // over; the second line is the forecast count.
            zip.write(("id: MC00:1 workflow: Forecast_Rhine, time0: at Mon Jan 05 12:00:00 GMT 2009\n"
                    + "Archive contains 1 forecast\n").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("run.xml"));
            zip.write("x".getBytes(StandardCharsets.UTF_8));
        }
        Path props = dir.resolve("legacy.properties");
        // Only the index 1 is configured, so this is the single input, output and region triple
        // the updater handles.
        Files.writeString(props, "inputdir.1=" + in + "\noutputdir.1=" + dir.resolve("out") + "\nregionid.1=rhine\n");
        runMain(props.toString());
        File out = dir.resolve("out/a.zip").toFile();
        try (ZipFile zip = new ZipFile(out)) {
            ZipEntry manifest = zip.getEntry("ArchiveManifest.xml");
            String xml = new String(zip.getInputStream(manifest).readAllBytes(), StandardCharsets.UTF_8);
            // The time0 "Mon Jan 05 12:00:00 GMT 2009" is expected back as "2009-01-05T12:00:00",
            // the region id "rhine" as "RHINE", and the id "MC00:1" as "MC00.unknown".
            assertTrue(xml.contains("Forecast_Rhine") && xml.contains("2009-01-05T12:00:00") && xml.contains("RHINE")
                    && xml.contains("MC00.unknown"), xml);
            // Entries other than info.txt must be copied into the output archive unchanged in
            // name.
            assertTrue(zip.getEntry("run.xml") != null);
        }
    }

    @Test
    void aMissingInputDirectoryIsReported() throws Exception {
        Path props = dir.resolve("bad.properties");
        // No output directory is given, and the input directory is never created.
        Files.writeString(props, "inputdir.1=" + dir.resolve("missing") + "\nregionid.1=rhine\n");
        String out = runMain(props.toString());
        assertTrue(out.contains("is a non-existing directory"), out);
    }

    @Test
    void anArchiveWithAnUpperCaseExtensionIsProcessed() throws Exception {
        Path in = Files.createDirectories(dir.resolve("in"));
        try (OutputStream os = Files.newOutputStream(in.resolve("b.ZIP")); ZipOutputStream zip = new ZipOutputStream(os)) {
            zip.putNextEntry(new ZipEntry("info.txt"));
            // This info.txt has only the id line, with no forecast count line.
            zip.write("id: MC00:1 workflow: Forecast_Rhine, time0: at Mon Jan 05 12:00:00 GMT 2009\n".getBytes(StandardCharsets.UTF_8));
        }
        Path props = dir.resolve("legacy.properties");
        Files.writeString(props, "inputdir.1=" + in + "\noutputdir.1=" + dir.resolve("out") + "\nregionid.1=rhine\n");
        runMain(props.toString());
        // The output archive keeps the input's upper-case file name.
        try (ZipFile zip = new ZipFile(dir.resolve("out/b.ZIP").toFile())) {
            assertTrue(zip.getEntry("ArchiveManifest.xml") != null);
        }
    }

    @Test
    void aMissingPropertiesFileIsReported() throws Exception {
        // The properties file is never written, so the path names nothing.
        String out = runMain(dir.resolve("none.properties").toString());
        assertTrue(out.contains("should be an existing file"), out);
    }
}
