package nl.ixvodex.fews.castor;

/**
 * Class MecJmsConnectionDetailsComplexType.
 * 
 * The MEC only checks that the element is there; the connection properties under it are read by
 * the process context from the configuration file itself.
 */
public class MecJmsConnectionDetailsComplexType implements java.io.Serializable {

    public MecJmsConnectionDetailsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MecJmsConnectionDetailsComplexType()

}
