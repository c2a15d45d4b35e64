package unnamed;

/**
 * Stand-in for the Firebase Instance ID request starter interface: starts one request and gives
 * its task.
 */
public interface RequestStarter {

    Task<String> get();
}
