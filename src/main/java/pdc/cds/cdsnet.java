package pdc.cds;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.WeakHashMap;

import pdc.objmgr.BaseRootObjMgr;
import pdc.utils.ArrayDecoder;
import pdc.utils.Base64;
import pdc.utils.PDCEnv;
import pdc.utils.ServerResponse;
import pdc.utils.URLLogger;
import pdc.utils.URLSocket;

/**
 * Client side of cdsinterface that reaches the cds server over a direct Socket or, when
 * pdc.var.URLBase is set, a URLSocket. Every request is built as tagged text in _protobuf, written
 * through _writer, and answered into _srvrresp. All of these are single shared objects, so every
 * public operation is synchronized and no two requests may overlap.
 */
public class cdsnet implements cdsinterface
{
     /**
      * Copied from pdc.cds.autoreconnect in initialize(). When false, every retry loop runs
      * exactly once and no reconnect is attempted.
      */
     boolean                      _retrycomms = false;

     String                       _host  = null;
     int                          _port  = 0;
     String                       _service  = null;
     StringBuffer                 _tostring = null;
     Socket                       _sock = null;
     URLSocket                    _usock = null;
     PrintWriter                  _writer = null;
     ServerResponse               _srvrresp = null;
     NetMsgBuffer                 _protobuf = null;
     ArrayDecoder                 _arrayDecoder = null;
     Base64                       _b64 = null;
     URLLogger                    _logger = null;
     String                       _factoryName = "";
     /**
      * Factory that reinit() pushes a new ID into. It is set once, by the three-argument
      * createFactory, and held weakly.
      */
     WeakReference                _factory = null;
     String                       _lastneterr = null;
     /**
      * Starts at 1 and is stamped into every root tag, then advanced after each reply is read.
      * Sender and reply must stay in step because only one request is ever outstanding.
      */
     long                         _wireSerialNumber = 1;
     /**
      * Root tag of the message being built. sendBuffer/sendBuffer2 pass it to getSerialNumber to
      * find the reply's serial number.
      */
     String                       _lastRootTag = null;

     static final String DataChannel = "data";

     /**
      * Holds both the CDS and the handler weakly, so a registration in _methodHandlers never keeps
      * either of them alive. _name is the map key and is used again when the handler has to be
      * cancelled.
      */
     class methodHandlerInfo
     {
           private WeakReference _cds;
           private HandlerReference _handler;
           private String _name;

           public methodHandlerInfo(com.rallazo.ccapi.cds.CDSMethodHandler handler, CDS cds, String name)
           {
                _cds = new WeakReference(cds);
                // The reference is queued on _hqueue once the handler is collected. pollForEvents
                // drains that queue to drop the map entry and cancel the registration on the
                // server.
                _handler = new HandlerReference(handler, name, _hqueue);
                _name = name;
           }
           public CDS getCDS()
           {
               return (CDS)_cds.get();
           }
           public String getName()
           {
               return _name;
           }
           public com.rallazo.ccapi.cds.CDSMethodHandler getHandler()
           {
               return (com.rallazo.ccapi.cds.CDSMethodHandler)_handler.get();
           }
     }
     /**
      * Maps the decimal text of a handler's hash code (see mapMethodHandler) to its
      * methodHandlerInfo. Event replies name their handler by this same text. dispose() sets it to
      * null.
      */
     HashMap                      _methodHandlers = new HashMap();
     ReferenceQueue               _hqueue = new ReferenceQueue();
     /**
      * WeakHashMap keyed by the CDS. The value is a WeakReference to the same CDS because a strong
      * value would keep its own key reachable forever. Entries vanish once a CDS is collected;
      * reinit() walks this map to reopen the CDSs that are still live.
      */
     WeakHashMap                  _cdsConfig = new WeakHashMap();

