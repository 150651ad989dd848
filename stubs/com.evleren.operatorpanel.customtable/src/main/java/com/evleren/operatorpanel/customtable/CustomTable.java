/*
 * Stand-in for the Operator Panel custom table library: a table of rows from a
 * content provider, drawn by the columns, on a JFace TableViewer over an
 * owner-drawn SWT Table.
 */
package com.evleren.operatorpanel.customtable;

import com.evleren.operatorpanel.customtable.adapters.CustomTableColumnReorderAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableColumnResizeAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableDragAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableHeaderSelectionAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableSelectionAdapter;
import com.evleren.operatorpanel.customtable.columns.CustomTableButton;
import com.evleren.operatorpanel.customtable.columns.CustomTableButtonColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableTextColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/** A table whose columns draw its rows and tell adapters what the user does. */
public class CustomTable extends Composite {
	private static final int FONT_SIZE_LOWER_LIMIT = 6;
	private static final int FONT_SIZE_UPPER_LIMIT = 20;

	/** A cell, and the button in it (-1 for none) */
	private static class Cell {
		final Object row;
		final CustomTableColumn column;
		final int button;

		Cell(Object row, CustomTableColumn column, int button) {
			this.row = row;
			this.column = column;
			this.button = button;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Cell && ((Cell) obj).row == row
					&& ((Cell) obj).column == column
					&& ((Cell) obj).button == button;
		}

		@Override
		public int hashCode() {
			return Objects.hash(column, Integer.valueOf(button));
		}
	}

	private final TableViewer viewer;
	private final Table table;
	/** Columns by their index in the SWT table */
	private CustomTableColumn[] columns = new CustomTableColumn[0];
	private final Map<CustomTableColumn, TableColumn> tableColumns = new HashMap<CustomTableColumn, TableColumn>();
	private final Set<CustomTableColumn> hidden = new HashSet<CustomTableColumn>();
	private final List<CustomTableSelectionAdapter> selectionAdapters = new ArrayList<CustomTableSelectionAdapter>();
	private final List<CustomTableColumnReorderAdapter> reorderAdapters = new ArrayList<CustomTableColumnReorderAdapter>();
	private CustomTableColumn sortingColumn = null;
	private boolean reverseSort = false;
	private Color alternatingRowColor = null;
	private Color highlightColor = null;
	private boolean fitColumnsEnabled = false;
	private boolean selectionEnabled = true;
	private int fontSize;
	private int rowHeight = 20;
	private Font font = null;
	private Font boldFont = null;
	/** Set while the table itself sizes or moves its columns */
	private boolean internalChange = false;
	private Cell hover = null;
	private Cell pressed = null;
	private DragSource dragSource = null;
	private Object dragObject = null;
	private ByteArrayTransfer dragTransfer = null;
	private Image dragImage = null;

	/**
	 * @param parent
	 *            Parent composite
	 * @param style
	 *            Style of this composite
	 * @param tableStyle
	 *            Style of the SWT table
	 * @param contentProvider
	 *            Gives the rows of the input
	 */
	public CustomTable(Composite parent, int style, int tableStyle,
			IStructuredContentProvider contentProvider) {
		super(parent, style);
		setLayout(new FillLayout());
		viewer = new TableViewer(this, tableStyle | SWT.H_SCROLL | SWT.V_SCROLL);
		table = viewer.getTable();
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(new TextLabelProvider());
		setFontSize(getDisplay().getSystemFont().getFontData()[0].getHeight());

		Listener painter = new Listener() {
			public void handleEvent(Event event) {
				if (event.type == SWT.MeasureItem) {
					event.height = rowHeight;
				} else if (event.type == SWT.EraseItem) {
					eraseCell(event);
				} else {
					paintCell(event);
				}
			}
		};
		table.addListener(SWT.MeasureItem, painter);
		table.addListener(SWT.EraseItem, painter);
		table.addListener(SWT.PaintItem, painter);

		for (int type : new int[] { SWT.MouseMove, SWT.MouseExit,
				SWT.MouseDown, SWT.MouseUp, SWT.MouseDoubleClick }) {
			table.addListener(type, this::handleMouse);
		}
		// Fits once GTK has given the table its new size
		table.addListener(SWT.Resize, event -> getDisplay().asyncExec(() -> {
			if (!table.isDisposed() && fitColumnsEnabled) {
				spreadColumns(false);
			}
		}));
		viewer.addSelectionChangedListener(event -> {
			Object[] selected = ((IStructuredSelection) event.getSelection())
					.toArray();
			for (CustomTableSelectionAdapter adapter : new ArrayList<CustomTableSelectionAdapter>(
					selectionAdapters)) {
				adapter.selectionChanged(selected);
			}
		});
		addListener(SWT.Dispose, event -> {
			font.dispose();
			boldFont.dispose();
			if (dragImage != null) {
				dragImage.dispose();
			}
		});
	}

