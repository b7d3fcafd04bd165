/*
 * Moves table data between the data checker's shared state, the system clipboard, files and the
 * table views. Pasting and loading parse delimited text into DataCheckerFrame.dataList and set
 * DataCheckerFrame.delimitor, and copying and saving reuse that delimiter to write the tables back
 * out. Copying and saving branch on DataCheckerFrame.state: the raw table in load state, the check
 * table without its first column in check state, and the report text in report state. The
 * remaining methods restyle the check table after its model or columns change, then rerun the
 * check so that the error cells match the new row order.
 */
package uw.ihme.dismod;

import au.com.bytecode.opencsv.CSVParser;
import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/* This class consists of some utility static methods used in other classes
 */
public class Utility {
    
    /**
     * read data from clipboard into static dataList
     * @return true if read successfull otherwise return false
     */
    
    static boolean paste() {
        // select delimitor
        String[] options = {"tab separated values","comma separated values"};
        // Returns null when the dialog is cancelled; otherwise it returns one of the two option
        // strings, which picks the delimiter.
        String selectedOption = (String)JOptionPane.showInputDialog(null,
                "Paste as", "Delimitor Selection", JOptionPane.INFORMATION_MESSAGE,
                null, options,options[0]);
        if ( selectedOption == null ) return false;
        // The shared delimitor is set before the clipboard is read, so it keeps the chosen value
        // even when the paste then fails, and later copy or save calls write with it.
        if ( selectedOption.equals("tab separated values") ) DataCheckerFrame.delimitor='\t';
        else DataCheckerFrame.delimitor=',';
        // load data from clipboard
        String content = getClipboardContents();
        int length = content.length();
        // getClipboardContents returns an empty string on every failure after showing its own
        // error, so a failed read also ends here, with this second message.
        if ( length == 0 ) {
            JOptionPane.showMessageDialog(null, "The system clipboard is empty.",
                    "Input Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // A last line without a newline is ended here, so that its row is parsed too.
        if ( content.charAt(length-1) != '\n' ) { content += "\n"; ++length; }
        // Rows are parsed into a new list, which replaces dataList only when every row parsed.
        List<String[]> dataList = new ArrayList<String[]>();
        // The same delimiter splits the fields within each row; row boundaries are found by the
        // loop below, not by the parser.
        CSVParser parser = new CSVParser(DataCheckerFrame.delimitor);
        StringBuilder builder = new StringBuilder();
        // ignore is true while inside a quoted field. Each '"' flips it, so a doubled quote inside
        // a field flips it twice and leaves it unchanged.
        boolean ignore = false;
        for ( int i=0; i<length; ++i ) {
            char c = content.charAt(i);
            if ( c=='"') ignore = !ignore;
            // A row is emitted only at an unquoted '\n'. A '\r' before the newline stays in the
            // builder and is passed to the parser.
            if (  c=='\n' && !ignore) {
                // For the text a,"x<newline>y"<newline>, the first newline falls inside quotes and
                // is appended, the second ends the row, and the parser receives a,"x<newline>y" as
                // one row of two fields.
                try {
                    dataList.add(parser.parseLine(builder.toString()));
                } catch ( IOException ex ) {
                    // Returning here discards the rows parsed so far.
                    JOptionPane.showMessageDialog(null, "Parsing error was found.",
                        "IOException", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // Starts an empty buffer for the next row.
                if ( i<length ) builder = new StringBuilder();
            } else builder.append(c);
        }
        DataCheckerFrame.dataList = dataList;
        return true;
    }
    
    /**
     *  copy to system clipboard
     * @param checkTable
     * @param rawTable
     * @param reportArea 
     */
    
    static void copy(JTable checkTable, JTable rawTable, JTextArea reportArea ) {
        // Builds delimited text from whatever the current state shows and puts it on the system
        // clipboard, using the delimiter last set by paste or load. If the state matches none of
        // the three cases, the clipboard is left as it was.
        MyTableModel checkModel;
        DefaultTableModel rawModel;
        StringWriter sw;
        CSVWriter csvWriter;
        int nCol;
        int nRow;
        switch (DataCheckerFrame.state) {
            case load:
                // Only the cell rows are written; the raw model's column names are not added as a
                // header. Each cell is cast to String.
                rawModel = (DefaultTableModel) rawTable.getModel();
                nCol = rawModel.getColumnCount();
                nRow = rawModel.getRowCount();
                List<String[]> data = new ArrayList<String[]>(nRow);
                for (int i = 0; i < nRow; i++) {
                    String[] line = new String[nCol];
                    for (int j = 0; j < nCol; j++) line[j] = (String) rawModel.getValueAt(i, j);
                    data.add(line);
                }
                // The CSVWriter writes into memory so the whole text can be handed to the
                // clipboard in one piece.
                sw = new StringWriter();
                csvWriter = new CSVWriter(sw, DataCheckerFrame.delimitor);
                csvWriter.writeAll(data);
                setClipBoardContents(sw.toString());  
                break;
            case check:
                checkModel = (MyTableModel) checkTable.getModel();
                // Column 0 of the check table is skipped, both in the header and in every row, so
                // exported column j comes from model column j+1. For a model with columns [x,
                // region, sex], nCol is 2 and the header row is [region, sex].
                nCol = checkModel.getColumnCount() - 1 ;
                nRow = checkModel.getRowCount();
                // Copying in check state also replaces the shared DataCheckerFrame.dataList with
                // the exported rows, so it then holds the table's current values with the header
                // as its first row.
                DataCheckerFrame.dataList = new ArrayList<String[]>(nRow+1);
                // get field names in the first line
                String[] firstLine = new String[nCol];
                for (int j = 0; j < nCol; j++) firstLine[j] = checkModel.getColumnName(j+1);
                DataCheckerFrame.dataList.add(firstLine);
                // main loop
                for (int i = 0; i < nRow; i++) {
                    String[] line = new String[nCol];
                    for (int j = 0; j < nCol; j++) line[j] = (String) checkModel.getValueAt(i, j + 1);
                    DataCheckerFrame.dataList.add(line);
                }
                sw = new StringWriter();
                csvWriter = new CSVWriter(sw, DataCheckerFrame.delimitor);
                csvWriter.writeAll(DataCheckerFrame.dataList);
                setClipBoardContents(sw.toString());  
                break;
            case report:
                // Report text is copied as it stands, with no delimiter processing.
                setClipBoardContents(reportArea.getText());
                break;
        } 
    }
    
    /** Copy to clipboard
     * @param string 
     */
    
    private static void setClipBoardContents(String string){
        // A null owner means no callback is made when another program later replaces the clipboard
        // contents.
        StringSelection stringSelection = new StringSelection(string);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(stringSelection, null);
    }
    
    /** Get data from clipboard
     * @return 
     */
    
    private static String getClipboardContents() {
        // Every failure path returns this empty string after showing an error dialog, and paste
        // treats it as an empty clipboard.
        String result = "";
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        //odd: the Object param of getContents is not currently used
        Transferable contents = clipboard.getContents(null);
        // Only plain string content is accepted; an empty clipboard gives null contents and lands
        // in the "Data type is wrong" branch.
        boolean hasTransferableText = (contents != null) &&
                contents.isDataFlavorSupported(DataFlavor.stringFlavor);
        if (hasTransferableText) {
            try {
                result = (String)contents.getTransferData(DataFlavor.stringFlavor);
            }  catch (UnsupportedFlavorException ex){
                //highly unlikely since we are using a standard DataFlavor
                result = "";
                JOptionPane.showMessageDialog(null, "UnsupportedFlavorException was found.",
                "UnsupportedFlavorException", JOptionPane.ERROR_MESSAGE);
            }
            catch (IOException ex) {
                result = "";
                JOptionPane.showMessageDialog(null, "IOEception was found.",
                "IOException", JOptionPane.ERROR_MESSAGE);
               
            }
        } else JOptionPane.showMessageDialog(null, "Data type is wrong.",
                    "Input Error", JOptionPane.ERROR_MESSAGE);
        return result;
    }
    
    /** save data(csv or tsv)
     * @param checkTable
     * @param rawTable
     * @param reportArea 
     */

    static void save(JTable checkTable, JTable rawTable, JTextArea reportArea) {
        // Builds the same text as copy for the current state, then asks for a target file and
        // writes the text there. Cancelling the dialog writes nothing, but in check state dataList
        // has already been replaced by then.
        MyTableModel checkModel;
        DefaultTableModel rawModel;
        StringWriter sw;
        CSVWriter csvWriter;
        int nCol;
        int nRow;
        JFileChooser fileChooser;
        BufferedWriter writer;
        File file;
        String fileType;
        switch (DataCheckerFrame.state) {
            case load:
                rawModel = (DefaultTableModel) rawTable.getModel();
                nCol = rawModel.getColumnCount();
                nRow = rawModel.getRowCount();
                List<String[]> data = new ArrayList<String[]>(nRow);
                for (int i = 0; i < nRow; i++) {
                    String[] line = new String[nCol];
                    for (int j = 0; j < nCol; j++) line[j] = (String) rawModel.getValueAt(i, j);
                    data.add(line);
                }
                sw = new StringWriter();
                csvWriter = new CSVWriter(sw, DataCheckerFrame.delimitor);
                csvWriter.writeAll(data);
                // save to file
                fileChooser = new JFileChooser();
                fileChooser.setDialogTitle("Save File");
                // Removes the accept-all filter that the chooser selects by default, so only the
                // delimiter-specific filter added next is offered.
                fileChooser.removeChoosableFileFilter(fileChooser.getFileFilter());
                // A tab delimiter gives the tsv filter; any other delimiter, including the comma,
                // gives csv.
                fileType = DataCheckerFrame.delimitor == '\t' ? "tsv" : "csv";
                fileChooser.addChoosableFileFilter(new MyFilter(fileType));
                writer = null;
                file = null;
                if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION){
                    try {
                        // The chosen name is used as typed, with no extension appended, and
                        // FileWriter replaces any existing file of that name.
                        file = fileChooser.getSelectedFile();
                        writer = new BufferedWriter(new FileWriter(file));
                        writer.write(sw.toString());// need file name check
                        writer.close();
                    }
                    catch (IOException ex) { JOptionPane.showMessageDialog(null, ex,
                        "File Error", JOptionPane.ERROR_MESSAGE); return;}
                }
                break;
            case check:
                // This is the same export as the check case of copy: model column 0 is dropped,
                // and dataList is replaced with the header plus rows before the file is chosen.
                checkModel = (MyTableModel) checkTable.getModel();
                nCol = checkModel.getColumnCount() - 1 ;
                nRow = checkModel.getRowCount();
                DataCheckerFrame.dataList = new ArrayList<String[]>(nRow+1);
                // get field names in the first line
                String[] firstLine = new String[nCol];
                for (int j = 0; j < nCol; j++) firstLine[j] = checkModel.getColumnName(j+1);
                DataCheckerFrame.dataList.add(firstLine);
                // main loop
                for (int i = 0; i < nRow; i++) {
                    String[] line = new String[nCol];
                    for (int j = 0; j < nCol; j++) line[j] = (String) checkModel.getValueAt(i, j + 1);
                    DataCheckerFrame.dataList.add(line);
                }
                sw = new StringWriter();
                csvWriter = new CSVWriter(sw, DataCheckerFrame.delimitor);
                csvWriter.writeAll(DataCheckerFrame.dataList);
                // save to file
                fileChooser = new JFileChooser();
                fileChooser.setDialogTitle("Save File");
                fileChooser.removeChoosableFileFilter(fileChooser.getFileFilter());
                fileType = DataCheckerFrame.delimitor == '\t' ? "tsv" : "csv";
                fileChooser.addChoosableFileFilter(new MyFilter(fileType));
                writer = null;
                file = null;
                if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
                    try {
                        file = fileChooser.getSelectedFile();
                        writer = new BufferedWriter(new FileWriter(file));
                        writer.write(sw.toString());// need file name check
                        writer.close();
                    }
                    catch (IOException ex) {  JOptionPane.showMessageDialog(null, ex,
                        "File Error", JOptionPane.ERROR_MESSAGE); return;}
                }
                break;
            case report:
                // Report text is saved with the chooser's default filters and without CSV
                // processing.
                fileChooser = new JFileChooser();
                fileChooser.setDialogTitle("Save File");
                writer = null;
                file = null;
                if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
                    try {
                        file = fileChooser.getSelectedFile();
                        writer = new BufferedWriter(new FileWriter(file));
                        writer.write(reportArea.getText());// need file name check
                        writer.close();
                    }
                    catch (IOException ex) {  JOptionPane.showMessageDialog(null, ex,
                        "File Error", JOptionPane.ERROR_MESSAGE); return;}
                }
                break;
        }
    }
    
    /** load file into dataList
     * @return true if successful, otherwise false
     */
        
    static boolean load() {
        // Reads a whole delimited file into dataList. The delimiter comes from the file name, not
        // from the filter picked in the dialog.
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle("Open Files");
        fileChooser.removeChoosableFileFilter(fileChooser.getFileFilter());
        fileChooser.addChoosableFileFilter(new MyFilter("all files"));
        fileChooser.addChoosableFileFilter(new MyFilter("csv, tsv"));
        if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION){
            String filename = fileChooser.getSelectedFile().getName();
            // The suffix checks are case-sensitive: data.tsv.txt gives a tab and data.csv gives a
            // comma, while DATA.CSV or data.txt is rejected.
            if ( filename.endsWith(".tsv.txt") || filename.endsWith(".tsv") )
                DataCheckerFrame.delimitor = '\t';
            else if ( filename.endsWith(".csv.txt") || filename.endsWith(".csv") )
                DataCheckerFrame.delimitor = ',';
            else{
                // After this warning nothing is read.
                JOptionPane.showMessageDialog(null, "Wrong file type.",
                          "File Error",JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Any IOException, including a parse failure, is reported as "File not found". The
            // reader is closed when reading ends.
            try (CSVReader reader = new CSVReader(new FileReader(fileChooser.getSelectedFile()),DataCheckerFrame.delimitor)) {
                // readAll returns every record, header line included, and dataList is assigned
                // only after the whole file was read. On failure dataList keeps its old contents,
                // while the delimiter stays set from the name.
                DataCheckerFrame.dataList = reader.readAll();
                return true;
            }
            catch (IOException ex) {
                JOptionPane.showMessageDialog(null, "File not found.",
                          "File Error",JOptionPane.ERROR_MESSAGE);
            }
        }   
        return false;
    }
    
    /** set column width and font size of table
     * @param table
     * @param editors 
     */    
    
    static void setTableSize(JTable table, JComboBox... editors){
        // Applies one of three size presets chosen by DataCheckerFrame.fontSize; any other value
        // leaves the table unchanged. Every column first gets the preset width; then, in check
        // state, the region and parameter columns are widened and the first three editors get the
        // matching combo font.
        JTableHeader tableHeader = table.getTableHeader();
        TableColumnModel columnModel = table.getColumnModel();
        int nCol = table.getColumnCount();
        switch(DataCheckerFrame.fontSize){
            case 'L':   // set to large size
                tableHeader.setFont(new Font("Dialog", Font.PLAIN, 16));
                table.setFont(new Font("Tahoma", Font.PLAIN,16));
                table.setRowHeight(18);
                for(int i=0; i<nCol; ++i)
                    columnModel.getColumn(i).setPreferredWidth(120);
                if (DataCheckerFrame.state == State.check) {
                    // Indexes are shifted by one for the check table's extra first column, so
                    // region at columnNames index 3 is table column 4. A name missing from
                    // columnNames gives indexOf -1 and so resizes column 0.
                    columnModel.getColumn(DataCheckerFrame.columnNames.indexOf("region") + 1).setPreferredWidth(200);
                    columnModel.getColumn(DataCheckerFrame.columnNames.indexOf("parameter") + 1).setPreferredWidth(160);
                    // In check state editors must hold at least three entries; setColumns passes
                    // the region, sex and parameter editors.
                    editors[0].setFont(fontL);
                    editors[1].setFont(fontL);
                    editors[2].setFont(fontL);
                }
                break;
            case 'N':   // set to normal size
                tableHeader.setFont(new Font("Dialog", Font.PLAIN, 12));
                table.setFont(new Font("Tahoma", Font.PLAIN,12));
                table.setRowHeight(16);
                for(int i=0; i<nCol; ++i)
                    columnModel.getColumn(i).setPreferredWidth(80);
                if (DataCheckerFrame.state == State.check) {
                    columnModel.getColumn(DataCheckerFrame.columnNames.indexOf("region") + 1).setPreferredWidth(150);
                    columnModel.getColumn(DataCheckerFrame.columnNames.indexOf("parameter") + 1).setPreferredWidth(120);
                    editors[0].setFont(fontN);
                    editors[1].setFont(fontN);
                    editors[2].setFont(fontN);
                }
                break;
            case 'S':   // set to small size
                tableHeader.setFont(new Font("Dialog", Font.PLAIN, 8));
                table.setFont(new Font("Tahoma", Font.PLAIN,8));
                table.setRowHeight(12);
                for(int i=0; i<nCol; ++i)
                    columnModel.getColumn(i).setPreferredWidth(50);
                if (DataCheckerFrame.state == State.check) {
                    columnModel.getColumn(DataCheckerFrame.columnNames.indexOf("region") + 1).setPreferredWidth(120);
                    columnModel.getColumn(DataCheckerFrame.columnNames.indexOf("parameter") + 1).setPreferredWidth(100);
                    editors[0].setFont(fontS);
                    editors[1].setFont(fontS);
                    editors[2].setFont(fontS);
                }
                break;
        }
    }
    
    /** set the tooltips, cell editors and sizes of the check table's columns, which a new model
     * or a column change drops, and refresh the red cells
     * @param table
     */

    static void setColumns(JTable table) {
        // add tooltips
        TableColumnModel columnModel = table.getColumnModel();

        ColumnHeaderToolTips tips = new ColumnHeaderToolTips();

        for(int i=0; i<table.getColumnCount(); i++) {
            // Each column's tooltip names its own header, for example "Sort by region".
            tips.setToolTip(columnModel.getColumn(i), "Sort by " + table.getColumnName(i));
        }

        // Each call adds another tooltip listener to the header without removing the previous one.
        table.getTableHeader().addMouseMotionListener(tips);


        // redraw comboBox
        TableColumn regionColumn = columnModel.getColumn(DataCheckerFrame.columnNames.indexOf("region") + 1);
        // The +1 offset skips the check table's extra first column, as in setTableSize. The shared
        // combo boxes are wrapped in new DefaultCellEditor objects on each call.
        regionColumn.setCellEditor(new DefaultCellEditor(DataCheckerFrame.regionEditor));

        TableColumn parameterColumn = columnModel.getColumn(DataCheckerFrame.columnNames.indexOf("parameter") + 1);
        parameterColumn.setCellEditor(new DefaultCellEditor(DataCheckerFrame.parameterEditor));

        TableColumn sexColumn = columnModel.getColumn(DataCheckerFrame.columnNames.indexOf("sex") + 1);
        sexColumn.setCellEditor(new DefaultCellEditor(DataCheckerFrame.sexEditor));

        // Sizing runs after the editors are set because it styles those same combo boxes; all
        // three get the same font, so only their count matters here. refresh comes last so the
        // check runs against the final layout.
        Utility.setTableSize(table, DataCheckerFrame.regionEditor, DataCheckerFrame.sexEditor,
                DataCheckerFrame.parameterEditor);

        refresh();
    }

    /** check again after rows move, so that the red cells follow them
     */

    static void refresh() {
        // The check is rerun only when the last check found errors. doClick fires the button's
        // action listeners at once on the calling thread, just as a user click would.
        if (!DataCheckerFrame.errorList.isEmpty()) {
            // refresh the red cell with different sorting
            DataCheckerFrame.checkButton.doClick();
        }
    }
    
    // font constants
    final static Font fontN = new Font("sansserif", Font.BOLD, 10);
    /**
     * fontS, fontN and fontL are the combo editor fonts for the S, N and L presets, at 8, 10 and
     * 12 points, against table fonts of 8, 12 and 16.
     */
    final static Font fontS = new Font("sansserif", Font.BOLD, 8);
    final static Font fontL = new Font("sansserif", Font.BOLD, 12);
}
