/*
 * Client declares only disconnect(), unlike Play services' Api.Client, which declares many more
 * methods.
 */
package unnamed;

/**
 * Stand-in for the Play services Api class: holds the client interface (ca.f under the shrunk
 * name).
 */
public final class Api {

    /** An API client: a connection to a Play services API that can be dropped. */
    public interface Client {
        void disconnect();
    }
}
