/*
 * Runs Checker's structure and content checks on rows written as ';'-separated strings, the way
 * the frame's Check button does, without opening any window. It then asserts on the errors and
 * warnings left in the frame's shared static lists. The check helper rebuilds the two inputs: a
 * raw model with the header as row 0, and a MyTableModel with an id column at model column 0. The
 * with and col helpers turn a field name into a changed copy of the GOOD row and into its model
 * column. Expected messages are compared as text, in the order the checker adds them.
 */
package uw.ihme.dismod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.junit.Before;
import org.junit.Test;

public class CheckerTest {
    static final String HEADER = "gbd_cause;region;parameter;sex;country_iso3_code;age_start;age_end;"
            + "year_start;year_end;parameter_value;units;standard_error;effective_sample_size;"
            + "total_study_size_n;lower_ci;upper_ci;study_id;sequela;design_factor;ignore;cov";
    /**
     * Each cell sits at the position of its HEADER name. The numbers agree with one another: lower
     * CI 0.04 < value 0.05 < upper CI 0.06, standard error 0.005 is 10% of the value, and
     * effective sample size 100 ≤ total 200.
     */
    static final String GOOD = "diabetes;Asia, East;prevalence;male;CHN;20;30;1990;2000;0.05;1;0.005;100;"
            + "200;0.04;0.06;1;;1.5;0;2";

    /**
     * CovDialog.covNames is static, so a covariate set by one test would otherwise reach the next.
     */
    @Before
    public void clearCovariates() {
        CovDialog.covNames = null;
    }

    /** checks the rows (';' between cells) and lists the errors as "row col message" and warnings as "... (w)" */
    static List<String> check(String header, String... rows) {
        // The error list and counters are static and shared, so each call starts from zero or it
        // would count the previous call's messages.
        DataCheckerFrame.errorList.clear();
        DataCheckerFrame.nError = 0;
        DataCheckerFrame.nWarning = 0;
        // The limit -1 keeps trailing empty cells, so a row such as GOOD with an empty sequela
        // still splits into one cell per header name.
        String[] names = header.split(";", -1);
        // Like the frame's raw table, the header is row 0 and data rows follow, so structure
        // errors name raw rows.
        DefaultTableModel raw = new DefaultTableModel(rows.length + 1, names.length);
        String[][] data = new String[rows.length][];
        for (int i = 0; i <= rows.length; i++) {
            String[] cells = (i == 0 ? header : rows[i - 1]).split(";", -1);
            for (int j = 0; j < names.length; j++) raw.setValueAt(cells[j], i, j);
            if (i > 0) {
                data[i - 1] = new String[names.length + 1];
                // The id is the row's position counting from 1, as the frame numbers rows after
                // its first check.
                data[i - 1][0] = String.valueOf(i);
                System.arraycopy(cells, 0, data[i - 1], 1, names.length);
            }
        }
        Checker.checkStructure(raw);
        // Content is checked only when the structure holds, the same order the frame uses.
        if (DataCheckerFrame.nError == 0) {
            String[] header1 = new String[names.length + 1];
            header1[0] = "ID";
            System.arraycopy(names, 0, header1, 1, names.length);
            Checker.checkContent(new MyTableModel(data, header1));
        }
        List<String> errors = new ArrayList<>();
        for (int i = 0; i < DataCheckerFrame.errorList.size(); i++) {
            Error e = DataCheckerFrame.errorList.get(i);
            // The row and column are the model indexes the frame paints red. Data row 0 with the
            // id column at 0 turns parameter_value into "0 10 ...".
            errors.add(e.row + " " + e.col + " " + e.message + (e.isWarning ? " (w)" : ""));
        }
        return errors;
    }

    /** the good row with one field replaced */
    static String with(String field, String value) {
        String[] cells = GOOD.split(";", -1);
        // The field must be a HEADER name; an unknown name gives index -1 and the write fails.
        cells[Arrays.asList(HEADER.split(";")).indexOf(field)] = value;
        return String.join(";", cells);
    }

    static int col(String field) {
        // Plus one because model column 0 holds the id. For example, parameter_value is at index
        // 9, so it is column 10.
        return Arrays.asList(HEADER.split(";")).indexOf(field) + 1;
    }

    @Test
    public void goodRowHasNoErrors() {
        assertEquals(List.of(), check(HEADER, GOOD, GOOD, GOOD));
    }

