/*
 * JUnit tests that start the editor frame against ../localization and act on it only through its
 * components, found by walking the component tree. Each test writes per-locale strings.dat and
 * meta.dat fixtures with write() and calls start(). It then acts through choose(), click() and
 * answer(), and checks the result through rows(), button(), otherWindow() and read(). The frame
 * field holds the window under test, so every helper that reads it needs start() to have run
 * first. The @Before and @After methods reset the directory and the open windows, so each test
 * begins with only the en locale and a single window.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the editor as main() does, on target/localization (the tests' working directory is
 * target/test-run), and drives it through its own buttons, Choice and windows.
 */
public class MainTest {
  /**
   * EN has three keys, DE two and FR only hello, so comparing fr with the base finds two missing
   * keys (bye and yes).
   */
  private static final String EN = "hello: Hello\nbye: Goodbye\nyes: Yes\n";
  private static final String DE = "hello: Hallo\nbye: Tschüss\n";
  private static final String FR = "hello: Bonjour\n";

  /**
   * Set by start(); choose(), click(), button() and rows() all read it.
   */
  private Main frame = null;

  @Before
  public void writeLocales() throws Exception {
    // Wiping the whole directory keeps locales from earlier tests out of the Choice and out of
    // directory counts, such as the three entries expected in newCopiesEnAndShowsIt.
    Main.deleteDirectory(new File("../localization"));
    write("en", EN, "name: English\ntranslator: Base\n");
  }

  @After
  public void disposeWindows() {
    // Disposing every window, dialogs included, keeps otherWindow() and answer() from finding a
    // window left over from an earlier test.
    for (Window w : Window.getWindows()) {
      w.dispose();
    }
  }

  @Test
  public void startListsLocalesAndShowsEn() throws Exception {
    write("de", DE, "name: Deutsch\ntranslator: Anna\n");
    write("fr", FR, "name: Français\ntranslator: Luc\n");
    // A directory with empty files still counts as a locale, as the expected item list shows.
    write("it", "", "");
    start();
    Choice combo = find(frame, Choice.class).get(0);
    List<String> items = new ArrayList<String>();
    for (int i = 0; i < combo.getItemCount(); i++) {
      items.add(combo.getItem(i));
    }
    // The order of the Choice's items is not asserted, so they are sorted before comparing.
    items.sort(null);
    assertEquals(Arrays.asList("de", "en", "fr", "it"), items);
    assertEquals("en", combo.getSelectedItem());
    assertEquals(Arrays.asList("hello: Hello", "bye: Goodbye", "yes: Yes"), rows());
    // With the base locale en shown, both actions that compare against the base are disabled.
    assertFalse(button("Translate").isEnabled());
    assertFalse(button("Compare with base").isEnabled());
  }

  @Test
  public void choosingLocaleLoadsItsRows() throws Exception {
    write("de", DE, "name: Deutsch\ntranslator: Anna\n");
    write("fr", FR, "");
    // The files are written and then deleted, so fr has no meta.dat and it has no strings.dat.
    Files.delete(Path.of("../localization/fr/meta.dat"));
    write("it", "", "name: Italiano\ntranslator: Gino\n");
    Files.delete(Path.of("../localization/it/strings.dat"));
    start();
    choose("de");
    assertEquals(Arrays.asList("hello: Hallo", "bye: Tschüss"), rows());
    assertTrue(button("Translate").isEnabled());
    assertTrue(button("Compare with base").isEnabled());

    // A missing meta.dat or strings.dat reads as an empty file.
    choose("fr");
    assertEquals(Arrays.asList("hello: Bonjour"), rows());
    choose("it");
    assertEquals(Arrays.asList(), rows());
    assertTrue(button("Translate").isEnabled());
  }

