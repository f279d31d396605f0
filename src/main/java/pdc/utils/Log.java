package pdc.utils;

import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
    Log and utility class.  All the methods are static.

    There is only one instance of the class, which is the 
    entire JVM.   The class is useful for simple applications
    and also to centrally log messages for more complex applications,
    the use of central log is encouraged.

    By default the messages are kept in an in-memory buffer.

    This log class support many devices to send the output information:
    <ul>
        <li>the default buffer (no configuration needed)</li>
        <li>A file (setOutputFileName method)</li>
        <li>devices that implement the logging interface (addDevice method)</li>
        <li>a listener port (setListenerPort method)</li>
        <li>a log message relay server (by specifying its port and host)</li>
    </ul>

    Several methods are thread-safe, for example the methods which deal with the 
    buffered messages.
**/

public class Log {
    /**
     * Both log methods switch on these, 0 to 4. A level outside that range gets no
     * level tag in the message.
     */
    public final static int DEBUG = 0;
    public final static int INFO = 1;
    public final static int WARN = 2;
    public final static int ERROR = 3;
    public final static int CERROR = 4;

    // List of classes that support the logging interface
    static Vector _logDevices = new Vector();

    // The last 500 messages are saved in this vector
    static Vector _messages = new Vector();

    // maximum number of messages
    static int _maxMessages = 500;

    // is debug messages set
    static boolean _debug = false;

    // should we display the local host
    static String _localhost = null;

    // the name of the process
    static String _processName = "PVClient   ";

    //the port where the listener is
    static int _listenerPort = -1;

    //The listener object
    static listenerObject _listenerObject = null;

    //the output file if it is set
    static FileOutputStream _outputFile = null;

    //The port of the sockets of the chain
    static int _chainPort = -1 ;

    //the host where the forwarding process is 
    static int _chainHost = -1;

    //the socket of the chain
    static Socket _chainSocket = null;

    //The sender object
    static senderObject _senderObject = null;

    /**
     * Set true only when log(level, text, processName) opens a relay connection, and cleared
     * together with _relayConnection on failure.
     */
    static boolean _relayMsgs = false;
    static senderConnection _relayConnection = null;

    //date formating
    static Date _date = null;
    static DateFormat _dateFormat = null;

    /**
        Create a listener object in the specified port.  If there was
        already a listener, replace that object (kill that older one).
    **/
    public static synchronized void setListenerPort( int port )
    { 
        // A listener already on this port is kept as it is. A listener on another port is stopped
        // before the new one is tried, so a failed start leaves no listener at all.
        boolean create = true;
        if( _listenerObject != null ) {
            if( _listenerObject.getPort() == port ) create = false;
            else {
                _listenerObject.stop();
                _listenerObject = null;
            }
        }
        if( create ) {
            _listenerObject = new listenerObject(port);
            
            if( !_listenerObject.isInitialize() ) {
                System.out.println("Error initializing Log in port " + port);
                _listenerObject = null;
            } else {
                System.out.println("Log initialize with port " + port);
            }
        }
    }

    public static synchronized void setListenerPort( int port, int backlogSize )
    { 
        // On the same port the existing listener is kept even if backlogSize differs.
        boolean create = true;
        if( _listenerObject != null ) {
            if( _listenerObject.getPort() == port ) create = false;
            else {
                _listenerObject.stop();
                _listenerObject = null;
            }
        }
        if( create ) {
            _listenerObject = new listenerObject(port, backlogSize);
            
            if( !_listenerObject.isInitialize() ) {
                System.out.println("Error initializing Log in port " + port 
                        + " with back log " + backlogSize );
                _listenerObject = null;
            } else {
                System.out.println("Log initialize with port " + port + 
                        " and backlog " + backlogSize);
            }
        }
    }
        
