package bellavo.panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

import bellavo.App;
import bellavo.AppInfo;
import bellavo.AppResources;
import bellavo.buffer.Tngdata;
import bellavo.library.TngSchemaSysImpl;

import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.library.TngLicence2;
import tangram.library.TngLicence2Eds;
import tangram.library.TngLicence2Eko;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.component.TngLabel;
import tangram.swing.component.button.TngButton;
import tangram.swing.component.field.TngFieldString;
import tangram.swing.panel.TngPanel;

/**
 * Panel spravy licencií.
 */
@SuppressWarnings("serial")
public class PanelLicence extends TngPanel {

    /** URL adresar s licenciami */
    private static final String TANGRAM_WEB = Nat.nox("http://www.vendor.example:/download/Licence/");

    /** Kluc parametra databazy - licencny kluc */
    public static final String KEY_LICENCE_KEY = "LicenceKey";

    /** Kluc parametra databazy - adresar so suborom licencie */
    public static final String KEY_LICENCE_SOURCE_DIR = "LicenceSourceDir";

    /** Pripona suboru so sifrovanymi licenciami */
    private static final String LICENCE_SUFFIX = ".lic";

    /** Nazov projektu EKO */
    private static final String PROJECT_EKO = "EKO";

    /** Nazov projektu EDS */
    private static final String PROJECT_EDS = "EDS";

    protected static final App app = App.getApp();
    protected static final AppInfo appInfo = app.getInfo();
    protected static final AppResources appResources = app.getResources();

    private TngConnection conn = appResources.getConn();

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngLabel jLabel1 = new TngLabel();
    private TngFieldString jLicenceId = new TngFieldString();
    private TngButton jActualizeWeb = new TngButton();
    private JPanel jPanelEko = new JPanel();
    private JPanel jPanelEds = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private TngLabel jLicenceEko = new TngLabel();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private TngLabel jLicenceEds = new TngLabel();
    private TngButton jActulizeDir = new TngButton();

    private String actualizeDirSourceParam;

    // Konstanty pre zdroj aktualizacie licencii
    private static final int SOURCE_WEB = 1;
    private static final int SOURCE_DIR = 2;

    /**
     * Konstruktor.
     */
    public PanelLicence() {
        try {
            jbInit();
        } catch (Exception e) {
            // A failure while building the form is only printed, leaving the panel partly built.
            e.printStackTrace();
        }
    }

    /**
     * Nacitanie parametrov a licencii pri zobrazeni formulara.
     */
    @Override
    public boolean doBeforeShow() {
        try {
            // The ID is computed from the connection every time the panel is shown; it is never
            // typed, since the field is read-only.
            jLicenceId.setString(TngLicence2.createDatabaseId(conn));
            Tngdata tngdata = new Tngdata();
            tngdata.loadByMultiple(conn, "*", "*", KEY_LICENCE_SOURCE_DIR);
            actualizeDirSourceParam = tngdata.value;
        } catch (Exception e) {
            TngSwing.exceptionShow(Nat.x("Chyba pri načítavaní parametrov"), e);
        }
        // Licences are shown even when loading the parameters failed.
        refreshLicences();
        return true;
    }

