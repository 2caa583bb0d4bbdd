import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Paints the Player Info table: the Color column in each player's colour, dead players dimmed.
 */
public class CustomTableCellRenderer extends DefaultTableCellRenderer
{
	PlayerInfoController info;
	GameController control;

	public CustomTableCellRenderer(PlayerInfoController info, GameController control)
	{
		this.info = info;
		this.control = control;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column)
	{
		return super.getTableCellRendererComponent(table, value, selected, focus, row, column);
	}
}
