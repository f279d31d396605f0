/*
 * Keeps a fixed-size window of samples, each a start timestamp, an optional end timestamp and any
 * number of named long values, in parallel arrays whose slots come from a CircularBufferMgr. The
 * addStat methods fill one slot each and add to running sums; calculate() reduces the window to
 * min, max, average and sum per value plus duration statistics, and printReport() writes them as
 * XML-like text. Instances register with DebugStatManager on construction, whose thread calls
 * calculate() then printReport() each cycle, while all these methods stay synchronized against
 * concurrent addStat calls.
 */
package pdc.utils.runstats;

import java.io.PrintStream;

import pdc.utils.CircularBufferMgr;

/**
 * This class is used to keep running statistics on some series of (unsigned) values, the time the value was
 * recorded at, and (optionally) the time the value was completed processing by.
 */
public class TimeStatistics implements DebugStatistics {
	protected CircularBufferMgr _bmgr=null;
	/**
	 * Indexed as _data[value][slot]; slot numbers match those of _timestamp and _endstamp.
	 */
	protected long[][] _data=null;
	protected String[] _dataName=null;
	protected String _reportName=null;
	protected long[] _timestamp=null;
	protected long[] _endstamp=null;
	protected boolean _trackDuration;
	
	protected class calcObj {
		long min, max, mints, maxts, sum;
		double avg;
		int cnt;
	}
	//================ save the results from the last report ================	
	protected long _previousreport=0;
	// result arrays are allocated once and reused for every calculation
	protected long[] _minval=null, _maxval=null, _sum=null, _lastrptsum=null;
	protected double[] _avgval=null;
	/**
	 * -1 until the first calculate().
	 */
	protected int _cnt=-1;
	protected long[] _mints=null, _maxts=null;
	protected int _mindur=-1, _maxdur=-1;
	protected float _avgdur=-1;
	protected long _mindurts=-1, _maxdurts=-1;
	protected long _lastts=-1, _firstts=-1;
	//=======================================================================

	protected void calcStats(long[] timestamp, long[] data, calcObj co) {
		// Strict comparisons keep the first slot in index order when values tie; values 5, 2, 9
		// give min 2, max 9, sum 16 and avg 5.333...
		long max=Long.MIN_VALUE, min=Long.MAX_VALUE;
		int maxofs=-1, minofs=-1;
		long sum=0;
		int[] ndx=_bmgr.getIndex();
		for(int i=0;i < ndx.length; i++) {
			int ofs=ndx[i];
			long tval=data[ofs];
			if(max < tval) { max=tval; maxofs=ofs; }
			if(min > tval) { min=tval; minofs=ofs; }
			sum+=tval;
		} 
		co.min=min;
		co.max=max;
		co.avg=(double)sum / (double)ndx.length;
		co.mints=timestamp[minofs];
		co.maxts=timestamp[maxofs];
		co.sum=sum;
	}
	
	public TimeStatistics(String reportName,int windowSize,String[] valname,boolean trackDuration) { 
		_trackDuration=trackDuration;
		_reportName=reportName;
		_bmgr=new CircularBufferMgr(windowSize);

		// A null name array gives zero values, leaving _data and _lastrptsum null, so only
		// timestamps and durations are kept.
		int dlen=(valname==null ? 0 : valname.length);
		if(dlen > 0) {
			_data=new long[dlen][];
			// we'll be pulling the sum out of the list during reports so
			// need to allocate it now, even if it doesn't get updated.
			_lastrptsum=new long[dlen];
		}
		_dataName=valname;
		
		for(int i=0;i<dlen;i++) { _data[i]=new long[windowSize]; };
		_timestamp=new long[windowSize]; 
		if(trackDuration) _endstamp=new long[windowSize];
		// Registering as the last step means the manager thread only sees this instance once its
		// arrays are allocated.
		DebugStatManager.RegisterDebugStats(this);
	}
	
	public void checkWindowSize(int newsize) {
		System.out.println("pdc.utils.TimeStatistics.checkWindowSize is not yet implemented");
	}
	
	public synchronized void addStat(long[] data, long timestamp, long endstamp) {
		int ofs=_bmgr.manageAppend();
		
		if(_data != null) {
			for(int id=0;id<_data.length;id++) {
				_data[id][ofs]=data[id];
				
				// _lastrptsum counts every value added since the last report, even ones the window
				// has since overwritten, unlike _sum, which covers only the window.
				_lastrptsum[id]+=data[id];
			}
		}
		// A timestamp of 0 stands for the current time, as an endstamp of 0 does in
		// updateEndstamp.
		_timestamp[ofs]=(timestamp==0 ? System.currentTimeMillis() : timestamp);
		updateEndstamp(endstamp,ofs);
	}

	public synchronized void addStat(long data, long timestamp, long endstamp) {
		int ofs=_bmgr.manageAppend();

		// Needs at least one named value; the two-value variant below needs at least two.
		_data[0][ofs]=data;
		_lastrptsum[0]+=data;
		_timestamp[ofs]=(timestamp==0 ? System.currentTimeMillis() : timestamp);
		updateEndstamp(endstamp,ofs);
	}

	public synchronized void addStat(long data1, long data2, long timestamp, long endstamp) {
		int ofs=_bmgr.manageAppend();

		_data[0][ofs]=data1;
		_data[1][ofs]=data2;
		_lastrptsum[0]+=data1;
		_lastrptsum[1]+=data2;
		_timestamp[ofs]=(timestamp==0 ? System.currentTimeMillis() : timestamp);
		updateEndstamp(endstamp,ofs);
	}

	
	private void updateEndstamp(long endstamp, int ofs) {
		if(_trackDuration) {
			if(endstamp==0) endstamp=System.currentTimeMillis();
			_endstamp[ofs]=endstamp;
		}
	}
	
