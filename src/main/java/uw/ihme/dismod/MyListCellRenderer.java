package uw.ihme.dismod;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * <p>Report list cell render: errors in red font, the selected one in magenta</p>
 */
class MyListCellRenderer extends JLabel implements ListCellRenderer {
    /**
     * constructor: set default display parameters
     */
    public MyListCellRenderer() {
        // Must be opaque, or the background colors set below are not painted.
        setOpaque(true);
        setFont(font);
        setHorizontalAlignment(LEADING);
    }


    /**
     * overwrite default getListCellRendered method
     * @param list: list component
     * @param value
     * @param index: row index
     * @param isSelected: whether row is selected
     * @param cellHasFocus: whether row cell has focus
     * @return current cell rendered component
     */
    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            // Every entry is shown in red, or magenta when selected; warnings get no color of
            // their own.
            setForeground(Color.magenta);
        } else {
            setBackground(list.getBackground());
            setForeground(Color.red);
        }

        // Each list element must be an Error, or the cast throws ClassCastException.
        Error error = (Error) value;

        setText("    " + error.toString());

        return this;
    }


    // font size for paintComponent
    private final Font font = new Font("Monospaced", Font.BOLD, 12);
}
