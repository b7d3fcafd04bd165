/*
 * Validates a disease-data table held in Swing table models and records each problem as an Error
 * in DataCheckerFrame's shared errorList, raising its nError or nWarning counter. checkStructure
 * reads a model whose first row holds the headers. It checks the column count, blank, missing and
 * duplicated headers, and empty rows, then refills DataCheckerFrame.columnNames with cleaned
 * header names. checkContent then walks every data row, maps the columns into a property table and
 * checks each field in turn, with Setting flags deciding which soft checks raise warnings. Because
 * setError and the optional-column checks look columns up in columnNames, that list must be filled
 * before checkContent runs. After all rows, valid values of each parameter type are compared with
 * their median to flag outliers.
 */
package uw.ihme.dismod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import javax.swing.table.DefaultTableModel;

/**
 * Holds only static state and methods. The two lookup tables are filled by static initialisers
 * when the class loads, and results go to DataCheckerFrame rather than being returned.
 */
public class Checker {
  /**
   * Checks one row at a time. Per-field flags such as isAgeStartCorrect record whether a field
   * parsed and is in range, so cross-field checks (start not after end, CI against value) run only
   * on valid inputs and never repeat an error already reported. Every problem is appended through
   * setError with row index i, so one row can yield many entries.
   */
  protected static void checkContent(DefaultTableModel model) {
    int nCol = model.getColumnCount();
    int nRow = model.getRowCount();
    // The reference cause comes from the first row with a usable gbd_cause. Every later row must
    // match it exactly, including letter case.
    String gbd_cause = "";
    // Keyed by the canonical parameter name from stdDataType. It gathers the scaled values of each
    // type for the median check after the row loop.
    HashMap<String, ParamValue> parameterValues = new HashMap<String, ParamValue>();    
    for (int i = 0; i < nRow; i++) {
      Properties row = new Properties();
      // Column 0 is skipped. Each other cell is stored under its cleaned header name, so a header
      // "Age Start" is read back as "age_start".
      for (int j = 1; j < nCol; j++) {
        String name = clean(model.getColumnName(j));
        String value = (String)model.getValueAt(i, j);
        row.setProperty(name, value);
      }
      // check covariates 
      if (CovDialog.covNames != null) {
        // Each covariate name from CovDialog is cleaned the same way as the headers before lookup.
        // A blank cell is reported as missing, and anything Double.parseDouble rejects is reported
        // as not a number.
        for (int j = 0; j < CovDialog.covNames.length; j++) {
          String cell = row.getProperty(clean(CovDialog.covNames[j]));
          if (cell.length() == 0) {
            setError(clean(CovDialog.covNames[j]), i, 
                CovDialog.covNames[j] + " is missing", false);
          } else {
            if (!isDouble(cell)) {
              setError(clean(CovDialog.covNames[j]), i, 
                  CovDialog.covNames[j] + " must be a number", false);
            } 
          } 
        }
      }
      // check gbd_cause
      String cell = row.getProperty("gbd_cause");
      boolean isRegionCorrect = false;
      if (cell.length() == 0) {
        setError("gbd_cause", i, "GBD Causes is missing", false);
      } else if (isDouble(cell)) {
        setError("gbd_cause", i, "GBD Causes cannot be a number", false);
      } else if (gbd_cause.equals("")) {
        gbd_cause = cell;
      } else if (!gbd_cause.equals(cell)) {
        setError("gbd_cause", i, "All GBD Causes must be the same", false);
      } 
      // check region
      cell = row.getProperty("region");
      // A region is accepted when it is a key of regionIso or cleans to "all" (so "All " passes
      // too). isRegionCorrect then gates the country check.
      if (cell.length() == 0) {
        setError("region", i, "Region is missing", false);
      } else if (!DataCheckerFrame.regionIso.containsKey(cell) &&
          !clean(cell).equals("all")) {
        setError("region", i, "Region is not a GBD region", false);
      } else {
        isRegionCorrect = true;
      }
      // check parameter
      cell = row.getProperty("parameter");
      boolean isParameterCorrect = false;
      String parameter = null;
      if (cell.length() == 0) {
        setError("parameter", i, "Parameter is missing", false);
      } else if (!stdDataType.containsKey(cell)) {
        setError("parameter", i, "Parameter is not correct", false);
      } else {
        isParameterCorrect = true;
        parameter = stdDataType.getProperty(cell);
        // store all correct parameter, its values, and row numbers
        if (!parameterValues.containsKey(parameter))   {
          parameterValues.put(parameter, new ParamValue());
        }
      }
      cell = row.getProperty("sex");
      // check sex
      if (cell.length() == 0) {
        setError("sex", i, "Sex is missing", false); 
      } else if (!stdSex.containsKey(cell)) {
        setError("sex", i, "Sex is not correct", false);
      }
      // check country_iso3_code
      cell = row.getProperty("country_iso3_code");
      // Country is checked only when the region passed. With region "all" the code must clean to
      // "all". With a named region, an empty code is accepted.
      if (isRegionCorrect) {
        String region = row.getProperty("region");
        if (clean(region).equals("all")) {
          if (!clean(cell).equals("all")) {
            setError("country_iso3_code", i, 
                "Country ISO3 Code must be 'all' if the region is 'all'", false);
          }
        } else if (cell.length() != 0 && 
            DataCheckerFrame.regionIso.get(region).indexOf(cell) == -1) {
          setError("country_iso3_code", i, 
              "Country ISO3 Code is incorrect.  It is in \"" +
              findRegion(cell) + "\" region", false);
        } 
      }
      //  check age_start
      cell = row.getProperty("age_start");  
      boolean isAgeStartCorrect = false;
      int ageStart = 0;
      if (cell.length() == 0) {
        setError("age_start", i, "Age Start is missing", false);
      } else if (!isInt(cell)) {
        setError("age_start", i, "Age Start must be an integer", false);
      } else {
        ageStart = Integer.parseInt(cell);
        // The range check runs only after a successful integer parse. For example, "3.5" fails
        // isInt and "101" fails here.
        if (ageStart < 0 || ageStart > 100) {
          setError("age_start", i, "Age Start must be in range [0, 100]", false); 
        } else {
          isAgeStartCorrect = true;
        }
      }
      // check age_end
      cell = row.getProperty("age_end");  
      boolean isAgeEndCorrect = false;
      int ageEnd = 0;
      if (cell.length() == 0) {
        setError("age_end", i, "Age End is missing", false);
      } else if (!isInt(cell)) {
        setError("age_end", i, "Age End must be an integer", false);
      } else {
        ageEnd = Integer.parseInt(cell);
        if (ageEnd < 0 || ageEnd > 100) {
          setError("age_end", i, "Age End must be in range [0, 100]", false);
        } else {
          isAgeEndCorrect = true;
        }
      }
      // The order check runs only when both ends are valid, so a missing or out-of-range end
      // yields one error, not two. The error is placed on the age_start column.
      if (isAgeStartCorrect && isAgeEndCorrect && ageStart > ageEnd) {
        setError("age_start", i, "Age Start is greater than Age End", false);
      }
      // check year_start
      cell = row.getProperty("year_start");
      boolean isYearStartCorrect = false;
      int yearStart = 0;
      if (cell.length() == 0) {
        setError("year_start", i, "Year Start is missing", false);
      } else if (!isInt(cell)) {
        setError("year_start", i, "Year Start must be an integer", false);
      } else {
        yearStart = Integer.parseInt(cell);
        if (yearStart < 1950 || yearStart > 2010) {
          setError("year_start", i, "Year Start must be in range [1950, 2010]", false);
        } else {
          isYearStartCorrect = true;
        }
      }
      // check year_end
      cell = row.getProperty("year_end");
      boolean isYearEndCorrect = false;
      int yearEnd = 0;
      if (cell.length() == 0) {
        setError("year_end", i, "Year End is missing", false);
      } else if (!isInt(cell)) {
        setError("year_end", i, "Year End must be an integer", false);
      } else {
        yearEnd = Integer.parseInt(cell);
        if (yearEnd < 1950 || yearEnd > 2010) {
          setError("year_end", i, "Year End must be in range [1950, 2010]", false); 
        } else {
          isYearEndCorrect = true;
        }
      }
      // Same rule as for ages: compared only when both years are valid, with the error filed on
      // year_start.
      if (isYearStartCorrect && isYearEndCorrect && yearStart > yearEnd) {
        setError("year_start", i, "Year Start is greater than Year End", false);
      }
      // check units
      cell = row.getProperty("units");
      boolean isUnitsCorrect = false;
      // Defaults to 1, but a division by units only happens when isUnitsCorrect is set.
      double units = 1;
      if (cell.length() == 0) {
        setError("units", i, "Units is missing", false);
      } else {
        // Strips commas and the word "per ", so "per 100,000" becomes "100000" and parses as
        // 100000.0. A bare "1000" is unchanged.
        cell = cell.replace(",", "").replace("per ", "");
        if (!isDouble(cell)) {
          setError("units", i, "Units is in wrong format", false);
        } else {
          units = Double.parseDouble(cell);
          // Units below 1 would enlarge the value when dividing, so they are rejected.
          if (units < 1) {
            setError("units", i, "Units is smaller than 1", false);
          } else {
            isUnitsCorrect = true;
          }
        }
      }
      // check parameter_value 
      cell = row.getProperty("parameter_value");
      boolean isParameterValueCorrect = false;
      double value = 0;
      if (cell.length() == 0) {
        setError("parameter_value", i, "Parameter Value is missing", false);
        // A missing value marks the whole parameter type as unusable for the median check.
        if (isParameterCorrect) {
          ParamValue paramValue = parameterValues.get(parameter);
          paramValue.isCorrect = false;
        }
      } else {
        // Value checks run only when the parameter is known, since the rules depend on its type.
        // With an unknown parameter, a non-empty value is not examined at all.
        if (isParameterCorrect) {
          ParamValue paramValue = parameterValues.get(parameter);
          if (!isDouble(cell)) {
            paramValue.isCorrect = false;
            setError("parameter_value", i, "Parameter Value must be a number", false);
          } else {
            value = Double.parseDouble(cell);
            if (value < 0) {
              paramValue.isCorrect = false;
              setError("parameter_value", i, "Parameter Value is negative", false);
            } else if (isUnitsCorrect) {
              value = value / units;
              // check whether parameter_value is in accepted range
              if (parameter.equals("prevalence data")) {
                // Prevalence per unit is a proportion, so a value above 1 is an error. Exactly 0
                // or exactly 1 raise only warnings, each behind its own Setting flag.
                if (value > 1) {
                  paramValue.isCorrect = false;
                  setError("parameter_value", i, 
                    "Parameter Value of prevalence data must not be greater than 1", false);
                } else {
                  isParameterValueCorrect = true;
                  if (value == 0 && Setting.prevalence0) {
                    setError("parameter_value", i, 
                        "Parameter Value of prevalence data = 0", true);
                  }
                  if (value == 1 && Setting.prevalence1) {
                    setError("parameter_value", i, 
                        "Parameter Value of prevalence data / units = 1", true);
                  }
                }
              } else if (parameter.equals("incidence data")) {
                // Rate types have no hard upper bound. A rate per unit of 1 or more is flagged as
                // a warning only when the matching Setting flag is on.
                isParameterValueCorrect = true;
                if (value >= 1 && Setting.incidence) {
                  setError("parameter_value", i, "Parameter Value of " + parameter + 
                    " / units >= 1", true);
                }
              } else if (parameter.equals("remission data")) {
                isParameterValueCorrect = true;
                if (value >= 1 && Setting.remission) {
                  setError("parameter_value", i, "Parameter Value of " + parameter + 
                    " / units >= 1", true);
                }
              } else if (parameter.equals("mortality data")) {
                isParameterValueCorrect = true;
                if (value >= 1 && Setting.mortality) {
                  setError("parameter_value", i, "Parameter Value of " + parameter + 
                    " / units >= 1", true);
                }
              } else if (parameter.equals("excess-mortality data")) {
                isParameterValueCorrect = true;
                if (value >= 1 && Setting.excessMortality) {
                  setError("parameter_value", i, "Parameter Value of " + parameter + 
                      " / units >= 1", true);
                }
              } else if (parameter.equals("cause-specific mortality data")) {
                isParameterValueCorrect = true;
                if (value >= 1 && Setting.causeSpecificMortality) {
                  setError("parameter_value", i, "Parameter Value of " + parameter + 
                    " /units >= 1", true);
                }
              } else if (parameter.equals("smr data")) {
                // SMR and relative risk are ratios that must be at least 1. A unit other than 1 is
                // allowed but can raise a warning on the units column.
                if (value < 1) {
                  paramValue.isCorrect = false;
                  setError("parameter_value", i, 
                      "Parameter Value of " + parameter + " must not be smaller than 1", false);
                } else {
                  isParameterValueCorrect = true;
                  if (units != 1 && Setting.smr) {
                    setError("units", i, "Units for " + parameter + " is not 1", true);
                  }
                }
              } else if (parameter.equals("relative-risk data")) {
                if (value < 1) {
                  paramValue.isCorrect = false;
                  setError("parameter_value", i, 
                      "Parameter Value of " + parameter + " must not be smaller than 1", false);
                } else {
                  isParameterValueCorrect = true;
                  if (units != 1 && Setting.relativeRisk) {
                    setError("units", i, "Units for " + parameter + " is not 1", true);
                  }
                }
              }  else if (parameter.equals("duration data")) {
                // Duration is capped at 100 per unit. The units warning just below fires whether
                // or not the value passed.
                if (value > 100) {
                  paramValue.isCorrect = false;
                  setError("parameter_value", i, 
                      "Parameter Value of duration data must not be greater than 100", false);
                } else {
                  isParameterValueCorrect = true;
                }
                if (units != 1 && Setting.duration) {
                  setError("units", i, "Units for " + parameter + " is not 1", true);
                }
              }
              // save parameter value and row number
              if (paramValue.isCorrect) {
                paramValue.valueList.add(Double.valueOf(value));
                paramValue.rowList.add(Integer.valueOf(i));
              }
            }
          }
        }
      }
      // check study_id
      if (DataCheckerFrame.columnNames.indexOf("study_id") != -1) {
        cell = row.getProperty("study_id");
        if (cell.length() != 0) {
          if (!isInt(cell)) {
            setError("study_id", i, "Study ID must be an integer", false);  
          } else if (Integer.parseInt(cell) < 0) {
            setError("study_id", i, "Study ID must be >= 0", false);
          }
        }
      }
      // check sequela
      if (DataCheckerFrame.columnNames.indexOf("sequela") != -1) {
        cell = row.getProperty("sequela");
        if (cell.length() != 0) {
          if (isDouble(cell)) {
            setError("sequela", i, "Sequela must not be a number", false);
          } 
        }
      }
      // check Effective Sample Size, Lower CI, Upper CI and Standard Error
      boolean effective_sample_size = DataCheckerFrame.columnNames.indexOf("effective_sample_size") != -1 &&
          row.getProperty("effective_sample_size").length() != 0;
      boolean lower_ci = DataCheckerFrame.columnNames.indexOf("lower_ci") != -1 && 
          row.getProperty("lower_ci").length() != 0;
      boolean upper_ci = DataCheckerFrame.columnNames.indexOf("upper_ci") != -1  && 
          row.getProperty("upper_ci").length() != 0;
      boolean standard_error = DataCheckerFrame.columnNames.indexOf("standard_error") != -1 && 
          row.getProperty("standard_error").length() != 0;
      // A row needs some measure of uncertainty: a non-empty effective sample size, both CI
      // bounds, or a standard error; one CI bound alone does not count. The field " " is not a
      // column name, so setError files this error against column 0.
      if (!(effective_sample_size) && !((lower_ci) && (upper_ci)) && !(standard_error)) {
        setError(" ", i, "Either Effective Sample Size or both Lower CI and Upper CI" +
            " or Standard Error must be given", false);
      }
      boolean isEffectiveSampleSizeCorrect = false;
      int effectiveSampleSize = 0;
      // Format checks below run for each measure given, even when another measure already meets
      // the requirement.
      if (effective_sample_size) {
        cell = row.getProperty("effective_sample_size");
        if (!isInt(cell)) {
          setError("effective_sample_size", i, "Effective Sample Size must be an integer", false); 
        } else {
          effectiveSampleSize = Integer.parseInt(cell);
          if (effectiveSampleSize <= 0) {
            setError("effective_sample_size", i, "Effective Sample Size must be greater than 0", false);   
          } else {
            isEffectiveSampleSizeCorrect = true;
          }
        }
      } 
      if (lower_ci) {
        cell = row.getProperty("lower_ci");
        // CI bounds are divided by the same units as the value before comparison, and only when
        // both value and units are valid. For example, a lower bound of 40 per 1,000 (0.04)
        // against a value of 0.05 passes. The lower bound may equal the value, while the upper
        // bound must be strictly greater.
        if (!isDouble(cell)) {
          setError("lower_ci", i, "Lower CI must be a number", false);
        } else if (Double.parseDouble(cell) < 0) {
          setError("lower_ci", i, "Lower CI must not be smaller than zero", false);
        } else if (isParameterValueCorrect && isUnitsCorrect && 
            (Double.parseDouble(cell) / units) > value) {
          setError("lower_ci", i, "Lower CI must not be greater than Parameter Value", false);  
        } 
      }
      if (upper_ci) {
        cell = row.getProperty("upper_ci");
        if (!isDouble(cell)) {
          setError("upper_ci", i, "Upper CI must be a number", false);
        } else if (isParameterValueCorrect && isUnitsCorrect && 
            (Double.parseDouble(cell) / units) <= value) {
          setError("upper_ci", i, "Upper CI must be greater than Parameter Value", false); 
        }
      }
      if (standard_error) {
        cell = row.getProperty("standard_error");
        if (!isDouble(cell)) {
          setError("standard_error", i, "Standard Error must be a number", false);
        } else {
          double stdError = Double.parseDouble(cell);
          // -99 is the accepted marker for a missing standard error. Being negative, it also never
          // triggers the percentage warning below.
          if (stdError <= 0 && stdError != -99) {
            setError("standard_error", i, "Standard Error must be greater than 0 or -99 for missing", false);
          } else if (Setting.isStdErrorSet && isParameterValueCorrect && isUnitsCorrect && 
            (stdError / units) > (Setting.stdErrorPercentOfParameter / 100.0) * value) {
            // The threshold is a percentage of the scaled value. With the setting at 20, value
            // 0.05 and units 1, the limit is 0.01, so a standard error of 0.02 is flagged.
            setError("standard_error", i, 
                "Standard Error is greater than " + Setting.stdErrorPercentOfParameter + 
                " percent of Parameter Value", true);
          }
        }
      }  
      // check total_study_size_n
      boolean isTotalStudySizeNCorrect = false;
      int totalStudySizeN = 0;
      if (DataCheckerFrame.columnNames.indexOf("total_study_size_n") != -1) {
        cell = row.getProperty("total_study_size_n");
        if (cell.length() != 0) {
          if (!isInt(cell)) {
            setError("total_study_size_n", i, "Total Study Size N must be an integer", false);  
          } else {
            totalStudySizeN = Integer.parseInt(cell);
            if (totalStudySizeN <= 0) {
              setError("total_study_size_n", i, "Total Study Size N must be greater than 0", false);  
            } else {
              isTotalStudySizeNCorrect = true;
            }
          }
        }
      }
      // Compared only when both sizes parsed as positive integers.
      if (isEffectiveSampleSizeCorrect && isTotalStudySizeNCorrect && 
          effectiveSampleSize > totalStudySizeN) {
        setError("effective_sample_size", i, 
            "Effective Sample Size must be at most Total Study Size N", false);  
      }
      // check design_factor
      if (DataCheckerFrame.columnNames.indexOf("design_factor") != -1) {
        cell = row.getProperty("design_factor");
        if (cell.length() != 0) {
          if (!isDouble(cell)) {
            setError("design_factor", i, "Design Factor must be a number", false);
          } else if (Double.parseDouble(cell) < 1) {
            setError("design_factor", i, "Design Factor must not be smaller than 1", false);
          } 
        }
      }
      // check ignore
      if (DataCheckerFrame.columnNames.indexOf("ignore") != -1) {
        cell = row.getProperty("ignore");
        if (cell.length() != 0) {
          // Only the integers 0 and 1 are accepted. "1.0" fails the integer parse and gets the
          // first message, not the second.
          if (!isInt(cell)) {
            setError("ignore", i, "Ignore must be an integer [0, 1]", false);
          } else if (Integer.parseInt(cell) < 0 || Integer.parseInt(cell) > 1) {
            setError("ignore", i, "Ignore must be either 0 or 1", false);
          }
        }
      }
    }
    // warn about possible outliers relative to the median
    Object[] keys = parameterValues.keySet().toArray();
    // Groups where any row had a bad value are skipped entirely, so no row of that type gets a
    // median warning. So are groups with no value stored, as when every row's units are wrong.
    for (int j = 0; j < keys.length; j++) {    
      String parameter = (String) keys[j];
      ParamValue paramValue = parameterValues.get(parameter);
      if (paramValue.isCorrect && !paramValue.valueList.isEmpty()) {
        ArrayList<Double> valueList = paramValue.valueList;
        int nValue = valueList.size();
        // Values are copied into an array because median sorts its argument in place. Sorting the
        // copy keeps valueList aligned with rowList for the row lookups below.
        double values[] = new double[nValue];
        for (int i = 0; i < nValue; i++) {
          values[i] = valueList.get(i).doubleValue();
        }
        double med = median(values);
        // With an upper factor of 10 and a median of 0.02, any stored value above 0.2 gets a
        // warning on its own row. The lower check mirrors this with its own factor.
        if (Setting.isParameterUpperSet) {
          for (int i = 0; i < nValue; i++) {
            if (valueList.get(i).doubleValue() > 
              Setting.parameterTimesOfMedianUpper * med) {
              int row = paramValue.rowList.get(i).intValue();
              setError("parameter_value", row, "Parameter Value of " + parameter + 
                  " is more than " + Setting.parameterTimesOfMedianUpper + 
                  " times of median " + med, true);
            }
          }
        }
        if (Setting.isParameterLowerSet) {
          for (int i = 0; i < nValue; i++) {
            if (valueList.get(i).doubleValue() < 
              Setting.parameterTimesOfMedianLower * med) {
              int row = paramValue.rowList.get(i).intValue();
              setError("parameter_value", row, "Parameter Value of " + parameter + 
                  " is less than " + Setting.parameterTimesOfMedianLower + 
                  " times of median " + med, true);
            }
          }
        }
      }
    }
  }
  
