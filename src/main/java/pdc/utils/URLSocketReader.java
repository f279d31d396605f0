/*
 * Carries data for many named URLSocket objects over plain HTTP requests, through one shared
 * reader whose worker thread polls a base URL. Sockets register by name in static tables that hold
 * them through weak references, and GetReaderId creates the shared reader, opens it at the server
 * and starts its thread. Each loop pass either POSTs the head of the write queue or sends an empty
 * read request. Any response body is parsed as records of name length, name, uncompressed size,
 * data count and data, and each record is handed to the socket with that name. The wait between
 * passes is short after activity and long after repeated idle passes, and an enqueued write wakes
 * the thread early.
 */
package pdc.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import pdc.http.HTTPDefaultLogger;
import pdc.utils.runstats.TimeStatistics;

public class URLSocketReader implements Runnable
{
    /**
     * Idle pass counter: run increments it on every pass and resets it after any response with a
     * body. performWrite resets it after a successful write when the socket asks for fast reads.
     * Once it exceeds _fastReadMax, the slow delay is used.
     */
    protected int _zeroReadCount = 0;
	/**
	 * Weak references of collected sockets land here; _RefToName maps each reference back to its
	 * name so GetActiveSockets can drop that name from _ActiveSockets.
	 */
	static final ReferenceQueue _RefQueue = new ReferenceQueue();
	static final Hashtable _RefToName = new Hashtable();
	static final HashSet _ActiveSockets = new HashSet();
	/**
	 * Maps a socket name to a WeakReference, so registering a socket does not keep it reachable.
	 */
	static final Hashtable _URLSockets = new Hashtable();
	static URLSocketReader _SocketReader = null;
	/**
	 * Keeps the last closed reader so WaitForClose can still wait on its thread after
	 * _SocketReader is cleared.
	 */
	static URLSocketReader _ClosedReader = null;
	/**
	 * Set by close and by DecrementReferenceCount; it makes the next GetReaderId build a fresh
	 * reader even if _SocketReader is still set.
	 */
	static volatile boolean _Reset = false;
	static int _ReferenceCount = 0;
	static String _RefMutex = "";

	String _baseurl;
	boolean _running;
	Thread _thread = null;
	DataInputStream _readerInput;
	Inflater _inflater;

	/**
	 * Example with these values: after a response with data the counter becomes 1, so that pass
	 * and the next four idle passes wait 10 ms, and the fifth idle pass (count 6) waits 1050 ms.
	 */
	long _fastReadDelay = 10;
	long _slowReadDelay = 1050;
	int _fastReadMax = 5;		// count of worker iterations before slow mode

	/**
	 * Shared reader id built from a hash code and the current time; it is created only when null
	 * and cleared by close.
	 */
	static String _Id =null;
	/**
	 * Written by the reader thread when the first int of a response is read; volatile so other
	 * threads calling getLastReadTime see the update.
	 */
	volatile long _lastReadTime = 0;
	TimeStatistics _timestat = null;

	/**
	 * Number of consecutive failed first reads before the monitor is told once; replaced by
	 * addTimeoutListener.
	 */
	int _excount = 5;
	int _montimeout = 5;
	String _localid = null;

	 /**
	  * One pending write: the target socket and the exact bytes to POST as the request body.
	  */
	 class writeQueEntry {
			public URLSocket socket;
			public byte[] buffer;
			public  writeQueEntry() {
				socket = null; buffer = null;
			}
			public writeQueEntry(URLSocket s, byte[] b) {
				socket = s; buffer = b;
			}
		} 
	/**
	 * Also used as the monitor between enqueueWrite and the run loop. The head entry is removed
	 * only after a write succeeds, so a failed write is sent again on a later pass.
	 */
	List _writeQueue = Collections.synchronizedList(new LinkedList());

	boolean _logperf = false;
	/**
	 * Set by any failed write step; it keeps the head entry queued and forces the fast delay for
	 * the next pass.
	 */
	boolean _lastwritefailed = false;
	/**
	 * Request sequence number shared by write requests (sn) and read requests (srsn); each request
	 * uses the current value before it is increased.
	 */
	int _netsn = 0;
	
	URLReaderMonitorObject _monitorObject = null;

