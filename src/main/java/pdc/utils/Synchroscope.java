/*
 * Swing applet that draws a synchroscope dial for one breaker, with the needle set by the phase
 * angle between the breaker's two buses and labels showing each side's voltage, frequency and
 * angle. start reads applet parameters, builds the panel, loads a CDS factory with an
 * island-frequency CDS and a breaker-data CDS, registers change handlers and starts two background
 * threads. Change notifications only set the shared _cdsChanged flag. updateAngle polls that flag,
 * recomputes the bus angle, refreshes the labels and passes old and new angles to slowChangeAngle,
 * which moves the needle every 100 ms. stop halts both threads and undoes the registrations and
 * reference counts that start made, so start and stop must come in pairs.
 */
package pdc.utils;

import com.rallazo.ccapi.cds.CDSMethodHandler;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.FieldPosition;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import pdc.cds.CDS;
import pdc.cds.CDSCreateMethodHandlerException;
import pdc.cds.CDSFactory;
import pdc.cds.CDSFactoryMonitor;

public class Synchroscope extends JApplet implements URLReaderMonitorListener 
{
	JTextField _field = null;
	SyncObject _so = null;
	CDSFactory _factory = null;
	CDSMethodHandler _methodHandler = null;
	String _cdsdefinition = null;
	boolean _isInitialized = false;
	boolean _cdsChanged = false;
	/**
	 * Passed unchanged to addTimeoutListener in initialize, together with _urltimeout.
	 */
	int _urlexcnt = 5;
	int _urltimeout = 5;
	CDS _islandfreqcds = null;
	CDS _breakerdatacds = null;
	double _nominalFreq = 60.0;
	int _stepsize = 1;
	/**
	 * Accumulated phase in degrees for each side of the breaker, index 0 for island 1 and 1 for
	 * island 2, kept in [0, 360) by getIslandAngle.
	 */
	double[] _isl_angle = new double[20];
	/**
	 * Last result of calculateBusAngle; updateAngle reads it as the old angle before recomputing.
	 */
	double _bus_angle = 0.0;
	int _islandCount = 0;
	int _islCount = 0;
	/**
	 * Row key of the breaker in the breaker-data CDS, used for every breaker lookup; stays 0 when
	 * "resourcespec" is absent or not an integer.
	 */
	int _pk_pv = 0;
	updateAngle _monitor = null;
	slowChangeAngle _slowChangeAngle = null;
	JLabel _vol1;
	JLabel _vol2;
	JLabel _freq1;
	JLabel _freq2;
	JLabel _ang1;
	JLabel _ang2;
	JLabel _name1;
	JLabel _name2;
	JLabel _bkname;
	FieldPosition _pos = new FieldPosition(0);
	DecimalFormat _format  = new DecimalFormat();
	/**
	 * Toggled by the Reverse button and by set("reverse"); it swaps the sign of the same-island
	 * angle and the spin direction in the two-island case.
	 */
	boolean _reverse = false;
	double _cycletime = 1.0;
	long _lasttime = 0L;
	/**
	 * Set on each calculateBusAngle call; selects the needle mode in slowChangeAngle.
	 */
	boolean _2Islands = false;
	boolean _direction = false;
	double _increment = 3.60;
	/**
	 * Frequency of island 2 minus island 1, refreshed only when the breaker joins two different
	 * islands.
	 */
	double _difference = 0.0;

	public Synchroscope()
	{
	}



	/**
	 *  indicates to the app that it should do its initialization
	 */
	@Override
	public void init() 
	{
	}


	@Override
	public void destroy()
	{
	}

	/**
	*Registers this applet as a timeout listener with the URLSocketReader
	*if it has not been initialized yet.
	*/
	public boolean initialize()
	{
		// Registers at most once until stop clears the flag; returns false when no reader exists
		// yet, so a later call can retry.
		if (!_isInitialized) 
		{
			URLSocketReader reader = URLSocketReader.GetURLSocketReader();
			if (reader != null) 
			{
				reader.addTimeoutListener(this, _urlexcnt, _urltimeout);
				_isInitialized = true;
			}
		}
		return _isInitialized;
	}


