/*
 * Provides a Swing plugin panel for creating, copying, saving, deleting, importing and exporting
 * what-if scenarios and editing their modifiers. The toolbar sits at the top; a vertical split
 * holds the name/description panel and the property table above a bottom area that switches
 * between the modifier panel and the modifier copy panel. `run` builds the components, shares one
 * template controller among the toolbar, description panel, cell editor and renderer, and attaches
 * the listeners through which their actions reach the model. `setWhatIfSelection` stores the
 * segment node and selection that those listeners, `getModifiers` and the availability check read,
 * then refreshes the toolbar later on the event thread. `run` must come first, because the panels,
 * model and loader are null until it sets them.
 */
package nl.ixvodex.fews.gui.plugin.whatif.editor;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.WhatIfSelection;
import nl.ixvodex.fews.gui.plugin.consumers.WhatIfSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiersNodeLoader;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ApplyToSelection;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.gui.plugin.selection.SegmentNodeUtils;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.whatif.Messages;
import nl.ixvodex.fews.gui.plugin.whatif.controller.IWhatIfTemplateController;
import nl.ixvodex.fews.gui.plugin.whatif.controller.WhatIfTemplateController;
import nl.ixvodex.fews.gui.plugin.whatif.model.WhatIfEditorModel;
import nl.ixvodex.fews.gui.plugin.whatif.view.panels.DeleteWhatIfChoicePanel;
import nl.ixvodex.fews.gui.plugin.whatif.view.panels.WhatIfEditorToolBar;
import nl.ixvodex.fews.gui.plugin.whatif.view.panels.WhatIfModifierCopyPanel;
import nl.ixvodex.fews.gui.plugin.whatif.view.panels.WhatIfModifierPanel;
import nl.ixvodex.fews.gui.plugin.whatif.view.panels.WhatIfTemplateDescriptionPanel;
import nl.ixvodex.fews.gui.plugin.whatif.view.tabbedpane.table.editor.WhatIfTemplateTableCellEditor;
import nl.ixvodex.fews.gui.plugin.whatif.view.tabbedpane.table.renderer.WhatIfTemplateTableCellRenderer;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplate;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateConfigFileType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplates;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.WhatIf;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.whatif.WhatIfExporter;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.whatif.WhatIfImporter;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Disposables;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class WhatIfEditor extends JPanel implements FewsExplorerPlugin, WhatIfSelectionConsumer
{
    private static final Logger log = LogManager.getLogger();
    /**
     * Holds the modifier panel, the model and the data store listener removal; `dispose` releases
     * them all, and `isAlive` reports false from then on.
     */
    private final Disposables disposables = new Disposables();
    private FewsEnvironment environment = null;
    /**
     * The bottom component alternates between `whatIfModifierPanel` and `whatIfModifierCopyPanel`;
     * every swap saves and restores the divider location.
     */
    JSplitPane mainPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    private WhatIfTemplateDescriptionPanel whatIfTemplateDescriptionPanel = null;
    private final JTable propertyTable = new JTablePlus();
    private final JSplitPane splitPane = new JSplitPane();
    private WhatIfModifierPanel whatIfModifierPanel = null;
    private WhatIfEditorToolBar whatIfEditorToolBar = null;
    private WhatIfEditorModel whatIfEditorModel = null;
    private ModifiersNodeLoader modifiersNodeLoader = null;
    /**
     * Both fields start as NONE rather than null so listeners and helpers can read them before the
     * first selection; each `setWhatIfSelection` call replaces them.
     */
    private SegmentNode segmentNode = SegmentNode.NONE;
    private WhatIfSelection whatIfSelection = WhatIfSelection.NONE;
    private WhatIfModifierCopyPanel whatIfModifierCopyPanel = null;

    @Override
    public void run(final FewsEnvironment environment, final String argument) throws Exception
    {
        this.environment = environment;
        // One loader is shared by `getModifiers` and `isModifierTypeAvailableForCurrentNode`; each
        // of them reloads it for its own node before reading it, so results from a previous node
        // never leak through.
        modifiersNodeLoader = new ModifiersNodeLoader(environment);
        // The modifier panel is registered for disposal, while the copy panel created next is not;
        // both receive `getModifiers` to look up the modifiers of a what-if.
        whatIfModifierPanel = disposables.add(new WhatIfModifierPanel(environment, this::getModifiers));
        whatIfModifierCopyPanel = new WhatIfModifierCopyPanel(environment, this::getModifiers);
        DataTipManager.get().register(propertyTable);
        setLayout(new BorderLayout());
        // The panel becomes its own focus cycle root with layout-ordered traversal, so Tab moves
        // through the editor's components in on-screen order and wraps around within them.
        setFocusTraversalPolicyProvider(true);
        setFocusTraversalPolicy(new LayoutFocusTraversalPolicy());
        setFocusCycleRoot(true);
        // A single controller instance connects the toolbar, description panel, cell editor and
        // renderer to the listeners attached below; every button press or edit arrives here
        // through it.
        IWhatIfTemplateController iWhatIfTemplateController = new WhatIfTemplateController();
        // The model gets callbacks into this editor for modifier type availability and modifier
        // lookup, plus the environment's session supplier, so it always sees the current selection
        // and session.
        whatIfEditorModel = disposables.add(new WhatIfEditorModel(environment.getDataStore(), environment.isDisplayUnitsUsed(), environment.getRegionConfig(), this::isModifierTypeAvailableForCurrentNode, environment::getSession, this::getModifiers));
        propertyTable.setModel(whatIfEditorModel.getWhatIfTemplatesTableModel());
        propertyTable.setDefaultEditor(Object.class, new WhatIfTemplateTableCellEditor(whatIfEditorModel, iWhatIfTemplateController));
        propertyTable.setDefaultRenderer(Object.class, new WhatIfTemplateTableCellRenderer(whatIfEditorModel, iWhatIfTemplateController));
        whatIfEditorToolBar = new WhatIfEditorToolBar(iWhatIfTemplateController);
        whatIfTemplateDescriptionPanel = new WhatIfTemplateDescriptionPanel(iWhatIfTemplateController);
        add(whatIfEditorToolBar, BorderLayout.NORTH);
        // `SwingUtils.scale` adjusts the 75-unit height of the description area, and the later
        // 400-unit outer divider, to the display scaling.
        splitPane.setDividerLocation(SwingUtils.scale(75));
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.setTopComponent(whatIfTemplateDescriptionPanel);
        splitPane.setBottomComponent(new JScrollPane(propertyTable));
        // Add the panels to the splitPane
        splitPane.add(whatIfTemplateDescriptionPanel, JSplitPane.TOP);
        splitPane.add(new JScrollPane(propertyTable), JSplitPane.BOTTOM);
        // Set the splitPane as the top component of the main panel
        mainPanel.setTopComponent(splitPane);
        mainPanel.setBottomComponent(whatIfModifierPanel);
        add(mainPanel, BorderLayout.CENTER);
        mainPanel.setDividerLocation(SwingUtils.scale(400));
        // Export does nothing when the model has no editable what-if. Otherwise it asks for a
        // target file, finds the descriptor whose user-defined id matches the what-if id ignoring
        // case, and exports it with its modifiers; any failure is only logged.
        iWhatIfTemplateController.attachWhatIfExportListener(e -> {

            WhatIf editableWhatIf = whatIfEditorModel.getEditableWhatIf();
            if (editableWhatIf == null)
            {
                return;
            }
            JFileChooser fChooser = new FastFileChooser();
            fChooser.setDialogTitle(Messages.get("ExportMessage.selectFile"));
            fChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            SimpleFileFilter zipFilter = new SimpleFileFilter(new String[]{"", "zip"},
                    "Zip file (*.zip)");
            fChooser.addChoosableFileFilter(zipFilter);
            fChooser.setFileFilter(zipFilter);
            int ret = fChooser.showOpenDialog(this);
            if (ret != JFileChooser.APPROVE_OPTION)
            {
                return;
            }
            try
            {
                WhatIfExporter exporter = new WhatIfExporter(environment.getDataStore(), environment.getRegionConfig());
                WhatIfScenarioDescriptor byUserDefinedIdIgnoreCase = environment.getDataStore().getRuns().getWhatIfScenarioDescriptors().getByUserDefinedIdIgnoreCase(editableWhatIf.getId());
                exporter.export(fChooser.getSelectedFile(), byUserDefinedIdIgnoreCase, whatIfEditorModel.getModifiersForWhatIf(byUserDefinedIdIgnoreCase));
            } catch (Exception ex)
            {
                log.error(ex);
            }
        });
        // Import asks for a zip file and imports it at the environment's system time; the last
        // argument is true only when the session type is SO. Only IO and data store exceptions are
        // caught here.
        iWhatIfTemplateController.attachWhatIfImporterListener(whatIf -> {

            JFileChooser fChooser = new JFileChooser();
            fChooser.setDialogTitle(Messages.get("ExportMessage.selectFile"));
            fChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            SimpleFileFilter zipFilter = new SimpleFileFilter(new String[]{"", "zip"},
                    "Zip file (*.zip)");
            fChooser.addChoosableFileFilter(zipFilter);
            fChooser.setFileFilter(zipFilter);
            int ret = fChooser.showOpenDialog(WhatIfEditor.this);
            if (ret != JFileChooser.APPROVE_OPTION)
            {
                return;
            }

            WhatIfImporter importer = new WhatIfImporter(environment.getDataStore(), environment.getSession(), environment.getRegionConfig());
            try
            {
                importer.importFromFile(fChooser.getSelectedFile(), environment.getSystemTime(), environment.getSession().getType() == SystemActivityType.SO);
            } catch (IOException | DataStoreException e)
            {
                log.error(e);
            }

        });
        // Create is refused with an information dialog when the name is empty. With no selection
        // it starts a new what-if from the template configured on the current segment's workflow;
        // with a selection it starts a copy of the first selected what-if.
        iWhatIfTemplateController.attachStartWhatIfCreateSession(event -> {
            String whatIfName = whatIfTemplateDescriptionPanel.getWhatIfName();
            if (whatIfName.isEmpty())
            {
                JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), Messages.get("WarningMessage.emptyName"), Messages.get("Title.WhatIf"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            try
            {
                if (whatIfSelection.isNone())
                {
                    String whatIfTemplateId = segmentNode.getWorkflowDescriptor().getWhatIfTemplateId();
                    WhatIfTemplate whatIfTemplate = environment.getRegionConfig().getWhatIfTemplates().getWhatIfTemplate(whatIfTemplateId);
                    whatIfEditorModel.startCreatingNewWhatIfFromTemplate(whatIfTemplate
                            , whatIfTemplateDescriptionPanel.getWhatIfName()
                            , whatIfTemplateDescriptionPanel.getWhatIfDescription(), getModifiers(segmentNode), segmentNode);
                    // The modifier panel is emptied so nothing from an earlier what-if stays on
                    // screen while the new one is being built.
                    whatIfModifierPanel.emptyModifierPanel();
                }
                else
                {
                    // The copy name is the localized prefix, a space and the typed name, cut to at
                    // most 64 characters. A 70-character combination keeps its first 64
                    // characters, while a 20-character one is kept whole because `Math.min` picks
                    // 20. The same shortened string is passed as both name and description.
                    final String baseName = Messages.get("Title.CopyOf") + " " + whatIfName;
                    final String shortenedName = baseName.substring(0, Math.min(baseName.length(), 64));
                    whatIfEditorModel.startCreatingNewWhatIfFromExistingWhatIf(whatIfSelection.getFirst().getWhatIf(), shortenedName, shortenedName);

                }
            } catch (Exception e)
            {
                log.error(e);
            }
            // These steps run even when creation threw and was logged. The model's editable
            // descriptor is published as the new selection, the toolbar leaves creation mode, and
            // the default button is cleared so Enter no longer fires Create.
            setSelection();
            whatIfEditorToolBar.setCreationMode(false);
            getRootPane().setDefaultButton(null);
        });
        iWhatIfTemplateController.attachToggleModifierType(event -> whatIfEditorModel.toggleModifierType(event.getObject0(), event.getObject1()));
        // Nothing is deleted until the dialog's delete button is pressed. The model then deletes
        // for the current selection, and the dialog's choice decides whether the whole what-if
        // goes. Only in that case is the editor's own selection reset to NONE.
        iWhatIfTemplateController.attachDeleteWhatIfListener(input -> {
            DeleteWhatIfChoicePanel deleteWhatIfChoicePanel = new DeleteWhatIfChoicePanel(WindowUtils.findTopWindow());
            deleteWhatIfChoicePanel.addDeleteButtonActionListener(e4 -> {
                whatIfEditorModel.deleteWhatIf(whatIfSelection, deleteWhatIfChoicePanel.isDeleteEntireWhatIf(), environment.getDataStore(), environment.getRegionConfig(), environment.getSession());
                if (deleteWhatIfChoicePanel.isDeleteEntireWhatIf())
                {
                    setWhatIfSelection(SegmentNode.NONE, WhatIfSelection.NONE);
                }
                deleteWhatIfChoicePanel.dispose();
                // After a deletion, every load task run descriptor flag in the topology is marked
                // dirty, and the copy panel is emptied because its modifiers may belong to the
                // deleted what-if.
                SegmentNodeUtils.setAllLoadTaskRunDescriptorFlagsToDirty(environment.getRegionConfig().getTopology());
                whatIfModifierCopyPanel.emptyModifierPanel();
            });
            deleteWhatIfChoicePanel.setVisible(true);
        });
        // Save is refused when the name is empty. The order matters: the table's pending cell
        // value is committed first, then the open modifier is saved, and only then is the what-if
        // saved, so edits in progress are included. A data store failure is only logged.
        iWhatIfTemplateController.attachEndWhatIfCreateSession(event -> {
            String name = whatIfTemplateDescriptionPanel.getWhatIfName();

            if (name.isEmpty())
            {
                JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), Messages.get("WarningMessage.emptyName"), Messages.get("Title.WhatIf"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Stops editing of current cell (if any) and keeps value.
            if (propertyTable.getCellEditor() != null)
            {
                propertyTable.getCellEditor().stopCellEditing();
            }
            whatIfModifierPanel.saveModifier(ApplyToSelection.NONE);
            try
            {
                whatIfEditorModel.saveWhatIf(name, whatIfTemplateDescriptionPanel.getWhatIfDescription());
            } catch (DataStoreException e)
            {
                log.error(e);
            }
        });
        // After the model deletes the modifiers, both bottom panels are emptied so neither keeps
        // showing a removed modifier, and any table cell edit is committed.
        iWhatIfTemplateController.attachDeleteModifier(event -> {
            whatIfEditorModel.deleteModifiers(event.getObject0(), event.getObject1());
            whatIfModifierPanel.emptyModifierPanel();
            whatIfModifierCopyPanel.emptyModifierPanel();
            // Stops editing of current cell (if any) and keeps value.
            if (propertyTable.getCellEditor() != null)
            {
                propertyTable.getCellEditor().stopCellEditing();
            }
        });
        // Puts the modifier panel back at the bottom, keeping the divider where the user left it.
        // It then opens the event's first object for create-or-update, together with the
        // descriptor and segment node that the current selection gives for the event's what-if,
        // and whether exactly one what-if is selected.
        iWhatIfTemplateController.attachStartCreationModifierSession(event -> {
            int dividerLocation = mainPanel.getDividerLocation();
            mainPanel.remove(whatIfModifierCopyPanel);
            mainPanel.setBottomComponent(whatIfModifierPanel);
            mainPanel.setDividerLocation(dividerLocation);
            WhatIf whatIf = event.getObject1();
            whatIfModifierPanel.createOrUpdateModifier(event.getObject0(), whatIfSelection.getWhatIfScenarioDescriptor(whatIf), whatIfSelection.getSegmentNode(whatIf), whatIfSelection.isSingleWhatIfSelection());
        });
        // Switches the bottom area to the copy panel and offers modifiers from the target
        // what-if's segment node as copy sources. The target what-if itself is resolved to its
        // descriptor by a case-insensitive id match.
        iWhatIfTemplateController.attachStartCopyModifierSession(input -> {
            int dividerLocation = mainPanel.getDividerLocation();
            mainPanel.remove(whatIfModifierPanel);
            mainPanel.setBottomComponent(whatIfModifierCopyPanel);
            mainPanel.setDividerLocation(dividerLocation);
            Modifier[] modifiers = getModifiers(input.getObject0());
            WhatIf whatIf = input.getObject0();
            final WhatIfScenarioDescriptor targetWhatIfDescriptor = environment.getDataStore().getRuns().getWhatIfScenarioDescriptors().getByUserDefinedIdIgnoreCase(whatIf.getId());
            // A modifier is kept only if it belongs to a different descriptor, compared by
            // reference, and has the requested editor type. For example, if the node has A on the
            // target, B elsewhere of that type, and C elsewhere of another type, only B is kept.
            List<Modifier> modifiersByType = Arrays.stream(modifiers).filter(modifier -> modifier.getDescriptor().getWhatIfScenarioDescriptor() != targetWhatIfDescriptor).filter(modifier -> modifier.getModifierEditorType() == input.getObject1()).collect(Collectors.toList());
            whatIfModifierCopyPanel.setModifiers(Modifier.clasz.newArrayFrom(modifiersByType), targetWhatIfDescriptor, segmentNode);
        });
        // Create stays enabled only while the name field is non-empty; this is what re-enables it
        // after creation mode first disables it.
        iWhatIfTemplateController.attachWhatIfNameEdited(input -> whatIfEditorToolBar.setCreateButtonEnabled(!whatIfTemplateDescriptionPanel.getWhatIfName().isEmpty()));
        // The update listener is registered under this editor as key, and the disposal action
        // removes every data store listener registered under that key.
        environment.getDataStore().getRuns().getWhatIfScenarioDescriptors().addWhatIfScenarioUpdateListener(this, this::dataStoreWhatIfUpdateListener);
        disposables.add(() -> environment.getDataStore().removeListeners(this));
        SegmentSelection segmentSelection = environment.getSegmentSelection();
        // The editor starts on whatever segment and what-if selection the environment already
        // holds.
        setWhatIfSelection(segmentSelection.getSelectedSegment(), segmentSelection.getWhatIfSelection());
    }

    /**
     * Publishes the model's editable descriptor, as a one-item selection on the current segment
     * node, to the environment's shared segment selection, and empties the modifier panel.
     */
    private void setSelection()
    {
        WhatIfScenarioDescriptor editableDescriptor = whatIfEditorModel.getEditableDescriptor();
        WhatIfSelection newwhatIfSelection = new WhatIfSelection(editableDescriptor);
        environment.getSegmentSelection().setWhatIfSelection(segmentNode, newwhatIfSelection);
        whatIfModifierPanel.emptyModifierPanel();
    }

    /**
     * Finds the segment node that the current selection gives for this what-if and returns that
     * node's modifiers.
     */
    private Modifier[] getModifiers(WhatIf whatIf)
    {
        return getModifiers(whatIfSelection.getSegmentNode(whatIf));
    }

    /**
     * Reloads the shared loader for the node, then builds modifiers from its modifiable parameter
     * files, time series sets, locations and template locations. A data store failure is logged
     * and yields an empty array, so callers get no modifiers instead of an exception.
     */
    private Modifier[] getModifiers(SegmentNode segmentNode)
    {
        modifiersNodeLoader.load(segmentNode);
        try
        {
            return ModifiersUtil.retrieveModifiersForTopologyNode(segmentNode, environment.getDataStore(), environment.getRegionConfig(), modifiersNodeLoader.getModifiableModuleParameterFiles(),
                    modifiersNodeLoader.getModifiableTimeSeriesSets(), modifiersNodeLoader.getModifiableLocations(), false, ModifierDescriptor.NONE, environment.isDisplayUnitsUsed(), modifiersNodeLoader.getTemplateLocations(),
                    environment.getSystemTime(), environment.getDateFormat());
        } catch (DataStoreException e)
        {
            log.error(e);
            return Modifier.clasz.emptyArray();
        }
    }

    /**
     * Answers the model for the node of the given what-if. A location attribute type is available
     * only when the loader has an entry for it with at least one location; any other type is
     * available when a time series set is registered under its id. For example, an entry whose
     * location list is empty gives false.
     */
    private boolean isModifierTypeAvailableForCurrentNode(WhatIf whatIf, ModifierType modifierType)
    {
        SegmentNode segmentNode = whatIfSelection.getSegmentNode(whatIf);
        modifiersNodeLoader.load(segmentNode);
        if (modifierType instanceof LocationAttributeModifierType)
            return modifiersNodeLoader.getModifiableLocations().containsKey(modifierType) && !modifiersNodeLoader.getModifiableLocations().get(modifierType).getLocations().isEmpty();
        else
            return modifiersNodeLoader.getModifiableTimeSeriesSets().get(modifierType.getId()) != null;
    }

    /**
     * Descriptors whose what-if is null, as happens after a deletion, are skipped; any other
     * update refreshes the toolbar and description panel for the current selection.
     */
    private void dataStoreWhatIfUpdateListener(WhatIfScenarioDescriptor descriptor)
    {
        // Do not update in case of deleted whatif
        if (descriptor.getWhatIf() == null)
            return;
        updateToolBarAndDescriptionPanel(whatIfSelection);
    }

    /**
     * Stays true until `dispose` has run.
     */
    public boolean isAlive()
    {
        return disposables.isDisposed() == false;
    }

    public void toFront()
    {
    }

    public void dispose()
    {
        disposables.dispose();
    }

    /**
     * Commits any open cell edit first, so a pending value still reaches the previous what-if
     * before the model switches selection. It then resets both bottom panels and puts the modifier
     * panel back at the bottom. When the segment's workflow has no what-if template id, everything
     * is cleared and disabled.
     */
    public void setWhatIfSelection(SegmentNode segmentNode, WhatIfSelection whatifselection)
    {
        // Stops editing of current cell (if any) and keeps value.
        if (propertyTable.getCellEditor() != null)
        {
            propertyTable.getCellEditor().stopCellEditing();
        }
        this.segmentNode = segmentNode;
        this.whatIfSelection = whatifselection;
        whatIfEditorModel.setWhatIfSelection(whatifselection);
        whatIfModifierCopyPanel.emptyModifierPanel();
        int dividerLocation = mainPanel.getDividerLocation();
        whatIfModifierPanel.emptyModifierPanel();
        mainPanel.remove(whatIfModifierCopyPanel);
        mainPanel.setBottomComponent(whatIfModifierPanel);
        mainPanel.setDividerLocation(dividerLocation);
        if (segmentNode.getWorkflowDescriptor().getWhatIfTemplateId() == null)
        {
            clearToolBarAndDescriptionPanel(false);
            return;
        }
        updateToolBarAndDescriptionPanel(whatifselection);

    }

    /**
     * Runs later on the event thread. The selection is the argument passed in, but `segmentNode`
     * is read from the field when the task runs, so it reflects any change made in between.
     */
    private void updateToolBarAndDescriptionPanel(WhatIfSelection whatIfSelection)
    {
        SwingUtilities.invokeLater(() -> {
            WhatIfTemplates whatIfTemplates = environment.getRegionConfig().getWhatIfTemplates();
            // An error is logged only when nothing is selected and no templates are configured at
            // all.
            if (whatIfSelection.isNone() && whatIfTemplates.isNone())
            {
                log.error("Config error: what-if template: {} is not configured.", segmentNode.getWorkflowDescriptor().getWhatIfTemplateId());
                return;
            }
            // Without a selection the template comes from the segment's workflow; with one it
            // comes from the template id of the first selected what-if. An unknown id leads to the
            // cleared, disabled state below.
            WhatIfTemplate whatIfTemplate = whatIfSelection.isNone() ? whatIfTemplates.getWhatIfTemplate(segmentNode.getWorkflowDescriptor().getWhatIfTemplateId()) :
                    environment.getRegionConfig().getWhatIfTemplates().getWhatIfTemplate(whatIfSelection.getFirst().getWhatIf().getTemplateId());

            if (whatIfTemplate == null)
            {
                clearToolBarAndDescriptionPanel(false);
                return;
            }
            // If any configuration file type required by the template has no default config files,
            // the description panel and all buttons are disabled, and one error is logged per
            // missing type.
            List<WhatIfTemplateConfigFileType> missingPropertyFiles = WhatIfTemplates.validate(environment.getDataStore().getConfig().getDefaultConfigFiles(), whatIfTemplate);
            if (!missingPropertyFiles.isEmpty())
            {
                whatIfTemplateDescriptionPanel.setEnabled(false);
                whatIfEditorToolBar.setButtonsEnabled(false);
                for (WhatIfTemplateConfigFileType fileType : missingPropertyFiles)
                {
                    String message = String.format("No config files found for property %s", fileType.getId());
                    log.error(message);
                }
                return;
            }
            // Import is enabled whenever the current segment's workflow names a what-if template,
            // whatever the selection.
            whatIfEditorToolBar.setImportButtonEnabled(segmentNode.getWorkflowDescriptor().getWhatIfTemplateId() != null);
            // Creation mode: empty, editable fields, Save enabled, and Create disabled until a
            // name is typed; the Create button becomes the root pane's default button.
            if (whatIfSelection == WhatIfSelection.NONE)
            {
                whatIfTemplateDescriptionPanel.clear();
                whatIfEditorToolBar.setButtonsEnabled(false);
                whatIfTemplateDescriptionPanel.setEnabled(true);
                whatIfEditorToolBar.setCreateButtonEnabled(false);
                whatIfEditorToolBar.setExportButtonEnabled(false);
                whatIfEditorToolBar.setSaveButtonEnabled(true);
                whatIfEditorToolBar.setDeleteButtonEnabled(false);
                whatIfEditorToolBar.setCreateCopyButtonName(Messages.get("Buttons.create"));
                whatIfEditorToolBar.setCreationMode(true);
                getRootPane().setDefaultButton(whatIfEditorToolBar.getCreateButton());
            } else if (whatIfSelection.isMultipleWhatIfSelection())
            {
                // With several what-ifs selected nothing can be edited, so the fields are cleared
                // and every button except import is disabled.
                clearToolBarAndDescriptionPanel(false);
            } else
            {
                // A single selection fills the fields from that what-if and labels the create
                // button as copy. Name, description and Save are editable only while the
                // descriptor is not persistent, while Copy, Export and Delete stay enabled either
                // way.
                whatIfEditorToolBar.setCreateCopyButtonName(Messages.get("Buttons.copy"));
                WhatIfScenarioDescriptor descriptor = whatIfSelection.getFirst();
                WhatIf whatIf = descriptor.getWhatIf();
                whatIfTemplateDescriptionPanel.setWhatIfName(whatIf.getName());
                whatIfTemplateDescriptionPanel.setWhatIfDescription(whatIf.getDescription());
                boolean whatIfEditable = !descriptor.isPersistent();
                whatIfTemplateDescriptionPanel.setEnabled(whatIfEditable);
                whatIfEditorToolBar.setCreateButtonEnabled(true);
                whatIfEditorToolBar.setExportButtonEnabled(true);
                whatIfEditorToolBar.setSaveButtonEnabled(whatIfEditable);
                whatIfEditorToolBar.setDeleteButtonEnabled(true);
                whatIfEditorToolBar.setCreationMode(false);
                getRootPane().setDefaultButton(null);
            }
        });
    }

    /**
     * Clears the description and applies the flag to both the panel and the toolbar buttons, but
     * Save is always disabled here. Import follows only whether the current segment has a what-if
     * template id.
     */
    private void clearToolBarAndDescriptionPanel(boolean whatIfEditable)
    {
        whatIfTemplateDescriptionPanel.clear();
        whatIfTemplateDescriptionPanel.setEnabled(whatIfEditable);
        whatIfEditorToolBar.setButtonsEnabled(whatIfEditable);
        whatIfEditorToolBar.setSaveButtonEnabled(false);
        whatIfEditorToolBar.setImportButtonEnabled(segmentNode.getWorkflowDescriptor().getWhatIfTemplateId() != null);
    }

}
