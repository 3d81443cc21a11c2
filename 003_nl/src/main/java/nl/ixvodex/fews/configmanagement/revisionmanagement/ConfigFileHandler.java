/*
 * Callback contract that receives one config file together with the revision id, table name and
 * file name it belongs to.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;

interface ConfigFileHandler {

    void handle(String revisionId, String tableName, String fileName, ConfigFile configFile);
}
