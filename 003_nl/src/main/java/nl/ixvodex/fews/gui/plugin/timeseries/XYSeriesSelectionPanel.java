/*
 * Lets the user pick one X series and several Y series from a set of time series for an XY plot.
 * Selections are held as indices into cachedArrays, which update() replaces before rebuilding both
 * combo boxes. update detaches listeners while it rebuilds, keeps the X index when it is still in
 * range, and restores Y by key. When no Y series is selected, it defaults Y to every series except
 * X. User changes in either combo run one shared listener that refreshes the indices and notifies
 * the registered update listeners, and getFilteredArrays returns X followed by the selected Y
 * series.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.StatisticalTimeSeriesKey;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.swing.MultiSelectionComboBox;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.swing.JToolBarComboBox;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * A swing control used to select data series for plotting
 */
public class XYSeriesSelectionPanel extends JPanel {
    private final JComboBox<StatisticalTimeSeriesKey> xSeriesComboBox;
    private final MultiSelectionComboBox<StatisticalTimeSeriesKey> ySeriesComboBox;
    private final ArrayList<ActionListener> updateListeners = new ArrayList<>();
    /**
     * Stays null until the first update() call; getSelectionY reads its header class, so update
     * must run before selections are queried.
     */
    private TimeSeriesArrays cachedArrays = null;
    /**
     * Holds -1 when no X series is selected; otherwise it is an index into cachedArrays.
     */
    private int currentXIndex = -1;
    private int[] currentYIndices = Clasz.ints.emptyArray();

    /**
     * Returns the filtered subset of time series in the provided set
     *
     * @param original the set of time series from which to extract the X and Y series
     * @return the filtered set of time series containing the X series and Y series (in that order)
     */
    public TimeSeriesArrays getFilteredArrays(TimeSeriesArrays original) {
        // Returns the input unchanged when X or Y is missing, so callers always receive something
        // to plot.
        TimeSeriesArray x = getSelectionX();
        if (x == null) {
            return original;
        }

        TimeSeriesArrays y = getSelectionY();
        if (y.isEmpty()) {
            return original;
        }

        // X comes first, followed by the Y series in index order; X can also appear among the Y
        // series if the user selected it there.
        TimeSeriesArrays temp = new TimeSeriesArrays(x);
        for (int i = 0; i < y.size(); i++) {
            temp.add(y.get(i));
        }
        if (!temp.isEmpty()) {
            return temp;
        }

        return temp;
    }

