/*
 * Serves the same data as a Swing table model and as a JFreeChart XY dataset. Each row, and each
 * series, is one parameter set: the table shows a row number and the values of the expression's
 * variables, and the series holds the expression evaluated by JEP at every point of a fixed X
 * grid. setParameterValues must run before either view reads the model, since the arrays are null
 * until then. Editing, adding or deleting a row changes both arrays and notifies the table and the
 * one registered chart listener.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.editors.userdefined;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.libx.jep.JepPlus;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DoubleArrayUtils;

import org.jfree.data.DomainOrder;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;
import org.jfree.data.xy.XYDataset;

/**
 * A model class used to provide values for the chart and table data
 */
public class UserDefinedModel extends AbstractTableModel implements XYDataset {
	/**
	 * One parser holds the variable values of whichever row was evaluated last, so each evaluation
	 * must set that row's variables first.
	 */
	private final JepPlus jepFunction = new JepPlus();
	private final ArrayList<String> variables = new ArrayList<String>();
	/**
	 * Indexed [row][variable], in the order of the variables list.
	 */
	private double[][] parameterValues = null;
	private final double[] valuesXAxis;
	private final String id;
	private final boolean invertXAxis;
	private double[][] yValues = null;
	/**
	 * Only one listener is kept, and the change methods call it without a null check, so the model
	 * must be given to a plot, whose setDataset registers it, before any edit.
	 */
	private DatasetChangeListener datasetChangeListener = null;
	private final boolean readOnly;

	public double getMaxXValue() {
		return DoubleArrayUtils.maxSkipNaN(valuesXAxis);
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if(readOnly)
			return false;

		if ((columnIndex == 0))
			return false; // row number cannot be modified
		if (rowIndex == 0)
			return false; // current value in FEWS cannot be modified

		return true;
	}

	/**
	 * Non-String or unparsable input is ignored without notice. A column is one past its variable
	 * index, because column 0 holds the row number.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		double value;
		try {
			value = Double.parseDouble((String) aValue);
		} catch (Exception e) {
			return; // exit if not a parsable number
		}
		// restore the variables of this row before applying the edited value
		for (int i = 0, length = variables.size(); i < length; i++) {
			String var = variables.get(i);
			jepFunction.setVarValue(var, parameterValues[rowIndex][i]);
		}
		parameterValues[rowIndex][columnIndex - 1] = value;
		String var = variables.get(columnIndex - 1);
		jepFunction.setVarValue(var, value);

		// Recomputes only the edited row's Y values across the whole X grid.
		for (int i = 0; i < valuesXAxis.length; i++) {
			jepFunction.setVarValue(id, valuesXAxis[i]);
			yValues[rowIndex][i] = jepFunction.getValue();
		}
		fireTableDataChanged();
		datasetChangeListener.datasetChanged(null);
	}

	public void deleteRow(int row) {
		parameterValues = deleteRow(row, parameterValues);
		yValues = deleteRow(row,yValues);
		fireTableDataChanged();
		datasetChangeListener.datasetChanged(null);
	}

	/**
	 * Builds a copy without the given row. For example, deleting row 1 of three rows keeps rows 0
	 * and 2.
	 */
	private static double[][] deleteRow(int row, double [][] matrix) {
		if(row <= 0) return matrix; // deleting the first (current) value is not allowed, nor is deleting without a selected row.
		int k = 0;
		double[][] out = new double[matrix.length - 1][];
		for (int r = 0; r < matrix.length; r++) {
			if (r == row)
				continue;
			out[k] = new double[matrix[r].length];
			DoubleArrayUtils.copy(matrix[r], out[k++]);
		}
		return out;
	}

	public void addRow() {
		parameterValues = addFirstRow(parameterValues);
		yValues = addFirstRow(yValues);
		fireTableDataChanged();
		datasetChangeListener.datasetChanged(null);
	}

	/**
	 * Despite the name, this appends a copy of row 0 as the last row, so a new row starts from the
	 * current values.
	 */
	private static double[][] addFirstRow(double[][] matrix) {
		double[][] out = new double[matrix.length + 1][];
		for (int r = 0; r < matrix.length; r++) {
			out[r] = new double[matrix[r].length];
			DoubleArrayUtils.copy(matrix[r], out[r]);
		}
		int l = out.length - 1;
		out[l] = new double[matrix[0].length];
		DoubleArrayUtils.copy(matrix[0], out[l]);
		return out;
	}

