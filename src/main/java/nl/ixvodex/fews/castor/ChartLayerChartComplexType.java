package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * xs:complexType for a chart layer chart.
 *
 */
@SuppressWarnings("unused")
public class ChartLayerChartComplexType extends ChartComplexType implements Serializable {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * id used to reference this location.
     *
     */
    private String _locationId;

    /**
     * keeps track of state for field: _xOffSetPixels
     *
     */
    private boolean _has_xOffSetPixels;

    /**
     * Optional off-set in pixels for x.
     *
     */
    private int _xOffSetPixels;

    /**
     * keeps track of state for field: _yOffSetPixels
     *
     */
    private boolean _has_yOffSetPixels;

    /**
     * Optional off-set in pixels for y.
     *
     */
    private int _yOffSetPixels;

    /**
     * Input variable elements
     *
     */
    private ArrayList _inputVariableList = new ArrayList<>();

    /**
     * Filter identifiers
     *
     */
    private ArrayList _filterIdList = new ArrayList<>();

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addFilterId.
     *
     * @param vFilterId
     * @throws IndexOutOfBoundsException if the index
     *         given is outside the bounds of the collection
     */
    public void addFilterId(String vFilterId) throws IndexOutOfBoundsException {
        _filterIdList.add(vFilterId);
    }

    /**
     * Method addFilterId.
     *
     * @param index
     * @param vFilterId
     * @throws IndexOutOfBoundsException if the index
     *         given is outside the bounds of the collection
     */
    public void addFilterId(int index, String vFilterId) throws IndexOutOfBoundsException {
        // Inserts before the element at index and shifts later ones. An index equal to the size
        // appends, and ArrayList throws IndexOutOfBoundsException for anything outside 0 to size.
        _filterIdList.add(index, vFilterId);
    }

    /**
     * Method addInputVariable.
     *
     * @param vInputVariable
     * @throws IndexOutOfBoundsException if the index
     *         given is outside the bounds of the collection
     */
    public void addInputVariable(VariableComplexType vInputVariable) throws IndexOutOfBoundsException {
        _inputVariableList.add(vInputVariable);
    }

    /**
     * Method addInputVariable.
     *
     * @param index
     * @param vInputVariable
     * @throws IndexOutOfBoundsException if the index
     *         given is outside the bounds of the collection
     */
    public void addInputVariable(final int index, final VariableComplexType vInputVariable) throws IndexOutOfBoundsException {
        _inputVariableList.add(index, vInputVariable);
    }

    /**
     * Method clearFilterId.
     */
    public void clearFilterId() {
        _filterIdList.clear();
    }

    /**
     * Method clearInputVariable.
     */
    public void clearInputVariable() {
        _inputVariableList.clear();
    }

    /**
     * Method enumerateFilterId.
     *
     * @return Enumeration
     */
    public Enumeration enumerateFilterId() {
        // The enumeration reads the live list. ArrayList's iterator fails fast, so adding or
        // removing filter ids while enumerating throws ConcurrentModificationException.
        return new IteratorEnumeration(_filterIdList.iterator());
    }

    /**
     * Method enumerateInputVariable.
     *
     * @return Enumeration
     */
    public Enumeration enumerateInputVariable() {
        // Same live view as enumerateFilterId: changing the input variables while enumerating
        // throws ConcurrentModificationException.
        return new IteratorEnumeration(_inputVariableList.iterator());
    }

