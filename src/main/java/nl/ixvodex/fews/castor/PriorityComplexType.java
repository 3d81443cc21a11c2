package nl.ixvodex.fews.castor;

/**
 * Class PriorityComplexType.
 */
public class PriorityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The id of the activity structure used
     * 
     */
    private java.lang.String _structureId;

    /**
     * The id of a specific state that should be set. Do not enter
     * the name here but the id in the e.g. ActivityTriggers.xml.
     * Id is an artificiel key which is assumed to be unique
     * without paying more attention to it.
     * 
     */
    private int _stateId;

    /**
     * keeps track of state for field: _stateId
     */
    private boolean _has_stateId;

    /**
     * Index is used between 1 and the highest priority in the
     * PriorityList. If the index is higher then it is not used in
     * the ranking.
     * The index is greater than the starting priorityIndex.
     * 
     */
    private int _priorityIndex;

    /**
     * keeps track of state for field: _priorityIndex
     */
    private boolean _has_priorityIndex;

    /**
     * Unlike the two int fields, this field has no presence flag, so null alone marks it as unset.
     */
    private nl.ixvodex.fews.castor.types.PriorityStatusType _priorityStatus;


      //----------------/
     //- Constructors -/
    //----------------/

    public PriorityComplexType() {
        // No list here. stateId and priorityIndex start at 0 with their flags false, and
        // structureId and priorityStatus start null.
        super();
    } //-- nl.ixvodex.fews.castor.PriorityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'priorityIndex'. The field
     * 'priorityIndex' has the following description: Index is used
     * between 1 and the highest priority in the
     * PriorityList. If the index is higher then it is not used in
     * the ranking.
     * The index is greater than the starting priorityIndex.
     * 
     * @return the value of field 'priorityIndex'.
     */
    public int getPriorityIndex(
    ) {
        // Gives 0 when the index was never set, so check hasPriorityIndex() before using the
        // value.
        return this._priorityIndex;
    } //-- int getPriorityIndex() 

    /**
     * Returns the value of field 'priorityStatus'.
     * 
     * @return the value of field 'priorityStatus'.
     */
    public nl.ixvodex.fews.castor.types.PriorityStatusType getPriorityStatus(
    ) {
        return this._priorityStatus;
    } //-- nl.ixvodex.fews.castor.types.PriorityStatusType getPriorityStatus() 

    /**
     * Returns the value of field 'stateId'. The field 'stateId'
     * has the following description: The id of a specific state
     * that should be set. Do not enter the name here but the id in
     * the e.g. ActivityTriggers.xml.
     * Id is an artificiel key which is assumed to be unique
     * without paying more attention to it.
     * 
     * @return the value of field 'stateId'.
     */
    public int getStateId(
    ) {
        // 0 is returned both for an unset id and for an explicit 0; hasStateId() separates them.
        return this._stateId;
    } //-- int getStateId() 

    /**
     * Returns the value of field 'structureId'. The field
     * 'structureId' has the following description: The id of the
     * activity structure used
     * 
     * @return the value of field 'structureId'.
     */
    public java.lang.String getStructureId(
    ) {
        return this._structureId;
    } //-- java.lang.String getStructureId() 

    /**
     * Method hasPriorityIndex
     */
    public boolean hasPriorityIndex(
    ) {
        return this._has_priorityIndex;
    } //-- boolean hasPriorityIndex() 

    /**
     * Method hasStateId
     */
    public boolean hasStateId(
    ) {
        return this._has_stateId;
    } //-- boolean hasStateId() 

    /**
     * Method isValid
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Returns false for any ValidationException and drops its details; call validate() for
            // the reason.
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'priorityIndex'. The field
     * 'priorityIndex' has the following description: Index is used
     * between 1 and the highest priority in the
     * PriorityList. If the index is higher then it is not used in
     * the ranking.
     * The index is greater than the starting priorityIndex.
     * 
     * @param vPriorityIndex the value of field 'priorityIndex'.
     */
    public void setPriorityIndex(
            final int vPriorityIndex) {
        this._priorityIndex = vPriorityIndex;
        // Once set, the flag stays true, since this class offers no way to clear it.
        this._has_priorityIndex = true;
    } //-- void setPriorityIndex(int) 

    /**
     * Sets the value of field 'priorityStatus'.
     * 
     * @param vPriorityStatus the value of field 'priorityStatus'.
     */
    public void setPriorityStatus(
            final nl.ixvodex.fews.castor.types.PriorityStatusType vPriorityStatus) {
        this._priorityStatus = vPriorityStatus;
    } //-- void setPriorityStatus(nl.ixvodex.fews.castor.types.PriorityStatusType) 

    /**
     * Sets the value of field 'stateId'. The field 'stateId' has
     * the following description: The id of a specific state that
     * should be set. Do not enter the name here but the id in the
     * e.g. ActivityTriggers.xml.
     * Id is an artificiel key which is assumed to be unique
     * without paying more attention to it.
     * 
     * @param vStateId the value of field 'stateId'.
     */
    public void setStateId(
            final int vStateId) {
        this._stateId = vStateId;
        // As with priorityIndex, the flag is raised here and stays raised for the life of the
        // object.
        this._has_stateId = true;
    } //-- void setStateId(int) 

    /**
     * Sets the value of field 'structureId'. The field
     * 'structureId' has the following description: The id of the
     * activity structure used
     * 
     * @param vStructureId the value of field 'structureId'.
     */
    public void setStructureId(
            final java.lang.String vStructureId) {
        this._structureId = vStructureId;
    } //-- void setStructureId(java.lang.String) 

    /**
     * Method unmarshalPriorityComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.PriorityComplexType unmarshalPriorityComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Reads a new instance from reader. The cast matches the class passed in.
        return (nl.ixvodex.fews.castor.PriorityComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PriorityComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.PriorityComplexType unmarshalPriorityComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
