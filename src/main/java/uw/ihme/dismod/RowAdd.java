package uw.ihme.dismod;

import javax.swing.JTable;

/**
 * <p>Undoable row add action</p>
 */
class RowAdd extends Change {
    // added row index
    private int row;



    /**
     * create a row add object
     * @param table: table with data
     * @param frame: whole DataChecker frame
     * @param row: index of the added row
     */
    public RowAdd(JTable table, DataCheckerFrame frame, int row) {
        // The row index kept here is one-based, so redo passes row - 1 to addRow.
        super(table, frame);
        // Redo reinserts the row empty (null values), so later edits are not restored.
        this.row = row;
    }


    /**
     * undo row add action
     */
    void undo() {
        // delete the added row
        frame.deleteRow(row);
    }


    /**
     * redo row add action
     */
    void redo() {
        // add an empty row back at this position
        frame.addRow(row - 1, null);
    }
}
