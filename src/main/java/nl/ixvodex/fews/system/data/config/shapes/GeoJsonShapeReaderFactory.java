/*
 * Hands out shape readers for a GeoJSON config file with a fixed shape type, building a new reader
 * from the current file on each get(). refresh() replaces the file with a changed one of the same
 * name from a new selection, keeps external files, and reports whether anything changed. Equality
 * uses the shape type and the file's fastEquals, while the hash is fixed at construction.
 */
package nl.ixvodex.fews.system.data.config.shapes;

import java.io.IOException;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.ReaderFactory;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.io.ShapeFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class GeoJsonShapeReaderFactory implements ReaderFactory<ShapeFileReader> {

    private static final Logger log = LogManager.getLogger();

    private final ShapeType shapeType;
    private volatile ConfigFile geoJsonFile;
    /**
     * Set by isCacheRequired after its first failure; nothing in this class clears it.
     */
    private boolean error = false;
    private final int hashCode;

    GeoJsonShapeReaderFactory(final ConfigFile geoJsonFile, final ShapeType shapeType) {
        this.shapeType = shapeType;
        Arguments.require.notNull(geoJsonFile).notNull(shapeType);
        this.geoJsonFile = geoJsonFile;
        hashCode = 31 * geoJsonFile.hashCode() + shapeType.hashCode();
    }

    @Override
    public ShapeFileReader get() throws IOException {
        return geoJsonFile.createGeoJsonShapeReader(shapeType);
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        return o instanceof GeoJsonShapeReaderFactory && fastEquals((GeoJsonShapeReaderFactory)o);
    }

    private boolean fastEquals(@Nullable final GeoJsonShapeReaderFactory that) {
        if(this ==  that) return true;
        if(that == null) return false;
        if(shapeType != that.shapeType) return false;
        return geoJsonFile.fastEquals(that.geoJsonFile);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public String toString() {
        return geoJsonFile.toString();
    }

    @Override
    public boolean refresh(final ConfigFileSelection<Type.MapLayers> files) {
        final ConfigFile oldGeoJsonFile = this.geoJsonFile;
        this.geoJsonFile = getNew(files, oldGeoJsonFile);
        // True only when getNew handed back a different instance, since every unchanged case
        // returns the old one.
        return this.geoJsonFile != oldGeoJsonFile;
    }

    /**
     * The old file is kept when it is external, when no file of that name is in the selection, or
     * when the found file is fastEquals to it.
     */
    private static ConfigFile getNew(final ConfigFileSelection<Type.MapLayers> files, final ConfigFile oldFile) {
        if(oldFile.isExternalFile()) return oldFile;
        final ConfigFile newFile = files.get(oldFile.getName());
        if(newFile == null) return oldFile;
        if(newFile.fastEquals(oldFile)) return oldFile;
        return newFile;
    }

    @Override
    public boolean isCacheRequired() {
        // After one failure the check is skipped and false is returned from then on, so a broken
        // file logs its error once rather than on every call.
        if(error) return false;

        try {
            return geoJsonFile.isCacheGeoJsonFileRequired(shapeType);
        }
        catch(Exception e) {
            // The exception is logged and swallowed, and the method then answers that no cache is
            // needed.
            log.error(e);
            error = true;
        }
        return false;
    }
}
