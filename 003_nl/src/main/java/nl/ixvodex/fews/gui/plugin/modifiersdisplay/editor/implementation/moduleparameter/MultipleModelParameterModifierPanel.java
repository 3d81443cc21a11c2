/*
 * Shows the module parameters of several config files side by side in one editable table, with one
 * model per config file, or one per location of each config file when the config uses attribute
 * modifiers. It also turns the edits back into editor results. run() builds everything in order:
 * it reads the config and the file/location mappings, loads the unmodified parameters twice, puts
 * both copies into a common display order, overlays the stored modifier, and then wires up the
 * table model, renderer, cell editor, grouped header and relation controls. The host must call
 * setEnvironment, setModifier, setForecastingMode, setModifierEditorSettingsStorage and
 * provideCustomComponent before run(), because run() reads the fields those calls fill. Auto
 * calibration bounds and selections move between the table model, the in-memory settings storage
 * and user settings keyed by modifier type, config file bare name and, in attribute mode, location
 * id. dispose() writes them back to user settings.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import nl.ixvodex.fews.castor.pi.GlobalTableComplexType;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.castor.pi.RowComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.consumers.EnvironmentConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.ForecastingModeConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Messages;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.autocalibrate.AutoCalibrationDialog;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayParameterMultipleModelModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.MultipleModelParameterEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.AutoCalibrationConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ModifierEditorSettingsConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.CustomComponentProvider;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.ModifierEditorSettingsProvider;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.settings.ModifierEditorSettings;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.settings.ModifierEditorSettingsInMemoryStorage;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.AutoCalibrationInfo;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.AutoCalibrationParameterSettings;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.MultipleModelModifierEditorSettings;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.MultipleModelModifierTableModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.MultipleModelParameterCellEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.MultipleModelParameterCellRenderer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.MultipleLocationAttributeEditorResult;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.MultipleModelParameterEditorResult;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.MultipleModifierLocationAttributeEditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.SingleLocationAttributeEditorResult;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.gui.plugin.opendacalibrationdisplay.util.OpenDAModifiersUtil;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.MultipleModelParameterModifierType;
import nl.ixvodex.fews.system.data.config.region.MultipleModuleParameterModifierConfig;
import nl.ixvodex.fews.system.data.runs.AttributeModifier;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.generaladapter.ModelTemplateFiller;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ColumnGroup;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.GroupableTableHeader;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The consumer and provider interfaces let the host inject the environment, forecasting mode,
 * settings storage and auto calibration hooks. Through them the host also pulls the export and
 * auto-calibrate buttons and the current settings back out of the panel.
 */
