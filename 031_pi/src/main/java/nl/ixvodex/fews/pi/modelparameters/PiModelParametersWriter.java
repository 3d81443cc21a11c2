/*
 * Collects model parameter groups and writes them to one XML file when closed, so nothing is
 * written before close(). The caller must pass a file and time zone to the constructor and call
 * setModelParameterGroups before close(). close() turns the groups into a castor object, with
 * times expressed in the given zone, and hands it to PiCastorUtils.marshal with the element name
 * and schema name.
 */
package nl.ixvodex.fews.pi.modelparameters;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TimeZoneUtils;

public final class PiModelParametersWriter implements Closeable {
    private File file = null;
    private PiModelParameterGroups modelParameterGroups = null;
    /**
     * The GMT default is always replaced, because the only constructor assigns a required non-null
     * time zone.
     */
    private TimeZone timeZone = TimeZoneUtils.GMT;

    public PiModelParametersWriter(File file, TimeZone timeZone) {
        Arguments.require.notNull(file).notNull(timeZone);
        this.file = file;
        this.timeZone = timeZone;
    }

    /**
     * Each call replaces the previous groups, so only the groups set last are written by close().
     */
    public void setModelParameterGroups(PiModelParameterGroups modelParameterGroups) {
        Arguments.require.notNull(modelParameterGroups);
        this.modelParameterGroups = modelParameterGroups;
    }

    public void close() throws IOException {
        if (file == null) {
            throw new IllegalStateException("this.file == null ! File must be set first.");
        }
        // Throws if setModelParameterGroups was never called; this is the one call order close()
        // depends on.
        if (modelParameterGroups == null) {
            throw new IllegalStateException("this.modelParameterGroups == null ! PiModelParameterGroups  must be set first.");
        }

        ModelParametersComplexType modelParameters = modelParameterGroups.getCastorObject(timeZone);
        PiCastorUtils.marshal(file, modelParameters, "parameters", "pi_modelparameters.xsd");
    }
}
