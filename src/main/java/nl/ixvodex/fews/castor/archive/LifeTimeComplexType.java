/*
 * Holds a lifetime span and an action string as two independent, nullable properties with plain
 * getters and setters; nothing links or checks them.
 */
package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type LifeTimeComplexType.
 */
public class LifeTimeComplexType implements java.io.Serializable {

    /**
     * Stored by reference, so later changes to the passed span show through the getter.
     */
    private nl.ixvodex.fews.castor.archive.CalendarTimeSpanComplexType _lifeTime;
    private String _action;

    public nl.ixvodex.fews.castor.archive.CalendarTimeSpanComplexType getLifeTime() {
        return this._lifeTime;
    }

    public void setLifeTime(final nl.ixvodex.fews.castor.archive.CalendarTimeSpanComplexType lifeTime) {
        this._lifeTime = lifeTime;
    }

    public String getAction() {
        return this._action;
    }

    public void setAction(final String action) {
        this._action = action;
    }
}
