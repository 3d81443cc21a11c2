package nl.ixvodex.util.swing;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.function.Consumer;

/**
 * Component listener that hands each component hidden event to the consumer.
 */
public class ComponentHiddenAdapter extends ComponentAdapter {
    private final Consumer<? super ComponentEvent> consumer;

    public ComponentHiddenAdapter(Consumer<? super ComponentEvent> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        consumer.accept(e);
    }
}
