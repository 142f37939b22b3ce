/*
 * Collects the SQLite names and SQL text for the app's database: the database name and version,
 * 0/1 flag values, sort suffixes, and one nested class per table with its column names and
 * ready-made statements. IncidentCategorySchema and CategorySchema each carry a rebuild sequence
 * that only works in this order: create the copy table, copy rows with insert_into, drop the
 * original, then rename the copy to the original name. The ALTER statements add columns to tables
 * built from older definitions. server_id is shared across tables through
 * CategorySchema.COLUMN_SERVER_ID.
 */
package dorvato.storage;

import android.provider.BaseColumns;

public final class DbSchema {

	// Database name
	public static final String DATABASE_NAME 		= "dbisawit";
	// Database version
	public static final int DATABASE_VERSION 		= 4;
	
	/**
	 * Integer values for on/off flags, since SQLite stores booleans as integers.
	 */
	public static final int OFF	= 0;
	public static final int ON	= 1;
	
	/**
	 * The leading space lets them follow a column name directly: CategorySchema.COLUMN_TITLE +
	 * SORT_DESC gives "category_title DESC".
	 */
	public static final String SORT_ASC = " ASC";
	public static final String SORT_DESC = " DESC";
	
	/**
	 * Index 0 is ascending and index 1 is descending.
	 */
	public static final String[] ORDERS	= { SORT_ASC, SORT_DESC };

	
	/**
	 * Links incidents to categories, one row per pair, each tagged with a server_id.
	 */
	public static final class IncidentCategorySchema implements BaseColumns
	{
		public static final String TABLE_NAME 		= "incident_category";
		public static final String TABLE_NAME_NEW 		= "incident_category_copy";
		public static final String COLUMN_ID 		= "id";
		public static final String COLUMN_INCIDENT_ID 		= "incident_id";
		public static final String COLUMN_CATEGORY_ID 		= "category_id";
		
		/**
		 * Adds server_id with default 1 to an incident_category table created without it. It fails
		 * with a duplicate-column error if the column already exists, as it does in CREATE_TABLE.
		 */
		public static final String alter_table = "ALTER TABLE incident_category ADD server_id INTEGER DEFAULT 1;";
		
		/**
		 * Only id is unique here, so the same incident, category and server triple can appear more
		 * than once.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE " + 
													TABLE_NAME + " (" + 
													COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
													COLUMN_INCIDENT_ID + " INTEGER," + 
													CategorySchema.COLUMN_SERVER_ID + " INTEGER, " +
													COLUMN_CATEGORY_ID + " INTEGER" + ");";

		/**
		 * Replaces the single id key with a composite key on incident, category and server, and id
		 * becomes a plain column. As a result, insert_into aborts with a constraint error if the
		 * old table holds a duplicate triple.
		 */
		public static final String CREATE_TABLE_NEW = "CREATE TABLE " + 
				TABLE_NAME_NEW + " (" + 
				COLUMN_ID + " INTEGER," + 
				COLUMN_INCIDENT_ID + " INTEGER," + 
				COLUMN_CATEGORY_ID + " INTEGER, " +
				CategorySchema.COLUMN_SERVER_ID + " INTEGER," +
				" PRIMARY KEY (" + COLUMN_INCIDENT_ID + ", " + COLUMN_CATEGORY_ID + ", " + CategorySchema.COLUMN_SERVER_ID + ") );";
		
		public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
		public static final String DROP_TABLE_NEW = "DROP TABLE IF EXISTS " + TABLE_NAME_NEW;
		
		/**
		 * Names every column on both sides, so the different column order of the two tables does
		 * not matter.
		 */
		public static final String insert_into = "INSERT INTO " +
				TABLE_NAME_NEW + "( " + 
				COLUMN_ID + ", " +
				COLUMN_INCIDENT_ID + ", " +
				COLUMN_CATEGORY_ID + "," +
				CategorySchema.COLUMN_SERVER_ID + " ) SELECT " +
				COLUMN_ID + ", " +
				COLUMN_INCIDENT_ID + ", " +
				COLUMN_CATEGORY_ID + "," +
				CategorySchema.COLUMN_SERVER_ID + " FROM " + TABLE_NAME + ";";

