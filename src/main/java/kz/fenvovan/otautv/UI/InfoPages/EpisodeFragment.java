/*
 * Shows one episode as a bordered tile with its name and, for seasons above zero, a season number.
 * A tap sends a statistics bundle and opens the player activity on the episode's stream.
 * newInstance puts every value in the arguments and also sets it on the new fragment. onCreate
 * reads them back from the arguments, and onCreateView builds the tile from them.
 */
package kz.fenvovan.otautv.UI.InfoPages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlaza.app.nexplayertv.NexPlayerManager;
import com.lanlaza.app.nexplayertv.NexPlayerTVActivity;

import kz.fenvovan.otautv.Networking.Statistics.SendStatistics;
import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.R;

public class EpisodeFragment extends Fragment{

    /**
     * "OTT" is only the initial value; onCreate replaces it with the "networkType" argument.
     */
    String name, streamUrl, networkType="OTT";
    int assetId, id, season, position, textSize, width, height;
    public LinearLayout epWrapper;
    Context context;
    VideoInfo parent;

    /**
     * Values are set on the fields after instantiate and kept in the arguments bundle too, from
     * which onCreate reads them back when the system recreates the fragment.
     */
    public static Fragment newInstance(Context context,int id, int asset,String name, int season,String url,int textSize,int width,int height,int position,String network_type) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("name", name);
        args.putInt("season", season);
        args.putString("streamUrl", url);
        args.putInt("textSize", textSize);
        args.putInt("width", width);
        args.putInt("height", height);
        args.putInt("position", position);
        args.putString("networkType", network_type);
        args.putInt("assetId", asset);
        // instantiate attaches the arguments bundle. The direct field writes below make the values
        // usable before onCreate runs.
        EpisodeFragment nf = (EpisodeFragment)EpisodeFragment.instantiate(context, EpisodeFragment.class.getName(), args);
        nf.id = id;
        nf.name = name;
        nf.season = season;
        nf.streamUrl = url;
        nf.textSize = textSize;
        nf.width = width;
        nf.height = height;
        nf.position = position;
        nf.networkType = network_type;
        nf.assetId = asset;
        return nf;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        id = args.getInt("id");
        name = args.getString("name");
        season = args.getInt("season");
        streamUrl = args.getString("streamUrl");
        textSize = args.getInt("textSize");
        width = args.getInt("width");
        height = args.getInt("height");
        position = args.getInt("position");
        networkType = args.getString("networkType");
        assetId = args.getInt("assetId");
    }
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no container nothing is inflated, and the fragment has no view.
        LinearLayout rootView = container == null ? null : (LinearLayout) inflater.inflate(
                R.layout.ep_fragm, container, false);
        if (rootView == null) return null;
        epWrapper = (LinearLayout) rootView.findViewById(R.id.ep_wrapper);
        TextView epName = (TextView) rootView.findViewById(R.id.ep_name);
        TextView seasonNum = (TextView) rootView.findViewById(R.id.ep_season);
        epName.setText(name);
        epName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Season zero or below leaves the season view as the layout defines it.
        if(season>0) {
            seasonNum.setVisibility(View.VISIBLE);
            seasonNum.setText(String.valueOf(season));
            seasonNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // The tile is a fifth of the passed width and twice the text size tall. For width 1920 and
        // textSize 24 that is 384 by 48 px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width / 5, textSize * 2);
        // Margins and padding are raw pixels and do not scale with screen density.
        lp.setMargins(5, 5, 5, 5);
        epWrapper.setLayoutParams(lp);
        epWrapper.setPadding(10, 0, 0, 0);
        epWrapper.setOrientation(LinearLayout.VERTICAL);
        epWrapper.setBackgroundDrawable(getResources().getDrawable(R.drawable.border));
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the episode's asset id, file id, stream URL, media type and network type to
                // the app constants bundle, then hands it to SendStatistics.
                Bundle stats = OtauTV.getContext().getAppConstants();
                stats.putInt("asset", assetId);
                stats.putInt("file", id);
                stats.putString("src", streamUrl);
                stats.putInt("mediaType", 3);
                stats.putString("networkType", networkType);
                new SendStatistics(stats);
                // The stream URL goes to the player manager singleton before the activity starts.
                // The Intent carries no extras, so the manager is the only path the URL takes
                // here.
                NexPlayerManager.getInstance().setUrl(streamUrl, "drm.media.example:80", "ExampleOperator");
                getActivity().startActivity(new Intent().setClass(getActivity().getApplicationContext(), NexPlayerTVActivity.class));
            }
        });

        return rootView;
    }
    /**
     * Returns the position read from the arguments.
     */
    public int getEpPos(){
        return position;
    }
    public String getNetworkType() {
        return networkType;
    }
}
