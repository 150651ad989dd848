/*
 * Builds and shows a pop-up menu of display settings for the voice mail table on the view's
 * selected tab. The action's run method does all of its work on the UI thread through a blocking
 * syncExec call, reading the table's current settings to set the initial check and radio states.
 * Each menu item's listener then calls a setter on that same table. The menu hangs off a throwaway
 * shell that is disposed once the menu hides.
 */
package com.evleren.operatorpanel.voicemailplugin.views;

import com.evleren.operatorpanel.voicemailplugin.Activator;

import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/** Table settings action. */
public class TableSettingsAction extends Action {
	/**
	 * Set once by the constructor; supplies both the selected tab and the table that belongs to
	 * it.
	 */
	private VoiceMailView view = null;

	/**
	 * Action constructor
	 * 
	 * @param view
	 *            View
	 * @param text
	 *            Action text
	 */
	public TableSettingsAction(VoiceMailView view, String text) {
		// A plain push action with no checked state of its own, so each click opens a freshly
		// built menu.
		super(text, Action.AS_PUSH_BUTTON);
		this.view = view;
		setImageDescriptor(Activator.getImageDescriptor("/icons/table_settings.png")); //$NON-NLS-1$
	}

	/**
	 * Execute action
	 */
	public void run() {
		// syncExec makes the caller wait until the menu has been built and made visible on the UI
		// thread, even when run is called from another thread.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// Select table
				VoiceMailView.TabType type = view.getSelectedTab();
				// The table is resolved once here and captured by every listener below. Changes
				// therefore go to the tab that was selected when the menu opened, even if the tab
				// changes while the menu is up.
				final VoiceMailTable table = view.getTableByTab(type);
				// Create column type and label vector
				final Vector<VoiceMailTable.ColumnType> columnTypes = new Vector<VoiceMailTable.ColumnType>();
				// Kept in step with columnTypes: the label at each index names the column type at
				// the same index.
				final Vector<String> columnLabels = new Vector<String>();
				// Only the ALL and INBOX tabs offer the TYPE column, giving them seven column
				// entries; every other tab gets six.
				if (type == VoiceMailView.TabType.ALL
						|| type == VoiceMailView.TabType.INBOX) {
					columnTypes.add(VoiceMailTable.ColumnType.TYPE);
					columnLabels.add(Messages.VoiceMailView_type_label);
				}
				columnTypes.add(VoiceMailTable.ColumnType.NAME);
				columnLabels.add(Messages.VoiceMailWindow_name_header_label);
				columnTypes.add(VoiceMailTable.ColumnType.NUMBER);
				columnLabels.add(Messages.VoiceMailWindow_number_header_label);
				columnTypes.add(VoiceMailTable.ColumnType.EXTENSION);
				columnLabels.add(Messages.VoiceMailWindow_extension_header_label);
				columnTypes.add(VoiceMailTable.ColumnType.DURATION);
				columnLabels.add(Messages.VoiceMailWindow_duration_header_label);
				columnTypes.add(VoiceMailTable.ColumnType.DATE_TIME);
				columnLabels
						.add(Messages.VoiceMailWindow_date_and_time_header_label);
				columnTypes.add(VoiceMailTable.ColumnType.ACTIONS);
				columnLabels.add(Messages.VoiceMailView_actions_label);
				// Create menu
				Shell shell = new Shell(Display.getDefault());
				final Menu menu = new Menu(shell, SWT.POP_UP);
				// Dispose the menu's shell once the menu is hidden and its chosen item has run
				menu.addListener(SWT.Hide, new Listener() {
					public void handleEvent(Event event) {
						shell.getDisplay().asyncExec(new Runnable() {
							public void run() {
								shell.dispose();
							}
						});
					}
				});
				// Columns item
				MenuItem columns = new MenuItem(menu, SWT.CASCADE);
				columns.setText(Messages.VoiceMailView_columns_label);
				Menu columnsMenu = new Menu(menu);
				columns.setMenu(columnsMenu);
				// Columns item menu
				for (int idx = 0; idx < columnTypes.size(); ++idx) {
					// A final copy of the loop index, because the anonymous listener can capture
					// only final locals; it indexes columnTypes when the item is clicked.
					final int finalColumnIndex = idx;
					MenuItem columnMenuItem = new MenuItem(columnsMenu,
							SWT.CHECK);
					columnMenuItem.setText(columnLabels.get(idx));
					columnMenuItem.setSelection(table
							.isColumnVisible(columnTypes.get(idx)));
					columnMenuItem
							.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent event) {
									// Flips the table's current visibility instead of reading the
									// item's check state. For example, a visible NAME column
									// becomes hidden on click.
									table.setColumnVisible(
											columnTypes.get(finalColumnIndex),
											!table.isColumnVisible(columnTypes
													.get(finalColumnIndex)));
								}
							});
				}
				// Separator item
				new MenuItem(menu, SWT.SEPARATOR);
				// Font size item
				MenuItem fontSize = new MenuItem(menu, SWT.CASCADE);
				fontSize.setText(Messages.VoiceMailView_font_size_label);
				Menu fontSizeMenu = new Menu(menu);
				fontSize.setMenu(fontSizeMenu);
				// Font size item menu
				for (int idx = table.getFontSizeLowerLimit(); idx <= table
						.getFontSizeUpperLimit(); idx += 2) {
					final int finalFontSize = idx;
					MenuItem fontSizeItem = new MenuItem(fontSizeMenu,
							SWT.RADIO);
					fontSizeItem.setText(idx + "pt"); //$NON-NLS-1$
					fontSizeItem.setSelection(table.getFontSize() == idx);
					fontSizeItem.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent event) {
							table.setFontSize(finalFontSize);
						}
					});
				}
				// Row height item
				MenuItem rowHeight = new MenuItem(menu, SWT.CASCADE);
				rowHeight.setText(Messages.VoiceMailView_row_height_label);
				Menu rowHeightMenu = new Menu(menu);
				rowHeight.setMenu(rowHeightMenu);
				// Row height item menu
				for (int idx = 10; idx <= 50; idx += 5) {
					final int finalRowHeight = idx;
					MenuItem rowHeightItem = new MenuItem(rowHeightMenu,
							SWT.RADIO);
					rowHeightItem.setText(idx + "px"); //$NON-NLS-1$
					// Preselected only on an exact match, so a row height such as 12 shows no
					// selected item.
					rowHeightItem.setSelection(table.getRowHeight() == idx);
					rowHeightItem.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent event) {
							table.setRowHeight(finalRowHeight);
						}
					});
				}
				// Separator item
				new MenuItem(menu, SWT.SEPARATOR);
				// Show header item
				MenuItem showHeader = new MenuItem(menu, SWT.CHECK);
				showHeader.setText(Messages.VoiceMailView_show_header_label);
				showHeader.setSelection(table.isHeaderVisible());
				showHeader.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						// Like the other check items, this negates the table's current state
						// rather than using the menu item's selection.
						table.setHeaderVisible(!table.isHeaderVisible());
					}
				});
				// Show lines item
				MenuItem showLines = new MenuItem(menu, SWT.CHECK);
				showLines.setText(Messages.VoiceMailView_show_lines_label);
				showLines.setSelection(table.areLinesVisible());
				showLines.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						table.setLinesVisible(!table.areLinesVisible());
					}
				});
				// Alternate background row item
				MenuItem alternateRowBackground = new MenuItem(menu,
						SWT.CHECK);
				alternateRowBackground.setText(Messages.VoiceMailView_alternate_row_background_label);
				alternateRowBackground.setSelection(table.isAlternateRowBackgroundEnabled());
				alternateRowBackground.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						table.setAlternateRowBackgroundEnabled(!table.isAlternateRowBackgroundEnabled());
					}
				});
				// Fit columns item
				MenuItem fitColumns = new MenuItem(menu, SWT.CHECK);
				fitColumns
						.setText(Messages.VoiceMailView_expand_columns_to_fit_table_label);
				fitColumns.setSelection(table.isFitColumnsEnabled());
				fitColumns.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						table.setFitColumnsEnabled(!table.isFitColumnsEnabled());
					}
				});
				// Separator item
				new MenuItem(menu, SWT.SEPARATOR);
				// Normalize columns item
				MenuItem normalizeColumns = new MenuItem(menu, SWT.PUSH);
				normalizeColumns
						.setText(Messages.VoiceMailView_normalize_columns_label);
				normalizeColumns.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						// A one-shot push command with no stored state, unlike the check items
						// above it.
						table.normalizeColumns();
					}
				});
				// Reset to default item
				MenuItem resetToDefaultItem = new MenuItem(menu, SWT.PUSH);
				resetToDefaultItem
						.setText(Messages.VoiceMailView_reset_to_default_label);
				resetToDefaultItem.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						// Reset to default
						table.resetToDefault();
					}
				});
				// Display menu
				menu.setVisible(true);
			}
		});
	}
}
