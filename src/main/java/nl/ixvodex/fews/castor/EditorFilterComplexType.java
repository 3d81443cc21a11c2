package nl.ixvodex.fews.castor;

/**
 * Class EditorFilterComplexType.
 */
public class EditorFilterComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private java.util.ArrayList _editorFilterList;

    private nl.ixvodex.fews.castor.ScenarioTemplateComplexType _scenarioTemplates;


      //----------------/
     //- Constructors -/
    //----------------/

    public EditorFilterComplexType() {
        super();
        this._editorFilterList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.EditorFilterComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getEditorFilter.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.EditorFilterComplexType[] getEditorFilter(
    ) {
        nl.ixvodex.fews.castor.EditorFilterComplexType[] array = new nl.ixvodex.fews.castor.EditorFilterComplexType[0];
        return (nl.ixvodex.fews.castor.EditorFilterComplexType[]) this._editorFilterList.toArray(array);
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
     * Returns the value of field 'scenarioTemplates'.
     * 
     * @return the value of field 'ScenarioTemplates'.
     */
    public nl.ixvodex.fews.castor.ScenarioTemplateComplexType getScenarioTemplates(
    ) {
        return this._scenarioTemplates;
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
