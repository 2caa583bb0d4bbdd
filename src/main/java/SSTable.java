/*
 * A JTable with a helper that sets one column's preferred width by its index.
 */
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class SSTable extends JTable
{
	public SSTable(TableModel model)
	{
		super(model);
	}

	public void setColumnWidth(int column, int width)
	{
		getColumnModel().getColumn(column).setPreferredWidth(width);
	}
}
