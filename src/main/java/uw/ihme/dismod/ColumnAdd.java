package uw.ihme.dismod;

import javax.swing.JTable;

/**
 * <p>Undoable column add action</p>
 */
class ColumnAdd extends Change {
    // added column index
    private int column;




    /**
     * create a column add object
     * @param table: table with data
     * @param frame: whole DataChecker frame
     * @param column: index of the column to add
     */
    public ColumnAdd(JTable table, DataCheckerFrame frame, int column) {
        // The column index kept here is one-based, so redo passes column - 1 to addColumn.
        super(table, frame);
        // Redo reinserts the column empty (null values), so cell edits made after the add are not
        // restored.
        this.column = column;
    }


    /**
     * undo column add action
     */
    void undo() {
        // delete the added column
        frame.deleteColumn(column);
    }


    /**
     * redo column add action
     */
    void redo() {
        // add an empty column back at this position
        frame.addColumn(column - 1, null);
    }
}
