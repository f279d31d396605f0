package pdc.utils.runstats;

import java.io.PrintStream;

/**
 * The contract polled by DebugStatManager on its own thread. checkReport() is asked first. Only
 * when it returns true are calculate() and printReport() called, in that order.
 */
public interface DebugStatistics {
	/**
	 * Examines the values currently stored and calculates the following:
	 * 	- min for each data value and when the min occurred
	 * 	- max for each data value and when the max occurred
	 * 	- avg for each data value
	 * 	- Both min & max duration and when they occurred
	 *  - number of samples
	 */
	public void calculate();

	/**
	 * Writes out the internal calculations to the indicated print stream.
	 * 
	 * @param out the stream to write the report to
	 */
	public void printReport(PrintStream out);
	
	/**
	 * Returns the name of the DebugStatistics instance.
	 */
	public String getName();
	
	/**
	 * Allows the registered instance to control if it's currently time for it to report it's results.
	 * 
	 * @return - true if it's time to report, false otherwise
	 */
	public boolean checkReport();
}
