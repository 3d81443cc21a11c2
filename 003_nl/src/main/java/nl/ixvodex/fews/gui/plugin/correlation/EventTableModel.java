/*
 * Supplies a six-column, read-only Swing table of the active events held by the correlation
 * controller, and keeps it in step with the event selection model it listens to. On each selection
 * change it collects the positions of the active events into selectedEventIndices, resets the row
 * order to identity through getIndexes, and reapplies the last sort once a sort has been done.
 * Every cell lookup goes from the view row through indexes to a list position, then to the
 * controller's event index and its EventItem. That item is given either as display text or as a
 * raw value.
 */
package nl.ixvodex.fews.gui.plugin.correlation;

import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.plugin.correlation.CorrelationController;
import nl.ixvodex.fews.system.plugin.correlation.CorrelationEventSet;
import nl.ixvodex.fews.system.plugin.correlation.EventItem;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.TextUtils;

public class EventTableModel extends AbstractTableModel implements CorrelationEventSelectionModelChangeListener
{
    private final Messages messages;

    private final CorrelationController controller;
    
    /**
     * Maps each displayed row to a position in selectedEventIndices; null means rows are shown in
     * list order until getIndexes rebuilds it as the identity order.
     */
    private int[] indexes;
    
    /**
     * Created on the first sortByColumn call, so a selection change reapplies a sort only after
     * the user has sorted once.
     */
    private EventTableSorter sorter;
    
    private final CorrelationEventSelectionModel eventSelectionModel;

    /**
     * Event indices into the controller's selected event set, holding only the events marked
     * active, in ascending order.
     */
    private final ArrayList<Integer> selectedEventIndices;
    
    /**
     * Formats multiple support values with exactly two decimals in the default locale's notation,
     * e.g. 3.14159 becomes 3.14 and 2 becomes 2.00.
     */
    private NumberFormat format = NumberFormat.getInstance();
    
    /**
     * Stays -1 until a sort has run; together with lastSortIsAscent it lets
     * correlationEventSelectionModelChanged repeat the user's sort.
     */
    private int lastSortColumn = -1;

    private boolean lastSortIsAscent;

    public EventTableModel(CorrelationEventSelectionModel eventSelectionModel)
    {
        this.eventSelectionModel = eventSelectionModel;
        // The row list starts empty and is filled only when this listener is notified of a
        // selection change.
        this.eventSelectionModel.addCorrelationEventSelectionModelChangeListener(this);
        this.controller = this.eventSelectionModel.getCorrelationController();
        this.format.setMinimumFractionDigits(2);
        this.format.setMaximumFractionDigits(2);
        this.messages = CorrelationDialog.getLanguage();
        this.selectedEventIndices = new ArrayList<Integer>();
    }

    @Override
    public int getColumnCount()
    {
        return 6;
    }

    @Override
    public int getRowCount()
    {
        return selectedEventIndices.size();
    }

    @Override
    public String getColumnName(int column)
    {
        switch (column)
        {
        case 0:
            return "<html>" + this.messages.getString("CorrelationDialog.49") + "<br>" + this.messages.getString("Global.Date") + "</html>";
        case 1:
            // The downstream and upstream headers name the currently selected locations, so they
            // change with the selection and need a structure change event to be redrawn.
            return "<html>" +
                    this.messages.getString("CorrelationDialog.49") +
                    "<br>" +
                    eventSelectionModel.toString(eventSelectionModel.getSelectedDownstreamLocation(), true, false, false) +
                    "<br>" +
                    eventSelectionModel.toString(eventSelectionModel.getSelectedDownstreamLocation(), false, true, true)  + "</html>";
        case 2:
            return "<html>" +
                    this.messages.getString("CorrelationDialog.51") +
                    "<br>" +
                    eventSelectionModel.toString(eventSelectionModel.getSelectedUpstreamLocations(), true, false, false) +
                    "<br>" +
                    eventSelectionModel.toString(eventSelectionModel.getSelectedUpstreamLocations(), false, true, true) + "</html>";
        case 3:
            return this.messages.getString("Global.TravelTime");
        case 4:
            return this.messages.getString("Global.Comments");
        case 5:
            return this.messages.getString("Global.Tags");
        default:
            return null;
        }
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        // Translates the view row through indexes when an order exists; otherwise the row is used
        // directly as the list position.
        int itemIndex = row;
        if (this.indexes != null)
        {
            itemIndex = this.indexes[row];
        }
        
        return getItemValue(itemIndex, column);
    }
    
    /**
     * Same row translation as getValueAt, but returns the unformatted value, such as the time in
     * milliseconds instead of its text.
     */
    public Object getRawValueAt(int row, int column)
    {
        int itemIndex = row;
        if (this.indexes != null)
        {
            itemIndex = this.indexes[row];
        }
        
        return getRawItemValue(itemIndex, column);
    }

