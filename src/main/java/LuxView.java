/*
 * Draws a territory-conquest board as a Swing panel and turns mouse presses into country clicks
 * for the game controller. Setup runs in a set order: init, then the sizing calls
 * (setNumCountries, setNumContinents, setColors), then the per-country setters such as setShape,
 * then loadTheme; paintComponent shows only the loading message while loadText is non-null. Each
 * paint draws a cached board image holding the theme background, the textured countries, the lower
 * lines, the filler pictures and the borders. Owner colours, army counts, cards, helper text and
 * explosion frames are drawn over it every time. Three timer threads feed the panel: the flash
 * timer pulses the selected country, the turn timer counts down seconds, and the Ticker steps
 * explosion frames. Sounds, name fragments and the list of live views are static, so
 * setBorderWidth and reloadTheme reach every open view.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.Transparency;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

public class LuxView extends JPanel implements LuxObserver, MouseListener {

    /**
     * Countdown used only by gameOver while it schedules its twenty delayed explosions.
     */
    private int explosionsLeft;

    /**
     * Static, yet init reassigns it on every view, so all views play the players created by the
     * most recent init.
     */
    private static SoundPlayer gameOverSound;
    private static SoundPlayer[] explosionSounds;
    /**
     * Text for the bottom-left box; null hides the box, and each newline starts a new row.
     */
    String helperText;

    /**
     * Country outlines in screen coordinates, already flipped by setShape; the index is the
     * country code that every per-country array shares.
     */
    private GeneralPath[] shapes;
    /**
     * Cached bounds of each shape, used for a cheap rejection before the costlier contains test
     * and as the region to repaint.
     */
    private Rectangle[] shapeBounds;

    /**
     * Continent index of each country; it selects the entry in contColors and contBounds.
     */
    private int[] contCodes;
    /**
     * Owning player of each country, -1 for none; it indexes colors.
     */
    private int[] ownerCode;
    private int[] armies;
    private String[] countryNames;
    /**
     * Optional label position per country; null makes the painter fall back to getCenterOf.
     */
    private Point2D[] armyLocation;
    /**
     * Refilled at the start of every paint with whether each country's bounds meet the clip, and
     * read by the fill loops so countries outside it are skipped.
     */
    private boolean[] redrawMemory;

    GameController control;

    /**
     * Theme images: background is stretched under the whole board, foreground is used as a texture
     * inside the countries.
     */
    private Image background, foreground;
    private Color linesColor;
    private String gameOverText;
    private boolean cardsMode;
    /**
     * Parallel arrays rebuilt by showCards with one slot per card; a wild card's point stays null
     * until it is placed.
     */
    private Card[] cards;
    private String[] cardName;
    private Point[] cardPoint;
    private Rectangle[] cardRect;
    private boolean[] cardHighlight;
    private boolean[] wildCard;
    private boolean inCardsPhase;
    /**
     * Card faces indexed by card symbol 0 to 2, with slot 3 for the wild card.
     */
    private Image[] normalCards, hilightedCards;
    private static Dimension cardSize;
    /**
     * Country that flashes, -1 when none is selected.
     */
    private int selectedCountry;
    /**
     * Created on the first selection and left running until kill cancels it.
     */
    private java.util.Timer flashTimer;
    private int flashDelay;
    /**
     * Direction of the pulse: true while the white overlay fades out, false while it builds up.
     */
    private boolean selectedIsWhite;
    private float selectedAlpha = 0.0f;
    /**
     * Player colours carry shapeAlpha transparency; contColors holds one border colour per
     * continent.
     */
    private Color[] colors, contColors;
    private Color contBorderColor;

    /**
     * Lazily filled per-continent caches: the union of member bounds and the display name.
     */
    private java.awt.Rectangle[] contBounds;
    private String[] contName;
    /**
     * Lines in lines are baked into the cached board; lines in aboveLines are drawn over the
     * country fills on every paint.
     */
    private Vector lines, aboveLines;

    /**
     * While non-null, paint shows only this message and mouse presses are ignored.
     */
    private String loadText;

    private Rectangle oneDigitRect, twoDigitRect, threeDigitRect;
    /**
     * Seed offset for generated card names: clearView draws a new value per game, so names differ
     * between games but stay fixed within one.
     */
    private int cardPlus;

    /**
     * Alpha values for country fills, continent borders and the wide cyan outline.
     */
    private float shapeAlpha = 0.71f;
    private float borderAlpha = 0.77f;
    private float outlineAlpha = 0.44f;
    /**
     * outlineWidth is always derived from borderWidth in setBorderWidthNonStatic.
     */
    private int borderWidth, outlineWidth;

    /**
     * Theme pictures drawn in open sea; fillerPoints holds each placed picture's top-left corner,
     * or null when unplaced.
     */
    private ImageIcon[] fillerImages;
    /**
     * False tells createBackgroundImage to run placement before the next board is built.
     */
    private boolean placedFiller;
    private Point2D[] fillerPoints;

    /**
     * Shared by colours, names, card placement and explosions; setNumContinents reseeds it with
     * the board number.
     */
    private Random rand;

    /**
     * Wall-clock millisecond time at which the current turn began, -1 before any turn.
     */
    private long turnTimerStart = -1;

    /**
     * Timer text and its position, recorded by drawHelperText so turnTimerTick can repaint just
     * that strip.
     */
    private String timerString;
    private int timerStringX, timerStringWidth;

    private boolean ticking = false;
    private Timer turnTimer;

    private static SoundPlayer turnExpiredSound;
    /**
     * Seconds left in the turn, computed by turnTimerTick and shown by drawHelperText.
     */
    private int turnSecondsLeft;
    /**
     * Every view that has run init and has not been killed; the static broadcast methods walk this
     * list.
     */
    private static List luxViews = new Vector<LuxView>();

    /**
     * Name fragments, filled once by the first init and shared by every view.
     */
    private static String preModifiers[], starts[], ends[],
            postModifiers[];
    /**
     * Each image is a horizontal strip of frames, with frame counts in animationFrameNumber and
     * frame sizes in animationFrameSize, both indexed by strip.
     */
    private Image[] animations;
    private int[] animationFrameNumber;
    private Dimension size100, size64;

    private Dimension[] animationFrameSize;
    /**
     * Twenty slots of active animations: position, frames shown so far and strip index, with a
     * null point marking a free slot.
     */
    private Point[] animationPoint;

    private int[] animationFrameCount,
            animationNumber;

    private String currentTheme;
    /**
     * Allocated with one slot per country, yet indexed by continent when labels are drawn.
     */
    private Point[] contLabelLocation;
    private static String helpBegin, helpEnd;

    /**
     * Largest nearly square free area found by placeFillerImages; a call that finds no free area
     * leaves the previous rectangle in place.
     */
    Rectangle2D bigRect;
    /**
     * When true, paint shows continent colours and bonus labels, and the next mouse press switches
     * the mode off.
     */
    private boolean continentMode = false;

    /**
     * Only stores the controller and shows the first loading message; init does the real setup.
     */
    public LuxView(GameController con) {
        setLoadText(Translator.getString("CreatingTheGame"));
        control = con;
    }

    public void init() {
        setBackground(java.awt.Color.black);
        // Sets the border widths before anything is drawn, so the first cached board already uses
        // them.
        setBorderWidthNonStatic(Prefs.getInt("countryBorderWidth", 7));

        // The translated text and name fragments are static, so only the first view loads them.
        if (helpBegin == null) {
            setLoadText("loading static data");

            helpBegin = Translator.getString("sTurnBefore");
            helpEnd = Translator.getString("sTurn");

            preModifiers = new String[]{"New ", "Old ", "Upper ", "Lower ", "Republic of ", "United ", "East ", "West ", "North ", "South ", "Free "};
            starts = new String[]{"Uz", "Cyp", "Can", "Lat", "Russ", "Mex", "Per", "Braz", "Slov", "Chin", "Jap", "Cauc", "Green", "Is", "Proc", "Ken", "Con", "Afr", "Aus", "Ore", "Ark", "Flon", "Vir", "Québ", "Rüt", "Sør", "Ital", "Spok", "Khaz", "Djib", "Chech", "Kol", "Mus", "Cthon", "Q", "El"};
            ends = new String[]{"ica", "aq", "ane", "é", "ubi", "go", "an", "a", "il", "land", "ya", "ia", "ico", "stan", "istan", "ada", "u", "us", "isis", "alia", "øn", "ük", "egon", "ypt", "emnos", "éc"};
            postModifiers = new String[]{" Kingdom", " Duchy", " Proper", " Vale", " Valley", " Heights", " Minor", " Knell"};
        }

        setLoadText("loading images");
        turnTimer = new java.util.Timer();
        rand = new Random();
        // Cards are drawn at their image size; showCards places country cards 85 and 60 pixels
        // up-left of the country centre, half of this 170 by 120.
        cardSize = new Dimension(170, 120);
        selectedCountry = -1;
        selectedIsWhite = false;
        cardsMode = false;
        flashDelay = 100;
        normalCards = new Image[4];
        hilightedCards = new Image[4];
        normalCards[0] = getImageIconNamed("card_soldier.png").getImage();
        hilightedCards[0] = getImageIconNamed("card_soldier_over.png").getImage();
        normalCards[1] = getImageIconNamed("card_tank.png").getImage();
        hilightedCards[1] = getImageIconNamed("card_tank_over.png").getImage();
        normalCards[2] = getImageIconNamed("card_jet.png").getImage();
        hilightedCards[2] = getImageIconNamed("card_jet_over.png").getImage();
        normalCards[3] = getImageIconNamed("card_wild.png").getImage();
        hilightedCards[3] = getImageIconNamed("card_wild_over.png").getImage();
        lines = new Vector();
        aboveLines = new Vector();
        oneDigitRect = new Rectangle(0, 0, 10, 13);
        twoDigitRect = new Rectangle(0, 0, 20, 13);
        threeDigitRect = new Rectangle(0, 0, 30, 13);
        linesColor = java.awt.Color.white;
        // Registering with the view manager is what makes this panel receive observer calls such
        // as setShape and showCards.
        this.control.viewManager.addObserver(this);
        addMouseListener(this);

        // Strip 0 is the poof and strips 1 to 4 are explosions; this order must match the two
        // arrays below and the choice table in orderExplosion.
        animations = new Image[]{getImageIconNamed("poof_hor.png").getImage(),
            getImageIconNamed("explosion1.png").getImage(), getImageIconNamed("explosion2.png").getImage(),
            getImageIconNamed("explosion3.png").getImage(), getImageIconNamed("explosion4.png").getImage()};

        animationFrameNumber = new int[]{5, 16, 21, 10, 21};
        size100 = new Dimension(100, 100);
        size64 = new Dimension(64, 64);
        animationFrameSize = new Dimension[]{size100, size100, size100, size64, size64};

        // Twenty slots cap the animations running at once; orderExplosion drops a request when
        // every slot is busy.
        animationPoint = new Point[20];
        animationFrameCount = new int[animationPoint.length];
        animationNumber = new int[animationPoint.length];

        setLoadText("loading sounds");
        gameOverSound = new SoundPlayer("gameOver.aiff");
        turnExpiredSound = new SoundPlayer("Morse.aiff");
        // Ten slots over three files: a uniform pick plays the first two files four times in ten
        // each and the third two times in ten.
        explosionSounds = new SoundPlayer[10];
        explosionSounds[0] = new SoundPlayer("attack01.aiff");
        explosionSounds[1] = new SoundPlayer("attack02.aiff");
        explosionSounds[2] = new SoundPlayer("attack03.aiff");
        explosionSounds[3] = new SoundPlayer("attack01.aiff");
        explosionSounds[4] = new SoundPlayer("attack02.aiff");
        explosionSounds[5] = new SoundPlayer("attack03.aiff");
        explosionSounds[6] = new SoundPlayer("attack01.aiff");
        explosionSounds[7] = new SoundPlayer("attack02.aiff");
        explosionSounds[8] = new SoundPlayer("attack01.aiff");
        explosionSounds[9] = new SoundPlayer("attack02.aiff");

        // Joins the static list so setBorderWidth and reloadTheme reach this view; kill removes it
        // again.
        luxViews.add(this);

        if (control.ops.useTurnTimer) {
            // Ticks start after one second and repeat every second on the timer's own thread, not
            // the Swing thread.
            turnTimer.schedule(new TurnTimerTask(this), 1000, 1000);
        }

        setLoadText("visuals are initialized");

    }

    @Override
    public String getToolTipText(MouseEvent event) {
        // Because the lookup picks the first or last match at random, an area where shapes overlap
        // may show either country's name; returning null shows no tooltip.
        int targetCode = getCountryCodeFromPoint(event.getPoint());
        if (targetCode != -1) {
            return countryNames[targetCode];
        } else {
            return null;
        }
    }

    public String getTheme() {
        return currentTheme;
    }

    /**
     * Calls equals on currentTheme, so a theme must already have been loaded; the preference is
     * saved only after loading.
     */
    public void changeTheme(String newTheme) {
        if (currentTheme.equals(newTheme)) {
            return;
        }
        loadTheme(newTheme);
        Prefs.put("theme", newTheme);
    }

    void loadTheme(String named) {
        try {
            // A null name means the saved preference, which defaults to Ocean.
            if (named == null) {
                named = Prefs.get("theme", "Ocean");
            }

            // Asking for the theme already loaded only drops the cached board images, so the next
            // paint rebuilds them from the same files.
            if (named.equals(currentTheme)) {
                mapBackground = null;
                mapBackgroundCards = null;
                return;
            }
            currentTheme = named;

            background = null;
            foreground = null;
            linesColor = java.awt.Color.white;

            Vector fillerPicts = new Vector();

            boolean foundTheme = false;

            // Only one place is searched: the Themes folder under the support folder, with the
            // theme name as subfolder.
            String[] themeLocations = new String[]{
                LuxController.supportFolderPath() + "Themes" + File.separator + named};

            for (int l = 0; l < themeLocations.length; l++) {
                try {
                    File themeDir = new File(themeLocations[l]);

                    if (themeDir != null && themeDir.isDirectory()) {
                        foundTheme = true;
                        File[] themeFiles = themeDir.listFiles();

                        for (int i = 0; i < themeFiles.length; i++) {
                            // The file name decides the role: black.color turns the lower lines
                            // black, background.* and foreground.* set those images by prefix, and
                            // every other file is tried as a filler picture.
                            if (themeFiles[i].getName().equalsIgnoreCase("black.color")) {
                                linesColor = java.awt.Color.black;
                            } else if (themeFiles[i].getName().startsWith("background.")) {
                                background = new ImageIcon(themeFiles[i].getPath()).getImage();
                            } else if (themeFiles[i].getName().startsWith("foreground.")) {
                                foreground = new ImageIcon(themeFiles[i].getPath()).getImage();
                                // A new foreground drops the cached texture and both cached boards
                                // so they are rebuilt from it.
                                foregroundPaint = null;
                                mapBackground = null;
                                mapBackgroundCards = null;
                            } else {
                                try {
                                    fillerPicts.add(new ImageIcon(themeFiles[i].getPath()));
                                } catch (java.lang.Throwable t) {
                                    System.out.println(themeFiles[i].getName() + " could not be loaded as an image file");
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }

            // Asks the plugin manager to look for the missing theme, then loads Ocean instead.
            if (!foundTheme) {
                debug("Lux -> Couldn't find the specified theme (" + named + "). Loading 'Ocean' instead.");
                PluginManager.getInstance().lookForTheme(named);
                loadTheme("Ocean");
                return;
            }

            // A theme without its own foreground gets one of the bundled land textures.
            if (foreground == null) {
                setForeground();
            }

            // Every picture starts unplaced; positions are chosen by placeFillerImages.
            fillerPoints = new Point2D.Double[fillerPicts.size()];
            fillerImages = new ImageIcon[fillerPicts.size()];

            for (int i = 0; i < fillerPicts.size(); i++) {
                fillerImages[i] = (ImageIcon) fillerPicts.get(i);
                fillerPoints[i] = null;
            }

            placedFiller = false;

            // During loading, placement waits for the first board build, which sees placedFiller
            // false; otherwise pictures are placed and shown at once.
            if (loadText == null) {
                placeFillerImages();
                repaint();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void togglePictures() {
        // Switching off clears every placed point; switching on places again. Both paths drop the
        // cached boards so the change shows on the next paint.
        if (Prefs.getInt("usePictures", 1) == 1) {
            for (int i = 0; i < fillerPoints.length; i++) {
                fillerPoints[i] = null;
            }
            Prefs.putInt("usePictures", 0);
        } else {
            placedFiller = false;
            Prefs.putInt("usePictures", 1);
            placeFillerImages();
        }

        mapBackground = null;
        mapBackgroundCards = null;
        repaint();
    }

    public void setColors(String[] newColors) {
        // Each colour string is parsed and given shapeAlpha transparency, and the same array goes
        // to the bottom bar so both views agree.
        colors = new Color[newColors.length];
        for (int i = 0; i < newColors.length; i++) {
            colors[i] = GraphicsTool.transparent(
                    LuxController.colorFromString(newColors[i]), shapeAlpha);
        }

        control.bottomBarView.setColors(colors);
    }

    /**
     * Returns the opaque form of the player's fill colour; player must be a valid index into
     * colors.
     */
    public Color getColor(int player) {
        return GraphicsTool.solid(colors[player]);
    }

    public void setCountryContinents(int[] codes) {
        contCodes = codes;
    }

    public void setNumContinents(int numContinents) {
        // Must run before painting, since it creates the continent arrays the painter indexes
        // through contCodes.
        contBorderColor = GraphicsTool.transparent(java.awt.Color.cyan, outlineAlpha);

        contColors = new Color[numContinents];
        contBounds = new Rectangle[numContinents];
        contName = new String[numContinents];

        // Nine darker colours are used first, then five brighter ones.
        Color[] possibleContColors1 = {
            new java.awt.Color(0.5f, 0.0f, 0.0f, borderAlpha),
            new java.awt.Color(0.0f, 0.5f, 0.0f, borderAlpha),
            new java.awt.Color(0.0f, 0.0f, 0.5f, borderAlpha),
            new java.awt.Color(1.0f, 1.0f, 0.0f, borderAlpha),
            new java.awt.Color(1.0f, 0.0f, 0.75f, borderAlpha),
            new java.awt.Color(0.0f, 0.75f, 1.0f, borderAlpha),
            new java.awt.Color(0.5f, 0.0f, 0.5f, borderAlpha),
            new java.awt.Color(1.0f, 0.5f, 0.0f, borderAlpha),
            new java.awt.Color(0.0f, 0.0f, 0.0f, borderAlpha)};

        Color[] possibleContColors2 = {
            new java.awt.Color(1.0f, 0.0f, 0.0f, borderAlpha),
            new java.awt.Color(0.0f, 1.0f, 0.0f, borderAlpha),
            new java.awt.Color(0.0f, 0.0f, 1.0f, borderAlpha),
            GraphicsTool.transparent(java.awt.Color.darkGray, borderAlpha),
            GraphicsTool.transparent(java.awt.Color.lightGray, borderAlpha)};

        int i;
        int choice;
        // Seeding with the board number makes the same board get the same continent colours each
        // time. With 11 continents, the first nine take every colour of the first palette in
        // shuffled order and the last two take two of the second.
        rand.setSeed(control.ops.boardNumber);
        // The do-while rerolls until it hits an unused entry, which always exists because the loop
        // stops once the palette is used up.
        for (i = 0; i < contColors.length && i < possibleContColors1.length; i++) {
            do {
                choice = rand.nextInt(possibleContColors1.length);
            } while (possibleContColors1[choice] == null);
            contColors[i] = possibleContColors1[choice];
            possibleContColors1[choice] = null;
        }

        // Continents past the fourteenth palette entry all get translucent black, with a console
        // note.
        for (; i < contColors.length; i++) {
            if (i >= (possibleContColors1.length + possibleContColors2.length)) {
                contColors[i] = GraphicsTool.transparent(java.awt.Color.black, borderAlpha);
                if (numContinents > 12) {
                    System.out.println("LuxView.setNumContinents() -> " + "not enough colors. using black.");
                }
            } else {
                do {
                    choice = rand.nextInt(possibleContColors2.length);
                } while (possibleContColors2[choice] == null);
                contColors[i] = possibleContColors2[choice];
                possibleContColors2[choice] = null;
            }
        }
    }

    /**
     * A null colour keeps the colour picked by setNumContinents.
     */
    void setContinentColor(int code, Color col) {
        if (col != null) {
            contColors[code] = col;
        }
    }

    /**
     * Parses "x,y" and shifts it 5 left and 7 up without flipping Y, so "100,200" becomes
     * (95,193). A string without a comma makes substring throw.
     */
    void setContinentLabelLocation(int cont, String loc) {
        if (loc == null) {
            return;
        }
        int commaLoc = loc.indexOf(",");
        contLabelLocation[cont] = new java.awt.Point(
                Integer.parseInt(loc.substring(0, commaLoc)) - 5,
                Integer.parseInt(loc.substring(commaLoc + 1)) - 7);
    }

    public void setNumCountries(int n) {
        // Sizes every per-country array, so it must run before setShape and the other per-country
        // setters.
        shapes = new GeneralPath[n];
        shapeBounds = new java.awt.Rectangle[n];
        ownerCode = new int[n];
        armies = new int[n];
        countryNames = new String[n];
        armyLocation = new java.awt.geom.Point2D[n];
        redrawMemory = new boolean[n];
        contLabelLocation = new java.awt.Point[n];

        for (int i = 0; i < n; i++) {
            // Countries start unowned with one army, which the default oneLessArmy preference
            // shows as no label.
            ownerCode[i] = -1;
            armies[i] = 1;
        }
        setToolTipText("tooltip"); //this is silly, but it registers itself for the tool tip reply
        // The shared manager's delay applies to every component in the application, not only this
        // panel.
        ToolTipManager.sharedInstance().setInitialDelay(200);
    }

    @Override
    public void reset() {
    }

    /**
     * Prepares for a new game: fresh line lists, a new card-name seed, no game-over or helper
     * text, and no selection. The filler pictures are re-placed the next time a cached board is
     * rebuilt.
     */
    public void clearView() {
        lines = new Vector();
        aboveLines = new Vector();
        cardsMode = false;
        cardPlus = new Random().nextInt();
        gameOverText = null;
        placedFiller = false;
        helperText = null;
        selectCountry(-1);
        control.bottomBarView.clearView();
    }

    /**
     * Lighter than clearView: lines, the card-name seed and the selection are kept.
     */
    public void clearViewForReuse() {
        cardsMode = false;
        gameOverText = null;
        placedFiller = false;
        helperText = null;
        repaint();
    }

    @Override
    public void setShape(int j, java.awt.geom.GeneralPath shape) {
        // Flipping Y against the board height turns map coordinates that grow upward into screen
        // coordinates that grow downward; the bounds are cached from the flipped shape.
        shapes[j] = GraphicsTool.reverseY(shape, this.control.ops.height);
        shapeBounds[j] = shapes[j].getBounds();
    }

    /**
     * Parses "x,y", moves x 2 left and flips y: "120,80" on a board 400 high gives (118,320). A
     * string without a comma makes substring throw.
     */
    void setArmyLocation(int code, String loc) {
        if (loc == null) {
            return;
        }

        int commaLoc = loc.indexOf(",");
        armyLocation[code] = new java.awt.geom.Point2D.Double(
                Integer.parseInt(loc.substring(0, commaLoc)) - 2,
                this.control.ops.height - Integer.parseInt(loc.substring(commaLoc + 1)));
    }

    /**
     * Passing null ends the loading screen and lets mouse presses through.
     */
    public void setLoadText(String text) {
        loadText = text;
        repaint();
    }

    public void setHelperText(String text) {
        // Null builds the default turn text, leaving out a space when helpBegin is empty or
        // helpEnd starts with an apostrophe. With helpBegin "", player "Red" and helpEnd "'s
        // turn", the result is "Red's turn".
        if (text == null) {
            text = helpBegin + (helpBegin.equals("") ? ""
                    : " ") + control.ops.playerNames[control.world.currentPlayer]
                    + (helpEnd.startsWith("'")
                    ? "" : " ") + helpEnd;
        }

        // Repaints only when the text actually changes.
        if (!text.equals(helperText)) {
            helperText = text;
            repaint();
        }
    }

    /**
     * Appends as a new row, or starts the text when there is none.
     */
    public void addHelperText(String text) {
        if (helperText == null) {
            helperText = text;
        } else {
            helperText = helperText + "\n" + text;
        }

        repaint();
    }

    /**
     * Synchronized with flash, because the flash timer thread reads selectedCountry while the
     * Swing thread changes it.
     */
    public synchronized void selectCountry(int country) {
        if (selectedCountry == country) {
            return;
        }
        if (selectedCountry != -1) {
            // Repainting the old country's area erases its white overlay.
            repaint(shapeBounds[selectedCountry]);
        }
        selectedCountry = country;
        if (selectedCountry != -1) {
            scheduleFlash(0);
        }
    }

    /**
     * The first call starts one fixed-rate timer that fires every 100 ms; later calls find it
     * running and do nothing.
     */
    private void scheduleFlash(int delayInMillis) {
        if (flashTimer == null) {
            flashTimer = new java.util.Timer();
            flashTimer.scheduleAtFixedRate(new FlashTask(this), 100, 100);
        }
    }

    /**
     * Runs every 100 ms on the flash timer thread. selectedAlpha climbs by 0.1 to about 0.7, then
     * falls back to 0, and this is the alpha of the white overlay on the selected country.
     */
    public synchronized void flash(String dummy) {
        if (selectedCountry != -1) {
            // In cards mode the overlay is left alone, but the timer keeps running.
            if (!cardsMode) {
                // From zero, alpha rises by 0.1 each tick to about 0.7, then falls back, so one
                // pulse takes roughly fourteen ticks, about 1.4 seconds.
                if (selectedAlpha < 0.01) {
                    selectedIsWhite = false;
                }
                if (selectedAlpha > 0.69) {
                    selectedIsWhite = true;
                }
                if (selectedIsWhite) {
                    selectedAlpha -= 0.1;
                } else {
                    selectedAlpha += 0.1;
                }
                repaint(shapeBounds[selectedCountry]);
            }
            scheduleFlash(flashDelay);
        }
    }

    /**
     * With the turn timer on, the countdown restarts from the current wall-clock time.
     */
    public void gotoPlayer(int player) {
        if (control.ops.useTurnTimer) {
            turnTimerStart = new java.util.Date().getTime();
        }

        control.bottomBarView.gotoPlayer(player);
        setHelperText(null);
    }

    /**
     * Same restart as gotoPlayer, for the current player, with a console note of the start time.
     */
    public void resetPlayer() {
        if (control.ops.useTurnTimer) {
            turnTimerStart = (new java.util.Date()).getTime();
            debug("reset set start time: " + turnTimerStart);
        }
        control.bottomBarView.resetPlayer();
        setHelperText(null);
    }

    /**
     * Tries the bounds centre, then the points a quarter and three quarters across the centre
     * line, then a quarter and three quarters down it; the first point inside the shape wins, and
     * the centre is used if none is. Bounds (100,50,80,40) try (140,70), (120,70), (160,70),
     * (140,60), then (140,80).
     */
    private Point2D getCenterOf(int s) {
        Point2D center = new Point2D.Double(shapeBounds[s].getCenterX(), shapeBounds[s].getCenterY());
        if (shapes[s].contains(center)) {
            return center;
        }

        center = new Point2D.Double(
                shapeBounds[s].getX() + shapeBounds[s].getWidth() / 4, shapeBounds[s].getCenterY());
        if (shapes[s].contains(center)) {
            return center;
        }

        center = new Point2D.Double(
                shapeBounds[s].getX() + shapeBounds[s].getWidth() * 3 / 4,
                shapeBounds[s].getCenterY());
        if (shapes[s].contains(center)) {
            return center;
        }

        center = new Point2D.Double(
                shapeBounds[s].getCenterX(), shapeBounds[s].getY() + shapeBounds[s].getHeight() / 4);
        if (shapes[s].contains(center)) {
            return center;
        }

        center = new Point2D.Double(
                shapeBounds[s].getCenterX(),
                shapeBounds[s].getY() + shapeBounds[s].getHeight() * 3 / 4);
        if (shapes[s].contains(center)) {
            return center;
        }

        return new Point2D.Double(shapeBounds[s].getCenterX(), shapeBounds[s].getCenterY());
    }

    public void setCountryOwner(int country, int owner) {
        // Out-of-range codes are only logged; owner -1 is accepted and marks the country unowned.
        if (country < 0 || owner < -1 || country >= shapes.length || owner >= colors.length) {
            System.out.println("Lux -> luxView.setCountryOwner(" + country + ", " + owner + ") bad call");
            return;
        }

        ownerCode[country] = owner;
        repaint(shapeBounds[country]);
        // The bottom bar is repainted as well as the country.
        control.bottomBarView.repaint();
    }

    public void setCountryArmies(int country, int newArmies) {
        // Zero armies are accepted; negative counts and bad codes are only logged.
        if (country < 0 || newArmies < 0 || country >= shapes.length) {
            System.out.println("Lux -> luxView.setCountryArmies(" + country + ", " + newArmies + ") bad call");
            return;
        }
        armies[country] = newArmies;
        repaint(shapeBounds[country]);
        control.bottomBarView.repaint();
    }

    @Override
    public void showCards(Card[] thecards, boolean inPhase, Card[] selected) {
        boolean placedCard;
        Rectangle placerRect;

        inCardsPhase = inPhase;
        cards = thecards;

        cardRect = new Rectangle[cards.length];
        cardName = new String[cards.length];
        cardPoint = new java.awt.Point[cards.length];
        cardHighlight = new boolean[cards.length];
        wildCard = new boolean[cards.length];

        // Country cards are centred on their country: bounds (300,200,60,40) have centre
        // (330,220), so the card goes to (245,160).
        for (int i = 0; i < cards.length; i++) {
            cardHighlight[i] = false;
            // Code -1 marks a wild card, which gets a position in the next loop.
            if (cards[i].getCode() == -1) {
                wildCard[i] = true;
                cardPoint[i] = null;
                cardName[i] = new String(Translator.getString("WildCard"));
            } else {
                wildCard[i] = false;
                cardPoint[i] = new java.awt.Point(
                        (int) (shapeBounds[cards[i].getCode()].getX()
                        + shapeBounds[cards[i].getCode()].getWidth() / 2) - 85,
                        (int) (shapeBounds[cards[i].getCode()].getY()
                        + shapeBounds[cards[i].getCode()].getHeight() / 2) - 60);
                cardName[i] = new String(shapeName(cards[i].getCode()));
                cardRect[i] = new Rectangle(
                        (int) cardPoint[i].getX(), (int) cardPoint[i].getY(),
                        (int) cardSize.getWidth(),
                        (int) cardSize.getHeight());
            }
        }

        // Wild cards start at a random spot, which needs a board wider than 200 and taller than
        // 150 or nextInt throws. The spot then slides right past every card it overlaps; after
        // more than 30 tries an overlapping spot is taken anyway.
        for (int i = 0; i < cards.length; i++) {
            if (wildCard[i]) {
                placedCard = false;
                int tries = 0;
                while (!placedCard) {
                    placerRect = new Rectangle(
                            rand.nextInt(this.control.ops.width - 200),
                            rand.nextInt(this.control.ops.height - 150),
                            (int) cardSize.getWidth(), (int) cardSize.getHeight());
                    // If sliding pushes the rectangle past the right or bottom edge, this loop
                    // ends and the outer one picks a new random spot.
                    while (placerRect.getMaxX() < this.control.ops.width
                            && placerRect.getMaxY() < this.control.ops.height && !placedCard) {
                        boolean conflicted = false;
                        for (int c = 0; c < cards.length; c++) {
                            // A null point covers wild cards not placed yet, this one included, so
                            // they are not tested.
                            if (cardPoint[c] != null && placerRect.intersects(cardRect[c])) {
                                placerRect = new Rectangle(
                                        (int) (cardRect[c].getX() + cardRect[c].getWidth()),
                                        (int) placerRect.getY(), (int) placerRect.getWidth(),
                                        (int) placerRect.getHeight());
                                conflicted = true;
                            }
                        }
                        if (!conflicted || tries > 30) {
                            cardPoint[i] = new java.awt.Point((int) placerRect.getX(), (int) placerRect.getY());
                            cardRect[i] = placerRect;
                            placedCard = true;
                        }
                    }
                    tries++;
                }//not placed card

            }
        }
        //every card has been conscientiously placed, or at least once.

        if (inPhase && (selected != null)) {
            for (int i = 0; i < cards.length; i++) {
                if (cards[i] == selected[0] || cards[i] == selected[1] || cards[i] == selected[2]) {
                    cardHighlight[i] = true;

                    if (cards[i].getCode() != -1) {
                        cardName[i] = new String(shapeName(cards[i].getCode()));
                    }
                }
            }
        }

        // The loop body is empty: arrangeRects is called against the panel bounds, again while it
        // returns true, at most 30 times.
        for (int i = 0; i < 30 && GraphicsTool.arrangeRects(cardRect, bounds(), 10, 25); i++);
        cardsMode = true;
        repaint();
        // The bottom bar is told the card count and the value of the next card set.
        control.bottomBarView.showCards(cards.length, control.world.getNextCardSetValue());
    }

    /**
     * After this, cards is null, so getSelectedCards must not be called until showCards runs
     * again.
     */
    public void hideCards() {
        cardsMode = false;
        cards = null;
        cardRect = null;
        cardName = null;
        cardPoint = null;
        cardHighlight = null;
        repaint();
        control.bottomBarView.hideCards();
    }

    /**
     * Collects the highlighted cards in display order.
     */
    public Vector getSelectedCards() {
        Vector selected = new Vector();
        for (int i = 0; i < cards.length; i++) {
            if (cardHighlight[i]) {
                selected.add(cards[i]);
            }
        }
        return selected;
    }

    public boolean cardsMode() {
        return cardsMode;
    }

    void addLineBetweenPoints(ExtraLine line) {
        // The line is flipped into screen coordinates in place, like the country shapes.
        line.reverseY(this);

        // A lower line added after the board has been cached does not show until the cached board
        // is rebuilt, because only createBackgroundImage draws those lines.
        if (line.above) {
            aboveLines.add(line);
        } else {
            lines.add(line);
        }
    }

    void setCountryName(int code, String name) {
        // A null name keeps the generated name that shapeName makes.
        if (name == null) {
            return;
        }
        countryNames[code] = name;

    }

    /**
     * Builds a name from the fragments on first use, with a pre-modifier half the time, and caches
     * it so the continent keeps its name.
     */
    private String continentName(int cont) {
        if (contName[cont] == null) {
            String name = null;

            int format = rand.nextInt(100);
            if (format < 50) { //all three
                name = preModifiers[rand.nextInt(preModifiers.length)] + starts[rand.nextInt(starts.length)]
                        + ends[rand.nextInt(ends.length)];
            } // starts and ends
            else {
                name = starts[rand.nextInt(starts.length)] + ends[rand.nextInt(ends.length)];
            }

            contName[cont] = name;
        }// else it has already been named
        return contName[cont];
    }

    void setContinentName(int cont, String name) {
        if (name != null) {
            contName[cont] = name;
        }
    }

    private String shapeName(int index) {
        String name;

        // Code -1 is a wild card.
        if (index == -1) {
            return Translator.getString("WildCard");
        }

        if (countryNames[index] != null) {
            return countryNames[index];
        }

        // Seeding with index plus cardPlus gives a country the same made-up name for the whole
        // game; for example a first draw of 37 takes the post-modifier branch.
        Random rand = new Random(index + cardPlus);
        name = null;

        // all three: 30; mods: 15; neither: 55;

        int format = rand.nextInt(100);
        if (format < 30) { //preModifier is used
            name = preModifiers[rand.nextInt(preModifiers.length)] + starts[rand.nextInt(starts.length)]
                    + ends[rand.nextInt(ends.length)];
        } // starts and ends
        else if (format < 45) { //postModifier is appended
            name = starts[rand.nextInt(starts.length)] + ends[rand.nextInt(ends.length)]
                    + postModifiers[rand.nextInt(postModifiers.length)];
        } else {
            name = starts[rand.nextInt(starts.length)] + ends[rand.nextInt(ends.length)];
        }

        return name;
    }

    private void placeFillerImages() {

        // Clearing every point first means each call places at most one picture afresh.
        for (int f = 0; f < fillerImages.length; f++) {
            fillerPoints[f] = null;
        }

        if (Prefs.getInt("usePictures", 1) == 0 || fillerImages.length == 0) {
            return;
        }

        // The map is sampled on a 20 pixel grid, and a cell is free when its top-left point lies
        // outside every country; an 800 by 600 board gives 40 by 30 cells.
        int topX = control.ops.width / 20, topY = control.ops.height / 20;

        boolean[][] free = new boolean[topX][topY];

        for (int x = 0; x < topX; x++) {
            for (int y = 0; y < topY; y++) {
                if (isInShapes(new Point2D.Double(x * 20, y * 20)) != -1) {
                    free[x][y] = false;
                } else {
                    free[x][y] = true;
                }
            }
        }

        int height, width, area;
        int bigArea = 0;
        // From each free cell, height grows one cell at a time down the column; for each height,
        // width grows across while rows y to y+height-1 stay free. Only areas at most twice as
        // wide as tall and twice as tall as wide count: 6 by 2 cells is rejected, 4 by 2 gives
        // area 3200 and is accepted.
        for (int x = 0; x < topX; x++) {
            for (int y = 0; y < topY; y++) {
                if (free[x][y]) {
                    height = 0;
                    while (height + y + 1 < topY && free[x][y + height + 1]) {
                        height++;

                        width = 0;
                        boolean stillGrowingWidth = true;

                        while (stillGrowingWidth && x + width < topX) {
                            for (int h = 0; h < height && stillGrowingWidth; h++) {
                                if (!free[x + width][y + h]) {
                                    stillGrowingWidth = false;
                                }
                            }
                            if (stillGrowingWidth) {
                                width++;
                            }
                        }

                        area = width * height * 20 * 20;

                        if (area > bigArea && width <= 2 * height && height <= 2 * width) {
                            bigArea = area;
                            bigRect = new Rectangle2D.Double(x * 20, y * 20, width * 20, height * 20);
                        }
                    }
                }
            }
        }

        if (bigRect == null) {
            return;
        }

        boolean placedImage;
        Rectangle2D fillerRect;
        int start, f;

        placedImage = false;
        // Starting from a random picture and wrapping around the list, each unplaced picture is
        // tried centred in the big rectangle. It must clear every country's bounds and every
        // placed picture, and start at positive coordinates.
        start = rand.nextInt(fillerImages.length);

        for (int fi = 0; fi < fillerImages.length && !placedImage; fi++) {
            f = (fi + start) % fillerImages.length;

            if (fillerPoints[f] == null) {
                fillerRect = new Rectangle2D.Double(
                        bigRect.getCenterX() - fillerImages[f].getIconWidth() / 2,
                        bigRect.getCenterY() - fillerImages[f].getIconHeight() / 2,
                        fillerImages[f].getIconWidth(), fillerImages[f].getIconHeight());

                if (rectIsClearOfStuff(fillerRect)
                        && fillerRect.getX() > 0 && fillerRect.getY() > 0) {
                    fillerPoints[f] = new Point2D.Double(fillerRect.getX(), fillerRect.getY());
                    placedImage = true;
                }
            }
        }

    }

    /**
     * Returns the first country in array order that contains the point, or -1.
     */
    private int isInShapes(Point2D p) {
        for (int i = 0; i < shapes.length; i++) {
            if (shapeBounds[i].contains(p)) {
                if (shapes[i].contains(p)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Tests against country bounds, not the shapes, so a rectangle in a bay of a country's
     * bounding box still counts as blocked.
     */
    private boolean rectIsClearOfStuff(Rectangle2D r) {
        for (int i = 0; i < shapes.length; i++) {
            if (r.intersects(shapeBounds[i])) {
                return false;
            }
        }

        for (int f = 0; f < fillerImages.length; f++) {
            if (fillerPoints[f] != null) {
                if (r.intersects(new Rectangle2D.Double(
                        fillerPoints[f].getX(), fillerPoints[f].getY(),
                        fillerImages[f].getIconWidth(), fillerImages[f].getIconHeight()))) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Reports whether any placed picture lies within a margin of one rectangle size on every side,
     * which makes a box three times as wide and tall. Nothing calls it.
     */
    private boolean conflictsWithFiller(Rectangle placerRect) {
        Rectangle2D bufferRect = new Rectangle2D.Double(
                placerRect.getX() - placerRect.getWidth(),
                placerRect.getY() - placerRect.getHeight(),
                placerRect.getWidth() * 3, placerRect.getHeight() * 3);

        for (int f = 0; f < fillerImages.length; f++) {
            if (fillerPoints[f] != null) {
                if (bufferRect.intersects(fillerPoints[f].getX(), fillerPoints[f].getY(),
                        fillerImages[f].getIconWidth(), fillerImages[f].getIconHeight())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void lostServer() {
        // Shows a fixed message in place of the board labels and stops the selection flash.
        gameOverText = "No connection to host";
        selectCountry(-1);
        repaint();
    }

    public void gameOver(String endText) {
        // The winner line is followed by the caller's text on a second line.
        gameOverText = Translator.getString("TheWinner") + "...\n" + endText;
        selectCountry(-1);

        if (Prefs.getBoolean("useSound", true)) {
            gameOverSound.play();
        }

        repaint();

        // Schedules twenty calls 80 ms apart, the last at 1520 ms. randomExplosion is named here
        // as a string, so it must keep its name.
        if (LuxOptionsStatic.explosions > 0) {
            //call randomExplosion() 20 times

            int millisHence = 0;
            explosionsLeft = 20;
            while (explosionsLeft > 0) {
                EventThread.callMethod(this, "randomExplosion", null, millisHence);
                millisHence += 80;
                explosionsLeft--;
            }
        }
    }

    public void randomExplosion(Object dummy) {
        // Explodes any country at random, owned or not.
        explode(rand.nextInt(shapes.length));
    }

    public void explode(int code) {
        // Sound needs explosions switched on; pictures also run when only poofs are enabled.
        if (LuxOptionsStatic.useSound && LuxOptionsStatic.explosions > 0) {
            explosionSound();
        }

        if (LuxOptionsStatic.explosions > 0 || LuxOptionsStatic.usePoofs) {
            // Level 1 orders one animation half the time, 2 one, 3 one or two, 4 two; any other
            // level, including 0 with poofs, orders one.
            switch (LuxOptionsStatic.explosions) {
                case 1:
                    if (rand.nextBoolean()) {
                        orderExplosion(code);
                    }
                    break;

                case 2:
                    orderExplosion(code);
                    break;

                case 3:
                    orderExplosion(code);
                    if (rand.nextBoolean()) {
                        orderExplosion(code);
                    }
                    break;

                case 4:
                    orderExplosion(code);
                    orderExplosion(code);
                    break;

                default:
                    orderExplosion(code);
                    break;
            }
        }
    }

    private void orderExplosion(int code) {
        // A random point inside the bounds less 20 pixels, moved 40 up and left; bounds
        // (200,100,70,50) give x from 160 to 209. Math.max keeps nextInt's bound positive for
        // countries narrower or shorter than 21 pixels.
        java.awt.Point loc = new java.awt.Point(
                ((int) shapeBounds[code].getX() + rand.nextInt(Math.max(1, (int) shapeBounds[code].getWidth() - 20)) - 40),
                ((int) shapeBounds[code].getY() + rand.nextInt(Math.max(1, (int) shapeBounds[code].getHeight() - 20))) - 40);

        for (int i = 0; i < animationPoint.length; i++) {
            if (animationPoint[i] == null) {
                animationPoint[i] = loc;
                animationFrameCount[i] = 0;

                // Draws 0 to 2 choose strip 1, 3 strip 2, 4 to 6 strip 3, 7 strip 4; 8 and 9 give
                // the poof when poofs are on, otherwise strip 3.
                int aniChoice = rand.nextInt(10);

                if (aniChoice < 3) {
                    animationNumber[i] = 1;
                } else if (aniChoice < 4) {
                    animationNumber[i] = 2;
                } else if (aniChoice < 7) {
                    animationNumber[i] = 3;
                } else if (aniChoice < 8) {
                    animationNumber[i] = 4;
                } else if (LuxOptionsStatic.usePoofs) {
                    animationNumber[i] = 0;
                } else {
                    animationNumber[i] = 3;
                }

                // Registering with the Ticker keeps advanceFrames running while animations remain.
                Ticker.keepMeTicking(this);
                return;
            }
        }
    }

    /**
     * Returns true while any slot was active on this step. Explosions skip 1 to 4 frames per step
     * unless fullExplosions is set, so strip 1 with 16 frames lasts 4 to 16 steps; poofs always
     * advance one frame.
     */
    boolean advanceFrames() {
        boolean active = false;

        boolean fullExplosions = Prefs.getBoolean("fullExplosions", false);

        for (int i = 0; i < animationPoint.length; i++) {
            if (animationPoint[i] != null) {
                active = true;

                if (animationNumber[i] == 0 || fullExplosions) //poof
                {
                    animationFrameCount[i]++;
                } else //explosion needs to be sped up
                {
                    animationFrameCount[i] += rand.nextInt(4) + 1;
                }
                // The area is repainted before the slot is freed, so the final frame is erased on
                // the next paint.
                repaint(new Rectangle(animationPoint[i], animationFrameSize[animationNumber[i]]));

                if (animationFrameCount[i] >= animationFrameNumber[animationNumber[i]]) {
                    animationPoint[i] = null;
                }

            }
        }
        return active;
    }

    private void explosionSound() {
        explosionSounds[rand.nextInt(explosionSounds.length)].play();
    }

    void kill() {
        debug("luxview killed");
        // Nulling control makes later turn timer ticks return early, since they check for it.
        control = null;
        luxViews.remove(this);
        Ticker.stopMeTicking(this);
        if (flashTimer != null) {
            flashTimer.cancel();
            flashTimer = null;
        }

        if (turnTimer != null) {
            turnTimer.cancel();
            turnTimer = null;
        }
    }

    private void debug(Object text) {
        System.out.println("LuxView: " + text);
    }

    /**
     * This method forces a minimum repaint size of 40 by 40.
     */
    @Override
    public void repaint(Rectangle rect) {
        // Rectangle.grow adds its amount on both sides, so a height of 10 grows by 30 each way to
        // 70, well over the 40 minimum; a copy is grown, so the caller's rectangle stays as it is.
        rect = new Rectangle(rect);
        if (rect.height < 40) {
            rect.grow(0, 40 - rect.height);
        }

        if (rect.width < 40) {
            rect.grow(40 - rect.width, 0);
        }

        super.repaint(rect);
    }

    /**
     * This method draws the aspects of the board which will be cached as a background image for speed
     *
     * @param screenG supplies the device configuration for the image
     *
     * @param forCards dims the borders, if the board will be used for showing cards
     *
     * @return the completed board on an image
     */
    private BufferedImage createBackgroundImage(Graphics2D screenG, boolean forCards) {
        GraphicsConfiguration gc = screenG.getDeviceConfiguration();
        // A translucent image the size of the board, compatible with the screen for fast drawing.
        BufferedImage image = gc.createCompatibleImage(
                control.ops.width, control.ops.height, Transparency.TRANSLUCENT);
        Graphics2D backG = image.createGraphics();
        backG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        //draw the theme background
        backG.drawImage(background, 0, 0, this.control.ops.width, this.control.ops.height, this);

        //draw the foreground component
        drawForeground3(backG);

        drawLines(backG, lines);

        // Filler placement is deferred to here after anything resets placedFiller.
        if (fillerPoints != null) {
            if (!placedFiller) {
                placeFillerImages();
                placedFiller = true;
            }
            for (int f = 0; f < fillerPoints.length; f++) {
                if (fillerPoints[f] != null) {
                    backG.drawImage(
                            fillerImages[f].getImage(),
                            (int) fillerPoints[f].getX(), (int) fillerPoints[f].getY(), this);
                }
            }
        }

        // The wide cyan outline is drawn first and the narrower continent border over it, so a
        // cyan edge shows on each side; with border 7 the outline is 10.
        if (!forCards) {
            // draw outlines
            backG.setStroke(new BasicStroke(outlineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            backG.setColor(contBorderColor);
            for (int i = 0; i < shapes.length; i++) {
                backG.draw(shapes[i]);
            }

            backG.setStroke(new java.awt.BasicStroke(borderWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            for (int i = 0; i < shapes.length; i++) {
                backG.setColor(contColors[contCodes[i]]);
                backG.draw(shapes[i]);
            }
        } else //draw faded out outlines
        {
            // For cards the same strokes are drawn fainter, with 0.5 passed for the outline and
            // 0.3 for the continent borders.
            float dimmedAlpha = 0.5f;
            backG.setStroke(new BasicStroke(outlineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            backG.setColor(GraphicsTool.transparent(contBorderColor, dimmedAlpha));
            for (int i = 0; i < shapes.length; i++) {
                backG.draw(shapes[i]);
            }

            backG.setStroke(new BasicStroke(borderWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            for (int i = 0; i < shapes.length; i++) {
                backG.setColor(GraphicsTool.transparent(contColors[contCodes[i]], dimmedAlpha * 0.6f));

                backG.draw(shapes[i]);
            }
        }

        backG.dispose();

        return image;
    }

    /**
     * This is the main paint method. Cards mode shares much code, with differences in color
     * and filled/unfilled shape drawing.
     */
    @Override
    public void paintComponent(Graphics badg) {
        super.paintComponent(badg);
        Graphics2D g = (Graphics2D) badg;
        Font defaultFont = g.getFont();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // If drawing the loading screen throws, painting falls through to the normal board.
        if (loadText != null) {
            try {
                g.setColor(Color.white);
                g.fill(getBounds());
                g.setColor(Color.black);
                g.setFont(defaultFont);
                g.drawString(loadText, getWidth() / 3, getHeight() / 2);
                return;
            } catch (Exception e) {
                debug("Lux -> quick change of loadText caught");
            }
        }

        // Each mode has its own cached board, built on first use and reused until something sets
        // it back to null, such as a theme, border or picture change.
        if (!cardsMode) {
            if (mapBackground == null) {
                mapBackground = createBackgroundImage(g, false);
            }
            g.drawImage(mapBackground, 0, 0, this.control.ops.width, this.control.ops.height, this);
        } else {
            if (mapBackgroundCards == null) {
                mapBackgroundCards = createBackgroundImage(g, true);
            }
            g.drawImage(mapBackgroundCards, 0, 0, this.control.ops.width, this.control.ops.height, this);
        }

        // calculate whether or not each shape is within the current clip area.
        // this is much faster than later figuring it out for each shape when we actually draw
        for (int i = 0; i < shapes.length; i++) {
            redrawMemory[i] = g.hitClip(shapeBounds[i].x, shapeBounds[i].y, shapeBounds[i].width, shapeBounds[i].height);
        }

        if (cardsMode) {
            // dim the board, then highlight the carded countries and draw the cards
            dimmedShapes(g, 0.5f);

            // Borders are stroked first and the solid owner fill drawn after, so the fill covers
            // the inner half of each border stroke.
            for (int i = 0; i < cards.length; i++) {
                int code = cards[i].getCode();
                if (code != -1) {
                    g.setColor(contColors[contCodes[code]]);
                    g.setStroke(new java.awt.BasicStroke(borderWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                    g.draw(shapes[code]);
                }
            }

            for (int i = 0; i < cards.length; i++) {
                int code = cards[i].getCode();
                if (code != -1) {
                    // Uses ownerCode as an index into colors, so every carded country must have an
                    // owner.
                    g.setColor(GraphicsTool.solid(colors[ownerCode[code]]));
                    g.fill(shapes[code]);
                }
            }

            int symbol;
            for (int i = 0; i < cards.length; i++) {
                symbol = cards[i].getSymbol();

                // Wild cards report symbol -1 and use face slot 3.
                if (symbol == -1) {
                    symbol = 3;
                }

                if (cardHighlight[i]) {
                    g.drawImage(hilightedCards[symbol], cardRect[i].x, cardRect[i].y, this);
                } else {
                    g.drawImage(normalCards[symbol], cardRect[i].x, cardRect[i].y, this);
                }

                g.setColor(java.awt.Color.black);

                // Names are centred on the card 34 pixels below its top edge.
                g.drawString(cardName[i],
                        cardRect[i].x + (int) cardSize.getWidth() / 2 - g.getFontMetrics().stringWidth(cardName[i]) / 2,
                        cardRect[i].y + 34);
            }

            drawHelperText(g);

            return;
        }

        // Now draw slightly transparent shapes
        for (int i = 0; i < shapes.length; i++) {
            if (redrawMemory[i]) {
                // Continent mode colours by continent; otherwise the owner's colour is used, or
                // translucent white for unowned countries.
                if (continentMode) {
                    g.setColor(GraphicsTool.transparent(contColors[contCodes[i]], 0.75f));
                } else if (ownerCode[i] != -1) {
                    g.setColor(colors[ownerCode[i]]);
                } else {
                    g.setColor(GraphicsTool.transparent(java.awt.Color.white, 0.75f));
                }


                g.fill(shapes[i]);


                // The pulsing white overlay on the selected country uses the alpha that flash
                // updates.
                if (i == selectedCountry) {
                    g.setColor(GraphicsTool.transparent(Color.white, selectedAlpha));
                    g.fill(shapes[selectedCountry]);
                }
            }
        }

        // draw the front lines
        drawLines(g, aboveLines);

        // Game over replaces the army labels and helper text with a centred box bordered in the
        // colour of country 0's owner; explosions still play.
        if (gameOverText != null) {
            Color borderColor;
            if (control.ops.width > 650) {
                g.setFont(new java.awt.Font("Arial", Font.PLAIN, 32));
            } else {
                g.setFont(new java.awt.Font("Arial", Font.PLAIN, 24));
            }

            int colorCode = ownerCode[0];

            if (colorCode == -1) {
                borderColor = java.awt.Color.BLACK;
            } else {
                borderColor = colors[ownerCode[0]];
            }

            GraphicsTool.drawBoxedString(g, gameOverText,
                    control.ops.width / 2, control.ops.height / 2, 20, borderColor, 4);

            drawExplosions(g);
            return;
        }

        if (continentMode) {
            g.setFont(new java.awt.Font("Arial", Font.PLAIN, 24));

            // Each label gives the name and bonus; a missing location is set once to the centre of
            // the continent's bounds and kept.
            for (int cont = 0; cont < contColors.length; cont++) {
                String contTitle = continentName(cont) + "\n" + Translator.getString("bonus") + ": "
                        + control.world.getBoard().getContinentBonus(cont);
                if (contLabelLocation[cont] == null) {
                    contLabelLocation[cont] = new java.awt.Point((int) continentBounds(cont).getCenterX(),
                            (int) continentBounds(cont).getCenterY());
                }

                GraphicsTool.drawBoxedString(g, contTitle,
                        contLabelLocation[cont].x, contLabelLocation[cont].y, 10, contColors[cont], 2);
            }

            drawHelperText(g);
            return;
        }

        // draw the army counts
        boolean oneLessArmy = Prefs.getBoolean("oneLessArmy", true);
        g.setFont(new java.awt.Font("Arial", Font.PLAIN, 11));
        Point2D textBoxPoint;
        for (int i = 0; i < shapes.length; i++) {
            // With oneLessArmy on, a country with 5 armies shows "4" and one with a single army
            // shows nothing; with it off, single armies show "1" and only zero is hidden.
            if (armies[i] > 1 || (armies[i] == 1 && !oneLessArmy)) {
                if (armyLocation[i] == null) {
                    textBoxPoint = getCenterOf(i);
                } else {
                    textBoxPoint = armyLocation[i];
                }

                int showNum;
                if (oneLessArmy) {
                    showNum = armies[i] - 1;
                } else {
                    showNum = armies[i];
                }

                GraphicsTool.drawBoxedString(g, showNum + "", (int) textBoxPoint.getX(),
                        (int) textBoxPoint.getY(), 2, 1, java.awt.Color.WHITE, java.awt.Color.DARK_GRAY, 1);
            }
        }

        drawHelperText(g);

        drawExplosions(g);

    }

    /**
     * This draws poofs and such over the board
     */
    private void drawExplosions(Graphics2D g) {
        try {
            for (int i = 0; i < animationPoint.length; i++) {
                if (animationPoint[i] != null) {
                    java.awt.Shape oldClip = g.getClip();

                    // Frames sit side by side in the strip: the clip exposes one frame and the
                    // image shifts left by frame index times frame width, so frame 3 of a
                    // 100-pixel strip is drawn at x minus 300.
                    g.clip(new java.awt.Rectangle(animationPoint[i],
                            animationFrameSize[animationNumber[i]]));

                    g.drawImage(animations[animationNumber[i]],
                            animationPoint[i].x - animationFrameCount[i] * (int) animationFrameSize[animationNumber[i]].getWidth(),
                            animationPoint[i].y, this);

                    g.setClip(oldClip);
                }
            }
        } catch (Exception e) {
            debug("Lux -> Exception caught in drawing the explosions");
        }
    }

    /**
     * Nothing calls it; drawForeground3 does the painting.
     */
    private void drawForeground(Graphics2D g) {
        if (foreground != null) {
            Shape oldClip = g.getClip();

            for (int i = 0; i < shapes.length; i++) {
                g.clip(shapes[i]);
                g.drawImage(foreground, 0, 0, this.control.ops.width, this.control.ops.height, this);
                g.setClip(oldClip);
            }
        }
    }

    /**
     * Nothing calls it; only the last country inside the clip ends up as the
     * clip before the single draw.
     */
    private void drawForeground2(Graphics2D g) {
        if (foreground != null) {
            Shape oldClip = g.getClip();
            g.setClip(null);

            for (int i = 0; i < shapes.length; i++) {
                if (redrawMemory[i]) {
                    g.setClip(shapes[i]);
                }
            }

            g.drawImage(foreground, 0, 0, this.control.ops.width, this.control.ops.height, this);
            g.setClip(oldClip);
        }
    }

    /**
     * Texture made from the foreground by drawForeground3; it is reset to null whenever the
     * foreground changes.
     */
    Paint foregroundPaint;

    /**
     * Renders the foreground once, scaled to the board, into an opaque image and wraps it as a
     * texture anchored at the panel bounds. Filling every country with it shows the picture only
     * inside the countries.
     */
    private void drawForeground3(Graphics2D g) {

        if (foreground != null) {
            if (foregroundPaint == null) {

                GraphicsConfiguration gc = g.getDeviceConfiguration();

                BufferedImage bi = gc.createCompatibleImage(
                        control.ops.width, control.ops.height, Transparency.OPAQUE);
                Graphics2D tG2 = bi.createGraphics();
                tG2.drawImage(foreground, 0, 0, control.ops.width, control.ops.height, this);
                tG2.dispose();
                foregroundPaint = new TexturePaint(bi, getBounds());
            }

            g.setPaint(foregroundPaint);

            for (int i = 0; i < shapes.length; i++) {
                g.fill(shapes[i]);
            }
        }
    }

    /**
     * Toggles continent mode; sender is not used.
     */
    public void showContinentBonuses(Object sender) {
        continentMode = !continentMode;
        repaint();
    }

    /**
     * Unions the bounds of every country in the continent on first use and caches the result; a
     * continent with no countries gives null.
     */
    private Rectangle continentBounds(int cont) {
        if (contBounds[cont] == null) {
            Rectangle result = null;
            for (int i = 0; i < contCodes.length; i++) {
                if (contCodes[i] == cont) {
                    if (null == result) {
                        result = shapeBounds[i];
                    } else {
                        result = result.union(shapeBounds[i]);
                    }
                }
            }

            contBounds[cont] = result;
        }
        return contBounds[cont];
    }

    /**
     * This method draws the border lines passed in the 'lines' parameter
     */
    private void drawLines(Graphics2D g, Vector lines) {
        for (int i = 0; i < lines.size(); i++) {
            ExtraLine line = (ExtraLine) lines.get(i);

            if (line.color != null) {
                g.setColor(line.color);
            } else {
                g.setColor(linesColor);
            }

            line.draw(g);
        }
    }

    private static final Font arial = new Font("Arial", Font.PLAIN, 12);

    /**
     * This method draws the bottom left helper text, along with the turn timer portion
     *
     * @see #countLines
     * @see #helperText
     * @see #timerString
     */
    private void drawHelperText(Graphics2D g) {
        if (helperText == null) {
            return;
        }

        if (SS.isMacintosh) {
            g.setFont(new java.awt.Font("Lucida Grande", Font.PLAIN, 13));
        } else {
            g.setFont(LuxView.arial);
        }

        FontMetrics fontMetrics = g.getFontMetrics();

        timerStringWidth = 0;
        // The play phase is the only phase that shows and counts the timer.
        if (control.ops.useTurnTimer && LuxWorld.PLAY == control.world.gamePhase && turnTimerStart != -1) {
            timerString = null;
            // Under a minute shows plain seconds, with negatives shown as "0s"; otherwise minutes
            // and zero-padded seconds, so 125 gives "2:05s".
            if (turnSecondsLeft < 60) {
                if (turnSecondsLeft < 0) {
                    timerString = "0s";
                } else {
                    timerString = "" + turnSecondsLeft + "s";
                }
            } else {
                String sec = "" + (turnSecondsLeft % 60);

                if (sec.length() == 1) {
                    sec = "0" + sec;
                }

                timerString = "" + (turnSecondsLeft / 60) + ":" + sec + "s";
            }

            timerStringWidth = fontMetrics.stringWidth(timerString);
        }

        // Splits on newlines; pos moves past each newline, so the last row takes the remainder.
        String[] lines = new String[countLines(helperText)];

        // search for '\n' strings in helperText, load them into lines string array
        int pos = 0;
        int boxWidth = 0;
        for (int i = 0; i < lines.length; i++) {
            int end = helperText.indexOf('\n', pos);
            if (end != -1) {
                lines[i] = helperText.substring(pos, end);
            } else {
                lines[i] = helperText.substring(pos);
            }

            pos += lines[i].length() + 1;

            boxWidth = Math.max(boxWidth, fontMetrics.stringWidth(lines[i]));
        }

        int padding = 4;
        int xpadding = 20;

        // Box width is the widest row plus 20, plus the timer width and 5 more when the timer
        // shows.
        boxWidth += xpadding;
        if (timerStringWidth != 0) {
            boxWidth += timerStringWidth + xpadding / 4;
        }

        int boxHeight = (fontMetrics.getHeight() * lines.length) + padding;
        // The box rises from the bottom: with two rows, font height 15 and a board 600 high, the
        // top is at 555 and the height is 34.
        int x = 15, y = control.ops.height - 15 - (fontMetrics.getHeight() * lines.length);

        Rectangle2D textBox = new java.awt.geom.Rectangle2D.Double(x, y, boxWidth, boxHeight);

        g.setStroke(new java.awt.BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.setColor(java.awt.Color.black);
        g.draw(textBox);

        g.setColor(GraphicsTool.transparent(java.awt.Color.white, 0.75f));
        g.fill(textBox);

        g.setColor(java.awt.Color.black);

        // actually draw the string, line by line
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x + (xpadding / 2), y - 1 + (fontMetrics.getHeight() * (i + 1)));
        }

        if (timerStringWidth != 0) {
            g.setColor(java.awt.Color.red);

            // The timer is right-aligned in the box with its baseline 16 pixels above the bottom;
            // the recorded X tells turnTimerTick where to repaint.
            timerStringX = (int) textBox.getMaxX() - timerStringWidth - (xpadding / 4);
            g.drawString(timerString, timerStringX, control.ops.height - 16);
        }
    }

    /**
     * This method returns the number of lines in <i>text</i> separated by a '\n' newline character
     *
     * @see #drawHelperText
     */
    private int countLines(String text) {
        if (text == null) {
            return 0;
        }

        int lines = 1;
        for (int i = 0; i < text.length(); i++) {
            i = text.indexOf('\n', i);
            if (i == -1) {
                break;
            }
            lines++;
        }
        return lines;
    }

    /**
     * Fills each country in the clip with its owner's colour, or white when unowned, at the given
     * alpha.
     */
    private void dimmedShapes(Graphics2D g, float dimmedAlpha) {
        for (int i = 0; i < shapes.length; i++) {
            if (redrawMemory[i]) {

                if (ownerCode[i] == -1) {
                    g.setColor(GraphicsTool.transparent(
                            java.awt.Color.white, dimmedAlpha));
                } else {
                    g.setColor(GraphicsTool.transparent(
                            colors[ownerCode[i]], dimmedAlpha));
                }


                g.fill(shapes[i]);
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {

        // Shift, the middle button or the right button all count as a shift-click.
        mouseAction(e, (e.isShiftDown()
                || (e.getButton() == MouseEvent.BUTTON2)
                || (e.getButton() == MouseEvent.BUTTON3)));
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * This method handles any of a number of possible mouse actions while in or out of CardsMode
     *
     * @param e is the mouse event received
     *
     * @param shiftPressed is true if the shift key was presumed to be pressed
     */
    public void mouseAction(MouseEvent e, boolean shiftPressed) {
        if (loadText != null) {
            return;
        }

        // Any press in continent mode only leaves that mode and unchecks the matching menu item.
        if (continentMode) {
            continentMode = false;
            control.uncheckShowContinents();
            repaint();
            return;
        }

        java.awt.geom.Point2D loc = e.getPoint();

        if (cardsMode) {
            // Checks cards from last to first because later cards are drawn on top, so the visible
            // card wins where cards overlap.
            for (int i = cards.length - 1; i > -1; i--) {
                if (cardRect[i].contains(loc)) {
                    cardHighlight[i] = !cardHighlight[i];
                    if (cardHighlight[i] && cards[i].getCode() != -1) {
                        cardName[i] = shapeName(cards[i].getCode());
                    } else {
                        cardName[i] = shapeName(cards[i].getCode());
                    }

                    repaint(cardRect[i]);
                    return;
                }
            }
            return;
        }

        int selectedArmies = control.bottomBarView.getNumberSelectedArmies();

        // Alt, Ctrl, or Meta with the primary button ask for a fight to the end.
        boolean flipTillDeath = e.isAltDown() || e.isControlDown() // cntrl click works as well
                || (e.isMetaDown() && (e.getButton() == MouseEvent.BUTTON1));

        // Without shift, Ctrl or Meta caps the count at 5 of the flux armies and Alt at 10, Alt
        // winning when both are held: with 7 flux armies Ctrl gives 5 and Ctrl plus Alt gives 7.
        if (!shiftPressed) {
            if (e.isControlDown() || e.isMetaDown()) {
                selectedArmies = Math.min(5, control.bottomBarView.getFluxArmies());
            }

            if (e.isAltDown()) {
                selectedArmies = Math.min(10, control.bottomBarView.getFluxArmies());
            }
        }

        int targetCode = getCountryCodeFromPoint(loc);
        if (targetCode != -1) {
            // Presses outside every country do nothing.
            control.countryClicked(targetCode, shiftPressed, flipTillDeath, selectedArmies);
        }
    }

    private int getCountryCodeFromPoint(Point2D loc) {
        // where shapes overlap, randomly select either the first or the last matching shape
        if (Math.random() > 0.5) {
            for (int i = 0; i < shapes.length; i++) {
                if (shapeBounds[i].contains(loc)) {
                    if (shapes[i].contains(loc)) {
                        return i;
                    }
                }
            }
        } else {
            for (int i = shapes.length - 1; i > -1; i--) {
                if (shapeBounds[i].contains(loc)) {
                    if (shapes[i].contains(loc)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /*
     * This method applies the border width to every view, deriving the other values from it.
     */
    public static void setBorderWidth(int width) {
        int n = luxViews.size();
        for (int i = 0; i < n; i++) {
            ((LuxView) luxViews.get(i)).setBorderWidthNonStatic(width);
        }
    }

    public void setBorderWidthNonStatic(int width) {
        borderWidth = width;
        // The outline is 10/7 of the border, truncated: 7 gives 10 and 5 gives 7. Both cached
        // boards are dropped so the new widths show.
        outlineWidth = (int) (width * (10.0 / 7.0));
        mapBackground = null;
        mapBackgroundCards = null;
        repaint();
    }

    static ImageIcon getImageIconNamed(String name) {
        try {
            // Resources are looked up relative to the LuxView class. A failed load gives an empty
            // icon rather than an exception.
            return new ImageIcon(LuxView.class.getResource(name));
        } catch (Exception e) {
            SS.debug("luxview.getImageIconNamed(" + name + ") failed");
            e.printStackTrace();
            return new ImageIcon();
        }
    }

    /*
     * Called every second by the turn timer; tells the controller when the turn time has run out.
     */
    void turnTimerTick() {
        // kill sets control to null while the timer thread may still fire once more, so each tick
        // reads it once and checks for that.
        GameController control = this.control;
        if (null == control) {
            return;
        }

        ticking = true;
        if (null != control.world && control.ops.useTurnTimer && LuxWorld.PLAY == control.world.gamePhase) {
            // Seconds left are the turn length minus elapsed seconds, truncated toward zero:
            // length 90 with 30.4 s elapsed gives 59.
            turnSecondsLeft = (int) (control.ops.turnTimerLength - ((new java.util.Date().getTime() - turnTimerStart) / 1000.0));

            // Expiry is reported when the count reads zero; the three seconds before that play a
            // warning on each tick when sound is on.
            if (turnSecondsLeft == 0) {
                control.turnTimerExpired();
            } else if (turnSecondsLeft < 4 && LuxOptionsStatic.useSound && turnSecondsLeft > 0) {
                turnExpiredSound.play();
            }
        }

        // Repaints a strip from the recorded timer X, 30 pixels above the board bottom, twice the
        // text width and 20 high; the repaint override enlarges it to at least 40 each way.
        repaint(new Rectangle(timerStringX, control.ops.height - 30, timerStringWidth * 2, 20));
    }

    int getFluxArmies() {
        return control.bottomBarView.getFluxArmies();
    }

    /**
     * Applies the theme to every live view.
     */
    public static void reloadTheme(String theme) {
        int n = luxViews.size();
        for (int i = 0; i < n; i++) {
            ((LuxView) luxViews.get(i)).loadTheme(theme);
        }
    }

    /**
     * Picks one of five bundled land textures at random and drops the texture and both cached
     * boards so they are rebuilt from it.
     */
    private void setForeground() {
        int foregroundChoice;

        foregroundChoice = rand.nextInt(5) + 1;
        foreground = getImageIconNamed("land" + foregroundChoice + ".jpg").getImage();
        foregroundPaint = null;
        mapBackground = null;
        mapBackgroundCards = null;
    }
    /**
     * Cached board images for normal and cards mode; null means paintComponent rebuilds that
     * image, and several setters null them to force this.
     */
    private BufferedImage mapBackground, mapBackgroundCards;
}
