/*
 * Binds the native library loaded as "nefis" to static Java methods through JNA direct mapping, so
 * callers use plain static calls. The static block runs once, on first use of the class, and must
 * finish before any method here can run; an exception thrown in it leaves the class unusable.
 * Every routine takes the int array chndat first, and the native side can read and write it in
 * place, so one array is carried through a sequence of calls. Names and text travel as byte
 * arrays, and their lengths follow as trailing int arguments in the same order.
 */
package nl.ixvodex.lib.nefis;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ptr.IntByReference;

import nl.ixvodex.util.SystemUtils;

public class NefisLibLinux
{
    static
    {
        // Passed along with "nefis" to SystemUtils.loadLibrary, whose result is the path JNA opens
        // next.
        String[] libs = { "Dforrt"};
        String path = SystemUtils.loadLibrary(NefisLibLinux.class.getClassLoader(), "nefis", libs);
        // Opens the library with the shared options held in NefisLib.options rather than a mapper
        // built here.
        NativeLibrary lib = NativeLibrary.getInstance(path, NefisLib.options);
        // Binds the native methods declared in this class to symbols in lib; methods of other
        // classes are not affected.
        Native.register(lib);
    }

    /**
     * fnmlen is the length of fname and f2nmle the length of fname2, following the trailing-length
     * order used throughout.
     */
    static native int OPNDAT(int chndat[], byte fname[], byte fname2[], int fnmlen, int f2nmle);

    static native int CLSDAT(int chndat[]);

    static native int CLDTNF(int chndat[]);

    static native int FLSDAT(int chndat[]);

    static native int GETHDT(int chndat[], byte nfserr[], int errlen);

    static native int INQFST(int chndat[], byte cgrpnm[], byte celmnm[], int grplen, int elmlen);

    static native int INQNXT(int chndat[], byte cgrpnm[], byte celmnm[], int grplen, int elmlen);

    static native int OPNDEF(int chndat[], byte fname[], byte fname2[], int fnmlen, int f2nmle);

    static native int CLSDEF(int chndat[]);

    static native int CLDFNF(int chndat[]);

    static native int FLSDEF(int chndat[]);

    static native int GETHDF(int chndat[], byte nfserr[], int errlen);

    /**
     * celnam and celtyp match the trailing celen and celtlen; cellen is an int array the native
     * side can fill.
     */
    static native int INQCEL(int chndat[], byte celnam[], int cellen[], byte celtyp[], int celen, int celtlen);

    /**
     * GETELT_FLOAT, GETELT_DOUBLE and GETELT_INT share one argument list and differ only in the
     * buffer element type; pelmsz is passed by reference, so its value after the call is read with
     * getValue().
     */
    static native int GETELT_FLOAT(int chndat[], int filnmb[], byte grpnam[], byte loccel[], int field[], int offset[], IntByReference pelmsz, float buffer[], int grnlen, int locclen);

    static native int GETELT_DOUBLE(int chndat[], int filnmb[], byte grpnam[], byte loccel[], int field[], int offset[], IntByReference pelmsz, double buffer[], int grnlen, int locclen);

    static native int GETELT_INT(int chndat[], int filnmb[], byte grpnam[], byte loccel[], int field[], int offset[], IntByReference pelmsz, int buffer[], int grnlen, int locclen);

    /**
     * Write counterparts of the GETELT variants, with the same leading arguments but no pelmsz.
     */
    static native int PUTELT_INT(int chndat[], int filnmb[], byte grpnam[], byte loccel[], int field[], int offset[], int buffer[], int grnlen, int locclen);

    static native int PUTELT_FLOAT(int chndat[], int filnmb[], byte grpnam[], byte loccel[], int field[], int offset[], float buffer[], int grnlen, int locclen);

    static native int PUTELT_DOUBLE(int chndat[], int filnmb[], byte grpnam[], byte loccel[], int field[], int offset[], double buffer[], int grnlen, int locclen);

    /**
     * Reads into a byte buffer; its three byte arrays, grpnam, loccel and buffer, match the three
     * trailing ints grnlen, locclen and fnmlen.
     */
    static native int GETELS(int chndat[], int filnmb[], byte grpnam[], byte loccel[], int field[], int offset[], IntByReference pelmsz, byte buffer[], int grnlen, int locclen, int fnmlen);

    /**
     * Unlike PUTELT, takes offset and count arrays but no field array.
     */
    static native int PUTELS_INT(int chndat[], int filnmb[], byte grpnam[], byte loccel[], int offset[], int count[], int buffer[], int grnlen, int locclen);

    static native int PUTELS_FLOAT(int chndat[], int filnmb[], byte grpnam[], byte loccel[], int offset[], int count[], float buffer[], int grnlen, int locclen);

    static native int PUTELS_DOUBLE(int chndat[], int filnmb[], byte grpnam[], byte loccel[], int offset[], int count[], double buffer[], int grnlen, int locclen);

    static native int INQDAT(int chndat[], byte pb[], byte pb2[], int pblen, int pblen2);

    static native int INQMXI(int chndat[], int filnmb[], byte fname[], int size[], int fnmlen);

    static native int INQFIA(int chndat[], byte grpnam[], byte elmnam[], int idsize[], int grnlen, int nmelen);

    static native int INQNIA(int chndat[], byte grpnam[], byte elmnam[], int idsize[], int grnlen, int nmelen);

    static native int INQFRA(int chndat[], byte grpnam[], byte elmnam[], float dmsize[], int grnlen, int nmelen);

    static native int INQNRA(int chndat[], byte grpnam[], byte elmnam[], float dmsize[], int grnlen, int nmelen);

    static native int INQFSA(int chndat[], byte grpnam[], byte elmnam[], byte elmnms[], int grnlen, int elmlen, int slnlen);

    static native int INQNSA(int chndat[], byte grpnam[], byte elmnam[], byte elmnms[], int grnlen, int elmlen, int slnlen);

    static native int INQGRP(int chndat[], byte names[], byte elmnam[], int idsize[], int posits[], int size[], int nmelen, int grnlen);

    /**
     * Five byte arrays, name, elmdes, elmtyp, elmqty and elmunt, match the five trailing lengths
     * nmelen, eslen, etlen, equlen and eunlen in order; nbytsg, elmndm and elmdms are int arrays
     * the native side may fill.
     */
    static native int INQELM(int chndat[], byte name[], byte elmdes[], int nbytsg[], byte elmtyp[], byte elmqty[], byte elmunt[], int elmndm[], int elmdms[], int nmelen, int eslen, int etlen, int equlen, int eunlen );
}
