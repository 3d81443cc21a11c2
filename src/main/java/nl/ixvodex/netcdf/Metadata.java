/*
 * Declares only getters: descriptive text fields, a keyword list, a creation date and custom
 * attributes split into string, integer, float and boolean maps.
 */
package nl.ixvodex.netcdf;

import java.util.List;
import java.util.Map;

/**
 * Interface without dependencies to implement metadata.
 */
public interface Metadata {
	String getTitle();
	String getInstitution();
	String getSource();
	String getHistory();
	String getReferences();
	String getComment();
	String getSummary();
	List<String> getKeywords();
	String getDateCreated();
	Map<String, String> getCustomStringAttributes();
	Map<String, Integer> getCustomIntegerAttributes();
	Map<String, Float> getCustomFloatAttributes();
	Map<String, Boolean> getCustomBooleanAttributes();
}