  /**
   * Per-type accumulator. isCorrect starts true and only ever turns false, and valueList and
   * rowList grow together, so index k of each belongs to the same row.
   */
  private static class ParamValue {
    boolean isCorrect = true;
    ArrayList<Double> valueList = new ArrayList<Double>();
    ArrayList<Integer> rowList = new ArrayList<Integer>();
  }
  
  /**
   * Maps each accepted spelling of a parameter name, including case and trailing-space variants,
   * to one of nine canonical names that checkContent compares against. Keys must match the raw
   * cell exactly.
   */
  private static Properties stdDataType = new Properties();
  static {
    stdDataType.setProperty("incidence data", "incidence data");
    stdDataType.setProperty("incidence", "incidence data");
    stdDataType.setProperty("Incidence", "incidence data");
    stdDataType.setProperty("Incidence ", "incidence data");
    stdDataType.setProperty("i", "incidence data");
    stdDataType.setProperty("I", "incidence data");
    stdDataType.setProperty("prevalence data", "prevalence data");
    stdDataType.setProperty("prevalence", "prevalence data");
    stdDataType.setProperty("Prevalence", "prevalence data");
    stdDataType.setProperty("Prevalence ", "prevalence data");
    stdDataType.setProperty("p", "prevalence data");
    stdDataType.setProperty("P", "prevalence data");
    stdDataType.setProperty("remission data", "remission data");
    stdDataType.setProperty("remission", "remission data");
    stdDataType.setProperty("Remission", "remission data");
    stdDataType.setProperty("Remission ", "remission data");
    stdDataType.setProperty("remission rate", "remission data");
    stdDataType.setProperty("Remission Rate", "remission data");
    stdDataType.setProperty("r", "remission data");
    stdDataType.setProperty("R", "remission data");
    stdDataType.setProperty("Excess Mortality", "excess-mortality data");
    stdDataType.setProperty("excess mortality data", "excess-mortality data");
    stdDataType.setProperty("excess-mortality data", "excess-mortality data");
    stdDataType.setProperty("Relative Mortality Ratio", "relative-risk data");
    stdDataType.setProperty("mrr data", "relative-risk data");
    stdDataType.setProperty("relative-risk", "relative-risk data");
    stdDataType.setProperty("relative risk", "relative-risk data");
    stdDataType.setProperty("RR", "relative-risk data");	
    stdDataType.setProperty("Mortality: RR", "relative-risk data");
    stdDataType.setProperty("relative-risk data", "relative-risk data");
    stdDataType.setProperty("relative risk data", "relative-risk data");
    stdDataType.setProperty("Standardized Mortality Ratio", "smr data");
    stdDataType.setProperty("SMR", "smr data");
    stdDataType.setProperty("Specific Mortality Risk", "smr data");
    stdDataType.setProperty("smr", "smr data");
    stdDataType.setProperty("smr data", "smr data");
    stdDataType.setProperty("with condition mortality data", "mortality data");
    stdDataType.setProperty("with condition Mortality", "mortality data");
    stdDataType.setProperty("with condition mortality", "mortality data");
    stdDataType.setProperty("with-condition mortality rate", "mortality data");
    stdDataType.setProperty("with-condition mortality", "mortality data");
    stdDataType.setProperty("With-Condition Mortality", "mortality data");
    stdDataType.setProperty("With Condition Mortality", "mortality data");
    stdDataType.setProperty("Duration", "duration data");
    stdDataType.setProperty("duration", "duration data");
    stdDataType.setProperty("duration data", "duration data");    
    stdDataType.setProperty("cause-specific mortality", "cause-specific mortality data");
    stdDataType.setProperty("cause specific mortality", "cause-specific mortality data");
    stdDataType.setProperty("cause-specific mortality data", "cause-specific mortality data");    
  }
  
