/*
 * Two string slots with plain getters and setters. No setter checks its argument, so the
 * required-id rule is not applied here and an unset id reads as null.
 */
package nl.ixvodex.fews.castor.archive;

/**
 * An area: the attributes id (required) and name, per AreaComplexTypeDescriptor.
 */
public class AreaComplexType implements java.io.Serializable {

    private java.lang.String _id;

    private java.lang.String _name;

    public java.lang.String getId() {
        return this._id;
    }

    public java.lang.String getName() {
        return this._name;
    }

    public void setId(final java.lang.String id) {
        this._id = id;
    }

    public void setName(final java.lang.String name) {
        this._name = name;
    }

}
