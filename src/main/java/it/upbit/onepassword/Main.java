package it.upbit.onepassword;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * OnePassword
 */
public class Main {
	
	/**
	 * Versione dell'applicativo
	 */
	public static final String VERSION = "1.1.8";

	/**
	 * Copyright
	 */
	public static final String COPYRIGHT = "Copyright (C) 2011-" + new SimpleDateFormat("yyyy").format(new java.util.Date()) + " Example Soft";
	
	/**
	 * Nome dell'applicativo
	 */
	public static final String TITLE = "OnePassword";	
	
	/**
	 * Logo
	 */
	public final static ImageIcon LOGO = new ImageIcon(Main.class.getResource("/it/upbit/onepassword/resources/logo.gif"));
	/**
	 * Icona
	 */
	public final static ImageIcon ICON = new ImageIcon(Main.class.getResource("/it/upbit/onepassword/resources/icon.gif"));
	
	/**
	 * File configurazione
	 */
	public static final String fileConfig = System.getProperty("user.home") + "/" + "OnePassword.properties";

	/**
	 * File delle password
	 */
	public static final String filePassword = "OnePassword.cript";
	
	/**
	 * Path del file delle password
	 */
	public static String pathPassword;
	
	/**
	 * Abilitazione Storico Password
	 */
	public static boolean pwdHistoryEnabled;
	
	/**
	 * Profondit&agrave; Storico Password
	 */
	public static int pwdHistoryDepth;
	
	/**
	 * Abilitazione autologout
	 */
	public static boolean logoutEnabled;

	/**
	 * Timeout autologout
	 */
	public static int logoutTimeout;

	/**
	 * Disposizione colonne
	 */
	public static ColumnsLayout columnsLayout = null;

	/**
	 * Ultima versione salvata
	 */
	private static String oldSaved = "";

	/**
	 * Main
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		// Carica configurazione
		loadConfiguration();
		// Controllo esistenza di una precedente istanza di OnePassword
		if (!checkMultipleInstance()) {
			JOptionPane.showMessageDialog(null, "OnePassword già in esecuzione!", "OnePassword", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
		// Impostazioni configurazione
		pathPassword = System.getProperty("application.PathPasswords");
		// Runs after loadConfiguration, which sets defaults for every key. A non-numeric value in
		// the file still makes parseInt throw and ends main.
		pwdHistoryEnabled = Boolean.parseBoolean(System.getProperty("application.PasswordHistoryEnabled"));
		pwdHistoryDepth = Integer.parseInt(System.getProperty("application.PasswordHistoryDepth"));
		logoutEnabled = Boolean.parseBoolean(System.getProperty("application.LogoutEnabled"));
		logoutTimeout = Integer.parseInt(System.getProperty("application.LogoutTimeout"));
		columnsLayout = new ColumnsLayout(System.getProperty("application.ColumnsLayout"));
		// Apertura splash
		Splash splash = new Splash(); splash.setVisible(true);
		// The splash stays for a fixed 3 seconds.
		try { Thread.sleep(3000); } catch (InterruptedException e) { }
		splash.setVisible(false);
		// Avvio gestione password
		new PasswordList();
	}
	
	/**
	 * Uscita dal programma
	 * @param exitCode int
	 */
	public static void exit(int exitCode) {
		
		System.exit(exitCode);
	}

