/*
 * Counts down a span of wall-clock milliseconds and formats what is left as mm:ss. tick subtracts
 * the time since the previous tick while running. The first tick after construction or after pause
 * only restarts the clock, so paused time is never charged.
 */
package frame;

public final class CountdownTimer {
    private long remainingMillis;
    private long lastTick = -1L;
    private boolean running;

    public final void setTimeUnits(int units) {
        // Each unit adds 3000 ms, e.g. setTimeUnits(5) gives 15000 ms, shown as 00:15.
        this.remainingMillis = units * 3 * 1000;
    }

    /**
     * Meant to be called regularly; the remaining time is clamped so it never goes below zero.
     */
    public final void tick() {
        long now = System.currentTimeMillis();
        if (!this.running) {
            this.lastTick = now;
            this.running = true;
            System.out.println("resume countdown");
            return;
        }
        this.remainingMillis -= now - this.lastTick;
        this.lastTick = now;
        if (this.remainingMillis < 0L) {
            this.remainingMillis = 0L;
        }
    }

    /**
     * Charges the time up to now before stopping, so the next tick starts a fresh interval.
     */
    public final void pause() {
        this.tick();
        this.running = false;
    }

    public final boolean isExpired() {
        return this.remainingMillis <= 0L;
    }

    public final int getSeconds() {
        return (int) this.remainingMillis / 1000;
    }

    public final String toString() {
        return CountdownTimer.formatTime(this.getSeconds());
    }

    /**
     * For example, 75 gives "01:15"; 6000 seconds gives "100:00" because minutes are never capped.
     */
    public static String formatTime(int totalSeconds) {
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        StringBuffer sb = new StringBuffer();
        sb.append(minutes < 10 ? new StringBuffer().append("0").append(minutes).toString() : new StringBuffer().append("").append(minutes).toString());
        sb.append(":");
        sb.append(seconds < 10 ? new StringBuffer().append("0").append(seconds).toString() : new StringBuffer().append("").append(seconds).toString());
        return sb.toString();
    }
}
