package uw.ihme.dismod;

/**
 * <p>Working state for table</p>
 */
enum State {
    /**
     * Names are lower case, so valueOf and name() use these exact spellings.
     */
    load,       // load the file
    check,      // data is checked before
    report      // report is created
}
