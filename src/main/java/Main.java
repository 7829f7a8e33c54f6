/*
 * Edits localization data kept under ../localization, where each locale is a directory holding
 * strings.dat with "key: text" lines and meta.dat with name and translator lines. Picking a locale
 * in the Choice calls populateLanguageData, which refills the main table, reads metadata into
 * currentLanguageMetaInfo and, for any locale but en, loads en strings into baseLocaleStrings. The
 * Translate window and the base comparison both use that base list. Buttons reach their handlers
 * through actionPerformed, and row edits and dialog changes set hasUnsavedChanges, which the Save
 * label reflects. Saving writes the table and metadata back, New copies the en directory to a new
 * locale, and Delete removes a locale directory recursively.
 */
import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * The main window and the single ActionListener for every button; the constructor registers this
 * instance with each button.
 */
public class Main extends JFrame implements ActionListener {
  /**
   * Set by row operations, the base comparison and the two dialogs when a value really changes;
   * cleared only once strings.dat has been written in saveLanguage. It drives only the Save button
   * label.
   */
  private boolean hasUnsavedChanges = false;
  private JTable table = null;
  /**
   * Recreated each time the meta info window opens; that window's close handler reads whichever
   * instance is current.
   */
  private JTable metaInfoTable = null;
  private Choice languagesCombo = null;
  private Object[][] data = new Object[][]{};
  /**
   * Directory names from the last populateLanguagesCombo call, in the order File.list returned
   * them.
   */
  private String[] languages = null;
  private JButton saveButton = null;
  private JButton deleteButton = null;
  private JButton newRowButton = null;
  private JButton insertRowAboveButton = null;
  private JButton insertRowBelowButton = null;
  private JButton removeRowButton = null;
  private JButton translateButton = null;
  private JButton metaInfoButton = null;
  private JButton compareWithBaseLanguageButton = null;
  private JButton newButton = null;
  /**
   * Translation text area of the most recently opened Translate window; its windowClosing handler
   * reads the edited text from here.
   */
  private TextArea newText = null;

  /**
   * Index 0 is the language name and index 1 the translator. The elements start as null, and
   * loadLanguageMetaData only overwrites keys found in meta.dat, so a missing key keeps the value
   * loaded earlier.
   */
  private String[] currentLanguageMetaInfo = new String[2];

  /**
   * Key/text pairs from en/strings.dat in file order; a list rather than a map, so duplicate keys
   * are kept and getBaseString returns the first.
   */
  private List<Map.Entry<String, String>> baseLocaleStrings = new ArrayList<Map.Entry<String, String>>();


  /**
   * Dispatches on the identity of the event source; a source matching no button is ignored.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == saveButton) {
      saveLanguage();
    } else if (e.getSource() == newRowButton) {
      addNewRowToEnd();
	} else if (e.getSource() == insertRowAboveButton) {
	  insertNewRowAboveSelection();
	} else if (e.getSource() == insertRowBelowButton) {
	  insertNewRowBelowSelection();
	} else if (e.getSource() == removeRowButton) {
	  removeSelectedRow();
    } else if (e.getSource() == metaInfoButton) {
      showMetaInfoDialog();
    } else if (e.getSource() == newButton) {
      copyNewLanguage();
    } else if (e.getSource() == translateButton) {
      translateSelectedItem();
    } else if (e.getSource() == deleteButton) {
      deleteSelectedLanguage();
    } else if (e.getSource() == compareWithBaseLanguageButton) {
      compareWithBaseStrings();

	}
  }

  /**
   * Appends a row with empty text for each base key not found in column 0. For example, base keys
   * a, b, c against table keys a, c append one row {b, ""} and show the singular message. Each
   * check scans the whole table, so the cost grows with base keys times rows.
   */
  private void compareWithBaseStrings() {
    int missedKeys = 0;
    DefaultTableModel model = (DefaultTableModel)this.table.getModel();

    // check
    for (Map.Entry<String, String> entry : baseLocaleStrings) {
      String key = entry.getKey();

      boolean exists = false;
      // Re-read for each base key so rows appended earlier count as present; a key repeated in the
      // base file is therefore added only once.
      int rowsCount = this.table.getRowCount();
      for (int r = 0;r < rowsCount;r++) {
        String tableKey = (String) model.getValueAt(r, 0);
        if(key.equals(tableKey)) {
          exists = true;
          break;
        }
      }

      if(exists == false) {
        // add row
        model.insertRow(this.table.getRowCount(), new Object[] {key, ""});
        missedKeys++;
      }
    }

    // Firing, flagging and relabelling happen only when at least one row was added; otherwise the
    // table is untouched.
    if(missedKeys > 0) {
      model.fireTableDataChanged();
      hasUnsavedChanges = true;
      checkSaveButtonTitle();

      if (missedKeys > 1)
        JOptionPane.showMessageDialog(null, missedKeys + " keys from base localization file were added to the end of the table.");
      else
        JOptionPane.showMessageDialog(null, missedKeys + " key from base localization file was added to the end of the table.");
    }
    else
      JOptionPane.showMessageDialog(null, "All keys present.");
  }

