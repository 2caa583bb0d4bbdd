/*
 * Paints each Player Info cell by first letting DefaultTableCellRenderer set up text and defaults,
 * then overriding both colours. The row is mapped to a player through playerPositions when that
 * array exists; column 0 takes that player's colour from the game options, and a player in
 * deadPlayers is blended toward the table background and written in grey.
 */
import java.awt.Color;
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
		super.getTableCellRendererComponent(table, value, selected, focus, row, column);
		// Rows are in display order; without playerPositions, row and player index are the same.
		int player = (info.playerPositions == null ? row : info.playerPositions[row]);
		boolean dead = info.deadPlayers.contains(Integer.valueOf(player));
		Color plain = table.getBackground();
		Color back = (selected ? table.getSelectionBackground() : plain);
		// The dead blend below keeps one third of this colour and two thirds of the plain
		// background, so a red of 0 over a white background becomes 170.
		if (column == 0)
			back = LuxController.colorFromString(control.ops.playerColors[player]);
		// set both colours every time: DefaultTableCellRenderer keeps what was set last
		if (dead)
			back = new Color((back.getRed() + 2 * plain.getRed()) / 3, (back.getGreen() + 2 * plain.getGreen()) / 3, (back.getBlue() + 2 * plain.getBlue()) / 3);
		setBackground(back);
		if (dead)
			setForeground(Color.gray);
		else if (selected)
			setForeground(table.getSelectionForeground());
		else
			setForeground(table.getForeground());
		return this;
	}
}
