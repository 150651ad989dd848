/*
 * Exercises the voice mail table's settings menu, its header sorting, its column order and widths,
 * its copy actions and its drag data through the running panel. Each change is checked both in the
 * widgets and in the plug-in's preference store, under keys of the form
 * Table<Setting>.<TAB>.<profile>, so settings are kept per tab and per profile. settings opens the
 * toolbar's settings menu, and choose then picks items from it, as a click does.
 */
package com.evleren.operatorpanel.voicemailplugin.tests;

import static com.evleren.operatorpanel.voicemailplugin.tests.OperatorPanel.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evleren.operatorpanel.customtable.adapters.CustomTableDragAdapter;
import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.VoiceMailTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile.VoiceMailItem;
import com.evleren.operatorpanel.voicemailplugin.Activator;
import com.evleren.operatorpanel.voicemailplugin.views.TableSettingsAction;
import com.evleren.operatorpanel.voicemailplugin.views.VoiceMailTable;
import com.evleren.operatorpanel.voicemailplugin.views.VoiceMailTable.ColumnType;
import com.evleren.operatorpanel.voicemailplugin.views.VoiceMailView.TabType;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Table settings, sorting and column order, copy and drag. */
class TableTest {
	/**
	 * Settings are read straight from the store to prove that each one was saved, not only
	 * applied.
	 */
	private static final IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();

	@BeforeAll
	static void startOperatorPanel() throws Exception {
		start();
	}

	/** The table settings menu of the view's toolbar */
	private static Menu settings(String profile) throws Exception {
		// Runs the toolbar action that is a TableSettingsAction; menu() returns the first Menu
		// shown after that. Every toolbar item is cast to ActionContributionItem.
		return menu(() -> run(() -> Arrays.stream(view(profile).getViewSite().getActionBars().getToolBarManager()
				.getItems()).map(item -> ((ActionContributionItem) item).getAction())
				.filter(action -> action instanceof TableSettingsAction).findFirst().get().run()));
	}

	@Test
	void settingsMenuChangesTheShownTableAndKeepsIt() throws Exception {
		VoiceMailTable table = show("Operator", TabType.INBOX);
		// items() drops entries with empty text, so separators are not listed.
		assertEquals(List.of("Type", "Name", "Number", "Extension", "Duration", "Date/Time", "Actions"),
				items(settings("Operator"), "Columns"));
		// Choosing a checked column entry flips it: Name becomes hidden and false is stored.
		choose(settings("Operator"), "Columns", "Name");
		assertFalse(ui(() -> table.isColumnVisible(ColumnType.NAME)));
		assertFalse(prefs.getBoolean("TableNameColumnVisible.INBOX.Operator"));
		choose(settings("Operator"), "Font size", "12pt");
		assertEquals(12, (int) ui(table::getFontSize));
		assertEquals(12, prefs.getInt("TableFontSize.INBOX.Operator"));
		choose(settings("Operator"), "Row height", "30px");
		assertEquals(30, (int) ui(table::getRowHeight));
		assertEquals(30, prefs.getInt("TableRowHeight.INBOX.Operator"));
		choose(settings("Operator"), "Show header");
		assertFalse(ui(() -> swt(table).getHeaderVisible()));
		assertFalse(prefs.getBoolean("TableShowHeader.INBOX.Operator"));
		// Lines start hidden, so this choice turns them on, while the choices around it turn their
		// settings off.
		choose(settings("Operator"), "Show lines");
		assertTrue(ui(() -> swt(table).getLinesVisible()));
		assertTrue(prefs.getBoolean("TableShowLines.INBOX.Operator"));
		choose(settings("Operator"), "Alternate row background");
		assertFalse(ui(table::isAlternateRowBackgroundEnabled));
		assertFalse(prefs.getBoolean("TableAlternateRowBackground.INBOX.Operator"));
		choose(settings("Operator"), "Fit columns to table");
		assertFalse(ui(table::isFitColumnsEnabled));
		assertFalse(prefs.getBoolean("TableFitColumns.INBOX.Operator"));
		choose(settings("Operator"), "Normalize columns");
		// Name is now hidden and has width 0, so visibleWidths skips it; the first five remaining
		// widths must all be equal.
		assertEquals(1, visibleWidths(table).subList(0, 5).stream().distinct().count());

		choose(settings("Operator"), "Reset to default");
		assertTrue(ui(() -> table.isColumnVisible(ColumnType.NAME)));
		// The defaults are an 8 pt font and 20 px rows.
		assertEquals(8, (int) ui(table::getFontSize));
		assertEquals(20, (int) ui(table::getRowHeight));
		assertTrue(ui(() -> table.isHeaderVisible() && !table.areLinesVisible()
				&& table.isAlternateRowBackgroundEnabled() && table.isFitColumnsEnabled()));
		assertTrue(prefs.isDefault("TableFontSize.INBOX.Operator"));
		// Fitting the columns happens after the reset, so the test waits until the visible widths
		// add up to the client width.
		waitFor(() -> visibleWidths(table).stream().mapToInt(Integer::intValue).sum() == ui(
				() -> swt(table).getClientArea().width));

		show("Operator", TabType.WORK);
		// The Work tab's table offers no Type column.
		assertFalse(items(settings("Operator"), "Columns").contains("Type"));
		// The test returns to Inbox, so other tests find that tab shown.
		show("Operator", TabType.INBOX);
	}

