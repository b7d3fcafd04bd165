package uw.ihme.dismod;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * <p>Panel for showing lights</p>
 */
class LightPanel extends JPanel {
    // this panel color
    protected Color color = Color.white;



    /**
     * paint this panel
     * @param gc: Graphic object
     */
    public void paintComponent(Graphics gc) {
        // Paints the default background first, then a black 20-pixel disc with a 2-pixel rim
        // around the 16-pixel colored inner disc.
        super.paintComponent(gc);

        gc.setColor(Color.black);
        gc.fillOval(0, 0, 20, 20);

        gc.setColor(color);
        gc.fillOval(2, 2, 16, 16);
    }
}