  /**
   * Accepted sex spellings, matched exactly. Any other text, such as "Males", is reported as not
   * correct.
   */
  private static Properties stdSex = new Properties();
  static {  
    stdSex.setProperty("male", "male");
    stdSex.setProperty("Male", "male");
    stdSex.setProperty("Male ", "male");
    stdSex.setProperty("m", "male");
    stdSex.setProperty("M", "male");
    stdSex.setProperty("female", "female");
    stdSex.setProperty("Female", "female");
    stdSex.setProperty("Female ", "female");
    stdSex.setProperty("f", "female");
    stdSex.setProperty("F", "female");
    stdSex.setProperty("total", "total");
    stdSex.setProperty("Total", "total");
    stdSex.setProperty("Total ", "total");
    stdSex.setProperty("all", "all");
    stdSex.setProperty("All", "all");
  }
  
  /**
   * Linear search over regionIso for the first region whose entry contains the code. Returns "No
   * Where" when none does. If several regions contained it, the winner depends on the map's key
   * order.
   */
  private static String findRegion(String iso) {
    Set<String> keys = DataCheckerFrame.regionIso.keySet();
    for (String key : keys) {
      if (DataCheckerFrame.regionIso.get(key).indexOf(iso) != -1) {
        return key;
      }
    }
    return "No Where";
  }
  
