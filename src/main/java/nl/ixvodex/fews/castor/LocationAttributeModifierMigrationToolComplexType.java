/*
 * Holds an ordered, growable list of LocationAttributeModifierMigrationDefinitionComplexType
 * entries and moves it to and from XML through Castor. Callers fill the list with the add and set
 * methods or unmarshal it from a Reader, and marshal writes it out. validate and isValid check it
 * against LocationAttributeModifierMigrationToolComplexTypeDescriptor, which requires at least one
 * locationAttributeMigration element. That descriptor gives its list field handler this class's
 * array getter and single-item adder.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LocationAttributeModifierMigrationToolComplexType.
 */
@SuppressWarnings("serial")
public class LocationAttributeModifierMigrationToolComplexType implements java.io.Serializable {

    /**
     * Created once in the constructor and never replaced, so the clear and array-set methods empty
     * or refill this same list. It is raw-typed, so entries are cast back when read.
     */
    private java.util.ArrayList _locationAttributeMigrationList;

    public LocationAttributeModifierMigrationToolComplexType() {
        super();
        _locationAttributeMigrationList = new java.util.ArrayList();
    }

    public void addLocationAttributeMigration(nl.ixvodex.fews.castor.LocationAttributeModifierMigrationDefinitionComplexType vLocationAttributeMigration) throws java.lang.IndexOutOfBoundsException {
        _locationAttributeMigrationList.add(vLocationAttributeMigration);
    }

    /**
     * Inserts before index and shifts later entries right. An index equal to the count appends; a
     * negative or larger index makes ArrayList throw.
     */
    public void addLocationAttributeMigration(int index, nl.ixvodex.fews.castor.LocationAttributeModifierMigrationDefinitionComplexType vLocationAttributeMigration) throws java.lang.IndexOutOfBoundsException {
        _locationAttributeMigrationList.add(index, vLocationAttributeMigration);
    }

    public void clearLocationAttributeMigration() {
        _locationAttributeMigrationList.clear();
    }

    public java.util.Enumeration enumerateLocationAttributeMigration() {
        return new org.exolab.castor.util.IteratorEnumeration(_locationAttributeMigrationList.iterator());
    }

    /**
     * Any index outside 0 to count-1 ends in IndexOutOfBoundsException, thrown either by the guard
     * or by the list itself.
     */
    public nl.ixvodex.fews.castor.LocationAttributeModifierMigrationDefinitionComplexType getLocationAttributeMigration(int index) throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _locationAttributeMigrationList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (LocationAttributeModifierMigrationDefinitionComplexType) _locationAttributeMigrationList.get(index);
    }

    /**
     * Copies into a new array of the current size, so writing into the result leaves the list
     * unchanged; an empty list gives a zero-length array.
     */
    public nl.ixvodex.fews.castor.LocationAttributeModifierMigrationDefinitionComplexType[] getLocationAttributeMigration() {
        int size = _locationAttributeMigrationList.size();
        LocationAttributeModifierMigrationDefinitionComplexType[] mArray = new LocationAttributeModifierMigrationDefinitionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (LocationAttributeModifierMigrationDefinitionComplexType) _locationAttributeMigrationList.get(index);
        }
        return mArray;
    }

    public int getLocationAttributeMigrationCount() {
        return _locationAttributeMigrationList.size();
    }

    /**
     * Turns validate into a yes/no answer, for example false for an empty list, since the
     * descriptor requires one entry.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * ArrayList removes only the first entry that is equal to the argument; if nothing matches it
     * returns false and leaves the list as it was.
     */
    public boolean removeLocationAttributeMigration(nl.ixvodex.fews.castor.LocationAttributeModifierMigrationDefinitionComplexType vLocationAttributeMigration) {
        boolean removed = _locationAttributeMigrationList.remove(vLocationAttributeMigration);
        return removed;
    }

    public void setLocationAttributeMigration(int index, nl.ixvodex.fews.castor.LocationAttributeModifierMigrationDefinitionComplexType vLocationAttributeMigration) throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _locationAttributeMigrationList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _locationAttributeMigrationList.set(index, vLocationAttributeMigration);
    }

    /**
     * Clears first, then copies in order, so the list holds exactly the array's entries. A null
     * array empties the list and then throws NullPointerException.
     */
    public void setLocationAttributeMigration(nl.ixvodex.fews.castor.LocationAttributeModifierMigrationDefinitionComplexType[] vLocationAttributeMigrationArray) {
        _locationAttributeMigrationList.clear();
        for (int i = 0; i < vLocationAttributeMigrationArray.length; i++) {
            this._locationAttributeMigrationList.add(vLocationAttributeMigrationArray[i]);
        }
    }

    public static nl.ixvodex.fews.castor.LocationAttributeModifierMigrationToolComplexType unmarshalLocationAttributeModifierMigrationToolComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.LocationAttributeModifierMigrationToolComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationAttributeModifierMigrationToolComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
