/*
 * A command-line demo that connects with the URL, user and password in args[0..2] and then, on the
 * Swing event thread, opens one of three forms chosen by args[3]. "code" opens a generic table
 * form for the table named in args[4]. "doch" opens DochForm for the key in args[4]. Any other
 * value is taken as a key, and that record is shown in a viewer built from its sablona template.
 * The connection is closed after the modal form ends, when the viewer window closes, or when an
 * exception reaches the event-thread catch.
 */
package example;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import tangram.dm.buffer.eko.Doch;
import tangram.dm.buffer.eko.ext.DochExt;
import tangram.forms.TngFormDataAccessorDoch;
import tangram.forms.TngForms;
import tangram.forms.visual.TngFormViewer;
import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.swing.TngSwing;
import tangram.swing.component.TngLabel;
import tangram.swing.component.field.TngFieldString;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanelForm;
import tangram.swing.panel.TngPanelFormAuto;
import tangram.swing.panel.TngPanelFormUni;

/**
 * Príklad formulárov tangram; šablóny formulárov sú v adresári forms pracovného adresára.
 * <pre>
 * java -cp target/bellavo.jar example.FormExample url user password DOCH-key           formulár dokumentu
 * java -cp target/bellavo.jar example.FormExample url user password code table [code]  položka číselníka (nová alebo oprava)
 * java -cp target/bellavo.jar example.FormExample url user password doch DOCH-key [copy] šablóna dokumentu (oprava alebo kópia)
 * </pre>
 */
public class FormExample
{
  public static void main(final String[] args) throws Exception
  {
    TngSwing.initialize("FormExample", args);
    // The connection opens on the main thread before any window exists, so a failed connect makes
    // main throw and nothing is shown.
    final TngConnection conn = new TngConnection(args[0], args[1], args[2]);
    conn.connect();
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        try
        {
          // Example: "url user pw code T 5" edits key 5 of table T, and "url user pw doch K copy"
          // copies K. Too few arguments throw ArrayIndexOutOfBoundsException, which the catch
          // below handles like any other error.
          if(args[3].equals("code"))
            runForm(conn, createFormUni(conn, args[4]), args.length > 5 ? args[5] : null, false);
          else if(args[3].equals("doch"))
            runForm(conn, new DochForm(conn), args[4], args.length > 5 && args[5].equals("copy"));
          else
            showDocument(conn, args[3]);
        }
        catch(Exception e)
        {
          TngSwing.exceptionShow(e);
          // The normal paths close the connection themselves, in runForm or in the viewer's
          // windowClosed, so this close covers only the failure path.
          conn.close();
        }
      }
    });
  }

  // formular dokumentu DOCH s hodnotami v DOCR
  private static void showDocument(final TngConnection conn, String key) throws Exception
  {
    DochExt doch = new DochExt();
    // A false result means no row has that key, and it becomes a visible error instead of an empty
    // viewer.
    if(!doch.selectByPrimaryKeys(conn, new Object[] {key}))
      throw new Exception(Nat.x("Dokument %1 neexistuje", key));
    TngFormDataAccessorDoch accessor = new TngFormDataAccessorDoch();
    accessor.setData(conn, doch);

    // The record's sablona value names the form structure that is loaded, and the accessor
    // supplies that form's data from the selected record.
    JFrame frame = TngFormViewer.createViewerAsFrame(TngForms.loadStruct(doch.sablona.getValue()), accessor);
    TngSwing.mainWindow = frame;
    frame.setTitle(Nat.x("Dokument %1", key));
    // DISPOSE_ON_CLOSE is what makes windowClosed fire below; with HIDE_ON_CLOSE the connection
    // would never be closed.
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosed(WindowEvent e)
      {
        conn.close();
      }
    });
    frame.setSize(1000, 760);
    frame.setVisible(true);
  }

  private static TngPanelFormUni createFormUni(TngConnection conn, String table)
  {
    TngPanelFormUni form = new TngPanelFormUni();
    form.setData(conn, table, new Point(10, 100));
    return form;
  }

  // novy zaznam bez kluca, inak oprava alebo kopia zaznamu s klucom
  private static void runForm(TngConnection conn, TngPanelForm form, String key, boolean copy) throws Exception
  {
    // A null key gives OP_INSERT, a key with copy=true gives OP_COPY, and any other key gives
    // OP_EDIT.
    int operation = key == null ? TngPanelForm.OP_INSERT : copy ? TngPanelForm.OP_COPY : TngPanelForm.OP_EDIT;
    // Short-circuit evaluation means the dialog opens only if setData succeeds, and the commit
    // runs only when both calls return true.
    if(form.setData(operation, new String[] {key}) && TngDlg.runModal(form, TngDlg.BUTTON_OK | TngDlg.BUTTON_CANCEL))
    {
      conn.commit();
      System.out.println(Nat.x("Uložený záznam %1", form.getId()));
    }
    // The connection is closed after a cancel or a failed setData too, so it is finished after one
    // form run. Exceptions skip this line and are closed by the caller's catch.
    conn.close();
  }

  /**
   * Formulár šablóny dokumentu DOCH.
   */
  static class DochForm extends TngPanelFormAuto<Doch>
  {
    /**
     * createConn returns this connection, so the form works on the caller's connection rather than
     * opening its own.
     */
    private TngConnection connection;
    private TngLabel jLabel = new TngLabel();
    private TngFieldString jSablona = new TngFieldString();

    DochForm(TngConnection connection)
    {
      this.connection = connection;
      try
      {
        // Errors from building the layout are shown and not thrown, so the form may still be
        // constructed with only part of its layout.
        jbInit();
      }
      catch(Exception e)
      {
        TngSwing.exceptionShow(e);
      }
    }

    private void jbInit() throws Exception
    {
      setTitle(Nat.x("Dokument"));
      setLayout(new GridBagLayout());
      jLabel.setText(Nat.x("Šablóna"));
      jSablona.setColumns(20);
      jSablona.setValueCanNull(false);
      // GridBagLayout row 0 puts the label right-aligned in column 0 and the field in column 1,
      // where weight 1 lets it stretch horizontally.
      add(jLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
      add(jSablona, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    }

    @Override
    protected TngConnection createConn()
    {
      return connection;
    }

    @Override
    protected Doch createRecord()
    {
      return new Doch();
    }

    @Override
    protected void fillGui() throws Exception
    {
      // fillGui and fillRecord are the two directions of the same mapping, between record.sablona
      // and the single text field.
      jSablona.setString(record.sablona.getValue());
    }

    @Override
    protected void fillRecord() throws Exception
    {
      record.sablona.setValue(jSablona.getString());
      record.sablona.propertyChange(null);
    }
  }
}
