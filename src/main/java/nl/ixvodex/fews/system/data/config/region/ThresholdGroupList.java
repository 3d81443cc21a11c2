/*
 * Read access to a collection of threshold groups, by id or by position.
 */
package nl.ixvodex.fews.system.data.config.region;

public interface ThresholdGroupList {

  /**
   * Always-empty list: every lookup gives null, size is 0 and every containment check is false, so
   * callers can pass it instead of null.
   */
  ThresholdGroupList NONE = new ThresholdGroupList() {

    public ThresholdGroup get(String id) {
      return null;
    }

    public ThresholdGroup get(int index) {
      return null;
    }

    public int size() {
      return 0;
    }

    public boolean isEmpty() {
      return true;
    }

    public boolean contains(ThresholdGroup thresholdGroup) {
      return false;
    }

    @Override
    public boolean containsId(String id) {
      return false;
    }
  };

  ThresholdGroup get(String id);

  ThresholdGroup get(int index);

  int size();

  boolean isEmpty();

  boolean contains(ThresholdGroup thresholdGroup);

  boolean containsId(String id);

}
