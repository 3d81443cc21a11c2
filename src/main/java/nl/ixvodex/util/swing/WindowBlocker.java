package nl.ixvodex.util.swing;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.KeyEventDispatcher;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.FocusManager;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * GlassPane that blocks all user inputs for a {@link Window} or 
 * {@link RootPaneContainer} and changes the cursor to an hour glass.
 */
public class WindowBlocker extends JPanel implements KeyEventDispatcher {
    
    /**
     * Number of outstanding block calls on the same container; the blocker is removed when it
     * reaches zero.
     */
    private int                        blockCount;
    private Component                  originalGlassPane;
    private RootPaneContainer          parent;
    private Window                     parentWindow;
    private Cursor                     originalCursor;
    private WindowListener[]           originalWindowListeners;


    /**
     * A container counts as blocked exactly while a WindowBlocker is its glass pane.
     */
    public static boolean isBlocked(final RootPaneContainer parent) {
      return parent.getGlassPane() instanceof WindowBlocker;
    }

    /**
     * Blocks a {@link RootPaneContainer} (for example a {@link Window} or
     * {@link JInternalFrame}) with an hour glass cursor such that no user events
     * reach underlying components. Beeps will be sounded if the user attempts
     * to handle in any way the caller is blocked. Blocking multiple times is
     * allowed, which requires an equal number of calls to
     * {@link #unblock(RootPaneContainer)} before unblocking is complete.
     * 
     * @param parent window to block. If is already blocked by this
     *        {@link WindowBlocker} nothing is changed.
     * @see #unblock(RootPaneContainer)
     */
    public static void block(final RootPaneContainer parent) {
      // Locking on the container makes the check and then the increment or install one step, so
      // two concurrent callers cannot both install a blocker.
      synchronized (parent) {
        final Component glassPane = parent.getGlassPane();
        if (glassPane instanceof WindowBlocker) {
          final WindowBlocker windowBlocker = (WindowBlocker) glassPane;
          windowBlocker.blockCount++;
        } 
        else {
          // The constructor installs itself as the glass pane and starts the count at one.
          new WindowBlocker(parent);
        }
      }
    }

    /**
     * Unblocks a {@link Window} that was blocked using
     * {@link #block(RootPaneContainer)}. If {@link #block(RootPaneContainer)}
     * was called multiple times an equal number of unblock calls is necessary
     * before the {@link Window} is actually unblocked.
     * 
     * @param parent source from witch potentially block needs to be removed. If
     *        this window was already unblocked, nothing is changed.
     */
    public static void unblock(final RootPaneContainer parent) {
      synchronized (parent) {
        final Component glassPane = parent.getGlassPane();
        if (glassPane instanceof WindowBlocker) {
          final WindowBlocker windowBlocker = (WindowBlocker) glassPane;
          windowBlocker.blockCount--;
          // Only the call that brings the count back to zero restores the container; earlier calls
          // only decrement.
          if (windowBlocker.blockCount == 0) {
            windowBlocker.unblock();
          }
        }
      }
    }

    private WindowBlocker(final RootPaneContainer parent) {
      if (parent.getGlassPane() instanceof WindowBlocker) {
        throw new IllegalStateException("Only one WindowBlocker per window");
      }
     
      setVisible(false);
      setOpaque(true);
      final MouseAdapter blockMouse = new MouseAdapter() {
        public void mouseClicked(final MouseEvent ev) {
          Toolkit.getDefaultToolkit().beep();
        }
      };
      addMouseListener(blockMouse);
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); // temp changed
      // The previous glass pane is captured before being replaced so unblock can put it back.
      originalGlassPane = parent.getGlassPane();
      parent.setGlassPane(this);
      setVisible(true);
      this.parent = parent;
      if (parent instanceof Window) {
        this.parentWindow = (Window) parent;
      }
      // Registering with the focus manager lets dispatchKeyEvent see key events before any
      // component inside the container does.
      FocusManager.getCurrentManager().addKeyEventDispatcher(this);
      if (parentWindow != null) {
        // The cursor is saved before the wait cursor is set so unblock can restore it.
        originalCursor = parentWindow.getCursor();
        parentWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); // temp changed         
        parentWindow.setEnabled(false); // All user inputs blocked
        // All existing window listeners are detached so a close request reaches only
        // blockWindowListener, which beeps; unblock re-adds them in the same order.
        originalWindowListeners = parentWindow.getWindowListeners();
        for (int i = 0; i < originalWindowListeners.length; i++) {
          parentWindow.removeWindowListener(originalWindowListeners[i]);
        }
        parentWindow.addWindowListener(blockWindowListener);
      }
      // One block for the call that created this blocker.
      blockCount = 1;
    }

    /**
     * Reverses the constructor. It runs only when the count drops to zero.
     */
    private void unblock() {
      FocusManager.getCurrentManager().removeKeyEventDispatcher(this);
      if (parentWindow != null) {
        parentWindow.setEnabled(true);
        parentWindow.setCursor(originalCursor);       
        parentWindow.removeWindowListener(blockWindowListener);
        for (int i = 0; i < originalWindowListeners.length; i++) {
          parentWindow.addWindowListener(originalWindowListeners[i]);
        }
      }
      setVisible(originalGlassPane.isVisible());
      parent.setGlassPane(originalGlassPane);
    }
 
    /**
     * Key events from components inside the blocked root pane are consumed, and true stops further
     * dispatch. Events from other windows return false and pass on unchanged.
     */
    public boolean dispatchKeyEvent(KeyEvent ev) {
      final Component source = ev.getComponent();
      if (source != null && SwingUtilities.isDescendingFrom(source, this.getParent())) {
        // Only KEY_TYPED beeps, so a keystroke beeps once rather than also on press and release.
        if (ev.getID() == KeyEvent.KEY_TYPED) { // Beep on typing
          Toolkit.getDefaultToolkit().beep(); 
        }
        ev.consume();
        return true;
      } 
      else {
        return false;
      }
    }
   
    /**
     * Stands in for the window's own listeners while blocked, so closing the window only beeps.
     */
    private WindowListener blockWindowListener = new WindowListener() {
      public void windowActivated(WindowEvent e) {}
      public void windowClosed(WindowEvent e) {}  
      public void windowClosing(WindowEvent e) {
        Toolkit.getDefaultToolkit().beep();
      }
      public void windowDeactivated(WindowEvent e) {}
      public void windowDeiconified(WindowEvent e) {}
      public void windowIconified(WindowEvent e) {}
      public void windowOpened(WindowEvent e) {}
    };
       
  }