    /**
     * Method getFilterId.
     *
     * @param index
     * @return String
     * @throws IndexOutOfBoundsException if the index
     *         given is outside the bounds of the collection
     */
    public String getFilterId(final int index) throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _filterIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because entries only arrive through the String-typed add and set methods.
        return (String) _filterIdList.get(index);
    }

    /**
     * Method getFilterId.Returns the contents of the collection
     * in an Array.
     *
     * @return String[]
     */
    public String[] getFilterId() {
        final int size = _filterIdList.size();
        // Returns a copy, so changing the array does not change the list. An empty list gives an
        // empty array, never null.
        final String[] mArray = new String[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _filterIdList.get(index);
        }

        return mArray;
    }

    /**
     * Method getFilterIdCount.
     *
     * @return int
     */
    public int getFilterIdCount() {
        return _filterIdList.size();
    }

    /**
     * Method getInputVariable.
     *
     * @param index
     * @return VariableComplexType
     * @throws IndexOutOfBoundsException if the index
     *         given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.VariableComplexType getInputVariable(final int index) throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _inputVariableList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (VariableComplexType) _inputVariableList.get(index);
    }

    /**
     * Method getInputVariable.Returns the contents of the collection
     * in an Array.
     *
     * @return VariableComplexType[]
     */
    public nl.ixvodex.fews.castor.VariableComplexType[] getInputVariable() {
        final int size = _inputVariableList.size();
        // Returns a copy of the list. An empty list gives a zero-length array.
        final VariableComplexType[] mArray = new VariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (VariableComplexType) _inputVariableList.get(index);
        }
        return mArray;
    }

    /**
     * Method getInputVariableCount.
     *
     * @return int
     */
    public int getInputVariableCount() {
        return _inputVariableList.size();
    }

    /**
     * Returns the value of field 'locationId'. The field
     * 'locationId' has the following description: id used to
     * reference this location.
     *
     * @return String
     * @return the value of field 'LocationId'.
     */
    public String getLocationId() {
        return _locationId;
    }

    /**
     * Returns the value of field 'xOffSetPixels'. The field
     * 'xOffSetPixels' has the following description: Optional
     * off-set in pixels for x.
     *
     * @return int
     * @return the value of field 'XOffSetPixels'.
     */
    public int getXOffSetPixels() {
        // Returns 0 when never set, so call hasXOffSetPixels to tell an unset offset from an
        // explicit 0.
        return _xOffSetPixels;
    }

    /**
     * Returns the value of field 'yOffSetPixels'. The field
     * 'yOffSetPixels' has the following description: Optional
     * off-set in pixels for y.
     *
     * @return int
     * @return the value of field 'YOffSetPixels'.
     */
    public int getYOffSetPixels() {
        // Returns 0 when never set, so call hasYOffSetPixels to tell an unset offset from an
        // explicit 0.
        return _yOffSetPixels;
    }

    /**
     * Method hasXOffSetPixels.
     *
     * @return boolean
     */
    public boolean hasXOffSetPixels() {
        // True only after setXOffSetPixels has been called. Nothing in this class clears it again.
        return _has_xOffSetPixels;
    }

    /**
     * Method hasYOffSetPixels.
     *
     * @return boolean
     */
    public boolean hasYOffSetPixels() {
        return _has_yOffSetPixels;
    }

    /**
     * Method isValid.
     *
     * @return boolean
     */
    @Override
    public boolean isValid() {
        // Turns a ValidationException into false, so the failure reason is lost. Call validate()
        // to see it.
        try {
            validate();
        } catch (final ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     * @throws MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void marshal(final Writer out) throws MarshalException, ValidationException {
        // Writes this object as XML through Castor's static marshaller, which can reject invalid
        // content with ValidationException.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws IOException if an IOException occurs during
     * marshaling
     * @throws ValidationException if this
     * object is an invalid instance according to the schema
     * @throws MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    @Override
    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeFilterId.
     *
     * @param vFilterId
     * @return boolean
     */
    public boolean removeFilterId(final String vFilterId) {
        // Removes only the first entry equal to vFilterId, and returns false if none matches.
        return _filterIdList.remove(vFilterId);
    }

    /**
     * Method removeInputVariable.
     *
     * @param vInputVariable
     * @return boolean
     */
    public boolean removeInputVariable(final nl.ixvodex.fews.castor.VariableComplexType vInputVariable) {
        // Removes only the first entry equal to vInputVariable, and returns false if none matches.
        return _inputVariableList.remove(vInputVariable);
    }

    /**
     * Method setFilterId.
     *
     * @param index
     * @param vFilterId
     * @throws IndexOutOfBoundsException if the index
     *         given is outside the bounds of the collection
     */
    public void setFilterId(final int index, final String vFilterId) throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _filterIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _filterIdList.set(index, vFilterId);
    }

    /**
     * Method setFilterId.
     *
     * @param vFilterIdArray
     */
    public void setFilterId(final String[] vFilterIdArray) {
        //-- copy array
        _filterIdList.clear();

        // The old contents are cleared first, so a null array leaves the list empty before the
        // NullPointerException. The array itself is not kept, only its elements.
        for (int i = 0; i < vFilterIdArray.length; i++) {
            _filterIdList.add(vFilterIdArray[i]);
        }
    }

    /**
     * Method setInputVariable.
     *
     * @param index
     * @param vInputVariable
     * @throws IndexOutOfBoundsException if the index
     *         given is outside the bounds of the collection
     */
    public void setInputVariable(final int index, final nl.ixvodex.fews.castor.VariableComplexType vInputVariable) throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _inputVariableList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _inputVariableList.set(index, vInputVariable);
    }

    /**
     * Method setInputVariable.
     *
     * @param vInputVariableArray
     */
    public void setInputVariable(final nl.ixvodex.fews.castor.VariableComplexType[] vInputVariableArray) {
        //-- copy array
        _inputVariableList.clear();

        // The list is cleared before copying, so a null array leaves it empty before the
        // NullPointerException is thrown.
        for (int i = 0; i < vInputVariableArray.length; i++) {
            _inputVariableList.add(vInputVariableArray[i]);
        }
    }

    /**
     * Sets the value of field 'locationId'. The field 'locationId'
     * has the following description: id used to reference this
     * location.
     *
     */
    public void setLocationId(final String locationId) {
        _locationId = locationId;
    }

    /**
     * Sets the value of field 'xOffSetPixels'. The field
     * 'xOffSetPixels' has the following description: Optional
     * off-set in pixels for x.
     *
     * @param xOffSetPixels the value of field
     * 'xOffSetPixels'.
     */
    public void setXOffSetPixels(final int xOffSetPixels) {
        _xOffSetPixels = xOffSetPixels;
        // Setting the flag marks the offset as present, even when the value is 0.
        _has_xOffSetPixels = true;
    }

    /**
     * Sets the value of field 'yOffSetPixels'. The field
     * 'yOffSetPixels' has the following description: Optional
     * off-set in pixels for y.
     *
     * @param yOffSetPixels the value of field
     * 'yOffSetPixels'.
     */
    public void setYOffSetPixels(final int yOffSetPixels) {
        _yOffSetPixels = yOffSetPixels;
        // Marks the y offset as present, so an explicit 0 is kept apart from an unset value.
        _has_yOffSetPixels = true;
    }

    public static ChartLayerChartComplexType unmarshalChartLayerChartComplexType(final Reader reader) throws MarshalException, ValidationException {
        // The cast holds because the unmarshaller is asked for this class. Malformed or invalid
        // XML raises MarshalException or ValidationException instead.
        return (ChartLayerChartComplexType)
                Unmarshaller.unmarshal(ChartLayerChartComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws ValidationException if this object
     * is an invalid instance according to the schema
     */
    @Override
    public void validate() throws ValidationException {
        // A new Validator is created on each call, and it throws on the first rule this object
        // breaks.
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
