// Stand-in for the game platform server (not available): one endpoint of the stand-in.
package standin;

/**
 * Returns a JSONObject / JSONArray / null (sent as {"ec":0,"em":"","data":...}; null gives data {}),
 * or a {@link Page} (sent raw). Throw {@link ApiError} for a server error code; any other exception answers 30500.
 */
@FunctionalInterface
public interface Route {
	Object handle(Request req) throws Exception;
}
