/*
 * Builds a modal SWT dialog that lists the voice mail items being forwarded and shows a checkbox
 * tree of extensions grouped by directory. The tree is made of ExtensionData nodes: a first
 * "everyone" directory, then each visible directory sorted by name, each holding only extensions
 * that also appear in the profile's remote extensions. A check-state listener keeps each
 * directory's checked and grayed state in line with its rows. On OK, each voice mail item is
 * forwarded once to each distinct checked extension. Callers construct the window on the UI thread
 * and then call open().
 */
package com.evleren.operatorpanel.voicemailplugin.views;

import com.evleren.operatorpanel.connectioncoreplugin.model.Extension;
import com.evleren.operatorpanel.connectioncoreplugin.model.ExtensionDirectory;
import com.evleren.operatorpanel.connectioncoreplugin.model.ExtensionDirectory.ExtensionDirectoryExtension;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile;
import com.evleren.operatorpanel.themeplugin.model.ImageBank;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Everything is built in the constructor; the shell and tree fields are then read by the anonymous
 * listeners and by open().
 */
public class VoiceMailForwardWindow
{
  /**
   * Orders directory entries by name with case-sensitive String order, so "Zoe" sorts before
   * "adam"; both names must be non-null or compareTo throws.
   */
  private class DirectoryExtensionNameComparator implements Comparator<ExtensionDirectory.ExtensionDirectoryExtension>
  {
    public DirectoryExtensionNameComparator()
    {
    }

    public int compare(ExtensionDirectory.ExtensionDirectoryExtension extensionA, ExtensionDirectory.ExtensionDirectoryExtension extensionB)
    {
      return extensionA.getName().compareTo(extensionB.getName());
    }
  }

  /**
   * Sorts the merged "everyone" list when the profile cannot view everyone, using the same
   * case-sensitive order on the node's name.
   */
  private class ExtensionDataComparator implements Comparator<ExtensionData>
  {
    public ExtensionDataComparator()
    {
    }

    public int compare(ExtensionData extensionA, ExtensionData extensionB)
    {
      return extensionA.name.compareTo(extensionB.name);
    }
  }

  /**
   * Puts the top-level directories in name order before they become tree rows.
   */
  private class ExtensionDirectoryNameComparator implements Comparator<ExtensionDirectory>
  {
    public ExtensionDirectoryNameComparator()
    {
    }

    public int compare(ExtensionDirectory directoryA, ExtensionDirectory directoryB)
    {
      return directoryA.getName().compareTo(directoryB.getName());
    }
  }

  /**
   * Orders the remote extensions that fill the "everyone" directory when the profile can view
   * everyone.
   */
  private class ExtensionNameComparator implements Comparator<Extension>
  {
    public ExtensionNameComparator()
    {
    }

    public int compare(Extension extensionA, Extension extensionB)
    {
      return extensionA.getName().compareTo(extensionB.getName());
    }
  }

  /**
   * Created in the constructor; it stays non-null afterwards, so later checks only test whether it
   * is disposed.
   */
  private Shell shell = null;
  /**
   * Kept as a field because the expand, collapse, check and OK listeners all need the viewer after
   * the constructor returns.
   */
  private CheckboxTreeViewer extensionTree = null;

  /**
   * One tree node, either a directory or an extension row; the same extension can appear as
   * several nodes, one per directory that lists it.
   */
  private class ExtensionData
  {
    /**
     * Null for top-level directories; the check listener uses it to update the enclosing
     * directory.
     */
    public ExtensionData parent = null;
    public boolean isDirectory = false;
    public String name = null;
    /**
     * Holds the extension number for rows and "" for directories.
     */
    public String number = null;
    /**
     * Stays null for extension rows; directories get their list assigned after their children are
     * built, because each child needs the directory as its parent.
     */
    public Vector<ExtensionData> subExtensions = null;

    public ExtensionData(ExtensionData parent, boolean isDirectory, String name, String number, Vector<ExtensionData> subExtensions)
    {
      this.isDirectory = isDirectory;
      this.name = name;
      this.number = number;
      this.subExtensions = subExtensions;
      this.parent = parent;
    }

    /**
     * Compares kind, name and number but not parent, so two rows for the same extension under
     * different directories are equal; Vector.contains relies on this to merge duplicates. Name
     * and number must be non-null.
     */
    public boolean equals(Object obj)
    {
      if(!(obj instanceof ExtensionData))
      {
        return false;
      }

      ExtensionData extensionData = (ExtensionData)obj;

      if(isDirectory == extensionData.isDirectory &&
         name.equals(extensionData.name) &&
         number.equals(extensionData.number))
      {
        return true;
      }

      return false;
    }
  }

