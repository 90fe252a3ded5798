/*
 * Drives the calendar MIDlet end to end through Host: cleanStart wipes the record stores, clears
 * the locale property and fixes the time zone, then each test starts the MIDlet in the headless
 * host, sends key codes and form commands, and checks state by reading private fields through
 * reflection or by painting into the recording Host.Screen. Persistence is checked by reading the
 * cc_options, cc_marker, cc_image and cc_notes stores directly and, in two tests, by ending and
 * starting the MIDlet again. Expected texts come from TextKeys, so the checks follow the
 * translations.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** One test a job of ../shared/jobs.md, each driving the MIDlet in the host by keys and commands. */
public class JobsTest {
    /**
     * Read once per instance so that restoreZone can put back the zone that cleanStart replaces
     * before every test.
     */
    private final TimeZone machineZone = TimeZone.getDefault();

    /** A zone with one offset through the years, so that the 1970 times of the forms read alike. */
    @Before
    public void cleanStart() {
        // With the stores gone, no options, markers, backgrounds or entries carry over between
        // tests; the options test relies on cc_options not existing until Options is left.
        Host.clearStores();
        // Without the property the tests expect English texts, as menuLabels(0) after a plain
        // start shows.
        System.clearProperty("microedition.locale");
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(machineZone);
    }

    /**
     * The five main-menu labels for a language index, in menu order, compared with the first five
     * distinct texts the menu paints.
     */
    static List<String> menuLabels(int lang) {
        return Arrays.asList(TextKeys.calendarLabel[lang], TextKeys.optionsLabel[lang],
                TextKeys.helpLabel[lang], TextKeys.aboutLabel[lang], TextKeys.exitLabel[lang]);
    }

    /** The distinct texts of the screen, in the order first drawn. */
    static List<String> distinct(Host.Screen s) {
        // The LinkedHashSet drops repeated draws of a text (Screen.colorOf notes an outline drawn
        // before the text) while keeping first-draw order.
        return Arrays.asList(new java.util.LinkedHashSet<>(s.texts).toArray(new String[0]));
    }

    @Test
    public void startShowsLogoThenSplashThenMenu() throws Exception {
        Host h = Host.start();
        assertEquals(Host.LOGO, h.state());
        // Any key leaves the logo for the splash, which then gives way to the menu by itself;
        // polling every 20 ms for up to 5 s, the test needs at least 1900 ms to pass first.
        h.key('7');
        assertEquals(Host.SPLASH, h.state());
        long shown = System.currentTimeMillis();
        while (h.state() == Host.SPLASH && System.currentTimeMillis() - shown < 5000) Thread.sleep(20);
        assertEquals(Host.MENU, h.state());
        assertTrue(System.currentTimeMillis() - shown >= 1900);
        assertEquals(menuLabels(0), distinct(h.paint()).subList(0, 5));
    }

    @Test
    public void mainMenuMovesWrapsAndOpensEachItem() throws Exception {
        Host h = Host.menu();
        Object menu = h.screenCanvas();
        // UP on the first item wraps to the last (4), and DOWN there wraps back to 0.
        h.key(Host.UP);
        assertEquals(4, Host.get(menu, "selectedIndex"));
        h.key(Host.DOWN);
        assertEquals(0, Host.get(menu, "selectedIndex"));
        // Trace: '8' selects Options and FIRE opens it; RIGHT_SOFT returns with the selection kept
        // at 1, '8' moves to Help and '5' opens it; back, DOWN to About, where LEFT_SOFT opens
        // like FIRE; back, four '2' go 3, 2, 1, 0, 4 and FIRE asks to exit; RIGHT_SOFT cancels,
        // DOWN wraps 4 to 0 and FIRE shows the calendar canvas.
        h.key('8', Host.FIRE);
        assertEquals(Host.OPTIONS, h.state());
        h.key(Host.RIGHT_SOFT, '8', '5');
        assertEquals(Host.HELP, h.state());
        h.key(Host.RIGHT_SOFT, Host.DOWN, Host.LEFT_SOFT);
        assertEquals(Host.ABOUT, h.state());
        h.key(Host.RIGHT_SOFT, '2', '2', '2', '2', Host.FIRE);
        assertEquals(Host.CONFIRM_EXIT, h.state());
        h.key(Host.RIGHT_SOFT, Host.DOWN, Host.FIRE);
        assertSame(h.calendarCanvas(), h.current());
    }

