/*
 * Builds a two-axis table lookup from its configuration and applies it to each time step of input
 * series. createFromCastor parses the column-axis values (one per row), the row-axis values (one
 * per column) and the table body, given row by row or column by column, into a LookupMatrixSet,
 * checking each count against the configured rows and columns. performLookup then reads the two
 * axis variables step by step. For each step it writes the default criteria's rule index, NaN for
 * missing or unreliable inputs, or the matrix set's looked-up value into every output array.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MultiDimensionalTableLookup extends Lookup
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Throws IllegalArgumentException when the row or column count is below 1, when an axis or
	 * body line has the wrong number of entries, for the file type and for RowData input. Each
	 * line is split with its own configured separator, and axis values are stored with the axis's
	 * own value type.
	 */
	public static MultiDimensionalTableLookup createFromCastor(MultiDimensionalTableLookUpComplexType lookup, RuleCriteriasComplexType ruleCriterias) throws IllegalArgumentException
	{
		LookupRuleCriterias defaultRuleCriterias = LookupUtils.getRuleCriteriasFromCastor(ruleCriterias);
		if ((defaultRuleCriterias != null) && log.isDebugEnabled())
		{
			log.debug("default condition is " + defaultRuleCriterias);
		}
		int numRow = lookup.getRows();
		int numCol = lookup.getColumns();

		if ((numRow < 1) || (numCol < 1))
		{
			throw new IllegalArgumentException("number of Rows / Columns should be more or equal to 1 (one) ");
		}


		LookupMatrixSet theMatrixSet = new LookupMatrixSet();

		// row data is mapped in first column
		char seperator = LookupUtils.getCharSeperator(lookup.getLookUpColData().getSeperator().toString());
		final String[] lookUpColData = TextUtils.split(lookup.getLookUpColData().getData(), seperator);
		if (numRow != lookUpColData.length)
		{
			throw new IllegalArgumentException("row data as in LookUpColData line not equal to number of Rows :" + numRow);
		}
		else
		{
			// The column-axis variable labels the rows, so its axis holds numRow values.
			LookupMatrix lookUpColMatrixData = theMatrixSet.addLookUpCol(numRow, lookup.getLookUpColVariableId());
			for (int j = 0; j < numRow; j++)
			{
				lookUpColMatrixData.setValue(j, lookUpColData[j], lookup.getLookUpColData().getType().getType());
			}
			if (log.isDebugEnabled())
			{
				log.debug("read LookupColData, number of columns " + numCol);
			}

			// col data is mapped in first row
			seperator = LookupUtils.getCharSeperator(lookup.getLookUpRowData().getSeperator().toString());
			final String[] lookUpRowData = TextUtils.split(lookup.getLookUpRowData().getData(), seperator);

			// check column count
			if (numCol != lookUpRowData.length)
			{
				throw new IllegalArgumentException("column data as in LookUpRowData line not equal to number of Columns :" + numCol);
			}
			else
			{
				// The row-axis variable labels the columns, so its axis holds numCol values.
				LookupMatrix lookUpRowMatrixData = theMatrixSet.addLookUpRow(numCol, lookup.getLookUpRowVariableId());
				for (int i = 0; i < numCol; i++)
				{
					lookUpRowMatrixData.setValue(i, lookUpRowData[i], lookup.getLookUpRowData().getType().getType());
				}
				if (log.isDebugEnabled())
				{
					log.debug("read LookupRowData, number of rows " + numRow);
				}

				// The table body has numRow rows and numCol columns; every body value is stored
				// with the lookup's own type, not with an axis type.
				LookupMatrix lookUpDataMatrix = theMatrixSet.add(numRow, numCol);

				if (lookup.getType().toString().compareToIgnoreCase("file") == 0)
				{
					throw new IllegalArgumentException("file option not supported");
				}
				else if (lookup.getMultiDimensionalTableLookUpComplexTypeChoice().getRowwiseCount() > 0)
				{
					if (numRow != lookup.getMultiDimensionalTableLookUpComplexTypeChoice().getRowwiseCount())
					{
						throw new IllegalArgumentException("number of Rows : " + numRow + " not equal to number of Rowwise data : " + lookup.getMultiDimensionalTableLookUpComplexTypeChoice().getRowwiseCount());
					}
					final ListComplexType[] rowwise = lookup.getMultiDimensionalTableLookUpComplexTypeChoice().getRowwise();
					for (int i = 0; i < numRow; i++)
					{
						ListComplexType rowData = rowwise[i];
						seperator = LookupUtils.getCharSeperator(rowData.getSeperator().toString());
						final String[] tableData = TextUtils.split(rowData.getData(), seperator);
						if (numCol != tableData.length)
						{
							throw new IllegalArgumentException("column data as in Rowwise line : " + i + "not equal to number of Columns :" + numCol);
						}
						else
						{
							for (int j = 0; j < numCol; j++)
							{
								lookUpDataMatrix.setValue(i, j, tableData[j], lookup.getType().getType());
							}
						}
					}
				}
				else if (lookup.getMultiDimensionalTableLookUpComplexTypeChoice().getColumnwiseCount() > 0)
				{
					if (numCol != lookup.getMultiDimensionalTableLookUpComplexTypeChoice().getColumnwiseCount())
					{
						throw new IllegalArgumentException("number of Columns : " + numCol + " not equal to number of Columnwise data : " + lookup.getMultiDimensionalTableLookUpComplexTypeChoice().getColumnwiseCount());
					}
					final ListComplexType[] columnwise = lookup.getMultiDimensionalTableLookUpComplexTypeChoice().getColumnwise();
					for (int i = 0; i < numCol; i++)
					{
						ListComplexType colData = columnwise[i];
						seperator = LookupUtils.getCharSeperator(colData.getSeperator().toString());
						final String[] tableData = TextUtils.split(colData.getData(), seperator);
						if (numRow != tableData.length)
						{
							throw new IllegalArgumentException("row data as in Columnwise line : " + i + "not equal to number of Rows :" + numRow);
						}
						else
						{
							for (int j = 0; j < numRow; j++)
							{
								lookUpDataMatrix.setValue(j, i, tableData[j], lookup.getType().getType());
							}
						}
					}
				}
				else if (lookup.getMultiDimensionalTableLookUpComplexTypeChoice().getRowdataCount() > 0)
				{
					throw new IllegalArgumentException("Feature for RowData/ColumnData not supported ");

				}

				if (log.isDebugEnabled())
				{
					log.debug("read LookupData : number of Rows " + numRow + " number of Columns " + numCol);
				}

				// information
				if ((lookup.getInfo() != null) && (lookup.getInfo().getInterpolation() != null))
				{
					theMatrixSet.setInterpolationMethod(lookup.getInfo().getInterpolation().toString());
					if (log.isDebugEnabled())
					{
						log.debug("interpolation option used: " + theMatrixSet.getInterpolationMethod());
					}
				}
				else
				{
					log.warn("no interpolation option configured!");
				}

				return new MultiDimensionalTableLookup(theMatrixSet, defaultRuleCriterias);
			}
		}

	}

	/**
	 * The label is passed to Lookup together with the matrix set and the optional default
	 * criteria.
	 */
	public MultiDimensionalTableLookup(LookupMatrixSet theMatrixSet, LookupRuleCriterias defaultRuleCriterias)
	{
		super(theMatrixSet, defaultRuleCriterias, "Multiple Table Lookup");
	}

	@Override
	public void performLookup(Map inputSeries, Map outputSeries) throws WorkflowPluginException
	{
		if (getDefaultRuleCriterias() != null)
		{
			// check for variables present or not

			getDefaultRuleCriterias().getCriteriaVariablesAfterCheck(inputSeries);
		}

		// check look up col and row variables are present in input series
		final String colVariableId = getLookUpMatrixSet().getLookUpColVariableId();
		if (!inputSeries.containsKey(colVariableId))
		{
			throw new WorkflowPluginException("Input Series does not contain limit variable ID " + colVariableId);
		}
		String rowVariableId = getLookUpMatrixSet().getLookUpRowVariableId();
		if (!inputSeries.containsKey(rowVariableId))
		{
			throw new WorkflowPluginException("Input Series does not contain limit variable ID " + rowVariableId);
		}

		int computations = ((TimeSeriesArrays) inputSeries.get(colVariableId)).get(0).size();
		int rowComputations = ((TimeSeriesArrays) inputSeries.get(rowVariableId)).get(0).size();

		if (rowComputations != computations)
		{
			throw new WorkflowPluginException("Time Series Data for Column variable " + colVariableId + " and Row variable " + rowVariableId + " are not same");
		}
		else
		{
			//============================================================================
			// main code for lookup table values
			//============================================================================
			TimeSeriesArrays targetSeries = (TimeSeriesArrays) outputSeries.get((String) outputSeries.keySet().iterator().next());

			for (int step = 0; step < computations; step++)
			{
				boolean applyDefault = false;
				// The time of each step is taken from the first array of the first input entry, so
				// all input arrays are expected to share the same time steps.
				long millis = ((TimeSeriesArrays) inputSeries.get(inputSeries.keySet().iterator().next())).get(0).getTime(step);

				if (getDefaultRuleCriterias() != null)
				{
					// When the default criteria hold at this time, the lookup is skipped and the
					// rule index is written instead.
					applyDefault = getDefaultRuleCriterias().evaluateRule(inputSeries, millis);
				}

				final TimeSeriesArray colSeries = ((TimeSeriesArrays) inputSeries.get(colVariableId)).get(0);
				final TimeSeriesArray rowSeries = ((TimeSeriesArrays) inputSeries.get(rowVariableId)).get(0);

				if (!applyDefault)
				{
					// One missing or unreliable axis value is enough to write NaN for the step.
					if (colSeries.isValueUnreliable(step) || (colSeries.isMissingValue(step)) || rowSeries.isValueUnreliable(step) || rowSeries.isMissingValue(step))
					{
						LookupUtils.putMissingValue(targetSeries, millis);
					}
					else
					{
						// The row-axis value is passed first and the column-axis value second.
						LookupUtils.putValue(targetSeries, millis,
											 getLookUpMatrixSet().getLookUpValue(rowSeries.getValue(step), colSeries.getValue(step)));
					}
				}
				else
				{
					LookupUtils.putValue(targetSeries, millis, getDefaultRuleCriterias().getRuleIndex());
				}
			}
		}
	}

	@Override
	public String toString()
	{
		return getClass().getName();
	}

}
