// Stand-in for jgrib (net.sourceforge.jgrib): a GRIB feature the decoder does not read.
package net.sourceforge.jgrib;

public class NotSupportedException extends Exception {
    public NotSupportedException(String message) {
        super(message);
    }
}
