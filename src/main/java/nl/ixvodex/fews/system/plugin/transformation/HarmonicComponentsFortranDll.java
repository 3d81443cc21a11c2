package nl.ixvodex.fews.system.plugin.transformation;

import java.io.File;

import nl.ixvodex.util.App;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.SystemUtils;

/**
   Java Interface to the native harmonic_components Fortran routine.

   <p>This class exposes a harmonic_components_ method interface for Java.
*/
public class HarmonicComponentsFortranDll
{
	// Number of arguments passed for strings. On linux this is increased by the use of HIDDEN passing of strings!
	private static int STR_LEN_PASS;

	public static final float  MISSING_VALUE = -999.99f;


	private static final NativeFunction nativeFunction;

	static {
		// On any other system, loading this class fails with an exception from the static
		// initializer.
		if (! (SystemUtils.IS_MS_WINDOWS || SystemUtils.IS_LINUX))
			throw new UnsupportedOperationException("Not implemented for" + System.getProperty("os.name"));

		// Load Dforrt.dll on Windows
		if (SystemUtils.IS_MS_WINDOWS)
			SystemUtils.loadLibrary(new File(App.getBinDir(), "Dforrt.dll"));

		// On Linux strings are passed with hidden length arguments
		if (SystemUtils.IS_MS_WINDOWS)
			STR_LEN_PASS = 1;
		else if (SystemUtils.IS_LINUX) {
			STR_LEN_PASS = 2; //Due to Hidden arguments
		}
		else
			STR_LEN_PASS = 2;

		// Built once at class load, after the Windows runtime library has been loaded.
		nativeFunction = new NativeFunction("harmonic_components", "HARMONIC_COMPONENTS", 1, STR_LEN_PASS);
	}

	private HarmonicComponentsFortranDll()
	{
	}

	/**

	   The generate method fills result with the series generated
	   from the given harmonic components.

	   <p>Fortran subroutine  harmonic_components
	   @param component analysis components
	   @param amplitude amplitude of analysis components
	   @param phase phase in degrees of analysis components
	   @param numberComponents  number of analysis components
	   @param numberStations number of stations
	   @param year year of the first value
	   @param startTime start time of series in units of [s] with respect to the first of january of the given year

	   @param timeStep step size of series in units of [s]
	   @param numberTimes number of values
	   @param result  vector with result

	   @return error code, 0 = success, non-zero implies failure

	**/

	public static int generate(String[] component, float[] amplitude, float[] phase,
				   int numberComponents, int numberStations, int year, float startTime, float timeStep,
				   int numberTimes, float[] result)
	{
		// Counts of zero or less return 0 without calling native code and leave result unchanged.
		// The null checks come after these, so nulls pass when a count is not positive.
		if (numberTimes <= 0)
			return 0;
		if (numberStations <= 0)
			return 0;
		if (numberComponents <= 0)
			return 0;
		if (component == null)
			throw new IllegalArgumentException("component == null");
		if (amplitude == null)
			throw new IllegalArgumentException("amplitude == null");
		if (phase == null)
			throw new IllegalArgumentException("phase == null");
		if (result == null)
			throw new IllegalArgumentException("result == null");

		final int lencmp = 20;
		StringBuffer componentBuffer = new StringBuffer();
		String padding = new String("                    "); //20 characters (0..19)

		// Names are joined into one string of lencmp characters each, so 3 names give 60
		// characters. A name longer than 20 characters makes substring throw.
		componentBuffer.ensureCapacity(lencmp * numberComponents);
		for (int i = 0; i < component.length; i++) {
			int len = component[i].length();
			componentBuffer.append(component[i]);

			// Pad each component name to the fixed length lencmp
			componentBuffer.append(padding.substring(0, lencmp-len));

		}

		// The caller sizes result for the native routine to fill. The returned value is the native
		// error code.
		int res = nativeFunction.invokeInt(componentBuffer.toString(),
						   new Integer(lencmp),
						   amplitude,
						   phase,
						   new Integer(numberComponents),
						   new Integer(numberStations),
						   new Integer(year),
						   new Float(startTime),
						   new Float(timeStep),
						   new Integer(numberTimes),
						   result);

		// Replace bogus result values with missing
		FloatArrayUtils.replace(result, -1000.08997f, -999.89f, Float.NaN);

		return res;

	}
}
