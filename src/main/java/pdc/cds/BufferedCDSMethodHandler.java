package pdc.cds;

import java.lang.ref.WeakReference;

import com.rallazo.ccapi.cds.CDS;
import com.rallazo.ccapi.cds.CDSMethodHandler;

/**
 * Holds three handlers that forward CDS events to a BufferedCDS held only through a WeakReference.
 * Registering these handlers therefore does not keep the BufferedCDS alive.
 */
public class BufferedCDSMethodHandler {

    protected WeakReference _bufcds=null;
    // data change handler
    class dataHandler implements CDSMethodHandler {
        public CDS callMethod(CDS p_methodReturn,CDS p_methodParameters,long[] p_resourceSpecs,int p_resourceCount){
            // not used now.
            return null;
        }
        public void notifyMethod(CDS p_methodCall,CDS p_methodParameters,long[] p_resourceSpecs,int p_resourceCount){
            // let the buffered cds handle this; an event with no buffered cds is ignored
            BufferedCDS cds = getBufferedCDS();
            if (cds != null)
                cds.handleDataUpdate(p_methodCall, p_methodParameters, p_resourceSpecs, p_resourceCount);
        }
    }

    // structure change handler
    class structureHandler implements CDSMethodHandler {
        public CDS callMethod(CDS p_methodReturn,CDS p_methodParameters,long[] p_resourceSpecs,int p_resourceCount){
            // not used now.
            return null;
        }
        public void notifyMethod(CDS p_methodCall,CDS p_methodParameters,long[] p_resourceSpecs,int p_resourceCount){
            // let the buffered cds handle this; an event with no buffered cds is ignored
            BufferedCDS cds = getBufferedCDS();
            if (cds != null)
                cds.handleStructUpdate(p_methodCall, p_methodParameters, p_resourceSpecs, p_resourceCount);
        }
    }

    // order change handler
    class orderHandler implements CDSMethodHandler {
        public CDS callMethod(CDS p_methodReturn,CDS p_methodParameters,long[] p_resourceSpecs,int p_resourceCount){
            // not used now.
            return null;
        }
        public void notifyMethod(CDS p_methodCall,CDS p_methodParameters,long[] p_resourceSpecs,int p_resourceCount){
            // let the buffered cds handle this; an event with no buffered cds is ignored
            BufferedCDS cds = getBufferedCDS();
            if (cds != null)
                cds.handleOrderMethod();
        }
    }

    // default storage for the method handlers
    protected dataHandler _dataHandler = new dataHandler();
    protected structureHandler _structHandler = new structureHandler();
    /**
     * The order handler exists only if the constructor asked for it, so getOrderHandler may return
     * null.
     */
    protected orderHandler _orderHandler = null;

    public BufferedCDSMethodHandler(boolean createOrderHandler) {
        if(createOrderHandler) {
            _orderHandler = new orderHandler();
        }

    }
    public CDSMethodHandler getDataHandler() {
        return _dataHandler;
    }

    public CDSMethodHandler getStructureHandler() {
        return _structHandler;
    }

    public CDSMethodHandler getOrderHandler() {
        return _orderHandler;
    }

    /**
     * The keys are the handlers' hashCode values widened to long, since these inner classes don't
     * override hashCode. getOrderKey gives 0 when there is no order handler.
     */
    public long getDataKey() {
        return _dataHandler.hashCode();
    }
    public long getStructureKey() {
        return _structHandler.hashCode();
    }
    public long getOrderKey() {
        return (_orderHandler == null? 0 : _orderHandler.hashCode());
    }

    public void setCDS(BufferedCDS cds) {
        _bufcds = new WeakReference(cds);
    }

    /**
     * This returns null before setCDS has run and once the BufferedCDS has been collected. The
     * forwarding handlers then ignore the event.
     */
    public BufferedCDS getBufferedCDS() {
        return (_bufcds == null? null : (BufferedCDS)_bufcds.get());
    }

}
