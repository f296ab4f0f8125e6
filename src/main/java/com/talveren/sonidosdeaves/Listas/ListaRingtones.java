/*
 * Shows the ringtone catalogue as a list and passes taps to the host activity. onAttach casts the
 * host to InterfaceRingtones. onCreateView builds one PojoVar per entry of three parallel
 * string-array resources and shows them through AdapterVar. Each tap first counts the click
 * through MenuPrincipalApp.countIntersticial and then hands the row position to the host. onResume
 * sets the screen title.
 */
package com.talveren.sonidosdeaves.Listas;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.talveren.sonidosdeaves.Adapter.AdapterVar;
import com.talveren.sonidosdeaves.MenuPrincipalApp;
import com.talveren.sonidosdeaves.Pojo.PojoVar;
import com.talveren.sonidosdeaves.R;

import java.util.ArrayList;

public class ListaRingtones extends Fragment {

    private ListView listView;
    private ArrayList<PojoVar> pojoVar;
    private InterfaceRingtones implementarRingtones;

    /**
     * The host activity implements this callback; it receives the tapped row index, which is also
     * the index into the RingtonesTitles, RingtonesCategories and RingtonesUrls arrays.
     */
    public interface InterfaceRingtones {
        void seleccionRingtones(int position);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement InterfaceRingtones fails here at attach time with a
            // ClassCastException, not later when a row is tapped.
            implementarRingtones = (InterfaceRingtones) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "implementar InterfaceRingtones");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.lista_ringtones, container, false);

        String [] ringtoneTitles = getResources().getStringArray(R.array.RingtonesTitles);
        String [] ringtoneCategories = getResources().getStringArray(R.array.RingtonesCategories);
        String [] ringtoneUrls = getResources().getStringArray(R.array.RingtonesUrls);

        pojoVar = new ArrayList<>();

        // The titles array sets the count, so the category and URL arrays need at least as many
        // entries. With three titles, items 0 to 2 each take element i from all three arrays.
        for (int i = 0; i < ringtoneTitles.length; i++) {
            pojoVar.add(new PojoVar(ringtoneTitles[i], ringtoneCategories[i], ringtoneUrls[i]));
        }

        AdapterVar adapterVar = new AdapterVar(getContext(), pojoVar);
        listView = rootView.findViewById(R.id.listado_de_ringtones);
        listView.setAdapter(adapterVar);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Registrar Click
                MenuPrincipalApp.countIntersticial();

                // Items were added in array order, so the row position equals the array index.
                // Tapping the third row passes 2.
                implementarRingtones.seleccionRingtones(position);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs each time the fragment returns to the front, so the title comes back after
        // another screen changed it.
        getActivity().setTitle(R.string.titulo_ringtones_y_mezclas);
    }
}
