package uw.ihme.dismod;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * <p>Main window: raw table, check table, report, error list and light</p>
 */
public class DataCheckerFrame extends JFrame implements TableModelListener {
    // rows read by load or paste, header row first
    static List<String[]> dataList = new ArrayList<>();

    // delimitor of the loaded or pasted data
    static char delimitor = ',';

    // working state
    static State state = State.load;

    // table font size: 'L', 'N' or 'S'
    static char fontSize = 'N';

    // cleaned names of the check table's data columns, model column j at index j-1
    static ArrayList<String> columnNames = new ArrayList<>();

    // errors and warnings of the last check
    static DefaultListModel<Error> errorList = new DefaultListModel<>();
    static int nError;
    static int nWarning;

    // GBD regions and the ISO3 codes of their countries
    static HashMap<String, List<String>> regionIso = new LinkedHashMap<>();

    // check table at the first check of loaded data, header as row 0 and row k with id k
    static String[][] originalData;

    // row in originalData of each row id, -1 for added and deleted rows
    static ArrayList<Integer> originalRow;

    // original model column of each data column, -1 for added columns
    static ArrayList<Integer> originalCol;

    // size of originalData
    static int originalNRow;
    static int originalNCol;

    // Check button and the cell editors of the check table
    static JButton checkButton;
    static JComboBox<String> regionEditor;
    static JComboBox<String> parameterEditor;
    static JComboBox<String> sexEditor;

    // check table, raw table and report
    JTable checkTable = new JTable();
    JTable rawTable = new JTable();
    JTextArea reportArea = new JTextArea();

    // undo history, and the changes undone that redo can apply again
    ArrayList<Change> changeList = new ArrayList<>();
    private ArrayList<Change> redoList = new ArrayList<>();

    // set while undo or redo runs, so that its edits are not recorded again
    private boolean isUndoing;

    // light of the last check
    LightPanel lightPanel = new LightPanel();
    private CardLayout cardLayout = new CardLayout();
    private JPanel cardPanel = new JPanel(cardLayout);
    private ColumnListener columnListener = new ColumnListener(checkTable, this);

