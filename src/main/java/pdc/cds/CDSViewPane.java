package pdc.cds;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import pdc.utils.PDCEnv;

/**
 * Swing view of one CDS as a table: one column per visible property (a name not starting with
 * '.' and not Hidden in the property definitions) and one row per resource. The dot-prefixed
 * properties are read through an AttributesModel and colour the cells; its event handlers keep
 * the table current when another client changes the CDS.
 */
public class CDSViewPane extends JPanel
{
   /**
    * Width modes: default widths; shares of the pane's width from the PropStrWid values, as
    * CDSCache computes them; or PropWidth characters (default width where it is not positive).
    */
   public static final int DefaultWidth = 1;
   public static final int PercentageWidth = 2;
   public static final int CDSWidth = 3;

   CDSFactory _factory = null;
   com.rallazo.ccapi.cds.CDS _cds = null;
   String _cdsdef = null;
   AttributesModel _attrs = null;
   ViewModel _model = new ViewModel();
   JTable _table = null;
   int _widthMode = DefaultWidth;
   Timer _blinkTimer = null;
   boolean _blinkOn = false;

   /**
    * The events the attributes model passes on arrive on the monitor's poll thread; the table is
    * refreshed on the event thread. A value change keeps the selection; a structure or order
    * change (a header-row event) reloads the rows.
    */
   TableModelListener _eventListener = new TableModelListener()
   {
      public void tableChanged( final TableModelEvent e)
      {
         SwingUtilities.invokeLater( new Runnable()
         {
            public void run()
            {
               int rows = _model.getRowCount();
               if( e.getFirstRow() == TableModelEvent.HEADER_ROW || rows == 0)
               {
                  _model.fireTableDataChanged();
               }
               else
               {
                  _model.fireTableRowsUpdated( 0, rows - 1);
               }
            }
         });
      }
   };

   /**
    * Reaches the CDS server through the URL tunnel: urlbase is the base URL, service the server's
    * name there. A failure leaves the pane with no valid CDS.
    */
   public CDSViewPane( String factdef, String cdsdef, String urlbase, String service)
   {
      super( new BorderLayout());
      try
      {
         if( urlbase != null)
         {
            PDCEnv.setProperty( "pdc.var.URLBase", urlbase);
         }
         _factory = CDSFactory.loadFactory( factdef, null, null, service);
      }
      catch( Exception ex)
      {
         System.out.println( "CDSViewPane: error " + ex + " loading factory " + factdef + " service " + service);
      }
      setCDSDefinition( cdsdef);
   }

   /**
    * Reaches the CDS server at host and port; throws when the factory can't be built.
    */
   public CDSViewPane( String factdef, String cdsdef, String host, int port)
   {
      super( new BorderLayout());
      _factory = CDSFactory.loadFactory( factdef, host, port);
      setCDSDefinition( cdsdef);
   }

   /**
    * Builds the table; setWidthMode and setCDSDefinition may come before.
    */
   public void init()
   {
      _table = new JTable( _model);
      _table.setDefaultRenderer( Object.class, new AttributeRenderer());
      add( new JScrollPane( _table), BorderLayout.CENTER);
      applyWidths();
      _blinkTimer = new Timer( 500, new ActionListener()
      {
         public void actionPerformed( ActionEvent e)
         {
            _blinkOn = !_blinkOn;
            if( _attrs != null && _attrs.hasAttributes())
            {
               _table.repaint();
            }
         }
      });
      _blinkTimer.start();
   }

   /**
    * Drops the CDS and its handlers and the factory reference taken by the constructor.
    */
   public void release()
   {
      if( _blinkTimer != null)
      {
         _blinkTimer.stop();
         _blinkTimer = null;
      }
      releaseCDS();
      if( _factory != null)
      {
         _factory.cleanup();
         _factory = null;
      }
      refresh();
   }

   void releaseCDS()
   {
      if( _attrs != null)
      {
         _cds.cancelMethodRegistration( "EventPropertyValueChange", null, _attrs, null, 0);
         _cds.cancelMethodRegistration( "EventStructureChange", null, _attrs, null, 0);
         _cds.cancelMethodRegistration( "EventOrderChange", null, _attrs._oevent, null, 0);
         _attrs.removeTableModelListener( _eventListener);
         _attrs.release();
         _attrs = null;
      }
      if( _cds != null && _factory != null)
      {
         _factory.releaseCDS( _cds);
      }
      _cds = null;
      _model.clear();
   }

   public boolean isCDSValid()
   {
      return _cds != null && _cds.isValid();
   }

