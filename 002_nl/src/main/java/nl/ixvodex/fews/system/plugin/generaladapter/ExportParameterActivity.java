/*
 * Produces a module's parameter file at the export location. The constructor picks the module
 * instance and the source of the parameters: raw XML content from a what-if scenario, parameters
 * from a what-if scenario, or else the module's active parameter file. It also detects which
 * schema that file uses, fixes the output file name and optionally builds a template filler. run()
 * takes the first matching path in a fixed order: write the raw content, marshal the what-if
 * parameters, process new-schema files (templates, modifiers, cleanup), re-marshal old-schema
 * files for fast infoset targets, or copy the old-schema text unchanged. Every write path except
 * the raw-content one goes through a Transaction that is committed only after the content is
 * written.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.ConfigComplexType;
import nl.ixvodex.fews.castor.ExportParameterActivityComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.castor.pi.ParametersComplexType;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiers;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.UncloseableOutputStream;

import org.apache.log4j.Logger;

/**
 * Exports parameter file.
 */
public class ExportParameterActivity extends ExportActivity {

    private static final Logger log = Logger.getLogger(ExportParameterActivity.class);

    private final ModuleInstanceDescriptor moduleInstanceDescriptor;
    private final ConfigFile moduleParameterFile;
    /**
     * This and piModelParametersContent both come from the what-if scenario. When both are set,
     * run() uses the raw content and ignores this one.
     */
    private final PiParameters whatIfModuleParameters;
    private final String piModelParametersContent;
    private final String exportFileName;
    /**
     * Set only when the root element is exactly "parameters". The comparison is case sensitive, so
     * "Parameters" counts as the old format. Any failure while reading leaves it false.
     */
    private boolean newSchemaUsed; // true when the module parameter file uses the pi_modelparameters.xsd format
    /**
     * NONE means no location looping. It is replaced only when the config has template location
     * looping.
     */
    private TemplateFiller templateFiller = TemplateFiller.NONE;

    public ExportParameterActivity(final ExportParameterActivityComplexType exportParameterConfig, final GeneralAdapter generalAdapter) throws Exception {
        super(exportParameterConfig.getDescription(), generalAdapter);

        final TaskRunDescriptor taskRunDescriptor = generalAdapter.getTaskRunDescriptor();
        final ActiveConfigFiles activeConfigFiles = taskRunDescriptor.getRunTime().getActiveConfigFiles();

        // Determine moduleInstanceId
        final String moduleInstanceId = exportParameterConfig.getModuleInstanceId();

        // A configured id must exist among the region's module instance descriptors. Without an
        // id, the adapter's own module instance is used.
        if (moduleInstanceId != null) {
            this.moduleInstanceDescriptor = generalAdapter.getRegionConfig().getModuleInstanceDescriptors().get(moduleInstanceId);
            if (moduleInstanceDescriptor == null) {
                throw new GeneralAdapterException("Config.Error: Can not find module instance id for export parameter activity " + moduleInstanceId);
            }
        } else {
            this.moduleInstanceDescriptor = generalAdapter.getModuleInstanceDescriptor();
        }

        piModelParametersContent = getPiModelParametersContent(taskRunDescriptor);
        whatIfModuleParameters = getWhatIfPiParameters(taskRunDescriptor);
        // The active parameter file is looked up only when the scenario supplies neither source.
        // Otherwise it stays null, which run() and toString() treat as the what-if case.
        if (whatIfModuleParameters == null && piModelParametersContent == null) {
            moduleParameterFile = activeConfigFiles.getActiveModuleParFiles().get(moduleInstanceDescriptor);
        	if (moduleParameterFile == null) {
        		throw new GeneralAdapterException("Config.Error: Can not find module parameter file for " + moduleInstanceId);
        	}
        }else {
        	moduleParameterFile = null;
        }

        // Read the module parameter file to detect whether the new or old pi_parameters schema is used
        if (moduleParameterFile == null) {
        	// parameter file is generated
        	newSchemaUsed = false;
        }else {
	        // Errors while reading the root element are logged at debug level only and fall back
	        // to the old schema.
	        try {
	        	final String rootTag;
	        	rootTag = moduleParameterFile.getRootElementName();
	            newSchemaUsed = (rootTag.equals("parameters"));
	        } catch (final Exception e) {
	        	if (log.isDebugEnabled()) {
                    log.debug(e.getMessage(), e);
                }
	            // Ignore errors
	            newSchemaUsed = false;
	        }
        }
        // Determine files where output is to be written to
        if (exportParameterConfig.getFileName() != null) {
            exportFileName = ensureXmlExtension(exportParameterConfig.getFileName());
        } else {
        	if (moduleParameterFile != null) {
        		exportFileName = ensureXmlExtension(moduleParameterFile.getName());
        	}else if (whatIfModuleParameters == null) {
        		throw new GeneralAdapterException("Config.Error: No file name configured for export parameter activity of " + moduleInstanceDescriptor.getId());
        	}else {
        		// The assert only runs when assertions are enabled. Otherwise a null owner name
        		// goes straight to ensureXmlExtension.
        		assert whatIfModuleParameters.getOwnerName() != null;
        		exportFileName = ensureXmlExtension(whatIfModuleParameters.getOwnerName());
        	}
        }


        if (exportParameterConfig.getTemplateLocationLooping() != null) {
        	this.templateFiller = TemplateFillerUtil.createTemplateFiller(exportParameterConfig.getTemplateLocationLooping(), generalAdapter.getRegionConfig(), generalAdapter.getTaskRunDescriptor());
        }
    }

