/*
 * Table model and window listing each player's color, name, type, countries, armies, cards and
 * income. Live players are shown starting from the current player and eliminated players at the
 * bottom. show() sizes and opens the window and registers the model as a game observer. Ownership,
 * army and turn events then call reloadTableData(), which rebuilds the playerPositions
 * row-to-player map and fires a table refresh. Closing the window unregisters the observer and
 * drops the controller, which isActive() reports.
 */
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

public class PlayerInfoController extends AbstractTableModel implements LuxObserver, WindowListener {

  private int currentPlayer = 0;
  /**
   * Players in the order they were found eliminated; only reset() clears it.
   */
  public Vector deadPlayers = new Vector();
  public	Vector playingPlayers = new Vector();
  public int alivePlayers = 0;
  /**
   * Maps table row to player index; null tells reloadTableData() to rebuild it.
   */
  public int[] playerPositions;

  GameController control;

  LuxOptions options = null;

  SSFrame playerInfoWindow;
  SSTable playerTableView;
  JScrollPane scrollpane;

  SSFrame playerInfoWindowMini;
  SSTable playerTableViewMini;
  private boolean mini = false;

  /**
   * Player count, set in show(); it is 0 until then, so the table is empty.
   */
  private int numberRows;
  private Object[] columnNames = {Translator.getString("Color"), Translator.getString("Name"), Translator.getString("Type"), Translator.getString("Countries"), Translator.getString("Armies"), Translator.getString("Cards"), Translator.getString("Income")};

  public PlayerInfoController(GameController control) 
  {
    playerInfoWindow = new SSFrame(Translator.getString("PlayerInfo"));
    playerInfoWindow.setLocationID("playerInfo");
    playerInfoWindow.setAutoTracking(false);
    playerInfoWindow.addWindowListener(this);

    playerTableView = new SSTable(this);

    if((options != null) && ((control.ops != options)))
    {
      reset();
      options = control.ops;		
    }
    this.control = control;
    playerTableView.setDefaultRenderer(Object.class, new CustomTableCellRenderer(this, control));

    scrollpane = new JScrollPane(playerTableView);
    playerInfoWindow.setContentPane(scrollpane);

    if (SS.isMacintosh)
      playerInfoWindow.setJMenuBar(control.makeJMenuBar(playerInfoWindow));

    // Widths for the seven columns in header order.
    playerTableView.setColumnWidth(0, 65);
    playerTableView.setColumnWidth(1, 80);
    playerTableView.setColumnWidth(2, 80);
    playerTableView.setColumnWidth(3, 55);
    playerTableView.setColumnWidth(4, 55);
    playerTableView.setColumnWidth(5, 55);
    playerTableView.setColumnWidth(6, 55);
  }

  public void show(GameController control) {
    this.control = control;
    numberRows = control.ops.playerNames.length;

    // Sizes the view to the header plus one row per player so all players fit without scrolling;
    // on Mac a fixed header height of 20 is used instead.
    int tableHeaderHeight = playerTableView.getTableHeader().getPreferredSize().height + scrollpane.getInsets().top + scrollpane.getInsets().bottom;

    if (SS.isMacintosh)
      tableHeaderHeight = 20;

    int height = tableHeaderHeight + numberRows * playerTableView.getRowHeight();
    scrollpane.setPreferredSize(new Dimension(460, height));
    playerInfoWindow.pack();

    // Clears old state before reloading so the position map is rebuilt for the new row count.
    reset();
    setCurrentPlayer(control.world.currentPlayer);
    reloadTableData();

    if(mini)
      playerInfoWindowMini.show();
    else {
      playerInfoWindow.show();
    }

    control.viewManager.addObserver(this);
  }

  boolean isActive(){
	  return (control!=null);
  }


  // ----------------------------------
  // ----- TableModel Requirements ------

  public int getRowCount(){
    return numberRows;
  }

  public int getColumnCount(){
    return 7;
  }

  /**
   * Rows go through playerPositions when it exists, so row 0 is the current player rather than
   * player 0. Column 0 holds no text. Any error, such as an index past the option arrays, is
   * printed and gives an empty string.
   */
  public Object getValueAt(int row, int col){
    try{
      int player = row;

      if(playerPositions != null)
        player = playerPositions[row];

      switch(col){
        case 0: 
          return "";
        case 1:
          return control.ops.playerNames[player];
        case 2: 
          return control.ops.playerTypes[player];
        case 3: 
          return String.valueOf(control.stats.getOwned(player));
        case 4: 
          return String.valueOf(control.stats.getArmies(player));
        case 5: 
          return String.valueOf(control.stats.getCards(player));
        case 6: 
          return String.valueOf(control.stats.getIncome(player));
      }
    } catch(Throwable t){
       System.out.println("Lux -> playerInfo caught an exception: "+t);
    }
    return "";
  }


