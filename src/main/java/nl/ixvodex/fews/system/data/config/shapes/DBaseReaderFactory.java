package nl.ixvodex.fews.system.data.config.shapes;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.TimeZone;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.ReaderFactory;
import nl.ixvodex.util.io.DBaseFileReader;

public final class DBaseReaderFactory implements ReaderFactory<DBaseFileReader> {

    /**
     * The field is volatile so a file swapped in by refresh is visible to later get calls on other
     * threads.
     */
    private volatile ConfigFile dbfFile;
    private final Charset charset;
    private final TimeZone timeZone;
    private final int hashCode;

    public DBaseReaderFactory(final ConfigFile dbfFile, final Charset charset, final TimeZone timeZone) {
        this.dbfFile = dbfFile;
        this.charset = charset;
        this.timeZone = timeZone;
        // The hash is fixed when the object is built, from the first file and the charset. The
        // time zone is left out, just as in equals.
        this.hashCode = 31 * dbfFile.hashCode() + charset.hashCode();
    }

    @Override
    public DBaseFileReader get() throws IOException {
        return dbfFile.createDBaseFileReader(charset, timeZone);
    }

    /**
     * This class is intended to instantiate different objects only once during execution.
     * It does not implement the complexity necessary to assure that that {@link #hashCode()} and {@link #equals} are always in the same state.
     * It also does not check the timezone.
     */
    @Override
    public boolean equals(final @Nullable Object o) {
        return o instanceof DBaseReaderFactory && fastEquals((DBaseReaderFactory) o);
    }

    private boolean fastEquals(final @Nullable DBaseReaderFactory o) {
        if (this == o) return true;
        if (o == null) return false;
        // The charset is compared before the file, because the file comparison goes through
        // fastEquals of the ConfigFile.
        if (!charset.equals(o.charset)) return false;
        return dbfFile.fastEquals(o.dbfFile);
    }

    /**
     * This class is intended to instantiate different objects only once during execution.
     * It does not implement the complexity necessary to assure that that {@link #hashCode()} and {@link #equals} are always in the same state.
     * It does not take the timezone into account.
     */
    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public String toString() {
        return dbfFile.toString();
    }

    @Override
    public boolean refresh(final ConfigFileSelection<Type.MapLayers> selection) {
        // Returns true only when a different ConfigFile object was put in place.
        final ConfigFile old = dbfFile;
        dbfFile = getNew(selection, old);
        return dbfFile != old;
    }

    private static ConfigFile getNew(final ConfigFileSelection<Type.MapLayers> selection, final ConfigFile cf) {
        // External files are never replaced. A name missing from the selection, or a fastEquals
        // match, keeps the old instance, so refresh then returns false.
        if (cf.isExternalFile()) return cf;
        final ConfigFile newCf = selection.get(cf.getName());
        if (newCf == null) return cf;
        if (newCf.fastEquals(cf)) return cf;
        return newCf;
    }

    @Override
    public boolean isCacheRequired() {
        return dbfFile.isCachedRequired();
    }
}
