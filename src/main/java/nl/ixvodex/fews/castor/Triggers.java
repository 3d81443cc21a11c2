package nl.ixvodex.fews.castor;

/**
 * Class Triggers.
 */
public class Triggers implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.TriggerComplexType> _triggerList;


      //----------------/
     //- Constructors -/
    //----------------/

    public Triggers() {
        super();
        this._triggerList = new java.util.ArrayList<nl.ixvodex.fews.castor.TriggerComplexType>();
    } //-- nl.ixvodex.fews.castor.Triggers()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTrigger.
     * 
     * @param vTrigger
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTrigger(
            final nl.ixvodex.fews.castor.TriggerComplexType vTrigger)
    throws java.lang.IndexOutOfBoundsException {
        this._triggerList.add(vTrigger);
    }

    /**
     * Method enumerateTrigger.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration<nl.ixvodex.fews.castor.TriggerComplexType> enumerateTrigger(
    ) {
        return java.util.Collections.enumeration(this._triggerList);
    }

    /**
     * Method getTrigger.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TriggerComplexType[] getTrigger(
    ) {
        nl.ixvodex.fews.castor.TriggerComplexType[] array = new nl.ixvodex.fews.castor.TriggerComplexType[0];
        return this._triggerList.toArray(array);
    }

    /**
     * Method getTriggerCount.
     * 
     * @return the size of this collection
     */
    public int getTriggerCount(
    ) {
        return this._triggerList.size();
    }

}
