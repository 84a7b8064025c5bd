// Stand-in for the real catalogue sites the app reads (see README): one Site answers for its host names.
package stubs;

public interface Site {
    /** host names (without port) this site answers for */
    String[] hosts();

    /** the answer to one request; return null for 404 */
    Response handle(Request req) throws Exception;
}
