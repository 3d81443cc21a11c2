/*
 * Implemented by types that report the OperationType they carry.
 */
package nl.ixvodex.fews.system.data.config.region;

public interface OperationTypeProvider {

    OperationType getOperationType();
}
