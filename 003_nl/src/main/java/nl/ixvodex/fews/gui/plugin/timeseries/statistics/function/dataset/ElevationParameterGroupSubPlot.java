/*
 * Builds one chart subplot for a single parameter group, plotting each time series' value against
 * the elevation of its location. Incoming arrays are sorted into three kinds (observation, error
 * bar and forecast), and each kind has its own dataset, renderer and series map, all at the same
 * index, so dataset i, renderer i and map i describe the same kind. Callers add arrays first, then
 * colours and labels. They then call initLabels and initColors, and refresh the points for a
 * chosen time with updateXYSeries before reading the ranges.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.HashMap;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYSeriesLabelGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeriesCollection;

public class ElevationParameterGroupSubPlot {
    /**
     * A flat horizontal tick 10 units wide centred on the point, running from x -5 to 5, drawn
     * instead of the default marker for error bar series.
     */
    private static Shape errorBarShape = getErrorBarShape();
    private final ParameterGroup parameterGroup;
    /**
     * Holds one map per ElevationTimeSeriesType, at the position given by its index, from series
     * key to series; the constructor fills every slot, so later get and set calls stay in range.
     */
    private ArrayList<HashMap<ElevationSeriesID,ElevationSeries>> timeSeriesArrayMaps =
            new ArrayList<HashMap<ElevationSeriesID,ElevationSeries>>(ElevationTimeSeriesType.values().length);
    /**
     * Tooltip text keyed by dataset index, series index and the position the array took within its
     * series when added; written by addTimeSeriesArray and read by the tooltip generators.
     */
    private HashMap<TripleKey<Integer,Integer,Integer>,String> locationNames =
            new HashMap<TripleKey<Integer,Integer,Integer>,String>();
    /**
     * Legend text keyed by dataset index and series index; only initLabels fills it, so legend
     * labels are null until it runs.
     */
    private HashMap<CompoundKey<Integer,Integer>,String> legendLabels = new HashMap<CompoundKey<Integer,Integer>,String>();
    /**
     * Keys of the series to draw as error bars; when null, no series is classed as an error bar.
     */
    private ElevationSeriesID[] errorBarIDs = null;
    private XYPlot xyPlot = null;

    private static Shape getErrorBarShape() {
        GeneralPath generalPath = new GeneralPath();
        generalPath.moveTo(-5, 0);
        generalPath.lineTo(5, 0);
        return generalPath;
    }

    /**
     * Sets up one empty dataset and renderer per series kind, so addTimeSeriesArray can later add
     * series without changing the plot's structure.
     */
    public ElevationParameterGroupSubPlot(ParameterGroup parameterGroup, ElevationSeriesID[] errorBarIDs) {
        this.parameterGroup = parameterGroup;
        this.errorBarIDs = errorBarIDs;
        NumberAxis axis =
                ElevationFunction
                        .getAxis(parameterGroup.getName() + " (" + parameterGroup.getUnit() + ")");
        // The labelled axis goes in as the range axis; no domain axis, dataset or renderer is set
        // here.
        xyPlot = new XYPlot(null, null, axis, null);
        xyPlot.setOrientation(PlotOrientation.VERTICAL);
        // ArrayList.set fails past the current size, so each slot is first filled with null and
        // then replaced in the next loop.
        for(int i = 0; i < ElevationTimeSeriesType.values().length; i++) {
            timeSeriesArrayMaps.add(null);
        }
        for(ElevationTimeSeriesType type : ElevationTimeSeriesType.values()) {
            timeSeriesArrayMaps.set(type.getIndex(), new HashMap<ElevationSeriesID,ElevationSeries>());
            xyPlot.setDataset(type.getIndex(), new XYSeriesCollection());
            // Forecast series are drawn with connecting lines and markers; observation and error
            // bar series get markers only.
            if(type == ElevationTimeSeriesType.FORECAST)
                xyPlot.setRenderer(type.getIndex(), new XYLineAndShapeRenderer(true, true));
            else
                xyPlot.setRenderer(type.getIndex(), new XYLineAndShapeRenderer(false, true));
            // All series of the renderer share this generator, so it finds the dataset's position
            // in the plot and reads the tooltip from locationNames; a missing key yields null.
            StandardXYToolTipGenerator toolTipGenerator = new StandardXYToolTipGenerator() {
                @Override
                public String generateToolTip(XYDataset dataset, int series, int item) {
                    int xyCollectionIndex = getXYCollectionIndex(dataset);
                    return locationNames.get(new TripleKey<Integer,Integer,Integer>(xyCollectionIndex, series, item));
                }
            };
            XYItemRenderer renderer = xyPlot.getRenderer(type.getIndex());
            renderer.setBaseToolTipGenerator(toolTipGenerator);
            // Legend labels are looked up the same way, from the keys filled by initLabels.
            renderer.setLegendItemLabelGenerator(new XYSeriesLabelGenerator() {
                @Override
                public String generateLabel(XYDataset dataset, int series) {
                    int xyCollectionIndex = getXYCollectionIndex(dataset);
                    return legendLabels.get(new CompoundKey<Integer,Integer>(xyCollectionIndex, series));
                }
            });
        }
    }

    /**
     * Joins the x ranges of every series of every kind, starting from FloatRange.EMPTY; each
     * series derives its range from its current points, so the result reflects the last
     * updateXYSeries call.
     */
    public FloatRange getRangeX() {
        FloatRange floatRange = FloatRange.EMPTY;
        for(HashMap<ElevationSeriesID,ElevationSeries> timeSeriesArrayMap : timeSeriesArrayMaps) {
            for(ElevationSeries elevationParameterSeries : timeSeriesArrayMap.values()) {
                floatRange = floatRange.join(elevationParameterSeries.getRangeX());
            }
        }
        return floatRange;
    }

    public FloatRange getRangeY() {
        FloatRange floatRange = FloatRange.EMPTY;
        for(HashMap<ElevationSeriesID,ElevationSeries> timeSeriesArrayMap : timeSeriesArrayMaps) {
            for(ElevationSeries elevationParameterSeries : timeSeriesArrayMap.values()) {
                floatRange = floatRange.join(elevationParameterSeries.getRangeY());
            }
        }
        return floatRange;
    }

    public void setYRange(Range range) {
        xyPlot.getRangeAxis().setRange(range);
    }

    public XYPlot getXyPlot() {
        return xyPlot;
    }

    /**
     * Files the array under the series for its parameter and qualifiers, in the map for its kind.
     * It creates the series and its XY series the first time that key appears, and records the
     * array's location id as the tooltip for its slot.
     */
    public void addTimeSeriesArray(TimeSeriesArray timeSeriesArray) {
        ParameterGroup parameterGroup = ((FewsTimeSeriesHeader)timeSeriesArray.getHeader()).getParameter()
                .getGroup();
        // An array from another parameter group would be drawn against this group's axis, so it is
        // rejected.
        if(!parameterGroup.equals(this.parameterGroup)) {
            throw new IllegalStateException("parameter group from new timeSeries " + parameterGroup + " is different from " +
                                                    "existing parameterGroup " + this.parameterGroup);
        }
        TimeSeriesSet timeSeriesSet = ((FewsTimeSeriesHeader)timeSeriesArray.getHeader()).getTimeSeriesSet();
        Parameter parameter = timeSeriesSet.getParameter();
        QualifierSet qualifierSet = timeSeriesSet.getQualifierSet();
        ElevationTimeSeriesType elevationTimeSeriesType = getElevationTimeSeriesType(timeSeriesSet, errorBarIDs);
        HashMap<ElevationSeriesID,ElevationSeries> timeSeriesArrayMap = timeSeriesArrayMaps.get(elevationTimeSeriesType
                .getIndex());
        ElevationSeriesID pspKey = ElevationSeriesID.create(parameter, qualifierSet);
        ElevationSeries elevationSeries = timeSeriesArrayMap.get(pspKey);
        XYSeriesCollection xySeriesCollection = (XYSeriesCollection)xyPlot.getDataset(elevationTimeSeriesType.getIndex());
        // A new series takes the map's current size as its index and is added to the collection at
        // the same moment, so the index matches its position in the XYSeriesCollection and the
        // renderer; the third series of a kind gets index 2.
        if(elevationSeries == null) {
            elevationSeries = new ElevationSeries(((FewsTimeSeriesHeader)timeSeriesArray.getHeader()).getLocation(), pspKey,
                                                          timeSeriesArrayMap.size());
            timeSeriesArrayMap.put(pspKey, elevationSeries);
            xySeriesCollection.addSeries(elevationSeries.getXySeries());
        }
        // The item part is the number of arrays already in the series before this one is appended,
        // so the first array of a series is item 0 and the second is item 1.
        TripleKey<Integer,Integer,Integer> key = new TripleKey<Integer,Integer,Integer>(getXYCollectionIndex(xySeriesCollection),
                                                                                        elevationSeries.getIndex(),
                                                                                        elevationSeries.getItemCount());
        locationNames.put(key, timeSeriesArray.getHeader().getLocationId());
        elevationSeries.addTimeSeriesArray(timeSeriesArray);
    }

    /**
     * Error bar keys take precedence over the series type: a set whose parameter and qualifiers
     * match any entry of errorBarIDs is an error bar even if simulated. Otherwise, simulated
     * forecasting or historical sets are forecasts and all others are observations.
     */
    private static ElevationTimeSeriesType getElevationTimeSeriesType(TimeSeriesSet timeSeriesSet, ElevationSeriesID[] errorBarIDs) {
        ElevationSeriesID pspKey = new ElevationSeriesID(timeSeriesSet.getParameter().getId(), timeSeriesSet.getQualifierSet());
        if(errorBarIDs != null)
            for(ElevationSeriesID id : errorBarIDs) {
                if(pspKey.equals(id))
                    return ElevationTimeSeriesType.ERRORBAR;
            }
        TimeSeriesType timeSeriesType = timeSeriesSet.getTimeSeriesType();
        if(timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING ||
                timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL)
            return ElevationTimeSeriesType.FORECAST;
        else
            return ElevationTimeSeriesType.OBSERVATION;
    }

    /**
     * Resolves each series' label once, so it must run after the addLabel calls; a later addLabel
     * has no effect until this is called again.
     */
    public void initLabels() {
        for(ElevationTimeSeriesType seriesType : ElevationTimeSeriesType.values())
            for(ElevationSeries elevationParameterSeries : timeSeriesArrayMaps.get(seriesType.getIndex()).values()) {
                XYSeriesCollection seriesCollection = (XYSeriesCollection)xyPlot.getDataset(seriesType.getIndex());
                legendLabels.put(new CompoundKey<Integer,Integer>(getXYCollectionIndex(seriesCollection),
                                                                  elevationParameterSeries.getIndex()),
                                 elevationParameterSeries.resolveLabel());
            }
    }

    public void updateXYSeries(long currentTime) {
        for(ElevationTimeSeriesType seriesType : ElevationTimeSeriesType.values())
            for(ElevationSeries elevationParameterSeries : timeSeriesArrayMaps.get(seriesType.getIndex()).values()) {
                elevationParameterSeries.updateXYSeries(currentTime);
            }
    }

    /**
     * Applies shapes and colours to the renderers by series index, so it must follow addColor; a
     * series with no colour keeps the renderer's default paint.
     */
    public void initColors() {
        for(ElevationTimeSeriesType seriesType : ElevationTimeSeriesType.values()) {
            for(ElevationSeries elevationParameterSeries : timeSeriesArrayMaps.get(seriesType.getIndex()).values()) {
                Color color = elevationParameterSeries.getColor();
                // Error bar series get the tick shape and the predefined tick mark colour, which
                // overrides any colour added for them.
                if(seriesType == ElevationTimeSeriesType.ERRORBAR) {
                    xyPlot.getRenderer(seriesType.getIndex()).setSeriesShape(elevationParameterSeries.getIndex(), errorBarShape);
                    color = PredefinedColor.PLOT_TICK_MARK.getColor();
                }
                if(color != null) {
                    xyPlot.getRenderer(seriesType.getIndex()).setSeriesPaint(elevationParameterSeries.getIndex(), color);
                }
            }
        }
    }

    public void addColor(TimeSeriesSet timeSeriesSet, Color color) {
        ElevationSeries elevationParameterSeries = getElevationParameterSeries(timeSeriesSet);
        if(elevationParameterSeries != null)
            elevationParameterSeries.addColor(color);
    }

    public void addLabel(TimeSeriesSet timeSeriesSet, TextAttributeFunction textAttributeFunction) {
        ElevationSeries elevationParameterSeries = getElevationParameterSeries(timeSeriesSet);
        if(elevationParameterSeries != null)
            elevationParameterSeries.addLabel(textAttributeFunction);
    }

    /**
     * Looks the series up by the same kind and key that addTimeSeriesArray used, returning null
     * when no array for that set was added; addColor and addLabel then do nothing.
     */
    private ElevationSeries getElevationParameterSeries(TimeSeriesSet timeSeriesSet) {
        Parameter parameter = timeSeriesSet.getParameter();
        QualifierSet qualifierSet = timeSeriesSet.getQualifierSet();
        ElevationTimeSeriesType elevationTimeSeriesType = getElevationTimeSeriesType(timeSeriesSet, errorBarIDs);
        ElevationSeries elevationParameterSeries = timeSeriesArrayMaps.get(elevationTimeSeriesType
                .getIndex()).get(ElevationSeriesID.create(parameter, qualifierSet));
        return elevationParameterSeries;
    }

    /**
     * Maps a dataset back to its position in the plot, namely the first dataset equal to it, or
     * returns -1 when none matches or the plot is not yet built.
     */
    private int getXYCollectionIndex(XYDataset dataset) {
        if(xyPlot == null) {
            return -1;
        }
        for(int i = 0; i < xyPlot.getDatasetCount(); i++) {
            if(dataset.equals(xyPlot.getDataset(i)))
                return i;
        }
        return -1;
    }

    /**
     * Each kind's index is the position used for its dataset, its renderer and its map alike.
     */
    private enum ElevationTimeSeriesType {
        OBSERVATION(0),
        ERRORBAR(1),
        FORECAST(2);

        private int index;

        ElevationTimeSeriesType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}