	public void monitorTimeOut(long timeout)
	{
		System.out.println("The urlreader monitor has timedout by "+timeout);
	}

	public void monitorException()
	{
		System.out.println("The urlreader monitor. URLSocketReader had too many exceptions");
	}
	

	/**
	 * Starts the applet.
	 * This method will be called after init and after each browser visit to the applet's page.
	 */
	@Override
	public void start() 
	{

		// These counts are decremented in stop.
		CDSFactory.IncrementReferenceCount();
		URLSocketReader.IncrementReferenceCount();	
		for (int i = 0; i < _islCount; i++) 
		{
			_isl_angle[i] = 0.0;
		}
		// Two fixed decimals, and positives get a leading space so they line up with negatives,
		// e.g. 60.0 becomes " 60.00".
		_format.setMaximumFractionDigits(2);
		_format.setMinimumFractionDigits(2);
		_format.setPositivePrefix(" ");
		// The factory name is looked up under three parameter names, first match wins.
		String factnm = getParameter("factoryconfiguration");
		if (factnm == null) 
		{
			factnm = getParameter("fc");
		}
		if (factnm == null) 
		{
			factnm = getParameter("factdef");
		}
		//Use this URL as the base if defined.
		String basecode = getParameter("urlbase");
		URL url = getCodeBase();
		url.toString();
		String service = getParameter("service");
		
		
		String ifcdsnm = getParameter("islandfreqcds");
		if (ifcdsnm == null) 
		{
			ifcdsnm = "gentoagti";
		}
		
		String bkrcds = getParameter("breakerdatacds");
		if (bkrcds == null) 
		{
			bkrcds = "bkrtoisland";
		}
		
		String strpk = getParameter("resourcespec");
		if (strpk != null) 
		{
			try  
			{
				_pk_pv = Integer.parseInt(strpk);
			} 
			catch (Exception ex)
			{
				_pk_pv = 0;
				System.out.println("The string " + strpk + " does not contain a valid PV key");
			}
		}
		if ((ifcdsnm != null) && (bkrcds != null)) 
		{
			if (basecode != null) 
			{
				PDCEnv.setProperty("pdc.var.URLBase", basecode);
			}
			// The panel is built only on the first start; later starts reuse the same labels and
			// dial.
			if (_so == null) 
			{
				createPanel();
			}
			// Must follow createPanel because configureCDS sets the initial angle on _so.
			configureCDS(factnm, ifcdsnm, bkrcds, service);
			initialize();
		} 
		else 
		{
			createErrorMsg();
		}// if(ifcdsnm != null)
		repaint();
	}// end of start


	
	public void set(String name, String value) 
	{
		System.out.println("Syncroscope.set " + name + ", " + value);
		// The name is compared ignoring case; each call flips the direction, so two calls restore
		// it.
		if ((name != null) && name.equalsIgnoreCase("reverse")) 
		{
			_reverse = !_reverse;
			_direction = true;
		}
	}
	
	/**
	 * Shows each bus angle in degrees; across two islands it adds that island's accumulated phase
	 * to the bus degree.
	 */
	private void setBusAngleLabelData()
	{
		_lasttime = System.currentTimeMillis();
		long key1 = _breakerdatacds.getLongValue("FK_TopologicalIsland1", _pk_pv);
		long key2 = _breakerdatacds.getLongValue("FK_TopologicalIsland2", _pk_pv);
		double b1 = _breakerdatacds.getDoubleValue("Bus1Degree", _pk_pv);
		double b2 = _breakerdatacds.getDoubleValue("Bus2Degree", _pk_pv);
		if (key1 != key2) 
		{
			// the island angles as calculateBusAngle advanced them for this update
			b1 = _isl_angle[0] + b1;
			b2 = _isl_angle[1] + b2;
		}		
		StringBuffer bufa1 = new StringBuffer();
		StringBuffer bufa2 = new StringBuffer();
		bufa1 = _format.format(b1, bufa1, _pos);
		_ang1.setText(bufa1.toString());
		bufa2 = _format.format(b2, bufa2, _pos);
		_ang2.setText(bufa2.toString());
	}