  @Test
  public void rowButtonsAddInsertAndRemove() throws Exception {
    start();
    JTable table = table(frame);
    table.changeSelection(1, 0, false, false);
    click("Insert above");
    // The new blank row shows as ": " because rows() joins an empty key and value with ": ", and
    // the selection moves onto it.
    assertEquals(Arrays.asList("hello: Hello", ": ", "bye: Goodbye", "yes: Yes"), rows());
    assertEquals(1, table.getSelectedRow());
    // The star marks unsaved changes; button() matches by prefix, so "Save" finds the button
    // either way.
    assertEquals("Save *", button("Save").getText());

    click("Insert below");
    assertEquals(Arrays.asList("hello: Hello", ": ", ": ", "bye: Goodbye", "yes: Yes"), rows());
    assertEquals(2, table.getSelectedRow());

    click("Add row");
    assertEquals(6, table.getRowCount());
    assertEquals(": ", rows().get(5));
    assertEquals(5, table.getSelectedRow());

    // Removing the last row selects the new last row; removing another keeps the index.
    click("Remove selected row");
    assertEquals(4, table.getSelectedRow());
    table.changeSelection(1, 0, false, false);
    click("Remove selected row");
    click("Remove selected row");
    assertEquals(Arrays.asList("hello: Hello", "bye: Goodbye", "yes: Yes"), rows());
    assertEquals(1, table.getSelectedRow());
  }

  @Test
  public void rowButtonsWithNoSelectionChangeNothing() throws Exception {
    write("de", DE, "name: Deutsch\ntranslator: Anna\n");
    start();
    choose("de");
    // With no row selected, every row button and Translate must leave the rows, the Save label and
    // the open windows unchanged.
    table(frame).clearSelection();
    click("Insert above");
    click("Insert below");
    click("Remove selected row");
    click("Translate");
    assertEquals(Arrays.asList("hello: Hallo", "bye: Tschüss"), rows());
    assertEquals("Save", button("Save").getText());
    assertEquals(null, otherWindow());
  }

  @Test
  public void translateShowsBaseTextAndWritesBackTheEdit() throws Exception {
    write("de", DE, "name: Deutsch\ntranslator: Anna\n");
    start();
    choose("de");
    table(frame).changeSelection(1, 0, false, false);
    click("Translate");
    Window window = otherWindow();
    assertFalse(frame.isEnabled());
    // Label 1 holds the locale, text area 0 holds the read-only en text for the selected key bye,
    // and text area 1 holds the editable translation.
    assertEquals("de", find(window, Label.class).get(1).getText());
    List<TextArea> texts = find(window, TextArea.class);
    assertEquals("Goodbye", texts.get(0).getText());
    assertFalse(texts.get(0).isEditable());
    assertEquals("Tschüss", texts.get(1).getText());
    texts.get(1).setText("Auf Wiedersehen");
    // Closing the window writes the edited text back into the selected row and re-enables the
    // frame.
    close(window);
    assertEquals(Arrays.asList("hello: Hallo", "bye: Auf Wiedersehen"), rows());
    assertTrue(frame.isEnabled());
    assertEquals("Save *", button("Save").getText());
  }

  @Test
  public void metaInfoShowsAndKeepsTheEdit() throws Exception {
    write("de", DE, "name: Deutsch\ntranslator: Anna\n");
    start();
    choose("de");
    click("Meta info");
    JTable meta = table(otherWindow());
    assertEquals("Deutsch", meta.getValueAt(0, 1));
    assertEquals("Anna", meta.getValueAt(1, 1));
    // Only the in-memory meta table is edited. Reopening it at 175 shows the value was kept
    // without saving.
    meta.setValueAt("Berta", 1, 1);
    close(otherWindow());
    assertEquals("Save *", button("Save").getText());

    click("Meta info");
    assertEquals("Berta", table(otherWindow()).getValueAt(1, 1));
  }

