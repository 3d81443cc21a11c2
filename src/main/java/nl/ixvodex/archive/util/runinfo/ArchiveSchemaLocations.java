package nl.ixvodex.archive.util.runinfo;

public final class ArchiveSchemaLocations {
	private static final String NAMESPACE = "http://www.ixvodex.nl/fews/archive";
	private static final String URL = "http://fews.ixvodex.nl/schemas//version1.0/archive-schemas/";

	private ArchiveSchemaLocations() {
	}

	/**
	 * Namespace and location separated by a space, as xsi:schemaLocation expects, e.g.
	 * "netcdfMetaData.xsd" gives "http://www.ixvodex.nl/fews/archive http://.../archive-schemas/netcdfMetaData.xsd".
	 */
	public static String get(final String schemaName) {
		return NAMESPACE + ' ' + URL + schemaName;
	}
}
