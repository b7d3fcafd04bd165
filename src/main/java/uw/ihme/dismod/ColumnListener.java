package uw.ihme.dismod;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * <p>Sortable column listener</p>
 */
class ColumnListener extends MouseAdapter {
    // table for sorting
    private JTable table;

    // menu frame
    private DataCheckerFrame frame;

    // column index clicked previously for sorting
    private int columnPrevious;

    // column sorting ascent
    private boolean isAscentPrevious;



    /**
     * create a column listener
     * @param table: table for sorting
     * @param frame: menu frame
     */
    public ColumnListener(JTable table, DataCheckerFrame frame) {
        this.table = table;
        this.frame = frame;
    }


    /**
     * initialize column listener
     */
    void init() {
        // Column 0 counts as already clicked, so a first click on it sorts descending.
        columnPrevious = 0;
        isAscentPrevious = true;
    }


    /**
     * overwrite action after mouse is clicked
     * @param e MouseEvent
     */
    public void mouseClicked(MouseEvent e) {
        // The view column index is used directly as the model and row-array index, so reordered
        // columns would sort the wrong field.
        TableColumnModel colModel = table.getColumnModel();

        // get mouse clicked column
        int columnPresent = colModel.getColumnIndexAtX(e.getX());

        // initiate sorting type
        boolean isAscentPresent = true;

        // Clicking the same column again flips the direction; a new column always starts
        // ascending.
        if (columnPresent == columnPrevious) {
            isAscentPresent = !isAscentPrevious;
        }

        // The order before this sort is read from the id column, since undo and row changes move
        // the rows too.
        int[] previousOrder = new int[table.getRowCount()];

        for(int i=0; i<previousOrder.length; i++) {
            previousOrder[i] = Integer.parseInt((String) table.getModel().getValueAt(i, 0));
        }

        // sort by column index
        int[] presentOrder = sort(columnPresent, isAscentPresent);

        // Clears the redo history before the new change is pushed, so redo cannot replay a branch
        // that was undone.
        frame.initChange();
        // Records both orders so that undo can restore previousOrder and redo can reapply
        // presentOrder.
        frame.changeList.add(new Sorting(table, frame, previousOrder, presentOrder));

        // change column index
        columnPrevious = columnPresent;

        isAscentPrevious = isAscentPresent;
    }


    /**
     * sort data matrix in current UI
     * @param columnIndex: sorted column index
     * @param isSortAscent: whether sort Ascent
     * @return: new data list order
     */
    private int[] sort(int columnIndex, boolean isSortAscent) {
        // Cells are cast to String, so every model value must be a String or null.
        MyTableModel model = (MyTableModel) table.getModel();

        // get data not including header
        int nRow = model.getRowCount();
        int nCol = model.getColumnCount();

        // header original
        String[] header = new String[nCol];

        for(int j=0; j<nCol; j++) {
            header[j] = model.getColumnName(j);
        }

        // convert into list array to sort
        ArrayList<String[]> rowList = new ArrayList<>(nRow);

        for(int i=0; i<nRow; i++) {
            String[] row = new String[nCol];

            for(int j=0; j<nCol; j++) {
                row[j] = (String) model.getValueAt(i, j);
            }

            rowList.add(row);
        }

        // sort by column index
        Collections.sort(rowList, new MyComparator(columnIndex, isSortAscent));

        // list to array
        String[][] data = new String[nRow][];
        // order[i] is the id in column 0 of the row now at position i; an id that is not an
        // integer throws NumberFormatException.
        int[] order = new int[nRow];

        for(int i=0; i<nRow; i++) {
            data[i] = rowList.get(i);

            // track order
            order[i] = Integer.parseInt(data[i][0]);
        }


        // change column values
        model = new MyTableModel(data, header);
        // The new model must be registered with the frame again, or edits made after sorting are
        // not reported to it.
        model.addTableModelListener(frame);

        // Replacing the model rebuilds the columns, which drops the editors and tooltips; the
        // steps below put them back.
        table.setModel(model);


        Utility.setColumns(table);


        return order;
    }
}
