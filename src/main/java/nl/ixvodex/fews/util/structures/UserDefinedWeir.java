/*
 * Computes the flow over a weir by evaluating one of two user-supplied equations. calculate reads
 * the levels h1 and h2 from its inputs, and takes the crest level hc either from the fixed height
 * or from a third input. It returns 0 unless h1 is above the crest. Otherwise it picks the free or
 * the drowned equation by comparing the downstream head to freeFlowLimit times the upstream head.
 * It then binds h1, h2 and hc into that Equation and reads the result, so every call overwrites
 * the variables held by the shared Equation instances.
 */
package nl.ixvodex.fews.util.structures;

import nl.ixvodex.fews.util.converter.Equation;

public class UserDefinedWeir implements Weir {

	/**
	 * Variable names the expressions must use: h1 is bound to inputs[0], h2 to inputs[1], and hc
	 * to the crest level.
	 */
	public static final String VARIABLE_H1 = "h1";
	public static final String VARIABLE_H2 = "h2";
	public static final String VARIABLE_HCREST = "hc";

	private final String id;
	private final String name;
	private final Equation freeFlowExpression;
	private final Equation drownedFlowExpression;
	private final float width;
	private final float height;
	/**
	 * Dimensionless ratio used by isFreeFlow: flow counts as free while the downstream head is
	 * below this fraction of the upstream head.
	 */
	private final float freeFlowLimit;

	public UserDefinedWeir(String id, String name, float width, float freeFlowLimitCoefficient, Equation freeFlowExpression, Equation drownedFlowExpression) {
		// A NaN height makes isFixedHeight false, so the crest level must then be passed as the
		// third input to calculate.
		this(id, name, width, freeFlowLimitCoefficient, freeFlowExpression, drownedFlowExpression, Float.NaN);
	}

	public UserDefinedWeir(String id, String name, float width, float freeFlowLimitCoefficient, Equation freeFlowExpression, Equation drownedFlowExpression, float heigth) {
		if (id == null) {
			throw new IllegalArgumentException("id");
		}
		if (freeFlowExpression == null) {
			throw new IllegalArgumentException("freeFlowExpression");
		}
		if (drownedFlowExpression == null) {
			throw new IllegalArgumentException("drownedFlowExpression");
		}
		this.id = id;
		this.name = name;
		this.height = heigth;
		this.width = width;
		this.freeFlowLimit = freeFlowLimitCoefficient;
		this.freeFlowExpression = freeFlowExpression;
		this.drownedFlowExpression = drownedFlowExpression;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public float calculate(float[] inputs) {
		if (inputs == null) {
			throw new IllegalArgumentException("inputs");
		}

		if (inputs.length < 2 || inputs.length > 3) {
			throw new IllegalArgumentException("incorrect number of input values! Expected 2 or 3 but found " + inputs.length);
		}

		// When the height is fixed, two or three inputs pass this check; when it is not fixed,
		// exactly three are required.
		if (!isFixedHeight() && inputs.length != 3) {
			throw new IllegalArgumentException("incorrect number of input values! Expected 3 but found " + inputs.length);
		}

		final double h1 = inputs[0];
		final double h2 = inputs[1];
		// With a fixed height, any third input is ignored.
		final double hc = isFixedHeight() ? height : inputs[2];

		// If h1 is at or below the crest, the result is 0 and neither equation is evaluated.
		if (h1 - hc <= 0) {
			return 0;
		}

		if (isFreeFlow(h1, h2, hc)) {
			return (float) calculateFreeFlow(h1, h2, hc);
		}
		else {
			return (float) calculateDrownedFlow(h1, h2, hc);
		}

	}

	private double calculateDrownedFlow(double h1, double h2, double hc) {
		drownedFlowExpression.setVariableValue(VARIABLE_H1, h1);
		drownedFlowExpression.setVariableValue(VARIABLE_H2, h2);
		drownedFlowExpression.setVariableValue(VARIABLE_HCREST, hc);
		return drownedFlowExpression.getValue();
	}

	private double calculateFreeFlow(double h1, double h2, double hc) {
		freeFlowExpression.setVariableValue(VARIABLE_H1, h1);
		freeFlowExpression.setVariableValue(VARIABLE_H2, h2);
		freeFlowExpression.setVariableValue(VARIABLE_HCREST, hc);
		return freeFlowExpression.getValue();
	}

	private boolean isFreeFlow(double h1, double h2, double hc) {
		// Example with freeFlowLimit 0.67 and hc 1: h1 2 and h2 1.2 give 0.2 < 0.67, so flow is
		// free; h2 1.8 gives 0.8, which is not below 0.67, so flow is drowned.
		return h2 - hc < freeFlowLimit * (h1 - hc);
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public boolean isFixedHeight() {
		return !Float.isNaN(height);
	}

}