    @Test
    public void structureErrors() {
        // Region and region collide once cleaned, and the second column has no name. Only
        // gbd_cause and region count as present, so every other required column is listed as
        // missing.
        assertEquals(List.of("0 0 Number of data columns is less than required",
                "0 2 Data column 2 does not have a name",
                "0 0 Required data column parameter is missing.",
                "0 0 Required data column sex is missing.",
                "0 0 Required data column country_iso3_code is missing.",
                "0 0 Required data column age_start is missing.",
                "0 0 Required data column age_end is missing.",
                "0 0 Required data column year_start is missing.",
                "0 0 Required data column year_end is missing.",
                "0 0 Required data column parameter_value is missing.",
                "0 0 Required data column units is missing.",
                "0 1 Data column 1 is duplicated"),
                check("Region;;gbd_cause;region", "a;b;c;d"));
        assertEquals(List.of("0 0 There is no data row in the file"), check(HEADER));
        // The empty row is raw row 2 after the header and the first GOOD row, while the message
        // counts rows from one.
        assertEquals(List.of("2 0 There is no data in row 3"),
                check(HEADER, GOOD, ";;;;;;;;;;;;;;;;;;;;", GOOD));
        // headers are matched once cleaned, and a structure error stops the content check
        assertEquals(List.of(), check(HEADER.replace("age_start", " Age Start").replace("units", "Units"), GOOD));
        // Only the missing units column is reported; the bad age_start is never seen because the
        // content check is skipped.
        assertEquals(1, check(HEADER.replace("units", "unit"), with("age_start", "x")).size());
    }

    @Test
    public void fieldRules() {
        // Each case is a field, a bad value and the message expected on that field's cell. Some
        // depend on GOOD's other cells, such as age_start 40 against age_end 30, or effective
        // sample size 300 against total 200.
        String[][] cases = {
            {"gbd_cause", "", "GBD Causes is missing"},
            {"gbd_cause", "12", "GBD Causes cannot be a number"},
            {"region", "", "Region is missing"},
            {"region", "Asia East", "Region is not a GBD region"},
            {"parameter", "", "Parameter is missing"},
            {"parameter", "prevalance", "Parameter is not correct"},
            {"sex", "", "Sex is missing"},
            {"sex", "Males", "Sex is not correct"},
            {"country_iso3_code", "JPN", "Country ISO3 Code is incorrect.  It is in \"Asia Pacific, High Income\" region"},
            {"country_iso3_code", "XYZ", "Country ISO3 Code is incorrect.  It is in \"No Where\" region"},
            {"age_start", "", "Age Start is missing"},
            {"age_start", "3.5", "Age Start must be an integer"},
            {"age_start", "101", "Age Start must be in range [0, 100]"},
            {"age_start", "40", "Age Start is greater than Age End"},
            {"age_end", "x", "Age End must be an integer"},
            {"age_end", "-1", "Age End must be in range [0, 100]"},
            {"year_start", "1949", "Year Start must be in range [1950, 2010]"},
            {"year_start", "2001", "Year Start is greater than Year End"},
            {"year_end", "", "Year End is missing"},
            {"units", "", "Units is missing"},
            {"units", "per thousand", "Units is in wrong format"},
            {"units", "0.5", "Units is smaller than 1"},
            {"parameter_value", "", "Parameter Value is missing"},
            {"parameter_value", "a", "Parameter Value must be a number"},
            {"parameter_value", "-1", "Parameter Value is negative"},
            {"parameter_value", "2", "Parameter Value of prevalence data must not be greater than 1"},
            {"study_id", "1.5", "Study ID must be an integer"},
            {"study_id", "-1", "Study ID must be >= 0"},
            {"sequela", "3", "Sequela must not be a number"},
            {"effective_sample_size", "many", "Effective Sample Size must be an integer"},
            {"effective_sample_size", "0", "Effective Sample Size must be greater than 0"},
            {"effective_sample_size", "300", "Effective Sample Size must be at most Total Study Size N"},
            {"total_study_size_n", "0", "Total Study Size N must be greater than 0"},
            {"lower_ci", "low", "Lower CI must be a number"},
            {"lower_ci", "-0.1", "Lower CI must not be smaller than zero"},
            {"lower_ci", "0.051", "Lower CI must not be greater than Parameter Value"},
            {"upper_ci", "0.05", "Upper CI must be greater than Parameter Value"},
            {"standard_error", "0", "Standard Error must be greater than 0 or -99 for missing"},
            {"design_factor", "0.9", "Design Factor must not be smaller than 1"},
            {"ignore", "1.0", "Ignore must be an integer [0, 1]"},
            {"ignore", "2", "Ignore must be either 0 or 1"},
        };
        for (String[] c : cases) {
            // A bad value can raise more than one message, so only inclusion is asserted.
            List<String> errors = check(HEADER, with(c[0], c[1]));
            assertTrue(c[0] + "=" + c[1] + ": " + errors, errors.contains("0 " + col(c[0]) + " " + c[2]));
        }
    }