		/**
		 * Works only after DROP_TABLE has freed the name incident_category.
		 */
		public static final String rename_table	= "ALTER TABLE " + TABLE_NAME_NEW + " RENAME TO " + TABLE_NAME;
		
	}

	/**
	 * Defines two incident tables: one holds encrypted XML data with its encrypted key and public
	 * key, the other holds readable fields and a verified flag.
	 */
	public static final class IncidentSchema implements BaseColumns
	{
		public static final String TABLE_INCIDENTS_FOR_INSERT 		= "incident_for_insert";
		public static final String TABLE_INCIDENTS_FOR_VIEW 		= "incident_for_view";
		/**
		 * Has the same value as BaseColumns._ID, which it hides.
		 */
		public static final String _ID 		= "_id";
		/**
		 * The Java names say topic, but the column strings are category_id and category_title, so
		 * queries must use the strings as given.
		 */
		public static final String TOPIC_ID 			= "category_id";
		public static final String TOPIC_TITLE 			= "category_title";
		public static final String INCIDENT_ID 			= "incident_id";
		public static final String INCIDENT_TITLE 		= "incident_title";
		public static final String INCIDENT_LOCATION	= "incident_location";
		public static final String INCIDENT_DESCRIPTION 			= "incident_description";
		public static final String INCIDENT_TIME 	= "incident_time";
		public static final String INCIDENT_MEDIA_LINK 	= "incident_media_link";
		public static final String INCIDENT_MEDIA_TYPE 	= "incident_media_type";
		public static final String INCIDENT_VERIFIED 	= "incident_verified";
		public static final String INCIDENT_MEDIA_DELETED 	= "incident_media_deleted";
		public static final String INCIDENT_PUBKEY 	= "incident_pubkey";
		public static final String INCIDENT_XMLData_ENCRYPTED 	= "incident_XmlData_encrypted";
		public static final String LOCATION_ID			= "location_id";
		public static final String INCIDENT_LONGITUDE		= "incident_longitude";
		public static final String INCIDENT_LAGITUDE		= "incident_latitude";
		public static final String INCIDENT_KEY_ENCRYPTED		= "incident_key_encrypted";
		public static final String INCIDENT_REPORTER		= "incident_reporter";
		public static final String INCIDENT_MEDIA_DATETAKEN		= "incident_media_datetaken";
				
		/**
		 * These add columns to tables built before the columns existed. The current CREATE
		 * statements already include server_id and incident_reporter, so running these on a
		 * freshly created table fails with a duplicate-column error.
		 */
		public static final String alter_table_incidents_for_insert = "ALTER TABLE incident_for_insert ADD server_id INTEGER DEFAULT 1;";
		public static final String alter_table_incidents_for_view = "ALTER TABLE incident_for_view ADD server_id INTEGER DEFAULT 1;";
		
		public static final String alter_table_incidents_for_insert_user = "ALTER TABLE incident_for_insert ADD incident_reporter TEXT ;";
		
		
		/**
		 * IF NOT EXISTS makes a second run a no-op, but it also leaves an older table unchanged,
		 * so missing columns can only come from the ALTER statements. Inserts must supply
		 * category_id, the media-deleted flag, the encrypted XML, the public key and the encrypted
		 * key, which are NOT NULL; media link, server_id and reporter may be null.
		 */
		public static final String CREATE_TABLE_INCIDENTS_FOR_INSERT		=	"create table IF NOT EXISTS "
																				+ TABLE_INCIDENTS_FOR_INSERT + " (" 
																				+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
																				+ TOPIC_ID + " integer not null, "
																				+ INCIDENT_MEDIA_DELETED + " integer not null, "
																				+ INCIDENT_XMLData_ENCRYPTED + " text not null, "
																				+ INCIDENT_MEDIA_LINK 		+ " text, "
																				+ INCIDENT_PUBKEY 		+ " text  not null, "
																				+ CategorySchema.COLUMN_SERVER_ID 		+ " integer, "
																				+ INCIDENT_REPORTER 		+ " text, "
																				+ INCIDENT_KEY_ENCRYPTED 		+ " text not null" + 
																				")";

