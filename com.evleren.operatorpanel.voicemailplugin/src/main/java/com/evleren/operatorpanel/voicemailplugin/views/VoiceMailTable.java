package com.evleren.operatorpanel.voicemailplugin.views;

import com.evleren.operatorpanel.connectioncoreplugin.Activator;
import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.VoiceMailTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.model.Extension;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile.VoiceMailFolder;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile.VoiceMailItem;
import com.evleren.operatorpanel.connectioncoreplugin.model.Utilities;
import com.evleren.operatorpanel.customtable.CustomTable;
import com.evleren.operatorpanel.customtable.adapters.CustomTableColumnReorderAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableColumnResizeAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableDragAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableHeaderSelectionAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableSelectionAdapter;
import com.evleren.operatorpanel.customtable.columns.CustomTableButton;
import com.evleren.operatorpanel.customtable.columns.CustomTableButtonColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableTextColumn;
import com.evleren.operatorpanel.themeplugin.model.ColorBank;
import com.evleren.operatorpanel.themeplugin.model.ImageBank;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * One bordered composite wraps a single CustomTable of voice mail for one profile and one tab
 * type. Every change to column order, width, visibility, sort and table look is written to the
 * given preference store under keys specific to that tab and profile.
 */
public class VoiceMailTable extends Composite
	{
    /** Defines all the available columns to this table */
    public static enum ColumnType
	    {
    	/** Indicates the type column */
	    TYPE,
	    /** Indicates the name column */
	    NAME,
	    /** Indicates the number column */
	    NUMBER,
	    /** Indicates the extension column */
	    EXTENSION,
	    /** Indicates the duration column */
	    DURATION,
	    /** Indicates the date/time column */
	    DATE_TIME,
	    /** Indicates the actions column */
	    ACTIONS,
	    /** Indicates no column */
	    NONE
	    };
	    
    /** All the different tab types that can be used with this table */
    public static enum TableType
	    {
    	/** Indicates inbox table */
	    INBOX,
	    /** Indicates work table */
	    WORK,
	    /** Indicates family table */
	    FAMILY,
	    /** Indicates friends table */
	    FRIENDS,
	    /** Indicates all voice mail table */
	    ALL
	    };
	
	/** Custom table for displaying custom table elements */
	private CustomTable table = null; 
	
	/** The tab type */
	private TableType tableType = null;
	
	/** The profile object */
	private Profile profile = null;
	
	/** The profile id */
	private String profileId = null;
	
	/** The column of voice mail folder icons */
	private CustomTableButtonColumn typeColumn = null; 
	
	/** The column of callers ID names */
	private CustomTableTextColumn nameColumn = null;
	
	/** The column of callers ID numbers */
	private CustomTableTextColumn numberColumn = null;
	
	/** The column of callers ID extensions */
	private CustomTableTextColumn extensionColumn = null;
	
	/** The voice mail durations */
	private CustomTableTextColumn durationColumn = null;
	
	/** The date and time of the voice mail */ 
	private CustomTableTextColumn dateTimeColumn = null;
	
	/** The column of actions available */
	private CustomTableButtonColumn actionsColumn = null;   
	
	/** Preference store for the table */
	private IPreferenceStore preferenceStore = null;
	
	/** Preference key for type column index */
	private String typeColumnIndexPrefKey = null;
	
	/** Preference key for name column index */
	private String nameColumnIndexPrefKey = null;
	
	/** Preference key for number column index */
	private String numberColumnIndexPrefKey = null;
	
	/** Preference key for extension column index */
	private String extensionColumnIndexPrefKey = null;
	
	/** Preference key for duration column index */
	private String durationColumnIndexPrefKey = null;
	
	/** Preference key for date time column index */
	private String dateTimeColumnIndexPrefKey = null;
	
	/** Preference key for actions column index */
	private String actionsColumnIndexPrefKey = null;

	/** Preference key for type column visible */
	private String typeColumnVisiblePrefKey = null;
	
	/** Preference key for name column visible */
	private String nameColumnVisiblePrefKey = null;
	
	/** Preference key for number column visible */
	private String numberColumnVisiblePrefKey = null;
	
	/** Preference key for extension column visible */
	private String extensionColumnVisiblePrefKey = null;
	
	/** Preference key for duration column visible */
	private String durationColumnVisiblePrefKey = null;
	
	/** Preference key for date time column visible */
	private String dateTimeColumnVisiblePrefKey = null;
	
	/** Preference key for actions column visible */
	private String actionsColumnVisiblePrefKey = null;
	
	/** Preference key for type column width */
	private String typeColumnWidthPrefKey = null;
	
	/** Preference key for name column width */
	private String nameColumnWidthPrefKey = null;
	
	/** Preference key for number column width */
	private String numberColumnWidthPrefKey = null;
	
	/** Preference key for extension column width */
	private String extensionColumnWidthPrefKey = null;
	
	/** Preference key for duration column width */
	private String durationColumnWidthPrefKey = null;
	
	/** Preference key for date time column width */
	private String dateTimeColumnWidthPrefKey = null;
	
	/** Preference key for actions column width */
	private String actionsColumnWidthPrefKey = null;
	
	/** Preference key for table header visible */
	private String tableShowHeaderPrefKey = null;
	
	/** Preference key for table lined visible */
	private String tableShowLinesPrefKey = null;
	
	/** Preference key for table alternative row background color */
	private String tableAlternateRowBackgroundPrefKey = null;
	
	/** Preference key for table fit columns enabled */
	private String tableFitColumnsPrefKey = null;
	
	/** Preference key for table font size */
	private String tableFontSizePrefKey = null;
	
	/** Preference key for table row height */
	private String tableRowHeightPrefKey = null;
	
	/** Preference key for sort column */
	private String sortColumnPrefKey = null;
	
	/** Preference key for sort reversed */
	private String sortDirectionPrefKey = null;
	
	/** Selected voice mail items */
	private Profile.VoiceMailItem[] selection = null;
	
	/** Clipboard to copy data */
	private Clipboard clipboard = null;

	/** The white color used by the table */	
	private static Color white = new Color(Display.getDefault(), 255, 255, 255);
	
	/**
	 * Create Box UI for viewing voice mail
	 */
	public VoiceMailTable(Composite parent, String profileId, Profile profile, TableType tableType, IPreferenceStore preferenceStore)
		{
		super(parent, SWT.BORDER);
		
		// The color is static and built on the default display, so every instance shares the same
		// Color object.
		this.setBackground(VoiceMailTable.white);
		
		this.setLayout(new FillLayout());

		this.profile = profile;
		this.profileId = profileId;
		this.preferenceStore = preferenceStore;	
		this.tableType = tableType;
		// Starts as an empty array and is never null, so the DEL handler and the context menu can
		// test selection.length before any selection event arrives.
		this.selection = new Profile.VoiceMailItem[0];
		
		this.clipboard = new Clipboard(parent.getDisplay());
		
		// The order of these steps matters. The keys must exist before buildTable reads the saved
		// widths. The columns and the CustomTable must exist before configuerTable orders, hides
		// and sorts them. setInput comes last, so the first fill already sees the final columns
		// and sort.
		initilizePrefrenceKeys();
		buildTable();
		configuerTable();
		table.setInput(profile);	
		this.addFocusListener(new FocusAdapter()
			{
			// Focus given to this composite is passed on to the inner table, so keyboard input
			// such as DEL reaches the table's key listener.
			public void focusGained(FocusEvent e)
				{
				if(!table.isDisposed())  table.forceFocus();
				}
			});
		this.addDisposeListener(new DisposeListener()
			{
			@Override
			public void widgetDisposed(DisposeEvent e)
				{
				// The clipboard is created in the constructor for this composite alone and is
				// released together with it.
				clipboard.dispose();
				}
			});
		}

	/** 
	 * Sets the table header visible
	 * 
	 * @param visible - The visible state of the table header
	 */
	public void setHeaderVisible(boolean visible)
	    {
	    table.setHeaderVisible(visible);
	    // Each of these setters first applies the value to the table and then persists it, so the
	    // calls at startup also write the loaded values back.
	    preferenceStore.setValue(this.tableShowHeaderPrefKey, visible);
	    }

	/** 
	 * Returns true if the table header is set visible 
	 * 
	 * @return trues if the table header is set visible
	 */
	public boolean isHeaderVisible()
	    {
	    return table.isHeaderVisible();
	    }

	/** 
	 * Sets the table rows with lines 
	 * 
	 * @param visible - The visible state of the table rows with lines
	 */
	public void setLinesVisible(boolean visible)
	    {
	    table.setLinesVisible(visible);
	    preferenceStore.setValue(this.tableShowLinesPrefKey, visible);
	    }

	/** 
	 * Returns true if the table rows are set with lines 
	 * 
	 * @return trues if the table rows are set with lines
	 */
	public boolean areLinesVisible()
	    {
	    return table.areLinesVisible();
	    }

	/** 
	 * Sets the table alternate row background color enabled
	 * 
	 * @param enabled - The enabled state of the table alternate row background color
	 */
	public void setAlternateRowBackgroundEnabled(boolean enabled)
	    {
	    //Apply the alternate row background color to the table
	    Color alternateBackgroundColor = (enabled) ? ColorBank.ALT_LIST : null;
	    // A null color turns alternate row coloring off. isAlternateRowBackgroundEnabled reads the
	    // state back from this color, not from the store.
	    table.setAlternatingRowColor(alternateBackgroundColor);
	    
	    //Set the preference value
	    preferenceStore.setValue(this.tableAlternateRowBackgroundPrefKey, enabled);
	    }

	/** 
	 * Returns true if the table alternate row background color is enabled
	 * 
	 * @return trues if the table alternate row background color is enabled
	 */
	public boolean isAlternateRowBackgroundEnabled()
	    {
	    if(table.getAlternatingRowColor() != null) return true;
	    else return false;
	    }

	/** 
	 * Sets the table to fit the size of the columns 
	 * 
	 * @param enabled - The enabled state of fitting the columns to the table
	 */
	public void setFitColumnsEnabled(boolean enabled)
	    {
	    table.setFitColumnsEnabled(enabled);
	    preferenceStore.setValue(tableFitColumnsPrefKey, enabled);
	    }

	/** 
	 * Returns true if the table fits the columns 
	 * 
	 * @return trues if the table fits the columns
	 */
	public boolean isFitColumnsEnabled()
	    {
	    return table.isFitColumnsEnabled();    
	    }

	/** 
	 * Sets the table fonts size 
	 * 
	 * @param fontSize - The font size of the table
	 */
	public void setFontSize(int fontSize)
	    {
	    table.setFontSize(fontSize);
	    preferenceStore.setValue(this.tableFontSizePrefKey, fontSize);
	    }

	/** 
	 * Returns the table font size 
	 * 
	 * @return The font size of the table
	 */
	public int getFontSize()
	    {
	    return table.getFontSize();
	    }

	/** 
	 * Returns the upper limit of the table font size 
	 * 
	 * @return The upper limit of the table font size
	 */
	public int getFontSizeUpperLimit()
	    {
	    return table.getFontSizeUpperLimit();
	    }

	/** 
	 * Returns the lower limit of the table font size 
	 * 
	 * @return The lower limit of the table font size
	 */
	public int getFontSizeLowerLimit()
	    {
	    return table.getFontSizeLowerLimit();
	    }

	/** 
	 * Sets the table rows height 
	 * 
	 * @param height - The height of the table rows
	 */
	public void setRowHeight(int height)
	    {
	    table.setRowHeight(height);
	    preferenceStore.setValue(this.tableRowHeightPrefKey, height);
	    }

	/** 
	 * Returns the table rows height 
	 * 
	 * @return The height of the table rows
	 */
	public int getRowHeight()
	    {
	    return table.getRowHeight();
	    }

	/**
	 * Resets the table to the default
	 */
	public void resetToDefault()
		{
		//Set the columns set to be the default
		preferenceStore.setValue(typeColumnIndexPrefKey, preferenceStore.getDefaultInt(typeColumnIndexPrefKey));
		// The defaults come from getDefault*, which buildTable (widths) and configuerTable
		// (indexes, visibility, look, sort) registered during construction. So the values written
		// here are the same numbers those methods declare.
		preferenceStore.setValue(nameColumnIndexPrefKey, preferenceStore.getDefaultInt(nameColumnIndexPrefKey));
		preferenceStore.setValue(numberColumnIndexPrefKey, preferenceStore.getDefaultInt(numberColumnIndexPrefKey));
		preferenceStore.setValue(extensionColumnIndexPrefKey, preferenceStore.getDefaultInt(extensionColumnIndexPrefKey));
		preferenceStore.setValue(durationColumnIndexPrefKey, preferenceStore.getDefaultInt(durationColumnIndexPrefKey));
		preferenceStore.setValue(dateTimeColumnIndexPrefKey, preferenceStore.getDefaultInt(dateTimeColumnIndexPrefKey));
		preferenceStore.setValue(actionsColumnIndexPrefKey, preferenceStore.getDefaultInt(actionsColumnIndexPrefKey));
		
		//Set the visible states to be the default
		preferenceStore.setValue(typeColumnVisiblePrefKey, preferenceStore.getDefaultBoolean(typeColumnVisiblePrefKey));
		preferenceStore.setValue(nameColumnVisiblePrefKey, preferenceStore.getDefaultBoolean(nameColumnVisiblePrefKey));
		preferenceStore.setValue(numberColumnVisiblePrefKey, preferenceStore.getDefaultBoolean(numberColumnVisiblePrefKey));
		preferenceStore.setValue(extensionColumnVisiblePrefKey, preferenceStore.getDefaultBoolean(extensionColumnVisiblePrefKey));
		preferenceStore.setValue(durationColumnVisiblePrefKey, preferenceStore.getDefaultBoolean(durationColumnVisiblePrefKey));
		preferenceStore.setValue(dateTimeColumnVisiblePrefKey, preferenceStore.getDefaultBoolean(dateTimeColumnVisiblePrefKey));
		preferenceStore.setValue(actionsColumnVisiblePrefKey, preferenceStore.getDefaultBoolean(actionsColumnVisiblePrefKey));
		
		//Set the width states to be the default
		preferenceStore.setValue(typeColumnWidthPrefKey, preferenceStore.getDefaultInt(typeColumnWidthPrefKey));
		preferenceStore.setValue(nameColumnWidthPrefKey, preferenceStore.getDefaultInt(nameColumnWidthPrefKey));
		preferenceStore.setValue(numberColumnWidthPrefKey, preferenceStore.getDefaultInt(numberColumnWidthPrefKey));
		preferenceStore.setValue(extensionColumnWidthPrefKey, preferenceStore.getDefaultInt(extensionColumnWidthPrefKey));
		preferenceStore.setValue(durationColumnWidthPrefKey, preferenceStore.getDefaultInt(durationColumnWidthPrefKey));
		preferenceStore.setValue(dateTimeColumnWidthPrefKey, preferenceStore.getDefaultInt(dateTimeColumnWidthPrefKey));
		preferenceStore.setValue(actionsColumnWidthPrefKey, preferenceStore.getDefaultInt(actionsColumnWidthPrefKey));
		
		//Set the visual state of the table themselves to be the default
		preferenceStore.setValue(tableShowHeaderPrefKey, preferenceStore.getDefaultBoolean(tableShowHeaderPrefKey));
		preferenceStore.setValue(tableShowLinesPrefKey, preferenceStore.getDefaultBoolean(tableShowLinesPrefKey));
		preferenceStore.setValue(tableAlternateRowBackgroundPrefKey, preferenceStore.getDefaultBoolean(tableAlternateRowBackgroundPrefKey));
		preferenceStore.setValue(tableFitColumnsPrefKey, preferenceStore.getDefaultBoolean(tableFitColumnsPrefKey));
		preferenceStore.setValue(tableFontSizePrefKey, preferenceStore.getDefaultInt(tableFontSizePrefKey));
		preferenceStore.setValue(tableRowHeightPrefKey, preferenceStore.getDefaultInt(tableRowHeightPrefKey));
		
		//Set the sort to be the default
		preferenceStore.setValue(sortColumnPrefKey, preferenceStore.getDefaultString(sortColumnPrefKey));
		preferenceStore.setValue(sortDirectionPrefKey, preferenceStore.getDefaultBoolean(sortDirectionPrefKey));
		
		//Dispose the table
		table.dispose();
		
		// The rebuild reads the store that was just overwritten with defaults. The new table
		// therefore comes up in default order, widths, visibility, sort and look.
		buildTable();
		configuerTable();
		table.setInput(profile);
		// The new CustomTable is a fresh child of this composite, so the FillLayout has to lay it
		// out again.
		layout(true);
		}
	
	/** 
	 * Sets the visibility state of a given column type
	 * 
	 * @param type - The column type
	 * @param visible - The visible state of the given column
	 */
	public void setColumnVisible(ColumnType type, boolean visible)
	    {
	    //Set the visual state of the column
	    if(visible) table.showColumn(getColumnByType(type));
	    else table.hideColumn(getColumnByType(type));
	    
	    //Set the preference value
	    String preferenceKey = "";
	    switch(type)
	    	{
	    	case TYPE:			preferenceKey = typeColumnVisiblePrefKey; 		break;
	    	case NAME:			preferenceKey = nameColumnVisiblePrefKey; 		break;
	    	case NUMBER:		preferenceKey = numberColumnVisiblePrefKey; 		break;
	    	case EXTENSION:	preferenceKey = extensionColumnVisiblePrefKey; 	break;
	    	case DURATION:		preferenceKey = durationColumnVisiblePrefKey; 	break;
	    	case DATE_TIME:	preferenceKey = dateTimeColumnVisiblePrefKey; 	break;
	    	case ACTIONS:		preferenceKey = actionsColumnVisiblePrefKey; 	break;
	    	}
	    preferenceStore.setValue(preferenceKey, visible);
	    }
	
	/**
	 * Returns true if the given column type is visible
	 * 
	 * @return trues if the given column type is visible
	 */
	public boolean isColumnVisible(ColumnType type)
	    {
	    return table.isColumnVisible(getColumnByType(type));
	    }
	
	/** 
	 * Normalizes all the columns visible state to fill the table width 
	 */
	public void normalizeColumns()
	    {
	    table.normalizeColumns();
	    }
	
	/** 
	 * Sets the column set sorting to a given column type
	 * 
	 * @param type - The column type 
	 */
	public void setSortColumn(ColumnType type)
	    {
	    table.setSortingColumn(getColumnByType(type));
	    
	    //Set the preference value
	    preferenceStore.setValue(this.sortColumnPrefKey, type.toString());
	    }
	
	/** 
	 * Sets the column set sorting to reversed
	 * 
	 * @param reverse - The reversed state of the sort
	 */
	public void setSortReversed(boolean reverse)
	    {
	    table.setReverseSort(reverse);
	    
	    //Set the preference value
	    preferenceStore.setValue(sortDirectionPrefKey, reverse);
	    }
	
	/**
	 * Forces the table UI to refresh
	 */
	public void refresh()
		{
		table.refresh();
		}
	
	/**
	 * Builds the table UI
	 */
	private void buildTable()
		{
		//-------------- Setup table model --------------
		IStructuredContentProvider contentProvider = new IStructuredContentProvider()
			{
			public Object[] getElements(Object inputElement)
				{
				// A null input yields an empty array. The INBOX tab lists unread mail (the INBOX
				// folder) together with read mail (the OLD folder). ALL concatenates all five
				// folders in the order written here.
				if(inputElement != null)
					{
					switch(tableType)
						{
						case INBOX:
							Vector<VoiceMailItem> inbox = new Vector<VoiceMailItem>();
							inbox.addAll(((Profile)inputElement).getInboxVoiceMail(false));
							inbox.addAll(((Profile)inputElement).getOldVoiceMail(false));
							
							return inbox.toArray();

						case WORK:
							return ((Profile)inputElement).getWorkVoiceMail(false).toArray();
						
						case FAMILY:
							return ((Profile)inputElement).getFamilyVoiceMail(false).toArray();
						
						case FRIENDS:
							return ((Profile)inputElement).getFriendsVoiceMail(false).toArray();
							
						case ALL:
							Vector<VoiceMailItem> all = new Vector<VoiceMailItem>();
							all.addAll(((Profile)inputElement).getInboxVoiceMail(false));
							all.addAll(((Profile)inputElement).getOldVoiceMail(false));
							all.addAll(((Profile)inputElement).getWorkVoiceMail(false));
							all.addAll(((Profile)inputElement).getFamilyVoiceMail(false));
							all.addAll(((Profile)inputElement).getFriendsVoiceMail(false));
							return all.toArray();
						}
					}
				return new Object[0];
				}

			public void dispose()
				{
				// we don't create any resources, so we don't dispose any
				}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
				{
				// nothing to do
				}
			};
		
		//-------------- Setup table listeners --------------
		CustomTableSelectionAdapter selectionAdapter = new CustomTableSelectionAdapter()
			{
			public void doubleClicked(Object obj, int mouseButton)
			    {
			    //Listen to the voice mail on left double click
			    if(mouseButton == 1)
			    	{
				    VoiceMailItem item = (VoiceMailItem)obj;
			    	// Nothing happens when no originating extension is selected. The folder is
			    	// passed as the lower-case enum name, so INBOX becomes "inbox". The same
			    	// argument pattern appears in every listen, move and delete call in this
			    	// class.
			    	Extension selectedOriginatingExtension = profile.getSelectedOriginatingExtension();
			   	
			   	    if(selectedOriginatingExtension != null) profile.listenToVoiceMailAction(selectedOriginatingExtension.getExtension(), item.extension, item.folder.toString().toLowerCase(), item.id);
			    	}
			    }
		
			public void selectionChanged(Object[] selected)
				{
				// The target array is typed VoiceMailItem[], so every selected element must be a
				// VoiceMailItem. The content provider supplies only those. An empty selection
				// gives an empty array.
				selection = Arrays.asList(selected).toArray(new VoiceMailItem[0]);
				}
			};
			
		CustomTableColumnReorderAdapter columnReorderAdapter = new CustomTableColumnReorderAdapter()
			{
			public void columnsReorderd(CustomTableColumn[] newColumnOrder)
			    {
			    //For each column, set it's cooresponding preference value
			    for(int i=0; i<newColumnOrder.length; i++)
			    	{
			    	// Columns are matched by identity, and each position i becomes the saved index
			    	// of that column. For example, dragging the name column to the front saves 0
			    	// under its index key.
			    	if(newColumnOrder[i] == typeColumn) preferenceStore.setValue(typeColumnIndexPrefKey, i);
			    	else if(newColumnOrder[i] == nameColumn) preferenceStore.setValue(nameColumnIndexPrefKey, i);
			    	else if(newColumnOrder[i] == numberColumn) preferenceStore.setValue(numberColumnIndexPrefKey, i);
			    	else if(newColumnOrder[i] == extensionColumn) preferenceStore.setValue(extensionColumnIndexPrefKey, i);
			    	else if(newColumnOrder[i] == durationColumn) preferenceStore.setValue(durationColumnIndexPrefKey, i);
			    	else if(newColumnOrder[i] == dateTimeColumn) preferenceStore.setValue(dateTimeColumnIndexPrefKey, i);
			    	else if(newColumnOrder[i] == actionsColumn) preferenceStore.setValue(actionsColumnIndexPrefKey, i);
			    	}
			    }
			};
			
		CustomTableDragAdapter dragAdapter = new CustomTableDragAdapter()
			{
			public boolean canDrag(Object obj)
				{
				return true;
				}
			
			public Object getDragObject(Object obj)
				{
				return obj;
				}
			
			public Image getDragImage(Object obj)
				{
				return table.getRowImage(obj);
				}
			
			public Point getDragImageOffset(Object obj, Image image)
				{
				Table viewTable = table.getViewer().getTable();
				Point cursorLocation = viewTable.toControl(viewTable.getDisplay().getCursorLocation());
				int headerHight = viewTable.getHeaderHeight();
				
				// The y offset is the cursor's distance into its own row. Subtract the header
				// height, then take the remainder by the image height. With a 20 pixel header, a
				// 20 pixel image and the cursor at y 65: (65 - 20) % 20 = 5. This treats the row
				// image height as the row pitch. x is used as is.
				return new Point(cursorLocation.x, (cursorLocation.y-headerHight)%(image.getImageData().height));
				}
			
			public ByteArrayTransfer getTransferType(Object obj)
				{
				// The same transfer type is registered for the table with setDragSupport, so the
				// two must stay in step.
				return VoiceMailTransfer.getInstance();
				}
			};
			
		//------------- Setup type button -------------
   		CustomTableButton typeButton = new CustomTableButton()
			{				
			public boolean isVisible(Object obj)
				{
				return true;
				}
				
			public Image getImage(Object obj)
				{
				VoiceMailItem item = (VoiceMailItem)obj;
				
				switch(item.folder)
					{
					case INBOX: return ImageBank.getImage("voiceMail"); 	
					case OLD: return ImageBank.getImage("voiceMailRead");
					case WORK: return ImageBank.getImage("work"); 	
					case FAMILY: return ImageBank.getImage("family"); 	
					case FRIENDS: return ImageBank.getImage("friends"); 	
					default: return null;
					}
				}
				
			public String getToolTip(Object obj)
				{
				VoiceMailItem item = (VoiceMailItem)obj;
				
				switch(item.folder)
					{
					case INBOX: return Messages.VoiceMailView_unread_label; 	
					case OLD: return Messages.VoiceMailView_read_label;
					case WORK: return Messages.VoiceMailWindow_work_voice_mail_tab_label; 	
					case FAMILY: return Messages.VoiceMailWindow_family_voice_mail_tab_label; 	
					case FRIENDS: return Messages.VoiceMailWindow_friends_voice_mail_tab_label; 	
					default: return null;
					}
				}
			};
		
		typeButton.addSelectionAdapter(new CustomTableSelectionAdapter()
			{
			public void clicked(Object obj, int mouseButton)
				{
				// A left click toggles only INBOX and OLD items: an INBOX item moves to OLD, and
				// an OLD item moves back to INBOX. Items in the other folders ignore the click.
				VoiceMailItem item = (VoiceMailItem)obj;
				
				//Left click toggles between read and unread
				if(mouseButton == 1 && (item.folder == VoiceMailFolder.INBOX || item.folder == VoiceMailFolder.OLD)) profile.moveVoiceMailAction(item.extension, item.folder.toString().toLowerCase(), (item.folder == VoiceMailFolder.INBOX) ? VoiceMailFolder.OLD.toString().toLowerCase() : VoiceMailFolder.INBOX.toString().toLowerCase(), item.id);
				}
			});
		
   		//------------- Setup listen to button -------------
   		CustomTableButton listenButton = new CustomTableButton()
			{				
			public boolean isVisible(Object obj)
				{
				return true;
				}
				
			public Image getImage(Object obj)
				{
				return ImageBank.getImage("unmuted");
				}
				
			public String getToolTip(Object obj)
				{
				return Messages.VoiceMailItemBox_listen_to_label;
				}
			};
			
		//Set the listen button listener
   		listenButton.addSelectionAdapter(new CustomTableSelectionAdapter()
			{
			public void clicked(Object obj, int mouseButton)
			    {
			    //Check for left click
			    if(mouseButton == 1)
			    	{
				    VoiceMailItem item = (VoiceMailItem)obj;
			    	Extension selectedOriginatingExtension = profile.getSelectedOriginatingExtension();
			   	
			   	    if(selectedOriginatingExtension != null) profile.listenToVoiceMailAction(selectedOriginatingExtension.getExtension(), item.extension, item.folder.toString().toLowerCase(), item.id);
			    	}
			    }
			});
		
   		//------------- Setup call back button -------------
   		CustomTableButton callBackButton = new CustomTableButton()
			{				
			public boolean isVisible(Object obj)
				{
				return true;
				}
				
			public Image getImage(Object obj)
				{
				return ImageBank.getImage("cellPhone");
				}
				
			public String getToolTip(Object obj)
				{
				return Messages.VoiceMailItemBox_dial_label;
				}
			};
			
		//Set the call back button listener
		callBackButton.addSelectionAdapter(new CustomTableSelectionAdapter()
			{
			public void clicked(Object obj, int mouseButton)
			    {
			    //Check for left click
			    if(mouseButton == 1)
			    	{
				    VoiceMailItem item = (VoiceMailItem)obj;
			    	Extension selectedOriginatingExtension = profile.getSelectedOriginatingExtension();
			   	
			   	    // Calls back the raw caller number from the selected originating extension.
			   	    // The false flag is the one the context menu sets to true for its outside line
			   	    // item.
			   	    if(selectedOriginatingExtension != null) profile.originateInsideAction(selectedOriginatingExtension.getExtension(), item.callerIdNumber, false);
			    	} 
			    }
			});
		
   		//------------- Setup forward button -------------
		CustomTableButton forwardButton = new CustomTableButton()
			{				
			public boolean isVisible(Object obj)
				{
				return true;
				}
				
			public Image getImage(Object obj)
				{
				return ImageBank.getImage("forward");
				}
				
			public String getToolTip(Object obj)
				{
				return Messages.VoiceMailItemBox_forward_label;
				}
			};
			
		//Set the forward button listener
		forwardButton.addSelectionAdapter(new CustomTableSelectionAdapter()
			{
			public void clicked(Object obj, int mouseButton)
			    {
			    //Check for left click
			    if(mouseButton == 1)
			    	{
				    VoiceMailItem item = (VoiceMailItem)obj;
				    // Opens the forward window for this one row only, regardless of the current
				    // selection.
				    VoiceMailForwardWindow voiceMailForwardWindow = new VoiceMailForwardWindow(profile, new VoiceMailItem[]{item});
				    voiceMailForwardWindow.open();
			    	}
			    }
			});
			
   		//------------- Setup delete button -------------
   		CustomTableButton deleteButton = new CustomTableButton()
			{				
			public boolean isVisible(Object obj)
				{
				return true;
				}
				
			public Image getImage(Object obj)
				{
				return ImageBank.getImage("delete");
				}
				
			public String getToolTip(Object obj)
				{
				return Messages.VoiceMailItemBox_delete_label;
				}
			};
			
		//Set the delete button listener
		deleteButton.addSelectionAdapter(new CustomTableSelectionAdapter()
			{
			public void clicked(Object obj, int mouseButton)
			    {
			    //Check for left click
			    if(mouseButton == 1)
			    	{
				    VoiceMailItem item = (VoiceMailItem)obj;
			    	
			    	String confirmationBody = Messages.VoiceMailItemBox_delete_confirmation_body + Utilities.getSystemNewLine() + item.callerIdName + " " + item.callerIdNumber + " " + DateFormat.getDateTimeInstance().format(new Date(item.time));
			    	
			    	// Deletes only after confirmation. The body adds the item's name, number and
			    	// formatted date.
			    	if(MessageDialog.openConfirm(Activator.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.VoiceMailItemBox_delete_confirmation_title, confirmationBody)) profile.deleteVoiceMailAction(item.extension, item.folder.toString().toLowerCase(), item.id);
			    	}
			    }
			});

   		//------------- Setup default preferences values -------------
		preferenceStore.setDefault(typeColumnWidthPrefKey, 30);
		// The width defaults are registered here, not in configuerTable, because the columns built
		// below read them. The type column defaults to 30 and the actions column to 125, since it
		// holds four buttons.
		preferenceStore.setDefault(nameColumnWidthPrefKey, 100);
		preferenceStore.setDefault(numberColumnWidthPrefKey, 100);
		preferenceStore.setDefault(extensionColumnWidthPrefKey, 100);
		preferenceStore.setDefault(durationColumnWidthPrefKey, 100);
		preferenceStore.setDefault(dateTimeColumnWidthPrefKey, 100);
		preferenceStore.setDefault(actionsColumnWidthPrefKey, 125);
		
   		//------------- Build the type column -------------
		int width = (preferenceStore.contains(typeColumnWidthPrefKey)) ? preferenceStore.getInt(typeColumnWidthPrefKey) : preferenceStore.getDefaultInt(typeColumnWidthPrefKey);
   		typeColumn = new CustomTableButtonColumn("", width, false, true, false, 
   								new CustomTableButton[]{typeButton}, 5)
			{
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse)
				{
				// Sorts by the declaration order of VoiceMailFolder through compareTo. Reverse
				// swaps the operands rather than negating the result.
				if(reverse) return ((VoiceMailItem)obj2).folder.compareTo(((VoiceMailItem)obj1).folder);
				else return ((VoiceMailItem)obj1).folder.compareTo(((VoiceMailItem)obj2).folder);
				}
			};
		
		//Set the images to the columns buttons
		typeColumn.setButtonHoverOverlayImage(ImageBank.getImage("buttonHoverOverlay"));
		typeColumn.setButtonPressedOverlayImage(ImageBank.getImage("buttonPushOverlay"));
		
		//Set the header list actions
		typeColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter()
			{
			public void headerSelected()
				{
				// Header clicks cycle through three states. The first click sorts ascending, a
				// second click on the same column reverses the sort, and a third clears the sort
				// by choosing NONE. Every sortable column repeats this cycle.
				if(table.getSortingColumn() == typeColumn && table.isSortReversed()) setSortColumn(ColumnType.NONE);
				else if(table.getSortingColumn() == typeColumn && !table.isSortReversed()) setSortReversed(true);
				else 
					{
					// Both calls persist, so the store always records the sort column and the
					// direction together.
					setSortColumn(ColumnType.TYPE);
					setSortReversed(false);
					}
				}
			});
		
   		//------------- Build the caller ID name column -------------
		width = (preferenceStore.contains(nameColumnWidthPrefKey)) ? preferenceStore.getInt(nameColumnWidthPrefKey) : preferenceStore.getDefaultInt(nameColumnWidthPrefKey);
    	nameColumn = new CustomTableTextColumn(Messages.VoiceMailWindow_name_header_label, width,
    						true, true, false, 5, false)
    		{
    		public String getText(Object obj)
    			{
    			return ((VoiceMailItem)obj).callerIdName;
    			}
    			
  			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse)
  				{
  				if(reverse) return getText(obj2).compareToIgnoreCase(getText(obj1));
    			else return getText(obj1).compareToIgnoreCase(getText(obj2));
  				}
  			
  			public int getTextWeight(Object obj)
  				{
  				// Items still in the INBOX folder, that is unread ones, are drawn bold. Every text
  				// column applies the same rule.
  				return ((VoiceMailItem)obj).folder == VoiceMailFolder.INBOX ? SWT.BOLD : SWT.NONE;
  				} 
    		};

		//Set the header list actions
		nameColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter()
			{
			public void headerSelected()
				{
				if(table.getSortingColumn() == nameColumn && table.isSortReversed()) setSortColumn(ColumnType.NONE);
				else if(table.getSortingColumn() == nameColumn && !table.isSortReversed()) setSortReversed(true);
				else 
					{
					setSortColumn(ColumnType.NAME);
					setSortReversed(false);
					}
				}
			});
		
		//Set the column resize listener
		nameColumn.addResizeAdapter(new CustomTableColumnResizeAdapter()
			{
			public void columnResized(int width)
				{
				preferenceStore.setValue(nameColumnWidthPrefKey, width);
				}
			});
		
   		//Set the selection listeners for context menu on focus
		nameColumn.addSelectionAdapter(new CustomTableSelectionAdapter()
			{
			public void clicked(Object obj, int mouseButton)
			    {
			    //Check for right click
			    if(mouseButton == 3) openContextMenu(nameColumn, obj);
			    }
		    });
		
		//Set the drag source listeners
		nameColumn.setDragAdapter(dragAdapter);

   		//------------- Build the caller ID number column -------------
		width = (preferenceStore.contains(numberColumnWidthPrefKey)) ? preferenceStore.getInt(numberColumnWidthPrefKey) : preferenceStore.getDefaultInt(numberColumnWidthPrefKey);
		numberColumn = new CustomTableTextColumn(Messages.VoiceMailWindow_number_header_label, width,
							true, true, false, 5, false)
	        {
			public String getText(Object obj)
            	{
            	return Utilities.maskPhoneNumber(((VoiceMailItem)obj).callerIdNumber);
            	}
	    
  			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse)
  				{
			    VoiceMailItem item1 = ((VoiceMailItem)obj1);
			    VoiceMailItem item2 = ((VoiceMailItem)obj2);
			    
                // The number is displayed masked, but sorting uses the raw callerIdNumber, so
                // masking never changes the row order.
                String number1 = item1.callerIdNumber;
                String number2 = item2.callerIdNumber;
      			    
  				if(reverse) return number2.compareToIgnoreCase(number1);
    			else return number1.compareToIgnoreCase(number2);
  				}
  			
  			public int getTextWeight(Object obj)
				{
				return ((VoiceMailItem)obj).folder == VoiceMailFolder.INBOX ? SWT.BOLD : SWT.NONE;
				} 
	        };
	    
		//Set the header list actions
		numberColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter()
			{
			public void headerSelected()
				{
				if(table.getSortingColumn() == numberColumn && table.isSortReversed()) setSortColumn(ColumnType.NONE);
				else if(table.getSortingColumn() == numberColumn && !table.isSortReversed()) setSortReversed(true);
				else 
					{
					setSortColumn(ColumnType.NUMBER);
					setSortReversed(false);
					}
				}
			});
		
		//Set the column resize listener
		numberColumn.addResizeAdapter(new CustomTableColumnResizeAdapter()
			{
			public void columnResized(int width)
				{
				preferenceStore.setValue(numberColumnWidthPrefKey, width);
				}
			});
		
   		//Set the selection listeners for context menu on focus
		numberColumn.addSelectionAdapter(new CustomTableSelectionAdapter()
			{
			public void clicked(Object obj, int mouseButton)
			    {
			    //Check for right click
			    if(mouseButton == 3) openContextMenu(numberColumn, obj);
			    }
		    });
		
		//Set the drag source listeners
		numberColumn.setDragAdapter(dragAdapter);

   		//------------- Build the caller ID extension column -------------
		width = (preferenceStore.contains(extensionColumnWidthPrefKey)) ? preferenceStore.getInt(extensionColumnWidthPrefKey) : preferenceStore.getDefaultInt(extensionColumnWidthPrefKey);
		extensionColumn = new CustomTableTextColumn(Messages.VoiceMailWindow_extension_header_label, width,
							true, true, false, 5, false)
	        {
			public String getText(Object obj)
            	{
            	return ((VoiceMailItem)obj).extension;
            	}
	    
  			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse)
  				{
  				if(reverse) return getText(obj2).compareToIgnoreCase(getText(obj1));
    			else return getText(obj1).compareToIgnoreCase(getText(obj2));
  				}
  			
			public int getTextWeight(Object obj)
				{
				return ((VoiceMailItem)obj).folder == VoiceMailFolder.INBOX ? SWT.BOLD : SWT.NONE;
				} 
	        };
	    
		//Set the header list actions
		extensionColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter()
			{
			public void headerSelected()
				{
				if(table.getSortingColumn() == extensionColumn && table.isSortReversed()) setSortColumn(ColumnType.NONE);
				else if(table.getSortingColumn() == extensionColumn && !table.isSortReversed()) setSortReversed(true);
				else 
					{
					setSortColumn(ColumnType.EXTENSION);
					setSortReversed(false);
					}
				}
			});
		
		//Set the column resize listener
		extensionColumn.addResizeAdapter(new CustomTableColumnResizeAdapter()
			{
			public void columnResized(int width)
				{
				preferenceStore.setValue(extensionColumnWidthPrefKey, width);
				}
			});
		
   		//Set the selection listeners for context menu on focus
		extensionColumn.addSelectionAdapter(new CustomTableSelectionAdapter()
			{
			public void clicked(Object obj, int mouseButton)
			    {
			    //Check for right click
			    if(mouseButton == 3) openContextMenu(extensionColumn, obj);
			    }
		    });
		
		//Set the drag source listeners
		extensionColumn.setDragAdapter(dragAdapter);
		
   		//------------- Build the duration column -------------
		width = (preferenceStore.contains(durationColumnWidthPrefKey)) ? preferenceStore.getInt(durationColumnWidthPrefKey) : preferenceStore.getDefaultInt(durationColumnWidthPrefKey);
	    durationColumn = new CustomTableTextColumn(Messages.VoiceMailWindow_duration_header_label, width,
							true, true, false, 5, false)
	        {
			public String getText(Object obj)
				{
				return ((VoiceMailItem)obj).duration;
				}
	    
  			// Durations compare as case-insensitive text, with no numeric parsing.
  			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse)
  				{
  				if(reverse) return getText(obj2).compareToIgnoreCase(getText(obj1));
    			else return getText(obj1).compareToIgnoreCase(getText(obj2));
  				}
  			
			public int getTextWeight(Object obj)
				{
				return ((VoiceMailItem)obj).folder == VoiceMailFolder.INBOX ? SWT.BOLD : SWT.NONE;
				} 
	        };
	    
		//Set the header list actions
		durationColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter()
			{
			public void headerSelected()
				{
				if(table.getSortingColumn() == durationColumn && table.isSortReversed()) setSortColumn(ColumnType.NONE);
				else if(table.getSortingColumn() == durationColumn && !table.isSortReversed()) setSortReversed(true);
				else 
					{
					setSortColumn(ColumnType.DURATION);
					setSortReversed(false);
					}
				}
			});
		
		//Set the column resize listener
		durationColumn.addResizeAdapter(new CustomTableColumnResizeAdapter()
			{
			public void columnResized(int width)
				{
				preferenceStore.setValue(durationColumnWidthPrefKey, width);
				}
			});
		
   		//Set the selection listeners for context menu on focus
		durationColumn.addSelectionAdapter(new CustomTableSelectionAdapter()
			{
			public void clicked(Object obj, int mouseButton)
			    {
			    //Check for right click
			    if(mouseButton == 3) openContextMenu(durationColumn, obj);
			    }
		    });
		
		//Set the drag source listeners
		durationColumn.setDragAdapter(dragAdapter);
		
   		//------------- Build the date/time column -------------
		width = (preferenceStore.contains(dateTimeColumnWidthPrefKey)) ? preferenceStore.getInt(dateTimeColumnWidthPrefKey) : preferenceStore.getDefaultInt(dateTimeColumnWidthPrefKey);
	    dateTimeColumn = new CustomTableTextColumn(Messages.VoiceMailWindow_date_and_time_header_label, width,
							true, true, false, 5, false)
	        {
			public String getText(Object obj)
				{
				// time is a millisecond count, as Date(long) takes it. The text follows the
				// default locale's date and time format.
				return DateFormat.getDateTimeInstance().format(new Date(((VoiceMailItem)obj).time));
				}
	    
  			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse)
  				{
			    VoiceMailItem item1 = ((VoiceMailItem)obj1);
			    VoiceMailItem item2 = ((VoiceMailItem)obj2);
			    
  				// Sorts on the numeric time rather than on the formatted text, whose order would
  				// follow the locale format instead of chronology.
  				if(reverse) return new Long(item2.time).compareTo(new Long(item1.time));
    			else return new Long(item1.time).compareTo(new Long(item2.time));
  				}
  			
			public int getTextWeight(Object obj)
				{
				return ((VoiceMailItem)obj).folder == VoiceMailFolder.INBOX ? SWT.BOLD : SWT.NONE;
				} 
	        };
	    
		//Set the header list actions
		dateTimeColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter()
			{
			public void headerSelected()
				{
				if(table.getSortingColumn() == dateTimeColumn && table.isSortReversed()) setSortColumn(ColumnType.NONE);
				else if(table.getSortingColumn() == dateTimeColumn && !table.isSortReversed()) setSortReversed(true);
				else 
					{
					setSortColumn(ColumnType.DATE_TIME);
					setSortReversed(false);
					}
				}
			});
		
		//Set the column resize listener
		dateTimeColumn.addResizeAdapter(new CustomTableColumnResizeAdapter()
			{
			public void columnResized(int width)
				{
				preferenceStore.setValue(dateTimeColumnWidthPrefKey, width);
				}
			});
		
   		//Set the selection listeners for context menu on focus
		dateTimeColumn.addSelectionAdapter(new CustomTableSelectionAdapter()
			{
			public void clicked(Object obj, int mouseButton)
			    {
			    //Check for right click
			    if(mouseButton == 3) openContextMenu(dateTimeColumn, obj);
			    }
		    });
		
		//Set the drag source listeners
		dateTimeColumn.setDragAdapter(dragAdapter);
		
   		//------------- Build the action buttons column -------------
		width = (preferenceStore.contains(actionsColumnWidthPrefKey)) ? preferenceStore.getInt(actionsColumnWidthPrefKey) : preferenceStore.getDefaultInt(actionsColumnWidthPrefKey);
		actionsColumn = new CustomTableButtonColumn(Messages.VoiceMailView_actions_label, width, 
							false, true, false, new CustomTableButton[]{listenButton, callBackButton, forwardButton, deleteButton}, 5);
		
		//Set the images to the columns buttons
		actionsColumn.setButtonHoverOverlayImage(ImageBank.getImage("buttonHoverOverlay"));
		actionsColumn.setButtonPressedOverlayImage(ImageBank.getImage("buttonPushOverlay"));
		
   		//------------- Create the table ----------------- 
		table = new CustomTable(this, SWT.NONE, SWT.FULL_SELECTION | SWT.MULTI, contentProvider);

		table.setSelectionEnabled(true);
    	table.setHighlightColor(ColorBank.HIGHLIGHT_LIST);
    	
		table.addSelectionAdapter(selectionAdapter);
		table.addColumnReorderAdapter(columnReorderAdapter);
		
		
		//Configur the table for dragging
		table.setDragSupport(new Transfer[]{VoiceMailTransfer.getInstance()});

		//Set key pressed listener
		table.getViewer().getTable().addKeyListener(new KeyAdapter()
			{
			public void keyPressed(KeyEvent event)
				{
				// DEL acts only when the selection is non-empty. With several items, the dialog
				// shows only the generic body. With one item, it adds the name, number and date,
				// so the user can see which message is being deleted.
				if(event.keyCode == SWT.DEL && selection.length > 0)
					{
					//Handle the case if there are many items to delete
					if(selection.length > 1)
						{
						if(MessageDialog.openConfirm(Activator.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.VoiceMailItemBox_delete_confirmation_title, Messages.VoiceMailItemBox_delete_confirmation_body))
							{
							// The loop runs over a snapshot of the selection taken after
							// confirmation. Any replacement of the selection field during the
							// deletes does not change which items are processed.
							Vector<VoiceMailItem> selectionCopy = new Vector<VoiceMailItem>(Arrays.asList(selection));
     		
							Enumeration<VoiceMailItem> e = selectionCopy.elements();
					        while(e.hasMoreElements())
					        	{
			        			VoiceMailItem curItem = e.nextElement();
			        		
			        			profile.deleteVoiceMailAction(curItem.extension, curItem.folder.toString().toLowerCase(), curItem.id);
					        	}
							}
						}
					//Handle the case if there is only one item to delete
					else
						{
						String confirmationBody = Messages.VoiceMailItemBox_delete_confirmation_body + Utilities.getSystemNewLine() + selection[0].callerIdName + " " + selection[0].callerIdNumber + " " + DateFormat.getDateTimeInstance().format(new Date(selection[0].time));
	    	
						if(MessageDialog.openConfirm(Activator.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.VoiceMailItemBox_delete_confirmation_title, confirmationBody)) profile.deleteVoiceMailAction(selection[0].extension, selection[0].folder.toString().toLowerCase(), selection[0].id);
						}
					}
				}
			});
		}
	
	/**
	 * Configuers the table UI. This assumes the table UI was built 
	 */
	private void configuerTable()
		{
   		//------------- Configure the table ----------------- 
		//Set default preferences values
		preferenceStore.setDefault(typeColumnIndexPrefKey, 0);
		preferenceStore.setDefault(nameColumnIndexPrefKey, 1);
		preferenceStore.setDefault(numberColumnIndexPrefKey, 2);
		preferenceStore.setDefault(extensionColumnIndexPrefKey, 3);
		preferenceStore.setDefault(durationColumnIndexPrefKey, 4);
		preferenceStore.setDefault(dateTimeColumnIndexPrefKey, 5);
		preferenceStore.setDefault(actionsColumnIndexPrefKey, 6);
		
		preferenceStore.setDefault(typeColumnVisiblePrefKey, true);
		preferenceStore.setDefault(nameColumnVisiblePrefKey, true);
		preferenceStore.setDefault(numberColumnVisiblePrefKey, true);
		preferenceStore.setDefault(extensionColumnVisiblePrefKey, true);
		preferenceStore.setDefault(durationColumnVisiblePrefKey, true);
		preferenceStore.setDefault(dateTimeColumnVisiblePrefKey, true);
		preferenceStore.setDefault(actionsColumnVisiblePrefKey, true);
		
		preferenceStore.setDefault(tableShowHeaderPrefKey, true);
		preferenceStore.setDefault(tableShowLinesPrefKey, false);
		preferenceStore.setDefault(tableAlternateRowBackgroundPrefKey, true);
		preferenceStore.setDefault(tableFitColumnsPrefKey, true);
		preferenceStore.setDefault(tableFontSizePrefKey, 8);
		preferenceStore.setDefault(tableRowHeightPrefKey, 20);
		
		// Reverse swaps the operands of the time comparison, so the default reversed date and time
		// sort puts the newest mail first.
		preferenceStore.setDefault(sortColumnPrefKey, ColumnType.DATE_TIME.toString());
		preferenceStore.setDefault(sortDirectionPrefKey, true);
		
		//Set the table columns order
		CustomTableColumn[] orderdColumnSet = new CustomTableColumn[7];
		// Each stored index is used as a slot in a seven-element array, so the seven indexes must
		// be distinct values from 0 to 6. A duplicate leaves one slot null and drops a column. A
		// value outside that range throws ArrayIndexOutOfBoundsException. The defaults 0 to 6
		// above meet this rule, and columnsReorderd keeps it by saving every position from one
		// complete order.
		orderdColumnSet[(preferenceStore.contains(typeColumnIndexPrefKey)) ? preferenceStore.getInt(typeColumnIndexPrefKey) : preferenceStore.getDefaultInt(typeColumnIndexPrefKey)] = typeColumn;
		orderdColumnSet[(preferenceStore.contains(nameColumnIndexPrefKey)) ? preferenceStore.getInt(nameColumnIndexPrefKey) : preferenceStore.getDefaultInt(nameColumnIndexPrefKey)] = nameColumn;
		orderdColumnSet[(preferenceStore.contains(numberColumnIndexPrefKey)) ? preferenceStore.getInt(numberColumnIndexPrefKey) : preferenceStore.getDefaultInt(numberColumnIndexPrefKey)] = numberColumn;
		orderdColumnSet[(preferenceStore.contains(extensionColumnIndexPrefKey)) ? preferenceStore.getInt(extensionColumnIndexPrefKey) : preferenceStore.getDefaultInt(extensionColumnIndexPrefKey)] = extensionColumn;
		orderdColumnSet[(preferenceStore.contains(durationColumnIndexPrefKey)) ? preferenceStore.getInt(durationColumnIndexPrefKey) : preferenceStore.getDefaultInt(durationColumnIndexPrefKey)] = durationColumn;
		orderdColumnSet[(preferenceStore.contains(dateTimeColumnIndexPrefKey)) ? preferenceStore.getInt(dateTimeColumnIndexPrefKey) : preferenceStore.getDefaultInt(dateTimeColumnIndexPrefKey)] = dateTimeColumn;
		orderdColumnSet[(preferenceStore.contains(actionsColumnIndexPrefKey)) ? preferenceStore.getInt(actionsColumnIndexPrefKey) : preferenceStore.getDefaultInt(actionsColumnIndexPrefKey)] = actionsColumn;
		table.setColumns(orderdColumnSet);
		
		//Set the table column visabilities
		if((preferenceStore.contains(typeColumnVisiblePrefKey) ? !preferenceStore.getBoolean(typeColumnVisiblePrefKey) : !preferenceStore.getDefaultBoolean(typeColumnVisiblePrefKey)) || (tableType != TableType.ALL && tableType != TableType.INBOX)) setColumnVisible(ColumnType.TYPE, false);
		// Columns are only hidden here, never shown. A column whose preference is true keeps the
		// visibility that setColumns gave it.
		if(preferenceStore.contains(nameColumnVisiblePrefKey) ? !preferenceStore.getBoolean(nameColumnVisiblePrefKey) : !preferenceStore.getDefaultBoolean(nameColumnVisiblePrefKey)) setColumnVisible(ColumnType.NAME, false);
		if(preferenceStore.contains(numberColumnVisiblePrefKey) ? !preferenceStore.getBoolean(numberColumnVisiblePrefKey) : !preferenceStore.getDefaultBoolean(numberColumnVisiblePrefKey)) setColumnVisible(ColumnType.NUMBER, false);
		if(preferenceStore.contains(extensionColumnVisiblePrefKey) ? !preferenceStore.getBoolean(extensionColumnVisiblePrefKey) : !preferenceStore.getDefaultBoolean(extensionColumnVisiblePrefKey)) setColumnVisible(ColumnType.EXTENSION, false);
		if(preferenceStore.contains(durationColumnVisiblePrefKey) ? !preferenceStore.getBoolean(durationColumnVisiblePrefKey) : !preferenceStore.getDefaultBoolean(durationColumnVisiblePrefKey)) setColumnVisible(ColumnType.DURATION, false);
		if(preferenceStore.contains(dateTimeColumnVisiblePrefKey) ? !preferenceStore.getBoolean(dateTimeColumnVisiblePrefKey) : !preferenceStore.getDefaultBoolean(dateTimeColumnVisiblePrefKey)) setColumnVisible(ColumnType.DATE_TIME, false);
		if(preferenceStore.contains(actionsColumnVisiblePrefKey) ? !preferenceStore.getBoolean(actionsColumnVisiblePrefKey) : !preferenceStore.getDefaultBoolean(actionsColumnVisiblePrefKey)) setColumnVisible(ColumnType.ACTIONS, false);

		//Set columns sorting
		setSortColumn(ColumnType.valueOf((preferenceStore.contains(sortColumnPrefKey)) ? preferenceStore.getString(sortColumnPrefKey) : preferenceStore.getDefaultString(sortColumnPrefKey)));
		// Like the look setters below, this writes back the value it applies. After construction
		// the store holds an explicit value for each of these keys.
		setSortReversed((preferenceStore.contains(sortDirectionPrefKey)) ? preferenceStore.getBoolean(sortDirectionPrefKey) : preferenceStore.getDefaultBoolean(sortDirectionPrefKey));
		
		//Set the visual state of the table
		setHeaderVisible((preferenceStore.contains(tableShowHeaderPrefKey)) ? preferenceStore.getBoolean(tableShowHeaderPrefKey) : preferenceStore.getDefaultBoolean(tableShowHeaderPrefKey));
		setLinesVisible((preferenceStore.contains(tableShowLinesPrefKey)) ? preferenceStore.getBoolean(tableShowLinesPrefKey) : preferenceStore.getDefaultBoolean(tableShowLinesPrefKey));
		setAlternateRowBackgroundEnabled((preferenceStore.contains(tableAlternateRowBackgroundPrefKey)) ? preferenceStore.getBoolean(tableAlternateRowBackgroundPrefKey) : preferenceStore.getDefaultBoolean(tableAlternateRowBackgroundPrefKey));
		setFitColumnsEnabled((preferenceStore.contains(tableFitColumnsPrefKey)) ? preferenceStore.getBoolean(tableFitColumnsPrefKey) : preferenceStore.getDefaultBoolean(tableFitColumnsPrefKey));
		setFontSize((preferenceStore.contains(tableFontSizePrefKey)) ? preferenceStore.getInt(tableFontSizePrefKey) : preferenceStore.getDefaultInt(tableFontSizePrefKey));
		setRowHeight((preferenceStore.contains(tableRowHeightPrefKey)) ? preferenceStore.getInt(tableRowHeightPrefKey) : preferenceStore.getDefaultInt(tableRowHeightPrefKey));
		}
	
	/**
	 * Initilizes all of the preference keys. This assumes that table type and profile id have been properly set.
	 */
	private void initilizePrefrenceKeys()
		{
		// Every key is a prefix, the table type, a dot and the profile id, for example
		// "TableFontSize.WORK." followed by the profile id. This gives each tab of each profile
		// its own settings in the shared store. These strings are the names of saved values.
		// Changing any prefix, including the extension prefixes exactly as spelled, makes earlier
		// saved settings unreachable, and the table then falls back to defaults.
		this.typeColumnIndexPrefKey = new StringBuilder("TableTypeColumnIndex.").append(tableType).append(".").append(profileId).toString();
		this.nameColumnIndexPrefKey = new StringBuilder("TableNameColumnIndex.").append(tableType).append(".").append(profileId).toString();
		this.numberColumnIndexPrefKey = new StringBuilder("TableNumberColumnIndex.").append(tableType).append(".").append(profileId).toString();
		this.extensionColumnIndexPrefKey = new StringBuilder("TableExetnsionColumnIndex.").append(tableType).append(".").append(profileId).toString();
		this.durationColumnIndexPrefKey = new StringBuilder("TableDurationColumnIndex.").append(tableType).append(".").append(profileId).toString();
		this.dateTimeColumnIndexPrefKey = new StringBuilder("TableDateTimeColumnIndex.").append(tableType).append(".").append(profileId).toString();
		this.actionsColumnIndexPrefKey = new StringBuilder("TableActionsColumnIndex.").append(tableType).append(".").append(profileId).toString();
		
		this.typeColumnVisiblePrefKey = new StringBuilder("TableTypeColumnVisible.").append(tableType).append(".").append(profileId).toString();
		this.nameColumnVisiblePrefKey  = new StringBuilder("TableNameColumnVisible.").append(tableType).append(".").append(profileId).toString();
		this.numberColumnVisiblePrefKey = new StringBuilder("TableNumberColumnVisible.").append(tableType).append(".").append(profileId).toString();
		this.extensionColumnVisiblePrefKey = new StringBuilder("TableExetnsionColumnVisible.").append(tableType).append(".").append(profileId).toString();
		this.durationColumnVisiblePrefKey = new StringBuilder("TableDurationColumnVisible.").append(tableType).append(".").append(profileId).toString();
		this.dateTimeColumnVisiblePrefKey = new StringBuilder("TableDateTimeColumnVisible.").append(tableType).append(".").append(profileId).toString();
		this.actionsColumnVisiblePrefKey = new StringBuilder("TableActionsColumnVisible.").append(tableType).append(".").append(profileId).toString();
		
		this.typeColumnWidthPrefKey = new StringBuilder("TableTypeColumnWidth.").append(tableType).append(".").append(profileId).toString();
		this.nameColumnWidthPrefKey = new StringBuilder("TableNameColumnWidth.").append(tableType).append(".").append(profileId).toString();
		this.numberColumnWidthPrefKey = new StringBuilder("TableNumberColumnWidth.").append(tableType).append(".").append(profileId).toString();
		this.extensionColumnWidthPrefKey = new StringBuilder("TableExetnsionColumnWidth.").append(tableType).append(".").append(profileId).toString();
		this.durationColumnWidthPrefKey = new StringBuilder("TableDurationColumnWidth.").append(tableType).append(".").append(profileId).toString();
		this.dateTimeColumnWidthPrefKey = new StringBuilder("TableDateTimeColumnWidth.").append(tableType).append(".").append(profileId).toString();
		this.actionsColumnWidthPrefKey = new StringBuilder("TableActionsColumnWidth.").append(tableType).append(".").append(profileId).toString();
		
		this.tableShowHeaderPrefKey =  new StringBuilder("TableShowHeader.").append(tableType).append(".").append(profileId).toString();
		this.tableShowLinesPrefKey = new StringBuilder("TableShowLines.").append(tableType).append(".").append(profileId).toString();
		this.tableAlternateRowBackgroundPrefKey = new StringBuilder("TableAlternateRowBackground.").append(tableType).append(".").append(profileId).toString();
		this.tableFitColumnsPrefKey = new StringBuilder("TableFitColumns.").append(tableType).append(".").append(profileId).toString();
		this.tableFontSizePrefKey = new StringBuilder("TableFontSize.").append(tableType).append(".").append(profileId).toString();
		this.tableRowHeightPrefKey = new StringBuilder("TableRowHeight.").append(tableType).append(".").append(profileId).toString();
		
		this.sortColumnPrefKey = new StringBuilder("TableSortColumn.").append(tableType).append(".").append(profileId).toString();
		this.sortDirectionPrefKey = new StringBuilder("TableSortReversed.").append(tableType).append(".").append(profileId).toString();
		}
	
	/**
	 * Opens the table pop up context menu
	 * 
	 * @param column - The column pressed
	 * @param obj - The item object at the pressed location
	 */
	private void openContextMenu(final CustomTableTextColumn column, Object obj)
		{
		//Get the value of the column
		final VoiceMailItem item = (VoiceMailItem)obj;
		
    	// Each popup gets a new Shell of its own. The Hide listener below disposes it, so one
    	// shell exists per open menu.
    	Shell shell = new Shell(table.getViewer().getTable().getDisplay());
    	
		Menu menu = new Menu(shell, SWT.POP_UP);
		
		//Dispose the menu's shell once the menu is hidden and its chosen item has run
		menu.addListener(SWT.Hide, new Listener()
			{
			public void handleEvent(Event event)
				{
				shell.getDisplay().asyncExec(new Runnable()
					{
					public void run()
						{
						shell.dispose();
						}
					});
				}
			});

		//Create the listen to menu item
    	MenuItem listenItem = new MenuItem(menu, SWT.PUSH);
    	listenItem.setText(Messages.VoiceMailItemBox_listen_to_label);
    	listenItem.addSelectionListener(new SelectionAdapter()
    		{
    		public void widgetSelected(SelectionEvent event)
			    {
		    	Extension selectedOriginatingExtension = profile.getSelectedOriginatingExtension();
		   	
		   	    if(selectedOriginatingExtension != null) profile.listenToVoiceMailAction(selectedOriginatingExtension.getExtension(), item.extension, item.folder.toString().toLowerCase(), item.id);
			    }
    		});

		new MenuItem(menu, SWT.SEPARATOR);
		
		//Create the call back menu item
    	MenuItem dialItem = new MenuItem(menu, SWT.PUSH);
    	dialItem.setText(Messages.VoiceMailItemBox_dial_label);
    	dialItem.addSelectionListener(new SelectionAdapter()
    		{
    		public void widgetSelected(SelectionEvent event)
			    {
		    	Extension selectedOriginatingExtension = profile.getSelectedOriginatingExtension();
		   	
		   	    if(selectedOriginatingExtension != null) profile.originateInsideAction(selectedOriginatingExtension.getExtension(), item.callerIdNumber, false);
			    }
    		});
    	
		//Create the call back with outside line menu item
    	MenuItem dialWithOutsideItem = new MenuItem(menu, SWT.PUSH);
    	dialWithOutsideItem.setText(Messages.VoiceMailItemBox_dial_with_outside_line_number_label);
    	dialWithOutsideItem.addSelectionListener(new SelectionAdapter()
    		{
    		public void widgetSelected(SelectionEvent event)
			    {
		    	Extension selectedOriginatingExtension = profile.getSelectedOriginatingExtension();
		   	
		   	    // Same as the dial item above, but with true for the outside line.
		   	    if(selectedOriginatingExtension != null) profile.originateInsideAction(selectedOriginatingExtension.getExtension(), item.callerIdNumber, true);
			    }
    		});
    	
		new MenuItem(menu, SWT.SEPARATOR);
		
		//Create the mark as read item if on the inbox tab or all tab, or if the item is unread
		if(tableType == TableType.ALL || tableType == TableType.INBOX || item.folder == VoiceMailFolder.INBOX)
			{
			MenuItem markAsReadItem = new MenuItem(menu, SWT.PUSH);
			markAsReadItem.setText(Messages.VoiceMailView_mark_as_read_label);
			markAsReadItem.addSelectionListener(new SelectionAdapter()
				{
				public void widgetSelected(SelectionEvent event)
				    {
				    if(item.folder == VoiceMailFolder.INBOX) profile.moveVoiceMailAction(item.extension, item.folder.toString().toLowerCase(), VoiceMailFolder.OLD.toString().toLowerCase(), item.id);
				    }
				});
			}

		//Create the mark selected as read item if there are more then one item selected
    	if((tableType == TableType.ALL || tableType == TableType.INBOX) && selection.length > 1)
			{
    		MenuItem markSelectedAsReadItem = new MenuItem(menu, SWT.PUSH);
			markSelectedAsReadItem.setText(Messages.VoiceMailView_mark_selected_as_read_label);
			markSelectedAsReadItem.addSelectionListener(new SelectionAdapter()
				{
				public void widgetSelected(SelectionEvent event)
				    {
					Vector<VoiceMailItem> selectionCopy = new Vector<VoiceMailItem>(Arrays.asList(selection));
	     		
					Enumeration<VoiceMailItem> e = selectionCopy.elements();
			        while(e.hasMoreElements())
			        	{
		        		VoiceMailItem curItem = e.nextElement();
		        	
		        		if(curItem.folder == VoiceMailFolder.INBOX) profile.moveVoiceMailAction(curItem.extension, curItem.folder.toString().toLowerCase(), VoiceMailFolder.OLD.toString().toLowerCase(), curItem.id);
			        	}
				    }
				});
			}

		//Create the mark all as read item if on the inbox tab or all tab
		if(tableType == TableType.ALL || tableType == TableType.INBOX)
			{
    		MenuItem markAllAsReadItem = new MenuItem(menu, SWT.PUSH);
			markAllAsReadItem.setText(Messages.VoiceMailView_mark_all_as_read_label);
			markAllAsReadItem.addSelectionListener(new SelectionAdapter()
				{
				public void widgetSelected(SelectionEvent event)
				    {
					// On the ALL tab every folder is collected, but only INBOX items are moved.
					// The result is the same as on the INBOX tab: all unread mail goes to OLD.
					Vector<VoiceMailItem> items = new Vector<VoiceMailItem>();
					if(tableType == TableType.ALL)
						{
						items.addAll(profile.getInboxVoiceMail(false));
						items.addAll(profile.getOldVoiceMail(false));
						items.addAll(profile.getWorkVoiceMail(false));
						items.addAll(profile.getFamilyVoiceMail(false));
						items.addAll(profile.getFriendsVoiceMail(false));
						}
					else items.addAll(profile.getInboxVoiceMail(false));
	     		
					Enumeration<VoiceMailItem> e = items.elements();
			        while(e.hasMoreElements())
			        	{
		        		VoiceMailItem curItem = e.nextElement();
		        	
		        		if(curItem.folder == VoiceMailFolder.INBOX) profile.moveVoiceMailAction(curItem.extension, curItem.folder.toString().toLowerCase(), VoiceMailFolder.OLD.toString().toLowerCase(), curItem.id);
			        	}
				    }
				});
			}

    	new MenuItem(menu, SWT.SEPARATOR);
    	
		//Create the forward menu item
    	MenuItem forwardItem = new MenuItem(menu, SWT.PUSH);
    	forwardItem.setText(Messages.VoiceMailItemBox_forward_label);
    	forwardItem.addSelectionListener(new SelectionAdapter()
    		{
    		public void widgetSelected(SelectionEvent event)
			    {
			    VoiceMailForwardWindow voiceMailForwardWindow = new VoiceMailForwardWindow(profile, new VoiceMailItem[]{item});
			    voiceMailForwardWindow.open();
			    }
    		});
    	
		//Create the forward selected menu item
    	if(selection.length > 1)
			{
			MenuItem forwardSelectedItem = new MenuItem(menu, SWT.PUSH);
			forwardSelectedItem.setText(Messages.VoiceMailView_forward_selected_label);
			forwardSelectedItem.addSelectionListener(new SelectionAdapter()
				{
				public void widgetSelected(SelectionEvent event)
				    {
					Vector<VoiceMailItem> selectionCopy = new Vector<VoiceMailItem>(Arrays.asList(selection));
				    VoiceMailForwardWindow voiceMailForwardWindow = new VoiceMailForwardWindow(profile, selectionCopy.toArray(new VoiceMailItem[0]));
				    voiceMailForwardWindow.open();
				    }
				});
			}
		
    	new MenuItem(menu, SWT.SEPARATOR);
		
		//Create the move to section
        MenuItem moveItem = new MenuItem(menu, SWT.CASCADE);
        moveItem.setText(Messages.VoiceMailItemBox_move_to_folder_label);

        Menu moveMenu = new Menu(menu);
        moveItem.setMenu(moveMenu);
        
    	// The inbox entry moves the item to OLD, so mail returned to the inbox arrives marked as
    	// read. It is offered only for items outside INBOX and OLD.
    	if(item.folder != VoiceMailFolder.INBOX && item.folder != VoiceMailFolder.OLD)
			{
			MenuItem moveMailItem = new MenuItem(moveMenu, SWT.PUSH);
			moveMailItem.setText(Messages.VoiceMailView_inbox_label);
			moveMailItem.addSelectionListener(new SelectionAdapter()
				{
				public void widgetSelected(SelectionEvent event)
				    {
			        profile.moveVoiceMailAction(item.extension, item.folder.toString().toLowerCase(), VoiceMailFolder.OLD.toString().toLowerCase(), item.id);
				    }
				});
			}
		
    	// Each folder entry is offered only when the clicked item is not already in that folder.
    	if(item.folder != VoiceMailFolder.WORK)
			{
			MenuItem moveMailItem = new MenuItem(moveMenu, SWT.PUSH);
			moveMailItem.setText(Messages.VoiceMailWindow_work_voice_mail_tab_label);
			moveMailItem.addSelectionListener(new SelectionAdapter()
				{
				public void widgetSelected(SelectionEvent event)
				    {
				    profile.moveVoiceMailAction(item.extension, item.folder.toString().toLowerCase(), VoiceMailFolder.WORK.toString().toLowerCase(), item.id);
				    }
				});
			}

    	if(item.folder != VoiceMailFolder.FAMILY)
			{
			MenuItem moveMailItem = new MenuItem(moveMenu, SWT.PUSH);
			moveMailItem.setText(Messages.VoiceMailWindow_family_voice_mail_tab_label);
			moveMailItem.addSelectionListener(new SelectionAdapter()
				{
				public void widgetSelected(SelectionEvent event)
				    {
				    profile.moveVoiceMailAction(item.extension, item.folder.toString().toLowerCase(), VoiceMailFolder.FAMILY.toString().toLowerCase(), item.id);
				    }
				});
			}

    	if(item.folder != VoiceMailFolder.FRIENDS)
			{
			MenuItem moveMailItem = new MenuItem(moveMenu, SWT.PUSH);
			moveMailItem.setText(Messages.VoiceMailWindow_friends_voice_mail_tab_label);
			moveMailItem.addSelectionListener(new SelectionAdapter()
				{
				public void widgetSelected(SelectionEvent event)
				    {
				    profile.moveVoiceMailAction(item.extension, item.folder.toString().toLowerCase(), VoiceMailFolder.FRIENDS.toString().toLowerCase(), item.id);
				    }
				});
			}
		
		//Create the move selected to section if there are more then one item selected
    	if(selection.length > 1)
			{
    		MenuItem moveSelectedItem = new MenuItem(menu, SWT.CASCADE);
    		moveSelectedItem.setText(Messages.VoiceMailView_move_selected_to_label);

    		Menu moveSelectedMenu = new Menu(menu);
    		moveSelectedItem.setMenu(moveSelectedMenu);
    		
			// For several items, the entries are chosen by the tab type, not per item. Each loop
			// skips items already in the target. The inbox target skips both INBOX and OLD items
			// and moves the rest to OLD.
			if(tableType != TableType.INBOX)
				{
				MenuItem moveMailItem = new MenuItem(moveSelectedMenu, SWT.PUSH);
				moveMailItem.setText(Messages.VoiceMailView_inbox_label);
				moveMailItem.addSelectionListener(new SelectionAdapter()
					{
					public void widgetSelected(SelectionEvent event)
					    {
						Vector<VoiceMailItem> selectionCopy = new Vector<VoiceMailItem>(Arrays.asList(selection));
			     		
						Enumeration<VoiceMailItem> e = selectionCopy.elements();
				        while(e.hasMoreElements())
				        	{
				        	VoiceMailItem curItem = e.nextElement();
				        	
				        	if(curItem.folder != VoiceMailFolder.INBOX && curItem.folder != VoiceMailFolder.OLD) profile.moveVoiceMailAction(curItem.extension, curItem.folder.toString().toLowerCase(), VoiceMailFolder.OLD.toString().toLowerCase(), curItem.id);
				        	}
					    }
					});
				}

			if(tableType != TableType.WORK)
				{
				MenuItem moveMailItem = new MenuItem(moveSelectedMenu, SWT.PUSH);
				moveMailItem.setText(Messages.VoiceMailWindow_work_voice_mail_tab_label);
				moveMailItem.addSelectionListener(new SelectionAdapter()
					{
					public void widgetSelected(SelectionEvent event)
					    {
						Vector<VoiceMailItem> selectionCopy = new Vector<VoiceMailItem>(Arrays.asList(selection));
			     		
						Enumeration<VoiceMailItem> e = selectionCopy.elements();
				        while(e.hasMoreElements())
				        	{
				        	VoiceMailItem curItem = e.nextElement();
				        	
				        	if(curItem.folder != VoiceMailFolder.WORK) profile.moveVoiceMailAction(curItem.extension, curItem.folder.toString().toLowerCase(), VoiceMailFolder.WORK.toString().toLowerCase(), curItem.id);
				        	}
					    }
					});
				}

			if(tableType != TableType.FAMILY)
				{
				MenuItem moveMailItem = new MenuItem(moveSelectedMenu, SWT.PUSH);
				moveMailItem.setText(Messages.VoiceMailWindow_family_voice_mail_tab_label);
				moveMailItem.addSelectionListener(new SelectionAdapter()
					{
					public void widgetSelected(SelectionEvent event)
					    {
						Vector<VoiceMailItem> selectionCopy = new Vector<VoiceMailItem>(Arrays.asList(selection));
			     		
						Enumeration<VoiceMailItem> e = selectionCopy.elements();
				        while(e.hasMoreElements())
				        	{
				        	VoiceMailItem curItem = e.nextElement();
				        	
				        	if(curItem.folder != VoiceMailFolder.FAMILY) profile.moveVoiceMailAction(curItem.extension, curItem.folder.toString().toLowerCase(), VoiceMailFolder.FAMILY.toString().toLowerCase(), curItem.id);
				        	}
					    }
					});
				}

			if(tableType != TableType.FRIENDS)
				{
				MenuItem moveMailItem = new MenuItem(moveSelectedMenu, SWT.PUSH);
				moveMailItem.setText(Messages.VoiceMailWindow_friends_voice_mail_tab_label);
				moveMailItem.addSelectionListener(new SelectionAdapter()
					{
					public void widgetSelected(SelectionEvent event)
					    {
						Vector<VoiceMailItem> selectionCopy = new Vector<VoiceMailItem>(Arrays.asList(selection));
			     		
						Enumeration<VoiceMailItem> e = selectionCopy.elements();
				        while(e.hasMoreElements())
				        	{
				        	VoiceMailItem curItem = e.nextElement();
				        	
				        	if(curItem.folder != VoiceMailFolder.FRIENDS) profile.moveVoiceMailAction(curItem.extension, curItem.folder.toString().toLowerCase(), VoiceMailFolder.FRIENDS.toString().toLowerCase(), curItem.id);
				        	}
					    }
					});
				}
			}

    	new MenuItem(menu, SWT.SEPARATOR);
    	
		//Create the delete menu item
    	MenuItem deleteItem = new MenuItem(menu, SWT.PUSH);
		deleteItem.setText(Messages.VoiceMailItemBox_delete_label);
	    deleteItem.addListener(SWT.Selection, new Listener()
	    	{
	    	public void handleEvent(Event event)
	    		{
				String confirmationBody = Messages.VoiceMailItemBox_delete_confirmation_body + Utilities.getSystemNewLine() + item.callerIdName + " " + item.callerIdNumber + " " + DateFormat.getDateTimeInstance().format(new Date(item.time));
		    	
				// Single-item delete with the same detailed confirmation as the row button.
				if(MessageDialog.openConfirm(Activator.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.VoiceMailItemBox_delete_confirmation_title, confirmationBody)) profile.deleteVoiceMailAction(item.extension, item.folder.toString().toLowerCase(), item.id);
	    		}
	    	});

		//Create the delete selected menu item
    	if(selection.length > 1)
			{
			MenuItem deleteSelectedItem = new MenuItem(menu, SWT.PUSH);
			deleteSelectedItem.setText(Messages.VoiceMailView_delete_selected_to_label);
		    deleteSelectedItem.addListener(SWT.Selection, new Listener()
		    	{
		    	public void handleEvent(Event event)
		    		{
					// For several items the confirmation shows only the generic body, without
					// per-item details.
					if(MessageDialog.openConfirm(Activator.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.VoiceMailItemBox_delete_confirmation_title, Messages.VoiceMailItemBox_delete_confirmation_body))
						{
						Vector<VoiceMailItem> selectionCopy = new Vector<VoiceMailItem>(Arrays.asList(selection));
 		
						Enumeration<VoiceMailItem> e = selectionCopy.elements();
				        while(e.hasMoreElements())
				        	{
		        			VoiceMailItem curItem = e.nextElement();
		        		
		        			profile.deleteVoiceMailAction(curItem.extension, curItem.folder.toString().toLowerCase(), curItem.id);
				        	}
						}
		    		}
		    	});
			}

    	new MenuItem(menu, SWT.SEPARATOR);
    	 
    	//Create the copy cell
    	MenuItem copyCell = new MenuItem(menu, SWT.PUSH);
    	copyCell.setText(Messages.VoiceMailView_copy_cell_label);
    	copyCell.addSelectionListener(new SelectionAdapter()
    		{
    		public void widgetSelected(SelectionEvent event)
			    {
	            TextTransfer textTransfer = TextTransfer.getInstance();
				// Copies the text exactly as the clicked column shows it, so a copy from the
				// number column gives the masked form.
				clipboard.setContents(new Object[]{column.getText(obj)}, new Transfer[]{textTransfer});
			    }
    		});
    	
    	//Create the copy row
    	MenuItem copyRow = new MenuItem(menu, SWT.PUSH);
    	copyRow.setText(Messages.VoiceMailView_copy_row_label);
    	copyRow.addSelectionListener(new SelectionAdapter()
    		{
    		public void widgetSelected(SelectionEvent event)
			    {
    			// Builds "header:value" pairs for the visible text columns, in the current display
    			// order, separated by single spaces, with the trailing space trimmed. Button
    			// columns are left out. With two visible text columns, the result reads
    			// "<header1>:<value1> <header2>:<value2>".
    			String text = "";
    			
    			CustomTableColumn[] columns = table.getColumns();
    			for(int i=0; i<columns.length; i++)
    				{
    				if(columns[i] instanceof CustomTableTextColumn && table.isColumnVisible(columns[i]))
    					{
    					CustomTableTextColumn textColumn = (CustomTableTextColumn)columns[i];
    					text += textColumn.getName() + ":" + textColumn.getText(obj) + " ";
    					}
    				}
    			
	            TextTransfer textTransfer = TextTransfer.getInstance();
				clipboard.setContents(new Object[]{text.trim()}, new Transfer[]{textTransfer});
			    }
    		});
        
        // Shows the popup. The menu's content is fixed at this point.
        menu.setVisible(true);
		}
	
	/**
	 * Returns the table column associated with the given column type
	 * 
	 * @param type - The column type
	 * 
	 * @return The table column associated with the given column type
	 */
	private CustomTableColumn getColumnByType(ColumnType type)
	    {
	    //Find the column of the given type
	    switch(type)
	    	{
	    	case TYPE:			return typeColumn; 	
	    	case NAME:			return nameColumn; 	
	    	case NUMBER:		return numberColumn; 
	    	case EXTENSION:	return extensionColumn;
	    	case DURATION:		return durationColumn;
	    	case DATE_TIME:	return dateTimeColumn;
	    	case ACTIONS:		return actionsColumn;
	    	// NONE maps to null. setSortColumn passes this null to the table when sorting is
	    	// cleared.
	    	default: return null;
	    	}
	    }
	}
