package uw.ihme.dismod;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * <p>Shows the tool tip of the table header column under the mouse</p>
 */
class ColumnHeaderToolTips extends MouseMotionAdapter {
    // tool tip of each column
    private HashMap<TableColumn, String> tips = new HashMap<>();



    /**
     * set the tool tip of a column
     * @param column: header column
     * @param tip: tool tip text
     */
    void setToolTip(TableColumn column, String tip) {
        tips.put(column, tip);
    }


    /**
     * show the tip of the column under the mouse
     * @param e: MouseEvent on the table header
     */
    public void mouseMoved(MouseEvent e) {
        JTableHeader header = (JTableHeader) e.getSource();
        int index = header.columnAtPoint(e.getPoint());

        // columns of an older model are not in this map, so their listener leaves the tip alone
        if (index != -1 && tips.containsKey(header.getColumnModel().getColumn(index))) {
            header.setToolTipText(tips.get(header.getColumnModel().getColumn(index)));
        }
    }
}
