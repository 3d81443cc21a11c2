/*
 * Wraps a parsed what-if scenario definition and, at construction, derives four values from its
 * scenario group: persistent, pending deletion, visible and the visibility end time. Instances
 * come either from XML text, which createFromXmlText parses and hands to createFromCastor, or
 * directly from an already parsed definition; getXmlText writes the definition back out. The
 * config-file getters read the group's config-files section on every call and resolve each
 * referenced name and version against a ConfigFiles collection the caller passes in. The shared
 * NONE instance holds no definition; getProperties checks for that case, while the config-file and
 * module-parameter getters dereference the definition directly.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.ConfigComplexType;
import nl.ixvodex.fews.castor.ConfigFileComplexType;
import nl.ixvodex.fews.castor.DateTimeComplexType;
import nl.ixvodex.fews.castor.ModuleDataSetFilesComplexType;
import nl.ixvodex.fews.castor.ModuleParameterFilesComplexType;
import nl.ixvodex.fews.castor.ModuleParametersComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioGroup;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.WhatIfCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TimeZoneUtils;

/**
 * What-If scenario data as part of a "What-If" scenario run information.
 */
public final class WhatIfScenario implements MemorySizeProvider, None {

    /**
     * Used by getMemorySize for this class's shallow instance size.
     */
    private static final Clasz<WhatIfScenario> clasz = Clasz.get(WhatIfScenario.class);
    /**
     * Shared sentinel; isNone and toString recognise it by identity, not by content.
     */
    public static final WhatIfScenario NONE = new WhatIfScenario();

    /**
     * Null only in NONE; the other constructor rejects a null definition.
     */
    @Nullable
    private final WhatIfScenarioDefinitionComplexType castor;
    private final boolean persistent;
    private final boolean visible;
    private final boolean pendingDeletion;
    /**
     * Long.MIN_VALUE for NONE, Long.MAX_VALUE when the group gives no end time, otherwise the
     * group's end time read in GMT.
     */
    private final long visibilityEndTime;

    /**
     * Every flag is false and the end time is at its minimum, so NONE is neither visible nor
     * persistent.
     */
    @NoneConstructor(ReferencesOtherNones.NO)
    private WhatIfScenario() {
        this.castor = null;
        this.persistent = false;
        this.visible = false;
        this.pendingDeletion = false;
        this.visibilityEndTime = Long.MIN_VALUE;
    }

    private WhatIfScenario(WhatIfScenarioDefinitionComplexType castor) {
        Arguments.require.notNull(castor);
        this.castor = castor;
        WhatIfScenarioGroup group = castor.getWhatIfScenarioGroup();
        DateTimeComplexType castorVisibilityEndTime = group.getVisibilityEndTime();
        // A missing end time means the scenario's visibility never ends.
        this.visibilityEndTime = castorVisibilityEndTime == null ? Long.MAX_VALUE :
                CastorUtils.getDateTime(castorVisibilityEndTime, TimeZoneUtils.GMT);
        // An absent flag counts as false; the has-check keeps an unset field from being read as a
        // value.
        persistent = group.hasIsPersistent() && group.getIsPersistent();
        pendingDeletion = group.hasIsPendingDeletion() && group.getIsPendingDeletion();
        // Persistence overrides everything else; otherwise pending deletion hides the scenario,
        // and a missing isVisible counts as visible. Example: persistent, pending deletion and
        // isVisible=false gives visible; not persistent, not pending, isVisible absent also gives
        // visible.
        visible =  persistent ||
                (!pendingDeletion && (!group.hasIsVisible() || group.getIsVisible()));
    }

    /**
     * Create a what-if scenario data object from a string in xml-format (as returned by getXmlText).
     *
     * @param text
     * @return The what-if scenario data.
     */
    public static WhatIfScenario createFromXmlText(String text) throws DataStoreException {
        // Parse the text.
        WhatIfScenarioDefinitionComplexType castor;
        try {
            // Reads the root element "WhatIfScenarios" without schema validation.
            castor = (WhatIfScenarioDefinitionComplexType)CastorUtils.unmarshallSkipValidation(text, "WhatIfScenarios", WhatIfScenarioDefinitionComplexType.class);
        }
        catch (Exception e) {
            // Any parse failure is rethrown with the full input text in the message.
            throw new DataStoreException(String.format("Exception during unmarshalling what-if scenario: '%s'", text), e);
        }
        return createFromCastor(castor);
    }

    /**
     * Create a what-if scenario data object from the results of a good ole castor unmarshall
     *
     * @param castor
     * @return The what-if scenario data.
     */
    public static WhatIfScenario createFromCastor(WhatIfScenarioDefinitionComplexType castor)
    {
        return new WhatIfScenario(castor);
    }

