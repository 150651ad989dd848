/*
 * Drives the message actions of the running panel's voice mail view through its real widgets and
 * checks the results two ways: by the lines the panel writes to the Eclipse log, and by the folder
 * each message then has in the Operator profile. Each log check first records the log's size as a
 * mark, so only entries written after it count. The tests share one launched panel and its PBX
 * data, so messages a test reads, moves or deletes stay that way for later tests.
 */
package com.evleren.operatorpanel.voicemailplugin.tests;

import static com.evleren.operatorpanel.voicemailplugin.tests.OperatorPanel.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evleren.operatorpanel.connectioncoreplugin.model.Profile.VoiceMailFolder;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile.VoiceMailItem;
import com.evleren.operatorpanel.voicemailplugin.views.VoiceMailTable;
import com.evleren.operatorpanel.voicemailplugin.views.VoiceMailView.TabType;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The actions on a message: listen, call back, mark read, move and delete. */
class ActionsTest {

	/**
	 * start() launches the panel only on its first call and then waits until both the Operator and
	 * Desk views exist.
	 */
	@BeforeAll
	static void startOperatorPanel() throws Exception {
		start();
	}

	/** Double click, listen button and context menu, from a profile's inbox */
	private static void listenThreeWays(String profile) throws Exception {
		VoiceMailTable table = show(profile, TabType.INBOX);
		// The row must already hold the item the profile reports, because each click below finds
		// its row by caller name.
		waitFor(() -> rows(table).contains(message("John Smith")));
		// Button -1 aims at the centre of the Name cell.
		mouse(table, () -> cell(table, "John Smith", "Name", -1), 1, SWT.MouseDoubleClick);
		// Button 0 of the Actions column is clicked at its left edge plus 5 + 0 * 21 + 8, which is
		// 13 pixels in.
		click(table, "John Smith", "Actions", 0, 1);
		// The context menu opens on a right click (mouse button 3) on the Name cell.
		choose(contextMenu(table, "John Smith"), "Listen to");
	}

	@Test
	void listeningPlaysTheMessageToTheOriginatingExtension() throws Exception {
		VoiceMailItem john = message("John Smith");
		int mark = log.size();
		listenThreeWays("Operator");
		// Each of the three routes plays the message once, so three matching log lines are
		// expected.
		assertEquals(3, logged(mark, "Ring extension 100 and play message " + john.id + " of mailbox 200 folder "
				+ john.folder).size());
		mark = log.size();
		listenThreeWays("Desk");
		// For the Desk profile the same three routes must play nothing and log no error.
		assertTrue(logged(mark, "play message").isEmpty());
		assertTrue(log.subList(mark, log.size()).stream().noneMatch(status -> status.getSeverity() == IStatus.ERROR));
	}

	@Test
	void callBackDialsTheCallerWithOrWithoutTheOutsideLine() throws Exception {
		VoiceMailTable table = show("Operator", TabType.INBOX);
		int mark = log.size();
		// Actions button 1 sits at 5 + 1 * 21 + 8, which is 34 pixels into the cell.
		click(table, "John Smith", "Actions", 1, 1);
		assertEquals(1, logged(mark, "Ring extension 100 and dial 5551234567").size());
		mark = log.size();
		choose(contextMenu(table, "John Smith"), "Dial");
		assertEquals(1, logged(mark, "Ring extension 100 and dial 5551234567").size());
		mark = log.size();
		choose(contextMenu(table, "John Smith"), "Dial with outside line number");
		// The number with the outside line differs only by a leading 9.
		assertEquals(1, logged(mark, "Ring extension 100 and dial 95551234567").size());
	}

