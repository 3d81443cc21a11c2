package nl.ixvodex.fews.configmanagement.analysis;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.configmanagement.ConfigDataAccess;
import nl.ixvodex.fews.configmanagement.ConfigThreadTask;
import nl.ixvodex.fews.configmanagement.ConfigurationManagementGui;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;

/**
 * This <code>AnalysisPanel</code> class displays the trees and tables of the
 * Configuration Management analysis panel.
 */
public class AnalysisPanel extends JPanel {
	private JButton mExpandAllUnderButton = new JButton();

//	 Create a Jtoolbar
	private JToolBar mAnalysisToolBar = new JToolBar();

//	  The table for the timeseries attributes
	private JTable mAnalysisTable;
	private JScrollPane mAnalysisTableScrollPane = null;
	private TimeSeriesAttributeTableModel mAnalysisTableModel;

//	 Create a workflow tree for analysis
	private AnalysisTreePanel mWorkflowTreePanel;
//	 Create a timeseries tree for analysis
	private AnalysisTreePanel mTimeseriesTreePanel;

	private BorderLayout mBorderLayout = new BorderLayout();
	private BorderLayout mBorderLayout2 = new BorderLayout();
	private JSplitPane mAnalysisRightSplitPane = new JSplitPane();
	private JPanel mAnalysisRightPanel = new JPanel();
	private JSplitPane mAnalysisSplitPane = new JSplitPane();

	private ConfigurationManagementGui mConfigManGui;
	private ConfigDataAccess mConfigDataAccess;
	private AnalysisDataAccess mAnalysisDataAccess;
	private TimeSeriesAttributePopulate mTimeSeriesPopulate;

	/**
	 * Passed unchanged to TimeSeriesAttributePopulate.
	 */
	private int mAnalysisMatchLimit;
	private String [] mExcludedWorkflowNames;

	/**
	 *
	 * @param gui - Instance of the main Config Management GUI.
	 * @param configDataAccess
	 * @param analysisMatchLimit
	 * @param excludedWorkflowNames
	 */
	public AnalysisPanel(ConfigurationManagementGui gui,
			ConfigDataAccess configDataAccess, int analysisMatchLimit,
			String [] excludedWorkflowNames) {

		this.mConfigDataAccess = configDataAccess;
		this.mConfigManGui = gui;
		this.mAnalysisMatchLimit = analysisMatchLimit;
		this.mExcludedWorkflowNames = excludedWorkflowNames;
	}

	/**
	 * Call this to initialize; expensive function.
	 *
	 * @param activeRegionConfig
	 */
	public void init(RegionConfig activeRegionConfig) {
		// Built here rather than in the constructor, so the region config is the one given to
		// init. Calling init again replaces it.
		mAnalysisDataAccess = new AnalysisDataAccess(mConfigDataAccess,
				activeRegionConfig, mExcludedWorkflowNames);

		/* Set up the table for attributes - initially empty */
		mAnalysisTableModel = new TimeSeriesAttributeTableModel();

		// Must come before enableControls, which uses the tree panels created here.
		initGui();

//		Disable tree selection
		enableControls(false);

//		Getting progress of first task
		int currentProcess = (int) (ConfigThreadTask.getLengthOfTask() / 10.0);
		ConfigThreadTask.setCurrent(currentProcess);
		mWorkflowTreePanel.selectRoot();

//		Getting progress of the second task
		currentProcess = (int) (ConfigThreadTask.getLengthOfTask() * 0.7);
		ConfigThreadTask.setCurrent(currentProcess);
		// Built only after initGui, because it needs both tree panels.
		mTimeSeriesPopulate = new TimeSeriesAttributePopulate(
				mWorkflowTreePanel, mTimeseriesTreePanel,
				mAnalysisDataAccess, mAnalysisMatchLimit);
//		Getting progress the of third task
		ConfigThreadTask.setCurrent(ConfigThreadTask.getLengthOfTask());

//		enabling the common controls of the GUI and tree selection
		enableControls(true);
		mConfigManGui.setCommonControlsEnable(true);

//		Disable the manage menu
		mConfigManGui.setManageMenuEnable(false);

//		To Stop the wait cursor
		ConfigurationManagementGui.stopWaitCursor(mConfigManGui
				.getRootPane());
	}

	/**
	 *
	 * @param enableState
	 */
	private void enableControls(boolean enableState) {
		mWorkflowTreePanel.enableTree(enableState);
		mTimeseriesTreePanel.enableTree(enableState);
	}

