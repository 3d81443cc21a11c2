package nl.ixvodex.fews.castor;

/**
 * Class FloodScenarioSequenceXmlComplexType.
 */
public class FloodScenarioSequenceXmlComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _scenarioList;


      //----------------/
     //- Constructors -/
    //----------------/

    public FloodScenarioSequenceXmlComplexType() {
        super();
        this._scenarioList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.FloodScenarioSequenceXmlComplexType()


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
            final nl.ixvodex.fews.castor.FloodScenarioXmlComplexType vScenario)
    throws java.lang.IndexOutOfBoundsException {
        this._scenarioList.add(vScenario);
    }

    /**
     * Method getScenario.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.FloodScenarioXmlComplexType at the given index
     */
    public nl.ixvodex.fews.castor.FloodScenarioXmlComplexType getScenario(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._scenarioList.size()) {
            throw new IndexOutOfBoundsException("getScenario: Index value '" + index + "' not in range [0.." + (this._scenarioList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.FloodScenarioXmlComplexType) _scenarioList.get(index);
    }

    /**
     * Method getScenario.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.FloodScenarioXmlComplexType[] getScenario(
    ) {
        nl.ixvodex.fews.castor.FloodScenarioXmlComplexType[] array = new nl.ixvodex.fews.castor.FloodScenarioXmlComplexType[0];
        return (nl.ixvodex.fews.castor.FloodScenarioXmlComplexType[]) this._scenarioList.toArray(array);
    }

    /**
     * Method getScenarioCount.
     * 
     * @return the size of this collection
     */
    public int getScenarioCount(
    ) {
        return this._scenarioList.size();
    }

}
