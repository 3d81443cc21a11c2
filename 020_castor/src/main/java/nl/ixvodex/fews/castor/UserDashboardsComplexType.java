package nl.ixvodex.fews.castor;

/**
 * Class UserDashboardsComplexType.
 */
public class UserDashboardsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public UserDashboardsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.UserDashboardsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

}
