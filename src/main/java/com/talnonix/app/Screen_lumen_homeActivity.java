/*
 * Builds a home screen. It colours the system bars, sends bottom-navigation taps to sibling
 * screens, renders an activity list from JSON strings, and maps toolbar and button taps to short
 * toasts. The same class holds helpers for a private SQLite database. _dbBegin opens one shared
 * handle that _sqliteExecute and _sqliteQuery reuse until _dbCommit or _dbRollback closes it. It
 * also offers a background HTTP request that reports back on the UI thread. Further helpers read
 * JSON paths, pick random values, hash passwords with salt, and store preference values encrypted
 * under an AES-GCM key kept in the Android keystore.
 */
package com.talnonix.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Screen_lumen_homeActivity extends AppCompatActivity  {

	/**
	 * Each entry is either a JSON object string with title and subtitle or plain text.
	 * updateLst1List rebuilds the whole list from it, so any change must be followed by a call to
	 * that method.
	 */
	private ArrayList<String> lst1_items;
	/**
	 * Set to false while code changes the selected tab, so the listener ignores that selection and
	 * does not launch a screen.
	 */
	private boolean _navReady = false;
	/**
	 * Non-null only between _dbBegin and _dbCommit or _dbRollback. While set, the SQL helpers use
	 * this handle and leave it open instead of opening and closing their own.
	 */
	private SQLiteDatabase _txDb = null;
	/**
	 * Stays -1 until _sqliteExecute first reads last_insert_rowid(). After that it holds the value
	 * read after the latest statement run through that method.
	 */
	private long _lastInsertId = -1;

	private static final int PERMISSION_REQ_INTERNET = 100;

	/**
	 * Called on the UI thread by executeHttpsRequest. success is true only for 2xx status codes,
	 * and response is the body text or an exception message.
	 */
	public interface HttpsCallback {
		void onResponse(boolean success, String response);
	}
	/**
	 * Clears lst1_container and adds one vertical row per item, with a divider between rows. Sizes
	 * are in dp multiplied by display density, so 16dp of padding at density 2.0 becomes 32 px.
	 */
	private void updateLst1List() {
		LinearLayout _container = findViewById(R.id.lst1_container);
		_container.removeAllViews();
		float _dp = getResources().getDisplayMetrics().density;
		int _textColor = Color.parseColor("#17212B");
		int _subColor = Color.parseColor("#65717D");
		int _rowColor = Color.parseColor("#FFFFFF");
		int _divider = Color.parseColor("#DED9CF");
		for (int _i = 0; _i < lst1_items.size(); _i++) {
			String _item = lst1_items.get(_i);
			String _title = _item;
			String _sub = "";
			// Items may be JSON rows with title/subtitle; plain strings are shown as-is
			try {
				// If parsing fails, the catch leaves the title as the whole string and the
				// subtitle empty. A JSON object without "title" shows an empty title.
				JSONObject _jo = new JSONObject(_item);
				_title = _jo.optString("title", "");
				_sub = _jo.optString("subtitle", "");
			} catch (Exception _e) {
			}
			LinearLayout _row = new LinearLayout(this);
			_row.setOrientation(LinearLayout.VERTICAL);
			_row.setBackgroundColor(_rowColor);
			int _pad = (int) (16 * _dp);
			int _vpad = (int) (11 * _dp);
			_row.setPadding(_pad, _vpad, _pad, _vpad);
			TextView _t = new TextView(this);
			_t.setText(_title);
			_t.setTextColor(_textColor);
			_t.setTextSize(15);
			_t.setTypeface(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.BOLD);
			_row.addView(_t);
			// The subtitle view is added only when the subtitle is non-empty, so plain-string rows
			// are a single line.
			if (!_sub.isEmpty()) {
				TextView _s = new TextView(this);
				_s.setText(_sub);
				_s.setTextColor(_subColor);
				_s.setTextSize(13);
				_s.setPadding(0, (int) (4 * _dp), 0, 0);
				_row.addView(_s);
			}
			// The handler captures the raw item string, not the parsed title, so onListItemClick
			// parses it again.
			_row.setOnClickListener(v -> onListItemClick(_item));
			_container.addView(_row);
			// With three items, dividers follow indexes 0 and 1 only, never the last row.
			if (_i < lst1_items.size() - 1) {
				View _d = new View(this);
				_d.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1 * _dp)));
				_d.setBackgroundColor(_divider);
				_container.addView(_d);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_lumen_home);
		getWindow().setStatusBarColor(Color.parseColor("#F3F0E9"));

		getWindow().setNavigationBarColor(Color.parseColor("#FFFFFF"));
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

		BottomNavigationView _bn = findViewById(R.id.bottom_nav);
		// The listener is not attached yet here. The same flag pattern in onResume is where it
		// takes effect.
		_navReady = false;
		_bn.setSelectedItemId(R.id.nav_lumen_home);
		_navReady = true;
		// Each other tab is started with REORDER_TO_FRONT, which brings an existing instance
		// forward instead of stacking a new one. overridePendingTransition(0, 0) removes the
		// animation. Returning true keeps the tapped item highlighted, while false for an unknown
		// id leaves the selection unchanged.
		_bn.setOnItemSelectedListener(_item -> {
			if (!_navReady) return true;
			final int _id = _item.getItemId();
			if (_id == R.id.nav_lumen_home) {
				return true;
			}
			if (_id == R.id.nav_lumen_insights) {
				Intent _i = new Intent(Screen_lumen_homeActivity.this, Screen_lumen_insightsActivity.class);
				_i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(_i);
				overridePendingTransition(0, 0);
				return true;
			}
			if (_id == R.id.nav_lumen_cards) {
				Intent _i = new Intent(Screen_lumen_homeActivity.this, Screen_lumen_cardsActivity.class);
				_i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(_i);
				overridePendingTransition(0, 0);
				return true;
			}
			if (_id == R.id.nav_lumen_profile) {
				Intent _i = new Intent(Screen_lumen_homeActivity.this, Screen_lumen_profileActivity.class);
				_i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(_i);
				overridePendingTransition(0, 0);
				return true;
			}
			return false;
		});
		final TextView lbl1 = findViewById(R.id.lbl1);
		final TextView lbl2 = findViewById(R.id.lbl2);
		final TextView lbl3 = findViewById(R.id.lbl3);
		final TextView lbl4 = findViewById(R.id.lbl4);
		final TextView lbl5 = findViewById(R.id.lbl5);
		final TextView lbl6 = findViewById(R.id.lbl6);
		final Button btn1 = findViewById(R.id.btn1);
		final Button btn2 = findViewById(R.id.btn2);
		final TextView lbl7 = findViewById(R.id.lbl7);
		// Fixed sample rows are added before the first render. Their image field is not read by
		// updateLst1List.
		lst1_items = new ArrayList<>();
		lst1_items.add("{\"title\": \"Northline Rail\", \"subtitle\": \"Travel · Today\", \"image\": \"\"}");
		lst1_items.add("{\"title\": \"Studio invoice\", \"subtitle\": \"Income · Yesterday\", \"image\": \"\"}");
		lst1_items.add("{\"title\": \"Sage Market\", \"subtitle\": \"Groceries · 14 Jul\", \"image\": \"\"}");
		updateLst1List();
		final TextView lbl8 = findViewById(R.id.lbl8);
		MaterialToolbar talnonixToolbar = findViewById(R.id.talnonix_toolbar);
		// Only the two known action ids are handled. Any other id returns false so the event can
		// be handled elsewhere.
		talnonixToolbar.setOnMenuItemClickListener(menuItem -> {
			final int _actionId = menuItem.getItemId();
			if (_actionId == R.id.appbar_lumen_home_1) {
				onNotificationsClick();
				return true;
			}
			if (_actionId == R.id.appbar_lumen_home_2) {
				onProfileClick();
				return true;
			}
			return false;
		});

		btn1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View _view) {
				onAddMoneyClick();

			}
		});

		btn2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View _view) {
				onTransferClick();

			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// grantResults can be empty when the request was interrupted, so this returns before
		// indexing element 0.
		if(grantResults.length == 0) return;
		if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		}
	}

	private void onNotificationsClick() {
		Toast.makeText(getApplicationContext(), "You're all caught up", Toast.LENGTH_SHORT).show();
	}

	private void onProfileClick() {
		Toast.makeText(getApplicationContext(), "Profile opened", Toast.LENGTH_SHORT).show();
	}

	private void onAddMoneyClick() {
		Toast.makeText(getApplicationContext(), "Deposit flow ready", Toast.LENGTH_SHORT).show();
	}

	private void onTransferClick() {
		Toast.makeText(getApplicationContext(), "Choose a recipient", Toast.LENGTH_SHORT).show();
	}

	/**
	 * For a plain-string item, _jsonGet cannot parse it and the toast text is empty.
	 */
	private void onListItemClick(String item) {
		Toast.makeText(getApplicationContext(), _jsonGet(item, "title"), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		// Selects the home tab again each time the screen comes to the front, for example via back
		// from another tab. _navReady is off meanwhile, so the listener does not start another
		// screen.
		super.onResume();
		BottomNavigationView _bn = findViewById(R.id.bottom_nav);
		_navReady = false;
		_bn.setSelectedItemId(R.id.nav_lumen_home);
		_navReady = true;
	}

	private void _sqliteExecute(String query) {
		_sqliteExecute(query, null);
	}

	/**
	 * Reads last_insert_rowid() on the same handle because the value is per connection; a new
	 * handle would not see it. Errors are printed and swallowed. Outside a transaction, each call
	 * opens and closes its own handle.
	 */
	private void _sqliteExecute(String query, String[] args) {
		try {
			// Reuse the open transaction's database if there is one
			SQLiteDatabase db = (_txDb != null) ? _txDb : openOrCreateDatabase("talnonix_app.db", MODE_PRIVATE, null);
			if (args == null) db.execSQL(query);
			else db.execSQL(query, args);
			android.database.Cursor _idCur = db.rawQuery("SELECT last_insert_rowid()", null);
			if (_idCur.moveToFirst()) _lastInsertId = _idCur.getLong(0);
			_idCur.close();
			// Only a handle opened by this call is closed, so the transaction handle stays open
			// for later statements.
			if (_txDb == null) db.close();
		} catch (Exception e) { e.printStackTrace(); }
	}

	private String _sqliteQuery(String query) {
		return _sqliteQuery(query, null);
	}

	/**
	 * Returns rows as a JSON array string, one object per row keyed by column name, with every
	 * value read as a string. For example, "SELECT 1 AS n" gives [{"n":"1"}]. A NULL column yields
	 * a null put, which drops that key from the row. A later duplicate column name overwrites an
	 * earlier one. On error, the rows gathered so far are returned, possibly "[]".
	 */
	private String _sqliteQuery(String query, String[] args) {
		JSONArray results = new JSONArray();
		// Decided before opening, so the finally block closes only a handle this call opened and
		// never the shared transaction handle.
		boolean _ownDb = (_txDb == null);
		SQLiteDatabase db = null;
		android.database.Cursor cursor = null;
		try {
			db = _ownDb ? openOrCreateDatabase("talnonix_app.db", MODE_PRIVATE, null) : _txDb;
			cursor = db.rawQuery(query, args);
			if (cursor.moveToFirst()) {
				do {
					JSONObject row = new JSONObject();
					int count = cursor.getColumnCount();
					for (int i = 0; i < count; i++) {
						row.put(cursor.getColumnName(i), cursor.getString(i));
					}
					results.put(row);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) { e.printStackTrace(); } finally {
			if (cursor != null) cursor.close();
			if (_ownDb && db != null) db.close();
		}
		return results.toString();
	}

	private String _dbLastInsertId() {
		return String.valueOf(_lastInsertId);
	}

	/**
	 * A second call while a transaction is open returns without nesting, so one commit or rollback
	 * ends all the work.
	 */
	private void _dbBegin() {
		try {
			if (_txDb != null) return;
			_txDb = openOrCreateDatabase("talnonix_app.db", MODE_PRIVATE, null);
			_txDb.beginTransaction();
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * The finally block ends the transaction, closes the handle and clears _txDb even if a step
	 * throws, so the next helper call opens its own handle. Without a prior _dbBegin this does
	 * nothing.
	 */
	private void _dbCommit() {
		if (_txDb == null) return;
		try { _txDb.setTransactionSuccessful(); } catch (Exception e) { e.printStackTrace(); }
		finally { try { _txDb.endTransaction(); _txDb.close(); } catch (Exception ignored) {} _txDb = null; }
	}

	/**
	 * Ending without setTransactionSuccessful makes SQLite discard every change made since
	 * _dbBegin.
	 */
	private void _dbRollback() {
		if (_txDb == null) return;
		try { _txDb.endTransaction(); _txDb.close(); } catch (Exception e) { e.printStackTrace(); }
		_txDb = null;
	}

	/**
	 * Each call runs on a new thread because Android forbids network access on the main thread.
	 * Both outcomes are posted through runOnUiThread, so the callback may update views.
	 */
	private void executeHttpsRequest(final String method, final String urlString, final String data, final Map<String, String> extraHeaders, final HttpsCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(urlString);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					try {
						// setRequestMethod throws ProtocolException for verbs HttpURLConnection
						// does not support, such as PATCH. The override header then carries the
						// real verb.
						conn.setRequestMethod(method);
					} catch (java.net.ProtocolException _pe) {
						// Unsupported verb: tunnel it through POST
						conn.setRequestProperty("X-HTTP-Method-Override", method);
						conn.setRequestMethod("POST");
					}
					// Entries in extraHeaders are set after User-Agent, so a caller entry with
					// that name replaces it.
					conn.setRequestProperty("User-Agent", "TalnoNixApp");
					if(extraHeaders != null) {
						for(Map.Entry<String, String> _entry : extraHeaders.entrySet()) {
							conn.setRequestProperty(_entry.getKey(), _entry.getValue());
						}
					}
					// These 10-second limits apply separately to connecting and to each wait for
					// data.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Only a non-null body turns on output. It is encoded with the platform
					// default charset, which is UTF-8 on Android.
					if(data != null) {
						conn.setDoOutput(true);
						OutputStream os = conn.getOutputStream();
						os.write(data.getBytes());
						os.flush();
						os.close();
					}
					int responseCode = conn.getResponseCode();
					// A status outside 200–299, such as 404, reads the error stream instead, so
					// the callback still gets the server's body with success false.
					final boolean isSuccess = (responseCode >= 200 && responseCode < 300);
					InputStream inputStream = isSuccess ? conn.getInputStream() : conn.getErrorStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
					String inputLine;
					StringBuilder sb = new StringBuilder();
					// readLine drops line breaks, so a multi-line body arrives as one joined
					// string.
					while((inputLine = br.readLine()) != null) {
						sb.append(inputLine);
					}
					br.close();
					final String finalResponse = sb.toString();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(callback != null) callback.onResponse(isSuccess, finalResponse);
						}
					});
				} catch(final Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(callback != null) callback.onResponse(false, e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	// Walks a dot-separated path; numeric parts index into arrays
	private String _jsonGet(String jsonStr, String path) {
		// Example: the path "items.0.name" on {"items":[{"name":"A"}]} goes from object to array
		// to object and returns "A". A missing key, a bad index or a non-numeric part against an
		// array throws and returns "". Reaching a plain value before the path ends also returns
		// "".
		try {
			String[] parts = path.split("\\.");
			Object current;
			if (jsonStr.trim().startsWith("[")) current = new JSONArray(jsonStr);
			else current = new JSONObject(jsonStr);
			for (String part : parts) {
				if (current instanceof JSONArray) {
					current = ((JSONArray) current).get(Integer.parseInt(part));
				} else if (current instanceof JSONObject) {
					current = ((JSONObject) current).get(part);
				} else {
					return "";
				}
			}
			// JSONObject.NULL is not Java null, so a JSON null comes back as the string "null".
			// Nested objects come back as their JSON text.
			return current != null ? current.toString() : "";
		} catch (Exception e) { return ""; }
	}

	/**
	 * Counts elements when the trimmed text parses as a JSON array, and characters otherwise. For
	 * example, "[1,2,3]" gives 3, "[1,2" gives 4 and null gives 0.
	 */
	private int _talnonixLen(String s) {
		if (s == null) return 0;
		String t = s.trim();
		if (t.startsWith("[") && t.endsWith("]")) {
			try { return new JSONArray(s).length(); } catch (Exception _e) {}
		}
		return s.length();
	}

	/**
	 * Bounds are parsed as decimals, rounded, swapped if reversed, and both are inclusive. For
	 * example, "7.6" and "2" become 8 and 2, are swapped to 2..8, and the result is nextInt(7)+2.
	 * Non-numeric text throws to the caller.
	 */
	private String _talnonixRandInt(String minText, String maxText) {
		int lo = (int) Math.round(Double.parseDouble(minText.trim()));
		int hi = (int) Math.round(Double.parseDouble(maxText.trim()));
		if (hi < lo) { int _t = lo; lo = hi; hi = _t; }
		return String.valueOf(new java.util.Random().nextInt(hi - lo + 1) + lo);
	}

	/**
	 * Picks one element with equal chance for each. An empty array or unparseable text gives "".
	 */
	private String _talnonixChoice(String jsonArr) {
		try {
			JSONArray _arr = new JSONArray(jsonArr);
			if (_arr.length() == 0) return "";
			return String.valueOf(_arr.get(new java.util.Random().nextInt(_arr.length())));
		} catch (Exception _e) { return ""; }
	}
	// Format: pbkdf2-<algo>$<iterations>$<salt hex>$<hash hex>
	private String _talnonixHashPassword(String pw, String algo, int iter) {
		try {
			byte[] salt = new byte[16];
			new java.security.SecureRandom().nextBytes(salt);
			return "pbkdf2-" + algo + "$" + iter + "$" + _talnonixHex(salt) + "$" + _talnonixHex(_talnonixPbkdf2(pw, salt, iter, algo));
		} catch (Exception e) { return ""; }
	}
	// Accepts the PBKDF2 format or a legacy <algo>$<salt hex>$<digest hex> entry
	private boolean _talnonixVerifyPassword(String pw, String stored) {
		// Recomputes the hash with the stored salt and iteration count. Only the exact prefix
		// "pbkdf2-sha512" selects SHA-512; any other pbkdf2- prefix uses SHA-256. Any other shape,
		// including a null stored value, returns false.
		try {
			String[] parts = stored.split("\\$");
			String actual, expected;
			if (parts.length == 4 && parts[0].startsWith("pbkdf2-")) {
				String algo = "pbkdf2-sha512".equals(parts[0]) ? "sha512" : "sha256";
				// Example: "pbkdf2-sha256$1000$<32 hex>$<64 hex>" reruns 1000 rounds over the
				// decoded 16-byte salt and compares the hex output.
				actual = _talnonixHex(_talnonixPbkdf2(pw, _talnonixUnhex(parts[2]), Integer.parseInt(parts[1]), algo));
				expected = parts[3];
			} else if (parts.length == 3) {
				actual = _talnonixDigest(pw, _talnonixUnhex(parts[1]), parts[0]);
				expected = parts[2];
			} else {
				return false;
			}
			// The length check keeps charAt in range in the loop below. Every character is
			// compared rather than stopping at the first mismatch. Comparison is case-sensitive,
			// and _talnonixHex emits lowercase.
			if (actual.isEmpty() || actual.length() != expected.length()) return false;
			int diff = 0;
			for (int i = 0; i < actual.length(); i++) diff |= actual.charAt(i) ^ expected.charAt(i);
			return diff == 0;
		} catch (Exception e) { return false; }
	}
	// PBKDF2 producing only the first output block
	private byte[] _talnonixPbkdf2(String pw, byte[] salt, int iter, String algo) throws Exception {
		// The password bytes are the HMAC key. The first input is the salt followed by block index
		// 1 as four big-endian bytes; only the last byte is set because new arrays start at zero.
		// Each round hashes the previous output and XORs it into t, so the result is 32 bytes for
		// SHA-256 or 64 for SHA-512. An iter of 1 or less returns just the first HMAC.
		String macAlgo = "sha512".equals(algo) ? "HmacSHA512" : "HmacSHA256";
		javax.crypto.Mac mac = javax.crypto.Mac.getInstance(macAlgo);
		mac.init(new javax.crypto.spec.SecretKeySpec(pw.getBytes("UTF-8"), macAlgo));
		byte[] block = new byte[salt.length + 4];
		System.arraycopy(salt, 0, block, 0, salt.length);
		block[salt.length + 3] = 1;
		byte[] u = mac.doFinal(block);
		byte[] t = u.clone();
		for (int i = 1; i < iter; i++) {
			u = mac.doFinal(u);
			for (int j = 0; j < t.length; j++) t[j] ^= u[j];
		}
		return t;
	}
	private void _talnonixStorageSet(String key, String val) {
		// If encryption fails, "" is stored. That value lacks the enc1$ prefix, so
		// _talnonixStorageGet returns it as is.
		getSharedPreferences("talnonix_storage", MODE_PRIVATE).edit().putString(key, _talnonixEncrypt(val)).apply();
	}
	private String _talnonixStorageGet(String key, String def) {
		// A missing key returns def. Values without the prefix are returned unchanged, and a
		// decryption failure gives "" rather than def.
		String v = getSharedPreferences("talnonix_storage", MODE_PRIVATE).getString(key, null);
		if (v == null) return def;
		if (v.startsWith("enc1$")) return _talnonixDecrypt(v);
		return v;
	}
	private String _talnonixDigest(String pw, byte[] salt, String algo) throws Exception {
		// Hashes the salt and then the password bytes in one pass, using SHA-512 only for "sha512"
		// and SHA-256 for anything else.
		String javaName = "sha512".equals(algo) ? "SHA-512" : "SHA-256";
		java.security.MessageDigest md = java.security.MessageDigest.getInstance(javaName);
		md.update(salt);
		return _talnonixHex(md.digest(pw.getBytes("UTF-8")));
	}
	private String _talnonixHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		// %02x treats a Byte as unsigned, so byte -1 becomes "ff" and the output is always two
		// lowercase digits per byte.
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}
	private byte[] _talnonixUnhex(String s) {
		// Reads digit pairs, and length/2 drops an odd trailing digit, so "abc" becomes the single
		// byte 0xab. A non-hex pair throws.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(i*2, i*2+2), 16);
		return b;
	}
	private javax.crypto.SecretKey _talnonixGetKey() throws Exception {
		// The first call creates a 256-bit AES key under the alias; later calls load it by alias.
		// The key is limited to GCM with no padding, matching the cipher string used by
		// _talnonixEncrypt and _talnonixDecrypt.
		java.security.KeyStore ks = java.security.KeyStore.getInstance("AndroidKeyStore");
		ks.load(null);
		if (!ks.containsAlias("talnonix_device_key")) {
			javax.crypto.KeyGenerator kg = javax.crypto.KeyGenerator.getInstance("AES", "AndroidKeyStore");
			kg.init(new android.security.keystore.KeyGenParameterSpec.Builder("talnonix_device_key",
				android.security.keystore.KeyProperties.PURPOSE_ENCRYPT | android.security.keystore.KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build());
			kg.generateKey();
		}
		return (javax.crypto.SecretKey) ks.getKey("talnonix_device_key", null);
	}
	// Result format: enc1$<iv hex>$<ciphertext hex>
	private String _talnonixEncrypt(String text) {
		try {
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
			// No IV is passed, so the provider generates one. getIV() reads it back so it can be
			// stored beside the ciphertext, which ends with the 128-bit tag.
			c.init(javax.crypto.Cipher.ENCRYPT_MODE, _talnonixGetKey());
			byte[] ct = c.doFinal(text.getBytes("UTF-8"));
			return "enc1$" + _talnonixHex(c.getIV()) + "$" + _talnonixHex(ct);
		} catch (Exception e) { return ""; }
	}
	private String _talnonixDecrypt(String stored) {
		try {
			String[] p = stored.split("\\$");
			// The 128-bit tag length must match encryption. A changed ciphertext or a different
			// key makes doFinal throw, which returns "".
			if (p.length != 3 || !"enc1".equals(p[0])) return "";
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
			c.init(javax.crypto.Cipher.DECRYPT_MODE, _talnonixGetKey(), new javax.crypto.spec.GCMParameterSpec(128, _talnonixUnhex(p[1])));
			return new String(c.doFinal(_talnonixUnhex(p[2])), "UTF-8");
		} catch (Exception e) { return ""; }
	}

}
