package nl.ixvodex.fews.adapter.ribasim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PostRibasimAdapter from its main class. The model's .his output is read through the native
 * DelftIO library, whose wrapper refuses any system but Windows: the run reads its arguments, the
 * configuration and the state descriptor, starts its log and ends with that refusal.
 */
class PostRibasimAdapterTest {
    @TempDir
    Path root;

    @BeforeEach
    void setUp() throws Exception {
        for (String name : new String[]{"post.xml", "state.xml"}) {
            try (InputStream in = getClass().getResourceAsStream("/adapters/ribasim/" + name)) {
                Files.copy(in, root.resolve(name));
            }
        }
        for (String dir : new String[]{"work", "input", "output"}) Files.createDirectories(root.resolve(dir));
        // not opened on this system: the library wrapper refuses before the file is read
        Files.write(root.resolve("output/flows.his"), new byte[]{0});
        Files.writeString(root.resolve("output/state.par"), "storage 1.5\n");
    }

    private String[] args() {
        return new String[]{root.toString(), "post.xml"};
    }

    @Test
    void hisOutputGoesToTheWindowsOnlyDelftIOLibrary() throws Exception {
        String state = Files.readString(root.resolve("state.xml"));

        Throwable e = assertThrows(LinkageError.class, () -> PostRibasimAdapter.main(args()));
        while (e.getCause() != null) e = e.getCause();
        assertTrue(e.getMessage().contains("Not implemented for " + System.getProperty("os.name")), e.getMessage());
        assertTrue(Files.readString(root.resolve("postribasimadapter.log")).startsWith("INFO\tStarted Ribasim Adapter Postprocessor run"));
        assertFalse(Files.exists(root.resolve("output/flows.xml")));
        assertEquals(state, Files.readString(root.resolve("state.xml")));
    }

    @Test
    void missingHisOutputFails() throws Exception {
        Files.delete(root.resolve("output/flows.his"));

        Exception e = assertThrows(Exception.class, () -> PostRibasimAdapter.main(args()));
        assertEquals("PostRibasimAdapter failed", e.getMessage());
        assertTrue(Files.readString(root.resolve("postribasimadapter.log")).contains("flows.his does not exist"));
    }
}
