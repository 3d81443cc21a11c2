package nl.ixvodex.fews.castor;

/**
 * Class DisplayActivationElementsChoice.
 */
public class DisplayActivationElementsChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.WebOperatorClientSchematicStatusDisplayDefaultPathComplexType _schematicStatusDisplayElements;

    private java.lang.String _systemMonitorDisplayElements;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayActivationElementsChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.DisplayActivationElementsChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'schematicStatusDisplayElements'.
     * 
     * @return the value of field 'SchematicStatusDisplayElements'.
     */
    public nl.ixvodex.fews.castor.WebOperatorClientSchematicStatusDisplayDefaultPathComplexType getSchematicStatusDisplayElements(
    ) {
        return this._schematicStatusDisplayElements;
    }

    /**
     * Returns the value of field 'systemMonitorDisplayElements'.
     * 
     * @return the value of field 'SystemMonitorDisplayElements'.
     */
    public java.lang.String getSystemMonitorDisplayElements(
    ) {
        return this._systemMonitorDisplayElements;
    }

    /**
     * Sets the value of field 'schematicStatusDisplayElements'.
     * 
     * @param schematicStatusDisplayElements the value of field 'schematicStatusDisplayElements'.
     */
    public void setSchematicStatusDisplayElements(
            final nl.ixvodex.fews.castor.WebOperatorClientSchematicStatusDisplayDefaultPathComplexType schematicStatusDisplayElements) {
        this._schematicStatusDisplayElements = schematicStatusDisplayElements;
    }

    /**
     * Sets the value of field 'systemMonitorDisplayElements'.
     * 
     * @param systemMonitorDisplayElements the value of field 'systemMonitorDisplayElements'.
     */
    public void setSystemMonitorDisplayElements(
            final java.lang.String systemMonitorDisplayElements) {
        this._systemMonitorDisplayElements = systemMonitorDisplayElements;
    }

}