    @Test
    public void languageOptionCyclesAndChangesAllTextsAtOnce() throws Exception {
        Host h = Host.menu();
        h.key('8', Host.FIRE);
        assertTrue(h.paint().texts.contains(TextKeys.languageNames[0]));
        // FIRE on the first options row steps the raw option 1 to 7; option n shows
        // languageNames[n] while the labels use language n - 1, and the calendar canvas's form
        // labels change at once, before the calendar is ever opened.
        for (int option = 1; option <= 7; option++) {
            h.key(Host.FIRE);
            Host.Screen s = h.paint();
            assertTrue(s.texts.contains(TextKeys.languageNames[option]));
            assertTrue(s.texts.contains(TextKeys.languageLabel[option - 1] + ":"));
            assertEquals(TextKeys.NOTE[option - 1] + ":", h.calendarCanvas().noteField.getLabel());
            assertEquals(TextKeys.EVENT_TYPE[option - 1] + ":",
                    h.calendarCanvas().eventTypeChoice.getLabel());
        }
        h.key(Host.FIRE, Host.FIRE, Host.FIRE, Host.FIRE);  // wraps to 0, then on to 3: French
        // Back on the menu, option 3 gives French, language index 2.
        h.key(Host.RIGHT_SOFT);
        assertEquals(menuLabels(2), distinct(h.paint()).subList(0, 5));
        h.key('8', Host.FIRE);
        // The help lines are wrapped from the French text; only the first ten characters are
        // compared, since wrapping splits the rest.
        String[] help = (String[]) Host.get(h.screenCanvas(), "helpLines");
        assertEquals(TextKeys.helpText[2].substring(0, 10), help[0].substring(0, 10));
        // RIGHT_SOFT leaves help with selection 2, and two '2' reach Calendar, whose title is the
        // French month name and the year.
        h.key(Host.RIGHT_SOFT, '2', '2', Host.FIRE);
        int[] at = h.cursor();
        assertTrue(h.paint().texts.contains(TextKeys.MONTHS[2][at[1]] + " " + at[0]));
        assertEquals(TextKeys.APPOINTMENT[2] + ":", h.calendarCanvas().appointmentField.getLabel());
    }

    @Test
    public void weekdayOptionChangesTheDayColourInOptionsAndCalendar() throws Exception {
        Host h = Host.menu();
        // Options, DOWN to the weekday row, RIGHT from Sunday (0) to Monday (1); a disabled day is
        // drawn in 0xFF8800 and an enabled one in 0xFF1155.
        h.key('8', Host.FIRE, Host.DOWN, Host.RIGHT);
        String monday = TextKeys.weekdayNames[0][1], sunday = TextKeys.weekdayNames[0][0];
        assertEquals(0xFF8800, h.paint().colorOf(monday));
        h.key(Host.FIRE);
        assertEquals(0xFF1155, h.paint().colorOf(monday));
        // Sunday starts enabled (the options test saves 1 for it), so '4' and FIRE turn it off and
        // it takes the disabled colour.
        h.key('4', Host.FIRE);
        assertEquals(0xFF8800, h.paint().colorOf(sunday));
        // Day selection wraps both ways: LEFT from 0 gives 6 and '6' from 6 gives 0.
        h.key(Host.LEFT);
        assertEquals(6, Host.get(h.screenCanvas(), "selectedDay"));
        h.key('6');
        assertEquals(0, Host.get(h.screenCanvas(), "selectedDay"));
        // RIGHT_SOFT returns to the menu at Options, '2' moves to Calendar and FIRE opens the
        // month view, which must use the same colours.
        h.key(Host.RIGHT_SOFT, '2', Host.FIRE);
        Host.Screen s = h.paint();
        assertEquals(0xFF1155, s.colorOf(monday));
        assertEquals(0xFF8800, s.colorOf(sunday));
        // digits: line 1 or 3 of digits.png for enabled days, 0 or 2 for the others; a digit's clip
        // starts 2 px right (units) or 7 px left (tens) of its column's centre 176 * (2c + 1) / 14
        Object digits = h.cal("digitsImage");
        for (int i = 0; i < s.images.size(); i++) {
            int[] at = s.imageOffsets.get(i);
            if (s.images.get(i) != digits) continue;
            // Worked example: Monday is column 1 with centre 176 * 3 / 14 = 37, so its units clip
            // starts at 39 and (39 - 2) * 14 / 176 / 2 = 1; the tens clip at 30 gives (28 * 14) /
            // 176 / 2 = 1 too. Each digit line is 8 px high, and only column 1 may use an odd
            // line.
            int line = at[2] / 8, column = (at[0] - 2) * 14 / 176 / 2;
            assertEquals("column " + column, column == 1 ? 1 : 0, line % 2);
        }
    }

