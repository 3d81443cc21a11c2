/*
 * Shows the import status of each data feed in a sortable table that is reloaded on a timer. The
 * constructor checks its arguments, builds the table and popup menu, listens for completed task
 * runs and starts the timers. Every 500 ms the refresh timer reloads the data, but only if the
 * panel is showing, no repair/defrag is running, and guiDirty is set or the system time has
 * changed. guiDirty is set by completed runs, by the paused-clock timer on OC clients, by
 * startOCRefreshing and after clearing rows. loadImportStatus keeps the fetched imports array,
 * which the "Clear last imported" action maps selected rows back to. close stops the timers and
 * removes the listener.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.colors.TimeThresholds;
import nl.ixvodex.fews.common.tables.ImportStatusData;
import nl.ixvodex.fews.common.tables.ImportStatusTable;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.swing.DeprecatedSortButtonRenderer;
import nl.ixvodex.util.swing.JPopupMenuPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * The panel that shows the data import status by different data collectors. 
 */
public class ImportStatusPanel extends JPanel
{
    private static final Logger log = LogManager.getLogger();

	
	private FewsEnvironment         context;
	private ImportStatusTable       importStatusTable;
	private SystemMonitorTableModel tableModel;
	private JTable                  importStatusJTable;

	private Timer                   refreshTimer;
	private Timer                   systemTimePausedRefreshTimer = null;
	/**
	 * Starts as true so the first visible tick loads data. getAndSet reads and clears it in one
	 * step, so a set made between the check and the clear is not lost.
	 */
	private AtomicBoolean           guiDirty = new AtomicBoolean(true);
	/**
	 * Last system time seen by checkSystemTimeChanges; a different value forces a reload.
	 */
	private long                    systemTime;

	private TimeThresholds		  	defaultTimeThresholds;
	private HashMap                 extraTimeThresholds;
	private FastDateFormat          dateFormat;
	private HeaderListener			headerListener = null;
	/**
	 * The order here fixes the column indices used by the switch in initImportStatus and by
	 * setValueAt in loadImportStatus. Reordering it means changing both.
	 */
	private String[]                columnNames =
	{
		Messages.get("ImportStatusPanel.dataFeedId"),
		Messages.get("ImportStatusPanel.directory"),
		Messages.get("ImportStatusPanel.lastImportTime"),
		Messages.get("ImportStatusPanel.lastFileImported"),
		Messages.get("ImportStatusPanel.filesReadCount"),
		Messages.get("ImportStatusPanel.filesFailedCount")
	};
	private JPopupMenuPlus popupMenu;

	/**
	 * Snapshot from the last load; findImportForRow searches it to map a table row back to its
	 * record.
	 */
	private ImportStatusData[] imports;

	public ImportStatusPanel(FewsEnvironment context, TimeThresholds defaultTimeThresholds, HashMap extraTimeThresholds) throws DataStoreException
	{
	    if (context == null)
	    {
	      throw new IllegalArgumentException("Argument 'context' is null !");
	    }
	    if (defaultTimeThresholds == null)
	    {
	      throw new IllegalArgumentException("Argument 'defaultTimeThresholds' is null !");
	    }
	    if (extraTimeThresholds == null)
	    {
	      throw new IllegalArgumentException("Argument 'extraTimeThresholds' is null !");
	    }
	    
	    this.context = context;
	    this.defaultTimeThresholds = defaultTimeThresholds;
	    this.extraTimeThresholds = extraTimeThresholds;

	    dateFormat = context.getDateFormat();
	    importStatusTable = new ImportStatusTable(this.context.getDataSource());
	    systemTime = this.context.getSystemTime();

	    init();

		// Registered with this panel as the key, so close can remove it with
		// removeListeners(this).
		this.context.getDataStore().getRuns().getTaskRunDescriptors().addCompletedListener(this, taskRuns -> guiDirty.set(true));
		
		// The timers exist only after init, so they are started here and not earlier.
		refreshTimer.start();
	    if (systemTimePausedRefreshTimer != null)
	    {
	    	systemTimePausedRefreshTimer.start();
	    }
	}

	private void init()
	{
		setLayout(new BorderLayout());

		initImportStatus();
		JScrollPane importStatusJScrollPane = new JScrollPane(this.importStatusJTable);
		importStatusJScrollPane.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
		add(importStatusJScrollPane, BorderLayout.CENTER);

	    // refresh every half second if necessary
	    refreshTimer = new Timer(500, this::refreshTimerListener);
	    
        // for OC so we get the update of the clock when we have paused the clock
        if (context.getClientType() == ClientType.OC && !context.getDataSource().getLocal().isEmbedded())
        {
            // Fires once a minute (60000 ms), and only for OC clients on a non-embedded data
            // source. It keeps the display current while the clock is paused.
            systemTimePausedRefreshTimer = new Timer(60000, this::systemTimePausedRefreshTimerListener);
        }
	}
	
