/*
 * Stores, reads, counts and deletes rows of the recent_played table by profile. Each public method
 * calls open() first and close() in a finally block, so no connection stays open between calls and
 * every call reopens the database.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zallafen.insurance.common.data.VideoSummary;

import java.util.ArrayList;

public class RecentPlayedDao extends AbstractDatabaseDao {

	public RecentPlayedDao(Context context) {
		super(context);
	}

	public void clearAll() {

		open();

		try {

			database.delete("recent_played", null, null);
			Log.d("deleted successfully", "deleted successfully");

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			close();
		}
	}

	/**
	 * Returns true whenever delete does not throw, even if no row matched. For (7, "abc") it binds
	 * "7" and "abc" to the two placeholders in that order.
	 */
	public boolean deleteByProfileAndVideo(int profileId, String videoId) {
		open();
		try {

			database.delete("recent_played", "profile_id=? and video_id=?",
					new String[] { Integer.toString(profileId), videoId });
			Log.d("deleted successfully", "deleted successfully");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close();
		}
	}

	/**
	 * Uses the same result rule as the method above, matching on profile only. The number of
	 * deleted rows is logged, not returned.
	 */
	public boolean deleteByProfile(int profileId) {
		open();
		try {

			int deleteCount = database.delete("recent_played",
					"profile_id=?", new String[] { Integer.toString(profileId) });

			Log.d("UserDataAccessObject", "deleted " + deleteCount
					+ "vidoes of " + profileId);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			close();
		}
	}
	
	/**
	 * Returns null rather than an empty list when the profile has no rows. Exceptions are not
	 * caught here, but the finally block still closes the cursor and the database.
	 */
	public ArrayList<VideoSummary> getVideosByProfile(int profileId) {
		open();
		ArrayList<VideoSummary> videos = null;
		Cursor cursor = null;
		try {
			String selectQuery = "select * from recent_played where profile_id = '"
					+ profileId + "'";
			cursor = database.rawQuery(selectQuery, null);
			// looping through all rows and adding to list
			if (cursor != null && cursor.moveToFirst()) {
				videos = new ArrayList<VideoSummary>();
				do {
					VideoSummary video = new VideoSummary();

					// Index 0 is profile_id, and indexes 1 to 5 follow the CREATE TABLE column
					// order in DatabaseHelper, so reordering the columns there shifts these reads.
					video.setVideoId(cursor.getString(1));

					video.setVideoTitle(cursor.getString(2));

					video.setVideoURI(cursor.getString(3));

					video.setTimeStamp(cursor.getString(4));

					video.setVideosId(cursor.getString(5));

					videos.add(video);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return videos;
	}

	/**
	 * Returns 0 both when no rows match and when the query throws.
	 */
	public int countByProfile(int profileId) {
		Cursor cursor;
		int count = 0;
		open();
		try {
			String countQuery = "SELECT COUNT (*) FROM recent_played WHERE profile_id =?";
			cursor = database.rawQuery(countQuery, new String[]{String.valueOf(profileId)});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
		return count;
	}
	
	/**
	 * The values are built before open(), so the database is held only for the insert. A failure
	 * is logged and is not reported to the caller.
	 */
	public void saveVideo(int profileId, String videoId,String videoTitle, String videoUrl, String timeStamp,
			String videosId) {
		
		ContentValues values = new ContentValues();
		values.put("profile_id", profileId);
		values.put("video_id", videoId);
		values.put("video_title", videoTitle);
		values.put("video_url", videoUrl);
		values.put("time_stamp", timeStamp);
		values.put("videos_id", videosId);
		open();
		try {
			database.insert("recent_played", null, values);
			Log.e(RecentPlayedDao.class.getName(), "Data Saved successfully " );
		} catch (Exception e) {
			Log.e(RecentPlayedDao.class.getName(), "Data Saved Failed ");
		} finally {
			close();
		}
	}
}