	// init using the given base URL path
	public URLSocketReader( String baseurl )
	{
		_inflater = new Inflater();
		_baseurl = baseurl;
		
		String debug = PDCEnv.getProperty("pdc.var.EnableClientDebug");
		if( debug.equals("true") ) {
			_timestat = new TimeStatistics("URLSocketReaderBytesRead", 450,
							new String[] { "nbytes" }, true);
		}
	}

	/**
	 * Creates the shared reader under the _URLSockets lock when none exists or a reset was
	 * requested, and returns the shared id. The id is assigned, and passed to setReaderID, only
	 * when _Id is null.
	 */
	public static String GetReaderId( String baseurl ) throws IOException {
		synchronized( _URLSockets ) {
			if( _SocketReader == null || _Reset ) {
				_SocketReader = new URLSocketReader( baseurl );
				_Reset = false;
				if( _Id == null ) {
					_Id = ""+_SocketReader.hashCode() +"-"+System.currentTimeMillis();
					_SocketReader.setReaderID( _Id );
				}
				// Holds the _URLSockets lock for the open request; a server that can't be reached
				// throws, and the next caller builds a fresh reader.
				_SocketReader.initReader();
			}
		}
		return _Id;
	}

	public static URLSocketReader GetURLSocketReader() {
		return _SocketReader;
	}
	
	/**
	 * Registers the socket under its name in all three tables, then makes sure a reader exists.
	 * The nested lock in GetReaderId does not block because Java monitors are reentrant.
	 */
	public static void AddURLSocket(URLSocket s) throws IOException {
		synchronized( _URLSockets ) {
			String urlname = s.getURLName();
			System.out.println("Adding socket "+urlname+" to active sockets");
			WeakReference wr = new WeakReference(s, _RefQueue);
			_RefToName.put(wr, urlname);
			_ActiveSockets.add(urlname);
			_URLSockets.put(urlname,wr);
			GetReaderId(s.getBaseURL());
		}
	}

	/**
	 * Unregisters the socket; when the last name is gone the shared reader is closed and dropped,
	 * so the next AddURLSocket starts a new one.
	 */
	public static void RemoveURLSocket(URLSocket s) {
		synchronized( _URLSockets ) {
			Object wr = _URLSockets.remove(s.getURLName());
			if (wr != null) _RefToName.remove(wr);
			_ActiveSockets.remove(s.getURLName());
			if (_URLSockets.isEmpty() && _SocketReader != null) {
				_SocketReader.close();
				_SocketReader = null;
			}
		}
	}
	
	public static void IncrementReferenceCount() {
		synchronized(_RefMutex) {
			_ReferenceCount++;
		}
	}
	
	/**
	 * A count at or below zero is clamped to 0, marks a reset and closes the current reader, so an
	 * extra decrement cannot leave a negative count.
	 */
	public static void DecrementReferenceCount() {	
		synchronized(_RefMutex) {
			_ReferenceCount--;
			System.out.println("--URLSR. Decrease "+_ReferenceCount);
			if( _ReferenceCount <= 0 ) {
				System.out.println("URLSocketReader Reference Count Reset");
				_ReferenceCount = 0;
				_Reset = true;
				if( _SocketReader != null ) {
					_SocketReader.close();
					_SocketReader = null;
				}
			}
		}
	}

	/**
	 * Returns null for an unknown name or a collected socket; a collected entry is pruned from
	 * _URLSockets here, and its name leaves _ActiveSockets only in GetActiveSockets.
	 */
	public static URLSocket GetURLSocket(String name) {
		URLSocket s = null;
		synchronized( _URLSockets ) {
			WeakReference wr = (WeakReference)_URLSockets.get(name);
			if (wr != null) {
				s = (URLSocket)wr.get();
				if (s == null) {
					_URLSockets.remove(name);
				}
			}
		}
		
		return s;
	}

	/**
	 * Drains every collected reference first, so the returned names exclude garbage-collected
	 * sockets. The clone lets callers iterate without holding the lock.
	 */
	public static HashSet GetActiveSockets() {	
		HashSet set = null;
		synchronized( _URLSockets ) {
			Reference r = _RefQueue.poll();
			while(r != null) {
				String urlname = (String)_RefToName.remove(r);
				if (urlname != null) {
					_ActiveSockets.remove(urlname);
				}
				r = _RefQueue.poll();
			}
			
			set = (HashSet)_ActiveSockets.clone();
		}
		return set;
	}

