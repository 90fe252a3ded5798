/*
 * Tests the calendar midlet's core rules through the Host harness: the six-by-seven month grid,
 * appointment times under a non-default time zone, text wrapping, repeating events, and note
 * records. Each test builds a fresh Host and drives it with key presses and commands. It then
 * checks the calendar's grid arrays, the current displayable, the painted text or the raw records
 * in the "cc_notes" store. assertGrid and level read those arrays, and addEvent, minutes and at
 * build input or decode output.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on: month layout, time conversion, wrapping, repeats, records. */
public class RulesTest {
    /**
     * Runs before every test, so that no stored records or locale setting carry over from an
     * earlier test.
     */
    @Before
    public void cleanStart() {
        Host.clearStores();
        System.clearProperty("microedition.locale");
    }

    /** Every cell of the grid shows the real date it stands for, day 1 in row 0. */
    static void assertGrid(Host h) {
        int[] at = h.cursor();
        byte[][] days = h.cal("dayNumbers"), outside = h.cal("outsideMonth");
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(at[0], at[1], 1);
        // Steps back to the Sunday on or before day 1, since DAY_OF_WEEK is 1 for Sunday. For
        // example, if day 1 is a Wednesday (4) it adds -3, so row 0 always holds day 1.
        c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK));
        for (int r = 0; r < 6; r++)
            for (int col = 0; col < 7; col++) {
                String cell = Arrays.toString(at) + " cell " + r + "," + col;
                assertEquals(cell, c.get(Calendar.DAY_OF_MONTH), days[r][col]);
                // Cells from the previous or next month must be flagged 1 and cells in the
                // cursor's month 0.
                assertEquals(cell, c.get(Calendar.MONTH) == at[1] ? 0 : 1, outside[r][col]);
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
    }

    @Test
    public void monthLayoutAcrossMonthAndYearEndsAndLeapFebruary() throws Exception {
        Host h = Host.calendar();
        // Months are zero-based as in Calendar, so 11 is December.
        h.toMonth(2027, 11);
        assertGrid(h);
        h.toDay(31);
        h.key(Host.RIGHT);
        assertArrayEquals(new int[] { 2028, 0, 1 }, h.cursor());
        assertGrid(h);
        h.key(Host.LEFT);
        assertArrayEquals(new int[] { 2027, 11, 31 }, h.cursor());
        // Each '3' moves forward one month. From 31 December 2027 two presses reach February 2028,
        // and the day is clamped to 29 because 2028 is a leap year.
        h.key('3', '3');
        assertArrayEquals(new int[] { 2028, 1, 29 }, h.cursor());
        assertGrid(h);
        // Twelve '1' presses go back one month at a time. The year ends at 28 February 2027
        // because 2027 is not a leap year.
        for (int i = 0; i < 12; i++) {
            h.key('1');
            assertGrid(h);
        }
        assertArrayEquals(new int[] { 2027, 1, 28 }, h.cursor());
        h.toDay(1);
        h.key(Host.LEFT);
        assertArrayEquals(new int[] { 2027, 0, 31 }, h.cursor());
        h.toDay(10);
        // DOWN moves one week forward, from 10 to 17, and UP moves one week back.
        h.key(Host.DOWN);
        assertArrayEquals(new int[] { 2027, 0, 17 }, h.cursor());
        h.key(Host.UP);
        assertArrayEquals(new int[] { 2027, 0, 10 }, h.cursor());
    }

    /**
     * Gives minutes since local midnight, so 23:15 becomes 1395.
     */
    static int minutes(Calendar local, java.util.Date d) {
        local.setTime(d);
        return local.get(Calendar.HOUR_OF_DAY) * 60 + local.get(Calendar.MINUTE);
    }

    static java.util.Date at(java.util.Date base, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.setTime(base);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTime();
    }

    @Test
    public void appointmentTimesConvertInAnotherTimeZoneAndAnEndBeforeTheStartIsRefused()
            throws Exception {
        TimeZone saved = TimeZone.getDefault();
        // A zone far from UTC makes local hours differ from UTC hours, so any step that mixes the
        // two shows up as wrong minutes. The finally block restores the saved zone for later
        // tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+11:00"));
        try {
            Host h = Host.calendar();
            // Opens the day, then picks the second entry, "Appointment", whose form starts and
            // ends at 09:00 local.
            h.key(Host.FIRE, Host.DOWN, Host.FIRE);
            CalendarCanvas cc = h.calendarCanvas();
            Calendar local = Calendar.getInstance();
            java.util.Date base = cc.startField.getDate();
            assertEquals(9 * 60, minutes(local, base));
            assertEquals(9 * 60, minutes(local, cc.endField.getDate()));
            cc.appointmentField.setString("Late call");
            cc.startField.setDate(at(base, 23, 15));
            // An end of 08:05 before a start of 23:15 must bring up the time-error alert and store
            // nothing.
            cc.endField.setDate(at(base, 8, 5));
            h.command(Command.OK);
            assertTrue(h.current() instanceof Alert);
            assertEquals(TextKeys.TIME_ERROR[0], ((Alert) h.current()).getString());
            assertNull(Host.records("cc_notes"));
            // Dismissing the alert must return to the same appointment form with its fields
            // intact.
            h.display.commandAction(Alert.DISMISS_COMMAND, h.current());
            h.sync();
            assertSame(cc.appointmentForm, h.current());
            cc.endField.setDate(at(base, 23, 50));
            h.command(Command.OK);
            byte[] record = Host.records("cc_notes").get(0);
            // Bytes 5 to 9 of the record hold a 1, then the start hour and minute and the end hour
            // and minute, all in local time.
            assertEquals(Arrays.asList((byte) 1, (byte) 23, (byte) 15, (byte) 23, (byte) 50),
                    Arrays.asList(record[5], record[6], record[7], record[8], record[9]));
            assertTrue(h.paint().texts.contains("23:15 - 23:50  Late call"));
            // Reopening the saved appointment must give back the same local wall-clock times.
            h.key(Host.FIRE);
            assertEquals(23 * 60 + 15, minutes(local, cc.startField.getDate()));
            assertEquals(23 * 60 + 50, minutes(local, cc.endField.getDate()));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void wrapTextBreaksAtSpacesHyphensNewlinesAndKeepsWideWordsWhole() throws Exception {
        Host h = Host.menu();
        Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // The width is one pixel more than "aaaa bbbb ", so that line keeps its trailing space and
        // "cccc" moves to the next line.
        assertArrayEquals(new String[] { "aaaa bbbb ", "cccc" },
                h.midlet.wrapText("aaaa bbbb cccc", f, f.stringWidth("aaaa bbbb ") + 1));
        // A break may fall just after a hyphen, which stays on the first line.
        assertArrayEquals(new String[] { "well-", "known ", "words" },
                h.midlet.wrapText("well-known words", f, f.stringWidth("well-") + 1));
        // Two newlines in a row give an empty line between the two texts.
        assertArrayEquals(new String[] { "one", "", "two three" },
                h.midlet.wrapText("one\n\ntwo three", f, 500));
        String wide = "abcdefghijklmnopqrstuvwxyz";
        // A word wider than 40 pixels is kept whole on its own line rather than split.
        assertArrayEquals(new String[] { "a ", wide + " ", "b" },
                h.midlet.wrapText("a " + wide + " b", f, 40));
    }

    /**
     * Moves up to index 0, the "Event" entry, so each call starts from the same entry. As this
     * class uses it, repeat 0 is once, 2 monthly and 3 yearly.
     */
    static void addEvent(Host h, String text, int repeat, int icon) throws Exception {
        while (h.num("selectedIndex") > 0) h.key(Host.UP);
        h.key(Host.FIRE);
        h.calendarCanvas().eventField.setString(text);
        h.calendarCanvas().eventTypeChoice.setSelectedIndex(repeat, true);
        h.calendarCanvas().eventIconChoice.setSelectedIndex(icon, true);
        h.command(Command.OK);
    }

    /**
     * Checks the outside flag so that a same-numbered day from a neighbouring month is never
     * picked.
     */
    static int level(Host h, int day) {
        byte[][] days = h.cal("dayNumbers"), outside = h.cal("outsideMonth");
        byte[][] levels = h.cal("eventLevels");
        for (int r = 0; r < 6; r++)
            for (int c = 0; c < 7; c++)
                if (days[r][c] == day && outside[r][c] == 0) return levels[r][c];
        throw new AssertionError("no day " + day);
    }

    @Test
    public void monthlyAndYearlyEventsShowInOtherMonthsAndEditingKeepsTheDay() throws Exception {
        Host h = Host.calendar();
        h.toDay(10);
        h.key(Host.FIRE);
        addEvent(h, "Once", 0, 0);
        // The right soft key leaves the day list and returns to the grid.
        h.key(Host.RIGHT_SOFT);
        h.toDay(12);
        h.key(Host.FIRE);
        addEvent(h, "Monthly", 2, 1);
        addEvent(h, "Yearly", 3, 3);
        h.key(Host.RIGHT_SOFT);
        h.toDay(10);
        // Opens the "Once" event and confirms it unchanged; the selected day must stay 10.
        h.key(Host.FIRE, Host.DOWN, Host.FIRE);
        h.command(Command.OK);
        assertEquals(10, h.num("selectedDay"));
        assertEquals(Arrays.asList("Event", "Once", "Appointment", "Note"), h.entries());
        // One month later the one-off event on day 10 is gone, and only the monthly event marks
        // day 12.
        h.key(Host.RIGHT_SOFT, '3');
        assertEquals(0, level(h, 10));
        assertEquals(11, level(h, 12));
        h.toDay(12);
        h.key(Host.FIRE);
        assertEquals(Arrays.asList("Event", "Monthly", "Appointment", "Note"), h.entries());
        h.key(Host.RIGHT_SOFT);
        // Eleven more months make a full year from the start, so the yearly event also marks day
        // 12.
        for (int i = 0; i < 11; i++) h.key('3');
        assertEquals(31, level(h, 12));
        h.key(Host.FIRE);
        assertEquals(Arrays.asList("Event", "Monthly", "Yearly", "Appointment", "Note"), h.entries());
    }

    @Test
    public void emptyNotesAreNotSavedAndDeletingKeepsTheOtherRecordIds() throws Exception {
        Host h = Host.calendar();
        h.toDay(3);
        CalendarCanvas cc = h.calendarCanvas();
        h.key(Host.FIRE, Host.DOWN, Host.DOWN, Host.FIRE);
        // A note of only spaces must be refused: the canvas stays current and no store is created.
        cc.noteField.setString("   ");
        h.command(Command.OK);
        assertSame(cc, h.current());
        assertNull(Host.records("cc_notes"));
        for (String text : new String[] { "A", "B", "C" }) {
            while (h.num("selectedIndex") > 2) h.key(Host.UP);
            h.key(Host.FIRE);
            cc.noteField.setString(text);
            h.command(Command.OK);
        }
        // This key sequence deletes note B. Its record stays with a zeroed ten-byte header, so C
        // keeps its record position.
        h.key(Host.UP, Host.RIGHT, Host.FIRE);
        List<byte[]> saved = Host.records("cc_notes");
        assertEquals(3, saved.size());
        assertArrayEquals(new byte[10], Host.header(saved.get(1)));
        assertEquals("C", Host.text(saved.get(2)));
        assertEquals(Arrays.asList("Event", "Appointment", "Note", "A", "C"), h.entries());
        // Editing C rewrites its record in place: the count stays 3, and A and the cleared slot
        // are left as they were.
        h.key(Host.LEFT, Host.FIRE);
        cc.noteField.setString("C2");
        h.command(Command.OK);
        saved = Host.records("cc_notes");
        assertEquals(3, saved.size());
        assertEquals("A", Host.text(saved.get(0)));
        assertArrayEquals(new byte[10], Host.header(saved.get(1)));
        assertEquals("C2", Host.text(saved.get(2)));
        // The edited record keeps the header built for the cursor's date.
        assertArrayEquals(Host.header(h.cursor(), 2, 2), Host.header(saved.get(2)));
    }
}
