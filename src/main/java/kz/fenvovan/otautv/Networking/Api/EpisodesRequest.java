/*
 * Loads the episode list of one VOD item and turns each entry into an EpisodeFragment sized from
 * the app's screen metrics. The vod id, context and network type given to the constructor go into
 * every fragment. Both URL variants carry the vodId and differ only by the openAPI path segment.
 * The fragments, in reply order, become the runnable's result, and the runnable is posted to the
 * handler.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;
import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.UI.InfoPages.EpisodeFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpisodesRequest extends ApiRequest<JSONArray> {

	ValuedRunnable<ArrayList<EpisodeFragment>> runnable;
	int vodId;
	Context context;
	String networkType;
	
	public EpisodesRequest(Handler handler, ValuedRunnable<ArrayList<EpisodeFragment>> runnable, int vodId, Context c, String networkType) {
		super(handler);
		this.runnable = runnable;
		this.vodId = vodId;
		this.context = c;
		this.networkType = networkType;
	}

	@Override
	protected void onPostExecute(JSONArray resp) {
		try {
			ArrayList<EpisodeFragment> eps =  new ArrayList<EpisodeFragment>();
			// A malformed entry is skipped, and the others still reach the runnable.
			for (int i=0; i<resp.length(); i++){
				try {
					JSONObject obj = (JSONObject) resp.get(i);
					// id, name, seasonNumber and srcAssetFile must each be present with the right
					// type; if any is missing, the getter throws and the inner catch drops the
					// entry.
					int fileId = obj.getInt("id");
					String name = obj.getString("name");
					int season = obj.getInt("seasonNumber");
					String url = obj.getString("srcAssetFile");
					// The text size passed is the metric text size times 1.5, rounded: 20 becomes 30.
					// Screen width and height pass through unchanged, and i is the entry's position
					// in the reply.
					EpisodeFragment nf = (EpisodeFragment)EpisodeFragment.newInstance(context, fileId,
							vodId, name , season, url, 
							(int)Math.round(OtauTV.getContext().getMetrics().getTextSize()*1.5),OtauTV.getContext().getMetrics().getScreenWidth(), 
							OtauTV.getContext().getMetrics().getScreenHeight(), i, networkType);
					eps.add(nf);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// An empty or fully malformed reply still posts the runnable with an empty list. Only
			// an exception outside the loop, such as a null reply, prevents the post.
			runnable.setResult(eps);
			handler.post(runnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getDefaultUrl() {
		return "https://ott.streaming.example:9898/Subscriber/services/jsonRequest?action=getSeriesList&vodId="
				+String.valueOf(vodId); 
	}

	@Override
	protected String getTrialUrl() {
		return "https://ott.streaming.example:9898/Subscriber/openAPI/services/jsonRequest?action=getSeriesList&vodId="
				+String.valueOf(vodId);
	}

}