	private static List<Integer> visibleWidths(VoiceMailTable table) {
		// Hidden columns have width 0 and are left out.
		return ui(() -> Arrays.stream(swt(table).getColumns()).map(TableColumn::getWidth).filter(width -> width > 0)
				.collect(Collectors.toList()));
	}

	private static void header(VoiceMailTable table, String column) {
		// A header click reaches the column as a Selection event, which is sent here directly.
		run(() -> Arrays.stream(swt(table).getColumns()).filter(c -> c.getText().equals(column)).findFirst().get()
				.notifyListeners(SWT.Selection, new Event()));
	}

	@Test
	void headersSortAndColumnsKeepTheirOrderAndWidth() throws Exception {
		VoiceMailTable table = show("Desk", TabType.INBOX);
		List<VoiceMailItem> rows = rows(table);
		List<VoiceMailItem> newestFirst = new ArrayList<>(rows);
		newestFirst.sort(Comparator.comparingLong((VoiceMailItem item) -> item.time).reversed());
		// Without a sort column, Desk's inbox lists the newest message first.
		assertEquals(newestFirst, rows);

		header(table, "Name");
		List<String> byName = new ArrayList<>(names(table));
		byName.sort(String.CASE_INSENSITIVE_ORDER);
		// The first click on a header sorts ascending, ignoring case, and stores the column as
		// NAME, not reversed.
		assertEquals(byName, names(table));
		assertEquals("NAME", prefs.getString("TableSortColumn.INBOX.Desk"));
		assertFalse(prefs.getBoolean("TableSortReversed.INBOX.Desk"));
		header(table, "Name");
		byName.sort(String.CASE_INSENSITIVE_ORDER.reversed());
		assertEquals(byName, names(table));
		assertTrue(prefs.getBoolean("TableSortReversed.INBOX.Desk"));
		// A third click on the same header removes sorting and stores NONE.
		header(table, "Name");
		assertEquals("NONE", prefs.getString("TableSortColumn.INBOX.Desk"));
		List<VoiceMailItem> unsorted = ui(() -> {
			List<VoiceMailItem> items = profile("Desk").getInboxVoiceMail(false);
			items.addAll(profile("Desk").getOldVoiceMail(false));
			return items;
		});
		assertEquals(unsorted, rows(table));

		run(() -> swt(table).getColumn(2).setWidth(150));
		// Column 2 is Number in creation order, so its new width is stored under Number.
		assertEquals(150, prefs.getInt("TableNumberColumnWidth.INBOX.Desk"));
		// Swaps the display positions of Name and Number; the new indexes are saved later, so the
		// test waits for them.
		run(() -> swt(table).setColumnOrder(new int[] { 0, 2, 1, 3, 4, 5, 6 }));
		waitFor(() -> prefs.getInt("TableNameColumnIndex.INBOX.Desk") == 2);
		assertEquals(1, prefs.getInt("TableNumberColumnIndex.INBOX.Desk"));
	}

	@Test
	void copyPutsTheCellOrTheRowOnTheClipboard() throws Exception {
		VoiceMailTable table = show("Operator", TabType.ALL);
		choose(contextMenu(table, "John Smith"), "Copy cell");
		assertEquals("John Smith", clipboard());
		choose(contextMenu(table, "John Smith"), "Copy row");
		String time = DateFormat.getDateTimeInstance().format(new Date(message("John Smith").time));
		// Copy row joins Label:value pairs with spaces and leaves out Type and Actions. The time
		// uses the default date-time format, so the expected text is built the same way.
		assertEquals("Name:John Smith Number:(555) 123-4567 Extension:200 Duration:0:42 Date/Time:" + time,
				clipboard());
	}

	private static String clipboard() {
		return ui(() -> {
			// A new clipboard is opened for each read and is disposed in finally.
			Clipboard clipboard = new Clipboard(display());
			try {
				return (String) clipboard.getContents(TextTransfer.getInstance());
			} finally {
				clipboard.dispose();
			}
		});
	}

	@Test
	void aDragFromATextColumnCarriesTheMessage() throws Exception {
		VoiceMailTable table = show("Operator", TabType.ALL);
		VoiceMailItem item = message("Supplier Ltd");
		// The table's DragSource is stored under DND.DRAG_SOURCE_KEY, and its transfers must
		// include VoiceMailTransfer.
		assertTrue(ui(() -> Arrays.asList(((DragSource) swt(table).getData(DND.DRAG_SOURCE_KEY)).getTransfer())
				.contains(VoiceMailTransfer.getInstance())));
		Object carried = ui(() -> {
			CustomTableDragAdapter adapter = custom(table).getColumns()[1].getDragAdapter();
			assertTrue(adapter.canDrag(item));
			assertNotNull(adapter.getDragImage(item));
			Transfer transfer = adapter.getTransferType(item);
			Clipboard clipboard = new Clipboard(display());
			try {
				// A round trip through the clipboard with the adapter's transfer type converts the
				// drag object and reads it back, standing in for a real drop.
				clipboard.setContents(new Object[] { adapter.getDragObject(item) }, new Transfer[] { transfer });
				return clipboard.getContents(transfer);
			} finally {
				clipboard.dispose();
			}
		});
		// The data read back must equal the message the drag started from.
		assertEquals(item, carried);
	}
}