    public static synchronized void setListenerPort( int port, int backlogSize, 
            InetAddress bindAddr )
    { 
        // On the same port the existing listener is kept even if backlogSize or bindAddr differ.
        boolean create = true;
        if( _listenerObject != null ) {
            if( _listenerObject.getPort() == port ) create = false;
            else {
                _listenerObject.stop();
                _listenerObject = null;
            }
        }
        if( create ) {
            _listenerObject = new listenerObject(port, backlogSize, bindAddr);
            
            if( !_listenerObject.isInitialize() ) {
                System.out.println("Error initializing Log in port " + port 
                        + " with back log " + backlogSize + " and address " + bindAddr );
                _listenerObject = null;
            } else {
                System.out.println("Log initialize with port " + port + 
                        " and backlog " + backlogSize + " and address " + bindAddr );
            }
        }
    }


    // Sender methods

    public static synchronized void setSenderPort( int port )
    { 
        // Same rules as the listener: the same port keeps the current sender, and a failed start
        // leaves none.
        boolean create = true;
        if( _senderObject != null ) {
            if( _senderObject.getPort() == port ) create = false;
            else {
                _senderObject.stop();
                _senderObject = null;
            }
        }
        if( create ) {
            _senderObject = new senderObject(port);
            
            if( !_senderObject.isInitialize() ) {
                System.out.println("Error initializing Sender Log in port " + port);
                _senderObject = null;
            } else {
                System.out.println("Sender Log initialize with port " + port );
            }
        }
    }

    public static synchronized void setSenderPort( int port, int backlogSize )
    { 
        boolean create = true;
        if( _senderObject != null ) {
            if( _senderObject.getPort() == port ) create = false;
            else {
                _senderObject.stop();
                _senderObject = null;
            }
        }
        if( create ) {
            _senderObject = new senderObject(port, backlogSize);
            
            if( !_senderObject.isInitialize() ) {
                System.out.println("Error initializing Sender Log in port " + port 
                        + " with backlog " + backlogSize );
                _senderObject = null;
            } else {
                System.out.println("Sender Log initialize with port " + port + 
                        " with backlog " + backlogSize );
            }
        }
    }

    public static synchronized void setSenderPort( int port, int backlogSize, 
            InetAddress bindAddr )
    { 
        boolean create = true;
        if( _senderObject != null ) {
            if( _senderObject.getPort() == port ) create = false;
            else {
                _senderObject.stop();
                _senderObject = null;
            }
        }
        if( create ) {
            _senderObject = new senderObject(port, backlogSize, bindAddr);
            
            if( !_senderObject.isInitialize() ) {
                System.out.println("Error initializing Sender Log in port " + port 
                        + " with backlog " + backlogSize + " and address " + bindAddr );
                _senderObject = null;
            } else {
                System.out.println("Sender Log initialize with port " + port + 
                        " with backlog " + backlogSize + " and address " + bindAddr );
            }
        }
    }

    /**
        Default behavior: create a new file and dont append
    **/
    public static void setOutputFileName( String name ) {
        setOutputFileName( name, false );
    }

    /**
     * A failure closing the previous file is only reported, and the new file is still opened.
     */
    public static synchronized void setOutputFileName( String name, boolean append ) {
        try {
            try {
                if( _outputFile != null ) {
                    _outputFile.flush();
                    _outputFile.close();
                }
            } catch( Exception x ) {
                Log.info( "Log.setOutputFileName Error " + x + " closing previous file" );
            }
            _outputFile = new FileOutputStream( name, append );
            
        } catch( Exception e ) {
            // Cleared before the warning is logged, so keepMessages writes to no file, including
            // this warning.
            _outputFile = null;
            Log.warn( "Creating the output file " + e.toString(), "utils.Log" );
        }
    }

