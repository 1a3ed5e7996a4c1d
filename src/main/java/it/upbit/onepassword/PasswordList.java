/*
 * Runs the main window of a password keeper: it asks for or takes the session password, loads the
 * entries through Main.loadData, and shows them as a flat PlainTable or a grouped TreeTable inside
 * tablePane. One set of Swing actions drives the buttons, the Modifica menu and the right-click
 * popup, and the selection listeners turn those actions on or off. Every model change writes the
 * whole data tree back through Main.saveData with the password field. Hiding to the system tray or
 * logging out clears that field on request, and pullTrayBar must refill it before the window
 * returns. View preferences go back to configuration through Main.saveConfiguration as soon as
 * they change.
 */
package it.upbit.onepassword;

import java.awt.Dimension;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTipOfTheDay;
import org.jdesktop.swingx.tips.DefaultTip;
import org.jdesktop.swingx.tips.DefaultTipOfTheDayModel;
import org.jdesktop.swingx.tips.TipOfTheDayModel;

/**
 * Contiene la logica operativa per l'applicazione.
 * 
 */
public class PasswordList extends javax.swing.JFrame {
	
	/**
	 * Stays true until the data is first shown. pullTrayBar loads the data and shows a tip only
	 * while it is true, and the first-run path in the constructor clears it itself.
	 */
	private boolean firstShow = true;
	/**
	 * The session password, passed to Main.loadData and Main.saveData. An empty string means
	 * nobody is logged in, so pullTrayBar asks for it before it restores the window.
	 */
	private String password = "";
	private SystemTray sysTray;
	/**
	 * Built once in the constructor. putTrayBar adds it to sysTray when the window hides, and
	 * pullTrayBar removes it before the window is shown again.
	 */
	private TrayIcon trayIcon;
	/**
	 * Set inside a try in the constructor whose catch ignores any failure. showTipOfTheDay reuses
	 * this one dialog each time.
	 */
	private JXTipOfTheDay tipOfTheDay;
	/**
	 * One menu shared by both table views and passed to each new table through setPopupMenu. Its
	 * items are bound to the same action objects as the buttons and the Modifica menu, so enabling
	 * an action updates all three places at once.
	 */
	private JMenu editPopup;

