/*
 * Opens the forward window from a profile's Work tab and works its check-box tree of directories
 * and extensions by sending the SWT events that clicks would, then counts the copies the PBX
 * holds. tree and item walk the window's widgets; expand and check run them on the UI thread. The
 * checks cover the tree's contents, the checked and grayed states of parents and children, and
 * whether OK or Cancel forwards anything.
 */
package com.evleren.operatorpanel.voicemailplugin.tests;

import static com.evleren.operatorpanel.voicemailplugin.tests.OperatorPanel.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evleren.operatorpanel.connectioncoreplugin.model.Profile.VoiceMailFolder;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile.VoiceMailItem;
import com.evleren.operatorpanel.voicemailplugin.views.VoiceMailTable;
import com.evleren.operatorpanel.voicemailplugin.views.VoiceMailView.TabType;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Forwarding through the forward window. */
class ForwardTest {

	@BeforeAll
	static void startOperatorPanel() throws Exception {
		start();
	}

	private static Shell openForwardWindow(String profile) throws Exception {
		VoiceMailTable work = show(profile, TabType.WORK);
		// Actions button 2 opens the forward window, and shell waits for a visible shell with that
		// title.
		click(work, "Forward Me", "Actions", 2, 1);
		return shell("Forward Voice Mail");
	}

	/**
	 * Searches depth first, in child order, and returns the first Tree it finds, or null if the
	 * shell has none.
	 */
	private static Tree tree(Composite composite) {
		for (Control child : composite.getChildren()) {
			Tree tree = child instanceof Tree ? (Tree) child
					: child instanceof Composite ? tree((Composite) child) : null;
			if (tree != null) {
				return tree;
			}
		}
		return null;
	}

	/**
	 * Follows the path from the top-level items, taking the first item with exactly that text at
	 * each step. A missing step throws NoSuchElementException, and an empty path returns null.
	 */
	private static TreeItem item(Shell window, String... path) {
		TreeItem[] items = tree(window).getItems();
		TreeItem found = null;
		for (String text : path) {
			found = Arrays.stream(items).filter(i -> i.getText().equals(text)).findFirst().get();
			items = found.getItems();
		}
		return found;
	}

	/** Expands a tree item, as a click on its arrow does */
	private static List<String> expand(Shell window, String directory) {
		return ui(() -> {
			TreeItem item = item(window, directory);
			Event event = new Event();
			event.item = item;
			// The Expand event goes out before the item opens, as it does for a real click, so the
			// tree's listener runs first; the children are read after that.
			tree(window).notifyListeners(SWT.Expand, event);
			item.setExpanded(true);
			return Arrays.stream(item.getItems()).map(TreeItem::getText).collect(Collectors.toList());
		});
	}

	/** Clicks the check box of a tree item */
	private static void check(Shell window, String... path) {
		run(() -> {
			TreeItem item = item(window, path);
			// The check state is flipped before the Selection event with detail CHECK is sent,
			// because a real click changes the box before listeners see it.
			item.setChecked(!item.getChecked());
			Event event = new Event();
			event.item = item;
			event.detail = SWT.CHECK;
			tree(window).notifyListeners(SWT.Selection, event);
		});
	}

	private static long copiesIn(String mailbox) {
		// Only INBOX copies count, so the original message in Work is never counted.
		return messages("Forward Me").stream()
				.filter(item -> item.folder == VoiceMailFolder.INBOX && item.extension.equals(mailbox)).count();
	}

	@Test
	void okForwardsEachMessageOnceToEachCheckedExtension() throws Exception {
		Shell window = openForwardWindow("Operator");
		assertEquals(List.of("Everyone", "Sales", "Support"),
				ui(() -> Arrays.stream(tree(window).getItems()).map(TreeItem::getText).collect(Collectors.toList())));
		assertEquals(List.of("Sam Sales <200>", "Sara Sales <201>"), expand(window, "Sales"));
		check(window, "Sales", "Sam Sales <200>");
		// Checking one of Sales's two extensions leaves Sales both checked and grayed.
		assertTrue(ui(() -> item(window, "Sales").getChecked() && item(window, "Sales").getGrayed()));
		check(window, "Sales");
		// Clicking a grayed parent clears it and all its children.
		assertTrue(ui(() -> !item(window, "Sales", "Sam Sales <200>").getChecked() && !item(window, "Sales").getGrayed()));
		check(window, "Sales");
		// A second click on the parent checks every child, without gray.
		assertTrue(ui(() -> item(window, "Sales", "Sara Sales <201>").getChecked() && !item(window, "Sales").getGrayed()));
		check(window, "Support");
		press(window, "OK");
		assertTrue(ui(window::isDisposed));
		// Forwarding goes to Sales (200, 201) and Support (300) once each, and never to 400.
		assertEquals(List.of(1L, 1L, 1L, 0L), List.of(copiesIn("200"), copiesIn("201"), copiesIn("300"), copiesIn("400")));
		VoiceMailItem copy = messages("Forward Me").stream().filter(item -> item.extension.equals("300")).findFirst().get();
		waitFor(() -> rows(table("Operator", TabType.INBOX)).contains(copy));

		int count = messages("Forward Me").size();
		Shell cancelled = openForwardWindow("Operator");
		check(cancelled, "Support");
		press(cancelled, "Cancel");
		assertTrue(ui(cancelled::isDisposed));
		// Cancel closes the window without forwarding anything.
		assertEquals(count, messages("Forward Me").size());
	}

	@Test
	void checkingAnExtensionChangesOnlyItsOwnRowAndDirectory() throws Exception {
		Shell window = openForwardWindow("Operator");
		expand(window, "Everyone");
		expand(window, "Sales");
		check(window, "Everyone", "Sam Sales <200>");
		check(window, "Sales", "Sara Sales <201>");
		// The same extension appears under Everyone and under Sales, and each row keeps its own
		// state. Checking Sam under Everyone does not check Sam under Sales, so Sales stays
		// grayed.
		assertTrue(ui(() -> !item(window, "Everyone", "Sara Sales <201>").getChecked() && item(window, "Sales").getGrayed()));
		press(window, "Cancel");
	}

	@Test
	void everyoneHoldsTheVisibleDirectoriesExtensionsWhenTheProfileCantViewEveryone() throws Exception {
		Shell window = openForwardWindow("Desk");
		// Desk cannot view Everyone, so Everyone holds only the extensions of the directories Desk
		// can see.
		assertEquals(List.of("Sam Sales <200>", "Sara Sales <201>", "Tom Support <300>"), expand(window, "Everyone"));
		press(window, "Cancel");
	}
}
