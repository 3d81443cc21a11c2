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
 * Renders every cell of the expiry time table through one shared label. Each call resets colours,
 * text and tooltip for the cell being drawn.
 */
public class ForecastExpiryTimeTableCellRenderer implements TableCellRenderer
{
	// Components and variables
   private JLabel label = new JLabel();
   private DateFormat dateFormat = null;

   public ForecastExpiryTimeTableCellRenderer( DateFormat dateFormat )
      throws IllegalArgumentException
   {
      if (dateFormat == null)
      {
         throw new IllegalArgumentException("Argument 'dateFormat' is null.");
      }

      this.dateFormat = dateFormat;
      label.setOpaque(true);
      label.setBackground(Color.WHITE);
      // A 10-point font derived from the label's default font.
      label.setFont(label.getFont().deriveFont(10.0f));
   }

	/**
	 * Gets the label for the ForecastExpiryTimeTableCellRenderer
	 *
	 * @param table
	 * @param value
	 * @param isSelected
	 * @param hasFocus
	 * @param row
	 * @param column
	 * @return JLabel
	 */
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                            boolean hasFocus, int row, int column)
   {
      // If the value is selected
      if (isSelected)
      {
         // Set background & foreground
         label.setBackground(Color.LIGHT_GRAY);
         // Selected rows use fixed colours rather than the look-and-feel selection colours.
         label.setForeground(Color.BLACK);
      }
      else
      {
         // Set background & foreground
         label.setBackground(UIManager.getColor("List.background"));
         label.setForeground(UIManager.getColor("List.foreground"));
      }

      ForecastExpiryTimeTableModel tableModel = (ForecastExpiryTimeTableModel)table.getModel();
      // The row goes through the model's own sort indexes, the same way getValueAt does.
      ForecastTaskRun taskRun = (ForecastTaskRun)tableModel.getTaskRun(row);
      boolean almostExpired = taskRun.isAlmostExpired();
      label.setIcon(null);
      label.setText(null);

      if (value != null)
      {
         // Preprocess value
         int modelColumn = table.convertColumnIndexToModel(column);
         if (modelColumn==ForecastExpiryTimeTableModel.COLUMN_T0 || modelColumn==ForecastExpiryTimeTableModel.COLUMN_DISPATCH_TIME ||
             modelColumn==ForecastExpiryTimeTableModel.COLUMN_EXPIRY_TIME)
         {
            // Date columns hold Date values from the model and are formatted with the current
            // DateFormat.
            label.setText(convertTextToHtml(dateFormat.format(value), almostExpired));
         }
         else if (modelColumn==ForecastExpiryTimeTableModel.COLUMN_APPROVED_STATUS ||
                  modelColumn==ForecastExpiryTimeTableModel.COLUMN_SUCCESS_STATUS  ||
                  modelColumn==ForecastExpiryTimeTableModel.COLUMN_USED_STATE_TYPE)
         {
            Icon icon = null;
            switch (modelColumn)
            {
               case ForecastExpiryTimeTableModel.COLUMN_APPROVED_STATUS: icon = taskRun.getApprovedStatusIcon(); break;
               case ForecastExpiryTimeTableModel.COLUMN_SUCCESS_STATUS:  icon = taskRun.getSuccessStatusIcon();  break;
               case ForecastExpiryTimeTableModel.COLUMN_USED_STATE_TYPE: icon = taskRun.getUsedStateTypeIcon(); break;
            }
            // Status columns show the run's icon for that status.
            label.setIcon(icon);
         }
         else
         {
            label.setText(convertTextToHtml(String.valueOf(value), almostExpired));
         }
         // The tooltip comes from the run, not from the cell value.
         label.setToolTipText(taskRun.getToolTipWithStateInfo(dateFormat));
      }
      else
      {
         label.setText(convertTextToHtml("null", almostExpired));
         label.setToolTipText(null);
      }
      return label;
   }

   /**
    * Converts whitespace to non-breaking spaces.
    *
    * Converts text to html format, optionally struck through.
    *
    * @param text as the text to format
    * @param strikeThrough whether to strike the text through
    * @return String Return the html formatted text
    */
   private String convertTextToHtml(String text, boolean strikeThrough)
   {
      String string = text;

      if (string != null)
      {
         // As in the editor, "Run A 1" becomes "Run&nbsp;A&nbsp;1". A null text shows as null.
         string = string.replaceAll("\\s", "&nbsp;"); // replace whitespace
      }

      if (strikeThrough)
      {
         string = "<strike>" + string + "</strike>";
      }

      // Return
      return "<html>" + string + "</html>";
   }
}
