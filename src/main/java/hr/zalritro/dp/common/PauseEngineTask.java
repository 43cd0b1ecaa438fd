/*
 * Sends the view's engine to the background; GameView queues it to run on the GL thread.
 */
package hr.zalritro.dp.common;

/**
 * Task for pausing the engine.
 */
final class PauseEngineTask implements Runnable {
    final GameView view;

    PauseEngineTask(GameView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.engine.enterBackground();
    }
}
