package nl.ixvodex.util.swing;

import java.util.function.Consumer;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Internal frame listener that hands each internal frame activated event to the consumer.
 */
public class InternalFrameActivatedAdapter extends InternalFrameAdapter {
    private final Consumer<? super InternalFrameEvent> consumer;

    public InternalFrameActivatedAdapter(Consumer<? super InternalFrameEvent> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void internalFrameActivated(InternalFrameEvent e) {
        consumer.accept(e);
    }
}