    @Test
    public void optionsAreSavedOnLeavingAndReadAtTheNextStart() throws Exception {
        Host h = Host.menu();
        // FIRE twice sets option 2 (Danish); DOWN, RIGHT, RIGHT reaches Tuesday and FIRE enables
        // it.
        h.key('8', Host.FIRE, Host.FIRE, Host.FIRE, Host.DOWN, Host.RIGHT, Host.RIGHT, Host.FIRE);
        // Nothing is written while the options screen stays open.
        assertNull(Host.records("cc_options"));
        h.key(Host.RIGHT_SOFT);
        // Byte 0 is the raw language option, then seven day flags Sunday first: Sunday and Tuesday
        // are on; the last byte stays 0.
        assertArrayEquals(new byte[] { 2, 1, 0, 1, 0, 0, 0, 0 }, Host.records("cc_options").get(0));
        // RIGHT_SOFT on the menu asks to exit and FIRE confirms, so the next menu() starts a fresh
        // MIDlet that reads the record.
        h.key(Host.RIGHT_SOFT, Host.FIRE);
        h = Host.menu();
        assertEquals(menuLabels(1), distinct(h.paint()).subList(0, 5));
        assertTrue(h.midlet.isDayEnabled(2));
    }

    @Test
    public void phoneLanguageIsFollowedAndAnUnknownOneGivesEnglish() throws Exception {
        String[] codes = { "en-US", "da-DK", "fr-FR", "de-DE", "es-ES", "it-IT", "ru-RU", "xx-YY" };
        try {
            for (int i = 0; i < codes.length; i++) {
                System.setProperty("microedition.locale", codes[i]);
                Host h = Host.menu();
                // i % 7 maps "xx-YY" (i = 7) to English, index 0.
                assertEquals(codes[i], menuLabels(i % 7), distinct(h.paint()).subList(0, 5));
                // Ending the MIDlet each round makes the next menu() start a new instance that
                // reads the locale again.
                h.key(Host.RIGHT_SOFT, Host.FIRE);
            }
        } finally {
            System.clearProperty("microedition.locale");
        }
    }

    @Test
    public void helpIsWrappedAndScrollsToBothEnds() throws Exception {
        Host h = Host.menu();
        h.key('8', '8', Host.FIRE);
        String[] lines = (String[]) Host.get(h.screenCanvas(), "helpLines");
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        StringBuilder all = new StringBuilder();
        for (String line : lines) {
            // Each wrapped line, trailing space trimmed, stays narrower than 156 px in the small
            // bold proportional font.
            assertTrue(line, font.stringWidth(line.trim()) < 156);
            // Lines ending in a space or hyphen continue onto the next line; any other line end
            // stands for a newline of the text, so rejoining must give the text plus one final
            // newline.
            all.append(line).append(line.endsWith(" ") || line.endsWith("-") ? "" : "\n");
        }
        assertEquals(TextKeys.helpText[0] + "\n", all.toString());
        assertTrue(lines.length > 9);
        List<String> page = h.paint().texts;
        // A page shows nine lines, lines[0] to lines[8].
        assertTrue(page.contains(lines[8]) && !page.contains(lines[9]));
        for (int i = 0; i < lines.length; i++) h.key(Host.DOWN);
        // Scrolling stops at the last full page: extra DOWN presses leave scrollPos at
        // lines.length - 9.
        assertEquals(lines.length - 9, Host.get(h.screenCanvas(), "scrollPos"));
        assertTrue(h.paint().texts.contains(lines[lines.length - 1]));
        // '2' scrolls up and stops at 0.
        for (int i = 0; i < lines.length; i++) h.key('2');
        assertEquals(0, Host.get(h.screenCanvas(), "scrollPos"));
    }

