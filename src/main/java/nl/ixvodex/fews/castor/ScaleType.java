package nl.ixvodex.fews.castor;

/**
 * Class ScaleType.
 */
@SuppressWarnings("serial")
public class ScaleType implements java.io.Serializable {
}
