/*
 * Builds and drives a Swing frame for browsing and editing what-if scenarios, with one cascade of
 * lists. A filter tree narrows a template list. A selected template narrows a scenario list, a
 * selected scenario lists its interventions, and a selected intervention lists its locations. Each
 * selection listener rebuilds the next list's model from the ScenarioEditorModel and switches the
 * right-hand CardLayout panel to the detail view of the selected item. Saving, copying, deleting,
 * persisting, creating and running are handed to the ScenarioEditorDialog controller, and action
 * enablement combines permissions read in initComponents with the saved and persistent state of
 * the selected data set. setModel must be called before any list is updated, because every update
 * method reads the model.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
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

import nl.ixvodex.fews.castor.ScenarioTemplateComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioEditorComplexType;
import nl.ixvodex.fews.castor.WorkflowDependentScenarioTemplateComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.ExplorerLocation;
import nl.ixvodex.fews.gui.explorer.ExplorerLoggingPanel;
import nl.ixvodex.fews.gui.explorer.ExplorerLoggingPanelLogAppender;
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
import nl.ixvodex.fews.gui.plugin.scenarioeditor.selection.ConfigFileSelectionPanel;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation.TransformationDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.Listeners;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.MenuTreeUtils;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ScenarioChildrenListCellRenderer;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ScenarioInfoListCellRenderer;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ToolTippedListCellRenderer;
import nl.ixvodex.fews.gui.plugin.timeseries.DateTimeSelectDialog;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.swing.HeaderPanel;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.util.App;
import nl.ixvodex.util.IconBackground;
import nl.ixvodex.util.IconListCellRenderer;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.ListFindAction;
import skt.swing.search.TreeFindAction;

public class ScenarioEditorWindow extends JFrame {
	private static final Logger log = Logger.getLogger(ScenarioEditorWindow.class);
	private static final String LOGAPPENDER_NAME = "scenarioEditorLogPanel";

	private ScenarioEditorModel scenarioEditorModel;
	private ScenarioEditorDialog seController;
	private DateTimeSelectDialog setCurrentTimeDialog;
	/**
	 * Starts true and is held true while configureStatusBar rebuilds the fields. During that time
	 * updateCurrentSystemTimeInGUI does not write to a status field that may not exist yet.
	 */
	private boolean adjustingStatusBar = true;
	private JButton saveButton;
	private JButton runButton;
	/**
	 * Stays null when the named appender is missing or has another type; the logging panel is then
	 * built with null.
	 */
	private ExplorerLoggingPanelLogAppender logAppender = null;
	private AbstractAction saveAsScenarioAction;
	private AbstractAction copyScenarioAction;
	private AbstractAction makePersistentAction;
	private AbstractAction deleteScenarioAction;
	private AbstractAction saveScenarioAction;
	private AbstractAction newScenarioAction;
	/**
	 * Permission flags, read once in initComponents before any component that uses them is
	 * configured. Every later enable decision combines them with the state of the selection.
	 */
	private boolean runAllowed = false;
	private boolean editAllowed = false;
	private boolean persistAllowed = false;
	private boolean createAllowed = false;
	private boolean deleteAllowed = false;

	public ScenarioEditorWindow(ScenarioEditorDialog scenarioEditorController) {
		seController = scenarioEditorController;
		this.setTitle(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Title"));
		// The appender is looked up by name on the package logger. A missing appender or a wrong
		// type is only logged as a warning, so the window still opens without a log feed.
		Appender appender = Logger.getLogger("nl.ixvodex.fews.gui.plugin.scenarioeditor")
				.getAppender(LOGAPPENDER_NAME);
		if (appender == null) {
			log.warn("No LogAppender found with name " + LOGAPPENDER_NAME);
		} else {
			if (appender instanceof ExplorerLoggingPanelLogAppender) {
				logAppender = (ExplorerLoggingPanelLogAppender) appender;
			} else {
				log.warn("Appender with name " + LOGAPPENDER_NAME + " should be of type "
						+ ExplorerLoggingPanelLogAppender.class.getName());
			}
		}

		// Runs after the appender lookup because initComponents passes logAppender to the logging
		// panel. Every step below uses components created there.
		initComponents();
		// The bottom component of this split pane is the locations panel, so the locations list
		// starts hidden.
		scenarioChildrenSplitPane.getBottomComponent().setVisible(false);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setIconImages(App.getMainWindow().getIconImages());

		// createButtonPanel assigns saveButton and runButton, so it must come before the enable
		// calls below, which use them.
		buttonPanelPlaceHolder.add(this.createButtonPanel());

		this.enableRunButton(false);
		this.enableSaveButton(false);
		assignPopupMenus();

		// initActions needs the menu items and header panels from initComponents, so it cannot run
		// earlier.
		initActions();
		// configureStatusBar uses setTimesDialogActivateMouseListener. That is an instance field
		// initializer, which Java runs before this constructor body, so the listener is already
		// set here.
		configureStatusBar();
		final Rectangle workArea = WindowUtils.getWorkArea();
		// The window takes 80% of the work area in each direction; for example, a 1920 by 1080
		// work area gives a 1536 by 864 window.
		this.setSize(workArea.width * 8 / 10, workArea.height * 8 / 10);
	}

	private void initActions() {
		// Each action pairs a localized label and icon with a handler. It is shared by a popup
		// menu item and the scenario header toolbar, so one setEnabled call updates both places.
		newScenarioAction = new AbstractAction(ScenarioEditorDialog.MESSAGES
				.getString("ScenarioEditorDialog.CreateScenario"), //$NON-NLS-1$
				new ImageIcon(getClass().getResource(
						"/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/new.png"))) { //$NON-NLS-1$
					public void actionPerformed(final ActionEvent e) {
						createScenario();
					}
				};

		newScenarioAction.putValue(Action.SHORT_DESCRIPTION,
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.CreateScenario.tooltip")); //$NON-NLS-1$
		// Goes through enableNewScenarioAction so the create and edit permission flags apply from
		// the start.
		this.enableNewScenarioAction(false);
		// The item already has a listener from initComponents that calls createScenario. Removing
		// it before setAction means one click creates one scenario instead of two.
		for (ActionListener listener : newScenarioMenuItem.getActionListeners()) {
			newScenarioMenuItem.removeActionListener(listener);
		}
		newScenarioMenuItem.setAction(newScenarioAction);

		saveScenarioAction = new AbstractAction(
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.SaveScenario"), //$NON-NLS-1$
				new ImageIcon(getClass().getResource(
						"/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/disk_blue.png"))) { //$NON-NLS-1$
					public void actionPerformed(final ActionEvent e) {
						// Acts only on the scenario currently selected in the list; with no
						// selection nothing is saved.
						Object value = scenarioList.getSelectedValue();
						if (value != null && value instanceof ScenarioInfo) {
							ScenarioInfo scenarioInfo = (ScenarioInfo) value;
							seController.saveScenario(scenarioInfo.getWhatIfScenarioDataSet());
						}
					}
				};
		saveScenarioAction.putValue(Action.SHORT_DESCRIPTION,
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.SaveScenario.tooltip")); //$NON-NLS-1$
		saveScenarioAction.setEnabled(false);
		saveScenarioMenuItem.setAction(saveScenarioAction);
		scenarioHeaderPanel.getToolBar().add(saveScenarioAction);

		saveAsScenarioAction = new AbstractAction(ScenarioEditorDialog.MESSAGES
				.getString("ScenarioEditorDialog.SaveAsScenario"), //$NON-NLS-1$
				new ImageIcon(getClass().getResource(
						"/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/save_as.png"))) { //$NON-NLS-1$
					public void actionPerformed(final ActionEvent e) {
						Object value = scenarioList.getSelectedValue();
						if (value != null && value instanceof ScenarioInfo) {
							ScenarioInfo scenarioInfo = (ScenarioInfo) value;
							// saveAs receives the whole ScenarioInfo, while saveScenarioAction
							// passes only its data set.
							seController.saveAs(scenarioInfo);
						}
					}
				};
		saveAsScenarioAction.putValue(Action.SHORT_DESCRIPTION,
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.SaveAsScenario.tooltip")); //$NON-NLS-1$
		saveAsScenarioAction.setEnabled(false);
		saveAsMenuItem.setAction(saveAsScenarioAction);
		scenarioHeaderPanel.getToolBar().add(saveAsScenarioAction);

		copyScenarioAction = new AbstractAction(
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.CopyScenario"), //$NON-NLS-1$
				new ImageIcon(getClass().getResource(
						"/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/copy.png"))) { //$NON-NLS-1$
					public void actionPerformed(final ActionEvent e) {
						copyScenario();
					}
				};
		copyScenarioAction.putValue(Action.SHORT_DESCRIPTION,
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.CopyScenario.tooltip")); //$NON-NLS-1$
		copyScenarioAction.setEnabled(false);
		copyScenarioMenuItem.setAction(copyScenarioAction);
		scenarioHeaderPanel.getToolBar().add(copyScenarioAction);

		scenarioHeaderPanel.getToolBar().addSeparator();

		makePersistentAction = new AbstractAction(
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.MakePersistent"), //$NON-NLS-1$
				new ImageIcon(getClass().getResource(
						"/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/document_lock.png"))) { //$NON-NLS-1$
					public void actionPerformed(final ActionEvent evt) {
						Object value = scenarioList.getSelectedValue();
						// Data sets that are already persistent are skipped, so a repeated click
						// does nothing.
						if (value != null
								&& value instanceof ScenarioInfo
								&& !((ScenarioInfo) value).getWhatIfScenarioDataSet().isPersistent()) {
							// The save runs only when makePersistent returns true, which stores
							// the new persistent state at once. On false nothing is saved.
							boolean persistant = seController.makePersistent((ScenarioInfo) value);
							if (persistant) {
								seController.saveScenario(((ScenarioInfo) value).getWhatIfScenarioDataSet());
							}
						}
					}
				};
		makePersistentAction.putValue(Action.SHORT_DESCRIPTION,
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.MakePersistent.tooltip")); //$NON-NLS-1$
		makePersistentAction.setEnabled(false);
		makePersistentMenuItem.setAction(makePersistentAction);
		scenarioHeaderPanel.getToolBar().add(makePersistentAction);

		deleteScenarioAction = new AbstractAction(
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.DeleteScenario"), //$NON-NLS-1$
				new ImageIcon(getClass().getResource(
						"/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/delete2.png"))) { //$NON-NLS-1$
					public void actionPerformed(final ActionEvent e) {
						deleteScenario();
					}
				};
		deleteScenarioAction.putValue(Action.SHORT_DESCRIPTION,
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.DeleteScenario.tooltip")); //$NON-NLS-1$
		deleteScenarioAction.setEnabled(false);
		deleteScenarioMenuItem.setAction(deleteScenarioAction);
		scenarioHeaderPanel.getToolBar().add(deleteScenarioAction);

		// The create action is added to the toolbar after delete; its menu item sits in the
		// template popup, not the scenario popup.
		scenarioHeaderPanel.getToolBar().add(newScenarioAction);
	}

	private void configureStatusBar() {
		adjustingStatusBar = true;
		// Fields are removed before they are added, so calling this again does not duplicate them.
		// Keys "1" and "2" identify the user name and display time fields, and
		// updateCurrentSystemTimeInGUI later writes to key "2".
		fewsStatusBar.removeFields();
		fewsStatusBar.addField(System.getProperty("user.name"), String.valueOf(1));
		DateFormat dateFormat = seController.getEnvironment().getDateFormat();
		// Clicking this time field opens the date dialog through
		// setTimesDialogActivateMouseListener.
		fewsStatusBar.addField(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.DisplayTime")
				+ dateFormat.format(new Date(seController.getDisplayTime())), String.valueOf(2),
				setTimesDialogActivateMouseListener);
		adjustingStatusBar = false;
	}

	private void showSetTimesDialog(Component relativeToComponent) {
		// The dialog is built once and reused, and its position is set only when it is created. It
		// is placed relative to the first clicked component and then moved up by its own height so
		// it sits above that component. For example, a top edge at y 900 with height 200 moves to
		// y 700.
		if (setCurrentTimeDialog == null) {
			setCurrentTimeDialog = new DateTimeSelectDialog(this, seController.getEnvironment().getSimpleEquidistantTimeStep(),
					(SimpleDateFormat) seController.getEnvironment().getDateFormat());
			setCurrentTimeDialog.setTitle(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.SetCurrentTimeDialog.Title"));
			setCurrentTimeDialog.setApplyListener(setTimesDialogApplyActionListener);
			setCurrentTimeDialog.setLocationRelativeTo(relativeToComponent);
			Point point = setCurrentTimeDialog.getLocation();
			point.translate(0, -setCurrentTimeDialog.getHeight());
			setCurrentTimeDialog.setLocation(point);
		}
		// The time is reloaded only while the dialog is hidden, so a second click does not
		// overwrite a value being edited in the open dialog.
		if (!setCurrentTimeDialog.isVisible()) {
			setCurrentTimeDialog.setTime(seController.getDisplayTime());
		}
		setCurrentTimeDialog.setVisible(true);
	}

	private MouseListener setTimesDialogActivateMouseListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			showSetTimesDialog((Component) e.getSource());
		}
	};

	private void setSystemTime(long time) {
		// An unchanged time is ignored, so applying it again neither shifts profiles nor resets
		// the location selection.
		if (seController.getDisplayTime() != time) {
			seController.setDisplayTime(time);
			updateCurrentSystemTimeInGUI();
		}
	}

	private void updateCurrentSystemTimeInGUI() {
		// Calls from outside the event thread are allowed only while the window is hidden.
		assert !isVisible() || EventQueue.isDispatchThread();

		// Skipped while the status bar is being rebuilt, because configureStatusBar writes the
		// formatted time itself.
		if (!adjustingStatusBar) {
			fewsStatusBar.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.DisplayTime")
					+ seController.getEnvironment().getDateFormat().format(new Date(seController.getDisplayTime())),
					String.valueOf(2));
		}

		// set current time for time-lazy scenario value transformations
		seController.shiftProfiles();

		// refresh the value of the selected location
		final int index;
		// Clearing and then restoring the selection forces the locations listener to fire even for
		// the same row, which pushes the refreshed location into its detail panel. With no
		// previous selection, the first row is chosen if the list is not empty.
		if (locationsList != null) {
			index = locationsList.getSelectedIndex();
			locationsList.getSelectionModel().clearSelection();
			if (index >= 0) {
				locationsList.setSelectedIndex(index);
			} else if (locationsList.getModel().getSize() > 0) {
				locationsList.setSelectedIndex(0);
			}
		}
	}

	/**
	 * Reads the dialog's time only when the user applies it.
	 */
	private ActionListener setTimesDialogApplyActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			setSystemTime(setCurrentTimeDialog.getTime());
		}
	};
	private JPanel buttonPanelPlaceHolder;
	private ConfigFileSelectionPanel configFileSelectionPanel;
	private JMenuItem copyScenarioMenuItem;
	private JMenuItem deleteScenarioMenuItem;
	private ExplorerLoggingPanel explorerLoggingPanel;
	private ExtendedLocationPanel extendedLocationPanel;
	private FewsStatusBar fewsStatusBar;
	private HeaderPanel filterHeaderPanel;
	private JScrollPane filterScrollPane;
	private JSplitPane filterSplitPane;
	private JTree filterTree;
	private JSplitPane horizontalSplitPane;
	private InfoDisplay infoDisplay;
	private JSeparator jSeparator1;
	private HeaderPanel locationsHeaderPanel;
	private JList locationsList;
	private JScrollPane locationsScrollPane;
	private JMenuItem makePersistentMenuItem;
	private JMenuItem newScenarioMenuItem;
	private JPanel rightPanel;
	private JSplitPane rightSplitPane;
	private JMenuItem saveAsMenuItem;
	private JMenuItem saveScenarioMenuItem;
	private HeaderPanel scenarioChildrenHeaderPanel;
	private JList scenarioChildrenList;
	private JScrollPane scenarioChildrenScrollPane;
	private JSplitPane scenarioChildrenSplitPane;
	private HeaderPanel scenarioHeaderPanel;
	private ScenarioInfoPanel scenarioInfoPanel;
	private JList scenarioList;
	private JPopupMenu scenarioPopupMenu;
	private JScrollPane scenarioScrollPane;
	private JSplitPane scenarioSplitPane;
	private HeaderPanel templateHeaderPanel;
	private JList templateList;
	private JScrollPane templateScrollPane;
	private JSplitPane templateSplitPane;
	private TransformationDialog transformationDialog;
	private WorkflowDetailsPanel workflowDetailsPanel;
	private JPopupMenu workflowPopupMenu;

	private void assignPopupMenus() {
		// A popup opens only on a right click over the row that is already selected, because the
		// click itself does not change the selection. For example, with row 2 selected, a right
		// click on row 4 shows no menu.
		templateList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(final MouseEvent me) {
				if (SwingUtilities.isRightMouseButton(me) && !templateList.isSelectionEmpty()
						&& templateList.locationToIndex(me.getPoint()) == templateList.getSelectedIndex()) {
					workflowPopupMenu.show(templateList, me.getX(), me.getY());
				}
			}
		});
		scenarioList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(final MouseEvent me) {
				if (SwingUtilities.isRightMouseButton(me) && !scenarioList.isSelectionEmpty()
						&& scenarioList.locationToIndex(me.getPoint()) == scenarioList.getSelectedIndex()) {
					// Menu states are recomputed just before the menu is shown, because the data
					// set may have changed since it was selected.
					ScenarioInfo selectedScenarioInfo = (ScenarioInfo) scenarioList.getSelectedValue();
					updateScenarioMenuItems(selectedScenarioInfo);
					scenarioPopupMenu.show(scenarioList, me.getX(), me.getY());
				}
			}
		});
	}

	/**
	 * A null info disables all five actions. Needing saving means changed, new or visibility
	 * changed. For example, a non-persistent, changed data set with every permission enables save,
	 * save-as and delete, but disables copy and make-persistent until the changes are saved.
	 */
	protected void updateScenarioMenuItems(ScenarioInfo info) {
		boolean canCopy = false;
		boolean canSave = false;
		boolean canDelete = false;
		boolean canMakePersistent = false;
		if (info != null) {
			WhatIfScenarioDataSet whatIfScenarioDataSet = info.getWhatIfScenarioDataSet();
			boolean persistent = whatIfScenarioDataSet.isPersistent();
			boolean needsSaving = whatIfScenarioDataSet.isChanged() 
				|| whatIfScenarioDataSet.isNew() || whatIfScenarioDataSet.isVisibilityChanged();
			canSave = needsSaving && editAllowed; 
			canDelete = !persistent && deleteAllowed;
			canMakePersistent = !persistent && !needsSaving && persistAllowed;
			canCopy =  !needsSaving && editAllowed;
		}
		deleteScenarioAction.setEnabled(canDelete);
		saveScenarioAction.setEnabled(canSave);
		// Save As uses the same condition as save, so it is only offered when there are unsaved
		// changes.
		saveAsScenarioAction.setEnabled(canSave);
		copyScenarioAction.setEnabled(canCopy);
		makePersistentAction.setEnabled(canMakePersistent);
	}

	private JPanel createButtonPanel() {
		final JButtonPanel buttonPanel = new JButtonPanel(getRootPane());

		// The Save All and Run buttons get their handlers from Listeners wrapping the controller,
		// not from the actions above.
		final Listeners buttonListeners = new Listeners(seController);
		saveButton = buttonPanel.addButton(buttonListeners.getSaveButtonListener(),
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.SaveAll"));

		runButton = buttonPanel.addButton(buttonListeners.getRunButtonListener(),
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Run"));

		// The close button and the window-closing event both lead to formWindowClosing. With
		// DO_NOTHING_ON_CLOSE the frame never closes by itself, so closing goes through the
		// controller's quit.
		buttonPanel.addCloseButton(new WindowAdapter() {
			public void windowClosing(final WindowEvent evt) {
				formWindowClosing(evt);
			}
		});
		buttonPanel.addHelpButton(FewsGuiUtil.createHelpTopicListener(this, 29,
				"Scenario Editor"));
		return buttonPanel;
	}

	private void initComponents() {
		// Permissions are read first because later steps, such as enabling the scenario panel,
		// read editAllowed.
		WhatIfScenarioEditorComplexType displayOptions = seController.getDisplayComplexType();
		
		runAllowed = Permissions.getInstance().hasPermission(displayOptions.getRunScenarioPermission());
		editAllowed = Permissions.getInstance().hasPermission(displayOptions.getEditScenarioPermission());
		createAllowed = Permissions.getInstance().hasPermission(displayOptions.getCreateScenarioPermission());
		persistAllowed = Permissions.getInstance().hasPermission(displayOptions.getPersistScenarioPermission());
		deleteAllowed = Permissions.getInstance().hasPermission(displayOptions.getDeleteScenarioPermission());

		workflowPopupMenu = new JPopupMenu();
		newScenarioMenuItem = new JMenuItem();
		scenarioPopupMenu = new JPopupMenu();
		saveScenarioMenuItem = new JMenuItem();
		saveAsMenuItem = new JMenuItem();
		copyScenarioMenuItem = new JMenuItem();
		jSeparator1 = new JSeparator();
		makePersistentMenuItem = new JMenuItem();
		deleteScenarioMenuItem = new JMenuItem();
		horizontalSplitPane = new JSplitPane();
		rightSplitPane = new JSplitPane();
		// logAppender must already have been resolved by the constructor when this runs.
		explorerLoggingPanel = new ExplorerLoggingPanel(logAppender);
		rightPanel = new JPanel();
		// The info display receives a separate map copy from the controller.
		infoDisplay = new InfoDisplay(seController.createNewMapCopy());
		configFileSelectionPanel = new ConfigFileSelectionPanel(seController);
		extendedLocationPanel = new ExtendedLocationPanel(seController);
		transformationDialog = new TransformationDialog(seController);
		workflowDetailsPanel = new WorkflowDetailsPanel();
		scenarioInfoPanel = new ScenarioInfoPanel(seController);
        scenarioInfoPanel.setEnabled(editAllowed);
		filterSplitPane = new JSplitPane();
		filterHeaderPanel = new HeaderPanel();
		filterScrollPane = new JScrollPane();
		filterTree = new JTree();
		templateSplitPane = new JSplitPane();
		templateHeaderPanel = new HeaderPanel();
		templateScrollPane = new JScrollPane();
		templateList = new JList<>();
		scenarioSplitPane = new JSplitPane();
		scenarioHeaderPanel = new HeaderPanel();
		scenarioScrollPane = new JScrollPane();
		scenarioList = new JList<>();
		scenarioChildrenSplitPane = new JSplitPane();
		scenarioChildrenHeaderPanel = new HeaderPanel();
		scenarioChildrenScrollPane = new JScrollPane();
		scenarioChildrenList = new JList<>();
		locationsHeaderPanel = new HeaderPanel();
		locationsScrollPane = new JScrollPane();
		locationsList = new JList<>();
		buttonPanelPlaceHolder = new JPanel();
		fewsStatusBar = new FewsStatusBar();

		newScenarioMenuItem.setIcon(new ImageIcon(ScenarioEditorDialog.class.getResource("icons/new.png")));
		newScenarioMenuItem.setText("Create New Scenario");
		// initActions removes this listener again and installs newScenarioAction on the item
		// instead.
		newScenarioMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				newScenarioMenuItemActionPerformed(evt);
			}
		});
		workflowPopupMenu.add(newScenarioMenuItem);

		saveScenarioMenuItem.setText(ScenarioEditorDialog.MESSAGES
				.getString("ScenarioEditorDialog.SaveScenario"));
		scenarioPopupMenu.add(saveScenarioMenuItem);

		// Texts set here on the action-backed menu items are replaced by the action names once
		// initActions calls setAction.
		saveAsMenuItem.setText("Save As...");
		scenarioPopupMenu.add(saveAsMenuItem);

		copyScenarioMenuItem.setIcon(new ImageIcon(ScenarioEditorDialog.class.getResource("icons/copy.png")));
		copyScenarioMenuItem.setText("Copy as New Scenario...");
		scenarioPopupMenu.add(copyScenarioMenuItem);
		scenarioPopupMenu.add(jSeparator1);

		makePersistentMenuItem.setText("Make Persistent");
		scenarioPopupMenu.add(makePersistentMenuItem);

		deleteScenarioMenuItem.setIcon(new ImageIcon(ScenarioEditorDialog.class.getResource("icons/delete2.png"))); // NOI18N
		deleteScenarioMenuItem.setText("Delete Scenario");
		scenarioPopupMenu.add(deleteScenarioMenuItem);

		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// This window listener is the second route into formWindowClosing, next to the close
		// button.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		horizontalSplitPane.setDividerLocation(300);

		rightSplitPane.setDividerLocation(650);
		rightSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		rightSplitPane.setResizeWeight(0.8);
		rightSplitPane.setBottomComponent(explorerLoggingPanel);

		// The card names registered here must match the strings passed to CardLayout.show in the
		// show methods. CardLayout.show does nothing for an unknown name, so a mismatch just
		// leaves the previous card visible.
		rightPanel.setLayout(new CardLayout());
		rightPanel.setMinimumSize(new Dimension(100, 100));
		rightPanel.setPreferredSize(new Dimension(100, 100));
		rightPanel.add(infoDisplay, "InfoDisplay");
		rightPanel.add(configFileSelectionPanel, "ConfigFileSelectionPanel");
		rightPanel.add(extendedLocationPanel, "ExtendedLocationPanel");
		rightPanel.add(transformationDialog, "TransformationDialog");
		rightPanel.add(workflowDetailsPanel, "WorkflowDetailsPanel");
		rightPanel.add(scenarioInfoPanel, "ScenarioInfoPanel");

		rightSplitPane.setTopComponent(rightPanel);

		horizontalSplitPane.setRightComponent(rightSplitPane);

		// The left side nests vertical split panes: filters on top, then templates, scenarios,
		// scenario children and locations. Each resize weight sets the share of extra height that
		// goes to the upper part.
		filterSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		filterSplitPane.setResizeWeight(0.14);

		filterHeaderPanel.getContainerPanel().setLayout(new java.awt.GridLayout(1, 0));
		filterHeaderPanel.setHeaderText(ScenarioEditorDialog.MESSAGES
				.getString("ScenarioEditorDialog.Headers.Filters"));

		filterScrollPane.setBorder(null);

		filterTree.setRootVisible(false);
		filterTree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
		filterTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent evt) {
				filterTreeValueChanged(evt);
			}
		});
		filterScrollPane.setViewportView(filterTree);

		filterHeaderPanel.getContainerPanel().add(filterScrollPane);

		filterSplitPane.setTopComponent(filterHeaderPanel);

		templateSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		templateSplitPane.setResizeWeight(0.16);

		templateHeaderPanel.getContainerPanel().setLayout(new java.awt.GridLayout(1, 0));
		templateHeaderPanel.setHeaderText(ScenarioEditorDialog.MESSAGES
				.getString("ScenarioEditorDialog.Headers.Templates"));

		templateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		templateList.addKeyListener(new IncrementalSearchKeyListener(new ListFindAction(true)));
		templateList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				// Intermediate events during a drag selection are ignored. The null test lets the
				// method run without a real event.
				if (evt == null || !evt.getValueIsAdjusting()) {
					templateListValueChanged();
				}
			}
		});
		templateList.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {
				// Clicking the already selected template fires no selection event, so this click
				// handler shows its details again and re-enables creation, for example after
				// another card has replaced them.
				refreshTemplateListValue();
			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseReleased(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}
		});
		templateScrollPane.setViewportView(templateList);

		templateHeaderPanel.getContainerPanel().add(templateScrollPane);

		templateSplitPane.setLeftComponent(templateHeaderPanel);

		scenarioSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		scenarioSplitPane.setResizeWeight(0.4);

		scenarioHeaderPanel.getContainerPanel().setLayout(new java.awt.GridLayout(1, 0));
		scenarioHeaderPanel.setHeaderText(ScenarioEditorDialog.MESSAGES
				.getString("ScenarioEditorDialog.Headers.Scenarios"));

		scenarioList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scenarioList.setCellRenderer(new ScenarioInfoListCellRenderer());
		scenarioList.addKeyListener(new IncrementalSearchKeyListener(new ListFindAction(true)));
		scenarioList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				scenarioListValueChanged(evt);
			}
		});
		scenarioList.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {
				// Clicking the already selected scenario fires no selection event, so this click
				// handler shows it again along with its children, run state and menu states.
				refreshScenarioList();
			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseReleased(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}
		});
		scenarioScrollPane.setViewportView(scenarioList);

		scenarioHeaderPanel.getContainerPanel().add(scenarioScrollPane);

		scenarioSplitPane.setLeftComponent(scenarioHeaderPanel);

		scenarioChildrenSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		scenarioChildrenSplitPane.setResizeWeight(0.33);

		scenarioChildrenHeaderPanel.getContainerPanel().setLayout(new java.awt.GridLayout(1, 0));
		scenarioChildrenHeaderPanel.setHeaderText(ScenarioEditorDialog.MESSAGES
				.getString("ScenarioEditorDialog.Headers.ScenarioChildren"));

		scenarioChildrenList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scenarioChildrenList.setCellRenderer(new ScenarioChildrenListCellRenderer());
		scenarioChildrenList.addKeyListener(new IncrementalSearchKeyListener(new ListFindAction(true)));
		scenarioChildrenList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				scenarioChildrenListValueChanged(evt);
			}
		});
		scenarioChildrenScrollPane.setViewportView(scenarioChildrenList);

		scenarioChildrenHeaderPanel.getContainerPanel().add(scenarioChildrenScrollPane);

		scenarioChildrenSplitPane.setLeftComponent(scenarioChildrenHeaderPanel);

		locationsHeaderPanel.getContainerPanel().setLayout(new java.awt.GridLayout(1, 0));
		locationsHeaderPanel.setHeaderText(ScenarioEditorDialog.MESSAGES
				.getString("ScenarioEditorDialog.Headers.Locations"));

		locationsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The default renderer is wrapped twice: once to add icons from IconProvider values and
		// once to add tooltips.
		locationsList.setCellRenderer(new ToolTippedListCellRenderer(new IconListCellRenderer(locationsList.getCellRenderer())));
		locationsList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				locationsListValueChanged(evt);
			}
		});
		locationsScrollPane.setViewportView(locationsList);

		locationsHeaderPanel.getContainerPanel().add(locationsScrollPane);

		scenarioChildrenSplitPane.setRightComponent(locationsHeaderPanel);

		scenarioSplitPane.setRightComponent(scenarioChildrenSplitPane);

		templateSplitPane.setRightComponent(scenarioSplitPane);

		filterSplitPane.setRightComponent(templateSplitPane);

		horizontalSplitPane.setLeftComponent(filterSplitPane);

		buttonPanelPlaceHolder.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

		GroupLayout fewsStatusBarLayout = new GroupLayout(fewsStatusBar);
		fewsStatusBar.setLayout(fewsStatusBarLayout);
		// These sizes are preferred sizes only: a status bar of 830 by 26 and a content area of
		// about 834 by 599.
		fewsStatusBarLayout.setHorizontalGroup(fewsStatusBarLayout
				.createParallelGroup(GroupLayout.LEADING).add(0, 830,
						Short.MAX_VALUE));
		fewsStatusBarLayout.setVerticalGroup(fewsStatusBarLayout
				.createParallelGroup(GroupLayout.LEADING).add(0, 26,
						Short.MAX_VALUE));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(horizontalSplitPane, GroupLayout.DEFAULT_SIZE, 834,
						Short.MAX_VALUE)
						.add(GroupLayout.TRAILING,
								layout.createSequentialGroup().addContainerGap(824, Short.MAX_VALUE)
								.add(buttonPanelPlaceHolder, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addContainerGap()).add(fewsStatusBar,
												GroupLayout.DEFAULT_SIZE, 834, Short.MAX_VALUE));
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup().addContainerGap()
						.add(horizontalSplitPane, GroupLayout.DEFAULT_SIZE, 599,
								Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED)
								.add(buttonPanelPlaceHolder, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(fewsStatusBar, GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

		// pack sizes the frame from the preferred sizes above, but the constructor then replaces
		// that size with one taken from the work area.
		pack();
	}

	private void refreshTemplateListValue() {
		// Index -1 means no template is selected; then the click changes nothing.
		if (templateList.getSelectedIndex() == -1) {
			return;
		}
		TemplateInfo templateInfo = (TemplateInfo) templateList.getSelectedValue();
		showTemplate(templateInfo);
		this.enableNewScenarioAction(true);
	}

	private void deleteScenario() {
		// Without a selected scenario nothing happens; the controller carries out the deletion.
		Object value = scenarioList.getSelectedValue();
		if (value != null && value instanceof ScenarioInfo) {
			seController.deleteScenario((ScenarioInfo) value);
		}
	}

	private void copyScenario() {
		Object value = scenarioList.getSelectedValue();
		if (value != null && value instanceof ScenarioInfo) {
			seController.copyScenario((ScenarioInfo) value);
		}
	}

	private void locationsListValueChanged(ListSelectionEvent evt) {
		// Only the two location types have detail panels; other values leave both panels
		// unchanged. A cleared selection passes null to both panels.
		if (!evt.getValueIsAdjusting()) {
			if (locationsList.getSelectedIndex() >= 0) {
				Object selectedValue = locationsList.getSelectedValue();
				if (selectedValue instanceof TransformationLocationInfo) {
					TransformationLocationInfo info = (TransformationLocationInfo) selectedValue;
					transformationDialog.setSelectedLocation(info);
				} else if (selectedValue instanceof ExtendedLocationInfo) {
					ExtendedLocationInfo info = (ExtendedLocationInfo) selectedValue;
					extendedLocationPanel.setSelectedLocation(info);
				}
			} else {
				transformationDialog.setSelectedLocation(null);
				extendedLocationPanel.setSelectedLocation(null);
			}
		}
	}

	private void newScenarioMenuItemActionPerformed(ActionEvent evt) {
		createScenario();
	}

	private void createScenario() {
		// Uses the template list's selection; without a selected template nothing is created.
		Object value = templateList.getSelectedValue();
		if (value != null && value instanceof TemplateInfo) {
			seController.createScenario((TemplateInfo) value);
		}
	}

	private void refreshScenarioList() {
		// Follows the same steps as a real selection change, so a click on the selected row
		// refreshes everything.
		if (scenarioList.getSelectedIndex() == -1) {
			return;
		}
		ScenarioInfo scenarioInfo = (ScenarioInfo) scenarioList.getSelectedValue();
		updateScenarioChildrenList(scenarioInfo);
		showScenario(scenarioInfo);
		this.enableRunButton(true);
		updateScenarioMenuItems(scenarioInfo);
	}

	private void scenarioListValueChanged(ListSelectionEvent evt) {
		if (!evt.getValueIsAdjusting()) {
			// Index -1 occurs when the model is replaced, because JList.setModel clears the
			// selection. The children list then falls back to the selected template's
			// interventions, and the default card is shown.
			if (scenarioList.getSelectedIndex() == -1) {
				updateScenarioChildrenList(null);
				this.showDefaultCard();
				this.enableRunButton(false);
				updateScenarioMenuItems(null);
			} else {
				ScenarioInfo scenarioInfo = (ScenarioInfo) scenarioList.getSelectedValue();
				updateScenarioChildrenList(scenarioInfo);
				showScenario(scenarioInfo);
				this.enableRunButton(true);
				updateScenarioMenuItems(scenarioInfo);
			}
		}
	}

	private void showScenario(ScenarioInfo scenarioInfo) {
		scenarioInfoPanel.setScenario(scenarioInfo);
		CardLayout cl = (CardLayout) rightPanel.getLayout();
		cl.show(rightPanel, "ScenarioInfoPanel");
        // Edit permission is applied again each time a scenario is shown.
        scenarioInfoPanel.setEnabled(editAllowed);
    }

	private void showVariableTransformation(VariableTransformationInfo info) {
		transformationDialog.setTransformation(info);
		CardLayout cl = (CardLayout) rightPanel.getLayout();
		cl.show(rightPanel, "TransformationDialog");
		// The transformation view is made read-only for users without edit permission each time it
		// is shown.
		transformationDialog.setEditable(this.editAllowed);
	}

	private void scenarioChildrenListValueChanged(ListSelectionEvent evt) {
		if (!evt.getValueIsAdjusting()) {
			// Only interventions tied to a scenario open a detail card; others keep the current
			// card. updateLocationList runs on every settled change, including a cleared
			// selection, which empties the locations list.
			if (scenarioChildrenList.getSelectedIndex() >= 0) {
				// The cast relies on updateScenarioChildrenList filling this model only with
				// InterventionInfo values.
				InterventionInfo info = (InterventionInfo) scenarioChildrenList.getSelectedValue();
				if (info.getScenarioInfo() != null) {
					if (info instanceof VariableTransformationInfo) {
						showVariableTransformation((VariableTransformationInfo) info);
					} else if (info instanceof LocationParameterSpecificationInfo) {
						showExtendedLocation((LocationParameterSpecificationInfo) info);
					} else if (info instanceof ConfigFileSelectionInfo) {
						showConfigFileSelection((ConfigFileSelectionInfo) info);
					} else {
						log.debug("Cannot show intervention type for class: " + info.getClass().getName());
					}
				}
			}
			updateLocationList();
		}
	}

	private void showConfigFileSelection(ConfigFileSelectionInfo info) {
		configFileSelectionPanel.setConfigFileSelection(info);
		CardLayout cl = (CardLayout) rightPanel.getLayout();
		cl.show(rightPanel, "ConfigFileSelectionPanel");
	}

	private void showExtendedLocation(LocationParameterSpecificationInfo info) {
		extendedLocationPanel.setLocationParameterSpecification(info);
		CardLayout cl = (CardLayout) rightPanel.getLayout();
		cl.show(rightPanel, "ExtendedLocationPanel");
		// Editability follows the edit permission each time this panel is shown.
		extendedLocationPanel.setEditable(this.editAllowed);
	}

	private void formWindowClosing(WindowEvent evt) {
		// The frame's own close operation does nothing, so closing is handed entirely to the
		// controller's quit.
		seController.quit();
	}

	private void templateListValueChanged() {
		// A change of template always rebuilds the scenario list for the new template. With no
		// template selected, the default card is shown and creation is disabled.
		if (templateList.getSelectedIndex() == -1) {
			showDefaultCard();
			this.enableNewScenarioAction(false);
		} else {
			TemplateInfo templateInfo = (TemplateInfo) templateList.getSelectedValue();
			showTemplate(templateInfo);
			this.enableNewScenarioAction(true);
		}
		updateScenarioList();
	}

	private void enableNewScenarioAction(boolean doEnable) {
		// All three conditions must hold. For example, a selected template with create but no edit
		// permission still leaves the action disabled.
		newScenarioAction.setEnabled(doEnable && createAllowed && editAllowed);
	}

	private void showDefaultCard() {
		// InfoDisplay is the fallback card whenever nothing specific is selected.
		CardLayout cl = (CardLayout) rightPanel.getLayout();
		cl.show(rightPanel, "InfoDisplay");
	}

	private void showTemplate(TemplateInfo templateInfo) {
		workflowDetailsPanel.setWorkflow(templateInfo);
		CardLayout cl = (CardLayout) rightPanel.getLayout();
		cl.show(rightPanel, "WorkflowDetailsPanel");
	}

	/**
	 * Create a list with {@link ScenarioInfo} structures.
	 */
	public void updateScenarioList() {
		// Rebuilds the list with a new model, which drops the old scenario selection. The children
		// list is then reset to the selected template's interventions.
		Object informationObject = null;
		if (templateList.getSelectedIndex() >= 0) {
			informationObject = templateList.getSelectedValue();
		}

		DefaultListModel listModel = new DefaultListModel();
		if (informationObject != null) {
			if (informationObject instanceof TemplateInfo) {
				TemplateInfo templateInfo = (TemplateInfo) informationObject;
				List<ScenarioInfo> scenarioList = scenarioEditorModel.createScenarioList(templateInfo);
				for (ScenarioInfo info : scenarioList) {
					listModel.addElement(info);
				}
			} else {
				// Only TemplateInfo values are expected in the template list; any other type
				// raises an exception instead of being skipped.
				throw new IllegalArgumentException("Argument is of unkown sub-type");
			}
		}
		// JList.setModel clears the selection, which fires scenarioListValueChanged with no
		// selection.
		scenarioList.setModel(listModel);
		updateScenarioChildrenList(null);
	}

	private void updateScenarioChildrenList(ScenarioInfo scenarioInfo) {
		// There are three cases: a scenario lists its own interventions; no scenario but a
		// selected template lists the template's interventions; neither gives an empty list. The
		// new model has no selection, so the locations list that follows is always empty.
		DefaultListModel listModel = new DefaultListModel();
		if (scenarioInfo != null) {
			List<InterventionInfo> scenarioChildrenList = scenarioEditorModel.createScenarioChildrenList(scenarioInfo);
			for (InterventionInfo info : scenarioChildrenList) {
				listModel.addElement(info);
			}
		} else if (templateList.getSelectedValue() != null) {
			List<InterventionInfo> scenarioChildrenList = scenarioEditorModel.createScenarioChildrenList(null,
					(TemplateInfo) templateList.getSelectedValue());
			for (InterventionInfo info : scenarioChildrenList) {
				listModel.addElement(info);
			}
		}
		scenarioChildrenList.setModel(listModel);
		updateLocationList();
	}

	public void updateLocationList() {
		Object filterInfo = null;
		// Locations are shown only for the selected intervention; with no selection the list is
		// emptied.
		if (this.scenarioChildrenList.getSelectedIndex() >= 0) {
			filterInfo = this.scenarioChildrenList.getSelectedValue();
		}

		DefaultListModel listModel = new DefaultListModel();
		if (filterInfo != null) {
			// The cast relies on the children list holding only InterventionInfo values.
			List<? extends IconProvider> locationList = scenarioEditorModel.createLocationList((InterventionInfo) filterInfo);
			for (IconProvider info : locationList) {
				listModel.addElement(info);
			}
		}
		locationsList.setModel(listModel);
	}

	private void filterTreeValueChanged(TreeSelectionEvent evt) {
		// A null node means the selection was cleared, and the lists are left as they are. A node
		// without a FilterInfo, such as a group, empties the templates and everything below them.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.filterTree.getLastSelectedPathComponent();

		if (node == null) {
			return;
		}
		if (!(node.getUserObject() instanceof FilterInfo)) {
			updateTemplateList(null);
			return;
		}
		FilterInfo parentInfo = (FilterInfo) node.getUserObject();
		updateTemplateList(parentInfo);
		showFilter(parentInfo);
	}

	private void showFilter(FilterInfo parentInfo) {
		showDefaultCard();
	}

	private void updateTemplateList(FilterInfo parentInfo) {
		// Continues the cascade through updateScenarioList, which also resets the scenarios and
		// their children.
		DefaultListModel listModel = new DefaultListModel();
		if (parentInfo != null) {
			List<TemplateInfo> templateList = scenarioEditorModel.createTemplateList(parentInfo);
			for (TemplateInfo info : templateList) {
				listModel.addElement(info);
			}
		}
		this.templateList.setModel(listModel);
		updateScenarioList();
	}

	public void setModel(ScenarioEditorModel scenarioEditorModel) {
		// Must be called before the window is used, because every update method reads
		// scenarioEditorModel.
		this.scenarioEditorModel = scenarioEditorModel;
		initializeModel();
	}

	private void initializeModel() {
		// The filter tree is built first, which empties the template, scenario and location lists;
		// the icon setup only affects how locations are drawn.
		updateFilterTree();
		updateIcons();
	}

	/**
	 * Only visible locations get icons. Each location must have a non-null icon. The list icon
	 * width is the widest visible icon plus 2. With widths 16 then 24, both list icons are 26
	 * wide.
	 */
	private void updateIcons() {
		// The first pass must finish over all visible locations before any list icon is made,
		// because the common width depends on every icon.
		int maxWidth = 0;
		int maxHeight = 0;

		final int n = scenarioEditorModel.getExplorerLocations().getCount();
		for (int i = 0; i < n; i++) {
			final ExplorerLocation item = scenarioEditorModel.getExplorerLocations().get(i);
			if (item.isVisible()) {
				Icon icon = item.getLocation().getIcon();
				if (icon.getIconWidth() > maxWidth) {
					maxWidth = icon.getIconWidth();
				}
				if (icon.getIconHeight() > maxHeight) {
					maxHeight = icon.getIconHeight();
				}
				item.setMapIcon(icon);
			}
		}
		for (int i = 0; i < n; i++) {
			final ExplorerLocation item = scenarioEditorModel.getExplorerLocations().get(i);
			if (item.isVisible() && item.getMapIcon() != null) {
				// Each list icon is drawn over the locations list background and padded to the
				// common width while keeping its own height, so the labels line up in one column.
				final IconBackground listIcon = new IconBackground(
						locationsList.getBackground(), item.getMapIcon(),
						maxWidth + 2, item.getMapIcon().getIconHeight());
				item.setIcon(listIcon);
			}
		}
	}

	private void filterNonPermittedScenarios(MutableTreeNode rootNode) {
		// Walking from the last child to the first means removing child i-1 does not shift the
		// children still to be visited. A leaf filter is removed when any workflow in its scenario
		// templates has a descriptor whose view permission is not granted.
		int cc = rootNode.getChildCount();
		for (int i = cc; i > 0; i--) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) rootNode.getChildAt(i - 1);
			if (child.isLeaf()) {
				if (child.getUserObject() instanceof FilterInfo) {
					FilterInfo info = (FilterInfo) child.getUserObject();
					ScenarioTemplateComplexType template = info.getEditorFilter().getScenarioTemplates();
					if (template != null) {
                    WorkflowDependentScenarioTemplateComplexType[] wfScenarios = template.getWorkflowSpecificScenarioTemplate();
                    // Stops at the first denied workflow because the node is already detached.
                    // Workflow ids with no descriptor in the default region configuration never
                    // cause removal.
                    for (int j = 0; j < wfScenarios.length; j++) {
                        String wfId = wfScenarios[j].getScenarioWorkflow().getWorkflowId();
                        WorkflowDescriptor wfDesc = seController.getEnvironment().getDataStore().getConfig().getDefaultRegionConfig().getWorkflowDescriptors().get(
                                wfId);

                        if (wfDesc != null) {
                            if (!Permissions.getInstance().hasPermission(wfDesc.getViewPermission())) {
                                child.removeFromParent();
                                break;
                            }
                        }
                    }
					}
				}
			} else {
				// Prunes the subtree first and then drops the group if it is left empty. For
				// example, a group whose only two filters are both denied disappears as well.
				filterNonPermittedScenarios(child);
				if (child.getChildCount() == 0) {
					child.removeFromParent();
				}
			}
		}
	}

	private void updateFilterTree() {
		// Denied filters are pruned before the root is wrapped in a model, so the tree never shows
		// them.
		MutableTreeNode rootNode = MenuTreeUtils.createFilterRootNode(scenarioEditorModel.getWhatIfScenarioEditorComplexType());
		this.filterNonPermittedScenarios(rootNode);
		filterTree.setModel(new DefaultTreeModel(rootNode));
		// getRowCount grows as rows are expanded, so the loop also reaches rows revealed by
		// earlier expansions and ends with the whole tree open.
		for (int i = 0; i < filterTree.getRowCount(); i++) {
			filterTree.expandRow(i);
		}

		// Starts with an empty template list, because no filter is selected in the new tree yet.
		updateTemplateList(null);
	}

	public void enableRunButton(boolean doEnable) {
		// Besides runAllowed, every workflow in the selected filter's templates that has a
		// descriptor must grant run permission. For example, with two workflows where the second
		// lacks run permission, the button stays disabled even when runAllowed is true.
		boolean enable = doEnable && this.runAllowed;
		if (doEnable) {
			// The decision uses the filter tree's current selection, not the scenario itself; with
			// no FilterInfo selected only runAllowed counts.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.filterTree.getLastSelectedPathComponent();
			if (node != null && node.getUserObject() instanceof FilterInfo) {
				FilterInfo info = (FilterInfo) node.getUserObject();
				ScenarioTemplateComplexType template = info.getEditorFilter().getScenarioTemplates();
				if (template != null) {
					WorkflowDependentScenarioTemplateComplexType[] wfScenarios = template
							.getWorkflowSpecificScenarioTemplate();
					for (int i = 0; i < wfScenarios.length; i++) {
						String wfId = wfScenarios[i].getScenarioWorkflow().getWorkflowId();
						WorkflowDescriptor wfDesc = seController.getEnvironment().getDataStore().getConfig()
								.getDefaultRegionConfig().getWorkflowDescriptors().get(wfId);
						if (wfDesc != null) {
							if (!Permissions.getInstance().hasPermission(wfDesc.getRunPermission())) {
								enable = false;
								break;
							}
						}
					}

				}

			}
		}
        this.runButton.setEnabled(enable);
	}

	public void enableSaveButton(boolean b) {
		// Unlike the run button, no permission flag is applied here.
		saveButton.setEnabled(b);
	}

	public ScenarioInfo setSelectedScenarioInfo(ScenarioInfo scenarioInfo) {
		// Menu states are recomputed from the current selection before it changes; a resulting
		// selection change then recomputes them for the new scenario. scenarioInfo must not be
		// null.
		updateScenarioMenuItems(getSelectedScenarioInfo());
		return setSelectedScenario(scenarioInfo.getTemplateInfo(), scenarioInfo.getWhatIfScenarioDataSet());
	}

	public ScenarioInfo setSelectedScenario(TemplateInfo templateInfo, WhatIfScenarioDataSet dataset) {
		// Selecting a different template fires templateListValueChanged, which rebuilds the
		// scenarios. The explicit call below also rebuilds the list when that template was already
		// selected.
		templateList.setSelectedValue(templateInfo, true);
		updateScenarioList();
		return setSelectScenario(dataset);
	}

	private ScenarioInfo setSelectScenario(WhatIfScenarioDataSet dataset) {
		// The list has just been rebuilt, so matching compares data sets with equals instead of
		// using the caller's ScenarioInfo. If none matches, null is returned and no scenario is
		// selected.
		ListModel model = scenarioList.getModel();
		for (int i = 0; i < model.getSize(); i++) {
			if (((ScenarioInfo) model.getElementAt(i)).getWhatIfScenarioDataSet().equals(dataset)) {
				scenarioList.setSelectedValue(model.getElementAt(i), true);
				return (ScenarioInfo) model.getElementAt(i);
			}
		}
		return null;
	}

	@Override
	public void dispose() {
		// The two panels are disposed before the frame itself.
		configFileSelectionPanel.dispose();
		transformationDialog.dispose();
		super.dispose();
	}

	public ScenarioInfo getSelectedScenarioInfo() {
		// Returns null when no scenario is selected; the cast holds because the scenario list only
		// ever holds ScenarioInfo values.
		return (ScenarioInfo) scenarioList.getSelectedValue();
	}

	public void handleWhatIfScenarioDataSetsStatusChange() {
		// The repaint lets the cell renderer show the new status. The model is not rebuilt, so the
		// selection is kept and only the action states are recomputed.
		scenarioList.repaint();
		ScenarioInfo scenarioInfo = getSelectedScenarioInfo();
		updateScenarioMenuItems(scenarioInfo);
	}

	public int getVisibleScenarios() {
		// Counts the rows shown in the filter tree in its current expanded state, not scenarios;
		// right after updateFilterTree that is every node under the hidden root.
		return filterTree.getRowCount();
	}
}
