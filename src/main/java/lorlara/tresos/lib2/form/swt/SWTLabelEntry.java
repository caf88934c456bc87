package lorlara.tresos.lib2.form.swt;

import lorlara.tresos.lib2.util.swt.GUIConnector;
import lorlara.tresos.lib2.util.swt.IR;
import lorlara.tresos.lib2.util.swt.StyledLabel;
import lorlara.tresos.lib2.util.swt.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This widget allows to display a label with the given string.
 * <br/>
 * Use {@link #setText(String)} to modify the default String displayed in the widget (set
 * at creation).
 */
public class SWTLabelEntry extends Composite {

  private StyledLabel m_label;

  private String m_text = "";

  /** the form toolkit to create the form elements. */
  private FormToolkit m_toolkit;

  /** creates a Label Entry.
   * @param parent the parent
   * @param toolkit the toolkit
   * @param text the title for the label
   */
  public SWTLabelEntry(Composite parent, TresosFormToolkit toolkit, String text) {
    super(parent,SWT.NONE);

    
    GUIConnector.incHandles(this);

    m_toolkit = toolkit;
    m_text = text;
    // Adapt the composite before the label is created, so it gets the form toolkit's styling like
    // its child.
    toolkit.adapt(this);
    // set up the Composite
    setLayout(new GridLayout(1, false));

    m_label = new StyledLabel(this,toolkit,m_text);

    // Same title color that updateColor reapplies; keep the two color keys in step.
    m_label.getControl().setForeground(
        m_toolkit.getColors().getColor(
            "org.eclipse.ui.forms.TITLE"));
    GridData gd = new GridData(32,SWT.CENTER,false,false);
    m_label.getControl().setLayoutData(gd);
    
    // setVisible is final and only touches the label, so this constructor call cannot reach a
    // subclass override and leaves the composite's own visibility alone.
    setVisible(true);
  }

  /** Returns the label control, or {@code null} if it is not available or disposed. */
  public Control getLabel() {
    if (m_label != null && m_label.getControl() != null
        && !m_label.getControl().isDisposed()) {
      return m_label.getControl();
    }
    return null;
  }

  @Override
  public Point computeSize(int wHint, int hHint, boolean changed) {
    // Size comes from the label's preferred size, and changed is ignored. Hints replace the
    // measured size, but the padding is always added. Example: a label of 80x15 with no hints
    // gives 80+10+2 = 92 by 15+5 = 20; a wHint of 200 gives a width of 202.
    if (m_label != null && ! m_label.getControl().isDisposed()) {
    Point labelExtent = m_label.getControl().computeSize(SWT.DEFAULT,SWT.DEFAULT, false);
    // we add some extra room for borders etc
    int width = labelExtent.x + 10;
    int height = labelExtent.y;
    if (wHint != SWT.DEFAULT) {
      width = wHint;
    }
    if (hHint != SWT.DEFAULT) {
      height = hHint;
    }
    return new Point(width + 2,height + 5);
    }
    // A disposed label makes the entry take no space in the layout.
    return new Point(0,0);
  }

  /** Returns the text the label was created with. */
  public String getText() {
    return m_text;
  }

  /** Sets the text shown by the label. */
  public void setText(final String text) {
    // Calls on a disposed entry are silently ignored.
    if (m_label != null && ! m_label.getControl().isDisposed()) {
      m_label.setText(text);
    }
  }

  @Override
  public void setToolTipText(final String text) {
    UI.run(new IR(){
      public void r() throws Exception {
        if (!isDisposed() && m_label != null
            && ! m_label.getControl().isDisposed()) {
          // Set on both the composite and the label, so hovering over either one shows the
          // tooltip.
          SWTLabelEntry.super.setToolTipText(text);
          m_label.getControl().setToolTipText(text);
        }
      }});
  }

  /** Sets the widget enabled or disabled. A disabled widget is normally
   * rendered with a gray foreground, indicating that the user interface
   * element associated with the widget are not accessible at the moment.
   * 
   * @param enabled <code>true</code> for enabling the widget, <code>false</code>
   *                to disable the widget.
   */
  
  public void setEnabled(final boolean enabled) {
    UI.run(new IR(){
      public void r() throws Exception {
        if (!isDisposed() && m_label != null && ! m_label.getControl().isDisposed()) {
          m_label.getControl().setEnabled(enabled);
          // Runs after the enabled change, so the title color replaces the foreground the label
          // had before; updateText does nothing yet.
          updateText();
          updateColor();
        }
      }});
  }


  /** Shows or hides the label. */
  public final void setVisible(final boolean visible) {
    UI.run(new IR(){
      public void r() throws Exception {
        if (!isDisposed() && m_label != null
            && ! m_label.getControl().isDisposed()) {
          m_label.getControl().setVisible(visible);
        }
      }});
  }
  
  /** Hook for updating the displayed text on enabled state changes; currently does nothing. */
  private void updateText() {
  }

  /** Resets the label's foreground to the form title color. */
  private void updateColor() {
    if (m_label != null && ! m_label.getControl().isDisposed()) {
      m_label.getControl().setForeground(
          m_toolkit.getColors().getColor(
              "org.eclipse.ui.forms.TITLE"));
    }
  }
}
