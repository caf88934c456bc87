package lorlara.tresos.lib2.util.swt;

import lorlara.tresos.lib2.generated.nls.Lib2NLS;
import lorlara.tresos.lib2.util.Files;

import java.io.File;
import java.util.regex.Matcher;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

/**
 * A text field for a file or directory path with a browse button.
 */
public class FileText extends Composite
{
  private String      initialPath  = null;
  private String      basePath     = null;
  private String      selectedPath = null;
  private Text        fileName;
  private Dialog      dialog;
  private Button      browseButton;
  private GridLayout  layout;

  private static final int DEFAULT_SPACING = 5;

  public static final int DEFAULT_COLUMNS_NUMBER = 2;

  public FileText(Composite parent, int style, String initialPath, 
      String basePath, int styleFileDialog, boolean isDirectoryDialog)
  {
    this(parent, style, initialPath, basePath, styleFileDialog, 
         DEFAULT_COLUMNS_NUMBER, isDirectoryDialog);
  }

  /**
   * Creates a new <code>FileText</code>.
   *
   * @param parent The parent <code>Composite</code>
   * @param style
   * @param numOfColumns The amount of columns the widget should take up 
   */
  protected FileText(Composite parent, int style, String initialPath, 
      String basePath, int styleFileDialog, int numOfColumns, 
      boolean isDirectoryDialog)
  {
    super(parent, style);
    
    this.initialPath = harmonizePathSep(initialPath);
    selectedPath     = this.initialPath;
    // Unlike setBasePath, a base path is only kept here if it exists on disk. Otherwise it stays
    // null and chosen files are not made relative.
    if (basePath != null)
    {
      File f = new File(basePath);
      if (f.exists()) this.basePath = f.getPath(); 
    }

    layout = new GridLayout(numOfColumns, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    setLayout(layout);
    
    fileName = new Text(this, SWT.BORDER);
    fileName.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

    // setText must not get null, since it calls equals on its argument.
    if (this.initialPath != null)
    {
      setText(this.initialPath);
    } 
    else
    {
      setText("");
    }
    
    // Every edit, including those made through setText, re-derives selectedPath from the field
    // with normalized separators.
    fileName.addModifyListener(new ModifyListener()
    {
      @Override
      public void modifyText(ModifyEvent e)
      {
        selectedPath = harmonizePathSep(fileName.getText());
      }
    });

    // The dialog kind is fixed here. Filter extensions and names only take effect for a
    // FileDialog.
    if (isDirectoryDialog)
    {
      dialog = new DirectoryDialog(getShell(), styleFileDialog);
      ((DirectoryDialog)dialog).setFilterPath(selectedPath);
    }
    else
    {
      dialog = new FileDialog(getShell(), styleFileDialog);
      ((FileDialog)dialog).setFilterPath(selectedPath);
    }
    dialog.setText(Lib2NLS.TXT_SELECT_FILE());
    
    browseButton = new Button(this, SWT.PUSH);
    browseButton.setText(Lib2NLS.ACTION_BROWSE());
    browseButton.setToolTipText(Lib2NLS.TXT_BROWSE_DESCRIPTION());
    browseButton.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
    browseButton.addSelectionListener(getSelectionAdapter());
  }

  private void setText(String text)
  {
    // An equal text leaves the field and its caret as they are.
    if (text.equals(fileName.getText()))
    {
      return;
    }
    fileName.setText(text);
    // Moves the caret to the end so the end of a long path stays visible.
    fileName.setSelection(fileName.getText().length());
  }
  
  /**
   * Creates the selection adapter for the browse button
   * @return SelectionAdapter
   */
  private SelectionAdapter getSelectionAdapter()
  {
    return new SelectionAdapter() {
      /* (non javadoc)
       * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
       */
      public void widgetSelected(SelectionEvent e)
      {
        // The filter path is resolved in order: the selected path as given if it exists, then that
        // path under the base path, then the initial path. A null selected path leaves the filter
        // path null.
        String filterPath = null;
        if (selectedPath != null) 
        {
          /* try absolute path */
          File f = new File(selectedPath);
          if (f.exists()) filterPath = selectedPath;
          if (filterPath == null && getBasePath() != null)
          {
            // For example, base "/ws/proj" and selected "cfg/a.xdm" are tried as
            // "/ws/proj/cfg/a.xdm".
            f = new File(getBasePath() + File.separatorChar + selectedPath);
            if (f.exists()) filterPath = f.getPath();
          }
          if (filterPath == null)
          {
            filterPath = getInitialPath();
          }
        }
        
        if (dialog instanceof FileDialog)
        {
          ((FileDialog)dialog).setFilterPath(filterPath);
          // open() returns null on cancel, and setFile ignores null, so the field keeps its text.
          String file = ((FileDialog)dialog).open();
          setFile(file);
        }
        else if (dialog instanceof DirectoryDialog)
        {
          ((DirectoryDialog)dialog).setFilterPath(filterPath);
          String file = ((DirectoryDialog)dialog).open();
          setFile(file);
        }
        fileName.setFocus();
      }
    };
  }

  public Point computeSize (int wHint, int hHint, boolean changed) 
  {
    // Returns a zero size once either child widget is disposed.
    if (fileName.isDisposed() || browseButton.isDisposed()) return new Point(0,0);
    Point textExtent = fileName.computeSize(SWT.DEFAULT, SWT.DEFAULT, false);
    Point buttonExtent = browseButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, false);
    int hSpacing = layout != null ? layout.horizontalSpacing : DEFAULT_SPACING;
    int width = textExtent.x + hSpacing + buttonExtent.x;
    int height = Math.max (textExtent.y, buttonExtent.y);
    if(wHint != SWT.DEFAULT) width = wHint;
    if(hHint != SWT.DEFAULT) height = hHint;
    // The hints replace the computed width and height, but the 2 and 5 pixels of padding are added
    // either way. For example, text 100x21, button 75x25 and spacing 5 give width 182 and height
    // 30.
    return new Point(width + 2, height + DEFAULT_SPACING);
  }