	/**
	 * <code>initGui</code> sets the GUI.
	 */
	private void initGui() {

		/*
		 * Setup the top level Panel, set the layout and add the components.
		 */
		this.setLayout(mBorderLayout);
		mAnalysisRightSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// Top of the right split (time series tree) starts 550 px high.
		mAnalysisRightSplitPane.setDividerLocation(550);
		mAnalysisRightSplitPane.setLastDividerLocation(550);
		mAnalysisRightSplitPane.setDividerSize(5);

		/* Set up the right hand panel containing the attribute table */
		mAnalysisRightPanel.setLayout(mBorderLayout2);
		mAnalysisRightPanel.setMinimumSize(new Dimension(100, 34));
		mAnalysisRightPanel.setPreferredSize(new Dimension(140000, 15000));

		/* Set up the left and right-hand sub-panels */
		mAnalysisSplitPane.setDividerSize(5);
		mAnalysisSplitPane.setOneTouchExpandable(false);
		// Workflow tree starts 200 px wide.
		mAnalysisSplitPane.setDividerLocation(200);
		mAnalysisSplitPane.setLastDividerLocation(200);

		/* Button for the tool bar */
		mExpandAllUnderButton.setMaximumSize(new Dimension(90, 27));
		mExpandAllUnderButton.setMinimumSize(new Dimension(90, 27));
		mExpandAllUnderButton.setPreferredSize(new Dimension(90, 27));
		mExpandAllUnderButton.setMnemonic('E');
		mExpandAllUnderButton.setText("Expand Block");
		mExpandAllUnderButton
				.setToolTipText("Expand block of nodes under selected node in TimeSeries tree.");

		mExpandAllUnderButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				expandAllUnderButton_actionPerformed(e);
			}
		});

		/* Tool bar for the top */
		mAnalysisToolBar.setFloatable(false);
		mAnalysisToolBar.add(mExpandAllUnderButton);

		/* The trees */
		mWorkflowTreePanel = new AnalysisTreePanel(this, "WorkflowAnalysis",
				false);
		mWorkflowTreePanel.selectRoot();

		mTimeseriesTreePanel = new AnalysisTreePanel(this, "TimeSeriesAnalysis",
				true);
		mTimeseriesTreePanel.selectRoot();

		/* The table for the attributes */
		mAnalysisTable = new JTable(mAnalysisTableModel);

		/* Empty border around the table */
		mAnalysisTable.setBorder(BorderFactory
				.createEmptyBorder(5, 5, 5, 5));

		// The selected table row is stored on the selected time series node.
		mAnalysisTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						// getSelectedRow gives -1 when the selection is cleared. selectTable
						// ignores that.
						selectTable(mAnalysisTable.getSelectedRow());
					}
				});

		/* Set up the central scrollpane holding the table */
		mAnalysisTableScrollPane = new JScrollPane(mAnalysisTable);

		/* Add the components */
		add(mAnalysisToolBar, BorderLayout.NORTH);
		add(mAnalysisSplitPane, BorderLayout.CENTER);

		/* Split pane */
		mAnalysisSplitPane.add(mWorkflowTreePanel, "left");
		mAnalysisSplitPane.add(mAnalysisRightPanel, "right");

		/* Right sub-panel */
		mAnalysisRightPanel.add(mAnalysisRightSplitPane, BorderLayout.CENTER);

		mAnalysisRightSplitPane.add(mTimeseriesTreePanel, "top");
		mAnalysisRightSplitPane.add(mAnalysisTableScrollPane, "bottom");
	}

	/**
	 * Method getTimeSeriesTreePanel
	 *
	 * @return Returns the mTimeseriesTreePanel.
	 */
	public AnalysisTreePanel getTimeSeriesTreePanel() {
		return mTimeseriesTreePanel;
	}

	/**
	 * Method selectTree
	 *
	 * @param selPath
	 */
	public void selectTree(TreePath selPath) {
		AnalysisNode node = null;
		if (selPath != null) {
			node = (AnalysisNode) selPath.getLastPathComponent();
			// Only module instances from the workflow tree trigger a repopulation. Module
			// instances in the time series tree fall to the branch that clears the table.
			if ((node.getAnalysisNodeTypeEnum() == AnalysisNodeTypeEnum.MODULEINSTANCE)
					&& node.isTimeSeriesTreeNode() == false) {
				//		To Start the wait cursor
				ConfigurationManagementGui.startWaitCursor(mConfigManGui
						.getRootPane());
				//populate the timeseries tree
				mTimeSeriesPopulate.populateTimesSeries(node);
				// Select the root now & force it to be visible.
				mTimeseriesTreePanel.selectRoot();

				int matchCount = mTimeSeriesPopulate.getMatchCount();
				mConfigManGui.setStatusBar("Number of Matches: "
						+ Integer.toString(matchCount));

				//		To stop the wait cursor
				ConfigurationManagementGui.stopWaitCursor(mConfigManGui
						.getRootPane());
			}
			else if (node.getAnalysisNodeTypeEnum() == AnalysisNodeTypeEnum.TIMESERIES) {
				// The table is hidden while its model is repopulated and shown again afterwards.
				mAnalysisTable.setVisible(false);
				mAnalysisTableModel.populateAndDisplayTable(node, mAnalysisTable);
				mAnalysisTable.setVisible(true);
			}
			else if (node.isTimeSeriesTreeNode()
					&& ((node.getAnalysisNodeTypeEnum() == AnalysisNodeTypeEnum.MODULEINSTANCE)
					|| (node.getAnalysisNodeTypeEnum() == AnalysisNodeTypeEnum.ROOTNODE))) {
				mAnalysisTable.setVisible(false);
				// Null clears the table contents.
				mAnalysisTableModel.populateAndDisplayTable(null, mAnalysisTable);
				mAnalysisTable.setVisible(true);
			}
		}
		else {
			// No selection hides the table. Workflow nodes leave it unchanged.
			mAnalysisTable.setVisible(false);
		}
	}

	/**
	 * Method selectTable
	 *
	 * @param selectedRow
	 */
	private void selectTable(int selectedRow) {
//	 Get the selected path of the timeseries tree
		TreePath selPath = mTimeseriesTreePanel.getSelectionPath();
		AnalysisNode node;
		// -1 means no row is selected.
		if (selPath != null && selectedRow > -1) {
			node = (AnalysisNode) selPath.getLastPathComponent();
			node.setSelectedRow(selectedRow);
		}
	}

	/**
	 * Method expandAllUnderButton_actionPerformed.
	 *
	 * @param event
	 *
	 */
	public void expandAllUnderButton_actionPerformed(ActionEvent event) {
//		 To Start the wait cursor
		ConfigurationManagementGui.startWaitCursor(mConfigManGui
				.getRootPane());
		mTimeseriesTreePanel.expandAll(true);
		// Refreshes the tree after expansion.
		mTimeseriesTreePanel.updateUI();
//		 To stop the wait cursor
		ConfigurationManagementGui.stopWaitCursor(mConfigManGui
				.getRootPane());
	}
}
