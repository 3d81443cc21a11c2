/*
 * Collects an adapter activity's date format with three ordered lists: input strings, output
 * strings and AdapterMappingComplexType entries. The lists are created in the constructor and only
 * grow through the add methods; no method removes an entry or replaces a list. Each getter builds
 * a new array from its list in the order of insertion, so changing a returned array leaves the
 * stored lists as they are.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AdapterActivityComplexType.
 * 
 * Bound through AdapterActivityComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class AdapterActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _dateFormat.
     */
    private java.lang.String _dateFormat;

    /**
     * Field _inputList.
     */
    private java.util.ArrayList _inputList;

    /**
     * Field _outputList.
     */
    private java.util.ArrayList _outputList;

    /**
     * Field _mappingList.
     */
    private java.util.ArrayList _mappingList;


      //----------------/
     //- Constructors -/
    //----------------/

    public AdapterActivityComplexType() {
        super();
        // The lists start empty rather than null, so the getters return zero-length arrays before
        // anything is added.
        this._inputList = new java.util.ArrayList();
        this._outputList = new java.util.ArrayList();
        this._mappingList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addInput(final java.lang.String vInput) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, keeping duplicates and null values, so getInput reports values in
        // the order they were added.
        this._inputList.add(vInput);
    }

    public void addMapping(final AdapterMappingComplexType vMapping) throws java.lang.IndexOutOfBoundsException {
        this._mappingList.add(vMapping);
    }

    public void addOutput(final java.lang.String vOutput) throws java.lang.IndexOutOfBoundsException {
        this._outputList.add(vOutput);
    }

    public java.lang.String getDateFormat() {
        return this._dateFormat;
    }

    public java.lang.String[] getInput() {
        // The zero-length array only gives toArray the element type; toArray allocates a new array
        // of the right size when the list has entries.
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._inputList.toArray(array);
    }

    public AdapterMappingComplexType[] getMapping() {
        AdapterMappingComplexType[] array = new AdapterMappingComplexType[0];
        return (AdapterMappingComplexType[]) this._mappingList.toArray(array);
    }

    public java.lang.String[] getOutput() {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._outputList.toArray(array);
    }

    public void setDateFormat(final java.lang.String dateFormat) {
        this._dateFormat = dateFormat;
    }

}
