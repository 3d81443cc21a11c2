package nl.ixvodex.fews.castor;

/**
 * Class SelectionGridEnsembleMemberIndexComplexType.
 */
public class SelectionGridEnsembleMemberIndexComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _matchInputAndOutputGridTimes;

    /**
     * keeps track of state for field: _matchInputAndOutputGridTimes
     */
    private boolean _has_matchInputAndOutputGridTimes;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectionGridEnsembleMemberIndexComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SelectionGridEnsembleMemberIndexComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteMatchInputAndOutputGridTimes(
    ) {
        this._has_matchInputAndOutputGridTimes= false;
    }

    /**
     * Returns the value of field 'matchInputAndOutputGridTimes'.
     * 
     * @return the value of field 'MatchInputAndOutputGridTimes'.
     */
    public boolean getMatchInputAndOutputGridTimes(
    ) {
        return this._matchInputAndOutputGridTimes;
    }

    /**
     * Method hasMatchInputAndOutputGridTimes.
     * 
     * @return true if at least one MatchInputAndOutputGridTimes has been added
     */
    public boolean hasMatchInputAndOutputGridTimes(
    ) {
        return this._has_matchInputAndOutputGridTimes;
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
     * Sets the value of field 'matchInputAndOutputGridTimes'.
     * 
     * @param matchInputAndOutputGridTimes the value of field 'matchInputAndOutputGridTimes'.
     */
    public void setMatchInputAndOutputGridTimes(
            final boolean matchInputAndOutputGridTimes) {
        this._matchInputAndOutputGridTimes = matchInputAndOutputGridTimes;
        this._has_matchInputAndOutputGridTimes = true;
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
