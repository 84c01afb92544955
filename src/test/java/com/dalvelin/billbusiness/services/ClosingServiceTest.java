package com.dalvelin.billbusiness.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Process;

import com.dalvelin.billbusiness.AppTestBase;
import com.dalvelin.billbusiness.MainActivity;
import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.activities.LoginActivity;
import com.dalvelin.billbusiness.fragment.profile.LoginFragment;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.orhanobut.hawk.Hawk;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ClosingServiceTest extends AppTestBase {

    /**
     * Installs the manifest's providers (FirebaseInitProvider) as Android does when the process starts; Robolectric
     * does not. FirebaseApp's instances are static and would outlive this test's application, so they go first.
     */
    @Before
    @SuppressWarnings("unchecked")
    public void startProcess() throws Exception {
        FirebaseApp.clearInstancesForTest();
        Application app = RuntimeEnvironment.getApplication();
        // Every provider declared in the manifest is created, as the system would do at process
        // start.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
    }

    /** Signs a fresh member in and waits until their accounts are stored. */
    private static void signedIn() {
        signIn(newUser(), "secret1");
        waitFor(() -> Hawk.contains("userAccounts"));
    }

    /** Removes the app's task while this process has the given importance. */
    private static void removeTask(int importance) {
        Application app = RuntimeEnvironment.getApplication();
        RunningAppProcessInfo process = new RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.importance = importance;
        // This process is the only one listed, with the importance under test.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        // The service is created fresh. onTaskRemoved is given null as the removed task's intent.
        Robolectric.buildService(ClosingService.class).create().get().onTaskRemoved(null);
    }

    @Test
    public void removingTheTaskInTheBackgroundSignsOut() {
        signedIn();
        // Signing in is what starts ClosingService.
        assertEquals(ClosingService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // FirebaseInitProvider set Firebase up from the manifest and the placeholder strings.
        assertEquals("billbusiness-placeholder", FirebaseApp.getInstance().getOptions().getProjectId());
        // Messaging auto-init is on while a member is signed in.
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());

        // With the task gone, only the service's foreground notification keeps the process up.
        removeTask(RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE);
        // Sign-out turns auto-init off and drops the cached accounts.
        assertFalse(FirebaseMessaging.getInstance().isAutoInitEnabled());
        assertFalse(Hawk.contains("userAccounts"));

        LoginActivity login = launch();
        assertTrue(shown(login, R.id.login_frame) instanceof LoginFragment);
        // No started activity means the app did not skip ahead to MainActivity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void removingTheTaskWhileOnScreenKeepsTheSignIn() {
        signedIn();
        removeTask(RunningAppProcessInfo.IMPORTANCE_FOREGROUND); // also what Robolectric reports when nothing is set
        // A foreground process keeps the cached data.
        assertTrue(Hawk.contains("userAccounts"));
        // follow succeeds only if the launch still goes on to MainActivity.
        follow(launch(), MainActivity.class);
    }
}
