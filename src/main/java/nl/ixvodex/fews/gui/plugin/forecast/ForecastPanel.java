package nl.ixvodex.fews.gui.plugin.forecast;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;

/**
 * 
 * A panel containing two listboxes. manual, import and history/archive.
 */
public class ForecastPanel extends JPanel
{
	/**
	 * button group for options
	 */
	ButtonGroup optionsButtonGroup = new ButtonGroup();
	TitledBorder bottomForecastBorder;
	TitledBorder topForecastBorder;
	TitledBorder titledBorder1;
	ForecastListBox bottomListBox;
	ForecastListBox topListBox;
	/**
	 * The GUI part
	 */
	private ForecastDialogEnvironment environment = null;
	/**
	 * Default date format
	 */
	private DateFormat dateFormat = DateFormat.getDateInstance();
	/**
	 * split pane that contains the top and bottom panels
	 */
	private JSplitPane splitPane = new JSplitPane();
	/**
	 * layout
	 */
	private BorderLayout borderLayout1 = new BorderLayout();
	/**
	 * conatins top label (title) and top listbox
	 */
	private JPanel topPanel = new JPanel();
	/**
	 * contains bottom label(title) and bottom listbox
	 */
	private JPanel bottomPanel = new JPanel();
	/**
	 * panel that contais top buttons
	 */
	private JPanel topButtonPanel = new JPanel();
	/**
	 * layout
	 */
	private BorderLayout borderLayout2 = new BorderLayout();
	/**
	 * panel that contains bottom buttons.
	 */
	private JPanel bottomButtonPanel = new JPanel();
	/**
	 * layout
	 */
	private BorderLayout borderLayout3 = new BorderLayout();
	/**
	 * bottom buttons
	 */
	JButton bottomButton1 = new JButton();
	JButton bottomButton2 = new JButton();
	JButton bottomButton3 = new JButton();
	JButton bottomAddFilterButton = new JButton();
	JButton bottomRemoveFilterButton = new JButton();

	/**
	 * top button
	 */
	JButton topButton1 = new JButton();
	JButton topAddFilterButton = new JButton();
	JButton topRemoveFilterButton = new JButton();

	/**
	 * options panel
	 */
	JPanel optionsPanel = new JPanel();
	/**
	 * titled border
	 */
	private TitledBorder titledBorder2;
	/**
	 * top list title
	 */
	private JLabel topLabel = new JLabel(ForecastDialog.getLanguage().getString("ForecastPanel.0"));
	/**
	 * bottom list title
	 */
	private JLabel bottomLabel = new JLabel(ForecastDialog.getLanguage().getString("ForecastPanel.1"));

	/**
	 * user option to write selected task runs to cold storage.
	 */
	private JCheckBox isWriteToFile = new JCheckBox(ForecastDialog.getLanguage().getString("ForecastPanel.2"));
	/**
	 * user option to read task runs from cold storage
	 */
	private JCheckBox isReadFromFile = new JCheckBox(ForecastDialog.getLanguage().getString("ForecastPanel.3"));



