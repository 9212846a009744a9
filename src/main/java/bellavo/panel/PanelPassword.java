package bellavo.panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import bellavo.App;
import bellavo.AppResources;

import tangram.exception.TngExceptionSql;
import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.TngValidationError;
import tangram.swing.component.TngCheckBox;
import tangram.swing.component.TngLabel;
import tangram.swing.component.field.TngFieldPassword;
import tangram.swing.panel.TngPanel;

/**
 * Panel na zmenu hesla pouzivatela databazy. Na vstup panela sa posiela pouzivatelske meno a pripadne staré heslo.
 * Ak je staré heslo zadané, pri validácii sa overí, či ho pouzivatel zadal správne.
 * Po potvrdení sa vykoná samotná zmena hesla používateľa databázy.
 */
@SuppressWarnings("serial")
public class PanelPassword extends TngPanel {

    protected static final App app = App.getApp();
    protected static final AppResources appResources = app.getResources();

    private TngConnection conn = appResources.getConn();

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngLabel jLabel1 = new TngLabel();
    private TngLabel jLabel2 = new TngLabel();
    private TngFieldPassword jOldPassword = new TngFieldPassword();
    private TngFieldPassword jNewPassword = new TngFieldPassword();
    private TngCheckBox jPasswordShow = new TngCheckBox();

    private String username;
    private String oldPassword;

    /**
     * Konštruktor panela.
     */
    public PanelPassword() {
        try {
            jbInit();
        } catch (Exception e) {
            TngSwing.exceptionShow(e);
        }
    }

    /**
     * Nastavenie dát panelu.
     * @param username meno používateľa, ktorému zmeníme heslo
     */
    public void setData(String username) {
        setData(username, null);
    }

    /**
     * Nastavenie dát panelu.
     * @param username meno používateľa
     * @param oldPassword staré heslo používateľa
     */
    public void setData(String username, String oldPassword) {
        this.username = username;
        this.oldPassword = oldPassword;
        // Without an old password, the old-password row is hidden and made optional, so validation
        // checks only the new password. A later call with a password does not show the row again.
        if (TngUtilities.isEmpty(oldPassword)) {
            jLabel1.setVisible(false);
            jOldPassword.setValueCanNull(true);
            jOldPassword.setVisible(false);
        }
        this.setTitle(Nat.x("Zmena hesla používateľa %1", username));
        // The height is recalculated here because the old-password row may have just been hidden.
        TngSwing.setOptimalHeight(this);
    }

    private void jbInit() throws Exception {
        this.setSize(new Dimension(450, 265));
        this.setLayout(gridBagLayout1);
        this.setTitle(Nat.x("Zmena hesla"));
        this.setAutoMnemonic(true);
        jLabel1.setText(Nat.x("Staré heslo"));
        jLabel2.setText(Nat.x("Nové heslo"));
        jPasswordShow.setText(Nat.x("zobraziť heslo"));
        jOldPassword.setToolTipText(Nat.x("Staré heslo"));
        jOldPassword.setValueCanNull(false);
        jNewPassword.setToolTipText(Nat.x("Nové heslo"));
        jNewPassword.setValueCanNull(false);
        jPasswordShow.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                passwordVisibilityToggle();
            }
        });
        this.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
        this.add(jOldPassword, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        this.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
        this.add(jNewPassword, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        this.add(jPasswordShow, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        TngSwing.setOptimalHeight(this);
    }

    private void passwordVisibilityToggle() {
        boolean showPassword = jPasswordShow.isSelected();
        // Echo character 0 shows the password in plain text; '*' masks it again.
        jOldPassword.setEchoChar(showPassword ? (char) 0 : '*');
        jNewPassword.setEchoChar(showPassword ? (char) 0 : '*');
    }

    /**
     * Validacia komponentov panelu:
     *  - staré heslo, ak bolo zadané na vstupe panela, musí byť zadané správne
     *  - nové heslo nesmie obsahovať úvodzovky
     * @param errors chybové hlásenia
     */
    @Override
    public void doValidate(TngValidationError errors) {
        // kontrola stareho hesla
        String oldPsswd = jOldPassword.getPsswdDef(null);
        // The typed value is compared with the one passed to setData, not with the database, and
        // the match is exact and case-sensitive.
        if (!TngUtilities.isEmpty(oldPassword) && !oldPassword.equals(oldPsswd)) {
            errors.addError(jOldPassword, Nat.x("Nesprávne zadané staré heslo"));
        }

        // kontrola noveho hesla
        String newPswd = jNewPassword.getPsswdDef(null);
        // Double quotes are refused because the password is placed between double quotes in the
        // ALTER USER statement of passwordChange.
        if (!TngUtilities.isEmpty(newPswd) && newPswd.contains("\"")) {
            errors.addError(jNewPassword, Nat.x("Nové heslo nesmie obsahovať znak úvodzovky"));
        }
    }

    /**
     * Ak používateľ zmenu hesla potvrdí, spustí sa zmena hesla.
     * @return true zmena hesla sa podarila, v inom prípade false
     * @throws Exception vynimka
     */
    @Override
    public boolean doSave() throws Exception {
        String msg = Nat.x("Naozaj si želáte zmeniť heslo používateľa %1?", username);
        // Declining the question returns false without touching the database.
        if (!TngSwing.msgAsk(msg)) {
            return false;
        }

        return passwordChange();
    }

    /**
     * Akcia zmeny hesla používateľa.
     * @return true zmena hesla bola vykonaná korektne, v inom prípade false
     */
    public boolean passwordChange() {
        String pswd = jNewPassword.getPsswdDef(null);
        try {
            // Both the user name and the password are written in double quotes, so Oracle keeps
            // their case exactly as given.
            conn.exec("ALTER USER \"" + username + "\"IDENTIFIED BY \"" + pswd + "\"");
            TngSwing.msgOK(Nat.x("Zmena hesla prebehla úspešne"));
            return true;
        } catch (TngExceptionSql e) {
            // ORA-28003 is shown as a warning with the server's text, any other SQL error as a
            // full exception dialog; both return false.
            String err = getPasswordChangeError(e);
            if (!TngUtilities.isEmpty(err)) {
                TngSwing.msgWarning(err);
            } else {
                TngSwing.exceptionShow(e);
            }
            return false;
        }
    }

    // Vrati text chyby ORA-28003 (heslo nepreslo overenim), inak null
    private static String getPasswordChangeError(Exception e) {
        String message = e.getMessage();
        if (message == null) {
            return null;
        }
        // The message may arrive with or without the "java.sql.SQLException: " prefix; ORA-28003
        // anywhere else in the text is not recognised.
        if (message.startsWith("java.sql.SQLException: ORA-28003:") || message.startsWith("ORA-28003:")) {
            return message;
        }
        return null;
    }
}