  /**
   * Deletes the children first because File.delete fails on a non-empty directory. Only the result
   * of the final delete is returned, and results for children are ignored. A plain file has no
   * listing, so it is simply deleted, and a missing path returns false.
   */
  public static boolean deleteDirectory(File directoryToBeDeleted) {
    if (directoryToBeDeleted.exists()) {
      File[] files = directoryToBeDeleted.listFiles();
      if(null!=files){
        for(int i=0; i<files.length; i++) {
          if (files[i].isDirectory()) {
            deleteDirectory(files[i]);
          }
          else {
            files[i].delete();
          }
        }
      }
    }
    return(directoryToBeDeleted.delete());
  }

  private void deleteSelectedLanguage() {
    String selectedLocale = languagesCombo.getSelectedItem();
    // en is kept because New copies it and the comparison and Translate window read from it.
    if(selectedLocale.equals("en"))
      return;

    // Relative path, so it resolves against the process working directory, as do all other locale
    // paths here.
    File localeDir = new File("../localization/" + selectedLocale);
    deleteDirectory(localeDir);

    populateLanguagesCombo();
    languagesCombo.select(0);
    // select() fires no item event here, so the newly selected language is loaded directly.
    populateLanguageData(languagesCombo.getSelectedItem());
  }

  /**
   * Linear search of the base list; returns the first matching text, or null when en has no such
   * key.
   */
  private String getBaseString(String key) {
    for (Map.Entry<String, String> entry : baseLocaleStrings) {
      if(entry.getKey().equals(key))
        return entry.getValue();
    }
    return null;
  }