   /**
    * Opens def (an alias or a full definition, with ${variables}) in place of the current CDS.
    */
   public void setCDSDefinition( String def)
   {
      releaseCDS();
      _cdsdef = def;
      if( _factory != null && def != null)
      {
         try
         {
            _cds = _factory.getCDS( def, true);
         }
         catch( Exception ex)
         {
            System.out.println( "CDSViewPane: error " + ex + " opening " + def);
         }
      }
      if( isCDSValid())
      {
         _attrs = new AttributesModel( _factory, _cds);
         _attrs.addTableModelListener( _eventListener);
         _model.load();
      }
      refresh();
   }

   public String getCDSDefinition()
   {
      return _cdsdef;
   }

   public String getStringConfiguration()
   {
      return _cds != null ? _cds.getStringConfiguration() : null;
   }

   /**
    * The factory substitutes variables when a CDS is opened, so the definition is opened again.
    */
   public void setCDSVariable( String name, String value)
   {
      if( _factory != null)
      {
         _factory.setVariable( name, value);
         if( _cdsdef != null)
         {
            setCDSDefinition( _cdsdef);
         }
      }
   }

   public String getCDSVariable( String name)
   {
      return _factory != null ? _factory.getVariable( name) : null;
   }

   public void setWidthMode( int mode)
   {
      _widthMode = mode;
      applyWidths();
   }

   /**
    * -1 when no row is selected.
    */
   public long getSelectedResourceSpec()
   {
      int row = getSelectedRow();
      return row == -1 || _cds == null ? -1 : _cds.getResourceSpec( row);
   }

   public int getSelectedRow()
   {
      return _table != null ? _table.getSelectedRow() : -1;
   }

   public int getRowCount()
   {
      return _model.getRowCount();
   }

   public void clearSelection()
   {
      if( _table != null)
      {
         _table.clearSelection();
      }
   }

   /**
    * New columns on the event thread, then the widths of the width mode.
    */
   void refresh()
   {
      Runnable r = new Runnable()
      {
         public void run()
         {
            _model.fireTableStructureChanged();
            applyWidths();
         }
      };
      if( SwingUtilities.isEventDispatchThread())
      {
         r.run();
      }
      else
      {
         SwingUtilities.invokeLater( r);
      }
   }

