package nl.ixvodex.fews.castor;

/**
 * Class SubjectType.
 */
public class SubjectType implements java.io.Serializable {

}
