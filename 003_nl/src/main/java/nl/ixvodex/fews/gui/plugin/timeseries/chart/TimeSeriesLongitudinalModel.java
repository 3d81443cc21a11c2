/*
 * Adapts a set of time series arrays into a JFreeChart XY dataset for a longitudinal profile
 * chart, where each input array becomes one profile series object that can hold several chart
 * series. The constructor resolves the name, color, shape and stroke for each profile. It sums the
 * series counts and computes y-bounds both raw (local) and shifted by each profile's datum
 * (global), with and without unreliable values. It then builds index arrays that map each flat
 * chart series index to its profile and to its position inside that profile. The dataset getters
 * translate a flat index through these arrays and read the profile object's state at its last
 * update. The setters only store flags that the getters read later, and update() notifies the
 * registered listeners.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile.LongitudinalProfileSeries;
import nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile.StaticLongitudinalProfileSeries;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.jfree.data.DomainInfo;
import org.jfree.data.DomainOrder;
import org.jfree.data.Range;
import org.jfree.data.RangeInfo;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.TableXYDataset;

/**
 * Serves both as the chart plugin's bean model and as the JFreeChart dataset, so one object
 * supplies the values, the styling, the y-range and the x-range.
 */
public class TimeSeriesLongitudinalModel implements TimeSeriesChartBeanModel, IntervalXYDataset, TableXYDataset, RangeInfo, DomainInfo {

    /**
     * Listeners receive one DatasetChangeEvent each time update() runs; the list allows duplicates
     * and keeps insertion order.
     */
    private  final List<DatasetChangeListener> datasetChangeListeners = new ArrayList<DatasetChangeListener>();
    /**
     * Holds one entry per input array, in input order, so a profile index here is also the index
     * into the longProfileSeries arrays, timeSeriesHasDatum and localDatums.
     */
    private  final List<LongitudinalProfileSeries> profileSeriesList = new ArrayList<LongitudinalProfileSeries>();	
        
    
    /**
     * When false, getProfileSeriesYValue returns NaN for every item of a profile that reports
     * itself unreliable, which also removes those items from getDomainBounds.
     */
    private boolean showUnReliables = true;
    /**
     * When true, the range bounds use the all-values pair; otherwise they use the
     * reliable-or-doubtful pair.
     */
    private boolean includeUnreliableValuesInRange = false;       
    
    // true if local datum is preferred or if no (single) datum exists.
    private boolean datumLocal = true;

    /**
     * Equals the sum of getSeriesCount() over all profiles and is the length of
     * profileSeriesIndices and seriesIndicesInsideProfileSeries.
     */
    private int seriesCount = 0;  //Total number of series over all profile series
    /**
     * Holds the largest getSeriesLengthAtLastUpdate over every series of every profile and is
     * returned by the table-style getItemCount().
     */
    private int itemsCount = 0;   //Total number of items. Length of a time series refers to number of values and not number of stations


    /**
     * Local bounds are raw values and global bounds add the profile's datum; each min/max pair is
     * set to NaN together when either side never became finite.
     */
    private float minValueLocal;  
    private float maxValueLocal; 
    private float minValueGlobal;
    private float maxValueGlobal;
    private float minReliableOrDoubtfulValueLocal;
    private float maxReliableOrDoubtfulValueLocal;
    private float minReliableOrDoubtfulValueGlobal;
    private float maxReliableOrDoubtfulValueGlobal;

    // name, color, shape and stroke used for long profile series
    // these arrays have the same length as the list containing profile series
    private String[]			  longProfileSeriesName;
    /**
     * Only the series at inner index 0 of a profile uses these entries; for higher inner indices
     * the color, stroke and name come from the profile object and the shape is the empty shape.
     */
    private Color[]   			  longProfileSeriesColor;        
    private Shape[]   			  longProfileSeriesShape;
    private Stroke[]  			  longProfileSeriesStroke;  
    
    /**
     * False when the profile's datum equals the missing marker, in which case localDatums holds 0
     * and global values equal local ones.
     */
    private boolean[]			  timeSeriesHasDatum;
    private double[]  			  localDatums;    
    
