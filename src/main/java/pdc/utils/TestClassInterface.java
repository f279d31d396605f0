/*
 * Contract for a named, runnable test whose results use the pass, fail and skip strings and print
 * to a stream.
 */
package pdc.utils;

import java.io.PrintStream;

public interface TestClassInterface {

    String TESTPASS = "Passed";
    String TESTFAIL = "Failed";
    String TESTSKIP = "Skipped";

    public String getTestResults();

    public String getTestName();

    public String getTestDescription();

    public boolean isRunnable();

    public String runTest(String libname, PrintStream sysoutDir);

    public void printReport(PrintStream stream);
}
