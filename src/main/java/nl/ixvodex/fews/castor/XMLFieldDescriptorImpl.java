package nl.ixvodex.fews.castor;

/**
 * Class XMLFieldDescriptorImpl.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class XMLFieldDescriptorImpl implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public XMLFieldDescriptorImpl() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
