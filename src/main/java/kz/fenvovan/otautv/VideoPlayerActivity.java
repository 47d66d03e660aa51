/*
 * Plays the video whose address comes in the "url" intent extra, in a VideoView with a standard
 * MediaController anchored to it, and sends the task to the background on back.
 */
package kz.fenvovan.otautv;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("!!!VideoPlayerActivity", "Are we even here?");
		setContentView(R.layout.activity_video_player);
		VideoView videoView = (VideoView) findViewById(R.id.videoView1);		
		Bundle extras = getIntent().getExtras();		
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		Uri video = Uri.parse(extras.getString("url").replace("\\", ""));
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(video);
		videoView.start();
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, the whole task is moved to the background.
		super.onBackPressed();
		moveTaskToBack(true);
	}
}
