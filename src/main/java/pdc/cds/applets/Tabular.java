/*
 * Applet that reads its page parameters in start, builds a CDSViewPane from either a service and
 * base URL or a host and numeric port, and shows it in the content pane, or shows an error label
 * if it cannot be built. start raises the CDSFactory and URLSocketReader reference counts and stop
 * lowers them and releases the pane, so each start must be matched by a stop. The applet marks
 * itself present on the page's top window as "applet" plus its name, and passes reader timeouts
 * and exceptions on to page JavaScript functions. Its other public methods delegate to the pane
 * and return fixed defaults when there is none.
 */
package pdc.cds.applets;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.HeadlessException;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JLabel;

import netscape.javascript.JSObject;

import pdc.cds.CDSFactory;
import pdc.cds.CDSViewPane;
import pdc.utils.PDCEnv;
import pdc.utils.URLReaderMonitorListener;
import pdc.utils.URLSocketReader;

public class Tabular extends JApplet implements URLReaderMonitorListener {
    Container _content;
    int _size = 12;
    CDSViewPane _viewpane = null;
    String _name = "noname";
    boolean _reset = true;
    String _language = null;
    /**
     * Both reader-monitor limits default to 5 and are replaced only by parameters that parse as
     * integers, so a value such as "abc" keeps 5.
     */
    int _urlexcnt = 5;
    int _urltimeout = 5;

    public Tabular() throws HeadlessException {
    }


    public void start() {
        getParameter("subsys");
        String cdsdef = getParameter("cdsdef");
        getParameter("cachesize");
        String service = getParameter("service");
        String base = getParameter("urlbase");
        _language = getParameter("locale");
        String factdef = getParameter("factdef");
        final String reset = getParameter("reset");
        String host = getParameter("host");
        String port = getParameter("port");
        String wp = getParameter("defaultwidth");
        String ccw = getParameter("widthfromcds");
        String cpw = getParameter("percentagewidth");
        String pdc = getParameter("pdc_var_URLExceptionCount");
        if (pdc != null) {
            try {
                _urlexcnt = Integer.parseInt(pdc);
            } catch (Exception e) {
                _urlexcnt = 5;
            }
        }
        pdc = getParameter("pdc_var_URLReaderTimeOut");
        if (pdc != null) {
            try {
                _urltimeout = Integer.parseInt(pdc);
            } catch (Exception e) {
                _urltimeout = 5;
            }
        }

        String cdsdefinition = null;
        // The full locale is appended unless it starts with "en": locale "fr_CA" with cdsdef
        // "orders" gives "orders_fr_CA", while "en_US" or no locale leaves "orders".
        if (_language != null && !_language.startsWith("en")) {
            cdsdefinition = cdsdef + "_" + _language;
        } else
            cdsdefinition = cdsdef;

        String enc = getParameter("encoding");
        if (enc != null)
            PDCEnv.setProperty("pdc.server.encoding", enc);
        else
            PDCEnv.setProperty("pdc.server.encoding", "UTF-8");
        System.out.println("ObjMgrJApplet. encoding " + PDCEnv.getProperty("pdc.server.encoding", null));

        if (factdef == null) {
            factdef = "";
        }

        _name = getParameter("appletname");

        // A failed JavaScript call is ignored, so the applet still loads where no page bridge
        // exists.
        try {
            JSObject win = JSObject.getWindow(this);
            JSObject top = (JSObject) win.getMember("top");
            top.setMember("applet" + _name, Boolean.TRUE);
        } catch (Exception e) {
        }


        // Only the exact word "false", in any case, turns reset off; a missing or other value
        // leaves it true.
        if (reset != null && reset.equalsIgnoreCase("false"))
            _reset = false;

        PDCEnv.setProperty("pdc.cds.cachesize", "200");
        CDSFactory.IncrementReferenceCount();
        URLSocketReader.IncrementReferenceCount();

        _content = getContentPane();
        // Clearing the content pane first means a second start replaces the earlier view instead
        // of adding a second one.
        _content.removeAll();
        _content.setLayout(new BorderLayout());
        // A service parameter takes precedence over host and port. Without it, a missing or
        // non-numeric port, or any exception from the constructor, leaves the pane null and the
        // error label is shown.
        if (service != null)
            _viewpane = new CDSViewPane(factdef, cdsdefinition, base, service);
        else {
            int p = 0;
            try {
                p = Integer.parseInt(port);
                _viewpane = new CDSViewPane(factdef, cdsdefinition, host, p);
            } catch (Exception e) {
                _viewpane = null;
            }
        }

        if (_viewpane != null) {
            // If the localized definition is not valid, the pane falls back to the unsuffixed
            // cdsdef.
            if (!_viewpane.isCDSValid()) {
                _viewpane.setCDSDefinition(cdsdef);
            }
            URLSocketReader reader = URLSocketReader.GetURLSocketReader();
            if (reader != null)
                reader.addTimeoutListener(this, _urlexcnt, _urltimeout);
            // Width modes: 1 default, 2 percentage, 3 taken from the CDS
            boolean check = true;
            // Only the first width parameter present is examined, in the order defaultwidth,
            // percentagewidth, widthfromcds. For example, percentagewidth="no" together with
            // widthfromcds="true" gives the default width, because the non-null percentage
            // parameter blocks the CDS branch.
            if (wp != null)
                check = true;
            else if (cpw != null) {
                boolean wper = false;
                wper = (cpw.equalsIgnoreCase("true") || cpw.equalsIgnoreCase("t"));
                if (wper) {
                    _viewpane.setWidthMode(CDSViewPane.PercentageWidth);
                    check = false;
                }
            } else if (ccw != null) {
                boolean wper = false;
                wper = (ccw.equalsIgnoreCase("true") || ccw.equalsIgnoreCase("t"));
                if (wper) {
                    _viewpane.setWidthMode(CDSViewPane.CDSWidth);
                    check = false;
                }
            }
            if (check) {
                _viewpane.setWidthMode(CDSViewPane.DefaultWidth);
            }

            _content.add(_viewpane, BorderLayout.CENTER);
            _viewpane.init();
        } else {
            JLabel label = new JLabel("Error creating the tabular, please check your configuration and try again");
            _content.add(label, BorderLayout.CENTER);
        }
        setVisible(true);
    }