    @Test
    public void aboutShowsTheWrappedLocalizedText() throws Exception {
        System.setProperty("microedition.locale", "it");
        Host h = Host.menu();
        // The locale is read at start, so clearing the property afterwards keeps Italian (index
        // 5).
        System.clearProperty("microedition.locale");
        // From item 0, UP wraps to 4 and again to 3, About.
        h.key(Host.UP, Host.UP, Host.FIRE);
        assertEquals(Host.ABOUT, h.state());
        String[] lines = (String[]) Host.get(h.screenCanvas(), "aboutLines");
        assertTrue(lines.length > 2);
        StringBuilder all = new StringBuilder();
        for (String line : lines) all.append(line).append(line.endsWith(" ") ? "" : "\n");
        assertEquals(TextKeys.aboutText[5] + "\n", all.toString());
        assertTrue(h.paint().texts.containsAll(Arrays.asList(lines)));
    }

    @Test
    public void exitAsksFirstAndEndsTheMidlet() throws Exception {
        Host h = Host.menu();
        h.key(Host.RIGHT_SOFT);
        assertEquals(Host.CONFIRM_EXIT, h.state());
        assertTrue(h.paint().texts.contains(TextKeys.exitQuestion[0]));
        // RIGHT_SOFT on the question cancels it, and the MIDlet keeps running.
        h.key(Host.RIGHT_SOFT);
        assertEquals(Host.MENU, h.state());
        assertFalse(h.destroyed());
        // UP wraps to Exit, FIRE asks, and '5' confirms, which ends the MIDlet.
        h.key(Host.UP, Host.FIRE, '5');
        assertTrue(h.destroyed());
    }

