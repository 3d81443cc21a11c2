package nl.ixvodex.util.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

/**
 * Mouse listener that hands each mouse clicked event to the consumer.
 */
public class MouseClickedAdapter extends MouseAdapter {
    private final Consumer<? super MouseEvent> consumer;

    public MouseClickedAdapter(Consumer<? super MouseEvent> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        consumer.accept(e);
    }
}
