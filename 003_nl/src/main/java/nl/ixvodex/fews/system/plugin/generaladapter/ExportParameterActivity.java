/*
 * Writes a module's parameters to an XML or Fast Infoset file for an external model run. The
 * constructor chooses the source once. A what-if scenario's raw parameter text comes first, then
 * its parameter object. Otherwise it uses the active module parameter file of the resolved module
 * instance. The constructor also fixes the export file name. run() writes whichever source is
 * present in that priority: new-schema files get location templates filled, parameter modifiers
 * applied and empty descriptions dropped before marshalling through a committed transaction.
 * Old-schema files are copied as text unless the target is Fast Infoset.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.ConfigComplexType;
import nl.ixvodex.fews.castor.ExportParameterActivityComplexType;
import nl.ixvodex.fews.castor.LocationModelLoopComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.TemplateLocationLoopingComplexType;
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
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.AutoCloseableXMLStreamWriter;
import nl.ixvodex.util.io.UncloseableOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportParameterActivity extends ExportActivity {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Module instance named by the activity's moduleInstanceId when that is configured, otherwise
	 * the adapter's own module instance.
	 */
	private final ModuleInstanceDescriptor moduleInstanceDescriptor;
	/**
	 * Null whenever either what-if source is present; otherwise a required active file, and
	 * construction fails if it is missing.
	 */
	private final ConfigFile moduleParameterFile;
	private final PiParameters whatIfModuleParameters;
	private final String exportFileName;
	private final String piModelParametersContent;
	/**
	 * True only when the parameter file's root element is "parameters"; it sends run() down the
	 * pi_modelparameters path instead of the old-schema path.
	 */
	private boolean newSchemaUsed;
	/**
	 * Stays NONE unless template location looping is configured; NONE skips template filling in
	 * run() and leaves the modifier location map empty.
	 */
	private TemplateFiller templateFiller = TemplateFiller.NONE;
	private ExportParameterActivityComplexType activityConfig;

	public ExportParameterActivity(final ExportParameterActivityComplexType activityConfig, final GeneralAdapter generalAdapter)
			throws Exception {
		super(activityConfig.getDescription(), generalAdapter);
		final GeneralAdapter adapter = getGeneralAdapter();
		final TaskRunDescriptor taskRunDescriptor = adapter.getTaskRunDescriptor();
		final ActiveConfigFiles files = taskRunDescriptor.getRunTime().getActiveConfigFiles();
		final String moduleInstanceId = activityConfig.getModuleInstanceId();
		final ConfigFile activityFile = generalAdapter.getConfigFile();
		// A configured id that is not among the region's module instances fails construction with
		// a message naming that id.
		if (moduleInstanceId != null)
			moduleInstanceDescriptor = ObjectUtils.requireNonNull(adapter.getRegionConfig().getModuleInstanceDescriptors().get(moduleInstanceId),
					activityFile.message("Can not find module instance id for export parameter activity %s", moduleInstanceId));
		else
			moduleInstanceDescriptor = adapter.getModuleInstanceDescriptor();
		this.activityConfig = activityConfig;
		this.piModelParametersContent = getPiModelParametersContent(taskRunDescriptor);
		this.whatIfModuleParameters = getWhatIfPiParameters(taskRunDescriptor);
		// The active parameter file is only looked up when the scenario supplies neither raw
		// content nor a parameter object, so what-if runs never need one.
		if (whatIfModuleParameters == null && piModelParametersContent == null)
			moduleParameterFile = ObjectUtils.requireNonNull(files.getActiveModuleParFiles().get(moduleInstanceDescriptor),
					activityFile.message("Can not find module parameter file for %s", moduleInstanceId));
		else
			moduleParameterFile = null;


		//When parameters came from a what-if scenario, raw pi file in new schema can not be checked because rootelement is not known yet
		if (moduleParameterFile == null) {
			newSchemaUsed = false;
		} else {
			try {
				// A failure while reading the root element is logged at debug level and the file
				// is treated as old schema.
				newSchemaUsed = moduleParameterFile.getRootElementName().equals("parameters");
			} catch (Exception e) {
				log.debug(e); //log exception and continue
				newSchemaUsed = false;
			}
		}

		// File name priority: configured name, then parameter file name, then the what-if owner
		// name. For example a configured "params" becomes "params.xml".
		if (activityConfig.getFileName() != null) exportFileName = ensureXmlExtension(activityConfig.getFileName());
		else if (moduleParameterFile != null) exportFileName = ensureXmlExtension(moduleParameterFile.getName());
		else if (whatIfModuleParameters == null)
			throw new GeneralAdapterException("Config.Error: No file name configured for export parameter activity of " + moduleInstanceDescriptor.getId());
		else {
			// Only reached with a what-if parameter object present, because a null one threw on
			// the branch above.
			assert whatIfModuleParameters != null && whatIfModuleParameters.getOwnerName() != null;
			exportFileName = ensureXmlExtension(whatIfModuleParameters.getOwnerName());
		}
		if (activityConfig.getTemplateLocationLooping() != null)
			templateFiller = TemplateFillerUtil.createTemplateFiller(activityConfig.getTemplateLocationLooping(),
					generalAdapter.getRegionConfig(), generalAdapter.getTaskRunDescriptor());
	}

	/**
	 * Returns null when the task has no what-if scenario or the scenario object is null; otherwise
	 * whatever the scenario holds as module parameters.
	 */
	private static PiParameters getWhatIfPiParameters(final TaskRunDescriptor taskRunDescriptor) {
		final WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
		if (whatIfScenarioDescriptor == WhatIfScenarioDescriptor.NONE) return null;
		final WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
		return whatIfScenario == null ? null : whatIfScenario.getModuleParameters();
	}

	/**
	 * Follows the same null rules as getWhatIfPiParameters, and also returns null when the
	 * scenario configures no config files.
	 */
	private static String getPiModelParametersContent(final TaskRunDescriptor taskRunDescriptor) {
		final WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
		if (whatIfScenarioDescriptor == WhatIfScenarioDescriptor.NONE) return null;
		final WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
		if (whatIfScenario == null) return null;
		final ConfigComplexType configFiles = whatIfScenario.getCastorObject().getWhatIfScenarioGroup().getConfigFiles();
		return configFiles == null ? null : configFiles.getPiModelParametersContent();
	}

	/**
	 * Fast Infoset names are kept as they are; otherwise ".xml" is appended unless the name
	 * already ends with it in any case. "a.XML" stays, "a" becomes "a.xml".
	 */
	private static String ensureXmlExtension(final String fileName) {
		if (XmlUtils.isFastInfoset(fileName)) return fileName;
		return TextUtils.endsWithIgnoreCase(fileName, ".xml") ? fileName : fileName + ".xml";
	}

	@Override
	public void run() throws Exception {
		final File exportFile = getExportFile();
		final GeneralAdapter adapter = getGeneralAdapter();
		adapter.ensureDirExists(exportFile.getParentFile());
		// When the adapter's recycle call returns true for the target file, nothing is written.
		if (adapter.recycle(exportFile)) return;

		// The branch order sets precedence: raw what-if text is written verbatim, ahead of a
		// what-if parameter object and ahead of any parameter file.
		if (piModelParametersContent != null) {
			log.debug("Exporting raw parameters created by What-if scenario...");
			FileUtils.writeText(exportFile, piModelParametersContent);
		} else if (whatIfModuleParameters != null) {
			log.debug("Exporting parameters created by What-if scenario...");
			marshal(exportFile, PiParameters.getCastorObject(whatIfModuleParameters), "Parameters", "pi_parameters.xsd");
		} else {
			if (moduleParameterFile == null) {
				throw new GeneralAdapterException("GA.Export.ParameterSet.Failed: No active parameter files for moduleInstanceDescriptor: " +
						moduleInstanceDescriptor);
			} else if (newSchemaUsed) {
				if (log.isDebugEnabled()) log.debug("Exporting parameters according to the pi_modelparameters.xsd format...");
				ModelParametersComplexType md = moduleParameterFile.unmarshal(ModelParametersComplexType.class, getGeneralAdapter().getTaskRunDescriptor());

				// If template filling leaves no groups and every location loop ignores missing
				// location sets, the activity ends without writing an export file.
				if (templateFiller != TemplateFiller.NONE) {
					md = templateFiller.fillTemplates(md);
					if (md.getGroupCount() == 0 && configuredAllNonExistingLocationSets(activityConfig))
						return;
				}

				// Modifiers run on the template-filled parameters, and empty descriptions are
				// removed after that, just before marshalling.
				md = applyModifiers(adapter, md);
				removeEmptyDescriptions(md);
				marshal(exportFile, md, "parameters", "pi_modelparameters.xsd");
			} else {
				// A Fast Infoset target cannot take the file's text as is, so the old-schema file
				// is unmarshalled and written again through the binary writer.
				if (XmlUtils.isFastInfoset(exportFile)) {
					log.debug("Exporting parameters according to the old pi_parameters.xsd format using fi");
					marshal(exportFile, moduleParameterFile.unmarshal(ParametersComplexType.class), "Parameters", "pi_parameters.xsd");
				} else {
					log.debug("Exporting parameters according to the old pi_parameters.xsd format...");
					// Text is copied unchanged; the transaction is committed only after the whole
					// text is written.
					try (Transaction transaction = new Transaction();
					     OutputStream os = FileUtils.newOutputStream(exportFile, transaction)) {
						IOUtils.writeText(os, moduleParameterFile.getText());
						transaction.commit();
					}
				}
			}
		}
	}

	/**
	 * True only when every location loop has a choice sequence whose
	 * ignore-non-existing-location-sets flag is set. A loop without a sequence makes it false, and
	 * zero loops make it true.
	 */
	private boolean configuredAllNonExistingLocationSets(ExportParameterActivityComplexType activityConfig) {
		TemplateLocationLoopingComplexType templateLocationLooping = activityConfig.getTemplateLocationLooping();
		for (int i = 0; i < templateLocationLooping.getLocationModelLoopCount(); i++) {
			LocationModelLoopComplexTypeChoiceSequence locationModelLoopComplexTypeChoiceSequence = templateLocationLooping.getLocationModelLoop(i).getLocationModelLoopComplexTypeChoice().getLocationModelLoopComplexTypeChoiceSequence();
			if (locationModelLoopComplexTypeChoiceSequence == null || !locationModelLoopComplexTypeChoiceSequence.getIgnoreNonExistingLocationSets())
				return false;
		}
		return true;
	}

	/**
	 * Sets each parameter description that is an empty string to null. Null and non-empty
	 * descriptions are left unchanged.
	 */
	private static void removeEmptyDescriptions(final ModelParametersComplexType moduleParameters) {
		for (int i = 0; i < moduleParameters.getGroupCount(); i++) {
			ModelParameterGroupComplexTypeChoice choice = moduleParameters.getGroup(i).getModelParameterGroupComplexTypeChoice();
			for (int parIdx = 0; parIdx < choice.getParameterCount(); parIdx++) {
				ModelParameterComplexType parameter = choice.getParameter(parIdx);
				if (parameter.getDescription() != null && parameter.getDescription().isEmpty()) {
					parameter.setDescription(null);
					log.debug("trimmed empty description for parameter %s", parameter.getId());
				}
			}
		}
	}

	/**
	 * Returns the input unchanged when the data store holds no modifiers. Otherwise the parameter
	 * file is mapped to the template filler's locations, and only when a filler exists.
	 */
	private ModelParametersComplexType applyModifiers(final GeneralAdapter adapter, final ModelParametersComplexType inputParameters)
			throws IOException {
		ModuleParameterModifiers moduleParameterModifiers = adapter.getDataStore().getRuns().getModuleParameterModifiers();
		if (moduleParameterModifiers.size() == 0) return inputParameters;

		final Set modifierTypes = adapter.getTaskRunDescriptor().getRunTime().getEnabledModifierTypes();
		final Map parameterConfigFileToModuleInstanceLocationIdMap = new HashMap();
		if (this.templateFiller != TemplateFiller.NONE)
			parameterConfigFileToModuleInstanceLocationIdMap.put(moduleParameterFile, templateFiller.getLocations());
		return moduleParameterModifiers.processParameterModifiers(modifierTypes, inputParameters, moduleParameterFile,
				moduleInstanceDescriptor, adapter.getRunPeriod(), adapter.getTimeZone(), adapter.getTaskRunDescriptor().getRunTime().
						getArchiveMetaDataBuilder(), parameterConfigFileToModuleInstanceLocationIdMap, adapter.getRegionConfig().getModifierTypes(), adapter.getTaskRunDescriptor());
	}


	/**
	 * The writer gets an uncloseable view of the stream, so closing the writer leaves the output
	 * stream open for the commit that follows. Any failure skips the commit and is rethrown as an
	 * IOException naming the file.
	 */
	public static void marshal(final File file, final Object parameters, final String rootElementName,
							   final String xmlSchemaLocation) throws Exception {
		try (Transaction transaction = new Transaction(); final OutputStream os = FileUtils.newBufferedOutputStream(file, transaction)) {
			try (final AutoCloseableXMLStreamWriter writer = XmlUtils.createStreamWriter(new UncloseableOutputStream(os), file.getPath())) {
				PiCastorUtils.marshal(writer, file.getPath(), parameters, rootElementName, xmlSchemaLocation);
			}
			transaction.commit();
		} catch (final Exception e) {
			throw new IOException("Can not write " + file + ' ' + ExceptionUtils.getMessage(e), e);
		}
	}

	@Override
	public boolean isRunEnsembleMemberLoopRequired() {
		// Whether the ensemble member loop is needed depends only on the adapter finding an
		// ensemble member index tag in the export file name.
		return getGeneralAdapter().exportFileContainsEnsembleMemberIndexTag(exportFileName);
	}

	public ConfigFile getModuleParameterFile() { return moduleParameterFile; }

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
		// Uses "what-if" in place of a version when no parameter file is used.
		return StringJoiner.newSkipMissing(" ")
				.add("ExportParameterActivity:")
				.add(moduleInstanceDescriptor.getId())
				.add(moduleParameterFile == null ? "what-if" : moduleParameterFile.getVersion())
				.add(getExportFile())
				.toString();
	}
}
