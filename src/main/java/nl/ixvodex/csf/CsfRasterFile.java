/*
 * Java face of the native csf raster library, which is loaded from the application bin directory
 * when the class is first used. Each instance holds one native handle in map, obtained from _open
 * or _create in a constructor. Every instance method passes that handle to a static native method
 * and converts int results to booleans where needed. Callers open or create a raster, read or
 * write header values, rows and cells, and call close last. The row and cell readers allocate a
 * result buffer when none is given.
 */
package nl.ixvodex.csf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import nl.ixvodex.util.App;

public class CsfRasterFile {
	
	/**
	 * System.mapLibraryName gives the platform file name, for example libcsf.so on Linux or
	 * csf.dll on Windows.
	 */
	private static File libFile = new File(App.getBinDir(), System.mapLibraryName("csf"));
	
	static {
		// Runs once at class initialisation; if the load fails, the class cannot be used at all.
		System.load(libFile.getPath());
	}
	
	/**
	 * Natives receive the handle as a long; wrappers treat any nonzero int result as true.
	 */
	private static native int _attributeAvailable(long map, int idAttr); 
	private static native void _close(long map); 
	private static native void _delAttribute(long map, int idAttr); 
	private static native void _getColourPalette(long map, short[] palette); 
	private static native String _getDescription(long map);
	private static native int _getGisFileId(long map); 
	private static native void _getGreyPalette(long map, short[] palette); 
	private static native String _getHistory(long map); 
	private static native int _getMapDataType(long map); 
	private static native int _getNrColourPaletteEntries(long map); 
	private static native int _getNrGreyPaletteEntries(long map); 
	private static native int _getNrLegendEntries(long map); 
	private static native int _getProjection(long map); 
	private static native int _getVersion(long map); 
	private static native int _nativeEndian(long map); 
	private static native long _open(String path, int accessMode); 
	private static native void _setColourPalette(long map, int[] aColourPalette, int nrEntries); 
	private static native void _setDescription(long map, String aDescription); 
	private static native void _setGisFileId(long map, int aGisFileId); 
	private static native void _setGreyPalette(long map, int[] aColourPalette,  int nrEntries); 
	private static native void _setHistory(long map, String aHistory); 
	private static native void _setProjection(long map, int aProjection); 
	public static native String strProjection(int projection);

	public static boolean isMV(final double a) { return false; }
	public static boolean isMV(final float a) { return false; }
	public static boolean isMV(final int a) { return false; }
	
	/**
	 * Handle set by either constructor and passed to every instance native; file is the path given
	 * at construction and returned by getFile.
	 */
	private long map;
	private File file;
	
	public boolean isAttributeAvailable(final int idAttr) { return _attributeAvailable(map, idAttr) != 0; }
	/**
	 * Call this last; the map field keeps its value after the call.
	 */
	public void close() { _close(map); }
	public void delAttribute(final int idAttr) { _delAttribute(map, idAttr); }
	
	/**
	 * Three shorts per entry, so 16 entries give a 48-element array that the native fills. A
	 * palette with no entries yields null rather than an empty array.
	 */
	public short[] getColourPalette() {
		final int nr = getNrColourPaletteEntries();
		if (nr == 0)
			return null;
		final short[] res = new short[nr*3];
		_getColourPalette(map, res);
		return res;
	}
	
	public String getDescription() { return _getDescription(map); }
	public File getFile() { return file; }
	public int getGisFileId() { return _getGisFileId(map); }
	
	/**
	 * One short per entry; null when there are no entries.
	 */
	public short[] getGreyPalette() {
		final int nr = getNrGreyPaletteEntries();
		if (nr == 0)
			return null;
		final short[] res = new short[nr];
		_getGreyPalette(map, res);
		return res;
	}
	
