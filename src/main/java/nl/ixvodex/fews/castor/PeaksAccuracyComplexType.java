package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.LeadTimeAccuracyEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Peaks accuracy settings: indicator type, the calculated, observed,
 * reference and output variable ids, additional criteria and the
 * peak selection.
**/
public class PeaksAccuracyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _indicatorType
     */
    private LeadTimeAccuracyEnumStringType _indicatorType;

    /**
     * Field _calculatedVariableId
     */
    private java.lang.String _calculatedVariableId;

    /**
     * Field _observedVariableId
     */
    private java.lang.String _observedVariableId;

    /**
     * Field _referenceVariableId
     */
    private java.lang.String _referenceVariableId;

    /**
     * Field _outputVariableId
     */
    private java.lang.String _outputVariableId;

    /**
     * Field _additionalCriteriaList
     */
    private java.util.ArrayList _additionalCriteriaList;

    /**
     * Field _selectPeaks
     */
    private nl.ixvodex.fews.castor.SelectPeaksComplexType _selectPeaks;


      //----------------/
     //- Constructors -/
    //----------------/

    public PeaksAccuracyComplexType() {
        super();
        // Created up front so the count, array and enumerate methods see an empty list, never
        // null. The other fields stay null until set or unmarshalled.
        _additionalCriteriaList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vAdditionalCriteria
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAdditionalCriteria(nl.ixvodex.fews.castor.CriteriaComplexType vAdditionalCriteria)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. ArrayList keeps nulls and duplicates exactly as given.
        _additionalCriteriaList.add(vAdditionalCriteria);
    } //-- void addAdditionalCriteria(nl.ixvodex.fews.castor.CriteriaComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vAdditionalCriteria
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAdditionalCriteria(int index, nl.ixvodex.fews.castor.CriteriaComplexType vAdditionalCriteria)
        throws java.lang.IndexOutOfBoundsException
    {
        // Valid indexes run from 0 to the current size, and size appends. Later criteria shift up
        // by one. Any other index throws IndexOutOfBoundsException from the list.
        _additionalCriteriaList.add(index, vAdditionalCriteria);
    } //-- void addAdditionalCriteria(int, nl.ixvodex.fews.castor.CriteriaComplexType) 

    /**
     * Method clearAdditionalCriteria
     */
    public void clearAdditionalCriteria()
    {
        _additionalCriteriaList.clear();
    } //-- void clearAdditionalCriteria() 

    /**
     * Method enumerateAdditionalCriteria
     */
    public java.util.Enumeration enumerateAdditionalCriteria()
    {
        // The enumeration walks the live list. Adding or removing criteria while it is in use
        // makes the iterator throw ConcurrentModificationException on the next step.
        return new org.exolab.castor.util.IteratorEnumeration(_additionalCriteriaList.iterator());
    } //-- java.util.Enumeration enumerateAdditionalCriteria() 

    /**
     * Returns the value of field 'additionalCriteria'.
     * 
     * @param index
     * @return CriteriaComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.CriteriaComplexType getAdditionalCriteria(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _additionalCriteriaList.size()) {
            // Only negative indexes are rejected here. With three criteria, indexes 0 to 2 return
            // an element, and 3 ends in IndexOutOfBoundsException from get.
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.CriteriaComplexType) _additionalCriteriaList.get(index);
    } //-- nl.ixvodex.fews.castor.CriteriaComplexType getAdditionalCriteria(int) 

    /**
     * Returns the value of field 'additionalCriteria'.
     * 
     * @return CriteriaComplexType[]
     */
    public nl.ixvodex.fews.castor.CriteriaComplexType[] getAdditionalCriteria()
    {
        // Builds a new array on every call, holding the same element objects. Editing an element
        // changes the stored one, but replacing array slots leaves the list alone. An empty list
        // gives a zero-length array, not null.
        int size = _additionalCriteriaList.size();
        nl.ixvodex.fews.castor.CriteriaComplexType[] mArray = new nl.ixvodex.fews.castor.CriteriaComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.CriteriaComplexType) _additionalCriteriaList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.CriteriaComplexType[] getAdditionalCriteria() 

    /**
     * Method getAdditionalCriteriaCount
     */
    public int getAdditionalCriteriaCount()
    {
        return _additionalCriteriaList.size();
    } //-- int getAdditionalCriteriaCount() 

    /**
     * Returns the value of field 'calculatedVariableId'.
     * 
     * @return String
     */
    public java.lang.String getCalculatedVariableId()
    {
        return this._calculatedVariableId;
    } //-- java.lang.String getCalculatedVariableId() 

    /**
     * Returns the value of field 'indicatorType'.
     * 
     * @return LeadTimeAccuracyEnumStringType
     */
    public nl.ixvodex.fews.castor.types.LeadTimeAccuracyEnumStringType getIndicatorType()
    {
        return this._indicatorType;
    } //-- nl.ixvodex.fews.castor.types.LeadTimeAccuracyEnumStringType getIndicatorType() 

    /**
     * Returns the value of field 'observedVariableId'.
     * 
     * @return String
     */
    public java.lang.String getObservedVariableId()
    {
        return this._observedVariableId;
    } //-- java.lang.String getObservedVariableId() 

    /**
     * Returns the value of field 'outputVariableId'.
     * 
     * @return String
     */
    public java.lang.String getOutputVariableId()
    {
        return this._outputVariableId;
    } //-- java.lang.String getOutputVariableId() 

    /**
     * Returns the value of field 'referenceVariableId'.
     * 
     * @return String
     */
    public java.lang.String getReferenceVariableId()
    {
        return this._referenceVariableId;
    } //-- java.lang.String getReferenceVariableId() 

    /**
     * Returns the value of field 'selectPeaks'.
     * 
     * @return SelectPeaksComplexType
     */
    public nl.ixvodex.fews.castor.SelectPeaksComplexType getSelectPeaks()
    {
        return this._selectPeaks;
    } //-- nl.ixvodex.fews.castor.SelectPeaksComplexType getSelectPeaks() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            // Only ValidationException becomes false. Any other exception raised during validation
            // reaches the caller.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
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
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor's static Marshaller writes this object as XML. The declared ValidationException
        // lets it refuse content that does not validate.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeAdditionalCriteria
     * 
     * @param vAdditionalCriteria
     */
    public boolean removeAdditionalCriteria(nl.ixvodex.fews.castor.CriteriaComplexType vAdditionalCriteria)
    {
        // Matches by equals and removes only the first match. Returns false and leaves the list
        // unchanged when nothing matches.
        boolean removed = _additionalCriteriaList.remove(vAdditionalCriteria);
        return removed;
    } //-- boolean removeAdditionalCriteria(nl.ixvodex.fews.castor.CriteriaComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vAdditionalCriteria
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setAdditionalCriteria(int index, nl.ixvodex.fews.castor.CriteriaComplexType vAdditionalCriteria)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _additionalCriteriaList.size()) {
            // Negative indexes stop here. For a list of three, index 3 passes this check and fails
            // in set with IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, so the size never changes.
        _additionalCriteriaList.set(index, vAdditionalCriteria);
    } //-- void setAdditionalCriteria(int, nl.ixvodex.fews.castor.CriteriaComplexType) 

    /**
     * 
     * 
     * @param additionalCriteriaArray
     */
    public void setAdditionalCriteria(nl.ixvodex.fews.castor.CriteriaComplexType[] additionalCriteriaArray)
    {
        //-- copy array
        _additionalCriteriaList.clear();
        // The list is cleared before the array is read, so a null array throws
        // NullPointerException after the old criteria are already gone. Elements are copied by
        // reference, so later changes to the array do not reach the list.
        for (int i = 0; i < additionalCriteriaArray.length; i++) {
            _additionalCriteriaList.add(additionalCriteriaArray[i]);
        }
    } //-- void setAdditionalCriteria(nl.ixvodex.fews.castor.CriteriaComplexType[]) 

    /**
     * Sets the value of field 'calculatedVariableId'.
     * 
     * @param calculatedVariableId the value of field
     * 'calculatedVariableId'.
     */
    public void setCalculatedVariableId(java.lang.String calculatedVariableId)
    {
        this._calculatedVariableId = calculatedVariableId;
    } //-- void setCalculatedVariableId(java.lang.String) 

    /**
     * Sets the value of field 'indicatorType'.
     * 
     * @param indicatorType the value of field 'indicatorType'.
     */
    public void setIndicatorType(nl.ixvodex.fews.castor.types.LeadTimeAccuracyEnumStringType indicatorType)
    {
        this._indicatorType = indicatorType;
    } //-- void setIndicatorType(nl.ixvodex.fews.castor.types.LeadTimeAccuracyEnumStringType) 

    /**
     * Sets the value of field 'observedVariableId'.
     * 
     * @param observedVariableId the value of field
     * 'observedVariableId'.
     */
    public void setObservedVariableId(java.lang.String observedVariableId)
    {
        this._observedVariableId = observedVariableId;
    } //-- void setObservedVariableId(java.lang.String) 

    /**
     * Sets the value of field 'outputVariableId'.
     * 
     * @param outputVariableId the value of field 'outputVariableId'
     */
    public void setOutputVariableId(java.lang.String outputVariableId)
    {
        this._outputVariableId = outputVariableId;
    } //-- void setOutputVariableId(java.lang.String) 

    /**
     * Sets the value of field 'referenceVariableId'.
     * 
     * @param referenceVariableId the value of field
     * 'referenceVariableId'.
     */
    public void setReferenceVariableId(java.lang.String referenceVariableId)
    {
        this._referenceVariableId = referenceVariableId;
    } //-- void setReferenceVariableId(java.lang.String) 

    /**
     * Sets the value of field 'selectPeaks'.
     * 
     * @param selectPeaks the value of field 'selectPeaks'.
     */
    public void setSelectPeaks(nl.ixvodex.fews.castor.SelectPeaksComplexType selectPeaks)
    {
        this._selectPeaks = selectPeaks;
    } //-- void setSelectPeaks(nl.ixvodex.fews.castor.SelectPeaksComplexType) 

    /**
     * Method unmarshalPeaksAccuracyComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.PeaksAccuracyComplexType unmarshalPeaksAccuracyComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Unmarshaller returns Object. The cast matches the class passed as the target type.
        return (nl.ixvodex.fews.castor.PeaksAccuracyComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PeaksAccuracyComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.PeaksAccuracyComplexType unmarshalPeaksAccuracyComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator on each call, so no validation state carries over between calls.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
