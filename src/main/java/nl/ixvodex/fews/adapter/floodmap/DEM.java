/*
 * Holds a georeferenced raster grid of floats and the flood-mapping operations on it. Cells are
 * stored sparsely in a tree: setdata and getdata route each (row, column) through power-of-two
 * quadrant children, so memory is used only for blocks holding values other than nodata, and every
 * other method reads and writes cells only through these two. Grids are read from and written to
 * the ASCII grid format, and written as a BIL image with a header and an XML descriptor. Polylines
 * are rasterised with fillLine and grown with advancingFront into step-distance fields, which
 * clipByPolygon, cleanBySeeding and interpolateWaterLevel turn into masks or interpolated levels,
 * while depth and level grids are derived cell by cell from two aligned grids. Row 0 is the
 * southern row, and halfscale must be set before the first setdata.
 */
package nl.ixvodex.fews.adapter.floodmap;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.StringTokenizer;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * xllCenter and yllCenter are the centre of cell (0, 0), the south-west cell, so cell (row,
 * column) has its centre at (xllCenter + column * cellsize, yllCenter + row * cellsize).
 */
public class DEM {

    private int      nrows;
    private int      ncols;
    /**
     * Split point for routing: rows or columns at or above it go to the quadrants on the far side,
     * with halfscale subtracted. For the root it is the largest power of two below the larger of
     * nrows and ncols, and each quadrant gets half its parent's.
     */
    private int      halfscale;
    private float    xllCenter;
    private float    yllCenter;
    private float    cellsize;
    /**
     * Marks empty cells; cells are compared with it by exact float equality.
     */
    private float    nodataValue;
    /**
     * Local 4 by 4 block for indices under ITEMSIZE in this node's own frame; null until the first
     * value other than nodata is written, and getdata reads null as nodata.
     */
    private float[][] data;
    private final int ITEMSIZE = 4;
    /**
     * Quadrant children, null until setdata first routes a value other than nodata into them; each
     * one takes coordinates relative to its own quadrant.
     */
    private DEM       upper_left, upper_right, lower_left, lower_right;

    /**
     * Deep copy: the header, halfscale included, is copied before any setdata so routing works,
     * and each cell is written into a fresh tree, so no quadrant is shared with the source.
     */
    public DEM(DEM dem) {
        this.nrows = dem.nrows;
        this.ncols = dem.ncols;
        this.halfscale = dem.halfscale;
        this.xllCenter = dem.xllCenter;
        this.yllCenter = dem.yllCenter;
        this.cellsize = dem.cellsize;
        this.nodataValue = dem.nodataValue;
        for (int j = 0; j < nrows; j++)
            for (int i = 0; i < ncols; i++)
                setdata(j, i, dem.getdata(j, i));
    }

    /**
     * Mask with the same header: every cell valid in the source gets value, and every nodata cell
     * stays nodata. The flood-fill methods build their working grids this way.
     */
    public DEM(DEM dem, float value) {
        this.nrows = dem.nrows;
        this.ncols = dem.ncols;
        this.halfscale = dem.halfscale;
        this.xllCenter = dem.xllCenter;
        this.yllCenter = dem.yllCenter;
        this.cellsize = dem.cellsize;
        this.nodataValue = dem.nodataValue;
        for (int j = 0; j < nrows; j++)
            for (int i = 0; i < ncols; i++)
                if (dem.getdata(j, i) != nodataValue) setdata(j, i, value);
    }

    /**
     * Quadrant node reached only through setdata and getdata of its parent: halfscale is halved,
     * the size is what the split leaves of the parent, and the origin is copied unchanged, so its
     * coordinates carry no meaning of their own.
     */
    private DEM(DEM dem, boolean leftside, boolean upper) {
        this.halfscale = dem.halfscale / 2;
        if (leftside)
            this.ncols = halfscale;
        else
            this.ncols = dem.ncols - halfscale;
        if (upper)
            this.nrows = dem.nrows - halfscale;
        else
            this.nrows = halfscale;
        this.xllCenter = dem.xllCenter;
        this.yllCenter = dem.yllCenter;
        this.cellsize = dem.cellsize;
        this.nodataValue = dem.nodataValue;
    }

