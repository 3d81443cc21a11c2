/*
 * Computes flow over a weir by evaluating one of two configured equations, with the variables h1,
 * h2 and hc set to the upstream, downstream and crest levels. A NaN height means the crest level
 * is read from a third input on every call; otherwise the configured height is the crest.
 * calculate returns zero when the upstream level does not exceed the crest. Otherwise it picks the
 * free or drowned equation by comparing the heads above the crest.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedEquation;

public class UserDefinedWeir implements Weir {
	private final String id;
	private final String name;
	private final DeprecatedEquation freeFlowExpression;
	private final DeprecatedEquation drownedFlowExpression;
	private final float width;
	private final float height;
	private final float freeFlowLimit;
	public static final String VARIABLE_H1 = "h1";
	public static final String VARIABLE_H2 = "h2";
	public static final String VARIABLE_HCREST = "hc";

	public UserDefinedWeir(String id, String name, float width, float freeFlowLimit,
			DeprecatedEquation freeFlowExpression, DeprecatedEquation drownedFlowExpression,float height) {
		// Name, width and height are not checked; only the id and both equations are required.
		if (id == null)
			throw new IllegalArgumentException("id");

		if (freeFlowExpression == null)
			throw new IllegalArgumentException("freeFlowExpression");
		if (drownedFlowExpression == null)
			throw new IllegalArgumentException("drownedFlowExpression");

		this.id = id;
		this.name = name;
		this.height = height;
		this.width = width;
		this.freeFlowLimit = freeFlowLimit;

		this.freeFlowExpression = freeFlowExpression;
		this.drownedFlowExpression = drownedFlowExpression;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public float calculate(float[] inputs)  {
		if (inputs == null)
			throw new IllegalArgumentException("inputs");

		if(inputs.length < 2 || inputs.length > 3)
			throw new IllegalArgumentException("incorrect number of input values! Expected 2 or 3 but found " + inputs.length);

		// With a fixed height a third input is allowed but ignored, since the crest then comes
		// from height.
		if(!isFixedHeight() && inputs.length != 3)
			throw new IllegalArgumentException("incorrect number of input values! Expected 3 but found " + inputs.length);

		final double upstreamLevel = inputs[0];
		final double downstreamLevel = inputs[1];
		final double crestLevel = isFixedHeight() ? height : inputs[2];
		
		// When the upstream level is at or below the crest there is no flow, so neither equation
		// is evaluated.
		if(upstreamLevel - crestLevel <= 0) {
			return 0f;
		}

		if (isFreeFlow(upstreamLevel, downstreamLevel, crestLevel)) {
			return (float) calculateFreeFlow(upstreamLevel, downstreamLevel,crestLevel);
		}
		return (float) calculateDrownedFlow(upstreamLevel, downstreamLevel,crestLevel);
	}

	private double calculateDrownedFlow(double upstreamLevel, double downstreamLevel, double crestLevel) {
		
		// The equation object holds variable values between calls, so all three are set each time
		// before getValue.
		drownedFlowExpression.setVariableValue(VARIABLE_H1, upstreamLevel);
		drownedFlowExpression.setVariableValue(VARIABLE_H2, downstreamLevel);
		drownedFlowExpression.setVariableValue(VARIABLE_HCREST, crestLevel);

		return drownedFlowExpression.getValue();
	}

	private double calculateFreeFlow(double upstreamLevel, double downstreamLevel,double crestLevel) {
				
		
		freeFlowExpression.setVariableValue(VARIABLE_H1, upstreamLevel);
		freeFlowExpression.setVariableValue(VARIABLE_H2, downstreamLevel);
		freeFlowExpression.setVariableValue(VARIABLE_HCREST, crestLevel);

		return freeFlowExpression.getValue();
	}

	private boolean isFreeFlow(double upstreamLevel, double downstreamLevel,double crestLevel) {
		// Flow is free when the downstream head is below freeFlowLimit times the upstream head.
		// With crest 1.0, upstream 2.0 and limit 0.66, downstream 1.5 gives free flow (0.5 < 0.66)
		// and downstream 1.8 gives drowned flow (0.8 >= 0.66).
		return downstreamLevel - crestLevel < freeFlowLimit * (upstreamLevel - crestLevel);
	}

	@Override
	public float getWidth() {
		return width;
	}

	@Override
	public float getHeight() {
		return height;
	}

	@Override
	public boolean isFixedHeight() {
		return !Float.isNaN(height);
	}
	
}
