/*
 * Helpers that let tests drive one shared DataCheckerFrame from the test thread. They run all
 * Swing calls on the event thread and wait for modal dialogs by polling. The usual order is start,
 * open through the file chooser, then check. checked does all three with a temporary file. HEADER
 * and ROWS hold a twelve-column sample in which only the second row is faulty: its age_start is
 * "x".
 */
package uw.ihme.dismod;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

/** Drives the main window as a person would: menus, buttons, dialogs, header clicks. */
class Gui {
    /**
     * Names the twelve data columns in file order; the check table puts an ID column in front of
     * them.
     */
    static final String HEADER = "gbd_cause,region,parameter,sex,country_iso3_code,age_start,age_end,"
            + "year_start,year_end,parameter_value,units,standard_error\n";
    /**
     * Region is quoted because it holds a comma. Row two's "x" age is the one content error the
     * tests expect.
     */
    static final String ROWS = "diabetes,\"Asia, East\",prevalence,male,CHN,20,30,1990,2000,0.05,1,0.005\n"
            + "diabetes,\"Asia, East\",prevalence,female,CHN,x,30,1990,2000,0.06,1,0.005\n"
            + "diabetes,All,incidence,total,all,10,30,1990,2000,0.01,1,0.001\n";

    /**
     * Holds the window that start made last; each call to start replaces it.
     */
    static DataCheckerFrame frame;

    static DataCheckerFrame start() {
        edt(() -> {
            // Disposes the previous window so that only one frame and its menus remain.
            if (frame != null) {
                frame.dispose();
            }
            frame = new DataCheckerFrame();
            frame.setVisible(true);
        });
        return frame;
    }

    /** starts the window and opens and checks a csv file with the given text */
    static DataCheckerFrame checked(String text) throws Exception {
        start();
        open(file(".csv", text));
        check();
        return frame;
    }

    /**
     * Wraps the checked exceptions of invokeAndWait as RuntimeException, so lambdas and callers
     * need no throws clause.
     */
    static void edt(Runnable runnable) {
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** chooses a menu item and waits until it is done or shows a dialog */
    static void menu(String label) {
        // Posts the click instead of running it with invokeAndWait, so a modal dialog it opens
        // does not block the test thread. The empty edt call returns once the click has run, or
        // once the dialog's own event loop reaches it.
        SwingUtilities.invokeLater(() -> item(label).doClick());
        edt(() -> { });
    }

    /**
     * Looks only at the items directly in each top menu, returns the first label match, and fails
     * the test if none matches.
     */
    static JMenuItem item(String label) {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = frame.getJMenuBar().getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                if (menu.getItem(j).getText().equals(label)) {
                    return menu.getItem(j);
                }
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    static void check() {
        edt(() -> DataCheckerFrame.checkButton.doClick());
    }

    static void button(String text) {
        edt(() -> find(frame, AbstractButton.class, b -> text.equals(b.getText())).doClick());
    }

    /** the dialog shown now */
    static JDialog dialog() throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, and returns the first showing JDialog
        // it finds.
        for (int n = 0; n < 200; n++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    /** presses a button of the dialog shown now and waits until it is closed */
    static void press(String text) throws InterruptedException {
        JDialog dialog = dialog();
        edt(() -> find(dialog, AbstractButton.class, b -> text.equals(b.getText())).doClick());
        // Waits for the dialog to hide, then flushes the events queued behind it.
        while (dialog.isShowing()) {
            Thread.sleep(20);
        }
        edt(() -> { });
    }

    static void chooseFile(File file) throws InterruptedException {
        // The chooser is found inside the dialog; approving the selection closes the dialog before
        // the flush.
        JFileChooser chooser = find(dialog(), JFileChooser.class, c -> true);
        edt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        edt(() -> { });
    }

    static void open(File file) throws InterruptedException {
        menu("Open...");
        chooseFile(file);
    }

    static File file(String suffix, String text) throws Exception {
        // The suffix matters: WindowTest shows that the frame reads .tsv as tab-separated. The
        // file is removed when the JVM exits.
        File file = File.createTempFile("data", suffix);
        file.deleteOnExit();
        Files.writeString(file.toPath(), text);
        return file;
    }

    /**
     * Depth-first search that returns the first match, checking a container before its children,
     * or null if nothing matches.
     */
    static <T> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && test.test(type.cast(component))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** clicks the check table's header on a column */
    static void clickHeader(int column) {
        edt(() -> {
            JTableHeader header = frame.checkTable.getTableHeader();
            // Clicks 5 pixels inside the column's left edge. Only a single MOUSE_CLICKED is sent,
            // with no press or release.
            int x = header.getHeaderRect(column).x + 5;
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, x, 5, 1, false));
        });
    }

    /** errors and warnings of the list as "row col message" */
    static List<String> errors() {
        List<String> errors = new ArrayList<>();
        for (int i = 0; i < DataCheckerFrame.errorList.size(); i++) {
            Error e = DataCheckerFrame.errorList.get(i);
            // Row is shifted to start at 1; col is kept as stored.
            errors.add((e.row + 1) + " " + e.col + " " + e.message);
        }
        return errors;
    }

    /** the check table's column, top to bottom */
    static List<Object> column(int column) {
        // Reads in view order, so a sort changes the result.
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < frame.checkTable.getRowCount(); i++) {
            values.add(frame.checkTable.getValueAt(i, column));
        }
        return values;
    }

    static void setClipboard(String text) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
    }

    static String clipboard() throws Exception {
        // Reads the clipboard as plain text.
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }
}
