package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Root of the reports XML: a version string, optional declarations and an ordered list of reports.
 * Castor reads and writes it through the marshal and unmarshal methods below.
 */
public class ReportsComplexType implements java.io.Serializable {

    /**
     * The field already holds "1.0" before the constructor body runs, and the constructor sets it
     * again through setVersion.
     */
    private java.lang.String _version = "1.0";

    private nl.ixvodex.fews.castor.ReportsDeclarationsComplexType _declarations;

    private java.util.ArrayList _reportList;

    public ReportsComplexType() {
        super();
        // setVersion is an overridable method called during construction, before _reportList is
        // created. An override that touches the list here would see null.
        setVersion("1.0");
        _reportList = new ArrayList();
    }

    /**
     * Appends with no checks, so null and duplicate reports are accepted.
     */
    public void addReport(
            final nl.ixvodex.fews.castor.ReportComplexType vReport)
    throws java.lang.IndexOutOfBoundsException {
        _reportList.add(vReport);
    }

    /**
     * ArrayList.add accepts 0 <= index <= size. With 5 reports, index 5 appends and index 6 throws
     * IndexOutOfBoundsException.
     */
    public void addReport(
            final int index,
            final nl.ixvodex.fews.castor.ReportComplexType vReport)
    throws java.lang.IndexOutOfBoundsException {
        _reportList.add(index, vReport);
    }

    public void clearReport(
    ) {
        _reportList.clear();
    }

    /**
     * Method enumerateReport.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateReport(
    ) {
        // This is backed by the live list. Adding or removing reports during enumeration makes the
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_reportList.iterator());
    }

    /**
     * Returns the value of field 'declarations'.
     * 
     * @return the value of field 'Declarations'.
     */
    public nl.ixvodex.fews.castor.ReportsDeclarationsComplexType getDeclarations(
    ) {
        return this._declarations;
    }

    public nl.ixvodex.fews.castor.ReportComplexType getReport(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _reportList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.ReportComplexType) _reportList.get(index);
    }

    /**
     * Method getReport.Returns the contents of the collection in an
     * Array.
     * 
     * @return ReportComplexType
     */
    public nl.ixvodex.fews.castor.ReportComplexType[] getReport(
    ) {
        // The zero-length array only supplies the element type. The result is a new, exactly sized
        // array, empty rather than null for no reports.
        nl.ixvodex.fews.castor.ReportComplexType[] mArray = new nl.ixvodex.fews.castor.ReportComplexType[0];
        return (nl.ixvodex.fews.castor.ReportComplexType[]) this._reportList.toArray(mArray);
    }

    /**
     * Method getReportCount.
     * 
     * @return int
     */
    public int getReportCount(
    ) {
        return this._reportList.size();
    }

    /**
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'Version'.
     */
    public java.lang.String getVersion(
    ) {
        return this._version;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeReport(
            final nl.ixvodex.fews.castor.ReportComplexType vReport) {
        // Only the first report equal by equals() is removed, and the method returns false if none
        // matched.
        boolean removed = _reportList.remove(vReport);
        return removed;
    }

    /**
     * Sets the value of field 'declarations'.
     * 
     * @param declarations the value of field 'declarations'.
     */
    public void setDeclarations(
            final nl.ixvodex.fews.castor.ReportsDeclarationsComplexType declarations) {
        this._declarations = declarations;
    }

    public void setReport(
            final int index,
            final nl.ixvodex.fews.castor.ReportComplexType vReport)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _reportList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _reportList.set(index, vReport);
    }

    /**
     * The list is cleared before the array is read. A null array throws NullPointerException and
     * leaves no reports. Entries are added one by one, so the caller's array is not shared.
     */
    public void setReport(
            final nl.ixvodex.fews.castor.ReportComplexType[] reportArray) {
        //-- copy array
        _reportList.clear();

        for (int i = 0; i < reportArray.length; i++) {
            _reportList.add(reportArray[i]);
        }
    }

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(
            final java.lang.String version) {
        // Any value is stored as given, including null; the "1.0" default is not restored.
        this._version = version;
    }

    /**
     * Method unmarshalReportsComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return ReportsComplexType
     */
    public static nl.ixvodex.fews.castor.ReportsComplexType unmarshalReportsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class handed to the Unmarshaller, which returns Object.
        return (nl.ixvodex.fews.castor.ReportsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportsComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
