package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.TidalPeakCorrectionInputSelectionEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Bound data object for the tidal peak correction function. It holds the input and output
 * variables, the surge search period, two selection settings and an ordered list of peaks.
 */
public class TidalPeakCorrectionComplexType extends FunctionBaseComplexType implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private InputVariableComplexType _inputObservedPeakVariable;

    private InputVariableComplexType _inputAstroVariable;

    private InputVariableComplexType _inputAstroPeakVariable;

    private InputVariableComplexType _inputSurgeForecastVariable;

    private RelativePeriodComplexType _surgeSearchPeriod;

    /**
     * Holds only PeakCorrectionComplexType, because every add and set method is typed. This is
     * what keeps the casts in getPeak valid. The list is created in the constructor and is never
     * replaced, only cleared and refilled, so it is never null.
     */
    private java.util.ArrayList _peakList;

    private java.lang.String _correctionConstantAttributeId;

    private TidalPeakCorrectionInputSelectionEnumStringType _inputPeakSelectionVariable;

    private TidalPeakCorrectionInputSelectionEnumStringType _inputTimeSelectionVariable;

    private OutputPeakCorrectionComplexType _outputPeak;

    private OutputVariableComplexType _outputVariable;

    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review.TidalPeakCorrectionFunction";

      //----------------/
     //- Constructors -/
    //----------------/

    public TidalPeakCorrectionComplexType() {
        super();
        _peakList = new java.util.ArrayList();
        // This runs after the field initializer, so the constructor's value is the one that stays.
        // Both currently name the same class, and they should stay equal.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review.TidalPeakCorrectionFunction");

    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * @param vPeak
     */
    public void addPeak(PeakCorrectionComplexType vPeak)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null entries and duplicates are both accepted.
        _peakList.add(vPeak);
    } //-- void addPeak(PeakCorrectionComplexType) 

    /**
     * @param index
     * @param vPeak
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPeak(int index, PeakCorrectionComplexType vPeak)
            throws java.lang.IndexOutOfBoundsException {
        // ArrayList accepts an index from 0 to size inclusive and shifts the later elements right.
        _peakList.add(index, vPeak);
    } //-- void addPeak(int, PeakCorrectionComplexType) 

    public void clearPeak() {
        _peakList.clear();
    } //-- void clearPeak() 

    public java.util.Enumeration enumeratePeak() {
        // The enumeration is backed by the live list's iterator. Changing the list while it is
        // being walked makes the next step fail with ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_peakList.iterator());
    } //-- java.util.Enumeration enumeratePeak() 

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'ClassName'.
     */
    public java.lang.String getClassName() {
        return this._className;
    } //-- java.lang.String getClassName() 

    /**
     * Returns the value of field 'correctionConstantAttributeId'.
     * 
     * @return the value of field 'CorrectionConstantAttributeId'.
     */
    public java.lang.String getCorrectionConstantAttributeId() {
        return this._correctionConstantAttributeId;
    } //-- java.lang.String getCorrectionConstantAttributeId() 

    /**
     * Returns the value of field 'inputAstroPeakVariable'.
     * 
     * @return the value of field 'InputAstroPeakVariable'.
     */
    public InputVariableComplexType getInputAstroPeakVariable() {
        return this._inputAstroPeakVariable;
    } //-- InputVariableComplexType getInputAstroPeakVariable() 

    /**
     * Returns the value of field 'inputAstroVariable'.
     * 
     * @return the value of field 'InputAstroVariable'.
     */
    public InputVariableComplexType getInputAstroVariable() {
        return this._inputAstroVariable;
    } //-- InputVariableComplexType getInputAstroVariable() 

    /**
     * Returns the value of field 'inputObservedPeakVariable'.
     * 
     * @return the value of field 'InputObservedPeakVariable'.
     */
    public InputVariableComplexType getInputObservedPeakVariable() {
        return this._inputObservedPeakVariable;
    } //-- InputVariableComplexType getInputObservedPeakVariable() 

    /**
     * Returns the value of field 'inputPeakSelectionVariable'.
     * 
     * @return the value of field 'InputPeakSelectionVariable'.
     */
    public TidalPeakCorrectionInputSelectionEnumStringType getInputPeakSelectionVariable() {
        return this._inputPeakSelectionVariable;
    } //-- TidalPeakCorrectionInputSelectionEnumStringType getInputPeakSelectionVariable() 

    /**
     * Returns the value of field 'inputSurgeForecastVariable'.
     * 
     * @return the value of field 'InputSurgeForecastVariable'.
     */
    public InputVariableComplexType getInputSurgeForecastVariable() {
        return this._inputSurgeForecastVariable;
    } //-- InputVariableComplexType getInputSurgeForecastVariable() 

    /**
     * Returns the value of field 'inputTimeSelectionVariable'.
     * 
     * @return the value of field 'InputTimeSelectionVariable'.
     */
    public TidalPeakCorrectionInputSelectionEnumStringType getInputTimeSelectionVariable() {
        return this._inputTimeSelectionVariable;
    } //-- TidalPeakCorrectionInputSelectionEnumStringType getInputTimeSelectionVariable() 

    /**
     * Returns the value of field 'outputPeak'.
     * 
     * @return the value of field 'OutputPeak'.
     */
    public OutputPeakCorrectionComplexType getOutputPeak() {
        return this._outputPeak;
    } //-- OutputPeakCorrectionComplexType getOutputPeak() 

    /**
     * Returns the value of field 'outputVariable'.
     * 
     * @return the value of field 'OutputVariable'.
     */
    public OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    } //-- OutputVariableComplexType getOutputVariable() 

    /**
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public PeakCorrectionComplexType getPeak(int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _peakList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (PeakCorrectionComplexType) _peakList.get(index);
    } //-- PeakCorrectionComplexType getPeak(int) 

    /**
     * @return PeakCorrectionComplexType
     */
    public PeakCorrectionComplexType[] getPeak() {
        // Returns a new array, so resizing or reassigning its slots leaves the list unchanged,
        // though the elements themselves are shared. An empty list gives a zero-length array,
        // never null.
        int size = _peakList.size();
        PeakCorrectionComplexType[] mArray = new PeakCorrectionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (PeakCorrectionComplexType) _peakList.get(index);
        }
        return mArray;
    } //-- PeakCorrectionComplexType[] getPeak() 

    public int getPeakCount() {
        return _peakList.size();
    } //-- int getPeakCount() 

    /**
     * Returns the value of field 'surgeSearchPeriod'.
     * 
     * @return the value of field 'SurgeSearchPeriod'.
     */
    public RelativePeriodComplexType getSurgeSearchPeriod() {
        return this._surgeSearchPeriod;
    } //-- RelativePeriodComplexType getSurgeSearchPeriod() 

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            // Only a ValidationException is turned into false. Any other runtime exception still
            // reaches the caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
                org.exolab.castor.xml.ValidationException {
        // The output is built from this object's descriptor and can fail with ValidationException
        // if required content is missing.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException,
                org.exolab.castor.xml.MarshalException,
                org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * @param vPeak
     */
    public boolean removePeak(PeakCorrectionComplexType vPeak) {
        // Removes only the first element equal to vPeak, and returns false when none matches.
        return _peakList.remove(vPeak);
    } //-- boolean removePeak(PeakCorrectionComplexType) 

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    public void setClassName(java.lang.String className) {
        this._className = className;
    } //-- void setClassName(java.lang.String) 

    /**
     * Sets the value of field 'correctionConstantAttributeId'.
     * 
     * @param correctionConstantAttributeId the value of field
     * 'correctionConstantAttributeId'.
     */
    public void setCorrectionConstantAttributeId(java.lang.String correctionConstantAttributeId) {
        this._correctionConstantAttributeId = correctionConstantAttributeId;
    } //-- void setCorrectionConstantAttributeId(java.lang.String) 

    /**
     * Sets the value of field 'inputAstroPeakVariable'.
     * 
     * @param inputAstroPeakVariable the value of field
     * 'inputAstroPeakVariable'.
     */
    public void setInputAstroPeakVariable(InputVariableComplexType inputAstroPeakVariable) {
        this._inputAstroPeakVariable = inputAstroPeakVariable;
    } //-- void setInputAstroPeakVariable(InputVariableComplexType) 

    /**
     * Sets the value of field 'inputAstroVariable'.
     * 
     * @param inputAstroVariable the value of field
     * 'inputAstroVariable'.
     */
    public void setInputAstroVariable(InputVariableComplexType inputAstroVariable) {
        this._inputAstroVariable = inputAstroVariable;
    } //-- void setInputAstroVariable(InputVariableComplexType) 

    /**
     * Sets the value of field 'inputObservedPeakVariable'.
     * 
     * @param inputObservedPeakVariable the value of field
     * 'inputObservedPeakVariable'.
     */
    public void setInputObservedPeakVariable(InputVariableComplexType inputObservedPeakVariable) {
        this._inputObservedPeakVariable = inputObservedPeakVariable;
    } //-- void setInputObservedPeakVariable(InputVariableComplexType) 

    /**
     * Sets the value of field 'inputPeakSelectionVariable'.
     * 
     * @param inputPeakSelectionVariable the value of field
     * 'inputPeakSelectionVariable'.
     */
    public void setInputPeakSelectionVariable(TidalPeakCorrectionInputSelectionEnumStringType inputPeakSelectionVariable) {
        this._inputPeakSelectionVariable = inputPeakSelectionVariable;
    } //-- void setInputPeakSelectionVariable(TidalPeakCorrectionInputSelectionEnumStringType) 

    /**
     * Sets the value of field 'inputSurgeForecastVariable'.
     * 
     * @param inputSurgeForecastVariable the value of field
     * 'inputSurgeForecastVariable'.
     */
    public void setInputSurgeForecastVariable(InputVariableComplexType inputSurgeForecastVariable) {
        this._inputSurgeForecastVariable = inputSurgeForecastVariable;
    } //-- void setInputSurgeForecastVariable(InputVariableComplexType) 

    /**
     * Sets the value of field 'inputTimeSelectionVariable'.
     * 
     * @param inputTimeSelectionVariable the value of field
     * 'inputTimeSelectionVariable'.
     */
    public void setInputTimeSelectionVariable(TidalPeakCorrectionInputSelectionEnumStringType inputTimeSelectionVariable) {
        this._inputTimeSelectionVariable = inputTimeSelectionVariable;
    } //-- void setInputTimeSelectionVariable(TidalPeakCorrectionInputSelectionEnumStringType) 

    /**
     * Sets the value of field 'outputPeak'.
     * 
     * @param outputPeak the value of field 'outputPeak'.
     */
    public void setOutputPeak(OutputPeakCorrectionComplexType outputPeak) {
        this._outputPeak = outputPeak;
    } //-- void setOutputPeak(OutputPeakCorrectionComplexType) 

    /**
     * Sets the value of field 'outputVariable'.
     * 
     * @param outputVariable the value of field 'outputVariable'.
     */
    public void setOutputVariable(OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    } //-- void setOutputVariable(OutputVariableComplexType) 

    /**
     * @param index
     * @param vPeak
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setPeak(int index, PeakCorrectionComplexType vPeak)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _peakList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place, so the list size does not change.
        _peakList.set(index, vPeak);
    } //-- void setPeak(int, PeakCorrectionComplexType) 

    /**
     * @param vPeakArray
     */
    public void setPeak(PeakCorrectionComplexType[] vPeakArray) {
        //-- copy array
        _peakList.clear();

        // A null array throws NullPointerException here, after the list has already been cleared,
        // which leaves it empty. Elements are copied by reference, so later changes to the array
        // do not affect the list.
        for (int i = 0; i < vPeakArray.length; i++) {
            _peakList.add(vPeakArray[i]);
        }
    } //-- void setPeak(PeakCorrectionComplexType[]) 

    /**
     * Sets the value of field 'surgeSearchPeriod'.
     * 
     * @param surgeSearchPeriod the value of field 'surgeSearchPeriod'.
     */
    public void setSurgeSearchPeriod(RelativePeriodComplexType surgeSearchPeriod) {
        this._surgeSearchPeriod = surgeSearchPeriod;
    } //-- void setSurgeSearchPeriod(RelativePeriodComplexType) 

    /**
     * Method unmarshalTidalPeakCorrectionComplexType
     * 
     * @param reader
     */
    public static TidalPeakCorrectionComplexType unmarshalTidalPeakCorrectionComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
                org.exolab.castor.xml.ValidationException {
        // Unmarshaller builds the object from its descriptor. The cast matches the class passed
        // in.
        return (TidalPeakCorrectionComplexType) Unmarshaller.unmarshal(TidalPeakCorrectionComplexType.class,
                reader);
    } //-- TidalPeakCorrectionComplexType unmarshalTidalPeakCorrectionComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on every call and checks this object against its descriptor's
        // rules, such as required fields and string lengths.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