		/**
		 * Every column except server_id is NOT NULL, so an empty value must be stored as an empty
		 * string rather than null, or the insert fails.
		 */
		public static final String CREATE_TABLE_INCIDENTS_FOR_VIEW		=	"create table IF NOT EXISTS "
																				+ TABLE_INCIDENTS_FOR_VIEW + " (" 
																				+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
																				+ TOPIC_TITLE + " text not null, "
																				+ INCIDENT_TITLE			+ " text not null, "
																				+ INCIDENT_LOCATION 		+ " text not null, "
																				+ INCIDENT_TIME 		+ " text not null, "
																				+ INCIDENT_DESCRIPTION 		+ " text not null, "
																				+ INCIDENT_MEDIA_TYPE + " integer not null, "
																				+ INCIDENT_ID + " integer not null, "
																				+ INCIDENT_MEDIA_LINK + " text not null, "
																				+ INCIDENT_REPORTER + " text not null, "
																				+ CategorySchema.COLUMN_SERVER_ID 		+ " integer, "
																				+ INCIDENT_VERIFIED + " integer not null" + 
																				")";
		
		/**
		 * DELETE without WHERE empties the table but keeps it. With AUTOINCREMENT, the
		 * sqlite_sequence counter is not reset, so if the largest _id was 40, the next row still
		 * gets 41.
		 */
		public static final String TRUNCATE_TABLE_INCIDENT_FOR_INSERT = "DELETE FROM " + TABLE_INCIDENTS_FOR_INSERT +";";
		public static final String TRUNCATE_TABLE_INCIDENT_FOR_VIEW = "DELETE FROM " + TABLE_INCIDENTS_FOR_VIEW +";";

	}
	
	public static final class CategorySchema implements BaseColumns
	{
		public static final String TABLE_NAME 		= "category";
		public static final String TABLE_NAME_NEW 		= "categoryCopy";
		public static final String COLUMN_ID 			= "id";
		public static final String COLUMN_SERVER_ID			= "server_id";
		public static final String COLUMN_ENC_USER_ID			= "enc_user_id";
		public static final String COLUMN_NO_OF_REPORT			= "no_of_report";
        public static final String COLUMN_TITLE 		= "category_title";
        public static final String COLUMN_DESC 			= "category_description";
        public static final String COLUMN_IMG 			= "category_image";
        public static final String COLUMN_FAVORITE 		= "favorite";
        public static final String COLUMN_TYPE 			= "type";
        public static final String COLUMN_INCIDENT_APPROVE 	= "incident_approve";
        public static final String COLUMN_COMMENT_APPROVE 	= "comment_approve";
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static final String DROP_TABLE_NEW = "DROP TABLE IF EXISTS " + TABLE_NAME_NEW;
        
        /**
         * id is a plain INTEGER with no PRIMARY KEY or UNIQUE constraint, so the table accepts
         * duplicate ids.
         */
        public static final String CREATE_TABLE = "CREATE TABLE " + 
        											TABLE_NAME + " (" + 
        											COLUMN_ID 	+ " INTEGER," + 
        											COLUMN_TITLE 	+ " TEXT," +
        											COLUMN_DESC 	+ " TEXT," +
        											COLUMN_IMG 	+ " TEXT," +
        											COLUMN_FAVORITE 		+ " INTEGER, " +
        											COLUMN_INCIDENT_APPROVE + " INTEGER, " +
        											COLUMN_COMMENT_APPROVE + " INTEGER, " +
        	                                        COLUMN_SERVER_ID + " INTEGER, " +
                                                    COLUMN_TYPE + " INTEGER, " +
                                                    COLUMN_NO_OF_REPORT + " INTEGER, " +
                                                    COLUMN_ENC_USER_ID + " TEXT);";
        
        /**
         * Has only the first eight columns of CREATE_TABLE. After the rebuild, the table lacks
         * type, no_of_report and enc_user_id, and their data is gone, until the matching ALTER
         * statements add the columns back.
         */
        public static final String CREATE_TABLE_NEW = "CREATE TABLE " + 
				TABLE_NAME_NEW + " (" + 
				COLUMN_ID 	+ " INTEGER," + 
				COLUMN_TITLE 	+ " TEXT," +
				COLUMN_DESC 	+ " TEXT," +
				COLUMN_IMG 	+ " TEXT," +
				COLUMN_FAVORITE 		+ " INTEGER, " +
				COLUMN_INCIDENT_APPROVE + " INTEGER, " +
				COLUMN_COMMENT_APPROVE + " INTEGER, " +
                COLUMN_SERVER_ID + " INTEGER);";