    /**
     * Returns null when there is no scenario descriptor (NONE) or the descriptor has no scenario.
     */
    private static PiParameters getWhatIfPiParameters(final TaskRunDescriptor taskRunDescriptor) {
        final WhatIfScenarioDescriptor whatifScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
        if (whatifScenarioDescriptor == WhatIfScenarioDescriptor.NONE) {
            return null;
        } else {
            final WhatIfScenario whatIfScenario = whatifScenarioDescriptor.getWhatIfScenario();
            return whatIfScenario == null ? null : whatIfScenario.getModuleParameters();
        }
    }

    /**
     * Returns null at the first missing step: NONE descriptor, no scenario, or no config files
     * section.
     */
    private static String getPiModelParametersContent(final TaskRunDescriptor taskRunDescriptor) {
        final WhatIfScenarioDescriptor whatifScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
        if (whatifScenarioDescriptor == WhatIfScenarioDescriptor.NONE) {
            return null;
        } else {
            final WhatIfScenario whatIfScenario = whatifScenarioDescriptor.getWhatIfScenario();
            if (whatIfScenario != null) {
                final ConfigComplexType configFiles = whatIfScenario.getCastorObject().getConfigFiles();
                return configFiles == null ? null : configFiles.getPiModelParametersContent();
            } else {
                return null;
            }
        }
    }

    /**
     * For example, "params" becomes "params.xml", while "params.XML" and names that XmlUtils
     * treats as fast infoset are returned unchanged.
     */
    private static String ensureXmlExtension(final String fileName) {
        if (XmlUtils.isFastInfoset(fileName)) {
            return fileName;
        }
        if (TextUtils.endsWithIgnoreCase(fileName, ".xml")) {
            return fileName;
        }
        return fileName + ".xml";
    }

    public void run() throws Exception {

        final File exportFile = getExportFile();
        final GeneralAdapter generalAdapter = getGeneralAdapter();
        generalAdapter.ensureDirExists(exportFile.getParentFile());

         // When recycle reports true, none of the export paths below runs.
         if (generalAdapter.recycle(exportFile)) {
             return;
         }

        // The raw scenario content is written as plain text, without unmarshalling or schema
        // handling.
        if (piModelParametersContent != null) {
            if (log.isDebugEnabled()) {
                log.debug("Exporting raw parameters created by What-if scenario...");
            }
            FileUtils.writeText(exportFile, piModelParametersContent);
        } else if (whatIfModuleParameters != null) {
            if (log.isDebugEnabled()) {
                log.debug("Exporting parameters created by What-if scenario...");
            }
            marshal(exportFile, PiParameters.getCastorObject(whatIfModuleParameters), "Parameters", "pi_parameters.xsd");

        } else if (moduleParameterFile == null) {
        	 throw new GeneralAdapterException("GA.Export.ParameterSet.Failed: No active parameter files for moduleInstanceDescriptor: " + moduleInstanceDescriptor);

        } else if (newSchemaUsed) {
            if (log.isDebugEnabled()) {
                log.debug("Exporting parameters according to the pi_modelparameters.xsd format...");
            }
            // Unmarshals with the task run descriptor, unlike the old-schema fast infoset path
            // below.
            ModelParametersComplexType modelParameterSet = moduleParameterFile.unmarshal(ModelParametersComplexType.class, getGeneralAdapter().getTaskRunDescriptor());
			// The order matters: templates are filled first, then modifiers are applied (and
			// receive the template locations), then empty descriptions are trimmed just before
			// marshalling.
			if (templateFiller != TemplateFiller.NONE) {
				modelParameterSet = templateFiller.fillTemplates(modelParameterSet);
			}

			modelParameterSet = applyModifiers(generalAdapter, modelParameterSet);
			removeEmptyDescriptions(modelParameterSet);
            marshal(exportFile, modelParameterSet, "parameters", "pi_modelparameters.xsd");

        } else if (XmlUtils.isFastInfoset(exportFile)) {

            if (log.isDebugEnabled()) {
                log.debug("Exporting parameters according to the old pi_parameters.xsd format using fi");
            }
            // The old-schema file is only re-marshalled when the target is fast infoset. Otherwise
            // the branch below copies its text as is.
            marshal(exportFile, moduleParameterFile.unmarshal(ParametersComplexType.class), "Parameters", "pi_parameters.xsd");

        } else {
            if (log.isDebugEnabled()) {
                log.debug("Exporting parameters according to the old pi_parameters.xsd format...");
            }
            // The transaction is committed only after the text is fully written. If writeText
            // throws, commit is skipped.
            try (Transaction transaction = new Transaction();
                 OutputStream outputStream = FileUtils.newOutputStream(exportFile, transaction)) {
                IOUtils.writeText(outputStream, moduleParameterFile.getText());
                transaction.commit();
            }
        }
    }

