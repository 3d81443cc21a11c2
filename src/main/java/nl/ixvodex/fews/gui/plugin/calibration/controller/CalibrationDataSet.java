/*
 * Holds the runs of one calibration, each a CalibrationData keyed by its owner name, in an ordered
 * list and a name-keyed map that are added to and removed from together, plus the original run
 * built from the constructor's parameters. Besides lookups and series accessors, it turns the runs
 * into matrices: parameter and indicator values with one column per run, and calculated and
 * observed values with one row per usable time step. Time steps that are missing or unreliable in
 * any calculated series or in the observed series are dropped from both value matrices, so their
 * rows line up. Adjustable parameters are moved between their bounded range and an unbounded scale
 * by a logit transform and its exact inverse.
 */
package nl.ixvodex.fews.gui.plugin.calibration.controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;

import nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.plugin.performanceindicator.PerformanceIndicatorDataSet;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class CalibrationDataSet
{
    /**
     * Runs in insertion order, or in the last sort order; an index into this list is the column
     * index in every matrix built below.
     */
    private ArrayList listCalibrationData;
    /**
     * Same runs keyed by owner name; size() counts this map, so it must stay in step with
     * listCalibrationData.
     */
    private HashMap mapCalibrationData;
    /**
     * Series sets stored under the three key constants below; each getter returns null until the
     * matching setter has been called.
     */
    private HashMap mapTimeSeriesSet;
    private PerformanceIndicatorDataSet performanceIndicatorDataSet;
    private ModuleInstanceDescriptor moduleInstanceDescriptor;
    private String moduleParFileVersion;
    private CalibrationStopCriteria calibrationStopCriteria;
    private String originalOwnerName;
    /**
     * Time-step indexes, as boxed Integers, to leave out of the value matrices; rebuilt at the
     * start of getCalculatedValues and getObservedValues and filled by checkCalculatedData and
     * checkObservedData, and null until one of those two is first called.
     */
    private ArrayList listIndexOfUnReliableValue;
    /**
     * The run made from the constructor's parameters; it survives clearCalibrationRunData and
     * serves as the fallback holder of the observed series and as the source of parameter ids and
     * bounds for the transforms.
     */
    private CalibrationData originalData;

    /**
     * Each key names a series both in mapTimeSeriesSet and inside each CalibrationData, and all
     * three are passed to the PerformanceIndicatorDataSet built in setPerformanceIndicatorType.
     */
    public static String CALCULATEDSERIES = "calculatedSeries";
    public static String OBSERVEDSERIES = "observedSeries";
    public static String PERFORMANCEINDEX = "performanceindex";

    /**
     * Reached only through this() in the public constructor; the stop criteria start with their
     * own defaults.
     */
    private CalibrationDataSet()
    {
        listCalibrationData = new ArrayList();
        mapCalibrationData = new HashMap();
        mapTimeSeriesSet = new HashMap();
        performanceIndicatorDataSet = null;
        originalOwnerName = null;
        calibrationStopCriteria = new CalibrationStopCriteria();
        originalData = null;
    }

    public CalibrationDataSet(PiParameters piParameters)
    {
        this();
        originalOwnerName = piParameters.getOwnerName();
        // The original run is also added to the list and map, so it is the first run until cleared
        // or removed; with a fresh map addCalibrationData cannot return null here, so originalData
        // is always set.
        originalData = this.setCalibrationData(piParameters);
    }

    /**
     * Empties both collections and then gives each a new instance, so a list returned earlier by
     * sortCalibrationData is left empty; originalData and the series sets are kept.
     */
    public void clearCalibrationRunData()
    {
        mapCalibrationData.clear();
        listCalibrationData.clear();
        listCalibrationData = new ArrayList();
        mapCalibrationData = new HashMap();
    }

    /**
     * Sorts by the natural order of CalibrationData and returns the internal list itself;
     * reordering it changes which run is column 0 in the matrix methods, while the map is
     * unaffected.
     */
    public ArrayList sortCalibrationData()
    {
        Collections.sort(listCalibrationData);
        return listCalibrationData;
    }

    public ArrayList sortCalibrationData(Comparator comparator)
    {
        Collections.sort(listCalibrationData, comparator);
        return listCalibrationData;
    }

    /**
     * Returns null for an index at or past the end; a negative index still reaches ArrayList.get,
     * which throws.
     */
    public CalibrationData getCalibrationData(int index)
    {
        if (index < listCalibrationData.size())
        {
            return (CalibrationData) listCalibrationData.get(index);
        }
        else
        {
            return null;
        }
    }

    public CalibrationData getOriginalCalibrationData()
    {
        return originalData;
    }

    public String getOriginalCalibrationDataOwnerName()
    {
        return originalOwnerName;
    }

    /**
     * Returns null for an owner name that was never added or has been removed.
     */
    public CalibrationData getCalibrationData(String ownerName)
    {
        if (mapCalibrationData.keySet().contains(ownerName))
        {
            return (CalibrationData) mapCalibrationData.get(ownerName);
        }
        else
        {
            return null;
        }
    }

    public TimeSeriesSet getCalculatedTimeSeriesSet()
    {
        if (mapTimeSeriesSet.keySet().contains(CALCULATEDSERIES))
        {
            return (TimeSeriesSet) mapTimeSeriesSet.get(CALCULATEDSERIES);
        }
        else
        {
            return null;
        }
    }

    public TimeSeriesSet getObservedTimeSeriesSet()
    {
        if (mapTimeSeriesSet.keySet().contains(OBSERVEDSERIES))
        {
            return (TimeSeriesSet) mapTimeSeriesSet.get(OBSERVEDSERIES);
        }
        else
        {
            return null;
        }
    }

    public TimeSeriesSet getIndicatorTimeSeriesSet()
    {
        if (mapTimeSeriesSet.keySet().contains(PERFORMANCEINDEX))
        {
            return (TimeSeriesSet) mapTimeSeriesSet.get(PERFORMANCEINDEX);
        }
        else
        {
            return null;
        }
    }

    public void setCalculatedTimeSeriesSet(TimeSeriesSet timeSeriesSet)
    {
        if (mapTimeSeriesSet.keySet().contains(CALCULATEDSERIES))
        {
            mapTimeSeriesSet.remove(CALCULATEDSERIES);
        }
        mapTimeSeriesSet.put(CALCULATEDSERIES, timeSeriesSet);
    }

    public void setObservedTimeSeriesSet(TimeSeriesSet timeSeriesSet)
    {
        if (mapTimeSeriesSet.keySet().contains(OBSERVEDSERIES))
        {
            mapTimeSeriesSet.remove(OBSERVEDSERIES);
        }
        mapTimeSeriesSet.put(OBSERVEDSERIES, timeSeriesSet);
    }

    public void setIndicatorTimeSeriesSet(TimeSeriesSet timeSeriesSet)
    {
        if (mapTimeSeriesSet.keySet().contains(PERFORMANCEINDEX))
        {
            mapTimeSeriesSet.remove(PERFORMANCEINDEX);
        }
        mapTimeSeriesSet.put(PERFORMANCEINDEX, timeSeriesSet);
    }

    /**
     * Returns the observed series of the first run in list order that has one; if none does,
     * including when there are no runs, it falls back to the original run's series, which may
     * itself be null.
     */
    public TimeSeriesArray getObservedTimeSeriesArray()
    {
        TimeSeriesArray observedTimeSeriesArray = null;
        for (int i = 0; i < size(); i ++)
        {
            observedTimeSeriesArray = ((CalibrationData) listCalibrationData.get(i)).getTimeSeriesArray(OBSERVEDSERIES);
            if (observedTimeSeriesArray != null)
            {
                return observedTimeSeriesArray;
            }
        }
        if (observedTimeSeriesArray == null)
        {
            observedTimeSeriesArray = this.getOriginalCalibrationData().getTimeSeriesArray(OBSERVEDSERIES);
        }
        return observedTimeSeriesArray;
    }

    /**
     * Null both for an unknown owner and for a known run with no calculated series stored.
     */
    public TimeSeriesArray getCalculatedTimeSeriesArray(String ownerName)
    {
        if (mapCalibrationData.keySet().contains(ownerName))
        {
            return ((CalibrationData) mapCalibrationData.get(ownerName)).getTimeSeriesArray(CALCULATEDSERIES);
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns -999 for an unknown owner, the same number as CalibrationStopCriteria.MISSINGVALUE;
     * getIndicatorValues treats that number as missing.
     */
    public double getIndicatorValue(String ownerName)
    {
        if (mapCalibrationData.keySet().contains(ownerName))
        {
            return ((CalibrationData) mapCalibrationData.get(ownerName)).getIndicatorValue();
        }
        else
        {
            return -999;
        }
    }

    /**
     * Writes to the same run that getObservedTimeSeriesArray reads: the first run holding an
     * observed series, otherwise the original run, so a later get returns the new array when it is
     * not null.
     */
    public void setObservedTimeSeriesArray(TimeSeriesArray timeSeriesArray)
    {
        TimeSeriesArray observedTimeSeriesArray = null;
        for (int i = 0; i < size(); i ++)
        {
            CalibrationData calibrationData = (CalibrationData) listCalibrationData.get(i);
            observedTimeSeriesArray = calibrationData.getTimeSeriesArray(OBSERVEDSERIES);
            if (observedTimeSeriesArray != null)
            {
                calibrationData.setTimeSeriesArray(OBSERVEDSERIES, timeSeriesArray);
                break;
            }
        }
        // Still null only when no run holds an observed series, or there are no runs at all.
        if (observedTimeSeriesArray == null)
        {
            this.getOriginalCalibrationData().setTimeSeriesArray(OBSERVEDSERIES, timeSeriesArray);
        }
    }

    public void setCalculatedTimeSeriesArray(String ownerName, TimeSeriesArray timeSeriesArray)
    {
        if (mapCalibrationData.keySet().contains(ownerName))
        {
            ((CalibrationData) mapCalibrationData.get(ownerName)).setTimeSeriesArray(CALCULATEDSERIES, timeSeriesArray);
        }
    }

    /**
     * The indicator value is taken from the first entry of the series, so the array must be
     * non-null and hold at least one value; unknown owners are ignored.
     */
    public void setIndicatorTimeSeriesArray(String ownerName, TimeSeriesArray timeSeriesArray)
    {
        if (mapCalibrationData.keySet().contains(ownerName))
        {
            CalibrationData calibrationData = (CalibrationData) mapCalibrationData.get(ownerName);
            calibrationData.setTimeSeriesArray(PERFORMANCEINDEX, timeSeriesArray);
            calibrationData.setIndicatorValue(timeSeriesArray.getValue(0));
        }
    }

    public void setIndicatorValue(String ownerName, double value)
    {
        if (mapCalibrationData.keySet().contains(ownerName))
        {
            ((CalibrationData) mapCalibrationData.get(ownerName)).setIndicatorValue(value);
        }
    }

    /**
     * A second run with the same owner name is rejected by returning null, leaving the stored run
     * unchanged; otherwise the run is appended to list and map together.
     */
    private CalibrationData addCalibrationData(PiParameters piParameters)
    {
        if (mapCalibrationData.keySet().contains(piParameters.getOwnerName()))
        {
            return null;
        }
        CalibrationData data = new CalibrationData(piParameters);
        listCalibrationData.add(data);
        mapCalibrationData.put(piParameters.getOwnerName(), data);
        return data;
    }

    /**
     * Same rule as the PiParameters overload, keyed by the run's own owner name.
     */
    protected CalibrationData addCalibrationData(CalibrationData data)
    {
        String ownerName = data.getOwnerName();
        if (mapCalibrationData.keySet().contains(ownerName))
        {
            return null;
        }
        listCalibrationData.add(data);
        mapCalibrationData.put(ownerName, data);
        return data;
    }

    public void removeCalibrationData(CalibrationData data)
    {
        this.removeCalibrationData(data.getOwnerName());
    }

    /**
     * Removes the key from the map and, from the list, the first run whose parameters carry that
     * owner name, then stops; an unknown name changes nothing.
     */
    public void removeCalibrationData(String ownerName)
    {
        if (mapCalibrationData.keySet().contains(ownerName))
        {
            mapCalibrationData.remove(ownerName);
            int size = listCalibrationData.size();
            for (int i = 0; i < size; i ++)
            {
                PiParameters p = ((CalibrationData) listCalibrationData.get(i)).getPiParameters();
                if (p.getOwnerName().equals(ownerName))
                {
                    listCalibrationData.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * For a known owner the stored run is updated in place with the new parameters and keeps its
     * list position; otherwise a new run is appended.
     */
    protected CalibrationData setCalibrationData(PiParameters piParameters)
    {
        if (mapCalibrationData.keySet().contains(piParameters.getOwnerName()))
        {
            CalibrationData data = (CalibrationData) mapCalibrationData.get(piParameters.getOwnerName());
            data.setPiParameters(piParameters);
            return data;
        }
        else
        {
            return this.addCalibrationData(piParameters);
        }
    }

    /**
     * Counts map entries; every method here that adds or removes a run changes list and map
     * together, so this matches the list size.
     */
    public int size()
    {
        return mapCalibrationData.size();
    }

    public ModuleInstanceDescriptor getModuleInstanceDescriptor()
    {
        return moduleInstanceDescriptor;
    }

    public void setModuleInstanceDescriptor(ModuleInstanceDescriptor moduleInstanceDescriptor)
    {
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
    }

    public String getModuleParFileVersion()
    {
        return moduleParFileVersion;
    }

    public void setModuleParFileVersion(String moduleParFileVersion)
    {
        this.moduleParFileVersion = moduleParFileVersion;
    }

    public CalibrationStopCriteria getCalibrationStopCriteria()
    {
        return calibrationStopCriteria;
    }

    public void setCalibrationStopCriteria(CalibrationStopCriteria stopCriteria)
    {
        this.calibrationStopCriteria = stopCriteria;
    }

    /**
     * Requires setPerformanceIndicatorType to have been called with a recognised type first, since
     * the data set starts as null.
     */
    public String getPerformanceIndicatorType()
    {
        return performanceIndicatorDataSet.getIndicatorType();
    }

    public PerformanceIndicatorDataSet getPerformanceIndicatorDataSet()
    {
        return performanceIndicatorDataSet;
    }

    /**
     * Builds a new indicator data set only when the string equals, case-sensitively, the text of
     * one of the ModulePerformanceEnumStringType values; an unknown type leaves the previous data
     * set, possibly null, in place.
     */
    public void setPerformanceIndicatorType(String indicatorType)
    {
        for (Enumeration e = ModulePerformanceEnumStringType.enumerate();e.hasMoreElements();)
        {
            ModulePerformanceEnumStringType type = (ModulePerformanceEnumStringType) e.nextElement();
            if (indicatorType.equals(type.toString()))
            {
                performanceIndicatorDataSet = new PerformanceIndicatorDataSet(indicatorType, CALCULATEDSERIES,
                                             OBSERVEDSERIES, PERFORMANCEINDEX, new HashMap(), new HashMap());
                return;
            }
        }
    }

    /**
     * Parameters of each run in list order, so entry i belongs to column i of the matrix methods.
     */
    public PiParameters[] getPiParameters()
    {
        int size = listCalibrationData.size();
        PiParameters[] parameters = new PiParameters[size];
        for (int i = 0; i < size; i ++)
        {
            parameters[i] = ((CalibrationData) listCalibrationData.get(i)).getPiParameters();
        }
        return parameters;
    }

    /**
     * One row per parameter id of the first run and one column per run; entries for non-adjustable
     * parameters, or adjustable ones that are neither Double nor Integer, stay 0, and an empty run
     * list makes get(0) throw. Example: ids a and b with only b adjustable and 3 runs give a 2 x 3
     * matrix whose row 0 is all zeros.
     */
    public double[][] getParametersValue()
    {
        String[] parameterIds = ((CalibrationData) listCalibrationData.get(0)).getPiParameters().getParameters();
        int nrParams = parameterIds.length;
        double[][] paramValues = new double[nrParams][this.size()];

        for (int i = 0; i < size(); i ++)
        {
            PiParameters piParameters = ((CalibrationData) listCalibrationData.get(i)).getPiParameters();
            for (int j = 0; j < nrParams; j ++)
            {
                // Every run is looked up by the first run's ids, so all runs must hold the same
                // parameter ids.
                PiParameter parameter = piParameters.getPiParameter(parameterIds[j]);
                if (parameter.getAllowAdjust())
                {
                    if (parameter.getValue() instanceof java.lang.Double)
                    {
                        paramValues[j][i] = ((Double) parameter.getValue()).doubleValue();
                    }
                    else if (parameter.getValue() instanceof java.lang.Integer)
                    {
                        paramValues[j][i] = ((Integer) parameter.getValue()).doubleValue();
                    }
                }
            }
        }
        return paramValues;
    }

    /**
     * The first run's calculated series sets the step count, and null is returned if it has none;
     * every run must hold a calculated series of that length for checkCalculatedData and the copy
     * loop. Example: 10 steps with steps 3 and 7 flagged in any run or in the observed series give
     * an 8-row matrix in which row 3 holds step 4.
     */
    public double[][] getCalculatedValues()
    {
        TimeSeriesArray calculatedTimeSeriesArray = this.getCalculatedTimeSeriesArray(((CalibrationData) listCalibrationData.get(0)).getOwnerName());
        if (calculatedTimeSeriesArray == null)
        {
            return null;
        }
        int nrValues = calculatedTimeSeriesArray.size();
        listIndexOfUnReliableValue = new ArrayList();
        // Both checks must run before the array is sized, because the row count subtracts every
        // flagged index; getObservedValues runs the same checks, so both matrices drop the same
        // steps.
        this.checkCalculatedData();
        this.checkObservedData();
        double[][] calculatedValues = new double[nrValues - listIndexOfUnReliableValue.size()][this.size()];
        for (int i = 0; i < size(); i ++)
        {
            TimeSeriesArray timeSeriesArray = this.getCalculatedTimeSeriesArray(((CalibrationData) listCalibrationData.get(i)).getOwnerName());
            int ix = 0;
            for (int j = 0; j < timeSeriesArray.size(); j ++)
            {
                if (!listIndexOfUnReliableValue.contains(j))
                {
                    calculatedValues[ix][i] = timeSeriesArray.getValue(j);
                    ix ++;
                }
            }
        }
        return calculatedValues;
    }

    /**
     * Adds each index that is missing or unreliable in any run's calculated series, only once, so
     * the list size can be subtracted from the step count.
     */
    private void checkCalculatedData()
    {
        for (int i = 0; i < size(); i ++)
        {
            TimeSeriesArray timeSeriesArray = this.getCalculatedTimeSeriesArray(((CalibrationData) listCalibrationData.get(i)).getOwnerName());
            for (int j = 0; j < timeSeriesArray.size(); j ++)
            {
                if (timeSeriesArray.isMissingValue(j) || timeSeriesArray.isValueUnreliable(j))
                {
                    if (!listIndexOfUnReliableValue.contains(j))
                    {
                        listIndexOfUnReliableValue.add(j);
                    }
                }
            }
        }
    }

    /**
     * Uses the same observed series as getObservedTimeSeriesArray; with none, only the calculated
     * flags count.
     */
    private void checkObservedData()
    {
        TimeSeriesArray timeSeriesArray = this.getObservedTimeSeriesArray();
        if (timeSeriesArray == null)
        {
            return;
        }
        for (int j = 0; j < timeSeriesArray.size(); j ++)
        {
            if (timeSeriesArray.isMissingValue(j) || timeSeriesArray.isValueUnreliable(j))
            {
                if (!listIndexOfUnReliableValue.contains(j))
                {
                    listIndexOfUnReliableValue.add(j);
                }
            }
        }
    }

    /**
     * Single-column matrix of the observed values at the steps kept by getCalculatedValues, or
     * null when no observed series exists; the same index list is applied to both, so observed and
     * calculated series must share their time steps.
     */
    public double[][] getObservedValues()
    {
        listIndexOfUnReliableValue = new ArrayList();
        this.checkCalculatedData();
        this.checkObservedData();
        TimeSeriesArray timeSeriesArray = this.getObservedTimeSeriesArray();
        if (timeSeriesArray == null)
        {
            return null;
        }
        double[][] observedValues = new double[timeSeriesArray.size() - listIndexOfUnReliableValue.size()][1];
        int ix = 0;
        for (int j = 0; j < timeSeriesArray.size(); j ++)
        {
            if (!listIndexOfUnReliableValue.contains(j))
            {
                observedValues[ix][0] = timeSeriesArray.getValue(j);
                ix ++;
            }
        }
        return observedValues;
    }

    /**
     * Maps each adjustable Double or Integer parameter of every run to center + ln((v - min)/(max
     * - v)) / scale, with center the midpoint and scale a quarter of the range; rows follow the
     * original run's parameter order, columns the runs, and null is returned when the original has
     * no adjustable values. Example: min 0, max 4 and v 1 give center 2, scale 1 and 2 + ln(1/3) ≈
     * 0.901, while v 2 maps to 2.
     */
    public double[][] getTransformedParametersValue()
    {
        PiParameters originalPiParameters = this.getOriginalCalibrationData().getPiParameters();
        String[] parameterIds = originalPiParameters.getParameters();
        int nrAdjustableParameters = originalPiParameters.getNumberDoubleAdjustValues() + originalPiParameters.getNumberIntAdjustValues();
        if (nrAdjustableParameters == 0)
        {
            return null;
        }
        double[][] newParamValues = new double[nrAdjustableParameters][this.size()];
        for (int i = 0; i < size(); i ++)
        {
            PiParameters piParameters = ((CalibrationData) listCalibrationData.get(i)).getPiParameters();
            // Starts at -1 and is incremented before each write, so the first adjustable parameter
            // lands in row 0.
            int ixAdjustableParameter = -1;
            for (int j = 0; j < parameterIds.length; j ++)
            {
                PiParameter parameter = piParameters.getPiParameter(parameterIds[j]);
                if (parameter.getAllowAdjust())
                {
                    double value, min, max;
                    if (parameter.getValue() instanceof java.lang.Double)
                    {
                        value = ((Double) parameter.getValue()).doubleValue();
                        min = ((Double) parameter.getMinValue()).doubleValue();
                        max = ((Double) parameter.getMaxValue()).doubleValue();
                        double center = (min + max) / 2;
                        double scale = (max - min) / 4;

                        // adjustment required to prevent that the parameter is exactly equal to the min or max value
                        // as this will result in infinite values
                        final double delta = 0.00001;
                        // Example: with min 0 and max 4, v 0 becomes 0.00001 and v 4 becomes
                        // 3.99999 before the transform.
                        if ((value - min) <= delta)
                        {
                            value = min + delta;
                        }
                        if ((max - value) <= delta)
                        {
                            value = max - delta;
                        }

                        value = center + Math.log((value - min) / (max - value)) / scale;
                        ixAdjustableParameter ++;
                        newParamValues[ixAdjustableParameter][i] = value;
                    }
                    else if (parameter.getValue() instanceof java.lang.Integer)
                    {
                        value = ((Integer) parameter.getValue()).intValue();
                        min = ((Integer) parameter.getMinValue()).doubleValue();
                        max = ((Integer) parameter.getMaxValue()).doubleValue();
                        double center = (min + max) / 2;
                        double scale = (max - min) / 4;

                        // adjustment required to prevent that the parameter is exactly equal to the min or max value
                        // as this will result in infinite values
                        final int delta = 1;
                        // With an integer delta of 1, a value within one of a bound moves one step
                        // inside: for min 0, max 10 and v 0, v becomes 1, giving 5 + ln(1/9)/2.5 ≈
                        // 4.121.
                        if ((value - min) <= delta)
                        {
                            value = min + delta;
                        }
                        if ((max - value) <= delta)
                        {
                            value = max - delta;
                        }

                        value = center + Math.log((value - min) / (max - value)) / scale;
                        ixAdjustableParameter ++;
                        newParamValues[ixAdjustableParameter][i] = value;
                    }
                }
            }
        }
        return newParamValues;
    }

    /**
     * Inverts getTransformedParametersValue: each entry of params, read in the order of the
     * adjustable Double and Integer parameters, goes through min + (max - min)·e^t/(1 + e^t) with
     * t = width·(val - center), which lands between the bounds, while non-adjustable parameters
     * keep the values from getPiParameterCopy. Example: min 0, max 4 and val 0.901 give t ≈
     * -1.099, e^t ≈ 1/3 and 4 · 0.25 = 1.
     */
    public PiParameters getPiParameters(String ownerName, double[] params)
    {
        PiParameters originalPiParameters = this.getOriginalCalibrationData().getPiParameters();
        String[] parameterIds = originalPiParameters.getParameters();
        // Indexed by the same positions as parameterIds, so this array must list the parameters in
        // that order.
        PiParameter[] piParameters = originalPiParameters.getPiParameterCopy();

        if (originalPiParameters.getNumberDoubleAdjustValues() + originalPiParameters.getNumberIntAdjustValues() != params.length)
        {
        }

        int ixAdjustableParameter = -1;
        for (int i = 0; i < parameterIds.length; i ++)
        {
            PiParameter parameter = piParameters[i];
            if (parameter.getAllowAdjust())
            {
                double min, max, center, width, trans, val;
                if (parameter.getValue() instanceof java.lang.Double)
                {
                    min = ((Double) parameter.getMinValue()).doubleValue();
                    max = ((Double) parameter.getMaxValue()).doubleValue();
                    center = (min + max) / 2;
                    width = (max - min) / 4;
                    ixAdjustableParameter ++;
                    val = params[ixAdjustableParameter];
                    // For a large t both exponentials become infinite, and infinity divided by
                    // infinity is NaN, in which case the method returns null instead of
                    // parameters.
                    val = min + (max - min) * Math.exp(width * (val - center)) / (1 + Math.exp(width * (val - center)));
                    if (Double.isNaN(val))
                    {
                        return null;
                    }
                    parameter.setValue(new Double(val));
                }
                else if (parameter.getValue() instanceof java.lang.Integer)
                {
                    min = ((Integer) parameter.getMinValue()).doubleValue();
                    max = ((Integer) parameter.getMaxValue()).doubleValue();
                    center = (min + max) / 2;
                    width = (max - min) / 4;
                    ixAdjustableParameter ++;
                    val = params[ixAdjustableParameter];
                    val = min + (max - min) * Math.exp(width * (val - center)) / (1 + Math.exp(width * (val - center)));
                    // The value is rounded to the nearest integer. Example: 2.9 becomes 3.
                    parameter.setValue(new Integer((int) Math.round(val)));
                }
            }
        }
        // The returned set carries the given owner name, not the original run's.
        return new PiParameters(ownerName, piParameters);
    }

    /**
     * A 1 x runs matrix of indicator values in list order, or null as soon as any run's value
     * equals -999.
     */
    public double[][] getIndicatorValues()
    {
        double[][] indicatorValues = new double[1][size()];

        for (int i = 0; i < size(); i ++)
        {
            double indicatorValue = this.getIndicatorValue(((CalibrationData) listCalibrationData.get(i)).getOwnerName());
            if (indicatorValue == -999)
            {
                return null;
            }
            indicatorValues[0][i] = indicatorValue;
        }

        return indicatorValues;
    }

}
