package nl.ixvodex.fews.castor;

/**
 * Class AzureServiceBusAlertComplexType.
 */
public class AzureServiceBusAlertComplexType implements java.io.Serializable {

}