    /**
     * Sets empty-string descriptions to null. Null descriptions are left alone, and a description
     * of only spaces is kept because isEmpty checks length zero only.
     */
    private static void removeEmptyDescriptions(ModelParametersComplexType modelParameterSet) {
		for (int i = 0; i < modelParameterSet.getGroupCount(); i++) {
			final ModelParameterGroupComplexTypeChoice modelParameterGroup = modelParameterSet.getGroup(i).getModelParameterGroupComplexTypeChoice();
			for (int j = 0; j < modelParameterGroup.getParameterCount(); j++) {
				final ModelParameterComplexType parameter = modelParameterGroup.getParameter(j);
				if (parameter.getDescription() != null) {
					if (parameter.getDescription().isEmpty()) {

						parameter.setDescription(null);
						if (log.isDebugEnabled()) {
							log.debug("trimmed empty description for parameter "+parameter.getId());
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the same object when the data store has no parameter modifiers. Otherwise it
	 * delegates to processParameterModifiers with the run's enabled modifier types, the run period
	 * and time zone, and the region's modifier types. When templates are in use, it also passes a
	 * map from the parameter file to the filler's locations.
	 */
	private ModelParametersComplexType applyModifiers(GeneralAdapter generalAdapter, ModelParametersComplexType modelParameterSet) throws IOException {
        final ModuleParameterModifiers modifiers = generalAdapter.getDataStore().getRuns().getModuleParameterModifiers();

		if (modifiers.size() == 0) {
			return modelParameterSet;
		}

		final Set<String> enabledModifierTypes = generalAdapter.getTaskRunDescriptor().getRunTime().getEnabledModifierTypes();
		final Map<ConfigFile, Set<String>> modifierFileLocationsMap = new HashMap<>();

		if (this.templateFiller != TemplateFiller.NONE) {
			modifierFileLocationsMap.put(moduleParameterFile, this.templateFiller.getLocations());
		}

		return modifiers.processParameterModifiers(enabledModifierTypes, modelParameterSet, moduleParameterFile, moduleInstanceDescriptor, generalAdapter.getRunPeriod(), generalAdapter.getTimeZone(), generalAdapter.getTaskRunDescriptor().getRunTime().getArchiveMetaDataBuilder(), modifierFileLocationsMap, generalAdapter.getRegionConfig().getModifierTypes());
	}

	/**
	 * Marshals through a buffered stream in a Transaction that is committed only after
	 * PiCastorUtils.marshal returns. Any exception from opening, marshalling, committing or
	 * closing is rethrown as an IOException that names the file.
	 */
	public static void marshal(final File file, final Object castorObject, final String rootElement, final String schemaLocation) throws Exception {
        try {
            try (final Transaction transaction = new Transaction()) {
            	try (final OutputStream outputStream = FileUtils.newBufferedOutputStream(file, transaction)) {
            		PiCastorUtils.marshal(XmlUtils.createStreamWriter(new UncloseableOutputStream(outputStream), file.getPath()), file.getPath(), castorObject, rootElement, schemaLocation);
            		transaction.commit();
            	}
            }
        } catch (final Exception e) {
            throw new IOException("Can not write " + file + ' ' + ExceptionUtils.getMessage(e), e);
        }

	}

    /**
     * A per-ensemble-member loop is requested when the adapter finds the ensemble member index tag
     * in the export file name.
     */
    public boolean isRunEnsembleMemberLoopRequired() {
        return getGeneralAdapter().exportFileContainsEnsembleMemberIndexTag(exportFileName);
    }

    public ConfigFile getModuleParameterFile() {
        return moduleParameterFile;
    }

    public File getExportFile() {
        return getGeneralAdapter().resolveExportFile(exportFileName);
    }

    public FileType getExportFileType() {
        return FileType.PARAMETER;
    }

    @Override
    public String toString() {
        final List<Object> list = new ArrayList<Object>(4);
        list.add("ExportParameterActivity:");
        list.add(moduleInstanceDescriptor.getId());
        // Shows "what-if" when no module parameter file was loaded, otherwise that file's version.
        list.add(moduleParameterFile == null ? "what-if" : moduleParameterFile.getVersion());
        list.add(getExportFile());
        return TextUtils.join(list, ' ');
    }
}
