package nl.ixvodex.fews.adapter.sobek;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PreSobekModelAdapter from its main class: it copies the model database and its tables from the
 * module folder into the work folder and reads the PI boundary series; writing them into the
 * NEFIS database needs the native NEFIS library, which this machine does not have.
 */
class PreSobekModelAdapterTest {
    @TempDir
    Path root;

    @BeforeEach
    void layOutModel() throws Exception {
        for (String dir : new String[]{"config", "module", "work", "import", "export"}) Files.createDirectories(root.resolve(dir));
        Path source = Paths.get(getClass().getResource("/sobek-pre").toURI());
        Files.copy(source.resolve("config.xml"), root.resolve("config.xml"), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(source.resolve("import/boundaries.xml"), root.resolve("import/boundaries.xml"), StandardCopyOption.REPLACE_EXISTING);
        Files.write(root.resolve("module/model.mda"), new byte[]{1, 2});
        Files.write(root.resolve("module/model.mdf"), new byte[]{3});
        Files.write(root.resolve("module/node.tbl"), List.of(String.format("%-19s%-40s", 1, "N1"), String.format("%-19s%-40s", 2, "N2")));
        Files.write(root.resolve("module/parsen.seq"), List.of("$trigger"));
        Files.write(root.resolve("export/diagnostics.xml"), List.of("from an earlier run"));
    }

    private String[] args() {
        return new String[]{root.toString(), "config.xml"};
    }

    @Test
    void modelFilesAreCopiedAndSeriesReadUpToTheNativeNefisLibrary() throws Exception {
        UnsatisfiedLinkError e = assertThrows(UnsatisfiedLinkError.class, () -> PreSobekModelAdapter.main(args()));
        assertTrue(e.getMessage().contains("'nefis'"), e.getMessage());

        assertEquals(List.of("model.mda", "model.mdf", "node.tbl", "parsen.seq"), list(root.resolve("work")));
        assertTrue(Files.readString(root.resolve("work/node.tbl")).contains("N2"));
        // the diagnostics of an earlier run are deleted
        assertFalse(Files.exists(root.resolve("export/diagnostics.xml")));
        assertTrue(Files.readString(root.resolve("presobekmodeladapter.log")).contains("Started Sobek Adapter Preprocessor run"));
    }

    @Test
    void missingModelDatabaseOrSeriesEndInTheAdaptersError() throws Exception {
        Files.delete(root.resolve("module/model.mda"));
        Exception e = assertThrows(Exception.class, () -> PreSobekModelAdapter.main(args()));
        assertEquals("PreSobekModelAdapter failed", e.getMessage());
        assertTrue(diagnostics().contains("Mda file does not exist in model directory"), diagnostics());

        layOutModel();
        Files.delete(root.resolve("import/boundaries.xml"));
        assertThrows(Exception.class, () -> PreSobekModelAdapter.main(args()));
        assertTrue(diagnostics().contains("No TimeSeries to load"), diagnostics());
        assertTrue(Files.readString(root.resolve("export/diagnostics.xml")).contains("No TimeSeries to load"));
    }

    private String diagnostics() throws IOException {
        return new String(Files.readAllBytes(root.resolve("diagnostics/presobekmodeladapter.xml")), StandardCharsets.UTF_8);
    }

    private static List<String> list(Path dir) throws IOException {
        try (var files = Files.list(dir)) {
            return files.map(p -> p.getFileName().toString()).sorted().toList();
        }
    }
}
