/*
 * Empty package-private class that declares no fields or methods.
 */
package nl.ixvodex.lib.hymos.transferdb;

class HymosTransferDbParser$1 {
}
