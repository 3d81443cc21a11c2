/*
 * Supplies ShapeFileReader instances for a shape file held as a ConfigFile, and works out the
 * datum each time a reader is made. An .sll file gets WGS_1984; otherwise the given non-prj datum
 * is used, or else the parsed projection file, which is kept until refresh swaps that file.
 * refresh replaces either file with a differing file of the same name from a new config selection,
 * and clears the cached datum and the latched error. isCacheRequired asks the files whether a
 * cache must be built, and turns the first failure into a logged, latched false.
 */
package nl.ixvodex.fews.system.data.config.shapes;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.ReaderFactory;
import nl.ixvodex.fews.system.data.config.region.geodatum.WktGeoToolsGeoDatums;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.ShapeFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ShapeReaderFactory implements ReaderFactory<ShapeFileReader> {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Both references are replaced by refresh while other threads may read them.
	 */
	private volatile ConfigFile shpFile;
	private volatile ConfigFile prjFile;

	/**
	 * When set, it is used instead of the projection file for any shape file that is not .sll.
	 */
	private final @Nullable GeoDatum nonPrjGeoDatum;
	private       @Nullable GeoDatum cachedGeoDatum = null;

	private boolean error = false;

	/**
	 * Computed once from the constructor arguments.
	 */
	private final int hashCode;

	/**
	 * Only shpFile is checked for null. prjFile may be ConfigFile.NONE, which getNew keeps as
	 * NONE.
	 */
	public ShapeReaderFactory(ConfigFile shpFile, ConfigFile prjFile, @Nullable GeoDatum nonPrjGeoDatum) {
		Arguments.require.notNull(shpFile);
		this.shpFile = shpFile;
		this.prjFile = prjFile;
		this.nonPrjGeoDatum = nonPrjGeoDatum;

		this.hashCode = Objects.hash(shpFile, prjFile, nonPrjGeoDatum);
	}

	@Override public ShapeFileReader get() throws IOException { return shpFile.createShapeFileReader(getGeoDatum()); }

	private GeoDatum getGeoDatum() throws IOException {
		if ("sll".equalsIgnoreCase(FileUtils.getFileExt(shpFile.getName())))
			return GeoDatum.WGS_1984;
		if (nonPrjGeoDatum != null)
			return nonPrjGeoDatum;
		if (cachedGeoDatum != null)
			return cachedGeoDatum;
		// The projection file is read as US-ASCII and parsed as WKT. Any failure, including a
		// missing file, becomes an IOException naming the projection file and caches nothing, so
		// the next call tries again.
		try (FastBufferedInputStream inputStream = prjFile.createInputStream()) {
			return cachedGeoDatum = WktGeoToolsGeoDatums.get(
					IOUtils.readText(inputStream, prjFile.getUrl(), StandardCharsets.US_ASCII),
					prjFile.getName());
		} catch (Exception ex) {
			throw new IOException("Can not parse WKT in projection file%n%s".formatted(prjFile));
		}
	}

	@Override public boolean equals(@Nullable Object o) {return o instanceof ShapeReaderFactory && fastEquals((ShapeReaderFactory) o); }

	/**
	 * Checks the datum first, then both files with ConfigFile.fastEquals: the same three values
	 * hashed in the constructor.
	 */
	private boolean fastEquals(@Nullable ShapeReaderFactory that) {
		if (this == that) return true;
		if (that == null) return false;
		if (!Objects.equals(this.nonPrjGeoDatum, that.nonPrjGeoDatum)) return false;
		if (!this.prjFile.fastEquals(that.prjFile)) return false;
		return this.shpFile.fastEquals(that.shpFile);
	}

	@Override public int hashCode() { return hashCode; }

	@Override public String toString() { return shpFile.toString(); }

	@Override public boolean refresh(ConfigFileSelection<Type.MapLayers> configFileSelection) {
		final ConfigFile oldShpFile = this.shpFile;
		final ConfigFile oldPrjFile = this.prjFile;
		this.shpFile = getNew(configFileSelection, oldShpFile);
		this.prjFile = getNew(configFileSelection, oldPrjFile);
		// A replaced projection file invalidates the parsed datum.
		if (this.prjFile != oldPrjFile)
			this.cachedGeoDatum = null;
		// True when either file was replaced by a different instance; a latched error is then cleared.
		final boolean changed = shpFile != oldShpFile || prjFile != oldPrjFile;
		if (changed)
			this.error = false;
		return changed;
	}

	/**
	 * NONE stays NONE, and external files are never looked up. Otherwise, the file of the same
	 * name in the selection replaces the old one only when it is present and not fastEquals to it,
	 * so the identity check in refresh sees only real changes.
	 */
	private static ConfigFile getNew(ConfigFileSelection<Type.MapLayers> configFileSelection, ConfigFile oldFile) {
		if (oldFile.isNone())
			return ConfigFile.NONE;
		if (oldFile.isExternalFile())
			return oldFile;
		@Nullable final ConfigFile newFile = configFileSelection.get(oldFile.getName());
		return newFile == null || newFile.fastEquals(oldFile) ? oldFile : newFile;
	}

	@Override public boolean isCacheRequired() {
		// After the first failure the error is latched, so it is logged once and false is returned
		// until refresh replaces a file.
		if (this.error)
			return false;
		try {
			final ConfigFile prjFile = this.prjFile;
			// By operator precedence this reads as (prj present and prj cache required) or the
			// shape file's own check. The second part, and with it getGeoDatum, runs only when the
			// first part is false.
			return !prjFile.isNone() && prjFile.isCachedRequired() || shpFile.isCacheShapeFileRequired(getGeoDatum());
		} catch (Exception e) {
			log.error(e);
			this.error = true;
			return false;
		}
	}
}
