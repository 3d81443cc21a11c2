package nl.ixvodex.fews.castor;

/**
 * Class SubjectType.
 */
public class SubjectType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SubjectlineType _subjectline;

    private nl.ixvodex.fews.castor.Substitutions _substitutions;


      //----------------/
     //- Constructors -/
    //----------------/

    public SubjectType() {
        super();
    } //-- nl.ixvodex.fews.castor.SubjectType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'subjectline'.
     * 
     * @return the value of field 'Subjectline'.
     */
    public nl.ixvodex.fews.castor.SubjectlineType getSubjectline(
    ) {
        return this._subjectline;
    }

    /**
     * Returns the value of field 'substitutions'.
     * 
     * @return the value of field 'Substitutions'.
     */
    public nl.ixvodex.fews.castor.Substitutions getSubstitutions(
    ) {
        return this._substitutions;
    }

    /**
     * Sets the value of field 'subjectline'.
     * 
     * @param subjectline the value of field 'subjectline'.
     */
    public void setSubjectline(
            final nl.ixvodex.fews.castor.SubjectlineType subjectline) {
        this._subjectline = subjectline;
    }

    /**
     * Sets the value of field 'substitutions'.
     * 
     * @param substitutions the value of field 'substitutions'.
     */
    public void setSubstitutions(
            final nl.ixvodex.fews.castor.Substitutions substitutions) {
        this._substitutions = substitutions;
    }

}