    static {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                DataCheckerFrame.class.getResourceAsStream("/gbd_regions.tsv"), StandardCharsets.UTF_8))) {
            // each line: region name, a tab, then the ISO3 codes separated by spaces
            String line;

            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\t");
                regionIso.put(parts[0], Arrays.asList(parts[1].split(" ")));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }



    /**
     * create the main window
     */
    public DataCheckerFrame() {
        super("Data Checker");

        Vector<String> regions = new Vector<>(regionIso.keySet());
        regions.add("all");
        regionEditor = new JComboBox<>(regions);
        parameterEditor = new JComboBox<>(new String[] {"incidence data", "prevalence data",
                "remission data", "excess-mortality data", "relative-risk data", "smr data",
                "mortality data", "duration data", "cause-specific mortality data"});
        sexEditor = new JComboBox<>(new String[] {"male", "female", "total", "all"});

        // editable, so that a value not in the list is kept when the cell is left
        regionEditor.setEditable(true);
        parameterEditor.setEditable(true);
        sexEditor.setEditable(true);

        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        addItem(fileMenu, "Open...", e -> {
            if (Utility.load()) {
                showData();
            }
        });
        addItem(fileMenu, "Save...", e -> Utility.save(checkTable, rawTable, reportArea));
        menuBar.add(fileMenu);

        JMenu editMenu = new JMenu("Edit");
        addItem(editMenu, "Undo", e -> undoOrRedo(changeList, redoList));
        addItem(editMenu, "Redo", e -> undoOrRedo(redoList, changeList));
        addItem(editMenu, "Copy", e -> Utility.copy(checkTable, rawTable, reportArea));
        addItem(editMenu, "Paste", e -> {
            if (Utility.paste()) {
                showData();
            }
        });
        addItem(editMenu, "Add Row", e -> addRowAction());
        addItem(editMenu, "Delete Row", e -> deleteRowAction());
        addItem(editMenu, "Add Column", e -> addColumnAction());
        addItem(editMenu, "Delete Column", e -> deleteColumnAction());
        addItem(editMenu, "Covariates...", e -> new CovDialog(this, dataColumnNames()).setVisible(true));
        menuBar.add(editMenu);

        JMenu viewMenu = new JMenu("View");
        addItem(viewMenu, "Large Font", e -> setFontSize('L'));
        addItem(viewMenu, "Normal Font", e -> setFontSize('N'));
        addItem(viewMenu, "Small Font", e -> setFontSize('S'));
        menuBar.add(viewMenu);
        setJMenuBar(menuBar);

        checkButton = new JButton("Check");
        checkButton.addActionListener(e -> check());
        JButton reportButton = new JButton("Report");
        reportButton.addActionListener(e -> report());
        lightPanel.setPreferredSize(new Dimension(20, 20));

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.add(checkButton);
        buttonPanel.add(reportButton);
        buttonPanel.add(lightPanel);

        checkTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        rawTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // sorting reads the clicked view column as the model column
        checkTable.getTableHeader().setReorderingAllowed(false);
        checkTable.getTableHeader().addMouseListener(columnListener);
        checkTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                if (hasError(row, column)) {
                    setBackground(Color.red);
                } else {
                    setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
                }

                return this;
            }
        });
        reportArea.setFont(new Font("Monospaced", Font.PLAIN, 12));

        cardPanel.add(new JScrollPane(rawTable), State.load.name());
        cardPanel.add(new JScrollPane(checkTable), State.check.name());
        cardPanel.add(new JScrollPane(reportArea), State.report.name());

        JList<Error> errors = new JList<>(errorList);
        errors.setCellRenderer(new MyListCellRenderer());

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, cardPanel, new JScrollPane(errors));
        splitPane.setResizeWeight(0.7);

        add(buttonPanel, BorderLayout.NORTH);
        add(splitPane, BorderLayout.CENTER);

        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(1000, 700);
        setLocationRelativeTo(null);
    }


    /**
     * start the program
     * @param args: not used
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new DataCheckerFrame().setVisible(true));
    }


    /**
     * add a menu item
     * @param menu: menu to add to
     * @param label: item label
     * @param action: action of the item
     */
    private void addItem(JMenu menu, String label, ActionListener action) {
        JMenuItem item = new JMenuItem(label);
        item.addActionListener(e -> {
            stopEditing();
            action.actionPerformed(e);
        });
        menu.add(item);
    }


    /**
     * end an edit in progress of the check table, so that an action sees its value
     */
    private void stopEditing() {
        if (checkTable.isEditing()) {
            checkTable.getCellEditor().stopCellEditing();
        }
    }


    /**
     * show the loaded or pasted rows in the raw table, short rows padded with empty cells
     */
    private void showData() {
        int nCol = 0;

        for(String[] line: dataList) {
            nCol = Math.max(nCol, line.length);
        }

        DefaultTableModel model = new DefaultTableModel(dataList.size(), nCol);

        for(int i=0; i<dataList.size(); i++) {
            String[] line = dataList.get(i);

            for(int j=0; j<nCol; j++) {
                model.setValueAt(j < line.length ? line[j] : "", i, j);
            }
        }

        rawTable.setModel(model);

        // errors and covariates belong to the data loaded before
        state = State.load;
        CovDialog.covNames = null;
        errorList.clear();
        nError = 0;
        nWarning = 0;

        Utility.setTableSize(rawTable);
        showState();
    }


    /**
     * check the data: the structure, then the content if the structure holds
     */
    private void check() {
        stopEditing();
        errorList.clear();
        nError = 0;
        nWarning = 0;

        if (state == State.load) {
            DefaultTableModel raw = (DefaultTableModel) rawTable.getModel();
            Checker.checkStructure(raw);

            if (nError == 0) {
                // the raw rows with an id column, header as row 0 and row k with id k
                String[][] rows = new String[raw.getRowCount()][raw.getColumnCount() + 1];

                for(int i=0; i<rows.length; i++) {
                    rows[i][0] = i == 0 ? "ID" : String.valueOf(i);

                    for(int j=1; j<rows[i].length; j++) {
                        rows[i][j] = (String) raw.getValueAt(i, j - 1);
                    }
                }

                MyTableModel model = new MyTableModel(Arrays.copyOfRange(rows, 1, rows.length), rows[0]);
                model.addTableModelListener(this);
                checkTable.setModel(model);

                originalData = rows;
                originalNRow = rows.length;
                originalNCol = rows[0].length;
                originalRow = new ArrayList<>();
                originalCol = new ArrayList<>();

                for(int i=0; i<originalNRow; i++) {
                    originalRow.add(i);
                }

                for(int j=1; j<originalNCol; j++) {
                    originalCol.add(j);
                }

                changeList.clear();
                redoList.clear();
                state = State.check;
                columnListener.init();
                Utility.setColumns(checkTable);
                Checker.checkContent(model);
            }
        } else {
            // the check table as header row plus data rows, without the id column
            MyTableModel model = (MyTableModel) checkTable.getModel();
            int nRow = model.getRowCount();
            DefaultTableModel table = new DefaultTableModel(nRow + 1, model.getColumnCount() - 1);

            for(int j=1; j<model.getColumnCount(); j++) {
                table.setValueAt(model.getColumnName(j), 0, j - 1);

                for(int i=0; i<nRow; i++) {
                    table.setValueAt(model.getValueAt(i, j), i + 1, j - 1);
                }
            }

            state = State.check;
            Checker.checkStructure(table);

            if (nError == 0) {
                Checker.checkContent(model);
            }
        }

        showState();
    }


    /**
     * show the report of the checked data
     */
    private void report() {
        stopEditing();

        if (state == State.load) {
            return;
        }

        reportArea.setText(Report.generate(checkTable));
        reportArea.setCaretPosition(0);
        state = State.report;
        showState();
    }


    /**
     * show the view of the present state and the light of the last check
     */
    private void showState() {
        if (nError > 0) {
            lightPanel.color = Color.red;
        } else if (nWarning > 0) {
            lightPanel.color = Color.yellow;
        } else if (state == State.load) {
            lightPanel.color = Color.white;
        } else {
            lightPanel.color = Color.green;
        }

        lightPanel.repaint();
        checkTable.repaint();
        cardLayout.show(cardPanel, state.name());
    }


    /**
     * whether an error or warning lies on a cell of the check table
     * @param row: model row
     * @param column: model column
     * @return true if there is one
     */
    private boolean hasError(int row, int column) {
        for(int i=0; i<errorList.size(); i++) {
            if (errorList.get(i).row == row && errorList.get(i).col == column) {
                return true;
            }
        }

        return false;
    }


    /**
     * header names of the present data columns
     * @return names from the raw table's first row, or from the check table's header
     */
    private String[] dataColumnNames() {
        if (state == State.load) {
            String[] names = new String[rawTable.getRowCount() == 0 ? 0 : rawTable.getColumnCount()];

            for(int j=0; j<names.length; j++) {
                names[j] = (String) rawTable.getValueAt(0, j);
            }

            return names;
        }

        String[] names = new String[checkTable.getColumnCount() - 1];

        for(int j=0; j<names.length; j++) {
            names[j] = checkTable.getColumnName(j + 1);
        }

        return names;
    }


    /**
     * set the tables' font size
     * @param size: 'L', 'N' or 'S'
     */
    private void setFontSize(char size) {
        fontSize = size;

        if (state == State.load) {
            Utility.setTableSize(rawTable);
        } else {
            Utility.setTableSize(checkTable, regionEditor, sexEditor, parameterEditor);
        }
    }


    /**
     * clear the redo history before a new change is added
     */
    void initChange() {
        redoList.clear();
    }


    /**
     * undo the last change, or redo the last undone one
     * @param from: changes to take the last of
     * @param to: changes to put it on
     */
    private void undoOrRedo(ArrayList<Change> from, ArrayList<Change> to) {
        if (state != State.check || from.isEmpty()) {
            return;
        }

        Change change = from.remove(from.size() - 1);
        isUndoing = true;

        try {
            if (from == changeList) {
                change.undo();
            } else {
                change.redo();
            }
        } finally {
            isUndoing = false;
        }

        to.add(change);
    }


    /**
     * record a single cell edit of the check table
     * @param e: TableModelEvent of the check table's model
     */
    public void tableChanged(TableModelEvent e) {
        if (isUndoing || e.getType() != TableModelEvent.UPDATE || e.getFirstRow() < 0
                || e.getFirstRow() != e.getLastRow() || e.getColumn() == TableModelEvent.ALL_COLUMNS) {
            return;
        }

        MyTableModel model = (MyTableModel) e.getSource();
        String value = (String) model.getValueAt(e.getFirstRow(), e.getColumn());

        if (!value.equals(model.valueBefore)) {
            initChange();
            changeList.add(new ValueChange(checkTable, this, e.getFirstRow(), e.getColumn(),
                    model.valueBefore, value));
        }
    }


    /**
     * add a row to the check table
     * @param index: model row to insert at
     * @param values: the row with its id, or null for a new empty row
     */
    void addRow(int index, Vector values) {
        MyTableModel model = (MyTableModel) checkTable.getModel();

        if (values == null) {
            values = new Vector();
            values.add(String.valueOf(originalRow.size()));

            for(int j=1; j<model.getColumnCount(); j++) {
                values.add("");
            }

            originalRow.add(-1);
        } else {
            int id = Integer.parseInt((String) values.get(0));
            originalRow.set(id, id < originalNRow ? id : -1);
        }

        model.insertRow(index, values);
        Utility.refresh();
    }


    /**
     * delete a row of the check table
     * @param row: one-based row
     * @return values of the deleted row, its id first
     */
    Vector deleteRow(int row) {
        MyTableModel model = (MyTableModel) checkTable.getModel();
        Vector values = (Vector) model.getDataVector().get(row - 1);

        model.removeRow(row - 1);
        originalRow.set(Integer.parseInt((String) values.get(0)), -1);
        Utility.refresh();

        return values;
    }


    /**
     * add a column to the check table
     * @param index: data column to insert at, the model column less one
     * @param values: original column, name and cells, or null for a new empty column
     * @return false if no name was given for a new column
     */
    boolean addColumn(int index, Vector values) {
        MyTableModel model = (MyTableModel) checkTable.getModel();

        if (values == null) {
            String name = JOptionPane.showInputDialog(this, "Column name:", "Add Column",
                    JOptionPane.QUESTION_MESSAGE);

            if (name == null) {
                return false;
            }

            values = new Vector();
            values.add(-1);
            values.add(name);

            for(int i=0; i<model.getRowCount(); i++) {
                values.add("");
            }
        }

        Vector header = header(model);
        Vector data = model.getDataVector();
        header.add(index + 1, values.get(1));

        for(int i=0; i<data.size(); i++) {
            ((Vector) data.get(i)).add(index + 1, values.get(i + 2));
        }

        originalCol.add(index, (Integer) values.get(0));
        columnNames.add(index, Checker.clean((String) values.get(1)));
        model.setDataVector(data, header);
        Utility.setColumns(checkTable);

        return true;
    }


    /**
     * delete a column of the check table
     * @param column: model column
     * @return original column, name and cells of the deleted column
     */
    Vector deleteColumn(int column) {
        MyTableModel model = (MyTableModel) checkTable.getModel();
        Vector header = header(model);
        Vector data = model.getDataVector();
        Vector values = new Vector();

        values.add(originalCol.remove(column - 1));
        values.add(header.remove(column));

        for(Object row: data) {
            values.add(((Vector) row).remove(column));
        }

        columnNames.remove(column - 1);

        // a deleted column is no longer a covariate
        if (CovDialog.covNames != null) {
            ArrayList<String> covNames = new ArrayList<>(Arrays.asList(CovDialog.covNames));
            covNames.remove(values.get(1));
            CovDialog.covNames = covNames.isEmpty() ? null : covNames.toArray(new String[0]);
        }

        model.setDataVector(data, header);
        Utility.setColumns(checkTable);

        return values;
    }


    /**
     * column names of a table model
     * @param model: table model
     * @return names in a new vector
     */
    private static Vector header(MyTableModel model) {
        Vector header = new Vector();

        for(int j=0; j<model.getColumnCount(); j++) {
            header.add(model.getColumnName(j));
        }

        return header;
    }


    /**
     * add an empty row below the selected row, or at the end
     */
    private void addRowAction() {
        if (state != State.check) {
            return;
        }

        int row = checkTable.getSelectedRow() == -1 ? checkTable.getRowCount() : checkTable.getSelectedRow() + 1;
        addRow(row, null);
        initChange();
        changeList.add(new RowAdd(checkTable, this, row + 1));
    }


    /**
     * delete the selected row
     */
    private void deleteRowAction() {
        int row = checkTable.getSelectedRow() + 1;

        if (state != State.check || row == 0) {
            return;
        }

        Vector values = deleteRow(row);
        initChange();
        changeList.add(new RowDelete(checkTable, this, row, values));
    }


    /**
     * add an empty column after the selected column, or at the end
     */
    private void addColumnAction() {
        int column = checkTable.getSelectedColumn() == -1 ? checkTable.getColumnCount() - 1 : checkTable.getSelectedColumn();

        if (state == State.check && addColumn(column, null)) {
            initChange();
            changeList.add(new ColumnAdd(checkTable, this, column + 1));
        }
    }


    /**
     * delete the selected data column
     */
    private void deleteColumnAction() {
        int column = checkTable.getSelectedColumn();

        if (state != State.check || column < 1) {
            return;
        }

        Vector values = deleteColumn(column);
        initChange();
        changeList.add(new ColumnDelete(checkTable, this, column, values));
    }
}