	/**
	 * Each label group sits in its own try so one failed lookup only leaves that group stale.
	 * Island names and frequencies are read from the island CDS using the island keys stored in
	 * the breaker record.
	 */
	private void setLabelData()
	{
		try 
		{
			String nm = _breakerdatacds.getStringValue("PowerSystemResourceName", _pk_pv);
			_bkname.setText(nm);
		} 
		catch (Exception ex)
		{
			System.out.println("Error " + ex + " setting the breaker id");
		}
		try 
		{
			long key = _breakerdatacds.getLongValue("FK_TopologicalIsland1", _pk_pv);
			String nm = _islandfreqcds.getStringValue("IslandName", key);
			_name1.setText(nm);
			key = _breakerdatacds.getLongValue("FK_TopologicalIsland2", _pk_pv);
			nm = _islandfreqcds.getStringValue("IslandName", key);
			_name2.setText(nm);
		} 
		catch (Exception ex) 
		{
			System.out.println("Error " + ex + " setting the islands name");
		}
		try 
		{
			StringBuffer bufv1 = new StringBuffer(); 
			StringBuffer bufv2 = new StringBuffer();
			double v1 = _breakerdatacds.getDoubleValue("Bus1Voltage", _pk_pv);
			double v2 = _breakerdatacds.getDoubleValue("Bus2Voltage", _pk_pv);
			bufv1 = _format.format(v1, bufv1, _pos);	
			_vol1.setText(bufv1.toString());
			bufv2 = _format.format(v2, bufv2, _pos);
			_vol2.setText(bufv2.toString());
		} 
		catch (Exception ex) 
		{
			System.out.println("Error " + ex + " setting the voltage to the labels");
		}
		try 
		{
			setBusAngleLabelData();
		}
		catch (Exception ex) 
		{
			System.out.println("Error " + ex + " setting the angles to the labels");
		}
		try 
		{
			StringBuffer buff1 = new StringBuffer();
			StringBuffer buff2 = new StringBuffer();
			long key = _breakerdatacds.getLongValue("FK_TopologicalIsland1", _pk_pv);
			double fq = _islandfreqcds.getDoubleValue("Frequency", key);
			buff1 = _format.format(fq, buff1, _pos);
			_freq1.setText(buff1.toString());
			key = _breakerdatacds.getLongValue("FK_TopologicalIsland2", _pk_pv);
			fq = _islandfreqcds.getDoubleValue("Frequency", key);
			buff2 = _format.format(fq, buff2, _pos);
			_freq2.setText(buff2.toString());
		} 
		catch (Exception ex) 
		{
			System.out.println("Error " + ex + " setting the frequency to the labels");
		}
	}

	/**
	 * Order matters: both CDSs must exist before the first angle is computed and shown, and
	 * handlers are registered before the threads start polling. Any exception skips all remaining
	 * steps and is only printed.
	 */
	private void configureCDS(String fact, String ifcdsnm, String bkrcds, String service)
	{
		try 
		{
			_factory = CDSFactory.loadFactory(fact, null, null, service);
			_islandfreqcds = (CDS) _factory.getCDS(ifcdsnm, true);
			_breakerdatacds = (CDS) _factory.getCDS(bkrcds, true);
			double ang = calculateBusAngle();
			_so.setAngle(ang);
			_methodHandler = new methodHandler();
			_islandfreqcds.registerMethodHandler("EventPropertyValueChange", null, _methodHandler, null, 0);
			_breakerdatacds.registerMethodHandler("EventPropertyValueChange", null,  _methodHandler, null, 0);
			_islandfreqcds.registerMethodHandler("EventStructureChange", null, _methodHandler, null, 0);
			_breakerdatacds.registerMethodHandler("EventStructureChange", null, _methodHandler, null, 0);
			_monitor = new updateAngle();
			_monitor.start();
			_slowChangeAngle = new slowChangeAngle();
			// The needle starts from 0 and moves to the first computed angle.
			_slowChangeAngle.setAngles(0.0, ang);
			_slowChangeAngle.start();
			setLabelData();
			repaint();
		} 
		catch (Exception ex) 
		{
			System.out.println("Error " + ex + " configuring the CDSs " + ifcdsnm + " and " + bkrcds + " of the factory " + fact);
		}
	}

