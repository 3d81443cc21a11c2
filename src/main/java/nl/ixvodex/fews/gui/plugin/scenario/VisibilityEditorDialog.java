/*
 * Shows the what-if scenario data sets in a list and lets the user toggle visibility or deletion
 * marks on the selected entries. The caller builds the dialog and then calls initialize with the
 * data sets, which wraps them in the inner list model and renderer and selects the first row. The
 * button handlers change flags on the shared data set objects directly, and then repaint the list
 * so the renderer's suffixes and enabled state reflect the new flags. Closing, by the button or by
 * Escape, only disposes the dialog.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ScrollPaneLayout;
import javax.swing.SpringLayout;
import javax.swing.event.ListDataListener;

import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSets;
import nl.ixvodex.util.WindowUtils;

public class VisibilityEditorDialog extends JDialog
{

	private static final String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";
	//	declare default language
	private static Messages messages = Messages.initLanguage(WhatIfScenarioDialog.class.getPackage().getName(), "messages");

	/**
	 * Created once and reused; loadList swaps its model and renderer, so the layout built in
	 * guiInitialize stays valid across calls to initialize.
	 */
	private JList dataSetsList = new JList();

	/**
	 * Shared with the list model; the button actions look entries up here using the list's
	 * selected indices, which works because the model returns the entry at the same index.
	 */
	private WhatIfScenarioDataSets whatIfScenarioDataSets;

	public VisibilityEditorDialog(final JFrame owner, final String title, final boolean modal)
			throws HeadlessException
	{
		super(owner, messages.getString("WhatIfScenarioDialog.39"), modal);
		// Any failure while building the components is rethrown unchecked, so the constructor
		// declares only HeadlessException.
		try
		{
			guiInitialize();
			this.pack();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		// Centering is skipped without an owner, leaving the window at the default location chosen
		// by Swing.
		if (owner != null)
		{
			WindowUtils.centerToOwner(this);
		}
	}

	public void initialize(WhatIfScenarioDataSets whatIfScenarioDataSets)
	{
		// A null argument is ignored, so whatever list was loaded before stays shown.
		if (whatIfScenarioDataSets == null)
		{
			return;
		}
		this.whatIfScenarioDataSets = whatIfScenarioDataSets;

		loadList();
	}

	private void loadList()
	{
		if (whatIfScenarioDataSets == null)
		{
			return;
		}
		DataSetListCellRenderer renderer = new DataSetListCellRenderer();
		DataSetListModel model = new DataSetListModel(whatIfScenarioDataSets);

		dataSetsList.setCellRenderer(renderer);
		dataSetsList.setModel(model);

		// Selecting row 0 lets the buttons act at once; it is skipped for an empty set so no
		// invalid index is selected.
		if (dataSetsList.getModel().getSize() > 0)
		{
			dataSetsList.setSelectedIndex(0);
		}
	}

	private void guiInitialize()
	{
		getContentPane().setLayout(new BorderLayout(5, 5));

		// inner panel
		JPanel contentPanel = new JPanel();
		// The content panel is 330 wide: the 120-wide button column sits EAST and the list takes
		// what remains in CENTER.
		contentPanel.setPreferredSize(new Dimension(330, 300));
		contentPanel.setLayout(new BorderLayout());

		// list panel
		JScrollPane listPanel = new JScrollPane(dataSetsList);
		listPanel.setLayout(new ScrollPaneLayout());
		listPanel.setPreferredSize(new Dimension(200, 100));

		// button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setPreferredSize(new Dimension(120, 100));
		SpringLayout buttonLayout = new SpringLayout();
		buttonPanel.setLayout(buttonLayout);

		JButton buttonVisible = new JButton(messages.getString("WhatIfScenarioDialog.Visible"));
		buttonVisible.setMnemonic(messages.getMnemonic("WhatIfScenarioDialog.Visible"));
		buttonVisible.setMaximumSize(new Dimension(110, 25));
		buttonVisible.setPreferredSize(new Dimension(110, 25));
		buttonVisible.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent)
			{
				buttonVisible_ActionPerformed();
			}
		});

		JButton buttonDelete = new JButton(messages.getString("WhatIfScenarioDialog.Delete"));
		buttonDelete.setMnemonic(messages.getMnemonic("WhatIfScenarioDialog.Delete"));
		buttonDelete.setMaximumSize(new Dimension(110, 25));
		buttonDelete.setPreferredSize(new Dimension(110, 25));
		buttonDelete.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonDelete_ActionPerformed();
			}
		});

		JButton buttonClose = new JButton(messages.getString("WhatIfScenarioDialog.Close"));
		buttonClose.setMnemonic(messages.getMnemonic("WhatIfScenarioDialog.Close"));
		buttonClose.setMaximumSize(new Dimension(110, 25));
		buttonClose.setPreferredSize(new Dimension(110, 25));
		buttonClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent)
			{
				closeButton_ActionPerformed();
			}
		});

		JLabel lblPersistent = new JLabel("* = " + messages.getString("WhatIfScenarioDialog.Persistent"));
		lblPersistent.setMaximumSize(new Dimension(110, 25));
		lblPersistent.setPreferredSize(new Dimension(110, 25));

		JLabel lblDelete = new JLabel("(D) = " + messages.getString("WhatIfScenarioDialog.Deleted"));
		lblDelete.setMaximumSize(new Dimension(110, 25));
		lblDelete.setPreferredSize(new Dimension(110, 25));

		// Adds the button to the panel and constraints
		buttonLayout.putConstraint(SpringLayout.EAST, buttonVisible, -5, SpringLayout.EAST, buttonPanel);
		// Each component's right edge is kept 5 px inside the panel; the tops chain downward, each
		// 5 px below the previous one, starting from the top edge.
		buttonLayout.putConstraint(SpringLayout.NORTH, buttonVisible, 5, SpringLayout.NORTH, buttonPanel);
		buttonPanel.add(buttonVisible);

		buttonLayout.putConstraint(SpringLayout.EAST, buttonDelete, -5, SpringLayout.EAST, buttonPanel);
		buttonLayout.putConstraint(SpringLayout.NORTH, buttonDelete, 5, SpringLayout.SOUTH, buttonVisible);
		buttonPanel.add(buttonDelete);

		buttonLayout.putConstraint(SpringLayout.EAST, lblPersistent, -5, SpringLayout.EAST, buttonPanel);
		buttonLayout.putConstraint(SpringLayout.NORTH, lblPersistent, 5, SpringLayout.SOUTH, buttonDelete);
		buttonPanel.add(lblPersistent);

		buttonLayout.putConstraint(SpringLayout.EAST, lblDelete, -5, SpringLayout.EAST, buttonPanel);
		buttonLayout.putConstraint(SpringLayout.NORTH, lblDelete, 5, SpringLayout.SOUTH, lblPersistent);
		buttonPanel.add(lblDelete);

		buttonLayout.putConstraint(SpringLayout.EAST, buttonClose, -5, SpringLayout.EAST, buttonPanel);
		// Close is anchored to the bottom edge instead of the chain, so it stays in the
		// bottom-right corner when the dialog grows.
		buttonLayout.putConstraint(SpringLayout.SOUTH, buttonClose, -5, SpringLayout.SOUTH, buttonPanel);
		buttonPanel.add(buttonClose);

		contentPanel.add(listPanel, BorderLayout.CENTER);
		contentPanel.add(buttonPanel, BorderLayout.EAST);

		getContentPane().add(contentPanel, BorderLayout.CENTER);

		// add keyboard ESC key action for closing dialog
		final int noModifiers = 0;
		final KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, noModifiers, false);
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component inside the dialog has
		// focus.
		final InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(escapeKey, CANCEL_ACTION_KEY);

		final AbstractAction cancelAction = new AbstractAction()
		{
			public void actionPerformed(final ActionEvent e)
			{
				dispose();
			}
		};

		getRootPane().getActionMap().put(CANCEL_ACTION_KEY, cancelAction);
	}

	private void buttonDelete_ActionPerformed()
	{
		markForDeletion();
		// The model's listener methods do nothing, so no change event reaches the list; the
		// repaint is what makes the new flags visible.
		dataSetsList.repaint();
	}

	private void buttonVisible_ActionPerformed()
	{
		changeVisibility();
		dataSetsList.repaint();
	}

	private void closeButton_ActionPerformed()
	{
		dispose();
	}

	private void changeVisibility()
	{
		int[] selectedIndices = dataSetsList.getSelectedIndices();

		for (int i = 0; i < selectedIndices.length; i++)
		{
			WhatIfScenarioDataSet whatIfScenarioDataSet = whatIfScenarioDataSets.getWhatIfScenarioDataSet(selectedIndices[i]);
			// Persistent entries and entries marked for deletion keep their visibility; every
			// other selected entry flips, so pressing twice restores it.
			if (! (whatIfScenarioDataSet.isPersistent() || whatIfScenarioDataSet.isMarkedForDeletion()))
			{
				whatIfScenarioDataSet.setVisible(! whatIfScenarioDataSet.isVisible());
			}
		}
	}

	private void markForDeletion()
	{
		int[] selectedIndices = dataSetsList.getSelectedIndices();

		for (int i = 0; i < selectedIndices.length; i++)
		{
			WhatIfScenarioDataSet whatIfScenarioDataSet = whatIfScenarioDataSets.getWhatIfScenarioDataSet(selectedIndices[i]);
			// Only old, non-persistent entries can be marked; the mark toggles, so a second press
			// on a marked entry clears it.
			if (! (whatIfScenarioDataSet.isPersistent()) && whatIfScenarioDataSet.isOld())
			{
				whatIfScenarioDataSet.markForDeletion(! whatIfScenarioDataSet.isMarkedForDeletion());
			}
		}
	}

	/**
	 * This class allows a list of DataSets to be displayed
	 */
	private class DataSetListCellRenderer extends JLabel implements ListCellRenderer
	{
		public Component getListCellRendererComponent(JList list,
		                                              Object value,
		                                              int index,
		                                              boolean isSelected,
		                                              boolean cellHasFocus)
		{
			// A fresh label per call, rather than this renderer's own JLabel, so no state leaks
			// between cells.
			JLabel jLabel = new JLabel();
			jLabel.setOpaque(true);

			if (value instanceof WhatIfScenarioDataSet)
			{
				WhatIfScenarioDataSet whatIfScenarioDataSet = (WhatIfScenarioDataSet) value;

				String name = whatIfScenarioDataSet.getName();

				// Persistent entries always look enabled; for the others a disabled look means not
				// visible.
				if (whatIfScenarioDataSet.isPersistent())
				{
					name = name.concat(" *");
				}
				else
				{
					jLabel.setEnabled(whatIfScenarioDataSet.isVisible());
				}
				if (whatIfScenarioDataSet.isMarkedForDeletion())
				{
					name = name.concat(" (D)");
				}
				// Suffixes are added in a fixed order; for example a persistent, marked, new entry
				// named A reads "A * (D) (N)".
				if (whatIfScenarioDataSet.isNew() || whatIfScenarioDataSet.isChanged())
				{
					name = name.concat(" (N)");
				}

				jLabel.setText(name);
			}
			// Selection colours come from the list so the cell matches the list's look.
			if (isSelected)
			{
				jLabel.setBackground(list.getSelectionBackground());
				jLabel.setForeground(list.getSelectionForeground());
			}
			else
			{
				jLabel.setBackground(list.getBackground());
				jLabel.setForeground(list.getForeground());
			}

			return jLabel;
		}
	}

	/**
	 * This class acts as model for the data sets list
	 */
	private class DataSetListModel implements ListModel
	{
		private WhatIfScenarioDataSets whatIfScenarioDataSets;

		public DataSetListModel(WhatIfScenarioDataSets whatIfScenarioDataSets)
		{
			this.whatIfScenarioDataSets = whatIfScenarioDataSets;
		}

		/**
		 * A null set shows as an empty list.
		 */
		public int getSize()
		{
			if (whatIfScenarioDataSets == null)
			{
				return 0;
			}
			return whatIfScenarioDataSets.size();
		}

		public Object getElementAt(int index)
		{
			if (whatIfScenarioDataSets == null)
			{
				return null;
			}

			return whatIfScenarioDataSets.getWhatIfScenarioDataSet(index);
		}

		/**
		 * Listeners are never kept or told of changes, which is why the dialog repaints after each
		 * button action.
		 */
		public void addListDataListener(ListDataListener l)
		{}

		public void removeListDataListener(ListDataListener l)
		{}
	}
}
