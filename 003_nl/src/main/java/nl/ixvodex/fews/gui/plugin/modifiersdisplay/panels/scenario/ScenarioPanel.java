/*
 * Shows a modal dialog that lists the existing what-if scenarios by name and lets the user append
 * new names or drop rows. When OK is pressed, each new name is stored as a what-if scenario. The
 * constructor builds a two-column array from the data store's scenario descriptors and hands it to
 * ScenarioTableModel. It then wires a mouse listener, an Add button and OK and Cancel buttons that
 * all act on that model. The second cell of each row is a flag, and the OK handler uses it to
 * decide which rows to write.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels.scenario;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.TimeZone;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.TaskRunPropertiesDialog;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JTablePlus;

public class ScenarioPanel extends JDialog {
	/**
	 * Assigned only after the listeners below are created. The listeners read it only when an
	 * event fires, and by then it has been set.
	 */
	private ScenarioTableModel scenarioTableModel;

	/**
	 * Fills a Castor scenario object for a persistent, visible scenario that is not pending
	 * deletion. The id is clipped to 64 characters by TextUtils.left, a null or empty description
	 * falls back to the id, and a null name falls back to the id. Visibility runs until
	 * DateUtils.YEAR3000 in GMT. The OK handler passes the same typed text for all three, so a row
	 * named "Dry year" gets that text as id, name and description.
	 */
	private static void setValues(WhatIfScenarioComplexType whatIfScenarioComplexType, String id,
			String description, String name) {
		whatIfScenarioComplexType.setId(TextUtils.left(id, 64));
		if (description == null) {
			description = id;
		}
		if (description.isEmpty()) {
			description = id;
		}
		if (name == null) {
			name = id;
		}
		whatIfScenarioComplexType.setName(name);
		whatIfScenarioComplexType.setDescription(description);
		whatIfScenarioComplexType.setIsPersistent(true);
		whatIfScenarioComplexType.setIsVisible(true);
		whatIfScenarioComplexType.setVisibilityEndTime(CastorUtils.createDateTime(DateUtils.YEAR3000,
				TimeZone.getTimeZone("GMT")));
		whatIfScenarioComplexType.setIsPendingDeletion(false);
	}

	public ScenarioPanel(final FewsEnvironment environment, Window owner) {
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		this.setTitle("Scenario");
		ArrayList<WhatIfScenarioDescriptor> scenarioList = TaskRunPropertiesDialog
				.createWhatIfScenarioList(environment.getDataStore());
		final JTablePlus table = new JTablePlus();
		MouseListener tableMouseListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Point point = e.getPoint();
				int row = table.rowAtPoint(point);
				int column = table.columnAtPoint(point);
				// Column 0 is the name cell. A click on any other column, which here is the Delete
				// column, removes the row under the pointer from the model.
				if (column == 0) {
					return;
				}
				scenarioTableModel.deleteRow(row);
			}
		};
		table.addMouseListener(tableMouseListener);
		// Cell 1 holds 0 to mark rows read from the store, while ScenarioTableModel.addEmptyRow
		// marks its rows with 1.
		Object[][] values = new Object[scenarioList.size()][];
		for (int i = 0; i < scenarioList.size(); i++) {
			values[i] = new Object[2];
			values[i][0] = scenarioList.get(i).getName();
			values[i][1] = 0;
		}
		JButtonPanel buttonPanel = new JButtonPanel(this.getRootPane());
		ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				scenarioTableModel.addEmptyRow();
			}
		};
		buttonPanel.addButton(actionListener, "Add");
		buttonPanel.addOkButton(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int count = scenarioTableModel.getRowCount();
				for (int i = 0; i < count; i++) {
					// Rows flagged 0 are skipped, and rows deleted in the table are no longer in
					// the model, so only names added in this dialog are written.
					boolean newRow = scenarioTableModel.isNewRow(i);
					if (newRow) {
						try {
							WhatIfScenarioComplexType complexType = new WhatIfScenarioComplexType();
							String description = (String) scenarioTableModel.getValueAt(i, 0);
							setValues(complexType, description, description, description);
							WhatIfScenario whatIfScenario = WhatIfScenario.createFromCastor(complexType);
							environment.getDataStore().getRuns().getWhatIfScenarioDescriptors().add(description,
									environment.getSystemActivityDescriptor(), whatIfScenario);
						} catch (DataStoreException e1) {
							// A store failure escapes the listener before dispose, so the dialog
							// stays open, and scenarios already stored for earlier rows remain
							// added.
							throw new RuntimeException(e1);
						}
					}
				}
				dispose();
			}
		});
		buttonPanel.addCancelButton(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		TableColumnModel columnModel = table.getColumnModel();
		scenarioTableModel = new ScenarioTableModel(values);
		table.setModel(scenarioTableModel);
		table.setDefaultRenderer(Object.class, new ScenarioPanelRenderer());
		table.setDefaultEditor(Object.class, new ScenarioPanelCellEditor(values, new JTextField()));
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().add(table);
		TableColumn column1 = columnModel.getColumn(0);
		column1.setPreferredWidth(560);
		TableColumn column2 = columnModel.getColumn(1);
		column2.setPreferredWidth(40);
		this.setLayout(new BorderLayout());
		this.add(scrollPane, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.SOUTH);
		WindowUtils.changeToToolWindow(this);
		WindowUtils.centerToOwner(this);
		this.setSize(new Dimension(600, 300));
		// The dialog is application-modal, so this call returns only after OK or Cancel disposes
		// it; everything it shows must be set up before this point.
		setVisible(true);
	}
}
