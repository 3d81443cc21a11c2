/*
 * Lets the user include or exclude task runs and their threshold crossing events in two linked
 * tables; selecting rows in the upper task run table fills the lower table with the events of
 * those runs. The include flags live on the task run and event objects themselves, so checkbox
 * edits take effect at once. storeCurrentSettings keeps a snapshot of all flags: Cancel or closing
 * the window restores it, and OK or Apply call the external apply listener only when the flags
 * differ from it. Save writes the identifiers of excluded runs and events to a file; load marks
 * everything included and then excludes what the file lists. The snapshot arrays stay null until
 * storeCurrentSettings runs, which setTaskRuns does.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore.taskrunfilter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.fews.gui.plugin.thresholdskillscore.SkillScoreTaskRunDescriptor;
import nl.ixvodex.fews.gui.plugin.thresholdskillscore.ThresholdSkillScoreDisplay;
import nl.ixvodex.fews.gui.plugin.thresholdskillscore.ThresholdSkillScoreEvent;
import nl.ixvodex.fews.gui.plugin.thresholdskillscore.ThresholdSkillScoreUtil;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;

public class TaskRunFilterDialog extends JDialog
{
  /**
   * Save and load build identifiers with these same two formats, because loading matches the
   * file's lines as exact strings. The fixed pattern and the US symbols keep the text independent
   * of the default locale, so 1.5 is always written as "1.500".
   */
  private static final SimpleDateFormat filterSaveLoadDateFormat                = new SimpleDateFormat( "dd/MM/yyyy HH:mm:ss", Locale.US );
  private static final DecimalFormat filterSaveLoadDecimalFormat                = new DecimalFormat( "0.000", new DecimalFormatSymbols( Locale.US ) );

  private static final Messages language                                        = ThresholdSkillScoreDisplay.getLanguage();
  /**
   * The toggle button shows the caption of the action its next press performs, so
   * includeAllCaption appears only after everything has been excluded.
   */
  private static final String includeAllCaption                                 = language.getString( "TaskRunFilterDialogButton.IncludeAll" );
  private static final String excludeAllCaption                                 = language.getString( "TaskRunFilterDialogButton.ExcludeAll" );

  private final JTable taskRunTable;
  private final JTable thresholdCrossingEventsTable;
  private final TaskRunTableModel taskRunTableModel;
  private final ThresholdCrossingEventsTableModel thresholdCrossingEventsTableModel;

  // for cancel button: remember the previous settings to be able to reset if this dialog's OK button is not pressed
  private boolean[] previousTaskRunSettings                                     = null;
  /**
   * Indexed as [task run][event] in model order at the time of the snapshot. haveSettingsChanged
   * and revertSettings assume that the run list and each event list keep the same length and order
   * until the next snapshot.
   */
  private boolean[][] previousEventSettings                                     = null;
  // for apply button: remember the applying listener
  private ActionListener applyListener                                          = null;

  private JButtonPanel buttonPanel;
  private JButton okButton;
  private JButton applyButton;
  private JButton saveButton;
  private JButton loadButton;
  private JButton includeOrExcludeAllButton;

  /**
   * includeAll records only what the toggle button last did and is not derived from the flags, so
   * checkbox edits leave it unchanged. initialIncludeAll is its value at the last snapshot, which
   * lets revert restore the button caption.
   */
  private boolean initialIncludeAll                                             = true;
  private boolean includeAll                                                    = true;

  /**
   * Unlike Apply, OK stores no new snapshot, because the dialog is disposed right afterwards; the
   * next setTaskRuns stores one.
   */
  private ActionListener okButtonActionListener                                 = new ActionListener()
  {
    public void actionPerformed( ActionEvent e )
    {
      if (haveSettingsChanged())
      {
        setOkApplyLoadSaveButtonsEnabled( false );
        // applyListener must have been set through setApplyListener before this point; with a null
        // listener this call throws once any flag has changed.
        applyListener.actionPerformed( new ActionEvent( this, 0, "Apply" ) );
        setOkApplyLoadSaveButtonsEnabled( true );
      }
      dispose();
    }
  };

  private ActionListener applyButtonListener                                    = new ActionListener()
  {
    public void actionPerformed( ActionEvent e )
    {
      if (haveSettingsChanged())
      {
        setOkApplyLoadSaveButtonsEnabled( false );
        applyListener.actionPerformed( new ActionEvent( this, 0, "Apply" ) );
        // The snapshot is refreshed after applying, so a later Cancel goes back to the applied
        // state and not to the state before Apply.
        storeCurrentSettings();
        setOkApplyLoadSaveButtonsEnabled( true );
      }
    }
  };

  private ActionListener saveButtonListener                                     = new ActionListener()
  {
    public void actionPerformed( ActionEvent e )
    {
      // The buttons stay disabled while the file chooser and the write run, so OK, Apply, Save or
      // Load cannot be triggered again until they finish.
      setOkApplyLoadSaveButtonsEnabled( false );
      saveExcludedTaskRunsAndEvents();
      setOkApplyLoadSaveButtonsEnabled( true );
    }
  };

  private ActionListener loadButtonListener                                     = new ActionListener()
  {
    public void actionPerformed( ActionEvent e )
    {
      setOkApplyLoadSaveButtonsEnabled( false );
      loadAndApplyExcludedTaskRunsAndEvents();
      setOkApplyLoadSaveButtonsEnabled( true );
    }
  };

  private void setOkApplyLoadSaveButtonsEnabled( boolean enabled )
  {
    okButton.setEnabled( enabled );
    applyButton.setEnabled( enabled );
    saveButton.setEnabled( enabled );
    loadButton.setEnabled( enabled );
  }

  /**
   * Runs when the window is closed and is also passed to the Cancel button. It puts back the
   * snapshot flags before disposing, so edits made since the last snapshot are lost.
   */
  private WindowListener windowClosingAndCancelButtonListener                   = new WindowAdapter()
  {
    public void windowClosing( WindowEvent e )
    {
      revertSettings();
      dispose();
    }
  };

  private ActionListener includeAllButtonActionListener                         = new ActionListener()
  {
    public void actionPerformed( ActionEvent e )
    {
      // Example: includeAll starts true, so the first press sets it to false, excludes every run
      // and event, and switches the caption to include-all.
      includeAll = !includeAll;
      setAllIncluded( includeAll );
      setAllButtonCaption( includeAll );
    }
  };

  private void setAllButtonCaption( boolean allIncluded )
  {
    if (allIncluded)
    {
      includeOrExcludeAllButton.setText( excludeAllCaption );
    }
    else
    {
      includeOrExcludeAllButton.setText( includeAllCaption );
    }
  }

  /**
   * Sets the flag on every task run and on every event of each run, not only on the rows shown or
   * selected. Both models are then notified so that their checkboxes repaint.
   */
  private void setAllIncluded( boolean included )
  {
    // set selected in all taskruns and events in all taskruns
    for (SkillScoreTaskRunDescriptor taskRun : taskRunTableModel.getTaskRuns())
    {
      taskRun.setIncluded( included );
      for (ThresholdSkillScoreEvent event : taskRun.getEvents())
      {
        event.setIncluded( included );
      }
    }

    taskRunTableModel.fireTableDataChanged();
    thresholdCrossingEventsTableModel.fireTableDataChanged();
  }

  /**
   * The event table shows the events of all selected runs joined in the order of the selected
   * rows. For example, selecting runs with 2 and 3 events gives 5 rows. With no selection the
   * event table becomes empty.
   */
  private ListSelectionListener taskRunSelectionListener                        = new ListSelectionListener()
  {
    public void valueChanged( ListSelectionEvent e )
    {
      int[] selectedTableRows = taskRunTable.getSelectedRows();
      ArrayList<ThresholdSkillScoreEvent> eventsList = new ArrayList<ThresholdSkillScoreEvent>();
      for (int selectedTableRow : selectedTableRows)
      {
        // View indices differ from model indices once the row sorter has reordered the rows, so
        // each index is converted before the model is asked for the run.
        int selectedTableModelRow = taskRunTable.convertRowIndexToModel( selectedTableRow );
        SkillScoreTaskRunDescriptor selectedTaskRun = taskRunTableModel.getTaskRun( selectedTableModelRow );
        eventsList.addAll( selectedTaskRun.getEvents() );
      }
      thresholdCrossingEventsTableModel.setEvents( eventsList.toArray( new ThresholdSkillScoreEvent[eventsList.size()] ) );
    }
  };

  /**
   * When there is an owner the dialog is sized relative to it. For example, a 1000 x 600 owner
   * gives 1000*4/5 = 800 by 600*2/3 = 400, with integer division after the cast. Without an owner
   * the packed size is kept and the dialog is not centred.
   */
  public TaskRunFilterDialog( JFrame owner, boolean modal )
  {
    super( owner, modal );

    taskRunTableModel = new TaskRunTableModel( this );
    taskRunTable = new JTable( taskRunTableModel );
    thresholdCrossingEventsTableModel = new ThresholdCrossingEventsTableModel();
    thresholdCrossingEventsTable = new JTable( thresholdCrossingEventsTableModel );

    initTables();
    initGUI();

    pack();
    if (owner != null)
    {
      int width = (int) owner.getSize().getWidth() * 4 / 5;
      int height = (int) owner.getSize().getHeight() * 2 / 3;
      setSize( width, height );
    }
    setResizable( true );

    if (owner != null)
    {
      WindowUtils.centerToOwner( this );
    }
  }

  /**
   * One shared renderer centres the text in every column except INCLUDED. It formats Date values
   * through ThresholdSkillScoreUtil.formatTime and shows null as the text "null". INCLUDED keeps
   * the table's default renderer for its column class.
   */
  private void initTables()
  {
    // checkbox is to the left, others centered
    DefaultTableCellRenderer customTableCellRenderer = new DefaultTableCellRenderer()
    {
      protected void setValue( Object value )
      {
        final String text;
        if (value != null)
        {
          if (value instanceof Date)
          {
            Date date = (Date) value;
            text = ThresholdSkillScoreUtil.formatTime( date.getTime() );
          }
          else
          {
            text = value.toString();
          }
        }
        else
        {
          text = "null";
        }

        super.setText( text );
      }
    };
    customTableCellRenderer.setHorizontalAlignment( JLabel.CENTER );

    // taskrun table
    taskRunTable.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
    taskRunTable.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
    taskRunTable.setShowGrid( false );
    taskRunTable.getSelectionModel().addListSelectionListener( taskRunSelectionListener );
    // The column model is built from the table model, so column i is taken to be the column type
    // with intId i. Each column's preferred width comes from its enum entry and is kept between 40
    // and 600.
    for (int i=0; i<taskRunTable.getColumnModel().getColumnCount(); i++)
    {
      TableColumn column = taskRunTable.getColumnModel().getColumn( i );
      TaskRunTableColumnType columnType = TaskRunTableColumnType.getByIntId( i );
      assert (columnType != null);
      column.setMinWidth( 40 );
      column.setPreferredWidth( TaskRunTableColumnType.getWidth( i ) );
      column.setMaxWidth( 600 );
      if (columnType != TaskRunTableColumnType.INCLUDED)
      {
        column.setCellRenderer( customTableCellRenderer );
      }
    }
    // Sorting by header click is why the selection listener converts view rows to model rows.
    TableRowSorter<TaskRunTableModel> taskRunTableRowSorter = new TableRowSorter<TaskRunTableModel>( taskRunTableModel );
    taskRunTable.setRowSorter( taskRunTableRowSorter );

    // event table
    thresholdCrossingEventsTable.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
    thresholdCrossingEventsTable.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
    thresholdCrossingEventsTable.setShowGrid( false );
    for (int i=0; i<thresholdCrossingEventsTable.getColumnModel().getColumnCount(); i++)
    {
      TableColumn column = thresholdCrossingEventsTable.getColumnModel().getColumn( i );
      ThresholdCrossingEventsTableColumnType columnType = ThresholdCrossingEventsTableColumnType.getByIntId( i );
      assert (columnType != null);
      column.setMinWidth( 40 );
      column.setPreferredWidth( ThresholdCrossingEventsTableColumnType.getWidth( i ) );
      column.setMaxWidth( 600 );
      if (columnType != ThresholdCrossingEventsTableColumnType.INCLUDED)
      {
        column.setCellRenderer( customTableCellRenderer );
      }
    }
    TableRowSorter<ThresholdCrossingEventsTableModel> thresholdCrossingEventsTableRowSorter
    = new TableRowSorter<ThresholdCrossingEventsTableModel>( thresholdCrossingEventsTableModel );
    thresholdCrossingEventsTable.setRowSorter( thresholdCrossingEventsTableRowSorter );
  }

  private void initGUI()
  {
    setTitle( language.getString( "TaskRunFilterDialog.Title" ) );
    // DO_NOTHING_ON_CLOSE sends a window close through windowClosingAndCancelButtonListener, which
    // reverts the flags before disposing, instead of simply hiding the dialog.
    setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
    addWindowListener( windowClosingAndCancelButtonListener );

    Container container = getContentPane();
    getContentPane().setLayout( new java.awt.BorderLayout() );

    buttonPanel = new JButtonPanel( getRootPane() );
    okButton = buttonPanel.addOkButton( okButtonActionListener );
    buttonPanel.addCancelButton( windowClosingAndCancelButtonListener );
    applyButton = buttonPanel.addApplyButton( applyButtonListener );
    // The button starts with the exclude-all caption, matching includeAll's initial value of true.
    includeOrExcludeAllButton = buttonPanel.addButton( includeAllButtonActionListener, excludeAllCaption );
    saveButton = buttonPanel.addButton( saveButtonListener,
        language.getString( "TaskRunFilterDialogButton.SaveFilters" ),
        language.getMnemonic( "TaskRunFilterDialogButton.SaveFilters" ) );
    loadButton = buttonPanel.addButton( loadButtonListener,
        language.getString( "TaskRunFilterDialogButton.LoadFilters" ),
        language.getMnemonic( "TaskRunFilterDialogButton.LoadFilters" ) );

    JScrollPane taskRunScrollPane = new JScrollPane();
    taskRunScrollPane.setBorder( null );
    taskRunScrollPane.setAutoscrolls( true );
    taskRunScrollPane.getViewport().add( taskRunTable );
    taskRunScrollPane.setColumnHeaderView( taskRunTable.getTableHeader() );

    JScrollPane thresholdCrossingEventScrollPane = new JScrollPane();
    thresholdCrossingEventScrollPane.setBorder( null );
    thresholdCrossingEventScrollPane.setAutoscrolls( true );
    thresholdCrossingEventScrollPane.getViewport().add( thresholdCrossingEventsTable );
    thresholdCrossingEventScrollPane.setColumnHeaderView( thresholdCrossingEventsTable.getTableHeader() );

    JSplitPane splitPane = new JSplitPane( JSplitPane.VERTICAL_SPLIT );
    splitPane.add( taskRunScrollPane, JSplitPane.TOP );
    splitPane.add( thresholdCrossingEventScrollPane, JSplitPane.BOTTOM );
    splitPane.setDividerSize( 15 );
    // Task runs are shown above events, with the divider first placed 200 pixels from the top.
    splitPane.setDividerLocation( 200 );

    container.add( splitPane, java.awt.BorderLayout.CENTER );
    container.add( buttonPanel, BorderLayout.SOUTH );
    setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
  }

  /**
   * Centres the dialog on its owner again and makes it visible if it is hidden, so this call can
   * also reopen the dialog.
   */
  public void toFront()
  {
    WindowUtils.centerToOwner( this );
    super.toFront();
    if(!isVisible())
    {
      setVisible( true );
    }
  }

  /**
   * The new runs become the baseline for change detection and Cancel. This call also sets the
   * snapshot of includeAll and the button caption to the current includeAll value.
   */
  public void setTaskRuns( SkillScoreTaskRunDescriptor[] taskRuns )
  {
    taskRunTableModel.setTaskRuns( taskRuns );
    storeCurrentSettings();
  }

  public void setApplyListener( ActionListener applyListener )
  {
    this.applyListener = applyListener;
  }

  /**
   * Repaints the event rows without replacing them, for use when event flags have changed
   * elsewhere.
   */
  public void updateThresholdCrossingEventsTable()
  {
    thresholdCrossingEventsTableModel.fireTableDataChanged();
  }

  public void clearThresholdCrossingEventsTable()
  {
    thresholdCrossingEventsTableModel.setEvents( new ThresholdSkillScoreEvent[0] );
  }

  /**
   * Copies every run flag and every event flag into fresh arrays sized by the current counts,
   * replacing the previous snapshot.
   */
  public void storeCurrentSettings()
  {
    initialIncludeAll = includeAll;
    setAllButtonCaption( initialIncludeAll );

    SkillScoreTaskRunDescriptor[] taskRuns = taskRunTableModel.getTaskRuns();
    previousTaskRunSettings = new boolean[taskRuns.length];
    previousEventSettings = new boolean[taskRuns.length][];
    for (int n = 0; n < taskRuns.length; n++)
    {
      previousTaskRunSettings[n] = taskRuns[n].isIncluded();
      ArrayList<ThresholdSkillScoreEvent> events = taskRuns[n].getEvents();
      previousEventSettings[n] = new boolean[events.size()];
      for (int k = 0; k < events.size(); k++)
      {
        previousEventSettings[n][k] = events.get( k ).isIncluded();
      }
    }
  }
  
  /**
   * Returns true at the first flag that differs from the snapshot, checking each run before its
   * events. It returns false when nothing differs, and also when there are no runs.
   */
  private boolean haveSettingsChanged()
  {
    SkillScoreTaskRunDescriptor[] taskRuns = taskRunTableModel.getTaskRuns();
    for (int n = 0; n < taskRuns.length; n++)
    {
      if (taskRuns[n].isIncluded() != previousTaskRunSettings[n])
      {
        return true;
      }
      ArrayList<ThresholdSkillScoreEvent> events = taskRuns[n].getEvents();
      for (int k = 0; k < events.size(); k++)
      {
        if (events.get( k ).isIncluded() != previousEventSettings[n][k])
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Writes the snapshot flags back onto the run and event objects and restores includeAll and the
   * button caption.
   */
  private void revertSettings()
  {
    includeAll = initialIncludeAll;
    setAllButtonCaption( includeAll );

    SkillScoreTaskRunDescriptor[] taskRuns = taskRunTableModel.getTaskRuns();
    for (int n = 0; n < taskRuns.length; n++)
    {
      taskRuns[n].setIncluded( previousTaskRunSettings[n] );
      ArrayList<ThresholdSkillScoreEvent> events = taskRuns[n].getEvents();
      for (int k = 0; k < events.size(); k++)
      {
        events.get( k ).setIncluded( previousEventSettings[n][k] );
      }
    }
  }

  /**
   * The file has a header line, one identifier per excluded run, a second header, and one
   * identifier per excluded event, including events of runs that are themselves excluded. A null
   * file from the chooser means the user cancelled, and an existing file is replaced only after
   * the user confirms.
   */
  private void saveExcludedTaskRunsAndEvents()
  {
    File file = ThresholdSkillScoreUtil.chooseFile( this, true, "Save threshold crossing event filters", "csv", "csv files" );
    if (file == null) { return; } // means that cancel was pressed
    if (file.exists())
    {
      int choice = JOptionPane.showConfirmDialog( this,
          "File '" + file.getAbsolutePath() + "' already exists. Do you want to replace it?",
          "Save threshold crossing event filters",
          JOptionPane.YES_NO_OPTION,
          JOptionPane.WARNING_MESSAGE );
      if (choice != JOptionPane.YES_OPTION) { return; }
    }

    ArrayList<String> lines = new ArrayList<String>();
    lines.add( "excluded task runs:" );
    for (SkillScoreTaskRunDescriptor taskRun : taskRunTableModel.getTaskRuns())
    {
      if (!taskRun.isIncluded())
      {
        lines.add( taskRun.getUniqueIdentifier( filterSaveLoadDateFormat ) );
      }
    }
    lines.add( "excluded events:" );
    for (SkillScoreTaskRunDescriptor taskRun : taskRunTableModel.getTaskRuns())
    {
      for (ThresholdSkillScoreEvent event : taskRun.getEvents())
      {
        if (!event.isIncluded())
        {
          lines.add( event.getUniqueIdentifier( filterSaveLoadDateFormat, filterSaveLoadDecimalFormat ));
        }
      }
    }

    try
    {
      PrintWriter writer = null;
      try
      {
        writer = new PrintWriter( new FileWriter( file ) );
        for (String line : lines)
        {
          writer.println( line );
        }
        // PrintWriter reports write failures only through checkError and does not throw them. The
        // IOException catch below covers the FileWriter failing to open the file.
        if (writer.checkError())
        {
          JOptionPane.showMessageDialog( this,
              "Error while writing file " + file.getAbsolutePath(),
              "Cannot save filters",
              JOptionPane.WARNING_MESSAGE);
        }

      }
      finally
      {
        // The writer is closed in finally, so it is closed on the checkError path as well.
        if (writer != null)
        {
          writer.close();
        }
      }
    }
    catch (IOException e)
    {
      JOptionPane.showMessageDialog( this,
          "Error while opening, writing or closing file " + file.getAbsolutePath(),
          "Cannot save filters",
          JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   * Asks for confirmation before choosing a file. A cancel, a missing file or a read error leaves
   * every flag as it was, because flags change only after the whole file has been read.
   */
  private void loadAndApplyExcludedTaskRunsAndEvents()
  {
    int choice = JOptionPane.showConfirmDialog( this,
        "This will overwrite the current filter settings. Do you want to continue?",
        "Load threshold crossing event filters",
        JOptionPane.YES_NO_OPTION,
        JOptionPane.INFORMATION_MESSAGE );
    if (choice != JOptionPane.YES_OPTION) { return; }

    File file = ThresholdSkillScoreUtil.chooseFile( this, false, "Load threshold crossing event filters", "csv", "csv files" );
    if (file == null) { return; }
    if (!file.exists())
    {
      JOptionPane.showMessageDialog( this,
          "The file to load is not found: " + file.getAbsolutePath(),
          "Load threshold crossing event filters",
          JOptionPane.WARNING_MESSAGE);
      return;
    }

    ArrayList<String> list = new ArrayList<String>();
    try
    {
      BufferedReader reader = null;
      try
      {
        reader = new BufferedReader( new FileReader( file ) );
        // Every line is kept, headers included; a header is matched only if a run or event
        // identifier equals it exactly.
        for (String line = reader.readLine(); line != null; line = reader.readLine())
        {
          list.add( line );
        }
      }
      finally
      {
        if (reader != null)
        {
          reader.close();
        }
      }
    }
    catch (FileNotFoundException e)
    {
      JOptionPane.showMessageDialog( this,
          "Cannot open file " + file.getAbsolutePath(),
          "Cannot load filters",
          JOptionPane.WARNING_MESSAGE);
      return;
    }
    catch (IOException e)
    {
      JOptionPane.showMessageDialog( this,
          "Error while writing or closing file " + file.getAbsolutePath(),
          "Cannot save filters",
          JOptionPane.WARNING_MESSAGE);
      return;
    }

    // all current settings are overwritten: first include everything, then exclude what the file lists
    setAllIncluded( true );
    // A run listed in the file is excluded together with all its events, whatever the event lines
    // say. Otherwise each of its events is excluded only if its identifier is listed. Lines that
    // match no current run or event are ignored.
    for (SkillScoreTaskRunDescriptor taskRun : taskRunTableModel.getTaskRuns())
    {
      String taskRunIdentifier = taskRun.getUniqueIdentifier( filterSaveLoadDateFormat );
      if (list.contains( taskRunIdentifier ))
      {
        taskRun.setIncluded( false );
        for (ThresholdSkillScoreEvent event : taskRun.getEvents())
        {
          event.setIncluded( false );
        }
      }
      else
      {
        for (ThresholdSkillScoreEvent event : taskRun.getEvents())
        {
          String eventIdentifier = event.getUniqueIdentifier( filterSaveLoadDateFormat, filterSaveLoadDecimalFormat );
          if (list.contains( eventIdentifier ))
          {
            event.setIncluded( false );
          }
        }
      }
    }
    // Loading changes only the flags and repaints the tables. The apply listener runs when OK or
    // Apply sees that the flags now differ from the snapshot.
    taskRunTableModel.fireTableDataChanged();
    thresholdCrossingEventsTableModel.fireTableDataChanged();
  }
}
