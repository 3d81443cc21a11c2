/*
 * Static helpers for table lookups. They check that a table axis runs one way, turn separator
 * names and index strings into values, and convert configured rule criteria into the parallel
 * arrays that LookupRuleCriterias takes. They also write one value into all output arrays at a
 * time, and find and interpolate table values. A lookup first calls getLookUpIndexes once per axis
 * to get a pair of 1-based positions and a fraction between them. linearInterpolate (one axis) or
 * bilinearInterpolate (two axes) then reads the table at those positions, with values outside an
 * axis clamped to its first or last entry.
 */
package nl.ixvodex.fews.system.plugin.lookup;

import java.util.Enumeration;

import nl.ixvodex.fews.castor.ConditionComplexType;
import nl.ixvodex.fews.castor.ConditionGroupComplexType;
import nl.ixvodex.fews.castor.ConditionGroupComplexTypeItem;
import nl.ixvodex.fews.castor.RuleCriteriaComplexType;
import nl.ixvodex.fews.castor.RuleCriteriaComplexTypeItem;
import nl.ixvodex.fews.castor.RuleCriteriasComplexType;
import nl.ixvodex.fews.castor.types.SeperaterEnumStringType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class LookupUtils
{
	private static final String emptyString = "";

	public static final String MISSING = "missing";
	public static final float MISSINGVALUE = -9999;
	/**
	 * Interpolation method names; they are matched ignoring case, and any other name makes the
	 * interpolation return NaN.
	 */
	public static final String LINEAR = "linear";
	public static final String CLASS = "class";

	/**
	 * Throws through logTableData unless the array runs one way, where equal neighbours count as
	 * going either way. The majority direction of the steps is taken as the intended one, and the
	 * first step against it fails. For example, {1,2,3,2,4} has three rising steps and one
	 * falling, so the drop at index 3 throws. On a tie, such as all values equal, descending is
	 * expected. The array needs at least one element, because s[0] is read first.
	 */
	public static void isAscendingOrDescending(float[] s) throws WorkflowPluginException
	{
		float prev = s[0];
		int ascendCount = 0;
		int descendeCount = 0;
		int i = 1;
		while (i < s.length)
		{
			if (s[i] >= prev)
			{
				ascendCount++;
			}
			if (s[i] <= prev)
			{
				descendeCount++;
			}
			prev = s[i];
			i++;
		}

		if (ascendCount == s.length || descendeCount == s.length)
		{
			// ignore checks
		}
		else
		{
			// Chooses the direction to enforce; ties fall to descending.
			boolean ascendingPart = false;
			if (ascendCount > descendeCount)
			{
				ascendingPart = true;
			}

			prev = s[0];
			i = 1;
			while (i < s.length)
			{
				if (s[i] < prev)
				{
					if (ascendingPart)
					{
						logTableData(s, i);
					}
				}
				if (s[i] > prev)
				{
					if (!ascendingPart)
					{
						logTableData(s, i);
					}
				}
				prev = s[i];
				i++;
			}
		}

	}

	/**
	 * Always throws, never returns. The message holds the values at index-3 up to index+2, clipped
	 * to the array, so for index 3 in a five-element array it shows all five values.
	 */
	private static void logTableData(float[] s, int index) throws WorkflowPluginException
	{
		StringBuilder message = new StringBuilder();
		for (int j = index - 3; j < index + 3; j++)
		{
			if ((j >= 0) && (j < s.length))
			{
				message.append(" " + s[j]);
			}
		}

		throw new WorkflowPluginException("Table data is not ascending or descending:" + message);
	}


	/**
	 * Maps a separator name, ignoring case, to a character. The line separator gives carriage
	 * return (13). Quote names and any unknown name keep the space default.
	 */
	public static char getCharSeperator(String seperator)
	{
		// default seperator is space
		int seperatorItem = 32;
		if (seperator.equalsIgnoreCase(SeperaterEnumStringType.LINESEPERATER.toString()))
		{
			seperatorItem = 13;
		}
		else if (seperator.equalsIgnoreCase(SeperaterEnumStringType.SINGLEQUOTE.toString()) || seperator.equalsIgnoreCase(SeperaterEnumStringType.DOUBLEQUOTE.toString()))
		{
			// not supported
		}
		return (char) seperatorItem;
	}

	/**
	 * Returns NaN for the text missing (any case) and for value types other than 0, 1, 2 and 8.
	 * Those four types are parsed with Float.parseFloat, which throws NumberFormatException on
	 * text that is not a number.
	 */
	public static float getIndex(String value, int type)
	{
		float indexValue = Float.NaN;
		if (value.equalsIgnoreCase(MISSING))
		{
			return indexValue;
		}
		// only these value types are parsed as numbers
		if (type == 2 || type == 8 || type == 1 || type == 0)
		{
			indexValue = Float.parseFloat(value);
		}
		return indexValue;
	}

	/**
	 * Returns null when there are no criteria or no items; otherwise adds one row of parallel
	 * arrays per item. Each condition takes one slot in variables, operators, values and logicals.
	 * A group opens with " ( " at the slot of its first condition and closes with ")" at the slot
	 * of its last, and every other bracket slot is an empty string. The preferred colour is passed
	 * only when it is configured.
	 */
	public static LookupRuleCriterias getRuleCriteriasFromCastor(RuleCriteriasComplexType ruleCriterias)
	{
		LookupRuleCriterias ruleCriteria = null;
		if ((ruleCriterias != null) && (ruleCriterias.getRuleCriteriasComplexTypeItemCount() > 0))
		{
			if (ruleCriterias.getRulePreferredColor() != null)
			{
				 ruleCriteria = new LookupRuleCriterias(ruleCriterias.getRule(), ruleCriterias.getRuleIndex(), ruleCriterias.getIndextype().getType(), HtmlColor.get(ruleCriterias.getRulePreferredColor().toString()));
			}
			else
			{
				 ruleCriteria = new LookupRuleCriterias(ruleCriterias.getRule(), ruleCriterias.getRuleIndex(), ruleCriterias.getIndextype().getType());
			}

			final int itemCount = ruleCriterias.getRuleCriteriasComplexTypeItemCount();
			for (int i = 0; i < itemCount; i++)
			{
				final RuleCriteriaComplexType ruleCriteria1 = ruleCriterias.getRuleCriteriasComplexTypeItem(i).getRuleCriteria();
				// The value type comes from the whole criteria set, not from the item, so every
				// condition value is converted the same way.
				int valueType = ruleCriterias.getValuetype().getType();

				String[] beginBracket = {};
				beginBracket = Clasz.strings.emptyArray();
				String[] variables = {};
				variables = Clasz.strings.emptyArray();
				String[] operators = {};
				operators = Clasz.strings.emptyArray();
				String[] logicals = {};
				logicals = Clasz.strings.emptyArray();
				Object[] values = {};
				values = Clasz.objects.emptyArray();
				String[] endBracket = {};
				endBracket = Clasz.strings.emptyArray();

				for (Enumeration e = ruleCriteria1.enumerateRuleCriteriaComplexTypeItem(); e.hasMoreElements();)
				{
					RuleCriteriaComplexTypeItem ruleCriteriaComplexTypeItem = (RuleCriteriaComplexTypeItem) e.nextElement();
					// A plain condition: all six arrays grow by one together, so that they keep
					// the same length.
					if (ruleCriteriaComplexTypeItem.getRuleCriteriaComplexTypeChoice().getRule() != null)
					{
						final ConditionComplexType rule = ruleCriteriaComplexTypeItem.getRuleCriteriaComplexTypeChoice().getRule();
						variables = Clasz.strings.resizeArray(variables, variables.length + 1);
						int index = variables.length - 1;
						operators = Clasz.strings.resizeArray(operators, operators.length + 1);
						values = Clasz.objects.resizeArray(values, values.length + 1);
						logicals = Clasz.strings.resizeArray(logicals, logicals.length + 1);
						fillRule(rule, index, variables, operators, logicals, values, valueType);

						beginBracket = Clasz.strings.resizeArray(beginBracket, beginBracket.length + 1);
						beginBracket[index] = emptyString;

						endBracket = Clasz.strings.resizeArray(endBracket, endBracket.length + 1);
						endBracket[index] = emptyString;

					}
					else if (ruleCriteriaComplexTypeItem.getRuleCriteriaComplexTypeChoice().getRuleGroup() != null)
					{
						// A group: beginBracket grows first, so its new slot lines up with the
						// slot of the group's first condition.
						final ConditionGroupComplexType rule2 = ruleCriteriaComplexTypeItem.getRuleCriteriaComplexTypeChoice().getRuleGroup();
						beginBracket = Clasz.strings.resizeArray(beginBracket, beginBracket.length + 1);
						int index1 = beginBracket.length - 1;
						beginBracket[index1] = " ( ";

						for (Enumeration e1 = rule2.enumerateConditionGroupComplexTypeItem(); e1.hasMoreElements();)
						{
							final ConditionGroupComplexTypeItem conditionGroupComplexTypeItem = (ConditionGroupComplexTypeItem) e1.nextElement();
							final ConditionComplexType rule = conditionGroupComplexTypeItem.getRule();

							variables = Clasz.strings.resizeArray(variables, variables.length + 1);
							index1 = variables.length - 1;
							operators = Clasz.strings.resizeArray(operators, operators.length + 1);
							values = Clasz.objects.resizeArray(values, values.length + 1);
							logicals = Clasz.strings.resizeArray(logicals, logicals.length + 1);
							fillRule(rule, index1, variables, operators, logicals, values, valueType);
							// For the first condition of a group, variables has just caught up
							// with the bracket slot already holding " ( ", so nothing is added.
							// Later conditions add an empty opening bracket. With two conditions,
							// the result is beginBracket {" ( ", ""} and endBracket {"", ")"}.
							if (variables.length > beginBracket.length)
							{
								beginBracket = Clasz.strings.resizeArray(beginBracket, beginBracket.length + 1);
								beginBracket[index1] = emptyString;
							}

							endBracket = Clasz.strings.resizeArray(endBracket, endBracket.length + 1);
							endBracket[index1] = emptyString;
						}
						endBracket[index1] = ")";
					}
				}
				// The operator that joins this item to the next one, or empty when none is
				// configured.
				String logicalOperator = emptyString;
				if (ruleCriterias.getRuleCriteriasComplexTypeItem(i).getRuleCriteriaLogicalOperator() != null)
				{
					logicalOperator = ruleCriterias.getRuleCriteriasComplexTypeItem(i).getRuleCriteriaLogicalOperator().toString();
				}

				ruleCriteria.add(beginBracket, variables, operators, values, logicals, endBracket, logicalOperator);
			}
		}
		return ruleCriteria;
	}

	/**
	 * Writes the same value at the same time into every array of the set.
	 */
	public static void putValue(TimeSeriesArrays arrays, long millis, float value)
	{
		int ls = arrays.size();
		for (int i = 0; i < ls; i++)
		{
			arrays.get(i).putValue(millis, value);
		}
	}

	/**
	 * Marks the time as missing (NaN) in every array of the set.
	 */
	public static void putMissingValue(TimeSeriesArrays arrays, long millis)
	{
		int ls = arrays.size();
		for (int i = 0; i < ls; i++)
		{
			arrays.get(i).putValue(millis, Float.NaN);
		}
	}

	/**
	 * Fills slot index of the four condition arrays, which the caller has already grown to hold
	 * it. The value is converted by LookupMatrix.getValue with the given value type, and a missing
	 * logical becomes an empty string.
	 */
	private static void fillRule(ConditionComplexType rule, int index, String[] variables, String[] operators, String[] logicals, Object[] values, int valueType)
	{
		variables[index] = rule.getVariable();
		operators[index] = rule.getOperator().toString();
		values[index] = LookupMatrix.getValue(rule.getValue(), valueType);
		if (rule.getLogical() != null)
		{
			logicals[index] = rule.getLogical().toString();
		}
		else
		{
			logicals[index] = emptyString;
		}
	}


	/**
	 * Two-axis lookup: finds the index pair on each axis, then interpolates the table by row and
	 * column. It returns null if either axis gives no index pair.
	 */
	public static Object getLookUpValue(Object lookUpColValue, LookupMatrix LookUpCol, Object lookUpRowValue, LookupMatrix LookUpRow, LookupMatrix lookUpTableMatrix, String method)
	{
		Indexes col = getLookUpIndexes(lookUpColValue, LookUpCol);
		Indexes row = getLookUpIndexes(lookUpRowValue, LookUpRow);
		if (col == null || row == null)
		{
			return null;
		}
		else
		{
			return bilinearInterpolate(col, row, lookUpTableMatrix, method);
		}
	}

	/**
	 * One-axis lookup: index pair on the axis, then linear or class interpolation in the table.
	 */
	public static Object getLookUpValue(Object lookUpValue, LookupMatrix lookUpMatrix, LookupMatrix lookUpTableMatrix, String method)
	{
		Indexes index = getLookUpIndexes(lookUpValue, lookUpMatrix);
		if (index == null)
		{
			return null;
		}
		else
		{
			return linearInterpolate(index, lookUpTableMatrix, method);
		}
	}

	/**
	 * Axis positions are 1-based, from 1 to getCapacity(). Inside the range, the first segment
	 * with lower <= value < upper gives its two positions and the fraction
	 * (value-lower)/(upper-lower). For axis {0,10,20} and value 15, that is positions 2 and 3 with
	 * fraction 0.5. The value must compare against the axis values, and only Float or Double axes
	 * are supported.
	 */
	private static Indexes getLookUpIndexes(Object lookUpValue, LookupMatrix LookUpCol)
	{
		Indexes result = null;
		final Object firstValue = LookUpCol.getValue(1);
		final Object lastValue = LookUpCol.getValue(LookUpCol.getCapacity());

		// The last axis value is excluded here, so a value equal to it goes to the clamping branch
		// below.
		if (((Comparable) lookUpValue).compareTo(firstValue) >= 0 && ((Comparable) lookUpValue).compareTo(lastValue) < 0)
		{
			int LookUpMatrixSize = LookUpCol.getCapacity();
			for (int i = 1; i < LookUpMatrixSize; i++)
			{
				final Object lowerValue = LookUpCol.getValue(i);
				final Object upperValue = LookUpCol.getValue(i + 1);
				if (((Comparable) lookUpValue).compareTo(lowerValue) >= 0 && ((Comparable) lookUpValue).compareTo(upperValue) < 0)
				{
					if (lowerValue instanceof Float)
					{
						float v0 = (Float) lowerValue;
						float s0 = ((Float) lookUpValue - v0) / ((Float) upperValue - v0);
						result = new Indexes(i, i + 1, new Float(s0));
					}
					else if (lowerValue instanceof Double)
					{
						double v0 = (Double) lowerValue;
						double s0 = ((Double) lookUpValue - v0) / ((Double) upperValue - v0);
						result = new Indexes(i, i + 1, new Double(s0));
					}
					else
					{
						throw new IllegalArgumentException("only Matrix data of type float, double supported");
					}
					break;
				}
			}
		}
		else
		{
			// Out of range: both positions point at the first or last entry, with fraction 1, so
			// any interpolation returns that entry unchanged. The fraction takes the number type
			// of the first axis value.
			Number factor;
			if (firstValue instanceof Double)
			{
				factor = new Double(1);
			}
			else
			{
				factor = new Float(1);
			}

			if (((Comparable) lookUpValue).compareTo(firstValue) < 0)
			{
				result = new Indexes(1, 1, factor);
			}
			else
			{
				if (((Comparable) lookUpValue).compareTo(lastValue) >= 0)
				{
					result = new Indexes(LookUpCol.getCapacity(), LookUpCol.getCapacity(), factor);
				}
			}
		}
		return result;

	}


	/**
	 * The fraction's type picks Double or Float arithmetic, and table values are cast to that same
	 * type. Linear gives i0 + s*(i1-i0), so table values 100 and 200 with s 0.5 give 150. Class
	 * returns the nearer entry, with s of exactly 0.5 going to the lower one.
	 */
	private static Object linearInterpolate(Indexes col, LookupMatrix lookUpTableMatrix, String method)
	{
		if (col.getFactor() instanceof Double)
		{
			double s = (Double) col.getFactor();
			if (method.equalsIgnoreCase(LINEAR))
			{
				double i0 = (Double) lookUpTableMatrix.getValue(col.getLowerIndex());
				double i1 = (Double) lookUpTableMatrix.getValue(col.getUpperIndex());
				return new Double(i0 + s * (i1 - i0));
			}
			else if (method.equalsIgnoreCase(CLASS))
			{
				if (s <= 0.5)
				{
					final Object value = lookUpTableMatrix.getValue(col.getLowerIndex());
					return (Double) value;
				}
				else
				{
					final Object value = lookUpTableMatrix.getValue(col.getUpperIndex());
					return (Double) value;
				}
			}
			else
			{
				return new Double(Double.NaN);
			}
		}
		else
		{
			float s = (Float) col.getFactor();
			if (method.equalsIgnoreCase(LINEAR))
			{
				float i0 = (Float) lookUpTableMatrix.getValue(col.getLowerIndex());
				float i1 = (Float) lookUpTableMatrix.getValue(col.getUpperIndex());
				return new Float(i0 + s * (i1 - i0));
			}
			else if (method.equalsIgnoreCase(CLASS))
			{
				if (s <= 0.5)
				{
					return (Float) lookUpTableMatrix.getValue(col.getLowerIndex());
				}
				else
				{
					return (Float) lookUpTableMatrix.getValue(col.getUpperIndex());
				}
			}
			else
			{
				return new Float(Float.NaN);
			}
		}
	}

	/**
	 * Only Float fractions are interpolated; if either axis gives Double, the result is NaN. Table
	 * values are read as getValue(row, col). Linear first blends along the row axis by r at the
	 * lower and upper column, then blends those two results by s. Corners 0, 10 (upper row), 20
	 * (upper column) and 30 with r = s = 0.5 give 5, then 25, then 15.
	 */
	private static Object bilinearInterpolate(Indexes col, Indexes row, LookupMatrix lookUpTableMatrix, String method)
	{
		if (col.getFactor() instanceof Double || row.getFactor() instanceof Double)
		{
			return new Double(Double.NaN);
		}
		else
		{
			float s = (Float) col.getFactor();
			float r = (Float) row.getFactor();

			if (method.equalsIgnoreCase(LINEAR))
			{
				final float v00 = (Float) lookUpTableMatrix.getValue(row.getLowerIndex(), col.getLowerIndex());
				final float v01 = (Float) lookUpTableMatrix.getValue(row.getUpperIndex(), col.getLowerIndex());
				final float v10 = (Float) lookUpTableMatrix.getValue(row.getLowerIndex(), col.getUpperIndex());
				final float v11 = (Float) lookUpTableMatrix.getValue(row.getUpperIndex(), col.getUpperIndex());

				float v0r;
				// A fraction of exactly 0 or 1 takes the corner value directly instead of
				// computing it with float arithmetic.
				if (r == 0)
				{
					v0r = v00;
				}
				else if (r == 1)
				{
					v0r = v01;
				}
				else
				{
					v0r = v00 + r * (v01 - v00);
				}

				float v1r;
				if (r == 0)
				{
					v1r = v10;
				}
				else if (r == 1)
				{
					v1r = v11;
				}
				else
				{
					v1r = v10 + r * (v11 - v10);
				}
				float result;
				if (s == 0)
				{
					result = v0r;
				}
				else if (s == 1)
				{
					result = v1r;
				}
				else
				{
					result = v0r + s * (v1r - v0r);
				}
				return new Float(result);
			}
			else if (method.equalsIgnoreCase(CLASS))
			{
				// Class picks the corner in the nearer quadrant, with fractions of exactly 0.5
				// going to the lower index. Any other method name falls through to the NaN at the
				// end.
				if (s <= 0.5 && r <= 0.5)
				{
					return (Float) lookUpTableMatrix.getValue(row.getLowerIndex(), col.getLowerIndex());
				}
				else if (s <= 0.5 && r > 0.5)
				{
					return (Float) lookUpTableMatrix.getValue(row.getUpperIndex(), col.getLowerIndex());
				}
				else if (s > 0.5 && r <= 0.5)
				{
					return (Float) lookUpTableMatrix.getValue(row.getLowerIndex(), col.getUpperIndex());
				}
				else if (s > 0.5 && r > 0.5)
				{
					return (Float) lookUpTableMatrix.getValue(row.getUpperIndex(), col.getUpperIndex());
				}

			}
		}
		return new Float(Float.NaN);
	}

	/**
	 * One axis result: the lower and upper 1-based positions (equal when clamped) and the fraction
	 * between them, boxed as Float or Double.
	 */
	private static class Indexes
	{
		private final int MIN_VALUE = Integer.MIN_VALUE;
		private int upperIndex = MIN_VALUE;
		private int lowerIndex = MIN_VALUE;
		private Object factor; // number types


		public Indexes(int lowerIndex, int upperIndex, Object factor)
		{
			this.lowerIndex = lowerIndex;
			this.upperIndex = upperIndex;
			this.factor = factor;
		}

		public int getUpperIndex()
		{
			return upperIndex;
		}

		public int getLowerIndex()
		{
			return lowerIndex;
		}

		public Object getFactor()
		{
			return factor;
		}
	}


}
