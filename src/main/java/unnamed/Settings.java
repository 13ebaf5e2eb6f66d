package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * State shared by the menus, the host and the race. The options, the emblems and the records
 * rows are kept in one record of the record store "settings", so they last between runs.
 */
public final class Settings
{
    private static final String STORE = "settings";

    // The race clock, in milliseconds since the countdown ended.
    public static long elapsedTime;
    // Set by the race menu's restart item, taken back by the host when it restarts the race.
    public static boolean restartPending;
    // The group raced: its map, the rival's suit and the emblem at stake.
    public static int level;
    // The player's group, chosen in training.
    public static int[] groupSlots = new int[1];
    public static int selectedGroup;
    // The training choice of screen 10.
    public static int[] selectedOptions = new int[1];
    // The emblems won, in the order won; -1 is an empty slot.
    public static int[] emblems = {-1, -1, -1, -1, -1};
    // The records row of the last result, highlighted in the records box; -1 for none.
    public static int selectedRow = -1;
    // Set when a result was saved, so the menu shows the records box; -1 for none.
    public static int pendingMessage = -1;
    /**
     * The records rows, at most one a group, saved with the options.
     */
    public static MenuItem[] items = new MenuItem[0];
    // A race of the new game, as opposed to quick play.
    public static boolean newGame;
    // Training, as opposed to a race.
    public static boolean training;
    public static boolean limited;
    // Nonzero once the race was restarted, which takes restart off the race menu.
    public static int restarts;
    // The player's piece beat the second piece to the goal.
    public static boolean playerWon;
    // The race is run at the hard difficulty.
    public static boolean hardMode;
    // The rival is out of the main view, so the small window shows it.
    public static boolean showOverlay;

    private static boolean optionEnabled = true;
    // 0 easy, 1 normal, 2 hard.
    private static int difficulty = 1;

    public static int getDifficulty() {
        return difficulty;
    }

    public static void setDifficulty(int value) {
        // Not range-checked; the race indexes its paces by this value, so it must stay 0 to 2.
        difficulty = value;
    }

    public static boolean isOptionEnabled() {
        return optionEnabled;
    }

    public static void setOptionEnabled(boolean enabled) {
        optionEnabled = enabled;
    }

    /**
     * false when the options menu opens; true when editing is over, which saves everything.
     */
    public static void setEditing(boolean done) {
        // Opening editing saves nothing.
        if (!done) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Layout: the option, the difficulty byte, five emblem bytes, a row count byte, then a
            // byte and a short each row. Two rows make 1 + 1 + 5 + 1 + 2 * 3 = 14 bytes.
            out.writeBoolean(optionEnabled);
            out.writeByte(difficulty);
            for (int i = 0; i < emblems.length; i++) {
                // The empty slot's -1 is written as one byte, which readByte reads back as -1.
                out.writeByte(emblems[i]);
            }
            // One byte, so the count reads back right only up to 127.
            out.writeByte(items.length);
            for (int i = 0; i < items.length; i++) {
                out.writeByte(items[i].kind);
                out.writeShort(items[i].textId);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // The first save adds the store's record 1; later saves overwrite it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // A phone with no room left keeps the values for this run only.
        }
    }

    /**
     * Reads back what setEditing saved (the defaults stay on a first run) and returns the records
     * rows, at most one a group.
     */
    public static MenuItem[] loadItems() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                // Read in the order setEditing writes; a change to the layout must change both.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                optionEnabled = in.readBoolean();
                difficulty = in.readByte();
                for (int i = 0; i < emblems.length; i++) {
                    emblems[i] = in.readByte();
                }
                items = new MenuItem[in.readByte()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = new MenuItem(in.readByte(), in.readShort());
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // Nothing readable: the defaults stay.
        }
        return items;
    }
}