  /**
   * Opens a window showing the en text above the editable translation of the selected row, and
   * writes the edited text back into column 1 when that window closes. Does nothing when no row is
   * selected.
   */
  private void translateSelectedItem() {
	DefaultTableModel model = (DefaultTableModel)this.table.getModel();

    int selIndex = this.table.getSelectedRow();

	if(selIndex < 0)
	  return;

    // The main window stays disabled while the translation window is open, so the selected row
    // stays the one being edited until windowClosing re-enables it.
    this.setEnabled(false);

	String key = (String)model.getValueAt(selIndex, 0);

	final JFrame newFrame = new JFrame();
	newFrame.setSize(500, 370);
	newFrame.setTitle(key);
	newFrame.addWindowListener(new WindowAdapter() {

	  @Override
	  public void windowClosing(WindowEvent e) {
		Main.this.setEnabled(true);

		DefaultTableModel model = (DefaultTableModel)Main.this.table.getModel();
		// Selection is read again at close time; it still points at the edited row because the
		// main window was disabled while this window was open.
		int selIndex = Main.this.table.getSelectedRow();
		String oldValue = (String)model.getValueAt(selIndex, 1);
		model.setValueAt(newText.getText(), selIndex, 1);

		// Only a real change marks the data unsaved; closing without edits leaves the flag as it
		// was.
		if (!oldValue.equals(newText.getText())) {
		  hasUnsavedChanges = true;
		  checkSaveButtonTitle();
		}
		Main.this.setEnabled(true);
	  }

	});

	newFrame.setLocationRelativeTo( null );

	// Get the strings
	String enText = getBaseString(key);
	String currText = (String)model.getValueAt(selIndex, 1);

	Label enLabel = new Label("en");
	Label localeLabel = new Label(languagesCombo.getSelectedItem());

	// The base text is shown read-only above the editable translation.
	TextArea enTextArea = new TextArea(enText, 7, 20, TextArea.SCROLLBARS_VERTICAL_ONLY);
	newText = new TextArea(currText, 7, 20, TextArea.SCROLLBARS_VERTICAL_ONLY);

	enTextArea.setEditable(false);

	// Create the 2 textareas and add them to this vertical panel
	JPanel labelsPanel = new JPanel();
	labelsPanel.setLayout(new BoxLayout(labelsPanel, BoxLayout.PAGE_AXIS));

	labelsPanel.add(enLabel);
	labelsPanel.add(enTextArea);
	labelsPanel.add(Box.createRigidArea(new Dimension(0, 10)));
	labelsPanel.add(localeLabel);
	labelsPanel.add(newText);

	labelsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	newFrame.getContentPane().add(labelsPanel, BorderLayout.CENTER);

	// Display
	newFrame.setVisible(true);
  }

  /**
   * Shows name and translator in a two-row table; nothing is applied until the window closes. The
   * main window stays enabled here.
   */
  private void showMetaInfoDialog() {
    final JFrame newFrame = new JFrame();
    newFrame.setSize(400, 330);
    newFrame.addWindowListener(new WindowAdapter() {

      @Override
      public void windowClosing(WindowEvent e) {

        DefaultTableModel model = (DefaultTableModel)Main.this.metaInfoTable.getModel();
        String oldName = currentLanguageMetaInfo[0];
        String oldTranslator = currentLanguageMetaInfo[1];

        // Rows 0 and 1 are read by position, matching the order in which the name and translator
        // rows are added below.
        currentLanguageMetaInfo[0] = (String)model.getValueAt(0, 1);
        currentLanguageMetaInfo[1] = (String)model.getValueAt(1, 1);

        // Objects.equals is used because the stored values can be null when meta.dat had no such
        // entry.
        if (!Objects.equals(oldName, currentLanguageMetaInfo[0]) || !Objects.equals(oldTranslator, currentLanguageMetaInfo[1])) {
          hasUnsavedChanges = true;
          checkSaveButtonTitle();
        }
      }

    });

    Container cp = newFrame.getContentPane();

    DefaultTableModel metaInfoModel = new DefaultTableModel();
    metaInfoTable = new JTable(metaInfoModel);
    metaInfoTable.setFillsViewportHeight(true);
    metaInfoTable.getTableHeader().setReorderingAllowed(false);
    metaInfoTable.setRowHeight(20);
    metaInfoTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    JScrollPane scrollPane = new JScrollPane(metaInfoTable);

    JPanel scrollPanePanel = new JPanel();
    scrollPanePanel.setLayout(new BoxLayout(scrollPanePanel, BoxLayout.PAGE_AXIS));
    scrollPanePanel.add(scrollPane);
    scrollPanePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    cp.add(scrollPanePanel, BorderLayout.CENTER);

    metaInfoModel.addColumn("Key");
    metaInfoModel.addColumn("Text");

    metaInfoTable.getColumnModel().getColumn(0).setMaxWidth(150);
    metaInfoTable.getColumnModel().getColumn(0).setPreferredWidth(100);

    metaInfoModel.setRowCount(0);
    metaInfoModel.addRow(new Object[] {"name", currentLanguageMetaInfo[0]});
    metaInfoModel.addRow(new Object[] {"translator", currentLanguageMetaInfo[1]});

    newFrame.setVisible(true);
  }

