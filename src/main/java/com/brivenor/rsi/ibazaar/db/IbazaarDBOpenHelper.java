/*
 * Abstract SQLiteOpenHelper fixing the database file name and schema version shared by subclasses,
 * which supply the table creation.
 */
package com.brivenor.rsi.ibazaar.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class IbazaarDBOpenHelper extends SQLiteOpenHelper {
	  private static final String DATABASE_NAME = "ibazaar.db";
	  private static final int DATABASE_VERSION = 1;
	 
	  public IbazaarDBOpenHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }
	 
	  
}
