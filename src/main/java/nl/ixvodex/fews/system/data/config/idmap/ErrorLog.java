package nl.ixvodex.fews.system.data.config.idmap;

/**
 * Receives the configuration errors found while an id map is read, so the reader can go on and
 * report them all.
 */
interface ErrorLog {
    void log(String msg);
}
