/*
 * Turns a list of PojoVar items into list rows: each position gets an items_lista_individual row
 * showing that item's title and category.
 */
package com.talveren.sonidosdeaves.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talveren.sonidosdeaves.Pojo.PojoVar;
import com.talveren.sonidosdeaves.R;

import java.util.List;

public class AdapterVar extends ArrayAdapter<PojoVar> {

    public AdapterVar(Context context, List<PojoVar> objects) {
        super(context, R.layout.items_lista_individual, objects);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        // A new row is inflated on every call and replaces convertView. With a null parent the
        // root layout params of the row are not applied from a container.
        convertView = layoutInflater.inflate(R.layout.items_lista_individual, null);

        TextView title = convertView.findViewById(R.id.texto_del_titulo);
        TextView category = convertView.findViewById(R.id.texto_la_categoria);

        // getItem(position) reads from the list given to the constructor, so row n shows element n
        // of that list.
        title.setText(getItem(position).getTitle());
        category.setText(getItem(position).getCategory());

        return convertView;

    }
}
