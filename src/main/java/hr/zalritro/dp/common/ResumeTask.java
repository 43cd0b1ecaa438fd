package hr.zalritro.dp.common;

/**
 * Fix callback: runs a background frame and stops location updates if it
 * fails.
 */
final class ResumeTask implements Runnable {
    final DpEngine engine;

    ResumeTask(DpEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        if (!engine.runBackgroundFrame()) {
            engine.locationTracker.setGpsActive(false);
            engine.locationTracker.scheduleStopGps();
        }
    }
}
