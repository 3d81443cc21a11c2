/*
 * Checked exception that holds only a message, passed unchanged to Exception.
 */
package nl.ixvodex.fews.system.plugin.barrierdecisionsupport;

/**
 * Running scenario shows flooding.
 */
public class NevaBarrierFloodInevitableException extends Exception {

    public NevaBarrierFloodInevitableException( String s ) {
        super( s );
    }
}