	public String getHistory() { return _getHistory(map); }
	public String[] getLegend() { return null; } // TODO
	public int getMapDataType() { return _getMapDataType(map); }
	public int getNrColourPaletteEntries() { return _getNrColourPaletteEntries(map); }
	public int getNrGreyPaletteEntries() { return _getNrGreyPaletteEntries(map); }
	public int getNrLegendEntries() { return _getNrLegendEntries(map); }
	public int getProjection() { return _getProjection(map); }
	public int getVersion() { return _getVersion(map); }
	public boolean isNativeEndian() { return _nativeEndian(map) != 0; }

	/**
	 * Checks run in order: existence, then read access for M_READ or M_READ_WRITE, then write
	 * access for M_WRITE or M_READ_WRITE. For example, M_READ_WRITE on a read-only file throws "No
	 * write access". Other mode values skip both access checks, and the handle from _open is
	 * stored as returned.
	 */
	public CsfRasterFile(final File file, final int accessMode) throws IOException {
		if(!file.exists())
			throw new FileNotFoundException("Can not find file\n" + file);
		if((accessMode == Csf.M_READ || accessMode == Csf.M_READ_WRITE) && !file.canRead())
			throw new IOException("No read access for \n" + file);
		if((accessMode == Csf.M_WRITE || accessMode == Csf.M_READ_WRITE) && !file.canWrite())
			throw new IOException("No write access for \n" + file);
		this.file = file;
		map = _open(file.getPath(), accessMode);
	}

	/**
	 * The entry count is pal.length / 3 with integer division, so 10 ints give 3 entries; a null
	 * array throws when its length is read.
	 */
	public void setColourPalette(final int[] pal) {
		_setColourPalette(map, pal, pal.length/3);
	}

	public void setDescription(final String des) { _setDescription(map, des); }
	public void setGisFileId(final int id) { _setGisFileId(map, id); }
	/**
	 * Unlike the colour palette, each int is one entry, so the count is the full array length.
	 */
	public void setGreyPalette(final int[] pal) {_setGreyPalette(map, pal, pal.length); }
	public void setHistory(final String history) { _setHistory(map, history); }
	public void setProjection(final int p) {_setProjection(map, p); }

	private static native int _compare(long map, long other);
	/**
	 * True when _compare returns nonzero; f must not be null, since its handle is read directly.
	 */
	public boolean locationAttributesEquals(CsfRasterFile f) {
		return _compare(map, f.map) != 0;
	}

	private static native void computeExtend(double[] extend, int[] rc, double adjAngle, double adjCellSize, double xUL,
		double yUL, int nrCols, double xDImSize, double yDimSize);

