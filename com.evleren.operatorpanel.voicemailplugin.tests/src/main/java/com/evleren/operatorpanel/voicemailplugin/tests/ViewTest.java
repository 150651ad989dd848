package com.evleren.operatorpanel.voicemailplugin.tests;

import static com.evleren.operatorpanel.voicemailplugin.tests.OperatorPanel.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evleren.operatorpanel.connectioncoreplugin.model.Profile;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile.ConnectionStatus;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile.VoiceMailFolder;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile.VoiceMailItem;
import com.evleren.operatorpanel.voicemailplugin.Activator;
import com.evleren.operatorpanel.voicemailplugin.VoiceMailLog;
import com.evleren.operatorpanel.voicemailplugin.views.VoiceMailTable;
import com.evleren.operatorpanel.voicemailplugin.views.VoiceMailView.TabType;

import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The view of each profile, its tables and the error log. */
class ViewTest {

	/**
	 * Runs once before any test, and no test repeats it, so every test works on the state that
	 * start() leaves.
	 */
	@BeforeAll
	static void startOperatorPanel() throws Exception {
		start();
	}

	@Test
	void startupOpensTheViewOfEachProfile() {
		// Each profile named in the PBX data gets its own view, with the profile's name as the
		// secondary id, and the part name carries that name in brackets.
		assertEquals("Voice Mail (Operator)", ui(() -> view("Operator").getPartName()));
		assertEquals("Voice Mail (Desk)", ui(() -> view("Desk").getPartName()));
	}

	@Test
	void tabsListTheProfilesVoiceMail() {
		Profile profile = profile("Operator");
		// The INBOX tab is expected to show the OLD folder as well, so both lists are joined.
		// Comparing them as sets ignores the table's sort order.
		List<VoiceMailItem> inbox = ui(() -> {
			List<VoiceMailItem> items = profile.getInboxVoiceMail(false);
			items.addAll(profile.getOldVoiceMail(false));
			return items;
		});
		assertEquals(new HashSet<>(inbox), new HashSet<>(rows(table("Operator", TabType.INBOX))));
		assertTrue(names(table("Operator", TabType.INBOX)).containsAll(List.of("John Smith", "Peter Brown")));
		// WORK is checked by its count only, against what the profile reports at run time.
		assertEquals(ui(() -> profile.getWorkVoiceMail(false).size()), rows(table("Operator", TabType.WORK)).size());
		assertTrue(names(table("Operator", TabType.WORK)).contains("Supplier Ltd"));
		assertTrue(names(table("Operator", TabType.FAMILY)).contains("Anna Manager"));
		assertTrue(names(table("Operator", TabType.FRIENDS)).contains("Bob Friend"));
		assertTrue(names(table("Operator", TabType.ALL)).containsAll(
				List.of("John Smith", "Peter Brown", "Supplier Ltd", "Anna Manager", "Bob Friend")));
		// Unread messages are bold, the number masked
		VoiceMailTable all = table("Operator", TabType.ALL);
		// Index 1 is a column's index in the SWT table, not its position as shown. For each row,
		// bold is expected exactly when the message is in the INBOX folder, so OLD and the other
		// folders are drawn at normal weight.
		for (VoiceMailItem item : rows(all)) {
			int weight = ui(() -> ((com.evleren.operatorpanel.customtable.columns.CustomTableTextColumn) custom(all)
					.getColumns()[1]).getTextWeight(item));
			assertEquals(item.folder == VoiceMailFolder.INBOX ? SWT.BOLD : SWT.NONE, weight);
		}
		// Reads the text kept in the SWT items, which is the masked form shown to the user rather
		// than the number stored in the model.
		assertTrue(ui(() -> List.of(swt(all).getItems()).stream().anyMatch(i -> i.getText(2).equals("(555) 123-4567"))));
	}

