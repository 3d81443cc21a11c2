/*
 * Builds a read-only, one-column table of the chainages of a longitudinal profile's branch points,
 * each formatted with the given DecimalFormat. The constructor rejects a null or scalar
 * TimeSeriesArrays. It then asks the profile listeners for the profile series of the first array
 * and keeps that series' branch points, so row i shows branch point i.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.text.DecimalFormat;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile.LongitudinalProfileListeners;
import nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile.LongitudinalProfileSeries;
import nl.ixvodex.fews.system.data.config.region.BranchPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * A single column <code>TableModel</code> that displays the chainage values
 * of the branch points of a longitudinal profile in the table view.
 */
public class ChainageColumnModel extends AbstractTableModel
{
    private final DecimalFormat decimalFormat;
    private final BranchPoint[] branchPoints;

    public ChainageColumnModel ( final TimeSeriesArrays timeSeriesArrays
                               , final LongitudinalProfileListeners profileListeners
                               , final DecimalFormat decimalFormat
                               )
    {
        if ( timeSeriesArrays == null )
        {
            throw new NullPointerException ( "argument timeSeriesArrays" );
        }
        if ( timeSeriesArrays.containsScalars() )
        {
            throw new IllegalArgumentException ( "timeSeriesArrays containsScalars !" );
        }
        this.decimalFormat = decimalFormat;

        // With no arrays there is no series to ask for, so the model falls back to zero rows.
        if ( timeSeriesArrays.size() > 0 )
        {
            // Only the first array is consulted, so every row comes from that one series.
            final LongitudinalProfileSeries profileSeries = (LongitudinalProfileSeries) profileListeners.fireGetSeriesLongitudinalProfiles ( timeSeriesArrays.get(0) );
            branchPoints = profileSeries.getBranchPoints();
        }
        else
        {
            // An empty array rather than null lets getRowCount return 0 and the table render
            // empty.
            branchPoints = new BranchPoint [ 0 ];
        }
    }

    public int getColumnCount()
    {
        return 1;
    }

    public int getRowCount()
    {
        return branchPoints.length;
    }

    public Object getValueAt ( int rowIndex, int columnIndex )
    {
        // columnIndex is ignored because there is only one column; rowIndex must lie in 0 to
        // branchPoints.length - 1.
        return decimalFormat.format ( branchPoints [ rowIndex ].getChainage() );
    }

    public String getColumnName ( int i )
    {
        return "";
    }

    public boolean isCellEditable ( int rowIndex, int columnIndex )
    {
        return false;
    }

}
