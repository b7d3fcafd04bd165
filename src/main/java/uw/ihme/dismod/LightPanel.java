package uw.ihme.dismod;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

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

        Graphics2D gc2D = (Graphics2D) gc;

        gc2D.setColor(Color.black);
        gc2D.fillOval(0, 0, 20, 20);

        gc2D.setColor(color);
        gc2D.fillOval(2, 2, 16, 16);
    }
}
