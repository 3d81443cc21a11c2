/*
 * Lists the four kinds of action configuration that ActionConfiguration serializes.
 */
package nl.ixvodex.fews.common.mc;

public enum ActionConfigType {
    ENHANCE_REPEAT_INTERVAL,
    ENHANCE_SUSPEND,
    ENHANCE_RESUME,
    ONE_OFF
}
