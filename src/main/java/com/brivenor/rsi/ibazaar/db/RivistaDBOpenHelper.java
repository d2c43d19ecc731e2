/*
 * Stores Rivista records in the "rivista" table of the shared database, one row per integer id.
 * addEvent writes a record with its version date in two text formats; ottienimappa reads every row
 * back in descending id order, parsing the date from the versiondate column. The lookup helpers
 * query a single id for its stored date or presence, and numerooggetti counts rows. Both a schema
 * version change and clearAllEvent drop the table and recreate it empty, losing all rows.
 */
package com.brivenor.rsi.ibazaar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brivenor.rsi.ibazaar.obj.Rivista;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RivistaDBOpenHelper extends IbazaarDBOpenHelper {


	private static final String RIVISTA_TABLE_NAME = "rivista";
	private static final String IDRIVISTA = "stringentryid";	
	private static final String TITOLO = "titolo";
	private static final String IMAGEURL = "imageurl";
	private static final String TRAMA = "trama";
	private static final String ZIPFILE = "zipfile";
	private static final String XMLDATA = "xmldata";
	private static final String VERSION = "version";
	private static final String BACKGROUNDCOLOR = "backgroundcolor";
	private static final String TEXTCOLOR = "textcolor";
	private static final String PUBDATE_VERSION_TOS ="pubdatetos";
	private static final String PUBDATE_VERSION ="versiondate";


	/**
	 * The id column is an integer primary key, so at most one row exists per id; versiondate is
	 * declared DATE but is written and read as "yyyy-MM-dd HH:mm" text.
	 */
	private static final String RIVISTA_TABLE_CREATE =
			"CREATE TABLE "+RIVISTA_TABLE_NAME+ " ("+IDRIVISTA+" integer primary key ,titolo TEXT, imageurl TEXT, trama TEXT, zipfile TEXT, xmldata TEXT, version TEXT, backgroundcolor TEXT, textcolor TEXT, pubdatetos TEXT, versiondate DATE);"; 


	/**
	 * Highest id first.
	 */
	private static String ORDER_BY = IDRIVISTA+" DESC";

	public RivistaDBOpenHelper(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(RIVISTA_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+RIVISTA_TABLE_NAME);
		onCreate(db);
	}

	public void clearAllEvent() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS "+RIVISTA_TABLE_NAME);
		db.execSQL(RIVISTA_TABLE_CREATE);
		db.close();
	}


	/**
	 * Inserts one row from the Rivista's getters. If a row with the same id already exists,
	 * insertOrThrow fails and the exception is swallowed, so the existing row is kept rather than
	 * replaced.
	 */
	public void addEvent(Rivista rivista ) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(IDRIVISTA, rivista.getIdrivista() );


		values.put(TITOLO, rivista.getTitle());
		values.put(IMAGEURL, rivista.getImageurl());
		values.put(TRAMA, rivista.getTrama());

		values.put(ZIPFILE, rivista.getZipfile());
		values.put(XMLDATA, rivista.getXmldata());
		values.put(VERSION, rivista.getVersion());

		values.put(BACKGROUNDCOLOR, rivista.getBackgroundcolor());
		values.put(TEXTCOLOR, rivista.getTextcolor());



		// pubdatetos holds the day-first form; if formatting throws, for example on a null date,
		// "-" is stored instead.
		try {

			SimpleDateFormat dateFormatIT = new SimpleDateFormat("dd-MM-yyyy HH:mm"); 

			values.put(PUBDATE_VERSION_TOS, dateFormatIT.format(rivista.getVersiondate()));
		} catch (Exception e) {
			values.put(PUBDATE_VERSION_TOS, "-");
		}

		// versiondate uses the year-first form, the only one read back by ottienimappa and
		// getMaxDate.
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
			values.put(PUBDATE_VERSION, dateFormat.format(rivista.getVersiondate()));
		} catch (Exception e) {
			values.put(PUBDATE_VERSION, "-");
		}

		try {
			db.insertOrThrow(RIVISTA_TABLE_NAME, null, values);
		} catch (Exception ex) {
		}

		db.close();
	}


	/**
	 * Builds one Rivista per row in descending id order. Any failure ends the loop and returns the
	 * objects read so far, possibly an empty list.
	 */
	public ArrayList<Rivista> ottienimappa() {
		ArrayList<Rivista> data=new  ArrayList<Rivista> ();
		try {
			Cursor  cur =getEvents();
			if (cur.moveToFirst()) {
				do {
					Rivista larivista=new Rivista();
					larivista.setIdrivista(cur.getInt(cur.getColumnIndex(IDRIVISTA)));
					larivista.setTitle(cur.getString(cur.getColumnIndex(TITOLO)));
					larivista.setImageurl(cur.getString(cur.getColumnIndex(IMAGEURL)));

					larivista.setTrama(cur.getString(cur.getColumnIndex(TRAMA)));
					larivista.setZipfile(cur.getString(cur.getColumnIndex(ZIPFILE)));
					larivista.setXmldata(cur.getString(cur.getColumnIndex(XMLDATA)));
					larivista.setVersion(cur.getString(cur.getColumnIndex(VERSION)));

					larivista.setBackgroundcolor(cur.getString(cur.getColumnIndex(BACKGROUNDCOLOR)));
					larivista.setTextcolor(cur.getString(cur.getColumnIndex(TEXTCOLOR)));
					Date ladata=null; 
					// A stored "-" fails to parse, so the object gets a null version date.
					try {

						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
						ladata=dateFormat.parse( cur.getString(cur.getColumnIndex(PUBDATE_VERSION)));
					} catch (ParseException e1) {
					}
					larivista.setVersiondate(ladata );
					data.add(larivista);
				} while (cur.moveToNext());
			} 
			cur.close();
		} catch (Exception e) {

		}
		return data;
	}



	private Cursor fetchRecord(){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor =
				db.query(RIVISTA_TABLE_NAME,
						null,
						null,
						null,
						null,
						null,
						null);
		return cursor;
	}	

	/**
	 * Returns the number of rows removed, which is 0 or 1 because the id is the primary key.
	 */
	public int deleteRecord(int idrivista_todelete){
		SQLiteDatabase db = getWritableDatabase();
		return db.delete(RIVISTA_TABLE_NAME,IDRIVISTA+"=?", 
				new String[]{ String.valueOf(idrivista_todelete) });
	}	


	/**
	 * Returns the stored versiondate of the row with the given id, not a maximum over rows; null
	 * when the row is absent or its date is "-".
	 */
	public Date getMaxDate(int idrivista_tofind) {
		SQLiteDatabase db = getReadableDatabase();
		String q="SELECT versiondate FROM "+RIVISTA_TABLE_NAME+" WHERE "+IDRIVISTA+" = "+idrivista_tofind;
		Date ladata=null;
		try {
			// The int id is concatenated into the SQL text, so no selection arguments are passed.
			Cursor  cur =  db.rawQuery(q,new String[0]);
			if (cur.moveToFirst()) {


				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
				try {
					ladata=dateFormat.parse( cur.getString(0));
				} catch (ParseException e1) {
				}

			} 
			cur.deactivate();
			cur.close();
		} catch (Exception e) {
			Log.i("Maxdate","Error"+e.toString());
		}
		db.close();
		return ladata;
	}

	/**
	 * True when a row with this id exists; a query failure is logged and reported as false.
	 */
	public boolean getEsiste(int idrivista_tofind) {
		boolean trovato=false ;
		SQLiteDatabase db = getReadableDatabase();
		String q="SELECT "+IDRIVISTA+" FROM "+RIVISTA_TABLE_NAME+" WHERE "+IDRIVISTA+" = "+idrivista_tofind;
		try {
			Cursor  cur =  db.rawQuery(q, null);
			if (cur.moveToFirst()) {

				trovato=true;
			} else {
				trovato=false;
			}
			cur.deactivate();
			cur.close();
		} catch (Exception e) {
			Log.i("Maxdate","Error"+e.toString());
		}
		db.close();
		return trovato;
	}

	/**
	 * Counts all rows through an unordered query, returning 0 if anything fails.
	 */
	public int numerooggetti() {
		int nogg=0; 
		try {
			Cursor cursor=fetchRecord();
			nogg=cursor.getCount();
			cursor.deactivate();
			cursor.close();
		} catch (Exception e) {

		}
		return nogg;
	}

	private Cursor getEvents(){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor =	db.query(RIVISTA_TABLE_NAME,	null,null,null,null,	null,	ORDER_BY);
		return cursor;
	}


}
