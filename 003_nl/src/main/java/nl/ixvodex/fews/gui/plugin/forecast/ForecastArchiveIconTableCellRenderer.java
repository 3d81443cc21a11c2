package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

public class ForecastArchiveIconTableCellRenderer extends DefaultTableCellRenderer {

    /**
     * Shows a forecast's storage location as an icon. String values are shown as plain text with
     * no icon. Null means the forecast exists only in the archive. Any other value must be a
     * TaskRunDescriptor: it shows a downloaded icon for archive integration runs and an
     * in-database icon otherwise.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (value != null && value instanceof String) {
			setText((String)value);
			setIcon(null);
			setToolTipText(null);
			return this;
		}

		// Clears text left over from an earlier cell, because the renderer instance is reused.
		setText("");

		// Select icon.
		if (value == null) {
			setIcon(FewsIcons.getIcon("archive/archived_forecast.png"));
			setToolTipText(Messages.get("ForecastArchiveListBox.ForecastInArchiveToolTip"));
			return this;
		}
		
		if (((TaskRunDescriptor)value).getSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION) {
			setIcon(FewsIcons.getIcon("archive/download_archived_forecast.png"));
			setToolTipText(Messages.get("ForecastArchiveListBox.ForecastDownloaded"));
			return this;
		}

		setIcon(FewsIcons.getIcon("archive/forecast_in_database.png"));
		setToolTipText(Messages.get("ForecastArchiveListBox.ForecastInDataStore"));
		return this;
	}

}