 /**
 * cdsnet constructor comment.
 */
    public cdsnet() throws UnknownHostException, IOException, SecurityException
    {
        String host, strport;
        int port = 0;

        // Defaults are localhost and 5217. A port value that does not parse leaves port at 0.
        host = PDCEnv.getProperty("pdc.cds.host", "localhost");
        strport = PDCEnv.getProperty("pdc.cds.port", "5217");
        try
        {
            port = Integer.parseInt(strport);
        }
        catch(Exception ex)
        {
        }
        _host = host;
        _port = port;
        // Connects immediately; failures to resolve or connect propagate out of the constructor.
        initialize(host, port, null);
    }
/**
 * cdsnet constructor comment.
 */
    public cdsnet(String host, int port) throws UnknownHostException, IOException, SecurityException
    {
        _host = host;
        _port = port;
        initialize(host, port, null);
    }
    /**
     * cdsnet constructor comment.
     */
        public cdsnet(String host, String strport, String service) throws UnknownHostException, IOException, SecurityException
        {
            // A port string that does not parse leaves port at 0; service may be null, in which
            // case initialize() looks it up.
            int port = 0;

            try
            {
                port = Integer.parseInt(strport);
            }
            catch(Exception ex)
            {
            }
            _host = host;
            _port = port;
            _service = service;
            initialize(host, port, service);
        }
    /**
     @return true if this cds attempts reconnect if network problems occur
    */
    public boolean getAutoReconnect()
    {
        return _retrycomms;
    }
    /**
     re-initializes this object.  This method is called when a conversation
     over the socket fails.  It attempts to re-establish the connection
    */
    protected void reinit() throws UnknownHostException, IOException, SecurityException
    {
        // Tear down in this order: writer, buffers, socket, then reconnect. After that the factory
        // must be reopened before the CDSs, because reopenCDS sends the factory's new ID.
        if(_writer != null)
        {
            try
            {
                _writer.close();
            }
            catch(Exception ex)
            {
            }
        }
        // initialize() creates a fresh buffer and decoder, so a half-built message from the failed
        // request is discarded.
        _protobuf = null;
        _arrayDecoder = null;

        // Only one transport is ever open: the URLSocket is closed only when no plain socket
        // exists.
        if(_sock != null)
        {
            try
            {
                _sock.close();
            }
            catch(Exception ex)
            {
                System.out.println("Error " + ex + " closing the socket");
            }
        }
        else if(_usock != null)
        {
            try
            {
                _usock.close();
            }
            catch(Exception ex)
            {
                System.out.println("Error " + ex + " closing the socket");
            }
        }
        _writer = null;
        _sock = null;
        _usock = null;
        _lastneterr = null;

        // Reconnects with the host, port and service kept from construction. Exceptions propagate
        // to the retry loop in doNetworkSend/sendBuffer2, which tries again after 2 seconds.
        initialize(_host, _port, _service);

        // Server-side IDs are lost with the connection. Reload the factory under the remembered
        // name, then reopen every tracked CDS so that its address and cache match the new session.
        reopenFactory();
        reopenAllCDS();
    }
    protected void reopenFactory()
    {
        System.out.println("reopen factory: " + _factoryName);
        // Uses the first name ever passed to createFactory. Later calls with other names do not
        // change _factoryName.
        long f = createFactory(_factoryName);
        // The factory is held weakly; if it has been collected, the new ID is not stored anywhere.
        CDSFactory factory = (CDSFactory)_factory.get();
        if(factory != null)
            factory.setFactoryID(f);
    }
    protected void reopenAllCDS()
    {
        // The values are WeakReferences to the tracked CDSs; each is reopened with its own
        // definition, handler keys and cache window.
        Collection col = _cdsConfig.values();
        Iterator i = col.iterator();
        while(i.hasNext())
        {
            WeakReference r = (WeakReference)i.next();
            reopenCDS((BufferedCDS)r.get());
        }
    }
    protected void reopenCDS(BufferedCDS cds)
    {
        // The stored definition string is sent again so the server rebuilds the same CDS.
        String cdsdef = cds.getStringConfiguration();
        System.out.println("reopen CDS: " + cdsdef);
        CDSFactory f = (CDSFactory)_factory.get();
        long datahandler = cds.getHandlerKey(BufferedCDS.DataHandlerID);
        long orderhandler = cds.getHandlerKey(BufferedCDS.OrderHandlerID);
        long structhandler = cds.getHandlerKey(BufferedCDS.StructureHandlerID);

        // Nothing is sent when the factory has been collected, and then the CDS keeps its old
        // address.
        if(f != null)
        {
            // Restore the client's cache window: the prefetch starts where the cache started
            // before and asks for the same count.
            long prefetchOffset = cds.getCacheStart();
            int prefetchDesired = cds.getDesiredCacheCount();
            int addRegCount = cds.getClientRegistrationCount();
            // A registration count of -1 is sent as the text "all" and then no spec list is sent.
            // Only a positive count sends its specs, 8 bytes each; for example, count 3 sends 24
            // bytes before encoding.
            String saddRegCount = (addRegCount == -1 ? "all" : String.valueOf(addRegCount));
            long[] addRegSpecs = cds.getClientRegistrationSpecs();

            do
            {
                classTagStart(_protobuf, "CDSFactory", f.getFactoryID());
                tagStart(_protobuf, "reopenCDS");
                tagWithData(_protobuf, "cdsdef", _b64.encode(cdsdef));
                tagWithData(_protobuf, "caching", true);
                tagWithData(_protobuf, "datahandler", datahandler);
                tagWithData(_protobuf, "orderhandler", orderhandler);
                tagWithData(_protobuf, "structhandler", structhandler);
                tagWithData(_protobuf, "prefetchOffset", prefetchOffset);
                tagWithData(_protobuf, "prefetchDesired", prefetchDesired);
                tagWithData(_protobuf, "addRegCount", _b64.encode(saddRegCount));
                if(addRegCount > 0)
                    sendData(_protobuf, "addRegSpecs", _b64.encode(addRegSpecs, addRegCount),
                             8, addRegCount);
                tagEnd(_protobuf, "reopenCDS");
                tagEnd(_protobuf, "CDSFactory");
            }while(doNetworkSend(DataChannel, _protobuf));

            // Reply values sit under CDSFactory.reopenCDS. A missing address or count reads as 0.
            long cdsaddress = _srvrresp.getLongProperty("CDSFactory.reopenCDS", 0);
            long resourceCount = _srvrresp.getLongProperty("CDSFactory.reopenCDS.resourceCount", 0);
            int prefetchCount = _srvrresp.getIntProperty("CDSFactory.reopenCDS.prefetchCount", 0);
            long[] prefetchSpecs = null;
            long allResourceSpecs[] = new long[0];
            // Arrays are decoded only when their counts are positive; otherwise the specs stay
            // null and the spec list empty.
            if(prefetchCount > 0)
            {
                prefetchSpecs = new long[prefetchCount];
                _arrayDecoder.setArray(_srvrresp, "CDSFactory.reopenCDS.prefetchSpecs");
                _arrayDecoder.loadArray(prefetchSpecs);
            }
            if(resourceCount > 0)
            {
                allResourceSpecs = new long[(int)resourceCount];
                _arrayDecoder.setArray(_srvrresp, "CDSFactory.reopenCDS.allResourceSpecs");
                _arrayDecoder.loadArray(allResourceSpecs);
            }
            cds.setAddressValue(cdsaddress);
            cds.setResourceCount(resourceCount);
            // The prefetched specs are placed at the old cache start, not at 0, so the cache
            // window lands where it was.
            cds.setResourceSpecs(prefetchSpecs, prefetchOffset);
            // Reloads cached values for each property from the same reply, prefetchCount entries
            // per property.
            updateCDSCache(cds, prefetchCount);
            // Replays the full resource list to the CDS's handlers so listeners can resync after
            // the reconnect.
            cds.sendPseudoEvents(allResourceSpecs);
        }
    }
    /**
     * Refills each property's cache from the reopen reply. Values for property i are read from
     * CDSFactory.reopenCDS.prop<i>.values.
     */
    protected void updateCDSCache(BufferedCDS cds, int prefetchCount)
    {
        int nProp = (int)cds.getPropertyCount();
        for(int iProp = 0; iProp < nProp; ++iProp)
        {
            String pname = cds.getPropertyName(iProp);
            int ptype = cds.getPropertyType(pname);
            _arrayDecoder.setArray(_srvrresp, "CDSFactory.reopenCDS.prop" + iProp + ".values");
            updateCacheForProperty(cds, ptype, iProp, prefetchCount);
        }
    }
    /**
     * Type codes select the array kind: 0–3 int, 4, 8 and 9 long, 5 float, 6 double, 7 String. Any
     * other code leaves that property's cache untouched. loadInitialCacheData and
     * getBatchedResources use the same mapping, and all three must stay in step.
     */
    private void updateCacheForProperty(BufferedCDS cds, int ptype, int iProp, int count)
    {
        switch(ptype)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            {
                int[] values = new int[count];
                _arrayDecoder.loadArray(values);
                cds.setIntCacheValues(values, iProp);
                break;
            }
            case 4:
            case 8:
            case 9:
            {
                long[] values = new long[count];
                _arrayDecoder.loadArray(values);
                cds.setLongCacheValues(values, iProp);
                break;
            }
            case 5:
            {
                float[] values = new float[count];
                _arrayDecoder.loadArray(values);
                cds.setFloatCacheValues(values, iProp);
                break;
            }
            case 6:
            {
                double[] values = new double[count];
                _arrayDecoder.loadArray(values);
                cds.setDoubleCacheValues(values, iProp);
                break;
            }
            case 7:
            {
                String[] values = new String[count];
                _arrayDecoder.loadArray(values);
                cds.setStringCacheValues(values, iProp);
                break;
            }
        }
    }
    /**
     connects to the cdsserver server
     @param host
     @param port
     @param service
     @throws UnknownHostException
     @throws IOException
     @throws SecurityException
    */
    protected void initialize(String host, int port, String service) throws UnknownHostException, IOException, SecurityException
    {
        // pdc.var.URLBase selects the transport: unset opens a direct socket to host:port, set
        // tunnels through URLSocket to the named service.
        String base = PDCEnv.getProperty("pdc.var.URLBase", null);
        _logger = URLLogger.GetLogger();
        String recon = PDCEnv.getProperty("pdc.cds.autoreconnect", "off");
        // Auto-reconnect is enabled only by the value "on", in any letter case; anything else,
        // including a missing value, leaves it off.
        _retrycomms = recon.equalsIgnoreCase("on");

        if(base == null)
        {
            _sock = new Socket(host, port);
            _writer = new PrintWriter(_sock.getOutputStream());
            InputStream reader = new BufferedInputStream(_sock.getInputStream());
            _srvrresp = new ServerResponse(reader);
            // Only the direct-socket path turns on logging of missing response properties.
            _srvrresp.setNullPropLog(true);
        }
        else
        {
            // Without an explicit service, the URL path reads the service from pdc.cds.port, the
            // same property that holds the port number on the socket path, and falls back to
            // "cdsserver".
            if(service == null)
                service = PDCEnv.getProperty("pdc.cds.port", "cdsserver");
            _usock = new URLSocket(base, service);
            _writer = new PrintWriter(_usock.getOutputStream());
            InputStream reader = new BufferedInputStream(_usock.getInputStream());
            _srvrresp = new ServerResponse(reader);
        }

        // A new buffer, decoder and encoder are created on every connect, including reconnects.
        _protobuf = new NetMsgBuffer();
        _arrayDecoder = new ArrayDecoder();
        _b64 = new Base64();
    }
    /**
    * describes the connection used by this object
    * @return java.lang.String
    */
    public String toString()
    {
        // The text is built on the first call and cached. Later reconnects do not change it.
        if ( _tostring == null )
        {
            _tostring = new StringBuffer();
            if(_sock != null)
                _tostring.append("cdsnet. port " + _sock.getPort() + ":" +	_sock.getInetAddress().getHostAddress());
            else if(_usock != null)
                _tostring.append(_usock.getURL());
        }

        return _tostring.toString();
    }
    public void dispose()
    {
        // Turn auto-reconnect off first so that any request made after dispose fails once instead
        // of trying to reconnect.
        _retrycomms = false;
        try
        {
            _writer.close();
        }
        catch(Exception ex)
        {
        }
        _protobuf = null;
        _arrayDecoder = null;
        if(_methodHandlers != null)
        {
            _methodHandlers.clear();
        }
        // The map is null from here on; releaseCDS checks for that before removing handler keys.
        _methodHandlers = null;

        if(_sock != null)
        {
            try
            {
                _sock.close();
            }
            catch(Exception ex)
            {
                System.out.println("Error " + ex + " closing the socket");
            }
        }
        else if(_usock != null)
        {
            try
            {
                _usock.close();
            }
            catch(Exception ex)
            {
                System.out.println("Error " + ex + " closing the socket");
            }
        }
    }
    /**
     * returns a factory id
     @param name
     @return factory id
     */
    public synchronized long createFactory(String name)
    {
        // Only the first factory name is remembered; reinit() reloads that one.
        if(_factoryName == null || _factoryName.equals(""))
            _factoryName = name; // keep the name in a member to support auto-reconnect
        String factdef = _b64.encode(name);
        // snTagStart is used because no factory ID exists yet; the retry loop rebuilds the message
        // after any reconnect.
        do
        {
            snTagStart(_protobuf, "CDSFactory");
            tagStart(_protobuf, "LoadFactory");
            tagWithData(_protobuf, "name", factdef);
            tagEnd(_protobuf, "LoadFactory");
            tagEnd(_protobuf, "CDSFactory");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getLongProperty("CDSFactory.LoadFactory", 0);
    }
     /**
     * loads a factory by name [or optionally use the default factory
     if no name is passed]
     @param name
     @param fcfg
     @return factory id
     */
    public synchronized long createFactory(String name, FactoryConfiguration fcfg)
    {
        return createFactory(name, fcfg, null);
    }
     /**
     * loads a factory by name [or optionally use the default factory
     if no name is passed]
     @param name
     @param fcfg
     @return factory id
     */
    public synchronized long createFactory(String name, FactoryConfiguration fcfg,
                                           CDSFactory fact)
    {
        // An empty name sends fetchconfig=false and leaves fcfg untouched, so fcfg may be null
        // then. A non-empty name fills fcfg with varcount name/value pairs.
        boolean fconfig = name.length() != 0;
        String factdef = _b64.encode(name);
        // The first factory passed in is kept for reconnects, before the first send, so that a
        // reconnect during it reopens this factory; later calls do not replace it.
        if(_factory == null)
            _factory = new WeakReference(fact);
        if(_factoryName == null || _factoryName.equals(""))
            _factoryName = name; // keep the name in a member to support auto-reconnect
        do
        {
            snTagStart(_protobuf, "CDSFactory");
            tagStart(_protobuf, "LoadFactory");
            tagWithData(_protobuf, "name", factdef);
            tagWithData(_protobuf, "fetchconfig", (fconfig ? "true" : "false"));
            tagEnd(_protobuf, "LoadFactory");
            tagEnd(_protobuf, "CDSFactory");
        }while(doNetworkSend(DataChannel, _protobuf));
        long rval = _srvrresp.getLongProperty("CDSFactory.LoadFactory", 0);
        int varcnt = _srvrresp.getIntProperty("CDSFactory.varcount", 0);
        // Both arrays are sized from CDSFactory.varcount before decoding; a missing count gives
        // empty arrays.
        if(fconfig)
        {
            fcfg.varname = new String[varcnt];
            fcfg.varvalue = new String[varcnt];
            _arrayDecoder.setArray(_srvrresp, "CDSFactory.varname");
            _arrayDecoder.loadArray(fcfg.varname);
            _arrayDecoder.setArray(_srvrresp, "CDSFactory.varvalue");
            _arrayDecoder.loadArray(fcfg.varvalue);
        }

        return rval;
    }
    /**
    * returns a fully qualified cds definition
    @param alias
    @return cds definition
    */
    public synchronized String getCDSDefFromAlias(CDSFactory factory, String alias)
    {
        String encoded = _b64.encode(alias);
        do
        {
            classTagStart(_protobuf, "CDSFactory", factory.getFactoryID());
            tagStart(_protobuf, "getCDSDefFromAlias");
            tagWithData(_protobuf, "alias", encoded);
            tagEnd(_protobuf, "getCDSDefFromAlias");
            tagEnd(_protobuf, "CDSFactory");
        }while(doNetworkSend(DataChannel, _protobuf));
        // If the reply lacks the property (a refused alias), the alias itself comes back.
        String def = _srvrresp.getProperty("CDSFactory.getCDSDefFromAlias", encoded);
        // new String(byte[]) decodes with the platform default charset.
        return new String(_b64.decode(def));
    }
   /**
    * Reloads the factory's registry from persistent storage.
    @param factory
    @return the server's result
    */
    public synchronized boolean refresh(CDSFactory factory)
    {
        do
        {
            classTagStart(_protobuf, "CDSFactory", factory.getFactoryID());
            tagComplete(_protobuf, "refresh");
            tagEnd(_protobuf, "CDSFactory");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDSFactory.refresh", false);
    }
    /**
     * checks to see if the passed CDS is cached on the server
     @param factory
     @param cds
     @return true if it is a cached resource
     */
    public synchronized boolean isCached(CDSFactory factory, CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDSFactory", factory.getFactoryID());
            tagStart(_protobuf, "isCached");
            tagWithData(_protobuf, "cds", cds.getAddressValue());
            tagEnd(_protobuf, "isCached");
            tagEnd(_protobuf, "CDSFactory");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDSFactory.isCached", false);
    }
/**
 * opens a CDS
 @param cdsdef
 @return the CDS
 */
    public synchronized CDS getCDS(CDSFactory f, String cdsdef, boolean caching, int resourceCacheSize)
    {
        // Null or empty definitions return null without contacting the server.
        if(cdsdef == null || cdsdef.length() == 0)
        {
            System.out.println("cdsnet.getCDS can not open either a null or empty cdsDefinition string");
            return null;
        }
        long datahandler, structhandler, orderhandler;
        int prefetch;
        boolean sendAllSpecs;
        long[] prefetchSpecs = null, allResourceSpecs = null;
        int prefetchCount, propertyCount;
        long cdsAddress, resourceCount;
        BufferedCDS cds = null;
        // Supplies the structure, order and data handler keys sent to the server and later mapped
        // in trackMethodHandlers.
        BufferedCDSMethodHandler evh = new BufferedCDSMethodHandler(true);

        // A negative size means use pdc.cds.cachesize, default 200. A non-numeric property value
        // throws NumberFormatException.
        if(resourceCacheSize < 0)
            resourceCacheSize = Integer.parseInt(PDCEnv.getProperty("pdc.cds.cachesize", "200"));
        prefetch = resourceCacheSize;
        // With a cache size of 0, data handler key 0 is sent instead of the handler's key.
        datahandler = (prefetch == 0 ? 0 : evh.getDataKey());
        structhandler = evh.getStructureKey();
        orderhandler = evh.getOrderKey();
        // The full spec list is requested only with auto-reconnect on; the list is then loaded and
        // stored with setSpecList.
        sendAllSpecs = _retrycomms;
        do
        {
            classTagStart(_protobuf, "CDSFactory", f.getFactoryID());
            tagStart(_protobuf, "getCDS");
            tagWithData(_protobuf, "cdsdef", _b64.encode(cdsdef));
            tagWithData(_protobuf, "caching", true);
            tagWithData(_protobuf, "prefetch", prefetch);
            tagWithData(_protobuf, "datahandler", datahandler);
            tagWithData(_protobuf, "structhandler", structhandler);
            tagWithData(_protobuf, "orderhandler", orderhandler);
            tagWithData(_protobuf, "sendAllSpecs", sendAllSpecs);
            tagEnd(_protobuf, "getCDS");
            tagEnd(_protobuf, "CDSFactory");
        }while(doNetworkSend(DataChannel, _protobuf));
        cdsAddress = _srvrresp.getLongProperty("CDSFactory.getCDS", 0);
        prefetchCount = _srvrresp.getIntProperty("CDSFactory.getCDS.prefetchCount", 0);
        resourceCount = _srvrresp.getLongProperty("CDSFactory.getCDS.resourceCount", 0);

        if(prefetchCount > 0)
        {
            prefetchSpecs = new long[prefetchCount];
            _arrayDecoder.setArray(_srvrresp, "CDSFactory.getCDS.prefetchSpecs");
            _arrayDecoder.loadArray(prefetchSpecs);
        }
        // resourceCount is cast to int to size the array.
        if(_retrycomms)
        {
            allResourceSpecs = new long[(int)resourceCount];
            _arrayDecoder.setArray(_srvrresp, "CDSFactory.getCDS.allResourceSpecs");
            _arrayDecoder.loadArray(allResourceSpecs);
        }
        propertyCount = _srvrresp.getIntProperty("CDSFactory.getCDS.propertyCount", 0);
        cds = new BufferedCDS(cdsAddress, this, f, cdsdef);
        // Tracking the CDS here is what lets reinit() reopen it later; releaseCDS removes it
        // again.
        _cdsConfig.put(cds, new WeakReference(cds));
        cds.setDesiredCache(resourceCacheSize);
        // Handlers must be mapped before any events for this CDS are polled, or pollForEvents
        // reports them as nonexistent.
        trackMethodHandlers(cds, evh);
        cds.setResourceCount(resourceCount);
        // The first prefetch window always starts at offset 0.
        if(prefetchSpecs != null)
            cds.setResourceSpecs(prefetchSpecs, 0);
        if(allResourceSpecs != null)
            cds.setSpecList(allResourceSpecs);
        loadInitialCacheData(f, cds, propertyCount, prefetchCount);
        return cds;
    }
    /**
     * Builds the CDS's property list from the getCDS reply. Every property's metadata is read from
     * CDSFactory.getCDS.prop<i>.<field>, and its first cacheCount values from prop<i>.values.
     */
    protected void loadInitialCacheData(CDSFactory f, BufferedCDS cds, int propertyCount, int cacheCount)
    {
        if(propertyCount > 0)
        {
            // pinfo describes the properties as a table: one resource per property and one column
            // per metadata field. For example, 3 properties give 3 resources, each with 9 fields.
            RamCDS pinfo = new RamCDS(f);
            String pName[] = new String[propertyCount];
            int pType[] = new int[propertyCount];
            int pWidth[] = new int[propertyCount];
            int pStrWidth[] = new int[propertyCount];
            int pUpdate[] = new int[propertyCount];
            int pReq[] = new int[propertyCount];
            int pIsKey[] = new int[propertyCount];
            String dName[] = new String[propertyCount];
            int hidden[] = new int[propertyCount];

            for(int i = 0; i < propertyCount; ++i)
            {
                String pname = "CDSFactory.getCDS.prop" + i + ".";
                pName[i] = _srvrresp.getProperty(pname+"PropName", "");
                pType[i] = _srvrresp.getIntProperty(pname+"PropType", 0);
                pWidth[i] = _srvrresp.getIntProperty(pname+"PropWidth", 0);
                pStrWidth[i] = _srvrresp.getIntProperty(pname+"PropStrWid", 0);
                pUpdate[i] = _srvrresp.getIntProperty(pname+"PropUpdate", 0);
                pReq[i] = _srvrresp.getIntProperty(pname+"PropRequired", 0);
                pIsKey[i] = _srvrresp.getIntProperty(pname+"PropIsKey", 0);
                dName[i] = _srvrresp.getProperty(pname+"DomainName", "");
                hidden[i] = _srvrresp.getIntProperty(pname+"Hidden", 0);
                // With no prefetched rows, the property is still added, with null values, so names
                // and types are known before any data arrives.
                if(cacheCount > 0)
                {
                    _arrayDecoder.setArray(_srvrresp, pname + "values");
                    switch(pType[i])
                    {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    {
                        int[] values = new int[cacheCount];
                        _arrayDecoder.loadArray(values);
                        cds.addProperty(pName[i], values, pType[i]);
                        break;
                    }
                    case 4:
                    case 8:
                    case 9:
                    {
                        long[] values = new long[cacheCount];
                        _arrayDecoder.loadArray(values);
                        cds.addProperty(pName[i], values, pType[i]);
                        break;
                    }
                    case 5:
                    {
                        float[] values = new float[cacheCount];
                        _arrayDecoder.loadArray(values);
                        cds.addProperty(pName[i], values, pType[i]);
                        break;
                    }
                    case 6:
                    {
                        double[] values = new double[cacheCount];
                        _arrayDecoder.loadArray(values);
                        cds.addProperty(pName[i], values, pType[i]);
                        break;
                    }
                    case 7:
                    {
                        String[] values = new String[cacheCount];
                        _arrayDecoder.loadArray(values);
                        cds.addProperty(pName[i], values, pType[i]);
                        break;
                    }
                    }
                }
                else
                    cds.addProperty(pName[i], (Value[])null, pType[i]);
            }
            pinfo.setResourceCount(propertyCount);
            pinfo.addProperty("PropName", pName);
            pinfo.addProperty("PropType", pType);
            pinfo.addProperty("PropWidth", pWidth);
            pinfo.addProperty("PropStrWid", pStrWidth);
            pinfo.addProperty("PropUpdate", pUpdate);
            pinfo.addProperty("PropRequired", pReq);
            pinfo.addProperty("PropIsKey", pIsKey);
            pinfo.addProperty("DomainName", dName);
            pinfo.addProperty("Hidden", hidden);
            // Rows of the metadata table are named by PropName.
            pinfo.setResourceName("PropName");
            cds.setPropertyInfo(pinfo);
        }
    }
    protected void trackMethodHandlers(BufferedCDS cds, BufferedCDSMethodHandler evh)
    {
        // Each non-null handler is mapped by its hash code so pollForEvents can route events to
        // it; the handler is then tied to this CDS.
        com.rallazo.ccapi.cds.CDSMethodHandler sh = evh.getStructureHandler();
        com.rallazo.ccapi.cds.CDSMethodHandler dh = evh.getDataHandler();
        com.rallazo.ccapi.cds.CDSMethodHandler oh = evh.getOrderHandler();

        if(sh != null)
        {
            mapMethodHandler(sh, cds);
        }
        if(dh != null)
        {
            mapMethodHandler(dh, cds);
        }
        if(oh != null)
        {
            mapMethodHandler(oh, cds);
        }
        evh.setCDS(cds);
        cds.setEventHandler(evh);
    }
/**
 * releases the cds from the cdsServer
 */
    public synchronized void releaseCDS(CDSFactory factory, CDS cds)
    {
        // Stop tracking the CDS first so that a reconnect does not reopen a released CDS.
        long caddr, fid;
        fid = factory.getFactoryID();
        caddr = cds.getAddressValue();
        _cdsConfig.remove(cds);
        String evh_struct = "0";
        String evh_order = "0";
        String evh_data = "0";
        if(cds.getClass().getName().indexOf("BufferedCDS") > -1) // only buffered cds objects carry handler keys
        {
            BufferedCDS bc = (BufferedCDS)cds;
            evh_struct = String.valueOf(bc.getHandlerKey(BufferedCDS.StructureHandlerID));
            evh_order = String.valueOf(bc.getHandlerKey(BufferedCDS.OrderHandlerID));
            evh_data = String.valueOf(bc.getHandlerKey(BufferedCDS.DataHandlerID));
        }
        if(_methodHandlers != null)
        {
            // Keys are decimal strings, as produced by mapMethodHandler. String.valueOf(long) and
            // Integer.toString give the same text for the same int value; for example, -5 becomes
            // "-5" both ways.
            _methodHandlers.remove(evh_struct);
            _methodHandlers.remove(evh_order);
            _methodHandlers.remove(evh_data);
        }

        classTagStart(_protobuf, "CDSFactory", fid);
        tagStart(_protobuf, "releaseCDS");
        tagWithData(_protobuf, "cds", caddr);
        tagWithData(_protobuf, "structhandler", evh_struct);
        tagWithData(_protobuf, "orderhandler", evh_order);
        tagWithData(_protobuf, "datahandler", evh_data);
        tagEnd(_protobuf, "releaseCDS");
        tagEnd(_protobuf, "CDSFactory");
        // Sent once through sendBuffer, with no reconnect loop; while a clean operation is
        // reported, nothing is sent at all.
        sendBuffer(_writer, _protobuf, false);
    }

/**
 * returns an existing cds reference for a reference, if on exists or creates
 * a reference
 @param cds
 @return reference port with the reference
 */
    public synchronized long getReference(CDSFactory factory, CDS cds)
    {
        long fid, caddr;
        do
        {
            // Read the factory ID and CDS address again on every pass. A reconnect inside
            // doNetworkSend reopens both and may give them new values on the server.
            fid = factory.getFactoryID();
            caddr = cds.getAddressValue();
            classTagStart(_protobuf, "CDSFactory", fid);
            tagStart(_protobuf, "getReference");
            tagWithData(_protobuf, "cds", caddr);
            tagEnd(_protobuf, "getReference");
            tagEnd(_protobuf, "CDSFactory");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getLongProperty("CDSFactory.getReference",0);
    }

/**
 * sets an environment variable
 @param varname name of the variable
 @param value value of the variable
 */
    public synchronized void setVariable(CDSFactory factory, String varname, String value)
    {
        // Commands without a reply value go through sendBuffer2, which asks for a resend after a
        // reconnect. The name and value are sent as plain text, not base64.
        do
        {
            classTagStart(_protobuf, "CDSFactory", factory.getFactoryID());
            tagStart(_protobuf, "setVariable");
            tagWithData(_protobuf, "varname", varname);
            tagWithData(_protobuf, "value", value);
            tagEnd(_protobuf, "setVariable");
            tagEnd(_protobuf, "CDSFactory");
        }while(sendBuffer2(_writer, _protobuf, false));
    }
/**
 * gets an environment variable
 @param varname name of the variable
 @param factory
 */
    public synchronized String getVariable(CDSFactory factory, String varname)
    {
        do
        {
            classTagStart(_protobuf, "CDSFactory", factory.getFactoryID());
            tagStart(_protobuf, "getVariable");
            tagWithData(_protobuf, "varname", varname);
            tagEnd(_protobuf, "getVariable");
            tagEnd(_protobuf, "CDSFactory");
        }while(doNetworkSend(DataChannel, _protobuf));
        // A missing reply value reads as an empty string.
        return _srvrresp.getProperty("CDSFactory.getVariable","");
    }
/**
 * this method will poll for events that have occurred since the last time
 * it was called and dispatches them to the registered method handlers.
 */
    public synchronized String pollForEvents(CDSFactory factory)
    {
        // Polls the server once for all pending events and hands each result to its mapped
        // handler. Returns the error text of the last send, or null.
        int rescount;

        if(_logger != null)
            _logger.log("factory [" + _usock.getURLName() + "] in pollForEvents");

        long ltstart=0, lthclean=0, ltnet=0, ltdisp=0;
        // Read on every call, so performance logging can be turned on without restarting.
        String ts = PDCEnv.getProperty("pdc.env.LogNetworkPerformance", "false");
        boolean logperf = ts.equals("true");

        ltstart = System.currentTimeMillis();
        if (logperf)
            System.out.println("cdsnet.pollForEvents start " + ltstart);

        // Clean up any invalid method handlers
        for(Reference r = _hqueue.poll(); r != null; r = _hqueue.poll())
        {
            // Each queued reference belongs to a handler that has been collected. Remove its entry
            // and cancel its server registration before polling, so no events are dispatched to
            // it.
            String handler = ((HandlerReference)r).getName();
            methodHandlerInfo mi = (methodHandlerInfo)_methodHandlers.remove(handler);
            if(mi != null)
            {
                cancelInvalidHandler(handler, mi);
            }
        }

        if (logperf) {
            lthclean = System.currentTimeMillis();
        }

        do
        {
            classTagStart(_protobuf, "CDSFactory", factory.getFactoryID());
            tagComplete(_protobuf, "pollForEvents");
            tagEnd(_protobuf, "CDSFactory");
        }while(doNetworkSend(DataChannel, _protobuf));

        if (logperf) {
            ltnet = System.currentTimeMillis();
        }

        // useResult(i) changes the response's state, so take a snapshot before the loop and
        // restore it before every result after the first.
        Object saveResp = _srvrresp.saveResponse();
        rescount = _srvrresp.getResultCount();
        boolean ignorePropWarnings = false;
        if(rescount == 1 && !_srvrresp.hasProperty("CDSFactory.pollForEvents.handler"))
            ignorePropWarnings = true; // a single result without a handler: suppress null property warnings while reading it
        ArrayList cleanupHandlerList = new ArrayList();
        // Each result carries one event batch addressed to one handler key.
        for(int i = 0; i < rescount; ++i)
        {
            // Result 0 is read straight from the fresh response. Each later result starts from the
            // saved snapshot so that it indexes the full result list.
            if(i > 0)
                _srvrresp.restoreResponse(saveResp);
            _srvrresp.useResult(i);

            boolean ostate = false;
            if(ignorePropWarnings)
                ostate = _srvrresp.setNullPropLog(false);
            String handler = _srvrresp.getProperty("CDSFactory.pollForEvents.handler","");
            if(ignorePropWarnings)
                _srvrresp.setNullPropLog(ostate);

            // An unknown key gives no handler; a known key whose handler was collected is removed
            // and cancelled after the loop.
            methodHandlerInfo mi = (methodHandlerInfo)_methodHandlers.get(handler);
            com.rallazo.ccapi.cds.CDSMethodHandler mh = null;
            if(mi != null)
            {
                mh = mi.getHandler();
                if(mh == null) // garbage-collected but not yet cleaned up
                {
                    _methodHandlers.remove(handler);
                    System.out.println("removed invalid handler: " + handler);
                    // Cancel this handler only after the loop. cancelInvalidHandler sends a
                    // request, and its reply would overwrite the poll response still being walked
                    // here.
                    cleanupHandlerList.add(mi);
                }
            }
            if(mh != null)
            {
                // Each handler runs inside its own try, so one failing handler does not stop
                // delivery to the rest.
                String name = null;
                try
                {
                    name = _srvrresp.getProperty("CDSFactory.pollForEvents.name","");
                    int type = _srvrresp.getIntProperty("CDSFactory.pollForEvents.type", 0);
                    int count = _srvrresp.getIntProperty("CDSFactory.pollForEvents.count",0);
                    // The specs and data arrays are both sized from the reply's count; a missing
                    // count gives empty arrays.
                    long[] specs = new long[count];
                    _arrayDecoder.setArray(_srvrresp, "CDSFactory.pollForEvents.resourceSpecs");
                    _arrayDecoder.loadArray(specs);
                    String[] vals = new String[count];
                    _arrayDecoder.setArray(_srvrresp, "CDSFactory.pollForEvents.data");
                    _arrayDecoder.loadArray(vals);

                    EventCDS ecds = null;
                    // An event with no name and type 0 is passed with a null EventCDS, just the
                    // specs.
                    if(!name.equals("") || type != 0)
                    {
                        ecds = new EventCDS(name, vals, specs);
                    }
                    mh.notifyMethod(ecds, null, specs, count);
                }
                catch(Exception ex)
                {
                    System.out.println("CDSNet.pollForEvents.Error "  + ex +
                                       " for handler " + handler + " name " + name);
                }
            }
            else if(handler.length() > 0)
                System.out.println("received events for nonexistent handler: " + handler);
        }
        int nclean = cleanupHandlerList.size();
        for(int iclean = 0; iclean < nclean; ++iclean)
        {
            methodHandlerInfo cleanmi = (methodHandlerInfo)cleanupHandlerList.get(iclean);
            cancelInvalidHandler(cleanmi.getName(), cleanmi);
        }
        if(_logger != null)
            _logger.log("factory [" + _usock.getURLName() + "] leaving pollForEvents");

        ltdisp = System.currentTimeMillis();
        long lttime = (ltdisp-ltstart);
        // This warning is printed on every slow poll, even when performance logging is off.
        if(lttime > 2000)
            System.out.println("cdsnet.pollForEvents is exceeding 2 seconds " + ltdisp);

        if (logperf) {
            System.out.println("cdsnet.pollForEvents finished "
                + ltdisp + ", hdelay=" + (lthclean-ltstart)
                + ", netdelay=" + (ltnet-lthclean)
                + ", dispatch=" + (ltdisp-ltnet)
                + ", total delay=" + (ltdisp-ltstart));
        }

        // This is the error text from the last send made in this call, which may be a cancel sent
        // after the poll.
        return _lastneterr;
    }
    private void cancelInvalidHandler(String handler, methodHandlerInfo mi)
    {
        // Cancels the server registration of a handler that can no longer receive events.
        CDS tcds = mi.getCDS();
        long tparam = 0;
        // Removing again is harmless; the key may already be gone.
        _methodHandlers.remove(handler);
        // Nothing is sent when the CDS has been collected or released, since its server
        // registration no longer applies.
        if(tcds != null && _cdsConfig.containsKey(tcds))
        {
            System.out.println("cancel invalid handler: " + handler);
            do
            {
                classTagStart(_protobuf, "CDS", tcds.getAddressValue());
                tagStart(_protobuf, "cancelMethodRegistration");
                tagWithData(_protobuf, "methodRegistrationParameters", tparam);
                tagWithData(_protobuf, "methodHandler", handler);
                tagEnd(_protobuf, "cancelMethodRegistration");
                tagEnd(_protobuf, "CDS");
            }while(sendBuffer2(_writer, _protobuf, false));
        }

    }

/**
 * not implemented; returns immediately.
 @param factory [value is unused]
 @param waitms [value is unused]
 */
    public synchronized void waitForNextEvent(CDSFactory factory, int waitms)
    {
    }
/**
 * not implemented; returns immediately.
 @param factory [value is unused]
 */
    public synchronized void waitForNextEvent(CDSFactory factory)
    {
    }
/**
 * locks the cdsfactory
 @param factory
 */
    public synchronized void lock(CDSFactory factory)
    {
        do
        {
            classTagStart(_protobuf, "CDSFactory", factory.getFactoryID());
            tagComplete(_protobuf, "lock");
            tagEnd(_protobuf, "CDSFactory");
        }while(doNetworkSend(DataChannel, _protobuf));
    }
/**
 * unlocks the cdsfactory
 @param factory
 */
    public synchronized void unlock(CDSFactory factory)
    {
        do
        {
            classTagStart(_protobuf, "CDSFactory", factory.getFactoryID());
            tagComplete(_protobuf, "unlock");
            tagEnd(_protobuf, "CDSFactory");
        }while(doNetworkSend(DataChannel, _protobuf));
    }
/**
 * syncs the factory cache
 @param factory
 */
    public synchronized void factsync(CDSFactory factory)
    {
        do
        {
            classTagStart(_protobuf, "CDSFactory", factory.getFactoryID());
            tagComplete(_protobuf, "sync");
            tagEnd(_protobuf, "CDSFactory");
        }while(doNetworkSend(DataChannel, _protobuf));
    }

    /**
     * [Not Supported] methods are not supported on a factory
     * @return 0
     */
    public synchronized long createCDSMethodHandler()
    {
        return 0;
    }
    /**
     * [Not Supported] methods are not supported on a factory
     * @return 0
     */
    public synchronized long callMethod(long CDSMethodHandler, CDS cds, CDS paramaters,
                                        long[] resourceSpecs, int count)
    {
        return 0;
    }
    /**
     * [Not Supported] methods are not supported on a factory
     */
    public synchronized void notifyMethod(long CDSMethodHandler, CDS cds, CDS parameters,
                                          long[] resourceSpecs, int count)
    {
    }
    /**
     * [NOT SUPPORTED] factories do not support this function
     @param cds
     @return 0
     */
    public synchronized long getCDSFactory(CDS cds)
    {
        System.out.println("cdsnet.getCDSFactory should never be called");
        return 0;
    }

/**
 * returns the class name of the current cds
 @param cds
 */
    public synchronized String getClassName(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "getClassName");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getProperty("CDS.getClassName","");
    }
/**
 * does this cds support method calls
 @param cds
 */
    public synchronized boolean hasMethodSupport(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "hasMethodSupport");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.hasMethodSupport",false);
    }
/**
 * does this cds send events on property value changes
 @param cds
 */
    public synchronized boolean hasEventPropertyValueChange(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "hasEventPropertyValueChange");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.hasEventPropertyValueChange",false);
    }
