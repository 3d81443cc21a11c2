package nl.ixvodex.fews.castor;

/**
 * Class ColdStateComplexType.
 */
public class ColdStateComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _groupId;

    private nl.ixvodex.fews.castor.ColdStateComplexTypeChoice _coldStateComplexTypeChoice;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _startDate;


      //----------------/
     //- Constructors -/
    //----------------/

    public ColdStateComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ColdStateComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'coldStateComplexTypeChoice'.
     * 
     * @return the value of field 'ColdStateComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.ColdStateComplexTypeChoice getColdStateComplexTypeChoice(
    ) {
        return this._coldStateComplexTypeChoice;
    }

    /**
     * Returns the value of field 'groupId'.
     * 
     * @return the value of field 'GroupId'.
     */
    public java.lang.String getGroupId(
    ) {
        return this._groupId;
    }

    /**
     * Returns the value of field 'startDate'.
     * 
     * @return the value of field 'StartDate'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getStartDate(
    ) {
        return this._startDate;
    }

    /**
     * Sets the value of field 'coldStateComplexTypeChoice'.
     * 
     * @param coldStateComplexTypeChoice the value of field 'coldStateComplexTypeChoice'.
     */
    public void setColdStateComplexTypeChoice(
            final nl.ixvodex.fews.castor.ColdStateComplexTypeChoice coldStateComplexTypeChoice) {
        this._coldStateComplexTypeChoice = coldStateComplexTypeChoice;
    }

    /**
     * Sets the value of field 'groupId'.
     * 
     * @param groupId the value of field 'groupId'.
     */
    public void setGroupId(
            final java.lang.String groupId) {
        this._groupId = groupId;
    }

    /**
     * Sets the value of field 'startDate'.
     * 
     * @param startDate the value of field 'startDate'.
     */
    public void setStartDate(
            final nl.ixvodex.fews.castor.TimeSpanComplexType startDate) {
        this._startDate = startDate;
    }

}
