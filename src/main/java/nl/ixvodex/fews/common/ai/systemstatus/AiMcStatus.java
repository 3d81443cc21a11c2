/*
 * Integer codes for master controller status: -1 unknown, 0 OK, 1 failed over, 2 failed.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

final class AiMcStatus {
    static final int STATUS_UNKNOWN = -1;
    static final int STATUS_OK = 0;
    static final int STATUS_FAILED_OVER = 1;
    static final int STATUS_FAILED = 2;

    private AiMcStatus(){}
}