    /**
        Reformat a "yyyy-mm-dd hh:mm:ss rest" time stamp with the
        locale date format.  Returns null if it can't be parsed.
    **/
    public static synchronized String resetDate( String buffer )
    {
        String data = null;
        char[] str = buffer.toCharArray();

        // A full stamp "yyyy-mm-dd hh:mm:ss" has 19 characters. Leading blanks are not counted in
        // this check, so a short or malformed input throws in copyValueOf or parseInt and the
        // catch below leaves data null.
        if ( str != null && str.length > 18 )
        {
            try
            {
                // skip leading blanks
                int k = 0;
                while( str[k] == ' ' )
                    k++;

                String y = String.copyValueOf( str, k, 4 );
                String m = String.copyValueOf( str, k+5, 2 );
                String d = String.copyValueOf( str, k+8, 2 );
                String h = String.copyValueOf( str, k+11, 2 );
                String n = String.copyValueOf( str, k+14, 2 );
                String s = String.copyValueOf( str, k+17, 2 );

                String rest = null;
                // The character after the seconds is skipped as a separator; everything after it
                // is kept.
                if( str.length > 20 )
                    rest = buffer.substring( k+20 );

                GregorianCalendar cal = new GregorianCalendar
                    ( Integer.parseInt( y ),
                     Integer.parseInt( m ),
                     Integer.parseInt( d ),
                     Integer.parseInt( h ),
                     Integer.parseInt( n ),
                     Integer.parseInt( s ) );


                // GregorianCalendar months are zero-based. This call overwrites every field passed
                // to the constructor, this time with the month reduced by one.
                cal.set( Integer.parseInt( y ),
                     Integer.parseInt( m ) - 1,
                     Integer.parseInt( d ),
                     Integer.parseInt( h ),
                     Integer.parseInt( n ),
                     Integer.parseInt( s ) );

                Date dt = cal.getTime();

                DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

               String fd = df.format(dt);
                data = fd + " ";

                if ( rest != null )
                    data += rest;

            }					
            catch( Exception ex ) {}
        }
        return data;
    }


    /**
        Set the _debug flag, debug messages will be logged
        if dbg is true.
    **/
    public static synchronized void setDebug( boolean dbg ) { _debug = dbg; }


    /**
        Add a device to send the messages.
    **/
    public static synchronized void addDevice( Logging dev )
    {
        // Later messages reach the device through append in keepMessages. The replace call gives
        // it what is already buffered, at most _maxMessages entries.
        _logDevices.addElement( dev );

        // hand the buffered messages to the new device
        dev.replace( _messages );
    }


    public static synchronized void removeDevice( Logging dev )
    {
        _logDevices.removeElement( dev ); 
    }


    /**
        Set the name of the process that is using the log.
    **/
    public static synchronized void setProcessName( String name )
    { _processName = name; }


    /**
        Save a message .
    **/
    public static synchronized void log( int level, String text, String processName ) {

        // A null processName falls back to the name from setProcessName.
        if( processName == null ) processName = _processName;

        // prepare the text to display
        StringBuffer msg = new StringBuffer();

        new GregorianCalendar();
        Date d = new Date();
        
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

        // Resulting line: "<date time> -I- <process> : <text>" followed by a newline. The tag
        // differs by level.
        msg.append( df.format( d ) );
  
        // set the level 
        switch( level ) {
            case DEBUG : 
                msg.append(" -D- ");
                break;

            case INFO : 
                msg.append(" -I- ");
                break;

            case WARN :
                msg.append(" -W- ");
                break;

            case ERROR :
                msg.append(" -E- ");
                break;
            case CERROR :
                msg.append(" -X- ");
                break;
        }

        // put the process name
        msg.append( processName );

        // put the message
        msg.append( " : " );
        msg.append( text );
        msg.append( "\n" );

        String strport = null;

        // Once a relay is connected, messages go only to it. They no longer reach the buffer, the
        // output file, the devices or the sender.
        if( _relayMsgs ) {
            if( _relayConnection != null ) 
                _relayConnection.sendLog( msg.toString() );
        } else {
            // The relay property is read on every call while no relay is connected. A missing or
            // empty value keeps messages local.
            strport = PDCEnv.getProperty( "pdc.logrelay.port");
            if( strport != null && strport.length() > 0 ) {
                try {
                    // The host defaults to localhost. A non-numeric port or a refused connection
                    // ends in the catch below.
                    String strh = PDCEnv.getProperty("pdc.logrelay.host","localhost");
                    int p = Integer.parseInt( strport );
                    Socket s = new Socket( strh, p );
                    _relayConnection = new senderConnection( s );
                    _relayMsgs = true;
                    _relayConnection.sendLog( msg.toString() );
                } catch( Exception ex ) {
                    System.out.println("pdc.utils.Log relay creation error " + ex );
                    // The relay state is cleared so the next message tries to connect again. The
                    // message being logged is not kept locally on this path.
                    _relayMsgs = false;
                    if( _relayConnection != null )
                        _relayConnection.close();
                    _relayConnection = null;
                }
            } else {
                keepMessages( msg.toString() );
            }
        }
    }


