/*
 * Shows a swipeable gallery of three preview images with a row of three indicator dots that track
 * the selected page. onCreate fills an inner adapter with drawable resource ids and hands it to
 * the Gallery. On each selection change, the inner listener clears every dot through ResetImage
 * and then lights the dot for the selected position through setImage. The activity's inflater
 * field is shared with the adapter, which uses it to build each page.
 */
package com.evrotia.screenguru.finger.mainmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import com.evrotia.screenguru.finger.R;

import java.util.ArrayList;

public class PreviewActivity extends Activity {

	ImageView spot_one=null;
	ImageView spot_two=null;
	ImageView spot_three=null;
	Gallery gallery =null;
	Button  back =null;
	private LayoutInflater inflater=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView, since feature requests are not
		// accepted once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Kept as a field because ImageAdapter.getView inflates every gallery item with it.
		inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.preview_finger);
		spot_one=findViewById(R.id.spot_one);
		spot_two=findViewById(R.id.spot_two);
		spot_three=findViewById(R.id.spot_three);
		gallery=findViewById(R.id.preview_gallery);
		back=findViewById(R.id.back);
		back.setOnClickListener(new Button.OnClickListener(){
		
			public void onClick(View v) {
				PreviewActivity.this.finish();
				
			}});
		ImageAdapter imageAdapter =new ImageAdapter();
		// The list order defines gallery positions: t1 is 0, t2 is 1 and t3 is 2, matching
		// spot_one to spot_three.
		ArrayList<Integer> items=new ArrayList<Integer>();
		items.add(R.drawable.t1);
		items.add(R.drawable.t2);
		items.add(R.drawable.t3);
		imageAdapter.setItems(items);
		gallery.setAdapter(imageAdapter);
		gallery.setOnItemSelectedListener(new myGalleryOnItemSelectedListener());
	}
	
	/**
	 * Sets all three dots to the off drawable so that the next setImage call leaves exactly one
	 * dot lit.
	 */
	public void ResetImage(){
		spot_one.setImageDrawable(getResources().getDrawable(R.drawable.off));
		spot_two.setImageDrawable(getResources().getDrawable(R.drawable.off));
		spot_three.setImageDrawable(getResources().getDrawable(R.drawable.off));

	}
	/**
	 * Only positions 0, 1 and 2 light a dot; any other position leaves all dots off.
	 */
	public void setImage(int position){
		 if(position==0)spot_one.setImageDrawable(getResources().getDrawable(R.drawable.on));
		 else if(position==1)spot_two.setImageDrawable(getResources().getDrawable(R.drawable.on));
		 else if(position==2)spot_three.setImageDrawable(getResources().getDrawable(R.drawable.on));
	}
	private class myGalleryOnItemSelectedListener implements OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Order matters: clearing first and then lighting means selecting position 1 leaves
			// only spot_two on, whatever was lit before.
			ResetImage();
			setImage(position);
			
		}

		public void onNothingSelected(AdapterView<?> parent) {
			
		}}
	private class ImageAdapter extends BaseAdapter{
		ArrayList<Integer> items=new ArrayList<Integer>();
		public void setItems(ArrayList<Integer> items){
			// Replaces the list reference rather than copying its elements, so later changes to
			// the caller's list show through the adapter.
			this.items=items;
		}
		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh view on every call instead of reusing convertView, then loads the
			// drawable whose resource id is stored at that position.
			View v= inflater.inflate(R.layout.preview_item, null);
			ImageView img=v.findViewById(R.id.preview_item);
			img.setImageDrawable(getResources().getDrawable(items.get(position)));
			return v;
		}
	
	}

}
