/*
 * Shows a list of Difference entries in a one-column table and copies their infoText values to the
 * clipboard. A caller passes the list to setData, which copies and sorts it (or puts in a single
 * placeholder entry when the list is null or empty) and then rebuilds the table model through
 * prepareTable. The table model and the copy button both read the same differences field, so the
 * clipboard receives the entries currently listed, in the same order. The button sits above the
 * scrolling table and also fires on Ctrl+C while the window has focus. setData has to run before
 * the table is displayed or the button is pressed, because differences starts out null.
 */
package bellavo.panel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import tangram.dm.Difference;
import tangram.library.Nat;
import tangram.library.TngUtilities;
import tangram.swing.component.button.TngButton;
import tangram.swing.container.TngScrollPane;
import tangram.swing.icon.TngIcon;
import tangram.swing.panel.TngPanel;
import tangram.swing.table.component.TngTable;
import tangram.swing.table.component.TngTableColumn;
import tangram.swing.table.component.TngTableRow;
import tangram.swing.table.model.TngTableModel;
import tangram.swing.table.renderer.TngTableRendererCell;

public class PanelDifferencesAll extends TngPanel
{

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngScrollPane jScrollPane2 = new TngScrollPane();
    private TngTable table = new TngTable();
    private TngTableModel tableModel;
    /**
     * The panel's own list of the entries on display. Each setData call replaces it, and both the
     * table model rows and the clipboard action read it.
     */
    private ArrayList<Difference> differences;
    private TngButton jButton1 = new TngButton();

    /**
     * Constructor
     */
    public PanelDifferencesAll()
    {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // =========================================================================
    // Private
    // =========================================================================
    /**
     * Initialize
     *
     * @throws Exception
     */
    private void jbInit() throws Exception
    {

        this.setTitle(Nat.x("Zoznam zmien"));
        this.setSize(new Dimension(484, 355));
        this.setLayout(gridBagLayout1);
        jButton1.setText(Nat.x("Skopírovať do Clipboardu"));
        jButton1.setIcon(TngIcon.getIcon("wizard.png"));
        jButton1.setToolTipText(Nat.x("Skopírovať do Clipboardu <Ctrl+C>"));
        // The Ctrl+C binding uses window-focus scope, so it applies wherever focus sits inside the
        // window. Its handler only clicks the button, so the keyboard and the mouse both go
        // through the action listener added below.
        jButton1.registerKeyboardAction(
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        jButton1.doClick();
                    }
                },
                KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK),
                JComponent.WHEN_IN_FOCUSED_WINDOW
        );
        jButton1.addActionListener(
                new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        jButton1_actionPerformed(e);
                    }
                });
        jScrollPane2.getViewport().add(table, null);
        // The table goes in grid row 1 with weight 1.0 in both directions and BOTH fill, so it
        // takes all the extra space. The button in row 0 has zero weight and no fill, so it keeps
        // its preferred size.
        this.add(
                jScrollPane2,
                        new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0)
        );
        this.add(
                jButton1,
                        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0)
        );
    }

    // =========================================================================
    // Public
    // =========================================================================
    public void setData(ArrayList<Difference> diffs)
    {
        // A null or empty input becomes a one-entry list that holds only a placeholder infoText.
        // The table then shows a single row, and the clipboard copy yields that text followed by a
        // line break instead of an empty string.
        if (diffs == null || diffs.size() == 0) {
            // bez zmien
            differences = new ArrayList<>(1);
            Difference d = new Difference();
            d.infoText = Nat.x("žiadne zmeny");
            differences.add(d);
        } else {
            // normal differencies
            differences = new ArrayList<>(diffs.size());
            // transfer
            for (Difference diff : diffs) {
                // The entries go into a new list so that sorting does not reorder the caller's
                // list. The Difference objects themselves are shared with the caller.
                differences.add(diff);
            }
            // The sort is ascending by infoText using String.compareTo, so it is case-sensitive by
            // character code; for example "Zoo" sorts before "apple". A null element compares as
            // equal to anything.
            Collections.sort(
                    differences,
                    new Comparator<Difference>() {

                        @Override
                        public int compare(Difference o1, Difference o2)
                        {
                            if (o1 == null || o2 == null)
                                return 0;
                            return o1.infoText.compareTo(o2.infoText);
                        }
                    }
            );

        };

        // The model is rebuilt on every call, so a second setData replaces the rows instead of
        // adding to them.
        prepareTable();
    }
    private static final Color COLOR_DEL = new Color(200, 0, 0);

    private void prepareTable()
    {
        table.setDefaultRenderer(
                TngTableColumn.class,
                new TngTableRendererCell()
        );
        // The anonymous model reads its row count and its cells from the differences field at the
        // moment the table asks for them.
        tableModel = new TngTableModel() {

            @Override
            protected void prepareData()
            {
                countRows = differences.size();
            }

            @Override
            protected void getRowValues(TngTableRow r)
            {
                Difference diff = differences.get(r.irow);
                // The cell text comes from toString(), whereas the clipboard action copies
                // infoText.
                r.values[0] = diff.toString();
                // Dropped columns and tables are drawn in COLOR_DEL. All others keep the
                // renderer's default colour.
                if (diff.action == Difference.DROP_COLUMN || diff.action == Difference.DROP_TABLE) {
                    r.foregroundColor = COLOR_DEL;
                }
            }

        };

        TngTableColumn c[] = new TngTableColumn[1];
        c[0] = new TngTableColumn(Nat.x("Popis zmeny"));
        // Ordering is switched off on the only column, so the table keeps the infoText order set
        // in setData.
        c[0].canOrdered = false;

        tableModel.setColumns(c);

        table.setModel(tableModel);
        table.refreshAndReset();

    }

    private void jButton1_actionPerformed(ActionEvent e)
    {
        // copy to clipboard
        StringBuilder sb = new StringBuilder();
        for (Difference diff : differences) {
            // Each entry ends with CRLF, the last one included. Three entries therefore give three
            // lines plus a trailing line break.
            sb.append(diff.infoText + "\r\n");
        }
        TngUtilities.setClipboard(sb.toString());

    }

}
