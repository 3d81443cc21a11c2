/*
 * Unit of work that DataConversionModule logs by id and runs in order.
 */
package nl.ixvodex.dataconversion;

public interface Activity {

	String getId();

	void run() throws Exception;

}
