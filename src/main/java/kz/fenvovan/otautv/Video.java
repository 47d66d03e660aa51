/*
 * Shows the video catalogue as a paged carousel of covers, filtered by two spinners, one for
 * category and one for year range. onCreate builds the pager from the shared storage's video list
 * and sizes the layout from the display dimensions. It also wires the spinners so that each
 * selection asks the storage for a filtered list and replaces the whole pager adapter with a new
 * one built from that list. The static category name and id lists run in parallel and must be
 * filled before this activity starts. onResume rebuilds everything when the application context
 * reports that the video set changed, and onPause and onResume switch the pager's offscreen page
 * limit.
 */
package kz.fenvovan.otautv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import kz.fenvovan.otautv.Adapters.VodPagerAdapter;
import kz.fenvovan.otautv.Model.Cover.Cover;
import kz.fenvovan.otautv.UI.Menu.MenuFragment;
import kz.fenvovan.otautv.UI.Search.SearchActivity;

public class Video extends FragmentActivity {
	final FragmentManager fm = getSupportFragmentManager();
	/**
	 * Parallel to vodCategoriesIds: spinner position i shows the name at index i and filters by
	 * the id at index i. Both lists are static and read in onCreate, so they must be set before
	 * this activity starts.
	 */
	public static ArrayList<String> vodCategories;
	public static ArrayList<Integer> vodCategoriesIds;
	public VodPagerAdapter adapter;
	public ViewPager pager;

	Handler handler;
	/**
	 * Set to the most recently created activity in onCreate.
	 */
	static Video instance;
	public LinearLayout menu;
	public LinearLayout pagersroot;
	public Spinner vod_category_sp;
	/**
	 * Kept so the anonymous listeners below can pass the activity, since inside them this means
	 * the listener.
	 */
	Context context=this;
	public Spinner vod_years_sp;
	/**
	 * Labels for the years spinner. Its selected position is passed to getFilteredVods as the year
	 * filter, and position 0 counts as no filter.
	 */
	public ArrayList<String> vodYears=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Display dispOb = getWindowManager().getDefaultDisplay(); 
		
		setContentView(R.layout.activity_video);
		OtauTV.getContext().setCurrentActivity(this);
        MenuFragment frag=(MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu);        
        frag.setSelectedButton();
        int scrHeight=getWindowManager().getDefaultDisplay().getHeight();
        
        vodYears.add(getResources().getString(R.string.year_all));
        vodYears.add(getResources().getString(R.string.year_before_20));
        vodYears.add(getResources().getString(R.string.year_20_50));
        vodYears.add(getResources().getString(R.string.year_50_80));
        vodYears.add(getResources().getString(R.string.year_80_00));
        vodYears.add(getResources().getString(R.string.year_00_10));
        vodYears.add(getResources().getString(R.string.year_10_on));
       
		instance = this;
		pagersroot=(LinearLayout) findViewById(R.id.pagersroot);
		// The pager area fills the display width, and its height is the display height minus 75dp
		// converted to pixels. At density 2 that is 150.5, so a display 720px high gives 569 after
		// truncation.
		RelativeLayout.LayoutParams prms=new RelativeLayout.LayoutParams(dispOb.getWidth(),(int)(dispOb.getHeight()-(75 * this.getBaseContext().getResources().getDisplayMetrics().density + 0.5f)));
		pagersroot.setLayoutParams(prms);
		