    /**
     * Get as xml-text a representation of the what-if scenario data.
     *
     * @return The what-if scenario data as xml-text.
     */
    public String getXmlText() throws Exception
    {
        // Writes under element "whatIfScenario" against schema "whatIfScenarios.xsd".
        return CastorUtils.getXmlText(castor, "whatIfScenario", "whatIfScenarios.xsd");
    }

    /**
     * Returns the held definition itself, so changes made by the caller affect this object; null
     * for NONE.
     */
    public WhatIfScenarioDefinitionComplexType getCastorObject()
    {
        return this.castor;
    }

    /**
     * @return The optional list of module parameter configuration files.
     */
    ConfigFile[] getSpecificModuleParFiles(ConfigFiles<Type.Pars> configFiles)
            throws DataStoreException {
        // A missing config-files section or a missing module-parameter list gives an empty array,
        // never null.
        ConfigComplexType configFilesCastor = castor.getWhatIfScenarioGroup().getConfigFiles();
        if (configFilesCastor == null) {
            return ConfigFile.clasz.emptyArray();
        }
        ModuleParameterFilesComplexType moduleParFiles = configFilesCastor.getModuleParameterFiles();
        if (moduleParFiles == null) {
            return ConfigFile.clasz.emptyArray();
        }
        // Entries keep the order of the references in the definition.
        ConfigFile[] moduleParameterFiles = new ConfigFile[moduleParFiles.getModuleParameterFileCount()];
        for (int i = 0, n = moduleParFiles.getModuleParameterFileCount(); i < n; i++) {
            ConfigFileComplexType ref = moduleParFiles.getModuleParameterFile(i);
            // The first reference with no matching name and version aborts the whole call, so no
            // partly filled array is returned.
            ConfigFile file = configFiles.get(ref.getName(), ref.getVersion());
            if (file == null) {
                throw new DataStoreException(String.format("Could not locate the file version %s %s",
                        ref.getName(), ref.getVersion()));
            }
            moduleParameterFiles[i] = file;
        }
        return moduleParameterFiles;
    }

    /**
     * @return The optional list of module data set configuration files.
     */
    ConfigFile[] getSpecificModuleDataSetFiles(ConfigFiles<Type.DataSets> configFiles)
            throws DataStoreException {
        // Same steps as getSpecificModuleParFiles, applied to the module data set references.
        ConfigComplexType configFilesCastor = castor.getWhatIfScenarioGroup().getConfigFiles();
        if (configFilesCastor == null) {
            return ConfigFile.clasz.emptyArray();
        }
        ModuleDataSetFilesComplexType moduleDatasetFiles = configFilesCastor.getModuleDataSetFiles();
        if (moduleDatasetFiles == null) {
            return ConfigFile.clasz.emptyArray();
        }
        ConfigFile[] moduleDataSetFiless = new ConfigFile[moduleDatasetFiles.getModuleDataSetFileCount()];
        for (int i = 0, n = moduleDatasetFiles.getModuleDataSetFileCount(); i < n; i++) {
            ConfigFileComplexType ref = moduleDatasetFiles.getModuleDataSetFile(i);
            ConfigFile file = configFiles.get(ref.getName(), ref.getVersion());
            if (file == null) {
                throw new DataStoreException(String.format("Could not locate the file version %s %s",
                        ref.getName(), ref.getVersion()));
            }
            moduleDataSetFiless[i] = file;
        }
        return moduleDataSetFiless;
    }

    /**
     * @return the optional module parameters.
     */
    @Nullable
    public PiParameters getModuleParameters() {
        // Null when the definition lists no config files or no module parameters.
        ConfigComplexType configFiles = castor.getWhatIfScenarioGroup().getConfigFiles();
        if (configFiles == null) {
            return null;
        }
        ModuleParametersComplexType moduleParameters = configFiles.getModuleParameters();
        if (moduleParameters == null) {
            return null;
        }

        // Create the PiParameters
        return WhatIfCastorUtils.createPiParametersFromCastor(moduleParameters.getId(), moduleParameters);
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
        if (this == NONE) return "NONE";
        else return super.toString();
    }

    @Override
    public long getMemorySize() {
        // Returns 0 for an object already counted, so a definition reached twice during one size
        // count is not added twice.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        // Shallow size of this object plus the size of the held definition.
        return clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(castor);
    }

    public Properties getProperties() throws Exception {
        // NONE has no definition and gets Properties.NONE.
        if (castor != null) {
            return CastorUtils.createPropertiesFromCastor(castor.getWhatIfScenarioGroup().getProperties());
        }
        return Properties.NONE;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
