/*
 * Starts the database administration application. main stores the optional settings path from
 * args[0] in the bellavo.settings system property. On the event thread, getApp lazily builds the
 * single App, which loads the settings through AppResources and connects at once. Any failure is
 * wrapped in IllegalStateException, and main shows its cause and exits with status 1.
 * createMainWindow then builds the MDI window and its menus, where each item opens a new table
 * screen or a modal dialog. Closing the window closes the connection held by resources.
 */
package bellavo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import bellavo.panel.PanelGrantObjectReverse;
import bellavo.panel.PanelLicence;
import bellavo.panel.PanelPasswordTngSys;
import bellavo.table.TablePanelPasswordPolicy;
import bellavo.table.TablePanelProfile;
import bellavo.table.TablePanelRole;
import bellavo.table.TablePanelSchema;
import bellavo.table.TablePanelUser;

import tangram.library.Nat;
import tangram.swing.TngSwing;
import tangram.swing.container.TngMenuItem;
import tangram.swing.mdi.TngMdiMain;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanelAbout;
import tangram.swing.table.component.TngTablePanel;

/**
 * Aplikácia na správu databázy Oracle informačného systému: nastavenia, spojenie a hlavné okno.
 * Súbor s nastaveniami určuje prvý argument programu alebo systémová vlastnosť bellavo.settings
 * (predvolený bellavo.properties v pracovnom adresári).
 */
public class App
{
  /** Systémová vlastnosť so súborom nastavení. */
  public static final String SETTINGS_PROPERTY = "bellavo.settings";

  /**
   * This is the single instance. It is created only inside the synchronized getApp, so concurrent
   * first calls cannot build two.
   */
  private static App app;

  private final AppInfo info = new AppInfo();
  private final AppResources resources;

  /**
   * The constructor connects immediately, so an App returned by getApp already holds an open
   * connection.
   */
  private App(String settingsFile) throws Exception
  {
    resources = new AppResources(settingsFile);
    resources.getConn().connect();
  }

  /**
   * Jediná aplikácia, pri prvom použití vytvorená a pripojená podľa súboru nastavení.
   * @return aplikácia
   */
  public static synchronized App getApp()
  {
    // If creation fails, app stays null and the next call tries again.
    if(app == null)
    {
      try
      {
        // The path is read here and not in main, so the property must be set before the first
        // getApp call. The default name is resolved against the working directory.
        app = new App(System.getProperty(SETTINGS_PROPERTY, "bellavo.properties"));
      }
      catch(Exception e)
      {
        // Checked exceptions from loading settings or connecting are wrapped, and main unwraps
        // them with getCause for the message.
        throw new IllegalStateException(e);
      }
    }
    return app;
  }

  public AppResources getResources()
  {
    return resources;
  }

  public AppInfo getInfo()
  {
    return info;
  }