   void applyWidths()
   {
      if( _table == null)
      {
         return;
      }
      int count = _table.getColumnCount();
      int chwidth = _table.getFontMetrics( _table.getFont()).charWidth( '0');
      if( _widthMode == CDSWidth)
      {
         _table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF);
      }
      else if( _widthMode == PercentageWidth)
      {
         _table.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS);
      }
      else
      {
         _table.setAutoResizeMode( JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
      }
      for( int i = 0; i < count; i++)
      {
         TableColumn tc = _table.getColumnModel().getColumn( i);
         int w = 75;
         int min = 15;
         if( _widthMode == CDSWidth && _model.getColumnWidth( i) > 0)
         {
            w = _model.getColumnWidth( i) * chwidth;
         }
         else if( _widthMode == PercentageWidth)
         {
            // preferred widths past any pane's width, with no minimum, shrink in proportion
            w = Math.max( 1, _model.getPercentageWidth( i)) * 100;
            min = 0;
         }
         tc.setMinWidth( min);
         tc.setPreferredWidth( w);
         tc.setWidth( w);
      }
      _table.doLayout();
   }

   /**
    * The CDS's column (in the attributes model) for an attribute of property pnm: the property's
    * own ".pnm:attr" first, else the row-wide ".:attr"; -1 when neither exists.
    */
   int attributeColumn( String pnm, String attr)
   {
      int col = -1;
      if( _attrs != null && _attrs.hasAttributes())
      {
         col = _attrs.attributeToColumn( pnm, attr);
         if( col == -1)
         {
            col = _attrs._visualAttributes.attributeToColumn( attr);
         }
      }
      return col;
   }

   String attributeValue( int row, String pnm, String attr)
   {
      int col = attributeColumn( pnm, attr);
      return col == -1 ? null : (String)_attrs.getValueAt( row, col);
   }

   /**
    * A colour as a name of java.awt.Color ("red", "RED"), "#rrggbb", "0xrrggbb" or a decimal
    * integer; null when empty or not a colour.
    */
   static Color parseColor( String s)
   {
      Color c = null;
      if( s != null && s.trim().length() > 0)
      {
         s = s.trim();
         try
         {
            c = Color.decode( s);
         }
         catch( NumberFormatException ex)
         {
            String[] names = { s, s.toLowerCase(), s.toUpperCase() };
            for( int i = 0; i < names.length && c == null; i++)
            {
               try
               {
                  c = (Color)Color.class.getField( names[i]).get( null);
               }
               catch( Exception e)
               {
               }
            }
         }
      }
      return c;
   }

   /**
    * A blink value is on unless empty, "0" or "false".
    */
   static boolean isOn( String s)
   {
      return s != null && !( s.trim().length() == 0 || s.trim().equals( "0") || s.trim().equalsIgnoreCase( "false"));
   }

   /**
    * Background and foreground of a cell, each null where the CDS names none. While a blinking
    * cell is in its blink phase it shows blinkbackground/blinkforeground, or, with neither,
    * its two colours swapped.
    */
   Color[] cellColors( int row, String pnm, boolean blinkphase, Color defbg, Color deffg)
   {
      Color bg = parseColor( attributeValue( row, pnm, "background"));
      Color fg = parseColor( attributeValue( row, pnm, "foreground"));
      if( blinkphase && isOn( attributeValue( row, pnm, "blink")))
      {
         Color bbg = parseColor( attributeValue( row, pnm, "blinkbackground"));
         Color bfg = parseColor( attributeValue( row, pnm, "blinkforeground"));
         if( bbg == null && bfg == null)
         {
            bbg = fg != null ? fg : deffg;
            bfg = bg != null ? bg : defbg;
         }
         bg = bbg != null ? bbg : bg;
         fg = bfg != null ? bfg : fg;
      }
      return new Color[] { bg, fg };
   }

   class AttributeRenderer extends DefaultTableCellRenderer
   {
      public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
                                                      boolean hasFocus, int row, int column)
      {
         Component c = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column);
         if( !isSelected)
         {
            Color[] colors = { null, null };
            try
            {
               colors = cellColors( row, table.getColumnName( column), _blinkOn, table.getBackground(), table.getForeground());
            }
            catch( Exception ex)
            {
            }
            c.setBackground( colors[0] != null ? colors[0] : table.getBackground());
            c.setForeground( colors[1] != null ? colors[1] : table.getForeground());
         }
         return c;
      }
   }

   /**
    * The visible properties, with their widths from the property definitions.
    */
   class ViewModel extends AbstractTableModel
   {
      Vector _names = new Vector();
      Vector _widths = new Vector();
      int[] _percentages = new int[0];

      void clear()
      {
         _names = new Vector();
         _widths = new Vector();
         _percentages = new int[0];
      }

      void load()
      {
         Vector names = new Vector();
         Vector widths = new Vector();
         Vector strwidths = new Vector();
         int total = 0;
         int count = (int)_cds.getPropertyCount();
         com.rallazo.ccapi.cds.CDS defs = _cds.getPropertyDefinitions();
         long[] specs = new long[count];
         defs.getResourceSpecs( specs, 0, count);
         for( int i = 0; i < count; i++)
         {
            String nm = _cds.getPropertyName( i);
            if( nm != null && nm.length() > 0 && nm.charAt( 0) != '.'
                && defs.getIntValue( "Hidden", specs[i]) == 0)
            {
               int w = 0;
               try
               {
                  w = Integer.parseInt( defs.getStringValue( "PropWidth", specs[i]));
               }
               catch( Exception ex)
               {
               }
               int sw = defs.getIntValue( "PropStrWid", specs[i]);
               names.addElement( nm);
               widths.addElement( new Integer( w));
               strwidths.addElement( new Integer( sw));
               total += sw;
            }
         }
         // as CDSCache: truncated shares of the PropStrWid total, at least 1; none when it is 0
         int[] pct = new int[names.size()];
         for( int i = 0; i < pct.length && total > 0; i++)
         {
            pct[i] = Math.max( 1, ((Integer)strwidths.elementAt( i)).intValue() * 100 / total);
         }
         _names = names;
         _widths = widths;
         _percentages = pct;
      }

      int getColumnWidth( int col)
      {
         return col < _widths.size() ? ((Integer)_widths.elementAt( col)).intValue() : 0;
      }

      int getPercentageWidth( int col)
      {
         return col < _percentages.length ? _percentages[col] : 0;
      }

      public int getColumnCount()
      {
         return _names.size();
      }

      public String getColumnName( int col)
      {
         return (String)_names.elementAt( col);
      }

      public int getRowCount()
      {
         return isCDSValid() ? (int)_cds.getResourceCount() : 0;
      }

      public Object getValueAt( int row, int col)
      {
         com.rallazo.ccapi.cds.CDS cds = _cds;
         return cds == null ? null : cds.getStringValue( (String)_names.elementAt( col), cds.getResourceSpec( row));
      }
   }
}