  @Test
  public void saveWritesRowsAndMeta() throws Exception {
    write("de", DE, "name: Deutsch\ntranslator: Anna\n");
    start();
    choose("de");
    JTable table = table(frame);
    table.setValueAt("Servus", 0, 1);
    click("Add row");
    table.setValueAt("yes", 2, 0);
    table.setValueAt("Ja", 2, 1);
    click("Save");
    // Each row is written as a "key: value" line ending in a newline, in table order; meta.dat is
    // rewritten unchanged.
    assertEquals("hello: Servus\nbye: Tschüss\nyes: Ja\n", read("de/strings.dat"));
    assertEquals("name: Deutsch\ntranslator: Anna\n", read("de/meta.dat"));
    assertEquals("Save", button("Save").getText());

    // Switching away and back reloads de from disk, so the rows prove what was saved.
    choose("en");
    choose("de");
    assertEquals(Arrays.asList("hello: Servus", "bye: Tschüss", "yes: Ja"), rows());
  }

  @Test
  public void newCopiesEnAndShowsIt() throws Exception {
    write("de", DE, "name: Deutsch\ntranslator: Anna\n");
    start();
    choose("de");
    // answer() returns the prompt of the input dialog. The new locale gets a copy of en's strings
    // and meta with empty values.
    assertEquals("New locale to add (abbreviation):", answer("New", "fr"));
    assertEquals(EN, read("fr/strings.dat"));
    assertEquals("name: \ntranslator: \n", read("fr/meta.dat"));
    assertEquals("fr", find(frame, Choice.class).get(0).getSelectedItem());
    assertEquals(Arrays.asList("hello: Hello", "bye: Goodbye", "yes: Yes"), rows());
    assertTrue(button("Translate").isEnabled());
    assertTrue(button("Compare with base").isEnabled());

    // An empty name creates nothing, so only en, de and fr remain.
    answer("New", "");
    assertEquals(3, new File("../localization").list().length);

    assertEquals("Locale de already exists.", answer("New", "de"));
    assertEquals(DE, read("de/strings.dat"));
    assertEquals("name: Deutsch\ntranslator: Anna\n", read("de/meta.dat"));
  }

  @Test
  public void deleteRemovesLocaleButNeverEn() throws Exception {
    write("de", DE, "name: Deutsch\ntranslator: Anna\n");
    write("fr", FR, "name: Français\ntranslator: Luc\n");
    start();
    Choice combo = find(frame, Choice.class).get(0);
    choose("fr");
    click("Delete");
    assertFalse(new File("../localization/fr").exists());
    assertEquals(2, combo.getItemCount());
    String shown = combo.getSelectedItem();
    // Which locale is shown after the delete is not fixed, so the rows and the Translate state are
    // checked against whichever of en or de is selected.
    assertEquals(shown.equals("en") ? EN : DE, String.join("\n", rows()) + "\n");
    assertEquals(!shown.equals("en"), button("Translate").isEnabled());

    choose("en");
    // Deleting en must leave its files and both Choice items in place.
    click("Delete");
    assertEquals(EN, read("en/strings.dat"));
    assertEquals(2, combo.getItemCount());
  }

  @Test
  public void compareAppendsMissingBaseKeys() throws Exception {
    write("fr", FR, "name: Français\ntranslator: Luc\n");
    start();
    choose("fr");
    // Trace: fr holds only hello, so bye and yes are appended with empty values. After row 2 (yes)
    // is removed, one key is missing and the message switches to the singular.
    assertEquals("2 keys from base localization file were added to the end of the table.",
        answer("Compare with base", null));
    assertEquals(Arrays.asList("hello: Bonjour", "bye: ", "yes: "), rows());
    table(frame).changeSelection(2, 0, false, false);
    click("Remove selected row");
    assertEquals("1 key from base localization file was added to the end of the table.",
        answer("Compare with base", null));
    assertEquals("All keys present.", answer("Compare with base", null));
    assertEquals(3, table(frame).getRowCount());
  }

  private void start() {
    frame = new Main();
  }

  private static void write(String locale, String strings, String meta) throws Exception {
    Path dir = Path.of("../localization", locale);
    Files.createDirectories(dir);
    Files.writeString(dir.resolve("strings.dat"), strings);
    Files.writeString(dir.resolve("meta.dat"), meta);
  }

  private static String read(String file) throws Exception {
    return Files.readString(Path.of("../localization", file));
  }