public class MultipleModelParameterModifierPanel extends MultipleModelParameterEditor implements EnvironmentConsumer,
	CustomComponentProvider, ForecastingModeConsumer, ModifierEditorSettingsProvider,
	ModifierEditorSettingsConsumer, AutoCalibrationConsumer, Disposable {
	private static final Logger log = LogManager.getLogger();

	/**
	 * User-settings subject for every auto calibration key. Each key is modType plus
	 * "_LowerBoundaries_", "_UpperBoundaries_" or "_Selected_", plus the config file bare name,
	 * plus "_" and the location id in attribute mode. The readers and the writers below must build
	 * the same keys.
	 */
	public static final String AUTO_CALIBRATION_SUBJECT = "AutoCalibration";

	/**
	 * Holds the unmodified models in display order, one per column group. Its indexes run parallel
	 * to displayedModifiedParameters and templates. In attribute mode there is one entry per
	 * location, walking the config files in array order and each file's locations in mapping
	 * order; otherwise there is one entry per config file.
	 */
	private PiModuleParameters[] displayedOriginalParameters = null;
	private PiModuleParameters[] displayedModifiedParameters = null;
	/**
	 * Filled only in attribute mode, by createTemplateArray. These raw models still hold the
	 * attribute-id placeholders, which link each parameter or table cell to an attribute
	 * definition.
	 */
	private PiModuleParameters[] templates = null;
	/**
	 * Taken from the modifier in run(). Its order fixes the model index used by every loop that
	 * walks config files.
	 */
	private ConfigFile[] configFilesNames = null;

	private MultipleModelModifierTableModel multipleModelModifierTableModel = null;
	private DisplayParameterMultipleModelModifier modifier = null;

	/**
	 * True while run() sets up controls, or while the selection listener changes the radio buttons
	 * itself. The shared radio listener then returns early, so programmatic changes are never
	 * written back into the table model as preserve types.
	 */
	private boolean disableEvents = false;
	/**
	 * Last selected row that is a parameter row. It stays -1 until the user selects one, and while
	 * it is -1 radio clicks change nothing.
	 */
	private int selectedRow = -1;
	private MultipleModelParameterCellEditor cellEditor = null;
	/**
	 * Static, so it is shared by every panel in the JVM: the export chooser reopens in the last
	 * directory picked in any of them.
	 */
	private static File lastSelectedExportDirectory = null;
	private MultipleModuleParameterModifierConfig multipleModuleParameterModifierConfig = null;
	private JRadioButton preserveRatioOption = null;
	private JRadioButton preserveDifferenceOption = null;
	private JRadioButton noRelationOption = null;
	private JCheckBox preserveRatioCheckBox = null;
	/**
	 * Set from setForecastingMode before run(). run() passes it to the cell editor at
	 * construction, so a later change reaches the editor only if run() is called again.
	 */
	private boolean readOnly = false;
	/**
	 * Maps each config file to its locations. createConfigFileLocationMapping derives the inverse
	 * map below from it, and the two are only consistent right after run() assigns both.
	 */
	private Map<ConfigFile, Locations> configFileLocationMapping = new HashMap<>();
	private Map<Location, ConfigFile> locationConfigFileMapping = new HashMap<>();
	private FewsEnvironment fewsEnvironment = null;
	private MultipleModelModifierEditorSettings multipleModelModifierEditorSettings = null;
	private JButton autoCalibrateButton = null;
	private AutoCalibrationDialog autoCalibrationDialog = null;
	private ModifierEditorSettingsInMemoryStorage modifierEditorSettingsInMemoryStorage  = null;
	/**
	 * Handed to the cell editor in run(). Firing it stores and persists the current auto
	 * calibration settings through applyAutoCalibrationParameterSettings.
	 */
	private final ActionListener applyAutoCalibrationSettingsActionListener = e -> applyAutoCalibrationParameterSettings();
	private ModifierDescriptor[] activeModifierDescriptors = null;
	/**
	 * A list with all modifiers enabled to use their configuration (selection, lower & upper boundary values)
	 * for the auto calibration.
	 */
	private ModifierDescriptor[] modifierDescriptorsForAutoCalibration = (ModifierDescriptor[]) ModifierDescriptor.clasz.emptyArray();
	/**
	 * The lambda reads the fields when it fires, not when it is created. It therefore sees the
	 * descriptor array cloned by the most recent showAutoCalibrationDialog call.
	 */
	private final ActionListener saveAutoCalibrationModifiersListener = e -> OpenDAModifiersUtil.saveAutoCalibrationModifiers(modifierEditorSettingsInMemoryStorage, fewsEnvironment, modifierDescriptorsForAutoCalibration);
	private ActionListener autoCalibrationFinishActionListener = null;
	private Set<String> modifierTypeIds = null;
	/**
	 * Passed through unchanged to the auto calibration dialog when the dialog is first created.
	 */
	private Thread[] autoCalibrationThreadPlaceholder;
	private ActionListener autoCalibrationStartActionListener;

	@Override
	public void setForecastingMode(boolean forecastingMode) {
		// Read-only exactly when the host is not in forecasting mode.
		readOnly = !forecastingMode;
	}

	/**
	 * Pushes readOnly into the table model and the four relation controls. It must run after run()
	 * has created those controls; run() calls it near its end.
	 */
	private void enableButtons() {
		multipleModelModifierTableModel.setReadOnly(readOnly);
		preserveRatioCheckBox.setEnabled(!readOnly);
		preserveRatioOption.setEnabled(!readOnly);
		preserveDifferenceOption.setEnabled(!readOnly);
		noRelationOption.setEnabled(!readOnly);
	}

	/**
	 * Settings may arrive before or after run(). If the table model already exists, its auto
	 * calibration settings are replaced now; otherwise run() picks them up through
	 * getAutoCalibrationParameterSettings. Passing any other settings class fails the cast with a
	 * ClassCastException.
	 */
	@Override
	public void setModifierSettings(ModifierEditorSettings settings) {
		multipleModelModifierEditorSettings = (MultipleModelModifierEditorSettings) settings;
		if (multipleModelModifierTableModel != null) {
			multipleModelModifierTableModel.setAutoCalibrationParameterSettingsArray(multipleModelModifierEditorSettings.getAutoCalibrationParameterSettings());
		}
	}

	/**
	 * Restores the per-row preserve types and the checkbox from stored settings. With no stored
	 * settings it returns at once and leaves run()'s defaults: checkbox selected, and "no
	 * relation" in the radio group.
	 */
	private void updateSettings() {
		if (multipleModelModifierEditorSettings == null) {
			return;
		}

		for (int i = 0; i < multipleModelModifierTableModel.valueApplierCount(); i++) {
			int selectedOption = multipleModelModifierEditorSettings.getSelectedOption(i);
			multipleModelModifierTableModel.setSelectedPreserveType(i, selectedOption);
		}

		preserveRatioCheckBox.setSelected(multipleModelModifierEditorSettings.isEnablePreserveRatioDifference());
		// The checkbox stays enabled only if it is selected. Once stored settings switch
		// preservation off, the checkbox stays greyed out until the user selects a row whose
		// parameter has a configured relation.
		preserveRatioCheckBox.setEnabled(preserveRatioCheckBox.isSelected());
		enableUpdateRelatedParameters(multipleModelModifierEditorSettings.isEnablePreserveRatioDifference());
	}

	/**
	 * Takes a snapshot of the checkbox, each row's preserve type and the table model's auto
	 * calibration arrays. AutoCalibrationInfo is attached only when those arrays exist, so
	 * settings without auto calibration carry no model references. Requires run() to have built
	 * the controls.
	 */
	@Override
	public MultipleModelModifierEditorSettings provideCurrentSettings() {
		boolean selected = preserveRatioCheckBox.isSelected();
		MultipleModelModifierEditorSettings settings = new MultipleModelModifierEditorSettings(selected);

		for (int i = 0; i < multipleModelModifierTableModel.valueApplierCount(); i++) {
			settings.saveSelectedOption(i, multipleModelModifierTableModel.getPreserveType(i));
		}
		AutoCalibrationParameterSettings[][] autoCalibrationParameters = multipleModelModifierTableModel.getAutoCalibrationParameters();
		settings.setAutoCalibrationParameterSettings(autoCalibrationParameters);
		if (autoCalibrationParameters != null) {
			settings.setAutoCalibrationModifierInfo(getAutoCalibrationModifierInfo());
		}
		return settings;
	}

	/**
	 * Writes the XML of each modified model into the chosen directory, naming each file through
	 * getOutputFileName plus ".xml". Cancelling the chooser writes nothing. An IOException stops
	 * the loop with a RuntimeException, and any files written before it stay on disk.
	 */
	private void exportModuleParameterFile() {
		String title = Messages.get("Modifier.chooseDirectoryPanelTitle");
		JFileChooser chooser = new FastFileChooser();
		chooser.setDialogTitle(title);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setApproveButtonText(title);

		if (lastSelectedExportDirectory != null) {
			chooser.setCurrentDirectory(lastSelectedExportDirectory);
		}
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// Remembered before writing, so the next export starts in this directory even if this
			// one fails.
			lastSelectedExportDirectory = chooser.getSelectedFile();
			PiModuleParameters[] modifiedParameterModels = multipleModelModifierTableModel.getModifiedParameterModels();
			String[] xmls = new String[modifiedParameterModels.length];
			for (int index = 0; index < xmls.length; index++) {
				xmls[index] = modifiedParameterModels[index].getXml();
				String outputFileName = getOutputFileName(modifiedParameterModels[index].getResolvedTemplateLocation(), locationConfigFileMapping, configFilesNames);
				try (FileWriter writer = new FileWriter(new File(chooser.getSelectedFile(), outputFileName + ".xml"));
					BufferedWriter bufferedWriter = new BufferedWriter(writer)) {
					bufferedWriter.write(xmls[index]);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * Example: for a location with id L1 that is mapped to a file named params, the result is
	 * "params_L1". Location.NONE, or a location missing from the map, falls back to the first
	 * config file's name. That fallback needs at least one config file.
	 */
	private static String getOutputFileName(Location location, Map<Location, ConfigFile> locationConfigFiles, ConfigFile[] configFiles) {
		if (location == Location.NONE) {
			return configFiles[0].getName();
		}
		ConfigFile configFile = locationConfigFiles.get(location);
		if (configFile != null) {
			return configFile.getName() + "_" + location.getId();
		}
		return configFiles[0].getName();
	}

	/**
	 * Creates autoCalibrateButton, which run() reads to set its visibility. This method must
	 * therefore be called before run(), or run() throws a NullPointerException.
	 */
	@Override
	public JComponent provideCustomComponent(Modifier modifier) {
		String label = Messages.get("Modifier.createModuleParameterFileLabel");
		JButton button = new JButton(label);
		button.addActionListener(e -> exportModuleParameterFile());
		autoCalibrateButton = new JButton("Auto calibrate");
		autoCalibrateButton.addActionListener(e -> showAutoCalibrationDialog());
		return SwingUtils.alignHorizontal(autoCalibrateButton, button);
	}

	@Override
	public void setModifier(Modifier modifier) {
		this.modifier = (DisplayParameterMultipleModelModifier) modifier;
	}

	/**
	 * Overlays the stored modifier onto the modified copy. Attribute mode walks config files and
	 * their locations in the same order createUnModifiedParameterList used, so parameterModelIndex
	 * addresses matching entries in parameters and templates. Otherwise the stored XML at each
	 * config file index is merged into the model at the same index. Any failure is rethrown as a
	 * RuntimeException with the original message.
	 */
	private void applyModifiers(DisplayParameterMultipleModelModifier modifier,
		PiModuleParameters[] parameters) {
		MultipleModelParameterModifierType modifierEditorType =
			(MultipleModelParameterModifierType) modifier.getModifierEditorType();
		String[] parameterXmls = modifier.getParameterXmls();
		if (modifierEditorType.getMultipleModuleParameterModifierConfig().isUseAttributeModifiers()) {
			int parameterModelIndex = 0;
			for (int index = 0; index < configFilesNames.length; index++) {
				ConfigFile configFile = configFilesNames[index];
				Locations locations = configFileLocationMapping.get(configFile);
				// Every config file needs an entry in configFileLocationMapping; without one,
				// locations is null and this loop throws.
				for (int indexLocations = 0; indexLocations < locations.size(); indexLocations++) {
					try {
						Location location = locations.get(indexLocations);
						applyLocationAttributeModifiers(modifier, parameters[parameterModelIndex], templates[parameterModelIndex], location);
						parameterModelIndex++;
					} catch (Exception e) {
						throw new RuntimeException(e.getMessage(), e);
					}
				}
			}
		} else {
			for (int index = 0; index < configFilesNames.length; index++) {
				try {
					applyModuleParameterModifiers(parameterXmls, parameters, index);
				} catch (Exception e) {
					throw new RuntimeException(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * For each attribute modifier whose location id equals this location's id, finds the
	 * parameters that the template ties to that attribute and writes the modifier's value into the
	 * modified model. Table parameters are matched cell by cell on template text. Scalar
	 * parameters are matched through their attribute definition, and the value is written
	 * according to the definition's type.
	 */
	private void applyLocationAttributeModifiers(DisplayParameterMultipleModelModifier modifier,
		PiModuleParameters modifiedParameters, PiModuleParameters templateParameters, Location location) {
		AttributeModifier[] attributeModifiers = modifier.getAttributeModifiers();
		if (attributeModifiers == null) {
			return;
		}
		for (AttributeModifier attributeModifier : attributeModifiers) {
			if (!attributeModifier.getLocationId().equals(location.getId())) {
				continue;
			}
			for (int index = 0; index < modifiedParameters.parameterCount(); index++) {
				if (modifiedParameters.isTable(index)) {
					GlobalTableComplexType templateTable =
						(GlobalTableComplexType) templateParameters.getParameterValue(index);
					GlobalTableComplexType modifiedTable =
						(GlobalTableComplexType) modifiedParameters.getParameterValue(index);
					for (int rowIndex = 0; rowIndex < templateTable.getRowCount(); rowIndex++) {
						// template cells hold the attribute id between a leading and a trailing delimiter
						RowComplexType row = templateTable.getRow(rowIndex);
						String a = row.getA();
						// Stripping the first and last characters turns a seven-character cell
						// into its five inner characters, which are then compared with the
						// attribute id. A match writes String.valueOf of the number into the same
						// row and column of the modified table.
						if (a.substring(1, a.length() - 1).equals(attributeModifier.getAttributeId())) {
							modifiedTable.getRow(rowIndex).setA(String.valueOf(attributeModifier.getNumber()));
						}
						String b = row.getB();
						// The second cell is optional, and the third is examined only when the
						// second exists; the first cell is assumed present in every row.
						if (b != null) {
							if (b.substring(1, b.length() - 1).equals(attributeModifier.getAttributeId())) {
								modifiedTable.getRow(rowIndex).setB(String.valueOf(attributeModifier.getNumber()));
							}
							String c = row.getC();
							if (c != null) {
								if (c.substring(1, c.length() - 1).equals(attributeModifier.getAttributeId())) {
									modifiedTable.getRow(rowIndex).setC(String.valueOf(attributeModifier.getNumber()));
								}
							}
						}
					}
				} else {
					// Scalar parameters for which ModifiersUtil finds no attribute definition in
					// the region config are left untouched.
					AttributeDef attributeDef = ModifiersUtil.getAttributeDef(index, templateParameters,
						fewsEnvironment.getRegionConfig().getAttributeDefs());
					if (attributeDef == null) {
						continue;
					}
					if (attributeDef.getId().equals(attributeModifier.getAttributeId())) {
						// Only NUMBER, BOOLEAN and TEXT definitions write a value; a definition of
						// any other type leaves the parameter as loaded.
						if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
							modifiedParameters.setParameterValue(index, attributeModifier.getNumber());
						}
						if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
							modifiedParameters.setParameterValue(index, attributeModifier.getBoolean());
						}
						if (attributeDef.getType() == AttributeDef.Type.TEXT) {
							modifiedParameters.setParameterValue(index, attributeModifier.getText());
						}
					}
				}
			}
		}
	}

	/**
	 * Parses the stored XML for config file index and copies each of its values into the displayed
	 * model. Parameters are matched by group id and parameter id, not by position, because the
	 * displayed model has been reordered and filtered. A null array or a null entry means nothing
	 * is stored for that file.
	 */
	private static void applyModuleParameterModifiers(String[] parametersXmls, PiModuleParameters[] parameters,
		int index) throws IOException {
		if (parametersXmls == null) {
			return;
		}
		if (parametersXmls[index] == null) {
			return;
		}
		PiModuleParameters currentModifiedParameters = new PiModuleParameters(parametersXmls[index]);
		for (int modelIndex = 0; modelIndex < currentModifiedParameters.parameterCount(); modelIndex++) {
			String parameterGroup = currentModifiedParameters.getGroupId(modelIndex);
			String parameterIndex = currentModifiedParameters.getParameterId(modelIndex);
			int indexParameter = parameters[index].indexOfParameter(parameterGroup, parameterIndex);
			// -1 means the stored parameter is not displayed, for example because it is hidden or
			// is missing from one of the files; its value is dropped.
			if (indexParameter != -1) {
				parameters[index]
					.setParameterValue(indexParameter,
						currentModifiedParameters.getParameterValue(modelIndex));
			}
		}
	}

	/**
	 * Builds fresh models from the config files on every call, which is why run() calls it twice
	 * to get independent original and modified sets. In attribute mode it returns one model per
	 * location, with templates filled for that location and modifiers not applied, so the values
	 * are the base attribute values. Otherwise it returns one model per config file, parsed
	 * directly.
	 */
	private PiModuleParameters[] createUnModifiedParameterList() {
		if (multipleModuleParameterModifierConfig.isUseAttributeModifiers()) {
			ArrayList<PiModuleParameters> parameterList = new ArrayList<>();
			int configFilesCount = configFilesNames.length;
			for (int i = 0; i < configFilesCount; i++) {
				ConfigFile configFile = configFilesNames[i];
				Locations locations = configFileLocationMapping.get(configFile);
				for (int j = 0; j < locations.size(); j++) {
					Location location = locations.get(j);
					ModelTemplateFiller piTemplateFiller = new ModelTemplateFiller(location,
						fewsEnvironment.getRegionConfig(), TaskRunDescriptor.NONE);
					piTemplateFiller.setApplyModifiers(false);
					String modelParamXml = ModifiersUtil.getPiModelParametersXmlText(configFile);
					ModelParametersComplexType modelParameters = null;
					try {
						modelParameters = (ModelParametersComplexType) PiCastorUtils
							.createCastorFromXmlText(modelParamXml,
								ModelParametersComplexType.class);
					} catch (IOException e) {
						throw new RuntimeException(e.getMessage(), e);
					}
					parameterList.add(new PiModuleParameters(piTemplateFiller.fillTemplates(modelParameters), location));
				}
			}
			return parameterList.toArray(new PiModuleParameters[parameterList.size()]);
		} else {
			PiModuleParameters[] parameters = new PiModuleParameters[configFilesNames.length];
			int configFilesCount = configFilesNames.length;
			for (int i = 0; i < configFilesCount; i++) {
				ConfigFile configFile = configFilesNames[i];
				try {
					ModelParametersComplexType modelParameters = (ModelParametersComplexType) PiCastorUtils
						.createCastorFromXmlText(ModifiersUtil.getPiModelParametersXmlText(configFile),
							ModelParametersComplexType.class);
					if (multipleModuleParameterModifierConfig.isUseAttributeModifiers()) {
						Location location = configFileLocationMapping.get(configFile).getFirst();
						ModelTemplateFiller piTemplateFiller = new ModelTemplateFiller(location,
							fewsEnvironment.getRegionConfig(), TaskRunDescriptor.NONE);
						piTemplateFiller.setApplyModifiers(false);
						parameters[i] = new PiModuleParameters(piTemplateFiller.fillTemplates(modelParameters), location);
					} else {
						parameters[i] = new PiModuleParameters(modelParameters);
					}
				} catch (Exception e) {
					throw new RuntimeException(e.getMessage(), e);
				}
			}
			return parameters;
		}
	}

	/**
	 * An edit counts whether it has been committed to the table model or is still held by the cell
	 * editor. Both exist only after run().
	 */
	@Override
	public boolean isEdited() {
		return multipleModelModifierTableModel.isEdited() || cellEditor.isEdited();
	}

	/**
	 * Returns null when nothing was edited. In attribute mode the result holds per-location
	 * attribute modifiers; otherwise it holds each modified model's XML, paired by index with
	 * configFilesNames.
	 */
	@Override
	public EditorResults getEditorResult() {
		if (!isEdited()) {
			return null;
		}
		if (multipleModuleParameterModifierConfig.isUseAttributeModifiers()) {
			return getLocationAttributeEditorResults();
		} else {
			PiModuleParameters[] modifiedParameterModels = multipleModelModifierTableModel.getModifiedParameterModels();
			String[] xmls = new String[modifiedParameterModels.length];
			for (int index = 0; index < xmls.length; index++) {
				xmls[index] = modifiedParameterModels[index].getXml();
			}
			return new MultipleModelParameterEditorResult(xmls, configFilesNames);
		}
	}

	/**
	 * True when the config names observed time series for calibration, one of the two conditions
	 * run() uses to show the auto-calibrate button.
	 */
	public boolean hasAutoCalibrationTimeSeries() {
		return multipleModuleParameterModifierConfig.getCalibrationObservedTimeSeries() != null;
	}

	/**
	 * Bundles the current arrays and mappings for consumers of the stored settings. templates is
	 * null outside attribute mode.
	 */
	public AutoCalibrationInfo getAutoCalibrationModifierInfo() {
		return new AutoCalibrationInfo(
			configFilesNames,
			configFileLocationMapping,
			templates,
			displayedModifiedParameters,
			displayedOriginalParameters,
			multipleModuleParameterModifierConfig
		);
	}

	/**
	 * Walks config files and locations in the same order as applyModifiers, and compares each
	 * modified parameter with its original. It produces one result per location, even when nothing
	 * differs there. Tables go through processTableParameter; scalars are compared by value type,
	 * and only changed values become attribute modifiers.
	 */
	private MultipleModifierLocationAttributeEditorResults getLocationAttributeEditorResults() {
		int parameterModelIndex = 0;
		ArrayList<SingleLocationAttributeEditorResult> singleLocationAttributeEditorResults = new ArrayList<>();
		for (int index = 0; index < configFilesNames.length; index++) {
			Locations locations = configFileLocationMapping.get(configFilesNames[index]);
			for (int indexLocations = 0; indexLocations < locations.size(); indexLocations++) {
				Location location = locations.get(indexLocations);
				SingleLocationAttributeEditorResult attributeModifiesEditorResult = new SingleLocationAttributeEditorResult(
					location);
				PiModuleParameters modifiedParameterModel = displayedModifiedParameters[parameterModelIndex];
				for (int index2 = 0; index2 < modifiedParameterModel.parameterCount(); index2++) {
					String parameterId = modifiedParameterModel.getParameterId(index2);
					if (modifiedParameterModel.isTable(index2)) {
						GlobalTableComplexType modifiedTable =
							(GlobalTableComplexType) displayedModifiedParameters[parameterModelIndex]
								.getParameterValue(index2);
						GlobalTableComplexType originalTable =
							(GlobalTableComplexType) displayedOriginalParameters[parameterModelIndex]
								.getParameterValue(index2);
						GlobalTableComplexType templateTable =
							(GlobalTableComplexType) templates[parameterModelIndex].getParameterValue(index2);
						processTableParameter(templateTable, modifiedTable, originalTable,
							attributeModifiesEditorResult);
					} else {
						AttributeDef attributeDef = ModifiersUtil.getAttributeDef(index2, templates[parameterModelIndex],
							fewsEnvironment.getRegionConfig().getAttributeDefs());
						if (attributeDef == null) {
							// A parameter with no attribute definition is logged and skipped, so
							// it adds nothing to this location's result.
							log.error("Attribute " + parameterId + " not found!");
							continue;
						}
						// The three type checks are independent, so a parameter contributes under
						// whichever of them returns true.
						if (modifiedParameterModel.isDouble(index2)) {
							double modifiedValue = (Double) displayedModifiedParameters[parameterModelIndex]
								.getParameterValue(index2);
							double originalValue = (Double) displayedOriginalParameters[parameterModelIndex]
								.getParameterValue(index2);
							ModifiersUtil.addNumberAttributeModifier(originalValue, modifiedValue, attributeDef,
								attributeModifiesEditorResult);
						}
						if (modifiedParameterModel.isBoolean(index2)) {
							boolean modifiedValue = (Boolean) displayedModifiedParameters[parameterModelIndex]
								.getParameterValue(index2);
							boolean originalValue = (Boolean) displayedOriginalParameters[parameterModelIndex]
								.getParameterValue(index2);
							addBooleanAttributeModifier(originalValue, modifiedValue, attributeDef, location,
								attributeModifiesEditorResult);
						}
						if (modifiedParameterModel.isString(index2)) {
							String modifiedValue = (String) displayedModifiedParameters[parameterModelIndex]
								.getParameterValue(index2);
							String originalValue = (String) displayedOriginalParameters[parameterModelIndex]
								.getParameterValue(index2);
							addTextAttributeModifier(originalValue, modifiedValue, attributeDef, location,
								attributeModifiesEditorResult);
						}
					}
				}
				singleLocationAttributeEditorResults.add(attributeModifiesEditorResult);
				parameterModelIndex++;
			}
		}
		return new MultipleModifierLocationAttributeEditorResults(
			new MultipleLocationAttributeEditorResult(singleLocationAttributeEditorResults));
	}

	/**
	 * For each row, looks up the attribute definition named by the template cell with its
	 * delimiters stripped. For NUMBER attributes it parses the modified and original cell texts as
	 * doubles and hands both to ModifiersUtil. Template rows are read at the modified table's row
	 * indexes, so all three tables must have the same row count. Cells that do not parse as
	 * numbers throw NumberFormatException.
	 */
	private void processTableParameter(GlobalTableComplexType templateTable,
		GlobalTableComplexType modifiedTable, GlobalTableComplexType originalTable,
		SingleLocationAttributeEditorResult attributeModifiesEditorResult) {
		AttributeDefs attributeDefs = fewsEnvironment.getRegionConfig().getAttributeDefs();
		for (int rowIndex = 0; rowIndex < modifiedTable.getRowCount(); rowIndex++) {
			RowComplexType row = templateTable.getRow(rowIndex);
			String a = row.getA();
			AttributeDef attributeDef = attributeDefs.get(a.substring(1, a.length() - 1));
			if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
				double modifiedTableValue = Double.parseDouble(modifiedTable.getRow(rowIndex).getA());
				ModifiersUtil.addNumberAttributeModifier(Double.parseDouble(originalTable.getRow(rowIndex).getA()),
					modifiedTableValue, attributeDef, attributeModifiesEditorResult);
			}
			String b = row.getB();
			if (b != null) {
				AttributeDef attributeDefvalue2 = attributeDefs.get(b.substring(1, b.length() - 1));
				if (attributeDefvalue2.getType() == AttributeDef.Type.NUMBER) {
					double modifiedTableValue = Double.parseDouble(modifiedTable.getRow(rowIndex).getB());
					ModifiersUtil.addNumberAttributeModifier(Double.parseDouble(originalTable.getRow(rowIndex).getB()),
						modifiedTableValue, attributeDefvalue2, attributeModifiesEditorResult);
				}
				String c = row.getC();
				if (c != null) {
					AttributeDef attributeDefParameterValue3 = attributeDefs.get(c.substring(1, c.length() - 1));
					if (attributeDefParameterValue3.getType() == AttributeDef.Type.NUMBER) {
						double modifiedTableValue = Double.parseDouble(modifiedTable.getRow(rowIndex).getC());
						ModifiersUtil.addNumberAttributeModifier(Double.parseDouble(originalTable.getRow(rowIndex).getC()),
							modifiedTableValue, attributeDefParameterValue3, attributeModifiesEditorResult);
					}
				}
			}
		}
	}

	/**
	 * Records a modifier only when the value changed, so untouched booleans add no entries to the
	 * result.
	 */
	private static void addBooleanAttributeModifier(boolean original, boolean modified, AttributeDef attributeDef,
		Location location, SingleLocationAttributeEditorResult attributeModifiesEditorResult) {
		if (modified != original) {
			attributeModifiesEditorResult.addBooleanAttributeModifier(modified, attributeDef);
		}
	}

	/**
	 * Records a modifier only when TextUtils.equals reports the two texts as different.
	 */
	private static void addTextAttributeModifier(String original, String modified, AttributeDef attributeDef,
		Location location, SingleLocationAttributeEditorResult attributeModifiesEditorResult) {
		if (!TextUtils.equals(original, modified)) {
			attributeModifiesEditorResult.addTextAttributeModifier(modified, attributeDef);
		}
	}

	/**
	 * True only if every model has the id; an empty array gives true.
	 */
	private static boolean allModelsContainParameter(String parameterId, PiModuleParameters[] models) {
		for (PiModuleParameters model : models) {
			if (model.getIndex(parameterId) == -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Lists the preferred order first, then the remaining parameters in the first model's order;
	 * both passes keep only ids that are not hidden and appear in every model. Example: with
	 * preferred [k2, k1], first model [k1, k2, k3, k4], k3 hidden and k4 present everywhere, the
	 * result is [k2, k1, k4]. models must be non-empty.
	 */
	private static ArrayList<String> createListWithParameterIdsInDisplayOrder(
		MultipleModuleParameterModifierConfig multipleModuleParameterModifierConfig, PiModuleParameters[] models) {
		ArrayList<String> preferredParametersInOwnOrder = new ArrayList<>();
		for (int i = 0; i < multipleModuleParameterModifierConfig.getPreferredOrderSize(); i++) {
			String parameterId = multipleModuleParameterModifierConfig.getPreferredOrder(i);
			boolean parameterIdHidden = multipleModuleParameterModifierConfig.isHiddenParameter(parameterId);
			// skip parameters not available in all module parameter files
			if (allModelsContainParameter(parameterId, models) && !parameterIdHidden) {
				preferredParametersInOwnOrder.add(parameterId);
			}
		}
		for (int index = 0; index < models[0].parameterCount(); index++) {
			String parameterId = models[0].getParameterId(index);
			boolean parameterIdHidden = multipleModuleParameterModifierConfig.isHiddenParameter(parameterId);
			// skip parameters not available in all module parameter files
			if (allModelsContainParameter(parameterId, models) && !parameterIdHidden && !preferredParametersInOwnOrder
				.contains(parameterId)) {
				preferredParametersInOwnOrder.add(parameterId);
			}
		}
		return preferredParametersInOwnOrder;
	}

	/**
	 * Builds new models that hold only the listed parameters, in list order, each keeping its
	 * resolved template location. The value is set at parameterIndex, which equals the position
	 * just added only while every listed id is found in the model. The lists built by
	 * createListWithParameterIdsInDisplayOrder meet that condition, because they keep only ids
	 * that appear in all models.
	 */
	private static PiModuleParameters[] putModuleParametersInDisplayOrder(
		PiModuleParameters[] originalParameters, ArrayList<String> arrayList) {
		PiModuleParameters[] newParameters = new PiModuleParameters[originalParameters.length];
		for (int modelIndex = 0; modelIndex < newParameters.length; modelIndex++) {
			newParameters[modelIndex] =
				new PiModuleParameters(originalParameters[modelIndex].getResolvedTemplateLocation());
			for (int parameterIndex = 0; parameterIndex < arrayList.size(); parameterIndex++) {
				int indexInModel = originalParameters[modelIndex].getIndex(arrayList.get(parameterIndex));
				if (indexInModel != -1) {
					String parameterId = originalParameters[modelIndex].getParameterId(indexInModel);
					String groupId = originalParameters[modelIndex].getGroupId(indexInModel);
					String parameterName = originalParameters[modelIndex].getParameterName(indexInModel);
					newParameters[modelIndex].addParameter(parameterId, groupId, parameterName,
						"");
					newParameters[modelIndex].setParameterValue(parameterIndex,
						originalParameters[modelIndex].getParameterValue(indexInModel));
				}
			}
		}
		return newParameters;
	}

	/**
	 * The order of steps matters. The config and mappings come first because
	 * createUnModifiedParameterList reads them. The templates must exist before applyModifiers
	 * reads them in attribute mode. displayedModifiedParameters is assigned before the auto
	 * calibration settings are loaded, because the loaders read it. disableEvents stays true until
	 * the end, so control setup never writes preserve types.
	 */
	@Override
	public void run() {
		disableEvents = true;
		multipleModuleParameterModifierConfig =
			((MultipleModelParameterModifierType) modifier.getModifierEditorType())
				.getMultipleModuleParameterModifierConfig();

		boolean isServiceAdapter = fewsEnvironment.getClientType() == ClientType.SA;
		boolean isCalibrationTimeseries = multipleModuleParameterModifierConfig.getCalibrationObservedTimeSeries() != null;
		// Auto calibration is offered only when the client type is SA and the config names
		// observed time series for calibration; otherwise the button stays hidden.
		boolean autoCalibrationEnabled = isServiceAdapter && isCalibrationTimeseries;
		autoCalibrateButton.setVisible(autoCalibrationEnabled);

		configFileLocationMapping = modifier.getConfigFileLocationMap();
		locationConfigFileMapping = createConfigFileLocationMapping(configFileLocationMapping);
		configFilesNames = modifier.getOriginalConfigFiles();
		PiModuleParameters[] originalParameters = createUnModifiedParameterList();
		ArrayList<String> orderedParameterIds = createListWithParameterIdsInDisplayOrder(
			multipleModuleParameterModifierConfig,
			originalParameters);
		displayedOriginalParameters = putModuleParametersInDisplayOrder(originalParameters, orderedParameterIds);
		// A second independent load, so edits to the modified models never change
		// displayedOriginalParameters.
		PiModuleParameters[] modifiedParameters = createUnModifiedParameterList();
		modifiedParameters = putModuleParametersInDisplayOrder(modifiedParameters, orderedParameterIds);
		createTemplateArray(orderedParameterIds);
		applyModifiers(modifier, modifiedParameters);
		displayedModifiedParameters = modifiedParameters;

		// Computed after the modifier is applied, because the user-settings loaders read current
		// parameter values from displayedModifiedParameters.
		AutoCalibrationParameterSettings[][] autoCalibrationParameterSettings = getAutoCalibrationParameterSettings(autoCalibrationEnabled);
		multipleModelModifierTableModel =
			new MultipleModelModifierTableModel(originalParameters, displayedOriginalParameters,
				displayedModifiedParameters, multipleModuleParameterModifierConfig, autoCalibrationParameterSettings);

		JTablePlus table = new JTablePlus();
		table.setModel(multipleModelModifierTableModel);
		table.setDefaultRenderer(Object.class, new MultipleModelParameterCellRenderer(multipleModuleParameterModifierConfig,
				displayedModifiedParameters, isServiceAdapter));

		cellEditor = new MultipleModelParameterCellEditor(new JTextField(), multipleModuleParameterModifierConfig,
			configFilesNames, configFileLocationMapping, displayedModifiedParameters, displayedOriginalParameters,
			readOnly, applyAutoCalibrationSettingsActionListener, isServiceAdapter);
		cellEditor.setClickCountToStart(1);
		table.setDefaultEditor(Object.class, cellEditor);

		GroupableTableHeader tableHeader = new GroupableTableHeader(table.getColumnModel());
		// Each model owns two adjacent columns, grouped under its column name without the
		// extension. Model 0 takes columns 1 and 2, model 1 takes columns 3 and 4, and column 0
		// stays outside every group.
		for (int index = 0; index < displayedOriginalParameters.length; index++) {
			String columnName = getColumnName(index);
			ColumnGroup columngroup = new ColumnGroup(FileUtils.getNameWithoutExt(columnName));
			columngroup.add(table.getColumnModel().getColumn(1 + (index * 2)));
			columngroup.add(table.getColumnModel().getColumn(2 + (index * 2)));
			tableHeader.addColumnGroup(columngroup);
			table.setTableHeader(tableHeader);
		}

		JScrollPane scrollPane = new JScrollPane(table);
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);

		// radio buttons preserve ratio, difference and no relation
		preserveRatioOption = new JRadioButton("preserve ratio");
		preserveDifferenceOption = new JRadioButton("preserve difference");
		noRelationOption = new JRadioButton("no relation");
		// Maps the selected radio button to a preserve type: 1 for ratio, 2 for difference, 0 for
		// no relation. It does nothing while events are disabled or before a row is selected.
		// Afterwards it reselects the row so the table keeps showing which parameter was changed.
		ActionListener rlb = e -> {
			if (disableEvents) {
				return;
			}

			int preserveType = -1;
			if (preserveRatioOption.isSelected()) {
				preserveType = 1;
			} else if (preserveDifferenceOption.isSelected()) {
				preserveType = 2;
			} else if (noRelationOption.isSelected()) {
				preserveType = 0;
			}
			if (selectedRow == -1) {
				return;
			}

			multipleModelModifierTableModel.setSelectedPreserveType(selectedRow, preserveType);
			table.setRowSelectionInterval(selectedRow,selectedRow);
		};
		preserveRatioOption.addActionListener(rlb);
		preserveDifferenceOption.addActionListener(rlb);
		noRelationOption.addActionListener(rlb);
		// No relation is selected by default, so rows start without a preserve relation in the
		// radio group until a row selection or stored settings change it.
		noRelationOption.setSelected(true);
		ButtonGroup relationOptions_ = new ButtonGroup();
		relationOptions_.add(preserveRatioOption);
		relationOptions_.add(preserveDifferenceOption);
		relationOptions_.add(noRelationOption);
		JPanel options_ = new JPanel();
		options_.setLayout(new FlowLayout(FlowLayout.LEFT));
		options_.add(preserveRatioOption);
		options_.add(preserveDifferenceOption);
		options_.add(noRelationOption);

		// used to suppress all preserve ratio/difference options
		preserveRatioCheckBox = new JCheckBox("Preserve ratio/difference", true);
		preserveRatioCheckBox.addActionListener(e ->
			enableUpdateRelatedParameters(((JCheckBox) e.getSource()).isSelected()));

		// place them below the table
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.add(preserveRatioCheckBox, BorderLayout.NORTH);
		bottomPanel.add(options_, BorderLayout.SOUTH);
		this.add(bottomPanel, BorderLayout.SOUTH);

		// if row has been selected, alter selection of relation options
		table.getSelectionModel().addListSelectionListener(
			e -> {
				// Empty selections and rows past the first model's parameter count are ignored, so
				// selectedRow only ever holds a parameter row.
				int selectedRowIndex = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
				if (selectedRowIndex == -1) {
					return;
				}
				if (selectedRowIndex >= displayedOriginalParameters[0].parameterCount()) {
					return;
				}
				selectedRow = selectedRowIndex;
				String parameterId = displayedOriginalParameters[0].getParameterId(selectedRow);
				int preserveType = multipleModelModifierTableModel.getPreserveType(selectedRow);
				// Suppresses the radio listener while the buttons are made to mirror the row's
				// stored preserve type; any value outside 0, 1 and 2 leaves the buttons unchanged.
				disableEvents = true;
				switch (preserveType) {
					case 2:
						preserveDifferenceOption.setSelected(true);
						break;
					case 1:
						preserveRatioOption.setSelected(true);
						break;
					case 0:
						noRelationOption.setSelected(true);
						break;
					default:
						break;
				}
				disableEvents = false;
				// The checkbox is selected and enabled only if the config defines an inter-model
				// or intra-model relation for this parameter. Because the checkbox was just set to
				// hasRelation, the radio buttons end up enabled exactly when hasRelation is true
				// and the panel is not read-only.
				boolean hasRelation = multipleModuleParameterModifierConfig.getInterModelRelation(parameterId) != null
					|| multipleModuleParameterModifierConfig.getIntraModelRelation(parameterId) != null;
				preserveRatioCheckBox.setSelected(hasRelation);
				preserveRatioCheckBox.setEnabled(hasRelation);
				boolean enabled = hasRelation
					&& (preserveRatioCheckBox.isSelected() && !readOnly);
				preserveRatioOption.setEnabled(enabled);
				preserveDifferenceOption.setEnabled(enabled);
				noRelationOption.setEnabled(enabled);
			});

		enableButtons();
		updateSettings();
		// Seeds the shared storage with this modifier's current settings, so
		// getAutoCalibrationParameterSettingsArray sees its selections without an explicit apply.
		// setModifierEditorSettingsStorage must have been called.
		if (autoCalibrationParameterSettings != null) {
			modifierEditorSettingsInMemoryStorage.addSettings(modifier.getDescriptor(), provideCurrentSettings());
		}
		disableEvents = false;
	}

	/**
	 * Starts from the stored editor settings, or null when there are none. When auto calibration
	 * is enabled, settings found in user settings for this modifier type win; when none are found,
	 * the stored editor settings are returned.
	 */
	private AutoCalibrationParameterSettings[][] getAutoCalibrationParameterSettings(boolean autoCalibrationEnabled) {
		AutoCalibrationParameterSettings[][] autoCalibrationParameterSettings =
			multipleModelModifierEditorSettings == null ?
				null :
				multipleModelModifierEditorSettings.getAutoCalibrationParameterSettings();
		if (!autoCalibrationEnabled) {
			return autoCalibrationParameterSettings;
		}

		String modType = modifier.getDescriptor().getModType();
		if (multipleModuleParameterModifierConfig.isUseAttributeModifiers()) {
			AutoCalibrationParameterSettings[][] attributeBasedSettings =
				getAttributeBasedAutoCalibrationParameterSettingsFromUserSettings(modType);
			return attributeBasedSettings == null ? autoCalibrationParameterSettings : attributeBasedSettings;
		}
		AutoCalibrationParameterSettings[][] paramXmlBasedSettings =
			getParamXmlBasedAutoCalibrationParameterSettingsFromUserSettings(modType);
		return paramXmlBasedSettings == null ? autoCalibrationParameterSettings : paramXmlBasedSettings;
	}

	/**
	 * Produces one entry per config file that has a lower-boundaries setting, and skips files
	 * without one. Its positions therefore line up with config file indexes only when every file
	 * has a stored setting. If any file's count of stored boundaries differs from its parameter
	 * count, the whole load returns null and the caller falls back to editor settings.
	 */
	private AutoCalibrationParameterSettings[][] getParamXmlBasedAutoCalibrationParameterSettingsFromUserSettings(String modType) {
		ArrayBuilder<AutoCalibrationParameterSettings[]> settingsPerConfigFile = Clasz.get(AutoCalibrationParameterSettings[].class).newArrayBuilder();

		int configFilesCount = configFilesNames.length;
		for (int i = 0; i < configFilesCount; i++) {
			ConfigFile configFile = configFilesNames[i];
			String userSettingName = modType + "_LowerBoundaries_" + configFile.getBareName();
			String lowerBoundariesString = UserSettings.getString(AUTO_CALIBRATION_SUBJECT, userSettingName, null);
			if (lowerBoundariesString != null) {
				PiModuleParameters moduleParameterModel = displayedModifiedParameters[i];
				String[] lowerBoundariesStrings = TextUtils.split(lowerBoundariesString, ';');
				double[] lowerBoundaries = Clasz.doubles.newArrayFromMapped(lowerBoundariesStrings, MultipleModelParameterModifierPanel::extractDouble);

				// The stored string must hold one field per displayed parameter, because each
				// position maps to a display-order parameter.
				if (moduleParameterModel.parameterCount() != lowerBoundaries.length) {
					log.warn("Auto calibration parameters do not match user settings, user settings ignored");
					return null;
				}
				userSettingName = modType + "_UpperBoundaries_" + configFile.getBareName();
				String upperBoundariesString = UserSettings.getString(AUTO_CALIBRATION_SUBJECT, userSettingName, null);
				String[] upperBoundariesStrings = TextUtils.split(upperBoundariesString, ';');
				double[] upperBoundaries = Clasz.doubles.newArrayFromMapped(upperBoundariesStrings, MultipleModelParameterModifierPanel::extractDouble);

				String selectedUserSettingName = modType + "_Selected_" + configFile.getBareName();
				boolean[] autoCalSelectedBooleans = getAutoCalSelectedBooleansFromUserSettings(selectedUserSettingName);

				AutoCalibrationParameterSettings[] settingsPerLocation = createAutoCalibrationParameterSettingsForLocation(
					moduleParameterModel, lowerBoundaries, upperBoundaries, autoCalSelectedBooleans, configFile.getBareName()
				);
				settingsPerConfigFile.add(settingsPerLocation);
			}
		}

		if (settingsPerConfigFile.isEmpty()) {
			return null;
		}
		return settingsPerConfigFile.build();
	}

	/**
	 * Produces one entry per location that has stored lower boundaries, with keys carrying the
	 * location id. parameterModelIndex advances for every location, including those without
	 * settings, so displayedModifiedParameters is always read at the model belonging to that
	 * location.
	 */
	private AutoCalibrationParameterSettings[][] getAttributeBasedAutoCalibrationParameterSettingsFromUserSettings(String modType) {
		ArrayBuilder<AutoCalibrationParameterSettings[]> settingsPerLocation = Clasz.get(AutoCalibrationParameterSettings[].class).newArrayBuilder();

		int parameterModelIndex = 0;
		for (ConfigFile configFile : configFilesNames) {
			Locations locations = configFileLocationMapping.get(configFile);
			for (int i = 0; i < locations.size(); i++) {
				Location location = locations.get(i);
				int modelIndex = parameterModelIndex++;
				String userSettingName = modType + "_LowerBoundaries_" + configFile.getBareName() + "_" + location.getId();
				String lowerBoundariesString = UserSettings.getString(AUTO_CALIBRATION_SUBJECT, userSettingName, null);
				if (lowerBoundariesString != null) {
					PiModuleParameters moduleParameterModel = displayedModifiedParameters[modelIndex];
					String[] lowerBoundariesStrings = TextUtils.split(lowerBoundariesString, ';');
					double[] lowerBoundaries = Clasz.doubles.newArrayFromMapped(lowerBoundariesStrings, MultipleModelParameterModifierPanel::extractDouble);

					if (moduleParameterModel.parameterCount() != lowerBoundaries.length) {
						log.warn("Auto calibration parameters do not match user settings, user settings ignored");
						return null;
					}
					userSettingName = modType + "_UpperBoundaries_" + configFile.getBareName() + "_" + location.getId();
					String upperBoundariesString = UserSettings.getString(AUTO_CALIBRATION_SUBJECT, userSettingName, null);
					String[] upperBoundariesStrings = TextUtils.split(upperBoundariesString, ';');
					double[] upperBoundaries = Clasz.doubles.newArrayFromMapped(upperBoundariesStrings, MultipleModelParameterModifierPanel::extractDouble);

					String selectedUserSettingName = modType + "_Selected_" + configFile.getBareName() + "_" + location.getId();
					boolean[] autoCalSelectedBooleans = getAutoCalSelectedBooleansFromUserSettings(selectedUserSettingName);

					AutoCalibrationParameterSettings[] settingsPerConfigFile = createAutoCalibrationParameterSettingsForLocation(
						moduleParameterModel, lowerBoundaries, upperBoundaries, autoCalSelectedBooleans, location.getId()
					);
					settingsPerLocation.add(settingsPerConfigFile);
				}
			}
		}

		if (settingsPerLocation.isEmpty()) {
			return null;
		}
		return settingsPerLocation.build();
	}

	/**
	 * Splits the stored ';'-separated flags; empty fields become false through extractBoolean.
	 */
	private boolean[] getAutoCalSelectedBooleansFromUserSettings(String selectedUserSettingName) {
		String selectedStrings = UserSettings.getString(AUTO_CALIBRATION_SUBJECT, selectedUserSettingName, null);
		String[] selectedArray = TextUtils.split(selectedStrings, ';');
		return Clasz.booleans.newArrayFromMapped(selectedArray, MultipleModelParameterModifierPanel::extractBoolean);
	}

	/**
	 * Produces one slot per stored lower boundary. A NaN lower boundary leaves the slot null,
	 * which marks the parameter as not taking part. The parameter id comes from the first
	 * displayed model, since every model shares the display order. The current value becomes NaN
	 * when it is not a Double. The upper-boundary and selection arrays must be at least as long as
	 * the highest non-NaN position.
	 */
	private AutoCalibrationParameterSettings[] createAutoCalibrationParameterSettingsForLocation(
		PiModuleParameters moduleParameterModel, double[] lowerBoundaries, double[] upperBoundaries, boolean[] autoCalSelectedBooleans, String locationId
	) {
		var autoCalibrationParameterSettings = new AutoCalibrationParameterSettings[lowerBoundaries.length];
		for (int j = 0; j < lowerBoundaries.length; j++) {
			if (!Double.isNaN(lowerBoundaries[j])) {
				String parameterId = displayedOriginalParameters[0].getParameterId(j);
				Object parameterValue = moduleParameterModel.getParameterValue(j);
				double parameterValueDouble = parameterValue instanceof Double ? (double) parameterValue : Double.NaN;
				autoCalibrationParameterSettings[j] = new AutoCalibrationParameterSettings(parameterId, locationId, autoCalSelectedBooleans[j], lowerBoundaries[j], upperBoundaries[j], parameterValueDouble);
			}
		}
		return autoCalibrationParameterSettings;
	}

	/**
	 * Example: "2.5" gives 2.5, while null or "" gives NaN; text that does not parse as a number
	 * throws NumberFormatException.
	 */
	private static double extractDouble(String value) {
		if (value != null && !value.isEmpty()) {
			return Double.parseDouble(value);
		}
		return Double.NaN;
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any case; null, "" and any other text
	 * give false.
	 */
	private static boolean extractBoolean(String value) {
		if (value != null && !value.isEmpty()) {
			return Boolean.parseBoolean(value);
		}
		return false;
	}

	/**
	 * Inverts the file-to-locations map. A null input gives an empty map. If a location is listed
	 * under two files, whichever file is visited last wins.
	 */
	private static Map<Location, ConfigFile> createConfigFileLocationMapping(Map<ConfigFile, Locations> configFileLocationMapping) {
		HashMap<Location, ConfigFile> locationConfigFileMapping = new HashMap<>();
		if (configFileLocationMapping == null) {
			return locationConfigFileMapping;
		}
		configFileLocationMapping.forEach((configFile, locations) -> {
			for (int i = 0, size = locations.size(); i < size; i++) {
				Location location = locations.get(i);
				locationConfigFileMapping.put(location, configFile);
			}
		});
		return locationConfigFileMapping;
	}

	/**
	 * With one model per config file, the column is named after the file. Otherwise the name comes
	 * from the index-th location counted over all config files in order.
	 */
	private String getColumnName(int index) {
		if (displayedModifiedParameters.length == configFilesNames.length) {
			return configFilesNames[index].getName();
		}
		// Example: with file F1 holding 2 locations and F2 holding 3, index 3 passes F1 (3 ≥ 2,
		// leaving 1) and then names F2's second location.
		int remaining = index;
		for (ConfigFile configFile : configFilesNames) {
			Locations locations = configFileLocationMapping.get(configFile);
			if (remaining < locations.size()) {
				return locations.get(remaining).getName();
			}
			remaining -= locations.size();
		}
		return configFileLocationMapping.get(configFilesNames[0]).get(index).getName();
	}

	/**
	 * Tells the table model whether edits should propagate to related parameters. The radio group
	 * is usable only when propagation is on and the panel is not read-only.
	 */
	private void enableUpdateRelatedParameters(boolean selected) {
		multipleModelModifierTableModel.setUpdateRelatedParameters(selected);
		preserveRatioOption.setEnabled(selected && !readOnly);
		preserveDifferenceOption.setEnabled(selected && !readOnly);
		noRelationOption.setEnabled(selected && !readOnly);
	}

	/**
	 * In attribute mode, builds one raw, unfilled model per location, repeating the same config
	 * file XML for each of that file's locations. It then puts them into display order so the
	 * indexes match the displayed models. Outside attribute mode, templates is left as it was.
	 */
	private void createTemplateArray(ArrayList<String> orderedParameterNames) {
		if (multipleModuleParameterModifierConfig.isUseAttributeModifiers()) {
			ArrayList<PiModuleParameters> parameterList = new ArrayList<>();
			for (ConfigFile configFile : configFilesNames) {
				Locations locations = configFileLocationMapping.get(configFile);
				for (int j = 0; j < locations.size(); j++) {
					String modelParamXml = ModifiersUtil.getPiModelParametersXmlText(configFile);
					try {
						parameterList.add(new PiModuleParameters(modelParamXml));
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			}
			templates = parameterList.toArray(new PiModuleParameters[parameterList.size()]);
			templates = putModuleParametersInDisplayOrder(templates, orderedParameterNames);
		}
	}

	private void showAutoCalibrationDialog() {
		// Cloned because getAutoCalibrationParameterSettingsArray sorts this array in place, which
		// would otherwise reorder the host's array. setActiveModifierDescriptors must have been
		// called first.
		modifierDescriptorsForAutoCalibration = activeModifierDescriptors.clone();

		// If not exists, create autoCalibrationDialog
		if (autoCalibrationDialog == null) {
			autoCalibrationDialog = new AutoCalibrationDialog(
				WindowUtils.findTopWindow(),
				"Auto Calibration",
				fewsEnvironment,
				saveAutoCalibrationModifiersListener,
				autoCalibrationFinishActionListener,
				modifierTypeIds,
				autoCalibrationThreadPlaceholder,
				autoCalibrationStartActionListener
			);
		}
		autoCalibrationDialog.setSegmentNode(fewsEnvironment.getSegmentSelection().getSelectedSegment());
		AutoCalibrationParameterSettings[] autoCalibrationParameterSettingsArray = getAutoCalibrationParameterSettingsArray();
		// Nothing is selected for calibration in any loaded modifier, so the dialog is not shown.
		if (autoCalibrationParameterSettingsArray.length == 0) {
			log.warn("No auto calibration editor settings found");
			return;
		}
		Set<String> unloadedAutoCalModTypes = getUnloadedAutoCalModTypes();
		if (!unloadedAutoCalModTypes.isEmpty()) {
			String modTypes = String.join(", ", unloadedAutoCalModTypes);
			int option = JOptionPane.showConfirmDialog(WindowUtils.findTopWindow(), "Auto calibration user settings from modifier type(s): '" + modTypes + "' not loaded yet. Loading will be done by selecting and reviewing them. Do you wish to run auto calibration without them?");
			// With the default Yes/No/Cancel buttons, Yes returns 0, the same value as OK_OPTION;
			// No, Cancel or closing the dialog aborts.
			if (option != JOptionPane.OK_OPTION) {
				return;
			}
		}
		autoCalibrationDialog.setAutoCalibrationParameterSettings(autoCalibrationParameterSettingsArray);
		WindowUtils.centerToOwner(autoCalibrationDialog);
		autoCalibrationDialog.run();
	}

	/**
	 * Covers only descriptors that have no settings in the storage yet. For each of these, it
	 * scans every user-setting key under the subject that starts with modType + "_Selected_", and
	 * reports the type if any stored flag is true. The set keeps each type once, even when several
	 * of its keys match.
	 */
	private Set<String> getUnloadedAutoCalModTypes() {
		ModifierDescriptor[] modifierDescriptors = modifierDescriptorsForAutoCalibration;
		String[] keys = UserSettings.getVariables(AUTO_CALIBRATION_SUBJECT);
		Set<String> modTypes = new HashSet<>();
		for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
			if (modifierEditorSettingsInMemoryStorage.getSettings(modifierDescriptor) == null) {
				String modType = modifierDescriptor.getModType();
				String prefix = modType + "_Selected_";
				for (String key : keys) {
					if (key.startsWith(prefix)) {
						String userSettingValue = UserSettings.getString(AUTO_CALIBRATION_SUBJECT, key, null);
						if (userSettingValue != null) {
							boolean[] booleans = getAutoCalSelectedBooleansFromUserSettings(key);
							if (BooleanArrayUtils.contains(booleans, true)) {
								modTypes.add(modType);
							}
						}
					}
				}
			}
		}
		return modTypes;
	}

	/**
	 * Collects every non-null, selected entry across all locations of all stored multiple-model
	 * settings. It returns an empty array rather than null when none are found, which
	 * showAutoCalibrationDialog relies on for its length check.
	 */
	private AutoCalibrationParameterSettings[] getAutoCalibrationParameterSettingsArray() {
		ModifierDescriptor[] modifierDescriptors = modifierDescriptorsForAutoCalibration;
		// The in-place sort groups the returned settings by modifier type.
		Arrays.sort(modifierDescriptors, Comparator.comparing(ModifierDescriptor::getModType));

		ArrayBuilder<AutoCalibrationParameterSettings> autoCalibrationParameterSettingsList =
			Clasz.get(AutoCalibrationParameterSettings.class).newArrayBuilder();
		for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
			ModifierEditorSettings settings = modifierEditorSettingsInMemoryStorage.getSettings(modifierDescriptor);
			if (settings != null && settings instanceof MultipleModelModifierEditorSettings) {
				AutoCalibrationParameterSettings[][] autoCalSettingss =
					((MultipleModelModifierEditorSettings) settings).getAutoCalibrationParameterSettings();
				if (autoCalSettingss != null) {
					for (AutoCalibrationParameterSettings[] settingsPerLocation : autoCalSettingss) {
						for (AutoCalibrationParameterSettings autoCalibrationParameterSettings : settingsPerLocation) {
							if (autoCalibrationParameterSettings != null && autoCalibrationParameterSettings.isSelected()) {
								autoCalibrationParameterSettingsList.add(autoCalibrationParameterSettings);
							}
						}
					}
				}
			}
		}
		if (autoCalibrationParameterSettingsList.isEmpty()) {
			return (AutoCalibrationParameterSettings[]) AutoCalibrationParameterSettings.clasz.emptyArray();
		}
		return autoCalibrationParameterSettingsList.build();
	}

	/**
	 * Requires that the modifier was already created and applied, which shows as a system activity
	 * descriptor other than NONE. Otherwise the user gets a message and nothing is stored. On
	 * success the snapshot goes both into the shared storage and into user settings.
	 */
	private void applyAutoCalibrationParameterSettings() {
		ModifierDescriptor modifierDescriptor = modifier.getDescriptor();
		if (modifierDescriptor.getSystemActivityDescriptor() == SystemActivityDescriptor.NONE) {
			JOptionPane.showMessageDialog(this, "Please create and apply modifier before specifying auto calibration parameter settings. The modifier should appear in the table above.");
			return;
		}

		MultipleModelModifierEditorSettings settings = provideCurrentSettings();
		modifierEditorSettingsInMemoryStorage.addSettings(modifierDescriptor, settings);
		writeAutoCalibrationParameterSettingsToUserSettings(settings.getAutoCalibrationParameterSettings());
	}

	@Override
	public void setEnvironment(FewsEnvironment environment) {
		this.fewsEnvironment = environment;
	}

	/**
	 * Stored for the dialog, which receives it only when first created in
	 * showAutoCalibrationDialog.
	 */
	@Override
	public void setAutoCalibrationFinishActionListener(ActionListener autoCalibrationFinishActionListener) {
		this.autoCalibrationFinishActionListener = autoCalibrationFinishActionListener;
	}

	@Override
	public void setModifierTypeIds(final Set<String> modifierTypeIds) {
		this.modifierTypeIds = ObjectUtils.unsafe(modifierTypeIds);
	}

	@Override
	public void setActiveModifierDescriptors(ModifierDescriptor[] activeModifierDescriptors) {
		this.activeModifierDescriptors = ObjectUtils.unsafe(activeModifierDescriptors);
	}

	@Override
	public void setModifierEditorSettingsStorage(ModifierEditorSettingsInMemoryStorage modifierEditorSettingsInMemoryStorage) {
		this.modifierEditorSettingsInMemoryStorage = modifierEditorSettingsInMemoryStorage;
	}

	@Override
	public void setAutoCalibrationThreadPlaceholder(Thread[] autoCalibrationThreadPlaceholder) {
		this.autoCalibrationThreadPlaceholder = ObjectUtils.unsafe(autoCalibrationThreadPlaceholder);
	}

	@Override
	public void setAutoCalibrationStartActionListener(ActionListener autoCalibrationStartActionListener) {
		this.autoCalibrationStartActionListener = autoCalibrationStartActionListener;
	}

	/**
	 * Closes the dialog if one was created. It then persists the table model's auto calibration
	 * arrays, if any, to user settings. Before run() there is no table model, so nothing is
	 * written.
	 */
	@Override
	public void dispose() {
		if (autoCalibrationDialog != null) {
			autoCalibrationDialog.dispose();
		}
		AutoCalibrationParameterSettings[][] autoCalibrationParameters =
			multipleModelModifierTableModel == null ? null : multipleModelModifierTableModel.getAutoCalibrationParameters();
		if (autoCalibrationParameters != null) {
			writeAutoCalibrationParameterSettingsToUserSettings(autoCalibrationParameters);
		}
	}

	/**
	 * Chooses the key layout by mode; these keys must match the ones built by the two readers
	 * above.
	 */
	private void writeAutoCalibrationParameterSettingsToUserSettings(AutoCalibrationParameterSettings[][] autoCalibrationParameters) {
		String modType = modifier.getDescriptor().getModType();
		if (multipleModuleParameterModifierConfig.isUseAttributeModifiers()) {
			writeAttributeBasedAutoCalibrationParameterSettingsToUserSettings(autoCalibrationParameters, modType);
		} else {
			writeParamsXmlBasedAutoCalibrationParameterSettingsToUserSettings(autoCalibrationParameters, modType);
		}
	}

	/**
	 * Writes three keys per config file, taking autoCalibrationParameters[i] for config file i.
	 * Null slots write an empty boundary and "false". Example: slots [null, selected] give a
	 * selected string of "false;true". When read back, the empty lower boundary becomes NaN and
	 * leaves that slot null again.
	 */
	private void writeParamsXmlBasedAutoCalibrationParameterSettingsToUserSettings(
		AutoCalibrationParameterSettings[][] autoCalibrationParameters, String modType
	) {
		int configFilesCount = configFilesNames.length;
		for (int i = 0; i < configFilesCount; i++) {
			ConfigFile configFile = configFilesNames[i];
			AutoCalibrationParameterSettings[] autoCalibrationParameterSettings = autoCalibrationParameters[i];

			String lowerBoundaries =
				TextUtils.join(
					Clasz.strings.newArrayFromMapped(
						autoCalibrationParameterSettings,
						MultipleModelParameterModifierPanel::getLowerBoundaryFromSettings
					),
					';'
				);
			String lowerBoundariesVariable = modType + "_LowerBoundaries_" + configFile.getBareName();
			UserSettings.setString(AUTO_CALIBRATION_SUBJECT, lowerBoundariesVariable, lowerBoundaries);

			String upperBoundaries =
				TextUtils.join(
					Clasz.strings.newArrayFromMapped(
						autoCalibrationParameterSettings,
						MultipleModelParameterModifierPanel::getUpperBoundaryFromSettings
					),
					';'
				);
			String upperBoundariesVariable = modType + "_UpperBoundaries_" + configFile.getBareName();
			UserSettings.setString(AUTO_CALIBRATION_SUBJECT, upperBoundariesVariable, upperBoundaries);

			String selected =
				TextUtils.join(
					Clasz.strings.newArrayFromMapped(
						autoCalibrationParameterSettings,
						MultipleModelParameterModifierPanel::getSelectedFromSettings
					),
					';'
				);
			String selectedVariable = modType + "_Selected_" + configFile.getBareName();
			UserSettings.setString(AUTO_CALIBRATION_SUBJECT, selectedVariable, selected);
		}
	}

	/**
	 * Takes entries in the same config-file and location order the reader uses, so the entry at
	 * parameterModelIndex belongs to this location's key triple.
	 */
	private void writeAttributeBasedAutoCalibrationParameterSettingsToUserSettings(
		AutoCalibrationParameterSettings[][] autoCalibrationParameters, String modType
	) {
		int parameterModelIndex = 0;
		for (ConfigFile configFile : configFilesNames) {
			Locations locations = configFileLocationMapping.get(configFile);
			for (int i = 0; i < locations.size(); i++) {
				Location location = locations.get(i);

				AutoCalibrationParameterSettings[] autoCalibrationParameterSettings = autoCalibrationParameters[parameterModelIndex++];

				String lowerBoundaries =
					TextUtils.join(
						Clasz.strings.newArrayFromMapped(
							autoCalibrationParameterSettings,
							MultipleModelParameterModifierPanel::getLowerBoundaryFromSettings
						),
						';'
					);
				String lowerBoundariesVariable = modType + "_LowerBoundaries_" + configFile.getBareName() + "_" + location.getId();
				UserSettings.setString(AUTO_CALIBRATION_SUBJECT, lowerBoundariesVariable, lowerBoundaries);

				String upperBoundaries =
					TextUtils.join(
						Clasz.strings.newArrayFromMapped(
							autoCalibrationParameterSettings,
							MultipleModelParameterModifierPanel::getUpperBoundaryFromSettings
						),
						';'
					);
				String upperBoundariesVariable = modType + "_UpperBoundaries_" + configFile.getBareName() + "_" + location.getId();
				UserSettings.setString(AUTO_CALIBRATION_SUBJECT, upperBoundariesVariable, upperBoundaries);

				String selected =
					TextUtils.join(
						Clasz.strings.newArrayFromMapped(
							autoCalibrationParameterSettings,
							MultipleModelParameterModifierPanel::getSelectedFromSettings
						),
						';'
					);
				String selectedVariable = modType + "_Selected_" + configFile.getBareName() + "_" + location.getId();
				UserSettings.setString(AUTO_CALIBRATION_SUBJECT, selectedVariable, selected);
			}
		}
	}

	/**
	 * A null slot is stored as not selected.
	 */
	private static String getSelectedFromSettings(AutoCalibrationParameterSettings s) {
		if (s == null) {
			return "false";
		} else {
			return String.valueOf(s.isSelected());
		}
	}

	/**
	 * A null slot is stored as an empty field, which extractDouble reads back as NaN.
	 */
	private static String getUpperBoundaryFromSettings(AutoCalibrationParameterSettings s) {
		if (s == null) {
			return "";
		} else {
			return String.valueOf(s.getParseUpperBoundary());
		}
	}

	/**
	 * A null slot is stored as an empty field. On reload it becomes NaN, so
	 * createAutoCalibrationParameterSettingsForLocation leaves that slot null.
	 */
	private static String getLowerBoundaryFromSettings(AutoCalibrationParameterSettings s) {
		if (s == null) {
			return "";
		} else {
			return String.valueOf(s.getParseLowerBoundary());
		}
	}
}
