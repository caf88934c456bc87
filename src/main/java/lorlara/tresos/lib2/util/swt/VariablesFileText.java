package lorlara.tresos.lib2.util.swt;

import lorlara.tresos.lib2.generated.nls.Lib2NLS;

import org.eclipse.debug.ui.StringVariableSelectionDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A {@link FileText} with an additional button which opens a
 * {@link StringVariableSelectionDialog} and inserts the selected variable
 * expression into the text widget.
 */
public class VariablesFileText extends FileText {
  /** Number of columns needed by this widget. */
  public static final int COLUMNS_NUMBER = 3;

  /** Button which can be used for opening {@link StringVariableSelectionDialog}. */
  private Button variablesButton;

  /**
   * Creates an instance.
   * 
   * @param parent The parent.
   * @param style The style.
   * @param initialPath The path's initial value.
   */
  public VariablesFileText(Composite parent, int style, String initialPath) {
    this(parent, style, initialPath, false);
  }

  /**
   * Creates an instance.
   * 
   * @param parent The parent.
   * @param style The style.
   * @param initialPath The path's initial value.
   * @param isDirectoryDialog Indicates whether this widget should work for 
   *                          paths spawning directories or files.
   */
  public VariablesFileText(Composite parent, int style, String initialPath, 
                           boolean isDirectoryDialog) {
    // Defaults to no base path and the SWT.OPEN dialog style.
    this(parent, style, initialPath, null, SWT.OPEN, isDirectoryDialog);
  }

  /**
   * Creates an instance.
   * 
   * @param parent The parent.
   * @param style The style.
   * @param initialPath The path's initial value.
   * @param styleFileDialog The dialog style.
   */
  public VariablesFileText(Composite parent, 
                           int style, 
                           String initialPath, 
                           int styleFileDialog) {
    this(parent, style, initialPath, null, styleFileDialog, false);
  }

  /**
   * Creates an instance.
   * 
   * @param parent The parent.
   * @param style The style.
   * @param initialPath The path's initial value.
   * @param basePath The base path which causes the widget to show the
   *          paths in a relative manner to that base. If basePath is null, 
   *          then this is equivalent to calling this method without a base 
   *          path.
   * @param styleFileDialog The dialog style.
   * @param isDirectoryDialog Indicates whether a directory or a file dialog
   *          should be used.
   */
  public VariablesFileText(Composite parent, 
                           int style, 
                           String initialPath, 
                           String basePath, 
                           int styleFileDialog,
                           boolean isDirectoryDialog) {
    // The button is created after super returns, so it is the last child of this composite and
    // follows the superclass's controls.
    super(parent, style, initialPath, basePath, styleFileDialog, 
          COLUMNS_NUMBER, isDirectoryDialog);
    this.variablesButton = new Button(this, SWT.PUSH);
    this.variablesButton.setText(Lib2NLS.ACTION_VARIABLES());
    this.variablesButton.setToolTipText(Lib2NLS.TXT_VARIABLES_DESCRIPTION());
    GridData okGridData = new GridData(GridData.END, GridData.CENTER, false, false);
    this.variablesButton.setLayoutData(okGridData);
    this.variablesButton.addSelectionListener(new SelectionAdapter() {
      /** {@inheritDoc} */
      @Override
      public void widgetSelected(SelectionEvent e) {
        StringVariableSelectionDialog dialog 
            = new StringVariableSelectionDialog(getShell());
        // Cancelling, or a null expression, leaves the text unchanged. Otherwise the expression is
        // inserted at the caret and focus returns to the text.
        if (dialog.open() == IDialogConstants.OK_ID) {
          String variable = dialog.getVariableExpression();
          if (variable != null) {
            VariablesFileText.this.getTextWidget().insert(variable);
            VariablesFileText.this.getTextWidget().setFocus();
          }
        }
      }
    });
  }

  /** {@inheritDoc} */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // super.setEnabled runs first. The button is skipped once disposed, since calls on a disposed
    // widget throw.
    if (this.variablesButton.isDisposed()) {
      return;
    }
    this.variablesButton.setEnabled(enabled);
  }

  /** {@inheritDoc} */
  @Override
  public Point computeSize(int wHint, int hHint, boolean changed) {
    Point superSize = super.computeSize(wHint, hHint, changed);
    // A disposed button makes the whole widget report size 0 x 0, not only the button.
    if (this.variablesButton.isDisposed()) {
      return new Point(0, 0);
    }
    // -1 is SWT.DEFAULT, i.e. the button's preferred size. Its width is added, while the height
    // stays the superclass's.
    Point buttonExtent = this.variablesButton.computeSize(-1, -1, false);
    int width = superSize.x + buttonExtent.x;
    return new Point(width, superSize.y);
  }


  /** {@inheritDoc} */
  @Override
  public void addFocusListener(FocusListener listener) {
    super.addFocusListener(listener);
    // Registered on the button as well, so focus moving onto the button is reported to the
    // listener too.
    this.variablesButton.addFocusListener(listener);
  }
  
}
