package uw.ihme.dismod;

import java.util.Vector;

import javax.swing.JTable;

/**
 * <p>Undoable column delete action</p>
 */
class ColumnDelete extends Change {
    // deleted column index
    private int column;

    // deleted column values
    private Vector values;



    /**
     * create a column delete object
     * @param table: table with data
     * @param frame: whole DataChecker frame
     * @param column: index of the deleted column
     * @param values: values in the deleted column
     */
    public ColumnDelete(JTable table, DataCheckerFrame frame, int column, Vector values) {
        // The column is one-based, matching the deleteColumn call in redo.
        super(table, frame);
        this.column = column;
        // The values are stored as given, so undo restores whatever this vector holds when undo
        // runs.
        this.values = values;
    }


    /**
     * undo column delete action
     */
    void undo() {
        // add the deleted column back with its values
        // the variable column starts from one, not zero
        frame.addColumn(column - 1, values);
    }


    /**
     * redo column delete action
     */
    void redo() {
        // delete this column
        frame.deleteColumn(column);
    }
}
