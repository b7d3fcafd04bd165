/*
 * Tests that edits to the check table can be undone and redone: cell values, added and deleted
 * rows and columns, and header-click sorts. The tests also check that the error list, red cells
 * and combo-box editors move with the data. The last test checks the sort comparator on its own.
 * Each GUI test opens a fresh window on the shared sample rows through Gui.checked. The helpers
 * below run their table calls on the event thread through Gui.edt.
 */
package uw.ihme.dismod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

import org.junit.Test;

public class EditTest {
    /**
     * Selects one cell, or clears the selection when row is negative, so a menu action then runs
     * with nothing selected.
     */
    static void select(int row, int column) {
        Gui.edt(() -> {
            JTable table = Gui.frame.checkTable;
            if (row < 0) table.clearSelection();
            else table.changeSelection(row, column, false, false);
        });
    }

    static void setValue(String value, int row, int column) {
        Gui.edt(() -> Gui.frame.checkTable.setValueAt(value, row, column));
    }

    static List<Object> ids() {
        return Gui.column(0);
    }

    @Test
    public void cellEditsUndoAndRedo() throws Exception {
        JTable table = Gui.checked(Gui.HEADER + Gui.ROWS).checkTable;
        // Column 0 holds the generated IDs, so it must refuse editing.
        assertFalse(table.isCellEditable(0, 0));
        setValue("a", 0, 1);
        setValue("b", 1, 1);
        Gui.menu("Undo");
        // One undo reverts only the latest edit, the "b" in row 1.
        assertEquals(Arrays.asList("a", "diabetes", "diabetes"), Gui.column(1));
        Gui.menu("Undo");
        assertEquals(Arrays.asList("diabetes", "diabetes", "diabetes"), Gui.column(1));
        Gui.menu("Redo");
        assertEquals(Arrays.asList("a", "diabetes", "diabetes"), Gui.column(1));
        setValue("c", 2, 1);
        // A new edit after an undo drops the redo history, so this redo must not bring back "b".
        Gui.menu("Redo");
        assertEquals(Arrays.asList("a", "diabetes", "c"), Gui.column(1));
        Gui.menu("Undo");
        Gui.menu("Undo");
        // Asks for more undos than edits remain; the test still expects the column to end at the
        // loaded values.
        Gui.menu("Undo");
        assertEquals(Arrays.asList("diabetes", "diabetes", "diabetes"), Gui.column(1));
    }

    @Test
    public void rowsAddDeleteUndoAndRedo() throws Exception {
        JTable table = Gui.checked(Gui.HEADER + Gui.ROWS).checkTable;
        select(0, 1);
        // With row 0 selected, the new row goes just below it and takes ID 4, one past the largest
        // ID.
        Gui.menu("Add Row");
        assertEquals(Arrays.asList("1", "4", "2", "3"), ids());
        assertEquals("", table.getValueAt(1, 3));
        select(-1, 0);
        // With no selection, the row is appended at the end.
        Gui.menu("Add Row");
        assertEquals(Arrays.asList("1", "4", "2", "3", "5"), ids());
        Gui.menu("Undo");
        Gui.menu("Undo");
        assertEquals(Arrays.asList("1", "2", "3"), ids());
        Gui.menu("Redo");
        // The redone row gets the fresh ID 6 rather than reusing 4.
        assertEquals(Arrays.asList("1", "6", "2", "3"), ids());

        assertEquals(List.of("3 0 There is no data in row 3"), Gui.errors());
        Gui.menu("Undo");

        select(-1, 0);
        // Delete Row with nothing selected must leave all three rows.
        Gui.menu("Delete Row");
        assertEquals(3, table.getRowCount());
        select(1, 1);
        Gui.menu("Delete Row");
        assertEquals(Arrays.asList("1", "3"), ids());
        // the errors follow the rows
        assertEquals(List.of(), Gui.errors());
        Gui.menu("Undo");
        assertEquals(Arrays.asList("1", "2", "3"), ids());
        // Undo restores the deleted row's cells, not only its ID.
        assertEquals("x", table.getValueAt(1, 6));
        Gui.check();
        assertEquals(List.of("2 6 Age Start must be an integer"), Gui.errors());
        Gui.menu("Redo");
        assertEquals(Arrays.asList("1", "3"), ids());
    }

