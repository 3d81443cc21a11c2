package nl.ixvodex.util.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

/**
 * Mouse listener that hands each mouse pressed event to the consumer.
 */
public class MousePressedAdapter extends MouseAdapter {
    private final Consumer<? super MouseEvent> consumer;

    public MousePressedAdapter(Consumer<? super MouseEvent> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        consumer.accept(e);
    }
}