/**
 * does this cds send events on resource property adds
 @param cds
 */
    public synchronized boolean hasEventPropertyAdd(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "hasEventPropertyAdd");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.hasEventPropertyAdd",false);
    }
/**
 * does this cds send events on property removes
 @param cds
 */
    public synchronized boolean hasEventPropertyRemove(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "hasEventPropertyRemove");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.hasEventPropertyRemove",false);
    }
/**
 * does this cds send events on resource adds
 @param cds
 */
    public synchronized boolean hasEventResourceAdd(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "hasEventResourceAdd");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.hasEventResourceAdd",false);
    }
/**
 * does this cds send events on resource removes
 @param cds
 */
    public synchronized boolean hasEventResourceRemove(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "hasEventResourceRemove");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.hasEventResourceRemove",false);
    }
/**
 * does this cds send events on method adds
 @param cds
 */
    public synchronized boolean hasEventMethodAdd(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "hasEventMethodAdd");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.hasEventMethodAdd",false);
    }
/**
 * does this cds send events on method removes
 @param cds
 */
    public synchronized boolean hasEventMethodRemove(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "hasEventMethodRemove");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.hasEventMethodRemove",false);
    }

/**
 * does this cds supports adding properties
 @param cds
 */
    public synchronized boolean hasPropertyAdd(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "hasPropertyAdd");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.hasPropertyAdd",false);
    }