	/**
	 * Stops the loop only through _running and clears every table; the thread is not interrupted.
	 * The stream is closed outside the lock, and any exception is ignored, including the case
	 * where no response stream was ever opened.
	 */
	public void close() {
		synchronized( _URLSockets ) {
			System.out.println(
				"Closing URLSocketReader (network close disabled): "+_Id );
			_Id = null;
			_ClosedReader = this;
			// for now, disable network close
			_running = false;
			_Reset = true;
			_RefToName.clear();
			_ActiveSockets.clear();
			_URLSockets.clear();
		}
		try {
			_readerInput.close();
		}catch (Exception e) {
			// do nothing
		}
		System.out.println("URLSocketReader closed base "+_baseurl
					+" code "+hashCode());
	}

	/**
	 * The monitor is created and started only for the first listener, using that call's timeout;
	 * later calls add a listener and update the stored threshold and timeout.
	 */
	public void addTimeoutListener(URLReaderMonitorListener l, int excnt,
					int timeout) {
		if( _monitorObject == null ) {
			_monitorObject = new URLReaderMonitorObject(this, timeout);
			_monitorObject.start();
		}
		_monitorObject.addListener(l);
		_excount = excnt;
		_montimeout = timeout;
	}

	public void removeTimeoutListener(URLReaderMonitorListener l) {
		if( _monitorObject != null ) {
			_monitorObject.removeListener(l);
		}
	}

	void hexdump(String title, byte[] buf) {
		System.out.println(title);
		String[] b = HTTPDefaultLogger.dumpHex(buf, 0, buf.length);
		for( int i = 0; i < b.length; i++ ) {
			System.out.println(b[i]);
		}
	}

	/**
	 * Inflates into a chunk of at most 8192 bytes and never asks for more than the remaining
	 * count; for example, size 20000 takes 8192, 8192 and 3616. A stream that stops early ends the
	 * loop, and the size check then throws. A fresh Inflater per call is always ended in finally.
	 * Size 0 skips the loop and returns an empty array.
	 */
	byte[] uncompress(byte[] zbuf, int size )
		throws DataFormatException
	{
		if( size < 0 )
			throw new DataFormatException("Incorrect size");
		_inflater = new Inflater();
		_inflater.reset();
		_inflater.setInput(zbuf);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[Math.max(1, Math.min(size, 8192))];
		try {
			while( out.size() < size ) {
				int n = _inflater.inflate(chunk, 0,
						Math.min(chunk.length, size - out.size()));
				if( n <= 0 ) {
					if( _inflater.finished() || _inflater.needsInput()
							|| _inflater.needsDictionary() )
						break;
					continue;
				}
				out.write(chunk, 0, n);
			}
		} finally {
			_inflater.end();
		}
		if( size != out.size() )
			throw new DataFormatException("Incorrect size");
		return out.toByteArray();
	}

