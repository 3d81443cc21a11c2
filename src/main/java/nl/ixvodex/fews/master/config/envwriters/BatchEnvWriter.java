/*
 * Writes environment variables as a Windows batch script of SETX /M commands, which set
 * machine-wide variables; buffered output is complete only after close.
 */
package nl.ixvodex.fews.master.config.envwriters;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import nl.ixvodex.util.FileUtils;

public class BatchEnvWriter implements EnvWriter, AutoCloseable {
    private final File outputFile;
    private final PrintWriter writer;

    public BatchEnvWriter(File outputFile) throws IOException {
        this.outputFile = outputFile;
        writer = new PrintWriter(FileUtils.newBufferedOutputStream(outputFile));
        writer.println("@ECHO OFF");
        writer.println();
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void writeComment(String comment) throws Exception {
        // An empty comment gives a blank line rather than a bare ::.
        if (comment.isEmpty()) {
            writer.println();
        } else {
            writer.print("::");
            writer.println(comment);
        }
    }

    public void writeProperty(String name, String value) throws Exception {
        // Name FOO and value C:\x give the line SETX /M FOO "C:\x".
        writer.print("SETX /M ");
        writer.print(name);
        writer.print(" \"");
        writer.print(value);
        writer.println('"');
    }

    public void close() throws Exception {
        writer.close();
    }
}
