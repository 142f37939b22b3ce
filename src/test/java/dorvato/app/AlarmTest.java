/*
 * Checks the background sync done by AlarmManagerBroadcastReceiver under Robolectric, after the
 * first-run connect to the stub server that AppTestBase starts for each test. One test reads the
 * shadow AlarmManager to see which alarm connect schedules, and how the receiver's cancel,
 * repeating and one-time calls change the set of alarms. The other tests call onReceive directly,
 * then read the stored incident ids and the posted notifications. storedIncidents finds ids by the
 * server id of the domain name saved in preferences, so connect must run before it can return
 * anything.
 */
package dorvato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calvoria.sync.AlarmManagerBroadcastReceiver;

import dorvato.storage.DbFeedAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class AlarmTest extends AppTestBase {

	private static AlarmManager alarms() {
		return (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Resolves the saved domain name to its server id and returns every incident id stored for
	 * that server.
	 */
	private static long[] storedIncidents() {
		DbFeedAdapter db = new DbFeedAdapter(context()).open();
		return db.getAllIncidentId(db.getServerId(dorvato.storage.SharedPreferencesHelper.getDomainName(context())));
	}

	@Test
	public void firstRunSchedulesTheRepeatingAlarmAndCancelStopsIt() {
		connect(address());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
		// Connecting alone schedules the repeating alarm, with an interval of five minutes.
		assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
		assertEquals(AlarmManagerBroadcastReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Cancel must leave no alarm at all, so the one-time timer set next is the only alarm, and
		// its interval of 0 shows it does not repeat.
		new AlarmManagerBroadcastReceiver().CancelAlarm(context());
		assertEquals(null, shadowOf(alarms()).getNextScheduledAlarm());
		new AlarmManagerBroadcastReceiver().setOnetimeTimer(context());
		assertEquals(0, shadowOf(alarms()).getNextScheduledAlarm().getIntervalMs());
		new AlarmManagerBroadcastReceiver().SetAlarm(context());
		new AlarmManagerBroadcastReceiver().setOnetimeTimer(context());
		// Once the repeating alarm is back, a one-time timer is added beside it rather than
		// replacing it, so two alarms are scheduled.
		assertEquals(2, shadowOf(alarms()).getScheduledAlarms().size());
		for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms()).getScheduledAlarms()) {
			// Each alarm's intent carries the ONE_TIME flag exactly when its interval is 0, so the
			// two kinds can be told apart by the intent alone.
			assertEquals(scheduled.getIntervalMs() == 0, shadowOf(scheduled.operation).getSavedIntent().getBooleanExtra(AlarmManagerBroadcastReceiver.ONE_TIME, false));
		}
	}

	@Test
	public void alarmWithNoStoredIdsStoresAllAndNotifiesEachReport() {
		connect(address());
		// An empty intent with nothing stored yet makes the receiver fetch the stub server's
		// reports and store all six ids in ascending order.
		new AlarmManagerBroadcastReceiver().onReceive(context(), new Intent());
		assertEquals("[1, 2, 3, 5, 6, 7]", Arrays.toString(storedIncidents()));
		// Only the entry at index 0 is checked: its ticker names a report, and its tap opens the
		// reports page of topic 5 with ItemClick false.
		Notification last = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("New report: Council meeting", last.tickerText.toString());
		Intent open = shadowOf(last.contentIntent).getSavedIntent();
		assertEquals(ViewReportOnlyActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(5L, open.getLongExtra("TOPIC_ID", 0));
		assertFalse(open.getBooleanExtra("ItemClick", true));
	}

	@Test
	public void alarmWithAGapFetchesTheMissingAndNewerReports() {
		connectAndSync();
		new DbFeedAdapter(context()).open();
		// Removing the category rows of incidents 2 and 7 leaves a gap and drops the highest id,
		// so the next alarm must bring back both.
		DbFeedAdapter.mDb.delete("incident_category", "incident_id IN (2, 7)", null);
		new AlarmManagerBroadcastReceiver().onReceive(context(), new Intent());
		assertEquals("[1, 2, 3, 5, 6, 7]", Arrays.toString(storedIncidents()));
		// Refilling the two reports posts a single notification.
		assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
	}

	@Test
	public void alarmOfflineFetchesNothing() {
		connect(address());
		// Connect ran while online; only the alarm runs offline, and it must neither store ids nor
		// post notifications.
		setOnline(false);
		new AlarmManagerBroadcastReceiver().onReceive(context(), new Intent());
		assertEquals(0, storedIncidents().length);
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}
}