	/**
	 * Sends the head queue entry and returns the open connection, whose response run then parses
	 * like any read response. Returns null when the entry is dropped or the connect fails.
	 */
	protected URLConnection performWrite()
		throws IOException
	{
		int rcnt = -1;
		URL url;
		long tstart = System.currentTimeMillis();
		long twrite = 0;
		long tread = 0;
		long tsetup = 0;
		_lastwritefailed = false;

		URLConnection c = null;
		writeQueEntry wq = null;
		synchronized( _writeQueue ) {
			wq = (writeQueEntry)_writeQueue.get(0);
		}

		synchronized( _URLSockets ) {
			// A write for a stopped reader or an unregistered socket is discarded rather than
			// retried.
			if( !_running || !_URLSockets.containsKey(wq.socket.getURLName()) ) {
				System.out.println("** Socket ["+wq.socket.getURLName()
					+"] is not valid.  Ignoring data write **");
				synchronized( _writeQueue ) {
					_writeQueue.remove(0);
				}
				return null;
			}
		}
		int oursn = _netsn++;
		String ustr = wq.socket.getSocketURL().toString() +"&sn=" +oursn;

		url = new URL(ustr);
		int cnt = wq.buffer.length;
	
		boolean notConnected = true;
		// The body either connects or returns, so it runs at most once. When the reader is not
		// running, c stays null and the entry is removed.
		while( _running && notConnected ) {
			c = url.openConnection();
			c.setDoOutput(true);
			c.setDoInput(true);
			c.setRequestProperty("Content-Length", ""+cnt);
			c.setRequestProperty("Content-Type", "video/x-mng");
	
			try {
				c.connect();
				notConnected = false;
			} catch( IOException e ) {
				System.out.println("Caught exception and "
						+"retrying connection for URLSocket.write for ["
						+url.toString()+"], sn="+oursn
						+" at "+System.currentTimeMillis()
						+": e"+e);
				e.printStackTrace();
				_lastwritefailed = true;
				// Connect failure leaves the entry queued and returns null, which makes run pause
				// 500 ms before retrying.
				return null;
			}
		}

		try {
			if( _running ) {
				tsetup = System.currentTimeMillis();
				c.getOutputStream().write(wq.buffer,0,cnt);
			}
		} catch( IOException e ) {
			System.out.println("Caught exception in URLSocket.write "
					+"to output stream for ["
					+url.toString()+"], sn="+oursn
					+" at "+System.currentTimeMillis()
					+": e, will retry"+e);
			e.printStackTrace();
			_lastwritefailed = true;
			throw e;
		}

		try {
			if( _running ) {
				twrite = System.currentTimeMillis();
				rcnt = c.getContentLength();
				HttpURLConnection uc = (HttpURLConnection)c;
				int rcode = uc.getResponseCode();
				// detect a bad response, and retry the write
				if( rcode != 200 ) {
					System.out.println("Received bad Http Response code for ["
							+url.toString()+"], sn="+oursn
							+" at "+System.currentTimeMillis()
							+", retrying the write: "
							+rcode+" - "+uc.getResponseMessage());
					Thread.dumpStack();
					_lastwritefailed = true;
					rcnt = 0;
				} else {
					tread = System.currentTimeMillis();
					if( _logperf ) {
						StringBuffer sb = new StringBuffer();
						sb.append("URLSocketReader.performWrite sent ");
						sb.append(wq.buffer.length);
						sb.append(" bytes for socket [");
						sb.append(wq.socket.getURLName());
						sb.append("], sn=");
						sb.append(oursn);
						sb.append(" and received ");
						sb.append(rcnt);
						sb.append("bytes.  writestart=");
						sb.append(tstart);
						sb.append(", writesetup=");
						sb.append(tsetup-tstart);
						sb.append(", dowrite=");
						sb.append(twrite-tsetup);
						sb.append(", doread=");
						sb.append(tread-twrite);
						sb.append(", total=");
						sb.append((tread-tstart));
						sb.append(" at ");
						sb.append(tstart);
						System.out.println(sb.toString());
					}
					// reset read counter to get into fast mode
					if( wq.socket.getEnableFastReadAfterWrite() ) {
						_zeroReadCount = 0;
					}
				}
			}
		} catch( Exception e ) {
			System.out.println("Caught exception in URLSocket.write "
					+"(getContentLength) for ["
					+url.toString()+"], sn="+oursn
					+" at "+System.currentTimeMillis()
					+": e, retrying the write"+e);
			e.printStackTrace();
			_lastwritefailed = true;
		}
		// getContentLength returns -1 when the length is unknown; that also counts as a failed
		// write and keeps the entry for another attempt.
		if( _running && rcnt < 0 ) {
			System.out.println(System.currentTimeMillis()
				+". "+Thread.currentThread().hashCode()
				+". "
				+"URLSocketReader.performWrite getContentLength had "
				+"error for "
				+url.toString());
			_lastwritefailed = true;
		}

		if( ! _lastwritefailed ) {
			synchronized( _writeQueue ) {
				_writeQueue.remove(0);
			}
		}
		return c;
	}

