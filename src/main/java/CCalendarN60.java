/*
 * Runs a phone calendar MIDlet with two full-screen canvases. One drives the logo, splash, menu,
 * options, help, about and exit-confirm screens, and the other shows the calendar. The MIDlet
 * works out the UI language, loads and saves an eight-byte options record, and offers helpers both
 * canvases use: localized string lookup, word wrapping and outlined text. A worker thread on the
 * screen canvas moves from logo to splash to menu on a timer, and key presses move between states
 * through setState. The constructor must detect the locale and load the options before building
 * the canvases, because the screen canvas localizes its strings as soon as it is created.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet owns the options bytes and the locale index that every localized lookup reads. It
 * keeps a static reference to itself so exitApp can be called without holding an instance.
 */
public class CCalendarN60 extends MIDlet {
    /**
     * Must exist before the screen canvas is built, because ScreenCanvas.loadStrings calls its
     * setupForms.
     */
    private CalendarCanvas calendarCanvas;
    private ScreenCanvas mainCanvas;
    /**
     * Stays true only until the first showMainCanvas call, so the timed intro plays only once.
     */
    private boolean firstShow = true;

    // 0 - language (0 = system locale, otherwise language index + 1)
    // 1..7 - weekday flags (see isDayEnabled)
    private byte[] options = new byte[8];

    // Locale
    private int localeIndex;
    /**
     * Each code takes exactly three characters, two letters and a space, so a match offset divided
     * by 3 gives the language index. For example, "fr " is found at offset 6, which gives index 2.
     */
    private static final String localeCodes
            = "en da fr de es it ru ";

    /**
     * Set by the constructor and cleared by exitApp.
     */
    private static CCalendarN60 instance;

    /**
     * The order matters: the locale and options feed localize, which the ScreenCanvas constructor
     * calls through loadStrings. That in turn uses calendarCanvas, so calendarCanvas has to be
     * created first.
     */
    public CCalendarN60() {
        instance = this;
        detectLocale();
        loadOptions();

        calendarCanvas = new CalendarCanvas( this );
        mainCanvas = new ScreenCanvas( this );
    }

    // Locale
    public void detectLocale() {
        // Stays null when the microedition.locale property is missing: calling substring on null
        // throws the NullPointerException caught below.
        String loc = null;
        try {
            // Keeps only the two-letter language part, so "de-DE" becomes "de".
            loc = System.getProperty("microedition.locale").substring(0, 2);
            loc = loc.toLowerCase();
        } catch (NullPointerException e) { }

        // An unknown or missing locale falls back to index 0, the first code in localeCodes.
        if (loc == null) {
            localeIndex = 0;

        } else {
            // Appending a space means only a whole two-letter code aligned on a three-character
            // slot matches.
            localeIndex = localeCodes.indexOf( loc + " " );
            if (localeIndex < 0) localeIndex = 0;
            else localeIndex /= 3;
        }
    }

    /**
     * options[0] holds 0 for "follow the device locale", otherwise the chosen language index plus
     * one. For example, a stored 3 gives language 2.
     */
    public int getLanguage() {
        if (options[0] == 0)
            return localeIndex;
        return options[0] - 1;
    }

    /**
     * Picks one entry from an array ordered like localeCodes, using the same choice rule as
     * getLanguage.
     */
    public String localize(String[] strings) {
        if (options[0] == 0)
            return strings[localeIndex];
        return strings[options[0] - 1];
    }

    /**
     * The array form of localize, used for per-language string lists such as weekday names.
     */
    public String[] localizeArray(String[][] strings) {
        if (options[0] == 0)
            return strings[localeIndex];
        return strings[options[0] - 1];
    }

    /**
     * Reads record 1 of the "cc_options" store, which is not created here (the create flag is
     * false). On the first run, or on any failure, the options fall back to the defaults.
     */
    private void loadOptions() {
        RecordStore rs = null;
        try {
            // Fails when the store does not exist yet, which sends control to the defaults below.
            rs = RecordStore.openRecordStore("cc_options", false);
            options = rs.getRecord(1);
            rs.closeRecordStore();
        } catch (Exception e) {
            // The defaults use the device locale and enable only day 0 among the seven weekday
            // flags.
            options = new byte[] { 0, 1, 0, 0, 0, 0, 0, 0 };
            try {
                if (rs != null) rs.closeRecordStore();
            } catch (Exception e2) { }
        }
    }

    /**
     * Writes the options array as record 1 of "cc_options" and creates the store if it is missing.
     * It is called when the user leaves the options screen with the right softkey.
     */
    private void saveOptions() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("cc_options", true);