	@Test
	void markingReadMovesOnlyUnreadMessages() throws Exception {
		VoiceMailTable table = show("Operator", TabType.INBOX);
		VoiceMailFolder before = message("Acme Corp").folder;
		// The expected folder is the opposite of the current one, so the test works whether the
		// message starts read or unread.
		VoiceMailFolder toggled = before == VoiceMailFolder.INBOX ? VoiceMailFolder.OLD : VoiceMailFolder.INBOX;
		// The column with the empty title holds the read toggle as its button 0.
		click(table, "Acme Corp", "", 0, 1);
		assertEquals(toggled, message("Acme Corp").folder);
		// The table refreshes after the model changes, so the second click waits for the updated
		// row.
		waitFor(() -> rows(table).contains(message("Acme Corp")));
		click(table, "Acme Corp", "", 0, 1);
		assertEquals(before, message("Acme Corp").folder);
		waitFor(() -> rows(table).contains(message("Acme Corp")));

		choose(contextMenu(table, "Read B"), "Mark as read");
		assertEquals(VoiceMailFolder.OLD, message("Read B").folder);
		waitFor(() -> rows(table).contains(message("Read B")));

		select(table, "Read A", "Read C");
		choose(contextMenu(table, "Read C"), "Mark selected as read");
		assertEquals(VoiceMailFolder.OLD, message("Read C").folder);
		// Marking as read leaves the message's id unchanged.
		assertEquals("7", message("Read A").id);
		waitFor(() -> rows(table).contains(message("Read C")));
		// With no names, select clears the selection, so later menus act on a single row.
		select(table);

		choose(contextMenu(table, "John Smith"), "Mark all as read");
		assertTrue(ui(() -> profile("Operator").getInboxVoiceMail(false).isEmpty()));
		assertEquals("7", message("Read A").id);
	}

	@Test
	void messagesMoveToTheChosenFolder() throws Exception {
		VoiceMailTable inbox = show("Operator", TabType.INBOX);
		choose(contextMenu(inbox, "Move Me"), "Move to folder", "Work");
		assertEquals(VoiceMailFolder.WORK, message("Move Me").folder);
		waitFor(() -> !names(inbox).contains("Move Me"));
		assertTrue(names(table("Operator", TabType.WORK)).contains("Move Me"));

		VoiceMailTable all = show("Operator", TabType.ALL);
		select(all, "Move Me", "Move Too");
		choose(contextMenu(all, "Move Me"), "Move selected to", "Family");
		assertEquals(VoiceMailFolder.FAMILY, message("Move Me").folder);
		assertEquals(VoiceMailFolder.FAMILY, message("Move Too").folder);
		assertTrue(names(table("Operator", TabType.FAMILY)).containsAll(java.util.List.of("Move Me", "Move Too")));
		select(all);

		VoiceMailTable family = show("Operator", TabType.FAMILY);
		choose(contextMenu(family, "Move Me"), "Move to folder", "Inbox");
		// Moving a message to "Inbox" files it as OLD, not INBOX.
		assertEquals(VoiceMailFolder.OLD, message("Move Me").folder);
		waitFor(() -> names(table("Operator", TabType.INBOX)).contains("Move Me"));
	}

	@Test
	void deletingAsksFirst() throws Exception {
		VoiceMailTable friends = show("Operator", TabType.FRIENDS);
		click(friends, "Delete A", "Actions", 3, 1);
		answer("Delete Voice Mail", "Cancel");
		assertEquals(1, messages("Delete A").size());
		click(friends, "Delete A", "Actions", 3, 1);
		answer("Delete Voice Mail", "OK");
		waitFor(() -> messages("Delete A").isEmpty());

		select(friends, "Delete B");
		// The Delete key opens a modal confirmation, so the key event goes through asyncExec; a
		// synchronous call would block until the dialog closed.
		later(() -> {
			Event event = new Event();
			event.keyCode = SWT.DEL;
			swt(friends).notifyListeners(SWT.KeyDown, event);
		});
		answer("Delete Voice Mail", "OK");
		waitFor(() -> messages("Delete B").isEmpty());

		choose(contextMenu(friends, "Delete C"), "Delete");
		answer("Delete Voice Mail", "OK");
		waitFor(() -> messages("Delete C").isEmpty());

		select(friends, "Delete D", "Delete E");
		choose(contextMenu(friends, "Delete D"), "Delete selected");
		answer("Delete Voice Mail", "OK");
		waitFor(() -> messages("Delete D").isEmpty() && messages("Delete E").isEmpty());
		// Deleting other rows leaves this message in place.
		assertTrue(names(friends).contains("Bob Friend"));
	}
}
