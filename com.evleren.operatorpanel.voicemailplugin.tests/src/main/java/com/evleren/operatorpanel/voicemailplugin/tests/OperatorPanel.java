package com.evleren.operatorpanel.voicemailplugin.tests;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import com.evleren.operatorpanel.connectioncoreplugin.model.CoreProxy;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile.VoiceMailItem;
import com.evleren.operatorpanel.customtable.CustomTable;
import com.evleren.operatorpanel.voicemailplugin.views.VoiceMailTable;
import com.evleren.operatorpanel.voicemailplugin.views.VoiceMailView;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.service.application.ApplicationDescriptor;

/**
 * Starts the Operator Panel application once, with the tests' PBX data, and
 * acts in its UI as a user does.
 */
final class OperatorPanel {
	/**
	 * The secondary id of each view is the profile name.
	 */
	static final String VIEW_ID = "voicemailplugin.views.VoiceMailView";
	/** Everything written to the Eclipse log since the start */
	static final List<IStatus> log = new CopyOnWriteArrayList<IStatus>();
	/**
	 * Guarded by the synchronized start, so the application is launched only once for every test
	 * class.
	 */
	private static boolean launched = false;

	private OperatorPanel() {
	}

	static synchronized void start() throws Exception {
		if (!launched) {
			launch();
			launched = true;
		}
		// This waits even after the launch, so each class starts with a window, a page and both
		// views open.
		waitFor(() -> PlatformUI.isWorkbenchRunning() && ui(() -> PlatformUI.getWorkbench().getWorkbenchWindows().length > 0
				&& page() != null && view("Operator") != null && view("Desk") != null));
	}

	private static void launch() throws Exception {
		// The application is given a temporary copy through pbx.data, and the resource itself
		// stays unchanged.
		Path data = Files.createTempFile("test", ".pbx");
		try (InputStream in = OperatorPanel.class.getResourceAsStream("/data/test.pbx")) {
			Files.copy(in, data, StandardCopyOption.REPLACE_EXISTING);
		}
		System.setProperty("pbx.data", data.toString());
		BundleContext context = FrameworkUtil.getBundle(OperatorPanel.class).getBundleContext();
		// The log listener and the application descriptor service need these bundles started.
		List<String> needed = Arrays.asList("org.eclipse.equinox.registry", "org.eclipse.core.runtime",
				"org.eclipse.equinox.app");
		for (Bundle bundle : context.getBundles()) {
			if (needed.contains(bundle.getSymbolicName())) {
				bundle.start();
			}
		}
		// The listener is added before the launch so that log entries written at startup are kept.
		Platform.addLogListener((status, plugin) -> log.add(status));
		ServiceReference<ApplicationDescriptor> application = waitFor(() -> context
				.getServiceReferences(ApplicationDescriptor.class, "(service.pid=com.evleren.operatorpanel.application)")
				.stream().findFirst().orElse(null));
		context.getService(application).launch(null);
	}

