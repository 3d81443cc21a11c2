/*
 * Binds static native methods to the 64-bit Windows nefis3_x64 library through JNA direct mapping,
 * so code in this package calls the routines as plain static methods. The static initializer loads
 * the library once with a custom function mapper, then registers every native method of the class.
 * Text travels as byte arrays with explicit lengths, and values the native side returns travel in
 * arrays or an IntByReference.
 */
package nl.ixvodex.lib.nefis;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallFunctionMapper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.SystemUtils;

public class Nefis3LibWindows64 {

    static {
        // Raw option map for NativeLibrary.getInstance; "function-mapper" is the JNA option that
        // turns Java method names into native symbol names.
        Map options = new HashMap();
        options.put("function-mapper", new StdCallFunctionMapper() {

            // typed Java variants that all bind to the same native entry point
            HashMap<String, String> map = new HashMap() {{
                put("GETELT_INT", "GETELT");
                put("GETELT_FLOAT", "GETELT");
                put("GETELT_DOUBLE", "GETELT");
                put("PUTELT_INT", "PUTELT");
                put("PUTELT_FLOAT", "PUTELT");
                put("PUTELT_DOUBLE", "PUTELT");
                put("PUTELS_INT", "PUTELS");
                put("PUTELS_FLOAT", "PUTELS");
                put("PUTELS_DOUBLE", "PUTELS");

            }};

            // Replaces the stdcall mapper's name decoration entirely, so no @N suffix is ever
            // added: GETELT_FLOAT resolves to GETELT, and OPNDAT stays OPNDAT.
            public String getFunctionName(NativeLibrary library, Method method) {
                String name = map.get(method.getName());
                if (name == null) {
                    name = method.getName();
                }
                return name;
            }
        });


        // The result of SystemUtils.loadLibrary is used as the library name or path, and the
        // options go in here because the mapper is consulted when the methods are bound.
        NativeLibrary lib = NativeLibrary.getInstance(SystemUtils.loadLibrary(NefisLib5Windows64.class.getClassLoader(), "nefis3_x64"), options);
        // Binds this class's static native methods to lib. Until it runs, calling any of them
        // throws UnsatisfiedLinkError, and a name that resolves to no exported symbol makes
        // registration fail.
        Native.register(lib);
    }


    /**
     * Java arrays reach native code as bare pointers with no length, so each byte-array string is
     * followed by its length; fd is an array so the routine can read and write through it.
     */
    static native int OPNDAT( int[] fd, byte[] fname, int lfname, byte[] faccess, int lfaccess);

    static native int CLSDAT( int[] fd );

    static native int CLDTNF( int[] fd );

    static native int FLSDAT( int[] fd);

    static native int GETHDT( int[] fd, byte[] HD, int lhd);

    static native int INQFST( int[] fd, byte[] fd_defi, int lfd, byte[] cel, int lcel);

    static native int INQNXT( int[] fd, byte[] fd_defi, int lfd, byte[] cel, int lcel  );

    static native int OPNDEF( int[] fd, byte[] fd_defi, int lfd, byte[] faccess, int lfaccess  );

    static native int CLSDEF( int[] fd  );

    static native int CLDFNF( int[] fd );

    static native int FLSDEF( int[] fd  );

    static native int GETHDF( int[] fd, byte[] HD, int lhd );

    static native int INQCEL( int[] fd, byte[] cel, int lcel, int[] cel_dim, byte[] buffer, int lbuffer  );

    /**
     * The three GETELT variants share one native symbol; only the Java buffer type differs,
     * because the native routine receives the same raw pointer in each case. nbyte passes its int
     * by reference, so the native side can update it.
     */
    static native int GETELT_FLOAT(
            int[] fd,
            int[] cel_type,
            byte[] cel, int lcel,
            byte[] grp, int lgrp,
            int[] usrord,
            int[] si,
            IntByReference nbyte,
            float[] buffer

    );

