package nl.ixvodex.fews.castor;

/**
 * An ordered list of DashboardComplexType entries. The descriptor requires at least one entry.
 */
public class PredefinedDashboardsComplexType implements java.io.Serializable {
      //----------------------/
    //- Class/Member Variables -/
    //----------------------/

     private java.util.ArrayList _dashboardList;


      //----------------/
     //- Constructors -/
    //----------------/

    public PredefinedDashboardsComplexType() {
        super();
        // Created once in the constructor and only cleared afterwards, so it is never null. It is
        // a raw list, so reads cast to DashboardComplexType.
        this._dashboardList = new java.util.ArrayList<>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vDashboard
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDashboard(
            final nl.ixvodex.fews.castor.DashboardComplexType vDashboard)
    throws java.lang.IndexOutOfBoundsException {
        // Appends without checks, so null and duplicate entries are kept.
        this._dashboardList.add(vDashboard);
    }

    /**
     * 
     * 
     * @param index
     * @param vDashboard
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDashboard(
            final int index,
            final nl.ixvodex.fews.castor.DashboardComplexType vDashboard)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList allows index equal to size, which appends. An index beyond size makes
        // ArrayList throw IndexOutOfBoundsException.
        this._dashboardList.add(index, vDashboard);
    }

    /**
     * Method clearDashboard
     */
    public void clearDashboard(
    ) {
        this._dashboardList.clear();
    }

    /**
     * Method enumerateDashboard
     */
    public java.util.Enumeration enumerateDashboard(
    ) {
        // Wraps a live iterator over the list. Changing the list while enumerating makes the
        // ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._dashboardList.iterator());
    }

    /**
     * Method getDashboard
     * 
     * @param index
     * @return is datatype
     * nl.ixvodex.fews.castor.DashboardComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.DashboardComplexType getDashboard(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._dashboardList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.DashboardComplexType) _dashboardList.get(index);
    }

    /**
     * Method getDashboard
     * 
     * @return value
     */
    public nl.ixvodex.fews.castor.DashboardComplexType[] getDashboard(
    ) {
        final nl.ixvodex.fews.castor.DashboardComplexType[] array = new nl.ixvodex.fews.castor.DashboardComplexType[0];
        // The zero-length array only fixes the element type. toArray returns a new array sized to
        // the list, so changing the array does not change the list, although the elements are
        // shared.
        return (nl.ixvodex.fews.castor.DashboardComplexType[]) this._dashboardList.toArray(array);
    }

    /**
     * Method getDashboardCount
     * 
     * @return size
     */
    public int getDashboardCount(
    ) {
        return this._dashboardList.size();
    }

    /**
     * Method isValid
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vDashboard
     * @return true if the object was removed from the collection.
     */
    public boolean removeDashboard(
            final nl.ixvodex.fews.castor.DashboardComplexType vDashboard) {
        // Matches by equals and removes only the first matching entry.
        final boolean removed = _dashboardList.remove(vDashboard);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vDashboard
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDashboard(
            final int index,
            final nl.ixvodex.fews.castor.DashboardComplexType vDashboard)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._dashboardList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place without changing the list size.
        this._dashboardList.set(index, vDashboard);
    }

    /**
     * 
     * 
     * @param vDashboardArray
     */
    public void setDashboard(
            final nl.ixvodex.fews.castor.DashboardComplexType[] vDashboardArray) {
        //-- copy array
        _dashboardList.clear();

        // The list is cleared before copying, so the array replaces the previous contents. A null
        // array throws NullPointerException after the list is already empty.
        for (int i = 0; i < vDashboardArray.length; i++) {
                this._dashboardList.add(vDashboardArray[i]);
        }
    }

    /**
     * Method unmarshalPredefinedDashboardsComplexType
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.PredefinedDashboardsComplexType
     */
    public static nl.ixvodex.fews.castor.PredefinedDashboardsComplexType unmarshalPredefinedDashboardsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.PredefinedDashboardsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PredefinedDashboardsComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Validation fails when the list is empty, because dashboard has minOccurs 1.
        validator.validate(this);
    }

}
