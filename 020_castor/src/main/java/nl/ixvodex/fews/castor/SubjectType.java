package nl.ixvodex.fews.castor;

/**
 * Class SubjectType.
 */
public class SubjectType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SubjectlineType _subjectline;

    private java.lang.String _substitutions;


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
    public java.lang.String getSubstitutions(
    ) {
        return this._substitutions;
    }

}