    // 	'Index fields' for easy access of above arrays
    private int[]     			  seriesIndices;
    /**
     * Maps a flat series index to its profile. For example, profiles with 2 and 3 series give
     * [0,0,1,1,1] here, [0,1,0,1,2] in seriesIndicesInsideProfileSeries and [0,2] in
     * seriesIndices.
     */
    private int[]					  profileSeriesIndices;
    /**
     * Maps a flat series index to the series index inside its profile, which selects the series-0
     * styling or the profile's own styling.
     */
    private int[]					  seriesIndicesInsideProfileSeries;

        
    /**
     * A null timeSeriesArrays or chartOptions throws NullPointerException, and scalar content
     * throws IllegalArgumentException. An updateTime of Long.MIN_VALUE skips the update of
     * profiles created here.
     */
    public TimeSeriesLongitudinalModel(final TimeSeriesArrays timeSeriesArrays, final ChartOptions chartOptions, final long updateTime) {
        if (timeSeriesArrays == null) {
            throw new NullPointerException("argument timeSeriesArrays == null");
        }
        if (chartOptions == null) {
            throw new NullPointerException("argument chartOptions == null");
        }                                                                
        if (timeSeriesArrays.containsScalars()) {
            throw new IllegalArgumentException("timeSeriesArrays containsScalars !");
        }                         
        
        
        // All per-profile arrays are sized to the input count, so entry i lines up with the
        // profile added to profileSeriesList in iteration i.
        longProfileSeriesName   = new String[timeSeriesArrays.size()];
        longProfileSeriesColor  = new Color[timeSeriesArrays.size()];                        
        longProfileSeriesShape  = new Shape[timeSeriesArrays.size()];
        longProfileSeriesStroke = new Stroke[timeSeriesArrays.size()];
        
        timeSeriesHasDatum		= new boolean[timeSeriesArrays.size()];
        localDatums             = new double[timeSeriesArrays.size()];
        
        // Mins start at positive infinity and maxes at negative infinity so the first finite value
        // replaces them; any bound still infinite after the loop becomes NaN.
        minValueLocal      = Float.POSITIVE_INFINITY;
        maxValueLocal      = Float.NEGATIVE_INFINITY;
        minValueGlobal      = Float.POSITIVE_INFINITY;
        maxValueGlobal      = Float.NEGATIVE_INFINITY;
        minReliableOrDoubtfulValueLocal = Float.POSITIVE_INFINITY;
        maxReliableOrDoubtfulValueLocal = Float.NEGATIVE_INFINITY;
        minReliableOrDoubtfulValueGlobal = Float.POSITIVE_INFINITY;
        maxReliableOrDoubtfulValueGlobal = Float.NEGATIVE_INFINITY;

                
        final int n = timeSeriesArrays.size();
        // A single releaser serves the whole loop, so each series that falls back to it gets a
        // distinct color from the default list.
        final UniqueColorReleaser uniqueColorReleaser = new UniqueColorReleaser(chartOptions.getDefaultColors());
        for (int i=0; i < n; i++) {
            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);

            // series color
            Color color = chartOptions.getSeriesColor(timeSeriesArray);
            // Color precedence is the explicit series color, then the preferred color, then the
            // next unique color.
            if (color == null) {
                color = chartOptions.getPreferredSeriesColor(timeSeriesArray);
                if (color == null) {
                    color = uniqueColorReleaser.getUniqueColor();
                }
            }
            longProfileSeriesColor[i] = color;

            // series name
            longProfileSeriesName[i] = chartOptions.getSeriesCaption(timeSeriesArray);

            // series shape
            longProfileSeriesShape[i] = chartOptions.getSeriesShape(timeSeriesArray);
                                   
            // series line style
            final String lineStyle = chartOptions.getSeriesLineStyle(timeSeriesArray);  
            final double lineWidth = chartOptions.getSeriesLineWidth(timeSeriesArray);
            longProfileSeriesStroke[i] = SeriesShapes.getStroke(lineStyle, (float)lineWidth);
            
            // series object
            LongitudinalProfileSeries profileSeriesObject = (LongitudinalProfileSeries)(chartOptions.getSeriesObject(timeSeriesArray));
            // The flag is true only for a static profile built here; a profile object supplied by
            // the chart options is used as it is and is not updated by this constructor.
            boolean profileSeriesUpdated = false;
            if (profileSeriesObject == null) {            
            	profileSeriesObject = new StaticLongitudinalProfileSeries(timeSeriesArray, chartOptions.getSeriesBranch(timeSeriesArray));
            	profileSeriesUpdated = true;
            }
            profileSeriesList.add(profileSeriesObject);                                    
            // Each profile adds however many chart series it holds, and these are laid out
            // consecutively in the flat index.
            seriesCount += profileSeriesObject.getSeriesCount();
            
            // check datum; Long.MIN_VALUE marks a missing datum
            final double datum = profileSeriesObject.getDatum(0);
            if (datum == Long.MIN_VALUE) {
            	timeSeriesHasDatum[i] = false;
            	// A missing datum is stored as 0 so that adding it to a value leaves the value
            	// unchanged.
            	localDatums[i] = 0;
            } else {
            	timeSeriesHasDatum[i] = true;
            	localDatums[i] = datum;
            }
            
            // min / max reliable or doubtful value
            final FloatRange localReliableValueRange = getMinMaxValue(timeSeriesArray, profileSeriesObject, true);
            // A global bound is the local bound plus the datum; when the local bound is NaN the
            // datum itself is used, so the global range covers the datum level. For example, datum
            // 5 with a local range of 1..2 gives 6..7, and with a NaN..NaN range gives 5..5.
            final float minGlobalReliableValue = (Float.isNaN(localReliableValueRange.getLowerValue()) ? (float)localDatums[i] : (localReliableValueRange.getLowerValue() + (float)localDatums[i]));
            final float maxGlobalReliableValue = (Float.isNaN(localReliableValueRange.getUpperValue()) ? (float)localDatums[i] : (localReliableValueRange.getUpperValue() + (float)localDatums[i]));
            // NaN local bounds are skipped, so a profile without reliable or doubtful values
            // leaves the running local extremes unchanged.
            if (!Float.isNaN(localReliableValueRange.getLowerValue())) minReliableOrDoubtfulValueLocal = Math.min(minReliableOrDoubtfulValueLocal, localReliableValueRange.getLowerValue());
            if (!Float.isNaN(localReliableValueRange.getUpperValue())) maxReliableOrDoubtfulValueLocal = Math.max(maxReliableOrDoubtfulValueLocal, localReliableValueRange.getUpperValue());            
            minReliableOrDoubtfulValueGlobal = Math.min(minReliableOrDoubtfulValueGlobal, minGlobalReliableValue);
            maxReliableOrDoubtfulValueGlobal = Math.max(maxReliableOrDoubtfulValueGlobal, maxGlobalReliableValue);

        // find min max value for local and global axis
            final FloatRange localValueRange = getMinMaxValue(timeSeriesArray, profileSeriesObject, false);

            // Applies the same datum-shift rule as the reliable pair, but with a range that
            // includes unreliable values.
            final float minGlobalValue = (Float.isNaN(localValueRange.getLowerValue()) ? (float)localDatums[i] : (localValueRange.getLowerValue() + (float)localDatums[i]));
            final float maxGlobalValue = (Float.isNaN(localValueRange.getUpperValue()) ? (float)localDatums[i] : (localValueRange.getUpperValue() + (float)localDatums[i]));
                            
            if (!Float.isNaN(localValueRange.getLowerValue())) minValueLocal = Math.min(minValueLocal, localValueRange.getLowerValue());
            if (!Float.isNaN(localValueRange.getUpperValue())) maxValueLocal = Math.max(maxValueLocal, localValueRange.getUpperValue());            
            minValueGlobal = Math.min(minValueGlobal, minGlobalValue);                        
            maxValueGlobal = Math.max(maxValueGlobal, maxGlobalValue);
                 
            // update after range is known
            if (updateTime != Long.MIN_VALUE && profileSeriesUpdated) {
            	// The update happens only after both ranges are taken, and only for profiles
            	// created here when a real update time was given.
            	profileSeriesObject.update(updateTime);
            }
        }
        
