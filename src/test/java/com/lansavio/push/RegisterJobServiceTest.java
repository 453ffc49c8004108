/*
 * Checks that starting the login screen schedules exactly one job for RegisterJobService. The test
 * then runs that job by hand with JobParameters built by reflection, and reads the device
 * registration recorded in TestSupport.PUSH. That registration must carry the device token, the
 * FCM provider, the android platform and subscribed true, and the last app id recorded must match
 * the string resource.
 */
package com.lansavio.push;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import com.alberix.ManupatraAndroid.Activity.LoginActivity;
import com.alberix.ManupatraAndroid.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 20: the login screen's start schedules the registration job, which registers the device. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The parameters the platform hands to the job (SDK 35 constructor). */
    private static JobParameters paramsFor(JobInfo job) {
        // The constructor is not public, so it is called by reflection. The argument types must
        // match its signature exactly; only the job id and extras carry values, and the rest are
        // null, 0 or false.
        return ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null),
                ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()),
                ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, null),
                ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null),
                ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
    }

    @Test
    public void loginStartRegistersDeviceWithPushApi() {
        // setup() runs create, start and resume, and the job is scheduled somewhere along that
        // path.
        Robolectric.buildActivity(LoginActivity.class).setup();
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        // Exactly one pending job, so scheduling does not stack duplicates.
        assertEquals(1, jobs.size());
        JobInfo job = jobs.get(0);
        assertEquals(RegisterJobService.class.getName(), job.getService().getClassName());

        // Taking the count first lets the test pick out the registration this job sends.
        int before = TestSupport.PUSH.registrations().size();
        // onStartJob returns true, which means the work continues after the call returns, so the
        // test polls for the registration.
        assertTrue(Robolectric.setupService(RegisterJobService.class).onStartJob(paramsFor(job)));
        TestSupport.waitUntil(() -> TestSupport.PUSH.registrations().size() > before);

        JsonObject registration = TestSupport.PUSH.registrations().get(before);
        // The token sent must equal the one held in Lansavio.deviceToken.
        assertEquals(Lansavio.deviceToken, registration.get("token").getAsString());
        assertEquals("FCM", registration.get("provider").getAsString());
        assertEquals("android", registration.get("platform").getAsString());
        assertTrue(registration.get("subscribed").getAsBoolean());
        List<String> appIds = TestSupport.PUSH.appIds();
        // The last app id is compared, since earlier runs may have recorded others.
        assertEquals(app.getString(R.string.lansavio_app_id), appIds.get(appIds.size() - 1));
    }
}
