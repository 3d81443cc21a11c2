/*
 * Holds the XML content of one Periods element: an int group, an optional boolean replace and an
 * ordered list of Period entries, which Castor reads and writes through these accessors under the
 * rules PeriodsDescriptor declares. Each primitive field is paired with a has flag, because an int
 * or boolean cannot be null, so the flag alone tells whether a value was ever given. Every list
 * method works on the same ArrayList, kept in insertion order. unmarshalPeriods is the way in from
 * XML, while marshal, validate and isValid hand the object to Castor's writer and checks.
 */
package nl.ixvodex.fews.castor.kisters;

public class Periods implements java.io.Serializable {
    private int _group;
    private boolean _has_group;
    /**
     * Starts false, but hasReplace stays false until setReplace runs, so the default false and an
     * explicit false can be told apart.
     */
    private boolean _replace = false;
    private boolean _has_replace;
    /**
     * Raw list of Period objects; the typed accessors cast each element back to Period on read.
     */
    private java.util.ArrayList _periodList;

    public Periods() {
        super();
        this._periodList = new java.util.ArrayList();
    }

    public void addPeriod(
            final nl.ixvodex.fews.castor.kisters.Period vPeriod)
            throws java.lang.IndexOutOfBoundsException {
        this._periodList.add(vPeriod);
    }

    public void addPeriod(
            final int index,
            final nl.ixvodex.fews.castor.kisters.Period vPeriod)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts before the given position and shifts later entries; the index may run from 0 to
        // getPeriodCount(), and anything else throws IndexOutOfBoundsException from the list.
        this._periodList.add(index, vPeriod);
    }

    public void clearPeriod() {
        this._periodList.clear();
    }

    /**
     * Method deleteReplace.
     */
    public void deleteReplace() {
        // Clears only the flag; the stored value stays, and getReplace still returns it.
        this._has_replace = false;
    }

    public java.util.Enumeration enumeratePeriod() {
        // Walks the live list rather than a copy.
        return new org.exolab.castor.util.IteratorEnumeration(this._periodList.iterator());
    }

    /**
     * Returns the value of field 'group'.
     */
    public int getGroup() {
        return this._group;
    }

    /**
     * Any index outside 0 to getPeriodCount() minus one ends in IndexOutOfBoundsException.
     */
    public nl.ixvodex.fews.castor.kisters.Period getPeriod(
            final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._periodList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.kisters.Period) _periodList.get(index);
    }

    /**
     * Copies the references into a new array sized to the list, so changing the array leaves the
     * list alone while the Period objects stay shared; an empty list gives a zero-length array.
     */
    public nl.ixvodex.fews.castor.kisters.Period[] getPeriod() {
        final int size = this._periodList.size();
        final nl.ixvodex.fews.castor.kisters.Period[] mArray = new nl.ixvodex.fews.castor.kisters.Period[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.kisters.Period) _periodList.get(index);
        }
        return mArray;
    }

    /**
     * Method getPeriodCount.
     */
    public int getPeriodCount() {
        return this._periodList.size();
    }

    /**
     * Returns the value of field 'replace'.
     */
    public boolean getReplace() {
        return this._replace;
    }

    /**
     * Method hasGroup.
     */
    public boolean hasGroup() {
        return this._has_group;
    }

    /**
     * Method hasReplace.
     */
    public boolean hasReplace() {
        return this._has_replace;
    }

    /**
     * Method isValid.
     */
    public boolean isValid() {
        // Only ValidationException maps to false; any other exception from validate passes through
        // to the caller.
        try {
            this.validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this object as XML under the descriptor rules, so a missing group or one
        // outside 0..255 can surface here as ValidationException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removePeriod(
            final nl.ixvodex.fews.castor.kisters.Period vPeriod) {
        // Removes the first entry equal to the argument by equals and returns false when there is
        // none; later duplicates stay.
        return this._periodList.remove(vPeriod);
    }

    /**
     * Sets the value of field 'group'.
     *
     * @param group the value of field 'group'.
     */
    public void setGroup(final int group) {
        this._group = group;
        // hasGroup reads this flag, and no method in this class lowers it again, so even
        // setGroup(0) counts as present for good.
        this._has_group = true;
    }

    /**
     * Replaces, never inserts: the index must name an existing entry, 0 to count minus one, or
     * IndexOutOfBoundsException follows.
     */
    public void setPeriod(
            final int index,
            final nl.ixvodex.fews.castor.kisters.Period vPeriod)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._periodList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._periodList.set(index, vPeriod);
    }

    /**
     * Clearing comes first, so a null array throws NullPointerException after the old entries are
     * gone; an empty array leaves the list empty, and null elements are added as they are.
     */
    public void setPeriod(
            final nl.ixvodex.fews.castor.kisters.Period[] periodArray) {
        //-- copy array
        this._periodList.clear();

        for (int i = 0; i < periodArray.length; i++) {
            this._periodList.add(periodArray[i]);
        }
    }

    /**
     * Sets the value of field 'replace'.
     *
     * @param replace the value of field 'replace'.
     */
    public void setReplace(
            final boolean replace) {
        this._replace = replace;
        this._has_replace = true;
    }

    /**
     * Method unmarshalPeriods.
     *
     * @param reader
     * @return Periods
     */
    public static nl.ixvodex.fews.castor.kisters.Periods unmarshalPeriods(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Builds a new Periods from the XML in reader through Castor; parse or mapping errors come
        // back as MarshalException and rule breaks as ValidationException.
        return (nl.ixvodex.fews.castor.kisters.Periods) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.kisters.Periods.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator each call checks the rules PeriodsDescriptor declares, such as group
        // being present and within 0..255.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
