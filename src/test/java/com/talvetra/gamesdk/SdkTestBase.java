package com.talvetra.gamesdk;

import android.app.Activity;
import android.os.Looper;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.http.HttpCallBack;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import standin.PlatformServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in platform server (the SDK's hosts point at it through gamesdk.server) and
 * registers the SDK on a started Activity, as a game does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	public static final String APPID = "6017382672";
	public static final String REDIRECT = "http://gamesdk.example/redirect";
	public static final String SCHEME = "com.pelrotia.game.gmnn";

	protected static final PlatformServer server = PlatformServer.start();
	protected Activity activity;

	static {
		System.setProperty("gamesdk.server", server.baseUrl());
	}

	@Before
	public void startSdk() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		MDKMomo.defaultMDKMomo().registerWithAppinfo(APPID, REDIRECT, SCHEME, true, activity);
	}

	/** Runs the main looper until done holds (background tasks run on real threads), at most 10 s. */
	protected static void await(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Logs the user in through MDKMomo.login with a token the server issued for them. */
	protected MDKPersional loginAs(String userId) {
		MDKAuthentication.defaultAuthentication().setAuthToken(server.store().issueToken(userId, "web"), "commom");
		Calls<MDKPersional> login = new Calls<>();
		MDKMomo.defaultMDKMomo().login(activity, login);
		return login.await().value;
	}

	/** An HttpCallBack that records its one answer. */
	public static class Calls<T> implements HttpCallBack<T> {
		public T value;
		public String[] more;
		public Exception error;
		public int code;
		public boolean success, failure, cancel;

		@Override
		public void doSucess(T t, String... moreData) {
			value = t;
			more = moreData;
			success = true;
		}

		@Override
		public void doFailure(Exception e, int errorcode) {
			error = e;
			code = errorcode;
			failure = true;
		}

		@Override
		public void doCancel() {
			cancel = true;
		}

		public Calls<T> await() {
			SdkTestBase.await(() -> success || failure || cancel);
			return this;
		}
	}
}
