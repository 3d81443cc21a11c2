/*
 * Holds the configuration of one overtopping module run: a version string, a general settings
 * object, the chosen method, and four ordered lists of input files, output files, data mappings
 * and coefficient mappings. Each list is created empty in the constructor and only grows through
 * its add method. Callers read a list back either as a fresh typed array or as an Enumeration. The
 * single-valued fields start as null and hold whatever reference the setter last received.
 */
package nl.ixvodex.fews.castor;

/**
 * Class OvertoppingModuleComplexType.
 * 
 * Bound through OvertoppingModuleComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class OvertoppingModuleComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _version.
     */
    private java.lang.String _version;

    /**
     * Field _general.
     */
    private OvertoppingGeneralComplexType _general;

    /**
     * Field _overtoppingMethod.
     */
    private nl.ixvodex.fews.castor.types.OvertoppingMethodEnumStringType _overtoppingMethod;

    /**
     * Field _inputList.
     */
    private java.util.ArrayList _inputList;

    /**
     * Field _outputList.
     */
    private java.util.ArrayList _outputList;

    /**
     * Field _mappingsList.
     */
    private java.util.ArrayList _mappingsList;

    /**
     * Field _coefficientsList.
     */
    private java.util.ArrayList _coefficientsList;


      //----------------/
     //- Constructors -/
    //----------------/

    public OvertoppingModuleComplexType() {
        super();
        // The lists are created here and never reassigned, so the list methods never meet a null
        // list; a fresh object reports 0 from getCoefficientsCount and getMappingsCount and an
        // empty array from each array getter.
        this._inputList = new java.util.ArrayList();
        this._outputList = new java.util.ArrayList();
        this._mappingsList = new java.util.ArrayList();
        this._coefficientsList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addCoefficients(final OvertoppingDataCoefficientMappingsComplexType vCoefficients) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end with no null or duplicate check, so the same object can appear more
        // than once, and the order of calls is the order later returned.
        this._coefficientsList.add(vCoefficients);
    }

    /**
     * Input and output files share the element type OvertoppingFileComplexType but live in
     * separate lists, so adding to one never affects the other.
     */
    public void addInput(final OvertoppingFileComplexType vInput) throws java.lang.IndexOutOfBoundsException {
        this._inputList.add(vInput);
    }

    public void addMappings(final OvertoppingFileDataMappingsComplexType vMappings) throws java.lang.IndexOutOfBoundsException {
        this._mappingsList.add(vMappings);
    }

    public void addOutput(final OvertoppingFileComplexType vOutput) throws java.lang.IndexOutOfBoundsException {
        this._outputList.add(vOutput);
    }

    public java.util.Enumeration enumerateCoefficients() {
        // The Enumeration walks the live list through its iterator, so adding to the list while
        // enumerating can make it throw ConcurrentModificationException.
        return java.util.Collections.enumeration(this._coefficientsList);
    }

    public java.util.Enumeration enumerateInput() {
        return java.util.Collections.enumeration(this._inputList);
    }

    public java.util.Enumeration enumerateMappings() {
        return java.util.Collections.enumeration(this._mappingsList);
    }

    public java.util.Enumeration enumerateOutput() {
        return java.util.Collections.enumeration(this._outputList);
    }

    public OvertoppingDataCoefficientMappingsComplexType[] getCoefficients() {
        // The zero-length array only fixes the runtime type; toArray allocates a new array of
        // exactly the list size, e.g. three added entries give a length-3 array in insertion
        // order. The cast is needed because the list is raw. The array is new, but its elements
        // are the same objects held in the list.
        OvertoppingDataCoefficientMappingsComplexType[] array = new OvertoppingDataCoefficientMappingsComplexType[0];
        return (OvertoppingDataCoefficientMappingsComplexType[]) this._coefficientsList.toArray(array);
    }

    /**
     * Counts exist only for coefficients and mappings; for input and output, the length of the
     * returned array gives the same number.
     */
    public int getCoefficientsCount() {
        return this._coefficientsList.size();
    }

    public OvertoppingGeneralComplexType getGeneral() {
        return this._general;
    }

    public OvertoppingFileComplexType[] getInput() {
        OvertoppingFileComplexType[] array = new OvertoppingFileComplexType[0];
        return (OvertoppingFileComplexType[]) this._inputList.toArray(array);
    }

    public OvertoppingFileDataMappingsComplexType[] getMappings() {
        OvertoppingFileDataMappingsComplexType[] array = new OvertoppingFileDataMappingsComplexType[0];
        return (OvertoppingFileDataMappingsComplexType[]) this._mappingsList.toArray(array);
    }

    public int getMappingsCount() {
        return this._mappingsList.size();
    }

    public OvertoppingFileComplexType[] getOutput() {
        OvertoppingFileComplexType[] array = new OvertoppingFileComplexType[0];
        return (OvertoppingFileComplexType[]) this._outputList.toArray(array);
    }

    public nl.ixvodex.fews.castor.types.OvertoppingMethodEnumStringType getOvertoppingMethod() {
        return this._overtoppingMethod;
    }

    public java.lang.String getVersion() {
        return this._version;
    }

    /**
     * Stores the reference as given, null included; getGeneral returns that same object, so later
     * changes made through it show up here.
     */
    public void setGeneral(final OvertoppingGeneralComplexType general) {
        this._general = general;
    }

    public void setOvertoppingMethod(final nl.ixvodex.fews.castor.types.OvertoppingMethodEnumStringType overtoppingMethod) {
        this._overtoppingMethod = overtoppingMethod;
    }

    public void setVersion(final java.lang.String version) {
        this._version = version;
    }

}
