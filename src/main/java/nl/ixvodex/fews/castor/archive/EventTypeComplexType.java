/*
 * Holds an id, a name, a dateType list and an optional historicalEvent flag. The list is created
 * with the object and is only ever appended to, and getDateType copies it into a new array on each
 * call. Because historicalEvent is a primitive boolean, a separate has-flag records whether it was
 * set: setHistoricalEvent sets both fields.
 */
package nl.ixvodex.fews.castor.archive;

/**
 * An event type: the attributes id (required) and name, one or more dateType elements and the
 * optional historicalEvent flag, per EventTypeComplexTypeDescriptor.
 */
public class EventTypeComplexType implements java.io.Serializable {

    private java.lang.String _id;

    private java.lang.String _name;

    private java.util.List<nl.ixvodex.fews.castor.archive.types.ArchiveDataTypeSimpleType> _dateTypeList = new java.util.ArrayList<nl.ixvodex.fews.castor.archive.types.ArchiveDataTypeSimpleType>();

    private boolean _historicalEvent;

    /**
     * Keeps track of whether primitive field _historicalEvent has been set already.
     */
    private boolean _has_historicalEvent;

    public void addDateType(final nl.ixvodex.fews.castor.archive.types.ArchiveDataTypeSimpleType vDateType) {
        // Appends without checks. The one-or-more rule for dateType is not enforced here, and an
        // object starts with an empty list.
        this._dateTypeList.add(vDateType);
    }

    /**
     * Leaves _historicalEvent untouched, so getHistoricalEvent still returns the last value set,
     * or false if it was never set. Call hasHistoricalEvent to tell an unset flag from false.
     */
    public void deleteHistoricalEvent() {
        this._has_historicalEvent = false;
    }

    public nl.ixvodex.fews.castor.archive.types.ArchiveDataTypeSimpleType[] getDateType() {
        nl.ixvodex.fews.castor.archive.types.ArchiveDataTypeSimpleType[] array = new nl.ixvodex.fews.castor.archive.types.ArchiveDataTypeSimpleType[0];
        return this._dateTypeList.toArray(array);
    }

    public boolean getHistoricalEvent() {
        return this._historicalEvent;
    }

    public java.lang.String getId() {
        return this._id;
    }

    public java.lang.String getName() {
        return this._name;
    }

    public boolean hasHistoricalEvent() {
        return this._has_historicalEvent;
    }

    public void setHistoricalEvent(final boolean historicalEvent) {
        this._historicalEvent = historicalEvent;
        this._has_historicalEvent = true;
    }

    public void setId(final java.lang.String id) {
        this._id = id;
    }

    public void setName(final java.lang.String name) {
        this._name = name;
    }

}
