/*
 * Holds the data of a schematic status display panel report as Castor-bound XML content: two
 * ordered lists (variable definitions and transformation functions), one choice object, and an
 * optional width and height. Callers fill the object through the add and set methods. They then
 * marshal it to a Writer or SAX handler, or build one from XML with the static unmarshal method.
 * Validation runs Castor's Validator over the current state. The two lists are created in the
 * constructor and never reassigned, so they are never null.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class SchematicStatusDisplayPanelReportComplexType implements java.io.Serializable {
    /**
     * Untyped list: the element type is kept only by the add and set signatures and by the casts
     * in the getters.
     */
    private java.util.ArrayList _variableList;
    private java.util.ArrayList _transformationList;
    private nl.ixvodex.fews.castor.SchematicStatusDisplayPanelReportComplexTypeChoice _schematicStatusDisplayPanelReportComplexTypeChoice;
    /**
     * _width and _height default to 0, so the _has_ flags tell an explicit 0 from no value. After
     * setWidth(0), hasWidth() is true; a new object also returns 0 from getWidth() but false from
     * hasWidth().
     */
    private int _width;
    private boolean _has_width;
    private int _height;
    private boolean _has_height;

    /**
     * Creates both lists empty, so add, count and enumerate work at once; the choice stays null
     * and width and height stay unset.
     */
    public SchematicStatusDisplayPanelReportComplexType() {
        super();
        this._variableList = new java.util.ArrayList();
        this._transformationList = new java.util.ArrayList();
    }
	 public void addTransformation(final nl.ixvodex.fews.castor.TransformationFunctionComplexType vTransformation)
        throws java.lang.IndexOutOfBoundsException {
        this._transformationList.add(vTransformation);
    }

	 /**
	  * Inserts at index and shifts later elements right. ArrayList.add accepts 0..size, so with 3
	  * elements index 3 appends and index 4 throws IndexOutOfBoundsException.
	  */
	 public void addTransformation(final int index, final nl.ixvodex.fews.castor.TransformationFunctionComplexType vTransformation)
        throws java.lang.IndexOutOfBoundsException {
        this._transformationList.add(index, vTransformation);
    }

	 public void addVariable(final nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType vVariable)
        throws java.lang.IndexOutOfBoundsException {
        this._variableList.add(vVariable);
    }

	 public void addVariable(final int index, final nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType vVariable)
        throws java.lang.IndexOutOfBoundsException {
        this._variableList.add(index, vVariable);
    }

    public void clearTransformation() {
        this._transformationList.clear();
    }

    public void clearVariable() {
        this._variableList.clear();
    }

    /**
     * Wraps a live iterator over the list, so adding or removing transformations while enumerating
     * makes the iterator throw ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateTransformation() {
        return new org.exolab.castor.util.IteratorEnumeration(this._transformationList.iterator());
    }

    public java.util.Enumeration enumerateVariable() {
        return new org.exolab.castor.util.IteratorEnumeration(this._variableList.iterator());
    }

    public int getHeight(
    ) {
        return this._height;
    }

    public nl.ixvodex.fews.castor.SchematicStatusDisplayPanelReportComplexTypeChoice getSchematicStatusDisplayPanelReportComplexTypeChoice(
    ) {
        return this._schematicStatusDisplayPanelReportComplexTypeChoice;
    }

    public nl.ixvodex.fews.castor.TransformationFunctionComplexType getTransformation(final int index)
        throws java.lang.IndexOutOfBoundsException {
        // This check stops negative indexes, and ArrayList.get throws the same exception for any
        // index at or past size, so only 0..size-1 returns an element.
        if ((index < 0) || (index > this._transformationList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.TransformationFunctionComplexType) _transformationList.get(index);
    }

    /**
     * Copies the list into a new array of exactly getTransformationCount() elements. Changing the
     * array does not change the list, but the elements are the same objects.
     */
    public nl.ixvodex.fews.castor.TransformationFunctionComplexType[] getTransformation(
    ) {
        final int size = this._transformationList.size();
        final nl.ixvodex.fews.castor.TransformationFunctionComplexType[] mArray = new nl.ixvodex.fews.castor.TransformationFunctionComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.TransformationFunctionComplexType) this._transformationList.get(index);
        }
        return mArray;
    }

    public int getTransformationCount(
    ) {
        return this._transformationList.size();
    }

    public nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType getVariable(final int index)
        throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > this._variableList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType) _variableList.get(index);
    }

    public nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType[] getVariable(
    ) {
        final int size = this._variableList.size();
        final nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType[] mArray = new nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType) this._variableList.get(index);
        }
        return mArray;
    }

    public int getVariableCount(
    ) {
        return this._variableList.size();
    }

    public int getWidth(
    ) {
        return this._width;
    }

    public boolean hasHeight(
    ) {
        return this._has_height;
    }

    public boolean hasWidth(
    ) {
        return this._has_width;
    }

    /**
     * Only ValidationException becomes false; any other exception from validate() propagates.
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
     * Castor writes this object by its runtime class, so a subclass instance is written with the
     * subclass's fields.
     */
    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {

        Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {

        Marshaller.marshal(this, handler);
    }

	 /**
	  * Removes only the first element equal to the argument by equals() and returns false when
	  * none matches; later duplicates stay in the list.
	  */
	 public boolean removeTransformation(final nl.ixvodex.fews.castor.TransformationFunctionComplexType vTransformation) {
        return this._transformationList.remove(vTransformation);
    }

	 public boolean removeVariable(final nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType vVariable) {
        return this._variableList.remove(vVariable);
    }

	 /**
	  * Setting the value also marks it present; nothing in this class clears the flag again.
	  */
	 public void setHeight(final int height) {
        this._height = height;
        this._has_height = true;
    }

	 public void setSchematicStatusDisplayPanelReportComplexTypeChoice(final nl.ixvodex.fews.castor.SchematicStatusDisplayPanelReportComplexTypeChoice schematicStatusDisplayPanelReportComplexTypeChoice) {
        this._schematicStatusDisplayPanelReportComplexTypeChoice = schematicStatusDisplayPanelReportComplexTypeChoice;
    }

	 public void setTransformation(final int index, final nl.ixvodex.fews.castor.TransformationFunctionComplexType vTransformation)
        throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > this._transformationList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._transformationList.set(index, vTransformation);
    }

	 /**
	  * Replaces the whole list with the array contents in order. A null array throws
	  * NullPointerException after the list has already been cleared, leaving it empty.
	  */
	 public void setTransformation(final nl.ixvodex.fews.castor.TransformationFunctionComplexType[] transformationArray) {
        //-- copy array
        this._transformationList.clear();

        for (int i = 0; i < transformationArray.length; i++) {
            this._transformationList.add(transformationArray[i]);
        }
    }

	 /**
	  * As with getVariable(int), any index outside 0..size-1 ends in IndexOutOfBoundsException,
	  * either from this check or from ArrayList.set; this method never grows the list.
	  */
	 public void setVariable(final int index, final nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType vVariable)
        throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > this._variableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._variableList.set(index, vVariable);
    }

	 public void setVariable(final nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType[] variableArray) {
        //-- copy array
        this._variableList.clear();

        for (int i = 0; i < variableArray.length; i++) {
            this._variableList.add(variableArray[i]);
        }
    }

	 public void setWidth(final int width) {
        this._width = width;
        this._has_width = true;
    }

	 /**
	  * Reads one instance from XML through Castor and casts the result; malformed or mismatched
	  * input surfaces as MarshalException or ValidationException.
	  */
	 public static nl.ixvodex.fews.castor.SchematicStatusDisplayPanelReportComplexType unmarshalSchematicStatusDisplayPanelReportComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.SchematicStatusDisplayPanelReportComplexType)
                Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SchematicStatusDisplayPanelReportComplexType.class, reader);
    }

    /**
     * Builds a fresh Castor Validator on each call and checks this object against the rules of its
     * class descriptor, throwing ValidationException when a rule fails.
     */
    public void validate(
    )
            throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
