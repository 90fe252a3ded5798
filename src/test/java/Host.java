import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts CCalendarN60 in MicroEmulator's headless host and acts as its user. */
class Host {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42;
    static final byte LOGO = 0, SPLASH = 1, MENU = 2, OPTIONS = 3, HELP = 4, ABOUT = 5, CONFIRM_EXIT = 6;
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    final CCalendarN60 midlet;
    final DisplayAccess display;

    private Host(CCalendarN60 midlet, DisplayAccess display) {
        this.midlet = midlet;
        this.display = display;
    }

    /** Removes the record stores that the host keeps under user.home. */
    static void clearStores() {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    /** Starts the MIDlet and waits for its logo. */
    static Host start() throws Exception {
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        Thread t = new Thread(() -> Headless.main(new String[] {
                "--rms", "file", "--appclassloader", "system", "CCalendarN60" }));
        t.setDaemon(true);
        t.start();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            MIDletAccess access = MIDletBridge.getMIDletAccess();
            if (access != null && access.midlet != before && access.midlet instanceof CCalendarN60
                    && access.getDisplayAccess() != null
                    && access.getDisplayAccess().getCurrent() != null) {
                Host h = new Host((CCalendarN60) access.midlet, access.getDisplayAccess());
                while (h.state() < LOGO && System.currentTimeMillis() < end) Thread.sleep(5);
                return h;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    /** Starts the MIDlet and skips what is left of the logo and the splash by keys. */
    static Host menu() throws Exception {
        Host h = start();
        while (h.state() != MENU) h.key(FIRE);
        return h;
    }

    /** Opens the calendar from the main menu (its first item). */
    static Host calendar() throws Exception {
        Host h = menu();
        h.key(FIRE);
        return h;
    }

    void key(int... codes) throws Exception {
        for (int code : codes) {
            display.keyPressed(code);
            sync();
        }
    }

    /** Waits until the host's event queue has handled what was sent and what that set off. */
    void sync() throws Exception {
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            display.getDisplay().callSerially(done::countDown);
            for (int wait = 0; !done.await(50, TimeUnit.MILLISECONDS); wait += 50) {
                if (destroyed()) return;
                if (wait > 5000) throw new AssertionError("host stalled");
            }
        }
    }

    /** The form's OK (Command.OK) or Cancel command, as the user picks it. */
    void command(int type) throws Exception {
        Object c = get(calendarCanvas(), type == Command.OK ? "okCommand" : "backCommand");
        display.commandAction((Command) c, display.getCurrent());
        sync();
    }

    /** The host has left this MIDlet (it shows its launcher then). */
    boolean destroyed() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    Displayable current() {
        return display.getCurrent();
    }

    Object screenCanvas() {
        return get(midlet, "mainCanvas");
    }

    CalendarCanvas calendarCanvas() {
        return (CalendarCanvas) get(midlet, "calendarCanvas");
    }

    byte state() {
        return (Byte) get(screenCanvas(), "state");
    }

    /** A field of the calendar canvas, read to see what its screen shows. */
    @SuppressWarnings("unchecked")
    <T> T cal(String name) {
        return (T) get(calendarCanvas(), name);
    }

    /** Year, month (0-based) and day under the month view's cursor. */
    int[] cursor() {
        byte[][] days = cal("dayNumbers");
        return new int[] { num("year"), num("month"), days[num("cursorRow")][num("cursorCol")] };
    }

    /** Moves the month view's cursor to a day of the shown month with LEFT and RIGHT. */
    void toDay(int day) throws Exception {
        while (cursor()[2] > day) key(LEFT);
        while (cursor()[2] < day) key(RIGHT);
    }

    /** Presses 1 or 3 until the month view shows the month. */
    void toMonth(int year, int month) throws Exception {
        int target = year * 12 + month;
        while (cursor()[0] * 12 + cursor()[1] > target) key('1');
        while (cursor()[0] * 12 + cursor()[1] < target) key('3');
    }

    /** A numeric field of the calendar canvas. */
    int num(String name) {
        return ((Number) get(calendarCanvas(), name)).intValue();
    }

    static Object get(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** All records of a record store, by record id - 1; null when the store does not exist. */
    static List<byte[]> records(String store) throws Exception {
        RecordStore rs;
        try {
            rs = RecordStore.openRecordStore(store, false);
        } catch (Exception e) {
            return null;
        }
        List<byte[]> list = new ArrayList<>();
        for (int i = 1; i <= rs.getNumRecords(); i++) list.add(rs.getRecord(i));
        rs.closeRecordStore();
        return list;
    }

    /** The text of a cc_notes record, behind its 10-byte header. */
    static String text(byte[] record) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        in.skipBytes(10);
        return in.readUTF();
    }

    static byte[] header(byte[] record) {
        return Arrays.copyOf(record, 10);
    }

    static byte[] header(int[] date, int id, int type, int... rest) {
        byte[] h = { (byte) (date[0] / 100), (byte) (date[0] % 100), (byte) date[1], (byte) date[2],
                (byte) id, (byte) type, 0, 0, 0, 0 };
        for (int i = 0; i < rest.length; i++) h[6 + i] = (byte) rest[i];
        return h;
    }

    /** The rows of the day list. */
    List<String> entries() {
        return Arrays.asList((String[]) cal("entryTexts"));
    }

    /** Paints the current screen and returns what it drew. */
    Screen paint() throws Exception {
        Screen s = new Screen();
        display.paint(s);
        return s;
    }

    /** Records the strings and images drawn, with the colour and clip they were drawn in. */
    static class Screen extends Graphics {
        final List<String> texts = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();
        final List<Image> images = new ArrayList<>();
        final List<int[]> imageOffsets = new ArrayList<>();
        private int color;
        private int clipX, clipY;
        private Font font = Font.getDefaultFont();

        public void setColor(int rgb) { color = rgb & 0xFFFFFF; }
        public int getColor() { return color; }
        public void setFont(Font f) { font = f; }
        public Font getFont() { return font; }
        public void setClip(int x, int y, int w, int h) { clipX = x; clipY = y; }
        public void clipRect(int x, int y, int w, int h) { }
        public void fillRect(int x, int y, int w, int h) { }
        public void drawRect(int x, int y, int w, int h) { }
        public void drawRGB(int[] rgb, int o, int sl, int x, int y, int w, int h, boolean a) { }
        public void drawString(String s, int x, int y, int anchor) {
            texts.add(s);
            colors.add(color);
        }
        /** Records the image with its position inside the current clip. */
        public void drawImage(Image img, int x, int y, int anchor) {
            images.add(img);
            imageOffsets.add(new int[] { clipX, clipX - x, clipY - y });
        }
        /** The colour of the last drawing of the text (the text itself, after its outline). */
        int colorOf(String s) {
            int i = texts.lastIndexOf(s);
            if (i < 0) throw new AssertionError("not on screen: " + s + " in " + texts);
            return colors.get(i);
        }
    }
}
