/*
 * Provides a Swing panel for creating, copying, saving and deleting what-if scenarios for the
 * selected segment. run wires three controller callbacks (start create, delete, end create) to a
 * WhatIfEditorModel that backs the property table. It also subscribes to data-store what-if
 * updates and applies the environment's current selection. setWhatIfSelection stores the segment
 * and selection, passes the selection to the model and refreshes the toolbar and description
 * panel. run must come first, because it sets the environment, loader and model that every other
 * method uses; dispose removes the data-store listeners again.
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
import javax.swing.LayoutFocusTraversalPolicy;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.WhatIfSelection;
import nl.ixvodex.fews.gui.plugin.consumers.WhatIfSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiersNodeLoader;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.gui.plugin.selection.SegmentNodeUtils;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.whatif.Messages;
import nl.ixvodex.fews.gui.plugin.whatif.controller.IWhatIfTemplateController;
import nl.ixvodex.fews.gui.plugin.whatif.controller.WhatIfTemplateController;
import nl.ixvodex.fews.gui.plugin.whatif.model.WhatIfEditorModel;
import nl.ixvodex.fews.gui.plugin.whatif.view.panels.DeleteWhatIfChoicePanel;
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
import nl.ixvodex.util.swing.JTablePlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WhatIfEditor extends JPanel implements FewsExplorerPlugin, WhatIfSelectionConsumer {

    private static final Logger log = LogManager.getLogger();

    /**
     * True only between the end of a completed run and dispose; isAlive reports it.
     */
    private boolean alive = false;
    private FewsEnvironment environment = null;

    private IWhatIfTemplateController controller = null;

    private WhatIfTemplateDescriptionPanel whatIfTemplateDescriptionPanel = null;
    private final JTable propertyTable = new JTablePlus();
    private final JSplitPane splitPane = new JSplitPane();

    private WhatIfEditorToolBar whatIfEditorToolBar = null;

    private WhatIfEditorModel whatIfEditorModel = null;

    private ModifiersNodeLoader modifiersNodeLoader = null;

    /**
     * Both start as NONE sentinels rather than null, so getModifiers and the refresh code can call
     * methods on them before the first selection arrives.
     */
    private SegmentNode segmentNode = SegmentNode.NONE;
    private WhatIfSelection whatIfSelection = WhatIfSelection.NONE;

    public void run(FewsEnvironment environment, String arguments) throws Exception {
        this.environment = environment;
        this.modifiersNodeLoader = new ModifiersNodeLoader(environment);
        // Registers the table with DataTipManager so its cells can show data tips.
        DataTipManager.get().register(propertyTable);

        setLayout(new BorderLayout());
        setFocusTraversalPolicyProvider(true);
        setFocusTraversalPolicy(new LayoutFocusTraversalPolicy());
        // Making the panel a focus cycle root with a layout-based policy keeps Tab traversal
        // inside this panel, ordered by component position.
        setFocusCycleRoot(true);

        this.controller = new WhatIfTemplateController();


        // The model gets suppliers rather than values. The session is fetched through
        // environment::getSession on each call, and modifiers are built by getModifiers, which
        // reads this.segmentNode when called, so later selection changes are seen.
        this.whatIfEditorModel = new WhatIfEditorModel(
                environment.getDataStore(),
                environment.isDisplayUnitsUsed(),
                environment.getRegionConfig(),
                environment::getSession,
                this::getModifiers
                );
        propertyTable.setModel(whatIfEditorModel.getWhatIfTemplatesTableModel());

        // Registered for Object.class, so this editor and renderer serve every column without a
        // more specific default.
        propertyTable.setDefaultEditor(Object.class, new WhatIfTemplateTableCellEditor(this.whatIfEditorModel));
        propertyTable.setDefaultRenderer(Object.class, new WhatIfTemplateTableCellRenderer(this.whatIfEditorModel));

        this.whatIfEditorToolBar = new WhatIfEditorToolBar(controller);
        this.whatIfTemplateDescriptionPanel = new WhatIfTemplateDescriptionPanel();
        add(whatIfEditorToolBar, BorderLayout.NORTH);

        // Places the divider 75 pixels from the top, giving the name/description panel a short
        // strip above the table.
        splitPane.setDividerLocation(75);
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.setTopComponent(whatIfTemplateDescriptionPanel);
        splitPane.setBottomComponent(new JScrollPane(propertyTable));
        splitPane.add(whatIfTemplateDescriptionPanel, JSplitPane.TOP);
        splitPane.add(new JScrollPane(propertyTable), JSplitPane.BOTTOM);
        add(splitPane, BorderLayout.CENTER);


        // Clears and enables the panel for input. With no what-if selected, the new scenario
        // starts from the segment's template; otherwise it starts from the first selected what-if,
        // which acts as a copy.
        controller.attachStartWhatIfCreateSession(e -> {
            this.clearToolBarAndDescriptionPanel(true);
            if(whatIfSelection.isNone()) {
                this.whatIfEditorModel.startCreatingNewWhatIfFromTemplate(this.segmentNode.getWhatIfTemplate());
            } else {
                this.whatIfEditorModel.startCreatingNewWhatIfFromExistingWhatIf(this.whatIfSelection.getFirst().getWhatIf());
            }

            // Makes Enter trigger Save while a new scenario is being filled in.
            this.getRootPane().setDefaultButton(this.whatIfEditorToolBar.getSaveButton());

        });

        // Opens a choice panel. The actual delete runs only from that panel's delete button, using
        // the user's choices to preserve modifiers and to delete the entire what-if.
        controller.attachDeleteWhatIfListener(e -> {
            DeleteWhatIfChoicePanel deleteWhatIfChoicePanel = new DeleteWhatIfChoicePanel(WindowUtils.findTopWindow());
            deleteWhatIfChoicePanel.addDeleteButtonActionListener(e2 -> {
                this.whatIfEditorModel.deleteWhatIf(this.whatIfSelection,
                        deleteWhatIfChoicePanel.isPreserveModifiersSelected(),
                        deleteWhatIfChoicePanel.isDeleteEntireWhatIf(),
                        environment.getDataStore(),
                        environment.getRegionConfig(),
                        environment.getSession()
                );

                // After a whole what-if is gone, the selection is reset to NONE for the same
                // segment, so the toolbar falls back to the create state. A partial delete keeps
                // the selection.
                if(deleteWhatIfChoicePanel.isDeleteEntireWhatIf()) {
                    this.setWhatIfSelection(this.segmentNode, WhatIfSelection.NONE);
                }

                deleteWhatIfChoicePanel.dispose();
                // Load-task descriptors across the whole topology are flagged dirty after every
                // delete, whether whole or partial.
                SegmentNodeUtils.setAllLoadTaskRunDescriptorFlagsToDirty(environment.getRegionConfig().getTopology());
            });

            deleteWhatIfChoicePanel.setVisible(true);
        });

        controller.attachEndWhatIfCreateSession(e -> {
            // Stops any active cell edit first, so a value still being typed reaches the model
            // before saveWhatIf reads it.
            if(propertyTable.getCellEditor() != null) {
                propertyTable.getCellEditor().stopCellEditing();
            }

            String whatIfName = this.whatIfTemplateDescriptionPanel.getWhatIfName();
            // Only a zero-length name is rejected; a name made only of spaces passes this check.
            if(whatIfName.isEmpty()) {
                JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), Messages.get("WarningMessage.emptyName"), Messages.get("Title.WhatIf"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            try {
                WhatIfScenarioDescriptor newWhatIfScenarioDescriptor = this.whatIfEditorModel.saveWhatIf(
                        whatIfName,
                        this.whatIfTemplateDescriptionPanel.getWhatIfDescription()
                );
                WhatIfSelection newWhatIfSelection = new WhatIfSelection(newWhatIfScenarioDescriptor);
                // Publishes the saved scenario through the environment's segment selection. This
                // handler sets none of the editor's own fields.
                this.environment.getSegmentSelection().setWhatIfSelection(this.segmentNode, newWhatIfSelection);
            } catch (DataStoreException ex) {
                log.error("WhatIf.Error: error adding whatIf %s", ex);
                JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), ex.getMessage(), Messages.get("Title.WhatIf"), JOptionPane.ERROR_MESSAGE);
            }
        });

        // The listener is registered with this panel as its key; dispose calls
        // removeListeners(this) on the data store.
        environment.getDataStore().getRuns().getWhatIfScenarioDescriptors().addWhatIfScenarioUpdateListener(this, e -> this.dataStoreWhatIfUpdateListener((WhatIfScenarioDescriptor)e));

        SegmentSelection segmentSelection = environment.getSegmentSelection();
        // Applies the selection that already exists when the plugin opens, before alive is set.
        setWhatIfSelection(segmentSelection.getSelectedSegment(), segmentSelection.getWhatIfSelection());
        alive = true;
    }

    /**
     * Loads the modifiable parameter files, time series sets and locations for the current segment
     * into the loader, then builds the modifier list from them. The last-modifier flag is always
     * false and ModifierDescriptor.NONE is always passed. The model calls this through the
     * supplier passed in run, and it throws DataStoreException on failure.
     */
    private Modifier[] getModifiers() throws DataStoreException {
        this.modifiersNodeLoader.load(segmentNode);

        return  ModifiersUtil.retrieveModifiersForTopologyNode(
                this.segmentNode,
                environment.getDataStore(),
                environment.getRegionConfig(),
                modifiersNodeLoader.getModifiableModuleParameterFiles(),
                modifiersNodeLoader.getModifiableTimeSeriesSets(),
                modifiersNodeLoader.getModifiableLocations(),
                false,
                ModifierDescriptor.NONE,
                environment.isDisplayUnitsUsed(),
                modifiersNodeLoader.getTemplateLocations(),
                environment.getSystemTime(),
                environment.getDateFormat());
    }

    /**
     * Events whose descriptor carries no what-if are ignored. Any other event refreshes the panel
     * for the stored selection, whichever what-if actually changed.
     */
    private void dataStoreWhatIfUpdateListener(WhatIfScenarioDescriptor e) {
        if(e.getWhatIf() == null)
            return;

        updateToolBarAndDescriptionPanel(this.whatIfSelection);
    }

    public boolean isAlive() {
        return alive;
    }

    /**
     * Does nothing; the panel takes no action when brought to front.
     */
    public void toFront() {
    }

    public void dispose() {
        environment.getDataStore().removeListeners(this);
        alive = false;
    }

    public void setWhatIfSelection(SegmentNode segmentNode, WhatIfSelection whatIfSelection) {
        // Commits a pending cell edit against the old selection before the model switches to the
        // new one.
        if(propertyTable.getCellEditor() != null) {
            propertyTable.getCellEditor().stopCellEditing();
        }

        this.segmentNode = segmentNode;
        this.whatIfSelection = whatIfSelection;
        this.whatIfEditorModel.setWhatIfSelection(whatIfSelection);

        // A segment without a what-if template leaves the whole editor disabled and empty.
        if(segmentNode.getWhatIfTemplate().isNone()) {
            this.clearToolBarAndDescriptionPanel(false);
            return;
        }

        updateToolBarAndDescriptionPanel(whatIfSelection);
    }

    private void updateToolBarAndDescriptionPanel(WhatIfSelection whatIfSelection) {
        // With no selection the template comes from the segment. Otherwise it is looked up by the
        // template id of the first selected what-if. This check compares by identity with NONE,
        // while the start-create handler uses isNone().
        WhatIfTemplate currentWhatIfTemplate = whatIfSelection == WhatIfSelection.NONE ? this.segmentNode.getWhatIfTemplate() :
                environment.getRegionConfig().getWhatIfTemplates().getWhatIfTemplate(whatIfSelection.getFirst().getWhatIf().getTemplateId());
        // If any config file type required by the template is missing, the panel and all buttons
        // are disabled and each missing type id is logged. The method then returns before any of
        // the branches below run.
        List<WhatIfTemplateConfigFileType> invalidConfigFileTypes = WhatIfTemplates.validate(environment.getDataStore().getConfig().getDefaultConfigFiles(), currentWhatIfTemplate);
        if(!invalidConfigFileTypes.isEmpty()) {
            this.whatIfTemplateDescriptionPanel.setEnabled(false);
            this.whatIfEditorToolBar.setButtonsEnabled(false);
            for(WhatIfTemplateConfigFileType invalidConfigFileType : invalidConfigFileTypes) {
                String whatIfTemplateNotFound = String.format("No config files found for property %s", invalidConfigFileType.getId());
                log.error(whatIfTemplateNotFound);
            }
            return;
        }

        // No selection: everything is disabled, then only Create is turned back on. It is labelled
        // "create" and made the Enter default.
        if(whatIfSelection == WhatIfSelection.NONE) {
            this.whatIfTemplateDescriptionPanel.clear();
            this.whatIfEditorToolBar.setButtonsEnabled(false);
            this.whatIfTemplateDescriptionPanel.setEnabled(false);

            this.whatIfEditorToolBar.setCreateButtonEnabled(true);
            this.whatIfEditorToolBar.setSaveButtonEnabled(false);
            this.whatIfEditorToolBar.setDeleteButtonEnabled(false);
            this.whatIfEditorToolBar.setCreateCopyButtonName(Messages.get("Buttons.create"));
            this.getRootPane().setDefaultButton(this.whatIfEditorToolBar.getCreateButton());

        } else if(whatIfSelection.isMultipleWhatIfSelection()) {
            this.clearToolBarAndDescriptionPanel(false);

        } else {
            // Single selection: the create button now means copy. Name and description are shown,
            // and a persistent scenario is read-only: the panel is disabled and Save is off, while
            // Copy and Delete stay on.
            this.whatIfEditorToolBar.setCreateCopyButtonName(Messages.get("Buttons.copy"));
            WhatIfScenarioDescriptor whatIfScenarioDescriptor = whatIfSelection.getFirst();
            WhatIf whatIf = whatIfScenarioDescriptor.getWhatIf();
            whatIfTemplateDescriptionPanel.setWhatIfName(whatIf.getName());
            whatIfTemplateDescriptionPanel.setWhatIfDescription(whatIf.getDescription());
            final boolean isPersistent = whatIfScenarioDescriptor.isPersistent();
            this.whatIfTemplateDescriptionPanel.setEnabled(!isPersistent);

            this.whatIfEditorToolBar.setCreateButtonEnabled(true);
            this.whatIfEditorToolBar.setSaveButtonEnabled(!isPersistent);
            this.whatIfEditorToolBar.setDeleteButtonEnabled(true);
            this.getRootPane().setDefaultButton(this.whatIfEditorToolBar.getSaveButton());
        }
    }

    /**
     * Called with true to open a fresh create session and with false to lock the editor; the panel
     * text is cleared in both cases.
     */
    private void clearToolBarAndDescriptionPanel(boolean enable) {
        this.whatIfTemplateDescriptionPanel.clear();
        this.whatIfTemplateDescriptionPanel.setEnabled(enable);
        this.whatIfEditorToolBar.setButtonsEnabled(enable);
    }
}