	/** Waits until the condition gives a value other than null or false */
	static <T> T waitFor(Callable<T> condition) throws Exception {
		// Polls every 50 ms for up to 60 s. An exception from the condition ends the wait at once.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
		}
		// fail always throws, and the return only satisfies the type.
		return fail("Timed out waiting");
	}

	static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	/** Runs the task on the UI thread */
	static <T> T ui(Callable<T> task) {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		display().syncExec(() -> {
			try {
				result.set(task.call());
			} catch (Throwable e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw new AssertionError(error.get());
		}
		return result.get();
	}

	static void run(Runnable task) {
		ui(() -> {
			task.run();
			return null;
		});
	}

	/** Runs the task on the UI thread later: it may open a modal dialog */
	static void later(Runnable task) {
		display().asyncExec(task);
	}

	static IWorkbenchPage page() {
		// Always the first workbench window.
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	/** On the UI thread: the voice mail view of a profile, or null */
	static VoiceMailView view(String profile) {
		IViewReference reference = page().findViewReference(VIEW_ID, profile);
		return reference == null ? null : (VoiceMailView) reference.getView(false);
	}

	static VoiceMailTable table(String profile, VoiceMailView.TabType tab) {
		return ui(() -> view(profile).getTableByTab(tab));
	}

	static Profile profile(String name) {
		return CoreProxy.getCore().getProfile(name);
	}

	static CustomTable custom(VoiceMailTable table) {
		// The CustomTable is the first child of a VoiceMailTable.
		return (CustomTable) table.getChildren()[0];
	}

	static Table swt(VoiceMailTable table) {
		return custom(table).getViewer().getTable();
	}

	/** The messages a table shows, in order */
	static List<VoiceMailItem> rows(VoiceMailTable table) {
		return ui(() -> Arrays.stream(swt(table).getItems()).map(item -> (VoiceMailItem) item.getData())
				.collect(Collectors.toList()));
	}

	static List<String> names(VoiceMailTable table) {
		return rows(table).stream().map(item -> item.callerIdName).collect(Collectors.toList());
	}

	/** The messages of the PBX with that caller name */
	static List<VoiceMailItem> messages(String callerIdName) {
		return ui(() -> {
			// Reads all five folders through the Operator profile.
			Profile profile = profile("Operator");
			List<VoiceMailItem> all = new ArrayList<VoiceMailItem>();
			all.addAll(profile.getInboxVoiceMail(false));
			all.addAll(profile.getOldVoiceMail(false));
			all.addAll(profile.getWorkVoiceMail(false));
			all.addAll(profile.getFamilyVoiceMail(false));
			all.addAll(profile.getFriendsVoiceMail(false));
			return all.stream().filter(item -> item.callerIdName.equals(callerIdName)).collect(Collectors.toList());
		});
	}

	static VoiceMailItem message(String callerIdName) {
		// Takes the first match and throws if there is none.
		return messages(callerIdName).get(0);
	}

	/**
	 * The centre of a cell, or of a button in it (from 0; -1 for the cell)
	 */
	static Point cell(VoiceMailTable table, String callerIdName, String column, int button) {
		return ui(() -> {
			Table swt = swt(table);
			TableItem item = Arrays.stream(swt.getItems())
					.filter(i -> ((VoiceMailItem) i.getData()).callerIdName.equals(callerIdName)).findFirst().get();
			// The first column whose header matches. An empty name finds the unnamed column.
			for (int i = 0; i < swt.getColumnCount(); i++) {
				if (swt.getColumn(i).getText().equals(column)) {
					Rectangle bounds = item.getBounds(i);
					// For example, button 1 in a cell at x 100 is at 100 + 5 + 21 + 8 = 134.
					return new Point(button < 0 ? bounds.x + bounds.width / 2 : bounds.x + 5 + button * 21 + 8,
							bounds.y + bounds.height / 2);
				}
			}
			return fail("No column " + column);
		});
	}

	/**
	 * Sends mouse events to the table at a point, found as they are sent: the
	 * first layout of a table may fit its columns after it is shown
	 */
	static void mouse(VoiceMailTable table, Supplier<Point> at, int button, int... types) {
		later(() -> {
			Point point = at.get();
			for (int type : types) {
				Event event = new Event();
				event.x = point.x;
				event.y = point.y;
				event.button = button;
				swt(table).notifyListeners(type, event);
			}
		});
		// Waits until the queued events have run. A modal dialog they open runs its own event
		// loop, which also serves this call, so the test goes on while the dialog is shown.
		run(() -> {
		});
	}

	static void click(VoiceMailTable table, String callerIdName, String column, int button, int mouseButton) {
		mouse(table, () -> cell(table, callerIdName, column, button), mouseButton, SWT.MouseDown, SWT.MouseUp);
	}

	/** The pop-up menu the trigger shows */
	static Menu menu(Runnable trigger) throws Exception {
		AtomicReference<Menu> shown = new AtomicReference<Menu>();
		Listener filter = event -> {
			if (event.widget instanceof Menu) {
				// Only the first menu shown is kept.
				shown.compareAndSet(null, (Menu) event.widget);
			}
		};
		// The filter is added before the trigger so the Show event cannot be missed. It is removed
		// even after a timeout.
		run(() -> display().addFilter(SWT.Show, filter));
		trigger.run();
		try {
			return waitFor(shown::get);
		} finally {
			run(() -> display().removeFilter(SWT.Show, filter));
		}
	}

	/** The context menu of a row */
	static Menu contextMenu(VoiceMailTable table, String callerIdName) throws Exception {
		// Mouse button 3 on the Name cell.
		return menu(() -> click(table, callerIdName, "Name", -1, 3));
	}

	/** The texts of a menu's items, or of a sub-menu's */
	static List<String> items(Menu menu, String... path) {
		return ui(() -> Arrays.stream(path.length == 0 ? menu.getItems() : find(menu, path).getMenu().getItems())
				.map(MenuItem::getText).filter(text -> !text.isEmpty()).collect(Collectors.toList()));
	}

	private static MenuItem find(Menu menu, String... path) {
		MenuItem found = null;
		for (String text : path) {
			found = Arrays.stream(found == null ? menu.getItems() : found.getMenu().getItems())
					.filter(item -> item.getText().equals(text)).findFirst().orElse(null);
			assertNotNull(found, "No menu item " + text);
		}
		return found;
	}

	/** Chooses a menu item, as a click on it does: the menu hides, then the item runs */
	static void choose(Menu menu, String... path) {
		MenuItem item = ui(() -> find(menu, path));
		later(() -> {
			// The menu hides before the listeners run. Check items flip first and radio items turn
			// on first.
			menu.setVisible(false);
			if ((item.getStyle() & SWT.CHECK) != 0) {
				item.setSelection(!item.getSelection());
			} else if ((item.getStyle() & SWT.RADIO) != 0) {
				item.setSelection(true);
			}
			item.notifyListeners(SWT.Selection, new Event());
		});
		run(() -> {
		});
	}

	/** The shown shell of that title */
	static Shell shell(String title) throws Exception {
		// The shells are read on the UI thread on every poll. Hidden shells do not count.
		return waitFor(() -> ui(() -> Arrays.stream(display().getShells())
				.filter(shell -> shell.isVisible() && title.equals(shell.getText())).findFirst().orElse(null)));
	}

	/** Presses a button of the shell, as a click on it does */
	static void press(Shell shell, String label) {
		later(() -> button(shell, label).notifyListeners(SWT.Selection, new Event()));
		run(() -> {
		});
	}

	private static Button button(Composite composite, String label) {
		for (Control child : composite.getChildren()) {
			// The & mnemonic markers are ignored.
			if (child instanceof Button && ((Button) child).getText().replace("&", "").equals(label)) {
				return (Button) child;
			}
			if (child instanceof Composite && button((Composite) child, label) != null) {
				return button((Composite) child, label);
			}
		}
		return null;
	}

	/** Answers the dialog of that title with a button */
	static void answer(String title, String label) throws Exception {
		press(shell(title), label);
	}

	/** Selects the messages in a table, as the user does */
	static void select(VoiceMailTable table, String... callerIdNames) {
		// Only rows the table shows are selected. No names clears the selection.
		run(() -> custom(table).getViewer().setSelection(new org.eclipse.jface.viewers.StructuredSelection(
				rows(table).stream().filter(item -> Arrays.asList(callerIdNames).contains(item.callerIdName))
						.toArray())));
	}

	/** Brings the view to the front and clicks one of its tabs, as the user does */
	static VoiceMailTable show(String profile, VoiceMailView.TabType tab) throws Exception {
		run(() -> page().activate(view(profile)));
		// The tab folder must be visible before tab bounds mean anything.
		waitFor(() -> ui(() -> ((CTabFolder) view(profile).getTableByTab(tab).getParent()).isVisible()));
		run(() -> {
			CTabFolder folder = (CTabFolder) view(profile).getTableByTab(tab).getParent();
			Widget item = Arrays.stream(folder.getItems()).filter(i -> i.getControl() == view(profile).getTableByTab(tab))
					.findFirst().get();
			Rectangle bounds = ((org.eclipse.swt.custom.CTabItem) item).getBounds();
			Event event = new Event();
			event.button = 1;
			event.x = bounds.x + bounds.width / 2;
			event.y = bounds.y + bounds.height / 2;
			// Mouse down and up at the centre of the tab select it.
			folder.notifyListeners(SWT.MouseDown, event);
			folder.notifyListeners(SWT.MouseUp, event);
		});
		VoiceMailTable table = table(profile, tab);
		// A zero width means the table is not laid out yet, and cell bounds would be wrong.
		waitFor(() -> ui(() -> table.isVisible() && swt(table).getClientArea().width > 0));
		return table;
	}

	/** Log entries since a mark that contain the text */
	static List<IStatus> logged(int mark, String text) {
		return log.subList(mark, log.size()).stream().filter(status -> status.getMessage().contains(text))
				.collect(Collectors.toList());
	}
}
