/*
 * Wraps the Castor-bound XML object of a what-if scenario, converting it to and from XML text and
 * exposing its configuration file descriptors, module parameters and properties. Instances come
 * from createFromXmlText or createFromCastor. The constructor derives the persistent,
 * pending-deletion and visible flags and the visibility end time once into final fields. NONE is a
 * shared instance without a Castor object, recognised by identity in toString and getMemorySize.
 * Of the accessors, only getProperties checks for a missing Castor object.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.CharArrayWriter;

import nl.ixvodex.fews.castor.ConfigComplexType;
import nl.ixvodex.fews.castor.ConfigFileComplexType;
import nl.ixvodex.fews.castor.DateTimeComplexType;
import nl.ixvodex.fews.castor.ModuleDataSetFilesComplexType;
import nl.ixvodex.fews.castor.ModuleParameterFilesComplexType;
import nl.ixvodex.fews.castor.ModuleParametersComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.WhatIfCastorUtils;
import nl.ixvodex.fews.system.data.config.files.FileDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TimeZoneUtils;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public final class WhatIfScenario implements MemorySizeProvider {

    // ------------------------------------------------------------------------
    // STATIC FIELD(S)
    // ------------------------------------------------------------------------

    public static final Clasz<WhatIfScenario> clasz = Clasz.get(WhatIfScenario.class);

    /**
     * Holds a null Castor object; getXmlText and the config accessors dereference it, so they need
     * a scenario built from Castor data.
     */
    public static final WhatIfScenario NONE = new WhatIfScenario();

    // ------------------------------------------------------------------------
    // FIELD(S)
    // ------------------------------------------------------------------------

    private final WhatIfScenarioComplexType castor;
    /**
     * Persistent scenarios are always visible, whatever their pending-deletion or visible flags.
     */
    private final boolean persistent;
    private final boolean visible;
    private final boolean pendingDeletion;
    /**
     * Milliseconds in GMT; Long.MAX_VALUE means no end time was given.
     */
    private final long visibilityEndTime;

    // ------------------------------------------------------------------------
    // CONSTRUCTOR(S)
    // ------------------------------------------------------------------------

    private WhatIfScenario() {
        castor = null;
        persistent = false;
        visible = false;
        pendingDeletion = false;
        // Long.MIN_VALUE lies before any time, unlike the Long.MAX_VALUE that scenarios without an
        // end time get.
        visibilityEndTime = Long.MIN_VALUE;
    }

    private WhatIfScenario(WhatIfScenarioComplexType value) {
        Arguments.require.notNull(value);
        castor = value;

        DateTimeComplexType castorVisibilityEndTime = value.getVisibilityEndTime();
        // An absent end time becomes Long.MAX_VALUE; a present one is read as a GMT date-time.
        visibilityEndTime = castorVisibilityEndTime != null ? CastorUtils.getDateTime(castorVisibilityEndTime, TimeZoneUtils.GMT) : Long.MAX_VALUE;

        // Flags missing from the XML default to false.
        persistent = value.hasIsPersistent() ? value.getIsPersistent() : false;
        pendingDeletion = value.hasIsPendingDeletion() ? value.getIsPendingDeletion() : false;
        // && binds tighter than ||, so this is persistent || (!pendingDeletion && visibleFlag),
        // where a missing visible flag counts as true. A persistent scenario pending deletion
        // stays visible; a non-persistent one pending deletion is hidden even when marked visible.
        visible = persistent || !pendingDeletion && (!value.hasIsVisible() || value.getIsVisible());
    }

    // ------------------------------------------------------------------------
    // STATIC METHOD(S)
    // ------------------------------------------------------------------------

    /**
     * Creates a WhatIfScenario instance with the parameters as they are contained within the specified string.
     */
    public static WhatIfScenario createFromXmlText(String value) throws DataStoreException {
        //Create Castor XML DOM object
        WhatIfScenarioComplexType castorXMLObject;
        try {
            // Validation is skipped while unmarshalling; any failure is wrapped with the full
            // input text in the message.
            castorXMLObject = CastorUtils.unmarshallSkipValidation(value, "WhatIfScenarios", WhatIfScenarioComplexType.class);
        } catch (Exception e) {
            throw new DataStoreException("Exception during unmarshalling what-if scenario: '" + value + "'", e);
        }

        return createFromCastor(castorXMLObject);
    }

    public static WhatIfScenario createFromCastor(WhatIfScenarioComplexType castorWhatIfScenario) {
        return new WhatIfScenario(castorWhatIfScenario);
    }

    // ------------------------------------------------------------------------
    // INSTANCE METHOD(S)
    // ------------------------------------------------------------------------

    /**
     * Get the xml text of the whatIfScenario.
     */
    public String getXmlText() throws DataStoreException {
        //Marshal the castor object to xml
        CharArrayWriter writer = new CharArrayWriter();
        try {
            castor.marshal(writer);
        } catch (MarshalException | ValidationException e) {
            throw new DataStoreException("Error creating xml for WhatIfScenario " + castor.getId(), e);
        }
        // Replaces every occurrence of the class name WhatIfScenarioComplexType in the marshalled
        // text with whatIfScenario.
        return writer.toString().replaceAll("WhatIfScenarioComplexType", "whatIfScenario");
    }

    public WhatIfScenarioComplexType getCastorObject() {
        return castor;
    }

    public FileDescriptor[] getSpecificModuleParFiles() {
        ConfigComplexType configFiles = castor.getConfigFiles();
        // Returns an empty array, never null, when no config files are set; the same holds when no
        // module parameter files are set.
        if (configFiles == null) return (FileDescriptor[] )FileDescriptor.clasz.emptyArray();

        ModuleParameterFilesComplexType moduleParameterFiles = configFiles.getModuleParameterFiles();
        if (moduleParameterFiles == null) return (FileDescriptor[] )FileDescriptor.clasz.emptyArray();

        // One descriptor per listed file, in list order, built from the file's name and version.
        FileDescriptor[] descriptors = new FileDescriptor[moduleParameterFiles.getModuleParameterFileCount()];
        for (int i = 0, moduleParameterFileCount = moduleParameterFiles.getModuleParameterFileCount(); i < moduleParameterFileCount; i++) {
            ConfigFileComplexType configFile = moduleParameterFiles.getModuleParameterFile(i);
            descriptors[i] = new FileDescriptor(configFile.getName(), configFile.getVersion());
        }
        return descriptors;
    }

    public FileDescriptor[] getSpecificModuleDataSetFiles() {
        ConfigComplexType configFiles = castor.getConfigFiles();
        // Same empty-array rule as the module parameter files: no config files or no data set
        // files give an empty array.
        if (configFiles == null) return (FileDescriptor[] )FileDescriptor.clasz.emptyArray();

        ModuleDataSetFilesComplexType moduleDataSetFiles = configFiles.getModuleDataSetFiles();
        if (moduleDataSetFiles == null) return (FileDescriptor[] )FileDescriptor.clasz.emptyArray();

        FileDescriptor[] descriptors = new FileDescriptor[moduleDataSetFiles.getModuleDataSetFileCount()];
        for (int i = 0, moduleDataSetFileCount = moduleDataSetFiles.getModuleDataSetFileCount(); i < moduleDataSetFileCount; i++) {
            ConfigFileComplexType configFile = moduleDataSetFiles.getModuleDataSetFile(i);
            descriptors[i] = new FileDescriptor(configFile.getName(), configFile.getVersion());
        }
        return descriptors;
    }

    public PiParameters getModuleParameters() {
        ConfigComplexType configFiles = castor.getConfigFiles();
        // Returns null, not an empty set, when either the config files or their module parameters
        // are absent.
        if (configFiles == null) return null;

        ModuleParametersComplexType castorModuleParameters = configFiles.getModuleParameters();
        if (castorModuleParameters == null) return null;

        // The parameters are built with the Castor module parameters' own id.
        return WhatIfCastorUtils.createPiParametersFromCastor(castorModuleParameters.getId(), castorModuleParameters);
    }

    public boolean isPersistent() {
        return persistent;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isPendingDeletion() {
        return pendingDeletion;
    }

    public long getVisibilityEndTime() {
        return visibilityEndTime;
    }

    @Override
    public String toString() {
        return this == NONE ? "NONE" : super.toString();
    }

    @Override
    public long getMemorySize() {
        // NONE reports zero bytes; any other instance reports its shallow size plus the measured
        // size of its Castor object.
        return this == NONE ? 0 : clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(castor);
    }

    public Properties getProperties() throws ValidationException {
        // The null check lets NONE return Properties.NONE instead of failing.
        if (castor != null) {
            return CastorUtils.createPropertiesFromCastor(castor.getProperties());
        } else {
            return Properties.NONE;
        }
    }
}
