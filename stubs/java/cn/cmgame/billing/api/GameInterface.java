// Stand-in for the China Mobile game-base billing SDK's GameInterface: a billing service, not
// rebuilt; every billing answers unpaid (cancel) unless a test sets paid, then success.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;

public class GameInterface {

	/** Set only by a test's own call: the next billing answers success. */
	public static boolean paid;

	/** True between initializeApp and exitApp. */
	public static boolean initialized;

	private static final int RESULT_SUCCESS = 1;
	private static final int RESULT_CANCELLED = 3;

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public static void initializeApp(Activity activity) {
		initialized = true;
	}

	public static void exitApp() {
		initialized = false;
	}

	public static void doBilling(Context context, boolean showUi, boolean repeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		// Answers at once and ignores showUi, repeated and cpParam; the real SDK runs its billing
		// flow first.
		callback.onResult(paid ? RESULT_SUCCESS : RESULT_CANCELLED, billingIndex, null);
	}
}
