package nl.ixvodex.fews.adapter.sacramento;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SacramentoModelAdaptersTest {
    @TempDir
    Path root;

    @BeforeEach
    void setUp() throws Exception {
        for (String name : new String[]{"sacramento.xml", "import/input.xml", "import/state.xml", "import/states.txt"}) {
            Path target = root.resolve(name);
            Files.createDirectories(target.getParent());
            try (InputStream in = getClass().getResourceAsStream("/adapters/sacramento/" + name)) {
                Files.copy(in, target);
            }
        }
        Path state = root.resolve("import/state.xml");
        Files.writeString(state, Files.readString(state).replace("@DIR@", root.toString()));
        Files.createDirectories(root.resolve("work"));
        Files.createDirectories(root.resolve("export"));
    }

    @Test
    void preAdapterWritesMappedColumns() throws Exception {
        PreSacramentoModelAdapter.main(new String[]{root.toString(), "sacramento.xml"});

        List<String> lines = Files.readAllLines(root.resolve("work/forcing.csv"));
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).startsWith("2020-01-01 06:00 0.1 1.5 -999.0 "), lines.get(0));
        assertTrue(lines.get(1).startsWith("2020-01-01 12:00 -999.0 0.25 -999.0 "), lines.get(1));
    }

    @Test
    void preAdapterWithoutInputStateFails() throws Exception {
        Files.delete(root.resolve("import/states.txt"));
        Exception e = assertThrows(Exception.class, () -> PreSacramentoModelAdapter.main(new String[]{root.toString(), "sacramento.xml"}));
        assertEquals("PreSacramentoModelAdapter failed", e.getMessage());
        assertTrue(Files.readString(root.resolve("presacramentomodeladapter.log")).contains("Input state file does not exist"));
    }

    @Test
    void postAdapterReadsModelResultsAndWritesState() throws Exception {
        Files.writeString(root.resolve("work/results.csv"), "2020-01-01 06:00 12.5 3.0\n2020-01-01 12:00 13.25 3.5\n");
        // the state the model run leaves behind
        Files.writeString(root.resolve("export/states.txt"), "upper zone 11.0\n");

        PostSacramentoModelAdapter.main(new String[]{root.toString(), "sacramento.xml"});

        String pi = Files.readString(root.resolve("export/output.xml"));
        assertTrue(pi.contains("<parameterId>Q</parameterId>"), pi);
        assertTrue(pi.contains("<timeStep unit=\"second\" multiplier=\"21600\"/>"), pi);
        assertTrue(pi.contains("time=\"12:00:00\" value=\"13.25\""), pi);
        String state = Files.readString(root.resolve("export/state.xml"));
        assertTrue(state.contains("date=\"2020-01-01\" time=\"12:00:00\""), state);
    }
}
