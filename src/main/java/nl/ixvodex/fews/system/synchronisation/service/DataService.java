package nl.ixvodex.fews.system.synchronisation.service;

/**
 * Access to the persisted objects of one database (the local one or a remote master controller),
 * as configured in the Spring context.
 */
public interface DataService {

	/**
	 * Deletes the persisted object with the key set on the given object.
	 */
	void deleteObject(Object object);
}
