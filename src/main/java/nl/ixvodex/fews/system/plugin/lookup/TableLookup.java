/*
 * Builds a one-dimensional lookup from its configuration and applies it to a single input series.
 * createFromCastor accepts only a table with exactly one row or exactly one column and fills it
 * from rowwise or columnwise lists. It pairs the table with an index vector from LookUpData whose
 * length must match the table's longer side. In the rowwise case, verifyColData checks that both
 * the values and the index are monotonic. performLookup then walks the input series named by the
 * matrix set and writes the default rule index, a missing value, or the looked-up value into the
 * first output series for each time step.
 */
package nl.ixvodex.fews.system.plugin.lookup;

import java.util.Map;

import nl.ixvodex.fews.castor.ListComplexType;
import nl.ixvodex.fews.castor.RuleCriteriasComplexType;
import nl.ixvodex.fews.castor.TableLookUpComplexType;
import nl.ixvodex.fews.castor.types.DataTypeEnumStringType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 Sets the values in one series, based on the values in another series using a simple lookup table. <br>

 */
public class TableLookup extends Lookup {
    private static final Logger log = Logger.getLogger(TableLookup.class);

    /**
     * The checks run in a fixed order: dimensions, shape, the "file" type, the values, the index
     * data, and then the interpolation. The first failure throws IllegalArgumentException, and no
     * instance is returned.
     */
    public static TableLookup createFromCastor(TableLookUpComplexType config,
                                               RuleCriteriasComplexType defaultRuleConfig) throws IllegalArgumentException {
        LookupMatrix lookUpMatrix;
        LookupMatrixSet lookUpMatrixSet = null;
        DataTypeEnumStringType type = config.getType();

        if (type == DataTypeEnumStringType.MIXED) {
        }

        // The default rule criteria are converted once and passed to the constructor unchanged,
        // whether or not the conversion yields null.
        final LookupRuleCriterias defaultRuleCriterias = LookupUtils.getRuleCriteriasFromCastor(defaultRuleConfig);

        if (defaultRuleCriterias != null) {
            if (log.isDebugEnabled())
                log.debug("default condition is " + defaultRuleCriterias);
        }

        int nRows;
        int nCols;
        nRows = config.getRows();
        nCols = config.getColumns();

        //check for the import dimensions
        if (nRows < 1 || nCols < 1) {
            throw new IllegalArgumentException("number of Rows / Columns should be more or equal to 1 (one) ");
        }
        //check if both rows & columns are not equal to 1
        if (!(nRows == 1 || nCols == 1)) {
            throw new IllegalArgumentException("either the number of Rows or the Columns should be equal to 1 (one) ");
        }
        lookUpMatrixSet = new LookupMatrixSet();

        //create a new matrix based on the dimensions of the table
        if (nCols > 1 && nRows == 1) { // row wise data
            lookUpMatrix = lookUpMatrixSet.add(nCols, nRows);
        } else { // column wise data
            lookUpMatrix = lookUpMatrixSet.add(nRows, nCols);
        }

        //the file option is not supported
        if (config.getType().toString().compareToIgnoreCase("file") == 0) {
            // A configured type equal to "file", in any letter case, is rejected after the matrix
            // is created but before any value is read.
            throw new IllegalArgumentException("file option is not supported");
        }
        // the information of the data is filled as rowwise option
        if (config.getTableLookUpComplexTypeChoice().getRowwiseCount() > 0) {
            //check if the number Rows equal to number of rowwisedata
            if (nRows != config.getTableLookUpComplexTypeChoice().getRowwiseCount()) {
                // Rowwise data needs exactly one list per table row. Each list is parsed and
                // checked for order before its length is compared with nCols.
                throw new IllegalArgumentException("number of Rows : " + nRows + " not equal to number of Rowwise data : " + config.getTableLookUpComplexTypeChoice().getRowwiseCount());
            }
            ListComplexType[] lists = config.getTableLookUpComplexTypeChoice().getRowwise();
            for (int i = 0; i < nRows; i++) {
                ListComplexType list = lists[i];
                char seperator = LookupUtils.getCharSeperator(list.getSeperator().toString());
                String[] strings = TextUtils.split(list.getData(), seperator);
                verifyColData(strings);
                //check if the number of columns equals the number of values in the line
                if (nCols != strings.length) {
                    throw new IllegalArgumentException("column data as in Rowwise line : " + i + "not equal to number of Columns :" + nCols);
                }
                for (int j = 0; j < nCols; j++) {
                    lookUpMatrix.setValue(i, j, strings[j], config.getType().getType());
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("read LookupData, number of rows " + nRows + " number of columns " + nCols);
            }

            // In the rowwise case the index vector must have nCols entries. It is order-checked
            // like the values and stored with addLookUpCol under the lookup variable id.
            final String colIndexData = config.getLookUpData().getData();
            final char separator = LookupUtils.getCharSeperator(config.getLookUpData().getSeperator().toString());
            final String[] strings = TextUtils.split(colIndexData, separator);
            verifyColData(strings);
            if (nCols != strings.length) {
                throw new IllegalArgumentException("column data as in LookUpRowData line not equal to number of Columns :" + nCols);
            }
            // add the column of indices
            LookupMatrix lookUpColMatrix;
            lookUpColMatrix = lookUpMatrixSet.addLookUpCol(nCols, config.getLookUpVariableId());

            for (int j = 0; j < nCols; j++) {
                lookUpColMatrix.setValue(j, strings[j], config.getLookUpData().getType().getType());
            }
            if (log.isDebugEnabled()) {
                log.debug("read LookUpRowData, number of columns " + nCols);
            }
        }
        // the information of the data is filled as columnwise option
        else if (config.getTableLookUpComplexTypeChoice().getColumnwiseCount() > 0) {
            //check if the number columns equal to number of columnwiseData
            if (nCols != config.getTableLookUpComplexTypeChoice().getColumnwiseCount()) {
                // Columnwise data needs exactly one list per table column.
                throw new IllegalArgumentException("number of Columns : " + nCols + " not equal to number of Columnwise data : " + config.getTableLookUpComplexTypeChoice().getColumnwiseCount());
            }
            ListComplexType[] lists = config.getTableLookUpComplexTypeChoice().getColumnwise();
            for (int i = 0; i < nCols; i++) {
                ListComplexType list = lists[i];
                char seperator = LookupUtils.getCharSeperator(list.getSeperator().toString());
                String[] strings = TextUtils.split(list.getData(), seperator);
                //check if the number of rows equals the number of strings in the array
                if (nRows != strings.length) {
                    throw new IllegalArgumentException("row data as in Columnwise line : " + i + "not equal to number of Rows :" + nRows);
                }
                for (int j = 0; j < nRows; j++) {
                    // List i fills column i, with its j-th value going to row j. Unlike the
                    // rowwise branch, these values are never passed to verifyColData.
                    lookUpMatrix.setValue(j, i, strings[j], config.getType().getType());
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("read LookupData, number of rows " + nRows + " number of columns " + nCols);
            }

            // In the columnwise case the index vector must have nRows entries. It is stored with
            // addLookUpRow under the same lookup variable id and is not order-checked.
            final String rowIndexData = config.getLookUpData().getData();
            final char separator = LookupUtils.getCharSeperator(config.getLookUpData().getSeperator().toString());
            final String[] strings = TextUtils.split(rowIndexData, separator);
            if (nRows != strings.length) {
                throw new IllegalArgumentException("row data as in LookUpColData line not equal to number of Rows :" + nRows);
            }
            // add the row of indices
            LookupMatrix lookUpRowMatrix;
            lookUpRowMatrix = lookUpMatrixSet.addLookUpRow(nRows, config.getLookUpVariableId());
            for (int j = 0; j < nRows; j++) {
                lookUpRowMatrix.setValue(j, strings[j], config.getLookUpData().getType().getType());
            }
            if (log.isDebugEnabled()) {
                log.debug("read LookUpColData, number of rows " + nRows);
            }
        } else if (config.getTableLookUpComplexTypeChoice().getRowdataCount() > 0) {
            throw new IllegalArgumentException("Feature for RowData/ColumnData not supported ");
        }
        // Requires Info and its interpolation element to be present, because a null at either step
        // throws NullPointerException here.
        lookUpMatrixSet.setInterpolationMethod(config.getInfo().getInterpolation().toString());
        if (log.isDebugEnabled()) {
            log.debug("interpolation option used: " + lookUpMatrixSet.getInterpolationMethod());
        }

        //set the LookUpMatrixSet in the lookup instance before returning the instance
        return new TableLookup(lookUpMatrixSet, defaultRuleCriterias);
    }

    /**
     * Each string is parsed through Double, so a non-numeric entry throws NumberFormatException,
     * which is itself an IllegalArgumentException.
     */
    private static void verifyColData(String[] strings) throws IllegalArgumentException {
        float[] colData = new float[strings.length];
        for (int i = 0; i < colData.length; i++) {
            colData[i] = (new Double(strings[i])).floatValue();
        }
        // The values pass if they are ascending, or if they become ascending once reversed, that
        // is, if they are descending. For example, 3, 2, 1 reverses to 1, 2, 3 and is accepted,
        // while 1, 3, 2 reverses to 2, 3, 1 and is rejected.
        final boolean ascending = FloatArrayUtils.isAscending(colData);
        if (ascending) {
            return;
        }
        // The reversal works only on the local float copy, so the caller's strings keep their
        // order.
        FloatArrayUtils.reverseOrder(colData);
        final boolean descending = FloatArrayUtils.isAscending(colData);
        if (!descending) {
            throw new IllegalArgumentException("Lookup table data is not ascending or descending");
        }
    }

    public TableLookup(final LookupMatrixSet lookUpMatrixSet, final LookupRuleCriterias lookUpRuleCriterias) {
        super(lookUpMatrixSet, lookUpRuleCriterias, "Simple Table Lookup");
    }

    /**
     * perform the lookup
     *
     * @param seriesIn:  map of series in which lookup values are identified
     * @param seriesOut: map of series in which lookup is stored
     */
    @Override
    public void performLookup(final Map seriesIn, final Map seriesOut) throws WorkflowPluginException {
        // Runs once with the whole input map, before any output value is written.
        if (getDefaultRuleCriterias() != null) {
            getDefaultRuleCriterias().getCriteriaVariablesAfterCheck(seriesIn);
        }
        // This is the only input key the table reads, and it must be present, otherwise the method
        // throws before writing.
        final String lookUpVariable = this.getLookUpMatrixSet().getLookUpVariableId();

        if (!seriesIn.containsKey(lookUpVariable)) {
            throw new WorkflowPluginException("Input Series does not contain limit variable ID " + lookUpVariable);
        }
        // The loop length comes from the first array stored under the lookup variable.
        final int iLengthSeries = ((TimeSeriesArrays) seriesIn.get(lookUpVariable)).get(0).size();
        // Results go to whichever key the seriesOut iterator yields first. An empty map makes
        // next() throw NoSuchElementException.
        final String outPutVariable = (String) seriesOut.keySet().iterator().next();
        final TimeSeriesArrays seriesArrays = (TimeSeriesArrays) seriesOut.get(outPutVariable);
        boolean defaultRule;
        long time;

        for (int ilen = 0; ilen < iLengthSeries; ilen++) {
            // Time stamps are read at index ilen from the first array of the first key in
            // seriesIn's iteration order, so that series is expected to share the lookup series'
            // time axis.
            time = ((TimeSeriesArrays) seriesIn.get(seriesIn.keySet().iterator().next())).get(0).getTime(ilen);
            defaultRule = false;

            if (getDefaultRuleCriterias() != null) {
                // The default rule is evaluated at each step's time. When it holds, its rule index
                // is written as the output value and the table is skipped.
                defaultRule = getDefaultRuleCriterias().evaluateRule(seriesIn, time);
            }
            final TimeSeriesArray seriesInputFloatArray = ((TimeSeriesArrays) seriesIn.get(lookUpVariable)).get(0);

            if (defaultRule) {
                LookupUtils.putValue(seriesArrays, time, getDefaultRuleCriterias().getRuleIndex());
            } else {
                // An unreliable or missing input value makes that step's output missing instead of
                // being looked up.
                if (seriesInputFloatArray.isValueUnreliable(ilen) || seriesInputFloatArray.isMissingValue(ilen)) {
                    LookupUtils.putMissingValue(seriesArrays, time);
                } else {
                    // The single input value is the only argument, in contrast to the two-argument
                    // call of the multi-dimensional lookup.
                    float aFloat = this.getLookUpMatrixSet().getLookUpValue(seriesInputFloatArray.getValue(ilen));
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
