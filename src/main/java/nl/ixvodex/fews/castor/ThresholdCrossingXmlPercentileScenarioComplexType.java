package nl.ixvodex.fews.castor;

/**
 * Class ThresholdCrossingXmlPercentileScenarioComplexType.
 */
public class ThresholdCrossingXmlPercentileScenarioComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _content;

    /**
     * keeps track of state for field: _content
     */
    private boolean _has_content;

    private java.lang.String _name;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdCrossingXmlPercentileScenarioComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ThresholdCrossingXmlPercentileScenarioComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteContent(
    ) {
        this._has_content= false;
    }

    /**
     * Returns the value of field 'content'.
     * 
     * @return the value of field 'Content'.
     */
    public int getContent(
    ) {
        return this._content;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Method hasContent.
     * 
     * @return true if at least one Content has been added
     */
    public boolean hasContent(
    ) {
        return this._has_content;
    }

    /**
     * Sets the value of field 'content'.
     * 
     * @param content the value of field 'content'.
     */
    public void setContent(
            final int content) {
        this._content = content;
        this._has_content = true;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

}
