/*
 * Runs WtzExportAdapter and WtzImportAdapter end to end inside a temporary directory, with their
 * remote steps done on this machine. setUp copies the run file, the input series and the
 * conversion script, and creates the noos, transfer and remote folders that the argument lists
 * point at. Export writes NOOS text files, zips them into transfer, writes a shell script there
 * and runs it against the remote folder. Import runs its own script in the opposite direction and
 * turns the returned NOOS archive into PI XML. Success and failure are read from diag.xml next to
 * the run file and, for export, from the exit file passed as an argument.
 */
package nl.ixvodex.fews.adapter.wtz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The WTZ adapters run their ssh and scp steps as local shell commands here: an empty user makes
 * the ssh prefix empty, "install -m 755" stands in for scp and wtz_convert.sh for the WTZ
 * conversion script of the remote host.
 */
class WtzAdaptersTest {
    @TempDir
    Path dir;

    /**
     * NOOS folder: export writes its text files here, and import finds wtz.tgz here.
     */
    private File noosDir;
    /**
     * Stands in for the remote work directory; the conversion script leaves it empty when it
     * finishes.
     */
    private File remoteDir;
    /**
     * The conversion script is run through sh, so the file does not need to be executable.
     */
    private String script;

    @BeforeEach
    void setUp() throws Exception {
        for (String name : new String[]{"run.xml", "input.xml", "wtz_convert.sh"})
            Files.copy(getClass().getResourceAsStream("/adapters/wtz/" + name), dir.resolve(name));
        noosDir = Files.createDirectory(dir.resolve("noos")).toFile();
        Files.createDirectory(dir.resolve("transfer"));
        remoteDir = Files.createDirectory(dir.resolve("remote")).toFile();
        script = "sh " + dir.resolve("wtz_convert.sh");
    }

    @Test
    void exportWritesNoosFilesZipAndRemoteScript() throws Exception {
        // Export arguments, in order: run file, NOOS folder, ssh command, copy command, host,
        // user, conversion script, exit file, remote folder. With empty ssh, host and user, every
        // step runs locally.
        WtzExportAdapter.main(new String[]{dir.resolve("run.xml").toString(), noosDir.getPath(), "", "install -m 755",
                "", "", script, dir.resolve("exit.txt").toString(), remoteDir.getPath()});

        // The NOOS file name joins the location id and the parameter id.
        List<String> noos = Files.readAllLines(noosDir.toPath().resolve("HOEKVHLD_H.astro.txt"));
        assertTrue(noos.contains("# Location:HOEKVHLD"));
        // Eleven lines precede this data line, which carries a yyyyMMddHHmm timestamp and the
        // value from the input series.
        assertEquals("202001010100 0.75", noos.get(11));
        assertTrue(dir.resolve("transfer/wtz_export.zip").toFile().length() > 0);
        String remoteScript = Files.readString(dir.resolve("transfer/wtz_export.sh"));
        // The expected call converts NOOS to WTZ for the series. It carries the location, the
        // parameter, further quoted fields from the run, the start and end in yyyyMMddHHmm, GMT
        // and the input folder.
        assertTrue(remoteScript.contains(script + " NOOS  'HOEKVHLD' 'H.astro' 'astro' 'forecast' 202001010000 202001010200 GMT  WTZ 'inputdir=>.'"), remoteScript);
        // the script removes the remote work directory when it is done
        assertEquals(0, remoteDir.list().length);
        assertTrue(Files.readString(dir.resolve("diag.xml")).contains("WtzExportAdapter run has finished successfully."));
    }

    @Test
    void importRunsScriptRemotelyAndWritesNoosResultsAsPi() throws Exception {
        File xmlDir = Files.createDirectory(dir.resolve("xml")).toFile();
        // Import takes the PI output folder third and has no exit file, so its later arguments
        // shift by one compared with export.
        WtzImportAdapter.main(new String[]{dir.resolve("run.xml").toString(), noosDir.getPath(), xmlDir.getPath(), "",
                "install -m 755", "", "", script, remoteDir.getPath()});

        String remoteScript = Files.readString(dir.resolve("transfer/wtz_import.sh"));
        // Import converts in the other direction, WTZ to NOOS, for the same series and period.
        assertTrue(remoteScript.contains(script + " WTZ  'HOEKVHLD' 'H.astro' 'astro' 'forecast' 202001010000 202001010200 GMT  NOOS"), remoteScript);
        // The NOOS results come back as wtz.tgz in the NOOS folder and are then written to
        // xml/wtz.xml.
        assertTrue(new File(noosDir, "wtz.tgz").exists());
        assertEquals(0, remoteDir.list().length);
        String pi = Files.readString(xmlDir.toPath().resolve("wtz.xml"));
        assertTrue(pi.contains("<locationId>HOEKVHLD</locationId>"), pi);
        assertTrue(pi.contains("<parameterId>H.astro</parameterId>"), pi);
        assertTrue(pi.contains("value=\"1.5\""), pi);
    }