    /**
     * Delegates the reordering to EventTableSorter, remembers the column and direction for reuse
     * after a selection change, and notifies listeners that all rows may have moved.
     */
    public void sortByColumn(int sortColumn, boolean assent)
    {
        if (this.sorter == null)
        {
            this.sorter = new EventTableSorter(this);
        }
        this.sorter.sort(sortColumn, assent);
        this.lastSortColumn = sortColumn;
        this.lastSortIsAscent = assent;

        fireTableDataChanged();
    }

    /**
     * Returns the live array, not a copy, so changes made through it reorder the displayed rows.
     * When none exists it builds the identity order, e.g. three events give {0, 1, 2}.
     */
    public int[] getIndexes()
    {
        if (this.indexes != null)
        {
            return this.indexes;
        }
        
        this.indexes = new int[this.selectedEventIndices.size()];
        for (int i = 0; i < this.indexes.length; i++)
        {
            this.indexes[i] = i;
        }
        
        return this.indexes;
    }

    /**
     * The class is taken from the display value at the first list position.
     */
    public Class getColumnClass(int column)
    {
        return getItemValue(0, column).getClass();
    }
    
    /**
     * The class is taken from the raw value at the first list position, so it follows the value
     * types EventItem returns.
     */
    public Class getRawColumnClass(int column)
    {
        return getRawItemValue(0, column).getClass();
    }
    
    private Object getRawItemValue(int index, int column)
    {
        Integer eventIndex = this.selectedEventIndices.get(index);
        EventItem eventItem = this.controller.getSelectedEvents().getEventItem(eventIndex);
        // A missing event falls back to EventItem.NONE so every column still yields a value.
        if (eventItem == null)
        {
            eventItem = EventItem.NONE;
        }
        
        switch (column)
        {
        case 0:
            return eventItem.getMyTimeMillis();
        case 1:
            return eventItem.getMyForecastValue();
        case 2:
            return eventItem.getMySupportValues();
        case 3:
            return eventItem.getMyTravelTime();
        case 4:
            return eventItem.getMyComment();
        case 5:
            return eventItem.getMyTags();
        default:
            // An unknown column yields a fresh placeholder object.
            return new Object();
        }
    }
    
    private Object getItemValue(int index, int column)
    {
        Integer eventIndex = this.selectedEventIndices.get(index);
        EventItem eventItem = this.controller.getSelectedEvents().getEventItem(eventIndex);
        if (eventItem == null)
        {
            eventItem = EventItem.NONE;
        }

        switch (column)
        {
        case 0:
            return eventItem.getMyTimeText();
        case 1:
            // The forecast value uses Float.toString, not the two-decimal format, e.g. 1.5 shows
            // as 1.5.
            return Float.toString(eventItem.getMyForecastValue().floatValue());
        case 2:
            Float[] mySupportValues = eventItem.getMySupportValues();
            // A single support value also uses Float.toString, while two or more use the
            // two-decimal format joined by comma and space, e.g. {1.5} gives 1.5 and {1.5, 2.25}
            // gives 1.50, 2.25.
            if (mySupportValues.length == 1)
            {
                return mySupportValues[0].toString();
            }
            
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < mySupportValues.length; i++)
            {
                Float value = mySupportValues[i];
                builder.append(this.format.format(value));
                if (i < mySupportValues.length - 1)
                {
                    builder.append(", ");
                }
            }
            return builder.toString();
        case 3:
            {
                String myTravelTimeText = eventItem.getMyTravelTimeText();
                // Missing travel time text and missing comments are shown as empty strings.
                return myTravelTimeText == null ? "" : myTravelTimeText;
            }
        case 4:
            {
                String myComment = eventItem.getMyComment();
                return myComment == null ? "" : myComment;
            }
        case 5:
            {
                String[] myTags = eventItem.getMyTags();
                // No tags give an empty cell; otherwise the tags are joined with commas.
                if (myTags.length == 0)
                {
                    return "";
                }
                else
                {
                    return TextUtils.join(myTags, ',', (char)0);
                }
            }
        default:
            return "";
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }

    @Override
    public void correlationEventSelectionModelChanged()
    {
        CorrelationEventSet selectedEvents = this.controller.getSelectedEvents();
        int eventCount = selectedEvents.getEventCount();
        
        // Clearing indexes forces getIndexes to build a fresh identity order sized to the new
        // event list.
        this.selectedEventIndices.clear();
        this.indexes = null;
        // Keeps only active events in ascending order, e.g. five events with events 1 and 3
        // inactive give {0, 2, 4}.
        for (int i = 0; i < eventCount; i++)
        {
            if (selectedEvents.isEventActive(i))
            {
                this.selectedEventIndices.add(i);
            }
        }
        
        getIndexes();
        // The last sort is reapplied only if the user has sorted before; otherwise rows stay in
        // event order.
        if (this.sorter != null)
        {
            sortByColumn(this.lastSortColumn, this.lastSortIsAscent);
        }
        // The structure change follows any sort's data change so the headers, which name the
        // selected locations, are rebuilt.
        fireTableStructureChanged();
    }
}
