/*
 * Wraps the native pcomkh library through JNA as static calls: parameters are written and read by
 * integer index, dike profile points are cleared and added, and compute runs a deterministic
 * calculation. The native library keeps its state between calls, so callers set parameters and
 * profile points before compute and read results after it.
 */
package nl.ixvodex.fews.adapter.pcoverslag;

import com.sun.jna.Library;
import com.sun.jna.Native;

// Interface to the native pcomkh library using Java Native Access (so no own
// interface library required at the external level)

public class LibPcOverslag {

    private interface CLibrary extends Library {
        
        /**
         * JNA loads pcomkh, resolved to the platform's library file name, when this interface is
         * first initialised, which is on the first call of any static method below; a load failure
         * surfaces there.
         */
        CLibrary INSTANCE = Native.loadLibrary("pcomkh", CLibrary.class);

        public abstract void PCOSet_ParameterValue(int ivar, double val);
        public abstract double PCOGet_ParameterValue(int ivar);
        public abstract void PCOAddDijkProfielPunt(double xr, double zr, double ruw);
        public abstract void PCOClearAllDijkProfielPunten();
        public abstract void PCOSet_Probabilistisch(boolean OnderdeelVanProbabilistischBerekening);
        public abstract void PCOSet_ByPassIteraties(boolean ByPass);
        public abstract void PCOCheckParameters();
        public abstract int PCOBereken();
        public abstract String PCOGet_Commentaar();
    }
    
    /**
     * Checks parameters, switches off probabilistic mode and runs the calculation; iterate true
     * turns the bypass off, so the native iterations run. The integer result of PCOBereken is not
     * inspected, and results are read afterwards through getValue.
     */
    public static String compute (boolean iterate) {
    	
       CLibrary.INSTANCE.PCOCheckParameters();
       CLibrary.INSTANCE.PCOSet_Probabilistisch(false);
       CLibrary.INSTANCE.PCOSet_ByPassIteraties(!iterate);
       CLibrary.INSTANCE.PCOBereken();
       String returnValue = CLibrary.INSTANCE.PCOGet_Commentaar();
       return returnValue;
    }
    
    public static void resetProfiles() {
    	
       CLibrary.INSTANCE.PCOClearAllDijkProfielPunten();
    }
    
    /**
     * Points accumulate in the native library until resetProfiles is called.
     */
    public static void setDikeProfilePoint(double xCoordinate, double yCoordinate, double roughness) {
    	
        CLibrary.INSTANCE.PCOAddDijkProfielPunt(xCoordinate, yCoordinate, roughness);
    }
    
    public static void putValue(int which, double value) {
    	CLibrary.INSTANCE.PCOSet_ParameterValue(which, value);
    }
    
    public static double getValue(int which) {
    	double val = CLibrary.INSTANCE.PCOGet_ParameterValue(which);
    	return val;
    }

}
