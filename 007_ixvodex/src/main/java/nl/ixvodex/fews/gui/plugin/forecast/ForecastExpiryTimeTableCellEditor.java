/*
 * Shows cells of the expiry-time table as a read-only, borderless, transparent text field, so the
 * user can select and copy a cell's text through getSelectedText without changing it. Each call to
 * getTableCellEditorComponent builds a new field, looks up the row's task run through the table
 * model and picks the text by model column: dates through the shared DateFormat, the life time
 * rounded to whole minutes and shown as a time span, and anything else through String.valueOf.
 * getCellEditorValue returns null, so the editor never supplies a value.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;

import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

/**
 * Table cell editor that displays a text field for the date.
 */
public class ForecastExpiryTimeTableCellEditor extends AbstractCellEditor implements TableCellEditor
{
	/**
	 * Taken from the constructor's text field; setFont reapplies it to each new field built for a
	 * cell.
	 */
	private final Font defaultFont;
	private DateFormat dateFormat;
	private JTextField textField = new JTextField();
	/**
	 * With a threshold of one, a single mouse click starts editing.
	 */
	private static final int clickCountToStart = 1;

	/**
	 * Constructs a <code>ForecastExpiryTimeTableCellEditor</code> object using a <code>JTextField</code>.
	 * 
	 * @param dateFormat The date format
	 * 
	 * @throws IllegalArgumentException 
	 */
	public ForecastExpiryTimeTableCellEditor(DateFormat dateFormat) throws IllegalArgumentException
	{
		// A null format is rejected here, because every date cell and every tooltip goes through
		// it.
		Arguments.require.notNull(dateFormat);
		
		this.dateFormat = dateFormat;
		this.textField.setEditable(false);
		this.textField.setBorder(null);
		this.textField.setOpaque(false);
		defaultFont = this.textField.getFont();
	}

   /**
    * Initializes column.
    */
   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
   {
		// A new field per call keeps the text, font and tooltip of an earlier cell from carrying
		// over; getSelectedText reads whichever field was returned last.
		textField = new JTextField();
		this.textField.setEditable(false);
		this.textField.setBorder(null);
		this.textField.setOpaque(false);
		
		this.textField.setBackground(PredefinedColor.TEXT_BACKGROUND.getColor());
		this.textField.setForeground(UIManager.getColor("List.foreground"));
		
		// The model must be a ForecastExpiryTimeTableModel. Its getTaskRun maps the view row
		// through the sort indexes, so the task run matches the row on screen.
		ForecastExpiryTimeTableModel Model = (ForecastExpiryTimeTableModel)table.getModel();
		ForecastTaskRun taskRun = (ForecastTaskRun)Model.getTaskRun(row);
		
		long t;
		if (value != null)
		{
			// Converting the view column to the model index keeps the column constants valid after
			// the user reorders columns.
			int columnNumber = table.convertColumnIndexToModel(column);
			switch(columnNumber)
	        {
				case ForecastExpiryTimeTableModel.COLUMN_T0:
				case ForecastExpiryTimeTableModel.COLUMN_DISPATCH_TIME:
				case ForecastExpiryTimeTableModel.COLUMN_EXPIRY_TIME:
					this.setFont();
					this.textField.setText(this.dateFormat.format(value));
					break;
	
				case ForecastExpiryTimeTableModel.COLUMN_LIFE_TIME:
					this.setFont();
					
					t = (Long)value;
					long minuteInMilis = SimpleEquidistantTimeStep.MINUTE.getStepMillis();
					// Exact multiples are left alone. For a 60,000 ms step, 90,500 ms gives 1.508,
					// which rounds to 2, so 120,000 ms is shown.
					if (t % minuteInMilis != 0)
					{
						t = (long)(Math.round((double)t /(double)minuteInMilis) * minuteInMilis);
					}
					
					this.textField.setText(TimeSpan.formatTimeSpan((Long)t, new ArrayList<String>()));
					break;

				default:
					this.setFont();
					this.textField.setText(String.valueOf(value));
			}
			this.textField.setToolTipText(taskRun.getToolTipWithStateInfo(this.dateFormat));			
		}
       else
       {
			// A null value shows the literal text "null" and clears any tooltip.
			this.textField.setText("null");
			this.textField.setToolTipText(null);
       }

       return this.textField;
   }

   /*
    * Methods from TableCellEditor
    */
   public Object getCellEditorValue()
   {
       return null;
   }

   /**
    * Sets column editable for only edit mouse clicks.
    */
   public boolean isCellEditable(EventObject evt)
   {
       // Keyboard and other non-mouse events never start editing.
       if (evt instanceof MouseEvent)
       {
           return (((MouseEvent)evt).getClickCount() >= clickCountToStart);
       }
       return false;
   }
   
   /*
    * Utility methods
    */
   
   public String getSelectedText() { return this.textField.getSelectedText(); }
   /**
    * Takes effect from the next call of getTableCellEditorComponent; unlike the constructor, it
    * does not check for null.
    */
   public void setDateFormat(DateFormat dateFormat) { this.dateFormat = dateFormat; }
   
   private void setFont()
   {
	   this.textField.setFont(this.defaultFont);
   }
}
