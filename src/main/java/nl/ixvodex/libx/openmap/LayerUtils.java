package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;

/**
 * Helpers for groups of map layers.
 */
public final class LayerUtils {

	private LayerUtils() {
	}

	/**
	 * True when one of the visible layers still has to update its cache (CachedLayer) or load its
	 * content (LoadableLayer). A layer that fails to tell counts as ready.
	 */
	public static boolean isUpdateCacheOrLoadRequired(Layer[] layers) {
		if (layers == null) return false;
		for (Layer layer : layers) {
			if (layer == null || !layer.isVisible()) continue;
			try {
				if (layer instanceof CachedLayer && ((CachedLayer) layer).isUpdateCacheRequired()) return true;
				if (layer instanceof LoadableLayer && ((LoadableLayer) layer).isLoadRequired()) return true;
			} catch (Exception e) {
				// a layer that can not tell is painted as it is
			}
		}
		return false;
	}
}
