/*
 * Robolectric tests that start the app from its launch intent and drive it through list rows, the
 * options menu and Back. Each static helper idles the main looper after acting, so queued fragment
 * transactions have run before anything is asserted. PlayersTest reuses launch, tapRow,
 * chooseFromMenu, back and shown.
 */
package com.talveren.sonidosdeaves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talveren.sonidosdeaves.Players.RingtonesPlayer;
import com.talveren.sonidosdeaves.Players.SmsYPersonalizadosPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ads.Intersticial;

@RunWith(RobolectricTestRunner.class)
public class MenuPrincipalAppTest {

    /** Starts the app the way the launcher does. */
    public static ActivityController<MenuPrincipalApp> launch() {
        // The launch intent is resolved from the manifest, so the assert below also checks that
        // MenuPrincipalApp is the launcher activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.talveren.sonidosdeaves");
        assertEquals(MenuPrincipalApp.class.getName(), launch.getComponent().getClassName());
        ActivityController<MenuPrincipalApp> controller =
                Robolectric.buildActivity(MenuPrincipalApp.class, launch).setup();
        // Runs the list fragment transaction that onCreate committed before the caller inspects
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static void tapRow(MenuPrincipalApp app, int position) {
        // Both lists use the same ListView id. getChildAt only finds rows that are laid out, so
        // the position must be on screen.
        ListView list = app.findViewById(R.id.listado_de_ringtones);
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the list named by the given title from the activity's options menu. */
    public static void chooseFromMenu(MenuPrincipalApp app, int title) {
        Menu menu = shadowOf(app).getOptionsMenu();
        // Works because the activity gives each item its title's string id; the call returns false
        // if no such item exists.
        assertTrue(menu.performIdentifierAction(title, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void back(MenuPrincipalApp app) {
        app.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment shown(MenuPrincipalApp app) {
        // Whatever fragment is in the content root: a list, or a player while one is open.
        return app.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void assertList(MenuPrincipalApp app, int title, int titles, int categories) {
        // The activity title must already name the list.
        assertEquals(app.getString(title), app.getTitle().toString());
        String[] titleTexts = app.getResources().getStringArray(titles);
        String[] categoryTexts = app.getResources().getStringArray(categories);
        ListView list = app.findViewById(R.id.listado_de_ringtones);
        // Expects every entry to be laid out as a row, so a list longer than the screen would fail
        // this count.
        assertEquals(titleTexts.length, list.getChildCount());
        for (int i = 0; i < titleTexts.length; i++) {
            TextView rowTitle = list.getChildAt(i).findViewById(R.id.texto_del_titulo);
            TextView rowCategory = list.getChildAt(i).findViewById(R.id.texto_la_categoria);
            assertEquals(titleTexts[i], rowTitle.getText().toString());
            assertEquals(categoryTexts[i], rowCategory.getText().toString());
        }
    }

    @Test
    public void startShowsTheRingtonesList() {
        assertList(launch().get(), R.string.titulo_ringtones_y_mezclas,
                R.array.RingtonesTitles, R.array.RingtonesCategories);
    }

    @Test
    public void menuSwitchesBetweenTheLists() {
        MenuPrincipalApp app = launch().get();
        chooseFromMenu(app, R.string.titulo_ringtones_para_sms);
        assertList(app, R.string.titulo_ringtones_para_sms, R.array.SmsTitles, R.array.SmsCategories);

        chooseFromMenu(app, R.string.titulo_ringtones_y_mezclas);
        assertList(app, R.string.titulo_ringtones_y_mezclas,
                R.array.RingtonesTitles, R.array.RingtonesCategories);
    }

    @Test
    public void tapOpensThatListsPlayerForTheRowAndBackReturns() {
        MenuPrincipalApp app = launch().get();
        tapRow(app, 2);
        assertTrue(shown(app) instanceof RingtonesPlayer);
        // The player keeps the tapped position under the key vol1 (vol2 for the SMS player).
        assertEquals(2, shown(app).getArguments().getInt("vol1"));
        back(app);
        assertEquals(app.getString(R.string.titulo_ringtones_y_mezclas), app.getTitle().toString());

        chooseFromMenu(app, R.string.titulo_ringtones_para_sms);
        tapRow(app, 1);
        assertTrue(shown(app) instanceof SmsYPersonalizadosPlayer);
        assertEquals(1, shown(app).getArguments().getInt("vol2"));
        back(app);
        // Back returns to the SMS list, not to ringtones, because the menu replaced the list
        // without adding a back stack entry.
        assertList(app, R.string.titulo_ringtones_para_sms, R.array.SmsTitles, R.array.SmsCategories);
    }

    @Test
    public void interstitialIsAskedForAtTheCountedTap() {
        MenuPrincipalApp app = launch().get();
        // The count lives in a static field, so it may start part-way through a round.
        int asked = Intersticial.pedidos;
        // Taps of earlier tests count too: tap up to the first interstitial, then count a round.
        for (int i = 0; i < MenuPrincipalApp.TOQUES_POR_INTERSTICIAL && Intersticial.pedidos == asked; i++) {
            tapRow(app, 0);
            // Back returns to the list, because tapRow needs the list on screen.
            back(app);
        }
        assertEquals(asked + 1, Intersticial.pedidos);
        for (int i = 1; i < MenuPrincipalApp.TOQUES_POR_INTERSTICIAL; i++) {
            tapRow(app, 0);
            back(app);
            assertEquals(asked + 1, Intersticial.pedidos);
        }
        tapRow(app, 0);
        assertEquals(asked + 2, Intersticial.pedidos);
    }

    @Test
    public void recreatedPlayerShowsTheSameEntry() {
        ActivityController<MenuPrincipalApp> controller = launch();
        tapRow(controller.get(), 1);
        // On re-creation onCreate skips adding a list, and the restored player keeps its
        // arguments.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(controller.get()) instanceof RingtonesPlayer);
        assertEquals(1, shown(controller.get()).getArguments().getInt("vol1"));
    }
}