	public UserDefinedModel(String expression, String id, double firstValueXAxis, final double lastValueXAxis,
							double stepXAxis, boolean invertXAxis, boolean readOnly) {
		this.id = id;
		this.readOnly = readOnly;
		this.invertXAxis = invertXAxis;
		initJep(expression);

		// Truncates the step count. For example, 0 to 10 in steps of 2.5 gives 5 points (0, 2.5,
		// 5, 7.5, 10), while steps of 3 give 4 points (0, 3, 6, 9). When the start is above the
		// end, the grid counts down by the step.
		valuesXAxis = new double[Math.abs((int) ((lastValueXAxis - firstValueXAxis) / stepXAxis)) + 1];

		double x = firstValueXAxis;
		if(firstValueXAxis < lastValueXAxis) {
			for (int i = 0; i < valuesXAxis.length; i++) {
				valuesXAxis[i] = x;
				x += stepXAxis;
			}
		} else {
			for (int i = 0; i < valuesXAxis.length; i++) {
				valuesXAxis[i] = x;
				x -= stepXAxis;
			}
		}
	}

	private void initJep(String expression) {
		jepFunction.addStandardFunctions();
		jepFunction.addConstant("pi", Math.PI);
		// Allowing undeclared variables lets the expression name parameters that are only known
		// later; setParameterValues tests for them with getVar.
		jepFunction.setAllowUndeclared(true);
		jepFunction.parseExpression(expression);
	}

	public void setParameterValues(PiModuleParameters[] piModuleParameters) {
		if (piModuleParameters.length == 0) return;
		// get and store current values and calculate and store yValues
		PiModuleParameters params;
		double[] values;
		double[] innerValues;
		yValues = new double[piModuleParameters.length][valuesXAxis.length]; //yValues[rowIdx][indexX]
		parameterValues = new double[piModuleParameters.length][];
		for (int rowIdx = 0; rowIdx < piModuleParameters.length; rowIdx++) {

			params = piModuleParameters[rowIdx];
			values = new double[params.parameterCount()];
			int k = 0;
			for (int i = 0; i < params.parameterCount(); i++) {
				String id = params.getParameterId(i);
				// A parameter becomes a column only if the parsed expression knows its id. The
				// list keeps the order in which ids are first seen across all sets.
				if (jepFunction.getVar(id) != null) {
					if (!variables.contains(id))
						variables.add(id);
					Object parameterValue = params.getParameterValue(i);
					// Only Double values are stored and set, and k compacts them, so a row holds
					// just as many values as its set has numeric matching parameters.
					if (parameterValue instanceof Double) {
						double doubleValue = (Double) parameterValue;
						values[k++] = doubleValue;
						jepFunction.setVarValue(id, parameterValue);
					}
				}
			}
			//create row for yValues
			innerValues = new double[valuesXAxis.length];
			for (int indexX = 0; indexX < valuesXAxis.length; indexX++) {
				jepFunction.setVarValue(this.id, valuesXAxis[indexX]);
				innerValues[indexX] = jepFunction.getValue();
			}
			yValues[rowIdx] = innerValues;
			parameterValues[rowIdx] = Clasz.doubles.copyOfArrayRange(values, 0, k);
		}
	}

	public DomainOrder getDomainOrder() {
		return DomainOrder.NONE;
	}

	public int getItemCount(int series) {
		return yValues[series].length;
	}

	/**
	 * When inverted, X is mirrored against the largest grid value. For example, with a grid from 0
	 * to 10, the point at 3 is drawn at 7.
	 */
	public Number getX(int series, int item) {
		if(invertXAxis) {
			final double maxXValue = DoubleArrayUtils.maxSkipNaN(valuesXAxis);
			return maxXValue - valuesXAxis[item];
		} else {
			return valuesXAxis[item];
		}
	}

	public double getXValue(int series, int item) {
		return getX(series, item).doubleValue();
	}

	public Number getY(int series, int item) {
		return getYValue(series, item);
	}

	public double getYValue(int series, int item) {
		return yValues[series][item];
	}

	public int getSeriesCount() {
		return yValues.length;
	}

	public Comparable getSeriesKey(int series) {
		return null;
	}

	public int indexOf(Comparable seriesKey) {
		return 0;
	}

	public void addChangeListener(DatasetChangeListener listener) {
		this.datasetChangeListener = listener;
	}

	public void removeChangeListener(DatasetChangeListener listener) {
		// no-op. do nothing.
	}

	public DatasetGroup getGroup() {
		return null; // noop
	}

	public void setGroup(DatasetGroup group) {
		// no-op
	}

	public int getRowCount() {
		return parameterValues.length;
	}

	public int getColumnCount() {
		return variables.size() + 1;
	}

	public Object getValueAt(int rowIndex, int colIndex) {
		// Returns a 1-based row number, which matches the number drawn as that series' shape.
		if (colIndex == 0)
			return ++rowIndex;
		return parameterValues[rowIndex][colIndex - 1];
	}

	public int getVariableCount() {
		return variables.size();
	}

	public String getVariableId(int index) {
		return variables.get(index);
	}

	public double getVariableValue(int index, int row) {
		return parameterValues[row][index];
	}

	public String getColumnName(int column) {
		if (column == 0)
			return "";
		return variables.get(column - 1);
	}
}
