package nl.ixvodex.fews.util.structures;

/**
 * Discharge over a flat V weir; only free flow is computed. The constructor always takes a crest
 * height, which is subtracted from heightTriangle.
 */
public class FlatVWeir implements Weir {
	public static final double g = 9.80665;
	private final String id;
	private final String name;
	private final float height;
	private final float width;
	private final float heightTriangle;
	private final double fixedPartAboveLimit;
	private final double fixedPartBelowLimit;
	//-----------------------------------------------------------------------------------------------------
	// Shape : Flat V Weir
	//---------------------------------------------------------------------------------------------------
	//
	//---------------------------<==  notation  ==>----------------------------+
	//
	//  input       :
	// weir flow parameters
	//---------------------
	// width      float  INP   opening width				(m)
	// height     float  INP   weir crest height   		(NaN if not used)
	//
	// common parameters
	//------------------
	// Hu         double INP   water level upstream		(m)
	// Hd         double INP   water level downstream		(m)
	// hs         double INP   weir crest level			(m)
	//
	//--------------------------------------------------------------------<=======
	public FlatVWeir(String id, String name, float width, float heightTriangle, float height) {
		if(id == null) throw new IllegalArgumentException("id");
		if(width < 0.15)	throw new IllegalArgumentException("width of opening must be >= 0.15 m !");
		if(!Float.isNaN(height) && height < 0.1) throw new IllegalArgumentException("height of opening must be >= 0.1 m !");
		this.id = id;
		this.name = name;
		this.height = height;
		this.width = width;
		// Stored as the depth of the triangle above the crest: a triangle top at 1.2 with the
		// crest at 1.0 gives 0.2.
		this.heightTriangle = heightTriangle - height;
		final double cg = 0.8 * Math.sqrt(g);
		// m scales both coefficients and selects the band. Example: width 3.0 and depth 0.2 give m
		// = 7.5, which falls in the m <= 15 band.
		final double m = width / (2.0 * this.heightTriangle);
		// Each band pairs a coefficient for heads within the triangle with one for heads above it;
		// the one above is always 0.005 higher.
		if ( m <= 15 )
		{
			fixedPartBelowLimit = cg * 0.615 * m;
			fixedPartAboveLimit = cg * 0.62 * m;
		}
		else if ( m >= 30 )
		{
			fixedPartBelowLimit = cg * 0.625 * m;
			fixedPartAboveLimit = cg * 0.63 * m;
		}
		else
		{
			fixedPartBelowLimit = cg * 0.62 * m;
			fixedPartAboveLimit = cg * 0.625 * m;
		}
	}
	//---< INP >--------------------------------------------------------------------------<<<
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


	//---< OTHER >--------------------------------------------------------------------------<<<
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
		return isFreeFlow(Hu,Hd,hs) ?
				calculateFreeFlow(Hu,hs) : calculateDrownedFlow(Hu,Hd,hs);
	}
	private float calculateDrownedFlow(double Hu, double Hd, double hs){
		// Fill in when weir formula is known for this
		return Float.NaN;
	}
	private float calculateFreeFlow(double Hu, double hs){
		final double H  = Hu - hs;
 		// H*H * sqrt(H) is H to the power 2.5, written as products.
 		if ( H <= this.heightTriangle )
			return (float) (this.fixedPartBelowLimit * H*H * Math.sqrt(H));
		else
		{
			// Above the triangle, the term for the head over the triangle top is subtracted. At H
			// = heightTriangle this term is 0, so the branches differ only by the coefficient.
			final double Htr = H - this.heightTriangle;
			return (float) (this.fixedPartAboveLimit * ( H*H * Math.sqrt(H)
														-Htr*Htr * Math.sqrt(Htr) ) );
		}
	}
	private boolean isFreeFlow(double Hu, double Hd, double hs) {
 		// The allowed ratio of downstream to upstream head is 0.7 within the triangle and 0.75
 		// above it; both comparisons are strict.
 		if ( Hu-hs <= this.heightTriangle )
			return (Hd - hs) / (Hu -hs) < 0.7;
		else
			return (Hd - hs) / (Hu -hs) < 0.75;
	}
}
