/*
 * Reads model parameter groups from a file, an XML string or an already parsed castor object. The
 * parsing and conversion happen in the constructor, so I/O and parse errors surface there.
 * getModelParameterGroups then returns the result. The time zone and a source label are passed to
 * PiModelParameterGroups.
 */
package nl.ixvodex.fews.pi.modelparameters;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.util.Arguments;

public final class PiModelParametersReader implements Closeable {
    private PiModelParameterGroups modelParameterGroups = null;

    /**
     * Unmarshals the file and passes its absolute path to PiModelParameterGroups as the source
     * label.
     */
    public PiModelParametersReader(File file, TimeZone timeZone) throws IOException {
        Arguments.require.notNull(file).notNull(timeZone);
        final ModelParametersComplexType castorObject = PiCastorUtils.unmarshal(file, ModelParametersComplexType.class);
        modelParameterGroups = new PiModelParameterGroups(castorObject, timeZone, file.getAbsolutePath());
    }

    /**
     * Dates without a time zone in the file are read as GMT.
     */
    public PiModelParametersReader(File file) throws IOException {
        this(file, nl.ixvodex.util.TimeZoneUtils.GMT);
    }

    /**
     * Parses the text instead of a file. "<xmlText>" is passed as the source label because there
     * is no path.
     */
    public PiModelParametersReader(String modelParameters, TimeZone timeZone) throws IOException {
        Arguments.require.notNull(modelParameters).notNull(timeZone);
        final ModelParametersComplexType castorObject = PiCastorUtils.createCastorFromXmlText(modelParameters, ModelParametersComplexType.class);
        modelParameterGroups = new PiModelParameterGroups(castorObject, timeZone, "<xmlText>");
    }

    /**
     * The castor object with its times in GMT, as for a file.
     */
    public PiModelParametersReader(ModelParametersComplexType castorObject) throws IOException {
        this(castorObject, nl.ixvodex.util.TimeZoneUtils.GMT);
    }

    /**
     * Uses an already built castor object without parsing. It passes the same "<xmlText>" label as
     * the string constructor.
     */
    public PiModelParametersReader(ModelParametersComplexType castorObject, TimeZone timeZone) throws IOException {
        Arguments.require.notNull(castorObject).notNull(timeZone);
        modelParameterGroups = new PiModelParameterGroups(castorObject, timeZone, "<xmlText>");
    }

    /**
     * Each call returns the same object built in the constructor.
     */
    public PiModelParameterGroups getModelParameterGroups() {
        if (modelParameterGroups == null) throw  new IllegalStateException("modelParameterGroups == null");
        return modelParameterGroups;
    }

    /**
     * The groups remain readable after close().
     */
    public void close() throws IOException {
        // nothing to do
    }
}
