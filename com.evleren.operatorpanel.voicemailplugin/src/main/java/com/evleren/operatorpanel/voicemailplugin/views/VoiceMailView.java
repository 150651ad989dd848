package com.evleren.operatorpanel.voicemailplugin.views;

import com.evleren.operatorpanel.connectioncoreplugin.model.CoreProxy;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile;
import com.evleren.operatorpanel.themeplugin.model.ColorBank;
import com.evleren.operatorpanel.themeplugin.model.ImageBank;
import com.evleren.operatorpanel.voicemailplugin.Activator;
import com.evleren.operatorpanel.voicemailplugin.VoiceMailLog;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

/**
 * Implementation of a list of voice mail items
 */
public class VoiceMailView
    extends ViewPart
    implements IPropertyChangeListener
{
    /**
     * <code>Profile</code> object
     */
    private Profile profile = null;

    /**
     * Kept so buildFolder can create the tab folder inside it.
     */
    private Composite parent = null;

    /**
     * There is one table per tab, built by buildFolder, so all five stay null when no profile was
     * found.
     */
    private VoiceMailTable inboxTable = null;

    private VoiceMailTable workTable = null;

    private VoiceMailTable familyTable = null;

    private VoiceMailTable friendsTable = null;

    private VoiceMailTable allTable = null;

    private CTabFolder tabFolder = null;

    /**
     * The tab items are compared by identity to turn a selection back into a TabType.
     */
    private CTabItem inboxItem = null;

    private CTabItem workItem = null;

    private CTabItem familyItem = null;

    private CTabItem friendsItem = null;

    private CTabItem allItem = null;
    /**
     * Preference key storing the selected tab
     */
    private String selectedTabPrefKey = null;

    private IPreferenceStore preferenceStore = null;

    /**
     * Delay in milliseconds before inbox and old voice mail updates refresh the tables, so 500 is
     * half a second.
     */
    private static int TABLE_FLASH_REFRESH_TIME = 500;

    /**
     * This is the lower end of the selected tab's gradient, created on the default display when
     * the class loads.
     */
    private static Color WHITE = new Color(Display.getDefault(), 255, 255, 255);

    /**
     * Create part control
     * @param parent <code>Composite</code> 
     */
    public void createPartControl(Composite parent) {
        // Extend the part name with the profile's secondary ID
        setPartName(getPartName() + " (" + getViewSite().getSecondaryId()
            + ")");

        // Get the plugin's preference store
        preferenceStore = Activator.getDefault().getPreferenceStore();

        // Add the table settings action
        IToolBarManager toolbar = getViewSite().getActionBars()
            .getToolBarManager();
        // The toolbar action is added before the profile check, so it is present even when the
        // view stays empty.
        toolbar.add(new TableSettingsAction(this,
            Messages.VoiceMailView_table_settings_label));

        // Cache the parent composite
        this.parent = parent;

        // The secondary id, already shown in the part name, is looked up as a profile name.
        profile = CoreProxy.getCore().getProfile(getViewSite().getSecondaryId());

        // Without a profile no folder, tables or listeners exist, so getSelectedTab must not be
        // called for this view.
        if (profile == null) {
            VoiceMailLog.logError("Could not find associated profile");
            return;
        }

        // Use a fill layout for the folder
        parent.setLayout(new FillLayout());

        // Cache the preference key for later use
        selectedTabPrefKey = "SelectedTab." + profile.getName();

        // Build the folder
        buildFolder();

        // Listen for changes to the profile
        profile.addProfileModificationListener(this);

        // Listen for changes to the core
        CoreProxy.getCore().addCoreModificationListener(this);
    }

    /**
     * Gets the tab that is currently selected.
     *
     * @return a <code>TabType</code> value.
     */
    public TabType getSelectedTab() {
        // A null selection, or any item other than the four named ones, maps to ALL.
        CTabItem item = tabFolder.getSelection();

        if (item == inboxItem) {
            return TabType.INBOX;

        } else if (item == workItem) {
            return TabType.WORK;

        } else if (item == familyItem) {
            return TabType.FAMILY;

        } else if (item == friendsItem) {
            return TabType.FRIENDS;

        } else {
            return TabType.ALL;
        }
    }

    /**
     * Given a tab type value, get the table associated with it.
     *
     * @param type a <code>TabType</code> value.
     * @return a <code>VoiceMailTable</code> value.
     */
    public VoiceMailTable getTableByTab(TabType type) {
        // ALL and any later TabType value fall to the default, while a null type makes the switch
        // throw NullPointerException.
        switch (type) {
            case INBOX:
                return inboxTable;

            case WORK:
                return workTable;

            case FAMILY:
                return familyTable;

            case FRIENDS:
                return friendsTable;

            default:
                return allTable;
        }
    }

    /**
     * Handles any changes to the profile
     * @param event <code>PropertyChangeEvent</code> 
     */
    public void propertyChange(final PropertyChangeEvent event) {
        // Handle the event on the SWT thread
        Display.getDefault().syncExec(new Runnable() {
                // syncExec blocks the notifying thread until this has run on the UI thread.
                public void run() {
                    // If the status has changed to disconnected, refresh
                    // all the tables
                    if (event.getProperty()
                        .equals("connectionStatusChange")
                        && event.getNewValue() == Profile.ConnectionStatus.DISCONNECTED) {
                        // A disconnect refreshes all five tables at once.
                        inboxTable.refresh();
                        workTable.refresh();
                        familyTable.refresh();
                        friendsTable.refresh();
                        allTable.refresh();

                        // If inbox or old voice mail was updated, refresh
                        // the affected tables after a short delay
                    } else if (event.getProperty()
                        .equals("inboxVoiceMailUpdated")
                        || event.getProperty()
                            .equals("oldVoiceMailUpdated")) {

                        // Each such event starts its own Timer thread, and the task on it may not
                        // touch widgets, so it goes back through syncExec.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                                public void run() {
                                    Display.getDefault().syncExec(new Runnable() {
                                            public void run() {
                                                // Inbox and old voice mail updates refresh only the
                                                // inbox and all tables.
                                                inboxTable.refresh();
                                                allTable.refresh();
                                            }
                                        });

                                }
                            }, TABLE_FLASH_REFRESH_TIME);

                    } else if (event.getProperty()
                        .equals("workVoiceMailUpdated")) {
                        // Every category update also refreshes the all table.
                        workTable.refresh();
                        allTable.refresh();

                    } else if (event.getProperty()
                        .equals("familyVoiceMailUpdated")) {
                        familyTable.refresh();
                        allTable.refresh();

                    } else if (event.getProperty()
                        .equals("friendsVoiceMailUpdated")) {
                        friendsTable.refresh();
                        allTable.refresh();
                    }
                }
            });
    }

    /**
     * Removes the listeners registered by this view
     */
    public void dispose() {
        // The profile is null when createPartControl found none, and then no profile listener was
        // added.
        if (profile != null) {
            profile.removeProfileModificationListener(this);
        }

        CoreProxy.getCore().removeCoreModificationListener(this);
        super.dispose();
    }

    /**
     * Sets the focus to this view
     */
    public void setFocus() {
        // tabFolder is null when createPartControl returned early for a missing profile.
        if (tabFolder != null && !tabFolder.isDisposed()) {
            tabFolder.forceFocus();
        }
    }

    /**
     * Builds the tab folder
     */
    private void buildFolder() {
        // First build the folder
        preferenceStore.setDefault(selectedTabPrefKey, TabType.INBOX.toString());

        // The default set above makes INBOX the tab chosen for a profile that has no stored
        // selection.
        tabFolder = new CTabFolder(parent, SWT.BORDER);
        tabFolder.setSimple(false);

        // Gradient background for the selected tab
        tabFolder.setSelectionBackground(new Color[] {
                ColorBank.HIGHLIGHT_LIST, WHITE
            }, new int[] {
                100
            }, true);

        // Time to add any listeners so we can catch events
        tabFolder.addSelectionListener(new SelectionAdapter() {
                // The tab's enum name is stored under a key that includes the profile name, so
                // each profile view restores its own tab.
                public void widgetSelected(SelectionEvent e) {
                    // Any item not matching the first four is stored as ALL.
                    CTabItem item = (CTabItem) e.item;

                    if (item == inboxItem) {
                        // Set the preference key so the correct tab remains
                        // selected
                        preferenceStore.setValue(selectedTabPrefKey,
                            TabType.INBOX.toString());

                        // Re-apply column fitting for the shown table
                        if (inboxTable.isFitColumnsEnabled()) {
                            inboxTable.setFitColumnsEnabled(false);
                            inboxTable.setFitColumnsEnabled(true);
                        }

                    } else if (item == workItem) {
                        // Set the preference key so the correct tab remains
                        // selected
                        preferenceStore.setValue(selectedTabPrefKey,
                            TabType.WORK.toString());

                        if (workTable.isFitColumnsEnabled()) {
                            workTable.setFitColumnsEnabled(false);
                            workTable.setFitColumnsEnabled(true);
                        }

                    } else if (item == familyItem) {
                        // Set the preference key so the correct tab remains
                        // selected
                        preferenceStore.setValue(selectedTabPrefKey,
                            TabType.FAMILY.toString());

                        if (familyTable.isFitColumnsEnabled()) {
                            familyTable.setFitColumnsEnabled(false);
                            familyTable.setFitColumnsEnabled(true);
                        }

                    } else if (item == friendsItem) {
                        // Set the preference key so the correct tab remains
                        // selected
                        preferenceStore.setValue(selectedTabPrefKey,
                            TabType.FRIENDS.toString());

                        if (friendsTable.isFitColumnsEnabled()) {
                            friendsTable.setFitColumnsEnabled(false);
                            friendsTable.setFitColumnsEnabled(true);
                        }

                    } else {
                        // Set the preference key so the correct tab remains
                        // selected
                        preferenceStore.setValue(selectedTabPrefKey,
                            TabType.ALL.toString());

                        if (allTable.isFitColumnsEnabled()) {
                            allTable.setFitColumnsEnabled(false);
                            allTable.setFitColumnsEnabled(true);
                        }
                    }
                }
            });

        // Give the table of the clicked tab the focus
        tabFolder.addMouseListener(new MouseAdapter() {
                // getItem returns null when the click is not on a tab, and only left clicks
                // (button 1) on a tab move the focus.
                public void mouseDown(MouseEvent event) {
                    // The event coordinates are relative to tabFolder, which is what getItem
                    // expects.
                    CTabItem item = tabFolder.getItem(new Point(event.x,
                                event.y));

                    // Check to see what button was pressed
                    if (item != null && event.button == 1) {
                        if (item == inboxItem) {
                            // The table may already be disposed while the folder still gets mouse
                            // events.
                            if (!inboxTable.isDisposed()) {
                                inboxTable.forceFocus();
                            }
                        } else if (item == workItem) {
                            if (!workTable.isDisposed()) {
                                workTable.forceFocus();
                            }
                        } else if (item == familyItem) {
                            if (!familyTable.isDisposed()) {
                                familyTable.forceFocus();
                            }
                        } else if (item == friendsItem) {
                            if (!friendsTable.isDisposed()) {
                                friendsTable.forceFocus();
                            }
                        } else {
                            if (!allTable.isDisposed()) {
                                allTable.forceFocus();
                            }
                        }
                    }
                }
            });

        // Now create the INBOX tab
        inboxItem = new CTabItem(tabFolder, SWT.NONE);
        // Tabs appear in the order they are created: INBOX, WORK, FAMILY, FRIENDS, ALL.
        inboxItem.setText(Messages.VoiceMailView_inbox_label);
        inboxItem.setImage(ImageBank.getImage("voiceMail"));
        // Tabs have no close button, so all five items always stay in the folder.
        inboxItem.setShowClose(false);

        // Each table must be a child of tabFolder, as CTabItem.setControl rejects a control with
        // another parent; only TableType differs between the five.
        inboxTable = new VoiceMailTable(tabFolder, profile.getName(), profile,
            VoiceMailTable.TableType.INBOX, preferenceStore);
        inboxItem.setControl(inboxTable);

        // Now create the WORK tab
        workItem = new CTabItem(tabFolder, SWT.NONE);
        workItem.setText(Messages.VoiceMailWindow_work_voice_mail_tab_label);
        workItem.setImage(ImageBank.getImage("work"));
        workItem.setShowClose(false);

        workTable = new VoiceMailTable(tabFolder, profile.getName(), profile,
            VoiceMailTable.TableType.WORK, preferenceStore);
        workItem.setControl(workTable);

        // Now create the FAMILY tab
        familyItem = new CTabItem(tabFolder, SWT.NONE);
        familyItem.setText(Messages.VoiceMailWindow_family_voice_mail_tab_label);
        familyItem.setImage(ImageBank.getImage("family"));
        familyItem.setShowClose(false);

        familyTable = new VoiceMailTable(tabFolder, profile.getName(), profile,
            VoiceMailTable.TableType.FAMILY, preferenceStore);
        familyItem.setControl(familyTable);

        // Now create the FRIENDS tab
        friendsItem = new CTabItem(tabFolder, SWT.NONE);
        friendsItem.setText(Messages.VoiceMailWindow_friends_voice_mail_tab_label);
        friendsItem.setImage(ImageBank.getImage("friends"));
        friendsItem.setShowClose(false);

        friendsTable = new VoiceMailTable(tabFolder, profile.getName(), profile,
            VoiceMailTable.TableType.FRIENDS, preferenceStore);
        friendsItem.setControl(friendsTable);

        // Now create the ALL tab
        allItem = new CTabItem(tabFolder, SWT.NONE);
        allItem.setText(Messages.VoiceMailWindow_all_voice_mail_tab_label);
        allItem.setImage(ImageBank.getImage("allCallHistory"));
        allItem.setShowClose(false);

        allTable = new VoiceMailTable(tabFolder, profile.getName(), profile,
            VoiceMailTable.TableType.ALL, preferenceStore);
        allItem.setControl(allTable);

        // Now set the selected, ensuring we check for our preference key
        switch (TabType.valueOf(preferenceStore.contains(selectedTabPrefKey)
                ? preferenceStore.getString(selectedTabPrefKey)
                : preferenceStore.getDefaultString(selectedTabPrefKey))) {
            // Stored strings come from TabType.toString() in the selection listener, and a string
            // that is no TabType name makes valueOf throw before any case is reached.
            case INBOX:
                tabFolder.setSelection(inboxItem);
                break;

            case WORK:
                tabFolder.setSelection(workItem);
                break;

            case FAMILY:
                tabFolder.setSelection(familyItem);
                break;

            case FRIENDS:
                tabFolder.setSelection(friendsItem);
                break;

            case ALL:
                tabFolder.setSelection(allItem);
                break;

            // This is reached only if TabType gains a value not listed here, in which case the
            // folder keeps SWT's initial selection.
            default:
                break;
        }
    }

    /**
     * The constant names are saved in the preference store, so renaming one makes a saved
     * selection fail valueOf.
     */
    public enum TabType {
        INBOX,
        WORK,
        FAMILY,
        FRIENDS,
        ALL;
    }
}