  /**
        Save a message passing the full timeline to be displayed.
    **/
    public static synchronized void log( int level, String time, String text, String processName ) {

        if( processName == null ) processName = _processName;

        // prepare the text to display
        StringBuffer msg = new StringBuffer();

        try
        {
            // resetDate returns null when the stamp can't be parsed and catches its own parse
            // errors; the time is then shown as it was given.
            String t = resetDate( time );
            if( t != null ) time = t;
        }
        catch( Exception ex )
        {
            System.out.println("Error " + ex + " setting the time to " + time);
        }

        msg.append( time );
  
        // set the level 
        switch( level ) {
            case DEBUG : 
                msg.append(" -D- ");
                break;

            case INFO : 
                msg.append(" -I- ");
                break;

            case WARN :
                msg.append(" -W- ");
                break;

            case ERROR :
                msg.append(" -E- ");
                break;
            case CERROR :
                msg.append(" -X- ");
                break;
        }

        // put the process name
        msg.append( processName );

        // put the message
        msg.append( " : " );
        msg.append( text );
        msg.append( "\n" );

        // This variant never uses the relay; it always stores through keepMessages.
        keepMessages( msg.toString() );

    }


    public static synchronized void keepMessages( String msg ) {

        // Only the oldest entry is dropped, once the count passes _maxMessages, so the buffer
        // holds at most 500 after each call.
        _messages.addElement( msg );

        // check if we have too many messages and if yes,
        if( _messages.size() > _maxMessages )
            _messages.removeElementAt( 0 );

        if( _outputFile != null ) {
            try {
                _outputFile.write( msg.getBytes() );
                // A newline is added only when msg contains none. Callers of keepMessages that
                // pass a bare line still get one line per message in the file.
                int ndx = msg.indexOf('\n');
                if( ndx == -1 ) _outputFile.write( '\n' );
            } catch( Exception e ) {
                // The error is kept without the file, which would fail again on it.
                FileOutputStream f = _outputFile;
                _outputFile = null;
                Log.info( "Error " + e + " sending data to the output file" );
                _outputFile = f;
            }
        }

        // send the message to the appropriate device
        for( int i = 0; i < _logDevices.size(); i++ ) {
            Logging logger = (Logging)_logDevices.elementAt( i );
            logger.append( msg );
        }

        if( _senderObject != null ) _senderObject.sendLog( msg );
    }


    public static void debug( String msg )
    {
        // Debug messages are dropped here, before any formatting, unless setDebug(true) was
        // called.
        if ( _debug )
            log(DEBUG, msg, _processName );
    }


    public static void debug( String msg, String processName )
    {
        if ( _debug )
            log(DEBUG, msg, processName );
    }


    public static void debug( String time, String msg, String processName )
    {
        if ( _debug )
            log(DEBUG, time, msg, processName );
    }


    public static void info( String msg )
    { log(INFO, msg, _processName); }


    public static void info( String msg, String processName )
    { log(INFO, msg, processName); }


    public static void info( String time, String msg, String processName )
    { log(INFO, time, msg, processName); }


    public static void warn( String msg )
    { log(WARN, msg, _processName); }


    public static void warn( String msg, String processName )
    { log(WARN, msg, processName); }


    public static void warn( String time, String msg, String processName )
    { log(WARN, time, msg, processName); }


    public static void error( String msg )
    { log(ERROR, msg, _processName); }


    public static void error( String msg, String processName )
    { log(ERROR, msg, processName); }


    public static void error( String time, String msg, String processName )
    { log(ERROR, time, msg, processName); }

    public static void cerror( String msg )
    { log(CERROR, msg, _processName); }


    public static void cerror( String msg, String processName )
    { log(CERROR, msg, processName); }


    public static void cerror( String time, String msg, String processName )
    { log(CERROR, time, msg, processName); }
}
