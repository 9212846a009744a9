/*
 * Lets the user pick one profile name for a bulk change of users' profiles. Each time the panel is
 * about to be shown, the names are fetched from the shared connection and an empty entry is put
 * first, so no real profile starts selected. doSave refuses while that empty entry is chosen, and
 * the caller then reads the choice through getProfileName.
 */
package bellavo.panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

import bellavo.App;
import bellavo.AppResources;
import bellavo.form.FormUtils;

import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.swing.TngSwing;
import tangram.swing.component.TngComboBox;
import tangram.swing.component.TngLabel;
import tangram.swing.panel.TngPanel;

public class PanelProfileChange extends TngPanel {

    protected static final App         app          = App.getApp();
    protected static final AppResources appResources = app.getResources();
    /**
     * Connection taken from the shared resources when the panel is created and used only to fetch
     * profile names.
     */
    private                 TngConnection         conn         = appResources.getConn();

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngLabel jLabel1 = new TngLabel();
  private TngComboBox jProfile = new TngComboBox();

    public PanelProfileChange() {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setSize(new Dimension(450, 265));
        this.setLayout(gridBagLayout1);
      this.setTitle(Nat.x("Hromadná zmena profilu používateľov"));
      jLabel1.setText(Nat.x("Profil"));
        jLabel1.setLabelFor(jProfile);
        this.add(jLabel1,
                 new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                        GridBagConstraints.EAST,
                                        GridBagConstraints.NONE,
                                        new Insets(0, 0, 3, 3), 0, 0));
        this.add(jProfile,
                 new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0,
                                        GridBagConstraints.CENTER,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(0, 0, 3, 0), 0, 0));
      TngSwing.setOptimalHeight(this);
  }

    @Override
    public boolean doBeforeShow() {
      final Vector<String> profiles = FormUtils.getProfiles(conn);
      // The blank entry at index 0 is what the combo starts on, and doSave treats it as "nothing
      // chosen".
      profiles.add(0, "");
      // A new model replaces the old one on every show, so the list reflects the current profiles
      // and the selection resets to the blank first entry.
      jProfile.setModel(new DefaultComboBoxModel<String>(profiles));
      return true;
    }

  @Override
  public boolean doSave() throws Exception {
    // Empty text means the leading blank entry is still selected; returning false refuses the save
    // and points the message at the combo.
    if (jProfile.getText().equals("")) {
      TngSwing.msgNovalid(Nat.x("Vyberte si profil"), jProfile);
      return false;
    }
    return true;
  }

  /**
   * Returns the combo's current text, which is a real profile name only once doSave has accepted
   * it.
   */
  public String getProfileName() {
    return jProfile.getText();
  }
}
