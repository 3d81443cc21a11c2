/*
 * Chooses the locations whose input time series are switched. The result holds one parameter group
 * per selected location, each setting reverseOrderInputTimeSeries to TRUE. Next to the location
 * list it shows the reference time series as a table and a chart, both narrowed to the locations
 * currently selected. The setters fill shared state that run reads to build the UI, so the
 * environment, both parameter sets, the reference series and the period must be supplied before
 * run. The sorted location arrays are also what initLocationList searches and isEdited compares,
 * and validateUserInput rejects a valid time that falls inside the modifier period.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import nl.ixvodex.fews.castor.pi.ModelParameterComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.consumers.EnvironmentConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayParameterModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModelParameterEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ReferenceTimeSeriesConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ValidTimeConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.ValidatableEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.ParameterEditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.ParametersModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.fews.gui.plugin.timeseries.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.TSDChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDisplayUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.DefaultTableOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class SwitchTsPanel extends ModelParameterEditor implements EnvironmentConsumer, ValidTimeConsumer, ValidatableEditor, PeriodConsumer, ReferenceTimeSeriesConsumer
{
    private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
    private JSplitPane chartTableSplitPane = null;
    private TimeSeriesChartBean chartBean = null;
    private TimeSeriesTableBean tableBean = null;
    private boolean tableVisible = true;
    private boolean graphVisible = true;
    /**
     * Last table/chart divider position seen while both panes were visible; it is restored when
     * both are shown again.
     */
    private int dividerLocation = -1;
    private FewsEnvironment environment = null;
    private ParametersModel modifiedParameters = null;
    private Period period = null;
    private long validTime = Long.MIN_VALUE;
    private JList<String> locationList = null;
    /**
     * All locations from the original parameters, sorted so initLocationList can binary-search
     * them.
     */
    private String[] locations = null;
    /**
     * Locations from the modified parameters, sorted; they start out selected and decide whether a
     * location list is shown at all.
     */
    private String[] modifiedLocations = null;
    /**
     * Full set of reference series. The chart and table receive filtered copies, while this field
     * keeps everything so each new selection filters from the complete set.
     */
    private TimeSeriesArrays referenceTimeSeriesArrays = null;

    public void run()
    {
        // These display options supply the chart settings and the per-column precision used by the
        // table.
        displayOptions = TimeSeriesDisplayOptions.getInstance(environment.getDataStore(), environment.getRegionConfig());
        setLayout(new BorderLayout());
        JToolBarPlus toolBar = new JToolBarPlus();
        toolBar.setIconResource(TimeSeriesDialog.class, "icons");
        toolBar.add("table.png", Messages.get("Global.Table"), KeyStrokes.F7, this::tableButtonActionListener, true, "table");
        toolBar.add("chart.png", Messages.get("Global.Chart"), KeyStrokes.F8, this::chartButtonActionListener, true, "chart");
        // The chart and table are built only when reference series are present; later code that
        // uses chartBean or tableBean depends on this branch having run.
        if (referenceTimeSeriesArrays != null && !referenceTimeSeriesArrays.isEmpty())
        {
            TimeSeriesArrays allReferenceTimeSeriesArrays = referenceTimeSeriesArrays;
            // The chart and table start with only the modified locations' series, matching the
            // initial list selection. The field is swapped to the filtered set just while both
            // beans are built, because they read it.
            if (modifiedLocations.length > 0)
                referenceTimeSeriesArrays = filterReferenceTimeSeriesArrays(referenceTimeSeriesArrays,
                        modifiedLocations);
            chartBean = createChartBean();
            tableBean = createTableBean();
            // Restores the unfiltered set so later selection changes filter from all series rather
            // than from the initial subset.
            referenceTimeSeriesArrays = allReferenceTimeSeriesArrays;
            chartTableSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tableBean, chartBean);
            chartTableSplitPane.setDividerLocation(400);
        }
        // Without modified locations no list is built: the panel shows just the toolbar and the
        // chart/table, or stays empty when there are no reference series either.
        if (modifiedLocations.length < 1)
        {
            if (chartTableSplitPane != null)
            {
                add(toolBar, BorderLayout.NORTH);
                add(chartTableSplitPane, BorderLayout.CENTER);
            }
            return;
        }
        initLocationList();
        JScrollPane locationListPane = new JScrollPane(locationList);
        JSplitPane locationSplitPane;
        // With no reference series the right side is an empty placeholder and no toolbar is added,
        // since the toolbar buttons act on the chart/table split pane.
        if (chartTableSplitPane != null)
            locationSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, locationListPane, chartTableSplitPane);
        else
            locationSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, locationListPane, new JPanel());
        locationSplitPane.setDividerLocation(100);
        if (chartTableSplitPane != null)
            add(toolBar, BorderLayout.NORTH);
        add(locationSplitPane, BorderLayout.CENTER);
    }

    public void setEnvironment(FewsEnvironment fewsEnvironment)
    {
        this.environment = fewsEnvironment;
    }

    public void setModifier(DisplayParameterModifier displayParameterModifier)
    {
    }

    public void setReferenceTimeSeries(TimeSeriesArrays timeSeriesArrays)
    {
        // Null is replaced by an empty collection so later isEmpty checks are enough.
        referenceTimeSeriesArrays = timeSeriesArrays != null ? timeSeriesArrays :
                new TimeSeriesArrays(TimeSeriesArray.clasz.emptyArray());
    }

    public void updateReferenceTimeSeries(TimeSeriesArrays timeSeriesArrays)
    {
        referenceTimeSeriesArrays = timeSeriesArrays != null ? timeSeriesArrays :
                new TimeSeriesArrays(TimeSeriesArray.clasz.emptyArray());
        // Without a location list all series are shown; otherwise only those of the selected
        // locations. chartBean and tableBean are used without a null check, so this needs run to
        // have built them.
        TimeSeriesArrays shownTimeSeriesArrays = locationList == null ? referenceTimeSeriesArrays :
                filterReferenceTimeSeriesArrays(referenceTimeSeriesArrays, Clasz.strings.newArrayFrom(locationList.getSelectedValuesList()));
        chartBean.setZoomedPeriod(period);
        chartBean.init(shownTimeSeriesArrays);
        tableBean.updateTimeSeriesArrays(shownTimeSeriesArrays, period);
    }

    public TimeSeriesSets getReferenceTimeSeriesSets()
    {
        // Empty reference data gives TimeSeriesSets.NONE rather than deriving sets from no
        // headers.
        if (referenceTimeSeriesArrays == null || referenceTimeSeriesArrays.isEmpty())
            return TimeSeriesSets.NONE;
        FewsTimeSeriesHeaders headers = FewsTimeSeriesHeaders.getHeaders(referenceTimeSeriesArrays);
        return headers.getTimeSeriesSets();
    }

    public void setParameters(String xml)
    {
        try
        {
            modifiedParameters = new PiModuleParameters(xml);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e.getMessage(), e);
        }
        modifiedLocations = modifiedParameters.getAllLocations();
        if (modifiedLocations.length > 0)
        {
            // Sorted so that isEdited can compare it element by element with the list selection,
            // which comes back in the sorted order of the list.
            Arrays.sort(modifiedLocations);
        }
    }

    public void setOriginalParameters(String xml)
    {
        ParametersModel parameters;
        try
        {
            parameters = new PiModuleParameters(xml);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e.getMessage(), e);
        }
        locations = parameters.getAllLocations();
        if (locations.length > 0)
        {
            Arrays.sort(locations);
        }
    }

    public boolean isEdited()
    {
        // Nothing counts as edited before run has built the list. The comparison is
        // order-sensitive, but both sides are in sorted location order, so any added or removed
        // location shows up.
        if (modifiedLocations != null && locationList != null)
        {
            return !Arrays.equals(modifiedLocations, locationList.getSelectedValues());
        }
        return false;
    }

    public ParameterEditorResults getEditorResult()
    {
        ModelParametersComplexType modelParameters = new ModelParametersComplexType();
        Object[] selectedValues;
        if (locationList != null)
        {
            selectedValues = locationList.getSelectedValues();
        }
        else
        {
            // Without a list a single group is still produced, but it gets no location id, so this
            // one placeholder value only fixes the group count.
            selectedValues = new Object[1];
            selectedValues[0] = Location.NONE.getId();
        }
        // One group per selected location, every group with id and name "default"; an empty
        // selection yields a result with no groups.
        ModelParameterGroupComplexType[] groups = new ModelParameterGroupComplexType[selectedValues.length];
        for (int i = 0; i < selectedValues.length; i++)
        {
            ModelParameterGroupComplexType group = new ModelParameterGroupComplexType();
            group.setName("default");
            group.setId("default");
            if (locationList != null)
                group.setLocationId((String) selectedValues[i]);
            ModelParameterGroupComplexTypeChoice choice = new ModelParameterGroupComplexTypeChoice();
            ModelParameterComplexType parameter = new ModelParameterComplexType();
            ModelParameterComplexTypeChoice parameterComplexType = new ModelParameterComplexTypeChoice();
            parameterComplexType.setStringValue("TRUE");
            parameter.setModelParameterComplexTypeChoice(parameterComplexType);
            parameter.setId("reverseOrderInputTimeSeries");
            choice.setParameter(new ModelParameterComplexType[]{parameter});
            group.setModelParameterGroupComplexTypeChoice(choice);
            groups[i] = group;
        }
        modelParameters.setGroup(groups);
        // The built groups replace the modified parameters, so later reads of modifiedParameters
        // see the new groups.
        modifiedParameters = new PiModuleParameters(modelParameters);
        return new ParameterEditorResults(modifiedParameters.getXml());
    }

    public void setValidTime(long validTime)
    {
        this.validTime = validTime;
    }

    public boolean validateUserInput()
    {
        // Both bounds are exclusive, so a valid time equal to the period start or end is accepted.
        // The period must have been set first.
        if (validTime > period.getStartTime() && validTime < period.getEndTime())
        {
            JOptionPane.showMessageDialog(this, "valid time should should not be part of the modifier period");
            return false;
        }
        return true;
    }

    public void setPeriod(Period period)
    {
        this.period = period;
    }

    private void tableButtonActionListener(ActionEvent e)
    {
        saveDividerLocation();
        tableVisible = !tableVisible;
        setDividerLocation();
    }

    private void chartButtonActionListener(ActionEvent e)
    {
        saveDividerLocation();
        graphVisible = !graphVisible;
        setDividerLocation();
    }

    private void setDividerLocation()
    {
        // The table is the left pane and the chart the right one: 0.0 collapses the table to show
        // only the chart, and 1.0 collapses the chart. With both flags off the else branch applies
        // as well.
        if (graphVisible && tableVisible)
            chartTableSplitPane.setDividerLocation(dividerLocation);
        else if (graphVisible)
            chartTableSplitPane.setDividerLocation(0.0);
        else
            chartTableSplitPane.setDividerLocation(1.0);
    }

    private void saveDividerLocation()
    {
        // The position is saved only while both panes share the space, so a collapsed position at
        // 0.0 or 1.0 never overwrites the one to restore.
        if (tableVisible && graphVisible)
            dividerLocation = chartTableSplitPane.getDividerLocation();
    }

    private void initLocationList()
    {
        locationList = new JList<String>(locations);
        locationList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        int[] indices = new int[modifiedLocations.length];
        for (int i = 0; i < modifiedLocations.length; i++)
            indices[i] = Arrays.binarySearch(this.locations, modifiedLocations[i]);
        locationList.setSelectedIndices(indices);
        // The listener is added after the initial selection, so the preselection does not refilter
        // the chart and table built in run.
        locationList.addListSelectionListener(this::listSelectionListener);
    }

    private void listSelectionListener(ListSelectionEvent listSelectionEvent)
    {
        // Intermediate events while the selection is still being dragged are skipped. Nothing is
        // refreshed when no chart was built because there were no reference series.
        if (listSelectionEvent.getValueIsAdjusting() || chartBean == null)
            return;
        List<String> selectedLocations = locationList.getSelectedValuesList();
        TimeSeriesArrays timeSeriesArrays = filterReferenceTimeSeriesArrays(referenceTimeSeriesArrays,
                Clasz.strings.newArrayFrom(selectedLocations));
        chartBean.init(timeSeriesArrays);
        tableBean.updateTimeSeriesArrays(timeSeriesArrays, period);
    }

    private TimeSeriesArrays filterReferenceTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays,
                                                             String[] selectedLocations)
    {
        // Selected ids are resolved through the region configuration, and ids not found there
        // contribute nothing. For each location found, the series whose header location id matches
        // are appended in the order of the selected ids.
        RegionLocations regionLocations = environment.getRegionConfig().getLocations();
        TimeSeriesArrays result = new TimeSeriesArrays(FewsTimeSeriesHeader.class, timeSeriesArrays.size());
        for (String selectedValue : selectedLocations)
        {
            Location location = regionLocations.get(selectedValue);
            if (location != null)
            {
                result.addAll(timeSeriesArrays.getByHeaderFilter(
                        h -> location.idEquals(((FewsTimeSeriesHeader) h).getLocationId())));
            }
        }
        return result;
    }

    private TimeSeriesChartBean createChartBean()
    {
        TSDChartOptions chartOptions = new TSDChartOptions();
        chartOptions.setEnvironment(environment);
        chartOptions.setRegionConfig(environment.getRegionConfig());
        chartOptions.setDisplayOptions(displayOptions);
        chartOptions.setDisplaySeriesShapes(false);
        // The chart is zoomed to the modifier period and initialized from the reference series
        // field, which run has filtered at this point.
        TimeSeriesChartBean result = new TimeSeriesChartBean(
                period, environment.getDateFormat(), "local", "global", chartOptions);
        result.setZoomedPeriod(period);
        result.setLegendVisible(true);
        result.setLegendLocation(LegendTitlePlus.LegendLocation.VERTICAL);
        result.init(referenceTimeSeriesArrays);
        return result;
    }

    private TimeSeriesTableBean createTableBean()
    {
        DefaultTableOptions options = new DefaultTableOptions()
        {
            public String getColumnCaption(TimeSeriesArray a)
            {
                return composeColumnCaption(a, false);
            }

            public Color getColumnHeaderColor(TimeSeriesArray a)
            {
                // The column header takes the colour the chart assigns to that series, falling
                // back to the predefined dialog header colour when the chart has none.
                Color color = chartBean.getTimeSeriesArrayColor(a);
                if (color == null)
                    return PredefinedColor.TIME_SERIES_DIALOG_COLUMN_HEADER_COLOR.getColor();
                return color;
            }

            public int getPrecision(TimeSeriesArray a)
            {
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) a.getHeader();
                // Decimal places come from the display options, keyed by parameter, qualifier set,
                // regular or irregular time step, and ensemble member.
                return displayOptions.getPrecision(header.getParameter(), header.getQualifierSet(), a.getTimeStep().isRegular(), header.getEnsembleMember());
            }
        };
        // The table starts at the period start, so the period must be set before run.
        TimeSeriesTableBean result = new TimeSeriesTableBean(period.getStartTime(), environment.getDateFormat(), options);
        result.initContextMenu();
        result.updateTimeSeriesArrays(referenceTimeSeriesArrays, period);
        return result;
    }

    private String composeColumnCaption(TimeSeriesArray a, boolean variableSet)
    {
        List<String> result = new ArrayList<String>();
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) a.getHeader();
        Parameter parameter = header.getParameter();
        Location location = header.getLocation();
        // The "\r" entries separate caption rows: parameter and unit, then qualifiers, then
        // location name and id, then ensemble ids. TimeSeriesDisplayUtils.join combines the
        // pieces.
        result.add("\r");
        result.add(environment.getIdNameDescription(parameter.getId(), parameter.getShortName(), parameter.getName()));
        result.add("(" + header.getUnit() + ")");
        result.add("\r");
        // Qualifier and ensemble padding depend on all reference series, not just this one, so
        // every column gets the same number of caption entries.
        FewsTimeSeriesHeaders headers = FewsTimeSeriesHeaders.getHeaders(referenceTimeSeriesArrays);
        int maxQualifierCount = headers.getMaxQualifierCount();
        QualifierSet commonQualifierSet = headers.getCommonQualifierSet();
        if (maxQualifierCount > 0 || commonQualifierSet == null)
        {
            QualifierSet qualifierSet = header.getQualifierSet();
            int qualifierCount = qualifierSet.size();
            for (int i = 0; i < qualifierCount; i++)
            {
                Qualifier qualifier = qualifierSet.get(i);
                result.add(environment.getQualifierLabelGenerator()
                        .getLabel(qualifier.getAttributes(),
                                qualifier.getId(), qualifier.getName(), qualifier.getDescription())
                        .toString());
            }
            // Pads with empty entries up to the largest qualifier count among the series: a series
            // with 1 qualifier, when the maximum is 3, gets 2 empty entries.
            for (int i = qualifierSet.size(); i < maxQualifierCount; i++)
            {
                result.add("");
            }
        }
        result.add("\r");
        result.add(location.getName());
        result.add(location.getId());
        result.add("\r");
        if (header.getEnsembleMember() != EnsembleMember.MAIN)
        {
            result.add(header.getEnsembleId());
            result.add(header.getEnsembleMemberId());
        }
        else
        {
            // A main-member series still gets two empty entries when any series is an ensemble
            // member, which keeps the ensemble row aligned.
            if (headers.containsAnyEnsembleMember())
            {
                result.add("");
                result.add("");
            }
        }
        return TimeSeriesDisplayUtils.join(result);
    }
}