  /**
   * The column index in the Error is the field's position in columnNames plus one, the same
   * numbering checkStructure uses with j+1. A field not in the list gives -1 + 1 = 0. The flag
   * decides whether nWarning or nError is incremented.
   */
  private static void setError(String field, int row, String message, boolean isWarning) {
    DataCheckerFrame.errorList.addElement(
        new Error(message, row, 
        DataCheckerFrame.columnNames.indexOf(field) + 1, isWarning));
    if (isWarning) {
      DataCheckerFrame.nWarning++;
    }
    else {
      DataCheckerFrame.nError++;
    }
  }
  
  /**
   * True only when Integer.parseInt succeeds, so "3.0", " 3" and numbers beyond int range all
   * count as not integers.
   */
  private static boolean isInt(String text) {
    try {
      Integer.parseInt(text);
    } catch (NumberFormatException e1) {
      return false;
    }
    return true;
  }
  
  /**
   * Relies on Double.parseDouble, which also accepts forms such as "1e3", "NaN" and "Infinity" and
   * ignores surrounding whitespace.
   */
  protected static boolean isDouble(String text) {
    try {
      Double.parseDouble(text);
    } catch (NumberFormatException e1) {
      return false;
    }
    return true;
  }
  
  /**
   * Normalises a header for matching. For example, " Age Start (years)" is trimmed and
   * lower-cased, its spaces become underscores and the brackets are dropped, giving
   * "age_start_years". A slash also becomes an underscore and commas vanish.
   */
  protected static String clean(String text) {
    return text.trim().toLowerCase().replaceAll(",", "").replaceAll("/", "_").
        replaceAll(" ", "_").replaceAll("\\(", "").replaceAll("\\)", "");
  }
  
