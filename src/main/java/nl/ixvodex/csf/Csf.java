/*
 * Integer constants shared with the native raster wrapper CsfRasterFile: missing-value markers and
 * value ranges per cell type, open modes, projection codes, value scale codes and cell
 * representation codes. They are passed as plain ints to its constructors and setters.
 */
package nl.ixvodex.csf;

public class Csf {

	public static final byte MV_BYTE   = (byte)-128;
	public static final short MV_SHORT  = (short)-32768;
	public static final int MV_INT  = -2147483648;
	public static final long MV_LONG = 576460752303423488L;
	public static final int MV_UBYTE  =-1;
	public static final int MV_USHORT =-1;
	public static final int   MV_UINT =-1;
	public static final long MV_ULONG =-1L;
	/**
	 * SHORT_MIN is one above MV_SHORT and INT_MIN one above MV_INT, so neither range includes its
	 * missing-value marker.
	 */
	public static final int SHORT_MIN=-32767;
	public static final int SHORT_MAX=32767;
        public static final int BYTE_MIN=0;
        public static final int BYTE_MAX=127;
	public static final int INT_MIN=-2147483647;
	public static final int INT_MAX=2147483647;

	// open modes
	public static final int M_READ          = 1;
	/**
	 * M_READ_WRITE equals M_READ | M_WRITE (1 | 2 = 3); the opening constructor checks read access
	 * for M_READ and M_READ_WRITE and write access for M_WRITE and M_READ_WRITE.
	 */
	public static final int M_WRITE         = 2;
	public static final int M_READ_WRITE    = 3;

	/**
	 * Projection codes of the kind taken by the creating constructor and setProjection.
	 */
	public static final int PT_YINCT2B = 0;
	public static final int PT_YDECT2B = 1;
	public static final int PT_UNDEFINED = 100;

   /**
    * Value scale codes of the kind passed to setValueScale and valueScaleIs.
    */
   public final static int VS_NOTDETERMINED=0;
   public final static int VS_CLASSIFIED   =1;
   public final static int VS_CONTINUOUS   =2;
   public final static int VS_BOOLEAN      =224;
   public final static int VS_NOMINAL      =226;
   public final static int VS_ORDINAL      =242;
   public final static int VS_SCALAR       =235;
   public final static int VS_DIRECTION    =251;
   public final static int VS_LDD          =240;
   public final static int VS_UNDEFINED    =100;

   /**
    * Cell representation codes of the kind given as cellReprType to the creating constructor and
    * duplicate.
    */
   public final static int CR_UINT1=0;
   public final static int CR_INT4=38;
   public final static int CR_REAL4=90;
   public final static int CR_REAL8=219;
   public final static int CR_INT1=4;
   public final static int CR_INT2=21;
   public final static int CR_UINT2=17;
   public final static int CR_UINT4=34;
   public final static int CR_UNDEFINED = 100;
}
