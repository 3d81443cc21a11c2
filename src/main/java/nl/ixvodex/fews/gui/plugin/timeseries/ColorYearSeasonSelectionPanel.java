/*
 * Lets the user pick which years and seasons get their own color in the statistics plots, and
 * whether coloring goes by season, by year or by both. The outer vertical split puts a nested
 * split (radio buttons above a multi-select year list) over a multi-select list of the given
 * seasons. The year list starts empty and is filled by updateYearList from time series data, which
 * keeps any previously selected years that are still present. setActionListener forwards list
 * selection changes and radio clicks to one listener. List changes also raise selectionChanged,
 * which the caller reads and resets. yearListUpdated keeps the selection that updateYearList makes
 * itself from being forwarded.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.fews.util.display.ColoredSeason;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * A panel for selecting the years and seasons to color uniquely in the
 * statistics plots.
 */
public class ColorYearSeasonSelectionPanel extends JSplitPane {
    /**
     * Stays empty until updateYearList supplies data.
     */
    private JList yearList = null;
    private JList seasonList = null;
    /**
     * Shown in the given order in the bottom list; each season's color is reserved with
     * colorReleaser when that list is built.
     */
    private final List<ColoredSeason> coloredSeasons;
    private final UniqueColorReleaser colorReleaser;
    /**
     * Kept so that removeActionListener can detach the same lambda that setActionListener
     * attached.
     */
    private ListSelectionListener yearSelectionListener = null;
    /**
     * Set by list selection events only, not by the radio buttons; cleared by the caller through
     * setSelectionChanged.
     */
    private boolean selectionChanged = false;
    private ListSelectionListener selectionListener = null;
    /**
     * True only while updateYearList is rebuilding the year selection; the year listener clears it
     * after swallowing one event.
     */
    private boolean yearListUpdated = false;
    private JRadioButton seasonYearColor;
    private JRadioButton seasonColor;
    private JRadioButton yearColor;
    /**
     * Shared calendar in the default time zone and locale, reset to each timestamp when years are
     * derived.
     */
    private final FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);

    public ColorYearSeasonSelectionPanel(List<ColoredSeason> coloredSeasons, UniqueColorReleaser colorReleaser) {
        super(JSplitPane.VERTICAL_SPLIT);
        this.coloredSeasons = coloredSeasons;
        this.colorReleaser = colorReleaser;
        initPanel();
    }

    private static JList createSeasonList(List<ColoredSeason> coloredSeasons, UniqueColorReleaser colorReleaser) {
        JList list = new JList();
        DefaultListModel listModel = new DefaultListModel();
        // Adds each season and reserves its color, so the releaser knows which colors the seasons
        // already use.
        for (int i = 0; i < coloredSeasons.size(); i++) {
            ColoredSeason coloredSeason = coloredSeasons.get(i);
            listModel.add(i, coloredSeason);
            colorReleaser.reserveColor(coloredSeason.getColor());
        }
        list.setModel(listModel);
        // The first season starts selected.
        list.setSelectedIndex(0);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        return list;
    }

    /**
     * Updates the list of years based on the data in the series arrays.
     *
     * @param seriesArrays the time series whose years are listed
     */
    public void updateYearList(final TimeSeriesArrays seriesArrays) {
        // The selection is saved before setListData replaces the model, so it can be restored
        // afterwards.
        Object[] selectedYears = yearList.getSelectedValues();
        ArrayList<Integer> years = new ArrayList<>();
        int numArrays = seriesArrays.size();
        for (int i = 0; i < numArrays; i++) {
            TimeSeriesArray timeSeriesArray = seriesArrays.get(i);
            int numValues = timeSeriesArray.size();
            for (int j = 0; j < numValues; j++) {
                // Each timestamp is turned into its calendar year and added once; for example,
                // times in December 2019 and January 2020 give [2019, 2020].
                long time = timeSeriesArray.getTime(j);
                calendar.setTimeInMillis(time);
                int year = calendar.get(Calendar.YEAR);
                if (!years.contains(year)) years.add(year);
            }
        }
        // Sorted ascending, so the list and any restored indices follow year order.
        Collections.sort(years);
        yearList.setListData(years.toArray());
        // The year listener swallows the selection event made by the rebuild below instead of
        // passing it to the action listener.
        yearListUpdated = true;
        // If nothing was selected before, the first year is selected, provided there are any
        // years; otherwise the previously selected years that still exist are selected again.
        if (selectedYears == null || selectedYears.length == 0) {
            if (!years.isEmpty()) yearList.setSelectedIndex(0);
        } else {
            preSelectedYears(years, selectedYears);
        }
        // Cleared here as well, because when no selection event fires (for example, with no years)
        // the listener never clears it.
        yearListUpdated = false;
    }

    /**
     * Collects the indices of the new years found in the old selection; for example, years [2018,
     * 2019, 2020] with an old selection [2019, 2021] select only index 1, and 2021 is dropped.
     */
    private void preSelectedYears(ArrayList<Integer> years,
                                  Object[] selectedYears) {
        int count = 0;
        // Sized for the worst case of every year matching, then trimmed to count before use.
        int[] indices = new int[years.size()];
        for (int i = 0, numYears = years.size(); i < numYears; i++) {
            Integer year = years.get(i);
            if (ObjectArrayUtils.contains(selectedYears, year)) {
                indices[count++] = i;
            }
        }
        int[] selectedIndices = new int[count];
        IntArrayUtils.arraycopy(indices, 0, selectedIndices, 0, selectedIndices.length);
        yearList.setSelectedIndices(selectedIndices);
    }

    private void initPanel() {
        // The year list is created here, so updateYearList and setActionListener need the
        // constructor to have run.
        JPanel coloringPanel = getColoringPanel();

        JScrollPane yearScrollPane = getYearScrollPane();

        JSplitPane coloringAndYearSplitPane = getColoringAndYearSplitPane(yearScrollPane, coloringPanel);

        JScrollPane scrollPane = new JScrollPane();
        // The season list is built here, so the season colors are reserved when the panel is
        // constructed.
        seasonList = createSeasonList(coloredSeasons, colorReleaser);
        scrollPane.getViewport().add(seasonList);

        add(coloringAndYearSplitPane, JSplitPane.TOP);
        add(scrollPane, JSplitPane.BOTTOM);
        // Places the outer divider 400 pixels from the top.
        setDividerLocation(400);
    }

    private JScrollPane getYearScrollPane() {
        JScrollPane yearScrollPane = new JScrollPane();
        yearList = new JList();
        yearScrollPane.getViewport().add(yearList);
        yearList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        return yearScrollPane;
    }

    private static JSplitPane getColoringAndYearSplitPane(JScrollPane yearScrollPane, JPanel coloringPanel) {
        JSplitPane coloringAndYearSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        coloringAndYearSplitPane.add(coloringPanel, JSplitPane.TOP);
        coloringAndYearSplitPane.add(yearScrollPane, JSplitPane.BOTTOM);
        // Gives the radio button panel the top 110 pixels of the nested split.
        coloringAndYearSplitPane.setDividerLocation(110);
        return coloringAndYearSplitPane;
    }

    private JPanel getColoringPanel() {
        JLabel uniqueColorLabel = MnemonicUtils.createLabel(Messages.get("Statistics.UniqueColor"));
        // The group keeps exactly one of the three coloring modes selected, with season-only as
        // the start value.
        ButtonGroup buttons = new ButtonGroup();
        seasonYearColor = MnemonicUtils.createRadioButton(Messages.get("Statistics.SeasonAndYear"));
        seasonColor = MnemonicUtils.createRadioButton(Messages.get("Statistics.Season"));
        seasonColor.setSelected(true);
        yearColor = MnemonicUtils.createRadioButton(Messages.get("Statistics.Year"));
        buttons.add(seasonYearColor);
        buttons.add(seasonColor);
        buttons.add(yearColor);

        JPanel coloringPanel = new JPanel();
        coloringPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 0.5;
        constraints.weighty = 0.5;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.NONE;
        coloringPanel.add(uniqueColorLabel, constraints);
        constraints.gridy = 1;
        coloringPanel.add(seasonYearColor, constraints);
        constraints.gridy = 2;
        coloringPanel.add(seasonColor, constraints);
        constraints.gridy = 3;
        coloringPanel.add(yearColor, constraints);
        return coloringPanel;
    }

    public void setActionListener(ActionListener actionListener) {
        // During updateYearList this consumes the first selection event instead of forwarding it;
        // other year selection changes are forwarded.
        yearSelectionListener = e -> {
            selectionChanged = true;
            if (yearListUpdated) {
                yearListUpdated = false;
            } else {
                // The listener receives a null event, so it must not read the ActionEvent.
                actionListener.actionPerformed(null);
            }
        };
        yearList.addListSelectionListener(yearSelectionListener);
        selectionListener = e -> {
            selectionChanged = true;
            actionListener.actionPerformed(null);
        };
        seasonList.addListSelectionListener(selectionListener);
        // The radio buttons pass their own events straight to the listener and leave
        // selectionChanged untouched.
        yearColor.addActionListener(actionListener);
        seasonColor.addActionListener(actionListener);
        seasonYearColor.addActionListener(actionListener);
    }

    /**
     * Detaches the stored list listeners and the given listener from the radio buttons; pass the
     * same listener that was given to setActionListener.
     */
    public void removeActionListener(ActionListener actionListener) {
        yearList.removeListSelectionListener(yearSelectionListener);
        seasonList.removeListSelectionListener(selectionListener);
        yearColor.removeActionListener(actionListener);
        seasonColor.removeActionListener(actionListener);
        seasonYearColor.removeActionListener(actionListener);
    }

    public void setSelectionChanged(boolean selectionChanged) {
        this.selectionChanged = selectionChanged;
    }

    public boolean isSelectionChanged() {
        return selectionChanged;
    }

    /**
     * Returns the selected years as Integer values in ascending order.
     */
    public List getSelectedYears() {
        return yearList.getSelectedValuesList();
    }

    public List<ColoredSeason> getSelectedSeasons() {
        return seasonList.getSelectedValuesList();
    }

    /**
     * The "season and year" mode counts as both season and year coloring, so with it selected this
     * method and isUniqueYearColor both return true.
     */
    public boolean isUniqueColorSeason() {
        return seasonColor.isSelected() || seasonYearColor.isSelected();
    }

    public boolean isUniqueYearColor() {
        return yearColor.isSelected() || seasonYearColor.isSelected();
    }
}
