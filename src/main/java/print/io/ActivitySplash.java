/*
 * Splash screen that starts the PIO SDK once any version check allows it. A live app compares its
 * installed version code with the server's active version. A newer server version shows an upgrade
 * dialog whose second button exits on a forced upgrade or dismisses the dialog otherwise. Other
 * cases schedule startAfterDelay. That posts a delayed start, which, if the activity is paused by
 * then, sets pendingStart so onResume schedules it again.
 */
package print.io;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;

import print.io.beans.CallbackInfo;
import print.io.beans.Version;
import print.io.network.RestClient;

import unnamed.AppLog;
import unnamed.AppUtils;
import unnamed.ResponseCallback;

public class ActivitySplash extends Activity {
    /**
     * Stays 0 if the package lookup fails.
     */
    private int currentVersionCode = 0;
    private Version activeVersion;
    private View errorDialog;
    /**
     * Handed to PIO.start; both events are ignored here.
     */
    private PIOCallback callback = new PIOCallback() {
        @Override
        public void onCartChange(int cartItemsCount) {
        }

        @Override
        public void onOrderComplete(CallbackInfo callbackInfo) {
        }
    };
    private boolean pendingStart;
    private boolean paused;
    private Animation fadeInAnimation;
    private ImageView logoImage;
    private ImageView splashImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (PIO.getBugSenseKey() != null) {
            BugSenseHandler.initAndStartSession(this, PIO.getBugSenseKey());
        }

        setContentView(R.layout.activity_intro);

        errorDialog = findViewById(R.id.dialog_please_try_again);
        logoImage = (ImageView) findViewById(R.id.imageview_splash_screen_logo);
        splashImage = (ImageView) findViewById(R.id.imageview_splash_screen);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeInAnimation.reset();

        if (PIO.isLiveApplication()) {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                currentVersionCode = packageInfo.versionCode;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }

            // A version code of 0 means the package lookup failed, and the server check is
            // skipped: the SDK starts at once.
            if (currentVersionCode != 0) {
                // The request runs on a thread from AppUtils.startThread, and its result moves to
                // the UI thread because it changes views.
                AppUtils.startThread(RestClient.getActiveVersion(this, new ResponseCallback<Version>() {
                    @Override
                    public void onResponse(final boolean completed, final boolean success, int code, final Version version) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // A request that did not complete also reports a connection error;
                                // a completed but unsuccessful one only shows the try-again
                                // dialog.
                                if (completed) {
                                    if (success) {
                                        activeVersion = version;

                                        // With version code 12 installed and a server version
                                        // number of 13 the upgrade dialog appears; 13 or higher
                                        // installed starts the SDK.
                                        if (currentVersionCode < activeVersion.getNumberOfVersion()) {
                                            ((TextView)findViewById(R.id.textview_upgrade_to)).setText(activeVersion.isForceUpgrade() ? getString(R.string.upgrade_to_force_upgrade, activeVersion.getVersion()) : getString(R.string.upgrade_to, activeVersion.getVersion()));
                                            ((Button)findViewById(R.id.button_no)).setText(activeVersion.isForceUpgrade() ? getString(R.string.exit) : getString(R.string.later));
                                            findViewById(R.id.layout_dialog).setVisibility(View.VISIBLE);
                                        }
                                        else {
                                            startAfterDelay();
                                        }
                                    }
                                    else {
                                        errorDialog.setVisibility(View.VISIBLE);
                                    }
                                }
                                else {
                                    errorDialog.setVisibility(View.VISIBLE);
                                    AppLog.handleConnectionError(ActivitySplash.this);
                                }
                            }
                        });
                    }
                }));
            }
            else {
                startAfterDelay();
            }
        }
        else {
            startAfterDelay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (pendingStart) {
            pendingStart = false;
            startAfterDelay();
        }
    }

    private void startAfterDelay() {
    		final int delayTime;
            // Only an enabled splash gets its timeout, fade-in and image; otherwise the start is
            // still posted with a zero delay.
            if (PIO.isSplashScreenEnabled()) {
                delayTime = PIO.getSplashScreenTimeout();
                // Clearing first makes the fade restart from its beginning when this runs again
                // after a resume.
                logoImage.clearAnimation();
                logoImage.startAnimation(fadeInAnimation);
                splashImage.setVisibility(View.VISIBLE);
            }
            else {
                delayTime = 0;
            }

        // The Handler binds to the calling thread's looper, which is the UI thread for each caller
        // here.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Defer the start until the activity is resumed again
                if (paused) {
                    pendingStart = true;
                    return;
                }

                // If PIO.start throws, the error is shown and the splash stays open.
                try {
                    PIO.start(ActivitySplash.this, callback);
                    finish();
                } catch (PIOException e) {
                    e.printStackTrace();
                    Toast.makeText(ActivitySplash.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, delayTime);
    }

    public void onClickNo(View view) {
        // A null version means no upgrade dialog was shown, so the button does nothing.
        if (activeVersion != null) {
            if (activeVersion.isForceUpgrade()) {
                finish();
            }
            else {
                // The dialog closes, so the start is scheduled once.
                findViewById(R.id.layout_dialog).setVisibility(View.GONE);
                startAfterDelay();
            }
        }
    }

    public void onClickOk(View view) {
        // OK on the error dialog closes the splash without starting the SDK.
        if (errorDialog.isShown()) {
            errorDialog.setVisibility(View.GONE);
        }
        finish();
    }

    public void onClickYes(View view) {
        // The splash and its dialog stay open; with no app to handle the URL the exception is only
        // logged.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PIO.getGooglePlayAppUrl()));
        try {
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
