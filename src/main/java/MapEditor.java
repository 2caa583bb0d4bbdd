/*
 * Swing panel for tracing country outlines as polygons over an optional background image. In draw
 * mode each mouse press adds a point to the active shape, and Space closes it, or drops it if it
 * has fewer than three points. In edit mode a press grabs the first vertex found under the cursor,
 * dragging moves it, and release lets it go. The combo box under the panel picks the mode by
 * index. Its "Load Background" entry is an action rather than a mode, and afterwards the selection
 * is put back to the current mode.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MapEditor extends JPanel implements MouseListener, KeyListener, MouseMotionListener {

  /**
   * Holds the combo box index, so 0 is draw and 1 is edit; other values paint only the background.
   */
  private int mode;
  private static final int DRAW_SHAPES = 0;
  private static final int EDIT_SHAPES = 1;

  /**
   * Every shape in painting order. The shape still being drawn is in here too, so it shows while
   * still open.
   */
  private List shapes = new Vector();
  private CountryShape activeShape;

  private JFrame window;
  private JComboBox modeBox;

  /**
   * Stretched to the panel's full size when painted.
   */
  private Image background;

  public MapEditor() {
    mode = DRAW_SHAPES;
    addMouseListener(this);
    addMouseMotionListener(this);
    addKeyListener(this);
  }

  public void paintComponent(Graphics graphics) {
    super.paintComponent(graphics);
    Graphics2D g = (Graphics2D)graphics;

    if(background != null) {
      g.drawImage(background, 0, 0, getWidth(), getHeight(), this);
    }

    // Draw mode uses thick outlines. Edit mode draws thin outlines first and then the vertices, so
    // the points sit on top.
    if(mode == DRAW_SHAPES) {
      g.setStroke(new BasicStroke(3));
      g.setColor(Color.BLACK);
      for(int i = 0; i < shapes.size(); i++) {
        ((CountryShape)shapes.get(i)).draw(g);
      }
    } else if(mode == EDIT_SHAPES) {
      g.setColor(Color.BLACK);
      g.setStroke(new BasicStroke(1));
      for(int i = 0; i < shapes.size(); i++) {
        ((CountryShape)shapes.get(i)).draw(g);
      }

      g.setStroke(new BasicStroke(3));
      for(int i = 0; i < shapes.size(); i++) {
        ((CountryShape)shapes.get(i)).drawPoints(g);
      }
    }
  }

  /**
   * Set by a press in edit mode and cleared on release; drags only act while it is set.
   */
  private CountryShape editingShape;
  public void mousePressed(MouseEvent e) {
    if (mode==DRAW_SHAPES) {
      // The first press after a shape is finished starts a new one and lists it at once.
      if (activeShape==null) {
    	activeShape = new CountryShape();
    	shapes.add(activeShape);
      }
      activeShape.addPoint(e.getPoint());
      repaint();
    } else if (mode==EDIT_SHAPES) {
      // The first shape in list order with a point under the cursor wins; its point index is kept
      // in pointID for mouseDragged().
      for(int i = 0; i < shapes.size(); i++) {
        pointID = ((CountryShape)shapes.get(i)).getPointAt(e.getPoint());
        if(pointID != -1) {
          editingShape = (CountryShape)shapes.get(i);
          return;
        }
      }
    }
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
    if(mode == EDIT_SHAPES) {
      editingShape = null;
      pointID = -1;
    }
  }

  public void mouseEntered(MouseEvent e) { }
  public void mouseExited(MouseEvent e) { }

  /**
   * -1 means no vertex is grabbed.
   */
  private int pointID = -1;
  public void mouseDragged(MouseEvent e) {
    if(mode == EDIT_SHAPES && editingShape != null) {
      editingShape.movePointTo(pointID, e.getPoint());
      repaint();
    }
  }

  public void mouseMoved(MouseEvent e) { }


  public void keyPressed(KeyEvent e) {
    if(mode == DRAW_SHAPES) {
      // Space finishes the current shape, e.g. a shape with two points is removed while one with
      // three or more is closed.
      if(e.getKeyCode() == KeyEvent.VK_SPACE) {
        if(activeShape == null)
          return;

        if(activeShape.pointCount() < 3)  // A Polygon has to have 3 points, which are automatically closed
          shapes.remove(activeShape);
	    else
          activeShape.close();

        activeShape = null;

        repaint();
      }
    }
  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
  }

  /**
   * Needed so the panel can hold keyboard focus and receive the Space key.
   */
  public boolean isFocusable() {
    return true;
  }

  public static void main(String[] args) {
    MapEditor ed = new MapEditor();

    ed.initWindow();
  }


  public void initWindow() {
	window = new JFrame("Map Editor");
	JPanel root = new JPanel(new BorderLayout());

    setPreferredSize(new Dimension(600, 400));
    root.add(this, BorderLayout.CENTER);

    modeBox = new JComboBox(new Object[] {"Draw Shapes",
                                          "Edit Shapes",
                                          "Load Background",
                                          "More later..."});

    // Kept unfocusable so focus stays on the panel and key presses keep reaching keyPressed().
    modeBox.setFocusable(false);
    modeBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if(modeBox.getSelectedItem().equals("Load Background")) {
          FileDialog d = new FileDialog(window, "Select an image", FileDialog.LOAD);
          d.pack();
          d.show();

          String dir = d.getDirectory();
          String file = d.getFile();
          d.dispose();

          // Directory or file is null when the dialog is cancelled, and then nothing changes.
          if(dir != null && file != null) {
            try {
              ImageIcon icon = new ImageIcon(dir+file);
              // ImageIcon loads the file before returning; any status other than COMPLETE goes to
              // the error dialog and keeps the old background.
              if(icon.getImageLoadStatus() != MediaTracker.COMPLETE)
                throw new Exception("not an image");
              background = icon.getImage();
            } catch(Exception ex) {
              JOptionPane.showMessageDialog(window, "There was an error trying to load that file. Maybe it is not an image.");
            }
            repaint();
          }

          // Puts the selection back on the current mode, since loading a background is not a mode.
          modeBox.setSelectedIndex(mode);
        } else {
          // Choosing "More later..." sets mode to 3, which matches neither constant, so only the
          // background is painted and clicks do nothing.
          mode = modeBox.getSelectedIndex();
          repaint();
        }
      }
    });
    root.add(modeBox, BorderLayout.SOUTH);

    window.setContentPane(root);

    window.pack();
    window.show();
  }

}
