/*
 * Serializable type with no fields and only a public no-argument constructor.
 */
package nl.ixvodex.fews.castor.archive;

public class DateType implements java.io.Serializable {


    public DateType() {
        super();
    }

}
