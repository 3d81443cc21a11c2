/*
 * Provides a Swing editor for a modifier that changes module parameters across several models at
 * once and turns the user's edits into either per-file parameter XML or per-location attribute
 * modifiers. The host injects collaborators through the setters (environment, modifier, settings,
 * storage, forecasting mode) and asks for the button bar through provideCustomComponent before
 * calling run. run reads one unmodified model per config file, or per mapped location in attribute
 * mode, and puts every model into one shared parameter order. It then applies the stored modifier
 * to a second copy and builds the table, renderer, cell editor and preserve-type controls, which
 * all share the displayed arrays. getEditorResult and provideCurrentSettings read that shared
 * state back, while the auto-calibration button gathers selected cell settings from the stored
 * settings of the active modifiers and opens a dialog that is created once and reused.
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
import java.util.HashMap;
import java.util.List;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.castor.pi.GlobalTableComplexType;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.castor.pi.RowComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.consumers.EnvironmentConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.ForecastingModeConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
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
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.ParametersModel;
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
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.ArrayBuilder;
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
 * Several consumer and provider interfaces let the host push collaborators in through setters. run
 * dereferences modifier, fewsEnvironment and autoCalibrateButton, so setModifier, setEnvironment
 * and provideCustomComponent must all be called first. Most other public methods read fields that
 * run creates, so they need run to have completed.
 */
