/*
 * Holds five independent references with a plain getter and setter each: three DisplayComplexType
 * values, a nested DisplayGroupComplexType and a string id. Nothing here checks that only one is
 * set, so readers must test each getter for null.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

public class DisplayGroupComplexTypeChoiceItem implements Serializable {

    /**
     * All three fields share one type, so only the accessor used tells which slot a value belongs
     * to.
     */
    private DisplayComplexType _display;
    private DisplayComplexType _singleLocationDisplays;
    private DisplayComplexType _singleParentLocationDisplays;
    /**
     * A nested group allows recursion, with display groups inside display groups.
     */
    private DisplayGroupComplexType _displayGroup;
    /**
     * Set apart from the nested group object; each may be set without the other.
     */
    private String _displayGroupId;

    public DisplayComplexType getDisplay() {
        return _display;
    }

    public DisplayGroupComplexType getDisplayGroup() {
        return _displayGroup;
    }

    public String getDisplayGroupId() {
        return _displayGroupId;
    }

    public DisplayComplexType getSingleLocationDisplays() {
        return _singleLocationDisplays;
    }

    public DisplayComplexType getSingleParentLocationDisplays() {
        return _singleParentLocationDisplays;
    }

    public void setDisplay(DisplayComplexType display) {
        _display = display;
    }

    public void setDisplayGroup(DisplayGroupComplexType displayGroup) {
        _displayGroup = displayGroup;
    }

    public void setDisplayGroupId(String displayGroupId) {
        _displayGroupId = displayGroupId;
    }

    public void setSingleLocationDisplays(DisplayComplexType singleLocationDisplays) {
        _singleLocationDisplays = singleLocationDisplays;
    }

    public void setSingleParentLocationDisplays(DisplayComplexType singleParentLocationDisplays) {
        _singleParentLocationDisplays = singleParentLocationDisplays;
    }
}