	private static native double _getFractionalRow(long map, double x, double y);
	private static native double _getFractionalCol(long map, double x, double y);
	/**
	 * Both take world coordinates and return the native row or column position as a double; getRow
	 * and getCol below return ints for the same inputs.
	 */
	public double getFractionalRow(double x, double y)
	{ return _getFractionalRow(map, x, y); }
	public double getFractionalCol(double x, double y)
	{ return _getFractionalCol(map, x, y); }
	private static native long _create(String path, int nrRows, int nrCols, int cellRepr, int dataType, int projection,
			double xUL, double yUL, double angle, double cellSize);
	/**
	 * Unlike the opening constructor, this one checks neither existence nor access before passing
	 * the path and geometry to _create.
	 */
	public CsfRasterFile(final File file, final int nrRows, final int nrCols, final int cellReprType,
			final int dataType, final int projection, final double xUL, final double yUL, final double angle,
			final double cellSize) {
		// TODO exceptions
		this.file = file;
		map = _create(this.file.getPath(), nrRows, nrCols, cellReprType, dataType, projection, xUL,
				yUL, angle, cellSize);
	}
	/**
	 * Static, so it needs no open raster; it maps a data type to a cell representation code.
	 */
	public static native int getDefaultCellRepr(final int dataType);
	private static native void _dontTrackMinMax(long map);
	public void dontTrackMinMax()
	{ _dontTrackMinMax(map); }
	private static native void _duplicate(String dest, long map, int cellReprType, int dataType);
	/**
	 * Passes the destination path, this handle and the requested representation and data type to
	 * the native side in a single call.
	 */
	public void duplicate(final File dest, final int aCellReprType,
			final int aDataType)
	// TODO exceptions
	{ _duplicate(dest.getPath(), map, aCellReprType, aDataType); }
	private static native double _getAngle(long map);
	public double getAngle()
	{ return _getAngle(map); }
	private static native int _getCellRepr(long map);
	public int getCellRepr()
	{ return _getCellRepr(map); }
	private static native double _getCellSize(long map);
	public double getCellSize()
	{ return _getCellSize(map); }
	private static native double _getX(long map, int inCellPos, int rowNr, int colNr);
	private static native double _getY(long map, int inCellPos, int rowNr, int colNr);
	public double getX(int inCellPos, int rowNr, int colNr)
	{ return _getX(map, inCellPos, rowNr, colNr); }
	public double getY(int inCellPos, int rowNr, int colNr)
	{ return _getY(map, inCellPos, rowNr, colNr); }
	private static native double _getDoubleMaxVal(long map);
	private static native float  _getFloatMaxVal(long map);
	private static native int    _getIntMaxVal(long map);
	private static native byte   _getByteMaxVal(long map);
	public double getDoubleMaxVal()
	{ return _getDoubleMaxVal(map); }
	public float getFloatMaxVal()
	{ return _getFloatMaxVal(map); }
	public int getIntMaxVal()
	{ return _getIntMaxVal(map); }
	public byte getByteMaxVal()
	{ return _getByteMaxVal(map); }
	private static native double _getDoubleMinVal(long map);
	private static native float  _getFloatMinVal(long map);
	private static native int    _getIntMinVal(long map);
	private static native byte   _getByteMinVal(long map);
	public double getDoubleMinVal()
	{ return _getDoubleMinVal(map); }
	public float getFloatMinVal()
	{ return _getFloatMinVal(map); }
	public int getIntMinVal()
	{ return _getIntMinVal(map); }
	public byte getByteMinVal()
	{ return _getByteMinVal(map); }
	private static native int _getNrCols(long map);
	public int getNrCols()
	{ return _getNrCols(map); }
	private static native int _getNrRows(long map);
	public int getNrRows()
	{ return _getNrRows(map); }
	private static native void _getRow(long map, int rowNr, double[] buf);
	private static native void _getRow(long map, int rowNr, float[] buf);
	private static native void _getRow(long map, int rowNr, int[] buf);
	private static native void _getRow(long map, int rowNr, byte[] buf);
	/**
	 * With a null buf, a new array of getNrCols() elements is allocated, e.g. 200 for a 200-column
	 * raster; otherwise the caller's array is filled and returned. Passing the same buffer for
	 * every row avoids an allocation per row, and its length is not checked here.
	 */
	public double[] getRow(final int rowNr, final double[] buf)
	{
		final double[] myBuf;
		if(buf == null)
		{
			myBuf = new double[getNrCols()];
		} else {
			myBuf = buf;
		}
		_getRow(map, rowNr, myBuf);
		return myBuf;
	}
	/**
	 * Same allocate-or-reuse rule as the double version, for float cells.
	 */
	public float[] getRow(final int rowNr, final float[] buf)
	{
		final float[] myBuf;
		if(buf==null)
		{
			myBuf = new float[getNrCols()];
		} else {
			myBuf = buf;
		}
		_getRow(map, rowNr, myBuf);
		return myBuf;
	}
	/**
	 * Same allocate-or-reuse rule as the double version, for int cells.
	 */
	public int[] getRow(final int rowNr, final int[] buf)
	{
		final int[] myBuf;
		if(buf==null)
		{
			myBuf = new int[getNrCols()];
		} else {
			myBuf = buf;
		}
		_getRow(map, rowNr, myBuf);
		return myBuf;
	}
	/**
	 * Same allocate-or-reuse rule as the double version, for byte cells.
	 */
	public byte[] getRow(final int rowNr, final byte[] buf)
	{
		final byte[] myBuf;
		if(buf == null)
		{
			myBuf = new byte[getNrCols()];
		} else {
			myBuf = buf;
		}
		_getRow(map, rowNr, myBuf);
		return myBuf;
	}
	private static native int _getRow(long map, double x, double y);
	private static native int _getCol(long map, double x, double y);
	/**
	 * Shares its name with the row readers but takes two doubles, so it returns the row index of a
	 * world coordinate instead of cell values.
	 */
	public int getRow(double x, double y) {
		// TODO capiteit checks van die dingen?
		return _getRow(map, x, y);
	}
	public int getCol(double x, double y) {
		return _getCol(map, x, y);
	}
	private static native void _getSomeCells(long map, int idx, int nr, double[] buf);
	private static native void _getSomeCells(long map, int idx, int nr, float[] buf);
	private static native void _getSomeCells(long map, int idx, int nr, int[] buf);
	private static native void _getSomeCells(long map, int idx, int nr, byte[] buf);
	/**
	 * idx is the first cell and nr the count; with a null buf, idx 10 and nr 5 give a new
	 * 5-element array. A supplied buf is used as is, whatever its length.
	 */
	public double[] getSomeCells(final int idx, final int nr, final double[] buf)
	{
		final double[] myBuf;
		if(buf==null) {
			myBuf = new double[nr];
		} else {
			myBuf = buf;
		}
		_getSomeCells(map, idx, nr, myBuf);
		return myBuf;
	}
	/**
	 * Same rule as the double version, for float cells.
	 */
	public float[] getSomeCells(final int idx, final int nr, final float[] buf)
	{
		final float[] myBuf;
		if(buf==null) {
			myBuf = new float[nr];
		} else {
			myBuf = buf;
		}
		_getSomeCells(map, idx, nr, myBuf);
		return myBuf;
	}
	/**
	 * Same rule as the double version, for int cells.
	 */
	public int[] getSomeCells(final int idx, final int nr, final int[] buf)
	{
		final int[] myBuf;
		if(buf==null) {
			myBuf = new int[nr];
		} else {
			myBuf = buf;
		}
		_getSomeCells(map, idx, nr, myBuf);
		return myBuf;
	}
	/**
	 * Same rule as the double version, for byte cells.
	 */
	public byte[] getSomeCells(final int idx, final int nr, final byte[] buf)
	{
		final byte[] myBuf;
		if(buf==null) {
			myBuf = new byte[nr];
		} else {
			myBuf = buf;
		}
		_getSomeCells(map, idx, nr, myBuf);
		return myBuf;
	}

