package nl.ixvodex.fews.gui.plugin.taskRunDialog;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.fews.castor.PixelPosition;
import nl.ixvodex.fews.castor.TaskRunDialogFlowchartComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogTaskComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.selection.SegmentRunner;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.TaskRunPropertiesDialog;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks.TaskGuiFactory;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.scheduler.Task;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.lib.flowchart.FlowchartPanel;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.HtmlUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Utf8EncodedPropertiesResourceLoader;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.FixedTreeCellRenderer;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.SmallMutableTreeNode;
import nl.ixvodex.util.swing.WindowClosingAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskRunDialog extends JDisposableFrame implements TreeSelectionListener {

	static final private Logger log = LogManager.getLogger();

	private JPanel contentPane;
	private JButton buttonCancel;
	private JButton buttonAction1;
	private JButton buttonAction2;
	private JButton buttonRun;
	private JButton buttonSchedule;
	private JButton buttonProperties;
	private JButton buttonHelp;
	private JPanel panelTaskPage;
	private JTree treeTasks;
	private JLabel forecastT0Label;
	private JLabel whatIfLabel;
	private JLabel stateLabel;
	private JPanel taskPropertiesInfoPanel;
	private JLabel stateTypeLabel;
	private JLabel stateToLabel;
	private JLabel timeToLabel;
	private JPanel taskPropertiesInfo;
	private DefaultMutableTreeNode rootTreeNode;
	private static FewsEnvironment fews;
	private TaskRunPropertiesDialog propertiesDialog;
	private nl.ixvodex.fews.castor.TaskRunDialog model;
	private List<TaskGui> tasks;
	private Hashtable<TaskGui, TaskRunDialogTaskGroupComplexType> taskGroups;
	private Hashtable<TaskRunDialogTaskGroupComplexType, FlowchartPanel<String>> flowchartPanels;
	private TaskGui currentTaskGui;
	private Task currentTask;

	private FlowchartPanel<String> currentFlowchartPanel;

	private Timer timer = new Timer(1000, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if( !isShowing() ) return;
			updateFlowchartColorsAndLabels();
		}
	});

	private boolean alive;
	private Boolean closeOnRun = null;
	private TaskProperties taskProperties;


	public TaskRunDialog(Window owner) {
		$$$setupUI$$$();

		buttonSchedule.setVisible(false);

		setContentPane(contentPane);
		getRootPane().setDefaultButton(buttonRun);

		setTitle("Run task");
		if (App.getMainWindow() != null)
			setIconImages(App.getMainWindow().getIconImages());

		buttonCancel.addActionListener(event -> onButtonCancel());
		ActionListener helpButtonAction = FewsGuiUtil.createHelpTopicListener(App.getMainWindow(), 24, "Archiving Display");
		buttonHelp.addActionListener(helpButtonAction);
		getRootPane().registerKeyboardAction(helpButtonAction, KeyStrokes.F1.getKeyStroke(), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		buttonRun.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				try {
					onButtonRun();
				} catch (Exception e) {
					JOptionPane.showMessageDialog(TaskRunDialog.this, "Cannot run task, exception: " + e.getCause() + "\nPlease check error log for details.", "Error", JOptionPane.ERROR_MESSAGE);
					log.error(e);
				}
			}
		});
		buttonAction1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				try {
					onButtonAction1();
				} catch (Exception e) {
					JOptionPane.showMessageDialog(TaskRunDialog.this, "Cannot perform the action, exception: " + e.getCause() + "\nPlease check error log for details.", "Error", JOptionPane.ERROR_MESSAGE);
					log.error(e);
				}
			}
		});
		buttonAction2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				try {
					onButtonAction2();
				} catch (Exception e) {
					JOptionPane.showMessageDialog(TaskRunDialog.this, "Cannot perform the action, exception: " + e.getCause() + "\nPlease check error log for details.", "Error", JOptionPane.ERROR_MESSAGE);
					log.error(e);
				}
			}
		});

		buttonSchedule.addActionListener(this::onButtonSchedule);
		buttonProperties.addActionListener(this::onButtonProperties);

		// call onCancel() when cross is clicked
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowClosingAdapter(event -> onButtonCancel()));

		// call onCancel() on ESCAPE
		contentPane.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onButtonCancel();
			}
		}, KeyStrokes.ESCAPE.getKeyStroke(), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);


		tasks = new ArrayList<>();
		taskGroups = new Hashtable<>();
		flowchartPanels = new Hashtable<>();
		clearTaskPropertiesInfoPanel();

		alive = true;
		timer.start();
	}

	public void setCloseOnRun(boolean b) {
		closeOnRun = b;
	}

	public TaskRunDialog() {
		this(null);
	}

	public static void main(String[] args) {
		TaskRunDialog dialog = new TaskRunDialog();
		dialog.pack();
		dialog.setVisible(true);
		while( dialog.isAlive() ) {
			ThreadUtils.sleep(100);
		}
		System.exit(0);
	}

	private void createUIComponents() {
		rootTreeNode = new SmallMutableTreeNode();
		treeTasks = new JTree(rootTreeNode);
		treeTasks.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		treeTasks.addTreeSelectionListener(this);
	}

	public void setModel(nl.ixvodex.fews.castor.TaskRunDialog model) throws Exception {
		this.model = model;
		fews = TaskRunDialogFewsExplorerPlugin.getEnvironment();
		rootTreeNode.removeAllChildren();
		taskGroups.clear();
		tasks.clear();

		propertiesDialog = new TaskRunPropertiesDialog(fews);

		for( int i = 0; i < model.getTaskRunDialogItemCount(); i++ ) {
			TaskRunDialogTaskGroupComplexType taskGroupType = model.getTaskRunDialogItem(i).getTaskGroup();
			DefaultMutableTreeNode taskGroup = new SmallMutableTreeNode(taskGroupType.getName());
			for( int j = 0; j < taskGroupType.getTaskRunDialogTaskGroupComplexTypeChoiceCount(); j++ ) {
				TaskGui taskGui = TaskGuiFactory.createTaskGui(taskGroupType.getTaskRunDialogTaskGroupComplexTypeChoice(j)
						.getTaskRunDialogTaskGroupComplexTypeChoiceItem(), ConfigFile.NONE);

				if( !userHasPermission(taskGui) ) {
					// hide this task from treeview
					continue;
				}

				taskGroups.put(taskGui, taskGroupType);
				tasks.add(taskGui);

				if( taskGui.getPage() != null ) {
					taskGui.getPage().addUpdateEventListener(this);
					createTaskPropertiesForGui(taskGui);
				}

				MutableTreeNode task = taskGui.getTreeNode();
				task.setUserObject(taskGui);
				buttonProperties.setIcon(IconUtils.getIcon(TaskRunDialog.class, "icons", "task_options.png"));

				taskGroup.add(task);
			}

			if( taskGroup.getChildCount() != 0 ) {
				rootTreeNode.add(taskGroup);
				rootTreeNode.setUserObject(taskGroupType.getName());
			}
		}

		double maxflowchartSizeWidth = 0;
		double maxflowchartSizeHeight = 0;

		for( Map.Entry<TaskGui, TaskRunDialogTaskGroupComplexType> entry : taskGroups.entrySet() ) {
			Dimension flowChartSize = entry.getKey().getPage() != null ? entry.getKey().getPage().getControl().getPreferredSize() : new Dimension();

			FlowchartPanel flowchartPanel = getFlowchartPanel(entry.getValue());
			if( flowchartPanel != null ) {
				flowChartSize = flowchartPanel.getPreferredSize();
			}
			flowChartSize.setSize(flowChartSize.getWidth() + 100, flowChartSize.getHeight());

			maxflowchartSizeWidth = Math.max(maxflowchartSizeWidth, flowChartSize.getWidth());
			maxflowchartSizeHeight = Math.max(maxflowchartSizeHeight, flowChartSize.getHeight());
		}

		//adapt JDisposeFrame size to adjust all TaskPages inside panelTaskPage
		pack();
		int taskTreeWidth = (int) treeTasks.getSize().getWidth();

		Dimension size = new Dimension((int) maxflowchartSizeWidth + taskTreeWidth, (int) (maxflowchartSizeHeight + 120));
		setMaximumSize(size);
		setPreferredSize(size);

		// expand all nodes
		for( int i = 0; i < treeTasks.getRowCount(); i++ ) {
			treeTasks.expandRow(i);
		}
		treeTasks.expandRow(1);
		treeTasks.setRootVisible(true);
		pack();
		treeTasks.setRootVisible(false);
		// select the first line in tree (first task group node) and
		// display the task page or flowchart
		treeTasks.setSelectionRow(1);
		treeTasks.setCellRenderer(new TaskTreeCellRenderer());

		taskPropertiesInfo.setVisible(model.getShowProperties());
		buttonProperties.setVisible(model.getShowProperties());

		if( model.getTitle() != null && model.getTitle().length() > 0 )
			setTitle(model.getTitle());
	}

	private boolean userHasPermission(TaskGui taskGui) {
		String workflowId = taskGui.getModel().getWorkflowId();
		if( workflowId == null ) return true;
		WorkflowDescriptor workflowDescriptor = fews.getRegionConfig().getWorkflowDescriptors().get(workflowId);
		if( workflowDescriptor == null ) return false;
		// Has permission to view this task?
		String viewPermission = workflowDescriptor.getViewPermission();
		// Has permission to run this task?
		String runPermission = workflowDescriptor.getRunPermission();
		Permissions permissions = Permissions.getInstance();

		return permissions.hasPermission(viewPermission) && permissions.hasPermission(runPermission);
	}

	private void createTaskPropertiesForGui(TaskGui taskGui) {
		String workflowId = taskGui.getModel().getWorkflowId();
		if( workflowId != null ) {
			WorkflowDescriptor workflowDescriptor = fews.getRegionConfig().getWorkflowDescriptors().get(workflowId);
			if( workflowDescriptor == null ) {
				throw new IllegalArgumentException("Cannot find workflow descriptor " + workflowId);
			}
			TaskProperties thisTaskProperties = propertiesDialog.createTaskProperties(workflowDescriptor);
			if( thisTaskProperties != null ) {
				taskGui.setTaskProperties(thisTaskProperties);
			}

		}
	}

	public nl.ixvodex.fews.castor.TaskRunDialog getModel() {
		return model;
	}

	private void onButtonProperties(ActionEvent evt) {
		if( currentTaskGui == null ) {
			return;
		}

		//try to build the propertiesDialog Model based on the workflowDescriptor
		String workflowId = currentTaskGui.getModel().getWorkflowId();

		WorkflowDescriptor workflowDescriptor = fews.getRegionConfig().getWorkflowDescriptors().get(workflowId);
		if( workflowDescriptor == null ) {
			throw new IllegalArgumentException("Cannot find workflow descriptor " + workflowId);
		}

		propertiesDialog.setWorkflowDescriptor(workflowDescriptor, false);

		// show propertiesDialog
		JDialog tempPropertiesDialog = new JDialog((Window) App.getMainWindow());
		tempPropertiesDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		tempPropertiesDialog.setModal(true);
		tempPropertiesDialog.setTitle(nl.ixvodex.fews.gui.plugin.selection.Messages.get("title"));

		tempPropertiesDialog.setSize(new Dimension(500, 750));

		tempPropertiesDialog.getContentPane().setLayout(new BorderLayout());
		tempPropertiesDialog.getContentPane().add(propertiesDialog, BorderLayout.CENTER);
		final JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
		final boolean[] cancelled = {false};
		buttonPanel.addOkButton(e -> tempPropertiesDialog.dispose());
		buttonPanel.addCancelButton(e -> {
			cancelled[0] = true;
			tempPropertiesDialog.dispose();
		});
		tempPropertiesDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		WindowUtils.centerToOwner(tempPropertiesDialog);
		tempPropertiesDialog.setVisible(true);
		if( !cancelled[0] ) {
			taskProperties = propertiesDialog.getTaskProperties();
			currentTaskGui.setTaskProperties(taskProperties);
		}
		displayTaskPropertiesInfoPanel();
	}

	private void onButtonSchedule(ActionEvent evt) {
	}

	private List<String> tasksToRun = new ArrayList<String>();

	final Runnable runTasks = new Runnable() {
		public void run() {
			try {
				for( String taskName : tasksToRun ) {
					SwingUtilities.invokeAndWait(() -> selectTask(taskName));

					// check if task run dialog is set to display task properties dialog
					if( model.getShowProperties() ) {
						String workflowId = currentTaskGui.getModel().getWorkflowId();
						WorkflowDescriptor workflowDescriptor = fews.getRegionConfig().getWorkflowDescriptors().get(workflowId);
						if( workflowDescriptor == null ) {
							throw new IllegalArgumentException("Cannot find workflow descriptor " + workflowId);
						}
						TaskProperties thisTaskProperties = propertiesDialog.createTaskProperties(workflowDescriptor);
						if( thisTaskProperties != null ) {
							currentTaskGui.setTaskProperties(thisTaskProperties);
						}
					}

					currentTask.run();
					while(currentTaskGui.isRunning()){
						ThreadUtils.sleep(100);
					}
				}
			} catch( Exception e ) {
				log.error(e);
				SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(TaskRunDialog.this, "Cannot run task, exception: " + e.getMessage() + "\nPlease check error log for details.", "Error", JOptionPane.ERROR_MESSAGE));
			}
		}
	};

	private ActionListener showResultsListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String explorerLocationId = currentTaskGui.getModel().getExplorerLocationId();
			if( explorerLocationId != null ) {
				fews.showExplorerLocationDisplay(explorerLocationId);
			}
		}
	};


	private ActionListener runActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			SegmentRunner runner = new SegmentRunner(FewsInstance.getEnvironment());
			runner.rerun();
			runner.dispose();
		}
	};


	private void onButtonRun() throws Exception {
		if( !FewsUtils.waitForInitializationWithProgressBar(FewsInstance.getEnvironment(), this, true, false) ) {
			return;
		}

		tasksToRun.clear();
		tasksToRun.add(currentTaskGui.getModel().getName());

		ThreadUtils.newThread(runTasks, "_TaskRunDialog.RunTasks").start();
		if( currentFlowchartPanel == null && closeOnRun() ) {
			dispose();
		} else {
			createTaskPropertiesForGui(currentTaskGui);
		}
	}

	private boolean closeOnRun() {
		if( closeOnRun != null )
			return closeOnRun;
		return currentTaskGui.closeOnRun();
	}

	private void onButtonAction1() throws Exception {
		if( currentTaskGui != null ) {
			currentTaskGui.onActionButton1();
		}
	}

	private void onButtonAction2() throws Exception {
		if( currentTaskGui != null ) {
			currentTaskGui.onActionButton2();
		}
	}

	private void onButtonCancel() {
		dispose();
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		panelTaskPage.removeAll();
		JPanel panel = getPanel();
		if( panel == null ) {
			panelTaskPage.updateUI();
			updateButtonsVisibility();
			return;
		}
		if( panelTaskPage.getComponentCount() < 1 || panel != panelTaskPage.getComponent(0) ) {
			panelTaskPage.removeAll();
			panelTaskPage.add(panel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
					GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK
					| GridConstraints.SIZEPOLICY_CAN_GROW,
					null, null, null, 0, false));
		}

		panelTaskPage.updateUI();

		onModelUpdateEvent(new ModelUpdateEvent(this));

		if( currentTaskGui != null && currentFlowchartPanel != null ) {
			currentFlowchartPanel.setSelectionTask(currentTaskGui.getModel().getName());
			currentFlowchartPanel.rerunMenuItem.removeActionListener(runActionListener);
			currentFlowchartPanel.rerunMenuItem.addActionListener(runActionListener);
			//if taskGroup has no intern workflow (WorkflowId), menuItem 'run whole scheme' is not visible
			if( taskGroups.get(currentTaskGui).getWorkflowId() != null ) {
				currentFlowchartPanel.setRunAllMenuItemVisible(true);
			} else {
				currentFlowchartPanel.setRunAllMenuItemVisible(false);
			}
			currentFlowchartPanel.setShowResultsMenuItemEnabled(currentTaskGui.getModel().getExplorerLocationId() != null);
			currentFlowchartPanel.showResultsMenuItem.removeActionListener(showResultsListener);
			currentFlowchartPanel.showResultsMenuItem.addActionListener(showResultsListener);
		}
	}

	private JPanel getPanel() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeTasks.getLastSelectedPathComponent();
		if( node == null ) return null;
		if( node.getUserObject() == null ) {
			return null;
		}
		if( node.getUserObject() instanceof TaskGui ) {
			currentTaskGui = (TaskGui) node.getUserObject();
			currentTask = (Task) node.getUserObject();
		} else {
			if( node.getChildCount() == 0 ) return null;
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(0);
			currentTaskGui = (TaskGui) childNode.getUserObject();
			currentTask = (Task) childNode.getUserObject();
		}

		currentFlowchartPanel = getFlowchartPanel(getCurrentTaskGroup());
		updateFlowchartColorsAndLabels();
		if( node.getUserObject() instanceof TaskGui ) {
			if( currentFlowchartPanel != null )
				return currentFlowchartPanel;
			else {
				if( currentTaskGui == null ) {
					return null;
				}
				return currentTaskGui.getPage().getControl();
			}
		} else {
			return currentFlowchartPanel;
		}

	}

	private FlowchartPanel<String> getFlowchartPanel(TaskRunDialogTaskGroupComplexType taskRunDialogTaskGroupComplexType) {
		final TaskRunDialogFlowchartComplexType flowchartComplexType = taskRunDialogTaskGroupComplexType.getFlowchart();
		if( flowchartComplexType == null ) {
			return null;
		}

		if( flowchartPanels.containsKey(taskRunDialogTaskGroupComplexType) ) {
			return flowchartPanels.get(taskRunDialogTaskGroupComplexType);
		}

		// create flowchartPanel according to flowchartComplexType
		final FlowchartPanel<String> flowchartPanel = new FlowchartPanel<String>(flowchartComplexType.getTaskSize().getWidth(), flowchartComplexType.getTaskSize().getHeight(), flowchartComplexType.getScale());
		List<TaskGui> taskGuis = getTaskGuis(taskRunDialogTaskGroupComplexType);
		for( final TaskGui taskGui : taskGuis ) {

			final TaskRunDialogTaskComplexType taskComplexType = taskGui.getModel();

			final PixelPosition center = taskComplexType.getCenter();
			flowchartPanel.addTask(center.getX(), center.getY(), taskComplexType.getName());
		}
		for( final TaskGui taskGui : taskGuis ) {
			final TaskRunDialogTaskComplexType taskComplexType = taskGui.getModel();
			final int dependencyCount = taskComplexType.getDependencyCount();
			for( int i = 0; i < dependencyCount; i++ ) {
				TaskRunDialogTaskDependencyComplexType taskDependency = taskComplexType.getDependency(i);
				int[] x = new int[taskDependency.getVertexCount()];
				int[] y = new int[taskDependency.getVertexCount()];
				final int vertexCount = taskDependency.getVertexCount();
				for( int kk = 0; kk < vertexCount; kk++ ) {
					PixelPosition position = taskDependency.getVertex(kk);
					x[kk] = position.getX();
					y[kk] = position.getY();
				}
				String taskDepName = taskDependency.getTaskName();
				flowchartPanel.addDependencyLine(taskComplexType.getName(), taskDepName, x, y);
			}
		}
		flowchartPanel.init();
		flowchartPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				final String t = flowchartPanel.getTask(e.getPoint());
				selectTask(t);
			}
		});
		flowchartPanels.put(taskRunDialogTaskGroupComplexType, flowchartPanel);

		return flowchartPanel;
	}

	private void selectTask(String t) {
		final Object tp = treeTasks.getLastSelectedPathComponent();
		if( !(tp instanceof DefaultMutableTreeNode) ) {
			return;
		}
		DefaultMutableTreeNode tn = (DefaultMutableTreeNode) tp;
		if( tn.getUserObject() instanceof TaskGui ) {
			tn = (DefaultMutableTreeNode) tn.getParent();
		}
		if( !(tn.getUserObject() instanceof String) ) {
			return;
		}
		final int n = tn.getChildCount();
		for( int i = 0; i < n; i++ ) {
			final DefaultMutableTreeNode c = (DefaultMutableTreeNode) tn.getChildAt(i);
			if( ((TaskGui) c.getUserObject()).getModel().getName().equals(t) ) {
				treeTasks.setSelectionPath(new TreePath(c.getPath()));
				break;
			}
		}
		updateButtonsVisibility();
	}

	private void updateButtonsVisibility() {
		String taskName = currentTaskGui.getModel().getName();
		if( currentFlowchartPanel != null ) {
			boolean ready = currentFlowchartPanel.isTaskReadyForRun(taskName);
			if( currentFlowchartPanel.isTaskRunning(taskName) ) {
				ready = false;
			}
			buttonRun.setEnabled(ready && !(currentTaskGui.getModel().hasDisableRun() && currentTaskGui.getModel().getDisableRun()));
			currentFlowchartPanel.rerunMenuItem.setEnabled(ready);
		} else {
			DefaultMutableTreeNode overviewNode = (DefaultMutableTreeNode) treeTasks.getLastSelectedPathComponent();
			if( overviewNode == null || overviewNode.getUserObject() == null || overviewNode.getUserObject() instanceof String ) {
				buttonRun.setEnabled(false);
			} else {
				buttonRun.setEnabled(true);
			}
		}
	}

	private void updateFlowchartColorsAndLabels() {
		if( currentFlowchartPanel == null )
			return;
		long systemTime = fews.getSystemTime();
		currentFlowchartPanel.setSystemTime(systemTime);
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeTasks.getLastSelectedPathComponent();
		if( node == null ) return;
		if( node.getUserObject() instanceof TaskGui ) {
			node = (DefaultMutableTreeNode) (node.getParent());
		}
		for( int i = 0, n = node.getChildCount(); i < n; i++ ) {
			final DefaultMutableTreeNode c = (DefaultMutableTreeNode) node.getChildAt(i);
			if( c.getUserObject() instanceof TaskGui ) {
				final TaskGui taskGui = (TaskGui) c.getUserObject();
				final String taskName = taskGui.getModel().getName();
				long t = taskGui.getDispatchTime();
				long t0 = taskGui.getTime0();
				currentFlowchartPanel.setTaskDispatchTime(taskName, t);
				currentFlowchartPanel.setTaskTime0(taskName, t0);

				DateFormat df = fews.getDateFormat();
				String currentRunTimeString = "Current Run:\n";
				String time0String = (t0 == Long.MIN_VALUE ? "" : df.format(t0));
				String taskLabel = taskName + "\n" + currentRunTimeString + time0String;
				currentFlowchartPanel.setTaskLabel(taskName, HtmlUtils.getMultiLineHtmlText(taskLabel));
				boolean isRunning = taskGui.isRunning();
				currentFlowchartPanel.setTaskRunning(taskName, isRunning);
			}
		}
		currentFlowchartPanel.refreshColors();
		updateButtonsVisibility();
	}

	List<TaskGui> getTaskGuis(TaskRunDialogTaskGroupComplexType taskRunDialogTaskGroupComplexType) {
		List<TaskGui> tgl = new ArrayList<>();
		for( Map.Entry<TaskGui, TaskRunDialogTaskGroupComplexType> entry : taskGroups.entrySet() ) {
			if( taskRunDialogTaskGroupComplexType.equals(entry.getValue()) ) {
				tgl.add(entry.getKey());
			}
		}
		return tgl;
	}


	private TaskRunDialogTaskGroupComplexType getTaskGroup(String name) {
		int count = model.getTaskRunDialogItemCount();
		for( int i = 0; i < count; i++ ) {
			TaskRunDialogTaskGroupComplexType taskGroupType = model.getTaskRunDialogItem(i).getTaskGroup();
			if( taskGroupType.getName().equals(name) ) return taskGroupType;
		}
		return null;
	}

	public TaskRunDialogTaskGroupComplexType getCurrentTaskGroup() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeTasks.getLastSelectedPathComponent();
		if( node.getUserObject() instanceof TaskGui ) {
			node = (DefaultMutableTreeNode) node.getParent();
		}
		return getTaskGroup((String) (node.getUserObject()));
	}

	public void onModelUpdateEvent(ModelUpdateEvent mue) {
		setTitle((model.getTitle() == null ? "" : model.getTitle() + ": ") +
				getResourceBundleText(currentTaskGui.getTaskTitleProperty()));
		buttonAction1.setVisible(currentTaskGui.isAction1Used());
		buttonAction1.setEnabled(currentTaskGui.isAction1Enabled());
		String propertyName = currentTaskGui.getTextPropertyAction1();
		if( propertyName != null ) {
			$$$loadButtonText$$$(buttonAction1, getResourceBundleText(propertyName));
		}
		if( currentTaskGui.getTooltipPropertyAction1() != null ) {
			buttonAction1.setToolTipText(getResourceBundleText(currentTaskGui.getTooltipPropertyAction1()).replaceAll("&", ""));
		}
		buttonAction2.setVisible(currentTaskGui.isAction2Used());
		buttonAction2.setEnabled(currentTaskGui.isAction2Enabled());

		propertyName = currentTaskGui.getTextPropertyAction2();
		if( propertyName != null ) {
			$$$loadButtonText$$$(buttonAction2, getResourceBundleText(propertyName));
		}
		if( getResourceBundleText(currentTaskGui.getTooltipPropertyAction2()) != null ) {
			buttonAction2.setToolTipText(getResourceBundleText(currentTaskGui.getTooltipPropertyAction2()).replaceAll("&", ""));
		}
		boolean disableRun = false;
		if( currentTaskGui.getModel().hasDisableRun() ) {
			disableRun = currentTaskGui.getModel().getDisableRun();
		}
		buttonRun.setVisible(currentTaskGui.isActionRunUsed());
		buttonRun.setEnabled(currentTaskGui.isActionRunUsed() && !disableRun);

		propertyName = currentTaskGui.getTextPropertyRun();
		if( propertyName != null ) {
			$$$loadButtonText$$$(buttonRun, getResourceBundleText(propertyName));
		}
		if( currentTaskGui.getTooltipPropertyRun() != null ) {
			buttonRun.setToolTipText(getResourceBundleText(currentTaskGui.getTooltipPropertyRun()).replaceAll("&", ""));
		}

		buttonRun.setIcon(currentTaskGui.getIconRun());
		displayTaskPropertiesInfoPanel();
	}

	private String getResourceBundleText(String propertyName) {
		return (TextUtils.trimToNull(propertyName) == null ? "" : Messages.get(propertyName));
	}

	public boolean isAlive() {
		return alive;
	}

	/**
	 * Method generated by IntelliJ IDEA GUI Designer
	 * >>> IMPORTANT!! <<<
	 * DO NOT edit this method OR call it in your code!
	 *
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$() {
		createUIComponents();
		contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout(0, 0));
		contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null));
		final JPanel panel1 = new JPanel();
		panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
		contentPane.add(panel1, BorderLayout.CENTER);
		final JSplitPane splitPane1 = new JSplitPane();
		splitPane1.setContinuousLayout(false);
		splitPane1.setDividerLocation(207);
		splitPane1.setDoubleBuffered(true);
		panel1.add(splitPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 200), null, 0, false));
		taskPropertiesInfoPanel = new JPanel();
		taskPropertiesInfoPanel.setLayout(new BorderLayout(0, 0));
		splitPane1.setLeftComponent(taskPropertiesInfoPanel);
		final JScrollPane scrollPane1 = new JScrollPane();
		taskPropertiesInfoPanel.add(scrollPane1, BorderLayout.CENTER);
		scrollPane1.setViewportView(treeTasks);
		taskPropertiesInfo = new JPanel();
		taskPropertiesInfo.setLayout(new GridLayoutManager(4, 2, new Insets(10, 10, 10, 30), -1, -1));
		taskPropertiesInfoPanel.add(taskPropertiesInfo, BorderLayout.SOUTH);
		stateTypeLabel = new JLabel();
		stateTypeLabel.setText("State");
		taskPropertiesInfo.add(stateTypeLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		final JLabel label1 = new JLabel();
		label1.setText("What If scenario");
		taskPropertiesInfo.add(label1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		final JLabel label2 = new JLabel();
		label2.setText("Forecast T0");
		taskPropertiesInfo.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		forecastT0Label = new JLabel();
		forecastT0Label.setText("not specified");
		taskPropertiesInfo.add(forecastT0Label, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		whatIfLabel = new JLabel();
		whatIfLabel.setText("not specified");
		taskPropertiesInfo.add(whatIfLabel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		stateLabel = new JLabel();
		stateLabel.setText("not specified");
		taskPropertiesInfo.add(stateLabel, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		stateToLabel = new JLabel();
		stateToLabel.setHorizontalTextPosition(0);
		stateToLabel.setText("");
		taskPropertiesInfo.add(stateToLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		timeToLabel = new JLabel();
		timeToLabel.setText("");
		taskPropertiesInfo.add(timeToLabel, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		final JPanel panel2 = new JPanel();
		panel2.setLayout(new BorderLayout(0, 0));
		splitPane1.setRightComponent(panel2);
		final JScrollPane scrollPane2 = new JScrollPane();
		panel2.add(scrollPane2, BorderLayout.CENTER);
		panelTaskPage = new JPanel();
		panelTaskPage.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
		scrollPane2.setViewportView(panelTaskPage);
		final JPanel panel3 = new JPanel();
		panel3.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
		panelTaskPage.add(panel3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(-1, 600), null, null, 0, true));
		panel3.add(new Spacer(), new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
		panel3.add(new Spacer(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
		final JPanel panel4 = new JPanel();
		panel4.setLayout(new GridLayoutManager(1, 8, new Insets(0, 0, 0, 0), -1, -1));
		contentPane.add(panel4, BorderLayout.SOUTH);
		final Spacer spacer1 = new Spacer();
		panel4.add(spacer1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
		buttonProperties = new JButton();
		buttonProperties.setEnabled(true);
		buttonProperties.setIcon(new ImageIcon(getClass().getResource("/nl/ixvodex/fews/gui/plugin/taskRunDialog/icons/task_options.png")));
		final ResourceBundle resourceBundle1 = ResourceBundle.getBundle("nl/ixvodex/fews/gui/plugin/taskRunDialog/TaskRunDialog", Locale.getDefault(), Utf8EncodedPropertiesResourceLoader.INSTANCE);
		$$$loadButtonText$$$(buttonProperties, resourceBundle1.getString("taskRun.properties"));
		buttonProperties.setVisible(true);
		panel4.add(buttonProperties, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		buttonSchedule = new JButton();
		buttonSchedule.setEnabled(true);
		buttonSchedule.setIcon(new ImageIcon(getClass().getResource("/nl/ixvodex/fews/gui/plugin/taskRunDialog/icons/task_schedule.png")));
		$$$loadButtonText$$$(buttonSchedule, resourceBundle1.getString("takRun.schedule"));
		buttonSchedule.setVisible(true);
		panel4.add(buttonSchedule, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		buttonCancel = new JButton();
		buttonCancel.setHorizontalTextPosition(0);
		$$$loadButtonText$$$(buttonCancel, resourceBundle1.getString("taskRun.cancel"));
		panel4.add(buttonCancel, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 16), new Dimension(100, -1), null, 0, false));
		buttonRun = new JButton();
		buttonRun.setIcon(new ImageIcon(getClass().getResource("/nl/ixvodex/fews/gui/plugin/taskRunDialog/icons/task_start.png")));
		$$$loadButtonText$$$(buttonRun, resourceBundle1.getString("taskRun.run"));
		panel4.add(buttonRun, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, -1), null, 0, false));
		buttonAction2 = new JButton();
		$$$loadButtonText$$$(buttonAction2, resourceBundle1.getString("taskRun.action2"));
		panel4.add(buttonAction2, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, -1), null, 0, false));
		buttonAction1 = new JButton();
		$$$loadButtonText$$$(buttonAction1, resourceBundle1.getString("taskRun.action1"));
		panel4.add(buttonAction1, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, -1), null, 0, false));
		buttonHelp = new JButton();
		buttonHelp.setHorizontalTextPosition(0);
		$$$loadButtonText$$$(buttonHelp, resourceBundle1.getString("taskRun.help"));
		panel4.add(buttonHelp, new GridConstraints(0, 7, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 16), new Dimension(100, -1), null, 0, false));
	}

	/**
	 * @noinspection ALL
	 */
	private void $$$loadButtonText$$$(AbstractButton component, String text) {
		StringBuffer result = new StringBuffer();
		boolean haveMnemonic = false;
		char mnemonic = '\0';
		int mnemonicIndex = -1;
		for( int i = 0; i < text.length(); i++ ) {
			if( text.charAt(i) == '&' ) {
				i++;
				if( i == text.length() ) break;
				if( !haveMnemonic && text.charAt(i) != '&' ) {
					haveMnemonic = true;
					mnemonic = text.charAt(i);
					mnemonicIndex = result.length();
				}
			}
			result.append(text.charAt(i));
		}
		component.setText(result.toString());
		if( haveMnemonic ) {
			component.setMnemonic(mnemonic);
			component.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$() {
		return contentPane;
	}

	protected static ImageIcon createImageIcon(String path) {
		URL imgURL = TaskRunDialog.class.getResource(path);
		if( imgURL != null ) {
			return new ImageIcon(imgURL);
		} else {
			return null;
		}
	}

	public void dispose() {
		alive = false;
		if( timer != null )
			timer.stop();
		fews.getDataStore().getRuns().getModuleRunDescriptors().rollbackTemporaryLocalCurrents();
		super.dispose();
	}

	private void clearTaskPropertiesInfoPanel() {
		forecastT0Label.setText("not specified");
		whatIfLabel.setText("not specified");
		stateLabel.setText("not specified");
	}

	private void displayTaskPropertiesInfoPanel() {
		DateFormat df = fews.getDateFormat();
		long systemTime = fews.getSystemTime();
		forecastT0Label.setText(df.format(new Date(systemTime)));
		// propertiesDialog not yet initialized
		if( propertiesDialog == null ) {
			return;
		}
		// what if label
		whatIfLabel.setText(propertiesDialog.getSelectedScenarioInfo());
		// state lines
		String stateType = "State";
		String[] stateInfo = new String[]{"not selected"};
		if( propertiesDialog.getStateSelection() != null ) {
			stateType = propertiesDialog.getSelectedStateType();
			stateInfo = propertiesDialog.getSelectedStateInfo(systemTime);
		}
		if( stateInfo.length == 1 ) {
			stateTypeLabel.setText(stateType);
			stateLabel.setText(stateInfo[0]);
			timeToLabel.setText("");
			stateToLabel.setText("");
		} else if( stateInfo.length == 2 ) {
			stateTypeLabel.setText(stateType + "  from");
			stateLabel.setText(stateInfo[0]);
			timeToLabel.setText(stateInfo[1]);
			stateToLabel.setText("to");
		}
	}

	class TaskTreeCellRenderer extends FixedTreeCellRenderer {
		public TaskTreeCellRenderer() {
			super();
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			if( node.getUserObject().getClass().getInterfaces().length > 0 && node.getUserObject().getClass().getInterfaces()[0] == TaskGui.class ) {
				TaskGui taskGui = (TaskGui) (node.getUserObject());
				if( taskGui != null ) {
					if( taskGui.getModel().getIconName() != null ) {
						ImageIcon icon = createImageIcon(taskGui.getModel().getIconName());
						if( icon != null ) {
							setIcon(icon);
						}
					}
				}
			}
			return this;
		}
	}
}
