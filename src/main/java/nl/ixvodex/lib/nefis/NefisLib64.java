/*
 * Declares, as static native methods, the routine set that NefisLib5Linux extends, with signatures
 * that match NefisLibLinux: the element read and write calls and INQMXI take a filnmb array after
 * chndat. The class has no static block and never calls Native.register, so declaring a method
 * here does not bind it, and a subclass that registers itself binds only the methods it declares.
 * Every routine takes chndat first, an int array the native side can update in place between
 * calls.
 */
package nl.ixvodex.lib.nefis;

import com.sun.jna.ptr.IntByReference;

/**
 * Public, non-final and with the default constructor, so NefisLib5Linux can extend it; it holds no
 * fields.
 */
public class NefisLib64
{
    /**
     * Where NefisLib5Linux declares the same signature, as for FLSDAT, its static method hides
     * this one when called through the subclass.
     */
    static native int FLSDAT(int chndat[]);
    static native int GETHDT(int chndat[], byte nfserr[], int errlen);
    static native int INQFST(int chndat[], byte cgrpnm[], byte celmnm[], int grplen, int elmlen);
    static native int INQNXT(int chndat[], byte cgrpnm[], byte celmnm[], int grplen, int elmlen);
    static native int FLSDEF(int chndat[]);
    static native int GETHDF(int chndat[], byte nfserr[], int errlen);
    static native int INQCEL(int chndat[], byte celnam[], int cellen[], byte celtyp[], int celen, int celtlen);
    /**
     * Takes filnmb after chndat; NefisLib5Linux declares its GETELT variants without it, so both
     * overloads exist on the subclass and the argument list picks one.
     */
    static native int GETELT_FLOAT(int chndat[], int filnmb[],byte grpnam[], byte loccel[], int field[], int offset[], IntByReference pelmsz, float buffer[], int grnlen, int locclen);
    static native int GETELT_DOUBLE(int chndat[], int filnmb[], byte grpnam[], byte loccel[], int field[], int offset[], IntByReference pelmsz, double buffer[], int grnlen, int locclen);
    static native int GETELT_INT(int chndat[],  int filnmb[], byte grpnam[], byte loccel[], int field[], int offset[], IntByReference pelmsz, int buffer[], int grnlen, int locclen);
    static native int PUTELT_INT(int chndat[], int filnmb[], byte grpnam[], byte loccel[], int field[], int offset[], int buffer[], int grnlen, int locclen);
    static native int PUTELT_FLOAT(int chndat[], int filnmb[], byte grpnam[], byte loccel[], int field[], int offset[], float buffer[], int grnlen, int locclen);
    static native int PUTELT_DOUBLE(int chndat[], int filnmb[], byte grpnam[], byte loccel[], int field[], int offset[], double buffer[], int grnlen, int locclen);
    /**
     * GETELS pairs its three byte arrays, grpnam, loccel and buffer, with grnlen, locclen and
     * fnmlen.
     */
    static native int GETELS(int chndat[], int filnmb[], byte grpnam[], byte loccel[], int field[], int offset[], IntByReference pelmsz, byte buffer[], int grnlen, int locclen, int fnmlen);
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
    static native int INQELM(int chndat[], byte name[], byte elmdes[], int nbytsg[], byte elmtyp[], byte elmqty[], byte elmunt[], int elmndm[], int elmdms[], int nmelen, int eslen, int etlen, int equlen, int eunlen );
    /**
     * OPNDAT is the only public method here, so it is the only one callable from outside the
     * package; it and the close and definition routines below have no redeclaration in
     * NefisLib5Linux.
     */
    public static native int OPNDAT(int chndat[], byte fname[], byte fname2[], int fnmlen, int f2nmle);
    static native int CLSDAT(int chndat[]);
    static native int CLDTNF(int chndat[]);
    static native int OPNDEF(int chndat[], byte fname[], byte fname2[], int fnmlen, int f2nmle);
    static native int CLSDEF( int chndat[]);
    static native int CLDFNF( int chndat[]);
}
