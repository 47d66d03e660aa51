/*
 * Builds a live filter over the covers in storage: onCreate attaches an empty list adapter, fills
 * it once with search(""), and then reruns search after every edit of the field. The found list
 * and the adapter are rebuilt together, so a tapped row's position picks out its Cover.
 */
package kz.fenvovan.otautv.UI.Search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import kz.fenvovan.otautv.Model.Cover.Cover;
import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.R;
import kz.fenvovan.otautv.UI.InfoPages.ChannelInfo;
import kz.fenvovan.otautv.UI.InfoPages.VideoInfo;

/**
 * Searches the channels and VODs held in CoverStorage by name, ignoring case. A tap on a result
 * opens its info page with the "cover" extra, as the carousel covers do.
 */
public class SearchActivity extends Activity {

    /**
     * Holds the matching Cover objects in the same order as the names in the adapter; search
     * clears and refills both at once, which keeps their positions matched.
     */
    ArrayList<Cover> found = new ArrayList<Cover>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        OtauTV.getContext().setCurrentActivity(this);

        EditText searchField = (EditText) findViewById(R.id.search_field);
        ListView results = (ListView) findViewById(R.id.search_results);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        results.setAdapter(adapter);
        // An empty query is contained in every name, so the list starts out showing every cover.
        search("");

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit searches all of storage again rather than narrowing the last results,
                // so deleting characters widens the list again.
                search(s.toString());
            }
        });

        results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is also an index into found, because both lists are filled in
                // the same loop.
                Cover cover = found.get(position);
                // A LIVE cover opens ChannelInfo; any other type opens VideoInfo.
                Intent intent = new Intent(getApplicationContext(),
                        cover.getType() == Cover.LIVE ? ChannelInfo.class : VideoInfo.class);
                intent.putExtra("cover", cover);
                startActivity(intent);
            }
        });
    }

    // Channels first, then VODs and SVODs; an empty text matches every cover.
    void search(String text) {
        // Query and name are both lowered, so "NEWS" becomes "news" and matches "World News"
        // through "world news".
        String query = text.toLowerCase();
        ArrayList<Cover> covers = new ArrayList<Cover>();
        covers.addAll(OtauTV.getContext().getStorage().getChannels());
        covers.addAll(OtauTV.getContext().getStorage().getVods());

        found.clear();
        adapter.clear();
        for (Cover cover : covers) {
            if (cover.getName().toLowerCase().contains(query)) {
                found.add(cover);
                adapter.add(cover.getName());
            }
        }
    }
}
