/*
 * Decides which trial type applies and tracks the allowance left. The constructor sets the shared
 * instance, then tries three sources in turn: the DemoMode application property, a record written
 * earlier by save, and a DemoTime property in minutes. If none of them sets a type, it falls back
 * to the full version. tick spends the time allowance of type 3, and isExpired and getStatusText
 * report the result.
 */
package frame;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class DemoMode {
    private MIDlet midlet;
    private boolean timing;
    public static DemoMode instance;
    // -1 undecided, 0 full version, 1 play count, 2 limited demo, 3 time limit
    private int demoType;
    private long demoRemaining;
    private long lastTick;

    /**
     * Only types 1 and 3 are written; any other type returns true without touching storage. The
     * store is deleted and recreated so it holds a single record, which the constructor reads back
     * as the first record it finds. Returns false if writing fails.
     */
    public final boolean save() {
        boolean result = false;
        if (this.demoType == 3 || this.demoType == 1) {
            RecordStore rs = null;
            try {
                // record layout: type byte followed by the remaining value as a big-endian int
                byte[] data = new byte[5];
                byte[] tmp = new byte[4];
                // Only the low 32 bits of demoRemaining are stored; for example, 90000 ms becomes
                // the bytes 0, 1, 95, 144.
                tmp[0] = (byte) (this.demoRemaining >> 24);
                tmp[1] = (byte) (this.demoRemaining >> 16);
                tmp[2] = (byte) (this.demoRemaining >> 8);
                tmp[3] = (byte) this.demoRemaining;
                data[0] = (byte) this.demoType;
                data[1] = tmp[0];
                data[2] = tmp[1];
                data[3] = tmp[2];
                data[4] = tmp[3];
                try {
                    RecordStore.deleteRecordStore("demoMode");
                } catch (Exception e) {
                }
                rs = RecordStore.openRecordStore("demoMode", true);
                rs.addRecord(data, 0, data.length);
                result = true;
                System.out.println(new StringBuffer().append("RMS Write: ").append(this.demoType).append(" ").append(this.demoRemaining).toString());
            } catch (Exception e) {
            }
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Charges the elapsed time, then clears timing so the next tick restarts the clock.
     */
    public final void stop() {
        this.tick();
        this.timing = false;
    }

    public final void tick() {
        if (!this.timing) {
            this.lastTick = System.currentTimeMillis();
            this.timing = true;
        }
        long now = System.currentTimeMillis();
        switch (this.demoType) {
            case 1: {
                if (this.lastTick != -1L) break;
                --this.demoRemaining;
                this.lastTick = now;
                if (this.demoRemaining >= 0L) break;
                this.demoRemaining = 0L;
                break;
            }
            case 3: {
                if (this.lastTick == -1L) {
                    this.lastTick = now;
                    break;
                }
                if (!this.timing) break;
                // Subtracts the wall time since the previous tick, so ticks 250 ms apart take 250
                // from the allowance; the result is clamped at zero.
                this.demoRemaining -= now - this.lastTick;
                this.lastTick = now;
                if (this.demoRemaining >= 0L) break;
                this.demoRemaining = 0L;
            }
        }
    }

    /**
     * True for types 1, 2 and 3; type 0 is the full version.
     */
    public final boolean isDemoActive() {
        return this.demoType > 0;
    }

    public final boolean isExpired() {
        return this.demoRemaining <= 0L;
    }

    /**
     * For type 1 the count shown is one less than stored, so a stored 3 gives "Demos left|2" and a
     * stored 1 or less gives the expired text. Type 3 shows the time left as mm:ss, and type 0
     * keeps the expired text.
     */
    public final String getStatusText() {
        String result = "Demo expired|";
        switch (this.demoType) {
            case 2: {
                result = "Limited demo";
                break;
            }
            case 1: {
                if (this.demoRemaining - 1L > 0L) {
                    result = new StringBuffer().append("Demos left|").append(this.demoRemaining - 1L).toString();
                    break;
                }
                result = "Demo expired|";
                break;
            }
            case 3: {
                // The cast to int applies before the division by 1000.
                result = CountdownTimer.formatTime((int) this.demoRemaining / 1000);
                break;
            }
        }
        return result;
    }

    /**
     * An absent property or any failure while reading yields the empty string.
     */
    private String readProperty(String key) {
        String value = "";
        try {
            value = this.midlet.getAppProperty(key).trim();
        } catch (Exception e) {
        }
        return value;
    }

    public DemoMode(MIDlet midlet) {
        this.midlet = midlet;
        instance = this;
        this.demoType = -1;
        this.demoRemaining = -1L;
        this.timing = false;
        this.lastTick = -1L;
        this.readProperty("DemoURL");
        String demoModeProp = this.readProperty("DemoMode");
        // Any value other than ON, in any letter case, makes this the full version and skips the
        // stored-record and DemoTime checks.
        if (demoModeProp.toUpperCase().equals("ON")) {
            this.demoType = -1;
        } else {
            this.demoType = 0;
        }
        if (this.demoType == -1) {
            RecordStore rs = null;
            RecordEnumeration re = null;
            try {
                // Opening with create set to false throws if no store exists, which leaves the
                // type undecided.
                rs = RecordStore.openRecordStore("demoMode", false);
                re = rs.enumerateRecords(null, null, false);
                if (re.hasNextElement()) {
                    byte[] data = rs.getRecord(re.nextRecordId());
                    this.demoType = data[0];
                    // Rebuilds the big-endian value that save wrote; masking with 255 stops each
                    // byte from sign-extending.
                    this.demoRemaining = (data[1] & 255) << 24 | (data[2] & 255) << 16 | (data[3] & 255) << 8 | data[4] & 255;
                    System.out.println(new StringBuffer().append("RMS:").append(this.demoType).append(" ").append(this.demoRemaining).toString());
                }
            } catch (Exception e) {
            }
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
        if (this.demoType == -1) {
            long demoMinutes = -1L;
            try {
                demoMinutes = Long.parseLong(this.readProperty("DemoTime"));
            } catch (Exception e) {
            }
            if (demoMinutes > 0L) {
                // For example, a DemoTime of 5 gives 300000 ms.
                this.demoRemaining = demoMinutes * 60L * 1000L;
                this.demoType = 3;
                System.out.println(new StringBuffer().append("JAD:").append(this.demoType).append(" ").append(this.demoRemaining).toString());
            }
        }
        if (this.demoType == -1) {
            this.demoType = 0;
        }
        if (this.demoType == 1) {
            this.tick();
        }
    }
}