	/** Texts of the text columns, kept in the SWT items */
	private class TextLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if (columnIndex < columns.length
					&& columns[columnIndex] instanceof CustomTableTextColumn) {
				return ((CustomTableTextColumn) columns[columnIndex])
						.getText(element);
			}
			return ""; //$NON-NLS-1$
		}
	}

	/** @return The viewer of the rows */
	public TableViewer getViewer() {
		return viewer;
	}

	@Override
	public boolean forceFocus() {
		return !table.isDisposed() && table.forceFocus();
	}

	/** @param input Input of the content provider */
	public void setInput(Object input) {
		viewer.setInput(input);
	}

	/** Asks the content provider for the rows again and redraws them */
	public void refresh() {
		viewer.refresh();
	}

	/**
	 * Replaces the columns.
	 * 
	 * @param newColumns
	 *            The columns in the order shown
	 */
	public void setColumns(CustomTableColumn[] newColumns) {
		for (TableColumn tableColumn : table.getColumns()) {
			tableColumn.dispose();
		}
		tableColumns.clear();
		hidden.clear();
		List<CustomTableColumn> list = new ArrayList<CustomTableColumn>();
		for (CustomTableColumn column : newColumns) {
			if (column != null) {
				list.add(column);
			}
		}
		columns = list.toArray(new CustomTableColumn[0]);
		internalChange = true;
		for (final CustomTableColumn column : columns) {
			final TableColumn tableColumn = new TableColumn(table, SWT.NONE);
			tableColumn.setText(column.getName());
			tableColumn.setWidth(column.getWidth());
			tableColumn.setMoveable(column.isMoveable());
			tableColumn.setResizable(column.isResizable());
			tableColumn.addListener(SWT.Selection, event -> {
				for (CustomTableHeaderSelectionAdapter adapter : new ArrayList<CustomTableHeaderSelectionAdapter>(
						column.getHeaderSelectionAdapters())) {
					adapter.headerSelected();
				}
			});
			tableColumn.addListener(SWT.Resize, event -> {
				if (!internalChange) {
					for (CustomTableColumnResizeAdapter adapter : column
							.getResizeAdapters()) {
						adapter.columnResized(tableColumn.getWidth());
					}
				}
			});
			tableColumn.addListener(SWT.Move, event -> {
				if (!internalChange) {
					CustomTableColumn[] order = getColumns();
					for (CustomTableColumnReorderAdapter adapter : reorderAdapters) {
						adapter.columnsReorderd(order);
					}
				}
			});
			tableColumns.put(column, tableColumn);
		}
		internalChange = false;
		viewer.refresh();
	}

	/** @return Every column, hidden ones included, in the order shown */
	public CustomTableColumn[] getColumns() {
		int[] order = table.getColumnOrder();
		CustomTableColumn[] shown = new CustomTableColumn[order.length];
		for (int i = 0; i < order.length; i++) {
			shown[i] = columns[order[i]];
		}
		return shown;
	}

	/** @param column Column to show again */
	public void showColumn(CustomTableColumn column) {
		if (hidden.remove(column)) {
			TableColumn tableColumn = tableColumns.get(column);
			internalChange = true;
			tableColumn.setWidth(column.getWidth());
			tableColumn.setResizable(column.isResizable());
			internalChange = false;
			if (fitColumnsEnabled) {
				spreadColumns(false);
			}
		}
	}

	/** @param column Column to hide */
	public void hideColumn(CustomTableColumn column) {
		TableColumn tableColumn = tableColumns.get(column);
		if (tableColumn != null && hidden.add(column)) {
			internalChange = true;
			tableColumn.setWidth(0);
			tableColumn.setResizable(false);
			internalChange = false;
			if (fitColumnsEnabled) {
				spreadColumns(false);
			}
		}
	}

	/**
	 * @param column
	 *            A column
	 * @return Whether the column is one of this table's and shown
	 */
	public boolean isColumnVisible(CustomTableColumn column) {
		return tableColumns.containsKey(column) && !hidden.contains(column);
	}

	/** @param column Column the rows are sorted on; null leaves them unsorted */
	public void setSortingColumn(CustomTableColumn column) {
		sortingColumn = column;
		applySort();
	}

	/** @return Column the rows are sorted on, or null */
	public CustomTableColumn getSortingColumn() {
		return sortingColumn;
	}

	/** @param reverse Whether the sort is reversed */
	public void setReverseSort(boolean reverse) {
		reverseSort = reverse;
		applySort();
	}

	/** @return Whether the sort is reversed */
	public boolean isSortReversed() {
		return reverseSort;
	}

	private void applySort() {
		TableColumn tableColumn = sortingColumn == null ? null : tableColumns
				.get(sortingColumn);
		table.setSortColumn(tableColumn);
		table.setSortDirection(tableColumn == null ? SWT.NONE
				: reverseSort ? SWT.DOWN : SWT.UP);
		if (sortingColumn == null) {
			viewer.setComparator(null);
		} else {
			viewer.setComparator(new ViewerComparator() {
				@Override
				public int compare(Viewer v, Object obj1, Object obj2) {
					return sortingColumn.compareObjectOnSort(obj1, obj2,
							reverseSort);
				}
			});
		}
	}

	/** @param visible Whether the header shows */
	public void setHeaderVisible(boolean visible) {
		table.setHeaderVisible(visible);
	}

	/** @return Whether the header shows */
	public boolean isHeaderVisible() {
		return table.getHeaderVisible();
	}

	/** @param visible Whether grid lines show */
	public void setLinesVisible(boolean visible) {
		table.setLinesVisible(visible);
	}

	/** @return Whether grid lines show */
	public boolean areLinesVisible() {
		return table.getLinesVisible();
	}

	/** @param color Background of every other row; null for none */
	public void setAlternatingRowColor(Color color) {
		alternatingRowColor = color;
		table.redraw();
	}

	/** @return Background of every other row, or null */
	public Color getAlternatingRowColor() {
		return alternatingRowColor;
	}

	/**
	 * @param enabled
	 *            Whether the visible columns are stretched to fill the
	 *            table's width, now and on every resize
	 */
	public void setFitColumnsEnabled(boolean enabled) {
		fitColumnsEnabled = enabled;
		if (enabled) {
			spreadColumns(false);
		}
	}

	/** @return Whether the visible columns fill the table's width */
	public boolean isFitColumnsEnabled() {
		return fitColumnsEnabled;
	}

	/** Gives the visible columns equal widths that fill the table */
	public void normalizeColumns() {
		spreadColumns(true);
	}

	/**
	 * Spreads the table's width over the visible columns.
	 * 
	 * @param equal
	 *            Equal widths, rather than in proportion to the columns' own
	 *            widths (GTK stretches the last column, so the widths shown
	 *            can't serve)
	 */
	private void spreadColumns(boolean equal) {
		int available = table.getClientArea().width;
		List<CustomTableColumn> visible = new ArrayList<CustomTableColumn>();
		int total = 0;
		for (CustomTableColumn column : getColumns()) {
			if (isColumnVisible(column)) {
				visible.add(column);
				total += column.getWidth();
			}
		}
		if (available <= 0 || visible.isEmpty()) {
			return;
		}
		internalChange = true;
		int used = 0;
		for (int i = 0; i < visible.size(); i++) {
			CustomTableColumn column = visible.get(i);
			int width = available / visible.size();
			if (i == visible.size() - 1) {
				width = available - used;
			} else if (!equal && total > 0) {
				width = column.getWidth() * available / total;
			}
			tableColumns.get(column).setWidth(width);
			used += width;
		}
		internalChange = false;
	}

	/** @param size Font size in points */
	public void setFontSize(int size) {
		FontData[] data = getDisplay().getSystemFont().getFontData();
		for (FontData fontData : data) {
			fontData.setHeight(size);
		}
		Font newFont = new Font(getDisplay(), data);
		for (FontData fontData : data) {
			fontData.setStyle(SWT.BOLD);
		}
		Font newBoldFont = new Font(getDisplay(), data);
		table.setFont(newFont);
		if (font != null) {
			font.dispose();
			boldFont.dispose();
		}
		font = newFont;
		boldFont = newBoldFont;
		fontSize = size;
		viewer.refresh();
	}

	/** @return Font size in points */
	public int getFontSize() {
		return fontSize;
	}

	/** @return Smallest font size offered */
	public int getFontSizeLowerLimit() {
		return FONT_SIZE_LOWER_LIMIT;
	}

	/** @return Largest font size offered */
	public int getFontSizeUpperLimit() {
		return FONT_SIZE_UPPER_LIMIT;
	}

	/** @param height Row height in pixels */
	public void setRowHeight(int height) {
		rowHeight = height;
		// A new font makes GTK measure the rows again
		table.setFont(font);
		viewer.refresh();
	}

	/** @return Row height in pixels */
	public int getRowHeight() {
		return rowHeight;
	}

	/** @param enabled Whether selected rows show the highlight colour */
	public void setSelectionEnabled(boolean enabled) {
		selectionEnabled = enabled;
		table.redraw();
	}

	/** @param color Background of the selected rows */
	public void setHighlightColor(Color color) {
		highlightColor = color;
		table.redraw();
	}

	/** @param adapter Told of double clicks and selection changes */
	public void addSelectionAdapter(CustomTableSelectionAdapter adapter) {
		selectionAdapters.add(adapter);
	}

	/** @param adapter Told when the user moves columns */
	public void addColumnReorderAdapter(CustomTableColumnReorderAdapter adapter) {
		reorderAdapters.add(adapter);
	}

	/**
	 * @param obj
	 *            Row object
	 * @return A new image of that row as drawn, or null when it isn't shown
	 */
	public Image getRowImage(Object obj) {
		Widget item = viewer.testFindItem(obj);
		if (!(item instanceof TableItem)) {
			return null;
		}
		Rectangle bounds = ((TableItem) item).getBounds();
		Image image = new Image(getDisplay(), Math.max(1,
				table.getClientArea().width), Math.max(1, bounds.height));
		GC gc = new GC(table);
		gc.copyArea(image, 0, bounds.y);
		gc.dispose();
		return image;
	}

	/**
	 * Makes the table a drag source. A drag starts on a column whose drag
	 * adapter lets that row be dragged.
	 * 
	 * @param transfers
	 *            Transfer types the drags carry
	 */
	public void setDragSupport(Transfer[] transfers) {
		if (dragSource != null) {
			dragSource.dispose();
		}
		dragSource = new DragSource(table, DND.DROP_COPY | DND.DROP_MOVE);
		dragSource.setTransfer(transfers);
		dragSource.addDragListener(new DragSourceAdapter() {
			@Override
			public void dragStart(DragSourceEvent event) {
				Cell cell = cellAt(event.x, event.y);
				CustomTableDragAdapter adapter = cell == null ? null
						: cell.column.getDragAdapter();
				if (adapter == null || !adapter.canDrag(cell.row)) {
					event.doit = false;
					return;
				}
				dragObject = adapter.getDragObject(cell.row);
				dragTransfer = adapter.getTransferType(cell.row);
				dragImage = adapter.getDragImage(cell.row);
				event.image = dragImage;
				if (dragImage != null) {
					Point offset = adapter.getDragImageOffset(cell.row,
							dragImage);
					event.offsetX = offset.x;
					event.offsetY = offset.y;
				}
			}

			@Override
			public void dragSetData(DragSourceEvent event) {
				if (dragTransfer != null
						&& dragTransfer.isSupportedType(event.dataType)) {
					event.data = dragObject;
				}
			}

			@Override
			public void dragFinished(DragSourceEvent event) {
				if (dragImage != null) {
					dragImage.dispose();
				}
				dragImage = null;
				dragObject = null;
				dragTransfer = null;
			}
		});
	}

	/**
	 * @return The cell at a point of the SWT table, or null
	 */
	private Cell cellAt(int x, int y) {
		Point point = new Point(x, y);
		TableItem item = table.getItem(point);
		if (item == null) {
			return null;
		}
		for (int i = 0; i < columns.length; i++) {
			Rectangle bounds = item.getBounds(i);
			// The row is found: only the x of the point matters
			if (bounds.width > 0 && x >= bounds.x && x < bounds.x + bounds.width) {
				int button = -1;
				if (columns[i] instanceof CustomTableButtonColumn) {
					Rectangle[] buttons = buttonBounds(
							(CustomTableButtonColumn) columns[i],
							item.getData(), bounds);
					for (int b = 0; b < buttons.length; b++) {
						if (buttons[b] != null && x >= buttons[b].x
								&& x < buttons[b].x + buttons[b].width) {
							button = b;
						}
					}
				}
				return new Cell(item.getData(), columns[i], button);
			}
		}
		return null;
	}

	/**
	 * @return Where each button of a cell is drawn; null for a hidden button
	 */
	private Rectangle[] buttonBounds(CustomTableButtonColumn column,
			Object row, Rectangle cell) {
		CustomTableButton[] buttons = column.getButtons();
		Rectangle[] bounds = new Rectangle[buttons.length];
		int x = cell.x;
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].isVisible(row) && buttons[i].getImage(row) != null) {
				Rectangle image = buttons[i].getImage(row).getBounds();
				x += column.getSpacing();
				bounds[i] = new Rectangle(x, cell.y
						+ (cell.height - image.height) / 2, image.width,
						image.height);
				x += image.width;
			}
		}
		if (column.isCentered()) {
			int shift = (cell.x + cell.width - x) / 2;
			for (Rectangle rectangle : bounds) {
				if (rectangle != null) {
					rectangle.x += shift;
				}
			}
		}
		return bounds;
	}

	private void eraseCell(Event event) {
		event.detail &= ~(SWT.FOREGROUND | SWT.HOT);
		Color background = null;
		if ((event.detail & SWT.SELECTED) != 0 && selectionEnabled
				&& highlightColor != null) {
			background = highlightColor;
		} else if (alternatingRowColor != null
				&& table.indexOf((TableItem) event.item) % 2 == 1) {
			background = alternatingRowColor;
		}
		if (background != null) {
			event.gc.setBackground(background);
			event.gc.fillRectangle(event.x, event.y, event.width, event.height);
			event.detail &= ~(SWT.BACKGROUND | SWT.SELECTED);
		}
	}

	private void paintCell(Event event) {
		TableItem item = (TableItem) event.item;
		Object row = item.getData();
		CustomTableColumn column = columns[event.index];
		Rectangle cell = item.getBounds(event.index);
		cell.y = event.y;
		cell.height = event.height;
		event.gc.setForeground(table.getForeground());
		if (column instanceof CustomTableTextColumn) {
			CustomTableTextColumn textColumn = (CustomTableTextColumn) column;
			String text = Objects.toString(textColumn.getText(row), ""); //$NON-NLS-1$
			event.gc.setFont(textColumn.getTextWeight(row) == SWT.BOLD ? boldFont
					: font);
			Point extent = event.gc.textExtent(text);
			int x = textColumn.isCentered() ? cell.x
					+ (cell.width - extent.x) / 2 : cell.x
					+ textColumn.getMargin();
			event.gc.drawText(text, x, cell.y + (cell.height - extent.y) / 2,
					true);
		} else if (column instanceof CustomTableButtonColumn) {
			CustomTableButtonColumn buttonColumn = (CustomTableButtonColumn) column;
			Rectangle[] bounds = buttonBounds(buttonColumn, row, cell);
			for (int i = 0; i < bounds.length; i++) {
				if (bounds[i] != null) {
					event.gc.drawImage(buttonColumn.getButtons()[i].getImage(row),
							bounds[i].x, bounds[i].y);
					Cell here = new Cell(row, column, i);
					Image overlay = here.equals(pressed) ? buttonColumn
							.getButtonPressedOverlayImage() : here
							.equals(hover) ? buttonColumn
							.getButtonHoverOverlayImage() : null;
					if (overlay != null) {
						event.gc.drawImage(overlay, bounds[i].x, bounds[i].y);
					}
				}
			}
		}
	}

	/**
	 * Tracks the button under the pointer and the one held, and tells the
	 * adapters of clicks and double clicks.
	 */
	private void handleMouse(Event event) {
		Cell cell = event.type == SWT.MouseExit ? null : cellAt(event.x,
				event.y);
		Cell button = cell != null && cell.button >= 0 ? cell : null;
		switch (event.type) {
		case SWT.MouseMove:
		case SWT.MouseExit:
			String toolTip = null;
			if (button != null) {
				toolTip = ((CustomTableButtonColumn) button.column)
						.getButtons()[button.button].getToolTip(button.row);
			} else if (cell != null && cell.column instanceof CustomTableTextColumn
					&& ((CustomTableTextColumn) cell.column).isTextToolTip()) {
				toolTip = ((CustomTableTextColumn) cell.column).getText(cell.row);
			}
			if (!Objects.equals(toolTip, table.getToolTipText())) {
				table.setToolTipText(toolTip);
			}
			if (!Objects.equals(button, hover)) {
				hover = button;
				table.redraw();
			}
			if (cell == null) {
				pressed = null;
			}
			break;
		case SWT.MouseDown:
			pressed = cell;
			table.redraw();
			break;
		case SWT.MouseUp:
			Cell down = pressed;
			pressed = null;
			table.redraw();
			if (cell != null && cell.equals(down)) {
				List<CustomTableSelectionAdapter> adapters = button != null ? ((CustomTableButtonColumn) cell.column)
						.getButtons()[cell.button].getSelectionAdapters()
						: cell.column.getSelectionAdapters();
				for (CustomTableSelectionAdapter adapter : new ArrayList<CustomTableSelectionAdapter>(
						adapters)) {
					adapter.clicked(cell.row, event.button);
				}
			}
			break;
		case SWT.MouseDoubleClick:
			if (cell != null) {
				for (CustomTableSelectionAdapter adapter : new ArrayList<CustomTableSelectionAdapter>(
						selectionAdapters)) {
					adapter.doubleClicked(cell.row, event.button);
				}
			}
			break;
		}
	}
}
