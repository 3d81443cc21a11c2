/*
 * Paints map tiles from an HTTP tile server into an OpenMap view, keeping decoded tiles in
 * per-zoom-level memory caches and, when a cache directory is set, as files on disk.
 * projectionChanged records the view corners, zoom level and scale, and bumps projectionVersion.
 * paint draws whatever is cached and raises loadRequired. load then reads tile files or queues
 * TileHttpGet requests on a DownloadQueue shared per base URL. The callback checks each request
 * before it runs and stores the decoded result afterwards. A cache entry is one of three sentinel
 * objects, a BufferedImage, a compressed byte[] for transparent layers, or a Box carrying a
 * timestamp when tiles expire. init, directly or through the constructor, must run before anything
 * loads, and dispose stops the callback from storing results.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Proj;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.DataFormatException;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import nl.ixvodex.libx.http.HttpUtils;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.ImageCache;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UserAndPasswordProvider;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.log4j.Logger;
import org.jdesktop.swingx.graphics.GraphicsUtilities;
import org.jdesktop.swingx.mapviewer.GeoPosition;
import org.jdesktop.swingx.mapviewer.TileFactoryInfo;
import org.jdesktop.swingx.mapviewer.util.GeoUtil;

public class TileServerLayer extends Layer implements LayerPainter, StaticLayer, Cloneable, LegendLayer, Selectable, LoadableLayer, CachedLayer, ZoomLayer, OptionalToolTips, BackgroundToolTips, TemporaryImageConsumer, Disposable
{
	private static final Logger log = Logger.getLogger(TileServerLayer.class);
	/**
	 * The download and invalid icons reuse the default image but are separate instances, because
	 * icon state is tested by reference throughout.
	 */
	private static final ImageIcon DEFAULT_ICON = (ImageIcon) IconUtils.getIcon(LayerPanel.class, "icons", "bitmap_layer.gif");
	private static final ImageIcon ICON_DOWNLOAD_IN_PROGRESS = new BufferedImageIcon(DEFAULT_ICON.getImage(), "download");
	private static final ImageIcon INVALID_ICON = new BufferedImageIcon(DEFAULT_ICON.getImage(), "invalid");
	/**
	 * Sentinels are compared by identity, never by value, and are always cached with a memory size
	 * of 0.
	 */
	private static final Object DOWNLOAD_IN_PROGRESS = new Object();
	private static final Object OUTSIDE_EXTENT = new Object();
	private static final Object INVALID_TILE = new Object();
	/**
	 * The per-thread scratch image is overwritten by the next use on the same thread, so each
	 * caller draws or compresses it before returning.
	 */
	private static final ThreadLocal<BufferedImage> TRANSPARENT_BUFFERED_IMAGE_THREAD_LOCAL = new ThreadLocal<>();
	private static final ThreadLocal<ImageCompressor> TRANSPARENT_IMAGE_COMPRESSOR_THREAD_LOCAL = ThreadLocal.withInitial(ImageCompressor::new);

	public static final Clasz<TileServerLayer> clasz = Clasz.get(TileServerLayer[]::new);
	/**
	 * Long.MAX_VALUE disables expiry: tiles are stored unboxed and a cache file of any age is
	 * accepted.
	 */
	private long tileExpiryTimeSpanMillis = Long.MAX_VALUE;
	/**
	 * The request type selects the handler; any request that is not a TileHttpGet is treated as an
	 * IconHttpGet.
	 */
	private final DownloadQueue.Callback downloadCallback = new DownloadQueue.Callback()
	{
		public boolean beforeDownloadStarted(HttpUriRequest request)
		{
			return request instanceof TileHttpGet ? beforeDownloadTile((TileHttpGet)request) : beforeDownloadIcon((IconHttpGet)request);
		}

		public void afterDownloadFinished(HttpUriRequest request, HttpResponse response, byte[] bytes)
		{
			// After dispose, downloaded results are dropped so the caches released by dispose are
			// not filled again.
			if (disposed)
				return;

			if (request instanceof TileHttpGet)
				afterDownloadTile((TileHttpGet)request, response, bytes);
			else
				afterDownloadIcon((IconHttpGet)request, response, bytes);
		}
	};
	/**
	 * Registered with DownloadQueue under baseUrl; it is null before init and after clear, and
	 * several methods treat null as "not initialised".
	 */
	private Queue<HttpUriRequest> downloadQueue = null;
	private int serverConnectionCount = 8;
	private File cacheDir = null;
	private TileFactoryInfo tileFactoryInfo = null;
	private String baseUrl = null;
	private boolean transparent = false;
	private String prefix = null;
	private Properties properties = null;
	protected Proj projection = null;
	private GeoPosition upperLeft = null;
	private GeoPosition lowerRight = null;
	/**
	 * Stays -1 until init or projectionChanged computes it; clear resets it to 0.
	 */
	private int zoomLevel = -1;
	private LayerGroup group = null;
	/**
	 * Width of the whole world in screen pixels at the current Mercator scale. It is NaN until a
	 * Mercator projection arrives, which makes every comparison with it false.
	 */
	private double mercatorPlanetPixelCircumferencePixels = Double.NaN;
	/**
	 * Volatile because the download callback sets it as well as paint and load.
	 */
	private volatile boolean loadRequired = false;
	private volatile long lastLoadTime = DateUtils.YEAR2000;
	private final Caches caches = new Caches();
	/**
	 * Indexed directly by zoom level; slots below the minimum zoom level stay null.
	 */
	private Cache<Long, Object>[] cache = null;
	/**
	 * load takes a snapshot and compares it after each step, so work for a view that has since
	 * changed is abandoned.
	 */
	private final AtomicInteger projectionVersion = new AtomicInteger(0);
	private long lastTooltipExceptionTime = Long.MIN_VALUE;
	private OMRect extent = null;
	private OMRect detailedAreaExtent = null;
	private double minScale = Double.NEGATIVE_INFINITY;
	private double maxScale = Double.POSITIVE_INFINITY;
	/**
	 * Inverse of the projection scale, compared against minScale and maxScale. It stays NaN until
	 * the first projection arrives, so isVisibleScale is false until then.
	 */
	private double scale = Double.NaN;
	private ImageCache temporaryImage = null;
	private Icon icon = DEFAULT_ICON;
	private volatile boolean disposed = false;
	private boolean animationRunning = false;
	private ImageIcon legend = null;

	public TileServerLayer()
	{
	}

	public TileServerLayer(TileFactoryInfo tileFactoryInfo, String baseUrl, boolean transparent, File cacheDir, int serverConnectionCount) throws IOException
	{
		init(tileFactoryInfo, baseUrl, transparent, cacheDir, serverConnectionCount);
	}

	/**
	 * A layer counts as static only when its tiles are backed by a disk cache.
	 */
	@Override
	public boolean isStatic()
	{
		return cacheDir != null;
	}

	private boolean hasLegend()
	{
		return icon != DEFAULT_ICON && icon != INVALID_ICON;
	}

	/**
	 * Rejects the request when the layer was reinitialised with another TileFactoryInfo, when the
	 * zoom is out of range, or when the tile is no longer marked as requested (clearDownloadQueue
	 * removes that mark). With a disk cache, an unexpired file skips the download. The memory
	 * entry is then dropped and loadRequired is set, so the next load reads the file. Example:
	 * expiry 60000 ms and a file written 30000 ms ago gives timestamp + 60000 >= now, so nothing
	 * is fetched.
	 */
	private boolean beforeDownloadTile(TileHttpGet request)
	{
		TileFactoryInfo tileFactoryInfo = this.tileFactoryInfo;
		if (tileFactoryInfo == null)
			return false;

		if (!TileHttpGet.getTileFactoryInfo(request).equals(tileFactoryInfo))
			return false;

		int zoomLevel = TileHttpGet.getZoomLevel(request);
		if (zoomLevel < tileFactoryInfo.getMinimumZoomLevel())
			return false;

		if (zoomLevel > tileFactoryInfo.getMaximumZoomLevel())
			return false;

		Cache<Long, Object> cache = this.cache[TileHttpGet.getZoomLevel(request)];
		assert cache != null;
		if (!isDownloadRequested(cache, TileHttpGet.getTileIndex(request)))
			return false;

		if (cacheDir == null)
			return true;

		File cacheFile = TileUtils.getCacheFile(cacheDir, tileFactoryInfo, TileHttpGet.getZoomLevel(request), TileHttpGet.getTileIndex(request));
		// lastModified returns 0 for a missing file, which the next test treats as "no usable
		// file".
		long timestamp = cacheFile.lastModified();
		if (timestamp != 0L && (tileExpiryTimeSpanMillis == Long.MAX_VALUE || timestamp + tileExpiryTimeSpanMillis >= System.currentTimeMillis()))
		{
			cache.remove(TileHttpGet.getTileIndex(request));
			loadRequired = true;
			return false;
		}

		return true;
	}

	/**
	 * A request is still wanted only for the plain placeholder or for a Box flagged by
	 * scheduleDownloadTile. Cached images and the other sentinels mean nothing is pending.
	 */
	private static boolean isDownloadRequested(Cache<Long, Object> cache, long tileIndex)
	{
		Object object = cache.get(tileIndex);
		if (object == DOWNLOAD_IN_PROGRESS)
			return true;

		if (!(object instanceof Box))
			return false;

		return Box.isDownloadRequested((Box)object);
	}

	/**
	 * The icon is fetched only while the download marker is set. If both icon files already exist,
	 * the icon goes back to DEFAULT_ICON, so getIcon reads them from disk instead.
	 */
	private boolean beforeDownloadIcon(IconHttpGet request)
	{
		if (!IconHttpGet.getTileFactoryInfo(request).equals(tileFactoryInfo))
			return false;

		if (icon != ICON_DOWNLOAD_IN_PROGRESS)
			return false;

		if (cacheDir == null)
			return true;

		if (!new File(cacheDir, "icon").exists())
			return true;

		if (!new File(cacheDir, "legend").exists())
			return true;

		icon = DEFAULT_ICON;

		return false;
	}

	/**
	 * An existing queue and its caches are released first. validateCacheDir runs before any field
	 * is assigned, so an IOException leaves the configuration fields unchanged.
	 */
	public void init(TileFactoryInfo tileFactoryInfo, String baseUrl, boolean transparent, File cacheDir, int serverConnectionCount) throws IOException
	{
		if (downloadQueue != null)
			clear();

		validateCacheDir(baseUrl, cacheDir);

		this.tileFactoryInfo = tileFactoryInfo;
		this.baseUrl = baseUrl;
		this.cacheDir = cacheDir;
		this.transparent = transparent;
		cache = createCache(tileFactoryInfo);
		this.serverConnectionCount = serverConnectionCount;
		downloadQueue = DownloadQueue.addQueue(baseUrl, downloadCallback, serverConnectionCount);
		// The zoom level is recomputed only when a projection has already been seen; otherwise the
		// next projectionChanged sets it.
		if (projection != null)
			zoomLevel = getZoomLevel(projection.getScale());
		loadRequired = true;

		// Without a disk cache, paint never raises loadRequired while an animation runs. The
		// visible tiles are therefore queued here directly.
		if (cacheDir == null && animationRunning && projection != null)
			for (long tileIndex : getVisibleTiles(zoomLevel))
				scheduleDownloadTile(zoomLevel, tileIndex);
	}

	/**
	 * At least 100 MiB must be free. The "url" file ties the directory to one server, compared
	 * case-insensitively, and is written on first use.
	 */
	private static void validateCacheDir(String baseUrl, File cacheDir) throws IOException
	{
		if (cacheDir == null)
			return;

		FileUtils.ensureDirExists(cacheDir);

		if (cacheDir.getFreeSpace() < 100L * 1024L * 1024L)
			throw new IOException("Disk full " + cacheDir);

		// Make sure that the cacheDir is unique to its tile server
		File urlFile = new File(cacheDir, "url");
		if (urlFile.exists())
		{
			String url = FileUtils.readText(urlFile);
			if (!url.equalsIgnoreCase(baseUrl))
				throw new IOException("Cache dir " + cacheDir + " is linked to tile server " + url + " instead of " + baseUrl);
		}
		else
			FileUtils.writeText(urlFile, baseUrl);
	}

	/**
	 * The array has maximum + 1 slots so a zoom level indexes it directly. Each level from minimum
	 * to maximum gets a cache registered in caches, so dispose releases all of them together.
	 */
	private Cache[] createCache(TileFactoryInfo tileFactoryInfo)
	{
		if (tileFactoryInfo == null)
			return null;

		//noinspection unchecked
		Cache[] cache = new Cache[tileFactoryInfo.getMaximumZoomLevel() + 1];
		for (int i = tileFactoryInfo.getMinimumZoomLevel(), max = tileFactoryInfo.getMaximumZoomLevel(); i <= max; i++)
			cache[i] = caches.add();
		return cache;
	}

	/**
	 * With labelRequired false nothing is drawn; the call only raises loadRequired, and with
	 * loadingOnly it does nothing at all. Otherwise the current level is drawn. Levels above it
	 * are drawn first, from the highest down, as a fallback under the current tiles.
	 */
	public void paint(Graphics2D g, boolean labelRequired, boolean loadingOnly)
	{
		if (!labelRequired)
		{
			if (!loadingOnly)
				determineIfLoadRequired(zoomLevel);
			return;
		}

		TileFactoryInfo tileFactoryInfo = this.tileFactoryInfo;
		if (tileFactoryInfo == null)
			return;

		if (projection == null)
			return;

		if (cache == null)
			return;

		if (!isVisibleScale())
			return;

		final int zoomLevel = this.zoomLevel;

		long[] tiles = getVisibleTiles(zoomLevel);
		// When the current level is fully loaded, or an animation runs, only that level is painted
		// and no fallback levels are drawn.
		if (isLoaded(tiles, zoomLevel) || animationRunning)
			paintTiles(g, tiles, zoomLevel, false);
		else if (temporaryImage == null)
		{
			// Level i is painted only when level i - 1 still lacks tiles, so a complete lower
			// level hides the levels above it and they are not drawn.
			for (int i = tileFactoryInfo.getMaximumZoomLevel(); i > zoomLevel; i--)
				if (!isLoaded(getVisibleTiles(i - 1), i - 1))
					paintTiles(g, getVisibleTiles(i), i, false);
			paintTiles(g, tiles, zoomLevel, false);
		}
		else
		{
			// Transparent layers compose into the cleared off-screen image. transparenceCheck
			// clears each tile's rectangle first, so a translucent tile replaces the fallback
			// under it instead of blending with it. The composed image is then drawn once.
			Graphics2D g2 = temporaryImage.createGraphics();
			try
			{
				g2.setBackground(ColorUtils.TRANSPARENT_COLOR);
				g2.clearRect(0, 0, getWidth(), getHeight());
				for (int i = tileFactoryInfo.getMaximumZoomLevel(); i > zoomLevel; i--)
					if (!isLoaded(getVisibleTiles(i - 1), i - 1))
						paintTiles(g2, getVisibleTiles(i), i, true);
				paintTiles(g2, tiles, zoomLevel, true);
			}
			finally
			{
				g2.dispose();
			}
			g.drawImage(temporaryImage.getImage(), 0, 0, this);
		}

		if (animationRunning)
			return;

		// Only disk-cached layers re-check missing tiles after painting; in-memory layers get
		// their load requests from unwrapImageObject.
		if (cacheDir == null)
			return;

		determineIfLoadRequired(zoomLevel);
	}

	/**
	 * Looks for tiles with no cache entry at the current level including its margin, at the top
	 * level, and at the next two levels up. Example: maximum 17 and current 15 checks 15, 17 and
	 * 16. The level+2 test (15 < 15) fails, but level 17 is already covered by the top-level
	 * check.
	 */
	private void determineIfLoadRequired(int zoomLevel)
	{
		if (isLoadRequestRequired(getVisibleTilesWithMargin(zoomLevel), zoomLevel))
			loadRequired = true;
		if (isLoadRequestRequired(getVisibleTiles(tileFactoryInfo.getMaximumZoomLevel()), tileFactoryInfo.getMaximumZoomLevel()))
			loadRequired = true;
		if (zoomLevel < tileFactoryInfo.getMaximumZoomLevel() - 1 && isLoadRequestRequired(getVisibleTiles(zoomLevel + 1), zoomLevel + 1))
			loadRequired = true;
		if (zoomLevel < tileFactoryInfo.getMaximumZoomLevel() - 2 && isLoadRequestRequired(getVisibleTiles(zoomLevel + 2), zoomLevel + 2))
			loadRequired = true;
	}

	/**
	 * Views needing more than 500 tiles at one level are skipped rather than drawn.
	 */
	private void paintTiles(Graphics2D g, long[] tiles, int zoomLevel, boolean transparenceCheck)
	{
		if (tiles.length > 500)
			return;

		for (long tileIndex : tiles)
			paintTile(g, tileIndex, zoomLevel, transparenceCheck);
	}

	/**
	 * With expiry, a reload is forced once half the span has passed since the last complete load.
	 * Example: a 600000 ms span reloads after 300000 ms.
	 */
	@Override
	public boolean isLoadRequired()
	{
		if (tileExpiryTimeSpanMillis != Long.MAX_VALUE && System.currentTimeMillis() - lastLoadTime >= tileExpiryTimeSpanMillis / 2)
			loadRequired = true;

		return loadRequired;
	}

	/**
	 * An in-memory layer loads only the current level. A disk-cached layer loads every level from
	 * the top down to the current one, then the current one again with its margin. A projection
	 * change at any check returns early and leaves loadRequired set, so the next call starts over
	 * for the new view.
	 */
	public void load() throws Exception
	{
		if (!loadRequired)
			return;

		// Keep references as they may change while loading
		int projectionVersion = this.projectionVersion.get();
		TileFactoryInfo tileFactoryInfo = this.tileFactoryInfo;
		if (tileFactoryInfo == null)
			return;

		if (cacheDir == null)
		{
			load(zoomLevel, false);
		}
		else
		{
			for (int i = tileFactoryInfo.getMaximumZoomLevel(); i >= zoomLevel; i--)
			{
				load(i, false);
				if (projectionVersion != this.projectionVersion.get())
					return;
			}
			if (projectionVersion != this.projectionVersion.get())
				return;
			load(zoomLevel, true);
		}
		if (projectionVersion != this.projectionVersion.get())
			return;

		lastLoadTime = System.currentTimeMillis();
		loadRequired = false;
	}

	/**
	 * For each visible tile needing data, a tile outside the extent is marked OUTSIDE_EXTENT so it
	 * is not revisited. At the minimum zoom level, a tile outside the detailed extent is marked
	 * the same way. An in-memory layer queues a download for the rest. A disk-cached layer reads
	 * an existing file for an empty entry, and queues a download otherwise. Returns whether any
	 * tile needed work.
	 */
	private boolean load(int zoomLevel, boolean marginRequired)
	{
		int projectionVersion = this.projectionVersion.get();
		long[] tiles = getVisibleTiles(zoomLevel, marginRequired);
		boolean loading = false;

		Cache<Long, Object> cache = this.cache[zoomLevel];

		for (long tileIndex : tiles)
		{
			Object object = cache.get(tileIndex);
			if (!isDownloadRequired(object))
				continue;

			if (!isTileInsideExtent(extent, tileIndex, zoomLevel) || zoomLevel == tileFactoryInfo.getMinimumZoomLevel() && !isTileInsideExtent(detailedAreaExtent, tileIndex, zoomLevel))
			{
				cache.cache(tileIndex, OUTSIDE_EXTENT, 0L);
				continue;
			}

			loading = true;
			if (cacheDir == null)
			{
				scheduleDownloadTile(zoomLevel, tileIndex);
			}
			else
			{
				File file = TileUtils.getCacheFile(cacheDir, tileFactoryInfo, zoomLevel, tileIndex);
				// Only an empty entry rereads the file; an expired Box goes straight to download,
				// since the file holds the same old data.
				if (object == null && file.exists())
				{
					// Load tile from local cache
					try (InputStream stream = FileUtils.newBufferedInputStream(file))
					{
						// With expiry, the file's modification time becomes the Box timestamp. An
						// old file is therefore already expired and is queued for download just
						// below.
						object = getImageObject(stream, tileExpiryTimeSpanMillis == Long.MAX_VALUE ? 0L : file.lastModified());
					}
					catch (IOException e)
					{
						object = INVALID_TILE;
					}
					cache.cache(tileIndex, object, getImageObjectMemorySize(object));
					if (isDownloadRequired(object))
						scheduleDownloadTile(zoomLevel, tileIndex);
					// The version is re-checked after each disk read because reads are slow and
					// the view may have moved.
					if (projectionVersion != this.projectionVersion.get())
						return true;
				}
				else
					scheduleDownloadTile(zoomLevel, tileIndex);
			}
		}

		return loading;
	}

	/**
	 * An empty slot gets the placeholder. An existing Box is only flagged, so its stale image
	 * keeps painting until the new one arrives. The index is decoded as y * width + x: with 4
	 * tiles across, index 9 gives x 1, y 2.
	 */
	private void scheduleDownloadTile(int zoomLevel, long tileIndex)
	{
		TileFactoryInfo tileFactoryInfo = this.tileFactoryInfo;
		if (tileFactoryInfo == null)
			return;

		if (zoomLevel < tileFactoryInfo.getMinimumZoomLevel())
			return;

		if (zoomLevel > tileFactoryInfo.getMaximumZoomLevel())
			return;

		Cache<Long, Object>[] cache = this.cache;
		if (cache == null)
			return;

		assert zoomLevel < cache.length;
		if (zoomLevel >= cache.length)
			return;

		Cache<Long, Object> zoomCache = cache[zoomLevel];
		assert zoomCache != null;

		Object object = zoomCache.get(tileIndex);
		if (!isDownloadRequired(object))
			return;

		if (object == null)
			zoomCache.cache(tileIndex, DOWNLOAD_IN_PROGRESS, 0L);
		else
			Box.setDownloadRequested((Box)object, true);

		int mapWidthInTiles = tileFactoryInfo.getMapWidthInTilesAtZoom(zoomLevel);
		int x = (int)(tileIndex % mapWidthInTiles);
		int y = (int)(tileIndex / mapWidthInTiles);

		String url = tileFactoryInfo.getTileUrl(x, y, zoomLevel);
		TileHttpGet request = new TileHttpGet(url, tileFactoryInfo, zoomLevel, tileIndex);
		if (tileFactoryInfo instanceof UserAndPasswordProvider)
			HttpUtils.setUserAndPassword(null, request, (UserAndPasswordProvider)tileFactoryInfo);
		Queue<HttpUriRequest> downloadQueue = this.downloadQueue;
		if (downloadQueue != null)
			downloadQueue.add(request);
	}

	/**
	 * Empty entries always need data. With expiry, a Box older than the span needs it too. The
	 * sentinels and plain images never do, so a queued tile is not queued twice.
	 */
	private boolean isDownloadRequired(Object object)
	{
		if (object == null)
			return true;

		if (tileExpiryTimeSpanMillis == Long.MAX_VALUE)
			return false;

		return object instanceof Box && Box.getTimestamp((Box)object) + tileExpiryTimeSpanMillis <= System.currentTimeMillis();
	}

	/**
	 * A null response means the download failed. The placeholder is removed so the tile can be
	 * requested again, while a flagged Box keeps its old image. An empty body is replaced by a
	 * transparent tile.
	 */
	private void afterDownloadTile(TileHttpGet request, HttpResponse response, byte[] bytes)
	{
		TileFactoryInfo tileFactoryInfo = this.tileFactoryInfo;
		if (tileFactoryInfo == null)
			return;

		if (!TileHttpGet.getTileFactoryInfo(request).equals(tileFactoryInfo))
			return;

		int zoomLevel = TileHttpGet.getZoomLevel(request);
		if (zoomLevel < tileFactoryInfo.getMinimumZoomLevel())
			return;

		if (zoomLevel > tileFactoryInfo.getMaximumZoomLevel())
			return;

		Cache<Long, Object> cache = this.cache[zoomLevel];
		Object object = cache.get(TileHttpGet.getTileIndex(request));

		if (response == null)
		{
			if (object == DOWNLOAD_IN_PROGRESS)
				cache.remove(TileHttpGet.getTileIndex(request));
			return;
		}

		if (bytes.length == 0)
			bytes = getEmptyImageBytes(tileFactoryInfo.getTileSize(zoomLevel));

		Object imageObject;
		try
		{
			imageObject = getImageObject(new ByteArrayInputStream(bytes), System.currentTimeMillis());
		}
		catch (IOException e)
		{
			imageObject = INVALID_TILE;
		}

		// Undecodable bodies containing these known server messages become empty tiles. Any other
		// body is logged and cached as INVALID_TILE, and the layer is hidden, which also empties
		// its queue.
		if (imageObject == INVALID_TILE)
		{
			String text = new String(bytes, 0, Math.min(1000, bytes.length), IOUtils.UTF8_CHARSET);
			if (text.contains("File open failed!") ||
				text.contains("Unable to access file") ||
				text.contains("Invalid time"))
			{
				// These server messages get an empty image
				bytes = getEmptyImageBytes(tileFactoryInfo.getTileSize(zoomLevel));
				try
				{
					imageObject = getImageObject(new ByteArrayInputStream(bytes), System.currentTimeMillis());
				}
				catch (IOException e)
				{
					throw new RuntimeException(e);
				}
			}
			else
			{
				log.warn("Server error: " + text);
				cache.remove(TileHttpGet.getTileIndex(request));
				cache.cache(TileHttpGet.getTileIndex(request), INVALID_TILE, 0L);
				setVisible(false);
				return;
			}
		}

		// The memory cache is updated only while the download is still requested. The file
		// below is written either way.
		if (isDownloadRequested(cache, TileHttpGet.getTileIndex(request)))
		{
			cache.remove(TileHttpGet.getTileIndex(request));
			cache.cache(TileHttpGet.getTileIndex(request), imageObject, getImageObjectMemorySize(imageObject));

			// Outside animations the parent repaints; a BufferedMapBeanx is marked dirty first so
			// its buffer is redrawn rather than reused.
			if (!animationRunning)
			{
				Container parent = getParent();
				if (parent instanceof BufferedMapBeanx)
					((BufferedMapBeanx)parent).markDirty();
				if (parent != null)
					parent.repaint();
			}

			// A finished tile may complete a level, so the next load re-checks what is still
			// missing.
			loadRequired = true;
		}

		if (cacheDir == null)
			return;

		// Store tile in cache directory
		File file = TileUtils.getCacheFile(cacheDir, tileFactoryInfo, TileHttpGet.getZoomLevel(request), TileHttpGet.getTileIndex(request));
		try
		{
			FileUtils.ensureDirExists(file.getParentFile());

			FileUtils.writeBytes(file, bytes);
		}
		catch (IOException e)
		{
			// When the file really cannot be written, the layer is hidden and its queue emptied,
			// which stops further downloads.
			if (file.exists()) // File may exist despite the exception
				return;

			setVisible(false);
			clearDownloadQueue();
			log.warn("Failed to create " + file, e);
		}
	}

	/**
	 * Builds a fully transparent PNG of tileSize square. Its bytes take the same decode path as
	 * server data and are written to disk like them.
	 */
	private static byte[] getEmptyImageBytes(int tileSize)
	{
		BufferedImage image = new BufferedImage(tileSize, tileSize, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try
		{
			g.setBackground(ColorUtils.TRANSPARENT_COLOR);
			g.clearRect(0, 0, tileSize, tileSize);
		}
		finally
		{
			g.dispose();
		}
		ChunkedByteArrayOutputStream stream = new ChunkedByteArrayOutputStream();
		try
		{
			ImageIO.write(image, "png", stream);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		return stream.toByteArray();
	}

	/**
	 * getIcon calls this only when tileFactoryInfo is an IconUrlProvider. A null URL sets
	 * INVALID_ICON, which getIcon returns from then on without retrying.
	 */
	private void scheduleDownLoadIcon()
	{
		if (icon == ICON_DOWNLOAD_IN_PROGRESS)
			return;

		String url = ((IconUrlProvider)tileFactoryInfo).getIconUrl();
		if (url == null)
		{
			icon = INVALID_ICON;
			return;
		}

		icon = ICON_DOWNLOAD_IN_PROGRESS;
		IconHttpGet request = new IconHttpGet(url, tileFactoryInfo);
		if (tileFactoryInfo instanceof UserAndPasswordProvider)
			HttpUtils.setUserAndPassword(null, request, (UserAndPasswordProvider)tileFactoryInfo);
		downloadQueue.add(request);
	}

	/**
	 * The full image becomes the legend. The icon is its top-left corner cut to at most 20 x 15: a
	 * 200 x 300 legend gives a 20 x 15 icon, and a 10 x 8 image stays 10 x 8. A failed response
	 * restores DEFAULT_ICON, so the next getIcon retries.
	 */
	private void afterDownloadIcon(IconHttpGet request, HttpResponse response, byte[] bytes)
	{
		if (!IconHttpGet.getTileFactoryInfo(request).equals(tileFactoryInfo))
			return;

		if (response == null)
		{
			icon = DEFAULT_ICON;
			return;
		}

		byte[] legend = null;
		try
		{
			BufferedImage image = GraphicsUtilities.loadCompatibleImage(new ByteArrayInputStream(bytes));
			if (image == null)
				icon = INVALID_ICON;
			else
			{
				if (this.legend == null)
					this.legend = new BufferedImageIcon(image);
				else
					this.legend.setImage(image);
				final int width = image.getWidth();
				final int height = image.getHeight();
				if (width != 20 || height != 15)
				{
					image = image.getSubimage(0, 0, Math.min(20, width), Math.min(height, 15));
					ChunkedByteArrayOutputStream stream = new ChunkedByteArrayOutputStream();
					ImageIO.write(image, "png", stream);
					legend = stream.toByteArray();
				}
				else
					legend = bytes;
				icon = new BufferedImageIcon(image);
			}
		}
		catch (IOException e)
		{
			icon = INVALID_ICON;
		}

		if (icon == INVALID_ICON && log.isDebugEnabled())
			log.debug("WMS Icon not supported: " + new String(bytes, 0, Math.min(1000, bytes.length), IOUtils.UTF8_CHARSET));

		if (cacheDir == null)
			return;

		// Files are written only when the image decoded: "icon" holds the cropped PNG and "legend"
		// the raw bytes.
		if (legend != null)
		{
			writeBytesToFile(legend, new File(cacheDir, "icon"));
			writeBytesToFile(bytes, new File(cacheDir, "legend"));
		}
	}

	/**
	 * Uses the same failure policy as tile writes: an existing file is accepted, and otherwise the
	 * layer is hidden and its queue emptied.
	 */
	private void writeBytesToFile(byte[] bytes, File file)
	{
		try
		{
			FileUtils.ensureDirExists(file.getParentFile());
			FileUtils.writeBytes(file, bytes);
		}
		catch (IOException e)
		{
			if (file.exists())
				return;

			setVisible(false);
			clearDownloadQueue();
			log.warn("Failed to create " + file.getParentFile(), e);
		}
	}

	private long[] getVisibleTiles(int zoomLevel)
	{
		return getVisibleTiles(zoomLevel, false);
	}

	private long[] getVisibleTilesWithMargin(int zoomLevel)
	{
		return getVisibleTiles(zoomLevel, true);
	}

	/**
	 * The two flags tell TileUtils when the view is wider than half, or taller than a quarter, of
	 * the world's pixel size. With a NaN world size both are false.
	 */
	private long[] getVisibleTiles(int zoomLevel, boolean withMargin)
	{
		return TileUtils.getTiles(tileFactoryInfo, zoomLevel, upperLeft, lowerRight, withMargin, projection.getWidth() > mercatorPlanetPixelCircumferencePixels / 2, projection.getHeight() > mercatorPlanetPixelCircumferencePixels / 4, 400);
	}

	/**
	 * degrees is the longitude covered by one screen pixel. The first level from the minimum whose
	 * degrees per tile pixel reach 99% of that is chosen, with the minimum level as fallback.
	 * Example: at 0.01 degrees per pixel, a level at 0.00995 qualifies because 0.99 * 0.01 =
	 * 0.0099. projection must already be set.
	 */
	private int getZoomLevel(double scale)
	{
		final double degrees = 360. / (projection.getPlanetPixelCircumference() / scale);

		TileFactoryInfo tileFactoryInfo = this.tileFactoryInfo;
		if (tileFactoryInfo == null)
			return 0;

		int zoomLevel = tileFactoryInfo.getMinimumZoomLevel();
		for (int i = tileFactoryInfo.getMinimumZoomLevel(); i <= tileFactoryInfo.getMaximumZoomLevel(); i++)
			if (1 / tileFactoryInfo.getLongitudeDegreeWidthInPixels(i) >= 0.99 * degrees)
			{
				zoomLevel = i;
				break;
			}

		return zoomLevel;
	}

	/**
	 * The tile's screen rectangle comes from projecting its two corners. When the lower-right
	 * corner lands left of the upper-left one, the tile crosses the map edge, and the corner is
	 * moved one world width right. A compressed tile is expanded into the per-thread scratch image
	 * just before drawing.
	 */
	private void paintTile(Graphics2D g, long tileIndex, int zoomLevel, boolean transparenceCheck)
	{
		Object object = cache[zoomLevel].get(tileIndex);

		if (object == DOWNLOAD_IN_PROGRESS)
			return;

		if (object == OUTSIDE_EXTENT)
			return;

		if (object == INVALID_TILE)
			return;

		object = unwrapImageObject(object, zoomLevel);

		if (object == null)
			return;

		int mapWidthInTiles = tileFactoryInfo.getMapWidthInTilesAtZoom(zoomLevel);
		int tx = (int)(tileIndex % mapWidthInTiles);
		int ty = (int)(tileIndex / mapWidthInTiles);
		final int tileSize = tileFactoryInfo.getTileSize(zoomLevel);

		Point upperLeft = projection.forward(TileUtils.toLatLonPoint(GeoUtil.getPosition(TileUtils.getTileUpperLeft(tx, ty, tileSize), zoomLevel, tileFactoryInfo)));
		Point lowerRight = projection.forward(TileUtils.toLatLonPoint(GeoUtil.getPosition(TileUtils.getTileUpperLeft(tx + 1, ty + 1, tileSize), zoomLevel, tileFactoryInfo)));
		if (lowerRight.getX() < upperLeft.getX())
			lowerRight.translate((int)mercatorPlanetPixelCircumferencePixels, 0);

		if (transparenceCheck)
			g.clearRect(upperLeft.x, upperLeft.y, lowerRight.x - upperLeft.x, lowerRight.y - upperLeft.y);

		BufferedImage image;
		if (object instanceof byte[])
		{
			image = getTransparentBufferedImage(tileSize);
			try
			{
				TRANSPARENT_IMAGE_COMPRESSOR_THREAD_LOCAL.get().expand((byte[])object, image);
			}
			catch (DataFormatException e)
			{
				log.error(e.getMessage(), e);
				return;
			}
		}
		else
			image = (BufferedImage)object;

		g.drawImage(image, upperLeft.x, upperLeft.y, lowerRight.x, lowerRight.y, 0, 0, image.getWidth() - 1, image.getHeight() - 1, this);

		int panelWidth = projection.getWidth();
		boolean drawRight = false;
		boolean drawLeft = false;
		// In views wider than half the world, the tile is repeated one world width to the right
		// and/or left. Example: world 1024 px and panel 1500: a tile at x 100 repeats right
		// because 1124 < 1500. If its right edge is 356, it does not repeat left because 356 -
		// 1024 <= 0.
		if (panelWidth > mercatorPlanetPixelCircumferencePixels / 2)
		{
			drawRight = upperLeft.x + mercatorPlanetPixelCircumferencePixels < panelWidth;
			drawLeft = lowerRight.getX() - mercatorPlanetPixelCircumferencePixels > 0;
		}

		if (drawRight)
		{
			upperLeft.translate((int)mercatorPlanetPixelCircumferencePixels, 0);
			lowerRight.translate((int)mercatorPlanetPixelCircumferencePixels, 0);
			g.drawImage(image, upperLeft.x, upperLeft.y, lowerRight.x, lowerRight.y, 0, 0, image.getWidth() - 1, image.getHeight() - 1, this);
		}

		if (drawLeft)
		{
			if (drawRight)
			{
				// After a right copy the rectangle already sits one width right, so it moves back
				// two widths for the left copy.
				upperLeft.translate(-2 * (int)mercatorPlanetPixelCircumferencePixels, 0);
				lowerRight.translate(-2 * (int)mercatorPlanetPixelCircumferencePixels, 0);
			}
			else
			{
				upperLeft.translate(-(int)mercatorPlanetPixelCircumferencePixels, 0);
				lowerRight.translate(-(int)mercatorPlanetPixelCircumferencePixels, 0);
			}
			g.drawImage(image, upperLeft.x, upperLeft.y, lowerRight.x, lowerRight.y, 0, 0, image.getWidth() - 1, image.getHeight() - 1, this);
		}
	}

	/**
	 * An empty entry raises loadRequired. Without a disk cache this happens only for the current
	 * level, since only that level is loaded. An expired Box still returns its image for painting
	 * but also raises loadRequired.
	 */
	private Object unwrapImageObject(Object object, int zoomLevel)
	{
		if (object == null)
		{
			if (cacheDir != null || this.zoomLevel == zoomLevel)
				loadRequired = true;
			return null;
		}

		if (!(object instanceof Box))
			return object;

		Box box = (Box)object;
		if (Box.getTimestamp(box) + tileExpiryTimeSpanMillis < System.currentTimeMillis())
		{
			if (cacheDir != null || this.zoomLevel == zoomLevel)
				loadRequired = true;
		}

		return Box.getValue(box);
	}

	/**
	 * The queue is emptied first, so requests for the old view are dropped and their placeholders
	 * removed. The world width is updated only for Mercator projections. The version is bumped
	 * last, after all view fields are set.
	 */
	public void projectionChanged(ProjectionEvent e)
	{
		clearDownloadQueue();

		projection = (Proj)e.getProjection();

		upperLeft = TileUtils.toGeoPosition(projection.getUpperLeft());
		lowerRight = TileUtils.toGeoPosition(projection.getLowerRight());
		if (projection instanceof Mercator)
		{
			Mercator mercatorProjection = (Mercator)projection;
			mercatorPlanetPixelCircumferencePixels = mercatorProjection.getPlanetPixelCircumference() / mercatorProjection.getScale();
		}
		zoomLevel = getZoomLevel(projection.getScale());
		scale = 1 / projection.getScale();
		projectionVersion.incrementAndGet();
	}

	/**
	 * Loaded lazily. A non-default icon, including the download marker, is returned as is.
	 * Otherwise the icon file is read when both files are on disk, or downloaded when they are
	 * not.
	 */
	@Override
	public Icon getIcon()
	{
		if (icon != DEFAULT_ICON)
			return icon; // Including ICON_DOWNLOAD_IN_PROGRESS

		if (!(tileFactoryInfo instanceof IconUrlProvider))
			return icon; // Icon not available for this TileFactoryInfo

		if (cacheDir == null)
		{
			assert !isVisibleInLegend();
			return icon;
		}

		File legendFile = new File(cacheDir, "legend");
		File iconFile = new File(cacheDir, "icon");
		if (legendFile.exists() && iconFile.exists())
		{
			try (InputStream stream = FileUtils.newBufferedInputStream(iconFile))
			{
				BufferedImage image = GraphicsUtilities.loadCompatibleImage(stream);
				if (image == null)
					icon = INVALID_ICON;
				else
				{
					icon = new BufferedImageIcon((Image)image, iconFile.getPath());
				}
			}
			catch (IOException e)
			{
				icon = INVALID_ICON;
			}
		}
		else
			scheduleDownLoadIcon();

		return icon;
	}

	/**
	 * While the icon downloads, the legend shows the download image. The same ImageIcon instance
	 * is updated with setImage, so holders of an earlier result see later images too.
	 */
	public ImageIcon getCachedLegend()
	{
		if (icon == ICON_DOWNLOAD_IN_PROGRESS)
		{
			if (legend == null)
				legend = new ImageIcon(ICON_DOWNLOAD_IN_PROGRESS.getImage());
			else
				legend.setImage(ICON_DOWNLOAD_IN_PROGRESS.getImage());
			return legend;
		}

		if (legend != null && legend != ICON_DOWNLOAD_IN_PROGRESS)
			return legend;

		if (!hasLegend())
			return null;

		// cacheDir is non-null here, because hasLegend is true only after a download or a disk
		// read, both of which need a cache directory.
		File file = new File(cacheDir, "legend");
		if (!file.exists())
			return null;

		try (InputStream stream = FileUtils.newBufferedInputStream(file))
		{
			BufferedImage image = GraphicsUtilities.loadCompatibleImage(stream);
			if (legend == null)
				legend = new BufferedImageIcon(image);
			else
				legend.setImage(image);
			return legend;
		}
		catch (IOException e)
		{
			log.warn(String.format("Unable to load WMS legend from file %s, message: %s", file.getAbsolutePath(), e.getMessage()));
			return null;
		}
	}

	@Override
	public LayerGroup getGroup()
	{
		return group;
	}

	@Override
	public void setGroup(LayerGroup group)
	{
		this.group = group;
	}

	@Override
	public String toString()
	{
		return getMarker();
	}

	public boolean isSelected()
	{
		return isVisible();
	}

	public void setSelected(boolean selected)
	{
		setVisible(selected);
	}

	/**
	 * An empty tile list counts as not loaded. A missing cache or a level past the array counts as
	 * loaded, so paint does not fall back. INVALID_TILE counts as loaded.
	 */
	private boolean isLoaded(long[] tiles, int zoomLevel)
	{
		if (tiles.length == 0)
			return false;
		Cache<Long, Object>[] cache = this.cache;
		if (cache == null)
			return true; // Don't do anything when cache is cleared
		if (zoomLevel >= cache.length)
			return true; // Don't do anything when zoom level is too high

		Cache<Long, Object> zoomCache = cache[zoomLevel];
		for (long tileIndex : tiles)
		{
			Object object = zoomCache.get(tileIndex);
			if (object == null)
				return false;

			if (object == DOWNLOAD_IN_PROGRESS)
				return false;

			if (object == OUTSIDE_EXTENT)
				return false;
		}

		return true;
	}

	/**
	 * Only empty entries count; placeholders and sentinels already had their load handled.
	 */
	private boolean isLoadRequestRequired(long[] tiles, int zoomLevel)
	{
		Cache<Long, Object>[] cache = this.cache;
		if (cache == null)
			return false; // Don't do anything when cache is cleared
		if (zoomLevel >= cache.length)
			return false; // Don't do anything when zoom level is too high

		Cache<Long, Object> zoomCache = cache[zoomLevel];
		for (long tileIndex : tiles)
			if (zoomCache.get(tileIndex) == null)
				return true;

		return false;
	}

	/**
	 * True when any visible tile at the level still holds the download placeholder.
	 */
	private boolean isDownloading(long[] tiles, int zoomLevel)
	{
		Cache<Long, Object>[] cache = this.cache;
		if (cache == null)
			return false; // Don't do anything when cache is cleared
		if (zoomLevel >= cache.length)
			return false; // Don't do anything when zoom level is too high

		Cache<Long, Object> zoomCache = cache[zoomLevel];
		for (long tileIndex : tiles)
			if (zoomCache.get(tileIndex) == DOWNLOAD_IN_PROGRESS)
				return true;

		return false;
	}

	/**
	 * Reports pending work: an icon download, or a visible tile at the current level still
	 * downloading. A layer whose queue is suspended, hidden or out of its scale range reports
	 * none.
	 */
	public boolean isUpdateCacheRequired() throws Exception
	{
		if (downloadQueue == null)
			return false;

		if (DownloadQueue.isSuspended(baseUrl))
			return false;

		if (icon == ICON_DOWNLOAD_IN_PROGRESS)
			return true;

		if (tileFactoryInfo == null)
			return false;

		if (projection == null)
			return false;
		if (cache == null)
			return false;

		// Visible tiles only
		if (!isVisible())
			return false;
		if (!isVisibleScale())
			return false;

		int zoomLevel = this.zoomLevel;
		return isDownloading(getVisibleTiles(zoomLevel), zoomLevel);
	}

	/**
	 * Only waits 10 ms; tiles arrive through the download callback, not through this call.
	 */
	public void updateCache()
	{
		ThreadUtils.sleep(10);
	}

	public OMRect getExtent()
	{
		return extent;
	}

	public void setExtent(OMRect extent)
	{
		this.extent = extent;
	}

	public OMRect getDetailedAreaExtent()
	{
		return detailedAreaExtent;
	}

	public void setDetailedAreaExtent(OMRect detailedAreaExtent)
	{
		this.detailedAreaExtent = detailedAreaExtent;
	}

	public double getMinScale()
	{
		return minScale;
	}

	public void setMinScale(double minScale)
	{
		this.minScale = minScale;
	}

	public double getMaxScale()
	{
		return maxScale;
	}

	public void setMaxScale(double maxScale)
	{
		this.maxScale = maxScale;
	}

	private boolean isVisibleScale()
	{
		return minScale <= this.scale && this.scale <= maxScale;
	}

	/**
	 * A null extent accepts every tile. The tile's upper-left corner supplies its west longitude
	 * and north latitude, and the next tile's upper-left corner supplies its east longitude and
	 * south latitude.
	 */
	public boolean isTileInsideExtent(OMRect extent, long tileIndex, int zoomLevel)
	{
		if (extent == null)
			return true;

		int mapWidthInTiles = tileFactoryInfo.getMapWidthInTilesAtZoom(zoomLevel);
		int x = (int)(tileIndex % mapWidthInTiles);
		int y = (int)(tileIndex / mapWidthInTiles);
		int tileSize = tileFactoryInfo.getTileSize(zoomLevel);
		LatLonPoint from = TileUtils.toLatLonPoint(GeoUtil.getPosition(TileUtils.getTileUpperLeft(x, y, tileSize), zoomLevel, tileFactoryInfo));
		LatLonPoint to = TileUtils.toLatLonPoint(GeoUtil.getPosition(TileUtils.getTileUpperLeft(x + 1, y + 1, tileSize), zoomLevel, tileFactoryInfo));

		return GeoPointUtils.intersects(from.getLongitude(), to.getLongitude(), to.getLatitude(), from.getLatitude(), extent.getWestLon(), extent.getEastLon(), extent.getSouthLat(), extent.getNorthLat(), true);
	}

	/**
	 * prefix and properties are kept so clone can apply them to the copy.
	 */
	public void setProperties(String prefix, Properties properties)
	{
		this.prefix = prefix;
		this.properties = properties;
		super.setProperties(prefix, properties);
	}

	/**
	 * Icon requests are discarded without changing the icon state; only tile requests have cache
	 * entries to remove.
	 */
	private void clearDownloadQueue()
	{
		if (downloadQueue == null)
			return;

		// Remove queued tile requests and their cache entries so they can be requested again
		for (; ; )
		{
			HttpUriRequest request = downloadQueue.poll();
			if (request == null)
				break;

			if (!(request instanceof TileHttpGet))
				continue;

			TileHttpGet tileUriRequest = (TileHttpGet)request;
			cache[TileHttpGet.getZoomLevel(tileUriRequest)].remove(TileHttpGet.getTileIndex(tileUriRequest));
		}
	}

	/**
	 * The clone registers its own callback on a new queue and gets fresh empty caches. Downloads
	 * for one layer therefore never fill the other's caches.
	 */
	@Override
	public TileServerLayer clone()
	{
		TileServerLayer clone = new TileServerLayer();

		clone.serverConnectionCount = serverConnectionCount;
		clone.downloadQueue = downloadQueue == null ? null : DownloadQueue.addQueue(baseUrl, clone.downloadCallback, serverConnectionCount);
		clone.tileFactoryInfo = tileFactoryInfo;
		clone.baseUrl = baseUrl;
		clone.cacheDir = cacheDir;
		clone.cache = createCache(tileFactoryInfo);
		clone.minScale = minScale;
		clone.maxScale = maxScale;

		clone.setProperties(prefix, properties);
		clone.setVisible(isVisible());

		return clone;
	}

	/**
	 * Moves the given number of levels, subtracting the steps and clamping to the level range. It
	 * returns the scale at which the view's degrees per pixel equal the target level's. Example:
	 * 0.02 degrees per pixel now and 0.01 at the target level returns scale * 0.5.
	 */
	public double zoom(int steps, double scale)
	{
		TileFactoryInfo tileFactoryInfo = this.tileFactoryInfo;
		if (tileFactoryInfo == null)
			return scale;

		int zoomLevel = getZoomLevel(scale) - steps;
		if (zoomLevel < tileFactoryInfo.getMinimumZoomLevel())
			zoomLevel = tileFactoryInfo.getMinimumZoomLevel();
		if (zoomLevel > tileFactoryInfo.getMaximumZoomLevel())
			zoomLevel = tileFactoryInfo.getMaximumZoomLevel();
		return scale * ((1 / tileFactoryInfo.getLongitudeDegreeWidthInPixels(zoomLevel)) / (360. / (projection.getPlanetPixelCircumference() / scale)));
	}

	@Override
	public boolean isToolTipAvailable()
	{
		if (!(tileFactoryInfo instanceof ToolTipUrlProvider))
			return false;

		return ((ToolTipUrlProvider)tileFactoryInfo).isToolTipAvailable();
	}

	/**
	 * The tooltip is fetched synchronously at the mouse location. A response containing "no
	 * features were found" produces no tooltip.
	 */
	public String getToolTipText(MouseEvent e)
	{
		if (!(tileFactoryInfo instanceof ToolTipUrlProvider))
			return null;

		// Skip tooltips for ten minutes after a failure
		if (lastTooltipExceptionTime != Long.MIN_VALUE && System.currentTimeMillis() - lastTooltipExceptionTime < 600000L)
			return null;

		ToolTipUrlProvider tileFactoryInfo = (ToolTipUrlProvider)this.tileFactoryInfo;
		LatLonPoint location = projection.inverse(e.getX(), e.getY());
		String url = tileFactoryInfo.getToolTipUrl(location.getLatitude(), location.getLongitude());
		if (url == null)
			return null;

		byte[] bytes;
		try
		{
			URLConnection connection = new URI(url).toURL().openConnection();
			if (this.tileFactoryInfo instanceof UserAndPasswordProvider)
				HttpUtils.setUserAndPassword(connection, null, (UserAndPasswordProvider)this.tileFactoryInfo);

			bytes = IOUtils.readBytes(connection.getInputStream());
		}
		catch (Exception e1)
		{
			// Recording the time starts the quiet period checked above.
			lastTooltipExceptionTime = System.currentTimeMillis();
			if (SystemUtils.isNetworkAvailable())
				log.warn("Failed to download " + url + ' ' + e1.getMessage(), e1);
			else
				log.warn("No network available");
			return null;
		}
		String toolTip;
		try
		{
			toolTip = IOUtils.readText(bytes, url);
		}
		catch (Exception e1)
		{
			log.error(e1.getMessage(), e1);
			return null;
		}

		return toolTip.contains("no features were found") ? null : toolTip;
	}

	public boolean isQueryToolTipInBackground()
	{
		return tileFactoryInfo instanceof ToolTipUrlProvider;
	}

	public boolean isTemporaryImageRequired()
	{
		return transparent;
	}

	public void setTemporaryImage(ImageCache temporaryImage)
	{
		this.temporaryImage = temporaryImage;
	}

	/**
	 * Hiding empties the queue and removes its placeholders. Showing resumes the shared queue for
	 * this base URL.
	 */
	public void setVisible(boolean visible)
	{
		if (!visible)
			clearDownloadQueue();
		else
			if (baseUrl != null)
				DownloadQueue.resume(baseUrl);
		super.setVisible(visible);
	}

	/**
	 * An undecodable stream becomes INVALID_TILE. Transparent layers store the tile normalised to
	 * a square premultiplied image and compressed to a byte[]. With expiry, the result is wrapped
	 * in a Box with the given timestamp.
	 */
	private Object getImageObject(InputStream stream, long timestamp) throws IOException
	{
		BufferedImage image = GraphicsUtilities.loadCompatibleImage(stream);
		if (image == null)
			return INVALID_TILE;

		Object object = transparent ? TRANSPARENT_IMAGE_COMPRESSOR_THREAD_LOCAL.get().compress(getCompatibleTransparentImage(image)) : image;
		if (tileExpiryTimeSpanMillis != Long.MAX_VALUE)
			object = new Box(timestamp, object);

		return object;
	}

	/**
	 * Sentinels weigh nothing. A Box adds its own shallow size to that of its payload.
	 */
	private static long getImageObjectMemorySize(Object object)
	{
		if (object == null)
			return 0;

		if (object == DOWNLOAD_IN_PROGRESS)
			return 0;

		if (object == OUTSIDE_EXTENT)
			return 0;

		if (object == INVALID_TILE)
			return 0;

		long bytes = 0;
		if (object instanceof Box)
		{
			bytes += Box.getMemorySizer().getShallowMemorySize();
			object = Box.getValue((Box)object);
		}
		if (object instanceof byte[])
			return bytes + MemorySizeUtils.sizeOf((byte[])object);
		else
			return bytes + MemorySizeUtils.sizeOf((BufferedImage)object);
	}

	/**
	 * The target size is the layer's current zoom level tile size. The result may be the shared
	 * per-thread image, which getImageObject compresses at once.
	 */
	private BufferedImage getCompatibleTransparentImage(BufferedImage image)
	{
		final int tileSize = tileFactoryInfo.getTileSize(zoomLevel);
		if (image.getType() == BufferedImage.TYPE_INT_ARGB_PRE && image.getWidth() == tileSize && image.getHeight() == tileSize)
			return image;

		BufferedImage compatibleImage = getTransparentBufferedImage(tileSize);
		Graphics2D g = compatibleImage.createGraphics();
		// Clearing is needed because the scratch image still holds the previous tile.
		g.setBackground(ColorUtils.TRANSPARENT_COLOR);
		g.clearRect(0, 0, tileSize, tileSize);
		try
		{
			g.drawImage(image, 0, 0, tileSize, tileSize, 0, 0, image.getWidth(), image.getHeight(), null);
		}
		finally
		{
			g.dispose();
		}
		return compatibleImage;
	}

	private static BufferedImage getTransparentBufferedImage(int tileSize)
	{
		BufferedImage threadLocalImage = TRANSPARENT_BUFFERED_IMAGE_THREAD_LOCAL.get();
		// The scratch image is reused only when its width matches; otherwise a new one replaces it
		// for this thread.
		if (threadLocalImage != null && threadLocalImage.getWidth() == tileSize)
			return threadLocalImage;

		BufferedImage compatibleImage = new BufferedImage(tileSize, tileSize, BufferedImage.TYPE_INT_ARGB_PRE);
		TRANSPARENT_BUFFERED_IMAGE_THREAD_LOCAL.set(compatibleImage);
		return compatibleImage;
	}

	@Override
	public int getTransparency()
	{
		return transparent ? BufferedImage.BITMASK : BufferedImage.OPAQUE;
	}

	/**
	 * The flag is set first so callbacks arriving during teardown drop their results. The caches
	 * are released before the queue is unregistered.
	 */
	public void dispose()
	{
		disposed = true;
		caches.dispose();
		Queue<HttpUriRequest> downloadQueue = this.downloadQueue;
		if (downloadQueue == null)
			return;

		DownloadQueue.removeQueue(baseUrl, downloadQueue, downloadCallback);
	}

	/**
	 * After this, cache is null, so paint, isLoaded and isUpdateCacheRequired do nothing until
	 * init builds new caches.
	 */
	public void clear()
	{
		if (downloadQueue == null)
			return;

		DownloadQueue.removeQueue(baseUrl, downloadQueue, downloadCallback);
		downloadQueue = null;
		Cache<Long, Object>[] cache = this.cache;
		if (cache != null)
		{
			// Levels below the minimum zoom level have no cache
			for (Cache<Long, Object> zoomCache : cache)
				if (zoomCache != null)
					zoomCache.clear();
		}
		this.cache = null;
		zoomLevel = 0;
	}

	public boolean isVisibleInLegend()
	{
		return cacheDir != null;
	}

	public static void clear(TileServerLayer[] layers)
	{
		for (TileServerLayer layer : layers)
			layer.clear();
	}

	public static void setAnimationRunning(TileServerLayer[] layers, boolean animationRunning)
	{
		for (TileServerLayer layer : layers)
			layer.animationRunning = animationRunning;
	}

	/**
	 * @param tileExpiryTimeSpanMillis time span in milliseconds to consider cache available
	 */
	public void setTileExpiryTimeSpanMillis(long tileExpiryTimeSpanMillis)
	{
		// The new span applies to later checks; entries cached earlier as plain images stay
		// unboxed and never expire.
		this.tileExpiryTimeSpanMillis = tileExpiryTimeSpanMillis;
	}
}
