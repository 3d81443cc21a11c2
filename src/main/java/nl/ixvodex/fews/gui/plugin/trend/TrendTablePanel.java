/*
 * Shows time series rows in a Swing table inside a titled scroll panel, and prints that table. The
 * constructor builds the table first and then sets up its model, column widths, cell renderers and
 * header renderer. One header renderer instance is shared by every column and by the header mouse
 * listener, so a period length set through it in displayData reaches all headers at once. Callers
 * fill the table with displayData, empty it with clearTable and print it with printTable.
 */
package nl.ixvodex.fews.gui.plugin.trend;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.util.swing.MultiLineToolTip;

import org.apache.log4j.Logger;

/**
 * This panel shows a table with time series
 */
public class TrendTablePanel extends JPanel
{
	private static final Logger log = Logger.getLogger ( TrendTablePanel.class );
	
	private JTable table;
	private TrendTableModel trendTableModel;
	/**
	 * A single instance is given to every column as its header renderer and to the header mouse
	 * listener, so all of them share its state.
	 */
	private TrendTableHeaderRenderer headerRenderer = new TrendTableHeaderRenderer ( 									TrendDisplay.getLanguage().getString( "TrendDisplayTableColumn.51"),
																					TrendDisplay.getLanguage().getString( "TrendDisplayTableColumn.52"));
	
	/**
	 * @param columnNames names of the table columns
	 * @param dateFormat format used for date cells
	 * @param numberFormat format used for number cells
	 */
	public TrendTablePanel(String[] columnNames, SimpleDateFormat dateFormat, NumberFormat numberFormat)
	{
		// The checks come first so a null argument fails with a clear message before any Swing
		// component is built.
		if ( columnNames == null )
			throw new IllegalArgumentException( "Argument 'columnNames' is null." );
		if ( dateFormat == null )
			throw new IllegalArgumentException( "Argument 'dateFormat' is null." );
		if ( numberFormat == null )
			throw new IllegalArgumentException( "Argument 'numberFormat' is null." );

		// init must run before initTable, because initTable configures the table object that init
		// creates; the reverse order would hit a null table.
		init();
		initTable( columnNames, dateFormat, numberFormat );
	}

	/**
	 * initialize GUI
	 */
	private void init()
	{
		// panel
		setLayout( new BorderLayout() );
		setBorder( FewsDialogUtil.getTitledEtchBorder("") );

		JScrollPane tableScrollPane = new JScrollPane();
		tableScrollPane.setAutoscrolls( true );

		// The anonymous subclass overrides tooltip creation so every tooltip shown by the table is
		// a MultiLineToolTip.
		table = new JTable()
		{
			public JToolTip createToolTip()
			{
				return new MultiLineToolTip();
			}
		};
		tableScrollPane.getViewport().add( table );
		add( tableScrollPane, BorderLayout.CENTER );
	}

	/**
	 * Init table characteristics like column widths, renderers etc
	 */
	private void initTable(String[] columnNames, SimpleDateFormat dateFormat, NumberFormat numberFormat)
	{
		// With auto resize off the preferred widths set below are kept and the scroll pane scrolls
		// sideways instead of squeezing the columns.
		table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		table.getTableHeader().setReorderingAllowed( false );
		table.setShowGrid( false );
		trendTableModel = new TrendTableModel(columnNames);
		table.setModel ( trendTableModel );
		
		TableColumnModel columnModel = table.getColumnModel();
		for ( int i=0; i<columnModel.getColumnCount(); i++ )
		{
			TableColumn column = columnModel.getColumn( i );

			// Each column stays between 20 and 300 pixels, whatever width the user drags it to.
			column.setMinWidth( 20 );
			column.setMaxWidth( 300 );
			
			// Columns 0 and 5 get 60 pixels, column 7 gets 80, columns 3 and 4 get 120, and all
			// others 100.
			if (i == 0 || i == 5)
				column.setPreferredWidth( 60 );
			else if (i == 7)
				column.setPreferredWidth( 80 );
			else if (i == 3 || i == 4)
				column.setPreferredWidth( 120 );
			else
				column.setPreferredWidth( 100 );

			// Each column gets its own renderer, and each renderer is told the total number of
			// columns.
			column.setCellRenderer( new TrendTableCellRenderer( dateFormat, numberFormat, columnNames.length) );
			
			columnModel.getColumn( i ).setHeaderRenderer( headerRenderer );
		}

		JTableHeader header = table.getTableHeader();
		header.addMouseListener( new TrendTableHeaderListener(header, headerRenderer));
	}

