// Stands in for GeoTools' org.geotools.data.shapefile.dbf.DbaseFileException (GeoTools is not
// served by a registry): a column or value that does not fit the dBase file.
package org.geotools.data.shapefile.dbf;

import java.io.IOException;

public class DbaseFileException extends IOException {

    public DbaseFileException(String message) {
        super(message);
    }
}
