package uw.ihme.dismod;

import javax.swing.JTable;

/**
 * <p>Table change action for undo and redo</p>
 */
abstract class Change {
    // table for change
    protected JTable table;

    // whole DataChecker frame
    protected DataCheckerFrame frame;




    /**
     * create a table change object
     * @param table: table including original data
     * @param frame: whole DataChecker frame
     */
    protected Change(JTable table, DataCheckerFrame frame) {
        // Stored by reference, so undo and redo act on the live table and frame, not on a
        // snapshot.
        this.table = table;
        this.frame = frame;
    }


    /**
     * undo table change
     */
    abstract void undo();


    /**
     * redo table change
     */
    abstract void redo();
}