    /**
     * Reports a reader timeout to the page function readermonitortimedout with no arguments; any
     * failure of the call is ignored.
     */
    public void monitorTimeOut(long time) {
        System.out.println("The urlreader monitor has timedout by " + time);
        try {
            JSObject win = JSObject.getWindow(this);
            Object[] parms = null;
            win.call("readermonitortimedout", parms);
        } catch (Exception e) {
        }
    }

    /**
     * Same as monitorTimeOut, but calls the page function readermonitorexception.
     */
    public void monitorException() {
        System.out.println("The urlreader monitor has finished");
        try {
            JSObject win = JSObject.getWindow(this);
            Object[] parms = null;
            win.call("readermonitorexception", parms);
        } catch (Exception e) {
        }
    }

    public void testEnv() {
        System.out.println("======= Testing Env =========");
        Properties props = PDCEnv.getProperties();
        if (props != null) {
            Enumeration en = props.propertyNames();
            while (en.hasMoreElements()) {
                String nm = (String) en.nextElement();
                String v = props.getProperty(nm);
                System.out.println(nm + " = " + v);
            }
        }

    }

    public void init() {
        // Only logs; all setup happens in start.
        System.out.println("Tabular.start. code " + hashCode() + " thread hash " + Thread.currentThread().hashCode());

    }

    public void stop() {
        System.out.println("Tabular.stop");
        try {
            JSObject win = JSObject.getWindow(this);
            JSObject top = (JSObject) win.getMember("top");
            top.setMember("applet" + _name, Boolean.FALSE);
        } catch (Exception e) {
            System.out.println("Error calling JavaScript: " + e);
        }
        // These decrements balance the increments in start and run even when no pane was built,
        // because start increments before building it.
        CDSFactory.DecrementReferenceCount();
        URLSocketReader.DecrementReferenceCount();
        if (_viewpane != null)
            _viewpane.release();

    }

    public void destroy() {
        System.out.println("Tabular.destroy");
    }

    public long getSelectedResourceSpec() {
        // Returns -1 when there is no pane.
        long spec = -1;
        if (_viewpane != null)
            spec = _viewpane.getSelectedResourceSpec();
        return spec;
    }

    public int getRowCount() {
        int count = 0;
        if (_viewpane != null)
            count = _viewpane.getRowCount();
        return count;
    }

    public int getSelectedRow() {
        int row = -1;
        if (_viewpane != null)
            row = _viewpane.getSelectedRow();
        return row;
    }

    public boolean isCDSValid() {
        return _viewpane != null ? _viewpane.isCDSValid() : false;
    }

    public void clearSelection() {
        if (_viewpane != null)
            _viewpane.clearSelection();
    }

    public void setCDSVariable(String name, String value) {
        if (_viewpane != null)
            _viewpane.setCDSVariable(name, value);
    }

    public void setCDSDefinition(String def) {
        if (_viewpane != null) {
            boolean check = false;
            String cdsdef = null;
            // Unlike start, only the part before the first underscore is appended: locale "fr_CA"
            // with def "orders" tries "orders_fr". If that is not valid, the plain def is set
            // instead. Nothing is set when there is no pane.
            if (_language != null && !_language.startsWith("en")) {
                check = true;
                int ndx = _language.indexOf("_");
                if (ndx != -1)
                    cdsdef = def + "_" + _language.substring(0, ndx);
                else
                    cdsdef = def + "_" + _language;
            } else
                cdsdef = def;
            _viewpane.setCDSDefinition(cdsdef);
            if (!_viewpane.isCDSValid() && check) {
                _viewpane.setCDSDefinition(def);
            }
        }
    }

    public String getCDSVariable(String var) {
        // Returns an empty string when there is no pane or the pane's lookup throws.
        String val = "";
        try {
            val = _viewpane != null ? _viewpane.getCDSVariable(var) : "";
        } catch (Exception e) {
        }
        return val;
    }

    public String getCDSDefinition() {
        String def = null;
        if (_viewpane != null)
            def = _viewpane.getCDSDefinition();
        return def;
    }

    public String getStringConfiguration() {
        String def = null;
        if (_viewpane != null)
            def = _viewpane.getStringConfiguration();
        return def;
    }
}