	public void initialize()
	{
	}

	/**
	 * Clear contents table
	 */
	public void clearTable()
	{
		// Firing the change event after removing the rows makes the JTable repaint with no rows.
		trendTableModel.removeRows();
		trendTableModel.fireTableDataChanged();
	}

	/**
	 * Fill table using a data table
	 */
	public void displayData( int    numRows,
		                      Object[][]  tableData,
		                      long        periodLength )
	{
		// Integer division drops the remainder, so a period of 90 minutes (5,400,000 ms) gives 1
		// hour.
		long numHours = periodLength / 3600000L;
		// Column 4 must exist, so the table needs at least five columns; its header renderer is
		// the shared field instance, so every header receives the period length.
		TrendTableHeaderRenderer headerRenderer = (TrendTableHeaderRenderer)(table.getColumnModel().getColumn(4)).getHeaderRenderer();
		headerRenderer.setPeriodLength (numHours);

		trendTableModel.setRows(numRows, tableData);
		trendTableModel.fireTableDataChanged();
		updateUI();
		
		// Sorting runs only after the new rows are set and the change event is fired.
		trendTableModel.sort();
	}

	/**
	 * print the table.
	 *
	 */
	public void printTable(String strSystemTime, String[] selectedGroupNames)
	{
		if ( strSystemTime == null )
			throw new IllegalArgumentException( "Argument 'strSystemTime' is null." );
		if ( selectedGroupNames == null )
			throw new IllegalArgumentException( "Argument 'selectedGroupNames' is null.");

		// With groups "A" and "B" the header reads the localized header text, two spaces, "A, B",
		// nine spaces, then the system time.
		String headerString = TrendDisplay.getLanguage().getString( "TrendDisplayPrint.Header" ) + "  ";
		for ( int i=0; i<selectedGroupNames.length; i++ )
		{
			headerString += selectedGroupNames[i];
			if (i < selectedGroupNames.length - 1)
				headerString += ", ";
		}
		headerString += "         " + strSystemTime;

		// The wait cursor is reset in the finally block, so it is restored even when building the
		// printable or showing the dialog throws.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			// The footer pattern receives the page number as argument 0, so page three prints as
			// "- 3 -". The header string is quoted so that it prints literally.
			Printable printable = table.getPrintable(JTable.PrintMode.FIT_WIDTH,
			                                         new MessageFormat("'" + headerString.replace("'", "''") + "'"),
			                                         new MessageFormat("- {0} -"));
			
			PrinterJob job = PrinterJob.getPrinterJob();
			
			job.setPrintable(printable);
			
			PrintRequestAttributeSet attr = new HashPrintRequestAttributeSet();
			// If the user cancels the print dialog nothing is printed and no message is shown.
			boolean printAccepted = job.printDialog(attr);
			if (printAccepted)
			{
				try
				{
					job.print(attr);
				}
				catch(PrinterException e)
				{
					// A print failure is logged and reported in a dialog instead of being thrown
					// to the caller.
					log.error("Error during print from TrendDisplay: ",e);
					JOptionPane.showMessageDialog(this, "Table cannot be printed ! See more info in the logging file",	"TrendDisplay",JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		finally
		{
			setCursor(null);
		}
	}
	
}