	/**
	 * Controllo password
	 * @param password String
	 * @return boolean
	 */
	public static boolean checkPassword(String password) {
		
		// Any failure, including wrong password, malformed XML or failed conversion, results in
		// false.
		try {
			// Carica dati decriptati dal file
			String data = loadFile(password);
			// controllo password
			if (data.split("\n")[0].compareTo(password) != 0) throw new Exception("Password errata");
			// The decrypted text is the password, a newline, then the XML. Skipping password
			// length plus one drops both, e.g. password "abc" skips 4 characters.
			data = data.substring(password.length() + 1);
			// Data without the XML root is the 1.0.x tab-separated layout and is rewritten in the
			// current format.
			if (!data.startsWith("<DATA ")) {
				// Conversione dati (fase 1.0.x -> 1.1.x)
				Main.convert("1.0.1", password);
			} else {
				// Carica dati da XML
				Document doc = XmlUtil.String2Xml (data);
				Node root = doc.getFirstChild();
				// Conversione dati
				if(Main.VERSION.compareTo(root.getAttributes().getNamedItem("version").getNodeValue()) != 0) {
					// Any version different from VERSION goes to convert, which only rewrites
					// 1.0.x data. Other mismatches leave the file as it is.
					Main.convert(root.getAttributes().getNamedItem("version").getNodeValue(), password);
				}	
			}
			// Controllo superato
			return true;
		}
		catch (Exception ex) {
		}
		// Errore
		return false;
	}

	/**
	 * Carica dati
	 * @param password String
	 * @return PasswordNode
	 */
	public static PasswordNode loadData(String password) {

		return (Main.loadData(password, Main.VERSION));
	}

