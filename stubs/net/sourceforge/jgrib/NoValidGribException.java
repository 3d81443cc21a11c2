// Stand-in for jgrib (net.sourceforge.jgrib): the data read is no GRIB record.
package net.sourceforge.jgrib;

public class NoValidGribException extends Exception {
    public NoValidGribException(String message) {
        super(message);
    }
}
