package kz.fenvovan.otautv.UI.About;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Locale;

import kz.fenvovan.otautv.R;
import kz.fenvovan.otautv.StartActivity;

/**
 * The languages the app's string resources provide (lang_names and lang_codes, one entry per
 * values folder). The chosen one is kept under "lang" in the "settings" preferences and applied,
 * then the app starts again from StartActivity so every screen shows it.
 */
public class ChangeLangFragment extends Fragment {

    public ChangeLangFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_change_lang, container, false);

        final String[] codes = getResources().getStringArray(R.array.lang_codes);
        ListView langList = (ListView) root.findViewById(R.id.lang_list);
        langList.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.lang_names)));
        langList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                        .putString("lang", codes[position]).commit();
                applyLang(getActivity());

                Intent intent = new Intent(getActivity(), StartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        return root;
    }

    /**
     * Applies the kept language, if any, to the application's and the given context's resources.
     */
    public static void applyLang(Context context) {
        String lang = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("lang", null);
        if (lang == null) return;

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources[] resources = {context.getApplicationContext().getResources(), context.getResources()};
        for (Resources res : resources) {
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }
}