  /**
   * An asterisk in the label marks unsaved changes.
   */
  private void checkSaveButtonTitle() {
    if (hasUnsavedChanges)
      saveButton.setText("Save *");
    else
      saveButton.setText("Save");
  }

  /**
   * Selects the new row so Translate and the insert buttons act on it next.
   */
  private void addNewRowToEnd() {
    DefaultTableModel model = (DefaultTableModel)table.getModel();
    model.addRow(new Object[] {"", ""});
    model.fireTableDataChanged();
    table.changeSelection(table.getRowCount() - 1, 0, false, false);

    hasUnsavedChanges = true;
    checkSaveButtonTitle();
  }

  /**
   * The new row takes the selected index and pushes the old row down; with row 3 selected, the
   * blank row becomes 3, the old row becomes 4, and the selection moves to the blank row.
   */
  private void insertNewRowAboveSelection() {
    DefaultTableModel model = (DefaultTableModel)table.getModel();
    int selIndex = this.table.getSelectedRow();

    if(selIndex < 0)
      return;

    model.insertRow(selIndex, new Object[] {"", ""});
    model.fireTableDataChanged();
    table.changeSelection(selIndex, 0, false, false);

    hasUnsavedChanges = true;
    checkSaveButtonTitle();
  }

  private void insertNewRowBelowSelection() {
    DefaultTableModel model = (DefaultTableModel)table.getModel();
    int selIndex = this.table.getSelectedRow();
    if(selIndex < 0)
      return;
    // For the last row selIndex + 1 equals the row count, so insertRow appends at the end.
    model.insertRow(selIndex + 1, new Object[] {"", ""});
    model.fireTableDataChanged();
    table.changeSelection(selIndex + 1, 0, false, false);

    hasUnsavedChanges = true;
    checkSaveButtonTitle();
  }

  /**
   * Removes the selected row and keeps a row selected where possible.
   */
  private void removeSelectedRow() {
    DefaultTableModel model = (DefaultTableModel)table.getModel();
    int selIndex = this.table.getSelectedRow();
    if(selIndex < 0)
      return;
    model.removeRow(selIndex);
    model.fireTableDataChanged();

    if(table.getRowCount() > 0) {
      // Clamps when the last row was removed: removing index 4 of 5 rows leaves 4 rows, so the
      // selection moves to 3. An emptied table keeps no selection.
      if(selIndex >= table.getRowCount())
        selIndex = table.getRowCount() - 1;
      table.changeSelection(selIndex, 0, false, false);
    }

    hasUnsavedChanges = true;
    checkSaveButtonTitle();
  }

  /**
   * Overwrites strings.dat in UTF-8 with one "key: text" line per row, in table order.
   */
  private void saveLanguage() {
    String locale = languagesCombo.getSelectedItem();
    int rowCount = table.getRowCount();
    DefaultTableModel model = (DefaultTableModel)table.getModel();

    try {
      String path = "../localization/" + locale + "/strings.dat";
      OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
      for (int r = 0; r < rowCount; r++) {
        String key = (String) model.getValueAt(r, 0);
        String text = (String) model.getValueAt(r, 1);
        // The loaders split at the first colon and drop one following space, so saving "k" with
        // text " y" writes "k:  y" and loads back as " y".
        String row = key + ": " + text + "\n";
        out.write(row);
      }
      out.close();

      hasUnsavedChanges = false;
      checkSaveButtonTitle();
    }
    catch (Exception ex){
      // On failure only stderr is written and the unsaved flag stays set.
      System.err.println("Error: " + ex.getMessage());
    }

    // Runs whether or not the strings file was written.
    saveMetadata(locale);
  }

  /**
   * Writes exactly two lines; a null value is written as the text "null" by string concatenation.
   */
  private void saveMetadata(String locale) {
    try {
      String path = "../localization/" + locale + "/meta.dat";
      OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
      out.write("name: " + currentLanguageMetaInfo[0] + "\n");
      out.write("translator: " + currentLanguageMetaInfo[1] + "\n");
      out.close();
    }
    catch (Exception ex){
      System.err.println("Error: " + ex.getMessage());
    }
  }

