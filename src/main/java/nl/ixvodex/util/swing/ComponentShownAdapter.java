package nl.ixvodex.util.swing;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.function.Consumer;

/**
 * Component listener that hands each component shown event to the consumer.
 */
public class ComponentShownAdapter extends ComponentAdapter {
    private final Consumer<? super ComponentEvent> consumer;

    public ComponentShownAdapter(Consumer<? super ComponentEvent> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        consumer.accept(e);
    }
}
