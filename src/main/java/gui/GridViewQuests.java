/*
 * Shows reward quests in a list and keeps the list in step with RewardDefinition.getAllSorted().
 * attach builds the static REWARDS list once and binds an ObjectsAdapter over that same list
 * object. check later refills REWARDS in place and notifies the adapter when the names differ or
 * clear has asked for a refresh. A click opens the reward's progress, or plays a rewarded video
 * for a video-ad reward.
 */
package gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.soldarix.cia2basis.R;

import definitions.RewardDefinition;
import definitions.VideoAdReward;

import engine.SSActivity;

import game.Game;

import java.util.ArrayList;

import managers.WindowManager;

public class GridViewQuests {

	private static ObjectsAdapter adapter;
    private static ArrayList<RewardDefinition> REWARDS;
    /**
     * Set by clear so the next check refreshes even when the sorted names are unchanged; reset
     * once that refresh runs.
     */
    private static boolean forceChange = false;
    

    public static void clear() {
    	
    	forceChange = true;
    }
    
    
    /**
     * Does nothing until attach has created an adapter. REWARDS is refilled in place, not
     * replaced, because the adapter holds the same ArrayList and sees the new contents after
     * notifyDataSetChanged.
     */
    public static void check() {
    	
    	if (adapter != null) {
    	
	    	if (REWARDS == null) {
	    		REWARDS = new ArrayList<RewardDefinition>();
	    	}
	    	
	       	ArrayList<RewardDefinition> all = RewardDefinition.getAllSorted();
	    	
	    	if (forceChange || isDifferent(REWARDS, all)) {
	    		
	    		forceChange = false;
	
	    		REWARDS.clear();
	    		REWARDS.addAll(all);
	        	
	        	if (adapter != null) {
	        		adapter.notifyDataSetChanged();
	        	}
	    	}
    	}
    }

	
    public static void attach(Context context, ListView view) {
 	   
	   // REWARDS is filled only on the first attach; later attaches reuse it and rely on check to
	   // refresh it.
	   if (REWARDS == null) {
		   REWARDS = new ArrayList<RewardDefinition>();
		   REWARDS.addAll(RewardDefinition.getAllSorted());
	   }
	   
	   adapter = new ObjectsAdapter(REWARDS);
	   
       view.setAdapter(adapter);

       view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	
            public void onItemClick(AdapterView parent, View v, int position, long id) {
            
            	// Clicks are ignored while any window is visible. An unavailable reward does
            	// nothing, and so does a video reward when no rewarded video is ready.
            	if (!WindowManager.isAnyWindowVisible()) {

        			
         			RewardDefinition reward = REWARDS.get(position);

     				if (reward != null && reward.isAvailable()) {
         				
     					if (reward instanceof VideoAdReward) {
     						
         					if (SSActivity.isAdmobRewardedVideoAvailable()) {
         						
         						SSActivity.showAdmobRewardedVideo();
         					}
     					}
     					else {
     						
     						RewardProgress.open(reward);
     					}
         			}
            	}
            }
     	});
   }
    
	
    /**
     * Compares by position and case-insensitive name only, and a null list or a size mismatch
     * counts as different. For example, A,B against A,C differs at index 1, and A,B against B,A
     * also differs because order matters.
     */
    private static boolean isDifferent(ArrayList<RewardDefinition> r1, ArrayList<RewardDefinition> r2) {
    	
    	if (r1 == null || r2 == null || r1.size() != r2.size()) {
    		return true;
    	}
    	else {
    		
    		for (int i = 0; i < r1.size(); i++) {
    			
    			if (!r1.get(i).getName().equalsIgnoreCase(r2.get(i).getName())) {
    				
    				return true;
    			}
    		}
    	}
    	return false;
    }
    
    
    public static class ObjectsAdapter extends BaseAdapter {
        
    	private ArrayList<RewardDefinition> keys;
    	
    	
        public ObjectsAdapter(ArrayList<RewardDefinition> keys) {
            this.keys = keys;
        }

        
        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        	// Ignore null observers
        	if (observer != null) {
        		super.unregisterDataSetObserver(observer);	
        	}
        }
        
        
        @Override
        public int getCount() {
        	
            return keys == null ? 0 : keys.size();
        }

        
        @Override
        public Object getItem(int position) {
        	
            return position;
        }

        
        @Override
        public long getItemId(int position) {
        	
            return position;
        }

        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if(view == null){
                view = Game.instance.inflate(R.layout.quest, null);
            }

        	// Reads the static REWARDS list rather than the keys field; attach passes that same
        	// list, so both agree. The exclamation mark stays visible until the reward reports it
        	// has been shown.
        	RewardDefinition r = REWARDS.get(position);

            ((ImageView)view.findViewById(R.id.quest_image)).setImageBitmap(r.getSmallBitmap());
            ((ImageView)view.findViewById(R.id.quest_exclamationmark)).setVisibility(r.isShown() ? View.GONE : View.VISIBLE);

            return view;
        }
    }
}
