/*
 * Sends the game's requests as URL-encoded form posts and turns each JSON answer into entity
 * lists, string arrays, booleans or plain strings, through the shared call helper. Picture files
 * go out as Base64 text fields inside the same form. LoginGame and GetTurnList also store their
 * results in static fields that other code reads afterwards, so those fields hold data only after
 * a successful call. The Facebook calls go through the graph helper on the active Session, and its
 * errors become IOException, like the server's.
 */
package mnc.drawmenot.WebServices;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import mnc.drawmenot.Entity.FBFriendEntity;
import mnc.drawmenot.Entity.FriendStatisticEntity;
import mnc.drawmenot.Entity.FriendTurnEntity;
import mnc.drawmenot.Entity.GameFriendEntity;
import mnc.drawmenot.Entity.ToolsEntity;
import mnc.drawmenot.Entity.UserTurnEntity;

/**
 * The game server's calls, each a form POST to SERVER/CallName answered with JSON, and the Facebook
 * Graph calls. A call that fails (no server, an error status) throws, and the scenes treat that as a
 * failed task. The server's address is the setting "drawmenot.server".
 */
public class WebServices {

	/**
	 * System property key that call reads on every request, so setting it between calls sends the
	 * next call to the new server without any restart.
	 */
	public static final String SERVER_SETTING = "drawmenot.server";
	public static final String DEFAULT_SERVER = "http://localhost:8480/";

	/** Filled by GetTurnList: the rows where the user acts, and the rows waiting on a friend. */
	public static List<UserTurnEntity> userturnlist = new ArrayList<UserTurnEntity>();
	/**
	 * GetTurnList replaces both lists with new objects rather than clearing them, so code that
	 * kept an earlier reference still sees the old rows.
	 */
	public static List<FriendTurnEntity> friendturnlist = new ArrayList<FriendTurnEntity>();
	/** Filled by LoginGame: full picture, square picture, member id, coins (user data 6 to 9). */
	public static String[] userimagedata;
	/** Filled by LoginGame: the bonus coins of this login ("0" when none) and the day of the run. */
	public static String[] dailybonus;