	private static native int _getValueScale(long map);
	public int getValueScale()
	{ return _getValueScale(map); }

	private static native int _getValueScaleVersion(long map);
	public int getValueScaleVersion()
	{ return _getValueScaleVersion(map); }

	private static native double _getXUL(long map);
	public double getXUL()
	{ return _getXUL(map); }

	private static native double _getYUL(long map);
	public double getYUL()
	{ return _getYUL(map); }
	
	private static native void _setAllMV(long map);
	public void setAllMV() { _setAllMV(map); }
	private static native void _setAngle(long map, double aAngle);
	public void setAngle(final double angle) { _setAngle(map, angle); }
	private static native void _setCellSize(long map, double aCellSize);
	public void setCellSize(final double cellSize) { _setCellSize(map, cellSize); }
	private static native int _setDoNotChangeValues(long map);
	/**
	 * Returns true when the native call returns nonzero.
	 */
	public boolean setDoNotChangeValues() { return _setDoNotChangeValues(map) != 0; }
	private static native void _setMaxVal(long map, double aMaxVal);
	private static native void _setMaxVal(long map, float aMaxVal);
	private static native void _setMaxVal(long map, int aMaxVal);
	/**
	 * The overload is chosen by the argument's static type: setMaxVal(5) binds the int version,
	 * 5.0f the float one and 5.0 the double one; setMinVal below works the same way.
	 */
	public void setMaxVal(final double maxVal) { _setMaxVal(map, maxVal); }
	public void setMaxVal(final float maxVal) { _setMaxVal(map, maxVal); }
	public void setMaxVal(final int maxVal) { _setMaxVal(map, maxVal); 	}
	private static native void _setMinVal(long map, double aMinVal);
	private static native void _setMinVal(long map, float aMinVal);
	private static native void _setMinVal(long map, int aMinVal);
	public void setMinVal(final double aMinVal) { _setMinVal(map, aMinVal); }
	public void setMinVal(final float aMinVal) { _setMinVal(map, aMinVal); }
	public void setMinVal(final int aMinVal) { _setMinVal(map, aMinVal); }
	private static native void _setRow(long map, int rowNr, double[] buf);
	private static native void _setRow(long map, int rowNr, float[] buf);
	private static native void _setRow(long map, int rowNr, int[] buf);
	/**
	 * There is no byte overload for writing, unlike getRow; the buffer goes straight to the native
	 * side with no length check in Java.
	 */
	public void setRow(final int rowNr, final double[] buf)
	{ _setRow(map, rowNr, buf); }
	public void setRow(final int rowNr, final float[] buf)
	{ _setRow(map, rowNr, buf); }
	public void setRow(final int rowNr, final int[] buf)
	{ _setRow(map, rowNr, buf); }
	private static native void _setSomeCells(long map, int idx, int nr, double[] buf);
	private static native void _setSomeCells(long map, int idx, int nr, float[] buf);
	private static native void _setSomeCells(long map, int idx, int nr, int[] buf);
	/**
	 * idx is the first cell and nr the count; the buffer is passed unchanged.
	 */
	public void setSomeCells(final int idx, final int nr, final double[] buf)
	{ _setSomeCells(map, idx, nr, buf); }
	public void setSomeCells(final int idx, final int nr, final float[] buf)
	{ _setSomeCells(map, idx, nr, buf); }
	public void setSomeCells(final int idx, final int nr, final int[] buf)
	{ _setSomeCells(map, idx, nr, buf); }
	private static native void _setValueScale(long map, int aValueScale);
	public void setValueScale(final int valueScale) { _setValueScale(map, valueScale); }
	private static native void _setXUL(long map, double aXUL);
	public void setXUL(final double xUL) { _setXUL(map, xUL); }
	private static native void _setYUL(long map, double aYUL);
	public void setYUL(final double yUL) { _setYUL(map, yUL); }