	@Test
	void theChosenTabIsKeptAndChosenAgain() throws Exception {
		show("Operator", TabType.WORK);
		assertEquals("WORK", Activator.getDefault().getPreferenceStore().getString("SelectedTab.Operator"));
		// Hides the view and opens it again in one UI run, so the new part has to restore its tab
		// from the preference. The checked exception from showView is turned into an
		// AssertionError so that the test fails.
		run(() -> {
			page().hideView(page().findViewReference(VIEW_ID, "Operator"));
			try {
				page().showView(VIEW_ID, "Operator", IWorkbenchPage.VIEW_ACTIVATE);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(TabType.WORK, ui(() -> view("Operator").getSelectedTab()));
		show("Operator", TabType.INBOX);
		assertEquals(TabType.INBOX, ui(() -> view("Operator").getSelectedTab()));
	}

	@Test
	void anUnknownProfileLeavesAnError() throws Exception {
		// Only log entries written after this size are searched, which keeps entries from earlier
		// tests out of the check.
		int mark = log.size();
		// Uses later, not run, because opening a view for an unknown profile leaves an "Unexpected
		// error" dialog open, and answer must then press its OK button.
		later(() -> {
			try {
				page().showView(VIEW_ID, "Nobody", IWorkbenchPage.VIEW_ACTIVATE);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		answer("Unexpected error", "OK");
		List<IStatus> errors = logged(mark, "Could not find associated profile");
		assertEquals(IStatus.ERROR, errors.get(0).getSeverity());
		// Hides the failed view so it does not stay on the page for later tests.
		run(() -> page().hideView(page().findViewReference(VIEW_ID, "Nobody")));
	}

	@Test
	void updatesRefreshTheAffectedTablesAndDisconnectingEmptiesThem() throws Exception {
		Profile profile = profile("Operator");
		VoiceMailItem item = message("Refresh Me");
		// Folder names are passed in lower case; Profile upper-cases them into VoiceMailFolder
		// values.
		run(() -> profile.moveVoiceMailAction(item.extension, "work", "family", item.id));
		assertFalse(names(table("Operator", TabType.WORK)).contains("Refresh Me"));
		assertTrue(names(table("Operator", TabType.FAMILY)).contains("Refresh Me"));
		// Fetched again because Pbx.move replaces the message with a copy that gets the lowest
		// free id in the target folder, so the old id no longer matches.
		VoiceMailItem moved = message("Refresh Me");
		run(() -> profile.moveVoiceMailAction(moved.extension, "family", "inbox", moved.id));
		waitFor(() -> names(table("Operator", TabType.INBOX)).contains("Refresh Me"));
		assertFalse(names(table("Operator", TabType.FAMILY)).contains("Refresh Me"));

		// The status changes before the folder updates are sent, and Profile sends none while
		// disconnected. The tables can therefore only empty in response to the
		// connectionStatusChange event.
		run(() -> profile.setConnectionStatus(ConnectionStatus.DISCONNECTED));
		for (TabType tab : TabType.values()) {
			// The tab's name serves as the failure message.
			assertTrue(rows(table("Operator", tab)).isEmpty(), tab.toString());
		}
		// On reconnecting, all five folders are reported as updated. "Refresh Me" is left in
		// INBOX, not in WORK where it started.
		run(() -> profile.setConnectionStatus(ConnectionStatus.CONNECTED));
		waitFor(() -> names(table("Operator", TabType.INBOX)).contains("Refresh Me"));
		assertTrue(names(table("Operator", TabType.WORK)).contains("Supplier Ltd"));
	}

	@Test
	void logErrorShowsADialogAndLogs() throws Exception {
		int mark = log.size();
		VoiceMailLog.logError("Test failure", new Exception("boom"));
		Shell dialog = shell("Unexpected error");
		// The expected text is the message, a colon, then the exception's message, with no space
		// between them. The search looks only one level into child composites.
		assertEquals("Test failure:boom", ui(() -> ((org.eclipse.swt.widgets.Label) List.of(
				dialog.getChildren()).stream().flatMap(c -> c instanceof org.eclipse.swt.widgets.Composite
						? List.of(((org.eclipse.swt.widgets.Composite) c).getChildren()).stream()
						: List.of(c).stream())
				.filter(c -> c instanceof org.eclipse.swt.widgets.Label
						&& ((org.eclipse.swt.widgets.Label) c).getText().contains("boom"))
				.findFirst().get()).getText()));
		answer("Unexpected error", "OK");
		assertEquals(IStatus.ERROR, logged(mark, "Test failure").get(0).getSeverity());

		// Only one entry is expected, even though the mark was taken before the first error,
		// because the text differs.
		VoiceMailLog.logErrorNoPopup("Quiet failure");
		assertEquals(1, logged(mark, "Quiet failure").size());
		// Gives any dialog 500 ms to appear before the check, since a dialog that never opens
		// cannot be waited for.
		Thread.sleep(500);
		assertFalse(ui(() -> List.of(display().getShells()).stream()
				.anyMatch(shell -> shell.isVisible() && shell.getText().equals("Unexpected error"))));
	}
}