  	private void refreshTimerListener(ActionEvent e)
  	{
		if (!isShowing())
		{
	    	return;
		}
    	if (context.isRepairAndDefragRunning())
    	{
    		return;
    	}
        checkSystemTimeChanges();
		// Clears the flag while testing it, so each change causes at most one reload.
		if (!guiDirty.getAndSet(false))
		{
	    	return;
	    }
		refresh();
	}
  
  	private void systemTimePausedRefreshTimerListener(ActionEvent e)
  	{
	  	if (!isShowing())
  		{
	  		return;
  		}
		if (context.isRepairAndDefragRunning())
		{
			return;
		}
        // The cast requires the context to be a FewsExplorerEnvironment whenever this timer
        // exists.
        if (!((FewsExplorerEnvironment)context).isSystemTimePaused())
        {
        	return;
        }
        guiDirty.set(true);
	}
  
  	private void refresh()
    {
    	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	try
    	{
    	  loadImportStatus();
    	}
    	catch(Exception ase)
    	{
			// Any load failure is rethrown unchecked out of the timer callback; the finally block
			// still restores the cursor.
			throw new RuntimeException(Messages.get("ImportStatusPanel.RefreshError"), ase);
    	}
    	finally
    	{
    	  setCursor(null);
    	}
    }
    
  	// marks the display as dirty so the next timer tick refreshes it
  	public void startOCRefreshing()
  	{
  		guiDirty.set(true);
  	}


  	public void close()
  	{
  		refreshTimer.stop();
	    if (systemTimePausedRefreshTimer != null)
	    {
	    	systemTimePausedRefreshTimer.stop();
	    }
	    context.getDataStore().removeListeners(this);
   	}

  	private void initImportStatus()
  	{
		// Starts with zero rows; loadImportStatus sets the row count on each reload.
		tableModel = new SystemMonitorTableModel(columnNames,0);
		importStatusJTable = new JTable();

		popupMenu = new JPopupMenuPlus();
		popupMenu.setTextPrefixedWithNumber(false);
		popupMenu.setInvoker(importStatusJTable);
		popupMenu.add("Clear last imported", this::clearLastImported);
		popupMenu.registerAsContextMenu();

		DataTipManager.get().register(importStatusJTable);
	    importStatusJTable.setModel(tableModel);
	    importStatusJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
	    

		DeprecatedSortButtonRenderer renderer = new DeprecatedSortButtonRenderer();
	    TableColumnModel tcm = importStatusJTable.getColumnModel();
	    // Cases follow the columnNames order: 1 directory is widened, 2 last import time gets the
	    // threshold-colouring renderer, 4 and 5 are narrowed, and 5 files failed is highlighted.
	    for (int i = 0; i < tcm.getColumnCount(); i++)
	    {
	      TableColumn tc = tcm.getColumn(i);
	      tc.setHeaderRenderer(renderer);
	      
	      switch (i) 
	      {
		      case 1: tc.setPreferredWidth(300); break;
		      case 2:
	      		tc.setCellRenderer(
	      				new ImportStatusTableCellRenderer(dateFormat, defaultTimeThresholds, extraTimeThresholds)); 
	      		break;
		      case 4: tc.setPreferredWidth(50); break;
		      case 5: 
	      			  tc.setPreferredWidth(50);
		      		  tc.setCellRenderer(new FilesFailedTableCellRenderer());
		      		  break;
		      default: break;
	      }
	    }
		JTableHeader jth = importStatusJTable.getTableHeader();
		// The listener remembers the last clicked column and its direction, which loadImportStatus
		// reapplies after each reload.
		this.headerListener = new HeaderListener(jth, renderer);
		jth.addMouseListener(headerListener);
    }
  	
  	private void clearLastImported(ActionEvent actionEvent)
  	{
  		
		int rows[] = this.importStatusJTable.getSelectedRows();
		if(rows.length == 0)
		{
			log.warn("Please select a row before clearing last imported");
			return;
		}
  		
		// Rows whose record cannot be found are skipped. A database error on one row is logged and
		// does not stop the rest.
		for (int row : rows)
		{
			ImportStatusData entry = findImportForRow(row);
			if (entry == null)
			{
				continue;
			}

	        String mcId = entry.getMcId();
	        String dataFeedId = entry.getDataFeedId();

	        try
	        {
				this.importStatusTable.clearLastImported(mcId, dataFeedId);
	        }
	        catch (SQLException e)
	        {
				log.error("Failed to clear last imported for {} due to {}", dataFeedId, e);
	        }
  		}
		// Makes the next timer tick reload, so the cleared values appear.
		guiDirty.set(true);
  	}


