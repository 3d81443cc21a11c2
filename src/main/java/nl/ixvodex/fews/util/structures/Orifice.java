package nl.ixvodex.fews.util.structures;

/**
 * Flow under a gate above a weir. Inputs are {h1, h2, gateLevel, crestLevel}. The gate level may
 * be left out or NaN only when it is fixed, and the crest level only when the weir has a fixed
 * height.
 */
public class Orifice implements Structure {
	public static final double g = 9.80665;
	private final String id;
	private final String name;
	private final float gateLevel;
	private final Weir weir;
	private float freeContractionCoeff;
	private float freeFlowCoeff;
	private final double fixedPartFree;
	private final double fixedPartDrown;

	//-----------------------------------------------------------------------------------------------------
	// Shape              : Orifice  General combination model
	// RETURNS            : FLOW (m^3/s)
	//---------------------------<  notation  >-----------------------------+
	/*
	  function    :
	  calculate discharge through orifice structures
	  input	:
			h1 		   = waterlevel upstream
			h2 		   = waterlevel downstream
			gateLevel  = level of gate
			weir       = weir under the gate, used for width, crest level and weir flow

	 output	:
			  	   total discharge through structure
	*/
	public Orifice(String id, String name, float freeFlowLimitCoefficient, float freeDischargeCoefficient,
				   float freeContractionCoefficient, float drownedDischargeCoefficient,
				   float drownedContractionCoefficient, Weir weir) {
		this(id, name, freeFlowLimitCoefficient,freeDischargeCoefficient,
				   freeContractionCoefficient, drownedDischargeCoefficient,
				   drownedContractionCoefficient, weir,  Float.NaN);
	}
	public Orifice(String id, String name, float freeFlowLimitCoefficient, float freeDischargeCoefficient,
					float freeContractionCoefficient, float drownedDischargeCoefficient,
					float drownedContractionCoefficient, Weir weir, float gateLevel) {
		if(id == null) throw new IllegalArgumentException("id");
		if(weir == null) throw new IllegalArgumentException("weir");
		this.id              = id;
		this.name            = name;
		this.gateLevel       = gateLevel;
		this.freeFlowCoeff = freeFlowLimitCoefficient;
		this.freeContractionCoeff = freeContractionCoefficient;
		this.weir          = weir;
		// The width is read from the weir once here. sqrt(2g) is folded in, so the formulas below
		// only add the level terms.
		this.fixedPartFree = freeDischargeCoefficient * freeContractionCoefficient * weir.getWidth() * Math.sqrt(2* g);
		this.fixedPartDrown = drownedDischargeCoefficient * drownedContractionCoefficient * weir.getWidth() * Math.sqrt(2*g);
	}
	//-----------------------------< INP >-----------------------------------+
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public float getGateLevel() {
		return gateLevel;
	}
	public boolean isFixedGateLevel() {
		return !Float.isNaN(gateLevel);
	}
	//-----------------------------< INP >-----------------------------------+

	//-----------------------------< OTHER >-----------------------------------+
	// this is the main function: calculation of the flow through the orifice
	public float calculate(float[] inputs) {
		if (inputs == null)
			throw new IllegalArgumentException("inputs");
		if (inputs.length < 2 || inputs.length > 4)
			throw new IllegalArgumentException("incorrect number of input values! Expected 2, 3 or 4 input values but found " + inputs.length);
		// The crest level sits at index 3, so a fixed gate level still needs a placeholder at
		// index 2 when the crest is variable.
		if(Float.isNaN(gateLevel) && (inputs.length < 3 || Double.isNaN(inputs[2])))
			throw new IllegalArgumentException("No valid gate level provided ! Expected gate level as third argument.");
		if(!weir.isFixedHeight() && (inputs.length < 4 || Double.isNaN(inputs[3])))
			throw new IllegalArgumentException("No valid weir crest level provided ! Expected weir crest level as fourth argument.");
		// local vars
		final float h1;
		final float h2;
		final float hg;
		final float hc;
		h1 = inputs[0];
		h2 = inputs[1];
		hg = isFixedGateLevel() ? gateLevel : inputs[2];
		hc = weir.isFixedHeight() ? weir.getHeight() : inputs[3];
		// Below the weir-flow limit the weir alone gives the flow. The array always has three
		// values, so it passes the weir's count checks; for a fixed-height weir the third value
		// equals its own height.
		if(isWeirFlow(h1,hg,hc))
			return weir.calculate(new float[]{h1,h2,hc});
        return isFreeFlow(h2,hg) ? calculateFreeFlow(h1,hg,hc): calculateDrownedFlow(h1,h2,hg,hc);
	}
	
	// drowned orifice flow: Q = Cd * Cc * b * d * sqrt( 2 * g * ( h1 - h2 ) ), d = gate opening
	private float calculateDrownedFlow(float h1, float h2, float hg, float hc){
        final float d = hg - hc;
        // If h1 is below h2, the root argument is negative and the result is NaN.
        return (float)(fixedPartDrown * d * Math.sqrt( h1-h2 ));
	}
	// free orifice flow: Q = Cd * Cc * b * d * sqrt( 2 * g * ( h1 - hc - Cc * d ) ), d = gate opening
	private float calculateFreeFlow(float h1, float hg, float hc) {
        final float d = hg - hc;
        return (float)(fixedPartFree * d * Math.sqrt( h1 - hc - freeContractionCoeff*d ));
	}


	private boolean isFreeFlow(float h2, float dooropening){
		// Flow is free when the downstream level is below the gate level; calculate passes hg
		// here.
		return h2 < dooropening;
	}

	// weir flow when the upstream head stays below freeFlowCoeff times the gate opening
	private boolean isWeirFlow(final float h1, final float hg, final float hc) {
		// Example: coefficient 1.5, crest at 0 and gate at 1.0 give weir flow while h1 < 1.5.
		return h1 - hc < freeFlowCoeff * ( hg - hc );
	}
	//-----------------------------< OTHER >-----------------------------------+

}