/**
 * does this cds supports removing properties
 @param cds
 */
    public synchronized boolean hasPropertyRemove(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "hasPropertyRemove");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.hasPropertyRemove",false);
    }
/**
 * does this cds supports update access on the specified property
 @param cds
 */
    public synchronized boolean hasPropertyUpdate(CDS cds, String propertyName)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "hasPropertyUpdate");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagEnd(_protobuf, "hasPropertyUpdate");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.hasPropertyUpdate",false);
    }
/**
 * checks to see if the passed string is a supported property for this cds
 @param cds
 */
    public synchronized boolean hasProperty(CDS cds, String propertyName)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "hasProperty");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagEnd(_protobuf, "hasProperty");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.hasProperty",false);
    }
/**
 * checks to see if the long variable is a supported resourceSpec or resource offset value for this cds
 @param cds
 */
    public synchronized boolean hasResourceSpec(CDS cds, long spec)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "hasResourceSpec");
            tagWithData(_protobuf, "resourceSpec", spec);
            tagEnd(_protobuf, "hasResourceSpec");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.hasResourceSpec",false);
    }

/**
 * does this cds support Resource Id's as a resource specifier
 @param cds
 */
    public synchronized boolean hasResourceIDs(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "hasResourceIDs");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.hasResourceIDs",false);
    }
/**
 * does this cds support Resource Names as a resource specifier
 @param cds
 */
    public synchronized boolean hasResourceNames(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "hasResourceNames");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.hasResourceNames",false);
    }
/**
 * does this cds support Resource Offsets as a resource specifier
 @param cds
 */
    public synchronized boolean hasResourceOffsets(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "hasResourceOffsets");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.hasResourceOffsets",false);
    }
/**
 * does this cds supports adding resources
 @param cds
 */
    public synchronized boolean hasResourceAdd(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "hasResourceAdd");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.hasResourceAdd",false);
    }
/**
 * does this cds supports removing resources
 @param cds
 */
    public synchronized boolean hasResourceRemove(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "hasResourceRemove");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.hasResourceRemove",false);
    }
/**
 * does this cds implement null values in the data.  Useful when checking
 * for null strings and numeric values
 @param cds
 */
    public synchronized boolean hasNullValues(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "hasNullValues");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.hasNullValues",false);
    }
/**
 * can the structure be locked
 @param cds
 */
    public synchronized boolean hasStructureLocking(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "hasStructureLocking");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.hasStructureLocking",false);
    }
/**
 * can the cds support rollback
 @param cds
 */
    public synchronized boolean hasTransactionSupport(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "hasTransactionSupport");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.hasTransactionSupport",false);
    }
/**
 * refreshes the cds from the database.
 @param cds
 @param force
 */
    public synchronized boolean refreshCDS(CDS cds, boolean force)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "refreshCDS");
            tagWithData(_protobuf, "force", force);
            tagEnd(_protobuf, "refreshCDS");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.refreshCDS",false);
    }
/**
 * gets a cds configuration
 @param cds
 */
    public synchronized long getConfiguration(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "getConfiguration");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getLongProperty("CDS.getConfiguration", 0);
    }
/**
 * sets a cds configuration
 @param cds
 @param cdsConfiguration
 */
    public synchronized void setConfiguration(CDS cds, CDS cdsConfiguration)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "setConfiguration");
            tagWithData(_protobuf, "configuration", cdsConfiguration.getAddressValue());
            tagEnd(_protobuf, "setConfiguration");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }
/**
 * returns a string that can be used to re-create a client cds in the client
 * address space
 @param cds
 */
    public synchronized String getStringConfiguration(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getStringConfiguration");
            tagEnd(_protobuf, "getStringConfiguration");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getProperty("CDS.getStringConfiguration", "");
    }
/**
 * re-init the CDS on the server
 @param cds
 */
    public synchronized void initialize(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "initialize");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }
/**
 * creates a snapshot of the cds at the point in time specified in the passed
 * long
 @param cds
 @param snapshotTime
 @return long value that is the address of a snapshot cds
 */
    public synchronized long getSnapshot(CDS cds, long snapshotTime)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getSnapshot");
            tagWithData(_protobuf, "snapshotTime",snapshotTime);
            tagEnd(_protobuf, "getSnapshot");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getLongProperty("CDS.getSnapshot", 0);
    }
/**
 * gets the name of the domain for the specified resource
 @param cds
 */
    public synchronized String getDomainName(CDS cds, String propertyName, long resourceSpec)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getDomainName");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagEnd(_protobuf, "getDomainName");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getProperty("CDS.getDomainName","");
    }
/**
 * gets the number of resources in the CDS
 @param cds
 */
    public synchronized long getResourceCount(CDS cds)
    {
        if(cds.getAddressValue() == 0)
            return 0; // happens when cds load fails
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "getResourceCount");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getLongProperty("CDS.getResourceCount", 0);
    }
/**
 * gets the number of properties in the CDS
 @param cds
 */
    public synchronized long getPropertyCount(CDS cds)
    {
        if(cds.getAddressValue() == 0)
            return 0; // happens when cds load fails
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "getPropertyCount");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));

        return _srvrresp.getLongProperty("CDS.getPropertyCount", 0);
    }
/**
 * gets the property definition CDS for the general CDS
 @param cds
 @return cds containing the property definitions
 */
    public synchronized long getPropertyDefinitions(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "getPropertyDefinitions");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));

        return _srvrresp.getLongProperty("CDS.getPropertyDefinitions", 0);
    }