    @Test
    public void monthViewOpensOnTodayAndMovesByDayAndMonth() throws Exception {
        Host h = Host.calendar();
        Calendar day = Calendar.getInstance();
        int today = day.get(Calendar.DAY_OF_MONTH);
        assertArrayEquals(date(day), h.cursor());
        h.key(Host.RIGHT);
        day.add(Calendar.DAY_OF_MONTH, 1);
        assertArrayEquals(date(day), h.cursor());
        // LEFT undoes the RIGHT, then '3' goes to the next month keeping the day number, clamped
        // to that month's length: the 31st of January becomes the 28th or 29th of February.
        h.key(Host.LEFT, '3');
        day.add(Calendar.DAY_OF_MONTH, -1);
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DAY_OF_MONTH, Math.min(today, day.getActualMaximum(Calendar.DAY_OF_MONTH)));
        assertArrayEquals(date(day), h.cursor());
        // '1' goes back with the clamped day kept, as Calendar.add does: the 28th of February
        // gives the 28th of January, not the 31st.
        h.key('1');
        day.add(Calendar.MONTH, -1);
        assertArrayEquals(date(day), h.cursor());
        h.key(Host.RIGHT_SOFT);
        assertSame(h.screenCanvas(), h.current());
        assertEquals(Host.MENU, h.state());
        // Each show of the menu replaces its worker thread (one poll each 50 ms), none piles up.
        h.key(Host.FIRE, Host.RIGHT_SOFT, Host.FIRE, Host.RIGHT_SOFT);
        // At one frame per 50 ms, 500 ms gives about 10 frames; 12 allows slack, while two live
        // workers would give about 20.
        long frames = (Long) Host.get(h.screenCanvas(), "frameCount");
        Thread.sleep(500);
        assertTrue((Long) Host.get(h.screenCanvas(), "frameCount") - frames <= 12);
    }

    static int[] date(Calendar c) {
        return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) };
    }

    byte marker(Host h) {
        // The marker count of the cell under the cursor, 0 to 3.
        byte[][] counts = h.cal("markerCounts");
        return counts[h.num("cursorRow")][h.num("cursorCol")];
    }

    @Test
    public void dayMarkersCycleAndAreSavedPerMonth() throws Exception {
        Host h = Host.calendar();
        h.toDay(14);
        // '0' cycles 0, 1, 2, 3, 0: one press gives 1, three more give 0, and two more give 2,
        // which survives opening and leaving the day list.
        h.key('0');
        assertEquals(1, marker(h));
        h.key('0', '0', '0');
        assertEquals(0, marker(h));
        h.key('0', '0');
        h.key(Host.FIRE, Host.RIGHT_SOFT);  // through the day list and back
        assertEquals(2, marker(h));
        int[] at = h.cursor();
        // Leaving the month writes its markers: bytes 0 to 2 hold year / 100, year % 100 and
        // month, then one byte per day, so day 14 is at 3 + 13 = 16.
        h.key('3');
        List<byte[]> saved = Host.records("cc_marker");
        assertEquals(1, saved.size());
        assertEquals(Arrays.asList((byte) (at[0] / 100), (byte) (at[0] % 100), (byte) at[1], (byte) 2),
                Arrays.asList(saved.get(0)[0], saved.get(0)[1], saved.get(0)[2], saved.get(0)[16]));
        assertEquals(0, marker(h));
        // The next month starts with no marker; '1' returns and reloads 2.
        h.key('1');
        assertEquals(2, marker(h));
    }

    @Test
    public void backgroundsCycleAndAreSavedPerMonth() throws Exception {
        Host h = Host.calendar();
        int[] at = h.cursor();
        // An unset month shows background month % 6; '9' steps forward and '7' back, so '9', '7',
        // '7' gives first + 5 mod 6.
        int first = at[1] % 6;
        assertEquals(first, h.num("backgroundIndex"));
        h.key('9');
        assertEquals((first + 1) % 6, h.num("backgroundIndex"));
        h.key('7', '7');
        int chosen = (first + 5) % 6;
        assertEquals(chosen, h.num("backgroundIndex"));
        List<byte[]> saved = Host.records("cc_image");
        // Three changes leave one 4-byte record for the month: year / 100, year % 100, month and
        // the index.
        assertEquals(1, saved.size());
        assertArrayEquals(new byte[] { (byte) (at[0] / 100), (byte) (at[0] % 100), (byte) at[1],
                (byte) chosen }, saved.get(0));
        assertTrue(h.paint().images.contains(((Object[]) h.cal("backgrounds"))[chosen]));
        h.key('3');
        // The next month has no record, so it shows its default (month + 1) % 6; returning
        // restores the saved choice.
        assertEquals((at[1] + 1) % 6, h.num("backgroundIndex"));
        h.key('1');
        assertEquals(chosen, h.num("backgroundIndex"));
    }

    @Test
    public void starTogglesTheTableView() throws Exception {
        Host h = Host.calendar();
        int[] at = h.cursor();
        h.key(Host.STAR);
        assertEquals(true, h.cal("showingTable"));
        Host.Screen s = h.paint();
        Object table = h.cal("tableImage");
        // The table view draws its image twice and no text at all.
        assertEquals(2, s.images.stream().filter(i -> i == table).count());
        assertTrue(s.texts.isEmpty());
        // In table view RIGHT and FIRE change nothing: the cursor stays and the mode stays 0, the
        // month view.
        h.key(Host.RIGHT, Host.FIRE);
        assertArrayEquals(at, h.cursor());
        assertEquals(0, h.num("mode"));
        h.key(Host.STAR);
        assertEquals(false, h.cal("showingTable"));
        assertTrue(h.paint().texts.contains(TextKeys.MENU[0]));
    }

    @Test
    public void dayListShowsTheAddRowsMovesAndGoesBack() throws Exception {
        Host h = Host.calendar();
        h.toDay(10);
        int[] at = h.cursor();
        // LEFT_SOFT opens the day list (mode 2), which starts with only the three add rows and is
        // titled with day, month name and year.
        h.key(Host.LEFT_SOFT);
        assertEquals(2, h.num("mode"));
        assertEquals(Arrays.asList("Event", "Appointment", "Note"), h.entries());
        assertTrue(h.paint().texts.contains("10 " + TextKeys.MONTHS[0][at[1]] + " " + at[0]));
        // Unlike the main menu, the day list does not wrap: UP at 0 stays 0 and DOWN stops at 2.
        h.key(Host.UP);
        assertEquals(0, h.num("selectedIndex"));
        h.key(Host.DOWN, Host.DOWN, Host.DOWN);
        assertEquals(2, h.num("selectedIndex"));
        h.key(Host.FIRE);
        h.calendarCanvas().noteField.setString("Call home");
        h.command(Command.OK);
        h.key(Host.RIGHT_SOFT);
        assertEquals(0, h.num("mode"));
        assertArrayEquals(at, h.cursor());
        byte[][] noteMarks = h.cal("noteFlags");
        // After a note is saved, the month view flags its day with 1 in noteFlags.
        assertEquals(1, noteMarks[h.num("cursorRow")][h.num("cursorCol")]);
    }

    @Test
    public void notesAreAddedEditedAndDeleted() throws Exception {
        Host h = Host.calendar();
        h.toDay(12);
        int[] at = h.cursor();
        h.key(Host.FIRE, Host.DOWN, Host.DOWN, Host.FIRE);
        CalendarCanvas cc = h.calendarCanvas();
        assertSame(cc.noteForm, h.current());
        assertEquals("12 " + TextKeys.MONTHS[0][at[1]] + " " + at[0], cc.noteForm.getTitle());
        cc.noteField.setString("Buy milk");
        h.command(Command.OK);
        assertSame(cc, h.current());
        // The new note is listed under the Note row, at index 3, and stays selected, so the FIRE
        // below opens it for editing with its text filled in.
        assertEquals("Buy milk", h.entries().get(3));
        List<byte[]> saved = Host.records("cc_notes");
        // Header bytes: year / 100, year % 100, month, day, id 0 and type 2 for a note; the text
        // follows as a UTF string.
        assertArrayEquals(Host.header(at, 0, 2), Host.header(saved.get(0)));
        assertEquals("Buy milk", Host.text(saved.get(0)));
        h.key(Host.FIRE);
        assertEquals("Buy milk", cc.noteField.getString());
        cc.noteField.setString("Buy bread");
        h.command(Command.OK);
        saved = Host.records("cc_notes");
        // Editing rewrites the same record instead of adding one.
        assertEquals(1, saved.size());
        assertEquals("Buy bread", Host.text(saved.get(0)));
        // RIGHT switches the row's action from Edit to Delete and FIRE runs it; the record stays
        // in the store with its header zeroed.
        h.key(Host.RIGHT, Host.FIRE);
        assertArrayEquals(new byte[10], Host.header(Host.records("cc_notes").get(0)));
        assertEquals(Arrays.asList("Event", "Appointment", "Note"), h.entries());
    }

    @Test
    public void weeklyEventWithIconShowsInTheNextMonth() throws Exception {
        Host h = Host.calendar();
        h.toDay(8);
        int[] at = h.cursor();
        int column = h.num("cursorCol");
        h.key(Host.FIRE, Host.FIRE);
        CalendarCanvas cc = h.calendarCanvas();
        assertSame(cc.eventForm, h.current());
        cc.eventField.setString("Gym");
        cc.eventTypeChoice.setSelectedIndex(1, true);
        cc.eventIconChoice.setSelectedIndex(2, true);
        h.command(Command.OK);
        assertEquals("Gym", h.entries().get(1));
        // Type 0 is an event; bytes 6 to 8 hold repeat choice 1 (weekly), icon choice 2 and the
        // weekday column of the cursor.
        assertArrayEquals(Host.header(at, 0, 0, 1, 2, column),
                Host.header(Host.records("cc_notes").get(0)));
        h.key(Host.RIGHT_SOFT, '3');
        byte[][] levels = h.cal("eventLevels"), outside = h.cal("outsideMonth");
        for (int r = 0; r < 6; r++)
            for (int c = 0; c < 7; c++)
                assertEquals(c == column && outside[r][c] == 0 ? 21 : 0, levels[r][c]);
        h.toDay(1);
        while (h.num("cursorCol") != column) h.key(Host.RIGHT);
        // DOWN moves from the Event row to the repeated entry, which is listed in this later month
        // too.
        h.key(Host.FIRE, Host.DOWN);
        assertEquals("Gym", h.entries().get(1));
        h.key(Host.FIRE);
        assertEquals(1, cc.eventTypeChoice.getSelectedIndex());
        assertEquals(2, cc.eventIconChoice.getSelectedIndex());
        h.command(Command.CANCEL);
        // LEFT, like RIGHT in the note test, switches from Edit to Delete; deleting from a repeat
        // zeroes the one stored record.
        h.key(Host.LEFT, Host.FIRE);
        assertEquals(Arrays.asList("Event", "Appointment", "Note"), h.entries());
        assertArrayEquals(new byte[10], Host.header(Host.records("cc_notes").get(0)));
    }

    @Test
    public void appointmentsAreListedWithTheirTimes() throws Exception {
        Host h = Host.calendar();
        h.toDay(20);
        int[] at = h.cursor();
        h.key(Host.FIRE, Host.DOWN, Host.FIRE);
        CalendarCanvas cc = h.calendarCanvas();
        assertSame(cc.appointmentForm, h.current());
        Date start = cc.startField.getDate();
        Calendar local = Calendar.getInstance();
        local.setTime(start);
        // A new appointment form starts at 09:00 local time.
        assertEquals(9, local.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, local.get(Calendar.MINUTE));
        cc.appointmentField.setString("Dentist");
        cc.endField.setDate(new Date(start.getTime() + 90 * 60000));
        h.command(Command.OK);
        // An appointment row reads "HH:MM - HH:MM" and then two spaces before its text.
        assertTrue(h.paint().texts.contains("09:00 - 10:30  Dentist"));
        // Type 1 is an appointment; bytes 6 to 9 are start hour and minute and end hour and
        // minute.
        assertArrayEquals(Host.header(at, 0, 1, 9, 0, 10, 30),
                Host.header(Host.records("cc_notes").get(0)));
        h.key(Host.FIRE);
        local.setTime(cc.endField.getDate());
        assertEquals(10 * 60 + 30, local.get(Calendar.HOUR_OF_DAY) * 60 + local.get(Calendar.MINUTE));
        h.command(Command.CANCEL);
        h.key(Host.RIGHT, Host.FIRE);
        assertEquals(Arrays.asList("Event", "Appointment", "Note"), h.entries());
    }

    @Test
    public void entriesMarkersBackgroundsComeBackAfterARestart() throws Exception {
        Host h = Host.calendar();
        h.toDay(5);
        // One '0' sets marker 1 and '9' steps the background, both for day 5's month.
        h.key('0', '9');
        int background = h.num("backgroundIndex");
        CalendarCanvas cc = h.calendarCanvas();
        h.key(Host.FIRE, Host.FIRE);
        cc.eventField.setString("Party");
        h.command(Command.OK);
        // After each OK the new entry is selected, so one DOWN reaches the next add row: Party at
        // 1 leads to Appointment at 2, Meeting at 3 to Note at 4.
        h.key(Host.DOWN, Host.FIRE);
        cc.appointmentField.setString("Meeting");
        h.command(Command.OK);
        h.key(Host.DOWN, Host.FIRE);
        cc.noteField.setString("Gift");
        h.command(Command.OK);
        // RIGHT_SOFT goes from day list to month view, to the main menu and to the exit question,
        // and FIRE ends the MIDlet.
        h.key(Host.RIGHT_SOFT, Host.RIGHT_SOFT, Host.RIGHT_SOFT, Host.FIRE);
        assertTrue(h.destroyed());

        h = Host.calendar();
        h.toDay(5);
        assertEquals(1, marker(h));
        assertEquals(background, h.num("backgroundIndex"));
        h.key(Host.FIRE);
        // After the restart each entry is listed under its own add row.
        assertEquals(Arrays.asList("Event", "Party", "Appointment", "Meeting", "Note", "Gift"),
                h.entries());
    }
}
