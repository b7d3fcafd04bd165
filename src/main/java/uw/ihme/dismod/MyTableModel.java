package uw.ihme.dismod;

import javax.swing.table.DefaultTableModel;

/**
 * <p>Model of the check table: column 0 holds the row id, the other columns the data</p>
 */
class MyTableModel extends DefaultTableModel {
    // value of the cell before the last setValueAt, read by the frame to record the edit
    protected String valueBefore;



    /**
     * create a table model
     * @param data: rows of String cells, the id first
     * @param header: column names, the id column first
     */
    public MyTableModel(String[][] data, String[] header) {
        super(data, header);
    }


    /**
     * the id column cannot be edited
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        return column != 0;
    }


    /**
     * keep the value before it is replaced
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        valueBefore = (String) getValueAt(row, column);
        super.setValueAt(value, row, column);
    }
}