/**
 * sets the property definition CDS for the general CDS
 @param cds
 @param propertyDefinition
 */
    public synchronized void setPropertyDefinitions(CDS cds, CDS propertyDefinition)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "setPropertyDefinitions");
            tagWithData(_protobuf, "propDef", propertyDefinition.getAddressValue());
            tagEnd(_protobuf, "setPropertyDefinitions");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }
/**
 * gets the name of a property
 @param cds
 @param propertyOffset offset of the property name
 */
    public synchronized String getPropertyName(CDS cds, int propertyOffset)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getPropertyName");
            tagWithData(_protobuf, "propertyOffset", propertyOffset);
            tagEnd(_protobuf, "getPropertyName");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));

        return _srvrresp.getProperty("CDS.getPropertyName","");
    }
/**
 * gets a property offset
 @param cds
 @param propertyName
 */
    public synchronized int getPropertyOffset(CDS cds, String propertyName)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getPropertyOffset");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagEnd(_protobuf, "getPropertyOffset");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));

        // -1 is returned when the reply has no offset.
        return _srvrresp.getIntProperty("CDS.getPropertyOffset",-1);

    }
/**
 * gets a property type of the passed property name
 @param cds
 @param propertyName
 */
    public synchronized int getPropertyType(CDS cds, String propertyName)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getPropertyType");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagEnd(_protobuf, "getPropertyType");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getIntProperty("CDS.getPropertyType",-1);
    }
/**
 * gets the name of the passed property type
 @param cds
 @param propertyType
 */
    public synchronized String getPropertyTypeName(CDS cds, int propertyType)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getPropertyTypeName");
            tagWithData(_protobuf, "propertyType", propertyType);
            tagEnd(_protobuf, "getPropertyTypeName");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getProperty("CDS.getPropertyTypeName","");
    }
/**
 * gets the property type for the passed type name
 @param cds
 @param name
 */
    public synchronized int getPropertyTypeFromName(CDS cds, String name)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getPropertyTypeFromName");
            tagWithData(_protobuf, "name", name);
            tagEnd(_protobuf, "getPropertyTypeFromName");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getIntProperty("CDS.getPropertyTypeFromName",-1);
    }

/**
 * gets the PDCDate of the last update for the property
 @param cds
 @param propertyName
 */
    public synchronized long getPropertyVersion(CDS cds, String propertyName)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getPropertyVersion");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagEnd(_protobuf, "getPropertyVersion");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getLongProperty("CDS.getPropertyVersion", 0);
    }

/**
 * use the resource id's as the resource specifiers
 @param cds
 */
    public synchronized void setResourceSpecToIDs(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "setResourceSpecToIDs");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf, false));
    }
/**
 * use the resource offsets as the resource specifiers
 @param cds
 */
    public synchronized void setResourceSpecToOffsets(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "setResourceSpecToOffsets");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf, false));
    }
/**
 * is the resource specifier currently offsets
 @param cds
 @return boolean indicating offsets are the resource specifier
 */
    public synchronized boolean isResourceSpecAnOffset(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "isResourceSpecAnOffset");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.isResourceSpecAnOffset",false);
    }
/**
 * is the resource specifier currently resource id's
 @param cds
 @return boolean indicating resource id's is the resource specifier
 */
    public synchronized boolean isResourceSpecAnID(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "isResourceSpecAnID");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.isResourceSpecAnID",false);
    }
/**
 gets the name of a resource
 @param cds
 @param resourceSpec should be a valid resource specifier
 */
    public synchronized String getResourceName(CDS cds, long resourceSpec)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getResourceName");
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagEnd(_protobuf, "getResourceName");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getProperty("CDS.getResourceName","");
    }
/**
 gets the resource specifier for a resource name
 @param cds
 @param resourceName
 */
    public synchronized long getResourceSpecForResourceName(CDS cds, String resourceName)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getResourceSpecForResourceName");
            tagWithData(_protobuf, "resourceName", resourceName);
            tagEnd(_protobuf, "getResourceSpecForResourceName");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        // -1 is returned when the reply has no spec.
        return _srvrresp.getLongProperty("CDS.getResourceSpecForResourceName",-1);
    }

/**
 * gets a list of resource specifiers.
 @param cds
 @param resourceSpecs to return
 @param start index to start retrieving data
 @param count number of items to retrieve
 */
    public synchronized void getResourceSpecs(CDS cds, long[] resourceSpecs,
                                              long start, long count)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getResourceSpecs");
            tagWithData(_protobuf, "start", start);
            tagWithData(_protobuf, "count", count);
            tagEnd(_protobuf, "getResourceSpecs");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        _arrayDecoder.setArray(_srvrresp, "CDS.getResourceSpecs");
        _arrayDecoder.loadArray(resourceSpecs);
    }
/**
 * gets the resource specifier at an offset.

 @param cds
 @param offset
 */
    public synchronized long getResourceSpec(CDS cds, long offset)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getResourceSpec");
            tagWithData(_protobuf, "offset", offset);
            tagEnd(_protobuf, "getResourceSpec");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        // -1 is returned when the reply has no spec.
        return _srvrresp.getLongProperty("CDS.getResourceSpec", -1);
    }
/**
 * removes valid resources at the specified resource id
 @param cds
 @param resourceSpec
 */
    public synchronized void removeResource(CDS cds, long resourceSpec)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "removeResource");
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagEnd(_protobuf, "removeResource");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }
/**
 * removes valid resources at the specified resource ids
 @param cds
 @param resourceSpec
 @param count
 */
    public synchronized void removeResources(CDS cds, long[] resourceSpec, long count)
    {
        // Encoded once, outside the retry loop, because the specs do not change between attempts;
        // 8 bytes per spec, so count 3 sends 24 bytes.
        String data = _b64.encode(resourceSpec, (int)count);
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "removeResources");
            sendData(_protobuf, "resourceSpecs", data, 8, (int)count);
            tagWithData(_protobuf, "count", count);
            tagEnd(_protobuf, "removeResources");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }

/**
 * adds a resource using the default values
 @param cds
 @param cdsRequiredProperties
 @return the server's result for the new resource
 */
    public synchronized long addResource(CDS cds, CDS cdsRequiredProperties)
    {
        // A null required-properties CDS is sent as address 0.
        long rq = (cdsRequiredProperties == null ? 0 :
                   cdsRequiredProperties.getAddressValue());

        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "addResource");
            tagWithData(_protobuf, "requiredProperties", rq);
            tagEnd(_protobuf, "addResource");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getLongProperty("CDS.addResource", 0);
    }
/**
 * adds resources
 @param cds
 @param cdsRequiredProperties
 @param resourceSpecs
 @param count
 */
    public synchronized void addResources(CDS cds, CDS cdsRequiredProperties,
                                          long[] resourceSpecs, long count)
    {
        long rq = (cdsRequiredProperties == null ? 0 :
                   cdsRequiredProperties.getAddressValue());

        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "addResources");
            tagWithData(_protobuf, "requiredProperties", rq);
            tagWithData(_protobuf, "count", count);
            tagEnd(_protobuf, "addResources");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));

        _arrayDecoder.setArray(_srvrresp, "CDS.addResources.resourceSpecs");
        _arrayDecoder.loadArray(resourceSpecs);
    }
/**
 * returns a cds suitable for data input that only has the required properties.
 @param cds
 */
    public synchronized long getResourceRequiredProperties(CDS cds)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "getResourceRequiredProperties");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getLongProperty("CDS.getResourceRequiredProperties", 0);
    }

/**
 * checks the specified resource to see if it has a value assigned
 @param cds
 @param propertyName
 @param resourceSpec
 */
    public synchronized boolean isValueNull(CDS cds, String propertyName, long resourceSpec)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "isValueNull");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagEnd(_protobuf, "isValueNull");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.isValueNull",false);
    }

/**
 * gets the boolean property value for the specified resource.
 @param cds
 @param propertyName
 @param resourceSpec
 */
    public synchronized boolean getBooleanValue(CDS cds, String propertyName, long resourceSpec)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getBooleanValue");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagEnd(_protobuf, "getBooleanValue");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getBooleanProperty("CDS.getBooleanValue",false);
    }

/**
 * gets the byte property value for the specified resource.
 @param cds
 @param propertyName
 @param resourceSpec
 */
    public synchronized byte getByteValue(CDS cds, String propertyName, long resourceSpec)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getByteValue");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagEnd(_protobuf, "getByteValue");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getByteProperty("CDS.getByteValue",(byte)0);
    }

/**
 * gets the short property value for the specified resource.
 @param cds
 @param propertyName
 @param resourceSpec
 */
    public synchronized short getShortValue(CDS cds, String propertyName, long resourceSpec)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getShortValue");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagEnd(_protobuf, "getShortValue");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getShortProperty("CDS.getShortValue",(short)0);
    }
/**
 * gets the int property value for the specified resource.
 @param cds
 @param propertyName
 @param resourceSpec
 */
    public synchronized int getIntValue(CDS cds, String propertyName, long resourceSpec)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getIntValue");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagEnd(_protobuf, "getIntValue");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getIntProperty("CDS.getIntValue",0);
    }
/**
 * gets the long property value for the specified resource.
 @param cds
 @param propertyName
 @param resourceSpec
 */
    public synchronized long getLongValue(CDS cds, String propertyName, long resourceSpec)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getLongValue");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagEnd(_protobuf, "getLongValue");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getLongProperty("CDS.getLongValue",0);
    }
/**
 * gets the float property value for the specified resource.
 @param cds
 @param propertyName
 @param resourceSpec
 */
    public synchronized float getFloatValue(CDS cds, String propertyName, long resourceSpec)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getFloatValue");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagEnd(_protobuf, "getFloatValue");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getFloatProperty("CDS.getFloatValue",0.0f);
    }
/**
 * gets the double property value for the specified resource.
 @param cds
 @param propertyName
 @param resourceSpec
 */
    public synchronized double getDoubleValue(CDS cds, String propertyName, long resourceSpec)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getDoubleValue");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagEnd(_protobuf, "getDoubleValue");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getDoubleProperty("CDS.getDoubleValue",0.0);
    }

/**
 * gets the string property value for the specified resource.
 @param cds
 @param propertyName
 @param resourceSpec
 */
    public synchronized String getStringValue(CDS cds, String propertyName, long resourceSpec)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getStringValue");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagEnd(_protobuf, "getStringValue");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        // The value arrives base64-encoded and is decoded with the platform default charset; a
        // missing value gives an empty string.
        return new String(_b64.decode(_srvrresp.getProperty("CDS.getStringValue","")));
    }

/**
 * gets the PDCDate property value for the specified resource.
 @param cds
 @param propertyName
 @param resourceSpec
 */
    public synchronized long getDateValue(CDS cds, String propertyName, long resourceSpec)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getDateValue");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagEnd(_protobuf, "getDateValue");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getLongProperty("CDS.getDateValue", 0);
    }

/**
 * gets the CDS property value for the specified resource.
 @param cds
 @param propertyName
 @param resourceSpec
 */
    public synchronized long getCDSValue(CDS cds, String propertyName, long resourceSpec)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getCDSValue");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagEnd(_protobuf, "getCDSValue");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getLongProperty("CDS.getCDSValue", 0);
    }
/**
 * gets the boolean property values for the specified resources.
 @param cds
 @param propertyName
 @param resourceSpecs
 @param count
 @param values
 @param isNull
 */
    public synchronized void getBooleanValues(CDS cds, String propertyName,
                                              long[] resourceSpecs, int count,
                                              boolean[] values, boolean[] isNull)
    {
        // Encoded once before the loop; each attempt sends the same specs. The values and isNull
        // arrays are filled in the same order as the specs.
        String data = _b64.encode(resourceSpecs, count);
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getBooleanValues");
            tagWithData(_protobuf, "propertyName", propertyName);
            sendData(_protobuf, "resourceSpecs", data, 8, count);
            tagWithData(_protobuf, "count", count);
            tagEnd(_protobuf, "getBooleanValues");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));

        _arrayDecoder.setArray(_srvrresp, "CDS.getBooleanValues.values");
        _arrayDecoder.loadArray(values);
        _arrayDecoder.setArray(_srvrresp, "CDS.getBooleanValues.isNull");
        _arrayDecoder.loadArray(isNull);
    }

