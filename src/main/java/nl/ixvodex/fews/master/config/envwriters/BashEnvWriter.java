/*
 * Writes environment variables as a sh script of export lines after a shebang; output is buffered,
 * so the file is complete only after close.
 */
package nl.ixvodex.fews.master.config.envwriters;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import nl.ixvodex.util.FileUtils;

public class BashEnvWriter implements EnvWriter, AutoCloseable {
    private final File outputFile;
    private final PrintWriter writer;

    public BashEnvWriter(File outputFile) throws IOException {
        this.outputFile = outputFile;
        writer = new PrintWriter(FileUtils.newBufferedOutputStream(outputFile));
        writer.println("#!/bin/sh");
        writer.println();
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void writeComment(String comment) throws Exception {
        // An empty comment gives a blank line rather than a bare #.
        if (comment.isEmpty()) {
            writer.println();
        } else {
            writer.print('#');
            writer.println(comment);
        }
    }

    public void writeProperty(String name, String value) throws Exception {
        writer.print("export ");
        writer.print(name);
        writer.print('=');
        // A value with any character the shell would split or expand on is single-quoted.
        writer.println(value.matches("[\\w./:=+,@%-]*") ? value : '\'' + value.replace("'", "'\\''") + '\'');
    }

    public void close() throws Exception {
        writer.close();
    }
}
