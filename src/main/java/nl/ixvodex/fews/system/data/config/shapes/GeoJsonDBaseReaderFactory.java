/*
 * Hands out DBase attribute readers for a GeoJSON config file. Each get() builds a new reader from
 * whichever file is current, using the shape type and time zone fixed at construction. refresh()
 * may swap in a changed file of the same name from a new selection. Its result tells the caller
 * whether readers made from then on will differ.
 */
package nl.ixvodex.fews.system.data.config.shapes;

import java.io.IOException;
import java.util.TimeZone;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.ReaderFactory;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.io.DBaseFileReader;

public final class GeoJsonDBaseReaderFactory implements ReaderFactory<DBaseFileReader> {

    private final ShapeType shapeType;
    private final TimeZone timeZone;
    /**
     * Volatile because refresh() replaces it while get() and the other accessors may run on other
     * threads.
     */
    private volatile ConfigFile dbfFile;
    /**
     * Computed once, from the file given to the constructor and the shape type.
     */
    private final int hashCode;

    GeoJsonDBaseReaderFactory(final ConfigFile dbfFile, final ShapeType shapeType, final TimeZone timeZone) {
        this.dbfFile = dbfFile;
        this.shapeType = shapeType;
        this.timeZone = timeZone;
        hashCode =  31 * dbfFile.hashCode() + shapeType.hashCode();
    }

    @Override
    public DBaseFileReader get() throws IOException {
        return dbfFile.createGeoJsonDBaseFileReader(shapeType, timeZone);
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        return o instanceof GeoJsonDBaseReaderFactory && fastEquals((GeoJsonDBaseReaderFactory)o);
    }

    private boolean fastEquals(@Nullable final GeoJsonDBaseReaderFactory that) {
        if(this ==  that) return true;
        if(that == null) return false;
        if(shapeType != that.shapeType) return false;
        return dbfFile.fastEquals(that.dbfFile);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public String toString() {
        return dbfFile.toString();
    }

    @Override
    public boolean refresh(final ConfigFileSelection<Type.MapLayers> files) {
        final ConfigFile oldDbfFile = this.dbfFile;
        this.dbfFile = getNew(files, oldDbfFile);
        // Comparing by identity is enough, because getNew returns the very same old instance
        // whenever nothing should change.
        return this.dbfFile != oldDbfFile;
    }

    /**
     * External files are kept as they are. Otherwise the file is looked up by name, and the old
     * instance is kept when the name is absent or the new file is fastEquals to it.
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
        return dbfFile.isCachedRequired();
    }
}
