/*
 * Runs the SSARR pre- and post-adapter mains, each given one path to a PI run file in a temporary
 * folder, and checks the card files, PI output, state file and descriptor written beside it. Each
 * post test first builds run_post.xml from a resource by putting the folder in place of @DIR@,
 * then adds only the report and inspection files it needs. The failure tests remove one input and
 * check the message in diag.xml or in the exception.
 */
package nl.ixvodex.fews.adapter.ssarr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SsarrAdaptersTest {
    @TempDir
    Path dir;

    @BeforeEach
    void setUp() throws Exception {
        // Every test starts with run.xml and update.xml; the post tests add their own files.
        for (String name : new String[]{"run.xml", "update.xml"})
            Files.copy(getClass().getResourceAsStream("/adapters/ssarr/" + name), dir.resolve(name));
    }

    @Test
    void preAdapterWritesSsarrCards() throws Exception {
        SsarrPreAdapter.main(new String[]{dir.resolve("run.xml").toString()});

        // Each card file is compared line for line, so every column width counts.
        assertEquals(List.of("4D   60  ABCD 0000101204 315 330 352"), Files.readAllLines(dir.resolve("METOBS.UPDATE")));
        // The 50 blanks keep the last field at its fixed column.
        assertEquals(List.of("3B00     GAGE 120010120" + " ".repeat(50) + "   1300"), Files.readAllLines(dir.resolve("FLOWINPUT")));
        String period = Files.readAllLines(dir.resolve("CRDT1.PRN")).get(0);
        // Only the two ends of the run period card are compared.
        assertTrue(period.startsWith("T   000010120060120010120   "), period);
        assertTrue(period.endsWith("  12              1"), period);
        // Diagnostics go to diag.xml beside the run file.
        assertTrue(Files.readString(dir.resolve("diag.xml")).contains("SsarrPreAdapter run finished without exception"));
    }

    @Test
    void postAdapterReadsReportAndInspectionLog() throws Exception {
        for (String name : new String[]{"report.txt", "inspect.out"})
            Files.copy(getClass().getResourceAsStream("/adapters/ssarr/" + name), dir.resolve(name));
        String run = new String(getClass().getResourceAsStream("/adapters/ssarr/run_post.xml").readAllBytes(), "UTF-8");
        // The resource holds @DIR@ where this folder's path belongs; replacing it points every
        // file of the run here.
        Files.writeString(dir.resolve("run_post.xml"), run.replace("@DIR@", dir.toString()));

        SsarrPostAdapter.main(new String[]{dir.resolve("run_post.xml").toString()});

        String pi = Files.readString(dir.resolve("output.xml"));
        assertTrue(pi.contains("<locationId>PP1</locationId>"), pi);
        assertTrue(pi.contains("<locationId>GAGE1</locationId>"), pi);
        // The 1350.0 at 12:00 is read from report.txt.
        assertTrue(pi.contains("time=\"12:00:00\" value=\"1350.0\""), pi);
        String state = Files.readString(dir.resolve("newstate.xml"));
        // newstate.xml is built from inspect.out and here holds an MLAR value of 1.5.
        assertTrue(state.contains("<parameterId>MLAR</parameterId>") && state.contains("value=\"1.5\""), state);
        String descriptor = Files.readString(dir.resolve("state.xml"));
        // state.xml is the descriptor, and it names crd2b.
        assertTrue(descriptor.contains("crd2b"), descriptor);
    }

    @Test
    void postAdapterReadsHalfHourTimesOfAWatershedTable() throws Exception {
        Files.copy(getClass().getResourceAsStream("/adapters/ssarr/inspect.out"), dir.resolve("inspect.out"));
        // A one-row watershed table: a station header, column titles, a month line, then day 01 at
        // 0630 with PCPN 1.5 and DISCH 2.5.
        Files.write(dir.resolve("report.txt"), List.of("WATERSHED RESULTS - STATION BASIN1", "0DAY TIME PCPN DISCH", " JAN 2020",
                " 01 0630   1.5 2.5"));
        String run = new String(getClass().getResourceAsStream("/adapters/ssarr/run_post.xml").readAllBytes(), "UTF-8");
        Files.writeString(dir.resolve("run_post.xml"), run.replace("@DIR@", dir.toString()));

        SsarrPostAdapter.main(new String[]{dir.resolve("run_post.xml").toString()});

        String pi = Files.readString(dir.resolve("output.xml"));
        // 0630 is read as 06:30, and the PCPN value 1.5 appears in the output.
        assertTrue(pi.contains("date=\"2020-01-01\" time=\"06:30:00\" value=\"1.5\""), pi);
    }

    @Test
    void postAdapterWithoutInspectionLogWritesSeriesAndStateDescriptor() throws Exception {
        Files.copy(getClass().getResourceAsStream("/adapters/ssarr/report.txt"), dir.resolve("report.txt"));
        String run = new String(getClass().getResourceAsStream("/adapters/ssarr/run_post.xml").readAllBytes(), "UTF-8");
        Files.writeString(dir.resolve("run_post.xml"), run.replace("@DIR@", dir.toString()));

        SsarrPostAdapter.main(new String[]{dir.resolve("run_post.xml").toString()});

        assertTrue(Files.readString(dir.resolve("output.xml")).contains("<locationId>GAGE1</locationId>"));
        // With no inspect.out no new state file is written, yet the descriptor still is.
        assertFalse(Files.exists(dir.resolve("newstate.xml")));
        assertTrue(Files.readString(dir.resolve("state.xml")).contains("crd2b"));
    }

    @Test
    void postAdapterKeepsAWatershedTableThatEndsWithAShortLine() throws Exception {
        Files.copy(getClass().getResourceAsStream("/adapters/ssarr/inspect.out"), dir.resolve("inspect.out"));
        // The last line holds only a day and a time; the run still succeeds and keeps the full row
        // before it.
        Files.write(dir.resolve("report.txt"), List.of("WATERSHED RESULTS - STATION BASIN1", "0DAY TIME PCPN DISCH", " JAN 2020",
                " 01 0630   1.5 2.5", " 01 0700"));
        String run = new String(getClass().getResourceAsStream("/adapters/ssarr/run_post.xml").readAllBytes(), "UTF-8");
        Files.writeString(dir.resolve("run_post.xml"), run.replace("@DIR@", dir.toString()));

        SsarrPostAdapter.main(new String[]{dir.resolve("run_post.xml").toString()});

        String pi = Files.readString(dir.resolve("output.xml"));
        assertTrue(pi.contains("date=\"2020-01-01\" time=\"06:30:00\" value=\"1.5\""), pi);
    }

    @Test
    void postAdapterWithoutReportFileFailsAndIsLogged() throws Exception {
        String run = new String(getClass().getResourceAsStream("/adapters/ssarr/run_post.xml").readAllBytes(), "UTF-8");
        Files.writeString(dir.resolve("run_post.xml"), run.replace("@DIR@", dir.toString()));

        assertThrows(Exception.class, () -> SsarrPostAdapter.main(new String[]{dir.resolve("run_post.xml").toString()}));
        String diag = Files.readString(dir.resolve("diag.xml"));
        // The message carries the absolute path of the missing report.
        assertTrue(diag.contains("SSARR adapter: report file not found - " + dir.resolve("report.txt")), diag);
        // A missing report leaves no output file behind.
        assertFalse(Files.exists(dir.resolve("output.xml")));
    }

    @Test
    void missingUpdateFileFailsAndIsLogged() throws Exception {
        Files.delete(dir.resolve("update.xml"));
        assertThrows(Exception.class, () -> SsarrPreAdapter.main(new String[]{dir.resolve("run.xml").toString()}));
        // diag.xml names the missing update file.
        assertTrue(Files.readString(dir.resolve("diag.xml")).contains("update.xml"));
    }

    @Test
    void missingRunFileIsReported() {
        Exception e = assertThrows(Exception.class, () -> SsarrPreAdapter.main(new String[]{dir.resolve("none.xml").toString()}));
        // With the run file itself missing, the reason is carried by the exception's message.
        assertTrue(e.getMessage().startsWith("Can not find pi run file"));
    }
}