public class MultipleModelParameterModifierPanel extends MultipleModelParameterEditor
        implements EnvironmentConsumer, CustomComponentProvider, ForecastingModeConsumer, ModifierEditorSettingsProvider,
        ModifierEditorSettingsConsumer, AutoCalibrationConsumer, Disposable
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Shares the message bundle of the ModifiersPanel package, so keys such as the export dialog
     * title are resolved there and not in this package.
     */
    private static final Messages MESSAGES = Messages.initLanguage(ModifiersPanel.class.getPackage().getName(), "messages");

    /**
     * The models in display order with no modifier applied; the table model, cell editor and
     * auto-calibration info use them as the baseline for change detection.
     */
    private PiModuleParameters[] displayedOriginalParameters = null;
    /**
     * The models in display order after the stored modifier has been applied. The same array
     * instance is handed to the table model, renderer and cell editor, so an edit made through any
     * of them is visible to the others and to getEditorResult.
     */
    private PiModuleParameters[] displayedModifiedParameters = null;
    /**
     * Set only in attribute mode. Holds raw parsed parameter files, without template filling, in
     * display order, one per location. Cells and values here still carry attribute references,
     * which is how attribute ids are found for each model position.
     */
    private PiModuleParameters[] templates = null;
    /**
     * Config files of the modifier. In file mode their index matches the model index; in attribute
     * mode each file contributes one model per mapped location, in this order.
     */
    private ConfigFile[] configFilesNames = null;
    private MultipleModelModifierTableModel multipleModelModifierTableModel = null;
    private DisplayParameterMultipleModelModifier modifier = null;
    /**
     * Suppresses the radio-button listener while the code itself changes the selection, so that
     * programmatic updates are not written back to the table model as user choices.
     */
    private boolean disableEvents = false;
    /**
     * Row of the parameter whose preserve type the radio buttons currently show; -1 until the user
     * selects a valid row.
     */
    private int selectedRow = -1;
    private MultipleModelParameterCellEditor cellEditor = null;
    /**
     * Static, so the last export directory is remembered across every panel instance in the
     * running client.
     */
    private static File lastSelectedExportDirectory = null;
    private MultipleModuleParameterModifierConfig multipleModuleParameterModifierConfig = null;
    private JRadioButton preserveRatioOption = null;
    private JRadioButton preserveDifferenceOption = null;
    private JRadioButton noRelationOption = null;
    private JCheckBox preserveRatioCheckBox = null;
    /**
     * Derived from the forecasting mode. It is read when run builds the cell editor, so it has to
     * be set before run to reach the editor.
     */
    private boolean readOnly = false;
    /**
     * Locations handled by each config file; supplied by the modifier in run, and the order of its
     * locations fixes the model numbering in attribute mode.
     */
    private Map<ConfigFile, Locations> configFileLocationMapping = new HashMap<>();
    /**
     * Reverse of configFileLocationMapping, used to name export files after the file and location
     * a model came from.
     */
    private Map<Location, ConfigFile> locationConfigFileMapping = new HashMap<>();
    private FewsEnvironment fewsEnvironment = null;
    private MultipleModelModifierEditorSettings multipleModelModifierEditorSettings = null;
    private JButton autoCalibrateButton = null;
    private AutoCalibrationDialog autoCalibrationDialog = null;
    private ModifierEditorSettingsInMemoryStorage modifierEditorSettingsInMemoryStorage = null;
    /**
     * Given to the cell editor, so a user action in a cell stores the current settings for this
     * modifier's descriptor.
     */
    private final ActionListener applyAutoCalibrationSettingsActionListener = event -> applyAutoCalibrationParameterSettings();
    private ModifierDescriptor[] activeModifierDescriptors = null;
    /**
     * Snapshot of the active descriptors taken each time the auto-calibration dialog is opened;
     * empty until then.
     */
    private ModifierDescriptor[] modifierDescriptorsForAutoCalibration = ModifierDescriptor.clasz.emptyArray();
    /**
     * Given to the dialog, so saving persists modifiers for the descriptors captured in the latest
     * snapshot, which this lambda reads when it fires.
     */
    private final ActionListener saveAutoCalibrationModifiersListener =
            event -> OpenDAModifiersUtil.saveAutoCalibrationModifiers(modifierEditorSettingsInMemoryStorage, fewsEnvironment, modifierDescriptorsForAutoCalibration);
    private ActionListener selectAutoCalibratedModifierActionListener = null;
    private Set<String> modifierTypeIds = null;
    private Thread[] autoCalibrationThreadPlaceholder;

    /**
     * Not forecasting means the panel opens read-only.
     */
    @Override
    public void setForecastingMode(boolean forecastingMode)
    {
        readOnly = !forecastingMode;
    }

    /**
     * Pushes the read-only state to the table model and the four preference controls; all of them
     * are created in run, so this must not be called earlier.
     */
    private void enableButtons()
    {
        multipleModelModifierTableModel.setReadOnly(readOnly);
        preserveRatioCheckBox.setEnabled(!readOnly);
        preserveRatioOption.setEnabled(!readOnly);
        preserveDifferenceOption.setEnabled(!readOnly);
        noRelationOption.setEnabled(!readOnly);
    }

    /**
     * Casts without checking, so settings of any other type raise ClassCastException. Before run
     * the settings are only kept in the field, and run passes their auto-calibration part into the
     * new table model. After run they are pushed into the existing model at once.
     */
    @Override
    public void setModifierSettings(ModifierEditorSettings settings)
    {
        multipleModelModifierEditorSettings = (MultipleModelModifierEditorSettings)settings;

        if(multipleModelModifierTableModel != null)
        {
            multipleModelModifierTableModel.setAutoCalibrationParameterSettingsArray(multipleModelModifierEditorSettings.getAutoCalibrationParameterSettings());
        }
    }

    /**
     * Replays stored preferences onto the controls: the preserve type of each value applier by
     * index, then the checkbox, which also toggles updating of related parameters. Does nothing
     * when no settings were injected. Requires the table model and controls from run.
     */
    private void updateSettings()
    {
        if(multipleModelModifierEditorSettings == null)
        {
            return;
        }
        //noinspection ForLoopReplaceableByForEach
        for(int i = 0; i < multipleModelModifierTableModel.valueApplierCount(); i++)
        {
            final int selectedOption = multipleModelModifierEditorSettings.getSelectedOption(i);
            multipleModelModifierTableModel.setSelectedPreserveType(i, selectedOption);
        }
        preserveRatioCheckBox.setSelected(multipleModelModifierEditorSettings.isEnablePreserveRatioDifference());
        enableUpdateRelatedParameters(multipleModelModifierEditorSettings.isEnablePreserveRatioDifference());
    }

    /**
     * Captures the checkbox state and the preserve type of each value applier in index order,
     * matching what updateSettings replays. It also adds the table model's auto-calibration
     * parameter grid. Requires run to have built the controls.
     */
    @Override
    public MultipleModelModifierEditorSettings provideCurrentSettings()
    {
        final boolean selected = preserveRatioCheckBox.isSelected();
        final MultipleModelModifierEditorSettings settings = new MultipleModelModifierEditorSettings(selected);

        //noinspection ForLoopReplaceableByForEach
        for(int i = 0; i < multipleModelModifierTableModel.valueApplierCount(); i++)
        {
            settings.saveSelectedOption(i, multipleModelModifierTableModel.getPreserveType(i));
        }

        final AutoCalibrationParameterSettings[][] autoCalibrationParameters = multipleModelModifierTableModel.getAutoCalibrationParameters();
        settings.setAutoCalibrationParameterSettings(autoCalibrationParameters);

        // The auto-calibration model info is attached only when there is a grid of parameter
        // settings to go with it.
        if(autoCalibrationParameters != null)
        {
            settings.setAutoCalibrationModifierInfo(getAutoCalibrationModifierInfo());
        }

        return settings;
    }

    /**
     * Writes each modified model as an XML file into a directory the user picks. In file mode
     * model i is named after config file i. In attribute mode getOutputFileName builds the name
     * from the model's location. An IOException is rethrown unchecked and stops the loop, so files
     * written before the failure remain on disk.
     */
    private void exportModuleParameterFile()
    {
        final String title = MESSAGES.getString("Modifier.chooseDirectoryPanelTitle");

        final JFileChooser chooser = new FastFileChooser();
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setApproveButtonText(title);

        if(lastSelectedExportDirectory != null)
        {
            chooser.setCurrentDirectory(lastSelectedExportDirectory);
        }

        if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            // Remembered before any file is written, so the next export opens in this directory
            // even if this one fails.
            lastSelectedExportDirectory = chooser.getSelectedFile();

            final PiModuleParameters[] modifiedParameterModels = multipleModelModifierTableModel.getModifiedParameterModels();

            final String[] xmls = new String[modifiedParameterModels.length];
            //noinspection ForLoopReplaceableByForEach
            for(int i = 0; i < xmls.length; i++)
            {
                xmls[i] = modifiedParameterModels[i].getXml();

                // File mode relies on model i coming from configFilesNames[i]; attribute mode has
                // more models than files, so the name comes from the location instead.
                final String outputFileName = multipleModuleParameterModifierConfig.isUseAttributeModifiers() ?
                        getOutputFileName(modifiedParameterModels[i].getResolvedTemplateLocation(), locationConfigFileMapping, configFilesNames) :
                        configFilesNames[i].getName();
                // Both writers are closed by try-with-resources, and FileWriter replaces any
                // existing file of the same name.
                try(final FileWriter writer = new FileWriter(new File(chooser.getSelectedFile(), outputFileName + ".xml")); final BufferedWriter writer1 = new BufferedWriter(writer))
                {
                    writer1.write(xmls[i]);
                }
                catch(IOException e)
                {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Builds the export name for a model in attribute mode: the config file name, an underscore
     * and the location id. For example file "params" and location id "L1" give "params_L1", to
     * which the caller adds ".xml". Location.NONE, or a location not mapped to any file, falls
     * back to the first config file's name, so configFiles must not be empty.
     */
    private static String getOutputFileName(Location resolvedTemplateLocation, Map<Location, ConfigFile> locationConfigFileMapping, ConfigFile[] configFiles)
    {
        if(resolvedTemplateLocation == Location.NONE)
        {
            return configFiles[0].getName();
        }

        final ConfigFile configFile = locationConfigFileMapping.get(resolvedTemplateLocation);
        if(configFile != null)
        {
            return configFile.getName() + "_" + resolvedTemplateLocation.getId();
        }
        return configFiles[0].getName();
    }

    /**
     * Builds the export and auto-calibration buttons. run later reads autoCalibrateButton to set
     * its visibility, so this has to be called before run.
     */
    @Override
    public JComponent provideCustomComponent(Modifier modifier)
    {
        final String label = MESSAGES.getString("Modifier.createModuleParameterFileLabel");
        final JButton button = new JButton(label);
        button.addActionListener(e->exportModuleParameterFile());

        // Created visible; run hides it unless the client type is SA and an observed calibration
        // time series is configured.
        autoCalibrateButton = new JButton("Auto calibrate");
        autoCalibrateButton.addActionListener(e->showAutoCalibrationDialog());

        return SwingUtils.alignHorizontal(autoCalibrateButton, button);
    }

    /**
     * Casts without checking; a modifier of another class raises ClassCastException.
     */
    @Override
    public void setModifier(Modifier modifier)
    {
        this.modifier = (DisplayParameterMultipleModelModifier)modifier;
    }

    /**
     * Writes the stored modifier's values into the display-ordered models passed in. In attribute
     * mode modelNr counts across files and their locations in the same order that
     * createUnModifiedParameterList and createTemplateArray used. For example, file F1 with two
     * locations and F2 with one give models 0 and 1 for F1 and model 2 for F2. In file mode model
     * i takes the stored XML of file i. Any failure is rethrown unchecked and stops the build.
     */
    private void applyModifiers(DisplayParameterMultipleModelModifier modifier, PiModuleParameters[] modifiedParameters)
    {
        final MultipleModelParameterModifierType modifierEditorType = (MultipleModelParameterModifierType)modifier.getModifierEditorType();
        final String[] parameterXmls = modifier.getParameterXmls();

        if(modifierEditorType.getMultipleModuleParameterModifierConfig().isUseAttributeModifiers())
        {
            for(int i = 0, modelNr = 0; i < configFilesNames.length; i++)
            {
                final ConfigFile configFile = configFilesNames[i];
                final Locations locations = configFileLocationMapping.get(configFile);
                for(int j = 0; j < locations.size(); j++, modelNr++)
                {
                    try
                    {
                        Location location = locations.get(j);
                        // The template at the same model number supplies the attribute references
                        // that tell which cells and values belong to which attribute.
                        applyLocationAttributeModifiers(modifier, modifiedParameters[modelNr], templates[modelNr], location);
                    }
                    catch(Exception e)
                    {
                        throw new RuntimeException(e.getMessage(), e);
                    }
                }
            }
        }
        else
        {
            for(int i = 0; i < configFilesNames.length; i++)
            {
                try
                {
                    applyModuleParameterModifiers(parameterXmls, modifiedParameters, i);
                }
                catch(Exception e)
                {
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Applies every attribute modifier whose location id equals this location to one model. Table
     * cells are found by reading the template cell text, which holds an attribute id with one
     * character stripped from each end. A matching cell in the model receives the modifier's
     * number as text. Scalar parameters are found through ModifiersUtil's attribute definition
     * lookup and set as number, boolean or text according to the definition's type; other types
     * are left unchanged. No attribute modifiers means no change.
     */
    private void applyLocationAttributeModifiers(DisplayParameterMultipleModelModifier modifier, PiModuleParameters multipleModelParameters,
                                                 PiModuleParameters template, Location location)
    {
        final AttributeModifier[] attributeModifiers = modifier.getAttributeModifiers();
        if(attributeModifiers == null)
        {
            return;
        }
        for(final AttributeModifier attributeModifier : attributeModifiers)
        {
            if(attributeModifier.getLocationId().equals(location.getId()))
            {
                for(int j = 0; j < multipleModelParameters.parameterCount(); j++)
                {
                    if(multipleModelParameters.isTable(j))
                    {
                        final GlobalTableComplexType preModifierTable = (GlobalTableComplexType)template.getParameterValue(j);
                        final GlobalTableComplexType postModifierTable = (GlobalTableComplexType)multipleModelParameters.getParameterValue(j);
                        for(int l = 0; l < preModifierTable.getRowCount(); l++)
                        {
                            final RowComplexType row = preModifierTable.getRow(l);
                            final String a = row.getA();
                            // Column A must be present in every template row. For example a
                            // five-character cell text gives its middle three characters as the
                            // attribute id.
                            final String attributeId = a.substring(1, a.length() - 1);
                            if(attributeId.equals(attributeModifier.getAttributeId()))
                            {
                                // FIXME Shouldn't the attributeModifier specify the row value?
                                postModifierTable.getRow(l).setA(String.valueOf(attributeModifier.getNumber()));
                            }
                            final String bId = row.getB();
                            // Column C is looked at only when B is present, so in a row without B
                            // neither B nor C is ever changed.
                            if(bId != null)
                            {
                                final String attrId = bId.substring(1, bId.length() - 1);
                                if(attrId.equals(attributeModifier.getAttributeId()))
                                {
                                    postModifierTable.getRow(l).setB(String.valueOf(attributeModifier.getNumber()));
                                }
                                final String c = row.getC();
                                if(c != null)
                                {
                                    final String attr = c.substring(1, c.length() - 1);
                                    if(attr.equals(attributeModifier.getAttributeId()))
                                    {
                                        postModifierTable.getRow(l).setC(String.valueOf(attributeModifier.getNumber()));
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // A parameter with no attribute definition, or one bound to another
                        // attribute, keeps the value it already had.
                        AttributeDef attributeDef = ModifiersUtil.getAttributeDef(j, template, fewsEnvironment.getRegionConfig().getAttributeDefs());
                        if (attributeDef != null && attributeDef.getId().equals(attributeModifier.getAttributeId())) {
                            if(attributeDef.getType() == AttributeDef.Type.NUMBER)
                            {
                                multipleModelParameters.setParameterValue(j, attributeModifier.getNumber());
                            }
                            if(attributeDef.getType() == AttributeDef.Type.BOOLEAN)
                            {
                                multipleModelParameters.setParameterValue(j, attributeModifier.getBoolean());
                            }
                            if(attributeDef.getType() == AttributeDef.Type.TEXT)
                            {
                                multipleModelParameters.setParameterValue(j, attributeModifier.getText());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the values of the stored XML for model index into the model with that index, matching
     * parameters by group id and parameter id. Stored parameters that the model lacks are skipped,
     * and the model's other parameters keep their values. A null array or a null entry leaves the
     * model unmodified.
     */
    private static void applyModuleParameterModifiers(String[] xmls, PiModuleParameters[] models, int index) throws IOException
    {
        if(xmls == null || xmls[index] == null)
        {
            return;
        }

        // Parsing the stored text can throw IOException, which the caller rethrows unchecked.
        final PiModuleParameters moduleParameters = new PiModuleParameters(xmls[index]);
        for(int i = 0; i < moduleParameters.parameterCount(); i++)
        {
            final String groupId = moduleParameters.getGroupId(i);
            final String parameterId = moduleParameters.getParameterId(i);

            final int targetParameterIndex = models[index].indexOfParameter(groupId, parameterId);
            if(targetParameterIndex != -1)
            {
                models[index].setParameterValue(targetParameterIndex, moduleParameters.getParameterValue(i));
            }
        }
    }

    /**
     * Reads the parameter files again on every call and returns new model instances, so run can
     * call it twice and get a baseline and a separate copy to modify. In attribute mode each
     * location's copy of its file is filled from that location's attributes with modifier
     * application switched off. In file mode each file is parsed as it is, one model per file.
     */
    private PiModuleParameters[] createUnModifiedParameterList()
    {
        if(multipleModuleParameterModifierConfig.isUseAttributeModifiers())
        {
            final ArrayList<PiModuleParameters> moduleParameters = new ArrayList<>();
            for(int i = 0, n = configFilesNames.length; i < n; i++)
            {
                final ConfigFile configFile = configFilesNames[i];
                // In attribute mode there is one model per location, taken in the mapped location
                // order, and the config files follow the order of configFilesNames.
                final Locations locations = configFileLocationMapping.get(configFile);
                for(int j = 0; j < locations.size(); j++)
                {
                    final Location location = locations.get(j);
                    // TaskRunDescriptor.NONE means the templates are filled without reference to
                    // any task run.
                    final ModelTemplateFiller modelTemplateFiller = new ModelTemplateFiller(location, fewsEnvironment.getRegionConfig(), TaskRunDescriptor.NONE);
                    modelTemplateFiller.setApplyModifiers(false);
                    final String xmlText = ModifiersUtil.getPiModelParametersXmlText(configFile);
                    try
                    {
                        final ModelParametersComplexType modelParametersComplexType = (ModelParametersComplexType)PiCastorUtils.createCastorFromXmlText(xmlText, ModelParametersComplexType.class);
                        moduleParameters.add(new PiModuleParameters(modelTemplateFiller.fillTemplates(modelParametersComplexType), location));
                    }
                    catch(IOException e)
                    {
                        throw new RuntimeException(e.getMessage(), e);
                    }
                }
            }
            // Holds one model per mapped location, in file-then-location order.
            return moduleParameters.toArray(new PiModuleParameters[moduleParameters.size()]);
        }
        else
        {
            // Index i here is the index of the config file, which getEditorResult and the export
            // rely on.
            final PiModuleParameters[] originalParameterModels = new PiModuleParameters[configFilesNames.length];
            for(int i = 0, n = configFilesNames.length; i < n; i++)
            {
                final ConfigFile configFile = configFilesNames[i];
                try
                {

                    final ModelParametersComplexType modelParametersComplexType = (ModelParametersComplexType)PiCastorUtils.createCastorFromXmlText(ModifiersUtil.getPiModelParametersXmlText(configFile), ModelParametersComplexType.class);
                    if(multipleModuleParameterModifierConfig.isUseAttributeModifiers())
                    {
                        Location location = configFileLocationMapping.get(configFile).getFirst();
                        ModelTemplateFiller modelTemplateFiller = new ModelTemplateFiller(location, fewsEnvironment.getRegionConfig(), TaskRunDescriptor.NONE);
                        modelTemplateFiller.setApplyModifiers(false);

                        originalParameterModels[i] = new PiModuleParameters(modelTemplateFiller.fillTemplates(modelParametersComplexType), location);
                    }
                    else
                    {
                        originalParameterModels[i] = new PiModuleParameters(modelParametersComplexType);
                    }
                }
                catch(Exception e)
                {
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
            return originalParameterModels;
        }
    }

    /**
     * Reports an edit made through either the table model or the cell editor. Both are created in
     * run, so calling this before run throws NullPointerException.
     */
    @Override
    public boolean isEdited()
    {
        return multipleModelModifierTableModel.isEdited() || cellEditor.isEdited();
    }

    /**
     * Returns null when nothing was edited, so the caller can tell that nothing needs to be saved.
     * In attribute mode the result is a set of attribute modifiers per location. Otherwise it is
     * the XML of each modified model paired with configFilesNames by index.
     */
    @Override
    public EditorResults getEditorResult()
    {
        if(!isEdited())
        {
            return null;
        }
        if(multipleModuleParameterModifierConfig.isUseAttributeModifiers())
        {
            return getLocationAttributeEditorResults();
        }
        else
        {
            final PiModuleParameters[] modifiedParameterModels = multipleModelModifierTableModel.getModifiedParameterModels();
            final String[] xmls = new String[modifiedParameterModels.length];
            //noinspection ForLoopReplaceableByForEach
            for(int i = 0; i < xmls.length; i++)
            {
                xmls[i] = ((ParametersModel)modifiedParameterModels[i]).getXml();
            }

            return new MultipleModelParameterEditorResult(xmls, configFilesNames);
        }
    }

    /**
     * True when the config names an observed time series to calibrate against; run uses the same
     * check to show the auto-calibration button.
     */
    public boolean hasAutoCalibrationTimeSeries()
    {
        return multipleModuleParameterModifierConfig.getCalibrationObservedTimeSeries() != null;
    }

    /**
     * Bundles the panel's current arrays and mappings rather than a snapshot, so before run most
     * of them are still null.
     */
    @Override
    public AutoCalibrationInfo getAutoCalibrationModifierInfo()
    {
        return new AutoCalibrationInfo(configFilesNames, configFileLocationMapping, templates, displayedModifiedParameters,
                displayedOriginalParameters, multipleModuleParameterModifierConfig);
    }

    /**
     * Compares the displayed original and modified values of every model and records a change as
     * an attribute modifier of that model's location. It walks files and then locations with a
     * running modelNr, so that model numbers match the order used to build the arrays. Table
     * parameters are handled by processTableParameter. Scalars are looked up through the
     * template's attribute definition. Every location gets a result entry, even one with no
     * changes.
     */
    private MultipleModifierLocationAttributeEditorResults getLocationAttributeEditorResults()
    {
        PiModuleParameters moduleParameters;
        int modelNr = 0;

        final ArrayList<SingleLocationAttributeEditorResult> singleLocationAttributeEditorResults = new ArrayList<>();
        for(int i = 0; i < configFilesNames.length; i++)
        {
            final Locations locations = configFileLocationMapping.get(configFilesNames[i]);
            for(int j = 0; j < locations.size(); j++)
            {
                Location location = locations.get(j);
                SingleLocationAttributeEditorResult singleLocationAttributeEditorResult = new SingleLocationAttributeEditorResult(location);
                moduleParameters = displayedModifiedParameters[modelNr];
                for(int k = 0; k < moduleParameters.parameterCount(); k++)
                {
                    final String parameterId = moduleParameters.getParameterId(k);
                    final AttributeDef attributeDef;
                    if(moduleParameters.isTable(k))
                    {
                        final GlobalTableComplexType postModifierTable = (GlobalTableComplexType)displayedModifiedParameters[modelNr].getParameterValue(k);
                        final GlobalTableComplexType preModifierTable = (GlobalTableComplexType)displayedOriginalParameters[modelNr].getParameterValue(k);
                        final GlobalTableComplexType preModifierTemplateTable = (GlobalTableComplexType)templates[modelNr].getParameterValue(k);

                        processTableParameter(preModifierTemplateTable, postModifierTable, preModifierTable, singleLocationAttributeEditorResult);
                    }
                    else
                    {
                        // The attribute definition comes from the template, because only the
                        // template still holds the attribute reference that the filled models
                        // replaced with values.
                        attributeDef = ModifiersUtil.getAttributeDef(k, templates[modelNr], fewsEnvironment.getRegionConfig().getAttributeDefs());
                        if(attributeDef == null)
                        {
                            // An unknown attribute is only logged, so changes to that parameter
                            // are left out of the result rather than failing the whole save.
                            log.error("Attribute " + parameterId + " not found!");
                        }
                        else
                        {
                            // The checks are not exclusive branches, but a parameter is expected
                            // to match one of them; a value of another kind produces no modifier.
                            if(moduleParameters.isDouble(k))
                            {
                                final double postModifierValue = (Double)displayedModifiedParameters[modelNr].getParameterValue(k);
                                final double preModifierValue = (Double)displayedOriginalParameters[modelNr].getParameterValue(k);

                                ModifiersUtil.addNumberAttributeModifier(preModifierValue, postModifierValue, attributeDef, singleLocationAttributeEditorResult);
                            }
                            if(moduleParameters.isBoolean(k))
                            {
                                final boolean postModifierValue = (Boolean)displayedModifiedParameters[modelNr].getParameterValue(k);
                                final boolean preModifierValue = (Boolean)displayedOriginalParameters[modelNr].getParameterValue(k);

                                addBooleanAttributeModifier(preModifierValue, postModifierValue, attributeDef, location, singleLocationAttributeEditorResult);
                            }
                            if(moduleParameters.isString(k))
                            {
                                final String postModifierValue = (String)displayedModifiedParameters[modelNr].getParameterValue(k);
                                final String preModifierValue = (String)displayedOriginalParameters[modelNr].getParameterValue(k);

                                addTextAttributeModifier(preModifierValue, postModifierValue, attributeDef, location, singleLocationAttributeEditorResult);
                            }
                        }
                    }
                }
                singleLocationAttributeEditorResults.add(singleLocationAttributeEditorResult);
                modelNr++;
            }
        }

        return new MultipleModifierLocationAttributeEditorResults(new MultipleLocationAttributeEditorResult(singleLocationAttributeEditorResults));
    }

    /**
     * Walks the rows of the modified table and, for each of columns A, B and C, reads the
     * attribute id from the template row at the same index. Only attributes whose definition is of
     * type NUMBER are compared. Their values are parsed from the cell text of the original and the
     * modified table. The template and original table therefore need at least as many rows as the
     * modified table, and number cells must parse as doubles.
     */
    private void processTableParameter(GlobalTableComplexType preModifierTemplateTable, GlobalTableComplexType postModifierTable,
                                       GlobalTableComplexType preModifierTable, SingleLocationAttributeEditorResult singleLocationAttributeEditorResult)
    {
        final AttributeDefs attributeDefs = fewsEnvironment.getRegionConfig().getAttributeDefs();
        for(int l = 0; l < postModifierTable.getRowCount(); l++)
        {
            // A
            RowComplexType row = preModifierTemplateTable.getRow(l);
            String a = row.getA();
            // The id is the cell text with one character removed at each end, as in
            // applyLocationAttributeModifiers.
            String attributeId = a.substring(1, a.length() - 1);
            AttributeDef attributeDefA = attributeDefs.get(attributeId);

            if(attributeDefA.getType() == AttributeDef.Type.NUMBER)
            {
                final double postModifierTableA = Double.parseDouble(postModifierTable.getRow(l).getA());
                final double preModifierTableA = Double.parseDouble(preModifierTable.getRow(l).getA());
                ModifiersUtil.addNumberAttributeModifier(preModifierTableA, postModifierTableA, attributeDefA,
                        singleLocationAttributeEditorResult);
            }

            // B
            String b = row.getB();
            if(b != null)
            {
                AttributeDef attributeDefB = attributeDefs.get(b.substring(1, b.length() - 1));

                if(attributeDefB.getType() == AttributeDef.Type.NUMBER)
                {
                    final double postModifierTableB = Double.parseDouble(postModifierTable.getRow(l).getB());
                    final double preModifierTableB = Double.parseDouble(preModifierTable.getRow(l).getB());
                    ModifiersUtil.addNumberAttributeModifier(preModifierTableB, postModifierTableB, attributeDefB,
                            singleLocationAttributeEditorResult);
                }

                // C
                String c = row.getC();
                // As when applying, column C is examined only inside the check for B.
                if(c != null)
                {
                    AttributeDef attributeDefC = attributeDefs.get(c.substring(1, c.length() - 1));

                    if(attributeDefC.getType() == AttributeDef.Type.NUMBER)
                    {
                        final double postModifierTableC = Double.parseDouble(postModifierTable.getRow(l).getC());
                        final double preModifierTableC = Double.parseDouble(preModifierTable.getRow(l).getC());

                        ModifiersUtil.addNumberAttributeModifier(preModifierTableC, postModifierTableC, attributeDefC,
                                singleLocationAttributeEditorResult);
                    }
                }
            }
        }
    }

    /**
     * Only a changed value becomes a modifier, so untouched booleans are not saved.
     */
    private static void addBooleanAttributeModifier(boolean original, boolean modified, AttributeDef attributeDef, Location location, SingleLocationAttributeEditorResult result)
    {
        if(modified != original)
        {
            result.addBooleanAttributeModifier(modified, attributeDef);
        }
    }

    /**
     * Text values are compared with TextUtils.equals, and a modifier is added only when they
     * differ.
     */
    private static void addTextAttributeModifier(String original, String modified, AttributeDef attributeDef, Location location, SingleLocationAttributeEditorResult result)
    {
        if(!TextUtils.equals(original, modified))
        {
            result.addTextAttributeModifier(modified, attributeDef);
        }
    }

    /**
     * Returns false as soon as one model lacks the id, where getIndex gives -1. An empty array
     * gives true.
     */
    private static boolean allModelsContainParameter(String parameterId, PiModuleParameters[] models)
    {
        for(PiModuleParameters model : models)
        {
            if(model.getIndex(parameterId) == -1)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * In de gui moeten de parameters gesorteerd worden weergegeven. Dit vormt in eerste instantie een lijstje met mogelijke id's.
     */
    private static ArrayList<String> createListWithParameterIdsInDisplayOrder(MultipleModuleParameterModifierConfig
                                                                                      multipleModuleParameterModifierConfig, PiModuleParameters[] originalParameterModels)
    {
        // The configured preferred order comes first, followed by the remaining parameters of
        // model 0 in its own order. Both passes skip hidden ids and any id missing from one of the
        // models. For example, preferred order [b, a] and model 0 order [a, c, b], with all three
        // ids in every model and none hidden, give [b, a, c]. At least one model is required
        // because model 0 is read.
        final ArrayList<String> displayParameterOrder = new ArrayList<>();

        // first add preferred order parameters
        for(int i = 0; i < multipleModuleParameterModifierConfig.getPreferredOrderSize(); i++)
        {
            final String parameterId = multipleModuleParameterModifierConfig.getPreferredOrder(i);
            final boolean hidden = multipleModuleParameterModifierConfig.isHiddenParameter(parameterId);
            if(allModelsContainParameter(parameterId, originalParameterModels) && !hidden)
            {
                displayParameterOrder.add(parameterId);
            }
        }
        // second add all unused parameters
        for(int i = 0; i < originalParameterModels[0].parameterCount(); i++)
        {
            final String parameterId = originalParameterModels[0].getParameterId(i);
            final boolean hidden = multipleModuleParameterModifierConfig.isHiddenParameter(parameterId);

            if(allModelsContainParameter(parameterId, originalParameterModels))
            {
                if(!hidden)
                {
                    if(!displayParameterOrder.contains(parameterId))
                    {
                        displayParameterOrder.add(parameterId);
                    }
                }
            }
        }
        return displayParameterOrder;
    }

    /**
     * Zet de parameters die als template zijn uitgelezen in overeenstemming met de gewenste display volgorde.
     */
    private static PiModuleParameters[] putModuleParametersInDisplayOrder(PiModuleParameters[] originalParameterModels, ArrayList<String> displayParameterOrder)
    {
        // Builds a new model for each input, keeping its resolved template location, that holds
        // only the ids of the display order and in that order. setParameterValue uses the display
        // position j as the index of the parameter just added. That index is right because the
        // display order holds only ids present in every model, so each earlier id was also added.
        // A model missing an id would shift the later positions.
        final PiModuleParameters[] resultingParameters = new PiModuleParameters[originalParameterModels.length];
        for(int i = 0; i < resultingParameters.length; i++)
        {
            resultingParameters[i] = new PiModuleParameters(originalParameterModels[i].getResolvedTemplateLocation());
            for(int j = 0; j < displayParameterOrder.size(); j++)
            {
                final String parameterId = displayParameterOrder.get(j);
                final int index = originalParameterModels[i].getIndex(parameterId);
                if(index != -1)
                {
                    final String originalParameterId = originalParameterModels[i].getParameterId(index);
                    final String groupId = originalParameterModels[i].getGroupId(index);
                    final String name = originalParameterModels[i].getParameterName(index);
                    resultingParameters[i].addParameter(originalParameterId, groupId, name, "");
                    resultingParameters[i].setParameterValue(j, originalParameterModels[i].getParameterValue(index));
                }
            }
        }
        return resultingParameters;
    }

    @Override
    public void run()
    {
        // Stays true for the whole build, so selection changes made while creating the controls
        // are not written to the table model; it is cleared only at the end.
        disableEvents = true;

        final MultipleModelParameterModifierType multipleModelParameterModifierType = (MultipleModelParameterModifierType)modifier.getModifierEditorType();
        multipleModuleParameterModifierConfig = multipleModelParameterModifierType.getMultipleModuleParameterModifierConfig();

        // Cells and the auto-calibration button are editable only for the SA client type; the
        // button also needs an observed calibration time series in the config.
        boolean isEditableComponent = fewsEnvironment.getClientType() == ClientType.SA;
        autoCalibrateButton.setVisible(isEditableComponent && multipleModuleParameterModifierConfig.getCalibrationObservedTimeSeries() != null);

        // Both mappings and the file list must be set before createUnModifiedParameterList, which
        // reads all three.
        configFileLocationMapping = modifier.getConfigFileLocationMap();
        locationConfigFileMapping = createConfigFileLocationMapping(configFileLocationMapping);
        configFilesNames = modifier.getOriginalConfigFiles();

        // This first set, not yet in display order, is given to the table model, while the ordered
        // copies below serve display and editing.
        final PiModuleParameters[] templateParameterModels = createUnModifiedParameterList();

        // determine display parameter order
        final ArrayList<String> displayParameterOrder = createListWithParameterIdsInDisplayOrder(multipleModuleParameterModifierConfig, templateParameterModels);

        displayedOriginalParameters = putModuleParametersInDisplayOrder(templateParameterModels, displayParameterOrder);
        // A second, independent read gives models that can be changed by the stored modifier
        // without altering displayedOriginalParameters.
        final PiModuleParameters[] displayedPostModifierParameters = putModuleParametersInDisplayOrder(createUnModifiedParameterList(), displayParameterOrder);
        // Must run before applyModifiers, which reads templates by model number in attribute mode;
        // in file mode the templates are neither built nor read.
        createTemplateArray(displayParameterOrder);
        applyModifiers(modifier, displayedPostModifierParameters);
        displayedModifiedParameters = displayedPostModifierParameters;

        // Settings are non-null only if setModifierSettings was called before run.
        final AutoCalibrationParameterSettings[][] autoCalibrationParameterSettings = multipleModelModifierEditorSettings == null ? null :
                multipleModelModifierEditorSettings.getAutoCalibrationParameterSettings();
        multipleModelModifierTableModel = new MultipleModelModifierTableModel(templateParameterModels,
                displayedOriginalParameters, displayedModifiedParameters, multipleModuleParameterModifierConfig, autoCalibrationParameterSettings);

        final JTablePlus table = new JTablePlus();
        table.setModel(multipleModelModifierTableModel);

        MultipleModelParameterCellRenderer valueRenderer = new MultipleModelParameterCellRenderer(
                                                                                                  multipleModuleParameterModifierConfig,
                                                                                                  displayedModifiedParameters, isEditableComponent);
        table.setDefaultRenderer(Object.class, valueRenderer);

        // readOnly is passed by value here, so a later setForecastingMode call does not reach the
        // cell editor.
        cellEditor = new MultipleModelParameterCellEditor(new JTextField(), multipleModuleParameterModifierConfig,
                displayedModifiedParameters, displayedOriginalParameters, readOnly, applyAutoCalibrationSettingsActionListener,
                isEditableComponent);
        // A single click starts editing instead of the default double click.
        cellEditor.setClickCountToStart(1);
        table.setDefaultEditor(Object.class, cellEditor);

        // Create column groups
        final GroupableTableHeader header = new GroupableTableHeader(table.getColumnModel());
        for(int i = 0; i < displayedOriginalParameters.length; i++)
        {
            final String name = getColumnName(i);
            final ColumnGroup columnGroup = new ColumnGroup(FileUtils.getNameWithoutExt(name));
            columnGroup.add(table.getColumnModel().getColumn(1 + i * 2));
            columnGroup.add(table.getColumnModel().getColumn(2 + i * 2));

            header.addColumnGroup(columnGroup);
            table.setTableHeader(header);
        }

        final JScrollPane pane = new JScrollPane(table);

        setLayout(new BorderLayout());
        add(pane, BorderLayout.CENTER);

        preserveRatioOption = new JRadioButton("preserve ratio");
        preserveDifferenceOption = new JRadioButton("preserve difference");
        noRelationOption = new JRadioButton("no relation");

        // preserve types: 0 = no relation, 1 = preserve ratio, 2 = preserve difference
        final ActionListener radioButtonChangeListener = event -> {
            if(disableEvents)
            {
                return;
            }

            // Stays -1 if no option is selected, and that value is then passed to the table model.
            int preserveType = -1;
            if(preserveRatioOption.isSelected())
            {
                preserveType = 1;
            }
            else if(preserveDifferenceOption.isSelected())
            {
                preserveType = 2;
            }
            else if(noRelationOption.isSelected())
            {
                preserveType = 0;
            }

            // With no valid row selected the change has nowhere to go and is dropped.
            if(selectedRow == -1)
            {
                return;
            }

            multipleModelModifierTableModel.setSelectedPreserveType(selectedRow, preserveType);
            // Keeps the edited row selected after the table model is updated.
            table.setRowSelectionInterval(selectedRow, selectedRow);
        };

        preserveRatioOption.addActionListener(radioButtonChangeListener);
        preserveDifferenceOption.addActionListener(radioButtonChangeListener);
        noRelationOption.addActionListener(radioButtonChangeListener);

        // Selected while events are disabled, so the default does not reach any row.
        noRelationOption.setSelected(true);

        // The ButtonGroup makes the three options mutually exclusive.
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(preserveRatioOption);
        buttonGroup.add(preserveDifferenceOption);
        buttonGroup.add(noRelationOption);

        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.add(preserveRatioOption);
        buttonPanel.add(preserveDifferenceOption);
        buttonPanel.add(noRelationOption);

        // the checkbox enables or disables updating of related parameters and the preserve options
        preserveRatioCheckBox = new JCheckBox("Preserve ratio/difference", true); // TODO make sure this is selected if preserve ratio/difference.
        // Any change of the checkbox model triggers this, not only a toggle;
        // enableUpdateRelatedParameters gives the same outcome when repeated, so extra calls are
        // harmless.
        preserveRatioCheckBox.addChangeListener(e -> {
            final JCheckBox checkBox = (JCheckBox)e.getSource();
            enableUpdateRelatedParameters(checkBox.isSelected());
        });

        // add preserveRatioButton note..
        final JPanel radioButtonNotePanel = new JPanel();
        radioButtonNotePanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        // Puts the checkbox above the row of options, with the whole block under the table.
        final JPanel southEastPanel = new JPanel();
        southEastPanel.setLayout(new BorderLayout());
        southEastPanel.add(preserveRatioCheckBox, BorderLayout.NORTH);
        southEastPanel.add(buttonPanel, BorderLayout.SOUTH);

        add(southEastPanel, BorderLayout.SOUTH);

        // Shows the preserve type of the selected row on the radio buttons and enables them only
        // where they can apply.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent event)
            {
                final int row = ((ListSelectionModel)event.getSource()).getMinSelectionIndex();
                if(row == -1)
                {
                    return;
                }
                // Rows past model 0's parameter count are not parameters, so they leave the
                // previous selection in place.
                if(row >= displayedOriginalParameters[0].parameterCount())
                {
                    return;
                }
                selectedRow = row;
                // Model 0's ids serve every model because all displayed models share the same
                // display order.
                final String parameterId = displayedOriginalParameters[0].getParameterId(selectedRow);
                final int selected = multipleModelModifierTableModel.getPreserveType(selectedRow);

                // Setting the buttons here must not trigger the radio listener, which would write
                // the same value back or write it to the wrong row.
                disableEvents = true;

                // A preserve type other than 0, 1 or 2 leaves the buttons as they were.
                switch(selected)
                {
                    case 0:
                        noRelationOption.setSelected(true);
                        break;
                    case 1:
                        preserveRatioOption.setSelected(true);
                        break;
                    case 2:
                        preserveDifferenceOption.setSelected(true);
                        break;
                }

                disableEvents = false;

                // The options only make sense for a parameter that has an inter-model or
                // intra-model relation configured, with updating of related parameters switched
                // on, in an editable panel.
                boolean isButtonEnabled = multipleModuleParameterModifierConfig.getInterModelRelation(parameterId) != null ||
                        multipleModuleParameterModifierConfig.getIntraModelRelation(parameterId) != null;
                isButtonEnabled = isButtonEnabled && preserveRatioCheckBox.isSelected() && !readOnly;
                preserveRatioOption.setEnabled(isButtonEnabled);
                preserveDifferenceOption.setEnabled(isButtonEnabled);
                noRelationOption.setEnabled(isButtonEnabled);
            }
        });

        // updateSettings comes last, so stored settings override the defaults set while building,
        // and it still runs with events disabled.
        enableButtons();
        updateSettings();
        disableEvents = false;
    }

    /**
     * Inverts the file-to-locations map so each location points to the file that handles it. A
     * null map gives an empty result.
     */
    private static Map<Location, ConfigFile> createConfigFileLocationMapping(Map<ConfigFile, Locations> configFileLocationMap)
    {
        final Map<Location, ConfigFile> result = new HashMap<>();
        if(configFileLocationMap == null)
        {
            return result;
        }
        configFileLocationMap.forEach((configFile, locations) -> {
            for(int i = 0, n = locations.size(); i < n; i++)
            {
                result.put(locations.get(i), configFile);
            }
        });

        return result;
    }

    private String getColumnName(int i)
    {
        // Equal lengths mean one model per config file, so the file name labels the column.
        // Otherwise the models are per location and labels come from each model's location. For
        // example, 1 file with 3 locations gives 3 models, labelled by location name.
        if(displayedModifiedParameters.length == configFilesNames.length)
        {
            return configFilesNames[i].getName();
        }
        else
        {
            final Location location = displayedModifiedParameters[i].getResolvedTemplateLocation();
            return location.getName();
        }
    }

    /**
     * Turns updating of related parameters on or off in the table model and enables the options
     * only when updating is on and the panel is editable. The enable state ignores the selected
     * row's relations; the selection listener narrows it on the next selection.
     */
    private void enableUpdateRelatedParameters(boolean enable)
    {
        multipleModelModifierTableModel.setUpdateRelatedParameters(enable);
        preserveRatioOption.setEnabled(enable && !readOnly);
        preserveDifferenceOption.setEnabled(enable && !readOnly);
        noRelationOption.setEnabled(enable && !readOnly);
    }

    /**
     * In attribute mode, parses each file's raw XML once per mapped location, following the same
     * file-then-location order as the other model arrays. Because no template filling is done,
     * values and table cells keep their attribute references, which later serve to find attribute
     * ids per model. The result is put into display order so its indices match the displayed
     * models.
     */
    private void createTemplateArray(ArrayList<String> displayParameterOrder)
    {
        if(multipleModuleParameterModifierConfig.isUseAttributeModifiers())
        {
            final List<PiModuleParameters> originalParameters = new ArrayList<>();
            for(ConfigFile configFile : configFilesNames)
            {
                Locations locations = configFileLocationMapping.get(configFile);
                for(int i = 0; i < locations.size(); i++)
                {
                    final String xmlText = ModifiersUtil.getPiModelParametersXmlText(configFile);
                    try
                    {
                        PiModuleParameters originalModuleParameters = new PiModuleParameters(xmlText);
                        originalParameters.add(originalModuleParameters);
                    }
                    catch(IOException e)
                    {
                        throw new RuntimeException(e);
                    }
                }
            }
            templates = putModuleParametersInDisplayOrder(originalParameters.toArray(new PiModuleParameters[originalParameters.size()]),
                    displayParameterOrder);
        }
    }

    private void showAutoCalibrationDialog()
    {
        // Snapshots the active descriptors for this dialog session; activeModifierDescriptors must
        // have been set, or this throws NullPointerException. Array clone copies only the array,
        // not the descriptors.
        modifierDescriptorsForAutoCalibration = activeModifierDescriptors.clone();

        // The dialog is built once and reused. The listener, type ids and thread placeholder it
        // receives are captured on the first opening, so later setter calls do not reach it.
        if(autoCalibrationDialog == null)
        {
            autoCalibrationDialog = new AutoCalibrationDialog(WindowUtils.findTopWindow(), "Auto Calibration", fewsEnvironment,
                    saveAutoCalibrationModifiersListener, selectAutoCalibratedModifierActionListener, modifierTypeIds,
                    autoCalibrationThreadPlaceholder);
        }

        // The segment is refreshed on every opening, so the dialog follows the current segment
        // selection.
        autoCalibrationDialog.setSegmentNode(fewsEnvironment.getSegmentSelection().getSelectedSegment());

        final AutoCalibrationParameterSettings[] autoCalibrationParameterSettings = getAutoCalibrationParameterSettingsArray();
        // With nothing selected the dialog is not shown, although it may already have been created
        // above.
        if(autoCalibrationParameterSettings.length == 0)
        {
            log.warn("No auto calibration editor settings found");
            return;
        }

        autoCalibrationDialog.setAutoCalibrationParameterSettings(autoCalibrationParameterSettings);
        WindowUtils.centerToOwner(autoCalibrationDialog);
        autoCalibrationDialog.run();
    }

    /**
     * Get all selected auto calibration parameter settings from all auto calibratable modifiers.
     * Fill in the current values of the displayed modified parameters if these are numeric, otherwise Double.NaN
     * @return array of all selected auto calibration parameter settings
     */
    private AutoCalibrationParameterSettings[] getAutoCalibrationParameterSettingsArray()
    {
        // Reads the stored settings of each snapshot descriptor; settings of other types, and null
        // grids, are skipped. A grid entry at [i][j] is read as model i and parameter j. Its
        // current value is taken from this panel's displayed models at the same position,
        // whichever modifier the settings came from. The value is written into the stored settings
        // object itself, and non-numeric values such as booleans become NaN.
        final ModifierDescriptor[] modifiers = modifierDescriptorsForAutoCalibration;
        final ArrayBuilder<AutoCalibrationParameterSettings> settings = new ArrayBuilder<>(AutoCalibrationParameterSettings.clasz);

        for(ModifierDescriptor modifier : modifiers)
        {
            final ModifierEditorSettings storedSettings = modifierEditorSettingsInMemoryStorage.getSettings(modifier);

            if(storedSettings instanceof MultipleModelModifierEditorSettings)
            {
                final MultipleModelModifierEditorSettings multipleModelSettings = (MultipleModelModifierEditorSettings)storedSettings;
                final AutoCalibrationParameterSettings[][] tableSettings = multipleModelSettings.getAutoCalibrationParameterSettings();

                if(tableSettings != null)
                {
                    for(int i = 0; i < tableSettings.length; i++)
                    {
                        AutoCalibrationParameterSettings[] tableCellSettingsArray = tableSettings[i];

                        for(int j = 0; j < tableCellSettingsArray.length; j++)
                        {
                            final AutoCalibrationParameterSettings cellSetting = tableCellSettingsArray[j];
                            if(cellSetting != null && cellSetting.isSelected())
                            {
                                // Current value of this auto calibration parameter in current modifier
                                final Object value = displayedModifiedParameters[i].getParameterValue(j);
                                cellSetting.setValue(value instanceof Double ? (Double)value : Double.NaN);
                                settings.add(cellSetting);
                            }
                        }
                    }
                }
            }
        }

        // Returns the shared empty array when nothing was selected, which
        // showAutoCalibrationDialog checks for.
        return settings.isEmpty() ?
               AutoCalibrationParameterSettings.clasz.emptyArray() :
               settings.build();
    }

    /**
     * Storing settings needs a descriptor that already has a system activity; a modifier that was
     * not yet created and applied has NONE, so the user is told and nothing is stored. Otherwise
     * the current settings are stored under this modifier's descriptor, where
     * getAutoCalibrationParameterSettingsArray will find them.
     */
    private void applyAutoCalibrationParameterSettings()
    {
        final ModifierDescriptor modifierDescriptor = modifier.getDescriptor();
        if(modifierDescriptor.getSystemActivityDescriptor() == SystemActivityDescriptor.NONE)
        {
            JOptionPane.showMessageDialog(this, "Please create and apply modifier before specifying " +
                    "auto calibration parameter settings. The modifier should appear in the table above.");
            return;
        }

        MultipleModelModifierEditorSettings settings = provideCurrentSettings();
        modifierEditorSettingsInMemoryStorage.addSettings(modifierDescriptor, settings);
    }

    @Override
    public void setEnvironment(FewsEnvironment fewsEnvironment)
    {
        this.fewsEnvironment = fewsEnvironment;
    }

    /**
     * Must be set before the auto-calibration dialog is first opened, since the dialog keeps the
     * listener it receives.
     */
    @Override
    public void setSelectAutoCalibratedModifierActionListener(ActionListener selectAutoCalibratedModifierActionListener)
    {
        this.selectAutoCalibratedModifierActionListener = selectAutoCalibratedModifierActionListener;
    }

    /**
     * Like the listener, only the value set before the first dialog opening reaches the dialog.
     */
    @Override
    public void setModifierTypeIds(Set<String> modifierTypeIds)
    {
        this.modifierTypeIds = ObjectUtils.unsafe(modifierTypeIds);
    }

    /**
     * Must be set before the auto-calibration button is used; showAutoCalibrationDialog snapshots
     * it each time.
     */
    @Override
    public void setActiveModifierDescriptors(ModifierDescriptor[] descriptors)
    {
        this.activeModifierDescriptors = ObjectUtils.unsafe(descriptors);
    }

    @Override
    public void setModifierEditorSettingsStorage(ModifierEditorSettingsInMemoryStorage modifierEditorSettingsInMemoryStorage)
    {
        this.modifierEditorSettingsInMemoryStorage = modifierEditorSettingsInMemoryStorage;
    }

    /**
     * Passed to the dialog when it is first created.
     */
    @Override
    public void setAutoCalibrationThreadPlaceholder(Thread[] autoCalibrationThreadPlaceholder)
    {
        this.autoCalibrationThreadPlaceholder = ObjectUtils.unsafe(autoCalibrationThreadPlaceholder);
    }

    /**
     * Only the auto-calibration dialog holds a window to release; if it was never opened this does
     * nothing.
     */
    @Override
    public void dispose()
    {
        if (autoCalibrationDialog!=null)
            autoCalibrationDialog.dispose();
    }
}