	/**
	 * Advances this island's phase by its frequency deviation and returns it plus the bus degree
	 * bang, without wrapping the sum. Example: 60.5 Hz, nominal 60, step 1 gives 0.5 * 1 * 360 =
	 * 180 degrees per call.
	 */
	private double getIslandAngle(long key, int offset,  double bang)
	{
		double angle = 0.0;
		double freq = _islandfreqcds.getDoubleValue("Frequency", key);
		double adj = (freq - _nominalFreq) * _stepsize * 360.0;
		_isl_angle[offset] = _isl_angle[offset] + adj;
		// Java's % keeps the dividend's sign, so negatives get 360 added: -30 % 360 is -30, stored
		// as 330; 370 becomes 10.
		if (_isl_angle[offset] < 0.0) 
		{
			_isl_angle[offset] = _isl_angle[offset] % 360;
			_isl_angle[offset] = 360.0 + _isl_angle[offset];
		} 
		else if (_isl_angle[offset] >= 360.0) 
		{
			_isl_angle[offset] = _isl_angle[offset] % 360;
		}
		angle = _isl_angle[offset] + bang;
		return angle;
	}

	/**
	 * Returns the angle of bus 1 relative to bus 2 in [0, 360). With two islands each call also
	 * advances both island phases, so the stored phases grow with the number of calls. Example in
	 * one island: Bus1Degree 10 and Bus2Degree 40 give -30, wrapped to 330, or 30 when reversed.
	 */
	private double calculateBusAngle()
	{
		double busangle = 0.0;
		long key1 = _breakerdatacds.getLongValue("FK_TopologicalIsland1", _pk_pv);
		long key2 = _breakerdatacds.getLongValue("FK_TopologicalIsland2", _pk_pv);
		double b2d = _breakerdatacds.getDoubleValue("Bus2Degree", _pk_pv);
		double b1d = _breakerdatacds.getDoubleValue("Bus1Degree", _pk_pv);
		if (key1 != key2) 
		{
			double b1 = getIslandAngle(key1, 0, b1d);
			double b2 = getIslandAngle(key2, 1, b2d);
			busangle = b1 - b2;
			_2Islands = true;
			double freq1 = _islandfreqcds.getDoubleValue("Frequency", key1);
			double freq2 = _islandfreqcds.getDoubleValue("Frequency", key2);
			_difference = freq2 - freq1;
		} 
		else 
		{
			if (_reverse) 
			{
				busangle = b2d - b1d;
			} 
			else 
			{
				busangle = b1d - b2d;
			}
			_2Islands = false;
		}
		if (busangle < 0) 
		{
			busangle = busangle % 360;
			busangle = 360.0 + busangle;
		} 
		else if (busangle >= 360.0) 
		{
			busangle = busangle % 360;
		}
		if (busangle != _bus_angle) 
		{
			_bus_angle = busangle;
		}
		return busangle;
	}

	private void createErrorMsg()
	{
		JPanel mainpanel = new JPanel(new BorderLayout());
		getContentPane().add(mainpanel, BorderLayout.CENTER);
		JLabel label = new JLabel("No CDS was given");
		mainpanel.add(label, BorderLayout.CENTER);
	}

