/*
 * Links a bound service to a LoginActivity. On connect it casts the binder to ServiceBinder,
 * passes its service to LoginActivity.a and calls LoginActivity.b. It then calls the activity's
 * a() only when d(...) accepts a new LoginConnectedCallback and returns true. On disconnect it
 * passes null where the bound service went before.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.paypal.android.sdk.payments.LoginActivity;
import com.paypal.android.sdk.payments.PayPalService;

public final class LoginServiceConnection implements ServiceConnection {
  final LoginActivity loginActivity;

  public LoginServiceConnection(LoginActivity activity) {
    this.loginActivity = activity;
  }

  public final void onServiceConnected(ComponentName name, IBinder binder) {
    new StringBuilder().append(LoginActivity.class.getSimpleName()).append(".onServiceConnected");
    // The cast requires the bound service to return a ServiceBinder from onBind; any other binder
    // throws ClassCastException here.
    LoginActivity.a(this.loginActivity, ((ServiceBinder)binder).service);
    LoginActivity.b(this.loginActivity);
    if (LoginActivity.d(this.loginActivity).a(new LoginConnectedCallback(this)))
      this.loginActivity.a();
  }

  public final void onServiceDisconnected(ComponentName name) {
    LoginActivity.a(this.loginActivity, (PayPalService) null);
  }
}