	/**
	 * Sends an empty read request carrying the reader id and sequence number. It connects only
	 * while running, and the sequence number advances either way.
	 */
	protected URLConnection performReaderConnect(String id)
		throws IOException
	{
		URLConnection c = null;
		URL url = null;
		long tstart = System.currentTimeMillis();
		long tsetup = 0;
		long tread = 0;

		url = new URL(_baseurl + "socketread?"+id+"&srsn="+_netsn);

		c = url.openConnection();
		c.setDoInput(true);
		c.setDoOutput(false);
		c.setRequestProperty("Content-Length", "0");
		if( _running ) {
			c.connect();
			tsetup = System.currentTimeMillis();
			int rcnt = c.getContentLength();
			tread = System.currentTimeMillis();
			if( _logperf ) {
				StringBuffer sb = new StringBuffer();
				sb.append("URLSocketReader.performReaderConnect [");
				sb.append(id);
				sb.append("], sn="+_netsn+" read ");
				sb.append(rcnt);
				sb.append(" bytes.  start=");
				sb.append(tstart);
				sb.append(", setup=");
				sb.append( (tsetup-tstart) );
				sb.append(", read=");
				sb.append( (tread-tsetup) );
				sb.append(", total=");
				sb.append( (tread-tstart) );
				System.out.println(sb.toString());
			}
		}
		_netsn++;

		return c;
	}
	
	/**
	 * Queued writes take priority over plain reads, since a write's response carries incoming data
	 * as well.
	 */
	protected URLConnection setupConnection(String id)
		throws IOException
	{
		URLConnection c = null;
		if( _writeQueue.size() > 0 )
			c = performWrite();
		else
			c = performReaderConnect(id);

		return c;
	}

