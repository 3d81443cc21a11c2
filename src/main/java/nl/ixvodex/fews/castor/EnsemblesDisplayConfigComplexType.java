package nl.ixvodex.fews.castor;

/**
 * Class EnsemblesDisplayConfigComplexType.
 */
public class EnsemblesDisplayConfigComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _ensembleDisplayOptionsList;


      //----------------/
     //- Constructors -/
    //----------------/

    public EnsemblesDisplayConfigComplexType() {
        super();
        this._ensembleDisplayOptionsList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.EnsemblesDisplayConfigComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addEnsembleDisplayOptions.
     * 
     * @param vEnsembleDisplayOptions
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEnsembleDisplayOptions(
            final nl.ixvodex.fews.castor.EnsembleDisplayOptionsComplexType vEnsembleDisplayOptions)
    throws java.lang.IndexOutOfBoundsException {
        this._ensembleDisplayOptionsList.add(vEnsembleDisplayOptions);
    }

    /**
     * Method getEnsembleDisplayOptions.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.EnsembleDisplayOptionsComplexType[] getEnsembleDisplayOptions(
    ) {
        nl.ixvodex.fews.castor.EnsembleDisplayOptionsComplexType[] array = new nl.ixvodex.fews.castor.EnsembleDisplayOptionsComplexType[0];
        return (nl.ixvodex.fews.castor.EnsembleDisplayOptionsComplexType[]) this._ensembleDisplayOptionsList.toArray(array);
    }

}
