/*
 * Records one cell edit so it can be reversed and reapplied: undo writes the old value back into
 * the table model at the stored row and column, and redo writes the new value.
 */
package uw.ihme.dismod;

import javax.swing.JTable;

/**
 * Undoable edit of a single table cell value
 */

class ValueChange extends Change {
    /**
     * These are model coordinates, because they are passed straight to the model's setValueAt.
     */
    private int row;
    private int column;
    private String valueBefore;
    private String valueAfter;// edited value stored temporarily
    
    public ValueChange( JTable table, DataCheckerFrame frame, 
            int row, int column, String valueBefore, String valueAfter ) {
        super(table, frame);
        this.row = row;
        this.column = column;
        this.valueBefore = valueBefore;
        this.valueAfter = valueAfter;
    }
    
    @Override
    void undo() {
        table.getModel().setValueAt(valueBefore, row, column);
    }

    @Override
    void redo() {
        table.getModel().setValueAt(valueAfter, row, column);
    }
}
