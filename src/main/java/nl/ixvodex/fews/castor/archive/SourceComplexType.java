package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type SourceComplexType: a source of Sources.xml, the
 * attributes id (required) and name, per SourceComplexTypeDescriptor.
 */
public class SourceComplexType implements java.io.Serializable {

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
