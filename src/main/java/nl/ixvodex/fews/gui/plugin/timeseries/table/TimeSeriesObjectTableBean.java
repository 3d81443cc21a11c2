/*
 * Shows a set of non-scalar time series, such as coverages or rating curves, as read-only tables
 * with one TimeSeriesObjectTable per location. update groups the arrays by the location in their
 * headers and builds one table per group. Each table shares this bean's listener sets and datum
 * setting. A single table is placed straight in the panel, while several go into a tabbed pane on
 * the right with vertical captions. Switching tabs reports the selected table's arrays to the
 * table listeners as a selection change. The editing-related interface methods do nothing, return
 * fixed values or throw.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.swing.VerticalLabelUI;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class TimeSeriesObjectTableBean extends JPanel implements TimeSeriesDisplayTableBean
{
	/**
	 * Passed to every table built in update, so listeners registered here reach all tabs,
	 * including tables built after registration.
	 */
	private final TableListeners listeners=new TableListeners();
	private final TimeSeriesObjectListeners timeSeriesObjectListeners=new TimeSeriesObjectListeners();
	private TimeSeriesArrays timeSeriesArrays=null;
	/**
	 * Applied to each new table in update and pushed to the existing tables by setDatumLocal.
	 */
	private boolean datumLocal=true;
	/**
	 * Tables from the last update in location order; cleared and refilled on each update.
	 */
	private ArrayList<TimeSeriesObjectTable> tabs = new ArrayList<TimeSeriesObjectTable> (0);
	/**
	 * Fixed at construction and handed back as the selected time.
	 */
	private long displayTime;
	/**
	 * Corner-cell text given to each table; it keeps its default when the constructor receives
	 * null.
	 */
	private String cornerText="x";

	private JTabbedPane tabbedPane = new JTabbedPane();
	/**
	 * Read only while update builds the tabs, so a change shows up at the next update.
	 */
	private boolean useShortTabCaptions = false;

	public TimeSeriesObjectTableBean(final long displayTime,final String cornerText)
	{
		super();
		this.displayTime=displayTime;
		if (cornerText!=null)	this.cornerText=cornerText;

		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		tabbedPane.setTabPlacement(JTabbedPane.RIGHT);

		setLayout(new BorderLayout());
	}

	public void setUseShortTabCaptions(final boolean useShortTabCaptions)
	{
		this.useShortTabCaptions = useShortTabCaptions;
	}

	public void addListener(final TimeSeriesTableBeanListener listener) { listeners.add(listener); }

	public void removeListener(final TimeSeriesTableBeanListener listener) { listeners.remove(listener); }

	public void addListener(final TimeSeriesObjectListener timeSeriesObjectListener) { timeSeriesObjectListeners.add(timeSeriesObjectListener); }

	public void removeListener(final TimeSeriesObjectListener timeSeriesObjectListener) { timeSeriesObjectListeners.remove(timeSeriesObjectListener); }

	private void update(final TimeSeriesArrays timeSeriesArrays)
	{
		// Null is rejected, but an empty set passes and leaves the panel empty.
		if (timeSeriesArrays==null)
			throw new NullPointerException("argument timeSeriesArrays");
		// A non-empty set passes only if it reports coverages or a rating curve.
		if (timeSeriesArrays.size()>0)
			if (!timeSeriesArrays.containsCoverages() && !timeSeriesArrays.containsRatingCurve())
				throw new IllegalArgumentException("argument timeSeriesArrays should contain NON-scalar timeseries !");

		this.timeSeriesArrays=timeSeriesArrays;

		// The listener is detached while the tabs are cleared and refilled, so the intermediate
		// tab selections do not fire selectionChanged; it is attached again once the tabs are in
		// place.
		if (tabbedPaneChangeListener != null)
			tabbedPane.removeChangeListener(tabbedPaneChangeListener);

		removeAll();
		tabbedPane.removeAll();
		tabs.clear();

		// Locations keep the order in which they first appear in the arrays.
		final LinkedHashMap<Location, TimeSeriesArrays> arraysPerLocation= groupTimeSeriesArrays(this.timeSeriesArrays);

		// One UI instance is shared by all tab labels.
		VerticalLabelUI verticalLabel = new VerticalLabelUI(true);

		for (Iterator i = arraysPerLocation.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry entry = (Map.Entry) i.next();
			Location location = (Location) entry.getKey();
			TimeSeriesArrays locationArrays = (TimeSeriesArrays)entry.getValue();

			TimeSeriesObjectTable table = new TimeSeriesObjectTable(cornerText, listeners, timeSeriesObjectListeners);
			table.setDatumLocal(datumLocal);
			table.updateTimeSeriesArrays(locationArrays);
			tabs.add(table);

			// With several locations each table becomes a tab, and with exactly one it fills the
			// panel directly; for example, series at locations A, A and B give two tabs, with A's
			// tab holding two series.
			if (arraysPerLocation.size() > 1)
			{
				tabbedPane.add(table);
				// The tooltip always holds the full name, so it is still available on hover when
				// short captions are used.
				tabbedPane.setToolTipTextAt(tabbedPane.getTabCount() - 1, location.getName());
				String caption;
				if (useShortTabCaptions)
					caption = location.getShortName();
				else
					caption = location.getName();
				JLabel label = new JLabel(caption);
				label.setUI(verticalLabel);

				tabbedPane.setTabComponentAt(tabbedPane.getTabCount() - 1, label);
			}
			else
			{
				add(table);
			}
		}
		if (arraysPerLocation.size() > 1)
			add(tabbedPane);

		// Context menus are set up only after all tables exist.
		initContextMenu();
		if (tabbedPaneChangeListener != null)
			tabbedPane.addChangeListener(tabbedPaneChangeListener);
		// The child components were replaced, so layout and painting must be refreshed.
		revalidate();
		repaint();
	}

	private ChangeListener tabbedPaneChangeListener = new ChangeListener()
	{
		public void stateChanged(ChangeEvent evt)
		{
			tabbedPaneStateChange(evt);
		}
	};

	/**
	 * Returns without firing when the selected component is not a table (for example, null when no
	 * tab is selected) or the table has no arrays.
	 */
	private void tabbedPaneStateChange(ChangeEvent evt)
	{
		final JTabbedPane pane = (JTabbedPane) evt.getSource();
		final Component selComponent = pane.getSelectedComponent();
		if (!(selComponent instanceof TimeSeriesObjectTable))
			return;
		final TimeSeriesObjectTable selectedTable = (TimeSeriesObjectTable) selComponent;
		final TimeSeriesArrays tableArrays = selectedTable.getTimeSeriesArrays();
		if (tableArrays == null)
			return;
		listeners.fireSelectionChanged(tableArrays);
	}

	/**
	 * Relies on every header being a FewsTimeSeriesHeader, because of the cast, and on Location
	 * equality to match keys. A new group starts from the first array seen at that location, and
	 * later arrays there are appended.
	 */
	private LinkedHashMap<Location, TimeSeriesArrays> groupTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays)
	{
		final LinkedHashMap<Location, TimeSeriesArrays> list = new LinkedHashMap<Location, TimeSeriesArrays> (0);

		final int n=timeSeriesArrays.size();
		for (int i=0;i<n;i++)
		{
			final TimeSeriesArray array=timeSeriesArrays.get(i);
			final FewsTimeSeriesHeader header=(FewsTimeSeriesHeader)array.getHeader();
			Location location= header.getLocation();

			TimeSeriesArrays locationArrays = list.get(location);
			if (locationArrays==null)
			{
				TimeSeriesArrays newLocationArrays = new TimeSeriesArrays (array);
				list.put (location, newLocationArrays);
			}
			else
				locationArrays.add (array);
		}
		return list;
	}

	/**
	 * validPeriod is not used, and the whole set is displayed.
	 */
	public void updateTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays,final Period validPeriod)
	{
		update(timeSeriesArrays);
	}

	/**
	 * Nothing is edited here, so this and getOriginalChangedTimeSeriesArrays both return the
	 * arrays last passed to update.
	 */
	public TimeSeriesArrays getChangedTimeSeriesArrays()
	{
		return timeSeriesArrays;
	}

	public TimeSeriesArrays getOriginalChangedTimeSeriesArrays()
	{
		return timeSeriesArrays;
	}

	public void setRemoveExistingTimesEnabled(final boolean removeExistingTimesEnabled)
	{
		throw new UnsupportedOperationException("Not supported for this type of table bean");
	}

	public void setEditingEnabled(final boolean editingEnabled)
	{}

	public void setCommentEditingEnabled(final boolean commentEditingEnabled)
	{}

	public void setLabelEditingEnabled(final boolean labelEditingEnabled)
	{}

	public void setValueEditingEnabled(final boolean valueEditingEnabled)
	{}

	/**
	 * The bean never edits, so this is always false and stopCellEditing always succeeds.
	 */
	public boolean isEditing()
	{
		return false;
	}

	public boolean stopCellEditing()
	{
		return true;
	}

	public void setStartEditActionListener(final ActionListener startEditActionListener)
	{}

	public TimeSeriesArrays getTimeSeriesArrays()
	{
		return timeSeriesArrays;
	}

	public void initContextMenu()
	{
		for (int i=0;i<tabs.size();i++)
		{
			final TimeSeriesObjectTable table= tabs.get(i);
			table.initContextMenu();
		}
	}

	public void setCursorAt(long time,final TimeSeriesHeader header)
	{}

	/**
	 * Returns the constructor's time, not a user selection.
	 */
	public long getSelectedTime()
	{
		return displayTime;
	}

	public TimeSeriesArray getSelectedTimeSeriesArray()
	{
		return null;
	}

	public void setSelection(final TimeSeriesArrays arrays)
	{}

	public boolean isDatumLocal()
	{
		return datumLocal;
	}

	/**
	 * Stored for tables built later and applied to the current ones.
	 */
	public void setDatumLocal(final boolean datumLocal)
	{
		this.datumLocal=datumLocal;
		if (tabs==null)	return;
		final int n=tabs.size();
		for (int i=0;i<n;i++)
		{
			tabs.get(i).setDatumLocal(datumLocal);
		}
	}

	public void forgetChanges()
	{}

	public void setEditableSeries(final TimeSeriesArrays editableSeries)
	{}

	/**
	 * Every series is reported as not editable, with or without a time.
	 */
	public boolean isSeriesEditable(final TimeSeriesArray array)
	{
		return false;
	}

	public boolean isSeriesEditable(final TimeSeriesArray array,final long time)
	{
		return false;
	}
}
