/*
 * Exports module parameters to an XML file. The source is the what-if scenario's parameters when
 * the task has them. Otherwise it is the active module parameter config file of the configured
 * module instance, or of the adapter's own module instance. The constructor also works out whether
 * that file uses the `pi_modelparameters` schema and picks the export file name. `run()` then
 * either marshals the what-if parameters, applies parameter modifiers to new-schema files,
 * re-marshals old-schema files for fast infoset targets, or copies old-schema text unchanged.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.ExportParameterActivityComplexType;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.castor.pi.ParametersComplexType;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroup;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroups;
import nl.ixvodex.fews.pi.modelparameters.PiModelParametersReader;
import nl.ixvodex.fews.system.data.config.ConfigFileUnmarshaller;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifier;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiers;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.XmlUtils;

import org.apache.log4j.Logger;

public class ExportParameterActivity extends ExportActivity {

    private static final Logger log = Logger.getLogger(ExportParameterActivity.class);

    /**
     * This is the configured module instance when one is named, otherwise the adapter's own. It
     * selects the parameter file and the modifiers.
     */
    private final ModuleInstanceDescriptor moduleInstanceDescriptor;
    private final ConfigFile moduleParameterFile;
    private final PiParameters moduleParameters;
    private final String exportFileName;
    /**
     * True only when a parameter file exists and its root element is "parameters". What-if
     * parameters and unreadable files leave it false.
     */
    private boolean newSchemaUsed;

    public ExportParameterActivity(final ExportParameterActivityComplexType activityConfig,
                                   final GeneralAdapter generalAdapter) throws Exception {
        super(activityConfig.getDescription(), generalAdapter);
        final GeneralAdapter ga = getGeneralAdapter();
        final TaskRunDescriptor taskRunDescriptor = ga.getTaskRunDescriptor();
        final ActiveConfigFiles activeConfigFiles = taskRunDescriptor.getTaskRunProperties().getActiveConfigFiles();
        final String moduleInstanceId = activityConfig.getModuleInstanceId();
        if (moduleInstanceId != null) {
            moduleInstanceDescriptor = ga.getRegionConfig().getModuleInstanceDescriptors().get(moduleInstanceId);
            if (moduleInstanceDescriptor == null) {
                throw new GeneralAdapterException("Config.Error: Can not find module instance id for export parameter activity " + moduleInstanceId);
            }
        } else {
            moduleInstanceDescriptor = ga.getModuleInstanceDescriptor();
        }

        PiParameters piParameters = null;
        ConfigFile configFile = null;
        final WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
        // Each link in the chain may be null. Any missing link falls back to the config file
        // lookup below.
        if (whatIfScenarioDescriptor != null) {
            final WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
            if (whatIfScenario != null) {
                if (whatIfScenario.getModuleParameters() != null) {
                    piParameters = whatIfScenario.getModuleParameters();
                }
            }
        }
        // The config file is looked up only when there are no what-if parameters, and a missing
        // file throws. Afterwards exactly one of `moduleParameters` and `moduleParameterFile` is
        // non-null.
        if (piParameters == null) {
            configFile = activeConfigFiles.getActiveModuleParFiles().get(moduleInstanceDescriptor);
            if (configFile == null) {
                throw new GeneralAdapterException("Config.Error: Can not find module parameter file for " + moduleInstanceId);
            }
        }
        moduleParameters = piParameters;
        moduleParameterFile = configFile;

        if (moduleParameterFile == null) {
            newSchemaUsed = false;
        } else {
            try {
                final ConfigFileUnmarshaller unmarshaller = moduleParameterFile.getStorage().getConfigFileUnmarshaller();
                final String rootElementName = unmarshaller.getRootElementName(moduleParameterFile);
                // the root element name tells the pi_modelparameters format apart from the old one
                newSchemaUsed = rootElementName.equals("parameters");
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug(e.getMessage(), e);
                }
                // Any failure while reading the root element is treated as the old schema. The
                // exception is logged only at debug level.
                newSchemaUsed = false;
            }
        }
        // The export name comes first from the configured file name, then from the parameter file
        // name, and finally from the what-if parameters' owner name. An XML extension is ensured
        // in each case.
        if (activityConfig.getFileName() != null) {
            exportFileName = ensureXmlExtension(activityConfig.getFileName());
        } else if (moduleParameterFile != null) {
            exportFileName = ensureXmlExtension(moduleParameterFile.getName());
        } else {
            assert (moduleParameters.getOwnerName() != null);
            exportFileName = ensureXmlExtension(moduleParameters.getOwnerName());
        }
    }

    /**
     * Returns fast infoset names unchanged, and returns names already ending in ".xml" in any case
     * unchanged. Anything else gets ".xml" appended, so "params" becomes "params.xml" while
     * "params.XML" stays as it is.
     */
    private static String ensureXmlExtension(String name) {
        if (XmlUtils.isFastInfoset(name)) {
            return name;
        }
        if (TextUtils.endsWithIgnoreCase(name, ".xml")) {
            return name;
        }
        return name + ".xml";
    }

    @Override
    public void run() throws Exception {
        final File exportFile = getExportFile();
        getGeneralAdapter().ensureDirExists(exportFile.getParentFile());
        // What-if parameters take precedence and are always written in the old `pi_parameters`
        // layout.
        if (moduleParameters != null) {
            if (log.isDebugEnabled()) {
                log.debug("Exporting parameters created by What-if scenario...");
            }
            final ParametersComplexType castorObject = PiParameters.getCastorObject(moduleParameters);
            PiCastorUtils.marshal(exportFile, castorObject, "Parameters", "pi_parameters.xsd");
        } else {
            if (moduleParameterFile == null) {
                throw new GeneralAdapterException(
                        "GA.Export.ParameterSet.Failed: No active parameter files for moduleInstanceDescriptor: " +
                        moduleInstanceDescriptor);
            } else if (newSchemaUsed) {
                // New-schema files are parsed so that enabled modifiers can be merged in before
                // marshalling.
                ModelParametersComplexType castorObject = moduleParameterFile.unmarshal(ModelParametersComplexType.class);
                if (log.isDebugEnabled()) {
                    log.debug("Exporting parameters according to the pi_modelparameters.xsd format...");
                }
                final ModelParametersComplexType castorObjectUpdated = processParameterModifiers(castorObject);
                PiCastorUtils.marshal(exportFile, castorObjectUpdated, "parameters", "pi_modelparameters.xsd");
            } else if (XmlUtils.isFastInfoset(exportFile)) {
                if (log.isDebugEnabled()) {
                    log.debug("Exporting parameters according to the old pi_parameters.xsd format using fi");
                }
                ParametersComplexType castorObject = moduleParameterFile.unmarshal(ParametersComplexType.class);
                PiCastorUtils.marshal(exportFile, castorObject, "Parameters", "pi_parameters.xsd");
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("Exporting parameters according to the old pi_parameters.xsd format...");
                }
                // Old-schema XML targets get the stored file text copied verbatim.
                FileUtils.writeText(exportFile, moduleParameterFile.getText());
            }
        }
    }

    /**
     * Returns the original parameters when nothing can be merged. This covers no modifiers at all,
     * none enabled for this module instance at `time0`, a reader failure, or any group with a
     * valid period other than "any time". Otherwise each base group is merged with the modifiers
     * and the merged groups are returned as one castor object.
     */
    private ModelParametersComplexType processParameterModifiers(
            ModelParametersComplexType originalCastor) throws IOException {

        final String parameterFile = moduleParameterFile.getName();
        final GeneralAdapter ga = getGeneralAdapter();
        final long time0 = ga.getTaskRunDescriptor().getTime0();
        final ModuleParameterModifiers modifiers = ga.getDataStore().getRuns().getModuleParameterModifiers();
        if (modifiers.size() < 1) {
            if (log.isDebugEnabled()) {
                log.debug("No model parameters modifiers available at all, the original parameters '" +
                          parameterFile + "' wil be exported.");
            }
            return originalCastor;
        }
        // The workflow's enabled modifier groups are turned into enabled modifier ids using the
        // default region's modifier types.
        final List<String> enabledModifierGroups = ga.getTaskRunDescriptor().getWorkflowDescriptor()
                .getEnabledModifierGroups();
        final ArrayList<String> enabledModifiers = ga.getDataStore().getConfig().getDefaultRegionConfig().getModifierTypes()
                .enabledModifiersIds(enabledModifierGroups);
        // This filtered list only decides whether merging happens at all. The merge itself below
        // is called on the full modifier collection with `time0` and the module instance id.
        final ArrayList<ModuleParameterModifier> parameterModifiers = modifiers.getEnabled(time0,
                                                                                           moduleInstanceDescriptor.getId(), enabledModifiers);
        if (parameterModifiers.isEmpty()) {
            if (log.isDebugEnabled()) {
                log.debug("No active model parameters modifiers available for '" +
                          moduleInstanceDescriptor.getId() + "', the original parameters '" + parameterFile +
                          "' wil be exported.");
            }
            return originalCastor;
        }
        final PiModelParametersReader reader;
        try {
            reader = new PiModelParametersReader(originalCastor);
        } catch (IOException e) {
            log.error("GA.Export.Parameters:Cannot unmarshal original model parameter file '" + parameterFile
                      + "', to add the modifiers. This file wil be exported as it is.", e);
            return originalCastor;
        }
        final PiModelParameterGroups modelParameterGroups = reader.getModelParameterGroups();
        PiModelParameterGroups mergedGroups = null;
        // Every base group must have the "any time" valid period. The first group that does not
        // cancels all merging, and the original file is exported.
        for (PiModelParameterGroup baseGroup : modelParameterGroups.toArray()) {
            if (baseGroup.getValidPeriod().isPeriod() &&
                baseGroup.getValidPeriod().getPeriod() == Period.ANY_TIME) {
                final PiModelParameterGroups parameterGroups = modifiers.merge(time0,
                        moduleInstanceDescriptor.getId(), baseGroup);
                // The first merge result becomes the accumulator, and later results are appended
                // to it. For example, two base groups that each merge into 2 groups give 4 groups.
                if (mergedGroups == null) {
                    mergedGroups = parameterGroups;
                } else {
                    for (PiModelParameterGroup group : parameterGroups.toArray()) {
                        mergedGroups.add(group);
                    }
                }
            } else {
                log.error("GA.Export.Parameters:In the original model parameter file '" +
                          parameterFile + "' the valid period must be omitted !");
                return originalCastor;
            }
        }
        // This case is reached only when the reader found no base groups.
        if (mergedGroups == null) {
            return originalCastor;
        }
        return mergedGroups.getCastorObject();
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        return getGeneralAdapter().exportFileContainsEnsembleMemberIndexTag(exportFileName);
    }

    public ConfigFile getModuleParameterFile() {
        return moduleParameterFile;
    }

    @Override
    public File getExportFile() {
        return getGeneralAdapter().resolveExportFile(exportFileName);
    }

    @Override
    public FileType getExportFileType() {
        return FileType.PARAMETER;
    }

    @Override
    public String toString() {
        final List<Object> res = new ArrayList<Object>(4);
        res.add("ExportParameterActivity:");
        res.add(moduleInstanceDescriptor.getId());
        // What-if exports have no parameter file, so "what-if" is shown in place of a version.
        res.add(moduleParameterFile == null ? "what-if" : moduleParameterFile.getVersion());
        res.add(getExportFile());
        return TextUtils.join(res.toArray(), ' ');
    }
}
