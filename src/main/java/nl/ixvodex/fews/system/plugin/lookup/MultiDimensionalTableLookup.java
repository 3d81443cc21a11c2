/*
 * Builds a two-dimensional lookup from its configuration and applies it to time series.
 * createFromCastor reads one vector of index values with an entry per table row and another with
 * an entry per table column. It then reads a grid of nRows by nCols values, given either row by
 * row or column by column, and stores all three in one LookupMatrixSet together with an optional
 * interpolation method. performLookup steps through the two input series named by that set. For
 * each time step it writes the default rule index, a missing value, or the grid value found for
 * the pair of inputs into the first output series.
 */
package nl.ixvodex.fews.system.plugin.lookup;

import java.util.Map;

import nl.ixvodex.fews.castor.ListComplexType;
import nl.ixvodex.fews.castor.MultiDimensionalTableLookUpComplexType;
import nl.ixvodex.fews.castor.RuleCriteriasComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 Sets the values in one series, based on the values in a number of other series using a multi dimensional lookup table. <br>

 */
public class MultiDimensionalTableLookup extends Lookup {
    private static final Logger log = Logger.getLogger(MultiDimensionalTableLookup.class);

    /**
     * Checks the dimensions first and fills both index vectors before the value grid, so every
     * length check compares against nRows and nCols from the configuration. Any mismatch or
     * unsupported option throws IllegalArgumentException, and no instance is returned.
     */
    public static MultiDimensionalTableLookup createFromCastor(MultiDimensionalTableLookUpComplexType config,
                                                               RuleCriteriasComplexType defaultRuleConfig) throws IllegalArgumentException {
        LookupMatrix lookUpMatrix;
        LookupMatrixSet lookUpMatrixSet = null;
        String[] strings = null;
        // The default rule criteria are converted once here and handed to the constructor. When
        // the conversion yields null, nothing is logged and null is passed on.
        LookupRuleCriterias defaultRuleCriterias = LookupUtils.getRuleCriteriasFromCastor(defaultRuleConfig);

        if (defaultRuleCriterias != null) {
            if (log.isDebugEnabled())
                log.debug("default condition is " + defaultRuleCriterias);
        }

        int nRows, nCols;
        nRows = config.getRows();
        nCols = config.getColumns();

        //check for the import dimensions
        if (nRows < 1 || nCols < 1) {
            throw new IllegalArgumentException("number of Rows / Columns should be more or equal to 1 (one) ");
        }

        // check for the input of column data of the multi dimensional table array
        lookUpMatrixSet = new LookupMatrixSet();
        LookupMatrix lookUpColMatrix;
        // LookUpColData holds one index value per table row, so its split must yield exactly nRows
        // strings; with nRows = 3 it needs three entries, such as 1, 2 and 3.
        String colIndexData = config.getLookUpColData().getData();
        char seperator = LookupUtils.getCharSeperator(config.getLookUpColData().getSeperator().toString());
        strings = TextUtils.split(colIndexData, seperator);
        if (nRows != strings.length) {
            throw new IllegalArgumentException("row data as in LookUpColData line not equal to number of Rows :" + nRows);
        }
        // add the column of indices
        lookUpColMatrix = lookUpMatrixSet.addLookUpCol(nRows, config.getLookUpColVariableId());
        for (int j = 0; j < nRows; j++) {
            // Each index string is stored with the data type set on LookUpColData itself, which
            // may differ from the type used for the grid values.
            lookUpColMatrix.setValue(j, strings[j], config.getLookUpColData().getType().getType());
        }
        if (log.isDebugEnabled()) {
            log.debug("read LookupColData, number of columns " + nCols);
        }


        // check for the input of row data of the multi dimensional table array
        String rowIndexData = config.getLookUpRowData().getData();
        // The separator is read again because each data block carries its own separator setting.
        // LookUpRowData supplies one index per table column, so it must split into nCols strings.
        seperator = LookupUtils.getCharSeperator(config.getLookUpRowData().getSeperator().toString());
        strings = TextUtils.split(rowIndexData, seperator);
        if (nCols != strings.length) {
            throw new IllegalArgumentException("column data as in LookUpRowData line not equal to number of Columns :" + nCols);
        }
        // add the row of indices
        LookupMatrix lookUpRowMatrix;
        lookUpRowMatrix = lookUpMatrixSet.addLookUpRow(nCols, config.getLookUpRowVariableId());
        for (int j = 0; j < nCols; j++) {
            lookUpRowMatrix.setValue(j, strings[j], config.getLookUpRowData().getType().getType());
        }

        if (log.isDebugEnabled()) {
            log.debug("read LookupRowData, number of rows " + nRows);
        }

        // check for the input of values of the multi dimensional table
        lookUpMatrix = lookUpMatrixSet.add(nRows, nCols);

        //the file option is not supported
        if (config.getType().toString().compareToIgnoreCase("file") == 0) {
            throw new IllegalArgumentException("file option not supported");
        }
        //reading the information of the field as rows
        else if (config.getMultiDimensionalTableLookUpComplexTypeChoice().getRowwiseCount() > 0) {
            //check if the number Rows equal to number of rowwisedata
            if (nRows != config.getMultiDimensionalTableLookUpComplexTypeChoice().getRowwiseCount()) {
                // Rowwise data needs exactly one list per table row, and each list must split into
                // nCols values, which are stored at (i, j) in order.
                throw new IllegalArgumentException("number of Rows : " + nRows + " not equal to number of Rowwise data : " + config.getMultiDimensionalTableLookUpComplexTypeChoice().getRowwiseCount());
            }
            ListComplexType[] lists = config.getMultiDimensionalTableLookUpComplexTypeChoice().getRowwise();
            for (int i = 0; i < nRows; i++) {
                ListComplexType list = lists[i];
                seperator = LookupUtils.getCharSeperator(list.getSeperator().toString());
                strings = TextUtils.split(list.getData(), seperator);
                //check if the number of columns equals the number of values in the line
                if (nCols != strings.length) {
                    throw new IllegalArgumentException("column data as in Rowwise line : " + i + "not equal to number of Columns :" + nCols);
                }
                for (int j = 0; j < nCols; j++) {
                    lookUpMatrix.setValue(i, j, strings[j], config.getType().getType());
                }
            }
        } else if (config.getMultiDimensionalTableLookUpComplexTypeChoice().getColumnwiseCount() > 0) {
            //reading the information of the field as columns
            if (nCols != config.getMultiDimensionalTableLookUpComplexTypeChoice().getColumnwiseCount()) {
                throw new IllegalArgumentException("number of Columns : " + nCols + " not equal to number of Columnwise data : " + config.getMultiDimensionalTableLookUpComplexTypeChoice().getColumnwiseCount());
            }
            ListComplexType[] lists = config.getMultiDimensionalTableLookUpComplexTypeChoice().getColumnwise();
            // Columnwise lists are transposed as they are read: list i is column i, and its j-th
            // value goes to row j. With nRows = 3, a second list holding 5, 6 and 7 fills cells
            // (0,1), (1,1) and (2,1).
            for (int i = 0; i < nCols; i++) {
                ListComplexType list = lists[i];
                seperator = LookupUtils.getCharSeperator(list.getSeperator().toString());
                strings = TextUtils.split(list.getData(), seperator);
                if (nRows != strings.length) {
                    throw new IllegalArgumentException("row data as in Columnwise line : " + i + "not equal to number of Rows :" + nRows);
                }
                for (int j = 0; j < nRows; j++) {
                    lookUpMatrix.setValue(j, i, strings[j], config.getType().getType());
                }
            }
        } else if (config.getMultiDimensionalTableLookUpComplexTypeChoice().getRowdataCount() > 0) {
            // When no rowwise, columnwise or rowdata lists are present, no branch runs and the
            // grid keeps whatever content add gave it.
            throw new IllegalArgumentException("Feature for RowData/ColumnData not supported ");
        }

        if (log.isDebugEnabled()) {
            log.debug("read LookupData : number of Rows " + nRows + " number of Columns " + nCols);
        }

        // Interpolation is optional in this variant; without it only a warning is logged and the
        // set keeps its own setting.
        if (config.getInfo() != null && config.getInfo().getInterpolation() != null) {
            lookUpMatrixSet.setInterpolationMethod(config.getInfo().getInterpolation().toString());
            if (log.isDebugEnabled()) {
                log.debug("interpolation option used: " + lookUpMatrixSet.getInterpolationMethod());
            }
        } else {
            log.warn("no interpolation option configured!");
        }

        //set the LookUpMatrixSet in the lookup instance before returning the instance
        return new MultiDimensionalTableLookup(lookUpMatrixSet, defaultRuleCriterias);
    }