	/**
	 * Constructor instantiates this panel.
	 * @param environment dialog environment
	 */
	public ForecastPanel( ForecastDialogEnvironment environment)
	{
		// Every button click is forwarded to this environment, so it must be set before any button
		// can fire.
		this.environment = environment;
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			// If layout fails, the exception is only printed and the constructor returns a partly
			// built panel.
			ex.printStackTrace();
		}
	}

	/**
	 * This method lays out the dialog.
	 *
	 * @throws Exception
	 */
	void jbInit() throws Exception
	{
		titledBorder2 = new TitledBorder
			(
			BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),
				ForecastDialog.getLanguage().getString("ForecastPanel.4"));
		// Vertical split: the top list sits above the bottom list.
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setBorder(null);
		splitPane.setDividerSize(15);
		// Both list boxes start with the same DateFormat instance; setDateFormat replaces it in
		// both.
		bottomListBox = new ForecastListBox(dateFormat, true);
		topListBox = new ForecastListBox(dateFormat, true);
		bottomForecastBorder = new TitledBorder
			(
			new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(134, 134, 134)),
			ForecastDialog.getLanguage().getString("ForecastPanel.7"));
		topForecastBorder = new TitledBorder
			(
			new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(134, 134, 134)),
			ForecastDialog.getLanguage().getString("ForecastPanel.8"));
		titledBorder1 = new TitledBorder
			(
			BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),
			ForecastDialog.getLanguage().getString("ForecastPanel.9"));
		this.setLayout(borderLayout1);
		topPanel.setLayout(borderLayout2);
		// A fixed 180-pixel width with a 1-pixel height. BorderLayout.EAST uses only the preferred
		// width and stretches the height, so this pins the button column's width.
		topButtonPanel.setMinimumSize(new Dimension(180, 1));
		topButtonPanel.setPreferredSize(new Dimension(180, 1));
		topButtonPanel.setLayout(new VerticalFlowLayout());
		// The 1-pixel minimum height lets the split pane divider shrink the top half almost to
		// nothing.
		topPanel.setMinimumSize(new Dimension(200, 1));
		topPanel.setPreferredSize(new Dimension(200, 1));
		bottomPanel.setLayout(borderLayout3);
		bottomButtonPanel.setMinimumSize(new Dimension(180, 1));
		bottomButtonPanel.setPreferredSize(new Dimension(180, 1));
		bottomButtonPanel.setLayout(new VerticalFlowLayout());
		// Placeholder text. A button with no action command reports its text as the command, so
		// "jButton1" reaches the environment until setButtonActionCommands is called.
		bottomButton1.setText("jButton1");
		// These bounds only hold until VerticalFlowLayout lays out the button panel. The vertical
		// order comes from the order of the add calls below.
		bottomButton1.setBounds(new Rectangle(7, 0, 100, 23));
		bottomButton1.addActionListener
			(
			new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonActionPerformed(e);
			}
		}
		);
		bottomButton2.setText("jButton2");
		bottomButton2.setBounds(new Rectangle(7, 40, 100, 23));
		bottomButton2.addActionListener
			(
			new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonActionPerformed(e);
			}
		}
		);
		bottomButton3.setText("jButton3");
		bottomButton3.setBounds(new Rectangle(7, 80, 100, 23));
		bottomButton3.addActionListener
			(
			new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonActionPerformed(e);
			}
		}
		);
		bottomAddFilterButton.setText("jButton");
		bottomAddFilterButton.setBounds(new Rectangle(7, 120, 100, 23));
		bottomAddFilterButton.addActionListener
			(
			new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonActionPerformed(e);
			}
		}
		);
		bottomRemoveFilterButton.setText("jButton");
		bottomRemoveFilterButton.setBounds(new Rectangle(7, 160, 100, 23));
		bottomRemoveFilterButton.addActionListener
			(
			new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonActionPerformed(e);
			}
		}
		);
		topButton1.setText("jButton1");
		topButton1.setBounds(new Rectangle(7, 86, 100, 23));
		topButton1.addActionListener
			(
			new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonActionPerformed(e);
			}
		}
		);
		topAddFilterButton.setText("jButton");
		topAddFilterButton.setBounds(new Rectangle(7, 126, 100, 23));
		topAddFilterButton.addActionListener
			(
			new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonActionPerformed(e);
			}
		}
		);
		topRemoveFilterButton.setText("jButton");
		topRemoveFilterButton.setBounds(new Rectangle(7, 166, 100, 23));
		topRemoveFilterButton.addActionListener
			(
			new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonActionPerformed(e);
			}
		}
		);
		optionsPanel.setBorder(titledBorder2);
		optionsPanel.setBounds(new Rectangle(5, 0, 168, 81));
		optionsPanel.setLayout(null);

		topLabel.setForeground(Color.blue);
		bottomLabel.setForeground(Color.blue);
		borderLayout1.setHgap(5);
		borderLayout1.setVgap(5);
		this.add(splitPane, BorderLayout.CENTER);

		// BorderLayout.NORTH stretches the width, so only the 25-pixel height matters here: it
		// fixes each title row's height.
		topLabel.setMinimumSize(new Dimension(1, 25));
		topLabel.setPreferredSize(new Dimension(1, 25));
		bottomLabel.setMinimumSize(new Dimension(1, 25));
		bottomLabel.setPreferredSize(new Dimension(1, 25));

		topPanel.add(topLabel, BorderLayout.NORTH);
		bottomPanel.add(bottomLabel, BorderLayout.NORTH);
		topPanel.add(topListBox, BorderLayout.CENTER);
		bottomPanel.add(bottomListBox, BorderLayout.CENTER);
		splitPane.add(topPanel,JSplitPane.TOP);
		topPanel.add(topButtonPanel, BorderLayout.EAST);
		topButtonPanel.add(optionsPanel, null);

		// Hidden until setIsArchiveTab(true) is called.
		isReadFromFile.setSelected(false);
		isReadFromFile.setMnemonic(ForecastDialog.getLanguage().getMnemonic("ForecastPanel.3"));
		isReadFromFile.setVisible(false);
		isReadFromFile.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				readFromFileActionPerformed(e);
			}
		});

		// The add order gives the top column's layout: options panel, read button, add filter,
		// remove filter, read-from-file box.
		topButtonPanel.add(topButton1, null);
		topButtonPanel.add(topAddFilterButton);

		topButtonPanel.add(topRemoveFilterButton);
		topButtonPanel.add(isReadFromFile, null);
		splitPane.add(bottomPanel, JSplitPane.BOTTOM);
		bottomPanel.add(bottomButtonPanel, BorderLayout.EAST);
		// Bottom column order: the three action buttons, add filter, remove filter, write-to-file
		// box.
		bottomButtonPanel.add(bottomButton1);
		bottomButtonPanel.add(bottomButton2);
		bottomButtonPanel.add(bottomButton3);
		bottomButtonPanel.add(bottomAddFilterButton);
		bottomButtonPanel.add(bottomRemoveFilterButton);
		bottomButtonPanel.add(isWriteToFile);
		isWriteToFile.setSelected(false);
		isWriteToFile.setMnemonic(ForecastDialog.getLanguage().getMnemonic("ForecastPanel.2"));
		isWriteToFile.setVisible(false);
		// The top half starts 150 pixels tall.
		splitPane.setDividerLocation(150);
	}

	/**
	 * Adds a listener for the bottom list of forecasts.
	 *
	 * @param listener ListSelectionListener
	 */
	public void addBottomRowSelectionListener(ListSelectionListener listener)
	{
		bottomListBox.addRowSelectionListener(listener);
	}
	/**
	 * Adds a listener for the top list of forecasts.
	 *
	 * @param listener ListSelectionListener
	 */
	public void addTopRowSelectionListener(ListSelectionListener listener)
	{
		topListBox.addRowSelectionListener(listener);

	}

	/**
	 * Ticking or unticking the box enables or disables the read button, but only while nothing is
	 * selected in the top list. With a selection, the button state is left as it is.
	 */
	private void readFromFileActionPerformed(ActionEvent e)
	{
		assert e != null;
		// only toggle the read button when no task runs are selected
		if (topListGetSelectedItems().length == 0)
		{
			topButton1.setEnabled(isReadFromFile.isSelected());
		}
	}

	private void buttonActionPerformed(ActionEvent e)
	{
		environment.buttonActionPerform(e.getActionCommand());
	}
	/**
	 * Sets the dateformat for <code>forecastListBox</code>
	 */
	public void setDateFormat(DateFormat dateFormat)
	{
		this.dateFormat = dateFormat;
		bottomListBox.setDateFormat(dateFormat);
		topListBox.setDateFormat(dateFormat);
	}
	/**
	 * Sets the actionCommand of the buttons
	 */
	public void setButtonActionCommands(String cmd1,
										String cmd2,
										String cmd3,
										String cmd4)
	{
		// cmd1 to cmd3 go to the bottom buttons in top-to-bottom order; cmd4 goes to the single
		// top button.
		bottomButton1.setActionCommand(cmd1);
		bottomButton2.setActionCommand(cmd2);
		bottomButton3.setActionCommand(cmd3);
		topButton1.setActionCommand(cmd4);
	}
	/**
	 * Sets the actionCommand of the filter buttons
	 */
	public void setFilterButtonActionCommands(String command1,
											  String command2,
											  String command3,
											  String command4)
	{
		// Commands 1 and 2 are the bottom add and remove filter buttons; 3 and 4 are the top ones.
		bottomAddFilterButton.setActionCommand(command1);
		bottomRemoveFilterButton.setActionCommand(command2);
		topAddFilterButton.setActionCommand(command3);
		topRemoveFilterButton.setActionCommand(command4);
	}
	/**
	 * Sets the action command for the mouse double click events for the bottom and top listbox
	 */
	public void setMouseDblClickActionCommands(String leftListBoxCmd, String rightListBoxCmd)
	{
		// The left command goes to the bottom list box and the right command to the top one.
		bottomListBox.setMouseDoubleClickAction(leftListBoxCmd);
		topListBox.setMouseDoubleClickAction(rightListBoxCmd);
	}
	/**
	 * Sets the selction mode of the bottom listbox. Constant ListSelectionModel.SINGLE_SELECTION,
	 * ListSelectionModel.SINGLE_INTERVAL_SELECTION, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
	 */
	public void bottomListSetSelectionMode(int selectionMode)
	{
		bottomListBox.setSelectionMode(selectionMode);
	}
	/**
	 * Sets the selection mode of the top listbox. Constant ListSelectionModel.SINGLE_SELECTION,
	 * ListSelectionModel.SINGLE_INTERVAL_SELECTION, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
	 * @param selectionMode mode
	 */
	public void topListSetSelectionMode(int selectionMode)
	{
		topListBox.setSelectionMode(selectionMode);
	}
	/**
	 * Refreshes the UI of both listboxes.
	 */
	public void updateListBoxes()
	{
		bottomListBox.updateUI();
		topListBox.updateUI();
	}

	/**
	 * Sets the items of the bottom list
	 */
	public void bottomListSetItems(ForecastTaskRun[] items)
	{
		// Buttons are only ever enabled here. A null or empty array leaves them as they were, and
		// the remove filter button is never touched.
		bottomListBox.setItems(items);
		if (items != null && items.length > 0)
		{
			bottomButton1.setEnabled(true);
			bottomButton2.setEnabled(true);
			bottomButton3.setEnabled(true);
			bottomAddFilterButton.setEnabled(true);
		}
	}

	/**
	 * Sets the items of the top list
	 */
	public void topListSetItems(ForecastTaskRun[] items)
	{
		// As with the bottom list, a null or empty array leaves the top buttons unchanged.
		topListBox.setItems(items);
		if (items != null && items.length > 0)
		{
			topButton1.setEnabled(true);
			topAddFilterButton.setEnabled(true);
		}
	}

	/**
	 * @return selected descriptors of the bottom list items. The length of the array equals
	 * the selected rows. Elements of the array versus selected rows( if length of items array
	 * equals the 4 selected rows and indexes 2 and 3 of items are selected then resultant
	 * array of descriptors will look like this: descriptor[0] = items[2], descriptor[1] =
	 * items[3]
	 */
	public TaskRunDescriptors bottomListGetSelectedTaskDesc()
	{
		return getTaskRunDescriptors(bottomListBox.getSelectedItems());
	}

	/**
	 * @return The items that are selected in the bottom list. Only a reference to the table row is
	 * returned. length of the array equal to selected rows. If selected rows are 2 and 3
	 * then the first and second items that are returned contain the values at indexes 2 and 3 of
	 * the table
	 */
	public ForecastTaskRun[] bottomListGetSelectedItems()
	{
		return bottomListBox.getSelectedItems();
	}
	/**
	 * @return selected items that are selected in the top list
	 */
	public ForecastTaskRun[] topListGetSelectedItems()
	{
		return topListBox.getSelectedItems();
	}
	/**
	 * @return TaskRunDescriptors of selected task runs in the top list.
	 */
	public TaskRunDescriptors topListGetSelectedTaskDesc()
	{
		return getTaskRunDescriptors(topListBox.getSelectedItems());
	}

	private static TaskRunDescriptors getTaskRunDescriptors(ForecastTaskRun[] items)
	{
		// items must be non-null and hold no null elements. The result keeps the order of items,
		// and an empty selection gives empty descriptors.
		TaskRunDescriptor[] res = new TaskRunDescriptor[items.length];
		for (int i = 0; i < items.length; i++)
		{
			ForecastTaskRun item = items[i];
			res[i] = item.getTaskRunDescriptor();
		}
		return new TaskRunDescriptors(res);
	}

	/**
	 * Sets the title of the bottom lisbox
	 */
	public void setBottomListTitle(String title)
	{
		bottomLabel.setText(title);
	}
	/**
	 * Sets the labels above the top listbox
	 */
	public void setTopListTitle(String title)
	{
		topLabel.setText(title);
	}
	/**
	 * @return true if selected task runs in the top list must be read from cold storage.
	 */
	public boolean isReadFromFile()
	{
		return isReadFromFile.isSelected();
	}
	/**
	 * @return true if selected task runs in the bottom listbox must be written to cold storage.
	 */
	public boolean isWriteToFile()
	{
		return isWriteToFile.isSelected();
	}

	/**
	 * Use this to specify if this sheet is within the context of History
	 */
	public void setIsArchiveTab(boolean option)
	{
		// The check boxes and the showing of expired runs in the bottom list follow option.
		isReadFromFile.setVisible(option);
		isWriteToFile.setVisible(option);
		// in the history the past task runs need to be shown too
		bottomListBox.setShowExpired(option);
	}

	public void setContextMenuListener(ForecastListBox.ContextMenuListener contextMenuListener) {
		topListBox.setContextMenuListener(contextMenuListener);
		bottomListBox.setContextMenuListener(contextMenuListener);
	}
}
