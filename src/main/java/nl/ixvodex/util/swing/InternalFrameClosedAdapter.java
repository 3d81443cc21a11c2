package nl.ixvodex.util.swing;

import java.util.function.Consumer;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Internal frame listener that hands each internal frame closed event to the consumer.
 */
public class InternalFrameClosedAdapter extends InternalFrameAdapter {
    private final Consumer<? super InternalFrameEvent> consumer;

    public InternalFrameClosedAdapter(Consumer<? super InternalFrameEvent> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void internalFrameClosed(InternalFrameEvent e) {
        consumer.accept(e);
    }
}