    private void jbInit() throws Exception {
        this.setSize(new Dimension(497, 545));
        this.setLayout(gridBagLayout1);
        this.setTitle(Nat.x("Registrácia licencie"));
        jLabel1.setText(Nat.x("ID"));
        jActualizeWeb.setText(Nat.x("Aktualizovať z www.vendor.example"));
        jActualizeWeb.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jActualizeWeb_actionPerformed(e);
            }
        });
        jPanelEko.setBorder(BorderFactory.createTitledBorder("EKO"));
        jPanelEko.setLayout(gridBagLayout2);
        jPanelEds.setBorder(BorderFactory.createTitledBorder("EDS"));
        jPanelEds.setLayout(gridBagLayout3);
        jLicenceId.setEditable(false);
        jLicenceEko.setHorizontalAlignment(SwingConstants.LEFT);
        jLicenceEko.setVerticalAlignment(SwingConstants.TOP);
        jLicenceEds.setHorizontalAlignment(SwingConstants.LEFT);
        jLicenceEds.setVerticalAlignment(SwingConstants.TOP);
        jActulizeDir.setText(Nat.x("Aktualizovať zo súboru"));
        jActulizeDir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jActualizeDir_actionPerformed(e);
            }
        });
        this.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
        this.add(jLicenceId, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        this.add(jActualizeWeb, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
        jPanelEko.add(jLicenceEko, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // Both project panels span all four columns under the ID row, and their equal weighty
        // splits the extra height between them.
        this.add(jPanelEko, new GridBagConstraints(0, 1, 4, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanelEds.add(jLicenceEds, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(jPanelEds, new GridBagConstraints(0, 2, 4, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(jActulizeDir, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
    }

    private void jActualizeWeb_actionPerformed(ActionEvent e) {
        jActualize(SOURCE_WEB);
    }

    private void jActualizeDir_actionPerformed(ActionEvent e) {
        jActualize(SOURCE_DIR);
    }

    /**
     * Hlavná aktualizačná metóda. V závislosti od zdroja a kódu spoločnosti načíta obsah
     * súboru s licenciami a obsah spracuje. V pripade chyby vypise chybovú hlášku.
     * @param source zdroj aktualizácie
     */
    private void jActualize(int source) {
        String companyId = jLicenceId.getStringDef(null);
        // The field is read-only, so it is empty only when the ID could not be obtained in
        // doBeforeShow.
        if (TngUtilities.isEmpty(companyId)) {
            TngSwing.msgNovalid(Nat.x("Nezadaný kód spoločnosti"), jLicenceId);
            return;
        }

        try {
            String licenceFileContent = null;

            // Any other source leaves the content null, and actualize then returns false without a
            // message.
            if (source == SOURCE_WEB) { // web
                licenceFileContent = getLicenceFileContentWeb(companyId);
            } else if (source == SOURCE_DIR) { // adresar
                licenceFileContent = getLicenceFileContentDir(companyId);
            }
            // The success message and the refresh happen only when keys were actually stored.
            if (actualize(licenceFileContent)) {
                TngSwing.msgOK(Nat.x("Aktualizácia licencií prebehla úspešne."));
                refreshLicences();
            }
        } catch (Exception f) {
            TngSwing.exceptionShow(Nat.x("Chyba pri aktualizácii licencií"), f);
        }
    }

    /**
     * Metóda vrati obsah súboru s licenciami z web servera.
     * Z kodu spolocnosti sa zostavi nazov suboru s licenciami a jeho obsah sa nacita z webu.
     * @param companyId kod spolocnosti
     * @return obsah suboru
     * @throws Exception ak subor nebol najdeny alebo ho nebolo mozne nacitat
     */
    private String getLicenceFileContentWeb(String companyId) throws Exception {
        String companyIdFileName = companyId + LICENCE_SUFFIX;
        String licenceSource = getSourceTangram(companyIdFileName);
        String licenceFileContent = getLicenceContentUrl(licenceSource);
        return licenceFileContent;
    }

    /**
     * Metóda vráti obsah suboru s licenciami, ktory vyberie pouzivatel na disku.
     * Z kodu spolocnosti sa zostavi nazov suboru s licenciami. Následne sa vyvolá dialog
     * pre výber suboru. Nacita sa a vráti jeho obsah.
     * @param companyId kod spolocnosti
     * @return obsah suboru alebo null, ak pouzivatel vyber zrusil
     * @throws Exception ak subor nebol najdeny alebo ho nebolo mozne nacitat
     */
    private String getLicenceFileContentDir(String companyId) throws Exception {
        String companyIdFileName = companyId + LICENCE_SUFFIX;
        String licenceSource = getSourceOther(companyIdFileName);
        String licenceFileContent = getLicenceContentFile(licenceSource);
        return licenceFileContent;
    }

    /**
     * Metóda zostavi URL adresu suboru s licenciami podla zadaneho mena suboru.
     * @param companyIdFileName nazov suboru s licenciami
     * @return URL adresa suboru
     * @throws Exception
     */
    private String getSourceTangram(String companyIdFileName) throws Exception {
        // The file name is appended to the base URL as it is, e.g. base + "ABC.lic" for ID "ABC".
        return TANGRAM_WEB + companyIdFileName;
    }

    /**
     * Metóda vrati cestu k suboru s licenciami podla zadaneho mena suboru,
     * ktory pouzivatel vyberie na disku. Zvoleny adresar sa ulozi do parametrov.
     * @param companyIdFileName nazov suboru s licenciami
     * @return cesta k suboru alebo null, ak pouzivatel vyber zrusil
     * @throws Exception
     */
    private String getSourceOther(String companyIdFileName) throws Exception {
        // otvorenie okna na nacitanie suboru
        JFileChooser chooser = new JFileChooser();
        chooser.setSize(getSize());
        // An empty stored directory leaves the chooser at its default starting directory.
        if (!TngUtilities.isEmpty(actualizeDirSourceParam)) {
            chooser.setCurrentDirectory(new File(actualizeDirSourceParam));
        }
        chooser.setDialogTitle(Nat.x("Vyberte súbor s licenciami.."));
        chooser.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                // Directories must pass the filter, or the user could not move between folders.
                if (f.isDirectory()) {
                    return true;
                }
                // Only a file named exactly companyId + ".lic" is listed, ignoring case. For ID
                // "ABC", "abc.LIC" matches.
                return f.getName().equalsIgnoreCase(companyIdFileName);
            }

            @Override
            public String getDescription() {
                return companyIdFileName.toUpperCase();
            }
        });
        // Without the all-files choice, the dialog offers only the filter above.
        chooser.setAcceptAllFileFilterUsed(false);

        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            String dir = chooser.getSelectedFile().getParent();
            // The chosen directory is stored in the field and in the database before the file is
            // read. So even if reading then fails, the next dialog opens there.
            actualizeDirSourceParam = dir;
            saveParams(actualizeDirSourceParam);
            return chooser.getSelectedFile().getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Metóda overi dostupnost URL adresy a nacita obsah suboru, ktory sa na nej nachadza.
     * @param source URL adresa
     * @return obsah suboru alebo null, ak adresa nebola zadana
     * @throws Exception ak subor nebol najdeny alebo ho nebolo mozne nacitat
     */
    private String getLicenceContentUrl(String source) throws Exception {
        // A null source yields null, which actualize treats like empty content.
        if (source == null) {
            return null;
        }
        URL url = new URL(source);
        if (!urlExists(url)) {
            throw new Exception(Nat.x("Súbor %1 nebol nájdený.", source));
        } else {
            // InputStreamReader without a charset decodes with the platform default charset.
            return getLicenceContent(new InputStreamReader(url.openStream()));
        }
    }

    private String getLicenceContentFile(String source) throws Exception {
        if (source == null) {
            return null;
        }
        File sourceFile = new File(source);
        // The path must still exist and be a regular file; a directory or a file removed since
        // selection raises "not found".
        if (sourceFile.exists() && sourceFile.isFile()) {
            return getLicenceContent(new InputStreamReader(new FileInputStream(sourceFile)));
        } else {
            throw new Exception(Nat.x("Súbor %1 nebol nájdený.", source));
        }
    }

    /**
     * Aktualizácia licencii
     */
    private boolean actualize(String licenceKey) throws Exception {
        // Empty content covers both a cancelled file chooser (null path, then null content) and an
        // empty file. Returning false skips the success message and the refresh in jActualize.
        if (TngUtilities.isEmpty(licenceKey)) {
            return false;
        }

        String idField = jLicenceId.getString();

        // rozdelenie a kontrola klucov
        HashMap<String, String> allKeysMap = new HashMap<>();
        // Every key is checked before anything is written, so one bad key aborts the whole update
        // and the stored keys stay as they were. Two keys for the same project leave the later one
        // in the map.
        String[] keys = TngLicence2.splitKeys(licenceKey);
        for (int i = 0; i < keys.length; i++) {
            // kontrola kluca
            if (!TngLicence2.verifyKey(keys[i])) {
                throw new Exception(Nat.x("Licenčný kľúč je chybný"));
            }

            // kontrola parametrov licencie - project, id spoločnosti
            String project = TngLicence2.getProjectFromKey(keys[i]);
            if (!project.equals(PROJECT_EKO) && !project.equals(PROJECT_EDS)) {
                throw new Exception(Nat.x("Licenčný kľúč obsahuje neznámy typ projektu %1", project));
            }
            String id = TngLicence2.getIdFromKey(keys[i]);
            // The key must carry the same ID as the read-only ID field filled in doBeforeShow.
            // Keys issued for another database are refused.
            if (!id.equals(idField)) {
                throw new Exception(Nat.x("Licenčný kľúč je určený pre iné ID"));
            }

            // vlozenie kluca
            allKeysMap.put(project, keys[i]);
        }

        // kontrola toho, ze naozaj chce aktualizovat licencie
        if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte vykonať aktualizáciu licencií?"))) {
            return false;
        }

        // ulozime licencne kluce (loginname *)
        Tngdata tngdataDelete = new Tngdata();
        for (Map.Entry<String, String> entry : allKeysMap.entrySet()) {
            // The old key row of each project in the file is deleted before the new one is
            // inserted, so each project keeps a single LicenceKey row with loginname '*', which is
            // what getLicenceText loads. A project absent from the file keeps its previous key.
            tngdataDelete.delete(conn, "WHERE key='" + KEY_LICENCE_KEY + "' AND loginname='*' AND project='" + entry.getKey() + "'");
            Tngdata tngdata = new Tngdata();
            tngdata.loginname = "*";
            tngdata.project = entry.getKey();
            tngdata.key = KEY_LICENCE_KEY;
            tngdata.value = entry.getValue();
            tngdata.insert(conn);
        }
        return true;
    }

    /**
     * Metóda načíta celý obsah zadaného readera po riadkoch a reader zatvori.
     * @param in zdroj obsahu
     * @return obsah súboru s licenciami
     * @throws Exception
     */
    private static String getLicenceContent(Reader in) throws Exception {
        StringBuilder lines = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(in);
            String line = "";
            // readLine drops the line terminators and each line gets "\n" back. So "A\r\nB"
            // becomes "A\nB\n", and non-empty content always ends with "\n".
            while ((line = reader.readLine()) != null) {
                lines.append(line).append("\n");
            }
        } finally { // ak nastala chyba, treba korektne zatvorit stream
            // Closing the BufferedReader also closes the wrapped reader and its stream, even when
            // reading throws.
            readerCloseSafe(reader);
        }
        return lines.toString();
    }

    /**
     * Metóda zistí, či je daná adresa dostupná. Otvorí HTTP spojenie s pozadovanou adresou. Odošle metódu HEAD,
     * čím zisti, či existuje, ale neziska jej obsah. Ak server nastavi kód na OK, adresa existuje. V inom
     * prípade metóda vráti hodnotu false.
     * @param url adresa
     * @return true, ak adresa existuje
     * @throws Exception
     */
    public static boolean urlExists(URL url) throws Exception {
        // This switches off redirects for every HttpURLConnection opened afterwards in the JVM,
        // not only this one. With redirects off, a 3xx answer counts as missing, since only 200
        // returns true.
        HttpURLConnection.setFollowRedirects(false);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setInstanceFollowRedirects(false);
        // HEAD only checks the status, so the file is fetched by a second request in
        // getLicenceContentUrl.
        con.setRequestMethod("HEAD");
        try {
            return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (IOException e) {
            // nedostupná adresa
            return false;
        }
    }

    /**
     * Metóda zatvori BufferedReader.
     * @param reader objekt BufferedReader
     */
    public static void readerCloseSafe(BufferedReader reader) {
        if (reader == null) {
            return;
        }
        try {
            // A failure to close is ignored; content already read is still returned.
            reader.close();
        } catch (IOException e) {
            // Tato vynimka sa nespracuva!
        }
    }

    /**
     * Metóda ulozi parameter: adresar v ktorom hladat subor s licenciami.
     * @param dirSourceParam adresar so suborom licencie
     */
    private void saveParams(String dirSourceParam) {
        Tngdata tngdataDelete = new Tngdata();
        Tngdata tngdata = new Tngdata();
        tngdata.loginname = "*";
        tngdata.project = "*";
        try {
            // The previous parameter row is removed first, so loadByMultiple in doBeforeShow finds
            // one value. A save error is only shown; the chosen path is still returned and used.
            tngdataDelete.delete(conn, "WHERE key in ('" + KEY_LICENCE_SOURCE_DIR + "') AND loginname='*' AND project='*'");

            tngdata.key = KEY_LICENCE_SOURCE_DIR;
            tngdata.value = dirSourceParam;
            tngdata.insert(conn);
        } catch (Exception e) {
            TngSwing.exceptionShow(Nat.x("Chyba pri ukladaní parametrov"), e);
        }
    }

    /**
     * Metóda zobrazí informácie o ulozenych licenciach projektov EKO a EDS.
     */
    private void refreshLicences() {
        String textEko = getLicenceText(PROJECT_EKO, new TngLicence2Eko());
        jLicenceEko.setText(textEko);
        String textEds = getLicenceText(PROJECT_EDS, new TngLicence2Eds());
        jLicenceEds.setText(textEds);
    }


    private String getLicenceText(String project, TngLicence2 licence) {
        try {
            // nacitame posledny kluc
            Tngdata tngdata = new Tngdata();
            tngdata.loadByMultiple(conn, "*", project, KEY_LICENCE_KEY);

            // nastavime kluc a zistime, ci plati alebo je to error
            if (TngUtilities.isEmpty(tngdata.value)) {
                return licence.getError();
            }
            licence.setKey(tngdata.value);
            String error = licence.getError();
            if (!TngUtilities.isEmpty(error)) {
                return error;
            }

            String labelText = "<html>";
            labelText += "ID: " + licence.id;
            labelText += "<br>" + Nat.x("Prístupový kód: %1", licence.access);
            // Version 0 and a null date both mean no limit.
            labelText += "<br>" + Nat.x("Verzia do: %1", (licence.version == 0 ? Nat.x("neobmedzene") : licence.version));
            labelText += "<br>" + Nat.x("Dátum do: %1", (licence.date == null ? Nat.x("neobmedzene") : TngUtilities.dateToStr(licence.date)));

            labelText += extendsLicenceText(licence);

            labelText += "</html>";

            return labelText;
        } catch (Exception e) {
            // The error goes into the label instead of a dialog, so a failure in one project still
            // lets the other one be shown.
            return TngUtilities.exceptionText(e);
        }
    }

    /**
     * Doplnkove informacie o licencii podla typu projektu.
     */
    private String extendsLicenceText(TngLicence2 licence) {
        String extendedText = "";
        // Only the EKO and EDS licence types add lines; any other type adds nothing.
        if (licence instanceof TngLicence2Eko) {
            TngLicence2Eko licenceEko = (TngLicence2Eko) licence;
            extendedText += "<hr>EOS (" + TngSchemaSysImpl.LICENCE_EKO.get("EOS") + "): " + licenceEko.eos;
            extendedText += "<br>EKO (" + TngSchemaSysImpl.LICENCE_EKO.get("EKO") + "): " + licenceEko.eko;
            extendedText += "<br>SKL (" + TngSchemaSysImpl.LICENCE_EKO.get("SKL") + "): " + licenceEko.skl + (licenceEko.rs ? " RS" : "");
            extendedText += "<br>FIN (" + TngSchemaSysImpl.LICENCE_EKO.get("FIN") + "): " + licenceEko.fin;
            extendedText += "<br>FAP (" + TngSchemaSysImpl.LICENCE_EKO.get("FAP") + "): " + licenceEko.fap;
            extendedText += "<br>POS (" + TngSchemaSysImpl.LICENCE_EKO.get("POS") + "): " + licenceEko.pos;
            extendedText += "<br>OBJ (" + TngSchemaSysImpl.LICENCE_EKO.get("OBJ") + "): " + licenceEko.obj;
            extendedText += "<br>KAL (" + TngSchemaSysImpl.LICENCE_EKO.get("KAL") + "): " + licenceEko.kal;
            extendedText += "<br>ASE (" + TngSchemaSysImpl.LICENCE_EKO.get("ASE") + "): " + licenceEko.ase;
            extendedText += "<br>PED (" + TngSchemaSysImpl.LICENCE_EKO.get("PED") + "): " + licenceEko.ped;
            extendedText += "<br>EDI (" + TngSchemaSysImpl.LICENCE_EKO.get("EDI") + "): " + licenceEko.edi;
        } else if (licence instanceof TngLicence2Eds) {
            TngLicence2Eds licenceEds = (TngLicence2Eds) licence;
            extendedText += "<hr>" + Nat.x("Počet kariet: %1", licenceEds.cards);
            extendedText += "<br>" + Nat.x("Počet dverí: %1", licenceEds.doors);
            extendedText += "<br>EDS (" + TngSchemaSysImpl.LICENCE_EDS.get("EDS") + "): " + licenceEds.eds;
        }
        return extendedText;
    }
}
