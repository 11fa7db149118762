/*
 * Keeps a local SQLite table of purchase records, each with an order id, purchase data, a
 * signature and a local timestamp. Rows are read back in insertion order and removed one at a time
 * by row id. Rows are added only by vInsert and removed only by vDelete.
 */
package vn.fentalix.game.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Purchases the server has not verified yet, kept for another try.
public class PaymentFailedDB extends SQLiteOpenHelper {
	private static final String TABLE = "payment_failed";

	public PaymentFailedDB(Context context) {
		// Database file name and schema version 1; raising the version makes Android run
		// onUpgrade.
		super(context, "payment_failed.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT,"
				+ " order_id TEXT, purchase_data TEXT, signature TEXT)");
	}

	// version 1 is the only schema; stored purchases are kept
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	// columns id, time, order_id, purchase_data, signature, oldest first
	public Cursor vGet() {
		return getReadableDatabase().query(TABLE,
				new String[] { "id", "time", "order_id", "purchase_data", "signature" }, null, null, null, null, "id");
	}

	public void vInsert(String orderId, String purchaseData, String signature) {
		ContentValues values = new ContentValues();
		// Stored as text in the device's local time zone, formatted with Locale.US so the digits
		// are not localised.
		values.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		values.put("order_id", orderId);
		values.put("purchase_data", purchaseData);
		values.put("signature", signature);
		getWritableDatabase().insert(TABLE, null, values);
	}

	public void vDelete(String id) {
		// The id is the row's id column as text, bound as a parameter; an id with no matching row
		// deletes nothing.
		getWritableDatabase().delete(TABLE, "id = ?", new String[] { id });
	}
}