/**
 * gets the byte property values for the specified resources.
 @param cds
 @param propertyName
 @param resourceSpecs
 @param count
 @param values
 @param isNull
 */
    public synchronized void getByteValues(CDS cds, String propertyName,
                                           long[] resourceSpecs, int count,
                                           byte[] values, boolean[] isNull)
    {
        String data = _b64.encode(resourceSpecs, count);
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getByteValues");
            tagWithData(_protobuf, "propertyName", propertyName);
            sendData(_protobuf, "resourceSpecs", data, 8, count);
            tagWithData(_protobuf, "count", count);
            tagEnd(_protobuf, "getByteValues");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        _arrayDecoder.setArray(_srvrresp, "CDS.getByteValues.values");
        _arrayDecoder.loadArray(values);
        _arrayDecoder.setArray(_srvrresp, "CDS.getByteValues.isNull");
        _arrayDecoder.loadArray(isNull);
    }

/**
 * gets the short property values for the specified resources.
 @param cds
 @param propertyName
 @param resourceSpecs
 @param count
 @param values
 @param isNull
 */
    public synchronized void getShortValues(CDS cds, String propertyName,
                                            long[] resourceSpecs, int count,
                                            short[] values, boolean[] isNull)
    {
        String data = _b64.encode(resourceSpecs, count);
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getShortValues");
            tagWithData(_protobuf, "propertyName", propertyName);
            sendData(_protobuf, "resourceSpecs", data, 8, count);
            tagWithData(_protobuf, "count", count);
            tagEnd(_protobuf, "getShortValues");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        _arrayDecoder.setArray(_srvrresp, "CDS.getShortValues.values");
        _arrayDecoder.loadArray(values);
        _arrayDecoder.setArray(_srvrresp, "CDS.getShortValues.isNull");
        _arrayDecoder.loadArray(isNull);
    }
/**
 * gets the int property values for the specified resources.
 @param cds
 @param propertyName
 @param resourceSpecs
 @param count
 @param values
 @param isNull
 */
    public synchronized void getIntValues(CDS cds, String propertyName,
                                          long[] resourceSpecs, int count,
                                          int[] values, boolean[] isNull)
    {
        String data = _b64.encode(resourceSpecs, count);
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getIntValues");
            tagWithData(_protobuf, "propertyName", propertyName);
            sendData(_protobuf, "resourceSpecs", data, 8, count);
            tagWithData(_protobuf, "count", count);
            tagEnd(_protobuf, "getIntValues");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        _arrayDecoder.setArray(_srvrresp, "CDS.getIntValues.values");
        _arrayDecoder.loadArray(values);
        _arrayDecoder.setArray(_srvrresp, "CDS.getIntValues.isNull");
        _arrayDecoder.loadArray(isNull);
    }
/**
 * gets the long property values for the specified resources.
 @param cds
 @param propertyName
 @param resourceSpecs
 @param count
 @param values
 @param isNull
 */
    public synchronized void getLongValues(CDS cds, String propertyName,
                                           long[] resourceSpecs, int count,
                                           long[] values, boolean[] isNull)
    {
        String data = _b64.encode(resourceSpecs, count);
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getLongValues");
            tagWithData(_protobuf, "propertyName", propertyName);
            sendData(_protobuf, "resourceSpecs", data, 8, count);
            tagWithData(_protobuf, "count", count);
            tagEnd(_protobuf, "getLongValues");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        _arrayDecoder.setArray(_srvrresp, "CDS.getLongValues.values");
        _arrayDecoder.loadArray(values);
        _arrayDecoder.setArray(_srvrresp, "CDS.getLongValues.isNull");
        _arrayDecoder.loadArray(isNull);
    }
/**
 * gets the float property values for the specified resources.
 @param cds
 @param propertyName
 @param resourceSpecs
 @param count
 @param values
 @param isNull
 */
    public synchronized void getFloatValues(CDS cds, String propertyName,
                                            long[] resourceSpecs, int count,
                                            float[] values, boolean[] isNull)
    {
        String data = _b64.encode(resourceSpecs, count);
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getFloatValues");
            tagWithData(_protobuf, "propertyName", propertyName);
            sendData(_protobuf, "resourceSpecs", data, 8, count);
            tagWithData(_protobuf, "count", count);
            tagEnd(_protobuf, "getFloatValues");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        _arrayDecoder.setArray(_srvrresp, "CDS.getFloatValues.values");
        _arrayDecoder.loadArray(values);
        _arrayDecoder.setArray(_srvrresp, "CDS.getFloatValues.isNull");
        _arrayDecoder.loadArray(isNull);
    }
/**
 * gets the double property values for the specified resources.
 @param cds
 @param propertyName
 @param resourceSpecs
 @param count
 @param values
 @param isNull
 */
    public synchronized void getDoubleValues(CDS cds, String propertyName,
                                             long[] resourceSpecs, int count,
                                             double[] values, boolean[] isNull)
    {
        String data = _b64.encode(resourceSpecs, count);

        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getDoubleValues");
            tagWithData(_protobuf, "propertyName", propertyName);
            sendData(_protobuf, "resourceSpecs", data, 8, count);
            tagWithData(_protobuf, "count", count);
            tagEnd(_protobuf, "getDoubleValues");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));

        _arrayDecoder.setArray(_srvrresp, "CDS.getDoubleValues.values");
        _arrayDecoder.loadArray(values);
        _arrayDecoder.setArray(_srvrresp, "CDS.getDoubleValues.isNull");
        _arrayDecoder.loadArray(isNull);
    }

/**
 * gets the string property values for the specified resources.
 @param cds
 @param propertyName
 @param resourceSpecs
 @param count
 @param values
 @param isNull
 */
    public synchronized void getStringValues(CDS cds, String propertyName,
                                             long[] resourceSpecs, int count,
                                             String[] values, boolean[] isNull)
    {
        String data = _b64.encode(resourceSpecs, count);
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getStringValues");
            tagWithData(_protobuf, "propertyName", propertyName);
            sendData(_protobuf, "resourceSpecs", data, 8, count);
            tagWithData(_protobuf, "count", count);
            tagEnd(_protobuf, "getStringValues");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));

        _arrayDecoder.setArray(_srvrresp, "CDS.getStringValues.values");
        _arrayDecoder.loadArray(values);
        _arrayDecoder.setArray(_srvrresp, "CDS.getStringValues.isNull");
        _arrayDecoder.loadArray(isNull);
    }

/**
 * gets the PDCDate property values for the specified resources.
 @param cds
 @param propertyName
 @param resourceSpecs
 @param count
 @param values
 @param isNull
 */
    public synchronized void getDateValues(CDS cds, String propertyName,
                                           long[] resourceSpecs, int count,
                                           long[] values, boolean[] isNull)
    {
        String data = _b64.encode(resourceSpecs, count);
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getDateValues");
            tagWithData(_protobuf, "propertyName", propertyName);
            sendData(_protobuf, "resourceSpecs", data, 8, count);
            tagWithData(_protobuf, "count", count);
            tagEnd(_protobuf, "getDateValues");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        _arrayDecoder.setArray(_srvrresp, "CDS.getDateValues.values");
        _arrayDecoder.loadArray(values);
        _arrayDecoder.setArray(_srvrresp, "CDS.getDateValues.isNull");
        _arrayDecoder.loadArray(isNull);
    }

    /**
     * gets the CDS property values for the specified resources.
     @param cds
     @param propertyName
     @param resourceSpecs
     @param count
     @param cdsValues
     @param isNull
    */
    public synchronized void getCDSValues(CDS cds, String propertyName,
                                          long[] resourceSpecs, int count,
                                          long[] cdsValues, boolean[] isNull)
    {
        String data = _b64.encode(resourceSpecs, count);
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getCDSValues");
            tagWithData(_protobuf, "propertyName", propertyName);
            sendData(_protobuf, "resourceSpecs", data, 8, count);
            tagWithData(_protobuf, "count", count);
            tagEnd(_protobuf, "getCDSValues");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        _arrayDecoder.setArray(_srvrresp, "CDS.getCDSValues.values");
        _arrayDecoder.loadArray(cdsValues);
        _arrayDecoder.setArray(_srvrresp, "CDS.getCDSValues.isNull");
        _arrayDecoder.loadArray(isNull);
    }
    /**
     * gets the data stored in a BatchedResourceReturn object
     @param cds
     @param datahandler
     @param ptypes
     @param target
     @param desiredCount
     @param oldspecs
     @param bySpec
     @param targetIsMidpoint
     @return new BatchedResourceReturn object containing the data
    */
    public synchronized BatchedResourceReturn getBatchedResources(CDS cds,
                                                                  long datahandler,
                                                                  int[] ptypes,
                                                                  long target,
                                                                  int desiredCount,
                                                                  long[] oldspecs,
                                                                  boolean bySpec,
                                                                  boolean targetIsMidpoint)
    {
        // Asks the server for a window of up to desiredCount resources around target, with the
        // values of every property listed in ptypes. Returns null when the reply holds no rows.
        BatchedResourceReturn rval = null;
        boolean tryComm = true;
        // The address is read on every pass, since a reconnect reopens the CDS at a new one.
        long cdsAddress;
        // A null oldspecs counts as 0 and then sends no oldSpecs element.
        int oldCount = (oldspecs == null ? 0 : oldspecs.length);

        while(tryComm)
        {
            cdsAddress = cds.getAddressValue();
            classTagStart(_protobuf, "CDS", cdsAddress);
            tagStart(_protobuf, "getBatchedResources");
            tagWithData(_protobuf, "datahandler", datahandler);
            tagWithData(_protobuf, "target", target);
            tagWithData(_protobuf, "desiredCount", desiredCount);
            tagWithData(_protobuf, "targetBySpec", bySpec);
            tagWithData(_protobuf, "targetIsMidpoint", targetIsMidpoint);
            tagWithData(_protobuf, "oldCount", oldCount);
            if(oldCount > 0)
                sendData(_protobuf, "oldSpecs", _b64.encode(oldspecs, oldCount),
                         8, oldCount);
            tagEnd(_protobuf, "getBatchedResources");
            tagEnd(_protobuf, "CDS");

            // True means a reconnect happened and the request must be rebuilt and sent again.
            tryComm = doNetworkSend(DataChannel, _protobuf);
        }
        long startofs = _srvrresp.getLongProperty("CDS.getBatchedResources.startofs", 0);
        int resultCount = _srvrresp.getIntProperty("CDS.getBatchedResources.resultCount", 0);
        long[] resultSpecs = null;
        // With zero rows, nothing else is decoded and null is returned, so callers must handle
        // null.
        if(resultCount > 0)
        {
            resultSpecs = new long[resultCount];
            _arrayDecoder.setArray(_srvrresp, "CDS.getBatchedResources.resultSpecs");
            _arrayDecoder.loadArray(resultSpecs);
            rval = new BatchedResourceReturn(startofs, resultSpecs);

            // One values array per ptypes entry, read from prop<i>.values in ptypes order and
            // added in that same order.
            for(int i = 0; i < ptypes.length; ++i)
            {
                String pname = "CDS.getBatchedResources.prop" + i + ".";
                _arrayDecoder.setArray(_srvrresp, pname + "values");
                // Uses the same type-code mapping as updateCacheForProperty; every array has
                // resultCount entries.
                switch(ptypes[i])
                {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    {
                        int[] values = new int[resultCount];
                        _arrayDecoder.loadArray(values);
                        rval.addData(values, null);
                        break;
                    }
                    case 4:
                    case 8:
                    case 9:
                    {
                        long[] values = new long[resultCount];
                        _arrayDecoder.loadArray(values);
                        rval.addData(values, null);
                        break;
                    }
                    case 5:
                    {
                        float[] values = new float[resultCount];
                        _arrayDecoder.loadArray(values);
                        rval.addData(values, null);
                        break;
                    }
                    case 6:
                    {
                        double[] values = new double[resultCount];
                        _arrayDecoder.loadArray(values);
                        rval.addData(values, null);
                        break;
                    }
                    case 7:
                    {
                        String[] values = new String[resultCount];
                        _arrayDecoder.loadArray(values);
                        rval.addData(values, null);
                        break;
                    }
                }
            }
        }
        return rval;
    }
/**
 * sets the value for the property on a resource
 @param cds
 @param propertyName
 @param resourceSpec
 @param value
 */
    public synchronized void setBooleanValue(CDS cds, String propertyName,
                                             long resourceSpec, boolean value)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "setBooleanValue");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagWithData(_protobuf, "value", value);
            tagEnd(_protobuf, "setBooleanValue");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }
/**
 * sets the value for the property on a resource
 @param cds
 @param propertyName
 @param resourceSpec
 @param value
 */
    public synchronized void setByteValue(CDS cds, String propertyName,
                                          long resourceSpec, byte value)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "setByteValue");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagWithData(_protobuf, "value", value);
            tagEnd(_protobuf, "setByteValue");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }
/**
 * sets the value for the property on a resource
 @param cds
 @param propertyName
 @param resourceSpec
 @param value
 */
    public synchronized void setShortValue(CDS cds, String propertyName,
                                           long resourceSpec, short value)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "setShortValue");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagWithData(_protobuf, "value", value);
            tagEnd(_protobuf, "setShortValue");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }
