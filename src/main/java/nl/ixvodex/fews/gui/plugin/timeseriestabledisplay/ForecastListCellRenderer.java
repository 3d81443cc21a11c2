/*
 * Renders each forecast task run in a list as a label whose icon shows whether the run is current
 * and whose text lines up the workflow name, T0 and dispatch time in fixed-width fields.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestabledisplay;

import java.awt.Component;
import java.util.Date;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRun;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.TextUtils;

public class ForecastListCellRenderer extends DefaultListCellRenderer {
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		// The cast means every list value must be a ForecastTaskRun; any other value throws
		// ClassCastException.
		ForecastTaskRun run = (ForecastTaskRun) value;
		// Forecast icons

		Icon icon = FewsIcons.getIcon(run.isCurrent() ? FewsIcons.CURRENT_FORECAST :
			FewsIcons.APPROVED_FORECAST);
		label.setIcon(icon);

		// Label text
		TaskRunDescriptor taskRunDescriptor = run.getTaskRunDescriptor();
		StringBuilder sb = new StringBuilder();
		// The name is padded right to 60 and then left to 65, and each time field right to 40, so
		// the rows share field positions.
		sb.append(TextUtils.padLeft(TextUtils.padRight(run.getWorkflowName(), 60), 65));
		sb.append(TextUtils.padRight("T0 = " + new Date(taskRunDescriptor.getTime0()), 40));
		sb.append(TextUtils.padRight("dispatchTime = " + new Date(taskRunDescriptor.getDispatchTime()), 40));
		label.setText(sb.toString());

		return label;
	}
}
