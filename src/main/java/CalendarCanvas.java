/*
 * Draws a month grid and a per-day entry list on a full-screen canvas, and keeps three record
 * stores in step with it: per-day marker counts, notes/events/appointments, and a chosen
 * background per month. buildCalendar lays out dayNumbers and outsideMonth from year, month,
 * weekday and dayOfMonth, then sets the flag grids from markerRecords and noteRecords; keyPressed
 * changes those fields and calls it again whenever the month changes. Pressing select copies the
 * cursor day into selectedDay and savedCol, and rebuildEntryList turns the matching records into
 * the parallel entry arrays that the list view paints and edits. The three forms hand text and
 * times back through commandAction, which saves, rebuilds the list and reselects the saved entry.
 * Each vector is read from its store in record-ID order, so element i (or pair i for notes) is
 * written back as record ID i+1.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * All six grids share one cell layout: row r, column c is the same on-screen day in each. Column 0
 * is the day Calendar numbers 1 in DAY_OF_WEEK, since resetToToday subtracts one.
 */
public class CalendarCanvas extends FullCanvas implements CommandListener {
    private CCalendarN60 owner;
    /**
     * Six rows of seven cover any month: a 31-day month whose day 1 falls in the last column needs
     * one cell in row 0, four full rows and two cells of a sixth.
     */
    public static final byte ROWS = 5 + 1;
    public static final byte COLS = 7;
    // the next grids have equal size - [ROWS][COLS]:
    private byte[][] dayNumbers = new byte[ROWS][COLS];
    /**
     * 1 marks a cell showing a day of the previous or next month; buildCalendar never puts the
     * cursor, a flag or a marker count on such a cell.
     */
    private byte[][] outsideMonth = new byte[ROWS][COLS];
    /**
     * User markers per cell, 0..3, cycled with key 0 and persisted by saveMarkers; values above 0
     * pick marker frames 3..5 in paint.
     */
    private byte[][] markerCounts = new byte[ROWS][COLS];
    /**
     * noteFlags and appointmentFlags hold 1 when the cell's day has at least one record of that
     * type; buildCalendar, rebuildEntryList and the save methods set them.
     */
    private byte[][] noteFlags = new byte[ROWS][COLS];
    /**
     * 0 means no event; otherwise 1 + 10 × icon index, so 1 is an event without an icon and 21 one
     * with icon 2. paint tests it with > 0 and decodes the icon with / 10.
     */
    private byte[][] eventLevels = new byte[ROWS][COLS];
    private byte[][] appointmentFlags = new byte[ROWS][COLS];
    /**
     * Type codes, stored in header byte 5 of each note record.
     */
    private static final byte TYPE_EVENT       = 0;
    private static final byte TYPE_APPOINTMENT = 1;
    private static final byte TYPE_NOTE        = 2;
    private static final byte MODE_MONTH  = 0;
    private static final byte MODE_DETAIL = 1;
    private static final byte MODE_LIST   = 2;
    /**
     * year is the full year and month is 0..11 as in Calendar; weekday and dayOfMonth are the
     * input pair for buildCalendar: the column (0..6) on which day dayOfMonth falls, from which
     * the whole grid is laid out.
     */
    private int year;
    private int month;
    private int weekday;
    private int dayOfMonth;
    private int cursorRow;  // 0..ROWS-1
    private int cursorCol;  // 0..COLS-1
    private Image tableImage;
    private static final byte BACKGROUND_COUNT = 6;
    /**
     * backgroundIndex picks one of these; it defaults to month % BACKGROUND_COUNT and a stored
     * cc_image record for the month overrides it.
     */
    private Image[] backgrounds = new Image[BACKGROUND_COUNT];
    private Image   digitsImage;
    public  Image   markersImage;
    /**
     * Lengths of months 0..11; daysInMonth adds the leap day for February.
     */
    private static final int[] DAYS_IN_MONTH = new int[] {
         31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31,
    };
    private Random random;
    private int counter;
    /**
     * Each element is a 34-byte marker record: year/100, year%100, month, then counts for days
     * 1..31.
     */
    private Vector markerRecords;
    /**
     * Alternating elements: a 10-byte header at index 2j and its String text at 2j+1, pair j being
     * record ID j+1 in cc_notes. Header bytes: 0-1 year, 2 month, 3 day, 4 id, 5 type, then 6-9
     * start hour, start minute, end hour, end minute for appointments, or repeat type, icon and
     * column for events.
     */
    private Vector noteRecords;
    /**
     * Each element is 4 bytes: year/100, year%100, month and background index.
     */
    private Vector imageRecords;
    /**
     * Trimmed text from the last confirmed form, read by the save methods.
     */
    private String   noteText;
    /**
     * Day of month whose entries the list shows; set from the cursor cell when the list opens, and
     * also overwritten by buildCalendar as it scans records.
     */
    private int      selectedDay; 
    /**
     * Cursor column saved when the list opens; a weekly event joins the list only when its stored
     * column equals it.
     */
    private int      savedCol; 
    public  Form     noteForm  = new Form("");
    public  TextField noteField = new TextField("Note:", "", 80, TextField.ANY);
    public  Form     eventForm  = new Form("");
    public  TextField eventField = new TextField("Event:", "", 80, TextField.ANY);
    /**
     * The choice index equals the stored code: repeat 0 once, 1 weekly, 2 monthly, 3 yearly; icon
     * 0 none, and i+1 shows eventIcons[i].
     */
    public  ChoiceGroup eventTypeChoice; 
    public  ChoiceGroup eventIconChoice;
    public  Form     appointmentForm  = new Form("");
    public  TextField appointmentField = new TextField("Appointment:", "", 80, TextField.ANY);
    public  DateField startField = new DateField("Start ", DateField.TIME);
    public  DateField endField   = new DateField("End ",   DateField.TIME);
    /**
     * keyPressed switches only between MODE_MONTH and MODE_LIST; paint draws a detail pane for any
     * other value.
     */
    private byte     mode;
    private static final byte PANE_TOP    = 0;
    private static final byte PANE_MIDDLE = 1;
    private static final byte PANE_BOTTOM = 2;
    /**
     * Lines of the selected entry's text as wrapped by owner.wrapText; the detail pane shows five
     * of them starting at scrollOffset.
     */
    private String[] wrappedLines;
    private Image    buttonsImage;
    /**
     * Which of the two detail buttons is chosen: 0 edit, 1 delete. The left soft key label follows
     * it, and FIRE deletes when it is not 0.
     */
    private int    focusEnd;
    private int    backgroundIndex;
    private Command okCommand;
    private Command backCommand;
    private final byte ROW_LIMIT = 6 - 1;
    private final byte COL_LIMIT = 7 - 1;
    /**
     * First wrapped line shown in the detail pane; reset to 0 whenever the list highlight moves.
     */
    private int      scrollOffset;
    /**
     * Id written into header byte 4 by the next save: for a new entry the largest id of that type
     * in the list plus one, for an edit the entry's own id.
     */
    private int      currentId;
    /**
     * Parallel arrays, one slot per list row, filled by rebuildEntryList. For event rows the time
     * arrays are reused: startHours holds the repeat type, startMinutes the icon and endHours the
     * column.
     */
    private byte[]   entryTypes;
    /**
     * -1 marks the three add rows; any other value is the record's header byte 4.
     */
    private byte[]   entryIds;
    private byte[]   startHours;
    private byte[]   startMinutes;
    private byte[]   endHours;
    private byte[]   endMinutes;
    private String[] entryTexts;
    /**
     * Pair number j of the row's record in noteRecords, so its header sits at j*2 and its store
     * record ID is j+1.
     */
    private int[]    recordIndexes;
    /**
     * Vector index of the header being edited, or -1 when the open form creates a new entry; the
     * save methods overwrite that pair or append one.
     */
    private int      editingIndex;
    /**
     * List row under the highlight; rebuildEntryList also uses it as a write position while
     * filling and leaves it at 0.
     */
    private int      selectedIndex;
    /**
     * Local time of day read from the appointment form, kept until saveAppointment writes it into
     * header bytes 6..9.
     */
    private byte     newStartHour;
    private byte     newStartMinute;
    private byte     newEndHour;
    private byte     newEndMinute;
    /**
     * Repeat type and icon index from the event form, written to header bytes 6 and 7.
     */
    private byte     eventType = 0;
    private byte     eventIcon = 0;
    private Image scrollbarImage;
    private Image arrowsImage;
    private Image[]  eventIcons  = new Image[3];
    /**
     * True while the key * view shows only the table and background; in month mode, keys other
     * than *, 7, 9 and the right soft key then only repaint.
     */
    private boolean  showingTable = false;

//##############################################################################
public CalendarCanvas(CCalendarN60 owner) {
   super();
   this.owner = owner;
   // try loading the internal resource files using the file names
   try {
      // One try covers all loads: the first failure skips the rest and is ignored, leaving those
      // image fields null.
      tableImage   = Image.createImage("/table.png");
      for(int i=0; i<backgrounds.length; i++)
         backgrounds[i] = Image.createImage("/im" + i + ".png");
      digitsImage  = Image.createImage("/digits.png");
      markersImage = Image.createImage("/markers.png");
      for(int i=0; i<eventIcons.length; i++)
         eventIcons[i] = Image.createImage("/event" + i + ".png");
      buttonsImage = Image.createImage("/buttons.png");

      scrollbarImage = Image.createImage("/scrollbar.png");
      arrowsImage    = Image.createImage("/arrows.png");

   } catch(Exception e) {
   }

   random = new Random();

   // Each loader falls back to an empty vector when its store cannot be opened or read, so later
   // code always has a vector to scan.
   loadMarkers();
   loadNotes();
   loadImages();

   // Labels, choice entries and commands are left to setupForms, which needs the owner's localized
   // texts.
   noteForm.append(noteField);
   noteForm.setCommandListener(this);
   eventTypeChoice  = new ChoiceGroup("1",  Choice.EXCLUSIVE);
   eventIconChoice  = new ChoiceGroup("2",  Choice.EXCLUSIVE);
   eventForm.append(eventField);
   eventForm.append(eventTypeChoice);
   eventForm.append(eventIconChoice);
   eventForm.setCommandListener(this);
   appointmentForm.append(appointmentField);
   appointmentForm.append(startField);
   appointmentForm.append(endField);
   appointmentForm.setCommandListener(this);
}
//##############################################################################
public void setupForms() {
    // Commands are recreated on each call, so the previous pair is removed first; any exception
    // there is ignored.
    try {
      noteForm.removeCommand(okCommand);
      noteForm.removeCommand(backCommand);
      eventForm.removeCommand(okCommand);
      eventForm.removeCommand(backCommand);
      appointmentForm.removeCommand(okCommand);
      appointmentForm.removeCommand(backCommand);
     }
     catch(Exception e) {}
     noteField.setLabel(owner.localize(TextKeys.NOTE) + ":");
     okCommand     = new Command(owner.localize(TextKeys.OK), Command.OK, 1);
     backCommand   = new Command(owner.localize(TextKeys.CANCEL), Command.CANCEL, 2);
     noteForm.addCommand(okCommand);
     noteForm.addCommand(backCommand);
     eventField.setLabel(owner.localize(TextKeys.EVENT) + ":");
     eventTypeChoice.setLabel(owner.localize(TextKeys.EVENT_TYPE) + ":");
     // Emptied before refilling so repeated calls don't duplicate entries; this append order fixes
     // the stored repeat codes 0 once, 1 weekly, 2 monthly, 3 yearly.
     while(eventTypeChoice.size() > 0)
        eventTypeChoice.delete(0);
     eventTypeChoice.append(owner.localize(TextKeys.ONCE), null);
     eventTypeChoice.append(owner.localize(TextKeys.WEEKLY), null);
     eventTypeChoice.append(owner.localize(TextKeys.MONTHLY), null);
     eventTypeChoice.append(owner.localize(TextKeys.YEARLY), null);
     eventIconChoice.setLabel(owner.localize(TextKeys.EVENT_ICON) + ":");
     while(eventIconChoice.size() > 0)
        eventIconChoice.delete(0);
     // Choice 0 is the no-icon entry and choice i+1 shows eventIcons[i], so a stored icon k > 0
     // refers to eventIcons[k-1].
     eventIconChoice.append(owner.localize(TextKeys.NO_ICON), null);
     try{
       for(int i=0; i<eventIcons.length; i++)
          eventIconChoice.append("", eventIcons[i]);
     } catch(Exception e) { e.printStackTrace(); }
     eventForm.addCommand(okCommand);
     eventForm.addCommand(backCommand);
     appointmentField.setLabel(owner.localize(TextKeys.APPOINTMENT) + ":");
     startField.setLabel(owner.localize(TextKeys.START) + ":");
     endField.setLabel(owner.localize(TextKeys.END) + ":");
     appointmentForm.addCommand(okCommand);
     appointmentForm.addCommand(backCommand);
}
//##############################################################################
public void commandAction(Command c, Displayable s) {
     // Only OK saves; cancel and any other command fall through to showing the canvas again. Notes
     // and events with blank text are dropped, while appointments are saved even with empty text.
     if (c.getCommandType() == Command.OK) {
          if((s == noteForm) && (noteField.getString().trim().length() > 0)){
               noteText  = noteField.getString().trim();
               saveNote();
               rebuildEntryList();
               // After the rebuild, the loop finds the saved entry by id and type so the list
               // highlights it; the highlight stays on row 0 if none matches.
               selectedIndex = 0;
               for(int j=0; j<entryIds.length; j++)
                  if(entryIds[j] == currentId && entryTypes[j]==TYPE_NOTE)
                     selectedIndex = j;
          }
          if((s == eventForm) && (eventField.getString().trim().length() > 0)){
               noteText  = eventField.getString().trim();
               eventType = (byte)eventTypeChoice.getSelectedIndex();
               eventIcon = (byte)eventIconChoice.getSelectedIndex();
               saveEvent();
               rebuildEntryList();
               selectedIndex = 0;
               for(int j=0; j<entryIds.length; j++)
                  if(entryIds[j] == currentId && entryTypes[j]==TYPE_EVENT)
                     selectedIndex = j;
          }
          if(s == appointmentForm){
               noteText = appointmentField.getString().trim();
               TimeZone timeZone = TimeZone.getDefault();
               // An end before the start shows an error alert that returns to the form, and
               // nothing is saved.
               if(startField.getDate().getTime() > endField.getDate().getTime()) {
                 Alert alert = new Alert(owner.localize(TextKeys.TIME_ERROR),
                                         owner.localize(TextKeys.TIME_ERROR),
                                         null, AlertType.ERROR);
                 Display.getDisplay(owner).setCurrent(alert, appointmentForm);
                 return;
               }
               // Adding the raw zone offset turns the field's time into local milliseconds since
               // midnight, and one wrap into 0..86,400,000 covers offsets of either sign. Example:
               // 27,000,000 ms with an offset of 7,200,000 gives 34,200,000 ms, which is 570
               // minutes, so 9:30.
               long startTime = startField.getDate().getTime()
                                             + timeZone.getRawOffset();
               final long dayMilliseconds = 1000 * 60 * 60 * 24;
               if(startTime < 0) startTime += dayMilliseconds;
               if(startTime >= dayMilliseconds) startTime -= dayMilliseconds;
               long startMinutes = startTime / (1000 * 60);
               newStartHour   = (byte)(startMinutes / 60);
               newStartMinute = (byte)(startMinutes % 60);
               long endTime = endField.getDate().getTime()
                                             + timeZone.getRawOffset();
               if(endTime < 0) endTime += dayMilliseconds;
               if(endTime >= dayMilliseconds ) endTime -= dayMilliseconds;
               long endMinutes = endTime / (1000 * 60);

               newEndHour   = (byte)(endMinutes / 60);
               newEndMinute = (byte)(endMinutes % 60);

               saveAppointment();
               rebuildEntryList();
               selectedIndex = 0;
               for(int j=0; j<entryIds.length; j++)
                  if(entryIds[j] == currentId && entryTypes[j]==TYPE_APPOINTMENT)
                     selectedIndex = j;
          }
     }

    // Reached after every command except the time error, so the canvas comes back after OK as well
    // as cancel.
    Display.getDisplay(owner).setCurrent(this);
}
//##############################################################################
private void loadMarkers() {
 try {
  // Opened without create, so a missing store throws and the catch leaves an empty vector.
  RecordStore markerStore = RecordStore.openRecordStore("cc_marker", false);
       ByteArrayInputStream bais = null;
       DataInputStream      dis  = null;
       markerRecords = new Vector(markerStore.getNumRecords());
       // Reads record IDs 1..n in order, so vector index i holds record ID i+1; writeMarkerRecord
       // writes back through the same mapping.
       for(int i=0; i<markerStore.getNumRecords(); i++) {
          byte[] recordData = markerStore.getRecord(i + 1);
          bais = new ByteArrayInputStream(recordData);
          dis = new DataInputStream(bais);
          // 3 header bytes + one marker per day of the month
          byte[] marker = new byte[3 + 31];
          dis.read(marker);
          markerRecords.addElement(marker);
          dis.close();
          bais.close();
       }
  markerStore.closeRecordStore();
 } catch(Exception e) {
   markerRecords = new Vector();
 }
}
//##############################################################################
private void writeMarkerRecord(int recordIndex) {
 try {
  RecordStore markerStore = RecordStore.openRecordStore("cc_marker", true/*create*/);
  // -1 means the record was just appended to the vector, so it is the last element and is added as
  // a new store record; any other index overwrites record ID index+1. Store errors are ignored.
  boolean recordIsNew = (recordIndex == -1);
  if(recordIndex == -1) recordIndex = markerRecords.size() - 1;
  byte[] recordData = (byte[]) markerRecords.elementAt(recordIndex);
  if(recordIsNew) {
    markerStore.addRecord(recordData, 0, recordData.length);
  } else {
    markerStore.setRecord(recordIndex + 1, recordData, 0, recordData.length);
  }
  markerStore.closeRecordStore();
 } catch(Exception e) {}
 
}
//##############################################################################
public void saveMarkers() {
  // Finds the vector slot for the shown month; with duplicates the last match wins, and -1 means
  // none.
  int recordIndex = -1;
  byte[] marker = new byte[3 + 31];
  for(int i=0; i<markerRecords.size(); i++){
      marker = (byte[]) markerRecords.elementAt(i);
      if(marker[0] * 100 + marker[1] == year && marker[2] == month)
          recordIndex = i;
  }
  // A fresh array replaces the stored one rather than editing it in place.
  marker = new byte[3 + 31];
  marker[0] = (byte)(year / 100);
  marker[1] = (byte)(year % 100);
  marker[2] = (byte)month;
  // Copies counts in grid order from the cell showing day 1 up to the next cell showing 1 in a
  // later row, which starts the next month. Leading previous-month cells are skipped because
  // outside stays true until a 1 is seen. Example: a 30-day month fills bytes 3..32 and leaves
  // byte 33 at 0.
  int offset = 3;
  boolean outside = true;
  for(int r=0; r<dayNumbers.length; r++)
   for(int c=0; c<dayNumbers[r].length; c++) {
       if(outside && dayNumbers[r][c] == 1) outside = false;
       if(!outside) {
         if(r > 0 && dayNumbers[r][c] == 1)
             outside = true;
         else
             marker[offset++] = markerCounts[r][c];
       }
   }
  // Replace or append, then persist; with -1 writeMarkerRecord picks up the appended last element.
  if(recordIndex >= 0)
      markerRecords.setElementAt(marker, recordIndex);
  else markerRecords.addElement(marker);

  // Runs on every month change and on entering the list, so the store always holds the counts of
  // the month just left.
  writeMarkerRecord(recordIndex);
}
//##############################################################################
private void loadNotes() {
  ByteArrayInputStream bais = null;
  DataInputStream dis       = null;
 try {
  RecordStore noteStore = RecordStore.openRecordStore("cc_notes", false);
       // Capacity of two vector elements per store record, header plus text.
       noteRecords = new Vector(noteStore.getNumRecords() * 2);
       for(int i=0; i<noteStore.getNumRecords(); i++) {
          byte[] recordData = noteStore.getRecord(i + 1);
          bais = new ByteArrayInputStream(recordData);
          dis = new DataInputStream(bais);
          // The fixed 10-byte header comes first, then the writeUTF text, matching the layout
          // writeNoteRecord produces.
          byte[] note = new byte[10];
          dis.read(note);
          noteRecords.addElement(note);
          String str = dis.readUTF();
          noteRecords.addElement(str);
          dis.close();   
          bais.close();
       }
  noteStore.closeRecordStore();
 } catch(Exception e) {
   e.printStackTrace();
   noteRecords = new Vector();
 }
}
//##############################################################################
private void writeNoteRecord(int recordIndex) {
 try {
  RecordStore store = RecordStore.openRecordStore("cc_notes", true/*create*/);
  byte[] recordData = null;
  boolean recordIsNew = (recordIndex == -1);
  // -1 means the pair was just appended, so its header sits at size-2. Otherwise recordIndex is
  // the header's vector index, which is even, and pair recordIndex/2 is record ID recordIndex/2+1:
  // a header at 6 is record ID 4.
  if(recordIndex == -1) recordIndex = noteRecords.size() - 2;

  ByteArrayOutputStream baos = new ByteArrayOutputStream();
  DataOutputStream dos = new DataOutputStream(baos);
  dos.write((byte[])noteRecords.elementAt(recordIndex));
  dos.writeUTF((String)noteRecords.elementAt(recordIndex+1));
  recordData = baos.toByteArray();

  if(recordIsNew) {
    store.addRecord(recordData, 0, recordData.length);
  } else {
    store.setRecord(recordIndex / 2 + 1, recordData, 0, recordData.length);
  }
  dos.close();
  baos.close();
  store.closeRecordStore();
 } catch(Exception e) { e.printStackTrace(); }
 
}
//##############################################################################
public void saveAppointment() {
  // editingIndex is the header's vector index for an edit or -1 to append, and both paths keep the
  // header/text alternation.
  int recordIndex = editingIndex;
  byte[] noteHeader = new byte[10];
  noteHeader[0] = (byte)(year / 100);
  noteHeader[1] = (byte)(year % 100);
  noteHeader[2] = (byte)month;
  noteHeader[3] = (byte)selectedDay;
  noteHeader[4] = (byte)currentId;
  noteHeader[5] = TYPE_APPOINTMENT;
  noteHeader[6] = newStartHour;
  noteHeader[7] = newStartMinute;
  noteHeader[8] = newEndHour;
  noteHeader[9] = newEndMinute;
 // Marks the selected day through appointmentFlags at once, before the list is rebuilt.
 for(int r=0; r<ROWS; r++)
   for(int c=0; c<COLS; c++)
       if(outsideMonth[r][c]!=1 && dayNumbers[r][c] == selectedDay) 
         appointmentFlags[r][c] = 1;
  if(recordIndex >= 0) {
      noteRecords.setElementAt(noteHeader, recordIndex);
      noteRecords.setElementAt(noteText, recordIndex+1);
  } else {
     noteRecords.addElement(noteHeader);
     noteRecords.addElement(noteText);
  }

  // Persists with the same index, so -1 adds a new store record for the appended pair.
  writeNoteRecord(recordIndex);
}
//##############################################################################
public void saveEvent() {
  int recordIndex = editingIndex;
  byte[] noteHeader = new byte[10];
  noteHeader[0] = (byte)(year / 100);
  noteHeader[1] = (byte)(year % 100);
  noteHeader[2] = (byte)month;
  noteHeader[3] = (byte)selectedDay;
  noteHeader[4] = (byte)currentId;
  noteHeader[5] = TYPE_EVENT; 
  noteHeader[6] = eventType;
  noteHeader[7] = eventIcon;
  // Column of the cursor cell, used to place weekly events; in list mode it still equals savedCol
  // because list keys never move the cursor.
  noteHeader[8] = (byte)cursorCol;
  if(recordIndex >= 0) {
      noteRecords.setElementAt(noteHeader, recordIndex);
      noteRecords.setElementAt(noteText, recordIndex+1);
  } else {
     noteRecords.addElement(noteHeader);
     noteRecords.addElement(noteText);
  }

  writeNoteRecord(recordIndex);
  // eventLevels are recomputed for the whole grid because one repeating event can mark many cells.
  for(int r=0; r<eventLevels.length; r++)
    for(int c=0; c<eventLevels[r].length; c++)
         eventLevels[r][c] = 0;
  // Events shown this month: one-time events dated this month, every weekly or monthly event, and
  // yearly events whose month matches.
  for(int j=0; j < noteRecords.size()/2; j++)  {
    byte[] note2 =  (byte[])noteRecords.elementAt(j*2);
    if((note2[0] * 100 + note2[1] == year && note2[2] == month && note2[6] == 0 && note2[5] == TYPE_EVENT)||
       (note2[6] == 1 && note2[5] == TYPE_EVENT)||(note2[6] == 2 && note2[5] == TYPE_EVENT)||
       (note2[2] == month && note2[6] == 3 && note2[5] == TYPE_EVENT)) {
      // A local day, so that selectedDay, which the rebuilt list shows, stays the edited day.
      int eventDay = note2[3];
      for(int r=0; r< dayNumbers.length; r++)
        for(int c=0; c< dayNumbers[r].length; c++) {
          // Inside the shown month, the cell showing the event's day takes one-time, monthly and
          // yearly events; a monthly event on day 31 marks no cell in a 30-day month.
          if(outsideMonth[r][c]!=1 && dayNumbers[r][c] == eventDay) {
            if (note2[0] * 100 + note2[1] == year && note2[2] == month && note2[6] == 0 && note2[5] == TYPE_EVENT) {
                eventLevels[r][c] = (byte)(1 + 10 * note2[7]);
            }
            if(note2[6] == 2 && note2[5] == TYPE_EVENT) eventLevels[r][c] = (byte)(1 + 10 * note2[7]);
            if(note2[2] == month && note2[6] == 3 && note2[5] == TYPE_EVENT) 
              eventLevels[r][c] = (byte)(1 + 10 * note2[7]);
          }
          // Weekly events ignore the stored date and mark every in-month cell in their stored
          // column.
          if(outsideMonth[r][c]!=1 && note2[6] == 1 && note2[5] == TYPE_EVENT && note2[8] == c)
            eventLevels[r][c] = (byte)(1 + 10 * note2[7]);
       }
    }
  }
}
//##############################################################################
public void saveNote() {
  // Same header layout as the other savers, but only bytes 0..5 are set; bytes 6..9 stay 0.
  int recordIndex = editingIndex;
  byte[] noteHeader = new byte[10];
  noteHeader[0] = (byte)(year / 100);
  noteHeader[1] = (byte)(year % 100);
  noteHeader[2] = (byte)month;
  noteHeader[3] = (byte)selectedDay;
  noteHeader[4] = (byte)currentId;
  noteHeader[5] = TYPE_NOTE;
 // Flags the day at once, as saveAppointment does.
 for(int r=0; r<ROWS; r++)
   for(int c=0; c<COLS; c++)
       if(outsideMonth[r][c]!=1 && dayNumbers[r][c] == selectedDay) 
         noteFlags[r][c] = 1;
  if(recordIndex >= 0) {
      noteRecords.setElementAt(noteHeader, recordIndex);
      noteRecords.setElementAt(noteText, recordIndex+1);
  } else {
     noteRecords.addElement(noteHeader);
     noteRecords.addElement(noteText);
  }

  writeNoteRecord(recordIndex);
}
//##############################################################################
private void rebuildEntryList() {

 byte[] noteHeader;
 byte[] note;
 Vector records = new Vector();
 Vector noteIndieces = new Vector();
 Vector noteVector = new Vector();
 // The selected day's flags are cleared first and set again below from the records that still
 // match, so a deleted entry's marker disappears.
 for(int r=0; r<dayNumbers.length; r++)
   for(int c=0; c<dayNumbers[r].length; c++)
       if(outsideMonth[r][c]!=1 && dayNumbers[r][c] == selectedDay) {
          noteFlags       [r][c] = 0;
          appointmentFlags[r][c] = 0;
          eventLevels     [r][c] = 0;
       }
 // Picks the day's records: notes, appointments and one-time events by exact date; weekly events
 // by column savedCol; monthly events by day alone; yearly events by month and day.
 for(int j=0; j < noteRecords.size()/2; j++)  {
    note =  ((byte[])noteRecords.elementAt(j*2));
    if ((note[0] * 100 + note[1] == year && note[2] == month && note[3] == selectedDay && note[5]==TYPE_NOTE) ||
        (note[0] * 100 + note[1] == year && note[2] == month && note[3] == selectedDay && note[5]==TYPE_APPOINTMENT)||
        (note[0] * 100 + note[1] == year && note[2] == month && note[3] == selectedDay && note[6] == 0 && note[5]==TYPE_EVENT) ||
        (note[6] == 1 && note[8] == savedCol && note[5]==TYPE_EVENT)||
        (note[3] == selectedDay && note[6] == 2 && note[5]==TYPE_EVENT) ||
        (note[2] == month && note[3] == selectedDay && note[6] == 3 && note[5]==TYPE_EVENT)
      ) {
        records.addElement(note);
        // Pair number j is kept as a string and parsed back into recordIndexes below.
        noteIndieces.addElement("" + j);
        noteVector.addElement((String)noteRecords.elementAt(j*2+1));
    }
 }
    // Three extra slots hold the add rows for event, appointment and note, each with id -1.
    entryTypes    = new byte[records.size() + 3];
    entryIds      = new byte[records.size() + 3];
    startHours    = new byte[records.size() + 3];
    startMinutes  = new byte[records.size() + 3];
    endHours      = new byte[records.size() + 3];
    endMinutes    = new byte[records.size() + 3];
    entryTexts    = new String[records.size() + 3];
    recordIndexes = new int [records.size() + 3];
    // selectedIndex is the next free slot while the arrays fill, giving the row order add-event,
    // events, add-appointment, appointments, add-note, notes.
    selectedIndex = 0;
  // insert an entry for creating new EVENT
    entryTypes[selectedIndex] = TYPE_EVENT;
    entryIds  [selectedIndex] = -1;
    entryTexts[selectedIndex] = owner.localize(TextKeys.EVENT);
    selectedIndex++;
  // insert EVENTS:
  for(int j2=0; j2 < records.size(); j2++) {
    noteHeader = (byte[])records.elementAt(j2);
    if(noteHeader[5] == TYPE_EVENT){
      entryTypes    [selectedIndex] = TYPE_EVENT;
      entryIds      [selectedIndex] = noteHeader[4];
      // Event rows reuse the time arrays for repeat type, icon and column; keyPressed reads them
      // back into the event form's choices.
      startHours    [selectedIndex] = noteHeader[6];
      startMinutes  [selectedIndex] = noteHeader[7];
      endHours      [selectedIndex] = noteHeader[8];
      entryTexts    [selectedIndex] = (String)noteVector.elementAt(j2);
      recordIndexes [selectedIndex] = Integer.parseInt((String)noteIndieces.elementAt(j2));

     for(int r=0; r<dayNumbers.length; r++)
       for(int c=0; c<dayNumbers[r].length; c++) {
          // Non-weekly events mark each in-month cell showing their stored day; weekly events mark
          // their whole column, as they matched through savedCol.
          if(outsideMonth[r][c]!=1 && dayNumbers[r][c] == noteHeader[3] && noteHeader[6] != 1) eventLevels[r][c] = (byte)(1 + 10 * noteHeader[7]);
          if(outsideMonth[r][c]!=1 && noteHeader[6] == 1 && noteHeader[8] == c) eventLevels[r][c] = (byte)(1 + 10 * noteHeader[7]);
       }

     selectedIndex++;
    }
  }
  // insert an entry for creating new APPOINTMENT 
  entryTypes[selectedIndex] = TYPE_APPOINTMENT;
  entryIds  [selectedIndex] = -1;
  entryTexts[selectedIndex] = owner.localize(TextKeys.APPOINTMENT);
  selectedIndex++;
  // insert APPOINTMENTS:
  for(int j2=0; j2 < records.size(); j2++) {
    noteHeader = (byte[])records.elementAt(j2);
    if(noteHeader[5] == TYPE_APPOINTMENT){
      entryTypes    [selectedIndex] = TYPE_APPOINTMENT;
      entryIds      [selectedIndex] = noteHeader[4];
      startHours    [selectedIndex] = noteHeader[6];
      startMinutes  [selectedIndex] = noteHeader[7];
      endHours      [selectedIndex] = noteHeader[8];
      endMinutes    [selectedIndex] = noteHeader[9];
      entryTexts    [selectedIndex] = (String)noteVector.elementAt(j2);
      recordIndexes [selectedIndex] = Integer.parseInt((String)noteIndieces.elementAt(j2));

     for(int r=0; r<dayNumbers.length; r++)
       for(int c=0; c<dayNumbers[r].length; c++)
           if(outsideMonth[r][c]!=1 && dayNumbers[r][c] == noteHeader[3])  appointmentFlags[r][c] = 1;

     selectedIndex++;
    }
  }
  // insert an entry for creating new NOTE 
  entryTypes[selectedIndex] = TYPE_NOTE;
  entryIds  [selectedIndex] = -1;
  entryTexts[selectedIndex] = owner.localize(TextKeys.NOTE);
  selectedIndex++;
  // insert NOTES:
  for(int j2=0; j2 < records.size(); j2++) {
    noteHeader = (byte[])records.elementAt(j2);
    if(noteHeader[5] == TYPE_NOTE){
      entryTypes    [selectedIndex] = TYPE_NOTE;
      entryIds      [selectedIndex] = noteHeader[4];
      entryTexts    [selectedIndex] = (String)noteVector.elementAt(j2);
      recordIndexes [selectedIndex] = Integer.parseInt((String)noteIndieces.elementAt(j2));

     for(int r=0; r<dayNumbers.length; r++)
       for(int c=0; c<dayNumbers[r].length; c++)
           if(outsideMonth[r][c]!=1 && dayNumbers[r][c] == noteHeader[3]) noteFlags[r][c] = 1;

     selectedIndex++;
    }
  }
  // Leaves the highlight on the add-event row; callers wanting another row set it afterwards.
  selectedIndex = 0;
}
//##############################################################################
private void loadImages() {
 try {
  RecordStore image = RecordStore.openRecordStore("cc_image", false); 
  ByteArrayInputStream bais = null;
  DataInputStream dis = null;
       imageRecords = new Vector(image.getNumRecords());
       for(int i=0; i<image.getNumRecords(); i++) {
          byte[] recordData = image.getRecord(i + 1);
          bais = new ByteArrayInputStream(recordData);
          dis = new DataInputStream(bais);
          // Each record is the 4-byte layout saveImages writes.
          byte[] pic = new byte[4];
          dis.read(pic);
          imageRecords.addElement(pic);
          dis.close();
          bais.close();
       }
  image.closeRecordStore();
 } catch(Exception e) { e.printStackTrace();
   imageRecords = new Vector();
 }
}
//##############################################################################
private void writeImageRecord(int recordIndex) {
 try {
  RecordStore image = RecordStore.openRecordStore("cc_image", true/*create*/);
  boolean recordIsNew = (recordIndex == -1);
  // Same index rule as writeMarkerRecord: -1 adds the last vector element as a new record, any
  // other index overwrites record ID index+1.
  if(recordIndex == -1) recordIndex = imageRecords.size() - 1;
  byte[] recordData = (byte[]) imageRecords.elementAt(recordIndex);
  if(recordIsNew)
    image.addRecord(recordData, 0, recordData.length);
  else
    image.setRecord(recordIndex + 1, recordData, 0, recordData.length);
  image.closeRecordStore();
 } catch(Exception e) {}
 
}
//##############################################################################
public void saveImages() {
  int recordIndex = -1;
  // find the background record of the current month
  byte[] markers = new byte[4];
  for(int i=0; i<imageRecords.size(); i++){
      markers = (byte[]) imageRecords.elementAt(i);
      if(markers[0] * 100 + markers[1] == year && markers[2] == month)
          recordIndex = i;
  }
  // Replaces the matched slot or appends one, then persists with the same index.
  markers = new byte[4];
  markers[0] = (byte)(year / 100);
  markers[1] = (byte)(year % 100);
  markers[2] = (byte)month;
  markers[3] = (byte)backgroundIndex;
  if(recordIndex >= 0)
      imageRecords.setElementAt(markers, recordIndex);
  else
      imageRecords.addElement(markers);
  writeImageRecord(recordIndex);
}
//##############################################################################
public int findImageIndex() {
  // -1 when no record matches the shown month; with duplicates the last one wins.
  int imageIndex = -1;
  byte[] markers = new byte[4];
  for(int i=0; i<imageRecords.size(); i++){

      markers = (byte[]) imageRecords.elementAt(i);
      if(markers[0] * 100 + markers[1] == year && markers[2] == month) {
        imageIndex   = markers[3];
      }
  }
  return imageIndex;
}
//##############################################################################
protected void refresh() {
  // serviceRepaints waits for the pending paint, so the screen shows the new state before the key
  // handler returns.
  repaint();
  serviceRepaints();
}
//##############################################################################
protected void paint(Graphics g) {
   // Earlier drawing may have left a small clip; resetting it first lets the full-screen draws
   // below reach every pixel.
   resetClip(g);

   int h = tableImage.getHeight();
   // The grid area is the bottom tableImage-height pixels of the screen, and bottom is its top
   // edge.
   int bottom = super.getHeight()- h;

// The table view returns early: the table image at top and bottom with the background centred, and
// no grid or soft keys.
if(showingTable){ // draw table "view"
      g.drawImage(tableImage, 0, -16, Graphics.TOP | Graphics.LEFT);
      g.drawImage(tableImage, 0, bottom+16, Graphics.TOP | Graphics.LEFT);
      g.drawImage(backgrounds[backgroundIndex], 0, super.getHeight()/2,
                Graphics.VCENTER | Graphics.LEFT);
      return;
};// draw calendar "view"

   g.drawImage(backgrounds[backgroundIndex], 0, 0,
               Graphics.TOP | Graphics.LEFT);

   g. drawImage(tableImage, 0, bottom, Graphics.TOP | Graphics.LEFT);

   int nameOffsetY = 2;
   int numberRow1Y = 15;
   String text = "";
   
  g.setFont( Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
 if(mode == MODE_MONTH) {  // draw calendar cells:

   for(int col=0; col<COLS; col++) {
     g.setColor(owner.isDayEnabled(col) ? 0xff1155 : 0xff8800);
     // width × (2c+1) / 14 is the centre of column c of seven equal columns; with a width of 176,
     // column 0 is at 12 and column 6 at 163.
     drawOutlinedText(g, owner.localizeArray(TextKeys.weekdayNames)[col], super.getWidth()* (col * 2 + 1) / 14, bottom + nameOffsetY, Graphics.TOP | Graphics.HCENTER, 0x000066);
   }

   g.setColor(0x66ee00);
   // Placed below the 15-pixel weekday band and six 12-pixel rows.
   drawOutlinedText(g, "" + owner.localizeArray(TextKeys.MONTHS)[month] + " " + year, super.getWidth() / 2, bottom + nameOffsetY + numberRow1Y + 6 * 12, Graphics.TOP | Graphics.HCENTER, 0x000066);
   // The cursor cell is 19 pixels wide around the column centre and one 12-pixel row tall.
   int cursorLeft   = super.getWidth() * (cursorCol * 2 + 1) / 14 - 10;
   int cursorRight  = super.getWidth() * (cursorCol * 2 + 1) / 14 + 9;
   int cursorTop    = bottom + numberRow1Y + 12 * cursorRow;
   int cursorBottom = bottom + numberRow1Y + 12 * (cursorRow + 1) -1;
   // Two translucent bands (alpha 0x66 in the ARGB colour) cross at the cursor, one over its row
   // and one over its column, before the opaque cursor cell is drawn.
   fillQuad(g, 0, cursorTop, super.getWidth(), cursorBottom, 0x66666699);
   fillQuad(g, cursorLeft, bottom + numberRow1Y, cursorRight, bottom + numberRow1Y + 6 * 12, 0x66666699);
   g.setColor(0xeeeeee);
   g.fillRect(cursorLeft, cursorTop, cursorRight - cursorLeft, cursorBottom - cursorTop);
   g.setColor(0x000088);
   g.drawRect(cursorLeft, cursorTop, cursorRight - cursorLeft, cursorBottom - cursorTop);
   // The digit row is outsideMonth × 2 plus 1 when isDayEnabled is true, so rows 0..3 cover
   // in-month/outside against disabled/enabled columns.
   for(int row=0; row<dayNumbers.length; row++)
      for(int col=0; col<dayNumbers[row].length; col++) {
          // draw day numbers in the cells
          drawNumber(g, dayNumbers[row][col], super.getWidth() * (col * 2 + 1) / 14, bottom + numberRow1Y + 12 * row + 2,
            outsideMonth[row][col] * 2 + (owner.isDayEnabled(col) ? 1 : 0));

          if(markerCounts     [row][col] > 0 || noteFlags       [row][col] > 0 ||
             eventLevels      [row][col] > 0 || appointmentFlags[row][col] > 0) {

                int markerWidth  = 10 * 2;
                int markerHeight = 12;
                int xMarker = super.getWidth() * (col * 2 + 1) / 14 - markerWidth/2;
                int yMarker = bottom + numberRow1Y + 12 * row;
                setClipRect(g, xMarker, yMarker, markerWidth, markerHeight);
                // markersImage is a column of 12-pixel frames, cut out by the 20x12 clip. Frame 0
                // is for noteFlags, 1 for any eventLevels, 2 for appointmentFlags, and 3..5 for
                // marker counts 1..3 or event icons 1..3. Example, icon 2: level 21, 21/10 + 2 =
                // frame 4, so the image is drawn 48 pixels higher.
                if(eventLevels[row][col] >= 10) g.drawImage(
                   markersImage, xMarker, yMarker - markerHeight * (eventLevels[row][col]/10 + 2), Graphics.TOP | Graphics.LEFT);
                // Marker counts use the same frames 3..5 as event icons and are drawn after them
                // in the same place.
                if(markerCounts[row][col] > 0) g.drawImage(
                   markersImage, xMarker, yMarker - markerHeight * (markerCounts[row][col] + 2), Graphics.TOP | Graphics.LEFT);
                if(noteFlags       [row][col] > 0)  g.drawImage( markersImage, xMarker, yMarker,  Graphics.TOP | Graphics.LEFT);
                if(eventLevels     [row][col] > 0)  g.drawImage( markersImage, xMarker, yMarker - markerHeight, Graphics.TOP | Graphics.LEFT);
                if(appointmentFlags[row][col] > 0)  g.drawImage( markersImage, xMarker, yMarker - markerHeight * 2, Graphics.TOP | Graphics.LEFT);

          };
       }
   // The marker clips are dropped before the soft keys are drawn.
   resetClip(g);
   // draw command buttons:
   owner.drawLeftSoftKey (g, owner.localize( TextKeys.selectText));
   owner.drawRightSoftKey(g, owner.localize( TextKeys.MENU));

 } else if (mode == MODE_LIST) {
   // Translucent wash over everything above the grid area; only the top 15 rows of tableImage are
   // copied as a title strip.
   fillQuad(g, 0,0, super.getWidth(), bottom - 1, 0xAAFFFFFF);
   setClipRect(g, 0, 0, super.getWidth(), 15);
   g.drawImage(tableImage, 0, 0, Graphics.TOP|Graphics.LEFT);
   resetClip(g);
   g.setColor(0x66ee00);
   
   drawOutlinedText(g, "" + selectedDay + " " +  owner.localizeArray(TextKeys.MONTHS)[month] + " " + year,
           super.getWidth() / 2, nameOffsetY, Graphics.TOP | Graphics.HCENTER, 0x000066);
   g.setColor(0x000088);
   int dy = 17;
   int dl = 15;
   int startFrom = 0;
   int maxEntries = 6;
   // Keeps the highlight on the last visible row once it passes the first six: selectedIndex 8
   // gives startFrom 3, showing rows 3..8.
   if(selectedIndex >= maxEntries) startFrom = selectedIndex - maxEntries + 1;
   // arrowsImage is cut into quarters: its top half gives the up arrow and its bottom half the
   // down arrow, and shifting the image left by half its width shows the right-hand quarter when
   // more rows lie in that direction.
   int sbw = arrowsImage.getWidth()/2;
   int sbh = arrowsImage.getHeight()/2;
   int sbx = super.getWidth()-scrollbarImage.getWidth()-2;
   int sby = 17;
   setClipRect(g,sbx, sby, sbw, sbh);
   g.drawImage(arrowsImage, sbx - (startFrom>0 ? sbw : 0), sby, Graphics.TOP|Graphics.LEFT);
   sby+=sbh+1;
   resetClip(g);
   g.drawImage(scrollbarImage, sbx, sby, Graphics.TOP|Graphics.LEFT);
   sby+=scrollbarImage.getHeight()+1;
   setClipRect(g,sbx, sby, sbw, sbh);
   g.drawImage(arrowsImage, sbx - (startFrom+maxEntries < entryTexts.length ? sbw : 0), sby-sbh, Graphics.TOP|Graphics.LEFT);
   resetClip(g);
   // Up to six rows, 15 pixels apart from y 17.
   for(int i=startFrom; i-startFrom < maxEntries && i < entryTexts.length; i++){
     if(i==selectedIndex)
      fillQuad(g, 0, dy-2, super.getWidth(), dy+dl-3, 0x66666699);
     text = entryTexts[i];
     // Stored appointment rows get a time prefix, HH:MM or HH:MM - HH:MM when start and end
     // differ; hours and minutes below 10 get a leading zero.
     if(entryIds[i] > -1 && entryTypes[i]==TYPE_APPOINTMENT) { // Appointment
        if(startHours[i]==endHours[i] && startMinutes[i]==endMinutes[i]){
         text   = (startHours[i] < 10 ? "0" + startHours[i] : ""+ startHours[i])+ ":"+
        		   (startMinutes[i] < 10 ? "0" + startMinutes[i] : "" + startMinutes[i])+
                  "  " + text;
        }
        else{
         text   = (startHours[i] < 10 ? "0" + startHours[i] : ""+ startHours[i])+ ":"+
        		   (startMinutes[i] < 10 ? "0" + startMinutes[i] : "" + startMinutes[i])+
                  " - " +
                  (endHours[i] < 10 ? "0" + endHours[i] : ""+ endHours[i])+ ":"+
        		   (endMinutes[i] < 10 ? "0" + endMinutes[i] : "" + endMinutes[i])+
                  "  " + text;
        }
     }
     int maxWidth = super.getWidth()-30;
     
     // Drops one character at a time until the text plus ... fits the width less 30 pixels.
     if(g.getFont().stringWidth(text) > maxWidth) {
          while(g.getFont().stringWidth(text + "...") > maxWidth)
           text = text.substring(0, text.length()-1);
          text += "...";
     }
     // Add rows are outlined at x 10; stored entries are plain text at x 20.
     if(entryIds[i] == -1){
      g.setColor(0xffffff);
      drawOutlinedText(g, text, 10, dy, Graphics.TOP|Graphics.LEFT, 0x000066);
     }
     else{
      g.setColor(0x000088);
      g.drawString(text, 20, dy, Graphics.TOP|Graphics.LEFT);
     }
      
      
      dy+=dl;
   }
   
   g.setColor(0x000088);
 // A detail pane is drawn only for a stored entry; add rows just get the ADD soft key further
 // down.
 if(entryTypes[selectedIndex] == TYPE_NOTE && entryIds[selectedIndex] > -1) { // NOTE
   g.setColor(0x66ee00);
   drawOutlinedText(g, owner.localize(TextKeys.NOTE), (super.getWidth() - buttonsImage.getWidth())/2, bottom + nameOffsetY, Graphics.TOP | Graphics.HCENTER, 0x000066);
   g.setColor(0x000088);
   // Wraps to 170 pixels and shows five 13-pixel lines from scrollOffset.
   wrappedLines = owner.wrapText(entryTexts[selectedIndex], Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 170);
   for(int r=0; r<5; r++)
      if(r + scrollOffset < wrappedLines.length && scrollOffset>=0)
      g.drawString(wrappedLines[r + scrollOffset], 3, bottom + nameOffsetY + 15 + r*13, Graphics.TOP | Graphics.LEFT);

   int buttonHeight = 15;
   int buttonOffsetX= super.getWidth() - 2 * buttonHeight;

   // The image's first 15-pixel row is drawn across both 15-pixel buttons, then its second row
   // only inside the button at focusEnd.
   setClipRect(g,buttonOffsetX, bottom, 2 * buttonHeight, buttonHeight);

   g.drawImage( buttonsImage, buttonOffsetX, bottom, Graphics.TOP | Graphics.LEFT);
   setClipRect(g,buttonOffsetX + focusEnd * buttonHeight, bottom, buttonHeight, buttonHeight);
   g.drawImage( buttonsImage, buttonOffsetX, bottom - buttonHeight, Graphics.TOP | Graphics.LEFT);

   resetClip(g);
   // draw command buttons:
   owner.drawLeftSoftKey(g, focusEnd==0 ? owner.localize(TextKeys.EDIT):owner.localize(TextKeys.DELETE));
   } // NOTE

 if(entryTypes[selectedIndex] == TYPE_EVENT && entryIds[selectedIndex] > -1) { // EVENT
   g.setColor(0x66ee00);
   drawOutlinedText(g, owner.localize(TextKeys.EVENT), (super.getWidth() - buttonsImage.getWidth())/2, bottom + nameOffsetY, Graphics.TOP | Graphics.HCENTER, 0x000066);
   g.setColor(0x000088);
   wrappedLines = owner.wrapText(entryTexts[selectedIndex], Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 170);
   for(int r=0; r<5; r++)
      if(r + scrollOffset < wrappedLines.length && scrollOffset>=0)
      g.drawString(wrappedLines[r + scrollOffset], 3, bottom + nameOffsetY + 15 + r*13, Graphics.TOP | Graphics.LEFT);

   int buttonHeight = 15;
   int buttonOffsetX= super.getWidth() - 2 * buttonHeight;

   setClipRect(g,buttonOffsetX, bottom, 2 * buttonHeight, buttonHeight);

   g.drawImage( buttonsImage, buttonOffsetX, bottom, Graphics.TOP | Graphics.LEFT);
   setClipRect(g,buttonOffsetX + focusEnd * buttonHeight, bottom, buttonHeight, buttonHeight);
   g.drawImage( buttonsImage, buttonOffsetX, bottom - buttonHeight, Graphics.TOP | Graphics.LEFT);

   resetClip(g);
   // draw command buttons:
   owner.drawLeftSoftKey(g, focusEnd==0 ? owner.localize(TextKeys.EDIT):owner.localize(TextKeys.DELETE));
   } // EVENT

 if(entryTypes[selectedIndex] == TYPE_APPOINTMENT  && entryIds[selectedIndex] > -1) { // APPOINTMENT
   g.setColor(0x66ee00);
   drawOutlinedText(g, owner.localize(TextKeys.APPOINTMENT), (super.getWidth() - buttonsImage.getWidth())/2, bottom + nameOffsetY, Graphics.TOP | Graphics.HCENTER, 0x000066);
   g.setColor(0x000088);
   text       = (startHours[selectedIndex] < 10 ? "0" + startHours[selectedIndex] : "" + startHours[selectedIndex])+ ":"+
 		   (startMinutes[selectedIndex] < 10 ? "0" + startMinutes[selectedIndex] : ""+ startMinutes[selectedIndex]) 	+
                " - " +
   (endHours[selectedIndex] < 10 ? "0" + endHours[selectedIndex] : ""+ endHours[selectedIndex])+ ":"+
   (endMinutes[selectedIndex] < 10 ? "0" + endMinutes[selectedIndex] : "" + endMinutes[selectedIndex])+
                "  " + entryTexts[selectedIndex];
   // Equal start and end replace the range with a single time.
   if(startHours[selectedIndex]==endHours[selectedIndex] && startMinutes[selectedIndex]==endMinutes[selectedIndex]){
        text        = (startHours[selectedIndex] < 10 ? "0" + startHours[selectedIndex] : "" + startHours[selectedIndex])+ ":"+
        		   (startMinutes[selectedIndex] < 10 ? "0" + startMinutes[selectedIndex] : "" + startMinutes[selectedIndex])+
                "  " + entryTexts[selectedIndex];
    
   }
   wrappedLines = owner.wrapText(text, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 170);
   for(int r=0; r<5; r++)
      if(r + scrollOffset < wrappedLines.length && scrollOffset>=0)
      g.drawString(wrappedLines[r + scrollOffset], 3, bottom + nameOffsetY + 15 + r*13, Graphics.TOP | Graphics.LEFT);

   int buttonHeight = 15;
   int buttonOffsetX= super.getWidth() - 2 * buttonHeight;

   setClipRect(g,buttonOffsetX, bottom, 2 * buttonHeight, buttonHeight);

   g.drawImage( buttonsImage, buttonOffsetX, bottom, Graphics.TOP | Graphics.LEFT);
   setClipRect(g,buttonOffsetX + focusEnd * buttonHeight, bottom, buttonHeight, buttonHeight);
   g.drawImage( buttonsImage, buttonOffsetX, bottom - buttonHeight, Graphics.TOP | Graphics.LEFT);

   resetClip(g);
   // draw command buttons:
   owner.drawLeftSoftKey(g, focusEnd==0 ? owner.localize(TextKeys.EDIT):owner.localize(TextKeys.DELETE));
   } // APPOINTMENT
   // Add rows override the left label; the right soft key always reads back in list mode.
   if(entryIds[selectedIndex] == -1)
     owner.drawLeftSoftKey (g, owner.localize(TextKeys.ADD));
   owner.drawRightSoftKey(g, owner.localize(TextKeys.backLabel));

 } else { // draw the detail view:
   
   // Any mode other than month and list lands here; it reuses wrappedLines from the last list
   // paint rather than wrapping anew.
   g.setColor(0x66ee00);
   drawOutlinedText(g, "" + selectedDay + " " +  owner.localizeArray(TextKeys.MONTHS)[month] + " " + year, 
           (super.getWidth() - buttonsImage.getWidth())/2, bottom + nameOffsetY, Graphics.TOP | Graphics.HCENTER, 0x000066);
   g.setColor(0x000088);
   for(int r=0; r<5; r++)
      if(r + scrollOffset < wrappedLines.length && scrollOffset>=0)
      g.drawString(wrappedLines[r + scrollOffset], 3, bottom + nameOffsetY + 15 + r*13, Graphics.TOP | Graphics.LEFT);

   int buttonHeight = 15;
   int buttonOffsetX= super.getWidth() - 2 * buttonHeight;

   setClipRect(g,buttonOffsetX, bottom, 2 * buttonHeight, buttonHeight);

   g.drawImage( buttonsImage, buttonOffsetX, bottom, Graphics.TOP | Graphics.LEFT);

   setClipRect(g,buttonOffsetX + focusEnd * buttonHeight, bottom, buttonHeight, buttonHeight);

   g.drawImage( buttonsImage, buttonOffsetX, bottom - buttonHeight, Graphics.TOP | Graphics.LEFT);

   resetClip(g);
   // draw command buttons:
   owner.drawLeftSoftKey(g, focusEnd==0 ? owner.localize(TextKeys.EDIT):owner.localize(TextKeys.DELETE));
   owner.drawRightSoftKey(g, owner.localize(TextKeys.backLabel));
 }

}
//##############################################################################
public void drawNumber(Graphics g, int number, int xOffset, int yOffset, int lineNumber) {

  // digitsImage is a strip of 5×8 glyphs, 0..9 left to right, with one 8-pixel row per lineNumber;
  // each digit is drawn by shifting the whole strip under a one-glyph clip.
  int digitWidth  = 5;
  int digitHeight = 8;
  xOffset -= digitWidth+2;
  setClipRect(g,xOffset, yOffset, digitWidth, digitHeight);
  // Single-digit days leave the tens place empty. Example: 23 on row 1 shifts the strip 10 pixels
  // left for the 2 and 15 for the 3, and 8 pixels up for the row.
  if(number > 9)
        g.drawImage(digitsImage, xOffset - (number / 10) * digitWidth, yOffset - digitHeight * lineNumber, Graphics.TOP | Graphics.LEFT);
  // The ones clip starts 9 pixels right of the tens clip, at the centre x plus 2.
  xOffset += digitWidth + 4;
  setClipRect(g,xOffset, yOffset, digitWidth, digitHeight);
  g.drawImage(digitsImage, xOffset - (number % 10) * digitWidth, yOffset - digitHeight * lineNumber, Graphics.TOP | Graphics.LEFT);
}
//##############################################################################
public void setClipRect(Graphics g, int x, int y, int width, int height) {
  // setClip replaces the clip and clipRect intersects it with the same rectangle, so the clip ends
  // up as exactly this rectangle.
  g.setClip(x, y, width, height);
  g.clipRect(x, y, width, height);
}
//------------------------------------------------------------------------------
public void resetClip(Graphics g) {
  setClipRect(g, 0, 0, super.getWidth(), super.getHeight());
}
//##############################################################################
public void fillQuad(Graphics g, int x1, int y1, int x2, int y2, int color) {
  // Fills the axis-aligned rectangle between corners (x1,y1) and (x2,y2) through
  // DirectGraphics.fillPolygon, whose colour argument is ARGB, so the top byte gives translucency.
  DirectGraphics dg = DirectUtils.getDirectGraphics(g);
  int x[] = new int[4];
  x[0] = x1;
  x[1] = x2;
  x[2] = x2;
  x[3] = x1;
  int y[] = new int[4];
  y[0] = y1;
  y[1] = y1;
  y[2] = y2;
  y[3] = y2;
  dg.fillPolygon(x, 0, y,0, 4, color);
}
//------------------------------------------------------------------------------
public void drawOutlinedText(Graphics g, String text, int x,int y,int corner, int outLineColor){
  // Draws the text four times, offset one pixel diagonally in outLineColor, then once on top in
  // the colour that was current, which stays set for the caller.
  int    fc = g.getColor();
  g.setColor(outLineColor);
  g.drawString(text, x - 1, y - 1, corner);
  g.drawString(text, x + 1, y - 1, corner);
  g.drawString(text, x - 1, y + 1, corner);
  g.drawString(text, x + 1, y + 1, corner);
  g.setColor(fc);
  g.drawString(text, x    , y      , corner);
}
//##############################################################################
protected void keyPressed(int keyCode) {
 // Month-mode shortcuts: * toggles the table view, 7 and 9 step the background back or forward
 // with wrap-around and store it for this month, and the right soft key (-7) saves the markers
 // before handing control back to the owner.
 if(mode == MODE_MONTH) {
 if(keyCode == Canvas.KEY_STAR) 
    showingTable = !showingTable;
 if(keyCode == Canvas.KEY_NUM7) {
    backgroundIndex--;
    if(backgroundIndex < 0)
      backgroundIndex = BACKGROUND_COUNT - 1;
    saveImages();
 }
 if(keyCode == Canvas.KEY_NUM9) {
    backgroundIndex++;
    if(backgroundIndex >= BACKGROUND_COUNT)
      backgroundIndex = 0;
    saveImages();
 }
 if(keyCode == -7) { // right soft key
    saveMarkers();
    owner.showMainCanvas();
    return;
 }
 // In the table view no other key is handled.
 if(showingTable)
 {  refresh();
	return;
 }
 }
 // List mode handles its keys and always returns, so the month navigation below never runs for it.
 if(mode == MODE_LIST) {
    if(keyCode == -7) { // Back:
      // Back lays the grid out again around the cursor cell, which restores every flag from the
      // records.
      dayOfMonth = dayNumbers[cursorRow][cursorCol];
      weekday    = cursorCol;
      buildCalendar();
      mode = MODE_MONTH;
    }

    if(keyCode == -6 || getGameAction(keyCode) == Canvas.FIRE) { // left soft key or fire
       if(entryIds[selectedIndex] == -1 && entryTypes[selectedIndex] == TYPE_APPOINTMENT) {
          // pick up the largest ID:
          currentId = -1;
          // Only ids of the same type among the selected day's rows are compared, so ids 0 and 2
          // give 3 and a day with none gives 0.
          for(int j=0; j<entryIds.length; j++)
             if(entryIds[j]>currentId && entryTypes[j] == TYPE_APPOINTMENT)
                  currentId = entryIds[j];
          currentId++;
          appointmentForm.setTitle("" + selectedDay + " " +  owner.localizeArray(TextKeys.MONTHS)[month] + " " + year);
          appointmentField.setString("");
          // set to 9:00:
          Date startDate = new Date();
          final long dayMilliseconds = 1000 * 60 * 60 * 24;
          // 9:00 local expressed as UTC milliseconds within one day; subtracting the raw offset is
          // the inverse of commandAction's conversion, which reads 9:00 back.
          long startTime     = (9 * 60 * 60 * 1000) - TimeZone.getDefault().getRawOffset();
          if(startTime < 0) startTime += dayMilliseconds;
          if(startTime >= dayMilliseconds) startTime -= dayMilliseconds;
          startDate.setTime(startTime);
          startField.setDate(startDate);
          // Start and end get the same time, so a new appointment starts as a single point in
          // time.
          startDate.setTime(startTime);
          endField.setDate(startDate);
          // -1 makes the save methods append a new pair.
          editingIndex = -1;
          Display.getDisplay(owner).setCurrent(appointmentForm);
       }

       if(entryIds[selectedIndex] > -1 && entryTypes[selectedIndex] == TYPE_APPOINTMENT) {

       // Deleting overwrites the header with ten zero bytes and rewrites that store record; the
       // pair keeps its slot, so later pair numbers and record IDs don't shift.
       if(focusEnd != 0) { // delete the item:
        noteRecords.setElementAt(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                               recordIndexes[selectedIndex]*2);
        writeNoteRecord(recordIndexes[selectedIndex]*2);
        int lastIndex = selectedIndex;
        rebuildEntryList();
        // Keeps the highlight on the same row, stepped back once if the list got shorter.
        selectedIndex = lastIndex;
        if(selectedIndex >= entryTexts.length) selectedIndex--; 
        refresh();
        return;
       }
           // retrieve the id:
       currentId = entryIds[selectedIndex];
       appointmentForm.setTitle("" + selectedDay + " " +  owner.localizeArray(TextKeys.MONTHS)[month] + " " + year);
       appointmentField.setString(entryTexts[selectedIndex]);

       // setup time date
       Date startDate = new Date();
       TimeZone timeZone = TimeZone.getDefault();
       // Same inverse conversion as for a new appointment, from the stored local hours and
       // minutes.
       long offset = startHours[selectedIndex] * 60 * 60 * 1000 +
                     startMinutes[selectedIndex] * 60 * 1000-  timeZone.getRawOffset();
       final long dayMilliseconds = 1000 * 60 * 60 * 24;
       if(offset < 0) offset += dayMilliseconds;
       if(offset >= dayMilliseconds) offset -= dayMilliseconds;
       startDate.setTime(offset);
       startField.setDate(startDate);

       offset = endHours[selectedIndex] * 60 * 60 * 1000 +
                     endMinutes[selectedIndex] * 60 * 1000-  timeZone.getRawOffset();
       if(offset < 0) offset += dayMilliseconds;
       if(offset >= dayMilliseconds) offset -= dayMilliseconds;

       // A Date of its own: the start field may keep the one it was given.
       endField.setDate(new Date(offset));
       //activate control:
       editingIndex = recordIndexes[selectedIndex]*2;
       Display.getDisplay(owner).setCurrent(appointmentForm);
       }

       if(entryIds[selectedIndex] == -1 && entryTypes[selectedIndex] == TYPE_EVENT) {
          // pick up the largest ID:
          currentId = -1;
          for(int j=0; j<entryIds.length; j++)
             if(entryIds[j]>currentId && entryTypes[j] == TYPE_EVENT)
                  currentId = entryIds[j];
          currentId++;
          eventForm.setTitle("" + selectedDay + " " +  owner.localizeArray(TextKeys.MONTHS)[month] );
          eventField.setString("");
          // New events default to choice 0 in both groups: once and no icon.
          for(int j=0; j<eventTypeChoice.size(); j++)
             eventTypeChoice.setSelectedIndex(j,j==0);

          for(int j=0; j<eventIconChoice.size(); j++)
             eventIconChoice.setSelectedIndex(j,j==0);

          editingIndex = -1;
          Display.getDisplay(owner).setCurrent(eventForm);
       }

       // Edits preselect the stored repeat type and icon, which rebuildEntryList put into
       // startHours and startMinutes.
       if(entryIds[selectedIndex] > -1 && entryTypes[selectedIndex] == TYPE_EVENT) {

       if(focusEnd != 0) { // delete the item:
        noteRecords.setElementAt(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                               recordIndexes[selectedIndex]*2);
        writeNoteRecord(recordIndexes[selectedIndex]*2);
        int lastIndex = selectedIndex;
        rebuildEntryList();
        selectedIndex = lastIndex;
        if(selectedIndex >= entryTexts.length) selectedIndex--; 
        refresh();
        return;
       }
           // retrieve the id:
       currentId = entryIds[selectedIndex];
       eventForm.setTitle("" + selectedDay + " " +  owner.localizeArray(TextKeys.MONTHS)[month] );
       eventField.setString(entryTexts[selectedIndex]);

       //activate control:
       for(int j=0; j<eventTypeChoice.size(); j++)
          eventTypeChoice.setSelectedIndex(j,startHours[selectedIndex] == j);

       for(int j=0; j<eventIconChoice.size(); j++)
          eventIconChoice.setSelectedIndex(j,startMinutes[selectedIndex] == j);

       // The header's vector index, so the save overwrites this pair in place.
       editingIndex = recordIndexes[selectedIndex]*2;
       Display.getDisplay(owner).setCurrent(eventForm);
       }

       if(entryIds[selectedIndex] == -1 && entryTypes[selectedIndex] == TYPE_NOTE) {
          // pick up the largest ID:
          currentId = -1;
          for(int j=0; j<entryIds.length; j++)
             if(entryIds[j]>currentId && entryTypes[j] == TYPE_NOTE)
                  currentId = entryIds[j];
          currentId++;
          noteForm.setTitle("" + selectedDay + " " +  owner.localizeArray(TextKeys.MONTHS)[month] + " " + year);
          noteField.setString("");

          editingIndex = -1;
          Display.getDisplay(owner).setCurrent(noteForm);
       }

       if(entryIds[selectedIndex] > -1 && entryTypes[selectedIndex] == TYPE_NOTE) {

       if(focusEnd != 0) { // delete the item:
        noteRecords.setElementAt(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                               recordIndexes[selectedIndex]*2);
        writeNoteRecord(recordIndexes[selectedIndex]*2);
        int lastIndex = selectedIndex;
        rebuildEntryList();
        selectedIndex = lastIndex;
        if(selectedIndex >= entryTexts.length) selectedIndex--; 
        refresh();
        return;
       }
           // retrieve the id:
       currentId = entryIds[selectedIndex];
       noteForm.setTitle("" + selectedDay + " " +  owner.localizeArray(TextKeys.MONTHS)[month] + " " + year);
       noteField.setString(entryTexts[selectedIndex]);
       
       editingIndex = recordIndexes[selectedIndex]*2;
       Display.getDisplay(owner).setCurrent(noteForm);
       }


    }

    //Note/Appointment Details DOWN:
    if(getGameAction(keyCode) == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
       // Up and down clamp at the ends rather than wrap; focusEnd is kept when the highlight
       // moves.
       selectedIndex = (selectedIndex < entryTexts.length-1 ? selectedIndex+1 : entryTexts.length-1);
       scrollOffset = 0;
    }
    //Note/Appointment Details UP:
    if(getGameAction(keyCode) == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
       selectedIndex = (selectedIndex > 0 ? selectedIndex-1 : 0);
       scrollOffset = 0;
    }

    // Left and right flip between the two detail buttons only on stored entries.
    if(entryIds[selectedIndex] > -1 && (getGameAction(keyCode) == Canvas.LEFT || getGameAction(keyCode) == Canvas.RIGHT) )
       focusEnd = (focusEnd == 0 ? 1 : 0);
    refresh();
    return;
 }
     // mode is not MODE_LIST:
   if(keyCode == -6 || getGameAction(keyCode) == Canvas.FIRE){
      // Back from the list lays the month out again from the records, so the markers go first.
      saveMarkers();
      // Opening the list records the cursor day and column, which select what rebuildEntryList
      // shows.
      showingTable = false;
      mode    = MODE_LIST;
      focusEnd= 0;
      selectedDay = dayNumbers[cursorRow][cursorCol];
      savedCol    = cursorCol;
      rebuildEntryList();
      refresh();
      return;
   }
   //scroll month UP:
   if(keyCode == Canvas.KEY_NUM1) { // backward
     saveMarkers();
     // Remembers the cursor's day so the same day, clamped to the new month's length, can be
     // selected after the move.
     int tempDay = dayNumbers[cursorRow][cursorCol];
     month--;
     if(month < 0) {
         month = 11;
         year--;
     }
     // Day 1 always lies in row 0; one column left of it, wrapping to 6, is where the previous
     // month's last day falls, which buildCalendar takes as weekday with dayOfMonth set to that
     // month's length.
     for(int c=0; c<dayNumbers[0].length; c++)
       if(dayNumbers[0][c] == 1) weekday = c;

     weekday--;
     if(weekday < 0) weekday = COLS -  1;
     dayOfMonth = daysInMonth(month, year);
     backgroundIndex = month % BACKGROUND_COUNT;
     buildCalendar();
     // Example: leaving the 31st for a 30-day month puts the cursor on the 30th.
     dayOfMonth = (tempDay > dayOfMonth ? dayOfMonth : tempDay);
     for(int r=0; r<dayNumbers.length; r++)
       for(int c=0; c<dayNumbers[r].length; c++)
           if(outsideMonth[r][c]==0 && dayNumbers[r][c] == dayOfMonth) {
                 cursorRow = r;
                 cursorCol = c;
           }

   }
   //scroll month DOWN:
   if(keyCode == Canvas.KEY_NUM3) {
     saveMarkers();
     int tempDay = dayNumbers[cursorRow][cursorCol];
     // Finds the column of the month's last day; one to the right, wrapping to 0, is where day 1
     // of the next month falls.
     dayOfMonth = daysInMonth(month, year);

     for(int c=0; c<dayNumbers[0].length; c++)
       for(int r=0; r<dayNumbers.length; r++)
           if(outsideMonth[r][c]==0 && dayNumbers[r][c] == dayOfMonth) {
              weekday = c;
           }

     weekday++;
     if(weekday > COLS - 1) weekday = 0;
     dayOfMonth = 1;
     month++;
     if(month > 11) {
         month = 0;
         year++;
     }
     backgroundIndex = month % BACKGROUND_COUNT;
     buildCalendar();
     dayOfMonth = daysInMonth(month, year);
     dayOfMonth = (tempDay > dayOfMonth ? dayOfMonth : tempDay);
     for(int r=0; r<dayNumbers.length; r++)
       for(int c=0; c<dayNumbers[r].length; c++)
           if(outsideMonth[r][c]==0 && dayNumbers[r][c] == dayOfMonth) {
                 cursorRow = r;
                 cursorCol = c;
           }

   }

if(!showingTable) {
   //scroll LEFT:
   if(getGameAction(keyCode) == Canvas.LEFT) {
     // Moving left onto a previous-month cell, or left from column 0 of the first row, switches to
     // the previous month with the cursor on its last day.
     int moved = 0;
     if(cursorCol > 0) {
         cursorCol--;
         if(outsideMonth[cursorRow][cursorCol]==1) {
             weekday = cursorCol;
            moved = 1;
         }
     } else {
         if(cursorRow == 0) {
             // Column 0 of row 0 then holds day 1, so the previous month's last day falls in
             // column 6.
             weekday = COLS - 1;
             moved   = 1;
         }
         else {
             // Otherwise the cursor wraps to the end of the row above.
             cursorCol = COLS - 1;
             cursorRow--;
         }
     }
     if(moved==1) {
         saveMarkers();
         if(month > 0) {
             month--;
         }
         else {
             month = 11;
             year--;
         }
         dayOfMonth = daysInMonth(month, year);
         backgroundIndex = month % BACKGROUND_COUNT;
         buildCalendar();

     }
   }
   //scroll RIGHT:
   if(getGameAction(keyCode) == Canvas.RIGHT) {
     // Moving right onto a next-month cell, or right from the last day in column 6, switches to
     // the next month with the cursor on day 1.
     int moved = 0;
     if(cursorCol < COLS - 1) {
         cursorCol++;
         if(outsideMonth[cursorRow][cursorCol]==1) {
             
            moved = 1;
            weekday = cursorCol;
         }
     } else {
        if(dayNumbers[cursorRow][cursorCol]==daysInMonth(month, year)) {
             moved = 1;
             weekday = 0;
         } else {
             cursorCol = 0;
             cursorRow++;
         }
     }
     if(moved == 1) {
         saveMarkers();
         if(month < 11) {
             month++;
         }
         else {
             month = 0;
             year++;
         }
         dayOfMonth = 1;
         backgroundIndex = month % BACKGROUND_COUNT;
         buildCalendar();
     }
   }
   //scroll UP:
   if(getGameAction(keyCode) == Canvas.UP && cursorRow > 0) {
       // Up can land on a previous-month cell only in row 0, and stepping right from there reaches
       // day 1.
       cursorRow--;
       while(outsideMonth[cursorRow][cursorCol]==1) 
           cursorCol++;
   }
   //scroll DOWN:
   if(getGameAction(keyCode) == Canvas.DOWN && cursorRow < ROWS - 1) {
       // Down into next-month cells steps left to the month's last day, unless the new row starts
       // outside the month, in which case the cursor stays put.
       cursorRow++;
       if(outsideMonth[cursorRow][cursorCol]==1)
         if(outsideMonth[cursorRow][0]==1) {
             cursorRow--;
         } else
             while(outsideMonth[cursorRow][cursorCol]==1)
               cursorCol--;
   }
   //change markerCounts:
   if(keyCode == Canvas.KEY_NUM0) {
       // Cycles 0, 1, 2, 3, 0; saveMarkers stores it when the month changes, the list opens or the
       // canvas is left.
       byte mc = markerCounts[cursorRow][cursorCol];
       mc = (mc < 3 ? ++mc : 0);
       markerCounts[cursorRow][cursorCol] = mc;
   }
 }
   refresh();
}
//##############################################################################
public int daysInMonth(int month, int year) {
   // month is 0-based, so 1 is February, which gets 29 days in years divisible by 4.
   int count = DAYS_IN_MONTH[month];
   if(month == 1 && ((year % 4) == 0)) count++;
   return count;
}
//------------------------------------------------------------------------------
public void resetToToday() {
  showingTable = false;
  mode      = MODE_MONTH;
  Calendar today = Calendar.getInstance();
  year       = today.get(Calendar.YEAR);
  month      = today.get(Calendar.MONTH);
  dayOfMonth = today.get(Calendar.DAY_OF_MONTH);
  // DAY_OF_WEEK runs 1 (Sunday) to 7, so columns run from Sunday at 0 to Saturday at 6.
  weekday    = today.get(Calendar.DAY_OF_WEEK) - 1;
  // Default background; buildCalendar replaces it if a stored one exists for the month.
  backgroundIndex = month % BACKGROUND_COUNT;
  buildCalendar();
}
//##############################################################################
public void buildCalendar() {
  // Steps back dayOfMonth columns from weekday to reach the column of day 0; day 1 then sits one
  // column to its right. Example: weekday 3 and dayOfMonth 10 give col 0, so cell (0,0) shows the
  // previous month's last day and day 1 is in column 1.
  int col = weekday;
  for(int i=0; i<dayOfMonth; i++) {
     col--;
     if(col == -1) col = COLS - 1;
  }
  // Cell (0,0) gets day number -col; a col of 6 would put day 1 in an eighth column, so the month
  // starts at (0,0) instead and row 0 is not all previous month.
  int d0 = -col;
  if(d0 ==-(COLS - 1)) d0 = 1;
  int recordIndex = -1;
  byte[] marker = new byte[3 + 31];
  // Same month lookup as saveMarkers; without a match the fresh zero array is never read.
  for(int i=0; i<markerRecords.size(); i++) {
      marker = (byte[]) markerRecords.elementAt(i);
      if(marker[0] * 100 + marker[1] == year && marker[2] == month)
          recordIndex = i;
  }
  if(recordIndex >= 0)
      marker  = (byte[]) markerRecords.elementAt(recordIndex);

  // Length of the previous month, wrapping to December of the year before, used to number the
  // leading cells: day 0 becomes that length and -1 one less.
  int days = (month > 0 ? daysInMonth(month - 1, year) : daysInMonth(11, year - 1));
  boolean outside = false;
   for(int r=0; r<dayNumbers.length; r++)
     for(int c=0; c<dayNumbers[r].length; c++) {
       markerCounts      [r][c] = 0;
       noteFlags         [r][c] = 0;
       eventLevels       [r][c] = 0;
       appointmentFlags  [r][c] = 0;
       // Every flag is reset, then cells are numbered: below 1 previous month, 1..length in month,
       // and past the month's end the count restarts at 1 with outside set.
       if(d0 < 1) {
         dayNumbers[r][c]  = (byte)(days + d0);
         outsideMonth[r][c] = 1;
       } else {
         dayNumbers[r][c]  = (byte) d0;
         outsideMonth[r][c] = 0;
         // The cursor goes to dayOfMonth only inside the month; marker counts come from byte d0 +
         // 2, so day 1 reads byte 3.
         if(d0 == dayOfMonth && !outside) {
              cursorRow = r;
              cursorCol = c;
         }

         if(outside) outsideMonth[r][c] = 1;
         else {
            if(recordIndex >= 0)
            markerCounts[r][c] = marker[d0 + 2];
         }
       }
       d0++;
       if(d0 > daysInMonth(month, year)) {
           d0 = 1;
           outside = true;
       }
     }

   for(int j=0; j < noteRecords.size()/2; j++)  {
    byte[] note =  (byte[])noteRecords.elementAt(j*2);
    // A record is shown on the grid when it is dated this month, or is an event repeating weekly
    // (byte 6 = 1), monthly (2) or yearly in this month (3). Byte 5 picks the flag: type 2 sets
    // noteFlags, type 1 sets appointmentFlags, and type 0 sets eventLevels.
    if((note[0] * 100 + note[1] == year && note[2] == month)||
        (note[0] * 100 + note[1] == year && note[2] == month && note[6] == 0 && note[5] == TYPE_EVENT)||
        (note[6] == 1 && note[5] == TYPE_EVENT)||(note[6] == 2 && note[5] == TYPE_EVENT)||
        (note[2] == month && note[6] == 3 && note[5] == TYPE_EVENT)) {
      // selectedDay is reused as a scratch value here and ends holding the day of the last
      // matching record.
      selectedDay = note[3];
      for(int r=0; r< dayNumbers.length; r++)
        for(int c=0; c< dayNumbers[r].length; c++) {
          if(outsideMonth[r][c]!=1 && dayNumbers[r][c] == selectedDay) {
            if(note[5] == TYPE_NOTE) noteFlags[r][c] = 1;
            if(note[5] == TYPE_APPOINTMENT) appointmentFlags[r][c] = 1;
            if (note[0] * 100 + note[1] == year && note[2] == month && note[6] == 0 && note[5] == TYPE_EVENT) {
                eventLevels[r][c] = (byte)(1 + 10 * note[7]);
            }
            if(note[6] == 2 && note[5] == TYPE_EVENT) eventLevels[r][c] = (byte)(1 + 10 * note[7]);
            if(note[2] == month && note[6] == 3 && note[5] == TYPE_EVENT) 
              eventLevels[r][c] = (byte)(1 + 10 * note[7]);
          }
          if(outsideMonth[r][c]!=1 && note[6] == 1 && note[5] == TYPE_EVENT && note[8] == c)
            eventLevels[r][c] = (byte)(1 + 10 * note[7]);
       }
    }
  }
  // A stored background for this month overrides the month % BACKGROUND_COUNT default that callers set.
  int idx = findImageIndex();
  if(idx>=0)
	backgroundIndex = idx;

}
//##############################################################################
}