        /**
         * Copies the eight shared columns by name, so the old table must still have all of them.
         */
        public static final String insert_into = "INSERT INTO " +
        											TABLE_NAME_NEW + "( " + 
        											COLUMN_ID + ", " +
        											COLUMN_TITLE + ", " +
        											COLUMN_DESC + "," +
        											COLUMN_IMG + ", " +
        											COLUMN_FAVORITE + ", " +
        											COLUMN_INCIDENT_APPROVE + ", " + 
        											COLUMN_COMMENT_APPROVE + ", " +
                                					COLUMN_SERVER_ID + " ) SELECT " +
        											COLUMN_ID + ", " +
        											COLUMN_TITLE + ", " +
        											COLUMN_DESC + "," +
        											COLUMN_IMG + ", " +
        											COLUMN_FAVORITE + ", " +
        											COLUMN_INCIDENT_APPROVE + ", " +
        											COLUMN_COMMENT_APPROVE + ", " +
                                					COLUMN_SERVER_ID + " FROM " + TABLE_NAME + ";";

        /**
         * Succeeds only once DROP_TABLE has removed the original category table.
         */
        public static final String rename_table 		= "ALTER TABLE " + TABLE_NAME_NEW + " RENAME TO " + TABLE_NAME;
        /**
         * Existing rows get server_id 1 and type 0, while enc_user_id and no_of_report are null.
         */
        public static final String alter_table_enc_user 		= "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_ENC_USER_ID + " TEXT;";
        public static final String alter_table_server_id 		= "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_SERVER_ID + " INTEGER DEFAULT 1;";
        public static final String alter_table_type 		= "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_TYPE + " INTEGER DEFAULT 0;";
        public static final String alter_table_no_of_report 		= "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_NO_OF_REPORT + " INTEGER;";
        
	}
	
    /**
     * Media rows that carry the incident tables' category_id column and a server_id.
     */
    public static final class MediaSchema implements BaseColumns
    {
        public static final String TABLE_NAME 		= "media";
        public static final String COLUMN_ID 			= "id";
        public static final String COLUMN_MEDIA_PATH 			= "media_path";
        public static final String COLUMN_BITMAP_PATH 			= "bitmap_path";
        public static final String COLUMN_MEDIA_STATUS 			= "media_status";
        public static final String COLUMN_MEDIA_ORIENTATION 			= "media_orientation";
        public static final String COLUMN_MEDIA_TYPE 			= "media_type";
        public static final String COLUMN_MEDIA_K 			= "k";
        
        /**
         * Has no IF NOT EXISTS, so running it on a database that already has a media table fails.
         */
        public static final String CREATE_TABLE		=	"CREATE TABLE " + TABLE_NAME + " (" 
											        		+ COLUMN_ID 			+ " INTEGER PRIMARY KEY AUTOINCREMENT," 
											        		+ COLUMN_MEDIA_PATH	+ " TEXT,"
											        		+ COLUMN_BITMAP_PATH 	+ " TEXT,"
											        		+ COLUMN_MEDIA_STATUS 	+ " INTEGER,"
											        		+ COLUMN_MEDIA_ORIENTATION 	+ " INTEGER,"
											        		+ COLUMN_MEDIA_TYPE 	+ " INTEGER,"
                                                            + IncidentSchema.TOPIC_ID     + " INTEGER,"
											        		+ COLUMN_MEDIA_K 	+ " TEXT,"
											        		+ CategorySchema.COLUMN_SERVER_ID + " INTEGER);";
    }

    public static final class ServerSchema implements BaseColumns
    {
        public static final String TABLE_NAME 		= "server";
        public static final String COLUMN_ID 			= "id";
        public static final String COLUMN_ADDRESS 			= "server_address";

        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;


        /**
         * Each address gets its own autoincrement id; the address column is not unique, so the
         * same address can be stored twice.
         */
        public static final String CREATE_TABLE		=	"CREATE TABLE " + TABLE_NAME + " ("
                + COLUMN_ID 			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_ADDRESS + " TEXT);";

    }
	
}
