/*
 * Plays and downloads one ringtone, chosen by index into the RingtonesTitles, RingtonesCategories
 * and RingtonesUrls arrays. getInstance stores the index in the arguments. onCreateView inflates
 * the layout, creates the loading dialog and finds the views. onStart then calls updateView, which
 * wires both buttons with the URL and file name for that index. The first play tap builds a
 * MediaPlayer that streams the URL behind a loading dialog, and later taps toggle pause and start.
 * The download tap queues a DownloadManager request once both storage permissions are granted.
 * onPause pauses playback and onDestroy releases the player.
 */
package com.talveren.sonidosdeaves.Players;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.talveren.sonidosdeaves.R;

import java.io.IOException;
import java.util.Objects;

public class RingtonesPlayer extends Fragment implements MediaPlayer.OnPreparedListener {

    /**
     * Key used both for the index in the arguments Bundle and for the value written in
     * onSaveInstanceState.
     */
    private static final String POSITION = "vol1";
    /**
     * -1 means no position. onStart falls back to this only when the fragment has no arguments.
     */
    private int currentPos = -1;
    /**
     * Null until the first play tap, and null again after the error listener or onDestroy. The
     * play handler reads null as "build a new player".
     */
    MediaPlayer mediaPlayer;
    /**
     * Fetched from the system inside the download handler just before a request is queued.
     */
    DownloadManager downloadManager;
    private ProgressDialog progressDialog;
    private ImageButton buttonPlay;
    private ImageButton buttonDownload;
    /**
     * Set only when the sound is prepared, so it stays at the layout's text until the first
     * successful load.
     */
    private TextView TitleRingtone;
    private TextView TitleCategory;

    //Para recibir argumentos
    public static RingtonesPlayer getInstance(int position) {
        RingtonesPlayer reproductor = new RingtonesPlayer();
        Bundle args = new Bundle();
        // The index travels in the arguments, which the framework keeps when it recreates the
        // fragment through the empty constructor.
        args.putInt(POSITION, position);

        reproductor.setArguments(args);
        return reproductor;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the
     * position then comes back from the kept arguments.
     */
    public RingtonesPlayer() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.reproductor, container, false);

        // The dialog must exist before updateView's handlers call showDialog or dismiss, and
        // onStart, which calls updateView, runs after this.
        start();

        buttonPlay        = view.findViewById(R.id.boton_reprod);
        buttonDownload    = view.findViewById(R.id.boton_desc);

        TitleRingtone     = view.findViewById(R.id.tit_ringtone);
        TitleCategory     = view.findViewById(R.id.tit_category_ringtone);

        return view;
    }

    private void start() {
        //Ventana de Carga
        progressDialog = new ProgressDialog(getContext());
    }
    //Para recibir argumentos
    @Override
    public void onStart() {
        super.onStart();

        Bundle args = getArguments();
        if (args != null) {
            // Instances from getInstance always have arguments, so they take this branch. Each
            // start re-registers the listeners for the same index and keeps any existing player.
            updateView(args.getInt(POSITION));
        } else if (currentPos != -1) {
            updateView(currentPos);
        }

    }

    //Para recibir argumentos
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(POSITION, currentPos);
    }

    /**
     * position must be a valid index into all three Ringtones arrays. For example, a title
     * "Gorrion" gives the label "Gorrion.mp3".
     */
    public void updateView(final int position) {

        final String[] TitleText = getResources().getStringArray(R.array.RingtonesTitles);
        final String[] categoryText = getResources().getStringArray(R.array.RingtonesCategories);
        final String[] urls = getResources().getStringArray(R.array.RingtonesUrls);

        // The URL and file name are worked out once here and captured by both click handlers.
        final String urlRingtone = urls[position];
        final String label = TitleText[position] + ".mp3";

        //Play Y StartPlay
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap prepares the stream asynchronously. Every later tap on a live
                // player only toggles between pause and start.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(@NonNull MediaPlayer mp) {
                            // Starts only while the screen is in front; prepared after the user
                            // left, it waits with the play icon for the next tap.
                            if (isResumed()) {
                                mediaPlayer.start();
                            }
                            // The dialog is dismissed even when the screen is not in front, so it
                            // never stays blocking after preparation.
                            progressDialog.dismiss();

                            TitleRingtone.setText(TitleText[position]);
                            TitleCategory.setText(categoryText[position]);
                            buttonPlay.setImageResource(isResumed()
                                    ? R.drawable.ic_boton_pause : R.drawable.ic_boton_play);
                        }
                    });
                    // A sound that cannot be loaded or played closes the loading dialog and
                    // drops the player, so the next tap tries again.
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            progressDialog.dismiss();
                            buttonPlay.setImageResource(R.drawable.ic_boton_play);
                            mp.release();
                            mediaPlayer = null;
                            return true;
                        }
                    });
                    //Recurso A Reproducir
                    try {
                        mediaPlayer.setDataSource(urlRingtone);
                        mediaPlayer.prepareAsync();
                        // The dialog opens only after prepareAsync was accepted. If setDataSource
                        // throws, no non-cancelable dialog is left open.
                        showDialog();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Tapping while playing pauses and shows the play icon. Tapping while paused
                    // or after the sound ended starts it and shows the pause icon; after
                    // completion, start plays from the beginning.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        buttonPlay.setImageResource(R.drawable.ic_boton_play);
                    } else {
                        mediaPlayer.start();
                        buttonPlay.setImageResource(R.drawable.ic_boton_pause);
                    }
                }
                // Registered on every tap; when the sound ends, the icon returns to play so the
                // next tap toggles correctly.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        buttonPlay.setImageResource(R.drawable.ic_boton_play);
                    }
                });
            }
        });

        //Download
        buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both read and write storage permissions must be granted. Otherwise both are
                // requested with request code 1 and nothing is downloaded, so the user taps again
                // after granting.
                if (ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Uri uri = Uri.parse(urlRingtone);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        downloadManager = (DownloadManager) Objects.requireNonNull(getActivity())
                                .getSystemService(Context.DOWNLOAD_SERVICE);
                    }
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    // The file goes to the shared Music directory under label. Its notification
                    // stays after completion so the finished file can be opened.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, label);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    //Mensaje
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Toast.makeText(getContext(), getString(R.string.mensaje_guardando),
                                Toast.LENGTH_LONG).show();
                    }
                    // The system download service carries out the request, so it goes on even if
                    // this screen closes.
                    downloadManager.enqueue(request);

                } else {
                    //Pedir Permiso
                    ActivityCompat.requestPermissions(getActivity(), new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }

            }
        });

    }

    @Override
    public void onPause() {

        // Leaving the screen pauses a playing sound and shows the play icon. Together with the
        // isResumed check in onPrepared, no sound starts while the screen is away.
        if (mediaPlayer == null) {
            //sin reproductor solo se llama a super.onPause
            super.onPause();
        } else {
            if (mediaPlayer.isPlaying()) {
                //se pone pausa al reproductor
                mediaPlayer.pause();
                buttonPlay.setImageResource(R.drawable.ic_boton_play);
                super.onPause();
            }else if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            } else {
                super.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        // Playback is not resumed here; the user restarts it with the play button.
        super.onResume();
    }

    /**
     * Frees the player's decoder and stream once the screen is gone.
     */
    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Not cancelable, so only the prepared or error callback closes it. The content is set after
     * show() because showing builds the default layout, which would replace an earlier one.
     */
    private void showDialog() {
        //Layout progressBar
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setContentView(R.layout.mensaje_de_carga);
    }

    @Override
    public void onPrepared(@NonNull MediaPlayer mp) {
        mediaPlayer.start();
    }

}