  /**
   * Sorts the given array in place, then takes the middle element. Sorted [1, 2, 3, 4] has half =
   * 2, an even count, so the result is (3 + 2) / 2 = 2.5. For [1, 2, 3], half = 1 and the result
   * is values[1] = 2.
   */
  private static double median(double[] values) {
    double result=0.0;
    Arrays.sort(values);
    int count=values.length;
    int half=count/2;
    if(half*2 == count) {
      result=(values[half]+values[half-1])/2.0D;
    } else {
      result=values[half];
    }
    return result;
  }
  
  /**
   * Names are in cleaned form because checkStructure compares them against cleaned headers, so a
   * header "Parameter Value" satisfies "parameter_value".
   */
  private static final String[] requiredFields = {
    "gbd_cause",
    "region",
    "parameter",
    "sex",
    "country_iso3_code",
    "age_start",
    "age_end",
    "year_start",
    "year_end",
    "parameter_value",
    "units"
  };
  
  /**
   * Treats model row 0 as the header line and later rows as data. Header problems are filed with
   * row 0, and checking continues after each problem so all of them are listed together. Replaces
   * columnNames with the cleaned headers, which setError and checkContent rely on.
   */
  protected static void checkStructure(DefaultTableModel model) {
    int nField = model.getColumnCount();
    String[] first = new String[nField];
    for (int i = 0; i < nField; i++) {
      first[i] = (String) model.getValueAt(0, i);
    }
    // Only compares counts. Which required names are absent is found separately below.
    if (first.length < requiredFields.length) {
      DataCheckerFrame.errorList.addElement(
          new Error("Number of data columns is less than required", 0, 0, false));
      DataCheckerFrame.nError++;
    }
    for (int j = 0; j < first.length; j++) {
      if (first[j].equals("")) {
        DataCheckerFrame.errorList.addElement(
            new Error("Data column " + (j+1) + " does not have a name", 0, j+1, false));
        DataCheckerFrame.nError++;
      }
    }
    // Cleared before refilling so names from an earlier check do not linger.
    DataCheckerFrame.columnNames.clear();
    for (int j = 0; j < first.length; j++) {
      DataCheckerFrame.columnNames.add(clean(first[j]));
    }
    for (int j = 0; j < requiredFields.length; j++) {
      if (DataCheckerFrame.columnNames.indexOf(requiredFields[j]) == -1) {
        DataCheckerFrame.errorList.addElement(new Error("Required data column " + 
            requiredFields[j] + " is missing.", 0, 0, false));
        DataCheckerFrame.nError++;
      }
    }
    for (int j = 0; j < first.length; j++) {
      // Every occurrence except the last is flagged. With headers "Region" and "region", both
      // clean to "region" and lastIndexOf gives 1, so only index 0 is reported, as "Data column 1
      // is duplicated". Empty headers are skipped here because they were already reported above.
      if (first[j].length() != 0 && j != DataCheckerFrame.columnNames.lastIndexOf(clean(first[j]))) {
        DataCheckerFrame.errorList.addElement(
            new Error("Data column " + (j+1) + " is duplicated", 0, j+1, false));
        DataCheckerFrame.nError++;
      }
    }
    int nLine = model.getRowCount();
    
    // A single line means only the header is present.
    if (nLine == 1) {
      DataCheckerFrame.errorList.addElement(new Error("There is no data row in the file", 0, 0, false));
      DataCheckerFrame.nError++;
    }
    int nCol = first.length;
    int nRow = nLine - 1;
    for (int i = 0; i < nRow; i++) {
      String[] row = new String[nCol];
      for (int j = 0; j < nCol; j++) {
        row[j] = (String) model.getValueAt(i + 1, j);
      }
      int n = 0;
      for (int j = 0; j < nCol; j++) {
        if (row[j].equals("")) {
          n++;
        }
      }
      // Only a row whose every cell is empty is reported. Partly empty rows are left to
      // checkContent's per-field checks.
      if (n == nCol) {
        DataCheckerFrame.errorList.addElement(new Error("There is no data in row " + (i + 2), i + 1, 0, false));
        DataCheckerFrame.nError++;
      }
    }
  }
}
