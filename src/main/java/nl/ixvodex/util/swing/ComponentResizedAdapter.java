package nl.ixvodex.util.swing;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.function.Consumer;

/**
 * Component listener that hands each component resized event to the consumer.
 */
public class ComponentResizedAdapter extends ComponentAdapter {
    private final Consumer<? super ComponentEvent> consumer;

    public ComponentResizedAdapter(Consumer<? super ComponentEvent> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        consumer.accept(e);
    }
}
