/*
 * Drives a Jasper report viewer whose settings come from overridable hooks and whose filter is
 * chosen in a panel dialog. doBeforeShow resets params, orders, groups, wheres and paramsMap,
 * calls the matching set* hook after each reset and hands the results to the filter panel. It then
 * generates the report at once or only after the modal dialog is accepted. jasperCreate validates
 * the panel input, reads the report file from the panel's params, rebuilds paramsMap and fills the
 * report on a TngWorker from generateJRDataSource. The print-now and mail buttons act on the
 * current print.
 */
package tangram.reports;

import java.io.File;
import java.util.HashMap;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

import tangram.filter.TngFilterSet;
import tangram.library.Nat;
import tangram.library.TngOrderNamed;
import tangram.swing.TngSwing;
import tangram.swing.TngValidationError;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngWorker;

public class TngReportViewerFiltered extends TngReportViewer {

	/**
	 * getParams returns this panel's params, so the report file, copy count and mail subject all
	 * come from it.
	 */
	protected TngReportPanelFilter jPanelFilter = new TngReportPanelFilter();

	/**
	 * When false, doBeforeShow skips the dialog; the no-argument constructor passes false, so this
	 * initial true applies only until the constructor runs.
	 */
	protected boolean filterOnShow = true;

	protected TngReportParams params;
	protected TngOrderNamed[] orders;
	protected TngOrderNamed[] groups;
	protected TngFilterSet wheres;
	/**
	 * Passed to fillReport as the report parameters; replaced by a new map on every generation.
	 */
	protected HashMap paramsMap;

	public TngReportViewerFiltered() {
		this(false);
	} // constructor

	/**
	 * The hooks run in doBeforeShow, after the subclass has its data. Exceptions are only shown,
	 * which can leave the object partly set up.
	 */
	public TngReportViewerFiltered(boolean filterOnShow) {
		this.filterOnShow = filterOnShow;

		try {
			jbInit();
		}
		catch (Exception e) {
			TngSwing.exceptionShow(e);
		}
	} // constructor

	@Override
	public boolean doBeforeShow() {
		if (!super.doBeforeShow()) return false;

		// params is built first because later hooks, such as setParamsMap in subclasses, read it.
		jasperParams();
		jasperOrders();
		jasperGroups();
		jasperWheres();
		jasperParamsMap();

		// Must follow all hooks, so the panel gets the filled objects rather than the empty
		// defaults.
		jPanelFilter.setData(params, orders, groups, wheres);

		// dialog sa nepouzije, je schovany
		if (!filterOnShow) {
			// Returns true at once while the worker goes on generating in the background.
			jasperCreate();
			return true;
		}

		// dialog sa pouzije
		return jasperFilter();
	} // doBeforeShow

	private void jasperParams() {
		params = new TngReportParams();
		setParams();
	} // jasperParams

	private void jasperOrders() {
		// Subclasses that leave setOrders empty end up with an empty array, not null.
		orders = new TngOrderNamed[0];
		setOrders();
	} // jasperOrders

	private void jasperGroups() {
		groups = new TngOrderNamed[0];
		setGroups();
	} // jasperGroups

	private void jasperWheres() {
		wheres = new TngFilterSet();
		setWheres();
	} // jasperWheres

	private void jasperParamsMap() {
		paramsMap = new HashMap();
		setParamsMap();
	} // jasperParamsMap

	private void jbInit() throws Exception {

		jFilter.setVisible(true);
		jPrintNow.setVisible(true);

	} // jbInit

	@Override
	protected void buttonFilterPressed() {
		// Cancelling the dialog leaves the current print unchanged.
		jasperFilter();
	} // buttonFilterPressed

	protected boolean jasperFilter() {
		boolean accepted = TngDlg.runModal(this.jPanelFilter);
		if (accepted) jasperCreate();
		return accepted;
	} // filter

	protected void jasperCreate() {
		try {
			TngWorker creator = new TngWorker(
					"<HTML><CENTER>" + Nat.x("Čakajte, prosím,<BR>prebieha generovanie tlačovej zostavy")) {
				@Override
				public void compute() throws Exception {
					TngValidationError errors = new TngValidationError();
					// Only the first error is shown, and the worker ends without replacing the
					// print.
					if (!jPanelFilter.validateParams(errors)) {
						TngSwing.msgNovalid(errors.getError(0), errors.getComponent(0));
						return;
					}
					TngReportFile reportFile = getParams().reportFile;
					File f = reportFile.getFile();

					// parametre zostavy podla prave zadanych parametrov (poznamka, filter)
					jasperParamsMap();
					JasperPrint jPrint = JasperFillManager.fillReport(f.getAbsolutePath(), paramsMap,
							generateJRDataSource());
					setJasperPrint(jPrint);
				} // compute
			};
			creator.start();
		}
		catch (Exception e) {
			// Covers exceptions while creating or starting the worker.
			TngSwing.exceptionShow(e);
		}
	} // jasperCreate

	/**
	 * Empty hooks: subclasses fill params, orders, groups, wheres and paramsMap after the base has
	 * reset them.
	 */
	protected void setParams() {
	} // setParams

	protected void setOrders() {
	} // setOrders

	protected void setGroups() {
	} // setGroups

	protected void setWheres() {
	} // setWheres

	protected void setParamsMap() {
	} // setParamsMap

	protected TngReportParams getParams() {
		return jPanelFilter.params;
	} // getParams

	/**
	 * Subclasses return the rows for the report; by default null.
	 */
	protected JRDataSource generateJRDataSource() {
		return null;
	} // generateJRDataSource()

  @Override
  protected void buttonPrintNowPressed() {
    if (isJasperEmpty()) {
    	return;
    }

    // Prints on its own thread; the button is disabled meanwhile and re-enabled in finally even
    // after an error.
    Thread printThread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          jPrintNow.setEnabled(false);
          TngReportPrinter reportPrinter = new TngReportPrinter(jasperPrint);
          // The copy count comes from the panel's params.
          reportPrinter.setData(null, 0, 0, getParams().copies, false);
          reportPrinter.printPages();
        }
        catch (Exception ex) {
          TngSwing.exceptionShow(Nat.x("Chyba pri vytlačení tlačovej zostavy"), ex);
        }
        finally {
					jPrintNow.setEnabled(true);
				}
      }
    });
    printThread.start();

  } // buttonPrintNowPressed

  @Override
  protected void buttonMailPressed() {
		// poslat ako prilohu
		if (!isJasperEmpty()) {
			TngReportFile reportFile = getParams().reportFile;
	    // The report file's toString is the mail subject.
	    sendMail(null, reportFile.toString(), Nat.x("Viď príloha"), null, null);
    }
	} // buttonMailPressed

} // class TngReportViewerFiltered