	/**
	 * Layout: breaker name at the top, dial in the centre, and below it the island names, a
	 * label/value grid for voltage, frequency and angle on each side, and the Reverse button.
	 */
	private void createPanel() 
	{
		JPanel mainpanel = new JPanel(new BorderLayout());
		getContentPane().add(mainpanel, BorderLayout.CENTER);
        _bkname = new JLabel(" Breaker ID", SwingConstants.CENTER);
        mainpanel.add(_bkname, BorderLayout.NORTH);		
		JPanel southpanel = new JPanel(new BorderLayout());
		mainpanel.add(southpanel, BorderLayout.SOUTH);
		JPanel titlepanel = new JPanel(new GridLayout(0, 2));
		southpanel.add(titlepanel, BorderLayout.NORTH);
		_name1 = new JLabel("Island1", SwingConstants.CENTER);
		titlepanel.add(_name1);
		_name2 = new JLabel("Island2", SwingConstants.CENTER);
		titlepanel.add(_name2);
		// Zero rows means as many as needed; four columns hold name/value for island 1 then island
		// 2, with a 5-pixel horizontal gap.
		JPanel spanel = new JPanel(new GridLayout(0, 4, 5, 0));
		southpanel.add(spanel, BorderLayout.CENTER);
		spanel.add(new JLabel("Voltage"));
		_vol1 = new JLabel("0.0", SwingConstants.TRAILING);
		spanel.add(_vol1);
		spanel.add(new JLabel("Voltage"));
		_vol2 = new JLabel("0.0", SwingConstants.TRAILING);
		spanel.add(_vol2);
		spanel.add(new JLabel("Freq"));
        _freq1 = new JLabel("0.0");
        _freq1.setHorizontalAlignment(SwingConstants.TRAILING);
        spanel.add(_freq1);        
        spanel.add(new JLabel("Freq"));
        _freq2 = new JLabel("0.0", SwingConstants.TRAILING);
        spanel.add(_freq2);        
        spanel.add(new JLabel("Angle"));
        _ang1 = new JLabel("0.0");
        _ang1.setHorizontalAlignment(SwingConstants.TRAILING);
        spanel.add(_ang1);        
        spanel.add(new JLabel("Angle"));
        _ang2 = new JLabel("0.0", SwingConstants.TRAILING);
        spanel.add(_ang2);        
        JButton reverse = new JButton("Reverse");
        // Only flips the flag; the needle follows on the next tick of slowChangeAngle or the next
        // recomputation.
        reverse.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        		_reverse = !_reverse;
        	}
        });
		
        southpanel.add(reverse, BorderLayout.SOUTH);
        _so = new SyncObject(this);
		mainpanel.add(_so, BorderLayout.CENTER);
	}


	/**
	 * stops the applet.
	 * This method will be called when the user moves away from this applets's
	 * webpage
	 */
	@Override
	public void stop()
	{
		// Threads stop by clearing their flag and end after their current sleep; exceptions here
		// are ignored.
		try 
		{
			if (_monitor != null) 
			{
				_monitor.stop();
				_monitor = null;
			}
			if (_slowChangeAngle != null) 
			{
				_slowChangeAngle.stop();
				_slowChangeAngle = null;
			}
			// the next start registers with the reader it then finds
			URLSocketReader reader = URLSocketReader.GetURLSocketReader();
			if (reader != null) 
			{
				reader.removeTimeoutListener(this);
			}
			_isInitialized = false;
			CDSFactory.DecrementReferenceCount();
			URLSocketReader.DecrementReferenceCount();
		} 
		catch (Exception ex) 
		{
		}
	}

	public void onBeforeUnload()
	{
		// Waits up to 10000 ms (10 s) for the reader to close before closing the factory monitor.
		URLSocketReader.WaitForClose(10000L);
		CDSFactoryMonitor.CloseMonitor();
	}
	
	
	/**
	 * Dial component; the images are loaded lazily while painting at a size derived from the
	 * current bounds.
	 */
	static class SyncObject extends JComponent 
	{
		String _imageName;
		String _needleImageName;
		Image _image;
		Image _needle;
		ImageTools _itools;
		double _angle;
		double _degangle;

		public SyncObject(Synchroscope synchroscope) 
		{
			super();
			_imageName = "/pdc/images/otscontrol/synchroscope.jpg";
			_needleImageName = "/pdc/images/otscontrol/needle.gif";
			_image = null;
			_needle = null;
			_itools = new ImageTools();
			_angle = 10.0;
			_degangle = 0.0;
			setAngle(0.0);
		}

		public void setImageName(String nm) 
		{
			if (nm != null) {
				_imageName = nm;
			}
		}

		public void setNeedleImageName(String nm) 
		{
			if (nm != null) {
				_needleImageName = nm;
			}
		}

		protected Image getImage(String nm, int w, int h) 
		{
			Image img = null;
			if (nm != null) 
			{
				try 
				{
					img = _itools.getImage(nm, w, h);
				} 
				catch (Exception ex) 
				{
					System.out.println("Error " + ex + " retriving image " + nm + ". Please check");
				}
			} 
			else 
			{
				System.out.println("No Image name was given");
			}
			return img;
		}

		public void setBounds(int x, int y, int w, int h) 
		{
			super.setBounds(x, y, w, h);
			// Dropping the images forces the next paint to reload them scaled to the new size.
			_image = null;
			_needle = null;
		}

		public void setAngle(double ang) 
		{
			_degangle = ang;
			// Keeps degrees for getDegAngle and radians for Graphics2D.rotate, e.g. 90 becomes
			// about 1.5708.
			_angle = (ang * 3.1416 / 180.0);
		}

		public double getDegAngle() 
		{
			return _degangle;
		}

		public void paintComponent(Graphics g) 
		{
			super.paintComponent(g);
			Rectangle r = getBounds();
			// d is the smaller side; the dial uses 80% of it with a 10% top margin, the needle 10%
			// by 35%. Example: 200x300 gives d 200, top 20, dial 160, needle 16x56.
			int d = r.width;
			if (d > r.height) {
				d = r.height;
			}
			int wx = 0;
			int y = (int) (d * 0.10);
			d = (int) (d * 0.8);
			if (_image == null) 
			{
				_image = getImage(_imageName, d, d);
			}
			if (_needle == null)
			{
				_needle = getImage(_needleImageName, (int)(d * 0.1), (int)(d * 0.35));
			}
			if (_image != null) 
			{
				int w = _image.getWidth(this);
				int h = _image.getHeight(this);
				wx = r.width - w;
				if (wx < 0) wx = 0;
				// Centres the dial horizontally, or puts it at x 0 when it is wider than the
				// component.
				wx = wx/2;
				// draw the dial, then the needle rotated about the dial's centre
				g.drawImage(_image, wx, y, this);
				if (_needle != null) 
				{
					// The transform is saved and restored so the rotation affects only the needle.
					java.awt.geom.AffineTransform tfm = ((Graphics2D) g).getTransform();
					((Graphics2D) g).rotate(_angle, wx + d/2, y + d/2);
					// Places the needle centred horizontally with its bottom edge on the dial
					// centre, so rotating about the centre swings it around its base.
					g.drawImage(_needle, wx + d/2 - (int) (d * 0.1/2.0), y + d/2 - (int) (d * 0.35), this);
					((Graphics2D) g).setTransform(tfm);
				}// if (_needle != null)
			}// if (_image != null)
	}// public void paintComponent(Graphics g)
	}// class SyncObject extends JComponent

	// ActionListener interface for the user field input
	class AngleListener implements ActionListener 
	{
		public AngleListener() 
		{
		}

		/**
		 * Takes whole degrees from the text field; text that is not an integer is ignored.
		 */
		public void actionPerformed(ActionEvent e) 
		{
			String text = _field.getText();
			int ang = 0;
			try
			{
				ang = Integer.parseInt(text);
				_so.setAngle(ang);
				repaint();
			} 
			catch (Exception ex) 
			{
			}
		}
	}

	/**
	 * Receives the CDS events registered in configureCDS.
	 */
	class methodHandler implements CDSMethodHandler
	{
		public methodHandler() throws CDSCreateMethodHandlerException
		{
		}

		
		public com.rallazo.ccapi.cds.CDS callMethod(com.rallazo.ccapi.cds.CDS cds, com.rallazo.ccapi.cds.CDS paramaters,
				long[] resourceSpecs, int count)
		{
			return null;
		}

		/**
		 * Only raises the shared flag when a CDS and at least one resource are reported; the
		 * recalculation runs later on the updateAngle thread.
		 */
		public void notifyMethod(com.rallazo.ccapi.cds.CDS cds, com.rallazo.ccapi.cds.CDS parameters, long[] resourceSpecs,
				int count) 
		{
			if ((cds != null) && (count > 0)) 
			{
				_cdsChanged = true;
			}
		}
	}

	class slowChangeAngle implements Runnable
	{
		boolean _shouldBeRunning = false;
		Thread _thread = null;
		double _oldAngle = 0.0;
		double _newAngle = 0.0;
		double _delta =  0.0;
		int _offset = 11;
		/**
		 * Written by the updateAngle thread and read by this one, hence volatile.
		 */
		volatile boolean _setangle = false;
		double _degmov = 0.0;

		
		/**
		 * A second start while the thread runs only keeps it running; run clears _thread on exit
		 * so a later start creates a new one.
		 */
		public void start()
		{
			_shouldBeRunning = true;
			if (_thread == null) 
			{
				_thread = new Thread(this);
				_thread.setName("Synchroscope.slowChangeAngle:" + _thread.hashCode() + " pk " + _pk_pv);
				_thread.start();
			}	
		}

		public void stop()
		{
			_shouldBeRunning = false;
		}
		
		/**
		 * With two islands the needle turns by _degmov per 100 ms tick, e.g. a 0.05 Hz difference
		 * gives 0.05 * 360 / 10 = 1.8 degrees per tick. Otherwise it records the new angle and
		 * sets _setangle so run jumps to it once.
		 */
		public void setAngles(double oldAng, double newAng)
		{
			if (_2Islands) 
			{
				_degmov = _difference* 360.0/10.0;
			} 
			else 
			{
				long key = _breakerdatacds.getLongValue("FK_TopologicalIsland1", _pk_pv);
				key = _breakerdatacds.getLongValue("FK_TopologicalIsland1", _pk_pv);
				double fq1 = _islandfreqcds.getDoubleValue("Frequency", key);
				key = _breakerdatacds.getLongValue("FK_TopologicalIsland2", _pk_pv);
				double fq2 = _islandfreqcds.getDoubleValue("Frequency", key);
				double ang = 0;
				
				if (fq1 < fq2) 
				{
					ang = oldAng - newAng;
					if (oldAng < newAng) 
					{
						ang = ang + 360.0;  //make it a positive increment
					}
				}
				else 
				{
					ang = newAng - oldAng;
					if (oldAng > newAng) 
					{
						ang = ang + 360;  //make it a negative increment
					}
					ang = ang * -1;
				}
				_delta = ang/10.0;
				_oldAngle = oldAng;
				_newAngle = newAng;
				_offset = 1;
				_setangle = true;
			}
		}

		/**
		 * In one island the needle jumps to the latest angle once per setAngles call; with two
		 * islands it keeps spinning every 100 ms. _oldAngle is never wrapped, which rotate accepts
		 * for any radian value.
		 */
		public void run()
		{
			while (_shouldBeRunning) 
			{
				if (!_2Islands && _setangle) 
				{
					_setangle = false;
					//NON 2 islands case code
					_so.setAngle(_newAngle);
					repaint();
				} 
				else if (_2Islands) 
				{
					if (_reverse) 
					{
						_oldAngle = _oldAngle + (_degmov* -1.0);
					} 
					else 
					{
						_oldAngle = _oldAngle + _degmov;
					}
					_so.setAngle(_oldAngle);
					repaint();
				}
				try 
				{
					Thread.sleep(100);
				}
				catch (Exception ex) 
				{
				}
			}//loop while running
			_shouldBeRunning = false;
			_thread = null;
		}
	}
	
	class updateAngle implements Runnable 
	{
		boolean _shouldBeRunning = false;
		Thread _thread = null;

		public void start() 
		{
			_shouldBeRunning = true;
			if (_thread == null) 
			{
				_thread = new Thread(this);
				_thread.setName("Synchroscope:" + _thread.hashCode() + " pk " + _pk_pv);
				_thread.start();
			}
		}

		public void stop() 
		{
			_shouldBeRunning = false;
		}

		/**
		 * Polls every 500 ms, so several notifications in one interval lead to one recalculation.
		 */
		public void run() 
		{
			while (_shouldBeRunning) 
			{
				if (_cdsChanged) 
				{
					_cdsChanged = false;
					// Read before calculateBusAngle overwrites _bus_angle, giving slowChangeAngle
					// the start and end of the move.
					double olda = _bus_angle;
					double ang = calculateBusAngle();
					_slowChangeAngle.setAngles(olda, ang);
					setLabelData();
					repaint();
				} 
				try 
				{
					Thread.sleep(500);
				} 
				catch (Exception ex) 
				{
				}
			}// loop while running, checking for CDS changes
			_shouldBeRunning = false;
			_thread = null;
		}// run
	}// class updateAngle implements Runnable
}// Synchroscope extends JApplet
