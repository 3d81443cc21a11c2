/*
 * Builds ShapeFileReader objects for a shape config file and picks the geo datum each reader gets,
 * caching a datum parsed from the projection file. create and isCacheRequired both get the datum
 * through getGeoDatum. refresh swaps in newer config files from a selection, and when a file
 * changed it clears the cached datum and the error flag so the datum is worked out again.
 */
package nl.ixvodex.fews.system.data.config.shapes;

import java.io.InputStream;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.fews.system.data.config.region.ReaderFactory;
import nl.ixvodex.fews.system.data.config.region.geodatum.WktPoint;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.ShapeFileReader;

import org.apache.log4j.Logger;

public final class ShapeReaderFactory implements ReaderFactory<ShapeFileReader> {
	private static final Logger log = Logger.getLogger(ShapeReaderFactory.class);
	/**
	 * Volatile because refresh reassigns these fields; refresh and isCacheRequired copy them to
	 * locals before using them.
	 */
	private volatile ConfigFile prjFile;
	private volatile ConfigFile shpFile;
	private final GeoDatum nonPrjGeoDatum;
	/**
	 * Datum parsed from prjFile, kept until refresh reports a change; equals and hashCode leave it
	 * out.
	 */
	private transient GeoDatum geoDatum = null;
	/**
	 * Once set, isCacheRequired answers false without retrying until refresh reports a change.
	 */
	private transient boolean error = false;

	public ShapeReaderFactory(final ConfigFile shpFile, final ConfigFile prjFile, final GeoDatum nonPrjGeoDatum) {
		if (shpFile == null) throw new IllegalArgumentException("shpFile == null");
		this.shpFile = shpFile;
		this.prjFile = prjFile;
		this.nonPrjGeoDatum = nonPrjGeoDatum;
	}

	public ShapeFileReader create() throws Exception {
		return shpFile.createShapeFileReader(getGeoDatum());
	}

	/**
	 * Order of choice: an sll extension gives WGS 1984, then nonPrjGeoDatum, then the cached
	 * datum, and only then the ASCII WKT text of prjFile is read and parsed.
	 */
	private GeoDatum getGeoDatum() throws Exception {
		if ("sll".equalsIgnoreCase(FileUtils.getFileExt(shpFile.getName())))
			return GeoDatum.WGS_1984;

		if (nonPrjGeoDatum != null) return nonPrjGeoDatum;
		if (geoDatum != null) return geoDatum;
		try {
			try(final InputStream inputStream = prjFile.createInputStream()) {
				final String wkt = IOUtils.readText(inputStream, prjFile.getShortUrl(), IOUtils.ASCII_CHARSET);
				final GeoDatum res = WktPoint.getGeoDatum(wkt);
				// Runs before the datum is cached, so a datum that fails here ends in the catch
				// and is not stored.
				res.createEditablePoint();
				return geoDatum = res;
			}
		}
		catch (Exception e) {
			// Any failure while opening, reading or parsing ends here as one Exception whose
			// message names prjFile.
			throw new Exception("Can not parse WKT in projection file\n" + prjFile);
		}
	}

	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final ShapeReaderFactory that = (ShapeReaderFactory)o;

		if (nonPrjGeoDatum != null ? !nonPrjGeoDatum.equals(that.nonPrjGeoDatum) : that.nonPrjGeoDatum != null)
			return false;
		if (prjFile != null ? !prjFile.equals(that.prjFile) : that.prjFile != null) return false;
		if (!shpFile.equals(that.shpFile)) return false;

		return true;
	}

	/**
	 * Shp hash 1, prj null and nonPrj hash 2 give (31*1+0)*31+2 = 963.
	 */
	public int hashCode() {
		int result = shpFile.hashCode();
		result = 31 * result + (prjFile != null ? prjFile.hashCode() : 0);
		result = 31 * result + (nonPrjGeoDatum != null ? nonPrjGeoDatum.hashCode() : 0);
		return result;
	}

	public String toString() {
		return shpFile.toString();
	}

	public boolean refresh(final ConfigFileSelection<MapLayerDescriptor> mapLayerFiles) {

		final ConfigFile shpFile = this.shpFile;
		final ConfigFile prjFile = this.prjFile;

		// getNew returns the same instance when nothing replaced the file, so the identity test
		// below flags only real replacements.
		this.shpFile = getNew(mapLayerFiles, shpFile);
		this.prjFile = getNew(mapLayerFiles, prjFile);

		final boolean changed = this.shpFile != shpFile || this.prjFile != prjFile;
		if (changed) {
			geoDatum = null;
			error = false;
		}
		return changed;
	}

	/**
	 * Null stays null and external files are kept; otherwise the file with the same name in the
	 * selection wins, unless it is absent or equal to the current one.
	 */
	private static ConfigFile getNew(final ConfigFileSelection<MapLayerDescriptor> mapLayerFiles,
		final ConfigFile configFile) {
		if (configFile == null) return null;
		if (configFile.isExternalFile()) return configFile;
		final ConfigFile res = mapLayerFiles.get(configFile.getName());
		if (res == null) return configFile;
		if (res.equals(configFile)) return configFile;
		return res;
	}

	public boolean isCacheRequired() {
		if (error) return false;
		try {
			// a prj file that needs caching decides; otherwise the shape file decides for the resolved geo datum
			final ConfigFile prjFile = this.prjFile;
			if (prjFile != null && prjFile.isCachedRequired()) return true;
			final ConfigFile shpFile = this.shpFile;
			return shpFile != null && shpFile.isCacheShapeFileRequired(getGeoDatum());
		}
		catch (Exception e) {
			// Sets error after logging, so later calls return false at once instead of failing
			// again.
			log.error(e.getMessage(), e);
			error = true;
			return false;
		}
	}

}
