package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a status column as its icon alone. This label itself is returned as the component for
 * every cell.
 */
public class ForecastIconTableCellRenderer extends JLabel implements TableCellRenderer
{
	// Components and variables
   private DateFormat dateFormat = null;

   public ForecastIconTableCellRenderer( DateFormat dateFormat )
      throws IllegalArgumentException
   {
      if (dateFormat == null)
      {
         throw new IllegalArgumentException("Argument 'dateFormat' is null.");
      }

      this.dateFormat = dateFormat;
      setOpaque(true);
      setBackground(Color.white);
   }

	/**
	 * Get the JComponent
	 *
	 * @param table the table
	 * @param value in the row
	 * @param isSelected selected row
	 * @param hasFocus
	 * @param row selected row
	 * @param column selected column
	 * @return TableCellRenderer
	 */
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                            boolean hasFocus, int row, int column)
   {
      // If cell selected
      if (isSelected)
      {
         // Set the backgound and foreground
         setBackground(Color.LIGHT_GRAY);
         setForeground(Color.BLACK);
      }
      // If the cell is not selected
      else
      {
         // Set the background and foreground
         setBackground(UIManager.getColor("List.background"));
         setForeground(UIManager.getColor("List.foreground"));
      }

      if (value != null)
      {
         // Looked up only for non-null values, so a null value needs no task run.
         ForecastTableModel tableModel = (ForecastTableModel)table.getModel();
         ForecastTaskRun taskRun = (ForecastTaskRun)tableModel.getTaskRun(row);
         Icon icon = null;

         // Get the model column
         int modelColumn = table.convertColumnIndexToModel(column);
         switch (modelColumn)
         {
            // Any column other than the three status columns gets no icon.
            case ForecastExpiryTimeTableModel.COLUMN_APPROVED_STATUS: icon = taskRun.getApprovedStatusIcon(); break;
            case ForecastExpiryTimeTableModel.COLUMN_SUCCESS_STATUS:  icon = taskRun.getSuccessStatusIcon();  break;
            case ForecastExpiryTimeTableModel.COLUMN_USED_STATE_TYPE: icon = taskRun.getUsedStateTypeIcon(); break;
         }
         setIcon(icon);
         // The tooltip comes from the run, not from the cell value.
         setToolTipText(taskRun.getToolTipWithStateInfo(dateFormat));
      }
      else
      {
         // A null value clears both icon and tooltip so nothing carries over from the previous
         // cell.
         setIcon(null);
         setToolTipText(null);
      }
      return this;
   }
}
