package nl.ixvodex.fews.master.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import nl.ixvodex.fews.master.McProgram;
import nl.ixvodex.fews.master.tools.encrypt.EncryptTool;
import nl.ixvodex.util.EncryptionUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** EncryptTool as a command: the printed text is the encrypted password that the MC config readers decrypt. */
class EncryptToolTest {
    @TempDir
    Path dir;

    @Test
    void encryptsAPasswordAsTheMcConfigReadsIt() throws Exception {
        McProgram run = McProgram.run(dir, List.of(), EncryptTool.class.getName(), "secret pw");
        assertEquals(0, run.exitCode, run.toString());
        assertEquals("secret pw", EncryptionUtils.decrypt(run.output, "ENCRYPTION_KEY_PLACEHOLDER"));
    }

    @Test
    void tooManyArgumentsEndWithItsMessage() throws Exception {
        McProgram run = McProgram.run(dir, List.of(), EncryptTool.class.getName(), "a", "b");
        assertEquals(255, run.exitCode, run.toString());
        assertTrue(run.output.contains("encrypttool only expects one argument."), run.toString());
    }
}
