package nl.ixvodex.fews.castor;

/**
 * Class StageDischargeTableComplexTypeChoice.
 * 
 * The coefficient sets of the stageDischarge and dischargeStage table functions.
 */
public class StageDischargeTableComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType> _coefficientSetList = new java.util.ArrayList<nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType>();


      //----------------/
     //- Constructors -/
    //----------------/

    public StageDischargeTableComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addCoefficientSet(final nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType vCoefficientSet) {
        this._coefficientSetList.add(vCoefficientSet);
    }

    /**
     * Method getCoefficientSet.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType[] getCoefficientSet() {
        return this._coefficientSetList.toArray(new nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType[0]);
    }

}