  /** Chooses a locale as a user does: the item is selected, then the Choice's listeners hear it. */
  private void choose(String locale) throws Exception {
    Choice combo = find(frame, Choice.class).get(0);
    // Choice.select does not fire item events, so each listener is called directly on the event
    // thread, and invokeAndWait makes the test wait until the locale has loaded.
    combo.select(locale);
    for (ItemListener l : combo.getItemListeners()) {
      EventQueue.invokeAndWait(() -> l.itemStateChanged(
          new ItemEvent(combo, ItemEvent.ITEM_STATE_CHANGED, locale, ItemEvent.SELECTED)));
    }
  }

  /** Presses a button on the event thread, as a user's click does. */
  private void click(String text) throws Exception {
    // invokeAndWait blocks while the handler runs, including while it waits on a modal dialog,
    // which is why answer() needs a helper thread.
    EventQueue.invokeAndWait(() -> button(text).doClick());
  }

  private JButton button(String text) {
    for (JButton b : find(frame, JButton.class)) {
      // The first button in tree order whose text starts with the given text wins, so a prefix
      // that matches two buttons picks the earlier one.
      if (b.getText().startsWith(text)) {
        return b;
      }
    }
    throw new AssertionError("no button " + text);
  }

  private static JTable table(Container c) {
    // Takes the first JTable in depth-first order, including one nested inside a scroll pane.
    return find(c, JTable.class).get(0);
  }

  private List<String> rows() {
    JTable table = table(frame);
    List<String> rows = new ArrayList<String>();
    for (int r = 0; r < table.getRowCount(); r++) {
      // Both cells are joined with ": ", so a row with an empty key and value reads ": ".
      rows.add(table.getValueAt(r, 0) + ": " + table.getValueAt(r, 1));
    }
    return rows;
  }

  /** The showing window that is not the main frame, or null. */
  private Window otherWindow() {
    for (Window w : Window.getWindows()) {
      // isShowing() skips the frame's hidden and disposed windows, so null means no dialog or
      // editor window is open.
      if (w != frame && w.isShowing()) {
        return w;
      }
    }
    return null;
  }

  private static void close(Window w) throws Exception {
    // Dispatching WINDOW_CLOSING on the event thread runs the window's close listeners as the
    // title-bar close button would.
    EventQueue.invokeAndWait(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
  }

  /**
   * Presses the button, and from a helper thread answers each modal dialog it shows: the input,
   * if any, goes into its text field, and its first button is pressed. Returns the last message.
   */
  private String answer(String buttonText, final String input) throws Exception {
    // A one-element array lets the helper thread's lambda hand its result back.
    final String[] message = new String[1];
    Thread helper = new Thread(() -> {
      while (true) {
        for (Window w : Window.getWindows()) {
          // Every 50 ms the helper scans for showing dialogs; for each one it records the message,
          // types the input into the first text field if there is one, and presses the first
          // button. When dialogs follow one another, only the last message survives.
          if (w instanceof JDialog && w.isShowing()) {
            message[0] = String.valueOf(find((JDialog) w, JOptionPane.class).get(0).getMessage());
            List<JTextField> fields = find((JDialog) w, JTextField.class);
            if (input != null && !fields.isEmpty()) {
              fields.get(0).setText(input);
            }
            find((JDialog) w, JButton.class).get(0).doClick();
          }
        }
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          return;
        }
      }
    });
    helper.start();
    click(buttonText);
    // Once click() returns, no dialog is blocking. The interrupt ends the loop through sleep's
    // InterruptedException, even if it arrives between sleeps, because the interrupt flag stays
    // set. join waits at most ten seconds.
    helper.interrupt();
    helper.join(10000);
    // Stays null if no dialog appeared.
    return message[0];
  }

  private static <T> List<T> find(Container c, Class<T> type) {
    List<T> found = new ArrayList<T>();
    // Depth-first and parent before children; every Swing component is a Container, so the search
    // reaches nested panels and scroll panes.
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) {
        found.add(type.cast(child));
      }
      if (child instanceof Container) {
        found.addAll(find((Container) child, type));
      }
    }
    return found;
  }
}