    public MultiDimensionalTableLookup(LookupMatrixSet lookUpMatrixSet,
                                       LookupRuleCriterias defaultRuleCriterias) {
        super(lookUpMatrixSet, defaultRuleCriterias, "Multiple Table Lookup");
    }

    /**
     * perform the lookup
     *
     * @param seriesIn:  map of series in which lookup values are identified
     * @param seriesOut: map of series in which lookup is stored
     */
    @Override
    public void performLookup(Map seriesIn, Map seriesOut) throws WorkflowPluginException {
        // Runs once with the whole input map, before any output value is written.
        if (getDefaultRuleCriterias() != null) {
            getDefaultRuleCriterias().getCriteriaVariablesAfterCheck(seriesIn);
        }
        // Both variable ids come from the matrix set built by createFromCastor, and each must be a
        // key of seriesIn, otherwise the method throws before writing anything.
        final String lookUpColVariable = this.getLookUpMatrixSet().getLookUpColVariableId();

        if (!seriesIn.containsKey(lookUpColVariable)) {
            throw new WorkflowPluginException("Input Series does not contain limit variable ID " +
                    lookUpColVariable);
        }
        final String lookUpRowVariable = this.getLookUpMatrixSet().getLookUpRowVariableId();

        if (!seriesIn.containsKey(lookUpRowVariable)) {
            throw new WorkflowPluginException("Input Series does not contain limit variable ID " +
                    lookUpRowVariable);
        }
        // Only the first array under each id is read, and both must have the same number of steps,
        // which becomes the loop length.
        int iLengthColSeries = ((TimeSeriesArrays) seriesIn.get(lookUpColVariable)).get(0).size();
        int iLengthRowSeries = ((TimeSeriesArrays) seriesIn.get(lookUpRowVariable)).get(0).size();

        if (iLengthRowSeries != iLengthColSeries) {
            throw new WorkflowPluginException("Time Series Data for Column variable " +
                    lookUpColVariable + " and Row variable "+ lookUpRowVariable + " are not same");
        }

        final int iLengthSeries = iLengthColSeries;

        // Results go to whichever key the seriesOut iterator yields first, and other entries are
        // left untouched; an empty map makes next() throw NoSuchElementException.
        final String OutPutVariable = (String) seriesOut.keySet().iterator().next();
        final TimeSeriesArrays seriesArrays = (TimeSeriesArrays) seriesOut.get(OutPutVariable);
        boolean defaultRule;
        long time;

        for (int ilen = 0; ilen < iLengthSeries; ilen++) {
            // Time stamps are read at index ilen from the first array of the first key in
            // seriesIn's iteration order, so that series is expected to share the time axis of the
            // two lookup series.
            time = ((TimeSeriesArrays) seriesIn.get(seriesIn.keySet().iterator().next())).get(0).getTime(ilen);
            defaultRule = false;

            if (getDefaultRuleCriterias() != null) {
                // The default rule is evaluated at each step's time. When it holds, its rule index
                // is written as the output value and the table is not consulted.
                defaultRule = getDefaultRuleCriterias().evaluateRule(seriesIn, time);
            }

            final TimeSeriesArray seriesColFloatArray = ((TimeSeriesArrays) seriesIn.get(lookUpColVariable)).get(0);
            final TimeSeriesArray seriesRowFloatArray = ((TimeSeriesArrays) seriesIn.get(lookUpRowVariable)).get(0);

            if (defaultRule) {
                LookupUtils.putValue(seriesArrays, time, getDefaultRuleCriterias().getRuleIndex());
            } else {
                // One unreliable or missing value in either input series makes that step's output
                // missing.
                if (seriesColFloatArray.isValueUnreliable(ilen) || seriesColFloatArray.isMissingValue(ilen) ||
                        seriesRowFloatArray.isValueUnreliable(ilen) || seriesRowFloatArray.isMissingValue(ilen)) {
                    LookupUtils.putMissingValue(seriesArrays, time);
                } else {
                    // The row-variable value is passed first and the column-variable value second.
                    float aFloat = this.getLookUpMatrixSet().getLookUpValue(seriesRowFloatArray.getValue(ilen),
                            seriesColFloatArray.getValue(ilen));
                    LookupUtils.putValue(seriesArrays, time, aFloat);

                }
            }
        }
    }

    /**
     * Returns the fully qualified class name, not the label given to the superclass.
     */
    @Override
    public String toString() {
        return this.getClass().getName();
    }

}
