/*
 * Binds the Windows 64-bit library loaded as nefis5_x64 to static Java methods through JNA direct
 * mapping. Its signatures match NefisLib5Linux, but this function mapper keeps each name's case
 * and adds no suffix, so the Java name itself is the symbol, except for the typed variants. Those
 * variants collapse to GETELT, PUTELT and PUTELS, so the element type of buffer comes only from
 * the Java overload chosen. The class extends only Object and has a private constructor, so it is
 * used only through its static methods, and the first such call runs the static block that
 * registers them.
 */
package nl.ixvodex.lib.nefis;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallFunctionMapper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.SystemUtils;

public final class NefisLib5Windows64
{
    static
    {
        final Map<String, Object> options = new HashMap<String, Object>();
        // Overrides getFunctionName entirely, so the stdcall decoration StdCallFunctionMapper
        // would otherwise add is never applied.
        options.put(Library.OPTION_FUNCTION_MAPPER, new StdCallFunctionMapper()
        {
            // Maps each typed Java name to the one native name its variants share; built once when
            // the mapper is created.
            HashMap<String, String> map = new HashMap<String, String>()
            {{
                put("GETELT_INT","GETELT");
                put("GETELT_FLOAT","GETELT");
                put("GETELT_DOUBLE","GETELT");
                put("PUTELT_INT","PUTELT");
                put("PUTELT_FLOAT","PUTELT");
                put("PUTELT_DOUBLE","PUTELT");
                put("PUTELS_INT","PUTELS");
                put("PUTELS_FLOAT","PUTELS");
                put("PUTELS_DOUBLE","PUTELS");
            }};

            @Override
            public String getFunctionName(NativeLibrary library, Method method)
            {
                // Example: GETELT_DOUBLE finds GETELT and returns it; INQELM has no entry, so
                // INQELM is returned unchanged.
                String key = map.get(method.getName());
                if (key == null) key = method.getName();
                return key;
            }
        });
        // The library name has no prefix or extension here; SystemUtils.loadLibrary returns the
        // path JNA opens next.
        String path = SystemUtils.loadLibrary(NefisLib5Windows64.class.getClassLoader(), "nefis5_x64");
        NativeLibrary lib = NativeLibrary.getInstance(path, options);
        // Binds each native declared in this class to lib, with the mapper supplying every
        // method's symbol during this call.
        Native.register(lib);
    }

    private NefisLib5Windows64() { }
    /**
     * CRENEF takes four byte arrays and then four int values; with CLSNEF and NEFERR it has no
     * counterpart in NefisLib64.
     */
    static native int  CRENEF(int chndat[], byte name[], byte fd5name[], byte usrnam[], byte grpnam[], int errflg, int sizf5, int sizgrp, int progrs);
    static native int  CLSNEF(int chndat[]) ;
    static native int  FLSDAT(int chndat[]) ;
    static native int  GETHDT(int chndat[], byte nfserr[], int errlen) ;
    static native int  INQFST(int chndat[], byte cgrpnm[], byte celmnm[], int grplen, int elmlen) ;
    static native int  INQNXT(int chndat[], byte cgrpnm[], byte celmnm[], int grplen, int elmlen) ;
    static native int  FLSDEF(int chndat[]) ;
    static native int  GETHDF(int chndat[], byte nfserr[], int errlen) ;
    static native int  INQCEL(int chndat[], byte celnam[], int cellen[], byte celtyp[], int celen, int celtlen) ;
    /**
     * The three GETELT variants differ only in the buffer type; pelmsz is read with getValue()
     * after the call because the native side writes through it.
     */
    static native int  GETELT_FLOAT(int chndat[], byte grpnam[], byte loccel[], int field[], int offset[], IntByReference pelmsz, float buffer[], int grnlen, int locclen);
    static native int  GETELT_DOUBLE(int chndat[], byte grpnam[], byte loccel[], int field[], int offset[], IntByReference pelmsz, double buffer[], int grnlen, int locclen);
    static native int  GETELT_INT(int chndat[], byte grpnam[], byte loccel[], int field[], int offset[], IntByReference pelmsz, int buffer[], int grnlen, int locclen);
    /**
     * Write counterparts of the GETELT variants, without pelmsz; all three resolve to PUTELT.
     */
    static native int  PUTELT_INT(int chndat[], byte grpnam[], byte loccel[], int field[], int offset[], int buffer[], int grnlen, int locclen);
    static native int  PUTELT_FLOAT(int chndat[], byte grpnam[], byte loccel[], int field[], int offset[], float buffer[], int grnlen, int locclen);
    static native int  PUTELT_DOUBLE(int chndat[], byte grpnam[], byte loccel[], int field[], int offset[], double buffer[], int grnlen, int locclen);
    /**
     * GETELS has no entry in the mapper's table, so it binds under its own name; its three byte
     * arrays match grnlen, locclen and fnmlen in order.
     */
    static native int  GETELS(int chndat[], byte grpnam[], byte loccel[], int field[], int offset[], IntByReference pelmsz, byte buffer[], int grnlen, int locclen, int fnmlen);
    /**
     * PUTELS takes elmsiz in the slot where NefisLib64 has filnmb, and takes offset and count
     * arrays instead of field.
     */
    static native int  PUTELS_INT(int chndat[], int elmsiz[], byte grpnam[], byte loccel[], int offset[], int count[], int buffer[], int grnlen, int locclen);
    static native int  PUTELS_FLOAT(int chndat[], int elmsiz[], byte grpnam[], byte loccel[], int offset[], int count[], float buffer[], int grnlen, int locclen);
    static native int  PUTELS_DOUBLE(int chndat[], int elmsiz[], byte grpnam[], byte loccel[], int offset[], int count[], double buffer[], int grnlen, int locclen);
    static native int  INQDAT(int chndat[], byte pb[], byte pb2[], int pblen, int pblen2) ;
    /**
     * INQMXI here has no filnmb, so fname is paired only with fnmlen.
     */
    static native int  INQMXI(int chndat[], byte fname[], int size[], int fnmlen);
    static native int  INQFIA(int chndat[], byte grpnam[], byte elmnam[], int idsize[], int grnlen, int nmelen) ;
    static native int  INQNIA(int chndat[], byte grpnam[], byte elmnam[], int idsize[], int grnlen, int nmelen) ;
    static native int  INQFRA(int chndat[], byte grpnam[], byte elmnam[], float dmsize[], int grnlen, int nmelen) ;
    static native int  INQNRA(int chndat[], byte grpnam[], byte elmnam[], float dmsize[], int grnlen, int nmelen) ;
    static native int  INQFSA(int chndat[], byte grpnam[], byte elmnam[], byte elmnms[], int grnlen, int elmlen, int slnlen) ;
    static native int  INQNSA(int chndat[], byte grpnam[], byte elmnam[], byte elmnms[], int grnlen, int elmlen, int slnlen) ;
    static native int  INQGRP(int chndat[], byte names[], byte elmnam[], int idsize[], int posits[], int size[], int nmelen, int grnlen) ;
    static native int  NEFERR(int chndat[], byte cmssg[], int sglen);
    /**
     * Five byte arrays match the five trailing lengths in order: name with nmelen, elmdes with
     * eslen, elmtyp with etlen, elmqty with equlen, elmunt with eunlen.
     */
    static native int   INQELM(int chndat[], byte name[], byte elmdes[], int nbytsg[], byte elmtyp[], byte elmqty[], byte elmunt[], int elmndm[], int elmdms[], int nmelen, int eslen, int etlen, int equlen, int eunlen);
}