	public void run() {
		int excnt = 0;
		boolean send = false;

		String id = null;
		try {
			id = GetReaderId(_baseurl);
		} catch( IOException e ) {
			return;
		}

		System.out.println("Starting URLSocket reader V3 .... "
			+"Code "+id
			+" at "+System.currentTimeMillis());
		String rsn = PDCEnv.getProperty("pdc.var.RemoteSessionName",null);
		if( rsn != null ) {
			StringBuffer sb = new StringBuffer();
			sb.append("Remote Session [");
			sb.append( PDCEnv.getProperty("pdc.var.RemoteHttpSessionID","0)") );
			sb.append( "] Name: " );
			sb.append( PDCEnv.getProperty("pdc.var.RemoteSessionName") );
			sb.append( " allocated at (remote) timestamp: " );
			sb.append( PDCEnv.getProperty("pdc.var.RemoteSessionAllocTime") );
			System.out.println( sb.toString() );
		}

		try { while( _running ) {
			String ts = PDCEnv.getProperty("pdc.env.LogNetworkPerformance",
								"false");
			// Re-read on each pass so performance logging can be switched on or off while the
			// thread runs.
			_logperf = ts.equals("true") ? true : false;

			int cnt = 0;
			int nBytesRead = 0;
			try { 
				URLConnection c = setupConnection(id);
				// A null connection means a dropped or failed write; the pass pauses 500 ms and
				// skips the idle count and delay logic.
				if( c == null ) {
					try {
						Thread.sleep(500);
					} catch( InterruptedException ex ) {
						System.out.println(
								"Unable to open connection: " +ex);
						ex.printStackTrace();
					}
					continue;
				}
	
				// check read count
				int contentLength = c.getContentLength();
				// A response without a positive length is not parsed and counts as an idle pass.
				if( contentLength > 0 ) {
					// Read the response, close the connection and start over
					if( _running ) {
						// the previous response is closed first, also one left part read
						try { _readerInput.close(); } catch( Exception e ) {}
						_readerInput = new DataInputStream(c.getInputStream());
					}
	
					// first read the length of the first socket name
					cnt = 0;
					if( _running ) {
						try {
							// The first int is the first record's name length, 0 for no records,
							// or -1 for the server's exit signal. Failures count up; with _excount
							// 5, the fifth consecutive failure notifies the monitor once, and it
							// is not notified again until a read succeeds.
							cnt = _readerInput.readInt();
							nBytesRead += cnt;
							_lastReadTime = System.currentTimeMillis();
							excnt = 0;
							send = true;
						} catch (Exception e2) {
							cnt = 0;
							excnt++;
							if( _excount <= excnt && send ) {
								send = false;
								if( _monitorObject != null )
									_monitorObject.sendURLReaderException();
							}
						}
						if( cnt == -1 ) {
							System.out.println("URLSocketReader ["+_localid+
								"] received exit signal from server");
							_running = false;
						}
					}
					while( cnt > 0 && _running ) {
						// read socket name
						if( cnt > contentLength )
							throw new IOException("Invalid socket name length "+cnt);
						byte[] snamebuf = new byte[cnt];
						readCounted(_readerInput, snamebuf);
						String sname = new String(snamebuf);
						// read uncompressed size
						int ucnt = _readerInput.readInt();
						// read actual data count
						cnt = _readerInput.readInt();
						if( ucnt < 0 || cnt < 0 || cnt > contentLength )
							throw new IOException("Invalid data length "+cnt
									+"/"+ucnt);
						nBytesRead += cnt;
						byte[] databuf;
						// Differing counts mean the record is compressed; for example, count 312
						// with size 1000 reads 312 bytes and inflates them to 1000, while equal
						// counts are read raw.
						if( cnt != ucnt ) {
							byte[] zdatabuf = new byte[cnt];
							readCounted(_readerInput, zdatabuf);
		
							// uncompress it
							databuf = uncompress(zdatabuf, ucnt);
	
						} else {
							// no compression used
							databuf = new byte[ucnt];
							readCounted(_readerInput, databuf);
						}

						// sname is URLSocket name not URL
						URLSocket s = GetURLSocket(sname);
						if( s != null ) {
							try {
								if( _logperf ) {
									StringBuffer sb = new StringBuffer();
									sb.append("URLSocketReader.run adding ");
									sb.append(ucnt);
									sb.append(" bytes to socket [");
									sb.append(sname);
									sb.append("] at ");
									sb.append(System.currentTimeMillis());
									System.out.println(sb.toString());
								}
								// Errors from one socket are caught so the remaining records in
								// the response are still delivered.
								s.addReceivedData(databuf,0,ucnt);
							} catch( Exception adde ) {
								System.out.println("Error adding data "
										+"to socket "+s.getURLName()
										+" at "+System.currentTimeMillis()
										+": "+adde);
							}
						} else {
							// The record was already read in full, so dropping it keeps the stream
							// aligned on the next record.
							System.out.println("Couldn't find URLSocket "
									+sname+" bytes read "+ucnt);
						}
							
						try {
							// The next record's name length; a failed read ends the records as if
							// 0 had been sent.
							cnt = _readerInput.readInt();
						} catch( Exception e3 ) {
							cnt = 0;
						}
						if( cnt == -1 ) {
							System.out.println("URLSocketReader ["+_localid+
								"] received exit signal from server at "
								+System.currentTimeMillis());
							_running = false;
						}
					}
					// reset the counter to get into fast mode
					_zeroReadCount = 0;
				}
			} catch (Exception e) {
				System.out.println("SocketReader caught exception at "
						+System.currentTimeMillis()+": "+e);
				e.printStackTrace();
			}
			_zeroReadCount++;
			if( _timestat != null ) {
				_timestat.addStat(nBytesRead, _lastReadTime, 0);
			}

			// A pass with data has a count of 1 here, so fast polling continues until more than
			// _fastReadMax idle passes have gone by.
			long readDelay = (_zeroReadCount > _fastReadMax ? _slowReadDelay
						: _fastReadDelay);
			// if the write failed, read again quickly
			if( _lastwritefailed )
				readDelay = _fastReadDelay;

			// if no writes are queued, then wait
			if( _writeQueue.size() <= 0 ) {
				// The wait happens only with an empty queue; enqueueWrite's notify ends it early,
				// and a non-empty queue starts the next pass at once.
				synchronized( _writeQueue ) {
					try {
						_writeQueue.wait(readDelay);
					} catch( InterruptedException ignore ) {
					}
				}
			}
		}} catch (Exception exall) {
			System.out.println("SocketReader "+_localid
					+" caught Exception: "+exall);
			exall.printStackTrace();
		} catch (Error errall) {
			System.out.println("SocketReader "+_localid
					+" caught Exception: "+errall);
			errall.printStackTrace();
			throw errall;
		}
		System.out.println(Thread.currentThread().hashCode()+". "
				+System.currentTimeMillis()
				+". "
				+"URLSocketReader [" + _localid + "] finshed. Exiting ....");
	}