/**
 * sets the value for the property on a resource
 @param cds
 @param propertyName
 @param resourceSpec
 @param value
 */
    public synchronized void setIntValue(CDS cds, String propertyName,
                                         long resourceSpec, int value)
    {
        if(_logger != null)
            _logger.log("factory [" + _usock.getURLName() + "] in setIntValue");

        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "setIntValue");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagWithData(_protobuf, "value", value);
            tagEnd(_protobuf, "setIntValue");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
        if(_logger != null)
            _logger.log("factory [" + _usock.getURLName() + "] leaving setIntValue");

    }
/**
 * sets the value for the property on a resource
 @param cds
 @param propertyName
 @param resourceSpec
 @param value
 */
    public synchronized void setLongValue(CDS cds, String propertyName,
                                          long resourceSpec, long value)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "setLongValue");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagWithData(_protobuf, "value", value);
            tagEnd(_protobuf, "setLongValue");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }
/**
 * sets the value for the property on a resource
 @param cds
 @param propertyName
 @param resourceSpec
 @param value
 */
    public synchronized void setFloatValue(CDS cds, String propertyName,
                                           long resourceSpec, float value)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "setFloatValue");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagWithData(_protobuf, "value", value);
            tagEnd(_protobuf, "setFloatValue");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }
/**
 * sets the value for the property on a resource
 @param cds
 @param propertyName
 @param resourceSpec
 @param value
 */
    public synchronized void setDoubleValue(CDS cds, String propertyName,
                                            long resourceSpec, double value)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "setDoubleValue");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagWithData(_protobuf, "value", value);
            tagEnd(_protobuf, "setDoubleValue");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }
/**
 * sets the value for the property on a resource
 @param cds
 @param propertyName
 @param resourceSpec
 @param value
 */
    public synchronized void setStringValue(CDS cds, String propertyName,
                                            long resourceSpec, String value)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "setStringValue");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            // String values are sent base64-encoded and decoded the same way by getStringValue.
            tagWithData(_protobuf, "value", _b64.encode(value));
            tagEnd(_protobuf, "setStringValue");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }
/**
 * sets the value for the property on a resource
 @param cds
 @param propertyName
 @param resourceSpec
 @param value
 */
    public synchronized void setDateValue(CDS cds, String propertyName, long resourceSpec, long value)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "setDateValue");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagWithData(_protobuf, "value", value);
            tagEnd(_protobuf, "setDateValue");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }

    /**
     * sets the value for the property on a resource
     @param cds
     @param propertyName
     @param resourceSpec
     @param cdsValue
    */
    public synchronized void setCDSValue(CDS cds, String propertyName,
                                         long resourceSpec, CDS cdsValue)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "setCDSValue");
            tagWithData(_protobuf, "propertyName", propertyName);
            tagWithData(_protobuf, "resourceSpec", resourceSpec);
            tagWithData(_protobuf, "value", cdsValue.getAddressValue());
            tagEnd(_protobuf, "setCDSValue");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }
/**
 * sets the value for the property on the resources
 @param cds
 @param propertyName
 @param resourceSpecs
 @param count
 @param values
 */
    public synchronized void setBooleanValues(CDS cds, String propertyName,
                                              long[] resourceSpecs, int count,
                                              boolean[] values)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "setBooleanValues");
            tagWithData(_protobuf, "propertyName", propertyName);
            sendData(_protobuf, "resourceSpecs", _b64.encode(resourceSpecs, count), 8, count);
            tagWithData(_protobuf, "count", count);
            // size gives the bytes per element on the wire: 1 for boolean here; 2 for short, 4 for
            // int and float, and 8 for long, double, date, CDS and resource specs.
            sendData(_protobuf, "values", _b64.encode(values, count), 1, count);
            tagEnd(_protobuf, "setBooleanValues");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }
/**
 * sets the value for the property on the resources
 @param cds
 @param propertyName
 @param resourceSpecs
 @param count
 @param values
 */
    public synchronized void setByteValues(CDS cds, String propertyName,
                                           long[] resourceSpecs, int count,
                                           byte[] values)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "setByteValues");
            tagWithData(_protobuf, "propertyName", propertyName);
            sendData(_protobuf, "resourceSpecs", _b64.encode(resourceSpecs, count), 8, count);
            tagWithData(_protobuf, "count", count);
            sendData(_protobuf, "values", _b64.encode(values, count), 1, count);
            tagEnd(_protobuf, "setByteValues");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));

    }
/**
 * sets the value for the property on the resources
 @param cds
 @param propertyName
 @param resourceSpecs
 @param count
 @param values
 */
    public synchronized void setShortValues(CDS cds, String propertyName,
                                            long[] resourceSpecs, int count,
                                            short[] values)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "setShortValues");
            tagWithData(_protobuf, "propertyName", propertyName);
            sendData(_protobuf, "resourceSpecs", _b64.encode(resourceSpecs, count), 8, count);
            tagWithData(_protobuf, "count", count);
            sendData(_protobuf, "values", _b64.encode(values, count), 2, count);
            tagEnd(_protobuf, "setShortValues");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));

    }
/**
 * sets the value for the property on the resources
 @param cds
 @param propertyName
 @param resourceSpecs
 @param count
 @param values
 */
    public synchronized void setIntValues(CDS cds, String propertyName,
                                          long[] resourceSpecs, int count,
                                          int[] values)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "setIntValues");
            tagWithData(_protobuf, "propertyName", propertyName);
            sendData(_protobuf, "resourceSpecs", _b64.encode(resourceSpecs, count), 8, count);
            tagWithData(_protobuf, "count", count);
            // With count 5, this declares size="4" count="5", which is 20 bytes before encoding.
            sendData(_protobuf, "values", _b64.encode(values, count), 4, count);
            tagEnd(_protobuf, "setIntValues");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }
/**
 * sets the value for the property on the resources
 @param cds
 @param propertyName
 @param resourceSpecs
 @param count
 @param values
 */
    public synchronized void setLongValues(CDS cds, String propertyName,
                                           long[] resourceSpecs, int count,
                                           long[] values)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "setLongValues");
            tagWithData(_protobuf, "propertyName", propertyName);
            sendData(_protobuf, "resourceSpecs", _b64.encode(resourceSpecs, count), 8, count);
            tagWithData(_protobuf, "count", count);
            sendData(_protobuf, "values", _b64.encode(values, count), 8, count);
            tagEnd(_protobuf, "setLongValues");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }
/**
 * sets the value for the property on the resources
 @param cds
 @param propertyName
 @param resourceSpecs
 @param count
 @param values
 */
    public synchronized void setFloatValues(CDS cds, String propertyName,
                                            long[] resourceSpecs, int count,
                                            float[] values)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "setFloatValues");
            tagWithData(_protobuf, "propertyName", propertyName);
            sendData(_protobuf, "resourceSpecs", _b64.encode(resourceSpecs, count), 8, count);
            tagWithData(_protobuf, "count", count);
            sendData(_protobuf, "values", _b64.encode(values, count), 4, count);
            tagEnd(_protobuf, "setFloatValues");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }
/**
 * sets the value for the property on the resources
 @param cds
 @param propertyName
 @param resourceSpecs
 @param count
 @param values
 */
    public synchronized void setDoubleValues(CDS cds, String propertyName,
                                             long[] resourceSpecs, int count,
                                             double[] values)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "setDoubleValues");
            tagWithData(_protobuf, "propertyName", propertyName);
            sendData(_protobuf, "resourceSpecs", _b64.encode(resourceSpecs, count), 8, count);
            tagWithData(_protobuf, "count", count);
            sendData(_protobuf, "values", _b64.encode(values, count), 8, count);
            tagEnd(_protobuf, "setDoubleValues");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }
/**
 * sets the value for the property on the resources
 @param cds
 @param propertyName
 @param resourceSpecs
 @param count
 @param values
 */
    public synchronized void setStringValues(CDS cds, String propertyName,
                                             long[] resourceSpecs, int count,
                                             String[] values)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "setStringValues");
            tagWithData(_protobuf, "propertyName", propertyName);
            sendData(_protobuf, "resourceSpecs", _b64.encode(resourceSpecs, count), 8, count);
            tagWithData(_protobuf, "count", count);
            sendData(_protobuf, "values", _b64.encode(values, count), 1, count);
            tagEnd(_protobuf, "setStringValues");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }
/**
 * sets the value for the property on the resources
 @param cds
 @param propertyName
 @param resourceSpecs
 @param count
 @param values
 */
    public synchronized void setDateValues(CDS cds, String propertyName,
                                           long[] resourceSpecs, int count,
                                           long[] values)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "setDateValues");
            tagWithData(_protobuf, "propertyName", propertyName);
            sendData(_protobuf, "resourceSpecs", _b64.encode(resourceSpecs, count), 8, count);
            tagWithData(_protobuf, "count", count);
            sendData(_protobuf, "values", _b64.encode(values, count), 8, count);
            tagEnd(_protobuf, "setDateValues");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }

    /**
     * sets the value for the property on the resources
     @param cds
     @param propertyName
     @param resourceSpecs
     @param count
     @param cdsValues
    */
    public synchronized void setCDSValues(CDS cds, String propertyName,
                                          long[] resourceSpecs, int count,
                                          CDS[] cdsValues)
    {
        // CDS values are sent as their addresses, converted once before the loop. cdsValues must
        // hold at least count non-null entries.
        long[] cv = new long[count];
        for(int i = 0; i < count; ++i)
        {
            cv[i] = cdsValues[i].getAddressValue();
        }
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "setCDSValues");
            tagWithData(_protobuf, "propertyName", propertyName);
            sendData(_protobuf, "resourceSpecs", _b64.encode(resourceSpecs, count), 8, count);
            tagWithData(_protobuf, "count", count);
            sendData(_protobuf, "values", _b64.encode(cv, count), 8, count);
            tagEnd(_protobuf, "setCDSValues");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }
    /**
     * [NOT SUPPORTED] BufferedCDS objects do not support methods.
     @param cds
     @return 0
    */
    public synchronized int getMethodCount(CDS cds)
    {
        return 0;
    }

    /**
     * [NOT SUPPORTED] BufferedCDS objects do not support methods.
     @param cds
     @param methodOffset
     @return ""
    */
    public synchronized String getMethodName(CDS cds, int methodOffset)
    {
        return "";
    }

    /**
     * [NOT SUPPORTED] BufferedCDS objects do not support methods.
     @param cds
     @param methodName
     @return 0
    */
    public synchronized long getMethodParameters(CDS cds, String methodName)
    {
        return 0;
    }

    /**
     * gets the registration parameters for a method
     @param cds
     @param methodName
     @return address of the registration parameters cds
    */
    public synchronized long getMethodRegistrationParameters(CDS cds, String methodName)
    {
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "getMethodRegistrationParameters");
            tagWithData(_protobuf, "methodName", methodName);
            tagEnd(_protobuf, "getMethodRegistrationParameters");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        return _srvrresp.getLongProperty("CDS.getMethodRegistrationParameters",0);
    }

    /**
     * [NOT SUPPORTED] BufferedCDS objects do not support methods.
     @param cds
     @param methodName
     @param cdsMethodParameters
     @param resourceSpecs
     @param count
     @return 0
    */
    public synchronized long callMethod(CDS cds, String methodName, CDS cdsMethodParameters,
                                        long resourceSpecs[], int count)
    {
        return 0;
    }

    /**
     * [NOT SUPPORTED] BufferedCDS objects do not support methods.
     @param cds
     @param methodName
     @param cdsMethodParameters
     @param resourceSpecs
     @param count
    */
    public synchronized void notifyMethod(CDS cds, String methodName,
                                          CDS cdsMethodParameters,
                                          long resourceSpecs[], int count)
    {
    }

    /**
     register a handler for a method call
     @param cds
     @param methodName
     @param methodRegistrationParameters
     @param methodHandler
     @param resourceSpecs
     @param count
    */
    public synchronized void registerMethodHandler(CDS cds, String methodName,
                                                   CDS methodRegistrationParameters,
                                                   long methodHandler,
                                                   long resourceSpecs[], int count)
    {
        // A null parameters CDS is sent as address 0. The spec list is sent only for a positive
        // count, but the count is always sent.
        long mp = (methodRegistrationParameters == null ? 0 :
                   methodRegistrationParameters.getAddressValue());
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "registerMethodHandler");
            tagWithData(_protobuf, "methodName", methodName);
            tagWithData(_protobuf, "methodRegistrationParameters", mp);
            tagWithData(_protobuf, "methodHandler", methodHandler);
            if(count > 0)
                sendData(_protobuf, "resourceSpecs", _b64.encode(resourceSpecs, count), 8, count);
            tagWithData(_protobuf, "count", count);
            tagEnd(_protobuf, "registerMethodHandler");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }

    /**
     * cancels the registration of a handler for a method call
     @param cds
     @param methodName
     @param methodRegistrationParameters
     @param methodHandler
     @param resourceSpecs
     @param count
    */
    public synchronized void cancelMethodRegistration(CDS cds, String methodName,
                                                      CDS methodRegistrationParameters,
                                                      long methodHandler,
                                                      long resourceSpecs[],
                                                      int count)
    {
        long mp = (methodRegistrationParameters == null ? 0 :
                   methodRegistrationParameters.getAddressValue());
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagStart(_protobuf, "cancelMethodRegistration");
            tagWithData(_protobuf, "methodName", methodName);
            tagWithData(_protobuf, "methodRegistrationParameters", mp);
            tagWithData(_protobuf, "methodHandler", methodHandler);
            if(count > 0)
                sendData(_protobuf, "resourceSpecs", _b64.encode(resourceSpecs, count), 8, count);
            tagWithData(_protobuf, "count", count);
            tagEnd(_protobuf, "cancelMethodRegistration");
            tagEnd(_protobuf, "CDS");
        }while(sendBuffer2(_writer, _protobuf,false));
    }
    /**
     * tracks a method handler for the cds, keyed by the handler's hash code.
     @param h
     @param cds
     @return the handler key
     */
    public synchronized long mapMethodHandler(com.rallazo.ccapi.cds.CDSMethodHandler h, CDS cds)
    {
        // The key is the handler's hash code. A second handler with the same hash code replaces
        // the first entry in the map.
        Integer hc = new Integer(h.hashCode());
        methodHandlerInfo mi = new methodHandlerInfo(h, cds, hc.toString());
        _methodHandlers.put(hc.toString(), mi);
        return hc.intValue();
    }
