/*
 * Target-neutral interface for emitting comments and name-value properties into one output file.
 */
package nl.ixvodex.fews.master.config.envwriters;

import java.io.File;

public interface EnvWriter {
    File getOutputFile();

    void writeComment(String comment) throws Exception;

    void writeProperty(String name, String value) throws Exception;
}