    static native int GETELT_DOUBLE(
            int[] fd,
            int[] cel_type,
            byte[] cel, int lcel,
            byte[] grp, int lgrp,
            int[] usrord,
            int[] si,
            IntByReference nbyte,
            double[] buffer

    );

    static native int GETELT_INT(
            int[] fd,
            int[] cel_type,
            byte[] cel, int lcel,
            byte[] grp, int lgrp,
            int[] usrord,
            int[] si,
            IntByReference nbyte,
            int[] buffer

    );

    /**
     * JNA copies array contents both ways around a call, so the same arrays can carry data in for
     * writing and results back out.
     */
    static native int PUTELT_INT(
            int[] fd,
            int[] cel_type,
            byte[] cel, int lcel,
            byte[] grp, int lgrp,
            int[] usrord,
            int[] si,
            int[] buffer
    );

    static native int PUTELT_FLOAT(
            int[] fd,
            int[] cel_type,
            byte[] cel, int lcel,
            byte[] grp, int lgrp,
            int[] usrord,
            int[] si,
            float[] buffer
    );

    static native int PUTELT_DOUBLE(
            int[] fd,
            int[] cel_type,
            byte[] cel, int lcel,
            byte[] grp, int lgrp,
            int[] usrord,
            int[] si,
            double[] buffer
    );

    /**
     * Has no typed variants, so it binds under its own name and fills a byte buffer whose size is
     * given in lbuffer.
     */
    static native int GETELS(
            int[] fd,
            int[] cel_type,
            byte[] cel, int lcel,
            byte[] grp, int lgrp,
            int[] usrord,
            int[] si,
            IntByReference nbyte,
            byte[] buffer, int lbuffer
    );

    /**
     * Unlike GETELS, the PUTELS variants are mapped, and all three resolve to the single PUTELS
     * symbol.
     */
    static native int PUTELS_INT(
            int[] fd,
            int[] cel_type,
            byte[] cel, int lcel,
            byte[] grp, int lgrp,
            int[] usrord,
            int[] si,
            int[] buffer
    );

    static native int PUTELS_FLOAT(
            int[] fd,
            int[] cel_type,
            byte[] cel, int lcel,
            byte[] grp, int lgrp,
            int[] usrord,
            int[] si,
            float[] buffer
    );

    static native int PUTELS_DOUBLE(
            int[] fd,
            int[] cel_type,
            byte[] cel, int lcel,
            byte[] grp, int lgrp,
            int[] usrord,
            int[] si,
            double[] buffer
    );

    static native int INQDAT( int[] fd, byte[] fd_dat, int lfd_dat, byte[] fd_def, int lfd_def  );

    static native int INQMXI( int[] fd, int[] fd_dat, byte[] grp_name, int lgrp_name, int[] max_idx );

    /**
     * The int[] and float[] value arrays receive results, because JNA copies their contents back
     * after the call returns.
     */
    static native int INQFIA( int[] fd, byte[] modul, int lmodul, byte[] elem, int lelem, int[] value );

    static native int INQNIA( int[] fd, byte[] modul, int lmodul, byte[] elem, int lelem, int[] value );

    static native int INQFRA( int[] fd, byte[] modul, int lmodul, byte[] elem, int lelem, float[] value );

    static native int INQNRA( int[] fd, byte[] modul, int lmodul, byte[] elem, int lelem, float[] value );

    static native int INQFSA( int[] fd, byte[] modul, int lmodul, byte[] elem, int lelem, byte[] cvalue, int lcvalue );

    static native int INQNSA( int[] fd, byte[] modul, int lmodul, byte[] elem, int lelem, byte[] cvalue, int lcvalue );

    static native int INQGRP( int[] fd, byte[] grp, int lgrp, byte[] grpdef, int lgrpdef, int[] usrdim, int[] dimord, int[] maxdim  );

    static native int INQELM( int[] fd, byte[] elem, int lelem, byte[] elmdes, int lelmdes, int[] elmtyp, byte[] eltype, int leltype,
                              byte[] elmqty, int lelmqty, byte[] elmunt, int lelmunt, int[] elmndm, int[] elmdim );
}
