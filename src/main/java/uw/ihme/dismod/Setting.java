package uw.ihme.dismod;

/**
 * <p>Constants for outlier detection setting</p>
 */
class Setting {
    // include into error check or not
    static boolean prevalence0 = true;
    /**
     * Each flag switches one parameter type in or out of the outlier check; all start enabled.
     */
    static boolean prevalence1 = true;

    static boolean incidence = true;
    static boolean remission = true;
    static boolean mortality = true;
    static boolean excessMortality = true;
    static boolean causeSpecificMortality = true;
    static boolean relativeRisk = true;
    static boolean smr = true;
    static boolean duration = true;

    // option for checking std_error outlier
    static boolean isStdErrorSet = true;
    static boolean isParameterUpperSet = true;
    protected static boolean isParameterLowerSet = true;

    // set default value for stdError agains parameters
    static double stdErrorPercentOfParameter = 20.0;
    static double parameterTimesOfMedianUpper = 10.0;
    static double parameterTimesOfMedianLower = 0.1;
}
