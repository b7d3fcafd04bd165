package uw.ihme.dismod;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * <p>FileFilter for choosing files</p>
 */
class MyFilter extends FileFilter {
    // filter type
    private String type;



    /**
     * create a FileFilter
     * @param type: csv or tsv
     */
    public MyFilter(String type) {
        this.type = type;
    }


    /**
     * accept file for specified type
     */
    public boolean accept(File file) {
        // Directories are always accepted so that the chooser can navigate into them.
        if (file.isDirectory()) {
            return true;
        }

        String filename = file.getName();

        // Extension matching is case-sensitive, so ".CSV" is rejected; a type not listed here
        // accepts no files.
        return type.equals("all files")
                || (type.equals("csv, tsv") && (filename.endsWith(".csv")
                || filename.endsWith(".tsv")))
                || (type.equals("csv") && filename.endsWith(".csv"))
                || (type.equals("tsv") && filename.endsWith(".tsv"));
    }


    /**
     * return description
     */
    public String getDescription() {
        return type;
    }
}
