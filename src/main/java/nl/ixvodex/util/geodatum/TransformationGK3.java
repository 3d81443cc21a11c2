package nl.ixvodex.util.geodatum;

/**
 * Gauss-Krüger on the Bessel ellipsoid. Results go to the public fields, which hold only the last
 * call's values.
 */
public class TransformationGK3 {
	public double x;
	public double y;
	public double Lat;
	public double Lon;

	/**
	 * pi is cut to ten digits, so rho is about 57.29577951 degrees per radian.
	 */
	private static double pi = 3.141592654;
	/**
	 * Zone number. The central meridian is sy * 3 = 9 degrees, and x at that meridian is 3 *
	 * 1,000,000 + 500,000 = 3,500,000.
	 */
	private static int sy = 3;
	private static double rho = 180 / pi;
	private static double e2 = 0.0067192188;
	private static double c = 6398786.849;

	public void convert2XY(double LatExt, double LonExt) {

		Lat = LatExt;
		Lon = LonExt;

		// Datum-Umrechnung WGS84 => Bessel
		wgs842bessel();

		// x und y Berechnung

		// a1=5/4e2 + 45/64e4 + 175/256e6
		// a2=3/4e2 + 15/16e4 + 525/512e6
		// a3=15/64e4 + 105/256e6
		// a4=35/3.84e2 6
		// a5=3/2048e6

		// Meridianbogen:
		// br = a1*bf-a2*sin(2*bf)+a3*sin(4*bf)-a4*sin(6*bf)+a5*sin(8*bf)
		double bf = Lat / rho;
		// Meridian arc in metres. The first term takes Lat in degrees and the sine terms take
		// radians.
		double g = 111120.61962 * Lat - 15988.63853 * Math.sin(2.0 * bf)
				+ 16.72995 * Math.sin(4.0 * bf) - 0.02178 * Math.sin(6.0 * bf)
				+ 0.00003 * Math.sin(8.0 * bf);

		// Meridiankrümmungsradius :
		// Querkrümmungsradius :
		double co = Math.cos(bf);
		double g2 = e2 * (co * co);
		double g1 = c / Math.sqrt(1 + g2);
		// tan of the latitude. It grows without bound near the poles.
		double t = Math.sin(bf) / Math.cos(bf);

		// y-Wert berechnen
		double dl = Lon - sy * 3; // Abstand vom Meridian 3. 6. 9.. (normiert)
		// Longitude distance from the zone meridian, scaled by cos(latitude) and turned into
		// radians.
		double fa = co * dl / rho;
		double rm = fa * g1 + (fa * fa * fa * g1) * (1 - t * t + g2) / 6
				+ (fa * fa * fa * fa * fa * g1) * (5 - 18 * t * t + t * t * t
						* t) / 120;
		y = g + (fa * fa * t * g1) / 2 + (fa * fa * fa * fa * t * g1)
				* (5 - t * t + 9 * g2) / 24;
		x = rm + (sy * 1000000) + 500000.0;

	}

	public void convert2WGS84(double x, double y) {

		// x in y aufteilen
		int mKen = (int) (x / 1000000);
		// The zone comes from the millions digit of x. For example, x = 3,512,345 gives mKen 3 and
		// rm 12,345.
		double rm = x - (mKen * 1000000) - 500000.0;

		// Parameter
		// a2=3/4e2 + 15/16e4 + 525/512e6
		// a3=15/64e4 + 105/256e6
		// a4=35/3.84e2 6
		// a5=3/2048e6

		// Breiten-Berechnung
		double bI = y / 10000855.7646;
		double bII = bI * bI;
		double bf = 325632.08677 * bI
				* ((((((0.00000562025 * bII - 0.00004363980) * bII + 0.00022976983)
						* bII - 0.00113566119)
						* bII + 0.00424914906)
						* bII - 0.00831729565)
						* bII + 1.0);
		// The series yields arc-seconds, so it is divided by 3600 and then by rho to get radians.
		bf = bf / 3600.0 / rho; // umrechnen spät wegen Meridianbogen (muß in
								// Sekunden sein)

		// Meridiankrümmungsradius :
		// Querkrümmungsradius :
		double co = Math.cos(bf);
		double g2 = e2 * (co * co);
		double g1 = c / Math.sqrt(1 + g2);
		double t = Math.sin(bf) / Math.cos(bf);

		double fa = rm / g1;
		double gb = bf - (fa * fa * t * (1 + g2)) / 2
				+ (fa * fa * fa * fa * t * (5 + 3 * t * t + 6 * g2 - 6 * g2
						* t * t))
				/ 24;
		double dl = fa - (fa * fa * fa * (1 + 2 * t * t + g2)) / 6
				+ (fa * fa * fa * fa * fa * (1 + 28 * t * t + 24 * t * t * t * t))
				/ 120;
		Lat = gb * rho;
		// The meridian is taken from mKen read out of x, not from sy.
		Lon = dl * rho / co + mKen * 3;

		// Umrechnungen
		bessel2wgs84();
	}

	void bessel2wgs84() {
		// Umrechnung von Besselkoordinaten in WGS84

		// mögliche Fehlerwerte nach Helmerttransformation (Bezug
		// unbekannt)...hoffentlich reicht's. Aus Werten für dHt
		// gewonnen
		double phicor = -0.001295862;
		double lamcor = -0.0009385319;

		Lat = Lat + phicor;
		Lon = Lon + lamcor;
	}

	/**
	 * Subtracts exactly the offsets that bessel2wgs84 adds, so the two shifts cancel on a round
	 * trip.
	 */
	void wgs842bessel() {

		double phicor = -0.001295862;
		double lamcor = -0.0009385319;

		Lat = Lat - phicor;
		Lon = Lon - lamcor;

	}

}
