package uw.ihme.dismod;

/**
 * <p>Error for the error table</p>
 */
public class Error {
    // error text
    protected String message;

    // row and column index
    protected int row;
    protected int col;

    // warning or error
    protected boolean isWarning;


    /**
     * create an error object
     * @param message: error message
     * @param row: row index for the error
     * @param col: column index for the error
     * @param isWarning: whether it is warning or error
     */
    public Error(String message, int row, int col, boolean isWarning) {
        this.message = message;
        this.row = row;
        this.col = col;
        this.isWarning = isWarning;
    }


    /**
     * get String value of the error object
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        // A col of 0 or less means the error has no column, and N/A is printed.
        if (col > 0) {
            // Rows are shown one-based while col is shown as stored, for example row 4, col 3
            // prints "   5 | 3".
            buffer.append("   " + (row + 1) + " | " + col);
        } else {
            buffer.append("   " + (row + 1) + " | N/A");
        }

        int l = buffer.toString().length();

        // Pads the location to 15 characters so that the labels line up in a monospaced font.
        if (l < 15) {
            for(int i=0; i<15 - l; i++) {
                buffer.append(" ");
            }
        }

        if (isWarning) {
            buffer.append(" Warning:  ");
        } else {
            buffer.append(" Error:    ");
        }

        buffer.append(message);

        return buffer.toString();
    }


    /**
     * check whether this error is the same as another one
     */
    public boolean equals(Error e) {
        // This overloads equals rather than overriding equals(Object), so collection lookups still
        // use identity; a null argument throws.
        return e.message.equals(message)
                && e.row == row
                && e.col == col
                && e.isWarning == isWarning;
    }
}
