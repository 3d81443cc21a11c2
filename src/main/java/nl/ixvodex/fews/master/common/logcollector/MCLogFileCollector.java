package nl.ixvodex.fews.master.common.logcollector;

import javax.activation.DataSource;

import nl.ixvodex.fews.master.common.root.MCException;

/**
 * The webservice that (when invoked) creates a zipfile with several reports (dirs and/or cmd output).
 */
public interface MCLogFileCollector {

    /**
     * Collect the reports of this MC or MCP.
     *
     * @return an DataSource with the collected reports.
     * @throws MCException
     */
    public DataSource getZipFileDataSource() throws MCException;

    /**
     * @return The id of this master controller or master controller proxy.
     */
    public String getId() throws MCException;
}