  /**
   * Reads name and translator from meta.dat, treating a file that cannot be opened as empty. Lines
   * without a colon and other keys are ignored. An IOException while reading stops at the lines
   * read so far.
   */
  private void loadLanguageMetaData(String lang) {
    BufferedReader in = null;

    String inputLine = null;

    try {
      String path = "../localization/" + lang + "/meta.dat";
      in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
    }
    catch (Exception e){
      in = new BufferedReader(new StringReader(""));
    }

    while (true) {
      try {
        if ((inputLine = in.readLine()) == null) break;

        if (inputLine.length() == 0) {
          continue;
        }
        // Splits at the first colon, so "name: Example" gives key "name" and text " Example".
        int ind = inputLine.indexOf(":");
        if(ind == -1) {
          continue;
        }

        String key = inputLine.substring(0, ind);
        String text = inputLine.substring(ind + 1);
        // Removes exactly one leading space, the one written by saveMetadata.
        if (text.length() > 0 && text.charAt(0) == ' ')
          text = text.substring(1);

        if (key.equals("name")) {
          currentLanguageMetaInfo[0] = text;
        }
        else
        if (key.equals("translator")) {
          currentLanguageMetaInfo[1] = text;
        }

      } catch (IOException e) {
        break;
      }
    }

    try {
      in.close();
    }
    catch (IOException e) {}
  }

  /**
   * Replaces the table contents with the locale's strings, then loads its metadata. It then
   * selects the first row if none is selected and sets the buttons that need a base locale. A
   * strings file that cannot be opened gives an empty table.
   */
  private void populateLanguageData(String lang) {
    Reader reader = null;

    String inputLine = null;

    try {

      String path = "../localization/" + lang + "/strings.dat";
      reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
    }
    catch (Exception e){
      reader = new StringReader("");
    }

    BufferedReader in = new BufferedReader(reader);

    DefaultTableModel model = (DefaultTableModel)table.getModel();
    // Cleared before reading, so rows of the previous locale go away even when the new file is
    // missing.
    model.setRowCount(0);

    try {
      while ((inputLine = in.readLine()) != null) {
        if (inputLine.length() == 0) {
          continue;
        }
        int ind = inputLine.indexOf(":");
        if(ind == -1) {
          continue;
        }

        String key = inputLine.substring(0, ind);
        String text = inputLine.substring(ind + 1);
        if (text.length() > 0 && text.charAt(0) == ' ')
        	text = text.substring(1);
        model.addRow(new Object[] {key, text});
      }

      // Inside the try, so metadata is loaded only when the strings file was read without an
      // IOException.
      loadLanguageMetaData(lang);
    } catch (IOException e) {}

    model.fireTableDataChanged();

    // Keeps an existing selection and only picks row 0 when nothing is selected.
    if(table.getRowCount() > 0 && table.getSelectedRow() < 0) {
      table.changeSelection(0, 0, false, false);
    }

    try {
      in.close();
    }
    catch (IOException e) {}

    // en is the base itself, so translating or comparing against it is disabled and the base list
    // is not reloaded.
    if(lang.equals("en")) {
      translateButton.setEnabled(false);
      compareWithBaseLanguageButton.setEnabled(false);
    }
    else {
      translateButton.setEnabled(true);
      compareWithBaseLanguageButton.setEnabled(true);

      // load base strings file
      loadBaseLocale();

    }
  }