        // If either side is still infinite, no profile added a finite value, so both bounds become
        // NaN and getRangeBounds later returns null.
        if (Float.isInfinite(minReliableOrDoubtfulValueLocal) || Float.isInfinite(maxReliableOrDoubtfulValueLocal)) {
            minReliableOrDoubtfulValueLocal = Float.NaN;
            maxReliableOrDoubtfulValueLocal = Float.NaN;
        }                 

        if (Float.isInfinite(minReliableOrDoubtfulValueGlobal) || Float.isInfinite(maxReliableOrDoubtfulValueGlobal)) {
            minReliableOrDoubtfulValueGlobal = Float.NaN;
            maxReliableOrDoubtfulValueGlobal = Float.NaN;
        }                 
                        
        if (Float.isInfinite(minValueLocal) || Float.isInfinite(maxValueLocal)) {
            minValueLocal = Float.NaN;
            maxValueLocal = Float.NaN;
        }                         

        // With no input arrays the loop never runs, and all eight bounds end as NaN.
        if (Float.isInfinite(minValueGlobal) || Float.isInfinite(maxValueGlobal)) {
            minValueGlobal = Float.NaN;
            maxValueGlobal = Float.NaN;
        }                                 
       
        // Builds the flat-index lookup tables by walking the profiles in list order and giving
        // each inner series the next absolute index.
        seriesIndices = new int[profileSeriesList.size()];
        profileSeriesIndices            = new int[seriesCount];  
        seriesIndicesInsideProfileSeries = new int[seriesCount];
        int absoluteSeriesIndex = 0;  // Absolute index of a timeseries within the list of all timeseries in all profileSeries  
        for (int profileIndex=0; profileIndex < profileSeriesList.size(); profileIndex++) {
            LongitudinalProfileSeries profileSeries = profileSeriesList.get(profileIndex);
            seriesIndices[profileIndex] = absoluteSeriesIndex;

            for (int i=0; i < profileSeries.getSeriesCount(); i++) {
                // Takes the maximum length over all series, because series in different profiles
                // can have different lengths at their last update.
                itemsCount = Math.max(itemsCount, profileSeries.getSeriesLengthAtLastUpdate(i));
            	profileSeriesIndices[absoluteSeriesIndex] = profileIndex;
            	seriesIndicesInsideProfileSeries[absoluteSeriesIndex] = i;
            	absoluteSeriesIndex ++;
            }
        }
                                                            
