/*
 * Integer error codes, numbered consecutively from NOERROR = 0 up to ERRORNO = 30, held in a class
 * that cannot be instantiated.
 */
package nl.ixvodex.csf;

public class CsfErrorConstants {
  /**
   * Because the codes are contiguous from zero, ERRORNO = 30 equals the number of codes listed
   * before it.
   */
  public final static int
    NOERROR = 0,
    OPENFAILED = 1,
    NOT_CSF = 2,
    BAD_VERSION = 3,
    BAD_BYTEORDER = 4,
    NOCORE = 5,
    BAD_CELLREPR = 6,
    NOACCESS = 7,
    ROWNR2BIG = 8,
    COLNR2BIG = 9,
    NOT_RASTER = 10,
    BAD_CONVERSION = 11,
    NOSPACE = 12,
    WRITE_ERROR = 13,
    ILLHANDLE = 14,
    READ_ERROR = 15,
    BADACCESMODE = 16,
    ATTRNOTFOUND = 17,
    ATTRDUPL = 18,
    ILL_CELLSIZE = 19,
    CONFL_CELLREPR = 20,
    BAD_VALUESCALE = 21,
    XXXXXXXXXXXX = 22,

    BAD_ANGLE = 23,
    CANT_USE_AS_BOOLEAN = 24,
    CANT_USE_WRITE_BOOLEAN = 25,
    CANT_USE_WRITE_LDD = 26,
    CANT_USE_AS_LDD = 27,
    CANT_USE_WRITE_OLDCR = 28,
    ILLEGAL_USE_TYPE = 29,
    ERRORNO = 30;

  private CsfErrorConstants() {}
}
