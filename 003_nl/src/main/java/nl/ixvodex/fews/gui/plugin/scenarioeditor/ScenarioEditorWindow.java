/*
 * Builds and drives the scenario editor frame. On the left is a cascade of a filter tree, a
 * template list, a scenario list, a scenario-children (intervention) list and a locations list. On
 * the right is a CardLayout panel that shows the detail editor for whatever was selected last. A
 * selection flows down the cascade: a filter rebuilds the template list, a template rebuilds the
 * scenario list, a scenario rebuilds the children list, and a child rebuilds the locations list,
 * each filled from ScenarioEditorModel. Permission flags read once in the constructor gate the
 * actions, the run button and the editability of detail panels, while each scenario's dirty and
 * persistent flags choose which scenario actions are enabled. Saving, copying, deleting, running
 * and quitting are handed to ScenarioEditorDialog with the selected item.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import nl.ixvodex.fews.castor.EditorFilterComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioEditorComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.ExplorerLocation;
import nl.ixvodex.fews.gui.explorer.ExplorerLocations;
import nl.ixvodex.fews.gui.explorer.ExplorerLoggingPanel;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsStatusBar;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ConfigFileSelectionInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ExtendedLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.FilterInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.InterventionInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.LocationParameterSpecificationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ScenarioInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TemplateInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TransformationLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.VariableTransformationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.extlocation.ExtendedLocationPanel;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.selection.AreaSelectionInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.selection.ConfigFileSelectionPanel;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.selection.LocationComboBoxPanel;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.selection.LocationSelectionInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.selection.LocationSelectionPanel;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation.TransformationDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.Listeners;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ScenarioChildrenListCellRenderer;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ScenarioInfoListCellRenderer;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ToolTippedListCellRenderer;
import nl.ixvodex.fews.gui.plugin.timeseries.DateTimeSelectDialog;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.swing.DeprecatedHeaderPanel;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.util.App;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.IconListCellRenderer;
import nl.ixvodex.util.IconMargin;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.ListFindAction;
import skt.swing.search.TreeFindAction;

public final class ScenarioEditorWindow extends JDisposableFrame {
    /**
     * Used only to report, at debug level, an intervention type that has no detail card.
     */
    private static final Logger log = LogManager.getLogger();

    /**
     * Source of every list's contents: filter templates, scenarios per template, interventions per
     * scenario and locations per intervention.
     */
    private final ScenarioEditorModel scenarioEditorModel;
    /**
     * Receives every user operation (save, copy, delete, create, make persistent, quit) and
     * supplies the environment, display time and configuration.
     */
    private final ScenarioEditorDialog scenarioEditorDialog;
    /**
     * Added to the bottom button panel; starts disabled and is enabled only through
     * enableSaveButton.
     */
    private final JButton saveButton;
    /**
     * Enabled by enableRunButton, which also checks the run permission of the selected filter's
     * workflows.
     */
    private final JButton runButton;

    /**
     * Each scenario Action is installed both in the scenario popup menu and in the scenario panel
     * toolbar, so one setEnabled call updates both places.
     */
    private final Action saveAsScenarioAction;
    private final Action copyScenarioAction;
    private final Action makePersistentAction;
    private final Action deleteScenarioAction;
    private final Action saveScenarioAction;
    private final Action newScenarioAction;
    /**
     * Permission flags are evaluated once in the constructor, so a permission change while the
     * window is open is not picked up until a new window is built.
     */
    private final boolean runAllowed;
    private final boolean editAllowed;
    private final boolean persistAllowed;
    private final boolean createAllowed;
    private final boolean deleteAllowed;

    /**
     * Bottom half of the vertical detail split pane; it is disposed together with the window.
     */
    private final ExplorerLoggingPanel explorerLoggingPanel;
    private final InfoDisplay infoDisplay;
    private final ConfigFileSelectionPanel configFileSelectionPanel;
    private final ExtendedLocationPanel extendedLocationPanel;

    private final FewsStatusBar fewsStatusBar;
    /**
     * Its root is hidden; the visible nodes carry FilterInfo user objects built from the editor
     * filter configuration.
     */
    private final JTree filterTree = new JTree();
    /**
     * Sits in a panel that is hidden after pack, but it is still filled and its selection still
     * drives the transformation and extended location panels.
     */
    private final JList locationsList = new JList();
    /**
     * CardLayout host; the card names added in the constructor must match the strings passed to
     * show() in the show methods.
     */
    private final JPanel rightPanel = new JPanel();
    private final JList scenarioChildrenList = new JList();
    private final ScenarioInfoPanel scenarioInfoPanel;
    private final JList scenarioList = new JList();
    private final JList templateList = new JList();
    private final TransformationDialog transformationDialog;
    private final WorkflowDetailsPanel workflowDetailsPanel;
    private final LocationComboBoxPanel locationComboBoxPanel;
    private final LocationSelectionPanel locationSelectionPanel;
    /**
     * Created lazily on the first click on the status bar time field and reused after that.
     */
    private DateTimeSelectDialog setCurrentTimeDialog = null;
    /**
     * While true, updateCurrentSystemTimeInGUI leaves the status bar text alone; it is true until
     * the status bar fields have been added in the constructor.
     */
    private boolean adjustingStatusBar = true;

    /**
     * Reads the permissions, builds every component and the nested split panes, wires the
     * listeners and actions, sizes the window to 80% of the work area and then fills the filter
     * tree through initializeModel.
     */
    public ScenarioEditorWindow(ScenarioEditorDialog scenarioEditorDialog, Frame owner, ScenarioEditorModel scenarioEditorModel) {
        this.scenarioEditorDialog = scenarioEditorDialog;
        this.scenarioEditorModel = scenarioEditorModel;

        setTitle(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Title"));

        // The five permission names come from the editor display configuration; each is checked
        // once against the global Permissions instance.
        WhatIfScenarioEditorComplexType displayComplexType = scenarioEditorDialog.getDisplayComplexType();
        Permissions permissions = Permissions.getInstance();
        runAllowed = permissions.hasPermission(displayComplexType.getRunScenarioPermission());
        editAllowed = permissions.hasPermission(displayComplexType.getEditScenarioPermission());
        createAllowed = permissions.hasPermission(displayComplexType.getCreateScenarioPermission());
        persistAllowed = permissions.hasPermission(displayComplexType.getPersistScenarioPermission());
        deleteAllowed = permissions.hasPermission(displayComplexType.getDeleteScenarioPermission());

        JPopupMenu workflowPopupMenu = new JPopupMenu();
        JMenuItem createScenarioMenuItem = new JMenuItem();
        JPopupMenu scenarioPopupMenu = new JPopupMenu();
        JMenuItem saveScenarioMenuItem = new JMenuItem();
        JMenuItem saveAsMenuItem = new JMenuItem();
        JMenuItem copyMenuItem = new JMenuItem();
        JSeparator separator = new JSeparator();
        JMenuItem makePersistentMenuItem = new JMenuItem();
        JMenuItem deleteMenuItem = new JMenuItem();
        JSplitPane mainSplitPane = new JSplitPane();
        JSplitPane detailSplitPane = new JSplitPane();
        FewsExplorerEnvironment environment = this.scenarioEditorDialog.getEnvironment();
        explorerLoggingPanel = new ExplorerLoggingPanel(environment.getDateFormat());
        infoDisplay = new InfoDisplay(scenarioEditorDialog.createNewMapCopy());
        configFileSelectionPanel = new ConfigFileSelectionPanel(scenarioEditorDialog);
        extendedLocationPanel = new ExtendedLocationPanel(scenarioEditorDialog);
        transformationDialog = new TransformationDialog(scenarioEditorDialog);
        workflowDetailsPanel = new WorkflowDetailsPanel();
        scenarioInfoPanel = new ScenarioInfoPanel(scenarioEditorDialog);
        // Editing of scenario properties is blocked from the start when the user lacks edit
        // permission; showScenario applies the same rule again each time the card is shown.
        scenarioInfoPanel.setEnabled(editAllowed);
        locationComboBoxPanel = new LocationComboBoxPanel(scenarioEditorDialog);

        locationSelectionPanel = new LocationSelectionPanel(scenarioEditorDialog);
        JSplitPane filterSplitPane = new JSplitPane();
        DeprecatedHeaderPanel filterPanel = new DeprecatedHeaderPanel();
        JScrollPane filterScrollPane = new JScrollPane();
        JSplitPane templateSplitPane = new JSplitPane();
        DeprecatedHeaderPanel templatePanel = new DeprecatedHeaderPanel();
        JScrollPane templateScrollPane = new JScrollPane();
        JSplitPane scenarioSplitPane = new JSplitPane();
        DeprecatedHeaderPanel scenarioPanel = new DeprecatedHeaderPanel();
        JScrollPane scenarioScrollPane = new JScrollPane();
        JSplitPane scenarioChildrenSplitPane = new JSplitPane();
        DeprecatedHeaderPanel scenarioChildrenPanel = new DeprecatedHeaderPanel();
        JScrollPane scenarioChildrenScrollPane = new JScrollPane();
        DeprecatedHeaderPanel locationsPanel = new DeprecatedHeaderPanel();
        JScrollPane locationsScrollPane = new JScrollPane();
        JPanel bottomPanel = new JPanel();
        fewsStatusBar = new FewsStatusBar();

        // The text and icon set here are replaced once newScenarioAction is installed with
        // setAction further down.
        createScenarioMenuItem.setIcon(new ImageIcon(ScenarioEditorDialog.class.getResource("icons/new.png")));
        createScenarioMenuItem.setText("Create New Scenario");
        createScenarioMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newScenarioMenuItemActionPerformed();
            }
        });

        workflowPopupMenu.add(createScenarioMenuItem);

        saveScenarioMenuItem.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.SaveScenario"));
        scenarioPopupMenu.add(saveScenarioMenuItem);

        saveAsMenuItem.setText("Save As...");
        scenarioPopupMenu.add(saveAsMenuItem);

        copyMenuItem.setIcon(new ImageIcon(ScenarioEditorDialog.class.getResource("icons/copy.png")));
        copyMenuItem.setText("Copy as New Scenario...");
        scenarioPopupMenu.add(copyMenuItem);
        scenarioPopupMenu.add(separator);

        makePersistentMenuItem.setText("Make Persistent");
        scenarioPopupMenu.add(makePersistentMenuItem);

        deleteMenuItem.setIcon(new ImageIcon(ScenarioEditorDialog.class.getResource("icons/delete2.png")));
        deleteMenuItem.setText("Delete Scenario");
        scenarioPopupMenu.add(deleteMenuItem);

        // Swing neither hides nor disposes the frame on close; closing is routed to
        // formWindowClosing, which hands it to scenarioEditorDialog.quit().
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing();
            }
        });

        // The left column gets 300 pixels at first; the right side takes the rest.
        mainSplitPane.setDividerLocation(300);

        // The detail card area sits above the logging panel, and a resize weight of 0.8 gives it
        // 80% of any extra height.
        detailSplitPane.setDividerLocation(650);
        detailSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        detailSplitPane.setResizeWeight(0.8);

        detailSplitPane.setBottomComponent(explorerLoggingPanel);

        // The InfoDisplay card is added first, so CardLayout shows it until another card is
        // chosen; showDefaultCard returns to it.
        rightPanel.setLayout(new CardLayout());
        rightPanel.setMinimumSize(new Dimension(100, 100));
        rightPanel.setPreferredSize(new Dimension(100, 100));

        rightPanel.add(infoDisplay, "InfoDisplay");

        rightPanel.add(configFileSelectionPanel, "ConfigFileSelectionPanel");
        rightPanel.add(extendedLocationPanel, "ExtendedLocationPanel");
        rightPanel.add(transformationDialog, "TransformationDialog");
        rightPanel.add(workflowDetailsPanel, "WorkflowDetailsPanel");
        rightPanel.add(scenarioInfoPanel, "ScenarioInfoPanel");
        // The card name "PolygonSelectionPanel" holds locationComboBoxPanel, and
        // showPolygonSelection uses that same name.
        rightPanel.add(locationComboBoxPanel, "PolygonSelectionPanel");
        rightPanel.add(locationSelectionPanel, "LocationsSelectionPanel");

        detailSplitPane.setTopComponent(rightPanel);

        mainSplitPane.setRightComponent(detailSplitPane);

        // The left column is a chain of vertical split panes: filters over templates over
        // scenarios over children over locations, each resize weight sharing out extra height.
        filterSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        filterSplitPane.setResizeWeight(0.14);

        filterPanel.getContainerPanel().setLayout(new GridLayout(1, 0));

        filterPanel.setHeaderText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Headers.Filters"));

        filterScrollPane.setBorder(null);

        // The root only carries a message label, so hiding it makes the top-level filters appear
        // as roots.
        filterTree.setRootVisible(false);
        // Typing while the tree has focus searches the nodes incrementally; the lists below get
        // the same behaviour.
        filterTree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
        filterTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                filterTreeValueChanged();
            }
        });

        filterScrollPane.setViewportView(filterTree);

        filterPanel.getContainerPanel().add(filterScrollPane);

        filterSplitPane.setTopComponent(filterPanel);

        templateSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        templateSplitPane.setResizeWeight(0.16);

        templatePanel.getContainerPanel().setLayout(new GridLayout(1, 0));

        templatePanel.setHeaderText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Headers.Templates"));

        templateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        templateList.addKeyListener(new IncrementalSearchKeyListener(new ListFindAction(true)));
        templateList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                // Only the final event of a selection gesture rebuilds the downstream lists, so
                // dragging across rows does not reload the scenarios on every step.
                if (evt == null || !evt.getValueIsAdjusting())
                    templateListValueChanged();
            }
        });
        // Clicking the row that is already selected fires no selection event, so this click
        // handler shows the template card again after another card has replaced it.
        templateList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                refreshTemplateListValue();
            }
        });

        templateScrollPane.setViewportView(templateList);

        templatePanel.getContainerPanel().add(templateScrollPane);

        templateSplitPane.setLeftComponent(templatePanel);

        scenarioSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        scenarioSplitPane.setResizeWeight(0.4);

        scenarioPanel.getContainerPanel().setLayout(new GridLayout(1, 0));

        scenarioPanel.setHeaderText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Headers.Scenarios"));

        scenarioList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scenarioList.setCellRenderer(new ScenarioInfoListCellRenderer());
        scenarioList.addKeyListener(new IncrementalSearchKeyListener(new ListFindAction(true)));
        // Selection changes go to scenarioListValueChanged, which also handles an emptied
        // selection.
        scenarioList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                scenarioListValueChanged(evt);
            }
        });
        // Like the template list, a click on the selected scenario shows its card again and
        // refreshes the children, run button and menu items.
        scenarioList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                refreshScenarioList();
            }
        });

        scenarioScrollPane.setViewportView(scenarioList);

        scenarioPanel.getContainerPanel().add(scenarioScrollPane);

        scenarioSplitPane.setLeftComponent(scenarioPanel);

        scenarioChildrenSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        scenarioChildrenSplitPane.setResizeWeight(0.33);

        scenarioChildrenPanel.getContainerPanel().setLayout(new GridLayout(1, 0));

        scenarioChildrenPanel.setHeaderText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Headers.ScenarioChildren"));

        scenarioChildrenList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Renderer for the InterventionInfo entries that updateScenarioChildrenList puts into this
        // list.
        scenarioChildrenList.setCellRenderer(new ScenarioChildrenListCellRenderer());
        scenarioChildrenList.addKeyListener(new IncrementalSearchKeyListener(new ListFindAction(true)));
        scenarioChildrenList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                scenarioChildrenListValueChanged(evt);
            }
        });

        scenarioChildrenScrollPane.setViewportView(scenarioChildrenList);

        scenarioChildrenPanel.getContainerPanel().add(scenarioChildrenScrollPane);

        scenarioChildrenSplitPane.setLeftComponent(scenarioChildrenPanel);

        JPanel containerPanel1 = locationsPanel.getContainerPanel();
        containerPanel1.setLayout(new GridLayout(1, 0));

        locationsPanel.setHeaderText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Headers.Locations"));

        locationsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The default renderer is wrapped first to show each entry's icon and then to add a
        // tooltip; the entries are IconProvider objects from updateLocationList.
        locationsList.setCellRenderer(new ToolTippedListCellRenderer(new IconListCellRenderer(locationsList.getCellRenderer())));
        locationsList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                locationsListValueChanged(evt);
            }
        });

        locationsScrollPane.setViewportView(locationsList);

        containerPanel1.add(locationsScrollPane);

        scenarioChildrenSplitPane.setRightComponent(locationsPanel);

        scenarioSplitPane.setRightComponent(scenarioChildrenSplitPane);

        templateSplitPane.setRightComponent(scenarioSplitPane);

        filterSplitPane.setRightComponent(templateSplitPane);

        mainSplitPane.setLeftComponent(filterSplitPane);

        // Right-aligned with no gaps; it later holds the Save, Run, Close and Help button panel.
        bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        // The status bar has a minimum size of 0 and a preferred size of 830 by 26 pixels,
        // stretching without limit.
        GroupLayout layout = new GroupLayout(fewsStatusBar);
        fewsStatusBar.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 830, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 26, Short.MAX_VALUE)
        );

        // The main split pane and the status bar stretch across the full width, and the bottom
        // button panel is pushed to the trailing edge by a flexible leading gap.
        GroupLayout layout1 = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout1);
        layout1.setHorizontalGroup(
                layout1.createParallelGroup(GroupLayout.LEADING)
                        .add(mainSplitPane, GroupLayout.DEFAULT_SIZE, 834, Short.MAX_VALUE)
                        .add(org.jdesktop.layout.GroupLayout.TRAILING, layout1.createSequentialGroup()
                                .addContainerGap(824, Short.MAX_VALUE)
                                .add(bottomPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
                        .add(fewsStatusBar, GroupLayout.DEFAULT_SIZE, 834, Short.MAX_VALUE)
        );
        // The split pane takes all extra height; the button panel and status bar keep their
        // preferred heights below it.
        layout1.setVerticalGroup(
                layout1.createParallelGroup(GroupLayout.LEADING)
                        .add(layout1.createSequentialGroup()
                                .addContainerGap()
                                .add(mainSplitPane, GroupLayout.DEFAULT_SIZE, 599, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(bottomPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(fewsStatusBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
        );
        // Packing happens while the locations panel is still visible, and the panel is hidden
        // afterwards, so the locations list stays off screen.
        pack();
        scenarioChildrenSplitPane.getBottomComponent().setVisible(false);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        setIconImages(App.getMainWindow().getIconImages());

        // The button panel binds to the root pane; the close button routes through
        // formWindowClosing like the window close box.
        JButtonPanel buttonPanel = new JButtonPanel(getRootPane());

        Listeners listeners = new Listeners(this.scenarioEditorDialog);
        saveButton = buttonPanel.addButton(listeners.getSaveButtonListener(), ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.SaveAll"));
        runButton = buttonPanel.addButton(listeners.getRunButtonListener(), ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Run"));
        buttonPanel.addCloseButton(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                formWindowClosing();
            }
        });
        buttonPanel.addHelpButton(FewsGuiUtil.createHelpTopicListener(this, 29, "Scenario Editor"));
        bottomPanel.add(buttonPanel);
        // Both buttons start disabled: run is enabled once a scenario is selected, and save is
        // enabled only through enableSaveButton.
        enableRunButton(false);
        enableSaveButton(false);

        // The template popup opens only on a right click over the selected row; locationToIndex
        // returns the nearest row, so a click below the last row counts when that last row is
        // selected.
        templateList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e))
                    if (!templateList.isSelectionEmpty())
                        if (templateList.locationToIndex(e.getPoint()) == templateList.getSelectedIndex())
                            workflowPopupMenu.show(templateList, e.getX(), e.getY());
            }
        });

        // Before the popup is shown, the menu item states are recomputed from the selected
        // scenario's current dirty and persistent flags.
        scenarioList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e))
                    if (!scenarioList.isSelectionEmpty())
                        if (scenarioList.locationToIndex(e.getPoint()) == scenarioList.getSelectedIndex()) {
                            updateScenarioMenuItems((ScenarioInfo) scenarioList.getSelectedValue());
                            scenarioPopupMenu.show(scenarioList, e.getX(), e.getY());
                        }
            }
        });
        // Installed in the template popup and at the end of the scenario toolbar; it starts
        // disabled until a template is chosen.
        newScenarioAction = new AbstractAction(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.CreateScenario"),
                new ImageIcon(getClass().getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/new.png"))) {
            public void actionPerformed(ActionEvent evt) {
                createScenario();
            }
        };
        newScenarioAction.putValue(Action.SHORT_DESCRIPTION, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.CreateScenario.tooltip"));
        // Still false after the template checks, because no template is selected yet.
        enableNewScenarioAction(false);
        createScenarioMenuItem.setAction(newScenarioAction);

        // Saves only the selected scenario's data set; the Save All button goes through the
        // Listeners object instead.
        saveScenarioAction = new AbstractAction(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.SaveScenario"),
                new ImageIcon(getClass().getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/disk_blue.png"))) {
            public void actionPerformed(ActionEvent evt) {
                Object selected = scenarioList.getSelectedValue();
                // The instanceof test already rejects null, so nothing happens when no scenario is
                // selected.
                if (selected != null && selected instanceof ScenarioInfo)
                    scenarioEditorDialog.saveScenario(((ScenarioInfo) selected).getWhatIfScenarioDataSet());
            }
        };
        saveScenarioAction.putValue(Action.SHORT_DESCRIPTION, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.SaveScenario.tooltip"));
        saveScenarioAction.setEnabled(false);
        saveScenarioMenuItem.setAction(saveScenarioAction);
        JToolBar toolBar = scenarioPanel.getToolBar();
        toolBar.add(saveScenarioAction);

        // Enabled under the same rule as Save (dirty and edit permission); the naming and storing
        // are done by scenarioEditorDialog.saveAs.
        saveAsScenarioAction = new AbstractAction(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.SaveAsScenario"),
                new ImageIcon(getClass().getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/save_as.png"))) {
            public void actionPerformed(ActionEvent evt) {
                Object selected = scenarioList.getSelectedValue();
                if (selected != null && selected instanceof ScenarioInfo) {
                    ScenarioInfo selectedScenarioInfo = (ScenarioInfo) selected;
                    scenarioEditorDialog.saveAs(selectedScenarioInfo);
                }
            }
        };
        saveAsScenarioAction.putValue(Action.SHORT_DESCRIPTION, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.SaveAsScenario.tooltip"));
        saveAsScenarioAction.setEnabled(false);
        saveAsMenuItem.setAction(saveAsScenarioAction);
        toolBar.add(saveAsScenarioAction);

        copyScenarioAction = new AbstractAction(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.CopyScenario"),
                new ImageIcon(getClass().getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/copy.png"))) {
            public void actionPerformed(ActionEvent evt) {
                copyScenario();
            }
        };
        copyScenarioAction.putValue(Action.SHORT_DESCRIPTION, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.CopyScenario.tooltip"));
        copyScenarioAction.setEnabled(false);
        copyMenuItem.setAction(copyScenarioAction);
        toolBar.add(copyScenarioAction);

        toolBar.addSeparator();
        // Acts only on a scenario that is not yet persistent, and saves it only when
        // scenarioEditorDialog.makePersistent returns true.
        makePersistentAction = new AbstractAction(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.MakePersistent"),
                new ImageIcon(getClass().getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/document_lock.png"))) {
            public void actionPerformed(ActionEvent evt) {
                Object selected = scenarioList.getSelectedValue();
                if (selected != null && selected instanceof ScenarioInfo) {
                    ScenarioInfo selectedScenarioInfo = (ScenarioInfo) selected;
                    if (!selectedScenarioInfo.getWhatIfScenarioDataSet().isPersistent()) {
                        if (scenarioEditorDialog.makePersistent(selectedScenarioInfo)) {
                            scenarioEditorDialog.saveScenario(selectedScenarioInfo.getWhatIfScenarioDataSet());
                        }
                    }
                }
            }
        };
        makePersistentAction.putValue(Action.SHORT_DESCRIPTION, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.MakePersistent.tooltip"));
        makePersistentAction.setEnabled(false);
        makePersistentMenuItem.setAction(makePersistentAction);
        toolBar.add(makePersistentAction);

        // Removal is delegated to the dialog; updateScenarioMenuItems enables this action only for
        // non-persistent scenarios.
        deleteScenarioAction = new AbstractAction(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.DeleteScenario"),
                new ImageIcon(getClass().getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/delete2.png"))) {
            public void actionPerformed(ActionEvent evt) {
                deleteScenario();
            }
        };
        deleteScenarioAction.putValue(Action.SHORT_DESCRIPTION, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.DeleteScenario.tooltip"));
        deleteScenarioAction.setEnabled(false);
        deleteMenuItem.setAction(deleteScenarioAction);
        toolBar.add(deleteScenarioAction);

        toolBar.add(newScenarioAction);

        // Suppresses updateCurrentSystemTimeInGUI text updates while the status bar fields are
        // rebuilt. Field "1" shows the user name, and field "2" shows the display time and opens
        // the time dialog when clicked.
        adjustingStatusBar = true;
        fewsStatusBar.removeFields();
        fewsStatusBar.addField(SystemUtils.getUserDisplayName(), String.valueOf(1));
        // setTimesDialogActivateMouseListener is declared later in the class, but field
        // initializers run before the constructor body, so it is already set here.
        fewsStatusBar.addField(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.DisplayTime") +
                environment.getDateFormat().format(new Date(this.scenarioEditorDialog.getDisplayTime())), String.valueOf(2), setTimesDialogActivateMouseListener);
        adjustingStatusBar = false;

        // Integer arithmetic multiplies before dividing; for example, a 1920x1040 work area gives
        // a 1536x832 window centred on the owner.
        Rectangle workArea = WindowUtils.getWorkArea(this);
        setSize(workArea.width * 8 / 10, workArea.height * 8 / 10);
        setLocationRelativeTo(owner);

        // Runs last so that all lists, panels, actions and buttons exist before the filter tree
        // and the empty downstream lists are installed.
        initializeModel();
    }

    /**
     * Centres the dialog on the clicked status bar field and then moves it up by its own height,
     * so it opens above the status bar. This positioning happens only on first creation.
     */
    private void showSetTimesDialog(Component component) {
        if (setCurrentTimeDialog == null) {
            setCurrentTimeDialog = new DateTimeSelectDialog(this,
                    scenarioEditorDialog.getEnvironment().getSimpleEquidistantTimeStep(),
                    scenarioEditorDialog.getEnvironment().getDateFormat(),
                    scenarioEditorDialog.getEnvironment().getInitialTimeZone());
            setCurrentTimeDialog.setTitle(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.SetCurrentTimeDialog.Title"));
            setCurrentTimeDialog.setApplyListener(setTimesDialogApplyActionListener);
            setCurrentTimeDialog.setLocationRelativeTo(component);
            Point loc = setCurrentTimeDialog.getLocation();
            loc.translate(0, -setCurrentTimeDialog.getHeight());
            setCurrentTimeDialog.setLocation(loc);
        }
        // The display time is loaded only when the dialog is hidden, so reopening an already
        // visible dialog keeps the time the user is editing.
        if (!setCurrentTimeDialog.isVisible()) {
            setCurrentTimeDialog.setTime(scenarioEditorDialog.getDisplayTime());
        }
        setCurrentTimeDialog.setVisible(true);
    }

    /**
     * Opens the time dialog over the status bar field that was clicked.
     */
    private final MouseListener setTimesDialogActivateMouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            showSetTimesDialog((Component) e.getSource());
        }
    };

    /**
     * Nothing happens when the new time equals the current display time, so profiles are not
     * shifted again for the same time.
     */
    private void setSystemTime(long newTime) {
        if (scenarioEditorDialog.getDisplayTime() != newTime) {
            scenarioEditorDialog.setDisplayTime(newTime);
            updateCurrentSystemTimeInGUI();
        }
    }

    /**
     * Refreshes the status bar time text, shifts the profiles through the dialog, and then
     * reselects the location so the detail panels reload for the new time.
     */
    private void updateCurrentSystemTimeInGUI() {
        //only invoked by the event dispatcher thread in reaction upon a user event or external event, but not upon
        //startup
        assert !isVisible() || EventQueue.isDispatchThread();
        if (!adjustingStatusBar) {
            fewsStatusBar.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.DisplayTime") +
                    scenarioEditorDialog.getEnvironment().getDateFormat().format(new Date(scenarioEditorDialog.getDisplayTime())),
                    String.valueOf(2));
        }

        scenarioEditorDialog.shiftProfiles();

        int selectedIndex = -1;
        if (locationsList != null) {
            selectedIndex = locationsList.getSelectedIndex();
            // Clearing first is needed because setting the same index again fires no selection
            // event. Clearing and reselecting makes locationsListValueChanged forward the location
            // again, and when nothing was selected the first entry of a non-empty list is chosen.
            locationsList.getSelectionModel().clearSelection();
            if (selectedIndex >= 0) {
                locationsList.setSelectedIndex(selectedIndex);
            } else if (locationsList.getModel().getSize() > 0) {
                locationsList.setSelectedIndex(0);
            }
        }
    }

    /**
     * Apply takes the time chosen in the dialog and passes it to setSystemTime.
     */
    private final ActionListener setTimesDialogApplyActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            setSystemTime(setCurrentTimeDialog.getTime());
        }
    };

    /**
     * Enables the scenario actions from the selection's state and the permissions, and disables
     * all of them when the selection is null.
     */
    private void updateScenarioMenuItems(ScenarioInfo selectedScenarioInfo) {
        boolean copyEnabled = false;
        boolean saveEnabled = false;
        boolean deleteEnabled = false;
        boolean makePersistentEnabled = false;

        if (selectedScenarioInfo != null) {
            WhatIfScenarioDataSet whatIfScenarioDataSet = selectedScenarioInfo.getWhatIfScenarioDataSet();
            boolean persistent = whatIfScenarioDataSet.isPersistent();
            boolean dirty = whatIfScenarioDataSet.isDirty();

            // Example: for a persistent, clean scenario with every permission, Save, Save As,
            // Delete and Make Persistent are disabled and Copy is enabled. For a non-persistent
            // dirty one, Save, Save As and Delete are enabled while Copy and Make Persistent are
            // disabled.
            saveEnabled = dirty && editAllowed;
            deleteEnabled = !persistent && deleteAllowed;
            makePersistentEnabled = !persistent && !dirty && persistAllowed;
            copyEnabled = !dirty && editAllowed;
        }
        deleteScenarioAction.setEnabled(deleteEnabled);
        saveScenarioAction.setEnabled(saveEnabled);
        saveAsScenarioAction.setEnabled(saveEnabled);
        copyScenarioAction.setEnabled(copyEnabled);
        makePersistentAction.setEnabled(makePersistentEnabled);
    }

    /**
     * Called on every click in the template list; with no selection it does nothing, otherwise it
     * shows the template card again and rechecks the new-scenario action.
     */
    private void refreshTemplateListValue() {
        if (templateList.getSelectedIndex() == -1)
            return;
        showTemplate((TemplateInfo) templateList.getSelectedValue());
        enableNewScenarioAction(true);
    }

    /**
     * Only a ScenarioInfo selection is passed on; an empty selection is ignored.
     */
    private void deleteScenario() {
        Object selected = scenarioList.getSelectedValue();
        if (selected != null && selected instanceof ScenarioInfo) {
            scenarioEditorDialog.deleteScenario((ScenarioInfo) selected);
        }
    }

    private void copyScenario() {
        Object selected = scenarioList.getSelectedValue();
        if (selected != null && selected instanceof ScenarioInfo) {
            scenarioEditorDialog.copyScenario((ScenarioInfo) selected);
        }
    }

    /**
     * Sends the selected location to the panel that handles its type: TransformationLocationInfo
     * to the transformation dialog, ExtendedLocationInfo to the extended location panel, and any
     * other type is ignored. An empty selection clears both panels.
     */
    private void locationsListValueChanged(ListSelectionEvent evt) {
        if (!evt.getValueIsAdjusting()) {
            if (locationsList.getSelectedIndex() >= 0) {
                Object selectedLocation = locationsList.getSelectedValue();
                if (selectedLocation instanceof TransformationLocationInfo) {
                    TransformationLocationInfo transformationLocationInfo = (TransformationLocationInfo) selectedLocation;
                    transformationDialog.setSelectedLocation(transformationLocationInfo);
                } else if (selectedLocation instanceof ExtendedLocationInfo) {
                    ExtendedLocationInfo extendedLocationInfo = (ExtendedLocationInfo) selectedLocation;
                    extendedLocationPanel.setSelectedLocation(extendedLocationInfo);
                }
            } else {
                transformationDialog.setSelectedLocation(null);
                extendedLocationPanel.setSelectedLocation(null);
            }
        }
    }

    private void newScenarioMenuItemActionPerformed() {
        createScenario();
    }

    /**
     * Uses the selected template, not the selected scenario, and does nothing when no TemplateInfo
     * is selected.
     */
    private void createScenario() {
        Object selected = templateList.getSelectedValue();
        if (selected != null && selected instanceof TemplateInfo) {
            scenarioEditorDialog.createScenario((TemplateInfo) selected);
        }
    }

    /**
     * Repeats the non-empty branch of scenarioListValueChanged, so a click on the selected
     * scenario rebuilds its children and shows its card again.
     */
    private void refreshScenarioList() {
        if (scenarioList.getSelectedIndex() == -1)
            return;
        ScenarioInfo selectedScenarioInfo = (ScenarioInfo) scenarioList.getSelectedValue();
        updateScenarioChildrenList(selectedScenarioInfo);
        showScenario(selectedScenarioInfo);
        enableRunButton(true);
        updateScenarioMenuItems(selectedScenarioInfo);
    }

    /**
     * An emptied selection resets the children list to the template's children, shows the default
     * card, disables Run and disables every scenario action.
     */
    private void scenarioListValueChanged(ListSelectionEvent evt) {
        if (!evt.getValueIsAdjusting()) {
            if (scenarioList.getSelectedIndex() == -1) {
                updateScenarioChildrenList(null);
                showDefaultCard();
                enableRunButton(false);
                updateScenarioMenuItems(null);
            } else {
                ScenarioInfo selectedScenarioInfo = (ScenarioInfo) scenarioList.getSelectedValue();
                updateScenarioChildrenList(selectedScenarioInfo);
                showScenario(selectedScenarioInfo);
                enableRunButton(true);
                updateScenarioMenuItems(selectedScenarioInfo);
            }
        }
    }

    /**
     * Edit permission is applied again after the scenario is set, so the panel's enabled state
     * matches editAllowed whatever setScenario left behind.
     */
    private void showScenario(ScenarioInfo selectedScenarioInfo) {
        scenarioInfoPanel.setScenario(selectedScenarioInfo);
        ((CardLayout) rightPanel.getLayout()).show(rightPanel, "ScenarioInfoPanel");
        scenarioInfoPanel.setEnabled(editAllowed);
    }

    /**
     * Editability of the transformation follows editAllowed.
     */
    private void showVariableTransformation(VariableTransformationInfo interventionInfo) {
        transformationDialog.setTransformation(interventionInfo);
        ((CardLayout) rightPanel.getLayout()).show(rightPanel, "TransformationDialog");
        transformationDialog.setEditable(editAllowed);
    }

    /**
     * Children without an owning scenario do not open a card; those are template-level children
     * listed when no scenario is selected. Each supported intervention type opens its own card,
     * and other types are only logged at debug level.
     */
    private void scenarioChildrenListValueChanged(ListSelectionEvent evt) {
        if (!evt.getValueIsAdjusting()) {
            if (scenarioChildrenList.getSelectedIndex() >= 0) {
                InterventionInfo interventionInfo = (InterventionInfo) scenarioChildrenList.getSelectedValue();
                if (interventionInfo.getScenarioInfo() != null) {
                    if (interventionInfo instanceof VariableTransformationInfo) {
                        VariableTransformationInfo variableTransformationInfo = (VariableTransformationInfo) interventionInfo;
                        showVariableTransformation(variableTransformationInfo);
                    } else if (interventionInfo instanceof LocationParameterSpecificationInfo) {
                        LocationParameterSpecificationInfo locationParameterSpecificationInfo
                                = (LocationParameterSpecificationInfo) interventionInfo;
                        showExtendedLocation(locationParameterSpecificationInfo);
                    } else if (interventionInfo instanceof ConfigFileSelectionInfo) {
                        ConfigFileSelectionInfo configFileSelectionInfo = (ConfigFileSelectionInfo) interventionInfo;
                        showConfigFileSelection(configFileSelectionInfo);
                    } else if (interventionInfo instanceof AreaSelectionInfo) {
                        AreaSelectionInfo areaSelectionInfo = (AreaSelectionInfo) interventionInfo;
                        showPolygonSelection(areaSelectionInfo);
                    } else if (interventionInfo instanceof LocationSelectionInfo) {
                        LocationSelectionInfo locationSelectionInfo = (LocationSelectionInfo) interventionInfo;
                        showLocationSelection(locationSelectionInfo);
                    } else {
                        if (log.isDebugEnabled())
                            log.debug("Cannot show intervention type for class: " + interventionInfo.getClass().getName());
                    }
                }
            }
            // Runs for every final selection event, including an emptied one, which leaves the
            // locations list empty.
            updateLocationList();
        }
    }

    /**
     * The config file selection card is shown without a separate editability step.
     */
    private void showConfigFileSelection(ConfigFileSelectionInfo configFileSelectionInfo) {
        configFileSelectionPanel.setConfigFileSelection(configFileSelectionInfo);
        ((CardLayout) rightPanel.getLayout()).show(rightPanel, "ConfigFileSelectionPanel");
    }

    /**
     * Editability of the extended location panel follows editAllowed, as for the transformation
     * card.
     */
    private void showExtendedLocation(LocationParameterSpecificationInfo locationParameterSpecificationInfo) {
        extendedLocationPanel.setLocationParameterSpecification(locationParameterSpecificationInfo);
        ((CardLayout) rightPanel.getLayout()).show(rightPanel, "ExtendedLocationPanel");
        extendedLocationPanel.setEditable(editAllowed);
    }

    private void showPolygonSelection(AreaSelectionInfo areaSelectionInfo) {
        locationComboBoxPanel.setAreaSelectionInfo(areaSelectionInfo);
        ((CardLayout) rightPanel.getLayout()).show(rightPanel, "PolygonSelectionPanel");
    }

    private void showLocationSelection(LocationSelectionInfo locationSelectionInfo) {
        locationSelectionPanel.setLocationSelectionInfo(locationSelectionInfo);
        ((CardLayout) rightPanel.getLayout()).show(rightPanel, "LocationsSelectionPanel");
    }

    /**
     * Both the window close box and the Close button end up here.
     */
    private void formWindowClosing() {
        scenarioEditorDialog.quit();
    }

    /**
     * The scenario list is rebuilt for both a new and an emptied selection; with no template it
     * becomes empty.
     */
    private void templateListValueChanged() {
        if (templateList.getSelectedIndex() == -1) {
            showDefaultCard();
            enableNewScenarioAction(false);
        } else {
            showTemplate((TemplateInfo) templateList.getSelectedValue());
            enableNewScenarioAction(true);
        }
        updateScenarioList();
    }

    /**
     * Creating a scenario needs a selected template, create permission and edit permission; a
     * missing permission overrides any enable=true request.
     */
    private void enableNewScenarioAction(boolean enable) {
        newScenarioAction.setEnabled(enable && createAllowed && editAllowed);
    }

    private void showDefaultCard() {
        ((CardLayout) rightPanel.getLayout()).show(rightPanel, "InfoDisplay");
    }

    /**
     * Fills the workflow details panel with the template and brings its card forward.
     */
    private void showTemplate(TemplateInfo templateInfo) {
        workflowDetailsPanel.setWorkflow(templateInfo);
        ((CardLayout) rightPanel.getLayout()).show(rightPanel, "WorkflowDetailsPanel");
    }

    /**
     * Rebuilds the scenario list for the selected template, or leaves it empty when no template is
     * selected. JList.setModel clears the selection, so a previously selected scenario also
     * triggers the emptied-selection branch of scenarioListValueChanged.
     */
    void updateScenarioList() {
        TemplateInfo selected = null;
        if (templateList.getSelectedIndex() >= 0) {
            selected = (TemplateInfo) templateList.getSelectedValue();
        }
        DefaultListModel model = new DefaultListModel();

        if (selected != null) {
            for (ScenarioInfo scenarioInfo : scenarioEditorModel.createScenarioList(selected)) {
                model.addElement(scenarioInfo);
            }
        }
        scenarioList.setModel(model);
        // With no scenario selected after the rebuild, the children list falls back to the
        // selected template's children.
        updateScenarioChildrenList(null);
    }

    /**
     * A given scenario lists its own interventions. With null, the list shows the template's
     * interventions when a template is selected and is left empty otherwise. Either way the
     * locations list is rebuilt after the model is replaced.
     */
    private void updateScenarioChildrenList(ScenarioInfo scenarioInfo) {
        DefaultListModel model = new DefaultListModel();
        if (scenarioInfo != null) {
            for (InterventionInfo interventionInfo : scenarioEditorModel.createScenarioChildrenList(scenarioInfo)) {
                model.addElement(interventionInfo);
            }
        } else if (templateList.getSelectedValue() != null) {
            for (InterventionInfo interventionInfo
                    : scenarioEditorModel.createScenarioChildrenList(null, (TemplateInfo) templateList.getSelectedValue())) {
                model.addElement(interventionInfo);
            }
        }
        scenarioChildrenList.setModel(model);
        updateLocationList();
    }

    /**
     * Rebuilds the locations list from the selected intervention and leaves it empty when none is
     * selected; every element returned by ScenarioEditorModel.createLocationList must be an
     * IconProvider or the cast fails.
     */
    void updateLocationList() {
        InterventionInfo interventionInfo = null;
        if (scenarioChildrenList.getSelectedIndex() >= 0) {
            interventionInfo = (InterventionInfo) scenarioChildrenList.getSelectedValue();
        }
        DefaultListModel model = new DefaultListModel();

        if (interventionInfo != null) {
            for (Iterator iterator = ScenarioEditorModel.createLocationList(interventionInfo).iterator(); iterator.hasNext();) {
                IconProvider locationInfo = (IconProvider) iterator.next();
                model.addElement(locationInfo);
            }
        }
        locationsList.setModel(model);
    }

    /**
     * A deselection leaves the lists as they are. A FilterInfo node rebuilds the templates and
     * shows the default card; any other node empties the template list and so every list below it.
     */
    private void filterTreeValueChanged() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) filterTree.getLastSelectedPathComponent();
        if (node == null)
            return;
        if (node.getUserObject() instanceof FilterInfo) {
            updateTemplateList((FilterInfo) node.getUserObject());
            showDefaultCard();
        } else {
            updateTemplateList(null);
        }
    }

    /**
     * A null filter empties the template list. The scenario list is then always rebuilt, which
     * empties it as well when no template remains selected.
     */
    private void updateTemplateList(FilterInfo selected) {
        DefaultListModel model = new DefaultListModel();

        if (selected != null) {
            for (TemplateInfo templateInfo : ScenarioEditorModel.createTemplateList(selected)) {
                model.addElement(templateInfo);
            }
        }
        templateList.setModel(model);
        updateScenarioList();
    }

    private void initializeModel() {
        updateFilterTree();
        updateIcons();
    }

    /**
     * Uses two passes over the visible explorer locations. The first records the widest icon and
     * stores each icon as the map icon; the second pads every map icon to that width plus 2. For
     * example, icons 16 and 24 pixels wide are both given a width of 26, so list text lines up.
     */
    private void updateIcons() {
        int maxIconWidth = 0;
        int maxIconHeight = 0;
        ExplorerLocations explorerLocations = scenarioEditorModel.getExplorerLocations();
        final int n = explorerLocations.size();
        for (int i = 0; i < n; i++) {
            ExplorerLocation explorerLocation = explorerLocations.get(i);
            if (!explorerLocation.isVisible())
                continue;
            BufferedImageIcon locationIcon = explorerLocation.getLocation().getIcon();
            final int iconWidth = locationIcon.getIconWidth();
            if (iconWidth > maxIconWidth) maxIconWidth = iconWidth;
            final int iconHeight = locationIcon.getIconHeight();
            if (iconHeight > maxIconHeight) maxIconHeight = iconHeight;
            explorerLocation.setMapIcon(locationIcon);
        }
        for (int i = 0; i < n; i++) {
            ExplorerLocation explorerLocation = explorerLocations.get(i);
            if (!explorerLocation.isVisible())
                continue;
            BufferedImageIcon mapIcon = explorerLocation.getMapIcon();
            if (mapIcon != null) {
                explorerLocation.setIcon(new IconMargin(mapIcon, maxIconWidth + 2, 0));
            }
        }
    }

    /**
     * Walks backwards so that removing a child does not shift the indices still to be visited. A
     * leaf filter is removed as soon as one of its workflow IDs has a descriptor the user may not
     * view, and IDs without a descriptor are skipped. A branch is pruned recursively and removed
     * once it has no children left.
     */
    @SuppressWarnings("unchecked")
    private void filterNonPermittedScenarios(MutableTreeNode parent) {
        WorkflowDescriptors workflowDescriptors = scenarioEditorDialog.getEnvironment().getRegionConfig().getWorkflowDescriptors();
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) parent.getChildAt(i);
            if (treeNode.isLeaf()) {
                Object userObject = treeNode.getUserObject();
                if (userObject instanceof FilterInfo) {
                    List<String> workflowIds = ((FilterInfo) userObject).getWorkflowIdList();
                    for (int x = 0, size = workflowIds.size(); x < size; x++) {
                        WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workflowIds.get(x));
                        if (workflowDescriptor != null) {
                            //Determine if permission is present, if not remove node
                            if (!Permissions.getInstance().hasPermission(workflowDescriptor.getViewPermission())) {
                                treeNode.removeFromParent();
                                break;
                            }
                        }
                    }
                }
            } else {
                filterNonPermittedScenarios(treeNode);
                // Only the leaves' workflow IDs are checked; a branch stays only while at least
                // one permitted child remains, and its own IDs do not count.
                if (treeNode.getChildCount() == 0) {
                    treeNode.removeFromParent();
                }
            }
        }
    }

    /**
     * Builds the subtree depth-first, one node per nested editor filter, in configuration order.
     */
    private static void appendFilterChildNodes(DefaultMutableTreeNode parentNode, EditorFilterComplexType editorFilterComplexType) {
        for (EditorFilterComplexType editorFilter : editorFilterComplexType.getEditorFilter()) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(new FilterInfo(editorFilter));
            parentNode.add(node);
            appendFilterChildNodes(node, editorFilter);
        }
    }

    /**
     * The root holds only a message label, not a FilterInfo, and the tree hides it.
     */
    private static MutableTreeNode createFilterRootNode(WhatIfScenarioEditorComplexType whatIfConfigComplexType) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Menu"));

        for (EditorFilterComplexType editorFilter : whatIfConfigComplexType.getEditorFilters()) {
            DefaultMutableTreeNode templateNode = new DefaultMutableTreeNode(new FilterInfo(editorFilter));
            root.add(templateNode);
            appendFilterChildNodes(templateNode, editorFilter);
        }

        return root;
    }

    /**
     * Order matters: the tree is pruned before the model is installed, so nodes without permission
     * are never shown or selectable. Downstream lists are then reset to empty.
     */
    private void updateFilterTree() {
        MutableTreeNode rootNode = createFilterRootNode(scenarioEditorModel.getWhatIfScenarioEditorComplexType());
        filterNonPermittedScenarios(rootNode);
        filterTree.setModel(new DefaultTreeModel(rootNode));
        // getRowCount is read on every pass, so the rows exposed by each expansion are expanded
        // too and the whole tree ends up open.
        for (int i = 0; i < filterTree.getRowCount(); i++) {
            filterTree.expandRow(i);
        }
        updateTemplateList(null);
    }

    /**
     * Run needs the caller's request, the global run permission, and run permission for every
     * known workflow of the selected filter. When no FilterInfo node is selected, only the first
     * two count, and the first missing permission disables the button.
     */
    @SuppressWarnings("unchecked")
    private void enableRunButton(boolean enabled) {
        enabled = enabled && runAllowed;

        if (enabled) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) filterTree.getLastSelectedPathComponent();
            if (node != null) {
                Object userObject = node.getUserObject();
                if (userObject instanceof FilterInfo) {
                    List<String> workflowIds = ((FilterInfo) userObject).getWorkflowIdList();
                    WorkflowDescriptors workflowDescriptors = scenarioEditorDialog.getEnvironment().getRegionConfig().getWorkflowDescriptors();
                    for (int x = 0, size = workflowIds.size(); x < size; x++) {
                        WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workflowIds.get(x));
                        if (workflowDescriptor != null) {
                            //Determine if run permission is present, if not disable the run button
                            if (!Permissions.getInstance().hasPermission(workflowDescriptor.getRunPermission())) {
                                enabled = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
        runButton.setEnabled(enabled);
    }

    /**
     * Called only with false inside this class; other callers in the package turn it on.
     */
    void enableSaveButton(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    /**
     * The menu items are refreshed for the selection held before the call; afterwards the template
     * and then the scenario matching the data set are selected. Returns the selected entry, or
     * null when the data set is not listed.
     */
    ScenarioInfo setSelectedScenarioInfo(ScenarioInfo scenarioInfo) {
        updateScenarioMenuItems(getSelectedScenarioInfo());
        return setSelectedScenario(scenarioInfo.getTemplateInfo(), scenarioInfo.getWhatIfScenarioDataSet());
    }

    ScenarioInfo setSelectedScenario(TemplateInfo templateInfo, WhatIfScenarioDataSet whatIfScenarioDataSet) {
        // Selecting the template fires templateListValueChanged when the selection changes. The
        // explicit rebuild below covers the case where the template was already selected and no
        // event fires, so the list reflects the current scenarios.
        templateList.setSelectedValue(templateInfo, true);
        updateScenarioList();
        return setSelectScenario(whatIfScenarioDataSet);
    }

    /**
     * Linear search comparing data sets with equals; the first match is selected and scrolled into
     * view, and with no match the selection is left as the rebuild left it.
     */
    private ScenarioInfo setSelectScenario(WhatIfScenarioDataSet whatIfScenarioDataSet) {
        ListModel scenarioList1 = scenarioList.getModel();
        for (int i = 0; i < scenarioList1.getSize(); i++) {
            Object element = scenarioList1.getElementAt(i);
            if (((ScenarioInfo) element).getWhatIfScenarioDataSet().equals(whatIfScenarioDataSet)) {
                scenarioList.setSelectedValue(element, true);
                return (ScenarioInfo) element;
            }
        }
        return null;
    }

    /**
     * Same search as setSelectScenario but without changing the selection; it only covers
     * scenarios of the currently listed template.
     */
    public ScenarioInfo getScenarioInfo(WhatIfScenarioDataSet whatIfScenarioDataSet) {
        ListModel scenarioList1 = scenarioList.getModel();
        for (int i = 0; i < scenarioList1.getSize(); i++) {
            Object element = scenarioList1.getElementAt(i);
            if (((ScenarioInfo) element).getWhatIfScenarioDataSet().equals(whatIfScenarioDataSet)) {
                return (ScenarioInfo) element;
            }
        }
        return null;
    }

    /**
     * Child panels and dialogs are disposed before the frame itself; the time dialog is disposed
     * only if it was ever created.
     */
    @Override
    public void dispose() {
        infoDisplay.dispose();
        extendedLocationPanel.dispose();
        configFileSelectionPanel.dispose();
        transformationDialog.dispose();
        explorerLoggingPanel.dispose();
        if (setCurrentTimeDialog != null) {
            setCurrentTimeDialog.dispose();
        }
        super.dispose();
    }

    /**
     * Returns null when no scenario is selected; the cast holds because the scenario list model is
     * filled only with ScenarioInfo entries.
     */
    public ScenarioInfo getSelectedScenarioInfo() {
        return (ScenarioInfo) scenarioList.getSelectedValue();
    }

    /**
     * Repainting lets the scenario list renderer show the new status, and the actions are
     * re-enabled from the selected scenario's new dirty and persistent flags.
     */
    void handleWhatIfScenarioDataSetsStatusChange() {
        scenarioList.repaint();
        updateScenarioMenuItems(getSelectedScenarioInfo());
    }

    /**
     * Counts the rows currently shown in the filter tree, so collapsing a node lowers the result.
     */
    public int getVisibleScenarioCount() {
        return filterTree.getRowCount();
    }
}
