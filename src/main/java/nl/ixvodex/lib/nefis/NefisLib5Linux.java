/*
 * Binds the Linux library libNefisSO.so.0 to static Java methods, with a function mapper that
 * turns each Java name into a lower-case symbol ending in an underscore. Java needs separate names
 * for the typed variants (GETELT_INT, GETELT_FLOAT and the rest), and all of them map to one
 * native symbol, so the buffer type is chosen only on the Java side. The class extends NefisLib64:
 * methods here with the same signature hide the parent's, while the GETELT, PUTELT, GETELS and
 * INQMXI methods here, which drop filnmb, sit beside the parent's as overloads. The private
 * constructor leaves only static use.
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

public final class NefisLib5Linux extends NefisLib64
{
    static
    {
        final Map<String, Object> options = new HashMap<String, Object>();
        // The mapper subclasses StdCallFunctionMapper but overrides getFunctionName without
        // calling super, so only the mapping below decides the symbol.
        options.put(Library.OPTION_FUNCTION_MAPPER, new StdCallFunctionMapper()
        {
            // Built once per mapper by an instance initializer; keys are Java method names and
            // values are the shared native name before lowering.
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
                // Example: PUTELS_DOUBLE maps to PUTELS and becomes putels_; INQFST has no entry,
                // so its own name is used and becomes inqfst_.
                String key = map.get(method.getName());
                if (key == null) key = method.getName();
                String s = key.toLowerCase() + "_";
                // Drops a leading underscore, so a name like _X would resolve to x_; no method
                // declared here starts with one.
                if (s.startsWith("_")) s = s.substring(1);
                return s;
            }
        });
        // Only the library file name is passed, with no dependency list like the one NefisLibLinux
        // supplies.
        String path = SystemUtils.loadLibrary(NefisLib5Linux.class.getClassLoader(), "libNefisSO.so.0");
        NativeLibrary lib = NativeLibrary.getInstance(path, options);
        // Registration uses the declared methods of this class and the mapper above, so a native
        // inherited from NefisLib64 and not redeclared here is not bound by this call.
        Native.register(lib);
    }

    private NefisLib5Linux() { }

    /**
     * CRENEF, CLSNEF and NEFERR are declared here but not in NefisLib64 or NefisLibLinux; CRENEF
     * takes four byte arrays and then four int values.
     */
    static native int CRENEF(int chndat[], byte name[], byte fd5name[], byte usrnam[], byte grpnam[], int errflg, int sizf5, int sizgrp, int progrs);

    static native int CLSNEF(int chndat[]);

    static native int FLSDAT(int chndat[]);

    static native int GETHDT(int chndat[], byte nfserr[], int errlen);

    static native int INQFST(int chndat[], byte cgrpnm[], byte celmnm[], int grplen, int elmlen);

    static native int INQNXT(int chndat[], byte cgrpnm[], byte celmnm[], int grplen, int elmlen);

    static native int FLSDEF(int chndat[]);

    static native int GETHDF(int chndat[], byte nfserr[], int errlen);

    static native int INQCEL(int chndat[], byte celnam[], int cellen[], byte celtyp[], int celen, int celtlen);

    /**
     * With no filnmb, this overloads rather than hides the parent's GETELT_FLOAT; all three GETELT
     * variants resolve to getelt_.
     */
    static native int GETELT_FLOAT(int chndat[], byte grpnam[], byte loccel[], int field[], int offset[], IntByReference pelmsz, float buffer[], int grnlen, int locclen);

    static native int GETELT_DOUBLE(int chndat[], byte grpnam[], byte loccel[], int field[], int offset[], IntByReference pelmsz, double buffer[], int grnlen, int locclen);

    static native int GETELT_INT(int chndat[], byte grpnam[], byte loccel[], int field[], int offset[], IntByReference pelmsz, int buffer[], int grnlen, int locclen);

    /**
     * All three PUTELT variants resolve to putelt_ and, like GETELT here, take no filnmb.
     */
    static native int PUTELT_INT(int chndat[], byte grpnam[], byte loccel[], int field[], int offset[], int buffer[], int grnlen, int locclen);

    static native int PUTELT_FLOAT(int chndat[], byte grpnam[], byte loccel[], int field[], int offset[], float buffer[], int grnlen, int locclen);

    static native int PUTELT_DOUBLE(int chndat[], byte grpnam[], byte loccel[], int field[], int offset[], double buffer[], int grnlen, int locclen);

    static native int GETELS(int chndat[], byte grpnam[], byte loccel[], int field[], int offset[], IntByReference pelmsz, byte buffer[], int grnlen, int locclen, int fnmlen);

    /**
     * The PUTELS variants keep the parent's parameter types, with elmsiz where the parent has
     * filnmb, so these hide the parent's methods; all three resolve to putels_.
     */
    static native int PUTELS_INT(int chndat[], int elmsiz[], byte grpnam[], byte loccel[], int offset[], int count[], int buffer[], int grnlen, int locclen);

    static native int PUTELS_FLOAT(int chndat[], int elmsiz[], byte grpnam[], byte loccel[], int offset[], int count[], float buffer[], int grnlen, int locclen);

    static native int PUTELS_DOUBLE(int chndat[], int elmsiz[], byte grpnam[], byte loccel[], int offset[], int count[], double buffer[], int grnlen, int locclen);

    static native int INQDAT(int chndat[], byte pb[], byte pb2[], int pblen, int pblen2);

    /**
     * INQMXI here drops filnmb, leaving fname paired with fnmlen.
     */
    static native int INQMXI(int chndat[], byte fname[], int size[], int fnmlen);

    static native int INQFIA(int chndat[], byte grpnam[], byte elmnam[], int idsize[], int grnlen, int nmelen);

    static native int INQNIA(int chndat[], byte grpnam[], byte elmnam[], int idsize[], int grnlen, int nmelen);

    static native int INQFRA(int chndat[], byte grpnam[], byte elmnam[], float dmsize[], int grnlen, int nmelen);

    static native int INQNRA(int chndat[], byte grpnam[], byte elmnam[], float dmsize[], int grnlen, int nmelen);

    static native int INQFSA(int chndat[], byte grpnam[], byte elmnam[], byte elmnms[], int grnlen, int elmlen, int slnlen);

    static native int INQNSA(int chndat[], byte grpnam[], byte elmnam[], byte elmnms[], int grnlen, int elmlen, int slnlen);

    static native int INQGRP(int chndat[], byte names[], byte elmnam[], int idsize[], int posits[], int size[], int nmelen, int grnlen);

    /**
     * cmssg is paired with the length sglen; the symbol bound is neferr_.
     */
    static native int NEFERR(int chndat[], byte cmssg[], int sglen);

    static native int INQELM(int chndat[], byte name[], byte elmdes[], int nbytsg[], byte elmtyp[], byte elmqty[], byte elmunt[], int elmndm[], int elmdms[], int nmelen, int eslen, int etlen, int equlen, int eunlen);
}
