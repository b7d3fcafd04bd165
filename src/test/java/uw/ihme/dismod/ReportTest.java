/*
 * Tests the report view, Copy and Save in each window state, and the font menu items. ROWS adds
 * two South Asia rows to the shared sample, giving five data rows. report() presses the Report
 * button and returns the text it puts in the report area. The first test makes one edit of each
 * kind and expects each to appear in its report section. Five undos then must clear every count.
 */
package uw.ihme.dismod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JTable;

import org.junit.Test;

public class ReportTest {
    static final String ROWS = Gui.ROWS
            + "diabetes,\"Asia, South\",prevalence,male,IND,20,30,1990,2000,0.04,1,0.005\n"
            + "diabetes,\"Asia, South\",prevalence,female,IND,20,30,1990,2000,0.03,1,0.005\n";

    static String report() {
        Gui.button("Report");
        return Gui.frame.reportArea.getText();
    }

    static void assertFinds(String regex, String text) {
        // Uses find, so the pattern may match anywhere in the report; the failure message shows
        // the pattern and the text.
        assertTrue(regex + " in\n" + text, Pattern.compile(regex).matcher(text).find());
    }

    @Test
    public void reportListsErrorsAndChangesAsTheTablesNumberThem() throws Exception {
        DataCheckerFrame frame = Gui.start();
        Gui.open(Gui.file(".csv", Gui.HEADER + ROWS));
        // Before a check, Report yields empty text and the state stays load.
        assertEquals("", report());
        assertEquals(State.load, DataCheckerFrame.state);

        Gui.check();
        JTable table = frame.checkTable;
        // Changes row 2's parameter from prevalence to incidence, the single cell change the
        // report should list.
        EditTest.setValue("incidence", 1, 3);
        EditTest.select(3, 1);
        Gui.menu("Delete Row");
        EditTest.select(0, 5);
        // Removes country_iso3_code, table column 5, which should also raise the missing-column
        // error.
        Gui.menu("Delete Column");
        EditTest.select(-1, 0);
        Gui.menu("Add Row");
        EditTest.select(-1, 0);
        Gui.menu("Add Column");
        // With no selection, the new column is named "notes" through the dialog.
        EditTest.answer("notes");
        String text = report();
        assertEquals(State.report, DataCheckerFrame.state);
        assertTrue(frame.reportArea.isShowing());
        assertFinds("Error Message List:   2\n=+\n.*\n-+\n\\s+1\\s+1\\s+0    Required data column "
                + "country_iso3_code is missing.\n\\s+2\\s+6\\s+0    There is no data in row 6\n", text);
        // The change line gives row and column twice, with the old value and then the new one.
        assertFinds("Data Cell Content Changes:   1\n(.*\n){5}\\s+2\\s+3    prevalence\\s+2\\s+3    incidence\\s*\n=", text);
        assertFinds("Removed Original Rows:   1\n=+\n\\s+4\n=", text);
        assertFinds("Added Current Rows:   1\n=+\n\\s+5\n=", text);
        assertFinds("Removed Original Columns:   1\n=+\n\\s+5\n=", text);
        assertFinds("Added Current columns:   1\n=+\n\\s+12\n=", text);

        Gui.check();
        // Checking again switches back from the report to the check table.
        assertTrue(table.isShowing());
        // Five undos, one for each of the five edits above.
        for (int i = 0; i < 5; i++) Gui.menu("Undo");
        text = report();
        for (String count : List.of("Data Cell Content Changes", "Removed Original Rows", "Added Current Rows",
                "Removed Original Columns", "Added Current columns")) {
            assertFinds(count + ":   0\n", text);
        }
    }

    @Test
    public void copyByState() throws Exception {
        DataCheckerFrame frame = Gui.start();
        Gui.open(Gui.file(".csv", Gui.HEADER + Gui.ROWS));
        // In load state, Copy gives the raw table as CSV with every field quoted.
        Gui.menu("Copy");
        assertTrue(Gui.clipboard().startsWith("\"gbd_cause\",\"region\""));
        assertTrue(Gui.clipboard().contains("\n\"diabetes\",\"Asia, East\",\"prevalence\""));
        Gui.check();
        EditTest.setValue("y", 1, 6);
        Gui.menu("Copy");
        assertTrue(Gui.clipboard().startsWith("\"gbd_cause\",\"region\""));
        // After a check, Copy reflects the edited check table.
        assertTrue(Gui.clipboard().contains("\"female\",\"CHN\",\"y\""));
        report();
        Gui.menu("Copy");
        // In report state, Copy gives the report text exactly.
        assertEquals(frame.reportArea.getText(), Gui.clipboard());
    }

    @Test
    public void savedTableOpensAndChecksTheSame() throws Exception {
        Gui.start();
        // Fields in the .tsv are left unquoted; the "x" age is the only fault.
        Gui.open(Gui.file(".tsv", Gui.HEADER.replace(',', '\t') + "d\tAsia, East\tp\tm\tCHN\tx\t30\t1990\t2000\t0.05\t1\t0.005\n"));
        Gui.check();
        List<String> errors = Gui.errors();
        File file = File.createTempFile("saved", ".tsv");
        file.deleteOnExit();
        Gui.menu("Save...");
        Gui.chooseFile(file);
        // Saving a .tsv keeps tabs but quotes each field.
        assertTrue(Files.readString(file.toPath()).startsWith("\"gbd_cause\"\t\"region\""));
        Gui.open(file);
        Gui.check();
        assertEquals(List.of("1 6 Age Start must be an integer"), errors);
        // Reopening the saved file must give the same errors as before the save.
        assertEquals(errors, Gui.errors());

        report();
        Gui.menu("Save...");
        Gui.chooseFile(file);
        // In report state, Save writes the report text instead of the table.
        assertEquals(Gui.frame.reportArea.getText(), Files.readString(file.toPath()));
    }

    @Test
    public void fontSizesResizeTablesAndComboBoxes() throws Exception {
        JTable table = Gui.checked(Gui.HEADER + Gui.ROWS).checkTable;
        Gui.menu("Large Font");
        // Large Font is expected to set 16 pt, row height 18 and a width of 200 for table column
        // 2.
        assertEquals(16, table.getFont().getSize());
        assertEquals(18, table.getRowHeight());
        assertEquals(200, table.getColumnModel().getColumn(2).getPreferredWidth());
        assertEquals(Utility.fontL, DataCheckerFrame.sexEditor.getFont());
        Gui.menu("Small Font");
        assertEquals(8, table.getFont().getSize());
        assertEquals(50, table.getColumnModel().getColumn(1).getPreferredWidth());
        assertEquals(Utility.fontS, DataCheckerFrame.regionEditor.getFont());
        // A header-only file leaves the raw table showing, so Normal Font is checked on that
        // table.
        Gui.open(Gui.file(".csv", Gui.HEADER));
        Gui.menu("Normal Font");
        assertEquals(12, Gui.frame.rawTable.getFont().getSize());
        assertEquals(80, Gui.frame.rawTable.getColumnModel().getColumn(1).getPreferredWidth());
    }
}