  /**
   * Adding needs no selection, so this action starts enabled. The other edit actions start
   * disabled and are switched by the selection listeners in showPlain and showTree.
   */
  private javax.swing.AbstractAction addAction = new javax.swing.AbstractAction("Aggiungi") {
  	{
  		// These keys are set in the instance initializer of the anonymous subclass, so they are in
  		// place before any button or menu item copies them through setAction. The accelerator is
  		// Alt+A. The command string only holds the shortcut text, and actionPerformed ignores it.
  		putValue(SHORT_DESCRIPTION, "Aggiungi");
  		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
  		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_MASK));
  		putValue(ACTION_COMMAND_KEY, "Alt+A");
  		setEnabled(true);
  	}
    // Opens the edit dialog against whatever table is showing at that moment.
    public void actionPerformed(java.awt.event.ActionEvent e) {
    	editAdd();
    }
  };

  /**
   * Starts disabled. The selection listeners enable it only while an entry (a leaf) is selected,
   * never a group.
   */
  private javax.swing.AbstractAction editAction = new javax.swing.AbstractAction("Modifica") {
  	{
  		putValue(SHORT_DESCRIPTION, "Modifica");
  		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_M));
  		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.ALT_MASK));
  		putValue(ACTION_COMMAND_KEY, "Alt+M");
  		setEnabled(false);
  	}
    // editChange reads the selected node without checking it, so it relies on this action being
    // enabled only for a selected leaf.
    public void actionPerformed(java.awt.event.ActionEvent e) {
    	editChange();
    }
  };

  /**
   * Like editAction, this is enabled only while a leaf is selected. editDelete still checks for a
   * selection and asks for confirmation.
   */
  private javax.swing.AbstractAction deleteAction = new javax.swing.AbstractAction("Rimuovi") {
  	{
  		putValue(SHORT_DESCRIPTION, "Rimuovi");
  		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
  		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_MASK));
  		putValue(ACTION_COMMAND_KEY, "Alt+R");
  		setEnabled(false);
  	}
    public void actionPerformed(java.awt.event.ActionEvent e) {
    	editDelete();
    }
  };

  /**
   * In the list view this is enabled for any row but the first. In the tree view it is enabled for
   * any node except the first group or the first entry of its group.
   */
  private javax.swing.AbstractAction moveUpAction = new javax.swing.AbstractAction("Sposta in alto") {
  	{
  		putValue(SHORT_DESCRIPTION, "Sposta in alto");
  		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
  		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.ALT_MASK));
  		putValue(ACTION_COMMAND_KEY, "Alt+S");
  		setEnabled(false);
  	}
    public void actionPerformed(java.awt.event.ActionEvent e) {
    	editMoveUp();
    }
  };

  /**
   * This mirrors moveUpAction for the last row, the last group or the last entry of a group.
   */
  private javax.swing.AbstractAction moveDownAction = new javax.swing.AbstractAction("Sposta in basso") {
  	{
  		putValue(SHORT_DESCRIPTION, "Sposta in basso");
  		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_B));
  		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.ALT_MASK));
  		putValue(ACTION_COMMAND_KEY, "Alt+B");
  		setEnabled(false);
  	}
    public void actionPerformed(java.awt.event.ActionEvent e) {
    	editMoveDown();
    }
  };
  
  /**
   * Enabled only for a selected leaf. editCopy then chooses which cell value to put on the
   * clipboard.
   */
  private javax.swing.AbstractAction copyAction = new javax.swing.AbstractAction("Copia nella Clipboard") {
  	{
  		putValue(SHORT_DESCRIPTION, "Copia nella Clipboard");
  		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
  		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_MASK));
  		putValue(ACTION_COMMAND_KEY, "Alt+C");
  		setEnabled(false);
  	}
    public void actionPerformed(java.awt.event.ActionEvent e) {
    	editCopy();
    }
  };
  
  /**
   * There is no setEnabled call here, so it keeps the AbstractAction default and stays available
   * whatever is selected.
   */
  private javax.swing.AbstractAction logoutAction = new javax.swing.AbstractAction("Logout") {
  	{
  		putValue(SHORT_DESCRIPTION, "Logout");
  		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_L));
  		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.ALT_MASK));
  		putValue(ACTION_COMMAND_KEY, "Alt+L");
  	}
    public void actionPerformed(java.awt.event.ActionEvent e) {
    	// Hides the window to the tray and clears the session password, so reopening it asks for
    	// the password again.
    	logout();
    }
  };

	/** Creates new form PasswordList */
	public PasswordList() {
		// Setta il Look&Feel specificato nella configurazione.
		setLookAndFeel(System.getProperty("application.LookAndFeel"));
		
		// Inizializza il contenuto dei tips.
		try {
	    // The dialog starts at tip 0 here. showTipOfTheDay moves it to the saved tip index each
	    // time it opens.
	    tipOfTheDay = new JXTipOfTheDay(loadTipOfTheDayModel());
	    tipOfTheDay.setCurrentTip(0);
		} catch(Exception e) {
		}
		// Inizializzazione del logout per inattivita'.
		if(Main.logoutEnabled) {
	    // This block runs only when Main.logoutEnabled is set. The queue is the singleton from
	    // getInstance, and its timeout listener performs the same logout as the Logout action.
	    SFSystemEventQueue eventQueue = SFSystemEventQueue.getInstance();
	    eventQueue.addTimeoutListener(new java.awt.event.ActionListener() {
	    	public void actionPerformed(java.awt.event.ActionEvent e) {
	    		putTrayBar("OnePassword: login", true);
	    	}
	    });
	    // push makes this queue dispatch every later AWT event of the application in place of the
	    // default queue.
	    Toolkit.getDefaultToolkit().getSystemEventQueue().push(eventQueue);
		}
    // Componente TrayBar.
    sysTray = SystemTray.getSystemTray();
		// One icon object is reused for the whole session, and only its tooltip changes between a
		// plain minimize and a logout.
		trayIcon = new TrayIcon(Main.ICON.getImage(), "OnePassword");
    // A TrayIcon action event comes from the platform's default gesture on the icon. It goes
    // through pullTrayBar, which asks for the password first when none is held.
    trayIcon.addActionListener(new java.awt.event.ActionListener() {
    	public void actionPerformed(java.awt.event.ActionEvent ae) {
    		pullTrayBar();
      }
    });
    // TrayIcon takes an AWT PopupMenu, so these are AWT MenuItems rather than Swing components.
    PopupMenu trayMenu = new PopupMenu();
    MenuItem mnuTrayOpen = new MenuItem("Apri");
    mnuTrayOpen.addActionListener(new java.awt.event.ActionListener() {
    	public void actionPerformed(java.awt.event.ActionEvent ae) {
    		pullTrayBar();
      }
    });
    trayMenu.add(mnuTrayOpen);
    MenuItem mnuTrayQuit = new MenuItem("Esci");
    mnuTrayQuit.addActionListener(new java.awt.event.ActionListener() {
    	public void actionPerformed(java.awt.event.ActionEvent ae) {
    		// Leaves through Main.exit, the same route as the Uscita menu item and closing the
    		// window.
    		Main.exit(0);
      }
    });
    trayMenu.add(mnuTrayQuit);
    // An AWT menu item labelled "-" is drawn as a separator line. This is the same item that
    // Menu.addSeparator adds.
    trayMenu.add(new MenuItem("-"));
    MenuItem mnuTrayAbout = new MenuItem("Informazioni su...");
    mnuTrayAbout.addActionListener(new java.awt.event.ActionListener() {
    	public void actionPerformed(java.awt.event.ActionEvent ae) {
    		showAbout();
      }
    });
    trayMenu.add(mnuTrayAbout);
    trayIcon.setPopupMenu(trayMenu);

    // Definizione dell'editPopup condiviso tra contextmenu e menù.
  	editPopup = new JMenu();
		// Copy is wrapped in an explicit JMenuItem. The other entries go through
		// JMenu.add(Action), which also builds menu items bound to their actions.
		editPopup.add(new javax.swing.JMenuItem(copyAction));
		editPopup.add(new javax.swing.JSeparator());
		editPopup.add(addAction);
		editPopup.add(editAction);
		editPopup.add(deleteAction);
		editPopup.add(new javax.swing.JSeparator());
		editPopup.add(moveUpAction);  
		editPopup.add(moveDownAction);

    		
		// Inizializza i componenti della forma.
		initComponents();
		// This must follow initComponents, because it fills mnuViewLookAndFeel and sets the check
		// and radio items that initComponents creates.
		setupComponents();
		
		// With no password file this is the first run. The PasswordChange dialog is read right
		// after setVisible returns, and an empty result means the user gave up, so the program
		// exits.
		if (!(new File(Main.pathPassword + Main.filePassword)).exists()) {
			// Se non esiste un file di password propone la finestra di modifica della password.
			PasswordChange pwd = new PasswordChange(this);
			pwd.setVisible(true);
			password = pwd.getPassword();
			pwd.dispose();
			if (password.compareTo("") == 0) {
				Main.exit(0);
			}
			// On first run the window opens directly, the data loads and firstShow is cleared, so
			// a later restore from the tray will not reload it or show a tip.
			setVisible(true);
			showData();
			firstShow = false;
		} else {
			// With an existing archive the program starts hidden in the tray with the password
			// cleared. The first restore asks for the password and only then calls showData.
			putTrayBar("OnePassword: login", true);
		}
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
    // Each group makes its radio menu items mutually exclusive. The groups are filled just below.
    formatGroup = new javax.swing.ButtonGroup();
    selectionGroup = new javax.swing.ButtonGroup();
    columnsGroup = new javax.swing.ButtonGroup();
    panFilter = new javax.swing.JPanel();
    lblFilter = new javax.swing.JLabel();
    txtFilter = new javax.swing.JTextField();
    btnClearFilter = new javax.swing.JButton();
    tablePane = new javax.swing.JScrollPane();
    panButtons = new javax.swing.JPanel();
    jPanel1 = new javax.swing.JPanel();
    btnUp = new javax.swing.JButton();
    btnDown = new javax.swing.JButton();
    btnAdd = new javax.swing.JButton();
    btnEdit = new javax.swing.JButton();
    btnDelete = new javax.swing.JButton();
    jPanel3 = new javax.swing.JPanel();
    btnCopy = new javax.swing.JButton();
    btnLogout = new javax.swing.JButton();
    menuBar = new javax.swing.JMenuBar();
    mnuFile = new javax.swing.JMenu();
    mnuFileLogout = new javax.swing.JMenuItem();
    mnuFileConfiguration = new javax.swing.JMenuItem();
    jSeparator1 = new javax.swing.JSeparator();
    mnuFileExport = new javax.swing.JMenuItem();
    jSeparator5 = new javax.swing.JPopupMenu.Separator();
    mnuFileExit = new javax.swing.JMenuItem();
    mnuView = new javax.swing.JMenu();
    mnuViewButtons = new javax.swing.JCheckBoxMenuItem();
    mnuViewFilter = new javax.swing.JCheckBoxMenuItem();
    mnuViewFormat = new javax.swing.JMenu();
    mnuViewFormatPlain = new javax.swing.JRadioButtonMenuItem();
    mnuViewFormatTree = new javax.swing.JRadioButtonMenuItem();
    mnuViewSelection = new javax.swing.JMenu();
    mnuViewSelectionRow = new javax.swing.JRadioButtonMenuItem();
    mnuViewSelectionCell = new javax.swing.JRadioButtonMenuItem();
    mnuViewColumns = new javax.swing.JMenu();
    mnuViewColumnsFree = new javax.swing.JRadioButtonMenuItem();
    mnuViewColumnsNext = new javax.swing.JRadioButtonMenuItem();
    mnuViewColumnsSubsequent = new javax.swing.JRadioButtonMenuItem();
    mnuViewColumnsLast = new javax.swing.JRadioButtonMenuItem();
    mnuViewColumnsAll = new javax.swing.JRadioButtonMenuItem();
    jSeparator4 = new javax.swing.JPopupMenu.Separator();
    mnuViewColumnsAutofit = new javax.swing.JMenuItem();
    mnuViewLookAndFeel = new javax.swing.JMenu();
    jSeparator6 = new javax.swing.JPopupMenu.Separator();
    mnuViewFind = new javax.swing.JMenuItem();
    mnuEdit = new javax.swing.JMenu();
    mnuEditCopy = new javax.swing.JMenuItem();
    jSeparator3 = new javax.swing.JSeparator();
    mnuEditAdd = new javax.swing.JMenuItem();
    mnuEditChange = new javax.swing.JMenuItem();
    mnuEditDel = new javax.swing.JMenuItem();
    jSeparator2 = new javax.swing.JSeparator();
    mnuEditMoveUp = new javax.swing.JMenuItem();
    mnuEditMoveDown = new javax.swing.JMenuItem();
    mnuHelp = new javax.swing.JMenu();
    menuAbout = new javax.swing.JMenuItem();
    mnuTipOfTheDay = new javax.swing.JMenuItem();

    // Format group: exactly one of Lista and Albero stays selected, and showData uses that to
    // choose which table to build.
    formatGroup.add(mnuViewFormatPlain);
    formatGroup.add(mnuViewFormatTree);
    selectionGroup.add(mnuViewSelectionRow);
    selectionGroup.add(mnuViewSelectionCell);
    // The order in which items join the group does not matter. The order in which they are added
    // to mnuViewColumns does, because setupComponents finds the item by its menu index.
    columnsGroup.add(mnuViewColumnsFree);
    columnsGroup.add(mnuViewColumnsAll);
    columnsGroup.add(mnuViewColumnsSubsequent);
    columnsGroup.add(mnuViewColumnsNext);
    columnsGroup.add(mnuViewColumnsLast);
    setTitle("OnePassword");
    setIconImage(Main.ICON.getImage());
    // Minimizing sends the window to the tray and keeps the password. Closing ends the program
    // instead of hiding it.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        PasswordList.this.windowClosing(evt);
      }
      public void windowIconified(java.awt.event.WindowEvent evt) {
        PasswordList.this.windowIconified(evt);
      }
    });
    // Moves and resizes write the window bounds, and resizes also write the column widths, to
    // configuration.
    addComponentListener(new java.awt.event.ComponentAdapter() {
      public void componentMoved(java.awt.event.ComponentEvent evt) {
        windowMoved(evt);
      }
      public void componentResized(java.awt.event.ComponentEvent evt) {
        windowResized(evt);
      }
    });

    panFilter.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

    lblFilter.setText("Filtro: ");
    panFilter.add(lblFilter);

    // The caret listener runs on each caret change, including the text reset done by the clear
    // button and by hiding the filter bar. The filter is reapplied on every keystroke.
    txtFilter.setPreferredSize(new java.awt.Dimension(200, 25));
    txtFilter.addCaretListener(new javax.swing.event.CaretListener() {
      public void caretUpdate(javax.swing.event.CaretEvent evt) {
        txtFilterCaretUpdate(evt);
      }
    });
    panFilter.add(txtFilter);

    // The icon is loaded from the classpath under the package resources folder, like the other
    // button icons.
    btnClearFilter.setIcon(new javax.swing.ImageIcon(getClass().getResource("/it/upbit/onepassword/resources/del_filter.gif")));
    btnClearFilter.setToolTipText("Elimina filtro");
    btnClearFilter.setFocusable(false);
    btnClearFilter.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    btnClearFilter.setIconTextGap(0);
    btnClearFilter.setMargin(new java.awt.Insets(1, 1, 1, 1));
    btnClearFilter.setPreferredSize(new java.awt.Dimension(30, 30));
    btnClearFilter.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    btnClearFilter.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnClearFilterActionPerformed(evt);
      }
    });
    panFilter.add(btnClearFilter);

    getContentPane().add(panFilter, java.awt.BorderLayout.NORTH);

    // The scroll pane stays empty until showData puts a table into its viewport. The handlers here
    // read that viewport view to find the current table.
    getContentPane().add(tablePane, java.awt.BorderLayout.CENTER);

    panButtons.setLayout(new javax.swing.BoxLayout(panButtons, javax.swing.BoxLayout.LINE_AXIS));

    // setAction copies the action's properties into the button, so the icon set afterwards
    // overrides them. The selection listeners later swap this icon for the group variants.
    btnUp.setAction(moveUpAction);
    btnUp.setIcon(new javax.swing.ImageIcon(getClass().getResource("/it/upbit/onepassword/resources/move_up.gif")));
    jPanel1.add(btnUp);

    btnDown.setAction(moveDownAction);
    btnDown.setIcon(new javax.swing.ImageIcon(getClass().getResource("/it/upbit/onepassword/resources/move_down.gif")));
    jPanel1.add(btnDown);

    // setText after setAction sets the button label explicitly. The same pattern follows for the
    // other buttons and menu items bound to actions.
    btnAdd.setAction(addAction);
    btnAdd.setText("Aggiungi");
    jPanel1.add(btnAdd);

    btnEdit.setAction(editAction);
    btnEdit.setText("Modifica");
    jPanel1.add(btnEdit);

    btnDelete.setAction(deleteAction);
    btnDelete.setText("Rimuovi");
    jPanel1.add(btnDelete);

    panButtons.add(jPanel1);

    btnCopy.setAction(copyAction);
    btnCopy.setText("Copia nella Clipboard");
    jPanel3.add(btnCopy);

    // Logout appears both here and under File, and both are bound to the one logoutAction.
    btnLogout.setAction(logoutAction);
    btnLogout.setText("Logout");
    jPanel3.add(btnLogout);

    panButtons.add(jPanel3);

    getContentPane().add(panButtons, java.awt.BorderLayout.SOUTH);

    mnuFile.setMnemonic(KeyEvent.VK_F);
    mnuFile.setText("File");
    // The Logout item gets its Alt+L accelerator from logoutAction through setAction.
    mnuFileLogout.setAction(logoutAction);
    mnuFileLogout.setText("Logout");
    mnuFile.add(mnuFileLogout);

    mnuFileConfiguration.setText("Configura archivio...");
    mnuFileConfiguration.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mnuFileConfigurationActionPerformed(evt);
      }
    });
    mnuFile.add(mnuFileConfiguration);

    mnuFile.add(jSeparator1);

    mnuFileExport.setText("Export");
    mnuFileExport.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mnuFileExportActionPerformed(evt);
      }
    });
    mnuFile.add(mnuFileExport);

    mnuFile.add(jSeparator5);

    // The exit shortcut Alt+U is set on the menu item directly, because no action object exists
    // for exit.
    mnuFileExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, java.awt.Event.ALT_MASK));
    mnuFileExit.setMnemonic(KeyEvent.VK_U);
    mnuFileExit.setText("Uscita");
    mnuFileExit.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mnuFileExitActionPerformed(evt);
      }
    });
    mnuFile.add(mnuFileExit);

    menuBar.add(mnuFile);

    mnuView.setMnemonic(KeyEvent.VK_V);
    mnuView.setText("Visualizza");
    // These defaults hold until setupComponents reads the saved ViewButtons and ViewFilter values,
    // if present.
    mnuViewButtons.setSelected(true);
    mnuViewButtons.setText("Mostra barra bottoni");
    mnuViewButtons.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mnuViewButtonsActionPerformed(evt);
      }
    });
    mnuView.add(mnuViewButtons);

    mnuViewFilter.setSelected(true);
    mnuViewFilter.setText("Mostra barra filtro");
    mnuViewFilter.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mnuViewFilterActionPerformed(evt);
      }
    });
    mnuView.add(mnuViewFilter);

    mnuViewFormat.setText("Esposizione");
    // Lista is the default format. A saved ViewLayout value can switch this to Albero before
    // showData first runs.
    mnuViewFormatPlain.setSelected(true);
    mnuViewFormatPlain.setText("Lista");
    mnuViewFormatPlain.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mnuViewFormatPlainActionPerformed(evt);
      }
    });
    mnuViewFormat.add(mnuViewFormatPlain);

    mnuViewFormatTree.setText("Albero");
    mnuViewFormatTree.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mnuViewFormatTreeActionPerformed(evt);
      }
    });
    mnuViewFormat.add(mnuViewFormatTree);

    mnuView.add(mnuViewFormat);

    mnuViewSelection.setText("Selezione");
    mnuViewSelectionRow.setText("Riga");
    mnuViewSelectionRow.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mnuViewSelectionRowActionPerformed(evt);
      }
    });
    mnuViewSelection.add(mnuViewSelectionRow);

    mnuViewSelectionCell.setText("Cella");
    mnuViewSelectionCell.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mnuViewSelectionCellActionPerformed(evt);
      }
    });
    mnuViewSelection.add(mnuViewSelectionCell);

    mnuView.add(mnuViewSelection);

    mnuViewColumns.setText("Colonne");
    // Disposizione libera is the default radio item. Its menu position 0 also equals
    // JXTable.AUTO_RESIZE_OFF.
    mnuViewColumnsFree.setSelected(true);
    mnuViewColumnsFree.setText("Disposizione libera");
    mnuViewColumnsFree.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mnuViewColumnsFreeActionPerformed(evt);
      }
    });
    mnuViewColumns.add(mnuViewColumnsFree);

    // Added to the menu in the order Free, Next, Subsequent, Last, All, which matches the JXTable
    // resize constants 0 to 4 so a saved mode can be used as a menu index.
    mnuViewColumnsNext.setText("Ridimensiona successiva");
    mnuViewColumnsNext.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mnuViewColumnsNextActionPerformed(evt);
      }
    });
    mnuViewColumns.add(mnuViewColumnsNext);

    mnuViewColumnsSubsequent.setText("Ridimensiona seguenti");
    mnuViewColumnsSubsequent.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mnuViewColumnsSubsequentActionPerformed(evt);
      }
    });
    mnuViewColumns.add(mnuViewColumnsSubsequent);

    mnuViewColumnsLast.setText("Ridimensiona ultima");
    mnuViewColumnsLast.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mnuViewColumnsLastActionPerformed(evt);
      }
    });
    mnuViewColumns.add(mnuViewColumnsLast);

    mnuViewColumnsAll.setText("Ridimensiona tutte");
    mnuViewColumnsAll.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mnuViewColumnsAllActionPerformed(evt);
      }
    });
    mnuViewColumns.add(mnuViewColumnsAll);

    mnuViewColumns.add(jSeparator4);

    mnuViewColumnsAutofit.setText("Autofit");
    mnuViewColumnsAutofit.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mnuViewColumnsAutofitActionPerformed(evt);
      }
    });
    mnuViewColumns.add(mnuViewColumnsAutofit);

    mnuView.add(mnuViewColumns);

    // Left empty here. setupComponents adds one radio item for each installed look and feel.
    mnuViewLookAndFeel.setText("Look & Feel");
    mnuView.add(mnuViewLookAndFeel);

    mnuView.add(jSeparator6);

    // Ctrl+F opens the find action of whichever table is showing.
    mnuViewFind.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, java.awt.Event.CTRL_MASK));
    mnuViewFind.setText("Cerca...");
    mnuViewFind.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mnuViewFindActionPerformed(evt);
      }
    });
    mnuView.add(mnuViewFind);

    menuBar.add(mnuView);

    // The Modifica menu holds the same action-bound items as editPopup and the button bar, so all
    // three stay in step.
    mnuEdit.setMnemonic(KeyEvent.VK_O);
    mnuEdit.setText("Modifica");
    mnuEditCopy.setAction(copyAction);
    mnuEditCopy.setText("Copia nella Clipboard");
    mnuEdit.add(mnuEditCopy);

    mnuEdit.add(jSeparator3);

    mnuEditAdd.setAction(addAction);
    mnuEditAdd.setText("Aggiungi");
    mnuEdit.add(mnuEditAdd);

    mnuEditChange.setAction(editAction);
    mnuEditChange.setText("Modifica");
    mnuEdit.add(mnuEditChange);

    mnuEditDel.setAction(deleteAction);
    mnuEditDel.setText("Rimuovi");
    mnuEdit.add(mnuEditDel);

    mnuEdit.add(jSeparator2);

    mnuEditMoveUp.setAction(moveUpAction);
    mnuEditMoveUp.setText("Sposta in alto");
    mnuEdit.add(mnuEditMoveUp);

    mnuEditMoveDown.setAction(moveDownAction);
    mnuEditMoveDown.setText("Sposta in basso");
    mnuEdit.add(mnuEditMoveDown);

    menuBar.add(mnuEdit);

    mnuHelp.setText("?");
    menuAbout.setText("Informazioni su...");
    menuAbout.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        menuAboutActionPerformed(evt);
      }
    });
    mnuHelp.add(menuAbout);

    // The tip dialog can be reopened on demand here, whatever the show-on-startup setting says.
    mnuTipOfTheDay.setText("Consiglio del giorno...");
    mnuTipOfTheDay.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mnuTipOfTheDayActionPerformed(evt);
      }
    });
    mnuHelp.add(mnuTipOfTheDay);

    menuBar.add(mnuHelp);

    // The menu bar is installed last, after every menu has been filled.
    setJMenuBar(menuBar);

  }//GEN-END:initComponents
	
	/**
	 * Returns the current session password, which is empty while logged out.
	 */
	public String getPassword() {
		return password;
	}

	// Ottiene tutti i setup presenti nel file di configurazione.
	private void setupComponents() {
  	// A local group is enough because the menu items keep the mutual exclusion after this method
  	// returns.
  	ButtonGroup optionGroup = new ButtonGroup();
		for (int i = 0; i < UIManager.getInstalledLookAndFeels().length; i++) {
			// The name is final so the listener below can capture it. Picking the item calls
			// setLookAndFeel, which applies the look and feel and saves the choice.
			final String name = UIManager.getInstalledLookAndFeels()[i].getName();
        JRadioButtonMenuItem menu = new JRadioButtonMenuItem();
        menu.setText(name);
        // An item starts selected when its display name equals the configured name exactly,
        // because compareTo returns 0 only for equal strings.
        menu.setSelected(System.getProperty("application.LookAndFeel").compareTo(name) == 0);
        menu.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent ae) {
          	setLookAndFeel(name);
          }
        });
        mnuViewLookAndFeel.add(menu);
        optionGroup.add(menu);
      }
		// Posizione finestra.
		String propertyValue = System.getProperty("application.Bounds");
		// The saved bounds take the form "x,y,width,height". For example "100,50,800,400" becomes
		// setBounds(100, 50, 800, 400). The string is split again for each of the four values.
		if (propertyValue != null) {
			setBounds(Integer.parseInt(propertyValue.split(",")[0]), Integer.parseInt(propertyValue.split(",")[1]),
			          Integer.parseInt(propertyValue.split(",")[2]), Integer.parseInt(propertyValue.split(",")[3])); 
		} else {
			// Posizione finestra centrata.
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// When nothing is saved, a 621 by 336 window is centered. On a 1920 by 1080 screen
			// that gives x = (1920 - 621) / 2 = 649 with integer division and y = (1080 - 336) / 2
			// = 372.
			setBounds((screenSize.width - 621) / 2, (screenSize.height - 336) / 2, 621, 336);
		}
		// View Button.
		propertyValue = System.getProperty("application.ViewButtons");
		if (propertyValue != null) {
			// "1" shows the button bar and any other saved value hides it. The panel follows the
			// check item so the two always agree.
			mnuViewButtons.setSelected(propertyValue.equals("1"));
			panButtons.setVisible(mnuViewButtons.isSelected());
		}
		// View Filter.
		propertyValue = System.getProperty("application.ViewFilter");
		if (propertyValue != null) {
			mnuViewFilter.setSelected(propertyValue.equals("1"));
			panFilter.setVisible(mnuViewFilter.isSelected());
		}
		// Tipo di esposizione.
		propertyValue = System.getProperty("application.ViewLayout");
		if (propertyValue != null) {
			// "List" selects the plain view and any other value selects the tree. This runs before
			// the first showData, which reads these radio items to choose the table.
			if (propertyValue.equals("List")) {
     		mnuViewFormatPlain.setSelected(true);
    	} else {
    		mnuViewFormatTree.setSelected(true);
    	}
		}
		// Modalita' di selezione.
		propertyValue = System.getProperty("application.SelectionMode");
		if (propertyValue != null) {
			// The saved value is a menu index. 0 selects Riga and 1 selects Cella, matching the
			// ListSelectionModel constants that setSelectionMode saves. Only the radio item is
			// marked here.
			final int mode = Integer.parseInt(propertyValue);
			((JRadioButtonMenuItem)mnuViewSelection.getItem(mode)).setSelected(true);
		}
		// Adattamento colonne.
		propertyValue = System.getProperty("application.ColumnsAdjust");
		if (propertyValue != null) {
			// The saved resize mode doubles as the menu index. For example a stored 3,
			// JXTable.AUTO_RESIZE_LAST_COLUMN, selects Ridimensiona ultima, the fourth item.
			final int mode = Integer.parseInt(propertyValue);
			((JRadioButtonMenuItem)mnuViewColumns.getItem(mode)).setSelected(true);
		}
	}
	
	// Setta il Look&Feel specificato.
	private void setLookAndFeel(String lookAndFeel) {
		// The name is saved before the lookup, so it is stored even when no installed look and
		// feel matches and nothing changes.
		Main.saveConfiguration("application.LookAndFeel", lookAndFeel);
		String classLookAndFeel = null;
		// Installed looks and feels are matched by display name, and the first match supplies the
		// class name to load.
		for (int i = 0; i < UIManager.getInstalledLookAndFeels().length; i++) {
			if (lookAndFeel.compareTo(UIManager.getInstalledLookAndFeels()[i].getName()) == 0) {
				classLookAndFeel = UIManager.getInstalledLookAndFeels()[i].getClassName();
				break;
			}
		}
		// With no match the method does nothing more: no error is shown and the current look and
		// feel stays.
		if (classLookAndFeel != null) {
	    try {
	    	UIManager.setLookAndFeel(classLookAndFeel);
	    	// updateComponentTreeUI restyles the components this frame already has. When this runs
	    	// from the constructor the frame is still empty, and the components built later take
	    	// the new look and feel on creation.
	    	SwingUtilities.updateComponentTreeUI(this);
			} catch(ClassNotFoundException ex) {
	    	// Each failure to load or apply the class is reported in an error dialog with no
	    	// parent window, and the previous look and feel stays.
	    	JOptionPane.showMessageDialog(null, "ClassNotFoundException:\n" + ex.getMessage(), "OnePassword", JOptionPane.ERROR_MESSAGE);
			} catch(InstantiationException ex) {
	    	JOptionPane.showMessageDialog(null, "InstantiationException:\n" + ex.getMessage(), "OnePassword", JOptionPane.ERROR_MESSAGE);
			} catch(IllegalAccessException ex) {
	    	JOptionPane.showMessageDialog(null, "IllegalAccessException:\n" + ex.getMessage(), "OnePassword", JOptionPane.ERROR_MESSAGE);
			} catch(UnsupportedLookAndFeelException ex) {
	    	JOptionPane.showMessageDialog(null, "UnsupportedLookAndFeelException:\n" + ex.getMessage(), "OnePassword", JOptionPane.ERROR_MESSAGE);
	    }
    }
	}
	
	// Visualizza i dati nel formato selezionato.
	private void showData() {
		// Disabilitata i pulsanti di comando.
	  moveUpAction.setEnabled(false);
	  // A new table replaces the old one with nothing selected, so every action that needs a
	  // selection is turned off. Add stays on.
	  moveDownAction.setEnabled(false);
	  editAction.setEnabled(false);
	  deleteAction.setEnabled(false);
		copyAction.setEnabled(false);
		// Visualizzo la tabella nel formato dell'esposizione.
		if (mnuViewFormatPlain.isSelected()) {
			// The chosen layout is saved on each call, including the first display, so
			// configuration always holds the view in use.
			Main.saveConfiguration("application.ViewLayout", "List");
			showPlain();
		} else if (mnuViewFormatTree.isSelected()) {
			Main.saveConfiguration("application.ViewLayout", "Tree");
			showTree();
		}
	}
	
	// Visualizza la JTable.
	private void showPlain() {
		// Definizione del componente per la visualizzazione dei dati.
		final PlainTable tblPasswords = new PlainTable(new PlainModel(Main.loadData(password)));
		// Each call builds a fresh table and model from Main.loadData, so switching views rereads
		// the stored data. The old table and its listeners are dropped with the old viewport view.
		tablePane.setViewportView(tblPasswords);
		
		// Definizione dei popup per la JTable.
		tblPasswords.setPopupMenu(editPopup);
		// Listener per il doppio click.
		tblPasswords.addViewPasswordListener(new java.awt.event.ActionListener() {
			// A double-click reported by the table opens the read-only detail form for the
			// selected entry.
			public void actionPerformed(java.awt.event.ActionEvent e) {
				viewPassword();
			}
		});
		// Listener per il cambiamento dei dati della tabella.
		tblPasswords.getModel().addTableModelListener(new javax.swing.event.TableModelListener() {
			// Every model change saves the whole tree, including the fireTableDataChanged sent by
			// the filter code. Edits never wait for an explicit save.
			public void tableChanged(javax.swing.event.TableModelEvent e) {
				savePasswords();
			}
		});
		// Listener per la gestione dei bottoni e menu di inserimento.
  	final ListSelectionModel selection = tblPasswords.getSelectionModel();
  	// The listener is attached to this table's own selection model, so it goes away when showData
  	// replaces the table.
  	selection.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
      public void valueChanged(javax.swing.event.ListSelectionEvent e) {
      	// row is the selected view row, and -1 means nothing is selected. The node is read
      	// alongside it and is used only when row is at least 0.
      	int row = tblPasswords.getSelectedRow();
      	PasswordNode node = tblPasswords.getSelectedNode();
      	
      	// Imposta le icone dei tasti di spostamento.
      	if (row > -1) {
      		// Determina il tipo di icona per lo spostamento in alto.
      		PasswordNode group = (PasswordNode)node.getParent();
      		// In the list view each row's parent is its group. The first entry of a group gets the
      		// group-up icon and the last gets the group-down icon. For example, in a group of
      		// three, selecting the first shows group-up, the middle shows plain arrows, and a
      		// single-entry group shows both group icons.
      		if (node.equals(group.getChildAt(0))) {
      			btnUp.setIcon(new javax.swing.ImageIcon(getClass().getResource("/it/upbit/onepassword/resources/move_group_up.gif")));
	    	  } else {
      			btnUp.setIcon(new javax.swing.ImageIcon(getClass().getResource("/it/upbit/onepassword/resources/move_up.gif")));
	    	  }
      		// Determina il tipo di icona per lo spostamento in basso.
      		if (node.equals(group.getChildAt(group.getChildCount() - 1))) {
      			btnDown.setIcon(new javax.swing.ImageIcon(getClass().getResource("/it/upbit/onepassword/resources/move_group_down.gif")));
	    	  } else {
      			btnDown.setIcon(new javax.swing.ImageIcon(getClass().getResource("/it/upbit/onepassword/resources/move_down.gif")));
	    	  }
      	}
      	
      	// Disabilita/Abilita i pulsanti di comando.
      	if (row == -1) {
	      	moveUpAction.setEnabled(false);
      		moveDownAction.setEnabled(false);
	        editAction.setEnabled(false);
	        deleteAction.setEnabled(false);
	        copyAction.setEnabled(false);
      	} else {
	        // Movement limits come from table rows, not groups. With 5 rows, row 0 disables up and
	        // row 4 disables down, and anything between enables both.
	        moveUpAction.setEnabled(row > 0);
	        moveDownAction.setEnabled((row >= 0) && (row < (tblPasswords.getRowCount() - 1)));
	        // Only leaves, meaning real entries, can be edited, deleted or copied.
	        editAction.setEnabled(node.isLeaf());
	        deleteAction.setEnabled(node.isLeaf());
	        copyAction.setEnabled(node.isLeaf());
      	}
      }
    });
	}

	// Visualizza il JTreeTable.
	private void showTree() {
  	// Definizione del componente per la visualizzazione dei dati.
		final TreeTable tblPasswords = new TreeTable(new TreeModel(Main.loadData(password)));
		// Like showPlain, this loads fresh data into a new TreeTable and replaces the current
		// view, so the two views never share a model.
		tablePane.setViewportView(tblPasswords);
		
	  // Definizione dei popup per la JTreeTable.
		tblPasswords.setPopupMenu(editPopup);
		// Listener per il doppio click.
		tblPasswords.addViewPasswordListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// A double-click in the tree view also opens the read-only detail form, through
				// the same viewPassword.
				viewPassword();
			}
		});
		// Listener per il cambiamento dei dati della tabella.
		tblPasswords.getModel().addTableModelListener(new javax.swing.event.TableModelListener() {
			public void tableChanged(javax.swing.event.TableModelEvent e) {
				// Tree edits are saved at once, just as in the list view.
				savePasswords();
			}
		});
		// Listener per la gestione dei bottoni e menu di inserimento.
  	final ListSelectionModel tableSelection = tblPasswords.getSelectionModel();
  	// The tree view uses its own listener because its rules work on nodes and groups rather than
  	// row numbers.
  	tableSelection.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
  		public void valueChanged(javax.swing.event.ListSelectionEvent e) {
      	// node is null when nothing is selected. Both the icon update and the enabling code below
      	// branch on that.
      	PasswordNode node = tblPasswords.getSelectedNode();
      	if (node != null) {
	      	// Imposta le icone dei tasti "su" e "giu'".
      		if (node.isGroup()) {
  	  			// Selecting a group shows the group-move icons because the move acts on the whole
  	  			// group. An entry shows single arrows.
  	  			btnUp.setIcon(new javax.swing.ImageIcon(getClass().getResource("/it/upbit/onepassword/resources/move_group_up.gif")));
  	  			btnDown.setIcon(new javax.swing.ImageIcon(getClass().getResource("/it/upbit/onepassword/resources/move_group_down.gif")));
      		} else {
  	  			btnUp.setIcon(new javax.swing.ImageIcon(getClass().getResource("/it/upbit/onepassword/resources/move_up.gif")));
  	  			btnDown.setIcon(new javax.swing.ImageIcon(getClass().getResource("/it/upbit/onepassword/resources/move_down.gif")));
      		}
      	}
      	
        // Abilita o disabilita i pulsanti di comando.
        if (node == null) {
        	// With no selection, every action that needs a node is turned off.
        	moveUpAction.setEnabled(false);
        	moveDownAction.setEnabled(false);
          editAction.setEnabled(false);
          deleteAction.setEnabled(false);
          copyAction.setEnabled(false);
        } else {
        	// group is the parent of the selected node. It is used only when the node is a leaf,
        	// whose parent is a group.
        	PasswordNode group = (PasswordNode)node.getParent();
        	// groups lists the top-level groups in order. A group can move up unless it is
        	// groups[0] and down unless it is the last entry.
        	Object[] groups = tblPasswords.getDataTree().getGroups();
          // For groups [A, B, C], selecting A disables up and selecting C disables down. For a
          // leaf, the limits are the first and last children of its own group, so entries never
          // cross groups here.
          moveUpAction.setEnabled(!node.isRoot() && (
              (node.isGroup() && !node.equals(groups[0])) ||
              (node.isLeaf() && !node.equals(group.getChildAt(0))))
              );
          // The last child is found with getChildCountAll, the same count the filter loop uses to
          // walk every entry of a group.
          moveDownAction.setEnabled(!node.isRoot() && (
              (node.isGroup() && !node.equals(groups[groups.length - 1])) ||
              (node.isLeaf() && !node.equals(group.getChildAt(group.getChildCountAll() - 1))))
              );
          // As in the list view, only leaves enable edit, delete and copy. Group rows and the root
          // do not.
          editAction.setEnabled(node.isLeaf());
          deleteAction.setEnabled(node.isLeaf());
          copyAction.setEnabled(node.isLeaf());
        }
  		}
  	});
	}
	
	private void windowIconified(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_windowIconified
		// Minimizing hides to the tray without logging out, so the password is kept and restoring
		// does not ask for it.
		putTrayBar();
	}//GEN-LAST:event_windowIconified

	private void windowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_windowClosing
		// Closing the window ends the program instead of hiding it to the tray.
		Main.exit(0);
	}//GEN-LAST:event_windowClosing

	private void mnuFileExitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuFileExitActionPerformed
		Main.exit(0);
	}//GEN-LAST:event_mnuFileExitActionPerformed

	// Configurazione dell'archivio.
	private void mnuFileConfigurationActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuFileConfigurationActionPerformed
		// The configuration dialog reuses PasswordChange. Its result is read after setVisible
		// returns, and the dialog is disposed before the result is used.
		PasswordChange pwd = new PasswordChange(this);
		pwd.setVisible(true);
		String newPassword = pwd.getPassword();
		pwd.dispose();
		// An empty result means nothing changed. Otherwise the new password becomes the session
		// password and the data is saved under it at once.
		if (newPassword.compareTo("") != 0) {
			password = newPassword;
	  	// Salvataggio delle informazioni.
			savePasswords();
		}
	}//GEN-LAST:event_mnuFileConfigurationActionPerformed

	private void menuAboutActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuAboutActionPerformed
		showAbout();
	}//GEN-LAST:event_menuAboutActionPerformed

	private void mnuViewButtonsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuViewButtonsActionPerformed
		// Shows or hides the button bar and saves "1" or "0", the values setupComponents reads
		// back.
		panButtons.setVisible(mnuViewButtons.isSelected());
		Main.saveConfiguration("application.ViewButtons", mnuViewButtons.isSelected() ? "1" : "0");
	}//GEN-LAST:event_mnuViewButtonsActionPerformed

	/** Salva le dimensioni della finestra e la larghezza delle colonne. */
	private void windowResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_windowResized
		// Only resizes while the frame is active are saved, and only in the NORMAL state, so a
		// maximized size never overwrites the saved bounds.
		if (isActive()) {
  		// Salva le dimensioni corrette della tabella nelle configurazioni.
  		if (getExtendedState()  == JFrame.NORMAL) {
  			// Written in the same "x,y,width,height" form that setupComponents parses.
  			Main.saveConfiguration("application.Bounds", "" + getBounds().x + "," + getBounds().y + "," +
                            		                 getBounds().width + "," + getBounds().height);
  			// Recupero la larghezza di ogni singola colonna.
    		ITable tbl = (ITable)tablePane.getViewport().getView();
    		// The view is null until showData has run, for example while the program is still
    		// hidden in the tray.
    		if (tbl != null) {
      		TableModel model = tbl.getModel();
      		// Widths are stored by column name, so they stay attached to the right column after
      		// the user reorders columns.
      		for (int i = 0; i < model.getColumnCount(); i++) {
    				String columnName = model.getColumnName(i);
    				Main.columnsLayout.setWidth(columnName, tbl.getColumnExt(columnName).getWidth());
      		}
    		}
  		}		
   	}
	}//GEN-LAST:event_windowResized

	/**
	 * Both format items call showData, which reads the selected radio item. Choosing the view
	 * already showing still rebuilds it from storage.
	 */
	private void mnuViewFormatPlainActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuViewFormatPlainActionPerformed
		showData();
	}//GEN-LAST:event_mnuViewFormatPlainActionPerformed

	private void mnuViewFormatTreeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuViewFormatTreeActionPerformed
		showData();
	}//GEN-LAST:event_mnuViewFormatTreeActionPerformed

	private void mnuViewSelectionRowActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuViewSelectionRowActionPerformed
		// Row mode passes SINGLE_SELECTION, whose value 0 is also the index of Riga in the
		// selection menu.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}//GEN-LAST:event_mnuViewSelectionRowActionPerformed

	private void mnuViewSelectionCellActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuViewSelectionCellActionPerformed
		// Cell mode passes SINGLE_INTERVAL_SELECTION, value 1, the index of Cella.
		setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
	}//GEN-LAST:event_mnuViewSelectionCellActionPerformed

	private void mnuViewColumnsFreeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuViewColumnsFreeActionPerformed
		// Each columns item passes its JXTable resize constant. setColumnsAdjust applies it and
		// saves it as the menu index for the next start.
		setColumnsAdjust(JXTable.AUTO_RESIZE_OFF);		
	}//GEN-LAST:event_mnuViewColumnsFreeActionPerformed

	private void mnuViewColumnsAllActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuViewColumnsAllActionPerformed
		setColumnsAdjust(JXTable.AUTO_RESIZE_ALL_COLUMNS);		
	}//GEN-LAST:event_mnuViewColumnsAllActionPerformed

	private void mnuViewColumnsSubsequentActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuViewColumnsSubsequentActionPerformed
		setColumnsAdjust(JXTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);		
	}//GEN-LAST:event_mnuViewColumnsSubsequentActionPerformed

	private void mnuViewColumnsNextActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuViewColumnsNextActionPerformed
		setColumnsAdjust(JXTable.AUTO_RESIZE_NEXT_COLUMN);		
	}//GEN-LAST:event_mnuViewColumnsNextActionPerformed

	private void mnuViewColumnsLastActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuViewColumnsLastActionPerformed
		setColumnsAdjust(JXTable.AUTO_RESIZE_LAST_COLUMN);		
	}//GEN-LAST:event_mnuViewColumnsLastActionPerformed

	private void mnuViewColumnsAutofitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuViewColumnsAutofitActionPerformed
		// The tree is expanded in full so autofit can measure every entry row, then collapsed.
		// Afterwards, only groups whose stored state is EXPANDED are reopened, which restores the
		// layout the user had saved.
		if (tablePane.getViewport().getView() instanceof TreeTable) {
    	TreeTable tbl = (TreeTable)tablePane.getViewport().getView();
    	tbl.expandAllToAutofit();
    	AutofitTableColumns.autoResizeTable(tbl, true);
    	tbl.collapseAllToAutofit();
			// Espande i gruppi marcati come espansi.
			PasswordNode root = (PasswordNode)tbl.getTreeTableModel().getRoot();
			// Every group is walked with getChildCountAll, the same count the filter code uses.
			for (int g = 0; g < root.getChildCountAll(); g++) {
				PasswordNode group = (PasswordNode)root.getChildAt(g);
				// Groups saved as expanded are reopened after autofit.
				if (group.getState() == PasswordNode.EXPANDED)
					tbl.expandPath(group.getPath());
			}
		} else {
    	// The list view shows every row already, so it is measured directly.
    	JXTable tbl = (JXTable)tablePane.getViewport().getView();
    	AutofitTableColumns.autoResizeTable(tbl, true);
		}
	}//GEN-LAST:event_mnuViewColumnsAutofitActionPerformed

	private void mnuFileExportActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuFileExportActionPerformed
		// Exporting plain text asks for the password again. Nothing happens when the answer is
		// empty or Main.checkPassword rejects it.
		PasswordRequest pwd = new PasswordRequest(this);
		pwd.setVisible(true);
		String givenPassword = pwd.getPassword();
		pwd.dispose();
		if ((givenPassword.compareTo("") != 0) && Main.checkPassword(givenPassword)) {
			JFileChooser fc = new JFileChooser();
			// The accept-all filter is turned off, so the XML filter below is the only one
			// offered.
			fc.setFileFilter(null);
			fc.setDialogTitle("Seleziona la directory ove salvare il file delle passwords in chiaro");
			fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			fc.setAcceptAllFileFilterUsed(false);
			fc.addChoosableFileFilter(new javax.swing.filechooser.FileFilter()
			{
				// Directories are always accepted so the user can move through folders. Files show
				// only when their path ends in .xml.
				public boolean accept(File pathname) {
					if (pathname.isDirectory()) {
						return true;
					}
					return pathname.getAbsolutePath().endsWith(".xml");
				}
				public String getDescription() {
					return "XML File (*.xml)";
				}
	    });
			// The chosen path is passed as typed, with no .xml suffix added.
			if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				// The export writes the data tree of the table currently showing, whichever view
				// it is.
				if (tablePane.getViewport().getView() instanceof TreeTable) {
		    	TreeTable tbl = (TreeTable)tablePane.getViewport().getView();
		  		Main.saveDataClear(tbl.getDataTree(), fc.getSelectedFile().getPath());
		    } else {
		    	PlainTable tbl = (PlainTable)tablePane.getViewport().getView();
		  		Main.saveDataClear(tbl.getDataTree(), fc.getSelectedFile().getPath());
		    }
			}
		}
	}//GEN-LAST:event_mnuFileExportActionPerformed

	/** Salva la posizione della finestra. */
	private void windowMoved(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_windowMoved
  	// Saves the bounds under the same conditions as windowResized, but leaves the column widths
  	// alone, since moving does not change them.
  	if (isActive()) {
  		// Salva la posizione della tabella nelle configurazioni.
  		if (getExtendedState() == JFrame.NORMAL) {
  			Main.saveConfiguration("application.Bounds", "" + getBounds().x + "," + getBounds().y + "," +
                              			                 getBounds().width + "," + getBounds().height);
  		}
  	}
	}//GEN-LAST:event_windowMoved

	private void mnuTipOfTheDayActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuTipOfTheDayActionPerformed
		// Passing true shows the dialog even when show-on-startup is turned off.
		showTipOfTheDay(true);
	}//GEN-LAST:event_mnuTipOfTheDayActionPerformed

	private void mnuViewFindActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuViewFindActionPerformed
		// Both table types are used here as JXTable, and the table's own "find" action opens its
		// search. The event argument is null.
		JXTable tbl = (JXTable)tablePane.getViewport().getView();
   	Action find = tbl.getActionMap().get("find");
   	find.actionPerformed(null);
	}//GEN-LAST:event_mnuViewFindActionPerformed

	private void txtFilterCaretUpdate(javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_txtFilterCaretUpdate
		// The list view filters through a row sorter, and the tree view hides nodes instead.
		if (tablePane.getViewport().getView() instanceof PlainTable) {
    	PlainTable tbl = (PlainTable)tablePane.getViewport().getView();
    	// A new sorter is installed on every caret event. regexFilter matches anywhere in a cell,
    	// and (?i) makes it case-insensitive. An invalid pattern leaves this new sorter without a
    	// filter, so all rows show while the pattern is incomplete. The fireTableDataChanged below
    	// also reaches the TableModelListener added in showPlain, which saves the data again.
    	TableRowSorter sorter = new TableRowSorter(tbl.getModel());
      // Setting the sorter replaces any sorter from an earlier caret event.
      tbl.setRowSorter(sorter);
    	
    	// Empty text removes the filter, so all rows show again.
    	if (txtFilter.getText().length() == 0) {
    		sorter.setRowFilter(null);
    	} else {
    		// The user's text is used as a regular expression, not as literal text. For example
    		// "a.c" also matches "abc".
    		try {
    			// Valori non-case-sensitive.
    			sorter.setRowFilter(RowFilter.regexFilter("(?i)" + txtFilter.getText()));
    		} catch (PatternSyntaxException pse) {
    		}
    	}
    	((javax.swing.table.AbstractTableModel)tbl.getModel()).fireTableDataChanged();
	  } else {
    	// The tree view has no row sorter, so it flags nodes hidden, then rebuilds and expands the
    	// tree.
    	TreeTable tbl = (TreeTable)tablePane.getViewport().getView();
    	TreeModel treeModel = ((TreeModel)tbl.getTreeTableModel());
    	
    	// Mostra tutti i nodi in modo da permettere la ricerca su tutta la tabella.
      PasswordNode root = (PasswordNode)treeModel.getRoot();
      // Every entry is unhidden first, so a shorter or cleared filter brings back rows that an
      // earlier filter hid.
      for (int i = 0; i < root.getChildCountAll(); i++) {
  			PasswordNode group = (PasswordNode)root.getChildAt(i);
        
   			for (int n = 0; n < group.getChildCountAll(); n++) {
     			PasswordNode node = (PasswordNode)group.getChildAt(n);
          node.setHidden(false);
     
          if (txtFilter.getText().length() > 0) {
     				boolean found = false;
     				for(int c = 0; c < treeModel.getColumnCount(); c++) {
       				try {
       					// With matches, the pattern must cover the whole value, hence the leading
       					// and trailing ".*". For example "mail" becomes ".*(?i)mail.*" and matches
       					// "My Mail Box". An invalid pattern throws for each column, found stays
       					// false and the entry is hidden. Unlike the list view, the tree shows no
       					// entries while the pattern is incomplete.
       					if ((node.getValueAt(c) != null) &&
       					    node.getValueAt(c).toString().matches(".*(?i)" + txtFilter.getText() + ".*")) { // Valori non-case-sensitive. 
         					found = true;
         					break;
       					}
       				} catch (PatternSyntaxException pse) {
       				}
       			}
       			if (!found) {
       				node.setHidden(true);
       			}
          }
       	}
   			// A group is flagged hidden when getChildCount reports zero after its entries were
   			// flagged. The loops above walk with getChildCountAll instead.
   			group.setHidden(group.getChildCount() == 0);
      }
      // A structure-changed event from the root makes the tree rebuild its rows from the new
      // hidden flags.
      treeModel.getModelSupport().fireTreeStructureChanged(new TreePath(root));
      // With no filter, the saved expansion state returns. With a filter, all groups open so every
      // match can be seen.
      if (txtFilter.getText().length() == 0) {
      	tbl.expandAsSaved(); // Espande i gruppi marcati come espansi.
      } else {
      	tbl.expandAll(); // Espande sempre tutti i gruppi.
      }
		}
	}//GEN-LAST:event_txtFilterCaretUpdate

	private void btnClearFilterActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnClearFilterActionPerformed
		// Setting empty text fires the caret listener, which removes the filter in either view.
		txtFilter.setText("");
	}//GEN-LAST:event_btnClearFilterActionPerformed

	private void mnuViewFilterActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuViewFilterActionPerformed
		// Hiding the filter bar also clears its text, so no filter stays active while the bar is
		// hidden.
		panFilter.setVisible(mnuViewFilter.isSelected());
		if (!mnuViewFilter.isSelected()) {
			txtFilter.setText("");
		}
		Main.saveConfiguration("application.ViewFilter", mnuViewFilter.isSelected() ? "1" : "0");
	}//GEN-LAST:event_mnuViewFilterActionPerformed
	
	// Definizione della modalita' di selezione.
	private void setSelectionMode(int mode) {
		JXTable tbl = (JXTable)tablePane.getViewport().getView();
		// mode is both the saved menu index and the ListSelectionModel constant.
		tbl.setSelectionMode(mode);
		// In row mode whole rows are highlighted. In cell mode both flags are false, and JTable
		// then reports no cell as selected while the selection model still tracks the row for the
		// listeners.
		switch (mode) {
			case ListSelectionModel.SINGLE_SELECTION:
				tbl.setRowSelectionAllowed(true);
				tbl.setColumnSelectionAllowed(false);
				break;
			case ListSelectionModel.SINGLE_INTERVAL_SELECTION:
				tbl.setRowSelectionAllowed(false);
				tbl.setColumnSelectionAllowed(false);
				break;
		}
		// The raw constant is saved, and setupComponents later uses it as the menu index.
		Main.saveConfiguration("application.SelectionMode", "" + mode);
	}
	
	// Imposta la modalita' di ridimensionamento automatico delle colonne.
	private void setColumnsAdjust(int mode) {
		// The chosen mode applies only to the current table. Each newly built table is created
		// without this call.
		JXTable tbl = (JXTable)tablePane.getViewport().getView();
		tbl.setAutoResizeMode(mode);
		// The value is saved as text, for example "0" for free layout or "4" for resize all.
		Main.saveConfiguration("application.ColumnsAdjust", "" + mode);
	}
	
	// Mette il programma in icona.
  private void putTrayBar() {
  	// The no-argument form is a minimize: it keeps the password and uses the plain tooltip.
  	putTrayBar("OnePassword", false);
  }
  
  private void putTrayBar(String tooltip, boolean logout) {
  	// Se richiesto il login, reimposto la password a vuota in modo
  	// da forzare la reinserzione.
  	// Questo serve sia per il logout che per l'inattivita'
  	// superiore a un timeout. 
  	try {
	  	// A logout, or the inactivity timeout through the constructor's listener, empties the
	  	// password so that pullTrayBar must ask for it again.
	  	if (logout)
	  		password = "";
    	// The tooltip tells a plain minimize apart from a state that needs login.
    	trayIcon.setToolTip(tooltip);
    	// SystemTray.add throws when the icon is already added or no tray is available.
    	sysTray.add(trayIcon);
    	// This line runs only if sysTray.add succeeded. If add throws, the catch skips it and the
    	// window stays visible.
    	setVisible(false);
  	} catch (Exception e) {
    }
  }
  
  // Ripristina il programma dalla trybar.
  private void pullTrayBar() {
		// A password is requested only when none is held. An empty answer returns early, leaving
		// the icon in the tray and the window hidden.
		if (password.compareTo("") == 0) {
  		// Richiede la password.
			PasswordRequest pwd = new PasswordRequest(this);
			pwd.setVisible(true);
			String givenPassword = pwd.getPassword();
			pwd.dispose();
			if (givenPassword.compareTo("") == 0)
				return;
			password = givenPassword;
		}
    // L'icona esce dal tray prima che la finestra torni visibile: setVisible mostra di nuovo un
    // dialogo modale rimasto aperto e si blocca finché questo non si chiude.
    sysTray.remove(trayIcon);
  	// setExtendedState NORMAL undoes the iconified state that sent the window to the tray.
  	setVisible(true);
    setExtendedState(JFrame.NORMAL);
    // The first successful restore loads the data and shows a tip unless the user turned tips off.
    // Later restores keep the table already built.
    if (firstShow) {
    	showData();
    	showTipOfTheDay(false);
    	firstShow = false;
    }
  }

  // Effettua un logout.
  private void logout() {
  	// The same call as the inactivity timeout: hide to the tray and clear the password.
  	putTrayBar("OnePassword: login", true);
  }
  
	// Aggiunta di una nuova password.
	private void editAdd() {
		// Passing null as the entry opens the dialog in add mode. The data tree is passed along,
		// too.
		ITable tbl = (ITable)tablePane.getViewport().getView();
		PasswordEdit editForm = new PasswordEdit(this, null, tbl.getDataTree());
		editForm.setVisible(true);
		// The cancel flag is read after the dialog closes. Adding through the table changes the
		// model, and the model listener saves the data.
		if (!editForm.cancel) {
			tbl.addPassword(editForm.password);
		}
		editForm.dispose();
	}
  
	// Modifica della password.
	private void editChange() {
		ITable tbl = (ITable)tablePane.getViewport().getView();
		// The selected node is used without a null check. This relies on editAction being enabled
		// only while a leaf is selected.
		Password pwd = tbl.getSelectedNode().getPassword();
		PasswordEdit editForm = new PasswordEdit(this, pwd, tbl.getDataTree());
		editForm.setVisible(true);
		if (!editForm.cancel) {
			// update copies the dialog's values into the existing Password object. changePassword
			// then tells the table, which triggers the save.
			pwd.update(editForm.password);
			tbl.changePassword(tbl.getSelectedNode(), pwd);
		}
		editForm.dispose();
	}
	
	// Cancellazione della password.
	private void editDelete() {
		ITable tbl = (ITable)tablePane.getViewport().getView();
		// The check is repeated here because the action can also fire through its Alt+R shortcut.
		if (tbl.getSelectedNode() != null) {
			if(JOptionPane.showConfirmDialog(this, "Confermi la cancellazione di questa password?", "OnePassword", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				PasswordNode node = tbl.getSelectedNode();
				// An entry used as an alias by others needs a second confirmation, and answering
				// no to either question keeps it.
				if (node.isAlias()) {
					if(JOptionPane.showConfirmDialog(this, "Questo account è utilizzato come Alias.\nLa sua eliminazione provocherà la registrazione statica della password attuale negli account ad esso legati.\nConfermi la cancellazione di questa password?", "OnePassword", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						tbl.removePassword(tbl.getSelectedNode());
					}
				} else {
					tbl.removePassword(tbl.getSelectedNode());
				}
			}
		} else {
			// The error dialog has no parent window, as do the other messages here.
			JOptionPane.showMessageDialog(null, "Selezionare la riga che si desidera cancellare.", "OnePassword", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	// Sposta verso l'alto l'informazione selezionata.
	private void editMoveUp() {
		ITable tbl = (ITable)tablePane.getViewport().getView();
		// The table decides what a move means. In the list view, per the icons above, moving the
		// first or last entry of a group moves the whole group.
		tbl.moveUp();
	}
  
	// Sposta verso il basso l'informazione selezionata.
	private void editMoveDown() {
		ITable tbl = (ITable)tablePane.getViewport().getView();
		tbl.moveDown();
	}
	  
	// Copia nella clipboard.
	private void editCopy() {		
		// Copies one cell of the selected entry to the system clipboard.
		ITable tbl = (ITable)tablePane.getViewport().getView();
		if (tbl.getSelectedNode() != null) {
			int col = -1;
			if (tbl instanceof TreeTable) {
				// In the tree view the model column maps straight to the node's column index.
				col = ((TreeTable) tbl).convertColumnIndexToModel(tbl.getSelectedColumn());
			} else {
				// In the list view the node column is the plain model column minus 1, so model
				// column 3 copies node column 2, and Gruppo (-1) copies the group's name. In the
				// tree view the model column maps one to one.
				col = ((PlainTable) tbl).convertColumnIndexToModel(tbl.getSelectedColumn()) - 1;
			}
	    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	    // A negative column means the list view's Gruppo column, so the group name from the
	    // Password is copied instead of a node value.
	    Object value = col < 0 ? tbl.getSelectedNode().getPassword().getGroup() : tbl.getSelectedNode().getValueAt(col);
	    // Copies the cell value as text, an empty cell as empty text. The owner callback does
	    // nothing when the clipboard is taken over.
	    clipboard.setContents(new StringSelection(value == null ? "" : value.toString()),
	    											new ClipboardOwner() {
	      												// lostOwnership does nothing when another program
	      												// replaces the clipboard contents.
	      												public void lostOwnership(Clipboard clipboard, Transferable contents) {
	      												}
	    												}
	    		);
		} else {
			JOptionPane.showMessageDialog(null, "Selezionare una cella.", "OnePassword", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	// Visualizza i dati della password selezionata.
	private void viewPassword() {
		ITable tbl = (ITable)tablePane.getViewport().getView();
		// Opens the detail form for the selected entry, with the extra false argument. It is
		// reached from a double-click, which gives a selection.
		PasswordEdit viewForm = new PasswordEdit(this, tbl.getSelectedNode().getPassword(), tbl.getDataTree(), false);
		viewForm.setVisible(true);
	}
	
	// Visualizza il form di About.
  private void showAbout() {
		// Opens the About box with this frame as owner, from both the Help menu and the tray menu.
		new AboutBox(this).setVisible(true);
	}
	
	// Salva i dati contenuti nell'albero corrente.
	private void savePasswords() {
		// The whole tree of the current view is written with the current session password. This
		// runs after every model change and after the archive password changes.
		ITable tbl = (ITable)tablePane.getViewport().getView();
  	Main.saveData(tbl.getDataTree(), password);
	}
	
	private static TipOfTheDayModel loadTipOfTheDayModel() throws Exception {
		// Tips are numbered 1 to 31 in their text and held at model indexes 0 to 30. Their order
		// sets the sequence that showTipOfTheDay steps through.
		List tips = Arrays.asList(new DefaultTip[] {
				new DefaultTip("Tip 1", "Con il bottone destro del mouse sulla barra dei titoli delle colonne è possibile selezionare le colonne che si desidera visualizzare."),
		    new DefaultTip("Tip 2", "Trascinando i titoli delle colonne è possibile riordinare le informazioni come desiderato (N.B.: le colonne 'Gruppo' e 'Applicazione' non possono essere spostate)"),
		    new DefaultTip("Tip 3", "Per mezzo della voce di menu 'Configura archivio' è possibile modificare la password di accesso e la posizione del file criptato contenente tutte le informazioni."),
		    new DefaultTip("Tip 4", "La voce di menu 'Export' permette il salvataggio delle informazioni in chiaro in una struttura XML."),
		    new DefaultTip("Tip 5", "L'opzione 'Copia nella Clipboard', attivabile sia con il relativo bottone che da menù, copia il contenuto della cella corrente in modo da poter essere incollato in un'altra applicazione."),
		    new DefaultTip("Tip 6", "E' possibile visualizzare completamente le informazioni che superano la larghezza della colonna semplicemente soffermandosi sopra per qualche attimo con il mouse."),
		    new DefaultTip("Tip 7", "Un 'doppio click' sulla colonna Gruppo/Applicazione apre la finestra con il dettaglio di tutte le informazioni."),
		    new DefaultTip("Tip 8", "Soffermandosi con il mouse per alcuni istanti sugli asterischi che la nascondono, è possibile visualizzare la password in chiaro in un ToolTip."),
		    new DefaultTip("Tip 9", "Per mezzo del menù Visualizza->Esposizione è possibile selezionare tra la visualizzazione a lista o ad albero."),
		    new DefaultTip("Tip 10", "Tutte le funzionalità attivabili dalla barra dei bottoni (che può essere nascosta) sono disponibili nel menu 'Modifica'."),
		    new DefaultTip("Tip 11", "Un 'doppio click' sulla colonna URL apre l'Internet Browser di default sull'indirizzo registrato o, nel caso si tratti di una applicazione, la esegue."),
		    new DefaultTip("Tip 12", "Con Logout è possibile chiudere la finestra di OnePassword in modo che una successiva riapertura sia condizionata alla richiesta della password. In questo modo potete lasciare incustodito il vostro PC senza il pericolo che qualcuno attivi OnePasswod dalla TrayBar e consulti le vostre informazioni."),
		    new DefaultTip("Tip 13", "Ogni volta che modificate l'aspetto di OnePassword (dimensione finestra, tipo esposizione, larghezza e ordinamento colonne) la nuova configurazione viene automaticamente salvata per essere riproposta al successivo utilizzo."),
		    new DefaultTip("Tip 14", "Per mezzo del menù Visualizza->Selezione è possibile definire il tipo di evidenziazione da dare all'informazione selezionata. E' possibile evidenziare l'intera riga oppure la sola cella selezionata. Comunque anche nella modalità di selezione per riga, la cella attiva è evidenziata da un bordo particolare."),
		    new DefaultTip("Tip 15", "Per mezzo del menù Visualizza->Colonne è possibile definire il tipo di autoridimensionamento che si desidera impostare:\nDisposizione libera: nessun autodimensionamento; la larghezza di tutte le colonne è impostabile manualmente\n Ridimensiona successiva: al ridimensionamento di una colonna quella successiva si modifica mantenendo inalterata la larghezza totale della tabella\n Ridimensiona seguenti: al ridimensionamento di una colonna quelle seguenti si modificano in modo da mantenere inalterata la larghezza totale della tabella\n Ridimensiona ultima: al ridimensionamento di una colonna, l'ultima si modifica in modo da mantenere inalterata la larghezza totale della tabella\n Ridimensiona tutte: al ridimensionamento di una colonna tutte le altre si modificano in modo da mantenere inalterata la larghezza totale della tabella\n"),
		    new DefaultTip("Tip 16", "Se si desidera ridimensionare le colonne in modo che tutte le informazioni in esse contenute siano completamente visibili è possibile usare l'opzione di menu Visualizza->Colonne->Autofit\n"),
		    new DefaultTip("Tip 17", "Se è stata indicata una data di scadenza della password, la cella nella colonna 'Password' assumerà uno sfondo giallo se mancano meno di 15 giorni alla scadenza o rosso se la scadenza è già stata superata."),
		    new DefaultTip("Tip 18", "Per mezzo del menù Visualizza->Look & Feel è possibile selezionare tra le diverse interfacce visuali disponibili sull'installazione locale di Java."),
		    new DefaultTip("Tip 19", "Cliccando sul bottone di ridimensionamento ad icona (in ambiente Windows il primo dei tre in alto a destra) si chiude la finestra di OnePassword che però rimane attivo nella TrayBar.\nDalla TrayBar è possibile riattivarlo con un 'doppio click' o tramite il menu attivabile con il bottone destro del mouse sull'icona.\nSe OnePassword non è stato utilizzato per più di 30 minuti sarà necessario digitare nuovamente la password di accesso."),
		    new DefaultTip("Tip 20", "Per chiudere definitivamente OnePassword basta selezionare l'apposita voce di menu File->Uscita oppure cliccare sull'icona predefinita nell'interfaccia in uso (in ambiente Windows la X in alto a destra)."),
		    new DefaultTip("Tip 21", "Per ordinare le password nell'elenco è sufficiente posizionarsi su quella che si vuole spostare e premere gli appositi bottoni che raffigurano un triangolo con la punta verso l'alto (per spostare un su) e con la punta verso il basso (per spostare in giù).\nNell'esposizione a 'lista' i bottoni possono assumere l'immagine di un doppio triangolo, quando si è posizionati sulla prima o l'ultima password di un gruppo.\nIn questo caso la pressione del bottone sposta tutte le password del gruppo. Così è possibile riordinare anche i gruppi.\nNell'esposizione ad 'albero' i doppi triangoli compaiono quando ci si posiziona sul gruppo. La funzionalità è però analoga."),
		    new DefaultTip("Tip 22", "Nella finestra di inserimento/modifica dei dati relativi di una password c'è un indicatore che determina quanto la password digitata sia sicura:\nUn valore sino al 33% identifica una password poco sicura.\nUn valore dal 34% al 66% identifica una password mediamente sicura.\nUn valore dal 67% al 100% identifica una password sicura."),
		    new DefaultTip("Tip 23", "Nella finestra di inserimento/modifica dei dati relativi di una password è disponibile il bottone 'Genera password sicura' che suggerisce una password con indice di sicurezza superiore al 90%. La password calcolata è visibile tenendo premuta l'icona raffigurante l'occhio."),
		    new DefaultTip("Tip 24", "Tutte le funzionalità disponibili dai bottoni e dal menù sono attivabili anche con la combinazione di tasti [Alt]+[lettera] che trovi a destra di ogni voce di menù."),
		    new DefaultTip("Tip 25", "Con [Ctrl]+[F] è possibile effettuare ricerche su qualsiasi colonna."),
		    new DefaultTip("Tip 26", "La 'barra filtro' permette di filtrare in base a una sequenza di caratteri presente in qualsiasi colonna."),
		    new DefaultTip("Tip 27", "Un 'doppio click' su Utente o Password effettua automaticamente una 'Copia nella Clipboard'."),
		    new DefaultTip("Tip 28", "Per mezzo della voce di menu 'Configura archivio' è possibile impostare se e quante password devono essere storicizzate per account."),
		    new DefaultTip("Tip 29", "Se abilitata la storicizzazione delle password, nella finestra di inserimento/modifica è disponibile un'icona raffigurante una cassettiera la cui pressione mostra l'elenco delle ultime password memorizzate."),
		    new DefaultTip("Tip 30", "Se si usa la stessa password per più account è possibile assegnare a questi ultimi come alias l'account di principale. In questo modo si potrà aggiornare solo l'account principale ed avere la password aggiornata su quelli di cui è alias."),
		    new DefaultTip("Tip 31", "Cliccando sul bottone destro del mouse compare il menu 'Modifica' attivo sulla password selezionata."),
		    });
		// The fixed list is wrapped in SwingX's default tip model, which the constructor hands to
		// the dialog.
		return new DefaultTipOfTheDayModel(tips);
	}

	/**
	 * force true shows the dialog whatever the startup choice; false lets the dialog respect it.
	 * The start index comes from the saved NextStartingTip value.
	 */
	private void showTipOfTheDay(boolean force) {
		// Imposta il Tip da visualizzare.
		tipOfTheDay.setCurrentTip(Integer.parseInt(System.getProperty("application.TipOfTheDay.NextStartingTip")));
		// Visualizzo la finestra di TipOfTheDay.
		tipOfTheDay.showDialog(this, new JXTipOfTheDay.ShowOnStartupChoice() {
	    // Tips show at startup unless the saved value is exactly "0".
	    public boolean isShowingOnStartup() {
	    	return (System.getProperty("application.TipOfTheDay.ShowingOnStartup").compareTo("0") != 0);
	    }
	
	    // Saves the startup choice, then the tip to start from next time: one past the current
	    // tip, back to 0 after the last. With 31 tips, current 5 saves 6 and current 30 saves 0.
	    public void setShowingOnStartup(boolean showOnStartup) {
	    	Main.saveConfiguration("application.TipOfTheDay.ShowingOnStartup", showOnStartup ? "1" : "0");
   			Main.saveConfiguration("application.TipOfTheDay.NextStartingTip",
   					                   "" + (tipOfTheDay.getCurrentTip() >= tipOfTheDay.getModel().getTipCount() - 1 ? 0 : tipOfTheDay.getCurrentTip() + 1));
	    }
		}, force);
	}
	
	// Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton btnAdd;
  private javax.swing.JButton btnClearFilter;
  private javax.swing.JButton btnCopy;
  private javax.swing.JButton btnDelete;
  private javax.swing.JButton btnDown;
  private javax.swing.JButton btnEdit;
  private javax.swing.JButton btnLogout;
  private javax.swing.JButton btnUp;
  private javax.swing.ButtonGroup columnsGroup;
  private javax.swing.ButtonGroup formatGroup;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel3;
  private javax.swing.JSeparator jSeparator1;
  private javax.swing.JSeparator jSeparator2;
  private javax.swing.JSeparator jSeparator3;
  private javax.swing.JPopupMenu.Separator jSeparator4;
  private javax.swing.JPopupMenu.Separator jSeparator5;
  private javax.swing.JPopupMenu.Separator jSeparator6;
  private javax.swing.JLabel lblFilter;
  private javax.swing.JMenuItem menuAbout;
  private javax.swing.JMenuBar menuBar;
  private javax.swing.JMenu mnuEdit;
  private javax.swing.JMenuItem mnuEditAdd;
  private javax.swing.JMenuItem mnuEditChange;
  private javax.swing.JMenuItem mnuEditCopy;
  private javax.swing.JMenuItem mnuEditDel;
  private javax.swing.JMenuItem mnuEditMoveDown;
  private javax.swing.JMenuItem mnuEditMoveUp;
  private javax.swing.JMenu mnuFile;
  private javax.swing.JMenuItem mnuFileConfiguration;
  private javax.swing.JMenuItem mnuFileExit;
  private javax.swing.JMenuItem mnuFileExport;
  private javax.swing.JMenuItem mnuFileLogout;
  private javax.swing.JMenu mnuHelp;
  private javax.swing.JMenuItem mnuTipOfTheDay;
  private javax.swing.JMenu mnuView;
  private javax.swing.JCheckBoxMenuItem mnuViewButtons;
  private javax.swing.JMenu mnuViewColumns;
  private javax.swing.JRadioButtonMenuItem mnuViewColumnsAll;
  private javax.swing.JMenuItem mnuViewColumnsAutofit;
  private javax.swing.JRadioButtonMenuItem mnuViewColumnsFree;
  private javax.swing.JRadioButtonMenuItem mnuViewColumnsLast;
  private javax.swing.JRadioButtonMenuItem mnuViewColumnsNext;
  private javax.swing.JRadioButtonMenuItem mnuViewColumnsSubsequent;
  private javax.swing.JCheckBoxMenuItem mnuViewFilter;
  private javax.swing.JMenuItem mnuViewFind;
  private javax.swing.JMenu mnuViewFormat;
  private javax.swing.JRadioButtonMenuItem mnuViewFormatPlain;
  private javax.swing.JRadioButtonMenuItem mnuViewFormatTree;
  private javax.swing.JMenu mnuViewLookAndFeel;
  private javax.swing.JMenu mnuViewSelection;
  private javax.swing.JRadioButtonMenuItem mnuViewSelectionCell;
  private javax.swing.JRadioButtonMenuItem mnuViewSelectionRow;
  /**
   * Shown or hidden by the View menu check item, and saved as ViewButtons.
   */
  private javax.swing.JPanel panButtons;
  /**
   * Shown or hidden by the View menu check item, and saved as ViewFilter.
   */
  private javax.swing.JPanel panFilter;
  private javax.swing.ButtonGroup selectionGroup;
  /**
   * Its viewport holds the current PlainTable or TreeTable. Every edit, filter and resize method
   * reads the table from here instead of from a field.
   */
  private javax.swing.JScrollPane tablePane;
  /**
   * Its text is the filter pattern. An empty text means no filter in either view.
   */
  private javax.swing.JTextField txtFilter;
  // End of variables declaration//GEN-END:variables

}