    @Test
    void remoteCommandsGoToSshAsOneCommand() throws Exception {
        // ssh.sh joins its arguments into one command for a new shell, as ssh does
        String ssh = "sh " + Files.writeString(dir.resolve("ssh.sh"), "sh -c \"$*\"\n");
        // Here the ssh prefix is a script, so each remote command must still work after being
        // joined into one string and run by a new shell.
        WtzExportAdapter.main(new String[]{dir.resolve("run.xml").toString(), noosDir.getPath(), ssh, "install -m 755",
                "", "", script, dir.resolve("exit.txt").toString(), remoteDir.getPath()});

        assertEquals(0, remoteDir.list().length);
        assertTrue(Files.readString(dir.resolve("diag.xml")).contains("WtzExportAdapter run has finished successfully."));
    }

    @Test
    void hostWithoutUserRunsOnThisMachine() throws Exception {
        // arguments in the documented order: HOST "localhost", USER empty; "eval" stands in for ssh
        WtzExportAdapter.main(new String[]{dir.resolve("run.xml").toString(), noosDir.getPath(), "eval", "install -m 755",
                "localhost", "", script, dir.resolve("exit.txt").toString(), remoteDir.getPath()});
        // After a successful run the exit file holds OK.
        assertEquals("OK", Files.readString(dir.resolve("exit.txt")).trim());

        File xmlDir = Files.createDirectory(dir.resolve("xml")).toFile();
        WtzImportAdapter.main(new String[]{dir.resolve("run.xml").toString(), noosDir.getPath(), xmlDir.getPath(), "eval",
                "install -m 755", "localhost", "", script, remoteDir.getPath()});
        assertTrue(new File(xmlDir, "wtz.xml").exists());
    }

    @Test
    void exportWithoutQualifierFails() throws Exception {
        Path input = dir.resolve("input.xml");
        // Removing every qualifierId element from the input series makes the export fail, and the
        // message goes both to the exception and to diag.xml.
        Files.writeString(input, Files.readString(input).replaceAll("<qualifierId>[^<]*</qualifierId>", ""));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> WtzExportAdapter.main(new String[]{
                dir.resolve("run.xml").toString(), noosDir.getPath(), "", "install -m 755", "", "", script,
                dir.resolve("exit.txt").toString(), remoteDir.getPath()}));
        assertTrue(e.getMessage().startsWith("Qualifier is missing"));
        assertTrue(Files.readString(dir.resolve("diag.xml")).contains("Qualifier is missing"));
    }

    @Test
    void failedExportLeavesErrorInTheExitFile() throws Exception {
        Path input = dir.resolve("input.xml");
        Files.writeString(input, Files.readString(input).replaceAll("<qualifierId>[^<]*</qualifierId>", ""));
        // "eval" stands in for ssh, so the exit file is written on this machine
        assertThrows(IllegalArgumentException.class, () -> WtzExportAdapter.main(new String[]{dir.resolve("run.xml").toString(),
                noosDir.getPath(), "eval", "install -m 755", "", "", script, dir.resolve("exit.txt").toString(), remoteDir.getPath()}));
        // A failed run writes error into the exit file instead of OK.
        assertEquals("error", Files.readString(dir.resolve("exit.txt")).trim());
    }

    @Test
    void missingInputSeriesFileFailsExportAndImport() throws Exception {
        Files.delete(dir.resolve("input.xml"));
        File xmlDir = Files.createDirectory(dir.resolve("xml")).toFile();

        Exception e = assertThrows(Exception.class, () -> WtzExportAdapter.main(new String[]{dir.resolve("run.xml").toString(), noosDir.getPath(),
                "", "install -m 755", "", "", script, dir.resolve("exit.txt").toString(), remoteDir.getPath()}));
        // The missing file is logged by its path and then surfaces as no time series found, both
        // in the exception and in diag.xml.
        assertEquals("No time series found in file in the model input files", e.getMessage());
        String diag = Files.readString(dir.resolve("diag.xml"));
        assertTrue(diag.contains("Can't find file: " + dir.resolve("input.xml")) && diag.contains("No time series found"), diag);

        e = assertThrows(Exception.class, () -> WtzImportAdapter.main(new String[]{dir.resolve("run.xml").toString(), noosDir.getPath(),
                xmlDir.getPath(), "", "install -m 755", "", "", script, remoteDir.getPath()}));
        assertEquals("No time series found in file in the model input files", e.getMessage());
        assertTrue(Files.readString(dir.resolve("diag.xml")).contains("No time series found"));
        // Import fails without writing any PI output.
        assertFalse(new File(xmlDir, "wtz.xml").exists());
    }

    @Test
    void wrongArgumentCountThrows() {
        // A single argument, against the nine used above, must throw.
        assertThrows(IllegalArgumentException.class, () -> WtzExportAdapter.main(new String[]{"run.xml"}));
    }
}
