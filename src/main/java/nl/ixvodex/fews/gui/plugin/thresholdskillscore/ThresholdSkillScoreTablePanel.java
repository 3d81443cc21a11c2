/*
 * A Swing panel that lists threshold skill score rows in a sortable table inside a scroll pane.
 * The constructor builds the table, then installs a model with localized column names, a renderer
 * and width for each column, and a header click listener. Callers fill the table with displayData
 * and empty it with clearTable. Clicking a header sorts by that column; the sort direction comes
 * from the header renderer's state for that column.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.util.swing.MultiLineToolTip;
import nl.ixvodex.util.swing.SortButtonRenderer;

import org.apache.log4j.Logger;

public class ThresholdSkillScoreTablePanel extends JPanel {
	
    private static final Logger log = Logger.getLogger( ThresholdSkillScoreTablePanel.class );
	
    private JTable table;
    private ThresholdSkillScoreListTableModel tableModel;
    private SortButtonRenderer headerRenderer = new SortButtonRenderer();
    /**
     * Column names are looked up once per panel from ThresholdSkillScoreDisplay.language. Their
     * order sets the indices that initTable uses to pick widths: 0 location, 1 parameter, 3
     * up/down, 4 tms type.
     */
    private String[] columnNames = new String[] { ThresholdSkillScoreDisplay.language.getString( "ThresholdSkillScoreListTable.ColumnLocation" ),
    		                                      ThresholdSkillScoreDisplay.language.getString( "ThresholdSkillScoreListTable.ColumnParameter" ),
    		                                      ThresholdSkillScoreDisplay.language.getString( "ThresholdSkillScoreListTable.ColumnThreshold" ),
                                                  ThresholdSkillScoreDisplay.language.getString( "ThresholdSkillScoreListTable.ColumnUpDown" ),
  		                                          ThresholdSkillScoreDisplay.language.getString( "ThresholdSkillScoreListTable.ColumnTmsType" ),
		                                          ThresholdSkillScoreDisplay.language.getString( "ThresholdSkillScoreListTable.ColumnEventTime" ),
                                                  ThresholdSkillScoreDisplay.language.getString( "ThresholdSkillScoreListTable.ColumnTaskRunTimeZero" ) };

    public ThresholdSkillScoreTablePanel( SimpleDateFormat dateFormat ) {
        super();
        // Rejecting null here happens before any component is built, because every cell renderer
        // needs the date format.
        if ( dateFormat == null ) throw new IllegalArgumentException( "Argument 'dateFormat' is null." );
        // init must run first, since initTable configures the table that init creates.
        init();
        initTable( columnNames, dateFormat );
    }

    private void init() {
        setLayout( new BorderLayout() );

        JScrollPane tableScrollPane = new JScrollPane();
        tableScrollPane.setAutoscrolls( true );

        //implement multiline tooltips
        table = new JTable() {
			// Returning a MultiLineToolTip lets cell tooltips span several lines instead of the
			// default single line.
			public JToolTip createToolTip() {
                return new MultiLineToolTip();
           }
       };

        tableScrollPane.getViewport().add( table );
        add( tableScrollPane, BorderLayout.CENTER );
    }

    private void initTable( String[] columnNames, SimpleDateFormat dateFormat ) {
        table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        table.setShowGrid( false );

        // Create empty tablemodel
        tableModel = new ThresholdSkillScoreListTableModel( columnNames );

        table.setModel( tableModel );
        TableColumnModel columnModel = table.getColumnModel();

        for ( int i = 0; i < columnModel.getColumnCount(); i++ ) {
            // Each column's renderer gets its own DecimalFormat instance; the pattern always shows
            // three decimals and at most five, so 1.5 shows as "1.500" and 0.1234567 as "0.12346".
            DecimalFormat numberFormat = new DecimalFormat( "0.000##" );
            TableColumn column = columnModel.getColumn( i );
            column.setHeaderRenderer( headerRenderer );
            column.setMinWidth( 20 );
            column.setMaxWidth( 300 );
            column.setCellRenderer( new ThresholdSkillScoreTableCellRendererList( dateFormat, numberFormat ) );

            // Preferred widths are chosen by view index and lie inside the 20 to 300 bounds set
            // above; the threshold column (index 2) falls through to the default of 80.
            if ( i == 0 ) { // Location column
                column.setPreferredWidth( 140 );
            } else if ( i == 3 ) { // Up/down column
                column.setPreferredWidth( 80 );
            } else if ( i == 4 ) { // Tms type column
                column.setPreferredWidth( 120 );
            } else if ( i == 1 || i == 5 || i == 6 || i == 7 ) { // Parameter and date columns
                column.setPreferredWidth( 120 );
            } else {
                column.setPreferredWidth( 80 );
            }

        }

        JTableHeader header = table.getTableHeader();
        // The listener gets the same renderer that draws the headers, so its state changes show on
        // the next repaint.
        header.addMouseListener( new HeaderListener( this, header, headerRenderer ) );
    }

    public void initialize() {
    }

    public void clearTable() {
        tableModel.removeRows();
        // The change event makes the JTable drop its cached rows and repaint empty.
        tableModel.fireTableDataChanged();
    }
    
    public void displayData( Object[] tableData ) {
        tableModel.setRows(tableData);
        tableModel.fireTableDataChanged();
        // Sorting after the rows are set shows new data in the current sort order.
        tableModel.sort();
    }

    class HeaderListener extends MouseAdapter {
        ThresholdSkillScoreTablePanel tableContainer;
        JTableHeader header;
        SortButtonRenderer renderer;

        HeaderListener( ThresholdSkillScoreTablePanel tableContainer, JTableHeader header, SortButtonRenderer renderer ) {
            this.tableContainer = tableContainer;
            this.header = header;
            this.renderer = renderer;
        }

        public void mouseClicked( MouseEvent e ) {
            int col = header.columnAtPoint( e.getPoint() );
            // col is a view index, which can differ from the model index after columns are
            // dragged. The renderer is keyed by view index, while the model sorts by model index.
            int sortCol = header.getTable().convertColumnIndexToModel( col );
            // The column is drawn pressed during the sort, and setting it back to -1 afterwards
            // releases it.
            renderer.setPressedColumn( col );
            renderer.setSelectedColumn( col );
            header.repaint();
            // Any active edit is committed first, so it isn't lost or applied to the wrong row
            // when rows move.
            if ( header.getTable().isEditing() ) {
                header.getTable().getCellEditor().stopCellEditing();
            }
            boolean isAscent;
            // Renderer state 1 means ascending, and every other state sorts descending.
            if ( 1 == renderer.getState( col ) ) {
                isAscent = true;
            } else {
                isAscent = false;
            }

            ( ( ThresholdSkillScoreListTableModel ) header.getTable().getModel() ).sortByColumn( sortCol, isAscent );
            renderer.setPressedColumn( -1 );
            header.repaint();
        }
    }

}
