package unnamed;

/**
 * Stand-in for the Play services measurement task runner (analytics is not rebuilt): runs a task
 * between begin() and end(), which count the tasks under way.
 */
public class TaskOwner {
    public int running;

    public synchronized void begin() {
        running++;
    }

    public void execute(Runnable task) {
        task.run();
    }

    public synchronized void end() {
        running--;
    }
}