    @Test
    public void columnsAddDeleteUndoAndRedo() throws Exception {
        JTable table = Gui.checked(Gui.HEADER + Gui.ROWS).checkTable;
        select(0, 1);
        // Add Column asks for a name in a dialog, and answer fills it in; the column goes right
        // after the selected gbd_cause column.
        Gui.menu("Add Column");
        answer("notes");
        assertEquals("notes", table.getColumnName(2));
        assertEquals("", table.getValueAt(0, 2));
        // columnNames has no ID column, so its index is one less than the table's.
        assertEquals("notes", DataCheckerFrame.columnNames.get(1));
        assertSame(DataCheckerFrame.regionEditor, ((DefaultCellEditor) table.getCellEditor(0, 3)).getComponent());
        // The age_start error moves from table column 6 to 7 because of the inserted column.
        assertEquals(List.of("2 7 Age Start must be an integer"), Gui.errors());
        Gui.menu("Undo");
        assertEquals("region", table.getColumnName(2));
        assertEquals(List.of("2 6 Age Start must be an integer"), Gui.errors());
        Gui.menu("Redo");
        // Redo asks for the column name again.
        answer("notes");
        assertEquals("notes", table.getColumnName(2));
        Gui.menu("Undo");

        select(0, 0);
        Gui.menu("Delete Column");
        // Deleting the ID column is refused, so the column count stays at 13: ID plus twelve data
        // columns.
        assertEquals(13, table.getColumnCount());
        select(0, 2);
        Gui.menu("Delete Column");
        assertEquals("parameter", table.getColumnName(2));
        // Removing region yields a file-level error (column 0) in place of the cell error.
        assertEquals(List.of("1 0 Required data column region is missing."), Gui.errors());
        Gui.menu("Undo");
        assertEquals("region", table.getColumnName(2));
        assertEquals("Asia, East", table.getValueAt(0, 2));
        assertEquals(List.of("2 6 Age Start must be an integer"), Gui.errors());
        // Undo also puts the combo-box editors back on their columns; sex returns to table column
        // 4.
        assertSame(DataCheckerFrame.sexEditor, ((DefaultCellEditor) table.getCellEditor(0, 4)).getComponent());
        Gui.menu("Redo");
        assertEquals("parameter", table.getColumnName(2));
    }

    static void answer(String text) throws InterruptedException {
        // Takes the first text field of the dialog now showing.
        JTextField field = Gui.find(Gui.dialog(), JTextField.class, f -> true);
        Gui.edt(() -> field.setText(text));
        Gui.press("OK");
    }

    @Test
    public void headerClickSortsUndoAndRedo() throws Exception {
        JTable table = Gui.checked(Gui.HEADER + Gui.ROWS).checkTable;
        // The first click sorts age_start ascending: 10, 20, then the non-number "x", giving IDs
        // 3, 1, 2.
        Gui.clickHeader(6);
        assertEquals(Arrays.asList("3", "1", "2"), ids());
        Gui.clickHeader(6);
        assertEquals(Arrays.asList("2", "1", "3"), ids());
        // The error row follows the sort: ID 2 is now at the top.
        assertEquals(List.of("1 6 Age Start must be an integer"), Gui.errors());
        assertEquals(Color.red, table.prepareRenderer(table.getCellRenderer(0, 6), 0, 6).getBackground());
        // Each sort is its own undo step.
        Gui.menu("Undo");
        assertEquals(Arrays.asList("3", "1", "2"), ids());
        Gui.menu("Undo");
        assertEquals(Arrays.asList("1", "2", "3"), ids());
        Gui.menu("Redo");
        assertEquals(Arrays.asList("3", "1", "2"), ids());
        assertEquals(List.of("3 6 Age Start must be an integer"), Gui.errors());

        Gui.edt(() -> {
            JTableHeader header = table.getTableHeader();
            // A mouse move over column 6's header should give that column's tooltip.
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_MOVED, 0, 0,
                    header.getHeaderRect(6).x + 5, 5, 0, false));
        });
        assertEquals("Sort by age_start", table.getTableHeader().getToolTipText());
    }

    @Test
    public void sortAfterUndoAndRowChangesRestoresTheOrder() throws Exception {
        Gui.checked(Gui.HEADER + Gui.ROWS);
        Gui.clickHeader(6);
        Gui.menu("Undo");
        // Sorting sex ascending puts female, male, total, which is IDs 2, 1, 3.
        Gui.clickHeader(4);
        assertEquals(Arrays.asList("2", "1", "3"), ids());
        Gui.menu("Undo");
        assertEquals(Arrays.asList("1", "2", "3"), ids());
        select(-1, 0);
        Gui.menu("Add Row");
        // Undoing a sort made after Add Row keeps the added row, ID 4.
        Gui.clickHeader(4);
        Gui.menu("Undo");
        assertEquals(Arrays.asList("1", "2", "3", "4"), ids());
        select(0, 0);
        Gui.menu("Delete Row");
        // Likewise, undoing a sort after Delete Row keeps the deletion.
        Gui.clickHeader(6);
        Gui.menu("Undo");
        assertEquals(Arrays.asList("2", "3", "4"), ids());
    }

    @Test
    public void comparatorOrdersNumbersTextAndEmptyCells() {
        List<String[]> rows = new ArrayList<>();
        // Each row is a one-cell array, so column 0 is the sort key.
        for (String s : new String[] {"10", "b", "", "9", "a", "1e1"}) rows.add(new String[] {s});
        rows.sort(new MyComparator(0, true));
        // Ascending puts the empty cell first, then numbers by value, then text. 10 and 1e1
        // compare equal, and List.sort is stable, so they keep their input order.
        assertEquals("[, 9, 10, 1e1, a, b]", Arrays.toString(rows.stream().map(r -> r[0]).toArray()));
        rows.sort(new MyComparator(0, false));
        // Descending reverses the groups: text first, numbers next, the empty cell last; equal 10
        // and 1e1 still keep their order.
        assertEquals("[b, a, 10, 1e1, 9, ]", Arrays.toString(rows.stream().map(r -> r[0]).toArray()));
    }
}
