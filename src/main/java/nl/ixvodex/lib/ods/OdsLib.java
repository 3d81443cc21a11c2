package nl.ixvodex.lib.ods;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * JNA binding of the native ODS library ("ods": ods.dll, libods.so) that reads the result files of
 * the Delft3D modules (NEFIS and binary his/map files). Every function names its data set with
 * three file names, unused names empty, and reports through ierror: 0 is success. The library is
 * bound on first use; a missing library then gives UnsatisfiedLinkError.
 */
public final class OdsLib {
    /**
     * Length of a parameter or location name in the name buffers of getpar and getloc.
     */
    public static final int NAME_LENGTH = 21;

    private interface Ods extends Library {
        void getdim(String[] fname, int[] itype, String dim, int[] pardep, int[] timdep, int[] locdep,
                    int[] ndim, int[] ierror, String option);

        void getpar(String[] fname, int[] itype, String pardef, int[] maxdef, int[] timdep, int[] locdep,
                    int[] maxlst, int[] lang, byte[] parlst, byte[] paruni, int[] partyp, int[] parcod,
                    int[] nrlst, int[] ierror, String option);

        void getloc(String[] fname, int[] itype, String locdef, int[] maxdef, int[] pardep, int[] timdep,
                    int[] maxlst, byte[] loclst, int[] loctyp, int[] locnr, int[] nrlst, int[] ierror,
                    String option);

        void gettme(String[] fname, int[] itype, double[] timdef, int[] maxdef, int[] pardep, int[] locdep,
                    int[] maxlst, double[] timlst, int[] timtyp, int[] nrlst, int[] ierror, String option);

        void getmat(String[] fname, int[] itype, int[] parcod, int[] loc, double[] tim, float[] misval,
                    int[] i3gl, int[] maxdim, float[] xdata, int[] ierror, String option);

        void closal(String[] fname, int[] ierror);
    }

    private static Ods ods = null;

    private OdsLib() {
    }

    private static synchronized Ods ods() {
        if (ods == null) ods = Native.load("ods", Ods.class);
        return ods;
    }

    /**
     * Binds the native library now, so that a missing library shows before a file is read.
     */
    public static void load() {
        ods();
    }

    /**
     * The dimensions of dim ("loc" for the locations of a grid: ndim[0] the number of dimensions,
     * then the size of each) of parameter pardep.
     */
    public static void getdim(String[] fname, int[] itype, String dim, int[] pardep, int[] timdep, int[] locdep,
                              int[] ndim, int[] ierror, String option) {
        ods().getdim(fname, itype, dim, pardep, timdep, locdep, ndim, ierror, option);
    }

    /**
     * The parameters matching pardef: names in parlst and units in paruni (NAME_LENGTH bytes each),
     * their types in partyp and codes in parcod, their number in nrlst.
     */
    public static void getpar(String[] fname, int[] itype, String pardef, int[] maxdef, int[] timdep, int[] locdep,
                              int[] maxlst, int[] lang, byte[] parlst, byte[] paruni, int[] partyp, int[] parcod,
                              int[] nrlst, int[] ierror, String option) {
        ods().getpar(fname, itype, pardef, maxdef, timdep, locdep, maxlst, lang, parlst, paruni, partyp, parcod, nrlst,
                ierror, option);
    }

    /**
     * The locations of parameter pardep matching locdef: names in loclst (NAME_LENGTH bytes each),
     * their number in nrlst.
     */
    public static void getloc(String[] fname, int[] itype, String locdef, int[] maxdef, int[] pardep, int[] timdep,
                              int[] maxlst, byte[] loclst, int[] loctyp, int[] locnr, int[] nrlst, int[] ierror,
                              String option) {
        ods().getloc(fname, itype, locdef, maxdef, pardep, timdep, maxlst, loclst, loctyp, locnr, nrlst, ierror, option);
    }

    /**
     * The times (Julian days) of parameter pardep within the period timdef, their number in nrlst.
     */
    public static void gettme(String[] fname, int[] itype, double[] timdef, int[] maxdef, int[] pardep, int[] locdep,
                              int[] maxlst, double[] timlst, int[] timtyp, int[] nrlst, int[] ierror, String option) {
        ods().gettme(fname, itype, timdef, maxdef, pardep, locdep, maxlst, timlst, timtyp, nrlst, ierror, option);
    }

    /**
     * The values of parameter parcod at the locations loc (first, last and step of each index) and
     * times tim (first, last, step); values equal to misval are missing.
     */
    public static void getmat(String[] fname, int[] itype, int[] parcod, int[] loc, double[] tim, float[] misval,
                              int[] i3gl, int[] maxdim, float[] xdata, int[] ierror, String option) {
        ods().getmat(fname, itype, parcod, loc, tim, misval, i3gl, maxdim, xdata, ierror, option);
    }

    /**
     * Closes all files the library opened. Files are only opened through the library, so while it
     * has not been bound there is none to close.
     */
    public static void closal(String[] fname, int[] ierror) {
        Ods library;
        synchronized (OdsLib.class) {
            library = ods;
        }
        if (library == null) {
            ierror[0] = 0;
            return;
        }
        library.closal(fname, ierror);
    }
}