  	private ImportStatusData findImportForRow(int row)
  	{
  		// Rows are sorted and do not follow the order of imports, so the record is found by
  		// matching the data feed id text and the directory shown in the row.
  		Object dataFeedId = tableModel.getValueAt(row, 0);
  		Object directory = tableModel.getValueAt(row, 1);
  		for (ImportStatusData candidate : imports)
  		{
  			if (("" + candidate.getDataFeedId()).equals(dataFeedId) && Objects.equals(candidate.getDirectory(), directory))
  			{
  				return candidate;
  			}
  		}
  		return null;
  	}

  	private void loadImportStatus() throws Exception
    {
		// Column 2 is looked up through its view index because the user may have dragged columns
		// to new positions.
		int columnViewIndex = importStatusJTable.convertColumnIndexToView(2);
		ImportStatusTableCellRenderer lastImportedCellRenderer = (ImportStatusTableCellRenderer) importStatusJTable.getColumnModel().getColumn(columnViewIndex).getCellRenderer();

		String mcId;
		// SA clients get the latest entry per data feed. Other clients get only the entries for
		// their session's mcId.
		if(context.getClientType() == ClientType.SA)
		{
			this.imports = this.importStatusTable.getAllLatestPerDataFeed();
		}
		else
		{
			mcId = context.getSession().getMcId();
			this.imports = this.importStatusTable.getAll(mcId);
		}

    	// One never-imported flag per entry, passed to the last-import-time renderer before the
    	// rows are filled.
    	lastImportedCellRenderer.setNeverImported(createNeverImportedFlagPerRow(imports));

        tableModel.setRowCount(this.imports.length);

        for (int row=0; row < this.imports.length; row++)
        {
          // Ids and counts are stored as strings. findImportForRow matches on that text and the
          // files-failed renderer tests for "0".
          tableModel.setValueAt("" + this.imports[row].getDataFeedId(), row,0);
          tableModel.setValueAt(this.imports[row].getDirectory(), row,1);
          Date date=new Date(this.imports[row].getLastImportTime());
          tableModel.setValueAt(date, row,2);
          tableModel.setValueAt(this.imports[row].getLastFileImported(), row,3);
          tableModel.setValueAt("" + this.imports[row].getFilesImportedCount(), row,4);
          tableModel.setValueAt("" + this.imports[row].getFilesFailedCount(), row,5);
        }
 		// -1 means no header has been clicked yet, so the table sorts on data feed id ascending.
 		// Otherwise the user's last sort is reapplied.
 		if (headerListener.getLastSortedColumn() == -1)
 		{
	        // initial sort
	        tableModel.sortByColumn(0, true);
 		}
 		else
 		{
 	        // sort on previous sorted column
	        tableModel.sortByColumn(headerListener.getLastSortedColumn(), headerListener.isLastIsAscent());
 		}
        // update the display with new data
        importStatusJTable.updateUI();
    }

  	private void checkSystemTimeChanges()
    {
    	long aSysTime = context.getSystemTime();
    	// A system time change, such as the clock moving forward, changes the time thresholds, so
    	// the table is marked for reload.
    	if (systemTime != aSysTime)
    	{
    		guiDirty.set(true);
    		systemTime = aSysTime;
    	}
    }

    private static boolean[] createNeverImportedFlagPerRow(ImportStatusData[] imports)
    {
    	boolean[] neverImported = new boolean[imports.length];
        for (int i=0; i<imports.length; i++)
        {
        	neverImported[i] = imports[i].isNeverImported();
        }

        return neverImported;
  	}

    /**
     * Uses the normal or selection background for empty or "0" counts. Any other count gets the
     * files-failed colour, even when the row is selected.
     */
    class FilesFailedTableCellRenderer extends DefaultTableCellRenderer
    {
  		@Override
  		public Component getTableCellRendererComponent(JTable table, Object
  			value, boolean isSelected, boolean buHasFocus, int row, int column)
  		{
  			super.getTableCellRendererComponent(table, value, isSelected, buHasFocus, row, column);

  			String stringValue = value == null ? "" : value.toString();
  			if (stringValue.isEmpty() || stringValue.equals("0"))
  			{
  				if (isSelected)
  					setBackground(table.getSelectionBackground());
  				else
  					setBackground(PredefinedColor.TABLE_CELL_BACKGROUND.getColor());
  			}
  			else
  			{
  				setBackground(PredefinedColor.TABLE_CELL_FILES_FAILED_BACKGROUND.getColor());
  			}

  			return this;
  		}
  	}
}
