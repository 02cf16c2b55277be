/*
 * Plays the video whose URI string arrives in the "video_to_play" extra. When it finishes, the
 * screen returns RESULT_OK and closes with a fade, and each resume records the screen view.
 */
package print.io;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import print.io.superactivities.SuperActivity;

import unnamed.AnalyticsTracker;

public class ActivityAnimatedHelp extends SuperActivity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animated_help);
        videoView = ((VideoView) findViewById(R.id.animated_help));
        // A transparent background lets the layout behind the view show until video frames are
        // drawn.
        videoView.setBackgroundColor(Color.TRANSPARENT);
        Intent intent = getIntent();
        if (intent != null) {
            String videoName = intent.getStringExtra("video_to_play");
            videoView.setVideoURI(Uri.parse(videoName));
            videoView.requestFocus();
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    setResult(RESULT_OK);
                    finish();
                    // Called after finish so that the fade animations apply to this activity's
                    // exit.
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
            videoView.start();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking here rather than in onCreate counts every return to the screen, not only the
        // first creation.
        AnalyticsTracker.getInstance(this).trackScreen("Animated Help");
    }
}
