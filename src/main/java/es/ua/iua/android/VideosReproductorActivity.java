package es.ua.iua.android;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import es.ua.iua.android.model.data.DataModel;
import es.ua.iua.android.model.domain.VideoDomain;

public class VideosReproductorActivity extends MainMenuActivity {
	
	public static final String PARAM_URI = "uri";
	
	ProgressDialog progress;
	VideoDomain video;
	int lastPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.videos_visor);

		String uri = getIntent().getStringExtra(PARAM_URI);
	    DataModel dataModel = DataModel.getInstance(this);
	    video = dataModel.getVideo(uri);
	}

	protected void onPause() {
      super.onPause();
      
      // The position is read before stopPlayback so onResume can seek back to it; the field starts
      // at 0 for the first start.
      VideoView vvVisor = (VideoView)findViewById(R.id.videos_visor_vvVisor);
      //Guardamos la posición actual del vídeo
      lastPosition = vvVisor.getCurrentPosition();
      vvVisor.stopPlayback();
    }


	protected void onResume() {
    	super.onResume();
    	String descripcion;
    	if (video != null) {
    		setTitle(video.getTitulo());
    		descripcion = video.getResumen();
    	} else {
    		descripcion = getString(R.string.general_Espere);
    	}
        // A dialog of an earlier resume whose video never got prepared goes before the new one.
        if (progress != null)
        	progress.dismiss();
        progress = ProgressDialog.show(this, getString(R.string.videos_Cargando),
        		descripcion);
        // The dialog cannot be cancelled, so the cancel listener that finishes the activity never
        // fires as configured. It stays up until playback is prepared, the activity resumes
        // again or it is destroyed.
        progress.setCancelable(false);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
			
		});
        
        
    	VideoView vvVisor = (VideoView)findViewById(R.id.videos_visor_vvVisor);
    	vvVisor.setMediaController(new MediaController(this));
    	vvVisor.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// Clearing the field stops onDestroy from dismissing the same dialog a second
				// time.
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
			}
		});
    	vvVisor.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
    	vvVisor.setVideoURI(Uri.parse(getIntent().getStringExtra(PARAM_URI)));
    	// Seeking before start resumes from the point saved in onPause.
    	vvVisor.seekTo(lastPosition);
    	vvVisor.start();	    	
    }
	
	protected void onDestroy() {
		super.onDestroy();
        if (progress != null) {
				progress.dismiss();
        	progress = null;
        }

	}
	
}
