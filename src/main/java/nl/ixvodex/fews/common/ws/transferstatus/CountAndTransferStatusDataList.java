/*
 * Pairs a count with a list of transfer status items.
 */
package nl.ixvodex.fews.common.ws.transferstatus;

import java.util.List;

public record CountAndTransferStatusDataList<T>(Integer count, List<T> transferStatusDataList) {
}
