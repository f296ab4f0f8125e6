/*
 * Plays and downloads one SMS sound, chosen by index into the SmsTitles, SmsCategories and SmsUrls
 * arrays. getInstance puts the index in the arguments. onCreateView inflates the layout, creates
 * the loading dialog and finds the views. onStart calls updateView, which binds the play and
 * download buttons to that entry's URL and file name. The first play tap creates a MediaPlayer
 * that streams the URL behind a loading dialog, and later taps switch between pause and start. The
 * download tap queues a DownloadManager request once storage permissions are granted. onPause
 * pauses a playing sound and onDestroy releases the player.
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

public class SmsYPersonalizadosPlayer extends Fragment implements MediaPlayer.OnPreparedListener {

    /**
     * Bundle key shared by the arguments and the saved instance state for the index.
     */
    private static final String POSITION = "vol2";
    /**
     * -1 stands for no position. onStart uses this only when no arguments are set.
     */
    private int currentPos = -1;
    /**
     * Stays null until the first play tap, and is cleared by the error listener and onDestroy.
     * Null sends the next tap down the create branch.
     */
    MediaPlayer mediaPlayer;
    /**
     * Looked up inside the download handler right before the request is queued.
     */
    DownloadManager downloadManager;
    private ProgressDialog progressDialog;
    private ImageButton buttonPlay;
    private ImageButton buttonDownload;
    /**
     * Gets its text only when the sound has been prepared.
     */
    private TextView TitleRingtone;
    private TextView TitleCategory;

    //Para recibir argumentos
    public static SmsYPersonalizadosPlayer getInstance(int position) {
        SmsYPersonalizadosPlayer reproductor = new SmsYPersonalizadosPlayer();
        Bundle args = new Bundle();
        // Keeping the index in the arguments lets it survive recreation, which goes through the
        // empty constructor.
        args.putInt(POSITION, position);

        reproductor.setArguments(args);
        return reproductor;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor; the index
     * comes back from the retained arguments.
     */
    public SmsYPersonalizadosPlayer() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.reproductor, container, false);

        // Creates the dialog here so it exists before any handler wired in onStart can show or
        // dismiss it.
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
            // getInstance always sets arguments, so this branch is the usual one. Each start
            // rebinds the listeners to the same index without touching an existing player.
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
     * position must be a valid index into the SmsTitles, SmsCategories and SmsUrls arrays. For
     * example, a title "Gorrion" is saved as "Gorrion.mp3".
     */
    public void updateView(final int position) {

        final String[] TitleText = getResources().getStringArray(R.array.SmsTitles);
        final String[] categoryText = getResources().getStringArray(R.array.SmsCategories);
        final String[] urls = getResources().getStringArray(R.array.SmsUrls);

        // Computed once per updateView and shared by the play and download handlers.
        final String urlRingtone = urls[position];
        final String label = TitleText[position] + ".mp3";

        //Play Y StartPlay
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no player yet, the tap builds one and prepares it asynchronously. Otherwise
                // it only toggles playback.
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
                            // Dismissed whether or not the screen is in front, so the
                            // non-cancelable dialog cannot stay open after preparation.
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
                        // Shown only after prepareAsync returned. A throwing setDataSource never
                        // opens a dialog that no callback would close.
                        showDialog();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Tap while playing pauses and shows the play icon. Tap while paused or
                    // finished starts the sound and shows the pause icon; a finished sound
                    // restarts from the beginning.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        buttonPlay.setImageResource(R.drawable.ic_boton_play);
                    } else {
                        mediaPlayer.start();
                        buttonPlay.setImageResource(R.drawable.ic_boton_pause);
                    }
                }
                // Set on each tap; when playback ends, the icon goes back to play so the next tap
                // starts it again.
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

                // Needs both read and write storage permissions. Otherwise both are requested with
                // code 1 and this tap downloads nothing, so another tap is needed after the grant.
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
                    // Saves into the public Music directory under label. The notification stays
                    // visible after completion.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, label);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    //Mensaje
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Toast.makeText(getContext(), getString(R.string.mensaje_guardando),
                                Toast.LENGTH_LONG).show();
                    }
                    // The system service does the transfer, so the download continues after this
                    // fragment goes away.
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

        // When the screen loses focus, a playing sound is paused and the icon reset. Together with
        // isResumed in onPrepared, nothing starts playing while the screen is away.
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
        // No playback restarts on return; the user presses play again.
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
     * Not cancelable, so only the prepared or error callback dismisses it. The content is set
     * after show() because showing installs the default layout, which would override an earlier
     * one.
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
