package uw.ihme.dismod;

import java.util.Vector;

import javax.swing.JTable;

/**
 * <p>Undoable row delete action</p>
 */
class RowDelete extends Change {
    // deleted row index
    private int row;

    // deleted row values
    private Vector values;



    /**
     * create a row delete object
     * @param table: table with data
     * @param frame: whole DataChecker frame
     * @param row: index of the deleted row
     * @param values: values in the deleted row
     */
    public RowDelete(JTable table, DataCheckerFrame frame, int row, Vector values) {
        // The row is one-based, matching the deleteRow call in redo.
        super(table, frame);
        this.row = row;
        // The vector is stored as given; undo reinserts whatever it holds at that time.
        this.values = values;
    }


    /**
     * undo row delete action
     */
    void undo() {
        // add the deleted row back with its values
        // the variable row starts from one, not zero
        frame.addRow(row - 1, values);
    }


    /**
     * redo row delete action
     */
    void redo() {
        // delete this row
        frame.deleteRow(row);
    }
}
