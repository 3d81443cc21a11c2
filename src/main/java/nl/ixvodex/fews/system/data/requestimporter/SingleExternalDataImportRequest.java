/*
 * Base for import requests; the import period is their only shared property.
 */
package nl.ixvodex.fews.system.data.requestimporter;

import nl.ixvodex.util.Period;

public interface SingleExternalDataImportRequest {
    Period period();
}