  /**
   * Rebuilds baseLocaleStrings from en/strings.dat. A missing file prints a message and leaves the
   * list empty because it is cleared after opening.
   */
  private void loadBaseLocale() {
    BufferedReader in = null;


    try {
      FileInputStream fis = new FileInputStream("../localization/en/strings.dat");
      in = new BufferedReader(new InputStreamReader(fis, StandardCharsets.UTF_8));
    }
    catch (FileNotFoundException e){
      System.out.println("Strings file not found!");
      in = new BufferedReader(new StringReader(""));
    }

    baseLocaleStrings.clear();

    String inputLine = null;
    while (true) {
      try {
        if ((inputLine = in.readLine()) == null) break;

        if (inputLine.length() == 0) {
          continue;
        }
        int ind = inputLine.indexOf(":");
        if(ind == -1) {
          continue;
        }

        String key = inputLine.substring(0, ind);
        String text = inputLine.substring(ind + 1);
        if (text.length() > 0 && text.charAt(0) == ' ')
          text = text.substring(1);

        // Appended in file order without checking for duplicates.
        baseLocaleStrings.add(new AbstractMap.SimpleEntry<String, String>(key, text));

      } catch (IOException e) {
        break;
      }
    }

    try {
      in.close();
    }
    catch (IOException e) {}
  }

