/*
 * Shows two lists of forecast task runs, top and bottom, in a vertical split pane, each with a
 * title label and a column of buttons on its right. Plain button clicks are passed as
 * action-command strings to the dialog environment, which decides what they do. The caller assigns
 * those commands, titles, selection modes and items after construction. The branch-filter buttons
 * work inside the panel instead: they build a filter from the current selection, add it to their
 * own list box and ask the environment to refresh. Selected runs can be read back as task runs or
 * as a selection of task run descriptors.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.gui.plugin.systemmonitor.TimeThresholds;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.swing.VerticalFlowLayout;

public class ForecastPanel extends JPanel
{
	/**
	 * Receives the action command of every plain button and is asked to refresh after a branch
	 * filter has been added.
	 */
	private ForecastDialogEnvironment environment = null;
	TitledBorder bottomForecastBorder;
	TitledBorder topForecastBorder;
	TitledBorder titledBorder1;
	/**
	 * The same DateFormat instance is handed to both list boxes in the constructor, and
	 * setDateFormat replaces it in both, so the two lists always show dates the same way.
	 */
	private DateFormat dateFormat = DateFormat.getDateInstance();

	ForecastListBox bottomListBox;
	ForecastListBox topListBox;
	
	private JSplitPane splitPane = new JSplitPane();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel topPanel = new JPanel();
	private JPanel bottomPanel = new JPanel();
	private JPanel topButtonPanel = new JPanel();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JPanel bottomButtonPanel = new JPanel();
	private BorderLayout borderLayout3 = new BorderLayout();
	JButton bottomButton1 = new JButton();
	JButton bottomButton2 = new JButton();
	JButton bottomButton3 = new JButton();
	JButton bottomAddFilterButton = new JButton();
	JButton bottomAddBranchFilterButton = new JButton();
	JButton bottomRemoveFilterButton = new JButton();
	JButton topButton1 = new JButton();
	JButton topAddFilterButton = new JButton();
	JButton topAddBranchFilterButton = new JButton();
	JButton topRemoveFilterButton = new JButton();
	JPanel optionsPanel = new JPanel();
    private TitledBorder titledBorder2;
	private JLabel topLabel = new JLabel(ForecastDialog.getLanguage().getString("ForecastPanel.0"));
	private JLabel bottomLabel = new JLabel(ForecastDialog.getLanguage().getString("ForecastPanel.1"));

    public ForecastPanel(ForecastDialogEnvironment environment, TimeThresholds timeThresholds,Box<Set<String>,TimeThresholds>[] predefinedTimeThresholds)
	{
		this.environment = environment;
		titledBorder2 = new TitledBorder(ForecastDialog.getLanguage().getString("ForecastPanel.4"));
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setBorder(null);
		splitPane.setDividerSize(15);
		bottomListBox = new ForecastListBox(dateFormat,true,timeThresholds, predefinedTimeThresholds);
		// The show-log-file menu item is only offered when the running client type is OC; the top
		// box gets the same check below.
		bottomListBox.setShowLogFileMenuItemVisible(environment.getFewsEnvironment().getClientType()== ClientType.OC);
		topListBox = new ForecastListBox(dateFormat,true,timeThresholds, predefinedTimeThresholds);
		topListBox.setShowLogFileMenuItemVisible(environment.getFewsEnvironment().getClientType()==ClientType.OC);
		bottomForecastBorder = new TitledBorder(ForecastDialog.getLanguage().getString("ForecastPanel.7"));
		topForecastBorder = new TitledBorder(ForecastDialog.getLanguage().getString("ForecastPanel.8"));
		titledBorder1 = new TitledBorder(ForecastDialog.getLanguage().getString("ForecastPanel.9"));
		this.setLayout(borderLayout1);
		topPanel.setLayout(borderLayout2);
        // BorderLayout gives an EAST component its preferred width and stretches its height, so a
        // height of 1 only fixes the button column at 180 pixels wide.
        topButtonPanel.setMinimumSize(new Dimension(180, 1));
		topButtonPanel.setPreferredSize(new Dimension(180, 1));
		topButtonPanel.setLayout(new VerticalFlowLayout());
		topPanel.setMinimumSize(new Dimension(200, 1));
		topPanel.setPreferredSize(new Dimension(200, 1));
		bottomPanel.setLayout(borderLayout3);
		bottomButtonPanel.setMinimumSize(new Dimension(180, 1));
		bottomButtonPanel.setPreferredSize(new Dimension(180, 1));
		bottomButtonPanel.setLayout(new VerticalFlowLayout());
		bottomButton1.setText("jButton1");
		bottomButton1.setBounds(new Rectangle(7, 0, 100, 23));
		// All plain buttons share one handler. Until setButtonActionCommands or
		// setFilterButtonActionCommands runs, Swing reports the button text (for example
		// "jButton1") as the action command.
		bottomButton1.addActionListener(this::buttonActionPerformed);
		bottomButton2.setText("jButton2");
		bottomButton2.setBounds(new Rectangle(7, 40, 100, 23));
		bottomButton2.addActionListener(this::buttonActionPerformed);
		bottomButton3.setText("jButton3");
		bottomButton3.setBounds(new Rectangle(7, 80, 100, 23));
		bottomButton3.addActionListener(this::buttonActionPerformed);
		bottomAddFilterButton.setText("jButton");
		bottomAddFilterButton.setBounds(new Rectangle(7, 120, 100, 23));
		bottomAddFilterButton.addActionListener(this::buttonActionPerformed);
		bottomAddBranchFilterButton.setText(ForecastDialog.getLanguage().getString("Global.FilterByBranch"));
		bottomAddBranchFilterButton.setMnemonic(ForecastDialog.getLanguage().getMnemonic("Global.FilterByBranch"));
		bottomAddBranchFilterButton.setBounds(new Rectangle(7, 120, 100, 23));
		// The branch-filter buttons skip the environment and pass their own list box and the
		// matching remove button, so the filter lands on the list it was requested for.
		bottomAddBranchFilterButton.addActionListener(event -> addBranchFilter(bottomListBox, bottomRemoveFilterButton));
		bottomRemoveFilterButton.setText("jButton");
		bottomRemoveFilterButton.setBounds(new Rectangle(7, 160, 100, 23));
		bottomRemoveFilterButton.addActionListener(this::buttonActionPerformed);
		topButton1.setText("jButton1");
		topButton1.setBounds(new Rectangle(7, 86, 100, 23));
		topButton1.addActionListener(this::buttonActionPerformed);
		topAddFilterButton.setText("jButton");
		topAddFilterButton.setBounds(new Rectangle(7, 126, 100, 23));
		topAddFilterButton.addActionListener(this::buttonActionPerformed);
		topAddBranchFilterButton.setText(ForecastDialog.getLanguage().getString("Global.FilterByBranch"));
		topAddBranchFilterButton.setMnemonic(ForecastDialog.getLanguage().getMnemonic("Global.FilterByBranch"));
		topAddBranchFilterButton.setBounds(new Rectangle(7, 126, 100, 23));
		topAddBranchFilterButton.addActionListener(event -> addBranchFilter(topListBox, topRemoveFilterButton));
		topRemoveFilterButton.setText("jButton");
		topRemoveFilterButton.setBounds(new Rectangle(7, 166, 100, 23));
		topRemoveFilterButton.addActionListener(this::buttonActionPerformed);
		optionsPanel.setBorder(titledBorder2);
		optionsPanel.setBounds(new Rectangle(5, 0, 168, 81));
		optionsPanel.setLayout(null);
		topLabel.setForeground(PredefinedColor.FORECAST_LIST_BOX_TITLE.getColor());
		bottomLabel.setForeground(PredefinedColor.FORECAST_LIST_BOX_TITLE.getColor());
        borderLayout1.setHgap(5);
        borderLayout1.setVgap(5);
		this.add(splitPane, BorderLayout.CENTER);
		// As NORTH components the labels take their preferred height of 25 pixels and are
		// stretched across the panel, so a width of 1 does not limit them.
		topLabel.setMinimumSize(new Dimension(1, 25));
		topLabel.setPreferredSize(new Dimension(1, 25));
		bottomLabel.setMinimumSize(new Dimension(1, 25));
		bottomLabel.setPreferredSize(new Dimension(1, 25));
		topPanel.add(topLabel, BorderLayout.NORTH);
		bottomPanel.add(bottomLabel, BorderLayout.NORTH);
		topPanel.add(topListBox, BorderLayout.CENTER);
		bottomPanel.add(bottomListBox, BorderLayout.CENTER);
		splitPane.add(topPanel, JSplitPane.TOP);
		topPanel.add(topButtonPanel, BorderLayout.EAST);
		topButtonPanel.add(optionsPanel, null);
		topButtonPanel.add(topButton1, null);
		topButtonPanel.add(topAddFilterButton);
		topButtonPanel.add(topAddBranchFilterButton);
		topButtonPanel.add(topRemoveFilterButton);
		splitPane.add(bottomPanel, JSplitPane.BOTTOM);
		bottomPanel.add(bottomButtonPanel, BorderLayout.EAST);
		bottomButtonPanel.add(bottomButton1);
		bottomButtonPanel.add(bottomButton2);
		bottomButtonPanel.add(bottomButton3);
		bottomButtonPanel.add(bottomAddFilterButton);
		bottomButtonPanel.add(bottomAddBranchFilterButton);
		bottomButtonPanel.add(bottomRemoveFilterButton);
		// Sets the initial height of the top list area in pixels; hideTopPanel later collapses it
		// to zero.
		splitPane.setDividerLocation(150);
	}

	public void setIdsVisible(boolean visible){
		if (topListBox != null) topListBox.setIdsVisible(visible);
		if (bottomListBox != null) bottomListBox.setIdsVisible(visible);
	}

	public void addBottomRowSelectionListener(ListSelectionListener listener)
	{
		bottomListBox.addRowSelectionListener(listener);
	}

	public void addTopRowSelectionListener(ListSelectionListener listener)
	{
		topListBox.addRowSelectionListener(listener);
	}

	/**
	 * Forwards only the command string, so the environment decides what the click means and the
	 * panel holds no button logic.
	 */
	private void buttonActionPerformed(ActionEvent e)
	{
		environment.buttonActionPerform(e.getActionCommand());
	}

	public void setDateFormat(DateFormat dateFormat)
	{
		this.dateFormat = dateFormat;
		bottomListBox.setDateFormat(dateFormat);
		topListBox.setDateFormat(dateFormat);
	}

	/**
	 * The first three commands go to the bottom buttons in order, and the fourth goes to the
	 * single top button.
	 */
	public void setButtonActionCommands(final String comando1, final String comando2, final String comando3, final String comando4)
	{
		bottomButton1.setActionCommand(comando1);
		bottomButton2.setActionCommand(comando2);
		bottomButton3.setActionCommand(comando3);
		topButton1.setActionCommand(comando4);
	}

	public void hideFirstBottomButton()
	{
		bottomButton1.setVisible(false);
	}

	/**
	 * Order is bottom add, bottom remove, top add, top remove; the branch-filter buttons are not
	 * affected because they have their own listeners.
	 */
	public void setFilterButtonActionCommands(final String comando1, final String comando2, final String comando3, final String comando4)
	{
		bottomAddFilterButton.setActionCommand(comando1);
		bottomRemoveFilterButton.setActionCommand(comando2);
		topAddFilterButton.setActionCommand(comando3);
		topRemoveFilterButton.setActionCommand(comando4);
	}

	/**
	 * The first command is for the bottom list and the second for the top list, which is the
	 * reverse of the panel's visual order.
	 */
	public void setMouseDblClickActionCommands(String comando1, String comando2)
	{
		bottomListBox.setMouseDoubleClickAction(comando1);
		topListBox.setMouseDoubleClickAction(comando2);
	}

	public void bottomListSetSelectionMode(int mode)
	{
		bottomListBox.setSelectionMode(mode);
	}

	public void topListSetSelectionMode(final int mode)
	{
		topListBox.setSelectionMode(mode);
	}

	public void updateListBoxes()
	{
		bottomListBox.updateUI();
		topListBox.updateUI();
	}

	/**
	 * The bottom buttons are only ever enabled here, and only for a non-empty array; a null or
	 * empty array leaves their enabled state as it was.
	 */
	public void bottomListSetItems(ForecastTaskRun[] tasksList)
	{
		bottomListBox.setItems(tasksList);
		if (tasksList != null && tasksList.length > 0)
		{
			bottomButton1.setEnabled(true);
			bottomButton2.setEnabled(true);
			bottomButton3.setEnabled(true);
			bottomAddFilterButton.setEnabled(true);
		}
	}

	/**
	 * As with the bottom list, the add-filter button is enabled for a non-empty array and never
	 * disabled here.
	 */
	public void topListSetItems(final ForecastTaskRun[] tasksList)
	{
		topListBox.setItems(tasksList);
		if (tasksList != null && tasksList.length > 0)
		{
			topAddFilterButton.setEnabled(true);
		}
	}

	/**
	 * Toggles only topButton1; the top filter buttons are not changed.
	 */
	public void enableDownloadButton(boolean b)
	{
		topButton1.setEnabled(b);
	}

	public TaskRunDescriptorSelection bottomListGetSelectedTaskDesc()
	{
		return getTaskRunDescriptors(bottomListBox.getSelectedItems());
	}

	public ForecastTaskRun[] bottomListGetSelectedItems()
	{
		return bottomListBox.getSelectedItems();
	}

	public ForecastTaskRun[] topListGetSelectedItems()
	{
		return topListBox.getSelectedItems();
	}

	public TaskRunDescriptorSelection topListGetSelectedTaskDesc()
	{
		return getTaskRunDescriptors(topListBox.getSelectedItems());
	}

	/**
	 * Keeps the selection order: run i gives descriptor i. An empty selection gives a zero-length
	 * array to asSelection.
	 */
	private static TaskRunDescriptorSelection getTaskRunDescriptors(ForecastTaskRun[] tasks)
	{
		TaskRunDescriptor[] result = new TaskRunDescriptor[tasks.length];
		for (int i = 0; i < tasks.length; i++)
		{
			result[i] = tasks[i].getTaskRunDescriptor();
		}
		return TaskRunDescriptorSelection.asSelection(result);
	}

	public void setBottomListTitle(String titolo)
	{
		bottomLabel.setText(titolo);
	}

	public void setTopListTitle(String titolo)
	{
		topLabel.setText(titolo);
	}

	public void setContextMenuListener(ForecastListBox.ContextMenuListener listener)
	{
		topListBox.setContextMenuListener(listener);
		bottomListBox.setContextMenuListener(listener);
	}

	/**
	 * Hiding the panel alone would leave an empty top area and a divider, so the divider is also
	 * moved to 0 and given zero size, letting the bottom list fill the split pane.
	 */
	public void hideTopPanel()
	{
		topPanel.setVisible(false);
		splitPane.setDividerLocation(0);
		splitPane.setDividerSize(0);
	}

	/**
	 * createBranchFilter returns null when no filter is made, and then nothing changes. Otherwise
	 * the filter is added to the given list, its remove button is enabled so the filter can be
	 * undone, and the forecast manager is refreshed.
	 */
	private  void addBranchFilter(ForecastListBox forecastListBox, JButton removeFilterButton) {
		ForecastTaskRunFilter filter = BranchFilterUtils.createBranchFilter(forecastListBox.getSelectedItems(), environment.getFewsEnvironment(), forecastListBox);
		if(filter!=null) {
			forecastListBox.addFilter(filter);
			removeFilterButton.setEnabled(true);
			environment.refreshForecastManager();
		}
	}
}
