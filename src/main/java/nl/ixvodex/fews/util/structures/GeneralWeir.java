package nl.ixvodex.fews.util.structures;

/**
 * Weir with caller-supplied coefficients for the free/drowned limit and for both discharge
 * formulas. Inputs are {hu, hd} with a fixed crest, or {hu, hd, hs} when height is NaN.
 */
public class GeneralWeir implements Weir {
	public static final double g = 9.80665;
	private final String id;
	private final String name;
	private final float height;
	private final float width;
	private final float freeFlowCoef;
	private final double fixedPartFree;
	private final double fixedPartDrown;

	//---------------------------_<  notation  >-----------------------------+
	/*
	  function    :
	  calculate discharge through a weir
	 input	:
			hu		   = waterlevel upstream 
			hd 		   = waterlevel downstream
			width	   = width of weir, in meters
			hs 		   = height of crest, in meters
			
	 output	:
			  	   total discharge over structure
	 */
	//---------------------------<  notation  >-----------------------------+

	//--------------------------< constructor > -----------------------------+
	public GeneralWeir(String id, String name, float width, float freeFlowLimitCoefficient, float freeDischargeCoefficient, float drownedDischargeCoefficient) {
		this(id, name, width, freeFlowLimitCoefficient, freeDischargeCoefficient, drownedDischargeCoefficient, Float.NaN);
	}
	public GeneralWeir(String id, String name, float width, float freeFlowLimitCoefficient, float freeDischargeCoefficient, float drownedDischargeCoefficient, float height) {
		if(id == null) throw new IllegalArgumentException("id");
		this.id             = id;
		this.name           = name;
		this.height         = height;
		this.width          = width;
		this.freeFlowCoef   = freeFlowLimitCoefficient;
		// Free flow is Q = Cf * b * 2/3 * sqrt(2/3 * g) * H^1.5. Example: Cf 1.0 and width 1.0
		// give about 1.705, and a head of 0.25 m then yields about 0.213 m^3/s.
		this.fixedPartFree  = freeDischargeCoefficient * width * 2. / 3. * Math.sqrt(2./3. * g);
		// The factor sqrt(2g(hu - hd)) depends on both levels, so only Cd * b is precomputed.
		this.fixedPartDrown = drownedDischargeCoefficient * width;
	}
	//---------------------------< constructor > -----------------------------+
	
	//-----------------------------< INP >-----------------------------------+
	public String getId() {
		return id;
	}	
	public String getName() {
		return name;
	}	
	public float getHeight() {
		return height;
	}	
	public float getWidth() {
		return width;
	}	
	public boolean isFixedHeight() {
		return !Float.isNaN(height);
	}	
	//-----------------------------< INP >-----------------------------------+

	//-----------------------------< OTHER >-----------------------------------+
	// this is the main function: calculation of the flow over the weir
	public float calculate(float[] inputs) {
		if (inputs == null)
			throw new IllegalArgumentException("inputs");
		if (inputs.length < 2 || inputs.length > 3)
			throw new IllegalArgumentException("incorrect number of input values! Expected 2 or 3 but found " + inputs.length);
		if (!isFixedHeight() && inputs.length != 3)
			throw new IllegalArgumentException("incorrect number of input values! Expected 3 but found " + inputs.length);
		final double hu; // upstream water level
		final double hd; // downstream water level
		final double hs; // structure level
		hu = inputs[0];
		hd = inputs[1];
		hs = isFixedHeight() ? height : inputs[2];
		// no flow when the upstream level is at or below the crest
		if(hu - hs <= 0) return 0F;
		//          Selection : free flow or drowned flow
		return (float) (isFreeFlow(hu,hd,hs) ? calculateFreeFlow(hu,hs) : calculateDrownedFlow(hu,hd,hs));
	}

	/**
	 * Drowned flow:
	 *     Q = Cd * b * ( hd - hs ) * sqrt( 2 * g * ( hu - hd ) )
	 */
	private double calculateDrownedFlow(double hu, double hd, double hs){
      	// If hd exceeds hu, the root argument is negative and the result is NaN.
      	return fixedPartDrown * (hd - hs) * Math.sqrt( 2* g * (hu - hd) );
	}

	private double calculateFreeFlow(double hu, double hs) {
		final double H  = hu - hs;
		return fixedPartFree * H * Math.sqrt(H);
	}
	
	private boolean isFreeFlow(double hu, double hd, double hs) {
		//  Free flow when: hd - hs < freeFlowCoef * ( hu - hs )
		return hd - hs < freeFlowCoef * ( hu - hs );
	}	
	//-----------------------------< OTHER >-----------------------------------+
}
