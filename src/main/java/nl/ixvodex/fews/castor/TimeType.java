/*
 * Empty serializable class with only a no-argument constructor and no state.
 */
package nl.ixvodex.fews.castor;

public class TimeType implements java.io.Serializable {
    public TimeType() {
        super();
    }

}