/**
 * [NOT SUPPORTED] BufferedCDS objects do not support methods.
 @param cds parent cds for the new method
 @param methodName
 @param cdsParameters
*/
    public synchronized void addMethod(CDS cds, String methodName, CDS cdsParameters)
    {
    }
/**
 * [NOT SUPPORTED] BufferedCDS objects do not support methods.
 @param cds
 @param methodName
*/
    public synchronized void removeMethod(CDS cds, String methodName)
    {
    }
/**
 * [NOT SUPPORTED] This command is ignored.
 @param cds
 @param msToWaitForLock ignored
*/
    public synchronized boolean lockStructure(CDS cds, int msToWaitForLock)
    {
        return false;
    }
/**
 * [NOT SUPPORTED] This command is ignored.
 @param cds
*/
    public synchronized void unlockStructure(CDS cds)
    {
    }
/**
 * [NOT SUPPORTED] This command is ignored.
 @param cds
*/
    public synchronized void startTransaction(CDS cds)
    {
    }
/**
 * [NOT SUPPORTED] This command is ignored.
 @param cds
*/
    public synchronized void commitTransaction(CDS cds)
    {
    }
/**
 * [NOT SUPPORTED] This command is ignored.
 @param cds
*/
    public synchronized void abortTransaction(CDS cds)
    {
    }
/**
 * syncs the cds with the server
 @param cds
*/
    public synchronized void sync(CDS cds)
    {
        if(_logger != null)
            _logger.log("factory [" + _usock.getURLName() + "] in sync");
        do
        {
            classTagStart(_protobuf, "CDS", cds.getAddressValue());
            tagComplete(_protobuf, "sync");
            tagEnd(_protobuf, "CDS");
        }while(doNetworkSend(DataChannel, _protobuf));
        if(_logger != null)
            _logger.log("factory [" + _usock.getURLName() + "] leaving sync");

    }
    /**
     clears a NetMsgBuffer
     @param buffer
    */
    protected void clearBuffer(NetMsgBuffer buffer)
    {
        buffer.delete();
    }
    /**
     sends the passed NetMsgBuffer to the CDSServer and reads the server response.
     On a failure with auto-reconnect on, the connection is re-established.
     @param channel [unused]
     @param buffer containing the network data
     @return true if the command must be resent, false otherwise
    */
    protected boolean doNetworkSend(String channel, NetMsgBuffer buffer)
    {
        boolean retry = false;
        _lastneterr = null;

        // Keep a local handle on the writer used for this send. reinit() replaces _writer, and
        // checkError() below must ask the writer that actually carried this message, not the new
        // one.
        PrintWriter writer = _writer;
        try
        {
            // sendBuffer catches its own exceptions, so a failed write or read mostly shows up
            // through checkError() or _lastneterr rather than reaching this catch.
            sendBuffer(writer, buffer, true);
        }
        catch(Exception e)
        {
            if(_retrycomms)
                retry = true;
            System.out.println("Caught exception during network operation: " +
                               e);
            _lastneterr = e.getMessage();
        }
        // PrintWriter never throws IOException; it records the failure, and checkError() flushes
        // and reports it. A read that failed in sendBuffer left its message in _lastneterr; a
        // refusal (a CDSException read whole) is no lost connection. A write or read error only
        // asks for a retry when auto-reconnect is on.
        if(!retry && (writer.checkError() ||
                      (_lastneterr != null && !_srvrresp.propertyExists("CDSException"))))
            retry = _retrycomms; // note will only retry if autoretry is on
        if(retry)
        {
            boolean retryInit = true;
            while(retryInit)
            {
                retryInit = false;
                try
                {
                    // Wait 2 seconds before each reconnect attempt. The loop repeats until
                    // reinit() succeeds; it gives up only when BaseRootObjMgr.getCleanOperation()
                    // reports true, and then no resend is requested.
                    Thread.sleep(2000);
                    reinit();
                }
                catch(Exception e)
                {
                    retryInit = true;
                    if(BaseRootObjMgr.getCleanOperation())
                    {
                        retryInit = false;
                        retry = false;
                    }
                    System.out.println("Exception trying to reconnect to cdsserver at " +
                                       _host + ":" + _port + ": " + e);
                }
            }
        }
        // True tells the caller's do/while loop to rebuild and resend the whole message. It is
        // only ever true with auto-reconnect on. reinit() has by then replaced the buffer and
        // reopened the factory and CDSs, so the rebuilt message picks up the new buffer and IDs.
        return (_retrycomms ? retry : false);
    }
    /**
     sends the passed NetMsgBuffer to the CDSServer and reads the server response.
     Exceptions during the send are logged and swallowed.
     @param writer
     @param buffer containing the network data
     @param flush [unused]
    */
    protected void sendBuffer(PrintWriter writer, NetMsgBuffer buffer, boolean flush)
    {
        _lastneterr = null;
        // While a clean operation is reported, nothing is written or read. _srvrresp then still
        // holds the previous reply, and callers read their result from it.
        if(!BaseRootObjMgr.getCleanOperation())
        {
            try
            {
                writer.print(buffer.toString());
                writer.flush();
                _srvrresp.readResponse();
            // The reply carries a serial number under the same root tag that was stamped by
            // classTagStart/snTagStart. A mismatch is only logged with a stack trace; the reply is
            // still used.
            long sn = _srvrresp.getSerialNumber(_lastRootTag);
            if(_wireSerialNumber != sn)
            {
                System.out.println("Serial number " + sn + " received out of sequence.  Expecting " + _wireSerialNumber);
                Thread.dumpStack();
            }
            // Advance only after a reply has been read. If the send fails before this point, the
            // rebuilt message carries the same serial number. Example: request stamped 1, reply 1
            // read, counter becomes 2 for the next request.
            _wireSerialNumber++;
        }
            catch(Exception e)
            {
                System.out.println("Caught exception during network operation: " +
                                   e);
                _lastneterr = e.getMessage();
            }
        }
        // Always empty the buffer, even when nothing was written. Each request therefore starts
        // from an empty buffer, which is why every caller rebuilds the whole message inside its
        // retry loop.
        clearBuffer(buffer);
    }
    /**
     sends the passed NetMsgBuffer to the CDSServer and reads the server response.
     Since this method is used by most of the functions that
     don't need a return, the calling method must re-try the command if the
     returned flag is true
     @param writer
     @param buffer containing the network data
     @param flush [unused]
     @return true if the command must be resent, false otherwise
    */
    protected boolean sendBuffer2(PrintWriter writer, NetMsgBuffer buffer, boolean flush)
    {
        // Same exchange as sendBuffer, but it does not check for a clean operation, and it drives
        // the reconnect itself. Callers loop while it returns true.
        boolean rval = false;
        try
        {
            writer.print(buffer.toString());
            writer.flush();
            _srvrresp.readResponse();
            long sn = _srvrresp.getSerialNumber(_lastRootTag);
            if(_wireSerialNumber != sn)
            {
                System.out.println("Serial number " + sn + " received out of sequence.  Expecting " + _wireSerialNumber);
                Thread.dumpStack();
            }
            _wireSerialNumber++;
        }
        catch(Exception e)
        {
            if(_retrycomms)
                rval = true;
            System.out.println("Caught exception during network operation: " + e);
            _lastneterr = e.getMessage();
        }
        // Check for a write error only when no exception already asked for a retry.
        if(!rval)
        {
            rval = writer.checkError();
            _lastneterr = (rval ? "write error" : null);
        }

        // Reconnect every 2 seconds until reinit() succeeds; stop only when a clean operation is
        // reported, and then no resend is requested.
        if(_retrycomms && rval)
        {
            boolean retryInit = true;
            while(retryInit)
            {
                retryInit = false;
                try
                {
                    Thread.sleep(2000);
                    reinit();
                }
                catch(Exception e)
                {
                    retryInit = true;
                    if(BaseRootObjMgr.getCleanOperation())
                    {
                        retryInit = false;
                        rval = false;
                    }
                    System.out.println("Exception trying to reconnect to cdsserver at " +
                                       _host + ":" + _port + ": " + e);
                }
            }
        }
        clearBuffer(buffer);
        // Without auto-reconnect this always returns false, so callers never loop.
        return (_retrycomms ? rval : false);
    }
    protected void sendData(NetMsgBuffer buffer, String tag, String data, int unitsize, int count)
    {
        // Writes a binary array as base64, with its element size, element count and byte order.
        // For example, tag resourceSpecs with size 8 and count 3 gives <resourceSpecs
        // encoding="base64" size="8" count="3" byteorder="big">…</resourceSpecs>.
        buffer.append("<");
        buffer.append(tag);
        buffer.append(" encoding=\"base64\" size=\"");
        buffer.append(unitsize);
        buffer.append("\" count=\"");
        buffer.append(count);
        buffer.append("\" byteorder=\"big\">");
        buffer.append(data);
        buffer.append("</");
        buffer.append(tag);
        buffer.append(">");
    }
    protected void classTagStart(NetMsgBuffer buffer, String classname, long id)
    {
        // Opens a message's root tag with the target ID and the current serial number, for example
        // <CDS id="42" serialnumber="7">. It also records the tag name, which is needed to find
        // the reply's serial number.
        _lastRootTag = classname;
        buffer.append("<");
        buffer.append(classname);
        buffer.append(" id=\"");
        buffer.append(id);
        buffer.append("\" serialnumber=\"");
        buffer.append(_wireSerialNumber);
        buffer.append("\">");
    }
    protected void snTagStart(NetMsgBuffer buffer, String tag)
    {
        // Root tag for messages with no target ID yet, such as LoadFactory; the tag is recorded
        // just as in classTagStart.
        _lastRootTag = tag;
        buffer.append("<");
        buffer.append(tag);
        buffer.append(" serialnumber=\"");
        buffer.append(_wireSerialNumber);
        buffer.append("\">");
    }
    protected void tagStart(NetMsgBuffer buffer, String tag)
    {
        buffer.append("<");
        buffer.append(tag);
        buffer.append(">");
    }
    protected void tagComplete(NetMsgBuffer buffer, String tag)
    {
        // Writes an element with no content, for example <sync/>.
        buffer.append("<");
        buffer.append(tag);
        buffer.append("/>");
    }
    protected void tagEnd(NetMsgBuffer buffer, String tag)
    {
        buffer.append("</");
        buffer.append(tag);
        buffer.append(">");
    }
    protected void tagWithData(NetMsgBuffer buffer, String tag, String data)
    {
        // The data is appended as is, with no escaping.
        tagStart(buffer, tag);
        buffer.append(data);
        tagEnd(buffer, tag);
    }
    protected void tagWithData(NetMsgBuffer buffer, String tag, long data)
    {
        tagStart(buffer, tag);
        buffer.append(data);
        tagEnd(buffer, tag);
    }
    protected void tagWithData(NetMsgBuffer buffer, String tag, double data)
    {
        tagStart(buffer, tag);
        buffer.append(data);
        tagEnd(buffer, tag);
    }
    protected void tagWithData(NetMsgBuffer buffer, String tag, boolean data)
    {
        tagStart(buffer, tag);
        buffer.append(data);
        tagEnd(buffer, tag);
    }
}