    @Test
    public void regionAllAndCountry() {
        // Region "All" is accepted when the country is also "all". The replace changes the country
        // cell CHN.
        assertEquals(List.of(), check(HEADER, with("region", "All").replace("CHN", "all")));
        assertEquals(List.of("0 5 Country ISO3 Code must be 'all' if the region is 'all'"),
                check(HEADER, with("region", "ALL")));
        assertEquals(List.of(), check(HEADER, with("country_iso3_code", "")));
        // "Diabetes" differs from "diabetes" only in case and is still flagged on the second row,
        // column 1.
        assertEquals(List.of("1 1 All GBD Causes must be the same"),
                check(HEADER, GOOD, with("gbd_cause", "Diabetes")));
    }

    @Test
    public void valuesByParameterType() {
        assertTrue(check(HEADER, with("parameter_value", "0")).contains("0 10 Parameter Value of prevalence data = 0 (w)"));
        // With units "per 1,000", the value, standard error and CIs all scaled by 1000 still pass
        // every rule.
        assertEquals(List.of(), check(HEADER, with("units", "per 1,000").replace(";0.05;", ";50;")
                .replace(";0.005;", ";5;").replace(";0.04;0.06;", ";40;60;")));
        // The short names incidence, SMR, RR and duration are mapped to their full parameter
        // types, as the messages show.
        assertTrue(check(HEADER, with("parameter", "incidence").replace(";0.05;", ";1;"))
                .contains("0 10 Parameter Value of incidence data / units >= 1 (w)"));
        assertTrue(check(HEADER, with("parameter", "SMR"))
                .contains("0 10 Parameter Value of smr data must not be smaller than 1"));
        assertTrue(check(HEADER, with("parameter", "RR").replace(";0.05;1;", ";20;10;"))
                .contains("0 11 Units for relative-risk data is not 1 (w)"));
        assertTrue(check(HEADER, with("parameter", "duration").replace(";0.05;", ";101;"))
                .contains("0 10 Parameter Value of duration data must not be greater than 100"));
        // 0.02 is 40% of 0.05, above the 20% bound; GOOD's 0.005 is 10%.
        assertTrue(check(HEADER, with("standard_error", "0.02"))
                .contains("0 12 Standard Error is greater than 20.0 percent of Parameter Value (w)"));
        assertEquals(List.of(), check(HEADER, with("standard_error", "-99")));
    }

    @Test
    public void uncertaintyMeasures() {
        // The row has no effective sample size, no CIs and no standard error. The lines below add
        // the measures back one at a time: the lower CI alone still fails, both CIs pass, and the
        // standard error alone passes.
        String none = with("effective_sample_size", "").replace(";0.04;0.06;", ";;;").replace(";0.005;", ";;");
        String message = "0 0 Either Effective Sample Size or both Lower CI and Upper CI or Standard Error must be given";
        assertEquals(List.of(message), check(HEADER, none));
        assertEquals(List.of(message), check(HEADER, none.replace(";200;;", ";200;0.04;")));
        assertEquals(List.of(), check(HEADER, none.replace(";200;;;", ";200;0.04;0.06;")));
        assertEquals(List.of(), check(HEADER, none.replace(";1990;2000;0.05;1;;", ";1990;2000;0.05;1;0.005;")));
        // without the optional columns only the required ones are checked
        assertEquals(List.of(message), check(HEADER.substring(0, HEADER.indexOf(";standard_error")),
                GOOD.substring(0, GOOD.indexOf(";0.005"))));
    }

    @Test
    public void covariates() {
        CovDialog.covNames = new String[] {"Cov"};
        // The header is renamed so that the column matches the covariate name "Cov". Its value 2
        // is a number, so nothing is reported.
        assertEquals(List.of(), check(HEADER.replace("cov", "Cov"), GOOD));
        assertEquals(List.of("0 21 Cov must be a number"), check(HEADER.replace("cov", "Cov"), with("cov", "abc")));
        assertEquals(List.of("0 21 Cov is missing"), check(HEADER.replace("cov", "Cov"), with("cov", "")));
    }

    @Test
    public void medianOutliers() {
        // The median of 0.05, 0.05, 0.05, 0.6 and 0.004 is 0.05. 0.6 is above 10 × 0.05 = 0.5, and
        // 0.004 is below 0.1 × 0.05 = 0.005. The CIs and standard error of both rows are changed
        // so that only the median warnings remain.
        List<String> errors = check(HEADER, GOOD, GOOD, GOOD, with("parameter_value", "0.6").replace(";0.06;", ";0.7;"),
                with("parameter_value", "0.004").replace(";0.04;", ";0.001;").replace(";0.005;", ";0.0001;"));
        assertEquals(List.of("3 10 Parameter Value of prevalence data is more than 10.0 times of median 0.05 (w)",
                "4 10 Parameter Value of prevalence data is less than 0.1 times of median 0.05 (w)"), errors);
        // a bad value of the same type leaves the outliers unflagged
        assertFalse(check(HEADER, GOOD, GOOD, with("parameter_value", "0.6").replace(";0.06;", ";0.7;"),
                with("parameter_value", "x")).stream().anyMatch(e -> e.contains("median")));
    }
}
