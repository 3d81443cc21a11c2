package nl.ixvodex.webservice.common;

/**
 * Keys of the web service properties (the web services configuration, see
 * WebserviceInstance.getWebServicesProperties); the key is the constant's name.
 */
public enum WebservicePropertyKeys {
	/** Id of the id map with which exported location, parameter and qualifier ids are mapped. */
	EXPORT_IDMAP_ID
}