		pager = (ViewPager)findViewById(R.id.channel_pager);
		adapter = new VodPagerAdapter(this,fm,pager.getId());
		if(OtauTV.getContext().getStorage()==null)
		{
        	Log.v("!!!Null","storage is null");
        }
		
		
		adapter.setData(OtauTV.getContext().getStorage().getVods());
				
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {

				adapter.position=position;
				adapter.redrawArea();
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
				// Rotate the incoming and outgoing pages by the scroll offset
				try{
					// The angles follow the offset linearly: at position 3 with offset 0.25, page
					// 4 gets -33.75 and page 3 gets 11.25. A null pointer from the next page is
					// caught and ignored, so the current page is still redrawn.
					adapter.redraw(position+1, -45f * (1-positionOffset));
					
					}catch(java.lang.NullPointerException e){
					 }
				adapter.redraw(position, 45f * (positionOffset));
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {

				if (state == ViewPager.SCROLL_STATE_IDLE) {

					int cur = pager.getCurrentItem();
					int maxReal=adapter.getRealCount();

					// Check if its on the edge
					if (cur < MainActivity.FIRST_PAGE&&maxReal>MainActivity.OFFSCREEN_PAGE_LIMIT) {
						pager.setCurrentItem(cur + maxReal, false);
					} else if (cur > MainActivity.FIRST_PAGE+maxReal&&maxReal>MainActivity.OFFSCREEN_PAGE_LIMIT) {
						pager.setCurrentItem(cur - maxReal, false);
					}
				}
				
			}
		});
		vod_category_sp=(Spinner)findViewById(R.id.vod_category);
		ArrayAdapter<String> 	adp1= new ArrayAdapter<String>(this, R.layout.spinner_item,vodCategories);
		adp1.setDropDownViewResource(R.layout.spinner_item);
		// Renames only the first category whose name contains that substring to the localized
		// all-genres label. The list is static, so the rename carries over into later onCreate and
		// onResume calls.
		for(int i=0;i<vodCategories.size();i++)
		{
			if(vodCategories.get(i).contains("ассеты"))
			{
				vodCategories.set(i,getResources().getString(R.string.genre_all));
				break;
			}
			
		}
		// Appends the series entry with id 9 only if the storage holds series and id 9 is not
		// already present, so recreating the activity does not add it twice. adp1 wraps this same
		// list, so the spinner shows the entry as well.
		if(OtauTV.getStorageS().getSvods().size()>0&&!vodCategoriesIds.contains(9))
		{
			vodCategories.add("Сериалы");
			vodCategoriesIds.add(9);
		}
		vod_category_sp.setAdapter(adp1);
				
		vod_years_sp=(Spinner)findViewById(R.id.vod_years);
		ArrayAdapter<String> 	adp2= new ArrayAdapter<String>(this,R.layout.spinner_item,vodYears);
		adp2.setDropDownViewResource(R.layout.spinner_item);
		vod_years_sp.setAdapter(adp2);
				
			
		vod_category_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<Cover> newArray;
				// Ids of 0 or -1 and year positions of 0 or -1 count as no filter. Both branches
				// still fetch through getFilteredVods, and only the filtered branch also clears
				// the years spinner's selected state.
				int cid=vodCategoriesIds.get(position);
				int yearId=vod_years_sp.getSelectedItemPosition();
				
				if((cid!=0&&cid!=-1)||(yearId!=0&&yearId!=-1)) 
				{					
					vod_years_sp.setSelected(false);
					newArray=OtauTV.getContext().getStorage().getFilteredVods(cid, yearId);
				}
				else 
				{	
					newArray=OtauTV.getContext().getStorage().getFilteredVods(cid, yearId);
				}
				
				// An empty result falls back to the full video list, shows a toast and resets both
				// spinners to their first entry.
				if(newArray.size()==0)
				{
					newArray=OtauTV.getContext().getStorage().getVods();
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.category_empty_vod),
							Toast.LENGTH_SHORT).show();
					vod_category_sp.setSelection(0);
					vod_years_sp.setSelection(0);
				}
				
				// A new adapter replaces the old one instead of updating it, after the fragment
				// list taken from the manager is emptied.
				fm.getFragments().clear();
				adapter = new VodPagerAdapter(context,fm,pager.getId());
				adapter.setData(newArray);
				pager.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// The start page depends on the list size. Above the offscreen limit it is
				// FIRST_PAGE. From 2 up to the limit it is the middle page, where integer division
				// runs before Math.round, so 3 items give 1 and 4 give 2. Otherwise it is 0.
				if(newArray.size()>MainActivity.OFFSCREEN_PAGE_LIMIT) pager.setCurrentItem(MainActivity.FIRST_PAGE);
				else if(newArray.size()<=MainActivity.OFFSCREEN_PAGE_LIMIT&&newArray.size()>1) pager.setCurrentItem(Math.round(newArray.size()/2));
				else pager.setCurrentItem(0);
				adapter.redrawArea();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
				
			}
		});
		vod_years_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<Cover> newArray;
				int cid=vodCategoriesIds.get(vod_category_sp.getSelectedItemPosition());
								
				// Unlike the category listener, this one takes getVods directly in the unfiltered
				// case, and only filtered results are checked for being empty.
				if((cid!=0&&cid!=-1)||(position!=0&&position!=-1)) 
				{					
					newArray=OtauTV.getContext().getStorage().getFilteredVods(cid, position);
					if(newArray.size()==0)
					{
						newArray=OtauTV.getContext().getStorage().getVods();
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.category_empty_vod),
								Toast.LENGTH_SHORT).show();
						vod_category_sp.setSelection(0);
						vod_years_sp.setSelection(0);
					}
				}
				else 
				{	
					newArray=OtauTV.getContext().getStorage().getVods();
				}
				
				
				fm.getFragments().clear();
				adapter = new VodPagerAdapter(context,fm,pager.getId());
				adapter.setData(newArray);
				pager.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				if(newArray.size()>MainActivity.OFFSCREEN_PAGE_LIMIT) pager.setCurrentItem(MainActivity.FIRST_PAGE);
				else if(newArray.size()<=MainActivity.OFFSCREEN_PAGE_LIMIT&&newArray.size()>1) pager.setCurrentItem(Math.round(newArray.size()/2));
				else pager.setCurrentItem(0);
				adapter.redrawArea();
				
				
						
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
		
			}
		});

        pager.setCurrentItem(MainActivity.FIRST_PAGE);
        // A negative margin of 85% of the width lets neighbouring pages overlap; a display 1280px
        // wide gives -1088.
        pager.setPageMargin((int) Math.round(dispOb.getWidth() * -0.85));
        
    	LinearLayout spinPlay=(LinearLayout) findViewById(R.id.vod_spinners);
    	
    	// On a 720 by 1280 display, the spinner bar gets spnHgt 400, a height of 334, side and top
    	// padding of 66, and bottom padding of 48 + 40 = 88.
    	int spnHgt= dispOb.getHeight()-dispOb.getWidth()/4;
    	
    	int paddingHgt=spnHgt/6;
          	
    	int padBottom=dispOb.getHeight()/15+dispOb.getWidth()/32;    	
    	
    	RelativeLayout.LayoutParams spinnerLayoutParams	=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, spnHgt-spnHgt/6);		
		spinnerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	spinnerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    		
		spinPlay.setLayoutParams(spinnerLayoutParams);	
    	spinPlay.setPadding(paddingHgt, paddingHgt, paddingHgt, padBottom);
    	spinPlay.setOrientation(LinearLayout.HORIZONTAL);
    	LinearLayout.LayoutParams spinPlayItemparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    	// Both spinners wrap their content, so the weights split only the leftover width, in a 5
    	// to 3 ratio between category and years.
    	spinPlayItemparams.weight=0.5f;
    	spinPlayItemparams.rightMargin=5;
    	
    	vod_category_sp.setLayoutParams(spinPlayItemparams);
    	LinearLayout.LayoutParams spinPlayItemparams1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    	spinPlayItemparams1.weight=0.3f;
    	vod_years_sp.setLayoutParams(spinPlayItemparams1);
    	ImageView search_icon=(ImageView)findViewById(R.id.search_icon);
    	RelativeLayout.LayoutParams slp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
    	// The icon's size and margins scale with the screen height: 720px gives 36px margins and a
    	// 120px square.
    	slp.topMargin=scrHeight/20;
    	slp.rightMargin=scrHeight/20;
    	slp.width=scrHeight/6;
    	slp.height=scrHeight/6;
    	slp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	slp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	search_icon.setLayoutParams(slp);    	    	
    	search_icon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(Video.this, SearchActivity.class);				
				startActivity(intent);
			}
		});  	
	}
		public void menuClick(View v)
	{
		 // String.valueOf turns a missing tag into "null", so equals does not throw. A tag of
		 // Video is ignored, and any other tag is handed to the menu fragment.
		 String tag=String.valueOf(v.getTag());
		  if(!tag.equals("Video"))
		  {
			 MenuFragment frag=(MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu);
			 frag.menuClick(tag);
		  }		
	}
	
	@Override
	public void onBackPressed() {
		// After the default back handling, the whole task is moved to the background.
		super.onBackPressed();
		moveTaskToBack(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs only when the context flags the video set as changed, and clears that flag at the
		// end, so later resumes skip the rebuild until the flag is set again.
		if(OtauTV.getContext().isVodsetChanged())
		{
			
			fm.getFragments().clear();
			adapter = new VodPagerAdapter(context,fm,pager.getId());
			adapter.setData(OtauTV.getContext().getStorage().getVods());
			pager.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			if(OtauTV.getContext().getStorage().getVods().size()>MainActivity.OFFSCREEN_PAGE_LIMIT) pager.setCurrentItem(MainActivity.FIRST_PAGE);
			else if(OtauTV.getContext().getStorage().getVods().size()<=MainActivity.OFFSCREEN_PAGE_LIMIT&&OtauTV.getContext().getStorage().getVods().size()>1) pager.setCurrentItem(Math.round(OtauTV.getContext().getStorage().getVods().size()/2));
			else pager.setCurrentItem(0);
						
			//REDRAW SPINNER CATEGORIES
			ArrayAdapter<String> 	adp1= new ArrayAdapter<String>(this, R.layout.spinner_item,vodCategories);
			adp1.setDropDownViewResource(R.layout.spinner_item);
			for(int i=0;i<vodCategories.size();i++)
			{
				if(vodCategories.get(i).contains("ассеты"))
				{
					vodCategories.set(i,getResources().getString(R.string.genre_all));
					break;
				}
				
			}
			
			vod_category_sp.setAdapter(adp1);
			adp1.notifyDataSetChanged();
				
			OtauTV.getContext().setVodsetChanged(false);
			
		}
		// Restores the offscreen limit that onPause lowers to ON_PAGE_OFFSCREEN, then redraws
		// through the current adapter.
		pager.setOffscreenPageLimit(MainActivity.OFFSCREEN_PAGE_LIMIT);
		adapter.redrawArea();
		
	}
	@Override
	public void onPause() {
		super.onPause();
		pager.setOffscreenPageLimit(MainActivity.ON_PAGE_OFFSCREEN);
		
	};
}
