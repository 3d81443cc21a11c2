package nl.ixvodex.fews.castor;

/**
 * Class AttachmentsType.
 */
public class AttachmentsType implements java.io.Serializable {

}
