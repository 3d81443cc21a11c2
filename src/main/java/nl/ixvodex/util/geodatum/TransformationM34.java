package nl.ixvodex.util.geodatum;

/**
 * Same series as TransformationM31, with the central meridian at 16.333... degrees and x = 750,000
 * on that meridian.
 */
public class TransformationM34 {
	public double x;
	public double y;
	public double Lat;
	public double Lon;

	private static double pi = 3.141592654;
	private static double rho = 180.0 / pi;
	private static double e2 = 0.0067192188;
	private static double c = 6398786.849;
	/**
	 * x on the central meridian. Points to the west give less than 750,000.
	 */
	private static double xOffset = 750000.0;
	private static double yOffset = 5000000;
	private static double LonOffset = 16.3333333333;

	public void convert2XY(double LatExt, double LonExt) {
		// Umwandlung Bessel => Gauß Krüger

		Lat = LatExt;
		Lon = LonExt;
		// Datum-Umrechnung WGS84 => Bessel
		wgs842bessel();

		// x und y Berechnung

		// Meridianbogen:
		double bf = Lat / rho;
		double g = 111120.61962 * Lat - 15988.63853 * Math.sin(2.0 * bf)
				+ 16.72995 * Math.sin(4.0 * bf) - 0.02178 * Math.sin(6.0 * bf)
				+ 0.00003 * Math.sin(8.0 * bf);

		// Meridiankrümmungsradius :
		// g1=c/Sqrt(1+g2)
		// Querkrümmungsradius :
		double co = Math.cos(bf);
		double g2 = e2 * (co * co);
		double g1 = c / Math.sqrt(1 + g2);
		double t = Math.sin(bf) / Math.cos(bf);

		// y-Wert berechnen
		double dl = Lon - LonOffset; // Abstand vom Bezugsmeridian
		double fa = co * dl / rho;
		double rm = fa * g1
				+ (fa * fa * fa * g1) * (1 - t * t + g2) / 6
				+ (fa * fa * fa * fa * fa * g1)
				* (5 - 18 * t * t + t * t * t * t) / 120;
		y = g + (fa * fa * t * g1) / 2 + (fa * fa * fa * fa * t * g1)
				* (5 - t * t + 9 * g2) / 24 - yOffset;
		x = rm + xOffset;

	}

	public void convert2WGS84(double x, double y) {
		// The inverse stores its input x and y in the fields.
		this.x = x;
		this.y = y;

		// x-Verschiebung
		double rm = x - xOffset;

		// Breiten-Berechnung
		double bI = (y + yOffset) / 10000855.7646;
		double bII = bI * bI;
		double bf = 325632.08677 * bI
				* ((((((0.00000562025 * bII - 0.00004363980) * bII + 0.00022976983)
						* bII - 0.00113566119)
						* bII + 0.00424914906)
						* bII - 0.00831729565)
						* bII + 1.0);
		// Arc-seconds become radians for the trigonometric terms below.
		bf = bf / 3600.0 / rho; // umrechnen spät wegen Meridianbogen (muß in
								// Sekunden sein)

		// Meridiankrümmungsradius :
		// Querkrümmungsradius :
		double co = Math.cos(bf);
		double g2 = e2 * (co * co);
		double g1 = c / Math.sqrt(1 + g2);
		double t = Math.sin(bf) / Math.cos(bf);

		double fa = rm / g1;
		double gb = bf
				- (fa * fa * t * (1 + g2)) / 2
				+ (fa * fa * fa * fa * t * (5 + 3 * t * t + 6 * g2 - 6 * g2
						* t * t))
				/ 24;
		double dl = fa - (fa * fa * fa * (1 + 2 * t * t + g2)) / 6
				+ (fa * fa * fa * fa * fa * (1 + 28 * t * t + 24 * t * t * t * t))
				/ 120;
		Lat = gb * rho;
		// Longitude is measured from the 16.333... degree meridian.
		Lon = dl * rho / co + LonOffset;

		// Umrechnungen
		bessel2wgs84();
	}

	/**
	 * Adds the fixed degree offsets that wgs842bessel subtracts.
	 */
	void bessel2wgs84() {
		// Umrechnung von Besselkoordinaten in WGS84

		// mögliche Fehlerwerte nach Helmerttransformation (Bezug
		// unbekannt)...hoffentlich reicht's. Aus Werten für dHt
		// gewonnen, nach Werten für 3657 allerdings minus

		double phicor = -0.0005977529;
		double lamcor = -0.0011110091;

		Lat = Lat + phicor;
		Lon = Lon + lamcor;
	}

	void wgs842bessel() {
		// wieder minus plus natürlich
		double phicor = -0.0005977529;
		double lamcor = -0.0011110091;

		Lat = Lat - phicor;
		Lon = Lon - lamcor;
	}
}
