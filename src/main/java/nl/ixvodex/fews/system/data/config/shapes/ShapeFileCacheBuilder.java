/*
 * Describes one shape file on disk as a source for a shapes cache and writes a clipped cache copy
 * of it. The datum comes from the overruling datum given to the constructor, or else from the
 * sibling .prj file, which is parsed once and then kept. The extent is read lazily by the first
 * extent getter and kept in four fields, where NaN in minX means it is not loaded yet. write reads
 * the shapes inside the given box, hands them to ShapeFileUtils.createLatLongFile, and copies the
 * matching .dbf rows by their source record index.
 */
package nl.ixvodex.fews.system.data.config.shapes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.geodatum.WktGeoToolsGeoDatums;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayBuilder;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.MonitorInputStream;
import nl.ixvodex.util.io.ShapeFileReader;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ShapeFileCacheBuilder implements ShapesCacheBuilder {
	private static final Logger log = LogManager.getLogger();

	private final File shapeFile;

	private final Charset charset;
	private final @Nullable File dbfFile;
	private final @Nullable GeoDatum overrulingGeoDatum;
	private final String hostName;
	private final String layerName;

	/**
	 * The extent stays NaN until loadExtent fills it. The getters test only minX, because
	 * loadExtent sets all four fields together.
	 */
	private double minX = Double.NaN;
	private double maxX = Double.NaN;
	private double minY = Double.NaN;
	private double maxY = Double.NaN;

	/**
	 * Filled from the .prj file on the first getGeoDatum call, and only when no overruling datum
	 * was given.
	 */
	private @Nullable GeoDatum cachedPrjGeoDatum = null;


	/**
	 * An .sll file (extension compared ignoring case) must come with GeoDatum.WGS_1984 as the
	 * overruling datum, or an IllegalArgumentException is thrown. For any other extension, a
	 * same-named .sll file beside it is deleted, and a failed delete is only logged at info level.
	 * The .dbf sibling is kept only if it exists now, so a .dbf created later is ignored by this
	 * instance.
	 */
	ShapeFileCacheBuilder(File shapeFile, @Nullable GeoDatum overrulingGeoDatum, Charset charset) {
		final boolean sllFile = FileUtils.getFileExt(shapeFile).equalsIgnoreCase("sll");
		if (sllFile && overrulingGeoDatum != GeoDatum.WGS_1984)
			throw new IllegalArgumentException("sllFile && overrulingGeoDatum != GeoDatum.WGS_1984");
		if (!sllFile) {
			File sllFile2 = FileUtils.getFileWithOtherExtension(shapeFile, "sll");
			try {
				FileUtils.deleteIfExists(sllFile2);
			} catch (IOException e) {
				log.info("Failed to delete obsolete sll file {}", sllFile2);
			}
		}

		this.shapeFile = shapeFile;
		this.charset = charset;
		final File dbfFile2 = FileUtils.getFileWithOtherExtension(shapeFile, "dbf");
		this.dbfFile = dbfFile2.exists() ? dbfFile2 : null;
		this.overrulingGeoDatum = overrulingGeoDatum;
		// File.getParent gives the parent directory path, or null for a bare file name.
		this.hostName = shapeFile.getParent();
		this.layerName = FileUtils.getNameWithoutExt(shapeFile.getName());
	}

	@Override public String getHostName() { return hostName; }

	@Override public String getLayerName() { return layerName; }

	/**
	 * Tries the overruling datum first, then the cached .prj datum, then reads the .prj text and
	 * parses it with WktGeoToolsGeoDatums. A missing .prj throws FileNotFoundException and caches
	 * nothing, so the next call tries again.
	 */
	@Override
	public GeoDatum getGeoDatum() throws Exception {
		if (overrulingGeoDatum != null)
			return overrulingGeoDatum;
		final GeoDatum cachedPrjGeoDatum = this.cachedPrjGeoDatum;
		if (cachedPrjGeoDatum != null)
			return cachedPrjGeoDatum;
		final File prjFile = FileUtils.getFileWithOtherExtension(shapeFile, "prj");
		if (!prjFile.exists())
			throw new FileNotFoundException("Can not find " + prjFile);
		return this.cachedPrjGeoDatum = WktGeoToolsGeoDatums.get(FileUtils.readText(prjFile), prjFile.getName());
	}

	@Override public Charset getCharSet() { return charset; }

	@Override
	public long getModifiedTime() throws Exception {
		final long shapeLastModified = shapeFile.lastModified();
		// File.lastModified returns 0 when the file is missing or unreadable, and that case is
		// reported as a missing shape file.
		if (shapeLastModified == 0) throw new FileNotFoundException(shapeFile.getPath());
		// Takes the later of the .shp and .dbf times, so an edit to either counts as a change. For
		// example, shp 1000 and dbf 2500 give 2500. A .dbf deleted after construction reports 0,
		// so the shp time wins.
		return dbfFile == null ? shapeLastModified : Math.max(shapeLastModified, dbfFile.lastModified());
	}

	/**
	 * Each extent getter runs loadExtent while minX is still NaN.
	 */
	@Override public double getMinX() throws Exception { if (Double.isNaN(minX)) loadExtent(); return minX; }

	@Override public double getMaxY() throws Exception { if (Double.isNaN(minX)) loadExtent(); return maxY; }

	@Override public double getMinY() throws Exception { if (Double.isNaN(minX)) loadExtent(); return minY; }

	@Override public double getMaxX() throws Exception { if (Double.isNaN(minX)) loadExtent(); return maxX; }

	@Override
	public int getShapeCount() throws Exception {
		// Without a .dbf, shapes are counted by skipping records one at a time, which needs
		// getGeoDatum and so a .prj or an overruling datum. With a .dbf, its row count is returned
		// without opening the shape file.
		if (dbfFile == null) {
			final boolean sllFile = FileUtils.getFileExt(shapeFile).equalsIgnoreCase("sll");
			try (ShapeFileReader shapeFileReader = new ShapeFileReader(shapeFile, getGeoDatum(), sllFile)) {
				int shapeCount = 0;
				while (shapeFileReader.skip())
					++shapeCount;
				return shapeCount;
			}
		} else {
			try (DBaseFileReader dbaseFileReader = new DBaseFileReader(dbfFile, charset, TimeZoneUtils.GMT)) {
				return dbaseFileReader.getRows();
			}
		}
	}

	/**
	 * Uses the bounds the reader reports first. If minX is NaN there, every shape is read and the
	 * bounds are taken from the loaded points.
	 */
	private void loadExtent() throws Exception {
		final boolean sllFile = FileUtils.getFileExt(shapeFile).equalsIgnoreCase("sll");
		// The reader is opened with GeoDatum.WGS_1984 rather than getGeoDatum(), so no .prj file
		// is needed to get the extent.
		try (MonitorInputStream shapeInputStream = FileUtils.newInputStream(shapeFile); ShapeFileReader shapeFileReader = new ShapeFileReader(FastBufferedInputStream.create(shapeInputStream, shapeFile, 100, shapeInputStream.size()), GeoDatum.WGS_1984, sllFile)) {
			minX = shapeFileReader.getMinX();
			maxX = shapeFileReader.getMaxX();
			minY = shapeFileReader.getMinY();
			maxY = shapeFileReader.getMaxY();
			if (Double.isNaN(minX)) {
				final GeoMultiPoints multiPoints = shapeFileReader.readAll();
				minX = multiPoints.getMinX();
				maxX = multiPoints.getMaxX();
				minY = multiPoints.getMinY();
				maxY = multiPoints.getMaxY();
			}
		}
	}

	@Override
	public void write(File cacheShpFile, double cacheMinX, double cacheMaxX, double cacheMinY, double cacheMaxY) throws Exception {
		// The .dbf path next to the cache file, set only when the source has a .dbf.
		final File cacheDbfFile = dbfFile == null? null : FileUtils.getFileWithOtherExtension(cacheShpFile, "dbf");
		ArrayBuilder<GeoMultiPoint> cacheGeoMultiPoints =  GeoMultiPoint.clasz.newArrayBuilder();
		IntArrayBuilder shapeIndexBuilder = Clasz.ints.newArrayBuilder();
		final ShapeFileType shapeFileType;
		final boolean sllFile = FileUtils.getFileExt(shapeFile).equalsIgnoreCase("sll");
		try (MonitorInputStream shapeInputStream = FileUtils.newInputStream(shapeFile); ShapeFileReader shapeFileReader = new ShapeFileReader(FastBufferedInputStream.create(shapeInputStream, shapeFile, 100, shapeInputStream.size()), GeoDatum.WGS_1984, sllFile)) {
			shapeFileType = shapeFileReader.getType();
			GeoMultiPoint geoMultiPoint;
			int i = 0;
			// The variable i counts every record read, empty ones included, so shapeIndexBuilder
			// holds the source positions of the kept shapes. For example, if record 1 is empty and
			// records 0 and 2 are not, the indexes are [0, 2].
			while ((geoMultiPoint = shapeFileReader.read(cacheMinX, cacheMaxX, cacheMinY, cacheMaxY)) != null) {
				if (!geoMultiPoint.isEmpty()) {
					cacheGeoMultiPoints.add(geoMultiPoint);
					shapeIndexBuilder.add(i);
				}
				++i;
			}
		}

		// The kept shapes are tagged with getGeoDatum(), so a missing .prj with no overruling
		// datum fails here, after the source has already been read.
		ShapeFileUtils.createLatLongFile(cacheShpFile,
		                  new GeoMultiPoints(getGeoDatum(), cacheGeoMultiPoints.build()),
		                  shapeFileType,
		                  shapeFile);
		// Copies only the .dbf rows at the recorded indexes, so the attribute rows line up with
		// the written shapes.
		if (cacheDbfFile != null)
			DBaseUtils.copy(dbfFile, cacheDbfFile, shapeIndexBuilder.build(), null);
	}

	/**
	 * This class keeps no error state, so there is nothing to clear.
	 */
	@Override
	public void clearErrors() {}

	/**
	 * Equality and hashCode use only shapeFile, so two builders for the same file with a different
	 * datum or charset are equal.
	 */
	@Override public boolean equals(@Nullable Object o) { return o instanceof ShapeFileCacheBuilder && fastEquals((ShapeFileCacheBuilder)o); }

	private boolean fastEquals(@Nullable ShapeFileCacheBuilder that) {
		if (this == that) return true;
		if (that == null) return false;
		return shapeFile.equals(that.shapeFile);
	}

	@Override public int hashCode() { return shapeFile.hashCode(); }

	@Override public String toString() { return shapeFile.getName(); }
}
