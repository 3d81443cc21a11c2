package nl.ixvodex.fews.castor;

/**
 * Class BodyType.
 */
public class BodyType implements java.io.Serializable {

}
