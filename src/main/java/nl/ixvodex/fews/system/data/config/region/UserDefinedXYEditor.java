/*
 * An immutable holder for the settings of a user-defined XY editor: a parameter id, the parameter
 * on the x axis, the axis start, end and scale unit, an expression, the two axis titles and an
 * x-axis inversion flag. Nothing is validated or derived, and every getter returns its stored
 * value as given.
 */
package nl.ixvodex.fews.system.data.config.region;

public final class UserDefinedXYEditor{

	private final String xAxisParameterId;
	private final double startXAxis;
	private final double endXAxis;
	private final double xAxisScaleUnit;
	private final String expression;
	private final String xAxisTitle;
	private final String yAxisTitle;
	private final boolean invertXAxis;
	private final String parameterId;

	/**
	 * Package-private, so instances come from code in this package; parameterId is the first
	 * argument even though it is assigned last, so callers must keep this argument order.
	 */
	UserDefinedXYEditor(final String parameterId,
						final String xAxisParameterId,
						final double startXAxis,
						final double endXAxis,
						final double xAxisScaleUnit,
						final String expression,
						final String xAxisTitle,
						final String yAxisTitle,
						final boolean invertXAxis){
		this.xAxisParameterId = xAxisParameterId;
		this.startXAxis = startXAxis;
		this.endXAxis = endXAxis;
		this.xAxisScaleUnit = xAxisScaleUnit;
		this.expression = expression;
		this.xAxisTitle = xAxisTitle;
		this.yAxisTitle = yAxisTitle;
		this.invertXAxis = invertXAxis;
		this.parameterId = parameterId;
	}

	public String getParameterId() {
		return parameterId;
	}

	public boolean isInvertXAxis() {
		return invertXAxis;
	}

	public String getXAxisParameterId() {
		return xAxisParameterId;
	}

	public double getStartXAxis() {
		return startXAxis;
	}

	public double getEndXAxis() {
		return endXAxis;
	}

	public double getXAxisScaleUnit() {
		return xAxisScaleUnit;
	}

	public String getExpression() {
		return expression;
	}

	public String getXAxisTitle() {
		return xAxisTitle;
	}

	public String getYAxisTitle() {
		return yAxisTitle;
	}
}
