/*
 * Explorer plugin panel for creating, copying and saving what-if scenarios for the selected
 * segment. run must be called first: it builds the table model, the toolbar and the description
 * panel, registers controller callbacks for starting and ending a create session, subscribes to
 * data store what-if updates, and applies the current selection. After that, setWhatIfSelection
 * records the segment and selection and pushes the selection into the model.
 * updateToolBarAndDescriptionPanel then enables controls according to template validity, the
 * number of selected what-ifs and their draft status. Saving writes through the model and sets the
 * new scenario as the environment's selection for the segment.
 */
package nl.ixvodex.fews.gui.plugin.whatif.editor;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.WhatIfSelection;
import nl.ixvodex.fews.gui.plugin.consumers.WhatIfSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiersNodeLoader;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.whatif.controller.IWhatIfTemplateController;
import nl.ixvodex.fews.gui.plugin.whatif.controller.WhatIfTemplateController;
import nl.ixvodex.fews.gui.plugin.whatif.model.WhatIfEditorModel;
import nl.ixvodex.fews.gui.plugin.whatif.view.panels.WhatIfEditorToolBar;
import nl.ixvodex.fews.gui.plugin.whatif.view.panels.WhatIfTemplateDescriptionPanel;
import nl.ixvodex.fews.gui.plugin.whatif.view.tabbedpane.table.editor.WhatIfTemplateTableCellEditor;
import nl.ixvodex.fews.gui.plugin.whatif.view.tabbedpane.table.renderer.WhatIfTemplateTableCellRenderer;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplate;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateConfigFileType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplates;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIf;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.WindowUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WhatIfEditor extends JPanel implements FewsExplorerPlugin, WhatIfSelectionConsumer {
    private static final Logger log = LogManager.getLogger();

    /**
     * True only between a completed run and dispose.
     */
    private boolean alive = false;
    private FewsEnvironment environment = null;
    private IWhatIfTemplateController controller = null;
    private WhatIfTemplateDescriptionPanel whatIfTemplateDescriptionPanel = null;
    private final JTable propertyTable = new JTable();
    private final JSplitPane splitPane = new JSplitPane();
    private WhatIfEditorToolBar whatIfEditorToolBar = null;
    private WhatIfEditorModel whatIfEditorModel = null;
    private ModifiersNodeLoader modifiersNodeLoader = null;
    /**
     * NONE sentinels until the first selection arrives; each selection change replaces both
     * fields.
     */
    private SegmentNode segmentNode = SegmentNode.NONE;
    private WhatIfSelection whatIfSelection = WhatIfSelection.NONE;

    public void run(final FewsEnvironment environment, final String parameters) throws Exception {
        this.environment = environment;
        modifiersNodeLoader = new ModifiersNodeLoader(environment);
        DataTipManager.get().register(propertyTable);
        setLayout(new BorderLayout());

        controller = new WhatIfTemplateController();
        // The model receives the session as a supplier and getModifiers as a callback, so
        // modifiers are fetched on demand for whatever segmentNode is current at that moment.
        whatIfEditorModel = new WhatIfEditorModel(environment.getDataStore(), environment.isDisplayUnitsUsed(), environment.getRegionConfig(), environment::getSession, this::getModifiers);
        propertyTable.setModel(whatIfEditorModel.getWhatIfTemplatesTableModel());
        propertyTable.setDefaultEditor(Object.class, new WhatIfTemplateTableCellEditor(whatIfEditorModel));
        propertyTable.setDefaultRenderer(Object.class, new WhatIfTemplateTableCellRenderer(whatIfEditorModel));

        whatIfEditorToolBar = new WhatIfEditorToolBar(controller);
        whatIfTemplateDescriptionPanel = new WhatIfTemplateDescriptionPanel();
        add(whatIfEditorToolBar, BorderLayout.NORTH);
        // Vertical split with the description panel on top, its divider 75 pixels from the top.
        splitPane.setDividerLocation(75);
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.setTopComponent(whatIfTemplateDescriptionPanel);
        splitPane.setBottomComponent(new JScrollPane(propertyTable));
        splitPane.add(whatIfTemplateDescriptionPanel, "top");
        splitPane.add(new JScrollPane(propertyTable), "bottom");
        add(splitPane, BorderLayout.CENTER);

        // Starting a create session clears the description panel and enables its controls. With no
        // what-if selected, the new what-if starts from the segment's template; otherwise it
        // copies the first selected what-if. Save then becomes the default button.
        controller.attachStartWhatIfCreateSession(ignored -> {
            clearToolBarAndDescriptionPanel(true);
            if (whatIfSelection.isNone())
                whatIfEditorModel.startCreatingNewWhatIfFromTemplate(segmentNode.getWhatIfTemplate());
            else
                whatIfEditorModel.startCreatingNewWhatIfFromExistingWhatIf(whatIfSelection.getFirst().getWhatIf());
            getRootPane().setDefaultButton(whatIfEditorToolBar.getSaveButton());
        });

        // Stopping the cell editor first commits any pending table edit before the save. An empty
        // name shows a message and nothing is saved. A data store failure is logged and shown, and
        // the selection is left unchanged.
        controller.attachEndWhatIfCreateSession(ignored -> {
            if (propertyTable.getCellEditor() != null)
                propertyTable.getCellEditor().stopCellEditing();
            String whatIfName = whatIfTemplateDescriptionPanel.getWhatIfName();
            if (whatIfName.isEmpty()) {
                JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), "Please enter a name first", "WhatIf", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            try {
                WhatIfScenarioDescriptor whatIfScenarioDescriptor = whatIfEditorModel.saveWhatIf(whatIfName, whatIfTemplateDescriptionPanel.getWhatIfDescription());
                WhatIfSelection whatIfSelection = new WhatIfSelection(whatIfScenarioDescriptor);
                // The saved scenario becomes the environment's what-if selection for the current
                // segment.
                environment.getSegmentSelection().setWhatIfSelection(segmentNode, whatIfSelection);
            } catch (DataStoreException dse) {
                log.error("WhatIf.Error: error adding whatIf %s", dse);
                JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), "Error saving what-if: " + dse.getMessage(), "WhatIf", JOptionPane.ERROR_MESSAGE);
            }
        });
        // The listener is registered with this panel as owner; dispose removes it with
        // removeListeners(this).
        environment.getDataStore().getRuns().getWhatIfScenarioDescriptors().addWhatIfScenarioUpdateListener(this, scenarioDescriptor -> dataStoreWhatIfUpdateListener(scenarioDescriptor));
        SegmentSelection segmentSelection = environment.getSegmentSelection();
        // Initializes the view from whatever the environment already has selected.
        setWhatIfSelection(segmentSelection.getSelectedSegment(), segmentSelection.getWhatIfSelection());
        alive = true;
    }

    /**
     * Reloads the node loader for the current segment on every call, then gathers its modifiable
     * parameter files, time series sets, locations and template locations into the modifier
     * lookup.
     */
    private Modifier[] getModifiers() throws DataStoreException {
        modifiersNodeLoader.load(segmentNode);
        return ModifiersUtil.retrieveModifiersForTopologyNode(segmentNode, environment.getDataStore(), environment.getRegionConfig(), modifiersNodeLoader.getModifiableModuleParameterFiles(), modifiersNodeLoader.getModifiableTimeSeriesSets(), modifiersNodeLoader.getModifiableLocations(), false, ModifierDescriptor.NONE, environment.isDisplayUnitsUsed(), modifiersNodeLoader.getTemplateLocations(), environment.getSystemTime(), environment.getDateFormat());
    }

    private void dataStoreWhatIfUpdateListener(final WhatIfScenarioDescriptor scenarioDescriptor) {
        // Updates without a what-if, or while a segment without a template is selected, are
        // ignored. Any other update refreshes the view for the current selection, not for the
        // updated descriptor.
        if (scenarioDescriptor.getWhatIf() == null || segmentNode.getWhatIfTemplate().isNone())
            return;
        updateToolBarAndDescriptionPanel(whatIfSelection);
    }

    public boolean isAlive() {
        return alive;
    }

    /**
     * Intentionally empty; the plugin takes no action when brought to front.
     */
    public void toFront() {
    }

    public void dispose() {
        environment.getDataStore().removeListeners(this);
        alive = false;
    }

    @Override
    public void setWhatIfSelection(SegmentNode tNode, WhatIfSelection whatIfSelection) {
        // Pending edits are committed before the selection changes, so they apply to the old
        // what-if.
        if (propertyTable.getCellEditor() != null)
            propertyTable.getCellEditor().stopCellEditing();
        segmentNode = tNode;
        this.whatIfSelection = whatIfSelection;
        // The model is updated before the controls, including when the segment has no template.
        whatIfEditorModel.setWhatIfSelection(whatIfSelection);
        if (tNode.getWhatIfTemplate().isNone()) {
            //when topologyNode marked none, please be sure whatIfSelection will be none.
            assert whatIfSelection.isNone();
            // TopologyNode with no whatIfTemplate
            clearToolBarAndDescriptionPanel(false);
            return;
        }
        updateToolBarAndDescriptionPanel(whatIfSelection);
    }

    private void updateToolBarAndDescriptionPanel(final WhatIfSelection whatIfSelection) {
        // With no selection, the segment's own template is used; otherwise the template is looked
        // up by the id stored in the first selected what-if.
        WhatIfTemplate whatIfTemplate = (whatIfSelection == WhatIfSelection.NONE) ? segmentNode.getWhatIfTemplate() :
                environment.getRegionConfig().getWhatIfTemplates().getWhatIfTemplate(whatIfSelection.getFirst().getWhatIf().getTemplateId());
        // Checks the template against the default config files. If any property has no config
        // files, the description panel and all toolbar buttons are disabled, each missing property
        // is logged, and the rest of the method is skipped.
        List<WhatIfTemplateConfigFileType> missingConfigFileProperties = WhatIfTemplates.validate(environment.getDataStore().getConfig().getDefaultConfigFiles(), whatIfTemplate);
        if (!missingConfigFileProperties.isEmpty()) {
            whatIfTemplateDescriptionPanel.setEnabled(false);
            whatIfEditorToolBar.setButtonsEnabled(false);
            for (WhatIfTemplateConfigFileType configFileType : missingConfigFileProperties) {
                String message = String.format("No config files found for property %s", configFileType.getId());
                log.error(message);
            }
            return;
        }
        // No selection: only creating is possible, so Create is enabled and default and Save is
        // off.
        if (whatIfSelection == WhatIfSelection.NONE) {
            whatIfTemplateDescriptionPanel.clear();
            whatIfEditorToolBar.setCreateButtonEnabled(true);
            whatIfEditorToolBar.setSaveButtonEnabled(false);
            whatIfEditorToolBar.setCreateCopyButtonName("Create");
            getRootPane().setDefaultButton(whatIfEditorToolBar.getCreateButton());
        } else if (whatIfSelection.isMultipleWhatIfSelection()) {
            clearToolBarAndDescriptionPanel(false);
        } else {
            whatIfEditorToolBar.setCreateCopyButtonName("Copy");
            final WhatIfScenarioDescriptor scenarioDescriptor = whatIfSelection.getFirst();
            final WhatIf whatIf = scenarioDescriptor.getWhatIf();
            whatIfTemplateDescriptionPanel.setWhatIfName(whatIf.getName());
            whatIfTemplateDescriptionPanel.setWhatIfDescription(whatIf.getDescription());
            // A persistent scenario is read-only and can only be copied; a draft stays editable
            // and saveable.
            final boolean isDraft = !scenarioDescriptor.isPersistent();
            whatIfTemplateDescriptionPanel.setEnabled(isDraft);
            whatIfEditorToolBar.setCreateButtonEnabled(true);
            whatIfEditorToolBar.setSaveButtonEnabled(isDraft);
            getRootPane().setDefaultButton(whatIfEditorToolBar.getSaveButton());
        }
    }

    /**
     * Clears the name and description, then applies the same enabled state to the panel and all
     * toolbar buttons.
     */
    private void clearToolBarAndDescriptionPanel(final boolean enabled) {
        whatIfTemplateDescriptionPanel.clear();
        whatIfTemplateDescriptionPanel.setEnabled(enabled);
        whatIfEditorToolBar.setButtonsEnabled(enabled);
    }

}
