/*
 * Computes the flow over a Faiyum weir from the upstream and downstream water levels, with the
 * crest level either fixed at construction or passed as the third input. calculate checks the
 * inputs, returns 0 when the upstream level is not above the crest, and then lets isFreeFlow
 * choose between the free and drowned formulas. The drowned branch yields NaN. The free formula
 * uses the ratio of head to weir length to pick its coefficient, and both coefficient bases are
 * computed once in the constructor.
 */
package nl.ixvodex.fews.util.structures;

public class FaiyumWeir implements Weir {
	public static final double g = 9.80665;
	private final String id;
	private final String name;
	private final float height;
	private final float width;
	private final float length;
	private final double fixedPartAboveLimit;
	private final double fixedPartBelowLimit;
	//-----------------------------------------------------------------------------------------------------
	// Shape : Faiyum Weir
	//-----------------------------------------------------------------------------------------------------
	//
	//---------------------------<==  notation  ==>----------------------------+
	//
	// inputs        :
	//
	// weir flow parameters
	//---------------------
	// width      float  INP   total opening width
	// length     float  INP   weir length
	// height     float  INP   weir crest height   		(NaN if not used)
	//
	//--------------------------------------------------------------------<=======

	public FaiyumWeir(String id, String name, float width, float length) {
		this(id, name, width, length, Float.NaN);
	}

	public FaiyumWeir(String id, String name, float width, float length, float height) {
		if (id == null)
			throw new IllegalArgumentException("id");
		this.id = id;
		this.name = name;
		this.height = height;
		this.width = width;
		this.length = length;
		// Both parts are width * 2/3 * sqrt(2/3 * g); for width 2 this gives about 3.409, and the
		// part below the limit is 0.848 times that, about 2.891.
		double coeff = 2/3d;
		fixedPartAboveLimit = width * coeff * Math.sqrt(coeff * g);
		fixedPartBelowLimit = fixedPartAboveLimit * 0.848;
	}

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

	public float calculate(float[] inputs) {
		if (inputs == null)
			throw new IllegalArgumentException("inputs");
		if (inputs.length < 2 || inputs.length > 3)
			throw new IllegalArgumentException("incorrect number of input values! Expected 2 or 3 but found " + inputs.length);
		if (!isFixedHeight() && inputs.length != 3)
			throw new IllegalArgumentException("incorrect number of input values! Expected 3 but found " + inputs.length);
		// local vars
		final double Hu;
		final double Hd;
		final double hs;
		Hu = inputs[0];
		Hd = inputs[1];
		hs = isFixedHeight() ? height : inputs[2];
		// no flow when the upstream level is at or below the crest
		if (Hu - hs <= 0) return 0F;
		return (float) (isFreeFlow(Hu,Hd,hs) ?
				calculateFreeFlow(Hu,hs) : calculateDrownedFlow(Hu,Hd,hs));
	}
	private double calculateDrownedFlow(double Hu, double Hd, double hs){
		// Fill in when weir formula is known for this
		return Double.NaN;
	}
	private double calculateFreeFlow(double Hu, double hs){
		final double H  = Hu - hs;
		final double pHl = H / length;
		// A head of 0.3 over a length of 1 gives pHl 0.3, so the fixed reduced coefficient is
		// used.
		if ( pHl < 0.43 )
		{
			return fixedPartBelowLimit * H * Math.sqrt(H);
		}
		else
		{
			// At pHl 0.43, C is about 0.765 + 0.0834 - 0.00006 = 0.8484, which is close to the
			// fixed 0.848 below the limit, so the two branches meet almost without a jump.
			final double C = 0.765 + 0.194*pHl -0.0003*pHl*pHl;
			return fixedPartAboveLimit * C * H * Math.sqrt(H);
		}
	}

	private boolean isFreeFlow(double Hu, double Hd, double hs) {
		final double pHl = (Hu - hs)/length;
		// The ratio may not exceed 0.66 up to pHl 0.33 and 0.38 from pHl 1.5. Between those points
		// the limit falls by 0.24 per unit of pHl; at 1.5 that gives 0.66 - 0.2808, about 0.38,
		// matching the upper band. A downstream level below the crest gives a negative ratio,
		// which always counts as free flow.
		if ( pHl <= 0.33 ) return ( Hd - hs ) / ( Hu - hs ) <= 0.66;
		if ( pHl >= 1.5 ) return ( Hd - hs ) / ( Hu - hs ) <= 0.38;
		return ( Hd - hs ) / ( Hu - hs ) <= 0.66 - 0.24*( pHl - 0.33 );
	}
}
