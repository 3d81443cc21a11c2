package nl.ixvodex.libx.openmap;

/**
 * A tile source that can tell about a map location: whether it can, and the URL that gives the
 * tool tip for a latitude/longitude (null when it can not).
 */
public interface ToolTipUrlProvider {
	boolean isToolTipAvailable();

	String getToolTipUrl(double latitude, double longitude);
}