  /**
   * Spustenie aplikácie.
   * @param args súbor s nastaveniami
   */
  public static void main(final String[] args)
  {
    TngSwing.initialize("Bellavo", args);
    // This runs before invokeLater, so the getApp call on the event thread already sees the chosen
    // file.
    if(args.length > 0)
      System.setProperty(SETTINGS_PROPERTY, args[0]);
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          getApp().createMainWindow();
        }
        catch(IllegalStateException e)
        {
          // Only IllegalStateException is handled here, and status 1 marks a failed start.
          TngSwing.exceptionShow(Nat.x("Aplikáciu nemožno spustiť"), e.getCause());
          System.exit(1);
        }
      }
    });
  }

  /**
   * Vytvorí a zobrazí hlavné okno s ponukou obrazoviek.
   */
  private void createMainWindow()
  {
    final TngMdiMain main = new TngMdiMain();
    TngSwing.mainWindow = main;
    main.setTitle(info.getName());
    main.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    // JFrame notifies window listeners before it applies EXIT_ON_CLOSE, so the connection is
    // closed before the JVM exits.
    main.addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent e)
      {
        resources.getConn().close();
      }
    });

    JMenuBar menuBar = new JMenuBar();
    JMenu menu = new JMenu(Nat.x("Správa"));
    // Each click builds a new panel instance, so no screen state is kept between openings.
    menu.add(menuItem(Nat.x("Používatelia"), new Runnable()
    {
      @Override
      public void run()
      {
        openTable(main, new TablePanelUser());
      }
    }));
    menu.add(menuItem(Nat.x("Schémy"), new Runnable()
    {
      @Override
      public void run()
      {
        openTable(main, new TablePanelSchema());
      }
    }));
    menu.add(menuItem(Nat.x("Roly"), new Runnable()
    {
      @Override
      public void run()
      {
        openTable(main, new TablePanelRole());
      }
    }));
    menu.add(menuItem(Nat.x("Profily"), new Runnable()
    {
      @Override
      public void run()
      {
        openTable(main, new TablePanelProfile());
      }
    }));
    menu.add(menuItem(Nat.x("Pravidlá pre heslá"), new Runnable()
    {
      @Override
      public void run()
      {
        openTable(main, new TablePanelPasswordPolicy());
      }
    }));
    // The object-grant submenu is added inside the "Správa" menu and is not a separate top-level
    // menu.
    JMenu grants = new JMenu(Nat.x("Objektové práva"));
    grants.add(menuItem(Nat.x("Tabuľky"), new Runnable()
    {
      @Override
      public void run()
      {
        openGrantObjectReverse(PanelGrantObjectReverse.TYPE_TABLE);
      }
    }));
    grants.add(menuItem(Nat.x("Pohľady"), new Runnable()
    {
      @Override
      public void run()
      {
        openGrantObjectReverse(PanelGrantObjectReverse.TYPE_VIEW);
      }
    }));
    menu.add(grants);
    menu.add(menuItem(Nat.x("Licencie"), new Runnable()
    {
      @Override
      public void run()
      {
        // The licence dialog offers only the cancel button, so it is closed rather than confirmed.
        TngDlg.runModal(new PanelLicence(), TngDlg.BUTTON_CANCEL);
      }
    }));
    menu.add(menuItem(Nat.x("Heslo TNGSYS"), new Runnable()
    {
      @Override
      public void run()
      {
        PanelPasswordTngSys p = new PanelPasswordTngSys();
        // The panel is handed the application's connection before it is shown.
        p.setData(resources.getConn());
        TngDlg.runModal(p);
      }
    }));
    menuBar.add(menu);
    JMenu help = new JMenu(Nat.x("Pomoc"));
    help.add(menuItem(Nat.x("O programe"), new Runnable()
    {
      @Override
      public void run()
      {
        TngDlg.runModal(createAbout());
      }
    }));
    menuBar.add(help);
    main.setJMenuBar(menuBar);

    main.setSize(1024, 720);
    TngSwing.windowCenter(main);
    main.setVisible(true);
  }

  /**
   * Otvorí tabuľkovú obrazovku ako okno hlavného okna.
   */
  private static void openTable(TngMdiMain main, TngTablePanel panel)
  {
    // explode and tableRefresh run before openChild, so the panel is prepared before it becomes
    // visible as a child window.
    panel.explode();
    panel.tableRefresh();
    main.openChild(panel);
  }

  /**
   * Otvorí prehľad práv rolí k tabuľke alebo pohľadu.
   * @param type PanelGrantObjectReverse.TYPE_TABLE alebo TYPE_VIEW
   */
  private static void openGrantObjectReverse(int type)
  {
    PanelGrantObjectReverse p = new PanelGrantObjectReverse();
    // The type constant decides whether the panel lists grants on tables or on views.
    p.setData(type);
    TngDlg.runModal(p, 7);
  }

  private static TngMenuItem menuItem(String text, final Runnable action)
  {
    TngMenuItem item = new TngMenuItem();
    item.setText(text);
    // The lambda adapts the Runnable to an ActionListener, so the action runs on the event thread
    // when the item is chosen.
    item.addActionListener(e -> action.run());
    return item;
  }

  /**
   * @return okno "O programe" s údajmi aplikácie a jej parametrami
   */
  TngPanelAbout createAbout()
  {
    return new TngPanelAbout()
    {
      @Override
      protected String getAppInfo()
      {
        // With the AppInfo values this gives "Bellavo v. 1.0<br><br>", an HTML fragment ended by
        // two line breaks.
        return info.getName() + " v. " + info.getVersion() + "<br><br>";
      }

      @Override
      protected String getAppArguments()
      {
        // The default file name here repeats the one used in getApp, so the two must change
        // together.
        return " - " + Nat.x("súbor s nastaveniami (predvolený %1)", "bellavo.properties") + "\n";
      }
    };
  }
}
