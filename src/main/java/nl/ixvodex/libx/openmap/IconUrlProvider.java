package nl.ixvodex.libx.openmap;

/**
 * A tile source that also serves a legend icon: the URL to get it from.
 */
public interface IconUrlProvider {
	String getIconUrl();
}