	/**
	 * Takes alternating name and value arguments; call("RequestGame", "memberid", "7", "friendid",
	 * "9") posts memberid=7&friendid=9, while GetTools passes no pairs and posts an empty body. An
	 * odd count of arguments throws ArrayIndexOutOfBoundsException when it reads the missing
	 * value.
	 */
	private static JSONObject call(String name, Object... keyvalues) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keyvalues.length; i += 2) {
			Object value = keyvalues[i + 1];
			// A File is read whole and Base64-encoded without line breaks, then URL-encoded with
			// the rest, so its '+', '/' and '=' survive the form. A null value is not a File, and
			// String.valueOf sends it as the text "null".
			if (value instanceof File)
				value = Base64.encodeToString(read(new FileInputStream((File) value)), Base64.NO_WRAP);
			// The '&' separator is left out only before the first pair.
			form.append(i == 0 ? "" : "&").append(keyvalues[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
		}
		// The property is read anew for each call, and the call name is joined to the address
		// without adding a slash.
		HttpURLConnection connection = (HttpURLConnection) new URL(
				System.getProperty(SERVER_SETTING, DEFAULT_SERVER) + name).openConnection();
		// Waits up to 15 s to connect and 30 s for data; a timeout is thrown as an IOException,
		// which the scenes already treat as a failed task.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		// Enabling output makes HttpURLConnection send a POST, and the body must be fully written
		// and closed before the response code is asked for.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		// Only 200 counts as success, so even another 2xx status is thrown as a failure.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException(name + " answered " + connection.getResponseCode());
		try {
			// The whole body is decoded as UTF-8; a reply that is not a JSON object, such as an
			// HTML error page, is rethrown as an IOException, so callers have a single exception
			// type to handle.
			return new JSONObject(new String(read(connection.getInputStream()), "UTF-8"));
		} catch (org.json.JSONException e) {
			throw new IOException(name + " answered no JSON", e);
		}
	}

	/**
	 * Reads the stream into memory until read stops returning bytes, then closes it, so the
	 * caller's stream is used up.
	 */
	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toByteArray();
	}

	/**
	 * Copies the array into strings by position; it expects a non-null array, so the answer has to
	 * carry the key its caller asks for.
	 */
	private static String[] strings(JSONArray array) {
		String[] values = new String[array.length()];
		for (int i = 0; i < values.length; i++)
			values[i] = array.optString(i);
		return values;
	}

	public static boolean RegisterUser(String username, String fbid, String email, String name,
			String firstname, String lastname, String registrationid, String ip, String mac,
			String devicename, String devicemodel, String imei, String osversion, String packagename,
			String packageversion, File uncropped, File cropped) throws IOException {
		// Both pictures travel as Base64 form fields; the result is the server's "success" flag,
		// which reads as false when the key is absent.
		return call("RegisterUser", "username", username, "fbid", fbid, "email", email, "name", name,
				"firstname", firstname, "lastname", lastname, "registrationid", registrationid, "ip", ip,
				"mac", mac, "devicename", devicename, "devicemodel", devicemodel, "imei", imei,
				"osversion", osversion, "packagename", packagename, "packageversion", packageversion,
				"uncropped", uncropped, "cropped", cropped).optBoolean("success");
	}

	/** True for a member, false for a Facebook user who has not registered yet. */
	public static boolean LoginGame(String fbid, String email, String registrationid, String ip,
			String mac, String devicename, String devicemodel, String imei, String osversion,
			String packagename, String packageversion) throws IOException {
		JSONObject answer = call("LoginGame", "fbid", fbid, "email", email, "registrationid",
				registrationid, "ip", ip, "mac", mac, "devicename", devicename, "devicemodel",
				devicemodel, "imei", imei, "osversion", osversion, "packagename", packagename,
				"packageversion", packageversion);
		// A non-member returns false without touching userimagedata or dailybonus, which keep
		// whatever an earlier login left, or null.
		if (!answer.optBoolean("member"))
			return false;
		// The order matters to readers by index: 0 uncropped picture, 1 cropped picture, 2 member
		// id, 3 coins.
		userimagedata = new String[] { answer.optString("uncropped"), answer.optString("cropped"),
				answer.optString("memberid"), answer.optString("coins") };
		// A missing bonus reads as "0", and a missing bonusday reads as "".
		dailybonus = new String[] { answer.optString("bonus", "0"), answer.optString("bonusday") };
		return true;
	}

	public static List<GameFriendEntity> GetGameFriend(String memberid) throws IOException {
		// Each element of "friends" becomes one entity carrying its member id, name and both
		// pictures.
		JSONArray friends = call("GetGameFriend", "memberid", memberid).optJSONArray("friends");
		List<GameFriendEntity> list = new ArrayList<GameFriendEntity>();
		for (int i = 0; i < friends.length(); i++) {
			JSONObject friend = friends.optJSONObject(i);
			GameFriendEntity entity = new GameFriendEntity();
			entity.setMemberid(friend.optString("memberid"));
			entity.setFriendName(friend.optString("name"));
			entity.setCroppedImage(friend.optString("cropped"));
			entity.setUncroppedImage(friend.optString("uncropped"));
			list.add(entity);
		}
		return list;
	}

	/** Fills userturnlist and friendturnlist. */
	public static void GetTurnList(String memberid) throws IOException {
		// Rows are built into local lists and published only at the end, so an IOException here
		// leaves the earlier lists in place.
		JSONObject answer = call("GetTurnList", "memberid", memberid);
		List<UserTurnEntity> users = new ArrayList<UserTurnEntity>();
		JSONArray rows = answer.optJSONArray("userturn");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			UserTurnEntity entity = new UserTurnEntity();
			entity.setMemberid(row.optString("memberid"));
			entity.setFriendname(row.optString("name"));
			entity.setCroppedimage(row.optString("cropped"));
			entity.setUncroppedimage(row.optString("uncropped"));
			entity.setMessage(row.optString("message"));
			entity.setNotice(row.optString("notice"));
			entity.setTimedifferent(row.optString("timedifferent"));
			entity.setSecondsdifferent(row.optString("secondsdifferent"));
			entity.setDatemodified(row.optString("datemodified"));
			entity.setTurncount(row.optString("turncount"));
			entity.setTotalplayed(row.optString("totalplayed"));
			entity.setWins(row.optString("wins"));
			entity.setGameid(row.optString("gameid"));
			entity.setGamerequest(row.optString("gamerequest"));
			entity.setValidcreatephotorequest(row.optString("validcreatephotorequest"));
			entity.setNumberguessed(row.optString("numberguessed"));
			users.add(entity);
		}
		// Rows waiting on a friend carry neither game id, request flags nor the count of numbers
		// guessed; those stay unset on FriendTurnEntity.
		List<FriendTurnEntity> friends = new ArrayList<FriendTurnEntity>();
		rows = answer.optJSONArray("friendturn");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			FriendTurnEntity entity = new FriendTurnEntity();
			entity.setMemberid(row.optString("memberid"));
			entity.setFriendname(row.optString("name"));
			entity.setCroppedimage(row.optString("cropped"));
			entity.setUncroppedimage(row.optString("uncropped"));
			entity.setMessage(row.optString("message"));
			entity.setNotice(row.optString("notice"));
			entity.setTimedifferent(row.optString("timedifferent"));
			entity.setSecondsdifferent(row.optString("secondsdifferent"));
			entity.setDatemodified(row.optString("datemodified"));
			entity.setTurncount(row.optString("turncount"));
			entity.setTotalplayed(row.optString("totalplayed"));
			entity.setWins(row.optString("wins"));
			friends.add(entity);
		}
		// Both fields are assigned together only after both arrays have parsed, so the two lists
		// always come from the same answer.
		userturnlist = users;
		friendturnlist = friends;
	}

	/** [0] carries the user's figures, [1] the friend's. */
	public static List<FriendStatisticEntity> GetStatistic(String memberid, String friendid) throws IOException {
		// The answer has to hold both the "user" and the "friend" objects.
		JSONObject answer = call("GetStatistic", "memberid", memberid, "friendid", friendid);
		JSONObject user = answer.optJSONObject("user"), friend = answer.optJSONObject("friend");
		// Each entity fills only its own side: mine gets only the user setters and theirs only the
		// friend setters, so callers read [0] for the user and [1] for the friend.
		FriendStatisticEntity mine = new FriendStatisticEntity();
		mine.setUsername(user.optString("name"));
		mine.setUserimage(user.optString("image"));
		mine.setUsertotalplayed(user.optString("played"));
		mine.setUserwin(user.optString("win"));
		mine.setUserlose(user.optString("lose"));
		mine.setUserchickenout(user.optString("chickenout"));
		mine.setUsercoinearned(user.optString("coinearned"));
		FriendStatisticEntity theirs = new FriendStatisticEntity();
		theirs.setFriendname(friend.optString("name"));
		theirs.setFriendimage(friend.optString("image"));
		theirs.setFriendtotalplayed(friend.optString("played"));
		theirs.setFriendwin(friend.optString("win"));
		theirs.setFriendlose(friend.optString("lose"));
		theirs.setFriendchickenout(friend.optString("chickenout"));
		theirs.setFriendcoinearned(friend.optString("coinearned"));
		List<FriendStatisticEntity> list = new ArrayList<FriendStatisticEntity>();
		list.add(mine);
		list.add(theirs);
		return list;
	}

	public static boolean RequestGame(String memberid, String friendid) throws IOException {
		return call("RequestGame", "memberid", memberid, "friendid", friendid).optBoolean("success");
	}

	/**
	 * A game is 0 game id, 1 and 2 its players, 3 the hidden number, 4 and 5 the range left, 6 the
	 * friend's last guess.
	 */
	public static String[] CreateGame(String memberid, String friendid) throws IOException {
		return strings(call("CreateGame", "memberid", memberid, "friendid", friendid).optJSONArray("game"));
	}

	public static String[] GetExistGame(String gameid) throws IOException {
		return strings(call("GetExistGame", "gameid", gameid).optJSONArray("game"));
	}

	/** [0] the game's total guesses. */
	public static String[] UpdateGame(String gameid, String memberid, int guess) throws IOException {
		// The int guess is turned to text by String.valueOf inside call, so a guess of 42 is sent
		// as guess=42.
		return strings(call("UpdateGame", "gameid", gameid, "memberid", memberid, "guess", guess).optJSONArray("result"));
	}

	public static String[] QuitGame(String gameid, String memberid) throws IOException {
		return strings(call("QuitGame", "gameid", gameid, "memberid", memberid).optJSONArray("result"));
	}

	public static boolean SendRequestChange(String memberid, String friendid) throws IOException {
		return call("SendRequestChange", "memberid", memberid, "friendid", friendid).optBoolean("success");
	}

	/** Answers friendid's photo-change request to memberid: 1 changed, 2 declined. */
	public static boolean UpdateRequest(String friendid, String memberid, int status) throws IOException {
		// As with the guess, status is sent as its decimal text.
		return call("UpdateRequest", "friendid", friendid, "memberid", memberid, "status", status).optBoolean("success");
	}

	/** The new pictures of memberid, sent on friendid's request. */
	public static boolean UploadPhoto(String friendid, String memberid, File cropped, File uncropped) throws IOException {
		// Both pictures are Base64-encoded in turn, cropped first; a missing file throws before
		// anything is sent.
		return call("UploadPhoto", "friendid", friendid, "memberid", memberid, "cropped", cropped,
				"uncropped", uncropped).optBoolean("success");
	}

	public static boolean SelfUpdatePhoto(String memberid, File cropped, File uncropped) throws IOException {
		return call("SelfUpdatePhoto", "memberid", memberid, "cropped", cropped, "uncropped", uncropped)
				.optBoolean("success");
	}

	/** [0] the painted picture, [1] the winner's message, [2] "Yes" when the loser chickened out. */
	public static String[] GetLoserPhoto(String gameid) throws IOException {
		return strings(call("GetLoserPhoto", "gameid", gameid).optJSONArray("photo"));
	}

	/** "" when stored, else the server's reason. */
	public static String UploadLoserPhoto(String gameid, File photo, String message) throws IOException {
		// optString gives "" when the key is missing, so an answer without "message" also reads as
		// stored.
		return call("UploadLoserPhoto", "gameid", gameid, "photo", photo, "message", message).optString("message");
	}

	/** Marks the painted picture of the game as seen by the loser. */
	public static boolean UpdateLoserPhoto(String gameid) throws IOException {
		return call("UpdateLoserPhoto", "gameid", gameid).optBoolean("success");
	}

	public static List<ToolsEntity> GetTools() throws IOException {
		// No form fields, so the POST carries an empty body.
		return tools(call("GetTools"));
	}

	public static List<ToolsEntity> GetOwnedTools(String memberid) throws IOException {
		return tools(call("GetOwnedTools", "memberid", memberid));
	}

	/**
	 * Shared by both tool calls; each element of "tools" gives one entity with id, name and coin
	 * price.
	 */
	private static List<ToolsEntity> tools(JSONObject answer) {
		JSONArray tools = answer.optJSONArray("tools");
		List<ToolsEntity> list = new ArrayList<ToolsEntity>();
		for (int i = 0; i < tools.length(); i++) {
			ToolsEntity entity = new ToolsEntity();
			entity.setId(tools.optJSONObject(i).optString("id"));
			entity.setName(tools.optJSONObject(i).optString("name"));
			entity.setCoins(tools.optJSONObject(i).optString("coins"));
			list.add(entity);
		}
		return list;
	}

	/** Buys the tool with the member's coins. */
	public static boolean UpdateTools(String memberid, String toolid) throws IOException {
		return call("UpdateTools", "memberid", memberid, "toolid", toolid).optBoolean("success");
	}

	/** The member's new coin total, "" when the server did not change it. */
	public static String UpdateCoins(String memberid, String coins, String action, String reason) throws IOException {
		// Amount, action and reason are passed through as text, and optString returns "" when the
		// answer has no "coins".
		return call("UpdateCoins", "memberid", memberid, "coins", coins, "action", action, "reason", reason)
				.optString("coins");
	}

	/**
	 * Runs the Graph request on the active Facebook Session and blocks until it answers, so it
	 * must not run on the main thread.
	 */
	private static JSONObject graph(String path, Bundle params, HttpMethod method) throws IOException {
		Response response = new Request(Session.getActiveSession(), path, params, method).executeAndWait();
		// A Graph error becomes an IOException with Facebook's message, so callers handle it like
		// a game server failure.
		if (response.getError() != null)
			throw new IOException(response.getError().getMessage());
		return response.getGraphObject().getInnerJSONObject();
	}

	/** The signed-in Facebook user: 0 username, 1 id, 2 email, 3 name, 4 first and 5 last name. */
	public static String[] FetchFBUser(Context context) throws IOException {
		JSONObject me = graph("me", null, HttpMethod.GET);
		return new String[] { me.optString("username"), me.optString("id"), me.optString("email"),
				me.optString("name"), me.optString("first_name"), me.optString("last_name") };
	}

	public static List<FBFriendEntity> FetchFBFriendList(Context context) throws IOException {
		// Each element of "data" gives an FBFriendEntity of id, name and the "picture" value as a
		// string.
		JSONArray data = graph("me/friends", null, HttpMethod.GET).optJSONArray("data");
		List<FBFriendEntity> list = new ArrayList<FBFriendEntity>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject friend = data.optJSONObject(i);
			list.add(new FBFriendEntity(friend.optString("id"), friend.optString("name"), friend.optString("picture")));
		}
		return list;
	}

	/** Tags friends on a posted photo; each entry is a {"tag_uid":id} object. */
	public static boolean TagFBFriend(String photoid, List<String> tags, Context context) throws IOException {
		Bundle params = new Bundle();
		// Each tag must already be JSON text; the tags {"tag_uid":"5"} and {"tag_uid":"6"} join as
		// [{"tag_uid":"5"},{"tag_uid":"6"}], and an empty list sends [].
		params.putString("tags", "[" + android.text.TextUtils.join(",", tags) + "]");
		return graph(photoid + "/tags", params, HttpMethod.POST).optBoolean("success");
	}
}
