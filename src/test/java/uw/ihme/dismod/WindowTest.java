/*
 * Tests the window's starting layout, file and clipboard loading, the check results and the
 * covariate dialog. Most tests start a fresh window and load text through Gui. The assertions read
 * the raw or check table, the error list, the light panel's color and the cell editors. row copies
 * one table row into a String array for whole-row comparison.
 */
package uw.ihme.dismod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

public class WindowTest {
    static String[] row(JTable table, int row) {
        String[] values = new String[table.getColumnCount()];
        // Casts every cell to String, so the tables are expected to hold strings only.
        for (int j = 0; j < values.length; j++) values[j] = (String) table.getValueAt(row, j);
        return values;
    }

    @Test
    public void startShowsMenusButtonsAndLight() {
        DataCheckerFrame frame = Gui.start();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = frame.getJMenuBar().getMenu(i);
            labels.add(menu.getText() + ":");
            for (int j = 0; j < menu.getItemCount(); j++) labels.add(menu.getItem(j).getText());
        }
        // The full menu bar in order, each menu name followed by its items.
        assertEquals(List.of("File:", "Open...", "Save...", "Edit:", "Undo", "Redo", "Copy", "Paste",
                "Add Row", "Delete Row", "Add Column", "Delete Column", "Covariates...",
                "View:", "Large Font", "Normal Font", "Small Font"), labels);
        assertEquals("Check", DataCheckerFrame.checkButton.getText());
        Gui.button("Report");
        // Report with no data loaded leaves the light white and the raw table showing.
        assertEquals(Color.white, frame.lightPanel.color);
        assertTrue(frame.rawTable.isShowing());
    }

    @Test
    public void openCsvAndTsvPadsShortRows() throws Exception {
        DataCheckerFrame frame = Gui.start();
        // A quoted field keeps its comma; the short second row is padded with empty strings to the
        // header's three columns.
        Gui.open(Gui.file(".csv", "a,\"b, c\",d\n1,2\n"));
        assertEquals(2, frame.rawTable.getRowCount());
        assertArrayEquals(new String[] {"a", "b, c", "d"}, row(frame.rawTable, 0));
        assertArrayEquals(new String[] {"1", "2", ""}, row(frame.rawTable, 1));
        Gui.open(Gui.file(".tsv", "a\tb,c\n1\t2\n"));
        // A .tsv file switches the delimiter to tab, so commas become plain text.
        assertEquals('\t', DataCheckerFrame.delimitor);
        assertArrayEquals(new String[] {"a", "b,c"}, row(frame.rawTable, 0));
    }

    @Test
    public void pasteKeepsTheLastLineAndRefusesAnEmptyClipboard() throws Exception {
        DataCheckerFrame frame = Gui.start();
        // The last line has no newline and must still become a row.
        Gui.setClipboard("a\tb\n1\t2\n3\t4");
        Gui.menu("Paste");
        // Paste asks for confirmation, which the first OK gives.
        Gui.press("OK");
        assertEquals(3, frame.rawTable.getRowCount());
        assertArrayEquals(new String[] {"3", "4"}, row(frame.rawTable, 2));
        Gui.setClipboard("");
        Gui.menu("Paste");
        // With an empty clipboard the OK leads to a second dialog, the error message, and the
        // table is left unchanged.
        Gui.press("OK");
        JLabel message = Gui.find(Gui.dialog(), JLabel.class, l -> l.getText() != null && l.getText().contains("empty"));
        assertEquals("The system clipboard is empty.", message.getText());
        Gui.press("OK");
        assertEquals(3, frame.rawTable.getRowCount());
    }

    @Test
    public void checkMissingColumnKeepsTheRawTable() throws Exception {
        // Drops units from the header and its value "1" from each row, so only the missing-column
        // error remains.
        DataCheckerFrame frame = Gui.checked(Gui.HEADER.replace(",units", "") + Gui.ROWS.replace(",1,0.0", ",0.0"));
        assertEquals(List.of("1 0 Required data column units is missing."), Gui.errors());
        assertEquals(Color.red, frame.lightPanel.color);
        assertTrue(frame.rawTable.isShowing());
        // A missing required column stops the check before the check table appears.
        assertEquals(State.load, DataCheckerFrame.state);
    }

    @Test
    public void checkListsContentErrorsInRedCells() throws Exception {
        DataCheckerFrame frame = Gui.checked(Gui.HEADER + Gui.ROWS);
        assertEquals(List.of("2 6 Age Start must be an integer"), Gui.errors());
        JTable table = frame.checkTable;
        assertTrue(table.isShowing());
        assertArrayEquals(new String[] {"ID", "gbd_cause", "region"},
                new String[] {table.getColumnName(0), table.getColumnName(1), table.getColumnName(2)});
        assertEquals(List.of("1", "2", "3"), Gui.column(0));
        // Only the faulty age_start cell is red; its neighbor at column 5 is not.
        assertEquals(Color.red, table.prepareRenderer(table.getCellRenderer(1, 6), 1, 6).getBackground());
        assertFalse(Color.red.equals(table.prepareRenderer(table.getCellRenderer(1, 5), 1, 5).getBackground()));
        assertEquals(Color.red, frame.lightPanel.color);
        assertSame(DataCheckerFrame.regionEditor, ((DefaultCellEditor) table.getCellEditor(0, 2)).getComponent());
        assertSame(DataCheckerFrame.parameterEditor, ((DefaultCellEditor) table.getCellEditor(0, 3)).getComponent());
        assertSame(DataCheckerFrame.sexEditor, ((DefaultCellEditor) table.getCellEditor(0, 4)).getComponent());
        // The region editor offers 22 choices.
        assertTrue(((JComboBox<?>) DataCheckerFrame.regionEditor).getItemCount() == 22);

        Gui.edt(() -> {
            // The new text stays in the open editor uncommitted, yet the following Check must see
            // 20 and clear the error.
            table.editCellAt(1, 6);
            ((JTextField) table.getEditorComponent()).setText("20");
        });
        Gui.check();
        assertEquals(List.of(), Gui.errors());
        assertEquals(Color.green, frame.lightPanel.color);
        // A parameter_value of 1 is expected to turn the light yellow, not red.
        Gui.edt(() -> table.setValueAt("1", 1, 10));
        Gui.check();
        assertEquals(Color.yellow, frame.lightPanel.color);
    }

    @Test
    public void covariatesAreCheckedAsNumbers() throws Exception {
        // Adds an Income column holding the text "high" in each row.
        Gui.checked(Gui.HEADER.replace("\n", ",Income\n") + Gui.ROWS.replace("\n", ",high\n"));
        Gui.menu("Covariates...");
        JList<?> list = Gui.find(Gui.dialog(), JList.class, l -> true);
        // The dialog lists the twelve standard columns plus Income, the last at index 12.
        assertEquals(13, list.getModel().getSize());
        assertEquals("Income", list.getModel().getElementAt(12));
        Gui.edt(() -> list.setSelectedIndex(12));
        Gui.press("OK");
        // Once Income is marked as a covariate, the check must require numbers in it.
        Gui.check();
        assertTrue(Gui.errors().contains("2 13 Income must be a number"));
        EditTest.select(0, 13);
        Gui.menu("Delete Column");
        // Deleting table column 13 removes the Income errors and leaves only the age_start error.
        assertEquals(List.of("2 6 Age Start must be an integer"), Gui.errors());
    }
}
