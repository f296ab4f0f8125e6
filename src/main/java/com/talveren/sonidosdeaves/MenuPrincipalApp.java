/*
 * Hosts one fragment at a time in the activity's content root: a sound list, or the player for one
 * of its entries. A list goes in with a plain replace, so Back from a list leaves the activity. A
 * player replaces the list and is put on the back stack, so Back brings that list back. Taps
 * reported through the two list interfaces open the matching player for that position.
 */
package com.talveren.sonidosdeaves;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talveren.sonidosdeaves.Listas.ListaRingtones;
import com.talveren.sonidosdeaves.Listas.ListaSmsYPersonalizados;
import com.talveren.sonidosdeaves.Players.RingtonesPlayer;
import com.talveren.sonidosdeaves.Players.SmsYPersonalizadosPlayer;

import ads.Intersticial;

/**
 * The launcher activity: shows one of the two lists, switched from the menu, and opens the player
 * of the tapped entry on top of it.
 */
public class MenuPrincipalApp extends FragmentActivity
        implements ListaRingtones.InterfaceRingtones, ListaSmsYPersonalizados.InterfaceSms {

    /** Every this many list taps an interstitial is shown. */
    static final int TOQUES_POR_INTERSTICIAL = 5;
    /**
     * Static, so the count is shared by every instance of the activity and survives its
     * re-creation.
     */
    private static int toques;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When re-created, the framework restores the fragments itself.
        if (savedInstanceState == null) {
            mostrarLista(new ListaRingtones());
        }
    }

    /**
     * Increments the count and asks for an interstitial whenever it reaches a multiple of 5: the
     * 5th, 10th and 15th calls ask; the other calls do not.
     */
    public static void countIntersticial() {
        toques++;
        if (toques % TOQUES_POR_INTERSTICIAL == 0) {
            Intersticial.mostrar();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items take the ids of the titles that name them.
        menu.add(Menu.NONE, R.string.titulo_ringtones_y_mezclas, Menu.NONE, R.string.titulo_ringtones_y_mezclas);
        // Because each item id equals its title's string id, a menu action can be matched on that
        // title id alone.
        menu.add(Menu.NONE, R.string.titulo_ringtones_para_sms, Menu.NONE, R.string.titulo_ringtones_para_sms);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Drops a player that is shown over the current list, so the new list is not later covered
        // again by that player when Back is pressed.
        getSupportFragmentManager().popBackStack();
        // Any item other than the SMS title, including an unknown id, shows the ringtones list.
        mostrarLista(item.getItemId() == R.string.titulo_ringtones_para_sms
                ? new ListaSmsYPersonalizados() : new ListaRingtones());
        return true;
    }

    @Override
    public void seleccionRingtones(int position) {
        mostrarReproductor(RingtonesPlayer.getInstance(position));
    }

    @Override
    public void seleccionSms(int position) {
        mostrarReproductor(SmsYPersonalizadosPlayer.getInstance(position));
    }

    private void mostrarLista(Fragment lista) {
        // No back stack entry, so switching lists never piles up old lists behind the new one.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, lista).commit();
    }

    private void mostrarReproductor(Fragment reproductor) {
        // The back stack entry records the replaced list, and popping it restores that list.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, reproductor)
                .addToBackStack(null).commit();
    }
}
