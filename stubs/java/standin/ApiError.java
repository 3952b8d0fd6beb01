// Stand-in for the game platform server (not available): a server-side error, sent as {"ec":ec,"em":em} with HTTP 200.
package standin;

public class ApiError extends Exception {
	public final int ec;
	public final String em;

	public ApiError(int ec, String em) {
		super(ec + " " + em);
		this.ec = ec;
		this.em = em;
	}
}