        update();
    }

    /**
     * Merges the array's value range with the profile object's own min/max, NaN-aware: a NaN side
     * takes the other value, and otherwise the wider value wins. For example, an array range of
     * 1..4 with profile min 0 and max NaN gives 0..4. When includeDoubtful is true the array range
     * is the reliable-or-doubtful one.
     */
    private static FloatRange getMinMaxValue(TimeSeriesArray timeSeriesArray, LongitudinalProfileSeries profileSeriesObject, boolean includeDoubtful) {
        FloatRange seriesRange = includeDoubtful ? geSeriesRangeReliableOrDoubtful(timeSeriesArray) :
        			          TimeSeriesUtils.getValueRange(timeSeriesArray, 0, timeSeriesArray.size());
        
        float minGlobalValue = seriesRange.getLowerValue();
        float maxGlobalValue = seriesRange.getUpperValue();
        float minLocalValue = profileSeriesObject.getMinValue();
        float maxLocalValue = profileSeriesObject.getMaxValue();
        
        if (!Float.isNaN(minLocalValue)) {
        	if (Float.isNaN(minGlobalValue)) minGlobalValue = minLocalValue;
        	minGlobalValue = Math.min(minGlobalValue, minLocalValue);
        }
        if (!Float.isNaN(maxLocalValue)) {
        	if (Float.isNaN(maxGlobalValue)) maxGlobalValue = maxLocalValue;
        	maxGlobalValue = Math.max(maxGlobalValue, maxLocalValue);
        }        
        
        return new FloatRange(minGlobalValue, maxGlobalValue);
    }
    
    /**
     * Infinite extremes become NaN so that getMinMaxValue and the constructor treat them as absent
     * rather than as real bounds.
     */
    private static FloatRange geSeriesRangeReliableOrDoubtful(TimeSeriesArray timeSeriesArray) {
    	   float doubtfulMinValue = timeSeriesArray.getMinReliableOrDoubtful();      
		   if (Float.isInfinite(doubtfulMinValue)) doubtfulMinValue = Float.NaN;
		   float doubtfulMaxValue = timeSeriesArray.getMaxReliableOrDoubtful();
		   if (Float.isInfinite(doubtfulMaxValue)) doubtfulMaxValue = Float.NaN;	
		   return new FloatRange(doubtfulMinValue, doubtfulMaxValue);
    }

    /**
     * Returns the flat index of a profile's first series, or -1 for an index outside the profile
     * list.
     */
    public int getFirstSeriesIndex(int profileIndex){
        if (profileIndex < 0 || profileIndex > seriesIndices.length-1 )
           return -1;
        return seriesIndices[profileIndex];
    }

    /**
     * Returns the number of chart series in the profile, or -1 for an index outside the profile
     * list.
     */
    public int getProfileSeriesCount(int profileIndex){
        if (profileIndex < 0 || profileIndex > profileSeriesList.size()-1 )
           return -1;
        return profileSeriesList.get(profileIndex).getSeriesCount();
    }
    
    /**
     * Returns the profile's key for the inner series, or null for an invalid flat index.
     */
    public Object getSeriesHeader(int seriesIndex) {
        if (!isValidSeriesIndex(seriesIndex)) {
            return null;
        }                

        int profileSeriesIndex =    profileSeriesIndices[seriesIndex];
        int indexInProfileSeries =  seriesIndicesInsideProfileSeries[seriesIndex];

        return profileSeriesList.get(profileSeriesIndex).getSeriesKey(indexInProfileSeries);        
        
    }

    /**
     * Inner index 0 returns the color resolved in the constructor, and higher inner indices ask
     * the profile; an invalid index gives null.
     */
    public Color getSeriesColor(int seriesIndex) {
        if (!isValidSeriesIndex(seriesIndex)) {
            return null;
        }        

        int profileSeriesIndex =    profileSeriesIndices[seriesIndex];
        int indexInProfileSeries =  seriesIndicesInsideProfileSeries[seriesIndex];
        if (indexInProfileSeries < 1) {
            return longProfileSeriesColor[profileSeriesIndex];
        } else {
            return profileSeriesList.get(profileSeriesIndex).getSeriesColor(indexInProfileSeries);
        }
    }
    
    /**
     * Only inner index 0 gets the configured shape; every other series and any invalid index gets
     * the empty shape from SeriesShapes.
     */
    public Shape getSeriesShape(int seriesIndex) {
    	if (!isValidSeriesIndex(seriesIndex)) {
            return SeriesShapes.getShape("empty", 0);
        }                    	
    	
        int profileSeriesIndex =    profileSeriesIndices[seriesIndex];
        int indexInProfileSeries =  seriesIndicesInsideProfileSeries[seriesIndex];
        if (indexInProfileSeries < 1) {
            return longProfileSeriesShape[profileSeriesIndex];
        }
        else {
            return SeriesShapes.getShape("empty", 0);
        }
    }

    /**
     * An invalid index falls back to the default stroke instead of null.
     */
    public Stroke getSeriesStroke(int seriesIndex) {
        if (!isValidSeriesIndex(seriesIndex)) {
            return SeriesShapes.getDefaultStroke();
        }                  
    	
        int profileSeriesIndex =    profileSeriesIndices[seriesIndex];
        int indexInProfileSeries =  seriesIndicesInsideProfileSeries[seriesIndex];

        if (indexInProfileSeries < 1) {
            return longProfileSeriesStroke[profileSeriesIndex];
        } else {
            return profileSeriesList.get(profileSeriesIndex).getSeriesStroke(indexInProfileSeries);
        }
               
    }

    //properties
    
    public DomainOrder getDomainOrder() {
        // Reports the x-values as unordered, so no sort order is claimed for the chainages.
        return DomainOrder.NONE;
    }

    //IntervalXYDataset implementation
    
    @Override
    public int getItemCount(int seriesIndex) {
        // Returns the series length at the profile's last update, which can differ between series;
        // the no-argument getItemCount() returns the maximum instead.
        return getProfileSeriesItemCount(seriesIndex);
    }

    @Override
    public Number getX(final int seriesIndex, final int itemIndex) {
        // The NaN from getXValue is turned into null by packDouble.
        return packDouble(getXValue(seriesIndex, itemIndex));
    }

    @Override
    public double getXValue(final int seriesIndex, final int itemIndex) {
        // The x-value is the profile's chainage at the item, so all series within one profile
        // share the same x-values.
        return getProfileSeriesXValue(seriesIndex, itemIndex);
    }

    @Override
    public Number getY(int seriesIndex, int itemIndex) {
    	return packDouble(getYValue(seriesIndex, itemIndex));                                              
    }    

    @Override
    public double getYValue(int seriesIndex, int itemIndex) {
        return getProfileSeriesYValue(seriesIndex, itemIndex);                                 
    }    
    
    //SeriesDataset implementation
    
    @Override
    public int getSeriesCount() {
    	// Counts flat chart series, not profiles.
    	return seriesCount;                    
    }    
    
    @Override
    public String getSeriesKey(int seriesIndex) {
        // Has no index check, so an out-of-range index fails on the index arrays instead of
        // returning null.
        return getProfileSeriesName(seriesIndex);                                                               
    }

    //Present interface not used by our implementation
    @SuppressWarnings("rawtypes")
	public int indexOf(Comparable seriesKey) {
    	throw new UnsupportedOperationException("indexOf(Comparable seriesKey) not supported yet !");
    }
    
    public Number getStartX(final int seriesIndex, final int itemIndex) {
    	// NaN becomes null here, as in getX.
    	return packDouble(getStartXValue(seriesIndex, itemIndex));
    }    

    @Override
    public double getStartXValue(final int seriesIndex, final int itemIndex) {
        // The start x lies halfway to the previous item's chainage.
        return getProfileSeriesStartXValue(seriesIndex, itemIndex);    	
    }
    
    public Number getEndX(final int seriesIndex, final int itemIndex) {
    	return packDouble(getEndXValue(seriesIndex, itemIndex));
    }    

    @Override
    public double getEndXValue(final int seriesIndex, final int itemIndex) {
        // The end x lies halfway to the next item's chainage, so adjacent intervals meet without
        // gaps or overlap.
        return getProfileSeriesEndXValue(seriesIndex, itemIndex);    	
    }    
    
    public Number getStartY(int seriesIndex, int itemIndex) {
    	return packDouble(getStartYValue(seriesIndex, itemIndex));                                              
    }    

    @Override
    public double getStartYValue(int seriesIndex, int itemIndex) {
            // Every interval starts at y = 0, so each item spans from zero up to its value.
            return 0;
    }    

    public Number getEndY(int seriesIndex, int itemIndex) {
    	// The end y equals the item value, including null when the value is NaN.
    	return getY(seriesIndex, itemIndex);                                              
    }        

    @Override
    public double getEndYValue(int seriesIndex, int itemIndex) {
            return getYValue (seriesIndex, itemIndex);
    }    

    //RangeInfo implementation
    
    /**
     * Returns the lowest y-value in the range... The parameter is ignored.
     *
     * @param includeInterval  ignored.
     *
     * @return The lowest y-value in the range.
     */
    public double getRangeLowerBound(boolean includeInterval) {
      	// The include flag chooses the all-values pair or the reliable-or-doubtful pair, and
      	// datumLocal chooses raw bounds or datum-shifted bounds.
      	if (includeUnreliableValuesInRange) {
    		return datumLocal ? minValueLocal : minValueGlobal; 
      	} else {
      		return datumLocal ? minReliableOrDoubtfulValueLocal : minReliableOrDoubtfulValueGlobal; 
      	} 
    }

    /**
     * Returns the highest y-value in the range... The parameter is ignored.
     *
     * @param includeInterval  ignored.
     *
     * @return The highest y-value in the range.
     */
    public double getRangeUpperBound(boolean includeInterval) {
      	// Uses the same four-way choice as getRangeLowerBound, so the upper bound always comes
      	// from the same pair as the lower bound.
      	if (includeUnreliableValuesInRange) {
    		return datumLocal ? maxValueLocal : maxValueGlobal; 
      	} else {
      		return datumLocal ? maxReliableOrDoubtfulValueLocal : maxReliableOrDoubtfulValueGlobal; 
      	} 
    }

    /**
     * Returns the range of y-values in the dataset... The parameter is ignored.
     *
     * @param includeInterval  ignored.
     *
     * @return The range.
     */
    public Range getRangeBounds(boolean includeInterval) {
        // Because the constructor sets each pair to NaN together, a non-NaN lower bound means the
        // upper bound is finite as well; a NaN lower bound means there is no range and null is
        // returned.
        double l = getRangeLowerBound(includeInterval);
        if (Double.isNaN(l)) {
            return null;
        }
        else {
            double u = getRangeUpperBound(includeInterval);
            return new Range(l, u);
        }
    }    
    
    // DatasetChangeSource implementation
    
    public void addChangeListener(DatasetChangeListener listener) {
        // Duplicates are allowed, so a listener added twice receives each event twice.
        datasetChangeListeners.add(listener);
    }

    public void removeChangeListener(DatasetChangeListener listener) {
        // Removes only the first matching registration.
        datasetChangeListeners.remove(listener);
    }

    public DatasetGroup getGroup() {
        // The group is not stored: setGroup ignores its argument and this always returns null.
        return null;
    }

    public void setGroup(DatasetGroup group) {
    }    
    
    @Override
    public void update() {
        // Each listener gets a new event whose source and dataset are both this model.
        for (DatasetChangeListener datasetChangeListener : datasetChangeListeners) {
            datasetChangeListener.datasetChanged(new DatasetChangeEvent(this, this));
        }
    }
    
    @Override
	public void setIncludeUnreliableValuesInRange(boolean useDoubtfulValuesInRange) {
        // Stores the flag only; no listener is notified, and the range getters read the flag on
        // their next call.
        includeUnreliableValuesInRange = useDoubtfulValuesInRange;
    }	

    @Override
	public void setShowUnreliableValuesInChart(boolean showDoubtfulValues) {
	     // Stores the flag only; getProfileSeriesYValue reads it on each call, and update() is
	     // what notifies listeners.
	     showUnReliables = showDoubtfulValues; 
	}
	
    @Override
    public void setDatumIsLocal(boolean datumIsLocal) {
        // Stores the flag only; both the y-values and the range bounds switch between raw and
        // datum-shifted on their next call.
        datumLocal = datumIsLocal;
    }	

    @Override
    public Object getSeries(int seriesIndex) {
        if (!isValidSeriesIndex(seriesIndex)) {
            return null;
        }    

        int profileSeriesIndex =    profileSeriesIndices[seriesIndex];
        int indexInProfileSeries =  seriesIndicesInsideProfileSeries[seriesIndex];

        // Returns the profile's underlying series object for the inner index, or null for an
        // invalid flat index.
        return profileSeriesList.get(profileSeriesIndex).getSeries(indexInProfileSeries);        
    }
    
    boolean containsOnlyZeroValues(int seriesIndex) {
        if (!isValidSeriesIndex(seriesIndex)) {
            // An invalid index is reported as holding only zeros.
            return true;
        }   
        int profileSeriesIndex =    profileSeriesIndices[seriesIndex];
        int indexInProfileSeries =  seriesIndicesInsideProfileSeries[seriesIndex];
        return profileSeriesList.get(profileSeriesIndex).containsOnlyZeroValues(indexInProfileSeries);        
    }    
   
    private static Double packDouble(double d) {
        // Maps NaN to null and wraps any other value as a Double.
        return Double.isNaN(d) ? null : d;
    }     

    @Override
	public int getItemCount() {
		// Returns the longest series length over all series.
		return itemsCount;
	}
	
	private String getProfileSeriesName(int seriesIndex) {
        int profileSeriesIndex =    profileSeriesIndices[seriesIndex];
        int indexInProfileSeries =  seriesIndicesInsideProfileSeries[seriesIndex];

        if (indexInProfileSeries < 1) {
            // Inner index 0 uses the caption from the chart options, and later inner indices use
            // the profile's own series name.
            return longProfileSeriesName[profileSeriesIndex];
        } else {
            return profileSeriesList.get(profileSeriesIndex).getSeriesName(indexInProfileSeries);
        }
	}
	
    private int getProfileSeriesItemCount(int seriesIndex) {
        int profileSeriesIndex =    profileSeriesIndices[seriesIndex];
        int indexInProfileSeries =  seriesIndicesInsideProfileSeries[seriesIndex];
        // Reads the length of this particular inner series, not of the whole profile.
        return profileSeriesList.get(profileSeriesIndex).getSeriesLengthAtLastUpdate(indexInProfileSeries);
	}
   	
    private double getProfileSeriesXValue(final int seriesIndex, final int itemIndex) {
        int profileSeriesIndex =    profileSeriesIndices[seriesIndex];
        // Ignores the inner index, because the chainage depends only on the profile and the item.
        return profileSeriesList.get(profileSeriesIndex).getChainageAtLastUpdate(itemIndex);				
    }
    
    private double getProfileSeriesYValue(int seriesIndex, int itemIndex) {
        int profileSeriesIndex =    profileSeriesIndices[seriesIndex];
        int indexInProfileSeries =  seriesIndicesInsideProfileSeries[seriesIndex];

        // Items past this series' length return NaN, so shorter series in the same profile show
        // gaps instead of failing.
        if (itemIndex >= profileSeriesList.get(profileSeriesIndex).getSeriesLengthAtLastUpdate(indexInProfileSeries)) {
        	return Double.NaN;
        }
        LongitudinalProfileSeries profileSeries = profileSeriesList.get(profileSeriesIndex);
        // Hiding works per profile: when the flag is off and the profile is unreliable, all of its
        // series are blanked.
        if (!showUnReliables && profileSeries.isProfileUnreliable()) {
        	return Double.NaN;
        }
    	double value = profileSeries.getTableValueAtLastUpdate(indexInProfileSeries, itemIndex); 
    	if (datumLocal) { 
    		return value;
    	} else {
    		if (!timeSeriesHasDatum[profileSeriesIndex]) {
    			 return value;
    		} else {
    			 return value + localDatums[profileSeriesIndex];
    		}
    	}   
    }

    // Start point of item is defined half way to the previous item  
    public double getProfileSeriesStartXValue(final int seriesIndex, final int itemIndex) {
    	// For chainages 100 and 140, item 1 starts at 140 - 20 = 120; item 0 has no predecessor
    	// and starts at its own x.
    	double x = getProfileSeriesXValue(seriesIndex, itemIndex);
    	if (itemIndex-1 < 0) {
    		return x;
    	} else {
    		return x - (x - getProfileSeriesXValue(seriesIndex, itemIndex-1)) / 2.0;
    	}
    }

    // End point of item is defined half way to the next item  
    public double getProfileSeriesEndXValue(final int seriesIndex, final int itemIndex) {   
    	// For chainages 100 and 140, item 0 ends at 120; the last item of this inner series ends
    	// at its own x.
    	int profileSeriesIndex =    profileSeriesIndices[seriesIndex];
        int indexInProfileSeries =  seriesIndicesInsideProfileSeries[seriesIndex];
    	final LongitudinalProfileSeries profileSeries = profileSeriesList.get(profileSeriesIndex);    	
    	double x = profileSeries.getChainageAtLastUpdate(itemIndex);
    	// The length check uses the inner series, so the end x of a shorter series stops at that
    	// series' own last item.
    	if (itemIndex+1 >= profileSeries.getSeriesLengthAtLastUpdate(indexInProfileSeries)) {
    		return x;
    	} else {
    		return x + (getProfileSeriesXValue(seriesIndex, itemIndex+1) - x) / 2.0;
    	}
    }        
    	
    private boolean isValidSeriesIndex(int seriesIndex) {
    	boolean valid = true;
    	// Accepts 0 <= seriesIndex < seriesCount, which is the length of profileSeriesIndices.
    	if ((seriesIndex < 0) ||  (seriesIndex >= profileSeriesIndices.length))
    		valid = false;
    	return valid;
    }
    
    public double getDomainLowerBound(boolean includeInterval) {
        // Each call recomputes the full domain scan over every item of every series;
        // includeInterval has no effect.
        return getDomainBounds(includeInterval).getLowerBound(); 
    }

    public double getDomainUpperBound(boolean includeInterval) {
        return getDomainBounds(includeInterval).getUpperBound();
    }	

    /**
     * For each series, takes the chainages of the first and last items as the full x-range, and
     * those of the first and last items with a non-NaN y as the data x-range. For example, with
     * chainages 0..500 and values only at 100..300, the result is 100..300. When no series has any
     * y-value, the full range is returned.
     */
    public Range getDomainBounds(boolean includeInterval) {
        // full x-range of all series
        double aK = Double.POSITIVE_INFINITY;
        double aG = Double.NEGATIVE_INFINITY;    	

        // x-range of the items having a y-value
        double aK2 = Double.POSITIVE_INFINITY;
        double aG2 = Double.NEGATIVE_INFINITY;    	        
    	final int n = seriesCount;

    	// Iterate over series        
    	for(int s= 0; s<n; s++) {
            // These stay at their sentinel values when every y in the series is NaN, and the check
            // below then skips the series.
            int minItem = Integer.MAX_VALUE;
            int maxItem = Integer.MIN_VALUE;
                
            final int itemCount = getItemCount(s);
            for(int i =  0; i <  itemCount ; i++) {
                if (!Double.isNaN(getYValue(s, i))) {
                    minItem = Math.min(minItem, i);
                    maxItem = Math.max(maxItem, i);
                }   
            }    	    
            double xFirst = getXValue(s, 0);
            double xLast = getXValue(s, itemCount -1);
            aK = Math.min(Math.min(aK, xFirst), xLast);
            aG = Math.max(Math.max(aG, xFirst), xLast);
                
            if (maxItem != Integer.MIN_VALUE) {
            	double xMinItem = getXValue(s, minItem);
            	double xMaxItem = getXValue(s, maxItem);
            	aK2  =  Math.min(Math.min(aK2, xMinItem), xMaxItem);
            	aG2 = Math.max(Math.max(aG2, xMinItem), xMaxItem);
            }      
    	}
        
    	// If aG2 is still negative infinity, no series had a y-value, so the full chainage range
    	// is used instead.
    	if (aG2 == Double.NEGATIVE_INFINITY) return new Range(aK, aG);
    	return new Range(aK2, aG2);     
    }
}
