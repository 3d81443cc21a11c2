package nl.ixvodex.fews.castor;

/**
 * Class SystemMonitorBulletinBoardComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class SystemMonitorBulletinBoardComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public SystemMonitorBulletinBoardComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
