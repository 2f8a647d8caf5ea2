/*
 * Binder callback contract through which the remote app set service returns a Status and a zzc
 * result.
 */
package app.appset;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

public interface AppSetIdCallback extends IInterface {

  void onResult(Status status, com.google.android.gms.appset.zzc info);

}