            // A fresh store has no records, and addRecord then assigns id 1, the id that
            // loadOptions reads back.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, options, 0, options.length);
            } else {
                rs.addRecord(options, 0, options.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // If opening or writing the store throws, the in-memory options are replaced by the
            // same defaults loadOptions uses.
            options = new byte[] { 0, 1, 0, 0, 0, 0, 0, 0 };
            try {
                if (rs != null) rs.closeRecordStore();
            } catch (Exception e2) { }
        }
    }

    /**
     * The platform calls this on every start or resume, and each call goes through the first-show
     * logic below.
     */
    public void startApp() {
        showMainCanvas();
    }

    /**
     * Resets the calendar to today each time before it is shown.
     */
    public void showCalendar() {
        calendarCanvas.resetToToday();
        Display.getDisplay( this ).setCurrent( calendarCanvas );
    }

    public void showMainCanvas() {
        // On later shows skip the intro and open the menu
        if ( !firstShow ) {
            // Before the switch is made, the canvas state is set to the menu, which also stops the
            // intro worker.
            mainCanvas.setState( mainCanvas.STATE_MENU );
        }
        firstShow = false;
        Display.getDisplay( this ).setCurrent( mainCanvas );
    }

    public void pauseApp() { }
    public void destroyApp( boolean unconditional ) { }

    /**
     * Ends the application through the static instance. After this, instance is null, so a second
     * call would throw.
     */
    public static void exitApp() {
        instance.destroyApp( true );
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * Splits text into display lines no wider than maxWidth in the given font. It breaks after
     * spaces and hyphens and forces breaks at "\n" and at the end of the text. Chunks are appended
     * to temp while they fit; a chunk that does not fit pushes temp out as a finished line. For
     * example, "ab cd" in a narrow width yields "ab " (not trimmed) and then "cd", which is
     * trimmed when the final break flushes it.
     */
    public String[] wrapText(String text, Font font, int maxWidth) {
        String temp = "";
        String newline = "";
        boolean isNewline = false;
        // Initialize new vector to store the lines
        Vector result = new Vector();
         // Get the index of the position delimeters of the text
        int startStringIndex = 0;
        int endStringIndex = 0;
        int endHyphenIndex = 0;
        // Get the correct locations of the different delimeters
        int startNewlineIndex = text.indexOf("\n", startStringIndex);
        int startHyphenIndex = text.indexOf('-', startStringIndex);
        // Each pass takes one chunk, from startStringIndex up to the next delimiter, and decides
        // whether it joins the current line.
        while (startStringIndex < text.length()) {
            // Get the delimeter position indices
            endStringIndex = text.indexOf(' ', startStringIndex);
            // A hyphen that comes before the next space ends the chunk instead. The next hyphen is
            // then looked up, so each hyphen is used once.
            if ((startHyphenIndex > -1) && ((endStringIndex == -1) || (startHyphenIndex < endStringIndex))) {
                endStringIndex = startHyphenIndex;
                endHyphenIndex = text.indexOf('-', startHyphenIndex + 1);
                startHyphenIndex = endHyphenIndex;
            }
            // A space or hyphen found before the next newline is kept in the chunk by moving the
            // end one character past it.
            if ((endStringIndex > 0) && ((startNewlineIndex == -1) || (endStringIndex < startNewlineIndex))) {
                // The space is found before between the beggining of the string and startNewlineIndex
                endStringIndex++;
            } else if ((startNewlineIndex > -1) && ((endStringIndex == -1) || (startNewlineIndex < endStringIndex))) {
                // Newline comes first
                endStringIndex = startNewlineIndex;
                isNewline = true;
            } else {
                // No more spaces available
                endStringIndex = text.length();
                isNewline = true;
            }
            // The chunk includes its trailing space or hyphen but never the newline character.
            newline = text.substring(startStringIndex, endStringIndex);
            // The test is strictly less than, so a line exactly maxWidth wide moves to the next
            // line.
            if (font.stringWidth(temp + newline) < maxWidth) {
                // Acumulate the text lines
                temp += newline;
            } else {
                // The size of thr text was too large, so archive this line, and start a new one
                result.addElement(new String(temp));
                temp = newline;
            }
            // Move the start index to the latest processed position
            startStringIndex = endStringIndex;
            // On a newline or at the end of the text, the index steps over the "\n" and the
            // partial line is flushed trimmed. The next newline position is then looked up from
            // the new start.
            if (isNewline) {
                // If there was a newline, archive the current string
                startStringIndex++;
                // This flush always happens at the end of the text, so the last line is never
                // lost.
                result.addElement(new String(temp.trim()));
                isNewline = false;
                startNewlineIndex = text.indexOf("\n", startStringIndex);
                temp = "";
            }
        }
        String[] resultArray = new String[result.size()];
        result.copyInto(resultArray);
        return resultArray;
    }

    /**
     * Both softkey labels use the main canvas size for their position, even when drawn on another
     * canvas. The label is white with a dark blue outline.
     */
    public void drawLeftSoftKey(Graphics g, String label) {
        // Prepare graphics
        g.setColor(0xFFFFFF);
        g.setFont( Font.getFont( Font.FONT_STATIC_TEXT, Font.STYLE_BOLD,
                Font.SIZE_SMALL ) );

        // The label sits 5 px from the left edge, with its bottom 1 px above the screen's bottom
        // edge.
        drawOutlinedString(g, label, 5, mainCanvas.getHeight()-1,
                Graphics.BOTTOM | Graphics.LEFT, 0x0000AA);
    }

    public void drawRightSoftKey(Graphics g, String label) {
        // Prepare graphics
        g.setColor(0xFFFFFF);
        g.setFont( Font.getFont( Font.FONT_STATIC_TEXT, Font.STYLE_BOLD,
                Font.SIZE_SMALL ) );

        drawOutlinedString(g, label, mainCanvas.getWidth()-5,
                mainCanvas.getHeight()-1, Graphics.BOTTOM | Graphics.RIGHT,
                0x0000AA);
    }

    /**
     * Draws the outline colour at the four diagonal one-pixel offsets, then the text itself in the
     * colour that was set before the call. Callers therefore choose the text colour through
     * g.setColor first.
     */
    public void drawOutlinedString(Graphics g, String s, int x, int y,
            int anchor, int outlineColor) {
        // The incoming colour is the text colour and is restored for the centre pass.
        int oldColor = g.getColor();
        // Draw outline
        g.setColor(outlineColor);
        g.drawString(s, x-1, y-1, anchor);
        g.drawString(s, x+1, y-1, anchor);
        g.drawString(s, x-1, y+1, anchor);
        g.drawString(s, x+1, y+1, anchor);
        // Draw the text
        g.setColor(oldColor);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Days 0 to 6 map to options[1] to options[7]. Any positive byte counts as enabled.
     */
    public boolean isDayEnabled(int day) {
        return (options[day + 1]>0);
    }

    /**
     * A state machine for every screen except the calendar. setState loads resources and changes
     * state, keyPressed moves between states, paint draws whatever the current state calls for,
     * and run advances the timed intro.
     */
    public static class ScreenCanvas extends FullCanvas implements Runnable {
        private CCalendarN60 owner;
        private long lastTime;

        /**
         * run keeps looping only while this field refers to the running thread, so clearing or
         * replacing it ends the old worker.
         */
        private Thread worker;
        private boolean stopped;

        /**
         * These state values are instance constants, not static. The intro depends on LOGO + 1
         * being SPLASH and SPLASH + 1 being MENU, because keyPressed and run advance the state by
         * adding one.
         */
        public final byte STATE_NONE = -1;
        public final byte STATE_LOGO = 0;
        public final byte STATE_SPLASH = 1;
        public final byte STATE_MENU = 2;
        public final byte STATE_OPTIONS = 3;
        public final byte STATE_HELP = 4;
        public final byte STATE_ABOUT = 5;
        public final byte STATE_CONFIRM_EXIT = 6;

        /**
         * Starts at STATE_NONE so the first worker pass can begin the logo.
         */
        private byte state = STATE_NONE;
        public byte lastState;
        private byte reserved;

        private long frameCount;

        /**
         * Holds five entries in the order calendar, options, help, about, exit, which matches the
         * switch cases in keyPressed.
         */
        private String menuItems[] = new String[5];

        private int pendingIndex;
        private int selectedIndex;

        /**
         * Both arrays are filled by loadStrings and rebuilt whenever the language changes.
         */
        private String helpLines[];
        private String aboutLines[];
        /**
         * The help body shows at most this many lines per page, and the scroll limit is derived
         * from it.
         */
        private final byte LINES_PER_PAGE = 9;
        private int scrollPos = 0;

        /**
         * Holds the last logo or splash image loaded. It is never cleared, so once loaded it is
         * drawn centred behind every later screen.
         */
        private Image image;

        // Options page
        private int focusRow;
        /**
         * Selects which of the seven weekday flags (0 to 6) is highlighted on the options page.
         */
        private int selectedDay;

        /**
         * The owner must already have its options loaded and its calendarCanvas created, because
         * loadStrings uses both.
         */
        public ScreenCanvas( CCalendarN60 owner ) {
            this.owner = owner;
            loadStrings();
        }

        /**
         * Resolves every piece of text this canvas uses in the current language and asks the
         * calendar canvas to rebuild its own. It is run again after each language change.
         */
        private void loadStrings() {
            menuItems[ 0 ] = owner.localize( TextKeys.calendarLabel );
            menuItems[ 1 ] = owner.localize( TextKeys.optionsLabel );
            menuItems[ 2 ] = owner.localize( TextKeys.helpLabel );
            menuItems[ 3 ] = owner.localize( TextKeys.aboutLabel );
            menuItems[ 4 ] = owner.localize( TextKeys.exitLabel );

            // The about and help texts are wrapped once, to fixed widths of 150 and 156 px, not to
            // the screen width.
            aboutLines = owner.wrapText( owner.localize( TextKeys.aboutText ),
                    Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                    Font.SIZE_SMALL ), 150 );

            helpLines = owner.wrapText( owner.localize( TextKeys.helpText ),
                    Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                    Font.SIZE_SMALL ), 156 );

            // Calls into the calendar canvas so both canvases change language together.
            owner.calendarCanvas.setupForms();
        }

        public byte getState() {
            return state;
        }

        /**
         * Does the entry work for the new state before storing it. The logo and splash screens
         * load their image, the menu stops the intro worker, and the options page returns focus to
         * the language row.
         */
        public void setState( byte state ) {
            try {
                switch (state) {
                    case STATE_LOGO:
                        // A failed image load is swallowed by the catch below. The state still
                        // changes, and the previously loaded image, if any, stays in use.
                        image = Image.createImage( "/logo.png" );
                        break;
                    case STATE_SPLASH:
                        image = Image.createImage( "/splash.png" );
                        break;
                    case STATE_MENU:
                        stopThread();
                        break;
                    case STATE_OPTIONS:
                        focusRow = 0;
                        selectedDay = 0;
                        break;
                }
            } catch (java.lang.Exception e) { }
            // The state is stored even when loading a resource has thrown.
            this.state = state;

            // Entering help or about always starts at the top of the text.
            if (state == STATE_HELP || state == STATE_ABOUT) {
                scrollPos = 0;
            }
            repaint();
        }

        /**
         * Every key press also restarts the intro timer, because lastTime is reset first.
         */
        protected void keyPressed( int i ) {
            lastTime = System.currentTimeMillis();
            if (getState() == STATE_NONE) return;

            // Any key during the logo or splash skips ahead one stage. For example, a key on the
            // logo goes to the splash screen, and a key on the splash goes to the menu.
            if (getState() == STATE_LOGO || getState() == STATE_SPLASH) {
                // Skip splash screen
                lastTime = System.currentTimeMillis();
                // Adding one relies on the state values being consecutive, as noted at the
                // constants.
                setState( (byte)(getState()+1) );
                return;
            }

            if (getState() == STATE_MENU) {
                // Key code -7 is the right softkey, which always asks for exit confirmation from
                // the menu.
                if (i == -7) {
                    setState( STATE_CONFIRM_EXIT );
                    return;
                }

                // The left softkey (-6), FIRE and 5 all activate the selection; any other key can
                // only move it.
                if (i != -6 && getGameAction( i ) != Canvas.FIRE && i != Canvas.KEY_NUM5) {
                    // Up moves the selection and wraps, so pressing it on item 0 selects the last
                    // item, 4.
                    if (getGameAction( i ) == Canvas.UP || i == Canvas.KEY_NUM2) {
                        if (selectedIndex > 0) selectedIndex--;
                        else selectedIndex = menuItems.length - 1;
                        repaint();
                    }

                    else if (getGameAction( i ) == Canvas.DOWN || i == Canvas.KEY_NUM8) {
                        if (selectedIndex < menuItems.length - 1) selectedIndex++;
                        else selectedIndex = 0;
                        repaint();
                    }
                } else {
                    // Cases follow the order of menuItems: calendar, options, help, about, exit.
                    switch (selectedIndex) {
                        case 0:
                            owner.showCalendar();
                            break;
                        case 1:
                            setState( STATE_OPTIONS );
                            break;
                        case 2:
                            scrollPos = 0;
                            setState( STATE_HELP );
                            break;
                        case 3:
                            setState( STATE_ABOUT );
                            break;
                        case 4:
                            setState( STATE_CONFIRM_EXIT );
                            return;
                    }
                }
            }

            else if (getState() == STATE_CONFIRM_EXIT) {
                // Handle right softkey
                if (i == -7)
                    setState( STATE_MENU );

                // Handle left softkey
                if (i == -6 || getGameAction( i ) == Canvas.FIRE || i == Canvas.KEY_NUM5)
                    CCalendarN60.exitApp();
            }

            else {
                // On the options page, focusRow 0 is the language row and focusRow 1 is the
                // weekday row. Up and down toggle between them, and entering the weekday row
                // always starts at day 0.
                if (state == STATE_OPTIONS) {
                    if (getGameAction( i ) == Canvas.UP || i == Canvas.KEY_NUM2) {
                        // Going up from row 0 gives -1, which wraps to row 1.
                        if (--focusRow < 0) focusRow = 1;
                        if (focusRow == 1) selectedDay = 0;
                    }

                    else if (getGameAction( i ) == Canvas.DOWN || i == Canvas.KEY_NUM8) {
                        if (++focusRow > 1) focusRow = 0;
                        if (focusRow == 1) selectedDay = 0;
                    }

                    // Left and right only act on the weekday row and wrap within 0 to 6. For
                    // example, right on day 6 moves to day 0.
                    if (focusRow == 1) {

                        if (getGameAction( i ) == Canvas.LEFT || i == Canvas.KEY_NUM4) {
                            if (selectedDay > 0) selectedDay--;
                            else selectedDay = 6;
                        }

                        if (getGameAction( i ) == Canvas.RIGHT || i == Canvas.KEY_NUM6) {
                            if (selectedDay < 6) selectedDay++;
                            else selectedDay = 0;
                        }
                    }

                    // Activation works on whichever row has focus.
                    if (i == -6 || getGameAction( i ) == Canvas.FIRE || i == Canvas.KEY_NUM5) {
                        if (focusRow == 0) {
                            // Cycles the stored language code 0, 1, 2, and so on, and wraps to 0
                            // at the length of languageNames. The whole UI is then localized again
                            // at once.
                            owner.options[0]++;
                            if (owner.options[0] >= TextKeys.languageNames.length)
                                owner.options[0] = 0;
                            loadStrings();
                        }
                        // Writing 1 minus the value flips a stored 0 to 1 and a stored 1 to 0.
                        if (focusRow == 1) {
                            // checkbox click
                            owner.options[selectedDay + 1] = (byte)(1 - owner.options[selectedDay + 1]);
                        }
                    }

                    repaint();
                }

                // Scrolling is one line per key. It is limited so that a full page stays visible,
                // and held at 0 when the text is shorter than a page. For example, 20 lines allow
                // scrollPos up to 11, while 5 lines give a limit of -4, which is raised to 0.
                if (state == STATE_HELP) {
                    if (getGameAction( i ) == Canvas.UP || i == Canvas.KEY_NUM2) {
                        if (scrollPos > 0) scrollPos--;
                        else scrollPos = 0;
                    }

                    else if (getGameAction( i ) == Canvas.DOWN || i == Canvas.KEY_NUM8) {
                        // With this check, scrolling stops once the last help line sits at the
                        // bottom of the page.
                        if (scrollPos < helpLines.length - LINES_PER_PAGE)
                            scrollPos++;
                        else
                            scrollPos = helpLines.length - LINES_PER_PAGE;

                        // Needed when the help has fewer lines than a page, since the subtraction
                        // above then goes negative.
                        if (scrollPos < 0) scrollPos = 0;
                    }

                    repaint();
                }

                if (state == STATE_ABOUT) {
                    repaint();
                }

                // Right softkey returns to the menu
                if (i == -7) {
                    // Only the options screen saves when leaving, so the changes made on it become
                    // permanent here.
                    if (state == STATE_OPTIONS)
                        owner.saveOptions();
                    setState( STATE_MENU );
                    return;
                }
            }
        }

        /**
         * Any earlier worker is detached first. Because the old worker's loop checks identity with
         * worker, it ends even though stopped is cleared again right after.
         */
        public void startThread() {
            if (worker != null) stopThread();
            stopped = false;
            worker = new Thread(this);
            worker.start();
        }
  
        /**
         * Does not wait for the worker. The thread ends on its next loop check, within about one
         * 50 ms sleep.
         */
        public void stopThread() {
            stopped = true;
            worker = null;
            System.gc();
        }
  
        /**
         * Runs each time the canvas becomes visible, and restarts the intro timer and the worker.
         */
        protected void showNotify() {
            lastTime = System.currentTimeMillis();
            startThread();
        }

        protected void hideNotify() { }

        /**
         * Draws in layers: a dark blue fill, the last intro image, a semitransparent white panel
         * for menu-type states, and then the content for the current state. Every layout position
         * is a fixed pixel value.
         */
        protected void paint( Graphics g ) {
            // Widens the clip back to the full canvas before any drawing.
            resetClip(g);

            g.setColor( 0xFFFFFF );
            g.setColor( 0x000066 );
            g.fillRect( 0, 0, getWidth(), getHeight() );

            // Centres the image on the canvas. After the intro this is the splash image, left as a
            // background.
            if (image != null) {
                g.drawImage( image, getWidth()/2, getHeight()/2, Graphics.VCENTER | Graphics.HCENTER );
            }

            // The logo and splash screens show only the image, without a panel.
            if (getState() != STATE_NONE && getState() != STATE_LOGO &&
                    getState() != STATE_SPLASH) {

                // The exit question uses a shorter panel, from y 165 to 189, so the menu image
                // stays visible above it.
                if (getState() == STATE_CONFIRM_EXIT)
                    // Small panel for the exit question
                    owner.calendarCanvas.
                            fillQuad( g, 11, 165, 164, 189, 0xAAFFFFFF );
                else
                    // Semitransparent panel behind the screen content
                    owner.calendarCanvas.
                            fillQuad( g, 11, 21, 164, 189, 0xAAFFFFFF );
            }

            // Each menu item gets a 30 px row starting at y 35. The selected row has a 20 px
            // highlight band. For example, selectedIndex 2 spans y 95 to 115, and the band is
            // stretched by 4 px at each end when its label wraps.
            if (getState() == STATE_MENU) {
                // Prepare graphics
                g.setFont( Font.getFont( Font.FONT_STATIC_TEXT, Font.STYLE_BOLD,
                        Font.SIZE_MEDIUM ) );
                // Paint menu items
                int x2 = getWidth() / 2;
                int y2 = 35;
                int h = 30;
                String[] tempWrappedString;
                // An item wider than the screen minus 30 px is wrapped. Only its first two lines
                // are drawn, one ending just above and one starting just below the middle of the
                // row.
                for (int i2 = 0; i2 < menuItems.length; i2++) {
                    tempWrappedString = new String[]{menuItems[i2]};
                    if (g.getFont().stringWidth(menuItems[i2]) > getWidth() - 30) {
                        tempWrappedString = owner.wrapText(menuItems[i2], g.getFont(), getWidth() - 30);
                    }
                    if (i2 == selectedIndex) {
                        g.setColor(0xFFFFFF);
                        if (tempWrappedString.length == 1) {
                            // The band runs from the row top to 10 px short of the next row, which
                            // leaves a gap between rows.
                            owner.calendarCanvas.fillQuad(g, 11, y2 + selectedIndex * h -  0, 164, y2 + (selectedIndex + 1) * h - 10 +  0, 0x666666FF);
                            owner.drawOutlinedString(g, menuItems[i2], x2, y2 + i2 * h + 5, Graphics.TOP | Graphics.HCENTER, 0x0000AA);
                        } else {
                            owner.calendarCanvas.fillQuad(g, 11, y2 + selectedIndex * h - 4, 164, y2 + (selectedIndex + 1) * h - 10 +  4, 0x666666FF);
                            owner.drawOutlinedString(g, tempWrappedString[0], x2, y2 + i2 * h + 10, Graphics.BOTTOM | Graphics.HCENTER, 0x0000AA);
                            owner.drawOutlinedString(g, tempWrappedString[1], x2, y2 + i2 * h + 12, Graphics.TOP | Graphics.HCENTER, 0x0000AA);
                        }
                    } else {
                        g.setColor(0x0000AA);
                        if (tempWrappedString.length == 1) {
                            g.drawString(menuItems[i2], x2, y2 + i2 * h + 5, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            g.drawString(tempWrappedString[0], x2, y2 + i2 * h + 10, Graphics.BOTTOM | Graphics.HCENTER);
                            g.drawString(tempWrappedString[1], x2, y2 + i2 * h + 12, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                }

                owner.drawLeftSoftKey( g, owner.localize(TextKeys.selectText) );
                owner.drawRightSoftKey( g, owner.localize(TextKeys.exitLabel) );
                owner.calendarCanvas.resetClip( g );
            }

            // Lays out the options page from the top down: the title, the language label and
            // current name, then the weekday label, day names and one marker cell per day.
            if (getState() == STATE_OPTIONS) {
                g.setFont( Font.getFont( Font.FONT_STATIC_TEXT, Font.STYLE_BOLD,
                        Font.SIZE_MEDIUM ) );
                // Prepare graphics
                int yy = 30;

                g.setColor(0xFFFFFF);
                owner.drawOutlinedString( g, menuItems[ 1 ], getWidth()/2, yy, Graphics.TOP | Graphics.HCENTER, 0x0000AA );
                yy += 25;

                g.setColor( 0x0000AA );
                g.setFont( Font.getFont( Font.FONT_STATIC_TEXT, Font.STYLE_BOLD,
                        Font.SIZE_SMALL ) );

                // Language
                if (focusRow == 0) {
                    // The focused row gets a highlight band from 4 px above its text to 15 px
                    // below.
                    g.setColor(0xFFFFFF);
                    owner.calendarCanvas.fillQuad(g, 11, yy -  4, 164, yy + 15,
                            0x666666FF);

                    owner.drawOutlinedString( g, owner.localize(TextKeys.languageLabel) + ":",
                            getWidth()/2, yy, Graphics.TOP | Graphics.HCENTER, 0x0000AA );
                } else {
                    g.setColor(0x0000AA);
                    g.
                    drawString( owner.localize(TextKeys.languageLabel)
                            + ":", getWidth()/2, yy, Graphics.TOP | Graphics.HCENTER );
                }
                yy += 20;
                g.setColor(0x0000AA);
                // The name is taken from languageNames using the raw stored option value, so entry
                // 0 shows whatever that array holds for "follow the device locale".
                g.drawString( TextKeys.languageNames[owner.options[ 0 ]],
                        getWidth()/2, yy, Graphics.TOP | Graphics.HCENTER );

                // The weekday block starts 30 px below the language name.
                yy += 30;
                // Week
                if (focusRow == 1) {
                    g.setColor(0xFFFFFF);
                    owner.calendarCanvas.fillQuad(g, 11, yy -  4, 164, yy + 15,
                            0x666666FF);

                    owner.drawOutlinedString( g, owner.localize(TextKeys.weekdaysLabel) + ":",
                            getWidth()/2, yy, Graphics.TOP  | Graphics.HCENTER, 0x0000AA );
                } else {
                    g.setColor(0x0000AA);
                    g.
                    drawString( owner.localize(TextKeys.weekdaysLabel)
                            + ":", getWidth()/2, yy, Graphics.TOP  | Graphics.HCENTER );
                }
                // Week days
                yy += 20;
                for (int i2 = 0; i2 < 7; i2++) {
                    g.setColor(owner.isDayEnabled( i2 ) ? 0xFF1155 : 0xFF8800);

                    // Splits the width minus 10 px margins into seven equal columns and takes the
                    // centre of column i2. For example, on a 176 px wide screen day 0 is centred
                    // at x 21 and day 6 at x 154.
                    int xx = (getWidth()-20)*(2*i2 + 1)/14 + 10;
                    int ww = 20;
                    int hh = 12;
                    int xStart = xx - ww/2;
                    int yStart = yy+20;

                    // The selected day's highlight covers its name and marker cell, from yy - 4 to
                    // yy + 32.
                    if (focusRow == 1 && selectedDay == i2) {
                        owner.calendarCanvas.fillQuad( g, xStart, yy - 4,
                                xStart+ww, yy + 32, 0x666666FF );
                    }

                    owner.drawOutlinedString( g, owner.localizeArray(
                            TextKeys.weekdayNames)[i2], xx, yy, Graphics.TOP | Graphics.HCENTER, 0x000066 );

                    // Limits drawing to a 20 by 12 px cell. A frame from the markers image strip
                    // can then be shown by shifting the whole image upward.
                    setClipRect( g, xStart, yStart, ww, hh );

                        // Shifting up by 3 cell heights (36 px) shows the fourth 12 px frame of
                        // the strip for every day.
                        g.
                            drawImage( owner.calendarCanvas.markersImage,
                                xStart, yStart - 3*hh, Graphics.TOP | Graphics.LEFT );

                    // For enabled days, the sixth frame (shifted 60 px up) is drawn over that
                    // frame.
                    if (owner.isDayEnabled( i2 )) {
                        g.
                        drawImage( owner.calendarCanvas.markersImage,
                                xStart, yStart - 5*hh, Graphics.TOP | Graphics.LEFT );
                    }
                    // Restores the full clip so the next day name and the softkeys are not cut
                    // off.
                    resetClip( g );
                }

                owner.drawLeftSoftKey( g, owner.localize(TextKeys.saveLabel) );
                owner.drawRightSoftKey( g, owner.localize(TextKeys.backLabel) );
            }

            // Shows a page of the wrapped help text. Its body lines start at y 55 and are 14 px
            // apart, so nine lines end at y 167, above the softkeys.
            if (getState() == STATE_HELP) {
                // Prepare graphics
                g.setFont( Font.getFont( Font.FONT_STATIC_TEXT, Font.STYLE_BOLD,
                        Font.SIZE_MEDIUM ) );

                int yy = 30;
                final int yDL = 14;

                g.setColor( 0xFFFFFF );
                owner.drawOutlinedString( g, menuItems[ 2 ], getWidth()/2, yy,
                        Graphics.TOP | Graphics.HCENTER, 0x0000AA );

                yy = 37;
                g.setColor( 0x0000AA );
                g.setFont( Font.getFont( Font.FONT_STATIC_TEXT, Font.STYLE_BOLD,
                        Font.SIZE_SMALL ) );
                // Rows past the end of the text are left empty, so a short help text does not
                // overrun the array.
                for (int i = 0; i < LINES_PER_PAGE; i++) {
                    if ((i + scrollPos < helpLines.length) && (scrollPos >= 0)) {
                        g.
                        drawString( helpLines[i+scrollPos], getWidth()/2+2, yy
                                +yDL*(i) + 18, Graphics.TOP | Graphics.HCENTER );
                    }
                }

                owner.drawRightSoftKey( g, owner.localize(TextKeys.backLabel) );
            }

            // About has no scroll handling, so scrollPos stays at the 0 set by setState and only
            // the first nine about lines are shown.
            if (getState() == STATE_ABOUT) {
                // Prepare graphics
                g.setFont( Font.getFont( Font.FONT_STATIC_TEXT, Font.STYLE_BOLD,
                        Font.SIZE_MEDIUM ) );

                int yy = 30;
                final int yDL = 14;

                // The title is wrapped like a menu item, and a two-line title pushes the body down
                // by 18 px instead of 5 px.
                String[] wrapped = new String[] { menuItems[ 3 ] };
                if (g.getFont().stringWidth( menuItems[3] )
                    > getWidth()-30)
                        wrapped = owner.wrapText( menuItems[3], g.getFont(),
                            getWidth()-30 );

                g.setColor( 0xFFFFFF );
                // With a one-line title the body starts at y 35 + 18 = 53.
                if (wrapped.length == 1) {
                    owner.drawOutlinedString( g, menuItems[ 3 ], getWidth()/2,
                            yy, Graphics.TOP | Graphics.HCENTER, 0x0000AA );
                    yy += 5;
                } else {
                    owner.drawOutlinedString( g, wrapped[0], getWidth()/2, yy-1,
                            Graphics.TOP | Graphics.HCENTER, 0x0000AA );
                    yy += yDL;
                    owner.drawOutlinedString( g, wrapped[1], getWidth()/2, yy+1,
                            Graphics.TOP | Graphics.HCENTER, 0x0000AA );
                    yy += 4;
                }

                g.setColor( 0x0000AA );
                g.setFont( Font.getFont( Font.FONT_STATIC_TEXT, Font.STYLE_BOLD,
                        Font.SIZE_SMALL ) );
                for (int i = 0; i < LINES_PER_PAGE; i++) {
                    if ((i + scrollPos < aboutLines.length) && (scrollPos >= 0)) {
                        g.
                        drawString( aboutLines[i+scrollPos], getWidth()/2, yy
                                +yDL*(i) + 18, Graphics.TOP | Graphics.HCENTER );
                    }
                }

                owner.drawRightSoftKey( g, owner.localize(TextKeys.backLabel) );
            }

            // Shows the exit question inside the short panel drawn earlier. The left softkey
            // confirms the exit and the right softkey returns to the menu, as handled in
            // keyPressed.
            if (getState() == STATE_CONFIRM_EXIT) {
                // Prepare graphics
                g.setFont( Font.getFont( Font.FONT_STATIC_TEXT, Font.STYLE_BOLD,
                        Font.SIZE_SMALL ) );
                // Paint confirmation dialog
                g.setColor(0xFFFFFF);
                // The y of 172 places the text inside the panel that spans y 165 to 189.
                owner.drawOutlinedString( g, owner.localize(TextKeys.exitQuestion), getWidth()/2, 172,
                        Graphics.TOP | Graphics.HCENTER, 0x0000AA );

                owner.drawLeftSoftKey( g, owner.localize(TextKeys.yesLabel) );
                owner.drawRightSoftKey( g, owner.localize(TextKeys.noLabel) );
            }
        }
  
        /**
         * Sets the clip to exactly this rectangle. Intersecting with the same rectangle straight
         * afterward leaves it unchanged.
         */
        private void setClipRect( Graphics g, int x, int y, int width, int height ) {
            g.setClip( x, y, width, height );
            g.clipRect( x, y, width, height );
        }

        /**
         * Clips to the whole canvas.
         */
        private void resetClip( Graphics g ) {
            setClipRect( g, 0, 0, getWidth(), getHeight() );
        }

        /**
         * Drives the timed intro by polling about every 50 ms. It starts the logo on the first
         * pass, and after each 2000 ms without a key press it advances logo to splash and splash
         * to menu. Reaching the menu calls stopThread, which ends this loop.
         */
        public void run() {
            // A worker that startThread has replaced ends too, though stopped was cleared again.
            while (!stopped && worker == Thread.currentThread()) {
                frameCount++;
                // Only the first pass after construction finds STATE_NONE, so the logo timer
                // starts from this moment.
                if (getState() == STATE_NONE) {
                    lastTime = System.currentTimeMillis();
                    setState( STATE_LOGO );
                }
                // lastTime is also reset by key presses and showNotify, so any of these restarts
                // the 2 second wait.
                if ((getState() == STATE_LOGO || getState() == STATE_SPLASH)
                        && System.currentTimeMillis() - lastTime > 2000)
                {
                    lastTime = System.currentTimeMillis();
                    setState( (byte)(getState()+1) );
                }

                // Sleeping keeps the polling loop from using the processor continuously. An
                // interrupt just moves on to the next check.
                try {
                    Thread.sleep( 50 );
                } catch (Exception e) { }
            }
        }
    }
}