  public String getColumnName(int col){
    return columnNames[col].toString();
  }

  /**
   * Takes the class of the value in row 1 and falls back to Object if reading it throws.
   */
  public Class getColumnClass(int columnIndex){
    try {
      return getValueAt(1, columnIndex).getClass();
    } catch (Exception e) {
      return Object.class;
    }
  }

  // ------------------------
  // ---- Event handling ----
  //
  public void setCurrentPlayer(int player){
    currentPlayer = player;
  }

  public int getCurrentPlayer(){
    return currentPlayer;
  }

  public void setCountryOwner(int countryCode, int ownerCode){    
    Integer p = new Integer(ownerCode);

    // Records the owner as a player who has taken part, once per player.
    if(!playingPlayers.contains(p))
      playingPlayers.add(p);

    reloadTableData();
  }

  public void setCountryArmies(int countryCode, int armies){
    reloadTableData(); 
  }

  public void nextPlayer() {
  }

  public void gotoPlayer(int player){
	setCurrentPlayer(player);
    Integer p = new Integer(getCurrentPlayer());
    if(!playingPlayers.contains(p))
      playingPlayers.add(p);
	reloadTableData();
  }

  public void resetPlayer() {
  }

  public void selectCountry(int code) {
  }

  public void explode(int code) {
  }

  public void gameOver(String endText) {
  }

  /**
   * Synchronized with reloadTableData() so a reset cannot interleave with a rebuild.
   */
  public synchronized void reset() {
    deadPlayers = new Vector();
    playingPlayers = new Vector();
    alivePlayers = 0;
    playerPositions = null;
  }

  private synchronized void reloadTableData(){
    try{
      if(playerPositions == null){
        playerPositions = new int[getRowCount()];

        for(int i =0; i < playerPositions.length; i++){
          playerPositions[i] = 0;
        }//for
      }//if

      // this is the main thing: adding a player to the vector of dead players
      for(int i = 0; i < getRowCount(); i++) {
        Integer integer = new Integer(i);
        // A player counts as dead once the game is at or past the PLAY phase and owns no
        // countries; once added, it stays in the list.
        if( !deadPlayers.contains(integer) && control.stats.getOwned(i) == 0 && control.world.gamePhase >= LuxWorld.PLAY) {
          deadPlayers.add(integer);
    	}
      }

      alivePlayers = getRowCount() - deadPlayers.size();

      int player = 0;

      //add the dead players to the bottom of the table
      if(deadPlayers.size() > 0){
        // Dead players fill rows from the bottom in the order they died, e.g. with 4 rows and dead
        // [2,0], row 3 gets player 2 and row 2 gets player 0.
        for(int row = getRowCount()-1; row >=0 ; row--){
          if(getRowCount()-row <= deadPlayers.size()){
            player = ((Integer)deadPlayers.elementAt(getRowCount()-row-1)).intValue();
            playerPositions[row] = player;
          }
        }
      }

      //add remaining players at the top
      int offset = 0;
      // Live players fill rows from the top, counting on from the current player with wrap-around
      // and skipping the dead. E.g. 4 players, current 3 and player 0 dead give rows [3,1,2,0].
      for(int i = 0; i < alivePlayers; i++){
        player =  ((getCurrentPlayer() + offset)%getRowCount());
        while(deadPlayers.contains(new Integer(player))){
          offset++;
          player = ((getCurrentPlayer() + offset)%getRowCount());
        }
        playerPositions[i] = player;
        offset++;
      }
    } catch(Exception e) {
      System.out.println("PI caught an exception in reloadTableData. This could happen if some players were changed to <no player> or vice versa");
      e.printStackTrace();
    }
    fireTableDataChanged();
  }

  /**
   * Hides the window and drops the references to the frames, tables and controller.
   */
  void kill() {
    // hide the frame
    playerInfoWindow.hide();

    playerInfoWindow = null;
    playerInfoWindowMini = null;
    playerTableView = null;
    playerTableViewMini = null;
    control = null;
    // let the garbage collection take care of the rest ...
  }

  // ------------------------------
  // Window listener related things

  public void windowOpened(WindowEvent e) { }
  /**
   * Closing and disposing go through the same cleanup.
   */
  public void windowClosed(WindowEvent e) { windowClosing(e); }
  public void windowClosing(WindowEvent e) { 
	// Unregistering stops game events from reaching this model; clearing control makes isActive()
	// false, and the pref records the window as closed.
	if (control != null && control.viewManager != null) control.viewManager.removeObserver(this);
	control = null;
    Prefs.putBoolean("playerInfoWasOpen", false);
  }

  public void windowActivated(WindowEvent e) { }
  public void windowDeactivated(WindowEvent e) { }
  public void windowIconified(WindowEvent e) { }
  public void windowDeiconified(WindowEvent e) { }
}
