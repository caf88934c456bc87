/*
 * Supplies one Eclipse Forms toolkit per FormColors instance and records each widget its create
 * and combo methods build with GUIConnector.incHandles. Callers obtain it through get(Display),
 * which looks up the display's FormColors and returns the cached toolkit for them, building and
 * caching one on first use. The constructor hooks the display's dispose so that the cache entry is
 * dropped and the toolkit is disposed together with the display. adapt swaps the stock Forms
 * adaptation for a background color, a click-to-focus listener and the parent's context menu, and
 * leaves tables and trees alone. Helper factories build switch icons, calc buttons, combos and
 * labels with preset layout data.
 */
package lorlara.tresos.lib2.form.swt;

import lorlara.tresos.lib2.platform.Colors;
import lorlara.tresos.lib2.platform.Fonts;
import lorlara.tresos.lib2.ui.tree.AbstractTreeTableImpl;
import lorlara.tresos.lib2.util.swt.GUIConnector;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.ScrolledPageBook;
import org.eclipse.ui.forms.widgets.Section;

public class TresosFormToolkit
	extends FormToolkit
{
	public static final int TAB_MARGIN_LEFT 			= 5;
	public static final int TAB_MARGIN_RIGHT 			= 5;
	public static final int TAB_MARGIN_TOP 				= 10;
	public static final int TAB_MARGIN_BOTTOM 			= 10;
	
	public static final int DATA_DEFAULT_WIDGET_WIDTH	= 300;
	
	public static final int ALIGN_LABEL_VERTICAL 		= 16777216;
	public static final int ALIGN_LABEL_HORIZONTAL 		= 32;

	public static final int ALIGN_DATA_VERTICAL 		= 16777216;
	public static final int ALIGN_DATA_HORIZONTAL 		= 256;

	public static final int ALIGN_GROUP_VERTICAL 		= 2;
	public static final int ALIGN_GROUP_HORIZONTAL 		= 64;

	public static final int ALIGN_TABLE_VERTICAL 		= 4;
	public static final int ALIGN_TABLE_HORIZONTAL 		= 4;
	
	public static final int ALIGN_ICON_VERTICAL 		= 16777224;
	public static final int ALIGN_ICON_HORIZONTAL 		= 1;
	

	/* tree table columns */
	public static final int COLUMN_LEFT 				= 16777248;
	public static final int COLUMN_RIGHT 				= 16777472;
	
	/* styles */
	public static final int STYLE_SWITCHICON 			= 0;
	public static final int STYLE_TEXT 					= 2116;
	public static final int STYLE_MULTILINE_TEXT 		= SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL;
	public static final int STYLE_BUTTON 				= 8388616;
	
	public static final int STYLE_TABLE_VIEWER 			= 68418;

	/* one toolkit per FormColors instance */
	private static HashMap<FormColors, TresosFormToolkit> s_colToKit =
			new HashMap<FormColors, TresosFormToolkit>();

	/**
	 * The toolkit is shared per FormColors, so two calls for the same display return the same
	 * instance as long as Colors.getFormColors hands back the same object for it.
	 */
	public static TresosFormToolkit get(
		Display display)
	{
		return get(Colors.getFormColors(display));
	}

	private static TresosFormToolkit get(
		final FormColors colors)
	{
		// On a miss the toolkit is built and stored, so later lookups with the same key reuse it
		// until the display's dispose hook removes the entry.
		TresosFormToolkit kit = s_colToKit.get(colors);
		if (kit == null) {
			kit = new TresosFormToolkit(colors);
			s_colToKit.put(colors, kit);
		}
		return kit;

	}
	
	/**
	 * Resolves the display's FormColors the same way get(Display) does and hands them to the main
	 * constructor; only get puts instances into the cache.
	 */
	private TresosFormToolkit(
		Display display)
	{
		this(Colors.getFormColors(display));
	}

	private TresosFormToolkit(
		final FormColors colors)
	{
		// The colors given here are what getColors() later returns, and adapt takes its background
		// from them.
		super(colors);

		// disposeExec runs this when the display is disposed. Removing the map entry first means a
		// later get cannot find this instance, and dispose() then releases the toolkit itself.
		colors.getDisplay().disposeExec(new Runnable() {
			public void run() {
				s_colToKit.remove(colors);
				TresosFormToolkit.this.dispose();
			}
		});
	}
	
	/**
	 * Overrides the Forms adapt without calling super, so only the three steps below apply. Tables
	 * and trees return before any of them and keep their own background, with no focus listener
	 * and no inherited menu.
	 */
	@Override
	public void adapt(
		Composite composite)
	{
		/* we need to set an own backgroundcolor */
		if( (composite instanceof Table) || composite instanceof Tree){
			return;
		}
		composite.setBackground(this.getColors().getBackground());
		// Each call adds a new listener instance, so adapting the same composite twice registers
		// two.
		composite.addMouseListener(new MouseAdapter(){

			// The listener is attached to a single composite, so e.widget is that composite and
			// the Control cast holds. Because the check compares the exact class, subclasses of
			// Composite such as Section or Form still take focus on a click.
			@Override
			public void mouseDown(MouseEvent e) {
				
				/* don't set focus on tables, trees and plain composites */
				if( (e.widget instanceof Table) || (e.widget instanceof Tree) || e.widget.getClass() == 
					Composite.class){
					return;
				}
				((Control)e.widget).setFocus();
			}
			
		});

		// Copies the menu the parent has at this moment, possibly null; a menu set on the parent
		// later is not passed on. The composite must have a parent, since getParent() is
		// dereferenced directly.
		composite.setMenu(composite.getParent().getMenu());
	}
	
	public void adapt(AbstractTreeTableImpl<?,?,?> tt){
		// Tree tables get only the background, with no focus listener and no menu.
		tt.setBackground(this.getColors().getBackground());
	}
	
	public StateSwitchIcon getSwitchIcon(
		Composite parent,
		Image baseImage,
		StateSwitchItem[] stateItems,
		boolean grid)
	{
		// The style is the same whether or not grid is set; grid only decides whether layout data
		// is attached.
		StateSwitchIcon icon = 
			new StateSwitchIcon(parent, this, baseImage, stateItems, TresosFormToolkit.STYLE_SWITCHICON);

		if (!grid) {
			return icon;
		}
		
		// Fixed 16 by 16 size hints, no grabbing of spare space, one cell. GridData only takes
		// effect under a GridLayout, so grid should be true only for such parents.
		GridData gd = new GridData(ALIGN_ICON_HORIZONTAL, ALIGN_ICON_VERTICAL,
			false, false, 1, 1);
		gd.widthHint = 16;
		gd.heightHint = 16;
		icon.setLayoutData(gd);
		return icon;
	}

	public CalcButton getCalcDefButton(
		Composite parent,
		CalcButton.PROPERTIES calcButtonProps)
	{
		return new CalcButton(parent, this, calcButtonProps);
	}
	
	public Combo getComboBox(
		Composite parent,
		int type)
	{
		// Any type other than 6 leaves the combo editable. The combo is built with new Combo
		// rather than through a toolkit factory, and this method does not call adapt on it.
		int flags = SWT.SINGLE | SWT.BORDER;
		/* type 6 gets a read-only combo */
		if (type == 6) {
			flags |= SWT.READ_ONLY;
		}
		Combo combo = new Combo(parent, flags);
		// The same registration step each create override below performs after the Forms factory
		// call.
		GUIConnector.incHandles(combo);
		return combo;
	}
	
	public SWTLabelEntry getLabel(
		Composite parent,
		String labelText)
	{
		SWTLabelEntry label = new SWTLabelEntry(parent, this, labelText);
		// The layout data goes on the inner Label from getLabel(), not on the SWTLabelEntry; it
		// grabs spare horizontal space but not vertical.
		GridData gridData = new GridData(4,
				2, true, false);
		label.getLabel().setLayoutData(gridData);
		return label;
	}
	
	public Font getButtonFont(
		Display d)
	{
		// The display argument is ignored; every call asks Fonts for the same face and size.
		return Fonts.getFont("Arial", 6);
	}
	
	@Override
	public Button createButton(
		Composite parent,
		String text,
		int style)
	{
		// Same pattern in every override from here on: FormToolkit creates and styles the widget,
		// then incHandles records it before it is returned, so widgets from these factories are
		// always recorded.
		Button button = super.createButton(parent, text, style);
		GUIConnector.incHandles(button);
		return button;
	}

	@Override
	public Composite createComposite(
		Composite parent,
		int style)
	{
		Composite composite = super.createComposite(parent, style);
		GUIConnector.incHandles(composite);
		return composite;
	}
		
	@Override
	public Composite createCompositeSeparator(
		Composite parent)
	{
		Composite composite = super.createCompositeSeparator(parent);
		GUIConnector.incHandles(composite);
		return composite;
	}

	@Override
	public ExpandableComposite createExpandableComposite(
		Composite parent,
		int expansionStyle)
	{
		ExpandableComposite composite = super.createExpandableComposite(parent, expansionStyle);
		GUIConnector.incHandles(composite);
		return composite;
	}

	@Override
	public Form createForm(
		Composite parent)
	{
		Form form = super.createForm(parent);
		GUIConnector.incHandles(form);
		return form;
	}

	@Override
	public FormText createFormText(
		Composite parent,
		boolean trackFocus)
	{
		FormText formText = super.createFormText(parent, trackFocus);
		GUIConnector.incHandles(formText);
		return formText;
	}

	@Override
	public Hyperlink createHyperlink(
		Composite parent,
		String text,
		int style)
	{
		Hyperlink hyperlink = super.createHyperlink(parent, text, style);
		GUIConnector.incHandles(hyperlink);
		return hyperlink;
	}

	@Override
	public ImageHyperlink createImageHyperlink(
		Composite parent,
		int style)
	{
		ImageHyperlink imageHyperlink = super.createImageHyperlink(parent, style);
		GUIConnector.incHandles(imageHyperlink);
		return imageHyperlink;
	}

	@Override
	public Label createLabel(
		Composite parent,
		String text,
		int style)
	{
		Label label = super.createLabel(parent, text, style);
		GUIConnector.incHandles(label);
		return label;
	}

	@Override
	public ScrolledPageBook createPageBook(
		Composite parent,
		int style)
	{
		ScrolledPageBook pageBook = super.createPageBook(parent, style);
		GUIConnector.incHandles(pageBook);
		return pageBook;
	}

	@Override
	public ScrolledForm createScrolledForm(
		Composite parent)
	{
		ScrolledForm scrolledForm = super.createScrolledForm(parent);
		GUIConnector.incHandles(scrolledForm);
		return scrolledForm;
	}

	@Override
	public Section createSection(
		Composite parent,
		int sectionStyle)
	{
		Section section = super.createSection(parent, sectionStyle);
		GUIConnector.incHandles(section);
		return section;
	}
	
	@Override
	public Label createSeparator(
		Composite parent,
		int style)
	{
		Label separator = super.createSeparator(parent, style);
		GUIConnector.incHandles(separator);
		return separator;
	}

	@Override
	public Table createTable(
		Composite parent,
		int style)
	{
		// Tables and trees built here still go through incHandles, even though adapt(Composite)
		// skips them.
		Table table = super.createTable(parent, style);
		GUIConnector.incHandles(table);
		return table;
	}

	@Override
	public Text createText(
		Composite parent,
		String value,
		int style)
	{
		Text text = super.createText(parent, value, style);
		GUIConnector.incHandles(text);
		return text;
	}

	@Override
	public Tree createTree(
		Composite parent,
		int style)
	{
		Tree tree = super.createTree(parent, style);
		GUIConnector.incHandles(tree);
		return tree;
	}
	
}
