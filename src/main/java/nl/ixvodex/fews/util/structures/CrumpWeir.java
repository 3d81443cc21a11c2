package nl.ixvodex.fews.util.structures;

/**
 * Discharge over a Crump weir; only free flow is computed. Inputs are {Hu, Hd} with a fixed crest,
 * or {Hu, Hd, hs} when height is NaN.
 */
public class CrumpWeir implements Weir {
	public static final double g = 9.80665;
	private final String id;
	private final String name;
	private final float height;
	private final float width;
	private final double fixedPart;
	//-----------------------------------------------------------------------------------------------------
	// Shape			: Crump Weir
	// --------------------------------------------------------------------< SOURCE >----------
	//  *   discharge formula's:
	//		1.free flow: Q = 0.633 * b * sqrt(g) * H^(1.5)
	//		2.drowned flow: no formula known
	// ---------------------------------------------------------------------------------------------------<<<
	//---------------------------<==  notation  ==>----------------------------+
	//
	//  input	:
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
	// local variables
	//----------------
	// fixedPart  double       constant part of the free flow formula
	//
	//--------------------------------------------------------------------<=======
	public CrumpWeir(String id, String name, float width) {
		this(id, name, width, Float.NaN);
	}
	public CrumpWeir(String id, String name, float width, float height) {
		if(id == null) throw new IllegalArgumentException("id");
		if(width < 0.3)	throw new IllegalArgumentException("width of opening must be >= 0.30 m !");
		this.id = id;
		this.name = name;
		this.height = height;
		this.width = width;
		// This is 0.633 * b * sqrt(g), with no factor 2 under the root. Example: width 1.0 gives
		// 0.633 * 3.1316 ≈ 1.982, and a head of 0.25 m then yields about 0.248 m^3/s.
		fixedPart = 0.633 * width * Math.sqrt(g);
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
		final double Hu; // upstream water level
		final double Hd; // downstream water level
		final double hs; // structure level
		Hu = inputs[0];
		Hd = inputs[1];
		// The crest comes from the constructor when fixed, otherwise from the third input.
		hs = isFixedHeight() ? height : inputs[2];
		//-----------------------------------------------------------------------------------------------------
		// Check : no flow when the upstream level is at or below the crest
		//-----------------------------------------------------------------------------------------------------
		if(Hu - hs <= 0)	return 0F;
		//-----------------------------------------------------------------------------------------------------
		// Selection : free flow or drowned flow
		//-----------------------------------------------------------------------------------------------------
        return (float) (isFreeFlow(Hu,Hd,hs) ?
        		calculateFreeFlow(Hu,hs) : calculateDrownedFlow(Hu,Hd,hs));
	}
	//-----------------------------------------------------------------------------------------------------
	// Calculate Q_drown
	//-----------------------------------------------------------------------------------------------------
	private double calculateDrownedFlow(final double Hu, final double Hd, final double hs){
		// No formula known
		return Double.NaN;
	}
	//-----------------------------------------------------------------------------------------------------
	// Calculate Q_free
	//-----------------------------------------------------------------------------------------------------
	private double calculateFreeFlow(final double Hu, final double hs){
		final double H = Hu - hs; // upstream head above crest level
		// H^1.5 is computed as H * sqrt(H).
		return fixedPart * H * Math.sqrt(H);
	}
	//-----------------------------------------------------------------------------------------------------
	// Free drown Check
	//-----------------------------------------------------------------------------------------------------
	private boolean isFreeFlow(final double Hu, final double Hd, final double hs) {
		// All three limits must hold for free flow. The crest check runs first, so H / hs divides
		// by at least 0.06. H is positive because calculate returns 0 before reaching this point
		// otherwise.
		final double H = Hu - hs; // upstream head above crest level
		// limit : crest level >= 0.06
		if (hs < 0.06) return false;
		// limit : H / hs <= 3
		if ( H/hs > 3 ) return false;
		// limit : b / H >= 2
		if (width/H < 2) return false;
		return true;
	}
}
