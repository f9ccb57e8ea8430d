/*
 * Defines the table name, column names, content URI, MIME types and column positions that code
 * uses to reach the pdatask table through MoREContentProvider.
 */
package adlog.more.transport.model;

import adlog.more.transport.data.MoREContentProvider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class pdatask {

	/**
	 * Implementing BaseColumns adds the standard _id column name, which ID_COLUMN at position 0
	 * refers to.
	 */
	public static final class pdatasks implements BaseColumns {
		/**
		 * The private constructor keeps this holder of constants from being instantiated.
		 */
		private pdatasks() {
		}

		public static final String PDATASK_NAME = "pdatask";
        public static final String TASKID_NAME = "taskid";
        public static final String TASKACTION_NAME = "taskaction";
        public static final String TASKVALUE_NAME = "taskvalue";
        public static final String TIMESTAMP_NAME = "timestamp";
        public static final String STATUS_NAME = "status";
        
		public static final Uri PDATASK_URI = Uri.parse("content://"
				+ MoREContentProvider.AUTHORITY + "/" + PDATASK_NAME);
		public static final Uri CONTENT_URI = PDATASK_URI;

		/**
		 * Sorts the newest timestamp first.
		 */
		public static final String DEFAULT_SORT_ORDER = "TIMESTAMP DESC";

		/**
		 * The directory type describes a cursor of many rows, while CONTENT_PDATASK_TYPE below
		 * uses the item base type for a single row.
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE +
			"/vnd.adlog." + PDATASK_NAME;

		public static final String CONTENT_PDATASK_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE +
			"/vnd.adlog." + PDATASK_NAME;

	}

	/**
	 * These positions hold only for a projection listing _id, taskid, taskaction, taskvalue,
	 * timestamp and status in that order.
	 */
	public static final int ID_COLUMN = 0;
	public static final int TASKID_COLUMN = 1;
	public static final int TASKACTION_COLUMN = 2;
	public static final int TASKVALUE_COLUMN = 3;
	public static final int TIMESTAMP_COLUMN = 4;
	public static final int STATUS_COLUMN = 5;

}
