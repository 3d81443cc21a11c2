/*
 * Holds the values of a BIL header text file as a plain mutable bean with no validation. The
 * public constants are the keywords that BilReader matches case-insensitively and that BilWriter
 * prints, each followed by a space and the value. BilReader fills one instance line by line, and
 * BilWriter builds a fresh one before printing it. Range and size checks happen in the reader, not
 * here.
 */
package nl.ixvodex.io;

public class BilHeader
{
    public static final String BYTEORDER = "BYTEORDER";
    public static final String LAYOUT = "LAYOUT";

    public static final String NCOLS = "NCOLS";
    public static final String NROWS = "NROWS";
    public static final String NBANDS = "NBANDS";
    public static final String NBITS = "NBITS";
    public static final String NBLOCKS = "NBLOCKS";
    public static final String ULXMAP = "ULXMAP";
    public static final String ULYMAP = "ULYMAP";
    public static final String XDIM = "XDIM";
    public static final String YDIM = "YDIM";
    public static final String SKIPBYTES = "SKIPBYTES";
    /**
     * The keyword text is NODATA even though the constant is named NODATA_VALUE.
     */
    public static final String NODATA_VALUE = "NODATA";
    /**
     * The reader parses MAPUNITS, but the writer never prints it.
     */
    public static final String MAPUNITS = "MAPUNITS";

    /**
     * The reader takes "I" as little-endian and "M" as big-endian, with an exact, case-sensitive
     * match; any other value makes reading fail.
     */
    private String byteOrder = "I";
    private String layout = "BIL";
    private int nrCols;
    private int nrRows;
    /**
     * The band and block counts default to 1, so a header without these keys still describes one
     * grid.
     */
    private int nrBands = 1;
    private int nrBlocks = 1;
    /**
     * The reader decodes 8, 16 and 32 as integer cells and 0 as 32-bit float cells.
     */
    private int nrBits;
    private float ulXmap;
    private float ulYmap;
    private float xDim;
    private float yDim;
    private int skipbytes;
    /**
     * NaN means no NODATA line was given, and the reader then leaves cell values unchanged.
     */
    private float nodata_value = Float.NaN;
    /**
     * Holds the MAPUNITS value split at commas; the array is stored as given.
     */
    private String[] mapUnits;
    /**
     * The writer prints this free text before the keyword lines, and there it holds ';' comment
     * lines.
     */
    private String info;

    public float getNodata_value()
    {
        return nodata_value;
    }

    public void setNodata_value(float nodata_value)
    {
        this.nodata_value = nodata_value;
    }

    public String[] getMapUnits()
    {
        return mapUnits;
    }

    public void setMapUnits(String[] mapUnits)
    {
        this.mapUnits = mapUnits;
    }

    public String getByteOrder()
    {
        return byteOrder;
    }

    public void setByteOrder(String byteOrder)
    {
        this.byteOrder = byteOrder;
    }

    public String getLayout()
    {
        return layout;
    }

    public void setLayout(String layout)
    {
        this.layout = layout;
    }

    public int getNrCols()
    {
        return nrCols;
    }

    public void setNrCols(int nrCols)
    {
        this.nrCols = nrCols;
    }

    public int getNrRows()
    {
        return nrRows;
    }

    public void setNrRows(int nrRows)
    {
        this.nrRows = nrRows;
    }

    public int getNrBands()
    {
        return nrBands;
    }

    public void setNrBands(int nrBands)
    {
        this.nrBands = nrBands;
    }

    public int getNrBlocks()
    {
        return nrBlocks;
    }

    public void setNrBlocks(int nrBlocks)
    {
        this.nrBlocks = nrBlocks;
    }

    public int getNrBits()
    {
        return nrBits;
    }

    public void setNrBits(int nrBits)
    {
        this.nrBits = nrBits;
    }

    public float getUlXmap()
    {
        return ulXmap;
    }

    public void setUlXmap(float ulXmap)
    {
        this.ulXmap = ulXmap;
    }

    public float getUlYmap()
    {
        return ulYmap;
    }

    public void setUlYmap(float ulYmap)
    {
        this.ulYmap = ulYmap;
    }

    public float getxDim()
    {
        return xDim;
    }

    public void setxDim(float xDim)
    {
        this.xDim = xDim;
    }

    public float getyDim()
    {
        return yDim;
    }

    public void setyDim(float yDim)
    {
        this.yDim = yDim;
    }

    public int getSkipbytes()
    {
        return skipbytes;
    }

    public void setSkipbytes(int skipbytes)
    {
        this.skipbytes = skipbytes;
    }

    /**
     * The writer prints this text with no newline added, so it must end with one to keep the first
     * keyword on its own line.
     */
    public void setMetaData(String info)
    {
        this.info = info;
    }

    public String getMetaData()
    {
        return info;
    }
}
