/*
 * Tests the app-set ID path two ways: with Play services unavailable under Robolectric, where the
 * primary client fails and AppSetIdProvider answers with the kept fallback ID, and over an
 * in-process binder that plays the service side. fetch builds that binder, checks the request's
 * header and parcelable, and answers by calling back through the given callback binder with a
 * status and an answer, which AppSetIdTaskCallback turns into the task's result or an
 * ApiException.
 */
package app.appset;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.appset.zza;
import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(com.obvivik.newsrucoil.AppTestRunner.class)
public class AppSetIdTest {

    private static AppSetIdInfo await(Task<AppSetIdInfo> task) {
        // Idles the main looper first, so a task completed by posted work is done before getResult
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return task.getResult();
    }

    @Test
    public void unavailablePlayServicesAnswersWithKeptFallbackId() {
        Context context = RuntimeEnvironment.getApplication();
        Task<AppSetIdInfo> primary =
                new AppSetClient(context, GoogleApiAvailabilityLight.getInstance()).getAppSetIdInfo();
        // The primary task has already failed with an ApiException without any looper idling.
        assertEquals(17, ((ApiException) primary.getException()).getStatusCode());
        AppSetIdProvider provider = new AppSetIdProvider(context);
        AppSetIdInfo info = await(provider.getAppSetIdInfo());
        assertEquals(AppSetIdInfo.SCOPE_APP, info.getScope());
        assertFalse(info.getId().isEmpty());
        // A second call gives the same ID, so the ID is kept rather than made anew.
        assertEquals(info.getId(), await(provider.getAppSetIdInfo()).getId());
    }

    /** An in-process app-set service that answers every request with the given status and info. */
    private static Task<AppSetIdInfo> fetch(Status status, zzc answer) {
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.appset.internal.IAppSetService");
                // The request parcelable must arrive non-null behind ParcelHelper's flag, and the
                // callback binder comes right after it.
                assertNotNull(ParcelHelper.readParcelable(data, zza.CREATOR));
                IBinder callback = data.readStrongBinder();
                Parcel parcel = Parcel.obtain();
                // The callback's own interface token goes first, then status and answer with
                // ParcelHelper's null flags, the layout the callback reads.
                parcel.writeInterfaceToken("com.google.android.gms.appset.internal.IAppSetIdCallback");
                ParcelHelper.writeParcelable(parcel, status);
                ParcelHelper.writeParcelable(parcel, answer);
                try {
                    // The incoming code is reused for the callback, and a null reply parcel means
                    // no answer is read back.
                    callback.transact(code, parcel, null, 0);
                } catch (Exception e) {
                    throw new AssertionError(e);
                } finally {
                    parcel.recycle();
                }
                reply.writeNoException();
                return true;
            }
        };
        TaskCompletionSource<AppSetIdInfo> source = new TaskCompletionSource<>();
        // Transacting on an in-process Binder runs onTransact at once on this thread, so the task
        // is already complete when returned.
        new AppSetServiceClient(service).fetchAppSetId(new zza(null, null), new AppSetIdTaskCallback(null, source));
        return source.getTask();
    }

    @Test
    public void binderAnswerCompletesTheTask() {
        AppSetIdInfo info = fetch(Status.RESULT_SUCCESS, new zzc("id-1", AppSetIdInfo.SCOPE_DEVELOPER)).getResult();
        assertEquals("id-1", info.getId());
        assertEquals(AppSetIdInfo.SCOPE_DEVELOPER, info.getScope());
        // A failure status with a null answer makes the task fail with an ApiException carrying
        // that status code, here 43001.
        Task<AppSetIdInfo> failed = fetch(new Status(43001), null);
        assertEquals(43001, ((ApiException) failed.getException()).getStatusCode());
    }
}