	public TimeStatistics getTimeStats() { return _timestat; }
	public long getLastReadTime() { return _lastReadTime; }

	/**
	 * Loops until the buffer is full; read returns -1 at end of stream, which becomes an
	 * IOException. Zero cannot occur here because at least one byte is always requested.
	 */
	void readCounted(InputStream in, byte[] buf) throws IOException {
		int cnt;
		int ofs = 0;
		while(ofs < buf.length) {
			cnt = in.read(buf, ofs, (buf.length-ofs));
			if (cnt > 0) {
				ofs += cnt;
			} else {
				throw new IOException("EOF or Error in URLSocketReader.readCounted");
			}
		}	
	}

	public boolean threadRunning() {
		return (_thread != null ? _thread.isAlive() : false);
	}
	
	public static void WaitForClose(long timeout) {
		long maxwait = 1000;
		// Polls in steps of at most 1 s. A timeout of 2500 sleeps 1000, 1000 and 500 ms. Once the
		// reader is closed and gone, its thread is waited for.
		URLSocketReader r = (_SocketReader != null ? _SocketReader : _ClosedReader);
		while (timeout > 0 && r != null && r.threadRunning()) {
			System.out.println("URLSocketReader.waitforclose");
			long time = (maxwait <= timeout ? maxwait : timeout);
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {}
			// The timeout drops by the full step rather than the time slept, so a final shorter
			// sleep ends the loop.
			timeout -= maxwait;
		}
		System.out.println("exit WaitForClose");
	}
	
	/**
	 * Appends the write and wakes the run loop's wait; the reader thread is the only waiter on
	 * this list in this class.
	 */
	public void enqueueWrite(URLSocket s, byte[] nb) {
		synchronized( _writeQueue ) {
			String ts = PDCEnv.getProperty("pdc.env.LogNetworkPerformance");
			if( ts.equals("true") ) {
				StringBuffer sb = new StringBuffer();
				sb.append("URLSocketReader.enqueueWrite ");
				sb.append(nb.length);
				sb.append(" bytes for socket [");
				sb.append(s.getURLName());
				sb.append("], queuesize=");
				sb.append(_writeQueue.size());
				sb.append(" at ");
				sb.append(System.currentTimeMillis());
				System.out.println(sb.toString());
			}
			_writeQueue.add(new writeQueEntry(s,nb));
			_writeQueue.notify();
		} 
	}

	/**
	 * _localid names the reader in the open request and in log lines, while read requests use the
	 * id returned by GetReaderId.
	 */
	public void setReaderID( String id ) {
		_localid = id;
	}
	
	/**
	 * Runs once per reader: it opens the reader at the server before starting the thread, because
	 * the reads rely on that reader existing. On failure it closes, clears the shared reader and
	 * rethrows, so the next caller builds a new one.
	 */
	protected void initReader() throws IOException {
		// start the reader thread
		if( _thread == null ) {
			// open the reader to be sure it exists at the server
			boolean notStarted =  true;

			// BUT only once it is open, as we dont want to start the thread
			// before it has evoked the reader
			while( notStarted ) {
				try {
					StringBuffer sb = new StringBuffer();
					sb.append(_baseurl);
					sb.append("readermgmt?operation=open&readerid=");
					sb.append(_localid);
					String u = sb.toString();
					URL url = null;
					url = new URL(u);
					URLConnection c = url.openConnection();
					c.connect();
					// Reading the length forces the request to complete; the value itself is not
					// used.
					int rcnt = c.getContentLength();
					notStarted = false;
				} catch (IOException ioe) {
					StringBuffer sb = new StringBuffer();
					sb.append("URLSocketReader.initReader readerid=");
					sb.append(_localid);
					sb.append(", caught exception: "+ioe);
					System.out.println(sb.toString());
					ioe.printStackTrace();
					// fail the socket, as a refused connection does, rather than retry
					// while the socket table is locked
					close();
					_SocketReader = null;
					throw ioe;
				}
			}
			_thread = new Thread(this,"URLSocketReader-"+_localid);
			// _running must be true before start, or run would leave its loop at once.
			_running = true;
			_thread.start();
		}
	}
}
