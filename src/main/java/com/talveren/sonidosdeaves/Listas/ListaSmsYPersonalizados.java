/*
 * Shows the SMS sound catalogue as a list and sends taps to the host activity. onAttach requires
 * the host to implement InterfaceSms. onCreateView fills PojoVar items from the SmsTitles,
 * SmsCategories and SmsUrls arrays and shows them with AdapterVar, reusing the ringtone list
 * layout and its ListView id. A tap counts the click through MenuPrincipalApp.countIntersticial
 * before passing the position on. onResume sets the screen title.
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

public class ListaSmsYPersonalizados extends Fragment {

    private ListView listView;
    private ArrayList<PojoVar> pojoVar;
    private InterfaceSms implementarSms;

    public interface InterfaceSms {

        /**
         * Receives the tapped row index, which indexes the three Sms arrays the same way.
         */
        void seleccionSms(int position);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The cast fails at attach time when the host lacks InterfaceSms, and it is rethrown
            // with a message naming the interface.
            implementarSms = (InterfaceSms) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "implementar InterfaceSms");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lista_ringtones, container, false);


        String [] ringtoneTitles = getResources().getStringArray(R.array.SmsTitles);
        String [] ringtoneCategories = getResources().getStringArray(R.array.SmsCategories);
        String [] ringtoneUrls = getResources().getStringArray(R.array.SmsUrls);

        pojoVar = new ArrayList<>();

        // The loop runs over the titles array. The category and URL arrays must be at least that
        // long, or indexing throws ArrayIndexOutOfBoundsException.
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
        
                // The position matches the array index because items follow array order; the first
                // row passes 0.
                implementarSms.seleccionSms(position);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is reapplied on every resume, so returning from another screen restores the SMS
        // title.
        getActivity().setTitle(R.string.titulo_ringtones_para_sms);
    }
}