  /**
   * Builds the window, registers the listeners and shows en. The Choice is filled and set to en
   * before the table exists. That order works because a programmatic select raises no item event.
   */
  Main() {
    super("Pioneers Localization Tool");
    setBounds(100, 100, 900, 600);
    setDefaultCloseOperation(EXIT_ON_CLOSE);

    DefaultTableModel localeModel = new DefaultTableModel();
    localeModel.addColumn("Key");
    localeModel.addColumn("Text");

    Container cp = getContentPane();

    languagesCombo = new Choice();
    languagesCombo.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        populateLanguageData(languagesCombo.getSelectedItem());
      }

    });

    populateLanguagesCombo();
    languagesCombo.select("en");

    table = new JTable(localeModel);
    table.setFillsViewportHeight(true);
    table.getTableHeader().setReorderingAllowed(false);
    table.setRowHeight(20);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    JPanel topPanel = new JPanel();

    topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.LINE_AXIS));
    topPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    deleteButton = new JButton("Delete");
    newButton = new JButton("New");
    metaInfoButton = new JButton("Meta info");
    compareWithBaseLanguageButton = new JButton("Compare with base");
    saveButton = new JButton("Save");

    topPanel.add(languagesCombo);
    topPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    topPanel.add(deleteButton);
    topPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    topPanel.add(newButton);
    topPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    topPanel.add(metaInfoButton);
    topPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    topPanel.add(compareWithBaseLanguageButton);
    topPanel.add(Box.createHorizontalGlue());
    topPanel.add(saveButton);
    saveButton.setMnemonic(KeyEvent.VK_S);

    JScrollPane scrollPane = new JScrollPane(table);

    JPanel scrollPanePanel = new JPanel();
    scrollPanePanel.setLayout(new BoxLayout(scrollPanePanel, BoxLayout.PAGE_AXIS));
    scrollPanePanel.add(scrollPane);
    scrollPanePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.LINE_AXIS));
    bottomPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    newRowButton = new JButton("Add row");
    insertRowAboveButton = new JButton("Insert above");
    insertRowBelowButton = new JButton("Insert below");
    removeRowButton = new JButton("Remove selected row");
    translateButton = new JButton("Translate");
    translateButton.setMnemonic(KeyEvent.VK_T);

    bottomPanel.add(newRowButton);
    bottomPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    bottomPanel.add(insertRowAboveButton);
    bottomPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    bottomPanel.add(insertRowBelowButton);
    bottomPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    bottomPanel.add(removeRowButton);
    bottomPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    bottomPanel.add(translateButton);

    cp.add(topPanel, BorderLayout.PAGE_START);
    cp.add(scrollPanePanel, BorderLayout.CENTER);
    cp.add(bottomPanel, BorderLayout.PAGE_END);

    // Caps the key column so the text column gets most of the width.
    table.getColumnModel().getColumn(0).setMaxWidth(380);
    table.getColumnModel().getColumn(0).setPreferredWidth(250);

    // Shown before the buttons get their listeners, and before any strings are loaded.
    setVisible(true);

    saveButton.addActionListener(this);
    newRowButton.addActionListener(this);
    insertRowAboveButton.addActionListener(this);
    insertRowBelowButton.addActionListener(this);
    removeRowButton.addActionListener(this);
    metaInfoButton.addActionListener(this);
    compareWithBaseLanguageButton.addActionListener(this);
    newButton.addActionListener(this);
    translateButton.addActionListener(this);
    deleteButton.addActionListener(this);

    // Loaded explicitly because select("en") raised no event. It must come after the buttons
    // exist, since populateLanguageData enables or disables translateButton and
    // compareWithBaseLanguageButton.
    populateLanguageData("en");
  }

  /**
   * Recursively copies src into dest. Each directory is created with mkdir, so its parent must
   * already exist. Files are copied in 1024-byte chunks, and existing files at dest are
   * overwritten.
   */
  private static void copyFolder(File src, File dest) throws IOException {
    if(src.isDirectory()){
      //if directory not exists, create it
      if(!dest.exists()){
        dest.mkdir();
        System.out.println("Directory copied from "
                + src + "  to " + dest);
      }

      //list all the directory contents
      String files[] = src.list();

      // Each entry recurses with matching child paths, so the tree shape is copied one level at a
      // time.
      for (String file : files) {
        //construct the src and dest file structure
        File srcFile = new File(src, file);
        File destFile = new File(dest, file);
        //recursive copy
        copyFolder(srcFile, destFile);
      }

    } else{
      //if file, then copy it
      //use bytes stream to support all file types
      InputStream in = new FileInputStream(src);
      OutputStream out = new FileOutputStream(dest);

      byte[] buffer = new byte[1024];

      int length;
      //copy the file content in bytes
      while ((length = in.read(buffer)) > 0){
        out.write(buffer, 0, length);
      }

      in.close();
      out.close();
      System.out.println("File copied from " + src + " to " + dest);
    }
  }

  /**
   * Lists only subdirectories of ../localization and replaces every item in the Choice with them.
   */
  private void populateLanguagesCombo() {
    FilenameFilter f = new FilenameFilter() {

      public boolean accept(File current, String name) {
        return new File(current, name).isDirectory();
      }

    };
    File currentDir = new File("../localization");
    languages = currentDir.list(f);
    languagesCombo.removeAll();
    for (String language : languages) {
      languagesCombo.add(language);
    }
  }

  /**
   * Asks for a locale name and does nothing on cancel (null) or empty input. It refuses a name
   * whose directory already exists. Otherwise it copies the en directory, reloads the Choice and
   * shows the new locale.
   */
  private void copyNewLanguage() {
    String localeName = (String)JOptionPane.showInputDialog(
                    this,
                    "New locale to add (abbreviation):",
                    "New",
                    JOptionPane.PLAIN_MESSAGE,
                    null,
                    null,
                    "");

    // If a name was entered, create the locale from the base one.
    if ((localeName != null) && (localeName.length() > 0)) {
      File src = new File("../localization/en");
      File dest = new File("../localization/" + localeName);
      if (dest.exists()) {
        JOptionPane.showMessageDialog(this, "Locale " + localeName + " already exists.");
        return;
      }
      try {
        copyFolder(src, dest);
        populateLanguagesCombo();
        languagesCombo.select(localeName);
        // Loaded explicitly since select raises no item event.
        populateLanguageData(localeName);

        // Save meta info
        currentLanguageMetaInfo[0] = "";
        currentLanguageMetaInfo[1] = "";
        saveMetadata(localeName);
      }
      catch (IOException e) {
        // Removes any partly copied directory so the same name can be tried again.
        deleteDirectory(dest);
        JOptionPane.showMessageDialog(this, "Error: " + e.getMessage());
      }
      return;
    }
  }

  /**
   * Constructing Main builds and shows the window; closing it ends the process through
   * EXIT_ON_CLOSE.
   */
  public static void main(String[] args) {
    new Main();
  }
}