	/**
	 * Carica dati
	 * @param password String
	 * @param version String
	 * @return PasswordNode
	 */
	public static PasswordNode loadData(String password, String version) {
		// Carica dati decriptati dal file
		String data = loadFile(password);
		// Imposta ultima versione salvata
		Main.oldSaved = data;
		// Carica dati
		PasswordNode tree = new PasswordNode();
		try {
			// The version prefix chooses the layout. Any other prefix gives an empty tree.
			if (version.startsWith("1.0.")) { // Versioni 1.0.x
				PasswordNode nodeGroup = new PasswordNode(new Group(""));
				tree.add(nodeGroup);
				// Tutti i dati sono accorpati in un unico gruppo
				for (int i = 1; i < data.split("\n").length; i++) {
					// Line 0 is the password. Each later line needs at least four tab-separated
					// fields, otherwise the index throws and the program exits below.
					String row = data.split("\n")[i];
					PasswordNode nodeItem = new PasswordNode(new Password("", row.split("\t")[0].trim(), row.split("\t")[1].trim(), row.split("\t")[2].trim(), null, null, "", row.split("\t")[3].trim()));
					nodeGroup.add(nodeItem);
				}				
			}
			else if (version.startsWith("1.1.")) { // Versioni 1.1.x
				// Dati mantenuti in formato XML
				String dataString = data.substring(password.length() + 1);
				// Carica dati da XML
				Document doc = XmlUtil.String2Xml (dataString);
				
				// Aggiunta password alla relativa mappa (serve per l'associazione agli alias)
				HashMap<String,Password> passwordMap = new HashMap<String, Password>();
				// Aggiunta password alia alla relativa mappa (serve per l'associazione agli alias)
				HashMap<Password,String> aliasMap = new HashMap<Password,String>();

				// Root
				Node root = doc.getFirstChild();
				// Every child of the root is taken to be a GROUP element with name and state
				// attributes. getXmlString writes no whitespace between elements, so a file saved
				// here has no text nodes that would break this.
				for (int g = 0; g < root.getChildNodes().getLength(); g++) {
					// Group
					Node group = root.getChildNodes().item(g);
					// Nodo Gruppo
					PasswordNode nodeGroup = new PasswordNode(new Group(group.getAttributes().getNamedItem("name").getNodeValue()));
					// State must be an integer, otherwise the read fails and the program exits.
					nodeGroup.setState(Integer.parseInt(group.getAttributes().getNamedItem("state").getNodeValue()));
					tree.add(nodeGroup);
					// Carica gli items del gruppo
					SimpleDateFormat df=new SimpleDateFormat("dd/MM/yyyy");
					for (int n = 0; n < group.getChildNodes().getLength(); n++) {
						// A new map for each item. If an item has several HISTORY children, the
						// last one is kept.
						Map<Date,String> history = new HashMap<Date,String>();
						// Item
						Node item = group.getChildNodes().item(n);						
						// Carica lo storico della password
						for (int c = 0; c < item.getChildNodes().getLength(); c++) {
							// Nodo figlio
							Node child = item.getChildNodes().item(c);
							// Carica storico se presente
							if (child.getNodeName().equals("HISTORY")) {
								// Storico password
								history = getPasswordHistory(child);
							}
						}
						// Dates use dd/MM/yyyy. A missing attribute becomes "" or null, matching
						// what getXmlString omits.
						PasswordNode nodeItem = new PasswordNode(new Password(
								group.getAttributes().getNamedItem("name").getNodeValue(),
								(item.getAttributes().getNamedItem("application") == null ? "" : item.getAttributes().getNamedItem("application").getNodeValue()),
								(item.getAttributes().getNamedItem("user") == null ? "" : item.getAttributes().getNamedItem("user").getNodeValue()),
								(item.getAttributes().getNamedItem("password") == null ? "" : item.getAttributes().getNamedItem("password").getNodeValue()),
								(item.getAttributes().getNamedItem("update") == null ? null : df.parse(item.getAttributes().getNamedItem("update").getNodeValue())),
								(item.getAttributes().getNamedItem("expiration") == null ? null : df.parse(item.getAttributes().getNamedItem("expiration").getNodeValue())),
								(item.getAttributes().getNamedItem("url") == null ? "" : item.getAttributes().getNamedItem("url").getNodeValue()),
								(item.getAttributes().getNamedItem("note") == null ? "" : item.getAttributes().getNamedItem("note").getNodeValue()),
								history));						
						nodeGroup.add(nodeItem);
						// Keyed by getKey(), which is what the alias attribute stores.
						passwordMap.put(nodeItem.getPassword().getKey(),nodeItem.getPassword());
						if (item.getAttributes().getNamedItem("alias") != null) {
							// Aliases are linked only after every group is read, because the
							// target entry may come later in the file.
							aliasMap.put(nodeItem.getPassword(),item.getAttributes().getNamedItem("alias").getNodeValue());
						}
					}
				}
				// Associazione password alias
				for(Map.Entry<Password,String> entry : aliasMap.entrySet()) {
					// An alias key with no matching entry yields null from the map. When two
					// entries share a key, the last one read wins.
					entry.getKey().setAlias(passwordMap.get(entry.getValue()));
				}
			}
		} catch (Exception ex) {
			// Any read error ends the program, so callers never get a partial tree.
			JOptionPane.showMessageDialog(null, "Anomalia nella lettura dei dati: " + ex.getMessage(), "OnePassword", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}		
		// Ritorna i dati
		return (tree);
	}

	/**
	 * Ritorna lo storico delle password per l'item
	 * @param historyNode Node
	 */
	private static Map<Date,String> getPasswordHistory(Node historyNode) {
	
		// Converte la data nel formato stringa compatibile    
		SimpleDateFormat df=new SimpleDateFormat("dd/MM/yyyy");
		// Storico password	
		Map<Date,String> history = new HashMap<Date,String>();
		// Scansione dei figli
		for (int n = 0; n < historyNode.getChildNodes().getLength(); n++) {
			// Nodo storico
			Node item = historyNode.getChildNodes().item(n);
			try {
				// Entries with a bad date are skipped. A missing attribute throws, and loadData
				// then exits. A repeated date keeps the later password.
				history.put(df.parse(item.getAttributes().getNamedItem("till").getNodeValue()), item.getAttributes().getNamedItem("password").getNodeValue());
			} catch (ParseException pex) {				
				// Ignora su eccezione
			} 
		}
		return(history);
	}
	
	/**
	 * Salva dati
	 * @param root PasswordNode
	 * @param password String
	 */
	public static void saveData(PasswordNode root, String password) {

		// Salva dati su file
		Main.saveData(root, password, false);
	}

	/**
	 * Salva dati
	 * @param root PasswordNode
	 * @param password String
	 * @param force boolean
	 */
	public static void saveData(PasswordNode root, String password, boolean force) {

		try {
			// The password goes on the first line so checkPassword can compare it after
			// decrypting.
			String stringData = password;
			// Carattere finale
			stringData += "\n";
			// Genera XML dai dati
			if (root != null) {
				// With a null root only the password line is written.
				stringData += getXmlString(root);
			}
			// Salva solo se i dati sono cambiati
			if (stringData.equals(Main.oldSaved) && !force) return;
			// Cancella vecchio file
			File file = new File(Main.pathPassword + Main.filePassword);
			if (file.exists()) file.delete();
			Encrypter encrypter = new Encrypter(password);
			try (FileWriter fw = new FileWriter(file)) {
				// Salva dati su file
				fw.write(encrypter.encrypt(stringData));
				fw.flush();
			}
			// Ricorda ultima versione salvata
			Main.oldSaved = stringData;
		} catch (IOException ex) {
			// Errors are only shown. The caller gets no signal that the save failed.
			JOptionPane.showMessageDialog(null, ex.getMessage(), "OnePassword", JOptionPane.ERROR_MESSAGE);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage(), "OnePassword", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Esportazione dati per il salvataggio
	 * @param root PasswordNode
	 * @param pathname String
	 */
	public static void saveDataClear(PasswordNode root, String pathname) {
		
		try {
			// Dati in chiaro
			Document doc = XmlUtil.String2Xml(Main.getXmlString(root));
			// Cancella vecchio file
			File file = new File(pathname + (pathname.endsWith(".xml") ? "" : ".xml"));
			if (file.exists()) file.delete();
			// Salva dati
			try (FileWriter fw = new FileWriter(file, StandardCharsets.UTF_8)) {
				fw.write("<?xml version='1.0' encoding='UTF-8' ?>\n");    
				fw.write(XmlUtil.Xml2String(doc));
				fw.flush();
			}
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage(), "OnePassword", JOptionPane.ERROR_MESSAGE);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage(), "OnePassword", JOptionPane.ERROR_MESSAGE);
		}
	}
				
	/**
	 * Ritorna un stringa contenente i dati in forma XML
	 * @param root PasswordNode
	 * @return String
	 * @throws Exception
	 */
	public static String getXmlString(PasswordNode root) throws Exception {
		
		// Elements are written with no whitespace between them, which loadData needs when it walks
		// the children.
		String stringData = "";
		try {
			// Converte la data nel formato stringa compatibile    
			SimpleDateFormat df=new SimpleDateFormat("dd/MM/yyyy");
			// Genera XML dai dati
			stringData += "<DATA version='" + Main.VERSION + "'>";
			// Scansione dei gruppi                
			for (int g = 0; g < root.getChildCountAll(); g++) {
				// GROUP
				PasswordNode group = (PasswordNode) root.getChildAt(g);
				// Aggiunge dati Gruppo
				stringData += "<GROUP name='" + Main.manageSpecialChar(group.toString()) + "' state='" + group.getState() + "'>";
				// Scansione degli items del gruppo
				for (int i = 0; i < group.getChildCountAll(); i++) {
					// ITEM
					PasswordNode item = (PasswordNode) group.getChildAt(i);
					// Aggiunge dati ITEM
					stringData += "<ITEM ";
					// Empty fields are left out, and loadData reads a missing attribute back as
					// "".
					if (item.getPassword().getApplication().compareTo("") != 0) stringData += "application='" + Main.manageSpecialChar(item.getPassword().getApplication()) + "' ";
					if (item.getPassword().getUser().compareTo("") != 0) stringData += "user='" + Main.manageSpecialChar(item.getPassword().getUser()) + "' ";
					// An aliased entry stores the target key instead of the password. loadData
					// links it back after reading everything.
					if((!item.getPassword().hasAlias()) && (item.getPassword().getPassword().compareTo("") != 0)) stringData += "password='" + Main.manageSpecialChar(item.getPassword().getPassword()) + "' ";
					// Se c'e' un alias si salva il riferimento al posto della password
					if(item.getPassword().hasAlias()) stringData += "alias='" + Main.manageSpecialChar(item.getPassword().getAlias().getKey()) + "' ";
					if(item.getPassword().getUpdate() != null) stringData += "update='" + df.format(item.getPassword().getUpdate()) + "' ";
					if(item.getPassword().getExpiration() != null) stringData += "expiration='" + df.format(item.getPassword().getExpiration()) + "' ";
					if (item.getPassword().getURL().compareTo("") != 0) stringData += "url='" + Main.manageSpecialChar(item.getPassword().getURL()) + "' ";
					if (item.getPassword().getNote().compareTo("") != 0) stringData += "note='" + Main.manageSpecialChar(item.getPassword().getNote()) + "' ";
					stringData += ">";
					// Se c'e' la history
					if (item.getPassword().getHistory().size() > 0) {
						// Aggiunge dati history (precedenti password)
						stringData += "<HISTORY>";
						// Scansione dello storico della password
						for (Map.Entry<Date, String> entry : item.getPassword().getHistory().entrySet()){
							// UPDATE
							stringData += "<UPDATE ";
							// History comes from a HashMap, so UPDATE elements appear in no fixed
							// order.
							stringData += "till='" + df.format(entry.getKey()) + "' ";
							stringData += "password='" + Main.manageSpecialChar(entry.getValue()) + "' ";
							stringData += "/>";
						}
						stringData += "</HISTORY>";
					}
					// Fine dati ITEM
					stringData += "</ITEM>";
				}
				// Fine dati GRUPPO
				stringData += "</GROUP>";
			}
			// Fine dati
			stringData += "</DATA>";
		} catch (Exception ex) {
			// Only the message is kept. The original exception type and stack trace are lost.
			throw new Exception(ex.getMessage());
		}
		// Controlla la corettezza dei dati
		try {
			// Carica dati da XML
			XmlUtil.String2Xml (stringData);
		} catch (Exception ex) {
			// This check runs before saveData deletes the old file, so an entry that cannot be
			// encoded leaves the saved file untouched.
			throw new Exception("Errore nella codifica dei dati.\nControllare la presenza di caratteri anomali nell'ultimo record inserito/modificato e provare a modificarlo.\nSe si chiude ora l'applicazione l'ultimo record inserito/modifiato non verr\u00e0 salvato.");
		}
		// Stringa dati generata
		return(stringData);
	}

	/**
	 * Gestisce i caratteri speciali
	 * @param text
	 * @return
	 */
	private static String manageSpecialChar(String text) {
		// Gestisce i caratteri speciali
		text = text.replace("&", "&#38;");
		// Runs after the ampersand replacement on purpose: escaping "&" later would turn these
		// entities into "&#38;#39;". Values are wrapped in single quotes, so the single quote must
		// be escaped, while double quotes can stay.
		text = text.replace("'", "&#39;");
		text = text.replace("<", "&#60;");
		text = text.replace(">", "&#62;");
		// I ritorni a capo (per esempio nelle note) sono scritti come riferimenti: nel valore di
		// un attributo la lettura dell'XML li cambierebbe in spazi
		text = text.replace("\r", "&#13;");
		text = text.replace("\n", "&#10;");
		// Stringa dati generata
		return(text);
	}
	
	/**
	 * Carica il contenuto del file\n
	 *  Esci dal programma in caso di errori
	 * @param password String
	 */
	private static String loadFile(String password) {

		FileInputStream in = null;
		try {
			// Apre lo stream di lettura del file e creo un buffer
			in = new FileInputStream(Main.pathPassword + Main.filePassword);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// Legge i dati dal file
			byte[] tbuff = new byte[512];
	        for (;;) {
	            int bytesread = in.read(tbuff);
	            if (bytesread == -1)
	                break;
	            buffer.write(tbuff, 0, bytesread);
	        }
	        // Chiudo il file
	        try { in.close(); } catch (IOException ignore) { }
	        // Decifra i dati
			Encrypter encrypter = new Encrypter(password);
	        // A BadPaddingException from decrypt is taken as a wrong password and gives an empty
	        // string. A missing file is an IOException and ends the program.
	        return (encrypter.decrypt(buffer.toString()));
		} catch (IOException ex) {
			// Closes the stream if the failure happened before the normal close.
			if (in != null) { try { in.close(); } catch (IOException ignore) { } }
			JOptionPane.showMessageDialog(null, "Anomalia nella lettura dei dati: " + ex.getMessage(), "OnePassword", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		} catch (BadPaddingException pex) {
			// Password errata
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, "Anomalia nella lettura dei dati: " + ex.getMessage(), "OnePassword", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
		// Ritorna ""
		return("");
	}
	
	/**
	 * Caricamento configurazione
	 */
	private static void loadConfiguration() {
		
		try {
			// Cerca file configurazione
			File configFile = new File(fileConfig);
			Properties config = new Properties(); 
			if (configFile.exists()) {
				// Carica configurazione
				try (FileInputStream propFile = new FileInputStream(configFile)) {
					config.load(propFile);
				}
			}
			// Caricamento proprieta
			System.setProperty("application.LookAndFeel", config.getProperty("application.LookAndFeel", "Nimbus"));
			// Must end with a separator, because filePassword is appended directly to this path.
			System.setProperty("application.PathPasswords", config.getProperty("application.PathPasswords", System.getProperty("user.home").replace("\\", "/") + "/"));
			System.setProperty("application.Bounds", config.getProperty("application.Bounds", "400,300,600,300"));
			System.setProperty("application.ViewButtons", config.getProperty("application.ViewButtons", "1"));
			System.setProperty("application.ViewFilter", config.getProperty("application.ViewFilter", "0"));
			System.setProperty("application.ViewLayout", config.getProperty("application.ViewLayout", "List"));
			System.setProperty("application.SelectionMode", config.getProperty("application.SelectionMode", "0"));
			System.setProperty("application.ColumnsAdjust", config.getProperty("application.ColumnsAdjust", "4"));
			System.setProperty("application.ColumnsLayout", config.getProperty("application.ColumnsLayout", "Gruppo,Applicazione,Utente,Password,URL,Note"));
			System.setProperty("application.TipOfTheDay.ShowingOnStartup", config.getProperty("application.TipOfTheDay.ShowingOnStartup", "1"));
			System.setProperty("application.TipOfTheDay.NextStartingTip", config.getProperty("application.TipOfTheDay.NextStartingTip", "0"));
			System.setProperty("application.PasswordHistoryEnabled", config.getProperty("application.PasswordHistoryEnabled", "false"));
			System.setProperty("application.PasswordHistoryDepth", config.getProperty("application.PasswordHistoryDepth", "0"));
			System.setProperty("application.LogoutEnabled", config.getProperty("application.LogoutEnabled", "true"));
			System.setProperty("application.LogoutTimeout", config.getProperty("application.LogoutTimeout", "30"));
		} catch (Exception ex) {
			// Errore
			ex.printStackTrace();
			// Configuration errors end the program with exit code 0.
			System.exit(0);
		}	
	}

	/**
	 * Salva configurazione
	 * @param propertyName String
	 * @param propertyValue String
	 */
	public static void saveConfiguration(String propertyName, String propertyValue) {
		
		// Controlla modifiche proprieta
		if ((System.getProperty(propertyName) != null) && (System.getProperty(propertyName).compareTo(propertyValue) != 0)) {
			// Reached only when the property is already set and its value changes. A name never
			// set as a system property is not saved.
			try {
				// Cerca file configurazione
				File configFile = new File(fileConfig);
				Properties config = new Properties(); 
				// The file is reloaded so other keys already stored there are kept when it is
				// written back.
				if (configFile.exists()) {
					// Carica configurazione
					try (FileInputStream propFile = new FileInputStream(configFile)) {
						config.load(propFile);
					}
				}
				// Set proprieta
				System.setProperty(propertyName, propertyValue);
				config.setProperty(propertyName, propertyValue);
				// Salva configurazione
				try (FileOutputStream propFile = new FileOutputStream(configFile)) {
					config.store(propFile, "");
				}
			} catch (Exception ex) {
				// Errore
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Controllo precedente istanza di OnePassword
	 * @return boolean
	 */
	static boolean checkMultipleInstance() {

		// Nome file
		int port = 0;
		File fileLock = new File(System.getProperty("user.home") + "/" + "OnePassword.lock");
		if (fileLock.exists()) {
			try {
				// Leggi porta
				try (BufferedReader in = new BufferedReader(new FileReader(fileLock))) {
					port = Integer.parseInt(in.readLine());
				}
			} catch (IOException | NumberFormatException ex) {
				JOptionPane.showMessageDialog(null, "Impossibile leggere " + fileLock.toString() + "\nMotivo: " + ex.getMessage(), "OnePassword", JOptionPane.ERROR_MESSAGE);
				System.exit(1);
			}
			// Controlla se un'altra istanza risponde sulla porta
			try {
				// A successful connection means the instance that wrote the lock file is still
				// listening. If it fails, the lock is stale and its port is reused below.
				new Socket("localhost", port);
				return(false);
			} catch (Exception e) { }
		}
		else {
			// Genera porte casuali > 1024 < 65000
			do {
				// Genera porta casuale tra 1024 e 65000
				port = (int)Math.round(Math.random() * 100000);
				// round(random*100000) gives 0..100000. About 64% of draws fall in 1024..65000;
				// the rest repeat the loop through continue.
				if (port < 1024 || port > 65000) continue;
				// Controlla se la porta e' disponibile
				try {
					// Anything answering on the drawn port, even another program, makes this
					// report a running instance.
					new Socket("localhost", port);
					return(false);
				}
				catch (Exception e) {
				}
				// Salva Porta
				try {
					try (FileWriter fw = new FileWriter(fileLock)) {
						// Salva dati su file
						fw.write("" + port);
						fw.flush();
					}
					break;
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(null, "Impossibile scrivere il file " + fileLock.toString() + "\nMotivo: " + ex.getMessage(), "OnePassword", JOptionPane.ERROR_MESSAGE);
					System.exit(1);
					break;
				}
			} while (port < 1024 || port > 65000);
		}
		// Elimina il file a fine sessione
		fileLock.deleteOnExit();
		// Id Applicazione
		final int portLock = port;
		// Accetta la connessione fino al termine di sessione
		Thread appThread = new Thread() {
			public void run() {
				for(;;) {
					try {
						// Porta connessione
						ServerSocket appInstance = new ServerSocket(portLock, 1);
						for(;;) {
							try {
								// Attesa e accetta connessione: permette a una
								// seconda istanza di rilevare quella in esecuzione
								Socket appSock = appInstance.accept();
								// Only the connection attempt matters to the other instance, so
								// the socket is closed at once.
								appSock.close();
							} catch (Exception e) {
								e.printStackTrace();
								// Esci dall'applicazione
								System.exit(0);
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						// Esci dall'applicazione
						System.exit(0);
					}
				}
			}
		};
		// Daemon, so this thread does not keep the JVM alive. deleteOnExit removes the lock file
		// on a normal exit.
		appThread.setDaemon(true);
		appThread.start();
		// Ritorna esito (non esiste un altra istanza di OnePassword)
		return(true);
	}
	
	/**
	 * Conversione da vecchio formato
	 * @param fromVersion String
	 * @param password String
	 */
	private static void convert(String fromVersion, String password) {
		
		// Only 1.0.x data is rewritten. loadData stores the old text as oldSaved, so the XML
		// differs and is saved without force.
		if (fromVersion.startsWith("1.0.")) {
			// Salva i vecchi dati con nuovo formato
			Main.saveData(Main.loadData(password, fromVersion), password);
		}
	}
}
