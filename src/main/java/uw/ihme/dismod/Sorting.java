package uw.ihme.dismod;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JTable;

/**
 * <p>Undoable column sorting</p>
 */
class Sorting extends Change {
    // previous and present row order
    private int[] previousOrder;
    private int[] presentOrder;



    /**
     * create a sorting object
     * @param table: table for sorting
     * @param frame: menu frame
     * @param previousOrder: previous sorting order
     * @param presentOrder: current sorting
     */
    public Sorting(JTable table, DataCheckerFrame frame,
                   int[] previousOrder, int[] presentOrder) {
        super(table, frame);
        this.previousOrder = previousOrder;
        this.presentOrder = presentOrder;
    }


    /**
     * undo sorting action
     */
    void undo() {
        sort(previousOrder);
    }


    /**
     * redo sorting action
     */
    void redo() {
        sort(presentOrder);
    }


    /**
     * reorder rows in current table
     * @param order: sorting order
     */
    private void sort(int[] order) {
        MyTableModel model = (MyTableModel) table.getModel();

        // get the original data and reset data sorting by the order array
        Vector dataOriginal = model.getDataVector();

        // Each id in order must be present in column 0, or indexOf gives -1 and get throws.
        int nRow = order.length;

        // transform to list
        ArrayList<Integer> idColumn = new ArrayList<>(nRow);

        for(Object object: dataOriginal) {
            idColumn.add(Integer.parseInt((String) ((Vector) object).get(0)));
        }

        Vector dataReordered = new Vector(nRow);

        // get the right sorting data vector
        for(int i: order) {
            // indexOf is linear, so this reorder is O(n²) in the row count.
            dataReordered.add(dataOriginal.get(idColumn.indexOf(i)));
        }

        // change column values
        int nCol = model.getColumnCount();

        Vector title = new Vector(nCol);

        for(int i=0; i<nCol; i++) {
            title.add(model.getColumnName(i));
        }

        // Keeps the same model, so the frame listener survives, but the columns are rebuilt and
        // the editors must be set again.
        model.setDataVector(dataReordered, title);


        Utility.setColumns(table);
    }
}