  class ExtensionTreeLabelProvider implements ILabelProvider
  {
    private List<ILabelProviderListener> listeners = null;

    public ExtensionTreeLabelProvider()
    {
      listeners = new ArrayList<ILabelProviderListener>();
    }

    /**
     * Directories get the "directory" image and every extension row gets "localExtension".
     */
    public Image getImage(Object element)
    {
      return ((ExtensionData)element).isDirectory ? ImageBank.getImage("directory") : ImageBank.getImage("localExtension");
    }

    /**
     * Rows read as name plus number in angle brackets, for example "Alice <201>"; directories show
     * the name alone.
     */
    public String getText(Object element)
    {
      ExtensionData data = (ExtensionData)element;

      return data.name + (!data.isDirectory ? " <" + data.number + ">" : "");
    }

    public void addListener(ILabelProviderListener listener)
    {
      listeners.add(listener);
    }

    public void dispose()
    {
    }

    public boolean isLabelProperty(Object element, String property)
    {
      return false;
    }

    public void removeListener(ILabelProviderListener listener)
    {
      listeners.remove(listener);
    }

  }

  /**
   * Serves a two-level tree: the input Vector gives the directories, and each directory gives its
   * extension rows.
   */
  class ExtensionTreeContentProvider implements ITreeContentProvider
  {
    public Object[] getChildren(Object parentElement)
    {
      ExtensionData data = (ExtensionData)parentElement;

      // Extension rows have a null subExtensions, so they return an empty array instead of
      // touching the list.
      return data.isDirectory ? data.subExtensions.toArray() : new Object[0];
    }

    public Object getParent(Object element)
    {
      return ((ExtensionData)element).parent;
    }

    /**
     * A directory with no matching extensions reports no children, so it shows no expand arrow.
     */
    public boolean hasChildren(Object element)
    {
      ExtensionData data = (ExtensionData)element;

      if(data.isDirectory && !data.subExtensions.isEmpty())
      {
        return true;
      }

      return false;
    }

    /**
     * The input is the Vector of directory nodes passed to setInput.
     */
    public Object[] getElements(Object inputElement)
    {
      return ((Vector)inputElement).toArray();
    }

    public void dispose()
    {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
    }
  }

