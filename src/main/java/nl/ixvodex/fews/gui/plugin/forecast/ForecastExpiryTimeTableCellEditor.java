package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;

/**
 * Editor for the expiry time table that shows the cell as non-editable HTML, so a click lets the
 * user select and copy text. It never changes a value.
 */
public class ForecastExpiryTimeTableCellEditor extends AbstractCellEditor implements TableCellEditor
{
	// Components and variables
   private DateFormat dateFormat = null;
   private JEditorPane editorPane = new JEditorPane();

   /**
    * One click is enough to start the editor.
    */
   private static final int clickCountToStart = 1;

   public ForecastExpiryTimeTableCellEditor( DateFormat dateFormat )
      throws IllegalArgumentException
   {
      if (dateFormat == null)
      {
         throw new IllegalArgumentException("ForecastTableCellEditor: Argument 'dateFormat' is null.");
      }

      this.dateFormat = dateFormat;
      editorPane.setContentType("text/html");
      editorPane.setEditable(false);
      editorPane.setBorder(null);
      editorPane.setOpaque(false);
   }

	/**
	 * Returns the editor pane for the ForecastExpiryTimeTableCellEditor
	 *
	 * @param table the table
	 * @param value in the row
	 * @param isSelected selected row
	 * @param row selected row
	 * @param column selected column
	 * @return the editor component
	 */
   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
   {
      // A fresh pane is made for each edit, so getSelectedText reads from the pane currently
      // shown.
      editorPane = new JEditorPane();
      editorPane.setContentType("text/html");  		// Set content type
      editorPane.setEditable(false);  					// Set uneditable
      editorPane.setBorder(null);  							// No border
      editorPane.setOpaque(false);  						// Opaque property
      editorPane.setBackground(Color.WHITE);  			// Set background
      editorPane.setForeground(UIManager.getColor("List.foreground"));

      ForecastExpiryTimeTableModel tableModel = (ForecastExpiryTimeTableModel)table.getModel();
      ForecastTaskRun taskRun = (ForecastTaskRun)tableModel.getTaskRun(row);
      // Runs close to expiry are shown struck through.
      boolean almostExpired = taskRun.isAlmostExpired();

      if (value != null)
      {
         // Converted to a model column because the user may reorder columns in the view.
         int modelColumn = table.convertColumnIndexToModel(column);
         if (modelColumn==ForecastExpiryTimeTableModel.COLUMN_T0 || modelColumn==ForecastExpiryTimeTableModel.COLUMN_DISPATCH_TIME ||
             modelColumn==ForecastExpiryTimeTableModel.COLUMN_EXPIRY_TIME)
         {
            // Date columns hold Date values from the model and are formatted with the current
            // DateFormat.
            editorPane.setText(convertTextToHtml(dateFormat.format(value), almostExpired));
         }
         else
         {
            editorPane.setText(convertTextToHtml(String.valueOf(value), almostExpired));
         }
         editorPane.setToolTipText(taskRun.getToolTipWithStateInfo(dateFormat));
      }
      else
      {
         // A null value shows the literal word null, struck through like the rest when near
         // expiry, and drops the tooltip.
         editorPane.setText(convertTextToHtml("null", almostExpired));
         editorPane.setToolTipText(null);
      }

      return editorPane;
   }

	/**
	 * Gets the value when the editor is stopped
	 *
	 * @return value
	 */
   public Object getCellEditorValue()
   {
      // Return
      return null;
   }

	/**
	 * Checks if a cell is editable after an event
	 *
	 * @return true if the event is a mouse event with enough clicks
	 */
   public boolean isCellEditable(EventObject anEvent)
   {
      // If the source is MouseEvent
      if (anEvent instanceof MouseEvent)
      {
         // Return true if the click count is at least the start amount
         return ((MouseEvent)anEvent).getClickCount() >= clickCountToStart;
      }
      // Keyboard and other non-mouse events never start editing.
      return false;
   }

   /**
    * Get the selected text
    *
    * @return String selected text
    */
   public String getSelectedText()
   {
      // Get the selected text
      return editorPane.getSelectedText();
   }

   /**
    * Takes effect only the next time an editor component is built.
    */
   public void setDateFormat(DateFormat dateFormat)
   {
      this.dateFormat = dateFormat;
   }

   /**
    * Converts whitespace to non-breaking spaces.
    *
    * Converts text to html format, optionally struck through.
    *
    * @param text to format
    * @param strikeThrough whether to strike the text through
    * @return String Return the html formatted text
    */
   private String convertTextToHtml(String text, boolean strikeThrough)
   {
      String string = text;

      // Whitespace becomes &nbsp; so HTML does not collapse or wrap it: "Run A 1" becomes
      // "Run&nbsp;A&nbsp;1". A null text reaches the concatenation below and shows as null.
      if (string != null)
      {
         // Preprocess text
         string = string.replaceAll("\\s", "&nbsp;");
      }

      // If through striked than add tags
      if (strikeThrough)
      {
         // Add tags
         string = "<strike>" + string + "</strike>";
      }

      // Return with html tag
      return "<html><font face='sans-serif' size=2>" + string + "</font></html>";
   }
}