    /**
     * Constructs a NEW panel for displaying as user interface.
     */
    public XYSeriesSelectionPanel() {
        setLayout(new GridBagLayout());

        // Create components for the panel
        final JLabel lblSelect = MnemonicUtils.createLabel(Messages.get("Statistics.SeriesSelect"));

        final JLabel lblX = MnemonicUtils.createLabel(Messages.get("Statistics.SeriesSelection.xseries"));
        final JLabel lblY = MnemonicUtils.createLabel(Messages.get("Statistics.SeriesSelection.yseries"));

        xSeriesComboBox = new JToolBarComboBox<StatisticalTimeSeriesKey>();
        xSeriesComboBox.setRenderer(new TimeSeriesListCellRenderer());
        lblX.setLabelFor(xSeriesComboBox);

        ySeriesComboBox = new MultiSelectionComboBox<StatisticalTimeSeriesKey>();
        ySeriesComboBox.setRenderer(new TimeSeriesListCellRenderer());
        lblY.setLabelFor(ySeriesComboBox);

        // Changing X discards the Y selection and recomputes the default Y series. Changing Y only
        // reads the new indices, and both cases notify the update listeners.
        ActionListener comboBoxListener = e -> {
            currentXIndex = xSeriesComboBox.getSelectedIndex();

            if (e.getSource() == xSeriesComboBox) {
                currentYIndices = Clasz.ints.emptyArray();
                updateYSeriesSelection();
            }

            // This read comes after updateYSeriesSelection, so both paths end with the combo box's
            // actual selection.
            currentYIndices = ySeriesComboBox.getSelectedIndices();

            fireUpdateEvent();
        };
        xSeriesComboBox.addActionListener(comboBoxListener);
        ySeriesComboBox.addActionListener(comboBoxListener);

        // Setup the layout
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = .5;
        gridBagConstraints.weighty = .5;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        add(lblSelect, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        add(lblX, gridBagConstraints);

        gridBagConstraints.gridx = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(xSeriesComboBox, gridBagConstraints);

        gridBagConstraints.gridx = 3;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        add(lblY, gridBagConstraints);

        gridBagConstraints.gridx = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(ySeriesComboBox, gridBagConstraints);
    }

    /**
     * Reset the selection to the initial state
     */
    public void reset() {
        // Resets only the stored indices; the combo boxes keep their items until the next update
        // applies the defaults.
        currentXIndex = -1;
        currentYIndices = Clasz.ints.emptyArray();
    }

    public void update(TimeSeriesArrays arrays) {
        if (arrays == null) {
            // A null input becomes an empty set, so the loops below leave both combo boxes empty
            // and X at -1.
            this.cachedArrays = new TimeSeriesArrays(TimeSeriesHeader.class, 0);
        } else {
            this.cachedArrays = arrays;
        }

        // The shared listener is registered on both combo boxes. Detaching it stops
        // removeAllItems, addItem and setSelectedIndex from firing selection events during the
        // rebuild.
        ActionListener[] listeners = xSeriesComboBox.getActionListeners();

        // remove all listeners to prevent fire events
        for (ActionListener al : listeners) {
            xSeriesComboBox.removeActionListener(al);
            ySeriesComboBox.removeActionListener(al);
        }

        xSeriesComboBox.removeAllItems();

        // Store the current Y selection
        int[] ySelectedItems = ySeriesComboBox.getSelectedIndices();
        ArrayList<StatisticalTimeSeriesKey> selectedKeys = new ArrayList<>(ySelectedItems.length);
        for (int index : ySelectedItems) {
            selectedKeys.add(ySeriesComboBox.getItemAt(index));
        }

        ySeriesComboBox.removeAllItems();

        // Add series options
        for (int i = 0; i < cachedArrays.size(); ++i) {
            TimeSeriesArray series = cachedArrays.get(i);
            StatisticalTimeSeriesKey key = TimeSeriesStatisticalFunction.getKey((FewsTimeSeriesHeader) series.getHeader());
            xSeriesComboBox.addItem(key);
            ySeriesComboBox.addItem(key);
        }

        // Restore the selected items
        if (currentXIndex < 0 || currentXIndex >= cachedArrays.size()) {
            currentXIndex = cachedArrays.isEmpty() ? -1 : 0;
        }
        xSeriesComboBox.setSelectedIndex(currentXIndex);

        int[] indicesToSelect = new int[selectedKeys.size()];
        ArrayList<StatisticalTimeSeriesKey> allKeys = new ArrayList<>(ySeriesComboBox.getItemCount());
        for (int i = 0; i < ySeriesComboBox.getItemCount(); ++i)
            allKeys.add(ySeriesComboBox.getItemAt(i));

        int n = 0;
        for (int i = 0; i < ySeriesComboBox.getItemCount(); ++i) {
            // Matches keys by equals. The n bound keeps indicesToSelect from overflowing when
            // duplicate keys match more items than were saved.
            if (selectedKeys.contains(allKeys.get(i)) && n < indicesToSelect.length) {
                indicesToSelect[n++] = i;
            }
        }
        // Trims the array to the n matches actually found.
        indicesToSelect = Clasz.ints.copyOfArrayRange(indicesToSelect, 0, n);

        ySeriesComboBox.setSelectedIndices(indicesToSelect);

        // Update the values for current x and y indices
        currentYIndices = ySeriesComboBox.getSelectedIndices();
        // When no earlier Y series survives, currentYIndices is empty at this point, so
        // updateYSeriesSelection picks every series except X.
        if (ySeriesComboBox.getSelectedIndices().length == 0 && currentXIndex >= 0) {
            updateYSeriesSelection();
        }

        // re-attach the listeners
        for (ActionListener al : listeners) {
            xSeriesComboBox.addActionListener(al);
            ySeriesComboBox.addActionListener(al);
        }
    }

    private void updateYSeriesSelection() {
        ActionListener[] listeners = ySeriesComboBox.getActionListeners();

        for (ActionListener al : listeners) {
            ySeriesComboBox.removeActionListener(al);
        }

        // The default is rebuilt when Y is empty or its last index lies past the set. For example,
        // four series with X at 1 give Y = [0, 2, 3].
        if (currentYIndices.length == 0 || currentYIndices[currentYIndices.length - 1] >= cachedArrays.size()) {
            currentYIndices = new int[cachedArrays.size() - 1];
            int y = 0;
            for (int x = 0; x < cachedArrays.size(); x++) {
                if (x == currentXIndex) continue;
                currentYIndices[y] = x;
                y++;
            }
        }

        ySeriesComboBox.setSelectedIndices(currentYIndices);

        // re-attach the listeners
        for (ActionListener al : listeners) {
            ySeriesComboBox.addActionListener(al);
        }
    }

    /**
     * @return the currently selected X series
     */
    public TimeSeriesArray getSelectionX() {
        if (currentXIndex < 0) {
            return null;
        }
        return cachedArrays.get(currentXIndex);
    }

    /**
     * @return the currently selected Y series
     */
    public TimeSeriesArrays getSelectionY() {
        // The result uses the cache's header class, so it matches the arrays it is built from.
        TimeSeriesArrays y = new TimeSeriesArrays(cachedArrays.getHeaderClass(), 0);
        for (int i = 0; i < currentYIndices.length; ++i) {
            int index = currentYIndices[i];
            y.add(cachedArrays.get(index));
        }

        return y;
    }

    private void fireUpdateEvent() {
        final ActionEvent actionEvent = new ActionEvent(this, 0, "selection updated");
        for (ActionListener al : updateListeners) {
            al.actionPerformed(actionEvent);
        }
    }

    /**
     * Adds a listener to be called whenever the selection changes
     *
     * @param listener the listener that will be notified
     */
    public void addUpdateActionListener(ActionListener listener) {
        // A listener that is already registered, by equals, is not added again, so it is notified
        // once per change.
        if (updateListeners.contains(listener)) return;
        updateListeners.add(listener);
    }

    /**
     * Removes the listener from notification
     *
     * @param listener the listener to remove
     */
    public void removeUpdateActionListener(ActionListener listener) {
        updateListeners.remove(listener);
    }
}
