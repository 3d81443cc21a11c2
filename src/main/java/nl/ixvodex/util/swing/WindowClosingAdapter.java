package nl.ixvodex.util.swing;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

/**
 * Window listener that hands each window closing event to the consumer.
 */
public class WindowClosingAdapter extends WindowAdapter {
    private final Consumer<? super WindowEvent> consumer;

    public WindowClosingAdapter(Consumer<? super WindowEvent> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        consumer.accept(e);
    }
}
