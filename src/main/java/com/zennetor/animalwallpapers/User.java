/*
 * Talks to the wallpaper server's user endpoints with Volley GET requests and keeps the signed-in
 * user's email, password and id in local storage through Save. Login, registration and profile
 * calls each build a URL from Configurations.SERVER_URL, add a request to the queue from
 * MySingleton, and report back through the small listener interfaces. A server-side refusal shows
 * Functions.errorAlert and a Volley error shows Functions.noInternetAlert. Authenticated requests
 * append the stored email, password and current access token, so credentials must be saved by a
 * login or register call before getCurrentUser, getUserById or setCurrentUser run. Profile reads
 * are cached per URL and replayed from the cache when the network fails.
 */
package com.zennetor.animalwallpapers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.zennetor.helpers.Cache;
import com.zennetor.helpers.Save;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	/**
	 * These package-private fields are filled only by decodeUser from the server's JSON reply.
	 */
	String username;
	int id;
	String email;
	String fbuserid;

	/**
	 * Receives the email and numeric id the server returns after a successful login or
	 * registration; it is not called on any failure path.
	 */
	interface onLoginListener {
		void onLogin(String email, int user_id);
	}

	interface onUserListener {
		void onUser(User user);
	}

	/**
	 * onError follows any alert, and fires for a refused update, an unparseable reply or a network
	 * error.
	 */
	interface onDoneListener {
		void onDone();

		void onError();
	}

	/**
	 * Logs in with an access token instead of an email and password.
	 */
	public static void login(final FragmentActivity activity, String usertoken,
			final onLoginListener loginListener) {
		String url = Configurations.SERVER_URL + "api/login?usertoken="
				+ Uri.encode(usertoken);
		loginWithUrl(activity, url, new onLoginListener() {
			@Override
			public void onLogin(String email, int user_id) {
				// The two-argument overload saves only email and id, so a password stored by an
				// earlier email login stays in storage.
				setCurrentUserCredentials(activity, email, user_id);
				loginListener.onLogin(email, user_id);
			}
		});

	}

	public static void login(final FragmentActivity activity, final String email,
			final String password, final onLoginListener loginListener) {
		String url = Configurations.SERVER_URL + "api/login?email=" + Uri.encode(email)
				+ "&password=" + Uri.encode(password);
		// Wraps the caller's listener so credentials are saved before the caller is notified,
		// letting it read them immediately.
		loginWithUrl(activity, url, new onLoginListener() {
			@Override
			public void onLogin(String email2, int user_id) {
				// The email comes from the server reply, while the password comes from the
				// caller's input, because the reply carries no password.
				setCurrentUserCredentials(activity, email2, password, user_id);
				loginListener.onLogin(email2, user_id);
			}
		});

	}

	/**
	 * Expects either {success: true, email, id} or {success: false, error}. A missing key throws
	 * JSONException, which is only printed, so the caller gets no callback at all.
	 */
	public static void loginWithUrl(final FragmentActivity activity, String url,
			final onLoginListener loginListener) {
		RequestQueue queue = MySingleton.getInstance(activity).getRequestQueue();

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							boolean success = response.getBoolean("success");
							if (success) {
								loginListener.onLogin(
										response.getString("email"), response.getInt("id"));

							} else {
								Functions.errorAlert(activity,
										response.getString("error"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Every Volley error, including HTTP error statuses, is shown as the
						// no-internet alert, and the caller's listener is never called.
						Functions.noInternetAlert(activity);

					}
				});

		queue.add(request);
	}

	/**
	 * The server assigns the id; the email and password saved locally are the ones passed in, not
	 * values echoed back.
	 */
	public static void register(final FragmentActivity activity, String username,
			final String password, final String email,
			final onLoginListener loginListener) {
		RequestQueue queue = MySingleton.getInstance(activity).getRequestQueue();
		String url = Configurations.SERVER_URL + "api/register?username="
				+ Uri.encode(username) + "&password=" + Uri.encode(password) + "&email=" + Uri.encode(email);

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							boolean success = response.getBoolean("success");
							if (success) {
								setCurrentUserCredentials(activity, email,
										password, response.getInt("id"));
								// The id is read from the response a second time here; the same
								// key was already read for the saved credentials.
								loginListener.onLogin(email, response.getInt("id"));
							} else {
								Functions.errorAlert(activity,
										response.getString("error"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Functions.noInternetAlert(activity);
					}
				});

		queue.add(request);
	}

	/**
	 * Identifies the user by the stored email and password plus the access token. All three are
	 * sent even when empty, for example after a token-only login with no saved password.
	 */
	public static void getCurrentUser(final FragmentActivity activity,
			final onUserListener userListener) {
		RequestQueue queue = MySingleton.getInstance(activity).getRequestQueue();
		String url = Configurations.SERVER_URL + "api/user/email?email="
				+ Uri.encode(getCurrentUserEmail(activity)) + "&password="
				+ Uri.encode(getCurrentUserPassword(activity)) + "&usertoken="
				+ Uri.encode(getCurrentUserToken());

		// The cache key is the full URL, credentials included, so a cached reply is replayed only
		// for the same stored credentials.
		final Cache cache = new Cache(activity);

		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						cache.store(url, response);
						decodeUser(response, userListener);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network failure a previously stored reply for this exact URL is
						// decoded instead; the alert shows only when none exists.
						String response = cache.load(url);
						if (response != null) {
							decodeUser(response, userListener);
						} else {
							Functions.noInternetAlert(activity);
						}
					}
				});

		queue.add(request);
	}

	public static void getUserById(final FragmentActivity activity, int id,
			final onUserListener userListener) {
		RequestQueue queue = MySingleton.getInstance(activity).getRequestQueue();
		// Same flow as getCurrentUser, but the target user is chosen by id in the path.
		String url = Configurations.SERVER_URL + "api/user/" + id + "?email="
				+ Uri.encode(getCurrentUserEmail(activity)) + "&password="
				+ Uri.encode(getCurrentUserPassword(activity)) + "&usertoken="
				+ Uri.encode(getCurrentUserToken());

		final Cache cache = new Cache(activity);

		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						cache.store(url, response);
						decodeUser(response, userListener);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						String response = cache.load(url);
						if (response != null) {
							decodeUser(response, userListener);
						} else {
							Functions.noInternetAlert(activity);
						}
					}
				});

		queue.add(request);
	}

	/**
	 * Requires all four keys. Any missing key throws JSONException, which is printed, and the
	 * listener is not called.
	 */
	public static void decodeUser(String data, onUserListener listener) {
		try {
			JSONObject jsonObj = new JSONObject(data);
			User user = new User();
			user.username = jsonObj.getString("username");
			user.fbuserid = jsonObj.getString("fbuserid");
			user.id = jsonObj.getInt("id");
			user.email = jsonObj.getString("email");
			listener.onUser(user);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Empty strings mean leave unchanged. For example, username "" with newPassword "abc" and
	 * confirmPassword "abc" ends the URL with "&newpassword=abc&confirmpassword=abc" and sends no
	 * username.
	 */
	public static void setCurrentUser(final FragmentActivity activity,
			String username, String newPassword, String confirmPassword,
			final onDoneListener listener) {
		RequestQueue queue = MySingleton.getInstance(activity).getRequestQueue();
		String url = Configurations.SERVER_URL + "setuser?email="
				+ Uri.encode(getCurrentUserEmail(activity)) + "&password="
				+ Uri.encode(getCurrentUserPassword(activity)) + "&usertoken="
				+ Uri.encode(getCurrentUserToken());

		if (username.length() > 0) {
			url += "&username=" + Uri.encode(username);
		}

		// confirmPassword is sent only together with a non-empty newPassword and is not compared
		// here, so any matching is left to the server.
		if (newPassword.length() > 0) {
			url += "&newpassword=" + Uri.encode(newPassword);
			url += "&confirmpassword=" + Uri.encode(confirmPassword);
		}

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getBoolean("success")) {
								listener.onDone();
							} else {
								Functions.errorAlert(activity,
										response.getString("error"));
								// onError is called only after the alert has been started, so the
								// caller can reset its UI knowing the user has been told.
								listener.onError();
							}
						} catch (JSONException e) {
							// Unlike the login paths, a malformed reply here still reaches the
							// caller through onError.
							listener.onError();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Functions.noInternetAlert(activity);
						listener.onError();
					}
				});

		queue.add(request);
	}

	/**
	 * Overwrites all three stored values; logout relies on this to blank them.
	 */
	public static void setCurrentUserCredentials(Context context, String email,
			String password, int user_id) {
		Save.saveString(email, "current_user_email", context);
		Save.saveString(password, "current_user_password", context);
		Save.saveInt(user_id, "current_user_id", context);
	}

	public static void setCurrentUserCredentials(Context context, String email,
			int user_id) {
		Save.saveString(email, "current_user_email", context);
		Save.saveInt(user_id, "current_user_id", context);
	}

	/**
	 * Returns "" when no access token exists, so request URLs still carry an empty "usertoken="
	 * parameter.
	 */
	public static String getCurrentUserToken() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			return accessToken.getToken();
		}

		return "";
	}

	public static String getCurrentUserEmail(Context context) {
		return Save.loadString("current_user_email", context);
	}

	public static int getCurrentUserId(Context context) {
		return Save.loadInt("current_user_id", context);
	}

	public static String getCurrentUserPassword(Context context) {
		return Save.loadString("current_user_password", context);
	}

	public static boolean isUserLoggedIn(Context context) {
		// A null or empty stored email counts as logged out. That is the state logout leaves,
		// because it saves "".
		return getCurrentUserEmail(context) != null && getCurrentUserEmail(context).length() > 0;
	}

	/**
	 * @return true if user is already logged in, if not -> goes to splash
	 *         screen to login and returns false
	 */
	public static boolean isUserLoggedInElseTry(Context context) {
		if (isUserLoggedIn(context)) {
			return true;
		} else {
			// NEW_TASK is required to start an activity from a non-activity Context. Combined with
			// CLEAR_TASK, it finishes the existing task so Back cannot return to screens that need
			// a login.
			Intent intent = new Intent(context, SplashScreenActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return false;
		}
	}

	public static void logout(Context context) {
		// Blanking the email is what makes isUserLoggedIn return false afterwards; the SDK logout
		// also clears the access token used by getCurrentUserToken.
		setCurrentUserCredentials(context, "", "", 0);
		LoginManager.getInstance().logOut();
		Intent intent = new Intent(context, SplashScreenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