	// Pedantic (x, y) duplication
	private static native double _getX(long map, double row, double col);
	private static native double _getY(long map, double row, double col);
	/**
	 * These overloads differ from getX/getY(int, int, int) in arity, so getX(3, 4) widens its ints
	 * and calls this one with row 3.0 and col 4.0.
	 */
	public double getX(double row, double col)
	{ // TODO Exceptions: catch any exception inside get..., generate an IMPL_ERROR
		return _getX(map, row, col);
	}
	public double getY(double row, double col)
	{
		return _getY(map, row, col);
	}

	private static native String strCellRepr(int cellRepr);
	private static native String strValueScale(int valueScale);

	private static native void _useAs(long map, int aNewUseType);
	public void useAs(int aNewUseType) { _useAs(map, aNewUseType); }

	public static native boolean isVvalueScale2(int vs);
	
	private static native int _valueScaleIs(long map, int vs);
	/**
	 * Returns true when the native comparison returns nonzero.
	 */
	public boolean valueScaleIs(int vs) {return _valueScaleIs(map, vs) != 0;}
	
	private static native void _setMV(double[] buf, int nrcell);
	private static native void _setMV(float[] buf, int nrcell);
	private static native void _setMV(int[] buf, int nrcell);
	private static native void _setMV(byte[] buf, int nrcell);
	/**
	 * Although they are instance methods, these never use map; each passes the buffer and its full
	 * length to a static native, and a null buffer throws when its length is read.
	 */
	public void setMV(final double[] buf) {	_setMV(buf, buf.length); }
	public void setMV(final float[] buf) { _setMV(buf, buf.length);	}
	public void setMV(final int[] buf) { _setMV(buf, buf.length); }
	public void setMV(final byte[] buf) { _setMV(buf, buf.length); }
}