  /**
   * Sets the file extensions for this filter dialog.
   * @see org.eclipse.swt.widgets.FileDialog#setFilterExtensions(java.lang.String[])
   */
  public void setFilterExtensions(String[] extensions) 
  {
    if (dialog instanceof FileDialog) ((FileDialog)dialog).setFilterExtensions(extensions);
  }

  /**
   * Sets the names of the file filters for this filter dialog.
   * @see org.eclipse.swt.widgets.FileDialog#setFilterNames(java.lang.String[])
   */    
  public void setFilterNames(String[] names)
  {
    if (dialog instanceof FileDialog) ((FileDialog)dialog).setFilterNames(names);
  }

  /**
   * Returns the path of the currently selected file/directory, including the
   * filename.
   * @return the currently selected file
   * @see org.eclipse.swt.widgets.FileDialog#open()
   */    
  public String getPath()
  {
    return selectedPath;
  }

  /**
   * Set the path of the currently selected file/directory, including the
   * filename.
   * @see org.eclipse.swt.widgets.FileDialog#getFilterPath
   */    
  public void setPath(String path)
  {
    if(fileName.isDisposed()) return;
    // A null path clears the field, so getPath then returns "" rather than null.
    if (path == null) selectedPath = "";
    else              selectedPath = harmonizePathSep(path);
    setText(selectedPath);
  }
  
  /**
   * getter for base path. Selected files which start with the base path are
   * stored relative to it.
   *
   * @return Returns the base path.
   */
  public String getBasePath()
  {
    return basePath;
  }

  /**
   * setter for the base path. A baseName helps to make absolute paths relative. 
   * @param path The basePath to set.
   */
  public void setBasePath(String path)
  {
    basePath = harmonizePathSep(path);
  }

  /**
   * @return the initial path the file text was initialized with
   */
  public String getInitialPath()
  {
    return initialPath;
  }

  /**
   * sets the initial path this file text refers to.
   * @param initPath the initialPath to set 
   */
  public void setInitialPath(String initPath)
  {
    initialPath = harmonizePathSep(initPath);
  }

  public void setTooltipText(String text) 
  {
    if (fileName.isDisposed()) return;
    setToolTipText(text);
    fileName.setToolTipText(text);
  }

  public void addModifyListener(ModifyListener listener) 
  {
    fileName.addModifyListener(listener);
  }

  public void removeModifyListener(ModifyListener listener) 
  {
    fileName.removeModifyListener(listener);
  }

  public void addFocusListener(FocusListener listener)
  {
    fileName.addFocusListener(listener);
  }

  public void removeFocusListener(FocusListener listener)
  {
    fileName.removeFocusListener(listener);
  }

  public void setEnabled(boolean enabled) 
  {
    if (fileName.isDisposed() || browseButton.isDisposed()) return;
    super.setEnabled(enabled);
    fileName.setEnabled(enabled);
    browseButton.setEnabled(enabled);
  }  
  
  public boolean setFocus()
  {
    // Falls back to the composite itself when the text field is disposed.
    if (fileName.isDisposed()) return super.setFocus();
    return fileName.setFocus();
  }

  public void setFile(String file)
  {
    if (fileName.isDisposed()) return;
    if (file == null) return;
    // The path is made relative first, using the raw path, and only then normalized.
    String filePath = harmonizePathSep(makePathRelative(file));
    setText(filePath);
    // This is set explicitly because setText does nothing when the text is already equal.
    selectedPath = filePath;
  }

  private String makePathRelative(String file)
  {
    if (basePath != null)
    {
      String filePath = new File(file).getPath();
      // This is a string prefix test against the base path after File has normalized the path.
      if (filePath.startsWith(basePath))
      {
        return Files.getRelativePath(basePath, filePath, file);
      }
    }
    return file;
  }

  protected Text getTextWidget()
  {
    return fileName;
  }
  
  private String harmonizePathSep(String path)
  {
    if (path == null) return null;
    // The regex "\\\\" matches one backslash. quoteReplacement is needed because a backslash
    // separator would otherwise be read as an escape in the replacement. For example, "a/b\c"
    // becomes "a\b\c" on Windows and "a/b/c" elsewhere.
    String removedBackslash = path.replaceAll("\\\\", Matcher.quoteReplacement(File.separator));
    return removedBackslash.replaceAll("/", Matcher.quoteReplacement(File.separator));
  }
}
