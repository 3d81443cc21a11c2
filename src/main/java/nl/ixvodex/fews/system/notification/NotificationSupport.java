package nl.ixvodex.fews.system.notification;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to aid in the implementation of the NotificationListener/NotificationManager pattern.
 */
public class NotificationSupport {
  private List<NotificationListener> listeners = new ArrayList<>();

  /**
   * adds a messagenotificationlistener to this adapter. If the provided notificationlistener is null, return false.
   */
  public boolean add(NotificationListener listener) {
    if ((listener != null) && (listeners != null)) {
      // Duplicates are allowed: a listener added twice is notified twice, and each remove drops
      // one occurrence.
      return listeners.add(listener);
    } else {
      return false;
    }
  }

  /*
  remove the given notification listener if it's registered. If the provided notificationlistener is null, return false.
   */
  public boolean remove(NotificationListener listener) {
    if ((listener != null) && (listeners != null)) {
      return listeners.remove(listener);
    } else {
      return false;
    }
  }

  /**
   * Simply calls the method 'notify' for each of the listeners available.
   */
  public void fireChangeEvent(NotificationEvent ne) {
    if (listeners != null) {
      // An exception thrown by a listener stops the remaining listeners. Adding or removing a
      // listener from inside notify makes this loop throw ConcurrentModificationException.
      for (NotificationListener listener : listeners) {
        listener.notify(ne);
      }
    }
  }

  /**
   * Returns a boolean which specifies if this adapter contains the given NotificationListener. If the provided notificationlistener is null, return false.
   */
  protected boolean contains(NotificationListener notificationListener) {
    if ((notificationListener != null) && (listeners != null)) {
      return listeners.contains(notificationListener);
    } else {
      return false;
    }
  }
}