    /**
     * Window of rows jstart..jend and columns istart..iend, both inclusive: jstart 2 and jend 5
     * give 4 rows, and the origin moves north by 2 cells and east by istart cells. Indices are not
     * clamped here; clipDTM clamps them before calling.
     */
    public DEM(DEM dem, int jstart, int jend, int istart, int iend) {
        this.nrows = jend - jstart + 1;
        this.ncols = iend - istart + 1;
        this.xllCenter = dem.xllCenter + istart * dem.cellsize;
        this.yllCenter = dem.yllCenter + jstart * dem.cellsize;
        this.cellsize = dem.cellsize;
        this.nodataValue = dem.nodataValue;
        // halfscale depends on the new size and must be set before the copy loop calls setdata.
        setHalfScale();
        for (int j = 0; j < jend - jstart + 1; j++)
            for (int i = 0; i < iend - istart + 1; i++)
                setdata(j, i, dem.getdata(jstart + j, istart + i));
    }

    /**
     * Reads an ASCII grid whose six header lines must come in the order NCOLS, NROWS, X, Y,
     * CELLSIZE, NODATA_VALUE, with keywords matched regardless of case. Any parse or format error
     * is printed and the constructor returns, keeping whatever was read so far.
     */
    public DEM(String demFileName) {
        boolean centercoordinates = false;
        try (BufferedReader demFile = new BufferedReader(new FileReader(demFileName))) {
            String line = demFile.readLine();
            StringTokenizer tokenizer = new StringTokenizer(line);
            if (tokenizer.nextToken().compareToIgnoreCase("NCOLS") == 0) {
                this.ncols = Integer.parseInt(tokenizer.nextToken());
            } else {
                throw new Exception("Format error in line 1 of file " + demFileName);
            }
            line = demFile.readLine();
            tokenizer = new StringTokenizer(line);
            if (tokenizer.nextToken().compareToIgnoreCase("NROWS") == 0) {
                this.nrows = Integer.parseInt(tokenizer.nextToken());
            } else {
                throw new Exception("Format error in line 2 of file " + demFileName);
            }
            line = demFile.readLine();
            tokenizer = new StringTokenizer(line);
            String keyword = tokenizer.nextToken();
            if (keyword.compareToIgnoreCase("XLLCORNER") == 0) {
                this.xllCenter = TextUtils.parseFloat(tokenizer.nextToken());
                // A corner keyword on either axis shifts both coordinates to cell centres once the
                // cell size is known.
                centercoordinates = true;
            } else if (keyword.compareToIgnoreCase("XLLCENTER") == 0) {
                this.xllCenter = TextUtils.parseFloat(tokenizer.nextToken());
            } else {
                throw new Exception("Format error in line 3 of file " + demFileName);
            }
            line = demFile.readLine();
            tokenizer = new StringTokenizer(line);
            keyword = tokenizer.nextToken();
            if (keyword.compareToIgnoreCase("YLLCORNER") == 0) {
                this.yllCenter = TextUtils.parseFloat(tokenizer.nextToken());
                centercoordinates = true;
            } else if (keyword.compareToIgnoreCase("YLLCENTER") == 0) {
                this.yllCenter = TextUtils.parseFloat(tokenizer.nextToken());
            } else {
                throw new Exception("Format error in line 4 of file " + demFileName);
            }
            line = demFile.readLine();
            tokenizer = new StringTokenizer(line);
            String cellsize = tokenizer.nextToken();
            if (cellsize.compareToIgnoreCase("CELLSIZE") == 0) {
                this.cellsize = TextUtils.parseFloat(tokenizer.nextToken());
            } else {
                throw new Exception("Format error in line 5 of file " + demFileName);
            }
            // Example: XLLCORNER 100 with CELLSIZE 10 becomes a centre of 105.
            if (centercoordinates) {
                this.xllCenter = this.xllCenter + this.cellsize / 2f;
                this.yllCenter = this.yllCenter + this.cellsize / 2f;
            }
            line = demFile.readLine();
            tokenizer = new StringTokenizer(line);
            keyword = tokenizer.nextToken();
            if (keyword.compareToIgnoreCase("NODATA_VALUE") == 0) {
                this.nodataValue = TextUtils.parseFloat(tokenizer.nextToken());
            } else {
                throw new Exception("Format error in line 6 of file " + demFileName);
            }
            // Must run before the data rows are read, since setdata routes by halfscale.
            setHalfScale();
            // The file lists the northern row first, so rows are filled from nrows - 1 down to 0;
            // each line must hold at least ncols tokens.
            for (int row = nrows - 1; row >= 0; row--) {
                line = demFile.readLine();
                tokenizer = new StringTokenizer(line);
                for (int column = 0; column < ncols; column++) {
                    setdata(row, column, TextUtils.parseFloat(tokenizer.nextToken()));
                }
            }
            demFile.close();
            System.out.println("DEM: file = " + demFileName);
            System.out.println("DEM: rows, columns:  " + nrows + ", " + ncols + " -- " + nrows * ncols);
            // The count is the number of quadrant nodes the values needed, showing how sparse the
            // storage is.
            System.out.println("DEM: number subdems: " + countSubdems());
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Counts every quadrant node below this one, recursively, not including this node itself.
     */
    private int countSubdems() {
        int n = 0;
        if (upper_left != null) n += 1 + upper_left.countSubdems();
        if (lower_left != null) n += 1 + lower_left.countSubdems();
        if (upper_right != null) n += 1 + upper_right.countSubdems();
        if (lower_right != null) n += 1 + lower_right.countSubdems();
        return n;
    }

    /**
     * Cuts out the window covering the polygon's bounding box, then sets cells outside the polygon
     * to nodata. Box edges become indices by rounding to the nearest cell centre and are clamped
     * to the grid, so a box partly off the grid yields the overlap; for yllCenter 0, cellsize 10
     * and yMin 23 the first row is round(2.3) = 2.
     */
    public DEM clipDTM(PolygonDem pdem) {
        BoundingBox bbox = pdem.getBoundingBox();
        int jtop = (int) (Math.max(Math.min(Math.round((bbox.yMin - yllCenter) / cellsize), nrows - 1), 0));
        int jbot = (int) (Math.max(Math.min(Math.round((bbox.yMax - yllCenter) / cellsize), nrows - 1), 0));
        int ileft = (int) (Math.max(Math.min(Math.round((bbox.xMin - xllCenter) / cellsize), ncols - 1), 0));
        int iright = (int) (Math.max(Math.min(Math.round((bbox.xMax - xllCenter) / cellsize), ncols - 1), 0));
        DEM dem = new DEM(this, jtop, jbot, ileft, iright);
        dem.clipByPolygon(pdem);
        return dem;
    }

    /**
     * Leaves the largest power of two below the larger dimension: for 100 the loop stops at 128
     * and halves to 64, for 64 it stops at 64 and gives 32, and a one-cell grid gives 0.
     */
    private void setHalfScale() {
        halfscale = 1;
        while (halfscale < Math.max(ncols, nrows))
            halfscale *= 2;
        halfscale /= 2;
    }

    public float getNodataValue() {
        return nodataValue;
    }

    // Cells within the first ITEMSIZE x ITEMSIZE block are stored locally; all others are
    // delegated to one of four quadrant sub-DEMs, created on demand.
    public void setdata(int row, int column, float lvl) {
        // Writing nodata where nodata already reads back is skipped, so no block or quadrant is
        // ever created just to hold nodata.
        if (lvl == nodataValue && getdata(row, column) == nodataValue) return;

        // Indices under ITEMSIZE on both axes stay in this node's own block.
        if (row < ITEMSIZE && column < ITEMSIZE) {
            if (data == null) {
                data = new float[ITEMSIZE][ITEMSIZE];
                // The block is square, so the swapped indices still fill every entry with nodata.
                for (int j = 0; j < ITEMSIZE; j++)
                    for (int i = 0; i < ITEMSIZE; i++)
                        data[i][j] = nodataValue;
            }
            data[row][column] = lvl;
        } else {
            // The row decides leftside and the column decides upper, as the names stand. Example:
            // with halfscale 64, cell (70, 10) goes to lower_right as (6, 10), where that child,
            // with halfscale 32, routes it again.
            boolean leftside = true;
            int myrow = row;
            if (myrow >= halfscale) {
                leftside = false;
                myrow -= halfscale;
            }
            boolean upper = false;
            int mycolumn = column;
            if (mycolumn >= halfscale) {
                upper = true;
                mycolumn -= halfscale;
            }
            if (leftside) {
                if (upper) {
                    if (upper_left == null) {
                        if (halfscale >= ITEMSIZE) upper_left = new DEM(this, leftside, upper);
                    }
                    upper_left.setdata(myrow, mycolumn, lvl);
                } else {
                    if (lower_left == null) {
                        if (halfscale >= ITEMSIZE) lower_left = new DEM(this, leftside, upper);
                    }
                    lower_left.setdata(myrow, mycolumn, lvl);
                }
            } else {
                if (upper) {
                    if (upper_right == null) {
                        if (halfscale >= ITEMSIZE) upper_right = new DEM(this, leftside, upper);
                    }
                    upper_right.setdata(myrow, mycolumn, lvl);
                } else {
                    if (lower_right == null) {
                        if (halfscale >= ITEMSIZE) lower_right = new DEM(this, leftside, upper);
                    }
                    lower_right.setdata(myrow, mycolumn, lvl);
                }
            }
        }
    }

    /**
     * Mirrors the routing of setdata step for step; a missing block or quadrant reads as nodata,
     * so reading never allocates anything.
     */
    public float getdata(int row, int column) {
        if (row < ITEMSIZE && column < ITEMSIZE) {
            if (data == null)
                return nodataValue;
            else
                return data[row][column];
        } else {
            boolean leftside = true;
            int myrow = row;
            if (myrow >= halfscale) {
                leftside = false;
                myrow -= halfscale;
            }
            boolean upper = false;
            int mycolumn = column;
            if (mycolumn >= halfscale) {
                upper = true;
                mycolumn -= halfscale;
            }
            if (leftside) {
                if (upper) {
                    if (upper_left != null)
                        return upper_left.getdata(myrow, mycolumn);
                    else
                        return nodataValue;
                } else {
                    if (lower_left != null)
                        return lower_left.getdata(myrow, mycolumn);
                    else
                        return nodataValue;
                }
            } else {
                if (upper) {
                    if (upper_right != null)
                        return upper_right.getdata(myrow, mycolumn);
                    else
                        return nodataValue;
                } else {
                    if (lower_right != null)
                        return lower_right.getdata(myrow, mycolumn);
                    else
                        return nodataValue;
                }
            }
        }
    }

    /**
     * Overlays every valid cell of dem onto this grid, shifted by the difference of the two
     * origins in whole cells; origins 30 apart with cellsize 10 give an offset of 3. Cells that
     * are nodata in dem leave this grid unchanged.
     */
    public void replaceBy(DEM dem) {
        int yoffset = Math.round((dem.yllCenter - this.yllCenter) / this.cellsize);
        int xoffset = Math.round((dem.xllCenter - this.xllCenter) / this.cellsize);
        for (int j = 0; j < dem.nrows; j++)
            for (int i = 0; i < dem.ncols; i++)
                if (dem.getdata(j, i) != dem.nodataValue) setdata(yoffset + j, xoffset + i, dem.getdata(j, i));
    }

    /**
     * Writes the grid as ASCII to the name with ".asc" appended; errors are printed, not thrown.
     */
    public void saveAscii(String dtmFileName) {
        try (OutputStream fos = FileUtils.newOutputStream(new File(dtmFileName + ".asc"))) {
            PrintStream out = new PrintStream(new BufferedOutputStream(fos));
            out.println("NCOLS " + ncols);
            out.println("NROWS " + nrows);
            // Centres are turned back into corners: a centre of 105 with cellsize 10 is written as
            // 100.
            out.println("XLLCORNER " + (xllCenter - cellsize / 2));
            out.println("YLLCORNER " + (yllCenter - cellsize / 2));
            out.println("CELLSIZE " + cellsize);
            out.println("NODATA_VALUE " + nodataValue);
            // Rows go out northern first, the reverse of their stored order, matching what the
            // file constructor reads.
            for (int j = nrows - 1; j >= 0; j--) {
                for (int k = 0; k < ncols; k++) {
                    out.print(getdata(j, k) + " ");
                }
                out.println();
            }
            out.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * Writes three files into directory: filename.hdr, filename.bil with the cell values, and
     * filename.xml describing them as a map stack with the given ids, time step, period and
     * coordinate system. Any error is printed and then rethrown.
     */
    public void saveBil(String directory, String filename,
                        String locationId, String parameterId, String timeunit,
                        String multiplier, String startDate, String startTime,
                        String endDate, String endTime, String coordinatesystem)
            throws Exception {

        OutputStream fos = null;
        try {
            fos = FileUtils.newOutputStream(new File(directory + "/" + filename + ".hdr"));
            PrintStream out = new PrintStream(new BufferedOutputStream(fos));
            // BYTEORDER M declares big-endian data, which is the byte order
            // DataOutputStream.writeInt produces.
            out.println("BYTEORDER M");
            out.println("LAYOUT BIL");
            out.println("NROWS " + nrows);
            out.println("NCOLS " + ncols);
            out.println("NBANDS 1");
            out.println("NBLOCKS 1");
            out.println("NBITS 32");
            // Cells are stored as 32-bit integers of 100 times the value, cast toward zero, and
            // the nodata marker is scaled the same way so it still matches; 1.234 is written as
            // 123.
            out.println("NODATA " + (int) (100 * nodataValue));
            out.println("ULXMAP " + xllCenter);
            // ULYMAP is the centre of the northern row, since yllCenter is the centre of row 0.
            out.println("ULYMAP " + (yllCenter + (nrows - 1) * cellsize));
            out.println("XDIM " + cellsize);
            out.println("YDIM " + cellsize);
            out.flush();
            fos.close();
            fos = FileUtils.newOutputStream(new File(directory + "/" + filename + ".bil"));
            BufferedOutputStream decoratedOut = new BufferedOutputStream(fos);
            DataOutputStream dataout = new DataOutputStream(decoratedOut);
            // Northern row first, one int per cell, with the same scaling as the NODATA line.
            for (int j = nrows - 1; j >= 0; j--)
                for (int k = 0; k < ncols; k++)
                    dataout.writeInt((int) (100 * getdata(j, k)));
            decoratedOut.flush();
            fos.close();
            // The descriptor refers to the two files just written by file name alone, without the
            // directory.
            Element MapStacks = new Element("MapStacks");
            MapStacks.setAttribute("version", "1.2");
            Element geoDatum = new Element("geoDatum");
            geoDatum.addContent(coordinatesystem);
            MapStacks.addContent(geoDatum);
            Element timeZone = new Element("timeZone");
            timeZone.addContent("0.0");
            MapStacks.addContent(timeZone);
            Element mapStack = new Element("mapStack");
            Element location = new Element("locationId");
            location.addContent(locationId);
            mapStack.addContent(location);
            Element parameter = new Element("parameterId");
            parameter.addContent(parameterId);
            mapStack.addContent(parameter);
            Element timeStep = new Element("timeStep");
            timeStep.setAttribute("unit", timeunit);
            timeStep.setAttribute("multiplier", multiplier);
            mapStack.addContent(timeStep);
            Element startDateE = new Element("startDate");
            startDateE.setAttribute("date", startDate);
            startDateE.setAttribute("time", startTime);
            mapStack.addContent(startDateE);
            Element endDateE = new Element("endDate");
            endDateE.setAttribute("date", endDate);
            endDateE.setAttribute("time", endTime);
            mapStack.addContent(endDateE);
            Element file = new Element("file");
            Element usgs = new Element("usgs");
            usgs.setAttribute("file", filename + ".bil");
            usgs.setAttribute("header", filename + ".hdr");
            file.addContent(usgs);
            mapStack.addContent(file);
            MapStacks.addContent(mapStack);
            Document doc = new Document(MapStacks);
            XMLOutputter xmlOutputter = new XMLOutputter(Format.getPrettyFormat());
            fos = FileUtils.newOutputStream(new File(directory + "/" + filename + ".xml"));
            xmlOutputter.output(doc, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw e;
        } finally {
            // fos holds the last stream opened, so this closes it whichever of the three writes
            // failed.
            if (fos != null) fos.close();
        }
    }

    /**
     * Rasterises the polyline: each segment is sampled at nPieces + 1 evenly spaced points, and
     * the cell whose centre is nearest each point is set to value. Points off the grid are
     * skipped, and extra coordinates in the longer of x and y are ignored.
     */
    public void fillLine(VectorShape poly, float value) {
        int npnts = Math.min(poly.x.length, poly.y.length);
        for (int k = 0; k < npnts - 1; ++k) {
            double dx = poly.x[k + 1] - poly.x[k];
            double dy = poly.y[k + 1] - poly.y[k];
            // About 1.5 samples per cell length keep the spacing below two thirds of a cell: a
            // segment of length 10 with cellsize 2 gives 1 + round(7.5) = 9 pieces and 10 points.
            int nPieces = 1 + Math.round((float)(Math.sqrt(dx * dx + dy * dy) / cellsize * 1.5));
            for (int j = 0; j <= nPieces; ++j) {
                double x = poly.x[k] + (float) j / nPieces * dx;
                double y = poly.y[k] + (float) j / nPieces * dy;
                int row = (int) Math.round((y - yllCenter) / cellsize);
                int column = (int) Math.round((x - xllCenter) / cellsize);
                if (row >= 0 && row < nrows && column >= 0 && column < ncols)
                    setdata(row, column, value);
            }
        }
    }

    /**
     * Expects -1 on cells to fill and other values on barriers, such as an outline drawn with 0.
     * Every -1 cell on the grid border becomes 1 and the flood grows from there, so afterwards
     * cells reachable from the border hold a positive count and cells enclosed by barriers stay
     * -1.
     */
    public void fillPolygon() {

        // start at borders of DTM
        for (int column = 0; column < ncols; column++) {
            if (getdata(0, column) == -1f) setdata(0, column, 1f);
            if (getdata(nrows - 1, column) == -1f) setdata(nrows - 1, column, 1f);
        }
        for (int row = 0; row < nrows; row++) {
            if (getdata(row, 0) == -1f) setdata(row, 0, 1f);
            if (getdata(row, ncols - 1) == -1f) setdata(row, ncols - 1, 1f);
        }

        advancingFront(1f);
    }

    // Breadth-first spreading from all cells equal to startvalue into cells marked -1;
    // each front step increments the assigned value by one.
    public void advancingFront(float startvalue) {
        // Each cell changes from -1 once and never matches again, so at most nrows * ncols cells
        // enter fronts and the arrays cannot overflow. Cells holding anything other than -1 or the
        // seed value stop the spread, and unreachable -1 cells keep -1. Example: from seeds at 0,
        // edge neighbours get 1 and theirs 2, the four-neighbour step distance.
        int[] workCol1 = new int[nrows * ncols];
        int[] workCol2 = new int[nrows * ncols];
        int[] workRow1 = new int[nrows * ncols];
        int[] workRow2 = new int[nrows * ncols];
        int[] workCol, workRow, nextCol, nextRow;
        workCol = workCol1;
        workRow = workRow1;
        nextCol = workCol2;
        nextRow = workRow2;
        int nwork = 0;
        int ncase = 1;
        float lvl = startvalue;
        for (int j = 0; j < nrows; j++) {
            for (int i = 0; i < ncols; i++) {
                if (getdata(j, i) == lvl) {
                    workRow[nwork] = j;
                    workCol[nwork] = i;
                    nwork++;
                }
            }
        }
        while (nwork > 0) {
            int nw = 0;
            // The value rises before the sweep, so the first cells reached get startvalue + 1.
            lvl = lvl + 1f;
            for (int w = 0; w < nwork; w++) {
                int j = workRow[w];
                int i = workCol[w];
                if (j > 0) {
                    if (getdata(j - 1, i) == -1f) {
                        setdata(j - 1, i, lvl);
                        nextRow[nw] = j - 1;
                        nextCol[nw] = i;
                        nw++;
                    }
                }
                if (j < nrows - 1) {
                    if (getdata(j + 1, i) == -1f) {
                        setdata(j + 1, i, lvl);
                        nextRow[nw] = j + 1;
                        nextCol[nw] = i;
                        nw++;
                    }
                }
                if (i > 0) {
                    if (getdata(j, i - 1) == -1f) {
                        setdata(j, i - 1, lvl);
                        nextRow[nw] = j;
                        nextCol[nw] = i - 1;
                        nw++;
                    }
                }
                if (i < ncols - 1) {
                    if (getdata(j, i + 1) == -1f) {
                        setdata(j, i + 1, lvl);
                        nextRow[nw] = j;
                        nextCol[nw] = i + 1;
                        nw++;
                    }
                }
            }
            nwork = nw;
            // The front just written becomes the one read next, and the old one is reused for
            // writing.
            if (ncase == 1) {
                workCol = workCol2;
                workRow = workRow2;
                nextCol = workCol1;
                nextRow = workRow1;
                ncase = 2;
            } else {
                workCol = workCol1;
                workRow = workRow1;
                nextCol = workCol2;
                nextRow = workRow2;
                ncase = 1;
            }
        }
    }

    /**
     * Sets to nodata every cell outside the polygon, keeping the enclosed cells and the outline
     * cells. The work grid is set to -1 on every cell, nodata cells included, so the flood from
     * the border is stopped only by the drawn outline.
     */
    public void clipByPolygon(PolygonDem poly) {
        DEM dpoly = new DEM(this, -1f);
        for (int j = 0; j < nrows; j++)
            for (int i = 0; i < ncols; i++)
                dpoly.setdata(j, i, -1f);
        dpoly.fillLine(poly, 0f);
        // After the fill, outline cells hold 0, enclosed cells -1, and cells reached from the
        // border a positive count.
        dpoly.fillPolygon();
        for (int j = 0; j < nrows; j++) {
            for (int i = 0; i < ncols; i++) {
                if (dpoly.getdata(j, i) > 0) {
                    setdata(j, i, nodataValue);
                }
            }
        }
    }

    /**
     * Keeps only valid cells joined to a seed line through edge-adjacent valid cells. The work
     * grid is -1 on valid cells and nodata elsewhere; lines are drawn as 0 and flooded from, and
     * every cell of the work grid still below 0 afterwards is set to nodata here.
     */
    public void cleanBySeeding(PolylineSet seedLines) {
        DEM dem2 = new DEM(this, -1f);
        for (int i = 0; i < seedLines.csSet.length; i++)
            dem2.fillLine(seedLines.csSet[i], 0f);
        dem2.advancingFront(0f);
        for (int j = 0; j < nrows; j++) {
            for (int i = 0; i < ncols; i++) {
                if (dem2.getdata(j, i) < 0f) {
                    setdata(j, i, nodataValue);
                }
            }
        }
    }

    /**
     * Builds a water-level grid between two lines: d1 and d2 hold each cell's step distance,
     * through valid cells, from the upstream and downstream line, and the level is blended in
     * proportion. Example: lvUp 10, lvDown 6, d1 3 and d2 1 give 10 - 4 * 3 / 4 = 7, and a cell on
     * the upstream line gets lvUp. Cells nodata here stay nodata.
     */
    public DEM interpolateWaterLevel(Polyline polyUp, float lvUp, Polyline polyDown, float lvDown) {
        DEM d1 = new DEM(this, -1f);
        DEM d2 = new DEM(this, -1f);
        d1.fillLine(polyUp, 0f);
        d2.fillLine(polyDown, 0f);
        d1.advancingFront(0f);
        d2.advancingFront(0f);
        // Starts with the same header and 0 on valid cells; the loop then writes every cell.
        DEM dem = new DEM(this, 0f);
        for (int j = 0; j < nrows; j++) {
            for (int i = 0; i < ncols; i++) {
                if (getdata(j, i) == nodataValue)
                    dem.setdata(j, i, nodataValue);
                else
                    dem.setdata(j, i, lvUp + (lvDown - lvUp) * d1.getdata(j, i) / (d1.getdata(j, i) + d2.getdata(j, i)));
            }
        }
        return dem;
    }

    /**
     * Treats this grid as terrain and dem as water level: each valid cell gets level minus
     * terrain, and a negative result, where the ground is above the water, becomes nodata. Cells
     * nodata here stay nodata from the copy. Example: level 5.0 over ground 4.2 gives a depth of
     * 0.8.
     */
    public DEM computeWaterDepth(DEM dem) {
        DEM wd = new DEM(this);
        float diff;
        for (int j = 0; j < nrows; j++) {
            for (int i = 0; i < ncols; i++) {
                if (getdata(j, i) != nodataValue) {
                    diff = dem.getdata(j, i) - getdata(j, i);
                    if (diff >= 0)
                        wd.setdata(j, i, diff);
                    else
                        wd.setdata(j, i, nodataValue);
                }
            }
        }
        return wd;
    }

    /**
     * Treats this grid as terrain and wd as water depth: the level is their sum where both are
     * valid, and nodata anywhere else.
     */
    public DEM computeWaterLevel(DEM wd) {
        DEM dem = new DEM(this);
        for (int j = 0; j < nrows; j++)
            for (int i = 0; i < ncols; i++)
                if ((getdata(j, i) != nodataValue) & (wd.getdata(j, i) != wd.nodataValue))
                    dem.setdata(j, i, getdata(j, i) + wd.getdata(j, i));
                else
                    dem.setdata(j, i, dem.nodataValue);
        return dem;
    }

    /**
     * Treats this grid as water depth and dem as terrain, and spreads the flat water surface into
     * dry cells, at most depth cell steps from the wet edge. A dry cell is filled when its terrain
     * is valid and below the level of the front cell next to it, taking level minus terrain as
     * depth, so its own level equals that level and the front carries it on.
     */
    public void extrapolateDepth(DEM dem, int depth) {
        int maxwork = nrows * ncols;
        int[] workCol1 = new int[maxwork];
        int[] workCol2 = new int[maxwork];
        int[] workRow1 = new int[maxwork];
        int[] workRow2 = new int[maxwork];
        int[] workCol, workRow, nextCol, nextRow;
        float lvl;
        workCol = workCol1;
        workRow = workRow1;
        nextCol = workCol2;
        nextRow = workRow2;
        int nwork = 0;
        int ncase = 1;

        // seed with wet cells that border a dry cell lying below their water level
        for (int j = 0; j < nrows; j++) {
            for (int i = 0; i < ncols; i++) {
                if (getdata(j, i) != nodataValue) {
                    boolean half = false;
                    // lvl is this wet cell's water level, its depth plus its terrain.
                    lvl = getdata(j, i) + dem.getdata(j, i);
                    // Every dry neighbour, in the order below, above, left, right, is checked,
                    // and any one lying below the level makes the cell a seed.
                    if (j > 0 && getdata(j - 1, i) == nodataValue) {
                        if ((dem.getdata(j - 1, i) != dem.nodataValue) & (dem.getdata(j - 1, i) < lvl))
                            half = true;
                    }
                    if (j < nrows - 1 && getdata(j + 1, i) == nodataValue) {
                        if ((dem.getdata(j + 1, i) != dem.nodataValue) & (dem.getdata(j + 1, i) < lvl))
                            half = true;
                    }
                    if (i > 0 && getdata(j, i - 1) == nodataValue) {
                        if ((dem.getdata(j, i - 1) != dem.nodataValue) & (dem.getdata(j, i - 1) < lvl))
                            half = true;
                    }
                    if (i < ncols - 1 && getdata(j, i + 1) == nodataValue) {
                        if ((dem.getdata(j, i + 1) != dem.nodataValue) & (dem.getdata(j, i + 1) < lvl))
                            half = true;
                    }
                    if (half) {
                        workRow[nwork] = j;
                        workCol[nwork] = i;
                        nwork++;
                    }
                }
            }
        }

        // depth counts front steps, not a water height; the loop also ends as soon as no further
        // dry cell is reached.
        for (int level = 0; level < depth && nwork > 0; level++) {
            int nw = 0;
            for (int w = 0; w < nwork; w++) {
                int j = workRow[w];
                int i = workCol[w];
                // Recomputed for each front cell; for a filled cell it equals, up to float
                // rounding, the level it took from its neighbour, so the surface stays flat.
                lvl = getdata(j, i) + dem.getdata(j, i);
                if (j > 0 && getdata(j - 1, i) == nodataValue) {
                    if ((dem.getdata(j - 1, i) != dem.nodataValue) & (dem.getdata(j - 1, i) < lvl)) {
                        // Once filled the cell is no longer nodata, so it enters a front only once
                        // and arrays of nrows * ncols entries suffice. Example: level 3.5 over
                        // terrain 3.0 gives depth 0.5.
                        setdata(j - 1, i, lvl - dem.getdata(j - 1, i));
                        nextRow[nw] = j - 1;
                        nextCol[nw] = i;
                        nw++;
                    }
                }
                if (j < nrows - 1 && getdata(j + 1, i) == nodataValue) {
                    if ((dem.getdata(j + 1, i) != dem.nodataValue) & (dem.getdata(j + 1, i) < lvl)) {
                        setdata(j + 1, i, lvl - dem.getdata(j + 1, i));
                        nextRow[nw] = j + 1;
                        nextCol[nw] = i;
                        nw++;
                    }
                }
                if (i > 0 && getdata(j, i - 1) == nodataValue) {
                    if ((dem.getdata(j, i - 1) != dem.nodataValue) & (dem.getdata(j, i - 1) < lvl)) {
                        setdata(j, i - 1, lvl - dem.getdata(j, i - 1));
                        nextRow[nw] = j;
                        nextCol[nw] = i - 1;
                        nw++;
                    }
                }
                if (i < ncols - 1 && getdata(j, i + 1) == nodataValue) {
                    if ((dem.getdata(j, i + 1) != dem.nodataValue) & (dem.getdata(j, i + 1) < lvl)) {
                        setdata(j, i + 1, lvl - dem.getdata(j, i + 1));
                        nextRow[nw] = j;
                        nextCol[nw] = i + 1;
                        nw++;
                    }
                }
            }
            nwork = nw;
            if (ncase == 1) {
                workCol = workCol2;
                workRow = workRow2;
                nextCol = workCol1;
                nextRow = workRow1;
                ncase = 2;
            } else {
                workCol = workCol1;
                workRow = workRow1;
                nextCol = workCol2;
                nextRow = workRow2;
                ncase = 1;
            }
        }
    }

    /**
     * Reads a fixed file name from the working directory and writes it back as sample.out.asc.
     */
    public static void main(String argv[]) {
        DEM dem = new DEM("dem_SK.asc");
        dem.saveAscii("sample.out");
    }
}
