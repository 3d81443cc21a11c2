package nl.ixvodex.fews.castor;

/**
 * Class ScenariosComplexType.
 */
public class ScenariosComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.ScenarioComplexType> _scenarioList;

    private java.lang.String _description;


      //----------------/
     //- Constructors -/
    //----------------/

    public ScenariosComplexType() {
        super();
        this._scenarioList = new java.util.ArrayList<nl.ixvodex.fews.castor.ScenarioComplexType>();
    } //-- nl.ixvodex.fews.castor.ScenariosComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addScenario.
     * 
     * @param vScenario
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addScenario(
            final nl.ixvodex.fews.castor.ScenarioComplexType vScenario)
    throws java.lang.IndexOutOfBoundsException {
        this._scenarioList.add(vScenario);
    }

    /**
     * Method enumerateScenario.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration<nl.ixvodex.fews.castor.ScenarioComplexType> enumerateScenario(
    ) {
        return java.util.Collections.enumeration(this._scenarioList);
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Method getScenario.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ScenarioComplexType[] getScenario(
    ) {
        nl.ixvodex.fews.castor.ScenarioComplexType[] array = new nl.ixvodex.fews.castor.ScenarioComplexType[0];
        return this._scenarioList.toArray(array);
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

}
