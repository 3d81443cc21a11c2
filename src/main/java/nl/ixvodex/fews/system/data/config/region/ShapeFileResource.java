/*
 * Loads the single tile of a shape file together with the selected text and number columns from a
 * dBase file, and keeps the last result in attributedShapes. Two flags drive reloading.
 * shapesDirty starts true and forces the geometry to be read again. attributesDirty is raised by a
 * new wanted attribute name, a new dBase factory or markAttributesDirty. load rereads geometry
 * only when it is dirty and otherwise reuses the loaded shapes. When reading fails, load restores
 * the flags so the next call retries. Loads are serialized by loadLock, while other threads may
 * add names and config files to the synchronized sets at any time. The tile index must be 0.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.libx.openmap.AttributedShapes;
import nl.ixvodex.libx.openmap.AttributedShapesResource;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.ShapeFileReader;
import nl.ixvodex.util.io.ShapeFileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ShapeFileResource implements AttributedShapesResource {
    private static final Logger log = LogManager.getLogger();

    private final ReaderFactory<ShapeFileReader> shapeReaderFactory;
    /**
     * Volatile because setDbaseReaderFactory may replace it while a load runs. When it is null, no
     * attributes are read and the attribute maps stay empty.
     */
    private volatile @Nullable ReaderFactory<DBaseFileReader> dbaseReaderFactory;
    private final Set<String> wantedTextAttributeNames = Collections.synchronizedSet(new HashSet<>());
    private final Set<String> wantedNumberAttributeNames = Collections.synchronizedSet(new HashSet<>());
    private final Set<ConfigFile> configFiles = Collections.synchronizedSet(new HashSet<>());
    /**
     * Filled by getShapeType or by a load that reads the geometry. Either one fills it from the
     * shape reader.
     */
    private volatile @Nullable ShapeType shapeType = null;
    private volatile @Nullable AttributedShapes attributedShapes = null;
    /**
     * Starts true so the first load reads the geometry. attributesDirty starts false because no
     * attribute is wanted yet.
     */
    private final AtomicBoolean shapesDirty = new AtomicBoolean(true);
    private final AtomicBoolean attributesDirty = new AtomicBoolean(false);
    private final AutoLock loadLock = new AutoLock("shapeFile");

    public ShapeFileResource(final ReaderFactory<ShapeFileReader> shapeReaderFactory, final ReaderFactory<DBaseFileReader> dbaseReaderFactory) {
        Arguments.require.notNull(shapeReaderFactory);
        this.shapeReaderFactory = shapeReaderFactory;
        this.dbaseReaderFactory = dbaseReaderFactory;
    }

    /**
     * A null argument is ignored, so this method can never clear a factory once one is set. The
     * attributes are marked dirty only when at least one column is wanted.
     */
    public void setDbaseReaderFactory(final @Nullable ReaderFactory<DBaseFileReader> dbaseReaderFactory) {
        if (ObjectUtils.equals(this.dbaseReaderFactory, dbaseReaderFactory))
            return;
        if (dbaseReaderFactory == null)
            return;
        this.dbaseReaderFactory = dbaseReaderFactory;
        if (!wantedNumberAttributeNames.isEmpty() || !wantedTextAttributeNames.isEmpty())
            attributesDirty.set(true);
    }

    public ShapeType getShapeType() throws Exception {
        // Fails on the event dispatch thread, since a cache miss opens the shape file.
        ExceptionUtils.illegalStateWhen(ThreadUtils.isEventDispatchThread());
        ShapeType result = shapeType;
        if (result != null)
            return result;
        // On a miss the type is taken from a reader that is closed right after. Callers that race
        // may each read it; they all store the same kind of result.
        try (final ShapeFileReader reader = shapeReaderFactory.get()) {
            result = reader.getType().getShapeType();
        }
        this.shapeType = result;
        return result;
    }

    public void addWantedTextAttribute(final String textAttributeName) {
        Arguments.require.notNull(textAttributeName);
        // Set.add returns false for a name already wanted, so adding it again does not force a
        // reload.
        if (!wantedTextAttributeNames.add(textAttributeName))
            return;
        attributesDirty.set(true);
    }

    public void addWantedNumberAttribute(final String numberAttributeName) {
        Arguments.require.notNull(numberAttributeName);
        if (!wantedNumberAttributeNames.add(numberAttributeName))
            return;
        attributesDirty.set(true);
    }

    public void addConfigFile(final ConfigFile shapeFileConfigFile) {
        configFiles.add(shapeFileConfigFile);
    }

    /**
     * The whole file is one tile, so all three tile counts are 1.
     */
    public int getTileCount() {
        return 1;
    }

    public int getCachedTileCount() {
        return 1;
    }

    public int getMaxTileCount() {
        return 1;
    }

    /**
     * The bounds are passed on to isLoadRequired, which ignores them, and skipPoints only matters
     * when the geometry has to be read.
     */
    public AttributedShapes load(final int tileIndex, final double cachedMinX, final double cachedMinY, final double cachedMaxX, final double cachedMaxY, final boolean skipPoints) throws Exception {
        Arguments.require.equals(0, tileIndex);
        try (final AutoLock lock = loadLock.lock()) {
            if (!isLoadRequired(tileIndex, cachedMinX, cachedMinY, cachedMaxX, cachedMaxY))
                return attributedShapes;
            // Both flags are cleared before any reading. A markShapeDirty or markAttributesDirty
            // from another thread during the read sets them again, so the next load picks that
            // change up.
            final boolean attributesWereDirty = attributesDirty.getAndSet(false);
            final GeoMultiPoints shapes;
            final boolean shapesWereDirty = shapesDirty.getAndSet(false);
            if (shapesWereDirty) {
                try (final ShapeFileReader reader = shapeReaderFactory.get()) {
                    shapeType = reader.getType().getShapeType();
                    // Point files are skipped when asked. Both flags are raised again so a later
                    // call without skipPoints still reads everything, and this call returns null.
                    if (skipPoints && (shapeType == ShapeType.POINT)) {
                        shapesDirty.set(true);
                        attributesDirty.set(true);
                        return null;
                    }
                    shapes = reader.readAll();
                } catch (IOException e) {
                    shapesDirty.set(true);
                    if (attributesWereDirty)
                        attributesDirty.set(true);
                    if (attributedShapes == null)
                        throw e;
                    log.error(e);
                    return attributedShapes;
                }
            } else {
                // Reached only when geometry is clean, which needs an earlier successful load.
                assert attributedShapes != null;
                shapes = attributedShapes.getShapes();
            }
            // TreeMap keeps the attribute columns sorted by name.
            Map<String, String[]> textAttributes = new TreeMap<>();
            Map<String, double[]> numberAttributes = new TreeMap<>();
            // Attributes are reread on every load that gets this far, even when only the geometry
            // was dirty, and are sized by shapes.size() so they line up with the shapes.
            if (dbaseReaderFactory != null && !(wantedTextAttributeNames.isEmpty() && wantedNumberAttributeNames.isEmpty())) {
                try (final DBaseFileReader reader = dbaseReaderFactory.get()) {
                    ShapeFileUtils.readAttributes(wantedTextAttributeNames, wantedNumberAttributeNames, reader, shapes.size(), textAttributes, numberAttributes, configFiles);
                } catch (Exception e) {
                    if (shapesWereDirty)
                        shapesDirty.set(true);
                    if (attributesWereDirty)
                        attributesDirty.set(true);
                    throw e;
                }
            }
            // Stores and returns the new result, stamped with the current time in milliseconds.
            return attributedShapes = new AttributedShapes(shapeType, shapes, textAttributes, numberAttributes, System.currentTimeMillis());
        }
    }

    /**
     * load of AttributedShapesResource: points are not skipped.
     */
    public AttributedShapes load(final int tileIndex, final double minX, final double maxX, final double minY, final double maxY) throws Exception {
        // This overload takes its bounds as minX, maxX, minY, maxY and passes them in the order
        // minX, minY, maxX, maxY. For example (0, 10, 5, 20) arrives as minX 0, minY 5, maxX 10,
        // maxY 20.
        return load(tileIndex, minX, minY, maxX, maxY, false);
    }

    public void updateCache(final int tileIndex, final double cachedMinX, final double cachedMinY, final double cachedMaxX, final double cachedMaxY) throws Exception {
        // When a factory reports isCacheRequired, a reader is obtained and closed straight away.
        // The dBase factory is only touched when some attribute column is wanted.
        if (shapeReaderFactory.isCacheRequired()) {
            final ShapeFileReader shapeFileReader = shapeReaderFactory.get();
            if (shapeFileReader != null)
                shapeFileReader.close();
        }
        if (dbaseReaderFactory == null || wantedTextAttributeNames.isEmpty() && wantedNumberAttributeNames.isEmpty())
            ;
        else if (dbaseReaderFactory.isCacheRequired()) {
            final DBaseFileReader dbaseFileReader = dbaseReaderFactory.get();
            if (dbaseFileReader != null)
                dbaseFileReader.close();
        }
    }

    /**
     * Ignores the bounds and answers from the two dirty flags alone.
     */
    public boolean isLoadRequired(final int tileIndex, final double cachedMinX, final double cachedMinY, final double cachedMaxX, final double cachedMaxY) {
        Arguments.require.equals(0, tileIndex);
        return attributesDirty.get() || shapesDirty.get();
    }

    /**
     * Uses the same conditions as updateCache, so it is true exactly when updateCache would open a
     * reader.
     */
    public boolean isUpdateCacheRequired(final int tileIndex, final double cachedMinX, final double cachedMinY, final double cachedMaxX, final double cachedMaxY) {
        if (shapeReaderFactory.isCacheRequired()) return true;
        if (dbaseReaderFactory == null) return false;
        if (wantedTextAttributeNames.isEmpty() && wantedNumberAttributeNames.isEmpty()) return false;
        return dbaseReaderFactory.isCacheRequired();
    }

    public @Nullable AttributedShapes getLoadedShapes(final int tileIndex, final double cachedMinX, final double cachedMinY, final double cachedMaxX, final double cachedMaxY) {
        Arguments.require.equals(0, tileIndex);
        return attributedShapes;
    }

    public void clearErrors() {
    }

    /**
     * Counts only the last loaded result. It returns 0 before the first successful load or when
     * this object was already counted.
     */
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;
        final AttributedShapes s = attributedShapes;
        if (s == null)
            return 0;
        return s.getMemorySize();
    }

    public Supplier<ShapeFileReader, IOException> getShapeReaderFactory() {
        return shapeReaderFactory;
    }

    public @Nullable Supplier<DBaseFileReader, IOException> getDbaseReaderFactory() {
        return dbaseReaderFactory;
    }

    /**
     * Makes the next load reread the geometry, and with it any wanted attributes.
     */
    public void markShapeDirty() {
        shapesDirty.set(true);
    }

    public void markAttributesDirty() {
        attributesDirty.set(true);
    }

    public String toString() {
        return shapeReaderFactory.toString();
    }
}
