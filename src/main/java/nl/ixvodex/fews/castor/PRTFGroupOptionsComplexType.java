package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class PRTFGroupOptionsComplexType.
 */
public class PRTFGroupOptionsComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _groupParameterList;


    //----------------/
    //- Constructors -/
    //----------------/

    public PRTFGroupOptionsComplexType() {
        super();
        // Created eagerly, so the parameter count starts at 0 and the array getter never returns
        // null.
        _groupParameterList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vGroupParameter
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void addGroupParameter(
            final PRTFParameterComplexType vGroupParameter)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate parameters are kept.
        _groupParameterList.add(vGroupParameter);
    }

    /**
     * 
     * 
     * @param index
     * @param vGroupParameter
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void addGroupParameter(
            final int index,
            final PRTFParameterComplexType vGroupParameter)
    throws java.lang.IndexOutOfBoundsException {
        // Index 0 to size inclusive is accepted, with size meaning append. Later parameters shift
        // up by one.
        _groupParameterList.add(index, vGroupParameter);
    }

    /**
     * Method clearGroupParameter.
     */
    public void clearGroupParameter() {
        _groupParameterList.clear();
    }

    /**
     * Method enumerateGroupParameter.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateGroupParameter() {
        // Walks the live list. Structural changes during enumeration raise
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_groupParameterList.iterator());
    }

    /**
     * Method getGroupParameter.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     * @return PRTFParameterComplexType
     */
    public PRTFParameterComplexType getGroupParameter(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _groupParameterList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Index == size passes the check above and is rejected by ArrayList.get. The usable range
        // is 0 to size-1.
        return (PRTFParameterComplexType) _groupParameterList.get(index);
    }

    /**
     * Method getGroupParameter.Returns the contents of the
     * collection in an Array.
     * 
     * @return PRTFParameterComplexType
     */
    public PRTFParameterComplexType[] getGroupParameter() {
        // A new array on every call. The parameter objects in it are shared with the list.
        final int size = _groupParameterList.size();
        final PRTFParameterComplexType[] mArray = new PRTFParameterComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (PRTFParameterComplexType) _groupParameterList.get(index);
        }
        return mArray;
    }

    /**
     * Method getGroupParameterCount.
     * 
     * @return int
     */
    public int getGroupParameterCount() {
        return _groupParameterList.size();
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid() {
        try {
            // Any ValidationException becomes false. Other runtime exceptions still propagate.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeGroupParameter.
     * 
     * @param vGroupParameter
     * @return boolean
     */
    public boolean removeGroupParameter(
            final PRTFParameterComplexType vGroupParameter) {
        // Removes only the first parameter equal under equals(). Returns false when none matches.
        boolean removed = _groupParameterList.remove(vGroupParameter);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vGroupParameter
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void setGroupParameter(
            final int index,
            final PRTFParameterComplexType vGroupParameter)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _groupParameterList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Index == size passes the check and is then rejected by ArrayList.set. The size never
        // changes here.
        _groupParameterList.set(index, vGroupParameter);
    }

    /**
     * 
     * 
     * @param vGroupParameterArray
     */
    public void setGroupParameter(
            final PRTFParameterComplexType[] vGroupParameterArray) {
        //-- copy array
        _groupParameterList.clear();
        // Runs after the clear, so a null array leaves the list empty. A zero-length array also
        // empties it.
        for (int i = 0; i < vGroupParameterArray.length; i++) {
                _groupParameterList.add(vGroupParameterArray[i]);
        }
    }

    /**
     * Method unmarshalPRTFGroupOptionsComplexType.
     * 
     * @param reader
     * @return PRTFGroupOptionsComplexType
     */
    public static nl.ixvodex.fews.castor.PRTFGroupOptionsComplexType unmarshalPRTFGroupOptionsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.PRTFGroupOptionsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PRTFGroupOptionsComplexType.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