  /**
   * The constructor builds the whole window, including the tree data, but does not show it; items
   * supplies the labels and the messages to forward.
   */
  public VoiceMailForwardWindow(final Profile profile, final Profile.VoiceMailItem items[])
  {
    // The images are loaded first because the expand and collapse canvases take their size hints
    // from them and the paint listeners draw them.
    final Image expandAllImage = ImageBank.getImage("plus");
    final Image collapseAllImage = ImageBank.getImage("minus");

    GridLayout shellLayout = new GridLayout();
    shellLayout.numColumns = 1;

    GridLayout voiceMailGroupLayout = new GridLayout();
    voiceMailGroupLayout.numColumns = 1;
    GridLayout extensionsGroupLayout = new GridLayout();
    extensionsGroupLayout.numColumns = 1;
    extensionsGroupLayout.marginHeight = 0;
    GridLayout extensionHeaderCompositeLayout = new GridLayout();
    extensionHeaderCompositeLayout.numColumns = 2;
    extensionHeaderCompositeLayout.marginTop = 0;
    GridLayout confirmCompositeLayout = new GridLayout();
    confirmCompositeLayout.numColumns = 2;

    GridData voiceMailGroupData = new GridData();
    voiceMailGroupData.grabExcessHorizontalSpace = true;
    voiceMailGroupData.horizontalAlignment = GridData.FILL;
    GridData extensionsGroupData = new GridData();
    extensionsGroupData.grabExcessHorizontalSpace = true;
    extensionsGroupData.horizontalAlignment = GridData.FILL;
    extensionsGroupData.grabExcessVerticalSpace = true;
    extensionsGroupData.verticalAlignment = GridData.FILL;
    GridData extensionHeaderCompositeData = new GridData();
    extensionHeaderCompositeData.grabExcessHorizontalSpace = true;
    extensionHeaderCompositeData.horizontalAlignment = GridData.FILL;
    GridData expandAllButtonData = new GridData();
    expandAllButtonData.grabExcessHorizontalSpace = true;
    expandAllButtonData.horizontalAlignment = GridData.END;
    // Sizing the canvas to the image makes the drawn picture fill the control exactly.
    expandAllButtonData.heightHint = expandAllImage.getImageData().height;
    expandAllButtonData.widthHint = expandAllImage.getImageData().width;
    GridData collapseAllButtonData = new GridData();
    collapseAllButtonData.grabExcessHorizontalSpace = false;
    collapseAllButtonData.horizontalAlignment = GridData.END;
    collapseAllButtonData.heightHint = collapseAllImage.getImageData().height;
    collapseAllButtonData.widthHint = collapseAllImage.getImageData().width;
    GridData extensionTreeData = new GridData();
    extensionTreeData.grabExcessHorizontalSpace = true;
    extensionTreeData.horizontalAlignment = GridData.FILL;
    extensionTreeData.grabExcessVerticalSpace = true;
    extensionTreeData.verticalAlignment = GridData.FILL;
    // Gives the tree a starting height for shell.pack(); grabbing vertical space lets it grow when
    // the shell is resized.
    extensionTreeData.heightHint = 200;
    GridData confirmCompositeData = new GridData();
    confirmCompositeData.grabExcessHorizontalSpace = false;
    confirmCompositeData.horizontalAlignment = GridData.END;
    GridData okButtonData = new GridData();
    okButtonData.widthHint = 100;
    GridData cancelButtonData = new GridData();
    cancelButtonData.widthHint = 100;

    // Display.getCurrent() is null off the UI thread, so construction must happen on that thread.
    shell = new Shell(Display.getCurrent(), SWT.APPLICATION_MODAL | SWT.TITLE | SWT.RESIZE | SWT.CLOSE);
    shell.setLayout(shellLayout);
    shell.setText(Messages.VoiceMailForwardWindow_forward_window_title);
    shell.setImage(ImageBank.getImage("voiceMail"));

    Group voiceMailGroup = new Group(shell, SWT.NONE);
    voiceMailGroup.setLayout(voiceMailGroupLayout);
    voiceMailGroup.setLayoutData(voiceMailGroupData);
    voiceMailGroup.setText(Messages.VoiceMailForwardWindow_voice_mail_group_label);

    // One label per item, for example caller name, number and date, formatted in the default
    // locale.
    for(int i = 0; i < items.length; i++)
    {
      GridData voiceMailLabelData = new GridData();
      voiceMailLabelData.grabExcessHorizontalSpace = true;
      voiceMailLabelData.horizontalAlignment = SWT.LEFT;
      Label voiceMailLabel = new Label(voiceMailGroup, SWT.NONE);
      voiceMailLabel.setLayoutData(voiceMailLabelData);
      // The time value is treated as milliseconds since the epoch, as Date(long) requires.
      voiceMailLabel.setText(items[i].callerIdName + " " + items[i].callerIdNumber + " " + DateFormat.getDateTimeInstance().format(new Date(items[i].time)));
    }

    Group extensionsGroup = new Group(shell, SWT.NONE);
    extensionsGroup.setLayout(extensionsGroupLayout);
    extensionsGroup.setLayoutData(extensionsGroupData);
    extensionsGroup.setText(Messages.VoiceMailForwardWindow_extensions_group_label);

    Composite extensionHeaderComposite = new Composite(extensionsGroup, SWT.NONE);
    extensionHeaderComposite.setLayout(extensionHeaderCompositeLayout);
    extensionHeaderComposite.setLayoutData(extensionHeaderCompositeData);

    // A plain Canvas acts as an image button; it paints the image at its origin and reacts only to
    // the left mouse button.
    Canvas expandAllButton = new Canvas(extensionHeaderComposite, SWT.NONE);
    expandAllButton.setLayoutData(expandAllButtonData);
    expandAllButton.setToolTipText(Messages.VoiceMailForwardWindow_expand_all_tool_tip_label);
    expandAllButton.addPaintListener(new PaintListener() {
      @Override
      public void paintControl(PaintEvent e) {
        e.gc.drawImage(expandAllImage,0,0);
      }
    });
    expandAllButton.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDown(MouseEvent event) {
        if(event.button == 1) {
          extensionTree.expandAll();
        }
      }
    });

    // Same scheme as the expand canvas; collapsing folds every directory at once.
    Canvas collapseAllButton = new Canvas(extensionHeaderComposite, SWT.NONE);
    collapseAllButton.setLayoutData(collapseAllButtonData);
    collapseAllButton.setToolTipText(Messages.VoiceMailForwardWindow_collapse_all_tool_tip_label);
    collapseAllButton.addPaintListener(new PaintListener() {
      @Override
      public void paintControl(PaintEvent e) {
        e.gc.drawImage(collapseAllImage,0,0);
      }
    });
    collapseAllButton.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDown(MouseEvent event) {
        if(event.button == 1) {
          extensionTree.collapseAll();
        }
      }
    });

    extensionTree = new CheckboxTreeViewer(extensionsGroup);
    extensionTree.getTree().setLayoutData(extensionTreeData);
    extensionTree.setContentProvider(new ExtensionTreeContentProvider());
    extensionTree.setLabelProvider(new ExtensionTreeLabelProvider());
    // an extension may stand in several directories: each row is its own element
    extensionTree.setComparer(new IElementComparer()
    {
      // Identity comparison matters because ExtensionData.equals would treat the same extension
      // under two directories as one element.
      public boolean equals(Object elementA, Object elementB)
      {
        return elementA == elementB;
      }

      // Pairs an identity hash with the identity equals so the viewer's element lookup stays
      // consistent.
      public int hashCode(Object element)
      {
        return System.identityHashCode(element);
      }
    });
    extensionTree.addCheckStateListener(new ICheckStateListener()
    {
      @Override
      public void checkStateChanged(CheckStateChangedEvent event)
      {
        boolean check = event.getChecked();

        // if unchecked, then remove the grayed state
        if(!check)
        {
          extensionTree.setGrayed(event.getElement(), false);
        }

        // Checking a directory checks or clears all its rows; for an extension row this affects
        // only the row itself.
        extensionTree.setSubtreeChecked(event.getElement(), check);

        // After the clicked node changes, its directory's state is rebuilt from its children; the
        // tree is only two levels deep, so one parent step is enough.
        ExtensionData parent = ((ExtensionData)event.getElement()).parent;

        if(parent != null && parent.isDirectory)
        {
          int checkNum = 0;

          // Counts checked rows in this directory only; a copy of the same extension in another
          // directory is a separate row and is not touched.
          for(Enumeration<ExtensionData> e = parent.subExtensions.elements(); e.hasMoreElements(); )
          {
            if(extensionTree.getChecked(e.nextElement()))
            {
              checkNum++;
            }
          }

          // Example with three rows: three checked leaves the directory checked and not grayed,
          // one or two checked leaves it checked and grayed, and none clears both states.
          if(checkNum == parent.subExtensions.size())
          {
            extensionTree.setChecked(parent, true);
            extensionTree.setGrayed(parent, false);
          }
          else
          {
            if(checkNum > 0)
            {
              extensionTree.setChecked(parent, true);
              extensionTree.setGrayed(parent, true);
            }
            else
            {
              extensionTree.setGrayChecked(parent, false);
            }
          }
        }
      }
    });

    // Becomes the tree input: the "everyone" node first, then the visible directories in name
    // order.
    Vector<ExtensionData> directories = new Vector<ExtensionData>();
    // Copies the directory map's values so they can be sorted without touching the profile's map.
    Vector<ExtensionDirectory> extensionDirectories = new Vector<ExtensionDirectory>(profile.getExtensionDirectories().values());
    Collections.sort(extensionDirectories, new ExtensionDirectoryNameComparator());

    for(Enumeration<ExtensionDirectory> directoryElements = extensionDirectories.elements(); directoryElements.hasMoreElements(); )
    {
      ExtensionDirectory directory = directoryElements.nextElement();

      // Directories marked invisible get no node, and their entries do not reach the merged
      // "everyone" list either.
      if(directory.isVisible())
      {
        // The number is "" so ExtensionData.equals can compare it without a null check.
        ExtensionData extensionDirectoryItem = new ExtensionData(null, true, directory.getName(), "", null);
        Vector<ExtensionDirectoryExtension> extensions = new Vector<ExtensionDirectoryExtension>(directory.getExtensions().values());
        Collections.sort(extensions, new DirectoryExtensionNameComparator());
        Vector<ExtensionData> extensionDataList = new Vector<ExtensionData>();
        for(Enumeration<ExtensionDirectoryExtension> extensionElements = extensions.elements(); extensionElements.hasMoreElements(); )
        {
          ExtensionDirectoryExtension extensionItem = extensionElements.nextElement();
          // Keeps only entries whose number is a key in the remote extensions, so a directory can
          // end up empty.
          if(profile.getRemoteExtensions().containsKey(extensionItem.getExtension()))
          {
            extensionDataList.add(new ExtensionData(extensionDirectoryItem, false, extensionItem.getName(), extensionItem.getExtension(), null));
          }
        }
        extensionDirectoryItem.subExtensions = extensionDataList;
        directories.add(extensionDirectoryItem);
      }
    }
    // With the everyone right, that directory lists all remote extensions in name order; otherwise
    // it is merged from the visible directories built above.
    if(profile.canViewEveryone())
    {
      ExtensionData extensionDirectoryItem = new ExtensionData(null, true, Messages.VoiceMailForwardWindow_everyone_directory_label, "", null);
      Vector<Extension> extensions = new Vector<Extension>(profile.getRemoteExtensions().values());
      Collections.sort(extensions, new ExtensionNameComparator());
      Vector<ExtensionData> extensionDataList = new Vector<ExtensionData>();
      for(Enumeration<Extension> extensionElements = extensions.elements(); extensionElements.hasMoreElements(); )
      {
        Extension extensionItem = extensionElements.nextElement();
        extensionDataList.add(new ExtensionData(extensionDirectoryItem, false, extensionItem.getName(), extensionItem.getExtension(), null));
      }
      extensionDirectoryItem.subExtensions = extensionDataList;
      // Index 0 puts the "everyone" directory above the sorted directories.
      directories.add(0, extensionDirectoryItem);
    }
    else {
      ExtensionData extensionDirectoryItem = new ExtensionData(null, true, Messages.VoiceMailForwardWindow_everyone_directory_label, "", null);
      Vector<ExtensionData> extensions = new Vector<ExtensionData>();

      // The merged node is added only after this loop, so it never scans its own rows.
      for(Enumeration<ExtensionData> directoryElements = directories.elements(); directoryElements.hasMoreElements(); )
      {
        for(Enumeration<ExtensionData> extensionElements = directoryElements.nextElement().subExtensions.elements(); extensionElements.hasMoreElements(); )
        {
          ExtensionData extensionData = extensionElements.nextElement();

          // contains uses ExtensionData.equals, which ignores parent, so "Bob <202>" listed in two
          // directories yields one row; the same number under two different names yields two rows.
          if(!extensions.contains(extensionData))
          {
            // New nodes are made so that each row's parent is the "everyone" directory and
            // checking there updates that directory.
            extensions.add(new ExtensionData(extensionDirectoryItem, false, extensionData.name, extensionData.number, null));
          }
        }
      }

      Collections.sort(extensions, new ExtensionDataComparator());
      extensionDirectoryItem.subExtensions = extensions;
      directories.add(0, extensionDirectoryItem);
    }
    // Runs after the content and label providers are set, because setInput fetches and labels the
    // top-level elements straight away.
    extensionTree.setInput(directories);

    Composite confirmComposite = new Composite(shell, SWT.NONE);
    confirmComposite.setLayout(confirmCompositeLayout);
    confirmComposite.setLayoutData(confirmCompositeData);

    Button okButton = new Button(confirmComposite, SWT.PUSH);
    okButton.setLayoutData(okButtonData);
    okButton.setText(Messages.VoiceMailForwardWindow_ok_button_label);
    okButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        // The checked list includes directories, grayed ones too, and may hold the same extension
        // several times, once per directory where it is checked.
        Object extensions[] = extensionTree.getCheckedElements();
        Vector<ExtensionData> seenExtensions = new Vector<ExtensionData>();

        for(int i = 0; i < extensions.length; i++)
        {
          ExtensionData extensionData = (ExtensionData)extensions[i];

          // Skips directories and extensions already handled; with Bob checked under both
          // "everyone" and Sales and two items selected, this makes two forward calls, not four.
          if(!extensionData.isDirectory && !seenExtensions.contains(extensionData))
          {
            for(int j = 0; j < items.length; j++)
            {
              // Each item is forwarded from its own extension and folder, with the folder passed
              // as the lower-cased form of its string value.
              profile.forwardVoiceMailAction(items[j].extension, extensionData.number, items[j].folder.toString().toLowerCase(), items[j].id);
            }
            seenExtensions.add(extensionData);
          }
        }
        // Guards against closing a shell that is already disposed.
        if(!shell.isDisposed())
        {
          shell.close();
        }
      }
    });

    Button cancelButton = new Button(confirmComposite, SWT.PUSH);
    cancelButton.setLayoutData(cancelButtonData);
    cancelButton.setText(Messages.VoiceMailForwardWindow_cancel_button_label);
    cancelButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        if(!shell.isDisposed())
        {
          shell.close();
        }
      }
    });

    // Packing runs after every child exists, so the computed size covers all the labels, the tree
    // hint and the buttons.
    shell.pack();
  }

  /**
   * Only shows the shell and returns at once; after the window is closed the shell is disposed and
   * this does nothing, so a new instance is needed to show it again.
   */
  public void open()
  {
    if(shell != null && !shell.isDisposed())
    {
      shell.open();
    }
  }
}