	public synchronized void calculate() {
		calcObj co=new calcObj();
		if(!_bmgr.isEmpty()) {
			_cnt=_bmgr.getSize();
			int vlen=(_data==null ? 0 : _data.length);
			if(vlen > 0) {
				// allocate the result arrays only on the first calculation
				if(_maxval == null) {
					_maxval=new long[vlen];
					_minval=new long[vlen];
					_avgval=new double[vlen];
					_maxts=new long[vlen];
					_mints=new long[vlen];
					_sum=new long[vlen];
				}
				for(int i=0; i < vlen; i++ ) { 
					calcStats( _timestamp,_data[i],co ); 
					_maxval[i]=co.max;
					_minval[i]=co.min;
					_avgval[i]=co.avg;
					_maxts[i]=co.maxts;
					_mints[i]=co.mints;
					_sum[i]=co.sum;
				}
			}
			if(_trackDuration) {
				int dlen=_timestamp.length;
				// this is calculating the duration for each entry
				long[] duration=new long[dlen];
				// Every slot is subtracted, but calcStats reads only the indexed offsets; a
				// duration is end minus start in ms, e.g. 1500 - 1200 = 300, later narrowed to
				// int.
				for(int id=0;id<dlen;id++) { duration[id]=_endstamp[id]-_timestamp[id]; }
				calcStats( _timestamp, duration, co );
				_mindur=(int) co.min; _maxdur=(int) co.max; _avgdur=(float) co.avg;
				_mindurts=co.mints; _maxdurts=co.maxts;
			}
			_lastts=_timestamp[_bmgr.getLastOffset()];
			_firstts=_timestamp[_bmgr.getFirstOffset()];
		}
	}
	
	public synchronized void printReport(PrintStream out) {
		if(!_bmgr.isEmpty()) {
			long rt=System.currentTimeMillis();
			out.print("<DebugStat name=\"") ;
			out.print(getName());
			out.print("\" overrun=\"") ;
			// if no report has been done before, check the last entry, if it's empty, it hasn't overrun
			// the buffer
			String m;
			if(_previousreport==0) {
				m=(_timestamp[_timestamp.length-1]==0 ? "false" : "true");
			}
			else m=(_previousreport < _firstts ? "true" : "false");
			out.print(m);
			out.print("\" reporttime=\"") ;
			out.print(rt);
			out.print("\" previousreport=\"") ;
			out.print(_previousreport);
			out.print("\" firstTimeStamp=\"") ;
			out.print(_firstts);
			out.print("\" lastTimeStamp=\"") ;
			out.print(_lastts);
			out.print("\" cnt=\"") ;
			out.print(_cnt);
			out.println("\">") ;
			
			if(_data != null) {
				for(int iv=0, nv=_data.length; iv < nv; iv++){
					out.print("\t<data name=\"");
					out.print(_dataName[iv]);
					out.print("\" min=\"") ;
					out.print(_minval[iv]); 
					out.print("\" max=\"") ;
					out.print(_maxval[iv]);
					out.print("\" avg=\"");
					// Two decimals: 5.3333 becomes round(533.33)/100 = 5.33.
					out.print(Math.round(_avgval[iv]*100)/100d);
					out.print("\" minTimeStamp=\"");
					out.print(_mints[iv]);
					out.print("\" maxTimeStamp=\"");
					out.print(_maxts[iv]);
					out.print("\" sum=\""); 
					out.print(_sum[iv]); 
					out.print("\" sumSinceLastReport=\"");
					out.print(_lastrptsum[iv]);
					// Reset right after printing, so each report shows only what was added since
					// the one before.
					_lastrptsum[iv]=0;
					out.print("\"/>\n"); 
				}
			}
			if(_trackDuration) {
				out.print("\t<duration min=\"");
				out.print(_mindur);
				out.print("\" max=\"");
				out.print(_maxdur);
				out.print("\" avg=\"");
				// One decimal: 12.46 becomes round(124.6)/10 = 12.5.
				out.print(Math.round(_avgdur*10)/10f);
				out.print("\" minTimeStamp=\"");
				out.print(_mindurts);
				out.print("\" maxTimeStamp=\"");
				out.print(_maxdurts);
				out.print("\"/>\n");
			}
			out.print("</DebugStat>\n") ;
			// Feeds the overrun test and the previousreport field of the next report.
			_previousreport=rt;
		}
	}

	/**
	 * Writes the window as comma-separated text: a header of ts, es when durations are tracked,
	 * and the value names, then one row per indexed slot with a comma after each field.
	 */
	public synchronized void dumpStructs(PrintStream out) {
		int[] ndx=_bmgr.getIndex();
		if(ndx != null) {
			out.print("ts");
			if(_trackDuration) out.print(",es");
			if(_data != null) {
				for(int i=0;i < _dataName.length; i++) {
					out.print(",");
					out.print(_dataName[i]);
				}
			}
			out.println();
			for(int j=0;j < ndx.length; j++) {
				int ofs=ndx[j];				
				out.print(_timestamp[ofs]); out.print(',');
				if(_trackDuration) {
					out.print(_endstamp[ofs]); out.print(',');
				}
				if(_data != null) {
					for(int i=0;i<_data.length;i++) {
						out.print(_data[i][ofs]);
						out.print(',');
					}
				}
				out.println();
			}
		}
	}
	
	public String getName() { return _reportName; }
	/**
	 * Always true, so the manager reports this instance on every cycle.
	 */
	public boolean checkReport() { return true; }
}
