package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.highlowsurgeselection;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import nl.ixvodex.fews.castor.HighLowSurgeSelectionModifierComplexType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.util.swing.JTablePlus;

/**
 * Header above the value table of one astronomical number: the number with HW or NW, the module instance of each
 * column, and for each reference column a check box that copies that column into the modified series.
 */
public class SurgeSelectionPanel extends JPanel {

	public SurgeSelectionPanel(final String hwlwLabel, final String shortLabel, final Color backgroundColor,
	                           final TimeSeriesFilters timeSeriesFilters, final SurgeTableModel surgeTableModel,
	                           final HighLowSurgeSelectionModifierComplexType castor) {
		super(new BorderLayout());
		setBackground(backgroundColor);

		final JLabel label = new JLabel(shortLabel + " " + hwlwLabel, SwingConstants.CENTER);
		add(label, BorderLayout.NORTH);

		// one column per time series filter: the modifier column first, then the reference columns of the castor
		final int columnCount = timeSeriesFilters.size();
		final DefaultTableModel labelsModel = new DefaultTableModel(1, columnCount) {
			@Override
			public boolean isCellEditable(final int row, final int column) {
				return false;
			}
		};
		for (int i = 0; i < columnCount; i++) {
			final TimeSeriesFilter filter = timeSeriesFilters.get(i);
			labelsModel.setValueAt(filter.getModuleInstanceDescriptor() != null ? filter.getModuleInstanceDescriptor().getId() : castor.getName(), 0, i);
		}
		final JTablePlus labelsTable = HighLowSurgeSelectionEditorUtils.createModuleLabelsJTable();
		labelsTable.setModel(labelsModel);
		labelsTable.setBackground(backgroundColor);
		for (int i = 0; i < columnCount; i++)
			labelsTable.getColumnModel().getColumn(i).setPreferredWidth(SurgeTable.COLUMN_WIDTH);
		add(labelsTable, BorderLayout.CENTER);

		final JCheckBox[] checkBoxes = new JCheckBox[columnCount];
		for (int i = 1; i < columnCount; i++) {
			final int column = i;
			checkBoxes[i] = new JCheckBox();
			checkBoxes[i].setBackground(backgroundColor);
			checkBoxes[i].addActionListener(e -> {
				if (!checkBoxes[column].isSelected())
					return;
				for (int j = 1; j < columnCount; j++) {
					if (j != column)
						checkBoxes[j].setSelected(false);
				}
				surgeTableModel.copyColumn(column);
			});
		}
		add(HighLowSurgeSelectionEditorUtils.createCheckBoxPanel(checkBoxes, backgroundColor), BorderLayout.SOUTH);
	}
}
