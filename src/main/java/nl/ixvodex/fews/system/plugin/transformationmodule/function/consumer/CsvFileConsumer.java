/*
 * Extends ConfigFileConsumer with the name of the CSV file the consumer reads.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer;

import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;

public interface CsvFileConsumer extends ConfigFileConsumer {

    String getCsvFileName();
}
